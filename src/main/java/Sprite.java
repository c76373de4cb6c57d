/*
 * Holds a sprite in world space and shifts it as a scroll offset changes. setTarget places it and
 * records the offset, and moveTo moves it by each change in offset and refreshes onScreen. hitTest
 * reports a hit by returning speed, and the edge fields are recomputed from x and y after each
 * placement.
 */
import javax.microedition.lcdui.Image;

public final class Sprite extends TiledSprite {
   public int frameWidth;
   public int frameHeight;
   public int halfWidth;
   public int halfHeight;
   public int speed;
   public int rightEdge;
   public int bottomEdge;
   private int targetX;
   private int targetY;
   public boolean onScreen;

   public Sprite(Image image, int tileWidth, int tileHeight, int speed) {
      super(image, tileWidth, tileHeight);
      this.visible = false;
      this.speed = speed;
      this.frameWidth = this.width;
      this.frameHeight = this.height;
      this.halfWidth = this.frameWidth >> 1;
      this.halfHeight = this.frameHeight >> 1;
      this.onScreen = false;
   }

   private int centerX() {
      return this.x + this.halfWidth;
   }

   /**
    * Tests horizontal distance to the centre, then a vertical window around posY + 32. Example:
    * halfWidth 16 at x 100 gives a centre of 116, and posX 130 is 14 away, within 22. With posY
    * 200 and reach 10, y must lie between 222 and 242. A miss or a negative reach returns 0.
    */
   public final int hitTest(int posX, int posY, int reach) {
      int distance;
      if((distance = posX - this.centerX()) < 0) {
         distance = -distance;
      }

      return distance > this.halfWidth + 6?0:(reach < 0 || posY + 32 + reach < this.y || posY + 32 - reach > this.y?0:this.speed);
   }

   public final void setTarget(int posX, int posY, int newTargetX, int newTargetY) {
      this.setPosition(posX, posY);
      this.targetX = newTargetX;
      this.targetY = newTargetY;
      this.rightEdge = newTargetX + this.x;
      this.bottomEdge = newTargetY + this.y;
   }

   private void updateVisible() {
      this.onScreen = this.x <= 368 && this.x >= -this.frameWidth - 128 && this.y <= 352 && this.y >= -this.frameHeight - 32;
   }

   public final void checkVisible() {
      this.visible = this.x <= 240 && this.x >= -this.frameWidth && this.y <= 352 && this.y >= -this.frameHeight;
   }

   /**
    * Moves by the old offset minus the new one, so raising targetX from 50 to 60 shifts the sprite
    * 10 left. onScreen then allows 128 extra pixels on each horizontal side and 32 above, beyond
    * the area checkVisible uses.
    */
   public final void moveTo(int newTargetX, int newTargetY) {
      this.move(this.targetX - newTargetX, this.targetY - newTargetY);
      this.targetX = newTargetX;
      this.targetY = newTargetY;
      this.rightEdge = newTargetX + this.x;
      this.bottomEdge = newTargetY + this.y;
      this.updateVisible();
   }

   /**
    * The move uses the current speed before it is negated, so the step is taken in the old
    * direction.
    */
   public final void flip(boolean reverse) {
      this.move(this.speed, 0);
      if(reverse) {
         this.speed = -this.speed;
      }

   }
}
