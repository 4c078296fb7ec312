/*
 * Connects an m68k Cpu to a MemorySpace and maps each peripheral into the I/O area. Each device is
 * wrapped in a driver MemoryHandler and registered at a base address, so CPU accesses to that
 * address reach the device. Execution runs either freely on a CPU_Thread or one step at a time on
 * the caller's thread. The breakpoint list is shared by reference with every thread that is
 * created. Tracing writes disassembled instructions to a Trace window. The expected order is:
 * construct, attach memory and devices, then start, step or reset. Single steps are refused while
 * the thread is RUNNABLE.
 */
package NKC;

import NKC.hardware.BANKBOOT;
import NKC.hardware.BANKBOOT_Driver;
import NKC.hardware.CAS;
import NKC.hardware.CAS_Driver;
import NKC.hardware.CENT;
import NKC.hardware.CENT_Driver;
import NKC.hardware.CPU_Thread;
import NKC.hardware.FLO2;
import NKC.hardware.FLO2_Driver;
import NKC.hardware.GDP64K;
import NKC.hardware.GDP64K_Driver;
import NKC.hardware.KEY;
import NKC.hardware.KEY_Driver;
import NKC.hardware.PROMER;
import NKC.hardware.PROMER_Driver;
import NKC.hardware.SOUND;
import NKC.hardware.SOUND_Driver;
import NKC.hardware.UHR;
import NKC.hardware.UHR_Driver;
import NKC.memory.MemoryHandler;
import NKC.memory.MemorySpace;

import java.util.ArrayList;

import m68k.cpu.Cpu;
import m68k.cpu.DisassembledInstruction;
import m68k.cpu.Instruction;

public class Emulation {
    public final Controller controller;
    private final Cpu    cpu;
    private final MemorySpace mem;
    private BANKBOOT bankboot;
    private GDP64K gdp;
    private KEY key;
    private CAS cas;
    private PROMER promer;
    private FLO2 flo;
    private CENT cent;
    private UHR uhr;
    private SOUND sound;

    /**
     * The same list object is passed to every CPU_Thread, so breakpoints added or removed later
     * also apply to threads that already exist.
     */
    private final ArrayList<Integer> breakpoints;
    /**
     * This field stays null until ensureThread first runs. A terminated thread is replaced rather
     * than reused, because a Java Thread can be started only once.
     */
    protected CPU_Thread cpu_thread;
    /**
     * Clock of the CPU in Hz, handed to every CPU_Thread that is created.
     */
    private int frequency;

    private Trace trace;
    /**
     * Tracing starts out enabled, so the first single step opens a Trace window.
     */
    private boolean traceEnabled = true;

    // Constructor
    public Emulation(Cpu cpu, MemorySpace mem, Controller control) {
        this.cpu = cpu;
        this.mem = mem;
        controller = control;
        // The address space is set here, so every CPU access goes through mem. Devices attached
        // later become visible because they register with this same mem.
        this.cpu.setAddressSpace(mem);
        breakpoints = new ArrayList<>();
        frequency = cpu.getNominalFrequency();
        trace = null;
        cpu_thread = null;
    }

    // RAM
    public void attachRAM(int startaddress, int endaddress) {
        mem.setRAM(startaddress, endaddress);
    }

    // ROM
    public void attachROM(int startaddress, int endaddress, String filename) {
        mem.setROM(startaddress, endaddress, filename);
    }

    // BANKBOOT: Must be hooked up to IO
    public void attachBANKBOOT(BANKBOOT bankboot, int baseaddress) {
        this.bankboot = bankboot;
        this.bankboot.setBaseAddr(baseaddress);
        // The driver receives the device and mem.mainhandlers. setIO then maps it at the base
        // address. All the attach methods below follow this pattern.
        MemoryHandler bankdrv = new BANKBOOT_Driver(this.bankboot, mem.mainhandlers);
        mem.setIO(baseaddress, bankdrv);
    }

    public void attachBANKBOOT(BANKBOOT bankboot) {
        // Default BASE address
        attachBANKBOOT(bankboot, BANKBOOT.DEFAULT_ADDR);
    }

