// 敌方单位管理器（GameCanvas.pathfinder）：与BattleUnitManager相同的单位表，另有敌方回合的行动
public class Pathfinder {
	/**
	 * Every slot is allocated up front: BattleUnitManager reads getUnit(getSelectedIndex()).pos
	 * right after advancing the index, which may then equal the count. 50 records fill the save
	 * from 4300 up to 9300.
	 */
	public final int maxUnits = 50;
	GameCanvas game;
	UnitState[] units;
	int unitCount;
	/** The acting enemy in the enemy phase. */
	int selectedIndex;
	/** The player unit the acting enemy attacks. */
	int targetIndex;
	/** Step of the acting enemy: 0 choose and start the move, 1 moved, try to attack. */
	int mode;
	/** Set when a type-13 enemy still had HP just before it was zeroed. */
	boolean wasAlive;
	GridPos cell;

	public Pathfinder(GameCanvas game) {
		this.game = game;
		units = new UnitState[maxUnits];
		cell = new GridPos();

		for (int i = 0; i < maxUnits; i++) {
			units[i] = new UnitState();
		}
	}

	// 重置所有单位
	void resetAll() {
		for (int i = 0; i < maxUnits; i++) {
			units[i].unitType = -1;
			units[i].state = 0;
		}
		unitCount = 0;
		selectedIndex = 0;
		mode = 0;
	}

	/**
	 * Fills the roster with the current stage's units (allied heroes of type below 12 included;
	 * they move to the player side when the sortie is confirmed) and marks their tiles.
	 */
	void loadStageUnits() {
		int[][] rows = game.unitManager.getStageUnits();

		for (int i = 0; i < rows.length; i++) {
			units[i].unitType = rows[i][0];
			units[i].pos.x = rows[i][1];
			units[i].pos.y = rows[i][2];
			units[i].timer = 0;
			units[i].facing = 1;
			units[i].state = 0;

			for (int j = 0; j < 10; j++) {
				units[i].baseStats[j] = game.battleView.getStats(rows[i][0])[j];
				units[i].stats[j] = units[i].baseStats[j];
			}

			units[i].moved = false;
			units[i].acted = false;
			game.unitManager.setTileValue(units[i].pos, units[i].unitType + 50);
		}

		unitCount = rows.length;
	}

	// 从字节数组加载单位数据（与BattleUnitManager相同的100字节记录，从4300开始）
	void loadFromBytes(byte[] data) {
		for (int i = 0; i < unitCount; i++) {
			units[i].unitType = data[4300 + i * 100];
			units[i].pos.x = game.saveStore.readInt(0, data, i * 100 + 4301);
			units[i].pos.y = game.saveStore.readInt(0, data, i * 100 + 4305);
			units[i].timer = data[i * 100 + 4309];
			units[i].facing = data[i * 100 + 4310];
			units[i].state = game.saveStore.readInt(0, data, i * 100 + 4311);

			for (int j = 0; j < 10; j++) {
				units[i].baseStats[j] = game.saveStore.readInt(0, data, j * 4 + i * 100 + 4315);
				units[i].stats[j] = game.saveStore.readInt(0, data, j * 4 + i * 100 + 4355);
			}

			units[i].moved = data[i * 100 + 4395] != 0;
			units[i].acted = data[i * 100 + 4396] != 0;
		}
	}

	UnitState getUnit(int idx) {
		return units[idx];
	}

	int getUnitCount() {
		return unitCount;
	}

	void setUnitCount(int count) {
		unitCount = count;
	}

	// 存活的单位数量
	int countAlive() {
		int count = 0;

		for (int i = 0; i < unitCount; i++) {
			if (units[i].unitType != -1) {
				count++;
			}
		}

		return count;
	}

	int getCurrentStat(int unit, int statKind) {
		return units[unit].stats[statKind];
	}

	int getBaseStat(int unit, int statKind) {
		return units[unit].baseStats[statKind];
	}

