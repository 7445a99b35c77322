/*
 * Exercises the physics engine directly, without the canvas: contact between circles and polygons,
 * circle area, impulses and separation in a LevelWorld, rest in level 1, level file loading, slot
 * reuse on remove and add, and throws of the level 1 ball. Positions are fixed point with 12
 * fraction bits, so a body placed with FixedVector.fromPixels at pixel 120 sits at 120 << 12.
 * Depths and normals are compared in the same units, where 4096 is one.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Rules of the engine and the table. */
public class PhysicsTest
{
    /**
     * A square of 24 pixels centred on (x, y), with elasticity 2048, half of the fixed point one;
     * it is static when dynamic is false.
     */
    private static PhysicsBody square(int x, int y, boolean dynamic)
    {
        Mesh m = new Mesh(new FixedVector[] {FixedVector.fromPixels(-12, -12), FixedVector.fromPixels(-12, 12),
            FixedVector.fromPixels(12, 12), FixedVector.fromPixels(12, -12)});
        m.elasticity = 2048;
        return new PhysicsBody(m, FixedVector.fromPixels(x, y), dynamic, true);
    }

    /**
     * A one-vertex mesh is a circle: the vertex (8, 0) gives radius 8 pixels, and its mass of 5 <<
     * 12 matches the ball that ball.phy loads.
     */
    private static PhysicsBody ball(int x, int y)
    {
        Mesh m = new Mesh(new FixedVector[] {FixedVector.fromPixels(8, 0)});
        m.setMass(5 << 12);
        m.elasticity = 2048;
        return new PhysicsBody(m, FixedVector.fromPixels(x, y), true, true);
    }

    private static LevelWorld level1()
    {
        LevelWorld world = new LevelWorld(ShapeLoader.load(new DataReader("/levels/level1.phy")));
        world.addAll(ShapeLoader.load(new DataReader("/levels/ball.phy")));
        return world;
    }

    /**
     * In these worlds the ball is the only one-vertex body; the method returns null when it is not
     * found.
     */
    private static PhysicsBody findBall(PhysicsBody[] bodies)
    {
        for(int i = 0; i < bodies.length; i++)
            if(bodies[i] != null && bodies[i].getVertices().length == 1)
                return bodies[i];
        return null;
    }

    @Test
    public void circleAndPolygonCollideWhileTouching()
    {
        PhysicsBody box = square(120, 100, true);
        // The ball at x 100 with radius 8 reaches x 108, exactly the square's left side at 120 -
        // 12, so they touch with depth 0 and the normal is the unit +x.
        Collision c = Collision.collide(ball(100, 100), box);
        assertNotNull("touching side", c);
        assertEquals(0, c.depth);
        assertEquals(4096, c.normal.x);
        // Moved 5 pixels right, the ball overlaps the square by 5 pixels, which is 5 << 12.
        assertEquals(5 << 12, Collision.collide(ball(105, 100), box).depth);
        assertNull("a pixel apart", Collision.collide(ball(99, 100), box));
        // near the corner (108, 92) but 11 pixels from it: apart, though the boxes overlap
        assertNull("off the corner", Collision.collide(ball(100, 84), box));
        // (103, 87) is about 7.07 pixels from the corner (108, 92), inside the radius of 8.
        assertNotNull("on the corner", Collision.collide(ball(103, 87), box));
        // Colliding a body with itself must give null.
        assertNull("itself", Collision.collide(box, box));
        // Two balls of radius 8 touch when their centres are 16 pixels apart and are apart at 17.
        assertNotNull(Collision.collide(ball(100, 100), ball(100, 116)));
        assertNull(Collision.collide(ball(100, 100), ball(100, 117)));
    }

    @Test
    public void aLargeCircleHasItsArea()
    {
        Mesh m = new Mesh(new FixedVector[] {FixedVector.fromPixels(12, 0)});
        // A radius of 12 pixels gives pi times 144 square pixels, scaled by 4096, within a
        // tolerance of 4096.
        assertEquals(Math.PI * 144 * 4096, m.area, 4096);
    }

