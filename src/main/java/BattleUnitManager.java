// 战场角色管理器（焦点、单位状态、战斗逻辑）
public class BattleUnitManager {
    /**
     * Sizes the unit table and the action-point array; selectNextUnit's twelve-step cycle over
     * unitOrder matches this count.
     */
    public final int maxUnits = 12;
    GameCanvas game;
    /**
     * Input mode read by handleKey and markReachableCells: 0 moves the cursor and picks units, 1
     * picks a move destination, 2 picks an attack target.
     */
    int mode;
    /**
     * Slots from 0 to unitCount-1 hold this side's units; unitType -1 marks a slot that is empty
     * or whose unit was removed, and the loops skip such slots.
     */
    UnitState[] units;
    /**
     * Count of slots in use; a removed unit keeps its slot, so this is not the number of live
     * units.
     */
    int unitCount;
    /**
     * Unit the move, attack and undo code acts on; a confirm in mode 0 sets it to -1 when no live
     * unit is under the cursor.
     */
    int selectedIndex;
    /**
     * Shared buffer of 1024 cells filled by computeMovementCells or computeAttackCells, whichever
     * ran last; an entry of (-1,-1) is unused.
     */
    GridPos[] reachableCells;
    /**
     * Start cell of the last confirmed move; undoMove puts the unit back here.
     */
    GridPos lastPos;
    /**
     * Kept between 0 and 50,000,000 by setFunds.
     */
    int funds;
    int bounty;
    /**
     * Index of the unit under the cursor when an attack was confirmed; it points into the
     * pathfinder's table or into this table, depending on the attack branch in handleKey.
     */
    int targetIndex;
    /**
     * Order in which selectNextUnit cycles through unit types, not unit slots.
     */
    int[] unitOrder;
    int[] actionPoints;
    /**
     * Slot of the unit whose death is being handled; the revive and removal methods all read this
     * index.
     */
    int dyingUnit;
    /**
     * While set, handleKey ignores ordinary input and only waits for a confirm key to clear it.
     */
    boolean hasError;
    /**
     * Message for the current error; handleKey sets it together with hasError.
     */
    String errorMessage;
    /**
     * Marks that the error came from a failed attack, so the next key press also leaves attack
     * mode.
     */
    boolean attackFailed;

    public BattleUnitManager(GameCanvas game) {
        // Every slot is filled with a UnitState here, so the other methods change fields in place
        // and never have to allocate one.
        units = new UnitState[maxUnits];
        // The buffer has a fixed size, so each compute pass clears all 1024 entries rather than
        // tracking a length.
        reachableCells = new GridPos[1024];
        lastPos = new GridPos();
        unitOrder = new int[]{3, 10, 9, 4, 0, 11, 6, 1, 2, 7, 8, 5};
        actionPoints = new int[maxUnits];
        hasError = false;
        errorMessage = null;
        attackFailed = false;
        this.game = game;

        // resetAll marks these slots empty, but it keeps the objects.
        for (int i = 0; i < maxUnits; i++) {
            units[i] = new UnitState();
        }
        // Every cell starts as the unused marker (-1,-1), which markReachableCells and handleKey
        // skip.
        for (int j = 0; j < 1024; j++) {
            reachableCells[j] = new GridPos(-1, -1);
        }
    }

    // 重置所有单位
    void resetAll() {
        // Each slot is marked empty and idle, but positions, stats and timers stay as they were;
        // funds survive a reset while the bounty is zeroed.
        for (int i = 0; i < maxUnits; i++) {
            units[i].unitType = -1;
            units[i].state = 0;
            actionPoints[i] = 0;
        }
        unitCount = 0;
        selectedIndex = 0;
        mode = 0;
        bounty = 0;
    }

    // 添加新单位
    void addUnit(int unitType) {
        // Appends at slot unitCount and places the unit at the cursor, so unitCount must be below
        // maxUnits when this is called.
        units[unitCount].unitType = unitType;
        units[unitCount].pos.x = game.unitManager.getCursor().x;
        units[unitCount].pos.y = game.unitManager.getCursor().y;

        if (unitCount > 0) {
            // Copying the previous unit's timer keeps the new unit's idle cycle in step with it.
            units[unitCount].timer = units[unitCount - 1].timer;
        }

        // Facing 1 is the value the movement code sets when a unit steps toward smaller x.
        units[unitCount].facing = 1;

        for (int j = 0; j < 10; j++) {
            // Base stat = table value + shop bonus, for example 20 + 3 = 23; the current value
            // starts equal to the base.
            units[unitCount].baseStats[j] = game.battleView.getStats(unitType)[j] + game.shopMenu.calcStat(unitType, j);
            units[unitCount].stats[j] = units[unitCount].baseStats[j];
        }

        units[unitCount].moved = false;
        units[unitCount].acted = false;
        unitCount++;
    }

