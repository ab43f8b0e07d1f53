package brametro.gates;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import brametro.SketchEvent;
import brametro.Vector2;
import brametro.fragments.Fragment;
import brametro.util.AABB;
import brametro.util.SketchMath;

/***********************************************************************************************
 * 
 * 	MultiWire - This is a special type of gate which actually subsumes the entire wire itself!
 *    As such, it's not recognized via traditional methods. Wires are special cased, and always 
 *    represent a loop in the program flow. The MultiWire object can depend on 0 or 1 other gates,
 *    but can have many different outputs. It also is almost entirely self contained.
 *    
 ***********************************************************************************************/
public class MultiWire extends Gate
{
	//*********** MEMBER VARIABLES FOR MULTIWIRES ***************//
	private List<SketchEvent> Lines;       //List of the multiwires regular wires
	private List<Bubble> Bubbles;          //List of the multiwires bubble wires
	private List<IOPoint> IOPoints;        //List of connection points on the multiwire
	private List<Fragment> AddedWires;     //A list of fragments appended to the multiwire
	
	private List<FreeInput> FlexibleInputList;   //This is a collection of one or zero free inputs
	private List<FreeOutput> FlexibleOutputList; //This is a collection of one or zero free outputs

	private FreeInput FInput;                 //This is the one possible free input
	private FreeOutput FOutput;               //This is the one possible free output
	/**
	 * Both slots index into IOPoints, and -1 means no free point has been chosen.
	 */
	private int FInputSlot;                //This is the index of the IO node connected to FInput
	private int FOutputSlot;               //This is the index of the IO node attached to FOutput
	
	//*********************************************//
	//******* XML LABELS FOR MULTIWIRES ***********//
	//*********************************************//
	public static final String LABEL_MULTIWIREGATE = "multiwire";//<multiwire>
	/**
	 * Written layout: multiwire holds mw_lines (one linedata per line), mw_bubbles (one bubbledata
	 * per bubble) and mw_addedfs (bare fragments).
	 */
	public static final String LABEL_MW_LINES      = "mw_lines";//<multiwire><mw_lines></mw_lines></multiwire>
	public static final String LABEL_MW_BUBBLES    = "mw_bubbles";
	public static final String LABEL_MW_ADDEDFRAGS = "mw_addedfs";
	public static final String LABEL_MW_LINEDATA   = "linedata";
	public static final String LABEL_MW_BUBBLEDATA = "bubbledata";
	
	//***** Class declaration for IO points ******////
	//Points on the multiwire are typed according to what they originally were (for display purposes)
	enum PointType {PT_ENDPOINT, PT_BUBBLEPOINT};
	
	/**
	 * One point per line endpoint or bubble centre. EType starts free, and GNode records the gate
	 * attached there.
	 */
	public class IOPoint
	{
		public Vector2 Point;     //The location of the connection point
		public Wire.EndType EType;  // This is connection type of the IOPoint
		public PointType PType; // This is the type of the IO point (endpoint,bubble)
		public Gate GNode;     //The gate to which the slot is connected
		
		//Constructor for IOPoints
		public IOPoint(Vector2 p,PointType pt, MultiWire parent)
		{
			Point = p.clone();
			EType = Wire.EndType.ET_FREE;
			PType = pt;
		}//IOPoint::IOPoint
		
		//Make IOPoints look like gates
		public boolean IsInside(Vector2 p)
		{
			// The test is strict, so a point exactly at WIRE_ENDPOINT_BOUNDING_DIST is outside.
			if (Point.DistanceFrom(p) < Wire.WIRE_ENDPOINT_BOUNDING_DIST)
				return true;
			return false;
		}
	}//class IOPoint
	