	// 设置单位属性，不超过基础值；HP为0时单位阵亡
	void setStat(int unit, int statKind, int value) {
		units[unit].stats[statKind] = value;

		if (units[unit].stats[statKind] > units[unit].baseStats[statKind]) {
			units[unit].stats[statKind] = units[unit].baseStats[statKind];
		}

		if (statKind == 0 && units[unit].stats[0] <= 0) {
			units[unit].stats[0] = 0;
			units[unit].timer = 0;
			units[unit].state = 4;
		}
	}

	int getSelectedIndex() {
		return selectedIndex;
	}

	void setSelectedIndex(int idx) {
		selectedIndex = idx;
	}

	int getTargetIndex() {
		return targetIndex;
	}

	void setActed(int unit, boolean acted) {
		units[unit].acted = acted;
	}

	void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Takes a unit off the list (an ally joining the player side): later entries shift down by
	 * one and the count drops. The vacated last slot keeps its stale copy.
	 */
	void removeUnit(int unit) {
		for (int i = unit; i < unitCount - 1; i++) {
			units[i].unitType = units[i + 1].unitType;
			units[i].pos.x = units[i + 1].pos.x;
			units[i].pos.y = units[i + 1].pos.y;
			units[i].timer = units[i + 1].timer;
			units[i].facing = units[i + 1].facing;
			units[i].state = units[i + 1].state;
			System.arraycopy(units[i + 1].baseStats, 0, units[i].baseStats, 0, 10);
			System.arraycopy(units[i + 1].stats, 0, units[i].stats, 0, 10);
			units[i].moved = units[i + 1].moved;
			units[i].acted = units[i + 1].acted;
		}

		unitCount--;
	}

	// 每帧推进敌方单位的动画状态（移动走向地图光标，阵亡后移除）
	void advanceUnitStates() {
		for (int i = 0; i < unitCount; i++) {
			if (units[i].unitType == -1) {
				continue;
			}

			units[i].timer++;

			// Lift and landing run 0..2, the range BattleView's enemy booster cells take.
			if (units[i].state == 0) {
				if (units[i].timer > 9) {
					units[i].timer = 0;
				}
			} else if (units[i].state == 1) {
				if (units[i].timer > 2) {
					units[i].timer = 0;
					units[i].state = 2;
				}
			} else if (units[i].state == 2) {
				if (units[i].timer > 1) {
					units[i].timer = 0;
				}

				if (units[i].pos.x != game.unitManager.getCursor().x) {
					if (units[i].pos.x < game.unitManager.getCursor().x) {
						units[i].pos.x++;
						units[i].facing = -1;
					} else {
						units[i].pos.x--;
						units[i].facing = 1;
					}
				} else if (units[i].pos.y != game.unitManager.getCursor().y) {
					if (units[i].pos.y < game.unitManager.getCursor().y) {
						units[i].pos.y++;
					} else {
						units[i].pos.y--;
					}
				}

				if (units[i].pos.x == game.unitManager.getCursor().x && units[i].pos.y == game.unitManager.getCursor().y) {
					units[i].timer = 0;
					units[i].state = 3;
				}

				game.battleView.sortOrder(1);
			} else if (units[i].state == 3) {
				if (units[i].timer > 2) {
					units[i].timer = 0;
					units[i].state = 0;
					game.unitManager.setTileValue(units[i].pos, units[i].unitType + 50);
					units[i].moved = true;
				}
			} else if (units[i].state == 4 && units[i].timer > 14 && game.battleScreen.getState() != 18) {
				removeDeadUnit(i);
			}
		}
	}

	/**
	 * A dead enemy leaves the map. On the player's turn the next idle player unit is selected
	 * (or the end-turn prompt opens); on the enemy's turn the next enemy acts.
	 */
	void removeDeadUnit(int unit) {
		game.unitManager.setTileValue(units[unit].pos, game.unitManager.getTerrain(units[unit].pos));
		units[unit].unitType = -1;
		game.battleView.sortOrder(1);

		if (game.endingScreen.isStageCleared()) {
			game.changeState(5);
		} else if (game.getState() == 6) {
			if (game.battleUnitManager.countUnactedUnits() == 0) {
				game.changeState(10);
				game.battleScreen.changeState(15);
			} else {
				game.battleUnitManager.selectNextUnit(0);
			}
		} else {
			selectedIndex++;
			mode = 0;
		}
	}

