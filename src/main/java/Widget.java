/*
 * Base class for the screens the render loop shows; paint, update, reset, onTick and the key hooks
 * do nothing here and are overridden by subclasses. Each widget holds two text lines and an
 * anchor, which are copied to the shared canvas when it becomes current. setLine and setAnchor
 * also push changes straight to the canvas, but only if it exists and this widget is current.
 */
import javax.microedition.lcdui.Graphics;

public class Widget
{
    /**
     * Defaults until startup replaces them with the canvas size.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public String lines[];
    public int anchor;

    public Widget()
    {
        lines = new String[2];
        anchor = 1;
    }

    public final void setLine(String text, int lineIdx)
    {
        lines[lineIdx] = text;
        if (TaskThread.screen == null)
            return;
        if (this == TaskThread.currentWidget)
            TaskThread.screen.setLine(text, lineIdx);
    }

    public final void setAnchor(int a)
    {
        anchor = a;
        if (TaskThread.screen == null)
            return;
        if (this == TaskThread.currentWidget)
            TaskThread.screen.anchor = a;
    }

    public void paint(Graphics g)
    {
    }

    public void onTick(int command)
    {
    }

    public void onKeyPressed(int softkeyIndex)
    {
    }

    public void onKey(int keyCode, int type, char key)
    {
    }

    public void reset()
    {
    }

    public void update(int dt)
    {
    }
}
