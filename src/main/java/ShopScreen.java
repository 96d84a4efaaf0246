/*
 * Runs the between-battle shop, which covers stat upgrades, equipping, buying and selling, all
 * paid from the funds kept in battleUnitManager. The constructor fills two catalogs. inventory
 * holds catalog ids: below 80 is an itemDefs index, and 80 and up is a skillDefs index plus 80.
 * equipSlots has one row per hero id and holds positions in inventory; slots 0 to 4 take the five
 * equipment groups and slots 5 to 8 take skills. openShop calls resetState, which builds heroIds,
 * before anything is drawn. handleKey routes keys by tabIndex to the tab handlers, which change
 * menuState, cursorPos, scrollOffset, busy and confirmMode, and paint reads those same fields on
 * the next frame.
 */
import javax.microedition.lcdui.Image;

public class ShopScreen {

	/**
	 * Values of tabIndex. paint and handleKey switch on them to choose the drawing routine and the
	 * input handler for the current tab.
	 */
	public final int TAB_UPGRADE = 0;
	public final int TAB_EQUIP = 1;
	public final int TAB_BUY = 2;
	public final int TAB_SELL = 3;
	public final int TAB_SKILL = 4;

	public final int MODE_BUY = 0;
	public final int MODE_SELL = 1;
	public final int MODE_UPGRADE = 2;
	public final int MODE_EXTRA = 3;
	public final int MODE_MAX = 4;

	/**
	 * Selected tab. resetState sets it to 0 before openShop builds the text key from it, so the
	 * text openShop loads is always the one for tab 0.
	 */
	int tabIndex;
	/**
	 * Shared UI sheet. Panels, tab labels, arrows, cursor corners, markers and price icons are all
	 * cut from it by source rectangle, so moving art inside the sheet means changing those
	 * coordinates in the draw methods.
	 */
	Image uiImage;
	/**
	 * Icon sheet made of 14-pixel cells. Equipment icons sit twelve to a row (see drawItemIcon),
	 * and most skill icons come from the row at y 42.
	 */
	Image iconImage;
	/**
	 * Tier filter read by buildList. An entry is listed when its tier minus one equals this value,
	 * so 0 lists tier 1 and 5 lists tier 6. resetState puts it back to 0.
	 */
	int filterType;
	/**
	 * Element [0] is the row inside a tab: stat 0 to 9 in the upgrade tab, or category 0 to 5 in
	 * the equip tab. Element [1] is either the cell in the visible grid (row × 8 + column, counted
	 * from scrollOffset) or, in the upgrade tab at menuState 2, the target level.
	 */
	int[] cursorPos = new int[2];
	/**
	 * Index into heroIds, not a hero id. Drawing and stat code reach the rows of statLevels and
	 * equipSlots through heroIds[selectedHero].
	 */
	int selectedHero;
	/**
	 * Cycles 0 to 3. drawHud blinks the current tab label with it, and drawUpgradeTab uses it to
	 * pick an entry of its timing table.
	 */
	int animFrame;
	/**
	 * Focus depth. 0 is the tab bar, 1 is the first list inside a tab, and 2 is the second level
	 * (choosing a level or picking from the item grid). The back key and moving up past the top
	 * edge lower it by one.
	 */
	int menuState;
	/**
	 * Gain per upgrade level for each stat. Stats 0 and 1 use it as a percentage of the hero's
	 * stat and the others add it flat. Example: stat 3 at level 4 gives 4 × 7 = 28.
	 */
	int statMultiplier[] = { 25, 10, 25, 7, 1, 9, 5, 9, 5, 5 };
	/**
	 * Step prices written by resetState. Row 1 is for stat 4 and row 0 for every other stat. Going
	 * from level a to level b costs the sum of entries a to b-1 of the row.
	 */
	int upgradeCosts[][] = new int[2][11];
	/**
	 * Hero ids in the order the hero-switch keys visit them. Only the first heroCount entries are
	 * set; the rest are -1. Each id selects a row of the 12-row statLevels and equipSlots tables,
	 * so it must be 0 to 11.
	 */
	int[] heroIds = new int[12];
	int heroCount;
	/**
	 * Upgrade level bought for each stat, one row per hero id. The upgrade handler caps stat 4 at
	 * 5 and the others at 10, and loadSave reads each level from a single byte.
	 */
	int[][] statLevels = new int[12][10];
	/**
	 * True while a confirmation or notice dialog is open. paint draws the dialog for the current
	 * tab, and the tab handlers send select, left and right to the dialog instead of the grid.
	 */
	boolean busy;
	/**
	 * Which answer of the yes/no dialog is highlighted. Opening a dialog sets it to true, and left
	 * or right flips it. The buy or sale happens only if it is still true when select is pressed.
	 */
	boolean confirmMode;
	GameCanvas game;
	/**
	 * Equipment catalog in five groups of 16: ids 0–15, 16–31, 32–47, 48–63 and 64–79. The group
	 * number (id / 16) is the equip slot the item goes into.
	 */
	ItemDef[] itemDefs = new ItemDef[80];
	/**
	 * Skill catalog. An inventory value v of 80 or more refers to skillDefs[v - 80]. Entry 112 is
	 * a blank object and buildList scans only the first 112.
	 */
	ItemDef[] skillDefs = new ItemDef[113];
	/**
	 * Start index of each skill group inside skillDefs. Group g covers [t[g], t[g+1]) for g below
	 * 9, and group 9 is the single index 110. Example: skill index 30 falls in [28, 43), which is
	 * group 3.
	 */
	int[] levelThresholds = { 0, 6, 12, 28, 43, 59, 75, 85, 95, 110 };
	/**
	 * Catalog ids of the buy grid, in the order buildList found them, with -1 after the last one.
	 * 204 cells hold the 192 scannable entries.
	 */
	int[] listIds = new int[204];
	int listCount;
	/**
	 * Owned catalog ids in purchase order; only the first inventoryCount entries are live.
	 * equipSlots refers to positions in this array, so removing an entry has to shift every later
	 * reference (see handleInvInput).
	 */
	int[] inventory = new int[1024];
	int inventoryCount;
	/**
	 * One row per hero id and 9 slots per row. Each slot holds an inventory position, or -1 when
	 * empty. Slots 0 to 4 take equipment from the group of the same number, and slots 5 to 8 take
	 * skills.
	 */
	int[][] equipSlots = new int[12][9];
	/**
	 * Number of eight-cell rows scrolled past. The absolute list index under the cursor is
	 * cursorPos[1] + scrollOffset × 8.
	 */
	int scrollOffset;
	/**
	 * Set elsewhere to ask clearData for a starting item; clearData clears it again after use.
	 */
	boolean initialized;
	/**
	 * Frame counter for drawStats, cycling 0 to 20. It decides which of two name sources is shown.
	 */
	int tickCounter;
	int[] tabState = new int[2];
	int tickTimer;
	int phase;
	int subState;
	/**
	 * Which of the two choices handleMenu has focused (0 or 1). resetState and the back key set it
	 * to 1.
	 */
	int focusIndex;
	int[] bonusTable = new int[20];
	Image titleImage;
	Image backImage;

