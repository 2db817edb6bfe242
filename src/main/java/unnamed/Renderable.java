/*
 * Callback contract for screen objects: per-frame update with elapsed milliseconds, painting,
 * pointer press, drag and release, and visibility and pause hooks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Renderable
{
    abstract void update(long deltaMs);
    
    abstract void paint(Graphics g);
    
    abstract void press(int clickX, int clickY);
    
    abstract void drag(int clickX, int clickY);
    
    abstract void release(int clickX, int clickY);
    
    public abstract void hide();
    
    public abstract void show();
    
    public abstract void pause();
    
    public abstract void resume();
}
