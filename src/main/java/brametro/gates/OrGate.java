/*
 * Models a sketched OR gate. The constructor projects every stroke point onto the axis between the
 * left and right boxes to find the input and output points, places two free inputs and one free
 * output near them, and sets a toggle box at the gate center. Evaluate ORs the free inputs with
 * the connected gates' outputs and marks downstream gates dirty only when the value changes. The
 * connection methods keep the free placeholders in step with the real input and output counts, and
 * the drawing methods choose a color or paint before redrawing the raw strokes.
 */
package brametro.gates;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import brametro.SketchEvent;
import brametro.Vector2;
import brametro.fragments.Fragment;
import brametro.recognition.GateDescriptor;
import brametro.util.AABB;
import brametro.visual.FadeLabel;

/**
 * Interprets a component as a logical OR.
 **/
public class OrGate extends Gate implements Bubbleable
{
  protected Vector2 InputPoint;
  protected Vector2 OutputPoint;
  protected FreeInput FInput1;
  protected FreeInput FInput2;
  protected FreeOutput FOutput;
  protected AABB ToggleBounds;
  public static final String LABEL_ORGATE = "or";  //XML label

  public OrGate(ArrayList<Fragment> sides, double error, ArrayList<GateDescriptor> potentialGates, Vector2[] inputPoints)
  {
    super(sides, error, potentialGates, inputPoints);

    //Figure out the input and output points.
    InputBounds = bbox.leftBBox;
    OutputBounds = bbox.rightBBox;

    label = "OR";
    color = Color.GREEN;

    //Project all stroke points onto the axis from the input box center to the
    //output box center; the extremes give the input and output points.
    Vector2 oCent = OutputBounds.GetCenter();
    Vector2 iCent = InputBounds.GetCenter();

    Vector2 center = oCent.Add(iCent).Divide(2);
    Vector2 forDir = oCent.Subtract(iCent);
    forDir.Normalize();

    // Both extremes start at zero, which is the center, so the input point never lies past the
    // center toward the output, and the output point never lies past it toward the input. For
    // example, if every projection falls in [3, 40], InputPoint becomes the center itself.
    float minDist = 0;
    float maxDist = 0;
    for(Fragment f : sides) {
      //Find distances for all raw points
      for(Vector2 v : f.GetRawPoints()) {
        //D = ((x - x0)a + (y - y0)b) / ||a²+b²||
        //x0, y0 = center of box
        //Direction, a, b, must be normalized
        float val = (v.x - center.x)*forDir.x + (v.y - center.y)*forDir.y; //D
        minDist = Math.min(minDist, val);
        maxDist = Math.max(maxDist, val);
      }
    }
    
    // Each endpoint is the center moved along the unit axis by the extreme projection. A minDist
    // of -30 puts InputPoint 30 units toward the input box.
    OutputPoint = center.Add(forDir.Multiply(maxDist));
    InputPoint = center.Add(forDir.Multiply(minDist)); 
    
    // The placeholders sit at fixed screen offsets, 25 left and 15 above or below the input point,
    // whatever the gate's orientation. The output placeholder sits 25 right of the output point.
    FInput1 = new FreeInput(InputPoint.Add(new Vector2(-25, 15)));
    FInput2 = new FreeInput(InputPoint.Add(new Vector2(-25, -15)));
    FOutput = new FreeOutput(OutputPoint.Add(new Vector2(25, 0)));
    FInput1.AddOutput(this);
    FInput2.AddOutput(this);
    FOutput.AddInput(this);

    Vector2 c = Bounds.GetCenter();
    ToggleBounds = new AABB(c.Add(new Vector2(-GATE_TOGGLE_RADIUS, -GATE_TOGGLE_RADIUS)), c.Add(new Vector2(GATE_TOGGLE_RADIUS, GATE_TOGGLE_RADIUS)));
  }

  @Override
  public void Evaluate()
  {
    boolean val = false;
    // Each later source is read only while val is still false, so the first true input decides the
    // result.
    if(FInput1 != null)
      val = FInput1.GetOutput();
    if(FInput2 != null && !val)
      val = FInput2.GetOutput();
    if(Inputs.size() > 0 && !val) {
      for(Gate g : Inputs) {
        if(g.GetOutput()) {
          val = true;
          break;
        }
      }
    }

    //Only mark outputs as dirty if the value actually changes
    if(Value != val) {
      Value = val;
      for(Gate g : Outputs)
        g.SetDirty();
    }
  }

  @Override
  public void Draw(Graphics2D g2)
  {
    for(Fragment f : sides)
      f.DrawRaw(g2);
  }

  @Override
  public void Draw(Graphics2D g2, Color c)
  {
    g2.setColor(c);
    Draw(g2);
  }

  @Override
  public void DrawSim(Graphics2D g2)
  {
    if(Value) {
      Draw(g2, SET_COLOR);
    } else {
      Draw(g2, CLEAR_COLOR);
    }
  }

