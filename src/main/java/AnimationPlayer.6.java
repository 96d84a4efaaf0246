/*
 * Per-frame attack animations for a battle view. Each update method first draws the unit flash,
 * the units, an attack animation, its own effect sprites and the damage numbers, then advances a
 * small state machine kept in counters2. side chooses the roles. Even sides call applyDecay when
 * the animation starts. Odd sides start damage by setting actionCode to 6 and calling
 * computeDamage once the effect passes sprites[1] (side 1) or sprites[0] (side 3). When flags[0]
 * is false, the methods skip all of this and call updateWeaponState. Drawing always happens before
 * the state step, so each frame shows the previous tick's positions.
 */
import javax.microedition.lcdui.Image;

public class AnimationPlayer {
   Game game;
   int side;
   /**
    * Shared animation state. Most methods use counters2[0] as the phase, [1] as the sprite frame,
    * [2] as a tick that wraps to 0 after 100, and [3] as a derived count or x. updateLanes3 uses
    * [0..7] as per-lane ticks and [8..15] as per-lane x positions.
    */
   int[] counters2 = new int[20];
   boolean paused;
   /**
    * Indexed by id, which is 0 for sides 0 and 1 and 1 for sides 2 and 3; for sides 1 and 3 the
    * hit test uses the other side's entry as the target x.
    */
   GridPos[] sprites = new GridPos[2];
   int animStep;
   GridPos[] enemySprites = new GridPos[2];
   boolean active;
   int level2;
   Image[] images = new Image[34];
   int animMode;
   /**
    * flags[0] gates the whole animation; in updateLanes3, flags[1..8] mark which of the eight
    * lanes are active.
    */
   boolean[] flags = new boolean[9];
   int scale;
   int timer2;
   /**
    * -1 means no hit has started yet; each hit check sets it to 6 (with timer2 = 0 before
    * computeDamage), and the odd-side turn-end branches set it back to -1.
    */
   int actionCode;
   int phase;
   int[] positions = {87, 162, 248, 220, 50, 184, 106, 200, 133, 110, 132, 240, 68, 184, 140, 90, 210, 156, 20, 180,
         138, 152, 194, 152, 166, 145, 187, 174, 279, 205, 215, 229, 253, 184, 279, 164, 170, 256, 123, 123};
   int[] slots = new int[7];
   int frameIndex;
   int[] params = new int[3];
   int[] frameSequence = {0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 0};

