/*
 * Runs the title menu and its sub-screens, including new game, load, help pages, options, info
 * pages and the exit dialog. The owning canvas feeds each key to dispatchKey and calls paintState
 * each frame, and both pick their handler or drawer by the field state. Handlers move the shared
 * cursor selection within a wrapping range and call changeState to switch screens. changeState
 * records previousState and loads or clears the image arrays the next screen reads. It also loads
 * that screen's text, or starts or restores a game through the canvas and its other screens. The
 * draw methods read the image arrays as they stand, so a screen's images must be loaded by the
 * time it is painted. Options holds the settings the options screen edits, and they are written
 * out through saveConfig when that screen is left.
 */
import javax.microedition.lcdui.Image;

// Menu screen controller: draws the title menu, option panels and dialogs, and handles key input.
public class MenuScreen {
   /**
    * Owning canvas. Every screen position is derived from its getPlayArea and getViewCenter, and
    * it gives access to the other screens, the save store and the sound player that this menu
    * drives.
    */
   GameCanvas game;
   final int indexA = 0;
   final int indexB = 1;
   final int indexC = 2;
   final int indexD = 3;
   /**
    * Arrow bob animation for paintMainMenu. Slot 0 is the extra outward offset of both arrows,
    * slot 1 counts frames so slot 0 changes only on every third frame, and slot 2 is the direction
    * (0 growing, 1 shrinking by 2). Traced from zero, slot 0 runs 0,1,2,3,1,-1,0,1,2,3 and then
    * repeats.
    */
   int[] slide = new int[3];
   /**
    * Fade step for the main menu, set to 3 by a left or right move and counted down by one per
    * paint until it reaches 0.
    */
   int moveDelay;
   Image[] rankImages = new Image[8];
   Image[] menuImages = new Image[23];
   /**
    * True once changeState(0) has picked the default main-menu item, so that a later return to the
    * menu keeps the cursor where the caller put it.
    */
   boolean initialized;
   boolean flagA;
   boolean flagB;
   boolean flagC;
   Image backgroundImage;
   Image[] boxImages = new Image[4];
   Image[] replyImages = new Image[6];
   Image[] helpImages = new Image[7];
   Image[] optionImages = new Image[21];
   int spareCounter;
   int frameCount;
   int scrollPos;
   /**
    * Raised to at least 14 by a main-menu move and capped in paintMainMenu, after which it
    * alternates between 15 and 14.
    */
   int idleTicks;
   /**
    * One cursor shared by every screen. Each handler wraps it to its own range (0..6 on the main
    * menu, 0..3 in options, 0..1 in yes/no dialogs), and on paged screens it is the zero-based
    * page number.
    */
   int selection;
   int previousState;
   boolean paused;
   boolean flagD;
   int[][] rotationTable = new int[][]{{1, 2, 0}, {0, 1, 2}, {2, 0, 1}};
   /**
    * Cycles 0..5, one step per main-menu paint.
    */
   int frameIndex;
   int spareIndex;
   /**
    * Current menu screen, 0..13. dispatchKey and paintState switch on it, and only changeState and
    * setState write it.
    */
   int state;
   MenuScreen.Options options;
   int current;
   int previous;
   String statusText;
   String titleText;
   String tipText;
   String hintText;
   String captionText;
   String messageText;
   int tickA = 0;
   int tickB = 0;
   int tickC;
   int tickD;


   /**
    * Leaves state and selection at 0 and loads no images. changeState(0) has to run before the
    * main menu draws anything.
    */
   public MenuScreen(GameCanvas game) {
      this.moveDelay = 0;
      this.game = game;
      this.options = new MenuScreen.Options();
   }

   /**
    * Draws a box with its top-left corner at (x,y). First comes the fill, then edge tiles every 2
    * px, with the right and top/bottom edges mirrored by the -1 argument. The four corner images
    * are drawn last so that they cover the tile ends. For example, with height 202 each side gets
    * 76 tiles from y+25 to y+175, and with width 176 the top and bottom get 75 tiles starting at
    * x+13.
    */
   void drawFrame(int x, int y, int width, int height) {
      ByteUtil.fillRect(x, y, width, height, 80, 50, 50, 50);

      int offset;
      for(offset = 0; offset < height - 50; offset += 2) {
         ByteUtil.drawImage(x + 4, y + 25 + offset, this.boxImages[1], 100, 1, 17);
         ByteUtil.drawImage(x + width - 4, y + 25 + offset, this.boxImages[1], 100, -1, 17);
      }

      for(offset = 0; offset < width - 26; offset += 2) {
         ByteUtil.drawImage(x + 13 + offset, y, this.boxImages[2], 100, 1, 0);
         ByteUtil.drawImage(x + 13 + offset, y + height, this.boxImages[2], 100, 1, 36);
      }

      ByteUtil.drawImage(x, y, this.boxImages[0], 100, 1, 0);
      ByteUtil.drawImage(x + width, y, this.boxImages[0], 100, -1, 24);
      ByteUtil.drawImage(x, y + height, this.boxImages[0], 100, 1, 36);
      ByteUtil.drawImage(x + width, y + height, this.boxImages[0], 100, -1, 40);
   }

   /**
    * Draws a small message panel whose filled area runs from y-12 to y+height+25. Grey and light
    * stripes frame it, and four corner pieces are cut from shopMenu.uiImage at source column 176
    * (row 0 for the top, row 26 for the bottom). That image must therefore already be loaded.
    */
   void drawPanel(int x, int y, int width, int height) {
      ByteUtil.fillRect(x - 2, y - 12, width + 4, height + 12 + 25, 80, 50, 50, 50);
      ByteUtil.fillRect(x - 2, y - 12, width + 4, 3, 100, 120, 120, 120);
      ByteUtil.fillRect(x - 2, y - 9, width + 4, 2, 100, 200, 200, 200);
      ByteUtil.fillRect(x - 2, y + height + 20, width + 4, 2, 100, 200, 200, 200);
      ByteUtil.fillRect(x - 4, y + height + 22, width + 8, 3, 100, 120, 120, 120);
      ByteUtil.fillRect(x - 3, y, 2, height, 100, 200, 200, 200);
      ByteUtil.fillRect(x + width + 1, y, 2, height, 100, 200, 200, 200);
      ByteUtil.drawRegion(x, y, 20, 26, this.game.shopMenu.uiImage, 176, 0, 100, 1, 3);
      ByteUtil.drawRegion(x + width, y, 20, 26, this.game.shopMenu.uiImage, 176, 0, 100, -1, 3);
      ByteUtil.drawRegion(x, y + height + 13, 20, 26, this.game.shopMenu.uiImage, 176, 26, 100, 1, 3);
      ByteUtil.drawRegion(x + width, y + height + 13, 20, 26, this.game.shopMenu.uiImage, 176, 26, 100, -1, 3);
   }

