/*
 * Plays one two-sided combat exchange between the unit at game.commandSender index 0, read through
 * game.mapRenderer, and the unit at index 1, read through game.pathfinder. updateTurn steps side
 * from 0 to 4: it rolls hit and critical before each blow, swaps the sprite positions, and hands
 * control back to the game's previous state when the exchange ends. computeDamage turns attacker
 * and target stats into a figure kept in phase and subtracts it from the target, and applyDecay
 * subtracts a stats amount from the attacker's value 1. The draw methods render the two status
 * panels, the countdown-driven attack frames and the damage digits, all reading the shared side,
 * phase, timer2, actionCode and scale. The load methods must run before any drawing, because the
 * draw calls read the images they fill.
 */
import javax.microedition.lcdui.Image;

public class AnimationPlayer {

	/**
	 * Slots 3 and 4 of visualImages hold the two popup images; slots 0 to 2 come from the numbered
	 * "visual/ui/" loop.
	 */
	private static final short I_POPUP_VS_ENEMY			= 3;
	private static final short I_POPUP_VS_PLAYER	   	= 4;
	private static final short MAX_NUM_VISUAL_INDEX		= 5;
    /**
     * Used directly as an image index: slot 2 is the icon strip drawn beside the bars, and slot 1
     * (this value minus one) is the right-hand panel background.
     */
    private static final short MAX_NUM_BATTLE_INDEX		= 2;

	Game game;

	/**
	 * active gates everything drawFrame draws above layer 0; updateTurn clears it and sets paused
	 * on every side change.
	 */
	boolean animating, active, paused;

  	/**
  	 * side runs 0 to 4: odd sides (1 and 3) apply damage and draw hit effects, and even sides 0
  	 * and 2 roll hit and critical. timer2 counts damage-display frames and is -1 while nothing is
  	 * shown. scale is +1 or -1 and mirrors horizontal offsets and images.
  	 */
  	int level2, side, timer, timer2, scale, baseX;
	/**
	 * phase holds the damage last computed by computeDamage, which drawDamageNumbers then prints.
	 * actionCode is a frame countdown for drawAttackAnimation, where -1 or 0 means idle.
	 */
	int midOffset, accum, limit, phase, cycle, actionCode, pendingAction;
	
	int[] order = new int[8];
	int[][] table = new int[100][6];
	int[] counters = new int[7];
	int[] counters2 = new int[20];
	int[] counters3 = new int[15];
	int[] slots = new int[3];
	boolean[] flags = new boolean[9];
	
	int[][] offsetTable2 = {{14, 16, 18, 20, 22, 24, 25, 20, 15, 10, 5, 0},
									{ -14, -16, -18, -20, -22, -24, -25, -20, -15, -10, -5, 0},
									{ -48, -48, -22, -22, -36, -36},
									{ 0, 0, -26, -26, -12, -12}};
									
	int[] pattern = {0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 0};
	
    Image[] 	visualImages = new Image[MAX_NUM_VISUAL_INDEX];
	Image 		frameImage,
						imageDmg, imageDmg_cloud, imageDmg_defend, imageDmg_critical, imageDmgEff;
	/**
	 * The widths of these two images set how far each sprite sits from the view centre when
	 * updateTurn lays out a new blow.
	 */
	Image[]		imageArr  = new Image[2];
	/**
	 * drawAttackAnimation reads slots 0 to 5 of this array.
	 */
	Image[]		imageDmg_anim = new Image[34];
	
	boolean[]	hitFlags = new boolean[5];
	int[]		hitCounts = new int[2];
	int[]		cursors = new int[2];
	/**
	 * Both entries are read and written through their x and y fields, so each must already hold a
	 * GridPos before updateTurn or any draw method runs; the array itself starts as nulls.
	 */
	GridPos[] 	sprites = new GridPos[2];
	boolean[] 	cursorSet = new boolean[2];

	/**
	 * Key code 42 marks the current blow as a miss, which makes computeDamage return early and
	 * drawDamageNumbers show the miss cloud instead of digits.
	 */
	void handleKey(int key){
		switch (key) {
			case 42:
				game.commandSender.setMiss(true);
				break;
			default:
				break;
		}
	}

