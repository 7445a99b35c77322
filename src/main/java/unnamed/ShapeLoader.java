package unnamed;

/**
 * Reads the bodies of a level file. The file is plain text: whitespace-separated integers,
 * '#' to the end of a line is a comment.
 *
 *   version (1280) and the number of bodies, then per body:
 *   n  x1 y1 .. xn yn  elasticity friction mass  x y  dynamic active
 *
 * n corners in pixels about the body's position, counter-clockwise as seen on screen (y
 * grows downwards: top left, bottom left, bottom right, top right), at most 12, forming a
 * convex polygon; or one corner, whose length is the radius of a circle;
 * elasticity, friction and mass in fixed point (4096 = 1); the position in pixels; the flags
 * 1 or 0. A static body (dynamic 0) never moves; an inactive one touches nothing.
 */
public class ShapeLoader
{
    public static PhysicsBody[] load(DataReader in)
    {
        // A missing file gives a count of 0, so no bodies. The version was already read by
        // DataReader and is not checked here.
        PhysicsBody[] bodies = new PhysicsBody[in.readInt()];
        for(int i = 0; i < bodies.length; i++)
        {
            // This reads the body's fields before its position, in the order of the format above.
            Mesh shape = Mesh.read(in, null);
            FixedVector at = in.readVector();
            // The dynamic flag comes before the active flag in the file.
            boolean dynamic = in.readInt() != 0;
            bodies[i] = new PhysicsBody(shape, at, dynamic, in.readInt() != 0);
        }
        return bodies;
    }
}
