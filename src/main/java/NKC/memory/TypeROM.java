/*
 * Reads the shared buffer the same way TypeRAM does, but drops every write made through the
 * handler. MemorySpace's file loaders, loadMEM and patch methods instead write the buffer directly
 * to set ROM contents.
 */
package NKC.memory;

import java.nio.ByteBuffer;

public class TypeROM implements MemoryHandler {
	
	protected final Address[] handlers;
	protected final ByteBuffer buffer;
	
	public TypeROM (Address[] hnd, ByteBuffer buf) {
		this.handlers = hnd;
		this.buffer = buf;
	}
	
	@Override
	public void register(int address) {
       Address adr = new Address() {

            public int getByte(int address) {
                return buffer.get(address) & 0xFF;
            }

            public int getWord(int address) {
                return buffer.getShort(address) & 0xFFFF;
            }

            public int getLong(int address) {
                return buffer.getInt(address);
            }

            @Override
            public void setByte(int address, int value) {
            }

            @Override
            public void setWord(int address, int value) {
            }

            @Override
            public void setLong(int address, int value) {
            }
        };
        handlers[address] = adr;
	}
}
