/*
 * Shows a text dialog whose layout and soft-key actions are chosen by an integer state passed as
 * the Integer argument of event 4096. States 0–2 and 4 put a single text label in a panel; state 3
 * builds the tutorial hint panel over the game screen's buffer with a hint text chosen by the
 * engine's hintId. drawBackground, setupText and getText each switch on the same state to pick the
 * buffer, the soft-key labels and the body text. Later events 2050 and 2051 act on the saved
 * state: close, reset records, reload the game, end the tutorial or leave for the menu. Scroll
 * events 8224–8226 are forwarded to the panel.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class InfoScreen extends BaseScreen
{
    TextPanel textBox;
    TextLabel textLabel;
    TextLabel hintLabel;
    /**
     * Set from the 4096 argument; every later event branches on it.
     */
    int state;

    public InfoScreen() {
    }

    public final boolean handleEvent(int type, int key, Object arg) {
        switch (type) {
            // States 0–2 only close. State 3 also ends the tutorial and sets GameEngine.active, so
            // GameScreen's loop starts taking player input. State 4 ignores this event.
            case 2050:
                switch (state) {
                    case 0: MidletBridge.closeScreen(); break;
                    case 1: MidletBridge.closeScreen(); break;
                    case 2: MidletBridge.closeScreen(); break;
                    case 3:
                        GameScreen.tutorialActive = false;
                        GameEngine.active = true;
                        MidletBridge.closeScreen();
                        break;
                }

                break;
            // State 0 leads to the state-4 message in demo mode and to the menu otherwise. State 1
            // resets records before closing, and state 2 reloads via "tetrispreload".
            case 2051: {
                switch (state) {
                    case 0: 
                        if (TetrisMania.demoMode) {
                            MidletBridge.pushScreen("textdisplay", new Integer(4));
                        } else {
                             MidletBridge.returnToMenu();
                         }
                        break;
                    case 1: {
                            TetrisMania.resetRecords(true);
                            MidletBridge.closeScreen();
                    }
                    break;
                    case 2: {
                            MidletBridge.loadScreen("tetrispreload", "tetris");
                    }
                    break;
                    case 3: MidletBridge.closeScreen(); break;
                    case 4: MidletBridge.closeScreen(); break;
                }

                break;
            }
            // The size must be set before drawBackground, which creates a buffer for states 0–2.
            // The argument must be an Integer.
            case 4096:
                setSize(MidletBridge.getScreenWidth(), MidletBridge.getScreenHeight());
                state = ((Integer) arg).intValue();
                drawBackground(state);
                setupText(state);
                switch (state)
                {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                        // State 4 draws its panel over the game screen's buffer, so the game stays
                        // visible behind it; states 0–2 use the "menubg" image.
                        if (state == 4) {
                            BaseScreen gameScreen = (BaseScreen) MidletBridge.getHandler("tetris");
                            textBox = new TextPanel(30, 90, 100,
                                                  false, false,
                                                  gameScreen.getBuffer());
                        } else {
                            Image image = ImageCache.get("menubg");
                            textBox = new TextPanel(30, 90, 100, false, false, image);
                        }
                        addWidget(textBox, "textbox");
                        textBox.refresh();

                        textLabel = new TextLabel("menufont", 1, 1);
                        // The label is inset 10 pixels on each side: a panel 200 wide gives a
                        // label 180 wide, starting 10 right of the panel's left edge.
                        textLabel.setSize(textBox.getWidth()-20, textBox.getHeight()-20);
                        textLabel.setPosition(textBox.getPosX()+10, textBox.getPosY()+10);
                        textLabel.setText(getText(state));
                        addWidget(textLabel, "text");
                        textLabel.refresh();

                        break;
                    case 3:
                        textBox = new TextPanel(15, 50, 220, false, false, ((BaseScreen)MidletBridge.getHandler("tetris")).getBuffer());

                        // The hint area takes the top 175 pixels starting 10 below the panel top;
                        // the 25-high text label sits below it at panel top + 185, matching the
                        // header height set below.
                        int hintHeight = 175;
                        int headHeight = 25;
                        int labelWidth = textBox.getWidth()-20;
                        textLabel = new TextLabel("menufont", 1, 1);
                        textLabel.setSize(labelWidth, headHeight);
                        textLabel.setPosition(textBox.getPosX()+10, textBox.getPosY()+hintHeight+10);
                        textLabel.setText(getText(state));

                        hintLabel = new TextLabel("defaultfont", 1, 1);
                        hintLabel.setSize(labelWidth, hintHeight);
                        hintLabel.setPosition(textBox.getPosX()+10, textBox.getPosY()+10);

                        addWidget(textBox, "textbox");
                        addWidget(textLabel, "text");
                        addWidget(hintLabel, "hintbox");

                        // "message" is the name GameScreen.run pushes this screen under in state
                        // 3.
                        hintLabel.setListenerName("message");

                        textBox.setHeaderHeight(headHeight);

                        // Ids 0, 1 and 2 map to texts 62, 64 and 63, not in numeric order; any
                        // other id sets no hint text.
                        switch (GameScreen.instance.engine.hintId)
                        {
                            case 0:
                            {
                                hintLabel.setText(MidletBridge.getText(62));
                                break;
                            }
                            case 1:
                            {
                                hintLabel.setText(MidletBridge.getText(64));
                                break;
                            }
                            case 2:
                            {
                                hintLabel.setText(MidletBridge.getText(63));
                                break;
                            }
                        }

                        textLabel.refresh();
                        hintLabel.refresh();
                        textBox.refresh();
                        break;
                }
                break;
            // These are the codes SelectableList sends a listener: 8224 carries the scroll limit,
            // 8225 the visible count and 8226 the first visible index. Only 8226 also repaints the
            // label and the screen.
            case 8224:
            {
                textBox.handleEvent(8224, key, null);
                break;
            }
            case 8225:
            {
                textBox.handleEvent(8225, key, null);
                break;
            }
            case 8226:
            {
                textBox.handleEvent(8226, key, null);
                textLabel.requestRepaint();
                MidletBridge.repaint();
                break;
            }
        }

        return true;
    }
    /**
     * States 0–2 get their own buffer with "menubg" drawn at the origin; every other state drops
     * the buffer.
     */
    public final void drawBackground(int type)
    {
        Graphics g;

        switch (type)
        {
            case 0:
            case 1:
            case 2:
            {
                Image image;
                createBuffer();
                image = ImageCache.get("menubg");
                g = getBuffer().getGraphics();
                g.drawImage(image, 0, 0, Graphics.LEFT|Graphics.TOP);
                break;
            }
            default:
            {
                setBuffer(null);
                break;
            }
        }
    }

    /**
     * States 0–3 get the same pair of labels, 72 and 29, which MainMenu uses as yes and no. State
     * 4 keeps only a right label, and other states leave the labels unchanged.
     */
    public final void setupText(int type)
    {
        switch (type)
        {
            case 0:
            {
                setRightLabel(MidletBridge.getText(72));
                setLeftLabel(MidletBridge.getText(29));
                break;
            }
            case 1:
            {
                setRightLabel(MidletBridge.getText(72));
                setLeftLabel(MidletBridge.getText(29));
                break;
            }
            case 2:
            {
                setRightLabel(MidletBridge.getText(72));
                setLeftLabel(MidletBridge.getText(29));
                break;
            }
            case 3:
            {
                setRightLabel(MidletBridge.getText(72));
                setLeftLabel(MidletBridge.getText(29));
                break;
            }
            case 4:
            {
                setRightLabel(MidletBridge.getText(8));
                setLeftLabel(null);
                break;
            }
        }
    }

    /**
     * Returns "" for an unknown id. State 0 picks one of two help strings by Prefs.altHelpText,
     * and state 2 turns newlines into spaces so the text reads as one paragraph.
     */
    public final String getText(int id)
    {
        String text = "";

        switch (id)
        {
            case 0:
            {
                if (Prefs.altHelpText) {
                    text = MidletBridge.getText(75);
                }
                else
                {
                    text = MidletBridge.getText(38);
                }
                break;
            }
            case 1:
            {
                text = MidletBridge.getText(40);
                break;
            }
            case 2:
            {
                text = MidletBridge.getText(11).replace('\n',' ');
                break;
            }
            case 3:
            {
                text = MidletBridge.getText(56);
                break;
            }
            case 4:
            {
                text = MidletBridge.getText(57);
                break;
            }
        }
        return text;
    }
}
