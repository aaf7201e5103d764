import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    // The game code reads this one object under both names.
    static GameMIDlet instance;
    static GameMIDlet midlet;
    boolean started;

    public GameMIDlet() {
        instance = this;
        midlet = this;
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
