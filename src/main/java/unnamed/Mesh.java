package unnamed;

import java.util.Vector;

public class Mesh 
{
    protected FixedVector[] vertices;
    int[] pairIndices;
    int pairCount = 0;
    private int maxRadius;
    int maxRadiusFixed;
    private int minExtent;
    int maxExtent;
    long area = 0L;
    protected int damping = 0;
    protected int maxIterations = 1024;
    int scale = 4096;
    long inertia = 16777216L;
    long massTerm = 4096L;
    long momentLimit = 16777216L;
    int lastIndex = -1;
    protected FixedVector centroid = new FixedVector();

    public static Mesh read(DataReader datareader, Copyable copyable)
    {
        // Fields are read in file order. Versions up to 512 carry an extra int that is discarded,
        // scale is present from 1280, and above 1536 one trailing value is skipped.
        int i = datareader.getVersion();
        if(i <= 512)
            datareader.readInt();
        FixedVector afixedvector[] = new FixedVector[datareader.readInt()];
        for(int j = 0; j < afixedvector.length; j++)
            afixedvector[j] = datareader.readVector();

        Mesh phymesh = new Mesh(afixedvector);
        phymesh.damping = datareader.readFixed();
        phymesh.maxIterations = datareader.readFixed();
        if(i >= 1280)
            phymesh.setScale(datareader.readFixed());
        if(datareader.getVersion() > 1536)
            datareader.skipValue();
        return phymesh;
    }

    public Mesh(FixedVector afixedvector[])
    {
        // More than 12 vertices leaves vertices null and nothing computed.
        if(afixedvector.length > 12)
        {
            return;
        } else
        {
            vertices = afixedvector;
            init();
            setScale(4096);
            return;
        }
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
            FixedVector fixedvector = vertices[i];
            if(fixedvector.squaredPixelLength() <= maxRadius * maxRadius)
                continue;
            // Kept in whole units, so maxRadiusFixed below has no fraction.
            maxRadius = fixedvector.approximateLength() >> 12;
        }

