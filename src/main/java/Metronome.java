/*
 * Runs a metronome on a canvas: init resets shared state and calls metronome, which loads the
 * saved tempo, draws the screen, prepares a MIDI clip through Sound and then polls in a busy loop.
 * Key presses arrive on host threads into lastKey, and the loop reads and clears them under the
 * canvas lock along with FW.lastCommand. Arrow game actions move the tempo within 1..180, star
 * toggles playback, and every time milliseconds a running metronome restarts the clip, counts a
 * beat in takt and redraws. The loop ends on any command, and the exit command first saves the
 * tempo to the "save" record store. All state is static, and paint only copies the shared image to
 * the screen.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Metronome extends Canvas implements Runnable
{
    public static Random RNG;
    /**
     * The image that paint copies to the screen; the static drawing methods paint through
     * graphics.
     */
    public static Image image;
    public static Metronome canvas;
    public static Graphics graphics;
    /**
     * The key code of the last press, consumed and reset to 0 by the polling loop.
     */
    public static int lastKey;
    public static int heldKey;
    public static int[] IC;
    /**
     * Milliseconds between beats, always 60000 / tempo; for example, a tempo of 120 gives 500.
     */
    public static int time;
    /**
     * Beats per minute, held within 1..180 by the key handling; a missing saved value reads as 0
     * and becomes 60.
     */
    public static int tempo;
    /**
     * The beat count shown on screen; back resets it to 0.
     */
    public static int takt;
    public static RecordStore rs;

    public void paint(Graphics graphics)
    {
        graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void run()
    {
        init();
    }

    /**
     * Synchronized on the canvas, the same lock under which the polling loop reads and clears
     * lastKey.
     */
    public synchronized void keyPressed(int keyCode)
    {
        lastKey = keyCode;
        heldKey = keyCode;
    }

    public void keyReleased(int keyCode)
    {
        heldKey = 0;
    }

    public static void clrscr()
    {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
    }

    /**
     * Redraws the whole screen: the tempo line, the beat count, the star hint and the arrow
     * figures. The repaint and serviceRepaints calls push the image to the screen before
     * returning.
     */
    public static void newtakt()
    {
        clrscr();
        graphics.setColor(255, 0, 0);
        graphics.drawString("  " + tempo + " ударов в минуту", 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(String.valueOf(takt), 61, 25, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("* - вкл/выкл", 2, 76, Graphics.TOP | Graphics.LEFT);
        graphics.drawLine(61, 60, 51, 60);
        graphics.drawLine(66, 60, 76, 60);
        graphics.drawLine(77, 60, 72, 58);
        graphics.drawLine(77, 60, 72, 62);
        graphics.drawLine(50, 60, 55, 58);
        graphics.drawLine(50, 60, 55, 62);
        graphics.drawLine(80, 60, 86, 60);
        graphics.drawLine(83, 57, 83, 63);
        graphics.drawLine(92, 56, 92, 65);
        graphics.drawLine(92, 55, 90, 58);
        graphics.drawLine(93, 55, 93, 65);
        graphics.drawLine(93, 54, 90, 57);
        graphics.drawLine(45, 56, 45, 65);
        graphics.drawLine(45, 55, 43, 58);
        graphics.drawLine(46, 55, 46, 65);
        graphics.drawLine(46, 54, 43, 57);
        graphics.drawLine(40, 60, 35, 60);
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * Called after every tempo change, so the beat count restarts from 0 at each new tempo.
     */
    public static void back()
    {
        takt = 0;
        Display.getDisplay(FW.fw).setCurrent(canvas);
        FW.current = canvas;
        clrscr();
        newtakt();
    }

    /**
     * Deleting and recreating the store keeps the tempo as its only record, with ID 1, which is
     * the record metronome reads back.
     */
    public static void save()
    {
        RecordStores.deleteStore("save");
        rs = RecordStores.open("save");
        RecordStores.add(rs, String.valueOf(tempo));
        RecordStores.close(rs);
    }

    public static void metronome()
    {
        try
        {
            rs = RecordStores.open("save");
            // A missing store or record gives "", which parseInt turns into 0.
            tempo = Helpers.parseInt(RecordStores.read(rs, 1));
            RecordStores.close(rs);
            // The clock is truncated to int, so the tick test also fires when the current value
            // falls below lastTick.
            int lastTick = (int)System.currentTimeMillis();
            if(tempo == 0)
            {
                tempo = 60;
            }
            time = 60000 / tempo;
            Command exitCommand = new Command("Выход", Command.EXIT, 2);
            FW.current.addCommand(exitCommand);
            canvas.repaint();
            canvas.serviceRepaints();
            back();
            // Playback starts off, and the star key turns it on.
            boolean stopped = true;
            // Sound reports success as -1; on failure the app is shut down
            if(Sound.open("/E.mid", "audio/midi") != -1)
            {
                FW.fw.destroyApp(true);
                Thread.currentThread().join();
                Thread.sleep(1000L);
            }
            if(Sound.setLoopCount(1) != -1)
            {
                FW.fw.destroyApp(true);
                Thread.currentThread().join();
                Thread.sleep(1000L);
            }
            Command command;
            do
            {
                int key;
                // Keys and commands land from the host's threads: read and clear each under the canvas's lock
                synchronized(canvas)
                {
                    key = lastKey;
                    lastKey = 0;
                    command = FW.lastCommand;
                    FW.lastCommand = null;
                }
                if(key == Canvas.KEY_STAR)
                {
                    stopped = !stopped;
                    if(stopped)
                    {
                        Sound.stop();
                    }
                }
                // getGameAction is only called for a nonzero key, and 0 matches none of the four
                // arrow actions, so idle passes leave the tempo alone.
                if((key != 0 ? canvas.getGameAction(key) : 0) == Canvas.UP)
                {
                    // For example, 175 + 10 = 185 is clamped to 180, which gives a time of 333 ms.
                    tempo += 10;
                    if(tempo > 180)
                    {
                        tempo = 180;
                    }
                    time = 60000 / tempo;
                    back();
                }
                if((key != 0 ? canvas.getGameAction(key) : 0) == Canvas.RIGHT)
                {
                    tempo++;
                    if(tempo > 180)
                    {
                        tempo = 180;
                    }
                    time = 60000 / tempo;
                    back();
                }
                if((key != 0 ? canvas.getGameAction(key) : 0) == Canvas.DOWN)
                {
                    // For example, 5 - 10 = -5 is clamped to 1, which gives a time of 60000 ms,
                    // one beat a minute.
                    tempo -= 10;
                    if(tempo < 1)
                    {
                        tempo = 1;
                    }
                    time = 60000 / tempo;
                    back();
                }
                if((key != 0 ? canvas.getGameAction(key) : 0) == Canvas.LEFT)
                {
                    tempo--;
                    if(tempo < 1)
                    {
                        tempo = 1;
                    }
                    time = 60000 / tempo;
                    back();
                }
                if(command == exitCommand)
                {
                    // The tempo is saved before destroyApp so that the next start reads it back.
                    save();
                    FW.fw.destroyApp(true);
                    Thread.currentThread().join();
                    Thread.sleep(1000L);
                }
                // lastTick is updated even while stopped, so turning playback back on waits a full
                // interval from the last check.
                if((int)System.currentTimeMillis() - lastTick > time || (int)System.currentTimeMillis() < lastTick)
                {
                    if(!stopped)
                    {
                        Sound.stop();
                    }
                    lastTick = (int)System.currentTimeMillis();
                    if(!stopped)
                    {
                        takt++;
                    }
                    if(!stopped)
                    {
                        newtakt();
                    }
                    if(!stopped)
                    {
                        // On each beat the clip is stopped and then started again, and a start
                        // that does not report -1 shuts the app down.
                        if(Sound.start() != -1)
                        {
                            FW.fw.destroyApp(true);
                            Thread.currentThread().join();
                            Thread.sleep(1000L);
                        }
                    }
                }
            }
            while(command == null);
        }
        catch(Throwable thrown)
        {
            // Any throwable, including the InterruptedException that join and sleep can raise,
            // leaves metronome unchanged and unwrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Resets the shared tempo and beat state before the loop runs; once metronome returns after a
     * command, destroyApp is called again.
     */
    public static void init()
    {
        RNG = new Random();
        IC = new int[25];
        time = 0;
        tempo = 0;
        takt = 0;
        metronome();
        FW.fw.destroyApp(true);
    }

    // Rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