   void resetCounters() {
      this.frameCount = this.scrollPos = 0;
      this.paused = false;
   }

   /**
    * The left image (reply 2 or 3) goes at x and the right image (reply 1 or 0) at x+36, and both
    * swap together when choice changes. The yes/no handlers treat choice 0 as confirming the
    * action.
    */
   void drawYesNo(int x, int y, int choice) {
      if(choice == 0) {
         ByteUtil.drawImage(x, y - 4, this.replyImages[2], 100, 1, 3);
         ByteUtil.drawImage(x + 36, y - 2, this.replyImages[1], 100, 1, 3);
      } else {
         ByteUtil.drawImage(x, y - 4, this.replyImages[3], 100, 1, 3);
         ByteUtil.drawImage(x + 36, y - 2, this.replyImages[0], 100, 1, 3);
      }

   }

   void resetFrame() {
      this.frameIndex = 0;
   }

   void setState(int newState) {
      this.state = newState;
   }

   /**
    * Clears and reloads menu_0..menu_22 into matching slots. It also puts opt_8 and opt_9 into
    * optionImages 0 and 1, which paintMainMenu draws as its left and right images. The options
    * screen overwrites those slots with its own images.
    */
   void loadMenuImages() {
      this.clearMenuImages();

      int index;
      for(index = 0; index < 23; ++index) {
         String path = new StringBuffer().append("menu/main/menu_").append(index).toString();
         this.menuImages[index] = ByteUtil.loadImage(path);
      }

      this.optionImages[0] = ByteUtil.loadImage("menu/main/opt_8");
      this.optionImages[1] = ByteUtil.loadImage("menu/main/opt_9");
   }

   /**
    * Fills slots 0..4 from rank_0..rank_4 and slot 5 from menu_4. Slots 6 and 7 are left null.
    */
   void loadRankImages() {
      this.clearRankImages();

      int index;
      for(index = 0; index < 5; ++index) {
         String path = new StringBuffer().append("menu/main/rank_").append(index).toString();
         this.rankImages[index] = ByteUtil.loadImage(path);
      }

      this.rankImages[5] = ByteUtil.loadImage("menu/main/menu_4");
   }

   /**
    * Loads the frame pieces used by drawFrame and the corner image in slot 3, then the six images
    * used by drawYesNo. Nothing is cleared first, so the arrays are simply overwritten.
    */
   void loadBoxImages() {
      int index;
      for(index = 0; index < 3; ++index) {
         String path = new StringBuffer().append("menu/main/m_box_").append(index).toString();
         this.boxImages[index] = ByteUtil.loadImage(path);
      }

      this.boxImages[3] = ByteUtil.loadImage("menu/main/opt_14");

      for(index = 0; index < 6; ++index) {
         String replyPath = new StringBuffer().append("menu/main/reply_").append(index).toString();
         this.replyImages[index] = ByteUtil.loadImage(replyPath);
      }

   }

   /**
    * Slots 0..3 hold the help titles and the cursor, slot 4 a heading, and slots 5 and 6 the same
    * opt_8/opt_9 images that the paged screens draw beside the page number.
    */
   void loadHelpImages() {
      this.clearHelpImages();

      int index;
      for(index = 0; index < 4; ++index) {
         String path = new StringBuffer().append("menu/main/help_").append(index).toString();
         this.helpImages[index] = ByteUtil.loadImage(path);
      }

      this.helpImages[4] = ByteUtil.loadImage("menu/main/menu_2");
      this.helpImages[5] = ByteUtil.loadImage("menu/main/opt_8");
      this.helpImages[6] = ByteUtil.loadImage("menu/main/opt_9");
   }

   /**
    * Skips slots 3 and 7, which stay null after the clear. drawOptionsScreen reads rows 0..2 from
    * slots 0..2 (normal) and 4..6 (selected) and takes row 3 from slots 19/20, so it never reads
    * those two slots.
    */
   void loadOptionImages() {
      this.clearOptionImages();

      int index;
      for(index = 0; index < 14; ++index) {
         if(index != 3 && index != 7) {
            String path = new StringBuffer().append("menu/main/opt_").append(index).toString();
            this.optionImages[index] = ByteUtil.loadImage(path);
         }
      }

      this.optionImages[14] = ByteUtil.loadImage("menu/main/menu_4");

      for(index = 15; index < 21; ++index) {
         String extraPath = new StringBuffer().append("menu/main/opt_").append(index).toString();
         this.optionImages[index] = ByteUtil.loadImage(extraPath);
      }

   }

   /**
    * changeState calls this for state 10, and it only forwards to the empty hook.
    */
   void prepare() {
      this.hook();
   }

   void hook() {}

   void clearRankImages() {
      for(int index = 0; index < 8; ++index) {
         this.rankImages[index] = null;
      }

   }

   void clearHelpImages() {
      for(int index = 0; index < 7; ++index) {
         this.helpImages[index] = null;
      }

   }

   void clearOptionImages() {
      for(int index = 0; index < 21; ++index) {
         this.optionImages[index] = null;
      }

   }

   void clearMenuImages() {
      for(int index = 0; index < 23; ++index) {
         this.menuImages[index] = null;
      }

   }

   /**
    * Releases both the frame pieces and the yes/no images. The other clear methods leave these
    * arrays alone.
    */
   void clearBoxImages() {
      int index;
      for(index = 0; index < 4; ++index) {
         this.boxImages[index] = null;
      }

      for(index = 0; index < 6; ++index) {
         this.replyImages[index] = null;
      }

   }

