/*
 * Models a sketched XOR gate made by merging an OR gate with extra strokes, and places one input
 * point and one output point along the gate's axis. The gate tracks two input slots and one output
 * slot. A FreeInput or FreeOutput placeholder fills each slot that no real gate occupies, and
 * AddInput, RemoveInput, AddOutput, RemoveOutput, StealIOFrom and Disconnect keep those
 * placeholders in step with the Inputs and Outputs lists. Evaluate combines every placeholder and
 * connected input with exclusive OR, and marks downstream gates dirty only when the result
 * changes.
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
import brametro.visual.FadeLabel;

/** XOR (exclusive OR) gate. Returns 1 iff an odd number of inputs are set to 1. */
public class XorGate extends Gate implements Bubbleable {

  /**
   * Ends of the gate's axis. Every connection shares them, because GetInputPoint and
   * GetOutputPoint ignore their argument.
   */
  protected Vector2 InputPoint, OutputPoint;
  /**
   * Placeholders for unfilled input slots, FInput1 at offset (-25, 15) and FInput2 at (-25, -15)
   * from InputPoint. AddInput releases FInput1 on the first real input and FInput2 on the second,
   * and RemoveInput restores them in reverse order.
   */
  protected FreeInput FInput1, FInput2;
  protected FreeOutput FOutput;

  /**
   * Square of half-width GATE_TOGGLE_RADIUS centred on Bounds; IsToggleEvent tests sketch events
   * against it.
   */
  protected AABB ToggleBounds;

  public final static String LABEL_XORGATE = "xor";

  public XorGate(OrGate g, ArrayList<Fragment> line, boolean flip) {
    // The base gate is built from the OR gate's strokes merged with the new line, and it keeps the
    // OR gate's error and candidate list.
    super(CombineGate(g, line), g.getError(), g.GetPotentialGates(), null);

    label = "XOR";
    color = Color.GREEN;

    InputBounds = bbox.leftBBox;
    OutputBounds = bbox.rightBBox;

    // The axis runs through the midpoint of the input and output boxes, pointing from input
    // towards output.
    Vector2 oCent = OutputBounds.GetCenter(),
        iCent = InputBounds.GetCenter(),
        center = oCent.Add(iCent).Divide(2.0f),
        forDir = oCent.Subtract(iCent);

    forDir.Normalize();

    // Each raw point is projected onto the axis. The farthest backward and forward projections
    // become InputPoint and OutputPoint. For example, with center (0,0), axis (1,0) and points
    // spanning x = -30..40, InputPoint is (-30,0) and OutputPoint is (40,0). Because both bounds
    // start at 0, neither point can fall on the near side of the center.
    float minDist = 0, maxDist = 0;
    for(Fragment f : sides)
      for(Vector2 v : f.GetRawPoints()) {
        float val = (v.x - center.x)*forDir.x + (v.y - center.y)*forDir.y;
        minDist = Math.min(minDist, val);
        maxDist = Math.max(maxDist, val);
      }

    OutputPoint = center.Add(forDir.Multiply(maxDist));
    InputPoint = center.Add(forDir.Multiply(minDist));

    // Takes over the OR gate's connections before the input and output counts below are read.
    StealIOFrom(g);

    if(Inputs.size() == 0) {
      FInput2 = new FreeInput(InputPoint.Add(new Vector2(-25, -15)));
      FInput2.AddOutput(this);
    }
    if(Inputs.size() == 0) {
      FInput1 = new FreeInput(InputPoint.Add(new Vector2(-25, 15)));
      FInput1.AddOutput(this);
    }
    if(Outputs.size() == 0) {
      FOutput = new FreeOutput(OutputPoint.Add(new Vector2(25, 0)));
      FOutput.AddInput(this);
    }

    Vector2 c = Bounds.GetCenter();
    ToggleBounds = new AABB(c.Add(new Vector2(-GATE_TOGGLE_RADIUS,-GATE_TOGGLE_RADIUS)), c.Add(new Vector2(GATE_TOGGLE_RADIUS,GATE_TOGGLE_RADIUS)));
  }