	/**
	 * Builds both catalogs and loads the two images. The ItemDef argument order is name, price,
	 * level, tier, two effect values, 1-based icon index, description, bonus. Catalog indexes are
	 * fixed ids, because inventory, listIds and levelThresholds all refer to them.
	 */
	public ShopScreen(GameCanvas game) {
		bonusTable[0] = 0;
		bonusTable[1] = 0;
		bonusTable[2] = 0;
		bonusTable[3] = 0;
		bonusTable[4] = 16;
		bonusTable[5] = 5;
		bonusTable[6] = 11;
		bonusTable[7] = 17;
		bonusTable[8] = 23;
		bonusTable[9] = 29;
		bonusTable[10] = 30;
		bonusTable[11] = 9;
		bonusTable[12] = 8;
		bonusTable[13] = 3;
		bonusTable[14] = 15;
		bonusTable[15] = 7;
		bonusTable[16] = 6;
		bonusTable[17] = 0;
		bonusTable[18] = 10;
		bonusTable[19] = 12;

		// Shared game object. Funds, hero stats, unit drawing, text and key-state come from its
		// sub-objects.
		this.game = game;
		// Group 0, ids 0–15, for equip slot 0. An icon is found as group × 6 + iconIndex − 1; for
		// example id 3 (iconIndex 2) uses icon cell 1.
		itemDefs[0] = new ItemDef("钢手套", 1000, 1, 1, 1, 3, 1, "战斗攻击力增加 10%.", 10);
		itemDefs[1] = new ItemDef("钢手套", 5000, 2, 1, 1, 6, 1, "战斗攻击力增加 20%.", 20);
		itemDefs[2] = new ItemDef("钢手套", 10000, 3, 1, 4, 9, 1, "战斗攻击力增加 30%.", 30);
		itemDefs[3] = new ItemDef("铬手套", 20000, 4, 2, 7, 12, 2, "战斗攻击力增加 50%.", 50);
		itemDefs[4] = new ItemDef("铬手套", 30000, 5, 2, 10, 15, 2, "战斗攻击力增加 60%.", 60);
		itemDefs[5] = new ItemDef("铬手套", 40000, 6, 2, 13, 19, 2, "战斗攻击力增加 70%.", 70);
		itemDefs[6] = new ItemDef("银手套", 60000, 7, 3, 16, 23, 3, "战斗攻击力增加 100%.", 100);
		itemDefs[7] = new ItemDef("银手套", 80000, 8, 3, 20, 27, 3, "战斗攻击力增加 110%.", 110);
		itemDefs[8] = new ItemDef("银手套", 100000, 9, 3, 24, 31, 3, "战斗攻击力增加 120%.", 120);
		itemDefs[9] = new ItemDef("钛手套", 150000, 10, 4, 28, 35, 4, "战斗攻击力增加 140%.", 140);
		itemDefs[10] = new ItemDef("钛手套", 200000, 11, 4, 32, 38, 4, "战斗攻击力增加 150%.", 150);
		itemDefs[11] = new ItemDef("钛手套", 300000, 12, 4, 36, 41, 4, "战斗攻击力增加 160%.", 160);
		// Entry 12 repeats entry 11 except that its tier is 5, so it is listed with the tier-5
		// goods rather than the tier-4 ones.
		itemDefs[12] = new ItemDef("钛手套", 300000, 12, 5, 36, 41, 4, "战斗攻击力增加 160%.", 160);
		itemDefs[13] = new ItemDef("金手套", 400000, 13, 5, 39, 50, 5, "战斗攻击力增加 180%.", 180);
		itemDefs[14] = new ItemDef("金手套", 500000, 14, 5, 42, 50, 5, "战斗攻击力增加 200%.", 200);
		// The last entry of each group is tier 6. It costs 500, shows no level in its name, and
		// handleInvInput refuses to sell it.
		itemDefs[15] = new ItemDef("钒手套", 500, 15, 6, 0, 0, 6, "战斗攻击力增加 300%.", 300);
		// Group 1, ids 16–31, for equip slot 1. clearData hands out id 19 as the starting item.
		itemDefs[16] = new ItemDef("钢助推器", 1000, 1, 1, 1, 3, 1, "战斗怒气增加 5%.", 1);
		itemDefs[17] = new ItemDef("钢助推器", 5000, 2, 1, 1, 6, 1, "战斗怒气增加 10%.", 1);
		itemDefs[18] = new ItemDef("钢助推器", 10000, 3, 1, 4, 9, 1, "战斗怒气增加 15%.", 1);
		itemDefs[19] = new ItemDef("铬助推器", 20000, 4, 2, 7, 12, 2, "战斗怒气增加 20%.", 2);
		itemDefs[20] = new ItemDef("铬助推器", 30000, 5, 2, 10, 15, 2, "战斗怒气增加 25%.", 2);
		itemDefs[21] = new ItemDef("铬助推器", 40000, 6, 2, 13, 19, 2, "战斗怒气增加 30%.", 2);
		itemDefs[22] = new ItemDef("银助推器", 60000, 7, 3, 16, 23, 3, "战斗怒气增加 35%.", 3);
		itemDefs[23] = new ItemDef("银助推器", 80000, 8, 3, 20, 27, 3, "战斗怒气增加 40%.", 3);
		itemDefs[24] = new ItemDef("银助推器", 100000, 9, 3, 24, 31, 3, "战斗怒气增加 45%.", 3);
		itemDefs[25] = new ItemDef("钛助推器", 150000, 10, 4, 28, 35, 4, "战斗怒气增加 50%.", 4);
		itemDefs[26] = new ItemDef("钛助推器", 200000, 11, 4, 32, 38, 4, "战斗怒气增加 55%.", 4);
		itemDefs[27] = new ItemDef("钛助推器", 300000, 12, 4, 36, 41, 4, "战斗怒气增加 60%.", 4);
		itemDefs[28] = new ItemDef("钛助推器", 300000, 12, 5, 36, 41, 4, "战斗怒气增加 60%.", 4);
		itemDefs[29] = new ItemDef("金助推器", 400000, 13, 5, 39, 50, 5, "战斗怒气增加 65%.", 5);
		itemDefs[30] = new ItemDef("金助推器", 500000, 14, 5, 42, 50, 5, "战斗怒气增加 70%.", 5);
		itemDefs[31] = new ItemDef("钒助推器", 500, 15, 6, 0, 0, 6, "机甲格斗时可无限使用助推器.", 0);
		// Group 2, ids 32–47, for equip slot 2. Its bonus column is 0 throughout.
		itemDefs[32] = new ItemDef("钢电池", 1000, 1, 1, 1, 3, 1, "战斗时武器生命增加 5%.", 0);
		itemDefs[33] = new ItemDef("钢电池", 5000, 2, 1, 1, 6, 1, "战斗时武器生命增加 10%.", 0);
		itemDefs[34] = new ItemDef("钢电池", 10000, 3, 1, 4, 9, 1, "战斗武器威力增加15%.", 0);
		itemDefs[35] = new ItemDef("铬电池", 20000, 4, 2, 7, 12, 2, "战斗武器威力增加20%.", 0);
		itemDefs[36] = new ItemDef("铬电池", 30000, 5, 2, 10, 15, 2, "战斗武器威力增加25%.", 0);
		itemDefs[37] = new ItemDef("铬电池", 40000, 6, 2, 13, 19, 2, "战斗武器威力增加30%.", 0);
		itemDefs[38] = new ItemDef("银电池", 60000, 7, 3, 16, 23, 3, "战斗武器威力增加35%.", 0);
		itemDefs[39] = new ItemDef("银电池", 80000, 8, 3, 20, 27, 3, "战斗武器威力增加40%.", 0);
		itemDefs[40] = new ItemDef("银电池", 100000, 9, 3, 24, 31, 3, "战斗武器威力增加45%.", 0);
		itemDefs[41] = new ItemDef("钛电池", 150000, 10, 4, 28, 35, 4, "战斗武器威力增加50%.", 0);
		itemDefs[42] = new ItemDef("钛电池", 200000, 11, 4, 32, 38, 4, "战斗武器威力增加55%.", 0);
		itemDefs[43] = new ItemDef("钛电池", 300000, 12, 4, 36, 41, 4, "战斗武器威力增加60%.", 0);
		itemDefs[44] = new ItemDef("钛电池", 300000, 12, 5, 36, 41, 4, "战斗武器威力增加65%.", 0);
		itemDefs[45] = new ItemDef("合金电池", 400000, 13, 5, 39, 50, 5, "战斗武器威力增加65%.", 0);
		itemDefs[46] = new ItemDef("合金电池", 500000, 14, 5, 42, 50, 5, "战斗武器威力增加70%.", 0);
		itemDefs[47] = new ItemDef("钒电池", 500, 15, 6, 0, 0, 6, "战斗时可以无限射击.", 0);
		// Group 3, ids 48–63, for equip slot 3.
		itemDefs[48] = new ItemDef("钢御膜", 1000, 1, 1, 1, 3, 1, "战斗防御力增加5%.", 3);
		itemDefs[49] = new ItemDef("钢御膜", 5000, 2, 1, 1, 6, 1, "战斗防御力增加10%.", 6);
		itemDefs[50] = new ItemDef("钢御膜", 10000, 3, 1, 4, 9, 1, "战斗防御力增加15%.", 9);
		itemDefs[51] = new ItemDef("铬防御膜", 20000, 4, 2, 7, 12, 2, "战斗防御力增加20%.", 12);
		itemDefs[52] = new ItemDef("铬防御膜", 30000, 5, 2, 10, 15, 2, "战斗防御力增加25%.", 15);
		itemDefs[53] = new ItemDef("铬防御膜", 40000, 6, 2, 13, 19, 2, "战斗防御力增加30%.", 18);
		itemDefs[54] = new ItemDef("银御膜", 60000, 7, 3, 16, 23, 3, "战斗防御力增加35%.", 21);
		itemDefs[55] = new ItemDef("银御膜", 80000, 8, 3, 20, 27, 3, "战斗防御力增加40%.", 24);
		itemDefs[56] = new ItemDef("银御膜", 100000, 9, 3, 24, 31, 3, "战斗防御力增加45%.", 27);
		itemDefs[57] = new ItemDef("钛防御膜", 150000, 10, 4, 28, 35, 4, "战斗防御力增加50%.", 30);
		itemDefs[58] = new ItemDef("钛防御膜", 200000, 11, 4, 32, 38, 4, "战斗防御力增加55%.", 35);
		itemDefs[59] = new ItemDef("钛防御膜", 300000, 12, 4, 36, 41, 4, "战斗防御力增加60%.", 40);
		itemDefs[60] = new ItemDef("钛防御膜", 300000, 12, 5, 36, 41, 4, "战斗防御力增加60%.", 40);
		itemDefs[61] = new ItemDef("金防御膜", 400000, 13, 5, 39, 50, 5, "战斗防御力增加65%.", 45);
		itemDefs[62] = new ItemDef("金防御膜", 500000, 14, 5, 42, 50, 5, "战斗防御力增加70%.", 50);
		itemDefs[63] = new ItemDef("钒防御膜", 500, 15, 6, 0, 0, 6, "战斗防御力增加100%.", 99);

		// Group 4, ids 64–79, for equip slot 4. Across all five groups, tiers 1 to 5 hold three
		// entries each and tier 6 holds one.
		itemDefs[64] = new ItemDef("钢背囊", 1000, 1, 1, 1, 3, 1, "必杀技威力增加10%.", 0);
		itemDefs[65] = new ItemDef("钢背囊", 5000, 2, 1, 1, 6, 1, "必杀技威力增加20%.", 0);
		itemDefs[66] = new ItemDef("钢背囊", 10000, 3, 1, 4, 9, 1, "必杀技威力增加30%.", 0);
		itemDefs[67] = new ItemDef("铬背囊", 20000, 4, 2, 7, 12, 2, "必杀技威力增加50%.", 0);
		itemDefs[68] = new ItemDef("铬背囊", 30000, 5, 2, 10, 15, 2, "必杀技威力增加60%.", 0);
		itemDefs[69] = new ItemDef("铬背囊", 40000, 6, 2, 13, 19, 2, "必杀技威力增加70%.", 0);
		itemDefs[70] = new ItemDef("银背囊", 60000, 7, 3, 16, 23, 3, "必杀技威力增加100%.", 0);
		itemDefs[71] = new ItemDef("银背囊", 80000, 8, 3, 20, 27, 3, "必杀技威力增加110%.", 0);
		itemDefs[72] = new ItemDef("银背囊", 100000, 9, 3, 24, 31, 3, "必杀技威力增加120%.", 0);
		itemDefs[73] = new ItemDef("钛背囊", 150000, 10, 4, 28, 35, 4, "必杀技威力增加140%.", 0);
		itemDefs[74] = new ItemDef("钛背囊", 200000, 11, 4, 32, 38, 4, "必杀技威力增加150%.", 0);
		itemDefs[75] = new ItemDef("钛背囊", 300000, 12, 4, 36, 41, 4, "必杀技威力增加160%.", 0);
		itemDefs[76] = new ItemDef("钛背囊", 300000, 12, 5, 36, 41, 4, "必杀技威力增加160%.", 0);
		itemDefs[77] = new ItemDef("金背囊", 400000, 13, 5, 39, 50, 5, "必杀技威力增加180%.", 0);
		itemDefs[78] = new ItemDef("金背囊", 500000, 14, 5, 42, 50, 5, "必杀技威力增加200%.", 0);
		itemDefs[79] = new ItemDef("钒背囊", 500, 15, 6, 0, 0, 6, "必杀技威力增加300%.", 0);

		// Skill group 0 is indexes 0–5 and group 1 is 6–11. The last argument is the bonus that
		// getBonus returns for the equipped member of a group.
		skillDefs[0] = new ItemDef("狙击", 10000, 1, 1, 1, 10, 10, "增加攻击范围 +1.", 1);
		skillDefs[1] = new ItemDef("狙击", 50000, 2, 2, 11, 20, 10, "增加攻击范围 +2.", 2);
		skillDefs[2] = new ItemDef("狙击", 100000, 3, 3, 21, 30, 10, "增加攻击范围 +3.", 3);
		skillDefs[3] = new ItemDef("狙击", 300000, 4, 4, 31, 40, 10, "增加攻击范围 +4.", 4);
		skillDefs[4] = new ItemDef("狙击", 500000, 5, 5, 41, 50, 10, "增加攻击范围 +5.", 5);
		skillDefs[5] = new ItemDef("钒狙击", 500, 6, 6, 0, 0, 10, "增加攻击范围 +6.", 6);
		skillDefs[6] = new ItemDef("加速", 10000, 1, 1, 1, 10, 9, "增加移动能力 +1.", 1);
		skillDefs[7] = new ItemDef("加速", 50000, 2, 2, 11, 20, 9, "增加移动能力 +2.", 2);
		skillDefs[8] = new ItemDef("加速", 100000, 3, 3, 21, 30, 9, "增加移动能力 +3.", 3);
		skillDefs[9] = new ItemDef("加速", 300000, 4, 4, 31, 40, 9, "增加移动能力 +4.", 4);
		skillDefs[10] = new ItemDef("加速", 500000, 5, 5, 41, 50, 9, "增加移动能力 +5.", 5);
		skillDefs[11] = new ItemDef("钒加速", 500, 6, 6, 0, 0, 9, "增加移动能力 +6.", 6);
		// Skill group 2, indexes 12–27. calcStat adds its bonus to stat 7.
		skillDefs[12] = new ItemDef("幸运", 1000, 1, 1, 1, 3, 4, "击败敌人时获得金币增加 5%.", 5);
		skillDefs[13] = new ItemDef("幸运", 5000, 2, 1, 1, 6, 4, "击败敌人时获得金币增加 10%.", 10);
		skillDefs[14] = new ItemDef("幸运", 10000, 3, 1, 4, 9, 4, "击败敌人时获得金币增加 15%.", 15);
		skillDefs[15] = new ItemDef("幸运", 20000, 4, 2, 7, 12, 4, "击败敌人时获得金币增加 20%.", 20);
		skillDefs[16] = new ItemDef("幸运", 30000, 5, 2, 10, 15, 4, "击败敌人时获得金币增加 25%.", 25);
		skillDefs[17] = new ItemDef("幸运", 40000, 6, 2, 13, 19, 4, "击败敌人时获得金币增加 30%.", 30);
		skillDefs[18] = new ItemDef("幸运", 60000, 7, 3, 16, 23, 4, "击败敌人时获得金币增加 35%.", 35);
		skillDefs[19] = new ItemDef("幸运", 80000, 8, 3, 20, 27, 4, "击败敌人时获得金币增加 40%.", 40);
		skillDefs[20] = new ItemDef("幸运", 100000, 9, 3, 24, 31, 4, "击败敌人时获得金币增加 45%.", 45);
		skillDefs[21] = new ItemDef("幸运", 150000, 10, 4, 28, 35, 4, "击败敌人时获得金币增加 50%.", 50);
		skillDefs[22] = new ItemDef("幸运", 200000, 11, 4, 32, 38, 4, "击败敌人时获得金币增加 55%.", 55);
		skillDefs[23] = new ItemDef("幸运", 300000, 12, 4, 36, 41, 4, "击败敌人时获得金币增加 60%.", 60);
		skillDefs[24] = new ItemDef("幸运", 300000, 12, 5, 36, 41, 4, "击败敌人时获得金币增加 60%.", 60);
		skillDefs[25] = new ItemDef("幸运", 400000, 13, 5, 39, 50, 4, "击败敌人时获得金币增加 65%.", 65);
		skillDefs[26] = new ItemDef("幸运", 500000, 14, 5, 42, 50, 4, "击败敌人时获得金币增加 70%.", 70);
		skillDefs[27] = new ItemDef("钒幸运", 500, 15, 6, 0, 0, 4, "击败敌人时获得金币增加 2倍.", 100);
		// Skill group 3, indexes 28–42.
		skillDefs[28] = new ItemDef("恢复耐力", 1000, 1, 1, 1, 3, 1, "没有攻击，等待时耐力恢复 5%.", 5);
		skillDefs[29] = new ItemDef("恢复耐力", 5000, 2, 1, 1, 6, 1, "没有攻击，等待时耐力恢复 10%.", 10);
		skillDefs[30] = new ItemDef("恢复耐力", 10000, 3, 1, 4, 9, 1, "没有攻击，等待时耐力恢复 15%.", 15);
		skillDefs[31] = new ItemDef("恢复耐力", 20000, 4, 2, 7, 12, 1, "没有攻击，等待时耐力恢复 20%.", 20);
		skillDefs[32] = new ItemDef("恢复耐力", 30000, 5, 2, 10, 15, 1, "没有攻击，等待时耐力恢复 25%.", 25);
		skillDefs[33] = new ItemDef("恢复耐力", 40000, 6, 2, 13, 19, 1, "没有攻击，等待时耐力恢复 30%.", 30);
		skillDefs[34] = new ItemDef("恢复耐力", 60000, 7, 3, 16, 23, 1, "没有攻击，等待时耐力恢复 35%.", 35);
		skillDefs[35] = new ItemDef("恢复耐力", 80000, 8, 3, 20, 27, 1, "没有攻击，等待时耐力恢复 40%.", 40);
		skillDefs[36] = new ItemDef("恢复耐力", 100000, 9, 3, 24, 31, 1, "没有攻击，等待时耐力恢复 45%.", 45);
		skillDefs[37] = new ItemDef("恢复耐力", 150000, 10, 4, 28, 35, 1, "没有攻击，等待时耐力恢复 50%.", 50);
		skillDefs[38] = new ItemDef("恢复耐力", 200000, 11, 4, 32, 38, 1, "没有攻击，等待时耐力恢复 55%.", 55);
		skillDefs[39] = new ItemDef("恢复耐力", 300000, 12, 4, 36, 41, 1, "没有攻击，等待时耐力恢复 60%.", 60);
		skillDefs[40] = new ItemDef("恢复耐力", 300000, 12, 5, 36, 41, 1, "没有攻击，等待时耐力恢复 65%.", 60);
		skillDefs[41] = new ItemDef("恢复耐力", 400000, 13, 5, 39, 50, 1, "没有攻击，等待时耐力恢复 65%.", 65);
		skillDefs[42] = new ItemDef("恢复耐力", 500000, 14, 5, 42, 50, 1, "没有攻击，等待时耐力恢复 70%.", 70);
		// Skill group 4, indexes 43–58.
		skillDefs[43] = new ItemDef("恢复体力", 1000, 1, 1, 1, 3, 2, "没有攻击，等待时体力恢复 5%.", 5);
		skillDefs[44] = new ItemDef("恢复体力", 5000, 2, 1, 1, 6, 2, "没有攻击，等待时体力恢复 10%.", 10);
		skillDefs[45] = new ItemDef("恢复体力", 10000, 3, 1, 4, 9, 2, "没有攻击，等待时体力恢复 15%.", 15);
		skillDefs[46] = new ItemDef("恢复体力", 20000, 4, 2, 7, 12, 2, "没有攻击，等待时体力恢复 20%.", 20);
		skillDefs[47] = new ItemDef("恢复体力", 30000, 5, 2, 10, 15, 2, "没有攻击，等待时体力恢复 25%.", 25);
		skillDefs[48] = new ItemDef("恢复体力", 40000, 6, 2, 13, 19, 2, "没有攻击，等待时体力恢复 30%.", 30);
		skillDefs[49] = new ItemDef("恢复体力", 60000, 7, 3, 16, 23, 2, "没有攻击，等待时体力恢复 35%.", 35);
		skillDefs[50] = new ItemDef("恢复体力", 80000, 8, 3, 20, 27, 2, "没有攻击，等待时体力恢复 40%.", 40);
		skillDefs[51] = new ItemDef("恢复体力", 100000, 9, 3, 24, 31, 2, "没有攻击，等待时体力恢复 45%.", 45);
		skillDefs[52] = new ItemDef("恢复体力", 150000, 10, 4, 28, 35, 2, "没有攻击，等待时体力恢复 50%.", 50);
		skillDefs[53] = new ItemDef("恢复体力", 200000, 11, 4, 32, 38, 2, "没有攻击，等待时体力恢复 55%.", 55);
		skillDefs[54] = new ItemDef("恢复体力", 300000, 12, 4, 36, 41, 2, "没有攻击，等待时体力恢复 60%.", 60);
		skillDefs[55] = new ItemDef("恢复体力", 300000, 12, 5, 36, 41, 2, "没有攻击，等待时体力恢复 65%.", 60);
		skillDefs[56] = new ItemDef("恢复体力", 400000, 13, 5, 39, 50, 2, "没有攻击，等待时体力恢复 65%.", 65);
		skillDefs[57] = new ItemDef("恢复体力", 500000, 14, 5, 42, 50, 2, "没有攻击，等待时体力恢复 70%.", 70);
		// Entry 58 has its own name and icon but lies inside group 4's range [43, 59), so getBonus
		// and equip replacement treat it as a member of group 4.
		skillDefs[58] = new ItemDef("能量板", 500, 15, 6, 0, 0, 11, "不进行攻击，等待的情况下生命力是100%", 100);
		// Skill group 5, indexes 59–74.
		skillDefs[59] = new ItemDef("突袭", 1000, 1, 1, 1, 3, 8, "先攻机率提升5%.", 5);
		skillDefs[60] = new ItemDef("突袭", 5000, 2, 1, 1, 6, 8, "先攻机率提升10%.", 10);
		skillDefs[61] = new ItemDef("突袭", 10000, 3, 1, 4, 9, 8, "先攻机率提升15%.", 15);
		skillDefs[62] = new ItemDef("突袭", 20000, 4, 2, 7, 12, 8, "先攻机率提升20%.", 20);
		skillDefs[63] = new ItemDef("突袭", 30000, 5, 2, 10, 15, 8, "先攻机率提升25%.", 25);
		skillDefs[64] = new ItemDef("突袭", 40000, 6, 2, 13, 19, 8, "先攻机率提升30%.", 30);
		skillDefs[65] = new ItemDef("突袭", 60000, 7, 3, 16, 23, 8, "先攻机率提升35%.", 35);
		skillDefs[66] = new ItemDef("突袭", 80000, 8, 3, 20, 27, 8, "先攻机率提升40%.", 40);
		skillDefs[67] = new ItemDef("突袭", 100000, 9, 3, 24, 31, 8, "先攻机率提升45%.", 45);
		skillDefs[68] = new ItemDef("突袭", 150000, 10, 4, 28, 35, 8, "先攻机率提升50%.", 50);
		skillDefs[69] = new ItemDef("突袭", 200000, 11, 4, 32, 38, 8, "先攻机率提升55%.", 55);
		skillDefs[70] = new ItemDef("突袭", 300000, 12, 4, 36, 41, 8, "先攻机率提升60%.", 60);
		skillDefs[71] = new ItemDef("突袭", 300000, 12, 5, 36, 41, 8, "先攻机率提升60%.", 60);
		skillDefs[72] = new ItemDef("突袭", 400000, 13, 5, 39, 50, 8, "先攻机率提升65%.", 65);
		skillDefs[73] = new ItemDef("突袭", 500000, 14, 5, 42, 50, 8, "先攻机率提升70%.", 70);
		skillDefs[74] = new ItemDef("钒突袭", 500, 15, 6, 0, 0, 8, "100%先攻.", 100);
		// Skill groups 6 (75–84) and 7 (85–94) have ten entries each with tiers 1 to 5. calcStat
		// adds them to stats 8 and 9.
		skillDefs[75] = new ItemDef("搅乱", 1000, 1, 1, 1, 5, 6, "回避率上升 5%.", 5);
		skillDefs[76] = new ItemDef("搅乱", 5000, 2, 1, 1, 10, 6, "回避率上升 10%.", 10);
		skillDefs[77] = new ItemDef("搅乱", 10000, 3, 2, 6, 15, 6, "回避率上升 15%.", 15);
		skillDefs[78] = new ItemDef("搅乱", 30000, 4, 2, 11, 20, 6, "回避率上升 20%.", 20);
		skillDefs[79] = new ItemDef("搅乱", 50000, 5, 3, 16, 25, 6, "回避率上升 25%.", 25);
		skillDefs[80] = new ItemDef("搅乱", 100000, 6, 3, 21, 30, 6, "回避率上升 30%.", 30);
		skillDefs[81] = new ItemDef("搅乱", 150000, 7, 4, 26, 35, 6, "回避率上升 35%.", 35);
		skillDefs[82] = new ItemDef("搅乱", 250000, 8, 4, 31, 40, 6, "回避率上升 40%.", 40);
		skillDefs[83] = new ItemDef("搅乱", 350000, 9, 5, 36, 45, 6, "回避率上升 45%.", 45);
		skillDefs[84] = new ItemDef("搅乱", 500000, 10, 5, 41, 50, 6, "回避率上升 50%.", 50);
		skillDefs[85] = new ItemDef("必中", 1000, 1, 1, 1, 5, 3, "命中率上升 5%.", 5);
		skillDefs[86] = new ItemDef("必中", 5000, 2, 1, 1, 10, 3, "命中率上升 10%.", 10);
		skillDefs[87] = new ItemDef("必中", 10000, 3, 2, 6, 15, 3, "命中率上升 15%.", 15);
		skillDefs[88] = new ItemDef("必中", 30000, 4, 2, 11, 20, 3, "命中率上升 20%.", 20);
		skillDefs[89] = new ItemDef("必中", 50000, 5, 3, 16, 25, 3, "命中率上升 25%.", 25);
		skillDefs[90] = new ItemDef("必中", 100000, 6, 3, 21, 30, 3, "命中率上升 30%.", 30);
		skillDefs[91] = new ItemDef("必中", 150000, 7, 4, 26, 35, 3, "命中率上升 35%.", 35);
		skillDefs[92] = new ItemDef("必中", 250000, 8, 4, 31, 40, 3, "命中率上升 40%.", 40);
		skillDefs[93] = new ItemDef("必中", 350000, 9, 5, 36, 45, 3, "命中率上升 45%.", 45);
		skillDefs[94] = new ItemDef("必中", 500000, 10, 5, 41, 50, 3, "命中率上升 50%.", 50);
		// Skill group 8, indexes 95–109, added to stat 6 by calcStat.
		skillDefs[95] = new ItemDef("集中", 1000, 1, 1, 1, 3, 5, "暴击率增加 5%.", 5);
		skillDefs[96] = new ItemDef("集中", 5000, 2, 1, 1, 6, 5, "暴击率增加 10%.", 10);
		skillDefs[97] = new ItemDef("集中", 10000, 3, 1, 4, 9, 5, "暴击率增加 15%.", 15);
		skillDefs[98] = new ItemDef("集中", 20000, 4, 2, 7, 12, 5, "暴击率增加 20%.", 20);
		skillDefs[99] = new ItemDef("集中", 30000, 5, 2, 10, 15, 5, "暴击率增加 25%.", 25);
		skillDefs[100] = new ItemDef("集中", 40000, 6, 2, 13, 19, 5, "暴击率增加 30%.", 30);
		skillDefs[101] = new ItemDef("集中", 60000, 7, 3, 16, 23, 5, "暴击率增加 35%.", 35);
		skillDefs[102] = new ItemDef("集中", 80000, 8, 3, 20, 27, 5, "暴击率增加 40%.", 40);
		skillDefs[103] = new ItemDef("集中", 100000, 9, 3, 24, 31, 5, "暴击率增加 45%.", 45);
		skillDefs[104] = new ItemDef("集中", 150000, 10, 4, 28, 35, 5, "暴击率增加 50%.", 50);
		skillDefs[105] = new ItemDef("集中", 200000, 11, 4, 32, 38, 5, "暴击率增加 55%.", 55);
		skillDefs[106] = new ItemDef("集中", 300000, 12, 4, 36, 41, 5, "暴击率增加 60%.", 60);
		skillDefs[107] = new ItemDef("集中", 300000, 12, 5, 36, 41, 5, "暴击率增加 60%.", 60);
		skillDefs[108] = new ItemDef("集中", 400000, 13, 5, 39, 50, 5, "暴击率增加 65%.", 65);
		skillDefs[109] = new ItemDef("集中", 500000, 14, 5, 42, 50, 5, "暴击率增加 70%.", 70);
		// Index 110 alone forms group 9. Its bonus of 100 makes calcStat give a flat +100 to stats
		// 6, 8 and 9. Index 111 is outside every group range.
		skillDefs[110] = new ItemDef("钒能力", 500, 15, 6, 0, 0, 7, "命中率/回避率/暴击率变成 100%.", 100);
		skillDefs[111] = new ItemDef("钒钥匙", 500, 15, 6, 0, 0, 10, "可以打开宝贝箱.", 100);
		// Blank entry with default fields (null name, tier 0). buildList stops before it, so it is
		// never offered.
		skillDefs[112] = new ItemDef();

		// Loaded once here and drawn at the top corners of the screen at the end of paint.
		titleImage = ByteUtil.loadImage("opening/ok");
		backImage = ByteUtil.loadImage("opening/back");
	}

