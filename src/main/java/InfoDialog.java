/*
 * Full-screen text dialog that shows one of five modes: info credits, help, a three-way option
 * browser, a remove-ads notice or a demo notice. An event of type 4096 carrying an Integer mode
 * calls setMode. setMode draws the title bar into the screen buffer, creates a text label and a
 * text panel, fills them for that mode, hides the label and starts a timer. Timer events (1024)
 * count down ticksLeft and show the label on the fourth tick. In option mode, key events (2048)
 * call cycleOption, which steps optionIndex through 0 to 2 and swaps both texts.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Generic information dialog.
 */
public final class InfoDialog extends BaseScreen {

    /**
     * Starts at 0, which is MODE_INFO; handleEvent checks it for option key handling and for the
     * demo purchase branch.
     */
    private int mode = 0;

    private TextLabel textBox;

    private TextPanel textPanel;

    /**
     * Timer id obtained in setMode; cancelled on the fourth tick and on event 4100.
     */
    private int timerId;
    
    /**
     * Selected option in MODE_OPTION, kept in the range 0 to 2 by cycleOption.
     */
    private byte optionIndex;

    private String firstOptionText;

    private String secondOptionText;

    private String thirdOptionText;

    /**
     * Timer ticks left before the text label is shown; each setMode resets it.
     */
    private int ticksLeft;
    
    /**
     * Create new message screen.
     */
    public InfoDialog() {
        setSize(MidletBridge.getScreenWidth(), MidletBridge.getScreenHeight());
        setPosition(0, 0);
        optionIndex = 0;
    }

    /**
     * Set the mode of this message box. The mode must be
     * one of the MODE_XXX constants.
     * @param id
     */
    public final void setMode(int id) {
        // the option list uses a different text style
        int anchor = id == MODE_OPTION ? 0 : 1;

        mode = id;
        
        // drawTitleBar clears and paints the screen buffer, which the text panel created below
        // also receives.
        drawTitleBar(id);
        textBox = new TextLabel("defaultfont", anchor, 1);
        // The label is inset 22 px and sized to leave 44 px of width and 165 px of height out of
        // the screen; on a 240x320 screen it is 196x155.
        textBox.setPosition(22, 125);
        textBox.setSize
            (MidletBridge.getScreenWidth()-44, 
                    MidletBridge.getScreenHeight()-165);
        // Help and the default branch leave 30 px under the panel and demo leaves 20 px; the fifth
        // argument can only be true in the default branch, where the option mode falls.
        if (id == MODE_HELP) {
            textPanel = new TextPanel(5, 105, getHeight()-105-30, true, id == MODE_OPTION, 
                    getBuffer());            
        } else if (id == MODE_DEMO) {
            textPanel = new TextPanel(5, 105, getHeight()-105-20, false, id == MODE_OPTION, 
                    getBuffer());            
            
        } else {
            textPanel = new TextPanel(5, 105, getHeight()-105-30, true, id == MODE_OPTION,
                    getBuffer());
        }
        
        addWidget(textPanel, "textbg");
        addWidget(textBox, "textbox");
        
        /* options dialog with list and handler custom drawn */
        switch (mode) {
        case MODE_INFO:
            textBox.setListenerName("textdisplay");
            textPanel.setCursor(0);
            
            /* move the copyright line down for French and Spanish */
            String credits = MidletBridge.getText(58);
            char[] crArray = credits.toCharArray();
            
            String copyright = "© 2007".toUpperCase();
            
            if (MidletBridge.getLanguage().equals("fr") ||
                    MidletBridge.getLanguage().equals("es")) {
                crArray[credits.indexOf(copyright)-1] = '\n';
            }
            credits = new String(crArray);
            
            // appVersion may already hold the MIDlet-Version from the descriptor, set in
            // loadResources.
            textBox.setText(TetrisMania.appTitle + 
                    "\n\n" + 
                    credits + "\n\n" +
                    MidletBridge.getText(59) + "\n\n" +
                    MidletBridge.getText(67) + 
                    " " + TetrisMania.appVersion +
                    "\n\n" + MidletBridge.getText(66));
            break;
        case MODE_HELP:
            textBox.setText(MidletBridge.getText(73) +
                    "\n\n\n" +
                    MidletBridge.getText(74));
            break;
        case MODE_OPTION:

            textBox.setListenerName("textdisplay");
            textPanel.setCursor(0);

            // Preset to 2 so the cycleOption(true) below wraps it to 0 and shows the first option.
            optionIndex = 2;
            firstOptionText = MidletBridge.getText(4);
            secondOptionText = MidletBridge.getText(68);
            thirdOptionText = MidletBridge.getText(22);
            
            textPanel.setOptions("<<", ">>");
            cycleOption(true);
            break;
        case MODE_REMOVE_ADS:
            textBox.setListenerName("textdisplay");
            textPanel.setCursor(0);
            textBox.setText("\n\n\n" +
                    MidletBridge.getText(76));
            // drawTitleBar left the title empty for this mode, so text 78 is set here instead.
            setTitle(MidletBridge.getText(78));
            setLeftLabel(MidletBridge.getText(3));
            break;
        case MODE_DEMO:
            textBox.setListenerName("textdisplay");
            textPanel.setCursor(0);
            textBox.setText("\n\n\n" +
                    MidletBridge.getText(77));
            setTitle(MidletBridge.getText(78));
            // Demo is the only mode that keeps this left label; every other mode gets text 3
            // below.
            setLeftLabel(MidletBridge.getText(37));
            break;
        }

        // The label starts hidden and is shown by the timer handler.
        textBox.hide();

        if (mode != MODE_DEMO) {
            setLeftLabel(MidletBridge.getText(3));
        }
        // A negative id means no timer was free; it is only logged and setMode continues.
        timerId = MidletBridge.getTimerId("textdisplay", "poptime");
        if (timerId < 0) {
            TetrisMania.log("Out of available timers");
        }
        // Ticks decrement this to 3, 2, 1 and 0, and the label appears on the fourth.
        ticksLeft = 4;
        MidletBridge.startTimer(timerId, 50L, 50L);
    }

