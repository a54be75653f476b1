/*
 * Builds and runs the main play screen. startGame creates the background, the board and four side
 * panels, wraps them in a GameEngine, registers them as widgets and can load a scripted tutorial
 * into the well and next-piece queue. run then drives the engine on a polling loop. Each pass
 * takes at most one input, from the tutorial script or from the pendingEvents queue, advances the
 * engine clock and repaints when anything changed. handleEvent only packs key events into longs
 * and queues them, so moves happen on the loop thread. The static instance and tutorialActive are
 * also read and set by other screens.
 */
import java.io.DataInputStream;
import java.util.Vector;

final public class GameScreen extends BaseScreen
{
	public Board board;
	public HoldPanel holdPanel;
	public NextPanel nextPanel;
	public StatsLeftPanel statsLeftPanel;
	public StatsRightPanel statsRightPanel;

	public GameEngine engine;
	public Background background;
	Vector pendingEvents;

	public static GameScreen instance;
	/**
	 * Always 274 bytes: loadTutorialWell builds a replacement of the same size, and board.read
	 * consumes it from offset 0.
	 */
	public byte[] tutorialWell = new byte[274];
	public byte[] tutorialNext;
	public byte[] tutorialScript;
	public int[] tutorialDelays;
	/**
	 * Index into tutorialScript and tutorialDelays of the next scripted command; reset to 0 by
	 * loadTutorial.
	 */
	int tutorialStep;
	static int tutorialTime;
	static boolean tutorialActive;
	/**
	 * Whenever the run loop finds this false outside a tutorial, it pauses the game and sets it
	 * back to true, so each clear causes exactly one pause.
	 */
	static boolean ready;
	/**
	 * Engine stats time at the last resume (event 4098); key events arriving less than 500 after
	 * it are dropped in handleEvent.
	 */
	public long lastPauseTime = 0;

	public GameScreen()
	{
		// Default size only; the loop in startGame reads four 5-byte pieces from it, and
		// loadTutorialNext replaces it with an array sized by the resource.
		tutorialNext = new byte[5*8+4];
		tutorialScript = new byte[50];
		tutorialDelays = new int[50];
	}

	public final void startGame(int level, int option)
	{
		ready = true;

		// Setup runs only while no engine exists; run clears engine when its loop ends, so a later
		// startGame (for example from event 4101) rebuilds everything, while ready is set on every
		// call.
		if (engine == null)
		{
			instance = this;
			setSize(MidletBridge.getScreenWidth(), MidletBridge.getScreenHeight());
			MidletBridge.sendEvent(null, 1073745921, 2, null);

			background = new Background(getWidth(), getHeight());
			try { Thread.sleep(2); } catch (Exception e) {}

			MidletBridge.sendEvent(null, 1073745921, 12, null);
			createBuffer();
			// createBuffer must come first, since the background is drawn straight into that
			// buffer.
			background.draw(getBuffer().getGraphics(), level, true);
			try { Thread.sleep(2); } catch (Exception e) {}

			MidletBridge.sendEvent(null, 1073745921, 18, null);
			board = new Board(level);
			holdPanel = new HoldPanel();
			nextPanel = new NextPanel();

			MidletBridge.sendEvent(null, 1073745921, 16, null);
			statsLeftPanel = new StatsLeftPanel();

			statsRightPanel = new StatsRightPanel();
			MidletBridge.sendEvent(null, 1073745921, 5, null);

			engine = new GameEngine(board, holdPanel, nextPanel, statsLeftPanel, statsRightPanel);
			engine.init(level, TetrisMania.bestLines);

			MidletBridge.sendEvent(null, 1073745921, 12, null);

			addWidget(board, "well");
			addWidget(holdPanel, "hold");
			addWidget(nextPanel, "next");
			addWidget(statsLeftPanel, "statsleft");
			addWidget(statsRightPanel, "statsright");

			pendingEvents = new Vector(5);
			setLeftLabel(MidletBridge.getText(33));
			MidletBridge.sendEvent(null, 1073745921, 3, null);

			try { Thread.sleep(2); } catch (Exception e) {}

			MidletBridge.sendEvent(null, 1073745921, 10, null);

			// The non-short-circuit & on booleans gives the same result as &&: the tutorial loads
			// only when enabled and not in debug mode.
			if (TetrisMania.tutorialEnabled & !TetrisMania.debugMode)
			{

				// The level doubles as the tutorial resource index, so level 2 reads "tutnext2",
				// "tutwell2" and "tutscript2".
				loadTutorial(level);

				// preparing the next pieces
				nextPanel.queue.removeAllElements();
				int offset = 0;
				// Pieces sit at offsets 0, 5, 10 and 15 of tutorialNext; if its resource failed to
				// load, the array from the constructor or the last load is used.
				for (int i = 0 ; i < 4; i++)
				{
					Piece next = new Piece(board);
					next.read(tutorialNext, offset);
					offset += 5;
					nextPanel.queue.addElement(next);
				}
				board.read(tutorialWell, 0);

				tutorialActive = true;
			}
			else
			{
				tutorialActive = false;
			}
			MidletBridge.sendEvent(null, 1073745921, 5, null);
		}
	}

