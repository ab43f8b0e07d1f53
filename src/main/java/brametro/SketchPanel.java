package brametro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

import brametro.fragments.CurveFragment;
import brametro.fragments.Fragment;
import brametro.fragments.FragmentFigment;
import brametro.fragments.LineSegment;
import brametro.gates.BBox;
import brametro.gates.Bubble;
import brametro.gates.FreeInput;
import brametro.gates.FreeOutput;
import brametro.gates.Gate;
import brametro.gates.MultiWire;
import brametro.gates.OrGate;
import brametro.gates.Recognizer;
import brametro.gates.Wire;
import brametro.gates.Wire.EndType;
import brametro.gates.WireSplitter;
import brametro.recognition.Classifier;
import brametro.util.AABB;
import brametro.util.CircuitAnalyzer;
import brametro.util.CircuitData;
import brametro.util.CircuitSaver;
import brametro.util.OutputItem;
import brametro.util.QuadTree;
import brametro.visual.FadeLabel;
import brametro.visual.PointPicker;

public class SketchPanel extends JPanel
{
	FileWriter MFWriter;
	protected SketchFrame ParentFrame;
	private SketchListener SListener;
	private ArrayList<SketchEvent> SketchEvents;
	private ArrayList<Gate> Gates;
	private ArrayList<Bubble> Bubbles;
	private List<FreeInput> FreeInputs;
	private List<FreeOutput> FreeOutputs;
	private List<FadeLabel> FadeLabels;
	private Classifier Classifier;
	private Recognizer Recognizer;
	private BufferedReader Reader;
	
	/**
	 * Scene graph representing the sketch panel.
	 */
	private QuadTree SceneGraph;
	
	private Image SketchStateImage;
	private AABB ImageBounds;
	private AABB SketchBounds;
	private CircuitMode DisplayMode;
	private long StartTimeNano;
	private long StartTimeNanoWire;
	private float CascadeCounter;
	private boolean ImageDirty;
	private boolean SimComplete;
	
	/**
	 * Holds the most recently constructed panel.
	 */
	public static SketchPanel SPanel;
	
	private static final long serialVersionUID = 21943534L;
	
	private static final boolean B_ENABLE_DEBUG = false;
	
	private static final float GATE_PULSE_PERIOD = 0.75f;
	
	public static final float ERASER_RADIUS = 18.0f;
	
	public static final String MEASUREMENT_FILE = "measurements.txt";
	public static final boolean DO_MEASUREMENTS	= false;
	
	public enum CircuitMode
	{
		CM_NORMAL,
		CM_GATE,
		CM_SIMULATION,
		CM_TRAINING,
		CM_TEMPLATE,
	};
	
	public SketchPanel(SketchFrame f)
	{
		ParentFrame		= f;
		SPanel 			= this;
		SListener		= new SketchListener(this);
		SketchEvents	= new ArrayList<SketchEvent>();
		Gates			= new ArrayList<Gate>();
		Bubbles			= new ArrayList<Bubble>();
		FreeInputs		= new ArrayList<FreeInput>();
		FreeOutputs		= new ArrayList<FreeOutput>();
		FadeLabels		= new ArrayList<FadeLabel>();
		ImageBounds		= new AABB();
		SketchBounds	= new AABB();
		Classifier 		= new Classifier();
		Recognizer 		= new Recognizer(Classifier);
		// Reads gate labels typed on the console while training.
		Reader 			= new BufferedReader(new InputStreamReader(System.in));
		SketchStateImage	= null;
		
		DisplayMode		= CircuitMode.CM_NORMAL;
		ImageDirty		= true;
		SimComplete		= true;
		
		// Starts at window size; AddToSceneGraph grows it as needed.
		AABB initBounds = new AABB(new Vector2(0.0f, 0.0f), new Vector2(SketchFrame.WINDOW_WIDTH, SketchFrame.WINDOW_HEIGHT));
		SceneGraph		= new QuadTree(initBounds);
	}
	
