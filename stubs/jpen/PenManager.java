/*
 * Stand-in for the JPen tablet library (net.sourceforge.jpen), which no
 * registry serves: mouse only, no tablet. Every mouse button press and
 * release on the component reaches the pen's listeners as a penButtonEvent
 * from a CURSOR pen, LEFT or RIGHT after the mouse button, with the X/Y
 * levels at the mouse position.
 */
package jpen;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class PenManager
{
	public final Pen pen = new Pen();

	public PenManager(Component component)
	{
		component.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e) { Send(e, true); }
			public void mouseReleased(MouseEvent e) { Send(e, false); }
		});
	}

	private void Send(MouseEvent e, boolean value)
	{
		PButton.Type type;
		if(SwingUtilities.isLeftMouseButton(e)) type = PButton.Type.LEFT;
		else if(SwingUtilities.isRightMouseButton(e)) type = PButton.Type.RIGHT;
		else return;
		pen.Send(new PButtonEvent(pen, new PButton(type, value)), e.getX(), e.getY());
	}
}
