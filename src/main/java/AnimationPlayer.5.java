/*
 * Drives frame-by-frame attack and scene animations. runState picks a routine from level2, and
 * each routine first draws through ByteUtil and helper draw calls, then, unless paused, advances
 * its own step counters. The routines share counters2 as scratch state: counters2[0] is usually
 * the step index and the other slots hold sub-frames, repeat counts or offsets, while flags[0]
 * marks that a sequence has started. Odd sides register a hit through computeDamage once while
 * actionCode is -1, and they wait for timer2 before finishing. Each sequence ends with updateTurn;
 * odd sides then reposition sprites and, in some routines, rewind counters2[0].
 */
import javax.microedition.lcdui.Image;

/**
 * Keeps all animation state in package-visible fields, which the routines below read and overwrite
 * directly from frame to frame.
 */
public class AnimationPlayer
{
    int offset;
	int timer;
	/**
	 * Zeroed when a hit is registered; an odd side may end its sequence only once this exceeds 10.
	 */
	int timer2;
    int timer3;
    int baseX;
	int remaining;
	/**
	 * Multiplier for horizontal offsets and movement steps; limit and runPhase also pass it
	 * straight to ByteUtil as a draw argument.
	 */
	int scale;
    int frameLimit;

	
    /**
     * In scenes 27 and 31 this adds layer 1 on top of the side's own layer.
     */
    boolean active;
    boolean active2;
    /**
     * When true, the routines still draw but skip every counter and position update, so the frame
     * freezes.
     */
    boolean paused;
    boolean animating;
    boolean finished;
    /**
     * Only index 1 is touched here: step 0 clears it in scene 33, and it is set again when an odd
     * side finishes outside scene 33.
     */
    boolean cursorSet[] = new boolean[2];
    
    Game game;
    
	Image background;
	Image bigImage;
	Image images[] = new Image[34];
	Image[] boosterImages = new Image[4];
	Image[] armorImages = new Image[4];
	/**
	 * Their widths set the key x positions in advanceSprites, one image per sprite index.
	 */
	Image[] arrowImages = new Image[2];

	/**
	 * Index 0 is animated for sides 0 and 1, index 1 for sides 2 and 3.
	 */
	GridPos[] sprites = new GridPos[2];

	
    int delays[] = {87, 162, 248, 220, 50, 184, 106, 200, 133, 110, 132, 240, 68, 184, 140, 90, 210, 156, 20, 180, 138, 152, 194, 152, 166, 145, 187, 174, 279, 205, 215, 229, 253, 184, 279, 164, 170, 256, 123, 123};
    int heights[] = {0,1,2,3,4,3,4,3,4,3,4,3,4,3,4,3,2,1,0,0};
    int pattern[] = {0,1,2,1,2,1,2,1,2,1,2,1,2,1,2,1,2,1,0,0};
	int accum;
	int count;
    int counters[] = new int[7];
    /**
     * Shared scratch for whichever routine is running. In updateTiles, slots i, i+4 and i+8 hold
     * each track's frame, x offset and lift; elsewhere [0] is the step and [1] a sub-frame or
     * segment count.
     */
    int counters2[] = new int[20];
    int offsets[] = new int[3];

	int phase;
	int nearOffset;
	int level2;
	/**
	 * -1 means no hit is registered for the current pass; the routines set it to 6 when they call
	 * computeDamage, and odd sides set it back to -1 when they restart.
	 */
	int actionCode;
	
	int level;
	/**
	 * Values 0 to 3 are tested: side >= 2 selects sprites[1], and odd values take the path that
	 * registers a hit and then waits on timer2.
	 */
	int side;
	int mode;
	
    int[][] history2 = new int[100][6];
    
    /**
     * flags[0] marks that a sequence has begun; updateTiles also uses flags[1] to flags[3] to
     * switch on its extra tracks.
     */
    boolean flags[] = new boolean[9];
    
    /**
     * Only index 1 is moved here. It follows the active sprite and bobs twice as far vertically.
     */
    GridPos[] enemySprites = new GridPos[2];
    int[] laneState = new int[2];
    
