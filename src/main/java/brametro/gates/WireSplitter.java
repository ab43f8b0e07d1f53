/*
 * Builds a junction gate from a bubble's fragments that forwards one boolean value to any number
 * of outputs, using its center as both input and output point. A new or disconnected splitter gets
 * a FreeInput 25 units left of center and a FreeOutput 25 units right, linked to it. Adding the
 * real input drops the FreeInput, and adding an output drops the FreeOutput. DrawGate orients its
 * transition gradient along the direction from the input, or along the averaged direction toward
 * the outputs when there is no input.
 */
package brametro.gates;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import brametro.Vector2;
import brametro.fragments.Fragment;

/**
 * A WireSplitter sits in one place and passes the value of its single
 * input (or of its free input, if it has no input) to all its outputs.
 */
public class WireSplitter extends Gate
{
	protected Vector2 IOPoint;
	protected FreeInput FInput;
	protected FreeOutput FOutput;
	protected float BoundsRadius;

	/**
	 * Input and output share one area, and BoundsRadius is half the longer side, so 20 by 10
	 * bounds give a radius of 10 for the gradient span.
	 */
	public WireSplitter( Bubble b )
	{
		super( b.GetFragments(), 0.0, null, null );
		InputBounds = bbox;
		OutputBounds = bbox;
		IOPoint = Bounds.GetCenter();
		BoundsRadius = Math.max( Bounds.GetHeight(), Bounds.GetWidth() )/2.0f;
		FInput = new FreeInput( IOPoint.Add( new Vector2( -25.0f, 0.0f ) ) );
		FOutput = new FreeOutput( IOPoint.Add( new Vector2( 25.0f, 0.0f ) ) );
		FInput.AddOutput( this );
		FOutput.AddInput( this );
	}

	public void Evaluate()
	{
		assert( Inputs.size() <= 1 );	// Really with only one
		boolean val = false;
		// The free input is read first and then overwritten by a real input, so a connected input
		// wins; the value is false when neither exists.
		if( FInput != null ) val = FInput.GetOutput();
		if( Inputs.size() >= 1 ) val = Inputs.get(0).GetOutput();
		if( Value != val )
		{
			Value = val;
			for( Gate g : Outputs ) g.SetDirty();
		}
	}

	public void Draw( Graphics2D g2 )
	{
		for( Fragment f : sides )
			f.DrawRaw( g2 );
	}

	public void Draw( Graphics2D g2, Color c )
	{
		g2.setColor( c );
		for( Fragment f : sides )
			f.DrawRaw( g2 );
	}
	
	public void DrawSim( Graphics2D g2 ) {
		if( Value ) Draw( g2, SET_COLOR );
		else Draw( g2, CLEAR_COLOR );
	}

	public void DrawGate( Graphics2D g2 )
	{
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
			Vector2 gPoint1, gPoint2;
			// Without an input, unit directions toward each output are summed; with no outputs, or
			// outputs that cancel such as one directly left and one directly right, the sum is
			// zero and falls back to +x.
			if( Inputs.size() == 0 )
			{
				// gradient runs along the averaged direction towards the outputs
				Vector2 thisCenter = Bounds.GetCenter();
				Vector2 sumDir = new Vector2();
				for( Gate g : Outputs )
				{
					Vector2 dir = g.GetBounds().GetCenter().Subtract( thisCenter );
					dir.Normalize();
					sumDir = sumDir.Add( dir );
				}
				if( sumDir.x == 0.0f && sumDir.y == 0.0f )
				{
					sumDir.x = 1.0f;
				}
				sumDir.Normalize();
				// The anchors sit BoundsRadius before and after the center, so the gradient spans
				// the splitter's full width along that direction.
				gPoint1 = thisCenter.Add( sumDir.Multiply( -BoundsRadius ) );
				gPoint2 = thisCenter.Add( sumDir.Multiply( BoundsRadius ) );
			}
			else
			{
				// gradient runs along the direction from the input to this splitter
				Vector2 inputCenter = Inputs.get(0).Bounds.GetCenter();
				Vector2 thisCenter = Bounds.GetCenter();
				Vector2 cascadeDir = thisCenter.Subtract( inputCenter );
				cascadeDir.Normalize();
				gPoint1 = thisCenter.Add( cascadeDir.Multiply( -BoundsRadius ) );
				gPoint2 = thisCenter.Add( cascadeDir.Multiply( BoundsRadius ) );
			}
			Color c1,c2;
			// Moving to A places the B color at the upstream anchor and A downstream; moving to B
			// swaps them.
			if( VMode == VisualizeMode.VM_TRANS_TO_A )
			{
				c1 = VISUAL_B_COLOR;
				c2 = VISUAL_A_COLOR;
			}
			else
			{
				c1 = VISUAL_A_COLOR;
				c2 = VISUAL_B_COLOR;
			}
			g2.setPaint( new GradientPaint( gPoint1.x, gPoint1.y, c1, gPoint2.x, gPoint2.y, c2 ) );
		}
		Draw( g2 );
	}

	/**
	 * The center is offered for an input only while none exists, matching the single-input limit
	 * in AddInput.
	 */
	public Vector2 GetInputPoint( Vector2 p )
	{
		if( Inputs.size() == 0 ) return IOPoint;
		else return null;
	}

	public Vector2 GetOutputPoint( Vector2 p )
	{
		return IOPoint;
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

	/**
	 * A second input throws; the first removes the FreeInput so Evaluate reads the real input.
	 */
	public void AddInput( Gate g )
	{
		if( Inputs.size() >= 1 )
		{
			throw new RuntimeException( "Error - tried to add another input to a wire splitter." );
		}
		super.AddInput( g );
		FInput = null;
	}

	public void AddOutput( Gate g )
	{
		super.AddOutput( g );
		FOutput = null;
	}

	public Gate GetNextGate()
	{
		return null;
	}

	public void Disconnect()
	{
		super.Disconnect();
		FInput = new FreeInput( IOPoint.Add( new Vector2( -25.0f, 0.0f ) ) );
		FOutput = new FreeOutput( IOPoint.Add( new Vector2( 25.0f, 0.0f ) ) );
		FInput.AddOutput( this );
		FOutput.AddInput( this );
	}
	
	public Element ToXML( Document xmldoc )
	{
		return ToXML( xmldoc, xmldoc.createElement( LABEL_WIRESPLITTERGATE ) );
	}
	
	public static final String LABEL_WIRESPLITTERGATE = "wiresplitter";
}
