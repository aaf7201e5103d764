// A plain stand-in for the phone's audio device (Nokia UI API Sound), which no
// registry serves; written from the game's calls. It keeps the data and a state
// and plays nothing.
package com.nokia.mid.sound;

public class Sound {
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    byte[] data;
    int type;
    int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    /**
     * Silent, and loop ignored, unlike Nokia's Sound.
     */
    public void play(int loop) {
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }
}