    // 初始化单位
    void initUnit(int unitType, int unit) {
        // Unlike addUnit, this reuses an existing slot and leaves unitCount unchanged.
        units[unit].unitType = unitType;
        units[unit].state = 0;
        // Slot n is placed n+1 columns right of the cursor; with the cursor at (5,7), unit 2 goes
        // to (8,7).
        units[unit].pos.x = game.unitManager.getCursor().x + unit + 1;
        units[unit].pos.y = game.unitManager.getCursor().y;

        if (unit > 0) {
            units[unit].timer = units[unit - 1].timer;
        }

        units[unit].facing = 1;

        // Current stats are reset to the stored base values, and the base is not recomputed from
        // the tables.
        for (int j = 0; j < 10; j++) {
            units[unit].stats[j] = units[unit].baseStats[j];
        }

        units[unit].moved = false;
        units[unit].acted = false;
    }

    // 从字节数组加载单位数据
    void loadFromBytes(byte[] data) {
        // Only the first unitCount records are read, so setUnitCount must run before this.
        for (int i = 0; i < unitCount; i++) {
            // Each unit takes a 100-byte record from offset 3200: type byte at +0, x at +1, y at
            // +5, timer at +9, facing at +10, state at +11, ten base stats at +15..+54, ten
            // current stats at +55..+94, moved at +95, acted at +96. Unit 2's record starts at
            // 3400.
            units[i].unitType = data[3200 + i * 100];
            // The offsets between int fields step by 4, and each is passed to saveStore.readInt.
            units[i].pos.x = game.saveStore.readInt(0, data, i * 100 + 3201);
            units[i].pos.y = game.saveStore.readInt(0, data, i * 100 + 3205);
            units[i].timer = data[i * 100 + 3209];
            units[i].facing = data[i * 100 + 3210];
            units[i].state = game.saveStore.readInt(0, data, i * 100 + 3211);

            for (int j = 0; j < 10; j++) {
                units[i].baseStats[j] = game.saveStore.readInt(0, data, j * 4 + i * 100 + 3215);
            }

            for (int k = 0; k < 10; k++) {
                units[i].stats[k] = game.saveStore.readInt(0, data, k * 4 + i * 100 + 3255);
            }

            // Any nonzero byte reads as true.
            if (data[i * 100 + 3295] == 0) {
                units[i].moved = false;
            } else {
                units[i].moved = true;
            }

            if (data[i * 100 + 3296] == 0) {
                units[i].acted = false;
            } else {
                units[i].acted = true;
            }
        }
    }

    // 获取战场模式
    int getMode() {
        return mode;
    }

    // 设置战场模式
    void setMode(int mode) {
        this.mode = mode;
    }

    // 获取单位状态
    UnitState getUnit(int idx) {
        // A negative index is only logged, and the array access that follows then throws
        // ArrayIndexOutOfBoundsException.
        if (idx < 0) {
            System.out.println("GetPlayerInfo::  idx >= MAX_PLAYER_COUNT     idx= " + idx);
        }
        return units[idx];
    }

    // 获取单位当前属性
    int getCurrentStat(int unit, int statKind) {
        return units[unit].stats[statKind];
    }

    // 设置单位属性并处理HP为0的情况
    void setStat(int unit, int statKind, int value) {
        // Each value is clamped to the unit's base value for that stat. With a base HP of 30, a
        // value of 45 is stored as 30 and a value of -5 as 0.
        units[unit].stats[statKind] = value;
        System.out.println("status==" + value);

        // 属性不能超过基础值
        if (units[unit].stats[statKind] > units[unit].baseStats[statKind]) {
            units[unit].stats[statKind] = units[unit].baseStats[statKind];
        }

        // HP为0时，单位阵亡
        if (statKind == 0 && units[unit].stats[0] <= 0) {
            units[unit].stats[0] = 0;
            // Timer 0 together with state 4 starts the death countdown that advanceUnitStates
            // runs.
            units[unit].timer = 0;
            units[unit].state = 4;
            game.handleResize(1, 1000);
        }
    }

    // 获取单位基础属性
    int getBaseStat(int unit, int statKind) {
        return units[unit].baseStats[statKind];
    }

    // 设置单位位置
    void setPosition(int unit, GridPos pos) {
        units[unit].pos.x = pos.x;
        units[unit].pos.y = pos.y;
    }

    // 设置单位数量
    void setUnitCount(int count) {
        unitCount = count;
    }

    // 获取单位数量
    int getUnitCount() {
        return unitCount;
    }

    // 设置单位是否已经行动
    void setActed(int unit, boolean acted) {
        units[unit].acted = acted;
    }

    // 获取当前选中的单位索引
    int getSelectedIndex() {
        return selectedIndex;
    }

    // 设置当前选中的单位索引
    void setSelectedIndex(int idx) {
        selectedIndex = idx;
    }

    // 设置单位类型
    void setUnitType(int unit, int unitType) {
        units[unit].unitType = unitType;
    }

    // 获取资源
    int getFunds() {
        return funds;
    }

    // 设置资源
    void setFunds(int amount) {
        // The amount is clamped to 0..50,000,000; for example, -10 becomes 0 and 60,000,000
        // becomes 50,000,000.
        funds = amount;

        if (funds < 0) {
            funds = 0;
        }

        if (funds > 50000000) {
            funds = 50000000;
        }
    }

    // 获取保留资源
    int getBounty() {
        return bounty;
    }

    // 设置保留资源
    void setBounty(int amount) {
        // Only an upper clamp; the bounty may go negative.
        bounty = amount;

        if (bounty > 50000000) {
            bounty = 50000000;
        }
    }

