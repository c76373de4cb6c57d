import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * 在进程内启动 MicroEmulator 无界面模式，经反射读取游戏状态，并像宿主一样按键。
 * 每个 JVM 只能有一个模拟器：每个测试类单独 fork 一个 JVM（见 pom.xml）。
 */
public abstract class GameHarness {
    /** 当前游戏画布；按键都发给它。 */
    protected static Object canvas;

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** 启动 MIDlet，等它经过闪屏、标题、加载和标志画面到达主菜单（状态 2）。 */
    @BeforeClass
    public static void startToMenu() throws Exception {
        Headless.main(new String[] {"Midlet"});
        awaitMenu();
    }

    /** 等游戏到达主菜单；按键都发给这块画布。 */
    public static Object awaitMenu() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            canvas = currentCanvas();
            if (canvas != null && state() == 2) {
                return canvas;
            }
            if (canvas != null && state() == 1) {
                press(FIRE);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("main menu not reached");
    }

    public static Class gameClass(String name) throws Exception {
        return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
    }

    public static Object currentCanvas() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() == null) {
            return null;
        }
        return staticField("Midlet", "gameScreen");
    }

    public static Object staticField(String className, String name) throws Exception {
        return field(gameClass(className), name).get(null);
    }

    public static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    public static int getInt(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    private static Field field(Class type, String name) throws Exception {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // 继续在父类中查找
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static Object call(Object target, String name, Class[] types, Object[] args) throws Exception {
        Method m = (target instanceof Class ? (Class) target : target.getClass()).getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target instanceof Class ? null : target, args);
    }

    public static int state() throws Exception {
        return getInt(canvas, "state");
    }

    public static void keyDown(int key) throws Exception {
        call(canvas, "keyPressed", new Class[] {int.class}, new Object[] {Integer.valueOf(key)});
    }

    public static void keyUp(int key) throws Exception {
        call(canvas, "keyReleased", new Class[] {int.class}, new Object[] {Integer.valueOf(key)});
    }

    /** 按住约 200 ms 再松开：游戏每 50 ms 一帧读取按键。 */
    public static void press(int key) throws Exception {
        hold(key, 200);
    }

    public static void hold(int key, long millis) throws Exception {
        keyDown(key);
        Thread.sleep(millis);
        keyUp(key);
        Thread.sleep(100);
    }

    /**
     * 在游戏中则经暂停菜单回到主菜单；用游戏自己的 Settings.saveProgress 存档，再选“继续”。
     * 存档字段依次为关卡、生命、飞镖、血量、得分、已开地形、声音。
     */
    public static void continueFrom(int level, int lives, int health, int score) throws Exception {
        if (state() == 0) {
            press(SOFT_LEFT);
            awaitState(7, 2000);
            press(UP);
            press(FIRE);
        }
        awaitState(2, 2000);
        call(get(canvas, "config"), "saveProgress", new Class[] {int.class, int.class, int.class, int.class, int.class, int.class, int.class},
                new Object[] {level, lives, 3, health, score, 2, 1});
        for (int i = 0; i < 7 && getInt(canvas, "selectedIndex") != 0; i++) {
            press(UP);
        }
        press(FIRE);
        awaitState(0, 5000);
        assertEquals(level, getInt(canvas, "stageNo"));
    }

    /** 从主菜单开新游戏（森林），过故事画面进入第 1 关。 */
    public static void newGame() throws Exception {
        press(FIRE);
        awaitState(10, 2000);
        press(FIRE);
        awaitState(3, 5000);
        press(FIRE);
        awaitState(0, 2000);
    }

    /** 按住右键直到进入指定状态（过关 4、死亡 5）。 */
    public static void walkRightUntil(int wanted) throws Exception {
        keyDown(RIGHT);
        try {
            awaitState(wanted, 20000);
        } finally {
            keyUp(RIGHT);
        }
    }

    /** 等待游戏进入指定状态。 */
    public static void awaitState(int wanted, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (state() != wanted) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state() + ", expected " + wanted);
            }
            Thread.sleep(50);
        }
    }
}
