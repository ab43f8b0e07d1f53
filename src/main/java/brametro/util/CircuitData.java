/*
 * Groups three public lists of sketch events, gates and bubbles into one holder; each starts null
 * until a caller assigns it.
 */
package brametro.util;

import java.util.List;

import brametro.SketchEvent;
import brametro.gates.Bubble;
import brametro.gates.Gate;

public class CircuitData
{
    public List<SketchEvent> Orphans;
    public List<Gate> Gates;
    public List<Bubble> Bubbles;
}
