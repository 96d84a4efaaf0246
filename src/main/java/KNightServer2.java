import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It builds the game canvas once and shows it.
 */
public class KNightServer2 extends MIDlet {
	GameCanvas canvas;

	protected void startApp() {
		if (this.canvas == null) {
			this.canvas = new GameCanvas(this);
		}
		Display.getDisplay(this).setCurrent(this.canvas);
	}

	protected void pauseApp() {
	}

	/**
	 * Declared without a throws clause, since the game calls it without catching. The callers
	 * call notifyDestroyed themselves; this only releases the music.
	 */
	protected void destroyApp(boolean unconditional) {
		if (this.canvas != null) {
			this.canvas.midiPlayer.stop();
			this.canvas.introScreen.stopMusic();
		}
	}
}
