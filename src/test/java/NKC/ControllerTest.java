/*
 * Drives Controller end to end. load runs loadConfig on the event thread as main does, while the
 * test thread watches for modal dialogs, records "title: message" and closes them. The tests then
 * click items of the common menu, or send key events, and poll memory, registers and the KEY FIFO
 * with waitFor, because the CPU runs on its own thread. cleanUp stops that thread, resets the
 * static key dispatcher flag and disposes every window, so static state in Controller does not
 * leak into the next test. The other test classes reuse these static helpers.
 */
package NKC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import NKC.hardware.GDP64K_Screen;
import NKC.memory.MemorySpace;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** What the main window does, driven through loadConfig and the common menu. */
class ControllerTest {
    private Controller c;

    @AfterEach
    void tearDown() throws Exception {
        cleanUp(c);
    }

    @Test
    void startRunsProgramThatEchoesKeysFromKeysLineIntoSound() throws Exception {
        c = load("START");
        // KEYS CR LF 0x41 b: the program copies each key to 0x2000.. and SOUND R14
        waitFor(() -> c.mem.readByte(0x2003) == 'b');
        assertEquals(0x0D, c.mem.readByte(0x2000));
        assertEquals(0x0A, c.mem.readByte(0x2001));
        assertEquals('A', c.mem.readByte(0x2002));
        // 0x80 is what KEY reads once its FIFO is empty, after the program has taken every key.
        waitFor(() -> c.key.getKey() == 0x80);
        assertEquals(14, c.sound.getAddress());
        assertEquals('b', c.sound.getData());
        assertTrue(c.isRunning());
    }

    @Test
    void configurationWithErrorsIsReportedAndNotActivated() throws Exception {
        List<String> dialogs = new ArrayList<>();
        c = load("BAD", dialogs);
        // Both errors arrive in one dialog, joined in line order under the dialog's title.
        assertEquals(List.of("Fehler in der Konfiguration BAD: CPU - Keine Prozessor-Definition vorhanden\n"
                + "RAM - genau 2 Parameter erforderlich\n"), dialogs);
        // loadConfig returns before activateConfig, so no emulation or memory is created.
        assertNull(c.emu);
        assertNull(c.mem);
    }

    @Test
    void warningsAreShownAndConfigurationStillActivates() throws Exception {
        List<String> dialogs = new ArrayList<>();
        c = load("WARN", dialogs);
        assertEquals(List.of("Warnungen zur Konfiguration WARN: KEY - Basisadresse = FFFFFF60\n"), dialogs);
        assertNotNull(c.emu);
        // KEY answers at the configured base: empty FIFO
        assertEquals(0x80, c.mem.readByte(0xFF60));
    }

    @Test
    void runMenuStartsAndStopsTheProgram() throws Exception {
        c = load("RUN");
        // The message names the configuration line that kept the CPU waiting at its start address.
        assertTrue(!c.isRunning() && c.cpu.getPC() == 0x400, "NOAUTOSTART");
        click("Start emulation");
        assertTrue(c.isRunning());
        // The Run item's text follows the running state after menu.update.
        assertEquals("Stop emulation", runItem().getText());
        // Waits until the program has counted in D1 at least once.
        waitFor(() -> c.cpu.getDataRegisterLong(1) > 0);

        click("Stop emulation");
        assertFalse(c.isRunning());
        assertEquals("Start emulation", runItem().getText());
        // A count that is unchanged 20 ms after stopping shows the CPU thread really stopped.
        int count = c.cpu.getDataRegisterLong(1);
        Thread.sleep(20);
        assertEquals(count, c.cpu.getDataRegisterLong(1));
    }

    @Test
    void clockLineSlowsTheCpuDown() throws Exception {
        c = load("SLOW");
        waitFor(() -> c.cpu.getDataRegisterLong(1) > 0);
        Thread.sleep(300);
        // 1000 Hz: about 20 loops; at the nominal 8 MHz over 100000
        assertTrue(c.cpu.getDataRegisterLong(1) < 1000, "loops: " + c.cpu.getDataRegisterLong(1));
    }

