import javax.microedition.rms.RecordStore;

/**
 * The rules of a run: gravity, moves, locking, line clears, score, levels,
 * the held and next pieces, play time, the tutorial clock and the end of the game.
 */
public final class GameEngine {

    /** false while the tutorial script moves the pieces: no gravity */
    public static boolean active;

    /** 0 while a piece falls, 14 when play goes on with the next piece, 15 once the game is over */
    public static int phase;

    /** points for one to four rows cleared at once, times the level */
    static final int[] LINE_SCORES = {100, 300, 500, 800};

    public ScoreData stats;

    public Piece currentPiece;

    public boolean running;

    /** the hint of the tutorial played */
    public int hintId;

    int bestLines;

    private Board board;

    private HoldPanel holdPanel;

    private NextPanel nextPanel;

    private boolean paused;

    private boolean held;

    private boolean leftHeld;

    private boolean rightHeld;

    private boolean downHeld;

    private long clock;

    private int fallTime;

    private int heldTime;

    private int repeatTime;

    private int tutorialClock;

    public GameEngine(Board board, HoldPanel holdPanel, NextPanel nextPanel,
            StatsLeftPanel statsLeftPanel, StatsRightPanel statsRightPanel) {
        this.board = board;
        this.holdPanel = holdPanel;
        this.nextPanel = nextPanel;
    }

    /**
     * A new run.
     * @param level the difficulty 0-2: the run starts at level 1, 5 or 9
     */
    public final void init(int level, int bestLines) {
        this.bestLines = bestLines;
        // Mode 1 (hard) halves the fall interval in update through the shift by stats.mode.
        stats = new ScoreData(level, TetrisMania.hardMode ? 1 : 0);
        stats.level = startLevel(level);
        hintId = level;
        nextPanel.setStats(stats);
        // The queue is filled before the first spawn, because spawnPiece takes element 0.
        while (nextPanel.queue.size() < 4) {
            nextPanel.queue.addElement(new Piece(board));
        }
        // Phase 14 makes the next update spawn the first piece.
        phase = 14;
    }

    static int startLevel(int difficulty) {
        return 1 + difficulty * 4;
    }