	/**
	 * Called when a side finishes. If the blow on side 1 or 3 left its target's value 0 at or
	 * below zero, the method only sets level2 to 41 and leaves side unchanged. Otherwise it
	 * advances side, resets the per-side counters and flags, and either sets up the next blow or
	 * ends the exchange, depending on the previous game state (6 or 7) and on isReversed.
	 */
	void updateTurn(){
		// set xong tren size nay, chuyen sang turn khac
		// kiem tra xem con character de thi hianh ko
		if( (side==1 && game.pathfinder.getValue(game.commandSender.getUnitIndex(1), 0) <= 0)
			|| (side==3 && game.mapRenderer.getValue(game.commandSender.getUnitIndex(0), 0) <= 0)){
			level2 = 41;
		}else{
			paused=true;
			active=false;
			// chuyen turn
			side++;

			// In state 7 the counter wraps from 4 back to 0, so both the 0-then-2 and the 2-then-0
			// orders can occur, as chosen by isReversed.
			if(game.getPreviousState()==7 && side == 4 ) side=0;

			for(int i=0;i<20;i++) 	counters2[i]=0;
			for(int i=0;i<15;i++) 	counters3[i]=0;
			for(int i=0;i<9;i++) 	flags[i] = false;

			for(int i=0;i<5;i++) 	hitFlags[i] = false;
			for(int i=0;i<2;i++) 	cursorSet[i] = false;

			// Setting actionCode and timer2 to -1 stops the attack frames and damage digits of the
			// finished side from being drawn on the new one.
			actionCode =-1;
			timer2 = -1;

			// These three cases are the moment a follow-up blow can start. Defending, skipping, or
			// a landed blow on side 0 by a type 13 unit at index 1 ends the exchange right away;
			// any other case sets up the next blow.
			if( ( game.getPreviousState() == 6 && side == 2 )
				||( game.getPreviousState() == 7 && side == 0 && !game.commandSender.isReversed() )
				||( game.getPreviousState() == 7 && side == 2 && game.commandSender.isReversed() ) ){

				if(game.commandSender.isDefending()|| game.commandSender.isSkipped()
					||( game.commandSender.isMiss()==false && side==0 && game.pathfinder.getUnit(game.commandSender.getUnitIndex(1)).type==13 )){
					clearPending();
					// The state is first set back to the previous one and may then be changed
					// again: to 13 when event 20 is ready, or to 5 when the event id is in the
					// listed set and a bonus is ready.
					game.changeState(game.getPreviousState());

					if( game.unitManager.getEventId() == 20 && game.combatState.isEventReady() == true ){
						game.changeState(13) ;
					}else
					if( game.unitManager.getEventId() == 5
						|| game.unitManager.getEventId() == 11
						|| game.unitManager.getEventId() == 15
						|| game.unitManager.getEventId() == 26
						|| game.unitManager.getEventId() == 27
						|| game.unitManager.getEventId() == 37
						|| game.unitManager.getEventId() == 41
						|| game.unitManager.getEventId() == 44
						|| game.unitManager.getEventId() == 45
						|| game.unitManager.getEventId() == 46
						|| game.unitManager.getEventId() == 49
						|| game.unitManager.getEventId() == 52
					){
						if(game.combatState.isBonusReady()){
							game.changeState(5);
						}

					}

				}else{
					// Images of the last blow are cleared and reloaded after the sprites swap
					// sides, so the new attacker's images are drawn for the new orientation.
					clearImages();
					clearWeaponImages();
					game.animator.reset();

					// sprites[0] goes right of centre by the width of imageArr[0], and sprites[1]
					// goes left of centre by the width of imageArr[1].
					sprites[0].x = game.getViewCenter().x + imageArr[0].getWidth();
					sprites[0].y = game.getViewCenter().y;

					sprites[1].x = game.getViewCenter().x - imageArr[1].getWidth();
					sprites[1].y = game.getViewCenter().y;

					// Flipping scale mirrors every scale-multiplied offset in drawAttackAnimation,
					// so the next blow faces the other way.
					if(scale == 1){
						scale = -1;
					}else{
						scale = 1;
					}

					loadImages();
					layoutWeapon();

					// Both results are cleared before rolling, so a miss or critical from the
					// previous blow never carries over.
					game.commandSender.setMiss(false);
					game.commandSender.setCritical(false);

					// A roll at or above the hit rate is a miss. On side 2 the rate is index 1's
					// hit rate as given; otherwise it is index 0's rate plus 10. A critical
					// happens when the roll is below the attacker's value 6 plus column 7 of its
					// stats row. For example, value 6 of 5 and a column of 10 gives a critical on
					// rolls 0 to 14.
					if(side == 2){
						// hit roll
						if(GUtils.random(100) >= ( game.commandSender.getHitRate(1)))
							game.commandSender.setMiss(true);

						// critical roll
						if(GUtils.random(100) < ( game.pathfinder.getValue(game.commandSender.getUnitIndex(1), 6)
						+ game.tileMap.stats[game.pathfinder.getUnit(game.commandSender.getUnitIndex(1)).type][game.commandSender.getLevel(1)][7]))
							game.commandSender.setCritical(true);
					}
					else{
						// hit roll
						if(GUtils.random(100) >= ( game.commandSender.getHitRate(0) + 10))
							game.commandSender.setMiss(true);

						// critical roll
						if(GUtils.random(100) < ( game.mapRenderer.getValue(game.commandSender.getUnitIndex(0), 6)
						+ game.tileMap.stats[game.mapRenderer.getUnit(game.commandSender.getUnitIndex(0)).type][game.commandSender.getLevel(0)][7]))
							game.commandSender.setCritical(true);
					}

				}

			}else if (( game.getPreviousState() == 6 && side == 4 )
				||( game.getPreviousState() == 7 && side == 2 && game.commandSender.isReversed() == false )
				||( game.getPreviousState() == 7 && side == 0 && game.commandSender.isReversed() == true ) ){

				// These cases mark the last blow of the exchange, so it ends the same way as the
				// early end above, with the same event checks.
				clearPending();
				game.changeState(game.getPreviousState());

				if( game.unitManager.getEventId() == 20 && game.combatState.isEventReady() == true ){
					game.changeState(13) ;
				}else
				if( game.unitManager.getEventId() == 5
					|| game.unitManager.getEventId() == 11
					|| game.unitManager.getEventId() == 15
					|| game.unitManager.getEventId() == 26
					|| game.unitManager.getEventId() == 27
					|| game.unitManager.getEventId() == 37
					|| game.unitManager.getEventId() == 41
					|| game.unitManager.getEventId() == 44
					|| game.unitManager.getEventId() == 45
					|| game.unitManager.getEventId() == 46
					|| game.unitManager.getEventId() == 49
					|| game.unitManager.getEventId() == 52
					){
					if(game.combatState.isBonusReady()){
						game.changeState(5);
					}

				}
			}

		}

	}

	
	/**
	 * Each numbered UI path is written to game.lastZone before that image is loaded.
	 */
	void loadUiImages() {

		
		for(int i=0;i<3;i++){
			game.lastZone= ("visual/ui/"+i);
			visualImages[i]=GUtils.loadImage(game.lastZone);
		}

		visualImages[I_POPUP_VS_ENEMY]=GUtils.loadImage("popup/vs/enemy");
		visualImages[I_POPUP_VS_PLAYER]=GUtils.loadImage("popup/vs/player");
		
		
	}

	
	/**
	 * Only visualImages is cleared here; the effect images have their own release method.
	 */
	void releaseImages() {

		for(int i=0;i<MAX_NUM_VISUAL_INDEX;i++){
			visualImages[i] = null;
		}
	}
	
