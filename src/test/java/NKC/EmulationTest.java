/*
 * Drives the debugger through the Swing menus and through the Emulation object. Each test loads
 * the DEBUG or PATCH configuration with ControllerTest.load, clicks menu items by their text or
 * calls Emulation methods directly, and then checks CPU registers, memory or the lines of the
 * trace window. The Controller is kept in a field so tearDown can pass it to
 * ControllerTest.cleanUp after every test. runToBreakpoint and traceLines do the waiting, because
 * emulation runs on its own CPU thread and trace lines reach the window later on the event thread.
 */
package NKC;

import static NKC.ControllerTest.click;
import static NKC.ControllerTest.find;
import static NKC.ControllerTest.load;
import static NKC.ControllerTest.onEdt;
import static NKC.ControllerTest.runItem;
import static NKC.ControllerTest.waitFor;
import static NKC.ControllerTest.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Debugger and patches. DEBUG.TXT: 0x400 moveq #1,d0; 0x402 bsr.s 0x40A; 0x404 moveq #3,d2;
 * 0x406 nop; 0x408 bra.s 0x408; 0x40A moveq #2,d1; 0x40C addq.l #1,d3; 0x40E rts; BP 0x40C 0x406.
 */
class EmulationTest {
    private Controller c;

    @AfterEach
    void tearDown() throws Exception {
        ControllerTest.cleanUp(c);
    }

    @Test
    void singleStepWritesDisassemblyToTraceWhichCanBeCopied() throws Exception {
        c = load("DEBUG");
        click("Single step");
        // One step executes the MOVEQ at 0x400, so PC points to the next instruction at 0x402 and
        // D0 holds 1.
        assertEquals(0x402, c.cpu.getPC());
        assertEquals(1, c.cpu.getDataRegisterLong(0));
        assertTrue(c.isTraceVisible());
        List<String> lines = traceLines();
        assertEquals(1, lines.size());
        // A trace line holds the address, the opcode word and the mnemonic; the regex accepts any
        // run of spaces between the columns.
        assertTrue(lines.get(0).matches("00000400 +7001 +MOVEQ +#\\$01,D0"), lines.get(0));

        click("Select all");
        click("Copy selection");
        // The copied text ends with a newline after the selected line.
        assertEquals(lines.get(0) + "\n", ControllerTest.clipboard().getData(DataFlavor.stringFlavor));
    }

    @Test
    void stepOverRunsWholeSubroutineAndStepOutReturnsFromIt() throws Exception {
        c = load("DEBUG");
        click("Single step");
        // Step over at the BSR runs the whole subroutine (moveq #2,d1; addq.l #1,d3; rts), so it
        // stops at 0x404 with D1=2, D3=1 and the call level back at 0.
        click("Step over");
        assertEquals(0x404, c.cpu.getPC());
        assertEquals(2, c.cpu.getDataRegisterLong(1));
        assertEquals(1, c.cpu.getDataRegisterLong(3));
        assertEquals(0, c.cpu.getCallLevel());

        // Reset puts PC back to 0x400 but keeps D3 at 1, which is why D3 reads 2 after the ADDQ
        // runs a second time.
        click("Reset");
        assertEquals(0x400, c.cpu.getPC());
        click("Single step");
        click("Single step");
        assertEquals(0x40A, c.cpu.getPC());
        // Step out runs from the subroutine entry at 0x40A until the RTS returns to 0x404.
        c.emu.singleStepOut();
        assertEquals(0x404, c.cpu.getPC());
        assertEquals(2, c.cpu.getDataRegisterLong(3));
        assertEquals(0, c.cpu.getCallLevel());
    }

    @Test
    void breakpointsFromBpLineStopTheFreeRunJustPastThem() throws Exception {
        c = load("DEBUG");
        runToBreakpoint();
        // The run halts after the instruction at breakpoint 0x40C has executed, so PC is at the
        // following RTS (0x40E), not at 0x40C.
        assertEquals(0x40E, c.cpu.getPC());
        assertTrue(traceLines().contains("BREAKPOINT 0000040C"));
        // resuming runs on to the second breakpoint
        runToBreakpoint();
        // From 0x40E the RTS returns to 0x404 and the MOVEQ runs; the NOP at breakpoint 0x406 then
        // executes, and PC stops on the loop at 0x408.
        assertEquals(0x408, c.cpu.getPC());
    }

