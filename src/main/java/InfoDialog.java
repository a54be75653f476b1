import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Generic information dialog.
 */
public final class InfoDialog extends BaseScreen {

    private int mode = 0;

    private TextLabel textBox;

    private TextPanel textPanel;

    private int timerId;
    
    private byte optionIndex;

    private String firstOptionText;

    private String secondOptionText;

    private String thirdOptionText;

    private int ticksLeft;
    
    /**
     * Create new message screen.
     */
    public InfoDialog() {
        setSize(kor.getWidth(), kor.getHeight());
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
        int fontt = id == MODE_OPTION ? 0 : 1;

        mode = id;
        
        drawTitleBar(id);
        textBox = new TextLabel("defaultfont", fontt, 1);
        textBox.setPosition(22, 125);
        textBox.setSize
            (kor.getWidth()-44, 
                    kor.getHeight()-165);
        if (id == MODE_HELP) {
            textPanel = new TextPanel(5, 105, 150, true, id == MODE_OPTION, 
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
            textBox.setStyle("textdisplay");
            textPanel.setCursor(0);
            
            /* move the copyright line down for French and Spanish */
            String credits = kor.getString(58);
            char[] crArray = credits.toCharArray();
            
            String solutions = "© 2007".toUpperCase();
            
            if (kor.getLocale().equals("fr") ||
            		kor.getLocale().equals("es")) {
            	crArray[credits.indexOf(solutions)-1] = '\n';
            }
            credits = new String(crArray);
            
            textBox.setText(TetrisMania.appTitle + 
                    "\n\n" + 
                    credits + "\n\n" +
                    kor.getString(59) + "\n\n" +
                    kor.getString(67) + 
                    " " + TetrisMania.appVersion +
                    "\n\n" + kor.getString(66));
            break;
        case MODE_HELP:
            textBox.setText(kor.getString(73) +
                    "\n\n\n" +
                    kor.getString(74));
            break;
        case MODE_OPTION:

            textBox.setStyle("textdisplay");
            textPanel.setCursor(0);

            optionIndex = 2;
            firstOptionText = kor.getString(4);
            secondOptionText = kor.getString(68);
            thirdOptionText = kor.getString(22);
            
            textPanel.setOptions("<<", ">>");
            cycleOption(true);
            break;
        case MODE_REMOVE_ADS:
            textBox.setStyle("textdisplay");
            textPanel.setCursor(0);
            textBox.setText("\n\n\n" +
                    kor.getString(76));
            setTitle(kor.getString(78));
            setHint(kor.getString(3));
            break;
        case MODE_DEMO:
            textBox.setStyle("textdisplay");
            textPanel.setCursor(0);
            textBox.setText("\n\n\n" +
                    kor.getString(77));
            setTitle(kor.getString(78));
            setHint(kor.getString(37));
            break;
        }

        textBox.hide();

        if (mode != MODE_DEMO) {
            setHint(kor.getString(3));
        }
        timerId = kor.getTimerId("textdisplay", "poptime");
        if (timerId < 0) {
            TetrisMania.log("Out of available timers");
        }
        ticksLeft = 4;
        kor.startTimer(timerId, 50L, 50L);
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
                kor.flushScreen();
                return true;
            }
            return true;
        
        case 1024 :
            ticksLeft --;
            if (ticksLeft == 0) {
                kor.cancelTimer(timerId);
                // show the panels
                textBox.show();
                textBox.requestRepaint();
            }
            textPanel.handleEvent(1073750017, 0,
                    null);
            kor.flushScreen();
            return true;
        
        case 8224 :
            textPanel.handleEvent(8224, key, null);
            return true;
                
        case 4100 :
            kor.cancelTimer(timerId);
            return true;

        case 2050 :
            if (TetrisMania.demoMode && mode == MODE_DEMO) {
                kor.showPurchase();
            } else {
                kor.goBack();
            }
            return true;

        case 2051 :
            // in demo mode, open the purchase address from the descriptor
            if (TetrisMania.demoMode) {
                String buyUri = kor.midlet.getAppProperty("BUY_URI");
                Prefs.openUri(buyUri);
            }
            break;
        case 8225 :
            textPanel.handleEvent(8225, key, null);
            return true;
        case 8226 :
            textPanel.handleEvent(8226, key, null);
            kor.flushScreen();
            return true;                    
        }
        return false;
    }

    public final void cycleOption(boolean next) {
        if (next) {
            optionIndex = (byte)(optionIndex >= 2 ? 0 : (optionIndex + 1));
        } else {
            optionIndex = (byte)(optionIndex == 0 ? 2 : (optionIndex - 1));
        }
        
        switch (optionIndex) {
        case 0:
            textBox.setText(kor.getString(60));
            textPanel.setText(firstOptionText);
            break;
        case 1:
            textBox.setText(kor.getString(62) +
                    "\n\n" +
                    kor.getString(63) +
                    "\n\n" +
                    kor.getString(64));
            textPanel.setText(secondOptionText);
            break;
        case 2:
            textBox.setText(kor.getString(61));
            textPanel.setText(thirdOptionText);
            break;
        }
    }
    
    public final void drawTitleBar(int mode) {
        
        // draw the title bar
        String title;
        switch (mode) {
        case MODE_INFO :
            title = kor.getString(1); break;
        case MODE_HELP :
            title = kor.getString(23); break;
        case MODE_DEMO :
            title = ""; break;
        default : 
            title = kor.getString(17);
        }
        
        clearBackground();
        
        // fetch resources        
        int sw = getWidth()>>>1;
        
        Image icon = ImageCache.get("logo");
        Image bg = ImageCache.get("menubg");
        BitmapFont font = BitmapFont.get("menufont");
        
        // need to draw into background layer
        Graphics g = getBuffer().getGraphics();
        
        // draw background
        g.drawImage(bg, 0, 0, 20);
        
        // draw logo and title text
        g.drawImage(icon, sw, -10, 17);
        font.drawString(g, sw, icon.getHeight()-10+0, title, 1);
    }
    
    private static final int MODE_INFO = 0;
    private static final int MODE_HELP = 1;
    private static final int MODE_OPTION = 2;
    private static final int MODE_REMOVE_ADS = 3;
    private static final int MODE_DEMO = 4;
}
