import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Loads and draws the game's text. A text is a UTF-8 file /text/<name>.txt; its lines are the
 * "\n" lines, each wrapped further at the width it is measured or drawn at.
 */
public class HudPanel {
	GameCanvas game;
	/** The Graphics of the frame being painted, stored by setGraphics(). */
	Graphics graphics;

	public HudPanel(GameCanvas game) {
		this.game = game;
	}

	/**
	 * Runs first in every paint, so it only keeps the Graphics and draws nothing.
	 */
	public void setGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	/**
	 * Reads the named text whole. A name with no file gives an empty text.
	 */
	public String loadText(String name) {
		try {
			return ByteUtil.readText("/text/" + name + ".txt");
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Splits text at "\n" and wraps each piece so that no line is wider than width pixels in the
	 * game font. An empty piece stays an empty line.
	 */
	Vector wrap(String text, int width) {
		Vector lines = new Vector();
		Font font = this.game.getFont();
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
			} else if (c != '\r') {
				if (line.length() > 0 && lineWidth + font.charWidth(c) > width) {
					lines.addElement(line.toString());
					line.setLength(0);
					lineWidth = 0;
				}
				line.append(c);
				lineWidth += font.charWidth(c);
			}
		}
		if (line.length() > 0) {
			lines.addElement(line.toString());
		}
		return lines;
	}

	/**
	 * The number of lines text has when wrapped at width.
	 */
	public int measureText(String text, int width) {
		return wrap(text, width).size();
	}

	/**
	 * Draws one string in colour (r, g, b), first in the outline colour at the four 1-pixel
	 * offsets when outline is set. Graphics.drawString rejects VCENTER, so HCENTER and VCENTER
	 * are placed by hand and the string is drawn TOP|LEFT.
	 */
	public void drawText(int x, int y, String text, int anchor, int r, int g, int b, boolean outline, int outlineR, int outlineG, int outlineB) {
		Font font = this.game.getFont();
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= font.stringWidth(text) / 2;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= font.getHeight() / 2;
		}
		this.graphics.setFont(font);
		if (outline) {
			this.graphics.setColor(outlineR, outlineG, outlineB);
			this.graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
			this.graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
			this.graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
			this.graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
		}
		this.graphics.setColor(r, g, b);
		this.graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Wraps text at width and draws lineCount lines (at least one) from firstLine on, line i at
	 * y + (i - firstLine) * lineHeight, each anchored at x as in drawText. Lines past the end are
	 * skipped. The last argument changes nothing.
	 */
	public void drawText(int x, int y, String text, int lineHeight, int width, int firstLine, int lineCount, int anchor, int r, int g, int b, boolean outline, int outlineR, int outlineG, int outlineB, int flag) {
		Vector lines = wrap(text, width);
		for (int i = firstLine; i < firstLine + Math.max(lineCount, 1) && i < lines.size(); i++) {
			drawText(x, y + (i - firstLine) * lineHeight, (String) lines.elementAt(i), anchor, r, g, b, outline, outlineR, outlineG, outlineB);
		}
	}
}
