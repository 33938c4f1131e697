/*
 * Runs FW in MicroEmulator's headless host, drives it through DisplayAccess, and checks tempo,
 * beats and player state through the static fields of Metronome and Sound. Setup deletes the saved
 * record store and starts FW; teardown exits FW if it is still running. Key input reaches the
 * canvas on other threads, so every check polls with await. Two tests call Helpers and
 * RecordStores directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

// Each test starts FW in MicroEmulator's headless host, in this JVM, and presses its keys as a user does
public class MetronomeTest
{
    @Before
    public void start() throws Exception
    {
        // Removes the saved tempo so each test starts at the default 60.
        new File(System.getProperty("user.home"), ".microemulator/suite-null/save.rs").delete();
        startFW();
    }

    @After
    public void exit() throws Exception
    {
        if(MIDletBridge.getCurrentMIDlet() == FW.fw)
        {
            chooseExit();
        }
    }

    static void startFW() throws Exception
    {
        // Cleared so the wait below sees the player opened by this start, not one left from an
        // earlier run.
        Sound.player = null;
        Headless.main(new String[] {"--rms", "file", "--usesystemclassloader", "FW"});
        assertTrue(await(() -> Sound.player != null));
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Command exitCommand()
    {
        return ((CommandUI)display().getCurrentUI().getCommandsUI().elementAt(0)).getCommand();
    }

    static void chooseExit() throws Exception
    {
        // Held so the wait can tell when this instance is no longer the current MIDlet.
        Object midlet = FW.fw;
        display().commandAction(exitCommand(), display().getCurrent());
        assertTrue(await(() -> MIDletBridge.getCurrentMIDlet() != midlet));
    }

    static boolean await(BooleanSupplier condition) throws InterruptedException
    {
        // Polls every 20 ms up to 250 times, about five seconds, then checks once more; on timeout
        // it answers false, so the caller's assert fails.
        for(int i = 0; i < 250 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    // Presses and releases a key, which the host hands on to the canvas on its own thread,
    // and waits till the beat loop has taken it and the tempo is the expected one
    static void press(int key, int temp) throws Exception
    {
        display().keyPressed(key);
        // Releasing only after the loop has seen the key keeps a quick press from being lost.
        assertTrue(await(() -> Metronome.heldKey == key));
        display().keyReleased(key);
        assertTrue("tempo " + Metronome.tempo + ", expected " + temp, await(() -> Metronome.heldKey == 0 && Metronome.lastKey == 0 && Metronome.tempo == temp));
    }

    static int code(int gameAction)
    {
        return Metronome.canvas.getKeyCode(gameAction);
    }

    @Test
    public void startShowsSixtyOnTheCanvasWithExit()
    {
        assertEquals(60, Metronome.tempo);
        assertSame(Metronome.canvas, display().getCurrent());
        assertEquals("Выход", exitCommand().getLabel());
    }

    @Test
    public void starStartsAndStopsTheBeat() throws Exception
    {
        // Twelve UP presses raise the tempo from 60 to 180 in steps of ten.
        for(int temp = 70; temp <= 180; temp += 10)
        {
            press(code(Canvas.UP), temp);
        }
        press(Canvas.KEY_STAR, 180);
        Thread.sleep(2000);
        // 2000 ms at this rate is about six beats; the range 4 to 7 allows for timing slack.
        int beats = Metronome.takt;
        // 60000 / 180 = 333 ms a beat
        assertTrue("beats: " + beats, beats >= 4 && beats <= 7);
        assertEquals(Player.STARTED, Sound.player.getState());
        press(Canvas.KEY_STAR, 180);
        // takt must not move for a second once the beat is stopped.
        beats = Metronome.takt;
        Thread.sleep(1000);
        assertEquals(beats, Metronome.takt);
        assertTrue(Sound.player.getState() != Player.STARTED);
    }

    @Test
    public void arrowsStepTheTempoWithin1To180() throws Exception
    {
        // UP adds 10, RIGHT adds 1, DOWN takes 10 and LEFT takes 1, so the tempo goes 60, 70, 71,
        // 61, 60.
        press(code(Canvas.UP), 70);
        press(code(Canvas.RIGHT), 71);
        press(code(Canvas.DOWN), 61);
        press(code(Canvas.LEFT), 60);
        for(int temp = 50; temp > 0; temp -= 10)
        {
            press(code(Canvas.DOWN), temp);
        }
        // DOWN from 10 stops at 1 rather than 0, and LEFT at 1 keeps 1.
        press(code(Canvas.DOWN), 1);
        press(code(Canvas.LEFT), 1);
        for(int temp = 11; temp < 180; temp += 10)
        {
            press(code(Canvas.UP), temp);
        }
        // UP from 171 stops at 180, and RIGHT there keeps 180.
        press(code(Canvas.UP), 180);
        press(code(Canvas.RIGHT), 180);
    }

    @Test
    public void exitSavesTheTempoAndTheNextStartShowsIt() throws Exception
    {
        // The tempo is saved on exit as text in record 1 of the store save and is loaded on the
        // next start.
        press(code(Canvas.RIGHT), 61);
        chooseExit();
        startFW();
        assertEquals(61, Metronome.tempo);
        RecordStore save = RecordStores.open("save");
        assertEquals("61", RecordStores.read(save, 1));
        RecordStores.close(save);
    }

    @Test
    public void helpersAnswerTheirDefaultsOnBadInput() throws Exception
    {
        // Bad input gives defaults: 0 from parseInt and from an out-of-range charAt, the string
        // unchanged from setCharAt, null for a missing resource, and 1000 from readByte on null.
        assertEquals(12, Helpers.parseInt("12"));
        assertEquals(0, Helpers.parseInt("12a"));
        assertEquals('b', Helpers.charAt("ab", 1));
        assertEquals(0, Helpers.charAt("ab", 2));
        assertEquals("ac", Helpers.setCharAt("ab", 'c', 1));
        assertEquals("ab", Helpers.setCharAt("ab", 'c', 2));
        InputStream midi = Helpers.openResource("/E.mid");
        assertEquals('M', Helpers.readByte(midi));
        Helpers.closeStream(midi);
        assertNull(Helpers.openResource("/missing"));
        assertEquals(1000, Helpers.readByte(null));
        // Leading line breaks are skipped, \r\n ends a line, and the end of the stream gives an
        // empty string.
        InputStream text = new ByteArrayInputStream("\r\n\nfirst\r\nsecond".getBytes());
        assertEquals("first", Helpers.readLine(text));
        assertEquals("second", Helpers.readLine(text));
        assertEquals("", Helpers.readLine(text));
    }

    @Test
    public void recordStoresAddReadAndDelete()
    {
        RecordStore store = RecordStores.open("test");
        // Record ids start at 1; a deleted record reads as empty, and add on a closed store gives
        // -1.
        assertEquals(1, RecordStores.add(store, "one"));
        assertEquals(2, RecordStores.add(store, "two"));
        RecordStores.deleteRecord(store, 1);
        assertEquals("", RecordStores.read(store, 1));
        assertEquals("two", RecordStores.read(store, 2));
        assertEquals(1, RecordStores.count(store));
        RecordStores.close(store);
        assertEquals(-1, RecordStores.add(store, "closed"));
        // Deleting the store drops its records, so reopening it finds none.
        RecordStores.deleteStore("test");
        store = RecordStores.open("test");
        assertEquals(0, RecordStores.count(store));
        RecordStores.close(store);
        RecordStores.deleteStore("test");
    }
}