	//************ MultiWire Constructor *******************//
	public MultiWire(List<SketchEvent> lines, List<Bubble> dots)
	{
		// No sides are passed up, so Bounds and bbox are built here from the lines and bubbles
		// instead.
		super(null,null); //Fowards properties to the gate object
		
		//We assert that we have at least one object passed in
		assert(lines != null && dots != null);
		// These checks run only with assertions enabled; otherwise empty lists are accepted.
		assert(lines.size()+dots.size() > 0);
		
		//Store our incoming lines/bubble
		Lines   = lines;
		Bubbles = dots;
		IOPoints = new ArrayList<IOPoint>();
		
		FlexibleInputList = new ArrayList<FreeInput>();
		FlexibleOutputList = new ArrayList<FreeOutput>();
		AddedWires = new ArrayList<Fragment>();
		
		//Build the Bounds
		Bounds = new AABB();
		// Bounds must be complete before SetupFreeInput and SetupFreeOutput, which measure against
		// its corners.
		for (SketchEvent e : Lines)
			Bounds = Bounds.Combine(e.GetBounds());
		for (Bubble b : Bubbles)
			Bounds = Bounds.Combine(b.GetBounds());
		bbox = new BBox(Bounds);
		
		//Build the IO point lists
		for (SketchEvent e : Lines)
		{
			// Line endpoints are added before bubble centres, so slot indices follow that order.
			for (Vector2 p : e.GetEndpoints())
				IOPoints.add(new IOPoint(p, PointType.PT_ENDPOINT, this));
		}
		for (Bubble b  : Bubbles)
			IOPoints.add(new IOPoint(b.center, PointType.PT_BUBBLEPOINT, this));
		
		//Look for OUTPUT and INPUT free slots
		SetupFreeInput();
		SetupFreeOutput();
		
	}//MultiWire::MultiWire
	
	//*************** MultiWire Specific Functions ***********************//
	public boolean IsAmbiguous()
	{
		// Ambiguous exactly when no input gate is attached.
		if (HasInput())
			return false;
		return true;
	}//MultiWire::IsAmbiguous
	
	//Check to see if the MultiWire has input
	//	If it does, we no longer want to allow free input to be drawn into this gate
	public boolean HasInput()
	{
		if (Inputs.size() != 0)
			return true;
		return false;
	}//MultiWire::HasInput
	
	//Check to see if the MultiWire has connections to other gates to the Output direction
	//	If it does, we no longer allow free output to be drawn from this gate
	public boolean HasOutput()
	{
		if (Outputs.size() != 0)
			return true;
		return false;
	}//MultiWire::HasOutput
	
	//Set up a free input point, if no input gate is connected
	//	If an input node is connected, we only want to see the actual input source, not the free input socket
	public void SetupFreeInput()
	{
		//Search for the minimum bounding point on the bounds
		FlexibleInputList.clear();
		FInputSlot = -1;
		FInput = null;
		
		//A free input is only built when the wire has connections but no input gate
		if ( HasInput() || Inputs.size() + Outputs.size() == 0)
			return;
		
		float mindist = Float.MAX_VALUE;
		for (int i = 0; i < IOPoints.size(); i++)
		{
			IOPoint p = IOPoints.get(i);
			// Bubble points qualify whatever their EType. Ties keep the lowest index because the
			// test is strict.
			if ( p.EType == Wire.EndType.ET_FREE || p.PType == PointType.PT_BUBBLEPOINT)
			{
				float d = p.Point.DistanceFrom(Bounds.min);
				if (d < mindist)
				{
					mindist = d;
					FInputSlot = i;
				}
			}
		}
		
		//Set up the FInput to be the bounds point
		assert(FInputSlot != -1);
		// Reached when every endpoint is connected and there are no bubbles; FInput then stays
		// null.
		if (FInputSlot == -1)
			return;
		FInput = new FreeInput(IOPoints.get(FInputSlot).Point);
		FInput.AddOutput(this);
		//And add it to the free input list
		FlexibleInputList.add(FInput);
	}//MultiWire::SetupFreeInput
	
	//Set up a free output point, if no output gate is connected
	//  If only a free input is attached, we should see the free input value, to the nearest output point
	public void SetupFreeOutput()
	{
		//As above, we have to find a good point that isn't disconnected to display output values
		FlexibleOutputList.clear();
		FOutput = null;
		FOutputSlot = -1;
		
		//We have no inputs, so we can't visualize output
		if(!HasInput())
			return;
		
		//Construct a reference point to search against
		Vector2 refPoint = new Vector2(Bounds.max.x,Bounds.min.y);
		
		//Search for the minimum bounding point on the bounds
		float mindist = Float.MAX_VALUE;
		
		//We can only do output if we have at least one good slot
		boolean doOutput = false;
		//loop to find an open slot
		for (int i = 0; i < IOPoints.size(); i++)
		{
			IOPoint p = IOPoints.get(i);
			// Stricter than the input search: bubble points never carry the free output, even when
			// unconnected.
			if ( p.EType == Wire.EndType.ET_FREE && p.PType != PointType.PT_BUBBLEPOINT)
			{
				float d = IOPoints.get(i).Point.DistanceFrom(refPoint);
				if (d < mindist)
				{
					mindist = d;
					FOutputSlot = i;
					doOutput = true;
				}
			}
		}//for (int i = 0; i < IOPoints.size(); i++)
		
		//If we have a slot, then we should do output
		if (doOutput)
		{
			//Set up the FOutput to be the bounds point
			assert(FOutputSlot != -1);
			// Each call creates a new FreeOutput object, so a reference held from an earlier call
			// no longer matches FOutput.
			FOutput = new FreeOutput(IOPoints.get(FOutputSlot).Point);
			FOutput.AddInput(this);
		}//if (doOutput)
	}//MultiWire::SetupFreeOutput
	
