/*
 * One handler per address slot: three read widths return an int, three write widths take one.
 */
package NKC.memory;

public interface Address {

	public int getByte(int addr);
	public int getWord(int addr);
	public int getLong(int addr);

	public void setByte(int addr, int value);
	public void setWord(int addr, int value);
	public void setLong(int addr, int value);
	
}
