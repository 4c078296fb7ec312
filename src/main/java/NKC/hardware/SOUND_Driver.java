/*
 * Maps the sound chip into the emulated address space at two consecutive addresses: the base
 * address holds the register latch, and base + 1 holds the data of the selected register. A
 * program first writes a register number to the base and then reads or writes the value at base +
 * 1. Only byte accesses reach the chip; word and long reads return 0, and word and long writes are
 * ignored.
 */
package NKC.hardware;

import NKC.memory.Address;
import NKC.memory.MemoryHandler;
import NKC.memory.MemorySpace;

/**
 * Registriert Sound-Chip (AY-3-8910) im NKC.
 */
public class SOUND_Driver implements MemoryHandler {

    /**
     * Handler table indexed by address, supplied by the caller; register fills two of its entries.
     */
    protected final Address[] handlers;
    protected int baseAddress;
    protected SOUND sound; // reference to real sound object

    public SOUND_Driver(SOUND sound, Address[] hnd) {
        handlers = hnd; // contains memory handlers used for the sound chip
        this.sound = sound;
    }

    // ---------------------------------------------------------------------
    // MemoryHandler interface
    // ---------------------------------------------------------------------
    // the following are the methods used for in the MemoryHandler interface

    @Override
    public void register(int base) {

        // The base is masked to the address space's range before it is used as an index.
        baseAddress = base & MemorySpace.getAddrMask();
        // Registrierung auf 2 Adressen
        int addr = baseAddress; // Adressregister
        Address hw = new Address() {
            @Override
            public int getByte(int addr) { // ausgewähltes Register
                return sound.getAddress();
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
                sound.setAddress(value);
            }

            @Override
            public void setWord(int addr, int value) {
            }

            @Override
            public void setLong(int addr, int value) {
            }
        };
        handlers[addr] = hw;

        addr = baseAddress + 1; // Adresse + 1 (Datenregister)
        hw = new Address() {
            @Override
            public int getByte(int addr) { // Inhalt des ausgewählten Registers
                return sound.getData();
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
                // Goes to whichever register was last latched through the base address.
                sound.setData(value);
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

    // used for debugging
    @Override
    public String toString() {
        return "SOUND";
    }

} // end of class SOUND_Driver
