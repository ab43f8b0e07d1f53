/* Stand-in for JPen's PLevel (mouse only, no tablet): see PenManager. */
package jpen;

public class PLevel
{
	public enum Type { X, Y }
}