    // 获取所选目标单位的索引
    int getTargetIndex() {
        return targetIndex;
    }

    // 获取单位的行动点数
    int getActionPoints(int unit) {
        return actionPoints[unit];
    }

    // 设置单位行动点数
    void setActionPoints(int unit, int points) {
        actionPoints[unit] = points;
    }

    // 更新特殊状态
    void resetTurnFlags() {
        // Every slot below unitCount is touched, empty ones included, and each returns to the idle
        // state 0.
        for (int i = 0; i < unitCount; i++) {
            // Only type 9 units start flagged as acted on stage 16; all
            // others are cleared and every unit returns to state 0.
            if (game.unitManager.getStage() == 16 && units[i].unitType == 9) {
                units[i].moved = true;
                units[i].acted = true;
            } else {
                units[i].moved = false;
                units[i].acted = false;
            }

            units[i].state = 0;
        }
    }

    // 推进单位状态
    void advanceUnitStates() {
        // This is one animation tick for every live unit, driven by each unit's state and timer.
        for (int i = 0; i < unitCount; i++) {
            // Removed units (type -1) are skipped, so they no longer animate or move.
            if (units[i].unitType == -1) {
                continue;
            }

            {
                // The timer advances before any state check, so every limit below counts ticks
                // after this increment.
                units[i].timer++;

                // Idle state 0 loops the timer through 0..9.
                if (units[i].state == 0) {
                    if (units[i].timer > 9) {
                        units[i].timer = 0;
                    }
                } else if (units[i].state == 1) {
                    // State 1 is the pause before a walk; it lasts six ticks, and when the timer
                    // reaches 6 the unit switches to walking state 2.
                    if (units[i].timer > 5) {
                        units[i].timer = 0;
                        units[i].state = 2;
                    }
                } else if (units[i].state != 2) {
                    // State 3 means the unit reached the cursor; after six more ticks the move is
                    // committed exactly as the non-animated branch of handleKey commits it.
                    if (units[i].state == 3) {
                        if (units[i].timer > 5) {
                            units[i].timer = 0;
                            units[i].state = 0;
                            // Storing type+50 in the tile marks it as occupied; handleKey reads
                            // tile ids of 50 or more as units and subtracts 50 to get the type.
                            game.unitManager.setTileValue(units[i].pos, units[i].unitType + 50);
                            units[i].moved = true;
                            // Going back to game state 10 with battle-screen state 3 and selection
                            // 1 reopens the action menu after the move.
                            game.changeState(10);
                            game.battleScreen.changeState(3);
                            game.battleScreen.setSelection(1);
                        }
                    } else if (units[i].state == 4 && units[i].timer == 15 && game.battleScreen.getState() != 18) {
                        // The death first offers the paid revive over the map (popup 18), once; it
                        // holds the death below until the player answers.
                        dyingUnit = i;
                        // The popup is raised only on the tick where the timer equals 15, so ticks
                        // 1 to 14 are the death animation.
                        game.changeState(10);
                        game.battleScreen.changeState(18);
                    } else if (units[i].state == 4 && units[i].timer > 14 && game.battleScreen.getState() != 18) {
                        // Removal runs on a later tick with the timer at 16 or more, after the
                        // popup has closed; finishUnitAction resets the state to 0 first, so a
                        // revived unit does not reach here.
                        dyingUnit = i;
                        removeDeadUnit();
                    }
                } else {
                    // While walking, the timer toggles between 0 and 1, a two-frame cycle.
                    if (units[i].timer > 1) {
                        units[i].timer = 0;
                    }

                    // The unit moves one cell per tick, x first and then y. From (4,6) toward a
                    // cursor at (6,5) it passes (5,6), (6,6), (6,5). Facing -1 means moving toward
                    // larger x.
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

                    // Arrival switches to state 3 on the same tick as the last step, with its
                    // timer reset for the six-tick settle.
                    if (units[i].pos.x == game.unitManager.getCursor().x && units[i].pos.y == game.unitManager.getCursor().y) {
                        units[i].timer = 0;
                        units[i].state = 3;
                    }

                    game.battleView.sortOrder(1);
                }
            }
        }
    }

