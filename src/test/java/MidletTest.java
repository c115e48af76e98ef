import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

// Starts the MIDlet as the start command does, in MicroEmulator's headless mode, once per test
// JVM (each test class runs in a fresh one), and drives the canvas on the emulator's event thread
// so nothing races the canvas's own repaint loop.
public abstract class MidletTest {
    static SoundBoxCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Headless.main(System.getProperty("midlet.args").split(" "));
        for (int i = 0; i < 200 && SoundBoxCanvas.instance == null; i++) {
            Thread.sleep(50);
        }
        canvas = SoundBoxCanvas.instance;
    }

    static void onEventThread(Runnable task) {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(SoundBoxCanvas.midlet).callSerially(() -> {
            task.run();
            done.countDown();
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("event thread stalled");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void tap(int x, int y) {
        onEventThread(() -> {
            canvas.pointerPressed(x, y);
            canvas.pointerReleased(x, y);
        });
    }

    static void drag(int x1, int y1, int x2, int y2) {
        onEventThread(() -> {
            canvas.pointerPressed(x1, y1);
            canvas.pointerDragged(x2, y2);
            canvas.pointerReleased(x2, y2);
        });
    }

    static Image paint() {
        Image image = Image.createImage(360, 640);
        onEventThread(() -> canvas.paint(image.getGraphics()));
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    // The first x on row y drawn in the given colour, or -1.
    static int firstInk(Image image, int y, int colour) {
        for (int x = 0; x < 360; x++) {
            if (pixel(image, x, y) == colour) {
                return x;
            }
        }
        return -1;
    }

    // The colour of a placeholder image, which is one flat colour.
    static int colourOf(Image image) {
        return pixel(image, 0, 0);
    }
}
