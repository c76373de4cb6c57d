import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** 游戏结束：未上榜显示无新记录，确定进排行榜；上榜则弹出留名表单，确定后名字存入排行榜。 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest extends GameHarness {
    private static Displayable current() {
        return Display.getDisplay((MIDlet) MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    @Test
    public void a_scoreBelowEveryEntryShowsNoRecordThenTheRanking() throws Exception {
        continueFrom(21, 0, 4, 100);
        walkRightUntil(5);
        awaitState(16, 10000);
        Thread.sleep(300);
        assertSame("no name form", canvas, current());
        press(FIRE);
        awaitState(14, 2000);
        press(SOFT_RIGHT);
        awaitState(2, 2000);
    }

    @Test
    public void b_scoreAboveAnEntryOpensTheNameFormWhoseOkStoresIt() throws Exception {
        continueFrom(21, 0, 4, 1000);
        walkRightUntil(5);
        awaitState(16, 10000);
        long end = System.currentTimeMillis() + 3000;
        while (current() == canvas && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Object form = current();
        assertEquals("SettingsForm", form.getClass().getName());
        call(get(form, "input"), "setString", new Class[] {String.class}, new Object[] {"ABC"});
        call(form, "commandAction", new Class[] {Command.class, Displayable.class}, new Object[] {get(form, "okCommand"), form});
        awaitState(14, 2000);
        Thread.sleep(300);
        assertSame(canvas, current());
        Object stored = gameClass("HighScoreStore").getConstructor(String.class).newInstance("his_hq32");
        call(stored, "reset", new Class[0], new Object[0]);
        String[] names = (String[]) get(stored, "names");
        int[] scores = (int[]) get(stored, "scores");
        assertEquals("1000 goes in above 900", "ABC", names[7]);
        assertEquals(1000, scores[7]);
        assertEquals(900, scores[8]);
        assertEquals(600, scores[9]);
        assertTrue(((String) get(staticField("GameCanvas", "rankingPanel"), "text")).contains("8、ABC(1000)"));
    }
}
