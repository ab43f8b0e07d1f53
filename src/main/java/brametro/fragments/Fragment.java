package brametro.fragments;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import brametro.Vector2;
import brametro.gates.BBox;
import brametro.gates.Bubble;
import brametro.util.AABB;

/**
 * Base class for a 'fragment' piece of a sketch.
 * 
 * This class holds a collection of data points which constitute the basic
 * polygon form of the sketched fragment. Child classes could do additional
 * analysis of the points and try to classify it more accurately.
 *
 */
public class Fragment
{
  protected ArrayList<Vector2> RawPoints;
  protected AABB Bounds;
  protected String Type;

  public boolean flipped;
  
  public static final String LABEL_FRAGMENT = "fragment";
  
  /**
   * Instantiation of a fragment object requires a set of data points
   * that make up the polygon form of sketched fragment piece
   * @param data Collection of Vector2 points describing the data of the
   * sketched fragment piece.
   */
  public Fragment(ArrayList<Vector2> data)
  {
    if (data == null)
      throw new NullPointerException("Fragment cannot be initialized without data points!");
    if (data.size() == 0)
      assert false;
    
    RawPoints = data;
    Type = "";
    CalculateBounds();
    flipped = false;
  }
  
  /**
   * Calculates a bounds based on the RawPoints data set
   */
  public void CalculateBounds()
  {
    Bounds = AABB.CreateBounds(RawPoints);
  }
  
  /**
   * Draws the fragments as polygon points
   * @param g2 Graphics2D component to draw to
   */
  public void DrawRaw(Graphics2D g2, Color c)
  {
    g2.setColor(c);
    DrawRaw(g2);
  }
  /** Same thing as above, but doesn't set color **/
  public final void DrawRaw(Graphics2D g2)
  {
    final int pointCount = RawPoints.size();
    
    for (int x=1; x<pointCount; x++)
    {
      Vector2 a = RawPoints.get(x);
      Vector2 b = RawPoints.get(x-1);

      g2.drawLine((int)a.x,(int)a.y,(int)b.x,(int)b.y);
    }
  }
  
  public void Draw(Graphics2D g2, Color c)
  {
    g2.setColor(c);
    Draw(g2);
  }
  public void Draw(Graphics2D g2)
  {
    DrawRaw(g2);
  }
  
  /**
   * Returns the data point collection associated with the fragment
   * @return
   */
  public ArrayList<Vector2> GetRawPoints()
  {
    return RawPoints;
  }
  
  public AABB GetBounds()
  {
    assert Bounds != null;
    
    return Bounds;
  }
  
  /**
   * Returns the first and last point of the fragment
   * @return
   */
  public Vector2[] GetEndPoints()
  {
    Vector2[] endPoints = new Vector2[2];
    endPoints[0] = RawPoints.get(0);
    endPoints[1] = RawPoints.get(RawPoints.size()-1);
    
    return endPoints;
  }
  
  /**
   * Virtual function that flips the direction of the fragment
   */
  public void flip(){
    
  }

  public float getLength()
  {
    float length = 0;
    for (int i=0; i<RawPoints.size() - 1; i++)
      length += RawPoints.get(i).DistanceFrom(RawPoints.get(i+1));
    
    return length;
  }
  
  /**
   * Creates a BBox to the left of the fragment
   * @return BBox with 4 points that match the specifications
   */
  public BBox createLeftBBox(float ratio)
  {
    Vector2[] cornerPoints = new Vector2[4];
    Vector2 u = new Vector2();
    Vector2 v = new Vector2();
    
    Vector2[] fragPoints = GetEndPoints();
    
    float fragLength = fragPoints[0].DistanceFrom(fragPoints[1]);
    float delta = fragLength * ratio;
    if (delta < 70f)
      delta = 70f;
    
    //calculate the unit normal vector of the fragment
    u = fragPoints[0].Subtract(fragPoints[1]);
    u.Normalize();
    v.x = -u.y;
    v.y = u.x;
    
    cornerPoints[0] = fragPoints[0].Add(u.Multiply(delta)).Add(v.Multiply(delta));
    cornerPoints[1] = cornerPoints[0].Add(v.Multiply(-(2*delta + fragLength)));
    cornerPoints[2] = cornerPoints[1].Add(u.Multiply(-(2*delta + fragLength)));
    cornerPoints[3] = cornerPoints[2].Add(v.Multiply(2*delta + fragLength));
    
    return new BBox(cornerPoints);
  }
  
  /**
   * Creates a BBox to the right of the fragment
   * @return BBox with 4 points that match the specifications
   */
  public BBox createRightBBox(float ratio)
  {
    Vector2[] cornerPoints = new Vector2[4];
    Vector2 u = new Vector2();
    Vector2 v = new Vector2();
    
    Vector2[] fragPoints = GetEndPoints();
    
    float fragLength = fragPoints[0].DistanceFrom(fragPoints[1]);
    float delta = fragLength * ratio;
    if (delta < 70f)
      delta = 70f;
    
    //calculate the unit normal vector of the fragment
    u = fragPoints[0].Subtract(fragPoints[1]);
    u.Normalize();
    v.x = u.y;
    v.y = -u.x;
    
    cornerPoints[0] = fragPoints[0].Add(u.Multiply(delta)).Add(v.Multiply(delta));
    cornerPoints[1] = cornerPoints[0].Add(v.Multiply(-(2*delta + fragLength)));
    cornerPoints[2] = cornerPoints[1].Add(u.Multiply(-(2*delta + fragLength)));
    cornerPoints[3] = cornerPoints[2].Add(v.Multiply(2*delta + fragLength));
    
    return new BBox(cornerPoints);
  }
  
  
  public String getType()
  {
    return Type;
  }
  
  public Element ToXML(Document xmldoc)
  {
    return ToXML(xmldoc, xmldoc.createElement(LABEL_FRAGMENT));
  }
  
  protected Element ToXML(Document xmldoc, Element parentElement)
  {
    for (Vector2 p : RawPoints)
    {
      Element pData = xmldoc.createElement("p");
      pData.setAttribute("x", String.valueOf(p.x));
      pData.setAttribute("y", String.valueOf(p.y));
      
      parentElement.appendChild(pData);
    }
    return parentElement;
  }
  
  public boolean Intersects(Bubble b)
  {
    return false;
  }
  
}
