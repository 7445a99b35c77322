package unnamed;

/**
 * A 2D vector in fixed point with 12 fraction bits: 4096 is one pixel.
 */
public class FixedVector
{
    public int x;
    public int y;

    public FixedVector()
    {
    }

    public FixedVector(FixedVector v)
    {
        x = v.x;
        y = v.y;
    }

    public static FixedVector fromPixels(int px, int py)
    {
        FixedVector v = new FixedVector();
        // A whole-pixel value stays in range only within about ±524287.
        v.setCoords(px << 12, py << 12);
        return v;
    }

    public final void setCoords(int nx, int ny)
    {
        x = nx;
        y = ny;
    }

    public final void subtract(FixedVector v)
    {
        x -= v.x;
        y -= v.y;
    }

    /**
     * Scales to length 4096; a zero vector stays zero.
     */
    public final void normalizeVector()
    {
        int len = approximateLength();
        if(len == 0)
            return;
        // Example: (3, 4) pixels is (12288, 16384) with len 20480, which gives (2457, 3276).
        x = (int)(((long)x << 12) / len);
        y = (int)(((long)y << 12) / len);
    }

    /**
     * Length in fixed point (floor of the exact length).
     */
    public final int approximateLength()
    {
        return (int)sqrt((long)x * x + (long)y * y);
    }

    /**
     * Squared length in fixed point.
     */
    public final long squaredLength()
    {
        // One shift of 12 leaves the squared value with 12 fraction bits.
        return ((long)x * x + (long)y * y) >> 12;
    }

    /**
     * Squared length in whole pixels.
     */
    public final int squaredPixelLength()
    {
        // Shifting by 24 removes both scale factors, which leaves whole pixels squared.
        return (int)(((long)x * x + (long)y * y) >> 24);
    }

    public final int pixelX()
    {
        // An arithmetic shift floors, so -1 in fixed point is pixel -1.
        return x >> 12;
    }

    public final int pixelY()
    {
        return y >> 12;
    }

    /**
     * Integer square root: the largest r with r * r <= n.
     */
    static long sqrt(long n)
    {
        long r = 0;
        long bit = 1L << 62;
        // Start at the highest power of four not above n. Example: for n = 10 the bit starts at 4
        // and the result is 3.
        while(bit > n)
            bit >>= 2;
        while(bit != 0)
        {
            if(n >= r + bit)
            {
                n -= r + bit;
                r = (r >> 1) + bit;
            }
            else
            {
                r >>= 1;
            }
            bit >>= 2;
        }
        return r;
    }
}