  @Override
  public void Evaluate() {
    // Parity of all inputs. For example, 1 and 1 give 0, and 1 and 0 give 1. A gate with no inputs
    // at all stays false.
    boolean val = false;

    if(FInput1 != null) {
      val ^= FInput1.GetOutput();
    }
    if(FInput2 != null) {
      val ^= FInput2.GetOutput();
    }

    if(Inputs.size() > 0) {
      for(Gate g : Inputs) {
        val ^= g.GetOutput();
      }
    }

    // Downstream gates are marked dirty only on a change, so an unchanged value stops propagation
    // here.
    if(Value != val) { // It has changed
      Value = val;
      for(Gate g : Outputs) {
        g.SetDirty();
      }
    }
    else {
      return;
    }
  }

  @Override
  public void Draw(Graphics2D g2) {
    // Draws with whatever paint g2 already holds. DrawGate relies on this to apply its colour or
    // gradient.
    for(Fragment f : sides) {
      f.DrawRaw(g2);
    }
  }

  @Override
  public void Draw(Graphics2D g2, Color c) {
    g2.setColor(c);
    for(Fragment f : sides) {
      f.DrawRaw(g2);
    }
  }

  public void DrawSim(Graphics2D g2) {
    if(Value) {
      Draw(g2, SET_COLOR);
    }
    else {
      Draw(g2, CLEAR_COLOR);
    }
  }

  public void DrawGate(Graphics2D g2) {
    if(VMode == VisualizeMode.VM_A) {
      g2.setPaint(VISUAL_A_COLOR);
    }
    else if(VMode == VisualizeMode.VM_B) {
      g2.setPaint(VISUAL_B_COLOR);
    }
    else if(VMode == VisualizeMode.VM_TRANS_TO_B
            || VMode == VisualizeMode.VM_TRANS_TO_A)
    {
      // During a transition, the gradient spans from TransitionPercent-0.1 to
      // TransitionPercent+0.1 along the OutputPoint-InputPoint line, so the colour boundary sweeps
      // across the gate as the percentage changes.
      Vector2 gPoint1 = OutputPoint.Interpolate(TransitionPercent-0.1f,
                                                InputPoint);
      Vector2 gPoint2 = OutputPoint.Interpolate(TransitionPercent+0.1f,
                                                InputPoint);
      Color c1, c2;
      // The target colour is c2, so moving towards A blends from B into A.
      if(VMode == VisualizeMode.VM_TRANS_TO_A) {
        c1 = VISUAL_A_COLOR;
        c2 = VISUAL_B_COLOR;
      }
      else {
        c1 = VISUAL_B_COLOR;
        c2 = VISUAL_A_COLOR;
      }

      g2.setPaint(new GradientPaint(gPoint1.x, gPoint1.y, c1,
                                    gPoint2.x, gPoint2.y, c2));
    }

    Draw(g2);
  }

  @Override
  public Vector2 GetInputPoint(Vector2 p) {
    return InputPoint;
  }

  @Override
  public Vector2 GetOutputPoint(Vector2 p) {
    return OutputPoint;
  }

  @Override
  public FreeInput[] GetFreeInputs() {
    // Which placeholders are still set reveals how many real inputs exist. The asserts check that
    // the two counts agree, and a fully connected gate returns null rather than an empty array.
    if(FInput1 == null && FInput2 == null) {
      assert(Inputs.size() == 2);
      return null;
    }
    else if(FInput1 != null && FInput2 == null) {
      assert(Inputs.size() == 1);
      return new FreeInput[]{FInput1};
    }
    else if(FInput1 == null && FInput2 != null) {
      assert(Inputs.size() == 1);
      return new FreeInput[]{FInput2};
    }
    else { // FInput1 != null && FInput2 != null
      assert(Inputs.size() == 0);
      return new FreeInput[]{FInput1, FInput2};
    }
  }

