import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. Owns the full-screen canvas, the registry and the stack of screens,
 * the timers and the strings; turns keys, paints and screen changes into events.
 */
public class MidletBridge extends MIDlet implements Runnable {

    public static MidletBridge midlet;

    static Surface canvas;

    static EventHandler root;

    static SoftKeyBar softKeyBar;

    static Hashtable screens = new Hashtable();

    static Vector stack = new Vector();

    static Vector texts;

    /** the paint event of the splash (32772) or the credits (32769) while one shows */
    static int intro;

    static boolean introKey;

    /** key bits of the digit keys 0 to 9 */
    static final int[] DIGIT_BITS = {65536, 512, 256, 8192, 1024, 2048, 4096, 131072, 16384, 32768};

    /** key bits by game action: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8 */
    static final int[] ACTION_BITS = {0, 2, 8, 0, 0, 16, 4, 0, 32};

    static String[] timerScreens = new String[8];

    static String[] timerNames = new String[8];

    static TimerTask[] timerTasks = new TimerTask[8];

    static Timer timer = new Timer();

    protected void startApp() {
        // startApp runs again after every pause; only the first call builds the canvas and the
        // start-up thread.
        if (midlet == null) {
            midlet = this;
            canvas = new Surface();
            Display.getDisplay(this).setCurrent(canvas);
            // Start-up runs off the event thread so that the canvas can paint the splash
            // meanwhile.
            new Thread(this).start();
        }
        repaint();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Settings.stopMusic();
    }

    /**
     * Start-up: the root handler's events, the splash, the credits, then the menu.
     */
    public void run() {
        root = new TetrisMania();
        root.handleEvent(32768, 0, null);
        root.handleEvent(32800, 0, null);
        root.handleEvent(32770, 0, null);
        // 32801 and 32803 are handled while the splash shows, and their time counts toward its two
        // seconds.
        long shown = showIntro(32772);
        root.handleEvent(32801, 0, null);
        root.handleEvent(32803, 0, null);
        waitIntro(shown);
        waitIntro(showIntro(32769));
        // With intro 0, paints and keys go back to the screens.
        intro = 0;
        root.handleEvent(33008, 0, null);
    }

    static long showIntro(int paintEvent) {
        intro = paintEvent;
        introKey = false;
        repaint();
        return System.currentTimeMillis();
    }

