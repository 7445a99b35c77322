package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader
{
    /**
     * Loads "/name.png" from the jar; null where there is none.
     */
    public static Image load(String name)
    {
        try
        {
            // Any exception from createImage, such as a missing resource, makes this return null.
            return Image.createImage("/" + name + ".png");
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
