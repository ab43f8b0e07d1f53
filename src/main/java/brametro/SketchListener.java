/*
 * Collects one stroke at a time from a pen or mouse and draws it live on the panel. A left button
 * press from a stylus or cursor arrives through the pen library and calls PenDown, which starts a
 * new point list. Motion events then grow the list through PenMoved. The mouse release calls
 * PenReleased, which segments the points with StrokeFilter and hands the fragments to the panel as
 * a SketchEvent. The eraser follows the same press, move and release order but only tracks a
 * position and asks the panel to erase there.
 */
package brametro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.event.MouseInputAdapter;

import jpen.PButton;
import jpen.PButtonEvent;
import jpen.PKind;
import jpen.PKindEvent;
import jpen.PLevel;
import jpen.PLevelEvent;
import jpen.PScrollEvent;
import jpen.PenManager;
import jpen.event.PenListener;

import brametro.fragments.Fragment;
import brametro.util.StrokeFilter;

/**
 * 
 * SketchListener.java  Mouse interface a component can use to receive sketch
 * events from a mouse.
 * 
 *
 */
public class SketchListener extends MouseInputAdapter implements PenListener
{

    /**
     * Enumeration of possible listener states
     */
    public static enum ListenerMode
    {
  LM_RECOGNITION,
  LM_TRAINING
    }
    
    private SketchPanel ParentPanel;//Panel to listen on
    
    private boolean IsDown;// Pen/Mouse down
    private boolean IsEraserDown;// Eraser down
    private Vector2 LastPointPosition;// Last point position of the mouse/pen
    /**
     * Points of the stroke in progress, in input order; the first entry is the pen-down position.
     */
    private ArrayList<Vector2> SketchPoints;
    
    private PenManager PManager;
    
    /**
     * Set by PenDown and read by PenReleased to print the stroke's sampling rate in points per
     * second.
     */
    private long StartTimePollTest;
    
    private ListenerMode ListenMode;
    
    /**
     * Largest gap, in pixels, left between stored points; PenMoved fills longer jumps with extra
     * points.
     */
    public static final float MIN_DELTA_DISTANCE = 3f;
    /**
     * Scale of the random sideways offset given to filled-in points; at 0 the offset is always
     * zero, so those points lie on the straight jump.
     */
    public static final float MIN_DISTANCE_NOISE_PERCENT = .0f;
    public static final boolean B_ENFORCE_MIN_DISTANCE = true;
    public static final boolean B_TEST_POLLING_RATE = true;
    
    /**
     * Registers for both Swing mouse events and pen library events, so a stroke can begin from a
     * pen button and end from a mouse release.
     */
    public SketchListener(SketchPanel p)
    {
      ParentPanel = p;
      IsDown = false;
      LastPointPosition = new Vector2(0,0);
      SketchPoints = new ArrayList<Vector2>();
      IsEraserDown = false;
  
      ListenMode = ListenerMode.LM_RECOGNITION;
      
      ParentPanel.addMouseListener(this);
      ParentPanel.addMouseMotionListener(this);
      
      PManager = new PenManager(p);
      PManager.pen.addListener(this);
    }
    
    public synchronized void Draw(Graphics g, Dimension s)
    {
      if (IsEraserDown)
      {
        // The circle is centred on the last eraser position, so its top-left corner sits one
        // radius up and left.
        final int xPos = (int)(LastPointPosition.x - SketchPanel.ERASER_RADIUS);
        final int yPos = (int)(LastPointPosition.y - SketchPanel.ERASER_RADIUS);
        final int diam = (int)(2 * SketchPanel.ERASER_RADIUS);
        
        g.setColor(Color.BLACK);
        g.drawOval(xPos, yPos, diam, diam);
      }
      else
      {
        if (SketchPoints.size() > 0)
        {
          g.setColor(Color.BLUE);
          Vector2 refPoint = SketchPoints.get(0);
          // Starting refPoint at point 0 makes the first pass draw a zero-length line, and each
          // later pass joins consecutive points.
          for (int x=0; x<SketchPoints.size(); x++)
          {
            Vector2 nextPoint = SketchPoints.get(x);
            g.drawLine((int)refPoint.x,(int)refPoint.y,(int)nextPoint.x,(int)nextPoint.y);
            refPoint = nextPoint;
          }
          // While the pen is down, this also joins the last stored point to the current position.
          if (IsDown)
          {
            g.drawLine((int)refPoint.x,(int)refPoint.y,(int)LastPointPosition.x,(int)LastPointPosition.y);
          }
        }
      }
    }
    
    public void mousePressed(MouseEvent e)
    {
    }
    
    /**
     * Stroke and eraser releases come only from here; penButtonEvent acts on presses alone.
     */
    public void mouseReleased(MouseEvent e)
    {
      Vector2 pos = new Vector2(e.getPoint());
      
      if (IsDown)
        PenReleased(pos);
      else if (IsEraserDown)
        EraserReleased(pos);
    }
    
    /**
     * A drag is handled the same as a move; PenMoved and EraserMoved ignore motion unless their
     * down flag is set.
     */
    public void mouseDragged(MouseEvent e)
    {
      mouseMoved(e);
    }
    
    public void mouseMoved(MouseEvent e)
    {
      if (IsDown)
        PenMoved(new Vector2(e.getPoint()));
      if (IsEraserDown)
        EraserMoved(new Vector2(e.getPoint()));
    }
    
    public void SetMode(ListenerMode m)
    {
      if (ListenMode != m)
      {
        ListenMode = m;
      }
    }
    
