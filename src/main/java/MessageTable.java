/**
 * Static texts. labels: the tips EndingScreen.showMessage picks (0..12 type 1, 13..17 type 2,
 * 18..26 type 3, and 27..33 the seven lines of type 4). messages: three mission-briefing texts
 * for each of the 23 stages, stage s from (s-1)*3. The texts are placeholders.
 */
public class MessageTable {
	static String[] labels = new String[34];
	static String[] messages = new String[69];

	static {
		for (int i = 0; i < 34; i++) {
			labels[i] = "提示 " + (i + 1);
		}
		for (int i = 0; i < 69; i++) {
			messages[i] = "第 " + (i / 3 + 1) + " 关 说明 " + (i % 3 + 1);
		}
	}
}