   /**
    * Four-phase driver: bob in place, stretch a segmented trail, then a shorter segmented trail,
    * then a short hold that ends the turn through updateTurn.
    */
   void updateDriver() {
      drawUnitFlash();
      drawUnits();
      drawAttackAnimation(1);
      if (flags[0]) {
         switch (counters2[0]) {
         case 0:
            ByteUtil.drawScaledImage(
                  enemySprites[1].x - 33 * scale, enemySprites[1].y - 1,
                  images[counters2[1] + 3], 100, 1, 3);
            break;
         case 1:
            ByteUtil.drawScaledImage(
                  enemySprites[1].x - 29 * scale, enemySprites[1].y - 1,
                  images[counters2[1] + 9], 100, 1, 3);
            ByteUtil.tileRegion(
                  enemySprites[1].x - 60 * scale,
                  enemySprites[1].y - 1, 55, 18, images[0], 66, 0, 100,
                  1, 3);
            // Draws counters2[3] segments, each 10 wide, stepping left from -92; with counters2[3]
            // = 3 they sit at -92, -102 and -112, each times scale.
            for (int i = 0; i < counters2[3]; i++) {
               ByteUtil.tileRegion(
                     enemySprites[1].x + (-92 - i * 10) * scale,
                     enemySprites[1].y - 1, 10, 18, images[0],
                     55, 0, 100, 1, 3);
            }
            break;
         case 2:
            ByteUtil.tileRegion(
                  enemySprites[1].x - 40 * scale,
                  enemySprites[1].y - 1, 14, 6, images[2],
                  26, 0, 100, 1, 3);
            for (int i = 0; i < counters2[3]; i++) {
               ByteUtil.tileRegion(
                     enemySprites[1].x + (-53 - i * 12) * scale,
                     enemySprites[1].y - 1, 12, 6, images[2],
                     14, 0, 100, 1, 3);
            }
            break;
         }
      }
      drawDamageNumbers();
      if (flags[0]) {
         switch (counters2[0]) {
         case 0:
            // applyDecay fires only on the first tick of phase 0, and only for even sides.
            if (side % 2 == 0 && counters2[2] == 0)
               applyDecay();
            // side / 2 picks sprites[0] for sides 0 and 1 and sprites[1] for sides 2 and 3; only x
            // is multiplied by scale here.
            enemySprites[1].x = sprites[side / 2].x * scale;
            enemySprites[1].y = sprites[side / 2].y + 10;
            // Odd ticks move up one pixel and even ticks move down, giving a one-pixel bob.
            if ((counters2[2] & 1) == 1) {
               enemySprites[1].y--;
               sprites[0].y--;
            } else {
               enemySprites[1].y++;
               sprites[0].y++;
            }
            // Frame cycles 0 to 4, which selects images 3 to 7.
            counters2[1] = counters2[1] < 4 ? counters2[1] + 1 : 0;
            counters2[2] = counters2[2] < 100 ? counters2[2] + 1 : 0;
            // After ten ticks the state moves to phase 1; for example, enemySprites[1].x = 129
            // gives (129 - 79) / 10 + 2 = 7 trail segments.
            if (counters2[2] == 10) {
               counters2[0] = 1;
               counters2[2] = counters2[1] = 0;
               counters2[3] = (enemySprites[1].x - 79) / 10 + 2;
            }
            break;
         case 1:
            // The hit starts only on the first tick of phase 1, and only when no hit is pending.
            if (side % 2 == 1 && counters2[2] == 0 && actionCode == -1) {
               actionCode = 6;
               timer2 = 0;
               computeDamage();
            }
            sprites[0].x += 3;
            enemySprites[1].x += 3;
            if ((counters2[2] & 1) == 1) {
               enemySprites[1].y--;
            } else {
               enemySprites[1].y++;
            }
            // The parity is tested before the tick is bumped, so phase 1 lasts three calls: tick 0
            // sets frame 1, tick 1 leaves it, tick 2 sets frame 2 and switches to phase 2, moving
            // both sprites 9 pixels in total.
            if ((counters2[2] & 1) == 0) {
               counters2[1] = counters2[1] < 2 ? counters2[1] + 1 : 0;
            }
            counters2[3] = (enemySprites[1].x - 79) / 10 + 2;
            counters2[2] = counters2[2] < 100 ? counters2[2] + 1 : 0;
            if (counters2[1] >= 2) {
               counters2[0] = 2;
               counters2[2] = counters2[1] = 0;
               // The trail is recounted in 12-wide segments from 40; x = 100 gives (100 - 40) / 12
               // + 2 = 7.
               counters2[3] = (enemySprites[1].x - 40) / 12 + 2;
            }
            break;
         case 2:
            counters2[3] = (enemySprites[1].x - 40) / 12 + 2;
            counters2[2] = counters2[2] < 100 ? counters2[2] + 1 : 0;
            // Phase 2 lasts five calls, since the tick goes 1 to 5 and switches on reaching 5.
            if (counters2[2] >= 5) {
               counters2[0]++;
               counters2[2] = 0;
            }
            break;
         case 3:
            counters2[2] = counters2[2] < 100 ? counters2[2] + 1 : 0;
            // counters2[2] is not reset in this branch, so every later call in phase 3 reaches
            // updateTurn again.
            if (counters2[2] > 4) {
               updateTurn();
               if (side % 2 == 1) {
                  // Puts both sprites back at the view-centre x plus the play-area x times scale;
                  // only the play-area term is scaled.
                  sprites[0].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                  enemySprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                  actionCode = -1;
               }
            }
            break;
         }
      } else {
         updateWeaponState(1);
      }
   }

