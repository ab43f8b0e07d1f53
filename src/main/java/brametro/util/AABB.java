/*
 * Axis-aligned rectangle stored as min and max corners plus a cached center, built from points or
 * other boxes, grown point by point, and tested for containment and overlap. The center is
 * refreshed only through CalculateCenter, which Grow and every constructor except the empty one
 * call, so writing min or max directly leaves it stale.
 */
package brametro.util;

import java.awt.Graphics2D;
import java.util.Collection;

import brametro.Vector2;

public class AABB
{
    public Vector2 min, max;
    public Vector2 center;

    /**
     * Inverted bounds make the first Grow set both corners to that point; center stays null until
     * then.
     */
    public AABB()
    {
        this.min = new Vector2(Float.MAX_VALUE,Float.MAX_VALUE);
        this.max = new Vector2(-Float.MAX_VALUE,-Float.MAX_VALUE);
    }

    public AABB(Vector2 initPoint)
    {
        this.min = initPoint.clone();
        this.max = initPoint.clone();
        center=initPoint.clone();
    }

    public AABB(Vector2 Min, Vector2 Max)
    {
        this.min=Min.clone();
        this.max=Max.clone();
        CalculateCenter();
    }

    public AABB(AABB b)
    {
        this.min=b.min.clone();
        this.max=b.max.clone();
        CalculateCenter();
    }

    public void CalculateCenter()
    {
        // Midpoint of the corners, e.g. min (0,0) and max (4,2) give (2,1).
        center=max.Add(min).Multiply(.5f);
    }

    public void Grow(Vector2 point)
    {
        min.x=Math.min(min.x,point.x);
        min.y=Math.min(min.y,point.y);
        max.x=Math.max(max.x,point.x);
        max.y=Math.max(max.y,point.y);
        CalculateCenter();
    }

    public AABB Combine(AABB b)
    {
        return new AABB(new Vector2(Math.min(min.x, b.min.x), Math.min(min.y,b.min.y)),new Vector2(Math.max(max.x,b.max.x),Math.max(max.y,b.max.y)));
    }

    public float GetWidth()
    {
        return max.x - min.x;
    }

    public float GetHeight()
    {
        return max.y - min.y;
    }

    public Vector2 GetCenter()
    {
        return center.clone();
    }

    /**
     * An empty collection yields the inverted, center-less box.
     */
    public static AABB CreateBounds(Collection<Vector2> points)
    {
        AABB box = new AABB();
        for(Vector2 p : points)
            box.Grow(p);
        return box;
    }

    /**
     * Strict comparisons: a box contains neither itself nor a box sharing an edge, unlike the
     * inclusive point test below.
     */
    public boolean Contains(AABB b)
    {
        if(max.x>b.max.x && max.y>b.max.y && min.x<b.min.x && min.y<b.min.y)
            return true;
        return false;
    }

    /**
     * Per axis, overlap holds while the center gap is at most half the summed extents, e.g. widths
     * 4 and 2 with centers 3 apart touch.
     */
    public boolean Intersects(AABB b)
    {
        float xDist= Math.abs(center.x - b.center.x);
        float xSizes = (this.GetWidth() + b.GetWidth()) / 2f;
        if(xDist>xSizes)
            return false;
        float yDist = Math.abs(center.y - b.center.y);
        float ySizes = (this.GetHeight() + b.GetHeight()) / 2f;
        if(yDist>ySizes)
            return false;
        return true;
    }

    public boolean Contains(Vector2 p)
    {
        if(max.x>=p.x && max.y>=p.y && min.x<=p.x && min.y<=p.y)
            return true;
        return false;
    }

    public String toString()
    {
        return min + "->" + max;
    }

    public void Draw(Graphics2D g2)
    {
        g2.drawRect((int) min.x, (int) min.y, (int)GetWidth(),(int)GetHeight());
    }


}