    // 计算可移动区域
    void computeMovementCells() {
        // Fills a diamond of Manhattan radius stats[4] around the unit, one quadrant per loop
        // pair. Zero offsets appear only in the non-negative loops, so no cell is listed twice.
        int count = 0;

        // Every entry is cleared first, so cells left from an earlier, larger range cannot remain.
        for (int i = 0; i < 1024; i++) {
            reachableCells[i].x = -1;
            reachableCells[i].y = -1;
        }

        // A range of r gives 2r²+2r+1 cells, the unit's own cell included; for r = 2 that is 13
        // entries.
        int moveRange = units[selectedIndex].stats[4];

        // Since j only grows, the first j past the range ends that column, and the break skips the
        // rest.
        for (int i = 0; i <= moveRange; i++) {
            for (int j = 0; j <= moveRange; j++) {
                if (Math.abs(i) + j > moveRange) {
                    break;
                }

                reachableCells[count].x = units[selectedIndex].pos.x + i;
                reachableCells[count].y = units[selectedIndex].pos.y + j;
                count++;
            }
        }

        // This loop adds the columns left of the unit, with j from 0 upward.
        for (int i = -1; i >= -moveRange; i--) {
            for (int j = 0; j <= moveRange; j++) {
                if (Math.abs(i) + j > moveRange) {
                    break;
                }

                reachableCells[count].x = units[selectedIndex].pos.x + i;
                reachableCells[count].y = units[selectedIndex].pos.y + j;
                count++;
            }
        }

        // This loop adds the cells above the unit (j below 0) for i from 0 rightward.
        for (int i = 0; i <= moveRange; i++) {
            for (int j = -1; j >= -moveRange; j--) {
                if (i + Math.abs(j) > moveRange) {
                    break;
                }

                reachableCells[count].x = units[selectedIndex].pos.x + i;
                reachableCells[count].y = units[selectedIndex].pos.y + j;
                count++;
            }
        }

        // This loop adds the last quadrant, where both offsets are negative.
        for (int i = -1; i >= -moveRange; i--) {
            for (int j = -1; j >= -moveRange; j--) {
                if (Math.abs(i) + Math.abs(j) > moveRange) {
                    break;
                }

                reachableCells[count].x = units[selectedIndex].pos.x + i;
                reachableCells[count].y = units[selectedIndex].pos.y + j;
                count++;
            }
        }
    }

    // 计算攻击区域
    void computeAttackCells() {
        // Uses the same four-quadrant diamond as computeMovementCells, but the radius comes from
        // the chosen attack instead of the move stat.
        int count = 0;

        for (int i = 0; i < 1024; i++) {
            reachableCells[i].x = -1;
            reachableCells[i].y = -1;
        }

        int attackRange;

        // Selection 0 is the basic attack with range 1; otherwise row selection-1 of the unit
        // type's weapon table supplies column 1, plus shop bonus kind 0. A table value of 2 with a
        // bonus of 1 gives range 3, which is 25 cells.
        if (game.battleScreen.getSelection() == 0) {
            attackRange = 1;
        } else {
            attackRange = game.battleView.weaponTable[getUnit(selectedIndex).unitType][game.battleScreen.getSelection() - 1][1]
                    + game.shopMenu.getBonus(getUnit(selectedIndex).unitType, 0);
        }

        // The cells are not clipped to the map here; handleKey rejects any coordinate outside
        // 2..31 when the player confirms.
        for (int i = 0; i <= attackRange; i++) {
            for (int j = 0; j <= attackRange; j++) {
                if (Math.abs(i) + Math.abs(j) > attackRange) {
                    break;
                }

                reachableCells[count].x = units[selectedIndex].pos.x + i;
                reachableCells[count].y = units[selectedIndex].pos.y + j;
                count++;
            }
        }

        for (int i = -1; i >= -attackRange; i--) {
            for (int j = 0; j <= attackRange; j++) {
                if (Math.abs(i) + Math.abs(j) > attackRange) {
                    break;
                }

                reachableCells[count].x = units[selectedIndex].pos.x + i;
                reachableCells[count].y = units[selectedIndex].pos.y + j;
                count++;
            }
        }

        for (int i = 0; i <= attackRange; i++) {
            for (int j = -1; j >= -attackRange; j--) {
                if (Math.abs(i) + Math.abs(j) > attackRange) {
                    break;
                }

                reachableCells[count].x = units[selectedIndex].pos.x + i;
                reachableCells[count].y = units[selectedIndex].pos.y + j;
                count++;
            }
        }

        for (int i = -1; i >= -attackRange; i--) {
            for (int j = -1; j >= -attackRange; j--) {
                if (Math.abs(i) + Math.abs(j) > attackRange) {
                    break;
                }

                reachableCells[count].x = units[selectedIndex].pos.x + i;
                reachableCells[count].y = units[selectedIndex].pos.y + j;
                count++;
            }
        }
    }

    // 在地图上标记可达格子
    void markReachableCells() {
        // Flags the map tiles under every filled entry of reachableCells, using whichever compute
        // method ran last.
        for (int i = 0; i < 1024; i++) {
            if (reachableCells[i].x == -1 || reachableCells[i].y == -1) {
                continue;
            }

            // Mode 1 (move) marks cells with flag 0 and other modes with flag 1; slot 52 gets flag
            // 1 instead when the previous state is 16 and the tutorial page is 5.
            if (mode == 1) {
                game.unitManager.setTileFlag(reachableCells[i].x, reachableCells[i].y, 0);

                if (game.getPreviousState() == 16 && game.itemMenu.getPage() == 5 && i == 52) {
                    game.unitManager.setTileFlag(reachableCells[i].x, reachableCells[i].y, 1);
                }
            } else {
                game.unitManager.setTileFlag(reachableCells[i].x, reachableCells[i].y, 1);
            }
        }
    }

    // 统计未行动的单位数量
    int countUnactedUnits() {
        // Counts live units that have not acted; removeDeadUnit ends the turn when this reaches
        // zero.
        int count = 0;

        for (int i = 0; i < unitCount; i++) {
            if (units[i].unitType == -1 || units[i].acted) {
                continue;
            }

            count++;
        }

        return count;
    }

