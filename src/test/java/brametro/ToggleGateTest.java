/*
 * Covers three things about gates. Tapping a gate in gate mode swaps it for another type in the
 * same box and keeps its wire. Every gate type has template data that GateFactory can load. A gate
 * that has lost one of its inputs still takes the pulse transition in gate mode.
 */
package brametro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import brametro.fragments.Fragment;
import brametro.gates.AndGate;
import brametro.gates.FreeInput;
import brametro.gates.Gate;
import brametro.gates.Wire;
import brametro.util.AABB;
import brametro.util.GateFactory;

public class ToggleGateTest
{
	@Test
	public void TapInGateModeSwapsTheGateInPlaceKeepingItsWire()
	{
		PanelDriver d = new PanelDriver();
		d.TrainAndDrawAndWithWire();
		// The gate that was drawn first sits at index 0, and its wire at index 1.
		Gate and = d.Panel.getGates().get(0), wire = d.Panel.getGates().get(1);
		assertInstanceOf(AndGate.class, and);

		d.Panel.SetMode(SketchPanel.CircuitMode.CM_GATE);
		d.Tap(150, 100);

		// After the swap the wire moves to index 0 and the replacement gate is appended. The old
		// gate is compared against by its box, not by its position in the list.
		Gate next = d.Panel.getGates().get(1);
		assertSame(wire, d.Panel.getGates().get(0));
		assertNotEquals(Gate.GType.AND, Gate.GType.Classify(next.getLabel()));
		// All four corners of the new gate's box must match the old gate's box within 0.01.
		for(int i = 0; i < 4; i++)
		{
			assertEquals(and.getBBox().getCornerPoints()[i].x, next.getBBox().getCornerPoints()[i].x, 0.01f);
			assertEquals(and.getBBox().getCornerPoints()[i].y, next.getBBox().getCornerPoints()[i].y, 0.01f);
		}
		assertEquals(1, next.GetOutputCount());
		assertEquals(1, wire.GetInputCount());
		assertEquals(Wire.EndType.ET_INPUT, ((Wire)wire).GetPoint1Type());
		// The tap that toggled the gate must not be left behind as a sketch.
		assertEquals(0, d.Panel.getSketchEvents().size());

		// the wire now carries the new gate's value
		d.Panel.SetMode(SketchPanel.CircuitMode.CM_SIMULATION);
		assertEquals(next.GetOutput(), wire.GetOutput());
		// Tapping the new gate's first free input changes that input's state, and the wire must
		// still report the gate's output afterwards.
		FreeInput in = next.GetFreeInputs()[0];
		d.Tap(in.GetPosition().x, in.GetPosition().y);
		assertEquals(next.GetOutput(), wire.GetOutput());
	}

	@Test
	public void EveryGateTypeHasATemplate()
	{
		for(Gate.GType g : Gate.GType.values())
		{
			AABB bounds = new AABB();
			// LoadData fills the given bounds as it loads, so an empty template or one with a flat
			// box fails here.
			ArrayList<Fragment> frags = GateFactory.LoadData(g, bounds);
			assertTrue(frags.size() > 0, g.name);
			assertTrue(bounds.GetWidth() > 0 && bounds.GetHeight() > 0, g.name);
		}
	}

	@Test
	public void GateModePulsePassesAGateThatLostAnInput()
	{
		PanelDriver d = new PanelDriver();
		d.Train();
		// An AND shape is drawn around (150,100), and two wires end at x=125, at y=80 and y=120.
		d.Draw(PanelDriver.Shape("AND", 150, 100, 1));
		d.Draw(40, 80, 125, 80);
		d.Draw(40, 120, 125, 120);
		Gate and = d.Panel.getGates().get(0), top = d.Panel.getGates().get(1);
		assertEquals(2, and.GetInputCount());

		// This short stroke at x=60, from y=110 to 130, crosses only the lower wire, which leaves
		// the gate with one input.
		d.Erase(60, 110, 60, 130);
		assertEquals(1, and.GetInputCount());
		d.Panel.SetMode(SketchPanel.CircuitMode.CM_GATE);
		// A transition is pointed at the surviving top wire. The first UpdateMode must move the
		// gate into VM_TRANS_TO_B.
		and.TransitionVisual(top);
		and.UpdateMode();
		assertEquals(Gate.VisualizeMode.VM_TRANS_TO_B, and.GetMode());
	}
}
