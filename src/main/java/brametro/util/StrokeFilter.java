package brametro.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import brametro.Line2D;
import brametro.Vector2;
import brametro.fragments.CurveFragment;
import brametro.fragments.Fragment;
import brametro.fragments.LineSegment;

public class StrokeFilter
{
	//Normalized gaussian kernel, rebuilt for the sigma of each ApplyGaussian call.
	public static double[] GaussianFilter = null;

	public static Line2D FitLine1;
	public static Line2D FitLine2;

	public static final int GAUSSIAN_RADIUS = 40;
	public static final int SCALE_SPACE_RANGE = 400;
	public static final double LOCAL_MAX_EPSILON = 0.001;
	public static final double COLINEAR_THRESHHOLD = 0.1308996938995747; //7.5 degrees
	public static final double MAXIMA_PRCNT_THRSH = 0.021; //2.1% for maxima value
	public static final double CLASSIFY_CURVELEVEL = 1.1;
	public static final double CURVE_SPLIT_THRESH = 10.0; //pix distance

	//keeping just the middle 89% of any stroke - removing the outer parts
	public static final double OUTSIDE_CULL_THRESH = 0.055;

	public static final boolean B_CHOOSE_LINE_INTER = false;
	public static final boolean B_SHOW_DEBUG_INFO = false;
	public static final boolean B_FIT_LINES = false;
	//if we're trying to split parts a second time and we arrive at a part
	//that's no longer high enough, we won't count it
	public static final boolean B_CHECK_MAXIMA_H = true;
	public static final boolean B_SPLIT_CURVES = true;
	public static final boolean B_HANDLE_CURVES = true;
	public static final boolean B_MONOTONE_FEAT_PNT = true;
	public static final boolean B_CULL_OUTER_FPS = true;

	protected static void InitializeGaussian(double sigma)
	{
		GaussianFilter = new double[2*GAUSSIAN_RADIUS+1];
		// The kernel has 2*40+1 = 81 taps, so at large t it is truncated. The normalization below
		// keeps the weights summing to 1, which preserves the signal level.
		for(int i = -GAUSSIAN_RADIUS; i <= GAUSSIAN_RADIUS; i++)
		{
			GaussianFilter[i+GAUSSIAN_RADIUS] = Gaussian(i, sigma);
		}
		//Normalize the filter
		double total = 0;
		for(int i = 0; i < GaussianFilter.length; i++)
		{
			total += GaussianFilter[i];
		}

		double multi = 1.0 / total;
		for(int i = 0; i < GaussianFilter.length; i++)
		{
			GaussianFilter[i] *= multi;
		}
	}

	public static ArrayList<Double> GetCurvatureSignal(ArrayList<Vector2> points)
	{
		ArrayList<Double> curvePoints = new ArrayList<Double>();
		int pCount = points.size();
		// Padding with 0 at both ends makes the signal the same length as points, so a signal
		// index maps directly to a point index.
		curvePoints.add(0.0);
		for(int x = 1; x < pCount - 1; x++)
		{
			Vector2 a = points.get(x-1);
			Vector2 b = points.get(x);
			Vector2 c = points.get(x+1);
			Vector2 L = b.Subtract(a);
			L.Normalize();
			Vector2 Q = c.Subtract(b);
			Q.Normalize();
			double dotVal = L.Dot(Q);
			dotVal = Math.max(dotVal, -1.0); //remove floating-point errors
			dotVal = Math.min(dotVal, 1.0);
			double di = Math.acos(dotVal);
			// Turning angle at b divided by the length of the following segment.
			double fCurv = di / b.Subtract(c).Distance();
			curvePoints.add(fCurv);
		}
		curvePoints.add(0.0);
		return curvePoints;
	}

	public static ArrayList<Double> GetPenSpeedSignal(ArrayList<Vector2> points)
	{
		ArrayList<Double> speedPoints = new ArrayList<Double>();
		// The leading 0 keeps the output the same length as points.
		speedPoints.add(0.0);
		for(int x = 1; x < points.size(); x++)
		{
			Vector2 p = points.get(x-1);
			Vector2 t = points.get(x);
			double speed = p.Subtract(t).Distance();
			speedPoints.add(speed);
		}
		return speedPoints;
	}

