package unnamed;

/**
 * One body of the table: a shared Mesh placed at a position and rotated about it. Velocity,
 * force and spin are fixed point in pixels (radians for spin) per time unit; LevelWorld
 * says how long that is.
 */
public class PhysicsBody
{
    Mesh shape;
    FixedVector position;
    FixedVector velocity = new FixedVector();
    FixedVector force = new FixedVector();
    int spin = 0;
    Transform rotation = new Transform();
    boolean dynamic;
    boolean active;
    private FixedVector[] corners;

    public PhysicsBody(Mesh mesh, FixedVector at, boolean isDynamic, boolean isActive)
    {
        shape = mesh;
        // The position is copied, so the caller's vector can change without moving the body.
        position = new FixedVector(at);
        dynamic = isDynamic;
        active = isActive;
        // There is one scratch vector per mesh corner, refilled by getVertices.
        corners = new FixedVector[mesh.vertices.length];
        for(int i = 0; i < corners.length; i++)
            corners[i] = new FixedVector();
    }

    /**
     * Same shape, position, rotation and flags; at rest, with no force.
     */
    public PhysicsBody(PhysicsBody b)
    {
        // The Mesh is shared with b; the position and rotation are copied.
        this(b.shape, b.position, b.dynamic, b.active);
        rotation.cos = b.rotation.cos;
        rotation.sin = b.rotation.sin;
    }

    public Mesh getShape()
    {
        return shape;
    }

    /**
     * The corners in table coordinates.
     */
    public FixedVector[] getVertices()
    {
        // Every call overwrites the same array, so a later call changes what an earlier caller
        // holds.
        shape.transform(position, rotation, corners);
        return corners;
    }

    public FixedVector getPosition()
    {
        return position;
    }

    public void setPosition(FixedVector v)
    {
        position.setCoords(v.x, v.y);
    }

    public boolean isDynamic()
    {
        return dynamic;
    }

    public void setDynamic(boolean b)
    {
        dynamic = b;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setVelocity(FixedVector v)
    {
        velocity.setCoords(v.x, v.y);
    }

    /**
     * Kept and applied at every step until changed.
     */
    public void setForce(FixedVector v)
    {
        force.setCoords(v.x, v.y);
    }

    /**
     * Spin in whole radians per time unit.
     */
    public void setSpin(int n)
    {
        // Shifting by 12 turns whole radians into fixed point: 2 becomes 8192.
        spin = n << 12;
    }

    /** Inverse mass, 24 fraction bits; 0 when the body does not move. */
    long inverseMass()
    {
        // A static body acts as infinite mass in resolve and step.
        return dynamic ? shape.inverseMass : 0L;
    }

    /** Inverse moment of inertia, 24 fraction bits; 0 when the body does not move. */
    long inverseMoment()
    {
        return dynamic ? shape.inverseMoment : 0L;
    }

    /**
     * Adds impulse p (fixed) applied at offset r from the position.
     */
    void applyImpulse(long px, long py, FixedVector r)
    {
        // A fixed-point impulse times the inverse mass (24 fraction bits), shifted by 24, is a
        // fixed-point change in velocity.
        velocity.x += (int)((px * inverseMass()) >> 24);
        velocity.y += (int)((py * inverseMass()) >> 24);
        // The torque is r cross p, in fixed point.
        long torque = ((long)r.x * py - (long)r.y * px) >> 12;
        spin += (int)((torque * inverseMoment()) >> 24);
    }
}
