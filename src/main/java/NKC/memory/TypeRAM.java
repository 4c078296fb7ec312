/*
 * Fills a table slot with a read/write handler over a shared byte buffer, in the buffer's byte
 * order (big-endian unless changed). Byte and word reads are returned unsigned, and long reads
 * return the raw int. Each register call creates a new handler object.
 */
package NKC.memory;

import java.nio.ByteBuffer;

public class TypeRAM implements MemoryHandler {
	
	protected final Address[] handlers;
	protected final ByteBuffer buffer;
	
	public TypeRAM(Address[] hnd, ByteBuffer buf) {
		this.handlers = hnd;
		this.buffer = buf;
	}
	
	@Override
	public void register(int address) {

        Address adr = new Address() {

            public int getByte(int address) {
                return buffer.get(address) & 0xFF;
            }

            // Word and long accesses use the address given at call time and touch the following
            // buffer bytes directly, whatever handlers those slots hold; e.g. a word read at the
            // last RAM slot before a ROM slot reads one byte of each.
            public int getWord(int address) {
                return buffer.getShort(address) & 0xFFFF;
            }

            public int getLong(int address) {
                return buffer.getInt(address);
            }

            @Override
            public void setByte(int address, int value) {
                buffer.put(address, (byte) value);
            }

            @Override
            public void setWord(int address, int value) {
                buffer.putShort(address, (short) value);
            }

            @Override
            public void setLong(int address, int value) {
                buffer.putInt(address, value);
            }
        };
        handlers[address] = adr;
	}
}
