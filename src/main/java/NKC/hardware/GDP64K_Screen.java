package NKC.hardware;

import NKC.Controller;
import NKC.Menu;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Ein Fenster zur Anzeige der GDP-64K Video RAM Speicherbereiche.
 */
public class GDP64K_Screen extends JFrame
{
    private final GDP64K gdp;
    private final GDP64K_Thread thread;
    private final ByteBuffer mem;
    private static DrawPanel drawPanel;
    private Color foreColor;
    private Color backColor;
    private final int xResolution,yResolution;
    

    /**
     * Konstruktor.
     * @param g Instanz des GDP-64K Grafikchips. Enthält unter anderem den Video-RAM, der angezeigt werden soll.
     * @param xres Auflösung des Bildschirms (Skalierung des Fensters in X-Richtung).
     * Jeder Punkt auf dem virtuellen Bildschirm wird auf ein Rechteck von xres*yres real dargestellten Punkten abgebildet.
     * @param yres Auflösung des Bildschirms (Skalierung des Fensters in Y-Richtung).
     */
    public GDP64K_Screen(GDP64K g, int xres, int yres)
    {
        gdp = g;
        mem = g.getMemoryBuffer();
        xResolution = xres;
        yResolution = yres;
        drawPanel = new DrawPanel();
        initUI();
        thread = new GDP64K_Thread(gdp, this);
        thread.setFrameRate(2);
    }
    
    private final boolean undecorated = true;
    
    private void initUI()
    {
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(getWindowAdapter());
        this.addFocusListener(getFocusAdapter());
        this.setType(Window.Type.NORMAL);
        this.setAlwaysOnTop(false);
        this.setUndecorated(undecorated);
                
        Dimension size = new Dimension();
        size.width = 512 * xResolution + 10;
        size.height = 256 * yResolution + 10;
        this.setSize(size);
        this.setMaximumSize(size);
        this.setMaximumSize(size);
        this.add(drawPanel);
        this.setVisible(false);
    }

    /**
     * Startet den Thread.
     * <p>
     * Das GDP64k Fenster muss nur dann gestartet werden, wenn auch der Video-RAM
     * angezeigt werden soll. Die GDP64K Karte kann auch ohne das Fenster eingesetzt werden.
     */
    public void startUpdate()
    {
        thread.start();
    }

    /**
     * Stoppt den Thread.
     */
    public void endUpdate()
    {
        thread.interrupt();
    }
    
    /**
     * Legt die virtuelle Framerate für die Aktualisierung des Video RAM-Inhalts fest.
     * <p>
     * Die Framerate ist die Wiederholrate, mit der die Anzeige des Video RAM's aktualisiert wird.
     * @param rate Framerate-Faktor. rate=1 entspricht 25 Bildern pro Sekunde,
     *              allgemein werden 25*rate Bilder pro Sekunde gezeichnet.
     *              Der Wert muss zwischen 1 und 8 liegen.
     */
    public void setFrameRate(int rate)
    {
        thread.setFrameRate(rate);
    }
    
    /**
     * Legt die Hintergrundfarbe fest, mit der der GDP-64K Bildschirm gezeichnet wird.
     * <p>
     * Die Hintergrundfarbe wird gezeichnet, wenn ein Pixel im VideoRAM den logischen
     * Wert 0 hat.
     * @param c Farbe der Hintergrundfarbe (auch mit alpha Kanal).
     */
    public void setBackgroundColor(Color c)
    {
        backColor = c;
    }
    
    /**
     * Legt die Vordergrundfarbe fest, mit der der GDP-64K Bildschirm gezeichnet wird.
     * <p>
     * Die Vordergrundfarbe wird gezeichnet, wenn ein Pixel im VideoRAM den logischen
     * Wert 1 hat.
     * @param c Farbe der Vordergrundfarbe (auch mit alpha Kanal).
     */
    public void setForegroundColor(Color c)
    {
        foreColor = c;
    }
    
    /**
     * Stößt die Zeichnung der aktuellen Video-RAM-Bitmap auf dem 
     * GDP-64K Bildschirm an.
     * @return Die zum Anstoßen des Zeichnens benötigte Zeit in Mikrosekunden.
     */
    public long updateScreen()
    {
        long st = System.nanoTime();
        drawPanel.repaint();
        long en = System.nanoTime();
        return (en-st)/1000L;
    }
    
    class DrawPanel extends JPanel
    {
        @Override
        protected void paintComponent(Graphics g)
        {
            int address, baseRead, content;
            int xpos, ypos, xp, yp;

            baseRead = gdp.getReadBaseAddress();
            for(xpos=0; xpos<512; xpos+=8)
            {
                for(ypos=0; ypos<256; ypos++)
                {
                    address = baseRead + 64 * ypos + xpos/8;
                    content = mem.get(address);
                    for(int bitpos=7; bitpos>=0; bitpos--)
                    {
                        g.setColor((content & (1<<bitpos)) != 0 ? foreColor : backColor);
                        xp=(xResolution*(xpos+7-bitpos))+5;
                        yp=(yResolution*(256-ypos))+5;
                        for (int x=0; x<xResolution; x++)
                        {
                            for (int y=0; y<yResolution; y++)
                            {
                                g.drawLine(xp+x, yp+y, xp+x, yp+y);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Schreibt die aktuelle Darstellung des GDP64K Grafikschirms in die Zwischenablage.
     */
    public static void copyScreenToClipboard()
    {
        BufferedImage image;
        Graphics g;
        Clipboard clipboard;
        
        image = new BufferedImage(drawPanel.getWidth(), drawPanel.getHeight(), BufferedImage.TYPE_INT_ARGB);
        g = image.getGraphics();
        drawPanel.paint(g);
        g.dispose();

        clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        ImageTransferable transferable = new ImageTransferable(image);
        clipboard.setContents(transferable, null);
    }
    
    private static class ImageTransferable implements Transferable
    {
        private final BufferedImage image;

        public ImageTransferable(BufferedImage image)
        {
            this.image = image;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors()
        {
            return new DataFlavor[] {DataFlavor.imageFlavor};
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            return flavor.equals(DataFlavor.imageFlavor);
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
        {
            if (flavor.equals(DataFlavor.imageFlavor))
            {
                return image;
            }
            else
            {
                throw new UnsupportedFlavorException(flavor);
            }
        }
    }
    
    //------- Einsprungpunkte für die Behandlung vom FocusAdapter und WindowAdapter -------------------------
    
    private WindowAdapter getWindowAdapter()
    {
        return new WindowAdapter() 
        {
            @Override
            public void windowClosing(WindowEvent we)
            {
                super.windowClosing(we);
            }
             
            @Override
            public void windowIconified(WindowEvent we)
            {
                GDP64K_Screen.this.setState(JFrame.NORMAL);//GDP64K_Screen wird nie minimiert
            }
             
            @Override
            public void windowActivated(WindowEvent e)
            {
                Controller.enableKeyDispatcher();//reagiere auf Tastatur
            }            
        };
    }
    
    private FocusListener getFocusAdapter()
    {
        return new FocusListener()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                GDP64K_Screen.this.focusGainedEx();
            }

            @Override
            public void focusLost(FocusEvent e)
            {
            }
        };
    }    
    
    private void focusGainedEx()
    {
        Menu menu = Controller.getCommonMenu();
        menu.update();
        setJMenuBar(menu.getJMenuBar());        
    }
}