	/**
	 * Sets the tier filter; the buy list only changes once buildList runs again.
	 */
	void setFilter(int filterType) {
		this.filterType = filterType;
	}

	/**
	 * Extra value a hero gets from upgrades and skills, on top of the stat array that battleView
	 * returns. Callers pass a hero id. Stats 0 and 1 take a percentage of the base stat; for
	 * example level 2 of stat 0 on a base of 300 gives 2 × 25 × 300 / 100 = 150.
	 */
	int calcStat(int heroIndex, int statIndex) {
		int result;
		// Multiplying before dividing keeps the fraction. Level 1 of stat 1 on base 55 gives 10 ×
		// 55 / 100 = 5.
		if (statIndex == 0 || statIndex == 1) {
			result = (statLevels[heroIndex][statIndex] * statMultiplier[statIndex])
					* game.battleView.getStats(heroIndex)[statIndex] / 100;
		} else {
			result = statLevels[heroIndex][statIndex] * statMultiplier[statIndex];
		}
		// Adds the skill bonus that goes with each stat. Stat 4 uses group 1, stat 7 group 2, stat
		// 6 group 8, stat 8 group 6 and stat 9 group 7. Stats not listed get no skill bonus.
		switch (statIndex) {
		case 7:
			result += getBonus(heroIndex, 2);
			break;
		case 4:
			result += getBonus(heroIndex, 1);
			break;
		case 6:
			// A group-9 skill with bonus 100 replaces the usual group bonus with a flat 100 for
			// this stat, even when a group skill is also worn.
			if (getBonus(heroIndex, 9) == 100) {
				result += 100;
			} else {
				result += getBonus(heroIndex, 8);
			}
			break;
		case 8:
			if (getBonus(heroIndex, 9) == 100) {
				result += 100;
			} else {
				result += getBonus(heroIndex, 6);
			}
			break;
		case 9:
			if (getBonus(heroIndex, 9) == 100) {
				result += 100;
			} else {
				result += getBonus(heroIndex, 7);
			}
			break;
		default:
			break;
		}
		return result;
	}

	// bonus of the first equipped skill that belongs to the given skill group
	int getBonus(int heroIndex, int type) {
		// Returns 0 when no worn skill belongs to the group.
		int bonus = 0;
		// Scans only the four skill slots, in order 5 to 8, so if two skills of the same group are
		// worn, the lower slot wins.
		for (int slot = 5; slot < 9; slot++) {
			if (this.equipSlots[heroIndex][slot] != -1) {
				// Slots 5 to 8 hold inventory positions whose values are skill ids, so subtracting
				// 80 gives the skillDefs index.
				int skillIndex = this.inventory[this.equipSlots[heroIndex][slot]] - 80;
				// Range test from levelThresholds. For type 2, skill index 20 passes (12 ≤ 20 <
				// 28). Group 9 needs an exact match on index 110.
				if ((type < 9 && this.levelThresholds[type] <= skillIndex && skillIndex < this.levelThresholds[type + 1])
						|| (type == 9 && skillIndex == this.levelThresholds[9])) {
					bonus = this.skillDefs[skillIndex].bonusValue;
					break;
				}
			}
		}
		return bonus;
	}

	/**
	 * Returns the stored row itself, so writes through the result change shop state.
	 */
	int[] getStatLevels(int heroIndex) {
		return this.statLevels[heroIndex];
	}

	/**
	 * The message is printed for index 80 or above, but the array is indexed anyway, and Java
	 * throws ArrayIndexOutOfBoundsException for it.
	 */
	ItemDef getItemDef(int index) {
		if (index >= 80) {
			System.out.println("GetItemList:: index out of array");
		}
		return this.itemDefs[index];
	}

	ItemDef getSkillDef(int index) {
		return this.skillDefs[index];
	}

	/**
	 * Raw inventory value at a position; it is -1 past the live entries after clearData.
	 */
	int getInventoryItem(int index) {
		return this.inventory[index];
	}

	int[] getEquipSlots(int heroIndex) {
		return this.equipSlots[heroIndex];
	}

	int getInventoryCount() {
		return this.inventoryCount;
	}

	boolean isInitialized() {
		return this.initialized;
	}

	void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	/**
	 * Copies hero 3's nine slots and ten stat levels into row 10. Later, resetState shows id 3 as
	 * id 10 and slotStatus skips row 3, both from stage 27 on.
	 */
	void copyHeroSlots() {
		for (int idx = 0; idx < 9; idx++) {
			this.equipSlots[10][idx] = this.equipSlots[3][idx];
		}
		for (int idx = 0; idx < 10; idx++) {
			this.statLevels[10][idx] = this.statLevels[3][idx];
		}
	}

	/**
	 * Puts every cursor and flag back to its starting value and rebuilds heroIds. It runs on every
	 * openShop, so no selection survives from one visit to the next.
	 */
	void resetState() {
		this.tabIndex = 0;
		this.menuState = 0;
		this.cursorPos[0] = 0;
		this.cursorPos[1] = 0;
		this.animFrame = 0;
		// When the previous state was 6, the shop opens on battleUnitManager's selected unit if
		// one is selected. Otherwise it opens on the first hero.
		if (this.game.getPreviousState() == 6) {
			if (this.game.battleUnitManager.getSelectedIndex() == -1) {
				this.selectedHero = 0;
			} else {
				this.selectedHero = this.game.battleUnitManager.getSelectedIndex();
			}
		} else {
			this.selectedHero = 0;
		}
		// Clears stale ids, because the hero-switch keys and drawing read heroIds only through
		// heroCount and selectedHero.
		for (int idx = 0; idx < 12; idx++) {
			this.heroIds[idx] = -1;
		}
		this.heroCount = 0;
		// Coming from state 6, the hero list comes from battleUnitManager entries whose unitType is not
		// -1. Otherwise it is built from battleMenu row 0 (columns 0..11) and row 1 (columns
		// 1..12), each stopping at the first -1, and then some heroes are appended depending on
		// jobId.
		if (this.game.getPreviousState() == 6) {
			// Skips units whose unitType is -1. This path does not apply the id-3-to-10 swap.
			for (int idx = 0; idx < this.game.battleUnitManager.getUnitCount(); idx++) {
				if (this.game.battleUnitManager.getUnit(idx).unitType != -1) {
					this.heroIds[this.heroCount] = this.game.battleUnitManager.getUnit(idx).unitType;
					this.heroCount++;
				}
			}
		} else {
			for (int idx = 0; idx < 12; idx++) {
				if (this.game.battleMenu.getRow(0)[idx] != -1) {
					this.heroIds[this.heroCount] = this.game.battleMenu.getRow(0)[idx];
					// From stage 27 on, id 3 is listed as id 10, which is the row copyHeroSlots
					// fills.
					if (this.game.unitManager.getStage() >= 27 && this.heroIds[this.heroCount] == 3) {
						this.heroIds[this.heroCount] = 10;
					}
					this.heroCount++;
				} else {
					break;
				}
			}
			// Row 1 is read from column 1 and row 0 from column 0, so column 0 of row 1 is never
			// used here.
			for (int idx = 1; idx < 13; idx++) {
				if (this.game.battleMenu.getRow(1)[idx] != -1) {
					this.heroIds[this.heroCount] = this.game.battleMenu.getRow(1)[idx];
					if (this.game.unitManager.getStage() >= 27 && this.heroIds[this.heroCount] == 3) {
						this.heroIds[this.heroCount] = 10;
					}
					this.heroCount++;
				} else {
					break;
				}
			}
			// Heroes added according to jobId. They take up slots in heroIds, so heroCount
			// must stay at 12 or below.
			if (this.game.unitManager.getStage() == 4 || this.game.unitManager.getStage() == 5) {
				// Each added id takes the next free cell, so the battleMenu rows plus these
				// additions must stay within the 12 cells of heroIds.
				this.heroIds[this.heroCount] = 0;
				this.heroCount++;
			} else if (this.game.unitManager.getStage() == 8) {
				this.heroIds[this.heroCount] = 1;
				this.heroCount++;
				this.heroIds[this.heroCount] = 2;
				this.heroCount++;
			} else if (this.game.unitManager.getStage() == 10) {
				this.heroIds[this.heroCount] = 11;
				this.heroCount++;
			} else if (this.game.unitManager.getStage() == 13) {
				this.heroIds[this.heroCount] = 6;
				this.heroCount++;
			} else if (this.game.unitManager.getStage() == 16 || this.game.unitManager.getStage() == 17) {
				this.heroIds[this.heroCount] = 5;
				this.heroCount++;
				this.heroIds[this.heroCount] = 8;
				this.heroCount++;
			}
		}
		// Starts the buy filter at tier 1 and the scroll at the top of every grid.
		this.filterType = 0;
		this.scrollOffset = 0;
		// cumulative upgrade costs: row 0 for regular stats, row 1 for stat 4
		this.upgradeCosts[0][0] = 2000;
		for (int idx = 1; idx < 10; idx++) {
			this.upgradeCosts[0][idx] = this.upgradeCosts[0][idx - 1] + ((idx + 1) * 2000);
		}
		// Row 1 works out to 4000 × (i+1) × (i+2): 8000, 24000, 48000, 80000, 120000. Taking stat
		// 4 from 0 to 5 costs 280000 in total.
		this.upgradeCosts[1][0] = 8000;
		// Row 1 is only filled up to index 4 because stat 4 is capped at 5 levels, matching the
		// cursor clamp in handleUpgradeInput.
		for (int idx = 1; idx < 5; idx++) {
			this.upgradeCosts[1][idx] = this.upgradeCosts[1][idx - 1] + ((idx + 1) * 8000);
		}
		this.phase = 0;
		// Resets the shared cursorController. While its mode is above 0, handleKey ignores tab
		// switching.
		this.game.cursorController.delay = 21;
		this.subState = 0;
		this.game.cursorController.mode = 0;
		this.focusIndex = 1;
		// Keeps battleScreen's selection in step with focusIndex, which starts at 1.
		this.game.battleScreen.setSelection(1);
		this.game.cursorController.count = 0;
	}

	/**
	 * Empties all shop data for a new game. Levels become 0, and slots and inventory become -1,
	 * since -1 is the empty marker that drawing and the equip logic test for.
	 */
	void clearData() {
		for (int row = 0; row < 12; row++) {
			for (int col = 0; col < 10; col++) {
				this.statLevels[row][col] = 0;
			}
		}
		for (int row = 0; row < 12; row++) {
			for (int col = 0; col < 9; col++) {
				this.equipSlots[row][col] = -1;
			}
		}
		for (int idx = 0; idx < 1024; idx++) {
			this.inventory[idx] = -1;
		}
		this.inventoryCount = 0;
		// Consumes the initialized flag: the player gets one starting entry, id 19, and the flag
		// is cleared so a later clear gives nothing.
		if (this.initialized) {
			this.inventory[0] = 19;
			this.inventoryCount = 1;
			this.initialized = false;
		}
	}

	/**
	 * Fills levels, inventory, count and slots from a save buffer. The clearing loops run first
	 * and are then overwritten. The layout is: levels as one byte each from offset 100 (row × 10 +
	 * col); 1024 inventory values of two bytes from 300; the count at 2348; slots of two bytes
	 * from 2800 (row × 18 + col × 2).
	 */
	void loadSave(byte[] saveData) {
		for (int row = 0; row < 12; row++) {
			for (int col = 0; col < 10; col++) {
				this.statLevels[row][col] = 0;
			}
		}
		for (int idx = 0; idx < 1024; idx++) {
			this.inventory[idx] = 0;
		}
		for (int row = 0; row < 12; row++) {
			for (int col = 0; col < 9; col++) {
				this.equipSlots[row][col] = 0;
			}
		}
		this.inventoryCount = 0;
		for (int row = 0; row < 12; row++) {
			for (int col = 0; col < 10; col++) {
				// Java bytes are signed, so each stored level is read back as −128 to 127; the
				// shop only writes 0 to 10.
				this.statLevels[row][col] = saveData[100 + (row * 10 + col)];
			}
		}
		for (int idx = 0; idx < 1024; idx++) {
			// The 1024 entries take 2048 bytes (offsets 300 to 2347), which ends just before the
			// count field at 2348.
			this.inventory[idx] = this.game.saveStore.readMedium((short) 0, saveData, 300 + idx * 2);
		}
		this.inventoryCount = this.game.saveStore.readMedium((short) 0, saveData, 2348);
		for (int row = 0; row < 12; row++) {
			for (int col = 0; col < 9; col++) {
				// Twelve rows of 18 bytes occupy offsets 2800 to 3015.
				this.equipSlots[row][col] = this.game.saveStore.readMedium((short) 0, saveData, 2800 + row * 18 + col * 2);
			}
		}
	}

	/**
	 * Entry point for showing the shop. resetState must run first because the text key is built
	 * from the tabIndex it resets, giving "shop_0".
	 */
	void openShop() {
		resetState();
		this.game.lastZone = new StringBuffer().append("shop_").append(this.tabIndex).toString();
		// The loaded text is what drawUpgradeTab shows for the highlighted stat.
		this.game.currentText = this.game.hudPanel.loadText(this.game.lastZone);
	}

	void onShow() {
	}

	void onHide() {
	}

	void onTick() {
	}

	/**
	 * Draws one frame. After the full-screen black box, everything except the two corner images is
	 * shifted up 17 pixels, and the dialog for the tab is drawn last so it covers the grid. Tab 4
	 * has no case here, so only the tab strip would be drawn for it.
	 */
	void paint() {
		ByteUtil.fillBox(0, 0, this.game.getPlayArea().x, this.game.getPlayArea().y, 80, 0, 0, 0);
		ByteUtil.graphics.translate(0, -17);
		drawHud();
		switch (this.tabIndex) {
		case TAB_UPGRADE:
			drawUpgradeTab();
			break;
		case TAB_EQUIP:
			drawEquipScreen();
			if (this.busy) {
				drawDialog(3);
			}
			break;
		case TAB_BUY:
			drawBuyTab();
			drawBuyList();
			if (this.busy) {
				drawDialog(0);
			}
			break;
		case TAB_SELL:
			drawInventory();
			if (this.busy) {
				drawDialog(1);
			}
			break;
		}
		// Undoes the shift made at the start, so the corner images use unshifted screen
		// coordinates.
		ByteUtil.graphics.translate(0, 17);
		ByteUtil.drawImage(this.game.getViewCenter().x, this.game.playArea.y, this.titleImage, 100, 1, 33);
		ByteUtil.drawImage(this.game.playArea.x, this.game.playArea.y, this.backImage, 100, 1, 40);
	}

	/**
	 * Draws the tab strip and the two key hints. Every label is drawn plain first, from tab 3 down
	 * to 0, and then the current tab is drawn again over it.
	 */
	void drawHud() {
		// Per tab: label width, x offset on screen, and the label's source position in uiImage.
		// The highlighted version of each label sits directly to the right of it in the sheet,
		// which is why the highlighted draw adds the width to the source x.
		int[] widths = { 28, 41, 31, 34, 45 };
		GridPos[] positions = new GridPos[5];
		int[] offsets = { 19, 42, 80, 107, 136 };
		positions[0] = new GridPos(0, 72);
		positions[1] = new GridPos(56, 72);
		positions[2] = new GridPos(138, 72);
		positions[3] = new GridPos(0, 86);
		positions[4] = new GridPos(68, 86);
		for (int idx = 3; idx >= 0; idx--) {
			ByteUtil.drawImage(this.game.getViewCenter().x - 88 + offsets[idx], this.game.getViewCenter().y - 99,
					widths[idx], 14, this.uiImage, positions[idx].x, positions[idx].y, 100, 1, 0);
		}
		// Outside menuState 0 the current tab stays highlighted. At menuState 0 it blinks: frames
		// 0 and 1 are highlighted and frames 2 and 3 are plain.
		if ((this.menuState > 0) || ((this.menuState == 0) && ((this.animFrame % 4) < 2))) {
			ByteUtil.drawImage(this.game.getViewCenter().x - 88 + offsets[tabIndex], this.game.getViewCenter().y - 99,
					widths[this.tabIndex], 14, this.uiImage, positions[this.tabIndex].x + widths[this.tabIndex],
					positions[this.tabIndex].y, 100, 1, 0);
		} else {
			ByteUtil.drawImage(this.game.getViewCenter().x - 88 + offsets[tabIndex], this.game.getViewCenter().y - 99,
					widths[this.tabIndex], 14, this.uiImage, positions[this.tabIndex].x, positions[this.tabIndex].y,
					100, 1, 0);
		}
		ByteUtil.drawImage(this.game.getViewCenter().x - 88 + 2, this.game.getViewCenter().y - 99 + 2, 7, 11,
				this.uiImage, 0, 105, 100, 1, 0);
		// The 1 and 3 beside the arrows match KEY_NUM1 (49) and KEY_NUM3 (51), which handleKey
		// uses to step the tab back and forward.
		this.game.menuRenderer.drawNumber(3, this.game.getViewCenter().x - 88 + 10, this.game.getViewCenter().y - 99 + 3, 1,
				false, 1);
		ByteUtil.drawImage(this.game.getViewCenter().x + 88 - 2 - 7, this.game.getViewCenter().y - 99 + 2, 7, 11, this.uiImage,
				0, 105, 100, -1, 0);
		this.game.menuRenderer.drawNumber(3, this.game.getViewCenter().x + 88 - 10 - 7, this.game.getViewCenter().y - 99 + 3, 3,
				false, 1);
		// Advances the blink frame once per paint. drawUpgradeTab also advances it at menuState 1,
		// so there it moves two steps per frame.
		this.animFrame++;
		if (this.animFrame > 3) {
			this.animFrame = 0;
		}
	}

	/**
	 * Draws a bordered box whose left edge is the second argument. The top edge is two sheet
	 * pieces, the body is a filled box of 176 + extraWidth, each side gets three vertical lines,
	 * and the bottom is a 14-pixel footer for style 0 or a 6-pixel edge for style 1. With
	 * extraWidth 0 the right border lines sit at +173 to +175.
	 */
	void drawPanel(int style, int centerX, int top, int height, int extraWidth) {
		int half = extraWidth / 2;
		ByteUtil.drawImage(centerX - half, top, 176, 6, this.uiImage, 0, 0, 100, 1, 0);
		ByteUtil.drawImage(centerX + half + 116, top, 60, 6, this.uiImage, 116, 0, 100, 1, 0);
		ByteUtil.fillBox(centerX - half, top + 6, 176 + extraWidth, height - 6, 100, 33, 25, 49);
		ByteUtil.setColor(0, 0, 0);
		ByteUtil.drawLine(centerX - half, top + 6, centerX - half, top + height, 100);
		ByteUtil.drawLine(centerX + half + 175, top + 6, centerX + half + 175, top + height, 100);
		ByteUtil.setColor(107, 101, 107);
		ByteUtil.drawLine(centerX - half + 1, top + 6, centerX - half + 1, top + height, 100);
		ByteUtil.drawLine(centerX + half + 174, top + 6, centerX + half + 174, top + height, 100);
		ByteUtil.setColor(222, 223, 222);
		ByteUtil.drawLine(centerX - half + 2, top + 6, centerX - half + 2, top + height, 100);
		ByteUtil.drawLine(centerX + half + 173, top + 6, centerX + half + 173, top + height, 100);
		if (style == 0) {
			ByteUtil.drawImage(centerX - half, top + height, 176 + extraWidth, 14, this.uiImage, 0, 6, 100, 1, 0);
		} else {
			ByteUtil.drawImage(centerX - half, top + height, 176, 6, this.uiImage, 0, 20, 100, 1, 0);
			ByteUtil.drawImage(centerX + half + 116, top + height, 60, 6, this.uiImage, 116, 20, 100, 1, 0);
		}
	}

