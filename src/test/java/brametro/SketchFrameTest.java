/*
 * Checks the mode-control state table that SketchFrame.CreateDFA fills in. For every state, the
 * gate, normal and simulation button events must lead to that button's own state (MCS_G, MCS_N,
 * MCS_S) or to its MCS_C form, whatever state the frame was in.
 */
package brametro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import brametro.SketchFrame.ModeControlEvent;
import brametro.SketchFrame.ModeControlState;

public class SketchFrameTest
{
	@Test
	public void ModeButtonsLeadToTheirModeFromEveryState() throws Exception
	{
		// The table has to be filled before it is read below.
		SketchFrame.CreateDFA();
		// The table is a private static field, so it is read by reflection. Rows are indexed by
		// state ordinal and columns by event value, and each entry is a state ordinal.
		Field f = SketchFrame.class.getDeclaredField("ModeControlDFA");
		f.setAccessible(true);
		int[][] dfa = (int[][])f.get(null);
		for(ModeControlState s : ModeControlState.values())
		{
			String gate = ModeControlState.values()[dfa[s.ordinal()][ModeControlEvent.MCE_GATEBUTTON.value]].name();
			String normal = ModeControlState.values()[dfa[s.ordinal()][ModeControlEvent.MCE_NORMALBUTTON.value]].name();
			String sim = ModeControlState.values()[dfa[s.ordinal()][ModeControlEvent.MCE_SIMBUTTON.value]].name();
			assertTrue(gate.equals("MCS_G") || gate.equals("MCS_CG"), s + " gate " + gate);
			assertTrue(normal.equals("MCS_N") || normal.equals("MCS_CN"), s + " normal " + normal);
			assertTrue(sim.equals("MCS_S") || sim.equals("MCS_CS"), s + " sim " + sim);
		}
	}
}
