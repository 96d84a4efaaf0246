import javax.microedition.lcdui.Display;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class FrontEndTest {
	static void p(GameCanvas c, String tag) {
		GameHarness.run(() -> System.out.println("## " + tag + " state=" + c.getState() + " menu=" + c.dialogView.state + " sel=" + c.dialogView.selection + " dlg=" + c.titleMenu.dialogState + " vol=" + c.battleController.volume + " lvl=" + c.dialogView.options.soundLevel + " diff=" + c.dialogView.options.difficulty + " on=" + c.dialogView.options.soundOn + " vib=" + c.dialogView.options.vibrationOn + " loop=" + c.battleController.looping + " cur=" + c.battleController.currentSound));
	}
	static GameCanvas restart() {
		GameHarness.start();
		GameHarness.run(() -> {
			GameHarness.midlet.canvas = new GameCanvas(GameHarness.midlet);
			Display.getDisplay(GameHarness.midlet).setCurrent(GameHarness.midlet.canvas);
		});
		return GameHarness.midlet.canvas;
	}
	static void go(GameCanvas c, int item) {
		GameHarness.run(() -> {});
		while (c.dialogView.selection != item) GameHarness.key(-4);
	}
	@Test
	public void explore() {
		GameCanvas c = GameHarness.newGameToBattle();
		p(c, "battle");
		GameHarness.run(() -> { c.mapRenderer.setResource(4321); c.mapRenderer.getUnit(0).pos.x = 3; System.out.println("saved " + c.saveSlots.saveGame() + " turn " + c.unitManager.getTurn()+ " stage " + c.unitManager.getStage()); });
		GameCanvas d = restart();
		GameHarness.toMainMenu();
		p(d, "menu2");
		GameHarness.key(-5); p(d, "continue");
		GameHarness.frames(10); p(d, "after frames");
		GameHarness.run(() -> System.out.println("gold " + d.mapRenderer.getResource() + " x " + d.mapRenderer.getUnit(0).pos.x + " stage " + d.unitManager.getStage() + " units " + d.mapRenderer.getUnitCount() + "/" + d.pathfinder.getUnitCount() + " active " + d.isRunning() + " delay " + d.getPlayerLevel()));
		GameHarness.key(-1); GameHarness.key(-5); GameHarness.frames(5); p(d, "fire in battle");
		GameCanvas e = restart();
		GameHarness.toMainMenu();
		p(e, "menu3");
		GameHarness.key(-3); p(e, "left"); GameHarness.key(-5); p(e, "new game prompt");
		GameHarness.key(-4); GameHarness.key(-5); p(e, "no");
		GameHarness.run(() -> System.out.println("exists " + e.saveSlots.recordExists("game.ns")));
		GameHarness.key(-3); GameHarness.key(-5); p(e, "prompt again"); GameHarness.key(-5); p(e, "yes");
		GameHarness.run(() -> System.out.println("exists " + e.saveSlots.recordExists("game.ns")+ " stage " + e.unitManager.getStage()+ " gold " + e.mapRenderer.getResource()));
	}
}
