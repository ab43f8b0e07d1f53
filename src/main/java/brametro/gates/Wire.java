package brametro.gates;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import brametro.Vector2;
import brametro.fragments.Fragment;

public class Wire extends Gate {
	public enum EndType { ET_FREE, ET_INPUT, ET_OUTPUT };

	protected Vector2 inPoint;
	protected Vector2 outPoint;
	private Vector2 Point1;
	private Vector2 Point2;
	private EndType Point1Type;
	private EndType Point2Type;
	private FreeInput FInput;
	private FreeOutput FOutput;
	protected Gate outGate;

	/**
	 * A point 5 units from a free end counts as inside the input/output area, yet AddInput or
	 * AddOutput would reject it unless it is moved within this closer distance.
	 */
	public static final float WIRE_ENDPOINT_CHECK_DISTANCE = 2.0f;	// distance from endpoint to be valid for AddOutput/AddInput's given position
	public static final float WIRE_ENDPOINT_BOUNDING_DIST = 8.0f;	// the distance to each wire endpoint that will be considered inside the input/output area

	public Wire( ArrayList<Fragment> fragments ) {
		super( fragments, 0.0, null, null );
		this.color = Color.GRAY;
		Point1 = fragments.get(0).GetEndPoints()[0].clone();	// clone for safety
		Point2 = fragments.get(fragments.size()-1).GetEndPoints()[1].clone();
		Point1Type = EndType.ET_FREE;
		Point2Type = EndType.ET_FREE;
	}

	public void setValue( int value )
	{
		this.value = value;
	}

	public void setInPoint( Vector2 point )
	{
		this.inPoint = point;
	}

	public void setOutPoint( Vector2 point )
	{
		this.outPoint = point;
	}

	public void draw( Graphics2D g2 ) {
		for ( Fragment frag : this.sides )
			frag.Draw( g2, this.color );
	}

	/**
	 * Offers the free endpoint for a new input only when the other end already feeds an output
	 * gate; otherwise returns null.
	 */
	public Vector2 GetInputPoint( Vector2 p ) {
		if( ( Point1Type == EndType.ET_FREE && Point2Type == EndType.ET_OUTPUT ) ||
				( Point1Type == EndType.ET_OUTPUT && Point2Type == EndType.ET_FREE ) )
		{
			// The endpoint flags and the base lists must agree, so this shape requires exactly one
			// output and no input, else it throws with both views in the message.
			if( Inputs.size() == 0 && Outputs.size() == 1 )
			{
				if( Point1Type == EndType.ET_FREE ) return Point1.clone();	// clone just for safety..
				else return Point2.clone();
			}
			else
			{
				throw new RuntimeException( "Error: Point types say we have free ends for input but Inputs/Outputs disagree:\n" +
					"Inputs.size() " + Inputs.size() + " Outputs.size() " + Outputs.size() + "\n" +
					"Point1Type " + Point1Type + " Point2Type " + Point2Type );
			}
		}
		else
		{
			// Here no end is open for an input, so having outputs but no input means the flags and
			// lists have drifted apart.
			if( Inputs.size() == 0 && Outputs.size() != 0 )
			{
				throw new RuntimeException( "Error: Point types say we don't have a free end on a wire for an input, but Inputs/Outputs disagree:\n" +
					"Inputs.size() " + Inputs.size() + " Outputs.size() " + Outputs.size() + "\n" +
					"Point1Type " + Point1Type + " Point2Type " + Point2Type );
			}
			return null;
		}
	}

	/**
	 * Mirror of GetInputPoint: offers the free endpoint for an output only when the other end
	 * already takes an input.
	 */
	public Vector2 GetOutputPoint( Vector2 p ) {
		if( ( Point1Type == EndType.ET_FREE && Point2Type == EndType.ET_INPUT )
				|| ( Point1Type == EndType.ET_INPUT && Point2Type == EndType.ET_FREE ) )
		{
			if( Inputs.size() == 1 && Outputs.size() == 0 )
			{
				if( Point1Type == EndType.ET_FREE ) return Point1.clone();	// clone just for safety...
				else return Point2.clone();
			}
			else throw new RuntimeException( "Error: Point types say we have free ends for output but Inputs/Outputs disagree:\n" +
				"Inputs.size() " + Inputs.size() + " Outputs.size() " + Outputs.size() + "\n" +
				"Point1Type " + Point1Type + " Point2Type " + Point2Type );
		}
		else
		{
			if( Inputs.size() != 0 && Outputs.size() == 0 )
				throw new RuntimeException( "Error: Point types say we don't have a free end on a wire for an input, but Inputs/Outputs disagree:\n" +
					"Inputs.size() " + Inputs.size() + " Outputs.size() " + Outputs.size() + "\n" +
					"Point1Type " + Point1Type + " Point2Type " + Point2Type );
			return null;
		}
	}