	public void NewSketch(SketchEvent e)
	{		
		// Template mode only writes the stroke to a file. The event never enters SketchEvents, and
		// a cancelled dialog drops it.
		if(DisplayMode == CircuitMode.CM_TEMPLATE)
		{
			List<Fragment> frags = e.GetFragments();
			for(Fragment f : frags)
				System.out.println(f);
			
			JFileChooser jfc = new JFileChooser(".");
			jfc.setDialogTitle("Save Template To File...");
			jfc.setMultiSelectionEnabled(false);
			jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jfc.setDialogType(JFileChooser.SAVE_DIALOG);
			int retval = jfc.showSaveDialog(this);
			if(retval == JFileChooser.APPROVE_OPTION)
			{
				File f = jfc.getSelectedFile();
				assert f != null;
				try
				{
					FileWriter out = new FileWriter(f);					
					AABB bounds = e.GetBounds();
					bounds.CalculateCenter();
					Vector2 c = bounds.center;
					// All coordinates are relative to the bounds centre. Bounds (10,20)-(30,60)
					// give centre (20,40) and the line "bounds 10.0 20.0 -10.0 -20.0".
					out.write("bounds "+(bounds.max.x-c.x)+" "+(bounds.max.y-c.y)+" "+(bounds.min.x-c.x)+" "+(bounds.min.y-c.y)+"\n");
					
					for(Fragment g : e.GetFragments())
					{
						if(g instanceof LineSegment)
							out.write("line");
						else if(g instanceof CurveFragment)
							out.write("curve");
						else
							throw new RuntimeException("What! Some other type in Template mode than Line or Curve...");
							
						for(Vector2 v : g.GetRawPoints())
							out.write(" "+(v.x-c.x)+" "+(v.y-c.y));
						out.write("\n");
					}
					out.flush();
					out.close();
				}
				catch(Exception ex)
				{
					// Any write failure is rethrown unchecked.
					throw new RuntimeException(ex);
				}
				
				return;
			}
			else
				return;
		}
		
		/**	Run first to catch presses related to the simulation.	*/
		if(DisplayMode == CircuitMode.CM_SIMULATION)
			for(FreeInput i : FreeInputs)
			{
				// In simulation a tap on a free input flips its value and re-runs the analysis. It
				// is not treated as a new sketch.
				if(i.IsToggleEvent(e))
				{
					i.ToggleValue();
					SimComplete = CircuitAnalyzer.AnalyzeCircuit(Gates);
					ImageDirty = true;
					return;
				}
			}
		
		// The event must be in SketchEvents before the recognizer calls, since they search that
		// list.
		SketchEvents.add(e);

		// Check for Bubble (Touching gate)
		boolean isBubble = Recognizer.newSearchForBubble(getSketchEvents(), getGates());
		if (isBubble)
		{
			// A bubble touching a gate is handled inside the recognizer, so the stroke is
			// discarded.
			SketchEvents.remove(e);
			return;
		}
		Bubble bubble = Recognizer.searchForBubble(getSketchEvents());
		if (bubble != null)
		{
			AddBubble(bubble);
			CheckForMultiwires();
			return;
		}

		// Check if input event is OR gate - could be XOR gate, then remove input tag
		// and add XOR gate to circuit
		if (getGates().size() > 0)
		{
			boolean foundXOr = Recognizer.searchForXor(getSketchEvents(), getGates());
			if (foundXOr)
			{
				CheckForMultiwires();
				return;
			}
		}
		
		for(FadeLabel l : FadeLabels)
		{
			if(l.IsTapped(e))
			{
				ToggleGate(l);
				ImageDirty = true;
				SketchEvents.remove(e);
				return;
			}
		}
		
		/** In Gate mode correct a misclassified gate.		*/
		if(DisplayMode == CircuitMode.CM_GATE)
			for(Gate g : Gates)
				if(g.IsToggleEvent(e))
				{
					ToggleGate(g);
					ImageDirty = true;
					SketchEvents.remove(e);
					return;
				}
		
		// Search for Gate (no classification in training mode)
		boolean classify = true;
		// Training mode never classifies. The recognizer returns a "CANDIDATE" gate, and the user
		// labels it instead.
		if(DisplayMode.equals(CircuitMode.CM_TRAINING))
			classify = false;
		
		Gate gate = Recognizer.searchForGate(SketchEvents, classify);
		if(gate != null)
		{
			if (classify)	
			{
				// Walks backwards so that removing by index does not skip the next element. Events
				// whose fragments were all taken by the gate are dropped.
				for (int x=SketchEvents.size()-1; x>=0; x--)	// getting rid of sketch event fragments
				{
					SketchEvent h = SketchEvents.get(x);
					if (h.GetFragments().size() == 0)	// if all the fragments are eaten up then get rid of it too, since its gate has been added
						SketchEvents.remove(x);
				}
				AddGate(gate);
				Recognizer.searchForXor(getSketchEvents(), getGates());		// if there exists a plain OR gate in the scene, try to find XOR

				boolean updated = false;
				List<OutputItem> inputs = CircuitAnalyzer.GetInputs(Gates);
				for(OutputItem i : inputs)
				{
					// Only wires and multiwires with an open socket are joined to the new gate.
					if(!(i.Element instanceof Wire) && !(i.Element instanceof MultiWire))
						continue;
					
					Vector2 v = gate.GetOutputPoint(null);
					
					// Check if Output Point of New Gate is on top of original Gate's Input Area
					// safe to connect both elements at respective points
					if(v != null && gate.InsideOutputArea(i.Position))			
					{
						gate.AddOutput(i.Element);
						i.Element.AddInput(gate, i.Position);
						updated = true;
					}
				}
				
				List<OutputItem> outputs = CircuitAnalyzer.GetOutputs(Gates);
				for(OutputItem o : outputs)
				{
					if(!(o.Element instanceof Wire) && !(o.Element instanceof MultiWire))
						continue;
					
					Vector2 v = gate.GetInputPoint(null);
					// Check if Input Point of New Gate is on top of original Gate's Output Area
					if(v != null && gate.InsideInputArea(o.Position))
					{
						gate.AddInput(o.Element);
						o.Element.AddOutput(gate, o.Position);
						updated = true;
					}
				}
				
				if(updated)
				{
					SimComplete = CircuitAnalyzer.AnalyzeCircuit(Gates);
					EvaluateIO();
				}

				// Check for possible new Wire input in sketchEvent list as result of removing fragments
				// from input Sketch Event when creating Gate.
				boolean check = true;
				// After each new wire the list has changed, so the scan restarts from the end. It
				// stops only when a full pass creates no wire.
				while(check)	// iteratively go trough all events, if wire is created, run it again 
				{
					check = false;
					for (int i=SketchEvents.size()-1; i>=0; i--)
					{
						if (SketchEvents.get(i).GetFragments().size() <= 0) 
							SketchEvents.remove(i);
						else if (CheckWireCandidate(SketchEvents.get(i), false))
						{
							RemoveFromSceneGraph(SketchEvents.get(i));
							SketchEvents.remove(i);						
							check = true;
							break;
						}
					}
				}
			}
			else if(!classify && gate!=null && gate.getLabel().equals("CANDIDATE"))
			{
			
				String label = "";
				int[] inputIndexes = null;
				
				ArrayList<Vector2> candidate = Classifier.getCandidatePoints(gate.getFragments());

				PointPicker picker = new PointPicker(candidate, 2);
				picker.setVisible(true);
				List<Integer> inputIndexArray = picker.GetChosenPoints();
				// ... select 2 input points
				if(inputIndexArray.size() != 2)
					System.out.println("Two points have to be chosen");
				else
				{
					inputIndexes = new int[2];
					inputIndexes[0] = inputIndexArray.remove(0);
					inputIndexes[1] = inputIndexArray.remove(0);
				}

				System.out.println("Which gate is this? [AND/OR/NOT/none]");
				
				// taking the label from keyboard
				try
				{					
					label = Reader.readLine();
				} 
				catch (IOException e1)
				{
					System.out.println("Could not read input!");
					e1.printStackTrace();
				}
				
				// "none" marks the candidate as noise - it is disregarded for training
				if(!label.equals("none") && inputIndexes != null)
				{
					Classifier.writeTrainingData(label, gate.getFragments(), inputIndexes);
				}
			}
			
			if (gate instanceof OrGate) {
				Recognizer.searchForXor(getSketchEvents(), getGates());
			}
			return; // if gate found, done!
		} 
		else		// if no Gate recognized yet - search for Wire
		{
			// The event is taken out before wire matching. It is added back at the end only if
			// nothing consumed it.
			SketchEvents.remove(e);
			// No fragments left means the recognizer used up the whole stroke.
			if (e.GetFragments().size() == 0)
			{
				CheckForMultiwires();
				return;
			}
			
			// Every fragment must carry raw points
			for(Fragment f : e.GetFragments())
			{
				assert f.GetRawPoints().size()!=0;
			}
			
			for(int x=SketchEvents.size()-1; x>=0; x--)
			{
				SketchEvent h = SketchEvents.get(x);
				if(h.GetFragments().size() == 0)
					SketchEvents.remove(x);
			}
			
			// Search for Wire(created at end of check)
			if (CheckWireCandidate(e, true))
			{
				// Try to RECURSIVELY see if a wire can be added to the newly created wire
				boolean check = true;
				while(check)	// see if the connection of a wire created recurisvely adds further wires
				{
					check = false;
					for (int i=(SketchEvents.size()-1); i>=0; i--)		// see if new wire is possible with remaining set of sketch events
					{
						if (CheckWireCandidate(SketchEvents.get(i), false))
						{
							RemoveFromSceneGraph(SketchEvents.get(i));	// remove from sketch events and quad tree
							SketchEvents.remove(i);
							check = true;
							break;
						}
					}
				}

				// Check if multiwire has been pierced
				List<MultiWire> dList = new ArrayList<MultiWire>();
				for(Gate g : Gates)
					if(g instanceof MultiWire)
					{
						MultiWire mw = (MultiWire)g;
						if(mw.Pierces(e))
							dList.add(mw);
					}
				
				for(MultiWire mw : dList)
				{			
					// Disconnect MultiWire
					mw.Disconnect();
					for(Bubble b : mw.GetBubbles())
					{
						Bubbles.add(b);
						AddToSceneGraph(b);
					}
					for(SketchEvent ev: mw.GetWires())
					{
						AddToSceneGraph(ev);
						SketchEvents.add(ev);
					}
					for(Fragment f : mw.GetAddedWires())
					{
						ArrayList<Fragment> fs = new ArrayList<Fragment>();
						fs.add(f);
						SketchEvent eve = new SketchEvent(fs);
						AddToSceneGraph(eve);						
						SketchEvents.add(eve);
					}
					
					Gates.remove(mw);
					RemoveFromSceneGraph(mw);
				}
				
				// Check for the actual multiwires
				CheckForMultiwires();
			}
			else
			{
				// A stroke that is not a wire but crosses a multiwire is absorbed into that
				// multiwire.
				for (Gate g: Gates)	// if no new wire recognized, then see if it adds properties to an existing one
				{
					if (g instanceof MultiWire) {
						MultiWire mw = (MultiWire) g;
						
						// Add possible unintended addition to multiwire
						if( mw.Pierces(e) )
						{
							mw.Add(e);
							ImageDirty = true;
							
							// Check for potentiall new freed wires
							CheckForMultiwires();
							return;
						}
					}
				}
				
				// eventually add left over sketch event
				SketchEvents.add(e);
				AddToSceneGraph(e);
				
				CheckForMultiwires();
				ImageDirty = true;
			}
		}
	}
	
