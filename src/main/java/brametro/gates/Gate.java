package brametro.gates;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import brametro.SketchEvent;
import brametro.Vector2;
import brametro.fragments.Fragment;
import brametro.recognition.GateDescriptor;
import brametro.util.AABB;
import brametro.util.GateFactory;
import brametro.util.Matrix3x3;
import brametro.util.QuadTree;
import brametro.util.SketchMath;
import brametro.visual.FadeLabel;

/**
 * Scene object for one recognized gate: sketched side fragments, logic links to other gates, and
 * the A/B visual toggle state used by the simulation.
 */
public class Gate implements QuadTree.Bounded 
{
	/** Denotes the type of gate being referenced.  Used in conjunction with logic such as GateRecognizer and the GateFactory **/
	public enum GType {
		AND (0, "AND",false),
		OR (1, "OR",false),
		XOR (2, "XOR",true),
		NAND (3, "NAND",true),
		NOR (4, "NOR",true),
		XNOR (5, "XNOR",true),
		NOT (6, "NOT",false);
		
		public final int value;
		public final String name;
		public final boolean nonbasic;
		
		/**
		 * value must equal the constant's position in values(), because FixDescriptorList indexes
		 * an array of length values().length by it.
		 */
		GType(int v, String n,boolean b){this.value = v; this.name = n; this.nonbasic = b;}
		
		/**
		 * Case-insensitive match on name. Returns null for an unknown label; n itself must not be
		 * null.
		 */
		public static GType Classify(String n) {
			for (GType g : GType.values()) {
				if(n.equalsIgnoreCase(g.name))
					return g;
			}
			return null;
		}
	}
	
	/** Used for evaluating the truth value of a given gate **/
	public int value = -1;
	
	// -- Keeping track of inputs/outputs --
	/** The list of all inputs to this gate **/
	protected ArrayList<Wire> input = new ArrayList<Wire>();
	
	// -- Represent other/auxiliary data --
	/** Holds the current label for the gate **/
	protected String label = "";
	/** Color of the gate **/
	protected Color color = Color.BLACK;
	
	protected ArrayList<Fragment> sides;
	protected Vector2[] cornerPoints;
	/** Bounding box, not rotated **/
	protected BBox bbox;
	/** Zone where the bubble appears, denoting whether or not the gate is an inverted type (NAND, NOR, etc).  Also not rotated **/
	protected BBox bubblezone;
	protected AABB Bounds;
	protected BBox InputBounds;
	protected BBox OutputBounds;
	
	protected List<Gate> Inputs;
	protected List<Gate> Outputs;
	
	protected boolean Value;
	protected boolean Dirty;
	protected static int DirtyCount = 0;
	
	protected VisualizeMode VMode;
	protected VisualizeMode NextMode;	
	protected float TransitionPercent;
	protected int TransitionCount;
	
	/**
	 * Modes cycle A, TRANS_TO_B, B, TRANS_TO_A, then back to A.
	 */
	public enum VisualizeMode { VM_A, VM_TRANS_TO_B, VM_B, VM_TRANS_TO_A }
		
	// -- Keeping track of the inputs/outputs --
	protected Vector2[] inputPoints;

	
	protected ArrayList<GateDescriptor> potentialGates;
	protected double error;

	protected boolean[] InputTransitions;
	
	/**
	 * Instance initializers run after statics, so the first gate gets 1. Inner gates built by
	 * CreateGate also take IDs, so a new gate's ID need not follow the previous one.
	 */
	protected int GateID = GateIDCounter++;
	
	
	// ---------------------
	// - SketchGraph Logic -
	// ---------------------
	protected boolean SGFlag;
	
	protected static int GateIDCounter = 1;
	
	// ---------
	// - Color -
	// ---------
	
	protected static final Color SET_COLOR = Color.RED;
	protected static final Color CLEAR_COLOR = Color.BLACK;
	protected static final Color VISUAL_A_COLOR = Color.BLACK;
	protected static final Color VISUAL_B_COLOR = new Color(210,210,255);
	protected static final Color IO_OUTLINE_COLOR = Color.GRAY;
	protected static final Color ERROR_NO_IO_COLOR = Color.GREEN;
	
