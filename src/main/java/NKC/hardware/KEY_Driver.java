/*
 * Places two Address handlers for the KEY into the shared handler table. The slot at the masked
 * base address returns the key code, and the next slot returns the switch state. Writes to both
 * slots are ignored. Reading the switches through either slot removes the front key from the KEY's
 * queue.
 */
package NKC.hardware;

import NKC.memory.Address;
import NKC.memory.MemoryHandler;
import NKC.memory.MemorySpace;

/**
 * Anbindung des KEY's an den Adressbus.
 */
public class KEY_Driver implements MemoryHandler {
    
    protected final Address[] handlers;
    protected int baseAddress;
    protected KEY key;
    
    /**
     * Konstruktor.
     * @param key Referenz auf den KEY
     */
    public KEY_Driver(KEY key, Address[] hnd) 
    {
        this.handlers = hnd;
        this.key = key;
    }
    
    /**
     * Registriert KEY im Speicher.
     * @param base Basisadresse des KEY's im Speicher.
     */
    @Override
    public void register(int base)
    {
        // The masked base is used directly as the index into handlers, so both base and base+1
        // must lie inside the table.
        baseAddress = base & MemorySpace.getAddrMask();
        
        int addr = baseAddress;
        
        //Basis+0: Tastaturcode
        Address hw = new Address()
            {
                @Override
                public int getByte(int addr){return key.getKey();}
                @Override
                public int getWord(int addr){
                    // The key code goes in the high byte and the switches in the low byte. The
                    // left operand is evaluated first, so the code returned is the one that
                    // getSwitch then removes.
                    return (key.getKey() << 8) | key.getSwitch(); 
                }
                @Override
                public int getLong(int addr){
                    // The key code goes in bits 31..24 and the switches in bits 23..16, with the
                    // low word zero. An empty queue puts 0x80 at the top and makes the value
                    // negative.
                    return (key.getKey() << 24) | (key.getSwitch() << 16); 
                }
                @Override
                public void setByte(int addr, int value){}
                @Override
                public void setWord(int addr, int value){}
                @Override
                public void setLong(int addr, int value){}
            };
        // The post-increment stores this handler at base, then moves addr on so the switch handler
        // lands at base+1.
        handlers[addr++] = hw;
        
        //Basis+1: virtuelle Schalter
        hw = new Address()
            {
                @Override
                public int getByte(int addr){return key.getSwitch();}
                @Override
                public int getWord(int addr){
                    return key.getSwitch(); 
                }
                @Override
                public int getLong(int addr){
                    return key.getSwitch(); 
                }
                @Override
                public void setByte(int addr, int value){}
                @Override
                public void setWord(int addr, int value){}
                @Override
                public void setLong(int addr, int value){}
            };
        handlers[addr] = hw;        
    }
    
    /** Gibt an, dass es sich um eine KEY-Hardware handelt.*/
    @Override
    public String toString() {return "KEY";}
}
