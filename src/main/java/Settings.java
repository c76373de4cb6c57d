/*
 * Keeps saved progress as one record of seven ints: level, lives, shurikens, health, score,
 * unlocked terrain and sound. create and persistState write them in that order, and load reads
 * them back in the same order. Reads and writes both address record 1, so create must have added
 * the first record before load or saveProgress runs. saveProgress opens the store, updates the
 * public fields, rewrites the record and closes the store again.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Settings extends RecordStoreBase {
   public int level;
   public int lives;
   public int shurikens;
   public int health;
   public int score;
   public int unlockedTerrain;
   public int sound;
   /**
    * Written by create, and by SettingsForm when progress is reset; the other defaults fill the
    * remaining six fields of a fresh record.
    */
   public static int fullHealth = 49;
   public static int defaultLives = 3;
   public static int defaultLevel = 1;
   public static int defaultScore = 0;
   public static int defaultShurikens = 3;
   public static int defaultSound = 1;
   public static int defaultTerrain = 0;

   public Settings(String name) {
      super(name);
   }

   public final void create() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);
         output.writeInt(defaultLevel);
         output.writeInt(defaultLives);
         output.writeInt(defaultShurikens);
         output.writeInt(fullHealth);
         output.writeInt(defaultScore);
         output.writeInt(defaultTerrain);
         output.writeInt(defaultSound);
         output.flush();
         output.close();
         byte[] record = bytes.toByteArray();
         // In an empty record store the first added record receives ID 1, the ID that load and
         // persistState use.
         this.store.addRecord(record, 0, record.length);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void load() {
      try {
         // A failure here, such as a missing record, is only printed; any fields not yet read keep
         // their previous values.
         byte[] record = this.store.getRecord(1);
         DataInputStream input = new DataInputStream(new ByteArrayInputStream(record, 0, record.length));
         this.level = input.readInt();
         this.lives = input.readInt();
         this.shurikens = input.readInt();
         this.health = input.readInt();
         this.score = input.readInt();
         this.unlockedTerrain = input.readInt();
         this.sound = input.readInt();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Ends with the store closed whenever the second open leaves it non-null; exceptions are only
    * printed.
    */
   public final void restoreState() {
      try {
         this.open();
         this.close();
         this.open();
         if(this.store != null) {
            this.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void persistState() throws Exception {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);
         output.writeInt(this.level);
         output.writeInt(this.lives);
         output.writeInt(this.shurikens);
         output.writeInt(this.health);
         output.writeInt(this.score);
         output.writeInt(this.unlockedTerrain);
         output.writeInt(this.sound);
         output.flush();
         output.close();
         byte[] record = bytes.toByteArray();
         this.store.setRecord(1, record, 0, record.length);
      } catch (Exception e) {
         // Rethrows with the store name prefixed, so the trace printed by saveProgress shows which
         // store failed.
         throw new Exception(this.storeName + "::updateData::" + e);
      }
   }

   public final void saveProgress(int level, int lives, int shurikens, int health, int score, int unlockedTerrain, int sound) {
      try {
         this.open();
         // The fields change before the write, so if persistState fails they hold the new values
         // while the record still holds the old ones.
         this.level = level;
         this.lives = lives;
         this.shurikens = shurikens;
         this.health = health;
         this.score = score;
         this.unlockedTerrain = unlockedTerrain;
         this.sound = sound;
         this.persistState();
         if(this.store != null) {
            this.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
