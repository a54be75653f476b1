/*
 * Top-level event handler plus the game's shared static state and its persistence. Lifecycle
 * events load and draw the splash and credits, register the screens, load resources, draw the soft
 * keys and switch to the menu. Options, best score and lines, and a three-by-two high-score table
 * live in static fields. They are stored in record store tmania: record 1 holds a flag byte and
 * two shorts, record 2 holds six 13-byte scores, and record 3 holds a 314-byte game snapshot.
 * loadResources ends by calling loadRecords, which falls back to resetRecords and its save on any
 * missing or short data; restoreGame decodes record 3 through parseGameState.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Root class.
 * 
 * Catches all top-level events like initialization
 * and output all extra pop-up graphical components
 * like credits at the moment.
 */
public class TetrisMania implements EventHandler {
    
    /**
     * Three rows by two columns, the sizes of difficultyNames and modeNames; stored row by row in
     * record 2.
     */
    public static ScoreData[][] highScores = new ScoreData[3][2];   
    
    /**
     * Saved as a signed short, so values above 32767 read back negative: 40000 returns as -25536.
     * bestLines is stored the same way.
     */
    public static int bestScore;

    public static int bestLines;

    public static int startLevel;
    
    public static boolean ghostEnabled;
    
    public static boolean tutorialEnabled;
    
    /**
     * loadRecords forces this to false in demo builds.
     */
    public static boolean hardMode = false;

    public static boolean debugMode = false;

    public static String appTitle = "TETRIS MANIA";
    
    /**
     * Replaced in loadResources by the descriptor's MIDlet-Version when present.
     */
    public static String appVersion = "1.0.0";
    
    public static String[] difficultyNames = new String[3];
    
    public static String[] modeNames = new String[2];
    
    public static boolean logEnabled = true;

    /**
     * Loaded on event 32770, drawn on 32772 and released by showMenu.
     */
    public static Image splashImage;

    public static boolean demoMode = false;
    
    public static final void log(String msg) {
        if (logEnabled) {
            System.out.println(msg);
        }
    }
    
    /**
     * Handle event.
     * @see EventHandler#handleEvent(int, int, Object).
     */
    public final boolean handleEvent(int eventType, int key, Object data) {
        // Set true only for events 32768, 32770, 32801 and 32803; the other handled events return
        // false.
        boolean inhibitEvent = false;
        
        switch (eventType) {
        case 32768 :
            inhibitEvent = true;
            break;
        case 32769 : 
            drawCredits((Graphics)data);
            break;
        case 32770 :
            // A missing or unreadable splash leaves splashImage null and the exception is dropped.
            try {
                splashImage = Image.createImage("/splash.png");
            } catch (Exception e) {     
            }
            inhibitEvent = true;
            break;
        case 32772 :
            drawSplashImage((Graphics)data);
            break;
        case 32800 : 

            // register the screens
            MidletBridge.registerScreen("tetrispreload", new PreloadScreen());
            // Screens are registered under names that other code switches to, such as menu in
            // showMenu and textdisplay for InfoDialog's timer.
            MidletBridge.registerScreen("tetris", new GameScreen());
            MidletBridge.registerScreen("menu", new GameFlags());
            MidletBridge.registerScreen("pausemenu", new PauseMenuScreen());
            MidletBridge.registerScreen("records", new RecordsScreen());
            MidletBridge.registerScreen("textdisplay", new InfoDialog());
            MidletBridge.registerScreen("message", new InfoScreen());
            MidletBridge.registerScreen("setup", new SetupScreen());

            break;
        case 32801 : 
            loadResources();
            inhibitEvent = true;
            break;
        case 32803 :
            drawSoftKeys();
            inhibitEvent = true;
            break;
        case 33008 :
            showMenu();
            break;
        }
        return inhibitEvent;
    }
    
