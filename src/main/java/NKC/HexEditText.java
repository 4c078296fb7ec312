/*
 * Text view of the hex editor. Each row shows an address, 16 bytes in hex and the same bytes as
 * ASCII. The cursor sits on a nibble; in the hex part it marks that nibble, in the ASCII part the
 * byte containing it. The data is always read from the static fields of HexEdit, because
 * nibbleData is replaced when memory is loaded.
 */
package NKC;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Each visible row covers 32 nibbles (16 bytes), so row = cursor / 32 and byte = cursor / 2.
 * stateChanged follows the BoundedRangeModel that sends it events, and syncScroll pushes top back
 * into HexEdit.textScroll.
 */
public class HexEditText extends JPanel implements MouseWheelListener, ChangeListener {

    private static final int MARGIN = 6;
    private static final String HEX = "0123456789ABCDEF";
    private final Font font = new Font(Font.MONOSPACED, Font.PLAIN, 14);
    /**
     * Monospaced, so the width of '0' holds for every character, and columns become pixels as
     * MARGIN + column * charW.
     */
    private final int charW, lineH, ascent;
    private int cursor;      // nibble index
    private boolean inAscii; // cursor in the ASCII part
    /**
     * syncScroll clamps it to 0 .. rows() - visibleRows().
     */
    private int top;         // first visible row

    public HexEditText() {
        FontMetrics fm = getFontMetrics(font);
        charW = fm.charWidth('0');
        lineH = fm.getHeight();
        ascent = fm.getAscent();
        setFont(font);
        setBackground(Color.WHITE);
        setFocusable(true);
        setFocusTraversalKeysEnabled(false); // Tab reaches the key listener
        addMouseWheelListener(this);
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                pressed(e);
            }

