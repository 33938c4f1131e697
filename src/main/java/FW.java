/*
 * Starts the metronome: it creates the Metronome canvas and an offscreen image sized to it, shows
 * the canvas, and runs it on its own thread; commands are only stored in lastCommand.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class FW extends MIDlet implements CommandListener
{
    public static FW fw;
    public static Displayable current;
    public static Command lastCommand;

    public void startApp()
    {
        fw = this;
        Metronome.canvas = new Metronome();
        // The canvas must exist first, since the image takes its width and height.
        Metronome.image = Image.createImage(Metronome.canvas.getWidth(), Metronome.canvas.getHeight());
        Metronome.graphics = Metronome.image.getGraphics();
        current = Metronome.canvas;
        current.setCommandListener(this);
        Display.getDisplay(this).setCurrent(current);
        new Thread(Metronome.canvas).start();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // The command is stored while holding the lock on the canvas, the same object that runs
        // the beat thread.
        synchronized(Metronome.canvas)
        {
            lastCommand = command;
        }
    }
}
