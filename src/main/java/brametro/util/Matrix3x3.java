/*
 * Maps 2D points through a 3x3 row-major matrix, treating each point as (x, y, 1) and dividing by
 * the third result coordinate.
 */
package brametro.util;

import brametro.Vector2;

/** A 2D affine transform in homogeneous coordinates, row-major */
public class Matrix3x3
{
    private float[] M;

    public Matrix3x3(float m00, float m01, float m02,
                     float m10, float m11, float m12,
                     float m20, float m21, float m22)
    {
        M = new float[] { m00, m01, m02, m10, m11, m12, m20, m21, m22 };
    }

    /** Returns the mapped point */
    public Vector2 Transform(Vector2 v)
    {
        // With the 0 0 1 bottom row that GateFactory builds, w is 1, so the division changes
        // nothing.
        float w = M[6] * v.x + M[7] * v.y + M[8];
        return new Vector2((M[0] * v.x + M[1] * v.y + M[2]) / w,
                           (M[3] * v.x + M[4] * v.y + M[5]) / w);
    }
}
