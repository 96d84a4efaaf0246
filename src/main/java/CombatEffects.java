/*
 * Runs one combat exchange between two units: a first strike and, unless it is cut short, a reply.
 * loadImages loads the effect images and then calls computeDamage. computeDamage picks both sides
 * from battleUnitManager or pathfinder according to the game's previous state, turns their grid
 * cells into screen anchors and computes the first strike's damage. updateFrame is then called
 * once per frame: steps 0-9 animate the first strike and step 10 applies it, rolls the reply and
 * computes the reply's damage. Steps 10-19 animate the reply and step 20 applies it. step, damage
 * and positions are shared state, and battleScreen's missed, critical and defending flags steer
 * both the arithmetic and the drawing.
 */
import javax.microedition.lcdui.Image;

public class CombatEffects {
    GameCanvas game;
    /**
     * Index 0 holds the "atkeff" image, drawn for ordinary strikes. Indices 1 to 5 hold "heal1" to
     * "heal5", which only the value-36 action draws.
     */
    Image[] healImages = new Image[6];
    /**
     * Frame counter for the exchange. step / 10 selects the half (0 for the first strike, 1 for
     * the reply) and step % 10 selects the frame within that half.
     */
    int step;
    /**
     * Index 0 is the first side (the selected unit) and index 1 is the second side (the target);
     * computeDamage writes both.
     */
    int[] unitTypes = new int[2];
    /**
     * Screen pixel anchors of both sides, in the same index order as unitTypes.
     */
    GridPos[] positions = new GridPos[2];
    /**
     * Amount shown and applied for the half currently animating. It is 0 on a miss and at least 50
     * otherwise, except in the value-36 path, which has no floor.
     */
    int damage;

    /**
     * Both GridPos objects are created here so that computeDamage can assign x and y directly
     * without creating anything.
     */
    public CombatEffects(GameCanvas canvas) {
        this.game = canvas;
        this.positions[0] = new GridPos();
        this.positions[1] = new GridPos();
    }

