/*
 * Runs a three-stage story sequence selected by state. State 0 scrolls the opening text upward,
 * state 1 shows a chapter title with fades, and state 2 pages through the chapter's story text
 * before handing control back to the canvas. enterState() loads the images and text for the
 * current state and releaseImages() drops them, so every switch goes release, set state, then
 * enter, in that order. update() runs each frame and dispatches on state, while handleKey() arms
 * fades, skips or faster scrolling. selectEnding() and drawEnding() reuse the same scroll fields
 * for an ending text chosen by funds.
 */
import javax.microedition.lcdui.Image;

public class StoryScene
{
    int spare = 0;
    GameCanvas canvas;
    /**
     * Number of fade-in frames in the story state; handleKey arms the fade-out only once frame
     * equals this value.
     */
    int fadeSteps = 3;
    int state;
    /**
     * Slots 0 to 3 hold the four border images and slots 13 and 14 the ok and skip prompts;
     * enterState fills no other slot.
     */
    Image[] images = new Image[15];
    /**
     * Shared counter: the opening uses it for its first-frame check, and states 1 and 2 use it as
     * fade progress.
     */
    int frame;
    int speed;
    /**
     * Vertical position of the scrolling text, reduced by speed on each frame.
     */
    int y;
    /**
     * Index of the first text line drawn; scrolling and paging advance it until it reaches
     * lineCount.
     */
    int firstLine;
    int lineCount;
    /**
     * False while fading in or waiting for a key, true while fading out toward the next state or
     * page.
     */
    boolean fadingOut;
    /**
     * Set by '#' in the story state, so the next completed fade jumps firstLine to lineCount and
     * ends the story.
     */
    boolean skipRequested;
    int holdTicks = 0;
    boolean ready = false;


    public StoryScene(GameCanvas game)
    {
        canvas = game;
    }


    int getState()
    {
        return state;
    }


    void setState(int stateCode)
    {
        state = stateCode;
    }


    /**
     * Every state reloads the same four border images and two prompts, then loads its own text and
     * resets the fields its update method relies on.
     */
    void enterState()
    {
        int i;
        switch (state)
        {
            case 0:
                for(i=0; i<4; i++) {
                    canvas.lastZone = "opening/chapter_" + i;
                    images[i] = ByteUtil.loadImage(canvas.lastZone);
                }
                images[13] = ByteUtil.loadImage("opening/ok");
                images[14] = ByteUtil.loadImage("opening/skip");
                canvas.currentText = canvas.hudPanel.loadText("opening");
                firstLine = 0;
                // The text is wrapped 24 pixels narrower than the play area, and lineCount is the
                // line count that firstLine is compared against.
                lineCount = canvas.hudPanel.measureText(canvas.currentText,canvas.getPlayArea().x - 24);
                System.out.println("m_nTextLastLine==" + + lineCount);
                frame = 0;
                speed = 6;
                // The opening scroll starts 60 pixels above getPlayArea().y and moves up at speed
                // 6.
                y = canvas.getPlayArea().y - 60;
                break;
            case 1:
                for(i=0; i<4; i++)  {
                    canvas.lastZone = "opening/chapter_" + i;
                    images[i] = ByteUtil.loadImage(canvas.lastZone);
                }
                images[13] = ByteUtil.loadImage("opening/ok");
                images[14] = ByteUtil.loadImage("opening/skip");
                canvas.currentText = canvas.hudPanel.loadText("zoneall");
                frame = 0;
                fadingOut = false;
                break;
            case 2:
                for(i=0; i<4; i++) {
                    canvas.lastZone = "opening/chapter_" + i;
                    images[i] = ByteUtil.loadImage(canvas.lastZone);
                }
                images[13] = ByteUtil.loadImage("opening/ok");
                images[14] = ByteUtil.loadImage("opening/skip");
                // Story text keys use the chapter minus one, so chapter 3 loads "story2". The wrap
                // width is 54 pixels less than the play area, the same width drawStory draws with.
                canvas.lastZone = "story" + (canvas.unitManager.getChapter()-1);
                canvas.currentText = canvas.hudPanel.loadText(canvas.lastZone);
                firstLine = 0;
                lineCount = canvas.hudPanel.measureText(canvas.currentText,canvas.getPlayArea().x - 54);
                frame = 0;
                fadingOut = false;
                skipRequested = false;
                break;
        }
    }


