/*
 * Covers the main screen: what startup paints, how the thumbnail strip scrolls and clamps, how
 * selecting a sound works, the About dialog with its version and drag scrolling, the three modes
 * of `readResource`, and how `drawWrappedText` breaks lines and clamps scrolling. All of it runs
 * against one canvas shared by every test in the class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class SoundBoxCanvasTest extends MidletTest {

    /**
     * Tests share the canvas and may run in any order, so each starts from the main screen with
     * nothing scrolled or selected, and the reset runs on the event thread so it can't race a
     * paint.
     */
    @Before
    public void backToMainScreen() {
        onEventThread(() -> {
            canvas.showAboutDialog = false;
            canvas.firstVisibleIndex = 0;
            canvas.selectedIndex = 0;
        });
    }

    @Test
    public void startShowsMainScreen() {
        assertSame(canvas, Display.getDisplay(SoundBoxCanvas.midlet).getCurrent());
        assertNotNull(canvas.rightArrowImage);
        assertEquals(84, SoundBoxCanvas.charMap.length);
        Image screen = paint();
        // Each probe point lands inside one flat-coloured placeholder image.
        assertEquals(colourOf(canvas.backgroundImage), pixel(screen, 200, 20));
        assertEquals(colourOf(canvas.smallImages[3]), pixel(screen, 240, 64));
        assertEquals(colourOf(canvas.largeImages[0]), pixel(screen, 72, 272));
        assertEquals(colourOf(canvas.timerFontImage), pixel(screen, 145, 190));
    }

    @Test
    public void dragInStripMovesThumbnailsByOneWithinRange() {
        int arrow = colourOf(canvas.leftArrowImage);
        // At index 0 the left arrow isn't drawn.
        assertNotEquals(arrow, pixel(paint(), 17, 72));
        // A 4-pixel drag moves nothing and a 5-pixel drag moves one step.
        drag(200, 90, 196, 90);
        assertEquals(0, canvas.firstVisibleIndex);
        drag(200, 90, 195, 90);
        assertEquals(1, canvas.firstVisibleIndex);
        Image screen = paint();
        assertEquals(arrow, pixel(screen, 17, 72));
        assertEquals(arrow, pixel(screen, 316, 72));
        // From index 1, fifteen long drags would reach 16, but the index stops at 12, because each
        // drag moves by one at most.
        for (int i = 0; i < 15; i++) {
            drag(200, 90, 150, 90);
        }
        assertEquals(12, canvas.firstVisibleIndex);
        // At the last start, the right arrow is gone.
        assertNotEquals(arrow, pixel(paint(), 316, 72));
        // A 5-pixel drag to the right moves back one.
        drag(100, 90, 105, 90);
        assertEquals(11, canvas.firstVisibleIndex);
        for (int i = 0; i < 15; i++) {
            drag(100, 90, 150, 90);
        }
        assertEquals(0, canvas.firstVisibleIndex);
    }

    @Test
    public void tapOnThumbnailSelectsItsSound() {
        // After two scrolls the strip starts at sound 2, and x 200 is two slots along, so the tap
        // picks sound 4.
        drag(200, 90, 190, 90);
        drag(200, 90, 190, 90);
        tap(200, 90);
        assertEquals(4, canvas.selectedIndex);
        Image screen = paint();
        assertEquals(colourOf(canvas.largeImages[4]), pixel(screen, 72, 272));
        // The name is centred at x = 145 by the advances of the timer font it is drawn in.
        int width = 0;
        for (char c : canvas.soundNames[4].toUpperCase().toCharArray()) {
            width += canvas.getAltCharWidth(c, 0);
        }
        // Integer halving, so an odd width rounds toward zero.
        assertEquals(145 - width / 2, firstInk(screen, 190, colourOf(canvas.timerFontImage)));
    }

    @Test
    public void aboutShowsVersionScrollsByDragAndCloses() {
        // The tap at (25,25) opens About.
        tap(25, 25);
        assertTrue(canvas.showAboutDialog);
        // Line 3 of the About text is "v#": the version from the JAD takes the '#'.
        String version = SoundBoxCanvas.midlet.getAppProperty("MIDlet-Version");
        assertEquals("1.0.0", version);
        int ink = colourOf(canvas.colorFontImage);
        assertEquals(180 - canvas.measureText("v " + version, 0) / 2, firstInk(paint(), 213, ink));

        // About scrolls on the same 5-pixel threshold: 5 pixels up moves one line, and 4 pixels do
        // nothing.
        drag(150, 300, 150, 295);
        assertEquals(1, SoundBoxCanvas.scrollIndex);
        drag(150, 300, 150, 296);
        assertEquals(1, SoundBoxCanvas.scrollIndex);
        for (int i = 0; i < 100; i++) {
            drag(150, 300, 150, 250);
            // Painting after each drag lets `drawWrappedText` clamp `scrollIndex` at the last
            // start, so a hundred drags end at the real last line and not at 100.
            paint();
        }
        int last = SoundBoxCanvas.scrollIndex;
        assertTrue(last > 10);
        Image screen = paint();
        // At the end of the text its last line fills the last row, and only the up arrow shows.
        assertNotEquals(-1, firstInk(screen, 288, ink));
        assertEquals(0xffffff, pixel(screen, 184, 319));
        assertNotEquals(0xffffff, pixel(screen, 184, 325));
        // Dragging down by 5 pixels moves back one line.
        drag(150, 300, 150, 305);
        assertEquals(last - 1, SoundBoxCanvas.scrollIndex);

        // A tap at (160,390) closes the dialog.
        tap(160, 390);
        assertFalse(canvas.showAboutDialog);
    }

    @Test
    public void readResourceReadsBytesTextAndTrimmedLines() {
        // Mode 2 gives the raw bytes, mode 1 the whole text trimmed, and mode 0 the lines as an
        // array.
        byte[] bytes = (byte[]) SoundBoxCanvas.readResource("/lines512.txt", 2);
        assertEquals(512, bytes.length);
        assertEquals(new String(bytes).trim(), SoundBoxCanvas.readResource("/lines512.txt", 1));
        String[] lines = (String[]) SoundBoxCanvas.readResource("/lines512.txt", 0);
        assertEquals(32, lines.length);
        assertEquals("line 31 of 32", lines[31]);
    }

    @Test
    public void wrappedTextBreaksAtCaretsAndClampsScroll() {
        Image image = Image.createImage(360, 640);
        int ink = colourOf(canvas.colorFontImage);
        onEventThread(() -> {
            // Starting at 5 shows that the draw itself resets the scroll.
            SoundBoxCanvas.scrollIndex = 5;
            canvas.drawWrappedText(image.getGraphics(), "AB^^CD", 460, 7, 120, 17);
        });
        // Everything fits: back to the top. "^^" leaves line 1 empty.
        assertEquals(0, SoundBoxCanvas.scrollIndex);
        assertNotEquals(-1, firstInk(image, 138, ink));
        assertEquals(-1, firstInk(image, 163, ink));
        assertNotEquals(-1, firstInk(image, 188, ink));

        onEventThread(() -> {
            SoundBoxCanvas.scrollIndex = 99;
            canvas.drawWrappedText(image.getGraphics(), "L0^L1^L2^L3^L4^L5^L6^L7^L8^L9^L10^L11", 460, 7, 120, 17);
        });
        // Twelve lines, seven shown: the last start is line 5.
        assertEquals(5, SoundBoxCanvas.scrollIndex);
    }
}
