/**
 * One unit of either roster (BattleUnitManager for the player, Pathfinder for the enemy). Only
 * fields; the rosters read and write them directly.
 */
public class UnitState {
	/** Type id 0..34 (row of the BattleView tables); -1 marks an empty or removed slot. */
	int unitType;
	/** Tile position. */
	GridPos pos = new GridPos();
	/** Animation counter of the current state. */
	int timer;
	/** 1 or -1, passed as the flip of the sprite. */
	int facing;
	/** 0 idle, 1 lift, 2 walking, 3 landing, 4 dying. */
	int state;
	/** Maximum stats; stats never rise above them. */
	int[] baseStats = new int[10];
	/** Current stats: [0] HP, [1] EN, [4] move range. */
	int[] stats = new int[10];
	/** Has moved this turn. */
	boolean moved;
	/** Has acted this turn. */
	boolean acted;
}
