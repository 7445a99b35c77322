/*
 * A collision shape in 12-bit fixed point, where 4096 is 1.0. From a list of up to 12 local
 * vertices, init finds the bounding radius, the distinct edge directions, and the narrowest and
 * widest widths across those edges. computeTotals then derives area, centroid, moment of inertia
 * and its inverse. setMass needs the area first and recomputes the totals, because the moment
 * scales with mass. read builds a mesh from a DataReader, and transform writes the vertices in
 * world coordinates.
 */
package unnamed;

import java.util.Vector;

public class Mesh 
{
    protected FixedVector[] vertices;
    /**
     * Pairs of vertex indices (current, previous), one pair for each distinct edge direction, with
     * -1 padding after them.
     */
    int[] pairIndices;
    /**
     * Twice the number of distinct edges.
     */
    int pairCount = 0;
    private int maxRadius;
    int maxRadiusFixed;
    private int minExtent;
    int maxExtent;
    long area = 0L;
    protected int elasticity = 0;
    /**
     * 1024 is 0.25 in this format.
     */
    protected int friction = 1024;
    int mass = 4096;
    /**
     * Equals 2^36 / 4096, the inverse of the default mass.
     */
    long inverseMass = 16777216L;
    long moment = 4096L;
    long inverseMoment = 16777216L;
    int lastIndex = -1;
    protected FixedVector centroid = new FixedVector();

    public static Mesh read(DataReader in, Copyable copyable)
    {
        // Fields are read in file order. Versions up to 512 carry an extra int that is discarded,
        // mass is present from 1280, and above 1536 one trailing value is skipped.
        int version = in.getVersion();
        if(version <= 512)
            in.readInt();
        // A vertex count comes first, then that many vectors.
        FixedVector[] corners = new FixedVector[in.readInt()];
        for(int j = 0; j < corners.length; j++)
            corners[j] = in.readVector();

        // More than 12 corners leaves vertices null and skips init.
        Mesh mesh = new Mesh(corners);
        mesh.elasticity = in.readFixed();
        mesh.friction = in.readFixed();
        if(version >= 1280)
            mesh.setMass(in.readFixed());
        if(version > 1536)
            in.skipValue();
        return mesh;
    }

    public Mesh(FixedVector[] corners)
    {
        if(corners.length > 12)
            return;
        vertices = corners;
        init();
        // init runs first so that setMass can test the computed area.
        setMass(4096);
    }

    protected Mesh()
    {
    }

    protected final void init()
    {
        buildIndices();
        maxRadius = 0;
        for(int i = 0; i < vertices.length; i++)
        {
            FixedVector vertex = vertices[i];
            // A vertex only replaces the radius when its squared pixel length exceeds the current
            // one; the fixed-point length is shifted to whole pixels.
            if(vertex.squaredPixelLength() <= maxRadius * maxRadius)
                continue;
            maxRadius = vertex.approximateLength() >> 12;
        }

        maxRadiusFixed = maxRadius << 12;
        computeTotals();
        // Both extents start at the diameter. A single vertex has no edges, so a radius of 10 px
        // leaves both at 81920.
        maxExtent = minExtent = maxRadiusFixed << 1;
        for(int j = 0; j < pairIndices.length; j += 2)
        {
            // -1 marks the end of the stored pairs.
            if(pairIndices[j] < 0)
                break;
            FixedVector edge = new FixedVector(vertices[pairIndices[j]]);
            edge.subtract(vertices[pairIndices[j + 1]]);
            edge.normalizeVector();
            // project every vertex onto the edge normal and keep the extent
            long max = ((long)vertices[0].x * edge.y - (long)vertices[0].y * edge.x) >> 12;
            long min = max;
            for(int k = 1; k < vertices.length; k++)
            {
                long projection = ((long)vertices[k].x * edge.y - (long)vertices[k].y * edge.x) >> 12;
                if(projection < min)
                    min = projection;
                else
                if(projection > max)
                    max = projection;
            }
            // max - min is the width across this edge; maxExtent keeps the widest, minExtent the
            // narrowest.
            if(maxExtent < max - min)
                maxExtent = (int)(max - min);
            if(minExtent > max - min)
                minExtent = (int)(max - min);
        }

    }