	//Return the connector point that is associated with the free input of a MultiWire.
	//	Basically, by construction, only 1 point is connected to the free input (and only 1 if the gate is slihghtly obtuse)
	public Vector2 GetConnectedPoint(FreeInput fi)
	{
		// Matching is by reference; any other FreeInput gets null.
		if (fi == FInput)
			return IOPoints.get(FInputSlot).Point;
		
		return null;
	}//MultiWireGate::GetConnectedPoint
	
	//Same as above for outputs
	public Vector2 GetConnectedPoint(FreeOutput fo)
	{
		if (fo == FOutput)
			return IOPoints.get(FOutputSlot).Point;
		
		return null;
	}//MultiWire::GetConnectedPoint(FreeOutput)
	
	//Gets the list of free input points (unconnected)
	public List<IOPoint> GetFreeInputIOPoints()
	{
		// Returns null, not an empty list, once an input gate is attached; callers must check.
		if (HasInput())
			return null;
		
		List<IOPoint> iPointList = new ArrayList<IOPoint>();
		//Loop over the set of current points and find the ones that are disconnected
		for (IOPoint p : IOPoints)
		{
			//If we're free...
			if (p.EType == Wire.EndType.ET_FREE || p.PType == PointType.PT_BUBBLEPOINT)
				iPointList.add(p);
		}
		
		return iPointList;
	}//MultiWire::GetFreeInputPoints
	
	//Gets the list of free output points (unconnected)
	//	Note: this can return an empty list, but not a null.
	//	Empty list is a legal state, null is not
	public List<IOPoint> GetFreeOutputIOPoints()
	{
		List<IOPoint> oPointList = new ArrayList<IOPoint>();
		
		//Look through every IOPoint, every connected one can't be output, everything else can
		for (IOPoint p : IOPoints)
		{
			//Keep free points and all bubble points
			if (p.EType == Wire.EndType.ET_FREE || p.PType == PointType.PT_BUBBLEPOINT)
				oPointList.add(p);
		}//for (IOPoint p : IOPoints)
		
		return oPointList;
	}//MultiWire::GetFreeOutputPoints
	
	//********* GATE FUNCTIONS THAT WE NEED TO MODIFY *****************//
	//Returns the locations of the free input points
	public List<Vector2> GetFreeInputPoints()
	{
		//No free input points when an input is already connected
		List<IOPoint> iIOPL = GetFreeInputIOPoints();
		List<Vector2> iPointList = new ArrayList<Vector2>();
		if (iIOPL != null)
		{
			for (IOPoint p : iIOPL)
				iPointList.add(p.Point);
			return iPointList;
		}
		
		return iPointList;
	}//MultiWire::GetFreeInputPoints
	
	//Returns the locations of the free output points
	public List<Vector2> GetFreeOutputPoints()
	{
		List<IOPoint> iIOPL = GetFreeOutputIOPoints();
		List<Vector2> oPointList = new ArrayList<Vector2>();
		
		for (IOPoint p : iIOPL)
			oPointList.add(p.Point);
		
		return oPointList;
	}//MultiWire::GetFreeOutputPoints()
		
	//Returns the free input point closest to p.
	//  This returns null in the case where we have an input gate attached
	public Vector2 GetInputPoint(Vector2 p)
	{
		//If we're already connected we can't be
		if (HasInput())
			return null;
		
		//Get the list of free input points
		List<Vector2> points = GetFreeInputPoints();
		//Check every point, remember the closest
		int slot = 0;
		// Needs at least one free point; an empty list makes get(0) throw. Ties keep the earliest
		// point.
		float minDist = p.DistanceFrom(points.get(0));
		for (int i = 1; i < points.size(); i++)
		{
			//Calculate distance
			float dist = p.DistanceFrom(points.get(i));
			if (dist < minDist)
			{
				//Min distance is dist, store the slot
				minDist = dist;
				slot = i;
			}
		}
		
		//Return the good value
		return points.get(slot);
	}//MultiWire::GetInputPoint
	