	/**
	 * The enemy phase (state 7), one step a frame. Each enemy in turn walks toward the nearest
	 * player unit as far as its move range (stat 4) allows, then attacks through the battle
	 * preview (popup 5) if one of its two weapons reaches; GameCanvas moves on to the next enemy
	 * when the fight is over. After the last enemy the phase banner (popup 8) hands the turn back.
	 */
	void advanceStep() {
		// Nothing happens while a unit of either side is moving or dying.
		for (int i = 0; i < unitCount; i++) {
			if (units[i].unitType != -1 && units[i].state != 0) {
				return;
			}
		}

		for (int i = 0; i < game.battleUnitManager.getUnitCount(); i++) {
			if (game.battleUnitManager.getUnit(i).unitType != -1 && game.battleUnitManager.getUnit(i).state != 0) {
				return;
			}
		}

		if (selectedIndex >= unitCount) {
			for (int i = 0; i < unitCount; i++) {
				units[i].moved = false;
				units[i].acted = false;
			}

			game.changeState(10);
			game.battleScreen.changeState(8);
			return;
		}

		UnitState unit = units[selectedIndex];

		if (unit.unitType == -1 || unit.acted) {
			selectedIndex++;
			mode = 0;
			return;
		}

		if (mode == 0) {
			game.unitManager.setCursor(unit.pos);
			game.unitManager.setCameraOffset(-(game.unitManager.getCursor().x * 20) + (game.getPlayArea().x >> 1),
					-(game.unitManager.getCursor().y * 20) + (game.getPlayArea().y >> 1));
			targetIndex = -1;
			int best = 0;

			for (int j = 0; j < game.battleUnitManager.getUnitCount(); j++) {
				if (game.battleUnitManager.getUnit(j).unitType != -1 && (targetIndex == -1 || distance(unit.pos, game.battleUnitManager.getUnit(j).pos) < best)) {
					targetIndex = j;
					best = distance(unit.pos, game.battleUnitManager.getUnit(j).pos);
				}
			}

			mode = 1;

			if (targetIndex == -1) {
				return;
			}

			// The free cell within the move range that comes closest to the target; staying put
			// wins ties.
			GridPos target = game.battleUnitManager.getUnit(targetIndex).pos;
			int range = unit.stats[4];
			int bestX = unit.pos.x;
			int bestY = unit.pos.y;

			for (int dx = -range; dx <= range; dx++) {
				for (int dy = Math.abs(dx) - range; dy <= range - Math.abs(dx); dy++) {
					cell.x = unit.pos.x + dx;
					cell.y = unit.pos.y + dy;

					if (cell.x < 2 || cell.x > 31 || cell.y < 2 || cell.y > 31 || game.unitManager.getUnitIdAt(cell) >= 50
							|| distance(cell, target) >= best) {
						continue;
					}

					best = distance(cell, target);
					bestX = cell.x;
					bestY = cell.y;
				}
			}

			if (bestX != unit.pos.x || bestY != unit.pos.y) {
				game.unitManager.setTileValue(unit.pos, game.unitManager.getTerrain(unit.pos));
				cell.x = bestX;
				cell.y = bestY;
				game.unitManager.setCursor(cell);
				unit.timer = 0;
				unit.state = 1;
			}

			return;
		}

		// Moved: the first of weapons 0 and 1 whose range (column 1) reaches the target and whose
		// EN cost (column 2) the enemy can pay opens the battle preview.
		for (int k = 0; targetIndex != -1 && k < 2; k++) {
			if (game.battleView.weaponTable[unit.unitType][k][1] >= distance(unit.pos, game.battleUnitManager.getUnit(targetIndex).pos)
					&& unit.stats[1] >= game.battleView.weaponTable[unit.unitType][k][2]) {
				game.battleScreen.setAttackIndex(0, -1);
				game.battleScreen.setAttackIndex(1, k);
				game.changeState(10);
				game.battleScreen.changeState(5);
				return;
			}
		}

		unit.acted = true;
		selectedIndex++;
		mode = 0;
	}

	int distance(GridPos a, GridPos b) {
		return Math.abs(a.x - b.x) + Math.abs(a.y - b.y);
	}
}
