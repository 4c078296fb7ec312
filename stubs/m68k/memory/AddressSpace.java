// Stand-in for the 68000 CPU library: the memory interface through which the CPU reads and
// writes. Addresses are passed as 32-bit ints; the implementation masks them as it needs.
package m68k.memory;

public interface AddressSpace {
    void reset();

    int getStartAddress();

    int getEndAddress();

    int size();

    int readByte(int addr);

    int readWord(int addr);

    int readLong(int addr);

    void writeByte(int addr, int value);

    void writeWord(int addr, int value);

    void writeLong(int addr, int value);

    int internalReadByte(int addr);

    int internalReadWord(int addr);

    int internalReadLong(int addr);

    void internalWriteByte(int addr, int value);

    void internalWriteWord(int addr, int value);

    void internalWriteLong(int addr, int value);
}