    /**
     * Order matters: demoMode is read from the descriptor before loadRecords, which skips the high
     * scores and hard mode in demo builds.
     */
    public final void loadResources() {
        
        // register fonts
        BitmapFont.register("defaultfont", new BitmapFont(new ImageCache("font_text.png")));
        BitmapFont.register("menufont", new BitmapFont(new ImageCache("font_norm.png")));
        BitmapFont.register("menuselectfont", new BitmapFont(new ImageCache("font_select.png")));

        // load and register images
        ImageCache.put("danger", new ImageCache("gbg.png").load());
        ImageCache.put("menubg", new ImageCache("menubg.png").load());
        ImageCache.put("softkey", new ImageCache("bottom.png").load());
        ImageCache.put("logo", new ImageCache("logo.png").load());

        // register sounds
        Settings.registerSound("atom", "atom.mid", "audio/midi", false, false);
        Settings.registerSound("clear1", "clear1.mid", "audio/midi", false, false);
        Settings.registerSound("clear2", "clear2.mid", "audio/midi", false, false);
        Settings.registerSound("clear3", "clear3.mid", "audio/midi", false, false);
        Settings.registerSound("tetris", "tetris.mid", "audio/midi", false, false);
        Settings.registerSound("levelup", "levelup.mid", "audio/midi", false, false);
        Settings.registerSound("critical", "critical.mid", "audio/midi", false, false);
        Settings.registerSound("gamestart", "gamestart.mid", "audio/midi", false, false);
        Settings.registerSound("lock", "lock.mid", "audio/midi", false, false);
        Settings.registerSound("end", "end.mid", "audio/midi", false, false);
        Settings.registerSound("title", "title.mid", "audio/midi", false, false);
        
        // load localized game-mode names
        modeNames[0] = MidletBridge.getText(20);
        modeNames[1] = MidletBridge.getText(7);
        
        difficultyNames[0] = MidletBridge.getText(24);
        difficultyNames[1] = MidletBridge.getText(26);
        difficultyNames[2] = MidletBridge.getText(25);

        Prefs.init();
        /* read out demo mode parameter */
        try {
            // getAppProperty returns null when Demo is absent; the resulting exception from equals
            // is caught and turns into false.
            demoMode = MidletBridge.midlet.getAppProperty("Demo").equals("true");
        } catch (Exception e) {
            demoMode = false;
        }
        
        System.out.println("In Demo Mode " + demoMode);
        
        /* read out the version counter from the application descriptor */
        String ver;
        if ((ver = MidletBridge.midlet.getAppProperty("MIDlet-Version")) != null) {
            appVersion = ver;
        }

        loadRecords();
    }
    
    public final void drawSoftKeys() {
        // A new bar is built on every event 32803.
        SoftKeyBar bar = new SoftKeyBar();
        bar.setFont("defaultfont");
        bar.setImage(ImageCache.get("softkey"));
        bar.setAnchor(1);
        bar.setPosition(-15, 2);
        bar.show();
    }
    
    public final void showMenu() {
        // Drops the splash image before switching to the menu screen.
        splashImage = null;
        MidletBridge.switchScreen("menu", null);
    }
    
    public final void drawCredits(Graphics g) {
        BitmapFont.register("defaultfont", new BitmapFont(new ImageCache("font_text.png")));
        
        int sw = MidletBridge.getScreenWidth();
        int sh = MidletBridge.getScreenHeight();
        
        BitmapFont font = BitmapFont.get("defaultfont");
        
        String str = MidletBridge.getText(65);
        char[] newLineStr = str.toCharArray();
        
        String commercial = "The Tetris Company".toUpperCase();
        String authors = "Alexey Pajitnov".toUpperCase();
        String artwork = "Roger Dean".toUpperCase();
        
        /* the indexes where newlines should be inserted */
        int nlIdx = str.indexOf(commercial) - 1;
        // The character before each of the three uppercased strings in text 65 becomes a newline,
        // so each notice starts its own line; if a string is missing, indexOf gives -1 and the
        // write at index -2 throws.
        newLineStr[nlIdx] = '\n';
        nlIdx = str.indexOf(authors) - 1;
        newLineStr[nlIdx] = '\n';
        nlIdx = str.indexOf(artwork) - 1;
        newLineStr[nlIdx] = '\n';
        
        if (MidletBridge.getLanguage().equals("fr")) {
            // one more newline between Commercial notice and locale notice
            nlIdx = str.indexOf(commercial) + "The Tetris Company".length();
            newLineStr[nlIdx] = '\n';
        }
        
        char[][] lines = font.wrap(new String(newLineStr), sw-10);
        
        // Block height is line count times line height; for 12 lines of 10 px the text starts at
        // half the screen height minus 60, so it is centred vertically.
        int yOffset = lines.length * font.getLineHeight();

        // fill screen with black
        g.setColor(0);
        g.fillRect(0, 0, sw, sh);
                
        // draw the wrapped lines centered on screen
        font.drawLines(g, sw >>> 1, (sh >>> 1)-(yOffset >>> 1), 
                lines, 1, 0, lines.length);
    }

