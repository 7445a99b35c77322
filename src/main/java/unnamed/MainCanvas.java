/*
 * Runs a touch-and-key game front end as a state machine held in the byte `state`: 0 splash, 1
 * loading logo, 2 main menu, 3 game, 5 options, 6 help, 7 about, 8 exit confirmation, 9 pause, 10
 * high scores and 11 name entry. The constructor loads images, text and the saved names, scores
 * and sound setting. The loop thread started by showNotify advances the timed states, ticks the
 * game and requests repaints, and `paint` draws whatever `state` selects. keyPressed moves between
 * states and sets `previousState`, which the back and cancel keys use to return. The pointer
 * handlers map touches onto rows and soft-key boxes and replay them as key codes through
 * keyPressed. Six names and six scores are kept in parallel static arrays, sorted together and
 * written back to named ScoreStore stores.
 */
package unnamed;

import com.tt.j2me.main.TTAppMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas is itself the Runnable, so each thread created in showNotify, or from the pause
 * menu's help entry, runs this object's `run` loop.
 */
public final class MainCanvas extends BaseCanvas implements Runnable
{

    // Fields
    private TTAppMIDlet midlet;
    /**
     * Supplies the string arrays looked up by key, such as "softkey", "Pause", "mainmenu_full",
     * "Option", "help" and "about_full".
     */
    private TextResources textResources;

    /**
     * Created anew each time play starts from the main menu and null before then, so the game and
     * pause paths depend on a game having been started.
     */
    private LevelScreen gameplay;

    /**
     * Both backgrounds are loaded only once the loading state finishes; drawBackground picks the
     * game one in state 3 and the menu one in every other state.
     */
    private Image gameBackground;// for ingame
    private Image mainBackground;// for menu
    private Image splashImage;
    private Image logoImage;
    /**
     * Six main-menu entries, indexed like selectedIndex and mainMenuItems; menuFocusImages holds
     * the highlighted form of each entry at the same index.
     */
    private Image[] menuImages;
    private Image helpImage;
    private Image exitImage;
    private Image mainMenuImage;
    /**
     * Four pause-menu entries; entries 1 and 2 reuse the main menu's images for indices 1 and 2,
     * matching the pause handler, which sends those indices to options and help just as the main
     * menu does.
     */
    private Image[] menuItemImages;
    private Image[] menuItemFocusImages;
    private Image fontImage;
    private Image[] menuFocusImages;
    private Image menuTitleImage;
    private Image tabImage;
    private Image nameImage;
    private Image highscoreImage;
    private Image soundImage;
    private Image onImage;
    private Image offImage;
    /**
     * Ten soft-key pictures, which drawSoftKeys picks by label; softKeyFocusImages holds the
     * pressed form at the same index.
     */
    private Image[] softKeyImages;
    private Image[] softKeyFocusImages;
    /**
     * Chosen on each drawSoftKeys call and compared by identity to decide where the left key is
     * placed.
     */
    private Image leftSoftKeyImage;
    private Image rightSoftKeyImage;
    /**
     * Title index by state: 0 options, 1 help, 2 high scores, 3 about, 4 exit confirmation opened
     * from the main menu, 5 exit confirmation opened from anywhere else.
     */
    private Image[] titleImages;

    private Image arrowLeftImage;
    private Image arrowRightImage;


    /**
     * Six scores parallel to names; sortScores swaps entries of both arrays in the same steps, so
     * scores[i] stays paired with names[i].
     */
    private static int[] scores;
    /**
     * Press position, kept until the release; most release hit tests check this press point rather
     * than where the finger lifted.
     */
    private int pointerX = 0;
    private int pointerY = 0;
    /**
     * Release position, used for the help swipe distance and for the in-game pause key box.
     */
    private int releaseX = 0;
    private int releaseY = 0;

    public static int screenWidth;
    public static int screenHeight;

    /**
     * -1 means no row is highlighted; most transitions reset it, and every pointer release ends by
     * setting it back to -1.
     */
    private int selectedIndex = -1;
    /**
     * Cleared only when exit is confirmed from the main menu, which stops the loop before the app
     * exits.
     */
    private boolean running = true;
    /**
     * False when loadResources threw; keyPressed then ignores every key.
     */
    private boolean ready = false;
    /**
     * Cleared when a game starts and after a high score is saved; while it is set, the pause
     * menu's exit entry opens name entry instead of the exit confirmation.
     */
    public static boolean newHighScore = false;

    /**
     * Volatile because the input handlers and the loop thread both read and write it.
     */
    private volatile byte state = -1;
    /**
     * The state that back and cancel return to; it is set to -1 once a return has been made.
     */
    private byte previousState = -1;

    /**
     * Counts passes of the loop in state 1; loading completes once it reaches Timing.loadSteps,
     * and any key in that state jumps it straight there.
     */
    private int loadProgress = 0;

    private String[] helpLines;
    private String[] aboutLines;
    private String[] optionItems;
    private String[] pauseItems;
    /**
     * Scratch array reused for the result of the most recent readAll on any store.
     */
    private String[] recordBuffer;

    // Fields for Score
    private static String[] names;
    private static String[] scoreStrings;

    /**
     * Filled during the loading state, so the main menu's row count follows the "mainmenu_full"
     * text resource.
     */
    private static String[] mainMenuItems;
    /**
     * keyPressed and paint use index 2 and 3 for the exit screen's left and right keys and index 4
     * for the back key.
     */
    private static String[] softKeyLabels;

    /**
     * Moved by the help state's loop step and reset to 80 on entering help or to 100 on leaving.
     */
    private int scrollOffset = 100;

    /**
     * Static and created in the constructor before any resource is loaded; name entry draws,
     * updates and edits it.
     */
    private static NameInput nameInput;

    /**
     * The loop compares this to the current thread on every pass, so replacing it or setting it to
     * null ends any older loop.
     */
    private volatile Thread thread;


    /**
     * Each use opens a named store, reads or writes records and closes it before the next store is
     * opened; set takes record numbers from 1 while readAll returns an array from index 0.
     */
    public ScoreStore scoreStore;

    /**
     * Stays within 0 and 1: KEY_NUM4 only lowers it when above 0 and KEY_NUM6 only raises it when
     * at or below 0, so starting from 0 the only pages are "help0" and "help1".
     */
    private int helpPage = 0;

    /**
     * Set when a press lands in a soft-key box and required at release before that box fires;
     * every release clears it, and drawSoftKeys uses it to show the pressed image.
     */
    private boolean leftKeyHeld = false;
    private boolean rightKeyHeld = false;
    /**
     * True only between a press on main-menu row 0 and the next release, during which paint shows
     * the loading text instead of the menu.
     */
    private boolean playHeld = false;

    /**
     * Set by hideNotify and cleared by showNotify; while it is set, the loading state makes no
     * progress.
     */
    private boolean paused = false;

    /**
     * Full-screen mode is set before loadResources reads getWidth and getHeight, so the stored
     * size is the one taken after that switch.
     */
    public MainCanvas(TTAppMIDlet midlet)
    {
        setFullScreenMode(true);

        nameInput = new NameInput(this);

        // If loading throws, ready stays false and keys are ignored, although the splash state is
        // still entered.
        ready = loadResources(midlet);
        // Only the state and a repaint are set here; the loop that times the splash starts in
        // showNotify.
        setState((byte) 0);// Starting with the splash
    }

