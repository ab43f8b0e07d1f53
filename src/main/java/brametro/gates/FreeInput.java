/*
 * Models an input toggle placed at a point: it has no strokes, feeds at most one gate, and flips
 * its boolean value when a sketch event falls inside its square. In simulation mode it draws a
 * small box filled by its value, plus a line to where its output takes it. Drawing in gate mode,
 * adding inputs and serializing all throw, so callers must keep it out of those paths.
 */
package brametro.gates;

import java.awt.Graphics2D;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import brametro.SketchEvent;
import brametro.Vector2;
import brametro.fragments.Fragment;
import brametro.util.AABB;

public class FreeInput extends Gate
{
	private Vector2 Position;
	private static final int INPUT_BOX_SIZE = 20;
	/**
	 * Side of the clickable toggle square, which is larger than the drawn box of INPUT_BOX_SIZE.
	 */
	private static final int INPUT_BOX_TOGGLE_SIZE = 19*2;

	public FreeInput(Vector2 pos)
	{
		// A free input has no strokes of its own
		super(new ArrayList<Fragment>(), 0.0, null, null);

		Position = pos.clone();

		Bounds = new AABB();

		UpdateBounds();
	}

	private void UpdateBounds()
	{
		// Half of INPUT_BOX_TOGGLE_SIZE is 19, so a position at x 100 gives a toggle area from 81
		// to 119.
		Bounds.max.x = Position.x + INPUT_BOX_TOGGLE_SIZE / 2;
		Bounds.max.y = Position.y + INPUT_BOX_TOGGLE_SIZE / 2;
		Bounds.min.x = Position.x - INPUT_BOX_TOGGLE_SIZE / 2;
		Bounds.min.y = Position.y - INPUT_BOX_TOGGLE_SIZE / 2;
		
		Bounds.CalculateCenter();

		// Rebuilds InputBounds from the new box so both stay in step after each move.
		InputBounds = new BBox(Bounds);
	}

	public void MoveCenterTo(Vector2 pos)
	{
		Position = pos.clone();

		// The bounds must follow the new position, or toggles would still hit the old spot.
		UpdateBounds();
	}

	@Override
	public boolean IsToggleEvent(SketchEvent e)
	{
		// The whole event box must lie inside the toggle square, not just overlap it.
		return Bounds.Contains(e.GetBounds());
	}

	public void ToggleValue()
	{
		Value = !Value;
	}

	@Override
	public void DrawSim(Graphics2D g2)
	{
		g2.setColor(IO_OUTLINE_COLOR);

		if(Outputs.size() > 0)
		{
			Vector2 p;
			// A MultiWire is asked for the point tied to this input; other gates give their input
			// point for a null source.
			if(Outputs.get(0) instanceof MultiWire)
			{
				p = ((MultiWire)Outputs.get(0)).GetConnectedPoint(this);
			}
			else
			{
				p = Outputs.get(0).GetInputPoint(null);
			}

			if(p == null)
			{
				throw new RuntimeException("Error - InputPoint of the target shouldn't be suppressed for a FreeInput!");
			}
			
			g2.drawLine((int)p.x, (int)p.y, (int)Position.x, (int)Position.y);
		}

		// For x 100 the drawn box runs from 90 to 110.
		int MaxX = (int)Position.x + INPUT_BOX_SIZE/2;
		int MinX = (int)Position.x - INPUT_BOX_SIZE/2;

		int MaxY = (int)Position.y + INPUT_BOX_SIZE/2;
		int MinY = (int)Position.y - INPUT_BOX_SIZE/2;

		g2.drawLine(MaxX, MaxY, MaxX, MinY);
		g2.drawLine(MaxX, MinY, MinX, MinY);
		g2.drawLine(MinX, MinY, MinX, MaxY);
		g2.drawLine(MinX, MaxY, MaxX, MaxY);

		// Without an output the box is filled with the error color, so an unconnected input stands
		// out.
		if(Outputs.size() > 0)
		{
			if (Value)
			{
				g2.setColor(SET_COLOR);
			}
			else
			{
				g2.setColor(CLEAR_COLOR);
			}
		}
		else
		{
			g2.setColor(ERROR_NO_IO_COLOR);
		}
			// Inset by one pixel with a width of 19 so the fill sits inside the outline drawn
			// above.
			g2.fillRect(MinX + 1, MinY + 1, INPUT_BOX_SIZE - 1, INPUT_BOX_SIZE - 1);
		}

	@Override
	public void DrawGate(Graphics2D g2)
	{
		throw new RuntimeException("Error - FreeInputs shouldn't be being rendered in Gate mode...");
	}

	@Override
	public void AddInput(Gate g)
	{
		throw new RuntimeException("Error - Can't add input to a FreeInput! It's out only!");
	}

	@Override
	public void AddInput(Gate g, Vector2 v)
	{
		AddInput(g);
	}

	@Override
	public void AddOutput(Gate g)
	{
		// Only one output is allowed; a second call throws before the base class records it.
		if(Outputs.size() >= 1)
		{
			throw new RuntimeException("Error - Can't add more than one output to a FreeInput!");
		}

		super.AddOutput(g);
	}

	@Override
	public void AddOutput(Gate g, Vector2 v)
	{
		AddOutput(g);
	}
	
	public Gate GetParentGate()
	{
		// The parent is the single output gate, or null while unconnected.
		if(Outputs.size() == 0)
		{
			return null;
		}
		else
		{
			return Outputs.get(0);
		}
	}
	
	public Vector2 GetPosition()
	{
		return Position;
	}

	@Override
	public Gate GetNextGate()
	{
		return null;
	}

	@Override
	public Element ToXML(Document xmldoc)
	{
		// Should never be serializing these.
		throw new RuntimeException("Error - shouldn't be serializing a FreeInput...");
	}
}
