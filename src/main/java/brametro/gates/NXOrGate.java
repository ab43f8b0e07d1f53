/*
 * Models an XNOR gate: it outputs true when an even number of its inputs are true, counting both
 * wired gates and free input terminals. One constructor builds it from an XOR gate and a bubble;
 * the other builds it from a NOR gate plus an extra input stroke and recomputes the merged box and
 * end points itself. For zero, one or two connected inputs, both free terminals exist at zero,
 * only FInput2 at one, and none at two. AddInput, RemoveInput and StealIOFrom keep that pattern.
 */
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
import brametro.util.AABB;

/*
 * XNOR gate, built either from an XOR gate with a bubble
 * or from a NOR gate with an extra input line.
 */
public class NXOrGate extends NGate
{
    protected Vector2 InputPoint, OutputPoint;
    protected FreeInput FInput1, FInput2;
    protected FreeOutput FOutput;
    
    protected AABB ToggleBounds;
    
    //STATIC XML CONSTS
    public final static String LABEL_NXORGATE = "nxor";
    
    public NXOrGate(XorGate x,Bubble b)
    {
        super(x,b);
        
        label = "XNOR";
        bubblezone = x.bubblezone;
        
        Vector2 oCent = OutputBounds.GetCenter();
        Vector2 iCent = InputBounds.GetCenter();
        
        Vector2 center = oCent.Add(iCent).Divide(2.0f);
        
        // Each stroke point is measured along the unit input-to-output direction from the midpoint
        // of the two region centres, and the extremes give InputPoint and OutputPoint.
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

        // and copy the inputs/outputs
        StealIOFrom(x);
        
        //dupe code
        if (Inputs.size() == 0)
        {
            FInput2 = new FreeInput(InputPoint.Add(new Vector2(-25.0f, -15.0f)));
       
            FInput2.AddOutput(this);
        }
        if (Inputs.size() == 0)
        {
            FInput1 = new FreeInput(InputPoint.Add(new Vector2(-25.0f,  15.0f)));
       
            FInput1.AddOutput(this);
        }
        
        // A gate with no connected output gets a free output 25 units right of OutputPoint.
        if (Outputs.size() == 0)
        {
            FOutput = new FreeOutput(OutputPoint.Add(new Vector2(25.0f, 0.0f)));
       
            FOutput.AddInput(this);
        }
        
        // The toggle square is centred on the XOR's bounds, which NGate already widened with the
        // bubble.
        Vector2 c = Bounds.GetCenter();
        ToggleBounds = new AABB( c.Add(new Vector2(-GATE_TOGGLE_RADIUS, -GATE_TOGGLE_RADIUS)), c.Add(new Vector2(GATE_TOGGLE_RADIUS, GATE_TOGGLE_RADIUS)));
    }
    
    public NXOrGate(NorGate x, ArrayList<Fragment> line, boolean flip)
    {
        super(x,line,flip);
        
        // The NOR's value is copied without negation, and its geometry, input and colour are
        // reused before the box is rebuilt from the NOR strokes merged with the new line.
        value = x.value;
        sides = CombineGate(x, line);
        cornerPoints = x.cornerPoints;
        bbox = x.bbox;
        bubblezone = x.bubblezone;
        input = x.input;
        Bounds = x.Bounds;
        error = x.error;
        label = "XNOR";
        color = x.color;
        // The box covers every merged point, with corners in the same order as in NGate.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        Vector2[] bboxCornerPoints = new Vector2[4];
        for (Fragment frag : sides)
        {
            
            for (Vector2 vec : frag.GetRawPoints())
            {
                if (vec.x < minX) minX = vec.x;
                if (vec.x > maxX) maxX = vec.x;
                if (vec.y < minY) minY = vec.y;
                if (vec.y > maxY) maxY = vec.y;
            }
        }
        
        bboxCornerPoints[0] = new Vector2(minX, maxY);
        bboxCornerPoints[1] = new Vector2(maxX, maxY);
        bboxCornerPoints[2] = new Vector2(maxX, minY);
        bboxCornerPoints[3] = new Vector2(minX, minY);
        
        bbox = new BBox(bboxCornerPoints);
            
            
        InputBounds = bbox.leftBBox;
        OutputBounds = bbox.rightBBox;
        
        Vector2 oCent = OutputBounds.GetCenter();
        Vector2 iCent = InputBounds.GetCenter();
        
        Vector2 center = oCent.Add(iCent).Divide(2.0f);
        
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
        
        // Bounds grow by each fragment of the added line, so the toggle square below is centred on
        // the gate together with the line.
        for (Fragment f : line)
            Bounds = Bounds.Combine(f.GetBounds());
        
        // and copy the inputs/outputs
        StealIOFrom(x);
        
        Vector2 c = Bounds.GetCenter();
        ToggleBounds = new AABB( c.Add(new Vector2(-GATE_TOGGLE_RADIUS, -GATE_TOGGLE_RADIUS)), c.Add(new Vector2(GATE_TOGGLE_RADIUS, GATE_TOGGLE_RADIUS)));
}
    
