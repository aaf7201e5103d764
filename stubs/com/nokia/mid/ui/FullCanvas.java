// A small stand-in for the Nokia UI API's FullCanvas, which no registry serves;
// written from the game's calls: a Canvas that runs full screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
