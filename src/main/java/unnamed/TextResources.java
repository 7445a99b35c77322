package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's texts, from the plain text resource /text.txt: a line "[key]" starts a list, each
 * following non-empty line is one of its rows.
 */
public final class TextResources
{
    private Hashtable lists = new Hashtable();

    public TextResources()
    {
        try
        {
            InputStream in = getClass().getResourceAsStream("/text.txt");
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            Vector rows = null;
            int c;
            // The loop runs once more with c == -1, so a last line without a newline is still
            // handled.
            do
            {
                c = reader.read();
                if (c == '\n' || c == -1)
                {
                    // Trimming also drops the '\r' of CRLF lines, so keys and rows read the same
                    // with either line ending.
                    String text = line.toString().trim();
                    line.setLength(0);
                    // A repeated key starts a new list that replaces the earlier one. Rows before
                    // the first key have no list and are dropped.
                    if (text.startsWith("[") && text.endsWith("]"))
                    {
                        rows = new Vector();
                        lists.put(text.substring(1, text.length() - 1), rows);
                    }
                    else if (rows != null && text.length() > 0)
                    {
                        rows.addElement(text);
                    }
                }
                else
                {
                    line.append((char) c);
                }
            } while (c != -1);
            reader.close();
        }
        catch (Exception e)
        {
            // On any failure the lists read so far are kept, and getStrings returns empty arrays
            // for the rest.
            System.out.println(" Exception: " + e);
        }
    }

    /**
     * The rows under key; an empty array for an unknown key.
     */
    public final String[] getStrings(String key)
    {
        Vector rows = (Vector) lists.get(key);
        String[] result = new String[rows == null ? 0 : rows.size()];
        if (rows != null)
        {
            rows.copyInto(result);
        }
        return result;
    }
}
