/* Stand-in for JPen's PButton (mouse only, no tablet): see PenManager. */
package jpen;

public class PButton
{
	public enum Type { LEFT, RIGHT }

	private final Type type;
	/** true while the button is down */
	public final boolean value;

	public PButton(Type type, boolean value)
	{
		this.type = type;
		this.value = value;
	}

	public Type getType() { return type; }
}
