/*
 * Shows a playback screen drawn from MP3Player's shared static state: the current track name,
 * elapsed and total time, a centred "wall" image and the volume level. Each paint reads the
 * duration and media time from MP3Player.player and schedules a one-shot task that repaints one
 * second later, so the display keeps refreshing about once a second. Keys and commands change the
 * volume through adjustvolume, set MP3Player.nextFlag or prevFlag, or stop and start the player.
 * Pause and Resume are swapped so that only the one matching the playback state is shown.
 * MP3Player.player must be set before the first paint.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class MusicCanvas extends Canvas implements CommandListener {

    Displayable parent = null;
    MIDlet midlet = null;
    /**
     * Static, so every MusicCanvas instance shows the same name; setCurrentPlaying writes it.
     */
    static String strCurrentPlaying = "";
    private Command cmdDown = new Command("Down (8)", Command.ITEM, 3);
    private Command cmdUp = new Command("Up   (2)", Command.ITEM, 3);
    private Command cmdNext = new Command("Next (6)", Command.ITEM, 3);
    private Command cmdPrev = new Command("Prev (4)", Command.ITEM, 3);
    private Command cmdPause = new Command("Pause ", Command.OK, 1);
    private Command cmdResume = new Command("Resume", Command.OK, 1);
    private Command playList = new Command(" Playlist", Command.BACK, 2);
    private String strTotalTime = null;
    private String strCurrentTime = null;
    /**
     * One Timer per canvas; every paint queues another one-shot task on it.
     */
    private Timer timer = new Timer();
    /**
     * Both hold microseconds as returned by Player and are formatted by convert.
     */
    long totalTime, currentTime;
    Font fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    Font fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    public MusicCanvas(Displayable parent, MIDlet m) {
        this.parent = parent;
        this.midlet = m;

        this.setTitle("Playing");
        addCommand(cmdUp);
        addCommand(cmdDown);
        addCommand(cmdNext);
        addCommand(cmdPrev);
        addCommand(playList);
        // Only Pause is added here, so the screen starts out treating the player as playing.
        addCommand(cmdPause);

        setCommandListener(this);
    }

    protected void paint(Graphics g) {
        g.setFont(fontMedium);
        // A duration of Player.TIME_UNKNOWN (-1) becomes 0 after the integer divisions in convert
        // and shows as 00:00.
        totalTime = MP3Player.player.getDuration();
        this.strTotalTime = convert(totalTime);
        currentTime = MP3Player.player.getMediaTime();
        this.strCurrentTime = convert(currentTime);

        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(255, 255, 255);
        g.drawString(" " + strCurrentPlaying, 0, 0, Graphics.TOP | Graphics.LEFT);
        try {
            // Any exception from getting or drawing the image is ignored, so the time and volume
            // text below are still drawn.
            g.drawImage(((MP3Player) midlet).getImage("wall"), this.getWidth() / 2, this.getHeight() / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception e) {
        }
        g.drawString(strCurrentTime + " / " + strTotalTime, 5, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        g.setFont(fontSmall);
        g.drawString("Volume: " + MP3Player.volumeLevel + "%", this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        // The task calls repaint, which runs paint again and queues the next task, giving a
        // one-second refresh loop; extra repaints from keys also each queue a task.
        timer.schedule(new CountDown(this), 1000);
    }

    protected void keyPressed(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM2:
            // Each negative code takes the same action as the digit key it is grouped with.
            case -1:
                adjustvolume(5);
                repaint();
                break;
            case Canvas.KEY_NUM8:
            case -2:
                adjustvolume(-5);
                repaint();
                break;
            case Canvas.KEY_NUM6:
            case -4:
                MP3Player.nextFlag = true;
                // The down-then-up pair leaves the volume unchanged from 5 to 100 but triggers
                // repaints; at 0 the -5 step is rejected and the +5 step succeeds, so the volume
                // ends at 5.
                adjustvolume(-5);
                adjustvolume(5);
                break;
            case Canvas.KEY_NUM4:
            case -3:
                MP3Player.prevFlag = true;
                adjustvolume(-5);
                adjustvolume(5);
                break;
            case Canvas.KEY_NUM5:
                if (MP3Player.player != null) {
                    try {
                        // Only STARTED and PREFETCHED are handled; in any other state key 5 does
                        // nothing.
                        if (MP3Player.player.getState() == Player.STARTED) {
                            removeCommand(cmdPause);
                            addCommand(cmdResume);
                            MP3Player.player.stop();
                        } else if (MP3Player.player.getState() == Player.PREFETCHED) {
                            removeCommand(cmdResume);
                            addCommand(cmdPause);
                            MP3Player.player.start();
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Out-of-range steps are rejected rather than clamped: at 98, +5 gives 103, so the level stays
     * 98. Nothing changes while volumeControl is null.
     */
    private void adjustvolume(int val) {
        if (MP3Player.volumeControl != null) {
            int newVolume = MP3Player.volumeLevel + val;
            if (newVolume >= 0 && newVolume <= 100) {
                MP3Player.volumeLevel = newVolume;
                MP3Player.volumeControl.setLevel(MP3Player.volumeLevel);
                repaint();
            }
        }
    }

    /**
     * Static nested class, so it refers to the canvas only through the field it is given.
     */
    private static class CountDown extends TimerTask {

        final MusicCanvas canvas;

        private CountDown(MusicCanvas canvas) {
            this.canvas = canvas;
        }

        public void run() {
            canvas.repaint();

        }
    }

    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == cmdUp) {
            adjustvolume(5);
            repaint();
        } else if (cmd == cmdDown) {
            adjustvolume(-5);
            repaint();
        } else if (cmd == cmdNext) {
            // Next and Prev reuse the key handler so both input paths set the same flags.
            keyPressed(Canvas.KEY_NUM6);
        } else if (cmd == cmdPrev) {
            keyPressed(Canvas.KEY_NUM4);
            repaint();
        } else if (cmd == cmdPause) {
            if (MP3Player.player != null) {
                try {
                    // Unlike key 5, this stops the player without checking its state first.
                    MP3Player.player.stop();
                    removeCommand(cmdPause);
                    addCommand(cmdResume);
                } catch (Exception e) {
                }
            }
        } else if (cmd == cmdResume) {
            if (MP3Player.player != null) {
                try {
                    MP3Player.player.start();
                    removeCommand(cmdResume);
                    addCommand(cmdPause);
                } catch (Exception e) {
                }
            }
        } else if (cmd == playList) {
            // Only the display changes; the player is not stopped.
            Display.getDisplay(midlet).setCurrent(parent);
        } else if (cmd.getLabel().equals("Playlist")) {
            // The own playList label begins with a space and is matched by reference above, so
            // this branch needs another Command labelled exactly "Playlist".
            Display.getDisplay(midlet).setCurrent(parent);
        }
    }

    /**
     * Writes the static name, which affects all instances, and then repaints.
     */
    void setCurrentPlaying(String str) {
        strCurrentPlaying = str;
        repaint();
    }

    public String convert(long lTime) {
        lTime /= 1000;  /* microseconds to milliseconds */
        // The divisions by 1000 act on milliseconds; for example, 3,725,000,000 µs becomes
        // 3,725,000 ms, giving s=5, m=2 and h=1, which prints as "01:02:05".
        int s = (int) (lTime / 1000 % 60);
        int m = (int) (lTime / (1000 * 60) % 60);
        // Hours wrap at 24, and when h is 0 the hours part is left out, as in "03:05".
        int h = (int) (lTime / (1000 * 60 * 60) % 24);
        String Seconds = new StringBuffer().append(((s < 10) ? "0" : "")).append(s).toString();
        String Minutes = new StringBuffer().append(((m < 10) ? "0" : "")).append(m).toString();
        String Hours = new StringBuffer().append(((h < 10) ? "0" : "")).append(h).toString();
        if (Hours.equals("00")) {
            return new StringBuffer().append(Minutes).append(":").append(Seconds).toString();
        } else {
            return new StringBuffer().append(Hours).append(":").append(Minutes).append(":").append(Seconds).toString();
        }
    }

    /**
     * This and the two methods below let code outside this class keep the Pause and Resume
     * commands in step with the player.
     */
    public void removePauseCommand() {
        removeCommand(cmdPause);
    }

    public void removeResumeCommand() {
        removeCommand(cmdResume);
    }

    public void addPauseCommand() {
        addCommand(cmdPause);
    }
}