    // dispatches the per-frame work for the current scene
    void runState()
    {
        // Any level2 value not listed does nothing, so an unknown scene draws and updates nothing
        // this frame.
        switch(level2)
        {
            case 9:
                drawBoard();
                break;
                
            case 10:
                renderStage();
                break;
                
            case 17:
                updateMoving();
                break;
                
            case 24:
            case 25:
            case 26:
            case 35:
                drawSprites();
                break;
                
            case 7:
                updateLauncher();
                break;
                
            case 6:
                updateLanes3();
                break;
                
            case 12:
                updateLanes();
                break;
                
            case 5:
                updateWalker();
                break;
                
            case 4:
                updateMover();
                break;
                
            case 13:
                updateCar();
                break;
                
            case 18:
                updateLanes2();
                break;
                
            case 14:
            case 23:
                updateScene();
                break;
                
            // The layer is chosen by side: layer 0 for side 0 and layer 2 for side 1. Sides 2 and
            // 3 draw only the optional layer 1.
            case 31:
            case 27:
            	if (side == 0) drawLayer(0);
            	if (side == 1) drawLayer(2);
            	if (active) drawLayer(1);
                break;
                
            case 8:
                drawSprites();
                break;
                
            case 15:
                update();
                break;
                
            case 16:
                render();
                break;
                
            case 32:
                renderLevel();
                break;
                
            case 29:
                playScene1();
                break;
                
            case 30:
                drawPlayer();
                break;
                
            case 20:
                animate();
                break;
                
            case 28:
                drawObstacles();
                break;
                
            case 22:
            case 21:
                runSpawnCycle();
                break;
                
            case 19:
                update2();
                break;
                
            // These three scenes share runPhase; inside it, level2 still changes offsets and
            // whether the extra cycling image is drawn.
            case 11:
            case 3:
            case 33:
                runPhase();
                break;
                
            case 1:
                limit();
                break;
                
            case 2:
                updateTiles();
                break;
                
            case 41:
                tick();
                break;
                
            case 40:
                renderTriple();
                break;
                
            case 39:
                renderTicker();
                break;
                
            case 38:
                renderPair();
                break;
                
            case 37:
                renderTrack();
                break;
        }
    }
    
