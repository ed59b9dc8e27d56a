import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The full screen: paints the current widget and its two lines of text, and turns key presses
 * into the widget's onTick commands.
 */
public final class GameCanvas extends Canvas
{
    /**
     * 1 puts line 0 centred at the top and line 1 centred at the bottom; 2 is a soft-key bar with
     * line 0 at the bottom left and line 1 at the bottom right.
     */
    public int anchor = 1;
    /**
     * Index 0 and 1 only; a null entry is neither drawn nor given a band.
     */
    private String[] lines = new String[2];
    /** The font that Layout's footer and ScrollMenu's borders are sized for. */
    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    public GameCanvas()
    {
        // Full-screen mode gives paint the whole display, so the soft-key labels of anchor 2 are
        // drawn here.
        setFullScreenMode(true);
    }

    /**
     * Only keeps the line: the render loop paints it with the next frame, after TaskThread has
     * also set the anchor that goes with it.
     */
    public final void setLine(String text, int lineIdx)
    {
        lines[lineIdx] = text;
    }

    /**
     * Called by the render loop each frame; returns once the frame is painted.
     */
    public final void refresh()
    {
        repaint();
        serviceRepaints();
    }

    /**
     * The screen is never cleared here: ProgressBar and ScrollMenu repaint their backgrounds only
     * after reset.
     */
    protected final void paint(Graphics g)
    {
        // Read once, so the null check and the paint use the same widget even if another thread
        // replaces it meanwhile.
        Widget w = TaskThread.currentWidget;
        if (w != null)
            w.paint(g);
        int width = getWidth();
        int height = getHeight();
        // Bottom lines keep a 2 px margin, as the top line does.
        int bottom = height - 2;
        // The widget may leave a narrower clip, but the lines need the whole screen.
        g.setClip(0, 0, width, height);
        g.setFont(font);
        if (anchor == 1) {
            // A line gets a black band as high as the border that ScrollMenu leaves for it, so it
            // covers what the widget drew there before.
            int band = font.getHeight() + 4;
            g.setColor(0);
            if (lines[0] != null)
                g.fillRect(0, 0, width, band);
            if (lines[1] != null)
                g.fillRect(0, height - band, width, band);
            drawLine(g, lines[0], width >> 1, 2, Graphics.TOP | Graphics.HCENTER);
            drawLine(g, lines[1], width >> 1, bottom, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (anchor == 2) {
            drawLine(g, lines[0], 2, bottom, Graphics.BOTTOM | Graphics.LEFT);
            drawLine(g, lines[1], width - 2, bottom, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    private void drawLine(Graphics g, String text, int x, int y, int align)
    {
        if (text == null)
            return;
        // A black copy 1 px down-right is drawn first as a shadow.
        g.setColor(0);
        g.drawString(text, x + 1, y + 1, align);
        // 16777215 is 0xFFFFFF, white.
        g.setColor(16777215);
        g.drawString(text, x, y, align);
    }

    /**
     * Soft keys arrive as key codes -6 (left) and -7 (right); the rest are read as game actions.
     */
    protected final void keyPressed(int keyCode)
    {
        Widget w = TaskThread.currentWidget;
        if (w == null)
            return;
        // 0 means no command, so a key that is none of these five game actions is dropped.
        int command = 0;
        // The left soft key becomes command 7 and the right one command 6; game actions give 1 to
        // 5.
        if (keyCode == -6)
            command = 7;
        else if (keyCode == -7)
            command = 6;
        else
            switch (getGameAction(keyCode)) {
            case UP:
                command = 1;
                break;
            case DOWN:
                command = 2;
                break;
            case LEFT:
                command = 3;
                break;
            case RIGHT:
                command = 4;
                break;
            case FIRE:
                command = 5;
                break;
            }
        if (command != 0)
            w.onTick(command);
    }

    protected final void hideNotify()
    {
        // Leaving the screen is passed on as command 12; coming back, in showNotify, as 11.
        TaskThread.handleCommand(12);
    }

    protected final void showNotify()
    {
        TaskThread.handleCommand(11);
    }
}
