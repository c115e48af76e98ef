/*
 * Tests the ad module. The first test checks where the banner is painted, then taps it and waits
 * for the headless emulator to report the platform request as an info message that ends with the
 * stub's banner address. The second test counts `Timer-` threads and captures standard output
 * around each action, to see which plays start the ad SDK and that every timer thread has ended
 * afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class AdModuleTest extends MidletTest {

    @Test
    public void bannerIsDrawnAndTapOpensItsAddress() throws Exception {
        int banner = colourOf(canvas.bannerImage);
        Image screen = paint();
        // The corners (15,570) and (344,619) take the banner's colour and the pixels one step left
        // and right of them don't, so the banner spans x 15 to 344.
        assertEquals(banner, pixel(screen, 15, 570));
        assertEquals(banner, pixel(screen, 344, 619));
        assertNotEquals(banner, pixel(screen, 14, 570));
        assertNotEquals(banner, pixel(screen, 345, 619));

        // Headless MicroEmulator shows a platform request as an info message.
        BlockingQueue<String> messages = new ArrayBlockingQueue<>(10);
        // Only the text is kept; `offer` drops a message rather than blocking once ten are queued.
        Message.addListener((level, title, text, error) -> messages.offer(text));
        tap(100, 600);
        String message = messages.poll(5, TimeUnit.SECONDS);
        assertTrue(message, message.endsWith(" http://localhost/ads/banner_1.png"));
    }

    // Whether AdSdk.start prints within a second of the action.
    private static boolean adStarts(Runnable action) throws Exception {
        // The old stream is restored in `finally`, so a failing action can't leave output
        // captured.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
            // The one-second wait gives a started timer time to fire and print.
            Thread.sleep(1000);
        } finally {
            System.setOut(out);
        }
        return printed.toString().contains("AdSdk.start");
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void adTimerStartsOnEveryThirdPlayAndOnExitCancel() throws Exception {
        long timers = timerThreads();
        // The first two plays print nothing, and the third does.
        assertFalse(adStarts(() -> tap(180, 400)));
        assertFalse(adStarts(() -> tap(180, 400)));
        assertTrue(adStarts(() -> tap(180, 400)));
        // Opening the exit dialog and then cancelling it also starts the ad.
        assertTrue(adStarts(() -> {
            tap(320, 30);
            tap(40, 540);
        }));
        // Each timer ends its thread once it has fired.
        assertEquals(timers, timerThreads());
    }
}
