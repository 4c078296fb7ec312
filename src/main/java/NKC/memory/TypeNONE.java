/*
 * Fills a table slot with a handler for unmapped addresses. Every read returns all bits set: 0xFF,
 * 0xFFFF, or 0xFFFFFFFF, which is -1 as an int. Every write is dropped. Each register call creates
 * a new handler object.
 */
package NKC.memory;

public class TypeNONE implements MemoryHandler {
	
	protected final Address[] handlers;
	
	public TypeNONE(Address[] hnd) {
		this.handlers = hnd;
	}
	
	@Override
	public void register(int address) {

        Address adr = new Address() {

            public int getByte(int address) {
                return 0xFF;
            }

            public int getWord(int address) {
                return 0xFFFF;
            }

            public int getLong(int address) {
                return 0xFFFFFFFF;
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
