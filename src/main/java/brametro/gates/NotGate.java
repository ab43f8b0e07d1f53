package brametro.gates;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import brametro.SketchEvent;
import brametro.Vector2;
import brametro.fragments.Fragment;
import brametro.recognition.GateDescriptor;
import brametro.util.AABB;
import brametro.visual.FadeLabel;

/**
 * Single-input inverter recognized from its own strokes. It has no separate bubble and allows at
 * most one wired input.
 */
public class NotGate extends Gate implements Bubbleable {

	private Vector2 InputPoint;
	private Vector2 OutputPoint;
	private FreeInput FInput;
	private FreeOutput FOutput;

	protected AABB ToggleBounds;

	public NotGate( ArrayList<Fragment> sides, double error,
	                ArrayList<GateDescriptor> potentialGates, Vector2[] inputPoints )
	{
		super( sides, error, potentialGates, inputPoints );
		label = "NOT";
		color = Color.RED;
		//dig the InputBounds and OutputBounds yo...
		InputBounds = bbox.leftBBox;
		OutputBounds = bbox.rightBBox;
		//and iterate over the rays finding offsets
		Vector2 oCent = OutputBounds.GetCenter();
		Vector2 iCent = InputBounds.GetCenter();
		Vector2 center = oCent.Add(iCent).Divide(2.0f);
		Vector2 forDir = oCent.Subtract(iCent);
		forDir.Normalize();
		float minDist = 0f, maxDist = 0f;
		float val;
		for( Fragment f: sides )
			for( Vector2 v: f.GetRawPoints() ) {
				val = (v.x-center.x)*forDir.x + (v.y-center.y)*forDir.y;
				minDist = Math.min(minDist, val);
				maxDist = Math.max(maxDist, val);
			}
		OutputPoint = center.Add(forDir.Multiply(maxDist));
		InputPoint  = center.Add(forDir.Multiply(minDist));
		//create the free IO, then the AABB toggle rectangle
		FInput = new FreeInput( InputPoint.Add(new Vector2(-25f, 0f)));
		FOutput = new FreeOutput( OutputPoint.Add(new Vector2(25f,0f) ));
		FInput.AddOutput(this);
		FOutput.AddInput(this);
		Vector2 c = Bounds.GetCenter();
		// Centered on the gate's own Bounds, with no bubble to widen them.
		ToggleBounds = new AABB( c.Add(new Vector2(-GATE_TOGGLE_RADIUS, -GATE_TOGGLE_RADIUS)), c.Add(new Vector2(GATE_TOGGLE_RADIUS, GATE_TOGGLE_RADIUS)) );
	}

	//When an event occurs (and this thing is in the queue), compute output
	public void Evaluate() {
		assert Inputs.size()<=1;

		// Stays true only when there is neither a free nor a wired input.
		boolean val = true;
		if( FInput!=null ) val = !FInput.GetOutput();
		// Read after the free input, so a wired input decides the value if both are present.
		if( Inputs.size()==1 ) val = !Inputs.get(0).GetOutput();
		// Outputs are marked dirty only when the value flips.
		if( Value!=val ) {
			Value = val;
			for( Gate g: Outputs )
				g.SetDirty();
		}
	}

