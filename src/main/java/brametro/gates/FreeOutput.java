/*
 * A sink gate drawn as a small circle at a free position. It accepts at most one input and refuses
 * outputs. In simulation it draws a line from that input's output point to its centre, then fills
 * the circle by the input's state. Its bounds are a square around the position, recomputed on
 * construction and on every move. Gate-mode drawing and XML serialization both throw.
 */
package brametro.gates;

import java.awt.Graphics2D;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import brametro.Vector2;
import brametro.fragments.Fragment;
import brametro.util.AABB;

public class FreeOutput extends Gate
{
	private Vector2 Position;
	private static final int OUTPUT_CIRCLE_RADIUS = 7;
	private static final int OUTPUT_CIRCLE_DIAMETER = OUTPUT_CIRCLE_RADIUS*2;
	
	public FreeOutput(Vector2 pos)
	{
		super(new ArrayList<Fragment>(),0.0, null,null);
		Position = pos.clone();
		
		// Bounds must exist before UpdateBounds writes into its corners.
		Bounds = new AABB();
		UpdateBounds();
	}
	
	/**
	 * Builds a square of side 14 around Position, e.g. (100,50) gives min (93,43) and max
	 * (107,57), and rebuilds OutputBounds from it.
	 */
	private void UpdateBounds()
	{
		Bounds.max.x = Position.x + OUTPUT_CIRCLE_RADIUS;
		Bounds.max.y = Position.y + OUTPUT_CIRCLE_RADIUS;
		Bounds.min.x = Position.x - OUTPUT_CIRCLE_RADIUS;
		Bounds.min.y = Position.y - OUTPUT_CIRCLE_RADIUS;
		Bounds.CalculateCenter();
		
		OutputBounds = new BBox(Bounds);
	}
	
	@Override
	public void DrawSim(Graphics2D g2)
	{
		g2.setColor(IO_OUTLINE_COLOR);
		if(Inputs.size() > 0)
		{
			Vector2 p;
			// A MultiWire is asked for the point attached to this gate rather than a single output
			// point.
			if(Inputs.get(0) instanceof MultiWire)
				p = ((MultiWire)Inputs.get(0)).GetConnectedPoint(this);
			else
				p = Inputs.get(0).GetOutputPoint(null);
			
			if(p == null)
				throw new RuntimeException("Error - OutputPoint of the target shouldn't be suppressed for a FreeOutput!");
			
			g2.drawLine((int)p.x,(int)p.y,(int)Position.x,(int)Position.y);
		}
		g2.drawOval((int)Position.x - OUTPUT_CIRCLE_RADIUS,(int)Position.y - OUTPUT_CIRCLE_RADIUS,OUTPUT_CIRCLE_DIAMETER,OUTPUT_CIRCLE_DIAMETER);
		if(Inputs.size() > 0)
		{
			if(Inputs.get(0).GetOutput())
				g2.setColor(SET_COLOR);
			else
				g2.setColor(CLEAR_COLOR);
		}
		else
			g2.setColor(ERROR_NO_IO_COLOR);
		
		// Inset by one pixel so the fill stays inside the outline drawn above.
		g2.fillOval((int)Position.x - OUTPUT_CIRCLE_RADIUS + 1,(int)Position.y - OUTPUT_CIRCLE_RADIUS + 1,OUTPUT_CIRCLE_DIAMETER-1,OUTPUT_CIRCLE_DIAMETER-1);
	}
	
	public void MoveCenterTo(Vector2 pos)
	{
		Position = pos.clone();
		UpdateBounds();
	}
	
	@Override
	public void DrawGate(Graphics2D g2)
	{
		throw new RuntimeException("Error - FreeInputs shouldn't be being rendered in Gate mode...");
	}

	@Override
	public void AddInput(Gate g)
	{
		// DrawSim and GetParentGate only read index 0, so a second input is rejected.
		if(Inputs.size() >= 1)
			throw new RuntimeException("Error - Can't add more than one input to a FreeOutput!");
		super.AddInput(g);
	}

	@Override
	public void AddInput(Gate g, Vector2 v)
	{
		// The connection point is ignored.
		AddInput(g);
	}

	@Override
	public void AddOutput(Gate g)
	{
		throw new RuntimeException("Error - Can't add output to a FreeOutput! It's in only!");
	}

	@Override
	public void AddOutput(Gate g, Vector2 v)
	{
		AddOutput(g);
	}

	public Gate GetParentGate()
	{
		if(Inputs.size() == 0)
			return null;
		return Inputs.get(0);
	}
	
	@Override
	public Gate GetNextGate()
	{
		return null;
	}
	
	@Override
	public Element ToXML(Document xmldoc)
	{
		throw new RuntimeException("Error - shouldn't be serializing a FreeOutput...");
	}

}
