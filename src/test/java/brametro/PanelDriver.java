package brametro;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.ArrayList;

import brametro.gates.Gate;
import brametro.gates.Recognizer;
import brametro.visual.SmallSketchPanel;
import brametro.visual.TSketchBox;

/** Drives a SketchPanel the way Swing delivers a person's mouse to it */
public class PanelDriver
{
	public final SketchPanel Panel;

	/** A panel with a fresh, empty trainingData.txt */
	public PanelDriver()
	{
		// trainingData.txt sits in the working directory and is shared by every test, so tests
		// using this driver must not run at the same time.
		new File("trainingData.txt").delete();
		Panel = new SketchPanel(null);
		Panel.setSize(640, 480);
	}

	public void Draw(float... xy) { Stroke(Panel, MouseEvent.BUTTON1, xy); }

	public void Erase(float... xy) { Stroke(Panel, MouseEvent.BUTTON3, xy); }

	public void Tap(float x, float y) { Stroke(Panel, MouseEvent.BUTTON1, x, y); }

	/** Trains the panel's classifier the way the Training Wizard's Finish does, from three drawings of each gate */
	public void Train()
	{
		// The Recognizer shares the panel's classifier, so the descriptors written below are the
		// ones the panel matches against.
		Recognizer r = new Recognizer(Panel.getClassifier());
		String[] labels = { "AND", "OR", "NOT" };
		// Three labels at three scales give the 9 descriptors, and 9 file lines, that
		// RecognitionTest expects.
		float[] scales = { 0.9f, 1.0f, 1.1f };
		for(String label : labels)
			for(float s : scales)
			{
				// Strokes go to the SmallSketchPanel inside the box, not to the box itself.
				TSketchBox box = new TSketchBox(() -> {});
				Stroke(Find(box), MouseEvent.BUTTON1, Shape(label, 80, 80, s));
				Gate gate = r.searchForGate(box.GetData(), false);
				Panel.getClassifier().writeTrainingData(label, gate.getFragments(), new int[] { 0, 0 });
			}
	}

	/** After training, an AND at 150,100 and a wire from its output: the panel's gates 0 and 1 */
	public void TrainAndDrawAndWithWire()
	{
		Train();
		Draw(Shape("AND", 150, 100, 1));
		Draw(195, 100, 300, 102, 370, 100);
	}

	/**
	 * Depth-first search that returns the first SmallSketchPanel, or null if there is none.
	 */
	private static SmallSketchPanel Find(Container c)
	{
		for(Component child : c.getComponents())
		{
			if(child instanceof SmallSketchPanel)
				return (SmallSketchPanel)child;
			SmallSketchPanel found = child instanceof Container ? Find((Container)child) : null;
			if(found != null)
				return found;
		}
		return null;
	}

	/** A closed AND, OR or NOT drawn around cx, cy, about 80*s wide; ARC is the XOR arc left of such an OR, CIRCLE a bubble */
	public static float[] Shape(String kind, float cx, float cy, float s)
	{
		// Points are offsets from cx, cy, scaled by s. ARC and CIRCLE are scaled too; CIRCLE has
		// radius 6 and starts and ends at its left point.
		ArrayList<float[]> p = new ArrayList<float[]>();
		if(kind.equals("AND"))
		{
			p.add(new float[] { -40, -40 });
			p.add(new float[] { -40, 40 });
			for(int i = 0; i <= 16; i++)
			{
				// The angle runs from pi/2 down to -pi/2 in 17 points, giving the right
				// half-circle from 0,40 through the tip at 40,0. At cx 150 the tip lands at 190.
				double a = Math.PI / 2 - Math.PI * i / 16;
				p.add(new float[] { (float)(40 * Math.cos(a)), (float)(40 * Math.sin(a)) });
			}
			p.add(new float[] { -40, -40 });
		}
		else if(kind.equals("OR"))
		{
			// Concave back through -20,0, lower side out to the tip at 45,0, upper side back.
			Curve(p, -40, -40, -20, 0, -40, 40);
			Curve(p, -40, 40, 20, 40, 45, 0);
			Curve(p, 45, 0, 20, -40, -40, -40);
		}
		else if(kind.equals("NOT"))
		{
			p.add(new float[] { -35, -40 });
			p.add(new float[] { -35, 40 });
			p.add(new float[] { 40, 0 });
			p.add(new float[] { -35, -40 });
		}
		else if(kind.equals("ARC"))
			Curve(p, -52, -40, -32, 0, -52, 40);
		else
			for(int i = 0; i <= 12; i++)
				p.add(new float[] { (float)(6 * Math.cos(Math.PI + 2 * Math.PI * i / 12)), (float)(6 * Math.sin(Math.PI + 2 * Math.PI * i / 12)) });

		float[] xy = new float[p.size() * 2];
		for(int i = 0; i < p.size(); i++)
		{
			// MouseEvent takes whole pixels. At s 1.1, an offset of -40 becomes -44.
			xy[2 * i] = Math.round(cx + p.get(i)[0] * s);
			xy[2 * i + 1] = Math.round(cy + p.get(i)[1] * s);
		}
		return xy;
	}

	private static void Curve(ArrayList<float[]> p, float x0, float y0, float x1, float y1, float x2, float y2)
	{
		for(int i = 0; i <= 12; i++)
		{
			float t = i / 12f;
			// Quadratic Bezier with 13 points, t from 0 to 1 in steps of 1/12.
			p.add(new float[] { (1 - t) * (1 - t) * x0 + 2 * (1 - t) * t * x1 + t * t * x2, (1 - t) * (1 - t) * y0 + 2 * (1 - t) * t * y1 + t * t * y2 });
		}
	}

	/** Presses the button at the first point, drags through the others in 4-px steps, releases at the last */
	public static void Stroke(Component c, int button, float... xy)
	{
		// Any button other than BUTTON1 is sent as BUTTON3.
		int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		Send(c, MouseEvent.MOUSE_PRESSED, mask, button, xy[0], xy[1]);
		// xy must hold an even count of at least two. Two values give just a press and a release,
		// as Tap does.
		for(int i = 2; i + 1 < xy.length; i += 2)
		{
			float dx = xy[i] - xy[i - 2], dy = xy[i + 1] - xy[i - 1];
			// A 105-px segment becomes 26 drag events. A segment shorter than 4 px still gets one.
			int n = Math.max(1, (int)(Math.sqrt(dx * dx + dy * dy) / 4));
			for(int k = 1; k <= n; k++)
				Send(c, MouseEvent.MOUSE_DRAGGED, mask, MouseEvent.NOBUTTON, xy[i - 2] + dx * k / n, xy[i - 1] + dy * k / n);
		}
		// The release carries no down mask, since the button is up by then.
		Send(c, MouseEvent.MOUSE_RELEASED, 0, button, xy[xy.length - 2], xy[xy.length - 1]);
	}

	private static void Send(Component c, int id, int mask, int button, float x, float y)
	{
		// Listeners are called directly rather than through the event queue, so each stroke is
		// fully handled when Stroke returns.
		MouseEvent e = new MouseEvent(c, id, System.currentTimeMillis(), mask, Math.round(x), Math.round(y), 1, false, button);
		if(id == MouseEvent.MOUSE_DRAGGED)
			for(MouseMotionListener l : c.getMouseMotionListeners())
				l.mouseDragged(e);
		else
			for(MouseListener l : c.getMouseListeners())
				if(id == MouseEvent.MOUSE_PRESSED)
					l.mousePressed(e);
				else
					l.mouseReleased(e);
	}
}
