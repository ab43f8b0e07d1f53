package brametro;

import java.awt.Point;

public class Vector2 implements Cloneable
{
    public float x,y;

    public Vector2()
    {
      x = 0f;
      y = 0f;
    }

    public Vector2(float X, float Y)
    {
      x = X;
      y = Y;
    }
    
    public Vector2(double X, double Y)
    {
      x = (float)X;
      y = (float)Y;
    }

    public Vector2(Vector2 v)
    {
      x = v.x;
      y = v.y;
    }
    
    public Vector2(Point p)
    {
      x = p.x;
      y = p.y;
    }

    public void Normalize()
    {
      float dist = (float)Math.sqrt(x*x + y*y);

      if (dist != 0)
      {
        x = x / dist;
        y = y / dist;
      }
    }

    public Vector2 Add(Vector2 v)
    {
      return new Vector2(x+v.x,y+v.y);
    }

    public Vector2 Subtract(Vector2 v)
    {
      return new Vector2(x-v.x,y-v.y);
    }

    public Vector2 Rotate(float radianRotCCW)
    {
      float sinAngle = (float)Math.sin(radianRotCCW);
      float cosAngle = (float)Math.cos(radianRotCCW);
      
      return new Vector2((cosAngle*x) - (sinAngle*y), (sinAngle*x) + (cosAngle*y));
    }
    
    public Vector2 Rotate(double radianRotCCW)
    {
      double sinAngle = (float)Math.sin(radianRotCCW);
      double cosAngle = (float)Math.cos(radianRotCCW);
      
      return new Vector2((float)((cosAngle*x) - (sinAngle*y)), (float)((sinAngle*x) + (cosAngle*y)));
    }

    /**
     * Uses pythagorean theorem to find the distance of this point
     * relative to 0,0
     * @return
     */
    public float Distance()
    {
      return (float)Math.sqrt(x*x + y*y);
    }

    public float DistanceFrom(Vector2 v)
    {
      Vector2 dist = new Vector2(x-v.x,y-v.y);
      return (float)Math.sqrt(dist.x*dist.x + dist.y*dist.y);
    }

    public float Dot(Vector2 v)
    {
      return (x*v.x + y*v.y);
    }

    public Vector2 Multiply(float f)
    {
      return new Vector2(x * f, y * f);
    }
    
    public Vector2 Divide(float f)
    {
      return new Vector2(x / f, y / f);
    }
    
    public Vector2 Negate()
    {
      return new Vector2(-x,-y);
    }
    
    /**
     * Performs a linear interpolation between the current point and the
     * specified point.
     * 
     * @param weight1 : The input weight associated with the current point.
     * Input value should range in between [0-1]
     * 
     * @return An interpolated point between the current point and input
     */
    public Vector2 Interpolate(float weight1, Vector2 p2)
    {
      float weight2 = 1f - weight1;
      
      return new Vector2(x*weight1 + p2.x*weight2,y*weight1 + p2.y*weight2);
    }
    
    public String toString()
    {
      return "(" + x + "," + y + ")";
    }
    
    /**
     * Returns true if this vector and the specified vector
     * are equal. Precision on floating point number calculated
     * from adding/multiplying/etc. are not guaranteed and may not
     * return true with seemingly identical vector components.
     * @param v
     * @return
     */
    public boolean Equals(Vector2 v)
    {
      if (x == v.x && y == v.y)
        return true;
      return false;
    }
    
    /**
     * Truncates both vector components to their integer value
     * and compares the result
     * @return
     */
    public boolean IEquals(Vector2 v)
    {
      if ((int)x == (int)v.x && (int)y == (int)v.y)
        return true;
      return false;
    }
    
    public Vector2 clone()
    {
      return new Vector2(x,y);
    }

}