    @Test
    public void polygonsCollideWhileTouching()
    {
        PhysicsBody a = square(100, 100, true);
        // Squares whose centres are 24 pixels apart vertically share an edge, and the normal is
        // the unit +y.
        Collision c = Collision.collide(a, square(100, 124, true));
        assertNotNull("touching", c);
        assertEquals(4096, c.normal.y);
        // An offset of (10, 20) overlaps by 14 on x and by 4 on y; the reported depth is the
        // smaller one, 4 pixels.
        assertEquals(4 << 12, Collision.collide(a, square(110, 120, true)).depth);
        assertNull("apart", Collision.collide(a, square(100, 125, true)));
        // With an offset of 25 on both axes, the nearest corners are a pixel apart on each axis.
        assertNull("diagonal, apart", Collision.collide(a, square(125, 125, true)));
    }

    @Test
    public void impulseMovesDynamicBodiesOnly()
    {
        // A static square sits above, a dynamic one below, and the ball between them at y 150,
        // thrown upward with spin.
        LevelWorld world = new LevelWorld(new PhysicsBody[] {square(120, 100, false), square(120, 200, true)});
        PhysicsBody wall = world.getBodies()[0];
        PhysicsBody target = world.getBodies()[1];
        PhysicsBody b = ball(120, 150);
        world.addBody(b);
        // The velocity given to the static body must not move it.
        wall.setVelocity(FixedVector.fromPixels(0, 500));
        b.setVelocity(FixedVector.fromPixels(0, -2000));
        b.setSpin(100);
        for(int i = 0; i < 40; i++)
            world.step();
        assertEquals(120 << 12, wall.getPosition().x);
        assertEquals(100 << 12, wall.getPosition().y);
        // After 40 steps the ball has hit the static square and is moving down.
        assertTrue("bounced off the static body", b.velocity.y > 0);
        for(int i = 0; i < 40; i++)
            world.step();
        assertTrue("hit target slides away", target.getPosition().pixelY() > 205);
        assertTrue("and keeps moving", target.velocity.y > 0);
        assertTrue("the spinning ball turns it", target.spin != 0);
        assertEquals(100 << 12, wall.getPosition().y);
        // overlapping bodies are pushed apart, without an impulse
        PhysicsBody left = square(100, 100, true);
        PhysicsBody right = square(110, 100, true);
        new LevelWorld(new PhysicsBody[] {left, right}).step();
        assertTrue(Collision.collide(left, right).depth < 4096);
        assertEquals(0, left.velocity.x | right.velocity.x);
    }

    @Test
    public void bodiesAtRestStayAtRest()
    {
        LevelWorld world = level1();
        PhysicsBody[] bodies = world.getBodies();
        // The ball is made dynamic as well, so it must also stay put; each body's first vertex
        // must be identical after 500 steps.
        findBall(bodies).setDynamic(true);
        int[] before = new int[bodies.length * 2];
        for(int i = 0; i < bodies.length; i++)
        {
            if(bodies[i] != null)
            {
                before[2 * i] = bodies[i].getVertices()[0].x;
                before[2 * i + 1] = bodies[i].getVertices()[0].y;
            }
        }
        for(int s = 0; s < 500; s++)
            world.step();
        for(int i = 0; i < bodies.length; i++)
        {
            if(bodies[i] == null)
                continue;
            assertEquals(before[2 * i], bodies[i].getVertices()[0].x);
            assertEquals(before[2 * i + 1], bodies[i].getVertices()[0].y);
        }
    }

    @Test
    public void levelFilesReadThroughMesh()
    {
        DataReader in = new DataReader("/levels/ball.phy");
        assertEquals(1280, in.getVersion());
        PhysicsBody b = ShapeLoader.load(in)[0];
        assertEquals(5, b.getShape().getMass());
        assertEquals(1, b.getVertices().length);
        // A one-vertex shape's maxRadiusFixed is its radius, 8 pixels in fixed point.
        assertEquals(8 << 12, b.getShape().maxRadiusFixed);
        assertTrue(b.getShape().area > 0);
        // Level 1 holds only targets: at least three squares of mass 1, dynamic and active, each
        // on the 240 by 290 table.
        PhysicsBody[] targets = ShapeLoader.load(new DataReader("/levels/level1.phy"));
        assertTrue(targets.length >= 3);
        for(int i = 0; i < targets.length; i++)
        {
            assertEquals(4, targets[i].getVertices().length);
            assertEquals(1, targets[i].getShape().getMass());
            assertTrue("positive area", targets[i].getShape().area > 0);
            assertTrue(targets[i].isDynamic() && targets[i].isActive());
            int x = targets[i].getPosition().pixelX();
            int y = targets[i].getPosition().pixelY();
            assertTrue("on the table", x >= 0 && x <= 240 && y >= 0 && y <= 290);
        }
    }