        maxRadiusFixed = maxRadius << 12;
        computeTotals();
        // Both start at twice the whole-unit radius. The edge loop can only raise maxExtent and
        // lower minExtent from there.
        maxExtent = minExtent = maxRadiusFixed << 1;
        for(int j = 0; j < pairIndices.length; j += 2)
        {
            if(pairIndices[j] < 0)
                break;
            FixedVector fixedvector1 = new FixedVector(vertices[pairIndices[j]]);
            fixedvector1.subtract(vertices[pairIndices[j + 1]]);
            fixedvector1.normalizeVector();
            // project every vertex onto the edge normal and keep the extent
            long l = ((long)vertices[0].x * (long)fixedvector1.y - (long)vertices[0].y * (long)fixedvector1.x) >> 12;
            long l1 = l;
            // Vertex 0 seeded both bounds, so the scan starts at 1.
            int k = 1;
            do
            {
                if(k >= vertices.length)
                    break;
                long l2 = ((long)vertices[k].x * (long)fixedvector1.y - (long)vertices[k].y * (long)fixedvector1.x) >> 12;
                if(l2 < l1)
                    l1 = l2;
                else
                if(l2 > l)
                    l = l2;

                k++;
            } while(true);
            // l - l1 is the width across this edge; maxExtent keeps the widest, minExtent the
            // narrowest.
            if(maxExtent < l - l1)
                maxExtent = (int)(l - l1);
            if(minExtent > l - l1)
                minExtent = (int)(l - l1);
        }

    }

    void buildIndices()
    {
        // A single vertex has no edges.
        if(vertices.length == 1)
        {
            pairIndices = new int[0];
            pairCount = 0;
            return;
        }
        pairIndices = new int[vertices.length << 1];
        Vector vector = new Vector();
        for(int i = 0; i < vertices.length; i++)
        {
            int j = i - 1;
            if(j < 0)
                j = vertices.length - 1;
            FixedVector fixedvector = new FixedVector(vertices[i]);
            fixedvector.subtract(vertices[j]);
            fixedvector.normalizeVector();
            // skip edges parallel to one already stored
            boolean flag = true;
            for(int k = 0; k < vector.size(); k++)
            {
                FixedVector fixedvector1 = (FixedVector)vector.elementAt(k);
                // Unit edges whose absolute dot product exceeds 4088/4096, within about 3.6
                // degrees either way, count as parallel and are not stored again.
                if(Math.abs(((long)fixedvector.x * (long)fixedvector1.x + (long)fixedvector.y * (long)fixedvector1.y) >> 12) <= 4088L)
                    continue;
                flag = false;
                break;
            }

            if(flag)
            {
                pairIndices[vector.size() << 1] = i;
                pairIndices[(vector.size() << 1) + 1] = j;
                vector.addElement(fixedvector);
            }
        }

        pairCount = vector.size() << 1;
        // Unused slots become -1, which init treats as the end. A rectangle keeps two edges, so
        // slots 4 to 7 hold -1.
        for(int l = vector.size() << 1; l < pairIndices.length; l++)
            pairIndices[l] = -1;

    }

    public final void setScale(int i)
    {
        // Zero area, as with two vertices, keeps scale unchanged and zeroes inertia and
        // momentLimit.
        if(area == 0L)
        {
            massTerm = 16777217L;
            inertia = 0L;
            momentLimit = 0L;
            return;
        } else
        {
            scale = i;
            // i must be nonzero; 4096 gives 2^36 / 4096 = 16777216, the field's default.
            inertia = 0x1000000000L / i;
            computeTotals();
            return;
        }
    }

    /**
     * Integer part of scale, not of the vertex radius; 4096 returns 1.
     */
    public final int getRadius()
    {
        return scale >> 12;
    }

    void computeTotals()
    {
        area = 0L;
        massTerm = 0L;
        if(vertices.length == 1)
        {
            // The squared radius is shifted to whole units before the cast, then the constant is applied.
            area = 0x3243f6aL * ((int)((long)maxRadiusFixed * (long)maxRadiusFixed >> 24)) >> 12;
            massTerm = (int)((long)(scale / 2) * (long)maxRadiusFixed * (long)maxRadiusFixed >> 24);
        } else
        if(vertices.length > 2)
        {
            for(int j = 0; j < vertices.length; j++)
            {
                FixedVector fixedvector = vertices[j];
                FixedVector fixedvector1 = vertices[j + 1 >= vertices.length ? 0 : j + 1];
                // Term order is j+1, j; the centroid loop uses the same order, so the signs agree.
                long l = ((long)fixedvector1.x * (long)fixedvector.y - (long)fixedvector1.y * (long)fixedvector.x) >> 12;
                area += l / 2L;
                long l1 = (int)(((((long)fixedvector.x * (long)fixedvector.x + (long)fixedvector.x * (long)fixedvector1.x) + (long)fixedvector1.x * (long)fixedvector1.x) / 12L) >> 12);
                long l2 = (int)(((((long)fixedvector.y * (long)fixedvector.y + (long)fixedvector.y * (long)fixedvector1.y) + (long)fixedvector1.y * (long)fixedvector1.y) / 12L) >> 12);
                massTerm += (l * (l1 + l2)) >> 12;
            }

            // Turns the summed second moment into a per-area value scaled by scale.
            massTerm = ((massTerm << 12) / area) * (long)scale >> 12;
        }
        // Only a positive signed area yields a centroid, so winding order matters; otherwise it is
        // the origin.
        if(area > 0L)
        {
            long l3 = 0L;
            long l4 = 0L;
            int i = vertices.length - 1;
            for(int k = 0; k < vertices.length; k++)
            {
                long l5 = ((long)vertices[k].x * (long)vertices[i].y - (long)vertices[k].y * (long)vertices[i].x) >> 12;
                l3 += (l5 * (long)(vertices[k].x + vertices[i].x)) >> 12;
                l4 += (l5 * (long)(vertices[k].y + vertices[i].y)) >> 12;
                i = k;
            }

            l3 = (l3 << 12) / (area * 6L);
            l4 = (l4 << 12) / (area * 6L);
            centroid.setCoords((int)l3, (int)l4);
        } else
        {
            centroid.setCoords(0, 0);
        }
        // Parallel-axis shift from the centroid to the local origin.
        massTerm += (long)scale * (long)centroid.squaredLength() >> 12;
        // Otherwise 2^36 / massTerm; massTerm 4096 gives 16777216.
        if(massTerm == 0L)
            momentLimit = 0x7fffffffL;
        else
            momentLimit = 0x1000000000L / massTerm;
    }

    protected final void transform(FixedVector fixedvector, Transform transform, FixedVector afixedvector[])
    {
        // An output array shorter than the vertex list is left untouched.
        if(afixedvector.length < vertices.length)
            return;
        for(int i = 0; i < vertices.length; i++)
        {
            transform.apply(vertices[i], afixedvector[i]);
            afixedvector[i].x += fixedvector.x;
            afixedvector[i].y += fixedvector.y;
        }

    }

}