	/**
	 * Marks an 18-pixel grid cell with four 5×6 corners. The top and bottom corners come from two
	 * different sheet cells, and the right pair uses −1 in place of 1.
	 */
	void drawCursor(int x, int y) {
		ByteUtil.drawImage(x, y, 5, 6, this.uiImage, 43, 105, 100, 1, 0);
		ByteUtil.drawImage(x + 13, y, 5, 6, this.uiImage, 43, 105, 100, -1, 0);
		ByteUtil.drawImage(x, y + 13, 5, 6, this.uiImage, 48, 105, 100, 1, 0);
		ByteUtil.drawImage(x + 13, y + 13, 5, 6, this.uiImage, 48, 105, 100, -1, 0);
	}

	/**
	 * Draws the upgrade tab: the stats panel, a price line, a two-column grid of the ten stats
	 * with level bars, the preview of levels about to be bought, and the description box.
	 * Highlights and the price only appear when the previous state was not 6.
	 */
	void drawUpgradeTab() {
		// Two 5×5 label glyphs per stat, read in pairs (col × 2 and col × 2 + 1). In the sheet the
		// highlighted glyph sits 5 pixels right of the plain one.
		int[] spriteIndex = { 5, 8, 3, 7, 0, 10, 2, 4, 6, 11, 1, 5, 1, 10, 9, 12, 0, 8, 0, 1 };
		// Value passed as the eighth drawImage argument of the moving selection box, picked by
		// animFrame.
		int[] timing = { 100, 50, 20, 50 };
		int[] scratch = new int[2];
		int total = 0;

		drawPanel(0, this.game.getViewCenter().x - 88, this.game.getViewCenter().y - 85, 71, 0);
		drawStats();
		ByteUtil.graphics.translate(0, 10);
		ByteUtil.drawImage(this.game.getViewCenter().x + 9, this.game.getViewCenter().y - 17, 79, 11, this.uiImage, 77, 105, 100, 1, 0);
		if (this.game.getPreviousState() != 6) {
			ByteUtil.drawImage(this.game.getViewCenter().x + 48, this.game.getViewCenter().y - 16, 8, 7, this.uiImage, 69, 105, 100, 1, 0);
		}
		// scratch[0] selects the price row: 1 for stat 4, 0 for the others.
		scratch[0] = this.cursorPos[0] == 4 ? 1 : 0;
		if (this.game.getPreviousState() != 6) {
			// The price is only summed while a target level above the current one is chosen.
			// Example: stat 0 from level 2 to 4 costs 12000 + 20000 = 32000.
			if ((this.menuState == 2) && (this.cursorPos[1] > this.statLevels[this.heroIds[this.selectedHero]][this.cursorPos[0]])) {
				for (int col = this.statLevels[this.heroIds[this.selectedHero]][this.cursorPos[0]]; col < this.cursorPos[1]; col++) {
					total += this.upgradeCosts[scratch[0]][col];
				}
				// Style 0 is used when funds cover the total and style 5 when they do not; the
				// same split is used in the buy list.
				if (total <= this.game.battleUnitManager.getFunds()) {
					this.game.menuRenderer.drawNumber(0, this.game.getViewCenter().x + 57, this.game.getViewCenter().y - 16, total, false, 6);
				} else {
					this.game.menuRenderer.drawNumber(5, this.game.getViewCenter().x + 57, this.game.getViewCenter().y - 16, total, false, 6);
				}
			} else {
				this.game.menuRenderer.drawNumber(0, this.game.getViewCenter().x + 57, this.game.getViewCenter().y - 16, 0, false, 6);
			}
		}
		drawPanel(1, this.game.getViewCenter().x - 88, this.game.getViewCenter().y - 9, 50, 0);
		// Stat col is placed at column col % 2 (84 pixels apart) and row col / 2 (10 pixels
		// apart). Stat 5 lands in the right column, third row.
		for (int col = 0; col < 10; col++) {
			// Here scratch[0] turns into a highlight flag that shifts the label source down 9
			// pixels and the glyph source right 5.
			scratch[0] = (this.menuState >= 1 && this.cursorPos[0] == col && this.game.getPreviousState() != 6) ? 1 : 0;
			ByteUtil.drawImage(this.game.getViewCenter().x - 81 + col % 2 * 84, this.game.getViewCenter().y - 5 + col / 2 * 10, 25, 9, this.uiImage, 158, 86 + scratch[0] * 9, 100, 1, 0);
			ByteUtil.drawImage(this.game.getViewCenter().x - 74 + col % 2 * 84, this.game.getViewCenter().y - 3 + col / 2 * 10, 5, 5, this.uiImage, (spriteIndex[col * 2] * 2 + scratch[0]) * 5, 100, 100, 1, 0);
			ByteUtil.drawImage(this.game.getViewCenter().x - 68 + col % 2 * 84, this.game.getViewCenter().y - 3 + col / 2 * 10, 5, 5, this.uiImage, (spriteIndex[col * 2 + 1] * 2 + scratch[0]) * 5, 100, 100, 1, 0);
			if ((this.menuState >= 1 && this.cursorPos[0] == col) && (this.game.getPreviousState() != 6)) {
				ByteUtil.fillBox(this.game.getViewCenter().x - 56 + col % 2 * 84, this.game.getViewCenter().y - 5 + col / 2 * 10, 5, 9, 100, 0, 0, 0);
				ByteUtil.fillBox(this.game.getViewCenter().x - 51 + col % 2 * 84, this.game.getViewCenter().y - 2 + col / 2 * 10, 46, 6, 100, 0, 0, 0);
			} else {
				ByteUtil.fillBox(this.game.getViewCenter().x - 56 + col % 2 * 84, this.game.getViewCenter().y - 5 + col / 2 * 10, 51, 9, 100, 0, 0, 0);
			}
			// Bought levels are drawn in green first. slot keeps its value into the next loop, so
			// the empty cells continue from the first level not bought.
			int slot = 0;
			while (slot < this.statLevels[this.heroIds[this.selectedHero]][col]) {
				// Stat 4 has five wide cells (9 wide, 10 apart); the others have ten narrow cells
				// (4 wide, 5 apart). Example: stat 4 at level 2 fills cells 0 and 1, and cells 2
				// to 4 are drawn dark.
				scratch[0] = (col == 4) ? 5 : 0;
				// On the highlighted row, every cell except the first is 3 pixels shorter and
				// starts 3 pixels lower, which leaves the first cell standing out as a tab.
				scratch[1] = (this.menuState >= 1 && this.cursorPos[0] == col && slot != 0 && this.game.getPreviousState() != 6) ? 3
						: 0;
				ByteUtil.fillBox(this.game.getViewCenter().x - 55 + col % 2 * 84 + slot * (5 + scratch[0]), this.game.getViewCenter().y - (4 - scratch[1]) + col / 2 * 10, 4 + scratch[0], 7 - scratch[1], 100, 189, 242, 36);
				slot++;
			}
			// Sets the end of the empty-cell loop: 5 cells for stat 4 and 10 for the rest. The
			// same value subtracted from 10 gives the step and width.
			scratch[0] = (col == 4) ? 0 : 5;
			while (slot < 5 + scratch[0]) {
				scratch[1] = (this.menuState >= 1 && this.cursorPos[0] == col && slot != 0 && this.game.getPreviousState() != 6) ? 3
						: 0;
				ByteUtil.fillBox(this.game.getViewCenter().x - 55 + col % 2 * 84 + slot * (10 - scratch[0]), this.game.getViewCenter().y - (4 - scratch[1]) + col / 2 * 10, 9 - scratch[0], 7 - scratch[1], 100, 36, 73, 0);
				slot++;
			}
		}
		// Paints the levels between the current level and the target white, matching the cell
		// shapes above. The first cell of a row has its full height, and the wide first cell of
		// stat 4 is built from two boxes.
		if (this.menuState == 2) {
			for (int col = this.statLevels[this.heroIds[this.selectedHero]][this.cursorPos[0]]; col < this.cursorPos[1]; col++) {
				if (this.cursorPos[0] == 4) {
					if (col == 0) {
						ByteUtil.fillBox(this.game.getViewCenter().x - 55 + this.cursorPos[0] % 2 * 84, this.game.getViewCenter().y - 4 + this.cursorPos[0] / 2 * 10, 4, 7, 100, 255, 255, 255);
						ByteUtil.fillBox(this.game.getViewCenter().x - 51 + this.cursorPos[0] % 2 * 84, this.game.getViewCenter().y - 1 + this.cursorPos[0] / 2 * 10, 5, 4, 100, 255, 255, 255);
					} else {
						ByteUtil.fillBox(this.game.getViewCenter().x - 55 + this.cursorPos[0] % 2 * 84 + col * 10, this.game.getViewCenter().y - 1 + this.cursorPos[0] / 2 * 10, 9, 4, 100, 255, 255, 255);
					}
				} else if (col == 0) {
					ByteUtil.fillBox(this.game.getViewCenter().x - 55 + this.cursorPos[0] % 2 * 84 + col * 5, this.game.getViewCenter().y - 4 + this.cursorPos[0] / 2 * 10, 4, 7, 100, 255, 255, 255);
				} else {
					ByteUtil.fillBox(this.game.getViewCenter().x - 55 + this.cursorPos[0] % 2 * 84 + col * 5, this.game.getViewCenter().y - 1 + this.cursorPos[0] / 2 * 10, 4, 4, 100, 255, 255, 255);
				}
			}
		}
		drawFrame(this.game.getViewCenter().x - 88, this.game.getViewCenter().y + 48, 176, 54);
		if (this.game.getPreviousState() != 6 && this.menuState >= 1) {
			// The selection box is shifted 3 pixels left and 3 up from the highlighted grid cell
			// so that it surrounds it.
			ByteUtil.drawImage(this.game.getViewCenter().x - 85 + this.cursorPos[0] % 2 * 84, this.game.getViewCenter().y - 8 + this.cursorPos[0] / 2 * 10, 83, 14, this.iconImage, 98, 28, timing[this.animFrame], 1, 0);
			this.game.hudPanel.drawText(this.game.getViewCenter().x - 88 + 15, this.game.getViewCenter().y + 72, this.game.currentText, 20, 160, this.cursorPos[0], 1, 0, 255, 255, 255, false, 0, 0, 0, 1);
			if (this.menuState == 1) {
				this.animFrame++;
				if (this.animFrame > 3) {
					this.animFrame = 0;
				}
			}
		} else if (this.game.subState == 1) {
			// Without a stat highlight, a fixed prompt appears when the game's subState is 1.
			this.game.hudPanel.drawText(this.game.getViewCenter().x - 88 + 15, this.game.getViewCenter().y + 72, "请选择要派出的人物.", 12, 160, 0, 1, 0, 255, 255, 255, false, 0, 0, 0, 1);
		}

		// The translations undo the +10 shift made earlier, then move to the play-area bottom for
		// drawGold and back again. They must balance so that paint's final translate lands on the
		// unshifted origin.
		ByteUtil.graphics.translate(0, -10);
		ByteUtil.graphics.translate(0, -(this.game.playArea.y - 17));
		drawGold();
		ByteUtil.graphics.translate(0, this.game.playArea.y - 17);
	}

	/**
	 * Draws the description box: a fixed 176-pixel top and bottom from the sheet, a filled body,
	 * and side lines over an 8-pixel stretch between them.
	 */
	void drawFrame(int x, int y, int width, int height) {
		int extraHeight = 8;
		ByteUtil.fillBox(x + 10, y + 7, 161, 32 + extraHeight, 100, 33, 25, 49);
		ByteUtil.setColor(107, 107, 107);
		ByteUtil.drawLine(x + 6, y + 26, x + 6, y + 26 + extraHeight, 100);
		ByteUtil.drawLine(x + 6 + 168, y + 26, x + 6 + 168, y + 26 + extraHeight, 100);
		ByteUtil.drawLine(x + 6 + 169, y + 26, x + 6 + 169, y + 26 + extraHeight, 100);
		ByteUtil.setColor(117, 117, 117);
		ByteUtil.drawLine(x + 6 + 1, y + 26, x + 6 + 1, y + 26 + extraHeight, 100);
		ByteUtil.setColor(222, 222, 222);
		ByteUtil.drawLine(x + 6 + 167, y + 26, x + 6 + 167, y + 26 + extraHeight, 100);
		ByteUtil.setColor(222, 223, 222);
		ByteUtil.drawLine(x + 6 + 2, y + 26, x + 6 + 2, y + 26 + extraHeight, 100);
		ByteUtil.drawLine(x + 6 + 166, y + 26, x + 6 + 166, y + 26 + extraHeight, 100);
		ByteUtil.drawImage(x, y, 176, 26, this.uiImage, 0, 26, 100, 1, 0);
		ByteUtil.drawImage(x, y + 26 + extraHeight, 176, 20, this.uiImage, 0, 52, 100, 1, 0);
	}

	/**
	 * Picks a 14-pixel cell of iconImage with twelve cells per row. Index 13 gives column 1, row
	 * 1, at source (14, 14).
	 */
	void drawItemIcon(int x, int y, int iconIndex) {
		ByteUtil.drawImage(x, y, 14, 14, this.iconImage, iconIndex % 12 * 14, iconIndex / 12 * 14, 100, 1, 3);
	}

	/**
	 * Three source ranges: index 14 and up come from uiImage starting at x 156; 12 and 13 come
	 * from the y-42 row shifted 2 pixels left; the rest are index × 14 on that row. Example: index
	 * 10 reads x 140.
	 */
	void drawSkillIcon(int x, int y, int iconIndex) {
		if (iconIndex >= 14) {
			ByteUtil.drawImage(x, y, 14, 14, this.uiImage, 156 + (iconIndex - 14) * 14, 109, 100, 1, 3);
		} else {
			if ((12 <= iconIndex) && (iconIndex < 14)) {
				ByteUtil.drawImage(x, y, 14, 14, this.iconImage, iconIndex * 14 - 2, 42, 100, 1, 3);
			} else {
				ByteUtil.drawImage(x, y, 14, 14, this.iconImage, iconIndex * 14, 42, 100, 1, 3);
			}
		}
	}

	/**
	 * Draws the hero's worn gear: five green boxes for equipment slots, a divider, and four cyan
	 * boxes for skill slots. Each box gets a faint placeholder, then the icon of whatever its slot
	 * holds.
	 */
	void drawEquippedSlots() {
		GridPos[] slotPos = new GridPos[3 * 2];
		GridPos[] slotSrc = new GridPos[3 * 2];
		slotPos[0] = new GridPos(12, 14);
		slotPos[1] = new GridPos(14, 10);
		slotPos[2] = new GridPos(14, 12);
		slotPos[3] = new GridPos(14, 13);
		slotPos[4] = new GridPos(14, 14);
		slotPos[5] = new GridPos(12, 12);
		slotSrc[0] = new GridPos(168, 0);
		slotSrc[1] = new GridPos(180, 0);
		slotSrc[2] = new GridPos(168, 14);
		slotSrc[3] = new GridPos(182, 14);
		slotSrc[4] = new GridPos(181, 28);
		slotSrc[5] = new GridPos(154, 42);

		for (int idx = 0; idx < 5; idx++) {
			ByteUtil.fillRect(this.game.getViewCenter().x - 82 + idx * 18, this.game.getViewCenter().y - 30, 15, 15, 100, 189, 242, 36);
		}
		ByteUtil.drawImage(this.game.getViewCenter().x + 6, this.game.getViewCenter().y - 27, 4, 10, this.uiImage, 183, 93, 100, 1, 0);
		for (int idx = 0; idx < 4; idx++) {
			ByteUtil.fillRect(this.game.getViewCenter().x + 11 + idx * 18, this.game.getViewCenter().y - 30, 15, 15, 100, 0, 234, 255);
		}
		for (int idx = 0; idx < 5; idx++) {
			ByteUtil.drawImage(this.game.getViewCenter().x - 74 + idx * 18, this.game.getViewCenter().y - 22, slotPos[5].x, slotPos[5].y, this.iconImage, slotSrc[5].x, slotSrc[5].y, 60, 1, 3);
			if (this.equipSlots[this.heroIds[this.selectedHero]][idx] != -1) {
				// The icon row comes from the slot number (slot × 6), not from the item's id.
				// Example: slot 2 holding itemDefs[38] (iconIndex 3) gives 14, which is column 2,
				// row 1 of the sheet.
				int iconIndex = idx * 6 + (this.itemDefs[this.inventory[this.equipSlots[this.heroIds[this.selectedHero]][idx]]].iconIndex - 1);
				drawItemIcon(this.game.getViewCenter().x - 74 + idx * 18, this.game.getViewCenter().y - 22, iconIndex);
			}
		}
		for (int idx = 0; idx < 4; idx++) {
			ByteUtil.drawImage(this.game.getViewCenter().x + 19 + idx * 18, this.game.getViewCenter().y - 22, slotPos[5].x, slotPos[5].y, this.iconImage, slotSrc[5].x, slotSrc[5].y, 60, 1, 3);
			if (this.equipSlots[this.heroIds[this.selectedHero]][idx + 5] != -1) {
				// A skill slot holds an inventory position, so the value stored there minus 80
				// finds the skill.
				int iconIndex = this.skillDefs[this.inventory[this.equipSlots[this.heroIds[this.selectedHero]][idx + 5]] - 80].iconIndex - 1;
				drawSkillIcon(this.game.getViewCenter().x + 19 + idx * 18, this.game.getViewCenter().y - 22, iconIndex);
			}
		}
	}

