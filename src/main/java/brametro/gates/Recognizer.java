/*
 * Recognizes logic gates, negation bubbles, output X marks and wires from sketched stroke
 * fragments, then evaluates the resulting circuit. searchForGate walks fragments newest first and
 * chains them end to end through isConnected; once the chain closes, the Classifier labels it and
 * an AND, OR or NOT gate is built. searchForXor, newSearchForBubble and connectBubblesAndGates
 * replace an existing gate with an XOR or negated variant when an extra stroke or bubble sits in
 * the right place. The findInputs overloads attach wires to gates by endpoint proximity, and
 * calculateValue propagates 0/1 values back from an Output. These methods change the caller's
 * event and gate lists as well as the SketchPanel.SPanel scene.
 */
package brametro.gates;

import java.awt.Color;
import java.util.ArrayList;

import brametro.SketchEvent;
import brametro.SketchPanel;
import brametro.Vector2;
import brametro.fragments.Fragment;
import brametro.recognition.Classifier;
import brametro.recognition.GateDescriptor;

public class Recognizer {
	/**
	 * Supplies the training data, labels, candidate points and matched input points used when
	 * searchForGate classifies a closed chain.
	 */
	protected Classifier classifier;
	/**
	 * Pixel tolerance shared by several checks: isConnected joins ends closer than delta, wire
	 * chaining uses delta/4 (5 px), gate input search uses 2*delta (40 px), and searchForX uses
	 * delta/2 (10 px).
	 */
	protected float delta = 20;
	protected float ratio = 2;
	
	
	public Recognizer(Classifier classifier){
		this.classifier = classifier;
	}
	