	public static ArrayList<Double> GetDirectionSignal(ArrayList<Vector2> points)
	{
		ArrayList<Double> dirPoints = new ArrayList<Double>();
		for(int x = 0; x < points.size()-1; x++)
		{
			Vector2 p = points.get(x);
			Vector2 t = points.get(x+1);
			double a = Math.atan2(t.y-p.y, t.x-p.x);
			// Maps atan2's (-pi, pi] range into [0, 2pi).
			if(a < 0) a += (2*Math.PI);
			dirPoints.add(a);
		}
		
		if(points.size() > 1)
		{
			// Repeats the last direction so the output matches the point count. Input with 0 or 1
			// points gives an empty list.
			dirPoints.add(dirPoints.get(dirPoints.size()-1));
		}
		
		return dirPoints;
	}

	//Samples past either end of the signal are clamped to the edge values.
	public static ArrayList<Double> ApplyGaussian(ArrayList<Double> points, double sigma)
	{
		// Overwrites the shared static kernel on every call.
		InitializeGaussian(sigma);
		ArrayList<Double> SmoothValues = new ArrayList<Double>();
		int count = points.size();
		for(int i = 0; i < count; i++)
		{
			double total = 0.0;
			for(int j = -GAUSSIAN_RADIUS; j <= GAUSSIAN_RADIUS; j++)
			{
				int slot = Math.min(i+j, count-1);
				slot = Math.max(0, slot);
				total += points.get(slot) * GaussianFilter[j+GAUSSIAN_RADIUS];
			}
			SmoothValues.add(total);
		}
		return SmoothValues;
	}

	public static double Gaussian(double n, double t)
	{
		// t is used as the variance (n*n/(2t)), not as the standard deviation.
		double part1 = 1.0 / Math.sqrt(2*Math.PI*t);
		double part2 = Math.pow(Math.E, -(n*n)/(2*t));
		return part1 * part2;
	}
	
	//Find the x values where the curve signal has a local maximum.
	//This tracks runs of near-equal samples and reports the middle of a run
	//that is higher than the values on both sides of it. The first and last
	//samples are not examined, so this function does not report maxima at
	//the very start or end of the dataset.
	public static ArrayList<Integer> SegmentCurveSignal(ArrayList<Double> dataPoints)
	{
		ArrayList<Integer> bPoints = new ArrayList<Integer>();
		
		// Starting at MAX_VALUE means the first run can never count as a maximum.
		double lastValue = Double.MAX_VALUE;
		double currValue = dataPoints.get(0);
		int width = 1;
		int topbound = dataPoints.size()-1;

		double maxValue = 0.0;

		for(int i = 1; i < topbound; i++)
		{
			double tValue = dataPoints.get(i);
			//Keep processing until we find a new value
			if(Math.abs(tValue-currValue) < LOCAL_MAX_EPSILON)
				width++;
			else //Found a new value; process the old one
			{
				if(tValue < currValue && currValue > lastValue)
				{
					//store maxima
					//if value to immediate perimeter of maxima is too low,
					//we discount the maxima
					bPoints.add(i-width + width/2);
				}
				lastValue = currValue;
				currValue = tValue;
				width = 1;
			}
			maxValue = Math.max(maxValue, tValue);
		}

		//Check to see what percentage of the maxima is maxima height-to-local-min
		for(int k = bPoints.size()-1; k >= 0; k--)
		{
			int i = bPoints.get(k);
			//Find prominence of point
			//Since it's a maxima, we can find the closest local minima on
			//either side by walking backwards and forwards to the 
			//nearest minimum value.
			double maximaHeight = dataPoints.get(i);

			//find local max
			while(i-1 >= 0 && maximaHeight < dataPoints.get(i-1))
			{
				i--;
				maximaHeight = dataPoints.get(i);
			}
			while(i+1 <= topbound && maximaHeight < dataPoints.get(i+1))
			{
				i++;
				maximaHeight = dataPoints.get(i);
			}
			
			// Each side walk descends while values do not rise, and records how far it fell. A
			// maximum's prominence is the smaller of the two descents, so a peak sitting on a
			// slope counts as low.
			double lastHeight = maximaHeight;
			double leftHeight = 0.0;
			for(int x = i-1; x >= 0; x--)
			{
				double tHeight = dataPoints.get(x);
				if(tHeight > lastHeight)
				{
					break;
				}
				lastHeight = tHeight;
				leftHeight = maximaHeight - tHeight;
			}
			
			double rightHeight = 0.0;
			lastHeight = maximaHeight;
			for(int x = i+1; x < dataPoints.size(); x++)
			{
				double tHeight = dataPoints.get(x);
				if(tHeight > lastHeight)
				{
					break;
				}
				lastHeight = tHeight;
				rightHeight = maximaHeight - tHeight;
			}
			
			//find lowest of two deltas
			double height = Math.min(leftHeight, rightHeight);
			
			if(B_CHECK_MAXIMA_H)
			{
				// Drops a maximum whose prominence is below 2.1% of the largest sample seen in the
				// scanning loop.
				if(Math.abs(height/maxValue) < MAXIMA_PRCNT_THRSH)
				{
					//remove child maxima
					bPoints.remove(k);
				}
			}
		}
		return bPoints;
	}

