package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The table seen from above: no gravity, bodies slide, spin and knock each other about.
 * Time: a step is 1/256 of the time unit of velocities, so a velocity of 256 pixels moves a
 * body one pixel a step (a flick of 80 pixels, velocity 4000, starts at 15.6 pixels a step).
 * A force stays on its body and adds force / mass / 8 to its velocity every step; the table
 * takes 1/128 of every velocity and spin away each step.
 */
public class LevelWorld
{
    /**
     * 1 << 8 gives 256 steps per time unit of velocity.
     */
    private static final int STEP_SHIFT = 8;
    /**
     * Force is divided by 8, as 2^3.
     */
    private static final int FORCE_SHIFT = 3;
    private static final int SLIDE = 128;
    /** Speeds below this (fixed, 32 pixels per time unit) stop a body with no force. */
    private static final int REST = 32 << 12;
    /** No body moves more than 4 pixels in one sub-step. */
    private static final int MAX_MOVE = 4 << 12;
    /** Overlap left after a push apart, so collide still finds the contact after the step. */
    private static final int SLOP = 512;
    /** Fill colours by corner count: 1 the ball, 4 targets, 5 burst, 6 bonus, 10 bumpers. */
    private static final int[] COLOURS = {0x808080, 0xffffff, 0x808080, 0x808080, 0xe04040, 0xff9900,
        0x40c040, 0x808080, 0x808080, 0x808080, 0x4080ff, 0x808080, 0x808080};

    public boolean hitShown = false;
    public boolean bonusShown = false;
    public boolean burstShown = false;
    public int ballMass = 5;
    public Sprite throwSprite = sprite("throw", 32, 20);
    public Sprite hitSprite = sprite("hit", 24, 24);
    public Sprite bonusSprite = sprite("bonus", 40, 40);
    public Sprite burstSprite = sprite("burst", 40, 40);
    private PhysicsBody[] bodies = new PhysicsBody[0];
    private boolean spareBallShown = true;
    private boolean hitPlaced = false;

    public LevelWorld(PhysicsBody[] loaded)
    {
        addAll(loaded);
        // The throw sprite is 32 wide, so an x of 120 - 16 centres it on 120.
        if(throwSprite != null)
            throwSprite.setPosition(120 - 16, 380);
    }

    private static Sprite sprite(String name, int width, int height)
    {
        Image image = ImageLoader.load(name);
        return image == null ? null : new Sprite(image, width, height);
    }

    public void addAll(PhysicsBody[] loaded)
    {
        for(int i = 0; i < loaded.length; i++)
            addBody(loaded[i]);
    }

    /**
     * The bodies; removed ones leave a null, and the array is kept while it has a free slot.
     */
    public PhysicsBody[] getBodies()
    {
        return bodies;
    }

    public void addBody(PhysicsBody b)
    {
        for(int i = 0; i < bodies.length; i++)
        {
            if(bodies[i] == null)
            {
                bodies[i] = b;
                return;
            }
        }
        // full: a longer array with two spare slots
        PhysicsBody[] more = new PhysicsBody[bodies.length + 3];
        System.arraycopy(bodies, 0, more, 0, bodies.length);
        more[bodies.length] = b;
        bodies = more;
    }

    public void removeBody(PhysicsBody b)
    {
        for(int i = 0; i < bodies.length; i++)
            if(bodies[i] == b)
                bodies[i] = null;
    }

    public void setSpareBallShown(boolean shown)
    {
        spareBallShown = shown;
    }