	/**
	 * Looks through all endpoints and sees if wire can be created
	 *  O(ep.length), with deletion of wires, it happens more, so should check if this new event hits a gate, but not a wire
	 *  0. search through all gates and get set of output points
	 * @param e
	 * @param checkFreeIO   when calling again with a newly created wire, this must be false
	 *                      otherwise wire recursively get lengthened then here
	 * @return true when wire recognized, else false 
	 */
	public boolean CheckWireCandidate(SketchEvent e, boolean checkFreeIO)
	{
		Wire w = null;		// possibly new wire (if connected to gate/wire output socket)
		Vector2[] wEnd;
		try {
			wEnd = e.GetEndpoints();
		}
		catch(IndexOutOfBoundsException ex) {
			ex.printStackTrace();
			throw ex;
		}
		
		
		// check if both points of wire touch outputs sockets (=points) of any gate/event
		for(Vector2 v : wEnd)
		{
			/** Check for a "Raw" Wire that is being created		*/
			// One input (brought raw) was already set - set the other according to same scheme
			if(w != null)
			{
				// Once one end is the wire's input, the other end is matched against input
				// sockets. Otherwise it is matched against output sockets.
				if(w.GetPoint1Type() == EndType.ET_INPUT || w.GetPoint2Type() == EndType.ET_INPUT)
				{
					// Check other gates' input points to see if connection possible
					List<OutputItem> inputs = CircuitAnalyzer.GetInputs(Gates);
					
					boolean done = false;
					// Matching order is free sockets (simulation mode with checkFreeIO only), then
					// wires and unambiguous multiwires, then plain gates. The first match wins.
					// Ambiguous multiwires are never used as a socket here.
					if(DisplayMode == CircuitMode.CM_SIMULATION && checkFreeIO) {
						for(FreeInput i : FreeInputs) {
							
							if(i.GetParentGate() instanceof MultiWire && ((MultiWire)i.GetParentGate()).IsAmbiguous())
								continue;
							
							if(i.InsideInputArea(v)) {
								Vector2 targetPoint;
								if(i.GetParentGate() instanceof MultiWire)
									targetPoint = ((MultiWire)i.GetParentGate()).GetConnectedPoint(i);
								else
									targetPoint	= i.GetParentGate().GetInputPoint(null);
								// w is only created on the first pass, so this branch always
								// handles the second endpoint.
								assert v == wEnd[1];
								ArrayList<Vector2> fPointList = new ArrayList<Vector2>();
								// A two-point fragment bridges the gap from the stroke end to the
								// socket, so the drawn wire reaches the socket.
								fPointList.add(v.clone());
								fPointList.add(targetPoint.clone());
								Fragment f = new Fragment(fPointList);
								w.AppendFragmentToOutputSide(f);				

								// Connect wire with the gate - with either raw point
								w.AddOutput(i.GetParentGate(), targetPoint);
								i.GetParentGate().AddInput(w, targetPoint);
								done = true;
								break;
							}
						}
					}
					
					if(!done)
						for(OutputItem i : inputs) {
							if( (i.Element instanceof Wire || (i.Element instanceof MultiWire && !((MultiWire)i.Element).IsAmbiguous())) && i.Element.InsideInputArea(v))
							{
								// if input is connected to a wire, to avoid bouncing back and forth
								w.AddOutput(i.Element, v);
								i.Element.AddInput(w, i.Position);
								done = true;
								break;
							}
						}
					
					if(!done)
						for (OutputItem i : inputs)
						{
							// if input is connected to a gate, then safe to connect
							if (!(i.Element instanceof Wire) && !(i.Element instanceof MultiWire) &&  i.Element.InsideInputArea(v))
							{							
								w.AddOutput(i.Element, v);
								i.Element.AddInput(w, i.Position);								
								break;
							}
						}
				}
				else
				{
					// Check other gates' output points
					List<OutputItem> outputs = CircuitAnalyzer.GetOutputs(Gates);
					
					boolean done = false;
					if(DisplayMode == CircuitMode.CM_SIMULATION && checkFreeIO) {
						for(FreeOutput i : FreeOutputs) {
							
							if(i.GetParentGate() instanceof MultiWire && ((MultiWire)i.GetParentGate()).IsAmbiguous())
								continue;
							
							if(i.InsideOutputArea(v)) {
								Vector2 targetPoint;
								if(i.GetParentGate() instanceof MultiWire)
									targetPoint = ((MultiWire)i.GetParentGate()).GetConnectedPoint(i);
								else
									targetPoint	= i.GetParentGate().GetOutputPoint(null);
								assert v == wEnd[1];
								ArrayList<Vector2> fPointList = new ArrayList<Vector2>();
								fPointList.add(v.clone());
								fPointList.add(targetPoint.clone());
								Fragment f = new Fragment(fPointList);
								w.AppendFragmentToInputSide(f);			
									
								// Connect wire with the gate - with either raw point
								w.AddInput(i.GetParentGate(), targetPoint);
								i.GetParentGate().AddOutput(w, targetPoint);	
								done = true;
								break;
							}
						}
					}
					
					if(!done)
						for(OutputItem o : outputs) {
							if((o.Element instanceof Wire || (o.Element instanceof MultiWire && !((MultiWire)o.Element).IsAmbiguous())) && o.Element.InsideOutputArea(v))
							{
								// if output is connected to a wire, to avoid bouncing back and forth
								w.AddInput(o.Element, v);
								o.Element.AddOutput(w, o.Position);
								done = true;
								break;
							}
						}
					
					if(!done)
						for (OutputItem o : outputs)
						{
							// if output is connected to a gate, then safe to connect
							if (!(o.Element instanceof Wire) && !(o.Element instanceof MultiWire) && o.Element.InsideOutputArea(v))
							{
								w.AddInput(o.Element, v);
								o.Element.AddOutput(w, o.Position);
								break;
							}
						}
				}
				
			}			
			else
			{
				boolean attached = false;
				boolean done = false;
				List<OutputItem> inputs = CircuitAnalyzer.GetInputs(Gates);
				List<OutputItem> outputs = CircuitAnalyzer.GetOutputs(Gates);			
				
				// Check for Recognizer.RAW Fragments
				if(DisplayMode == CircuitMode.CM_SIMULATION && checkFreeIO) {
					for(FreeOutput i : FreeOutputs) {
						if(i.GetParentGate() instanceof MultiWire && ((MultiWire)i.GetParentGate()).IsAmbiguous())
							continue;
						System.out.println("RAW");
						if(i.InsideOutputArea(v)) {
							Vector2 targetPoint;
							if(i.GetParentGate() instanceof MultiWire)
								targetPoint = ((MultiWire)i.GetParentGate()).GetConnectedPoint(i);
							else
								targetPoint	= i.GetParentGate().GetOutputPoint(null);							
							ArrayList<Vector2> newFList = new ArrayList<Vector2>();
							// The bridge goes in front of the first endpoint and after the second,
							// which keeps the wire's points in stroke order.
							if(v == wEnd[0]) {
								newFList.add(targetPoint.clone());
								newFList.add(v.clone());
								Fragment f = new Fragment(newFList);
								e.AppendFragmentFront(f);
							}
							else {
								newFList.add(v.clone());
								newFList.add(targetPoint.clone());
								Fragment f = new Fragment(newFList);
								e.AppendFragmentEnd(f);
							}
							
							// Combined Fragment
							w = new Wire(e.GetFragments());						
			
							// Connect wire with first gate - with either raw point
							w.AddInput(i.GetParentGate(), targetPoint);
							i.GetParentGate().AddOutput(w, targetPoint);
							attached = true;
							done = true;
							break;
						}
					}
				}
				
				if(!done)
					for(OutputItem o : outputs) {
						if((o.Element instanceof Wire || (o.Element instanceof MultiWire && !((MultiWire)o.Element).IsAmbiguous())) && o.Element.InsideOutputArea(v))
						{
							// if input is connected to a wire, to avoid bouncing back and forth
							w = new Wire(e.GetFragments());
							w.AddInput(o.Element, v);
							o.Element.AddOutput(w, o.Position);
							attached = true;
							done = true;
							break;
						}
					}
				
				if(!done)
					for (OutputItem o : outputs)
					{
						// if input is connected to a gate, then safe to connect
						if (!(o.Element instanceof Wire) && !(o.Element instanceof MultiWire) &&  o.Element.InsideOutputArea(v))
						{	
							w = new Wire(e.GetFragments());
							w.AddInput(o.Element, v);
							o.Element.AddOutput(w, o.Position);
							attached = true;
							done = true;
							break;
						}
					}
				
				// not attached yet, check again input side
				if (!attached)
				{
				done = false;
				if(DisplayMode == CircuitMode.CM_SIMULATION && checkFreeIO) {
					for(FreeInput i : FreeInputs) {
						if(i.GetParentGate() instanceof MultiWire && ((MultiWire)i.GetParentGate()).IsAmbiguous())
							continue;
						if(i.InsideInputArea(v)) {
							Vector2 targetPoint;
							if(i.GetParentGate() instanceof MultiWire)
								targetPoint = ((MultiWire)i.GetParentGate()).GetConnectedPoint(i);
							else
								targetPoint	= i.GetParentGate().GetInputPoint(null);	
							ArrayList<Vector2> newFList = new ArrayList<Vector2>();
							if(v == wEnd[0]) {
								newFList.add(targetPoint.clone());
								newFList.add(v.clone());
								Fragment f = new Fragment(newFList);
								e.AppendFragmentFront(f);
							}
							else {
								newFList.add(v.clone());
								newFList.add(targetPoint.clone());
								Fragment f = new Fragment(newFList);
								e.AppendFragmentEnd(f);
							}
									
							w = new Wire(e.GetFragments());
							
							// Connect wire with first gate - with either raw point
							w.AddOutput(i.GetParentGate(), targetPoint);
							i.GetParentGate().AddInput(w, targetPoint);
							
							attached = true;
							done = true;
							break;
						}
					}
				}
				
					if(!done)
						for(OutputItem i : inputs) {
							if((i.Element instanceof Wire || (i.Element instanceof MultiWire && !((MultiWire)i.Element).IsAmbiguous())) && i.Element.InsideInputArea(v))
							{
								// if input is connected to a wire, to avoid bouncing back and forth
								w = new Wire(e.GetFragments());
								w.AddOutput(i.Element, v);
								i.Element.AddInput(w, i.Position);
								attached = true;
								done = true;
								break;
							}
						}
					
					if(!done)
						for (OutputItem i : inputs)
						{
							// if input is connected to a gate, then safe to connect
							if (!(i.Element instanceof Wire) && !(i.Element instanceof MultiWire) && i.Element.InsideInputArea(v))
							{	
								w = new Wire(e.GetFragments());
								w.AddOutput(i.Element, v);
								i.Element.AddInput(w, i.Position);
								attached = true;
								break;
							}
						}
				}
			}
		}

		// When wire has been created, put it into quadTree and recognition list
		if(w != null)
			AddGate(w);
		else
			return false;
	
		// Check if wire endpoint ends in multiwire
		EndType endType1 = w.GetPoint1Type();
		EndType endType2 = w.GetPoint2Type();
		// A multiwire link is only tried while one end of the new wire is still free.
		if(endType1 == EndType.ET_FREE || endType2 == EndType.ET_FREE)
		for(Gate g : Gates)
		{
			if(g instanceof MultiWire && ((MultiWire)g).IsAmbiguous())
			{
				MultiWire mw = (MultiWire)g;
				
				// See if we can connect the new wire with the multiwire
				boolean done = false;
				if(endType1 == EndType.ET_INPUT || endType2 == EndType.ET_INPUT) {
					Vector2 wireOutputPoint = w.GetOutputPoint(null);
					assert wireOutputPoint != null;
					if(mw.InsideInputArea(wireOutputPoint)) { 
						w.AddOutput(mw, wireOutputPoint);
						mw.AddInput(w, mw.GetInputPoint(wireOutputPoint));	
						assert !mw.IsAmbiguous();
						ExpandMultiWireConnections(mw);
						done = true;
					}					
				}
				else {
					Vector2 wireInputPoint = w.GetInputPoint(null);
					assert wireInputPoint != null;
					if(mw.InsideOutputArea(wireInputPoint)) {
						w.AddInput(mw, wireInputPoint);
						mw.AddOutput(w, mw.GetOutputPoint(wireInputPoint));
						done = true;
					}
				}
				// Once w exists the method reports true, whether or not a multiwire was linked.
				if(done)
					return true;
			}
		}
		else
			return true;
		return true;
	}
	
