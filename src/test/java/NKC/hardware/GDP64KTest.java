/*
 * Exercises the emulated GDP64K graphics controller only through its memory-mapped registers and
 * checks the result in its video buffer. reg and read address registers by offset, moveTo splits a
 * pen position into register bytes, and px and setBits turn the buffer into single pixels and
 * per-page counts. Most tests first set parameter registers such as size, tilt or deltas. They
 * then write a command byte to register 0 and compare pixels, counts and the X and Y low bytes
 * read back from registers 9 and 0xB.
 */
package NKC.hardware;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.time.Duration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// GDP64K at 0xFFFFFF70, page register at 0xFFFFFF60;
// video memory: 16 kB per page, 64 bytes per line, y = 0 at the bottom, MSB = left pixel
class GDP64KTest extends DeviceTest {
    private ByteBuffer vram;

    @BeforeEach
    void setUp() {
        start("DEVGDP");
        vram = c.gdp.getMemoryBuffer();
    }

    private void reg(int offset, int value) {
        c.mem.writeByte(0xFFFFFF70 + offset, value);
    }

    private int read(int offset) {
        return c.mem.readByte(0xFFFFFF70 + offset);
    }

    /**
     * X goes to registers 8 (high) and 9 (low), Y to 0xA and 0xB; for x = 600 the high byte is 2
     * and the low byte 0x58, so read(9) shows only the low 8 bits of the pen.
     */
    private void moveTo(int x, int y) {
        reg(8, x >> 8);
        reg(9, x);
        reg(0xA, y >> 8);
        reg(0xB, y);
    }

    private int px(int page, int x, int y) {
        // A page is 512 by 256 pixels; for example x = 103, y = 1 is byte 64 + 12 = 76, bit 7 - 7
        // = 0, the rightmost pixel of that byte.
        return (vram.get(page * 0x4000 + y * 64 + x / 8) >> (7 - x % 8)) & 1;
    }

    private int setBits(int page) {
        int n = 0;
        for (int a = page * 0x4000; a < (page + 1) * 0x4000; a++) {
            n += Integer.bitCount(vram.get(a) & 0xFF);
        }
        return n;
    }

    @Test
    void characterWrittenByCpuAppearsInVideoMemory() {
        assertEquals(0x05, read(0) & 0x05, "status: ready bits");
        reg(3, 0x11);
        moveTo(16, 10);
        reg(0, 'A');
        int[] rows = {0x00, 0x88, 0x88, 0x88, 0xF8, 0x88, 0x88, 0x70}; // bottom to top
        for (int k = 0; k < 8; k++) {
            assertEquals(rows[k], vram.get((10 + k) * 64 + 2) & 0xFF, "line " + (10 + k));
        }
        // 18 = 2 × 5 rows of 0x88 + 5 for 0xF8 + 3 for 0x70, so nothing was drawn outside the
        // eight lines checked above.
        assertEquals(18, setBits(0));
        assertEquals(22, read(9), "X advances by 6");
    }

    @Test
    void characterScalingAndTilt() {
        reg(3, 0x21); // double width
        moveTo(0, 0);
        reg(0, '-');
        assertEquals(0xFF, vram.get(4 * 64) & 0xFF);
        assertEquals(0xC0, vram.get(4 * 64 + 1) & 0xFF);
        assertEquals(12, read(9));

        reg(3, 0x11);
        reg(2, 0x04); // tilted
        moveTo(100, 0);
        reg(0, '|');
        assertEquals(1, px(0, 103, 1));
        assertEquals(1, px(0, 109, 7));
        assertEquals(0, px(0, 102, 1));
        assertEquals(106, read(9));
    }

    @Test
    void shortVectorsDrawAndMoveThePen() {
        moveTo(100, 50);
        reg(0, 0xF9); // dx 3, dy 3, direction +X+Y
        for (int i = 0; i <= 3; i++) {
            assertEquals(1, px(0, 100 + i, 50 + i));
        }
        assertEquals(103, read(9));
        assertEquals(53, read(0xB));
        reg(0, 0xC6); // dx 2, direction -X
        assertEquals(1, px(0, 101, 53));
        assertEquals(101, read(9));
        // The diagonal gave 4 pixels, and the -X vector adds only 102 and 101 because its start
        // point 103,53 is shared, so 6.
        assertEquals(6, setBits(0));
    }

    @Test
    void longVectorsUseDeltaRegisters() {
        reg(5, 20);
        reg(7, 10);
        moveTo(10, 10);
        reg(0, 0x10); // +X by DELTAX
        assertEquals(1, px(0, 30, 10));
        assertEquals(30, read(9));
        reg(0, 0x12); // +Y by DELTAY
        assertEquals(1, px(0, 30, 20));
        assertEquals(20, read(0xB));
        reg(0, 0x17); // diagonal -X -Y
        assertEquals(1, px(0, 20, 15));
        assertEquals(10, read(9));
        assertEquals(10, read(0xB));
        // 21 pixels for x 10..30, 10 new for y 11..20, and 19 new for the 21-pixel diagonal from
        // (30,20) to (10,10).
        assertEquals(21 + 10 + 19, setBits(0)); // diagonal shares both ends
        reg(0, 0x1A); // direction +Y, length max(DELTAX, DELTAY)
        assertEquals(1, px(0, 10, 30));
        assertEquals(30, read(0xB));
        assertEquals(0, px(0, 10, 31));
    }

