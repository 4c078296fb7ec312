/*
 * Connects the GDP64K object to the memory map by filling a shared handler array, which is indexed
 * by address. register places one anonymous Address at each of the sixteen addresses from the
 * masked base address upward, and one more at the address 16 below the base, for the page
 * register. Byte accesses call the matching per-register method. Word and long accesses call the
 * generic readWord, readLong, writeWord or writeLong with the register offset; at odd offsets they
 * first print a message to stderr and then still forward the call. The handler array comes in
 * through the constructor, and register has to be called before any of its entries are set.
 */
package NKC.hardware;

import NKC.memory.Address;
import NKC.memory.MemoryHandler;
import NKC.memory.MemorySpace;

public class GDP64K_Driver implements MemoryHandler {

        // Handler für die Register
	protected final Address[] handlers;
	/**
	 * Stays 0 until register runs; it is the masked form of the base passed to register.
	 */
	protected int baseAddress;
        // Grafikprozessor
	protected GDP64K gdp;	

	// -------------------------------------------------------------------------------
	// Konstruktor
	// -------------------------------------------------------------------------------
	public GDP64K_Driver (GDP64K gdp, Address[] hnd) {
		// Keeps a reference to the caller's array, so the entries that register writes are seen by
		// whoever handed the array in.
		this.handlers = hnd;
		this.gdp      = gdp;
	}
        