	/**
	 * Draws the equip tab: the category column on the left, the worn gear, and a 3×8 grid of the
	 * inventory entries that fit the chosen category. The running count shown gives each listed
	 * entry a grid index, and the cursor and handleEquipInput refer to that index.
	 */
	void drawEquipScreen() {
		GridPos[] slotPos = new GridPos[3 * 2];
		GridPos[] slotSrc = new GridPos[3 * 2];
		slotPos[0] = new GridPos(12, 14);
		slotPos[1] = new GridPos(14, 10);
		slotPos[2] = new GridPos(14, 12);
		slotPos[3] = new GridPos(14, 13);
		slotPos[4] = new GridPos(14, 14);
		slotPos[5] = new GridPos(12, 12);
		slotSrc[0] = new GridPos(168, 0);
		slotSrc[1] = new GridPos(180, 0);
		slotSrc[2] = new GridPos(168, 14);
		slotSrc[3] = new GridPos(182, 14);
		slotSrc[4] = new GridPos(181, 28);
		slotSrc[5] = new GridPos(154, 42);

		drawPanel(1, this.game.getViewCenter().x - 88, this.game.getViewCenter().y - 85, 88, 0);
		drawStats();
		ByteUtil.graphics.translate(0, 18);
		drawEquippedSlots();
		// Unselected categories are drawn from the bottom up, each overlapping the one below, and
		// are skipped for the selected row, which is drawn afterwards 4 pixels further left so it
		// sits on top.
		for (int row = 5; row >= 0; row--) {
			if (row != this.cursorPos[0]) {
				ByteUtil.drawImage(this.game.getViewCenter().x - 84, this.game.getViewCenter().y - 5 + row * 8, 21, 20, this.uiImage, 176, 52, 100, 1, 0);
				if (row == 5) {
					ByteUtil.drawImage(this.game.getViewCenter().x - 74, this.game.getViewCenter().y + 5 + row * 8, slotPos[row].x, slotPos[row].y, this.iconImage, slotSrc[row].x, slotSrc[row].y, 100, 1, 3);
				} else {
					drawItemIcon(this.game.getViewCenter().x - 74, this.game.getViewCenter().y + 5 + row * 8, row * 6);
				}
			}
		}
		ByteUtil.drawImage(this.game.getViewCenter().x - 72, this.game.getViewCenter().y - 9, 154, 6, this.uiImage, 0, 0, 100, 1, 0);
		ByteUtil.drawImage(this.game.getViewCenter().x + 82, this.game.getViewCenter().y - 9, 6, 6, this.uiImage, 170, 0, 100, 1, 0);
		ByteUtil.fillBox(this.game.getViewCenter().x - 72, this.game.getViewCenter().y - 3, 160, 53, 100, 33, 25, 49);
		ByteUtil.setColor(0, 0, 0);
		ByteUtil.drawLine(this.game.getViewCenter().x - 72, this.game.getViewCenter().y - 3, this.game.getViewCenter().x - 72, this.game.getViewCenter().y + 50, 100);
		ByteUtil.drawLine(this.game.getViewCenter().x + 87, this.game.getViewCenter().y - 3, this.game.getViewCenter().x + 87, this.game.getViewCenter().y + 50, 100);
		ByteUtil.setColor(222, 223, 222);
		ByteUtil.drawLine(this.game.getViewCenter().x - 70, this.game.getViewCenter().y - 3, this.game.getViewCenter().x - 70, this.game.getViewCenter().y + 50, 100);
		ByteUtil.drawLine(this.game.getViewCenter().x + 85, this.game.getViewCenter().y - 3, this.game.getViewCenter().x + 85, this.game.getViewCenter().y + 50, 100);
		ByteUtil.drawImage(this.game.getViewCenter().x - 72, this.game.getViewCenter().y + 50, 154, 6, this.uiImage, 0, 20, 100, 1, 0);
		ByteUtil.drawImage(this.game.getViewCenter().x + 82, this.game.getViewCenter().y + 50, 6, 6, this.uiImage, 170, 20, 100, 1, 0);
		ByteUtil.drawImage(this.game.getViewCenter().x - 88, this.game.getViewCenter().y - 5 + this.cursorPos[0] * 8, 21, 20, this.uiImage, 176, 52, 100, 1, 0);
		if (this.cursorPos[0] == 5) {
			ByteUtil.drawImage(this.game.getViewCenter().x - 78, this.game.getViewCenter().y + 5 + this.cursorPos[0] * 8, slotPos[cursorPos[0]].x, slotPos[cursorPos[0]].y, this.iconImage, slotSrc[cursorPos[0]].x, slotSrc[cursorPos[0]].y, 100, 1, 3);
		} else {
			drawItemIcon(this.game.getViewCenter().x - 78, this.game.getViewCenter().y + 5 + this.cursorPos[0] * 8, this.cursorPos[0] * 6);
		}
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 3; col++) {
				ByteUtil.drawImage(this.game.getViewCenter().x - 66 + row * 18, this.game.getViewCenter().y - 2 + col * 18, 16, 16, this.uiImage, 7, 105, 100, 1, 0);
			}
		}
		int shown = 0;
		for (int idx = 0; idx < this.inventoryCount; idx++) {
			// Only inventory entries of the selected category (ids cursor × 16 up to cursor × 16 +
			// 15) that are not worn by another hero are drawn and counted. Counting must match the
			// equip logic in handleEquipInput.
			if ((this.cursorPos[0] < 5 && this.cursorPos[0] * 16 <= this.inventory[idx] && this.inventory[idx] < (this.cursorPos[0] + 1) * 16)
					&& (slotStatus(idx, this.cursorPos[0]) != 1)) {
				// Only entries whose grid index falls in the 24 visible cells are drawn, but every
				// eligible entry is counted, so the indexes stay the same while scrolling.
				if ((this.scrollOffset * 8 <= shown) && (shown < (this.scrollOffset + 3) * 8)) {
					// Equipment icons are found from the item's own group (id / 16) plus its icon
					// column.
					int iconIndex = this.inventory[idx] / 16 * 6 + (this.itemDefs[this.inventory[idx]].iconIndex - 1);
					drawItemIcon(this.game.getViewCenter().x - 58 + shown % 8 * 18, this.game.getViewCenter().y + 6 + (shown / 8 - this.scrollOffset) * 18, iconIndex);
					// A marker appears on the entry the selected hero wears in the slot of this
					// category.
					if (this.equipSlots[this.heroIds[this.selectedHero]][this.cursorPos[0]] == idx) {
						ByteUtil.drawRegion(this.game.getViewCenter().x - 50 + shown % 8 * 18, this.game.getViewCenter().y + 14 + (shown / 8 - this.scrollOffset) * 18, 5, 7, this.uiImage, 53, 105, 100, 1, 40);
					}
					if ((this.menuState == 2) && (this.cursorPos[1] + this.scrollOffset * 8 == shown)) {
						drawFrame(this.game.getViewCenter().x - 88, this.game.getViewCenter().y + 57 + 23, 176, 54);
						ByteUtil.graphics.setColor(16777215);
						ByteUtil.graphics.drawRect(this.game.getViewCenter().x - 85 + 4, this.game.getViewCenter().y + 50 + 7, 160, 20);
						String text;
						// Tier-6 items are named without a level prefix.
						if (this.itemDefs[this.inventory[idx]].tier < 6) {
							text = new StringBuffer().append(this.itemDefs[this.inventory[idx]].level).append("级").append(this.itemDefs[this.inventory[idx]].name).append("装备").toString();
						} else {
							text = new StringBuffer().append(this.itemDefs[this.inventory[idx]].name).append("装备").toString();
						}
						this.game.hudPanel.drawText(this.game.getViewCenter().x, this.game.getViewCenter().y + 60 + 18, text, 17, 255, 255, 255, false, 0, 0, 0);
						this.game.hudPanel.drawText(this.game.getViewCenter().x - 88 + 15, this.game.getViewCenter().y + 76 + 29, this.itemDefs[this.inventory[idx]].description, 20, 160, 0, 2, 0, 255, 255, 255, false, 0, 0, 0, 0);
					}
				}
				shown++;
			} else if (this.cursorPos[0] == 5 && this.inventory[idx] >= 80) {
				int found = 0;
				for (int slot = 5; slot < 9; slot++) {
					if (((slotStatus(idx, slot)) == 1)) {
						found = 1;
						break;
					}
				}
				if (found == 0) {
					if ((this.scrollOffset * 8 <= shown) && (shown < (this.scrollOffset + 3) * 8)) {
						int skillIcon = this.skillDefs[this.inventory[idx] - 80].iconIndex - 1;
						drawSkillIcon(this.game.getViewCenter().x - 58 + shown % 8 * 18, this.game.getViewCenter().y + 6 + (shown / 8 - this.scrollOffset) * 18, skillIcon);
						// Any of the four skill slots can hold the entry, so each is checked for
						// the marker.
						for (int slot = 5; slot < 9; slot++) {
							if (this.equipSlots[this.heroIds[this.selectedHero]][slot] == idx) {
								ByteUtil.drawRegion(this.game.getViewCenter().x - 50 + shown % 8 * 18, this.game.getViewCenter().y + 14 + (shown / 8 - this.scrollOffset) * 18, 5, 7, this.uiImage, 53, 105, 100, 1, 40);
							}
						}
						if ((this.menuState == 2) && (this.cursorPos[1] + this.scrollOffset * 8 == shown)) {
							drawFrame(this.game.getViewCenter().x - 88, this.game.getViewCenter().y + 57 + 23, 176, 54);
							ByteUtil.graphics.setColor(16777215);
							ByteUtil.graphics.drawRect(this.game.getViewCenter().x - 85 + 4, this.game.getViewCenter().y + 50 + 7, 160, 20);
							String text;
							if (this.skillDefs[this.inventory[idx] - 80].tier < 6) {
								text = new StringBuffer().append(this.skillDefs[this.inventory[idx] - 80].level).append("级 ").append(this.skillDefs[this.inventory[idx] - 80].name).append("技能").toString();
							} else {
								text = new StringBuffer().append(this.skillDefs[this.inventory[idx] - 80].name).append("技能").toString();
							}
							this.game.hudPanel.drawText(this.game.getViewCenter().x, this.game.getViewCenter().y + 60 + 18, text, 17, 255, 255, 255, false, 0, 0, 0);
							this.game.hudPanel.drawText(this.game.getViewCenter().x - 88 + 15, this.game.getViewCenter().y + 76 + 29, this.skillDefs[this.inventory[idx] - 80].description, 20, 160, 0, 2, 0, 255, 255, 255, false, 0, 0, 0, 0);
						}
					}
					shown++;
				}
			}
		}
		// At menuState 1 the cursor frames the category; at menuState 2 it frames the grid cell.
		if (this.menuState == 1) {
			drawCursor(this.game.getViewCenter().x - 87, this.game.getViewCenter().y - 4 + this.cursorPos[0] * 8);
		} else if (this.menuState == 2) {
			drawCursor(this.game.getViewCenter().x - 67 + this.cursorPos[1] % 8 * 18, this.game.getViewCenter().y - 3 + this.cursorPos[1] / 8 * 18);
		}
		ByteUtil.graphics.translate(0, -18);
		ByteUtil.graphics.translate(0, -(this.game.playArea.y - 17));
		drawGold();
		ByteUtil.graphics.translate(0, this.game.playArea.y - 17);
	}

	// 0: equipped by the selected hero, 1: equipped by another hero, 2: free
	int slotStatus(int idx, int slot) {
		for (int row = 0; row < 12; row++) {
			// Rows are scanned from 0, and the first row whose slot holds idx decides the result.
			// From stage 27 on, row 3 is skipped because that hero is listed as id 10; with id 10
			// selected and row 3 holding a copy, the scan goes on to row 10 and returns 0.
			if (this.equipSlots[row][slot] == idx && (this.game.unitManager.getStage() < 27 || row != 3)) {
				if (this.heroIds[this.selectedHero] == row) {
					return 0;
				} else {
					return 1;
				}
			}
		}
		return 2;
	}

	/**
	 * Rebuilds the buy grid for filterType: equipment first, then skills, each in catalog order.
	 * With filterType 0 that is 15 items (three per group) followed by 21 skills, 36 in total.
	 */
	void buildList() {
		for (int idx = 0; idx < 204; idx++) {
			this.listIds[idx] = -1;
		}
		this.listCount = 0;
		for (int idx = 0; idx < 80; idx++) {
			// Tiers run from 1 to 6, so filterType 0 to 5 each list something; tiers 1 to 5 give
			// 15 equipment entries and tier 6 gives five.
			if (this.filterType == this.itemDefs[idx].tier - 1) {
				this.listIds[this.listCount] = idx;
				this.listCount++;
			}
		}
		for (int idx = 0; idx < 112; idx++) {
			if (this.filterType == this.skillDefs[idx].tier - 1) {
				// Skill ids are stored with 80 added, the same encoding the inventory uses.
				this.listIds[this.listCount] = idx + 80;
				this.listCount++;
			}
		}
	}

	/**
	 * Draws the buy tab frame: the grid, a scroll bar, the price label and the description box.
	 * The first 15 cells are green, and they hold equipment for filters 0 to 4 because buildList
	 * puts the 15 items first.
	 */
	void drawBuyTab() {
		drawPanel(1, this.game.getViewCenter().x - 88, this.game.getViewCenter().y - 85, 88, 0);
		ByteUtil.graphics.translate(0, 18);
		drawPanel(1, this.game.getViewCenter().x - 88, this.game.getViewCenter().y - 9, 59, 0);
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 3; col++) {
				if (this.tabIndex == TAB_SKILL) {
					ByteUtil.drawImage(this.game.getViewCenter().x - 72 + row * 18, this.game.getViewCenter().y - 2 + col * 18, 16, 16, this.uiImage, 7, 105, 100, 1, 0);
				} else if (row + col * 8 < 15) {
					ByteUtil.fillRect(this.game.getViewCenter().x - 72 + row * 18, this.game.getViewCenter().y - 2 + col * 18, 15, 15, 100, 189, 242, 36);
				} else {
					ByteUtil.fillRect(this.game.getViewCenter().x - 72 + row * 18, this.game.getViewCenter().y - 2 + col * 18, 15, 15, 100, 0, 234, 255);
				}
			}
		}
		ByteUtil.setColor(255, 255, 85);
		ByteUtil.drawLine(this.game.getViewCenter().x + 80, this.game.getViewCenter().y - 2, this.game.getViewCenter().x + 80, this.game.getViewCenter().y + 50, 100);
		ByteUtil.setColor(36, 73, 0);
		ByteUtil.drawLine(this.game.getViewCenter().x + 81, this.game.getViewCenter().y - 2, this.game.getViewCenter().x + 81, this.game.getViewCenter().y + 50, 100);
		// The thumb moves by the cursor's absolute row times 50 divided by the number of rows.
		// Example: 36 entries make 5 rows, so the step is 10, and absolute index 17 (row 2) draws
		// the thumb 20 pixels down. An empty list keeps it at the top.
		if (this.listCount == 0) {
			ByteUtil.fillBox(this.game.getViewCenter().x + 79, this.game.getViewCenter().y - 1, 4, 9, 100, 146, 182, 85);
		} else if (this.listCount % 8 == 0) {
			ByteUtil.fillBox(this.game.getViewCenter().x + 79, this.game.getViewCenter().y - 1 + (this.cursorPos[1] + this.scrollOffset * 8) / 8 * (50 / (this.listCount / 8)), 4, 9, 100, 146, 182, 85);
		} else {
			ByteUtil.fillBox(this.game.getViewCenter().x + 79, this.game.getViewCenter().y - 1 + (this.cursorPos[1] + this.scrollOffset * 8) / 8 * (50 / (this.listCount / 8 + 1)), 4, 9, 100, 146, 182, 85);
		}
		if (this.listCount == 0) {
			ByteUtil.fillBox(this.game.getViewCenter().x + 80, this.game.getViewCenter().y, 2, 7, 100, 255, 255, 255);
		} else if (this.listCount % 8 == 0) {
			ByteUtil.fillBox(this.game.getViewCenter().x + 80, this.game.getViewCenter().y + (this.cursorPos[1] + this.scrollOffset * 8) / 8 * (50 / (this.listCount / 8)), 2, 7, 100, 255, 255, 255);
		} else {
			ByteUtil.fillBox(this.game.getViewCenter().x + 80, this.game.getViewCenter().y + (this.cursorPos[1] + this.scrollOffset * 8) / 8 * (50 / (this.listCount / 8 + 1)), 2, 7, 100, 255, 255, 255);
		}
		ByteUtil.drawImage(this.game.getViewCenter().x + 41, this.game.getViewCenter().y + 49, 47, 11, this.uiImage, 77, 105, 70, 1, 0);
		ByteUtil.drawImage(this.game.getViewCenter().x + 85, this.game.getViewCenter().y + 49, 3, 11, this.uiImage, 153, 105, 70, 1, 0);
		if (this.tabIndex == TAB_SKILL) {
			ByteUtil.drawImage(this.game.getViewCenter().x + 48, this.game.getViewCenter().y + 50, 10, 7, this.uiImage, 187, 93, 100, 1, 0);
		} else {
			ByteUtil.drawImage(this.game.getViewCenter().x + 48, this.game.getViewCenter().y + 50, 8, 7, this.uiImage, 69, 105, 100, 1, 0);
		}
		drawFrame(this.game.getViewCenter().x - 88, this.game.getViewCenter().y + 57 + 22, 176, 54);
		ByteUtil.graphics.translate(0, -18);
		// Gold is shown on the buy tab, and on tab 4 only when the play area is wider than 176.
		if (this.tabIndex == TAB_BUY || (this.tabIndex == TAB_SKILL && this.game.getPlayArea().x > 176)) {
			ByteUtil.graphics.translate(0, -(this.game.playArea.y - 17));
			drawGold();
			ByteUtil.graphics.translate(0, this.game.playArea.y - 17);
		}
	}

	/**
	 * Draws the worn gear, then the icons of the visible part of listIds. Name, description and
	 * price are shown only for the cell under the cursor at menuState 1.
	 */
	void drawBuyList() {
		drawStats();
		ByteUtil.graphics.translate(0, 18);
		drawEquippedSlots();
		for (int idx = 0; idx < this.listCount; idx++) {
			if (this.listIds[idx] != -1) {
				// Shows the 24 list indexes from scrollOffset × 8 on, in rows of eight. Index 19
				// with scroll 1 is drawn at column 3, row 1.
				if ((this.scrollOffset * 8 <= idx) && (idx < (this.scrollOffset + 3) * 8)) {
					ItemDef def;
					if (this.listIds[idx] < 80) {
						def = this.itemDefs[this.listIds[idx]];
					} else {
						def = this.skillDefs[this.listIds[idx] - 80];
					}
					if (this.listIds[idx] < 80) {
						// Item icons use the item's group (id / 16) times 6 plus its icon column;
						// skill icons use their icon column only.
						int iconIndex = this.listIds[idx] / 16 * 6 + (def.iconIndex - 1);
						drawItemIcon(this.game.getViewCenter().x - 64 + idx % 8 * 18, this.game.getViewCenter().y + 6 + (idx / 8 - this.scrollOffset) * 18, iconIndex);
					} else {
						int iconIndex = def.iconIndex - 1;
						drawSkillIcon(this.game.getViewCenter().x - 64 + idx % 8 * 18, this.game.getViewCenter().y + 6 + (idx / 8 - this.scrollOffset) * 18, iconIndex);
					}
					ByteUtil.graphics.setColor(16777215);
					ByteUtil.graphics.drawRect(this.game.getViewCenter().x - 85 + 4, this.game.getViewCenter().y + 50 + 7, 160, 20);
					if (this.menuState == 1 && this.cursorPos[1] + this.scrollOffset * 8 == idx) {
						String text;
						if (this.listIds[idx] < 80) {
							text = new StringBuffer().append(def.level).append("级 ").append(def.name).append("装备").toString();
						} else {
							text = new StringBuffer().append(def.level).append("级 ").append(def.name).append("技能").toString();
						}
						this.game.hudPanel.drawText(this.game.getViewCenter().x, this.game.getViewCenter().y + 60 + 4 + 12, text, 17, 255, 255, 255, false, (0), (0), (0));
						this.game.hudPanel.drawText(this.game.getViewCenter().x - 88 + 15, this.game.getViewCenter().y + 76 + 27, def.description, 20, 160, (0), 2, (0), 255, 255, 255, false, 0, 0, 0, (0));
						// Price colour marks whether the current funds cover it.
						if (def.price <= this.game.battleUnitManager.getFunds()) {
							this.game.menuRenderer.drawNumber(0, this.game.getViewCenter().x + 57, this.game.getViewCenter().y + 50, def.price, false, 6);
						} else {
							this.game.menuRenderer.drawNumber(5, this.game.getViewCenter().x + 57, this.game.getViewCenter().y + 50, def.price, false, 6);
						}
					}
				}
			}
		}
		if (this.menuState == 1) {
			drawCursor(this.game.getViewCenter().x - 73 + this.cursorPos[1] % 8 * 18,
					this.game.getViewCenter().y - 3 + this.cursorPos[1] / 8 * 18);
		}
		ByteUtil.graphics.translate(0, -18);
	}

	/**
	 * Draws the sell tab: every owned entry in an 8×7 grid (56 visible), with a marker on entries
	 * any hero wears, and details of the entry under the cursor.
	 */
	void drawInventory() {
		drawPanel(0, this.game.getViewCenter().x - 88, this.game.getViewCenter().y - 85, 128, 0);
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 7; col++) {
				ByteUtil.drawImage(this.game.getViewCenter().x - 72 + row * 18, this.game.getViewCenter().y - 80 + col * 18, 16, 16, this.uiImage, 7, 105, 100, 1, 0);
			}
		}
		int idx;
		for (idx = 0; idx < this.inventoryCount; idx++) {
			// The visible window is seven rows here, against three in the other grids, and
			// handleInvInput scrolls against the same 56 cells.
			if ((this.scrollOffset * 8 <= idx) && (idx < (this.scrollOffset + 7) * 8)) {
				if (this.inventory[idx] < 80) {
					int iconIndex = this.inventory[idx] / 16 * 6 + (this.itemDefs[this.inventory[idx]].iconIndex - 1);
					drawItemIcon(this.game.getViewCenter().x - 64 + idx % 8 * 18, this.game.getViewCenter().y - 72 + (idx / 8 - this.scrollOffset) * 18, iconIndex);
				} else {
					int iconIndex = this.skillDefs[this.inventory[idx] - 80].iconIndex - 1;
					drawSkillIcon(this.game.getViewCenter().x - 64 + idx % 8 * 18, this.game.getViewCenter().y - 72 + (idx / 8 - this.scrollOffset) * 18, iconIndex);
				}
				// An entry gets the worn marker as soon as any slot of any hero holds it.
				for (int slot = 0; slot < 9; slot++) {
					if (slotStatus(idx, slot) != 2) {
						ByteUtil.drawImage(this.game.getViewCenter().x - 56 + idx % 8 * 18, this.game.getViewCenter().y - 64 + (idx / 8 - this.scrollOffset) * 18, 5, 7, this.uiImage, 53, 105, 100, 1, 40);
						break;
					}
				}
			}
		}
		if (this.menuState == 1) {
			drawCursor(this.game.getViewCenter().x - 73 + this.cursorPos[1] % 8 * 18, this.game.getViewCenter().y - 81 + this.cursorPos[1] / 8 * 18);
		}
		// The cursor can sit past the last owned entry; the details are skipped when that cell
		// holds -1.
		if (this.menuState == 1 && this.inventory[this.cursorPos[1] + this.scrollOffset * 8] != -1) {
			ItemDef def;
			if (this.inventory[this.cursorPos[1] + this.scrollOffset * 8] < 80) {
				def = this.itemDefs[this.inventory[this.cursorPos[1] + this.scrollOffset * 8]];
			} else {
				def = this.skillDefs[this.inventory[this.cursorPos[1] + this.scrollOffset * 8] - 80];
			}
			drawFrame(this.game.getViewCenter().x - 88, this.game.getViewCenter().y + 57 + 23, 176, 54);
			ByteUtil.graphics.setColor(16777215);
			ByteUtil.graphics.drawRect(this.game.getViewCenter().x - 85 + 4, this.game.getViewCenter().y + 50 + 7, 160, 20);
			if (def.tier < 6) {
				String text;
				if (this.inventory[this.cursorPos[1] + this.scrollOffset * 8] < 80) {
					text = new StringBuffer().append(def.level).append("级 ").append(def.name).append("装备").toString();
				} else {
					text = new StringBuffer().append(def.level).append("级 ").append(def.name).append("技能").toString();
				}
				this.game.hudPanel.drawText(this.game.getViewCenter().x, this.game.getViewCenter().y + 77, text, 17, 255, 255, 255, false, (0), (0), (0));
			} else {
				String text;
				if (this.inventory[this.cursorPos[1] + this.scrollOffset * 8] < 80) {
					text = new StringBuffer().append(def.name).append("装备").toString();
				} else {
					text = new StringBuffer().append(def.name).append("技能").toString();
				}
				// Tier-6 names are drawn in yellow without a level.
				this.game.hudPanel.drawText(this.game.getViewCenter().x, this.game.getViewCenter().y + 77, text, 17, 255, 255, 0, false, (0), (0), (0));
			}
			this.game.hudPanel.drawText(this.game.getViewCenter().x - 88 + 15, this.game.getViewCenter().y + 106, def.description, 20, 160, (0), 2, (0), 255, 255, 255, false, 0, 0, 0, (0));
		}
		ByteUtil.graphics.translate(0, -(this.game.playArea.y - 17));
		drawGold();
		ByteUtil.graphics.translate(0, this.game.playArea.y - 17);
	}

	/**
	 * Draws the hero panel shared by the upgrade, equip and buy tabs: portrait, hero-switch hints,
	 * name, and ten stat values in a two-column grid. On the upgrade tab at menuState 2, the
	 * highlighted stat shows the value it would have at the target level.
	 */
	void drawStats() {
		GridPos pos = new GridPos();
		ByteUtil.graphics.translate(0, 2);
		ByteUtil.fillRect(this.game.getViewCenter().x - 67, this.game.getViewCenter().y - 78, 31, 38, 100, 104, 104, 112);
		ByteUtil.fillRect(this.game.getViewCenter().x - 66, this.game.getViewCenter().y - 77, 29, 36, 100, 216, 216, 208);
		ByteUtil.drawImage(this.game.getViewCenter().x - 68, this.game.getViewCenter().y - 78, 10, 10, this.uiImage, 23, 105, 100, 1, 0);
		ByteUtil.drawImage(this.game.getViewCenter().x - 44, this.game.getViewCenter().y - 78, 10, 10, this.uiImage, 23, 105, 100, -1, 0);
		ByteUtil.drawImage(this.game.getViewCenter().x - 68, this.game.getViewCenter().y - 49, 10, 10, this.uiImage, 33, 105, 100, 1, 0);
		ByteUtil.drawImage(this.game.getViewCenter().x - 44, this.game.getViewCenter().y - 49, 10, 10, this.uiImage, 33, 105, 100, -1, 0);
		pos.x = this.game.getViewCenter().x - 66 + 15;
		pos.y = this.game.getViewCenter().y - 77 + 18;
		this.game.battleView.drawUnit(this.heroIds[this.selectedHero], pos, 1, false, 0, 0, 0, 0);
		ByteUtil.drawImage(this.game.getViewCenter().x - 88 + 5, this.game.getViewCenter().y - 65, 7, 11, this.uiImage, 0, 105, 100, 1, 0);
		// The 7 and 9 beside the arrows match keys 55 and 57, which handleKey uses to switch
		// heroes.
		this.game.menuRenderer.drawNumber(3, this.game.getViewCenter().x - 88 + 13, this.game.getViewCenter().y - 109 + 45, 7, false, 1);
		ByteUtil.drawImage(this.game.getViewCenter().x - 88 + 62, this.game.getViewCenter().y - 65, 7, 11, this.uiImage, 0, 105, 100, -1, 0);
		this.game.menuRenderer.drawNumber(3, this.game.getViewCenter().x - 88 + 54, this.game.getViewCenter().y - 109 + 45, 9, false, 1);
		// tickCounter runs 0..20. For about half of that cycle the unit name comes from battleView,
		// and for the rest from tradeMenu in yellow.
		if (this.tickCounter < 10) {
			// tickCounter 0 to 9 shows the battleView name (10 frames); 10 to 20 shows the
			// tradeMenu name in yellow (11 frames).
			this.game.hudPanel.drawText(this.game.getViewCenter().x - 48, this.game.getViewCenter().y - 34 + 15, this.game.battleView.getName(this.heroIds[this.selectedHero]), 17, 255, 255, 255, true, (0), (0), (0));
		} else {
			this.game.hudPanel.drawText(this.game.getViewCenter().x - 48, this.game.getViewCenter().y - 34 + 15, this.game.tradeMenu.getPilotName(this.heroIds[this.selectedHero]), 17, 255, 255, 0, true, 0, 0, 0);
		}
		ByteUtil.graphics.translate(0, -2);
		int rowOffset = 18;
		ByteUtil.setColor(0, 0, 0);
		ByteUtil.drawLine(this.game.getViewCenter().x - 13, this.game.getViewCenter().y - 80, this.game.getViewCenter().x + 80, this.game.getViewCenter().y - 80, 100);
		ByteUtil.drawLine(this.game.getViewCenter().x - 13, this.game.getViewCenter().y - 32 + rowOffset, this.game.getViewCenter().x + 80, this.game.getViewCenter().y - 32 + rowOffset, 100);
		ByteUtil.drawLine(this.game.getViewCenter().x - 14, this.game.getViewCenter().y - 79, this.game.getViewCenter().x - 14, this.game.getViewCenter().y - 33 + rowOffset, 100);
		ByteUtil.drawLine(this.game.getViewCenter().x + 81, this.game.getViewCenter().y - 79, this.game.getViewCenter().x + 81, this.game.getViewCenter().y - 33 + rowOffset, 100);
		ByteUtil.drawLine(this.game.getViewCenter().x - 13, this.game.getViewCenter().y - 79, this.game.getViewCenter().x - 13, this.game.getViewCenter().y - 33 + rowOffset, 100);
		ByteUtil.drawLine(this.game.getViewCenter().x + 80, this.game.getViewCenter().y - 79, this.game.getViewCenter().x + 80, this.game.getViewCenter().y - 33 + rowOffset, 100);
		ByteUtil.setColor(255, 255, 85);
		ByteUtil.drawLine(this.game.getViewCenter().x - 12, this.game.getViewCenter().y - 79, this.game.getViewCenter().x + 79, this.game.getViewCenter().y - 79, 100);
		ByteUtil.drawLine(this.game.getViewCenter().x - 12, this.game.getViewCenter().y - 33 + rowOffset, this.game.getViewCenter().x + 79, this.game.getViewCenter().y - 33 + rowOffset, 100);
		ByteUtil.drawLine(this.game.getViewCenter().x - 13, this.game.getViewCenter().y - 78, this.game.getViewCenter().x - 13, this.game.getViewCenter().y - 34 + rowOffset, 100);
		ByteUtil.drawLine(this.game.getViewCenter().x + 80, this.game.getViewCenter().y - 78, this.game.getViewCenter().x + 80, this.game.getViewCenter().y - 34 + rowOffset, 100);
		// Stat icon for stat s goes at column s % 2, 47 pixels apart, and row s / 2, 12 pixels
		// apart.
		for (int stat = 0; stat < 10; stat++) {
			this.game.menuRenderer.drawStatIcon(this.game.getViewCenter().x - 11 + stat % 2 * 47, this.game.getViewCenter().y - 77 + stat / 2 * 12, stat);
		}
		for (int stat = 0; stat < 10; stat++) {
			// while choosing an upgrade level, preview the stat at that level
			if ((this.tabIndex == TAB_UPGRADE && this.menuState == 2) && (this.cursorPos[0] == stat)) {
				// Preview for stats 0 and 1: base + base × target × multiplier / 100. A base of
				// 200 at target 3 for stat 0 gives 200 + 150 = 350.
				if ((stat == 0) || (stat == 1)) {
					this.game.menuRenderer.drawNumber(2, this.game.getViewCenter().x + 5 + stat % 2 * 47, this.game.getViewCenter().y - 74 + stat / 2 * 12, this.game.battleView.getStats(this.heroIds[this.selectedHero])[stat] + this.game.battleView.getStats(this.heroIds[this.selectedHero])[stat] * (this.cursorPos[1] * this.statMultiplier[stat]) / 100, false, 5);
				} else if ((stat == 2) || (stat == 6) || (stat == 8)) {
					// Stats 2, 6 and 8 are averaged over the hero's weaponTable rows, using column
					// 0, 7 or 3 of each row.
					int sum = 0;
					int statCol;
					if (stat == 2) {
						statCol = 0;
					} else if (stat == 6) {
						statCol = 7;
					} else {
						statCol = 3;
					}
					for (int row = 0; row < 4; row++) {
						if (this.game.battleView.weaponTable[this.heroIds[this.selectedHero]][row][4] != 36) {
							if (stat == 2) {
								// Stat 2 scales each weapon value by the stat as a percentage: a
								// weapon value of 100 with a stat of 25 adds 125.
								sum += this.game.battleView.weaponTable[this.heroIds[this.selectedHero]][row][statCol]
										+ this.game.battleView.weaponTable[this.heroIds[this.selectedHero]][row][statCol]
												* (this.game.battleView.getStats(this.heroIds[this.selectedHero])[stat]
														+ calcStat(this.heroIds[this.selectedHero], stat)
														+ (this.cursorPos[1] - this.statLevels[this.heroIds[this.selectedHero]][stat])
																* this.statMultiplier[stat])
												/ 100;
							} else {
								sum += this.game.battleView.weaponTable[this.heroIds[this.selectedHero]][row][statCol]
										+ (this.game.battleView.getStats(this.heroIds[this.selectedHero])[stat]
												+ calcStat(this.heroIds[this.selectedHero], stat)
												+ (this.cursorPos[1] - this.statLevels[this.heroIds[this.selectedHero]][stat])
														* this.statMultiplier[stat]);
							}
						}
					}
					int statValue;
					// Averages the rows of levelTable that are not marked 36. When row 0 is marked,
					// three rows remain and the sum is divided by 3; otherwise it is divided by 4.
					// For stat 2 each row is scaled by a percentage; for stats 6 and 8 a flat
					// amount is added.
					if (this.game.battleView.weaponTable[this.heroIds[this.selectedHero]][0][4] == 36) {
						statValue = sum / 3;
					} else {
						statValue = sum / 4;
					}
					this.game.menuRenderer.drawNumber(2, this.game.getViewCenter().x + 5 + stat % 2 * 47, this.game.getViewCenter().y - 74 + stat / 2 * 12, statValue, false, 5);
				} else {
					// calcStat already counts the current level, so adding (target − current) ×
					// multiplier gives the value at the target. Stat 3 from level 2 to 5 shows
					// base + 14 + 21, i.e. base + 35 = 5 × 7, plus any skill bonus.
					this.game.menuRenderer.drawNumber(2, this.game.getViewCenter().x + 5 + stat % 2 * 47, this.game.getViewCenter().y - 74 + stat / 2 * 12, this.game.battleView.getStats(this.heroIds[this.selectedHero])[stat]
							+ calcStat(this.heroIds[this.selectedHero], stat)
							+ (this.cursorPos[1] - this.statLevels[this.heroIds[this.selectedHero]][stat]) * this.statMultiplier[stat], false, 5);
				}
			} else {
				if ((stat == 2) || (stat == 6) || (stat == 8)) {
					int sum = 0;
					int statCol;
					if (stat == 2) {
						statCol = 0;
					} else if (stat == 6) {
						statCol = 7;
					} else {
						statCol = 3;
					}
					for (int row = 0; row < 4; row++) {
						if (this.game.battleView.weaponTable[this.heroIds[this.selectedHero]][row][4] != 36) {
							if (stat == 2) {
								sum += this.game.battleView.weaponTable[this.heroIds[this.selectedHero]][row][statCol]
										+ this.game.battleView.weaponTable[this.heroIds[this.selectedHero]][row][statCol]
												* (this.game.battleView.getStats(this.heroIds[this.selectedHero])[stat]
														+ calcStat(this.heroIds[this.selectedHero], stat))
												/ 100;
							} else {
								sum += this.game.battleView.weaponTable[this.heroIds[this.selectedHero]][row][statCol]
										+ (this.game.battleView.getStats(this.heroIds[this.selectedHero])[stat]
												+ calcStat(this.heroIds[this.selectedHero], stat));
							}
						}
					}
					int statValue;
					if (this.game.battleView.weaponTable[this.heroIds[this.selectedHero]][0][4] == 36) {
						statValue = sum / 3;
					} else {
						statValue = sum / 4;
					}
					this.game.menuRenderer.drawNumber(2, this.game.getViewCenter().x + 5 + stat % 2 * 47, this.game.getViewCenter().y - 74 + stat / 2 * 12, statValue, false, 5);
				} else {
					// Outside the preview, plain stats show the battleView value plus calcStat,
					// the same sum getTotalStat returns.
					this.game.menuRenderer.drawNumber(2, this.game.getViewCenter().x + 5 + stat % 2 * 47, this.game.getViewCenter().y - 74 + stat / 2 * 12, this.game.battleView.getStats(this.heroIds[this.selectedHero])[stat]
							+ calcStat(this.heroIds[this.selectedHero], stat), false, 5);
				}
			}
		}
		// Advances once per drawStats call and wraps from 20 back to 0.
		this.tickCounter = this.tickCounter < 20 ? this.tickCounter + 1 : 0;
	}

	/**
	 * Draws the funds in the bottom-right corner of the play area with up to nine digits. It adds
	 * its own 17-pixel shift and removes it again, so callers only place the origin at the
	 * play-area bottom.
	 */
	void drawGold() {
		ByteUtil.graphics.translate(0, 17);
		ByteUtil.drawImage(this.game.getPlayArea().x, this.game.getPlayArea().y, this.game.menuRenderer.images[0], 100, -1,
				40);
		ByteUtil.drawImage(this.game.getPlayArea().x - 60, this.game.getPlayArea().y - 11, 8, 7, this.uiImage, 69, 105, 100, 1, (0));
		this.game.menuRenderer.drawNumber(2, this.game.getPlayArea().x - 52, this.game.getPlayArea().y - 12, this.game.battleUnitManager.getFunds(), false, 9);
		ByteUtil.graphics.translate(0, -17);
	}

	/**
	 * Draws the dialog of the given type over the tab: 0 asks to buy, 1 asks to sell, and 2 and 3
	 * are notices. paint calls it for types 0, 1 and 3 while busy is set.
	 */
	void drawDialog(int dialogType) {
		switch (dialogType) {
		case 0: // Confirm Buy
			// The full-inventory notice uses the same 1023 limit that handleBuyInput checks before
			// adding an entry.
			if (this.inventoryCount >= 1023) {
				this.game.menuScreen.drawPanel(this.game.getViewCenter().x - 85, this.game.getViewCenter().y - 60, 170, 60);
				this.game.hudPanel.drawText(this.game.getViewCenter().x, this.game.getViewCenter().y - 40, "库存已满.", 3, 255, 255, 255, false, (0), (0), (0));
			} else {
				this.game.menuScreen.drawPanel(this.game.getViewCenter().x - 85, this.game.getViewCenter().y - 40, 170, 80);
				this.game.hudPanel.drawText(this.game.getViewCenter().x - 70, this.game.getViewCenter().y - 20, "要购买吗?", 0, 255, 255, 255, false, (0), (0), (0));
				// Tabs below 4 show the gold icon next to the price; tab 4 uses a different sheet
				// icon.
				if (this.tabIndex < TAB_SKILL) {
					ByteUtil.drawImage(this.game.getViewCenter().x - 84 + 100, this.game.getViewCenter().y - 40 + 31, 11, 9,
							this.uiImage, 58, 105, 100, 1, 0);
				} else {
					ByteUtil.drawImage(this.game.getViewCenter().x - 84 + 100, this.game.getViewCenter().y - 40 + 31, 13, 9,
							this.uiImage, 187, 100, 100, 1, 0);
				}
				// The price comes from the list entry under the cursor, the same one
				// handleBuyInput will buy.
				if (this.listIds[this.cursorPos[1] + this.scrollOffset * 8] < 80) {
					this.game.menuRenderer.drawNumber(3, this.game.getViewCenter().x - 84 + 112, this.game.getViewCenter().y - 40 + 31,
							this.itemDefs[this.listIds[this.cursorPos[1] + this.scrollOffset * 8]].price, false, 6);
				} else {
					this.game.menuRenderer.drawNumber(3, this.game.getViewCenter().x - 84 + 112, this.game.getViewCenter().y - 40 + 31,
							this.skillDefs[this.listIds[this.cursorPos[1] + this.scrollOffset * 8] - 80].price, false, 6);
				}
				// confirmMode picks which pair of reply images is drawn, so the highlighted answer
				// follows left and right.
				if (confirmMode) {
					ByteUtil.drawImage(this.game.getViewCenter().x - 36, this.game.getViewCenter().y - 40 + 42, this.game.menuScreen.replyImages[2], 100, 1, (0));
					ByteUtil.drawImage(this.game.getViewCenter().x - 3, this.game.getViewCenter().y - 40 + 44, this.game.menuScreen.replyImages[1], 100, 1, (0));
				} else {
					ByteUtil.drawImage(this.game.getViewCenter().x - 36, this.game.getViewCenter().y - 40 + 42, this.game.menuScreen.replyImages[3], 100, 1, (0));
					ByteUtil.drawImage(this.game.getViewCenter().x - 3, this.game.getViewCenter().y - 40 + 44, this.game.menuScreen.replyImages[0], 100, 1, (0));
				}
			}
			break;

		case 1:
			// sellIndex is the absolute inventory position under the cursor, the one
			// handleInvInput removes.
			int unsellable = 0;
			int sellIndex = this.cursorPos[1] + this.scrollOffset * 8;
			// Tier 6 entries, items (ids below 80) and skills alike, are blocked from sale here, as
			// the sale itself refuses them.
			if (((this.inventory[sellIndex] < 80) ? this.itemDefs[this.inventory[sellIndex]] : this.skillDefs[this.inventory[sellIndex] - 80]).tier == 6) {
				unsellable = 1;
			}
			if (unsellable == 1) {
				this.game.menuScreen.drawPanel(this.game.getViewCenter().x - 85, this.game.getViewCenter().y - 60, 170, 60);
				this.game.hudPanel.drawText(this.game.getViewCenter().x, this.game.getViewCenter().y - 40, "钒制装备不可出售.", 3, 255, 255, 255, false, (0), (0),
						(0));
				this.game.hudPanel.drawText(this.game.getViewCenter().x, this.game.getViewCenter().y - 20, "出售.", 3, 255, 255, 255, false, (0), (0), (0));
			} else {
				this.game.menuScreen.drawPanel(this.game.getViewCenter().x - 85, this.game.getViewCenter().y - 60, 170, 100);
				ByteUtil.drawImage(this.game.getViewCenter().x - 84 + 100, this.game.getViewCenter().y - 40 + 31, 11, 9,
						this.uiImage, 58, 105, 100, 1, 0);
				// The offered price is half the catalog price with integer division: 1000 pays
				// 500, and an odd price like 333 would pay 166.
				if (inventory[sellIndex] < 80) {
					this.game.menuRenderer.drawNumber(3, this.game.getViewCenter().x - 84 + 112, this.game.getViewCenter().y - 40 + 31,
							this.itemDefs[this.inventory[sellIndex]].price / 2, false, 6);
				} else {
					this.game.menuRenderer.drawNumber(3, this.game.getViewCenter().x - 84 + 112, this.game.getViewCenter().y - 40 + 31,
							this.skillDefs[this.inventory[sellIndex] - 80].price / 2, false, 6);
				}
				this.game.hudPanel.drawText(this.game.getViewCenter().x, this.game.getViewCenter().y - 42, "要卖出当前", 3, 255, 255, 255, false, (0), (0), (0));
				this.game.hudPanel.drawText(this.game.getViewCenter().x, this.game.getViewCenter().y - 22, "物品吗?", 3, 255, 255, 255, false, (0), (0), (0));
				if (confirmMode) {
					ByteUtil.drawImage(this.game.getViewCenter().x - 36, this.game.getViewCenter().y - 40 + 45, this.game.menuScreen.replyImages[2], 100, 1, (0));
					ByteUtil.drawImage(this.game.getViewCenter().x - 3, this.game.getViewCenter().y - 40 + 47, this.game.menuScreen.replyImages[1], 100, 1, (0));
				} else {
					ByteUtil.drawImage(this.game.getViewCenter().x - 36, this.game.getViewCenter().y - 40 + 45, this.game.menuScreen.replyImages[3], 100, 1, (0));
					ByteUtil.drawImage(this.game.getViewCenter().x - 3, this.game.getViewCenter().y - 40 + 47, this.game.menuScreen.replyImages[0], 100, 1, (0));
				}
			}
			break;

		case 2:
			this.game.menuScreen.drawPanel(this.game.getViewCenter().x - 85, this.game.getViewCenter().y - 60, 170, 60);
			this.game.hudPanel.drawText(this.game.getViewCenter().x, this.game.getViewCenter().y - 40, "库存已满.", 3, 255, 255, 255, false, (0), (0), (0));
			break;

		// Shown when handleEquipInput finds no free skill slot and no same-group skill to replace.
		case 3:
			this.game.menuScreen.drawPanel(this.game.getViewCenter().x - 85, this.game.getViewCenter().y - 60, 170, 60);
			this.game.hudPanel.drawText(this.game.getViewCenter().x, this.game.getViewCenter().y - 40, "技能插槽已满.", 3, 255, 255, 255, false, (0), (0),
					(0));
			break;
		}
	}

	/**
	 * Routes one key. The negative codes are paired with the keypad digits 2, 8, 4, 6 and 5 (the
	 * MIDP KEY_NUM codes 50, 56, 52, 54, 53), so each pair works as up, down, left, right and
	 * select. -7 works as back, 1 and 3 switch tabs, and 7 and 9 switch heroes.
	 */
	void handleKey(int keyCode) {
		switch (keyCode) {
		case -7:
			// In tab 4 at menuState 1 the back key is ignored.
			if (menuState == 1 && tabIndex == TAB_SKILL) {
				break;
			}
			// Back first closes a dialog; only with no dialog does it change menuState or leave
			// the shop.
			if (this.busy) {
				this.busy = false;
			} else if (this.menuState == 0) {
				// Leaves the shop through two game state changes and a battleScreen state change,
				// in that order.
				onShow();
				this.game.changeState(12);
				this.game.changeState(10);
				this.game.battleScreen.changeState(20);
			} else if (this.menuState == 1) {
				this.menuState = 0;
				this.cursorPos[0] = 0;
				this.cursorPos[1] = 0;
				this.scrollOffset = 0;
			} else {
				switch (this.tabIndex) {
				case TAB_UPGRADE:
					handleUpgradeInput(keyCode);
					break;
				case TAB_EQUIP:
					handleEquipInput(keyCode);
					break;
				case TAB_BUY:
					handleBuyInput(keyCode);
					break;
				}
			}
			break;
		case -1:
		case 50:
		case -5:
		case 53:
			switch (this.tabIndex) {
			case TAB_UPGRADE:
				handleUpgradeInput(keyCode);
				break;
			case TAB_EQUIP:
				handleEquipInput(keyCode);
				break;
			case TAB_BUY:
				handleBuyInput(keyCode);
				break;
			case TAB_SELL:
				handleInvInput(keyCode);
				break;
			}
			break;
		case -4:
		case 54:
			// On the tab bar, right moves to the next tab, wrapping from 3 to 0. It is blocked
			// while the shared cursorController is in a mode above 0.
			if (this.menuState == 0) {
				if (this.game.cursorController.mode > 0) {
					break;
				}
				resetCursor();
				this.tabIndex++;
				if (this.tabIndex > 3) {
					this.tabIndex = 0;
				}
				// The buy list is built only when its tab is entered, so it always matches the
				// current filterType.
				if (this.tabIndex == TAB_BUY) {
					buildList();
				}
				if (this.tabIndex == TAB_SKILL) {
					this.menuState = 1;
				} else {
					this.menuState = 0;
				}
				// Cursor and scroll are cleared on every tab change so a stale index from the
				// previous grid is never used.
				this.cursorPos[0] = 0;
				this.cursorPos[1] = 0;
				this.scrollOffset = 0;
			} else {
				switch (this.tabIndex) {
				case TAB_UPGRADE:
					handleUpgradeInput(keyCode);
					break;
				case TAB_EQUIP:
					handleEquipInput(keyCode);
					break;
				case TAB_BUY:
					handleBuyInput(keyCode);
					break;
				case TAB_SELL:
					handleInvInput(keyCode);
					break;
				}
			}
			break;
		case -3:
		case 52:
			if (this.menuState == 0) {
				if (this.game.cursorController.mode > 0) {
					break;
				}
				resetCursor();
				this.tabIndex--;
				if (this.tabIndex < 0) {
					this.tabIndex = 3;
				}
				if (this.tabIndex == TAB_BUY) {
					buildList();
				}
				if (this.tabIndex == TAB_SKILL) {
					this.menuState = 1;
				} else {
					this.menuState = 0;
				}
				this.cursorPos[0] = 0;
				this.cursorPos[1] = 0;
				this.scrollOffset = 0;
			} else {
				switch (this.tabIndex) {
				case TAB_UPGRADE:
					handleUpgradeInput(keyCode);
					break;
				case TAB_EQUIP:
					handleEquipInput(keyCode);
					break;
				case TAB_BUY:
					handleBuyInput(keyCode);
					break;
				case TAB_SELL:
					handleInvInput(keyCode);
					break;
				}
			}
			break;
		case -2:
		case 56:
			switch (this.tabIndex) {
			case TAB_UPGRADE:
				handleUpgradeInput(keyCode);
				break;
			case TAB_EQUIP:
				handleEquipInput(keyCode);
				break;
			case TAB_BUY:
				handleBuyInput(keyCode);
				break;
			case TAB_SELL:
				handleInvInput(keyCode);
				break;
			}
			break;
		// Key 1 changes the tab backward at any menuState, but not while a dialog is open or the
		// cursorController mode is above 0.
		case 49:
			if (this.game.cursorController.mode > 0) {
				break;
			}
			if (this.busy) {
				break;
			}
			resetCursor();
			this.tabIndex--;
			if (this.tabIndex < 0) {
				this.tabIndex = 3;
			}
			if (this.tabIndex == TAB_BUY) {
				buildList();
			}
			if (this.tabIndex == TAB_SKILL) {
				this.menuState = 1;
			} else {
				this.menuState = 0;
			}
			this.cursorPos[0] = 0;
			this.cursorPos[1] = 0;
			this.scrollOffset = 0;
			break;
		// Key 3 is the forward version of key 1, wrapping from 3 to 0.
		case 51:
			if (this.game.cursorController.mode > 0) {
				break;
			}
			if (this.busy) {
				break;
			}
			resetCursor();
			this.tabIndex++;
			if (this.tabIndex > 3) {
				this.tabIndex = 0;
			}
			if (this.tabIndex == TAB_BUY) {
				buildList();
			}
			if (this.tabIndex == TAB_SKILL) {
				this.menuState = 1;
			} else {
				this.menuState = 0;
			}
			this.cursorPos[0] = 0;
			this.cursorPos[1] = 0;
			this.scrollOffset = 0;
			break;
		case 55:
			if (this.busy) {
				break;
			}
			// Cycles through the heroes in heroIds, wrapping at both ends.
			this.selectedHero--;
			// The hero changes without touching cursor or scroll. Example: with 3 heroes, going
			// back from 0 wraps to 2.
			if (this.selectedHero < 0) {
				this.selectedHero = this.heroCount - 1;
			}
			return;
		case 57:
			if (this.busy) {
				break;
			}
			this.selectedHero++;
			if (this.selectedHero >= this.heroCount) {
				this.selectedHero = 0;
			}
			return;
		}
	}

	/**
	 * Key handling for the upgrade tab. menuState 1 moves over the 2×5 stat grid, menuState 2
	 * chooses a target level for the highlighted stat, and select at menuState 2 buys every level
	 * up to the target at once.
	 */
	void handleUpgradeInput(int keyCode) {
		int cost = 0;
		switch (keyCode) {
		case -7:
			// Leaves level selection and discards the target.
			if (this.menuState == 2) {
				this.menuState = 1;
				this.animFrame = 0;
				this.cursorPos[1] = 0;
				this.scrollOffset = 0;
			}
			return;
		case -1:
		case 50:
			if (this.menuState == 1) {
				// Up moves one grid row (two stats). From stat 0 or 1 it returns to the tab bar
				// instead.
				if (this.cursorPos[0] >= 2) {
					this.cursorPos[0] -= 2;
				} else {
					this.menuState = 0;
				}
			}
			break;
		case -2:
		case 56:
			if (this.menuState == 0) {
				this.menuState = 1;
				this.cursorPos[0] = 0;
			} else if (this.menuState == 1) {
				// Down moves one grid row, but only from stats 0 to 7; stats 8 and 9 are the
				// bottom row and stay put.
				if (this.cursorPos[0] <= 7) {
					this.cursorPos[0] += 2;
				}
			}
			break;
		case -3:
		case 52:
			if (this.menuState == 1) {
				this.cursorPos[0]--;
				if (this.cursorPos[0] < 0) {
					this.cursorPos[0] = 0;
				}
			} else if (this.menuState == 2) {
				// The target cannot drop below the current level, so the range to pay for is never
				// empty going backwards.
				if (this.cursorPos[1] > this.statLevels[this.heroIds[this.selectedHero]][this.cursorPos[0]]) {
					this.cursorPos[1]--;
				}
			}
			break;
		case -4:
		case 54:
			if (this.menuState == 1) {
				this.cursorPos[0]++;
				if (this.cursorPos[0] > 9) {
					this.cursorPos[0] = 9;
				}
			} else if (this.menuState == 2) {
				this.cursorPos[1]++;
				// Target is capped at 5 for stat 4 and 10 for the others, matching the bar lengths
				// drawUpgradeTab draws.
				if (this.cursorPos[0] == 4) {
					if (this.cursorPos[1] > 5) {
						this.cursorPos[1] = 5;
					}
				} else {
					if (this.cursorPos[1] > 10) {
						this.cursorPos[1] = 10;
					}
				}
			}
			break;
		case -5:
		case 53:
			if (this.menuState == 0) {
				this.menuState = 1;
				this.cursorPos[0] = 0;
				this.animFrame = 0;
			} else if (this.menuState == 1) {
				this.menuState = 2;
				// The target starts at the current level, so the first right press offers one
				// level.
				this.cursorPos[1] = this.statLevels[this.heroIds[this.selectedHero]][this.cursorPos[0]];
				this.animFrame = 0;
			} else if (this.menuState == 2) {
				// Stat 4 uses upgradeCosts row 1 and a maximum of 5 levels. All other stats use row 0
				// and a maximum of 10. The purchase only happens when the target level is above
				// the current level and the summed cost is no more than the gold held.
				if (this.cursorPos[0] == 4) {
					// Example: stat 4 from level 1 to 3 costs 24000 + 48000 = 72000 and adds 1 × 3
					// to battleUnitManager's stat.
					for (int idx = this.statLevels[this.heroIds[this.selectedHero]][this.cursorPos[0]]; idx < this.cursorPos[1]; idx++) {
						cost += this.upgradeCosts[1][idx];
					}
					if (((cost <= this.game.battleUnitManager.getFunds())
							&& (this.statLevels[this.heroIds[this.selectedHero]][this.cursorPos[0]] < this.cursorPos[1]))
							&& (this.cursorPos[1] <= 5)) {
						// Only stat 4 also pushes the added amount to battleUnitManager. The added
						// amount is multiplier × target level, not multiplied by the difference
						// between levels.
						this.game.battleUnitManager.setStat(this.selectedHero, this.cursorPos[0], this.game.battleUnitManager.getCurrentStat(this.selectedHero, this.cursorPos[0]) + this.statMultiplier[this.cursorPos[0]] * this.cursorPos[1]);
						// The level is written before funds are reduced; both happen only after
						// the affordability check has passed.
						this.statLevels[this.heroIds[this.selectedHero]][this.cursorPos[0]] = this.cursorPos[1];
						this.game.battleUnitManager.setFunds(this.game.battleUnitManager.getFunds() - cost);
						this.menuState = 1;
						this.cursorPos[1] = 0;
					}
				} else {
					// Example: stat 2 from 0 to 2 costs 2000 + 6000 = 8000.
					for (int idx = this.statLevels[this.heroIds[this.selectedHero]][this.cursorPos[0]]; idx < this.cursorPos[1]; idx++) {
						cost += this.upgradeCosts[0][idx];
					}
					if ((cost <= this.game.battleUnitManager.getFunds()) && (this.statLevels[this.heroIds[this.selectedHero]][this.cursorPos[0]] < this.cursorPos[1])) {
						if (this.cursorPos[1] <= 10) {
							this.statLevels[this.heroIds[this.selectedHero]][this.cursorPos[0]] = this.cursorPos[1];
							this.game.battleUnitManager.setFunds(this.game.battleUnitManager.getFunds() - cost);
							this.menuState = 1;
							this.cursorPos[1] = 0;
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Key handling for the equip tab. menuState 1 picks a category (0 to 4 equipment, 5 skills),
	 * and menuState 2 picks a grid cell. Select on a cell equips or unequips the entry there, and
	 * the entry is found by counting eligible entries the same way drawEquipScreen does.
	 */
	void handleEquipInput(int keyCode) {
		int count = 0;
		switch (keyCode) {
		case -7:
			if (this.menuState == 2) {
				this.menuState = 1;
				this.animFrame = 0;
				this.cursorPos[1] = 0;
				this.scrollOffset = 0;
			}
			return;
		case -1:
		case 50:
			if (this.menuState == 2) {
				// Up in the grid scrolls back while scrolled; otherwise it moves up a row, or
				// returns to the tab bar from the top row.
				if (this.scrollOffset == 0) {
					if (this.cursorPos[1] > 7) {
						this.cursorPos[1] -= 8;
					} else {
						this.menuState = 0;
					}
				} else {
					this.scrollOffset--;
				}
			} else if (this.menuState == 1) {
				// Moving above category 0 goes back to the tab bar.
				this.cursorPos[0]--;
				if (this.cursorPos[0] < 0) {
					this.cursorPos[0] = 0;
					this.menuState = 0;
					this.scrollOffset = 0;
				}
			}
			break;
		case -2:
		case 56:
			if (menuState == 2) {
				// Counts the entries the grid shows for this category, so scrolling stops once the
				// last one is visible.
				for (int idx = 0; idx < this.inventoryCount; idx++) {
					if ((this.cursorPos[0] < 5 && this.cursorPos[0] * 16 <= this.inventory[idx]
							&& this.inventory[idx] < (this.cursorPos[0] + 1) * 16) && (slotStatus(idx, this.cursorPos[0]) != 1)) {
						count++;
					} else if (this.cursorPos[0] == 5 && this.inventory[idx] >= 80) {
						// Skills are counted as the list draws them: those no other hero wears.
						int found = 0;
						for (int slot = 5; slot < 9; slot++) {
							if (slotStatus(idx, slot) == 1) {
								found = 1;
								break;
							}
						}
						if (found == 0) {
							count++;
						}
					}
				}
				// The cursor moves down to row 2; after that each press scrolls one row while
				// entries remain. Example: 30 entries with scroll 0 gives 30 > 24, so it scrolls
				// to 1; the next press tests 30 > 32 and stops.
				if (this.cursorPos[1] < 16) {
					this.cursorPos[1] += 8;
				} else if (count > (this.scrollOffset + 3) * 8) {
					this.scrollOffset++;
				}
			} else if (menuState == 1) {
				// Changing category resets the scroll, because the new list has a different
				// length.
				if (this.cursorPos[0] < 5) {
					this.cursorPos[0]++;
					this.scrollOffset = 0;
				}
			} else if (this.menuState == 0) {
				this.menuState = 1;
				this.cursorPos[0] = 0;
				this.scrollOffset = 0;
			}
			break;
		case -3:
		case 52:
			if (this.menuState == 2) {
				// Left stays within the row; from column 0 it returns to the category column.
				if (this.cursorPos[1] % 8 > 0) {
					this.cursorPos[1]--;
				} else if (this.cursorPos[1] % 8 == 0) {
					this.menuState = 1;
					this.scrollOffset = 0;
				}
			}
			break;
		case -4:
		case 54:
			if (this.menuState == 1) {
				this.menuState = 2;
				this.cursorPos[1] = 0;
			} else if (this.menuState == 2) {
				this.cursorPos[1]++;
				// Right wraps within the row: cell 7 goes to 8, which is a multiple of 8, and
				// comes back to 0.
				if (this.cursorPos[1] % 8 == 0) {
					this.cursorPos[1] -= 8;
				}
			}
			break;
		case -5:
		case 53:
			if (this.menuState == 0) {
				this.menuState = 1;
			} else if (this.menuState == 1) {
				this.menuState = 2;
				this.cursorPos[1] = 0;
			} else if (this.menuState == 2) {
				if (this.busy) {
					this.busy = false;
				} else {
					// slotIndex counts eligible entries in inventory order until it reaches the
					// absolute cursor index, the same numbering the grid uses.
					int slotIndex = 0;
					for (int idx = 0; idx < this.inventoryCount; idx++) {
						if (this.cursorPos[0] < 5 && this.cursorPos[0] * 16 <= inventory[idx]
								&& this.inventory[idx] < (this.cursorPos[0] + 1) * 16) {
							if (this.cursorPos[1] + this.scrollOffset * 8 == slotIndex) {
								// Equipment toggles: selecting the hero's worn item empties the
								// slot, and selecting a free item puts it in the slot, replacing
								// whatever was there. Items worn by others do nothing.
								if (slotStatus(idx, this.cursorPos[0]) == 0) {
									this.equipSlots[this.heroIds[this.selectedHero]][this.cursorPos[0]] = -1;
									break;
								} else if (slotStatus(idx, this.cursorPos[0]) == 2) {
									this.equipSlots[this.heroIds[this.selectedHero]][this.cursorPos[0]] = idx;
									break;
								}
							}
							// Counting happens after the match test and skips items worn by
							// another hero, so the count stays in step with the grid.
							if (slotStatus(idx, this.cursorPos[0]) != 1) {
								slotIndex++;
							}
						} else if (this.cursorPos[0] == 5 && this.inventory[idx] >= 80) {
							if (this.cursorPos[1] + this.scrollOffset * 8 == slotIndex) {
								// Skill selection tries, in order: do nothing if another hero
								// wears it, unequip it if this hero wears it, replace a worn skill
								// of the same group, take the first empty skill slot, and finally
								// set busy to show the slots-full notice.
								int found = 0;
								for (int slot = 5; slot < 9; slot++) {
									if (slotStatus(idx, slot) == 1) {
										found = 1;
										break;
									}
								}
								if (found == 0) {
									for (int slot = 5; slot < 9; slot++) {
										if (slotStatus(idx, slot) == 0 && this.equipSlots[this.heroIds[this.selectedHero]][slot] == idx) {
											this.equipSlots[this.heroIds[this.selectedHero]][slot] = -1;
											found = 1;
											break;
										}
									}
								}
								if (found == 0) {
									// replace an equipped skill of the same group
									for (int slot = 5; slot < 9; slot++) {
										if ((slotStatus(idx, slot) == 2) && (found == 0) && (this.equipSlots[this.heroIds[this.selectedHero]][slot] >= 0)) {
											int oldSkill = this.inventory[this.equipSlots[this.heroIds[this.selectedHero]][slot]];
											// Groups 0 to 8 are compared here. Indexes 110 and 111
											// match no group in this loop, so they only go into an
											// empty slot. Example: skill 13 worn in slot 6 and
											// skill 20 selected are both group 2, so slot 6 now
											// holds the new one.
											for (int level = 0; level < 9; level++) {
												if ((this.levelThresholds[level] <= (oldSkill - 80) && (oldSkill - 80) < this.levelThresholds[level + 1])
														&& ((this.levelThresholds[level] <= (this.inventory[idx] - 80)) && ((this.inventory[idx] - 80) < this.levelThresholds[level + 1]))) {
													this.equipSlots[this.heroIds[this.selectedHero]][slot] = idx;
													found = 1;
													break;
												}
											}
										}
									}
								}
								if (found == 0) {
									int slot;
									for (slot = 5; slot < 9; slot++) {
										if (this.equipSlots[this.heroIds[this.selectedHero]][slot] == -1) {
											this.equipSlots[this.heroIds[this.selectedHero]][slot] = idx;
											break;
										}
									}
									// The loop ran off the end only if all four skill slots were
									// full.
									if (slot == 9) {
										this.busy = true;
									}
								}
							}
							// Counts this skill for the grid numbering after any change. The
							// changes only touch this hero's row, so whether another hero wears it
							// is unaffected.
							int found = 0;
							for (int slot = 5; slot < 9; slot++) {
								if (slotStatus(idx, slot) == 1) {
									found = 1;
									break;
								}
							}
							if (found == 0) {
								slotIndex++;
							}
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Key handling for the buy tab. Grid moves are ignored while the confirmation dialog is open,
	 * and left or right then flip the highlighted answer.
	 */
	void handleBuyInput(int keyCode) {
		switch (keyCode) {
		case -7:
			if (this.busy) {
				this.busy = false;
			}
			break;
		case -1:
		case 50:
			if (menuState == 1) {
				if (!this.busy) {
					// Up scrolls back while scrolled, moves up a row otherwise, and returns to the
					// tab bar from the top row.
					if (this.scrollOffset == 0) {
						if (this.cursorPos[1] > 7) {
							this.cursorPos[1] -= 8;
						} else {
							this.menuState = 0;
							this.scrollOffset = 0;
						}
					} else {
						this.scrollOffset--;
					}
				}
			}
			break;
		case -2:
		case 56:
			if (this.menuState == 0) {
				this.menuState = 1;
				this.cursorPos[1] = 0;
			} else {
				if (!this.busy) {
					// Down moves to row 2, then scrolls while listCount exceeds the rows shown.
					// Example: 36 entries allow scrolling to 1 (36 > 24) but not to 2 (36 > 32 is
					// true, so to 2 and then 36 > 40 stops).
					if (this.cursorPos[1] < 16) {
						this.cursorPos[1] += 8;
					} else if (this.listCount > ((this.scrollOffset + 3) * 8)) {
						this.scrollOffset++;
					}
				}
			}
			break;
		case -3:
		case 52:
			if (this.busy) {
				this.confirmMode = !this.confirmMode;
			} else if (this.menuState == 1) {
				this.cursorPos[1]--;
				// Left wraps within the row: 0 becomes −1 and then 7, and 8 becomes 7, which is 7
				// mod 8, and then 15.
				if ((this.cursorPos[1] % 8 == 7) || (this.cursorPos[1] < 0)) {
					this.cursorPos[1] += 8;
				}
			}
			break;
		case -4:
		case 54:
			if (this.busy) {
				this.confirmMode = !this.confirmMode;
			} else if (this.menuState == 1) {
				this.cursorPos[1]++;
				if (this.cursorPos[1] % 8 == 0) {
					this.cursorPos[1] -= 8;
				}
			}
			break;
		case -5:
		case 53:
			if (!this.busy) {
				if (this.menuState == 0) {
					this.menuState = 1;
				} else if (this.menuState == 1) {
					// Cells past the end of the list hold -1 from buildList, so selecting an empty
					// cell opens no dialog.
					if (this.listIds[this.cursorPos[1]] != -1 && this.listIds[this.cursorPos[1] + this.scrollOffset * 8] != -1) {
						ItemDef def;
						if (this.listIds[this.cursorPos[1] + this.scrollOffset * 8] < 80) {
							def = this.itemDefs[this.listIds[this.cursorPos[1] + this.scrollOffset * 8]];
						} else {
							def = this.skillDefs[this.listIds[this.cursorPos[1] + this.scrollOffset * 8] - 80];
						}
						if (def != null) {
							this.busy = true;
							this.confirmMode = true;
						}
					}
					break;
				}
			} else {
				ItemDef def;
				if (this.listIds[this.cursorPos[1] + this.scrollOffset * 8] < 80) {
					def = this.itemDefs[this.listIds[this.cursorPos[1] + this.scrollOffset * 8]];
				} else {
					def = this.skillDefs[this.listIds[this.cursorPos[1] + this.scrollOffset * 8] - 80];
				}
				// The purchase needs the yes answer, enough funds and room under 1023 entries. The
				// new id is appended, and the dialog closes whether the purchase happened or not.
				// Example: 12000 funds buying a 10000 item leaves 2000.
				if (this.confirmMode && this.game.battleUnitManager.getFunds() >= def.price && this.inventoryCount < 1023) {
					this.game.battleUnitManager.setFunds(this.game.battleUnitManager.getFunds() - def.price);
					this.inventory[this.inventoryCount] = this.listIds[this.cursorPos[1] + this.scrollOffset * 8];
					this.inventoryCount++;
				}
				this.busy = false;
			}
			break;
		}
	}

	/**
	 * Key handling for the sell tab, whose grid has eight columns and seven visible rows. Select
	 * on an entry opens the sell dialog, and select in the dialog sells the entry if the yes
	 * answer is highlighted.
	 */
	void handleInvInput(int keyCode) {
		switch (keyCode) {
		case -1:
		case 50:
			if ((this.menuState == 1) && !this.busy) {
				if (this.scrollOffset == 0) {
					if (this.cursorPos[1] > 7) {
						this.cursorPos[1] -= 8;
					} else {
						this.menuState = 0;
						this.scrollOffset = 0;
					}
				} else {
					this.scrollOffset--;
				}
			}
			return;
		case -2:
		case 56:
			if (this.menuState == 0) {
				this.menuState = 1;
				this.cursorPos[1] = 0;
				this.scrollOffset = 0;
			} else {
				if (!this.busy) {
					// The cursor moves down to row 6 (cells 48 to 55), then each press scrolls a
					// row while inventoryCount exceeds the 56-cell window.
					if (this.cursorPos[1] < 48) {
						this.cursorPos[1] += 8;
					} else if (this.inventoryCount > (this.scrollOffset + 7) * 8) {
						this.scrollOffset++;
					}
				}
			}
			break;
		case -3:
		case 52:
			if (this.busy) {
				this.confirmMode = !this.confirmMode;
			} else if (this.menuState == 1) {
				this.cursorPos[1]--;
				if ((this.cursorPos[1] % 8 == 7) || (this.cursorPos[1] < 0)) {
					this.cursorPos[1] += 8;
				}
			}
			break;
		case -4:
		case 54:
			if (this.busy) {
				this.confirmMode = !this.confirmMode;
			} else if (this.menuState == 1) {
				this.cursorPos[1]++;
				if (this.cursorPos[1] % 8 == 0) {
					this.cursorPos[1] -= 8;
				}
			}
			break;
		case -5:
		case 53:
			if (this.busy) {
				ItemDef def;
				if (this.inventory[this.cursorPos[1] + this.scrollOffset * 8] < 80) {
					def = this.itemDefs[this.inventory[this.cursorPos[1] + this.scrollOffset * 8]];
				} else {
					def = this.skillDefs[this.inventory[this.cursorPos[1] + this.scrollOffset * 8] - 80];
				}
				// Tier-6 entries are never sold. Others pay half their price, rounded down.
				if (this.confirmMode && def.tier != 6) {
					this.game.battleUnitManager.setFunds(this.game.battleUnitManager.getFunds() + def.price / 2);
					// Empties any slot that holds the sold position; in each hero row the search
					// stops at the first match.
					for (int row = 0; row < 12; row++) {
						for (int col = 0; col < 9; col++) {
							if (this.equipSlots[row][col] != -1 && this.equipSlots[row][col] == this.cursorPos[1] + this.scrollOffset * 8) {
								this.equipSlots[row][col] = -1;
								break;
							}
						}
					}
					this.inventory[this.cursorPos[1] + this.scrollOffset * 8] = -1;
					// shift the remaining items down and update references to them
					for (int idx = this.cursorPos[1] + this.scrollOffset * 8; idx < this.inventoryCount; idx++) {
						// Moves every later entry down one place and lowers each slot reference by
						// one. Going upward means a reference moved from idx+1 to idx is not
						// matched again. Example: selling position 3 of 6 turns a slot holding 5
						// into 4.
						for (int row = 0; row < 12; row++) {
							for (int col = 0; col < 9; col++) {
								if (this.equipSlots[row][col] != -1 && this.equipSlots[row][col] == idx + 1) {
									this.equipSlots[row][col] = idx;
									break;
								}
							}
						}
						// The last pass copies inventory[inventoryCount] into the old last cell,
						// which is within the array since inventoryCount stays at 1023 or below.
						this.inventory[idx] = this.inventory[idx + 1];
					}
					this.inventoryCount--;
				}
				this.busy = false;
			} else if (this.menuState == 0) {
				this.menuState = 1;
				this.scrollOffset = 0;
			} else {
				if (menuState == 1) {
					if (this.inventory[this.cursorPos[1] + this.scrollOffset * 8] != -1) {
						this.busy = true;
						this.confirmMode = true;
					}
				}
			}
			break;
		}
	}

	/**
	 * Clears the shared sub-state before each tab switch.
	 */
	void resetCursor() {
		this.subState = 0;
		tabState[0] = 0;
		tabState[1] = 0;
	}

	void onCursorMove(int row, int col) {
	}

	int getSelectedHero() {
		return this.selectedHero;
	}

	int getHeroId(int index) {
		return this.heroIds[index];
	}

	void onPause() {
	}

	/**
	 * Full value of one stat for the selected hero: battleView's value plus upgrades and skill
	 * bonus from calcStat.
	 */
	int getTotalStat(int statIndex) {
		return (this.game.battleView.getStats(this.heroIds[this.selectedHero])[statIndex]
				+ calcStat(this.heroIds[this.selectedHero], statIndex));
	}

	/**
	 * Key handling for a two-choice prompt. Left and right swap focus between 0 and 1 with wrap,
	 * select sets cursorController.mode to 0 for choice 0 or 6 for choice 1, and back resets focus
	 * to 1 and mode to 0. While mode is above 0, handleKey blocks tab switching.
	 */
	void handleMenu(int keyCode) {
		switch (keyCode) {
		case -7:
			this.game.cursorController.mode = 0;
			this.subState = 1;
			this.focusIndex = 1;
			this.game.battleScreen.setSelection(1);
			break;
		case -5:
		case 53:
			if (this.focusIndex == 0) {
				this.game.cursorController.mode = 0;
			} else {
				this.game.cursorController.mode = 6;
			}
			break;
		case -4:
		case 54:
			if (this.focusIndex + 1 > 1) {
				this.focusIndex = 0;
			} else {
				this.focusIndex++;
			}
			break;
		case -3:
		case 52:
			if (this.focusIndex - 1 < 0) {
				this.focusIndex = 1;
			} else {
				this.focusIndex--;
			}
			break;
		}
	}

	/**
	 * One catalog entry, shared by equipment and skills. tier runs 1 to 6: tier 6 is shown without
	 * a level and cannot be sold. iconIndex is 1-based, price is what buying costs and twice what
	 * selling pays, and bonusValue is what getBonus returns for a worn skill.
	 */
	class ItemDef {
		String name;
		int price;
		int level;
		int tier;
		int[] effects = new int[2];
		int iconIndex;
		String description;
		int bonusValue;

		/**
		 * Leaves every field at its default (null strings, zeros); used for the closing blank
		 * skill entry.
		 */
		public ItemDef() {
		}

		public ItemDef(String name, int price, int level, int tier, int effect1, int effect2, int iconIndex, String desc,
				int bonusValue) {
			this.name = name;
			this.price = price;
			this.level = level;
			this.tier = tier;
			this.effects[0] = effect1;
			this.effects[1] = effect2;
			this.iconIndex = iconIndex;
			this.description = desc;
			this.bonusValue = bonusValue;
		}
	}

}
