/*
 * Collects a short name when a game ends. On the command it stores a score entry under that name
 * and resets saved progress to defaults, keeping unlocked terrain and sound. It then hands the
 * display back to the game canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsForm extends Form implements CommandListener {
   public TextField input;
   public Command okCommand;
   public int index = 0;
   public int kind = 0;

   public SettingsForm(String title, int index, int kind) {
      super(title);
      this.index = index;
      this.kind = kind;
      // Maximum length 3 and constraint 0 (TextField.ANY), so up to three characters of any kind
      // are accepted.
      this.input = new TextField("", "", 3, 0);
      this.okCommand = new Command("", 4, 1);
      this.addCommand(this.okCommand);
      this.append(this.input);
      this.setCommandListener(this);
   }

   /**
    * Each step has its own try, so a failed score insert still resets progress and returns to the
    * game.
    */
   public final void commandAction(Command command, Displayable displayable) {
      try {
         Midlet.gameScreen.historyStore.insertScore(this.input.getString(), this.kind, this.index);
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         Midlet.gameScreen.config.saveProgress(Settings.defaultLevel, Settings.defaultLives, Settings.defaultShurikens, Settings.fullHealth, Settings.defaultScore, Midlet.gameScreen.config.unlockedTerrain, Midlet.gameScreen.config.sound);
      } catch (Exception e) {
         e.printStackTrace();
      }

      Midlet.gameScreen.state = 14;
      GameCanvas.rankingPanel = null;
      Midlet.currentScreen = Midlet.gameScreen;
      Display.getDisplay(Midlet.instance).setCurrent(Midlet.gameScreen);
   }
}
