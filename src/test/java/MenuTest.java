import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** 主菜单各项：继续的跳过与循环、帮助、关于、排行榜、地形选择、设置、退出；右软键返回。 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {
    private static int selected() throws Exception {
        return getInt(canvas, "selectedIndex");
    }

    /** 在主菜单上移动光标到 index，按确定，等进入 wanted 状态。 */
    private static void open(int index, int wanted) throws Exception {
        for (int i = 0; i < 7 && selected() != index; i++) {
            press(DOWN);
        }
        press(FIRE);
        awaitState(wanted, 2000);
    }

    private static void back(int index) throws Exception {
        press(SOFT_RIGHT);
        awaitState(2, 2000);
        assertEquals("back on the item it came from", index, selected());
    }

    @Test
    public void a_continueIsSkippedAtLevelOneAndTheCursorWraps() throws Exception {
        assertEquals(1, selected());
        press(UP);
        assertEquals("up from 新游戏 skips 继续 and wraps to 退出", 6, selected());
        press(DOWN);
        assertEquals("down from 退出 wraps past 继续", 1, selected());
    }

    @Test
    public void b_helpAndAboutOpenAndScrollWithinTheirText() throws Exception {
        open(4, 13);
        hold(DOWN, 500);
        Object help = staticField("GameCanvas", "helpPanel");
        assertTrue(scrollWithinText(help));
        back(4);
        open(5, 12);
        hold(DOWN, 500);
        assertTrue(scrollWithinText(staticField("GameCanvas", "aboutPanel")));
        back(5);
        // a text taller than its panel scrolls by 5 a step, and not past either end
        Class type = gameClass("WrappedText");
        Object panel = type.getConstructors()[0].newInstance(new Object[] {"一\n二\n三\n四\n五\n六", get(help, "font"), 216, 24});
        int end = scrollLimit(panel);
        Class[] step = {int.class};
        call(panel, "scroll", step, new Object[] {-5});
        assertEquals(0, getInt(panel, "scrollOffset"));
        call(panel, "scroll", step, new Object[] {5});
        assertEquals(5, getInt(panel, "scrollOffset"));
        for (int i = 0; i < 100; i++) {
            call(panel, "scroll", step, new Object[] {5});
        }
        assertTrue(getInt(panel, "scrollOffset") <= end && getInt(panel, "scrollOffset") > end - 5);
        // 两个换行之间的空行也占一行
        panel = type.getConstructors()[0].newInstance(new Object[] {"一\n\n三", get(help, "font"), 216, 24});
        assertEquals(3, getInt(panel, "lineCount"));
    }

    /** 面板窄得放不下一个字（或一个句点）时，每行仍放一个字，排版能结束。 */
    @Test(timeout = 10000)
    public void b_aPanelTooNarrowForOneCharacterStillLaysOutOneALine() throws Exception {
        Class type = gameClass("WrappedText");
        Object panel = type.getConstructors()[0].newInstance(new Object[] {"一二三", null, 1, 24});
        assertEquals(3, getInt(panel, "lineCount"));
        int narrow = ((javax.microedition.lcdui.Font) get(panel, "font")).charWidth('一') - 1;
        panel = type.getConstructors()[0].newInstance(new Object[] {"一二三", null, narrow, 24});
        assertEquals(3, getInt(panel, "lineCount"));
    }

    /** 最大滚动量：文字高度减去面板高度（文字不满一屏时为 0）。 */
    private static int scrollLimit(Object panel) throws Exception {
        int textHeight = getInt(panel, "lineCount") * ((javax.microedition.lcdui.Font) get(panel, "font")).getHeight();
        return Math.max(0, textHeight - getInt(panel, "height"));
    }

    private static boolean scrollWithinText(Object panel) throws Exception {
        return getInt(panel, "scrollOffset") <= scrollLimit(panel);
    }

    @Test
    public void c_rankingShowsTheTenDefaultEntries() throws Exception {
        open(3, 14);
        Thread.sleep(200);
        Object panel = staticField("GameCanvas", "rankingPanel");
        String text = (String) get(panel, "text");
        assertTrue(text.startsWith(" 1、匿名(3000)\n 2、匿名(2700)\n"));
        assertTrue(text.endsWith("10、匿名(300)\n"));
        assertEquals(10, text.split("\n").length);
        back(3);
    }

    @Test
    public void d_lockedTerrainsStayClosedAndRightSoftKeyGoesBack() throws Exception {
        open(1, 10);
        press(DOWN);
        press(FIRE);
        assertEquals("沼泽 is 未开 until unlocked", 10, state());
        back(1);
    }

    @Test
    public void e_settingsToggleSoundAndSaveIt() throws Exception {
        open(2, 11);
        press(FIRE);
        assertEquals(0, getInt(get(canvas, "config"), "sound"));
        assertFalse((Boolean) get(canvas, "soundOn"));
        Object stored = gameClass("Settings").getConstructor(String.class).newInstance("cfg_hq32");
        call(stored, "restoreState", new Class[0], new Object[0]);
        assertEquals("a new Settings on the same store reads it back", 0, getInt(stored, "sound"));
        back(2);
    }

    @Test
    public void f_exitEndsTheMidletAndSoundStaysOffAfterARestart() throws Exception {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Object before = canvas;
        open(6, 8);
        Thread.sleep(500);
        assertNull("the host destroyed the MIDlet", MIDletBridge.getMIDletContext((javax.microedition.midlet.MIDlet) midlet));
        assertTrue((Boolean) get(before, "quit"));
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Object restarted = awaitMenu();
        assertNotSame(before, restarted);
        assertEquals(0, getInt(get(restarted, "config"), "sound"));
        assertFalse("the saved sound setting is in force at start", (Boolean) get(restarted, "soundOn"));
    }
}
