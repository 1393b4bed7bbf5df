package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashCanvas extends FullCanvas implements Runnable {
    private Protector host;
    private Thread worker;
    private volatile boolean started = false;
    private Image frontImage = null;

    public SplashCanvas(Protector host) {
        this.host = host;

        try {
            frontImage = Image.createImage("/front.png");
        } catch (Exception e) {
        }
    }

    /**
     * started is set before the worker begins, so showing the canvas again meanwhile does not
     * start a second one.
     */
    public final void showNotify() {
        host.playMusic(0);

        if (!started) {
            started = true;
            worker = new Thread(this);
            worker.start();
        }
    }

    public final void run() {
        try {
            // The splash lasts three seconds. An interrupt only ends the wait early.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }

        // Hidden before its time was up, such as behind the start splash: the next showing starts
        // it again.
        if (!isShown()) {
            started = false;
            return;
        }
        host.showMainMenu();
        frontImage = null;
        System.gc();
    }

    public final void paint(Graphics g) {
        try {
            host.playMusic(0);
            // Any failure, including the image being null after release, is swallowed.
            g.drawImage(frontImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        } catch (Exception e) {
        }
    }
}
