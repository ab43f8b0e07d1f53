/*
 * Groups an ordered, non-empty run of fragments into one event. Its bounding box is the union of
 * the fragments' boxes and is widened whenever a fragment is added at either end. Endpoints are
 * the first fragment's first point and the last fragment's last point. Hit tests check a circle
 * against every consecutive point pair. A flag is set and cleared by callers.
 */
package brametro;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import brametro.fragments.Fragment;
import brametro.gates.Bubble;
import brametro.util.AABB;
import brametro.util.QuadTree;
import brametro.util.SketchMath;

public class SketchEvent implements Cloneable, QuadTree.Bounded
{
	protected ArrayList<Fragment> Fragments;
	protected AABB Bounds;
	protected boolean SGFlag;
	
	public SketchEvent(ArrayList<Fragment> f)
	{
		// Rejecting null or empty input guarantees GetEndpoints always has a first and last
		// fragment.
		if(f == null || f.size() == 0) throw new NullPointerException("Can't make an event with no items!");
		
		Fragments = f;
		SGFlag = false;
		Bounds = new AABB();
		
		for(Fragment fragment : Fragments)
			Bounds = Bounds.Combine(fragment.GetBounds());
	}
	
	public Vector2[] GetEndpoints()
	{
		List<Vector2> f1 = Fragments.get(0).GetRawPoints();
		List<Vector2> f2= Fragments.get(Fragments.size() - 1).GetRawPoints();
		// This assumes every fragment has at least one raw point.
		return new Vector2[] { f1.get(0), f2.get(f2.size() - 1) };
	}
	
	public ArrayList<Fragment> GetFragments() { return Fragments; }
	public AABB GetBounds() { return Bounds; }
	
	public void SetFlag() { SGFlag = true; }
	public void ClearFlag() { SGFlag = false; }
	public boolean GetFlag() { return SGFlag; }
	
	public void Draw(Graphics2D g2)
	{
		for(Fragment f : Fragments)
			f.Draw(g2);
	}
	
	public void DrawRaw(Graphics2D g2)
	{
		for(Fragment f : Fragments)
			f.DrawRaw(g2);
	}
	
	/**
	 * Inserting at index 0 keeps the order, so the new fragment's first point becomes the start
	 * endpoint.
	 */
	public void AppendFragmentFront(Fragment f) { assert(f != null); Fragments.add(0, f); Bounds = Bounds.Combine(f.GetBounds()); }
	public void AppendFragmentEnd(Fragment f) { assert(f != null); Fragments.add(f); Bounds = Bounds.Combine(f.GetBounds()); }

	@Override
	public boolean Intersects(Vector2 p, float Radius) 
	{
		for(Fragment f : Fragments)
		{
			ArrayList<Vector2> points = f.GetRawPoints();
			// Starting at 1 pairs each point with its predecessor, so a fragment with one point
			// contributes no segment.
			for(int i = 1; i < points.size(); i++)
			{
				if(SketchMath.CircleLineSegmentIntersects(p, Radius,
						points.get(i - 1), points.get(i)))
					return true;
			}
		}
		
		return false;
	}

	public boolean Intersects(Bubble b) 
	{
		AABB bb = b.GetBounds();
		// The bubble is treated as a circle at its box centre, with radius equal to its
		// half-width, e.g. centre x 10 and max x 14 give radius 4.
		return Intersects(bb.center, bb.max.x - bb.center.x);
	}
}
