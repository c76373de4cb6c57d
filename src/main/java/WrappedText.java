/*
 * Splits a string into lines that fit a pixel width and paints them in a clipped box that can
 * scroll. The constructor runs layoutLines, which splits at newlines and passes each piece to
 * wrapLine. wrapLine packs the characters using a binary search and records each line through
 * addLine as start, end and width in lineBounds. paint draws those ranges shifted by scrollOffset,
 * and scroll moves that offset only within the laid-out height. x, y, color and align are public
 * and only paint reads them, so they can be set after construction.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class WrappedText {
    public int x;
    public int y;
    public int width;
    public int height;
    public int color;
    public Font font;
    public String text;
    public int lineCount;
    public int scrollOffset;
    public short[][] lineBounds;
    public int align;
    private int charsPerLine;

    public WrappedText(String text, Font font, int width, int height) {
        this.lineCount = 0;
        this.scrollOffset = 0;
        // addLine doubles this array when it is full; offsets and widths are stored as short, so
        // they hold values only up to 32767.
        this.lineBounds = new short[5][3];
        this.text = text;
        font = ((font == null) ? Font.getDefaultFont() : font);
        this.font = font;
        this.width = width;
        this.height = height;
        this.layoutLines();
    }

    /**
     * A move that would go above the top or past the bottom is dropped, not clamped. With height
     * 40, font height 10 and 6 lines the offset stays within 0..20, so scroll(25) from 0 does
     * nothing.
     */
    public final void scroll(final int delta) {
        final int offset = this.scrollOffset + delta;
        if (offset < 0) {
            return;
        }
        if (offset + this.height > this.lineCount * this.font.getHeight()) {
            return;
        }
        this.scrollOffset = offset;
    }

    private void layoutLines() {
        this.lineCount = 0;
        char[] charArray;
        // The width of '.' gives the first guess of characters per line, which wrapLine then
        // narrows by measuring.
        this.charsPerLine = this.width / this.font.charWidth('.');
        charArray = this.text.toCharArray();
        final int length = charArray.length;
        int lineStart = 0;
        for (int newline = this.text.indexOf(10); newline != -1; newline = this.text.indexOf(10, lineStart)) {
            // A newline right at the line start records an empty line, so "ab\n\ncd" yields ab, an
            // empty line and cd; a trailing newline adds no line.
            if (newline == lineStart) {
                this.addLine(lineStart, newline, 0);
            }
            this.wrapLine(charArray, lineStart, newline);
            lineStart = newline + 1;
        }
        if (lineStart < length) {
            this.wrapLine(charArray, lineStart, length);
        }
    }

    /**
     * Breaks lines at any character, not only at spaces.
     */
    private void wrapLine(final char[] array, int start, final int end) {
        while (start < end) {
            final int lineStart = start;
            int mid;
            if (end - start >= this.charsPerLine) {
                mid = start + this.charsPerLine;
            } else {
                mid = end;
            }
            int low = start;
            int high = mid;
            int measuredEnd = high;
            Font font = this.font;
            int lineWidth = 0;
            int currentLow;
            // Binary search for the longest run of characters that fits the width
            while (true) {
                currentLow = low;
                lineWidth = font.charsWidth(array, lineStart, measuredEnd - start);
                // Example with width 40, 10-pixel characters and a guess of 8: 8 characters
                // measure 80, which is too wide, so mid drops to 4, which measures exactly 40 and
                // stops. When a guess fits but is narrower, low moves up to mid and the next check
                // ends the loop, keeping that width.
                if (currentLow >= mid || mid > high) {
                    break;
                }
                if (lineWidth > this.width) {
                    high = mid;
                }
                else {
                    if (lineWidth >= this.width) {
                        break;
                    }
                    low = mid;
                }
                mid = (low + high) / 2;
                font = this.font;
                measuredEnd = mid;
                start = lineStart;
            }
            // At least one character a line, so that the line start always advances
            if (mid == lineStart) {
                mid = lineStart + 1;
                lineWidth = font.charsWidth(array, lineStart, 1);
            }
            this.addLine(lineStart, mid, lineWidth);
            start = mid;
        }
    }

    private void addLine(final int start, final int end, final int lineWidth) {
        if (this.lineCount >= this.lineBounds.length) {
            final short[][] dst = new short[this.lineBounds.length * 2][3];
            System.arraycopy(this.lineBounds, 0, dst, 0, this.lineBounds.length);
            this.lineBounds = dst;
        }
        this.lineBounds[this.lineCount][0] = (short)start;
        this.lineBounds[this.lineCount][1] = (short)end;
        this.lineBounds[this.lineCount][2] = (short)lineWidth;
        ++this.lineCount;
    }

    public final void paint(final Graphics graphics) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.clipRect(this.x, this.y, this.width, this.height);
        final char[] charArray = this.text.toCharArray();
        graphics.setColor(this.color);
        graphics.setFont(this.font);
        for (int i = 0; i < this.lineCount; ++i) {
            // Align 0 draws from x with anchor 0, which MIDP treats as TOP|LEFT; align 1 centres
            // on the middle of the box with anchor 17, TOP|HCENTER. Any other value draws nothing.
            if (this.align == 0) {
                graphics.drawChars(charArray, this.lineBounds[i][0], this.lineBounds[i][1] - this.lineBounds[i][0], this.x, this.y - this.scrollOffset + i * this.font.getHeight(), 0);
            }
            else if (this.align == 1) {
                graphics.drawChars(charArray, this.lineBounds[i][0], this.lineBounds[i][1] - this.lineBounds[i][0], this.x + this.width / 2, this.y - this.scrollOffset + i * this.font.getHeight(), 17);
            }
        }
        // Restores the caller's clip, which the clipRect call above had narrowed.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
