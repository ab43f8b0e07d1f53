/*
 * Stores the corners of a box that may be rotated, either four in perimeter order or three for a
 * triangle. Contains splits the box into triangles, and withinBoundaries uses distances to
 * opposite sides. The public four-corner constructors also build an outward-expanded copy split at
 * its top and bottom midpoints into left and right halves. These halves serve as a gate's input
 * and output regions.
 */
package brametro.gates;

import java.awt.Color;
import java.awt.Graphics2D;

import brametro.Vector2;
import brametro.fragments.Fragment;
import brametro.util.AABB;
import brametro.util.SketchMath;

/*
 * This bounding box is NOT axis-aligned!
 */

public class BBox
{
	/**
	 * Perimeter order as built from an AABB: 0 is (min.x,max.y), 1 is (max.x,max.y), 2 is
	 * (max.x,min.y) and 3 is (min.x,min.y). Sides 0-1 and 3-2 face each other, as do sides 0-3 and
	 * 1-2.
	 */
	protected Vector2[] cornerPoints;
	protected BBox leftBBox;
	protected BBox rightBBox;
	
	/**
	 * The array is kept as passed, and creating the halves reads indices 0 to 3.
	 */
	public BBox(Vector2[] cornerPoints)
	{
		this.cornerPoints = cornerPoints;
		createLeftAndRightBbox(-6.0f);
	}

	/**
	 * Does not create halves of its own, so splitting stops after one level and leftBBox and
	 * rightBBox stay null.
	 */
	protected BBox(Vector2 c1, Vector2 c2, Vector2 c3, Vector2 c4)
	{
		cornerPoints = new Vector2[4];
		cornerPoints[0] = c1;
		cornerPoints[1] = c2;
		cornerPoints[2] = c3;
		cornerPoints[3] = c4;
	}
	
	public BBox(AABB b)
	{
		cornerPoints = new Vector2[4];
		cornerPoints[0] = new Vector2(b.min.x, b.max.y);
		cornerPoints[1] = new Vector2(b.max.x, b.max.y);
		cornerPoints[2] = new Vector2(b.max.x, b.min.y);
		cornerPoints[3] = new Vector2(b.min.x, b.min.y);
		
		createLeftAndRightBbox(-6.0f);
	}

	public BBox(Vector2 c1, Vector2 c2, Vector2 c3)
	{
		// A triangle has no halves, and Contains tests it with a single triangle.
		cornerPoints = new Vector2[3];
		cornerPoints[0] = c1;
		cornerPoints[1] = c2;
		cornerPoints[2] = c3;
	}

	public Vector2[] getCornerPoints()
	{
		return cornerPoints;
	}
	
	/**
	 * Averages the corners. An AABB from (0,0) to (10,4) gives (5,2).
	 */
	public Vector2 GetCenter()
	{
		Vector2 val = new Vector2();

		for (Vector2 v : cornerPoints)
		{
			val = val.Add(v);
		}

		return val.Divide(cornerPoints.length);
	}

	public boolean Contains(Vector2 p)
	{
		// Split the box into two triangles (a three-corner box is one) and test each
		if (SketchMath.TriangleContains(cornerPoints[0], cornerPoints[1], cornerPoints[2], p) ||
				(cornerPoints.length > 3 && SketchMath.TriangleContains(cornerPoints[2], cornerPoints[3], cornerPoints [0], p)))
		{
			return true;
		}

		return false;
	}
	
	// have a fragment within the boundaries of the bounding box (completely)?
	public boolean contains(Fragment frag) 
	{
		if(!withinBoundaries(frag.GetEndPoints()[0]))
		{
			return false;			
		}
		if(!withinBoundaries(frag.GetEndPoints()[1]))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Between two parallel sides, a point's distances to the two side lines add up to the gap
	 * between them; outside, the sum grows. Example: with a 10-unit gap, a point 3 units outside
	 * gives 13+3=16, which exceeds 10 plus the tolerance of 1, so the result is false.
	 */
	public boolean withinBoundaries(Vector2 point)
	{
		// Distance from upper extreme to a point on the left
		Vector2 p = point;
		Vector2 p1 = cornerPoints[0];
		Vector2 p2 = cornerPoints[1];
		float length1 = (float) Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2));
		float distance1 =Math.abs((p2.x - p1.x) * (p1.y - p.y) - (p1.x - p.x) * (p2.y - p1.y)) / length1 ;
		
