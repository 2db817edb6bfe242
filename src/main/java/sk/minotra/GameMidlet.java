/*
 * Runs the MIDlet lifecycle for the game. The first startApp builds one GameView and shows it,
 * later startApp calls resume it through showNotify, and pauseApp forwards hideNotify. Both exit
 * paths stop all sound, call destroyApp and then notifyDestroyed, and exitToUrl also opens a URL
 * through platformRequest before leaving.
 */
package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameView;

public class GameMidlet extends MIDlet {
    /**
     * Set by the constructor so the static exit() can reach the running MIDlet; it stays null
     * until the platform constructs this class.
     */
    public static GameMidlet instance = null;
    
    /**
     * Static, so a second startApp reuses the existing view instead of building a new one.
     */
    private static GameView canvas = null;
    
    public GameMidlet() {
        instance = this;
    }
    
    protected void startApp() {
        if(canvas == null) {
            canvas = new GameView();
        }
        else {
            canvas.showNotify();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }
    
    protected void pauseApp() {
        if(canvas != null)
            canvas.hideNotify();
    }
    
    public void destroyApp(boolean unconditional) {
    }
    
    public final void exitToUrl(String url) {
        GameView.sound.stopAll();
        instance.destroyApp(true);
        try {
            // Any failure of the platform request is swallowed, so notifyDestroyed is still
            // reached.
            platformRequest(url);
        } catch (Exception e) {}
        instance.notifyDestroyed();
    }
    
    public static void exit() {
        GameView.sound.stopAll();
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
    
}
