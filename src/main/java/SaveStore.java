/*
 * Saves and restores game progress in two record stores: a 12-byte settings record in config.ns
 * and a 10240-byte game record in game.ns, each read back as record 1. saveGame first rewrites the
 * config, then packs state, map flags, shop data, camera values and two unit groups into fixed
 * offsets using the little-endian helpers. loadGame reads the same offsets back and passes the
 * values to the GameCanvas subsystems. Every load fills one shared buffer, so each load overwrites
 * the previous result. loadGame settles both unit-group counts before the groups read their slots,
 * and it sets the game state last.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class SaveStore {
   GameCanvas game;
   /**
    * Shared target of every loadRecord call. Its 10240 bytes match the size saveGame writes, and
    * loadRecord zero-fills it first, so bytes past a shorter record read as 0.
    */
   byte[] buffer = new byte[10240];
   int offset;
   /**
    * Carried through config byte 11 by saveConfig and loadConfig.
    */
   byte flag;

   public SaveStore(GameCanvas game) {
      this.game = game;
   }

   // Stores the value little-endian in four bytes.
   void writeInt(int value, byte[] data, int offset) {
      data[offset] = (byte)(value & 255);
      data[offset + 1] = (byte)((value & '\uff00') >> 8);
      data[offset + 2] = (byte)((value & 16711680) >> 16);
      data[offset + 3] = (byte)((value & -16777216) >> 24);
   }

   // Reads four little-endian bytes, OR-ed onto the given start value.
   int readInt(int start, byte[] buffer, int offset) {
      return start | buffer[offset] & 255 | (buffer[offset + 1] & 255) << 8 | (buffer[offset + 2] & 255) << 16 | (buffer[offset + 3] & 255) << 24;
   }

   /**
    * Writes the low three bytes little-endian. A negative short sign-extends, so its third byte is
    * 0xFF; otherwise the third byte is 0.
    */
   void writeMedium(short value, byte[] data, int offset) {
      data[offset] = (byte)(value & 255);
      data[offset + 1] = (byte)((value & '\uff00') >> 8);
      data[offset + 2] = (byte)((value & 16711680) >> 16);
   }

   short readMedium(short start, byte[] buffer, int offset) {
      // The cast to short keeps only the low 16 bits, so the third byte never changes the result.
      // Callers pass 0 as start.
      return (short)(start | buffer[offset] & 255 | (buffer[offset + 1] & 255) << 8 | (buffer[offset + 2] & 255) << 16);
   }

   /**
    * The second byte is 0 for a non-negative value and 0xFF for a negative one, because the byte
    * is sign-extended before masking.
    */
   void writeShort(byte data, byte[] buffer, int offset) {
      buffer[offset] = (byte)(data & 255);
      buffer[offset + 1] = (byte)((data & '\uff00') >> 8);
   }

   byte readShort(byte start, byte[] buffer, int offset) {
      // The cast back to byte keeps only the first stored byte.
      return (byte)(start | buffer[offset] & 255 | (buffer[offset + 1] & 255) << 8);
   }

   // Writes the data as the first record of the named store, replacing it if present; false when
   // the write failed.
   boolean saveRecord(byte[] data, String recordName, int length) {
      RecordStore store = null;
      try {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(stream);
         // Only the first length bytes are copied, so a prefix of a larger array can be saved.
         output.write(data, 0, length);
         byte[] bytes = stream.toByteArray();
         store = RecordStore.openRecordStore(recordName, true);
         // An existing store is taken to hold its data as record 1, which is the ID the first
         // addRecord on a new store receives.
         if (store.getNumRecords() > 0) {
            store.setRecord(1, bytes, 0, bytes.length);
         } else {
            store.addRecord(bytes, 0, bytes.length);
         }

         store.closeRecordStore();
         output.close();
         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
         // A failed write still closes the store it opened.
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception closed) {
            }
         }
         return false;
      }

      return true;
   }

   // Returns null for an empty store; a failed read still returns the shared buffer.
   byte[] loadRecord(String recordName) {
      try {
         // Opening with create set to true turns a missing store into an empty one, so it takes
         // the null path below.
         RecordStore store = RecordStore.openRecordStore(recordName, true);
         ByteUtil.clear(this.buffer, 0, 10240);
         if (store.getNumRecords() <= 0) {
            store.closeRecordStore();
            return null;
         }

         ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(1));
         DataInputStream input = new DataInputStream(stream);
         // available() on a byte-array stream is the full record length, and the record is copied
         // to the start of the buffer.
         input.read(this.buffer, 0, input.available());
         input.close();
         stream.close();
         store.closeRecordStore();
      } catch (Exception e) {
      }

      return this.buffer;
   }

   boolean recordExists(String recordName) {
      try {
         RecordStore store = RecordStore.openRecordStore(recordName, true);
         if (store.getNumRecords() > 0) {
            store.closeRecordStore();
            return true;
         }

         store.closeRecordStore();
         // An empty store is closed and game.ns is deleted, whatever name was passed.
         RecordStore.deleteRecordStore("game.ns");
         return false;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   void reset() {
      try {
         // recordExists already deletes an empty game.ns, so on the normal path game.ns is gone
         // after this step whether or not it held a save.
         if (this.recordExists("game.ns")) {
            RecordStore.deleteRecordStore("game.ns");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Both counters are zeroed before saveConfig, so bytes 9 and 10 of the new config are 0.
      this.game.pendingTicks = 0;
      this.game.counter = 0;
      this.saveConfig();
   }

   void saveConfig() {
      // Layout: 0 sound, 1 spare, 2 speed, 3 battle animation, 4 move animation, 6 shop
      // initialized, 7 reserve, 9 pending ticks, 10 counter, 11 flag. Bytes 5 and 8 are always
      // written as 1, and loadConfig does not read them. Each value is cut to its low byte.
      byte[] data = new byte[12];
      data[0] = (byte)this.game.menuScreen.options.soundLevel;
      data[1] = (byte)this.game.menuScreen.options.spareLevel;
      data[2] = (byte)this.game.menuScreen.options.gameSpeed;
      data[3] = (byte)this.game.menuScreen.options.battleAnimationOn;
      data[4] = (byte)this.game.menuScreen.options.moveAnimationOn;
      data[5] = 1;
      if (this.game.shopMenu.isInitialized()) {
         data[6] = 1;
      } else {
         data[6] = 0;
      }

      data[7] = (byte)this.game.menuScreen.options.reserve;
      data[8] = 1;
      data[9] = (byte)this.game.pendingTicks;
      data[10] = (byte)this.game.counter;
      data[11] = this.flag;
      this.saveRecord(data, "config.ns", 12);
   }

   boolean loadConfig() {
      byte[] data = this.loadRecord("config.ns");
      if (data != null) {
         this.game.menuScreen.options.soundLevel = data[0];
         this.game.menuScreen.options.spareLevel = data[1];
         this.game.menuScreen.options.gameSpeed = data[2];
         this.game.menuScreen.options.battleAnimationOn = data[3];
         this.game.menuScreen.options.moveAnimationOn = data[4];
         // Any nonzero byte counts as initialized.
         if (data[6] == 0) {
            this.game.shopMenu.setInitialized(false);
         } else {
            this.game.shopMenu.setInitialized(true);
         }

         this.game.menuScreen.options.reserve = data[7];
         // Values come back as signed bytes, so they lie between -128 and 127.
         this.game.pendingTicks = data[9];
         this.game.counter = data[10];
         this.flag = data[11];
         // Speed 0 gives a delay of 90, speed 1 gives 60 and speed 2 gives 30. Sound level 3 sets
         // a volume of 60.
         this.game.setFrameDelay((2 - this.game.menuScreen.options.gameSpeed) * 30 + 30);
         this.game.midiPlayer.setVolume(this.game.menuScreen.options.soundLevel * 20);
         return true;
      } else {
         return false;
      }
   }

   boolean saveGame() {
      // Gaps that are never written stay 0, because a new array starts zeroed.
      byte[] data = new byte[10240];
      // The config is rewritten first, even when the game write below fails.
      this.saveConfig();
      // A save made from state 10 stores the state it was entered from.
      if (this.game.getState() == 10) {
         this.writeMedium((short)this.game.getPreviousState(), data, 0);
      } else {
         this.writeMedium((short)this.game.getState(), data, 0);
      }

      // This overwrites the third byte of the state written above. readMedium drops that byte, so
      // the state still reads back from bytes 0 and 1.
      data[2] = (byte)this.game.unitManager.getChapter();
      data[3] = (byte)this.game.mapScreen.currentSlot;
      data[50] = ByteUtil.toByte(this.game.mapScreen.isConfirmed(0));
      data[51] = ByteUtil.toByte(this.game.mapScreen.isConfirmed(1));
      data[55] = ByteUtil.toByte(this.game.mapScreen.flags[0]);
      data[56] = ByteUtil.toByte(this.game.mapScreen.flags[1]);
      data[57] = ByteUtil.toByte(this.game.mapScreen.flags[2]);
      data[58] = ByteUtil.toByte(this.game.mapScreen.visited);

      int j;
      int i;
      // Stat levels take 12 rows of 10 bytes, from 100 to 219, and each value is cut to one byte.
      for(i = 0; i < 12; ++i) {
         for(j = 0; j < 10; ++j) {
            data[100 + i * 10 + j] = (byte)this.game.shopMenu.getStatLevels(i)[j];
         }
      }

      // Entries are 2 bytes apart but writeMedium writes 3, so each third byte is overwritten by
      // the next entry. The last entry, 1023, starts at 2346, and the count at 2348 takes over its
      // third byte.
      for(i = 0; i < 1024; ++i) {
         this.writeMedium((short)this.game.shopMenu.getInventoryItem(i), data, 300 + i * 2);
      }

      this.writeMedium((short)this.game.shopMenu.getInventoryCount(), data, 2348);

      for(i = 0; i < 12; ++i) {
         for(j = 0; j < 9; ++j) {
            // Slot rows step 18 bytes per row and 2 bytes per column from 2800. Row 1, column 2
            // starts at 2822.
            this.writeMedium((short)this.game.shopMenu.getEquipSlots(i)[j], data, 2800 + i * 18 + j * 2);
         }
      }

      // Bounty fills 3100 to 3103. Turn starts at 3104, and its third byte is overwritten by
      // cursor x at 3106. Then come cursor y at 3110, camera x at 3114, camera y at 3118, the grid
      // flag at 3122 and funds at 3123 to 3126.
      this.writeInt(this.game.battleUnitManager.getBounty(), data, 3100);
      this.writeMedium((short)this.game.unitManager.getTurn(), data, 3104);
      this.writeInt(this.game.unitManager.getCursor().x, data, 3106);
      this.writeInt(this.game.unitManager.getCursor().y, data, 3110);
      this.writeInt(this.game.unitManager.getOffset().x, data, 3114);
      this.writeInt(this.game.unitManager.getOffset().y, data, 3118);
      data[3122] = ByteUtil.toByte(this.game.unitManager.isGridShown());
      this.writeInt(this.game.battleUnitManager.getFunds(), data, 3123);

      // Each first-group unit has a 100-byte slot from 3200. Type is at +0, x at +1, y at +5,
      // timer at +9, facing at +10 and state at +11. Ten base stats take +15 to +54, ten current
      // stats take +55 to +94, moved is at +95 and acted at +96. Unit 2 starts at 3400.
      for(i = 0; i < this.game.battleUnitManager.getUnitCount(); ++i) {
         data[3200 + i * 100] = (byte)this.game.battleUnitManager.getUnit(i).unitType;
         this.writeInt(this.game.battleUnitManager.getUnit(i).pos.x, data, 3201 + i * 100);
         this.writeInt(this.game.battleUnitManager.getUnit(i).pos.y, data, 3205 + i * 100);
         data[3209 + i * 100] = (byte)this.game.battleUnitManager.getUnit(i).timer;
         data[3210 + i * 100] = (byte)this.game.battleUnitManager.getUnit(i).facing;
         this.writeInt(this.game.battleUnitManager.getUnit(i).state, data, 3211 + i * 100);

         for(j = 0; j < 10; ++j) {
            this.writeInt(this.game.battleUnitManager.getBaseStat(i, j), data, 3215 + j * 4 + i * 100);
         }

         for(j = 0; j < 10; ++j) {
            this.writeInt(this.game.battleUnitManager.getCurrentStat(i, j), data, 3255 + j * 4 + i * 100);
         }

         data[3295 + i * 100] = ByteUtil.toByte(this.game.battleUnitManager.getUnit(i).moved);
         data[3296 + i * 100] = ByteUtil.toByte(this.game.battleUnitManager.getUnit(i).acted);
      }

      // Second-group units use the same 100-byte layout from 4300, so unit 1 starts at 4400 and
      // its base stats at 4415.
      for(i = 0; i < this.game.pathfinder.getUnitCount(); ++i) {
         data[4300 + i * 100] = (byte)this.game.pathfinder.getUnit(i).unitType;
         this.writeInt(this.game.pathfinder.getUnit(i).pos.x, data, 4301 + i * 100);
         this.writeInt(this.game.pathfinder.getUnit(i).pos.y, data, 4305 + i * 100);
         data[4309 + i * 100] = (byte)this.game.pathfinder.getUnit(i).timer;
         data[4310 + i * 100] = (byte)this.game.pathfinder.getUnit(i).facing;
         this.writeInt(this.game.pathfinder.getUnit(i).state, data, 4311 + i * 100);

         for(j = 0; j < 10; ++j) {
            this.writeInt(this.game.pathfinder.getBaseStat(i, j), data, 4315 + j * 4 + i * 100);
         }

         for(j = 0; j < 10; ++j) {
            this.writeInt(this.game.pathfinder.getCurrentStat(i, j), data, 4355 + j * 4 + i * 100);
         }

         data[4395 + i * 100] = ByteUtil.toByte(this.game.pathfinder.getUnit(i).moved);
         data[4396 + i * 100] = ByteUtil.toByte(this.game.pathfinder.getUnit(i).acted);
      }

      // The selected index is cut to one byte, and loadGame reads it back as signed.
      data[9300] = (byte)this.game.pathfinder.getSelectedIndex();
      // All 10240 bytes are written, whatever the unit counts.
      return this.saveRecord(data, "game.ns", 10240);
   }

   boolean loadGame() {
      GridPos camera = new GridPos();
      byte[] data = this.loadRecord("game.ns");
      // data is the shared buffer, so every field is read from it here before any other load can
      // replace it.
      if (data != null) {
         // The chapter byte written by saveGame is passed to setStage.
         this.game.unitManager.setStage(data[2]);
         this.game.mapScreen.setCurrentSlot(data[3]);
         this.game.mapScreen.setConfirmed(0, ByteUtil.toBoolean(data[50]));
         this.game.mapScreen.setConfirmed(1, ByteUtil.toBoolean(data[51]));
         this.game.mapScreen.setFlag(0, ByteUtil.toBoolean(data[55]));
         this.game.mapScreen.setFlag(1, ByteUtil.toBoolean(data[56]));
         this.game.mapScreen.setFlag(2, ByteUtil.toBoolean(data[57]));
         this.game.mapScreen.visited = ByteUtil.toBoolean(data[58]);
         // The shop receives the whole record rather than an offset into it.
         this.game.shopMenu.loadSave(data);
         this.game.battleUnitManager.setBounty(this.readInt(0, data, 3100));
         this.game.unitManager.setTurn(this.readMedium((short)0, data, 3104));
         this.game.unitManager.setCursor(this.readInt(0, data, 3106), this.readInt(0, data, 3110));
         camera.x = this.readInt(0, data, 3114);
         camera.y = this.readInt(0, data, 3118);
         this.game.unitManager.setCameraOffset(camera.x, camera.y);
         this.game.unitManager.setGridShown(ByteUtil.toBoolean(data[3122]));
         this.game.battleUnitManager.setFunds(this.readInt(0, data, 3123));
         // Unit counts come from the battle menu and the stage, not from the record; the record
         // supplies only slot contents.
         this.game.battleMenu.prepare();
         this.game.battleUnitManager.setUnitCount(this.game.battleMenu.getUnitCount());
         this.game.pathfinder.loadStageUnits();
         // Some chapters move one or two units from the second group to the first.
         if (this.game.unitManager.getChapter() != 4 && this.game.unitManager.getChapter() != 5 && this.game.unitManager.getChapter() != 10 && this.game.unitManager.getChapter() != 13) {
            // For example, chapter 16 adds two to the first group and takes two from the second.
            // Any chapter not listed in either test leaves both counts as set.
            if (this.game.unitManager.getChapter() == 8 || this.game.unitManager.getChapter() == 16 || this.game.unitManager.getChapter() == 17) {
               this.game.battleUnitManager.setUnitCount(this.game.battleUnitManager.getUnitCount() + 2);
               this.game.pathfinder.setUnitCount(this.game.pathfinder.getUnitCount() - 2);
            }
         } else {
            // Chapters 4, 5, 10 and 13 move one unit.
            this.game.battleUnitManager.setUnitCount(this.game.battleUnitManager.getUnitCount() + 1);
            this.game.pathfinder.setUnitCount(this.game.pathfinder.getUnitCount() - 1);
         }

         // Both groups read from the record only after their counts are settled above.
         this.game.battleUnitManager.loadFromBytes(data);
         this.game.pathfinder.loadFromBytes(data);
         this.game.pathfinder.setSelectedIndex(data[9300]);
         // State is set last, after every subsystem holds its restored values. It comes from bytes
         // 0 and 1, which hold the earlier state when the save was made from state 10.
         this.game.setState(this.readMedium((short)0, data, 0));
         return true;
      } else {
         return false;
      }
   }
}
