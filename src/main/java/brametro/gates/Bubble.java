/*
 * Groups hand-drawn fragments into one unit that can sit in a quad tree, be drawn, be hit-tested
 * and be saved as XML. The bounding box is built once in the constructor as the union of each
 * fragment's bounds, so changing the fragment list later leaves it stale. Hit tests walk each
 * fragment's raw polyline, and the flag is a mark that outside code sets and clears.
 */
package brametro.gates;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import brametro.Vector2;
import brametro.fragments.Fragment;
import brametro.util.AABB;
import brametro.util.QuadTree;
import brametro.util.SketchMath;

public class Bubble implements QuadTree.Bounded
{
	protected ArrayList<Fragment> fragments;
	protected Vector2 center;
	protected Color color = Color.PINK;
	protected boolean BoundedFlag; 
	protected AABB Bounds;

	public Bubble(ArrayList<Fragment> frags, Vector2 center)
	{
		fragments = frags;
		this.center = center;

		BoundedFlag = false;

		// Starts from an empty box and widens it by each fragment; with no fragments the box stays
		// empty.
		Bounds = new AABB();

		for (Fragment f : frags)
		{
			Bounds = Bounds.Combine(f.GetBounds());
		}

		// The center is needed by Intersects(Bubble), which reads it from the other bubble's box.
		Bounds.CalculateCenter();
	}

	public void draw(Graphics2D g2)
	{
		for (Fragment frag : fragments)
		{
			frag.DrawRaw(g2);
		}
	}

	public void Draw(Graphics2D g2)
	{
		for (Fragment f : fragments)
		{
			f.Draw(g2);
		}
	}

	public void DrawRaw(Graphics2D g2)
	{
		for (Fragment f : fragments)
		{
			f.DrawRaw(g2);
		}
	}

	public void SetFlag()
	{
		BoundedFlag  = true;
	}

	public void ClearFlag()
	{
		BoundedFlag = false;
	}

	public boolean GetFlag()
	{
		return BoundedFlag;
	}

	public AABB GetBounds()
	{
		return Bounds;
	}

	public boolean Intersects(Vector2 p, float radius)
	{
		for (Fragment f : fragments)
		{
			ArrayList<Vector2> points = f.GetRawPoints();

			// Tests each pair of consecutive points as a segment, so a fragment with fewer than
			// two points never matches.
			for (int i = 1; i < points.size(); i++)
			{
				if (SketchMath.CircleLineSegmentIntersects(p, radius, points.get(i - 1), points.get(i)))
				{
					return true;
				}
			}
		}

		return false;
	}
	
	public boolean Intersects(Bubble b)
	{
		// Treats the other bubble as a circle at its box center, with half its box width as
		// radius: a box from x 10 to 30 gives center 20 and radius 10.
		AABB bb = b.GetBounds();
		
		return Intersects(bb.center, bb.max.x - bb.center.x);
	}

	public ArrayList<Fragment> GetFragments()
	{
		return fragments;
	}

	public Element ToXML(Document xmldoc)
	{
		Element bItem = xmldoc.createElement("bubble");

		Element cData = xmldoc.createElement("center");
		cData.setAttribute("x", center.x + "");
		cData.setAttribute("y", center.y + "");
		bItem.appendChild(cData);

		for (Fragment f : fragments)
		{
			Element fragData = f.ToXML(xmldoc);
			bItem.appendChild(fragData);
		}

		return bItem;
	}
}
