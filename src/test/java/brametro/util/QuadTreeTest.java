/*
 * Exercises QuadTree over a 640x480 root, using one-segment sketch events as the items. It checks
 * that Query reports each matching item once, even after an item is added twice. It also checks
 * that the per-item flags Query uses are cleared afterwards. The remaining checks cover GetAll,
 * Remove and Clear, items lying partly or fully outside the root, and rebuilding over grown
 * bounds.
 */
package brametro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import brametro.SketchEvent;
import brametro.Vector2;
import brametro.fragments.Fragment;
import brametro.fragments.LineSegment;

public class QuadTreeTest
{
	private static SketchEvent Line(float x1, float y1, float x2, float y2)
	{
		ArrayList<Vector2> points = new ArrayList<Vector2>();
		points.add(new Vector2(x1, y1));
		points.add(new Vector2(x2, y2));
		ArrayList<Fragment> frags = new ArrayList<Fragment>();
		frags.add(new LineSegment(points));
		return new SketchEvent(frags);
	}

	/**
	 * Query adds its matches to a list the caller supplies.
	 */
	private static List<QuadTree.Bounded> Query(QuadTree t, float x1, float y1, float x2, float y2)
	{
		List<QuadTree.Bounded> bag = new ArrayList<QuadTree.Bounded>();
		t.Query(new AABB(new Vector2(x1, y1), new Vector2(x2, y2)), bag);
		return bag;
	}

	@Test
	public void QueryFindsEachItemMeetingTheBoxOnceAcrossSplits()
	{
		QuadTree t = new QuadTree(new AABB(new Vector2(0, 0), new Vector2(640, 480)));
		List<SketchEvent> grid = new ArrayList<SketchEvent>();
		for(int i = 0; i < 40; i++)
		{
			// Forty 5x5 segments, with x starting at 5, 20, … 590. Their rows are picked by i%5
			// and start at y = 5, 95, 185, 275 and 365.
			SketchEvent e = Line(i * 15 + 5, (i % 5) * 90 + 5, i * 15 + 10, (i % 5) * 90 + 10);
			grid.add(e);
			t.Add(e);
		}
		SketchEvent spanning = Line(100, 100, 500, 400);
		t.Add(spanning);
		// The same item is added twice on purpose.
		t.Add(spanning);

		// In the row at y=5, only i=0 (x 5..10) and i=5 (x 80..85) fall inside x 0..90. The next
		// one, i=10, starts at x=155.
		List<QuadTree.Bounded> found = Query(t, 0, 0, 90, 20);
		assertEquals(2, found.size());
		assertTrue(found.contains(grid.get(0)) && found.contains(grid.get(5)));

		// This box misses every grid row, since the nearest rows span y 185..190 and 275..280. It
		// lies inside the spanning line's bounds.
		found = Query(t, 300, 200, 310, 210);
		assertEquals(1, found.size(), "the item added twice comes back once");
		assertSame(spanning, found.get(0));
		assertFalse(spanning.GetFlag(), "query flags are cleared");

		List<QuadTree.Bounded> all = new ArrayList<QuadTree.Bounded>();
		t.GetAll(all);
		// 40 grid items plus the spanning line, counted once, gives 41.
		assertEquals(41, all.size());

		t.Remove(spanning);
		assertEquals(0, Query(t, 300, 200, 310, 210).size(), "every copy is removed");
		t.Clear();
		assertEquals(0, Query(t, 0, 0, 640, 480).size());
	}

	@Test
	public void ItemsOutsideTheRootAreKeptAndFound()
	{
		QuadTree t = new QuadTree(new AABB(new Vector2(0, 0), new Vector2(640, 480)));
		SketchEvent out = Line(700, 500, 760, 560);
		// This segment runs from x=600 to 680 and so crosses the root's right edge at 640.
		SketchEvent across = Line(600, 100, 680, 120);
		t.Add(out);
		t.Add(across);

		assertEquals(1, Query(t, 720, 520, 730, 530).size());
		assertEquals(1, Query(t, 610, 100, 620, 130).size());

		// rebuilt over grown bounds, as SketchPanel.AddToSceneGraph does
		List<QuadTree.Bounded> bag = new ArrayList<QuadTree.Bounded>();
		t.GetAll(bag);
		t.Clear();
		List<QuadTree.Bounded> outside = new ArrayList<QuadTree.Bounded>();
		// The new root is the old bounds combined with out's bounds, which gives (0,0)-(760,560).
		// Items that do not fit go into outside, and here none are left over.
		t = new QuadTree(t.GetBounds().Combine(out.GetBounds()), bag, outside);
		assertEquals(0, outside.size());
		assertEquals(2, Query(t, 0, 0, 800, 600).size());

		t.Remove(out);
		assertEquals(0, Query(t, 720, 520, 730, 530).size());
	}
}
