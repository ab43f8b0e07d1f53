package brametro.gates;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import brametro.SketchEvent;
import brametro.Vector2;
import brametro.fragments.Fragment;
import brametro.util.AABB;

/**
 * NAND built from a recognized AndGate plus its Bubble. It takes over the AND gate's wiring and
 * offers up to two free inputs and one free output.
 */
public class NandGate extends NGate {

	protected Vector2 InputPoint;
	protected Vector2 OutputPoint;
	protected FreeInput FInput1;
	protected FreeInput FInput2;
	protected FreeOutput FOutput;

	protected AABB ToggleBounds;

	public NandGate(AndGate gate, Bubble bubble) {
		super(gate, bubble);
		label = "NAND";
		//iterate over the rays, finding an offset normal and the maximum offsets
		Vector2 oCent = OutputBounds.GetCenter();
		Vector2 iCent = InputBounds.GetCenter();
		Vector2 center = oCent.Add(iCent).Divide(2.0f);
		Vector2 forDir = oCent.Subtract(iCent); forDir.Normalize();
		// Both start at zero, so InputPoint never lands ahead of the center and OutputPoint never
		// lands behind it.
		float minDist = 0, maxDist = 0;
		float val;
		for( Fragment f: sides )
			for( Vector2 v: f.GetRawPoints() ) {
				// Signed distance of v from center along forDir. With center (10,10), forDir (1,0)
				// and v (40,12), this gives 30.
				val = (v.x-center.x)*forDir.x + (v.y-center.y)*forDir.y;
				minDist = Math.min(minDist, val);
				maxDist = Math.max(maxDist, val);
			}
		OutputPoint = center.Add(forDir.Multiply(maxDist));
		InputPoint  = center.Add(forDir.Multiply(minDist));
		// Widened to cover the bubble, so the toggle square below is centered on the whole NAND
		// shape.
		Bounds = Bounds.Combine(bubble.GetBounds());
		//initialize the AABB toggle rectangle
		Vector2 c = Bounds.GetCenter();
		// Square of side 2*GATE_TOGGLE_RADIUS around the center of the combined bounds.
		ToggleBounds = new AABB( c.Add(new Vector2(-GATE_TOGGLE_RADIUS, -GATE_TOGGLE_RADIUS)), c.Add(new Vector2(GATE_TOGGLE_RADIUS, GATE_TOGGLE_RADIUS)) );
		//grab the IO from the old gate!
		StealIOFrom(gate);
	}

	//Compute output value
	public void Evaluate() {
		// Starts true so an absent free input leaves the AND unchanged. With no wires and no free
		// inputs, the output comes out false.
		boolean val = true;
		if(FInput1 != null) val &= FInput1.GetOutput();
		if(FInput2 != null) val &= FInput2.GetOutput();
		// Wired inputs are checked only while the result is still true, and the check stops at the
		// first false one.
		if( Inputs.size()>0 & val )
			for( Gate g: Inputs )
				if( !g.GetOutput() ) {
					val = false; break;
				}
		val = !val; //not
		// Outputs are marked dirty only on a change, so propagation stops at gates whose value
		// holds.
		if( Value!=val ) {
			Value = val;
			for( Gate g: Outputs )
				g.SetDirty();
		}
	}

	//Get the logical beginning of input pins
	public Vector2 GetInputPoint( Vector2 p ) {
		//P is irrelevant, branch point is always the same
		return InputPoint;
	}

	//Get output pin position
	public Vector2 GetOutputPoint( Vector2 p ) {
		//P is irrelevant, output point is always the same
		return OutputPoint;
	}

	//Retrieve any free inputs you need to (can just return null if no free inputs are needed)
	//indicate whether the gate has more capacity for inputs
	public FreeInput[] GetFreeInputs() {
		if( FInput1==null && FInput2==null )
			return null;
		else if( FInput1!=null && FInput2==null )
			return new FreeInput[] { FInput1 };
		else if( FInput1==null && FInput2!=null )
			return new FreeInput[] { FInput2 };
		else
			return new FreeInput[] { FInput1, FInput2 };
	}

	//Retrieve any free outputs you need to
	public FreeOutput[] GetFreeOutputs() {
		if( FOutput==null )
			return null;
		else
			return new FreeOutput[] { FOutput };
	}

