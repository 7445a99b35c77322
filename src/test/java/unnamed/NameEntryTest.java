package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** After a game with a new high score, a name tapped in is saved into the sorted table. */
public class NameEntryTest
{
    private static MainCanvas canvas;

    /** Plays, scores, pauses from the top-left corner and quits: a new high score asks for a name. */
    private static void quitWithScore(int score) throws Exception
    {
        GameHarness.tapMenuRow(canvas, 0);
        assertEquals(1, GameHarness.game(canvas).getState());
        LevelScreen.score = score;
        // The top-left tap pauses (state 9), and (120, 280) quits. Since the score beats the
        // table, quitting asks for a name in state 11.
        GameHarness.tap(canvas, 30, 30);
        GameHarness.waitForState(canvas, 9);
        GameHarness.tap(canvas, 120, 280);
        assertEquals(11, GameHarness.state(canvas));
    }

    private static String[] read(String store)
    {
        ScoreStore scores = new ScoreStore();
        scores.open(store);
        String[] records = scores.readAll();
        scores.close();
        return records;
    }

    /** The letter cell i of the grid (0 is A, 26 deletes), as NameInput lays it out below y 80. */
    private static void tapLetter(int i)
    {
        // Seven columns and rows of 30 px starting at (30, 135). For example 'J' is cell 9: column
        // 2, row 1, tapped at (90, 165).
        GameHarness.tap(canvas, 30 + (i % 7) * 30, 135 + (i / 7) * 30);
    }

    @Test
    public void tappedNameIsSavedSortedAndAnEmptyOneAsQuestionMarks() throws Exception
    {
        canvas = GameHarness.startAtMenu();
        // 70 beats the seeded best, 60, so it goes to row 0.
        quitWithScore(70);
        tapLetter('J' - 'A');
        tapLetter('O' - 'A');
        // Cell 26 deletes the last letter, so J, O, delete, E gives "JE".
        tapLetter(26);
        tapLetter('E' - 'A');
        assertEquals("JE", ((NameInput) GameHarness.get(MainCanvas.class, "nameInput")).name);
        // The bottom-left tap confirms the name and opens the high score screen, state 10.
        GameHarness.tap(canvas, 30, 370);
        assertEquals(10, GameHarness.state(canvas));
        // Stores are read back on the menu: the high score screen's repaints open and close them.
        GameHarness.softKey(canvas, false);
        assertEquals(2, GameHarness.state(canvas));
        assertEquals("JE", read("CanKnockDownName")[0]);
        assertEquals("70", read("CanKnockDownScore")[0]);

        quitWithScore(65);
        // Confirming with no letters stores "?????" as the name.
        GameHarness.tap(canvas, 30, 370);
        assertEquals(10, GameHarness.state(canvas));
        GameHarness.softKey(canvas, false);
        // 65 falls between 70 and the seeded 60, so it lands in row 1.
        assertArrayEquals(new String[] { "JE", "?????", "CINDY" }, new String[] { read("CanKnockDownName")[0],
                read("CanKnockDownName")[1], read("CanKnockDownName")[2] });
        assertEquals("65", read("CanKnockDownScore")[1]);
    }
}
