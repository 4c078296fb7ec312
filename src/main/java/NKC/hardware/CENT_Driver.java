/*
 * Maps two consecutive byte ports onto a CENT printer model through the shared handler table. The
 * first port latches a data byte and reads it back; the second reads status and takes the strobe.
 * Printing one character needs two writes in order, data first and strobe second. Word and long
 * accesses read 0, and their writes are dropped.
 */
package NKC.hardware;

import NKC.memory.Address;
import NKC.memory.MemoryHandler;
import NKC.memory.MemorySpace;

/**
 * Driver class for the CENT hardware Implements the CENT hardware ports.
 * Stores interface between CPU and CENT class 
 * 
 * @see CENT
 * @see CENT_Frame
 */
public class CENT_Driver implements MemoryHandler {

    /** address handler */
    protected final Address[] handlers;
    /** base address */
    protected int baseAddress;
    /** Main class */
    protected CENT cent;
    
    /**
     * Constructor
     *
     * @param cent CENT
     * @param hnd address handler
     */
    public CENT_Driver(CENT cent, Address[] hnd) {
        handlers = hnd;
        this.cent = cent;
    }

    @Override
    public void register(int base) {
        // The base is masked before indexing, so the handlers sit at the masked base and at the
        // masked base plus one.
        baseAddress = base & MemorySpace.getAddrMask();
        int addr = baseAddress;

        Address hw;

        // Address 0
        hw = new Address() {

            @Override
            public int getByte(int addr) {
                return cent.getData();
            }

            @Override
            public int getWord(int addr) {
                return 0;
            }

            @Override
            public int getLong(int addr) {
                return 0;
            }

            @Override
            public void setByte(int addr, int value) {
                // Only stores the byte; nothing reaches the buffer until a strobe arrives.
                cent.setData(value);
            }

            @Override
            public void setWord(int addr, int value) {
            }

            @Override
            public void setLong(int addr, int value) {
            }
        };
        handlers[addr] = hw;

        // Address 1
        addr++;
        hw = new Address() {

            @Override
            public int getByte(int addr) {
                return cent.getStatus();
            }

            @Override
            public int getWord(int addr) {
                return 0;
            }

            @Override
            public int getLong(int addr) {
                return 0;
            }

            @Override
            public void setByte(int addr, int value) {
                // A value with bit 0 clear appends the latched byte: writing 0x41 to the data port
                // and then 0x00 here adds A, 0x01 here adds nothing, and a second 0x00 adds A
                // again.
                cent.setStrobe(value);
            }

            @Override
            public void setWord(int addr, int value) {
            }

            @Override
            public void setLong(int addr, int value) {
            }
        };
        handlers[addr] = hw;
    }

    @Override
    public String toString() {
        return "CENT";
    }

}