    /**
     * Any exception stops loading at that point and returns false, leaving every later field null;
     * otherwise it returns true.
     */
    private boolean loadResources(TTAppMIDlet midlet)
    {
        try
        {
            this.midlet = midlet;

            textResources = new TextResources();

            scoreStore = new ScoreStore();

            // Screen size
            screenWidth = getWidth();
            screenHeight = getHeight();

            // Main Menu Images
            menuImages = new Image[6];
            menuFocusImages = new Image[6];

            for (int i = 0; i < menuImages.length; i++)
            {
                // Entry i loads "menu" plus i+1 and its focus image repeats that number, so i = 2
                // loads "menu3" and "menu33".
                menuImages[i] = ImageLoader.load("menu" + (i + 1));
                menuFocusImages[i] = ImageLoader.load("menu" + (i + 1) + (i + 1));
            }

            // Pause Menu Images
            menuItemImages = new Image[4];
            menuItemFocusImages = new Image[4];

            // Pause entries 0 and 3 have images of their own; entries 1 and 2 are shared with the
            // main menu below.
            menuItemImages[0] = ImageLoader.load("menu7");
            menuItemFocusImages[0] = ImageLoader.load("menu77");

            menuItemImages[1] = menuImages[1];
            menuItemFocusImages[1] = menuFocusImages[1];

            menuItemImages[2] = menuImages[2];
            menuItemFocusImages[2] = menuFocusImages[2];

            menuItemImages[3] = ImageLoader.load("menu8");
            menuItemFocusImages[3] = ImageLoader.load("menu88");

            menuTitleImage = ImageLoader.load("menutitle");

            // Title Images
            titleImages = new Image[6];

            for (int i = 0; i < titleImages.length; i++)
            {
                titleImages[i] = ImageLoader.load("title" + (i + 1));
            }

            nameImage = ImageLoader.load("name");
            highscoreImage = ImageLoader.load("highscore");

            soundImage = ImageLoader.load("sound");
            mainMenuImage = ImageLoader.load("mainmenu");

            onImage = ImageLoader.load("on");
            offImage = ImageLoader.load("off");


            helpImage = ImageLoader.load("help0");
            exitImage = ImageLoader.load("exit");

            fontImage = ImageLoader.load("font");

            tabImage = ImageLoader.load("tab");

            // Soft Keys
            softKeyImages = new Image[10];

            for (int i = 0; i < softKeyImages.length; i++)
            {
                // Same naming as the menu images: i = 9 loads "soft10" here and "soft1010" as its
                // focus image.
                softKeyImages[i] = ImageLoader.load("soft" + (i + 1));
            }

            softKeyFocusImages = new Image[10];

            for (int i = 0; i < softKeyFocusImages.length; i++)
            {
                softKeyFocusImages[i] = ImageLoader.load("soft" + (i + 1) + (i + 1));
            }

            // Arrows
            arrowLeftImage = ImageLoader.load("arrow-left");
            arrowRightImage = ImageLoader.load("arrow-right");

            // Score initialising

            scores = new int[6];
            scores[0] = 0;

            // Default option labels; entering options replaces them with the "Option" text
            // resource.
            optionItems = new String[2];
            optionItems[0] = "Sound";
            optionItems[1] = "Vibration";

            // Default names, written to the names store only when that store is empty.
            names = new String[6];
            names[0] = "ROY";
            names[1] = "CLIVE";
            names[2] = "JENNY";
            names[3] = "CIARA";
            names[4] = "EDWARD";
            names[5] = "CINDY";

            // Runs after scoreStore, scores and names exist, since it reads, sorts and rewrites
            // all of them.
            loadHighScores();


            // Splash / Logo Loading------------------------
            splashImage = ImageLoader.load("splash");
            logoImage = ImageLoader.load("logo");
            // ---------------------------------------------

            recordBuffer = null;

            // Setting Version to appInfo
            AppInfo.label += " " + midlet.getAppProperty("MIDlet-Version");
        }
        catch (Exception e1)
        {
            return false;
        }

        return true;
    }

    /**
     * Order is names, then scores, then a joint sort, then both stores rewritten in sorted order,
     * then the sound setting. On a first run scores are seeded 10 to 60 against ROY to CINDY; the
     * descending sort gives 60 CINDY, 50 EDWARD, 40 CIARA, 30 JENNY, 20 CLIVE, 10 ROY, and records
     * 1 to 6 are written in that order.
     */
    private void loadHighScores()
    {
        scoreStore.open("CanKnockDownName");

        try
        {
            recordBuffer = scoreStore.readAll();
        }
        catch (Exception e)
        {
            recordBuffer = null;
            System.out.println(" Exception: " + e);
        }

        // A store with records replaces the default names with the stored ones; an empty store
        // gets the six defaults added in order.
        if (recordBuffer.length > 0)
        {
            names = recordBuffer;
        }
        else
        {
            for (int i = 1; i <= 6; i++)
            {
                scoreStore.add(names[i - 1]);
            }
        }

        scoreStore.close();

        scoreStore.open("CanKnockDownScore");
        recordBuffer = scoreStore.readAll();

        if (recordBuffer.length > 0)
        {

            // Parses the first six records, so the scores store needs at least six numeric
            // records; fewer, or a non-numeric one, makes this throw.
            scoreStrings = recordBuffer;

            for (int i = 0; i < 6; i++)
            {
                scores[i] = Integer.parseInt(scoreStrings[i]);
            }
        }
        else
        {

            for (int i = 1; i <= 6; i++)
            {
                // Seeds "10" to "60": i = 3 adds the string 3 + "0", that is "30", and stores 30
                // in scores[2].
                scoreStore.add(i + "0");
                scores[i - 1] = i * 10;
            }
        }

        scoreStore.close();

        // sort scores
        sortScores(0, scores.length - 1);


        scoreStore.open("CanKnockDownScore");
        recordBuffer = scoreStore.readAll();

        for (int i = 1; i <= 6; i++)
        {
            // Record i gets scores[i - 1], so record 1 ends up with the highest score.
            scoreStore.set(i, "" + scores[i - 1]);
            System.out.println("scoreArray - " + scores[i - 1]);
        }

        scoreStore.close();

        scoreStore.open("CanKnockDownName");
        recordBuffer = scoreStore.readAll();
        // All six name records are rewritten, as the score loop above writes all six scores.
        for (int i = 1; i <= 6; i++)
        {
            scoreStore.set(i, names[i - 1]);
        }

        scoreStore.close();

        scoreStore.open("CanKnockDownSound");
        recordBuffer = scoreStore.readAll();
        // A first record other than "1" calls toggleSound once; an empty store gets "1" added and
        // the sound state is left as it is.
        if (recordBuffer.length > 0)
        {
            if (!recordBuffer[0].equals("1"))
            {
                SoundManager.getInstance().toggleSound();// switch off
            }
        }
        else
        {
            scoreStore.add("1");
        }

        scoreStore.close();
    }

    /**
     * A bare assignment plus a repaint; callers reset selectedIndex, previousState and other state
     * themselves before or after calling it.
     */
    public final void setState(byte newState)
    {
        state = newState;
        refresh();
    }

    /**
     * Callers that return through previousState call setState(previousState) first and only then
     * set this to -1, since the reverse order would send the screen to state -1.
     */
    private void setPreviousState(byte prevState)
    {
        previousState = prevState;
        refresh();
    }