    @Override
    public void Evaluate()
    {
        // XOR the free inputs, then the connected ones, and invert.
        
        boolean val = false;
        // Each true input flips val, so val ends true for an odd count and the inversion gives
        // XNOR. For example, true plus false yields false, and true plus true yields true. With
        // nothing attached the result is true.
        if (FInput1 != null)
          val ^= FInput1.GetOutput();
        if (FInput2 != null)
          val ^= FInput2.GetOutput();
        if (Inputs.size() > 0) {
            for (Gate g : Inputs) {
              val ^= g.GetOutput();
            }
        }
        
        val = !val;
        
        // Downstream gates are dirtied only when the output actually changes.
        if (Value != val)
        {
            Value = val;
            for (Gate g : Outputs)
                g.SetDirty();
        }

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
        // Returns null when both terminals are gone; otherwise it returns an array of the ones
        // present, FInput1 first.
        if (FInput1 == null && FInput2 == null)
            return null;
            
        if (FInput1 != null && FInput2 == null)
            return new FreeInput[]
            {
                FInput1
            };
        if (FInput1 == null && FInput2 != null)
            return new FreeInput[]
            {
                FInput2
            };
        return new FreeInput[] {FInput1,FInput2};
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
        // Solid colours are used in the two visual modes, and a narrow gradient around
        // TransitionPercent is used during transitions. Only the paint is set before the strokes
        // are drawn.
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
        // Removals unwind AddInput in reverse: dropping to one connection restores FInput2, and
        // dropping to none restores FInput1, so the terminal pattern matches the count.
        if (Inputs.size() == 1)
        {
            FInput2 = new FreeInput(InputPoint.Add(new Vector2(-25.0f, -15.0f)));
       
            FInput2.AddOutput(this);
        }
        else if (Inputs.size() == 0)
        {
            FInput1 = new FreeInput(InputPoint.Add(new Vector2(-25.0f, 15.0f)));
       
            FInput1.AddOutput(this);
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
        // Disconnect leaves no connections, so all three free terminals are rebuilt and wired.
        FInput1 = new FreeInput(InputPoint.Add(new Vector2(-25.0f, 15.0f)));
        FInput2 = new FreeInput(InputPoint.Add(new Vector2(-25.0f, -15.0f)));
        FOutput = new FreeOutput(OutputPoint.Add(new Vector2(25.0f, 0.0f)));
        
        FInput1.AddOutput(this);
        FInput2.AddOutput(this);
        FOutput.AddInput(this);
    }
    
    @Override
    public boolean IsToggleEvent(SketchEvent se)
    {
        // Reads this class's ToggleBounds, which hides the NGate field, so hits are tested against
        // the square built in these constructors.
        return ToggleBounds.Contains(se.GetBounds());
    }
    
    @Override
    public void StealIOFrom(Gate g)
    {
        super.StealIOFrom(g);
        
        if (Outputs.size() > 0)
            FOutput = null;
        else {
            FOutput = new FreeOutput(OutputPoint.Add(new Vector2(25.0f, 0.0f)));
            
            FOutput.AddInput(this);
        }
        // Two or more stolen inputs leave no free inputs, one leaves only FInput2, and none builds
        // both: FInput1 at (-25,15) and FInput2 at (-25,-15) from InputPoint.
        if (Inputs.size() >= 2)
        {
            FInput1 = null;
            FInput2 = null;
        } else if (Inputs.size() == 1) {
          FInput1 = null;
          FInput2 = new FreeInput(InputPoint.Add(new Vector2(-25.0f,  -15.0f)));
            
          FInput2.AddOutput(this);
        } else {
            FInput1 = new FreeInput(InputPoint.Add(new Vector2(-25.0f,  15.0f)));
            FInput2 = new FreeInput(InputPoint.Add(new Vector2(-25.0f, -15.0f)));
        
            FInput1.AddOutput(this);
            FInput2.AddOutput(this);
        }
    }
    
    @Override
    public Element ToXML(Document xmldoc)
    {
        return ToXML(xmldoc, xmldoc.createElement(LABEL_NXORGATE));
    }
    
    @Override
    public void AddInput(Gate g)
    {
      super.AddInput(g);
      // The first connection takes FInput1's place and the second takes FInput2's; the asserts
      // check that the terminals match the count before the change.
      if (Inputs.size() == 1)
      {
        assert(FInput2 != null);
        FInput1 = null;
      } else if (Inputs.size() == 2)
      {
        assert(FInput1 == null);
        FInput2 = null;
      }
    }
    
    @Override
    public void AddOutput(Gate g)
    {
        super.AddOutput(g);
        // A connected output takes the free output terminal's place.
        FOutput = null;
    }
}
