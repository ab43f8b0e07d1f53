/*
 * Builds a gray "OUTPUT" gate from two recognized fragments: the bounding box is the axis-aligned
 * rectangle around their four end points, and drawing paints each side fragment in the gate color.
 */
package brametro.gates;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import brametro.Vector2;
import brametro.fragments.Fragment;
import brametro.recognition.GateDescriptor;

/**
 * An output terminal built from two fragments; its bounding
 * box spans the end points of both fragments.
 */
public class Output extends Gate
{
  /**
   * Only the first two fragments are read, so the list needs at least two; a shorter list throws
   * an index exception.
   */
  public Output(ArrayList<Fragment> fragments, double error, ArrayList<GateDescriptor> potentialGates)
  {
    super(fragments, error, potentialGates, null);
    Vector2[] bboxCornerPoints = new Vector2[4];
    // Each extreme is taken over all four end points; for end x values 1, 5 and 3, 2, minX is 1
    // and maxX is 5.
    float minX = Math.min(Math.min(fragments.get(0).GetEndPoints()[0].x,fragments.get(0).GetEndPoints()[1].x),Math.min(fragments.get(1).GetEndPoints()[0].x,fragments.get(1).GetEndPoints()[1].x));
    float maxX = Math.max(Math.max(fragments.get(0).GetEndPoints()[0].x,fragments.get(0).GetEndPoints()[1].x),Math.max(fragments.get(1).GetEndPoints()[0].x,fragments.get(1).GetEndPoints()[1].x));
    float minY = Math.min(Math.min(fragments.get(0).GetEndPoints()[0].y,fragments.get(0).GetEndPoints()[1].y),Math.min(fragments.get(1).GetEndPoints()[0].y,fragments.get(1).GetEndPoints()[1].y));
    float maxY = Math.max(Math.max(fragments.get(0).GetEndPoints()[0].y,fragments.get(0).GetEndPoints()[1].y),Math.max(fragments.get(1).GetEndPoints()[0].y,fragments.get(1).GetEndPoints()[1].y));
    // Corners run around the rectangle, so consecutive entries share an edge.
    bboxCornerPoints[0] = new Vector2(minX,maxY);
    bboxCornerPoints[1] = new Vector2(maxX,maxY);
    bboxCornerPoints[2] = new Vector2(maxX,minY);
    bboxCornerPoints[3] = new Vector2(minX,minY);
    bbox = new BBox(bboxCornerPoints);
    label = "OUTPUT";
    color = Color.GRAY;
  }
  
  @Override
  public void draw(Graphics2D g2)
  {
    for(Fragment frag : sides)
      frag.Draw(g2,color);
  }

	/**
	 * Returns the same gray the constructor stores in the color field.
	 */
	@Override
	public Color getColor() 
	{
		return Color.gray;
	}
}