	/**
	 * Returns a classified gate, an unclassified GateCandidate when classify is false, or null.
	 * The last event must hold at least one fragment, or the lookups on the next lines throw. On a
	 * null result, every flipped fragment is flipped back.
	 */
	public Gate searchForGate(ArrayList<SketchEvent> events, boolean classify){
		int noOfEvents = events.size();
		int noOfFragments = events.get(noOfEvents-1).GetFragments().size();
		// Each entry is an {eventIndex, fragmentIndex} pair. The removal happens only when a
		// classified gate is committed, so an aborted search leaves the events untouched.
		ArrayList<int[]> leftFragmentsToRemove = new ArrayList<int[]>(); //any fragments found to be part of is added here, to be removed later
		ArrayList<Vector2> rightPoints = new ArrayList<Vector2>(); //a list of the rightmost side of the fragments of a shape
		int[] fragToRemove = new int[2];
		ArrayList<Fragment> leftCandidate = new ArrayList<Fragment>();
		ArrayList<Fragment> rightCandidate = new ArrayList<Fragment>();
		Fragment fragment = events.get(noOfEvents-1).GetFragments().get(noOfFragments-1);
				
		//start looking from the most recent event, and start building candidate gates
		for(int i=noOfEvents-1; i>=0; i--){
			SketchEvent event = events.get(i);
			ArrayList<Fragment> fragments = event.GetFragments();
			for(int j=fragments.size()-1; j >= 0; j--){
				boolean fragRemoved = false;
				fragment = fragments.get(j);
				// isConnected adds the first fragment unconditionally and later ones only if an
				// end lies within delta. It may flip the fragment in place, which is why flips are
				// undone on every null exit.
				if(isConnected(leftCandidate, fragment)){
					fragToRemove = new int[2];
					fragToRemove[0] = i;
					fragToRemove[1] = j;
					leftFragmentsToRemove.add(fragToRemove);
					fragRemoved = true;
					//total length of the candidate's strokes
					float size = 0;
					// The length is recomputed from scratch after each fragment joins, by summing
					// consecutive raw point distances.
					for(Fragment f : leftCandidate) {
						for(int k = 0; k < f.GetRawPoints().size()-1; k++) {
							size+=f.GetRawPoints().get(k).DistanceFrom(f.GetRawPoints().get(k+1));
						}							
					}					
					// Closure gap between the start of the chain's first fragment and the end of
					// its last one; isConnected keeps the chain oriented so these are its free
					// ends.
					float distBetweenEndpoints = leftCandidate.get(0).GetEndPoints()[0].DistanceFrom(leftCandidate.get(leftCandidate.size()-1).GetEndPoints()[1]);
					// The chain counts as closed when the gap is under 7% of the path length or
					// under 5 px. For example, a 400 px path allows 28 px, while a 50 px path
					// allows only 3.5 px, so the 5 px floor applies. Requiring j == 0 means the
					// check only runs after an event's first fragment, so a stroke is never judged
					// half-added.
					if( (distBetweenEndpoints < size*0.07 || distBetweenEndpoints < 5) && j == 0){

						// Classification needs at least one training example and a path longer
						// than 30 px. A shorter closed chain keeps the search going and absorbs
						// further fragments.
						if (classify && classifier.getTrainingData().size() > 0 && size > 30){
							ArrayList<GateDescriptor> possibleGates = classifier.classify(leftCandidate);
							// The first entry is taken as the best match, so classify is expected
							// to return a non-empty list.
							GateDescriptor descriptor = possibleGates.get(0);

							if(descriptor.getError()>8){ //stop searching for gates if it's probably bogus
								//set all of the flipped shapes back to their original states
								for(SketchEvent e : events){
									for(Fragment f : e.GetFragments()){
										if(f.flipped) f.flip();
									}
								}								
								return null;
							}							
							
							String label = possibleGates.get(0).getLabel();
							ArrayList<Vector2> candidatePoints = classifier.getCandidatePoints(leftCandidate);
							Vector2[] inputPoints = new Vector2[2];
													
							// getMatchingPoints pairs the descriptor's stored distances and input
							// indexes with the candidate's own point distances. It returns two
							// indexes into candidatePoints that mark where the inputs attach.
							int[] indexes = classifier.getMatchingPoints(descriptor.getDistances(), 
									descriptor.getInputIndexes(), classifier.calculateDistances(candidatePoints));
							
							inputPoints[0] = candidatePoints.get(indexes[0]);
							inputPoints[1] = candidatePoints.get(indexes[1]);
																			
							// A label other than AND, OR or NOT falls through and the loops
							// continue, growing the chain further.
							if(label.equals("AND")){
								SketchPanel.SPanel.RemoveFragmentsAndSplitEvents(leftFragmentsToRemove);
								return new AndGate(leftCandidate, possibleGates.get(0).getError(), possibleGates, inputPoints); 		
							}else if(label.equals("OR")){
								SketchPanel.SPanel.RemoveFragmentsAndSplitEvents(leftFragmentsToRemove);								
								return new OrGate(leftCandidate, possibleGates.get(0).getError(), possibleGates, inputPoints);
							}else if(label.equals("NOT")){
								SketchPanel.SPanel.RemoveFragmentsAndSplitEvents(leftFragmentsToRemove);
								return new NotGate(leftCandidate, possibleGates.get(0).getError(), possibleGates, inputPoints);
							}							
						}else if (!classify && size > 30){
							return new GateCandidate(leftCandidate,0, null);
						}
					}
				}				
			}
		}	
		// Reached when no closed chain produced a gate; this restores the orientation of fragments
		// that isConnected flipped.
		for(SketchEvent e : events){
			for(Fragment f : e.GetFragments()){
				if(f.flipped) f.flip();
			}
		}					
		return null;
	}
	
