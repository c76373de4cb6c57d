import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Settings extends RecordStoreBase {
   public int level;
   public int mode;
   public int stage;
   public int score;
   public int lives;
   public int highlight;
   public int coins;
   public static int maxLevel = 49;
   public static int difficulty = 3;
   public static int soundOn = 1;
   public static int bestScore = 0;
   public static int musicOn = 3;
   public static int vibrate = 1;
   public static int hintsOn = 0;

   public Settings(String name) {
      super(name);
   }

   public final void create() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);
         output.writeInt(soundOn);
         output.writeInt(difficulty);
         output.writeInt(musicOn);
         output.writeInt(maxLevel);
         output.writeInt(bestScore);
         output.writeInt(hintsOn);
         output.writeInt(vibrate);
         output.flush();
         output.close();
         byte[] record = bytes.toByteArray();
         this.store.addRecord(record, 0, record.length);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void load() {
      try {
         byte[] record = this.store.getRecord(1);
         DataInputStream input = new DataInputStream(new ByteArrayInputStream(record, 0, record.length));
         this.level = input.readInt();
         this.mode = input.readInt();
         this.stage = input.readInt();
         this.score = input.readInt();
         this.lives = input.readInt();
         this.highlight = input.readInt();
         this.coins = input.readInt();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void restoreState() {
      try {
         this.open();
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
         output.writeInt(this.mode);
         output.writeInt(this.stage);
         output.writeInt(this.score);
         output.writeInt(this.lives);
         output.writeInt(this.highlight);
         output.writeInt(this.coins);
         output.flush();
         output.close();
         byte[] record = bytes.toByteArray();
         this.store.setRecord(1, record, 0, record.length);
      } catch (Exception e) {
         throw new Exception(this.storeName + "::updateData::" + e);
      }
   }

   public final void saveProgress(int level, int mode, int stage, int score, int lives, int highlight, int coins) {
      try {
         this.open();
         this.level = level;
         this.mode = mode;
         this.stage = stage;
         this.score = score;
         this.lives = lives;
         this.highlight = highlight;
         this.coins = coins;
         this.persistState();
         if(this.store != null) {
            this.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