    @Test
    void addedBreakpointStopsAndRemovedOnesDoNot() throws Exception {
        c = load("DEBUG");
        // With 0x40C removed, the BP line leaves only 0x406; the added 0x404 is reached first, and
        // the run stops just past it at 0x406.
        c.emu.removeBreakpoint(0x40C);
        c.emu.addBreakpoint(0x404);
        runToBreakpoint();
        assertEquals(0x406, c.cpu.getPC());

        c.emu.removeBreakpoints();
        click("Start emulation");
        // Without breakpoints the CPU reaches the endless bra.s at 0x408 and stays there; the
        // short sleep gives an unwanted stop time to show.
        waitFor(() -> c.cpu.getPC() == 0x408);
        Thread.sleep(20);
        assertTrue(c.isRunning());
        // Ends the endless loop so the CPU thread is not still running during cleanup.
        click("Stop emulation");
    }

    @Test
    void traceCanBeSwitchedOffAndIndentsByCallLevel() throws Exception {
        c = load("DEBUG");
        // switched off before any trace window exists: steps without one
        Emulation untraced = new Emulation(c.cpu, c.mem, c);
        untraced.setTraceState(false);
        untraced.singleStepIn();
        assertEquals(0x402, c.cpu.getPC());
        // Back to 0x400 for the traced steps below.
        c.cpu.reset();

        c.emu.setTraceState(true); // also shows the trace window
        c.emu.singleStepIn();
        c.emu.singleStepIn();
        // Two traced steps: the MOVEQ and the BSR, leaving PC at 0x40A.
        assertEquals(2, traceLines().size());
        c.emu.setTraceState(false);
        // This untraced step runs the MOVEQ at 0x40A, leaving PC at the ADDQ at 0x40C.
        c.emu.singleStepIn();
        assertEquals(2, traceLines().size());

        // in the subroutine (call level 1) at the ADDQ
        c.emu.setTraceState(true);
        c.emu.setLogIndentation(false);
        // logInstruction writes the current instruction to the trace without executing it, so the
        // ADDQ is logged twice: flat, then indented.
        c.emu.logInstruction();
        c.emu.setLogIndentation(true);
        c.emu.logInstruction();
        List<String> lines = traceLines();
        String plain = lines.get(2);
        assertTrue(plain.contains(" ADDQ"), plain);
        // At call level 1, indentation adds two spaces before the mnemonic.
        assertEquals(plain.replace("ADDQ", "  ADDQ"), lines.get(3));
    }

    @Test
    void patchLinesAndPatchMethodsChangeMemory() throws Exception {
        c = load("PATCH");
        // The PATCH lines of the configuration have already written these bytes by the time load
        // returns; each 0x4E71 pair is a 68000 NOP.
        assertBytes(0x100, 0x12, 0x34, 0x56, 0x78, 0x9A, 0xBC, 0xDE, 0xF0, 0x4E, 0x71, 0x4E, 0x71, 0x00);

        c.emu.patchByte(0x200, 0xAB);
        // patchWord writes big-endian, and here at an odd address: 0x12 at 0x201 and 0x34 at
        // 0x202.
        c.emu.patchWord(0x201, 0x1234);
        c.emu.patchNOP(0x203);
        // patchNOP writes one NOP; with a count of 2 it writes two, so 0x203 through 0x208 hold
        // three NOPs.
        c.emu.patchNOP(0x205, 2);
        c.emu.patchString(0x209, "NKC");
        assertBytes(0x200, 0xAB, 0x12, 0x34, 0x4E, 0x71, 0x4E, 0x71, 0x4E, 0x71, 'N', 'K', 'C', 0x00);
    }

    private void assertBytes(int address, int... expected) {
        for (int i = 0; i < expected.length; i++) {
            // The message names the failing address in hex.
            assertEquals(expected[i], c.mem.readByte(address + i), String.format("byte %X", address + i));
        }
    }

    /** Starts from the Run menu and waits until a breakpoint ends the CPU thread. */
    private void runToBreakpoint() throws Exception {
        click("Start emulation");
        // A breakpoint ends the CPU thread instead of pausing it, so the stop shows as the
        // TERMINATED state.
        waitFor(() -> c.emu.cpu_thread.getState() == Thread.State.TERMINATED);
        assertFalse(c.isRunning());
        // The next click must start, not stop, so this waits until the Run menu item reads Start
        // emulation again.
        waitFor(() -> runItem().getText().equals("Start emulation"));
    }

    /** The lines of the trace window's list. */
    static List<String> traceLines() throws Exception {
        List<String> lines = new ArrayList<>();
        onEdt(() -> { }); // Trace.log adds its line later on the event thread
        onEdt(() -> {
            // The list model is read on the event thread, after the lines queued by earlier log
            // calls.
            ListModel<?> model = find(window(Trace.class), JList.class).getModel();
            for (int i = 0; i < model.getSize(); i++) {
                lines.add(String.valueOf(model.getElementAt(i)));
            }
        });
        return lines;
    }
}