   /**
    * Draws a 20 px band near the bottom of the play area, the current item centred in it, and the
    * two side images at 30 px plus the bob offset. It then advances the animation counters, so
    * each call is one animation frame. While moveDelay is 3, 2 and 1, the item is drawn with the
    * value 20, 50 and 80 in the argument that is otherwise 100, and the side images sit a further
    * 12, 9 and 3 px out.
    */
   void paintMainMenu() {
      // selection is 0..6 here, as handleMainKey wraps it to that range.
      int item = this.selection;
      ByteUtil.fillRect(0, this.game.getPlayArea().y - 30, this.game.getPlayArea().x, 20, 80, 55, 55, 55);
      switch(this.moveDelay) {
      case 0:
         ByteUtil.drawImage(this.game.getPlayArea().x / 2, this.game.getPlayArea().y - 20, this.menuImages[item], 100, 1, 3);
         ByteUtil.drawImage(this.game.getPlayArea().x / 2 - 30 - this.slide[0], this.game.getPlayArea().y - 20, this.optionImages[0], 100, 1, 3);
         ByteUtil.drawImage(this.game.getPlayArea().x / 2 + 30 + this.slide[0], this.game.getPlayArea().y - 20, this.optionImages[1], 100, 1, 3);
         break;
      case 1:
         ByteUtil.drawImage(this.game.getPlayArea().x / 2, this.game.getPlayArea().y - 20, this.menuImages[item], 80, 1, 3);
         ByteUtil.drawImage(this.game.getPlayArea().x / 2 - 30 - this.slide[0] - 3, this.game.getPlayArea().y - 20, this.optionImages[0], 100, 1, 3);
         ByteUtil.drawImage(this.game.getPlayArea().x / 2 + 30 + this.slide[0] + 3, this.game.getPlayArea().y - 20, this.optionImages[1], 100, 1, 3);
         break;
      case 2:
         ByteUtil.drawImage(this.game.getPlayArea().x / 2, this.game.getPlayArea().y - 20, this.menuImages[item], 50, 1, 3);
         ByteUtil.drawImage(this.game.getPlayArea().x / 2 - 30 - this.slide[0] - 9, this.game.getPlayArea().y - 20, this.optionImages[0], 100, 1, 3);
         ByteUtil.drawImage(this.game.getPlayArea().x / 2 + 30 + this.slide[0] + 9, this.game.getPlayArea().y - 20, this.optionImages[1], 100, 1, 3);
         break;
      case 3:
         ByteUtil.drawImage(this.game.getPlayArea().x / 2, this.game.getPlayArea().y - 20, this.menuImages[item], 20, 1, 3);
         ByteUtil.drawImage(this.game.getPlayArea().x / 2 - 30 - this.slide[0] - 12, this.game.getPlayArea().y - 20, this.optionImages[0], 100, 1, 3);
         ByteUtil.drawImage(this.game.getPlayArea().x / 2 + 30 + this.slide[0] + 12, this.game.getPlayArea().y - 20, this.optionImages[1], 100, 1, 3);
         break;
      case 4:
         ByteUtil.drawImage(this.game.getPlayArea().x / 2, this.game.getPlayArea().y - 20, this.menuImages[item], 60, 1, 3);
         ByteUtil.drawImage(this.game.getPlayArea().x / 2 - 30 - this.slide[0] - 15, this.game.getPlayArea().y - 20, this.optionImages[0], 100, 1, 3);
         ByteUtil.drawImage(this.game.getPlayArea().x / 2 + 30 + this.slide[0] + 15, this.game.getPlayArea().y - 20, this.optionImages[1], 100, 1, 3);
      }

      // Moves the bob offset only on every third call. Slot 1 is reset to 0 after it passes 2.
      ++this.slide[1];
      if(this.slide[1] > 2) {
         if(this.slide[2] == 0) {
            // The post-increment compares the old value. The offset therefore reaches 3 before the
            // direction flips to shrinking, and shrinking by 2 from 3 gives 1 and then -1, which
            // flips it back.
            if(this.slide[0]++ > 1) {
               this.slide[2] = 1;
            }
         } else {
            this.slide[0] -= 2;
            if(this.slide[0] < 0) {
               this.slide[2] = 0;
            }
         }

         this.slide[1] = 0;
      }

      // Counts the fade down one step per frame and never lets it go below 0.
      if(this.moveDelay > 0) {
         --this.moveDelay;
      }

      if(this.moveDelay <= 0) {
         this.moveDelay = 0;
      }

      // Capped at 15 and pulled back to 14, so it keeps alternating rather than growing without
      // bound.
      if(++this.idleTicks > 15) {
         this.idleTicks = 14;
      }

      ++this.frameIndex;
      if(this.frameIndex > 5) {
         this.frameIndex = 0;
      }

   }

   /**
    * The panel starts at x/2 - 100 with width 200, so it is centred. The text asks whether to
    * overwrite the existing game. selection picks the highlighted yes/no pair that
    * handleContinueKey acts on.
    */
   void drawContinuePrompt() {
      this.drawPanel(this.game.getPlayArea().x / 2 - 85 - 15, this.game.getPlayArea().y / 2 - 20, 200, 40);
      this.game.hudPanel.drawText(this.game.getViewCenter().x, this.game.getPlayArea().y / 2 - 5, "覆盖原来游戏。继续吗？", 3, 255, 255, 255, false, 0, 0, 0);
      this.drawYesNo(this.game.getViewCenter().x - 20, this.game.getPlayArea().y / 2 + 25, this.selection);
   }

