import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: starts the sound board canvas and ends it when asked.
public final class Buttonapp extends MIDlet {

    @Override
    public void startApp() {
        Display.getDisplay(this).setCurrent(new SoundBoxCanvas(this));
    }

    @Override
    public void pauseApp() {
    }

    // Public because the canvas calls it from its exit dialog.
    @Override
    public void destroyApp(boolean unconditional) {
        // Any nonzero value ends the canvas's repaint thread.
        SoundBoxCanvas.running = 1;
        // The emulator stops serving repaints here, so a thread waiting in serviceRepaints is woken
        // to see running.
        SoundBoxCanvas.instance.thread.interrupt();
        notifyDestroyed();
    }
}