	// --------------------------------
	// - Visualization of gate values -
	// --------------------------------
	protected static final float TRANSITION_TIME = 0.12f;
	protected static final float GATE_T_WINDOW = 0.1f;
	
	public static final int GATE_TOGGLE_SIZE = 50; 
	public static final int GATE_TOGGLE_RADIUS = GATE_TOGGLE_SIZE / 2;
	
	protected static final boolean B_DRAW_RAW = true;
	protected static final boolean B_CYCLE_MODGATES = false;	// whether or not modified gates automatically switch
																// to their corresponding visual mode on receiving/losing inputs
	
	// --------------------
	// - Serialization IO -
	// --------------------
	public static final String LABEL_GATE = "gate";
	public static final String LABEL_FRAGMENTDATA = "fragments";
	public static final String LABEL_INPUTDATA = "inputs";
	public static final String LABEL_OUTPUTDATA = "outputs";
	public static final String LABEL_DESCDATA = "descriptors";
	
	public static final String LABEL_INPUT_ITEM = "input";
	public static final String LABEL_OUTPUT_ITEM = "output";
	public static final String LABEL_DESC_ITEM = "desc";
	
	public static final String LABEL_INPUT_IDDATA = "id";
	public static final String LABEL_DESC_LABEL = "label";
	public static final String LABEL_DESC_ERROR = "error";
	
	/** Creates a new gate from its side fragments rather than loading one from file data
	 * @param sides
	 * @param error
	 * @param potentialGates
	 * @param inputPoints
	 */
	public Gate(ArrayList<Fragment> sides, double error, ArrayList<GateDescriptor> potentialGates, Vector2[] inputPoints) {
		this.sides = sides;
		this.potentialGates = potentialGates;
		
		int noOfSides = sides.size();
		cornerPoints = new Vector2[noOfSides];
		for (int i=0; i<noOfSides; i++) {
			// Corner i joins side i with the next side, and the last side wraps to side 0, so
			// sides must be ordered around the outline.
			cornerPoints[i] = intersection(sides.get(i), sides.get((i+1)%noOfSides));
		}
		
		float minX, maxX, minY, maxY;
		minX = minY = Float.MAX_VALUE;
		// -Float.MAX_VALUE rather than Float.MIN_VALUE, which is the smallest positive float and
		// would break all-negative coordinates.
		maxX = maxY = -Float.MAX_VALUE;
		
		Vector2[] bboxCornerPoints = new Vector2[4];
		
		for (Fragment frag: sides) {
			for (Vector2 vec : frag.GetRawPoints()) {
				if (vec.x < minX) minX = vec.x;
				if (vec.x > maxX) maxX = vec.x;
				if (vec.y < minY) minY = vec.y;
				if (vec.y > maxY) maxY = vec.y;
			}
		}
		
		// Corners go top-left, top-right, bottom-right, bottom-left, built from raw points rather
		// than the fitted corners.
		bboxCornerPoints[0] = new Vector2(minX,maxY);
		bboxCornerPoints[1] = new Vector2(maxX,maxY);
		bboxCornerPoints[2] = new Vector2(maxX,minY);
		bboxCornerPoints[3] = new Vector2(minX,minY);
		
		// - Create the bbox object -
		bbox = new BBox(bboxCornerPoints);
		
		// - Create the bubblezone -
		Vector2 p1 = bbox.cornerPoints[1];	// top right
		Vector2 p2 = bbox.cornerPoints[2];	// bottom right
		Vector2 pmiddle = p1.Add(p2).Divide(2.0f);
		
		float distance = p1.DistanceFrom(p2);
		// Bubble square side is 0.6 of the right edge's length, reaching 0.2 of its side inward
		// from the edge midpoint. With an edge of 100 at midpoint (x, y), it spans x-12 to x+48
		// and y-30 to y+30.
		float length = distance * 0.6f;
		Vector2 c0 = new Vector2(pmiddle.x - 0.2f*length, pmiddle.y+0.5f*length);
		Vector2 c1 = new Vector2(c0.x+length,c0.y);
		Vector2 c2 = new Vector2(c1.x,c1.y-length);
		Vector2 c3 = new Vector2(c2.x - length,c2.y);
		
		bubblezone = new BBox (c0,c1,c2,c3);
	
		// - Save error -
		this.error = error;
		
		// - Set up inputs/outputs -
		Inputs = new ArrayList<Gate>();
		Outputs = new ArrayList<Gate>();
		
		// - Set the initial logic values -
		Value = false;
		
		// - Set dirty flags -
		Dirty = false;
		
		// - Initialize visualization variables -
		VMode = VisualizeMode.VM_A;
		NextMode = VisualizeMode.VM_A;
		
		TransitionPercent = 0.0f;
		TransitionCount = 0;
		
		// -- Input/Output Bounds --
		// Null by default, override for any given child
		InputBounds = null;
		OutputBounds = null;
		
		// -- SketchGraph Stuff --
		SGFlag = false;
		
		// -- Bounds --
		// Created by subclasses in most cases
		Bounds = new AABB();
		// Bounds is the union of fragment bounds and can differ from bbox.
		for(Fragment f : sides)
		{
			Bounds = Bounds.Combine(f.GetBounds());
		}
	}
	
