package unnamed;

/**
 * A body's rotation, kept as its cosine and sine in fixed point.
 */
public class Transform
{
    /**
     * 4096 is 1.0 in this 12-bit fixed point, so cos 4096 and sin 0 is no rotation.
     */
    int cos = 4096;
    int sin = 0;

    /**
     * Rotates v into out (which may be v).
     */
    public void apply(FixedVector v, FixedVector out)
    {
        // The products are taken in long because 4096 times a coordinate above 2^19 would overflow
        // an int.
        int nx = (int)(((long)cos * v.x - (long)sin * v.y) >> 12);
        int ny = (int)(((long)sin * v.x + (long)cos * v.y) >> 12);
        out.setCoords(nx, ny);
    }

    /**
     * Turns by a small angle (fixed radians) and keeps the length at 4096.
     */
    void rotate(int angle)
    {
        if(angle == 0)
            return;
        FixedVector r = new FixedVector();
        // This is a first-order step, whose result is slightly longer than 4096; normalizing
        // brings it back to 4096.
        r.setCoords(cos - (int)(((long)sin * angle) >> 12), sin + (int)(((long)cos * angle) >> 12));
        r.normalizeVector();
        cos = r.x;
        sin = r.y;
    }
}
