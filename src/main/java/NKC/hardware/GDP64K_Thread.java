package NKC.hardware;

import java.util.concurrent.TimeUnit;

/**
 * Enthält die Logik des periodischen Updates des GDP64K Bildschirms.
 */
public class GDP64K_Thread extends Thread
{
    private final GDP64K gdp;
    private final GDP64K_Screen scr;
    private volatile int frameRate,vblCounter;
    private long frameCounter, sumFrameTimes;
    
    /**
     * Konstruktor.
     * @param gdp Referenz auf das GDP64K-Grafikchip.
     * Die Referenz wird zur Auslösung von VBL-Signalen verwendet.
     * @param scr Referenz auf die GDP-64K-Bildschirmanzeige.
     */
    public GDP64K_Thread(GDP64K gdp, GDP64K_Screen scr)
    {
        this.gdp = gdp;
        this.scr = scr;
        frameRate = 2;
        vblCounter = frameRate;
        frameCounter = 0L;
        sumFrameTimes = 0L;
    }
    
    @Override
    public void run()
    {
        long startFrame; // Startzeit für Frame
        long endFrame; // Endzeit für Frame     
        
        while(!isInterrupted())
        {
            try
            {
                startFrame = System.nanoTime();
                endFrame = startFrame + (1000000000 / (25 * frameRate));
                doFrame();//Frame ausgeben
                
                vblCounter--;
                final boolean vbl = vblCounter == 0;
                if(vbl)
                {
                    gdp.vblStart();//vertical blank Beginn (aus Sicht des VideoRAM Lesens)
                }
                
                //warte auf relative Endzeit
                while (System.nanoTime() < endFrame)
                {
                    TimeUnit.MILLISECONDS.sleep(1);
                }

                if(vbl)
                {
                    gdp.vblEnd();//vertical blank Ende
                    vblCounter = frameRate;
                }
                
            }
            catch(InterruptedException e)
            {
                System.out.println("GDP64Thread beendet: "+frameCounter+" Frames ausgegeben.");
                this.interrupt();
            }
        }
    }
    
    private void doFrame()
    {
        //GDP64K Bildschirm aktualisieren
        //das Zeichnen des Bildschirms ist zeitintensiv
        sumFrameTimes += scr.updateScreen();
        frameCounter++;
    }

    /**
     * Setzt die virtuelle Framerate (interne Wiederholrate).
     * @param rate Framerate-Faktor. rate=1 entspricht 25 Bildern pro Sekunde,
     *              allgemein werden 25*rate Bilder pro Sekunde gezeichnet;
     *              das VBL-Signal wird alle rate Bilder ausgelöst.
     *              Der Wert muss zwischen 1 und 8 liegen, sonst wird 2 verwendet.
     */
    public void setFrameRate(int rate)
    {
        if(rate > 0 & rate <=8 )
        {
            frameRate = rate;
        }
        else
        {
            frameRate = 2;
            System.out.println("Der Framerate Faktor muss zwischen 1 und 8 liegen.");
        }
        vblCounter = frameRate;
    }    
}