   /**
    * Rows 0..3 are drawn at view-centre y -40, -20, 0 and +20 (from (row-1)*20 - 20), with the
    * selected row taking its alternate image. Then come the sound level marker, the speed label
    * (slow, medium, fast) and the on/off labels for the two animation flags. offset shifts the
    * value column right by 20 px.
    */
   void drawOptionsScreen() {
      int offset = 20;
      this.drawFrame(this.game.getViewCenter().x - 88, this.game.getViewCenter().y - 101, 176, 202);
      ByteUtil.drawImage(this.game.getViewCenter().x - 20, this.game.getViewCenter().y - 70, this.optionImages[14], 100, 1, 6);
      ByteUtil.drawImage(this.game.getViewCenter().x + 79, this.game.getViewCenter().y + 96, this.boxImages[3], 100, 1, 40);

      for(int row = 0; row < 4; ++row) {
         if(row < 3) {
            if(this.selection == row) {
               ByteUtil.drawImage(this.game.getPlayArea().x / 2 - 30, this.game.getViewCenter().y - 20 + (row - 1) * 20, this.optionImages[row + 4], 100, 1, 3);
            } else {
               ByteUtil.drawImage(this.game.getPlayArea().x / 2 - 30, this.game.getViewCenter().y - 20 + (row - 1) * 20, this.optionImages[row], 100, 1, 3);
            }
         } else if(this.selection == row) {
            ByteUtil.drawImage(this.game.getPlayArea().x / 2 - 30, this.game.getViewCenter().y - 20 + (row - 1) * 20, this.optionImages[20], 100, 1, 3);
         } else {
            ByteUtil.drawImage(this.game.getPlayArea().x / 2 - 30, this.game.getViewCenter().y - 20 + (row - 1) * 20, this.optionImages[19], 100, 1, 3);
         }

         ByteUtil.drawImage(this.game.getPlayArea().x / 2 + 46 + offset, this.game.getViewCenter().y - 19 + (row - 1) * 20, this.optionImages[9], 100, 1, 40);
         ByteUtil.drawImage(this.game.getPlayArea().x / 2 + offset - 1, this.game.getViewCenter().y - 19 + (row - 1) * 20, this.optionImages[8], 100, 1, 40);
      }

      // Only the sound row swaps its value image when selected. The other rows show their value as
      // text.
      if(this.selection == 0) {
         ByteUtil.drawImage(this.game.getPlayArea().x / 2 + 40 + offset, this.game.getViewCenter().y - 10 - 30, this.optionImages[11], 100, 1, 40);
      } else {
         ByteUtil.drawImage(this.game.getPlayArea().x / 2 + 40 + offset, this.game.getViewCenter().y - 10 - 30, this.optionImages[10], 100, 1, 40);
      }

      // The marker moves 7 px per sound level. Level 0 puts it at x/2 + 26 and level 5 at x/2 +
      // 61.
      ByteUtil.drawImage(this.game.getPlayArea().x / 2 + this.options.soundLevel * 7 + 6 + offset, this.game.getViewCenter().y - 8 - 30, this.optionImages[13], 100, 1, 40);
      // A speed outside 0..2 draws no label.
      switch(this.options.gameSpeed) {
      case 0:
         this.game.hudPanel.drawText(this.game.getViewCenter().x + 20 + offset, this.game.getViewCenter().y - 21 + 0, "慢", 3, 255, 255, 255, false, 0, 0, 0);
         break;
      case 1:
         this.game.hudPanel.drawText(this.game.getViewCenter().x + 20 + offset, this.game.getViewCenter().y - 21 + 0, "中", 3, 255, 255, 255, false, 0, 0, 0);
         break;
      case 2:
         this.game.hudPanel.drawText(this.game.getViewCenter().x + 20 + offset, this.game.getViewCenter().y - 21 + 0, "快", 3, 255, 255, 255, false, 0, 0, 0);
      }

      if(this.options.battleAnimationOn == 1) {
         this.game.hudPanel.drawText(this.game.getViewCenter().x + 20 + offset, this.game.getViewCenter().y - 21 + 20, "开", 3, 255, 255, 255, false, 0, 0, 0);
      } else {
         this.game.hudPanel.drawText(this.game.getViewCenter().x + 20 + offset, this.game.getViewCenter().y - 21 + 20, "关", 3, 255, 255, 255, false, 0, 0, 0);
      }

      if(this.options.moveAnimationOn == 1) {
         this.game.hudPanel.drawText(this.game.getViewCenter().x + 20 + offset, this.game.getViewCenter().y + 20 - 1, "开", 3, 255, 255, 255, false, 0, 0, 0);
      } else {
         this.game.hudPanel.drawText(this.game.getViewCenter().x + 20 + offset, this.game.getViewCenter().y + 20 - 1, "关", 3, 255, 255, 255, false, 0, 0, 0);
      }

   }

   void drawHelpScreen() {
      this.drawFrame(this.game.getViewCenter().x - 88, this.game.getViewCenter().y - 101, 176, 202);
      ByteUtil.drawImage(this.game.getPlayArea().x / 2 - 15, this.game.getPlayArea().y / 2 - 70, this.helpImages[4], 100, 1, 6);
      // The cursor image moves down 20 px per selection step, matching the 20 px spacing of the
      // labels drawn below.
      ByteUtil.drawImage(this.game.getPlayArea().x / 2, this.game.getPlayArea().y / 2 - 10 + this.selection * 20, this.helpImages[3], 100, 1, 3, false, 0, 0, 0, 0);

      // The bound of 1 means only helpImages[0] is drawn as a label.
      for(int index = 0; index < 1; ++index) {
         ByteUtil.drawImage(this.game.getPlayArea().x / 2, this.game.getPlayArea().y / 2 - 10 + index * 20, this.helpImages[index], 100, 1, 3);
      }

      ByteUtil.drawImage(this.game.getViewCenter().x + 79, this.game.getViewCenter().y + 96, this.boxImages[3], 100, 1, 40);
   }

   void stub() {}

   /**
    * Same layout as the continue prompt but with a 170 px panel. The text asks whether to end the
    * game, and selection picks the yes/no pair for handleExitKey.
    */
   void drawExitPrompt() {
      this.drawPanel(this.game.getPlayArea().x / 2 - 85, this.game.getPlayArea().y / 2 - 20, 170, 40);
      this.game.hudPanel.drawText(this.game.getViewCenter().x, this.game.getPlayArea().y / 2 - 7, "结束游戏吗？", 3, 255, 255, 255, false, 0, 0, 0);
      this.drawYesNo(this.game.getViewCenter().x - 20, this.game.getPlayArea().y / 2 + 26, this.selection);
   }

