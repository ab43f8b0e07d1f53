package brametro;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;

/** Drives a SketchPanel the way Swing delivers a person's mouse to it */
public class PanelDriver
{
	public final SketchPanel Panel;

	/** A panel with a fresh, empty trainingData.txt */
	public PanelDriver()
	{
		new File("trainingData.txt").delete();
		Panel = new SketchPanel(null);
		Panel.setSize(640, 480);
	}

	/** Presses the button at the first point, drags through the others in 4-px steps, releases at the last */
	public void Stroke(int button, float... xy)
	{
		int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		Send(MouseEvent.MOUSE_PRESSED, mask, button, xy[0], xy[1]);
		for(int i = 2; i + 1 < xy.length; i += 2)
		{
			float dx = xy[i] - xy[i - 2], dy = xy[i + 1] - xy[i - 1];
			int n = Math.max(1, (int)(Math.sqrt(dx * dx + dy * dy) / 4));
			for(int k = 1; k <= n; k++)
				Send(MouseEvent.MOUSE_DRAGGED, mask, MouseEvent.NOBUTTON, xy[i - 2] + dx * k / n, xy[i - 1] + dy * k / n);
		}
		Send(MouseEvent.MOUSE_RELEASED, 0, button, xy[xy.length - 2], xy[xy.length - 1]);
	}

	public void Draw(float... xy) { Stroke(MouseEvent.BUTTON1, xy); }

	public void Erase(float... xy) { Stroke(MouseEvent.BUTTON3, xy); }

	private void Send(int id, int mask, int button, float x, float y)
	{
		MouseEvent e = new MouseEvent(Panel, id, System.currentTimeMillis(), mask, Math.round(x), Math.round(y), 1, false, button);
		if(id == MouseEvent.MOUSE_DRAGGED)
			for(MouseMotionListener l : Panel.getMouseMotionListeners())
				l.mouseDragged(e);
		else
			for(MouseListener l : Panel.getMouseListeners())
				if(id == MouseEvent.MOUSE_PRESSED)
					l.mousePressed(e);
				else
					l.mouseReleased(e);
	}
}