	//same as above
	public Vector2 GetOutputPoint(Vector2 p)
	{
		//Get the list of free output points
		List<Vector2> points = GetFreeOutputPoints();
		//Check every point, remember the closest
		int slot = 0;
		// Unlike GetInputPoint there is no guard, and an empty list makes get(0) throw.
		float minDist = p.DistanceFrom(points.get(0));
		for (int i = 1; i < points.size(); i++)
		{
			//Calculate distance
			float dist = p.DistanceFrom(points.get(i));
			if (dist < minDist)
			{
				//Min distance is dist, store the slot
				minDist = dist;
				slot = i;
			}
		}
	
		//Return the good value
		return points.get(slot);
	}//MultiWire::GetOutputPoint
	
	//Adds a gate to the input of this multiwire, overrides the gate input. An empty input list is required
	//	this is an overloaded version of a regular addinput
	public void AddInput(Gate g, Vector2 endpoint)
	{
		assert(g != null);
		assert(endpoint != null);
		
		//Can't do the other input if we already have one
		if (HasInput())
			throw new RuntimeException("Error - Attempting to add a second input to a gate with only 1 possible input!");
		
		//We need to check to see which IOPoint contains the endpoint
		IOPoint targetPoint = null;
		// The first point within WIRE_ENDPOINT_CHECK_DISTANCE in list order wins, not the nearest
		// one.
		for (IOPoint p : IOPoints)
		{
			if (p.EType == Wire.EndType.ET_FREE || p.PType == PointType.PT_BUBBLEPOINT)
			{
				if (p.Point.DistanceFrom(endpoint) < Wire.WIRE_ENDPOINT_CHECK_DISTANCE)
				{
					targetPoint = p;
					break;
				}
			}
		}//for (IOPoint p : IOPoints) 
		
		//We couldn't find the endpoint
		if (targetPoint == null)
			throw new RuntimeException("Error - Parameter endpoint is not close to any free endpoints!");
		
		//We found the endpount, add gate as the input, and connect the target node
		targetPoint.EType = Wire.EndType.ET_INPUT;
		targetPoint.GNode = g;
		// Calling super reaches the parent's AddInput, bypassing the throwing single-argument
		// override below.
		super.AddInput(g);
		
		//Should only have on input
		assert(Inputs.size() == 1);
		
		//Now rebuild the free INPUTs and OUTPUTs
		SetupFreeInput();
		SetupFreeOutput();
	}//MultiWire::AddInput(with endpoint)
	
	//Adds a gate to the output of this multiwire, overrides the gate output.
	//	this is an overloaded version of a regular addoutput
	public void AddOutput(Gate g, Vector2 endpoint)
	{
		assert(g != null);
		assert(endpoint != null);
			
		//We need to check to see which IOPoint contains the endpoint
		IOPoint targetPoint = null;
		for (IOPoint p : IOPoints)
		{
			if (p.EType == Wire.EndType.ET_FREE || p.PType == PointType.PT_BUBBLEPOINT)
			{
				if (p.Point.DistanceFrom(endpoint) < Wire.WIRE_ENDPOINT_CHECK_DISTANCE)
				{
					targetPoint = p;
					break;
				}
			}
		}//for (IOPoint p : IOPoints) 
		
		//We couldn't find the endpoint
		if (targetPoint == null)
			throw new RuntimeException("Error - Parameter endpoint is not close to any free endpoints!");
		
		//We found the endpount, add gate as an output, and connect the target node
		if (targetPoint.PType == PointType.PT_ENDPOINT)
			targetPoint.EType = Wire.EndType.ET_OUTPUT;
		targetPoint.GNode = g;
		super.AddOutput(g);
						
		//Now rebuild the free INPUTs and OUTPUTs
		SetupFreeInput();
		SetupFreeOutput();
	}//MultiWire::AddOutput(with endpoint)
	
	//AddInput(normal) - an error condition, inputs must be added with an endpoint
	public void AddInput(Gate g)
	{
		// Connections must name an endpoint so the IOPoint bookkeeping stays in step. The endpoint
		// overloads reach the parent through super.
		throw new RuntimeException("NO DONT");
	}
	
