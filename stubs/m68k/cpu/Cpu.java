// Stand-in for the 68000 CPU library: the processor interface the emulator drives.
// MC68000 implements it; see Decoder for the supported subset of the instruction set.
package m68k.cpu;

import m68k.memory.AddressSpace;

public interface Cpu {
    void setAddressSpace(AddressSpace memory);

    /** Supervisor mode, SR 0x2700, SSP from the long at 0, PC from the long at 4, call level 0. */
    void reset();

    /** Runs one instruction and returns an estimate of its clock cycles. */
    int execute();

    int getPC();

    int readMemoryWord(int address);

    /** Raised by JSR and BSR, lowered by RTS. */
    int getCallLevel();

    Instruction getInstructionAt(int address);

    int getDataRegisterLong(int n);

    int getAddrRegisterLong(int n);

    int getSSP();

    int getUSP();

    int getSR();

    int getNominalFrequency();

    String getProcessorNameShort();
}
