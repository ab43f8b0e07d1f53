/* Stand-in for JPen's PScrollEvent (mouse only, no tablet: never sent): see PenManager. */
package jpen;

/**
 * Empty here, whereas JPen's PScrollEvent carries the scroll it reports.
 */
public class PScrollEvent {}