    /**
     * Two passes: the first switch draws the body of the current state, and the second draws a
     * title image at y = 30 over it for states 5, 6, 7, 8 and 10. A state with no case, such as 4,
     * draws nothing in the first pass.
     */
    public final void paint(Graphics g)
    {
        switch (state)
        {
            case 0:// splash
                // Clear
                g.setColor(0xffffff);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                // Draw Image
                if (splashImage != null)
                {
                    g.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;

            case 1:// logo while loading
                // Clear
                g.setColor(0xffffff);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (logoImage != null)
                {
                    g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                // White version label anchored to the bottom-right corner, 2 pixels in from the
                // right edge.
                g.setColor(0xffffff);
                g.drawString(AppInfo.label, screenWidth - 2, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                break;

            case 2:// main menu

                // Index 0 is "start game"; while it is held down by touch the menu is replaced by a
                // loading message, which the release leaves up through the short wait in keyPressed
                // before play begins.
                if (selectedIndex == 0 && playHeld)
                {
                    drawBackground(g);// draw background image
                    g.setColor(0x000000);// draw black text
                    g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    g.drawString("Loading....", screenWidth / 2, screenHeight / 2,
                            Graphics.HCENTER | Graphics.TOP);
                }
                else
                {
                    drawMenu(g, mainMenuItems);
                }

                break;

            case 3:// game

                // The game screen is drawn entirely by the level object.
                gameplay.paint(g);

                break;

            case 6:// instructions

                // Page 1 draws the background and then its image 10 pixels right of centre; page 0
                // draws only its image. The left arrow appears only on page 1 and the right arrow
                // only on page 0.
                if (helpPage > 0)
                {
                    drawBackground(g);
                    if (helpImage != null)
                    {
                        g.drawImage(helpImage, screenWidth / 2 + 10, screenHeight / 2, Graphics.HCENTER
                                | Graphics.VCENTER);
                    }
                }
                else if (helpPage <= 0)
                {
                    if (helpImage != null)
                    {
                        g.drawImage(helpImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

                if (arrowLeftImage != null)
                {
                    if (helpPage > 0)
                    {
                        g.drawImage(arrowLeftImage, 1, screenHeight / 2 - 5, Graphics.VCENTER | Graphics.LEFT);
                    }
                }

                if (arrowRightImage != null)
                {
                    if (helpPage <= 0)
                    {
                        g.drawImage(arrowRightImage, screenWidth - 1, screenHeight / 2 - 5, Graphics.VCENTER
                                | Graphics.RIGHT);
                    }
                }

                // Only a right key is drawn; its -7 code is what the help case in keyPressed
                // treats as back.
                drawSoftKeys(g, null, softKeyLabels[4]);

                break;

            case 7:// about

                drawBackground(g);
                int len = aboutLines.length;
                aboutLines[0] = aboutLines[0].replace('\"', '\'');

                // draw the tab box
                if (tabImage != null)
                {
                    g.drawImage(tabImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                g.setColor(0x58acfa);// light blue text color
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
                for (int i = 1; i < len; i++)
                {
                    aboutLines[i] = aboutLines[i].replace('\"', '\'');
                    g.drawString(aboutLines[i], screenWidth / 2, 60 + i * 22, Graphics.HCENTER | Graphics.TOP);
                }

                drawSoftKeys(g, null, softKeyLabels[4]);

                break;


            case 8:// exit confirmation

                drawBackground(g);

                // hard coded here for red color
                g.setColor(0xff0000);// red color

                // Opened from the main menu, confirming exits the app, so the exit picture is
                // shown; from anywhere else confirming returns to the main menu, so that picture
                // is shown.
                if (previousState == 2)
                {
                    g.drawImage(exitImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                else
                {
                    g.drawImage(mainMenuImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }

                // The left key sends -6, which confirms, and the right key sends -7, which
                // cancels.
                drawSoftKeys(g, softKeyLabels[2], softKeyLabels[3]);

                break;

            case 9:// pause

                drawMenu(g, pauseItems);

                // Passing two nulls clears both soft-key images, so the pause menu shows no soft
                // keys.
                drawSoftKeys(g, null, null);

                break;

            case 10:// high scores

                drawBackground(g);// draw background bg
                g.setColor(0x58acfa);// light blue text color

                if (tabImage != null)
                {
                    g.drawImage(tabImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    // The name header sits 40 pixels in from the tab's left edge and the score
                    // header ends 30 pixels in from its right edge, both 30 pixels below the tab's
                    // top.
                    g.drawImage(nameImage, screenWidth / 2 - tabImage.getWidth() / 2 + 40, screenHeight / 2 - tabImage.getHeight() / 2 + 30, Graphics.LEFT
                            | Graphics.TOP);
                    g.drawImage(highscoreImage, screenWidth / 2 + tabImage.getWidth() / 2 - highscoreImage.getWidth() - 30, screenHeight / 2 - tabImage.getHeight() / 2 + 30, Graphics.LEFT
                            | Graphics.TOP);
                }

                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

                // Names and scores are read from the stores on every repaint of this screen, and
                // the static names array is replaced by what was read.
                scoreStore.open("CanKnockDownName");

                recordBuffer = scoreStore.readAll();
                if (recordBuffer.length > 0)
                {
                    names = recordBuffer;// read from record store

                    for (int i = 0; i < recordBuffer.length - 1; i++)
                    {
                        g.setColor(0x58acfa);
                        // Row i is drawn at y = 100 + (i + 1) * 30, so the first row sits at 130
                        // and each row 30 pixels below the one before.
                        g.drawString(names[i], 40 , 100 + (i + 1) * 30, Graphics.LEFT | Graphics.TOP);
                    }
                }

                scoreStore.close();

                scoreStore.open("CanKnockDownScore");

                recordBuffer = scoreStore.readAll();
                if (recordBuffer.length > 0)
                {
                    for (int i = 0; i < recordBuffer.length - 1; i++)
                    {
                        // a score of "0" is shown as empty
                        if (recordBuffer[i].equals("0"))
                        {
                            recordBuffer[i] = "";
                        }
                        g.setColor(0x58acfa);
                        g.drawString(recordBuffer[i], 160, 100 + (i + 1) * 30,
                                Graphics.LEFT | Graphics.TOP);
                    }
                }

                scoreStore.close();

                drawSoftKeys(g, null, softKeyLabels[4]);

                break;


            case 11:// name entry after a game

                // yellow fill
                g.setColor(0xffff00);
                // The yellow fill shows only where the background image that follows does not
                // cover it.
                g.fillRect(0, 0, screenWidth, screenHeight);


                drawBackground(g);

                if (fontImage != null)
                {
                    g.drawImage(fontImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }

                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));

                g.setColor(0x000000);//black highlight
                // The score line is drawn black at (-1, -1) and (+1, +1) offsets and then white at
                // the centre, which gives the white text a dark outline.
                g.drawString("Your Score is : " + LevelScreen.score, screenWidth / 2 - 1, 29,
                        Graphics.HCENTER | Graphics.TOP);

                g.setColor(0x000000);//black highlight
                g.drawString("Your Score is : " + LevelScreen.score, screenWidth / 2 + 1, 31, Graphics.HCENTER
                        | Graphics.TOP);

                g.setColor(0xffffff);
                g.drawString("Your Score is : " + LevelScreen.score, screenWidth / 2, 30, Graphics.HCENTER
                        | Graphics.TOP);

                // The name entry widget draws itself starting at (0, 80).
                nameInput.draw(0, 80, g);

                // drawing "Exit" to right softkey
                drawSoftKeys(g, softKeyLabels[2], "Exit");

                break;

            case 5:// options

                drawMenu(g, optionItems);

                drawSoftKeys(g, null, softKeyLabels[4]);

                break;
        }

        // drawing titles here

        switch (state)
        {
            case 6:

                if (titleImages[1] != null)
                {
                    g.drawImage(titleImages[1], screenWidth / 2, 30, Graphics.HCENTER | Graphics.VCENTER);
                }

                break;

            case 5:

                if (titleImages[0] != null)
                {
                    g.drawImage(titleImages[0], screenWidth / 2, 30, Graphics.HCENTER | Graphics.VCENTER);
                }

                break;


            case 7:

                if (titleImages[3] != null)
                {
                    g.drawImage(titleImages[3], screenWidth / 2, 30, Graphics.HCENTER | Graphics.VCENTER);
                }

                break;


            case 10:

                if (titleImages[2] != null)
                {
                    g.drawImage(titleImages[2], screenWidth / 2, 30, Graphics.HCENTER | Graphics.VCENTER);
                }

                break;

            case 8:

                // Same split as the body above, so the title matches what confirming will do.
                if (previousState == 2)
                {
                    if (titleImages[4] != null)
                    {
                        g.drawImage(titleImages[4], screenWidth / 2, 30, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                else
                {
                    if (titleImages[5] != null)
                    {
                        g.drawImage(titleImages[5], screenWidth / 2, 30, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

                break;
        }
    }


    /**
     * Picks the background by state alone, so any screen other than the game gets the menu
     * background.
     */
    public final void drawBackground(Graphics g)
    {
        // Draw gameplay background
        if (state == 3)
        {
            g.drawImage(gameBackground, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        else
        {
            g.drawImage(mainBackground, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }


    /**
     * Three layouts, chosen by state: options (5) draws the tab, the sound icon and the on or off
     * picture; pause (9) places entry i at y = 45 * (i + 1) + 100; every other state uses the
     * main-menu images at y = 45 * (i + 1) + 80, so main entry 2 sits at 215 and pause entry 0 at
     * 145. The image arrays must hold at least items.length entries.
     */
    private void drawMenu(Graphics g, String[] items)
    {

        drawBackground(g);

        // Draw Main MenuTitle
        if ((state == 2) || (state == 9))
        {
            if (menuTitleImage != null)
            {
                g.drawImage(menuTitleImage, screenWidth / 2, 60, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        int len = items.length;

        // Draw Main Menu
        for (int i = 0; i < len; i++)
        {

            if (selectedIndex == i)
            {
                g.setColor(0xffffff);// set color white
            }
            else
            {
                g.setColor(0xffff00);// set color yellow
            }

            // In options the same pictures are drawn for every item, and the on or off picture
            // follows SoundManager rather than the row index.
            if (state == 5)
            {
                if (tabImage != null)
                {
                    g.drawImage(tabImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }

                if (soundImage != null)
                {
                    g.drawImage(soundImage, screenWidth / 2, screenHeight / 2 - 45, Graphics.HCENTER | Graphics.VCENTER);
                }

                if (SoundManager.getInstance().getSoundStatus())
                {
                    g.drawImage(onImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                else
                {
                    g.drawImage(offImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }

            }
            else if (state == 9)
            {
                if (selectedIndex == i)
                {
                    g.drawImage(menuItemFocusImages[i], screenWidth / 2, (40 + 5) * (i + 1) + 100, Graphics.HCENTER
                            | Graphics.VCENTER);

                }
                else
                {
                    g.drawImage(menuItemImages[i], screenWidth / 2, (40 + 5) * (i + 1) + 100, Graphics.HCENTER
                            | Graphics.VCENTER);
                }

            }
            else
            {
                if (selectedIndex == i)
                {
                    g.drawImage(menuFocusImages[i], screenWidth / 2, (40 + 5) * (i + 1) + 80, Graphics.HCENTER
                            | Graphics.VCENTER);
                }
                else
                {
                    g.drawImage(menuImages[i], screenWidth / 2, (40 + 5) * (i + 1) + 80, Graphics.HCENTER
                            | Graphics.VCENTER);
                }
            }
        }
    }

    /**
     * Requests an asynchronous repaint; paint runs later on the UI thread.
     */
    public final void refresh()
    {
        repaint();
    }



    /**
     * Loops until exit clears running or another thread replaces this one in the thread field;
     * states without a case here just go round again.
     */
    public final void run()
    {
        while (running && thread == Thread.currentThread())
        {
            switch (state)
            {
                case 0:
                    try
                    {
                        // Waits Timing.splashDelay and then moves to loading; an interrupt skips
                        // the state change, so the next pass sleeps again.
                        Thread.sleep(Timing.splashDelay);
                        setState((byte) 1);
                    }
                    catch (Exception e2)
                    {
                    }

                    break;

                case 1:

                    if (!paused)
                    {
                        try
                        {

                            // These arrays are fetched again on every pass of the loading state,
                            // before the progress check.
                            softKeyLabels = textResources.getStrings("softkey");

                            pauseItems = textResources.getStrings("Pause");

                            mainMenuItems = textResources.getStrings("mainmenu_full");

                            // Each pass below the limit adds one and sleeps 1 ms, so loading takes
                            // about Timing.loadSteps passes; once the limit is reached the
                            // backgrounds load, the menu opens, music starts if sound is on and
                            // the splash and logo images are dropped.
                            if (loadProgress >= Timing.loadSteps)
                            {
                                Thread.sleep(1);
                                Thread.yield();
                                gameBackground = ImageLoader.load("game_bg");
                                mainBackground = ImageLoader.load("main_bg");

                                // The state is switched before music starts; drawBackground cannot
                                // run before this point in the menu states, since the backgrounds
                                // load just above.
                                setState((byte) 2);

                                if (SoundManager.getInstance().getSoundStatus())
                                {
                                    SoundManager.getInstance().play();
                                }

                                // Safe for paint because states 0 and 1 check these images for
                                // null before drawing.
                                logoImage = null;
                                splashImage = null;
                            }
                            else
                            {
                                loadProgress++;
                                Thread.sleep(1);
                                Thread.yield();
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    break;

                case 3:

                    // The game is updated and repainted once per pass with no sleep here, so its
                    // pace comes from gameplay.update.
                    gameplay.update();

                    refresh();

                    break;

                case 6:

                    try
                    {
                        int scrollY = 2;
                        // Moves down by 2 every 200 ms until it reaches -(2 * screenHeight), then
                        // jumps to screenHeight - 60. With a height of 320, starting from 80 takes
                        // 360 passes, about 72 seconds, to reach -640, and then wraps to 260.
                        if (scrollOffset > -(screenHeight << 1))
                        {
                            scrollOffset -= scrollY;
                        }
                        else
                        {
                            scrollOffset = screenHeight - 60;
                        }
                        Thread.sleep(200);
                        refresh();
                    }
                    catch (Exception e)
                    {
                    }

                    break;

                case 8:

                    // The exit confirmation only repaints from here while a new high score is
                    // pending.
                    if (newHighScore)
                    {
                        refresh();
                    }

                    break;

                case 11:

                    // The name widget advances once per pass and the screen is then repainted.
                    nameInput.update();

                    refresh();

                    break;
            }
        }
    }



    public final void setSelectedIndex(int index)
    {
        selectedIndex = index;
        refresh();
    }

    /**
     * Wraps at both ends: with len 6, UP from 0 gives 5 and DOWN from 5 gives 0. From -1, DOWN
     * gives 0 and UP gives -2, which is below 0 and so becomes len - 1.
     */
    private void moveSelection(int keyCode, int len)
    {
        switch (keyCode)
        {
            case Canvas.UP:

                selectedIndex--;
                if (selectedIndex < 0)
                {
                    selectedIndex = len - 1;
                }

                break;

            case Canvas.DOWN:

                selectedIndex++;
                if (selectedIndex == len)
                {
                    selectedIndex = 0;
                }

                break;
        }
        refresh();
    }

    /**
     * A held key repeats the whole press handling, so a held arrow keeps moving through a menu.
     */
    public final void keyRepeated(int keyCode)
    {
        keyPressed(keyCode);
        this.refresh();
    }

    public final void keyPressed(int keyCode)
    {
        if (!ready)
        {
            return;
        }

        // Worked out once, because several states accept either the raw key code or its game
        // action.
        int gameAction = getGameAction(keyCode);

        switch (state)
        {
            case 1:

                // Makes the next loop pass finish loading at once.
                loadProgress = Timing.loadSteps;// skip the loading delay

                break;

            case 2:

                // A selection of -1 matches no case below, but previousState is still set to 2.
                if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE))
                {
                    switch (selectedIndex)
                    {
                        case 0:

                            // A new LevelScreen is made for each game; score and lives are
                            // static and reset here, before play starts.
                            gameplay = new LevelScreen(this);



                            LevelScreen.score = 0;
                            LevelScreen.ballsLeft = 5;
                            gameplay.ballsSaved = 5;
                            newHighScore = false;

                            // The game state is set before this input call sleeps 200 ms, so the
                            // loop thread can paint the game in the meantime. Only after that is
                            // the level's own state set to 1, the value that hideNotify and the
                            // pause-key touch treat as active play.
                            setState((byte) 3);

                            SoundManager.getInstance().stop();

                            try
                            {
                                Thread.sleep(200);
                            }
                            catch (Exception ex)
                            {
                                System.out.println(" Exception : " + ex);
                            }
                            gameplay.setState((byte) 1);

                            refresh();

                            break;

                        case 1:

                            selectedIndex = -1;
                            // The option labels are fetched again each time options opens,
                            // replacing the defaults.
                            optionItems = textResources.getStrings("Option");
                            setState((byte) 5);

                            break;

                        case 2:

                            // Help always opens on the "help0" image, and the scroll position
                            // restarts at 80.
                            scrollOffset = 80;
                            selectedIndex = -1;
                            helpLines = textResources.getStrings("help");

                            helpImage = ImageLoader.load("help0");

                            setState((byte) 6);

                            break;

                        case 3:

                            selectedIndex = -1;
                            setState((byte) 10);

                            break;

                        case 4:

                            selectedIndex = -1;
                            aboutLines = textResources.getStrings("about_full");
                            setState((byte) 7);

                            break;

                        case 5:

                            selectedIndex = -1;
                            setState((byte) 8);

                            break;

                        default:
                            break;
                    }
                    // Recorded after every activation, so back and cancel from the opened screen
                    // return to the main menu.
                    setPreviousState((byte) 2);
                }
                else
                {
                    switch (gameAction)
                    {
                        case Canvas.UP:
                        case Canvas.DOWN:
                            // Wraps over as many rows as the "mainmenu_full" text resource has.
                            moveSelection(gameAction, mainMenuItems.length);
                            break;
                    }
                }
                break;

            case 3:

                // Every key during play goes to the level first; recording 3 afterwards lets the
                // exit confirmation and the cancel path tell that they were reached from a game.
                gameplay.handleKey(keyCode);

                setPreviousState((byte) 3);

                break;

            case 4:

                // -6 returns to previousState and breaks before the help keys below.
                if (keyCode == -6)
                {
                    selectedIndex = -1;
                    setState(previousState);
                    break;
                }

                if ((gameAction == Canvas.UP) || (gameAction == Canvas.DOWN))
                {
                    moveSelection(gameAction, ((Object[]) null).length);
                }

                // falls through to the help page keys

            case 6:

                // KEY_NUM4 goes back a page and KEY_NUM6 forward, each loading "help" plus the
                // page number; from page 0, KEY_NUM6 loads "help1", and a second KEY_NUM6 does
                // nothing.
                if (keyCode == Canvas.KEY_NUM4)
                {
                    if (helpPage > 0)
                    {
                        helpPage--;
                        helpImage = ImageLoader.load("help" + helpPage);
                    }
                }
                else if (keyCode == Canvas.KEY_NUM6)
                {
                    if (helpPage <= 0)
                    {
                        helpPage++;
                        helpImage = ImageLoader.load("help" + helpPage);
                    }
                }
                else if (keyCode == -7)
                {
                    helpPage = 0;
                    setState(previousState);
                    setPreviousState((byte) -1);
                }

                break;

            case 8:

                // Confirming from pause or from the game goes to the main menu and clears the
                // score. Confirming from the main menu ends the loop and exits the app, returning
                // before the final repaint.
                if (keyCode == -6 || gameAction == Canvas.FIRE)// left soft key / fire
                {
                    if (previousState == 9)
                    {
                        setState((byte) 2);
                    }
                    else if (previousState == 3)
                    {
                        setState((byte) 2);
                    }
                    else if (previousState == 2)
                    {
                        running = false;
                        midlet.exitApp();
                        return;
                    }

                    LevelScreen.score = 0;// reset score

                }
                else if (keyCode == -7)// right soft key
                {
                    selectedIndex = -1;

                    if (previousState == 3)
                    {
                        SoundManager.getInstance().stop();
                    }
                    setState(previousState);
                    setPreviousState((byte) -1);
                }

                break;

            case 5:

                System.out.println("getSoundStatus " + SoundManager.getInstance().getSoundStatus());

                // Only KEY_NUM5 toggles here, unlike the menus, which also take FIRE; row 0 is the
                // only row acted on.
                if (keyCode == Canvas.KEY_NUM5)
                {
                    switch (selectedIndex)
                    {
                        case 0:

                            SoundManager.getInstance().toggleSound(); // switch handled

                            if (SoundManager.getInstance().getSoundStatus())
                            {
                                // The new setting is written to record 1 of the sound store, which
                                // loadHighScores reads on the next launch.
                                scoreStore.open("CanKnockDownSound");
                                scoreStore.set(1, "1");// stored "1" as on
                                scoreStore.close();
                                SoundManager.getInstance().play();// Sound On
                            }
                            else
                            {
                                scoreStore.open("CanKnockDownSound");
                                scoreStore.set(1, "0");// stored "0" as off
                                scoreStore.close();
                                SoundManager.getInstance().stop();// Sound Off
                            }

                            break;

                        default:
                            break;
                    }

                    System.out.println("getSoundStatus " + SoundManager.getInstance().getSoundStatus());

                    refresh();

                }
                else if (keyCode == -7)// right soft key
                {
                    selectedIndex = -1;
                    setState(previousState);

                    setPreviousState((byte) -1);
                }
                else
                {
                    switch (gameAction)
                    {
                        case Canvas.UP:
                        case Canvas.DOWN:
                            moveSelection(gameAction, optionItems.length);
                            break;
                    }
                }

                break;

            // About and high scores share one back handler, which also clears the help text and
            // page so the next visit to either starts fresh.
            case 7:
            case 10:

                // back key
                if (keyCode == -7)
                {
                    if (aboutLines != null)
                    {
                        aboutLines = null;
                    }

                    if (helpLines != null)
                    {
                        helpLines = null;
                        scrollOffset = 100;
                    }
                    helpPage = 0;
                    setState(previousState);
                    setPreviousState((byte) -1);
                }

                break;

            case 11:

                // Give their names
                if (keyCode == -6) // store the name in the list
                {
                    if (nameInput.name.equals(""))
                    {
                        nameInput.name = "?????";
                    }

                    saveNewHighScore();
                }
                else if (keyCode == -7) // discard the name and go back to the menu
                {
                    // The cursor, buffer and name are cleared, and nothing is saved, before
                    // returning to the menu.
                    if (!nameInput.name.equals(""))
                    {
                        nameInput.cursor = 0;
                        nameInput.buffer.delete(0, nameInput.buffer.length());
                        nameInput.name = "";
                    }
                    setState((byte) 2);

                }

                break;

            case 9:

                // Pause Menu handling
                if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE))
                {

                    switch (selectedIndex)
                    {
                        // Resuming stops the menu music and puts the level back into its state 1
                        // before the game state returns.
                        case 0:

                            selectedIndex = -1;
                            SoundManager.getInstance().stop();
                            gameplay.setState((byte) 1);
                            setState((byte) 3);

                            break;
                        case 1:
                            selectedIndex = -1;

                            optionItems = textResources.getStrings("Option");

                            setState((byte) 5);

                            break;
                        case 2:

                            // The new thread takes over the run loop; the current loop ends when it
                            // sees thread changed.
                            thread = new Thread(this);
                            thread.start();

                            scrollOffset = 80;
                            selectedIndex = -1;
                            helpLines = textResources.getStrings("help");
                            setState((byte) 6);

                            helpImage = ImageLoader.load("help0");

                            break;

                        case 3:
                            selectedIndex = -1;
                            // With a pending high score, the name widget is cleared and name entry
                            // opens; otherwise the exit confirmation opens.
                            if (newHighScore)
                            {
                                nameInput.buffer.delete(0, nameInput.buffer.length());
                                nameInput.cursor = 0;
                                nameInput.name = "";
                                setState((byte) 11);
                            }
                            else
                            {
                                setState((byte) 8);
                            }

                            break;
                    }

                    // Recording 9 sends back and cancel from options, help and the exit
                    // confirmation to the pause menu, and makes confirming exit go to the main
                    // menu.
                    setPreviousState((byte) 9);
                }
                else
                {
                    switch (gameAction)
                    {
                        case Canvas.UP:
                        case Canvas.DOWN:
                            moveSelection(gameAction, pauseItems.length);
                            break;
                    }
                }



                break;
        }

        // graphical refresh
        refresh();
    }

    /**
     * Returns false and changes nothing unless a new high score is pending. Otherwise it writes
     * the name and score into record 6, reads both stores back, sorts them and rewrites records 1
     * to 6 in order. For stored scores 60, 50, 40, 30, 20, 10 and a new score of 35, record 6
     * becomes 35 and the sort gives 60, 50, 40, 35, 30, 20, so the old sixth entry is gone.
     */
    private boolean saveNewHighScore()
    {
        if (newHighScore)
        {
            if (nameInput.name.equals(""))
            {
                nameInput.name = "?????";
            }

            scoreStore.open("CanKnockDownName");// open the score store for names

            scoreStore.set(6, nameInput.name);

            recordBuffer = scoreStore.readAll();
            // The names are read back right after record 6 is replaced, so the sort below moves
            // the new name together with its score.
            MainCanvas.names = recordBuffer;// copied to define arrays

            scoreStore.close();

            scoreStore.open("CanKnockDownScore");// open the score store for scores

            scoreStore.set(6, LevelScreen.score + "");

            recordBuffer = scoreStore.readAll();

            scoreStrings = recordBuffer;

            // Parses every record returned, so the store must hold no more records than scores has
            // slots.
            for (int i = 0; i < recordBuffer.length; i++)
            {
                scores[i] = Integer.parseInt(recordBuffer[i]);
            }

            scoreStore.close();

            // sort scores
            sortScores(0, scores.length - 1);

            scoreStore.open("CanKnockDownScore");

            recordBuffer = scoreStore.readAll();

            for (int i = 1; i <= 6; i++)
            {
                scoreStore.set(i, "" + scores[i - 1]);
            }

            scoreStore.close();

            scoreStore.open("CanKnockDownName");

            recordBuffer = scoreStore.readAll();

            // As in loadHighScores, all six sorted names are written back.
            for (int i = 1; i <= 6; i++)
            {
                scoreStore.set(i, names[i - 1]);
            }

            scoreStore.close();

            // refreshed stuff
            selectedIndex = -1;
            nameInput.cursor = 0;
            nameInput.buffer.delete(0, nameInput.buffer.length());
            nameInput.name = "";

            newHighScore = false;
            LevelScreen.score = 0;
            setPreviousState((byte) 2);
            setState((byte) 10);

            return true;
        }

        return false;
    }

    /**
     * Stores the press point, highlights the row or acts for the current state, and then sets the
     * held flag of any soft-key box the press is in. Main-menu row k spans x in (70, screenWidth -
     * 30] and y between screenHeight / 4 + 45k and that plus 45; with a height of 320, row 0 is 80
     * to 125 and row 2 is 170 to 215, ends excluded.
     */
    public final void pointerPressed(int x, int y)
    {

        System.out.println(" x " + x + "y " + y);

        pointerX = x;
        pointerY = y;

        // ---------------for various states----------------------
        switch (state)
        {

            case 2:

                // Mainmenu menu items titles
                if ((pointerX > 70) && (pointerX <= screenWidth - 30) && (pointerY > screenHeight / 4)
                        && (pointerY < screenHeight / 4 + 45))
                {
                    // Only row 0 sets playHeld, which makes paint show the loading text until the
                    // finger lifts.
                    playHeld = true;
                    selectedIndex = 0;
                    setSelectedIndex(selectedIndex);

                }
                else if ((pointerX > 70) && (pointerX <= screenWidth - 30) && (pointerY > screenHeight / 4 + 45)
                        && (pointerY < screenHeight / 4 + 90))
                {
                    selectedIndex = 1;
                    setSelectedIndex(selectedIndex);

                }
                else if ((pointerX > 70) && (pointerX <= screenWidth - 30) && (pointerY > screenHeight / 4 + 90)
                        && (pointerY < screenHeight / 4 + 135))
                {
                    selectedIndex = 2;
                    setSelectedIndex(selectedIndex);

                }
                else if ((pointerX > 70) && (pointerX <= screenWidth - 30) && (pointerY > screenHeight / 4 + 135)
                        && (pointerY < screenHeight / 4 + 180))
                {
                    selectedIndex = 3;
                    setSelectedIndex(selectedIndex);

                }
                else if ((pointerX > 70) && (pointerX <= screenWidth - 30) && (pointerY > screenHeight / 4 + 180)
                        && (pointerY < screenHeight / 4 + 225))
                {
                    selectedIndex = 4;
                    setSelectedIndex(selectedIndex);

                }
                else if ((pointerX > 70) && (pointerX <= screenWidth - 30) && (pointerY > screenHeight / 4 + 225)
                        && (pointerY < screenHeight / 4 + 270))
                {
                    selectedIndex = 5;
                    setSelectedIndex(selectedIndex);
                }

                break;

            case 3:

                // Ongame
                if (pointerY > 300)
                {
                    gameplay.pointerPressed(pointerX, pointerY);
                }
                else
                {
                    pointerY = pointerX = -1;// ignore touches above the play area
                }

                break;

            case 9:

                // pause menu items here
                if ((pointerX > 70) && (pointerX <= screenWidth - 30) && (pointerY > screenHeight / 4 + 20)
                        && (pointerY < screenHeight / 4 + 65))
                {
                    selectedIndex = 0;
                    setSelectedIndex(selectedIndex);
                }
                else if ((pointerX > 70) && (pointerX <= screenWidth - 30) && (pointerY > screenHeight / 4 + 65)
                        && (pointerY < screenHeight / 4 + 110))
                {
                    selectedIndex = 1;
                    setSelectedIndex(selectedIndex);
                }
                else if ((pointerX > 70) && (pointerX <= screenWidth - 30) && (pointerY > screenHeight / 4 + 110)
                        && (pointerY < screenHeight / 4 + 155))
                {
                    selectedIndex = 2;
                    setSelectedIndex(selectedIndex);
                }
                else if ((pointerX > 70) && (pointerX <= screenWidth - 30) && (pointerY > screenHeight / 4 + 155)
                        && (pointerY < screenHeight / 4 + 200))
                {
                    selectedIndex = 3;
                    setSelectedIndex(selectedIndex);
                }

                break;

            case 6:

                // Fixed-pixel boxes over the two arrows are replayed as KEY_NUM4 and KEY_NUM6.
                if ((y > 175) && (y < 215) && (x > 5) && (x < 36))
                {
                    keyPressed(Canvas.KEY_NUM4);
                }
                else if ((y > 175) && (y < 215) && (x > 195) && (x < 235))
                {
                    keyPressed(Canvas.KEY_NUM6);
                }

                break;

            case 11:

                nameInput.pointerPressed(x, y);

                break;
        }


        // Change to key states here
        if ((state == 3) && (gameplay.getState() == 1))
        {

            if ((x > 0) && (x <= 60) && (y > 0) && (y < 60))
            {
                System.out.println("made true");
                leftKeyHeld = true;
                refresh();
            }

        }
        else if (state == 8)
        {
            if ((pointerX > 15) && (pointerX <= 85) && (pointerY > screenHeight - 110) && (pointerY < screenHeight - 70))
            {
                leftKeyHeld = true;
                refresh();

            }
            if ((pointerX > screenWidth - 80) && (pointerX <= screenWidth - 15) && (pointerY > screenHeight - 110)
                    && (pointerY < screenHeight - 70))
            {
                rightKeyHeld = true;
                refresh();
            }
        }
        else
        {

            // States other than the running game and the exit state
            if (state == 3)
            {
                if ((pointerX > 0) && (pointerX <= screenWidth / 2) && (pointerY > screenHeight - 60)
                        && (pointerY < screenHeight))
                {
                    leftKeyHeld = true;
                    refresh();
                }
            }
            else
            {
                if ((pointerX > 0) && (pointerX <= 60) && (pointerY > screenHeight - 60) && (pointerY < screenHeight))
                {
                    leftKeyHeld = true;
                    refresh();
                }
            }

            if (state == 3)
            {
                if ((pointerX > screenWidth - (screenWidth / 2)) && (pointerX <= screenWidth)
                        && (pointerY > screenHeight - 60) && (pointerY < screenHeight))
                {
                    rightKeyHeld = true;
                    refresh();
                }
            }
            else
            {

                if ((pointerX > screenWidth - 60) && (pointerX <= screenWidth) && (pointerY > screenHeight - 60)
                        && (pointerY < screenHeight))
                {
                    rightKeyHeld = true;
                    refresh();
                }
            }
        }

    }

    /**
     * Clears playHeld, acts on the press position in most branches, replays matching soft keys as
     * -6 or -7 and then clears both held flags and the selection.
     */
    protected final void pointerReleased(int x, int y)
    {
        releaseX = x;
        releaseY = y;
        playHeld = false;

        switch (state)
        {
            case 1:

                // Any press inside the screen while loading is treated as a key press, which
                // finishes loading.
                if ((pointerX > 0) && (pointerX <= screenWidth) && (pointerY > 0) && (pointerY < screenHeight))
                {
                    keyPressed(Canvas.KEY_NUM5);
                }

                break;

            case 2:

                // Mainmenu menu items titles
                if ((selectedIndex == 0) && (pointerX > 70) && (pointerX <= screenWidth - 30)
                        && (pointerY > screenHeight / 4) && (pointerY < screenHeight / 4 + 45))
                {
                    selectedIndex = 0;
                    setSelectedIndex(selectedIndex);

                    keyPressed(Canvas.KEY_NUM5);// for accepting the selected index as keypressed
                }
                else if ((selectedIndex == 1) && (pointerX > 70) && (pointerX <= screenWidth - 30)
                        && (pointerY > screenHeight / 4 + 45) && (pointerY < screenHeight / 4 + 90))
                {
                    selectedIndex = 1;
                    setSelectedIndex(selectedIndex);

                    keyPressed(Canvas.KEY_NUM5);
                }
                else if ((selectedIndex == 2) && (pointerX > 70) && (pointerX <= screenWidth - 30)
                        && (pointerY > screenHeight / 4 + 90) && (pointerY < screenHeight / 4 + 135))
                {
                    selectedIndex = 2;
                    setSelectedIndex(selectedIndex);

                    keyPressed(Canvas.KEY_NUM5);
                }
                else if ((pointerX > 70) && (pointerX <= screenWidth - 30) && (pointerY > screenHeight / 4 + 135)
                        && (pointerY < screenHeight / 4 + 180))
                {
                    selectedIndex = 3;
                    setSelectedIndex(selectedIndex);

                    keyPressed(Canvas.KEY_NUM5);
                }
                else if ((pointerX > 70) && (pointerX <= screenWidth - 30) && (pointerY > screenHeight / 4 + 180)
                        && (pointerY < screenHeight / 4 + 225))
                {
                    selectedIndex = 4;
                    setSelectedIndex(selectedIndex);

                    keyPressed(Canvas.KEY_NUM5);
                }
                else if ((pointerX > 70) && (pointerX <= screenWidth - 30) && (pointerY > screenHeight / 4 + 225)
                        && (pointerY < screenHeight / 4 + 270))
                {
                    selectedIndex = 5;
                    setSelectedIndex(selectedIndex);

                    keyPressed(Canvas.KEY_NUM5);
                }

                break;

            case 3:

                // game code
                gameplay.resetTouch();

                break;

            case 9:

                // Pause Menu-----------------------------------

                if ((selectedIndex == 0) && (pointerX > 70) && (pointerX <= screenWidth - 30)
                        && (pointerY > screenHeight / 4 + 20) && (pointerY < screenHeight / 4 + 65))
                {
                    selectedIndex = 0;
                    setSelectedIndex(selectedIndex);

                    keyPressed(Canvas.KEY_NUM5);// for accepting the selected index as keypressed
                }
                else if ((selectedIndex == 1) && (pointerX > 70) && (pointerX <= screenWidth - 30)
                        && (pointerY > screenHeight / 4 + 65) && (pointerY < screenHeight / 4 + 110))
                {
                    selectedIndex = 1;
                    setSelectedIndex(selectedIndex);

                    keyPressed(Canvas.KEY_NUM5);
                }
                else if ((selectedIndex == 2) && (pointerX > 70) && (pointerX <= screenWidth - 30)
                        && (pointerY > screenHeight / 4 + 110) && (pointerY < screenHeight / 4 + 155))
                {
                    selectedIndex = 2;
                    setSelectedIndex(selectedIndex);

                    keyPressed(Canvas.KEY_NUM5);
                }
                else if ((selectedIndex == 3) && (pointerX > 70) && (pointerX <= screenWidth - 30)
                        && (pointerY > screenHeight / 4 + 155) && (pointerY < screenHeight / 4 + 200))
                {
                    selectedIndex = 3;
                    setSelectedIndex(selectedIndex);

                    keyPressed(Canvas.KEY_NUM5);
                }

                break;

            case 5:

                // The single touch target, x 70 to 170 and 25 pixels either side of the vertical
                // centre, selects row 0 and toggles the sound through KEY_NUM5.
                if ((pointerX > 70) && (pointerX <= 170) && (pointerY > screenHeight / 2 - 25)
                        && (pointerY < screenHeight / 2 + 25))
                {
                    selectedIndex = 0;
                    setSelectedIndex(selectedIndex);// current selected index here

                    keyPressed(Canvas.KEY_NUM5);
                }

                break;

            case 6:

                // A horizontal move of more than 10 pixels counts as a swipe. Pressing at x = 200
                // and lifting at 120 moves 80 pixels leftwards, which sends KEY_NUM6 and goes
                // forward a page; a rightward swipe sends KEY_NUM4.
                final int minSwipe = 10;

                if (Math.abs(pointerX - releaseX) > minSwipe)
                {
                    if (pointerX < releaseX)
                    {
                        keyPressed(Canvas.KEY_NUM4);
                    }
                    else
                    {
                        keyPressed(Canvas.KEY_NUM6);
                    }
                }

                break;
        }

        // The pause key's release is checked on the release point, while the other soft-key boxes
        // use the press point; each box also needs its held flag set by the press.
        if ((state == 3) && (gameplay.getState() == 1))
        {

            System.out.println("mLeftSoftKeyPressed : " + leftKeyHeld);

            if ((leftKeyHeld) && (releaseX > 0) && (releaseX <= 60) && (releaseY > 0) && (releaseY < 60))
            {
                keyPressed(-6);
            }

        }
        else if (state == 8)
        {
            if ((leftKeyHeld) && (pointerX > 15) && (pointerX <= 85) && (pointerY > screenHeight - 110)
                    && (pointerY < screenHeight - 70))
            {
                keyPressed(-6);// left softkey of the exit screen
            }
            if ((rightKeyHeld) && (pointerX > screenWidth - 80) && (pointerX <= screenWidth - 15)
                    && (pointerY > screenHeight - 110) && (pointerY < screenHeight - 70))
            {
                keyPressed(-7);// right softkey of the exit screen
            }
        }
        else
        {

            // not in the running game and not the exit state
            if (state == 3)
            {
                if ((leftKeyHeld) && (pointerX > 0) && (pointerX <= screenWidth / 2) && (pointerY > screenHeight - 60)
                    && (pointerY < screenHeight))
                {
                    keyPressed(-6);
                }
            }
            else
            {
                if ((leftKeyHeld) && (pointerX > 0) && (pointerX <= 60) && (pointerY > screenHeight - 60)
                        && (pointerY < screenHeight))
                {
                    keyPressed(-6);
                }
            }



            if (state == 3)
            {
                if ((rightKeyHeld) && (pointerX > screenWidth - (screenWidth / 2)) && (pointerX <= screenWidth)
                    && (pointerY > screenHeight - 60) && (pointerY < screenHeight))
                {
                    keyPressed(-7);
                }
            }
            else
            {
                if ((rightKeyHeld) && (pointerX > screenWidth - 60) && (pointerX <= screenWidth)
                        && (pointerY > screenHeight - 60) && (pointerY < screenHeight))
                {
                    keyPressed(-7);
                }
            }
        }

        // Runs after every release, so touch highlights only last while the finger is down.
        leftKeyHeld = false;
        rightKeyHeld = false;
        setSelectedIndex(-1);
        refresh();

    }

    /**
     * Only drags during the game and below y = 200 reach the level.
     */
    protected final void pointerDragged(int x, int y)
    {
        if ((state == 3) && (y > 200))
        {
            gameplay.pointerDragged(x, y);
        }
    }

    /**
     * Labels map to image indices without regard to case: Select or Yes to 1, Exit or No to 0,
     * Pause to 2, Reset to 3, Back or Clear to 4, next to 7, try to 8 and mainmenu to 9. The held
     * flag picks the pressed image. A null label clears that side, while a label that matches
     * nothing keeps the image chosen on the previous call.
     */
    public final void drawSoftKeys(Graphics g, String left, String right)
    {
        g.setColor(0xffffff);// set color white

        // determine the images to draw----
        if (left != null)
        {
            if ((softKeyImages[1] != null) && (softKeyFocusImages[1] != null)
                    && ((left.equalsIgnoreCase("Select")) || (left.equalsIgnoreCase("Yes"))))
            {
                if (leftKeyHeld)
                {
                    leftSoftKeyImage = softKeyFocusImages[1];
                }
                else
                {
                    leftSoftKeyImage = softKeyImages[1];
                }
            }
            else if ((softKeyImages[0] != null) && (softKeyFocusImages[0] != null)
                    && ((left.equalsIgnoreCase("Exit")) || (left.equalsIgnoreCase("No"))))
            {
                if (leftKeyHeld)
                {
                    leftSoftKeyImage = softKeyFocusImages[0];
                }
                else
                {
                    leftSoftKeyImage = softKeyImages[0];
                }
            }
            else if ((softKeyImages[2] != null) && (softKeyFocusImages[2] != null)
                    && (left.equalsIgnoreCase("Pause")))
            {
                if (leftKeyHeld)
                {
                    leftSoftKeyImage = softKeyFocusImages[2];
                }
                else
                {
                    leftSoftKeyImage = softKeyImages[2];
                }
            }
            else if ((softKeyImages[3] != null) && (softKeyFocusImages[3] != null)
                    && (left.equalsIgnoreCase("Reset")))
            {
                if (leftKeyHeld)
                {
                    leftSoftKeyImage = softKeyFocusImages[3];
                }
                else
                {
                    leftSoftKeyImage = softKeyImages[3];
                }
            }
            else if ((softKeyImages[4] != null) && (softKeyFocusImages[4] != null)
                    && ((left.equalsIgnoreCase("Back")) || (left.equalsIgnoreCase("Clear"))))
            {
                if (leftKeyHeld)
                {
                    leftSoftKeyImage = softKeyFocusImages[4];
                }
                else
                {
                    leftSoftKeyImage = softKeyImages[4];
                }
            }
            else if ((softKeyImages[7] != null) && (softKeyFocusImages[7] != null)
                    && (left.equalsIgnoreCase("next")))
            {
                if (leftKeyHeld)
                {
                    leftSoftKeyImage = softKeyFocusImages[7];
                }
                else
                {
                    leftSoftKeyImage = softKeyImages[7];
                }
            }
            else if ((softKeyImages[8] != null) && (softKeyFocusImages[8] != null)
                    && (left.equalsIgnoreCase("try")))
            {
                if (leftKeyHeld)
                {
                    leftSoftKeyImage = softKeyFocusImages[8];
                }
                else
                {
                    leftSoftKeyImage = softKeyImages[8];
                }
            }

            else if ((softKeyImages[9] != null)
                    && (softKeyFocusImages[9] != null) && (left.equalsIgnoreCase("mainmenu")))
            {
                if (leftKeyHeld)
                {
                    leftSoftKeyImage = softKeyFocusImages[9];
                }
                else
                {
                    leftSoftKeyImage = softKeyImages[9];
                }
            }

        }
        else
        {
            leftSoftKeyImage = null;
        }


        if (right != null)
        {
            // Unlike the left side, the right-side checks test only the normal image for null
            // before picking either form.
            if ((softKeyImages[1] != null)
                    && ((right.equalsIgnoreCase("Select")) || (right.equalsIgnoreCase("Yes"))))
            {
                if (rightKeyHeld)
                {
                    rightSoftKeyImage = softKeyFocusImages[1];
                }
                else
                {
                    rightSoftKeyImage = softKeyImages[1];
                }

            }
            else if ((softKeyImages[0] != null)
                    && ((right.equalsIgnoreCase("Exit")) || (right.equalsIgnoreCase("No"))))
            {
                if (rightKeyHeld)
                {
                    rightSoftKeyImage = softKeyFocusImages[0];
                }
                else
                {
                    rightSoftKeyImage = softKeyImages[0];
                }
            }
            else if ((softKeyImages[2] != null) && (right.equalsIgnoreCase("Pause")))
            {
                if (rightKeyHeld)
                {
                    rightSoftKeyImage = softKeyFocusImages[2];
                }
                else
                {
                    rightSoftKeyImage = softKeyImages[2];
                }
            }
            else if ((softKeyImages[3] != null) && (right.equalsIgnoreCase("Reset")))
            {
                if (rightKeyHeld)
                {
                    rightSoftKeyImage = softKeyFocusImages[3];
                }
                else
                {
                    rightSoftKeyImage = softKeyImages[3];
                }
            }
            else if ((softKeyImages[4] != null)
                    && ((right.equalsIgnoreCase("Back")) || (right.equalsIgnoreCase("Clear"))))
            {
                if (rightKeyHeld)
                {
                    rightSoftKeyImage = softKeyFocusImages[4];
                }
                else
                {
                    rightSoftKeyImage = softKeyImages[4];
                }
            }
            else if ((softKeyImages[7] != null) && (right.equalsIgnoreCase("next")))
            {
                if (rightKeyHeld)
                {
                    rightSoftKeyImage = this.softKeyFocusImages[7];
                }
                else
                {
                    rightSoftKeyImage = this.softKeyImages[7];
                }
            }
            else if ((softKeyImages[8] != null) && (right.equalsIgnoreCase("try")))
            {
                if (rightKeyHeld)
                {
                    rightSoftKeyImage = this.softKeyFocusImages[8];
                }
                else
                {
                    rightSoftKeyImage = this.softKeyImages[8];
                }
            }

            else if ((softKeyImages[9] != null) && (right.equalsIgnoreCase("mainmenu")))
            {
                if (rightKeyHeld)
                {
                    rightSoftKeyImage = this.softKeyFocusImages[9];
                }
                else
                {
                    rightSoftKeyImage = this.softKeyImages[9];
                }
            }

        }
        else
        {
            rightSoftKeyImage = null;
        }


        // -----------------
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        // -----------------

        // draw
        // left first

        if (leftSoftKeyImage != null)
        {
            // The pause key is drawn in the top-left corner, over the in-game pause touch box.
            // Other left keys sit at the bottom-left, or on the exit screen with their bottom at
            // screenHeight - 70, 15 pixels in, inside that screen's touch box.
            if ((leftSoftKeyImage == softKeyImages[2])
                    || (leftSoftKeyImage == softKeyFocusImages[2]))
            {
                // the pause key sits in the top left corner
                g.drawImage(leftSoftKeyImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            }
            else
            {
                if (state == 8)
                {
                    g.drawImage(leftSoftKeyImage, 15, screenHeight - 70, Graphics.LEFT | Graphics.BOTTOM);
                }
                else
                {
                    g.drawImage(leftSoftKeyImage, 5, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                }
            }
        }

        // right
        if (rightSoftKeyImage != null)
        {
            // On the exit screen the right key ends 12 pixels from the right edge with its bottom
            // at screenHeight - 70.
            if (state == 8)
            {
                g.drawImage(rightSoftKeyImage, screenWidth - 2 - 10, screenHeight - 70, Graphics.RIGHT
                        | Graphics.BOTTOM);
            }
            else
            {
                g.drawImage(rightSoftKeyImage, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }
    }

    // sorts scores (and their names) in descending order
    private static void sortScores(int p, int r)
    {

        // Quicksort with a Hoare-style partition that recurses into the left part and loops on the
        // right part. For 10, 20, 30, 40, 50, 60 the pivot is scores[2] = 30, and three swaps give
        // 60, 50, 40, 30, 20, 10 with i = 3 and j = 2; it then sorts 0 to 2 recursively and 3 to 5
        // in the loop.
        while (p < r)
        {
            int i = p;
            int j = r;

            // The midpoint is written as p + (r - p) / 2, which cannot overflow the way (p + r) /
            // 2 can.
            int pivot = scores[p + (r - p) / 2];

            while (i <= j)
            {

                // Moving i past larger values and j past smaller ones puts the larger scores
                // first, giving descending order.
                while (scores[i] > pivot)
                {
                    ++i;
                }
                while (scores[j] < pivot)
                {
                    --j;
                }

                // A swap also happens when i equals j, and both pointers then move past that index
                // so the partition loop ends.
                if (j >= i)
                {
                    int swapScore = scores[i];
                    String swapName = names[i];

                    scores[i] = scores[j];
                    names[i] = names[j];

                    scores[j] = swapScore;
                    names[j] = swapName;

                    ++i;
                    --j;
                }
            }

            if (p < j)
            {
                sortScores(p, j);
            }

            p = i;
        }
    }

    /**
     * Each show starts a new thread on this Runnable; hideNotify clears the reference, which ends
     * the older loop.
     */
    public final void showNotify()
    {
        thread = new Thread(this);
        thread.start();

        // Returning from a hide restarts the music except in the game, loading and splash states,
        // and clears the paused flag so loading can continue.
        if (paused)
        {
            if ((state != 3) && (state != 1) && (state != 0))
            {
                SoundManager.getInstance().play();
            }
            paused = false;
        }
    }

    /**
     * Clearing the thread ends the running loop at its next check. On the first hide, active play
     * switches to the pause menu and the music is paused; later hides before a show do nothing
     * more.
     */
    public final void hideNotify()
    {
        thread = null;

        if (!paused)
        {
            paused = true;

            if ((state == 3) && (gameplay.getState() == 1))
            {
                setState((byte) 9);
            }

            SoundManager.getInstance().pause();
        }
    }

}
