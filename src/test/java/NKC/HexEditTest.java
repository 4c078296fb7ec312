package NKC;

import static NKC.ControllerTest.click;
import static NKC.ControllerTest.load;
import static NKC.ControllerTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The hex editor window. HEX.TXT: 64 kB, 0x400 move.b $0500.w,d0; KEY with KEYS a. */
class HexEditTest {
    private Controller c;

    @AfterEach
    void tearDown() throws Exception {
        ControllerTest.cleanUp(c);
    }

    @Test
    void hexEditorMirrorsMemoryAndWritesTypedValues() throws Exception {
        c = load("HEX");
        click("Hex editor window");
        assertEquals(2 * 0x10000, HexEdit.nibbleData.size());
        assertByte(0x400, 0x10); // move.b $0500.w,d0 = 1038 0500

        // a CPU write shows while the editor is open
        c.mem.writeByte(0x600, 0xA5);
        assertByte(0x600, 0xA5);

        // cursor down to 0x500 (16 bytes a row), type 7E over the byte
        onEdt(() -> {
            for (int row = 0; row < 0x50; row++) {
                press(KeyEvent.VK_DOWN);
            }
        });
        type('7');
        type('e');
        type('g'); // no hex digit: ignored
        assertByte(0x500, 0x7E);
        assertEquals(0x7E, c.mem.readByte(0x500));
        c.emu.singleStepIn();
        assertEquals(0x7E, c.cpu.getDataRegisterLong(0));

        // Tab switches to the ASCII column, which takes whole characters
        onEdt(() -> press(KeyEvent.VK_TAB));
        type('Z');
        assertEquals('Z', c.mem.readByte(0x501));
        assertByte(0x501, 'Z');

        // closed: no more mirroring
        onEdt(() -> c.showHexEdit(false));
        onEdt(() -> { });
        assertFalse(Controller.HexEditVisible());
        c.mem.writeByte(0x600, 0x11);
        assertByte(0x600, 0xA5);
    }

    private static void assertByte(int address, int value) {
        assertEquals(value >> 4, HexEdit.nibbleData.get(2 * address), String.format("high nibble %X", address));
        assertEquals(value & 15, HexEdit.nibbleData.get(2 * address + 1), String.format("low nibble %X", address));
    }

    private static void press(int keyCode) {
        HexEdit.textPanel.dispatchEvent(new KeyEvent(HexEdit.textPanel, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
    }

    private static void type(char ch) throws Exception {
        onEdt(() -> HexEdit.textPanel.dispatchEvent(new KeyEvent(HexEdit.textPanel, KeyEvent.KEY_TYPED,
                System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch)));
    }
}
