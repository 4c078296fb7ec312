/*
 * Maps the PROMER onto three consecutive slots of the shared handler table, starting at the masked
 * base address. Only byte accesses reach the PROMER: base+0 reads and writes the data byte, base+1
 * reads the busy status and writes the low address byte, and base+2 writes the high address byte
 * with its control bits. Word and long reads return 0, and their writes are ignored. Programming
 * one byte takes byte writes of the data, then the LSB, then the MSB with bit 5 set.
 */
package NKC.hardware;

import NKC.memory.Address;
import NKC.memory.MemoryHandler;
import NKC.memory.MemorySpace;

/**
 * Anbindung des PROMER's an den Adressbus.
 */
public class PROMER_Driver implements MemoryHandler
{

    protected final Address[] handlers;
    protected int baseAddress;
    protected PROMER promer;
    
    /**
     * Konstruktor.
     * @param promer Referenz auf den PROMER
     */
    public PROMER_Driver(PROMER promer, Address[] hnd)
    {
        this.handlers = hnd;
        this.promer = promer;
    }
    
    /**
     * Registriert PROMER im Speicher.
     * @param base Basisadresse des PROMER's im Speicher.
     */
    @Override
    public void register(int base)
    {
        // The masked base is used directly as the index into handlers, so base through base+2 must
        // lie inside the table.
        baseAddress = base & MemorySpace.getAddrMask();
        
        int addr = baseAddress;
        
        //Basis+0: Datenregister
        Address hw = new Address()
            {
                @Override
                public int getByte(int addr){return promer.readDATA();}
                @Override
                public int getWord(int addr){return 0;}
                @Override
                public int getLong(int addr){return 0;}
                @Override
                public void setByte(int addr, int value){promer.writeDATA(value);}
                @Override
                public void setWord(int addr, int value){}
                @Override
                public void setLong(int addr, int value){}
            };
        // Each handler is stored before addr advances, which places the three handlers at base,
        // base+1 and base+2.
        handlers[addr++] = hw;
        
        //Basis+1: Status lesen / LSB schreiben
        hw = new Address()
            {
                // Status reads 1 from an MSB write with bit 5 set until the next MSB write with
                // bit 5 clear, and 0 otherwise.
                @Override
                public int getByte(int addr){return promer.readSTATUS();}
                @Override
                public int getWord(int addr){return 0;}
                @Override
                public int getLong(int addr){return 0;}
                @Override
                public void setByte(int addr, int value){promer.writeLSB(value);}
                @Override
                public void setWord(int addr, int value){}
                @Override
                public void setLong(int addr, int value){}
            };
        handlers[addr++] = hw;
        
        //Basis+2: MSB und Steuerbits schreiben
        hw = new Address()
            {
                @Override
                public int getByte(int addr){return 0;}
                @Override
                public int getWord(int addr){return 0;}
                @Override
                public int getLong(int addr){return 0;}
                // With bit 5 set and the PROMER not busy, this stores the data byte at the address
                // built from MSB and LSB. The MSB must be written again with bit 5 clear before
                // another write can start.
                @Override
                public void setByte(int addr, int value){promer.writeMSB(value);}
                @Override
                public void setWord(int addr, int value){}
                @Override
                public void setLong(int addr, int value){}
            };
        handlers[addr] = hw;   
    }
    
    /** Gibt an, dass es sich um eine PROMER-Hardware handelt.*/
    @Override
    public String toString() {return "PROMER";}
}
