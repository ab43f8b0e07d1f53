/* Stand-in for JPen's Pen (mouse only, no tablet): see PenManager. */
package jpen;

import java.util.ArrayList;
import java.util.List;

import jpen.event.PenListener;

public class Pen
{
	private final List<PenListener> Listeners = new ArrayList<PenListener>();
	private float X, Y;

	public void addListener(PenListener l) { Listeners.add(l); }

	/** The mouse is the only pen there is */
	public PKind getKind() { return PKind.valueOf(PKind.Type.CURSOR); }

	public float getLevelValue(PLevel.Type type) { return type == PLevel.Type.X ? X : Y; }

	void Send(PButtonEvent ev, float x, float y)
	{
		X = x;
		Y = y;
		for(PenListener l : Listeners)
			l.penButtonEvent(ev);
	}
}