	//AddOutput(normal) - an error condition, outputs must be added with an endpoint
	public void AddOutput(Gate g)
	{
		throw new RuntimeException("NO DONT");
	}
	
	//Evaluate the value that the multiwire takes. If we have a free input, we pull from it, otherwise we pull from
	//  the gate on the other side
	public void Evaluate()
	{
		//Check for ridiculous values/cases
		assert(Inputs.size() <= 1);
		
		//Grab the value that we need
		boolean val = false;
		// With no connections the value stays false.
		if (HasInput() || HasOutput())
		{
			// FInput is non-null only while no input gate is attached, so an input gate always
			// takes precedence.
			if (FInput != null)
				val = FInput.GetOutput();
			else
				val = Inputs.get(0).GetOutput();
		}//if(HasInput() || HasOutput())
		
		//Set and push change if needed
		if (Value != val)
		{
			//Just set our value to the correct value
			Value = val;
			
			//flag each output gate as dirty
			for (Gate g : Outputs)
				g.SetDirty();
		}//if (Value != val)
	}//MultiWire::Evaluate
	
	//******** FUNCTIONS RELATED TO THE IO SIDES ************//
	//Appends a fragment to the input side of the wire
	public void AppendFragmentToInputSide(Fragment f)
	{
		assert(f != null);
		AddedWires.add(f);
		// Only Bounds grows. No IO points are added and the free slots are not recomputed, so
		// appended fragments never become connection points.
		Bounds = Bounds.Combine(f.GetBounds());
	}//MultiWire::AppendFragmentToInputSide
	
	//Appends a fragment to the output side of the wire
	public void AppendFragmentToOutputSide(Fragment f)
	{
		//We don't explicitly have a right and leftside, these can all just be added.
		AppendFragmentToInputSide(f);
	}//MultiWire::AppendFragmentToOutputSide
	
	//Called to remove a connected gate
	public void RemoveInput(Gate rip)
	{
		//No matter what, remove the input gate
		super.RemoveInput(rip);
		
		//Decide, if we have no more input or output that we want to be removed from the recognition process
		if (Outputs.size() == 0 && Inputs.size() == 0)
		{
			//Clear all the STATE about the multiwire, and be knocked out of gate configuration
			Disconnect();
			return;
		}//if()
		
		//The problem here is that we don't know what node was removed, which means we don't know which
		//  connection structure to drop, or to rebuild, so we have to iterate over all the nodes, and pick any
		//  that were connected to the input, then setup the rest

		//Loop through the entire IO structure, replacing connected nodes with IO nodes
		for (IOPoint p : IOPoints)
		{
			//Found the right one, do it and quit!
			if (rip == p.GNode)
			{
				p.GNode = null;
				p.EType = Wire.EndType.ET_FREE;
				// Only the first point tied to rip is freed; any other point held by the same gate
				// keeps it.
				break;
			}
		}

		//If not, then we have to build the free input/output structures
		SetupFreeInput();   //If we have no incoming connections, build a free input, otherwise, do nothing
		SetupFreeOutput();  //If we have a free connection, build a free output, otherwise do nothing
		
	}//MultiWire::RemoveInput
	
	//Same as above
	public void RemoveOutput(Gate rip)
	{
		//As above, first remove the gate from the association structures
		super.RemoveOutput(rip);
		
		if (Outputs.size() == 0 && Inputs.size() == 0)
		{
			//Reset the multiwire to its default state
			Disconnect();
			return;		
		}//if()
		
		//We have some inputs/outputs. We have to possiby find something to reset
		for (IOPoint p : IOPoints)
		{
			//Check to see if the given node is the one we need to drop
			if (rip == p.GNode)
			{
				//Drop it, break!
				p.GNode = null;
				p.EType = Wire.EndType.ET_FREE;
				break;
			}
		}//for (IOPoint p : IOPoints)
		
		//If not, then we have to build the free input/output structures
		SetupFreeInput();   //If we're not connected, and we don't have an output
		SetupFreeOutput();  //if we have an input with no output
	}//MultiWire::RemoveOutput
	
	//A gate swapped in for a connected one takes over its connection point
	public void SwapInput(Gate rip, Gate n)
	{
		super.SwapInput(rip, n);
		// Only GNode moves to the new gate; each point keeps its EType.
		HandOverPoints(rip, n);
	}//MultiWire::SwapInput
	