    /**
     * Clears the point list in place; PenReleased gives the old list away first, so that list is
     * not emptied here.
     */
    public synchronized void PenDown(Vector2 pos)
    {
      IsDown = true;
      
      SketchPoints.clear();
      SketchPoints.add(pos);
      LastPointPosition = pos;
      
      StartTimePollTest = System.currentTimeMillis();
      
      ParentPanel.repaint();
    }
    
    
    public synchronized void PenReleased(Vector2 pos)
    {
      IsDown = false;
      
      // The release point is added only if the stroke already has more than one point and it
      // differs exactly from the last one, so a click without motion stays a single point.
      if (SketchPoints.size() > 1)
      {
        if (!SketchPoints.get(SketchPoints.size()-1).Equals(pos))
          SketchPoints.add(pos);
      }
      
      long endTime = System.currentTimeMillis();
      long totalTime = endTime - StartTimePollTest;
      // Points divided by elapsed milliseconds, times 1000, gives points per second; 50 points
      // over 500 ms reads 100.
      float rate = ((float)SketchPoints.size() / totalTime) * 1000f;
      
      System.out.println("Polling Rate: Points: " + SketchPoints.size() + " Rate " + rate);
      
      ArrayList<Fragment> fragments = StrokeFilter.SegmentStroke(SketchPoints);
      SketchEvent sEvent = new SketchEvent(fragments);
      
      ParentPanel.NewSketch(sEvent);
      
      // A fresh list is assigned rather than cleared, so the list passed to SegmentStroke keeps
      // its points.
      SketchPoints = new ArrayList<Vector2>();
      
      ParentPanel.repaint();
    }
    
    
    public synchronized void PenMoved(Vector2 pos)
    {
      if (!IsDown) return;
      
      /**
       * Enforce a minimum distance between sample points, when input arrives,
       * often times it is not spaced out enough and does not reflect true
       * polling rate
       */
      if (!pos.IEquals(LastPointPosition))
      {
        // IEquals compares truncated coordinates, so motion inside the same whole pixel adds
        // nothing.
        if (B_ENFORCE_MIN_DISTANCE)
        {
          float pDist = pos.DistanceFrom(LastPointPosition);
        
          // From (0,0) to (10,0) the gap is 10, so the loop adds (3,0), (6,0) and (9,0), stops
          // because 12 is not below 10, and (10,0) is then added below.
          if (pDist > MIN_DELTA_DISTANCE)
          {
            Vector2 dir = pos.Subtract(LastPointPosition);
            dir.Normalize();
      
            /** Find perpendicular direction to apply noise **/
            Vector2 pDir = dir.Rotate(Math.PI / 2f);
            // The perpendicular is scaled to the noise size; each filled-in point is shifted along
            // it by a random factor in [-1, 1).
            pDir = pDir.Multiply(MIN_DISTANCE_NOISE_PERCENT);
      
            /** Space out inserted points to meet the minmum distance req. **/
            for (int i=1; MIN_DELTA_DISTANCE * i < pDist; i++)
            {
              Vector2 newPoint = LastPointPosition.Add(dir.Multiply(MIN_DELTA_DISTANCE * i));
              /** Add random offset/noise to output **/
              float rRange = (float)(Math.random() * 2 - 1);
              newPoint = newPoint.Add(pDir.Multiply(rRange));
    
              SketchPoints.add(newPoint);
            }
          }
        }
        
        LastPointPosition = pos;
        SketchPoints.add(pos);
      }
      
      ParentPanel.repaint();
    }
    
    public synchronized void EraserDown(Vector2 p)
    {
      IsEraserDown = true;
      LastPointPosition = p;
      
      ParentPanel.repaint();
    }
    
    public synchronized void EraserReleased(Vector2 p)
    {
      IsEraserDown = false;
      LastPointPosition = p;
      
      ParentPanel.repaint();
    }
    
    public synchronized void EraserMoved(Vector2 p)
    {
      if (!IsEraserDown)
        return;
      LastPointPosition = p;
      // Every eraser move reaches the panel, with no spacing rule like the one applied to pen
      // strokes.
      ParentPanel.Erase(p);
      ParentPanel.repaint();
    }

  @Override
  public void penButtonEvent(PButtonEvent ev)
  {
    Vector2 p = new Vector2();
    p.x = ev.pen.getLevelValue(PLevel.Type.X);
    p.y = ev.pen.getLevelValue(PLevel.Type.Y);
    // A stylus or cursor with the left button starts a stroke. The eraser tip with any button, or
    // a cursor with the right button, starts erasing. Other pen and button pairs are ignored.
    if ((ev.pen.getKind() == PKind.valueOf(PKind.Type.STYLUS) ||
        ev.pen.getKind() == PKind.valueOf(PKind.Type.CURSOR)) && ev.button.getType() == PButton.Type.LEFT)
        {
            // Only presses act here; a release arrives with value false and is handled by
            // mouseReleased.
            if (ev.button.value) PenDown(p);
        }
    else if ((ev.pen.getKind() == PKind.valueOf(PKind.Type.ERASER)) ||
        (ev.pen.getKind() == PKind.valueOf(PKind.Type.CURSOR) && ev.button.getType() == PButton.Type.RIGHT))
    {
      if (ev.button.value) EraserDown(p);
    }
  } 
  
  @Override
  public void penKindEvent(PKindEvent ev) {} 
  
  @Override
  public void penLevelEvent(PLevelEvent ev) {} 
  
  @Override
  public void penScrollEvent(PScrollEvent ev) {} 

  @Override
  public void penTock(long availableMillis) {} 
}