	/**
	 * Checks for MultiWires. 1 Go through all bubbles, put each subcircuit in list of corresponding bubbles
	 * 2 At each bubble, check how many gates (b+bubble=gates) have points intersecting. 
	 *   This way MultiWires are created and deleted whenever necessary.
	 */
	public void CheckForMultiwires()
	{
		// Works on a copy because Bubbles is changed inside the loop.
		List<Bubble> bList = new ArrayList<Bubble>();			
		for (Bubble b : Bubbles)	// iterate through bubbles
			bList.add(b);
		
		while (bList.size() > 0) {
			Bubble oBubble = bList.get(0);
			bList.remove(0);
			
			// Gather components within the bubble's area
			List<QuadTree.Bounded> bag = new ArrayList<QuadTree.Bounded>();
			SceneGraph.Query(oBubble.GetBounds(), bag);
			
			// Split into existing MWs, wires, other bubbles
			List<Bubble> MWSplitters = new ArrayList<Bubble>();
			List<SketchEvent> MWWires = new ArrayList<SketchEvent>();
			for(QuadTree.Bounded b : bag)
			{
				// The query returns anything whose box overlaps; only true intersections join the
				// multiwire.
				if(!b.Intersects(oBubble))
					continue;
				
				// Every intersected part is taken out of Gates, SketchEvents, Bubbles and the
				// scene graph. It is rebuilt either as one new multiwire or as the bubble alone.
				if(b instanceof Wire) {
					Wire w = (Wire)b;
					w.Disconnect();
					Gates.remove(w);
					RemoveFromSceneGraph(w);
					MWWires.add(new SketchEvent(w.getFragments()));
				}
				else if(b instanceof MultiWire) {
					MultiWire mulWire = (MultiWire)b;
					mulWire.Disconnect();
					Gates.remove(mulWire);
					RemoveFromSceneGraph(mulWire);
					MWWires.addAll(mulWire.GetWires());
					MWSplitters.addAll(mulWire.GetBubbles());
					
					for(Fragment f : mulWire.GetAddedWires()) {
						ArrayList<Fragment> fs = new ArrayList<Fragment>();
						fs.add(f);
						SketchEvent ev = new SketchEvent(fs);
						SketchEvents.add(ev);
						AddToSceneGraph(ev);
					}
				}
				else if(b instanceof SketchEvent) {
					SketchEvent e = (SketchEvent)b;
					SketchEvents.remove(e);
					RemoveFromSceneGraph(e);
					MWWires.add(e);
				}
				else if(b instanceof Bubble) {
					Bubble bub = (Bubble)b;
					Bubbles.remove(bub);
					// A bubble absorbed here is removed from the work list so it is not processed
					// again as a bubble of its own.
					bList.remove(bub);
					RemoveFromSceneGraph(bub);
					MWSplitters.add(bub);
				}
			}
			
			/* There is always a bubble in there */
			assert MWSplitters.size() >= 1;
			
			// Nothing else touches the bubble, so it is put back unchanged.
			if(MWSplitters.size() + MWWires.size() <= 1)
				AddBubble(oBubble);
			else
			{
				// Create a new MultiWire
				MultiWire mw = new MultiWire(MWWires, MWSplitters);
				List<Vector2> MWFreeInputPoints = mw.GetFreeInputPoints();
				List<Vector2> MWFreeOutputPoints = mw.GetFreeOutputPoints();
				
				// Connect MW inputs with outputs					
				for(OutputItem fi : CircuitAnalyzer.GetInputs(Gates))
				{						
					if(fi.Element instanceof MultiWire && ((MultiWire)fi.Element).IsAmbiguous())
						continue;
					for(Vector2 p : MWFreeOutputPoints)
						if(fi.Element.InsideInputArea(p))
						{
							Vector2 targetPoint = fi.Element.GetInputPoint(p);
							mw.AddOutput(fi.Element, p);
							fi.Element.AddInput(mw, targetPoint);
							break;
						}
				}
					
				// Connect MW outputs with inputs
				for(OutputItem fi : CircuitAnalyzer.GetOutputs(Gates))
				{
					if(fi.Element instanceof MultiWire && ((MultiWire)fi.Element).IsAmbiguous())
						continue;
					boolean done = false;
					for(Vector2 p : MWFreeInputPoints)
						if(fi.Element.InsideOutputArea(p))
						{							
							Vector2 targetPoint = fi.Element.GetOutputPoint(p);
							mw.AddInput(fi.Element, p);
							fi.Element.AddOutput(mw, targetPoint);
							done = true;
							break;
						}							
					// Only the first matching gate output is attached as a multiwire input; the
					// loop stops there.
					if(done)
						break;
				}
					
				AddGate(mw);
				AddToSceneGraph(mw);
				ImageDirty = true;
				repaint();
				System.out.println("ADDED MULTIWIRE!!!");
				
				// Only a multiwire with no ambiguity spreads its connections to neighbours.
				if(!mw.IsAmbiguous())
					ExpandMultiWireConnections(mw);
			}
		}
	}
	
