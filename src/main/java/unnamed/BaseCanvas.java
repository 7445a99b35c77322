/*
 * Empty abstract Canvas base; a concrete subclass must still implement paint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public abstract class BaseCanvas extends Canvas
{
}