	//This is for visualizing the points we're using for debugging.
	public static ArrayList<Vector2> ReportCurveSignalSegmentationDetails(ArrayList<Double> dataPoints)
	{
		ArrayList<Vector2> bPoints = new ArrayList<Vector2>();
		
		double lastValue = Double.MAX_VALUE;
		double currValue = dataPoints.get(0);
		int width = 1;
		int topbound = dataPoints.size()-1;

		double maxValue = 0.0;

		for(int i = 1; i < topbound; i++)
		{
			double tValue = dataPoints.get(i);
			//Keep processing until we find a new value
			if(Math.abs(tValue-currValue) < LOCAL_MAX_EPSILON)
				width++;
			else //Found a new value; process the old one
			{
				if(tValue < currValue && currValue > lastValue)
				{
					//store maxima
					//if value to immediate perimeter of maxima is too low,
					//we discount the maxima
					bPoints.add(new Vector2(i-width + width/2,0));
				}
				lastValue = currValue;
				currValue = tValue;
				width = 1;
			}
			maxValue = Math.max(maxValue, tValue);
		}

		//Check to see what percentage of the maxima is maxima height-to-local-min
		for(int k = bPoints.size()-1; k >= 0; k--)
		{
			Vector2 i2 = bPoints.get(k);
			int i = (int)i2.x;
			//Find prominence of point
			//Since it's a maxima, we can find the closest local minima on
			//either side by walking backwards and forwards to the 
			//nearest minimum value.
			double maximaHeight = dataPoints.get(i);

			//find local max
			while(i-1 >= 0 && maximaHeight < dataPoints.get(i-1))
			{
				i--;
				maximaHeight = dataPoints.get(i);
			}
			while(i+1 <= topbound && maximaHeight < dataPoints.get(i+1))
			{
				i++;
				maximaHeight = dataPoints.get(i);
			}
			
			double lastHeight = maximaHeight;
			double leftHeight = 0.0;
			for(int x = i-1; x >= 0; x--)
			{
				double tHeight = dataPoints.get(x);
				if(tHeight > lastHeight)
				{
					break;
				}
				lastHeight = tHeight;
				leftHeight = maximaHeight - tHeight;
			}
			
			double rightHeight = 0.0;
			lastHeight = maximaHeight;
			for(int x = i+1; x < dataPoints.size(); x++)
			{
				double tHeight = dataPoints.get(x);
				if(tHeight > lastHeight)
				{
					break;
				}
				lastHeight = tHeight;
				rightHeight = maximaHeight - tHeight;
			}
			
			//find lowest of two deltas
			double height = Math.min(leftHeight, rightHeight);
			//update to new height
			i2.y = (float)(height/maxValue);
		}
		
		return bPoints;
	}

