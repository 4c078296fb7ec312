/*
 * Calls updateDisplay on the given Frame in an endless loop at minimum priority, sleeping one
 * frame duration between calls, until the thread is interrupted.
 */
package NKC.hardware;

import NKC.Frame;

import java.util.concurrent.TimeUnit;

/**
 * Thread, der periodisch die Register-Anzeige des {@link NKC.hardware.GDP64K_Frame}s aktualisiert.
 */
public final class GDP64K_Frame_Thread extends Thread
{
    private final Frame frame;
    private int frameRate;
    private int frameDuration;
    
    public GDP64K_Frame_Thread(Frame frame, int framerate)
    {
        this.frame = frame;
        setFrameRate(framerate);
        setPriority(Thread.MIN_PRIORITY);
    }
    
    public void setFrameRate(int framerate)
    {
        frameRate = framerate;
        // Integer division gives whole milliseconds per update: a rate of 25 gives 40 ms, and 30
        // gives 33 ms.
        frameDuration = 1000 / frameRate;
    }
    
    @Override
    public void run() 
    {
        while(true)
        {
            try 
            {
                frame.updateDisplay();
                TimeUnit.MILLISECONDS.sleep(frameDuration);                
            } 
            catch (InterruptedException ex) 
            {
                // Sleep clears the interrupt flag when it throws, so the flag is set again before
                // return ends the loop.
                interrupt();
                return;
            }
        }
    }
}
