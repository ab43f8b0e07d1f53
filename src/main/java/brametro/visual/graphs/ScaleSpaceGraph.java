/*
 * Opens a window that previews how a stroke segments at each scale. Its curvature and pen-speed
 * signals are smoothed with Gaussians of sigma 1 up to the given level count. The constructor
 * computes a LevelData for every sigma, derives a per-level segment count, picks a default scale
 * from those counts and builds the tabbed graphs for that scale. A slider selects the sigma shown:
 * stateChanged refreshes the title and the curvature and speed graphs, while the stroke tab reads
 * the slider each time it paints. The feature-point and error graphs span all levels and are built
 * once.
 */
package brametro.visual.graphs;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import brametro.Vector2;
import brametro.util.StrokeFilter;

/**
 * Graph aimed at test rendering the scale space for the given set of raw
 * input points.
 */
public class ScaleSpaceGraph extends JFrame implements ChangeListener
{
    /** Input data to preview. */
    private ArrayList<Vector2> RawPoints;
    /**
     * Counted points for each stroke, the first one is considered the
     * 'natural' scale.
     */
    private ArrayList<Double> CountPoints;
    /**
     * The index plus one is the sigma level used.
     */
    private ArrayList<LevelData> StrokeData;

    /**
     * The curvature and speed graphs follow the slider; the feature-point and error graphs plot
     * values across all levels and are not updated afterwards.
     */
    private StretchGraph CurvatureGraph;
    private StretchGraph SpeedGraph;
    private StretchGraph FeaturePointGraph;
    private StretchGraph ErrorGraph;

    private JSlider Slider_Sigma;

    public static final long serialVersionUID = 94118842L;

    public static final int PREVIEW_WIDTH = 600;
    public static final int PREVIEW_HEIGHT = 400;

    /**
     * Convenience struct linking the points, the curve values and the
     * segment points.
     */
    private class LevelData
    {
        /**
         * Indexes of the split points for this level, drawn as circles over RawPoints and as
         * vertical lines on the curvature graph.
         */
        public ArrayList<Integer> SegmentPoints;
        public ArrayList<Double> CurvatureData;
        public ArrayList<Double> SpeedData;
        /** Commentary about curve signal value fluctuations. */
        public ArrayList<Vector2> CurvatureCommentary;
    }

