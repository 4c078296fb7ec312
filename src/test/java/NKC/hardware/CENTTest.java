/*
 * Exercises the Centronics printer port. Characters are written to DATA and latched by strobe
 * writes into a buffer, which saveText writes out as a text file. A failing save is reported in a
 * dialog, and the test closes that dialog.
 */
package NKC.hardware;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// CENT at 0xFFFFFF48: data at base, strobe (write) / status (read) at base+1
class CENTTest extends DeviceTest {
    private static final int DATA = 0xFFFFFF48, STROBE = 0xFFFFFF49;

    @TempDir
    Path tmp;

    @BeforeEach
    void setUp() {
        start("DEVCENT");
    }

    private void print(int ch) {
        c.mem.writeByte(DATA, ch);
        // Strobe goes high, low, high; only the write with bit 0 low appends the data byte, so
        // each call adds one character.
        c.mem.writeByte(STROBE, 0x01);
        c.mem.writeByte(STROBE, 0x00);
        c.mem.writeByte(STROBE, 0x01);
    }

    @Test
    void printedCharactersAreSavedAsText() throws Exception {
        // Status reads 0: not busy.
        assertEquals(0, c.mem.readByte(STROBE), "not busy");
        for (char ch : "NKC\n".toCharArray()) {
            print(ch);
        }
        // The data register reads back the last byte written.
        assertEquals('\n', c.mem.readByte(DATA));
        File f = tmp.resolve("OUT.TXT").toFile();
        c.cent.saveText(f);
        assertEquals("NKC\n", Files.readString(f.toPath()));
    }

    @Test
    void onlyStrobeBit0LowAppendsAndSaveErrorIsCaught() throws Exception {
        c.mem.writeByte(DATA, 'x');
        // 0xFF has bit 0 set, so nothing is appended; 0xFE below clears it and appends.
        c.mem.writeByte(STROBE, 0xFF);
        assertEquals(0, c.cent.getBufferSize());
        c.mem.writeByte(STROBE, 0xFE);
        assertEquals(1, c.cent.getBufferSize());

        // The parent folder does not exist, so the save fails.
        File bad = tmp.resolve("NODIR").resolve("OUT.TXT").toFile();
        Throwable[] thrown = new Throwable[1];
        Thread save = new Thread(() -> c.cent.saveText(bad));
        // Catches any exception that escapes the thread, so the test can assert that none did.
        save.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        save.start();
        // the failure is shown in a message dialog: close it
        for (int i = 0; i < 1000 && save.isAlive(); i++) {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog d && d.isShowing()) {
                        d.dispose();
                    }
                }
            });
            save.join(5);
        }
        assertFalse(save.isAlive());
        assertNull(thrown[0]);
        // No file was created.
        assertFalse(bad.exists());
    }
}
