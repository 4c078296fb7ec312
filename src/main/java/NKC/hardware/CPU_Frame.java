/*
 * Renders a read-only HTML snapshot of a 68k CPU's registers into a text pane, marking in red each
 * value that differs from the last rendered snapshot and showing each clear condition flag as a
 * gray lowercase letter. updateDisplay rebuilds the shared buffer row by row, pairing Dn and An
 * with PC, SSP, USP, SR and the flags on some rows, optionally adds the disassembled instruction
 * at PC, then copies every register into the backup fields so the next render compares against
 * what was just shown. A CPU_Frame_Thread calls updateDisplay at the configured frame rate, and
 * startThread and stopThread create and end that thread.
 */
package NKC.hardware;

import NKC.Frame;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import m68k.cpu.Cpu;
import m68k.cpu.DisassembledInstruction;
import m68k.cpu.Instruction;

/**
 * The Frame for the CPU hardware device.
 * Shows the data and address registers, PC, SSP, USP, SR, the flags and
 * optionally the disassembled next instruction.
 *
 * Frame Size: 512x256
 * Font: "Andale Mono", 12pt
 * Modified registers: red, absent flags: gray
 */
public final class CPU_Frame extends JPanel implements Frame {

    /**
     * Source of every displayed value; null until a constructor taking a Cpu or attachCPU sets it,
     * and while null updateDisplay shows nothing.
     */
    protected Cpu cpu;
    protected CPU_Frame_Thread thread;
    /**
     * Updates per second; the update thread sleeps 1000 / framerate ms between renders, so 25
     * gives 40 ms.
     */
    protected int framerate = 25;
    protected boolean withInst = true;
    /**
     * Register values as of the last render, indexed 0 to 7; they start at zero, so every nonzero
     * register is red on the first render.
     */
    protected int[] backup_data_regs = new int[8];
    protected int[] backup_addr_regs = new int[8];
    protected int backup_pc;
    protected int backup_sr;
    protected int backup_ssp;
    protected int backup_usp;
    /**
     * Reused for every render and cleared at the start of each rebuild.
     */
    private final StringBuilder buffer = new StringBuilder();
    private final String highlightStartTag = "<font color=red>";
    private final String highlightEndTag = "</font>";
    private final String newlineTag = "<br>";
    private final JTextPane cpuDisplay = new JTextPane();
    

    public CPU_Frame() {
        cpuDisplay.setEditable(false);
        cpuDisplay.setFocusable(false);
        cpuDisplay.setFont(new Font("Andale Mono", Font.PLAIN, 12));
        // HTML content type makes the pane interpret the font and br tags the buffer is built
        // from.
        cpuDisplay.setContentType("text/html");

        this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        // Two-pixel gap above the pane.
        this.add(Box.createRigidArea(new Dimension(0, 2)));
        this.add(cpuDisplay);

        // The thread is only created here; nothing updates until startThread is called.
        this.thread = new CPU_Frame_Thread(this, this.framerate);
    }
    
    public CPU_Frame(Cpu cpu) {
        // Chaining to this() sets up the pane and the thread before the Cpu is stored.
        this();
        this.cpu = cpu;
    }
    
    public CPU_Frame(Cpu cpu, int framerate) {
        this();
        this.cpu = cpu;
        // Forwards the rate to the thread already created by this().
        this.setFrameRate(framerate);
    }
    
    public void attachCPU(Cpu cpu) {
        this.cpu = cpu;
        // Renders at once, though only if the PC differs from the last rendered PC.
        this.updateDisplay();
    }
    
    /**
     * Enables or disables the disassembled display of the next instruction.
     * 
     * @param value boolean value
     */
    public void setWithDisassembly(boolean value) {
        this.withInst = value;
    }

    /**
     * Sets the framerate for this Frame, i.e. how often should the debugger 
     * frame updated per second.
     * 
     * @param framerate Value of framerates per second.
     */
    @Override
    public void setFrameRate(int framerate) {
        this.framerate = framerate;
        // After stopThread the thread is null, so the rate is only stored and used when
        // startThread builds the next thread.
        if (this.thread != null) this.thread.setFrameRate(framerate);
    }

    /**
     * Starts the automatic update of this Frame.
     */
    @Override
    public void startThread() {
        // Rebuilds the thread after stopThread, since a Java Thread can be started only once.
        if (this.thread == null) {
            this.thread = new CPU_Frame_Thread(this, this.framerate);
        }
        this.thread.start();
    }

