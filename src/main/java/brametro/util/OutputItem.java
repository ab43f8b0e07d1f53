package brametro.util;

import brametro.Vector2;
import brametro.gates.Gate;

/** A gate's connection point, as CircuitAnalyzer lists free inputs and outputs */
public class OutputItem
{
    public Gate Element;
    public Vector2 Position;
}
