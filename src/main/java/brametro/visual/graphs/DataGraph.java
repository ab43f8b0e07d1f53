package brametro.visual.graphs;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

import brametro.Line2D;
import brametro.Vector2;

/**
 * This simple visual tool is used to show a graph of some signal.
 */
public class DataGraph extends JFrame
{
    private ArrayList<Double> DataPoints;
    /** Extra lines and points that can be drawn in. */
    private Vector2 Line1Start = null;
    private Vector2 Line1End = null;
    private Vector2 Line2Start = null;
    private Vector2 Line2End = null;
    private Vector2 HighlightPoint;

    private double HeightMultiplier;
    public static final int GRAPH_WIDTH = 400;
    public static final int GRAPH_HEIGHT = 400;
    public static final long serialVersionUID = 123411878L;

    /**
     * Display this graph with two lines on it, and one highlighted point.
     * @param d The data to graph.
     * @param title Title of the chart.
     * @param MaxY The maximum Y value.
     * @param Line1 Line to plot in Blue.
     * @param Line2 Second line to plot in Blue.
     * @param Point Highlighted point to plot in Yellow.
     */
    public DataGraph( ArrayList<Double> d, String title, double MaxY,
                      Line2D Line1, Line2D Line2, Vector2 Point )
    {
        // Line1 and Line2 must be non-null. Each is sampled at x = 0 and x = GRAPH_WIDTH and drawn
        // across the full width.
        this( d, title, MaxY );
        Line1Start = Line1.GetPointAt(0);
        Line1End = Line1.GetPointAt(GRAPH_WIDTH);
        Line2Start = Line2.GetPointAt(0);
        Line2End = Line2.GetPointAt(GRAPH_WIDTH);
        HighlightPoint = Point;
    }

    /**
     * Create the data graph.  The dataset will be stretched to fit so each
     * point is evenly spaced throughout.
     * @param d The data points, keep the values small - need to fit in the
     *          super visible 400*400 pixel area!
     * @param title Title of the chart
     * @param MaxY The maximum Y value, for us to about figure out to stretch
     *             the data.
     */
    public DataGraph( ArrayList<Double> d, String title, double MaxY )
    {
        super(title);
        if(d==null)
            throw new NullPointerException("input to a data graph can't be null!");

        /** Define the graph data by stretching the input to fit the display. */
        DataPoints = new ArrayList<Double>();
        // Maps data values to pixels with y flipped, since screen y grows downward. With MaxY 20
        // the multiplier is 20, so a value of 5 is drawn at y = 400 - 100 = 300. A MaxY of 0 gives
        // an infinite multiplier rather than an exception.
        HeightMultiplier = GRAPH_HEIGHT / MaxY;

        for(double val : d)
        {
            double fVal = val*HeightMultiplier;
            fVal = GRAPH_HEIGHT - fVal;
            DataPoints.add( fVal );
        }

        /** Show the data. */
        this.add( new JPanel()
        {
            public static final long serialVersionUID = 77732132L;
            public void paintComponent( Graphics g )
            {
                super.paintComponent(g);
                g.setColor(Color.BLUE);

                /** Draw the input data polyline. */
                int pCount = DataPoints.size();
                // Points are spaced evenly: 100 points give 4 pixels each, and the last one sits
                // at x = 396. With fewer than two points no segment is drawn.
                double widthMulti = (double)(GRAPH_WIDTH) / (double)pCount;
                for(int x=0; x<(pCount-1); ++x)
                {
                    double a = DataPoints.get(x);
                    double b = DataPoints.get(x+1);
                    g.drawLine( (int)(widthMulti*x),
                                (int)(a),
                                (int)(widthMulti*(x+1)),
                                (int)(b) );
                }

                g.setColor(Color.BLUE);
                /** Extra lines to draw. */
                if(Line1Start!=null && Line1End!=null)
                    g.drawLine( 0, GRAPH_HEIGHT - (int)(Line1Start.y*HeightMultiplier),
                                GRAPH_WIDTH, GRAPH_HEIGHT - (int)(Line1End.y*HeightMultiplier) );
                if(Line2Start!=null && Line2End!=null)
                    g.drawLine( 0, GRAPH_HEIGHT - (int)(Line2Start.y*HeightMultiplier),
                                GRAPH_WIDTH, GRAPH_HEIGHT - (int)(Line2End.y*HeightMultiplier) );
                if(HighlightPoint!=null)
                {
                    g.setColor(Color.YELLOW);
                    // The highlight x is a data index, scaled like the polyline; the -3 offset
                    // centres the 6-pixel circle.
                    g.drawOval( (int)(HighlightPoint.x * widthMulti)-3,
                                GRAPH_HEIGHT - (int)(HighlightPoint.y * HeightMultiplier)-3,
                                6,
                                6 );
                }
            }
        });

        setSize(GRAPH_WIDTH, GRAPH_HEIGHT);
        // Closing disposes only this window.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);       
        setResizable(false);
    }
}
