/*
 * Drives a sketch panel through PanelDriver to check that trained drawings become gates and that
 * strokes between gates become connected wires. It also checks that bubbles and arcs turn gates
 * into their negated or exclusive forms, that erasing and redrawing keeps multi-wire connections,
 * and that simulation carries tapped inputs through. Two tests call the Recognizer and Classifier
 * directly. Each test starts from a new PanelDriver, which deletes the training file first.
 */
package brametro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import brametro.fragments.Fragment;
import brametro.gates.AndGate;
import brametro.gates.FreeInput;
import brametro.gates.Gate;
import brametro.gates.MultiWire;
import brametro.gates.NXOrGate;
import brametro.gates.NandGate;
import brametro.gates.NotGate;
import brametro.gates.OrGate;
import brametro.gates.Recognizer;
import brametro.gates.Wire;
import brametro.gates.XorGate;
import brametro.recognition.Classifier;
import brametro.recognition.GateDescriptor;

public class RecognitionTest
{
	@Test
	public void TrainingDataReadsBackAsWritten() throws Exception
	{
		PanelDriver d = new PanelDriver();
		d.Train();

		assertEquals(9, Files.readAllLines(new File("trainingData.txt").toPath()).size());
		List<GateDescriptor> written = d.Panel.getClassifier().getTrainingData();
		// A classifier built afresh is expected to hold the same nine descriptors, three labels at
		// three scales, with each distance row matching within 1e-4.
		List<GateDescriptor> read = new Classifier().getTrainingData();
		assertEquals(9, read.size());
		for(int i = 0; i < 9; i++)
		{
			assertEquals(written.get(i).getLabel(), read.get(i).getLabel());
			assertEquals(written.get(i).getDistances().size(), read.get(i).getDistances().size());
			for(int r = 0; r < read.get(i).getDistances().size(); r++)
			{
				ArrayList<Double> w = written.get(i).getDistances().get(r), g = read.get(i).getDistances().get(r);
				assertEquals(w.size(), g.size());
				for(int k = 0; k < w.size(); k++)
					assertEquals(w.get(k), g.get(k), 1e-4);
			}
		}
	}

	@Test
	public void TrainedShapesBecomeGates()
	{
		PanelDriver d = new PanelDriver();
		d.Train();
		List<Gate> gates = d.Panel.getGates();

		d.Draw(PanelDriver.Shape("AND", 150, 100, 1));
		assertInstanceOf(AndGate.class, gates.get(0));
		d.Draw(PanelDriver.Shape("OR", 150, 300, 1));
		assertInstanceOf(OrGate.class, gates.get(1));
		d.Draw(PanelDriver.Shape("NOT", 400, 100, 1));
		assertInstanceOf(NotGate.class, gates.get(2));

		// a bubble at the AND's output, an arc along the OR's inputs
		d.Draw(PanelDriver.Shape("CIRCLE", 198, 100, 1));
		// The circle at x 198 spans x 192 to 204, just right of the AND's arc tip at x 190. The
		// arc's ends at x 98 and its middle at x 108 lie left of the OR's left side, which runs
		// from x 110 at its ends to x 120 at its middle.
		d.Draw(PanelDriver.Shape("ARC", 150, 300, 1));
		assertEquals(3, gates.size());
		assertTrue(gates.stream().anyMatch(g -> g instanceof NandGate));
		assertTrue(gates.stream().anyMatch(g -> g instanceof XorGate));
		assertEquals(0, d.Panel.getSketchEvents().size());

		// an arc drawn before its OR, then a dot on it: no multi-wire from the arc
		d.Draw(PanelDriver.Shape("ARC", 400, 300, 1));
		d.Draw(PanelDriver.Shape("OR", 400, 300, 1));
		assertInstanceOf(XorGate.class, gates.get(3));
		// The arc's middle point is at x 400 - 42 = 358, a quadratic from -52 through control -32,
		// so the dot sits on the arc. The count staying at four shows no multi-wire formed from
		// it.
		d.Draw(PanelDriver.Shape("CIRCLE", 358, 300, 1));
		assertEquals(4, gates.size());

		// erasing the XOR leaves no trace of the OR it was made from
		int before = gates.get(3).getFragments().size();
		// The erase stroke at x 440 crosses the OR's right end, whose tip is at 445,300; fewer
		// sketches come back than the XOR had fragments.
		d.Erase(440, 280, 440, 320);
		assertEquals(3, gates.size());
		assertTrue(d.Panel.getSketchEvents().size() < before);
	}