    /**
     * State 0 clears slots 0 to 7 and states 1 and 2 clear slots 0 to 3; slots 13 and 14 are
     * cleared in each case.
     */
    void releaseImages()
    {
        int i;
        switch(state)
        {
            case 0:
                for(i=0; i<8; i++) {
                    images[i] = null;
                }
                images[13] = null;
                images[14] = null;
                break;
            case 1:
                for(i=0; i<4; i++) {
                    images[i] = null;
                }
                images[13] = null;
                images[14] = null;
                break;
            case 2:
                for(i=0; i<4; i++) {
                    images[i] = null;
                }
                images[13] = null;
                images[14] = null;
                break;
        }
    }


    void update()
    {
        switch (state) {
            case 0:
                updateOpening();
                break;
            case 1:
                drawChapterTitle();
                break;
            case 2:
                drawStory();
                break;
        }
    }


    void updateOpening()
    {
        // On the first frame the frame delay is set from the game speed. For example, a
        // speed of 0 gives 2*30+120 = 180.
        if (frame == 0) {
            canvas.setFrameDelay((2 - canvas.menuScreen.options.gameSpeed) * 30 + 120);
        }

        // The text is drawn first so that the bands and border images painted after it cover its
        // edges.
        ByteUtil.setColor(0, 0, 0);
        ByteUtil.fillScreen(0, 0, 0);
        canvas.hudPanel.drawText(canvas.getViewCenter().x, y, canvas.currentText,
                30, canvas.getPlayArea().x - 24, firstLine, 9, 3, 255, 255, 255, false, 0, 0, 0, 0);

        // Two opaque black bands hide everything outside a 160-pixel window, running from 80 above
        // to 80 below the view centre minus 3.
        ByteUtil.fillRect(0,0,canvas.getPlayArea().x, canvas.getViewCenter().y-3-80, 100, 0,0,0);
        ByteUtil.fillRect(0,canvas.getViewCenter().y-3+80,canvas.getPlayArea().x, canvas.getPlayArea().x, 100, 0,0,0);
        ByteUtil.drawImage(0, 0, images[0], 100, 1, 0);
        ByteUtil.drawImage(0, 34, images[1], 100, 1, 0);
        ByteUtil.drawImage(canvas.getPlayArea().x,canvas.getPlayArea().y, images[2],100, 1, 40);
        ByteUtil.drawImage(canvas.getPlayArea().x,canvas.getPlayArea().y-34, images[3],100, 1, 40);

        ByteUtil.drawImage(canvas.getPlayArea().x, canvas.getPlayArea().y, images[14],100, 1, 40);
        frame++;
        y = y - speed;

        // When the text has risen 110 pixels above the view centre minus 3, either the next line
        // is brought in by moving y down 30 and advancing firstLine, or, after the last line, the
        // chapter title state begins with a shorter frame delay. At speed 6, y returns to the
        // threshold after 30/6 = 5 frames, or after 3 frames at speed 12.
        if (y<=canvas.getViewCenter().y -3 - 110) {
            if (firstLine < lineCount) {
                y = y + 30;
                firstLine++;
            }
            else {
                releaseImages();
                state = 1;
                enterState();
                canvas.setFrameDelay((2-canvas.menuScreen.options.gameSpeed)*30+30);
            }
        }
    }