	/**
	 * When a MultiWire has changed, use this to try to close off newly opened
	 * inputs/outputs. Recusively alters nearby ambiguous MultiWires for this reason.
	 * 1 check region for wires hat connect the two MWs, where wires must emanate from
	 *   multiple inputs (output sockets) 
	 * 2 If these two inputs can be connected by one single wire, they must be connected 
	 *   by a wire.
	 * @param mw
	 */
	public void ExpandMultiWireConnections(MultiWire mw)
	{
		// Stroke candidates near the multiwire may now connect to it as wires. Adjacent ambiguous
		// multiwires can take one of its free outputs.
		List<QuadTree.Bounded> bag = new ArrayList<QuadTree.Bounded>();
		SceneGraph.Query(mw.GetBounds(), bag);
		
		for(QuadTree.Bounded b : bag)
		{
			if(b instanceof SketchEvent) {
				SketchEvent e = (SketchEvent)b;
				if(CheckWireCandidate(e, false)) {
					RemoveFromSceneGraph(e);
					SketchEvents.remove(e);
					
					// Recursively try to expand even more wires
					boolean check = true;
					while(check) {
						check = false;
						for (int i=SketchEvents.size()-1; i>=0; i--) {
							if (CheckWireCandidate(SketchEvents.get(i), false)) {
								RemoveFromSceneGraph(SketchEvents.get(i));
								SketchEvents.remove(i);
								check = true;
								break;
							}
						}
					}
				}
			}
			else if((b instanceof MultiWire && ((MultiWire)b).IsAmbiguous())) {
				MultiWire targetMW = (MultiWire) b;
				
				// Find the first input to connect
				List<Vector2> mwOutputPoints = mw.GetFreeOutputPoints();
				for(Vector2 ip : mwOutputPoints) {
					if(targetMW.InsideInputArea(ip)) {
						mw.AddOutput(targetMW, ip);
						targetMW.AddInput(mw, targetMW.GetInputPoint(ip));
						
						// Recursively spread MW connectivity further
						ExpandMultiWireConnections(targetMW);
						break;
					}
				}
			}
		}
	}
	
	/** Common code for adding a gate	*/
	public void AddGate(Gate gate)
	{
		this.Gates.add(gate);
		AddToSceneGraph(gate);
		ImageDirty = true;			
		System.out.println("Added Gate: " + gate.getLabel());
		
		// Recalculate simulation and I/O
		if(DisplayMode == CircuitMode.CM_SIMULATION) {
			EvaluateIO();
			SimComplete = CircuitAnalyzer.AnalyzeCircuit(Gates);
		}
		
		// Reset all gate serial times
		for(Gate g : Gates)
			g.ResetMode();
		
		// Gate mode shows labels on the gates themselves, so no fade label is added there.
		if(DisplayMode != CircuitMode.CM_GATE)
		{
			FadeLabel l = gate.GetLabel();
			if(l != null) {
				AddFadeLabel(l);
				System.out.println("FadeLabel added - "+l.GetMessage()+", Count - "+FadeLabels.size());
			}
		}
	}
	
	/** Common code for adding a bubble		*/
	public void AddBubble(Bubble bubble) {
		Bubbles.add(bubble);
		AddToSceneGraph(bubble);
		ImageDirty = true;
		System.out.println("Added Bubble ");
	}
	
	public void AddFadeLabel(FadeLabel l)
	{
		/* FadeLabel update starts	*/
		FadeLabels.add(l);
		// The timer is only restarted for the first label. The first frame then does not count
		// idle time since the last label faded.
		if(FadeLabels.size() == 1)
			StartTimeNano = System.nanoTime();
	}
	
	/**
	 * Finds the sockets at gate boundaries that are still accessible.
	 * 1 Go through all gates and get free inputs/outputs
	 * 2 Lets the CircuitAnalyzer relax the free inputs/outputs against the sketches
	 */
	public void EvaluateIO()
	{
		FreeInputs.clear();
		FreeOutputs.clear();
		
		// Go through all gates and compile the list of available inputs/outputs
		for(Gate g : Gates) {
			FreeInput[] I		= g.GetFreeInputs();
			FreeOutput[] O		= g.GetFreeOutputs();		
			if(I != null)
				for(FreeInput i : I)
					FreeInputs.add(i);
			if(O != null)
				for(FreeOutput o : O)
					FreeOutputs.add(o);
		}
		
		// Free sockets are relaxed against the loose strokes within the panel size.
		CircuitAnalyzer.RelaxFreeIO(Gates, SketchEvents, FreeInputs, FreeOutputs, this.getSize());
	}
	