    public BANKBOOT getBANKBOOT() {
        return(bankboot);
    }

    // GDP64K: Must be hooked up to IO
    public void attachGDP(GDP64K gdp, int baseaddress) {
        this.gdp = gdp;
        this.gdp.setBaseAddr(baseaddress);
        MemoryHandler gdpdrv = new GDP64K_Driver(this.gdp, mem.mainhandlers);
        mem.setIO(baseaddress, gdpdrv);
    }

    public void attachGDP(GDP64K gdp) {
        // Default BASE address
        attachGDP(gdp, GDP64K.DEFAULT_ADDR);
    }

    public GDP64K getGDP() {
        return(gdp);
    }

    // KEY: Must be hooked up to IO
    public void attachKEY(KEY key, int baseaddress) {
        this.key = key;
        key.setBaseAddr(baseaddress);
        MemoryHandler keydrv = new KEY_Driver(this.key, mem.mainhandlers);
        mem.setIO(baseaddress, keydrv);
    }

    public void attachKEY(KEY key) {
        // Default BASE address
        attachKEY(key, KEY.DEFAULT_ADDR);
    }

    public KEY getKEY() {
        return(key);
    }

    // CAS: Must be hooked up to IO
    public void attachCAS(CAS cas, int baseaddress) {
        this.cas = cas;
        this.cas.setBaseAddr(baseaddress);
        MemoryHandler casdrv = new CAS_Driver(this.cas, mem.mainhandlers);
        mem.setIO(baseaddress, casdrv);
    }

    public void attachCAS(CAS cas) {
        // Default BASE address
        attachCAS(cas, CAS.DEFAULT_ADDR);
    }

    public CAS getCAS() {
        return(cas);
    }

    // CENT: Must be hooked up to IO
    public void attachCENT(CENT cent, int baseaddress) {
        this.cent = cent;
        cent.setBaseAddr(baseaddress);
        MemoryHandler centdrv = new CENT_Driver(this.cent, mem.mainhandlers);
        mem.setIO(baseaddress, centdrv);
    }

    public void attachCENT(CENT cent) {
        // Default BASE address
        attachCENT(cent, CENT.DEFAULT_ADDR);
    }

    public CENT getCENT() {
        return(cent);
    }

    // PROMER: Must be hooked up to IO
    public void attachPROMER(PROMER promer, int baseaddress) {
        this.promer = promer;
        promer.setBaseAddr(baseaddress);
        MemoryHandler promerdrv = new PROMER_Driver(this.promer, mem.mainhandlers);
        mem.setIO(baseaddress, promerdrv);
    }

    public void attachPROMER(PROMER promer) {
        // Default BASE address
        attachPROMER(promer, PROMER.DEFAULT_ADDR);
    }

    public PROMER getPROMER() {
        return(promer);
    }

    // FLO2: Must be hooked up to IO
    public void attachFLO2(FLO2 flo, int baseaddress) {
        this.flo = flo;
        flo.setBaseAddr(baseaddress);
        MemoryHandler flodrv = new FLO2_Driver(this.flo, mem.mainhandlers);
        mem.setIO(baseaddress, flodrv);
    }

    // FLO2: Must be hooked up to IO
    public void attachFLO2(FLO2 flo) {
        // Default BASE address
        attachFLO2(flo, FLO2.DEFAULT_ADDR);
    }

    public FLO2 getFLO2() {
        return(flo);
    }
    
    // UHR: Must be hooked up to IO
    public void attachUHR(UHR uhr, int baseaddress) {
        this.uhr = uhr;
        uhr.setBaseAddr(baseaddress);
        MemoryHandler uhrdrv = new UHR_Driver(this.uhr, mem.mainhandlers);
        mem.setIO(baseaddress, uhrdrv);
    }

    // UHR: Must be hooked up to IO
    public void attachUHR(UHR uhr) {
        // Default BASE address
        attachUHR(uhr, UHR.DEFAULT_ADDR);
    }

    public UHR getUHR() {
        return(uhr);
    }

