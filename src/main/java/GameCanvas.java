/*
 * Full-screen MIDP canvas that owns every game subsystem, runs the frame loop on its own thread,
 * and routes drawing and key input by an integer state code. The constructor measures the screen,
 * builds each subsystem with a reference back to this canvas, loads resources and settings, enters
 * state 0 and only then starts the thread. Each loop pass requests a repaint, and paint calls the
 * draw and update methods of the current state's subsystems, while keyPressed hands keys to that
 * state's handler. changeState does the exit and entry work for a transition, keeps previousState,
 * and can chain into a further transition. State 9 is reached through the loading state 101, which
 * paint advances one step per frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * run is the body of gameThread, and paint is invoked by the platform in response to the repaint
 * requests run makes.
 */
public class GameCanvas extends Canvas implements Runnable {
	KNightServer2 server;
	Thread gameThread;
	public Screen introScreen;//开场界面
	public EndingScreen endingScreen;//结局界面
	public TitleScene titleScene;//标题界面
	public MenuScreen menuScreen;//菜单界面
	public UnitManager unitManager;//单位管理器
	public MidiPlayer midiPlayer;//音乐播放器
	public Graphics graphics;//图形
	public HudPanel hudPanel;//抬头显示器
	public MenuRenderer menuRenderer;//菜单渲染器
	public SaveStore saveStore;//保存存储
	public BattleUnitManager battleUnitManager;//我方单位管理器
	public BattleScreen battleScreen;//战斗弹窗界面
	public TextScreen textScreen;//文本屏幕
	public SceneManager sceneManager;//地图管理器
	public Pathfinder pathfinder;//寻路器
	public CombatEffects combatEffects;//战斗效果
	public StoryScene storyScene;//台词管理器
	public CursorController cursorController;	//光标管理器
	public BattleMenu battleMenu;	//状态界面
	public ShopScreen shopMenu;	//商店界面
	public TradeMenu tradeMenu;	//交易界面
	public ItemMenu itemMenu;	//道具界面
	public BattleView battleView;	//战场单位视图
	public AnimationPlayer animator;	//动画管理器
	public MapScreen mapScreen;	//地图状态界面
	/**
	 * Canvas width and height in pixels, read once after full-screen mode is switched on.
	 */
	GridPos screenSize;
	/**
	 * Equals screenSize minus fadeStep rows, and fadeStep is 0 at construction, so on a 240x320
	 * screen this is also 240x320.
	 */
	GridPos playArea;
	/**
	 * Half of playArea by right shift, for example 120,160 for 240x320; prompts and the camera
	 * formula in changeState use it.
	 */
	GridPos viewCenter;
	Font font;
	/**
	 * Milliseconds added to every sleep in run: 100 after startGame, later derived from the
	 * gameSpeed option.
	 */
	int frameDelay;
	/**
	 * Cleared by hideNotify; while false, paint only draws the resume prompt and keyPressed only
	 * listens for key -5.
	 */
	boolean active;
	int fadeStep;
	boolean paused;
	int pendingTicks;
	int counter;
	/**
	 * Holds the pass's start time, is then overwritten with the elapsed milliseconds, and becomes
	 * part of the sleep length.
	 */
	long frameStart;
	/**
	 * In state 12 it selects which MapScreen key handler runs and whether the map menu is drawn;
	 * entering 12 resets it to 0.
	 */
	int subState;
	int state;
	/**
	 * The state before the last changeState call, except that leaving state 10 leaves it
	 * untouched.
	 */
	int previousState;
	/**
	 * keyHeld, lastKey and keyRepeat are set after each press, keyHeld is cleared on release, and
	 * the getters expose them to the subsystems.
	 */
	boolean keyHeld;
	int lastKey;
	int keyRepeat;
	String currentText;
	String lastZone;
	int scrollOffset;
	int playerLevel;
	long lastTick;
	long elapsed;
	long deadline;
	/**
	 * Counts paint calls while in state 101 and selects that frame's loading work.
	 */
	int loadingStep;
	/**
	 * Painted frames since it was last reset, capped at 10; in state 10 the confirm key only acts
	 * once it exceeds 2.
	 */
	int confirmCount;