    void drawChapterTitle()
    {
        ByteUtil.setColor(0, 0, 0);
        ByteUtil.fillScreen(0, 0, 0);
        String title = null;
        // Chapter numbers map to labels unevenly. Below 4 they show unchanged, and 4 to 6 and 14
        // to 18 get split labels. Chapters 7 to 13 show one less (chapter 9 reads 8), and chapters
        // above 18 show three less (chapter 20 reads 17).
        if(canvas.unitManager.getChapter() < 4){
            title = "第 " + canvas.unitManager.getChapter() + " 章";
        }
        else if(canvas.unitManager.getChapter() == 4){
            title = "第 4-1 章";
        }
        else if(canvas.unitManager.getChapter() == 5){
            title = "第 4-2 章";
        }
        else if(canvas.unitManager.getChapter() == 6){
            title = "第 5-2 章";
        }
        else if(7 <= canvas.unitManager.getChapter() && canvas.unitManager.getChapter() <= 13){
            title = "第 " + (canvas.unitManager.getChapter() - 1) + " 章";
        }
        else if(canvas.unitManager.getChapter() == 14){
            title = "第 13-1 章";
        }
        else if(canvas.unitManager.getChapter() == 15){
            title = "第 13-2 章";
        }
        else if(canvas.unitManager.getChapter() == 16){
            title = "第 14-1 章";
        }
        else if(canvas.unitManager.getChapter() == 17){
            title = "第 14-2 章";
        }
        else if(canvas.unitManager.getChapter() == 18){
            title = "第 15-1 章";
        }
        else if(canvas.unitManager.getChapter() > 18){
            title = "第 " +(canvas.unitManager.getChapter() - 3) + " 章";
        }

        canvas.hudPanel.drawText(canvas.getViewCenter().x, canvas.getViewCenter().y-2-13, title, 3, 255, 255, 255, false, 0, 0, 0);
        // The chapter number minus one is passed in the firstLine position, selecting which
        // line of the zone text appears under the title.
        canvas.hudPanel.drawText(canvas.getViewCenter().x+6, canvas.getViewCenter().y+2+13, canvas.currentText,0, canvas.getPlayArea().x, canvas.unitManager.getStage()-1, 1, 3, 255, 255, 255, false, 0, 0, 0, 1);

        // The fade-in passes 100, 80, 60, 40 and 20 as frame goes from 0 to 4. frame then stays at
        // 5, the value handleKey waits for before it arms the fade-out.
        if (fadingOut == false) {
            if (frame < 5) {
                ByteUtil.fillRect(0, 0, canvas.getPlayArea().x, canvas.getPlayArea().y, 100-frame*20, 0, 0, 0);
                frame = frame + 1;
            }
        }
        else  {
            // The fade-out passes 0, 20 and so on up to 100. When frame passes 5, the title
            // releases its images and enters the story state; the images drawn below are then the
            // freshly loaded ones.
            ByteUtil.fillRect(0,0, canvas.getPlayArea().x,canvas.getPlayArea().y, frame*20, 0, 0, 0);
            frame = frame + 1;
            if (frame > 5) {
                releaseImages();
                state = 2;
                enterState();
            }
        }

        ByteUtil.drawImage(0, 0, images[0], 100, 1, 0);
        ByteUtil.drawImage(0, 34, images[1], 100, 1, 0);
        ByteUtil.drawImage(canvas.getPlayArea().x,canvas.getPlayArea().y, images[2],100, 1, 40);
        ByteUtil.drawImage(canvas.getPlayArea().x,canvas.getPlayArea().y-34, images[3],100, 1, 40);

        ByteUtil.drawImage(canvas.getViewCenter().x, canvas.getPlayArea().y, images[13],100, 1, 33);
    }


    void drawStory()
    {
        int border =  0;
        ByteUtil.setColor(0, 0, 0);
        ByteUtil.fillScreen(0, 0, 0);
        canvas.hudPanel.drawText(canvas.getViewCenter().x, canvas.getViewCenter().y - 60, canvas.currentText,
                30, canvas.getPlayArea().x-54, firstLine, 5, 3, 255, 255, 255, false, 0, 0, 0, 0);

        // The fade-in stops after fadeSteps frames; with the default of 3 that passes 100, 80 and
        // 60. frame is left equal to fadeSteps for handleKey.
        if (fadingOut == false) {
            if (frame < fadeSteps) {
                ByteUtil.fillRect(0,0, canvas.getPlayArea().x,canvas.getPlayArea().y, 100-frame*20, 0, 0, 0);
                frame += 1;
            }
        }
        else  {
            ByteUtil.fillRect(0,0, canvas.getPlayArea().x,canvas.getPlayArea().y, frame*20, 0, 0, 0);
            frame += 1;
            if (frame > 5) {
                if (skipRequested) {
                    firstLine = lineCount;
                }
                else {
                    firstLine += 5;
                }
                if (firstLine >= lineCount) {
                    // Ending the story switches the canvas to state 4, selects the first battle
                    // menu entry and sets a shorter frame delay. The return skips the rest of this
                    // frame's drawing.
                    canvas.changeState(4);
                    canvas.battleMenu.setSelected(0);
                    canvas.setFrameDelay((2-canvas.menuScreen.options.gameSpeed)*30+10);
                    return;
                }
                // Otherwise the new page fades in from frame 0 again.
                frame = 0;
                fadingOut = false;
                holdTicks = 0;
            }
        }

        // Border art is drawn only when the play area is at least 240 wide.
        if (canvas.getPlayArea().x >= 240) {
            if (border==0) {
                ByteUtil.drawImage(0, 0, images[0], 100, 1, 0);
                ByteUtil.drawImage(0, 34, images[1], 100, 1, 0);
                ByteUtil.drawImage(canvas.getPlayArea().x,canvas.getPlayArea().y, images[2],100, 1, 40);
                ByteUtil.drawImage(canvas.getPlayArea().x,canvas.getPlayArea().y-34, images[3],100, 1, 40);
            }
        }

        ByteUtil.drawImage(canvas.getViewCenter().x, canvas.getPlayArea().y, images[13],100, 1, 33);
        ByteUtil.drawImage(canvas.getPlayArea().x,canvas.getPlayArea().y, images[14],100, 1, 40);
    }