    /**
     * One update: forces and table friction, then enough sub-steps that nothing moves more
     * than MAX_MOVE at a time. A sub-step with a new impact ends the step, so the bodies
     * still touch when the caller looks.
     */
    public void step()
    {
        long fastest = 0;
        for(int i = 0; i < bodies.length; i++)
        {
            PhysicsBody b = bodies[i];
            if(b == null || !b.dynamic)
                continue;
            FixedVector v = b.velocity;
            // Force (12 fraction bits) times inverse mass (24) is shifted back to 12 bits and
            // divided by 8. Example: force 4096 with inverse mass 1 << 24 adds 512.
            v.x += (int)((b.force.x * b.inverseMass()) >> (24 + FORCE_SHIFT));
            v.y += (int)((b.force.y * b.inverseMass()) >> (24 + FORCE_SHIFT));
            // Integer division truncates, so a component below 128 is never slowed by friction.
            // The rest test below stops it instead.
            v.x -= v.x / SLIDE;
            v.y -= v.y / SLIDE;
            b.spin -= b.spin / SLIDE;
            // The rest test uses |x| + |y|, not the true length, and never applies while a force
            // acts.
            if(b.force.x == 0 && b.force.y == 0 && Math.abs(v.x) + Math.abs(v.y) < REST)
                v.setCoords(0, 0);
            // Spin below one radian per time unit stops even while a force acts.
            if(Math.abs(b.spin) < 4096)
                b.spin = 0;
            // Spin times radius adds the rim speed, so a fast-spinning body also gets more
            // sub-steps.
            fastest = Math.max(fastest, Math.abs(v.x) + Math.abs(v.y) + (long)Math.abs(b.spin) * b.shape.maxRadiusFixed / 4096);
        }
        // Example: 4000 pixels a time unit is 16384000; shifted by 8 that is 64000, which is 3
        // whole MAX_MOVEs, so n = 4 and each sub-step moves about 3.9 pixels.
        int n = 1 + (int)((fastest >> STEP_SHIFT) / MAX_MOVE);
        for(int s = 0; s < n; s++)
        {
            for(int i = 0; i < bodies.length; i++)
            {
                PhysicsBody b = bodies[i];
                if(b == null || !b.dynamic)
                    continue;
                // Integer division drops the remainder of every sub-step's share.
                b.position.x += b.velocity.x / (n << STEP_SHIFT);
                b.position.y += b.velocity.y / (n << STEP_SHIFT);
                b.rotation.rotate(b.spin / (n << STEP_SHIFT));
            }
            boolean impact = false;
            for(int i = 0; i < bodies.length; i++)
            {
                for(int j = i + 1; j < bodies.length; j++)
                {
                    PhysicsBody a = bodies[i];
                    PhysicsBody b = bodies[j];
                    // Inactive bodies and pairs where neither body moves are never tested.
                    if(a == null || b == null || !a.active || !b.active || !(a.dynamic || b.dynamic))
                        continue;
                    // resolve pushes the bodies apart even when there is no impulse.
                    Collision c = Collision.collide(a, b);
                    if(c != null && resolve(a, b, c))
                        impact = true;
                }
            }
            // The rest of this step's movement is dropped, not carried over to the next step.
            if(impact)
                break;
        }
    }

    /**
     * Impulse with restitution and friction where a and b close in, then a push apart in
     * proportion to their inverse masses. True when there was an impulse.
     */
    private static boolean resolve(PhysicsBody a, PhysicsBody b, Collision c)
    {
        long ma = a.inverseMass();
        long mb = b.inverseMass();
        // Both bodies are static, so nothing can move.
        if(ma + mb == 0)
            return false;
        FixedVector n = c.normal;
        FixedVector ra = new FixedVector(c.point);
        ra.subtract(a.position);
        FixedVector rb = new FixedVector(c.point);
        rb.subtract(b.position);
        // velocity of b's contact point relative to a's
        long vx = b.velocity.x - ((long)b.spin * rb.y >> 12) - a.velocity.x + ((long)a.spin * ra.y >> 12);
        long vy = b.velocity.y + ((long)b.spin * rb.x >> 12) - a.velocity.y - ((long)a.spin * ra.x >> 12);
        long vn = (vx * n.x + vy * n.y) >> 12;
        // The normal points from a to b, so a negative speed along it means they are closing.
        boolean impact = vn < 0;
        if(impact)
        {
            // Each material value is the mean of the two shapes' values, in fixed point.
            long elasticity = (a.shape.elasticity + b.shape.elasticity) / 2;
            long friction = (a.shape.friction + b.shape.friction) / 2;
            // The shift of 24 matches the 24 fraction bits of the effective inverse mass, which
            // gives a fixed-point impulse.
            long j = ((-vn * (4096 + elasticity)) >> 12 << 24) / inverseMass(n.x, n.y, a, b, ra, rb);
            long vt = (vy * n.x - vx * n.y) >> 12;
            // The tangent is (-n.y, n.x); jt alone would stop all sliding along it.
            long jt = (-vt << 24) / inverseMass(-n.y, n.x, a, b, ra, rb);
            long limit = (j * friction) >> 12;
            // The friction impulse is clamped to friction times j.
            jt = Math.max(-limit, Math.min(limit, jt));
            // These are j along n plus jt along the tangent, in table axes.
            long px = (j * n.x - jt * n.y) >> 12;
            long py = (j * n.y + jt * n.x) >> 12;
            a.applyImpulse(-px, -py, ra);
            b.applyImpulse(px, py, rb);
        }
        // The overlap beyond SLOP is removed. Example: a depth of 2560 pushes 2048, half a pixel.
        long push = c.depth - SLOP;
        if(push > 0)
        {
            // The push is split by inverse mass: a static body does not move, and equal masses
            // take half each.
            long pa = push * ma / (ma + mb);
            long pb = push - pa;
            a.position.x -= (int)((pa * n.x) >> 12);
            a.position.y -= (int)((pa * n.y) >> 12);
            b.position.x += (int)((pb * n.x) >> 12);
            b.position.y += (int)((pb * n.y) >> 12);
        }
        return impact;
    }

