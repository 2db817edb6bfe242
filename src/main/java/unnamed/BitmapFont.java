/*
 * Renders text from one texture laid out as rows of glyphs, and formats numbers for display. The
 * constructor walks the character map once to find each glyph's texture position and the row
 * height. drawString looks each character up with indexOf, places it by its advance, and has
 * drawChar narrow the Graphics clip to that glyph's cell before drawing the whole texture shifted
 * beneath it. The caller's clip is saved first and put back after the last glyph. measure follows
 * the same advance rules, so centred text lines up with what drawString draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    private Image image;
    /**
     * Width per glyph, indexed in glyph order (newlines excluded), not by charMap position.
     */
    private short[] advances;
    private short[] offsetX;
    private short[] offsetY;
    private char[] chars;
    private int lineHeight;
    /**
     * Advance used for characters missing from the map; it comes from the constructor's
     * extraLineSpacing argument.
     */
    private int spacing;
    private int charGap;
    
    public BitmapFont(Image textureImage, char[] charMap, short[] charAdvances, int extraCharSpacing, int extraLineSpacing)
    {
        this.image = null;
        this.advances = null;
        this.offsetX = null;
        this.offsetY = null;
        this.chars = null;
        this.lineHeight = 0;
        this.spacing = 0;
        this.charGap = 0;
        this.image = textureImage;
        this.advances = charAdvances;
        this.spacing = extraLineSpacing;
        this.charGap = extraCharSpacing;
        
        // Every '\n' in charMap starts a new texture row, so rows = newlines + 1, and each row
        // gets an equal share of the image height. Example: "AB\nC" on a 32-pixel image gives 2
        // rows of 16.
        int lineCount = 1;
        for (int x = 0; x < charMap.length; x++)
        {
            if (charMap[x] == '\n')
            {
                lineCount++;
            }
        }
        this.lineHeight = textureImage.getHeight() / lineCount;
        
        // Glyph arrays drop the newlines: "AB\nC" has 4 map entries but 3 glyphs. charAdvances is
        // read by glyph index, so it needs at least that many entries.
        this.chars = new char[charMap.length - (lineCount - 1)];
        this.offsetX = new short[this.chars.length];
        this.offsetY = new short[this.chars.length];
        int charIndex = 0;
        int curX = 0;
        int curY = 0;
        for (int x = 0; x < charMap.length; x++)
        {
            if (charMap[x] != '\n')
            {
                this.chars[charIndex] = charMap[x];
                this.offsetX[charIndex] = (short)curX;
                this.offsetY[charIndex] = (short)curY;
                // Glyphs in a row sit side by side: with advances 8 and 6, A lands at (0,0), B at
                // (8,0), and C, after the newline, at (0,16).
                curX += charAdvances[charIndex];
                charIndex++;
            } else
            {
                curX = 0;
                curY += this.lineHeight;
            }
        }
    }
    
    public final int getSpacing()
    {
        return this.spacing;
    }
    
    /**
     * Without BOTTOM or VCENTER, y is the top of the line; if none of LEFT, HCENTER or RIGHT is
     * set, no glyph is drawn and only the clip is restored.
     */
    public final void drawString(Graphics graphics, char[] text, int x, int y, int alignMode)
    {
        int textLength = text.length;
        // Saved so the per-glyph clips set by drawChar can be undone at the end.
        Rect clip = new Rect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
        
        // Vertical anchor: bottom or center
        if (((alignMode & Graphics.BOTTOM) == Graphics.BOTTOM))
        {
            y -= this.lineHeight;
        } else if (((alignMode & Graphics.VCENTER) == Graphics.VCENTER))
        {
            y -= this.lineHeight / 2;
        }
        
        // Alignment modes
        if (((alignMode & Graphics.LEFT) == Graphics.LEFT) || ((alignMode & Graphics.HCENTER) == Graphics.HCENTER))
        {
            if (((alignMode & Graphics.HCENTER) == Graphics.HCENTER))
            {
                x -= this.measure(text) / 2;
            }
            
            int index;
            for (int i = 0; i < textLength; i++)
            {
                if ((index = this.indexOf(text[i])) == -1)
                {
                    // Characters not in the map draw nothing and only move x on by spacing.
                    x += this.spacing;
                } else
                {
                    this.drawChar(graphics, clip, x, y, index);
                    x += this.advances[index] + this.charGap;
                }
            }
        } else if (((alignMode & Graphics.RIGHT) == Graphics.RIGHT))
        {
            int index;
            // Right alignment treats x as the right edge and walks the text backwards. Example: x
            // 100, advance 8, charGap 1 draws the glyph at 92, and the next glyph's right edge
            // becomes 91.
            for (int i = textLength - 1; i >= 0; i--)
            {
                if ((index = this.indexOf(text[i])) == -1)
                {
                    x -= this.spacing;
                } else
                {
                    int drawX = x - this.advances[index];
                    this.drawChar(graphics, clip, drawX, y, index);
                    x = drawX - this.charGap;
                }
            }
        }
        graphics.setClip(clip.x, clip.y, clip.width, clip.height);
    }
    
    /**
     * Glyphs whose cell (advance wide, lineHeight tall) misses the saved clip are skipped.
     * Otherwise the clip becomes that cell cut down to the saved clip, so drawing the full
     * texture, offset by the glyph's texture position, shows only this glyph and stays inside the
     * caller's area.
     */
    private void drawChar(Graphics graphics, Rect clip, int drawX, int drawY, int ci)
    {
        int charLeft = drawX;
        int charTop = drawY;
        if (charLeft + (this.advances[ci]) > clip.x && charLeft < (clip.x + clip.width)
                && (charTop + this.lineHeight) > clip.y && charTop < (clip.y + clip.height))
        {
            Rect target = new Rect(charLeft, charTop, this.advances[ci], this.lineHeight);
            // Example: clip.x 10, charLeft 6, advance 8 leaves a visible strip starting at 10 with
            // width 4.
            if (charLeft < clip.x)
            {
                target.x = clip.x;
                target.width = this.advances[ci] - (clip.x - charLeft);
            }
            if (charTop < clip.y)
            {
                target.y = clip.y;
                target.height = this.lineHeight - (clip.y - charTop);
            }
            if ((target.x + target.width) > (clip.x + clip.width))
            {
                target.width -= (target.x + target.width) - (clip.x + clip.width);
            }
            if ((target.y + target.height) > (clip.y + clip.height))
            {
                target.height -= (target.y + target.height) - (clip.y + clip.height);
            }
            graphics.setClip(target.x, target.y, target.width, target.height);
            graphics.drawImage(this.image, charLeft - this.offsetX[ci], charTop - this.offsetY[ci], Graphics.LEFT | Graphics.TOP);
        }
    }
    
    /**
     * Linear scan; if a character appears twice in the map, the first wins, and -1 means not
     * mapped.
     */
    private int indexOf(char target)
    {
        for (int i = 0; i < this.chars.length; i++)
        {
            if (this.chars[i] == target)
            {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Each mapped glyph adds its advance plus charGap, so the trailing gap is counted; unmapped
     * characters add spacing. Example: glyphs of 8 and 6 with charGap 1 measure 16.
     */
    public final int measure(char[] text)
    {
        int index;
        int result = 0;
        for (int i = text.length - 1; i >= 0; i--)
        {
            if ((index = this.indexOf(text[i])) == -1)
            {
                result += this.spacing;
            } else
            {
                result += (this.advances[index] + this.charGap);
            }
        }
        return result;
    }
    
    public final int getLineHeight()
    {
        return this.lineHeight;
    }
    
    /**
     * Splits the digits into groups of three joined by commas, and every group after the leading
     * one is padded to three digits. Example: 1002003 splits into 1, 2 and 3 and becomes
     * "1,002,003".
     */
    public static String formatNumber(int n)
    {
        String result;
        if (n >= 1000000000)
        {
            // An int stops near 2.1 billion, so part4 is only ever 1 or 2 here.
            int part4 = n / 1000000000;
            int part3 = (n - (part4 * 1000000000)) / 1000000;
            int part2 = (n - ((part4 * 1000000000) + (part3 * 1000000))) / 1000;
            int part1 = (n - ((part4 * 1000000000) + (part3 * 1000000) + (part2 * 1000)));
            
            // The three branches differ only in the zeros put before part1: none at 100 or more,
            // one from 10 to 99, two below 10.
            if (part1 >= 100)
            {
                result = new StringBuffer().append(part4).append(",").append(part3 < 10 ? "00" : (part3 < 100 ? "0" : "")).append(part3).append(",").append(part2 < 10 ? "00" : (part2 < 100 ? "0" : "")).append(part2).append(",").append(part1).toString();
            } else if (part1 >= 10)
            {
                result = new StringBuffer().append(part4).append(",").append(part3 < 10 ? "00" : (part3 < 100 ? "0" : "")).append(part3).append(",").append(part2 < 10 ? "00" : (part2 < 100 ? "0" : "")).append(part2).append(",").append("0").append(part1).toString();
            } else
            {
                result = new StringBuffer().append(part4).append(",").append(part3 < 10 ? "00" : (part3 < 100 ? "0" : "")).append(part3).append(",").append(part2 < 10 ? "00" : (part2 < 100 ? "0" : "")).append(part2).append(",").append("00").append(part1).toString();
            }
        } else if (n >= 1000000)
        {
            int part3 = n / 1000000;
            int part2 = (n - (part3 * 1000000)) / 1000;
            int part1 = (n - ((part3 * 1000000) + (part2 * 1000)));
            
            if (part1 >= 100)
            {
                result = new StringBuffer().append(part3).append(",").append(part2 < 10 ? "00" : (part2 < 100 ? "0" : "")).append(part2).append(",").append(part1).toString();
            } else if (part1 >= 10)
            {
                result = new StringBuffer().append(part3).append(",").append(part2 < 10 ? "00" : (part2 < 100 ? "0" : "")).append(part2).append(",").append("0").append(part1).toString();
            } else
            {
                result = new StringBuffer().append(part3).append(",").append(part2 < 10 ? "00" : (part2 < 100 ? "0" : "")).append(part2).append(",").append("00").append(part1).toString();
            }
        } else if (n >= 1000)
        {
            int part2 = n / 1000;
            int part1 = (n - (part2 * 1000));
            
            if (part1 >= 100)
            {
                result = new StringBuffer().append(part2).append(",").append(part1).toString();
            } else if (part1 >= 10)
            {
                result = new StringBuffer().append(part2).append(",").append("0").append(part1).toString();
            } else
            {
                result = new StringBuffer().append(part2).append(",").append("00").append(part1).toString();
            }
        } else if (n >= 100)
        {
            // Below 1000 all three branches give the plain decimal; negative values also end up in
            // the last one, with no separators.
            result = new StringBuffer().append("").append(n).toString();
        } else if (n >= 10)
        {
            result = new StringBuffer().append("").append(n).toString();
        } else
        {
            result = new StringBuffer().append("").append(n).toString();
        }
        return result;
    }
    
    public static String formatMinutes(int n)
    {
        // Integer division truncates, so 125 gives 2, followed by a space and string 30 of
        // Resources.texts[0].
        int mins = n / 60;
        return new StringBuffer().append(mins).append(" ").append(Resources.texts[0].getString(30)).toString();
    }
    
    public static String formatPoints(int n)
    {
        // The number, a space, then string 31 of Resources.texts[0].
        return new StringBuffer().append(n).append(" ").append(Resources.texts[0].getString(31)).toString();
    }
    
    public BitmapFont() { }
}