	/**
	 * Draws two status panels, one for the index 1 unit on the left and one for the index 0 unit
	 * on the right. Each panel has a bar 45 wide for value 1 and a bar 75 wide for value 0, each
	 * with current/max numbers. On play areas narrower than 240, defH moves the left panel down by
	 * the area height minus 39: a height of 320 puts it at y 281.
	 */
	void drawHud2() {

		
		int defH=0;
		int deltaY = 6;
		if(game.getPlayArea().x<240) {
			defH = -39+game.getPlayArea().y;
		}

		int frameMouse = 2;
		// On side 1 the left panel shakes down 2 pixels with a white flash on every odd timer2
		// frame of a landed hit (timer2 % 2 == 1), and side 3 does the same for the right panel.
		if( side == 1 && timer2 > 0 && timer2 % frameMouse == frameMouse-1 && game.commandSender.isMiss()==false ) {
			GUtils.drawImageFlash(0, 0+2+defH, visualImages[0], 70, 1, 0, true, 50, 255, 255, 255);
		}else{
			GUtils.drawImageFlash(0, 0+defH, visualImages[0], 70, 1, 0, false, 0, 0, 0, 0);
		}
		GUtils.drawImage(73,9+defH,  visualImages[I_POPUP_VS_ENEMY], 100, 1, 0);

		GUtils.fillRect(1,12+defH+deltaY,47,5, 100,  74, 74, 0);
		GUtils.fillRect(2,13+defH+deltaY,47-2, 3,  100,  0, 34, 0);

		int w;
		// The bar width is current*45/max with integer division, so 30 of 60 gives 22. A max of
		// zero or less draws a full bar rather than dividing by zero.
		if ( game.pathfinder.getMaxValue(game.commandSender.getUnitIndex(1), 1) > 0) {
			w = (game.pathfinder.getValue(game.commandSender.getUnitIndex(1), 1) * 45) / game.pathfinder.getMaxValue(game.commandSender.getUnitIndex(1), 1);
		} else {
			w = 45;
		}
		GUtils.fillRect(2,13+defH+deltaY,w,3,100,  109, 183, 0);
		// Source x 24 in the icon strip picks the icon for the value 1 bar; source x 0, used
		// below, picks the icon for the value 0 bar.
		GUtils.drawRegion(1, 5+defH, 24, 13, visualImages[MAX_NUM_BATTLE_INDEX], 24, 0, 100, 1, 0);
		game.menuRenderer.drawNumber(2, 29, 5+defH+3, game.pathfinder.getValue(game.commandSender.getUnitIndex(1), 1), false, 3);
		game.menuRenderer.drawSlash(3, 44, 5+defH+3);
		game.menuRenderer.drawNumber(2, 44+4, 5+defH+3, game.pathfinder.getMaxValue(game.commandSender.getUnitIndex(1), 1), false, 3);
		GUtils.fillRect(1,26+defH+ (deltaY*2),77,5,100,  146, 0, 3);
		GUtils.fillRect(2,27+defH+ (deltaY*2),77-2,3,  100,  73, 1, 3);
		if ( game.pathfinder.getMaxValue(game.commandSender.getUnitIndex(1), 0) > 0) {
			w = (game.pathfinder.getValue(game.commandSender.getUnitIndex(1), 0) * 75) / game.pathfinder.getMaxValue(game.commandSender.getUnitIndex(1), 0);
		} else {
			w = 75;
		}
		GUtils.fillRect(2,27+defH+ (deltaY*2),w,3,100,  254, 0, 0);
		GUtils.drawRegion(1, 19+defH+ deltaY, 24, 13, visualImages[MAX_NUM_BATTLE_INDEX], 0, 0, 100, 1, 0);
		game.menuRenderer.drawNumber(2, 19, 19+defH + 9, game.pathfinder.getValue(game.commandSender.getUnitIndex(1), 0), false, 6);
		game.menuRenderer.drawSlash(3, 49, 19+defH + 9);
		game.menuRenderer.drawNumber(2, 49+4, 19+defH + 9, game.pathfinder.getMaxValue(game.commandSender.getUnitIndex(1), 0), false, 6);

		
		frameMouse = 2;
		if( side == 3 && timer2 > 0 && timer2 % frameMouse == frameMouse-1 && game.commandSender.isMiss()==false ) {
			GUtils.drawImageFlash(game.getPlayArea().x, 2, visualImages[MAX_NUM_BATTLE_INDEX-1], 70, 1, 24, true, 50, 255, 255, 255);
		}else{
			GUtils.drawImageFlash(game.getPlayArea().x, 0, visualImages[MAX_NUM_BATTLE_INDEX-1], 70, 1, 24, false, 0, 0, 0, 0);
		}
		// The right panel mirrors the left one, with every x measured back from the play-area
		// width.
		GUtils.drawImage(game.getPlayArea().x -55-12, 9, 
				visualImages[I_POPUP_VS_PLAYER],
				100, 1, 24);

		GUtils.fillRect(game.getPlayArea().x -48, 18,47,5,100,  74, 74, 0);
		GUtils.fillRect(game.getPlayArea().x -47, 18+1,47-2,3, 100,  0, 34, 0);

		int w2;
		if ( game.mapRenderer.getMaxValue(game.commandSender.getUnitIndex(0), 1) > 0) {
			w2 = (game.mapRenderer.getValue(game.commandSender.getUnitIndex(0), 1) * 45) / game.mapRenderer.getMaxValue(game.commandSender.getUnitIndex(0), 1);
		} else {
			w2 = 45;
		}
		GUtils.fillRect(game.getPlayArea().x -47, 18+1,w2,3,100,  109, 183, 0);
		GUtils.drawRegion(game.getPlayArea().x -48 -14, 5, 24, 13, visualImages[MAX_NUM_BATTLE_INDEX], 24, 0, 100, 1, 0);
		game.menuRenderer.drawNumber(2,  game.getPlayArea().x -48+12, 5+3, game.mapRenderer.getValue(game.commandSender.getUnitIndex(0), 1), false, 3);
		game.menuRenderer.drawSlash(3, game.getPlayArea().x -48+27, 5+3);
		game.menuRenderer.drawNumber(2, game.getPlayArea().x -48+27+4, 5+3, game.mapRenderer.getMaxValue(game.commandSender.getUnitIndex(0), 1), false, 3);
		GUtils.fillRect(game.getPlayArea().x -78, 26+ (deltaY*2),77,5,100,  146, 0, 3);
		GUtils.fillRect(game.getPlayArea().x -77, 27+ (deltaY*2),77-2,3,100,  73, 1, 3);
		if ( game.mapRenderer.getMaxValue(game.commandSender.getUnitIndex(0), 0) > 0) {
			w2 = (game.mapRenderer.getValue(game.commandSender.getUnitIndex(0), 0) * 75) / game.mapRenderer.getMaxValue(game.commandSender.getUnitIndex(0), 0);
		} else {
			w2 = 75;
		}
		GUtils.fillRect(game.getPlayArea().x -77, 27+ (deltaY*2),w2,3, 100,  254, 0, 0);
		GUtils.drawRegion(game.getPlayArea().x -78 -4, 19+ deltaY, 24, 13, visualImages[MAX_NUM_BATTLE_INDEX], 0, 0, 100, 1, 0);
		game.menuRenderer.drawNumber(2, game.getPlayArea().x -78+12, 19+9, game.mapRenderer.getValue(game.commandSender.getUnitIndex(0), 0), false, 6);
		game.menuRenderer.drawSlash(3, game.getPlayArea().x -78+42, 19+9);
		game.menuRenderer.drawNumber(2, game.getPlayArea().x -78+42+4, 19+9, game.mapRenderer.getMaxValue(game.commandSender.getUnitIndex(0), 0), false, 6);

	}
	
