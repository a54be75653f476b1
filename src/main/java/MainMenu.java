/*
 * Builds the menu laid over the board when the game is paused. It sizes itself to the board minus
 * its margins, tiles the background image behind it and fills SelectableList with numeric item
 * ids. SelectableList calls back through handleEvent to paint the title, labels and highlight and
 * to run the chosen action. Ids 257–262 form the main list, and 513/514 a yes/no exit confirmation
 * that replaces it. Each settings toggle saves records at once and repaints, so its on/off text
 * updates.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class MainMenu extends SelectableList
{
	private BitmapFont menuFont;
	private BitmapFont defaultFont;

	/**
	 * Static, but reloaded from the text table on every construction.
	 */
	private static String titleLabel;
	private static String effectsLabel;
	private static String resumeLabel;
	private static String musicLabel;
	private static String ghostLabel;
	private static String howToPlayLabel;
	private static String saveLabel;
	private static String exitLabel;
	private static String yesLabel;
	private static String noLabel;
	private static String onLabel;
	private static String offLabel;

	private int menuTop;
	private int menuCenterX;
	private int menuBaseY;
	private String currentTitle;
	/**
	 * Joins a setting name to its on/off value; French gets a space before the colon.
	 */
	private String separator = MidletBridge.getLanguage().equals("fr") ? " : " : ": ";

	public MainMenu()
	{
		titleLabel = MidletBridge.getText(33);
		effectsLabel = MidletBridge.getText(70);
		resumeLabel = MidletBridge.getText(42);
		musicLabel = MidletBridge.getText(52);
		ghostLabel = MidletBridge.getText(15);
		howToPlayLabel = MidletBridge.getText(17);
		saveLabel = MidletBridge.getText(9);
		exitLabel = MidletBridge.getText(10);
		yesLabel = MidletBridge.getText(72);
		noLabel = MidletBridge.getText(29);
		onLabel = MidletBridge.getText(31);
		offLabel = MidletBridge.getText(30);
		Board board = GameScreen.instance.board;
		// Shifting left by 1 doubles the margin: a board 120 wide with marginX 10 gives a menu 100
		// wide.
		int menuWidth = board.getWidth() - (Board.marginX << 1);
		int menuHeight = board.getHeight() - (Board.marginY << 1);

		setSize(menuWidth, menuHeight);
		setPosition(board.getPosX() + Board.marginX, board.getPosY() + Board.marginY);
		// Item width 128, with normal and selected rows both 16 high.
		setBounds(128, 16, 16);
		setGap(5);

		// With a menu 180 high, the title sits at 180/3 - 16 = 44 and each item's baseline at 74
		// within its row's translated coordinates.
		menuTop = (menuHeight / 3) - 16;
		menuCenterX = menuWidth >> 1;
		menuBaseY = menuTop+30;

		menuFont = BitmapFont.get("menufont");
		defaultFont = BitmapFont.get("defaultfont");
		resetMenu();
		buildBackground(board);
	}

	/**
	 * clearItems also moves the selection back to index 0, the resume item.
	 */
	public final void resetMenu()
	{
		clearItems();
		addItem(257); // resume
		addItem(258); // music
		addItem(259); // effects
		addItem(260); // ghost
		addItem(261); // restart
		addItem(262); // save / exit
		currentTitle = titleLabel;
	}
	public final void showExitMenu()
	{
		clearItems();
		addItem(513);
		addItem(514);
		currentTitle = exitLabel;
	}
	/**
	 * 8196 paints the title and then falls through to SelectableList, which paints the items.
	 * 8209/8210 draw unselected and selected labels, and 8211 (unselected background) draws
	 * nothing.
	 */
	public final boolean handleEvent(int type, int key, Object arg)
	{
		switch (type)
		{
			case 8196:
				paintTitle((Graphics)arg);
				break;
			case 8209:
			case 8210:
				paintLabel((Graphics)arg, key);
				return true;
			case 8211:
				return true;
			case 8212:
				paintHighlight((Graphics)arg, key);
				return true;
			case 8215:
				runAction(key);
				return true;
		}

		return super.handleEvent(type, key, arg);
	}
	public final void runAction(int option)
	{
		switch (option)
		{
			case 257:
			{
				if (MidletBridge.isScreenActive("pausemenu"))
				{
					MidletBridge.closeScreen();
				}
				break;
			}
			case 258:
			{
				// Toggles the stored setting and the music together; turning it on restarts the
				// "atom" track.
				if (Settings.isMusicOn())
				{
					Settings.stopMusic();
					Settings.setMusicOn(false);
				}
				else
				{
					Settings.setMusicOn(true);
					Settings.playMusic("atom");
				}
				TetrisMania.saveRecords(true, false, false);
				requestRepaint();
				MidletBridge.repaint();
				break;
			}
			case 259:
			{
				if (Settings.isEffectsOn())
				{
					Settings.setEffectsOn(false);
				}
				else
				{
					Settings.setEffectsOn(true);
					Settings.playEffect(250);
				}

				TetrisMania.saveRecords(true, false, false);
				requestRepaint();
				MidletBridge.repaint();
				break;
			}
			case 260:
			{
				if (TetrisMania.ghostEnabled)
				{
					TetrisMania.ghostEnabled = false;
					// The change applies to the falling piece at once; turning the ghost on also
					// recomputes its position.
					if (Board.currentPiece != null) {
						Board.currentPiece.showGhost = false;
					}
				}
				else
				{
					TetrisMania.ghostEnabled = true;
					if (Board.currentPiece != null) {
						Board.currentPiece.showGhost = true;
						Board.currentPiece.updateGhost();
					}
				}

				TetrisMania.saveRecords(true, false, false);
				requestRepaint();
				MidletBridge.repaint();
				break;
			}
			case 261:
			{
				MidletBridge.pushScreen("textdisplay", new Integer(2));
				break;
			}
			case 262:
			{
				showExitMenu();
				requestRepaint();
				MidletBridge.repaint();
				break;
			}
			case 513:
			{
				// Marks the game as ended before leaving; demo mode shows the state-4 message
				// instead of switching to the menu.
				GameFlags.gameEnded = true;
				if (TetrisMania.demoMode)
				{
					MidletBridge.pushScreen("textdisplay", new Integer(4));
				}
				else
				{
					MidletBridge.switchScreen("menu", null);
				}
				break;
			}
			case 514:
			{
				resetMenu();
				// Going back puts the selection on index 5, the save/exit item just left.
				selectIndex(5);
				requestRepaint();
				MidletBridge.repaint();
				break;
			}
		}
	}

	public final void paintHighlight(Graphics g, int key)
	{
		int width = getItemWidth();
		int itemHeight = getItemHeight(key);
		// The bar is centred on menuCenterX: with width 128 and centre 64 it spans x 0 to 128,
		// from 12 above the baseline with height itemHeight + 1.
		int x = menuCenterX - (width >> 1);

		g.setColor(0xffb040);
		g.fillRect(x, menuBaseY-12, width, itemHeight+1);
	}

	public final void paintLabel(Graphics g, int key)
	{
		switch (key)
		{
			case 257:
			{
				defaultFont.drawString(g, menuCenterX, menuBaseY, resumeLabel, 1);
				break;
			}
			case 258:
			{
				String text = musicLabel+separator+(Settings.isMusicOn() ? onLabel : offLabel);

				defaultFont.drawString(g, menuCenterX, menuBaseY, text, 1);
				break;
			}
			case 259:
			{
				String text = effectsLabel+separator+(Settings.isEffectsOn() ? onLabel : offLabel);

				defaultFont.drawString(g, menuCenterX, menuBaseY, text, 1);
				break;
			}
			case 260:
			{
				String text = ghostLabel+separator+(TetrisMania.ghostEnabled ? onLabel : offLabel);

				defaultFont.drawString(g, menuCenterX, menuBaseY, text, 1);
				break;
			}
			case 261:
			{
				defaultFont.drawString(g, menuCenterX, menuBaseY, howToPlayLabel, 1);
				break;
			}
			case 262:
			{
				defaultFont.drawString(g, menuCenterX, menuBaseY, saveLabel, 1);
				break;
			}
			case 513:
			{
				defaultFont.drawString(g, menuCenterX, menuBaseY, yesLabel, 1);
				break;
			}
			case 514:
			{
				defaultFont.drawString(g, menuCenterX, menuBaseY, noLabel, 1);
				break;
			}
		}
	}

	public final void paintTitle(Graphics g)
	{
		menuFont.drawString(g, menuCenterX, menuTop, currentTitle, 1);
	}

	/**
	 * Tiles from the origin in tile-sized steps; tiles past the right or bottom edge are clipped
	 * by the image bounds. The result goes to paint slot 3.
	 */
	public final void buildBackground(Board board)
	{
		int width = getWidth();
		int height = getHeight();
		Image paint = Image.createImage(width, height);
		Graphics g = paint.getGraphics();
		Image image = Background.tileImage;

		for (int y = 0; y < height; y += image.getHeight())
		{
			for (int x = 0; x < width; x += image.getWidth())
			{
				g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
			}
		}

		setPaint(3, paint);
	}
}
