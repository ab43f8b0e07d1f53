/*
 * Models a NOT gate drawn with a bubble: it outputs the inverse of its single input, and true when
 * nothing is attached. The constructor projects the stroke points onto the input-to-output axis to
 * find the two end points, then takes over the source gate's connections. A side with no connected
 * gate gets a free terminal 25 units beyond that end, left for the input and right for the output.
 * Add, remove, steal and disconnect swap connections and free terminals on that basis.
 */
package brametro.gates;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import brametro.Vector2;
import brametro.fragments.Fragment;
import brametro.util.AABB;

public class NNotGate extends NGate
{

    protected Vector2 InputPoint, OutputPoint;
    protected FreeInput FInput;
    protected FreeOutput FOutput;
    
    protected AABB ToggleBounds;
    
    //STATIC XML CONSTS
    public final static String LABEL_NNOTGATE = "nnot";

    public NNotGate(Gate g, Bubble b)
    {
        super(g,b);
        
        // Replaces the "N" plus source label that NGate set.
        label = "NOT";
        
        Vector2 oCent = OutputBounds.GetCenter();
        Vector2 iCent = InputBounds.GetCenter();
        
        Vector2 center = oCent.Add(iCent).Divide(2.0f);
        
        // Each stroke point is projected on the unit vector from input centre to output centre,
        // measured from their midpoint. With centre (5,0), direction (1,0) and points at x 0..12,
        // projections run -5..7, giving InputPoint (0,0) and OutputPoint (12,0). Starting min and
        // max at zero keeps the centre inside the range.
        Vector2 forDir = oCent.Subtract(iCent);
        forDir.Normalize();
        float minDist=0.0f, maxDist=0.0f;
        
        for(Fragment f : sides)
            for(Vector2 v : f.GetRawPoints())
            {
                float val = (v.x-center.x)*forDir.x + (v.y-center.y)*forDir.y;
                minDist = Math.min(minDist,val);
                maxDist = Math.max(maxDist,val);
            }
            
        OutputPoint =center.Add(forDir.Multiply(maxDist));
        InputPoint =center.Add(forDir.Multiply(minDist));
        
        Bounds = Bounds.Combine(b.GetBounds());
        
        Vector2 c = Bounds.GetCenter();
        ToggleBounds = new AABB( c.Add(new Vector2(-GATE_TOGGLE_RADIUS, -GATE_TOGGLE_RADIUS)), c.Add(new Vector2(GATE_TOGGLE_RADIUS, GATE_TOGGLE_RADIUS)));
        
        
        // and copy the inputs/outputs
        
        StealIOFrom(g);
    }

    @Override
    public void Evaluate()
    {
        assert(Inputs.size() <= 1);
        
        // simply invert the sole input
        // (notgate limits this to a single input)
        
        boolean val = true;
        // A connected gate takes precedence over the free input because it is read last. For
        // example, an input reading true makes the gate false.
        if (FInput != null)
            val = !FInput.GetOutput();
        if (Inputs.size() == 1)
            val = !Inputs.get(0).GetOutput();
        
        // Downstream gates are marked dirty only on a real change, so a steady output does not
        // trigger further re-evaluation.
        if (Value != val)
        {
            Value = val;
            for (Gate g : Outputs)
                g.SetDirty();
        }

    }
    
    @Override
    public void AddInput(Gate g)
    {
        // A second connection is refused with an exception; the first one takes the free input
        // terminal's place.
        if (Inputs.size() >= 1)
            throw new RuntimeException("Error - Attempting to add more than one thing to a NOT gate's input!");
        
        super.AddInput(g);
        FInput = null;
    }
    
    @Override
    public void AddOutput(Gate g)
    {
        super.AddOutput(g);
        FOutput = null;
    }

    @Override
    public Vector2 GetInputPoint(Vector2 p)
    {
        return InputPoint;
    }

    @Override
    public Vector2 GetOutputPoint(Vector2 p)
    {
        return OutputPoint;
    }
    