   void drawInfoPages() {
      this.drawFrame(this.game.getViewCenter().x - 88, this.game.getViewCenter().y - 101, 176, 202);
      ByteUtil.drawImage(this.game.getViewCenter().x, this.game.getViewCenter().y - 70, this.helpImages[1], 100, 1, 3);

      for(int line = this.selection * 6; line < 6 + this.selection * 6; ++line) {
         this.game.hudPanel.drawText(this.game.getViewCenter().x - 75, this.game.getViewCenter().y - 40 + (line - this.selection * 6) * 20, this.game.currentText, 20, 200, line, 1, 0, 4, 234, 236, false, 0, 0, 0, 1);
      }

      ByteUtil.drawImage(this.game.getPlayArea().x / 2 + 25, this.game.getPlayArea().y / 2 + 96, this.helpImages[6], 100, 1, 40, false, 0, 0, 0, 0);
      ByteUtil.drawImage(this.game.getPlayArea().x / 2 - 20, this.game.getPlayArea().y / 2 + 96, this.helpImages[5], 100, 1, 40, false, 0, 0, 0, 0);
      this.game.menuRenderer.drawNumber(3, this.game.getViewCenter().x - 13, this.game.getPlayArea().y / 2 + 88, this.selection + 1, false, 1);
      this.game.hudPanel.drawText(this.game.getViewCenter().x, this.game.getPlayArea().y / 2 + 90, "/", 3, 255, 255, 255, false, 0, 0, 0);
      this.game.menuRenderer.drawNumber(3, this.game.getViewCenter().x + 6, this.game.getPlayArea().y / 2 + 88, 4, false, 1);
      ByteUtil.drawImage(this.game.getViewCenter().x + 79, this.game.getViewCenter().y + 96, this.boxImages[3], 100, 1, 40);
   }

   /**
    * A two-page screen with the footer (selection+1)/2, matching handleHelpKey's range of 0..1.
    */
   void drawHelpDialog() {
      this.drawFrame(this.game.getViewCenter().x - 88, this.game.getViewCenter().y - 101, 176, 202);
      ByteUtil.drawImage(this.game.getViewCenter().x, this.game.getViewCenter().y - 70, this.helpImages[1], 100, 1, 3);
      ByteUtil.drawImage(this.game.getViewCenter().x + 25, this.game.getViewCenter().y + 83, this.helpImages[6], 100, 1, 40);
      ByteUtil.drawImage(this.game.getViewCenter().x - 20, this.game.getViewCenter().y + 83, this.helpImages[5], 100, 1, 40);
      this.game.menuRenderer.drawNumber(3, this.game.getViewCenter().x - 13, this.game.getViewCenter().y + 75, this.selection + 1, false, 1);
      this.game.hudPanel.drawText(this.game.getViewCenter().x, this.game.getViewCenter().y + 80, "/", 3, 255, 255, 255, false, 0, 0, 0);
      this.game.menuRenderer.drawNumber(3, this.game.getViewCenter().x + 3, this.game.getViewCenter().y + 75, 2, false, 1);
      ByteUtil.drawImage(this.game.getViewCenter().x, this.game.getViewCenter().y + 90, this.boxImages[3], 100, 1, 17);
   }

   /**
    * Ten pages. Page p draws six lines starting at line 7p: each page of the text is six lines and
    * a blank line, and handleHelpPagesKey keeps selection in 0..9.
    */
   void drawHelpPages() {
      this.drawFrame(this.game.getViewCenter().x - 88, this.game.getViewCenter().y - 101, 176, 202);
      ByteUtil.drawImage(this.game.getViewCenter().x, this.game.getViewCenter().y - 76, this.helpImages[0], 100, 1, 3);
      this.game.hudPanel.drawText(this.game.getViewCenter().x - 88 + 15, this.game.getViewCenter().y - 40, this.game.currentText, 20, 200, this.selection * 7, 6, 0, 255, 255, 255, false, 0, 0, 0, 0);
      ByteUtil.drawImage(this.game.getViewCenter().x + 25, this.game.getViewCenter().y + 97, this.helpImages[6], 100, 1, 40);
      ByteUtil.drawImage(this.game.getViewCenter().x - 20, this.game.getViewCenter().y + 97, this.helpImages[5], 100, 1, 40);
      // two-digit page numbers are shifted left
      int shift;
      if(this.selection > 8) {
         shift = 5;
      } else {
         shift = 0;
      }

      this.game.menuRenderer.drawNumber(3, this.game.getViewCenter().x - 13 - shift, this.game.getViewCenter().y + 87, this.selection + 1, false, 1);
      this.game.hudPanel.drawText(this.game.getViewCenter().x, this.game.getViewCenter().y + 92, "/", 3, 255, 255, 255, false, 0, 0, 0);
      this.game.menuRenderer.drawNumber(3, this.game.getViewCenter().x + 6, this.game.getViewCenter().y + 87, 10, false, 1);
      ByteUtil.drawImage(this.game.getViewCenter().x + 79, this.game.getViewCenter().y + 96, this.boxImages[3], 100, 1, 40);
   }

   /**
    * The keys come in pairs. 53 is the number-5 key code and -5 its paired confirm code, 54/-4
    * move right and 52/-3 move left.
    */
   void handleMainKey(int key) {
      switch(key) {
      case -5:
      case 53:
         // Items 3 and 6 open introScreen's dialog, so the dialog kind is set here, before
         // paintState starts drawing it for state 4 or 7.
         if(this.selection == 3) {
            this.game.introScreen.dialogState = Screen.OPTION_C;
         } else if(this.selection == 6) {
            this.game.introScreen.dialogState = Screen.OPTION_A;
         }

         // Maps item to screen by adding one. For example, item 0 opens state 1 (new game), item 1
         // opens state 2 (load), item 4 opens state 5 (options) and item 6 opens state 7. Because
         // state is assigned before changeState, changeState stores this new value as
         // previousState.
         this.state = this.selection + 1;
         this.changeState(this.state);
         break;
      case -4:
      case 54:
         if(this.idleTicks < 14) {
            this.idleTicks = 14;
         }

         ++this.selection;
         if(this.selection > 6) {
            this.selection = 0;
         }

         // Starts the fade in paintMainMenu for the newly selected item.
         this.moveDelay = 3;
         break;
      case -3:
      case 52:
         if(this.idleTicks < 14) {
            this.idleTicks = 14;
         }

         --this.selection;
         if(this.selection < 0) {
            this.selection = 6;
         }

         this.moveDelay = 3;
      }

   }

