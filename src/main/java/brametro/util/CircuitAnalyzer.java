package brametro.util;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import brametro.SketchEvent;
import brametro.Vector2;
import brametro.fragments.Fragment;
import brametro.gates.FreeInput;
import brametro.gates.FreeOutput;
import brametro.gates.Gate;
import brametro.gates.MultiWire;
import brametro.gates.Wire;

public class CircuitAnalyzer
{
    public static final float ITER_GATE_A=10f,ITER_GATE_B=0f,ITER_GATE_C=0f;

    public static final float RELAX_MAX_ITER=10f;
    public static final float RELAX_WALL_BOUNDS=20f;
    public static final float RELAX_GRAVITY_PUSH_RADIUS=25f;

    public static boolean AnalyzeCircuit(List<Gate> Gates)
    {
        //Take time proportional to the gate count
        float gateSize=Gates.size();
        int MaxIter = (int)((ITER_GATE_A * Math.pow(gateSize,2)) + (ITER_GATE_B * gateSize) + ITER_GATE_C);
        //Set all elements to be "dirty", meaning all must be evaluated
        {
            for(Gate g : Gates)
                g.SetDirty();
        }

        List<Gate> dGates = new ArrayList<Gate>();
        for(int x=0;x<MaxIter;x++)
        {
            //Scan all elements to see if they are dirty; if they are then grab them for processing
            dGates.clear();
            for(Gate g : Gates)
                if(g.IsDirty()==true)
                    dGates.add(g);


            //If all elements are clean (AKA dGates.size()==0) then we've solved the circuit
            if(dGates.size()==0)
                break;
            //All elements need to be cleaned before elements can be evaluated
            {
                for(Gate g : Gates)
                    g.ClearDirty();
            }

            //Calculate outputs for every element
            for(Gate g : Gates)
                g.Evaluate();

        }

        if(dGates.size()==0) //Done and complete
            return true;
        return false;
    }

    public static List<OutputItem> GetInputs(List<Gate> Gates)
    {
        List<OutputItem> items = new ArrayList<OutputItem>();

        for(Gate g : Gates)
        {
            if(g instanceof MultiWire)
            {
                List<Vector2> iPoints = ((MultiWire)g).GetFreeInputPoints();
                if(iPoints==null)
                    continue;
                for(Vector2 p : iPoints)
                {
                    OutputItem i = new OutputItem();
                    i.Element=g;
                    i.Position=p;
                    items.add(i);
                }

                continue;
            }

            Vector2 v = g.GetInputPoint(null);
            if(v!=null)
            {
                OutputItem i = new OutputItem();
                i.Element=g;
                i.Position=v;
                items.add(i);
            }
        }

        return items;
    }

    public static List<OutputItem> GetOutputs(List<Gate> Gates)
    {
        List<OutputItem> items = new ArrayList<OutputItem>();

        for(Gate g : Gates)
        {
            if(g instanceof MultiWire)
            {
                List<Vector2> oPoints = ((MultiWire)g).GetFreeOutputPoints();
                if(oPoints==null)
                    continue;
                for(Vector2 p : oPoints)
                {
                    OutputItem i = new OutputItem();
                    i.Element=g;
                    i.Position=p;
                    items.add(i);
                }

                continue;
            }

            Vector2 v = g.GetOutputPoint(null);
            if(v!=null)
            {
                OutputItem i = new OutputItem();
                i.Element=g;
                i.Position=v;
                items.add(i);
            }
        }

        return items;
    }