    @Test
    void blockCommandsFill5x8And4x4() {
        reg(3, 0x11);
        moveTo(0, 0);
        reg(0, 0x0A);
        for (int y = 0; y < 8; y++) {
            assertEquals(0xF8, vram.get(y * 64) & 0xFF);
        }
        assertEquals(6, read(9));
        reg(0, 0x0B);
        // The pen is at 6 after the 5x8 block; pixels at 7,0 and 10,3 but not 7,4, with 16 new
        // pixels in all, fit exactly x 7..10, y 0..3.
        assertEquals(1, px(0, 7, 0));
        assertEquals(1, px(0, 10, 3));
        assertEquals(0, px(0, 7, 4));
        assertEquals(40 + 16, setBits(0));
    }

    @Test
    void penUpMovesWithoutDrawingAndEraserClears() {
        reg(5, 7);
        moveTo(0, 0);
        reg(0, 0x10);
        assertEquals(0xFF, vram.get(0) & 0xFF);
        reg(0, 0x03); // pen up
        reg(0, 0x10);
        assertEquals(14, read(9));
        assertEquals(8, setBits(0));
        reg(0, 0x02); // down
        reg(0, 0x01); // eraser
        moveTo(0, 0);
        reg(0, 0xE0); // dx 3, +X
        assertEquals(0x0F, vram.get(0) & 0xFF);
        reg(0, 0x00); // pen again
        reg(0, 0xE0);
        // This vector runs from x 3 to 6 and sets x 3 again; x 4..7 were still set after erasing,
        // giving 0x1F.
        assertEquals(0x1F, vram.get(0) & 0xFF);
    }

    @Test
    void clearCommands() {
        reg(3, 0x11);
        moveTo(5, 5);
        reg(0, 'A');
        reg(0, 0x04); // screen only
        assertEquals(0, setBits(0));
        assertEquals(11, read(9));
        reg(0, 'A');
        reg(0, 0x05); // X and Y only
        assertEquals(18, setBits(0));
        assertEquals(0, read(9) | read(0xB));
        moveTo(5, 5);
        reg(0, 0x06); // screen, X and Y
        assertEquals(0, setBits(0));
        assertEquals(0, read(0xB));
        reg(0, 0x0A);
        reg(0, 0x07); // screen and all registers
        assertEquals(0, setBits(0));
        assertEquals(0, read(1));
        assertEquals(0, read(3));
    }

    @Test
    void pageRegisterSelectsWriteAndReadPage() {
        reg(3, 0x11);
        moveTo(0, 0);
        reg(0, 'A');
        // Bits 7-6 pick the write page and bits 5-4 the read page: 0xC0 is write 3, read 0; 0x10
        // below is write 0, read 1, whose base is 1 × 0x4000.
        c.mem.writeByte(0xFFFFFF60, 0xC0); // write page 3, read page 0
        assertEquals(0xC0, c.mem.readByte(0xFFFFFF60));
        assertEquals(0, c.gdp.getReadBaseAddress());
        moveTo(0, 0);
        reg(0, 0x0A);
        assertEquals(40, setBits(3));
        assertEquals(18, setBits(0));
        reg(0, 0x04); // clears the selected page only
        assertEquals(0, setBits(3));
        assertEquals(18, setBits(0));
        c.mem.writeByte(0xFFFFFF60, 0x10); // write page 0, read page 1
        assertEquals(0x4000, c.gdp.getReadBaseAddress());
    }

    @Test
    void cyclicModeWrapsSequentialModeClips() {
        moveTo(600, 300);
        reg(0, 0x80); // single point
        // Cyclic by default: 600 - 512 = 88 and 300 - 256 = 44.
        assertEquals(1, px(0, 88, 44));
        reg(1, 0x03); // pen down, pen, not cyclic
        reg(0, 0x04);
        for (int[] p : new int[][] {{600, 10}, {10, 300}, {511, 255}}) {
            moveTo(p[0], p[1]);
            reg(0, 0x80);
        }
        // Only (511,255), the last pixel inside the page, is drawn; the two points outside are
        // clipped instead of wrapped.
        assertEquals(1, setBits(0) + setBits(1) + setBits(2) + setBits(3));
        assertEquals(1, px(0, 511, 255));
        moveTo(10, 1);
        reg(0, 0x9C); // dy 3, direction -Y: y 1 and 0 drawn, -1 and -2 clipped
        assertEquals(3, setBits(0) + setBits(1) + setBits(2) + setBits(3));
        assertEquals(1, px(0, 10, 0));
    }

    @Test
    void wordAccessToTheLastRegisterPair() {
        c.mem.writeWord(0xFFFFFF7E, 0x1234);
        assertEquals(0x1234, c.mem.readWord(0xFFFFFF7E));
    }

    @Test
    void registerPanelStopsWhetherStartedOrNot() {
        // The preemptive timeout turns a hang in stopThread, on a panel that was never started,
        // into a failure instead of a blocked run.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            GDP64K_Frame panel = new GDP64K_Frame(c.gdp);
            panel.stopThread();
            panel.startThread();
            panel.stopThread();
        });
    }

    @Test
    void cyclicModeWrapsVectorsCrossingTheLeftEdge() {
        reg(5, 10);
        moveTo(2, 0);
        reg(0, 0x16); // -X by 10: 2..0 then 511..504
        assertEquals(1, px(0, 511, 0));
        assertEquals(1, px(0, 504, 0));
        assertEquals(0, setBits(3));
    }
}
