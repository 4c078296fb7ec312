/*
 * State shared by the hex editor: the nibble buffer, the text panel, its scrollbar, the frame and
 * the overwrite flag. They are static so HexEdit's static write methods can reach them.
 */
package NKC;

import javax.swing.JFrame;
import javax.swing.JScrollBar;

public class HexEdit2 {

    public static HexEdit2Data nibbleData;
    public static HexEdit2Text textPanel;
    public static JScrollBar textScroll;
    public static JFrame mainFrame;
    public static boolean overFlag; // true: typing overwrites data

    // Makes the scroll range follow the data size (one row = 16 bytes = 32 nibbles). Called once
    // per nibble while memory loads, so the scrollbar is only touched when the row count changes.
    public static void refreshDataSize() {
        int rows = (nibbleData.size() + 31) / 32;
        if (rows != textScroll.getMaximum())
            textScroll.setMaximum(rows);
    }
}
