/*
 * Runs the emulated CPU on its own thread, executing one instruction at a time and busy-waiting so
 * that real elapsed time follows the cycle count times the per-cycle duration. Before each
 * instruction the PC is checked against the shared breakpoint list; on a hit the emulation's
 * controller is told, the instruction is logged and executed, and the loop ends. terminate ends
 * the loop from another thread through the volatile flag, and on exit the run prints its
 * instruction count, time, cycles and effective frequency.
 */
package NKC.hardware;

import NKC.Emulation;

import java.util.ArrayList;

import m68k.cpu.Cpu;
import m68k.cpu.DisassembledInstruction;
import m68k.cpu.Instruction;

public final class CPU_Thread extends Thread {

    private final Cpu cpu;
    private final Emulation emu;
    private final ArrayList<Integer> breakpoints;
    private volatile boolean running;

    // Nanoseconds per clock cycle
    private int duration;

    public CPU_Thread(Cpu cpu, ArrayList<Integer> bp, Emulation emu) {
        super();
        this.cpu = cpu;
        this.emu = emu;
        
        this.breakpoints = bp;

        this.setName("CPUThread");
        this.setPriority(NORM_PRIORITY);

        this.setFrequency(cpu.getNominalFrequency());
    }

    public void terminate() {
        this.running = false;
    }

    public void setFrequency(int frequency) {
        // Integer nanoseconds per cycle: 8,000,000 Hz gives 125 ns.
        this.duration = (1000_000_000 / frequency);
    }

    @Override
    public void run() {
        running = true;
        int inst = 0;
        long clocks = 0;
        long st = System.nanoTime();
        int pc = this.cpu.getPC();
        
        while (running) {
            // contains boxes pc and compares by equals, so it matches the numeric address.
            if (breakpoints.contains(pc)) {
                emu.controller.doBreakpoint();
                emu.controller.showTrace(true);
                emu.logInstruction();
                clocks += cpu.execute();
                pc = this.cpu.getPC();
                // Leaves the loop after executing the breakpoint instruction, which is not counted
                // in inst.
                break;
            } else {
                // execute returns the cycles used; the wait then holds until st plus clocks times
                // duration nanoseconds.
                clocks += cpu.execute();
                while ((System.nanoTime() < st + (clocks * duration))); // Warten auf die nächste Taktflanke...
                inst++;
                pc = this.cpu.getPC();
            }
        }
        final long en = System.nanoTime();
        final long us = (en - st) / 1_000;
        // Effective rate: 8,000,000 clocks over 1,000,000 µs gives 8,000,000 Hz.
        final long hz = ((1_000_000 * clocks) / us);
        System.out.println(inst + " Instructions: " + us + " \u00b5s, " + clocks + " clocks, " + hz + " Hz, akt PC = " + Integer.toHexString(pc).toUpperCase());
    }

    private void logInst() {
        // Disassembling the current instruction
        final int pc = cpu.getPC();
        final int op = cpu.readMemoryWord(pc);
        final int lv = cpu.getCallLevel();

        StringBuilder buffer = new StringBuilder();
        Instruction i = cpu.getInstructionAt(pc);
        DisassembledInstruction di = i.disassemble(pc, op);
        // Formats the disassembly using the CPU's current call level.
        di.formatInstruction(buffer, lv);
        System.out.println(buffer.toString().toUpperCase());
    }

}