    /**
     * Plays a sequence driven by counters2[0]. Steps 0-3 shake the sprite while drawing images
     * 5-8, steps 4-6 slide it forward while drawing images 9-11, steps 4-7 also draw three beams,
     * and step 8 draws a trail of whole images. Once counters2[0] passes 10 the turn ends; for odd
     * sides this waits until timer2 also exceeds 10.
     */
    void playScene1()
    {
        // Three beam origins relative to sprites[0]. They are rebuilt on every call, so the upward
        // shift for odd sides is applied fresh each frame and never accumulates.
        GridPos[] lls = new GridPos[3];
        lls[0] = new GridPos(0, 5);
        lls[1] = new GridPos(-3, 12);
        lls[2] = new GridPos(3, 9);
        
        // Sides 0 and 1 use index 0 and sides 2 and 3 use index 1, both for drawing here and for
        // movement in the other routines.
        int spriteIndex;
        if(this.side >= 2)
        {
            spriteIndex = 1;
        }
        else
        {
            spriteIndex = 0;
        }
        
        // Drawing always happens, even when paused, and it comes before the counter updates, so
        // each frame shows the state left by the previous update.
        drawUnitFlash();
        drawUnits();
        drawAttackAnimation(1);
        
        if(flags[0] != false)
        {
            if(counters2[0] < 4)
            {
                ByteUtil.drawImage(sprites[spriteIndex].x - 40 * scale, sprites[0].y + 10, images[5 + counters2[0]], 100, 1, 3);
            }
            else
            {
                if(counters2[0] < 7)
                {
                    // Worked: the image sits 37 scaled units left of the sprite at step 4, 32 at
                    // step 5 and 27 at step 6, so it creeps right by 5 units per step.
                    ByteUtil.drawImage(sprites[spriteIndex].x + (-37 + (counters2[0] - 4) * 5) * scale, sprites[0].y + 10, images[5 + counters2[0]], 100, 1, 3);
                }
                
                if(counters2[0] < 8)
                {
                    for(int i = 0; i < 3; ++i)
                    {
                        // Odd sides lift each beam by 10 pixels.
                        if(this.side % 2 == 1)
                        {
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                        }
                        
                        // Each beam has a 14-wide head cut from images[3] at source x 26. Behind
                        // it come counters2[1] body pieces, each 12 wide from source x 14, laid
                        // leftward 12 scaled units apart starting 60 units left of the sprite plus
                        // the beam's own offset.
                        ByteUtil.drawRegion(sprites[0].x + (-47 + lls[i].x) * scale, sprites[0].y + lls[i].y, 14, 6, images[3], 26, 0, 100, 1, 3);
                        
                        for(int segment = 0; segment < counters2[1]; ++segment)
                        {
                            ByteUtil.drawRegion(sprites[0].x + (-60 + lls[i].x - segment * 12) * scale, sprites[0].y + lls[i].y, 12, 6, images[3], 14, 0, 100, 1, 3);
                        }
                    }
                }
                else if(counters2[0] == 8)
                {
                    for(int i = 0; i < 3; ++i)
                    {
                        if(this.side % 2 == 1)
                        {
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                        }
                        
                        for(int segment = 0; segment < counters2[1]; ++segment)
                        {
                            // At step 8 the trail is made of whole images[4] copies spaced 66
                            // scaled units apart, one row per beam origin.
                            ByteUtil.drawImage(sprites[0].x + (-47 + lls[i].x - segment * 66) * scale, sprites[0].y + lls[i].y, images[4], 100, 1, 3);
                        }
                    }
                }
            }
        }
        
        drawDamageNumbers();
        
        if(!paused)
        {
            if(flags[0] != false)
            {
                // Even sides call applyDecay once, on the first unpaused frame of the sequence.
                if(this.side % 2 == 0 && counters2[0] == 0)
                {
                    applyDecay();
                }
                
                // Steps 4 to 7 push both sprites 5 scaled units per frame, 20 units in all.
                if(4 <= counters2[0] && counters2[0] < 8)
                {
                    sprites[0].x += 5 * scale;
                    enemySprites[1].x += 5 * scale;
                }
                
                // Steps 0 to 3 bob the sprite down one pixel and back up while enemySprites[1]
                // moves two pixels, so after four frames both are back at their starting height.
                if(counters2[0] < 4)
                {
                    if(counters2[0] % 2 == 0)
                    {
                        ++sprites[0].y;
                        enemySprites[1].y += 2;
                    }
                    else
                    {
                        --sprites[0].y;
                        enemySprites[1].y -= 2;
                    }
                }
                
                if(this.side % 2 == 1)
                {
                    for(int i = 0; i < 3; ++i)
                    {
                        --lls[i].y;
                        --lls[i].y;
                        --lls[i].y;
                        --lls[i].y;
                        --lls[i].y;
                        --lls[i].y;
                        --lls[i].y;
                        --lls[i].y;
                        --lls[i].y;
                        --lls[i].y;
                    }
                }
                
                // computeDamage runs only while actionCode is -1, so a registered hit is not
                // counted again before the reset below; timer2 restarts here and gates the ending.
                if(this.side % 2 == 1 && counters2[0] == 4 && this.actionCode == -1)
                {
                    this.actionCode = 6;
                    this.timer2 = 0;
                    computeDamage();
                }
                
                ++counters2[0];
                // Every beam and trail drawn from step 4 onward therefore uses 100 body segments.
                counters2[1] = 100;
                
                // Even sides end as soon as counters2[0] passes 10; odd sides also need timer2
                // above 10.
                if(this.side % 2 == 0 || this.side % 2 == 1 && this.timer2 > 10)
                {
                    if(counters2[0] > 10)
                    {
                        updateTurn();
                        
                        // Odd sides put both sprites back at the view center x plus the scaled
                        // play-area width, and set actionCode back to -1 so the next hit can
                        // register.
                        if(this.side % 2 == 1)
                        {
                            sprites[0].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                            enemySprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                            this.actionCode = -1;
                        }
                    }
                }
            }
            else
            {
                // Until flags[0] is set, updateWeaponState(1) handles the frame instead of the
                // step counters.
                updateWeaponState(1);
            }
        }
    }
    