	/**
	 * Scans events newest first for one whose stroke runs between corner 0 and corner 3 of an OR,
	 * NOR or AND gate, within 20 px at both ends. That gate is replaced by an XOR or NXOR, and the
	 * event is consumed. At most one replacement happens per call, and the result is true when one
	 * was made.
	 */
	public boolean searchForXor(ArrayList<SketchEvent> events, ArrayList<Gate> gates){
        Gate newGate = null;    
        float limit = 20;
        boolean makesXOr = false;
        boolean flip = false;
        Vector2[] cornerPoints = new Vector2[4];
        Vector2 unitVector;
        
        ArrayList<Fragment> frags;
        for (int k = events.size() - 1; k >= 0; k--)
        {
            frags = events.get(k).GetFragments();            
            
            // Raw points of all fragments in the event are concatenated in order, so the first and
            // last entries are the ends of the whole stroke.
            ArrayList<Vector2> fragPoints = new ArrayList<Vector2>();
            for (Fragment frag : frags)
            {
                for (Vector2 v : frag.GetRawPoints())
                {
                    fragPoints.add(v);
                }
            }                                      
            
            for (int i = 0; i < gates.size(); i++)
            {
                Gate gate = gates.get(i);
                // An AND gate qualifies here as well; it is rebuilt as an OrGate from its own
                // fragments before being wrapped as an XOR.
                if (gate instanceof OrGate || gate instanceof NorGate || gate instanceof AndGate) {
                    
                    
                    //the stroke runs from the gate's first corner to its fourth corner
                    if (fragPoints.size() > 0 && fragPoints.get(0).DistanceFrom(gate.bbox.cornerPoints[0]) < limit && fragPoints.get(fragPoints.size() - 1).DistanceFrom(gate.bbox.cornerPoints[3]) < limit)
                    {
                        unitVector = (gate.bbox.cornerPoints[0]).Subtract(fragPoints.get(0));
                        unitVector.Normalize();
                        
                        cornerPoints[0] = fragPoints.get(0).Add(new Vector2(-10, 10));
                        cornerPoints[1] = cornerPoints[0].Add(unitVector.Multiply(40));
                        cornerPoints[3] = fragPoints.get(fragPoints.size() - 1).Add(new Vector2(-10, -10));
                        cornerPoints[2] = cornerPoints[3].Add(unitVector.Multiply(40));
                        
                        new BBox(cornerPoints);
                        makesXOr = true;
                        
                        //If there are no fragments involved, this is not an XOR gate
                        //but just an OR gate
                        if (frags.size() == 0)
                        {
                            makesXOr = false;
                        }
                        
                        // flip records the drawing direction: false when the stroke starts near
                        // corner 0, true when it starts near corner 3. It is passed to the XorGate
                        // or NXOrGate constructor.
                        flip = false;
                    }
                    else if (fragPoints.size() > 0 && fragPoints.get(fragPoints.size() - 1).DistanceFrom(gate.bbox.cornerPoints[0]) < limit && fragPoints.get(0).DistanceFrom(gate.bbox.cornerPoints[3]) < limit)
                    {
                        
                        unitVector = (gate.bbox.cornerPoints[0]).Subtract(fragPoints.get(fragPoints.size() - 1));
                        unitVector.Normalize();
                        cornerPoints[0] = fragPoints.get(fragPoints.size() - 1).Add(new Vector2(-10, 10));
                        cornerPoints[1] = cornerPoints[0].Add(unitVector.Multiply(40));
                        cornerPoints[3] = fragPoints.get(0).Add(new Vector2(-10, -10));
                        cornerPoints[2] = cornerPoints[3].Add(unitVector.Multiply(40));                        
                        
                        new BBox(cornerPoints);
                        makesXOr = true;
                        
                        //If there are no fragments involved, this is not an XOR gate,
                        //but just an OR gate.
                        if (frags.size() == 0)
                        {
                            makesXOr = false;
                        }
                        flip = true;
                    }
                    
                    if (makesXOr)
                    {
                    	if (gate instanceof OrGate)
                    		newGate = new XorGate((OrGate) gate, frags, flip);
                    	else if (gate instanceof NorGate)
                    		newGate = new NXOrGate((NorGate) gate, frags, flip);
                    	else if (gate instanceof AndGate) {
                    		OrGate correctedGate = new OrGate(gate.getFragments(), gate.error, gate.potentialGates, gate.inputPoints);
                    		newGate = new XorGate(correctedGate, frags, flip);
                    	}                    	
                    	// The old gate leaves the fade label, scene and list, and the new gate is
                    	// added. The consumed event is then removed, and the method returns at
                    	// once because both lists have shifted.
                    	SketchPanel.SPanel.RemoveFadeLabelFor(gates.get(i));
                        SketchPanel.SPanel.RemoveFromSceneGraph(gates.get(i));
                        gates.remove(i);                        
                        SketchPanel.SPanel.AddGate(newGate);
                        SketchPanel.SPanel.RemoveFromSceneGraph(events.get(k));
                        events.remove(k);
                                              
                        return true;
                    }
                }
            }
        }
        return false;
    }	
		
