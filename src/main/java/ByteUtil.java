/*
 * Static helpers every screen shares: image loading, drawing with opacity and mirroring, shapes,
 * random numbers and the byte conversions SaveStore uses. Alpha is an opacity percent (100 or more
 * is opaque, 0 or less draws nothing), flip -1 mirrors left-right and any other value draws the
 * image as is, and anchors are MIDP anchors. A null image draws nothing.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ByteUtil {
	/**
	 * Fed to key handlers that must update without a key press; no MIDP key code is 0.
	 */
	static final int defaultKey = 0;
	/**
	 * Set by GameCanvas.paint every frame; every draw below goes to it.
	 */
	static Graphics graphics;
	static Random rand = new Random();

	static void setGraphics(Graphics g) {
		graphics = g;
	}

	/**
	 * Reads img/<name>.png; on failure it prints the name and returns null.
	 */
	static Image loadImage(String name) {
		try {
			return Image.createImage("/img/" + name + ".png");
		} catch (Exception e) {
			System.out.println("load_Image:" + name + " don't exist!");
		}
		return null;
	}

	/**
	 * Reads a resource whole as UTF-8 text; a missing one throws.
	 */
	static String readText(String path) throws IOException {
		InputStream in = ByteUtil.class.getResourceAsStream(path);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			data.write(b);
		}
		in.close();
		return new String(data.toByteArray(), "UTF-8");
	}

	static void drawImage(int x, int y, Image img, int alpha, int flip, int anchor) {
		drawImage(x, y, img, alpha, flip, anchor, false, 0, 0, 0, 0);
	}

	static void drawImage(int x, int y, Image img, int alpha, int flip, int anchor, boolean tint, int tintAlpha, int r, int g, int b) {
		if (img == null) return;
		drawRegion(x, y, img.getWidth(), img.getHeight(), img, 0, 0, alpha, flip, anchor, tint, tintAlpha, r, g, b);
	}

	static void drawRegion(int x, int y, int w, int h, Image img, int srcX, int srcY, int alpha, int flip, int anchor) {
		drawRegion(x, y, w, h, img, srcX, srcY, alpha, flip, anchor, false, 0, 0, 0, 0);
	}

	/**
	 * The region forms also answer to the names their callers give them: drawImage and
	 * drawSprite with a source rectangle are drawRegion, drawSprite with a whole image drawImage.
	 */
	static void drawImage(int x, int y, int w, int h, Image img, int srcX, int srcY, int alpha, int flip, int anchor) {
		drawRegion(x, y, w, h, img, srcX, srcY, alpha, flip, anchor);
	}

	static void drawSprite(int x, int y, int w, int h, Image img, int srcX, int srcY, int alpha, int flip, int anchor) {
		drawRegion(x, y, w, h, img, srcX, srcY, alpha, flip, anchor);
	}

	static void drawSprite(int x, int y, int w, int h, Image img, int srcX, int srcY, int alpha, int flip, int anchor, boolean tint, int tintAlpha, int r, int g, int b) {
		drawRegion(x, y, w, h, img, srcX, srcY, alpha, flip, anchor, tint, tintAlpha, r, g, b);
	}

	/**
	 * drawFrame, drawScaledImage, drawFrameAlpha and drawImageRow are the names the battle
	 * animation gives drawImage: each draws the whole image, the "scale" being the flip.
	 */
	static void drawFrame(int x, int y, Image img, int alpha, int flip, int anchor) {
		drawImage(x, y, img, alpha, flip, anchor);
	}

	static void drawScaledImage(int x, int y, Image img, int alpha, int flip, int anchor) {
		drawImage(x, y, img, alpha, flip, anchor);
	}

	static void drawFrameAlpha(int x, int y, Image img, int alpha, int flip, int anchor) {
		drawImage(x, y, img, alpha, flip, anchor);
	}

	static void drawImageRow(int x, int y, Image img, int alpha, int flip, int anchor) {
		drawImage(x, y, img, alpha, flip, anchor);
	}

	static void drawSprite(int x, int y, Image img, int alpha, int flip, int anchor) {
		drawImage(x, y, img, alpha, flip, anchor);
	}

	static void drawSprite(int x, int y, Image img, int alpha, int flip, int anchor, boolean tint, int tintAlpha, int r, int g, int b) {
		drawImage(x, y, img, alpha, flip, anchor, tint, tintAlpha, r, g, b);
	}

	/**
	 * With tint, each pixel moves tintAlpha percent of the way to (r, g, b) and keeps its own
	 * transparency. The source rectangle is cut to the image, so a small image never throws.
	 */
	static void drawRegion(int x, int y, int w, int h, Image img, int srcX, int srcY, int alpha, int flip, int anchor, boolean tint, int tintAlpha, int r, int g, int b) {
		if (img == null || alpha <= 0 || srcX < 0 || srcY < 0) return;
		w = Math.min(w, img.getWidth() - srcX);
		h = Math.min(h, img.getHeight() - srcY);
		if (w <= 0 || h <= 0) return;
		if (alpha < 100 || tint) {
			int[] rgb = new int[w * h];
			img.getRGB(rgb, 0, w, srcX, srcY, w, h);
			int t = tint ? Math.min(tintAlpha, 100) : 0;
			for (int i = 0; i < rgb.length; i++) {
				int p = rgb[i];
				int pr = (p >> 16) & 255, pg = (p >> 8) & 255, pb = p & 255;
				pr += (r - pr) * t / 100;
				pg += (g - pg) * t / 100;
				pb += (b - pb) * t / 100;
				int a = (p >>> 24) * Math.min(alpha, 100) / 100;
				rgb[i] = (a << 24) | (pr << 16) | (pg << 8) | pb;
			}
			img = Image.createRGBImage(rgb, w, h, true);
			srcX = srcY = 0;
		}
		graphics.drawRegion(img, srcX, srcY, w, h, flip == -1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor);
	}

	/**
	 * Below 100 the box is blended over what is already drawn. The colour stays current, so a
	 * drawLine after it uses the same colour.
	 */
	static void fillRect(int x, int y, int w, int h, int alpha, int r, int g, int b) {
		graphics.setColor(r, g, b);
		if (w <= 0 || h <= 0 || alpha <= 0) return;
		if (alpha >= 100) {
			graphics.fillRect(x, y, w, h);
			return;
		}
		int[] rgb = new int[w * h];
		int c = (alpha * 255 / 100 << 24) | (r << 16) | (g << 8) | b;
		for (int i = 0; i < rgb.length; i++) rgb[i] = c;
		graphics.drawImage(Image.createRGBImage(rgb, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * fillBox is fillRect under the name the shop and the status screens give it.
	 */
	static void fillBox(int x, int y, int w, int h, int alpha, int r, int g, int b) {
		fillRect(x, y, w, h, alpha, r, g, b);
	}

	/**
	 * An outline only; whatever was filled inside stays visible.
	 */
	static void drawRect(int x, int y, int w, int h, int alpha, int r, int g, int b) {
		graphics.setColor(r, g, b);
		if (alpha > 0) graphics.drawRect(x, y, w, h);
	}

	/**
	 * Draws in the current colour; below 100 it blends the line point by point.
	 */
	static void drawLine(int x1, int y1, int x2, int y2, int alpha) {
		if (alpha <= 0) return;
		if (alpha >= 100) {
			graphics.drawLine(x1, y1, x2, y2);
			return;
		}
		Image dot = Image.createRGBImage(new int[] {(alpha * 255 / 100 << 24) | graphics.getColor()}, 1, 1, true);
		int n = Math.max(Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)), 1);
		for (int i = 0; i <= n; i++) {
			graphics.drawImage(dot, x1 + (x2 - x1) * i / n, y1 + (y2 - y1) * i / n, Graphics.TOP | Graphics.LEFT);
		}
	}

	static void setColor(int r, int g, int b) {
		graphics.setColor(r, g, b);
	}

	/**
	 * Fills the current clip, which GameCanvas sets to the play area.
	 */
	static void fillScreen(int r, int g, int b) {
		graphics.setColor(r, g, b);
		graphics.fillRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
	}

	/**
	 * A unit's shadow: a filled oval w by h in the current colour, centred on (x, y).
	 */
	static void drawSprite(int x, int y, int w, int h, int alpha) {
		if (alpha > 0) graphics.fillArc(x - w / 2, y - h / 2, w, h, 0, 360);
	}

	/**
	 * Returns a value from 0 to n - 1.
	 */
	static int random(int n) {
		return rand.nextInt(n);
	}

	static byte toByte(boolean v) {
		return (byte) (v ? 1 : 0);
	}

	static boolean toBoolean(byte v) {
		return v != 0;
	}

	static void clear(byte[] buf, int from, int len) {
		for (int i = from; i < from + len; i++) buf[i] = 0;
	}

	/**
	 * The first box is placed by its top-left corner, the second by its centre, as the world map
	 * draws its icons with anchor 3.
	 */
	static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 / 2 && x1 + w1 > x2 - w2 / 2 && y1 < y2 + h2 / 2 && y1 + h1 > y2 - h2 / 2;
	}
}
