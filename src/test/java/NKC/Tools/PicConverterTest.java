/*
 * Tests PicConverter, which turns an image into a 512x256 one-bit bitmap. getPixelArray is called
 * directly with small in-memory images. main runs on its own thread while the test looks for its
 * file chooser among the open windows and gives it a text file instead of an image.
 */
package NKC.Tools;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

// image -> 512x256 bitmap, 64 bytes per row, black = set bit (MSB = left pixel)
class PicConverterTest {

    /**
     * Returns a w x h RGB image filled with one colour.
     */
    private static BufferedImage image(int w, int h, Color bg) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    @Test
    void onlyBlackPixelsBecomeSetBitsCentred() {
        BufferedImage img = image(10, 6, Color.WHITE);
        img.setRGB(0, 0, 0x000000);
        img.setRGB(9, 5, 0x000000);
        // 0x010101 is not exactly black, so it must not set a bit.
        img.setRGB(5, 3, 0x010101); // nearly black
        byte[] px = PicConverter.getPixelArray(img);
        // 512 * 256 pixels at 8 per byte give 16384 bytes.
        assertEquals(16384, px.length);

        int n = 0, x1 = -1, y1 = -1, x2 = -1, y2 = -1;
        // Bit b of byte i (counted from the MSB) is pixel x = (i % 64) * 8 + b, y = i / 64; the
        // first and last set bits in scan order give the two corner pixels.
        for (int i = 0; i < px.length; i++) {
            for (int b = 0; b < 8; b++) {
                if ((px[i] & (0x80 >> b)) != 0) {
                    n++;
                    if (x1 < 0) {
                        x1 = (i % 64) * 8 + b;
                        y1 = i / 64;
                    }
                    x2 = (i % 64) * 8 + b;
                    y2 = i / 64;
                }
            }
        }
        assertEquals(2, n);
        assertEquals(9, x2 - x1, "shape kept");
        assertEquals(5, y2 - y1);
        // A 10x6 picture centred in 512x256 starts at ((512-10)/2, (256-6)/2) = (251, 125); one
        // pixel of slack allows for rounding.
        assertTrue(Math.abs(x1 - 251) <= 1 && Math.abs(y1 - 125) <= 1, "centred: " + x1 + "," + y1);
    }

    @Test
    void fileThatIsNoImageEndsTheToolWithoutSaving() throws Exception {
        Throwable[] thrown = new Throwable[1];
        Thread tool = new Thread(() -> {
            try {
                PicConverter.main(new String[0]);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        tool.start();
        JFileChooser[] chooser = new JFileChooser[1];
        // Polls up to 1000 times at 5 ms for a showing JDialog whose first content component is a
        // JFileChooser.
        for (int i = 0; i < 1000 && chooser[0] == null; i++) {
            Thread.sleep(5);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog d && d.isShowing() && d.getContentPane().getComponent(0) instanceof JFileChooser jfc) {
                        chooser[0] = jfc;
                    }
                }
            });
        }
        SwingUtilities.invokeAndWait(() -> {
            // CONFIG/RUN.TXT is a text file, so image loading fails.
            chooser[0].setSelectedFile(new File("CONFIG/RUN.TXT").getAbsoluteFile());
            chooser[0].approveSelection();
        });
        // The tool must end on its own, without opening a save dialog and without throwing.
        tool.join(5000);
        assertFalse(tool.isAlive(), "no save dialog");
        assertNull(thrown[0]);
    }

    @Test
    void fullScreenImageFillsEveryBit() {
        // An all-black image of exactly 512x256 fills the bitmap without offset, so every byte is
        // 0xFF.
        for (byte b : PicConverter.getPixelArray(image(512, 256, Color.BLACK))) {
            assertEquals((byte) 0xFF, b);
        }
    }
}
