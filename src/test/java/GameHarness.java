import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per JVM in MicroEmulator's headless host, from the MIDlet, and drives its
 * canvas on the emulator's own event thread, so keys and paints never overlap.
 */
final class GameHarness {
	static KNightServer2 midlet;

	static synchronized GameCanvas start() {
		if (midlet == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "KNightServer2"});
			midlet = (KNightServer2) MIDletBridge.getCurrentMIDlet();
			run(() -> { });
		}
		return midlet.canvas;
	}

	/** Runs the action on the event thread and waits for it. */
	static void run(Runnable action) {
		final Object done = new Object();
		final boolean[] finished = {false};
		Display.getDisplay(midlet).callSerially(() -> {
			try {
				action.run();
			} finally {
				synchronized (done) {
					finished[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			while (!finished[0]) {
				try {
					done.wait(5000);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/** Presses and releases a key, then paints one frame. */
	static void key(int code) {
		GameCanvas canvas = start();
		run(() -> {
			canvas.keyPressed(code);
			canvas.keyReleased(code);
		});
		frames(1);
	}

	/** Paints n frames into an offscreen 240x320 image. */
	static void frames(int n) {
		GameCanvas canvas = start();
		Image screen = Image.createImage(240, 320);
		for (int i = 0; i < n; i++) {
			run(() -> canvas.paint(screen.getGraphics()));
		}
	}

	/** Paints frames until the condition holds; false if it never did within maxFrames. */
	static boolean until(BooleanSupplier condition, int maxFrames) {
		for (int i = 0; i < maxFrames; i++) {
			final boolean[] met = {false};
			run(() -> met[0] = condition.getAsBoolean());
			if (met[0]) {
				return true;
			}
			frames(1);
		}
		return false;
	}

	/** Moves a unit to a cell, and its mark on the map with it. */
	static void place(UnitState unit, int x, int y) {
		GameCanvas canvas = start();
		run(() -> {
			canvas.unitManager.setTileValue(unit.pos, canvas.unitManager.getTerrain(unit.pos));
			unit.pos.x = x;
			unit.pos.y = y;
			canvas.unitManager.setTileValue(unit.pos, unit.unitType + 50);
		});
	}

	/** "No" to the open revive prompt (popup 18), which takes a key three frames after the last. */
	static void declineRevive() {
		frames(3);
		key(-4);
		frames(3);
		key(-5);
	}

	/** From the sound choice (state 0), without music, to the main menu (state 2). */
	static GameCanvas toMainMenu() {
		GameCanvas canvas = start();
		key(-7);
		until(() -> canvas.getState() == 1, 400);
		key(-5);
		until(() -> canvas.getState() == 2, 50);
		return canvas;
	}

	/**
	 * The main menu: from the start, or back through the game's own "main menu?" prompt, answered
	 * before any frame, since a frame of the overlay would tick a lost battle's fallen hero again.
	 */
	static GameCanvas mainMenu() {
		GameCanvas canvas = start();
		if (canvas.getState() == 0) {
			return toMainMenu();
		}
		run(() -> {
			canvas.changeState(10);
			canvas.battleScreen.changeState(13);
			canvas.keyPressed('1');
			canvas.keyReleased('1');
		});
		return canvas;
	}

	/**
	 * From the main menu, a new game through the story, deployment, talk, briefing and tutorial,
	 * confirming each screen, until the player's phase (state 6) of stage 1.
	 */
	static GameCanvas newGameToBattle() {
		GameCanvas canvas = toMainMenu();
		for (int i = 0; i < 200 && canvas.getState() != 6; i++) {
			key(-5);
			frames(20);
		}
		return canvas;
	}
}