    /**
     * levels must be at least 1, because the slider range is 1 to levels and StrokeData is read at
     * the chosen index.
     */
    public ScaleSpaceGraph( ArrayList<Vector2> points, int levels )
    {
        super("Scale Space Preview");
        RawPoints = Transform(points);
        StrokeData = new ArrayList<LevelData>();
        /** Precalculate the curvature and speed data for the given stroke. */
        ArrayList<Double> RawCurveSignal = StrokeFilter.GetCurvatureSignal(points);
        ArrayList<Double> RawSpeedSignal = StrokeFilter.GetPenSpeedSignal(points);
        // Level i is smoothed with sigma i and stored at index i-1; the slider code relies on this
        // offset.
        for(int i=1; i<=levels; ++i)
        {
            LevelData ld = new LevelData();            
            ld.CurvatureData = StrokeFilter.ApplyGaussian(RawCurveSignal, i);
            ld.SpeedData = StrokeFilter.ApplyGaussian(RawSpeedSignal, i);
            ld.SegmentPoints = StrokeFilter.SegmentCurveSignal(ld.CurvatureData);
            ld.CurvatureCommentary = StrokeFilter.ReportCurveSignalSegmentationDetails(ld.CurvatureData);
            StrokeData.add(ld);
        }

        /** Gather up the segment point count for each level. */
        CountPoints = new ArrayList<Double>();
        // Each segment count is stored as a double so that it can be plotted.
        for( LevelData d : StrokeData )
            CountPoints.add( Math.pow(d.SegmentPoints.size(),1) );

        /**
         * Subsequent counted points shouldn't increase, only decrease or stay
         * the same.
         */
        for(int x=1; x<CountPoints.size(); ++x)
        {
            // Clamps the counts so the list never rises. Each set happens before the next
            // comparison, so the clamp carries forward: 9, 7, 8, 5 becomes 9, 7, 7, 5.
            double thisValue = CountPoints.get(x);
            double prevValue = CountPoints.get(x-1);

            if(thisValue > prevValue)
                CountPoints.set(x, prevValue );
        }

        /** Precalculate the data for the feature points plot. */
        int splitPoint  = StrokeFilter.SelectScale(CountPoints);
        /**
         * Precalculate the data for the line fitting error (between feature points )
         * plot.
         */
        List<Double> eGraphData = StrokeFilter.GetLineFittingError(CountPoints);        
        // Starting from the smallest positive double keeps the maximum above zero even if every
        // error is zero or the list is empty.
        double maxError = Double.MIN_VALUE;
        for( double d : eGraphData ) maxError = Math.max(d, maxError);

        /** Prepare the window title. */     
        int pCount = StrokeData.get(splitPoint).SegmentPoints.size();
        setTitle( "Scale Space Preview: " +
                  "Sample Point Count: " + RawPoints.size() +
                  " Sigma " + (splitPoint+1) +
                  " Points " + pCount );

        // Slider values are sigmas, one above the StrokeData index, and start at the selected
        // scale.
        Slider_Sigma = new JSlider(1,levels,splitPoint+1);
        Slider_Sigma.addChangeListener(this);

        CurvatureGraph = new StretchGraph( StrokeData.get(splitPoint).CurvatureData, 1 );
        SpeedGraph = new StretchGraph( StrokeData.get(splitPoint).SpeedData, 20.0 );
        // After the clamp the first count is the largest, so it serves as this plot's maximum. The
        // highlighted point marks the selected level and its count.
        FeaturePointGraph = new StretchGraph( CountPoints,
                                              CountPoints.get(0),
                                              StrokeFilter.FitLine1,
                                              StrokeFilter.FitLine2,
                                              new Vector2( splitPoint, Math.pow(pCount,1) ) );
        ErrorGraph = new StretchGraph( eGraphData, maxError );
        CurvatureGraph.SetVLines( StrokeData.get(splitPoint).SegmentPoints );
        CurvatureGraph.SetValueCommentary( StrokeData.get(splitPoint).CurvatureCommentary );

        setLayout( new BorderLayout() );

        JPanel MainPanel = new JPanel()
        {
            public static final long serialVersionUID = 1199372L;

            public void paintComponent( Graphics g )
            {
                super.paintComponent(g);

                /** The points and the segmented points. */
                LevelData lData = StrokeData.get(Slider_Sigma.getValue()-1);                
                // Draws the stroke as a polyline in raw coordinates, using the level given by the
                // slider's current value on every paint.
                for(int x=1; x<RawPoints.size(); ++x)
                {
                    Vector2 a = RawPoints.get(x-1);
                    Vector2 b = RawPoints.get(x);

                    g.drawLine((int)a.x,(int)a.y,
                               (int)b.x,(int)b.y);
                }
                
                Vector2 p;
                for( int i : lData.SegmentPoints )
                {
                    p = RawPoints.get(i);
                    g.drawOval( (int)(p.x)-3, (int)(p.y)-3, 6, 6);
                }

                // Both end points are circled whatever the segmentation, so this needs at least
                // one point.
                p = RawPoints.get(0);
                g.drawOval( (int)(p.x)-3, (int)(p.y)-3, 6, 6);
                p = RawPoints.get(RawPoints.size()-1);
                g.drawOval( (int)(p.x)-3, (int)(p.y)-3, 6, 6);
            }
        };
        
        JTabbedPane jtp = new JTabbedPane();
        jtp.add("Stroke",MainPanel);
        jtp.add("Curvature",CurvatureGraph);
        jtp.add("Speed",SpeedGraph);
        jtp.add("Feature Points",FeaturePointGraph);
        jtp.add("Line Fit Error",ErrorGraph);
        
        add( jtp, BorderLayout.CENTER );
        add( Slider_Sigma, BorderLayout.SOUTH );

        setSize(700,700);
        setResizable(false);
    }

    /** Computes the bounding box of the input; the input is returned
     * unchanged. */
    private ArrayList<Vector2> Transform( ArrayList<Vector2> input )
    {
        // Lists of zero or one point return before the bounds loop.
        if(input.size()<=1)
            return input;
        Vector2 min = new Vector2( input.get(0) ),
                max = new Vector2( input.get(0) );
        for( Vector2 v : input )
        {
            min.x = Math.min(min.x, v.x);
            min.y = Math.min(min.y, v.y);

            max.x = Math.max(max.x, v.x);
            max.y = Math.max(max.y, v.y);
        }

        return input;
    }

    /**
     * Refreshes only the per-level views. The title repeats the constructor's format using the
     * slider's sigma.
     */
    public void stateChanged( ChangeEvent e )
    {
        int value = Slider_Sigma.getValue();
        int pCount = StrokeData.get(value-1).SegmentPoints.size();
        setTitle( "Scale Space Preview: " +
                  "Sample Point Count: " + RawPoints.size() +
                  " Sigma " + value +
                  " Points " + pCount );
        
        LevelData ld = StrokeData.get(value-1);
        CurvatureGraph.SetData( ld.CurvatureData, 1 );
        CurvatureGraph.SetVLines( ld.SegmentPoints );
        CurvatureGraph.SetValueCommentary( ld.CurvatureCommentary );
        SpeedGraph.SetData( ld.SpeedData, 20.0 );
        repaint();
    }

    public void setVisible( boolean b )
    {
        super.setVisible(b);
        // Requests a garbage collection each time the window is shown or hidden; the JVM may
        // ignore the request.
        System.gc();
    }
}