    @Test
    void clockLineAlsoAppliesWhenStartedFromMenu() throws Exception {
        c = load("RUN");
        click("Start emulation");
        Thread.sleep(300);
        // The same bound as SLOW: starting through doRun must also honour the CLOCK line.
        assertTrue(c.cpu.getDataRegisterLong(1) < 1000, "loops: " + c.cpu.getDataRegisterLong(1));
    }

    @Test
    void keysTypedIntoMonitorWindowReachKeyOnlyWhileItIsActive() throws Exception {
        c = load("KEYB");
        // The monitor window that loadConfig showed because the configuration has a GDP64K.
        GDP64K_Screen screen = window(GDP64K_Screen.class);
        // each step in one event-thread task, so focus events of the display cannot interleave
        onEdt(() -> {
            // Activating the monitor window switches on Controller's key dispatcher.
            activate(screen);
            typeInto(screen, 0, 'x');
            typeInto(screen, 0, '\n');
            // Expected to stay out of the FIFO, since the FIFO is empty after the two keys read
            // below.
            typeInto(screen, KeyEvent.CTRL_DOWN_MASK, (char) 0x16); // menu shortcut Ctrl+V
        });
        assertEquals('x', c.key.getKey());
        // After getSwitch, getKey shows the next key in the FIFO.
        c.key.getSwitch();
        // The typed '\n' arrives as carriage return 0x0D.
        assertEquals(0x0D, c.key.getKey());
        c.key.getSwitch();
        assertEquals(0x80, c.key.getKey());

        // activating the hex editor switches the dispatcher off
        click("Hex editor window");
        onEdt(() -> {
            activate(HexEdit.mainFrame);
            typeInto(screen, 0, 'y');
        });
        assertEquals(0x80, c.key.getKey());
    }

    @Test
    void pasteToNkcPutsClipboardTextIntoKeyFifo() throws Exception {
        c = load("KEYB");
        clipboard().setContents(new StringSelection("ab\nc"), null);
        click("Paste to NKC");
        StringBuilder keys = new StringBuilder();
        // Drains the FIFO until the empty marker 0x80.
        while (c.key.getKey() != 0x80) {
            keys.append((char) c.key.getKey());
            c.key.getSwitch();
        }
        // The clipboard's '\n' arrives as '\r'.
        assertEquals("ab\rc", keys.toString());

        // without KEY nothing happens
        cleanUp(c);
        c = load("RUN");
        // The RUN configuration has no KEY; passes as long as nothing is thrown.
        click("Paste to NKC");
    }

    @Test
    void screenshotPutsMonitorImageOnClipboard() throws Exception {
        c = load("KEYB");
        click("Take screenshot");
        BufferedImage image = (BufferedImage) clipboard().getData(DataFlavor.imageFlavor);
        // GDP64K 2 1: 512 x 256 pixels scaled 2 x 1 plus a border of 5
        assertEquals(1034, image.getWidth());
        assertEquals(266, image.getHeight());
        // The alpha byte is masked off; the pixel must be black, the monitor's background.
        assertEquals(0, image.getRGB(100, 100) & 0xFFFFFF);
    }

    @Test
    void aboutOpensInformationWindow() throws Exception {
        c = load("RUN");
        click("About");
        About about = window(About.class);
        assertTrue(find(about, JEditorPane.class).getText().contains("40 Jahre NDR-Klein-Computer"));
    }

    // ---- shared helpers, also used by the other test classes ----

    /** Runs loadConfig on the event thread, as main does, and expects no dialog. */
    static Controller load(String name) throws Exception {
        List<String> dialogs = new ArrayList<>();
        Controller c = load(name, dialogs);
        assertEquals(List.of(), dialogs);
        return c;
    }

