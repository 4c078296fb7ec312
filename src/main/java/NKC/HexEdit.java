/*
 * Shows emulated memory in an editable hex window. The memory is kept as a buffer of nibbles in
 * which byte a occupies indices 2a (high nibble) and 2a+1 (low nibble). transferMemoryData fills
 * the buffer from a MemorySpace. The static writeByte, writeWord and writeLong keep the buffer in
 * step with memory writes. rewriteNibble and rewriteASCII send edits the other way, into memory.
 * nibbleData and textPanel are used from static methods, so they are static fields, and all
 * instances share them. setController must be called before the window is closed.
 */
package NKC;

import NKC.memory.MemorySpace;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

public class HexEdit {

    private static final String WINDOW_TITLE = "HEX Editor";
    private static final int INITIAL_WIDTH = 880;
    private static final int INITIAL_HEIGHT = 510;
    // Emulation
    private Controller controller;

    // State shared by the hex editor: the nibble buffer, the text panel, its scrollbar, the frame
    // and the overwrite flag. They are static so the static write methods can reach them.
    public static HexEditData nibbleData;
    public static HexEditText textPanel;
    public static JScrollBar textScroll;
    public static JFrame mainFrame;
    public static boolean overFlag; // true: typing overwrites data

    // Constructor
    public HexEdit() {
        // The buffer starts empty. Until transferMemoryData runs, the static write methods fail
        // their size check and change nothing.
        nibbleData = new HexEditData(0);

        JPanel boxedPanel = new JPanel();
        boxedPanel.setLayout(new BoxLayout(boxedPanel, BoxLayout.Y_AXIS));

        JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));

        flowPanel.add(boxedPanel);

        textPanel = new HexEditText();
        textPanel.setFocusable(true);
        textPanel.setPreferredSize(new Dimension(600, 400));

        textScroll = new JScrollBar(JScrollBar.VERTICAL, 0, 1, 0, 1);
        // Mouse-wheel events and value changes on the scrollbar are sent to textPanel, which must
        // therefore act as both a wheel listener and a change listener.
        textScroll.addMouseWheelListener(textPanel);
        textScroll.setEnabled(true);
        textScroll.setFocusable(true);
        textScroll.getModel().addChangeListener(textPanel);

        // Main frame...
        mainFrame = new JFrame(WINDOW_TITLE);
        mainFrame.addWindowListener(getWindowAdapter());
        mainFrame.addFocusListener(getFocusAdapter());

        mainFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        mainFrame.setType(Window.Type.NORMAL); // Type.NORMAL or Type.UTILITY

        // Determine location
        GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        int max_width = gd.getDisplayMode().getWidth();
        int max_height = gd.getDisplayMode().getHeight();

        // This centres the window on the default screen. On a 1920 by 1080 display it gives x =
        // 960 - 440 = 520 and y = 540 - 255 = 285.
        mainFrame.setLocation(max_width / 2 - INITIAL_WIDTH / 2, max_height / 2 - (INITIAL_HEIGHT / 2));
        mainFrame.setSize(INITIAL_WIDTH, INITIAL_HEIGHT);
        // The minimum and maximum sizes fix the width at 880, while the height can range from 100
        // up to the screen height.
        mainFrame.setMaximumSize(new Dimension(INITIAL_WIDTH, max_height));
        mainFrame.setMinimumSize(new Dimension(INITIAL_WIDTH, 100));
        mainFrame.setResizable(true);

        Container panelMain = mainFrame.getContentPane();
        panelMain.add(textPanel, BorderLayout.CENTER);
        panelMain.add(textScroll, BorderLayout.EAST);

        // Set up the menu bar
        Menu menu = Controller.getCommonMenu();
        menu.update();
        // The shared menu bar is attached again in focusGainedEx, because a Swing component can
        // have only one parent at a time. The menu bar moves to whichever window gained focus most
        // recently.
        mainFrame.setJMenuBar(menu.getJMenuBar());

        overFlag = true; // OVR mode

        mainFrame.setVisible(true);
    }

    public JFrame getMainFrame() {
        return (mainFrame);
    }
    // Controller
    public void setController(Controller control) {
        controller = control;
    }

    /* *******************************************************************************************
     * Functions to be used in the emulator
     * *******************************************************************************************/
    public static void writeByte(int addr, int data) {

        // Masking keeps the low 20 bits, and shifting by 1 gives two nibbles per byte. For
        // example, 0x1234 maps to nibbles 0x2468 and 0x2469. Addresses that differ only above bit
        // 19, such as 0x100010 and 0x10, map to the same place.
        addr = ((addr & 0xFFFFF) << 1) + 1;
        // Only the highest nibble index is checked. The other index is lower, so if this one fits,
        // both do.
        if (addr >= nibbleData.size())
            return;

        // Write nibble at the collected address
        nibbleData.put(addr--, data);

        // Shift nibble       
        data >>= 4;
        nibbleData.put(addr, data);

        // Refresh display
        textPanel.repaint();
    }

    public static void writeWord(int addr, int data) {

        // Four nibbles start at 2*addr, and the last one receives the lowest nibble of data. This
        // puts the word in big-endian order, as the 68000 stores it; for example, 0x10 fills 0x20
        // to 0x23.
        addr = ((addr & 0xFFFFF) << 1) + 3;
        if (addr >= nibbleData.size())
            return;

        // Write nibble at the collected address
        nibbleData.put(addr--, data);

        // Shift nibble       
        data >>= 4;
        nibbleData.put(addr--, data);

        // Shift nibble       
        data >>= 4;
        nibbleData.put(addr--, data);

        // Shift nibble       
        data >>= 4;
        nibbleData.put(addr, data);

        // Refresh display
        textPanel.repaint();
    }

    public static void writeLong(int addr, int data) {

        // This follows the same pattern as writeWord with eight nibbles. Writing 0x12345678 at
        // 0x10 puts 1 at index 0x20 and 8 at index 0x27.
        addr = ((addr & 0xFFFFF) << 1) + 7;
        if (addr >= nibbleData.size())
            return;

        // Write nibble at the collected address
        nibbleData.put(addr--, data);

        // Shift nibble       
        data >>= 4;
        nibbleData.put(addr--, data);

        // Shift nibble       
        data >>= 4;
        nibbleData.put(addr--, data);

        // Shift nibble       
        data >>= 4;
        nibbleData.put(addr--, data);

        // Shift nibble       
        data >>= 4;
        nibbleData.put(addr--, data);

        // Shift nibble       
        data >>= 4;
        nibbleData.put(addr--, data);

        // Shift nibble       
        data >>= 4;
        nibbleData.put(addr--, data);

        // Shift nibble       
        data >>= 4;
        nibbleData.put(addr, data);

        // Refresh display
        textPanel.repaint();
    }

    public static void rewriteNibble(int nibblePos, int nibble) {
        // Nibble position is offset into array of nibbles 
        // Memory is written as bytes so we need to translate the nibble pos
        // All addresses with lowest bit set are lower nibbles 
        int addr = nibblePos >> 1;
        int old = MemorySpace.getByteDirect(addr);

        // nibble must be in the range 0 to 15, because it is not masked. An even position replaces
        // the high nibble and an odd one the low nibble. For old 0xAB and nibble 5, position
        // 0x2468 gives 0x5B and position 0x2469 gives 0xA5 at address 0x1234.
        if ((nibblePos & 1) == 0) {
            // Upper nibble
            int neu = (old & 0x0F) | (nibble << 4);
            MemorySpace.setByteDirect(addr, neu);
        } else {
            int neu = (old & 0xF0) | nibble;
            MemorySpace.setByteDirect(addr, neu);
        }

    }

    public static void rewriteASCII(int nibblePos, byte ascii) {

        // Both nibble positions of a byte select the same address, so positions 4 and 5 both write
        // byte 2.
        int addr = nibblePos >> 1;

        MemorySpace.setByteDirect(addr, ascii);
    }

    // Memory access
    public void transferMemoryData(MemorySpace mem) {
        // This copies getEndAddress() bytes starting from address 0, high nibble first. The
        // resulting layout matches the one writeByte uses.
        int len = mem.getEndAddress();
        nibbleData = new HexEditData(len * 2);

        int data;

        for (int i = 0; i < len; i++) {
            data = mem.internalReadByte(i);
            nibbleData.append((data >> 4) & 0x0F);
            refreshDataSize();
            nibbleData.append((data) & 0x0F);
            refreshDataSize();
        }

        textPanel.beginFile();
    }

    // Makes the scroll range follow the data size (one row = 16 bytes = 32 nibbles). Called once
    // per nibble while memory loads, so the scrollbar is only touched when the row count changes.
    public static void refreshDataSize() {
        int rows = (nibbleData.size() + 31) / 32;
        if (rows != textScroll.getMaximum())
            textScroll.setMaximum(rows);
    }

    // Adapter to handle  window events 
    private WindowAdapter getWindowAdapter() {
        return new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent we) {
                super.windowClosed(we);

                // controller must already be set through setController, because it is used here
                // without a null check.
                controller.closeHexEdit();
            }

            @Override
            public void windowIconified(WindowEvent we) {
                // Minimising is undone immediately, so the editor window never stays iconified.
                mainFrame.setState(JFrame.NORMAL);
            }

            @Override
            public void windowActivated(WindowEvent we) {
                // Every activation calls Controller.disableKeyDispatcher, and nothing in this
                // class re-enables it.
                Controller.disableKeyDispatcher();
            }
        };
    }

    // Adapter to handle  focus events 
    private FocusListener getFocusAdapter() {
        return new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                focusGainedEx();
            }

            @Override
            public void focusLost(FocusEvent e) {
                focusLostEx();
            }
        };
    }

    private void focusGainedEx() {
        Menu menu = Controller.getCommonMenu();
        menu.update();
    // The shared menu is refreshed and reattached on focus gain, taking the menu bar back from any
    // other window that was using it.
    mainFrame.setJMenuBar(menu.getJMenuBar());
    }

    private void focusLostEx() {
    }
}
