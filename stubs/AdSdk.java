import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the outside ad SDK: no ad service is reached. Banners are the ones saved
 * beside this file, their addresses point at this machine, and start only prints.
 */
public final class AdSdk {

    private AdSdk() {
    }

    // The saved banner of that name; the timeout is for a download, and nothing is downloaded.
    public static Image loadBanner(String name, int timeout) throws IOException {
        return Image.createImage("/" + name);
    }

    public static String getBannerUrl(String name) {
        return "http://localhost/ads/" + name;
    }

    public static void start(int percent, int progress, int mode) {
        System.out.println("AdSdk.start " + percent + " " + progress + " " + mode);
    }
}