	/**
	 * Point1 is tested first, so if both ends lie within 2 units of the given point, Point1 is
	 * claimed; for example endpoint (10,0.5) against Point1 (10,0) is 0.5 away and turns Point1
	 * into an input end.
	 */
	public void AddInput( Gate g, Vector2 endpoint )
	{
		assert( (g != null) && (endpoint != null) );
		if( endpoint.DistanceFrom( Point1 ) < WIRE_ENDPOINT_CHECK_DISTANCE && Point1Type == EndType.ET_FREE )
		{
			Point1Type = EndType.ET_INPUT;
		}
		else if( endpoint.DistanceFrom( Point2 ) < WIRE_ENDPOINT_CHECK_DISTANCE && Point2Type == EndType.ET_FREE )
		{
			Point2Type = EndType.ET_INPUT;
		}
		else
		{
			throw new RuntimeException( "Error - tried to set an input without the given location being valid or free.\n" +
				"Point1 " + Point1 + " Point2 " + Point2 + " GivenPoint " + endpoint + "\n" +
				"Point1Type " + Point1Type + " Point2Type " + Point2Type );
		}
		super.AddInput( g );
		assert( Inputs.size() == 1 );
		if( Outputs.size() == 1 )
		{
			FInput = null;
			FOutput = null;
		}
		else
		{
			FOutput = new FreeOutput( ((Point1Type == EndType.ET_FREE) ? Point1 : Point2) );
			FOutput.AddInput( this );
		}
	}

	/**
	 * Same claiming rule as AddInput, but the claimed end becomes an output end and a FreeInput
	 * stands at the other end while no input exists.
	 */
	public void AddOutput( Gate g, Vector2 endpoint )
	{
		if( endpoint.DistanceFrom( Point1 ) < WIRE_ENDPOINT_CHECK_DISTANCE && Point1Type == EndType.ET_FREE )
		{
			Point1Type = EndType.ET_OUTPUT;
		}
		else if( endpoint.DistanceFrom( Point2 ) < WIRE_ENDPOINT_CHECK_DISTANCE && Point2Type == EndType.ET_FREE )
		{
			Point2Type = EndType.ET_OUTPUT;
		}
		else
		{
			throw new RuntimeException( "Error - tried to set an output without the given location being valid or free.\n" +
				"Point1 " + Point1 + " Point2 " + Point2 + " GivenPoint " + endpoint + "\n" +
				"Point1Type " + Point1Type + " Point2Type " + Point2Type );
		}
		super.AddOutput( g );
		assert( Outputs.size() == 1 );
		if( Inputs.size() == 1 )
		{
			FInput = null;
			FOutput = null;
		}
		else
		{
			FInput = new FreeInput( ((Point1Type == EndType.ET_FREE) ? Point1 : Point2) );
			FInput.AddOutput( this );
		}
	}

    /**
     * The position-less overloads always throw, so every connection must go through the versions
     * that also update the endpoint flags.
     */
    public void AddOutput(Gate g)
    {
        throw new RuntimeException("NO DONT");
    }

    public void AddInput(Gate g)
    {
        throw new RuntimeException("NO DONT");
    }

    public Vector2 GetPoint1() { return Point1.clone(); }	// clone for safety
	public Vector2 GetPoint2() { return Point2.clone(); }
	public EndType GetPoint1Type() { return Point1Type; }
	public EndType GetPoint2Type() { return Point2Type; }
	
	/**
	 * A real input takes priority over the free input; with neither the value is false, and
	 * outputs are marked dirty only on a change, so propagation stops once values settle.
	 */
	public void Evaluate() {
		assert( Inputs.size() <= 1 );
		assert( Outputs.size() <= 1 );
		boolean val = false;
		if( Inputs.size() >= 1 ) val = Inputs.get(0).GetOutput();
		else if( FInput != null ) val = FInput.GetOutput();
		if( Value != val ) {
			Value = val;
			for (Gate g : Outputs) g.SetDirty();
		}
	}