    public final void drawSplashImage(Graphics g) {
        // splashImage is null here if loading failed at event 32770.
        g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Record 1 layout: byte 0 holds flags (1 effects, 2 ghost, 4 hard, 8 tutorial, 0x10 music),
     * bytes 1 to 2 the best score and bytes 3 to 4 the best lines.
     */
    public static final void loadRecords() {
        RecordStore store = null;
        byte[] buffer = null;
        int cursor = 0;
        
        try {
            // Opened without creating it, so a missing store throws and the catch resets
            // everything to defaults and saves them.
            store = RecordStore.openRecordStore("tmania", false);
            buffer = store.getRecord(1);
            // Fewer than five bytes cannot hold the flags and two shorts.
            if (buffer == null || buffer.length < 5) {
                store.closeRecordStore();
                resetRecords(false);
                return;
            }
            
            // config
            Settings.setEffectsOn((buffer[cursor] & 1) != 0);
            ghostEnabled = (buffer[cursor] & 2) != 0;
            if (demoMode) {
                hardMode = false;
            } else {
                hardMode = (buffer[cursor] & 4) != 0;
            }
            tutorialEnabled = (buffer[cursor] & 8) != 0;
            // The post-increment moves the cursor past the flags byte after its last use.
            Settings.setMusicOn((buffer[cursor++] & 0x10) != 0);            
            
            // global stats
            bestScore = ByteUtil.readShort(buffer, cursor);
            bestLines = ByteUtil.readShort(buffer, cursor+2);
            cursor += 4;
            
            if (!demoMode) {
                buffer = store.getRecord(2);
                // resetRecords(true) keeps the settings just read and saves them together with
                // fresh scores.
                if (buffer == null || buffer.length < 78) {
                    store.closeRecordStore();
                    resetRecords(true);
                    return;
                }
                
                // high scores, 13 bytes * 6 = 78
                cursor = 0;
                for (int i=0; i < 3; i++) {
                    for (int j=0; j < 2; j++) {
                        // Entry [i][j] starts at byte 26i + 13j, so [2][1] occupies bytes 65 to
                        // 77.
                        highScores[i][j] = ScoreData.read(buffer, cursor);
                        cursor += 13;
                    }
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // Any failure resets settings, stats and scores to defaults.
            resetRecords(false);
        }
    }      
    
    /**
     * Each flag selects one record; setRecord on an id that does not exist yet throws
     * InvalidRecordIDException, and addRecord then creates the record.
     */
    public static final void saveRecords(boolean conf, boolean hscore, boolean state) {
        RecordStore store = null;
        byte[] buffer = null;
        int cursor = 0;
        
        try {
            // do we have a data storage?
            store = RecordStore.openRecordStore("tmania", true);
            
            // dump options
            if (conf) {
                // The flags and two shorts fill five bytes; the sixth stays zero.
                buffer = new byte[6];
                cursor = 0;
                buffer[cursor] |= (Settings.isEffectsOn() ? 1 : 0);
                buffer[cursor] |= (ghostEnabled ? 2 : 0);
                buffer[cursor] |= (hardMode ? 4 : 0);
                buffer[cursor] |= (tutorialEnabled ? 8 : 0);
                // Bit values match those decoded in loadRecords.
                buffer[cursor++] |= (Settings.isMusicOn() ? 0x10 : 0);
                
                // dump stats
                ByteUtil.writeShort(buffer, cursor, (short)bestScore);
                ByteUtil.writeShort(buffer, cursor+2, (short)bestLines);
                try {
                    store.setRecord(1, buffer, 0, buffer.length);
                } catch (InvalidRecordIDException e) {
                    store.addRecord(buffer, 0, buffer.length);
                }
            }

            // dump high scores, 13 bytes * 6 = 78
            if (!demoMode && hscore) {
                // High scores and game state are never written in demo builds.
                cursor = 0;
                buffer = new byte[78];
                for (int i=0; i < 3; i++) {
                    for (int j=0; j < 2; j++) {
                        // Every entry must be non-null; otherwise the exception is logged and
                        // record 1 stays written while records 2 and 3 are not.
                        highScores[i][j].write(buffer, cursor);
                        cursor += 13;
                    }
                }
                try {
                    store.setRecord(2, buffer, 0, buffer.length);
                } catch (InvalidRecordIDException e) {
                    store.addRecord(buffer, 0, buffer.length);
                }
            }

            // dump current game state, if any
            if (!demoMode && state) {
                // The layout written below must match parseGameState byte for byte.
                GameScreen gameScreen = GameScreen.instance;

                // 13 for the current run of stats
                // 2 for the number of lines
                // 274 for the board
                // at offset 289: 5 bytes for the hold piece,
                //   or 1 byte to indicate that no hold is available
                // 4 * 5 = 20 for the four next pieces
                buffer = new byte[314];
                cursor = 0;
                gameScreen.engine.stats.write(buffer, cursor);
                cursor += 13;
                // Lines go in a separate short after the 13-byte stats block, and parseGameState
                // reads them back into the stats.
                ByteUtil.writeShort(buffer, cursor, (short)gameScreen.engine.stats.lines);
                cursor += 2;

                gameScreen.board.write(buffer, cursor);
                cursor += 274;

                // indicate that we haven't got a hold piece
                if (gameScreen.holdPanel.piece != null) {
                    gameScreen.holdPanel.piece.write(buffer, cursor);
                    cursor += 5;
                } else {
                    // 0xAF marks an empty hold slot of one byte; parseGameState tests the first
                    // byte at this offset against it.
                    buffer[cursor] = (byte)0xAF;
                    cursor += 1;
                }

                // The buffer is sized for a hold piece (13 + 2 + 274 + 5 + 20 = 314); without one
                // only 310 bytes are used and the last four stay zero.
                for (int i=0; i < 4; i++) {
                    // Requires at least four pieces in the next queue.
                    Piece piece = (Piece)gameScreen.nextPanel.queue.elementAt(i);
                    piece.write(buffer, cursor);
                    cursor += 5;
                }
                
                try {
                    store.setRecord(3, buffer, 0, buffer.length);
                } catch (InvalidRecordIDException e) {
                    store.addRecord(buffer, 0, buffer.length);
                }
            }
            
            store.closeRecordStore();
        } catch (Exception e) {
            // Failures are only logged and are not reported to the caller.
            log("Failed to save: " + e);
        }
    }
    
    /**
     * Decodes only the leading 13-byte stats block of record 3; any exception, such as a missing
     * store or record, yields null.
     */
    public static final ScoreData loadSavedGameScore() {
        RecordStore store = null;

        try {
            // do we have a data storage?
            store = RecordStore.openRecordStore("tmania", false);
            ScoreData score = ScoreData.read(store.getRecord(3), 0);
            store.closeRecordStore();
            return score;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Errors print a stack trace, and the screen keeps whatever parseGameState had set by then.
     */
    public static final void restoreGame(GameScreen screen) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("tmania", false);
            byte[] buffer = store.getRecord(3);
            parseGameState(screen, buffer, 0);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static final void parseGameState(GameScreen screen, byte[] buffer, int offset) {
        // Requires the full 314 bytes even when the save has no hold piece; saveRecords always
        // writes 314.
        if (buffer.length < 314 + offset ) {
            log("insufficient data to recreate game");
            return;
        }
        int cursor = offset;
        
        // read current run of stats
        ScoreData sdata = ScoreData.read(buffer, cursor);
        cursor += 13;
        // Lines come from the separate short that follows the stats block.
        sdata.lines = ByteUtil.readShort(buffer, cursor);
        cursor += 2;
        screen.engine.stats = sdata;
        
        // read board
        screen.board.read(buffer, cursor);
        cursor += 274;
        
        // check to see if we should read the hold piece
        if (buffer[cursor] != (byte)0xAF) {
            screen.holdPanel.piece = new Piece(screen.board);
            screen.holdPanel.piece.read(buffer, cursor);
            cursor += 5;
        } else {
            screen.holdPanel.piece = null;
            cursor += 1;
        }
        
        Piece piece = null;
        screen.nextPanel.setStats(sdata);
        // The queue is refilled with exactly four pieces in their saved order.
        screen.nextPanel.queue.removeAllElements();
        for (int i=0; i < 4; i++) {
            piece = new Piece(screen.board);
            piece.read(buffer, cursor);
            screen.nextPanel.queue.addElement(piece);
            cursor += 5;
        }
        
        // need to respawn the workpiece
        screen.engine.currentPiece = screen.engine.spawnPiece();
        
        System.gc();
    }

    /** 
     * Reset all high scores and, unless scoresOnly is true, also the
     * settings and global stats, then save the records.
     */
    public static final void resetRecords(boolean scoresOnly) {
        // With scoresOnly set, the current settings and stats are kept and saved unchanged.
        if (!scoresOnly) {
            bestScore = 0;
            bestLines = 0;
            hardMode = false;
            ghostEnabled = true;
            tutorialEnabled = true;
            Settings.setMusicOn(true);
            Settings.setEffectsOn(true);
        }
        
        for (int i=0; i < 3; i++) {
            for (int j=0; j < 2; j++) {
                // Each fresh entry is built from its row and column.
                highScores[i][j] = new ScoreData(i, j);
            }
        }
        
        // Writes records 1 and 2; the game state in record 3 is left untouched.
        TetrisMania.saveRecords(true, true, false);
    }
}