    @Test
    public void removeAndAddKeepTheArray()
    {
        LevelWorld world = level1();
        PhysicsBody[] bodies = world.getBodies();
        PhysicsBody ball = findBall(bodies);
        int slot = 0;
        while(bodies[slot] != ball)
            slot++;
        // The ball is made dynamic before it is copied, and the copy is later checked to keep that
        // flag.
        ball.setDynamic(true);
        PhysicsBody copy = new PhysicsBody(ball);
        // removeBody empties the slot in place, so getBodies still returns the same array object.
        world.removeBody(ball);
        assertSame(bodies, world.getBodies());
        assertNull(bodies[slot]);
        world.removeBody(bodies[0]);
        assertNull(bodies[0]);
        // addBody fills the first empty slot, here slot 0, again without a new array.
        world.addBody(copy);
        assertSame(bodies, world.getBodies());
        assertSame(copy, bodies[0]);
        assertTrue("the copy is still the dynamic ball", copy.isDynamic());
    }

    /** Throws the ball of level 1 from x as LevelScreen does for an upward drag. */
    private static PhysicsBody flick(LevelWorld world, int x, int drag)
    {
        PhysicsBody ball = findBall(world.getBodies());
        ball.setPosition(FixedVector.fromPixels(x, 370));
        ball.setDynamic(true);
        // Speed and force both scale with drag, at 50 and 30 pixels per unit, with the force
        // pointing down against the upward throw.
        ball.setVelocity(FixedVector.fromPixels(0, -50 * drag));
        ball.setForce(FixedVector.fromPixels(0, 30 * drag));
        ball.setSpin(100);
        return ball;
    }

    @Test
    public void flickUpTheMiddleKnocksATargetOff()
    {
        LevelWorld world = level1();
        PhysicsBody[] bodies = world.getBodies();
        PhysicsBody ball = flick(world, 120, 80);
        // Stops at the first step, within 100, where any body other than the ball is off the 240
        // by 290 table.
        boolean off = false;
        for(int s = 0; s < 100 && !off; s++)
        {
            world.step();
            for(int i = 0; i < bodies.length; i++)
            {
                if(bodies[i] == null || bodies[i] == ball)
                    continue;
                int x = bodies[i].getPosition().pixelX();
                int y = bodies[i].getPosition().pixelY();
                off |= x < 0 || x > 240 || y < 0 || y > 290;
            }
        }
        assertTrue("a target left the table", off);
    }

    @Test
    public void aHitIsSeenAfterTheStepItHappenedIn()
    {
        // LevelScreen calls collide after step to play the hit, burst and bonus effects
        for(int drag = 50; drag <= 110; drag += 30)
        {
            // Drags of 50, 80 and 110, each with start x from 100 to 140 in steps of 8, give 15
            // throws.
            for(int x = 100; x <= 140; x += 8)
            {
                LevelWorld world = level1();
                PhysicsBody[] bodies = world.getBodies();
                PhysicsBody ball = flick(world, x, drag);
                PhysicsBody hit = null;
                // The hit body is the first body other than the ball found with any nonzero
                // velocity after a step.
                for(int s = 0; s < 100 && hit == null; s++)
                {
                    world.step();
                    for(int i = 0; i < bodies.length; i++)
                        if(bodies[i] != null && bodies[i] != ball && (bodies[i].velocity.x | bodies[i].velocity.y) != 0)
                            hit = bodies[i];
                }
                assertNotNull("x " + x + " drag " + drag, hit);
                // The ball must still touch the body after that step, so a collide call made after
                // the step finds the hit.
                assertNotNull("x " + x + " drag " + drag, Collision.collide(ball, hit));
            }
        }
    }
}
