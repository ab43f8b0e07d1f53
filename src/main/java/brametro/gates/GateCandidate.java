package brametro.gates;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import brametro.Vector2;
import brametro.fragments.Fragment;
import brametro.recognition.GateDescriptor;

//Temporary representation of a gate used during intermediate recognition phases.
//  This class stores information about a potential collection of shapes which can be
//  disambiguated
public class GateCandidate extends Gate
{

	//Constructor - forwards sides to parent GATE constructor
	public GateCandidate(ArrayList<Fragment> sides, double error,ArrayList<GateDescriptor> potentialGates)
	{
		// The box loop below reads cornerPoints, so the parent constructor must fill them first.
		// With no corner points the box stays inverted, with mins at Float.MAX_VALUE and maxes at
		// -Float.MAX_VALUE.
		super(sides,error,potentialGates,null);
		
		//Build an axis-aligned bounding box around the corner points
		float minX = Float.MAX_VALUE,maxX = -Float.MAX_VALUE,minY = Float.MAX_VALUE,maxY = -Float.MAX_VALUE;
		Vector2[] bboxCornerPoints = new Vector2[4];
		
		//Find the mins and max of the set of points
		for (Vector2 vec : cornerPoints)
		{
			if (vec.x < minX)
				minX = vec.x;
			if (vec.x > maxX)
				maxX = vec.x;
			if (vec.y < minY)
				minY = vec.y;
			if (vec.y > maxY)
				maxY = vec.y;
		}
		
		//Given the min and max, generate corner points
		bboxCornerPoints[0] = new Vector2(minX,maxY);
		bboxCornerPoints[1] = new Vector2(maxX,maxY);
		bboxCornerPoints[2] = new Vector2(maxX,minY);
		bboxCornerPoints[3] = new Vector2(minX,minY);
		
		// Corners go (minX,maxY), (maxX,maxY), (maxX,minY), (minX,minY). For example, points (1,2)
		// and (3,5) give (1,5), (3,5), (3,2), (1,2).
		bbox = new BBox(bboxCornerPoints);
		
		//Set the gate label to CANDIDATE and color to PINK for display
		label = "CANDIDATE";
		color = Color.PINK;
	}
	
	//Override draw to deal with debugging drawing of each side!
	public void draw(Graphics2D g2)
	{
		// i cycles 0 to 3, so sides take orange, red, green, blue in list order, and a fifth side
		// starts again at orange.
		int i = 0;
		
		for (Fragment f : sides)
		{
			if (i == 0)
			{
				f.Draw(g2, Color.ORANGE);
				i = 1;
			}
			else if (i == 1)
			{
				f.Draw(g2, Color.RED);
				i = 2;
			}
			else if (i == 2)
			{
				f.Draw(g2, Color.GREEN);
				i = 3;
			}
			else
			{
				f.Draw(g2, Color.BLUE);
				i=0;
			}
		}
	}

}