	public final void refreshPanels()
	{
		holdPanel.refresh();
		nextPanel.refresh();
		board.refresh();
		statsLeftPanel.refresh();
		statsRightPanel.refresh();
	}
	/**
	 * Each loader swallows its own exceptions, so a missing or short resource leaves that tutorial
	 * field as it was while the step and time still reset.
	 */
	public final void loadTutorial(int index)
	{
		tutorialStep = 0;
		tutorialTime = 0;
		loadTutorialNext(index);
		loadTutorialWell(index);
		loadTutorialScript(index);
	}
	/**
	 * Resource layout: a 4-byte count n, then n command bytes, then n delay bytes; a count of 3
	 * takes 4+3+3 = 10 bytes. Delays are widened with sign, so a byte above 127 becomes a negative
	 * delay.
	 */
	public final void loadTutorialScript(int index)
	{
		try
		{
			ResourceStream s = ResourceLoader.openResource("tutscript" + index);
			DataInputStream ds = new DataInputStream(s);
			int dataSize = ds.readInt();
			byte[] script = new byte[dataSize];
			byte[] delays = new byte[dataSize];

			ds.read(script, 0, dataSize);
			ds.read(delays, 0, dataSize);
			ds.close();
			s.close();

			tutorialScript = script;
			tutorialDelays = new int[dataSize];
			for (int i = 0; i < dataSize; i++)
			{
				tutorialDelays[i] = delays[i];
			}
		}
		catch (Exception e) {}
	}

	public final void loadTutorialNext(int index)
	{
		try
		{
			ResourceStream s = ResourceLoader.openResource("tutnext" + index);
			DataInputStream ds = new DataInputStream(s);
			int dataSize = ds.readInt();
			byte[] next = new byte[dataSize];

			ds.read(next);
			ds.close();
			s.close();

			tutorialNext = next;
		}
		catch (Exception e) {}
	}

	/**
	 * The well keeps all 274 bytes at -1 except the dataSize bytes written from offset 4 on; a
	 * dataSize above 270 makes read throw, and tutorialWell then stays unchanged.
	 */
	public final void loadTutorialWell(int index)
	{
		try
		{
			ResourceStream s = ResourceLoader.openResource("tutwell" + index);
			DataInputStream ds = new DataInputStream(s);
			int dataSize = ds.readInt();
			byte[] wellBytes = new byte[274];

			for (int i = 0 ; i < 274; i++)
			{
				wellBytes[i] = -1;
			}

			ds.read(wellBytes, 4, dataSize);
			ds.close();
			s.close();

			tutorialWell = wellBytes;
		}
		catch (Exception e) {}
	}

	public final void stopEngine()
	{
		GameEngine.active = false;
	}

	/**
	 * engine.start runs under the screen lock, so it cannot interleave with queueEvent,
	 * processNextEvent or pauseGame. A tutorial starts paused behind the "message" screen in state
	 * 3, which InfoScreen draws as the hint panel.
	 */
	public final void run()
	{
		synchronized(this)
		{
			engine.start();
		}

		if (tutorialActive) {
			engine.pause();
			MidletBridge.pushScreen("message", new Integer(3));
			ready = true;
		}

		// Loops until event 4100 clears engine.running; an exception in one pass is swallowed and
		// the next pass runs.
		while (engine.running)
		{
			try
			{
				if (!ready & !tutorialActive)
				{
					pauseGame();
					ready = true;
				}

				if (!engine.isPaused())
				{
					boolean needsRepaint = processNextEvent();
					long realTime = engine.updateClock();

					// The repaint flag is the OR of the input step and the engine update, so
					// either one alone triggers a repaint.
					needsRepaint |= engine.update(realTime);

					if (needsRepaint) {
						MidletBridge.repaint();
					}
				}

				try {
					Thread.sleep(1);
				} catch (InterruptedException ex) {}
			}
			catch (Exception e)	{}
		}

		// Dropping the engine lets the next startGame rebuild the whole screen.
		stopEngine();
		engine = null;
	}

