import static org.junit.Assert.*;
import org.junit.Test;

public class ScreensTest {
	static void p(GameCanvas c, String tag) {
		GameHarness.run(() -> System.out.println("## " + tag + " state=" + c.getState() + " prev=" + c.getPreviousState() + " cmd=" + c.commandSender.getState() + " stage=" + c.unitManager.getStage() + " story=" + c.stageController.state));
	}
	@Test
	public void explore() {
		GameCanvas c = GameHarness.toMainMenu();
		p(c, "menu");
		for (int i = 0; i < 200 && c.getState() != 6; i++) {
			int s = c.getState();
			GameHarness.key(-5);
			GameHarness.frames(20);
			if (c.getState() != s) p(c, "step " + i);
		}
		p(c, "battle");
		GameHarness.run(() -> {
			for (int i = 0; i < c.mapRenderer.getUnitCount(); i++) { UnitState u = c.mapRenderer.getUnit(i); System.out.println(" p " + u.unitType + " " + u.pos.x + "," + u.pos.y + " hp " + c.mapRenderer.getCurrentStat(i,0)); }
			for (int i = 0; i < c.pathfinder.getUnitCount(); i++) { UnitState u = c.pathfinder.getUnit(i); System.out.println(" e " + u.unitType + " " + u.pos.x + "," + u.pos.y); }
			System.out.println("gold " + c.mapRenderer.getResource());
			for (int i = 0; i < c.pathfinder.getUnitCount(); i++) c.pathfinder.setStat(i, 0, 0);
		});
		for (int i = 0; i < 60; i++) { int s = c.getState(); GameHarness.frames(1); if (c.getState() != s) p(c, "f" + i); }
		for (int i = 0; i < 100 && c.getState() != 12; i++) {
			int s = c.getState(); int cs = c.commandSender.getState();
			GameHarness.key(-5);
			GameHarness.frames(10);
			if (c.getState() != s || c.commandSender.getState() != cs) p(c, "win " + i);
		}
		p(c, "map");
		GameHarness.run(() -> System.out.println("gold " + c.mapRenderer.getResource() + " slot " + c.statusPanel.currentSlot + " sel " + c.statusPanel.selectedSlot + " hov " + c.statusPanel.hoveredIndex));
		GameHarness.key(35);
		GameHarness.run(() -> System.out.println("hov " + c.statusPanel.hoveredIndex + " sub " + c.subState));
		GameHarness.key(-5);
		p(c, "after fire sub=" + c.subState);
		GameHarness.key(-5);
		p(c, "shop");
		GameHarness.run(() -> { System.out.println("slots " + c.shopMenu.slotCount + " hero " + c.shopMenu.equippedIds[0] + " calc " + c.shopMenu.calcStat(c.shopMenu.equippedIds[0], 0) + " tab " + c.shopMenu.tabIndex + " ms " + c.shopMenu.menuState); });
		GameHarness.key(-5); GameHarness.key(-5); GameHarness.key(-4); GameHarness.key(-5);
		GameHarness.run(() -> { System.out.println("gold " + c.mapRenderer.getResource() + " calc " + c.shopMenu.calcStat(c.shopMenu.equippedIds[0], 0) + " ms " + c.shopMenu.menuState); });
		GameHarness.key(-7); p(c, "back1");
		GameHarness.key(-7); p(c, "back2");
		GameHarness.key(-7); p(c, "back3");
		GameHarness.frames(5);
		GameHarness.key(-5); GameHarness.frames(5); p(c, "save?");
		GameHarness.key(42);
		GameHarness.run(() -> System.out.println("hov " + c.statusPanel.hoveredIndex + " sel " + c.statusPanel.selectedSlot));
		GameHarness.key(-5); GameHarness.frames(5); p(c, "fire on slot");
		GameHarness.key(-5); GameHarness.frames(5); p(c, "yes");
		for (int i = 0; i < 200 && c.getState() != 6; i++) {
			int s = c.getState(); int cs = c.commandSender.getState();
			GameHarness.key(-5);
			GameHarness.frames(20);
			if (c.getState() != s || c.commandSender.getState() != cs) p(c, "st2 " + i);
		}
		GameHarness.run(() -> {
			for (int i = 0; i < c.mapRenderer.getUnitCount(); i++) { UnitState u = c.mapRenderer.getUnit(i); System.out.println(" p " + u.unitType + " " + u.pos.x + "," + u.pos.y + " hp " + c.mapRenderer.getCurrentStat(i,0)); }
			for (int i = 0; i < c.mapRenderer.getUnitCount(); i++) c.mapRenderer.setStat(i, 0, 0);
		});
		for (int i = 0; i < 60; i++) { int s = c.getState(); GameHarness.frames(1); if (c.getState() != s) p(c, "f" + i); }
		GameHarness.frames(20);
		GameHarness.key(-5); GameHarness.frames(10); p(c, "gameover retry");
	}
}
