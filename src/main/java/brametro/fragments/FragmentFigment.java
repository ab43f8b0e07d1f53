/*
 * Builds a fragment from a one-element point list holding a default-constructed Vector2, which is
 * passed to the Fragment constructor.
 */
package brametro.fragments;

import java.util.ArrayList;

import brametro.Vector2;

/**
 * Placeholder fragment holding a single dummy point
 */
public class FragmentFigment extends Fragment
{
  public FragmentFigment()
  {
    super(GetDummyData());
  }
  
  private static ArrayList<Vector2> GetDummyData()
  {
      ArrayList<Vector2> points = new ArrayList<Vector2>();
      points.add(new Vector2());
      return points;
  }
}