    // Needed for simulation start/end
    @Override
    public FreeInput[] GetFreeInputs()
    {
        // Returns null, not an empty array, when the input is connected, so callers must test for
        // null.
        if (FInput == null)
            return null;
        return new FreeInput[]
        {
            FInput
        };
    }
    
    @Override
    public FreeOutput[] GetFreeOutputs()
    {
        if (FOutput == null)
            return null;
        return new FreeOutput[]
        {
            FOutput
        };
    }
    
    @Override
    public void DrawGate(Graphics2D g2)
    {
        // Only the paint is set here. In the transition modes a gradient spans points 0.1 either
        // side of TransitionPercent between OutputPoint and InputPoint, with the colour order set
        // by the transition's direction; any other mode keeps the current paint.
        if (VMode == VisualizeMode.VM_A)
            g2.setPaint(VISUAL_A_COLOR);
        else if (VMode == VisualizeMode.VM_B)
            g2.setPaint(VISUAL_B_COLOR);
        else if (VMode == VisualizeMode.VM_TRANS_TO_B || VMode == VisualizeMode.VM_TRANS_TO_A)
        {
            Vector2 gPoint1 = OutputPoint.Interpolate(TransitionPercent - 0.1f, InputPoint);
            Vector2 gPoint2 = OutputPoint.Interpolate(TransitionPercent + 0.1f, InputPoint);
            
            Color c1, c2;
            
            if (VMode == VisualizeMode.VM_TRANS_TO_A)
            {
                c1 = VISUAL_A_COLOR;
                c2 = VISUAL_B_COLOR;
            }
            else
            {
                c1 = VISUAL_B_COLOR;
                c2 = VISUAL_A_COLOR;
            }
            
            g2.setPaint(new GradientPaint(gPoint1.x, gPoint1.y, c1, gPoint2.x, gPoint2.y, c2));
        }
        Draw(g2);
    }

    @Override
    public void RemoveInput(Gate rip)
    {
        super.RemoveInput(rip);
        if (Inputs.size() == 0)
        {
            // Once the last input is gone, a free input 25 units left of InputPoint is created and
            // wired to feed this gate.
            FInput = new FreeInput(InputPoint.Add(new Vector2(-25.0f, 0.0f)));
            
            FInput.AddOutput(this);
        }
    }
    
    @Override
    public void RemoveOutput(Gate rip)
    {
        super.RemoveOutput(rip);
        if (Outputs.size() == 0)
        {
            FOutput = new FreeOutput(OutputPoint.Add(new Vector2(25.0f, 0.0f)));
            
            FOutput.AddInput(this);
        }
    }
    
    @Override
    public void Disconnect()
    {
        super.Disconnect();
        // With every connection dropped, both ends get fresh free terminals.
        FInput = new FreeInput(InputPoint.Add(new Vector2(-25.0f, 0.0f)));
        FOutput = new FreeOutput(OutputPoint.Add(new Vector2(25.0f, 0.0f)));
        
        FInput.AddOutput(this);
        FOutput.AddInput(this);
    }
    
    @Override
    public void StealIOFrom(Gate g)
    {
        super.StealIOFrom(g);

        // The connections copied by the superclass decide each side: a taken side drops its free
        // terminal, and an empty one gets a new terminal wired to this gate.
        if (Outputs.size() >= 1)
            FOutput = null;
        else
        {
            FOutput = new FreeOutput(OutputPoint.Add(new Vector2(25.0f, 0.0f)));
            
            FOutput.AddInput(this);
        }

        if (Inputs.size() >= 1)
            FInput = null;
        else
        {
            FInput = new FreeInput(InputPoint.Add(new Vector2(-25.0f, 0.0f)));
            
            FInput.AddOutput(this);
        }
    }
    
    @Override
    public boolean InsideInputArea(Vector2 p)
    {
        assert(p != null && Inputs.size() <= 1);
        
        // Don't allow snapping if we're full
        if (Inputs.size() == 1)
            return false;
        else
            return super.InsideInputArea(p);
    }
    
    @Override
    public Element ToXML(Document xmldoc)
    {
        return ToXML(xmldoc, xmldoc.createElement(LABEL_NNOTGATE));
    }
}
