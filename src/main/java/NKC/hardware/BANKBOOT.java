/*
 * Keeps the base address for the boot-bank port and passes disable and reset requests on to the
 * shared MemorySpace, which holds the bank state itself.
 */
package NKC.hardware;

import NKC.Controller;
import NKC.Hardware;
import NKC.memory.MemorySpace;

public class BANKBOOT implements Hardware {

    // Default Hardware Memory Address Range
    public static final int DEFAULT_ADDR = -56; // 32 Bit signed value    
    public static final int MIN_ADDR = 0x00000000;
    public static final int MAX_ADDR = 0x00007FFF;

    private final Controller controller;
    private final MemorySpace memory;

    private int baseaddr;

    /**
     * Constructor
     * 
     * @param control
     * @param mem 
     */
    public BANKBOOT(Controller control, MemorySpace mem) {
        this.controller = control;
        this.memory = mem;
    }
    
    public void disable() {
        memory.deactivateBANKBOOT();
    }
    
    @Override
    public void setBaseAddr(int addr) {
        baseaddr = addr;
    }

    @Override
    public int getBaseAddr() {
        return baseaddr;
    }

    @Override
    public void reset() {
        memory.resetBANKBOOT();
    }
}