	public void Draw( Graphics2D g2 ) {
		for (Fragment f : sides) f.DrawRaw(g2);
	}
	
	public void Draw( Graphics2D g2, Color c ) {
		g2.setColor(c);
		for (Fragment f : sides) f.DrawRaw(g2);
	}

	public void DrawSim( Graphics2D g2 ) {
		// Sets the color for the current value, then draws the raw fragments with it.
		if( Value ) g2.setColor( SET_COLOR );
		else g2.setColor( CLEAR_COLOR );
		Draw( g2 );
	}

	public void DrawGate( Graphics2D g2 ) {
		if( VMode == VisualizeMode.VM_A )
		{
			g2.setPaint( VISUAL_A_COLOR );
		}
		else if( VMode == VisualizeMode.VM_B )
		{
			g2.setPaint( VISUAL_B_COLOR );
		}
		else if( VMode == VisualizeMode.VM_TRANS_TO_B || VMode == VisualizeMode.VM_TRANS_TO_A )
		{
			// The input-side end is picked first so the gradient sweeps from input toward output.
			Vector2 iPoint;					// input-side endpoint of the gradient
			Vector2 oPoint;					// output-side endpoint of the gradient
			if( Point1Type == EndType.ET_FREE && Point2Type == EndType.ET_FREE )
			{
				// With both ends free there is no direction, so the end with the smaller x counts
				// as the input side.
				if( Point1.x <= Point2.x )
				{
					iPoint = Point1;
					oPoint = Point2;
				}
				else
				{
					iPoint = Point2;
					oPoint = Point1;
				}
			}
			else
			{
				// Point1 is the input side when it holds the input or when Point2 holds the
				// output; in every other case Point2 is.
				if( Point1Type == EndType.ET_INPUT || Point2Type == EndType.ET_OUTPUT )
				{
					iPoint = Point1;
					oPoint = Point2;
				}
				else
				{
					iPoint = Point2;
					oPoint = Point1;
				}
			}
			// The two gradient anchors sit at TransitionPercent minus and plus 0.1 along the line
			// between the ends, so at 0.5 they use 0.4 and 0.6, giving a narrow color band that
			// moves as the percentage changes.
			Vector2 gPoint1 = oPoint.Interpolate( TransitionPercent-0.1f, iPoint );	// gradients always run from one endpoint to the other
			Vector2 gPoint2 = oPoint.Interpolate( TransitionPercent+0.1f, iPoint );
			Color c1,c2;
			// Moving to A places the A color at the first anchor and B at the second; moving to B
			// swaps them.
			if( VMode == VisualizeMode.VM_TRANS_TO_A )
			{
				c1 = VISUAL_A_COLOR;
				c2 = VISUAL_B_COLOR;
			}
			else
			{
				c1 = VISUAL_B_COLOR;
				c2 = VISUAL_A_COLOR;
			}
			g2.setPaint( new GradientPaint( gPoint1.x, gPoint1.y, c1, gPoint2.x, gPoint2.y, c2 ) );
		}
		Draw( g2 );
	}

	public void setOutGate( Gate gate ) {
		outGate = gate;
	}

	/**
	 * A wire takes one input, so once either end holds an input the area is closed; otherwise a
	 * point within 8 units of any free end is inside.
	 */
	public boolean InsideInputArea( Vector2 p )
	{
		if( Point1Type == EndType.ET_INPUT || Point2Type == EndType.ET_INPUT ) return false;
		if( Point1Type == EndType.ET_FREE && Point1.DistanceFrom( p ) < WIRE_ENDPOINT_BOUNDING_DIST ) return true;
		if( Point2Type == EndType.ET_FREE && Point2.DistanceFrom( p ) < WIRE_ENDPOINT_BOUNDING_DIST ) return true;
		return false;
	}

	/**
	 * Same test for outputs: closed once either end feeds an output.
	 */
	public boolean InsideOutputArea( Vector2 p )
	{
		if( Point1Type == EndType.ET_OUTPUT || Point2Type == EndType.ET_OUTPUT ) return false;
		if( Point1Type == EndType.ET_FREE && Point1.DistanceFrom( p ) < WIRE_ENDPOINT_BOUNDING_DIST ) return true;
		if( Point2Type == EndType.ET_FREE && Point2.DistanceFrom( p ) < WIRE_ENDPOINT_BOUNDING_DIST ) return true;
		return false;
	}

