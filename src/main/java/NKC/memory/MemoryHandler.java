/*
 * Installs an access handler for the given address into a handler table.
 */
package NKC.memory;

public interface MemoryHandler {
	
	public void register(int address);
}