	//Same as above
	public void SwapOutput(Gate rip, Gate n)
	{
		super.SwapOutput(rip, n);
		HandOverPoints(rip, n);
	}//MultiWire::SwapOutput
	
	//Points connected to rip are now connected to n
	private void HandOverPoints(Gate rip, Gate n)
	{
		// Every point held by rip is handed over, not just the first.
		for (IOPoint p : IOPoints)
			if (p.GNode == rip)
				p.GNode = n;
	}//MultiWire::HandOverPoints
	
	//This should be called when a wire needs to be completed reset
	@Override
	public void Disconnect()
	{
		//Call the superclass version to handle the common elements
		super.Disconnect();
		
		//Set all the free point values to null
		FInput = null;
		// Lines, bubbles, added fragments, IO points and bounds are kept; only connection state is
		// cleared.
		FOutput = null;
		FInputSlot = -1;
		FOutputSlot = -1;
		
		FlexibleInputList.clear();
		FlexibleOutputList.clear();
		
		//Free every connection point
		for (IOPoint p : IOPoints)
		{
			p.EType = Wire.EndType.ET_FREE;
			p.GNode = null;
		}
	}//MultiWire::Disconnect
	
	//******* MULTIWIRE SPECIALIZED DATA *******//
	//Returns the list of sketch events that comprise the multiwires
	public List<SketchEvent> GetWires()
	{
		// Returns the live list that was passed to the constructor, so changes show through in
		// both places.
		return Lines;
	}//MultiWire::GetWires

	//Returns the list of bubbles that comprise the multiwires
	public List<Bubble> GetBubbles()
	{
		return Bubbles;
	}//MultiWire::GetBubbles
	
	//Returns a list of the fragments that were added to the wire
	public List<Fragment> GetAddedWires()
	{
		return AddedWires;
	}//MultiWire::GetAddedWires
	//********* END DATA ACCESS FUNCTIONS *********//
	
	//Is the input SketchEvent pierced by a bubble that we already have in the set
	public boolean Pierces(SketchEvent e)
	{
		//See if the event intersects with any of the bubbles
		for (Bubble b : Bubbles)
			if ( e.Intersects(b))
				return true;
		//Found nothing
		return false;
	}//MultiWire::Pierces
	
	//Add an additional line segement (note: the sketch event must be PIERCED in order for this to occur)
	public void Add(SketchEvent e)
	{
		// Appends to the caller's original list. The piercing requirement is not checked here;
		// callers test Pierces first.
		Lines.add(e);
		
		//Add new IO points for the endpoints
		for (Vector2 p : e.GetEndpoints())
			IOPoints.add(new IOPoint(p, PointType.PT_ENDPOINT, this));
		
		//Update bounds
		Bounds = Bounds.Combine(e.GetBounds());
		
		//Call the set up order functions to build the iopoint structures
		SetupFreeInput();
		// Bounds has already grown, so the free input is measured against the new minimum corner.
		SetupFreeOutput();
	}//MultiWire::Add
	
	//Extend baseclass version to check for interactions with AddedFragments as well
	public boolean Intersects(Vector2 p, float radius)
	{
		//Test and see if we hit any of the original fragments
		for (SketchEvent se : Lines)
		{
			for (Fragment f : se.GetFragments())
			{
				if (TestFragmentIntersection(f,p,radius))
					return true;
			}
		}//for (SketchEvent se : Lines)
		
		//We didn't hit the sketch events, look for bubbles
		for (Bubble b : Bubbles)
		{
			for (Fragment f : b.GetFragments())
			{
				if (TestFragmentIntersection(f,p,radius))
					return true;
			}
		}//for (Bubble b : Bubbles)
		
		//Test any of the added fragments
		for (Fragment f : AddedWires)
			if (TestFragmentIntersection(f,p,radius))
				return true;
		
		//we've found nothing!	
		return false;
	}//MultiWire::Intersects
	
	//Helper function to test for an intersection
	protected boolean TestFragmentIntersection(Fragment f, Vector2 p, float radius)
	{
		ArrayList<Vector2> points = f.GetRawPoints();
		// Consecutive raw points form segments, so a fragment with fewer than two points never
		// hits.
		for (int i = 1; i < points.size(); i++)
			if (SketchMath.CircleLineSegmentIntersects(p,radius,points.get(i-1),points.get(i)))
				return true;
		return false;
	}
	