    /**
     * Stops the automatic update of this Frame.
     */
    @Override
    public void stopThread() {
        if (this.thread != null) {
            // An interrupt during the thread's sleep breaks its run loop.
            this.thread.interrupt();
            while (this.thread.isAlive());
            // Clearing the reference lets a later startThread create a fresh thread.
            this.thread = null;
        }
    }

    /**
     * Renders the content of the CPU registers to the text pane.
     */
    @Override
    public void updateDisplay() {
        // Exceptions from the Cpu calls, such as when no Cpu is attached, are caught below and
        // leave the previous text shown.
        try {
            final int akt_pc = this.cpu.getPC();

            // The PC is the only change trigger: if registers change while the PC stays the same,
            // the pane keeps its old text until the PC moves.
            if (akt_pc != this.backup_pc) {
                this.buffer.delete(0, this.buffer.length());
                this.buffer.append("<html>");
                this.appendDataAddrReg(0);
                this.appendPC();
                this.buffer.append(this.newlineTag);

                this.appendDataAddrReg(1);
                this.buffer.append(this.newlineTag);

                this.appendDataAddrReg(2);
                this.appendSSP();
                this.buffer.append(this.newlineTag);

                this.appendDataAddrReg(3);
                this.appendUSP();
                this.buffer.append(this.newlineTag);

                this.appendDataAddrReg(4);
                this.buffer.append(this.newlineTag);

                this.appendDataAddrReg(5);
                this.appendSR();
                this.buffer.append(this.newlineTag);

                this.appendDataAddrReg(6);
                this.buffer.append(this.newlineTag);

                this.appendDataAddrReg(7);
                this.appendFlags();
                this.buffer.append(this.newlineTag);

                if (this.withInst) {
                    // Passes the PC read above so the disassembly matches the PC the rebuild was
                    // triggered by.
                    this.appendNextInstruction(akt_pc);
                }
                this.buffer.append("</html>");
                this.cpuDisplay.setText(this.buffer.toString());
                // Taken after setText, so the highlights just shown compare with the previous
                // render and the next render compares with this one.
                this.backupRegisters();
            }
        } catch (Exception e) {
        }
    }
    
    private void appendNextInstruction(int pc) {
        // Looks up the decoder for the instruction at pc and disassembles it from the opcode word
        // read at the same address.
        Instruction i = this.cpu.getInstructionAt(pc);
        DisassembledInstruction di = i.disassemble(pc, this.cpu.readMemoryWord(pc));

        StringBuilder sb = new StringBuilder();
        di.shortFormat(sb);
        // The leading br, after the br ending row 7, leaves an empty line; for pc 0x1000 the line
        // reads "[00001000] " followed by the green mnemonic.
        this.buffer.append(newlineTag).append("[")
                .append(String.format("%08x", pc).toUpperCase()).append("] ")
                .append("<font color=green>").append(sb.toString().toUpperCase())
                .append("</font>");
    }
    
    private void appendDataAddrReg(int reg) {
        // reg is 0 to 7, so one hex digit suffices, e.g. "D3 = ".
        this.buffer.append(String.format("D%01x = ", reg));

        final int akt_data_reg = this.cpu.getDataRegisterLong(reg);

        if (akt_data_reg != this.backup_data_regs[reg]) {
            this.buffer.append(this.highlightStartTag);
        }
        // Eight hex digits with zero padding; a negative int prints as its two's complement, so -1
        // shows as FFFFFFFF.
        this.buffer.append(String.format("%08x", akt_data_reg).toUpperCase());

        if (akt_data_reg != this.backup_data_regs[reg]) {
            this.buffer.append(this.highlightEndTag);
        }

        // Non-breaking spaces keep the column gap, since HTML collapses ordinary whitespace.
        this.buffer.append(String.format("&nbsp; A%01x = ", reg));
        final int akt_addr_reg = this.cpu.getAddrRegisterLong(reg);

        if (akt_addr_reg != this.backup_addr_regs[reg]) {
            this.buffer.append(this.highlightStartTag);
        }
        this.buffer.append(String.format("%08x", akt_addr_reg).toUpperCase());
        if (akt_addr_reg != this.backup_addr_regs[reg]) {
            this.buffer.append(this.highlightEndTag);
        }

        this.buffer.append("   ");
    }

