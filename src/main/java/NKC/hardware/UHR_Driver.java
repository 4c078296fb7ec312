/*
 * Maps the clock device onto one byte address of a handler table. Byte writes go to the device's
 * serial line input and byte reads return its next output bit; word and long reads return 0 and
 * wider writes are dropped.
 */
package NKC.hardware;

import NKC.memory.Address;
import NKC.memory.MemoryHandler;
import NKC.memory.MemorySpace;

public class UHR_Driver implements MemoryHandler{

	protected final Address[] handlers;
	protected int baseAddress;
	protected UHR uhr;
/**
 * @param uhr : the clock device
 * @param hnd : Address space
 */
	public UHR_Driver(UHR uhr, Address[] hnd) {
		this.handlers = hnd;
		this.uhr = uhr;
	}
	
	@Override
	public void register(int base) {
		
		// MemorySpace's static mask is set by its constructor, so it must exist first; e.g. with
		// 1024 KB the mask is 0xFFFFF and base 0xFFFFFFFE (-2) becomes slot 0xFFFFE.
		baseAddress = base & MemorySpace.getAddrMask();
		
		// RegisterUHR_Locale------------
		int addr = baseAddress;

		Address hw = new Address() {

			public int getByte(int addr) {
				return uhr.readData();
			}

			public int getWord(int addr) {
				return 0;
			}

			public int getLong(int addr) {
				return 0;
			}
			
			@Override
			public void setByte(int addr, int value) {
				 uhr.writeData(value);
			}
			
			@Override
			public void setWord(int addr, int value) {
			}
			
			@Override
			public void setLong(int addr, int value) {
			}
		};
		handlers[addr] = hw;// Add specific hardware to central memory (BUS)	
		
	} // END Register

	public String toString() {
		  return "UHR";	
}
}