    // 选择下一个（direction为0）或上一个单位
    void selectNextUnit(int direction) {
        // orderPos stays 0 when the current unit's type is not found in unitOrder, so cycling then
        // starts from the first type.
        int orderPos = 0;
        int count = 0;

        // selectedIndex can be -1 after a confirm on an empty cell, and this guard returns without
        // moving the cursor.
        if (selectedIndex < 0 || selectedIndex >= maxUnits) {
            System.out.println(" m_nPlayerIdx ====================== " + selectedIndex);
            return;
        }

        for (int i = 0; i < 12; i++) {
            if (units[selectedIndex].unitType == unitOrder[i]) {
                orderPos = i;
                break;
            }
        }

        // Each pass steps one place around the twelve-type cycle, forward for direction 0 and
        // backward otherwise, with wraparound at 0 and 11.
        for (;;) {
            if (direction == 0) {
                if (++orderPos > 11) {
                    orderPos = 0;
                }
            } else if (--orderPos < 0) {
                orderPos = 11;
            }

            // Within one type, the first unacted slot in table order wins; unitOrder holds no -1,
            // so removed units never match.
            for (int i = 0; i < unitCount; i++) {
                if (!units[i].acted && units[i].unitType == unitOrder[orderPos]) {
                    selectedIndex = i;
                    game.unitManager.setCursor(getUnit(i).pos);
                    // The camera offset places the cursor cell at the middle of the play area at
                    // 20 pixels per cell; cursor x 10 with a play width of 240 gives -200 + 120 =
                    // -80.
                    game.unitManager.setCameraOffset(-(game.unitManager.getCursor().x * 20) + (game.getPlayArea().x >> 1),
                            -(game.unitManager.getCursor().y * 20) + (game.getPlayArea().y >> 1));
                    return;
                }
            }

            // The twelfth pass lands back on the starting type, so that type is checked last. If
            // no type has an unacted unit, the cursor just recentres on the current unit.
            if (++count >= 12) {
                game.unitManager.setCursor(getUnit(selectedIndex).pos);
                game.unitManager.setCameraOffset(-(game.unitManager.getCursor().x * 20) + (game.getPlayArea().x >> 1),
                        -(game.unitManager.getCursor().y * 20) + (game.getPlayArea().y >> 1));
                return;
            }
        }
    }

    // 单位回到移动前的位置并重新进入移动模式
    void undoMove() {
        // The tile the unit now stands on goes back to its terrain value before the unit leaves
        // it.
        game.unitManager.setTileValue(units[selectedIndex].pos, game.unitManager.getTerrain(units[selectedIndex].pos));
        units[selectedIndex].pos.x = lastPos.x;
        units[selectedIndex].pos.y = lastPos.y;
        // The restored start cell is marked occupied again with type+50.
        game.unitManager.setTileValue(units[selectedIndex].pos, units[selectedIndex].unitType + 50);
        units[selectedIndex].state = 0;
        units[selectedIndex].moved = false;
        mode = 1;
        // The move cells are rebuilt from the restored position, and mode 1 lets the player choose
        // a destination again.
        computeMovementCells();
        game.unitManager.setCursor(units[selectedIndex].pos);
        game.unitManager.setCameraOffset(-(game.unitManager.getCursor().x * 20) + (game.getPlayArea().x >> 1),
                -(game.unitManager.getCursor().y * 20) + (game.getPlayArea().y >> 1));
    }

    // 获取当前行动的角色
    int getDyingUnit() {
        return dyingUnit;
    }

    // 恢复行动单位的状态与属性，然后继续流程
    void finishUnitAction() {
        // Revives the unit by setting it idle and restoring stats 0 and 1 to their base values,
        // before the flow moves on.
        units[dyingUnit].state = 0;
        units[dyingUnit].stats[0] = units[dyingUnit].baseStats[0];
        units[dyingUnit].stats[1] = units[dyingUnit].baseStats[1];
        // The game state before the popup is restored first, because the branch below reads it.
        game.changeState(game.getPreviousState());

        // In game state 6 selection passes to this side's next unit; otherwise the pathfinder's
        // index advances and the cursor and camera follow that unit.
        if (game.getState() == 6) {
            selectNextUnit(0);
        } else {
            game.pathfinder.setSelectedIndex(game.pathfinder.getSelectedIndex() + 1);
            game.unitManager.setCursor(game.pathfinder.getUnit(game.pathfinder.getSelectedIndex()).pos);
            game.unitManager.setCameraOffset(-(game.unitManager.getCursor().x * 20) + (game.getPlayArea().x >> 1),
                    -(game.unitManager.getCursor().y * 20) + (game.getPlayArea().y >> 1));
        }
    }

    // 拒绝复活：关闭复活提示（弹窗18），阵亡单位随后由advanceUnitStates移除
    void cancelRevive() {
        game.changeState(game.getPreviousState());
    }

