/*
 * Animates a rounded bar that opens outward from a centre x to a full width and closes back to
 * nothing, then confines later drawing to its inside. init or initAt sets size and position with
 * the bar closed. show or hide starts a transition that animate advances one step per call, while
 * expand and collapse jump straight to the end states. The flags record the phase: opening or
 * closing during a transition, expanded once fully open, and active until a close finishes. paint
 * draws border and fill, then leaves the Graphics clip set to the bar's inner area for whatever
 * the caller draws next.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollPanel
{
    private int posX;
    private int posY;
    private int barWidth;
    private int barHeight;
    private int fillColor;
    private int borderColor;
    /**
     * Left edge when fully open: centerX minus half of fullWidth.
     */
    private int targetX;
    private int fullWidth;
    private int centerX;
    private int cornerRadius;
    /**
     * Pixels each side moves per animate call, one fifteenth of the screen width.
     */
    private int step;
    public boolean active;
    public boolean opening;
    public boolean closing;
    public boolean expanded;
    
    public ScrollPanel(int fillColor, int borderColor)
    {
        this.active = false;
        this.opening = false;
        this.closing = false;
        this.expanded = false;
        this.fillColor = fillColor;
        this.borderColor = borderColor;
        this.cornerRadius = 12;
        this.step = GameView.screenWidth / 15;
    }
    
    /**
     * An open bar moves at once and a closed, idle one stays a zero-width point at the centre.
     * During a transition posX is kept, and later steps head for the new target.
     */
    public final void setCenterX(int centerX)
    {
        this.centerX = centerX;
        this.targetX = this.centerX - (this.fullWidth >> 1);
        if (this.expanded)
        {
            this.posX = this.targetX;
        } else if (this.expanded == false && this.opening == false && this.closing == false)
        {
            this.posX = this.centerX;
        }
    }
    
    public final void init(int fullWidth, int barHeight, int posY)
    {
        this.fullWidth = fullWidth;
        this.barWidth = 0;
        this.barHeight = barHeight;
        this.centerX = GameView.screenWidth >> 1;
        this.targetX = this.centerX - (this.fullWidth >> 1);
        this.posX = this.centerX;
        this.posY = posY;
    }
    
    public final void initAt(int fullWidth, int barHeight, int posY, int centerX)
    {
        this.fullWidth = fullWidth;
        this.barWidth = 0;
        this.barHeight = barHeight;
        this.centerX = centerX;
        this.targetX = this.centerX - (this.fullWidth >> 1);
        this.posX = this.centerX;
        this.posY = posY;
    }
    
    public final void setBarHeight(int height)
    {
        this.barHeight = height;
    }
    
    public final void setPosY(int pY)
    {
        this.posY = pY;
    }
    
    /**
     * Fixes the bar open at this width, centred, by making the current and full widths the same.
     */
    public final void setBarWidth(int barWidth)
    {
        this.barWidth = barWidth;
        this.posX = this.centerX - (this.barWidth >> 1);
        this.fullWidth = this.barWidth;
        this.targetX = this.centerX - (this.fullWidth >> 1);
    }
    
    public final void expand()
    {
        this.barWidth = this.fullWidth;
        this.posX = this.targetX;
        this.expanded = true;
        this.closing = false;
        this.opening = false;
        this.active = true;
    }
    
    public final void collapse()
    {
        this.barWidth = 0;
        this.posX = this.centerX;
        this.expanded = false;
        this.closing = false;
        this.opening = false;
        this.active = false;
    }
    
    public final void show()
    {
        this.expanded = false;
        this.closing = false;
        this.opening = true;
        this.active = true;
    }
    
    /**
     * active stays true so that animate keeps shrinking the bar; it turns false when the close
     * completes.
     */
    public final void hide()
    {
        this.expanded = false;
        this.opening = false;
        this.closing = true;
    }
    
    public final void animate()
    {
        if (this.active)
        {
            if (this.opening)
            {
                // Each step moves the left edge out by step and widens the bar by twice that,
                // keeping it centred, until it is within one step of targetX, then snaps. Example:
                // step 16, centerX 120, fullWidth 200 gives targetX 20; posX goes 120, 104 and on
                // to 24 in six steps, then snaps to 20 with width 200.
                if (this.posX > this.targetX && (this.posX - this.targetX) > this.step)
                {
                    this.posX -= this.step;
                    this.barWidth += (this.step << 1);
                } else
                {
                    this.posX = this.targetX;
                    this.barWidth = this.fullWidth;
                    this.expanded = true;
                    this.opening = false;
                }
            }
            if (this.closing)
            {
                if (this.expanded)
                {
                    this.expanded = false;
                }
                if (this.posX < this.centerX && (this.centerX - this.posX) > this.step)
                {
                    this.posX += this.step;
                    this.barWidth -= (this.step << 1);
                } else
                {
                    this.posX = this.centerX;
                    this.barWidth = 0;
                    this.closing = false;
                    this.active = false;
                }
            }
        }
    }
    
    public final void paint(Graphics g)
    {
        // Reset to the full screen first, so a clip left from earlier drawing cannot cut off the
        // bar.
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        g.setColor(this.borderColor);
        g.fillRoundRect(this.posX - 2, this.posY - 2, this.barWidth + 4, this.barHeight + 4, this.cornerRadius, this.cornerRadius);
        g.setColor(this.fillColor);
        g.fillRoundRect(this.posX + 1, this.posY + 1, this.barWidth - 2, this.barHeight - 2, this.cornerRadius, this.cornerRadius);
        int cX = this.posX + 1;
        int cWidth = this.barWidth - 2;
        // The inner clip sits 1 pixel in from the sides and 3 from top and bottom, and is cut at
        // the screen's left and right edges.
        if (cX < 0)
        {
            cX = 0;
            cWidth = this.getRight();
        } else if ((cX + cWidth) >= GameView.screenWidth)
        {
            cWidth = GameView.screenWidth - cX;
        }
        g.setClip(cX, this.posY + 3, cWidth, this.barHeight - 6);
    }
    
    public final int getPosX()
    {
        return this.posX;
    }
    
    public final int getRight()
    {
        return this.posX + this.barWidth;
    }
    
    public final int getTargetX()
    {
        return this.targetX;
    }
    
    public final int getFullWidth()
    {
        return this.fullWidth;
    }
    
    public final int getPosY()
    {
        return this.posY;
    }
    
    public final int getBarHeight()
    {
        return this.barHeight;
    }
    
    /**
     * Equals centerX, since targetX is centerX minus half of fullWidth.
     */
    public final int getCenterX()
    {
        return this.targetX + (this.fullWidth >> 1);
    }
    
    public final int getCenterY()
    {
        return this.posY + (this.barHeight >> 1);
    }
}