    void handleKey(int keyCode)
    {
        switch (state) {
            case 0:
            // In the opening, '#' jumps straight to the chapter title, and any other key doubles
            // the scroll speed to 12.
            if ( keyCode == '#') {
                releaseImages();
                state = 1;
                enterState();
                canvas.setFrameDelay((2-canvas.menuScreen.options.gameSpeed)*30+30);
            }
            else {
                speed = 12;
            }
            break;
            case 1:
                // The -5 or '5' key starts the fade-out only after the five-frame fade-in has
                // finished; presses during a fade are ignored.
                if ((keyCode == -5) || (keyCode == '5')){
                    if (fadingOut==false) {
                        if (frame == 5) {
                            frame = 0;
                            fadingOut = true;
                        }
                    }
                }
                break;
            case 2:
                if ((keyCode == -5) || (keyCode == '5')){
                    if (fadingOut==false) {
                        if (frame == fadeSteps) {
                            frame = 0;
                            fadingOut = true;
                        }
                    }
                }
                else if (keyCode == '#') {
                    if (fadingOut==false)  {
                        if (frame == fadeSteps)  {
                            frame = 0;
                            fadingOut = true;
                            skipRequested = true;
                        }
                    }
                }
                break;
        }
    }


    /**
     * Returns the opening scroll to 6 after a key has sped it up, but leaves a speed of 3 (the
     * ending speed) unchanged; keyCode is not consulted.
     */
    void setSpeed(int keyCode)
    {
        switch (state)
        {
            case 0:
                if (speed != 3)
                {
                    speed = 6;
                }
                break;
        }
    }


    void selectEnding()
    {
        // Funds select one of four endings: above 700000, above 450000, above 200000, or anything
        // else. So 500000 loads end2, and exactly 200000 loads end4.
        if(canvas.battleUnitManager.getFunds() > 700000) {
            canvas.currentText = canvas.hudPanel.loadText("end1");
        }
        else if(450000 < canvas.battleUnitManager.getFunds() && canvas.battleUnitManager.getFunds() <= 700000)  {
            canvas.currentText = canvas.hudPanel.loadText("end2");
        }
        else if(200000 < canvas.battleUnitManager.getFunds() && canvas.battleUnitManager.getFunds() <= 450000){
            canvas.currentText = canvas.hudPanel.loadText("end3");
        }
        else {
            canvas.currentText = canvas.hudPanel.loadText("end4");
        }

        // Resets the scroll fields for drawEnding: speed 3, starting 30 pixels above
        // getPlayArea().y.
        firstLine = 0;
        lineCount = canvas.hudPanel.measureText(canvas.currentText,canvas.getPlayArea().x - 24);
        frame = 0;
        speed = 3;
        y = canvas.getPlayArea().y - (20+10);
    }


    void clearFirstImage()
    {
        images[0] = null;
    }


    void drawEnding()
    {
        ByteUtil.setColor(0, 0, 0);
        ByteUtil.fillScreen(0, 0, 0);
        canvas.hudPanel.drawText(canvas.getViewCenter().x, y, canvas.currentText,
                30, canvas.getPlayArea().x-24, firstLine, 4, 3, 255, 255, 255, false, 0, 0, 0, 0);

        // Text shows only below the view centre minus 3. Everything above that line is covered
        // solidly. Just under it, a 20-row gradient weakens the cover from 100 to 24. A second
        // 20-row gradient, from 20 up to 96, starts 100 rows lower, and solid cover resumes 120
        // rows down.
        ByteUtil.fillRect(0,0,canvas.getPlayArea().x, canvas.getViewCenter().y-3, 100, 0,0,0);
        for (int i=0; i<20; i++) {
            ByteUtil.fillRect(0,canvas.getViewCenter().y-3+i,canvas.getPlayArea().x, 1, 100-4*i, 0,0,0);
            ByteUtil.fillRect(0,canvas.getViewCenter().y-3+100+i,canvas.getPlayArea().x, 1, 20+4*i, 0,0,0);
        }
        ByteUtil.fillRect(0,canvas.getViewCenter().y-3+120,canvas.getPlayArea().x, canvas.getPlayArea().x, 100, 0,0,0);

        y = y - speed;
        // Each time y reaches 30 above the view centre, the text drops back 30 and the next line
        // comes in; at speed 3 that happens every 10 frames. After the last line, images[0] is
        // cleared and the canvas moves to state 2.
        if (y<=canvas.getViewCenter().y - 30) {
            if (firstLine < lineCount) {
                y = y + 30;
                firstLine += 1;
            }
            else {
                clearFirstImage();
                canvas.changeState(2);
            }
        }
    }
}