	/**
	 * Clears the SketchPanel from all objects
	 * 
	 */
	public void Clear() {
		SketchEvents.clear();
		Gates.clear();
		FadeLabels.clear();
		FreeInputs.clear();
		FreeOutputs.clear();
		Bubbles.clear();
		
		SceneGraph.Clear();		
		
		ImageDirty = true;
		repaint();
	}
	
	public void paintComponent (Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		
		Dimension size = getSize();
		g.setColor (Color.WHITE);
		g.fillRect (0, 0, size.width, size.height);
		
		// Draw Sketches and Gates (with fading text if necessary)
		if(DisplayMode == CircuitMode.CM_GATE || DisplayMode == CircuitMode.CM_TRAINING)
			DrawGate(g2);
		else
		{
			if(ImageDirty)
				RebuildCacheImage();
			
			g2.drawImage(
					SketchStateImage,
					(int)ImageBounds.min.x,
					(int)ImageBounds.min.y,
					(int)ImageBounds.GetWidth(),
					(int)ImageBounds.GetHeight(),
					null);
		}

		if(this.FadeLabels.size() > 0)
		{
			// Elapsed time since the last frame in seconds. For example, 16,666,667 ns gives about
			// 0.0167 s.
			long EndTimeNano	= System.nanoTime();
			long deltaNano		= EndTimeNano - StartTimeNano;
			double deltaTime 	= deltaNano/(Math.pow(10, 9));
			StartTimeNano		= EndTimeNano;
	
			/** Update the labels after purging them a-la Java	*/
			for(int i=FadeLabels.size()-1; i>=0; i--)
			{
				FadeLabel l = FadeLabels.get(i);
				l.Update((float)deltaTime);
				
				if(!l.IsAlive())
					FadeLabels.remove(i);
			}
			
			for(FadeLabel l : FadeLabels)
				l.Draw(g2);
				
			// Repaints itself until every label has faded out.
			if(FadeLabels.size() > 0)
				repaint();
		}
		
		SListener.Draw(g, size);
	}
	
	public void DrawNormal(Graphics2D g2)
	{
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2.setColor(Color.BLACK);
		for(SketchEvent e : SketchEvents)
			e.DrawRaw(g2);
		
		for(Gate g : Gates)
			g.Draw(g2);
		
		for(Bubble b : Bubbles)
			b.DrawRaw(g2);
		
		System.out.println("Orphaned Bubble Count: " + Bubbles.size());
	}
	
	public void DrawGate(Graphics2D g2)
	{
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		long endTime		= System.nanoTime();
		long deltaTimeNano	= endTime - StartTimeNanoWire;
		StartTimeNanoWire	= endTime;
		double deltaTime	= deltaTimeNano/(Math.pow(10, 9));
		// The counter fires one pulse per GATE_PULSE_PERIOD and keeps the remainder. A value of
		// 0.80 fires once and leaves 0.05.
		CascadeCounter		+= (float)deltaTime;
		
		if(CascadeCounter >= GATE_PULSE_PERIOD)
		{
			CascadeCounter -= GATE_PULSE_PERIOD;
			
			List<OutputItem> inputs = CircuitAnalyzer.GetInputs(Gates);
			for(OutputItem i : inputs)
				if(i.Element.GetInputCount() == 0)
					i.Element.TransitionVisual(null);
		}
		
		for(Gate g : Gates)
			g.UpdateGate((float)deltaTime);

		for(Gate g : Gates)
			g.UpdateMode();
		
		g2.setColor(Color.BLACK);
		for(SketchEvent e : SketchEvents)
			e.DrawRaw(g2);
		
		for(Gate g : Gates)
		{
			g.DrawGate(g2);
			g2.setColor(Color.DARK_GRAY);
		}
		
		for(Bubble b : Bubbles)
		{
		b.DrawRaw(g2);
		}
		
		g2.setColor(Color.BLACK);
		g2.setPaint(Color.BLACK);
		for (Gate g : Gates)
		{
			if (!(g instanceof Wire) && !(g instanceof WireSplitter) && !(g instanceof MultiWire))
			{
				String label = g.getLabel();
				AABB box = g.GetBounds();
				Vector2 center = box.GetCenter();
				FontRenderContext FRC = g2.getFontRenderContext();
				Font f = g2.getFont();
				Rectangle2D sSize = f.getStringBounds(label, FRC);
				g2.setColor(Color.BLACK);			
				g2.drawString(label, (int)(center.x - (sSize.getWidth()/2.0)), (int)(center.y + (sSize.getHeight()/4.0)));
				g2.drawRect((int) center.x - Gate.GATE_TOGGLE_RADIUS, (int) center.y - Gate.GATE_TOGGLE_RADIUS, Gate.GATE_TOGGLE_SIZE, Gate.GATE_TOGGLE_SIZE);
			}			
		}
		
		// Gate mode animates continuously, so every frame asks for the next.
		repaint();
	}
	
	public void DrawSimulation(Graphics2D g2)
	{
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Draw raw sketches
		g2.setColor(Color.BLACK);
		for(SketchEvent e : SketchEvents)
			e.DrawRaw(g2);
		
		for(Bubble b : Bubbles)
			b.DrawRaw(g2);

		for(Gate g : Gates)
			g.DrawSim(g2);
		System.out.println("Draw Gates! " + Gates.size() + " Count! " + FreeInputs.size());
		
		for(FreeInput i : FreeInputs)
			i.DrawSim(g2);
		
		for(FreeOutput o : FreeOutputs)
			o.DrawSim(g2);
	}
	
	public void DrawDebugging(Graphics2D g2)
	{
		if(SketchEvents.size() > 0)
		{
			SketchEvent event = SketchEvents.get(SketchEvents.size()-1);
			if(event.GetFragments().size() > 0)
			{
				int noOfFrag = event.GetFragments().size();
				BBox left = event.GetFragments().get(noOfFrag-1).createLeftBBox(0.7f);
				BBox right = event.GetFragments().get(noOfFrag-1).createRightBBox(0.7f);
				left.draw(g2);
				right.draw(g2);
			}
		}
			
		
		for(Gate gate : Gates)
		{
			gate.draw(g2);
			for(int i=0; i<gate.getInput().size(); i++)
				((Wire)gate.getInput().get(i)).draw(g2);
			gate.getBBox().draw(g2);
		}	
		
		for(Bubble b : Bubbles)
		{
			b.draw(g2);
		}
	}
	
	public void SetMode(CircuitMode m)
	{
		/** Don't do anything if no change occured		*/
		if(DisplayMode == m)
			return;
		
		ImageDirty = true;

		// Free sockets and the analysis are computed before DisplayMode changes, so they are ready
		// for the first simulation frame.
		if(m == CircuitMode.CM_SIMULATION) {
			EvaluateIO();
			SimComplete = CircuitAnalyzer.AnalyzeCircuit(Gates);
		}
		
		if(m == CircuitMode.CM_GATE) {
			// Restarting the timer keeps the first gate-mode frame from counting time spent in
			// other modes.
			StartTimeNanoWire = System.nanoTime();
			// Reset all gate serial pulse counter
			for(Gate g : Gates)
				g.ResetMode();
			FadeLabels.clear(); // drop the labels of the previous mode
		}
		
		DisplayMode = m;
		repaint();	
		System.out.println("To Mode: "+m);
		
		if(m.equals(CircuitMode.CM_TRAINING))
			this.SListener.SetMode(SketchListener.ListenerMode.LM_TRAINING);
		else
			this.SListener.SetMode(SketchListener.ListenerMode.LM_RECOGNITION);
	
	}
	
