import javax.microedition.lcdui.Image;
import org.junit.Test;

public class TextTest {
	static void shot(GameCanvas c, String name) {
		Image img = Image.createImage(240, 320);
		GameHarness.run(() -> c.paint(img.getGraphics()));
		int[] px = new int[240 * 320];
		img.getRGB(px, 0, 240, 0, 0, 240, 320);
		java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
		b.setRGB(0, 0, 240, 320, px, 0, 240);
		try { javax.imageio.ImageIO.write(b, "png", new java.io.File("/tmp/textprobe/" + name + ".png")); } catch (Exception e) { throw new RuntimeException(e); }
		System.out.println("SHOT " + name + " state " + c.getState() + " cs " + c.commandSender.getState());
	}
	@Test
	public void probe() {
		GameCanvas c = GameHarness.toMainMenu();
		// help
		GameHarness.key(-4); GameHarness.key(-4); GameHarness.frames(5); GameHarness.key(-5); GameHarness.frames(5);
		shot(c, "help1");
		GameHarness.key(-5); GameHarness.frames(2);
		shot(c, "help2");
		GameHarness.key(-7); GameHarness.frames(5);
		GameHarness.key(-3); GameHarness.key(-3); GameHarness.frames(5);
		GameHarness.key(-5);
		GameHarness.frames(3);
		shot(c, "opening");
		GameHarness.frames(10);
		shot(c, "opening2");
		GameHarness.key('#');
		GameHarness.frames(6);
		shot(c, "title");
		GameHarness.key(-5);
		GameHarness.frames(8);
		shot(c, "story");
		GameHarness.key(-5);
		GameHarness.frames(8);
		shot(c, "story2");
		GameHarness.key(-5);
		GameHarness.frames(8);
		for (int i = 0; i < 4; i++) GameHarness.key(-5);
		GameHarness.frames(10);
		GameHarness.key(-5);
		GameHarness.until(() -> c.getState() == 5, 20);
		GameHarness.frames(3);
		shot(c, "talk");
		for (int i = 0; i < 30 && c.getState() == 5; i++) { GameHarness.key(-5); GameHarness.frames(2);} 
		GameHarness.frames(10);
		shot(c, "briefing");
		for (int i = 0; i < 30 && c.getState() != 16; i++) { GameHarness.key(-5); GameHarness.frames(5);} 
		shot(c, "tutorial");
		for (int i = 0; i < 60 && c.getState() != 6; i++) { GameHarness.key(-5); GameHarness.frames(5);} 
		shot(c, "battle");
		GameHarness.run(() -> { c.textScreen.textBox.text = c.textScreen.getText(0); c.changeState(9); });
		GameHarness.frames(5);
		shot(c, "loading");
		GameHarness.until(() -> c.getState() == 9, 30);
		GameHarness.frames(20);
		shot(c, "textscreen");
		for (int i = 0; i < 5 && c.getState() == 9; i++) { GameHarness.key(-5); GameHarness.frames(2);} 
		System.out.println("after text state " + c.getState());
		GameHarness.run(() -> { c.mapRenderer.setSelectedIndex(0); c.changeState(10); c.commandSender.changeState(6); });
		GameHarness.frames(5);
		shot(c, "weapons");
	}
}
