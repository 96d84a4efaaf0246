/*
 * Checks that a freshly started game shows its canvas and begins in state 0, before any key is
 * pressed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void gameStartsOnTheSoundChoiceWithItsCanvasCurrent() {
		GameCanvas canvas = GameHarness.start();
		assertTrue(canvas.isShown());
		assertEquals(0, canvas.getState());
	}
}
