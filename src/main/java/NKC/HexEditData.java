/*
 * Buffer of nibbles (values 0 to 15), one per byte of a byte array. Byte a of memory occupies
 * indices 2a (high nibble) and 2a+1 (low nibble).
 */
package NKC;

public class HexEditData {

    private final byte[] data;
    private int size;

    public HexEditData(int capacity) {
        data = new byte[capacity];
    }

    // Number of nibbles held
    public int size() {
        return size;
    }

    public void append(int nibble) {
        data[size++] = (byte) (nibble & 0x0F);
    }

    public void put(int index, int nibble) {
        data[index] = (byte) (nibble & 0x0F);
    }

    public int get(int index) {
        return data[index];
    }
}