	//Do your thing for drawing the gate
	public void DrawGate(Graphics2D g2) {
		if( VMode==Gate.VisualizeMode.VM_A )
			g2.setPaint(Gate.VISUAL_A_COLOR);
		else if( VMode==Gate.VisualizeMode.VM_B )
			g2.setPaint(Gate.VISUAL_B_COLOR);
		else if( VMode==Gate.VisualizeMode.VM_TRANS_TO_B || VMode==Gate.VisualizeMode.VM_TRANS_TO_A ) {
			// The gradient runs over a band 0.1 either side of TransitionPercent on the line
			// between the two pins.
			Vector2 gPoint1 = OutputPoint.Interpolate(TransitionPercent-0.1f, InputPoint);
			Vector2 gPoint2 = OutputPoint.Interpolate(TransitionPercent+0.1f, InputPoint);
			Color c1, c2;
			if( VMode==Gate.VisualizeMode.VM_TRANS_TO_A ) {
				c1 = Gate.VISUAL_A_COLOR;
				c2 = Gate.VISUAL_B_COLOR;
			} else {
				c1 = Gate.VISUAL_B_COLOR;
				c2 = Gate.VISUAL_A_COLOR;
			}
			g2.setPaint(new GradientPaint(gPoint1.x, gPoint1.y, c1,
			                              gPoint2.x, gPoint2.y, c2 ) );
		}
		Draw(g2);
	}

	//Override these methods in the case of special gates or collectives
	//which have no free io and need more dynamic products
	public void AddInput( Gate g ) {
		super.AddInput(g);
		// The first wire takes the lower free input and the second the upper. Any further wires
		// leave both null.
		if( Inputs.size()==1 )
			FInput1 = null; 
		else if( Inputs.size()==2 )
			FInput2 = null;
	}
	public void AddOutput( Gate g ) {
		super.AddOutput(g);
		FOutput = null;
	}
	public void RemoveInput( Gate rip ) {
		super.RemoveInput(rip);
		// Free inputs come back in reverse order: the upper one when down to one wire, the lower
		// one when none are left.
		if( Inputs.size()==1 ) {
			FInput2 = new FreeInput( InputPoint.Add(new Vector2(-25f, -15f)));
			FInput2.AddOutput(this);
		} else if( Inputs.size()==0 ) {
			FInput1 = new FreeInput( InputPoint.Add(new Vector2(-25f, 15f)));
			FInput1.AddOutput(this);
		}
	}
	public void RemoveOutput( Gate rip ) {
		super.RemoveOutput(rip);
		// The free output returns only after the last output wire is gone.
		if( Outputs.size()==0 ) {
			FOutput = new FreeOutput( OutputPoint.Add(new Vector2(25f, 0f)) );
			FOutput.AddInput(this);
		}
	}

	/*
	 * Bubbleable implementation
	 */
	public void Disconnect() {
		super.Disconnect();
		FInput1 = new FreeInput( InputPoint.Add(new Vector2(-25f, 15f)));
		FInput2 = new FreeInput( InputPoint.Add(new Vector2(-25f, -15f)));
		FOutput = new FreeOutput( OutputPoint.Add(new Vector2(25f,0f) ));
		FInput1.AddOutput(this);
		FInput2.AddOutput(this);
		FOutput.AddInput(this);
	}

	//Did the event toggle this gate?
	public boolean IsToggleEvent( SketchEvent e ) {
		return ToggleBounds.Contains( e.GetBounds() );
	}

	//Take over the IO of the old gate, generating free IO where needed
	public void StealIOFrom( Gate g ) {
		// Called last in the constructor because the free pins are placed from InputPoint and
		// OutputPoint.
		super.StealIOFrom(g);
		//generate new IO
		if( Outputs.size()>0 )
			FOutput = null;
		else {
			FOutput = new FreeOutput(OutputPoint.Add(new Vector2(25f, 0f)) );
			FOutput.AddInput(this);
		}
		// Two or more inherited wires leave no free input.
		if( Inputs.size()>=2 ) {
			FInput1 = null; FInput2 = null;
		} else if( Inputs.size()==1 ) {
			FInput1 = null;
			FInput2 = new FreeInput( InputPoint.Add(new Vector2(-25f, -15f)));
			FInput2.AddOutput(this);
		} else {
			FInput1 = new FreeInput( InputPoint.Add(new Vector2(-25f, 15f)));
			FInput2 = new FreeInput( InputPoint.Add(new Vector2(-25f, -15f)));
			FInput1.AddOutput(this);
			FInput2.AddOutput(this);
		}
	}

	public static final String LABEL_NANDGATE = "nand";
	public Element ToXML( Document xmldoc ) { return ToXML( xmldoc, xmldoc.createElement(LABEL_NANDGATE) ); }
}
