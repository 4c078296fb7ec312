/*
 * Contract for emulated devices: reset, and getting and setting the base address.
 */
package NKC;

public interface Hardware {
    void reset();

    void setBaseAddr(int base);
    int getBaseAddr();
}
