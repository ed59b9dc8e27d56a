/**
 * Holds one menu entry's labels, type, action and frame, created enabled.
 */
public final class MenuItem {
    public byte type;
    public TextBlock[] labels;
    public short actionId;
    public short actionParam;
    public boolean enabled;
    public int frame;

    public MenuItem() {
        this.enabled = true;
        this.frame = 0;
    }
}