    // 处理行动结束后的逻辑
    void removeDeadUnit() {
        // Releases the tile the dead unit stood on before control moves elsewhere.
        game.unitManager.setTileValue(getUnit(getDyingUnit()).pos,
                game.unitManager.getTerrain(getUnit(getDyingUnit()).pos));

        if (game.getState() == 6) {
            // When no live unit is left to act, battle-screen state 15 and game state 10 are
            // entered; otherwise the next unit is selected.
            if (countUnactedUnits() == 0) {
                game.battleScreen.changeState(15);
                game.changeState(10);
            } else {
                selectNextUnit(0);
            }
        } else {
            // Outside game state 6, the pathfinder's selection moves on just as it does in
            // finishUnitAction.
            game.pathfinder.setSelectedIndex(game.pathfinder.getSelectedIndex() + 1);
            game.unitManager.setCursor(game.pathfinder.getUnit(game.pathfinder.getSelectedIndex()).pos);
            game.unitManager.setCameraOffset(-(game.unitManager.getCursor().x * 20) + (game.getPlayArea().x >> 1),
                    -(game.unitManager.getCursor().y * 20) + (game.getPlayArea().y >> 1));
        }

        System.out.println("...........................................");

        // The dying unit's type is set to -1 only when combat is not finished; it stays in the
        // table but is skipped by every loop.
        if (game.endingScreen.isStageLost()) {
            game.changeState(13);
        } else {
            setUnitType(getDyingUnit(), -1);
            game.battleView.sortOrder(1);
        }
    }

