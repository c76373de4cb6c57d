import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 关卡地图：新游戏载入第 1 关，走到出口过关并进入下一关，第 30 关过关后是通关画面。 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest extends GameHarness {
    @Test
    public void a_newGameInForestLoadsStageOne() throws Exception {
        newGame();
        assertEquals(1, getInt(canvas, "stageNo"));
        byte[][] tiles = (byte[][]) get(get(canvas, "stage"), "tiles");
        assertEquals(12, tiles.length);
        assertEquals("exit at the end of the corridor", 2, tiles[2][10]);
        assertEquals("key before the gate", 14, tiles[2][8]);
        assertEquals("the enemy left the map for the entity list", 0, tiles[2][7]);
        assertEquals(1, ((Number) staticField("EntityManager", "count")).intValue());
    }

    @Test
    public void b_walkingOntoTheExitClearsTheStageAndLoadsTheNext() throws Exception {
        walkRightToExit();
        Object config = get(canvas, "config");
        assertEquals(2, getInt(config, "level"));
        awaitState(0, 5000);
        assertEquals(2, getInt(canvas, "stageNo"));
    }

    @Test
    public void c_clearingStageThirtyShowsVictory() throws Exception {
        continueFrom(30, 3, 49, 0);
        walkRightToExit();
        awaitState(17, 2000);
    }

    /** 按住右键直到过关画面，等奖励结算完，再按确定。 */
    private static void walkRightToExit() throws Exception {
        walkRightUntil(4);
        long end = System.currentTimeMillis() + 10000;
        while (!((Boolean) get(canvas, "stageCleared")).booleanValue() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        press(FIRE);
    }
}