	/**
	 * Returns true only when it ran a command or a queued key was handled. In the tutorial, each
	 * step waits until tutorialTime exceeds its delay: with delays {5, 10}, step 0 runs once the
	 * time reaches 6. Command bytes other than 0–4 run nothing but still use up their step.
	 */
	public final synchronized boolean processNextEvent() {
		if (tutorialActive) { // simply run the script
			if (tutorialStep >= tutorialScript.length) {
				// At the end of the script, keys queued during the demo are discarded before the
				// player takes over.
				tutorialActive = false;
				pendingEvents.removeAllElements();
				GameEngine.active = true;
				GameEngine.phase = 14;
			}
			else if (tutorialTime > tutorialDelays[tutorialStep]) {
				switch (tutorialScript[tutorialStep]) {
					case 0: engine.moveLeft(); break;
					case 1: engine.moveRight(); break;
					case 2: engine.rotate(); break;
					case 3: engine.moveDown(); break;
					case 4: engine.dropPiece(); break;
				}

				tutorialStep++;
				return true;
			}

			return false;
		} else {
			// events caught by our game screen
			boolean eventHandled = false;

			// Only the oldest event is taken per pass. For type 2048 with key 8, the packed long
			// has 2048 in its high 32 bits and 8 in its low 32 bits, so moveLeft runs and the
			// left-held flag is set.
			if (pendingEvents.size() > 0) {
				long fullWord = ((Long) pendingEvents.elementAt(0)).longValue();
				pendingEvents.removeElementAt(0);
				int word = (int) fullWord;
				int highWord = (int) (fullWord >> 32);

				// Left and right move once at once and also set their held flag, while the down
				// keys only set the flag.
				if (highWord == 2048) {
					switch (word) {
						case 2:
						case 256:
							engine.rotate();
							break;

						case 4:
						case 16384:
							engine.setDownHeld(true);
							break;

						case 8:
						case 1024:
							engine.moveLeft();
							engine.setLeftHeld(true);
							break;

						case 16:
						case 4096:
							engine.moveRight();
							engine.setRightHeld(true);
							break;

						case 32:
						case 512:
						case 2048:
						case 8192:
						case 131072:
							engine.moveDown();
							break;
						case 64:
							engine.holdPiece();
							break;
						case 128:
						case 32768:
						case 65536:
							engine.dropPiece();
							break;
					}
					// every key press counts as handled
					eventHandled = true;
				}

				// Release events clear the matching held flag; keys not listed here leave
				// eventHandled false.
				if (highWord == 2049) {
					switch (word) {
						case 4:
						case 16384:
							engine.setDownHeld(false);
							eventHandled = true;
							break;

						case 8:
						case 1024:
							engine.setLeftHeld(false);
							eventHandled = true;
							break;

						case 16:
						case 4096:
							engine.setRightHeld(false);
							eventHandled = true;
							break;
					}
				}
			}

			return eventHandled;
		}
	}

	/**
	 * Shares the screen lock with processNextEvent and pauseGame, which take events from this
	 * queue or clear it.
	 */
	public final synchronized void queueEvent(long event) {
		pendingEvents.addElement(new Long(event));
	}

	/**
	 * Only the key events 2048 and 2049 go through the queue; every other case acts at once on the
	 * caller's thread. The method always returns true.
	 */
	public final boolean handleEvent(int type, int param, Object arg)
	{
		switch (type)
		{
			case 256:
				if ( (engine != null) && (isActive()) ) {
					pauseGame();
				}
				break;
			case 2048:
			case 2049:
			{
				// Key events within 500 of the last resume time are ignored, so presses that
				// arrive just after resuming have no effect on play.
				if ((engine.stats.time - lastPauseTime) < 500) {
					break;
				}

				// event type in the high word, key code in the low word
				long fullWord = (long) type << 32 | param;
				queueEvent(fullWord);
				break;
			}
			case 2050:
				pauseGame();
				return true;
			case 2051:
			{
				return true;
			}
			case 4096:
				refreshPanels();
				break;
			// Clears queued input and all three held flags together, so no direction stays held.
			case 4097:
				pendingEvents.removeAllElements();
				engine.setRightHeld(false);
				engine.setLeftHeld(false);
				engine.setDownHeld(false);
				break;
			case 4098:
			{
				if ((engine != null) && (engine.isPaused()))
				{
					engine.resume();
				}
				lastPauseTime = engine.stats.time;
				break;
			}
			case 4100:
			{
				engine.running = false;
				break;
			}
			// Both arguments are startLevel; startGame does not use its second one and only
			// rebuilds if the engine was cleared.
			case 4101:
			{
				startGame(TetrisMania.startLevel, TetrisMania.startLevel);
				break;
			}
			case 4104:
			{
				return true;
			}
		}

		return true;
	}

	/**
	 * Returns at once if already paused. Held flags and queued keys are cleared so nothing left
	 * over acts after a resume.
	 */
	public final synchronized void pauseGame()
	{
		if (engine.isPaused()) return;

		engine.pause();
		engine.setLeftHeld(false);
		engine.setRightHeld(false);
		engine.setDownHeld(false);
		pendingEvents.removeAllElements();
		MidletBridge.pushScreen("pausemenu", null);
	}
}
