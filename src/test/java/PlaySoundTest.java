/*
 * Checks playback by comparing the byte count written to the speaker file with what the MP3
 * decodes to. It also reads the emulator player's private clip by reflection, to show that a new
 * play closes the previous player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.io.BufferedInputStream;
import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import org.junit.Test;

public class PlaySoundTest extends MidletTest {
    // The speaker stand-in's file (stubs/alsa/asoundrc), written anew each time a line opens.
    private static final File SPEAKER = new File("target/speaker.raw");

    // What sound n decodes to, the way MicroEmulator's player decodes it.
    private static long pcmBytes(int n) throws Exception {
        AudioInputStream mp3 = AudioSystem.getAudioInputStream(new BufferedInputStream(PlaySoundTest.class.getResourceAsStream("/" + n + ".mp3")));
        AudioFormat f = mp3.getFormat();
        // 16-bit signed little-endian PCM at the source rate and channel count, so each frame is
        // two bytes per channel.
        AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, f.getSampleRate(), 16, f.getChannels(), f.getChannels() * 2, f.getSampleRate(), false);
        return AudioSystem.getAudioInputStream(pcm, mp3).readAllBytes().length;
    }

    @Test
    public void tapOnPlayZonePlaysSelectedSoundThroughSpeaker() throws Exception {
        // A 10-pixel left drag shifts the strip by one, and the tap at x 120 is then on sound 2.
        drag(200, 90, 190, 90);
        tap(120, 90);
        assertEquals(2, canvas.selectedIndex);
        // Deleting the file first makes its length count only this play.
        SPEAKER.delete();
        tap(180, 400);
        long expected = pcmBytes(2);
        // Polls for up to 50 × 100 ms, until the file reaches the expected size.
        for (int i = 0; i < 50 && SPEAKER.length() < expected; i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, SPEAKER.length());
    }

    @Test
    public void secondPlayReleasesFirstPlayer() throws Exception {
        tap(180, 400);
        Player first = canvas.player;
        Field clip = first.getClass().getDeclaredField("clip");
        clip.setAccessible(true);
        tap(180, 400);
        assertNotSame(first, canvas.player);
        // After the second play, the first player's clip is closed.
        assertFalse(((Clip) clip.get(first)).isOpen());
    }
}
