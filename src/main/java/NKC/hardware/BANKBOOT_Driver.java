package NKC.hardware;

import NKC.memory.Address;
import NKC.memory.MemoryHandler;
import NKC.memory.MemorySpace;

/**
 * Driver for the BANKBOOT hardware port.
 * A byte write to the port disables the boot PROM.
 * @see BANKBOOT
 * 
 */
public class BANKBOOT_Driver implements MemoryHandler {

    /** address handler */
    protected final Address[] handlers;
    /** base address */
    protected int baseAddress;
    /** Main class */
    protected BANKBOOT bankboot;
    
    /**
     * Constructor
     *
     * @param bankboot
     * @param hnd
     */
    public BANKBOOT_Driver(BANKBOOT bankboot, Address[] hnd) {
        handlers = hnd;
        this.bankboot = bankboot;
    }

    @Override
    public void register(int base) {
        baseAddress = base & MemorySpace.getAddrMask();
        int addr = baseAddress;

        Address hw;

        // Address 0
        hw = new Address() {

            @Override
            public int getByte(int addr) {
                return 0;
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
                bankboot.disable();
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
        return "BANKBOOT";
    }

}
