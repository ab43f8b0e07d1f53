package brametro.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import brametro.BaseEntity;
import brametro.Vector2;
import brametro.fragments.CurveFragment;
import brametro.fragments.Fragment;
import brametro.fragments.LineSegment;
import brametro.gates.BBox;
import brametro.gates.Gate;

/**
 * Loads the template shape of each gate type, in the format Template mode writes:
 * "bounds maxX maxY minX minY" around the shape's centre, then one "line ..." or
 * "curve ..." line of points per fragment.
 */
public class GateFactory
{
    public static final String TEMPLATE_PATH = "templates/";

    /** Reads the template of type g, sets bounds to its box and returns its fragments */
    public static ArrayList<Fragment> LoadData(Gate.GType g, AABB bounds)
    {
        String name = TEMPLATE_PATH + g.name.toLowerCase() + ".txt";
        InputStream in = GateFactory.class.getResourceAsStream(name);
        if(in == null)
            throw new RuntimeException("No template for gate type " + g.name);

        ArrayList<Fragment> frags = new ArrayList<Fragment>();
        boolean hasBounds = false;
        try(BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8")))
        {
            String line;
            while((line = reader.readLine()) != null)
            {
                line = line.trim();
                int split = line.indexOf(' ');
                if(split < 0)
                    continue;
                String kind = line.substring(0, split);
                ArrayList<Vector2> points = new BaseEntity(line.substring(split + 1).trim()).GetPoints();

                if(kind.equals("bounds") && points.size() == 2)
                {
                    bounds.max = points.get(0);
                    bounds.min = points.get(1);
                    bounds.CalculateCenter();
                    hasBounds = true;
                }
                else if(kind.equals("line") && points.size() > 0)
                    frags.add(new LineSegment(points));
                else if(kind.equals("curve") && points.size() > 1)
                    frags.add(new CurveFragment(points));
                else
                    throw new RuntimeException("Broken line in template " + name + ": " + line);
            }
        }
        catch(IOException e)
        {
            throw new RuntimeException(e);
        }

        if(!hasBounds || frags.size() == 0)
            throw new RuntimeException("Template " + name + " has no bounds or no fragments");
        return frags;
    }

    /** The transform that maps the box from onto the box to (corner [3] its min, [1] its max) */
    public static Matrix3x3 GetTransformMatrix(AABB from, BBox to)
    {
        Vector2 toMin = to.getCornerPoints()[3];
        Vector2 toMax = to.getCornerPoints()[1];
        float sx = (toMax.x - toMin.x) / from.GetWidth();
        float sy = (toMax.y - toMin.y) / from.GetHeight();

        return new Matrix3x3(sx, 0f, toMin.x - from.min.x * sx,
                             0f, sy, toMin.y - from.min.y * sy,
                             0f, 0f, 1f);
    }
}
