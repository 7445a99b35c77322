/*
 * Plays levels through the running canvas, using taps, drags and direct changes to LevelScreen's
 * static and private fields. It checks clearing a level, the win after level 25, losing the last
 * ball, the special targets of levels 10 and 7, and pausing. Each test starts from the main menu
 * through play(), and the After method brings the canvas back there, resetting the score and the
 * high score flag so that no name entry is asked for. Tests sleep and poll while the game advances
 * on its own thread.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** A level played, cleared, lost, its special targets, and pause. */
public class PlayTest
{
    private static MainCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception
    {
        canvas = GameHarness.startAtMenu();
    }

    private static LevelScreen play() throws Exception
    {
        GameHarness.tapMenuRow(canvas, 0);
        LevelScreen game = GameHarness.game(canvas);
        assertEquals(1, game.getState());
        // Balls and score are static fields, so a new game must reset them to 5 and 0.
        assertEquals(5, LevelScreen.ballsLeft);
        assertEquals(0, LevelScreen.score);
        return game;
    }

    /** A tap on the bottom strip, then an upward drag across the lower quarter. */
    private static void flick(int x)
    {
        // The press at y 370 is on the bottom strip where the ball waits; the 80 pixel drag upward
        // throws it.
        canvas.pointerPressed(x, 370);
        canvas.pointerDragged(x, 330);
        canvas.pointerDragged(x, 290);
        canvas.pointerReleased(x, 290);
    }

    private static PhysicsBody ball(LevelScreen game) throws Exception
    {
        return (PhysicsBody) GameHarness.get(game, "ball");
    }

    private static PhysicsBody[] bodies(LevelScreen game) throws Exception
    {
        return (PhysicsBody[]) GameHarness.get(game, "bodies");
    }

    private static boolean waitFor(LevelScreen game, int state, int seconds) throws Exception
    {
        // Polls every 20 ms, fifty times per second, for the given number of seconds.
        for (int i = 0; i < seconds * 50 && game.getState() != state; i++)
        {
            Thread.sleep(20);
        }
        return game.getState() == state;
    }

    /** Every game ends back at the main menu: pause, quit, and yes on the exit confirmation. */
    @After
    public void backToMenu() throws Exception
    {
        MainCanvas.newHighScore = false;
        LevelScreen.score = 0;
        // In state 3 with game state 1, a level is in play: the top-left tap pauses and (120, 280)
        // quits. In any other game state, such as a cleared, won or lost screen, a bottom-left tap
        // leaves instead.
        if (GameHarness.state(canvas) == 3 && GameHarness.game(canvas).getState() == 1)
        {
            GameHarness.tap(canvas, 30, 30);
            GameHarness.tap(canvas, 120, 280);
        }
        else if (GameHarness.state(canvas) == 3)
        {
            GameHarness.tap(canvas, 30, 370);
        }
        if (GameHarness.state(canvas) == 8)
        {
            GameHarness.tap(canvas, 50, 310);
        }
        assertEquals(2, GameHarness.state(canvas));
    }

    @Test
    public void aFlickKnocksATargetOffAndTheBallComesBack() throws Exception
    {
        // A while on the main menu first, as a player would take.
        Thread.sleep(1000);
        LevelScreen game = play();
        // A tap on the bottom strip moves the waiting ball to that x before it is thrown.
        GameHarness.tap(canvas, 60, 370);
        assertEquals(60, ball(game).getPosition().pixelX());
        flick(120);
        Thread.sleep(200);
        // 200 ms later the ball has risen above y 340, so the throw was taken.
        assertTrue(ball(game).getPosition().pixelY() < 340);
        for (int i = 0; i < 200 && LevelScreen.score == 0; i++)
        {
            Thread.sleep(20);
        }
        assertTrue(LevelScreen.score > 0);
        // When the ball comes back, one ball is spent, and the new ball waits static at (120, 370)
        // until the next throw.
        for (int i = 0; i < 250 && LevelScreen.ballsLeft == 5; i++)
        {
            Thread.sleep(20);
        }
        assertEquals(4, LevelScreen.ballsLeft);
        assertEquals(120, ball(game).getPosition().pixelX());
        assertEquals(370, ball(game).getPosition().pixelY());
        assertFalse(ball(game).isDynamic());
        game.paint(Image.createImage(240, 400).getGraphics());
    }

    /** Goes on at level n, as if the levels before it were cleared. */
    private static void load(LevelScreen game, int n) throws Exception
    {
        Method load = LevelScreen.class.getDeclaredMethod("loadLevel", new Class[] { int.class });
        load.setAccessible(true);
        // Both changes are made while holding the game's monitor, so any code synchronised on the
        // game sees the level number and the load together.
        synchronized (game)
        {
            GameHarness.set(LevelScreen.class, "levelNumber", new Integer(n));
            load.invoke(game, new Object[] { n });
        }
    }

    /** Moves every body but the ball off the table, as if all were knocked down. */
    private static void clearTable(LevelScreen game) throws Exception
    {
        PhysicsBody[] all = bodies(game);
        for (int i = 0; i < all.length; i++)
        {
            if (all[i] != null && all[i] != ball(game))
            {
                // y -50 is above the table, which puts each such body off it.
                all[i].setPosition(FixedVector.fromPixels(120, -50));
            }
        }
    }

