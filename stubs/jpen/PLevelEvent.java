/* Stand-in for JPen's PLevelEvent (mouse only, no tablet: never sent): see PenManager. */
package jpen;

/**
 * Empty here, whereas JPen's PLevelEvent carries the changed pen levels.
 */
public class PLevelEvent {}