	/**
	 * Treats the latest event as a possible bubble when its fragments' total length exceeds twice
	 * the gap between the chain's ends. For example, a 60 px loop with ends 10 px apart passes (60
	 * > 20), while a straight 60 px line does not. The bubble converts the first Bubbleable gate
	 * whose bubblezone contains every fragment.
	 */
	public boolean newSearchForBubble(ArrayList<SketchEvent> events, ArrayList<Gate> gates){
		ArrayList<Fragment> fragments = events.get(events.size()-1).GetFragments();
		NGate nGate = null;
		
		float length=0;
		for(Fragment f : fragments){
			length+=f.getLength();
		}		
		
		// The size check comes first so the short-circuit skips the index lookups when there are
		// no fragments.
		if(fragments.size() == 0 || !(length > 2*fragments.get(0).GetEndPoints()[0].DistanceFrom(fragments.get(fragments.size()-1).GetEndPoints()[1]))){
			return false;
		}
		
		for(int i=0; i<gates.size(); i++){
			if(gates.get(i) instanceof Bubbleable){
				boolean isBubbleOfGate = true;
				for(Fragment frag : fragments){
					if(!gates.get(i).bubblezone.contains(frag)){
						isBubbleOfGate = false;
						break;
					}
				}
				if(isBubbleOfGate){
					// This bubble gets a null center, unlike those from searchForBubble.
					Bubble bubble = new Bubble(fragments, null);
					if(gates.get(i) instanceof AndGate){
						nGate = new NandGate((AndGate)gates.get(i), bubble);
					}else if(gates.get(i) instanceof OrGate){
						nGate = new NorGate(gates.get(i), bubble);
					}else if(gates.get(i) instanceof NotGate){
						nGate = new NNotGate(gates.get(i), bubble);	
					}else if(gates.get(i) instanceof XorGate){
						nGate = new NXOrGate((XorGate)gates.get(i), bubble);
					}else{
						// Reached only by a Bubbleable gate that is not an AND, OR, NOT or XOR.
						throw new RuntimeException("What did I just get to try to make into a thingy: "+gates.get(i));
					}
					SketchPanel.SPanel.RemoveFromSceneGraph(bubble);
					SketchPanel.SPanel.RemoveFromSceneGraph(gates.get(i));
					SketchPanel.SPanel.RemoveFadeLabelFor(gates.get(i));
					gates.remove(i);					
					SketchPanel.SPanel.AddGate(nGate);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * A bubble must keep every raw point within 15 px of the first recorded point, and its end gap
	 * must be under half its total length. For example, a circle of radius 6 stays within a 12 px
	 * diameter of its first point, and its gap is near 0 against a length of about 37.7. On
	 * success, the last event is removed.
	 */
	public Bubble searchForBubble(ArrayList<SketchEvent> events){
		Bubble bubble = null;
		ArrayList<Fragment> fragments = events.get(events.size()-1).GetFragments();
		Vector2 center = null;
		float limit = 15;
		boolean couldBeBubble = true;
		
		
		//use the first point of the stroke as the center
		if(fragments.size() > 0)
			center = fragments.get(0).GetRawPoints().get(0);
		
		//it's not a bubble if any point is too far from the center
		for(Fragment frag : fragments){
			for(Vector2 v : frag.GetRawPoints()){
				if(v.DistanceFrom(center) > limit ){
					couldBeBubble = false;				
					// The break only leaves the inner loop, but couldBeBubble is already false, so
					// the result is fixed.
					break;
				}
			}
		}				
			
		if(!couldBeBubble) return null;
			
		float candidateLength=0;
		for(Fragment f : fragments){
			candidateLength+=f.getLength();
		}
		
		//if the candidate is long enough, and the two endpoints are close enough
		//we call it a bubble
		if(fragments.size() > 0 && 
			fragments.get(0).GetEndPoints()[0].DistanceFrom(
				fragments.get(fragments.size()-1).GetEndPoints()[1]) < candidateLength/2){
			bubble = new Bubble(fragments, center);
			events.remove(events.size()-1); //remove the last event, containing the fragment this is a bubble
		}

		return bubble;
	}
	
	/**
	 * Turns the first bubble found within 10 px of a Bubbleable gate's output side into the
	 * matching negated gate. The output side is the midpoint between corners 1 and 2. At most one
	 * pair is combined per call.
	 */
	public void connectBubblesAndGates(ArrayList<Gate> gates, ArrayList<Bubble> bubbles){
		float limit = 10;
		NGate nGate = null;
		for(int i=0; i<bubbles.size(); i++){
			Bubble bubble = bubbles.get(i);
			for(int j=0; j<gates.size(); j++){
				
				float distance = 0;
				
				// A bubble with no center keeps distance 0, so it passes the limit and attaches to
				// the first Bubbleable gate in the list.
				if (bubble.center != null) 
				{
					Vector2 p = bubble.center;
					Vector2 p1 = gates.get(j).bbox.cornerPoints[1];
					Vector2 p2 = gates.get(j).bbox.cornerPoints[2];
					Vector2 pmiddle = p1.Add(p2).Divide(2);
					
		    		float length = (float) Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2));
		    		distance = Math.abs((p2.x - p1.x) * (p1.y - p.y) - (p1.x - p.x) * (p2.y - p1.y)) / length;      		      	    
		    		// The value used in the test is the plain distance from the bubble center to
		    		// the midpoint of the corner 1 to corner 2 side.
		    		distance = p.DistanceFrom(pmiddle);
				}
	    	    
				if((distance < limit) && 
						gates.get(j) instanceof Bubbleable){ 
					if(gates.get(j) instanceof AndGate){
						nGate = new NandGate((AndGate)gates.get(j), bubble);
					}else if(gates.get(j) instanceof OrGate){
						nGate = new NorGate(gates.get(j), bubble);
					}else if(gates.get(j) instanceof NotGate){
						nGate = new NNotGate(gates.get(j), bubble);	
					}else if(gates.get(j) instanceof XorGate){
						nGate = new NXOrGate((XorGate)gates.get(j), bubble);
					}else{
						throw new RuntimeException("What did I just get to try to make into a thingy: "+gates.get(j));
					}
					SketchPanel.SPanel.RemoveFromSceneGraph(bubble);
					SketchPanel.SPanel.RemoveFromSceneGraph(gates.get(j));
					// Both lists are modified by index and the method returns at once, so the loop
					// indexes are never used after the removals.
					bubbles.remove(i);
					gates.remove(j);
					SketchPanel.SPanel.AddGate(nGate);
					return;
				}
			}
		}		
	}
	
	/**
	 * Traces the input wires of each gate in turn. findInputs may recurse into other gates and
	 * remove fragments from the events while doing so.
	 */
	public void connectWiresAndGates(ArrayList<SketchEvent> events, ArrayList<Gate> gates){
		
		for(Gate gate : gates){
			findInputs(gate, events, gates);
		}		
	}

	//recursively find input wires and gates for a given gate
	public void findInputs(Gate gate, ArrayList<SketchEvent> events, ArrayList<Gate> gates){
		Vector2[] endPoints = new Vector2[2];
		ArrayList<Fragment> wireFrags = new ArrayList<Fragment>();
		
		for(Wire inputwire : gate.input){
			findInputs(inputwire, events, gates);
		}
		
		for(int i=events.size()-1; i>=0; i--){
			SketchEvent event = events.get(i);
			ArrayList<Fragment> fragments = event.GetFragments();
			for(int j = fragments.size()-1; j >=0; j--){
				if(fragments.size() < j+1){
					j--;
				}else{
					wireFrags = new ArrayList<Fragment>();
					Fragment fragment = fragments.get(j);
					endPoints = fragment.GetEndPoints();
					
					if(Math.abs(gate.bbox.cornerPoints[0].x-endPoints[0].x) < 2*delta && 
							gate.bbox.cornerPoints[1].x > endPoints[0].x && 
							gate.bbox.cornerPoints[0].y > endPoints[0].y &&
							gate.bbox.cornerPoints[3].y < endPoints[0].y &&
							Math.abs(gate.bbox.cornerPoints[0].x-endPoints[0].x) < Math.abs(gate.bbox.cornerPoints[1].x-endPoints[0].x)){
						wireFrags.add(fragment);
						
						Wire wire = new Wire(wireFrags);
						wire.setInPoint(endPoints[0]);
						wire.setOutPoint(endPoints[1]);
						
						gate.addInput(wire);						
						// The fragment is removed before recursing so the trace cannot pick it up
						// again. Since j only counts down, the earlier indexes stay valid.
						fragments.remove(j);
						
						findInputs(wire, events, gates);
					}else if(Math.abs(gate.bbox.cornerPoints[0].x-endPoints[1].x) < 2*delta && 
							gate.bbox.cornerPoints[1].x > endPoints[1].x && 
							gate.bbox.cornerPoints[0].y > endPoints[1].y &&
							gate.bbox.cornerPoints[3].y < endPoints[1].y &&
							Math.abs(gate.bbox.cornerPoints[0].x-endPoints[1].x) < Math.abs(gate.bbox.cornerPoints[1].x-endPoints[1].x)){
						wireFrags.add(fragment);
						
						Wire wire = new Wire(wireFrags);
						wire.setInPoint(endPoints[1]);
						wire.setOutPoint(endPoints[0]);
						
						gate.addInput(wire);						
						fragments.remove(j);
						findInputs(wire, events, gates);
					}	
				}
			}
		}
	}

	/**
	 * Extends the wire from its outPoint. The first fragment with either end within delta/4 (5 px)
	 * is prepended to sides, its far end becomes the new outPoint, and the trace recurses. The
	 * return stops the outer loops, whose lists have just changed.
	 */
	public void findInputs(Wire wire, ArrayList<SketchEvent> events, ArrayList<Gate> gates){
		for(int i=events.size()-1; i>=0; i--){
			SketchEvent event = events.get(i);
			ArrayList<Fragment> fragments = event.GetFragments();
			for(int j = fragments.size()-1; j >=0; j--){
				Fragment fragment = fragments.get(j);
				Vector2[] endpoints = fragment.GetEndPoints();
				if(wire.outPoint.DistanceFrom(endpoints[0]) < delta/4){
					wire.sides.add(0, fragment);
					wire.outPoint = endpoints[1];
					
					fragments.remove(j); //don't redetect an already found fragment
					
					findInputs(wire, events, gates);
					return;
				}else if(wire.outPoint.DistanceFrom(endpoints[1]) < delta/4){
					wire.sides.add(0, fragment);
					wire.outPoint = endpoints[0];
					
					fragments.remove(j); //don't redetect an already found fragment
					
					findInputs(wire, events, gates);
					return;
				}
			}
		}
		// When nothing continues the wire, its outPoint is matched to a gate. The point's x must
		// lie between corner 0 and corner 1 plus delta, and its y between corners 2 and 1. That
		// gate becomes the wire's source, and its own inputs are traced.
		for(Gate gate : gates){
			if(wire.outPoint.x -gate.bbox.cornerPoints[1].x < delta && 
					(wire.outPoint.x > gate.bbox.cornerPoints[0].x) &&
					(wire.outPoint.y < gate.bbox.cornerPoints[1].y) &&
					(wire.outPoint.y > gate.bbox.cornerPoints[2].y)){
				// A wire that is already an input of this gate is not made its source. The return
				// still ends the search at this first matching gate.
				if(!gate.input.contains(wire)){
					wire.setOutGate(gate);
					findInputs(gate, events, gates);
				}
				return;
			}
		}
	}
	
	//check if the last two strokes make an X
	public Gate searchForX(ArrayList<SketchEvent> events){
		// Takes the last fragment of the last event and of the one before it. The strokes make an
		// X when their intersection lies within delta/2 (10 px) of both chord midpoints and their
		// chord lengths differ by under 30%.
		Fragment frag1 = null;
		Fragment frag2 = null;
		ArrayList<Fragment> X = new ArrayList<Fragment>();
		ArrayList<Fragment> frags = events.get(events.size()-1).GetFragments();
		// Each row records {eventIndex, fragmentIndex} so the two strokes can be removed once the
		// X is accepted.
		int[][] fragsToRemove = new int[2][2];
		
		if(frags.size() > 0){
			frag1 = frags.get(frags.size()-1);
			fragsToRemove[0][0] = events.size()-1; 
			fragsToRemove[0][1] = frags.size()-1;
		}
		if(events.size()>1){
			frags = events.get(events.size()-2).GetFragments();
			if(frags.size() > 0){
				frag2 = frags.get(frags.size()-1);
				fragsToRemove[1][0] = events.size()-2; 
				fragsToRemove[1][1] = frags.size()-1;
			}
		}
		
		if(frag1!=null && frag2!=null){
			Vector2 isec = intersection(frag1, frag2);
			if(isec!=null){
				Vector2 frag1Center = frag1.GetEndPoints()[0].Add(frag1.GetEndPoints()[1]).Multiply(.5f);
				Vector2 frag2Center = frag2.GetEndPoints()[0].Add(frag2.GetEndPoints()[1]).Multiply(.5f);
				if(frag1Center.DistanceFrom(isec) < delta/2 && frag2Center.DistanceFrom(isec) < delta/2){
					
					//make sure the strokes are approximately the same length
					float frag1Length = frag1.GetEndPoints()[0].DistanceFrom(frag1.GetEndPoints()[1]);
					float frag2Length = frag2.GetEndPoints()[0].DistanceFrom(frag2.GetEndPoints()[1]);
					// Ratio test example: lengths 40 and 50 give |0.8 - 1| = 0.2 and pass; lengths
					// 40 and 60 give about 0.33 and fail.
					if( Math.abs((frag1Length/frag2Length) - 1) < .3){
						X.add(frag1);
						X.add(frag2);
						Output out= new Output(X, 0, null);
					
						//remove the fragments
						events.get(fragsToRemove[0][0]).GetFragments().remove(fragsToRemove[0][1]);
						events.get(fragsToRemove[1][0]).GetFragments().remove(fragsToRemove[1][1]);
						return out;
					}
				}
			}
			return null;
		}else{return null;}
	}
	
	//input detection is unfinished; this always returns null
	public Gate searchForInput(ArrayList<SketchEvent> events){
		SketchEvent event = events.get(events.size()-1);
		ArrayList<Fragment> fragments = event.GetFragments();
		Fragment frag = fragments.get(fragments.size()-1);
		Vector2[] endpoints = frag.GetEndPoints();
		
		//check for vertical lines
		if(Math.abs(endpoints[0].x - endpoints[1].x) < 2){
			Math.sqrt(Math.pow(endpoints[1].x-endpoints[0].x, 2) + Math.pow(endpoints[1].y-endpoints[0].y, 2));
		}
		
		return null;
	}
	
	public void simulate(Output out){
		//this is not very efficient, since we're recalculating a gate's
		//source, which may get calculated multiple times. 
		calculateValue(out);		
	}
	
	/**
	 * A wire takes the value of the gate that drives it (its outGate, set by findInputs), or 0
	 * when it has none. It is colored cyan for 0 and magenta for 1.
	 */
	public int calculateValue(Wire wire){
		int value = 0;
		
		if(wire.outGate != null){
			value = calculateValue(wire.outGate);
		}
		wire.value = value;
		if(value == 0) wire.setColor(Color.cyan);
		else wire.setColor(Color.magenta);
		return value;
	}	
	
	/**
	 * Computes a gate's 0/1 output recursively through its input wires; a gate with no inputs
	 * yields 0. Every input is evaluated in each branch, with no short-circuit, so every wire
	 * along the way gets its value and color set.
	 */
	public int calculateValue(Gate gate){
		int value = 0;
		
		if(gate.input.size() == 0){
			gate.value = value;
			return value;
		}
		
		// AND starts at 1 and any input of 0 clears it.
		if(gate.label.equals("AND")){
			value = 1;
			//'AND' all the values
			for(Wire wire : gate.input){
				if(calculateValue(wire) == 0){
					value = 0;
				}
			}
		}else if (gate.label.equals("OR")){
			value = 0;
			//'OR' all the values
			for(Wire wire : gate.input){
				if(calculateValue(wire) == 1){
					value = 1;
				}
			}			
		}else if (gate.label.equals("NOT")){
			//'NOT' all the values
			for(Wire wire : gate.input){
				if(calculateValue(wire) == 0){
					value = 1;
				}else{
					value = 0;
				}
			}			
		}else if(gate.label.equals("OUTPUT")){
			//only one input for an OUTPUT
			for(Wire wire : gate.input){
				value = calculateValue(wire);
			}			
			if(value==0) gate.color = Color.cyan;
			else gate.setColor(Color.magenta);
		}else{
			// For any other label, the value is fixed at 1; the inputs are still evaluated so that
			// their wires are colored.
			value = 1;
			//only one input allowed for everything else
			for(Wire wire : gate.input){
				calculateValue(wire);
			}			
		}
		gate.value = value;
		return value;
	}
	
	/**
	 * Joins fragment to candidate when its nearest end is within delta of a free end of the chain,
	 * keeping the chain oriented from candidate start to candidate end. An empty candidate takes
	 * the fragment unconditionally. On a tie, the lower check index wins because the comparison is
	 * strict.
	 */
	public boolean isConnected(ArrayList<Fragment> candidate, Fragment fragment){
		if(candidate.size() == 0){
			candidate.add(fragment);
			return true;
		}
		//if the distance between the unconnected sides is less than delta, connect the new one to the list
		Vector2 candidateStart = candidate.get(0).GetEndPoints()[0];
		Vector2 candidateEnd = candidate.get(candidate.size()-1).GetEndPoints()[1];
		Vector2 fragmentStart = fragment.GetEndPoints()[0];
		Vector2 fragmentEnd = fragment.GetEndPoints()[1];
		
		float[] check = new float[4];
		check[0] = candidateEnd.DistanceFrom(fragmentStart);
		check[1] = candidateEnd.DistanceFrom(fragmentEnd);
		check[2] = candidateStart.DistanceFrom(fragmentStart);
		check[3] = candidateStart.DistanceFrom(fragmentEnd);
		
		int bestCheck = -1;
		float minDistance = Float.MAX_VALUE;
		for(int i=0; i<4; i++){
			if(check[i] < minDistance){
				minDistance = check[i];
				bestCheck = i;
			}
		}
		
			if(minDistance < delta){
				// Example: candidate end (100,50), fragment end (105,52), fragment start (150,80).
				// check[1] ≈ 5.4 is smallest and under 20, so the fragment is flipped and
				// appended. Case 2 flips and prepends so the fragment's old start now meets the
				// chain's start. Case 3 prepends unchanged.
				switch(bestCheck){
					case 0:
						candidate.add(fragment);
						return true;
					case 1:
						fragment.flip();
						candidate.add(fragment);
						return true;
					case 2:
						fragment.flip();
						candidate.add(0, fragment);
						return true;
					case 3:
						candidate.add(0, fragment);
						return true;
				}
			}
		return false;
	}
	
	/**
	 * Intersects the infinite lines through each fragment's two endpoints. A point is returned
	 * only if it falls inside the bounding box of frag1's endpoints; otherwise the result is null.
	 */
	public Vector2 intersection(Fragment frag1, Fragment frag2){
		Vector2 intersectPoint = null;
		
		Vector2[] frag1EndPoints = frag1.GetEndPoints();
		Vector2[] frag2EndPoints = frag2.GetEndPoints();
		
		Vector2 vector1 = frag1EndPoints[0].Subtract(frag1EndPoints[1]);
		Vector2 vector2 = frag2EndPoints[0].Subtract(frag2EndPoints[1]);

		if(vector1.Dot(vector2) != 0){ //skip strokes that are perpendicular to each other
			//intersection of the two lines through the strokes' endpoints
			float lx = frag1EndPoints[0].x;
			float ly = frag1EndPoints[0].y;
			float mx = frag2EndPoints[0].x;
			float my = frag2EndPoints[0].y;
			float lSlope = (frag1EndPoints[1].y - frag1EndPoints[0].y)/
					(frag1EndPoints[1].x - frag1EndPoints[0].x);
			float mSlope = (frag2EndPoints[1].y - frag2EndPoints[0].y)/
					(frag2EndPoints[1].x - frag2EndPoints[0].x);
			
			// Found by solving lSlope*(x-lx)+ly = mSlope*(x-mx)+my for x. Example: a line through
			// (0,0) with slope 1 and one through (0,10) with slope -1 give x = 10/2 = 5 and y = 5.
			float x = (lSlope*lx - mSlope*mx + my - ly)/(lSlope-mSlope);
			float y = lSlope*(x-lx) + ly;

			float xsmaller = Math.min(frag1EndPoints[0].x, frag1EndPoints[1].x);
			float xbigger = Math.max(frag1EndPoints[0].x, frag1EndPoints[1].x);
			float ysmaller = Math.min(frag1EndPoints[0].y, frag1EndPoints[1].y);
			float ybigger = Math.max(frag1EndPoints[0].y, frag1EndPoints[1].y);
			 
			//check that the point is between the two end points on the first line
			if(			x >= xsmaller &&
						x <= xbigger &&
						y >= ysmaller &&
						y <= ybigger){
				intersectPoint = new Vector2(x, y);
			}
		}
		
		return intersectPoint;
	}
}