	/**
	 * Does nothing on a miss. On side 1 the attacker is index 0 and the target index 1; on any
	 * other side the roles swap. The only writes to unit values happen on sides 1 and 3.
	 */
	void computeDamage(){

		// vars holds: 0 base attack from stats column 0, 1 attacker's value 2 as a percent, 2 item
		// attack percent, 3 target's value 3 as a percent, 4 item defence percent, 5 defend bonus.
		int[] vars = new int[6];

		if(game.commandSender.isMiss())return;

		for(int i=0;i<6;i++){
			vars[i]=0;
		}

		if ( side == 1 ){
			vars[0]=game.tileMap.stats[game.mapRenderer.getUnit(game.commandSender.getUnitIndex(0)).type][game.commandSender.getLevel(0)][0] ;
			vars[1]=game.mapRenderer.getValue(game.commandSender.getUnitIndex(0), 2);
			// An item adds its value 4 only when its value 3 matches the role: 1 for the
			// attacker's item and 2 for the target's.
			if( game.unitManager.getItemValue(game.mapRenderer.getUnit(game.commandSender.getUnitIndex(0)).itemId, 3) == 1 ){
				vars[2]=game.unitManager.getItemValue(game.mapRenderer.getUnit(game.commandSender.getUnitIndex(0)).itemId, 4);
			}
			vars[3]=game.pathfinder.getValue(game.commandSender.getUnitIndex(1), 3);

			if( game.unitManager.getItemValue(game.pathfinder.getUnit(game.commandSender.getUnitIndex(1)).itemId, 3) == 2 ){
				vars[4]=game.unitManager.getItemValue(game.pathfinder.getUnit(game.commandSender.getUnitIndex(1)).itemId, 4);
			}
		}else{
			if( game.pathfinder.getUnit(game.commandSender.getUnitIndex(1)).type == 13 ){
				// A type 13 unit at index 1 attacking uses half of the target's max value 0 as its
				// base, instead of a stats row.
				vars[0]=game.mapRenderer.getMaxValue(game.commandSender.getUnitIndex(0), 0) / 2;
			}else{
				vars[0]=game.tileMap.stats[game.pathfinder.getUnit(game.commandSender.getUnitIndex(1)).type][game.commandSender.getLevel(1)][0];
			}
			vars[1]=game.pathfinder.getValue(game.commandSender.getUnitIndex(1), 2);

			if(game.unitManager.getItemValue(game.pathfinder.getUnit(game.commandSender.getUnitIndex(1)).itemId, 3) == 1){
				vars[2]=game.unitManager.getItemValue(game.pathfinder.getUnit(game.commandSender.getUnitIndex(1)).itemId, 4);
			}
			vars[3]=game.mapRenderer.getValue(game.commandSender.getUnitIndex(0), 3);
			if( game.unitManager.getItemValue(game.mapRenderer.getUnit(game.commandSender.getUnitIndex(0)).itemId, 3) == 2 ){
				vars[4]=game.unitManager.getItemValue(game.mapRenderer.getUnit(game.commandSender.getUnitIndex(0)).itemId, 4);
			}
		}
		vars[5]=game.commandSender.isDefending() == true ? 30 : 0;

		// Integer math, bonus first and reduction second. Base 100 with percents 20+10 gives 130;
		// a reduction of 25+0+30 gives 130-7150/100 = 130-71 = 59; a critical then gives 59+17 =
		// 76.
		phase = vars[0]+ vars[0] * (vars[1]+vars[2]) / 100;
		phase = phase - phase * (vars[3]+vars[4]+vars[5]) / 100;

		if(game.commandSender.isCritical()==true){
			phase = phase + phase * 30 / 100;
		}
		// fixed damage when the result is not positive
		if(phase<=0) phase = 50;

		if(side == 1){
			game.pathfinder.setValue(game.commandSender.getUnitIndex(1), 0, game.pathfinder.getValue(game.commandSender.getUnitIndex(1), 0)-phase);
		}else if(side == 3){
			game.mapRenderer.setValue(game.commandSender.getUnitIndex(0), 0, game.mapRenderer.getValue(game.commandSender.getUnitIndex(0), 0)-phase);
			// After index 0 is hit on side 3, a type 13 unit at index 1 has its value 0 set to
			// zero. wasAlive records whether that value was above zero just before.
			if( game.pathfinder.getUnit(game.commandSender.getUnitIndex(1)).type == 13 ){
				game.pathfinder.wasAlive = false;
				if( game.pathfinder.getValue(game.commandSender.getUnitIndex(1), 0) > 0 )game.pathfinder.wasAlive=true;
				game.pathfinder.setValue(game.commandSender.getUnitIndex(1), 0, 0);
			}
		}


	}