	/** Really designed for XOR gates **/
	public Gate(Gate gate, ArrayList<Fragment> line,boolean flip)
	{
		// sides, bbox, Bounds and potentialGates stay null here unless a subclass sets them.
		Inputs = new ArrayList<Gate>();
		Outputs = new ArrayList<Gate>();
		
		Value = false;
		Dirty = false;
		
		VMode = VisualizeMode.VM_A;
		NextMode = VisualizeMode.VM_A;
		TransitionPercent = 0.0f;
		
		InputBounds = null;
		OutputBounds = null;
		
		TransitionCount = 0;
		
		SGFlag = false;
	}
	
	/** Really designed for NOR/NAND/XNOR gates **/
	public Gate(Gate gate,Bubble bubble)
	{
		Inputs = new ArrayList<Gate>();
		Outputs = new ArrayList<Gate>();
		
		Value = false;
		Dirty = false;
		
		VMode = VisualizeMode.VM_A;
		NextMode = VisualizeMode.VM_A;
		TransitionPercent = 0.0f;
		
		InputBounds = null;
		OutputBounds = null;
		
		TransitionCount = 0;
		
		SGFlag = false;
	}
	
	public void addInput(Wire wire) {
		this.input.add(wire);
	}
	
	public ArrayList<Wire> getInput() {
		return this.input; 
	}

	public void draw (Graphics2D g2) {
		if (sides != null) {
			for (Fragment f: sides) {
				f.Draw(g2, color);
			}
		}
		else {
			return;
		}
	}
	
	public Vector2 intersection(Fragment frag1, Fragment frag2){
		Vector2 isecPoint = new Vector2();
		
		Vector2 f1Start = frag1.GetEndPoints()[0];
		Vector2 f1End = frag1.GetEndPoints()[1];
		Vector2 f2Start = frag2.GetEndPoints()[0];
		Vector2 f2End = frag2.GetEndPoints()[1];
		
		// Parametric position of the intersection along the first fragment's line
		float l = ((f2End.x - f2Start.x) * (f1Start.y - f2Start.y) - (f2End.y - f2Start.y) * (f1Start.x - f2Start.x))/
		((f2End.y - f2Start.y) * (f1End.x - f1Start.x) - (f2End.x - f2Start.x) * (f1End.y - f1Start.y));
		
		// l = 0 gives f1Start and l = 1 gives f1End. Parallel fragments make the denominator zero,
		// so l becomes infinite or NaN instead of throwing.
		isecPoint.x = f1Start.x + l * (f1End.x - f1Start.x);
		isecPoint.y = f1Start.y + l * (f1End.y - f1Start.y);
		
		return isecPoint; 
	}
	
	public BBox getBBox() {
		return bbox;
	}
	
	public Color getColor() {
		return color;
	}
	
	public void setColor(Color color) {
		this.color = color;
	}
	
	public String getLabel() {
		return label;
	}

	@Override
	public AABB GetBounds() {
		return Bounds;
	}
	
	public ArrayList<Fragment> getFragments() {
		return sides;
	}
	
	public double getError() {
		return error;
	}
	
	public boolean GetOutput()
	{
		return Value;
	}
	