	public static ArrayList<Fragment> SegmentStroke(ArrayList<Vector2> points)
	{
		ArrayList<Double> RawCurveSignal = GetCurvatureSignal(points);

		int[] featurePointCounts = new int[SCALE_SPACE_RANGE];
		int prevFCount = Integer.MAX_VALUE;
		// Scale space: sigma runs from 1 to 400, and the count for sigma i is stored at slot i-1.
		for(int i = 1; i <= SCALE_SPACE_RANGE; i++)
		{
			ArrayList<Double> filteredSignal = ApplyGaussian(RawCurveSignal, i);
			int fpCount = SegmentCurveSignal(filteredSignal).size();
			featurePointCounts[i-1] = fpCount;
		}

		ArrayList<Double> countList = new ArrayList<Double>();
		for(int i = 0; i < SCALE_SPACE_RANGE; i++)
		{
			// The power of 1.0 only converts the count to double.
			countList.add(Math.pow(featurePointCounts[i],1.0));
		}
		
		// SelectScale returns a slot index, so adding 1 turns it back into the sigma used above.
		int scale = SelectScale(countList);
		ArrayList<Double> filteredSignal = ApplyGaussian(RawCurveSignal, scale+1);
		ArrayList<Integer> splitPoints = SegmentCurveSignal(filteredSignal);

		// For example, 200 points give lowerRange 11 and upperRange 189. Splits at or below 11, or
		// at or above 189, are dropped.
		int lowerRange = (int)(points.size() * OUTSIDE_CULL_THRESH);
		int upperRange = (int)(points.size() * (1-OUTSIDE_CULL_THRESH));

		System.out.println("count " + points.size() + " lowerrange " + lowerRange + " upperRange " + upperRange);

		//check extra rule: dealing with the boundary condition for featurePoints.
		//Some samples close to the starting or ending point of the stroke will
		//result in feature points, but they represent artifacts of the sampling
		//process moreso than any real character of the stroke.
		//For this, we remove feature points that are within 5.5% of either end
		//of the point sampling.
		if(B_CULL_OUTER_FPS)
		{
			for(int x = splitPoints.size()-1; x >= 0; x--)
			{
				int sp = splitPoints.get(x);
				System.out.println("sp " + sp);
				if(sp <= lowerRange || sp >= upperRange)
				{
					System.out.println("removed!");
					splitPoints.remove(x);
				}
			}
		}

		//Now split the point data
		ArrayList<Fragment> output = new ArrayList<Fragment>();
		ArrayList<Vector2> pData = new ArrayList<Vector2>();
		// The queue is consumed in order, so split points must be ascending. SegmentCurveSignal
		// adds them in increasing index order, and the culling above keeps that order.
		Queue<Integer> splitQueue = new LinkedList<Integer>(splitPoints);
		Integer splitVal = splitQueue.poll();
		for(int x = 0; x < points.size(); x++)
		{
			pData.add(points.get(x));
			if(splitVal != null && x == splitVal)
			{
				output.addAll(ParsePointData(pData));
				pData = new ArrayList<Vector2>();
				pData.add(points.get(x));
				splitVal = splitQueue.poll();
			}
		}
		if(pData.size() > 0) output.addAll(ParsePointData(pData));
		
		if(B_MONOTONE_FEAT_PNT)
		{
			//merge all colinear segments
			for(int x = 0; x < output.size()-1; x++)
			{
				Fragment f1 = output.get(x);
				Fragment f2 = output.get(x+1);
				if( (f1 instanceof LineSegment) && (f2 instanceof LineSegment))
				{
					LineSegment ls1 = (LineSegment)f1;
					LineSegment ls2 = (LineSegment)f2;
					Line2D L1 = ls1.GetLine();
					Line2D L2 = ls2.GetLine();
					// Using abs treats opposite directions as colinear. Clamping to 1.0 keeps acos
					// from receiving a value just above 1.
					double dotVal = Math.min(1.0, Math.abs(L1.Dir.Dot(L2.Dir)));
					double angle = Math.acos(dotVal);
					if(angle <= COLINEAR_THRESHHOLD)
					{
						LineSegment l = ls1.MergeSegments(ls2);
						output.remove(x+1);
						output.set(x, l);
						// Recheck the merged segment against the segment that now follows it.
						x--;	//compare the merged segment with the next one
					}
				}
			}
		}

		//test to make sure ends of each fragment are correct
		for(int i = 1; i < output.size(); i++)
		{
			Fragment f1 = output.get(i-1);
			Fragment f2 = output.get(i);
			Vector2[] ends1 = f1.GetEndPoints();
			Vector2[] ends2 = f2.GetEndPoints();
			assert(ends1[1].Equals(ends2[0]));
		}

		System.out.println("done. segment count: " + output.size());
		return output;
	}

