/*
 * Checks the geometry helpers with small worked cases: circle against segment, both windings of a
 * triangle and a point on its edge, line intersection with one line vertical, a three-corner BBox,
 * and the center and overlap of a fragment's AABB.
 */
package brametro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;

import brametro.Line2D;
import brametro.Vector2;
import brametro.fragments.Fragment;
import brametro.gates.BBox;

public class SketchMathTest
{
	@Test
	public void CircleMeetsSegmentOnlyWithinRadius()
	{
		Vector2 a = new Vector2(0, 0), b = new Vector2(100, 0);
		// The center sits 17 above the segment, inside radius 18. At 19 it falls outside.
		assertTrue(SketchMath.CircleLineSegmentIntersects(new Vector2(50, 17), 18, a, b));
		assertFalse(SketchMath.CircleLineSegmentIntersects(new Vector2(50, 19), 18, a, b));
		// beyond an end only the end point counts
		assertTrue(SketchMath.CircleLineSegmentIntersects(new Vector2(110, 10), 15, a, b));
		assertFalse(SketchMath.CircleLineSegmentIntersects(new Vector2(115, 5), 15, a, b));
		// a segment of one point
		assertTrue(SketchMath.CircleLineSegmentIntersects(new Vector2(3, 4), 5, a, a));
	}

	@Test
	public void TriangleContainsEitherWinding()
	{
		Vector2 a = new Vector2(0, 0), b = new Vector2(10, 0), c = new Vector2(0, 10);
		Vector2 in = new Vector2(2, 2), out = new Vector2(6, 6), edge = new Vector2(5, 0);
		assertTrue(SketchMath.TriangleContains(a, b, c, in));
		// With b and c swapped, the same triangle has the opposite winding.
		assertTrue(SketchMath.TriangleContains(a, c, b, in));
		// (5,0) lies on edge ab and counts as inside.
		assertTrue(SketchMath.TriangleContains(a, b, c, edge));
		// (6,6) lies past the hypotenuse x+y=10.
		assertFalse(SketchMath.TriangleContains(a, b, c, out));
		assertFalse(SketchMath.TriangleContains(a, c, b, out));
	}

	@Test
	public void LinesMeetWhetherOrNotOneIsVertical()
	{
		// With the second argument taken as a direction, these are y=x and y=100-x, which meet at
		// (50,50).
		Vector2 p = new Line2D(new Vector2(0, 0), new Vector2(1, 1)).GetIntersection(new Line2D(new Vector2(0, 100), new Vector2(1, -1)));
		assertEquals(50f, p.x, 0.01f);
		assertEquals(50f, p.y, 0.01f);
		// Here one line is vertical, x=100, and the other is y=50.
		p = new Line2D(new Vector2(100, 0), new Vector2(0, 1)).GetIntersection(new Line2D(new Vector2(0, 50), new Vector2(1, 0)));
		assertEquals(100f, p.x, 0.01f);
		assertEquals(50f, p.y, 0.01f);
	}

	@Test
	public void BoxesOfThreeCornersOrOfPointsKnowTheirInsideAndCenter()
	{
		// (6,6) lies inside the 10x10 square these corners would span, yet the assertion below
		// rejects it. Contains here follows the triangle, not the square.
		BBox triangle = new BBox(new Vector2(0, 0), new Vector2(10, 0), new Vector2(0, 10));
		assertTrue(triangle.Contains(new Vector2(2, 2)));
		assertFalse(triangle.Contains(new Vector2(6, 6)));

		// The bounds of (10,20) and (30,60) are centered at (20,40).
		AABB b = new Fragment(new ArrayList<Vector2>(Arrays.asList(new Vector2(10, 20), new Vector2(30, 60)))).GetBounds();
		assertEquals(20f, b.GetCenter().x, 0.01f);
		assertEquals(40f, b.GetCenter().y, 0.01f);
		// The two boxes overlap only in their corner region, x 25..30 and y 55..60.
		assertTrue(b.Intersects(new AABB(new Vector2(25, 55), new Vector2(35, 65))));
	}
}