   /**
    * Draws the units first, then places icons over them, relative to x and y shifted by (-5 *
    * scale, -5). whatAnyways 1 to 3 picks one, two or four icons, and any other value draws only
    * the units. With level2 == 3 the x offsets are multiplied by scale; otherwise cases 2 and 3
    * use fixed pixel offsets.
    */
   void drawStatusIcons(int whatAnyways, int x, int y) {
      drawUnits();
      x -= 5 * scale;
      y -= 5;
      switch (whatAnyways) {
      case 1:
         if (level2 == 3) {
            ByteUtil.drawScaledImage(
                  game.getViewCenter().x + x + 16 * scale, y + game.getViewCenter().y - 17,
                  images[9], 100, scale, 17);
         } else {
            ByteUtil.drawScaledImage(
                  game.getViewCenter().x + x + 18 * scale, y + game.getViewCenter().y - 17,
                  images[9], 100, scale, 17);
         }
         break;
      case 2:
         if (level2 == 3) {
            ByteUtil.drawScaledImage(
                  game.getViewCenter().x + x + 46 * scale, y + game.getViewCenter().y - 33,
                  images[10], 100, scale, 17);
            ByteUtil.drawScaledImage(
                  game.getViewCenter().x + x + 46 * scale, y + game.getViewCenter().y + 3,
                  images[11], 100, scale, 17);
         } else {
            ByteUtil.drawScaledImage(game.getViewCenter().x + x + 47, y + game.getViewCenter().y - 33,
                  images[10], 100, scale, 17);
         }
         break;
      case 3:
         if (level2 == 3) {
            ByteUtil.drawScaledImage(
                  game.getViewCenter().x + x + 27 * scale, y + game.getViewCenter().y - 20,
                  images[9], 100, scale, 17);
            ByteUtil.drawScaledImage(
                  game.getViewCenter().x + x + 69 * scale, y + game.getViewCenter().y - 44,
                  images[12], 100, scale, 17);
            ByteUtil.drawScaledImage(
                  game.getViewCenter().x + x + 69 * scale, y + game.getViewCenter().y + 18,
                  images[13], 100, scale, 17);
         } else {
            ByteUtil.drawScaledImage(game.getViewCenter().x + x + 29, y + game.getViewCenter().y - 20,
                  images[9], 100, scale, 17);
            ByteUtil.drawScaledImage(game.getViewCenter().x + x + 83, y + game.getViewCenter().y - 49,
                  images[11], 100, scale, 17);
            ByteUtil.drawScaledImage(game.getViewCenter().x + x + 97, y + game.getViewCenter().y - 10,
                  images[12], 100, scale, 17);
            ByteUtil.drawScaledImage(game.getViewCenter().x + x + 83, y + game.getViewCenter().y + 20,
                  images[13], 100, scale, 17);
         }
         break;
      }
   }