	public static ArrayList<Fragment> ParsePointData(ArrayList<Vector2> points)
	{
		//ratio of length of stroke to distance between end points
		double endPointLength = points.get(0).DistanceFrom(points.get(points.size()-1));
		double strokeLength = 0;
		Vector2 pPrev = points.get(0);
		for(int x = 1; x < points.size(); x++)
		{
			Vector2 pThis = points.get(x);
			strokeLength += pPrev.DistanceFrom(pThis);
			pPrev = pThis;
		}

		//if ratio is less than the curve level, interpret as straight,
		//otherwise handle it as a curve.
		double ratio = strokeLength / endPointLength;
		System.out.println("Ratio: " + ratio);
		ArrayList<Fragment> fList = new ArrayList<Fragment>();
		// Pieces of two or fewer points always become a LineSegment.
		if(!B_HANDLE_CURVES || ratio < CLASSIFY_CURVELEVEL || points.size() <= 2)
		{
			fList.add(new LineSegment(points));
		}
		else
		{
			fList.addAll(ParseCurve(points));
		}
		return fList;
	}
	
	public static ArrayList<Fragment> ParseCurve(ArrayList<Vector2> cData)
	{
		ArrayList<Fragment> fList = new ArrayList<Fragment>();
		CurveFragment cFrag = new CurveFragment(cData);
		if(cFrag.GetError() < CURVE_SPLIT_THRESH)
		{
			fList.add(cFrag);
		}
		else
		{
			// The middle point goes into both halves. For example, 9 points split at 4 give
			// indices 0..4 and 4..8, so the pieces stay joined.
			int split = cData.size()/2;
			List<Vector2> list1 = cData.subList(0, split+1);
			List<Vector2> list2 = cData.subList(split, cData.size());
			// The subList views are copied into new lists before recursing.
			fList.addAll(ParseCurve(new ArrayList<Vector2>(list1)));
			fList.addAll(ParseCurve(new ArrayList<Vector2>(list2)));
		}
		return fList;
	}

	/**
	 * Same two-line fit as SelectScale, but every error is returned. Entry k corresponds to split
	 * index k+2.
	 */
	public static List<Double> GetLineFittingError(ArrayList<Double> fCounts)
	{
		//Definitely inefficient.
		//We ignore the first two and last two points and always 
		//halve the stroke into two parts. This should either somehow
		//avoid combinatorially problems or they should be eliminated as
		//samples. For now I will deal with inefficiency (n^2) and bad practice (not
		//having this method allow for boundarys of the stroke as valid
		//partitions) as it's not immediately important.
		
		//there should be a point at index 0 and n-1.
		int numPoints = fCounts.size();
		List<Double> eList = new ArrayList<Double>();
		Vector2 startPoint = new Vector2(0.0, fCounts.get(0));
		Vector2 endPoint = new Vector2(numPoints-1, fCounts.get(numPoints-1));

		for(int i = 2; i < numPoints-1; i++)
		{
			Vector2 mid = new Vector2(i, fCounts.get(i));
			
			Vector2 dir1 = mid.Subtract(startPoint);
			dir1.Normalize();
			Vector2 dir2 = mid.Subtract(endPoint);
			dir2.Normalize();
			
			Line2D L1 = new Line2D(startPoint,dir1);
			Line2D L2 = new Line2D(endPoint,dir2);
			
			double dist1 = AverageOrthoDist(L1,fCounts, 0, i);
			double dist2 = AverageOrthoDist(L2,fCounts, i, numPoints-1);
			
			double tDist = dist1+dist2;
			eList.add(tDist);
		}
		return eList;
	}