    /**
     * Runs a longer beam sequence over counters2[0] from 0 to 20. Steps 0-7 shake the sprite while
     * cycling images 5-8, steps 8-17 draw beam pieces whose height changes with the step, and
     * steps 11-14 slide forward. Unlike playScene1, every draw uses sprites[spriteIndex] and
     * passes scale to ByteUtil.
     */
    void limit()
    {
        int spriteIndex;
        if(this.side >= 2)
        {
            spriteIndex = 1;
        }
        else
        {
            spriteIndex = 0;
        }
        
        drawUnitFlash();
        drawUnits();
        drawAttackAnimation(1);
        
        if(flags[0] != false)
        {
            if(counters2[0] < 8)
            {
                // counters2[0] % 4 loops through images 5 to 8 twice over the first eight steps.
                ByteUtil.drawImage(sprites[spriteIndex].x - 40 * scale, sprites[spriteIndex].y + 10, images[5 + counters2[0] % 4], 100, scale, 3);
            }
            else
            {
                if(11 <= counters2[0] && counters2[0] < 14)
                {
                    // Steps 11-13 draw images 9-11 at 37, 32 and 27 scaled units left of the
                    // sprite.
                    ByteUtil.drawImage(sprites[spriteIndex].x + (-37 + (counters2[0] - 11) * 5) * scale, sprites[spriteIndex].y + 10, images[counters2[0] - 2], 100, scale, 3);
                }
                
                // Piece height follows the step: 6 at steps 8 and 16, 18 at 9 and 15, 32 at 10, 12
                // and 14, and 66 at 11 and 13. The beam grows, pulses between its two tallest
                // forms and then shrinks, and step 17 replaces it with whole images[4] copies.
                switch(counters2[0])
                {
                    case 8:
                    case 16:
                        ByteUtil.drawRegion(sprites[spriteIndex].x - 47 * scale, sprites[spriteIndex].y + 10, 14, 6, images[3], 26, 0, 100, scale, 3);
                        
                        for(int i = 0; i < counters2[1]; ++i)
                        {
                            ByteUtil.drawRegion(sprites[spriteIndex].x + (-60 - i * 12) * scale, sprites[spriteIndex].y + 10, 12, 6, images[3], 14, 0, 100, scale, 3);
                        }
                        
                        break;
                    case 9:
                    case 15:
                        ByteUtil.drawRegion(sprites[spriteIndex].x - 67 * scale, sprites[spriteIndex].y + 10, 55, 18, images[2], 66, 0, 100, scale, 3);
                        
                        for(int i = 0; i < counters2[1]; ++i)
                        {
                            // These 11-wide body pieces are spaced 11 units apart starting 99
                            // units left; the other piece sizes use 12-unit spacing.
                            ByteUtil.drawRegion(sprites[spriteIndex].x + (-99 - i * 11) * scale, sprites[spriteIndex].y + 10, 11, 18, images[2], 55, 0, 100, scale, 3);
                        }
                        
                        break;
                    case 10:
                    case 12:
                    case 14:
                        ByteUtil.drawRegion(sprites[spriteIndex].x - 67 * scale, sprites[spriteIndex].y + 10, 55, 32, images[1], 77, 0, 100, scale, 3);
                        
                        for(int i = 0; i < counters2[1]; ++i)
                        {
                            ByteUtil.drawRegion(sprites[spriteIndex].x + (-105 - i * 12) * scale, sprites[spriteIndex].y + 10, 22, 32, images[1], 55, 0, 100, scale, 3);
                        }
                        
                        break;
                    case 11:
                    case 13:
                        ByteUtil.drawRegion(sprites[spriteIndex].x - 67 * scale, sprites[spriteIndex].y + 10, 55, 66, images[0], 78, 0, 100, scale, 3);
                        
                        for(int i = 0; i < counters2[1]; ++i)
                        {
                            ByteUtil.drawRegion(sprites[spriteIndex].x + (-105 - i * 12) * scale, sprites[spriteIndex].y + 10, 23, 66, images[0], 55, 0, 100, scale, 3);
                        }
                        
                        break;
                    case 17:
                        for(int i = 0; i < counters2[1]; ++i)
                        {
                            ByteUtil.drawImage(sprites[spriteIndex].x + (-47 - i * 66) * scale, sprites[spriteIndex].y + 10, images[4], 100, scale, 3);
                        }
                        
                        break;
                }
            }
        }
        
        drawDamageNumbers();
        
        if(!paused)
        {
            if(flags[0] != false)
            {
                if(this.side % 2 == 0 && counters2[0] == 0)
                {
                    applyDecay();
                }
                
                // Same bob as the short sequence, but over eight steps, so the sprite ends back at
                // its starting height.
                if(counters2[0] < 8)
                {
                    if(counters2[0] % 2 == 0)
                    {
                        ++sprites[spriteIndex].y;
                        enemySprites[1].y += 2;
                    }
                    else
                    {
                        --sprites[spriteIndex].y;
                        enemySprites[1].y -= 2;
                    }
                }
                
                // Four frames of 5-unit pushes, 20 scaled units in all, while the tallest beam
                // pieces are showing.
                if(11 <= counters2[0] && counters2[0] < 15)
                {
                    sprites[spriteIndex].x += 5 * scale;
                    enemySprites[1].x += 5 * scale;
                }
                
                // The hit lands at step 11, on the first frame of the push.
                if(this.side % 2 == 1 && counters2[0] == 11 && this.actionCode == -1)
                {
                    this.actionCode = 6;
                    this.timer2 = 0;
                    computeDamage();
                }
                
                ++counters2[0];
                // Beams drawn from step 8 onward use 50 body pieces.
                counters2[1] = 50;
                
                if(this.side % 2 == 0 || this.side % 2 == 1 && this.timer2 > 10)
                {
                    // The check passes once counters2[0] has been incremented from 20, so an even
                    // side runs 21 frames; odd sides also wait for timer2 above 10.
                    if(counters2[0] > 20)
                    {
                        updateTurn();
                        
                        if(this.side % 2 == 1)
                        {
                            sprites[spriteIndex].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                            enemySprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                            // Odd sides rewind to step 8, skipping the shake, so the beam replays
                            // from its 6-high piece.
                            counters2[0] = 8;
                            this.actionCode = -1;
                        }
                    }
                }
            }
            else
            {
                updateWeaponState(1);
            }
        }
    }
    
