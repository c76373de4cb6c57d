import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 主角：继续游戏后行走、跳跃、投飞镖、跑动切换、攻击后仍按走速行走；受伤扣血不扣命，血尽扣一条命，命尽游戏结束。 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeroTest extends GameHarness {
    @BeforeClass
    public static void play() throws Exception {
        continueFrom(2, 3, 49, 0);
    }

    private static Object hero() throws Exception {
        return get(canvas, "hero");
    }

    private static int worldX() throws Exception {
        return getInt(hero(), "x") + getInt(canvas, "scrollX");
    }

    private static int walk(int key, long millis) throws Exception {
        int before = worldX();
        hold(key, millis);
        return worldX() - before;
    }

    @Test
    public void a_continuesThenWalksJumpsThrowsRunsAndStillWalksAfterAnAttack() throws Exception {
        assertEquals("继续 loads the saved lives, shurikens and health", 3, getInt(hero(), "lives"));
        assertEquals(3, getInt(hero(), "shurikens"));
        assertEquals(49, getInt(hero(), "health"));
        Thread.sleep(300);
        press(FIRE);
        Thread.sleep(400);
        assertEquals(4, getInt(hero(), "speed"));
        assertTrue("after an attack he walks at walk speed", walk(RIGHT, 700) > 30);
        assertTrue("holding left moves him back", walk(LEFT, 400) < -8);
        int y = getInt(hero(), "y");
        keyDown(UP);
        Thread.sleep(150);
        assertTrue("up jumps", getInt(hero(), "y") < y);
        keyUp(UP);
        Thread.sleep(1000);
        press('7');
        Thread.sleep(300);
        assertEquals("7 throws a shuriken", 2, getInt(hero(), "shurikens"));
        press('9');
        assertEquals("9 switches to running", 6, getInt(hero(), "speed"));
        press('9');
        assertEquals("and back to walking", 4, getInt(hero(), "speed"));
    }

    /** 空中攻击：出招帧（34 右 / 38 左）停两帧，与地面攻击的 26 / 30 一样。 */
    @Test
    public void a_jumpAttackHoldsItsStrikeFrameForTwoFrames() throws Exception {
        keyDown(UP);
        Thread.sleep(100);
        keyUp(UP);
        keyDown(FIRE);
        // 上升时 speedY 每帧都不同，可据它分出各帧
        TreeMap frames = new TreeMap();
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(5)) {
            synchronized (canvas) {
                frames.put(Integer.valueOf(getInt(canvas, "speedY")), get(hero(), "frame"));
            }
        }
        keyUp(FIRE);
        assertEquals(2, Collections.frequency(frames.values(), Integer.valueOf(34)) + Collections.frequency(frames.values(), Integer.valueOf(38)));
    }

    /** 死亡画面的文字超出屏宽时换行：每个字只画一次，换行处的字不在两行重复。 */
    @Test
    public void a_wrappedTextDrawsEachCharacterOnce() throws Exception {
        final TreeMap lines = new TreeMap();
        Graphics g = new Graphics() {
            public void setFont(Font font) {
            }

            public void setColor(int color) {
            }

            public void drawString(String text, int x, int y, int anchor) {
                lines.put(Integer.valueOf(y), text);
            }
        };
        // 同一句两遍：无中文字体时每字 5 px，也宽过 240 px 的屏
        String sentence = "你必须找到打开门闸的钥匙，才能进入下一关！在闯关过程中捡取财宝、黄金和杀死敌人都能获得积分。";
        String text = sentence + sentence;
        call(gameClass("TextUtils"), "drawWrapped", new Class[] {Graphics.class, String.class, int.class, int.class, int.class},
                new Object[] {g, text, 0, 0, 0});
        assertTrue(lines.size() > 1);
        StringBuffer drawn = new StringBuffer();
        for (Iterator i = lines.values().iterator(); i.hasNext();) {
            drawn.append(i.next());
        }
        assertEquals(text, drawn.toString());
    }

    @Test
    public void b_spikesLowerHealthAndKeepLives() throws Exception {
        continueFrom(21, 3, 49, 0);
        keyDown(RIGHT);
        long end = System.currentTimeMillis() + 10000;
        while (getInt(hero(), "health") == 49 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        keyUp(RIGHT);
        assertTrue(getInt(hero(), "health") < 49);
        assertEquals(3, getInt(hero(), "lives"));
        assertEquals(0, state());
    }

    @Test
    public void c_healthAtZeroCostsOneLifeAndRestartsTheStage() throws Exception {
        continueFrom(21, 2, 4, 0);
        walkRightUntil(5);
        awaitState(0, 10000);
        assertEquals(1, getInt(hero(), "lives"));
        // 重开后血量回满 49；墙里的炮台可能已打中一发（-5）
        assertTrue(getInt(hero(), "health") >= 44);
        assertEquals(21, getInt(canvas, "stageNo"));
    }

    @Test
    public void d_noLifeLeftEndsTheGame() throws Exception {
        continueFrom(21, 0, 4, 0);
        walkRightUntil(5);
        awaitState(16, 10000);
    }
}