	//Find the index where two fitted lines best approximate the counts
	public static int SelectScale(ArrayList<Double> fCounts)
	{
		// Returned unchanged when there are fewer than 4 counts.
		int MinIndex = 2; //min stroke length required.
		double MinError = Double.MAX_VALUE;

		//Definitely inefficient.
		//We ignore the first two and last two points and always 
		//halve the stroke into two parts. This should either somehow
		//avoid combinatorially problems or they should be eliminated as
		//samples. For now I will deal with inefficiency (n^2) and bad practice (not
		//having this method allow for boundarys of the stroke as valid
		//partitions) as it's not immediately important.
		
		//there should be a point at index 0 and n-1.
		int numPoints = fCounts.size();
		Vector2 startPoint = new Vector2(0.0, fCounts.get(0));
		Vector2 endPoint = new Vector2(numPoints-1, fCounts.get(numPoints-1));

		for(int i = 2; i < numPoints-1; i++)
		{
			Vector2 mid = new Vector2(i, fCounts.get(i));
			
			Vector2 dir1 = mid.Subtract(startPoint);
			dir1.Normalize();
			Vector2 dir2 = mid.Subtract(endPoint);
			dir2.Normalize();
			
			Line2D L1 = new Line2D(startPoint,dir1);
			Line2D L2 = new Line2D(endPoint,dir2);
			double dist1 = AverageOrthoDist(L1,fCounts, 0, i);
			double dist2 = AverageOrthoDist(L2,fCounts, i, numPoints-1);
			
			double tDist = dist1+dist2;
			//get min error index
			if(tDist < MinError)
			{
				MinError = tDist;
				MinIndex = i;
				
				// Side effect: records the best pair of lines. When no candidate is tried, both
				// keep the values from a previous call.
				FitLine1 = L1;
				FitLine2 = L2;
			}
		}
		return MinIndex;
	}

	/**
	 * Returns the sum of squared distances for x in xStart..xEnd inclusive. It is not divided by
	 * the count.
	 */
	public static double AverageOrthoDist(Line2D line, ArrayList<Double> yVals, int xStart, int xEnd)
	{
		double total = 0.0;
		for(int x = xStart; x <= xEnd; x++)
		{
			Vector2 p = new Vector2(x,yVals.get(x).floatValue());
			total += Math.pow(line.DistFrom(p),2);
		}
		return total;
	}
	
	public static ArrayList<Double> RescaleSignal(ArrayList<Double> points, double newMax)
	{		
		// The maximum starts at 0, so only positive values raise it.
		double prevMax = 0.0;
		for(double d : points)
		{
			prevMax = Math.max(prevMax,d);
		}
		
		ArrayList<Double> output = new ArrayList<Double>();
		double multiplier = newMax / prevMax;
		for(double d : points)
		{
			output.add(d*multiplier);
		}
		return output;
	}

	public static Line2D FitLine(ArrayList<Double> yVals, int xStart, int xEnd)
	{	
		Vector2 pointTotal = new Vector2(0.0f, 0.0f);
		for(int x = xStart; x <= xEnd; x++)
		{
			Vector2 p = new Vector2(x,yVals.get(x).floatValue());
			pointTotal.x += p.x;
			pointTotal.y += p.y;
		}
		Vector2 center = pointTotal.Divide(xEnd-xStart+1);
	
		double topSum = 0.0;
		double botSum = 0.0;
		for(int x = xStart; x <= xEnd; x++)
		{
			Vector2 p = new Vector2(x,yVals.get(x).floatValue());
			topSum += ( (p.x-center.x) * (p.y-center.y) );
			botSum += (Math.pow(p.x-center.x,2) - Math.pow(p.y-center.y,2));
		}
		// Orientation of the principal axis through the centroid: theta = atan2(2*Sxy, Sxx-Syy)/2.
		// This minimizes perpendicular distance rather than vertical distance.
		double theta = Math.atan2(2* topSum, botSum)/2;

		//form line with direction
		Vector2 direction = new Vector2((float)Math.cos(theta), (float)Math.sin(theta));
		Line2D line = new Line2D(center, direction);
	
		return line;
	}
}