    /**
     * Animates up to four staggered tracks. Track i+1 starts once track i's frame passes 4, and
     * frames climb to 10 and then loop through 8, 9 and 10. From frame 8 on, each track moves 30
     * left and 3 down per frame. The turn ends when track 3's x offset drops below the negated
     * play-area width.
     */
    void updateTiles()
    {
        // Tracks are drawn only after the first unpaused frame has set flags[0].
        if(flags[0] != false)
        {
            for(int i = 0; i < 4; ++i)
            {
                if(flags[i] != false)
                {
                    drawCharacter(counters2[i], counters2[i + 4], counters2[i + 8]);
                }
            }
            
            drawUnits();
        }
        else
        {
            drawUnits();
        }
        
        if(!paused)
        {
            // flags[0] serves both as the started marker and as track 0's enable flag.
            flags[0] = true;
            
            for(int i = 0; i < 3; ++i)
            {
                // Worked with all counters at 0: on the frame where track 0 reads 5, flags[1]
                // turns on and track 1 advances from 0 to 1 as track 0 reaches 6, so each track
                // lags the previous one by five frames.
                if(counters2[i] > 4)
                {
                    flags[i + 1] = true;
                }
            }
            
            for(int i = 0; i < 4; ++i)
            {
                if(flags[i] != false)
                {
                    int newX;
                    if(counters2[i] > 1)
                    {
                        newX = game.getViewCenter().y - 2;
                    }
                    else
                    {
                        newX = game.getViewCenter().y;
                    }
                    sprites[0].x = newX;
                    int nextFrame;
                    // Frames wrap from 10 back to 8, so frames 8, 9 and 10 repeat while the track
                    // slides away.
                    if(counters2[i] < 10)
                    {
                        nextFrame = counters2[i] + 1;
                    }
                    else
                    {
                        nextFrame = 8;
                    }
                    counters2[i] = nextFrame;
                    
                    if(counters2[i] > 7)
                    {
                        counters2[i + 4] -= 30;
                        counters2[i + 8] -= 3;
                        
                        // Only track 3's x offset, counters2[7], decides when the turn ends, and
                        // the test runs inside each enabled track's update.
                        if(counters2[7] < -game.getPlayArea().x)
                        {
                            updateTurn();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Draws one track frame n at x offset n2 and lift n3 from the view center. Because n3 is
     * subtracted from y, a larger lift draws higher. Frames 0 to 6 draw one or two images at
     * rising heights, frames 7 to 10 draw a group of four or five images at height 72, and any
     * other n draws nothing.
     */
    void drawCharacter(int n, int n2, int n3)
    {
        switch(n)
        {
            case 0:
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 31), game.getViewCenter().y - (n3 + 35), images[6], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 30), game.getViewCenter().y - (n3 + 24), images[0], 100, 1, 3);
                return;
            case 1:
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 31), game.getViewCenter().y - (n3 + 50), images[7], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 32), game.getViewCenter().y - (n3 + 24), images[1], 100, 1, 3);
                return;
            case 2:
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 31), game.getViewCenter().y - (n3 + 60), images[4], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 32), game.getViewCenter().y - (n3 + 20), images[13], 100, 1, 3);
                return;
            case 3:
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 31), game.getViewCenter().y - (n3 + 64), images[5], 100, 1, 3);
                return;
            case 4:
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 31), game.getViewCenter().y - (n3 + 68), images[4], 100, 1, 3);
                return;
            case 5:
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 31), game.getViewCenter().y - (n3 + 70), images[7], 100, 1, 3);
                return;
            case 6:
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 31), game.getViewCenter().y - (n3 + 74), images[4], 100, 1, 3);
                return;
            case 7:
                // In the grouped frames every piece sits at base x 33 plus n2, each with its own
                // extra offset, and images[4] is drawn last so it lies on top.
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 12, game.getViewCenter().y - (72 + n3), images[3], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 8, game.getViewCenter().y - (72 + n3), images[8], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 29, game.getViewCenter().y - (72 + n3), images[10], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2), game.getViewCenter().y - (72 + n3), images[4], 100, 1, 3);
                return;
            case 9:
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 12, game.getViewCenter().y - (72 + n3), images[3], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 8, game.getViewCenter().y - (72 + n3), images[8], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 30, game.getViewCenter().y - (72 + n3), images[9], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 44, game.getViewCenter().y - (72 + n3), images[12], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2), game.getViewCenter().y - (72 + n3), images[4], 100, 1, 3);
                return;
            case 8:
            // Frames 8 and 10 share one layout, so in the 8, 9, 10 loop the frame-9 group shows
            // only once every three frames.
            case 10:
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 14, game.getViewCenter().y - (72 + n3), images[3], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 20, game.getViewCenter().y - (72 + n3), images[9], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 37, game.getViewCenter().y - (72 + n3), images[11], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2), game.getViewCenter().y - (72 + n3), images[4], 100, 1, 3);
                return;
        }
    }
    
    /**
     * Draws the current step of the sequence shared by scenes 3, 11 and 33, then always calls
     * advanceSprites to move it on. Steps 0 and 2 draw plain units, step 1 draws menu icons and
     * step 3 draws status icons, both using counters2[1] to counters2[3] as arguments. Scene 33
     * also overlays a cycling image at the sprite.
     */
    void runPhase()
    {
        int spriteIndex;
        if(this.side >= 2)
        {
            spriteIndex = 1;
        }
        else
        {
            spriteIndex = 0;
        }
        
        // Step 3 is the contact step, so it also draws the unit flash here and an attack animation
        // further down.
        if(counters2[0] == 3)
        {
            drawUnitFlash();
        }
        
        if(flags[0] != false)
        {
            switch(counters2[0])
            {
                case 0:
                case 2:
                    drawUnits();
                    
                    if(this.level2 == 33 && flags[0] != false)
                    {
                        // counters2[5] cycles from 0 to 3, so this overlay steps through images 14
                        // to 17.
                        ByteUtil.drawImage(sprites[spriteIndex].x, sprites[spriteIndex].y, images[14 + counters2[5]], 100, scale, 3);
                    }
                    
                    break;
                case 1:
                    drawMenuIcons(counters2[1], counters2[2], counters2[3]);
                    
                    if(this.level2 == 33 && flags[0] != false)
                    {
                        ByteUtil.drawImage(sprites[spriteIndex].x, sprites[spriteIndex].y, images[14 + counters2[5]], 100, scale, 3);
                    }
                    
                    break;
                case 3:
                    drawStatusIcons(counters2[1], counters2[2], counters2[3]);
                    
                    if(this.level2 == 33 && flags[0] != false)
                    {
                        ByteUtil.drawImage(sprites[spriteIndex].x, sprites[spriteIndex].y, images[14 + counters2[5]], 100, scale, 3);
                    }
            }
        }
        else
        {
            drawUnits();
        }
        
        if(counters2[0] == 3)
        {
            // Side 3 on a cell of kind 13, looked up from commandSender.valueAt(1), gets attack
            // animation 1; every other case gets 0.
            if(this.side != 3 || game.pathfinder.cellAt(game.commandSender.valueAt(1)).kind != 13)
            {
                drawAttackAnimation(0);
            }
            else
            {
                drawAttackAnimation(1);
            }
        }
        
        drawDamageNumbers();
        // advanceSprites runs after all drawing, so the frame shows the positions set by the
        // previous update.
        advanceSprites();
    }
    
    /**
     * Advances the runPhase sequence on counters2[0]. Step 0 pushes forward for three frames,
     * steps 1 and 2 set key poses relative to the view center, and step 3 runs a timed move on
     * counters2[4] that registers the hit at contact and ends the turn once the sprite passes a
     * threshold. Afterwards enemySprites[1] is pinned to trail the moving sprite.
     */
    void advanceSprites()
    {
        // index of the sprite that belongs to the current side
        int spriteIndex;
        if(side >= 2)
        {
            spriteIndex = 1;
        }
        else
        {
            spriteIndex = 0;
        }
        
        // On paused frames every counter and position stays as it is.
        if(!paused)
        {
            if(flags[0])
            {
                switch(counters2[0])
                {
                    case 0:
                        if(side % 2 == 0 && counters2[1] == 0)
                        {
                            applyDecay();
                        }
                        
                        if(level2 == 33)
                        {
                            cursorSet[1] = false;
                        }

                        // Worked: starting with counters2[1] at 0, the push runs at sub-frames 0,
                        // 1 and 2 and moves 15 scaled units in all; on the third frame
                        // counters2[1] reaches 3 and the step advances.
                        active2 = true;
                        sprites[spriteIndex].x += 5 * scale;
                        counters2[2] += 5 * scale;
                        counters2[1] = counters2[1] < 3 ? counters2[1] + 1 : 0;

                        if(counters2[1] >= 3)
                        {
                            counters2[0]++;
                            counters2[1] = 0;
                            active2 = false;
                        }
                        
                        break;
                    case 1:
                        // Only sub-frames 1 and 2 set a pose; at sub-frame 0 the sprite keeps the
                        // position left by step 0.
                        switch(counters2[1])
                        {
                            case 1:
                                counters2[2] = 20 * scale;
                                counters2[3] = 6;
                                sprites[spriteIndex].x = game.getViewCenter().x + (arrowImages[spriteIndex].getWidth() + 20) * scale;
                                sprites[spriteIndex].y = game.getViewCenter().y + 5;
                                break;
                            case 2:
                                counters2[2] = 17 * scale;
                                counters2[3] = 8;
                                sprites[spriteIndex].x = game.getViewCenter().x + (arrowImages[spriteIndex].getWidth() + 17) * scale;
                                sprites[spriteIndex].y = game.getViewCenter().y + 8;
                                break;
                        }

                        // After three frames, at sub-frames 0, 1 and 2, the step moves on with
                        // active2 raised and baseX set to 4.
                        counters2[1] = counters2[1] < 3 ? counters2[1] + 1 : 0;

                        if(counters2[1] == 3)
                        {
                            counters2[0]++;
                            counters2[1] = 0;
                            active2 = true;
                            baseX = 4;
                        }
                        
                        break;
                    case 2:
                        switch(counters2[1])
                        {
                            case 0:
                                sprites[spriteIndex].x = game.getViewCenter().x + (arrowImages[spriteIndex].getWidth() + 15) * scale;
                                sprites[spriteIndex].y = game.getViewCenter().y + 10;
                                break;
                            case 1:
                                sprites[spriteIndex].x = game.getViewCenter().x + (arrowImages[spriteIndex].getWidth() + 8) * scale;
                                sprites[spriteIndex].y = game.getViewCenter().x + 9;
                                break;
                        }
                        
                        // Step 2 lasts two frames, then clears counters2[1] to counters2[3] before
                        // the timed move.
                        counters2[1] = counters2[1] < 2 ? counters2[1] + 1 : 2;

                        if(counters2[1] == 2)
                        {
                            counters2[0]++;
                            counters2[3] = counters2[2] = counters2[1] = 0;
                        }
                        
                        break;
                    case 3:
                        // counters2[4] is this step's frame clock. Frames 0 to 2 set fixed poses
                        // whose offsets depend on whether level2 is 3. Frames 3 to 5 subtract 10
                        // while every frame from 3 to 30 adds 2, so x drops by a net 8 units on
                        // frames 3 to 5 and then rises by 2 per frame up to frame 30. Past 30, x
                        // drops by 40 units per frame.
                        switch(counters2[4])
                        {
                            case 0:
                                if(level2 == 3)
                                {
                                    counters2[2] = 7 * scale;
                                }
                                else
                                {
                                    counters2[2] = 8 * scale;
                                }
                                
                                if(level2 == 3)
                                {
                                    counters2[3] = 8;
                                }
                                else
                                {
                                    counters2[3] = -1;
                                }
                                
                                sprites[spriteIndex].x = game.getViewCenter().x + (arrowImages[spriteIndex].getWidth() + 6) * scale;
                                sprites[spriteIndex].y = game.getViewCenter().y + 7;
                                break;
                            case 1:
                                if(level2 == 3)
                                {
                                    counters2[2] = 3 * scale;
                                }
                                else
                                {
                                    counters2[2] = -17 * scale;
                                }
                        
                                if(level2 == 3)
                                {
                                    counters2[3] = 8;
                                }
                                else
                                {
                                    counters2[3] = 10;
                                }
                                
                                sprites[spriteIndex].x = game.getViewCenter().x + (arrowImages[spriteIndex].getWidth() + 3) * scale;
                                sprites[spriteIndex].y = game.getViewCenter().y + 5;
                                break;
                            case 2:
                                if(level2 == 3)
                                {
                                    counters2[2] = -3 * scale;
                                }
                                else
                                {
                                    counters2[2] = -19 * scale;
                                }
                                
                                // Only scene 11 changes counters2[3] on this frame; other scenes
                                // keep the value set on frame 1.
                                if(level2 == 11)
                                {
                                    counters2[3] = 4;
                                }
                                
                                sprites[spriteIndex].x = game.getViewCenter().x + (arrowImages[spriteIndex].getWidth() - 7) * scale;
                                sprites[spriteIndex].y = game.getViewCenter().y + 5;
                                break;
                            case 3:
                            case 4:
                            case 5:
                                counters2[2] -= 10 * scale;
                                sprites[spriteIndex].x -= 10 * scale;
                                break;
                        }
                        
                        if(counters2[4] >= 3 && counters2[4] <= 30)
                        {
                            counters2[2] += 2 * scale;
                            sprites[spriteIndex].x += 2 * scale;
                        }
                        else if(counters2[4] > 30)
                        {
                            counters2[2] -= 40 * scale;
                            sprites[spriteIndex].x -= 40 * scale;
                        }
                        
                        // Contact happens when the two sprites' x positions meet or cross:
                        // sprites[0] at or left of sprites[1] for side 1, and sprites[1] at or
                        // right of sprites[0] for side 3. The actionCode test lets the hit
                        // register only once.
                        if(side == 1 && sprites[0].x <= sprites[1].x && actionCode == -1
                                || side == 3 && sprites[1].x >= sprites[0].x && actionCode == -1)
                        {
                            actionCode = 6;
                            timer2 = 0;
                            computeDamage();
                            
                            // For side 3 on a kind-13 cell, sprites[1] is moved to 100 past the
                            // play-area width right after the hit.
                            if(side == 3 && game.pathfinder.cellAt(game.commandSender.valueAt(1)).kind == 13)
                            {
                                sprites[1].x = game.getPlayArea().x + 100;
                            }
                        }
                        
                        // Wrapping to 0 after 100 would restart the fixed poses of frames 0 to 2.
                        counters2[4] = counters2[4] < 100 ? counters2[4] + 1 : 0;

                        // The threshold is the negated sum of the view center x and the play-area
                        // width, times scale. Sides 0 and 1 finish when x falls below it and sides
                        // 2 and 3 when x rises above it; odd sides also need timer2 above 10.
                        if(side == 0 && sprites[spriteIndex].x < -(game.getViewCenter().x + game.getPlayArea().x) * scale
                                || side == 1 && sprites[spriteIndex].x < -(game.getViewCenter().x + game.getPlayArea().x) * scale && timer2 > 10
                                || side == 2 && sprites[spriteIndex].x > -(game.getViewCenter().x + game.getPlayArea().x) * scale
                                || side == 3 && sprites[spriteIndex].x > -(game.getViewCenter().x + game.getPlayArea().x) * scale && timer2 > 10)
                        {
                            updateTurn();
                            
                            // Odd sides re-enter step 3 at frame 30 with the sprite at the view
                            // center x plus the scaled play-area width. The next frame adds 2
                            // units, and every frame after that removes 40.
                            if(this.side % 2 == 1)
                            {
                                this.active2 = true;
                                flags[0] = true;
                                
                                if(level2 != 33)
                                {
                                    cursorSet[1] = true;
                                }
                                
                                sprites[spriteIndex].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                                sprites[spriteIndex].y = game.getViewCenter().y + 5;
                                enemySprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                                this.counters2[0] = 3;
                                this.counters2[1] = -1;
                                
                                if(level2 == 3)
                                {
                                    this.counters2[2] = (game.getPlayArea().x - 7) * scale;
                                }
                                else
                                {
                                    this.counters2[2] = (game.getPlayArea().x - 19) * scale;
                                }
                                
                                if(level2 == 11)
                                {
                                    this.counters2[3] = 4;
                                }
                                
                                this.counters2[4] = 30;
                            }
                            else if(this.side % 2 == 0)
                            {
                                this.active2 = false;
                            }
                            
                            return;
                        }
                        
                        break;
                }
                
                // Scene 33's overlay frame advances once per unpaused frame, looping from 0 to 3.
                if(level2 == 33 && flags[0] != false)
                {
                    counters2[5] = counters2[5] < 3 ? counters2[5] + 1 : 0;
                }
            }
            else
            {
                updateWeaponState(1);
            }
            
            // This runs on every unpaused frame, including those handled by updateWeaponState. It
            // keeps enemySprites[1] 11 scaled units left of the sprite for the side and 10 pixels
            // below the active sprite.
            if(side < 2)
            {
                enemySprites[1].x = sprites[0].x - 11 * scale;
            }
            else
            {
                enemySprites[1].x = sprites[1].x - 11 * scale;
            }
            
            enemySprites[1].y = sprites[spriteIndex].y + 10;
        }
    }
}
