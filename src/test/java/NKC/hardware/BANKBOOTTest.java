/*
 * Checks the boot bank through the DEVBOOT configurations. Boot ROM and boot RAM overlay the low
 * addresses until a byte is written to PORT, which switches to main RAM. The tests check whether
 * reset brings the overlay back, depending on whether a boot ROM sits at zero.
 */
package NKC.hardware;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// Boot bank at 0..0x7FFF until a byte is written to 0xFFFFFFC8. DEVBOOT: boot ROM BOOT/DEVBOOT.BIN
// at 0..0xFFF (vectors, jmp $8000), boot RAM 0x4000..0x7FFF, program in main RAM at 0x8000
class BANKBOOTTest extends DeviceTest {
    private static final int PORT = 0xFFFFFFC8;

    @Test
    void bootRomRunsUntilProgramSwitchesBankAndResetBringsItBack() {
        start("DEVBOOT");
        // The reset vector read from the boot ROM gives PC 8.
        assertEquals(8, c.cpu.getPC(), "reset vector from BOOT/DEVBOOT.BIN");
        c.cpu.execute(); // jmp $8000
        c.cpu.execute(); // move.b d0,$FFC8.w
        c.cpu.execute(); // moveq #42,d7
        assertEquals(42, c.cpu.getDataRegisterLong(7));
        // After the byte write to the port, address 0 shows main RAM (0x99) instead of the boot
        // ROM.
        assertEquals(0x99, c.mem.readByte(0), "main RAM visible");

        c.emu.reset();
        // 0x4EF9 is the jmp opcode at 8 in the boot ROM, which reset has switched back in.
        assertEquals(0x4EF9, c.mem.readWord(8), "boot ROM visible again");
        assertEquals(8, c.cpu.getPC());
    }

    @Test
    void bootBankMapping() {
        start("DEVBOOT");
        c.mem.writeByte(0x0010, 0x55);
        c.mem.writeLong(0x0004, 0);
        assertEquals(0, c.mem.readByte(0x0010), "boot ROM ignores writes");
        // The long at 4 is still the reset PC 8 after the write of 0.
        assertEquals(8, c.mem.readLong(0x0004));
        assertEquals(0x5C, c.mem.readByte(0x0FFF), "PATCHBOOTBYTE");
        // Between the boot ROM's end at 0xFFF and boot RAM at 0x4000, reads return 0xFF.
        assertEquals(0xFF, c.mem.readByte(0x2000), "unmapped boot area");
        c.mem.writeByte(0x4000, 0x12);
        c.mem.writeWord(0x4002, 0x3456);
        c.mem.writeLong(0x7FFC, 0x5678ABCD);
        assertEquals(0x12003456, c.mem.readLong(0x4000), "boot RAM");
        assertEquals(0x5678ABCD, c.mem.readLong(0x7FFC));
        c.mem.writeByte(0x8006, 0x67);
        assertEquals(0x67, c.mem.readByte(0x8006), "main RAM above 0x7FFF");

        c.mem.readByte(PORT);
        c.mem.writeWord(PORT, 0);
        // A read or a word write at the port leaves the bank in place.
        assertEquals(0x12003456, c.mem.readLong(0x4000), "only a byte write switches");
        c.mem.writeByte(PORT, 0);
        // Main RAM at 0x4000 and 0x7FFC still reads 0, because the earlier writes there went only
        // to boot RAM.
        assertEquals(0, c.mem.readLong(0x4000), "main RAM untouched by boot RAM writes");
        assertEquals(0, c.mem.readLong(0x7FFC));
        assertEquals(0x99, c.mem.readByte(0));
    }

    @Test
    void resetKeepsBankOffWithoutBootRomAtZero() {
        start("DEVBOOT2");
        c.mem.writeByte(0x4000, 0x12);
        c.mem.writeByte(PORT, 0);
        assertEquals(0, c.mem.readByte(0x4000));
        c.emu.reset();
        // Without a boot ROM at zero, reset leaves main RAM mapped, so 0x4000 still reads 0.
        assertEquals(0, c.mem.readByte(0x4000));
    }

}