    /**
     * On side 0 index 0 loses stats column 2 from its value 1, and on side 2 index 1 does; other
     * sides leave both values unchanged.
     */
    void applyDecay() {


        if( side == 0 ){
            game.mapRenderer.setValue(game.commandSender.getUnitIndex(0), 1,
					game.mapRenderer.getValue(game.commandSender.getUnitIndex(0), 1)- game.tileMap.stats[game.mapRenderer.getUnit(game.commandSender.getUnitIndex(0)).type][game.commandSender.getLevel(0)][2]);
        }else if( side == 2 ){
            game.pathfinder.setValue(game.commandSender.getUnitIndex(1), 1,
					game.pathfinder.getValue(game.commandSender.getUnitIndex(1), 1)-game.tileMap.stats[game.pathfinder.getUnit(game.commandSender.getUnitIndex(1)).type][game.commandSender.getLevel(1)][2]);
        }
    }

	/**
	 * Effect image loads, needed before drawDamageNumbers and the three effect drawers run.
	 */
	void loadEffectImages() {

		imageDmg = GUtils.loadImage("visual/eff/num");
		imageDmg_cloud = GUtils.loadImage("visual/eff/miss");
		imageDmg_defend = GUtils.loadImage("visual/eff/defend");
		imageDmg_critical= GUtils.loadImage("visual/eff/critical");
		imageDmgEff= GUtils.loadImage("visual/eff/dmgeff");

	}
	
