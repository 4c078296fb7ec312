/*
 * Maps the floppy controller's registers onto consecutive memory addresses from a base address.
 * register() fills the shared handlers array with anonymous Address objects that forward byte
 * accesses to the FLO2 instance: base is status read and command write, base+1 the track, base+2
 * the sector, base+3 the data byte, and base+4 to base+7 the drive latch. Word and long accesses
 * are only logged to stderr; reads of them return 0. register must run before the CPU touches
 * these addresses, since until then the slots hold whatever the caller put there.
 */
package NKC.hardware;

import NKC.memory.Address;
import NKC.memory.MemoryHandler;
import NKC.memory.MemorySpace;

/**
 *
 * extension to emulate the pabs floppy based on the wd1793
 */
public class FLO2_Driver implements MemoryHandler
{
    /** memory addresses for the fl2 controller */
	protected final Address[] handlers;
    /** base address */
	protected int baseAddress;
    /** drives */
	protected FLO2 flo;

    /**
     * constructor 
     * @param flo hardware addressing
     * @param hnd memory addresses
     */
    public FLO2_Driver(final FLO2 flo, final Address[] hnd)
	{
		this.handlers = hnd;
		this.flo = flo;
	}

    @Override
	public void register(int address)
	{
		// The masked address is both stored and used directly as the index into handlers, and
		// entries from it up to seven past it are written, so the array must reach that far.
		address = address & MemorySpace.getAddrMask();
		this.baseAddress = address;
		Address hw;
		
		// FLO command
		int addr = this.baseAddress;
		hw = new Address() {

            @Override
			public int getByte(int addr)
			{

				// readSTATUS also clears the interrupt-pending flag, so a status read drops bit
				// 0x40 in the value later read from the latch.
				return flo.readSTATUS();
			}
            
            @Override
			public int getWord(int addr)
			{
				// 16- and 32-bit accesses are not mapped to any register; they only leave a trace
				// on stderr.
				System.err.println("FLO2: getWord(" + Integer.toHexString(addr) + ")");
				return 0;
			}

			@Override
			public int getLong(int addr)
			{
				System.err.println("FLO2: getLong(" + Integer.toHexString(addr) + ")");
				return 0;
			}

			@Override
			public void setByte(int addr, int value)
			{
				// Only the upper four bits choose the command; for the seek and step commands, bit
				// 0x08 loads the head and bit 0x04 runs the verify.
				flo.writeCOMMAND(value);
			}

			@Override
			public void setWord(int addr, int value)
			{
				System.err.println("FLO2: setWord(" + Integer.toHexString(addr) + "," + Integer.toHexString(value) + ")");
			}

			@Override
			public void setLong(int addr, int value)
			{
				System.err.println("FLO2: setLong(" + Integer.toHexString(addr) + "," + Integer.toHexString(value) + ")");
			}
		};
		this.handlers[addr] = hw;
		
		// FLO track select
		addr++;
		hw = new Address() {
			@Override
			public int getByte(int addr)
			{
				return flo.getTrack();
			}

			@Override
			public int getWord(int addr)
			{
				System.err.println("FLO2: getWord(" + Integer.toHexString(addr) + ")");
				return 0;
			}

			@Override
			public int getLong(int addr)
			{
				System.err.println("FLO2: getLong(" + Integer.toHexString(addr) + ")");
				return 0;
			}

			@Override
			public void setByte(int addr, int value)
			{
				// setTrack keeps only the low 8 bits of the written value.
				flo.setTrack(value);
			}

			@Override
			public void setWord(int addr, int value)
			{
				System.err.println("FLO2: setWord(" + Integer.toHexString(addr) + "," + Integer.toHexString(value) + ")");
			}

			@Override
			public void setLong(int addr, int value)
			{
				System.err.println("FLO2: setLong(" + Integer.toHexString(addr) + "," + Integer.toHexString(value) + ")");
			}
		};
		this.handlers[addr] = hw;
		
		// FLO sektor select
		addr++;
		hw = new Address() {
			@Override
			public int getByte(int addr)
			{
				return flo.getSector();
			}

			@Override
			public int getWord(int addr)
			{
				System.err.println("FLO2: getWord(" + Integer.toHexString(addr) + ")");
				return 0;
			}

			@Override
			public int getLong(int addr)
			{
				System.err.println("FLO2: getLong(" + Integer.toHexString(addr) + ")");
				return 0;
			}

			@Override
			public void setByte(int addr, int value)
			{
				flo.setSector(value);
			}

			@Override
			public void setWord(int addr, int value)
			{
				System.err.println("FLO2: setWord(" + Integer.toHexString(addr) + "," + Integer.toHexString(value) + ")");
			}

			@Override
			public void setLong(int addr, int value)
			{
				System.err.println("FLO2: setLong(" + Integer.toHexString(addr) + "," + Integer.toHexString(value) + ")");
			}
		};
		this.handlers[addr] = hw;

		// FLO data
		addr++;
		hw = new Address() {
			@Override
			public int getByte(int addr)
			{
				// Each read returns the next buffered byte; after the last one (byte 1024 of a
				// sector read, byte 6 of a read-address) the interrupt is raised, the data request
				// cleared and the offset reset to 0.
				return flo.getData();
			}

			@Override
			public int getWord(int addr)
			{
				System.err.println("FLO2: getWord(" + Integer.toHexString(addr) + ")");
				return 0;
			}

			@Override
			public int getLong(int addr)
			{
				System.err.println("FLO2: getLong(" + Integer.toHexString(addr) + ")");
				return 0;
			}

			@Override
			public void setByte(int addr, int value)
			{
				// With no data request pending, the byte becomes the target track for a later seek
				// command. Otherwise it fills the sector buffer (1024 bytes) or track buffer (5120
				// bytes), and the disk is written when the last byte arrives.
				flo.setData(value);
			}

			@Override
			public void setWord(int addr, int value)
			{
				System.err.println("FLO2: setWord(" + Integer.toHexString(addr) + "," + Integer.toHexString(value) + ")");
			}

			@Override
			public void setLong(int addr, int value)
			{
				System.err.println("FLO2: setLong(" + Integer.toHexString(addr) + "," + Integer.toHexString(value) + ")");
			}
		};
		this.handlers[addr] = hw;

		// FLO latch
		for (int i = 0; i < 4; i++) {
			// addr keeps counting, so the four passes give the latch base+4 through base+7; each
			// slot gets its own handler, but all reach the same latch.
			addr++;
			hw = new Address() {
				
				@Override
				public int getByte(int addr)
				{
					// Reports 0x20 when the head is down, 0x40 when an interrupt is pending and
					// 0x80 when a data request is open.
					return flo.getLatch();
				}

				@Override
				public int getWord(int addr)
				{
					System.err.println("FLO2: getWord(" + Integer.toHexString(addr) + ")");
					return 0;
				}

				@Override
				public int getLong(int addr)
				{
					System.err.println("FLO2: getLong(" + Integer.toHexString(addr) + ")");
					return 0;
				}

				@Override
				public void setByte(int addr, int value)
				{
					// In the low nibble, 1, 2, 4 or 8 select drives 0 to 3, and any other value
					// selects drive 0; bit 0x80 selects side 1.
					flo.setLatch(value);
				}

				@Override
				public void setWord(int addr, int value)
				{
					System.err.println("FLO2: setWord(" + Integer.toHexString(addr) + "," + Integer.toHexString(value) + ")");
				}

				@Override
				public void setLong(int addr, int value)
				{
					System.err.println("FLO2: setLong(" + Integer.toHexString(addr) + "," + Integer.toHexString(value) + ")");
				}
			};

			this.handlers[addr] = hw;
		}
	}

	
    @Override
	public String toString() {
        return ("FLO2");
    }
}