	@Test
	public void StrokeBetweenGatesIsAConnectedWire()
	{
		PanelDriver d = new PanelDriver();
		d.Train();
		d.Draw(PanelDriver.Shape("AND", 150, 100, 1));
		d.Draw(PanelDriver.Shape("NOT", 400, 100, 1));
		// The AND's arc ends at x 190 and the NOT's left side is at x 365, so this stroke from 195
		// to 370 bridges them.
		d.Draw(195, 100, 300, 102, 370, 100);

		Gate and = d.Panel.getGates().get(0), not = d.Panel.getGates().get(1), wire = d.Panel.getGates().get(2);
		assertInstanceOf(Wire.class, wire);
		assertEquals(1, wire.GetInputCount());
		assertEquals(1, wire.GetOutputCount());
		assertEquals(1, and.GetOutputCount());
		assertEquals(1, not.GetInputCount());
	}

	@Test
	public void SimulationFlipsFreeInputsAndPropagates()
	{
		PanelDriver d = new PanelDriver();
		d.TrainAndDrawAndWithWire();
		Gate and = d.Panel.getGates().get(0), wire = d.Panel.getGates().get(1);

		d.Panel.SetMode(SketchPanel.CircuitMode.CM_SIMULATION);
		// Two free inputs are expected with nothing feeding the AND. Tapping one leaves its output
		// false, and tapping both sets it and the wire it feeds.
		FreeInput[] inputs = and.GetFreeInputs();
		assertEquals(2, inputs.length);
		d.Tap(inputs[0].GetPosition().x, inputs[0].GetPosition().y);
		assertTrue(!and.GetOutput() && !wire.GetOutput());
		d.Tap(inputs[1].GetPosition().x, inputs[1].GetPosition().y);
		assertTrue(and.GetOutput() && wire.GetOutput());
	}

	@Test
	public void XorAndXnorOfAWiredOrKeepTwoInputs()
	{
		PanelDriver d = new PanelDriver();
		d.Train();
		d.Draw(PanelDriver.Shape("AND", 150, 100, 1));
		d.Draw(195, 100, 300, 102, 370, 100);
		// The OR's left side bulges to x 370 at its middle, where the wire ends, so the wire feeds
		// one input and the other stays free.
		d.Draw(PanelDriver.Shape("OR", 400, 100, 1));
		Gate and = d.Panel.getGates().get(0);

		d.Draw(PanelDriver.Shape("ARC", 400, 100, 1));
		Gate xor = d.Panel.getGates().get(2);
		assertInstanceOf(XorGate.class, xor);
		assertEquals(1, xor.GetInputCount());
		assertEquals(1, xor.GetFreeInputs().length);

		// The OR's tip is at 445,100 and the circle spans x 442 to 454, so it sits at the output.
		// The XNOR takes the XOR's slot at index 2 and keeps the wired input.
		d.Draw(PanelDriver.Shape("CIRCLE", 448, 100, 1));
		Gate xnor = d.Panel.getGates().get(2);
		assertInstanceOf(NXOrGate.class, xnor);
		assertEquals(1, xnor.GetFreeInputs().length);

		// wire true and free input true: XNOR is true
		d.Panel.SetMode(SketchPanel.CircuitMode.CM_SIMULATION);
		for(FreeInput in : and.GetFreeInputs())
			d.Tap(in.GetPosition().x, in.GetPosition().y);
		FreeInput in = xnor.GetFreeInputs()[0];
		d.Tap(in.GetPosition().x, in.GetPosition().y);
		// Tapping both AND inputs makes the wire true, the tapped free input is true, and the XNOR
		// of two trues is true.
		assertTrue(and.GetOutput() && in.GetOutput());
		assertTrue(xnor.GetOutput());
	}

