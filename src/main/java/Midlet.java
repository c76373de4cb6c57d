/*
 * Starts the game. The first startApp shows a SplashCanvas, whose thread later registers the
 * instance and calls restoreScreen. Any later startApp goes straight to showScreen. showScreen
 * builds the GameCanvas once and keeps it, along with the last shown screen, in static fields that
 * other classes read.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class Midlet extends MIDlet {
   public static GameCanvas gameScreen;
   public static Midlet instance;
   public static Displayable currentScreen;
   /**
    * Static, and raised only from 0 to 1 here, so a startApp after a pause skips the splash.
    */
   public static int launchCount = 0;

   public final void startApp() {
      if(launchCount == 0) {
         (new SplashCanvas(this)).start2();
         ++launchCount;
      } else {
         this.showScreen();
      }

   }

   public final void pauseApp() {
   }

   public final void destroyApp(boolean unconditional) {
      this.notifyDestroyed();
   }

   public void registerInstance() {
      instance = this;
   }

   public void showScreen() {
      Display display = Display.getDisplay(this);
      if(gameScreen == null) {
         try {
            gameScreen = new GameCanvas(this);
            display.setCurrent(currentScreen = gameScreen);
            return;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // This is reached when the canvas already exists or when building it threw; in the second
      // case currentScreen can still be null.
      display.setCurrent(currentScreen);
   }

   public void initialize() {
      this.registerInstance();
   }

   public void restoreScreen() {
      this.showScreen();
   }
}
