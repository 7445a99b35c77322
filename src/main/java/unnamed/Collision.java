package unnamed;

/**
 * A contact between two bodies, found by separating axes: the edge normals of the polygons
 * (Mesh.pairIndices) and, for a circle, the line from its centre to the other body's nearest
 * corner or centre.
 */
public class Collision
{
    /** Unit normal pointing from the first body towards the second. */
    FixedVector normal = new FixedVector();
    /** Where they touch, in table coordinates. */
    FixedVector point = new FixedVector();
    /** Overlap along the normal, fixed; 0 when they just touch. */
    int depth = Integer.MAX_VALUE;
    /** The normal is an edge normal of the first body. */
    private boolean fromA;

    /** Projections of both bodies on the current axis: min and max of a, then of b. */
    private static final long[] span = new long[4];

    /**
     * The contact of a and b while they touch or overlap, else null (also for a == b).
     */
    public static Collision collide(PhysicsBody a, PhysicsBody b)
    {
        if(a == null || b == null || a == b)
            return null;
        Mesh ma = a.shape;
        Mesh mb = b.shape;
        // bounding circles first; maxRadius is rounded down, hence the 2 pixels
        long dx = (long)b.position.x - a.position.x;
        long dy = (long)b.position.y - a.position.y;
        long reach = ma.maxRadiusFixed + mb.maxRadiusFixed + 8192;
        if(dx * dx + dy * dy > reach * reach)
            return null;
        FixedVector[] va = a.getVertices();
        FixedVector[] vb = b.getVertices();
        Collision c = new Collision();
        FixedVector n = new FixedVector();
        // pairIndices holds the two corner indices of each edge in turn, so k advances by two.
        for(int k = 0; k < ma.pairCount; k += 2)
            if(!c.axis(edgeNormal(va, ma.pairIndices, k, n), a, va, b, vb, true))
                return null;
        for(int k = 0; k < mb.pairCount; k += 2)
            if(!c.axis(edgeNormal(vb, mb.pairIndices, k, n), a, va, b, vb, false))
                return null;
        // A circle has one corner, so it has no edge normals and needs this one extra axis.
        if(va.length == 1 || vb.length == 1)
        {
            PhysicsBody circle = va.length == 1 ? a : b;
            FixedVector[] other = va.length == 1 ? vb : va;
            // With two circles, the axis joins the two centres.
            FixedVector near = va.length == vb.length ? b.position : other[0];
            for(int i = 1; i < other.length; i++)
                if(distance(other[i], circle.position) < distance(near, circle.position))
                    near = other[i];
            // The axis runs from the nearest point to the circle's centre; axis() normalises it
            // and replaces a zero vector.
            n.setCoords(circle.position.x - near.x, circle.position.y - near.y);
            if(!c.axis(n, a, va, b, vb, false))
                return null;
        }
        // When both are circles the b branch is taken: the point is on b's rim, facing a.
        if(vb.length == 1)
            c.setPoint(b.position, c.normal, -mb.maxRadiusFixed);
        else if(va.length == 1)
            c.setPoint(a.position, c.normal, ma.maxRadiusFixed);
        else
            c.incidentPoint(c.fromA ? vb : va, c.fromA ? 1 : -1);
        return c;
    }

    private static long distance(FixedVector p, FixedVector q)
    {
        long x = (long)p.x - q.x;
        long y = (long)p.y - q.y;
        return x * x + y * y;
    }

    private static FixedVector edgeNormal(FixedVector[] v, int[] pairs, int k, FixedVector n)
    {
        FixedVector p = v[pairs[k]];
        FixedVector q = v[pairs[k + 1]];
        // This is perpendicular to the edge p to q and not normalised. Its sign does not matter,
        // because axis picks the direction from the overlaps.
        n.setCoords(q.y - p.y, p.x - q.x);
        return n;
    }

    /**
     * Projects both bodies on n; false when the axis separates them, else keeps the axis if
     * it has the smallest overlap so far.
     */
    private boolean axis(FixedVector n, PhysicsBody a, FixedVector[] va, PhysicsBody b, FixedVector[] vb, boolean ownA)
    {
        // Coinciding points give a zero axis; the vertical unit axis keeps the projection defined.
        if(n.x == 0 && n.y == 0)
            n.y = 4096;
        else
            n.normalizeVector();
        project(n, a, va, 0);
        project(n, b, vb, 2);
        // ahead is the overlap when the normal is kept as n, behind is the overlap when it is
        // reversed; a negative value is a gap.
        long ahead = span[1] - span[2];
        long behind = span[3] - span[0];
        if(ahead < 0 || behind < 0)
            return false;
        // depth starts at Integer.MAX_VALUE, so the first axis tested is always kept.
        if(ahead < depth || behind < depth)
        {
            // Taking ahead means a reaches past b's minimum along n, so n points from a towards b.
            if(ahead <= behind)
            {
                depth = (int)ahead;
                normal.setCoords(n.x, n.y);
            }
            else
            {
                depth = (int)behind;
                normal.setCoords(-n.x, -n.y);
            }
            fromA = ownA;
        }
        return true;
    }

    private static void project(FixedVector n, PhysicsBody body, FixedVector[] v, int i)
    {
        if(v.length == 1)
        {
            // The shift by 12 cancels n's length of 4096, which leaves a fixed-point distance
            // along the axis.
            long centre = ((long)body.position.x * n.x + (long)body.position.y * n.y) >> 12;
            span[i] = centre - body.shape.maxRadiusFixed;
            span[i + 1] = centre + body.shape.maxRadiusFixed;
            return;
        }
        // These sentinels let the first corner set both the minimum and the maximum.
        span[i] = Long.MAX_VALUE;
        span[i + 1] = Long.MIN_VALUE;
        for(int k = 0; k < v.length; k++)
        {
            long d = ((long)v[k].x * n.x + (long)v[k].y * n.y) >> 12;
            if(d < span[i])
                span[i] = d;
            if(d > span[i + 1])
                span[i + 1] = d;
        }
    }

    private void setPoint(FixedVector from, FixedVector dir, int length)
    {
        point.setCoords(from.x + (int)(((long)dir.x * length) >> 12), from.y + (int)(((long)dir.y * length) >> 12));
    }

    /**
     * The mean of the corners of v that reach deepest into the other polygon (within a
     * pixel): the lowest along the normal for sign 1, the highest for -1.
     */
    private void incidentPoint(FixedVector[] v, int sign)
    {
        long deepest = Long.MAX_VALUE;
        for(int k = 0; k < v.length; k++)
            deepest = Math.min(deepest, sign * (((long)v[k].x * normal.x + (long)v[k].y * normal.y) >> 12));
        long x = 0;
        long y = 0;
        int count = 0;
        for(int k = 0; k < v.length; k++)
        {
            // 4096 is one pixel, so an edge lying flat on the other body gives the midpoint of its
            // two corners.
            if(sign * (((long)v[k].x * normal.x + (long)v[k].y * normal.y) >> 12) <= deepest + 4096)
            {
                x += v[k].x;
                y += v[k].y;
                count++;
            }
        }
        // count is at least 1, because the deepest corner always passes the test.
        point.setCoords((int)(x / count), (int)(y / count));
    }
}