	/**
	 * Toggles the specfied gate and updates simulation.
	 * 0	Searches for a new gate; If it does not exist then nothing is done
	 * 1	Puts the new gate into quadTree and updates all IO associated with it
	 * @return New gate that was toggled in
	 */
	public Gate ToggleGate(Gate g)
	{
		Gate newGate = g.GetNextGate();
		// When the gate has no alternative, nothing changes and null is returned.
		if(newGate == null)
			return null;
		
		System.out.println("Old BBox: " + g.getBBox());
		System.out.println("New BBox: " + newGate.getBBox());
		
		/** Transfer IO		*/
		newGate.StealIOFrom(g);
		Gates.remove(g);
		Gates.add(newGate);
		
		RemoveFromSceneGraph(g);
		AddToSceneGraph(newGate);
		
		ImageDirty = true;
		if(DisplayMode == CircuitMode.CM_SIMULATION) {
			EvaluateIO();
			SimComplete = CircuitAnalyzer.AnalyzeCircuit(Gates);
		}
		
		/** Reset all gate serial times		*/
		for(Gate gt : Gates)
			gt.ResetMode();
		
		System.out.println("Gated turned into: "+newGate);		
		
		return newGate;
	}
	
	public Gate ToggleGate(FadeLabel l)
	{
		Gate g = ToggleGate(l.GetParentGate());
		if(g == null)
			return null;
		// The label follows the replacement gate. Its text is only reset outside gate mode.
		l.SetParentGate(g);
		if(DisplayMode != CircuitMode.CM_GATE)
			l.Reset(g.getLabel());
		return g;
	}
	
	public ArrayList<SketchEvent> getSketchEvents(){
		return SketchEvents;
	}
	
	public ArrayList<Gate> getGates(){
		return Gates;
	}
	
	public ArrayList<Bubble> getBubbles(){
		return Bubbles;
	}
	
	public Classifier getClassifier(){
		return Classifier;
	}
	
	public void RebuildCacheImage()
	{
		/** Find the sketch boundary	*/
		SketchBounds = new AABB();
		// With nothing drawn, the bounds collapse to the origin and the image is just the 5-pixel
		// margin.
		if(Gates.size() + SketchEvents.size() + Bubbles.size() > 0)
		{
			for(Gate g : Gates)
				SketchBounds = SketchBounds.Combine(g.GetBounds());
			for(SketchEvent e : SketchEvents)
				SketchBounds = SketchBounds.Combine(e.GetBounds());
			for(Bubble b : Bubbles)
				SketchBounds = SketchBounds.Combine(b.GetBounds());
			if(DisplayMode == CircuitMode.CM_SIMULATION)
			{
				for(FreeInput i : FreeInputs)
					SketchBounds = SketchBounds.Combine(i.GetBounds());
				for(FreeOutput o : FreeOutputs)
					SketchBounds = SketchBounds.Combine(o.GetBounds());
			}
		}
		else
			SketchBounds = new AABB(new Vector2(0.0f, 0.0f));
		
		/** Extend the boundary by five pixels on each side	*/
		ImageBounds.max.x = SketchBounds.max.x + 5.0f;
		ImageBounds.max.y = SketchBounds.max.y + 5.0f;
		ImageBounds.min.x = SketchBounds.min.x - 5.0f;
		ImageBounds.min.y = SketchBounds.min.y - 5.0f;
		
		int width	= (int)ImageBounds.GetWidth();
		int height	= (int)ImageBounds.GetHeight();
		
		/** Create new image and set its size		*/
		SketchStateImage	= createImage(width, height);
		Graphics2D g2		= (Graphics2D)SketchStateImage.getGraphics();
		
		// Draw Sketches and Gates
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, width, height);
		g2.setColor(Color.BLACK);
		// Shifts drawing so world coordinates land inside the cached image.
		g2.translate(-(int)ImageBounds.min.x, -(int)ImageBounds.min.y);
		
		if(DisplayMode == CircuitMode.CM_SIMULATION)
			DrawSimulation(g2);
		else if(DisplayMode == CircuitMode.CM_NORMAL)
			DrawNormal(g2);
		else
			assert false;
		
