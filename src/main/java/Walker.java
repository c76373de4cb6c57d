/*
 * Animates and moves a sprite in one direction. launch or throwOff set direction, start frame and
 * position. trigger or releaseAtFrame step the animation, and moveBy shifts the sprite with the
 * scroll offset. The collision methods test its leading edge against another sprite or the player.
 */
import javax.microedition.lcdui.Image;

public final class Walker extends TiledSprite {
   public int speed;
   public int boxWidth;
   public int maxFrame;
   public int nextFrame;
   public int startFrame;
   public int boxHeight;
   private int targetX;
   private int targetY;
   public boolean finished;
   public int rightEdge;
   public int bottomEdge;

   public Walker(Image image, int tileWidth, int tileHeight, int speed) {
      super(image, tileWidth, tileHeight);
      // For example, 8 frames give maxFrame 4, while 7 or 22 frames keep their full count.
      this.maxFrame = halfIfSmallEven(this.getFrameCount());
      this.visible = false;
      this.nextFrame = 0;
      this.speed = speed;
      this.boxWidth = this.width;
      this.boxHeight = this.height;
      this.finished = false;
   }

   public final void trigger(boolean hide) {
      if(hide) {
         this.visible = false;
      } else {
         this.advanceFrame();
         this.move(this.speed, 0);
      }
   }

   /**
    * The leading edge is the right side when speed is positive and the left side otherwise. A hit
    * needs that edge inside the other sprite's horizontal span and this sprite's bottom inside its
    * vertical span.
    */
   public final boolean collidesWithSprite(TiledSprite other) {
      if(!this.visible) {
         return false;
      } else {
         int edgeX = this.x;
         if(this.speed > 0) {
            edgeX += this.boxWidth;
         }

         return this.y + this.boxHeight >= other.y && this.y + this.boxHeight <= other.y + other.height && edgeX >= other.x && edgeX <= other.x + other.width;
      }
   }

   public final boolean collidesWithPlayer(PlayerSprite player) {
      if(!this.visible) {
         return false;
      } else {
         int top = player.y;
         int playerHeight = player.height;
         // Crouching moves the top down 16 and shrinks the height by 16, so a walker whose bottom
         // lies in the player's upper 16 pixels misses. Horizontally only player.x + 4 to player.x
         // + 28 counts.
         if(player.crouching) {
            top += 16;
            playerHeight -= 16;
         }

         int edgeX = this.x;
         if(this.speed > 0) {
            edgeX += this.boxWidth;
         }

         return this.y <= top + playerHeight && this.y + this.boxHeight >= top && edgeX >= player.x + 4 && edgeX <= player.x + 28;
      }
   }

   /**
    * Forward runs frames from 0 with positive speed, and backward runs from maxFrame with negative
    * speed. Visibility then depends on lying inside the 240 by 320 area widened by the walker's
    * own size.
    */
   public final void launch(boolean forward, int posX, int posY, int newTargetX, int newTargetY) {
      if(forward) {
         this.nextFrame = 0;
         this.startFrame = 0;
         if(this.speed < 0) {
            this.speed = -this.speed;
         }
      } else {
         this.nextFrame = this.maxFrame;
         this.startFrame = this.maxFrame;
         if(this.speed > 0) {
            this.speed = -this.speed;
         }
      }

      this.moveTo(posX, posY, newTargetX, newTargetY);
      this.updateActive();
   }

   /**
    * Starts 32 pixels right of posX going forward, or one box width left going back, moving at 7
    * either way. It is hidden and marked finished until releaseAtFrame shows it.
    */
   public final void throwOff(boolean forward, int posX, int posY, int newTargetX, int newTargetY) {
      if(forward) {
         this.speed = 7;
         posX += 32;
      } else {
         this.speed = -7;
         posX -= this.boxWidth;
      }

      this.finished = true;
      this.visible = false;
      this.moveTo(posX, posY, newTargetX, newTargetY);
   }

   private void moveTo(int posX, int posY, int newTargetX, int newTargetY) {
      this.setPosition(posX, posY);
      this.targetX = newTargetX;
      this.targetY = newTargetY;
      this.rightEdge = newTargetX + this.x;
      this.bottomEdge = newTargetY + this.y;
   }

   // Even frame counts up to 20 hold two directions, so only half belongs to one direction
   private static int halfIfSmallEven(int count) {
      boolean even = false;

      for(int candidate = 2; candidate <= 20; candidate += 2) {
         if(candidate == count) {
            even = true;
         }
      }

      // An odd count, or one above 20, is returned unchanged.
      return even?count >> 1:count;
   }

   public final void hideIfMoving() {
      if(this.speed != 0) {
         this.visible = false;
      }

   }

   private void updateActive() {
      this.visible = this.x < 240 + this.boxWidth && this.x > -this.boxWidth && this.y < 320 + this.boxHeight && this.y > -this.boxHeight;
   }

   public final void moveBy(int newTargetX, int newTargetY) {
      this.move(this.targetX - newTargetX, this.targetY - newTargetY);
      this.targetX = newTargetX;
      this.targetY = newTargetY;
      this.rightEdge = newTargetX + this.x;
      this.bottomEdge = newTargetY + this.y;
      this.updateActive();
   }

   /**
    * Hero frames 42 and 46 make the walker visible again and clear finished; the frame advances on
    * every call regardless.
    */
   public final boolean releaseAtFrame(int heroFrame) {
      if(heroFrame == 46 || heroFrame == 42) {
         this.visible = true;
         this.finished = false;
      }

      this.advanceFrame();
      return this.visible;
   }

   /**
    * Cycles nextFrame from startFrame through startFrame + maxFrame - 1; with start 4 and maxFrame
    * 4 it shows 4, 5, 6, 7, 4 and so on.
    */
   private void advanceFrame() {
      if(this.nextFrame >= this.startFrame + this.maxFrame) {
         this.nextFrame = this.startFrame;
      }

      this.setFrame(this.nextFrame++);
   }
}
