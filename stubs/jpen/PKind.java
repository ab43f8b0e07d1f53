/* Stand-in for JPen's PKind (mouse only, no tablet): see PenManager. */
package jpen;

public class PKind
{
	public enum Type { STYLUS, CURSOR, ERASER }

	private static final PKind[] Kinds = { new PKind(), new PKind(), new PKind() };

	/** One shared object per type, so kinds compare with == */
	public static PKind valueOf(Type type) { return Kinds[type.ordinal()]; }

	/**
	 * Keeps no type, unlike JPen's PKind, which reports its Type back.
	 */
	private PKind() {}
}
