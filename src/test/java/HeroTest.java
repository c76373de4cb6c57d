import static org.junit.Assert.*;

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
        assertEquals("继续 loads the saved lives, shurikens and health", 3, getInt(hero(), "energy"));
        assertEquals(3, getInt(hero(), "reserve"));
        assertEquals(49, getInt(hero(), "ammo"));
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
        assertEquals("7 throws a shuriken", 2, getInt(hero(), "reserve"));
        press('9');
        assertEquals("9 switches to running", 6, getInt(hero(), "speed"));
        press('9');
        assertEquals("and back to walking", 4, getInt(hero(), "speed"));
    }

    @Test
    public void b_spikesLowerHealthAndKeepLives() throws Exception {
        continueFrom(21, 3, 49, 0);
        keyDown(RIGHT);
        long end = System.currentTimeMillis() + 10000;
        while (getInt(hero(), "ammo") == 49 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        keyUp(RIGHT);
        assertTrue(getInt(hero(), "ammo") < 49);
        assertEquals(3, getInt(hero(), "energy"));
        assertEquals(0, state());
    }

    @Test
    public void c_healthAtZeroCostsOneLifeAndRestartsTheStage() throws Exception {
        continueFrom(21, 2, 4, 0);
        walkRightUntil(5);
        awaitState(0, 10000);
        assertEquals(1, getInt(hero(), "energy"));
        assertEquals(49, getInt(hero(), "ammo"));
        assertEquals(21, getInt(canvas, "stageNo"));
    }

    @Test
    public void d_noLifeLeftEndsTheGame() throws Exception {
        continueFrom(21, 0, 4, 0);
        walkRightUntil(5);
        awaitState(16, 10000);
    }
}