	public void SetDirty()
	{
		Dirty = true;
		// One count shared by all gates. Repeated SetDirty or ClearDirty calls on one gate move it
		// each time, so it is exact only while the calls alternate.
		DirtyCount++;
	}
	
	public void ClearDirty()
	{
		Dirty = false;
		DirtyCount--;
	}
	
	public boolean IsDirty()
	{
		return Dirty;
	}
	
	/** Evaluate the truth value from the contained Gates
	 * Intended to be overwritten in child classes
	 */
	public void Evaluate(){}

	public void AddInput(Gate g)
	{
		assert g != null;
		// Free inputs and outputs are endpoints and cannot be wired as logic links.
		if (g instanceof FreeInput || g instanceof FreeOutput)
			throw new RuntimeException("Error - Can't add FreeInput/FreeOuput as an Input.");
		Inputs.add(g);
		// Reallocated so its length matches Inputs; any pending transition flags are dropped.
		InputTransitions = new boolean[Inputs.size()];
		for(int i=0;i<InputTransitions.length;i++)
			InputTransitions[i] = false;
	}
	
	public void AddOutput(Gate g)
	{
		assert g != null;
		if (g instanceof FreeInput || g instanceof FreeOutput)
			throw new RuntimeException("Error - Can't add FreeInput/FreeOuput as an Output.");
		Outputs.add(g);
	}
	
	public void AddOutput(Gate g,Vector2 v)
	{
		AddOutput(g);
	}
	
	public void AddInput(Gate g,Vector2 v)
	{
		AddInput(g);
	}
	
	public void Draw(Graphics2D g2)
	{
	}
	
	public void Draw(Graphics2D g2,Color c)
	{
		
	}
	
	public void DrawSim(Graphics2D g2)
	{
	}
	
	/** Draws the detailed internals of the gate */
	public void DrawGate(Graphics2D g2)
	{
	}
	
	/** Updates the Gate's internal state */
	public void UpdateGate(float deltaTime)
	{
		if(VMode == VisualizeMode.VM_TRANS_TO_A || VMode == VisualizeMode.VM_TRANS_TO_B) 
		{
			// With deltaTime 0.04, three updates reach 1.0.
			TransitionPercent += deltaTime / TRANSITION_TIME;
			TransitionPercent = Math.min(TransitionPercent, 1.0f);
			
			// Notify the rest of the circuit that we're done flipping visuals
			if(Math.abs(TransitionPercent - 1.0f) <= 0.0001f)
			{
				TransitionPercent = 0.0f;
				if(VMode == VisualizeMode.VM_TRANS_TO_A)
				{
					NextMode = VisualizeMode.VM_A;
				}
				else
				{
					NextMode = VisualizeMode.VM_B;
				}				
				for(Gate g : Outputs)
				{
					g.TransitionVisual(this);
				}
				
			}
		}
	}
		
	public void TransitionVisual(Gate toggler)
	{
		// The else branch runs only for a gate with no inputs and no toggler, which flips at once.
		if(toggler != null || Inputs.size() != 0)
		{
			for(int i=0;i<Inputs.size();i++)
			{
				if(toggler == Inputs.get(i))
				{
					// If one gate sits twice in Inputs, only its first slot is marked per call.
					InputTransitions[i] = true;
					break;
				}
			}
			
			// The gate flips only after every input has reported, then clears the flags for the
			// next round.
			boolean shouldTransition = true;
			
			for(boolean b : InputTransitions)
				if(!b)
				{
					shouldTransition = false;
					break;
				}
			
			// If all inputs have toggled, reset transitions and perform visual inversion
			if(shouldTransition)
			{
				for(int i=0;i<InputTransitions.length;i++)
					InputTransitions[i] = false;
				
				if(VMode == VisualizeMode.VM_A)
					NextMode = VisualizeMode.VM_TRANS_TO_B;
				else
					NextMode = VisualizeMode.VM_TRANS_TO_A;
			}
		}
		else
		{
			if(VMode == VisualizeMode.VM_A)
				NextMode = VisualizeMode.VM_TRANS_TO_B;
			else
				NextMode = VisualizeMode.VM_TRANS_TO_A;
		}
	}
	
