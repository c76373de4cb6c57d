/*
 * Static text helpers that share one screen width. setScreenWidth stores that width and clears
 * hidden, centerOffset centres a string against it, and drawWrapped draws text that moves to a new
 * line before it would pass that width.
 */
import javax.microedition.lcdui.Graphics;

public final class TextUtils {
    private static int screenWidth;
    public static boolean hidden;

    /**
     * Adds up the widths of the characters in GameCanvas.font, and the shift halves what is left
     * over. For example, a screen of 176 and text of 100 give 38; text wider than the screen gives
     * a negative offset.
     */
    public static final int centerOffset(final String text) {
        int totalWidth = 0;
        for (int i = 0; i < text.length(); ++i) {
            totalWidth += GameCanvas.font.charWidth(text.charAt(i));
        }
        return TextUtils.screenWidth - totalWidth >> 1;
    }

    public static final void setScreenWidth(final int screenWidth) {
        TextUtils.screenWidth = screenWidth;
        TextUtils.hidden = false;
    }

    public static final void drawWrapped(final Graphics graphics, final String text, final int x, final int y, final int color) {
        if (!TextUtils.hidden) {
            int lineWidth = 0;
            int lineY = y;
            int lineX = x;
            int i = 0;
            int lineStart = 0;
            while (true) {
                final int index = i;
                if (i >= text.length()) {
                    break;
                }
                // Each pass redraws the current line one character longer at the same spot, so the
                // last pass leaves the whole line on screen.
                lineWidth = GameCanvas.font.stringWidth(text.substring(lineStart, index + 1));
                graphics.setFont(GameCanvas.font);
                graphics.setColor(color);
                graphics.drawString(text.substring(lineStart, index + 1), lineX, lineY, 0);
                // Start a new line once another wide character would overflow the screen
                if (lineWidth + GameCanvas.font.charWidth('\u732a') > TextUtils.screenWidth) {
                    lineY += GameCanvas.font.getHeight();
                    lineStart = index + 1;
                }
                i = index + 1;
            }
        }
    }
}
