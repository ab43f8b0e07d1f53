/*
 * Captures mouse strokes on a panel and turns each press-drag-release into a list of points, which
 * StrokeFilter segments into fragments stored as one SketchEvent per stroke. Mouse callbacks set
 * IsDown and forward to PenDown, PenMoved and PenReleased, which share the point buffer under the
 * object's lock. Each finished stroke calls the parent's DataReady and then repaint. Painting
 * shows stored strokes in black and the stroke in progress in blue.
 */
package brametro.visual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JPanel;

import jpen.PenManager;

import brametro.SketchEvent;
import brametro.SketchListener;
import brametro.Vector2;
import brametro.fragments.Fragment;
import brametro.util.StrokeFilter;

//The sketch area of a TSketchBox
public class SmallSketchPanel extends JPanel implements MouseListener, MouseMotionListener
{
	private TSketchBox Parent;
	private PenManager PManager;
	private boolean IsDown;
	/**
	 * Points of the stroke being drawn; emptied on each press and replaced by a new list after
	 * each release.
	 */
	private ArrayList<Vector2> RawPoints;
	private ArrayList<SketchEvent> SEvents;
	private Vector2 LastPointPosition;
	
	public SmallSketchPanel(TSketchBox parent)
	{
		assert(parent!=null);
		Parent = parent;
		PManager = new PenManager(this);
		RawPoints = new ArrayList<>();
		IsDown = false;
		LastPointPosition = new Vector2();
		
		this.SEvents = new ArrayList<SketchEvent>();
		
		this.addMouseListener(this);
		this.addMouseMotionListener(this);	
	}
	
	public synchronized void PenDown(Vector2 pos)
	{
		RawPoints.clear();
		RawPoints.add(pos);
		LastPointPosition = pos;
		
		Parent.repaint();
	}
	
	public synchronized void PenMoved(Vector2 pos)
	{
		// Ignores motion outside a press and any point that IEquals the last recorded one.
		if(!IsDown) return;
		else if(pos.IEquals(LastPointPosition)) return;
		else
		{
			float pDist = pos.DistanceFrom(LastPointPosition);
			
			//Fill long gaps with intermediate points every 3 units
			if(pDist > SketchListener.MIN_DELTA_DISTANCE)
			{
				Vector2 dir = pos.Subtract(LastPointPosition);
				dir.Normalize();
				// pDir is perpendicular to the stroke and scaled by MIN_DISTANCE_NOISE_PERCENT.
				// Each filler point is shifted along it by a random factor in [-1, 1), so the
				// filled gap is not perfectly straight.
				Vector2 pDir = dir.Rotate(Math.PI/2).Multiply(SketchListener.MIN_DISTANCE_NOISE_PERCENT);
				
				// Adds points at each multiple of MIN_DELTA_DISTANCE strictly below the gap: with
				// spacing 3 and a gap of 10, points go at 3, 6 and 9, followed by pos itself.
				for(int i=1;i*SketchListener.MIN_DELTA_DISTANCE<pDist;i++)
				{
					Vector2 newPoint = LastPointPosition.Add(dir.Multiply(i*SketchListener.MIN_DELTA_DISTANCE));
					float rRange = (float)(Math.random()*2-1);
					newPoint = newPoint.Add(pDir.Multiply(rRange));
					RawPoints.add(newPoint);
				}
			}
			
			LastPointPosition = pos;
			RawPoints.add(pos); 
			Parent.repaint();
		}
	}
	
	public synchronized void PenReleased(Vector2 pos)
	{
		// Appends the release point unless the stroke has only one point or already ends there, so
		// a single tap is segmented as a lone point.
		if(RawPoints.size()>1 && !RawPoints.get(RawPoints.size()-1).Equals(pos))
		{
			RawPoints.add(pos);
		}
		
		ArrayList<Fragment> fragments = StrokeFilter.SegmentStroke(RawPoints);
		SketchEvent sEvent = new SketchEvent(fragments);
		SEvents.add(sEvent);
		
		// Replaces the list instead of clearing it, which leaves the list passed to SegmentStroke
		// untouched.
		RawPoints = new ArrayList<>();
		
		Parent.DataReady();
		Parent.repaint();
	}
	public void mousePressed(MouseEvent e) {
		// A press is expected only when no stroke is open, and mouseReleased finishes a stroke
		// only if one is open.
		assert(IsDown==false);
		IsDown = true;
		PenDown(new Vector2(e.getPoint()));
	}
	
	public void mouseReleased(MouseEvent e) 
	{
		if(IsDown)
		{
			IsDown = false;
			PenReleased(new Vector2(e.getPoint()));
		}
	}
	
	public void mouseMoved(MouseEvent e) {
		if(IsDown) PenMoved(new Vector2(e.getPoint()));
	}

	public void mouseDragged(MouseEvent e) {
		// Dragging is handled like moving; both record points only while a press is active.
		this.mouseMoved(e);		
	}
	
	public void mouseExited(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}
	
	public void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g;
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, getWidth(), getHeight());
		
		g2.setColor(Color.BLACK);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		for(SketchEvent e : SEvents)
		{
			e.DrawRaw(g2);
		}
		
		g2.setColor(Color.BLUE);
		for(int i=1;i<RawPoints.size();i++)
		{
			Vector2 p1 = RawPoints.get(i-1), p2 = RawPoints.get(i);
			g2.drawLine((int)p1.x, (int)p1.y, (int)p2.x, (int)p2.y);
		}
	}
	
	public void Clear()
	{
		// Resets only the stored strokes and the press flag; RawPoints is left as is.
		SEvents.clear();
		IsDown = false;
	}
	
	public ArrayList<SketchEvent> GetData()
	{
		return SEvents;
	}
	
	public boolean HasTrainingData()
	{
		// True once at least one stroke has been recorded since the last Clear.
		if(SEvents.size()>=1) return true;
		return false;
	}
	
}
