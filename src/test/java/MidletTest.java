/*
 * Plays one shared MIDlet through keys and checks menus, setup, piece control, scoring, hold,
 * tutorial, pause toggles, saving, game over, records and the text pages. Each test starts on the
 * menu with no engine running, and several tests put back the static flags they change. A few
 * tests build a GameEngine on a fresh Board and call it directly, while the rest go through Phone
 * and wait on the emulator's threads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The full game, run headless in MicroEmulator and played through its keys.
 */
public class MidletTest {

    /**
     * Runs once for the class, so all tests share one MIDlet and its static state.
     */
    @BeforeClass
    public static void startMidlet() {
        Phone.start("tetrismania.jad");
    }

    @Before
    public void backToMenu() {
        // Switching to the menu ends any game left by the previous test, and the wait lasts until
        // the game screen has let go of its engine, so no test picks up an old one.
        MidletBridge.switchScreen("menu", null);
        Phone.waitFor(() -> GameScreen.instance == null || GameScreen.instance.engine == null);
    }

    /** Start a game the way SetupScreen does, and wait until keys are taken. */
    private static GameEngine newGame(boolean tutorial) {
        // This flag decides whether the tutorial message comes up before play.
        TetrisMania.tutorialEnabled = tutorial;
        MidletBridge.loadScreen("tetrispreload", "tetris");
        // The game is ready only when it has a current piece and the preload screen is gone.
        Phone.waitFor(() -> GameScreen.instance != null && GameScreen.instance.engine != null
                && GameScreen.instance.engine.currentPiece != null && !MidletBridge.isScreenActive("tetrispreload"));
        GameEngine engine = GameScreen.instance.engine;
        // The wait uses the engine's own time counter, so the keys that follow are not sent too
        // early.
        Phone.waitFor(() -> engine.stats.time >= 500);
        return engine;
    }

    @Test
    public void startEndsOnTheMenuWhoseKeysOpenItsItems() {
        assertNull(TetrisMania.splashImage);
        assertNotNull(MidletBridge.softKeyBar);
        Phone.action(Canvas.UP);
        Phone.action(Canvas.FIRE);
        assertTrue(MidletBridge.isScreenActive("message"));
        assertEquals(0, ((InfoScreen)Phone.screen("message")).state);
    }

    @Test
    public void textsWrapAtLineBreaksAndSpaces() {
        // Each name in the credits follows a space, which is where wrapping may break the line.
        String credits = MidletBridge.getText(65);
        assertTrue(credits.indexOf(" THE TETRIS COMPANY") > 0 && credits.indexOf(" ALEXEY PAJITNOV") > 0
                && credits.indexOf(" ROGER DEAN") > 0);
        // The width 4 * 7 fits four characters here. 'AB CDE' breaks at the space, and the newline
        // forces a break before 'F'. 'LONGWORD' has no space, so it is cut into LONG and WORD.
        char[][] lines = BitmapFont.get("defaultfont").wrap("AB CDE\nF LONGWORD", 4 * 7);
        String[] expected = {"AB", "CDE", "F", "LONG", "WORD"};
        assertEquals(expected.length, lines.length);
        for (int i = 0; i < lines.length; i++) {
            assertEquals(expected[i], new String(lines[i]));
        }
    }

