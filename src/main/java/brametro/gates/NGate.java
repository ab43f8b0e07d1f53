/*
 * Turns a recognised gate plus its inverting bubble into the negated form of that gate. It copies
 * the source gate's geometry, connections and colour, then rebuilds the box from the merged
 * strokes. A second constructor rebuilds from an existing negated gate and keeps its bubble.
 * Subclasses must supply Evaluate and DrawGate. The drawing helpers here only stroke the side
 * fragments and the bubble with whatever paint is current, and toggle hits are tested against a
 * small square at the centre of the combined bounds.
 */
package brametro.gates;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import brametro.SketchEvent;
import brametro.Vector2;
import brametro.fragments.Fragment;
import brametro.util.AABB;
import brametro.visual.FadeLabel;

// Gates due to
//  bubbling
//   or
//  disconnected...
public class NGate extends Gate
{
    protected Gate previousGate;
    protected Bubble bubble;
    
    protected AABB ToggleBounds;
    
    
    // Obtain the NGate of this logic type from a regular gate,
    // with a given bubble.
    public NGate(Gate g, Bubble b)
    {
        super(g,b);
        
        if(g instanceof NotGate)
            value = g.value;
        else
            value = -g.value;
            
        sides = CombineGate(g, b.fragments);
        cornerPoints = g.cornerPoints;
        bbox = g.bbox;
        bubblezone = g.bubblezone;
        color = g.color;
        
        input = g.input;
        Bounds = g.Bounds;
        error = g.error;
        
        label = new StringBuilder("N").append(g.label).toString();
        
        potentialGates = g.potentialGates;
        
        previousGate = g;
        bubble = b;
        
        b.color = g.color; // so they match
        
        // Recalculate our stuff:
        
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        
        // Axis-aligned box over every raw point of the merged sides, with corners ordered
        // (minX,maxY), (maxX,maxY), (maxX,minY), (minX,minY); points spanning x 0..10 and y 0..5
        // give (0,5), (10,5), (10,0), (0,0).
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
            
            
        // Input and output regions come from the rebuilt box, so subclasses that derive end points
        // from them see the merged strokes rather than the source gate's outline.
        InputBounds = bbox.leftBBox;
        OutputBounds = bbox.rightBBox;
        
        if (b != null)
            Bounds = Bounds.Combine(b.GetBounds());
        
        Vector2 c = Bounds.GetCenter();
        // Toggle hits land in a square of half-width GATE_TOGGLE_RADIUS, centred on bounds that
        // now include the bubble.
        ToggleBounds = new AABB(c.Add(new Vector2(-GATE_TOGGLE_RADIUS, -GATE_TOGGLE_RADIUS)), c.Add(new Vector2(GATE_TOGGLE_RADIUS, GATE_TOGGLE_RADIUS)));
    }
    
    // Builds from an existing NGate, keeping its bubble.
    public NGate(Gate g, ArrayList<Fragment> line, boolean flip)
    {
        super(g, line, flip);
        
        // Each pass copies the same bubble from g, which must then be an NGate or the cast throws;
        // with an empty line no pass runs and the bubble stays null.
        for (Fragment f : line)
            bubble = ((NGate) g).bubble;
            
        potentialGates = g.potentialGates;
    }
    
    @Override
    public void Evaluate()
    {
        throw new RuntimeException("Error - Subclass of NGate needs to override Evaluate!");
    }
    
    @Override
    public void Draw(Graphics2D g2)
    {
        for (Fragment f : sides)
            f.DrawRaw(g2);
            
        if (bubble != null)
            bubble.DrawRaw(g2);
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
        if (Value)
            Draw(g2, SET_COLOR);
        else
            Draw(g2, CLEAR_COLOR);
    }
    
    @Override
    public void DrawGate(Graphics2D g2)
    {
        throw new RuntimeException("Error - Subclasses need to define!");
    }
    
    @Override
    public FadeLabel GetLabel()
    {
        return new FadeLabel(label, Bounds.GetCenter(), this);
    }
    
    @Override
    public boolean IsToggleEvent(SketchEvent se)
    {
        return ToggleBounds.Contains(se.GetBounds());
    }
}