	//Override the draw function with a multiwire specic one
	@Override
	public void Draw(Graphics2D g2)
	{
		//Draw all the original wires
		for (SketchEvent e : Lines)
			e.DrawRaw(g2);
	
		//Draw all the bubbles
		for (Bubble b : Bubbles)
			b.DrawRaw(g2);
		
		//Draw any added wires
		for (Fragment f : AddedWires)
			f.DrawRaw(g2);
	}//Multiwire::Draw
	
	//Same as above
	public void Draw(Graphics2D g2, Color c)
	{
		g2.setColor(c);
		Draw(g2);
	}//Multiwire::Draw(c)
	
	//DrawSim - Draw the multiwire with the color indicating its state
	@Override
	public void DrawSim(Graphics2D g2)
	{
		//Set the color based on whether or not the multiwire is true or false
		if (Value)
			Draw (g2,Gate.SET_COLOR);
		else
			Draw (g2,Gate.CLEAR_COLOR);
	}//MultiWire::DrawSim
	
	//DrawGate - Multiwires/Wires are special in that they are either colored black (disconnected), or as a gradient
	// (connected to another gate)
	public void DrawGate(Graphics2D g2)
	{
		//Quickest case - not connected, render black
		if (Inputs.size() + Outputs.size() == 0)
		{
			//Set black and call the regular draw function
			g2.setPaint(Color.BLACK);
			// Black is used whenever nothing is connected, whatever VMode is.
			Draw(g2);
			return;
		}
		
		//If visualization mode is a simple visualize (A or B), draw in that color
		if (VMode == Gate.VisualizeMode.VM_A)
		{
			// VMode values not listed below leave the paint as it already was on g2.
			g2.setPaint(Gate.VISUAL_A_COLOR);
		}
		else if (VMode == Gate.VisualizeMode.VM_B)
		{
			g2.setPaint(Gate.VISUAL_B_COLOR);
		}//else if (VMode == Gate.VisualizeMode.VM_B)
		//If another other case, we need to do a gradient
		else if (VMode == Gate.VisualizeMode.VM_TRANS_TO_B ||
				 VMode == Gate.VisualizeMode.VM_TRANS_TO_A) 
		{
			Vector2 startPoint = null;
			//First, we need to find the gradient start point
			if (HasInput())
			{
				//Grab the input point
				IOPoint targetPoint = null;
				// The first ET_INPUT point found is used as the gradient centre.
				for (IOPoint iop : IOPoints)
					if (iop.EType == Wire.EndType.ET_INPUT)
					{
						targetPoint = iop;
						break;
					}//if (iop.EType == Wire.EndType.ET_INPUT)
				//If we didn't find one, we're fCONFUSED
				if (targetPoint == null)
					throw new RuntimeException("Error - None of the points have an input point even though there should be one!"); 
				startPoint = targetPoint.Point;
			}
			else
			{
				//No input - use the free input point
				IOPoint tPoint = IOPoints.get(FInputSlot);
				// Depends on SetupFreeInput having found a slot; FInputSlot of -1 makes get throw.
				startPoint = tPoint.Point;
			}
			//We should at least have one point
			assert(startPoint != null);
			
			//Now compute the 4 distances to each of the four corners of the AABB, choose the furthest one
			float[] cornerDists = new float[4];
			// The radius is the farthest box corner so that the gradient covers the whole wire.
			// For example, start (0,0) with bounds (0,0)-(3,4) gives distances 5, 0, 4, 3 and a
			// radius of 5.
			cornerDists[0] = startPoint.DistanceFrom(Bounds.max);
			cornerDists[1] = startPoint.DistanceFrom(Bounds.min);
			cornerDists[2] = startPoint.DistanceFrom(new Vector2(Bounds.min.x,Bounds.max.y));//Vector2(r.XMin,r.YMax - see algo)
			cornerDists[3] = startPoint.DistanceFrom(new Vector2(Bounds.max.x,Bounds.min.y));//Vector2(r.XMax,r.YMin -- see Algo)
			
			float maxDist = Math.max(Math.max(cornerDists[0],cornerDists[1]),Math.max(cornerDists[2],cornerDists[3]));
			
			//Set the two colors that we use for input
			Color c1,c2;
			// c1 sits at the start point and c2 at the radius, so TRANS_TO_A runs from A at the
			// input out to B.
			if (VMode == Gate.VisualizeMode.VM_TRANS_TO_A)
			{
				c1 = Gate.VISUAL_A_COLOR;
				c2 = Gate.VISUAL_B_COLOR;
			}
			else
			{
				c1 = Gate.VISUAL_B_COLOR;
				c2 = Gate.VISUAL_A_COLOR;
			}
			
			float[] dist = {0.0f,1.0f};
			Color[] colors = {c1,c2};
			// RadialGradientPaint rejects a radius that is not positive, which happens when every
			// corner coincides with the start point.
			g2.setPaint(new RadialGradientPaint(startPoint.x,startPoint.y,maxDist,dist,colors));
		}//else if (VMode == Gate.VisualizeMode.VM_TRANS_TO_B || VMode == Gate.VisualizeMode.VM_TRANS_TO_A) 
	
		//With the paint set, draw it
		Draw(g2);
	}//MultiWire::DrawGate
	