    void buildIndices()
    {
        if(vertices.length == 1)
        {
            pairIndices = new int[0];
            pairCount = 0;
            return;
        }
        // Room for one pair per vertex, since each vertex adds at most one edge.
        pairIndices = new int[vertices.length << 1];
        Vector edges = new Vector();
        for(int i = 0; i < vertices.length; i++)
        {
            int j = i - 1;
            if(j < 0)
                j = vertices.length - 1;
            FixedVector edge = new FixedVector(vertices[i]);
            edge.subtract(vertices[j]);
            edge.normalizeVector();
            // skip edges parallel to one already stored
            boolean isNew = true;
            for(int k = 0; k < edges.size(); k++)
            {
                FixedVector stored = (FixedVector)edges.elementAt(k);
                // The dot product of two unit vectors, shifted, is the cosine times 4096. Only
                // when its absolute value exceeds 4088 do the edges count as parallel or
                // antiparallel, so a square keeps two directions: pairIndices
                // [0,3,1,0,-1,-1,-1,-1] and pairCount 4.
                if(Math.abs(((long)edge.x * stored.x + (long)edge.y * stored.y) >> 12) <= 4088L)
                    continue;
                isNew = false;
                break;
            }

            if(isNew)
            {
                pairIndices[edges.size() << 1] = i;
                pairIndices[(edges.size() << 1) + 1] = j;
                edges.addElement(edge);
            }
        }

        pairCount = edges.size() << 1;
        for(int l = edges.size() << 1; l < pairIndices.length; l++)
            pairIndices[l] = -1;

    }

    public final void setMass(int newMass)
    {
        // Zero area, as with two vertices, keeps mass unchanged and zeroes inverseMass and
        // inverseMoment.
        if(area == 0L)
        {
            // moment takes this value without a recomputed inverse, because the inverse values
            // stay zero.
            moment = 16777217L;
            inverseMass = 0L;
            inverseMoment = 0L;
            return;
        }
        mass = newMass;
        // newMass must be nonzero; 4096 gives 2^36 / 4096 = 16777216, the field's default.
        inverseMass = 0x1000000000L / newMass;
        computeTotals();
    }

    /**
     * Integer part of mass; 4096 returns 1.
     */
    public final int getMass()
    {
        return mass >> 12;
    }

    void computeTotals()
    {
        area = 0L;
        moment = 0L;
        if(vertices.length == 1)
        {
            // The squared radius is shifted to whole units before the cast, then the constant is applied.
            area = 0x3243f6aL * ((int)((long)maxRadiusFixed * maxRadiusFixed >> 24)) >> 12;
            moment = (int)((long)(mass / 2) * maxRadiusFixed * maxRadiusFixed >> 24);
        } else
        if(vertices.length > 2)
        {
            // Shoelace area, plus the second moment of each edge's triangle about the origin; the
            // last vertex wraps to index 0.
            for(int j = 0; j < vertices.length; j++)
            {
                FixedVector p = vertices[j];
                FixedVector q = vertices[j + 1 >= vertices.length ? 0 : j + 1];
                long cross = ((long)q.x * p.y - (long)q.y * p.x) >> 12;
                area += cross / 2L;
                long xTerm = (int)(((((long)p.x * p.x + (long)p.x * q.x) + (long)q.x * q.x) / 12L) >> 12);
                long yTerm = (int)(((((long)p.y * p.y + (long)p.y * q.y) + (long)q.y * q.y) / 12L) >> 12);
                moment += (cross * (xTerm + yTerm)) >> 12;
            }

            // Turns the summed second moment into a per-area value scaled by the mass.
            moment = ((moment << 12) / area) * mass >> 12;
        }
        // Only a positive area gives a centroid, so the winding that makes the area negative
        // leaves the centroid at the origin, as do single vertices and pairs.
        if(area > 0L)
        {
            long cx = 0L;
            long cy = 0L;
            int i = vertices.length - 1;
            for(int k = 0; k < vertices.length; k++)
            {
                long cross = ((long)vertices[k].x * vertices[i].y - (long)vertices[k].y * vertices[i].x) >> 12;
                cx += (cross * (vertices[k].x + vertices[i].x)) >> 12;
                cy += (cross * (vertices[k].y + vertices[i].y)) >> 12;
                i = k;
            }

            // Standard polygon centroid: the cross-weighted sums divided by six times the area.
            cx = (cx << 12) / (area * 6L);
            cy = (cy << 12) / (area * 6L);
            centroid.setCoords((int)cx, (int)cy);
        } else
        {
            centroid.setCoords(0, 0);
        }
        // Parallel-axis term: mass times the squared centroid offset.
        moment += (long)mass * centroid.squaredLength() >> 12;
        // Otherwise 2^36 / moment; moment 4096 gives 16777216.
        if(moment == 0L)
            inverseMoment = 0x7fffffffL;
        else
            inverseMoment = 0x1000000000L / moment;
    }

    /**
     * Writes into out entries supplied by the caller, which must be non-null; an array shorter
     * than vertices is left untouched.
     */
    protected final void transform(FixedVector offset, Transform transform, FixedVector[] out)
    {
        if(out.length < vertices.length)
            return;
        for(int i = 0; i < vertices.length; i++)
        {
            transform.apply(vertices[i], out[i]);
            // The offset is added after the transform, so it acts as a world translation.
            out[i].x += offset.x;
            out[i].y += offset.y;
        }

    }

}
