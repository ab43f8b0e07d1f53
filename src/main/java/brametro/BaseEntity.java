/*
 * Stores a polyline as an ordered list of points. The string constructor parses space-separated "x
 * y" pairs, and SaveToString writes the same format back. Draw links the points with light-gray
 * lines and restores the caller's colour afterwards. clone copies each point.
 */
package brametro;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

public class BaseEntity implements Cloneable 
{
	protected ArrayList<Vector2> Points;
	
	public BaseEntity(String str)
	{
		Points = new ArrayList<Vector2>();
		String[] tokens = str.split(" ");
		
		// An odd trailing token is ignored, so "1 2 3" yields the single point (1,2).
		for(int i = 0; i + 1 < tokens.length; i += 2)
		{
			float x = Float.valueOf(tokens[i]);
			float y = Float.valueOf(tokens[i + 1]);
			Points.add(new Vector2(x, y));
		}
	}
	
	public BaseEntity(ArrayList<Vector2> ps)
	{
		// The caller's list is kept as is and shared, not copied.
		Points = ps;
	}
	
	public ArrayList<Vector2> GetPoints()
	{
		return Points;
	}
	
	public void Draw(Graphics g)
	{
		// Returning early here matters because DrawRaw reads Points.get(0) unconditionally.
		if(Points.size() <= 0) return;
		
		Color prevColor = g.getColor();
		DrawRaw(g, Color.lightGray);
		g.setColor(prevColor);
	}
	
	protected void DrawRaw(Graphics g, Color c)
	{
		g.setColor(c);
		
		Vector2 prevPoint = Points.get(0);
		
		// Starting at 0 first draws a zero-length segment at the first point, so a one-point
		// entity still shows a dot.
		for(int x = 0; x < Points.size(); x++)
		{
			Vector2 nextPoint = Points.get(x);
			
			g.drawLine((int)prevPoint.x, (int)prevPoint.y, (int)nextPoint.x, (int)nextPoint.y);
			
			prevPoint = nextPoint;
		}
	}
	
	public String SaveToString()
	{
		StringBuilder sb = new StringBuilder();
		
		for(Vector2 v : Points)
			sb.append(v.x + " " + v.y + " ");
	
		// Trimming drops the trailing space so the output parses back through the string
		// constructor.
		return sb.toString().trim();
	}
	
	public BaseEntity clone()
	{
		ArrayList<Vector2> ps = new ArrayList<Vector2>();
		
		for(Vector2 v : Points)
			ps.add(v.clone());
		
		return new BaseEntity(ps);
	}
}
