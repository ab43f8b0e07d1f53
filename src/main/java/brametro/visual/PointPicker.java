/*
 * Shows a modal dialog that plots the given points scaled to fill the panel and lets the user
 * click to pick a fixed number of them by index. Each mouse move stores the cursor position and
 * repaints, and the paint pass both draws the points and finds the one nearest the cursor, keeping
 * its index in ChooseSlot. A click appends that index to ChosenPoints, so a click only picks what
 * the last paint marked as nearest. Once n picks are made the dialog hides itself, and the caller
 * then reads them with GetChosenPoints.
 */
package brametro.visual;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

import brametro.Vector2;
import brametro.util.AABB;

//Dialog used to pick points in raw pen data
public class PointPicker extends JDialog implements MouseInputListener{

	private List<Vector2> Points;
	private int PCount;
	private AABB Bounds;
	private List<Integer> ChosenPoints;
	private Vector2 MousePos;
	/**
	 * Index of the point nearest the cursor, set only by the paint pass and read by mouseClicked.
	 */
	private int ChooseSlot;
	
	public static final long serialVersionUID = 992121;
	
	public PointPicker(List<Vector2> points, int n)
	{
		super((Frame)null, "Pick Points", true);
		
		// The point list must not be empty, because the paint pass needs at least one nearest
		// point to mark.
		assert(points.size()>0);
		MousePos = new Vector2();
		
		Points = points;
		PCount = n;
		ChosenPoints = new ArrayList<>();
		Bounds = new AABB();
		for(Vector2 v : Points) Bounds.Grow(v);
		
		JPanel l = new JPanel() {
			public static final long serialVersionUID = 500203612;
			public void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				Graphics2D g2 = (Graphics2D)g;
				g2.setColor(Color.BLACK);
				
				Dimension size = getSize();
	
				// Shifts the bounds by 15 units so that a margin is left on each side, which is
				// why 30 is added to width and height below.
				Vector2 Offset = Bounds.min.Add(new Vector2(-15, -15)); 
				
				// With bounds 100 wide in a 520-wide panel, xMulti is 520/130 = 4, so a point on
				// the bounds' left edge is drawn at 15*4 = 60.
				float xMulti = size.width/(Bounds.GetWidth()+30), yMulti= size.height/(Bounds.GetHeight()+30);
				
				float dist = Float.MAX_VALUE;
				Vector2 closest = null;
				
				for(int i=0;i<Points.size();i++)
				{
					Vector2 v = Points.get(i);
					
					Vector2 p = v.Subtract(Offset); p.x*=xMulti; p.y*=yMulti;
					g2.drawOval((int)p.x-1, (int)p.y-1, 2, 2);
					
					// Distance is measured in panel pixels, so the nearest point is judged as it
					// appears on screen.
					if(MousePos.DistanceFrom(p) < dist)
					{
						dist = MousePos.DistanceFrom(p);
						closest = p;
						ChooseSlot = i;
					}
				}
				
				g2.setColor(Color.BLUE);
				g2.drawOval((int)closest.x-2, (int)closest.y-2, 4, 4);
				
				g2.setColor(Color.RED);
				// Picks are redrawn as larger red rings, and a point picked twice is drawn twice
				// at the same spot.
				for(Integer i : ChosenPoints)
				{
					Vector2 v = Points.get(i);
					Vector2 p = v.Subtract(Offset); p.x*=xMulti; p.y*=yMulti;
					g2.drawOval((int)p.x-5, (int)p.y-5, 10, 10);
				}
			}
		};
		
		this.add(l);
		l.addMouseListener(this);
		l.addMouseMotionListener(this);
		
		// The same listeners are also registered on the dialog itself, as well as on the inner
		// panel.
		addMouseListener(this);
		addMouseMotionListener(this);
		
		setSize(500, 500);
	}
	
	public List<Integer> GetChosenPoints()
	{
		return ChosenPoints;
	}
	
	public void mouseMoved(MouseEvent e) 
	{
		MousePos.x = e.getPoint().x; MousePos.y = e.getPoint().y;
		repaint();
	}

	public void mouseClicked(MouseEvent e) 
	{
		ChosenPoints.add(ChooseSlot);
		// Hiding the modal dialog returns control to whoever showed it, with exactly PCount picks
		// if PCount is at least 1.
		if(ChosenPoints.size()>=PCount) setVisible(false);
	}

	public void mouseDragged(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
}