    // SOUND: Must be hooked up to IO
    public void attachSOUND(SOUND sound, int baseaddress) {
        this.sound = sound;
        sound.setBaseAddr(baseaddress);
        MemoryHandler sounddrv = new SOUND_Driver(this.sound, mem.mainhandlers);
        mem.setIO(baseaddress, sounddrv);
    }

    public void attachSOUND(SOUND sound) {
        // Default BASE address
        attachSOUND(sound, 0xFFFFFF50);
    }

    public SOUND getSOUND() {
        return(sound);
    }

    // Execution control
    private void ensureThread() {
        // A NEW or RUNNABLE thread is kept. Only a missing or TERMINATED thread is replaced with a
        // fresh, unstarted one.
        if (cpu_thread == null)
        {
            cpu_thread = new CPU_Thread(cpu, breakpoints, this);
            cpu_thread.setFrequency(frequency);
        }

        if (cpu_thread.getState() == Thread.State.TERMINATED)
        {
            cpu_thread = new CPU_Thread(cpu, breakpoints, this);
            cpu_thread.setFrequency(frequency);
        }
    }
    
    public void setFrequency(int frequency) {
        this.frequency = frequency;
        if (cpu_thread != null)
        {
            cpu_thread.setFrequency(frequency);
        }
    }

    /**
     * Only a RUNNABLE thread counts as running. A thread in any other state is neither stopped nor
     * restarted here. Only BANKBOOT, KEY, CAS, GDP64K and PROMER are reset, so FLO2, CENT and UHR
     * keep their state across a reset.
     */
    public void reset() {
        ensureThread();
        // Remember active state
        boolean restart = (cpu_thread.getState() == Thread.State.RUNNABLE);
        // Stop execution...
        stopEmulation();

        if (bankboot != null)
        {
            bankboot.reset();
        }

        if (key != null)
        {
            key.reset();
        }

        if (cas != null)
        {
            cas.reset();
        }

        if (gdp != null)
        {
            gdp.reset();
        }

        if (promer != null)
        {
            promer.reset();
        }

        // Reset CPU
        cpu.reset();

        if (restart) {
            // If it was active before the reset, start it
            startEmulation();
        }
    }

    /**
     * Calling this while the emulation is already running does nothing, because only a thread in
     * state NEW is started.
     */
    public void startEmulation() {
        ensureThread();
        if (cpu_thread.getState() == Thread.State.NEW)
        {
            cpu_thread.start();
        }
    }

    /**
     * The caller is blocked until the thread has ended, so a following reset or single step never
     * changes CPU state at the same time as the thread.
     */
    public void stopEmulation() {
        if (cpu_thread == null)
        {
            System.out.println("THREAD IS NOT RUNNING");
            return;
        }

        if (cpu_thread.getState() == Thread.State.RUNNABLE)
        {
            cpu_thread.terminate();
            // This is a busy wait that spins on the caller's thread until the CPU thread reports
            // TERMINATED.
            while (cpu_thread.getState() != Thread.State.TERMINATED) {}
        }
    }

    /**
     * The instruction runs on the caller's thread. ensureThread is only there so the state check
     * has a thread object to look at; the thread is not started. The instruction is logged before
     * it runs, so the trace shows the instruction at the current PC.
     */
    public void singleStepIn() {
        ensureThread();
        if (cpu_thread.getState() == Thread.State.RUNNABLE)
        {
            System.err.println("THREAD IS RUNNING");
            return;
        }
        
        if (traceEnabled) logInstruction();
        cpu.execute();
    }

    public void singleStepOut() {
        ensureThread();
        if (cpu_thread.getState() == Thread.State.RUNNABLE)
        {
            System.err.println("THREAD IS RUNNING");
            return;
        }
        
        // singleStepOut runs until the call level drops below its starting value. For example,
        // from level 3 it keeps executing while the level is 3 or more and stops after the
        // instruction that brings it to 2. Breakpoints are not checked inside this loop.
        int level = cpu.getCallLevel(); 
        while (cpu.getCallLevel() >= level)
        {
            if (traceEnabled) logInstruction();
            cpu.execute();
        }
        // The loop always runs at least once, because the level starts equal to itself. So if
        // tracing is on, logInstruction has already created trace before advance is called.
        if (traceEnabled) trace.advance();
    }