            @Override
            public void keyTyped(KeyEvent e) {
                if (!e.isControlDown() && !e.isMetaDown()) // menu shortcuts
                    typed(e.getKeyChar());
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Takes the focus so the key listener receives the keys that follow the click.
                requestFocusInWindow();
                click(e.getX(), e.getY());
            }
        });
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // A new height changes visibleRows, so the clamp of top and the scrollbar's extent
                // must be recomputed.
                syncScroll();
            }
        });
    }

    // Back to the start: cursor and view at address 0
    public void beginFile() {
        cursor = 0;
        inAscii = false;
        top = 0;
        syncScroll();
    }

    private static int rows() {
        // 32 nibbles per row, rounded up: 131072 nibbles (64 KB) give 4096 rows, 33 nibbles give
        // 2.
        return (HexEdit.nibbleData.size() + 31) / 32;
    }

    private int visibleRows() {
        // At least 1, so paging and the clamp in syncScroll still work while the panel has no
        // height yet.
        return Math.max(1, (getHeight() - MARGIN) / lineH);
    }

    private int addrDigits() {
        // Width of the last byte address, but never under 5 digits: 64 KB ends at FFFF and gets 5,
        // 2 MB ends at 1FFFFF and gets 6. Empty data gives last 0 and also 5.
        int last = Math.max(0, HexEdit.nibbleData.size() / 2 - 1);
        return Math.max(5, Integer.toHexString(last).length());
    }

    // Column layout, in characters
    private int hexCol() {
        // The 2 covers the two spaces that paintComponent's "%0nX  " puts after the address.
        return addrDigits() + 2;
    }

    private int asciiCol() {
        // Each byte takes 3 characters ("HH "), plus the one space paintComponent puts before the
        // ASCII text; with 5 address digits hexCol is 7 and asciiCol 56.
        return hexCol() + 16 * 3 + 1;
    }

    // Keeps the view in range and the scrollbar in step with it
    private void syncScroll() {
        int rows = rows(), vis = visibleRows();
        // min first, then max: with fewer rows than fit, rows - vis is negative and top ends at 0.
        top = Math.max(0, Math.min(top, rows - vis));
        if (HexEdit.textScroll != null) {
            // The extent is min(vis, rows), so value + extent never exceeds rows. Because top is
            // already set, the event this sends back finds value == top in stateChanged and does
            // not repaint.
            HexEdit.textScroll.setValues(top, Math.min(vis, rows), 0, rows);
            HexEdit.textScroll.setBlockIncrement(vis);
        }
        repaint();
    }

    // Moves the cursor (clamped to the data) and scrolls it into view
    private void moveTo(int pos) {
        // Integer.MAX_VALUE from Ctrl+End lands on the last nibble. With empty data, size - 1 is
        // -1 and the max turns it into 0.
        cursor = Math.max(0, Math.min(pos, HexEdit.nibbleData.size() - 1));
        int row = cursor / 32, vis = visibleRows();
        // Scrolls only as far as needed to bring the cursor row to the top or bottom edge.
        if (row < top)
            top = row;
        else if (row >= top + vis)
            top = row - vis + 1;
        syncScroll();
    }

    private void pressed(KeyEvent e) {
        // In the ASCII part the cursor always sits on the even nibble of a byte, so it moves a
        // whole byte at a time.
        int step = inAscii ? 2 : 1;
        // Clears the low 5 bits to get the row's first nibble: cursor 70 gives 64.
        int lineStart = cursor & ~31;
        boolean ctrl = e.isControlDown();
        switch (e.getKeyCode()) {
            case KeyEvent.VK_LEFT -> moveTo(cursor - step);
            case KeyEvent.VK_RIGHT -> moveTo(cursor + step);
            case KeyEvent.VK_UP -> moveTo(cursor - 32);
            case KeyEvent.VK_DOWN -> moveTo(cursor + 32);
            case KeyEvent.VK_PAGE_UP -> moveTo(cursor - 32 * visibleRows());
            case KeyEvent.VK_PAGE_DOWN -> moveTo(cursor + 32 * visibleRows());
            case KeyEvent.VK_HOME -> moveTo(ctrl ? 0 : lineStart);
            // End goes to nibble 31 of the row in the hex part, or to 30 (the last byte's even
            // nibble) in the ASCII part.
            case KeyEvent.VK_END -> moveTo(ctrl ? Integer.MAX_VALUE : lineStart + 32 - step);
            case KeyEvent.VK_TAB -> {
                inAscii = !inAscii;
                // Entering the ASCII part rounds the cursor down to the high nibble so it marks a
                // whole byte; leaving keeps the position.
                moveTo(inAscii ? cursor & ~1 : cursor);
            }
            default -> {
                // Other keys are left unconsumed.
                return;
            }
        }
        e.consume();
    }

    // Overwrites data at the cursor (there is no insert mode)
    private void typed(char ch) {
        HexEditData data = HexEdit.nibbleData;
        // Nothing is written unless HexEdit.overFlag is set, and never into empty data.
        if (!HexEdit.overFlag || data.size() == 0)
            return;
        if (inAscii) {
            int pos = cursor & ~1;
            // Only printable ASCII is taken, and both nibbles of the byte must exist.
            if (ch < 0x20 || ch > 0x7E || pos + 1 >= data.size())
                return;
            // put masks with 0x0F: 'A' (0x41) stores 4 at pos and 1 at pos + 1.
            data.put(pos, ch >> 4);
            data.put(pos + 1, ch);
            HexEdit.rewriteASCII(pos, (byte) ch);
            moveTo(pos + 2);
        } else {
            // Case-insensitive: 'a' and 'A' both give 10; -1 means not a hex digit.
            int nibble = HEX.indexOf(Character.toUpperCase(ch));
            if (nibble < 0 || ch > 0x7F)
                return;
            data.put(cursor, nibble);
            HexEdit.rewriteNibble(cursor, nibble);
            moveTo(cursor + 1);
        }
    }

    private void click(int x, int y) {
        if (x < MARGIN || y < MARGIN)
            return;
        // Row and character column under the click, counted from the top visible row.
        int row = top + (y - MARGIN) / lineH;
        int col = (x - MARGIN) / charW;
        int rel = col - hexCol();
        if (rel >= 0 && rel < 16 * 3) {
            inAscii = false;
            // rel / 3 is the byte in the row, and rel % 3 picks the nibble, with the separating
            // space counted as the low nibble. For example, hexCol 7 and column 11 give rel 4,
            // byte 1, low nibble, so nibble 3 in row 0.
            moveTo((row * 16 + rel / 3) * 2 + Math.min(rel % 3, 1));
        } else if (col >= asciiCol() && col < asciiCol() + 16) {
            inAscii = true;
            // A click in the ASCII part selects the byte's high nibble.
            moveTo((row * 16 + col - asciiCol()) * 2);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        HexEditData data = HexEdit.nibbleData;
        int size = data.size();
        int digits = addrDigits(), hexCol = hexCol(), asciiCol = asciiCol();
        g.setFont(font);
        // One extra row is drawn so a partly visible last row still shows, capped at the real row
        // count.
        int last = Math.min(rows(), top + visibleRows() + 1);
        for (int row = top; row < last; row++) {
            int y = MARGIN + (row - top) * lineH;
            StringBuilder sb = new StringBuilder(String.format("%0" + digits + "X  ", row * 16));
            StringBuilder ascii = new StringBuilder();
            for (int b = 0; b < 16; b++) {
                int n = (row * 16 + b) * 2;
                // A whole byte needs both nibbles. Otherwise a lone high nibble or blanks keep
                // each cell 3 characters wide, so the ASCII text stays in its column.
                if (n + 1 < size) {
                    // get returns 0..15 because put masks, so v is 0..255.
                    int v = (data.get(n) << 4) | data.get(n + 1);
                    sb.append(HEX.charAt(v >> 4)).append(HEX.charAt(v & 15)).append(' ');
                    ascii.append(v >= 0x20 && v < 0x7F ? (char) v : '.');
                } else {
                    sb.append(n < size ? HEX.charAt(data.get(n)) + "  " : "   ");
                }
            }
            if (cursor / 32 == row && size > 0) {
                int b = (cursor % 32) / 2;
                // In the hex part, cursor & 1 shifts the mark onto the low nibble: cursor 3 with
                // hexCol 7 gives column 7 + 3 + 1 = 11.
                int hx = MARGIN + (hexCol + b * 3 + (inAscii ? 0 : cursor & 1)) * charW;
                int ax = MARGIN + (asciiCol + b) * charW;
                g.setColor(new Color(0xA0C8FF));
                // The filled cell is the active part. The outline marks the same byte in the other
                // part, two characters wide in the hex part and one in the ASCII part.
                g.fillRect(inAscii ? ax : hx, y, charW, lineH);
                g.setColor(Color.BLUE);
                if (inAscii)
                    g.drawRect(hx, y, charW * 2 - 1, lineH - 1);
                else
                    g.drawRect(ax, y, charW - 1, lineH - 1);
            }
            g.setColor(Color.BLACK);
            // One string per row keeps the monospaced columns aligned; the added space is the +1
            // in asciiCol.
            g.drawString(sb.append(' ').append(ascii).toString(), MARGIN, y + ascent);
        }
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Three rows per wheel notch; syncScroll clamps the result.
        top += e.getWheelRotation() * 3;
        syncScroll();
    }

    // The scrollbar moved: follow it with the view
    @Override
    public void stateChanged(ChangeEvent e) {
        int value = ((BoundedRangeModel) e.getSource()).getValue();
        // Equal values come from syncScroll's own setValues, and those need no repaint.
        if (value != top) {
            top = value;
            repaint();
        }
    }
}
