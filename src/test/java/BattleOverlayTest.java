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

	static void shot(GameCanvas g, String name) {
		GameHarness.run(() -> {
			javax.microedition.lcdui.Image im = javax.microedition.lcdui.Image.createImage(240, 320);
			g.paint(im.getGraphics());
			int[] px = new int[240 * 320];
			im.getRGB(px, 0, 240, 0, 0, 240, 320);
			java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
			b.setRGB(0, 0, 240, 320, px, 0, 240);
			try { javax.imageio.ImageIO.write(b, "png", new java.io.File("/tmp/battle/" + name + ".png")); } catch (Exception e) { throw new RuntimeException(e); }
		});
	}

	@Test
	public void explore() {
		GameCanvas g = GameHarness.newGameToBattle();
		GameHarness.run(() -> {
			for (int i = 0; i < g.mapRenderer.getUnitCount(); i++) { UnitState u = g.mapRenderer.getUnit(i); System.out.println("## hero " + i + " type " + u.unitType + " at " + u.pos.x + "," + u.pos.y + " kinds " + java.util.Arrays.toString(g.tileMap.itemTable[u.unitType]) + " stats " + java.util.Arrays.toString(u.stats)); }
			for (int i = 0; i < g.pathfinder.getUnitCount(); i++) { UnitState u = g.pathfinder.getUnit(i); System.out.println("## enemy " + i + " type " + u.unitType + " at " + u.pos.x + "," + u.pos.y + " stats " + java.util.Arrays.toString(u.stats)); }
			System.out.println("## opts soundOn " + g.dialogView.options.soundOn + " vib " + g.dialogView.options.vibrationOn);
			g.unitManager.setCursor(new GridPos(4, 6));
		});
		GameHarness.run(() -> {
			for (int[] c : new int[][] {{4,6},{5,6},{6,6},{4,7},{11,5},{12,7},{5,5},{7,6}}) System.out.println("## terrain " + c[0] + "," + c[1] + " kind " + g.unitManager.getTerrainValue(new GridPos(c[0], c[1]), 3) + " pct " + g.unitManager.getTerrainValue(new GridPos(c[0], c[1]), 4));
			for (int t : new int[] {3, 4, 7, 9}) System.out.println("## bonus " + t + " " + g.shopMenu.getBonus(t, 0) + " " + g.shopMenu.getBonus(t, 3) + " " + g.shopMenu.getBonus(t, 4) + " " + g.shopMenu.getBonus(t, 5));
			System.out.println("## base enemy " + java.util.Arrays.toString(g.pathfinder.getUnit(0).baseStats) + " reserve " + g.mapRenderer.getReserve() + " res " + g.mapRenderer.getResource());
		});
	}
}
