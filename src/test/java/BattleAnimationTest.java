import static org.junit.Assert.*;

import org.junit.Test;

public class BattleAnimationTest {
	@Test
	public void explore() {
		GameCanvas game = GameHarness.newGameToBattle();
		System.out.println("state " + game.getState());
		GameHarness.run(() -> {
			UnitState hero = game.mapRenderer.getUnit(0);
			UnitState enemy = game.pathfinder.getUnit(0);
			System.out.println("hero " + hero.unitType + " " + hero.pos.x + "," + hero.pos.y + " hp " + hero.stats[0]);
			System.out.println("enemy " + enemy.unitType + " " + enemy.pos.x + "," + enemy.pos.y + " hp " + enemy.stats[0]);
			game.unitManager.setTileValue(hero.pos, game.unitManager.getTileValue(hero.pos));
			hero.pos.x = enemy.pos.x - 1;
			hero.pos.y = enemy.pos.y;
			game.unitManager.setTileValue(hero.pos, hero.unitType + 50);
			game.unitManager.setCursor(new GridPos(hero.pos.x, hero.pos.y));
		});
		GameHarness.key(-5);
		System.out.println("state " + game.getState() + " cmd " + game.commandSender.state + " sel " + game.commandSender.selection);
		GameHarness.frames(5);
		GameHarness.key(-2);
		System.out.println("state " + game.getState() + " cmd " + game.commandSender.state + " sel " + game.commandSender.selection);
		GameHarness.frames(5);
		GameHarness.key(-5);
		System.out.println("state " + game.getState() + " cmd " + game.commandSender.state + " sel " + game.commandSender.selection);
		GameHarness.key(-2);
		GameHarness.frames(5);
		GameHarness.key(-5);
		System.out.println("state " + game.getState() + " cmd " + game.commandSender.state + " sel " + game.commandSender.selection + " mode " + game.mapRenderer.mode);
		GameHarness.key(-4);
		GameHarness.key(-5);
		System.out.println("state " + game.getState() + " cmd " + game.commandSender.state + " sel " + game.commandSender.selection);
		GameHarness.frames(5);
		GameHarness.key(-5);
		System.out.println("state " + game.getState() + " cmd " + game.commandSender.state + " prev " + game.getPreviousState());
		for (int i = 0; i < 400 && game.getState() == 8; i++) {
			GameHarness.frames(1);
			if (i % 10 == 0) System.out.println(i + " side " + game.animator.side + " level2 " + game.animator.level2 + " paused " + game.animator.paused + " timer2 " + game.animator.timer2);
		}
		System.out.println("state " + game.getState() + " prev " + game.getPreviousState() + " enemy hp " + game.pathfinder.getUnit(0).stats[0] + " hero hp " + game.mapRenderer.getUnit(0).stats[0]);
	}
}
