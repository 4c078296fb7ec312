package NKC.hardware;

import NKC.Frame;

import java.util.concurrent.TimeUnit;

/**
 * This Thread class controls the updater thread of the CPU_Frame.
 */ 
public final class CPU_Frame_Thread extends Thread {
    
    private final Frame frame;
    private int frameRate;
    private int frameDuration;

    /**
     * Constructor of the thread for automatic updater of the CPU frame.
     */
    public CPU_Frame_Thread(Frame frame, int framerate) {
        this.frame = frame;
        this.setFrameRate(framerate);
        this.setPriority(NORM_PRIORITY - 4);
    }
    
    /**
     * Sets the framerate of this thread.
     */
    public void setFrameRate(int framerate) {
        this.frameRate = framerate;
        this.frameDuration = 1000 / this.frameRate;
    }

    @Override
    public void run() {
        while (true) {
            try {
                this.frame.updateDisplay();
                TimeUnit.MILLISECONDS.sleep(frameDuration);
            } catch (InterruptedException ex) {
                this.interrupt();
                break;
            }
        }
    }
    
}
