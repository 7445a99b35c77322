package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the whitespace-separated integers of a text resource in the jar. A '#' starts a
 * comment that runs to the end of its line. The first integer is the version. A missing
 * resource reads as zeros.
 */
public class DataReader
{
    /**
     * It stays empty when loading fails, and then every readInt returns 0.
     */
    private byte[] data = new byte[0];
    private int pos = 0;
    private int version;

    public DataReader(String name)
    {
        try
        {
            InputStream in = getClass().getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int c;
            // in is null for a missing resource; the NullPointerException is caught below.
            while((c = in.read()) >= 0)
                out.write(c);
            in.close();
            data = out.toByteArray();
        }
        catch(Exception e)
        {
        }
        // This consumes the first integer, so callers start reading at the second.
        version = readInt();
    }

    public int getVersion()
    {
        return version;
    }

    public int readInt()
    {
        // skip blanks and comments
        while(pos < data.length && (data[pos] <= ' ' || data[pos] == '#'))
        {
            if(data[pos] == '#')
                while(pos < data.length && data[pos] != '\n')
                    pos++;
            else
                pos++;
        }
        // A character that is neither blank, '#', '-' nor a digit is never consumed, so this read
        // and every later one return 0.
        boolean negative = pos < data.length && data[pos] == '-';
        if(negative)
            pos++;
        int n = 0;
        while(pos < data.length && data[pos] >= '0' && data[pos] <= '9')
            n = n * 10 + data[pos++] - '0';
        return negative ? -n : n;
    }

    /**
     * A fixed point value as written: 4096 is 1.
     */
    public int readFixed()
    {
        return readInt();
    }

    /**
     * Two whole pixel values, x then y.
     */
    public FixedVector readVector()
    {
        int px = readInt();
        // Whole pixels are shifted 12 bits: 3 becomes 12288.
        return FixedVector.fromPixels(px, readInt());
    }

    public void skipValue()
    {
        readInt();
    }
}
