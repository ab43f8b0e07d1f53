package brametro.gates;

/*
 * Marker interface -- Can participate in a bubble.
 */

public interface Bubbleable
{

}