	void releaseEffectImages() {
		imageDmg = null;
		imageDmg_cloud = null;
		imageDmg_defend = null;
		imageDmg_critical=null;
		imageDmgEff=null;
	}
	
	// draw so damage
	void drawDamageNumbers() {


		// Each call draws one frame and then advances timer2, so timer2 is both the reveal counter
		// for the digits and the frame number passed to the effect drawers.
		int digits;
		int divisor;
		int temp, temp2;

		GridPos position = new GridPos();

		// A negative timer2, as left by updateTurn, hides the display until it is set to zero or
		// above.
		if( timer2 < 0 ) return;
		// The number appears 10 pixels inward from the struck sprite and 40 pixels above the view
		// centre.
		if(side == 1){
			position.x = sprites[1].x+10;
		}else{
			position.x = sprites[0].x-10;
		}
		position.y = game.getViewCenter().y - 40;

		//cloud
		if(game.commandSender.isMiss()){
			// On a miss only the cloud is drawn, and no digits.
			drawMissEffect(position.x, position.y,timer2);
		}else{
			//critical
			if(game.commandSender.isCritical()){
				drawCriticalEffect(position.x, position.y,timer2);
			}

			//defend
			if(game.commandSender.isDefending()){
				drawDefendEffect(position.x, position.y,timer2);
			}

			// count the digits of the damage
			digits = 0;
			// The do-while counts 0 as one digit, so a damage of 0 still prints "0".
			temp = phase;
			do{
				digits++;
				temp/=10;
			}while(temp>0);

			// divisor becomes 10^(digits-1), which picks the leading digit first: for 76, divisor
			// 10 gives 76/10%10 = 7.
			temp2 = 0;
			divisor = 1;

			for(int i=0;i<digits-1;i++){
				divisor *= 10;
			}

			// digits appear one per frame
			if(timer2 < digits){
				// While timer2 is below the digit count, only the first timer2 digits show. For
				// 76, frame 0 shows nothing, frame 1 shows "7", and from frame 2 on the last digit
				// comes from phase%10 = 6.
				for(int i=0;i<timer2;i++){
					if(divisor > 0){
						// Each glyph is 17 wide and taken from source x digit*17. Starting at x
						// minus digits*8 roughly centres the row, which is 17*digits wide.
						GUtils.drawRegion(position.x-digits*8 + i*17, position.y, 17, 13,  imageDmg, phase/divisor%10*17, 0, 100, 1, 3);
					}
					divisor /= 10;
				}
			}
			else
				for(int i=0;i<digits;i++){

					if(i < digits-1){
						if(divisor > 0){
							GUtils.drawRegion(position.x-digits*8 + i*17, position.y, 17, 13,  imageDmg, phase/divisor%10*17, 0, 100, 1, 3);
						}
						divisor /= 10;
					}else{
						GUtils.drawRegion(position.x-digits*8 + i*17, position.y, 17, 13,  imageDmg, phase%10*17, 0, 100, 1, 3);
					}
				}
		}
		timer2++;
	}