   /**
    * Unlike drawStatusIcons, the icons are drawn before drawUnits, so units appear on top. Type 0
    * uses images 0 to 1, type 1 uses 2 to 5 and type 2 uses 6 to 8; other types draw only units.
    */
   void drawMenuIcons(int type, int x, int y) {
      switch (type) {
      case 0: {
         ByteUtil.drawScaledImage(game.getViewCenter().x + x + 57 * scale, y + game.getViewCenter().y - 39,
               images[0], 100, scale, 17);
         ByteUtil.drawScaledImage(game.getViewCenter().x + x + 98 * scale, y + game.getViewCenter().y - 23,
               images[1], 100, scale, 17);
         break;
      }
      case 1: {
         ByteUtil.drawScaledImage(game.getViewCenter().x + x + 57 * scale, y + game.getViewCenter().y - 45,
               images[2], 100, scale, 17);
         ByteUtil.drawScaledImage(game.getViewCenter().x + x + 77 * scale, y + game.getViewCenter().y - 40,
               images[3], 100, scale, 17);
         ByteUtil.drawScaledImage(game.getViewCenter().x + x + 102 * scale, y + game.getViewCenter().y - 34,
               images[4], 100, scale, 17);
         ByteUtil.drawScaledImage(game.getViewCenter().x + x + 123 * scale, y + game.getViewCenter().y + 1,
               images[5], 100, scale, 17);
         break;
      }
      case 2: {
         ByteUtil.drawScaledImage(game.getViewCenter().x + x + 57 * scale, y + game.getViewCenter().y - 27,
               images[6], 100, scale, 17);
         ByteUtil.drawScaledImage(game.getViewCenter().x + x + 79 * scale, y + game.getViewCenter().y - 20,
               images[7], 100, scale, 17);
         ByteUtil.drawScaledImage(game.getViewCenter().x + x + 100 * scale, y + game.getViewCenter().y - 14,
               images[8], 100, scale, 17);
         break;
      }
      }
      drawUnits();
   }

   /**
    * Three phases: creep forward while bobbing, jump 30 * scale, then fire a projectile that moves
    * 20 * scale per tick until it leaves the bound and the turn ends.
    */
   void updateWalker() {
      GridPos ll = new GridPos();
      int id;
      if (side < 2) {
         id = 0;
         ll.x = ll.y = 0;
      } else {
         id = 1;
         // Sides 2 and 3 shift the effect by -20 when the tile under command 1 has type 32, and by
         // 5 otherwise.
         ll.x = (game.pathfinder.getTile(game.commandSender.getCommand(1)).type == 32) ? -20 : 5;
         ll.y = 1;
      }
      drawUnitFlash();
      drawUnits();
      drawAttackAnimation(1);
      if (flags[0]) {
         switch (counters2[0]) {
         case 0:
            ByteUtil.drawScaledImage(
                  enemySprites[1].x - 27 * scale + ll.x,
                  enemySprites[1].y - 2 - ll.y, images[counters2[1] + 3], 100, scale, 3);
            break;
         case 1:
            ByteUtil.drawScaledImage(
                  enemySprites[1].x - 68 * scale + ll.x,
                  enemySprites[1].y - 2 - ll.y, images[0], 100, scale, 3);
            break;
         case 2:
            // In phase 2, counters2[3] is the projectile x, and the frame toggling 0 and 1 picks
            // images 1 and 2.
            ByteUtil.drawScaledImage(
                  counters2[3] - 68 * scale + ll.x,
                  enemySprites[1].y - 2 - ll.y, images[counters2[1] + 1], 100, scale, 3);
            break;
         }
      }
      drawDamageNumbers();
      if (flags[0]) {
         switch (counters2[0]) {
         case 0:
            if (side % 2 == 0 && counters2[2] == 0)
               applyDecay();
            sprites[id].x += 1 * scale;
            enemySprites[1].x += 1 * scale;
            if ((counters2[2] & 1) == 1) {
               enemySprites[1].y--;
            } else {
               enemySprites[1].y++;
            }
            // Frame cycles 0 to 5, which selects images 3 to 8.
            counters2[1] = counters2[1] < 5 ? counters2[1] + 1 : 0;
            counters2[2] = counters2[2] < 100 ? counters2[2] + 1 : 0;
            // The tick is never reset in phase 0, so the step happens when it reaches 18, after 18
            // moves of 1 * scale each.
            if (counters2[2] > 17) {
               counters2[0]++;
            }
            break;
         case 1:
            sprites[id].x += 30 * scale;
            enemySprites[1].x += 30 * scale;
            counters2[0]++;
            counters2[2] = counters2[1] = 0;
            counters2[3] = enemySprites[1].x - 30 * scale;
            break;
         case 2:
            // The hit starts when the projectile's drawn left edge (x - 68 * scale) passes the
            // target: below sprites[1].x for side 1 and above sprites[0].x for side 3.
            if (side == 1 && counters2[3] - 68 * scale < sprites[1].x && actionCode == -1
                  || side == 3 && counters2[3] - 68 * scale > sprites[0].x && actionCode == -1) {
               actionCode = 6;
               timer2 = 0;
               computeDamage();
            }
            counters2[1] = counters2[1] < 1 ? counters2[1] + 1 : 0;
            counters2[3] -= 20 * scale;
            // && binds tighter than ||, so sides 0 and 2 end as soon as the projectile crosses the
            // bound, while sides 1 and 3 also need timer2 > 10.
            if ((side == 0 || side == 1 && timer2 > 10)
                        && counters2[3] < -(game.getViewCenter().x + game.getPlayArea().x) * scale
                  || (side == 2 || side == 3 && timer2 > 10)
                        && counters2[3] > -(game.getViewCenter().x + game.getPlayArea().x) * scale) {
               updateTurn();
               if (side % 2 == 1) {
                  sprites[id].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                  enemySprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                  actionCode = -1;
               }
            }
            break;
         }
      } else {
         updateWeaponState(1);
      }
   }

