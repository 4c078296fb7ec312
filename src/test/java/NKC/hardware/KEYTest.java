/*
 * Reads the keyboard port through memory and checks the order in which keys leave its FIFO. It
 * also checks that peeking does not consume a key, that bit 7 of a stored code is dropped, and
 * that an emulator reset discards queued keys.
 */
package NKC.hardware;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// KEY at 0xFFFFFF68: base = code of the oldest key or 0x80, base+1 = switches (removes the key)
class KEYTest extends DeviceTest {
    private static final int BASE = 0xFFFFFF68;

    @BeforeEach
    void setUp() {
        start("DEVKEY"); // KEYS A b CR, KEYSWITCH 0x5A
    }

    @Test
    void keysAreReadInOrderAndRemovedByReadingTheSwitches() {
        assertEquals('A', c.mem.readByte(BASE));
        assertEquals('A', c.mem.readByte(BASE), "reading the code keeps the key");
        assertEquals(0x5A, c.mem.readByte(BASE + 1));
        assertEquals('b', c.mem.readByte(BASE));
        c.mem.readByte(BASE + 1);
        assertEquals(0x0D, c.mem.readByte(BASE));
        c.mem.readByte(BASE + 1);
        assertEquals(0x80, c.mem.readByte(BASE), "empty FIFO");
    }

    @Test
    void codeHasBit7ClearedSwitchesStayAndResetEmptiesFifo() {
        for (int i = 0; i < 3; i++) {
            c.mem.readByte(BASE + 1);
        }
        assertEquals(0x80, c.mem.readByte(BASE));
        assertEquals(0x5A, c.mem.readByte(BASE + 1), "switches with empty FIFO");
        // 0xC1 has bit 7 set; the port returns 0x41, which keeps a stored code apart from the
        // empty marker 0x80.
        c.key.storeNewKey(0xC1);
        assertEquals(0x41, c.mem.readByte(BASE));
        c.key.storeNewKey('x');
        // The queued 'x' must be gone after the reset.
        c.emu.reset();
        assertEquals(0x80, c.mem.readByte(BASE));
    }
}