    /** about two seconds from the start of a splash, or until a key */
    static void waitIntro(long shown) {
        // Wait until a key or 2000 ms from the splash start, checking every 50 ms.
        while (!introKey && System.currentTimeMillis() - shown < 2000) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    static Object[] items(Vector v) {
        // Copy under the vector's lock so callers can walk the items while another thread changes
        // the vector.
        synchronized (v) {
            Object[] all = new Object[v.size()];
            v.copyInto(all);
            return all;
        }
    }

    static BaseScreen top() {
        synchronized (stack) {
            return stack.isEmpty() ? null : (BaseScreen)stack.lastElement();
        }
    }

    public static final String getText(int id) {
        // The strings load once. If loading fails, texts stays as read so far, and missing ids
        // give "".
        if (texts == null) {
            texts = new Vector();
            try {
                String all = new String(ResourceLoader.loadBytes("strings.txt"), "UTF-8");
                StringBuffer line = new StringBuffer();
                for (int i = 0; i < all.length(); i++) {
                    char c = all.charAt(i);
                    if (c == '\n') {
                        // A line counts only once its '\n' is read; text after the last '\n' is
                        // not kept.
                        texts.addElement(line.toString());
                        line.setLength(0);
                    } else if (c == '\\' && all.charAt(i + 1) == 'n') {
                        line.append('\n');
                        i++;
                    } else if (c != '\r') {
                        line.append(c);
                    }
                }
            } catch (Exception e) {
                TetrisMania.log("No strings: " + e);
            }
        }
        return id < texts.size() ? (String)texts.elementAt(id) : "";
    }

    public static final int getScreenWidth() {
        return canvas.getWidth();
    }

    public static final int getScreenHeight() {
        return canvas.getHeight();
    }

    /** @return the first two letters of microedition.locale */
    public static final String getLanguage() {
        String locale = System.getProperty("microedition.locale");
        return locale == null || locale.length() < 2 ? "en" : locale.substring(0, 2);
    }

    public static final void registerScreen(String name, BaseScreen screen) {
        screen.attach(null, name, 0);
        screens.put(name, screen);
    }

    public static final ListListener getHandler(String name) {
        return (ListListener)screens.get(name);
    }

    public static final void pushScreen(String name, Object data) {
        BaseScreen covered = top();
        BaseScreen screen = (BaseScreen)screens.get(name);
        // Pushing the screen already on top reuses it with the new data, and nothing below gets
        // 4097.
        if (covered == screen) {
            // the top screen shows the new data in place
            covered = null;
        } else {
            stack.addElement(screen);
        }
        // The new screen gets 4096 before the covered one gets 4097.
        screen.handleEvent(4096, 0, data);
        if (covered != null) {
            covered.handleEvent(4097, 0, null);
        }
        repaint();
    }

    /** Make the named screen the only one on the stack. */
    public static final void switchScreen(String name, Object data) {
        Object[] old = items(stack);
        BaseScreen screen = (BaseScreen)screens.get(name);
        stack.removeAllElements();
        stack.addElement(screen);
        screen.handleEvent(4096, 0, data);
        // Old screens are told top first; the new screen is skipped if it was among them.
        for (int i = old.length - 1; i >= 0; i--) {
            if (old[i] != screen) {
                removed((BaseScreen)old[i]);
            }
        }
        repaint();
    }

    /** A screen taken off the stack gets 4100; once it is nowhere on it, it drops its widgets and labels. */
    static void removed(BaseScreen screen) {
        screen.handleEvent(4100, 0, null);
        // A screen can stand on the stack more than once, so it is cleared only when no copy is
        // left.
        if (!stack.contains(screen)) {
            screen.widgets.removeAllElements();
            screen.leftLabel = null;
            screen.rightLabel = null;
        }
    }

    /** Close the top screen; the menu when no other is left. */
    public static final void closeScreen() {
        // Closing the last screen, or an empty stack, leads to the menu.
        if (stack.size() < 2) {
            switchScreen("menu", null);
            return;
        }
        BaseScreen closed = top();
        stack.removeElementAt(stack.size() - 1);
        removed(closed);
        // The screen revealed below gets 4098.
        top().handleEvent(4098, 0, null);
        repaint();
    }

    /** Show the loader, then build the target on a thread of its own, show it and run it. */
    public static final void loadScreen(String loader, final String target) {
        switchScreen(loader, null);
        // The loader shows while the target handles 4101. The target's run then occupies this
        // thread, not the caller's.
        new Thread() {
            public void run() {
                BaseScreen screen = (BaseScreen)screens.get(target);
                screen.handleEvent(4101, 0, null);
                switchScreen(target, null);
                screen.run();
            }
        }.start();
    }

    public static final boolean isScreenActive(String name) {
        return top() != null && top() == screens.get(name);
    }

    /** Leave the game for the phone's menu: the MIDlet ends. */
    public static final void returnToMenu() {
        midlet.notifyDestroyed();
    }

    public static final void showPurchase() {
        pushScreen("textdisplay", new Integer(3));
    }

    public static final void sendEvent(EventHandler target, int type, int key, Object data) {
        if (target == null) {
            target = top();
        }
        if (target != null) {
            target.handleEvent(type, key, data);
        }
    }

    public static final void repaint() {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    /** @return the same id for the same screen and name, -1 when no timer is left */
    public static final int getTimerId(String screen, String name) {
        for (int i = 0; i < timerNames.length; i++) {
            // The first free slot is claimed for this pair. Slots are never freed, so at most
            // eight pairs get ids.
            if (timerNames[i] == null) {
                timerScreens[i] = screen;
                timerNames[i] = name;
            }
            if (timerScreens[i].equals(screen) && timerNames[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Send 1024 to the timer's screen after delay ms, then every period ms. */
    public static final void startTimer(final int id, long delay, long period) {
        if (id < 0) {
            return;
        }
        cancelTimer(id);
        // The timer's screen must be registered and be a ListListener, or the cast in getHandler
        // fails.
        final EventHandler screen = getHandler(timerScreens[id]);
        timerTasks[id] = new TimerTask() {
            public void run() {
                // This runs on the Timer's thread, not the canvas event thread.
                screen.handleEvent(1024, id, null);
            }
        };
        // java.util.Timer rejects a period of zero or less.
        timer.schedule(timerTasks[id], delay, period);
    }

    public static final void cancelTimer(int id) {
        if (id >= 0 && timerTasks[id] != null) {
            timerTasks[id].cancel();
            timerTasks[id] = null;
        }
    }

    /** Keys go to the top screen's shown widgets in turn, then to the screen. */
    static void keyEvent(int type, int keyCode) {
        BaseScreen screen = top();
        // During the splash or credits, any key only ends the wait.
        if (intro != 0 || screen == null) {
            introKey = true;
            return;
        }
        // Only presses of -6 and -7 count, as 2050 and 2051 to the screen; widgets never see them.
        if (keyCode == -6 || keyCode == -7) {
            if (type == 2048) {
                screen.handleEvent(keyCode == -6 ? 2050 : 2051, 0, null);
            }
            return;
        }
        int bit = keyBit(keyCode);
        if (bit == 0) {
            return;
        }
        Object[] widgets = items(screen.widgets);
        for (int i = 0; i < widgets.length; i++) {
            Widget widget = (Widget)widgets[i];
            // The first shown widget that takes the key stops it; lowest z-order goes first.
            if (widget.isShown() && widget.handleEvent(type, bit, null)) {
                return;
            }
        }
        screen.handleEvent(type, bit, null);
    }

    /** digits, * and # by key code first, then the game action */
    static int keyBit(int keyCode) {
        // MIDP digit key codes equal their characters, so they are matched before game actions.
        if (keyCode >= '0' && keyCode <= '9') {
            return DIGIT_BITS[keyCode - '0'];
        }
        if (keyCode == '*' || keyCode == '#') {
            return keyCode == '*' ? 64 : 128;
        }
        try {
            int action = canvas.getGameAction(keyCode);
            // MIDP numbers the game actions UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8.
            // getGameAction throws for codes it doesn't know.
            return action < ACTION_BITS.length ? ACTION_BITS[action] : 0;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** Every screen on the stack bottom first, its buffer then its widgets, then the soft-key bar. */
    static void paintAll(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
        if (intro != 0) {
            // During the intro, the root draws the whole screen and no screen is painted.
            root.handleEvent(intro, 0, g);
            return;
        }
        Object[] shown = items(stack);
        // Every screen on the stack is drawn, bottom first, so pushed screens draw over the ones
        // below.
        for (int i = 0; i < shown.length; i++) {
            BaseScreen screen = (BaseScreen)shown[i];
            if (screen.getBuffer() != null) {
                g.drawImage(screen.getBuffer(), 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            Object[] widgets = items(screen.widgets);
            for (int j = 0; j < widgets.length; j++) {
                Widget widget = (Widget)widgets[j];
                if (widget.isShown()) {
                    widget.paintContent(g);
                    widget.paint(g);
                }
            }
        }
        if (softKeyBar != null && shown.length > 0) {
            softKeyBar.handleEvent(8196, 0, g);
        }
    }

    /** The full-screen canvas: paints and keys go to the framework. */
    static final class Surface extends Canvas {

        Surface() {
            setFullScreenMode(true);
        }

        protected void paint(Graphics g) {
            paintAll(g);
        }

        protected void keyPressed(int keyCode) {
            keyEvent(2048, keyCode);
        }

        protected void keyReleased(int keyCode) {
            keyEvent(2049, keyCode);
        }

        protected void hideNotify() {
            // Hiding the canvas sends 256 to the top screen.
            sendEvent(null, 256, 0, null);
        }
    }
}