   /**
    * counters2[0] here is both the tick and the index of images 0 to 5. An images[6] trail is
    * drawn 30 * scale further left on each tick, and its position drives both the hit test and the
    * turn end.
    */
   void updateLauncher() {
      GridPos ll = new GridPos();
      int id;
      if (side < 2) {
         id = 0;
      } else {
         id = 1;
      }
      drawUnitFlash();
      drawUnits();
      drawAttackAnimation(1);
      if (flags[0]) {
         ll.x = ll.y = 0;
         // Traced per side: side 0 gets ll.y = 13; side 2 gets ll.x = 60 on tile type 28 and ll.y
         // = 13 on any other type; sides 1 and 3 keep zero.
         if (side != 0 && (side != 2 || game.pathfinder.getTile(game.commandSender.getCommand(1)).type == 28)) {
            if (side == 2 && game.pathfinder.getTile(game.commandSender.getCommand(1)).type == 28) {
               ll.x = 60;
            }
         } else {
            ll.y = 13;
         }
         // Trail x is sprites[id].x - ll.x + (-80 - counters2[0] * 30) * scale; at tick 2 with
         // scale 1 it is 140 to the left of the sprite.
         ByteUtil.drawScaledImage(
               sprites[id].x - ll.x + (-80 - counters2[0] * 30) * scale,
               game.getViewCenter().y - ll.y, images[6], 100,
               scale, 3);
         switch (counters2[0]) {
         case 0:
            ByteUtil.drawScaledImage(
                  sprites[id].x - ll.x - 60 * scale,
                  game.getViewCenter().y - ll.y, images[0], 100, scale, 3);
            break;
         case 1:
            ByteUtil.drawScaledImage(
                  sprites[id].x - ll.x - 65 * scale,
                  game.getViewCenter().y - ll.y, images[1], 100, scale, 3);
            break;
         case 2:
            ByteUtil.drawScaledImage(
                  sprites[id].x - ll.x - 60 * scale,
                  game.getViewCenter().y - ll.y, images[2], 100, scale, 3);
            break;
         case 3:
            ByteUtil.drawScaledImage(
                  sprites[id].x - ll.x - 52 * scale,
                  game.getViewCenter().y - ll.y, images[3], 100, scale, 3);
            break;
         case 4:
            ByteUtil.drawScaledImage(
                  sprites[id].x - ll.x - 25 * scale,
                  game.getViewCenter().y - ll.y, images[4], 100, scale, 3);
            break;
         case 5:
            ByteUtil.drawScaledImage(
                  sprites[id].x - ll.x + 5 * scale, game.getViewCenter().y - ll.y,
                  images[5], 100, scale, 3);
            break;
         }
      }
      drawDamageNumbers();
      if (flags[0]) {
         if (side % 2 == 0 && counters2[0] == 0)
            applyDecay();
         // Pushes forward on ticks 0 to 2 and pulls back by 2 * scale on ticks 3 to 5; from tick 6
         // on, nothing moves.
         switch (counters2[0]) {
         case 0:
            sprites[id].x += 5 * scale;
            enemySprites[0].x += 3;
            break;
         case 1:
            enemySprites[id].x += 5 * scale;
            break;
         case 2:
            sprites[id].x += 2 * scale;
            enemySprites[0].x += 2;
            break;
         case 3:
         case 4:
         case 5:
            sprites[id].x -= 2 * scale;
            enemySprites[0].x -= 3;
            break;
         }
         if (side == 1
               && sprites[id].x + (-80 - counters2[0] * 30) * scale < sprites[1].x
               && actionCode == -1
               || side == 3
                     && sprites[id].x + (-80 - counters2[0] * 30) * scale > sprites[0].x
                     && actionCode == -1) {
            actionCode = 6;
            timer2 = 0;
            computeDamage();
         }
         counters2[0] = counters2[0] < 100 ? counters2[0] + 1 : 0;
         // The turn can end only after tick 20, and only once the trail is past the negated
         // view-plus-play-area bound.
         if (counters2[0] > 20 && (side < 2
               && sprites[id].x + (-80 - counters2[0] * 30) * scale < -(game.getViewCenter().x + game.getPlayArea().x) * scale
               || side >= 2 && sprites[id].x + (-80 - counters2[0] * 30) * scale > -(game.getViewCenter().x
                     + game.getPlayArea().x) * scale)) {
            updateTurn();
            if (side % 2 == 1) {
               sprites[id].x = game.getViewCenter().x + game.getPlayArea().x * scale;
               enemySprites[0].x = game.getViewCenter().x + game.getPlayArea().x * scale;
               actionCode = -1;
            }
         }
      } else {
         updateWeaponState(0);
      }
   }

