/*
 * Drives a SketchPanel through PanelDriver, drawing with left drags and erasing with right drags.
 * It then checks the panel's sketch and gate lists.
 */
package brametro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class SketchPanelTest
{
	@Test
	public void LeftDragLeavesOneSketch()
	{
		PanelDriver d = new PanelDriver();
		d.Draw(100, 100, 250, 150, 350, 100);

		assertEquals(1, d.Panel.getSketchEvents().size());
		assertEquals(0, d.Panel.getGates().size());
	}

	@Test
	public void RightDragErasesWhatItTouches()
	{
		PanelDriver d = new PanelDriver();
		d.Draw(100, 100, 250, 150, 350, 100);
		// A second, flat stroke along y=300, well clear of the first stroke.
		d.Draw(100, 300, 350, 300);

		// This vertical stroke at x=170 runs from y=60 to 200. It crosses the first stroke between
		// y=100 and 150 but not the stroke at y=300, so only the y=300 stroke may remain.
		d.Erase(170, 60, 170, 200);

		assertEquals(1, d.Panel.getSketchEvents().size());
		assertEquals(300f, d.Panel.getSketchEvents().get(0).GetEndpoints()[0].y, 1f);
	}

	@Test
	public void StraightStrokeWithTwoJitsIsOneLine()
	{
		PanelDriver d = new PanelDriver();
		// A flat stroke at y=300 with 5-pixel bumps near x=200 and x=350 must still come out as a
		// single fragment.
		d.Draw(50, 300, 197, 300, 200, 305, 203, 300, 347, 300, 350, 305, 353, 300, 500, 300);

		assertEquals(1, d.Panel.getSketchEvents().get(0).GetFragments().size());
	}
}
