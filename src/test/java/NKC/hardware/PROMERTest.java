/*
 * Programs, reads, saves, erases and loads the emulated 8 kB EPROM of the programmer through its
 * three byte registers and its file methods. A cell is programmed with the latched data byte on a
 * rising edge of bit 5 in the MSB register. readAt sets an address with bits 5 and 7 clear, so it
 * reads without programming.
 */
package NKC.hardware;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// PROMER at 0xFFFFFF80: +0 data, +1 LSB (write) / status (read), +2 MSB with bit 5 write, bit 7 output off
class PROMERTest extends DeviceTest {
    private static final int BASE = 0xFFFFFF80;

    @TempDir
    Path tmp;

    @BeforeEach
    void setUp() {
        start("DEVPROM");
    }

    private void w(int offset, int value) {
        c.mem.writeByte(BASE + offset, value);
    }

    private int readAt(int addr) {
        w(1, addr & 0xFF);
        // For any address up to 0x1FFF, addr >> 8 leaves bits 5 and 7 clear, so the read never
        // programs and output stays enabled.
        w(2, addr >> 8);
        return c.mem.readByte(BASE);
    }

    @Test
    void programReadBackSaveEraseLoad() throws Exception {
        w(0, 0x5A);
        w(1, 0x34);
        w(2, 0x12 | 0x20);
        assertEquals(1, c.mem.readByte(BASE + 1), "busy while bit 5 is set");
        w(2, 0x12);
        assertEquals(0, c.mem.readByte(BASE + 1));
        assertEquals(0x5A, c.mem.readByte(BASE));
        w(2, 0x92);
        assertEquals(0xFF, c.mem.readByte(BASE), "output disabled");

        File f = tmp.resolve("E.BIN").toFile();
        c.promer.saveEPROM(f);
        byte[] img = Files.readAllBytes(f.toPath());
        assertEquals(8192, img.length);
        assertEquals(0x5A, img[0x1234]);
        // Only 0x1234 was programmed; the other cells hold the erased value 0xFF.
        assertEquals((byte) 0xFF, img[0]);

        c.promer.eraseEPROM();
        assertEquals(0xFF, readAt(0x1234));
        c.promer.loadEPROM(f);
        assertEquals(0x5A, readAt(0x1234));
    }

    @Test
    void bit5EdgeProgramsOnceAndMsbKeepsFiveAddressBits() {
        w(1, 0xFF);
        w(0, 0x11);
        w(2, 0x3F); // 0x1FFF, write
        w(0, 0x22);
        // Bit 5 is already set, so this write makes no edge and 0x22 stays only in the data latch.
        w(2, 0x3F); // still busy: no second write
        assertEquals(0x11, readAt(0x1FFF));
        w(2, 0x5F); // LED off, output on
        assertEquals(0x11, c.mem.readByte(BASE));
        // 0x5F cleared bit 5, so setting it again is a new edge that programs the latched 0x22 at
        // 0x1FFF.
        w(2, 0x3F);
        w(2, 0x1F);
        assertEquals(0x22, c.mem.readByte(BASE));
    }

    @Test
    void loadFillsRestWithFFAndIgnoresBytesBeyond8k() throws Exception {
        Path shortImg = tmp.resolve("S.BIN");
        Files.write(shortImg, new byte[] {0x01, (byte) 0x80, (byte) 0xFE});
        c.promer.loadEPROM(shortImg.toFile());
        assertEquals(0x80, readAt(1));
        assertEquals(0xFE, readAt(2));
        assertEquals(0xFF, readAt(3));

        byte[] big = new byte[9000];
        big[8191] = 0x33;
        Path bigImg = tmp.resolve("B.BIN");
        Files.write(bigImg, big);
        assertDoesNotThrow(() -> c.promer.loadEPROM(bigImg.toFile()));
        assertEquals(0x33, readAt(0x1FFF));

        c.promer.loadEPROM(tmp.resolve("NONE.BIN").toFile());
        // The previous load had put 0x33 here, so a missing file does not keep old contents.
        assertEquals(0xFF, readAt(0x1FFF), "missing file leaves an erased EPROM");
    }
}