	public FreeInput[] GetFreeInputs()
	{
		if( FInput == null ) return null;
		else return new FreeInput[] { FInput };
	}

	public FreeOutput[] GetFreeOutputs()
	{
		if( FOutput == null ) return null;
		else return new FreeOutput[] { FOutput };
	}

	// Wires act funkily with fragments, so do that grouping/ungrouping here
	public void AppendFragmentToInputSide( Fragment f )
	{
		assert( f != null );
		assert( Point1Type == EndType.ET_OUTPUT || Point2Type == EndType.ET_OUTPUT );
		// If Point1 is not the output end the fragment is prepended and Point1 moves to its first
		// endpoint; otherwise it is appended and Point2 moves to its second endpoint.
		if( Point1Type == EndType.ET_INPUT || Point1Type == EndType.ET_FREE )
		{
			Point1 = f.GetEndPoints()[0];
			sides.add( 0, f );
		}
		else
		{
			Point2 = f.GetEndPoints()[1];
			sides.add( f );
		}
		// Corner points are rebuilt for every neighbouring pair of fragments, wrapping the last to
		// the first, and the bounds grow to include the new fragment.
		int noOfSides = sides.size();
		cornerPoints = new Vector2[noOfSides];
		for( int i = 0; i < noOfSides; ++i )
			cornerPoints[i] = intersection( sides.get(i), sides.get((i+1)%noOfSides) );
		Bounds = Bounds.Combine( f.GetBounds() );
	}

	public void AppendFragmentToOutputSide( Fragment f )
	{
		assert( f != null );
		assert( Point1Type == EndType.ET_INPUT || Point2Type == EndType.ET_INPUT );
		if( Point1Type == EndType.ET_OUTPUT || Point1Type == EndType.ET_FREE )
		{
			Point1 = f.GetEndPoints()[0];
			sides.add( 0, f );
		}
		else
		{
			Point2 = f.GetEndPoints()[1];
			sides.add( f );
		}
		int noOfSides = sides.size();
		cornerPoints = new Vector2[noOfSides];
		for( int i = 0; i < noOfSides; ++i )
			cornerPoints[i] = intersection( sides.get(i), sides.get((i+1)%noOfSides) );
		Bounds = Bounds.Combine( f.GetBounds() );
	}

	public void RemoveInput( Gate rip )
	{
		super.RemoveInput( rip );
		if( Outputs.size() == 0 && Inputs.size() == 0 )
		{
			Disconnect();
			return;
		}
		// A FreeInput is placed where the input was attached so Evaluate still has a source, and
		// that end is then marked free again.
		if( Inputs.size() == 0 )
		{
			FInput = new FreeInput( ((Point1Type == EndType.ET_INPUT) ? Point1 : Point2) );
			FInput.AddOutput( this );	// don't need to add myself as an input, since I know there aren't any
		}
		if( Point1Type == EndType.ET_INPUT ) Point1Type = EndType.ET_FREE;
		else Point2Type = EndType.ET_FREE;
	}

	/**
	 * Mirror of RemoveInput: a FreeOutput takes over the former output end when no outputs remain.
	 */
	public void RemoveOutput( Gate rip )
	{
		super.RemoveOutput( rip );
		if( Outputs.size() == 0 && Inputs.size() == 0 )
		{
			Disconnect();
			return;
		}
		if( Outputs.size() == 0 )
		{
			FOutput = new FreeOutput( ((Point1Type == EndType.ET_OUTPUT) ? Point1 : Point2) );
			FOutput.AddInput( this );
		}
		if( Point1Type == EndType.ET_OUTPUT ) Point1Type = EndType.ET_FREE;
		else Point2Type = EndType.ET_FREE;
	}

	public void Disconnect()
	{
		super.Disconnect();
		FInput = null;
		FOutput = null;
		Point1Type = EndType.ET_FREE;
		Point2Type = EndType.ET_FREE;
	}

	public Gate GetNextGate()
	{
		return null;
	}
	
	/**
	 * Serializes under the element name "wire".
	 */
	public Element ToXML( Document xmldoc )
	{
		return ToXML( xmldoc, xmldoc.createElement( LABEL_WIREGATE ) );
	}
	
	public static final String LABEL_WIREGATE = "wire";
}
