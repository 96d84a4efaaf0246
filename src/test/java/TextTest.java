import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import org.junit.Test;

/**
 * The game's text: the story pages of a new game paged by the keys, the text screen of state 9,
 * and the wrapping every paragraph rests on.
 */
public class TextTest {
	/** The main menu, from the start or from where the last test left the game. */
	private static GameCanvas mainMenu() {
		GameCanvas c = GameHarness.mainMenu();
		assertEquals(2, c.getState());
		return c;
	}

	/** The line of the story text StoryScene draws first, wrapped as drawStory wraps it. */
	private static String firstShownLine(GameCanvas c) {
		return (String) c.hudPanel.wrap(c.currentText, c.getPlayArea().x - 54).elementAt(c.storyScene.firstLine);
	}

	@Test
	public void aNewGameShowsTheOpeningThenPagesChapterOnesStoryWithFireIntoTheDeployment() {
		GameCanvas c = mainMenu();
		GameHarness.key(-5);
		assertEquals(3, c.getState());
		assertEquals(0, c.storyScene.state);
		assertTrue(c.currentText.startsWith("很久以前\n"));
		// '#' skips the opening; fire, once the chapter title has faded in, opens the story.
		GameHarness.key('#');
		assertEquals(1, c.storyScene.state);
		assertTrue(GameHarness.until(() -> c.storyScene.frame == 5, 10));
		GameHarness.key(-5);
		assertTrue(GameHarness.until(() -> c.storyScene.state == 2 && c.storyScene.frame == c.storyScene.fadeSteps, 15));
		assertEquals(9, c.storyScene.lineCount);
		assertEquals(0, c.storyScene.firstLine);
		assertEquals("第1章 剧情 1", firstShownLine(c));
		// Fire turns the page of five lines.
		GameHarness.key(-5);
		assertTrue(GameHarness.until(() -> c.storyScene.firstLine == 5, 10));
		assertEquals("第1章 剧情 5", firstShownLine(c));
		assertEquals(3, c.getState());
		// Past the last page the deployment starts.
		assertTrue(GameHarness.until(() -> c.storyScene.frame == c.storyScene.fadeSteps, 10));
		GameHarness.key(-5);
		assertTrue(GameHarness.until(() -> c.getState() == 4, 10));
	}

	@Test
	public void theTextScreenRevealsItsPageAndFireReturnsToTheStateThatOpenedIt() {
		GameCanvas c = mainMenu();
		for (int i = 0; i < 200 && c.getState() != 6; i++) {
			GameHarness.key(-5);
			GameHarness.frames(20);
		}
		assertEquals(6, c.getState());
		GameHarness.run(() -> {
			c.textScreen.textBox.text = c.textScreen.getText(0);
			c.changeState(9);
		});
		assertTrue(GameHarness.until(() -> c.getState() == 9, 30));
		assertEquals(3, c.textScreen.count);
		assertEquals(1, c.textScreen.shown);
		// The first fire shows the whole page, the second turns past the end of the text.
		GameHarness.key(-5);
		assertEquals(TextScreen.PAGE, c.textScreen.shown);
		assertEquals(9, c.getState());
		GameHarness.key(-5);
		assertEquals(6, c.getState());
	}

	@Test
	public void measureTextWrapsAtTheWidthAndKeepsEmptyLines() {
		GameCanvas c = GameHarness.start();
		Font font = c.getFont();
		String ten = "一二三四五六七八九十";
		int four = font.stringWidth("一二三四");
		assertEquals(3, c.hudPanel.measureText(ten, four));
		assertEquals(4, c.hudPanel.measureText(ten, four - 1));
		assertEquals(3, c.hudPanel.measureText("一\n\n二", four));
	}
}