		ImageDirty = false;
	}
	
	
	//////////////////////////////////////////////////////////////////
	
	
	public void AddToSceneGraph(QuadTree.Bounded b) {
		// Prepare the QuadTree by resizing it and reinserting items when
		// an element outside the initial bounds enters the SceneGraph
		if(!SceneGraph.GetBounds().Contains(b.GetBounds())) {
			AABB newBounds = SceneGraph.GetBounds().Combine(b.GetBounds());
			List<QuadTree.Bounded> bag = new ArrayList<QuadTree.Bounded>();
			SceneGraph.GetAll(bag);
			SceneGraph.Clear();
			System.gc();
			SceneGraph = new QuadTree(newBounds, bag, new ArrayList<QuadTree.Bounded>());
		}

		SceneGraph.Add(b);
	}
	
	public void RemoveFromSceneGraph(QuadTree.Bounded b) {
		SceneGraph.Remove(b);
	}
	
	/**
	 * 1 Place blank fragments in place of the erased ones
	 * 2 For each altered SketchEvent, reconstruct into possibly new SketchEvents
	 * 3 Put the split events into SceneGraph and remove split SketchEvent
	 * @param RemoveCommands each int[2] array has <e,f> telling us the old SketchEvent
	 */
	public void RemoveFragmentsAndSplitEvents(ArrayList<int[]> RemoveCommands) {
		// This list stores all original events that have been 
		// separated into possibly multiple new events
		List<SketchEvent> changed = new ArrayList<SketchEvent>();
		
		// Assign blank fragments to fragments that must be removed
		for(int[] command : RemoveCommands) {
			// Indices refer to SketchEvents as it was on entry. The list is only changed after all
			// commands are applied, which keeps them valid.
			SketchEvent e = SketchEvents.get(command[0]);
			e.GetFragments().set(command[1], new FragmentFigment());
			// The flag keeps an event that has several erased fragments from being split twice.
			if(!e.GetFlag()) { // Set flag if not already done so
				changed.add(e);
				e.SetFlag();
			}	
		}
		
		// All original fragments are converted into new sketch events and fragments are purged
		for(SketchEvent e : changed) {
			// Reset the flag
			e.ClearFlag();
			
			ArrayList<Fragment> fList = new ArrayList<Fragment>();
			// Each blank fragment ends a run. Fragments [A, blank, B, C, blank] become the events
			// [A] and [B, C].
			for(Fragment f : e.GetFragments()) {
				if(f instanceof FragmentFigment) {
					if(fList.size()>0) {
						SketchEvent newEvent = new SketchEvent(fList);
						SketchEvents.add(newEvent);
						SceneGraph.Add(newEvent);
						fList = new ArrayList<Fragment>();
					}
				}
				else
					fList.add(f);
			}
				
			// Enter the leftover fragments
			if(fList.size() > 0) {
				SketchEvent newEvent = new SketchEvent(fList);
				SketchEvents.add(newEvent);
				SceneGraph.Add(newEvent);
				fList = new ArrayList<Fragment>();
			}
			
			// Remove old event 
			SketchEvents.remove(e);
			SceneGraph.Remove(e);
		}
	}
	
	/**
	 * 1 Fetch all fragments at tap point
	 * 2 Pick out the ones that are being intersected
	 * 3 Remove them if they are sketch objects or break up the gates
	 * @param point
	 */
	public void Erase(Vector2 point) {
		// Find all gates and sketches that are under the tap
		AABB q = new AABB(point.Subtract(new Vector2(ERASER_RADIUS, ERASER_RADIUS)),
				point.Add(new Vector2(ERASER_RADIUS, ERASER_RADIUS)));
				
		List<QuadTree.Bounded> bag = new ArrayList<QuadTree.Bounded>();
		SceneGraph.Query(q, bag);
		
		boolean circuitChanged	= false;
		boolean multiWireCheck	= false;
		
		if(bag.size()<=0)
			return;
		
		for(QuadTree.Bounded b : bag) {
			System.out.println(b);
			if(b.Intersects(point, ERASER_RADIUS)) {
				System.out.println("Intersects "+b);
				RemoveFromSceneGraph(b);
				if(b instanceof SketchEvent) {
					System.out.println("SketchEvent found: "+b);
					SketchEvent e = (SketchEvent)b;
					SketchEvents.remove(e);
				}
				else if(b instanceof MultiWire) {
					MultiWire mw = (MultiWire)b;
					// An erased multiwire is broken into its parts. Parts under the eraser are
					// dropped, and the rest are retried as wires or kept as loose strokes and
					// bubbles.
					List<SketchEvent> oEvents = new ArrayList<SketchEvent>();
					List<Bubble> oBubbles = mw.GetBubbles();
					mw.Disconnect();
					Gates.remove(mw);
					
					oEvents.addAll(mw.GetWires());
					for(Fragment f : mw.GetAddedWires()) {
						ArrayList<Fragment> fs = new ArrayList<Fragment>();
						fs.add(f);
						oEvents.add(new SketchEvent(fs));
					}
					
					// Check if any bubble/wire got deleted as well
					for(int i=oEvents.size()-1; i>=0; i--) {
						SketchEvent e = oEvents.get(i);
						if(e.Intersects(point, ERASER_RADIUS))
							oEvents.remove(i);
					}
					for(int i=oBubbles.size()-1; i>=0; i--) {
						Bubble bub = oBubbles.get(i);
						if(bub.Intersects(point, ERASER_RADIUS))
							oBubbles.remove(i);
					}
					
					boolean check = true;
					while(check) {
						check = false;
						for(int i=oEvents.size()-1;	i>=0; i--) {
							if(CheckWireCandidate(oEvents.get(i), false))
								oEvents.remove(i);
						}
					}
					
					SketchEvents.addAll(oEvents);
					Bubbles.addAll(oBubbles);
					for(SketchEvent e : oEvents)
						AddToSceneGraph(e);
					for(Bubble bub : oBubbles)
						AddToSceneGraph(bub);
					
					circuitChanged = true;
					multiWireCheck = true;
				}
				else if(b instanceof Gate) {
					Gate g = (Gate)b;
					g.Disconnect();
					Gates.remove(g);
					
					// Convert fragments to sketches
					List<Fragment> fs = g.getFragments();
					List<SketchEvent> es = new ArrayList<SketchEvent>();
					for(Fragment f : fs) {
						ArrayList<Fragment> tempList = new ArrayList<Fragment>();
						tempList.add(f);
						SketchEvent tempEvent = new SketchEvent(tempList);
						es.add(tempEvent);
						SketchEvents.add(tempEvent);
						AddToSceneGraph(tempEvent);
					}
						
					// Now scan for intersection with eraser
					for(SketchEvent e : es) {
						if(e.Intersects(point, ERASER_RADIUS)) {
							SketchEvents.remove(e);
							RemoveFromSceneGraph(e);
						}
					}
					
					circuitChanged = true;
				}
				else if(b instanceof Bubble) {
					Bubble u = (Bubble)b;
					Bubbles.remove(u);
					
					// Convert fragments to sketches
					List<SketchEvent> es = new ArrayList<SketchEvent>();
					List<Fragment> frags = u.GetFragments();
					for(Fragment f : frags) {
						ArrayList<Fragment> tempList = new ArrayList<Fragment>();
						tempList.add(f);
						SketchEvent tempEvent = new SketchEvent(tempList);
						es.add(tempEvent);
						SketchEvents.add(tempEvent);
						SceneGraph.Add(tempEvent);
					}
						
					// Now scan for intersection with eraser
					for(SketchEvent e : es) {
						if(e.Intersects(point, ERASER_RADIUS)) {
							SketchEvents.remove(e);
							SceneGraph.Remove(e);
						}
					}
				}
			}
		}
		
		if(multiWireCheck)
			CheckForMultiwires();
		
		if(circuitChanged) {
			EvaluateIO();
			SimComplete = CircuitAnalyzer.AnalyzeCircuit(Gates);
			for(Gate g : Gates)
				g.ResetMode();
		}		
		
		ImageDirty = true;
		repaint();
	}
	
	/**
	 * All gates and wires are converted to sketch events. Bubbles are leaves
	 * @param sPath
	 */
	public void SaveTo(File sPath) throws Exception {
		CircuitData cd = new CircuitData();
		
		// The panel's own lists are handed to the saver; no copy is made here.
		cd.Bubbles = Bubbles;
		cd.Orphans = SketchEvents;
		cd.Gates = Gates;
		
		CircuitSaver.SaveCircuit(sPath, cd);
	}
	
	/**
	 * Loads a new circuit from file. The circuit is inserted as is into the SketchPanel
	 * @param fPath
	 */
	public void LoadFrom(File fPath) throws Exception {
		// The file is read before Clear, so a load that throws leaves the current sketch in place.
		CircuitData cd = CircuitSaver.LoadCircuit(fPath);
		Clear();
						
		for(Bubble b : cd.Bubbles)	{
			Bubbles.add(b);
			AddToSceneGraph(b);
		}	
		// Saved wires are loaded as plain strokes and multiwires as their parts. Wires are
		// recognized again below, and multiwires are rebuilt by CheckForMultiwires.
		for(Gate g : cd.Gates)
			if(g instanceof Wire) {
				SketchEvent e = new SketchEvent(g.getFragments());				
				SketchEvents.add(e);
				AddToSceneGraph(e);
			}
			else if(g instanceof MultiWire) {
				MultiWire mw = (MultiWire)g;
				for(SketchEvent e : mw.GetWires()) {
					SketchEvents.add(e);
					AddToSceneGraph(e);
				}
				for(Bubble b : mw.GetBubbles()) {
					Bubbles.add(b);
					AddToSceneGraph(b);
				}
				for(Fragment f : mw.GetAddedWires()) {
					ArrayList<Fragment> fs = new ArrayList<Fragment>();
					fs.add(f);
					SketchEvent e = new SketchEvent(fs);
					SketchEvents.add(e);
					AddToSceneGraph(e);
				}
			}
			else {
				Gates.add(g);
				AddToSceneGraph(g);					
			}
		
		/* Wires are rebuilt from the loaded sketches, so this may merge
		 * sketches into fewer wires than were saved, but never make more */		
		for(int x=SketchEvents.size()-1; x>=0; x--) {
			SketchEvent e = SketchEvents.get(x);				
			if(CheckWireCandidate(e, false)) {
				SketchEvents.remove(x);
				RemoveFromSceneGraph(e);
			}
		}
		
		// Orphan side needs to be done later
		for(SketchEvent e : cd.Orphans) {
			SketchEvents.add(e);
			AddToSceneGraph(e);
		}
		
		CheckForMultiwires();
		
		if(DisplayMode == CircuitMode.CM_SIMULATION)
		{
			EvaluateIO();
			SimComplete = CircuitAnalyzer.AnalyzeCircuit(Gates);
		}
		
		ImageDirty = true;
		repaint();
	}
	
	public void RemoveFadeLabelFor(Gate g) {
		// Only the first label for the gate is removed.
		for(int i=0; i<FadeLabels.size(); i++) {
			FadeLabel f = FadeLabels.get(i);
			if(f.GetParentGate() == g) {
				FadeLabels.remove(i);
				return;
			}
		}
	}
}
