/*
 * Contract for display windows: a 512 by 256 base size with double, triple and half multiples,
 * plus display refresh, thread control, frame rate and size limits.
 */
package NKC;

public interface Frame {
    final int SINGLE_WIDTH  = 512;
    final int DOUBLE_WIDTH  = SINGLE_WIDTH * 2;
    final int TRIPLE_WIDTH  = SINGLE_WIDTH * 3;
    final int SINGLE_HEIGHT = 256;
    final int DOUBLE_HEIGHT = SINGLE_HEIGHT * 2;
    final int TRIPLE_HEIGHT = SINGLE_HEIGHT * 3;
    final int HALF_HEIGHT   =   SINGLE_HEIGHT / 2;
    
    void updateDisplay();
    void startThread();
    void stopThread();
    void setFrameRate(int fps);

    int getMinWidth();
    int getMaxWidth();
    int getAktWidth();
    int getMinHeight();
    int getMaxHeight();
    int getAktHeight();
    
}