		p1 = cornerPoints[3];
		p2 = cornerPoints[2];
		// Distance from down extreme to a point on the right
		float length2 = (float) Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2));
		float distance2 = Math.abs((p2.x - p1.x) * (p1.y - p.y) - (p1.x - p.x) * (p2.y - p1.y)) / length2 ;
		float totalDist = distance1 + distance2;
		
		// Corners 0 and 3 span the gap between the top and bottom sides, which holds only for a
		// rectangle.
		if(totalDist - 1 > cornerPoints[0].DistanceFrom(cornerPoints[3]))
		{
			return false;
		}

		// Horizontal extremes
		p1 = cornerPoints[0];
		p2 = cornerPoints[3];
		length1 = (float) Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2));
		distance1 = Math.abs((p2.x - p1.x) * (p1.y - p.y) - (p1.x - p.x) * (p2.y - p1.y)) / length1 ;
		
		p1 = cornerPoints[1];
		p2 = cornerPoints[2];
		length2 = (float) Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2));
		distance2 =Math.abs((p2.x - p1.x) * (p1.y - p.y) - (p1.x - p.x) * (p2.y - p1.y)) / length2 ;
		totalDist = distance1 + distance2;
		
		if(totalDist - 1 > cornerPoints[0].DistanceFrom(cornerPoints[1]))
		{
			return false;
		}
		
		return true;
	}

	public void draw(Graphics2D g2)
	{
		g2.setColor(Color.LIGHT_GRAY);

		for (int i = 0; i < cornerPoints.length; i++)
		{
			// The modulo closes the outline from the last corner back to the first.
			g2.drawLine((int) cornerPoints[i].x, (int) cornerPoints[i].y, 
					(int) cornerPoints[(i + 1) % cornerPoints.length].x,
					(int) cornerPoints[(i + 1) % cornerPoints.length].y);
		}
	}

	public void createLeftAndRightBbox(float margin)
	{
		Vector2[] cornerPoints = new Vector2[4];
		
		for(int i = 0; i < 4; i++)
		{
			Vector2 v1;
			if(i == 0)
			{
				v1 = this.cornerPoints[3].Subtract(this.cornerPoints[i]);
			}
			else
			{
				v1 = this.cornerPoints[i-1].Subtract(this.cornerPoints[i]);
			}
			// For a convex box, the sum of the two unit edge vectors points inward along the
			// corner's bisector, so a negative margin pushes the corner outward. For a square
			// corner at (0,0) with edges toward (0,10) and (10,0), a margin of -6 moves it to
			// (-6,-6).
			v1.Normalize();
			
			Vector2 v2 = this.cornerPoints[(i+1)%4].Subtract(this.cornerPoints[i]);
			v2.Normalize();
			
			Vector2 v = v1.Add(v2);
			cornerPoints[i] = this.cornerPoints[i].Add(v.Multiply(margin));
		}
		
		// The split runs between the midpoints of sides 0-1 and 3-2, so the left half holds
		// corners 0 and 3 and the right half holds corners 1 and 2.
		Vector2 upperMiddle = cornerPoints[0].Add(cornerPoints[1]).Divide(2.0f);
		Vector2 lowerMiddle = cornerPoints[3].Add(cornerPoints[2]).Divide(2.0f);
		
		leftBBox = new BBox(cornerPoints[0], upperMiddle, lowerMiddle, cornerPoints[3]);
		rightBBox = new BBox(upperMiddle, cornerPoints[1], cornerPoints[2], lowerMiddle);
	}

	public BBox GetLeftBBox()
	{
		return leftBBox;
	}

	public BBox GetRightBBox()
	{
		return rightBBox;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("BBox:");
		
		for(Vector2 v : cornerPoints)
		{
			sb.append(" " + v);
		}
		
		return sb.toString();
	}
}
