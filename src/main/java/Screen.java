/*
 * Runs the intro sequence and the exit dialog for a 240 by 320 screen. The intro shows a title
 * image and two logos until a key sets timer to 40. After that, paintSplash advances timer once
 * per call through three button and sprite phases. At 95 it stops the MIDI music, starts the BGM
 * and sets game state 1. Images are loaded and released in pairs, so only the current screen's
 * images stay referenced, and exit goes through handleDialogKey and then exitApp.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Screen {
	GameCanvas game;		// game canvas reference
	Image introImage;		// title image
	int width = 240;
	int height = 320;
	public int timer = 0;
	/**
	 * Only the confirm key in OPTION_B or OPTION_C sets this false; exitApp acts only while it is
	 * false and sets it back to true before destroying the app.
	 */
	boolean exitBlocked = true;	// block until user confirms exit
	/**
	 * Cleared once the intro passes timer 40, so keys pressed during the button animation are
	 * ignored.
	 */
	boolean inputEnabled = true;
	public Player music;		// music player instance
	/**
	 * Must stay half of width and height, since every intro image is placed relative to this
	 * point.
	 */
	int centerX = 120;
	int centerY = 160;
	Image background;		// background image
	Image buttonImages[];
	Image animImages[];
	Image splashImages[] = new Image[2];	// splash logo images
	int animPhase0 = 0;		// animation state counters
	int animPhase1 = 1;
	int animPhase2 = 2;
	String texts[] = {
		"确认退出", "http://portal.example/go/game"
	};

	final static int OPTION_A = 0;
	final static int OPTION_B = 1;
	final static int OPTION_C = 2;
	/**
	 * Starts at OPTION_A (0) as an int field default; key -7 in OPTION_A moves it to OPTION_B.
	 */
	int dialogState;		// exit dialog option selected
	Image exitLabel;		// exit question label
	Image dialogButtons[];	// exit dialog text graphic
	int spareCounter = 0;	// unused counter
	int loadFlag;

	public Screen(GameCanvas game1) {
		game = game1;
	}
	
	/**
	 * Both handled keys end the title screen: each releases the splash images, loads the animation
	 * images and jumps timer to 40. Key -6 also sets volume 70 and soundLevel 5 and starts the
	 * music, while -7 sets both to 0 and plays nothing.
	 */
	void handleKey(int key) {
		if (!inputEnabled) return;	// input disabled
		switch (key) {
		case -6:
			game.midiPlayer.volume = 70;
			game.menuScreen.options.soundLevel = 5;
			playMusic();
			releaseSplash();
			loadAnimation();
			timer = 40;
			break;
		case -7:
			game.midiPlayer.volume = 0;
			game.menuScreen.options.soundLevel = 0;
			releaseSplash();
			loadAnimation();
			timer = 40;
			break;
		}
	}

	/**
	 * The player is created and prefetched only on the first call or after stopMusic, and later
	 * calls restart the same player. Failures are printed and the intro continues without sound.
	 */
	public void playMusic() {
		try {
			if (music == null) {
				music = Manager.createPlayer(getClass().getResourceAsStream("/G+.mid"), "audio/midi");	// intro MIDI
				music.prefetch();
			}
			music.start();
		} catch (Exception e) {
			System.out.println("G+.mid,\u6fb9\u4f34\u7176\u93c2\u56e6\u6b22\u5a0c\u2103\u6e41\u7035\u714e\u53c6");
		}
	}

	/**
	 * Stops, deallocates and closes the player, then clears the field so the next playMusic builds
	 * a new one.
	 */
	public void stopMusic() {
		try {
			if (music != null) {
				music.stop();
				music.deallocate();
				music.close();
				music = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void paintSplash(Graphics g) {
		// Before a key sets timer to 40 the title is static and timer does not advance.
		if (timer < 40) {
			paintBackground(g);
			paintLogos(g);
		} else {
			inputEnabled = false;
			timer++;
			g.drawImage(background, centerX, centerY, 3);
			// timer is incremented before these tests, so the phases run 41 to 54 for the fixed
			// buttons, 55 to 74 for the sprites and 75 to 94 for the last set. Anchor 3 centers
			// each image on its point; with 30 pixel wide buttons the x centers are 88, 122 and
			// 156.
			if (timer < 55) {
				g.drawImage(buttonImages[0], centerX - buttonImages[0].getWidth() - 2, centerY + 12, 3);
				g.drawImage(buttonImages[1], centerX + 2, centerY + 12, 3);
				g.drawImage(buttonImages[2], centerX + buttonImages[2].getWidth() + 6, centerY + 12, 3);
			} else if (timer < 75) {
				g.drawImage(animImages[animPhase0], centerX - animImages[0].getWidth() - 2, centerY + 12, 3);
				g.drawImage(animImages[animPhase1], centerX + 2, centerY + 12, 3);
				g.drawImage(animImages[animPhase2], centerX + animImages[0].getWidth() + 6, centerY + 12, 3);	// animated sprite cycle
				// Each counter cycles 0, 1, 2, and because they start at 0, 1 and 2 the three
				// sprites always show different frames.
				animPhase0 = (animPhase0 + 1) % 3;
				if (animPhase0 == 0) {
					animPhase0 = 0;
				}
				animPhase1 = (animPhase1 + 1) % 3;
				if (animPhase1 == 0) {
					animPhase1 = 0;
				}
				animPhase2 = (animPhase2 + 1) % 3;
				if (animPhase2 == 0) {
					animPhase2 = 0;
				}
			} else if (timer < 95) {
				g.drawImage(buttonImages[3], centerX - buttonImages[3].getWidth() - 2, centerY + 12, 3);
				g.drawImage(buttonImages[0], centerX + 2, centerY + 12, 3);
				g.drawImage(buttonImages[4], centerX + buttonImages[4].getWidth() + 7, centerY + 12, 3);
			} else {
				// Reached from timer 95 on; the music is stopped before the BGM starts and game
				// state becomes 1.
				stopMusic();
				game.midiPlayer.play(0, true);
				game.changeState(1);
			}
		}
	}

	public void paintLogos(Graphics g) {
		// Anchor 20 is top-left, so subtracting half the width centers each logo horizontally, 55
		// and 100 pixels above the bottom edge.
		g.drawImage(splashImages[0], centerX - splashImages[0].getWidth() / 2, height - 55, 20);
		g.drawImage(splashImages[1], centerX - splashImages[1].getWidth() / 2, height - 100, 20);
	}

	/**
	 * Must run before the title is painted, since paintBackground reads introImage's width.
	 * Exceptions are swallowed, and any image not loaded stays null.
	 */
	public void loadSplash() {
		try {
			introImage = Image.createImage("/img/intro/intro2.png");
			for (int i = 0; i < 2; i++) {
				splashImages[i] = loadImage("s" + i);	// load overlay images
			}
		} catch (Exception e) {
		}
	}

	public void releaseSplash() {
		// Only the title phase reads this array, and handleKey calls this just before moving timer
		// past that phase.
		splashImages = null;	// release to GC
	}

	/**
	 * Reads img/logo/<path>.png; on failure it prints the path and returns null.
	 */
	public Image loadImage(String path) {
		try {
			return Image.createImage("/img/logo/" + path + ".png");	// load from resources
		} catch (Exception e) {
			System.out.println("load_Image:" + path + " don't exist!");
		}
		return null;
	}

	public void paintDialog(Graphics g) {
		// The black fill is the whole dialog background; OPTION_A then switches to white
		// (16777215, 0xFFFFFF) for its text.
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		switch (dialogState) {
		case OPTION_A:
			g.setColor(16777215);
			g.drawString("确认退出", width / 2, height / 2 - 10, 17);
			// Anchors 36 and 40 pin the two button images to the bottom-left and bottom-right
			// corners.
			g.drawImage(dialogButtons[0], 0, height, 36);
			g.drawImage(dialogButtons[1], width, height, 40);
			break;
		case OPTION_B:
			// Needs loadDialog to have run, because releaseDialog clears exitLabel and
			// dialogButtons.
			g.drawImage(exitLabel, width / 2, height / 2, 3);
			g.drawImage(dialogButtons[3], 0, height, 36);
			g.drawImage(dialogButtons[2], width, height, 40);
			break;
		case OPTION_C:
			g.drawImage(exitLabel, width / 2, height / 2, 3);
			g.drawImage(dialogButtons[1], 0, height, 36);
			g.drawImage(dialogButtons[0], width, height, 40);
			break;
		}
	}

	/**
	 * In OPTION_A, key -7 moves to OPTION_B and -6 changes to game state 2 with selection 6 and frees
	 * the dialog images. In OPTION_B, -7 destroys the app and -6 clears exitBlocked. In
	 * OPTION_C, -7 changes to game state 2 with selection 3 and -6 clears exitBlocked.
	 */
	public void handleDialogKey(int key) {
		switch (key) {
		case -7:
			switch (dialogState) {
			case OPTION_A:
				dialogState = OPTION_B;
				break;
			case OPTION_B:
				game.server.destroyApp(true);	// exit app
				game.server.notifyDestroyed();
				break;
			case OPTION_C:
				game.changeState(2);
				// selection is written after changeState(2), so whatever changeState does runs before
				// the new value is set.
				game.menuScreen.selection = 3;
				break;
			}
			break;
		case -6:
			switch (dialogState) {
			case OPTION_A:
				game.changeState(2);
				game.menuScreen.selection = 6;
				releaseDialog();
				break;
			case OPTION_B:
				exitBlocked = false;
				break;
			case OPTION_C:
				exitBlocked = false;
				break;
			}
			break;
		}
	}

	public void loadDialog() {
		// Loads exit plus the button images 00 to 03; any that fail are left null.
		exitLabel = loadImage("exit");
		dialogButtons = new Image[4];
		for (int j = 0; j < 4; j++) {
			dialogButtons[j] = loadImage("0" + j);
		}
	}

	public void releaseDialog() {
		exitLabel = null;
		dialogButtons = null;
	}

	public void loadAnimation() {
		try {
			background = loadImage("bg");
			// Button images come from 0 to 4 and sprite frames from 5 to 7, next to bg, in the
			// logo folder.
			buttonImages = new Image[5];
			for (int i = 0; i < buttonImages.length; i++) {
				buttonImages[i] = loadImage("" + i);
			}
			animImages = new Image[3];
			for (int i = 0; i < animImages.length; i++) {
				animImages[i] = loadImage("" + (i + 5));
			}
		} catch (Exception exception) {
		}
		loadFlag = 0;
	}

	public void releaseAnimation() {
		background = null;
		buttonImages = null;
		animImages = null;
	}

	public void paintBackground(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		// Centered horizontally and one eighth of the height down; anchor 0 places the image by
		// its top-left corner.
		g.drawImage(introImage, (width - introImage.getWidth()) / 2, height / 8, 0);
	}

	/**
	 * Does nothing until a dialog key clears exitBlocked. It then makes a platformRequest and
	 * ignores any failure, blocks again, and destroys and notifies the MIDlet.
	 */
	public void exitApp() {
		if (!exitBlocked) {
			try {
				game.server.platformRequest("http://portal.example/go/game");
			} catch (Exception exception) {
			}
			exitBlocked = true;
			game.server.destroyApp(true);
			game.server.notifyDestroyed();
		}
	}
}