	public GameCanvas(KNightServer2 ksServer) {
		super();
		// The construction order matters: geometry is set first, every subsystem exists before
		// startGame calls into saveStore, menuScreen and the others, and the thread starts last so
		// its first repaint finds state and frameDelay already set.
		this.loadingStep = 0;
		this.confirmCount = 0;
		this.server = ksServer;
		this.fadeStep = 0;
		// Full-screen mode is switched on before getWidth and getHeight are read, so the sizes
		// cover the whole display.
		this.setFullScreenMode(true);
		(this.screenSize = new GridPos()).x = this.getWidth();
		this.screenSize.y = this.getHeight();
		(this.playArea = new GridPos()).x = this.screenSize.x;
		this.playArea.y = this.screenSize.y - this.fadeStep;
		(this.viewCenter = new GridPos()).x = this.playArea.x >> 1;
		this.viewCenter.y = this.playArea.y >> 1;
		// The MIDP constants 0, 0, 8 select the system face, plain style and small size.
		this.font = Font.getFont(0, 0, 8);
		this.introScreen = new Screen(this);
		this.gameThread = new Thread(this);
		this.midiPlayer = new MidiPlayer();
		this.titleScene = new TitleScene(this);
		this.menuScreen = new MenuScreen(this);
		this.unitManager = new UnitManager(this);
		this.endingScreen = new EndingScreen(this);
		this.hudPanel = new HudPanel(this);
		this.menuRenderer = new MenuRenderer(this);
		this.saveStore = new SaveStore(this);
		this.battleUnitManager = new BattleUnitManager(this);
		this.battleScreen = new BattleScreen(this);
		this.textScreen = new TextScreen(this);
		this.sceneManager = new SceneManager(this);
		this.pathfinder = new Pathfinder(this);
		this.combatEffects = new CombatEffects(this);
		this.storyScene = new StoryScene(this);
		this.cursorController = new CursorController(this);
		this.battleMenu = new BattleMenu(this);
		this.shopMenu = new ShopScreen(this);
		this.tradeMenu = new TradeMenu(this);
		this.itemMenu = new ItemMenu(this);
		this.battleView = new BattleView(this);
		this.animator = new AnimationPlayer(this);
		this.mapScreen = new MapScreen(this);
		this.startGame();
		this.gameThread.start();
	}

	/**
	 * Clears the play area to black and draws two white text lines centred on viewCenter, the
	 * second 25 pixels below the first; anchor 17 is HCENTER|TOP.
	 */
	public void drawPrompt() {
		this.graphics.setColor(0, 0, 0);
		this.graphics.setClip(0, 0, this.getPlayArea().x, this.getPlayArea().y);
		this.graphics.fillRect(0, 0, this.getPlayArea().x, this.getPlayArea().y);
		this.graphics.setColor(255, 255, 255);
		this.graphics.drawString("\u6309\u786e\u8ba4\u952e", this.viewCenter.x, this.viewCenter.y + 5, 17);
		this.graphics.drawString("\u7ee7\u7eed\u6e38\u620f", this.viewCenter.x, this.viewCenter.y + 5 + 25, 17);
	}

	/**
	 * Once fadeTarget is 0, the run loop's music condition can call play(0, true) on a later pass,
	 * though not in states 0 or 101.
	 */
	public void resumeGame() {
		this.active = true;
		if (this.midiPlayer.volume > 0 && this.midiPlayer.looping) {
			this.midiPlayer.setFadeTarget(0);
		}
	}

	/**
	 * Nothing happens here; play resumes only when keyPressed receives key -5 and calls
	 * resumeGame.
	 */
	public void showNotify() {
	}

	/**
	 * Music stops and paint switches to the prompt until the player presses key -5.
	 */
	public void hideNotify() {
		this.midiPlayer.stop();
		this.active = false;
	}

