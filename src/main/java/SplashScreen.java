import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * This Canvas displays the splash screen for
 * a few seconds.
 */
public class SplashScreen extends Canvas {

    private MP3Player mp3Player;
    private Timer timer = new Timer();

    public SplashScreen(MP3Player mp3Player) {
        this.mp3Player = mp3Player;
        // Full-screen mode lets the splash image use the whole display, with no title or command
        // area.
        setFullScreenMode(true);
    }

    /**
     * Is called when a key is pressed. Shows the playlist.
     *
     * @param	keyCode	code of the pressed key
     */
    protected void keyPressed(int keyCode) {
        dismiss();
    }

    /**
     * Overrides Canvas.paint(). Paints the SplashScreen.
     *
     * @param	g	Graphics context to paint with
     */
    protected void paint(Graphics g) {
        // The colour is the splash background behind the centred image.
        g.setColor(234,136,27);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(234, 136, 27); 


        // The width picks the image: under 150, 150 to 219, 220 to 289, and over 300. Widths from
        // 290 to 300 show only the filled background.
        if (this.getWidth() < 150) {
            g.drawImage(mp3Player.getImage("Splash Screen_128x160"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

        } else if (this.getWidth() < 220) {
            g.drawImage(mp3Player.getImage("Splash Screen_208x208"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else if (this.getWidth() < 290) {
            g.drawImage(mp3Player.getImage("Splash Screen_240x320"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else if (this.getWidth() > 300) {
            g.drawImage(mp3Player.getImage("Splash Screen_320x480"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Overrides Canvas.pointerPressed(). Shows the playlist.
     *
     * @param	x	x coordinate of the pointer press
     * @param	y	y coordinate of the pointer press
     */
    protected void pointerPressed(int x, int y) {
        dismiss();
    }

    /**
     * Overrides Canvas.showNotify(). Schedules the switch to the playlist
     * after three seconds.
     */
    protected void showNotify() {
        try {
            // A cancelled Timer rejects new tasks with IllegalStateException, so once the splash
            // has been dismissed, showing it again schedules no further switch.
            timer.schedule(new CountDown(SplashScreen.this), 3000);
        } catch (IllegalStateException e) {
            e.getMessage();
        }
    }

    private void dismiss() {
        // Cancelling first keeps a pending three-second task from switching to the playlist again
        // after a key or pointer press has already done so.
        timer.cancel();
        mp3Player.getDisplay().setCurrent(mp3Player.getLstPlayList(0, 2));
    }

    private static class CountDown extends TimerTask {

        final SplashScreen screen;

        private CountDown(SplashScreen screen) {
            this.screen = screen;
        }

        public void run() {
            // This runs on the timer thread, not the event thread.
            screen.dismiss();
        }
    }
}
