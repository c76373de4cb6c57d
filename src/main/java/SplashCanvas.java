/*
 * Shows a splash image for about two seconds, then starts the game. The constructor reads a
 * resource and decrypts it with an RC4 key derived from a SHA-1 style digest. It then checks an
 * embedded digest and builds the image. run repaints every 50 ms while the canvas is shown, then
 * calls initialize and restoreScreen on the Midlet. The RC4 and digest methods share instance
 * state, so each resetSha1 must come before its updates and before the single digest read.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SplashCanvas extends Canvas implements Runnable {
   private int frameDelay;
   private long totalDuration;
   private long elapsed;
   /**
    * Static and set only by the one-argument constructor; currentNonCanvas and the loading code
    * depend on it being set.
    */
   public static MIDlet midlet;
   private Image splashImage;
   /**
    * The first byte a payload must carry for decryptPayload to accept it.
    */
   private byte magic;
   private final byte[] rc4State;
   private int rc4I;
   private int rc4J;
   private int hashH0;
   private int hashH1;
   private int hashH2;
   private int hashH3;
   private int hashH4;
   /**
    * Grows by 512 per compressed block, so despite its name it holds a bit count; sha1Finish adds
    * the buffered bytes times 8.
    */
   private long byteCount;
   private int bufferedCount;
   private byte[] blockBuffer;
   private int[] schedule;
   private static String[] strings;
   public static int[] keyTable = new int[20];
   private int keyIndex = 0;

   /**
    * Standard RC4 key schedule. It fills the state with 0 to 255, then swaps each position with
    * one picked by the running sum of state and key bytes, cycling through the key. The & 255
    * keeps the sum of signed bytes in range. The output counters are reset to 0.
    */
   private final void initKeyState(byte[] key) {
      int index;
      for(index = 0; index < 256; ++index) {
         this.rc4State[index] = (byte)index;
      }

      index = 0;

      for(int pos = 0; pos < 256; ++pos) {
         index = index + this.rc4State[pos] + key[pos % key.length] & 255;
         byte swap = this.rc4State[pos];
         this.rc4State[pos] = this.rc4State[index];
         this.rc4State[index] = swap;
      }

      this.rc4I = 0;
      this.rc4J = 0;
   }

   private final void rc4Transform(byte[] data, int offset, int length) {
      this.rc4Crypt(data, offset, data, offset, length);
   }

   /**
    * Produces one keystream byte per input byte and XORs it in. Input and output may be the same
    * array, as in rc4Transform. The counters are saved back so that the next call continues the
    * same keystream.
    */
   private final void rc4Crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
      int stateI = this.rc4I;
      int stateJ = this.rc4J;

      for(int pos = 0; pos < length; ++pos) {
         stateI = stateI + 1 & 255;
         stateJ = stateJ + this.rc4State[stateI] & 255;
         byte swap = this.rc4State[stateI];
         this.rc4State[stateI] = this.rc4State[stateJ];
         this.rc4State[stateJ] = swap;
         output[outputOffset + pos] = (byte)(input[inputOffset + pos] ^ this.rc4State[this.rc4State[stateI] + this.rc4State[stateJ] & 255]);
      }

      this.rc4I = stateI;
      this.rc4J = stateJ;
   }

   // SHA-1 style digest with a non-standard fifth initial word
   private final void resetSha1() {
      // New buffers are allocated on every reset because sha1Finish sets both to null.
      this.hashH0 = 1732584193;
      this.hashH1 = -271733879;
      this.hashH2 = -1732584194;
      this.hashH3 = 271733878;
      this.hashH4 = 0;
      this.byteCount = 0L;
      this.bufferedCount = 0;
      this.hashH4 = -1009589776;
      this.blockBuffer = new byte[64];
      this.schedule = new int[80];
   }

   /**
    * Completes a partly filled block first, then compresses whole 64-byte blocks straight from the
    * caller's array and buffers the rest. Example: with 10 bytes buffered and 100 supplied, 54
    * bytes fill the block, which is compressed; the remaining 46 are buffered, leaving
    * bufferedCount at 46.
    */
   private final void sha1Update(byte[] data, int offset, int length) {
      if(this.bufferedCount > 0) {
         int free = 64 - this.bufferedCount;
         if(length >= free) {
            System.arraycopy(data, offset, this.blockBuffer, this.bufferedCount, free);
            this.sha1Block(this.blockBuffer, 0);
            this.bufferedCount = 0;
            offset += free;
            length -= free;
         }
      }

      while(length >= 64) {
         this.sha1Block(data, offset);
         offset += 64;
         length -= 64;
      }

      System.arraycopy(data, offset, this.blockBuffer, this.bufferedCount, length);
      this.bufferedCount += length;
   }

   /**
    * Finishing discards the buffers, so a second call without resetSha1 only rewrites the same
    * hash words.
    */
   private final byte[] sha1Digest() {
      byte[] digest = new byte[20];
      this.sha1Finish(digest, 0);
      return digest;
   }

   private final void sha1Finish(byte[] output, int offset) {
      byte[] buffer = this.blockBuffer;
      if(buffer != null) {
         int pos = this.bufferedCount;
         // byteCount already counts bits, and pos << 3 converts the buffered bytes. Example: one
         // compressed block plus 7 buffered bytes gives 512 + 56 = 568.
         long bitCount = this.byteCount + (long)(pos << 3);
         buffer[pos++] = -128;
         // After the 0x80 pad byte, more than 56 used bytes leaves no room for the 8-byte length.
         // This block is then zero-filled and compressed, and the length goes into a fresh block.
         if(pos > 56) {
            for(; pos < 64; buffer[pos++] = 0) {
               ;
            }

            this.sha1Block(buffer, 0);
            pos = 0;
         }

         while(pos < 56) {
            buffer[pos++] = 0;
         }

         writeInt(buffer, 56, (int)(bitCount >> 32));
         writeInt(buffer, 60, (int)bitCount);
         this.sha1Block(buffer, 0);
         this.blockBuffer = null;
         this.schedule = null;
      }

      writeInt(output, offset, this.hashH0);
      writeInt(output, offset + 4, this.hashH1);
      writeInt(output, offset + 8, this.hashH2);
      writeInt(output, offset + 12, this.hashH3);
      writeInt(output, offset + 16, this.hashH4);
   }

   /**
    * Expands 16 big-endian words to 80, each new word being the XOR of four earlier ones rotated
    * left by one. It then runs four 20-round stages with the SHA-1 functions and constants and
    * adds the results into the hash words.
    */
   private final void sha1Block(byte[] data, int offset) {
      int[] words = this.schedule;

      int round;
      for(round = 0; round < 16; offset += 4) {
         // The first byte is left unmasked because shifting it by 24 pushes its sign-extension
         // bits out of the int.
         words[round] = data[offset] << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
         ++round;
      }

      for(round = 16; round < 80; ++round) {
         int mixed = words[round - 3] ^ words[round - 8] ^ words[round - 14] ^ words[round - 16];
         words[round] = mixed << 1 | mixed >>> 31;
      }

      int a = this.hashH0;
      int b = this.hashH1;
      int c = this.hashH2;
      int d = this.hashH3;
      int e = this.hashH4;

      for(round = 0; round < 20; ++round) {
         int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[round] + 1518500249;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      while(round < 40) {
         int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] + 1859775393;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
         ++round;
      }

      while(round < 60) {
         int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[round] - 1894007588;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
         ++round;
      }

      while(round < 80) {
         int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] - 899497514;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
         ++round;
      }

      this.hashH0 += a;
      this.hashH1 += b;
      this.hashH2 += c;
      this.hashH3 += d;
      this.hashH4 += e;
      this.byteCount += 512L;
   }

   private static void writeInt(byte[] buffer, int offset, int value) {
      buffer[offset] = (byte)(value >>> 24);
      buffer[offset + 1] = (byte)(value >>> 16);
      buffer[offset + 2] = (byte)(value >>> 8);
      buffer[offset + 3] = (byte)value;
   }

   public SplashCanvas() {
      this.magic = 2;
      this.rc4State = new byte[256];
   }

   /**
    * Loads the image and shows this canvas immediately; start2 must then be called to begin the
    * timed loop.
    */
   public SplashCanvas(MIDlet owner) {
      this.magic = 2;
      this.rc4State = new byte[256];
      this.frameDelay = 50;
      this.totalDuration = 2000L;
      this.elapsed = 0L;
      midlet = owner;
      this.loadSplash();
      this.setFullScreenMode(true);
      Display.getDisplay(midlet).setCurrent(this);
   }

   /**
    * Returns the current screen, or null when none is set or the current one is a splash canvas.
    */
   public static Displayable currentNonCanvas() {
      return Display.getDisplay(midlet).getCurrent() == null?null:(Display.getDisplay(midlet).getCurrent() instanceof SplashCanvas?null:Display.getDisplay(midlet).getCurrent());
   }

   public final void start2() {
      (new Thread(this)).start();
   }

   /**
    * elapsed grows only while the canvas is shown, by at most frameDelay per frame: a fast frame
    * adds only the time slept, and a slow one adds frameDelay. With the defaults, 40 frames of 50
    * ms reach exactly 2000, which still passes the <= test, so a 41st frame runs before the loop
    * ends.
    */
   public final void run() {
      while(this.elapsed <= this.totalDuration) {
         if(this.isShown()) {
            long frameStart = System.currentTimeMillis();
            this.advanceKeyTable();
            this.repaint();
            this.serviceRepaints();
            int frameTime = (int)(System.currentTimeMillis() - frameStart);
            if(frameTime < this.frameDelay) {
               try {
                  Thread.sleep((long)(this.frameDelay - frameTime));
               } catch (Exception e) {
                  ;
               }

               this.elapsed += (long)(this.frameDelay - frameTime);
            } else {
               this.elapsed += (long)this.frameDelay;
            }
         } else {
            // While hidden, elapsed does not grow, so only visible time counts toward the
            // duration.
            Thread.yield();
         }
      }

      this.onStop();

      try {
         this.notifyMidlet();
      } catch (Exception e) {
         ;
      }

   }

   private final void onStop() {
   }

   private final void loadSplash() {
      try {
         // The String class serves only to reach getResourceAsStream, and the resource name comes
         // from the first table entry. A null from decryptStream makes imageData.length throw, and
         // the catch then ends the MIDlet.
         byte[] imageData = this.decryptStream(decodeString("").getClass().getResourceAsStream(decodeString(strings[0])));
         this.splashImage = Image.createImage(imageData, 0, imageData.length);
      } catch (Exception e) {
         e.printStackTrace();
         midlet.notifyDestroyed();
      }

   }

   /**
    * Reads the whole stream in 1 KB chunks. It builds a 16-byte key from the first 8 bytes of the
    * third decoded entry, then those of the second. Any exception, including an entry shorter than
    * 8 bytes or a payload that fails its checks, yields null.
    */
   public final byte[] decryptStream(InputStream stream) {
      byte[] chunk = new byte[1024];
      int read = -1;

      byte[] result;
      try {
         ByteArrayOutputStream output = new ByteArrayOutputStream();

         while((read = stream.read(chunk)) > 0) {
            output.write(chunk, 0, read);
         }

         byte[] key = new byte[16];
         System.arraycopy(decodeString(strings[2]).getBytes(), 0, key, 0, 8);
         System.arraycopy(decodeString(strings[1]).getBytes(), 0, key, 8, 8);
         result = this.decryptPayload(key, output.toByteArray());
      } catch (Exception e) {
         return null;
      }

      return result;
   }

   /**
    * Runs once per frame. For each of the first 20 frames it replaces one table entry with its low
    * 16 bits minus one, because decodeString at position 0 only subtracts 1; a value of 0 wraps to
    * 65535. keyIndex keeps counting past 20 with no further effect.
    */
   private final void advanceKeyTable() {
      if(this.keyIndex < 20) {
         keyTable[this.keyIndex] = decodeString("" + (char)keyTable[this.keyIndex]).charAt(0);
      }

      ++this.keyIndex;
   }

   /**
    * initialize runs first so that Midlet.instance is set before restoreScreen shows the game
    * canvas.
    */
   public final void notifyMidlet() throws Exception {
      ((Midlet)midlet).initialize();
      ((Midlet)midlet).restoreScreen();
   }

   protected final void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      graphics.setColor(16777215);
      if(this.splashImage != null) {
         // Anchor 3 is Graphics.HCENTER | VCENTER, so the image is centred; if loading failed,
         // only the black fill shows.
         graphics.drawImage(this.splashImage, this.getWidth() / 2, this.getHeight() / 2, 3);
      }

   }

   // Payload layout: magic byte, 7 salt bytes, RC4-encrypted body whose last 20 bytes are a digest check
   private final byte[] decryptPayload(byte[] key, byte[] data) {
      // Example: a 100-byte payload passes the 36-byte minimum (8 header bytes, 8 for size and
      // marker, 20 for the digest). RC4 is keyed with the digest of the seven salt bytes plus the
      // key, and 92 bytes are decrypted. The digest of the header and the first 72 plain bytes
      // must equal plain bytes 72 to 91. Then 64 bytes from plain offset 8 are copied out.
      int length = data.length;
      if(length >= 36 && data[0] == this.magic) {
         this.resetSha1();
         this.sha1Update(data, 1, 7);
         this.sha1Update(key, 0, key.length);
         this.initKeyState(this.sha1Digest());
         byte[] plain = new byte[length - 8];
         this.rc4Crypt(data, 8, plain, 0, length - 8);
         this.resetSha1();
         this.sha1Update(data, 0, 8);
         this.sha1Update(plain, 0, length - 28);
         byte[] digest = this.sha1Digest();

         for(int pos = 0; pos < 20; ++pos) {
            if(digest[pos] != plain[length - 28 + pos]) {
               throw new IllegalArgumentException();
            }
         }

         int size = readInt(plain, 0);
         int marker = readInt(plain, 4);
         // The stored size must be at least length - 36 or the copy throws; a larger size leaves
         // zero bytes at the end.
         byte[] result = new byte[size];
         // A marker other than -1 throws IllegalArgumentException, as failed magic, length or
         // digest checks do.
         if(marker == -1) {
            System.arraycopy(plain, 8, result, 0, length - 36);
            return result;
         } else {
            throw new IllegalArgumentException();
         }
      } else {
         throw new IllegalArgumentException();
      }
   }

   private static int readInt(byte[] buffer, int offset) {
      return (buffer[offset] & 255) << 24 | (buffer[offset + 1] & 255) << 16 | (buffer[offset + 2] & 255) << 8 | buffer[offset + 3] & 255;
   }

   /**
    * Subtracts one from each character, then XORs it with its position. Example: "bd" gives 'a'
    * (98 - 1 = 97, XOR 0) and 'b' (100 - 1 = 99, XOR 1 = 98).
    */
   public static String decodeString(String text) {
      char[] chars = new char[text.length()];
      text.getChars(0, text.length(), chars, 0);
      char counter = 0;

      for(int pos = 0; pos < chars.length; ++pos) {
         chars[pos] = (char)(chars[pos] - 1 ^ counter++);
      }

      return new String(chars);
   }

   static {
      // Restores three strings by XORing each character with one of five keys, chosen by index %
      // 5, and prints a line after each string. Callers pass these entries through decodeString
      // again before use. keyTable is then filled with twenty fixed values.
      String[] decoded = new String[3];
      char[] chars = "\000\035Z!\031G\036^:NSO[=N".toCharArray();
      int length = chars.length;

      for(int index = 0; length > index; ++index) {
         switch(index % 5) {
         case 0:
            chars[index] = (char)(chars[index] ^ '0');
            break;
         case 1:
            chars[index] = (char)(chars[index] ^ 'i');
            break;
         case 2:
            chars[index] = (char)(chars[index] ^ '2');
            break;
         case 3:
            chars[index] = (char)(chars[index] ^ 'P');
            break;
         default:
            chars[index] = (char)(chars[index] ^ 53);
         }
      }

      String text = new String(chars);
      Object discarded = null;
      System.out.println("good");
      decoded[0] = text;
      chars = "c\014_\000[Q4B".toCharArray();
      length = chars.length;

      for(int index = 0; length > index; ++index) {
         switch(index % 5) {
         case 0:
            chars[index] = (char)(chars[index] ^ '0');
            break;
         case 1:
            chars[index] = (char)(chars[index] ^ 'i');
            break;
         case 2:
            chars[index] = (char)(chars[index] ^ '2');
            break;
         case 3:
            chars[index] = (char)(chars[index] ^ 'P');
            break;
         default:
            chars[index] = (char)(chars[index] ^ 53);
         }
      }

      text = new String(chars);
      discarded = null;
      System.out.println("good");
      decoded[1] = text;
      chars = "y\006E\022\134[\003V".toCharArray();
      length = chars.length;

      for(int index = 0; length > index; ++index) {
         switch(index % 5) {
         case 0:
            chars[index] = (char)(chars[index] ^ '0');
            break;
         case 1:
            chars[index] = (char)(chars[index] ^ 'i');
            break;
         case 2:
            chars[index] = (char)(chars[index] ^ '2');
            break;
         case 3:
            chars[index] = (char)(chars[index] ^ 'P');
            break;
         default:
            chars[index] = (char)(chars[index] ^ 53);
         }
      }

      text = new String(chars);
      discarded = null;
      System.out.println("good");
      decoded[2] = text;
      strings = decoded;
      keyTable[0] = -667454598;
      keyTable[1] = 1893218163;
      keyTable[2] = -1919585463;
      keyTable[3] = 258997288;
      keyTable[4] = -1393559834;
      keyTable[5] = -269031827;
      keyTable[6] = 481127340;
      keyTable[7] = -575994995;
      keyTable[8] = 420565992;
      keyTable[9] = -391568911;
      keyTable[10] = 979994594;
      keyTable[11] = 1806495734;
      keyTable[12] = -667454598;
      keyTable[13] = -2015854719;
      keyTable[14] = 420565992;
      keyTable[15] = 1934201911;
      keyTable[16] = 1657094102;
      keyTable[17] = -496843457;
      keyTable[18] = 1878796294;
      keyTable[19] = -697247689;
   }
}
