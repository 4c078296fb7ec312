/*
 * Drives the floppy controller through its byte registers, using images created in a temporary
 * folder with createImageFile in NDR format and loaded per drive with loadFile. writeSector
 * follows the order the controller needs: latch, track into the data register, seek, sector, write
 * command, then 1024 data bytes. Results are checked through the registers and by reading the
 * image file.
 */
package NKC.hardware;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// FLO2 at 0xFFFFFFC0: +0 command/status, +1 track, +2 sector, +3 data, +4..+7 latch
class FLO2Test extends DeviceTest {
    private static final int BASE = 0xFFFFFFC0;

    @TempDir
    Path tmp;

    @BeforeEach
    void setUp() {
        start("DEVFLO");
    }

    /**
     * Writes a register at BASE + offset.
     */
    private void w(int offset, int value) {
        c.mem.writeByte(BASE + offset, value);
    }

    private int r(int offset) {
        return c.mem.readByte(BASE + offset);
    }

    private File newDisk(int drive) {
        File f = tmp.resolve("D" + drive + ".IMG").toFile();
        c.flo.createImageFile(f, FLO2.DiskFormat.NDR_FORMAT);
        c.flo.loadFile(f.getPath(), drive);
        return f;
    }

    // latch, seek track, sector, write 1024 bytes
    private void writeSector(int latch, int track, int sector, int seed) {
        w(4, latch);
        // The seek target is written to the data register before the seek command 0x10; afterwards
        // the track register shows it.
        w(3, track);
        w(0, 0x10);
        w(2, sector);
        // 0xA0 starts a sector write; the next 1024 data writes fill the sector.
        w(0, 0xA0);
        for (int i = 0; i < 1024; i++) {
            w(3, (i + seed) & 0xFF);
        }
    }

    @Test
    void sectorWrittenAndReadBackThroughRegisters() throws Exception {
        File img = newDisk(0);
        // 80 tracks * 2 sides * 5 sectors * 1024 bytes = 819200.
        assertEquals(80 * 2 * 5 * 1024, img.length());
        writeSector(0x21, 3, 2, 7);
        assertEquals(3, r(1));
        // Reading the latch gives INTRQ as 0x40 and DRQ as 0x80.
        assertEquals(0x40, r(4) & 0xC0, "INTRQ, no DRQ");
        assertEquals(0, r(0), "status after write");

        // 0x80 reads the same sector back.
        w(0, 0x80);
        assertEquals(0x80, r(4) & 0x80, "DRQ while reading");
        for (int i = 0; i < 1024; i++) {
            assertEquals((i + 7) & 0xFF, r(3), "byte " + i);
        }
        assertEquals(0x40, r(4) & 0xC0);

        byte[] disk = Files.readAllBytes(img.toPath());
        // Each track holds 10 sectors (5 per side), so track 3, side 0, sector 2 starts at (3*10 +
        // 2-1) * 1024.
        int off = (3 * 10 + 1) * 1024; // track 3, side 0, sector 2
        assertEquals(7, disk[off]);
        // The bytes on either side still hold the format fill 0xE5.
        assertEquals((byte) 0xE5, disk[off - 1]);
        assertEquals((byte) 0xE5, disk[off + 1024]);
    }

    @Test
    void writeTrackFillsAllFiveSectorsOfTheTrack() throws Exception {
        File img = newDisk(0);
        w(4, 0x21);
        w(3, 2);
        w(0, 0x10); // seek track 2
        w(2, 1);
        // 0xF0 writes a whole track: 5 * 1024 bytes, each holding its sector number i/1024 + 1.
        w(0, 0xF0);
        for (int i = 0; i < 5120; i++) {
            w(3, i / 1024 + 1);
        }
        assertEquals(0x40, r(4) & 0xC0, "INTRQ, no DRQ");
        byte[] disk = Files.readAllBytes(img.toPath());
        int off = 2 * 10 * 1024; // track 2, side 0, sector 1
        for (int s = 0; s < 5; s++) {
            assertEquals(s + 1, disk[off + s * 1024 + 1023], "sector " + (s + 1));
        }
        // The track's side-1 sector right after it stays 0xE5.
        assertEquals((byte) 0xE5, disk[off + 5120]);
    }

    @Test
    void sideAndDriveSelectedByLatch() throws Exception {
        newDisk(0);
        File img1 = newDisk(1);
        // The latch low bits pick the drive (0x01, 0x02, 0x04 for drives 0, 1, 2) and 0x80 picks
        // side 1; side 1 of track 0 starts at 5 * 1024.
        writeSector(0x80 | 0x22, 0, 1, 1); // drive 1, side 1
        byte[] disk = Files.readAllBytes(img1.toPath());
        assertEquals(1, disk[5 * 1024]);
        assertEquals((byte) 0xE5, disk[0]);

        w(4, 0x21); // drive 0, side 0: empty sector
        w(0, 0x80);
        // Drive 0 is still blank, so its first data byte is the fill 0xE5.
        assertEquals(0xE5, r(3));
    }

    @Test
    void errorStatusWithoutDiskOrBeyondImage() throws Exception {
        w(4, 0x22); // drive 1, no image
        w(0, 0x80);
        assertEquals(0x40, r(4) & 0xC0);
        // A read without an image ends with INTRQ and status 0x81; a write gives 0x12.
        assertEquals(0x81, r(0));
        writeSector(0x22, 0, 1, 0);
        assertEquals(0x12, r(0));

        Path small = tmp.resolve("S.IMG");
        // A 4096-byte image holds only four sectors, so track 1, which starts at 10 * 1024, lies
        // past its end.
        Files.write(small, new byte[4096]);
        c.flo.loadFile(small.toString(), 2);
        w(4, 0x24);
        w(3, 1);
        w(0, 0x10);
        w(2, 1);
        w(0, 0x80);
        assertEquals(0x08, r(0), "sector beyond the image");
    }
}
