package brametro;

public class Line2D 
{
	//Point = A point on the line.
	public Vector2 Point;
	
	//Dir is in the DIRECTION of the line.
	//Is Normalized
	public Vector2 Dir;
	
	//Normal is perpendicular to Dir.
	//Is Normalized
	public Vector2 Normal;
	
	//CONSTRUCTORS
	
	public Line2D(Vector2 p, Vector2 d)
	{
		Point = new Vector2(p);
		
		Dir = new Vector2(d); Dir.Normalize();			
		Normal = Dir.Rotate(Math.PI / 2.f); Normal.Normalize();
	}
	
	public Line2D(Line2D l)
	{
		Point = new Vector2(l.Point);
		Dir = new Vector2(l.Dir);
		Normal = new Vector2(l.Normal);
	}
	
	public double DistFrom(Vector2 p)
	{
		Vector2 offset = p.Subtract(Point);
		return Math.abs(offset.Dot(Normal));
	}
	
	//Intersects the two lines using two sample points taken on each.
	public Vector2 GetIntersection(Line2D L)
	{
		// The 400 only spaces the sample points; ua is scaled to it, so the intersection does not
		// depend on it.
		Vector2 P1 = Point,
				P2 = Point.Add(Dir.Multiply(400.f)),
				P3 = L.Point,
				P4 = L.Point.Add(L.Dir.Multiply(400.f));
		
		// Parallel lines make this denominator zero, so the result is then not a finite point.
		double ua = (((P4.x - P3.x) * (P1.y - P3.y)) - ((P4.y - P3.y) * (P1.x - P3.x))) /
				(((P4.y - P3.y) * (P2.x - P1.x)) - ((P4.x - P3.x) * (P2.y - P1.y)));
		
		return new Vector2(P1.x + ua * (P2.x - P1.x), P1.y + ua * (P2.y - P1.y));
	}
	
	public Vector2 GetPointAt(double x) {
		return GetPointAt((float)x);
	}
	
	public Vector2 GetPointAt(float x)
	{
		// An exact x match returns a copy even for a vertical line.
		if(Point.x == x) return new Vector2(Point);
		if(Dir.x == 0) return null;
		
		float xDist = x - Point.x;
		// Point (1,2), Dir (0.6,0.8), x=4: xDist 3, dirMulti 5, offset (3,4), result (4,6).
		float dirMulti = xDist / Dir.x;
		Vector2 offset = Dir.Multiply(dirMulti);
		
		if(
			(xDist > 0.f && offset.x < 0.f) ||
			(xDist < 0.f && offset.x > 0.f)
		)
			offset = offset.Negate();

		return Point.Add(offset);
	}
	
	public String toString()
	{
		return "{ " + Point.toString() + " -> " + Dir.toString() + " }";
	}
}