    public final void start() {
        running = true;
        active = !GameScreen.tutorialActive;
        // The clock restarts here so that time before the start isn't counted as play time.
        clock = System.currentTimeMillis();
        Settings.playSound("gamestart");
        Settings.playMusic("atom");
    }

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
        // The clock restarts so that the paused span isn't added to play time.
        clock = System.currentTimeMillis();
    }

    public final boolean isPaused() {
        return paused;
    }

    /** @return ms since the last call */
    public final long updateClock() {
        long now = System.currentTimeMillis();
        long ms = now - clock;
        clock = now;
        return ms;
    }

    /** @return true when a repaint is due */
    public final boolean update(long ms) {
        if (phase == 15) {
            // the GAME OVER message is closed
            phase = 0;
            // Demo mode goes to textdisplay with 4 instead of the records.
            MidletBridge.switchScreen(TetrisMania.demoMode ? "textdisplay" : "records",
                    TetrisMania.demoMode ? new Integer(4) : null);
            return false;
        }
        // the clock shows seconds
        boolean repaint = (stats.time + ms) / 1000 != stats.time / 1000;
        stats.time += ms;
        if (!active) {
            tutorialClock += ms;
            // The tutorial time is in tenths of a second; for example, 2350 ms gives 23.
            GameScreen.tutorialTime = tutorialClock / 100;
        }
        // The tick that spawns a piece applies no gravity and no key repeat.
        if (phase == 14) {
            phase = 0;
            if (currentPiece == null) {
                currentPiece = spawnPiece();
            }
            return true;
        }
        if (active) {
            fallTime += ms;
            // The fall interval is 1000 ms at level 1, 75 ms less per level, never under 50, and
            // halved in hard mode. For example, level 9 gives 400 ms, or 200 ms in hard mode.
            if (fallTime >= (Math.max(50, 1000 - (stats.level - 1) * 75) >> stats.mode)) {
                fallTime = 0;
                moveDown();
                repaint = true;
            }
        }
        if (leftHeld | rightHeld | downHeld) {
            heldTime += ms;
            repeatTime += ms;
            // Held keys repeat every 50 ms. Down repeats at once, but left and right repeat only
            // after 200 ms held.
            if (repeatTime >= 50) {
                repeatTime = 0;
                if (downHeld) {
                    moveDown();
                }
                if (heldTime > 200 && leftHeld) {
                    moveLeft();
                }
                if (heldTime > 200 && rightHeld) {
                    moveRight();
                }
                repaint = true;
            }
        }
        return repaint;
    }

    public final void moveLeft() {
        if (currentPiece != null) {
            currentPiece.move(-1, 0);
        }
    }

    public final void moveRight() {
        if (currentPiece != null) {
            currentPiece.move(1, 0);
        }
    }

    public final void rotate() {
        if (currentPiece != null) {
            currentPiece.rotate();
        }
    }

    /** One row down; the piece locks when it can't go. */
    public final void moveDown() {
        if (currentPiece != null && !currentPiece.move(0, -1)) {
            lock();
        }
    }

    public final void dropPiece() {
        if (currentPiece != null) {
            // A hard drop moves until blocked, then locks at once.
            while (currentPiece.move(0, -1)) {
            }
            lock();
        }
    }

    /** Swap the piece with the held one, once a piece. */
    public final void holdPiece() {
        if (currentPiece == null || held) {
            return;
        }
        Piece piece = holdPanel.piece;
        holdPanel.piece = currentPiece;
        // Reset the piece going into hold so it comes back from the start position.
        currentPiece.reset();
        // The first hold takes the next piece from the queue. Only spawnPiece clears held, so a
        // swapped-in piece can't be held again.
        currentPiece = piece == null ? spawnPiece() : enter(piece);
        held = true;
    }

    public final void setLeftHeld(boolean down) {
        leftHeld = down;
        // Any change of these keys restarts the 200 ms delay, including a release.
        heldTime = 0;
    }

    public final void setRightHeld(boolean down) {
        rightHeld = down;
        heldTime = 0;
    }

    public final void setDownHeld(boolean down) {
        downHeld = down;
        heldTime = 0;
    }

    /** Take the first of the next pieces and top the queue up to four. */
    public final Piece spawnPiece() {
        Piece piece = (Piece)nextPanel.queue.elementAt(0);
        nextPanel.queue.removeElementAt(0);
        while (nextPanel.queue.size() < 4) {
            nextPanel.queue.addElement(new Piece(board));
        }
        held = false;
        return enter(piece);
    }

    /** Put a piece at the top of the well; the game is over when it does not fit. */
    private Piece enter(Piece piece) {
        piece.reset();
        piece.showGhost = TetrisMania.ghostEnabled;
        Board.currentPiece = piece;
        // A move of (0, 0) only tests whether the piece fits where it entered.
        if (!piece.move(0, 0)) {
            gameOver();
        }
        return piece;
    }

    private void lock() {
        int rows = board.place(currentPiece);
        // No piece exists until the next update spawns one under phase 14.
        currentPiece = null;
        Board.currentPiece = null;
        fallTime = 0;
        phase = 14;
        if (rows == 0) {
            Settings.playSound(board.inDanger() ? "critical" : "lock");
            return;
        }
        // A piece spans at most four rows, so rows is 1 to 4 here. For example, four rows at level
        // 5 score 800 * 5 = 4000.
        stats.score += LINE_SCORES[rows - 1] * stats.level;
        stats.lines += rows;
        // The level is the starting level plus one per 10 lines, and it never goes down. For
        // example, difficulty 1 with 23 lines gives 5 + 2 = 7.
        int level = startLevel(stats.difficulty) + stats.lines / 10;
        if (level > stats.level) {
            stats.level = level;
            Settings.playSound("levelup");
        } else {
            // On a level-up, its sound replaces the clear sound.
            Settings.playSound(rows == 4 ? "tetris" : "clear" + rows);
        }
    }

    /** Keep the run in the records, discard the saved game and show GAME OVER. */
    private void gameOver() {
        phase = 15;
        paused = true;
        Settings.stopMusic();
        Settings.playSound("end");
        if (!TetrisMania.demoMode) {
            ScoreData[] best = TetrisMania.highScores[stats.difficulty];
            // Records are kept by difficulty, then mode, and are replaced only by a strictly
            // higher score; the stats object itself is stored.
            if (stats.score > best[stats.mode].score) {
                best[stats.mode] = stats;
            }
        }
        // The best score and best lines are kept in demo mode too.
        TetrisMania.bestScore = Math.max(TetrisMania.bestScore, stats.score);
        TetrisMania.bestLines = Math.max(TetrisMania.bestLines, stats.lines);
        TetrisMania.saveRecords(true, true, false);
        try {
            RecordStore store = RecordStore.openRecordStore("tmania", true);
            // Emptying record 3 removes the saved game, so the menu no longer offers to continue.
            store.setRecord(3, new byte[0], 0, 0);
            store.closeRecordStore();
        } catch (Exception e) {
            // no saved game
        }
        MidletBridge.pushScreen("message", new Integer(4));
    }
}
