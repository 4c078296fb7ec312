/*
 * Checks the emulated sound chip's register file, reached by writing a register number to the base
 * and then the value port. It does this once from a CPU program and once by direct memory access.
 */
package NKC.hardware;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// SOUND (AY-3-8910) at 0xFFFFFF50: register number at base, value at base+1
class SOUNDTest extends DeviceTest {
    private static final int BASE = 0xFFFFFF50;

    @BeforeEach
    void setUp() {
        start("DEVSND");
    }

    @Test
    void programWritesRegisterAndReadsMaskedValue() {
        for (int i = 0; i < 4; i++) {
            c.cpu.execute();
        }
        assertEquals(0x410, c.cpu.getPC());
        assertEquals(0x0F, c.cpu.getDataRegisterLong(1) & 0xFF, "R1 coarse tone A has 4 bits");
        // After the program, the latch still selects register 1.
        assertEquals(1, c.mem.readByte(BASE));
    }

    @Test
    void everyRegisterKeepsItsWidthAndLatchHasFourBits() {
        // The coarse tone registers R1, R3 and R5 and the envelope shape R13 keep 4 bits; R6 and
        // the amplitudes R8..R10 keep 5.
        int[] mask = {0xFF, 0x0F, 0xFF, 0x0F, 0xFF, 0x0F, 0x1F, 0xFF,
                      0x1F, 0x1F, 0x1F, 0xFF, 0xFF, 0x0F, 0xFF, 0xFF};
        for (int r = 0; r < 16; r++) {
            c.mem.writeByte(BASE, r);
            c.mem.writeByte(BASE + 1, 0xFF);
            assertEquals(mask[r], c.mem.readByte(BASE + 1), "R" + r);
        }
        c.mem.writeByte(BASE, 0x17);
        // Only the low four bits of 0x17 are latched, so 0x17 selects register 7.
        assertEquals(7, c.mem.readByte(BASE));
        c.mem.writeByte(BASE + 1, 0x38);
        c.mem.writeByte(BASE, 1);
        assertEquals(0x0F, c.mem.readByte(BASE + 1), "R1 unchanged");
        c.mem.writeByte(BASE, 7);
        assertEquals(0x38, c.mem.readByte(BASE + 1));
    }
}