    public void singleStepOver() {
        ensureThread();
        if (cpu_thread.getState() == Thread.State.RUNNABLE)
        {
            System.err.println("THREAD IS RUNNING");
            return;
        }
        
        // The first instruction always runs. Only if it raised the call level, for example from 2
        // to 3 on a subroutine call, does the loop continue until the level is back at 2. If the
        // instruction lowers the level instead, the loop is skipped.
        int level = cpu.getCallLevel(); 
        if (traceEnabled) logInstruction();
        cpu.execute();
        while (cpu.getCallLevel() > level)
        {
            if (traceEnabled) logInstruction();
            cpu.execute();
        }
        if (traceEnabled) trace.advance();
    }

    private boolean indentLog = Constants.TRACE_INDENT_LOG;
    public void setLogIndentation(boolean indent) {
        indentLog = indent;
    }

    public void startTrace() {
        // The & operator evaluates both sides, which is harmless because both operands are plain
        // booleans. A Trace passed in through setTraceScreen is reused rather than replaced.
        if (trace == null & traceEnabled) trace = new Trace();
        if (trace == null) return;
        // The window is placed at x 2000, y 0 with a size of 600 by 1400, no matter how large the
        // screen is.
        trace.setBounds(2000, 0, 600, 1400);
        trace.setVisible(true);
    }

    public void setTraceScreen(Trace logger) {
        trace = logger;
    }

    public void setTraceState(boolean state) {
        traceEnabled = state;
        // The flag is stored and an existing trace window is shown again, whatever the new value
        // of the flag.
        startTrace();
    }

    /**
     * logInstruction reads the opcode word at PC and asks the CPU for the matching Instruction. It
     * disassembles it, indents the text by call level when indentLog is set, and sends the
     * upper-cased text to trace.
     */
    public void logInstruction() {
        // If we are not yet tracing...
        if (trace == null && traceEnabled) startTrace();

        int pc = cpu.getPC();
        int op = mem.readWord(pc);
        int lv = cpu.getCallLevel();
        StringBuilder buffer = new StringBuilder();
        Instruction i = cpu.getInstructionAt(pc);
        DisassembledInstruction di = i.disassemble(pc, op);
        if (indentLog) {
            di.formatInstruction(buffer, lv);
        }
        else {
            di.formatInstruction(buffer);
        }
        trace.log(buffer.toString().toUpperCase());
    }

    // Debugging
    public void addBreakpoint(int address) {
        // Duplicate addresses are ignored. The int is boxed to an Integer, and contains compares
        // by value.
        if (!breakpoints.contains(address))
        {
            breakpoints.add(address);
        }
    }

    public void removeBreakpoint(int address) {
        if (breakpoints.contains(address))
        {
            // Integer.valueOf is needed to select remove(Object). A plain int would select
            // remove(int index); for example, address 0x1000 would then try to remove the entry at
            // index 4096.
            breakpoints.remove(Integer.valueOf(address));
        }
    }

    public void removeBreakpoints() {
        breakpoints.clear();
    }

    // Patch memory
    public void patchByte(int address, int value) {
        mem.patchByte(address, value);
    }

    public void patchWord(int address, int value) {
        mem.patchWord(address, value);
    }

    public void patchNOP(int address) {
        // 0x4E71 is the 68000 NOP opcode, one word long.
        patchWord(address, 0x4E71);
    }

    public void patchNOP(int address, int count) {
        // Patch requested number of NOP instructions at given address
        for (int i=0; i<count; i++, address+=2) {
            patchWord(address, 0x4E71);
        }
    }

    public void patchString(int address, String str) {
        // One byte is written per char and no terminator is added. For example, "AB" at 0x100
        // writes 0x41 at 0x100 and 0x42 at 0x101.
        for (int i=0; i<str.length(); i++)
        {
            patchByte(address, str.charAt(i));
            address++;
        }
    }

}