    /**
     * Inverse of the mass the contact feels along (tx, ty), 24 fraction bits.
     */
    private static long inverseMass(int tx, int ty, PhysicsBody a, PhysicsBody b, FixedVector ra, FixedVector rb)
    {
        // These are the cross products of the contact offsets with the direction. Spin makes the
        // contact lighter when the direction is off-centre.
        long ca = ((long)ra.x * ty - (long)ra.y * tx) >> 12;
        long cb = ((long)rb.x * ty - (long)rb.y * tx) >> 12;
        return a.inverseMass() + b.inverseMass() + (((ca * ca) >> 12) * a.inverseMoment() >> 12)
            + (((cb * cb) >> 12) * b.inverseMoment() >> 12);
    }

    /**
     * Every body from its corners (a circle for one corner), the throw sprite, the effects
     * while shown and the spare ball.
     */
    public void paint(Graphics g)
    {
        if(throwSprite != null)
            throwSprite.paint(g);
        PhysicsBody ball = null;
        for(int i = 0; i < bodies.length; i++)
        {
            PhysicsBody b = bodies[i];
            if(b == null)
                continue;
            FixedVector[] v = b.getVertices();
            // static bodies other than bumpers are grey, so targets stand out
            g.setColor(b.dynamic || v.length == 10 ? COLOURS[v.length] : COLOURS[0]);
            if(v.length == 1)
            {
                int r = b.shape.maxRadiusFixed >> 12;
                g.fillArc(b.position.pixelX() - r, b.position.pixelY() - r, 2 * r, 2 * r, 0, 360);
                // The last circle whose mesh mass equals ballMass is taken as the ball.
                if(b.shape.getMass() == ballMass)
                    ball = b;
            }
            // This is a fan from corner 0, which needs convex corners. A circle has one corner and
            // draws no triangles.
            for(int k = 2; k < v.length; k++)
                g.fillTriangle(v[0].pixelX(), v[0].pixelY(), v[k - 1].pixelX(), v[k - 1].pixelY(), v[k].pixelX(), v[k].pixelY());
        }
        // Without a ball, neither the effects nor the spare ball are drawn.
        if(ball == null)
            return;
        // the hit effect stays where the ball was when it began
        if(hitShown && hitSprite != null)
        {
            // The hit sprite is 24 by 24, so subtracting 12 centres it on the ball.
            if(!hitPlaced)
                hitSprite.setPosition(ball.position.pixelX() - 12, ball.position.pixelY() - 12);
            hitPlaced = true;
            hitSprite.paint(g);
        }
        else
        {
            hitPlaced = false;
        }
        if(bonusShown && bonusSprite != null)
            bonusSprite.paint(g);
        if(burstShown && burstSprite != null)
            burstSprite.paint(g);
        if(spareBallShown)
        {
            // The spare ball always sits at (16, 316), with the ball's radius.
            int r = ball.shape.maxRadiusFixed >> 12;
            g.setColor(COLOURS[1]);
            g.fillArc(16 - r, 316 - r, 2 * r, 2 * r, 0, 360);
        }
    }
}
