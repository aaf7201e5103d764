/*
 * Starts the game once: the constructor stores this instance in a static field, and only the first
 * startApp builds the canvas and shows it.
 */
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    static GameMIDlet instance;
    boolean started;

    public GameMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (!started) {
            started = true;
            new GameCanvas().showDisplay();
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
