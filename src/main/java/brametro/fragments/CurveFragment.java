/*
 * Fits a cubic Bezier curve to a sketched stroke and offers it as a fragment. The first
 * constructor estimates the two control points from the stroke's end directions and length, while
 * the second takes them as given. Both then sample the curve into BezierPoints and work out which
 * side it bulges to. GetError, Draw and Intersects all use that sampled polyline rather than the
 * raw points, so BezierPoints must be rebuilt whenever the end or control points change.
 */
package brametro.fragments;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import brametro.Line2D;
import brametro.Vector2;
import brametro.gates.Bubble;
import brametro.util.AABB;
import brametro.util.SketchMath;

public class CurveFragment extends Fragment
{
  protected Vector2 StartPoint;
  protected Vector2 EndPoint;
  protected Vector2 Control1;
  protected Vector2 Control2;
  protected Vector2 Direction;
  protected ArrayList<Vector2> BezierPoints;
  
  public static final int BEZIER_SUBDIVIDE_COUNT = 10;
  public static final float BEZIER_SUBDIVIDE_OFFSET = .1f;
  
  public CurveFragment(ArrayList<Vector2> points)
  {
    super(points);
    Type = "CURVE";
    
    StartPoint = points.get(0);
    EndPoint = points.get(points.size() - 1);
    
    /** Approximate Control point offsets **/
    float sLength = 0f;
    
    for (int x=0; x<points.size()-1; x++)
      sLength += points.get(x).DistanceFrom(points.get(x+1));
    
    // A third of the stroke's path length sets the control offset; for a straight stroke from
    // (0,0) to (30,0) the controls land at (10,0) and (20,0).
    float cOffset = sLength / 3f;
    
    /** Controll points based on end point's directions **/
    Vector2 dir1 = points.get(1).Subtract(StartPoint);
    // Points from the end back toward the second-to-last point, so Control2 sits inward from
    // EndPoint; the stroke needs at least two points.
    Vector2 dir2 = points.get(points.size()-2).Subtract(EndPoint);
    
    dir1.Normalize();
    dir2.Normalize();
    
    /** Control point estimates, straight line approx **/
    Control1 = StartPoint.Add(dir1.Multiply(cOffset));
    Control2 = EndPoint.Add(dir2.Multiply(cOffset));
    
    GenerateCurveApprox();
    GenerateDirection();
  }
  
  public CurveFragment(ArrayList<Vector2> points, Vector2 c1, Vector2 c2)
  {
    super(points);
    Type = "CURVE";
    
    StartPoint = points.get(0);
    EndPoint = points.get(points.size() - 1);
    Control1 = c1;
    Control2 = c2;
    
    GenerateCurveApprox();
    GenerateDirection();
  }
  
  public float GetError()
  {
    ArrayList<Line2D> LineSegments = new ArrayList<Line2D>();
    for (int x=0; x<BezierPoints.size()-1; x++)
    {
      Vector2 p1 = BezierPoints.get(x);
      Vector2 p2 = BezierPoints.get(x+1);
      
      // Each segment runs between consecutive sampled curve points.
      Vector2 dir = p1.Subtract(p2);
      LineSegments.add(new Line2D(p1,dir));
    }
    
    float totalError = 0f;
    // For each point, find the closes line segment its closest too
    for (int x=1; x<RawPoints.size()-1; x++) // endpoints are rough estimate, disregard their error
    {
      // Each interior raw point adds its distance to the nearest segment; with only two raw points
      // the sum is 0.
      float tError = Float.MAX_VALUE;
      Vector2 p = RawPoints.get(x);
      
      for (Line2D l : LineSegments)
        tError = (float)Math.min(tError, l.DistFrom(p));
      
      totalError += tError;
    }
    
    return totalError;
  }
  
  public void GenerateCurveApprox()
  {
    BezierPoints = new ArrayList<Vector2>();
    
    BezierPoints.add(StartPoint);
    
    for (int i=1; i<BEZIER_SUBDIVIDE_COUNT; i++)
    {
      // Interpolate keeps weight1 of the first point, so the curve parameter is 1 minus weight1:
      // i=3 gives weight1 0.7, a position 0.3 along the curve. With 10 subdivisions the list holds
      // 11 points.
      final float weight1 = 1f - i * BEZIER_SUBDIVIDE_OFFSET;
      
      /** Linear interpolate lvl 1 control points **/
      Vector2 a1 = StartPoint.Interpolate(weight1, Control1);
      Vector2 a2 = Control1.Interpolate(weight1, Control2);
      Vector2 a3 = Control2.Interpolate(weight1, EndPoint);
      
      /** Linear interpolate lvl 2 control points **/
      Vector2 b1 = a1.Interpolate(weight1, a2);
      Vector2 b2 = a2.Interpolate(weight1, a3);
      
      /** Linear interpolate lvl 3 control point **/
      BezierPoints.add(b1.Interpolate(weight1, b2));
    }
    
    BezierPoints.add(EndPoint);
  }
  
  public void GenerateDirection()
  {
    Vector2 dir = EndPoint.Subtract(StartPoint);
    // The chord turned a quarter turn gives a normal, which the dot test below flips toward
    // Control1. For a chord from (0,0) to (10,0) with Control1 at (3,-4), the normal is about
    // (0,10), the dot is -40, and the result is (0,-10).
    Direction = dir.Rotate(Math.PI/2f);
    
    Vector2 testDir = Control1.Subtract(StartPoint);
    if (Direction.Dot(testDir) < 0)
      Direction = Direction.Negate();
  }
  
  public Vector2 GetDirection()
  {
    return Direction;
  }
  
  public void Draw(Graphics2D g2)
  {
    for (int x=0; x<BezierPoints.size()-1; x++)
    {
      Vector2 p1 = BezierPoints.get(x);
      Vector2 p2 = BezierPoints.get(x+1);
      
      g2.drawLine((int)p1.x,(int)p1.y,(int)p2.x,(int)p2.y);
    }
    
    // The colour is reset after drawing, so the caller's colour applies only to this curve.
    g2.setColor(Color.BLACK);
  }
  
  public Vector2[] GetEndPoints()
  {
    Vector2[] endPoints = new Vector2[2];
    endPoints[0] = StartPoint;
    endPoints[1] = EndPoint;
    
    return endPoints;
  }
  
  @Override
  public void flip(){
    // Swaps the end points, reverses the raw points and toggles flipped; the control points,
    // BezierPoints and Direction are left as they were.
    Vector2 tempPoint = EndPoint;
    EndPoint = StartPoint;
    StartPoint = tempPoint;
    
    ArrayList<Vector2> tempPoints = new ArrayList<Vector2>();
    for(Vector2 v : RawPoints)
      tempPoints.add(0, v);
    RawPoints = tempPoints;
    
    if(flipped)
      flipped = false;
    else
      flipped = true;
  }
  
  public Element ToXML(Document xmldoc)
  {
    return ToXML(xmldoc, xmldoc.createElement("cfrag"));
  }

  @Override
  public boolean Intersects(Bubble b)
  {
    AABB bb = b.GetBounds();
    for (int i=1; i<BezierPoints.size(); i++)
    {
      Vector2 p1 = BezierPoints.get(i);
      Vector2 p2 = BezierPoints.get(i-1);
      
      // The bubble is treated as a circle centred on its bounds, with half the bounds' width as
      // its radius, and is tested against each sampled segment.
      if (SketchMath.CircleLineSegmentIntersects(bb.center,(bb.max.x-bb.min.x)/2f,p1,p2))
        return true;
    }
    return false;
  }
}
