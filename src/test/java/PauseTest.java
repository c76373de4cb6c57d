import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** 暂停：左软键、画布被遮住、触摸左下角都会暂停；菜单项继续、开关声音、返回主菜单。 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest extends GameHarness {
    @BeforeClass
    public static void play() throws Exception {
        newGame();
    }

    private static void touch(int x, int y) throws Exception {
        Class[] point = {int.class, int.class};
        call(canvas, "pointerPressed", point, new Object[] {x, y});
        Thread.sleep(200);
        call(canvas, "pointerReleased", point, new Object[] {x, y});
        Thread.sleep(100);
    }

    @Test
    public void a_leftSoftKeyPausesAndItsItemsContinueAndToggleSound() throws Exception {
        press(SOFT_LEFT);
        awaitState(7, 2000);
        press(FIRE);
        awaitState(0, 2000);
        press(SOFT_LEFT);
        awaitState(7, 2000);
        press(DOWN);
        press(FIRE);
        assertEquals(0, getInt(get(canvas, "config"), "sound"));
        assertFalse((Boolean) get(canvas, "soundOn"));
        press(FIRE);
        assertEquals(1, getInt(get(canvas, "config"), "sound"));
        assertTrue((Boolean) get(canvas, "soundOn"));
        press(SOFT_RIGHT);
        awaitState(0, 2000);
    }

    @Test
    public void b_hidingTheCanvasInPlayPauses() throws Exception {
        Display display = Display.getDisplay((MIDlet) MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form("来电"));
        awaitState(7, 2000);
        display.setCurrent((Displayable) canvas);
        Thread.sleep(300);
        assertEquals(7, state());
        press(SOFT_RIGHT);
        awaitState(0, 2000);
    }

    @Test
    public void c_touchInTheBottomLeftCornerActsAsLeftSoftKey() throws Exception {
        touch(10, 310);
        awaitState(7, 2000);
        for (int i = 0; i < 3 && getInt(canvas, "menuIndex") != 2; i++) {
            press(DOWN);
        }
        touch(10, 310);
        awaitState(2, 2000);
    }
}
