/*
 * Word-wraps text into lines no wider than a given pixel width using a BitmapFont, then draws
 * those lines inside a clipping rectangle, placed by an anchor and moved by a vertical scroll
 * offset. setText must run before paint, getTotalHeight or getLine, which all read the line list.
 * The static helpers treat an int array as a small set whose free slots hold -9999999.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WrappedText {
    
    private Vector lines;
    private BitmapFont font;
    private int offset;
    
    public WrappedText() {
        lines = null;
        font = null;
        offset = 0;
    }
    
    /**
     * Marks every slot free with the -9999999 marker that putInFreeSlot searches for.
     */
    public static final void fillEmpty(int[] array) {
        for(int i = 0; i < array.length; i++)
            array[i] = -9999999;
    }
    
    /**
     * Adds value only when no slot already holds it; when no slot is free the value is silently
     * dropped.
     */
    public static final void addUnique(int[] array, int value) {
        int index = 0;
        int result;
        while(true) {
            if(index >= array.length) {
                result = -1;
                break;
            }
            if(array[index] == value) {
                result = index;
                break;
            }
            index++;
        }
        if(result == -1)
            putInFreeSlot(array, value);
    }
    
    /**
     * Stores value in the first free slot, or nowhere if none is free.
     */
    public static final void putInFreeSlot(int[] array, int value) {
        for(int i = 0; i < array.length; i++) {
            if(array[i] == -9999999) {
                array[i] = value;
                return;
            }
        }
    }
    
    /**
     * With no font, as from the no-argument constructor, every width measures 0, so each paragraph
     * stays on one line and paint draws nothing.
     */
    public WrappedText(BitmapFont bitmapFont) {
        lines = null;
        font = null;
        offset = 0;
        font = bitmapFont;
    }
    
    /**
     * Builds the line one word at a time and keeps the last version that fit. When a word pushes
     * it past width, the fitting part is emitted and that word starts the next line. Suppose
     * measure gives 15 per word and 5 per space with width 40: "aa bb" (35) fits, "aa bb cc" (55)
     * does not, so "aa bb" and then "cc" are emitted. A first word wider than width emits an empty
     * line before itself and is never broken.
     */
    private void wrapLine(Vector lines, String text, int width) {
        String lastLine = "";
        String line = "";
        int textWidth = 0;
        TokenReader reader = new TokenReader(text, " ");
        while(reader.hasMore()) {
            String word = reader.next();
            line = new StringBuffer().append(line).append(line == "" ? "" : " ").append(word).toString();
            if(font != null)
                textWidth = font.measure(line.toCharArray());
            if(textWidth <= width) {
                lastLine = new String(line);
                continue;
            }
            lines.addElement(new String(lastLine));
            lastLine = word;
            line = word;
        }
        lines.addElement(new String(lastLine));
    }
    
    /**
     * Each newline-separated paragraph is wrapped on its own, so explicit breaks are kept and an
     * empty paragraph becomes an empty line.
     */
    public final void setText(String text, int width) {
        Vector tokens = new Vector();
        TokenReader reader = new TokenReader(text, "\n");
        while(reader.hasMore())
            tokens.addElement(reader.next());
        lines = new Vector();
        int tokenCount = tokens.size();
        for(int i = 0; i < tokenCount; i++)
            wrapLine(lines, (String)tokens.elementAt(i), width);
    }
    
    /**
     * The anchor sets the first line's y. BOTTOM puts the last line at clipRect.bottom(), and
     * VCENTER centres the block's (lineCount - 1) line spacing on centerY, so 3 lines of height 10
     * centred at 50 start at y 40. The same anchor is passed on to drawString, the offset shifts
     * every line up, and the caller's clip is restored at the end.
     */
    public final void paint(Graphics graphics, Rect clipRect, int anchor) {
        int lineHeight = 0;
        Rect savedClip = new Rect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
        if(font != null)
            lineHeight = font.getLineHeight();
        int lineCount = lines.size();
        graphics.clipRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        int x = clipRect.x;
        int y = clipRect.y;
        if((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
            y = clipRect.bottom() - (lineCount - 1) * lineHeight;
        else if((anchor & Graphics.VCENTER) == Graphics.VCENTER)
            y = clipRect.centerY() - ((lineCount - 1) * lineHeight >> 1);
        if((anchor & Graphics.RIGHT) == Graphics.RIGHT)
            x = clipRect.right();
        else if((anchor & Graphics.HCENTER) == Graphics.HCENTER)
            x = clipRect.centerX();
        for(int i = 0; i < lineCount; i++) {
            if(font != null)
                font.drawString(graphics, ((String)lines.elementAt(i)).toCharArray(), x, y + i * lineHeight - offset, anchor);
        }
        graphics.setClip(savedClip.x, savedClip.y, savedClip.width, savedClip.height);
    }
    
    /**
     * Line count times the font's line height, or 0 when there is no font.
     */
    public final int getTotalHeight() {
        int lineHeight = 0;
        if(font != null)
            lineHeight = font.getLineHeight();
        return lines.size() * lineHeight;
    }
    
    public final String getLine(int lineIndex) {
        return lines.elementAt(lineIndex).toString();
    }
    
    /**
     * Positive values move the text up, because paint subtracts offset from each line's y.
     */
    public final void setOffset(int newOffset) {
        offset = newOffset;
    }
    
    public final int getOffset() {
        return offset;
    }
    
}