   /**
    * Eight-lane volley. Each lane i has a tick counters2[i] and an x counters2[8 + i], and flags[i
    * + 1] is set when that lane starts. Lanes start in sequence, and lane 7 (x in counters2[15])
    * decides when the turn ends.
    */
   void updateLanes3() {
      int id;
      if (side < 2) {
         id = 0;
      } else {
         id = 1;
      }
      drawUnitFlash();
      drawUnits();
      drawAttackAnimation(2);
      if (flags[0]) {
         for (int i = 0; i < 8; i++) {
            if (flags[i + 1]) {
               drawItemRow(counters2[i], counters2[8 + i]);
            }
         }
      }
      drawDamageNumbers();
      // Returning here skips the state step entirely, so a paused frame keeps redrawing the same
      // positions.
      if (paused) {
         return;
      }
      if (flags[0]) {
         // Lane 0 starts at once for even sides; odd sides wait until its x is past the target.
         if (side % 2 == 0 || side == 1 && counters2[8] > sprites[1].x
               || side == 3 && counters2[8] < sprites[0].x) {
            flags[1] = true;
         }
         for (int i = 0; i < 7; i++) {
            // Lane i + 1 starts once lane i's tick exceeds f: the threshold is 1 for every lane
            // except the one after lane 3, which waits for more than 10.
            int f = i < 3 ? 1 : (i == 3 ? 10 : 1);
            if (side % 2 == 0 && counters2[i] > f && !flags[i + 2]
                  || side == 1 && counters2[i] > f && !flags[i + 2] && counters2[i + 9] > sprites[1].x
                  || side == 3 && counters2[i] > f && !flags[i + 2] && counters2[i + 9] < sprites[0].x) {
               flags[i + 2] = true;
            }
         }
         for (int i = 0; i < 8; i++) {
            if (side % 2 == 0) {
               if (flags[i + 1]) {
                  // Every active lane reaches this check, so applyDecay runs whenever lane 0's
                  // tick is still 0.
                  if (counters2[0] == 0)
                     applyDecay();
                  // During a lane's first two ticks the sprites shake in opposite directions, 2 *
                  // scale and 1 * scale.
                  if (counters2[i] < 2) {
                     if ((counters2[i] & 1) == 1) {
                        enemySprites[1].x -= 2 * scale;
                        sprites[0].x += 1 * scale;
                     } else {
                        enemySprites[1].x += 2 * scale;
                        sprites[0].x -= 1 * scale;
                     }
                  }
                  if (++counters2[i] > 0) {
                     counters2[8 + i] -= 35 * scale;
                     // The turn ends when the last lane passes the bound. All lane x values and
                     // both sprites are reset, and timer2 = -1 tells the odd side to start damage.
                     if (side == 0 && counters2[15] < -(game.getViewCenter().x + game.getPlayArea().x) * scale
                           || side == 2 && counters2[15] > -(game.getViewCenter().x + game.getPlayArea().x) * scale) {
                        updateTurn();
                        sprites[id].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                        enemySprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                        for (int d = 8; d < 16; d++) {
                           counters2[d] = game.getViewCenter().x + game.getPlayArea().x * scale;
                        }
                        timer2 = -1;
                     }
                  }
               }
            } else if (side % 2 == 1) {
               // Lanes already at or past the target keep moving even when their flag is clear.
               if (flags[i + 1]
                     || side == 1 && !flags[i + 1] && counters2[i + 8] <= sprites[1].x
                     || side == 3 && !flags[i + 1] && counters2[i + 8] >= sprites[0].x) {
                  if (++counters2[i] > 0) {
                     counters2[8 + i] -= 35 * scale;
                     if ((side == 1 && counters2[i + 8] <= sprites[1].x
                           || side == 3 && counters2[i + 8] >= sprites[0].x)
                           && flags[i + 1]) {
                        // The lane flag is cleared only while commandSender is not running.
                        if (!game.commandSender.isRunning())
                           flags[i + 1] = false;
                        actionCode = 6;
                        // Only lane 7 with timer2 == -1 calls computeDamage, so damage starts once
                        // per volley.
                        if (i == 7 && timer2 == -1) {
                           timer2 = 0;
                           computeDamage();
                        }
                     }
                     if (side == 1 && counters2[15] < sprites[1].x
                           || side == 3 && counters2[15] > sprites[0].x) {
                        if (timer2 > 10) {
                           updateTurn();
                        }
                     }
                  }
               }
            }
         }
      } else {
         updateWeaponState(1);
      }
   }

