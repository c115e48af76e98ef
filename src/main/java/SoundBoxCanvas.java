/*
 * Runs a full-screen sound board in which a strip of four thumbnails scrolls through sixteen
 * sounds, a tap on a thumbnail selects one, and a tap on the lower area plays that sound's MP3
 * resource. The constructor loads the images and the character map and requests banners, then
 * starts a thread whose loop repaints until the static running flag becomes nonzero. Pointer
 * handlers change shared fields (firstVisibleIndex, selectedIndex, the dialog flags, scrollIndex),
 * and paint reads them back through drawMain. Text comes from bitmap font sheets through
 * drawString, and drawWrappedText breaks long text into scrolled lines. Some taps also schedule a
 * delayed call into the ad module.
 */
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundBoxCanvas extends Canvas implements Runnable {
    public int screenHeight;
    public int screenWidth;
    /**
     * Only state 0 has a paint path, so any other value leaves each frame blank.
     */
    public int screenState;
    /**
     * Static and replaced on every play by the new player's control; it is null when a player
     * offers no VolumeControl.
     */
    public static VolumeControl volumeControl;
    /**
     * Applied to each new player before it starts, on the 0 to 100 scale of
     * VolumeControl.setLevel.
     */
    public static int volumeLevel = 70;
    public Player player;
    /**
     * Set in the constructor, and readResource calls getClass on it, so resource reading needs a
     * constructed canvas.
     */
    public static SoundBoxCanvas instance;
    public static Buttonapp midlet;
    /**
     * Feeds the ad call as both a raw value and progress * 100 / 225, so 90 gives 40.
     */
    public int progress;
    /**
     * Counted on every playSound call, even one whose player fails, so the ad cadence follows
     * taps, not successful plays.
     */
    public int playCount;
    public Image fontImage;
    public Image colorFontImage;
    public Image greenFontImage;
    public Image timerFontImage;
    public Image startButtonImage;
    public Image cancelButtonImage;
    public Image backgroundImage;
    public Image[] largeImages;
    public Image[] smallImages;
    public Image volumeButtonImage;
    public Image volumeStripImage;
    public Image iconImage;
    public Image textBackgroundImage;
    public Image infoImage;
    public Image exitImage;
    public Image leftArrowImage;
    public Image rightArrowImage;
    /**
     * The repaint loop in run returns as soon as this static flag is nonzero.
     */
    public static int running;
    public Thread thread;
    public String[] soundNames;
    /**
     * Kept between 0 and 12 by pointerDragged, so the four drawn indices stay inside the sixteen
     * thumbnails.
     */
    public int firstVisibleIndex;
    public boolean showExitDialog;
    public boolean showAboutDialog;
    public String aboutText;
    /**
     * One index is shared by soundNames, largeImages and the resource name "/" + index + ".mp3".
     */
    public int selectedIndex;
    public int dragStartY;
    public int pressStartX;
    public int dragY;
    public int dragX;
    /**
     * Lets a drag move the strip or the About text by one step only, until pointerReleased sets it
     * again.
     */
    public boolean dragReady;
    /**
     * A character's position in this array is its glyph index in the font sheets and width tables.
     */
    public static char[] charMap;
    public int widthOffset;
    /**
     * Advance widths for font 0, indexed by glyph; widthOffset is added when the array is built.
     */
    public int[] charWidths;
    public int spacingOffset;
    public int altOffset;
    /**
     * Advance widths for font 1 (the timer sheet), each with altOffset added when the array is
     * built.
     */
    public int[] altCharWidths;
    /**
     * drawString sets this to 16 or 26 per call, and drawWrappedText sizes its lines with whatever
     * the last call left; in the About box that is 26, from the title drawn just before.
     */
    private int charWidth;
    private int charHeight;
    public int textWidth;
    public String bannerUrl;
    public Image bannerImage;
    /**
     * Static first visible line of the About text; drag steps move it and drawWrappedText clamps
     * it to the text on each paint.
     */
    public static int scrollIndex;
    public int textAnchor;
    public int textX;
    public int lineHeight;
    /**
     * Passed as the style of drawString: 1 picks the colour sheet and 2 the green sheet.
     */
    public int lineType;
    /**
     * The layout assumes a 360 by 640 screen; most coordinates below are fixed numbers for that
     * size, not values taken from screenWidth.
     */
    public int clipWidth;
    public int clipHeight;

    /**
     * Order matters here: midlet and instance must be set before loadImages, because loadCharMap
     * reads through readResource, which uses instance, and the thread starts last so the first
     * frames find the images loaded.
     */
    public SoundBoxCanvas(Buttonapp app) {
        screenWidth = getWidth();
        screenHeight = getHeight();
        screenState = 0;
        playCount = 0;
        fontImage = null;
        colorFontImage = null;
        greenFontImage = null;
        timerFontImage = null;
        startButtonImage = null;
        cancelButtonImage = null;
        backgroundImage = null;
        infoImage = null;
        exitImage = null;
        // Sixteen names in the same order as the large and small images and the numbered MP3
        // resources.
        soundNames = new String[]{"Air Horn Short", "Baby Crying", "Car Alarm", "Composite Alarm", "DeskBell", "Dripping", "Gunshot", "Hammering", "HouseAlarm", "LongHorn", "m240", "Multiple Bells", "Shattered Glass", "Vuvu", "Wheezy Snore", "White Noise"};
        firstVisibleIndex = 0;
        showExitDialog = false;
        showAboutDialog = false;
        // In this markup '^' forces a line break, a line starting with '~' is drawn in the green
        // sheet, and '#' is replaced by the MIDlet-Version property.
        aboutText = "~About^^Crazy Sound Box ^v# ^Sept. 2010^Acme Mobile Co.^(c)Acme Mobile Co. 2010. ^All Rights Reserved.^Developed by Studio^Northwind.^support@^acme.example^www.acme.example^^~CREDITS^^~CEO^Alex Carter^~COO^Sam Weller^~STUDIO HEAD^Pat Morgan^~PROJECT MANAGER^Chris Young ^~LEAD DEVELOPER^Jordan Blake^~ART LEAD^Taylor Reed^~ARTISTS^Morgan Hale^~GAME DESIGNER^Casey Ford^~QA LEAD^Robin Grey^~QUALITY ASSURANCE^Jamie Stone^~SOUND^Drew Parker^~SPECIAL THANKS^Avery Lane";
        selectedIndex = 0;
        dragStartY = 0;
        pressStartX = 0;
        dragY = 0;
        dragX = 0;
        dragReady = true;
        // The offset is folded into charWidths when the array is built, so a later change here
        // leaves the table as it is.
        widthOffset = 5;
        charWidths = new int[]{7 + widthOffset, 3 + widthOffset, 5 + widthOffset, 9 + widthOffset, 7 + widthOffset, 8 + widthOffset, 7 + widthOffset, 3 + widthOffset, 4 + widthOffset, 4 + widthOffset, 7 + widthOffset, 7 + widthOffset, 4 + widthOffset, 5 + widthOffset, 3 + widthOffset, 7 + widthOffset, 6 + widthOffset, 4 + widthOffset, 6 + widthOffset, 6 + widthOffset, 7 + widthOffset, 6 + widthOffset, 7 + widthOffset, 6 + widthOffset, 6 + widthOffset, 7 + widthOffset, 3 + widthOffset, 3 + widthOffset, 6 + widthOffset, 5 + widthOffset, 6 + widthOffset, 6 + widthOffset, 9 + widthOffset, 8 + widthOffset, 9 + widthOffset, 8 + widthOffset, 7 + widthOffset, 8 + widthOffset, 5 + widthOffset, 8 + widthOffset, 9 + widthOffset, widthOffset, 5 + widthOffset, 6 + widthOffset, 7 + widthOffset, 9 + widthOffset, 7 + widthOffset, 9 + widthOffset, 6 + widthOffset, 9 + widthOffset, 8 + widthOffset, 8 + widthOffset, 7 + widthOffset, 7 + widthOffset, 7 + widthOffset, 7 + widthOffset, 7 + widthOffset, 7 + widthOffset, 6 + widthOffset, 5 + widthOffset, 7 + widthOffset, 5 + widthOffset, 7 + widthOffset, 4 + widthOffset, 6 + widthOffset, 7 + widthOffset, 9 + widthOffset, 7 + widthOffset, 6 + widthOffset, 4 + widthOffset, 7 + widthOffset, 9 + widthOffset, 7 + widthOffset, 6 + widthOffset, 7 + widthOffset, 9 + widthOffset, 7 + widthOffset, 6 + widthOffset, 7 + widthOffset, 3 + widthOffset, 6 + widthOffset, 7 + widthOffset, 4 + widthOffset, 6 + widthOffset};
        spacingOffset = 3;
        altOffset = 7;
        altCharWidths = new int[]{10 + altOffset, 3 + altOffset, 5 + altOffset, 9 + altOffset, 7 + altOffset, 8 + altOffset, 7 + altOffset, 3 + altOffset, 4 + altOffset, 4 + altOffset, 7 + altOffset, 7 + altOffset, 4 + altOffset, 5 + altOffset, 3 + altOffset, 7 + altOffset, 8 + altOffset, 0 + altOffset, 8 + altOffset, 6 + altOffset, 7 + altOffset, 8 + altOffset, 8 + altOffset, 6 + altOffset, 8 + altOffset, 8 + altOffset, 3 + altOffset, 3 + altOffset, 6 + altOffset, 5 + altOffset, 6 + altOffset, 6 + altOffset, 9 + altOffset, 10 + altOffset, 8 + altOffset, 6 + altOffset, 7 + altOffset, 6 + altOffset, 5 + altOffset, 8 + altOffset, 9 + altOffset, 5 + altOffset, 5 + altOffset, 8 + altOffset, 5 + altOffset, 9 + altOffset, 7 + altOffset, 9 + altOffset, 6 + altOffset, 9 + altOffset, 7 + altOffset, 8 + altOffset, 7 + altOffset, 7 + altOffset, 7 + altOffset, 12 + altOffset, 7 + altOffset, 7 + altOffset, 6 + altOffset, 5 + altOffset, 7 + altOffset, 5 + altOffset, 7 + altOffset, 4 + altOffset, 6 + altOffset, 7 + altOffset, 9 + altOffset, 7 + altOffset, 6 + altOffset, 4 + altOffset, 7 + altOffset, 9 + altOffset, 7 + altOffset, 6 + altOffset, 7 + altOffset, 9 + altOffset, 7 + altOffset, 6 + altOffset, 7 + altOffset, 3 + altOffset, 6 + altOffset, 7 + altOffset, 4 + altOffset, 6 + altOffset};
        charWidth = 16;
        charHeight = 16;
        // 20 is Graphics.TOP | Graphics.LEFT.
        textAnchor = 20;
        textX = 35;
        lineHeight = 25;
        lineType = 0;
        clipWidth = 360;
        clipHeight = 640;
        // Full-screen mode lets the canvas draw over the area that would otherwise hold soft-key
        // labels.
        setFullScreenMode(true);
        midlet = app;
        instance = this;
        loadImages();
        loadBanners();//To load the seved images of the ad module
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Only a started player is stopped; the player stays open, and the next playSound deallocates
     * and closes it.
     */
    private final void stopPlayer() {
        try {
            if (player != null && player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each play builds a fresh player, so a tap on sound 3 opens "/3.mp3".
     */
    private final void playSound(int index) {
        playCount += 1;

        try {
            // The old player is released first, so at most one player holds the audio device.
            if (player != null) {
                player.deallocate();
                player.close();
                player = null;
            }
        } catch (Exception e) {
        }
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/" + index + ".mp3"), "audio/mpeg");
            // Controls can be fetched only once the player is realized, so the volume is set
            // between realize and prefetch.
            player.realize();
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(volumeLevel);
            }
            player.prefetch();
            player.start();
            // On the third, sixth, ninth call and so on, the ad timer is scheduled when the new
            // player has started without an exception.
            if (playCount % 3 == 0) {
                startAdTimer();
            }
        } catch (Exception e) {
            System.out.println("Exception at Play Sound" + e);
        }
    }

    /**
     * Each image loads only while its field is null, so a repeat call only fills gaps; one failed
     * load skips every later load in the block, loadCharMap included.
     */
    private final void loadImages() {
        try {
            if (colorFontImage == null) {
                colorFontImage = Image.createImage("/colorFont.png");
            }
            if (fontImage == null) {
                fontImage = Image.createImage("/font.png");
            }
            if (greenFontImage == null) {
                greenFontImage = Image.createImage("/GreenFont.png");
            }
            if (timerFontImage == null) {
                timerFontImage = Image.createImage("/timerFont.png");
            }
            if (startButtonImage == null) {
                startButtonImage = Image.createImage("/Start.png");
            }
            if (cancelButtonImage == null) {
                cancelButtonImage = Image.createImage("/Cancel.png");
            }
            if (largeImages == null) {
                // Sixteen entries, indexed by sound index like soundNames.
                largeImages = new Image[16];
                for (int i = 0; i < 16; i++) {
                    largeImages[i] = Image.createImage("/large" + i + ".png");
                }
            }
            if (smallImages == null) {
                smallImages = new Image[16];
                for (int i = 0; i < 16; i++) {
                    smallImages[i] = Image.createImage("/small" + i + ".png");
                }
            }
            if (backgroundImage == null) {
                backgroundImage = Image.createImage("/BG.png");
            }
            if (volumeButtonImage == null) {
                volumeButtonImage = Image.createImage("/volumebutton.png");
            }
            if (textBackgroundImage == null) {
                textBackgroundImage = Image.createImage("/textbg.png");
            }
            if (volumeStripImage == null) {
                volumeStripImage = Image.createImage("/volumestrep.png");
            }
            if (iconImage == null) {
                iconImage = Image.createImage("/icon.png");
            }
            if (infoImage == null) {
                infoImage = Image.createImage("/info.png");
            }
            if (exitImage == null) {
                exitImage = Image.createImage("/exit.png");
            }
            if (leftArrowImage == null) {
                leftArrowImage = Image.createImage("/left.png");
            }
            if (rightArrowImage == null) {
                rightArrowImage = Image.createImage("/right.png");
            }
            // Runs last, after the sheets it indexes into are loaded.
            loadCharMap();
        } catch (Exception e) {
            System.out.println("Exception at Load Images" + e);
        }
    }

    @Override
    public final void run() {
        try {
            while (true) {
                if (running != 0) {
                    return;
                }
                repaint();
                serviceRepaints();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void paint(Graphics g) {
        // Only state 0 draws anything.
        switch (screenState) {
            case 0:
                drawMain(g);
                break;
            default:
                break;
        }
    }

    /**
     * Draws back to front: black fill, background, banner, thumbnails, corner icons, arrows, the
     * large image and the title, then at most one dialog on top.
     */
    private final void drawMain(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(backgroundImage, 0, 0, 20);
        if (bannerImage != null) {
            g.drawImage(bannerImage, 15, 570, 20);
        }
        for (int i = 0; i < 4; i++) {
            // The thumbnails sit at x = 45, 110, 175, 240; with firstVisibleIndex 5 they show
            // sounds 5 to 8.
            g.drawImage(smallImages[(firstVisibleIndex + i)], 45 + i * 65, 64, 20);
        }
        g.drawImage(this.infoImage, 0, 0, 20);
        // The exit icon is placed at clipWidth minus the info icon's width, flush with the right
        // edge of the 360 px layout.
        g.drawImage(this.exitImage, this.clipWidth - this.infoImage.getWidth(), 0, 20);
        if (firstVisibleIndex > 0) {
            g.drawImage(this.leftArrowImage, 17, 72, 20);
        }
        // 12 is the last first index, because 12 + 3 is the last of sixteen sounds.
        if (firstVisibleIndex < 12) {
            g.drawImage(this.rightArrowImage, 316, 72, 20);
        }
        g.drawImage(largeImages[selectedIndex], 72, 272, 20);
        // The title uses the large font (font = 1), centred 35 px left of the screen centre,
        // at x = 145.
        drawString(g, soundNames[selectedIndex], (clipWidth >> 1) - 35, 180, 17, 0, 1);

        // The exit dialog takes priority, so only one dialog is drawn over the main screen.
        if (showExitDialog) {
            drawExitDialog(g);
        } else if (showAboutDialog) {
            drawAboutDialog(g);
        }
    }

    /**
     * Two lines are centred at x = 180 (anchor 17 is HCENTER | TOP) in the colour sheet, and
     * pointerPressed treats the left button as cancel and the right as confirm.
     */
    private final void drawExitDialog(Graphics g) {
        g.drawImage(this.textBackgroundImage, 2, 44, 20);
        drawString(g, "Do you want ", 180, 220, 17, 1, 0);
        drawString(g, "to really Exit?", 180, 240, 17, 1, 0);
        g.drawImage(this.cancelButtonImage, 30, 525, 20);
        g.drawImage(this.startButtonImage, 270, 525, 20);
    }

    /**
     * The width passed is 460, and drawWrappedText adds 60, so lines are wrapped to 520 px; the
     * close button at (155, 375) lies inside the hit box pointerPressed checks.
     */
    private final void drawAboutDialog(Graphics g) {
        g.drawImage(this.textBackgroundImage, 2, 44, 20);
        drawWrappedText(g, aboutText, clipWidth + 100, 7, 120, 17);
        g.drawImage(this.startButtonImage, 155, 375, 20);
    }

    @Override
    public final void pointerPressed(int x, int y) {
        System.out.println("X==>" + x + " Y==>" + y);
        if (this.showAboutDialog) {
            this.dragStartY = (this.dragY = y);
        } else if ((x > 10) && (x < 310) && (y > 55) && (y < 130)) {
            this.pressStartX = (this.dragX = x);
            this.dragReady = true;
        }
        if (this.screenState == 0) {
            if (this.showExitDialog) {
                // Cancel hides the dialog and also schedules the ad call.
                if ((x > 10) && (x < 70) && (y > 505) && (y < 570)) {
                    this.showExitDialog = false;
                    startAdTimer();
                } else if ((x > 255) && (y > 505) && (y < 570)) {
                    this.showExitDialog = false;
                    midlet.destroyApp(true);
                }
            } else if (this.showAboutDialog) {
                if ((x > 125) && (x < 195) && (y > 370) && (y < 415)) {
                    this.showAboutDialog = false;
                }
            } else {
                // A banner tap opens bannerUrl through platformRequest and then falls through to
                // the zone checks below.
                if ((this.bannerImage != null) && (x > 15) && (x < 15 + this.bannerImage.getWidth()) && (y > 570) && (y < 570 + this.bannerImage.getHeight())) {
                    try {
                        midlet.platformRequest(this.bannerUrl);
                    } catch (Exception e) {
                    }
                }

                // Zone checks run in order, so (300, 70) selects the fourth thumbnail and never
                // reaches the exit corner; with firstVisibleIndex 4, a tap at (150, 90) selects
                // sound 5, and taps in the gaps between zones select nothing.
                if ((x > 38) && (x < 107) && (y > 55) && (y < 130)) {
                    this.selectedIndex = this.firstVisibleIndex;
                } else if ((x > 109) && (x < 167) && (y > 55) && (y < 130)) {
                    this.selectedIndex = (this.firstVisibleIndex + 1);
                } else if ((x > 173) && (x < 235) && (y > 55) && (y < 130)) {
                    this.selectedIndex = (this.firstVisibleIndex + 2);
                } else if ((x > 239) && (x < 304) && (y > 55) && (y < 130)) {
                    this.selectedIndex = (this.firstVisibleIndex + 3);
                } else if ((y > 244) && (y < 540)) {
                    playSound(this.selectedIndex);
                } else if ((x > 280) && (x < 360) && (y > 0) && (y < 80)) {
                    this.showExitDialog = true;
                } else if ((x > 0) && (x < 80) && (y > 0) && (y < 80)) {
                    this.showAboutDialog = true;
                    // Opening About starts the text from the top.
                    scrollIndex = 0;
                }
            }
            repaint();
        }
    }

    @Override
    public final void pointerReleased(int x, int y) {
        this.dragReady = true;
        super.pointerReleased(x, y);
    }

    @Override
    public final void pointerDragged(int x, int y) {
        if (this.showAboutDialog) {
            if ((x > 10) && (x < 310) && (y > 80) && (y < 400) && (this.dragReady)) {
                this.dragY = y;
                // Dragging up moves the About text forward; scrollIndex is not bounded here, and
                // drawWrappedText clamps it on the next paint.
                if (this.dragY <= this.dragStartY - 5) {
                    scrollIndex += 1;
                    this.dragReady = false;
                } else if (this.dragY >= this.dragStartY + 5) {
                    scrollIndex -= 1;
                    this.dragReady = false;
                }
            }
        } else if ((x > 10) && (x < 310) && (y > 55) && (y < 130)) {
            if ((!this.showExitDialog) && (this.dragReady)) {
                this.dragX = x;
                // Dragging left moves the strip forward: a press at x = 200 dragged to 194 raises
                // firstVisibleIndex by one, capped at 12.
                if (this.dragX <= this.pressStartX - 5) {
                    this.firstVisibleIndex += 1;
                    this.dragReady = false;
                    if (this.firstVisibleIndex > 12) {
                        this.firstVisibleIndex = 12;
                    }
                } else if (this.dragX >= this.pressStartX + 5) {
                    this.firstVisibleIndex -= 1;
                    this.dragReady = false;
                    if (this.firstVisibleIndex < 0) {
                        this.firstVisibleIndex = 0;
                    }
                    System.out.println("tempDragXinDrag " + this.firstVisibleIndex);
                }
            }
        }
        repaint();
    }

    // Reads a resource in 512-byte chunks; mode 2 returns bytes, 1 a string, otherwise an array of lines
    public static final Object readResource(String name, int mode) {
        byte[] data = null;
        // Reads through the class of instance, so the canvas must exist first.
        InputStream in = instance.getClass().getResourceAsStream(name);
        byte[][] chunks = new byte[128][];
        int count = 0;
        int chunkCount = 0;
        // Each pass fills a fresh 512-byte chunk, and a chunk that the data can't fill ends the
        // loop through the catch. For a 1300-byte resource the chunks hold 512, 512 and 276, so
        // chunkCount = 3 and count = 276.
        // At most 128 chunks (65536 bytes) are kept.
        do {
            try {
                chunks[chunkCount] = new byte[512];
                count = in.read(chunks[chunkCount]);
                // A short read is not yet the end of the data, so the chunk is filled up.
                int r;
                while (count > 0 && count < 512 && (r = in.read(chunks[chunkCount], count, 512 - count)) > 0) {
                    count += r;
                }
                chunkCount++;
                // A short final chunk means the stream has ended.
                if (count < 512) {
                    throw new Exception("last cycle");
                }
            } catch (Exception e) {
                break;
            }
        } while (count > 0);
        try {
            in.close();
        } catch (Exception e) {
        }
        // A length that is an exact multiple of 512 ends with a read of -1. For 1024 bytes the
        // reads give 512, 512, -1, so chunkCount = 3 and count becomes 0, and the total is
        // 512 * 2 + 0 = 1024.
        if (count < 0) {
            count = 0;
        }
        // All full chunks plus the final count, for example 512 * 2 + 276 = 1300 bytes.
        data = new byte[512 * (chunkCount - 1) + count];
        for (int n = 0; n < chunkCount - 1; n++) {
            System.arraycopy(chunks[n], 0, data, n * 512, 512);
        }
        System.arraycopy(chunks[(chunkCount - 1)], 0, data, (chunkCount - 1) * 512, count);
        if (mode == 2) {
            return data;
        }
        // The bytes are decoded with the platform default encoding, and trim drops leading and
        // trailing whitespace and line breaks.
        String str = new String(data).trim();
        if (mode == 1) {
            return str;
        }
        int length = str.length();
        // A line count of newlines plus one; after trim no empty last line is left, though an
        // empty resource yields one slot that stays null.
        int lineCount = 1;
        for (int i = 0; i < length; i++) {
            if (str.charAt(i) == '\n') {
                lineCount++;
            }
        }
        String[] lines = new String[lineCount];

        for (int i = 0; str.length() > 0; i++) {
            int newline;
            if ((newline = str.indexOf("\n")) >= 0) {
                // Each line is trimmed, so "A\r\nB" gives "A" and "B" without the carriage return.
                lines[i] = str.substring(0, newline).trim();
                str = str.substring(newline + 1);
            } else {
                lines[i] = str.trim();
                str = "";
            }
        }

        return lines;
    }

    //***********Framework for text*****************************
    public static final void loadCharMap() {
        String str = (String) readResource("/codepage.txt", 1);
        charMap = (" " + str).toCharArray();
        System.out.println("character mapper loaded : " + charMap.length + " bytes");
    }

    /**
     * A linear search that returns the first match and 0 when there is none.
     */
    public static final int indexOfChar(char c) {
        for (int i = 0; i < charMap.length; i++) {
            if (c == charMap[i]) {
                return i;
            }
        }
        return 0;
    }

    public final int getCharWidth(char c, int font) {
        return charWidths[indexOfChar(c)];
    }

    /**
     * The text is upper-cased first, like drawString, so "ab" measures the same as "AB"; font 0
     * sums charWidths and any other font sums altCharWidths.
     */
    public final int measureText(String text, int font) {
        int width = 0;
        char[] chars = text.toUpperCase().toCharArray();
        for (int j = 0; j < chars.length; j++) {
            width += font == 0 ? getCharWidth(chars[j], font) : getAltCharWidth(chars[j], font);
        }
        return width;
    }

    public final int getAltCharWidth(char c, int font) {
        return altCharWidths[indexOfChar(c)];
    }

    //***Main text drawing function**********************************
    private final void drawString(Graphics g, String text, int x, int y, int anchor, int style, int font) {
        try {
            int offset = 0;
            if (font == 0) {
                charWidth = 16;
                charHeight = 16;
            } else {
                charWidth = 26;
                charHeight = 26;
            }

            this.textWidth = measureText(text, font);

            if (anchor == 24) {
                x -= this.textWidth;
            } else if (anchor == 17) {
                x -= this.textWidth / 2;
            }

            char[] chars = text.toUpperCase().toCharArray();
            for (int j = 0; j < text.length(); j++) {
                char c = chars[j];
                int glyph = indexOfChar(c);
                // A glyph sits at column glyph % 13, row glyph / 13 of the sheet. The sheet is
                // shifted so that cell lands inside this one-glyph clip. For glyph 27 with 16 px
                // cells the sheet moves 16 px left and 32 px up.
                g.setClip(x + offset, y, charWidth, charHeight);
                if (font == 0) {
                    if (style == 0) {
                        g.drawImage(this.fontImage, x + offset - glyph % 13 * charWidth, y - glyph / 13 * charHeight, 20);
                    } else if (style == 1) {
                        g.drawImage(this.colorFontImage, x + offset - glyph % 13 * charWidth, y - glyph / 13 * charHeight, 20);
                    } else {
                        g.drawImage(this.greenFontImage, x + offset - glyph % 13 * charWidth, y - glyph / 13 * charHeight, 20);
                    }
                    // The pen moves by the width table, not the cell size, so glyph spacing
                    // follows charWidths while each glyph stays clipped to its cell.
                    offset += getCharWidth(c, 0);
                } else {
                    g.drawImage(this.timerFontImage, x + offset - glyph % 13 * charWidth, y - glyph / 13 * charHeight, 20);
                    offset += getAltCharWidth(c, 0);
                }
            }

            // Restoring the full clip keeps later drawing from being cut to the last glyph's cell.
            g.setClip(0, 0, getWidth(), getHeight());
        } catch (Exception e) {
            System.out.println("Exception in drawstring " + e);
        }
    }

    //***********AD Module Code********************************************
    public final void loadBanners() {
        try {
            this.bannerImage = AdSdk.loadBanner("banner_1.png", 10000);
            this.bannerUrl = AdSdk.getBannerUrl("banner_1.png");

            AdSdk.loadBanner("banner_2.png", 10000);
            AdSdk.getBannerUrl("banner_2.png");

        } catch (Exception e) {
            System.out.println("error creating image" + e);
        }
    }

    /**
     * The task runs 500 ms after scheduling and then waits another 100 ms before calling the ad
     * module.
     */
    private final void startAdTimer() {
        try {
            // A new Timer is created on each call, and cancelled once its one task has run.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100L);
                        AdSdk.start(progress * 100 / 225, progress, 1);
                    } catch (Throwable t) {
                        System.out.println("Error in IASDK.start " + t);
                    }
                    // Ends the timer's thread, which would otherwise stay idle.
                    timer.cancel();
                }
            };
            timer.schedule(task, 500L);
        } catch (Exception e) {
        }
    }

    //****Code for Scrolling********************************************
    public final void drawWrappedText(Graphics g, String text, int width, int visibleLines, int top, int align) {
        this.lineHeight = 25;
        this.lineType = 1;
        // After this the loop from scrollIndex to scrollIndex + visibleLines runs visibleLines + 1
        // times, which is the requested count. The About call asks for 7 lines 25 px apart, the
        // first at y = 120 + 10.
        visibleLines -= 1;
        // Each non-separator character adds charWidth + 1 to the word width, so "ABCDE" at
        // charWidth 26 is 135 px.
        width += 60;

        int lastLine = -1;
        char[] chars = text.toCharArray();

        int length = text.length();

        // breaks holds break positions and lineWidths the width of each line. Slot 0 is -1, so
        // line n is substring(breaks[n] + 1, breaks[n + 1]). For example, 600 chars at charWidth
        // 16 and width 520 gives 600 * 16 / 520 + 50 = 68 slots.
        int[] breaks = new int[length * this.charWidth / width + 50];
        int[] lineWidths = new int[breaks.length - 1];
        breaks[0] = -1;
        int wordWidth = 0;
        for (int m = 0; m < length; m++) {
            if ((chars[m] != ' ') && (chars[m] != '^')) {
                wordWidth += this.charWidth + 1;
            }
            if ((m == length - 1) || (chars[m] == ' ') || (chars[m] == '^')) {
                // A word joins the current line when line width + word width + 8 fits; with a 400
                // px line, a 108 px word and width 520, 516 fits, and the line grows by 26 for the
                // space plus 108 to 534.
                if ((lastLine != -1) && (lineWidths[lastLine] + wordWidth + 8 <= width)) {
                    lineWidths[lastLine] += this.charWidth;
                } else {
                    lastLine++;
                }
                lineWidths[lastLine] += wordWidth;
                // On the last character the break is set past it, so the final substring keeps
                // that character.
                breaks[(lastLine + 1)] = (m == length - 1 ? m + 1 : m);
                wordWidth = 0;
                // A '^' forces the next word onto a new line. The break index points at the '^',
                // so the substring taken from text never includes it. "^^" gives an empty
                // line.
                if (chars[m] == '^') {
                    chars[m] = ' ';
                    lastLine++;
                    this.lineType = 1;
                }
            }
        }
        StringBuffer line = new StringBuffer(0);
        if (scrollIndex < 0) {
            scrollIndex = 0;
        }
        if (lastLine >= visibleLines) {
            if (scrollIndex >= lastLine - visibleLines) {
                scrollIndex = lastLine - visibleLines;
            }
        } else {
            scrollIndex = 0;
        }
        this.textAnchor = 20;
        for (int n = scrollIndex; n <= scrollIndex + visibleLines; n++) {
            // align picks the anchor and x for each line: -1 and 20 draw from x = 6, 17 centres on
            // the screen.
            if (align == -1) {
                this.textAnchor = 20;
                this.textX = 6;
            }
            if (align == 17) {
                this.textAnchor = 17;
                this.textX = (this.clipWidth >> 1);
            }
            if (align == 20) {
                this.textAnchor = 20;
                this.textX = 6;
            }
            // Lines past the last break are skipped, so a short text leaves the lower rows empty.
            if ((n < lastLine + 1) && (n > -1)) {
                line.setLength(0);
                line.insert(0, text.substring(breaks[n] + 1, breaks[(n + 1)]));

                if (line.length() > 0) {
                    // A '~' line switches to the green sheet; only align -1 removes the '~' and
                    // centres the line.
                    if (line.charAt(0) == '~') {
                        this.lineType = 2;
                        if (align == -1) {
                            line.deleteCharAt(0);
                            this.textAnchor = 17;
                            this.textX = (this.clipWidth >> 1);
                        }
                        if (align == 17) {
                            this.textAnchor = 17;
                            this.textX = (this.clipWidth >> 1);
                        }
                        if (align == 20) {
                            this.textAnchor = 20;
                            this.textX = 6;
                        }
                    } else {
                        this.lineType = 1;
                    }

                    int hash = -1;
                    // In the About box a '#' is removed and the MIDlet-Version property
                    // is appended at the end of that line, not at the position of the '#'.
                    if ((this.showAboutDialog) && ((hash = line.toString().indexOf('#')) > -1)) {
                        line.deleteCharAt(hash);
                        line.append(midlet.getAppProperty("MIDlet-Version"));
                    }
                }
                // Row n is drawn at top + (n - scrollIndex) * 25 + 10 in font 0, with lineType as
                // the style.
                drawString(g, line.toString(), this.textX, top + (n - scrollIndex) * this.lineHeight + 10, this.textAnchor, this.lineType, 0);
            }
        }
        g.setColor(16777215);
        // Arrows are centred at x = 180 around y = 325: up while earlier lines are hidden, down
        // while later ones are.
        drawScrollBar(g, this.clipWidth >> 1, 325, scrollIndex > 0, scrollIndex < lastLine - visibleLines);
    }

    /**
     * The clip is reset first, because drawString may have left it on a single glyph.
     */
    public final void drawScrollBar(Graphics g, int x, int y, boolean moreAbove, boolean moreBelow) {
        g.setColor(16777215);
        g.setClip(0, 0, this.clipWidth, this.clipHeight);
        // The down arrow is five rows narrowing from 10 px at y to 2 px at y + 4.
        if (moreBelow) {
            g.drawLine(x, y, x + 9, y);
            g.drawLine(x + 1, y + 1, x + 1 + 7, y + 1);
            g.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
            g.drawLine(x + 3, y + 3, x + 3 + 3, y + 3);
            g.drawLine(x + 4, y + 4, x + 4 + 1, y + 4);
        }
        // The up arrow is drawn 10 px higher, widest on its bottom row.
        y -= 10;
        if (moreAbove) {
            g.drawLine(x, y + 4, x + 9, y + 4);
            g.drawLine(x + 1, y + 3, x + 1 + 7, y + 3);
            g.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
            g.drawLine(x + 3, y + 1, x + 3 + 3, y + 1);
            g.drawLine(x + 4, y, x + 4 + 1, y);
        }
    }

    @Override
    public final void hideNotify() {
        stopPlayer();
    }
}