    public static void RelaxFreeIO(List<Gate> Gates, List<SketchEvent> Events, List<FreeInput> Inputs, List<FreeOutput> Outputs,Dimension wDims)
    {
        List<Vector2> Pushers = new ArrayList<Vector2>();

        for(Gate g : Gates)
        {
            if( g instanceof Wire)
            {
                Wire w = (Wire)g;
                for(Fragment f : w.getFragments())
                    Pushers.add(f.GetEndPoints()[0]);
                Pushers.add(w.getFragments().get(w.getFragments().size()-1).GetEndPoints()[1]);
            } else
            Pushers.add(g.getBBox().GetCenter());
        }

        for(SketchEvent e : Events)
        {
            Pushers.add(e.GetEndpoints()[0]);
            Pushers.add(e.GetEndpoints()[1]);
        }


        for(int i=0;i<RELAX_MAX_ITER;i++)
        {
            for(FreeInput input : Inputs)
            {
                Vector2 inputPoint = input.GetBounds().GetCenter();
                Vector2 v = new Vector2();
                //Calculate the vector pushing away from each gate
                for(Vector2 p : Pushers)
                {
                    Vector2 dir = inputPoint.Subtract(p);
                    float power = RELAX_GRAVITY_PUSH_RADIUS * (1f - (dir.Distance()/RELAX_GRAVITY_PUSH_RADIUS));
                    power=Math.max(power,0f);
                    dir.Normalize();
                    dir=dir.Multiply(power);
                    v = v.Add(dir);
                }
                //Calculate other vectors pushing away from other free IOs
                //Input to inputs
                for(FreeInput y : Inputs)
                {
                    if(y==input)
                        continue;

                    Vector2 dir = inputPoint.Subtract(y.GetBounds().GetCenter());
                    float power = RELAX_GRAVITY_PUSH_RADIUS * (1f - (dir.Distance()/RELAX_GRAVITY_PUSH_RADIUS));
                    power=Math.max(power,0f);
                    dir.Normalize();
                    dir=dir.Multiply(power);
                    v = v.Add(dir);
                }

                //Input to outputs
                for(FreeOutput p : Outputs)
                {
                    Vector2 dir = inputPoint.Subtract(p.GetBounds().GetCenter());
                    float power = RELAX_GRAVITY_PUSH_RADIUS * (1f - (dir.Distance()/RELAX_GRAVITY_PUSH_RADIUS));
                    power=Math.max(power,0f);
                    dir.Normalize();
                    dir=dir.Multiply(power);
                    v = v.Add(dir);
                }
                
                //Now clamp V vector and move "I" if need be
                float dist = v.Distance();
                dist=Math.min(dist, RELAX_GRAVITY_PUSH_RADIUS);
                v.Normalize();
                v=v.Multiply(dist);
                inputPoint=inputPoint.Add(v);
                
                //Once input point is calculated, clamp it as well as bring it into the boundaries of the window
                inputPoint.x=Math.max(inputPoint.x, RELAX_WALL_BOUNDS);
                inputPoint.y=Math.max(inputPoint.y, RELAX_WALL_BOUNDS);
                inputPoint.x=(float)Math.min(inputPoint.x,wDims.getWidth()-RELAX_WALL_BOUNDS);
                inputPoint.y=(float)Math.min(inputPoint.y,wDims.getHeight()-RELAX_WALL_BOUNDS);

                //Now since we have a completed point, apply it to the input
                input.MoveCenterTo(inputPoint);
            }

            for(FreeOutput output : Outputs)
            {
                Vector2 inputPoint = output.GetBounds().GetCenter();
                Vector2 v = new Vector2();
                //Calculate the vector pushing away from each gate
                for(Vector2 p : Pushers)
                {
                    Vector2 dir = inputPoint.Subtract(p);
                    float power = RELAX_GRAVITY_PUSH_RADIUS * (1f - (dir.Distance()/RELAX_GRAVITY_PUSH_RADIUS));
                    power=Math.max(power,0f);
                    dir.Normalize();
                    dir=dir.Multiply(power);
                    v = v.Add(dir);
                }
                //Calculate other vectors pushing away from other free IOs
                //Output to inputs
                for(FreeInput y : Inputs)
                {
                    Vector2 dir = inputPoint.Subtract(y.GetBounds().GetCenter());
                    float power = RELAX_GRAVITY_PUSH_RADIUS * (1f - (dir.Distance()/RELAX_GRAVITY_PUSH_RADIUS));
                    power=Math.max(power,0f);
                    dir.Normalize();
                    dir=dir.Multiply(power);
                    v = v.Add(dir);
                }

                //Output to output
                for(FreeOutput p : Outputs)
                {
                    if(p==output)
                        continue;

                    Vector2 dir = inputPoint.Subtract(p.GetBounds().GetCenter());
                    float power = RELAX_GRAVITY_PUSH_RADIUS * (1f - (dir.Distance()/RELAX_GRAVITY_PUSH_RADIUS));
                    power=Math.max(power,0f);
                    dir.Normalize();
                    dir=dir.Multiply(power);
                    v = v.Add(dir);
                }

                //Now clamp V vector and move "I" if need be
                float dist = v.Distance();
                dist=Math.min(dist, RELAX_GRAVITY_PUSH_RADIUS);
                v.Normalize();
                v=v.Multiply(dist);
                inputPoint=inputPoint.Add(v);

                //Once input point is calculated, clamp it as well as bring it into the boundaries of the window
                inputPoint.x=Math.max(inputPoint.x, RELAX_WALL_BOUNDS);
                inputPoint.y=Math.max(inputPoint.y, RELAX_WALL_BOUNDS);
                inputPoint.x=(float)Math.min(inputPoint.x,wDims.getWidth()-RELAX_WALL_BOUNDS);
                inputPoint.y=(float)Math.min(inputPoint.y,wDims.getHeight()-RELAX_WALL_BOUNDS);

                //Now since we have a completed point, apply it to the output
                output.MoveCenterTo(inputPoint);                
            }

        }
    }
}