   /**
    * For even sides, i of 0 or 1 falls through to default, so both images[0] at a fixed offset and
    * images[1] at x are drawn; other values draw only images[1]. Odd sides draw images[1] at the
    * raw x, with no view-centre or tile offset.
    */
   void drawItemRow(int i, int x) {
      int off = 0;
      // horizontal offset depends on the tile type under the current command
      if (side == 0 && game.mapRenderer.getTile(game.commandSender.getCommand(0)).type == 7) {
         // Side 0 reads its tile from mapRenderer with command 0, while side 2 reads from
         // pathfinder with command 1.
         off = 10;
      } else if (side == 2 && game.pathfinder.getTile(game.commandSender.getCommand(1)).type == 18) {
         off = -10;
      }
      if (side % 2 == 0) {
         switch (i) {
         case 0:
         case 1:
            ByteUtil.drawScaledImage(game.getViewCenter().x + off + 7 * scale,
                  game.getViewCenter().y + 2, images[0], 100, scale, 3);
         default:
            ByteUtil.drawScaledImage(game.getViewCenter().x + off + x, game.getViewCenter().y + 3,
                  images[1], 100, scale, 3);
            break;
         }
      } else {
         ByteUtil.drawScaledImage(x, game.getViewCenter().y + 3, images[1], 100, scale, 3);
      }
   }
}
