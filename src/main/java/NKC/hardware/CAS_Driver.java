/*
 * Maps two consecutive byte ports onto a CAS model by storing Address handlers in the shared
 * handler table. The first port reads status and writes control, and the second reads and writes
 * tape data. Only byte access reaches the model: word and long reads give 0, and their writes are
 * dropped. register must run before either port responds.
 */
package NKC.hardware;

import NKC.memory.Address;
import NKC.memory.MemoryHandler;
import NKC.memory.MemorySpace;

/**
 * Driver class for the CAS hardware Implements the CAS hardware ports.
 * Stores interface between CPU and CAS class 
 * 
 * @see CAS
 * @see CAS_Frame
 */
public class CAS_Driver implements MemoryHandler {

    /** address handler */
    protected final Address[] handlers;
    /** base address */
    protected int baseAddress;
    /** Main class */
    protected CAS cas;
    
    /**
     * Constructor
     *
     * @param cas CAS
     * @param hnd address handler
     */
    public CAS_Driver(CAS cas, Address[] hnd) {
        handlers = hnd;
        this.cas = cas;
    }

    @Override
    public void register(int base) {
        // The base is masked to the memory space's address width before it is used as an index, so
        // the filled table slots are the masked base and the one after it.
        baseAddress = base & MemorySpace.getAddrMask();
        int addr = baseAddress;

        Address hw;

        // Address 0
        hw = new Address() {

            @Override
            public int getByte(int addr) {
                return cas.readStatus();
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
                cas.writeControl(value);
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
                // Each read advances the CAS read pointer, so every byte read from this port
                // consumes one tape byte; once the buffer is empty or used up it gives 0.
                return cas.readData();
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
                cas.writeData(value);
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
        return "CAS";
    }

}