    /**
     * Fills in both sides' types and screen anchors, then the first strike's damage, and resets
     * step to 0. Previous state 6 or 7 decides which unit list, battleUnitManager or pathfinder, holds
     * each side. For any other state the positions keep their old values.
     */
    void computeDamage() {
        // Slots: 0 is power, 1 is the striker's stat 2, 2 is the striker's terrain bonus, 3 is the
        // defender's stat 3, 4 is the defender's terrain bonus and 5 is the defend bonus.
        int[] modifiers = new int[6];
        // Setting step to 0 here means every call starts a fresh two-half sequence from its first
        // frame.
        this.step = 0;
        if (this.game.getPreviousState() == 6) {
            this.unitTypes[0] = this.game.battleUnitManager
                    .getUnit(this.game.battleUnitManager
                            .getSelectedIndex())
                    .unitType;
            // Grid cell to screen: cell * 20 plus 10 horizontally and plus 5 vertically, then the
            // map scroll offset. Example: cell (3, 2) with offset (0, 0) gives (70, 45).
            this.positions[0].x = this.game.battleUnitManager
                    .getUnit(this.game.battleUnitManager
                            .getSelectedIndex())
                    .pos.x
                    * 20
                    + 10
                    + this.game.unitManager.getOffset().x;
            this.positions[0].y = this.game.battleUnitManager
                    .getUnit(this.game.battleUnitManager
                            .getSelectedIndex())
                    .pos.y
                    * 20
                    + 5
                    + this.game.unitManager.getOffset().y;
            // A negative attack index means no weapon slot, so the target is always taken from
            // pathfinder.
            if (this.game.battleScreen.getAttackIndex(0) >= 0) {
                // For a value-36 slot the target sits in the same list as the caster,
                // battleUnitManager, which is why both lookups use battleUnitManager here.
                if (this.game.battleView.weaponTable[this.game.battleUnitManager
                        .getUnit(this.game.battleScreen
                                .getSelectedIndex(0))
                        .unitType][this.game.battleScreen.getAttackIndex(0)][4] == 36) {
                    this.unitTypes[1] = this.game.battleUnitManager
                            .getUnit(this.game.battleUnitManager
                                    .getTargetIndex())
                            .unitType;
                    this.positions[1].x = this.game.battleUnitManager
                            .getUnit(this.game.battleUnitManager
                                    .getTargetIndex())
                            .pos.x
                            * 20
                            + 10
                            + this.game.unitManager.getOffset().x;
                    this.positions[1].y = this.game.battleUnitManager
                            .getUnit(this.game.battleUnitManager
                                    .getTargetIndex())
                            .pos.y
                            * 20
                            + 5
                            + this.game.unitManager.getOffset().y;
                } else {
                    this.unitTypes[1] = this.game.pathfinder
                            .getUnit(this.game.battleUnitManager
                                    .getTargetIndex())
                            .unitType;
                    this.positions[1].x = this.game.pathfinder
                            .getUnit(this.game.battleUnitManager
                                    .getTargetIndex())
                            .pos.x
                            * 20
                            + 10
                            + this.game.unitManager.getOffset().x;
                    this.positions[1].y = this.game.pathfinder
                            .getUnit(this.game.battleUnitManager
                                    .getTargetIndex())
                            .pos.y
                            * 20
                            + 5
                            + this.game.unitManager.getOffset().y;
                }
            } else {
                this.unitTypes[1] = this.game.pathfinder.getUnit(this.game.battleUnitManager
                        .getTargetIndex()).unitType;
                this.positions[1].x = this.game.pathfinder
                        .getUnit(this.game.battleUnitManager
                                .getTargetIndex())
                        .pos.x
                        * 20
                        + 10
                        + this.game.unitManager.getOffset().x;
                this.positions[1].y = this.game.pathfinder
                        .getUnit(this.game.battleUnitManager
                                .getTargetIndex())
                        .pos.y
                        * 20
                        + 5
                        + this.game.unitManager.getOffset().y;
            }
        } else if (this.game.getPreviousState() == 7) {
            // State 7 swaps the lists: the selected unit and the target index come from
            // pathfinder, while the target unit itself is read from battleUnitManager.
            this.unitTypes[0] = this.game.pathfinder
                    .getUnit(this.game.pathfinder
                            .getSelectedIndex())
                    .unitType;
            this.positions[0].x = this.game.pathfinder
                    .getUnit(this.game.pathfinder
                            .getSelectedIndex())
                    .pos.x
                    * 20
                    + 10
                    + this.game.unitManager.getOffset().x;
            this.positions[0].y = this.game.pathfinder
                    .getUnit(this.game.pathfinder
                            .getSelectedIndex())
                    .pos.y
                    * 20
                    + 5
                    + this.game.unitManager.getOffset().y;
            this.unitTypes[1] = this.game.battleUnitManager
                    .getUnit(this.game.pathfinder
                            .getTargetIndex())
                    .unitType;
            this.positions[1].x = this.game.battleUnitManager
                    .getUnit(this.game.pathfinder
                            .getTargetIndex())
                    .pos.x
                    * 20
                    + 10
                    + this.game.unitManager.getOffset().x;
            this.positions[1].y = this.game.battleUnitManager
                    .getUnit(this.game.pathfinder
                            .getTargetIndex())
                    .pos.y
                    * 20
                    + 5
                    + this.game.unitManager.getOffset().y;
        }
        for (int n = 0; n < 6; n++) {
            modifiers[n] = 0;
        }
        // The value-36 action scales the caster's base power by its bonuses. It then takes that
        // percentage of the target's stat 0, and clears missed, so the result doesn't go
        // through the defense formula.
        if (this.game.getPreviousState() == 6 && this.game.battleScreen.getAttackIndex(0) >= 0 && this.game.battleView.weaponTable[this.game.battleUnitManager.getUnit(this.game.battleScreen.getSelectedIndex(0)).unitType][this.game.battleScreen
                .getAttackIndex(0)][4] == 36) {
            // Example: power 30 with stat 2 of 10 and no terrain bonus gives 30 + 30 * 10 / 100 =
            // 33. A target base stat 0 of 200 then gives 200 * 33 / 100 = 66.
            modifiers[0] = this.game.battleView.weaponTable[this.game.battleUnitManager.getUnit(this.game.battleScreen
                    .getSelectedIndex(0)).unitType][this.game.battleScreen.getAttackIndex(0)][0];
            modifiers[1] = this.game.battleUnitManager.getCurrentStat(this.game.battleScreen.getSelectedIndex(0), 2);
            if (this.game.unitManager.getTerrainValue(this.game.battleUnitManager.getUnit(this.game.battleScreen.getSelectedIndex(0)).pos, 3) == 1) {
                modifiers[2] = this.game.unitManager.getTerrainValue(this.game.battleUnitManager
                        .getUnit(this.game.battleScreen
                                .getSelectedIndex(0))
                        .pos, 4);
            }
            modifiers[0] += modifiers[0] * (modifiers[1] + modifiers[2]) / 100;
            this.damage = this.game.battleUnitManager.getBaseStat(this.game.battleScreen.getSelectedIndex(1), 0) * modifiers[0] / 100;
            this.game.battleScreen.setMissed(false);
        } else if (this.game.battleScreen.isMissed()) {
            // A miss yields exactly 0. The minimum of 50 below only applies when the hit lands.
            this.damage = 0;
        } else {

            // Here the battleUnitManager unit at selected index 0 strikes the pathfinder unit at
            // selected index 1. Only terrain whose code 3 is 1 boosts attack, and only code 2
            // boosts defense.
            if (this.game.getPreviousState() == 6 || (this.game.getPreviousState() == 7 && this.game.battleScreen.isCounter())) {
                modifiers[0] = this.game.battleView.weaponTable[this.game.battleUnitManager.getUnit(this.game.battleScreen.getSelectedIndex(0)).unitType][this.game.battleScreen.getAttackIndex(0)][0];
                modifiers[1] = this.game.battleUnitManager.getCurrentStat(this.game.battleScreen.getSelectedIndex(0), 2);
                if (this.game.unitManager.getTerrainValue(this.game.battleUnitManager.getUnit(this.game.battleScreen.getSelectedIndex(0)).pos, 3) == 1) {
                    modifiers[2] = this.game.unitManager.getTerrainValue(this.game.battleUnitManager.getUnit(this.game.battleScreen.getSelectedIndex(0)).pos, 4);
                }
                // The defense side reads stat 3 of the unit being struck; stat 2 is read on the
                // striking side.
                modifiers[3] = this.game.pathfinder.getCurrentStat(this.game.battleScreen.getSelectedIndex(1), 3);
                if (this.game.unitManager.getTerrainValue(this.game.pathfinder.getUnit(this.game.battleScreen.getSelectedIndex(1)).pos, 3) == 2) {
                    modifiers[4] = this.game.unitManager.getTerrainValue(this.game.pathfinder.getUnit(this.game.battleScreen.getSelectedIndex(1)).pos, 4);
                }
                // Defending adds 30 points to the defense side of the sum, so it reduces damage
                // rather than raising it.
                modifiers[5] = this.game.battleScreen.isDefending() ? 30 : 0;
            } else {
                // Against a type 13 target the power comes from half of the first unit's stat 0
                // instead of the slot table. getAttackIndex(1) is not read in that case.
                if (this.game.pathfinder.getUnit(this.game.battleScreen.getSelectedIndex(1)).unitType == 13) {
                    modifiers[0] = this.game.battleUnitManager.getBaseStat(this.game.battleScreen.getSelectedIndex(0), 0) / 2;
                } else {
                    modifiers[0] = this.game.battleView.weaponTable[this.game.pathfinder.getUnit(this.game.battleScreen.getSelectedIndex(1)).unitType][this.game.battleScreen.getAttackIndex(1)][0];
                }
                // Here the roles are reversed: the pathfinder unit at selected index 1 strikes the
                // battleUnitManager unit at selected index 0, and the reply slot getAttackIndex(1)
                // is used.
                modifiers[1] = this.game.pathfinder.getCurrentStat(this.game.battleScreen.getSelectedIndex(1), 2);
                if (this.game.unitManager.getTerrainValue(this.game.pathfinder.getUnit(this.game.battleScreen.getSelectedIndex(1)).pos, 3) == 1) {
                    modifiers[2] = this.game.unitManager.getTerrainValue(this.game.pathfinder.getUnit(this.game.battleScreen.getSelectedIndex(1)).pos, 4);
                }
                modifiers[3] = this.game.battleUnitManager.getCurrentStat(this.game.battleScreen.getSelectedIndex(0), 3);
                if (this.game.unitManager.getTerrainValue(this.game.battleUnitManager.getUnit(this.game.battleScreen.getSelectedIndex(0)).pos, 3) == 2) {
                    modifiers[4] = this.game.unitManager.getTerrainValue(this.game.battleUnitManager.getUnit(this.game.battleScreen.getSelectedIndex(0)).pos, 4);
                }
                modifiers[5] = this.game.battleScreen.isDefending() ? 30 : 0;
            }
            // Attack bonuses raise the power first, then defense removes a percentage of that
            // result. Example: power 40, stat 2 of 10 and no terrain gives 44. Defense 20, terrain
            // 5 and defending 30 make 55%, so 44 - 2420 / 100 = 44 - 24 = 20.
            this.damage = modifiers[0] + modifiers[0] * (modifiers[1] + modifiers[2]) / 100;
            this.damage -= this.damage * (modifiers[3] + modifiers[4] + modifiers[5]) / 100;
            // The critical bonus applies after defense, so 20 becomes 20 + 600 / 100 = 26.
            if (this.game.battleScreen.isCritical()) {
                this.damage += this.damage * 30 / 100;
            }
            // A defense total of 100% or more cancels all damage, for example 44 - 44 = 0. Such a
            // result is replaced by 50 rather than left at zero.
            if (this.damage <= 0) {
                this.damage = 50;
            }
        }
    }