	/**
	 * Frames 0 to 2 reveal 11, 14 and 21 pixels of the cloud from its left edge, frame 3 flashes
	 * it white, and later frames draw it whole.
	 */
	void drawMissEffect(int x, int y, int kind){
        if(kind ==0){
			GUtils.drawRegion(x, y, 11, 9, imageDmg_cloud, 0, 0, 100, 1, 3);
        }else if(kind ==1){
			GUtils.drawRegion(x, y, 14, 9, imageDmg_cloud, 0, 0, 100, 1, 3);
        }else if(kind ==2){
			GUtils.drawRegion(x, y, 21, 9, imageDmg_cloud, 0, 0, 100, 1, 3);
        }else if(kind ==3){
			GUtils.drawImageFlash(x, y, imageDmg_cloud, 100, 1, 3,true, 50, 255, 255, 255);
		}else{
			GUtils.drawImage(x, y, imageDmg_cloud, 100, 1, 3);
		}
	}

    void drawCriticalEffect(int x, int y, int kind){
		// The critical label, 30 pixels above the number, flashes on frames 0, 2 and 4 and then
		// stays steady.
		if(kind < 5 && kind % 2 == 0){
			GUtils.drawImageFlash(x, y-30, imageDmg_critical, 100, 1, 3,true, 50, 255, 255, 255);
		}else{
			GUtils.drawImage(x, y-30, imageDmg_critical, 100, 1, 3);
		}
	}

    void drawDefendEffect(int x, int y, int kind){

		// The defend label sits 18 pixels above the number and widens over frames 0 to 4 (8, 15,
		// 22, 29, 37 pixels) before it is drawn whole.
		int deltaY = -18;
        if(kind ==0){
			GUtils.drawRegion(x, y+deltaY, 8, 9, imageDmg_defend, 0, 0, 100, 1, 3);
        }else if(kind ==1){
			GUtils.drawRegion(x, y+deltaY, 15, 9, imageDmg_defend, 0, 0, 100, 1, 3);
        }else if(kind ==2){
			GUtils.drawRegion(x, y+deltaY, 22, 9, imageDmg_defend, 0, 0, 100, 1, 3);
		}else if(kind ==3){
			GUtils.drawRegion(x, y+deltaY, 29, 9, imageDmg_defend, 0, 0, 100, 1, 3);
		}else if(kind ==4){
			GUtils.drawRegion(x, y+deltaY, 37, 9, imageDmg_defend, 0, 0, 100, 1, 3);
        }else{
			GUtils.drawImage(x, y+deltaY, imageDmg_defend, 100, 1, 3);
		}
	}

