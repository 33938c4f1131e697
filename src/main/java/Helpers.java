/*
 * Wraps common operations so that they never throw, and returns a fallback value instead: 0 from
 * parsing or character lookup, the unchanged string from an edit, null for a resource that cannot
 * be opened, 1000 from a single-byte read that fails or reaches the end, and the text read so far
 * from a line read. The stream readers pull one byte at a time into a small buffer, so callers can
 * mix readByte and readLine on the same stream.
 */
import java.io.InputStream;

public class Helpers
{
    /**
     * Returns 0 for null, empty or non-numeric input, so callers cannot tell a stored "0" from a
     * missing or bad value.
     */
    public static int parseInt(String s)
    {
        try
        {
            return Integer.parseInt(s);
        }
        catch(Exception exception)
        {
            return 0;
        }
    }

    /**
     * Gives the character code as an int; a null string or an index outside 0..length-1 gives 0.
     */
    public static int charAt(String s, int index)
    {
        try
        {
            return s.charAt(index);
        }
        catch(Exception exception)
        {
            return 0;
        }
    }

    /**
     * Edits a StringBuffer copy; a null string or an out-of-range index returns the input as it
     * was.
     */
    public static String setCharAt(String s, int ch, int index)
    {
        try
        {
            StringBuffer stringbuffer = new StringBuffer(s);
            stringbuffer.setCharAt(index, (char)ch);
            return stringbuffer.toString();
        }
        catch(Exception exception)
        {
            return s;
        }
    }

    /**
     * Resolves the path through FW.fw's class, so a leading slash names a path from the root of
     * the application's resources; any exception gives null.
     */
    public static InputStream openResource(String s)
    {
        try
        {
            return FW.fw.getClass().getResourceAsStream(s);
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    public static void closeStream(InputStream inputstream)
    {
        try
        {
            inputstream.close();
        }
        catch(Exception exception) { 
        }
    }

    /**
     * A successful read returns the signed byte value, -128..127, so the sentinel 1000 cannot
     * clash with real data; 1000 means end of stream or an error.
     */
    public static int readByte(InputStream inputstream)
    {
        try
        {
            byte bytes[] = new byte[2];
            if(inputstream.read(bytes, 0, 1) < 1)
            {
                return 1000;
            }
            return bytes[0];
        }
        catch(Exception exception)
        {
            return 1000;
        }
    }

    /**
     * Each byte is cast straight to a char, so only single-byte text comes through intact. For
     * example, the input "\r\nab\r\ncd" returns "ab" and leaves the stream just past the first
     * break after "ab". An error or end of stream returns whatever was collected, possibly "".
     */
    public static String readLine(InputStream inputstream)
    {
        StringBuffer stringbuffer = new StringBuffer();
        boolean started = false;
        try
        {
            byte bytes[] = new byte[2];
            // Skips leading line breaks and stops at the first one after text
            while(true)
            {
                if(inputstream.read(bytes, 0, 1) < 1)
                {
                    break;
                }
                if(bytes[0] != 10 && bytes[0] != 13)
                {
                    started = true;
                    stringbuffer.append((char)bytes[0]);
                    continue;
                }
                if(started)
                {
                    break;
                }
            }
            return stringbuffer.toString();
        }
        catch(Exception exception)
        {
            return stringbuffer.toString();
        }
    }
}