    /**
     * Values 0-9 mean the first strike is animating and 10-19 mean the reply is animating.
     */
    int getStep() {
        return this.step;
    }

    /**
     * computeDamage runs last, after every image is loaded, so step is reset to 0 and positions
     * and damage are ready before the first updateFrame.
     */
    void loadImages() {
        this.healImages[0] = ByteUtil.loadImage("map/combat/atkeff");
        for (int n = 1; n < 6; n++) {
            // The path is stored in game.lastZone, so it also stays visible to other code after
            // loading.
            this.game.lastZone = new StringBuffer().append("map/combat/heal").append(n).toString();
            this.healImages[n] = ByteUtil.loadImage(this.game.lastZone);
        }
        this.game.animator.loadEffectImages();
        this.computeDamage();
    }

    /**
     * Drops all six references and the animator's effect images. updateFrame calls this before
     * every state change that ends the exchange.
     */
    void releaseImages() {
        for (int n = 0; n < 6; n++) {
            this.healImages[n] = null;
        }
        this.game.animator.releaseEffectImages();
    }

    /**
     * Draws one frame for the current step, then advances step. Reaching 10 resolves the first
     * strike and may end the exchange; reaching 20 resolves the reply and always ends it.
     */
    void updateFrame() {
        // Holds the outcome anchor, 20 pixels above the struck side's anchor.
        GridPos screen = new GridPos();
        if (this.game.battleScreen.getAttackIndex(0) >= 0) {
            // The value-36 test here reads weaponKinds, while computeDamage reads
            // weaponTable[..][4].
            if (this.game.battleView.weaponKinds[this.game.battleUnitManager.getUnit(this.game.battleScreen.getSelectedIndex(0)).unitType][this.game.battleScreen
                    .getAttackIndex(0)] == 36) {
                // The switch uses the raw step, not step % 10. Steps 0, 1, 2 and 4 draw heal
                // images 1, 2, 3 and 1; step 3 and later steps draw nothing here.
                switch (this.step) {
                    case 0:
                    case 4:
                        // 1 - step / 10 gives positions[1] for steps 0-9 and positions[0] for
                        // steps 10-19, so each half animates over the side being struck.
                        ByteUtil.drawImage(this.positions[(1 - this.step / 10)].x,
                                this.positions[(1 - this.step / 10)].y, this.healImages[1], 100, 1, 3);
                        break;
                    case 1:
                        ByteUtil.drawImage(this.positions[(1 - this.step / 10)].x,
                                this.positions[(1 - this.step / 10)].y, this.healImages[2], 100, 1, 3);
                        break;
                    case 2:
                        ByteUtil.drawImage(this.positions[(1 - this.step / 10)].x,
                                this.positions[(1 - this.step / 10)].y, this.healImages[3], 100, 1, 3);
                }
            } else if (1 <= this.step % 10 && this.step % 10 <= 3) {
                // For ordinary slots, frames 1 to 3 of each half flash the atkeff image over the
                // struck side.
                ByteUtil.drawImage(this.positions[(1 - this.step / 10)].x, this.positions[(1 - this.step / 10)].y,
                        this.healImages[0], 100, 1, 3);
            }
        } else if (1 <= this.step % 10 && this.step % 10 <= 3) {
            // With no weapon slot the same three-frame atkeff flash is drawn.
            ByteUtil.drawImage(this.positions[(1 - this.step / 10)].x, this.positions[(1 - this.step / 10)].y,
                    this.healImages[0], 100, 1, 3);
        }
        // Frames 4 to 9 of each half show the outcome. step % 10 never exceeds 9, so the effect
        // frame index step % 10 - 4 runs from 0 to 5.
        if (4 <= this.step % 10 && this.step % 10 <= 10) {
            screen.x = this.positions[(1 - this.step / 10)].x;
            screen.y = this.positions[(1 - this.step / 10)].y - 20;
            if (this.game.battleScreen.isMissed()) {
                // On a miss only the miss effect is drawn; no number and no critical or defend
                // effect appears.
                this.game.animator.drawMissEffect(screen.x, screen.y, this.step % 10 - 4);
            } else {
                if (this.step % 10 == 4) {
                    // Called once per landed half, on the first outcome frame only.
                    this.game.handleResize(1, 50);
                }
                // The critical and defend effects are independent, so both can be drawn in the
                // same frame.
                if (this.game.battleScreen.isCritical()) {
                    this.game.animator.drawCriticalEffect(screen.x, screen.y, this.step % 10 - 4);
                }
                if (this.game.battleScreen.isDefending()) {
                    this.game.animator.drawDefendEffect(screen.x, screen.y, this.step % 10 - 4);
                }
                // The do-while counts at least one digit, so a damage of 0 still prints as one
                // digit.
                int digits = 0;
                int value = this.damage;
                do {
                    digits++;
                    value /= 10;
                } while (value > 0);
                // The number is shifted left by digits * 6 / 2. Example: 125 has 3 digits, so it
                // starts 9 pixels left of the anchor and 10 pixels above it.
                this.game.menuRenderer.drawNumber(7, screen.x - digits * 6 / 2, screen.y - 10, this.damage, false,
                        digits);
                // In frames 7 to 9 of a value-36 action, two extra images flank the number 8
                // pixels to each side and rise one pixel per frame.
                if (this.game.battleScreen.getAttackIndex(0) >= 0
                        && this.game.battleView.weaponKinds[this.game.battleUnitManager.getUnit(this.game.battleScreen.getSelectedIndex(0)).unitType][this.game.battleScreen
                                .getAttackIndex(0)] == 36
                        && this.step % 10 > 6) {
                    ByteUtil.drawImage(screen.x - 8, screen.y - 10 - this.step % 10, this.healImages[4], 100, 1, 3);
                    ByteUtil.drawImage(screen.x + 8, screen.y - 10 - this.step % 10, this.healImages[5], 100, 1, 3);
                }
            }
        }
        // The increment comes before the checks, so the frame drawn at step 9 is the last one of
        // the first half, and resolution happens in that same call.
        this.step += 1;
        if (this.step == 10) {
            // A new zeroed array is used so that the reply's terms start from zero.
            int[] modifiers = new int[6];
            for (int n = 0; n < 6; n++) {
                modifiers[n] = 0;
            }
            // This is the same side test used in computeDamage. Whoever is the first-half striker
            // here pays the slot cost, weaponTable[..][2], from value 1.
            if (this.game.getPreviousState() == 6 || (this.game.getPreviousState() == 7 && this.game.battleScreen.isCounter())) {
                // The slot cost, weaponTable[..][2], is subtracted from the striker's value 1 with
                // no lower bound.
                this.game.battleUnitManager.setStat(this.game.battleScreen
                        .getSelectedIndex(0), 1, this.game.battleUnitManager
                        .getCurrentStat(this.game.battleScreen.getSelectedIndex(0),
                                1)
                        - this.game.battleView.weaponTable[this.game.battleUnitManager
                                .getUnit(this.game.battleScreen.getSelectedIndex(0)).unitType][this.game.battleScreen
                                .getAttackIndex(0)][2]);
                // When the slot's weaponTable[..][4] is 36, the action adds damage to the target's value
                // 0 instead of subtracting it. It also adds a share of the target's stat 1, scaled
                // by the recomputed modifier. Example: base 40 with +25% gives 50, so stat 1 of 80
                // adds 80 * 50 / 100 = 40.
                if (this.game.battleView.weaponTable[this.game.battleUnitManager
                        .getUnit(this.game.battleScreen.getSelectedIndex(0)).unitType][this.game.battleScreen
                        .getAttackIndex(0)][4] == 36) {
                    // The value-36 action raises the target's value 0 by damage; it does not lower
                    // it.
                    this.game.battleUnitManager.setStat(this.game.battleScreen
                            .getSelectedIndex(1), 0, this.game.battleUnitManager
                            .getCurrentStat(this.game.battleScreen.getSelectedIndex(1),
                                    0)
                            + this.damage);
                    // These steps recompute the same scaled power as in computeDamage, because
                    // modifiers was just recreated empty.
                    modifiers[0] = this.game.battleView.weaponTable[this.game.battleUnitManager.getUnit(this.game.battleScreen
                            .getSelectedIndex(0)).unitType][this.game.battleScreen.getAttackIndex(0)][0];
                    modifiers[1] = this.game.battleUnitManager.getCurrentStat(this.game.battleScreen.getSelectedIndex(0), 2);
                    if (this.game.unitManager.getTerrainValue(this.game.battleUnitManager
                            .getUnit(this.game.battleScreen.getSelectedIndex(0)).pos, 3) == 1) {
                        modifiers[2] = this.game.unitManager.getTerrainValue(this.game.battleUnitManager
                                .getUnit(this.game.battleScreen
                                        .getSelectedIndex(0))
                                .pos, 4);
                    }
                    modifiers[0] += modifiers[0] * (modifiers[1] + modifiers[2]) / 100;
                    this.game.battleUnitManager.setStat(this.game.battleScreen.getSelectedIndex(1), 1,
                            this.game.battleUnitManager.getCurrentStat(this.game.battleScreen.getSelectedIndex(1), 1)
                                    + this.game.battleUnitManager.getBaseStat(this.game.battleScreen.getSelectedIndex(1), 1) * modifiers[0] / 100);
                } else {
                    // An ordinary strike lowers the pathfinder target's value 0 by damage; the
                    // result can go below zero.
                    this.game.pathfinder.setStat(this.game.battleScreen
                            .getSelectedIndex(1), 0, this.game.pathfinder
                            .getCurrentStat(this.game.battleScreen.getSelectedIndex(1),
                                    0)
                            - this.damage);
                }
                // The exchange stops after the first half if the defender evades or defends,
                // the target reached 0 or less, or the action is the value-36 kind. releaseImages
                // must run before changeState so the animator is stopped.
                if (this.game.battleScreen.isEvading() || this.game.battleScreen.isDefending()
                        || this.game.pathfinder
                        .getCurrentStat(this.game.battleScreen.getSelectedIndex(1),
                                0) <= 0
                        || this.game.battleView.weaponKinds[this.game.battleUnitManager
                        .getUnit(this.game.battleScreen.getSelectedIndex(0)).unitType][this.game.battleScreen
                        .getAttackIndex(0)] == 36) {
                    // When this stop applies, the reply below is neither rolled nor animated.
                    this.releaseImages();
                    this.game.changeState(this.game.getPreviousState());
                    return;
                }
            } else {
                // The pathfinder striker pays its cost from the reply slot, getAttackIndex(1),
                // which is the slot used for its power in computeDamage.
                this.game.pathfinder.setStat(this.game.battleScreen.getSelectedIndex(1), 1, this.game.pathfinder
                        .getCurrentStat(this.game.battleScreen
                                .getSelectedIndex(1),
                                1)
                        - this.game.battleView.weaponTable[this.game.pathfinder.getUnit(this.game.battleScreen
                        .getSelectedIndex(1)).unitType][this.game.battleScreen.getAttackIndex(1)][2]);
                // The battleUnitManager unit's value 0 can go below zero here; the check below
                // treats 0 or less as a stop.
                this.game.battleUnitManager.setStat(this.game.battleScreen.getSelectedIndex(0), 0,
                        this.game.battleUnitManager.getCurrentStat(this.game.battleScreen.getSelectedIndex(0), 0)
                        - this.damage);
                // For a type 13 unit on the pathfinder side, wasAlive records whether its value
                // 0 was still positive. Value 0 is then forced to 0 whatever damage was dealt.
                if (this.game.pathfinder.getUnit(this.game.battleScreen
                        .getSelectedIndex(1)).unitType == 13) {
                    this.game.pathfinder.wasAlive = false;
                    if (this.game.pathfinder.getCurrentStat(this.game.battleScreen.getSelectedIndex(1),
                            0) > 0) {
                        this.game.pathfinder.wasAlive = true;
                    }
                    this.game.pathfinder.setStat(this.game.battleScreen.getSelectedIndex(1), 0, 0);
                }
                // Unlike the other branch, this stop tests both sides' value 0, because a type 13
                // striker always ends with value 0 after the step above.
                if (this.game.battleScreen.isEvading() || this.game.battleScreen.isDefending()
                        || this.game.battleUnitManager
                        .getCurrentStat(this.game.battleScreen.getSelectedIndex(0), 0) <= 0
                        || this.game.pathfinder.getCurrentStat(this.game.battleScreen
                        .getSelectedIndex(1), 0) <= 0) {
                    // Same ending order as at step 20: release, then return to the previous state,
                    // then the stage check.
                    this.releaseImages();
                    this.game.changeState(this.game.getPreviousState());
                    // This follow-up state change runs after returning to the previous state. It
                    // only happens on stage 20 when isStageLost holds, or on the listed stages
                    // when isStageCleared holds, and state 13 takes priority.
                    if (this.game.unitManager.getStage() == 20
                            && this.game.endingScreen.isStageLost()) {
                        // Stage 20 is checked first, so a loss there leads to state 13 even when
                        // isStageCleared also holds.
                        this.game.changeState(13);
                    } else if ((this.game.unitManager.getStage() == 5 || this.game.unitManager.getStage() == 11
                            || this.game.unitManager.getStage() == 15
                            || this.game.unitManager.getStage() == 26
                            || this.game.unitManager.getStage() == 27
                            || this.game.unitManager.getStage() == 37
                            || this.game.unitManager.getStage() == 41
                            || this.game.unitManager.getStage() == 44
                            || this.game.unitManager.getStage() == 45
                            || this.game.unitManager.getStage() == 46
                            || this.game.unitManager.getStage() == 49
                            || this.game.unitManager.getStage() == 52)
                            && this.game.endingScreen.isStageCleared()) {
                        // Only the twelve listed stages lead to state 5 when isStageCleared holds.
                        this.game.changeState(5);
                    }
                    // Returning here stops step from reaching the reply logic.
                    return;
                }
            }
            // Both flags are cleared first, because the rolls below only ever set them to true.
            this.game.battleScreen.setMissed(false);
            this.game.battleScreen.setCritical(false);
            // The reply comes from the other side: when the battleUnitManager unit struck first,
            // the pathfinder unit now rolls using hit rate index 1 and its own stat 6.
            if (this.game.getPreviousState() == 6 || (this.game.getPreviousState() == 7 && this.game.battleScreen.isCounter())) {
                // setMissed(true) fires when the 0-99 roll is at or above the hit rate from
                // getHitRate, so a rate of 100 never sets it and a rate of 0 always does.
                if (ByteUtil.random(100) >= this.game.battleScreen.getHitRate(1)) {
                    this.game.battleScreen.setMissed(true);
                }
                // The reply's critical roll succeeds when the 0-99 roll is below its value 6 plus weaponTable[..][7].
                // A total of 100 or more always succeeds.
                if (ByteUtil.random(100) < this.game.pathfinder
                        .getCurrentStat(this.game.battleScreen.getSelectedIndex(1), 6)
                        + this.game.battleView.weaponTable[this.game.pathfinder.getUnit(this.game.battleScreen
                        .getSelectedIndex(1)).unitType][this.game.battleScreen.getAttackIndex(1)][7]) {
                    this.game.battleScreen.setCritical(true);
                }
            } else {
                // Mirror case: the battleUnitManager unit replies, using hit rate index 0 and its
                // stat 6 plus the critical term of slot getAttackIndex(0).
                if (ByteUtil.random(100) >= this.game.battleScreen.getHitRate(0)) {
                    this.game.battleScreen.setMissed(true);
                }
                // Example: stat 6 of 10 and a table value of 5 give a total of 15, so rolls 0 to
                // 14 succeed, a 15% chance.
                if (ByteUtil.random(100) < this.game.battleUnitManager
                        .getCurrentStat(this.game.battleScreen.getSelectedIndex(0),
                                6)
                        + this.game.battleView.weaponTable[this.game.battleUnitManager.getUnit(this.game.battleScreen
                        .getSelectedIndex(0)).unitType][this.game.battleScreen.getAttackIndex(0)][7]) {
                    this.game.battleScreen.setCritical(true);
                }
            }
            // The reply's damage replaces the first strike's value, so frames 10-19 show the
            // reply's number.
            if (this.game.battleScreen.isMissed()) {
                this.damage = 0;
            } else {
                // This is the negated side test, so in this branch the battleUnitManager unit
                // strikes the pathfinder unit. That is the swapped role for the reply.
                if (this.game.getPreviousState() != 6 && (this.game.getPreviousState() != 7 || !this.game.battleScreen.isCounter())) {
                    modifiers[0] = this.game.battleView.weaponTable[this.game.battleUnitManager.getUnit(this.game.battleScreen
                            .getSelectedIndex(0)).unitType][this.game.battleScreen.getAttackIndex(0)][0];
                    modifiers[1] = this.game.battleUnitManager.getCurrentStat(this.game.battleScreen.getSelectedIndex(0), 2);
                    if (this.game.unitManager.getTerrainValue(this.game.battleUnitManager
                            .getUnit(this.game.battleScreen.getSelectedIndex(0)).pos, 3) == 1) {
                        modifiers[2] = this.game.unitManager.getTerrainValue(this.game.battleUnitManager
                                .getUnit(this.game.battleScreen
                                        .getSelectedIndex(0))
                                .pos, 4);
                    }
                    modifiers[3] = this.game.pathfinder.getCurrentStat(this.game.battleScreen.getSelectedIndex(1), 3);
                    if (this.game.unitManager.getTerrainValue(this.game.pathfinder
                            .getUnit(this.game.battleScreen.getSelectedIndex(1)).pos, 3) == 2) {
                        modifiers[4] = this.game.unitManager.getTerrainValue(this.game.pathfinder
                                .getUnit(this.game.battleScreen
                                        .getSelectedIndex(1))
                                .pos, 4);
                    }
                    modifiers[5] = this.game.battleScreen.isDefending() ? 30 : 0;
                } else {
                    // Otherwise the pathfinder unit replies, with the same type 13 rule for power
                    // as in computeDamage.
                    if (this.game.pathfinder.getUnit(this.game.battleScreen.getSelectedIndex(1)).unitType == 13) {
                        modifiers[0] = this.game.battleUnitManager.getBaseStat(this.game.battleScreen.getSelectedIndex(0), 0) / 2;
                    } else {
                        modifiers[0] = this.game.battleView.weaponTable[this.game.pathfinder.getUnit(this.game.battleScreen.getSelectedIndex(1)).unitType][this.game.battleScreen.getAttackIndex(1)][0];
                    }
                    modifiers[1] = this.game.pathfinder.getCurrentStat(this.game.battleScreen.getSelectedIndex(1), 2);
                    if (this.game.unitManager.getTerrainValue(this.game.pathfinder.getUnit(this.game.battleScreen.getSelectedIndex(1)).pos, 3) == 1) {
                        modifiers[2] = this.game.unitManager.getTerrainValue(this.game.pathfinder.getUnit(this.game.battleScreen.getSelectedIndex(1)).pos, 4);
                    }
                    modifiers[3] = this.game.battleUnitManager.getCurrentStat(this.game.battleScreen.getSelectedIndex(0), 3);
                    if (this.game.unitManager.getTerrainValue(this.game.battleUnitManager.getUnit(this.game.battleScreen.getSelectedIndex(0)).pos, 3) == 2) {
                        modifiers[4] = this.game.unitManager.getTerrainValue(this.game.battleUnitManager.getUnit(this.game.battleScreen.getSelectedIndex(0)).pos, 4);
                    }
                    modifiers[5] = this.game.battleScreen.isDefending() ? 30 : 0;
                }
                // Same formula and 50 minimum as for the first strike.
                this.damage = modifiers[0] + modifiers[0] * (modifiers[1] + modifiers[2]) / 100;
                this.damage -= this.damage * (modifiers[3] + modifiers[4] + modifiers[5]) / 100;
                if (this.game.battleScreen.isCritical()) {
                    this.damage += this.damage * 30 / 100;
                }
                if (this.damage <= 0) {
                    this.damage = 50;
                }
            }
        }
        // The end of the reply applies its cost and damage. No death check is made here because
        // the exchange ends regardless.
        if (this.step >= 20) {
            // Here the battleUnitManager unit replied: it pays its slot cost and the pathfinder
            // unit loses value 0.
            if (this.game.getPreviousState() != 6 && (this.game.getPreviousState() != 7 || !this.game.battleScreen.isCounter())) {
                this.game.battleUnitManager.setStat(this.game.battleScreen
                        .getSelectedIndex(0), 1, this.game.battleUnitManager.getCurrentStat(this.game.battleScreen
                        .getSelectedIndex(0),
                        1)
                        - this.game.battleView.weaponTable[this.game.battleUnitManager.getUnit(this.game.battleScreen
                        .getSelectedIndex(0)).unitType][this.game.battleScreen.getAttackIndex(0)][2]);
                this.game.pathfinder.setStat(this.game.battleScreen.getSelectedIndex(1), 0, this.game.pathfinder.getCurrentStat(this.game.battleScreen.getSelectedIndex(1), 0)
                        - this.damage);
            } else {
                // Here the pathfinder unit replied: it pays from slot getAttackIndex(1) and the
                // battleUnitManager unit loses value 0.
                this.game.pathfinder.setStat(this.game.battleScreen
                        .getSelectedIndex(1), 1, this.game.pathfinder.getCurrentStat(this.game.battleScreen
                        .getSelectedIndex(1),
                        1)
                        - this.game.battleView.weaponTable[this.game.pathfinder.getUnit(this.game.battleScreen
                        .getSelectedIndex(1)).unitType][this.game.battleScreen.getAttackIndex(1)][2]);
                this.game.battleUnitManager.setStat(this.game.battleScreen.getSelectedIndex(0), 0, this.game.battleUnitManager.getCurrentStat(this.game.battleScreen.getSelectedIndex(0), 0)
                        - this.damage);
                // The type 13 rule matches the first half: wasAlive records whether value 0 is
                // positive, then value 0 is set to 0.
                if (this.game.pathfinder.getUnit(this.game.battleScreen.getSelectedIndex(1)).unitType == 13) {
                    this.game.pathfinder.wasAlive = false;
                    if (this.game.pathfinder.getCurrentStat(this.game.battleScreen.getSelectedIndex(1),
                            0) > 0) {
                        this.game.pathfinder.wasAlive = true;
                    }
                    this.game.pathfinder.setStat(this.game.battleScreen.getSelectedIndex(1), 0, 0);
                }
            }
            // Images are released before the state change, and the stage follow-up runs only after
            // the previous state is restored.
            this.releaseImages();
            this.game.changeState(this.game.getPreviousState());
            // The same stage checks as the early stop: stage 20 with isStageLost leads to state
            // 13, and the listed stages with isStageCleared lead to state 5.
            if (this.game.unitManager.getStage() == 20 && this.game.endingScreen.isStageLost()) {
                this.game.changeState(13);
            } else if ((this.game.unitManager.getStage() == 5
                    || this.game.unitManager.getStage() == 11
                    || this.game.unitManager.getStage() == 15
                    || this.game.unitManager.getStage() == 26
                    || this.game.unitManager.getStage() == 27
                    || this.game.unitManager.getStage() == 37
                    || this.game.unitManager.getStage() == 41
                    || this.game.unitManager.getStage() == 44
                    || this.game.unitManager.getStage() == 45
                    || this.game.unitManager.getStage() == 46
                    || this.game.unitManager.getStage() == 49
                    || this.game.unitManager.getStage() == 52)
                    && this.game.endingScreen.isStageCleared()) {
                this.game.changeState(5);
            }
        }
    }
}
