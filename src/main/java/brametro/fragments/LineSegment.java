/*
 * Straight segment fragment whose end points are the first and last of its raw points; it draws,
 * reverses, merges and tests overlap with a bubble using only those two ends.
 */
package brametro.fragments;

import java.awt.Graphics2D;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import brametro.Line2D;
import brametro.Vector2;
import brametro.gates.Bubble;
import brametro.util.AABB;
import brametro.util.SketchMath;

public class LineSegment extends Fragment
{
  protected Vector2 StartPoint;
  protected Vector2 EndPoint;
  
  public LineSegment(ArrayList<Vector2> points)
  {
    super(points);
    
    Type = "LINE";
    
    // Needs at least one point; with exactly one point, the start and end are the same point.
    StartPoint = points.get(0);
    EndPoint = points.get(points.size()-1);
  }
  
  public void Draw(Graphics2D g2)
  {
    g2.drawLine((int)StartPoint.x,(int)StartPoint.y, (int)EndPoint.x,(int)EndPoint.y);
  }
  
  public Vector2[] GetEndPoints()
  {
    Vector2[] endPoints = new Vector2[2];
    endPoints[0] = StartPoint;
    endPoints[1] = EndPoint;
    
    return endPoints;
  }
  
  public void flip(){
    Vector2 tempPoint = EndPoint;
    EndPoint = StartPoint;
    StartPoint = tempPoint;
    
    ArrayList<Vector2> tempPoints = new ArrayList<Vector2>();
    // Inserting each point at index 0 reverses the order, so RawPoints match the swapped ends.
    for(Vector2 v : RawPoints)
      tempPoints.add(0, v);
    RawPoints = tempPoints;
    
    if(flipped)
      flipped = false;
    else
      flipped = true;
  }
  
  public Line2D GetLine()
  {
    return new Line2D(StartPoint, EndPoint.Subtract(StartPoint));
  }
  
  public LineSegment MergeSegments(LineSegment l)
  {
    ArrayList<Vector2> points = new ArrayList<Vector2>();
    for (Vector2 v : RawPoints)
      points.add(v);

    // Starts at 1 to drop l's first point, so 3 points merged with 4 give 6.
    for (int x=1; x<l.RawPoints.size(); x++)
      points.add(l.RawPoints.get(x));
    
    return new LineSegment(points);
  }
  
  @Override
  public Element ToXML(Document xmldoc)
  {
    return ToXML(xmldoc, xmldoc.createElement("lfrag"));
  }
  
  @Override
  public boolean Intersects(Bubble b)
  {
    AABB bb = b.GetBounds();
    // Treats the bubble as a circle whose radius is half its box width, e.g. min.x 10 and max.x 30
    // give radius 10.
    return SketchMath.CircleLineSegmentIntersects(bb.center,(bb.max.x-bb.min.x)/2f,StartPoint,EndPoint);
  }
}