	//Draw the gate raw
	public void Draw(Graphics2D g2) {
		for( Fragment f: sides )
			f.DrawRaw(g2);
	}
	public void Draw(Graphics2D g2, Color c) {
		g2.setColor(c);
		for( Fragment f: sides )
			f.DrawRaw(g2);
	}
	public void DrawSim(Graphics2D g2) {
		if( this.Value)
			this.Draw(g2, Gate.SET_COLOR);
		else
			this.Draw(g2, Gate.CLEAR_COLOR);
	}
	public void DrawGate(Graphics2D g2) {
		if( VMode==Gate.VisualizeMode.VM_A )
			g2.setPaint(Gate.VISUAL_A_COLOR);
		else if( VMode==Gate.VisualizeMode.VM_B )
			g2.setPaint(Gate.VISUAL_B_COLOR);
		else if( VMode==Gate.VisualizeMode.VM_TRANS_TO_B || VMode==Gate.VisualizeMode.VM_TRANS_TO_A ) {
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
		this.Draw(g2);
	}

	//Get the logical beginning of input pins
	public Vector2 GetInputPoint( Vector2 p ) {
		// Null once an input is wired, since the gate takes no second input.
		if( Inputs.size()==0 )
			return InputPoint;
		else
			return null;
	}

	//Get output pin position
	public Vector2 GetOutputPoint( Vector2 p ) {
		//P is irrelevant, output point is always the same
		return OutputPoint;
	}

	//Is the point in input area?
	public boolean InsideInputArea( Vector2 p ) {
		assert(p!=null && Inputs.size()<=1);
		// A connected input area accepts nothing more.
		if( Inputs.size()==1 )
			return false;
		else
			return super.InsideInputArea( p );
	}

	//Override these methods in the case of special gates or collectives
	//which have no free io and need more dynamic products
	public void AddInput( Gate g ) {
		// A second input wire throws rather than attaching or being ignored.
		if( Inputs.size()>=1 ) throw new RuntimeException(
			"Error - Attempting to add more than one thing to a NOT gate's input!" );
		super.AddInput(g);
		// The wire replaces the free input, so only one of them drives Evaluate.
		FInput = null;
	}
	public void AddOutput( Gate g ) {
		super.AddOutput(g);
		FOutput = null;
	}

	//Retrieve any free inputs you need to (can just return null if no free inputs are needed)
	public FreeInput[] GetFreeInputs() {
		if( FInput==null )
			return null;
		else
			return new FreeInput[] { FInput };
	}

	//Retrieve any free outputs you need to
	public FreeOutput[] GetFreeOutputs() {
		if( FOutput==null )
			return null;
		else
			return new FreeOutput[] { FOutput };
	}

	//Get the gate glyph
	public FadeLabel GetLabel() { return new FadeLabel( label, Bounds.GetCenter(), this); }

	/*
	 * Bubbleable implementation
	 */

	//Did the event toggle this gate?
	public boolean IsToggleEvent( SketchEvent e ) {
		return ToggleBounds.Contains( e.GetBounds() );
	}
	public void RemoveInput( Gate rip ) {
		super.RemoveInput(rip);
		// The free input returns only when the single wire is removed.
		if( Inputs.size()==0 ) {
			FInput = new FreeInput( InputPoint.Add(new Vector2(-25f, 0f)));
			FInput.AddOutput(this);
		}
	}
	public void RemoveOutput( Gate rip ) {
		super.RemoveOutput(rip);
		if( Outputs.size()==0 ) {
			FOutput = new FreeOutput( OutputPoint.Add(new Vector2(25f, 0f)) );
			FOutput.AddInput(this);
		}
	}

	//Do a total disconnect
	public void Disconnect() {
		// After the base class drops all wiring, fresh free pins are attached on both sides.
		super.Disconnect();
		FInput = new FreeInput( InputPoint.Add(new Vector2(-25f, 0f)));
		FOutput = new FreeOutput( OutputPoint.Add(new Vector2(25f,0f) ));
		FInput.AddOutput(this);
		FOutput.AddInput(this);
	}

	//Steal the IO from the old gate, generate new frees if necessary
	public void StealIOFrom(Gate g) {
		super.StealIOFrom(g);

		if( Outputs.size()>0 )
			FOutput = null;
		else {
			FOutput = new FreeOutput(OutputPoint.Add(new Vector2(25f, 0f)) );
			FOutput.AddInput(this);
		}

		// At most one inherited input, so a free input is created only when there is none.
		if( Inputs.size()>0 )
			FInput = null;
		else {
			FInput = new FreeInput( InputPoint.Add(new Vector2(-25f, 0f)));
			FInput.AddOutput(this);
		}
	}
	
	public static final String LABEL_NOTGATE = "not";
	public Element ToXML( Document xmldoc ) { return ToXML( xmldoc, xmldoc.createElement(LABEL_NOTGATE) ); }
}
