/*
 * Builds and runs the main menu. Each time the screen is shown (4096) it saves the records if a
 * game was left, starts the title music, redraws the backdrop and builds a fresh list. The list's
 * entries depend on demo mode and on a saved game. The list reports a choice as 8215 with the
 * entry's fixed code, which picks the screen to open.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * "menu": the main menu over the menu backdrop and the logo.
 */
public final class GameFlags extends BaseScreen {

    /** set when a game is left for the menu: the menu saves it */
    public static boolean gameEnded;

    public final boolean handleEvent(int eventType, int key, Object data) {
        switch (eventType) {
        case 4096:
            // Clearing the flag after saving keeps later returns to the menu from saving again.
            if (gameEnded) {
                TetrisMania.saveRecords(true, true, true);
                gameEnded = false;
            }
            Settings.playMusic("title");
            drawBackdrop("");
            ItemList list = new ItemList(ImageCache.get("logo").getHeight() + 20);
            // Codes stay fixed whichever entries are left out, so in the switch below code 0 means
            // continue.
            if (TetrisMania.loadSavedGameScore() != null) {
                list.add(new MenuItem(MidletBridge.getText(0), 0));
            }
            list.add(new MenuItem(MidletBridge.getText(2), 1));
            if (!TetrisMania.demoMode) {
                list.add(new MenuItem(MidletBridge.getText(5), 2));
            }
            list.add(new MenuItem(MidletBridge.getText(17), 3));
            list.add(new MenuItem(MidletBridge.getText(23), 4));
            list.add(new MenuItem(MidletBridge.getText(1), 5));
            if (TetrisMania.demoMode) {
                list.add(new MenuItem(MidletBridge.getText(78), 6));
            }
            list.add(new MenuItem(MidletBridge.getText(9), 7));
            // Under the same name, the new list takes the place of the one built on the previous
            // showing.
            addWidget(list, "list");
            break;
        case 8215:
            // Here key is the item's code sent by ItemList, not its row.
            switch (key) {
            case 0:
                // The flag is set before loadScreen, whose thread sends 4101 to the game screen.
                PreloadScreen.continueGame = true;
                MidletBridge.loadScreen("tetrispreload", "tetris");
                break;
            case 1:
                MidletBridge.pushScreen("setup", null);
                break;
            case 2:
                MidletBridge.pushScreen("records", null);
                break;
            // Codes 3, 4 and 5 give textdisplay the data 2, 1 and 0.
            case 3:
            case 4:
            case 5:
                // how to play, help, about
                MidletBridge.pushScreen("textdisplay", new Integer(5 - key));
                break;
            case 6:
                MidletBridge.showPurchase();
                break;
            case 7:
                MidletBridge.pushScreen("message", new Integer(0));
                break;
            }
            break;
        }
        return true;
    }

    /**
     * The list of a menu screen: its MenuItems, an item's text shown as its value.
     * Its screen gets 8213 (LEFT), 8214 (RIGHT) and 8215 (select) with the item's code.
     */
    static final class ItemList extends SelectableList {

        Vector entries = new Vector();

        ItemList(int y) {
            int lineHeight = BitmapFont.get("menufont").getLineHeight() + 2;
            setBounds(MidletBridge.getScreenWidth(), lineHeight, lineHeight);
            setGap(4);
            setSize(MidletBridge.getScreenWidth(), MidletBridge.getScreenHeight() - y - 20);
            setPosition(0, y);
        }

        final void add(MenuItem item) {
            // The item's row number is the index it gets in entries, so a row key from the list
            // finds its MenuItem there.
            addItem(entries.size());
            entries.addElement(item);
        }

        public final boolean handleEvent(int eventType, int key, Object data) {
            switch (eventType) {
            case 8209:
            case 8210:
                MenuItem item = (MenuItem)entries.elementAt(key);
                // An item named "Sound" with text "On" shows as "Sound: On"; an empty text shows
                // the name alone.
                String label = item.text.length() > 0 ? item.name + ": " + item.text : item.name;
                // 8210 draws with menuselectfont and 8209 with menufont, centred across the row
                // with its baseline 4 pixels above the item's height.
                BitmapFont.get(eventType == 8210 ? "menuselectfont" : "menufont")
                        .drawString((Graphics)data, getItemWidth() >> 1, getItemHeight(key) - 4, label, 1);
                return true;
            case 8213:
            case 8214:
            case 8215:
                // The row index is turned into the item's code before the event goes on to the
                // screen.
                dispatchEvent(eventType, ((MenuItem)entries.elementAt(key)).code, null);
                return true;
            }
            return super.handleEvent(eventType, key, data);
        }
    }
}