    @Test
    public void setupStartsTheChosenModeAndDifficulty() {
        TetrisMania.hardMode = false;
        TetrisMania.startLevel = 0;
        TetrisMania.tutorialEnabled = true;
        // Code 1 opens setup. DOWN steps to the next row and LEFT or RIGHT change its value; this
        // sequence gives mode 1, difficulty 1 and start level 5.
        Phone.choose("menu", 1);
        Phone.action(Canvas.RIGHT);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.RIGHT);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.LEFT);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        // A message may come up before the game starts; -7 answers it so play goes on.
        if (MidletBridge.isScreenActive("message")) {
            Phone.press(-7);
        }
        Phone.waitFor(() -> MidletBridge.isScreenActive("tetris") && GameScreen.instance.engine != null);
        ScoreData stats = GameScreen.instance.engine.stats;
        assertEquals(1, stats.mode);
        assertEquals(1, stats.difficulty);
        assertEquals(5, stats.level);
        assertFalse(GameScreen.tutorialActive);
        // Put back so that later games do not start in hard mode.
        TetrisMania.hardMode = false;
    }

    @Test
    public void keysMoveTurnDropAndHoldThePiece() {
        GameEngine engine = newGame(false);
        Piece piece = engine.currentPiece;
        int x = piece.x;
        Phone.action(Canvas.LEFT);
        // Keys are handled on the emulator's threads, so each effect is awaited rather than
        // checked at once.
        Phone.waitFor(() -> piece.x == x - 1);
        // The '6' key moves the piece right, which undoes the LEFT.
        Phone.press('6');
        Phone.waitFor(() -> piece.x == x);
        int rotation = piece.rotation;
        Phone.action(Canvas.UP);
        Phone.waitFor(() -> piece.rotation == (rotation + 1) % 4);
        int y = piece.y;
        Phone.action(Canvas.FIRE);
        // Row numbers grow upward, so a smaller y means FIRE moved the piece down.
        Phone.waitFor(() -> piece.y < y);
        assertTrue(piece.showGhost);
        Phone.press('*');
        // '*' holds the piece, and the engine brings in the next one.
        Phone.waitFor(() -> GameScreen.instance.holdPanel.piece == piece);
        Piece next = engine.currentPiece;
        int ghostY = next.ghostY;
        // '0' drops the piece at once. It lands on the row its ghost showed, and a new piece takes
        // over.
        Phone.press('0');
        Phone.waitFor(() -> engine.currentPiece != next);
        assertEquals(ghostY, next.y);
    }

    /**
     * Builds an engine on the given board with empty hold and next panels and a spawned piece, so
     * tests can call it without the game thread.
     */
    private static GameEngine engine(Board board) {
        GameEngine engine = new GameEngine(board, new HoldPanel(), new NextPanel(), null, null);
        engine.init(0, 0);
        engine.currentPiece = engine.spawnPiece();
        return engine;
    }

    /**
     * Cells run row by row, ten to a row, from the bottom row at index 0. Every cell gets 3 except
     * column gap, which stays empty as -1. For example, fill(board, 2, 9) fills indexes 0 to 19
     * except 9 and 19.
     */
    private static void fill(Board board, int rows, int gap) {
        for (int i = 0; i < rows * 10; i++) {
            board.cells[i] = (byte)(i % 10 == gap ? -1 : 3);
        }
    }

    @Test
    public void piecesStopAtWallsAndStackAndTurnOffTheWall() {
        Board board = new Board(0);
        Piece piece = engine(board).currentPiece;
        // Type 0 in rotation 1 stands upright in column x + 2, so nine moves left stop at x = -2
        // against the wall.
        piece.type = 0;
        piece.rotation = 1;
        for (int i = 0; i < 9; i++) {
            piece.move(-1, 0);
        }
        assertEquals(-2, piece.x);
        assertTrue(piece.rotate());
        assertEquals(0, piece.x);
        // Index is row * 10 + column. After rotating, cells at row 19, column 4 and row 18, column
        // 2 block the move right and the step down, and each failed move leaves x at 0.
        board.cells[19 * 10 + 4] = 1;
        board.cells[18 * 10 + 2] = 1;
        assertFalse(piece.move(1, 0));
        assertFalse(piece.move(0, -1));
        assertEquals(0, piece.x);
    }

    @Test
    public void clearedRowsScoreByTheLevelAndRaiseIt() {
        Board board = new Board(0);
        GameEngine engine = engine(board);
        // Four full rows are left with column 0 open. The upright piece at x = -2 fills that
        // column and clears all four for 800 points.
        fill(board, 4, 0);
        engine.currentPiece.type = 0;
        engine.currentPiece.rotation = 1;
        engine.currentPiece.x = -2;
        engine.dropPiece();
        assertEquals(800, engine.stats.score);
        assertEquals(4, engine.stats.lines);
        // With the count set to 8, clearing two more rows makes 10 lines, which should raise the
        // level to 2.
        engine.stats.lines = 8;
        fill(board, 2, 9);
        // update spawns the next piece, which is then set upright over column 9 with x = 7.
        engine.update(0);
        engine.currentPiece.type = 0;
        engine.currentPiece.rotation = 1;
        engine.currentPiece.x = 7;
        engine.dropPiece();
        assertEquals(800 + 300, engine.stats.score);
        assertEquals(2, engine.stats.level);
        // Rows 0 and 1 are cleared, and the piece's two remaining cells fall into column 9 only,
        // so cell 0 is empty again.
        assertEquals(-1, board.cells[0]);
    }

    @Test
    public void aPieceIsHeldOnceUntilTheNextOne() {
        Board board = new Board(0);
        HoldPanel hold = new HoldPanel();
        GameEngine engine = new GameEngine(board, hold, new NextPanel(), null, null);
        engine.init(0, 0);
        engine.currentPiece = engine.spawnPiece();
        Piece first = engine.currentPiece;
        // The first hold stores the piece and brings in a new one. A second hold before any new
        // piece spawns changes nothing.
        engine.holdPiece();
        Piece second = engine.currentPiece;
        engine.holdPiece();
        assertSame(first, hold.piece);
        assertSame(second, engine.currentPiece);
        engine.dropPiece();
        // update spawns a new piece, which allows holding again. The held piece comes back reset
        // to the spawn row Board.SHOWN - 1.
        engine.update(0);
        engine.holdPiece();
        assertSame(first, engine.currentPiece);
        assertEquals(Board.SHOWN - 1, first.y);
    }

    @Test
    public void tutorialPlaysItsScriptOrIsSkipped() {
        // This value is static and shared, so it is reset to 0 at the end.
        TetrisMania.startLevel = 2;
        newTutorial();
        assertTrue(Phone.text("message").indexOf(MidletBridge.getText(63)) >= 0);
        // -7 runs the scripted tutorial. It ends with 4 lines cleared and the engine still active.
        Phone.press(-7);
        Phone.waitFor(() -> !GameScreen.tutorialActive);
        assertEquals(4, GameScreen.instance.engine.stats.lines);
        assertTrue(GameEngine.active);
        backToMenu();
        newTutorial();
        // -6 on the same message skips the tutorial, and the game goes on unpaused.
        Phone.press(-6);
        assertFalse(GameScreen.tutorialActive);
        assertTrue(GameEngine.active);
        assertFalse(GameScreen.instance.engine.isPaused());
        TetrisMania.startLevel = 0;
    }

    private static void newTutorial() {
        TetrisMania.tutorialEnabled = true;
        MidletBridge.loadScreen("tetrispreload", "tetris");
        Phone.waitFor(() -> MidletBridge.isScreenActive("message"));
        // A tutorial game first shows the message screen in state 3.
        assertEquals(3, ((InfoScreen)Phone.screen("message")).state);
    }

    @Test
    public void pauseMenuTogglesAreKeptInTheRecords() {
        GameEngine engine = newGame(false);
        // -6 during play pauses the game and opens the pause menu.
        Phone.press(-6);
        assertTrue(MidletBridge.isScreenActive("pausemenu"));
        assertTrue(engine.isPaused());
        boolean music = Settings.isMusicOn();
        boolean effects = Settings.isEffectsOn();
        boolean ghost = TetrisMania.ghostEnabled;
        // Three DOWN and FIRE pairs toggle music, effects and the ghost once each.
        for (int i = 0; i < 3; i++) {
            Phone.action(Canvas.DOWN);
            Phone.action(Canvas.FIRE);
        }
        assertEquals(!ghost, engine.currentPiece.showGhost);
        // Reading the records again shows the toggles were saved, not just held in memory.
        TetrisMania.loadRecords();
        assertEquals(!music, Settings.isMusicOn());
        assertEquals(!effects, Settings.isEffectsOn());
        assertEquals(!ghost, TetrisMania.ghostEnabled);
        // The next entry opens a text page. The first -6 leaves it, and the second resumes play.
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        assertTrue(MidletBridge.isScreenActive("textdisplay"));
        Phone.press(-6);
        Phone.press(-6);
        assertTrue(MidletBridge.isScreenActive("tetris"));
        assertFalse(engine.isPaused());
        // The ghost is turned back on for later tests.
        TetrisMania.ghostEnabled = true;
    }

    @Test
    public void aGameSavedOnExitContinuesAsItWas() {
        GameEngine engine = newGame(false);
        // A piece is held first, so the saved game has a hold slot to restore.
        Phone.press('*');
        Phone.waitFor(() -> GameScreen.instance.holdPanel.piece != null);
        Phone.press(-6);
        // The score is changed while paused so the restored value can be told apart from points
        // earned in play.
        engine.stats.score = 4321;
        byte[] cells = (byte[])GameScreen.instance.board.cells.clone();
        int held = GameScreen.instance.holdPanel.piece.type;
        int[] next = new int[4];
        for (int i = 0; i < 4; i++) {
            next[i] = ((Piece)GameScreen.instance.nextPanel.queue.elementAt(i)).type;
        }
        // UP, FIRE, FIRE picks exit on the pause menu and confirms it. This saves the game and
        // goes back to the menu.
        Phone.action(Canvas.UP);
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.FIRE);
        assertTrue(MidletBridge.isScreenActive("menu"));
        Phone.waitFor(() -> GameScreen.instance.engine == null);
        // Code 0 continues the saved game.
        Phone.choose("menu", 0);
        Phone.waitFor(() -> MidletBridge.isScreenActive("tetris") && GameScreen.instance.engine != null
                && GameScreen.instance.engine.running);
        GameScreen game = GameScreen.instance;
        assertArrayEquals(cells, game.board.cells);
        assertEquals(held, game.holdPanel.piece.type);
        // On resume, the first piece in the saved queue becomes the current one and the rest move
        // up one place, so queue entry i comes back at i - 1.
        assertEquals(next[0], game.engine.currentPiece.type);
        for (int i = 1; i < 4; i++) {
            assertEquals(next[i], ((Piece)game.nextPanel.queue.elementAt(i - 1)).type);
        }
        assertEquals(4321, game.engine.stats.score);
        assertFalse(GameScreen.tutorialActive);
    }

    @Test
    public void gameOverKeepsTheRunAndDiscardsTheSavedGame() {
        GameEngine engine = newGame(false);
        // A saved game is written first, so the test can see game over discard it.
        TetrisMania.saveRecords(true, true, true);
        engine.stats.score = 1234;
        // Twenty-one rows filled except column 9 leave no room, so the drop by '0' ends the game.
        fill(GameScreen.instance.board, 21, 9);
        Phone.press('0');
        Phone.waitFor(() -> MidletBridge.isScreenActive("message"));
        // State 4 is the game-over message; -7 moves on to the records.
        assertEquals(4, ((InfoScreen)Phone.screen("message")).state);
        Phone.press(-7);
        Phone.waitFor(() -> MidletBridge.isScreenActive("records"));
        // The score is filed under the run's difficulty and mode, and loading shows no saved game
        // is left.
        assertEquals(1234, TetrisMania.highScores[engine.stats.difficulty][engine.stats.mode].score);
        assertTrue(TetrisMania.bestScore >= 1234);
        assertNull(TetrisMania.loadSavedGameScore());
    }

    @Test
    public void recordsAreShownAndReset() {
        // Code 2 opens the records. There, -7 asks in message state 1, and a second -7 confirms
        // the reset to 0.
        TetrisMania.highScores[0][0].score = 99;
        Phone.choose("menu", 2);
        assertTrue(MidletBridge.isScreenActive("records"));
        Phone.press(-7);
        assertEquals(1, ((InfoScreen)Phone.screen("message")).state);
        Phone.press(-7);
        assertTrue(MidletBridge.isScreenActive("records"));
        assertEquals(0, TetrisMania.highScores[0][0].score);
        Phone.press(-6);
        assertTrue(MidletBridge.isScreenActive("menu"));
    }

    @Test
    public void aboutHelpAndHowToPlayPages() {
        Phone.choose("menu", 5);
        // Code 5 shows the version, code 4 the help text and code 3 the paged how-to-play text.
        assertTrue(Phone.text("textdisplay").indexOf("VERSION 1.0.0") >= 0);
        Phone.press(-6);
        Phone.choose("menu", 4);
        assertTrue(Phone.text("textdisplay").startsWith(MidletBridge.getText(73).substring(0, 20)));
        Phone.press(-6);
        Phone.choose("menu", 3);
        TextPanel panel = (TextPanel)Phone.widget("textdisplay", TextPanel.class);
        // RIGHT turns the page from text 4 to text 68 while the label starts like text 62; two '4'
        // presses then reach text 22.
        assertEquals(MidletBridge.getText(4), panel.text);
        Phone.action(Canvas.RIGHT);
        assertEquals(MidletBridge.getText(68), panel.text);
        assertTrue(Phone.text("textdisplay").startsWith(MidletBridge.getText(62).substring(0, 20)));
        Phone.press('4');
        Phone.press('4');
        assertEquals(MidletBridge.getText(22), panel.text);
        Phone.press(-6);
        assertTrue(MidletBridge.isScreenActive("menu"));
    }
}
