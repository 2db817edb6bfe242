package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Renderable
{
    abstract void update(long deltaMs);
    
    abstract void paint2(Graphics g);
    
    abstract void press(int clickX, int clickY);
    
    abstract void drag(int clickX, int clickY);
    
    abstract void release(int clickX, int clickY);
    
    public abstract void show();
    
    public abstract void hide();
    
    public abstract void start();
    
    public abstract void stop();
}