	//GetFreeInputs - return our free input, or null if there is none
	public FreeInput[] GetFreeInputs()
	{
		// Returns null rather than an empty array when there is no free input.
		if (FInput == null)
			return null;
		else
			return new FreeInput[]{FInput};
	}//MultiWire::GetFreeInputs
	
	//Same as above for free output
	public FreeOutput[] GetFreeOutputs()
	{
		//Set up the free output (if it exists)
		SetupFreeOutput();

		//If we have no output to provide, don't
		if (FOutput == null)
			return null;
		else
			return new FreeOutput[]{FOutput};
	}//MultiWire::GetFreeOutputs
	
	//InsideOutputArea(Vector2 p) - is p near any of the free output points
	public boolean InsideOutputArea(Vector2 p)
	{
		//Grab my list of free output points
		List<IOPoint> oPoints = GetFreeOutputIOPoints();
		
		// An empty list simply yields false.
		for (IOPoint o : oPoints)
			if (o.IsInside(p))
				return true;
			
		return false;
	}//MultiWire::InsideOutputArea
	
	//InsideInputArea(Vector2 p) - is p near any of the free input points
	public boolean InsideInputArea(Vector2 p)
	{
		//Grab my list of free input points
		List<IOPoint> iPoints = GetFreeInputIOPoints();
		
		//No free input points when an input is already connected
		if (iPoints == null)
			return false;
		
		for (IOPoint i : iPoints)
			if (i.IsInside(p))
				return true;
		
		return false;
	}//MultiWire::InsideInputArea
	
	//********* END MULTIWIRE HELPER FUNCTIONS *********//
	
	//ToXML - must persist over multiwire information, as well as all of the lineEvents
	public Element ToXML(Document xmldoc)
	{
		//Build the top level, and sub levels to hold out data
		Element parentElement = xmldoc.createElement(LABEL_MULTIWIREGATE);
		// Only the fragments are written. Connections, IO point state and free slots are not
		// stored and are rebuilt from scratch.
		Element lineData = xmldoc.createElement(LABEL_MW_LINES);
		Element bubbleData = xmldoc.createElement(LABEL_MW_BUBBLES);
		Element addedData = xmldoc.createElement(LABEL_MW_ADDEDFRAGS);

		//Fill up the line data
		for (SketchEvent e : Lines)
		{
			Element sEvent = xmldoc.createElement(LABEL_MW_LINEDATA);
			for (Fragment f : e.GetFragments())
			{
				Element fData = f.ToXML(xmldoc);
				sEvent.appendChild(fData);
			}//for (Fragment f : e.GetFragments())
			lineData.appendChild(sEvent);
		}//for (SketchEvent e : Lines)
			
		//Fill up the bubble data
		for (Bubble b : Bubbles)
		{
			Element bEvent = xmldoc.createElement(LABEL_MW_BUBBLEDATA);
			for (Fragment f : b.GetFragments())
			{
				Element fData = f.ToXML(xmldoc);
				bEvent.appendChild(fData);
			}//for (Fragment f : b.GetFragments())
			bubbleData.appendChild(bEvent);
		}//for (Bubble b : Bubbles)
		
		//Fill up the added data
		for (Fragment f : AddedWires)
		{
			Element fData = f.ToXML(xmldoc);
			addedData.appendChild(fData);
		}//for (Fragment f : AddedWires)
		
		//Append all of the sub level elements to the parent element
		parentElement.appendChild(lineData);
		parentElement.appendChild(bubbleData);
		parentElement.appendChild(addedData);
		
		//We return the flat parent object
		return parentElement;
	}//MultiWire::ToXML
}//class MultiWire