	// -------------------------------------------------------------------------------
	// register...
	// -------------------------------------------------------------------------------
	@Override
	public void register(int base) {
            
		// The base is ANDed with the memory space's address mask, so any bits outside the mask are
		// dropped before it is used as an index.
		baseAddress = base & MemorySpace.getAddrMask();
                // Massendefinition
		int addr = baseAddress;
		// One variable is reused for each handler. Each anonymous class reads the gdp field when
		// it is called, not when it is created, so a later change to gdp affects every entry.
		Address hw;
                
		// Offset 0x00
		hw = new Address() {
			@Override
			public int getByte(int addr)  	{ return gdp.readGDP64Reg0(); }
			@Override
			public int getWord(int addr)  	{ return gdp.readWord(0); }
			@Override
			public int getLong(int addr)  	{ return gdp.readLong(0); }
			@Override
			public void setByte(int addr, int value)   	{ gdp.writeGDP64Reg0(value); }
			@Override
			public void setWord(int addr, int value)   	{ gdp.writeWord(0, value); }
			@Override
			public void setLong(int addr, int value)   	{ gdp.writeLong(0, value); }
		};
		// Each handler ignores its own addr parameter, which hides the local addr of the same
		// name; the register a handler serves is fixed by the code inside it, not by the address
		// it is called with.
		handlers[addr] = hw;
		// The address moves up by one byte per register, so offset n sits at baseAddress + n.
		addr++;
		// Offset 0x01
		hw = new Address() {
			@Override
			public int getByte(int addr)	{ return gdp.readGDP64Reg1(); }
			// At odd offsets a word or long access is logged and then still forwarded with the odd
			// register number; the access is not blocked.
			@Override
			public int getWord(int addr)	{ System.err.println("GDP Word Zugriff auf 0x01"); return gdp.readWord(1); }
			@Override
			public int getLong(int addr)	{ System.err.println("GDP Long Zugriff auf 0x01"); return gdp.readLong(1); }
			@Override
			public void setByte(int addr, int value) 	{ gdp.writeGDP64Reg1(value); }
			@Override
			public void setWord(int addr, int value) 	{ System.err.println("GDP Word Zugriff auf 0x01"); gdp.writeWord(1, value); }
			@Override
			public void setLong(int addr, int value) 	{ System.err.println("GDP Long Zugriff auf 0x01"); gdp.writeLong(1, value); }
		};
		handlers[addr] = hw;
		addr++;
		// Offset 0x02
		hw = new Address() {
			@Override
			public int getByte(int addr) 	{ return gdp.readGDP64Reg2(); }
			// At even offsets word and long accesses are forwarded without logging, with the
			// register number and not the address: here that number is 2.
			@Override
			public int getWord(int addr)	{ return gdp.readWord(2); }
			@Override
			public int getLong(int addr)	{ return gdp.readLong(2); }
			@Override
			public void setByte(int addr, int value) 	{ gdp.writeGDP64Reg2(value); }
			@Override
			public void setWord(int addr, int value) 	{ gdp.writeWord(2, value); }
			@Override
			public void setLong(int addr, int value) 	{ gdp.writeLong(2, value); }
		};
		handlers[addr] = hw;
		addr++;
		// Offset 0x03
		hw = new Address() {
			@Override
			public int getByte(int addr)	{ return gdp.readGDP64Reg3(); }
			@Override
			public int getWord(int addr)	{ System.err.println("GDP Word Zugriff auf 0x03"); return gdp.readWord(3); }
			@Override
			public int getLong(int addr)	{ System.err.println("GDP Long Zugriff auf 0x03"); return gdp.readLong(3); }
			@Override
			public void setByte(int addr, int value) 	{ gdp.writeGDP64Reg3(value); }
			@Override
			public void setWord(int addr, int value) 	{ System.err.println("GDP Word Zugriff auf 0x03"); gdp.writeWord(3, value); }
			@Override
			public void setLong(int addr, int value) 	{ System.err.println("GDP Long Zugriff auf 0x03"); gdp.writeLong(3, value); }
		};
		handlers[addr] = hw;
		addr++;
		// Offset 0x04
		hw = new Address() {
			@Override
			public int getByte(int addr)	{ return gdp.readGDP64Reg4(); }
			@Override
			public int getWord(int addr)	{ return gdp.readWord(4); }
			@Override
			public int getLong(int addr)	{ return gdp.readLong(4); }
			@Override
			public void setByte(int addr, int value) 	{ gdp.writeGDP64Reg4(value); }
			@Override
			public void setWord(int addr, int value) 	{ gdp.writeWord(4, value); }
			@Override
			public void setLong(int addr, int value) 	{ gdp.writeLong(4, value); }
		};
		handlers[addr] = hw;
		addr++;
		// Offset 0x05
		hw = new Address() {
			@Override
			public int getByte(int addr)	{ return gdp.readGDP64Reg5(); }
			// The odd offsets 0x01 to 0x0F all share this log-then-forward pattern; only the
			// number in the message and the argument change.
			@Override
			public int getWord(int addr)	{ System.err.println("GDP Word Zugriff auf 0x05"); return gdp.readWord(5); }
			@Override
			public int getLong(int addr)	{ System.err.println("GDP Long Zugriff auf 0x05"); return gdp.readLong(5); }
			@Override
			public void setByte(int addr, int value) 	{ gdp.writeGDP64Reg5(value); }
			@Override
			public void setWord(int addr, int value) 	{ System.err.println("GDP Word Zugriff auf 0x05"); gdp.writeWord(5, value); }
			@Override
			public void setLong(int addr, int value) 	{ System.err.println("GDP Long Zugriff auf 0x05"); gdp.writeLong(5, value); }
		};
		handlers[addr] = hw;
		addr++;
		// Offset 0x06
		hw = new Address() {
			@Override
			public int getByte(int addr)	{ return gdp.readGDP64Reg6(); }
			@Override
			public int getWord(int addr)	{ return gdp.readWord(6); }
			@Override
			public int getLong(int addr)	{ return gdp.readLong(6); }
			@Override
			public void setByte(int addr, int value) 	{ gdp.writeGDP64Reg6(value); }
			@Override
			public void setWord(int addr, int value) 	{ gdp.writeWord(6, value); }
			@Override
			public void setLong(int addr, int value) 	{ gdp.writeLong(6, value); }
		};
		handlers[addr] = hw;
		addr++;
		// Offset 0x07
		hw = new Address() {
			@Override
			public int getByte(int addr)	{ return gdp.readGDP64Reg7(); }
			@Override
			public int getWord(int addr)	{ System.err.println("GDP Word Zugriff auf 0x07"); return gdp.readWord(7); }
			@Override
			public int getLong(int addr)	{ System.err.println("GDP Long Zugriff auf 0x07"); return gdp.readLong(7); }
			@Override
			public void setByte(int addr, int value) 	{ gdp.writeGDP64Reg7(value); }
			@Override
			public void setWord(int addr, int value) 	{ System.err.println("GDP Word Zugriff auf 0x07"); gdp.writeWord(7, value); }
			@Override
			public void setLong(int addr, int value) 	{ System.err.println("GDP Long Zugriff auf 0x07"); gdp.writeLong(7, value); }
		};
		handlers[addr] = hw;
		addr++;
		// Offset 0x08
		hw = new Address() {
			@Override
			public int getByte(int addr)	{ return gdp.readGDP64Reg8(); }
			@Override
			public int getWord(int addr)	{ return gdp.readWord(8); }
			@Override
			public int getLong(int addr)	{ return gdp.readLong(8); }
			@Override
			public void setByte(int addr, int value) 	{ gdp.writeGDP64Reg8(value); }
			@Override
			public void setWord(int addr, int value) 	{ gdp.writeWord(8, value); }
			@Override
			public void setLong(int addr, int value) 	{ gdp.writeLong(8, value); }
		};
		handlers[addr] = hw;
		addr++;
		// Offset 0x09
		hw = new Address() {
			@Override
			public int getByte(int addr)	{ return gdp.readGDP64Reg9(); }
			@Override
			public int getWord(int addr)	{ System.err.println("GDP Word Zugriff auf 0x09"); return gdp.readWord(9); }
			@Override
			public int getLong(int addr)	{ System.err.println("GDP Long Zugriff auf 0x09"); return gdp.readLong(9); }
			@Override
			public void setByte(int addr, int value) 	{ gdp.writeGDP64Reg9(value); }
			@Override
			public void setWord(int addr, int value) 	{ System.err.println("GDP Word Zugriff auf 0x09"); gdp.writeWord(9, value); }
			@Override
			public void setLong(int addr, int value) 	{ System.err.println("GDP Long Zugriff auf 0x09"); gdp.writeLong(9, value); }
		};
		handlers[addr] = hw;
		addr++;
		// Offset 0x0A
		hw = new Address() {
			@Override
			public int getByte(int addr)	{ return gdp.readGDP64RegA(); }
			// From offset 0x0A on, the register number is passed in decimal, so 0x0A is passed as
			// 10 and 0x0F as 15.
			@Override
			public int getWord(int addr)	{ return gdp.readWord(10); }
			@Override
			public int getLong(int addr)	{ return gdp.readLong(10); }
			@Override
			public void setByte(int addr, int value) 	{ gdp.writeGDP64RegA(value); }
			@Override
			public void setWord(int addr, int value) 	{ gdp.writeWord(10, value); }
			@Override
			public void setLong(int addr, int value) 	{ gdp.writeLong(10, value); }
		};
		handlers[addr] = hw;
		addr++;
		// Offset 0x0B
		hw = new Address() {
			@Override
			public int getByte(int addr)	{ return gdp.readGDP64RegB(); }
			@Override
			public int getWord(int addr)	{ System.err.println("GDP Word Zugriff auf 0x0B"); return gdp.readWord(11); }
			@Override
			public int getLong(int addr)	{ System.err.println("GDP Long Zugriff auf 0x0B"); return gdp.readLong(11); }
			@Override
			public void setByte(int addr, int value) 	{ gdp.writeGDP64RegB(value); }
			@Override
			public void setWord(int addr, int value) 	{ System.err.println("GDP Word Zugriff auf 0x0B"); gdp.writeWord(11, value); }
			@Override
			public void setLong(int addr, int value) 	{ System.err.println("GDP Long Zugriff auf 0x0B"); gdp.writeLong(11, value); }
		};
		handlers[addr] = hw;
		addr++;
		// Offset 0x0C
		hw = new Address() {
			@Override
			public int getByte(int addr)	{ return gdp.readGDP64RegC(); }
			@Override
			public int getWord(int addr)	{ return gdp.readWord(12); }
			@Override
			public int getLong(int addr)	{ return gdp.readLong(12); }
			@Override
			public void setByte(int addr, int value) 	{ gdp.writeGDP64RegC(value); }
			@Override
			public void setWord(int addr, int value) 	{ gdp.writeWord(12, value); }
			@Override
			public void setLong(int addr, int value) 	{ gdp.writeLong(12, value); }
		};
		handlers[addr] = hw;
		addr++;
		// Offset 0x0D
		hw = new Address() {
			@Override
			public int getByte(int addr)	{ return gdp.readGDP64RegD(); }
			@Override
			public int getWord(int addr)	{ System.err.println("GDP Word Zugriff auf 0x0D"); return gdp.readWord(13); }
			@Override
			public int getLong(int addr)	{ System.err.println("GDP Long Zugriff auf 0x0D"); return gdp.readLong(13); }
			@Override
			public void setByte(int addr, int value) 	{ gdp.writeGDP64RegD(value); }
			@Override
			public void setWord(int addr, int value) 	{ System.err.println("GDP Word Zugriff auf 0x0D"); gdp.writeWord(13, value); }
			@Override
			public void setLong(int addr, int value) 	{ System.err.println("GDP Long Zugriff auf 0x0D"); gdp.writeLong(13, value); }
		};
		handlers[addr] = hw;
		addr++;
		// Offset 0x0E
		hw = new Address() {
			@Override
			public int getByte(int addr)	{ return gdp.readGDP64RegE(); }
			@Override
			public int getWord(int addr)	{ return gdp.readWord(14); }
			@Override
			public int getLong(int addr)	{ return gdp.readLong(14); }
			@Override
			public void setByte(int addr, int value) 	{ gdp.writeGDP64RegE(value); }
			@Override
			public void setWord(int addr, int value) 	{ gdp.writeWord(14, value); }
			@Override
			public void setLong(int addr, int value) 	{ gdp.writeLong(14, value); }
		};
		handlers[addr] = hw;
		addr++;
		// Offset 0x0F
		hw = new Address() {
			@Override
			public int getByte(int addr)	{ return gdp.readGDP64RegF(); }
			@Override
			public int getWord(int addr)	{ System.err.println("GDP Word Zugriff auf 0x0F"); return gdp.readWord(15); }
			@Override
			public int getLong(int addr)	{ System.err.println("GDP Long Zugriff auf 0x0F"); return gdp.readLong(15); }
			@Override
			public void setByte(int addr, int value) 	{ gdp.writeGDP64RegF(value); }
			@Override
			public void setWord(int addr, int value) 	{ System.err.println("GDP Word Zugriff auf 0x0F"); gdp.writeWord(15, value); }
			@Override
			public void setLong(int addr, int value) 	{ System.err.println("GDP Long Zugriff auf 0x0F"); gdp.writeLong(15, value); }
		};
		// Offset 0x0F is the last register, so addr is not incremented here; it is set again for
		// the page register.
		handlers[addr] = hw;

		// Page-Register: 16 Bytes unterhalb der Basisadresse
		addr = baseAddress - 16;
		// One page register serves all three widths. For example, with base 0x70 this handler sits
		// at 0x60, and byte, word and long accesses there all call the same page method with the
		// value unchanged.
		hw = new Address() {
			@Override
			public int getByte(int addr) 	{ return gdp.readGDP64Page(); }
			@Override
			public int getWord(int addr)	{ return gdp.readGDP64Page(); }
			@Override
			public int getLong(int addr)	{ return  gdp.readGDP64Page(); }
			@Override
			public void setByte(int addr, int value) 	{ gdp.writeGDP64Page(value); }
			@Override
			public void setWord(int addr, int value) 	{ gdp.writeGDP64Page(value); }
			@Override
			public void setLong(int addr, int value) 	{ gdp.writeGDP64Page(value); }
		};
		// Any handler already at baseAddress - 16 is replaced, just as the sixteen entries above
		// replace whatever was at their addresses.
		handlers[addr] = hw;
	}

	@Override
	public String toString() {
		// Returns a fixed name and nothing about the base address, so every instance prints the
		// same text.
		return "GDP64K";
	}
	
}
