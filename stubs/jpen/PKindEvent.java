/* Stand-in for JPen's PKindEvent (mouse only, no tablet: never sent): see PenManager. */
package jpen;

/**
 * Empty here, whereas JPen's PKindEvent carries the new pen kind.
 */
public class PKindEvent {}