  @Override
  public void DrawGate(Graphics2D g2)
  {
    // In any other mode the paint is left as it is, and Draw uses whatever paint is current.
    if(VMode == VisualizeMode.VM_A)
      g2.setPaint(VISUAL_A_COLOR);
    else if(VMode == VisualizeMode.VM_B)
      g2.setPaint(VISUAL_B_COLOR);
    else if(VMode == VisualizeMode.VM_TRANS_TO_B || VMode == VisualizeMode.VM_TRANS_TO_A) {
      //Gradient centered on the transition percentage along the output-to-input axis
      Vector2 gPoint1 = OutputPoint.Interpolate(TransitionPercent - .1f, InputPoint);
      Vector2 gPoint2 = OutputPoint.Interpolate(TransitionPercent + .1f, InputPoint);
      Color c1, c2;
      if(VMode == VisualizeMode.VM_TRANS_TO_A) {
        c1 = VISUAL_A_COLOR;
        c2 = VISUAL_B_COLOR;
      } else {
        c1 = VISUAL_B_COLOR;
        c2 = VISUAL_A_COLOR;
      }
      g2.setPaint(new GradientPaint(gPoint1.x, gPoint1.y, c1, gPoint2.x, gPoint2.y, c2));
    }
    Draw(g2);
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

  @Override
  public FreeInput[] GetFreeInputs()
  {
    // Returns null rather than an empty array once both inputs are wired, so callers must check
    // for null.
    if(FInput1 == null && FInput2 == null)
      return null;
    if(FInput1 != null && FInput2 == null)
      return new FreeInput[] {FInput1};
    if(FInput1 == null && FInput2 != null)
      return new FreeInput[] {FInput2};
    return new FreeInput[] {FInput1, FInput2};
  }

  @Override
  public FreeOutput[] GetFreeOutputs()
  {
    if(FOutput == null)
      return null;
    return new FreeOutput[] {FOutput};
  }

  @Override
  public void AddInput(Gate g)
  {
    super.AddInput(g);

    // The first connected gate replaces FInput1 and the second replaces FInput2. A third or later
    // gate leaves both placeholders as they are.
    if(Inputs.size() == 1)
      FInput1 = null;
    else if(Inputs.size() == 2)
      FInput2 = null;
  }

  @Override
  public void AddOutput(Gate g)
  {
    super.AddOutput(g);

    // Any output connection drops the free output, even if other outputs already exist.
    FOutput = null;
  }

  @Override
  public FadeLabel GetLabel()
  {
    return new FadeLabel(label, Bounds.GetCenter(), this);
  }

  @Override
  public void RemoveInput(Gate rip)
  {
    super.RemoveInput(rip);

    // This mirrors AddInput. With one input left, FInput2 returns; with none left, FInput1 returns
    // too. With two or more left, nothing is recreated.
    if(Inputs.size() == 1) {
      FInput2 = new FreeInput(InputPoint.Add(new Vector2(-25, -15)));
      FInput2.AddOutput(this);
    } else if(Inputs.size() == 0) {
      FInput1 = new FreeInput(InputPoint.Add(new Vector2(-25, 15)));
      FInput1.AddOutput(this);
    }
  }

  @Override
  public void RemoveOutput(Gate rip)
  {
    super.RemoveOutput(rip);

    if(Outputs.size() == 0) {
      FOutput = new FreeOutput(OutputPoint.Add(new Vector2(25, 0)));
      FOutput.AddInput(this);
    }
  }

  @Override
  public void Disconnect()
  {
    super.Disconnect();

    // All placeholders are rebuilt at the constructor's offsets, because the base Disconnect
    // leaves the gate with no connections.
    FInput1 = new FreeInput(InputPoint.Add(new Vector2(-25, 15)));
    FInput2 = new FreeInput(InputPoint.Add(new Vector2(-25, -15)));
    FOutput = new FreeOutput(OutputPoint.Add(new Vector2(25, 0)));
    FInput1.AddOutput(this);
    FInput2.AddOutput(this);
    FOutput.AddInput(this);
  }

  @Override
  public boolean IsToggleEvent(SketchEvent e)
  {
    return ToggleBounds.Contains(e.GetBounds());
  }

  @Override
  public void StealIOFrom(Gate g)
  {
    super.StealIOFrom(g);

    // After taking another gate's connections, the placeholders are recomputed from the final
    // counts rather than updated step by step.
    if(Outputs.size() > 0) {
      FOutput = null;
    } else {
      FOutput = new FreeOutput(OutputPoint.Add(new Vector2(25, 0)));
      FOutput.AddInput(this);
    }
    if(Inputs.size() >= 2) {
      FInput1 = null;
      FInput2 = null;
    } else if(Inputs.size() == 1) {
      FInput1 = null;
      FInput2 = new FreeInput(InputPoint.Add(new Vector2(-25, -15)));
      FInput2.AddOutput(this);
    } else {
      FInput1 = new FreeInput(InputPoint.Add(new Vector2(-25, 15)));
      FInput2 = new FreeInput(InputPoint.Add(new Vector2(-25, -15)));
      FInput1.AddOutput(this);
      FInput2.AddOutput(this);
    }
  }

  @Override
  public Element ToXML(Document xmldoc)
  {
    // Tags the element "or" and lets the base ToXML fill in the shared gate data.
    return ToXML(xmldoc, xmldoc.createElement(LABEL_ORGATE));
  }
}