    /**
     * Handle event.
     * @see EventHandler#handleEvent(int, int, Object)
     */
    public final boolean handleEvent(int eventType, int key, Object data) {
        
        switch (eventType) {        
        case 4096 :
            // the data carries the mode to show
            setMode(((Integer)data).intValue());
            return true;
        
        case 2048 :
            // Keys 8 and 1024 step back, 16 and 4096 step forward; other keys are consumed without
            // a repaint, and outside option mode every key event is still consumed.
            if (mode == MODE_OPTION) {
                switch (key) {
                case 8:
                case 1024:
                    cycleOption(false);
                    break;
                case 16:
                case 4096:
                    cycleOption(true);
                    break;
                default:
                    return true;
                }
                MidletBridge.repaint();
                return true;
            }
            return true;
        
        case 1024 :
            ticksLeft --;
            if (ticksLeft == 0) {
                MidletBridge.cancelTimer(timerId);
                // show the panels
                textBox.show();
                textBox.requestRepaint();
            }
            // Every tick, including those before the label shows, forwards event 1073750017 to the
            // panel and repaints.
            textPanel.handleEvent(1073750017, 0,
                    null);
            MidletBridge.repaint();
            return true;
        
        case 8224 :
            textPanel.handleEvent(8224, key, null);
            return true;
                
        case 4100 :
            // Event 4100 only stops the timer.
            MidletBridge.cancelTimer(timerId);
            return true;

        case 2050 :
            // The purchase screen opens only in a demo build on the demo dialog; in every other
            // case event 2050 closes the screen.
            if (TetrisMania.demoMode && mode == MODE_DEMO) {
                MidletBridge.showPurchase();
            } else {
                MidletBridge.closeScreen();
            }
            return true;

        case 2051 :
            // in demo mode, open the purchase address from the descriptor
            if (TetrisMania.demoMode) {
                String buyUri = MidletBridge.midlet.getAppProperty("BUY_URI");
                Prefs.openUri(buyUri);
            }
            // Breaks out of the switch, so event 2051 returns false, unlike the other handled
            // events.
            break;
        case 8225 :
            textPanel.handleEvent(8225, key, null);
            return true;
        case 8226 :
            textPanel.handleEvent(8226, key, null);
            MidletBridge.repaint();
            return true;                    
        }
        return false;
    }

    public final void cycleOption(boolean next) {
        if (next) {
            // Forward order is 2, 0, 1, 2; any value of 2 or more wraps to 0, and backward wraps 0
            // to 2.
            optionIndex = (byte)(optionIndex >= 2 ? 0 : (optionIndex + 1));
        } else {
            optionIndex = (byte)(optionIndex == 0 ? 2 : (optionIndex - 1));
        }
        
        // Each index sets the label to its explanation and the panel to the matching option name
        // stored by setMode.
        switch (optionIndex) {
        case 0:
            textBox.setText(MidletBridge.getText(60));
            textPanel.setText(firstOptionText);
            break;
        case 1:
            textBox.setText(MidletBridge.getText(62) +
                    "\n\n" +
                    MidletBridge.getText(63) +
                    "\n\n" +
                    MidletBridge.getText(64));
            textPanel.setText(secondOptionText);
            break;
        case 2:
            textBox.setText(MidletBridge.getText(61));
            textPanel.setText(thirdOptionText);
            break;
        }
    }
    
    /**
     * Title text comes from text 1 for info, 23 for help, none for remove-ads and demo, and 17
     * otherwise, which covers option mode.
     */
    public final void drawTitleBar(int mode) {
        
        // draw the title bar
        String title;
        switch (mode) {
        case MODE_INFO :
            title = MidletBridge.getText(1); break;
        case MODE_HELP :
            title = MidletBridge.getText(23); break;
        case MODE_REMOVE_ADS :
        case MODE_DEMO :
            title = ""; break;
        default : 
            title = MidletBridge.getText(17);
        }
        
        clearBackground();
        
        // fetch resources        
        int centerX = getWidth()>>>1;
        
        Image icon = ImageCache.get("logo");
        Image bg = ImageCache.get("menubg");
        BitmapFont font = BitmapFont.get("menufont");
        
        // need to draw into background layer
        Graphics g = getBuffer().getGraphics();
        
        // draw background
        g.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        // draw logo and title text
        g.drawImage(icon, centerX, -10, Graphics.TOP | Graphics.HCENTER);
        // The logo is drawn from y -10, so its bottom edge is at its height minus 10, where the
        // title is drawn; a 60 px logo puts the title at y 50.
        font.drawString(g, centerX, icon.getHeight()-10, title, 1);
    }
    
    /**
     * Mode ids carried by event 4096 into setMode.
     */
    private static final int MODE_INFO = 0;
    private static final int MODE_HELP = 1;
    private static final int MODE_OPTION = 2;
    private static final int MODE_REMOVE_ADS = 3;
    private static final int MODE_DEMO = 4;
}
