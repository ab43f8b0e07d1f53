/*
 * Saves a drawn panel to a .cbxml file and loads it into a fresh panel. The test expects the same
 * gates, bounds and connections, wires, multi-wire, loose bubble and orphan stroke to come back. A
 * second test checks that non-XML text, another root element and a fragment with no points each
 * make loading throw, and that the panel keeps what it held.
 */
package brametro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import brametro.fragments.Fragment;
import brametro.fragments.LineSegment;
import brametro.gates.AndGate;
import brametro.gates.FreeOutput;
import brametro.gates.Gate;
import brametro.gates.MultiWire;
import brametro.gates.NotGate;
import brametro.gates.Wire;

public class SaveLoadTest
{
	@TempDir
	Path Dir;

	private static Gate Find(List<Gate> gates, Class<?> type)
	{
		for(Gate g : gates)
			if(type.isInstance(g))
				return g;
		return null;
	}

	@Test
	public void CircuitComesBackFromItsFile() throws Exception
	{
		PanelDriver d = new PanelDriver();
		d.Train();
		d.Draw(PanelDriver.Shape("AND", 150, 100, 1));
		d.Draw(PanelDriver.Shape("NOT", 400, 100, 1));
		d.Draw(195, 100, 300, 102, 370, 100);
		d.Draw(100, 250, 300, 250);									// an orphan
		d.Draw(100, 350, 200, 350);									// two strokes joined by a dot
		d.Draw(200, 350, 250, 420);
		d.Draw(PanelDriver.Shape("CIRCLE", 200, 350, 1));
		d.Draw(PanelDriver.Shape("CIRCLE", 500, 300, 1));				// a loose bubble
		// in Sim mode, a wire drawn from the NOT's free output box
		d.Panel.SetMode(SketchPanel.CircuitMode.CM_SIMULATION);
		Gate not = Find(d.Panel.getGates(), NotGate.class);
		FreeOutput out = not.GetFreeOutputs()[0];
		Vector2 p = out.GetBounds().GetCenter();
		d.Draw(p.x, p.y, p.x + 80, p.y + 40);
		// Five gates are expected: the AND, the NOT, the wire between them, the multi-wire and the
		// wire drawn in simulation mode. The orphan and the loose bubble are not gates.
		assertEquals(5, d.Panel.getGates().size());

		File f = Dir.resolve("x.cbxml").toFile();
		d.Panel.SaveTo(f);
		PanelDriver e = new PanelDriver();
		e.Panel.LoadFrom(f);

		List<Gate> before = d.Panel.getGates(), after = e.Panel.getGates();
		assertEquals(before.size(), after.size());
		for(Class<?> type : new Class<?>[] { AndGate.class, NotGate.class })
		{
			Gate a = Find(before, type), b = Find(after, type);
			assertEquals(a.GetBounds().min.x, b.GetBounds().min.x, 0.01f);
			assertEquals(a.GetBounds().max.y, b.GetBounds().max.y, 0.01f);
			assertEquals(1, b.GetOutputCount());
		}
		// The NOT's input, which the file does not store, is connected again after loading.
		assertEquals(1, Find(after, NotGate.class).GetInputCount());

		int connected = 0, simPieces = 0;
		for(Gate g : after)
			if(g instanceof Wire) {
				connected += g.GetInputCount() + g.GetOutputCount();
				for(Fragment frag : g.getFragments())
					if(!(frag instanceof LineSegment) && frag.getClass() == Fragment.class && frag.GetRawPoints().size() == 2)
						simPieces++;
			}
		// Three connected ends are expected across all wires: one input and one output on the wire
		// between AND and NOT, and one more on another wire.
		assertEquals(3, connected);
		// Exactly one wire fragment is expected to be of plain class Fragment with two raw points.
		assertEquals(1, simPieces);

		MultiWire mw = (MultiWire)Find(after, MultiWire.class);
		assertEquals(2, mw.GetWires().size());
		assertEquals(1, mw.GetBubbles().size());
		assertEquals(1, e.Panel.getBubbles().size());
		assertEquals(1, e.Panel.getSketchEvents().size());
		// The orphan keeps its place: the stroke drawn along y 250 starts there again.
		assertEquals(250f, e.Panel.getSketchEvents().get(0).GetEndpoints()[0].y, 1f);
	}

	@Test
	public void BrokenFileLoadsNothing() throws Exception
	{
		PanelDriver d = new PanelDriver();
		d.Draw(100, 250, 300, 250);

		File notXml = Dir.resolve("a.cbxml").toFile();
		Files.writeString(notXml.toPath(), "no circuit here");
		assertThrows(Exception.class, () -> d.Panel.LoadFrom(notXml));

		File otherXml = Dir.resolve("b.cbxml").toFile();
		Files.writeString(otherXml.toPath(), "<svg><and/></svg>");
		assertThrows(Exception.class, () -> d.Panel.LoadFrom(otherXml));

		File noPoints = Dir.resolve("c.cbxml").toFile();
		Files.writeString(noPoints.toPath(), "<circuit><sketch><lfrag/></sketch></circuit>");
		assertThrows(Exception.class, () -> d.Panel.LoadFrom(noPoints));

		// The failed loads leave the one stroke drawn before them in place.
		assertEquals(1, d.Panel.getSketchEvents().size());
		// Saving to a directory throws as well.
		assertThrows(Exception.class, () -> d.Panel.SaveTo(Dir.toFile()));
	}
}
