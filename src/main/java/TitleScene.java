/*
 * Draws the title screen. In canvas state 1, drawTitle() fades in the title art over its first
 * frames, then shows a logo and a blinking prompt timed by introFrame and blinkTick. In any other
 * canvas state it draws only the title art. loadImages() must run first to fill slots 1, 8 and 10
 * of titleImages, and the -5 key moves to the menu.
 */
import javax.microedition.lcdui.Image;

public class TitleScene
{
    GameCanvas game = null;
    Image[] menuImages = new Image[3];
    int introFrame;
    Image[] titleImages = new Image[18];
    char blinkTick;


    public TitleScene(GameCanvas game)
    {
        this.game = game;
    }


    void activate(Screen screen)
    {
        screen.loadSplash();
    }


    void clearMenuImages()
    {
        for(char i = 0; i < 2; i++)
        {
            menuImages[i] = null;
        }
    }


    void advance(Screen screen)
    {
        ByteUtil.setColor(255, 255, 255);
        // Each call advances introFrame and paints the splash through the shared graphics.
        introFrame++;
        screen.paintSplash(ByteUtil.graphics);
    }


    void loadImages()
    {
        titleImages[1] = ByteUtil.loadImage("title/1"); 
        titleImages[8] = ByteUtil.loadImage("title/press");
        titleImages[10] = ByteUtil.loadImage("title/r");
    }


    void clearTitleImages()
    {
        for(char i = 0; i < 18; i++)
        {
           titleImages[i] = null;
        }
    }


    void drawTitle()
    {
        if(game.getState() == 1)
        {
            // Frame 0 starts the music and paints the screen white; from frame 1 on, the
            // background is black.
            if(introFrame == 0)
            {
                game.midiPlayer.play(0, true);
                ByteUtil.fillRect(0, 0, game.getPlayArea().x, game.getPlayArea().y, 100, 255, 255, 255);
            }
            if(introFrame > 0)
            {
                ByteUtil.fillRect(0, 0, game.getPlayArea().x, game.getPlayArea().y, 100, 0, 0, 0);
            }
            if(introFrame <= 12)
            {
                // The title art's fifth argument is (introFrame - 3) * 10, for example 50 at frame
                // 8; from frame 13 on it is drawn at 100.
                ByteUtil.drawImage(0, 0, titleImages[1], (introFrame - 3) * 10, 1, 0);
            } else
            if(introFrame > 12)
            {
                ByteUtil.drawImage(0, 0, titleImages[1], 100, 1, 0);
            }
            if(introFrame >= 13)
            {
                ByteUtil.drawImage(game.getViewCenter().x, game.getPlayArea().y - 65, titleImages[10], 100, 1, 3);
            }
            if(introFrame > 14 && blinkTick % 12 < 6)
            {
                ByteUtil.drawImage(game.getViewCenter().x, game.getPlayArea().y - 10, titleImages[8], 100, 1, 33);
            }
            // Past frame 14, introFrame advances only when blinkTick is a multiple of 4 and wraps
            // from 20 back to 15. blinkTick cycles from 0 to 15 ('\017' is octal 15), and the
            // prompt shows while blinkTick mod 12 is below 6.
            if(introFrame < 15)
            {
                introFrame++;
            } else
            if(blinkTick % 4 == 0)
            {
                introFrame++;
            }
            if(introFrame > 19)
            {
                introFrame = 15;
            }
            blinkTick++;
            if(blinkTick > '\017')
            {
                blinkTick = 0;
            }
        } else
        {
            ByteUtil.drawImage(0, 0, titleImages[1], 100, 1, 0);
        }
    }


    void onKeyPressed(int keyCode)
    {
        switch(keyCode)
        {
            case -5:
                game.menuScreen.changeState(0);
                game.changeState(2);
                break;
            default:
                break;
        }
    }


}