   void drawNoSaveMessage() {
      this.drawPanel(this.game.getPlayArea().x / 2 - 85, this.game.getPlayArea().y / 2 - 20, 170, 40);
      this.game.hudPanel.drawText(this.game.getViewCenter().x, this.game.getPlayArea().y / 2 - 2, "没有保存的游戏.", 3, 255, 255, 255, false, 0, 0, 0);
      this.game.hudPanel.drawText(this.game.getViewCenter().x, this.game.getPlayArea().y / 2 + 28, "[确认]", 3, 254, 230, 80, true, 0, 0, 0);
   }

   /**
    * Leaves the no-save message and returns the cursor to item 1, the load entry. selection is set
    * after changeState(0) because that call may itself overwrite selection when it re-picks the
    * default item.
    */
   void handleNoSaveKey(int key) {
      switch(key) {
      case -5:
      case 53:
         this.changeState(0);
         this.selection = 1;
      default:
      }
   }

   /**
    * Handles the overwrite prompt. Confirming with 0 wipes the save store and starts a fresh game
    * in canvas state 3 at stage 1 with zero funds. Confirming with 1 goes back to the main menu.
    * The new-game steps are the same ones changeState(1) runs when no save exists.
    */
   void handleContinueKey(int key) {
      switch(key) {
      case -5:
      case 53:
         if(this.selection == 0) {
            this.game.saveStore.reset();
            this.selection = 0;
            this.game.unitManager.setStage(1);
            this.game.battleUnitManager.setFunds(0);
            // A pending command makes the starting money 100000. The flag is then
            // cleared so this happens once.
            if(this.game.battleScreen.pendingFlag) {
               this.game.battleUnitManager.setFunds(100000);
               this.game.battleScreen.pendingFlag = false;
            }

            this.game.shopMenu.clearData();
            this.game.mapScreen.reset();
            this.game.storyScene.setState(0);
            this.game.changeState(3);
         } else {
            this.changeState(0);
            this.selection = 0;
         }
         break;
      case -4:
      case 54:
         ++this.selection;
         if(this.selection > 1) {
            this.selection = 0;
         }
         break;
      case -3:
      case 52:
         --this.selection;
         if(this.selection < 0) {
            this.selection = 1;
         }
      }

   }

   void handleNone(int key) {}

   /**
    * -7 leaves the options screen with the cursor on item 4 (options) and saves the settings. Up
    * and down (50/-1, 56/-2) move among the four rows with wrap-around. Confirm and right both
    * step the selected setting forward, left steps it back, and the two animation flags simply
    * toggle whichever way is pressed.
    */
   void handleOptionsKey(int key) {
      switch(key) {
      case -7:
         this.selection = 4;
         this.changeState(0);
         this.game.saveStore.saveConfig();
         return;
      case -5:
      case 53:
         switch(this.selection) {
         case 0:
            // Sound cycles through 0..5, and the player volume is level*20, so 0..100. Going past
            // 5 wraps to 0 and stops the music. A level above 0 sets the volume and calls play
            // again.
            ++this.options.soundLevel;
            if(this.options.soundLevel > 5) {
               this.options.soundLevel = 0;
               this.game.midiPlayer.stop();
               System.out.println("StopSound==3");
            }

            this.game.midiPlayer.setVolume(this.options.soundLevel * 20);
            if(this.options.soundLevel > 0) {
               this.game.midiPlayer.play(0, true);
            }
            break;
         case 1:
            // Frame delay is (2-gameSpeed)*30+30. Speed 0 gives 90, 1 gives 60 and 2 gives
            // 30, so a higher speed runs faster.
            ++this.options.gameSpeed;
            if(this.options.gameSpeed > 2) {
               this.options.gameSpeed = 0;
            }

            this.game.setFrameDelay((2 - this.options.gameSpeed) * 30 + 30);
            break;
         case 2:
            // (x+1)%2 flips 1 to 0 and 0 to 1, so left and right have the same effect.
            this.options.battleAnimationOn = (this.options.battleAnimationOn + 1) % 2;
            break;
         case 3:
            this.options.moveAnimationOn = (this.options.moveAnimationOn + 1) % 2;
         }
         break;
      case -4:
      case 54:
         switch(this.selection) {
         case 0:
            ++this.options.soundLevel;
            if(this.options.soundLevel > 5) {
               this.options.soundLevel = 0;
               this.game.midiPlayer.stop();
               System.out.println("StopSound==5");
            }

            this.game.midiPlayer.setVolume(this.options.soundLevel * 20);
            if(this.options.soundLevel > 0) {
               this.game.midiPlayer.play(0, true);
            }
            break;
         case 1:
            ++this.options.gameSpeed;
            if(this.options.gameSpeed > 2) {
               this.options.gameSpeed = 0;
            }

            this.game.setFrameDelay((2 - this.options.gameSpeed) * 30 + 30);
            break;
         case 2:
            this.options.battleAnimationOn = (this.options.battleAnimationOn + 1) % 2;
            break;
         case 3:
            this.options.moveAnimationOn = (this.options.moveAnimationOn + 1) % 2;
         }
         break;
      case -3:
      case 52:
         switch(this.selection) {
         case 0:
            // The stop happens when the level lands on 0, before the wrap check. Pressing left at
            // 0 goes to -1, wraps to 5 and restarts play at volume 100.
            --this.options.soundLevel;
            if(this.options.soundLevel == 0) {
               this.game.midiPlayer.stop();
               System.out.println("StopSound==4");
            }

            if(this.options.soundLevel < 0) {
               this.options.soundLevel = 5;
            }

            this.game.midiPlayer.setVolume(this.options.soundLevel * 20);
            if(this.options.soundLevel > 0) {
               this.game.midiPlayer.play(0, true);
            }
            break;
         case 1:
            // Left wraps speed 0 back to 2, which gives a 30-unit delay from the same formula.
            --this.options.gameSpeed;
            if(this.options.gameSpeed < 0) {
               this.options.gameSpeed = 2;
            }

            this.game.setFrameDelay((2 - this.options.gameSpeed) * 30 + 30);
            break;
         case 2:
            this.options.battleAnimationOn = (this.options.battleAnimationOn + 1) % 2;
            break;
         case 3:
            this.options.moveAnimationOn = (this.options.moveAnimationOn + 1) % 2;
         }
         break;
      case -2:
      case 56:
         ++this.selection;
         if(this.selection > 3) {
            this.selection = 0;
         }
         break;
      case -1:
      case 50:
         --this.selection;
         if(this.selection < 0) {
            this.selection = 3;
         }
      }

   }

