/*
 * Draws a line chart of a list of values in a Swing panel, scaled so the sample indices span the
 * width and 0 to MaxY spans the height. The constructors and setters only store data, and
 * paintComponent reads it all on each repaint. It draws the axes with ten labelled ticks each,
 * then the polyline, then whichever overlays are set: two reference lines, a highlight circle,
 * vertical markers and labelled points.
 */
package brametro.visual.graphs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JPanel;

import brametro.Line2D;
import brametro.Vector2;

public class StretchGraph extends JPanel{
    private List<Double> Values;
    /**
     * Sample indices where full-height orange lines are drawn.
     */
    private List<Integer> VerticalLines;
    /**
     * Each entry's x is a sample index whose plotted value gets a circle, and its y is the number
     * printed beside that circle.
     */
    private List<Vector2> ValueCommentary;
    private double MaxY;
    private Line2D Line1;
    private Line2D Line2;
    /**
     * Given in data units: x as a sample index and y as a value.
     */
    private Vector2 HighlightPoint;
    public static final long serialVersionUID = 883618222;
    /**
     * Tick count along each axis; the loops start at 1, so the origin gets no tick and the last
     * tick sits at the end of the axis.
     */
    public static final int GRAPH_POINTS_X = 10;
    public static final int GRAPH_POINTS_Y = 10;

	public StretchGraph(List<Double> values, double maxY, Line2D line1, Line2D line2, Vector2 highlightPoint){
        this(values, maxY);
		Line1 = line1;
		Line2 = line2;
		HighlightPoint = highlightPoint;
    }

    public StretchGraph(List<Double> values, double maxY){
		Values = values;
		MaxY = maxY;
    }
	
	public void SetVLines(List<Integer> vLines){
		VerticalLines = vLines;
	}
	
	public void SetValueCommentary(List<Vector2> vc){
		ValueCommentary = vc;
	}
	
	public void SetData(List<Double> values, double maxY){
		Values = values;
		MaxY = maxY;
	}
	
	@Override
    public void paintComponent(Graphics g){
        super.paintComponent(g);

        int iHeight = getHeight();
        int iWidth = getWidth();
        double height = iHeight;
        double width = iWidth;

        // Sample i lands at i times this, so index 0 sits on the left axis and the last index at
        // the full width; values are scaled so MaxY reaches the top.
        double WidthMultiplier = width / (Values.size() - 1);
        double HeightMultiplier = height / MaxY;
        Graphics2D g2 = (Graphics2D)g;
		// Shrink and shift the plot to leave room for the axis labels
		AffineTransform oldTransform = g2.getTransform();
		// A scale of 0.88 plus offsets of 9% and 7% leaves margins of 9% left, 3% right, 7% top
		// and 5% bottom for the labels.
		g2.transform(new AffineTransform(0.88f, 0, 0, 0.88f, width * 0.09f, height * 0.07f));
		g2.drawLine(0, 0, 0, iHeight);
		g2.drawLine(0, iHeight, iWidth, iHeight);
		
		int vSize = Values.size();

		FontRenderContext FRC = g2.getFontRenderContext();
		Font f = g2.getFont();
		
		for(int x = 1; x <= GRAPH_POINTS_X; x++){
			int xTick = (int)(width * x / GRAPH_POINTS_X);
			g2.drawLine(xTick, iHeight, xTick, iHeight + 10);
			// The label is the sample index under the tick: with width 500 and 21 values, tick 3
			// is at 150 and reads 6.00.
			String label = String.format("%.2f", (xTick / width) * (vSize - 1));
			Rectangle2D sSize = f.getStringBounds(label, FRC);
			g2.drawString(label, (int)(xTick - sSize.getWidth() / 2), iHeight + 25);
		}

		for(int y = 1; y <= GRAPH_POINTS_Y; y++){
			int xAxisOffset = (int)(height * y / GRAPH_POINTS_Y);
			int yTick = iHeight - xAxisOffset;
			g2.drawLine(0, yTick, -10, yTick);
			double fraction = xAxisOffset / height;
			// With height 400 and MaxY 50, tick 2 is 80 up, at y 320, and is labelled 10.00.
			String label = String.format("%.2f", (MaxY * fraction));
			Rectangle2D sSize = f.getStringBounds(label, FRC);
			g2.drawString(label, -15 - (int)sSize.getWidth(), yTick + 5);
		}
		
		for(int i = 1; i < vSize; i++){
			double previousValue = Values.get(i - 1);
			double currentValue = Values.get(i);

			Vector2 p1 = new Vector2((i - 1.0) * WidthMultiplier, height - (previousValue * HeightMultiplier));
			Vector2 p2 = new Vector2(i * WidthMultiplier, height - (currentValue * HeightMultiplier));
			
			// g and g2 are the same object, so drawing through g still goes through the transform.
			g.drawLine((int)p1.x, (int)p1.y, (int)p2.x, (int)p2.y);
		}
		
		g.setColor(Color.BLUE);
		
		if(Line1 != null){
			// Only the y of each end point is used, and the line is drawn from the left axis to
			// the full width.
			Vector2 pL = Line1.GetPointAt(0), pR = Line1.GetPointAt(Values.size() - 1);
			Vector2 p1 = new Vector2(0, height - pL.y * HeightMultiplier), p2 = new Vector2(width, height - pR.y * HeightMultiplier);
			g.drawLine((int)p1.x, (int)p1.y, (int)p2.x, (int)p2.y);
		}


		if(Line2 != null){
			Vector2 pL = Line2.GetPointAt(0), pR = Line2.GetPointAt(Values.size() - 1);
			Vector2 p1 = new Vector2(0, height - pL.y * HeightMultiplier), p2 = new Vector2(width, height - pR.y * HeightMultiplier);
			g.drawLine((int)p1.x, (int)p1.y, (int)p2.x, (int)p2.y);
		}
		
		if(HighlightPoint != null){
			Vector2 p = new Vector2(HighlightPoint.x * WidthMultiplier, height - (HighlightPoint.y * HeightMultiplier));
			g.setColor(Color.GREEN);
			g.drawOval((int)p.x - 3, (int)p.y - 3, 6, 6);
		}

		if(VerticalLines != null){
			g.setColor(Color.ORANGE);
			for(int x : VerticalLines)
				g.drawLine((int)(x * WidthMultiplier), 0, (int)(x * WidthMultiplier), (int)height);
		}
		
		if(ValueCommentary != null){
			g.setColor(Color.BLUE);
			for(Vector2 vc : ValueCommentary){
				// The circle sits on the stored value at the truncated index, not at vc.y, which
				// is only printed.
				Vector2 point = new Vector2(vc.x * WidthMultiplier, height - (Values.get((int)vc.x) * HeightMultiplier));

				g.drawOval((int)point.x - 3, (int)point.y - 3, 6, 6);
				
				Rectangle2D sSize = g.getFont().getStringBounds(vc.y + "", ((Graphics2D)g).getFontRenderContext());

				// Shift the text left if it would run past the right edge
				int back = 0;
				double endPoint = point.x + sSize.getWidth() + 10;

				// With point.x 480, text width 40 and width 500, the end is at 530, so the text
				// moves back 30.
				if(endPoint > width)
					back = (int)(endPoint - width);

				g.drawString(vc.y + "", (int)point.x + 3 - back, (int)point.y - 3);
			}
		}
		// Restored so that Swing's later painting with this Graphics is not scaled.
		g2.setTransform(oldTransform);
    }
	



}
