import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.Supplier;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The way in: the sound choice, the title, the main menu and its items, the settings in config.ns
 * and the save in game.ns. Every test starts the game afresh on the same MIDlet and record stores,
 * as a restart does. The exit test ends the MIDlet, so it must run last (names in order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {
	/** A new GameCanvas on the running MIDlet, shown as the MIDlet's startApp shows it. */
	private static GameCanvas restart() {
		GameHarness.start();
		GameHarness.run(() -> {
			GameHarness.midlet.canvas = new GameCanvas(GameHarness.midlet);
			Display.getDisplay(GameHarness.midlet).setCurrent(GameHarness.midlet.canvas);
		});
		return GameHarness.midlet.canvas;
	}

	private static <T> T get(Supplier<T> value) {
		Object[] result = new Object[1];
		GameHarness.run(() -> result[0] = value.get());
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** From the main menu, moves right to the item and opens it. */
	private static void open(GameCanvas game, int item) {
		for (int i = 0; i < 7 && get(() -> game.menuScreen.selection) != item; i++) {
			GameHarness.key(-4);
		}
		GameHarness.key(-5);
	}

	/** Plays a new game to stage 1's first player phase and saves it there with 4321 gold. */
	private static void saveInBattle() {
		restart();
		GameCanvas game = GameHarness.newGameToBattle();
		assertEquals(6, game.getState());
		GameHarness.run(() -> {
			game.battleUnitManager.setFunds(4321);
			assertTrue(game.saveStore.saveGame());
		});
	}

	@Test
	public void continueLoadsTheSaveOrSaysThereIsNone() {
		GameHarness.start();
		GameHarness.run(() -> {
			try {
				RecordStore.deleteRecordStore("game.ns");
			} catch (RecordStoreNotFoundException e) {
				// no save yet
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		GameCanvas game = restart();
		GameHarness.toMainMenu();
		assertEquals(0, (int) get(() -> game.menuScreen.selection));
		open(game, 1);
		assertEquals(11, (int) get(() -> game.menuScreen.state));
		GameHarness.key(-5);
		assertEquals(0, (int) get(() -> game.menuScreen.state));
		assertEquals(1, (int) get(() -> game.menuScreen.selection));

		saveInBattle();
		GameCanvas again = restart();
		GameHarness.toMainMenu();
		// With a save the menu opens on continue.
		assertEquals(1, (int) get(() -> again.menuScreen.selection));
		GameHarness.key(-5);
		assertEquals(6, again.getState());
		assertEquals(1, (int) get(() -> again.unitManager.getStage()));
		assertEquals(4321, (int) get(() -> again.battleUnitManager.getFunds()));
		assertTrue(get(() -> again.battleUnitManager.getUnitCount() > 0 && again.pathfinder.getUnitCount() > 0));
	}

	@Test
	public void helpAndInfoPageThroughAndReturnToTheirItems() {
		GameCanvas game = restart();
		GameHarness.toMainMenu();
		open(game, 2);
		assertEquals(3, (int) get(() -> game.menuScreen.state));
		assertNotNull(game.currentText);
		for (int page = 1; page <= 10; page++) {
			GameHarness.key(-4);
			assertEquals(page % 10, (int) get(() -> game.menuScreen.selection));
		}
		GameHarness.key(-3);
		assertEquals(9, (int) get(() -> game.menuScreen.selection));
		GameHarness.key(-7);
		assertEquals(0, (int) get(() -> game.menuScreen.state));
		assertEquals(2, (int) get(() -> game.menuScreen.selection));

		String help = game.currentText;
		open(game, 5);
		assertEquals(6, (int) get(() -> game.menuScreen.state));
		assertFalse(game.currentText.equals(help));
		for (int page = 1; page <= 4; page++) {
			GameHarness.key(-5);
			assertEquals(page % 4, (int) get(() -> game.menuScreen.selection));
		}
		GameHarness.key(-7);
		assertEquals(0, (int) get(() -> game.menuScreen.state));
		assertEquals(5, (int) get(() -> game.menuScreen.selection));
	}

	@Test
	public void newGameAsksBeforeOverwritingTheSave() {
		saveInBattle();
		GameCanvas game = restart();
		GameHarness.toMainMenu();
		GameHarness.key(-3);
		GameHarness.key(-5);
		assertEquals(1, (int) get(() -> game.menuScreen.state));
		// No: back to the menu, the save kept.
		GameHarness.key(-4);
		GameHarness.key(-5);
		assertEquals(0, (int) get(() -> game.menuScreen.state));
		assertTrue(get(() -> game.saveStore.recordExists("game.ns")));
		// Yes: the save is dropped and stage 1's story starts with no money.
		GameHarness.key(-5);
		GameHarness.key(-5);
		assertEquals(3, game.getState());
		assertFalse(get(() -> game.saveStore.recordExists("game.ns")));
		assertEquals(1, (int) get(() -> game.unitManager.getStage()));
		assertEquals(0, (int) get(() -> game.battleUnitManager.getFunds()));
	}

	@Test
	public void optionsChangedInTheMenuAreKeptAfterARestart() {
		GameCanvas game = restart();
		GameHarness.toMainMenu();
		open(game, 4);
		assertEquals(5, (int) get(() -> game.menuScreen.state));
		MenuScreen.Options o = game.menuScreen.options;
		int[] before = get(() -> new int[] {o.soundLevel, o.gameSpeed, o.battleAnimationOn, o.moveAnimationOn});
		assertEquals(0, before[0]);
		GameHarness.key(-4);
		assertEquals(20, game.midiPlayer.volume);
		GameHarness.key(-2);
		GameHarness.key(-4);
		GameHarness.key(-2);
		GameHarness.key(-5);
		GameHarness.key(-2);
		GameHarness.key(-5);
		GameHarness.key(-7);
		assertEquals(0, (int) get(() -> game.menuScreen.state));
		assertEquals(4, (int) get(() -> game.menuScreen.selection));

		GameCanvas again = restart();
		MenuScreen.Options kept = again.menuScreen.options;
		assertEquals(1, kept.soundLevel);
		assertEquals(20, again.midiPlayer.volume);
		assertEquals((before[1] + 1) % 3, kept.gameSpeed);
		assertEquals(1 - before[2], kept.battleAnimationOn);
		assertEquals(1 - before[3], kept.moveAnimationOn);
	}

	@Test
	public void splashAsksForSoundThenTheTitleLeadsToTheMainMenu() {
		// -6: sound on, the intro tune starts and the title starts the looping BGM.
		GameCanvas game = restart();
		GameHarness.key(-6);
		assertEquals(70, game.midiPlayer.volume);
		assertEquals(5, game.menuScreen.options.soundLevel);
		assertNotNull(game.introScreen.music);
		assertTrue(GameHarness.until(() -> game.getState() == 1, 400));
		assertNotNull(game.titleScene.titleImages[1]);
		assertNull(game.introScreen.music);
		assertTrue(game.midiPlayer.looping);
		assertEquals(0, game.midiPlayer.currentSound);
		GameHarness.key(-5);
		assertEquals(2, game.getState());
		assertEquals(0, (int) get(() -> game.menuScreen.state));

		// -7: silence, nothing plays.
		GameCanvas muted = restart();
		GameHarness.key(-7);
		assertEquals(0, muted.midiPlayer.volume);
		assertEquals(0, muted.menuScreen.options.soundLevel);
		assertNull(muted.introScreen.music);
		assertTrue(GameHarness.until(() -> muted.getState() == 1, 400));
		assertFalse(muted.midiPlayer.looping);
		GameHarness.key(-5);
		assertEquals(2, muted.getState());
	}

	@Test
	public void theExitItemEndsTheMidlet() {
		GameCanvas game = restart();
		GameHarness.toMainMenu();
		open(game, 6);
		assertEquals(7, (int) get(() -> game.menuScreen.state));
		// Cancel: back to the menu on the exit item.
		GameHarness.key(-6);
		assertEquals(0, (int) get(() -> game.menuScreen.state));
		assertEquals(6, (int) get(() -> game.menuScreen.selection));
		GameHarness.key(-5);
		GameHarness.key(-7);
		assertEquals(Screen.OPTION_B, game.introScreen.dialogState);
		assertNotNull(MIDletBridge.getMIDletContext(GameHarness.midlet));
		// Confirm: the MIDlet is destroyed, so no frame is painted after this key.
		GameHarness.run(() -> {
			game.keyPressed(-7);
			game.keyReleased(-7);
		});
		assertNull(MIDletBridge.getMIDletContext(GameHarness.midlet));
	}
}
