/* Stand-in for JPen's PButtonEvent (mouse only, no tablet): see PenManager. */
package jpen;

public class PButtonEvent
{
	public final Pen pen;
	public final PButton button;

	public PButtonEvent(Pen pen, PButton button)
	{
		this.pen = pen;
		this.button = button;
	}
}
