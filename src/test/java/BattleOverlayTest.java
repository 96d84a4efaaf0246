import org.junit.Test;

public class BattleOverlayTest {
	static void p(GameCanvas g, String s) {
		int[] v = new int[8];
		GameHarness.run(() -> {
			v[0] = g.getState(); v[1] = g.commandSender.getState(); v[2] = g.commandSender.selection;
			v[3] = g.unitManager.getCursor().x; v[4] = g.unitManager.getCursor().y; v[5] = g.mapRenderer.getSelectedIndex(); v[6] = g.mapRenderer.mode;
			v[7] = g.getPreviousState();
		});
		System.out.println("## " + s + " state=" + v[0] + " popup=" + v[1] + " sel=" + v[2] + " cur=" + v[3] + "," + v[4] + " unit=" + v[5] + " mode=" + v[6] + " prev=" + v[7]);
	}
	static void k(GameCanvas g, String s, int... keys) { for (int c : keys) { GameHarness.key(c); GameHarness.frames(3);} p(g, s); }

	@Test
	public void explore() {
		GameCanvas g = GameHarness.newGameToBattle();
		GameHarness.run(() -> {
			for (int i = 0; i < g.mapRenderer.getUnitCount(); i++) { UnitState u = g.mapRenderer.getUnit(i); System.out.println("## hero " + i + " type " + u.unitType + " at " + u.pos.x + "," + u.pos.y + " kinds " + java.util.Arrays.toString(g.tileMap.itemTable[u.unitType]) + " stats " + java.util.Arrays.toString(u.stats)); }
			for (int i = 0; i < g.pathfinder.getUnitCount(); i++) { UnitState u = g.pathfinder.getUnit(i); System.out.println("## enemy " + i + " type " + u.unitType + " at " + u.pos.x + "," + u.pos.y + " stats " + java.util.Arrays.toString(u.stats)); }
			System.out.println("## opts soundOn " + g.dialogView.options.soundOn + " vib " + g.dialogView.options.vibrationOn);
			g.unitManager.setCursor(new GridPos(4, 6));
		});
		p(g, "start");
		// repair weapon: hero 3 (type 7) at 4,7 repairs hero 0 at 4,6
		GameHarness.run(() -> { g.mapRenderer.getUnit(0).stats[0] = 1000; g.unitManager.setCursor(new GridPos(4, 7)); });
		k(g, "fire hero3", -5);
		k(g, "down fire", -2, -5);
		k(g, "down fire (slot0)", -2, -5);
		k(g, "up fire", -1, -5);
		for (int i = 0; i < 6; i++) { GameHarness.frames(10); p(g, "f" + i); }
		GameHarness.run(() -> System.out.println("## hero0 hp " + g.mapRenderer.getUnit(0).stats[0] + " hero3 acted " + g.mapRenderer.getUnit(3).acted));
		// kill: enemy hp 1, hero 2 attacks enemy0 (forced hit)
		ByteUtil.rand = new java.util.Random() { public int nextInt(int n) { return 0; } };
		GameHarness.run(() -> { g.pathfinder.getUnit(0).stats[0] = 1; g.pathfinder.getUnit(1).stats[0] = 1; g.pathfinder.getUnit(0).stats[9] = 0; g.pathfinder.getUnit(0).pos.x = 7; g.pathfinder.getUnit(0).pos.y = 6;  g.pathfinder.getUnit(1).pos.x = 5; g.pathfinder.getUnit(1).pos.y = 5; g.unitManager.setCursor(new GridPos(6, 6)); });
		k(g, "fire hero2", -5);
		k(g, "down fire", -2, -5);
		k(g, "down fire", -2, -5);
		k(g, "right fire", -4, -5);
		k(g, "fire preview", -5);
		for (int i = 0; i < 10; i++) { GameHarness.frames(10); p(g, "f" + i); }
		GameHarness.run(() -> System.out.println("## enemy hp " + g.pathfinder.getUnit(0).stats[0] + " type " + g.pathfinder.getUnit(0).unitType));
		GameHarness.run(() -> g.unitManager.setCursor(new GridPos(5, 6)));
		k(g, "fire hero1", -5);
		k(g, "down fire", -2, -5);
		k(g, "down fire", -2, -5);
		k(g, "up fire", -1, -5);
		k(g, "fire preview", -5);
		for (int i = 0; i < 30; i++) { GameHarness.frames(10); p(g, "f" + i); }
		for (int i = 0; i < 40; i++) { k(g, "fire", -5); }
		GameHarness.frames(30);
		for (int i = 0; i < 10; i++) { k(g, "fire", -5); }
	}
}
