package NKC;

import static NKC.ControllerTest.click;
import static NKC.ControllerTest.find;
import static NKC.ControllerTest.load;
import static NKC.ControllerTest.onEdt;
import static NKC.ControllerTest.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The memory map window: one column of 64 lines (1 kB each) per 64 kB block. */
class MemMapTest {
    private Controller c;

    @AfterEach
    void tearDown() throws Exception {
        ControllerTest.cleanUp(c);
    }

    @Test
    void memoryMapShowsRomRamAndUnmappedBlocks() throws Exception {
        List<String> dialogs = new ArrayList<>();
        c = load("MAP", dialogs);
        // the ROM file is missing: reported, the range is still ROM
        assertEquals(1, dialogs.size());
        assertTrue(dialogs.get(0).endsWith(": ROM not found: NOFILE.BIN"), dialogs.get(0));

        click("Memory map window");
        BufferedImage map = paintMap();
        assertEquals(new Color(0, 0, 128), colorOfBlock(map, 0)); // ROM 0x00000-0x0FFFF
        assertEquals(new Color(0, 128, 0), colorOfBlock(map, 1)); // RAM 0x10000-0x1FFFF
        assertEquals(Color.LIGHT_GRAY, colorOfBlock(map, 5));     // nothing at 0x50000
    }

    private static BufferedImage paintMap() throws Exception {
        BufferedImage[] image = new BufferedImage[1];
        onEdt(() -> {
            MemMap.DrawPanel panel = find(window(MemMap.class), MemMap.DrawPanel.class);
            image[0] = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = image[0].getGraphics();
            panel.paint(g);
            g.dispose();
        });
        return image[0];
    }

    /** Colour of the line for the middle kB of the block (lines run upwards from y 90). */
    private static Color colorOfBlock(BufferedImage map, int block) {
        return new Color(map.getRGB(5 + 36 * block + 15, 90 - 32));
    }
}
