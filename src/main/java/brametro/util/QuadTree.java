package brametro.util;

import java.util.ArrayList;
import java.util.List;

import brametro.Vector2;
import brametro.gates.Bubble;

/**
 * Scene graph of the sketch panel. Each item sits in the smallest node whose
 * box holds its bounds; items outside the root's box are kept in a list of
 * their own and are still found.
 */
public class QuadTree
{
    /** Something the scene graph can hold */
    public interface Bounded
    {
        public AABB GetBounds();
        public boolean Intersects(Vector2 p, float radius);
        public boolean Intersects(Bubble b);
        public void SetFlag();
        public void ClearFlag();
        public boolean GetFlag();
    }

    public static final int MAX_ITEMS = 8;
    public static final int MAX_DEPTH = 6;

    private AABB Bounds;
    private int Depth;
    private List<Bounded> Items;
    private QuadTree[] Children;
    private List<Bounded> Outside;

    public QuadTree(AABB bounds)
    {
        this(bounds, new ArrayList<Bounded>(), new ArrayList<Bounded>());
    }

    /**
     * Builds the tree over bounds and adds items to it.
     * @param outside the list that keeps items lying outside bounds
     */
    public QuadTree(AABB bounds, List<Bounded> items, List<Bounded> outside)
    {
        this(bounds, 0);
        Outside = outside;
        for(Bounded b : items)
            Add(b);
    }

    private QuadTree(AABB bounds, int depth)
    {
        Bounds = new AABB(bounds);
        Depth = depth;
        Items = new ArrayList<Bounded>();
    }

    public AABB GetBounds()
    {
        return Bounds;
    }

    public void Add(Bounded b)
    {
        if(!Holds(Bounds, b.GetBounds()))
            Outside.add(b);
        else
            Insert(b);
    }

    private void Insert(Bounded b)
    {
        if(Children != null)
            for(QuadTree c : Children)
                if(Holds(c.Bounds, b.GetBounds())) {
                    c.Insert(b);
                    return;
                }

        Items.add(b);
        if(Children == null && Items.size() > MAX_ITEMS && Depth < MAX_DEPTH)
            Split();
    }

    private void Split()
    {
        Vector2 min = Bounds.min, max = Bounds.max, c = Bounds.center;
        Children = new QuadTree[] {
            new QuadTree(new AABB(min, c), Depth + 1),
            new QuadTree(new AABB(new Vector2(c.x, min.y), new Vector2(max.x, c.y)), Depth + 1),
            new QuadTree(new AABB(new Vector2(min.x, c.y), new Vector2(c.x, max.y)), Depth + 1),
            new QuadTree(new AABB(c, max), Depth + 1) };

        List<Bounded> old = Items;
        Items = new ArrayList<Bounded>();
        for(Bounded b : old)
            Insert(b);
    }

    /** Removes every stored copy of b, wherever its bounds have moved since */
    public void Remove(Bounded b)
    {
        if(Outside != null)
            while(Outside.remove(b));
        while(Items.remove(b));
        if(Children != null)
            for(QuadTree c : Children)
                c.Remove(b);
    }

    /** Adds to bag each stored item whose bounds meet q, once */
    public void Query(AABB q, List<Bounded> bag)
    {
        List<Bounded> found = new ArrayList<Bounded>();
        if(Outside != null)
            Collect(Outside, q, found);
        Find(q, found);

        for(Bounded b : found)
            b.ClearFlag();
        bag.addAll(found);
    }

    private void Find(AABB q, List<Bounded> found)
    {
        if(q != null && !Meets(Bounds, q))
            return;
        Collect(Items, q, found);
        if(Children != null)
            for(QuadTree c : Children)
                c.Find(q, found);
    }

    /** Moves the unflagged items of list that meet q (all of them for no q) into found */
    private static void Collect(List<Bounded> list, AABB q, List<Bounded> found)
    {
        for(Bounded b : list)
            if(!b.GetFlag() && (q == null || Meets(b.GetBounds(), q))) {
                b.SetFlag();
                found.add(b);
            }
    }

    /** Adds every stored item to bag, once */
    public void GetAll(List<Bounded> bag)
    {
        Query(null, bag);
    }

    public void Clear()
    {
        if(Outside != null)
            Outside.clear();
        Items.clear();
        Children = null;
    }

    private static boolean Holds(AABB box, AABB b)
    {
        return box.min.x <= b.min.x && box.min.y <= b.min.y && b.max.x <= box.max.x && b.max.y <= box.max.y;
    }

    private static boolean Meets(AABB a, AABB b)
    {
        return a.min.x <= b.max.x && b.min.x <= a.max.x && a.min.y <= b.max.y && b.min.y <= a.max.y;
    }
}
