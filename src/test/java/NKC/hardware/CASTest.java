/*
 * Exercises the cassette device through its data register and through the cas object. Bytes
 * written to DATA are recorded, saveCAS and loadCAS move them to and from a file, and reads from
 * DATA play them back until rewind or eject.
 */
package NKC.hardware;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// CAS at 0xFFFFFFCA: status at base, data at base+1
class CASTest extends DeviceTest {
    private static final int DATA = 0xFFFFFFCB;

    @TempDir
    Path tmp;

    @BeforeEach
    void setUp() {
        start("DEVCAS");
    }

    @Test
    void recordSaveLoadPlayBackRewindEject() throws Exception {
        for (byte b : new byte[] {'N', 0, (byte) 0xC3}) {
            // Each write to DATA appends one byte to the tape.
            c.mem.writeByte(DATA, b & 0xFF);
        }
        // The status register reads 3 after recording.
        assertEquals(3, c.mem.readByte(0xFFFFFFCA), "ready and EOF");
        File f = tmp.resolve("T.CAS").toFile();
        c.cas.saveCAS(f);
        assertArrayEquals(new byte[] {'N', 0, (byte) 0xC3}, Files.readAllBytes(f.toPath()));

        c.cas.loadCAS(f);
        assertEquals(3, c.cas.getBufferSize());
        assertEquals('N', c.mem.readByte(DATA));
        assertEquals(0, c.mem.readByte(DATA));
        assertEquals(0xC3, c.mem.readByte(DATA));
        // Reading past the last byte gives 0.
        assertEquals(0, c.mem.readByte(DATA), "end of tape");
        c.cas.rewindTape();
        assertEquals('N', c.mem.readByte(DATA));

        c.cas.ejectTape();
        assertEquals(0, c.cas.getBufferSize());
        assertEquals(0, c.mem.readByte(DATA));
    }

    @Test
    void rewindAfterRecordingAndMissingFile() {
        c.mem.writeByte(DATA, 0x42);
        // Recording leaves the read position behind the new byte, so it reads 0 until a rewind.
        assertEquals(0, c.mem.readByte(DATA), "read position is behind the recording");
        c.cas.rewindTape();
        assertEquals(0x42, c.mem.readByte(DATA));

        c.cas.loadCAS(tmp.resolve("NONE.CAS").toFile());
        // A missing file does not throw; the tape is simply empty.
        assertEquals(0, c.cas.getBufferSize(), "missing file gives an empty tape");
        assertEquals(0, c.mem.readByte(DATA));
    }
}
