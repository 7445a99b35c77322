/*
 * Loads each of the 25 level files together with the shared ball file and checks that every level
 * has exactly one ball and at least one target, and that every other body sits on the 240 by 290
 * pixel table. It then runs 200 steps and requires every body to be exactly where it started.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Every level file: one ball, at least one target, every body on the table, and all at rest. */
public class LevelFilesTest
{
    @Test
    public void everyLevelLoadsOnTheTableAndStaysAtRest() throws Exception
    {
        for (int n = 1; n <= 25; n++)
        {
            LevelWorld world = new LevelWorld(ShapeLoader.load(new DataReader("/levels/level" + n + ".phy")));
            world.addAll(ShapeLoader.load(new DataReader("/levels/ball.phy")));
            PhysicsBody[] bodies = world.getBodies();
            int balls = 0, targets = 0;
            int[] start = new int[bodies.length * 2];
            for (int i = 0; i < bodies.length; i++)
            {
                // Empty slots in the body array are skipped.
                if (bodies[i] == null)
                {
                    continue;
                }
                int corners = bodies[i].getVertices().length;
                FixedVector at = bodies[i].getPosition();
                start[2 * i] = at.x;
                start[2 * i + 1] = at.y;
                // The ball is told apart as the one-vertex dynamic body of mass 5, and it is
                // exempt from the table bounds check.
                if (corners == 1 && bodies[i].isDynamic() && bodies[i].getShape().getMass() == 5)
                {
                    balls++;
                    continue;
                }
                // A target is a dynamic, active body of mass 1 with four to six corners; other
                // bodies are only checked for position.
                if (bodies[i].getShape().getMass() == 1 && bodies[i].isDynamic() && bodies[i].isActive()
                        && corners >= 4 && corners <= 6)
                {
                    targets++;
                }
                assertTrue("level " + n + " body " + i, at.pixelX() >= 0 && at.pixelX() <= 240 && at.pixelY() >= 0
                        && at.pixelY() <= 290);
            }
            assertEquals("level " + n, 1, balls);
            assertTrue("level " + n, targets > 0);
            for (int step = 0; step < 200; step++)
            {
                world.step();
            }
            for (int i = 0; i < bodies.length; i++)
            {
                if (bodies[i] != null)
                {
                    // Positions are compared exactly in fixed point, so any drift at all fails the
                    // level.
                    assertEquals("level " + n + " body " + i, start[2 * i], bodies[i].getPosition().x);
                    assertEquals("level " + n + " body " + i, start[2 * i + 1], bodies[i].getPosition().y);
                }
            }
        }
    }
}
