/*
 * Implements a scrolling menu screen whose title, softkeys and items are read from the resource /m
 * by slot number. loadFromResource builds the Layout, fills it through addItem and restores the
 * slot's last selection from static arrays that allocateSaved must create first. onTick turns
 * navigation commands into selection, scrolling or label cycling, and either opens another slot
 * directly or queues an action through TaskThread, taking no further input until that message is
 * processed. update animates a title too wide to fit, and paint draws the title, the scroll arrows
 * and the visible items.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Layout extends Widget {
    private static GameScreen background = null;
    /**
     * Resource slot this menu came from, or -1 for a menu built by hand, whose selection and
     * scroll are then not saved.
     */
    private int slot = -1;
    private String title;
    private int titleWidth;
    private int titleIcon;
    /**
     * These three fields drive the title marquee in update: the offset grows while scrollDirection
     * is 1 and shrinks while it is -1.
     */
    private int scrollTimer = 0;
    private int titleScrollOffset = 0;
    private int scrollDirection = 1;
    /** The font used for the title. */
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Indexed by side: 0 serves commands 5 and 7, 1 serves commands 6 and 31; an action of 0 makes
     * that side run the selected item's action.
     */
    private int[] softkeyActions = new int[2];
    private int[] softkeyParams = new int[2];
    private String[] softkeyLabels = new String[2];
    private boolean[] softkeyEnabled = new boolean[2];
    private Vector items = new Vector();
    /**
     * Index of the selected item, or -1 when none is selected; only items whose type is non-zero
     * can hold it.
     */
    public int selected = -1;
    private int scrollPos = 0;
    /**
     * Message id from the last enqueueMessage; onTick ignores commands until TaskThread reports it
     * processed.
     */
    private int pendingId = -1;
    /**
     * Selection and scroll for each slot, 17 entries each, so slot numbers must stay below 17.
     */
    private static int[] savedSelections;
    private static int[] savedScrolls;
    public static int leftIcon = -1;
    public static int rightIcon = -1;
    private int topY;
    public int rowHeight;
    private boolean highlightTop = false;
    public int footerHeight;
    private boolean highlightBottom = false;
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int contentHeight;
    public int labelWidth;

    /**
     * Must run before any loadFromResource call; the fresh arrays make every slot start by
     * restoring selection 0.
     */
    public static final void allocateSaved() {
        savedSelections = new int[17];
        savedScrolls = new int[17];
    }

    public Layout(String title, int icon) {
        this.setTitle(title, icon);
        this.setAnchor(2);
    }

    /**
     * Each field is first set to -1 or to a negative inset and then replaced, and a negative width
     * or height means a distance from the far edge. On a 176×208 screen with 20 px title and
     * footer rows, contentY is 31, contentWidth is 176 - 5 - 5 = 166 and contentHeight is 208 - 20
     * - 31 - 11 = 146.
     */
    private final void layout() {
        this.footerHeight = -1;
        if (this.footerHeight == -1) {
            this.footerHeight = 4 + Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight();
        }

        this.rowHeight = -1;
        if (this.rowHeight == -1) {
            this.rowHeight = 4 + this.font.getHeight();
            if (this.titleIcon != -1) {
                this.rowHeight = Math.max(this.rowHeight, SpriteBank.getSpriteValue(this.titleIcon, 3));
            }
        }

        this.topY = 0;
        this.contentX = 5;
        this.contentY = this.topY + this.rowHeight + 11;
        this.contentWidth = -5;
        if (this.contentWidth < 0) {
            this.contentWidth = Widget.screenWidth - this.contentX + this.contentWidth;
        }

        this.contentHeight = -11;
        if (this.contentHeight < 0) {
            this.contentHeight = Widget.screenHeight - this.footerHeight - this.contentY + this.contentHeight;
        }

        // Leaves 2 px of padding on each side, matching the x + 2 offset used when labels are
        // painted.
        this.labelWidth = this.contentWidth - 4;
    }

    /**
     * Type and action values are narrowed to byte and short. While nothing is selected, each new
     * item is offered to select, so the first selectable item becomes the selection.
     */
    public final int addItem(TextBlock[] labels, int type, int actionId, int actionParam) {
        MenuItem item = new MenuItem();
        item.labels = labels;
        item.type = (byte)type;
        item.actionId = (short)actionId;
        item.actionParam = (short)actionParam;
        this.items.addElement(item);
        int index = this.items.size() - 1;
        if (this.selected == -1) {
            this.select(index);
        }

        return index;
    }

    public final int addSingleItem(TextBlock text) {
        return this.addItem(new TextBlock[]{text}, 0, -1, -1);
    }

    public final int addActionItem(TextBlock text, int actionId) {
        return this.addItem(new TextBlock[]{text}, 1, actionId, -1);
    }

    /**
     * Moves the selection off a removed selected item, preferring the previous selectable item and
     * then the next, both looked up before removal. Later indices then shift down by one: removing
     * A from A, B, C while A is selected picks B at index 1 and then renumbers it to 0.
     */
    public final void removeItem(int index) {
        if (this.selected == index) {
            if (this.items.size() == 1) {
                this.select(-1);
            } else {
                this.select(this.findPrevSelectable(this.selected));
                if (this.selected == -1) {
                    this.select(this.findNextSelectable(index));
                }
            }
        }

        this.items.removeElementAt(index);
        if (this.selected != -1) {
            if (this.selected > index) {
                this.select(this.selected - 1);
            } else {
                this.clampScroll();
            }
        }
    }

    /**
     * An out-of-range or non-selectable index leaves the selection as it was, but the softkeys are
     * refreshed and the scroll re-clamped either way.
     */
    public final void select(int index) {
        if (index != -1) {
            if (this.isSelectable(index)) {
                this.selected = index;
                if (this.slot != -1) {
                    savedSelections[this.slot] = index;
                }

                this.setAnchor(2);
            }
        } else {
            this.selected = -1;
        }

        this.refreshSoftkeys();
        this.clampScroll();
    }

    public final void setTitle(String title, int icon) {
        this.font.stringWidth("x");
        this.title = title;
        this.titleWidth = this.font.stringWidth(this.title);
        this.titleIcon = icon;
        this.layout();
    }

    public final void setSoftkey(int side, String label, int actionId, int actionParam) {
        this.softkeyActions[side] = actionId;
        this.softkeyParams[side] = actionParam;
        this.softkeyLabels[side] = label;
        this.softkeyEnabled[side] = true;
        this.refreshSoftkeys();
    }

    private void refreshSoftkeys() {
        for(int i = 0; i < 2; ++i) {
            this.setLine(this.softkeyLabels[i], i);
        }

    }

    public final boolean isSelectable(int index) {
        if (index >= 0 && index < this.items.size()) {
            MenuItem item = (MenuItem)this.items.elementAt(index);
            return item.type != 0;
        } else {
            return false;
        }
    }

    public final void setEnabled(int index, boolean enabled) {
        ((MenuItem)this.items.elementAt(index)).enabled = enabled;
    }

    public final int getFrame(int index) {
        return ((MenuItem)this.items.elementAt(index)).frame;
    }

    public final void setFrame(int index, int frame) {
        ((MenuItem)this.items.elementAt(index)).frame = frame;
    }

    public final void setItemLabel(int index, String text) {
        MenuItem item = (MenuItem)this.items.elementAt(index);
        item.labels[0] = new TextBlock(text, item.labels[0].width, item.labels[0].alignFlags, item.labels[0].icon);
    }

    /**
     * Adds each earlier item's height plus a 2 px gap, so two 20 px items put index 2 at 44; every
     * call walks the list from the start.
     */
    private int offsetOf(int index) {
        int offset = 0;

        for(int i = 0; i < index; ++i) {
            MenuItem item = (MenuItem)this.items.elementAt(i);
            offset += this.itemHeight(item) + 2;
        }

        return offset;
    }

    private int itemBottom(int index) {
        MenuItem item = (MenuItem)this.items.elementAt(index);
        int height = this.itemHeight(item);
        return this.offsetOf(index) + height;
    }

    /**
     * Height comes from the current frame's label plus 2 px padding above and below, so cycling a
     * multi-label item can move every item after it.
     */
    private int itemHeight(MenuItem item) {
        return item.labels[item.frame].height + 4;
    }

    private int findPrevSelectable(int index) {
        for(int i = index - 1; i >= 0; --i) {
            if (this.isSelectable(i)) {
                return i;
            }
        }

        return -1;
    }

    private int findNextSelectable(int index) {
        for(int i = index + 1; i < this.items.size(); ++i) {
            if (this.isSelectable(i)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * With nothing selectable above, the view scrolls 20 px. An item above that starts inside the
     * view is selected; one whose bottom lies within 20 px above the view is selected and brought
     * in by clampScroll; otherwise the view scrolls 20 px. With scrollPos 100 and the item above
     * spanning 40 to 80, one press scrolls to 80 and the next selects the item at 40.
     */
    private void scrollUp() {
        if (this.items.size() == 0) {
            return;
        }

        int prev = this.findPrevSelectable(this.selected);
        int pos = this.scrollPos;
        if (prev == -1) {
            pos -= 20;
        } else {
            int prevTop = this.offsetOf(prev);
            int prevBottom = this.itemBottom(prev);
            if (pos <= prevTop) {
                this.select(prev);
            } else if (prevBottom > pos - 20) {
                this.select(prev);
                // select has just aligned scrollPos to the item's top, so that value replaces the
                // stale local one.
                pos = this.scrollPos;
            } else {
                pos -= 20;
            }
        }

        if (pos < 0) {
            pos = 0;
        }

        this.scrollPos = pos;
    }

    /**
     * Mirrors scrollUp against the lower edge of the view, then bounds the offset so the last
     * item's bottom never rises above the view; a list that fits entirely returns to 0.
     */
    private void scrollDown() {
        if (this.items.size() == 0) {
            return;
        }

        int next = this.findNextSelectable(this.selected);
        int pos = this.scrollPos;
        if (next == -1) {
            pos += 20;
        } else {
            int nextTop = this.offsetOf(next);
            int nextBottom = this.itemBottom(next);
            if (pos + this.contentHeight > nextBottom) {
                this.select(next);
            } else if (nextTop < pos + this.contentHeight + 20) {
                this.select(next);
                pos = this.scrollPos;
            } else {
                pos += 20;
            }
        }

        int bottom = this.itemBottom(this.items.size() - 1);
        if (bottom <= this.contentHeight) {
            pos = 0;
        } else if (pos > bottom - this.contentHeight) {
            pos = bottom - this.contentHeight;
        }

        this.scrollPos = pos;
    }

    /**
     * Scrolls only as far as needed to show the selected item: its top is aligned when it lies
     * above the view, otherwise its bottom when it lies below.
     */
    private void clampScroll() {
        if (this.selected == -1) {
            return;
        }

        int top = this.offsetOf(this.selected);
        int bottom = this.itemBottom(this.selected);
        if (top < this.scrollPos) {
            this.scrollPos = top;
        } else if (bottom > this.scrollPos + this.contentHeight) {
            this.scrollPos = bottom - this.contentHeight;
        }

        if (this.slot != -1) {
            savedScrolls[this.slot] = this.scrollPos;
        }

    }

    /**
     * A disabled selected item counts as no selection here, so it neither cycles its labels nor
     * supplies an action.
     */
    public final void onTick(int command) {
        if (!TaskThread.isProcessed(this.pendingId)) {
            return;
        }

        MenuItem selected = null;
        if (this.selected != -1) {
            selected = (MenuItem)this.items.elementAt(this.selected);
        }

        if (selected != null && !selected.enabled) {
            selected = null;
        }

        byte type = selected != null ? selected.type : -1;
        int actionId = -1;
        int actionParam = -1;
        switch(command) {
        case 1:
            this.scrollUp();
            break;
        case 2:
            this.scrollDown();
            break;
        // Commands 3 and 4 cycle a type 2 item's frame backward or forward with wrap-around, so
        // with two labels frame 0 becomes 1 either way, and the item's action fires whatever the
        // softkeys hold.
        case 3:
            if (type == 2) {
                --selected.frame;
                if (selected.frame < 0) {
                    selected.frame = selected.labels.length - 1;
                }

                actionId = selected.actionId;
                actionParam = selected.actionParam;
            }
            break;
        case 4:
            if (type == 2) {
                ++selected.frame;
                if (selected.frame >= selected.labels.length) {
                    selected.frame = 0;
                }

                actionId = selected.actionId;
                actionParam = selected.actionParam;
            }
            break;
        case 5:
        case 6:
        case 7:
        case 31:
            // Commands 5 and 7 use side 0 and first advance a type 2 item's frame, so the queued
            // handler sees the new frame, as GameController.dispatch reads it in case 5; commands
            // 6 and 31 use side 1 without cycling.
            int side = 0;
            if (command == 6) {
                side = 1;
            } else if (command == 31) {
                side = 1;
            } else if (type == 2) {
                ++selected.frame;
                if (selected.frame >= selected.labels.length) {
                    selected.frame = 0;
                }
            }

            // When the chosen side has no softkey set, nothing fires, even with an item selected.
            if (this.softkeyEnabled[side]) {
                if (this.softkeyActions[side] != 0) {
                    actionId = this.softkeyActions[side];
                    actionParam = this.softkeyParams[side];
                } else if (selected != null) {
                    actionId = selected.actionId;
                    actionParam = selected.actionParam;
                }
            }
        }

        // Action 1 opens the menu of slot actionParam at once; any other action is queued with
        // this Layout as payload, and its id holds back input until it is processed.
        if (actionId != -1) {
            if (actionId == 1) {
                Layout menu = loadFromResource(actionParam);
                TaskThread.setPendingWidget(menu);
            } else {
                this.pendingId = TaskThread.enqueueMessage(actionId, this);
            }
        }

    }

    public final void onKey(int key, int pressed, char modifiers) {
        throw new RuntimeException("Unsupported operation");
    }

    /**
     * Only a title wider than the space beside the icon moves: it waits 3000 elapsed units, slides
     * 20 px per 1000 units, and at the end resets the timer and reverses. A 200 px title in 150 px
     * waits, reaches its 50 px offset 2500 units later, then waits again before sliding back.
     */
    public final void update(int elapsed) {
        MenuItem selected = null;
        if (this.selected != -1) {
            selected = (MenuItem)this.items.elementAt(this.selected);
        }

        int iconOffset = 0;
        if (this.titleIcon != -1) {
            iconOffset = 2 + SpriteBank.getSpriteValue(this.titleIcon, 2);
        }

        int availableWidth = Widget.screenWidth - 4 - iconOffset;
        if (availableWidth < this.titleWidth) {
            if (this.scrollTimer >= 3000) {
                if (this.scrollDirection > 0) {
                    this.titleScrollOffset = 20 * (this.scrollTimer - 3000) / 1000;
                    if (this.titleScrollOffset > this.titleWidth - availableWidth) {
                        this.titleScrollOffset = this.titleWidth - availableWidth;
                        this.scrollTimer = 0;
                        this.scrollDirection = -1;
                    }
                } else {
                    this.titleScrollOffset = this.titleWidth - availableWidth - 20 * (this.scrollTimer - 3000) / 1000;
                    if (this.titleScrollOffset <= 0) {
                        this.titleScrollOffset = 0;
                        this.scrollTimer = 0;
                        this.scrollDirection = 1;
                    }
                }
            }

            this.scrollTimer += elapsed;
        }

    }

    public final void paint(Graphics g) {
        g.setColor(72734);
        g.fillRect(0, 0, Widget.screenWidth, Widget.screenHeight);
        if (background != null) {
            background.paintFrame(g, this.slot);
        }

        if (this.highlightTop) {
            g.setColor(1984073);
            g.fillRect(0, 0, Widget.screenWidth, this.rowHeight);
        }

        int iconRightX = 0;
        if (this.titleIcon != -1) {
            iconRightX = 2 + SpriteBank.getSpriteValue(this.titleIcon, 2);
            int iconOffX = SpriteBank.getSpriteValue(this.titleIcon, 4);
            int iconOffY = SpriteBank.getSpriteValue(this.titleIcon, 5);
            SpriteBank.drawSpriteClipped(2 + iconOffX, this.topY + 2 + iconOffY, this.titleIcon, g);
        }

        int textClipX = 2 + iconRightX;
        int textClipRight = Widget.screenWidth - 4;
        g.setFont(this.font);
        g.setClip(textClipX, this.topY, textClipRight - iconRightX, this.rowHeight);
        // A title wider than the screen less 4 px, or any title with an icon, is drawn
        // left-aligned and shifted by the marquee offset; any other title is centred.
        if (this.titleWidth > textClipRight || this.titleIcon != -1) {
            int drawX = textClipX - this.titleScrollOffset;
            g.setColor(0);
            // A black copy 1 px down-right is drawn first as a shadow.
            g.drawString(this.title, drawX + 1, this.topY + 2 + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(16777215);
            g.drawString(this.title, drawX, this.topY + 2, Graphics.TOP | Graphics.LEFT);
        } else {
            int centerX = Widget.screenWidth >> 1;
            g.setColor(0);
            g.drawString(this.title, centerX + 1, this.topY + 2 + 1, Graphics.TOP | Graphics.HCENTER);
            g.setColor(16777215);
            g.drawString(this.title, centerX, this.topY + 2, Graphics.TOP | Graphics.HCENTER);
        }

        g.setClip(0, 0, Widget.screenWidth, Widget.screenHeight);
        if (this.highlightBottom) {
            g.setColor(1984073);
            g.fillRect(0, Widget.screenHeight - this.footerHeight, Widget.screenWidth, this.footerHeight);
        }

        int centerX = this.contentX + (this.contentWidth >> 1);
        int arrowX;
        // The upper arrow appears once the list has scrolled down, and the lower one while the
        // last item's bottom still lies below the view; both are centred on the content area.
        if (leftIcon != -1 && this.scrollPos > 0) {
            arrowX = SpriteBank.getSpriteValue(leftIcon, 4) - (SpriteBank.getSpriteValue(leftIcon, 2) >> 1);
            int arrowY = SpriteBank.getSpriteValue(leftIcon, 5) - SpriteBank.getSpriteValue(leftIcon, 3);
            SpriteBank.drawSpriteClipped(arrowX + centerX, arrowY + (this.contentY - 2), leftIcon, g);
        }

        if (rightIcon != -1 && !this.items.isEmpty() && this.scrollPos < this.itemBottom(this.items.size() - 1) - this.contentHeight) {
            arrowX = SpriteBank.getSpriteValue(rightIcon, 4) - (SpriteBank.getSpriteValue(rightIcon, 2) >> 1);
            int arrowY = SpriteBank.getSpriteValue(rightIcon, 5);
            SpriteBank.drawSpriteClipped(arrowX + centerX, arrowY + (this.contentY + this.contentHeight + 2), rightIcon, g);
        }

        g.setClip(this.contentX, this.contentY, this.contentWidth, this.contentHeight);

        // Items are visited in order; the loop stops at the first item whose top is below the
        // view, and items ending above the view are skipped.
        for(int i = 0; i < this.items.size(); ++i) {
            MenuItem item = (MenuItem)this.items.elementAt(i);
            int top = this.offsetOf(i);
            if (top > this.scrollPos + this.contentHeight) {
                break;
            }

            int height = this.itemHeight(item);
            int itemBottom = top + height;
            if (itemBottom >= this.scrollPos) {
                int x = this.contentX;
                int y = this.contentY + top - this.scrollPos;
                if (i == this.selected) {
                    g.setColor(1984073);
                    g.fillRect(x, y, this.contentWidth, height);
                    g.setColor(7901844);
                    g.drawRect(x, y, this.contentWidth - 1, height - 1);
                }

                int labelColor;
                if (!item.enabled) {
                    labelColor = i == this.selected ? 8947848 : 8947848;
                } else {
                    labelColor = i == this.selected ? 16743680 : 16777215;
                }

                // As with the title, a black shadow is drawn 1 px down-right first, here without
                // the label's icon; the label is then redrawn in its colour with the icon.
                g.setColor(0);
                item.labels[item.frame].showIcon = false;
                item.labels[item.frame].paint(g, x + 2 + 1, y + 2 + 1);
                g.setColor(labelColor);
                item.labels[item.frame].showIcon = true;
                item.labels[item.frame].paint(g, x + 2, y + 2);
            }
        }

    }

    public static final void setBackground(GameScreen bg) {
        background = bg;
    }

    /**
     * Records in /m vary in length, so after a leading int every slot up to the requested one is
     * parsed, and objects are built only for that slot. A record holds a title id, an icon id, an
     * ignored int, softkeys as a side byte counted from 1 plus label, action and parameter, then
     * items as a type byte, a label count for type 2 only, text id, icon id and flags for each
     * label, an action and, except for type 2, a parameter.
     */
    public static final Layout loadFromResource(int slot) {
        int savedSelection = savedSelections[slot];

        DataInputStream in = new DataInputStream(TaskThread.midlet.getClass().getResourceAsStream("/m"));
        try {
            Layout menu = null;
            in.readInt();

            for(int currentSlot = 0; currentSlot <= slot; ++currentSlot) {
                boolean selected = currentSlot == slot;
                short titleId = in.readShort();
                short iconId = in.readShort();
                in.readInt();
                if (selected) {
                    menu = new Layout(SpriteBank.getString(titleId), iconId);
                    menu.slot = slot;
                }

                int softkeyCount = in.readInt();

                for(int j = 0; j < softkeyCount; ++j) {
                    int softkeyIndex = in.readByte();
                    short softkeyLabel = in.readShort();
                    short softkeyAction = in.readShort();
                    short softkeyParam = in.readShort();
                    --softkeyIndex;
                    if (selected) {
                        menu.setSoftkey(softkeyIndex, SpriteBank.getString(softkeyLabel), softkeyAction, softkeyParam);
                    }
                }

                short itemCount = in.readShort();

                for(int j = 0; j < itemCount; ++j) {
                    int type = in.readByte();
                    short labelCount = type == 2 ? in.readShort() : 1;
                    TextBlock[] labels = new TextBlock[labelCount];

                    for(int k = 0; k < labels.length; ++k) {
                        short textId = in.readShort();
                        short labelIcon = in.readShort();
                        int labelFlags = in.readInt();
                        if (selected) {
                            int[] icon = null;
                            if (labelIcon != -1) {
                                icon = new int[]{labelIcon};
                            }

                            labels[k] = new TextBlock(SpriteBank.getString(textId), menu.labelWidth, labelFlags, icon);
                        }
                    }

                    short itemAction = in.readShort();
                    short itemParam = type != 2 ? in.readShort() : -1;
                    if (selected) {
                        menu.addItem(labels, type, itemAction, itemParam);
                    }
                }
            }

            in.close();
            // If the saved index is not selectable, the item that addItem selected stays selected.
            menu.select(savedSelection);
            if (background != null) {
                background.fillMenuItems(menu, slot);
            }

            return menu;
        } catch (IOException exc) {
            try {
                in.close();
            } catch (IOException _ex) { }
            // Any read failure, including running past the end of /m for a slot the file lacks,
            // yields null.
            return null;
        }
    }
}
