/*
 * Checks the emulator's memory space on a 64 kB map. It covers all-ones reads and dropped writes
 * at unmapped addresses, write protection of ROM, big-endian order, wrapping of addresses to the
 * map size and the error from a failed dump.
 */
package NKC.memory;

import static org.junit.jupiter.api.Assertions.*;

import NKC.hardware.DeviceTest;
import java.io.UncheckedIOException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// DEVMEM: 64 kB, RAM 0..0x7FFF, nothing above
class MemorySpaceTest extends DeviceTest {
    private MemorySpace m;

    @BeforeEach
    void setUp() {
        start("DEVMEM");
        m = c.mem;
    }

    @Test
    void unmappedReadsAllOnesAndDropsWrites() {
        m.writeByte(0x9000, 0);
        m.writeWord(0x9002, 0);
        m.writeLong(0x9004, 0);
        assertEquals(0xFF, m.readByte(0x9000));
        assertEquals(0xFFFF, m.readWord(0x9002));
        assertEquals(0xFFFFFFFF, m.readLong(0x9004));
        assertEquals(MemorySpace.MEMTYPE_NONE, m.getType(0x9000));
    }

    @Test
    void romIgnoresWritesOfEverySize() {
        m.setROM(0x8000, 0x8FFF);
        // patchLong stores into ROM despite the protection and gives a known value to compare
        // after the three ignored writes.
        m.patchLong(0x8000, 0x12345678);
        m.writeByte(0x8000, 0);
        m.writeWord(0x8000, 0);
        m.writeLong(0x8000, 0);
        assertEquals(0x12345678, m.readLong(0x8000));
        assertEquals(0x5678, m.readWord(0x8002));
        // Big-endian: 0x12345678 puts 0x12 at 0x8000 and 0x34 at 0x8001, and the word at 0x8002 is
        // 0x5678.
        assertEquals(0x34, m.readByte(0x8001));
        assertEquals(MemorySpace.MEMTYPE_ROM, m.getType(0x8000));
    }

    @Test
    void memoryDumpThatCannotBeWrittenFails() {
        assertThrows(UncheckedIOException.class, () -> m.saveMEM(0, 16, "NODIR/DUMP.BIN"));
    }

    @Test
    void ramIsBigEndianAndAddressesAreMaskedToTheSize() {
        m.writeLong(0x10, 0x11223344);
        assertEquals(0x11, m.readByte(0x10));
        assertEquals(0x3344, m.readWord(0x12));
        // Addresses wrap to the 64 kB size: 0xFFFF0010 reads 0x10, and 0x10013 writes 0x13,
        // replacing the 0x44 stored there.
        assertEquals(0x11223344, m.readLong(0xFFFF0010));
        m.writeByte(0x10013, 0xAB);
        assertEquals(0xAB, m.readByte(0x13));
        assertEquals(65536, m.size());
    }
}