	@Test
	public void WireDrawnBeforeItsGateJoinsAMultiWireOnce()
	{
		PanelDriver d = new PanelDriver();
		d.Train();
		d.Draw(195, 100, 300, 102, 370, 100);
		d.Draw(PanelDriver.Shape("AND", 150, 100, 1));
		assertInstanceOf(Wire.class, d.Panel.getGates().get(1));
		assertEquals(0, d.Panel.getSketchEvents().size());

		// The dot at 300,101 sits on the wire, which passes 300,102. The multi-wire that replaces
		// it at index 1 holds that wire once.
		d.Draw(PanelDriver.Shape("CIRCLE", 300, 101, 1));
		MultiWire mw = (MultiWire)d.Panel.getGates().get(1);
		assertEquals(1, mw.GetWires().size());
	}

	@Test
	public void GateDrawnInThreeStrokesLeavesItsTailAsOneWire()
	{
		PanelDriver d = new PanelDriver();
		d.Train();
		// The AND's left side is x 110 from y 60 to 140. These two strokes split it at y 100, and
		// the second runs on to 40,100 as a tail.
		d.Draw(110, 100, 110, 60);											// upper half of the left side
		d.Draw(110, 140, 110, 100, 40, 100);								// lower half, then an input wire
		float[] rest = PanelDriver.Shape("AND", 150, 100, 1);
		d.Draw(java.util.Arrays.copyOfRange(rest, 2, rest.length));		// bottom, arc and top
		assertInstanceOf(AndGate.class, d.Panel.getGates().get(0));
		assertInstanceOf(Wire.class, d.Panel.getGates().get(1));
		assertEquals(0, d.Panel.getSketchEvents().size());

		// The circle at 75,100 lies on the tail left of x 110, and the multi-wire built there
		// holds the tail as a single wire.
		d.Draw(PanelDriver.Shape("CIRCLE", 75, 100, 1));
		MultiWire mw = (MultiWire)d.Panel.getGates().get(1);
		assertEquals(1, mw.GetWires().size());
	}

	@Test
	public void StrokeFromAnUnconnectedMultiWireStaysASketch()
	{
		PanelDriver d = new PanelDriver();
		d.Draw(100, 350, 200, 350);
		d.Draw(200, 350, 250, 420);
		d.Draw(PanelDriver.Shape("CIRCLE", 200, 350, 1));
		assertInstanceOf(MultiWire.class, d.Panel.getGates().get(0));

		// The stroke starts at the multi-wire's free end, 250,420. With no gate on the multi-wire,
		// the stroke stays a sketch and no gate is added.
		d.Draw(250, 420, 350, 420);
		assertEquals(1, d.Panel.getGates().size());
		assertEquals(1, d.Panel.getSketchEvents().size());
	}