	public void ResetMode()
	{
		VMode = VisualizeMode.VM_A;
		NextMode = VisualizeMode.VM_A;
		if(InputTransitions != null)
			for(int i=0;i<InputTransitions.length;i++)
				InputTransitions[i] = false;
	}
	
	public VisualizeMode GetMode()
	{
		return VMode;
	}
	
	/**
	 * Second phase of the two-step update. Call it on all gates after UpdateGate and
	 * TransitionVisual.
	 */
	public void UpdateMode()
	{
		VMode = NextMode;
	}
	
	public Vector2 GetInputPoint(Vector2 p)
	{
		return null;
	}
	
	public Vector2 GetOutputPoint(Vector2 p)
	{
		return null;
	}
	
	public boolean InsideInputArea(Vector2 p)
	{
		assert p!= null;
		if(InputBounds == null)
			return false;
		
		return InputBounds.Contains(p);
	}
	
	public boolean InsideOutputArea(Vector2 p)
	{
		assert p != null;
		if(OutputBounds == null)
			return false;
		
		return OutputBounds.Contains(p);
	}
	
	public int GetInputCount()
	{
		return Inputs.size();
	}
	
	public int GetOutputCount()
	{
		return Outputs.size();
	}
	
	public FreeInput[] GetFreeInputs()
	{
		return null;
	}
	
	public FreeOutput[] GetFreeOutputs()
	{
		return null;
	}
	
	public FadeLabel GetLabel()
	{
		return null;
	}
	
	public boolean IsToggleEvent(SketchEvent e)
	{
		return false;
	}
	
	public ArrayList<GateDescriptor> GetPotentialGates() {
		return this.potentialGates;
	}
	
	public void SwapInput(Gate rip,Gate n)
	{
		if(!Inputs.contains(rip))
			throw new RuntimeException("Error - Attempted to remove gate from Inputs with gate not being there in the first place!");
		
		Inputs.remove(rip);
		// Size is unchanged, so InputTransitions keeps its length, but n is appended and the flags
		// of later entries now refer to shifted positions.
		Inputs.add(n);
	}
	
	protected static ArrayList<Fragment> CombineGate(Gate g,ArrayList<Fragment> lFrags)
	{
		ArrayList<Fragment> working = new ArrayList<Fragment>();
		// Add the fragments of the base gate first
		for(Fragment f : g.getFragments())
			working.add(f);
		
		// Add the fragments of the line 
		for(Fragment f : lFrags)
			working.add(f);
		
		return working;
	}

	public void SwapOutput(Gate rip,Gate n)
	{
		if(!Outputs.contains(rip))
			throw new RuntimeException("Error - Attempted to remove gate from Outputs with gate not being there in the first place!");
		
		Outputs.remove(rip);
		Outputs.add(n);
	}
	
	
	/** Given a source gate, copy all of their inputs/outputs into this gate, defaulting to this being the new gate.
	 * Swap the old references in the other gates to point to this one rather than the source.
	 */
	public void StealIOFrom(Gate g)
	{
		// The lists are shared with g, not copied, so later edits through either gate affect both.
		Inputs = g.Inputs;
		Outputs = g.Outputs;
		
		for(Gate i : Inputs)
			i.SwapOutput(g, this);
		
		for(Gate o : Outputs)
			o.SwapInput(g,this);
		
		// Here we reset the gate array to use the new dataset
		InputTransitions = new boolean[Inputs.size()];
	}
	
	@Override
	public void SetFlag()
	{
		SGFlag = true;
	}
	
	@Override
	public void ClearFlag()
	{
		SGFlag = false;
	}
	
	@Override
	public boolean GetFlag()
	{
		return SGFlag;
	}
	