	/**
	 * This is the game loop. Each pass checks for an exit, requests a full-screen repaint, and
	 * then sleeps.
	 */
	public void run() {
		// Any exception, including an interrupt during sleep, is printed and ends the loop, so the
		// thread does not run again.
		try {
			while (true) {
				this.introScreen.exitApp();
				this.frameStart = System.currentTimeMillis();
				// repaint only queues a request, so the time measured below covers the request and
				// the music check, not the drawing itself.
				this.repaint(0, 0, this.screenSize.x, this.screenSize.y);
				if (this.midiPlayer.fadeTarget != 255
								&& this.state != 0
								&& this.state != 101
								&& this.midiPlayer.volume > 0
								&& this.midiPlayer.looping) {
					this.midiPlayer.play(0, true);
				}
				this.frameStart = System.currentTimeMillis() - this.frameStart;
				// A negative sleep argument would throw and stop the loop. If the clock stepped
				// back by more than frameDelay, elapsed becomes 1 - frameDelay, so the sleep below
				// is exactly 1 ms.
				if (this.frameStart <= 0L && Math.abs(this.frameStart) > this.frameDelay) {
					this.frameStart = 1 - this.frameDelay;
				}
				// While text is shown, elapsed counts as at least 40, so with a 50 ms delay each
				// pass sleeps at least 90 ms.
				if (this.getState() == 9 && this.frameStart < 40L) {
          this.frameStart = 40L;
        }
				// The sleep length is elapsed plus frameDelay; for example, 5 ms of work with a 60
				// ms delay gives 65 ms.
				Thread.sleep(this.frameStart + this.frameDelay);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}

	public void paint(final Graphics graphics) {
		// The Graphics object is valid only during this call, so it is handed to hudPanel and
		// ByteUtil before any drawing in this frame.
		this.graphics = graphics;
		this.hudPanel.setGraphics(graphics);
		ByteUtil.setGraphics(graphics);
		graphics.setFont(this.font);
		if (!this.isRunning()) {
			this.drawPrompt();
			return;
		}
		// The cap keeps the counter small; keyPressed and state 10 compare it with 2.
		if (this.confirmCount < 10) {
      this.confirmCount++;
    }
    switch (this.state) {
      case 0 -> {
        this.titleScene.advance(this.introScreen);
        return;
      }
      case 1 -> {

        this.titleScene.drawTitle();
        return;
      }
      case 2 -> {

        this.titleScene.drawTitle();
        this.menuScreen.paintState(this.introScreen);
        return;
      }
      case 3 -> {

        this.storyScene.update();
        return;
      }
      // Battlefield states share one draw order: the tick, then terrain, range marks, units, unit
      // states, and finally the cursor and menu on top. Moving a call changes what covers what.
      case 7, 15, 6, 4 -> {
        this.unitManager.tick();
        if (this.state == 4 && this.battleMenu.getStatus() == 0) {
          this.battleMenu.markStartCells();
        } else if (this.state == 7) {
          this.pathfinder.advanceStep();
        }
        this.unitManager.drawTerrain();
        this.unitManager.drawRangeMarks();
        this.battleView.update();
        this.pathfinder.advanceUnitStates();
        this.battleUnitManager.advanceUnitStates();
        if (this.state == 4 && this.battleMenu.getStatus() == 0 && this.battleMenu.getCount() > 0) {
          this.battleMenu.drawHeader();
        }

        if (this.state == 15) {
          this.combatEffects.updateFrame();
        }
        this.unitManager.drawCursor();
        this.menuRenderer.draw();
        // The error dialog is drawn last so it sits above the whole field.
        if (this.battleUnitManager.hasError) {
          this.battleScreen.drawConfirmDialog(this.battleUnitManager.errorMessage);
        }
        return;
      }
      case 16, 5 -> {
        // When the menu was opened from the world map, the map is drawn as the background instead
        // of the battlefield.
        if (this.getPreviousState() == 12) {
          this.mapScreen.scrollByKeys();
          this.mapScreen.render();
          if (this.state == 16) {
            this.itemMenu.drawPageCounter();
          }
          this.tradeMenu.draw();
          return;
        }
        this.unitManager.tick();
        if (this.state == 4 && this.battleMenu.getStatus() == 0) {
          this.battleMenu.markStartCells();
        } else if (this.state == 7) {
          this.pathfinder.advanceStep();
        }
        this.unitManager.drawTerrain();
        this.unitManager.drawRangeMarks();
        this.battleView.update();
        this.pathfinder.advanceUnitStates();
        this.battleUnitManager.advanceUnitStates();
        if (this.state == 4 && this.battleMenu.getStatus() == 0 && this.battleMenu.getCount() > 0) {
          this.battleMenu.drawHeader();
        }
        this.unitManager.drawCursor();
        this.menuRenderer.draw();
        if (this.state == 16) {
          this.itemMenu.drawPageCounter();
        }
        this.tradeMenu.draw();
        return;
      }
      case 8 -> {

        this.animator.tickFrame();
        return;
      }
      case 9 -> {

        this.textScreen.drawText();
        return;
      }
      case 10 -> {

        // The popup is drawn over the world map or over the battlefield, depending on the state it
        // was opened from.
        if (this.previousState == 12) {
          this.mapScreen.render();
        } else {
          this.unitManager.tick();
          this.unitManager.drawTerrain();
          this.unitManager.drawRangeMarks();
          this.battleView.update();
          this.pathfinder.advanceUnitStates();
          this.battleUnitManager.advanceUnitStates();
          this.unitManager.drawCursor();
          this.menuRenderer.draw();
        }
        this.battleScreen.render();
        return;
      }
      case 11 -> {
        this.mapScreen.render();
        this.shopMenu.paint();
        return;
      }
      case 12 -> {
        this.mapScreen.scrollByKeys();
        this.mapScreen.render();
        // With subState 1 the map menu is drawn over the scrolled map.
        if (this.subState == 1) {
          this.mapScreen.drawMenu();
        }
        return;
      }
      case 13 -> {

        this.endingScreen.drawEnding();
        return;
      }
      case 14 -> {


        this.storyScene.drawEnding();
        return;
      }
      // Each paint advances loadingStep by one. Steps 1 and 3 unload and reset, steps up to 15
      // count the text's lines, and step 16 switches straight to state 9 without calling
      // changeState.
      case 101 -> {

        if (this.loadingStep == 1) {
          this.endingScreen.showMessage(4);
          this.mapScreen.unloadMap();
          this.battleScreen.revertState();
          this.unitManager.clearSelection();
        } else if (this.loadingStep == 3) {
          this.menuRenderer.show();
          this.menuRenderer.hide();
        } else if (this.loadingStep <= 15) {
          this.textScreen.countLines(this.loadingStep);
        } else if (this.loadingStep == 16) {
          this.loadingStep = 0;
          // The frame delay depends on the game speed. With speed 1 it is (2-1)*30+20 = 50 ms.
          // With speed 0 it is 80 ms, and with speed 2 it is 20 ms.
          this.setFrameDelay((2 - this.menuScreen.options.gameSpeed) * 30 + 20);
          // Assigning state directly skips changeState, so previousState keeps the state saved
          // when changeState(9) entered loading.
          this.state = 9;
          this.textScreen.start(this.textScreen.delay);
          this.endingScreen.hide();
        }
        // After the step-16 reset the shared lines still run, so drawMessage receives 0 and
        // loadingStep leaves at 1, which is where the next loading pass begins.
        this.endingScreen.drawMessage(this.loadingStep);
        ++this.loadingStep;
      }
    }
  }

	public void keyPressed(int keyCode) {
		try {
			// While paused, every key except -5 is dropped, and the key fields below are not
			// updated.
			if (!this.isRunning()) {
				if (keyCode == -5) {
					this.resumeGame();
				}
				return;
			}
			// A counter of 0 or 1 is reset to 0. In state 10, after an accepted confirm the count
			// is 0, and confirm is ignored until three more frames have been painted; other keys
			// pass at once.
			if (this.confirmCount < 2) {
        this.confirmCount = 0;
      }
      // States 7, 14, 15 and 101 have no handler here, but the key fields below are still
      // recorded.
      switch (this.state) {
        case 0 -> {
          this.introScreen.handleKey(keyCode);
        }
        case 1 -> {
          this.titleScene.onKeyPressed(keyCode);
        }
        case 2 -> {
          this.menuScreen.dispatchKey(keyCode);
        }
        case 3 -> {
          this.storyScene.handleKey(keyCode);
        }
        case 4 -> {
          this.battleMenu.handleKey(keyCode);
        }
        case 5 -> {
          this.tradeMenu.handleKey(keyCode);
        }
        case 6 -> {
          this.battleUnitManager.handleKey(keyCode);
        }
        case 8 -> {
          this.animator.handleKey(keyCode);
        }
        case 9 -> {
          this.textScreen.handleKey(keyCode);
        }
        case 10 -> {
          if (keyCode == -5) {
            if (this.confirmCount > 2) {
              this.battleScreen.handleKey(keyCode);
              this.confirmCount = 0;
            }
          } else {
            this.battleScreen.handleKey(keyCode);
          }
        }
        case 11 -> {
          this.shopMenu.handleKey(keyCode);
        }
        case 12 -> {
          // subState 0 sends keys to handleAction, and any other value sends them to handleKey.
          if (this.subState == 0) {
            this.mapScreen.handleAction(keyCode);
          } else {
            this.mapScreen.handleKey(keyCode);
          }
        }
        case 13 -> {
          this.endingScreen.handleKey(keyCode);
        }
        case 16 -> {
          this.tradeMenu.handleKey(keyCode);
        }
      }
			// These are recorded after dispatch, so a handler that calls getLastKey during this
			// press still sees the previous key.
			this.keyHeld = true;
			this.lastKey = keyCode;
			this.keyRepeat = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void keyReleased(int keyCode) {
    // Only the story scene and the text screen react to releases.
    switch (this.state) {
      case 3 -> {
        this.storyScene.setSpeed(keyCode);
      }
      case 9 -> {
        this.textScreen.releaseKey(keyCode);
      }
    }
		// Cleared whatever key was released, even if another key is still down.
		this.keyHeld = false;
	}

	GridPos getScreenSize() {
		return this.screenSize;
	}

	GridPos getPlayArea() {
		return this.playArea;
	}

	GridPos getViewCenter() {
		return this.viewCenter;
	}

	Font getFont() {
		return this.font;
	}

	int getFrameDelay() {
		return this.frameDelay;
	}

	void setFrameDelay(final int frameDelay) {
		this.frameDelay = frameDelay;
	}

	boolean isRunning() {
		return this.active;
	}

	void setActive(final boolean active) {
		this.active = active;
	}

	int getFadeStep() {
		return this.fadeStep;
	}

	/**
	 * A false return from loadConfig leads to defaults being written and saved; both branches
	 * enter state 0 with a 100 ms frame delay. The default gameSpeed 1 later gives delays of 50 or
	 * 60 ms.
	 */
	void startGame() {
		this.loadResources();
		if (!this.saveStore.loadConfig()) {
			this.menuScreen.options.soundLevel = 3;
			this.menuScreen.options.spareLevel = 1;
			this.menuScreen.options.gameSpeed = 1;
			this.menuScreen.options.battleAnimationOn = 1;
			this.menuScreen.options.moveAnimationOn = 0;
			this.saveStore.saveConfig();
			this.changeState(0);
			this.setFrameDelay(100);
		} else {
			this.changeState(0);
			this.setFrameDelay(100);
		}
		// Set last, so the first paint draws the title state rather than the resume prompt.
		this.setActive(true);
	}

	void loadResources() {
		this.endingScreen.loadLoadingImages();
		this.menuRenderer.clear();
		this.shopMenu.uiImage = ByteUtil.loadImage("shop1");
		this.menuScreen.loadBoxImages();
		this.battleView.loadImages();
		this.menuRenderer.load();
	}

	/**
	 * Changes the state without changeState's entry work or previousState bookkeeping.
	 */
	void setState(final int state) {
		this.state = state;
	}

	int getState() {
		return this.state;
	}

	/**
	 * Inside the switch, this.state is still the old state, so each case picks its entry work by
	 * where the game is coming from. The new state is stored only after the switch.
	 */
	void changeState(final int state) {
		// Leaving the battle popup always returns battleScreen to its state 0 first, whatever the
		// target.
		if (this.state == 10) {
			this.battleScreen.changeState(0);
		}
    switch (state) {
      case 0 -> {
        this.titleScene.activate(this.introScreen);
      }
      case 1 -> {
        this.titleScene.clearMenuImages();
        this.titleScene.loadImages();
      }
      case 2 -> {
        // Coming from state 1, the images were already loaded by that state's entry.
        if (this.state != 1) {
          this.titleScene.loadImages();
          this.menuScreen.changeState(0);
        }
      }
      case 3 -> {
        // From the title menu the title and menu images are released; from a popup over the world
        // map the map is unloaded.
        if (this.state == 2) {
          this.titleScene.clearTitleImages();
          this.menuScreen.clearMenuImages();
        } else if (this.state == 10 && this.previousState == 12) {
          this.mapScreen.unloadMap();
        }
        this.storyScene.enterState();
      }
      case 4 -> {
        // Arriving from the story scene starts a stage, so the full battle setup runs between
        // showMessage(2) and hide.
        if (this.state == 3) {
          this.endingScreen.showMessage(2);
          this.storyScene.releaseImages();
          this.unitManager.begin();
          this.unitManager.finish();
          this.unitManager.reset();
          this.pathfinder.resetAll();
          this.pathfinder.loadStageUnits();
          this.battleMenu.reset();
          this.battleMenu.refresh();
          this.menuRenderer.update();
          this.battleScreen.loadOkImage();
          this.endingScreen.hide();
        }
        this.battleUnitManager.resetAll();
        this.battleMenu.show();
        this.battleMenu.clear();
        this.battleMenu.layout();
        this.battleView.setLayer(0);
        this.unitManager.setGridShown(false);
      }
      case 5 -> {
        // The trade menu mode is 2 from the world map, 1 while the endingScreen message is
        // visible, and 0 otherwise.
        if (this.state == 12) {
          this.tradeMenu.setMode(2);
        } else if (this.endingScreen.isVisible()) {
          this.battleUnitManager.resetTurnFlags();
          this.tradeMenu.setMode(1);
        } else {
          this.tradeMenu.setMode(0);
        }
        this.tradeMenu.refresh();
      }
      case 6 -> {
        // Returning from animation, text or the shop rebuilds the field view. When stat 0 of both
        // selected combatants is positive, selection moves on to the next unit.
        if (this.state == 8 || this.state == 9 || this.state == 11) {
          this.endingScreen.showMessage(1);
          this.unitManager.reset();
          this.menuRenderer.update();
          this.battleUnitManager.setMode(0);
          if ((this.state == 8 || this.state == 9)
              && this.pathfinder.getCurrentStat(this.battleScreen.getSelectedIndex(1), 0) > 0
              && this.battleUnitManager.getCurrentStat(this.battleScreen.getSelectedIndex(0), 0) > 0) {
            this.battleUnitManager.selectNextUnit(0);
          }
          // Returning to the map uses (2 - gameSpeed) * 30 + 30. For example, a speed of 1 gives 60
          // ms.
          this.setFrameDelay((2 - this.menuScreen.options.gameSpeed) * 30 + 30);
          this.endingScreen.hide();
        } else if (this.state == 15) {
          this.combatEffects.releaseImages();
          this.battleUnitManager.setMode(0);
          if (this.pathfinder.getCurrentStat(this.battleScreen.getSelectedIndex(1), 0) > 0
              && this.battleUnitManager.getCurrentStat(this.battleScreen.getSelectedIndex(0), 0) > 0) {
            this.battleUnitManager.selectNextUnit(0);
          }
        }
        this.battleView.setLayer(1);
      }
      case 7 -> {
        if (this.state == 8 || this.state == 9) {
          this.endingScreen.showMessage(1);
          this.unitManager.reset();
          this.menuRenderer.update();
          this.pathfinder.setMode(0);
          if (this.pathfinder.getCurrentStat(this.battleScreen.getSelectedIndex(1), 0) > 0
              && this.battleUnitManager.getCurrentStat(this.battleScreen.getSelectedIndex(0), 0) > 0) {
            // This is the same as the state 6 path, but for the pathfinder side. It steps to the
            // next index, and the camera is centred only when that index is below the count and
            // its unitType is not -1.
            this.pathfinder
                    .setSelectedIndex(this.pathfinder.getSelectedIndex() + 1);
            if (this.pathfinder.getSelectedIndex() < this.pathfinder
                    .getUnitCount() &&
                this.pathfinder.getUnit(this.pathfinder
                        .getSelectedIndex()).unitType != -1) {
              this.unitManager
                      .setCursor(this.pathfinder
                              .getUnit(this.pathfinder
                                      .getSelectedIndex()).pos);
              // Offset = -cursor * 20 + half play area; a cursor at (5,3) on 240x320 gives
              // (-100+120, -60+160) = (20,100).
              this.unitManager.setCameraOffset(
                  -this.unitManager.getCursor().x *
                      20 +
                      (this.getPlayArea().x >>
                          1),
                  -this.unitManager.getCursor().y *
                      20 +
                      (this.getPlayArea().y >>
                          1));
            }
          }
          this.setFrameDelay((2 - this.menuScreen.options.gameSpeed) * 30 + 30);
          this.endingScreen.hide();
        } else if (this.state == 15) {
          this.combatEffects.releaseImages();
          this.pathfinder.setMode(0);
          if (this.pathfinder.getCurrentStat(this.battleScreen.getSelectedIndex(1), 0) > 0
              && this.battleUnitManager.getCurrentStat(this.battleScreen.getSelectedIndex(0), 0) > 0) {
            this.pathfinder
                    .setSelectedIndex(this.pathfinder.getSelectedIndex() + 1);
            if (this.pathfinder.getSelectedIndex() < this.pathfinder
                    .getUnitCount() &&
                this.pathfinder.getUnit(this.pathfinder
                        .getSelectedIndex()).unitType != -1) {
              this.unitManager
                      .setCursor(this.pathfinder
                              .getUnit(this.pathfinder
                                      .getSelectedIndex()).pos);
              this.unitManager.setCameraOffset(
                  -this.unitManager.getCursor().x *
                      20 +
                      (this.getPlayArea().x >>
                          1),
                  -this.unitManager.getCursor().y *
                      20 +
                      (this.getPlayArea().y >>
                          1));
            }
          }
        }
        this.battleView.setLayer(1);
      }
      case 8 -> {
        this.endingScreen.showMessage(1);
        this.unitManager.clearSelection();
        this.menuRenderer.show();
        this.menuRenderer.hide();
        this.animator.init();
        this.endingScreen.hide();
      }
      case 9 -> {
        // Loading is entered instead of state 9. The early return skips the bookkeeping below, and
        // paint sets state 9 after the loading steps.
        this.previousState = this.state;
        this.state = 101;
        return;
      }
      case 11 -> {

        this.shopMenu.openShop();
      }
      case 12 -> {
        this.subState = 0;
        System.out.println(new StringBuffer().append("m_eState==")
                                     .append(this.state)
                                     .toString());
        // From the shop or the trade menu only the unlocked zones are computed, from 13 the map is
        // also loaded, and from 9 the map is loaded only. Every one of these origins loads the
        // zoneall text, and other origins load none of it.
        if (this.state == 11) {
          this.mapScreen.computeUnlocked();
          this.currentText = this.hudPanel
                  .loadText("zoneall");
        } else if (this.state == 5) {
          this.mapScreen.computeUnlocked();
          this.currentText = this.hudPanel
                  .loadText("zoneall");
        } else if (this.state == 13) {
          this.mapScreen.computeUnlocked();
          this.mapScreen.loadMap();
          this.currentText = this.hudPanel
                  .loadText("zoneall");
        } else if (this.state == 9) {
          this.mapScreen.loadMap();
          this.currentText = this.hudPanel
                  .loadText("zoneall");
        }
      }
      case 13 -> {
        this.unitManager.clearSelection();
        this.menuRenderer.show();
        this.menuRenderer.hide();
        this.endingScreen.loadGameoverImages();
      }
      case 14 -> {
        this.unitManager.clearSelection();
        this.menuRenderer.show();
        this.menuRenderer.hide();
        this.storyScene.selectEnding();
      }
      case 15 -> {
        this.combatEffects.loadImages();
      }
      case 101 -> {

        // A direct changeState(101) runs one loading step at once, the same work paint does per
        // frame, before the state is set below.
        if (this.loadingStep == 1) {
          this.endingScreen.showMessage(4);
          this.mapScreen.unloadMap();
          this.battleScreen.revertState();
          this.unitManager.clearSelection();
        } else if (this.loadingStep == 3) {
          this.menuRenderer.show();
          this.menuRenderer.hide();
        } else if (this.loadingStep <= 15) {
          this.textScreen.countLines(this.loadingStep);
        } else if (this.loadingStep == 16) {
          this.loadingStep = 0;
          this.setFrameDelay(
                  (2 - this.menuScreen.options.gameSpeed) * 30 +
                          20);
          this.state = 9;
          this.textScreen.start(this.textScreen.delay);
          this.endingScreen.hide();
        }
        this.endingScreen.drawMessage(this.loadingStep);
        ++this.loadingStep;
      }
    }
    // Keeping previousState when leaving 10 lets it still describe what lay under the popup.
    if (this.state != 10) {
      this.previousState = this.state;
    }
    this.state = state;
    // The first world-map entry on stage 1 sets flag 0 and opens the trade menu. Because the
    // nested call runs with state 12, the menu's mode is 2, and the set flag stops this from
    // repeating.
    if (this.state == 12 && this.unitManager.getStage() == 1 &&
        !this.mapScreen.flags[0]) {
      this.mapScreen.setFlag(0, true);
      this.changeState(5);
    } else if (this.state == 6 &&
               this.battleUnitManager.countUnactedUnits() == 0 &&
               this.battleUnitManager
                       .getCurrentStat(this.battleScreen.getSelectedIndex(0), 0) > 0 &&
               (this.previousState == 8 ||
                this.previousState == 9 ||
                this.previousState == 15) &&
               (this.battleScreen.getAttackIndex(0) >= 0 && this.battleView.weaponTable[this.battleUnitManager.getUnit(this.battleScreen.getSelectedIndex(0)).unitType]
                        [this.battleScreen.getAttackIndex(0)][4] ==
                36 ||
                this.pathfinder.getCurrentStat(this.battleUnitManager.getTargetIndex(), 0) > 0)) {
      this.battleScreen.changeState(15);
      this.changeState(10);
    }
	}

	int getPreviousState() {
		return this.previousState;
	}

	boolean isKeyHeld() {
		return this.keyHeld;
	}

	int getLastKey() {
		return this.lastKey;
	}

	int getKeyRepeat() {
		return this.keyRepeat;
	}

	void setKeyRepeat(final int keyRepeat) {
		this.keyRepeat = keyRepeat;
	}

	public void handleResize(final int newWidth, final int newHeight) {
		try {
			if (this.menuScreen.options.spareLevel == 1) {
        return;
      }
    } catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