    /**
     * Draws only on the damage sides (1 and 3) while actionCode counts down above zero and the
     * blow hit. index picks the struck sprite: 1 on side 1, 0 on side 3.
     */
    void drawAttackAnimation(int kind) {

		int temp;
		int index;
		if((side == 1 || side == 3)&& actionCode > 0 && game.commandSender.isMiss()==false){

			if(side == 1) index = 1;
			else	index = 0;

			// At actionCode 6 game.handleResize(1,50) is called. A critical on side 1 then whites
			// out the screen at 6, and at 5 blacks it out and draws imageDmgEff over the struck
			// sprite.
			if(actionCode == 6){
				game.handleResize(1,50);
			}

			// flash the background on a critical hit
			if(side == 1 ){

				if(game.commandSender.isCritical()){

					if(actionCode ==(6) ){
						GUtils.fillRect(0, 0, game.getPlayArea().x, game.getPlayArea().y, 100, 255, 255, 255);
					}else if(actionCode ==5){
						GUtils.fillRect(0, 0, game.getPlayArea().x, game.getPlayArea().y, 100, 0, 0, 0);
						GUtils.drawImage(sprites[index].x, game.getViewCenter().y, this.imageDmgEff, 100, 1, 3);
					}
				}
			}

			switch(kind){
			case 0:
				// actionCode counts down, so values above 3 are the early frames. Starting at 6,
				// frames 6 to 4 draw anim 0, 1 and 4, and frames 3 to 1 draw anim 2, 3 and 5; on
				// side 3 the pair is shifted 45 pixels left.
				if(actionCode > 3){
					GUtils.drawImage(sprites[index].x + scale*15, sprites[index].y - 15, imageDmg_anim[0], 100, scale, 3);
					GUtils.drawImage(sprites[index].x + scale*15, sprites[index].y + 15, imageDmg_anim[1], 100, scale, 3);
					GUtils.drawImage(sprites[index].x, sprites[index].y, imageDmg_anim[4], 100, scale, 3);
				}else{
					if(side == 1){
						GUtils.drawImage(sprites[index].x, sprites[index].y - 30, imageDmg_anim[2], 100, scale, 6);
						GUtils.drawImage(sprites[index].x, sprites[index].y + 30, imageDmg_anim[3], 100, scale, 6);
					}else{
						GUtils.drawImage(sprites[index].x - 45, sprites[index].y - 30, imageDmg_anim[2], 100, scale, 6);
						GUtils.drawImage(sprites[index].x - 45, sprites[index].y + 30, imageDmg_anim[3], 100, scale, 6);
					}
					GUtils.drawImage(sprites[index].x, sprites[index].y, imageDmg_anim[5], 100, scale, 3);
				}
				break;
			case 1:
				// From 6 the sequence is 6 (mod 2: two pieces), 5 and 4 (the final piece), 3
				// (first piece), 2 (two pieces) and 1 (a pair placed further down).
				temp = actionCode %4;

				if(temp == 3){
					GUtils.drawImage(sprites[index].x - scale*15,
																	sprites[index].y, imageDmg_anim[0], 100, 1, 3);
				}else if(temp == 2){
					GUtils.drawImage(sprites[index].x - scale*15,
																	sprites[index].y, imageDmg_anim[1], 100, 1, 3);
					GUtils.drawImage(sprites[index].x + scale*7,
																	sprites[index].y - 14, imageDmg_anim[0], 100, 1, 3);
				}else if(actionCode == 1){
					GUtils.drawImage(sprites[index].x + scale*7,
																	sprites[index].y - 14, imageDmg_anim[1], 100, 1, 3);
					GUtils.drawImage(sprites[index].x - scale*7,
																	sprites[index].y + 13, imageDmg_anim[0], 100, 1, 3);
				}else{
					GUtils.drawImage(sprites[index].x - scale*7,
																	sprites[index].y + 13, imageDmg_anim[1], 100, 1, 3);
				}
				break;
			case 2:
				// Frames above 3 show a 16x31 region of anim 0, and later frames a 12x23 region of
				// anim 1.
				if(actionCode > 3){
					GUtils.drawRegion(sprites[index].x, sprites[index].y, 16, 31, imageDmg_anim[0], 0, 0, 100, 1, 3);
				}else{
					GUtils.drawRegion(sprites[index].x, sprites[index].y, 12, 23, imageDmg_anim[1], 0, 0, 100, 1, 3);
				}

				break;
			default:
				break;
			}
		}

		// The countdown runs on every call, even on miss or even-side frames when nothing is
		// drawn, so the frame count does not depend on whether the blow is visible.
		if(actionCode > 0)
			actionCode--;
    }

	
    void onEnter() {

    }


    void onLeave() {

    }

	
	/**
	 * Layer 0 is always drawn. Layer 1 and the level2 step run only while active, so after
	 * updateTurn clears active only layer 0 shows until something reactivates it.
	 */
	void drawFrame(){

		drawLayer(0);

		if( this.active == true ) {
			drawLayer(1);

			switch (this.level2) {
			case 1:
				drawTail();
				break;
			case 4:
				drawPart(1);
				break;
			case 24:
			case 8:
				drawMiddle();
				break;
			case 9:
			case 10:
				dispatchGoto();
				break;
			case 23:
			case 14:
				checkDone();
				break;
			}
		}
	}

}