    // 处理键盘输入
    void handleKey(int key) {
        // Input is ignored while either combatant shown by the battle screen is dying: slot 1 in
        // the pathfinder's table or slot 0 in this table.
        if ((game.battleScreen.getSelectedIndex(1) >= 0 && game.pathfinder.getUnit(game.battleScreen.getSelectedIndex(1)).unitType != -1
                && game.pathfinder.getUnit(game.battleScreen.getSelectedIndex(1)).state == 4)
                || (game.battleScreen.getSelectedIndex(0) >= 0 && game.battleUnitManager.getUnit(game.battleScreen.getSelectedIndex(0)).unitType != -1
                && game.battleUnitManager.getUnit(game.battleScreen.getSelectedIndex(0)).state == 4)) {
            return;
        }

        // Any key press resets an attack error to mode 0 and battle-screen state 6, but the
        // message stays up until a confirm key (53 or -5) clears hasError.
        if (hasError) {
            if (key == 53 || key == -5) {
                hasError = false;
            }

            if (attackFailed) {
                mode = 0;
                game.changeState(10);
                game.battleScreen.changeState(6);
                attackFailed = false;
            }

            return;
        }

        // The arrow cases change pos and pass it to setCursor; the confirm branches compare it
        // with reachableCells.
        GridPos pos = game.unitManager.getCursor();
        boolean targetFound = false;

        switch (key) {
            // 35 is the character code of '#', which toggles the grid overlay.
            case 35:
                game.unitManager.setGridShown(!game.unitManager.isGridShown());
                break;

            // In mode 0 only, '1' (49) steps backward through unitOrder and '3' (51) steps
            // forward.
            case 49:
                if (mode == 0) {
                    selectNextUnit(1);
                }
                break;

            case 51:
                if (mode == 0) {
                    selectNextUnit(0);
                }
                break;

            case 53:
            // 53 ('5') and -5 share the confirm action, and its meaning depends on the mode.
            case -5:
                if (mode == 0) {
                    // Picks the first live unit under the cursor. With none there, or with an
                    // acted unit, menu state 4 opens; an unacted unit opens menu state 3.
                    selectedIndex = -1;

                    for (int i = 0; i < unitCount; i++) {
                        if (units[i].unitType != -1 && units[i].pos.x == game.unitManager.getCursor().x
                                && units[i].pos.y == game.unitManager.getCursor().y) {
                            selectedIndex = i;
                            break;
                        }
                    }

                    game.changeState(10);

                    if (selectedIndex == -1 || units[selectedIndex].acted) {
                        game.battleScreen.changeState(4);
                    } else {
                        game.battleScreen.changeState(3);
                    }
                } else if (mode == 1 && units[selectedIndex].state == 0) {
                    int i;

                    // Every matching entry has the cursor's coordinates, so this loop asks whether
                    // the cursor cell is listed, lies within 2..31, and is free or holds a unit of
                    // the mover's own type.
                    for (i = 0; i < 1024; i++) {
                        if (reachableCells[i].x == -1 || reachableCells[i].y == -1
                                || (pos.x != reachableCells[i].x || pos.y != reachableCells[i].y)) {
                            continue;
                        }

                        if (pos.x < 2 || pos.x > 31 || pos.y < 2 || pos.y > 31) {
                            continue;
                        }

                        if (game.unitManager.getUnitIdAt(game.unitManager.getCursor()) >= 50
                                && game.unitManager.getUnitIdAt(game.unitManager.getCursor()) - 50 != units[selectedIndex].unitType) {
                            continue;
                        }

                        break;
                    }

                    // i reaching 1024 means no entry passed all checks, so an error is shown and
                    // nothing moves.
                    if (i >= 1024) {
                        hasError = true;
                        errorMessage = "超出移动范围!";
                    } else {
                        // A zero timer gives state 1 its full six-tick pause.
                        units[selectedIndex].timer = 0;
                        // The start position is saved so undoMove can undo the move.
                        lastPos.x = units[selectedIndex].pos.x;
                        lastPos.y = units[selectedIndex].pos.y;
                        // The start tile is released now, before the animation or the instant move
                        // below.
                        game.unitManager.setTileValue(units[selectedIndex].pos, game.unitManager.getTerrain(units[selectedIndex].pos));

                        // With move animation on, advanceUnitStates walks the unit there and
                        // commits the move; otherwise the unit jumps and is committed at once,
                        // with the same tile, flag and menu changes.
                        if (game.menuScreen.options.moveAnimationOn == 1) {
                            units[selectedIndex].state = 1;
                        } else {
                            if (units[selectedIndex].pos.x < game.unitManager.getCursor().x) {
                                units[selectedIndex].facing = -1;
                            } else if (units[selectedIndex].pos.x > game.unitManager.getCursor().x) {
                                units[selectedIndex].facing = 1;
                            }

                            units[selectedIndex].pos.x = game.unitManager.getCursor().x;
                            units[selectedIndex].pos.y = game.unitManager.getCursor().y;
                            // The destination tile now carries type+50, the marker the occupancy
                            // check above reads.
                            game.unitManager.setTileValue(units[selectedIndex].pos, units[selectedIndex].unitType + 50);
                            units[selectedIndex].moved = true;
                            game.changeState(10);
                            game.battleScreen.changeState(3);
                            game.battleScreen.setSelection(1);
                        }
                    }
                } else if (mode == 2) {
                    int i;
                    // 光标不在有效的范围格子上时保持为true
                    boolean outOfRange = true;

                    // Melee attacks, and weapons whose kind is not 36, look for targets in the
                    // pathfinder's table; a non-melee kind-36 weapon looks in this manager's own
                    // table instead.
                    if (game.battleScreen.isMelee()
                            || game.battleView.weaponKinds[units[selectedIndex].unitType][game.battleScreen.getAttackIndex(0)] != 36) {
                        for (i = 0; i < 1024; i++) {
                            if (reachableCells[i].x == -1 || reachableCells[i].y == -1
                                    || (pos.x != reachableCells[i].x || pos.y != reachableCells[i].y)) {
                                continue;
                            }

                            // Only cells in 2..31 count, the same bounds the cursor keys allow.
                            if (pos.x <= 1 || pos.x >= 32 || pos.y <= 1 || pos.y >= 32) {
                                continue;
                            }

                            // Once the cursor is on a valid range cell, any later failure is
                            // reported as having no target rather than being out of range.
                            outOfRange = false;

                            for (int j = 0; j < game.pathfinder.getUnitCount(); j++) {
                                if (game.pathfinder.getUnit(j).unitType == -1) {
                                    continue;
                                }

                                if (game.pathfinder.getUnit(j).pos.x != game.unitManager.getCursor().x
                                        || game.pathfinder.getUnit(j).pos.y != game.unitManager.getCursor().y) {
                                    continue;
                                }

                                // The target is the first live unit in the pathfinder's table that
                                // stands on the cursor cell.
                                targetIndex = j;

                                // A melee attack marks the attacker as acted and enters game state
                                // 9 at once; the other attack kinds go to battle-screen state 5
                                // and leave acted unchanged here.
                                if (game.battleScreen.isMelee()) {
                                    units[selectedIndex].acted = true;
                                    game.battleScreen.loadSelection();
                                    game.textScreen.textBox.text = game.textScreen.getText(0);
                                    game.changeState(9);
                                } else if (!game.battleScreen.isMelee()) {
                                    game.changeState(10);
                                    game.battleScreen.changeState(5);
                                }

                                targetFound = true;
                                break;
                            }

                            if (targetFound == true) {
                                break;
                            }
                        }

                        // outOfRange is checked first. When the cursor was in range but no unit
                        // stood there, the loop ran to 1024, which gives the second message.
                        if (outOfRange == true) {
                            hasError = true;
                            errorMessage = "超出攻击范围!";
                            attackFailed = true;
                        } else if (i >= 1024) {
                            hasError = true;
                            errorMessage = "攻击范围内无目标!";
                            attackFailed = true;
                        }
                    } else {
                        // Same range and bounds checks as the branch above, but the target search
                        // runs over this table.
                        for (i = 0; i < 1024; i++) {
                            if (reachableCells[i].x == -1 || reachableCells[i].y == -1
                                    || (pos.x != reachableCells[i].x || pos.y != reachableCells[i].y)) {
                                continue;
                            }

                            if (pos.x <= 1 || pos.x >= 32 || pos.y <= 1 || pos.y >= 32) {
                                continue;
                            }

                            outOfRange = false;

                            for (int j = 0; j < getUnitCount(); j++) {
                                if (units[j].unitType == -1) {
                                    continue;
                                }

                                if (units[j].pos.x != game.unitManager.getCursor().x
                                        || units[j].pos.y != game.unitManager.getCursor().y) {
                                    continue;
                                }

                                // This branch marks the attacker as acted at once, records both
                                // slots in the battle screen, and enters game state 15.
                                targetIndex = j;
                                units[selectedIndex].acted = true;
                                game.battleScreen.setSelectedIndex(0, selectedIndex);
                                game.battleScreen.setSelectedIndex(1, j);
                                game.changeState(15);
                                targetFound = true;
                                break;
                            }

                            if (targetFound == true) {
                                break;
                            }
                        }

                        // The error cases mirror the other branch, and both set attackFailed so
                        // the next key leaves attack mode.
                        if (outOfRange == true) {
                            hasError = true;
                            errorMessage = "超出攻击范围!";
                            attackFailed = true;
                        } else if (i >= 1024) {
                            hasError = true;
                            errorMessage = "攻击范围内无目标!";
                            attackFailed = true;
                        }
                    }
                }
                break;

            case 50:
            case -1:
                // Up ('2' or -1) keeps the cursor at row 2 or below it; the matching checks on the
                // other keys hold x and y within 2..31.
                if (pos.y > 2) {
                    // Cursor keys work in mode 0, in mode 2, and in mode 1 while the unit stands
                    // still, and they do nothing during a walk animation.
                    if (mode != 0 && (mode != 1 || units[selectedIndex].state != 0) && mode != 2) {
                        // 无需处理
                    } else {
                        pos.y--;
                        game.unitManager.setCursor(pos);

                        // The camera scrolls one 20-pixel cell when the cursor's centre enters the
                        // top third. With a play height of 300 (third 100), y = 4 and an offset of
                        // -20 give 80 + 10 - 20 = 70, so the offset becomes 0.
                        if (game.unitManager.getCursor().y * 20 + 10 + game.unitManager.getOffset().y < game.getPlayArea().y / 3) {
                            game.unitManager.setCameraOffset(game.unitManager.getOffset().x, 20 + game.unitManager.getOffset().y);
                        }
                    }
                }
                break;

            case 52:
            case -3:
                // Left ('4' or -3) scrolls when the cursor's centre enters the left third of the
                // play area.
                if (pos.x > 2) {
                    if (mode != 0 && (mode != 1 || units[selectedIndex].state != 0) && mode != 2) {
                        // 无需处理
                    } else {
                        pos.x--;
                        game.unitManager.setCursor(pos);

                        if (game.unitManager.getCursor().x * 20 + 10 + game.unitManager.getOffset().x < game.getPlayArea().x / 3) {
                            game.unitManager.setCameraOffset(20 + game.unitManager.getOffset().x, game.unitManager.getOffset().y);
                        }
                    }
                }
                break;

            case 54:
            case -4:
                // Right ('6' or -4) scrolls back by one cell once the centre passes two thirds of
                // the width; with a width of 240 that mark is 160.
                if (pos.x < 31) {
                    if (mode != 0 && (mode != 1 || units[selectedIndex].state != 0) && mode != 2) {
                        // 无需处理
                    } else {
                        pos.x++;
                        game.unitManager.setCursor(pos);

                        if (game.unitManager.getCursor().x * 20 + 10 + game.unitManager.getOffset().x > game.getPlayArea().x / 3 * 2) {
                            game.unitManager.setCameraOffset(game.unitManager.getOffset().x - 20, game.unitManager.getOffset().y);
                        }
                    }
                }
                break;

            case 56:
            case -2:
                // Down ('8' or -2) stops at row 31 and scrolls once the centre passes two thirds
                // of the height.
                if (pos.y < 31) {
                    if (mode != 0 && (mode != 1 || units[selectedIndex].state != 0) && mode != 2) {
                        // 无需处理
                    } else {
                        pos.y++;
                        game.unitManager.setCursor(pos);

                        if (game.unitManager.getCursor().y * 20 + 10 + game.unitManager.getOffset().y > game.getPlayArea().y / 3 * 2) {
                            game.unitManager.setCameraOffset(game.unitManager.getOffset().x, game.unitManager.getOffset().y - 20);
                        }
                    }
                }
                break;

            case -7:
                // Cancel (-7) during a move choice recentres on the unit and reopens action menu
                // 3; during target choice it reopens battle-screen state 6, and in mode 0 it does
                // nothing.
                if (mode == 1 && units[selectedIndex].state == 0) {
                    game.unitManager.setCursor(units[selectedIndex].pos);
                    game.unitManager.setCameraOffset(-(game.unitManager.getCursor().x * 20) + (game.getPlayArea().x >> 1),
                            -(game.unitManager.getCursor().y * 20) + (game.getPlayArea().y >> 1));
                    mode = 0;
                    game.changeState(10);
                    game.battleScreen.changeState(3);
                } else if (mode == 2) {
                    game.unitManager.setCursor(units[selectedIndex].pos);
                    game.unitManager.setCameraOffset(-(game.unitManager.getCursor().x * 20) + (game.getPlayArea().x >> 1),
                            -(game.unitManager.getCursor().y * 20) + (game.getPlayArea().y >> 1));
                    mode = 0;
                    game.changeState(10);
                    game.battleScreen.changeState(6);
                } else if (mode == 0) {
                    // 无需处理
                }
                break;

            case -6:
                // -6 in mode 0 opens menu state 4, the same menu a confirm on an empty cell opens.
                if (mode == 0) {
                    game.changeState(10);
                    game.battleScreen.changeState(4);
                }
                break;

            default:
                break;
        }
    }
}