    private void appendPC() {
        this.buffer.append("&nbsp; PC&nbsp; = ");

        // updateDisplay only calls this when the PC differs from backup_pc, so the PC value is
        // normally shown in red.
        final int akt_pc = this.cpu.getPC();

        if (akt_pc != this.backup_pc) {
            this.buffer.append(this.highlightStartTag);
        }
        this.buffer.append(String.format("%08x", akt_pc).toUpperCase());

        if (akt_pc != this.backup_pc) {
            this.buffer.append(this.highlightEndTag);
        }
    }

    private void appendSSP() {
        this.buffer.append("&nbsp; SSP = ");

        final int akt_ssp = this.cpu.getSSP();

        if (akt_ssp != this.backup_ssp) {
            this.buffer.append(this.highlightStartTag);
        }
        this.buffer.append(String.format("%08x", akt_ssp).toUpperCase());

        if (akt_ssp != this.backup_ssp) {
            this.buffer.append(this.highlightEndTag);
        }
    }

    private void appendUSP() {
        this.buffer.append("&nbsp; USP = ");

        final int akt_usp = this.cpu.getUSP();

        if (akt_usp != this.backup_usp) {
            this.buffer.append(this.highlightStartTag);
        }
        this.buffer.append(String.format("%08x", akt_usp).toUpperCase());

        if (akt_usp != this.backup_usp) {
            this.buffer.append(this.highlightEndTag);
        }
    }

    private void appendSR() {
        this.buffer.append("&nbsp; SR&nbsp; = ");

        final int akt_sr = this.cpu.getSR();

        if (akt_sr != this.backup_sr) {
            this.buffer.append(this.highlightStartTag);
        }
        this.buffer.append(String.format("%08x", akt_sr).toUpperCase());

        if (akt_sr != this.backup_sr) {
            this.buffer.append(this.highlightEndTag);
        }
    }
    
    /**
     * The condition codes are the low five SR bits: X 0x10, N 0x08, Z 0x04, V 0x02, C 0x01; for SR
     * 0x2704, 0x2704 & 0x1F is 0x04, so only Z shows uppercase and x, n, v, c are gray.
     */
    private void appendFlags() {
        final int flags = this.cpu.getSR();

        this.buffer.append("&nbsp; FLG = ");

        // Die Flags farbig darstellen.
        if ((flags & 0x10) == 0x10) {
            this.buffer.append("X");
        }
        else {
            this.buffer.append("<font color=gray>x</font>");
        }

        if ((flags & 0x08) == 0x08) {
            this.buffer.append("N");
        }
        else {
            this.buffer.append("<font color=gray>n</font>");
        }

        if ((flags & 0x04) == 0x04) {
            this.buffer.append("Z");
        }
        else {
            this.buffer.append("<font color=gray>z</font>");
        }

        if ((flags & 0x02) == 0x02) {
            this.buffer.append("V");
        }
        else {
            this.buffer.append("<font color=gray>v</font>");
        }

        if ((flags & 0x01) == 0x01) {
            this.buffer.append("C");
        }
        else {
            this.buffer.append("<font color=gray>c</font>");
        }

    }

    /**
     * Make a copy of the current state of the CPU registers, will be later used to 
     * find out whether a register has been modified or not.
     */
    private void backupRegisters() {
        // Fills both arrays for all eight register numbers, matching the indices appendDataAddrReg
        // compares against.
        for (int i = 0; i < 8; i++) {
            this.backup_data_regs[i] = this.cpu.getDataRegisterLong(i);
            this.backup_addr_regs[i] = this.cpu.getAddrRegisterLong(i);
        }
        this.backup_pc = this.cpu.getPC();
        this.backup_sr = this.cpu.getSR();
        this.backup_ssp = this.cpu.getSSP();
        this.backup_usp = this.cpu.getUSP();
    }

    @Override
    public int getMinWidth() {
        // Minimum and maximum are the same constant, so the layout gets a fixed width; height
        // below works the same way.
        return SINGLE_WIDTH;
    }

    @Override
    public int getMaxWidth() {
        return SINGLE_WIDTH;
    }

    @Override
    public int getAktWidth() {
        // Actual Swing width, which may differ from the fixed limits.
        return this.getWidth();
    }

    @Override
    public int getMinHeight() {
        return SINGLE_HEIGHT;
    }

    @Override
    public int getMaxHeight() {
        return SINGLE_HEIGHT;
    }

    @Override
    public int getAktHeight() {
        return this.getHeight();
    }
}