   /**
    * -7 returns to the main menu with the cursor on item 2 (help). Confirm and right both turn the
    * page forward, and all moves wrap within pages 0..9 to match drawHelpPages.
    */
   void handleHelpPagesKey(int key) {
      switch(key) {
      case -7:
         this.selection = 2;
         this.changeState(0);
         break;
      case -5:
      case 53:
         ++this.selection;
         if(this.selection > 9) {
            this.selection = 0;
         }
         break;
      case -4:
      case 54:
         ++this.selection;
         if(this.selection > 9) {
            this.selection = 0;
         }
         break;
      case -3:
      case 52:
         --this.selection;
         if(this.selection < 0) {
            this.selection = 9;
         }
      }

   }

   /**
    * -7 switches to the paged help screen and then sets selection to 1. This overrides the 0 that
    * changeState(3) sets, so that screen opens on its second page.
    */
   void handleHelpKey(int key) {
      switch(key) {
      case -7:
         this.changeState(3);
         this.selection = 1;
         break;
      case -5:
      case 53:
         ++this.selection;
         if(this.selection > 1) {
            this.selection = 0;
         }
         break;
      case -4:
      case 54:
         ++this.selection;
         if(this.selection > 1) {
            this.selection = 0;
         }
         break;
      case -3:
      case 52:
         --this.selection;
         if(this.selection < 0) {
            this.selection = 1;
         }
      }

   }

   /**
    * -7 returns to the main menu with selection 5. Pages wrap within 0..3 to match drawInfoPages.
    */
   void handleInfoKey(int key) {
      switch(key) {
      case -7:
         this.changeState(0);
         this.selection = 5;
         break;
      case -5:
      case 53:
         ++this.selection;
         if(this.selection > 3) {
            this.selection = 0;
         }
         break;
      case -4:
      case 54:
         ++this.selection;
         if(this.selection > 3) {
            this.selection = 0;
         }
         break;
      case -3:
      case 52:
         --this.selection;
         if(this.selection < 0) {
            this.selection = 3;
         }
      }

   }

   /**
    * -7 goes back with selection 2. Confirm opens state 9 for item 0 and state 10 for item 1, and
    * any other item does nothing.
    */
   void handleStartKey(int key) {
      switch(key) {
      case -7:
         this.selection = 2;
         this.changeState(0);
         break;
      case -5:
      case 53:
         switch(this.selection) {
         case 0:
            this.changeState(9);
            return;
         case 1:
            this.changeState(10);
            return;
         default:
            return;
         }
      }

   }

   void handleNoop(int key) {}

   /**
    * Confirming with 0 calls destroyApp(true) and then notifyDestroyed on the server. Confirming
    * with 1 goes back to the main menu with selection 5.
    */
   void handleExitKey(int key) {
      switch(key) {
      case -5:
      case 53:
         if(this.selection == 0) {
            this.game.server.destroyApp(true);
            this.game.server.notifyDestroyed();
         } else {
            this.changeState(0);
            this.selection = 5;
         }
         break;
      case -4:
      case 54:
         ++this.selection;
         if(this.selection > 1) {
            this.selection = 0;
         }
         break;
      case -3:
      case 52:
         --this.selection;
         if(this.selection < 0) {
            this.selection = 1;
         }
      }

   }

   /**
    * Keeps the value it replaces in previous and returns the new value.
    */
   int setCurrent(int value) {
      this.previous = this.current;
      this.current = value;
      return this.current;
   }

   /**
    * Up and down toggle between the two items. Confirm opens state 13 for item 0 or state 12 for
    * item 1 with the cursor reset to 0, and -7 goes back to the main menu with selection 5.
    */
   void handleConfirmKey(int key) {
      switch(key) {
      case -7:
         this.selection = 5;
         this.changeState(0);
         break;
      case -5:
      case 53:
         switch(this.selection) {
         case 0:
            this.changeState(13);
            this.selection = 0;
            return;
         case 1:
            this.changeState(12);
            this.selection = 0;
            return;
         default:
            return;
         }
      case -2:
      case 56:
         ++this.selection;
         if(this.selection > 1) {
            this.selection = 0;
         }
         break;
      case -1:
      case 50:
         --this.selection;
         if(this.selection < 0) {
            this.selection = 1;
         }
      }

   }

   /**
    * State 2 ignores keys, because the load runs entirely inside changeState(2). States 4 and 7
    * hand keys to introScreen's dialog. States 8, 9, 12 and 13 fall to default and ignore keys.
    * The default label's position in the switch does not affect which case matches.
    */
   void dispatchKey(int key) {
      switch(this.state) {
      case 0:
         this.handleMainKey(key);
         break;
      case 1:
         this.handleContinueKey(key);
         break;
      case 2:
         this.handleNone(key);
         break;
      case 3:
         this.handleHelpPagesKey(key);
         break;
      case 4:
         this.game.introScreen.handleDialogKey(key);
         break;
      case 5:
         this.handleOptionsKey(key);
         break;
      case 6:
         this.handleInfoKey(key);
         break;
      case 7:
         this.game.introScreen.handleDialogKey(key);
         break;
      default:
         break;
      case 10:
         this.handleHelpKey(key);
         break;
      case 11:
         this.handleNoSaveKey(key);
      }

   }