	@Override
	public boolean Intersects(Vector2 p,float radius)
	{
		for(Fragment f : sides)
		{
			ArrayList<Vector2> points = f.GetRawPoints();
			// Starts at 1 to pair consecutive points; a fragment with fewer than two points never
			// matches.
			for(int i=1;i<points.size();i++)
			{
				if(SketchMath.CircleLineSegmentIntersects(p, radius, points.get(i-1), points.get(i)))
					return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean Intersects(Bubble b)
	{
		AABB bb = b.GetBounds();
		// Treats the bubble as a circle of half its bounds width.
		return Intersects(bb.center,bb.max.x - bb.center.x);
	}

	public void RemoveInput(Gate rip)
	{
		// Don't guarantee existence...just make sure gate is there
		assert rip != null;		
		// Removing an absent gate changes nothing in Inputs, but pending transition flags are
		// still cleared.
		Inputs.remove(rip);		
		InputTransitions = new boolean[Inputs.size()];
	}
	
	public void RemoveOutput(Gate rip)
	{
		assert rip != null;
		Outputs.remove(rip);
	}
	
	public void Disconnect()
	{
		for(Gate g : Inputs)
			g.RemoveOutput(this);
		
		for(Gate g : Outputs)
			g.RemoveInput(this);
		
		Inputs.clear();
		Outputs.clear();
	}
	
	/**
	 * Removes duplicate descriptors and adds any missing basic gate types to the descriptor list
	 */
	protected void FixDescriptorList(){
		// Index by GType.value; true means that type already has a descriptor.
		boolean gates[] = new boolean[GType.values().length];
		for (int x = 0; x < gates.length; x++) {
			gates[x] = false;
		}
		if(this.Inputs.size() > 1)
			gates[GType.NOT.value] = true; // A gate with several inputs can't be a NOT gate, so no NOT descriptor gets added

		for (int i = 0; i < this.potentialGates.size(); i++) {
			GateDescriptor d = this.potentialGates.get(i);
			GType g = GType.Classify(d.getLabel());
			if (g == null) {
				// Unknown labels throw rather than being skipped.
				throw new RuntimeException("Error - Gate Descriptor has an unknown label: " + d.getLabel());
			}
			else if (gates[g.value] == false) {
				gates[g.value] = true;
			}
			else {
				// The first occurrence of each type is kept. Step back so the element shifted into
				// slot i is checked. With several inputs, any NOT descriptor is removed here
				// because NOT is pre-marked.
				this.potentialGates.remove(i);
				i--;
			}
		}
		// Fill in any holes
		for (GType t : GType.values()) {
			if (!gates[t.value]) {
				// Only AND, OR and NOT are ever appended, at the end of the list with error 0.0.
				if(!t.nonbasic) // Missing non-basic gates are not filled in
				{
					GateDescriptor gd = new GateDescriptor(t.name,null,null);
					gd.setError(0.0);
					this.potentialGates.add(gd);
				}
			}
		}
	}
	
	
	
	
	/**
	 * Modifies a gate, returning the new version, based on the next entry in the
	 * potential gates list.  Assumes you're going to immediately do something with the
	 * returned gate object and not use the old one again.
	 * @return the new gate, or null if the next type is unknown
	 */
	@SuppressWarnings("unchecked")
	public Gate GetNextGate()
	{
		// If we've purged a pgate, then we've exceeded the descriptors.  We have to refill
		FixDescriptorList();
			
		// Shallow clone: descriptors are shared with this gate's list.
		ArrayList<GateDescriptor> newPGates = (ArrayList<GateDescriptor>) potentialGates.clone();
		// Cycle the gate out of the newPGates
		while(GType.Classify(newPGates.get(0).getLabel()) == GType.Classify(getLabel()))
		{
			GateDescriptor rip = newPGates.remove(0);
			newPGates.add(rip);
		}
			
		GType g = GType.Classify(newPGates.get(0).getLabel());
		
		// Get/Transform the local positions to the new positions
		AABB bounds = new AABB();
		ArrayList<Fragment> frags = GateFactory.LoadData(g,bounds);
		// Maps the template's local bounds onto this gate's unrotated bbox.
		Matrix3x3 tMat = GateFactory.GetTransformMatrix(bounds,bbox);
			
		// Transform the points
		for(Fragment f : frags)
		{
			ArrayList<Vector2> points = f.GetRawPoints();
				
			for(int i=0;i<points.size();i++)
				points.set(i, tMat.Transform(points.get(i)));
			
			// Bounds must be recomputed after the points move in place.
			f.CalculateBounds();
		}
			
		// The chosen type is at the head; the current type sits behind it, so repeated calls cycle
		// through the list.
		return CreateGate(g, frags, newPGates);
	}
	
	/** Builds a gate of type g from one fragment list, as GetNextGate and the CircuitSaver need it */
	public static Gate CreateGate(GType g, ArrayList<Fragment> frags, ArrayList<GateDescriptor> newPGates)
	{
		// Any type not matched below, including null, returns null.
		Gate newGate = null;
		if(g==GType.AND)
		{
			newGate = new AndGate(frags,0.0d, newPGates, null);
		}
		else if(g== GType.OR)
		{
			newGate = new OrGate(frags,0.0d,newPGates,null);
		}
		else if(g == GType.XOR)
		{
			// Composite types wrap a base gate with an empty line or bubble. Each inner gate takes
			// its own GateID.
			newGate = new XorGate(new OrGate(frags,0.0d,newPGates,null),new ArrayList<Fragment>(),false);
		}
		else if(g == GType.NAND)
		{
			newGate = new NandGate(new AndGate(frags,0.0d,newPGates,null), new Bubble(new ArrayList<Fragment>(),new Vector2()));
		}
		else if(g == GType.NOR)
		{
			newGate = new NorGate(new OrGate(frags,0.0d,newPGates,null),new Bubble(new ArrayList<Fragment>(),new Vector2()));
		}
		else if(g == GType.NOT)
		{
			newGate = new NotGate(frags,0.0d,newPGates,null);
		}
		else if(g == GType.XNOR)
		{
			newGate = new NXOrGate(new XorGate(new OrGate(frags,0.0d,newPGates,null),new ArrayList<Fragment>(),false),new Bubble(new ArrayList<Fragment>(),new Vector2()));
		}
		
		return newGate;
	}
	
	
	
	// -- Serialization --
	public int GetID() {
		return this.GateID;
		
	}
	
	public Element ToXML(Document xmldoc)
	{
		// == 
		// == BASE CALL ==
		// Intended for use in the top-level and for testing, recommend overriding with proper structure
		// == 
		
		Element item = xmldoc.createElement(LABEL_GATE);
		
		return item;
	}
	
	protected Element ToXML(Document xmldoc,Element parentElement)
	{
		// ==
		// == FRAGMENTS ==
		// ==
		Element fData = xmldoc.createElement(LABEL_FRAGMENTDATA);
		Element iData = xmldoc.createElement(LABEL_INPUTDATA);
		Element oData = xmldoc.createElement(LABEL_OUTPUTDATA);
		Element dData = xmldoc.createElement(LABEL_DESCDATA);
		Element id = xmldoc.createElement("gateid");
		
		// == Write the self-data related to fragments ==
		for(Fragment f : sides)
		{
			Element fragItem = f.ToXML(xmldoc);
			fData.appendChild(fragItem);
		}
		
		// == Write the input data ==
		for(Gate i : Inputs)
		{
			Element inputItem = xmldoc.createElement(LABEL_INPUT_ITEM);
			// Output items below reuse this same "id" attribute name, so a reader must look for
			// "id" on both.
			inputItem.setAttribute(LABEL_INPUT_IDDATA,""+i.GetID());
			iData.appendChild(inputItem);
		}
		
		// ==Write the outputs ==
		for(Gate o : Outputs)
		{
			Element outputItem = xmldoc.createElement(LABEL_OUTPUT_ITEM);
			outputItem.setAttribute(LABEL_INPUT_IDDATA,""+o.GetID());
			oData.appendChild(outputItem);
		}
		
		// ==Write the descriptor data ==
		if(potentialGates != null)
		{
			for(GateDescriptor d : potentialGates)
			{
				Element descItem = xmldoc.createElement(LABEL_DESC_ITEM);
				descItem.setAttribute(LABEL_DESC_LABEL, d.getLabel());
				descItem.setAttribute(LABEL_DESC_ERROR, "" + d.getError());
				dData.appendChild(descItem);
			}
		}
		
		// == Write the self-GateID ==
		id.setAttribute("gateid", ""+this.GateID);
		
		// == Add the entries to the parentelement ==
		parentElement.appendChild(fData);
		// Children are appended in a fixed order: fragments, inputs, outputs, descriptors, gateid.
		parentElement.appendChild(iData);
		parentElement.appendChild(oData);
		parentElement.appendChild(dData);
		parentElement.appendChild(id);
		
		return parentElement;
	}
	
}
