/*
 * Writes 1 kB dumps named 02113-8000<n>.bin into a temporary folder and runs PromCombine.main on
 * that folder. System.out is captured to check one output line per address, where the three bytes
 * are combined in hex and as a 24-bit binary string.
 */
package NKC.Tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PromCombineTest {

    @TempDir
    Path dir;

    private void dump(String no, java.util.function.IntUnaryOperator f) throws Exception {
        byte[] d = new byte[1024];
        for (int i = 0; i < d.length; i++) {
            d[i] = (byte) f.applyAsInt(i);
        }
        // The file name holds the number passed in no.
        Files.write(dir.resolve("02113-8000" + no + ".bin"), d);
    }

    @Test
    void combinesThreeDumpsInto24BitWords() throws Exception {
        dump("6", i -> i);
        dump("7", i -> 0xA5);
        dump("8", i -> i >> 2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // Output is captured with autoflush, and System.out is restored in finally even if main
        // throws.
        System.setOut(new PrintStream(out, true));
        try {
            PromCombine.main(new String[] {dir.toString()});
        } finally {
            System.setOut(old);
        }
        String[] lines = out.toString().split("\\R");
        assertEquals(1024, lines.length);
        // At index 1 the dumps hold 1 (6), 0xA5 (7) and 1>>2 = 0 (8), and they print as 00 A5 01,
        // so dump 8 comes first; the address is octal.
        assertEquals("Address 0001:  00 A5 01  >>  000000001010010100000001", lines[1]);
        // Index 1023 is octal 1777; (byte) 1023 and 1023>>2 = 255 both give FF.
        assertEquals("Address 1777:  FF A5 FF  >>  111111111010010111111111", lines[1023]);
    }

    @Test
    void missingDumpIsReported() throws Exception {
        dump("6", i -> 0);
        dump("7", i -> 0);
        // Without the third dump, main fails with NoSuchFileException.
        assertThrows(NoSuchFileException.class, () -> PromCombine.main(new String[] {dir.toString()}));
    }
}