   /**
    * States 4 and 7 load the title menu images if either set is missing. They then draw its
    * dialog every frame.
    */
   void paintState(Screen screen) {
      // State 2 draws nothing. State 4 always uses introScreen, while state 7 uses the screen
      // passed in, and both load that dialog's images on demand the first time they are missing.
      switch(this.state) {
      case 0:
         this.paintMainMenu();
         break;
      case 1:
         this.drawContinuePrompt();
         break;
      case 3:
         this.drawHelpPages();
         break;
      case 4:
         if(this.game.introScreen.exitLabel == null || this.game.introScreen.dialogButtons == null) {
            this.game.introScreen.loadDialog();
         }

         this.game.introScreen.paintDialog(ByteUtil.graphics);
         break;
      case 5:
         this.drawOptionsScreen();
         break;
      case 6:
         this.drawInfoPages();
         break;
      case 7:
         if(screen.exitLabel == null || screen.dialogButtons == null) {
            screen.loadDialog();
         }

         screen.paintDialog(ByteUtil.graphics);
         break;
      case 10:
         this.drawHelpDialog();
         break;
      case 11:
         this.drawNoSaveMessage();
      }

   }

   /**
    * previousState is taken from state before it is overwritten. States 4, 8, 9, 11, 12 and 13
    * have no case, so they only record the change.
    */
   void changeState(int newState) {
      this.previousState = this.state;
      this.state = newState;
      switch(newState) {
      case 0:
         // The option images are cleared before loadMenuImages, because that call puts the side
         // images into optionImages 0 and 1. Clearing afterwards would remove them.
         this.clearHelpImages();
         this.clearRankImages();
         this.clearOptionImages();
         this.loadMenuImages();
         this.hook();
         // Restarts the bob animation from offset 0, moving outward.
         this.slide[0] = 0;
         this.slide[1] = 0;
         this.slide[2] = 0;
         // Forces the default item to be chosen again whenever the canvas is in any state other
         // than 2.
         if(this.game.getState() != 2) {
            this.initialized = false;
         }

         if(!this.initialized) {
            // Points the cursor at item 1 (load) when the game.ns record exists, and at item 0
            // (new game) otherwise.
            if(this.game.saveStore.recordExists("game.ns")) {
               this.selection = 1;
            } else {
               this.selection = 0;
            }

            this.initialized = true;
         }
         break;
      case 1:
         // With a save present, it stays in state 1 and shows the overwrite prompt with selection
         // 0. Without one, it starts a new game at once, using the same steps as
         // handleContinueKey's confirm.
         if(this.game.saveStore.recordExists("game.ns")) {
            this.resetAll();
            this.game.cursorController.clear();
         } else {
            this.selection = 0;
            this.game.cursorController.clear();
            this.game.unitManager.setStage(1);
            this.game.battleUnitManager.setFunds(0);
            if(this.game.battleScreen.pendingFlag) {
               this.game.battleUnitManager.setFunds(100000);
               this.game.battleScreen.pendingFlag = false;
            }

            this.game.shopMenu.clearData();
            this.game.mapScreen.reset();
            this.game.storyScene.setState(0);
            this.game.changeState(3);
         }
         break;
      case 2:
         // On a successful load, the menu and title images are released and the canvas state
         // restored from the save decides what is rebuilt. State 6 re-runs the unit manager setup
         // and refreshes the menu renderer. State 12 recomputes unlocked map entries, reloads the
         // map and loads the zoneall text. Re-entering that canvas state then resumes play.
         if(this.game.saveStore.loadGame()) {
            this.game.endingScreen.showMessage(2);
            this.clearMenuImages();
            this.game.titleScene.clearTitleImages();
            if(this.game.getState() == 6) {
               this.game.unitManager.begin();
               this.game.unitManager.finish();
               this.game.unitManager.reset();
               this.game.menuRenderer.update();
            } else if(this.game.getState() == 12) {
               this.game.mapScreen.computeUnlocked();
               this.game.mapScreen.loadMap();
            }

            this.game.endingScreen.hide();
            if(this.game.getState() == 12) {
               this.game.currentText = this.game.hudPanel.loadText("zoneall");
            }

            this.game.changeState(this.game.getState());
            // Applies the loaded game speed with the same delay formula as the options screen.
            this.game.setFrameDelay((2 - this.game.menuScreen.options.gameSpeed) * 30 + 30);
         } else {
            // A failed load switches to state 11. That state has no case here, so the only effects
            // are the no-save message being painted and the next key going to handleNoSaveKey.
            this.changeState(11);
         }
         break;
      case 3:
         // The paged help screen starts on page 0 with the help images and the test text.
         this.loadHelpImages();
         this.selection = 0;
         this.loadTextForState(9);
         break;
      case 5:
         // resetAll releases the menu images and sets selection 0, so the options screen opens on
         // the sound row.
         this.resetAll();
         this.loadOptionImages();
         this.resetCounters();
         break;
      case 6:
         this.loadHelpImages();
         this.resetAll();
         this.loadTextForState(6);
         break;
      case 7:
         this.resetAll();
         // The exit dialog opens with choice 1 selected.
         this.selection = 1;
         break;
      case 10:
         this.resetAll();
         this.prepare();
         this.loadTextForState(10);
      }

   }

   void resetSelection() {
      this.selection = 0;
   }

   /**
    * Used when a screen replaces the main menu. It drops the menu images and starts the new
    * screen's cursor and counters from zero.
    */
   void resetAll() {
      this.clearMenuImages();
      this.selection = 0;
      this.resetCounters();
   }

   /**
    * Loads the text that the next screen draws. States not listed leave
    * currentText unchanged.
    */
   void loadTextForState(int newState) {
      // States 6 and 10 share the inform text. State 9 takes the test text and then falls through
      // to the empty default.
      switch(newState) {
      case 6:
      case 10:
         this.game.currentText = this.game.hudPanel.loadText("inform");
         break;
      case 9:
         this.game.currentText = this.game.hudPanel.loadText("test");
      default:
      }

   }

   /**
    * Menu settings. soundLevel is 0..5, gameSpeed 0..2, and battleAnimationOn and moveAnimationOn
    * are 0/1 flags that start on: the fight scene and the walk on the map are played only when on.
    */
   public class Options {
      /**
       * The options screen never sets the volume from this starting value. The player is first set
       * when the level is changed, and it plays only while the level is above 0.
       */
      int soundLevel = 0;
      int spareLevel = 0;
      /**
       * Converted to a frame delay by (2 - gameSpeed) * 30 + 30 wherever it is changed or loaded.
       */
      int gameSpeed = 0;
      int battleAnimationOn = 1;
      int moveAnimationOn = 1;
      int reserve = 0;
   }
}