	@Test
	public void GatesErasedAndRedrawnReconnectToTheirMultiWire()
	{
		PanelDriver d = new PanelDriver();
		d.Train();
		d.Draw(PanelDriver.Shape("AND", 150, 100, 1));
		d.Draw(PanelDriver.Shape("NOT", 400, 100, 1));
		// The two halves meet at 300,100, where the dot joins them into one multi-wire fed by the
		// AND and feeding the NOT.
		d.Draw(195, 100, 300, 100);
		d.Draw(300, 100, 370, 100);
		d.Draw(PanelDriver.Shape("CIRCLE", 300, 100, 1));
		List<Gate> gates = d.Panel.getGates();
		MultiWire mw = (MultiWire)gates.stream().filter(g -> g instanceof MultiWire).findFirst().get();
		assertEquals(1, mw.GetInputCount());
		assertEquals(1, mw.GetOutputCount());

		// fed by the AND, it shows its value at a free end
		d.Panel.SetMode(SketchPanel.CircuitMode.CM_SIMULATION);
		assertEquals(1, mw.GetFreeOutputs().length);
		d.Panel.SetMode(SketchPanel.CircuitMode.CM_NORMAL);

		// The erase path circles the NOT, whose outline spans x 365 to 440 and y 60 to 140. The
		// redrawn NOT is appended last and is expected to reconnect to the multi-wire.
		d.Erase(360, 62, 420, 80, 425, 125, 362, 138);
		d.Draw(PanelDriver.Shape("NOT", 400, 100, 1));
		Gate not = gates.get(gates.size() - 1);
		assertInstanceOf(NotGate.class, not);
		assertEquals(1, not.GetInputCount());
		assertEquals(1, mw.GetOutputCount());

		// a corrected gate leaves its place just the same
		d.Panel.SetMode(SketchPanel.CircuitMode.CM_GATE);
		d.Tap(400, 100);
		d.Panel.SetMode(SketchPanel.CircuitMode.CM_NORMAL);
		assertEquals(1, gates.get(gates.size() - 1).GetInputCount());
		d.Erase(362, 62, 440, 62, 440, 138, 362, 138);
		d.Draw(PanelDriver.Shape("NOT", 400, 100, 1));
		assertEquals(1, gates.get(gates.size() - 1).GetInputCount());

		d.Erase(360, 62, 420, 80, 425, 125, 362, 138);
		// The second stroke zigzags across the AND. With both gates erased only the multi-wire is
		// left, and a redrawn AND feeds it again.
		d.Erase(110, 100, 150, 62, 175, 72, 150, 100, 175, 128, 150, 138);
		assertEquals(1, gates.size());
		d.Draw(PanelDriver.Shape("AND", 150, 100, 1));
		assertEquals(1, mw.GetInputCount());
	}

	@Test
	public void BubbleSearchPassesOverAStrokeWithNoFragmentsLeft()
	{
		PanelDriver d = new PanelDriver();
		d.Draw(100, 300, 200, 300);
		ArrayList<SketchEvent> events = d.Panel.getSketchEvents();
		events.get(0).GetFragments().clear();		// as recognition leaves a stroke it used up

		Recognizer r = new Recognizer(d.Panel.getClassifier());
		// A stroke with all its fragments cleared makes neither search throw: one returns false,
		// the other null.
		assertFalse(r.newSearchForBubble(events, d.Panel.getGates()));
		assertNull(r.searchForBubble(events));
	}

	@Test
	public void MatchedInputPointsAreTwoAndOnTheCandidate()
	{
		Classifier c = new PanelDriver().Panel.getClassifier();
		ArrayList<Vector2> outline = new ArrayList<Vector2>();
		for(float[] p : new float[][] { { 0, 0 }, { 100, 0 }, { 80, 60 }, { 10, 90 }, { 0, 0 } })
			outline.add(new Vector2(p[0], p[1]));
		ArrayList<Fragment> shape = new ArrayList<Fragment>();
		shape.add(new Fragment(outline));
		ArrayList<Vector2> points = c.getCandidatePoints(shape);
		ArrayList<ArrayList<Double>> distances = c.calculateDistances(points);

		int[] match = c.getMatchingPoints(distances, new int[] { 0, 1 }, distances);
		assertEquals(0, match[0]);
		assertEquals(1, match[1]);

		// the same outline started five points later
		ArrayList<Vector2> shifted = new ArrayList<Vector2>(points.subList(5, points.size()));
		shifted.addAll(points.subList(0, 5));
		GateDescriptor trained = new GateDescriptor("AND", distances, new int[] { 0, 0 });
		int first = c.compare2(10, c.calculateDistances(shifted), trained).getInputIndexes()[0];
		assertSame(points.get(0), shifted.get(first));
	}
}
