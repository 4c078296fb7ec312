// Stand-in for the 68000 CPU library: the 68008, the same core as the 68000 with an 8-bit data
// bus, so every bus word costs twice the clock cycles.
package m68k.cpu;

public class MC68008 extends MC68000 {
    public MC68008() {
        wordCycles = 8;
    }

    @Override
    public String getProcessorNameShort() {
        return "68008";
    }
}