    /** Runs loadConfig on the event thread; closes its modal dialogs and adds "title: text" to dialogs. */
    static Controller load(String name, List<String> dialogs) throws Exception {
        // MemorySpace keeps the bankboot flag in a static field: start without it
        new MemorySpace(1).deactivateBANKBOOT();
        // One-element arrays carry the results out of the event-thread lambda.
        Controller[] c = new Controller[1];
        Throwable[] failure = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        // invokeLater, not invokeAndWait: loadConfig blocks in its modal dialogs, so this thread
        // must stay free to find and close them.
        SwingUtilities.invokeLater(() -> {
            try {
                c[0] = new Controller();
                c[0].loadConfig(name);
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                done.countDown();
            }
        });
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // Every 10 ms, closes whatever dialog is showing, until loadConfig has returned.
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog d && d.isShowing()) {
                        // "title: message" is the form the tests compare against.
                        dialogs.add(d.getTitle() + ": " + find(d, JOptionPane.class).getMessage());
                        d.dispose();
                    }
                }
            });
            // Gives up after 10 seconds, such as when a dialog never appears as a JDialog.
            assertTrue(System.nanoTime() < end, "loadConfig does not return");
        }
        if (failure[0] != null) {
            // Rethrows here what loadConfig threw on the event thread, where it would otherwise be
            // lost.
            throw new AssertionError("loadConfig failed", failure[0]);
        }
        return c[0];
    }

    /** Stops the CPU thread and disposes every window, so the next test starts clean. */
    static void cleanUp(Controller c) throws Exception {
        if (c != null && c.emu != null) {
            c.emu.stopEmulation();
        }
        // The flag is static and would otherwise outlive this Controller.
        Controller.disableKeyDispatcher();
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof GDP64K_Screen screen) {
                    // Ends the screen's updates before the window goes away.
                    screen.endUpdate();
                }
                if (w.isDisplayable()) {
                    w.dispose();
                }
            }
        });
        onEdt(() -> { }); // windowClosed clears Controller's hex editor and memory map
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static JMenuItem item(String text) {
        JMenuBar bar = Controller.getCommonMenu().getJMenuBar();
        for (int m = 0; m < bar.getMenuCount(); m++) {
            for (Component i : bar.getMenu(m).getMenuComponents()) {
                if (i instanceof JMenuItem mi && mi.getText().equals(text)) {
                    return mi;
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** The Run menu's first item: "Start emulation" or "Stop emulation". */
    static JMenuItem runItem() {
        // Relies on Run being the second menu and the run item its first entry.
        return (JMenuItem) Controller.getCommonMenu().getJMenuBar().getMenu(1).getMenuComponent(0);
    }

    static void click(String text) throws Exception {
        // doClick(0) fires the item's action without a visible press delay.
        onEdt(() -> item(text).doClick(0));
    }

    static <T extends Window> T window(Class<T> type) {
        for (Window w : Window.getWindows()) {
            // The first showing window of that type; hidden or disposed ones are skipped.
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        throw new AssertionError("no window " + type.getSimpleName());
    }

    /**
     * Depth-first search through the component tree; null if nothing matches.
     */
    static <T extends Component> T find(Container root, Class<T> type) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T found = child instanceof Container sub ? find(sub, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (!condition.getAsBoolean()) {
            // Fails after 5 seconds; polls every 2 ms.
            assertTrue(System.nanoTime() < end, "timed out");
            Thread.sleep(2);
        }
    }

    static Clipboard clipboard() {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    private static void typeInto(Component target, int modifiers, char ch) {
        // The tests rely on this reaching the key event dispatcher that Controller registers,
        // without any real keyboard focus.
        target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_TYPED, System.currentTimeMillis(),
                modifiers, KeyEvent.VK_UNDEFINED, ch));
    }

    /** What the window system does when a window becomes the active one. */
    private static void activate(Window w) {
        // Calls the listeners directly, so activation does not depend on the window system
        // granting focus.
        WindowEvent e = new WindowEvent(w, WindowEvent.WINDOW_ACTIVATED);
        for (WindowListener l : w.getWindowListeners()) {
            l.windowActivated(e);
        }
    }
}
