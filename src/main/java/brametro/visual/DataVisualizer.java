/*
 * Turns a stroke's points into direction, curvature and pen-speed signals through StrokeFilter and
 * shows each signal in its own DataGraph. Each graph gets a name and a maximum value: 2π for
 * direction, 1 for curvature, and the largest sample for speed.
 */
package brametro.visual;

import java.util.ArrayList;

import brametro.Vector2;
import brametro.util.StrokeFilter;
import brametro.visual.graphs.DataGraph;

//Used to view how gesture signals look like
public class DataVisualizer 
{
	/**
	 * Builds and shows the three graphs in order: direction, curvature, then speed.
	 */
	public static void ShowStrokeGraphs(ArrayList<Vector2> points)
	{
		ShowDirectionGraph(points);
		ShowCurvatureGraph(points);
		ShowPenSpeedGraph(points);
	}
	
	public static void ShowDirectionGraph(ArrayList<Vector2> points)
	{
		ArrayList<Double> dirPoints = StrokeFilter.GetDirectionSignal(points);
		DataGraph directionGraph = new DataGraph(dirPoints, "Direction", 2*Math.PI);
		directionGraph.setVisible(true);
	}
	
	public static void ShowCurvatureGraph(ArrayList<Vector2> points)
	{
		ArrayList<Double> curvePoints = StrokeFilter.GetCurvatureSignal(points);
		DataGraph curvatureGraph = new DataGraph(curvePoints, "Curvature", 1);
		curvatureGraph.setVisible(true);
	}
	
	public static void ShowPenSpeedGraph(ArrayList<Vector2> points)
	{
		ArrayList<Double> speedPoints = StrokeFilter.GetPenSpeedSignal(points);
		
		// Starting at 0 means an empty signal passes a maximum of 0, and so does a signal with
		// only negative values; speeds 2, 5, 3 give 5.
		double maxSpeed = 0;
		for(double d : speedPoints)	maxSpeed = Math.max(maxSpeed, d);
		
		DataGraph speedGraph = new DataGraph(speedPoints, "Speed", maxSpeed);
		speedGraph.setVisible(true);
	}
}