  @Override
  public FreeOutput[] GetFreeOutputs() {
    if(FOutput == null) {
      assert(Outputs.size() > 0);
      return null;
    }
    else {
      assert(Outputs.size() == 0);
      return new FreeOutput[]{FOutput};
    }
  }

  @Override
  public void AddInput(Gate g) {
    super.AddInput(g);

    // The first real input releases FInput1 and the second releases FInput2, matching the order
    // RemoveInput refills them.
    if(Inputs.size() == 1) {
      assert(FInput2 != null);
      FInput1 = null;
    }
    else if(Inputs.size() == 2) {
      assert(FInput1 == null);
      FInput2 = null;
    }
  }

  @Override
  public void AddOutput(Gate g) {
    super.AddOutput(g);
    // Any real output removes the placeholder, however many outputs there are.
    FOutput = null;
  }

  public FadeLabel GetLabel() {
    return new FadeLabel(label, Bounds.GetCenter(), this);
  }

  public boolean IsToggleEvent(SketchEvent e) {
    return this.ToggleBounds.Contains(e.GetBounds());
  }

  @Override
  public void RemoveInput(Gate rip) {
    super.RemoveInput(rip);

    // Dropping to one input recreates FInput2; dropping to zero then recreates FInput1.
    if(Inputs.size() == 1) {
      FInput2 = new FreeInput(InputPoint.Add(new Vector2(-25, -15)));
      FInput2.AddOutput(this);
    }
    else if(Inputs.size() == 0) {
      FInput1 = new FreeInput(InputPoint.Add(new Vector2(-25, 15)));
      FInput1.AddOutput(this);
    }
  }

  @Override
  public void RemoveOutput(Gate rip) {
    super.RemoveOutput(rip);
    if(Outputs.size() == 0) {
      FOutput = new FreeOutput(OutputPoint.Add(new Vector2(25, 0)));
      FOutput.AddInput(this);
    }
  }

  @Override
  public void Disconnect() {
    // After the base class drops all connections, fresh placeholders fill both inputs and the
    // output.
    super.Disconnect();

    FInput1 = new FreeInput(InputPoint.Add(new Vector2(-25, 15)));
    FInput2 = new FreeInput(InputPoint.Add(new Vector2(-25, -15)));
    FOutput = new FreeOutput(OutputPoint.Add(new Vector2(+25, 0)));

    FInput1.AddOutput(this);
    FInput2.AddOutput(this);
    FOutput.AddInput(this);
  }

  @Override
  public void StealIOFrom(Gate g) {
    super.StealIOFrom(g);

    if(Outputs.size() > 0) {
      FOutput = null;
    }
    else {
      FOutput = new FreeOutput(OutputPoint.Add(new Vector2(25, 0)));
      FOutput.AddInput(this);
    }

    // Placeholders are rebuilt from the counts just taken over. One real input leaves only
    // FInput2, matching the state AddInput produces.
    if(Inputs.size() >= 2) {
      FInput1 = null;
      FInput2 = null;
    }
    else if(Inputs.size() == 1) {
      FInput1 = null;
      FInput2 = new FreeInput(InputPoint.Add(new Vector2(-25, -15)));
      FInput2.AddOutput(this);
    }
    else {
      FInput1 = new FreeInput(InputPoint.Add(new Vector2(-25, 15)));
      FInput2 = new FreeInput(InputPoint.Add(new Vector2(-25, -15)));
      FInput1.AddOutput(this);
      FInput2.AddOutput(this);
    }
  }

  public Element ToXML(Document xmldoc) {
    // Serialises through the inherited ToXML using an element tagged LABEL_XORGATE.
    return ToXML(xmldoc, xmldoc.createElement(LABEL_XORGATE));
  }
}
