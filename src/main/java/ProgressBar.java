/*
 * Shows a full-screen waiting display: an optional sprite icon, an optional text block and a
 * progress track, stacked and centred vertically, with a marker that sweeps back and forth along
 * the track. The render loop calls update, which advances an elapsed-millisecond counter,
 * recomputes displayedValue and, once elapsed passes the threshold, posts eventId to the
 * TaskThread queue on every later update. paint draws the background, icon and label only while
 * needsRepaint is set; reset sets it and paint clears it, so later frames redraw just the track.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Widget
{
    private int elapsed;
    private boolean needsRepaint;
    private boolean showProgress;
    private int maxProgress;
    private int displayedValue;
    /**
     * 1 sweeps the marker forward and -1 backward; a value of 0 would make paint draw a solid bar
     * from the left instead.
     */
    private int direction;
    private int lastResetTime;
    public int eventId = -1;
    public boolean notifyOnTick = false;
    private int threshold = -1;
    private int iconId = -1;
    private TextBlock label = null;
    private int color = 0;

    private ProgressBar()
    {
        elapsed = 0;
        needsRepaint = true;
        showProgress = false;
        maxProgress = 100;
        displayedValue = 0;
        direction = 1;
    }

    public static final ProgressBar createWithIcon(int spriteId)
    {
        ProgressBar pb = new ProgressBar();
        pb.iconId = spriteId;
        pb.showProgress = true;
        return pb;
    }

    public static final ProgressBar createWithIconAndColor(int spriteId, int clr)
    {
        ProgressBar pb = new ProgressBar();
        pb.iconId = spriteId;
        pb.showProgress = true;
        pb.color = clr;
        return pb;
    }

    /**
     * Restarts the elapsed count and the sweep; a threshold of -1 means no event is ever posted
     * from update.
     */
    public final void setThreshold(int ms)
    {
        elapsed = 0;
        lastResetTime = elapsed;
        threshold = ms;
    }

    public final void reset()
    {
        elapsed = 0;
        lastResetTime = elapsed;
        needsRepaint = true;
    }

    public final void onTick(int command)
    {
        if (eventId != -1 && notifyOnTick)
            TaskThread.enqueueMessage(eventId, this);
    }

    public final void update(int dt)
    {
        elapsed += dt;
        if (eventId != -1 && threshold != -1 && elapsed > threshold)
            TaskThread.enqueueMessage(eventId, this);
        // Sweep example with maxProgress 100: 1000 ms after the last flip, displayedValue is 100 *
        // 1000 / 4000 = 25, or 100 - 25 = 75 when reversed.
        if (showProgress && direction != 0) {
            // bounce the indicator back and forth every 4 seconds
            if (elapsed - lastResetTime >= 4000) {
                lastResetTime = elapsed;
                direction = -direction;
            }
            displayedValue = (maxProgress * (elapsed - lastResetTime)) / 4000;
            if (direction < 0)
                displayedValue = maxProgress - displayedValue;
        }
        // The 100 ms sleep runs on the render thread, so it also paces every frame while this
        // widget is current.
        try {
            Thread.sleep(100L);
        }
        catch (InterruptedException _ex) { }
    }

    public final void paint(Graphics g)
    {
        // Starts at -4 so the 4-pixel gap after the last item is not counted.
        int totalHeight = -4;
        if (iconId != -1)
            totalHeight += SpriteBank.getSpriteValue(iconId, 3) + 4;
        if (label != null)
            totalHeight += label.height + 4;
        if (showProgress)
            totalHeight += 12;
        int drawY;
        // screenHeight - 8 - -1 - 3 is screenHeight - 10; when the icon plus its gap is taller
        // than that, the icon is bottom-aligned instead of centred.
        if (iconId != -1 && showProgress && SpriteBank.getSpriteValue(iconId, 3) + 4 > (screenHeight - 8 - -1 - 3)) {
            drawY = screenHeight - SpriteBank.getSpriteValue(iconId, 3);
        } else {
            drawY = (screenHeight - totalHeight) >> 1;
        }
        if (needsRepaint) {
            g.setColor(color);
            g.setClip(0, 0, screenWidth << 1, screenHeight << 1);
            g.fillRect(0, 0, screenWidth << 1, screenHeight << 1);
        }
        if (iconId != -1) {
            if (needsRepaint)
                SpriteBank.drawSpriteClipped(((screenWidth - SpriteBank.getSpriteValue(iconId, 2)) >> 1) + SpriteBank.getSpriteValue(iconId, 4), drawY + SpriteBank.getSpriteValue(iconId, 5), iconId, g);
            drawY += SpriteBank.getSpriteValue(iconId, 3) + 4;
        }
        if (label != null) {
            if (needsRepaint) {
                g.setColor(0);
                label.paint(g, 0, drawY);
            }
            drawY += label.height + 4;
        }
        if (showProgress) {
            if (drawY > (screenHeight - 8 - -1 - 3))
                drawY = screenHeight - 8 - -1 - 3;
            int x = (screenWidth >> 1) - 50;
            // Scales displayedValue to the 100-pixel track using 8-bit fixed point: 50 of 100
            // gives (12800 / 100) * 100 >> 8 = 50, minus 4 = 46.
            int fillWidth = ((((displayedValue << 8) / maxProgress) * 100) >> 8) - 4;
            g.setClip(x, drawY, 100, 8);
            g.setColor(7901844);
            g.drawRect(x, drawY, 99, 7);
            g.setColor(1984073);
            g.fillRect(x + 1, drawY + 1, 98, 6);
            // Narrowing the clip to the inner 96 pixels keeps the 8-pixel marker from covering the
            // frame at either end.
            g.setClip(x + 2, drawY, 96, 8);
            g.setColor(7901844);
            if (direction != 0)
                g.fillRect(x - 4 + fillWidth, drawY + 2, 8, 4);
            else
                g.fillRect(x + 2, drawY + 2, fillWidth, 4);
        }
        needsRepaint = false;
    }
}
