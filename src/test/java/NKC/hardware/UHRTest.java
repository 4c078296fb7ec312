/*
 * Reads the emulated real-time clock bit by bit over its serial port and compares the decoded BCD
 * fields with the host clock. select raises chip select and shifts in four zero command bits.
 * readBcd then samples bit 0 before each clock pulse, and writing 0 drops chip select to end the
 * transfer.
 */
package NKC.hardware;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDateTime;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// UHR at 0xFFFFFFFE: bit 0 data, bit 1 clock, bit 2 chip select; after 4 command bits the clock
// sends hour, minute, day, month, year, weekday, second as BCD, LSB first
class UHRTest extends DeviceTest {
    private static final int PORT = 0xFFFFFFFE, CS = 4, CLK = 2;

    @BeforeEach
    void setUp() {
        start("DEVUHR");
    }

    private void clock() {
        c.mem.writeByte(PORT, CS | CLK);
        c.mem.writeByte(PORT, CS);
    }

    private void select() {
        c.mem.writeByte(PORT, CS);
        for (int i = 0; i < 4; i++) {
            clock(); // address 0, read
        }
    }

    private int readBcd() {
        int v = 0;
        for (int bit = 0; bit < 8; bit++) {
            // The bit is sampled before the pulse that shifts the next one out; for example 0x59
            // decodes as 5 × 10 + 9 = 59.
            v |= (c.mem.readByte(PORT) & 1) << bit;
            clock();
        }
        return (v >> 4) * 10 + (v & 0x0F);
    }

    @Test
    void serialProtocolDeliversCurrentDateAndTime() {
        // Truncated to whole seconds because the clock sends no fraction; a reading in the same
        // second would otherwise count as earlier than before.
        LocalDateTime before = LocalDateTime.now().withNano(0);
        select();
        int[] v = new int[7];
        for (int i = 0; i < 7; i++) {
            v[i] = readBcd();
        }
        c.mem.writeByte(PORT, 0);
        LocalDateTime after = LocalDateTime.now();
        LocalDateTime t = LocalDateTime.of(2000 + v[4], v[3], v[2], v[0], v[1], v[6]);
        assertFalse(t.isBefore(before) || t.isAfter(after), t + " not in " + before + " .. " + after);
        assertEquals(t.getDayOfWeek().getValue(), v[5], "weekday");
    }

    @Test
    void newSelectionStartsAgainAtTheHour() {
        select();
        int hour = readBcd();
        readBcd();
        c.mem.writeByte(PORT, 0);
        select();
        // Dropping and raising chip select restarts the sequence, so the hour comes first again
        // rather than the day.
        assertEquals(hour, readBcd());
    }
}
