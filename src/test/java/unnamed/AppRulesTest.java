/*
 * Checks, against a game started once at the main menu, the rules under the menus and scores: a
 * record store round trip, the descending sort of the score table with each name kept beside its
 * score, the high score threshold, and the text lists the screens read. Tests that change the
 * static score fields restore them at the end, so later tests still see the seeded table.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the menus and scores: the record store, the sort, the high score check, texts. */
public class AppRulesTest
{
    private static MainCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception
    {
        // Starting the game sets up the static scores and names arrays read below and the canvas
        // that the LevelScreen is built with.
        canvas = GameHarness.startAtMenu();
    }

    @Test
    public void scoreStoreKeepsRecordIdOrderAndSetsById()
    {
        ScoreStore store = new ScoreStore();
        // A fresh store name starts empty, and the expected result shows that ids count from 1 in
        // order of add, so id 2 is "b".
        store.open("rules");
        assertEquals(0, store.readAll().length);
        store.add("a");
        store.add("b");
        store.add("c");
        store.set(2, "B");
        // Id 9 names no record, and the test expects this set to change nothing rather than add a
        // row.
        store.set(9, "never");
        store.close();
        // Reading back after a close and reopen checks what was written to the store.
        store.open("rules");
        assertArrayEquals(new String[] { "a", "B", "c" }, store.readAll());
        store.close();
    }

    @Test
    public void sortOrdersScoresDownAndKeepsEachNameWithItsScore() throws Exception
    {
        // These arrays are shared with the rest of the game, so they are copied here and put back
        // at the end; otherwise later tests would see these values.
        int[] scores = (int[]) GameHarness.get(MainCanvas.class, "scores");
        String[] names = (String[]) GameHarness.get(MainCanvas.class, "names");
        int[] before = (int[]) scores.clone();
        String[] namesBefore = (String[]) names.clone();
        int[] values = { 5, 30, 30, 0, 70, 12 };
        for (int i = 0; i < 6; i++)
        {
            scores[i] = values[i];
            // Each name starts with its own score, so after the sort the prefix check shows each
            // name moved with its score; the suffix keeps the two 30 names distinct, and either
            // order of them passes.
            names[i] = "N" + values[i] + (i == 2 ? "b" : "");
        }
        Method sort = MainCanvas.class.getDeclaredMethod("sortScores", new Class[] { int.class, int.class });
        sort.setAccessible(true);
        // sortScores is static, so invoke gets null; with bounds 0 and 5, all six entries are
        // sorted.
        sort.invoke(null, new Object[] { 0, 5 });
        assertArrayEquals(new int[] { 70, 30, 30, 12, 5, 0 }, scores);
        for (int i = 0; i < 6; i++)
        {
            assertTrue(names[i].startsWith("N" + scores[i]));
        }
        System.arraycopy(before, 0, scores, 0, 6);
        System.arraycopy(namesBefore, 0, names, 0, 6);
    }

    @Test
    public void aScoreIsNewHighOnlyWhenItBeatsOneOfTheFiveBest() throws Exception
    {
        LevelScreen game = new LevelScreen(canvas);
        Method check = LevelScreen.class.getDeclaredMethod("checkHighScore", new Class[0]);
        check.setAccessible(true);
        // The seeded five best are 60, 50, 40, 30, 20.
        int[] scores = { 20, 0, 21, 61 };
        // 20 only ties the lowest of the five best and 0 is below it, so neither counts; 21 and 61
        // each beat a score.
        boolean[] expected = { false, false, true, true };
        for (int i = 0; i < scores.length; i++)
        {
            // The flag is reset before each check so that a true from one score cannot carry into
            // the next.
            MainCanvas.newHighScore = false;
            LevelScreen.score = scores[i];
            check.invoke(game, new Object[0]);
            assertEquals("score " + scores[i], expected[i], MainCanvas.newHighScore);
        }
        MainCanvas.newHighScore = false;
        LevelScreen.score = 0;
    }

    @Test
    public void textResourcesHoldTheRowsTheScreensRead()
    {
        TextResources text = new TextResources();
        // The screens index into these lists by position, so the counts and rows are pinned here;
        // an unknown key must give an empty array, not null.
        assertEquals(6, text.getStrings("mainmenu_full").length);
        assertEquals(4, text.getStrings("Pause").length);
        String[] soft = text.getStrings("softkey");
        assertEquals("Yes", soft[2]);
        assertEquals("No", soft[3]);
        assertEquals("Back", soft[4]);
        assertEquals("Sound", text.getStrings("Option")[0]);
        assertTrue(text.getStrings("help").length > 0);
        assertTrue(text.getStrings("about_full").length > 1);
        assertEquals(0, text.getStrings("missing").length);
    }
}
