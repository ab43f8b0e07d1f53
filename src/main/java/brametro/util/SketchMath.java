package brametro.util;

import brametro.Vector2;

public class SketchMath
{
    /** True where the segment a-b comes within r of c */
    public static boolean CircleLineSegmentIntersects(Vector2 c, float r, Vector2 a, Vector2 b)
    {
        Vector2 ab = b.Subtract(a);
        float lengthSq = ab.Dot(ab);
        float t = 0f;
        if(lengthSq > 0f)
            t = Math.max(0f, Math.min(1f, c.Subtract(a).Dot(ab) / lengthSq));
        Vector2 closest = a.Add(ab.Multiply(t));
        return closest.DistanceFrom(c) <= r;
    }

    /** True where p lies in the triangle a-b-c (edges included), whichever way its corners wind */
    public static boolean TriangleContains(Vector2 a, Vector2 b, Vector2 c, Vector2 p)
    {
        float d1 = Cross(a, b, p);
        float d2 = Cross(b, c, p);
        float d3 = Cross(c, a, p);
        boolean hasNeg = d1 < 0 || d2 < 0 || d3 < 0;
        boolean hasPos = d1 > 0 || d2 > 0 || d3 > 0;
        return !(hasNeg && hasPos);
    }

    /** Which side of the line a-b the point p lies on */
    private static float Cross(Vector2 a, Vector2 b, Vector2 p)
    {
        return (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
    }
}