    @Test
    public void aClearedLevelLeadsToTheNextAndTheLastToTheWin() throws Exception
    {
        LevelScreen game = play();
        clearTable(game);
        // State 7 follows the cleared level within 2 seconds, and the bottom-right tap goes on to
        // level 2.
        assertTrue(waitFor(game, 7, 2));
        game.paint(Image.createImage(240, 400).getGraphics());
        GameHarness.tap(canvas, 200, 370);
        assertEquals(1, game.getState());
        assertEquals(2, GameHarness.get(LevelScreen.class, "levelNumber"));

        // On to level 25, whose clearing wins the game, here in an update where a thrown ball is
        // in flight and its animation is due to advance.
        load(game, 25);
        synchronized (game)
        {
            // blocksDestroyed is set equal to the level's target count, so every target is down
            // when the update runs.
            LevelScreen.blocksDestroyed = ((Integer) GameHarness.get(LevelScreen.class, "targetCount")).intValue();
            GameHarness.set(game, "launching", Boolean.TRUE);
            GameHarness.set(LevelScreen.class, "frameCounter", new Integer(15));
            game.update();
        }
        // Clearing level 25 gives state 4 rather than the state 7 of an ordinary cleared level.
        assertEquals(4, game.getState());
        game.paint(Image.createImage(240, 400).getGraphics());
        // The score is reset so that leaving does not ask for a name.
        LevelScreen.score = 0;
        GameHarness.tap(canvas, 30, 370);
    }

    @Test
    public void losingEveryBallEndsTheGameAndTryAgainRestarts() throws Exception
    {
        LevelScreen game = play();
        // With one ball left, losing it must end the game in state 5.
        LevelScreen.ballsLeft = 1;
        flick(120);
        assertTrue(waitFor(game, 5, 5));
        game.paint(Image.createImage(240, 400).getGraphics());
        // The bottom-right tap tries again: a fresh game at level 1 with score 0 and five balls.
        GameHarness.tap(canvas, 200, 370);
        assertEquals(1, game.getState());
        assertEquals(0, LevelScreen.score);
        assertEquals(5, LevelScreen.ballsLeft);
        assertEquals(1, GameHarness.get(LevelScreen.class, "levelNumber"));

        LevelScreen.ballsLeft = 1;
        flick(120);
        assertTrue(waitFor(game, 5, 5));
        LevelScreen.score = 0;
        // On the lost screen the bottom-left tap leads to the exit confirmation, state 8.
        GameHarness.tap(canvas, 30, 370);
        assertEquals(8, GameHarness.state(canvas));
    }

    @Test
    public void aBurstTargetThrowsTheOthersOffAndABonusTargetGivesABall() throws Exception
    {
        // Level 10: a five-corner target straight above the ball, the others in rows beyond it.
        LevelScreen game = play();
        load(game, 10);
        flick(120);
        // Level 10 can only be cleared with this one throw if the burst sends the other targets
        // off.
        assertTrue(waitFor(game, 7, 5));
        // Leaves through the cleared screen to the exit confirmation and answers yes.
        GameHarness.tap(canvas, 30, 370);
        GameHarness.tap(canvas, 50, 310);

        // Level 7: a six-corner target straight above the ball.
        game = play();
        load(game, 7);
        flick(120);
        for (int i = 0; i < 100 && LevelScreen.ballsLeft == 5; i++)
        {
            Thread.sleep(20);
        }
        // The first change to ballsLeft must be up to 6, so the bonus comes before the thrown ball
        // is counted as spent.
        assertEquals(6, LevelScreen.ballsLeft);
    }

    @Test
    public void pauseFromTheCornerOrSoftKeyOrHidingResumesAndQuits() throws Exception
    {
        LevelScreen game = play();
        GameHarness.tap(canvas, 30, 30);
        assertEquals(9, GameHarness.state(canvas));
        // On the pause screen, (120, 140) resumes the game.
        GameHarness.tap(canvas, 120, 140);
        assertEquals(3, GameHarness.state(canvas));
        assertEquals(1, game.getState());

        // Hiding the canvas pauses the game; after showing it again, exactly one thread must be in
        // the run loop.
        canvas.hideNotify();
        assertEquals(9, GameHarness.state(canvas));
        canvas.showNotify();
        assertEquals(1, GameHarness.runLoops());
        // (120, 230) on the pause screen opens state 6, which the menu uses for help; from there
        // the back soft key returns to pause, not to the menu.
        GameHarness.tap(canvas, 120, 230);
        assertEquals(6, GameHarness.state(canvas));
        GameHarness.softKey(canvas, false);
        assertEquals(9, GameHarness.state(canvas));
        GameHarness.tap(canvas, 120, 140);
        assertEquals(3, GameHarness.state(canvas));
        // A second resume must not start another run loop either.
        assertEquals(1, GameHarness.runLoops());

        // The left soft key also pauses the game, and (120, 280) then quits to the exit
        // confirmation.
        GameHarness.softKey(canvas, true);
        assertEquals(9, GameHarness.state(canvas));
        GameHarness.tap(canvas, 120, 280);
        assertEquals(8, GameHarness.state(canvas));
    }
}
