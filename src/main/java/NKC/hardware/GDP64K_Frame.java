package NKC.hardware;

import NKC.Frame;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * Ein Fenster zur Anzeige der wichtigsten Register und Statusflags der GDP-64K-Karte.
 */
public final class GDP64K_Frame extends JPanel implements Frame
{
    protected GDP64K gdp;
    protected GDP64K_Frame_Thread thread;
    protected int framerate = 25;
    private final StringBuilder buffer = new StringBuilder();
    private final JTextPane gdpDisplay = new JTextPane();

    /**
     * Standard Konstruktor.
     * <p>
     * Eine der GDP64K Konstruktoren zwingend notwendig, damit die Verbindung zur GDP64K-Karte hergestellt werden kann.
     * @see {@link NKC.hardware.GDP64K_Frame#GDP64K_Frame(NKC.hardware.GDP64K, int)} Konstruktor, der es erlaubt, die virtuelle Framerate festzulegen.
     */
    public GDP64K_Frame()
    {
        gdpDisplay.setEditable(false);
        gdpDisplay.setFocusable(false);
        gdpDisplay.setFont(new Font("Andale Mono", Font.PLAIN, 12));
        
        this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        this.add(Box.createRigidArea(new Dimension(0, 2)));
        this.add(gdpDisplay);
        thread = new GDP64K_Frame_Thread(this, framerate);
    }

    /**
     * Konstruktor.
     * <p>
     * Beim Erzeugen des GDP64K_Frames wird die Verbindung zur GDP64K-Karte hergestellt.
     * @param gdp GDP64K Karte, mit der verbunden werden soll.
     * @see {@link NKC.hardware.GDP64K_Frame#GDP64K_Frame() Standard Konstruktor.}
     */
    public GDP64K_Frame(GDP64K gdp)
    {
        this();
        this.gdp = gdp;
    }

    /**
     * Konstruktor.
     * <p>
     * Beim Erzeugen des GDP64K_Frames wird die Verbindung zur GDP64K-Karte hergestellt.
     * Die virtuelle Framerate wird auf einen festgelegten Wert gesetzt.
     * @param gdp GDP64K Karte, mit der verbunden werden soll.
     * @param framerate Legt die virtuelle Framerate für die Aktualisierung der Register fest.
     * @see {@link NKC.hardware.GDP64K_Frame#GDP64K_Frame() Standard Konstruktor.}
     */
    public GDP64K_Frame(GDP64K gdp, int framerate)
    {
        this();
        this.gdp = gdp;
        this.setFrameRate(framerate);
    }

    /**
     * Schaltet eine GDP-64K Karte zum Mitlesen ein.
     * <p>
     * Mit dieser Methode kann der GDP64K-Frame auch später noch mit einer
     * GDP-64K Karte verbunden werden.
     * @param g GDP64K-Karte, die überwacht werden soll.
     */
    public void attachGDP(GDP64K g)
    {
        this.gdp = g;
        this.updateDisplay();
    }

    /**
     * Legt die virtuelle Framerate für die Aktualisierung der Register fest.
     * <p>
     * Die Framerate ist die Wiederholrate, mit der die Anzeige der GDP64K-Register aktualisiert werden.
     * @param framerate Wiederholrate.
     */
    @Override
    public void setFrameRate(int framerate)
    {
        this.framerate = framerate;
        if (thread != null) thread.setFrameRate(framerate);
    }
    
    /**
     * Startet den Thread.
     * <p>
     * Der GDP64K-Frame muss nur dann gestartet werden, wenn auch die Register angezeigt
     * werden sollen. Die GDP64k Karte kann auch ohne den Frame eingesetzt werden.
     */
    @Override
    public void startThread()
    {
        if(thread == null)
        {
            thread = new GDP64K_Frame_Thread(this, framerate);
        }
        thread.start();
    }

    /**
     * Stoppt den Thread.
     */
    @Override
    public void stopThread()
    {
        if(thread != null)
        {
            thread.interrupt();
            while (thread.isAlive()){}//warte auf Termination
            thread = null;
        }
    }
    
    /**
     * Aktualisiert die Anzeige aller GDP-64k Registerinhalte und deren Bedeutung.
     * <p>
     * Der Aufruf erfolgt periodisch durch den {@link NKC.hardware.GDP64K_Frame_Thread}.
     */
    @Override
    public void updateDisplay()
    {
        int xpos = (((gdp.readGDP64Reg8() & 0xff)*256)+(gdp.readGDP64Reg9() & 0xff));
        int ypos = (((gdp.readGDP64RegA() & 0xff)*256)+(gdp.readGDP64RegB() & 0xff));
        String pe = "PEN/ERASER = "+((gdp.readGDP64Reg1() & 0x01) == 1 ? "DOWN" : "UP");
        String pm = "PEN MODE   = "+((gdp.readGDP64Reg1() & 0x02) == 2 ? "PEN" : "ERASER");
        String wm = "WRITE MODE = "+((gdp.readGDP64Reg1() & 0x04) == 4 ? "SPEED" : "NORMAL");
        String wa = "WRITE AREA = "+((gdp.readGDP64Reg1() & 0x08) == 8 ? "512x256" : "4096x4096");
        String lm = "LINE MODE  = ";
        int lmb = gdp.readGDP64Reg2() & 0x03;
        switch(lmb)
           {
                case 0 : lm += "CONTINUOUS"; break;
                case 1 : lm += "DOTTED"; break;
                case 2 : lm += "DASHED"; break;
                case 3 : lm += "DASH-DOTTED"; break;
                
           }
        //Anzeigestring zusammensetzen
        buffer.delete(0, buffer.length());
        buffer.append("STATUS = ").append(String.format("%02x", (gdp.readGDP64Reg0() & 0xff))).append("  ").append(pe).append(System.getProperty("line.separator"));
        buffer.append("CTRL1  = ").append(String.format("%02x", (gdp.readGDP64Reg1() & 0xff))).append("  ").append(pm).append(System.getProperty("line.separator"));
        buffer.append("CTRL2  = ").append(String.format("%02x", (gdp.readGDP64Reg2() & 0xff))).append("  ").append(wm).append(System.getProperty("line.separator"));
        buffer.append("CSIZE  = ").append(String.format("%02x", (gdp.readGDP64Reg3() & 0xff))).append("  ").append(wa).append(System.getProperty("line.separator"));
        buffer.append("DELTAX = ").append(String.format("%02x", (gdp.readGDP64Reg5() & 0xff))).append("  ").append(lm).append(System.getProperty("line.separator"));
        buffer.append("DELTAY = ").append(String.format("%02x", (gdp.readGDP64Reg7() & 0xff))).append(System.getProperty("line.separator"));
        buffer.append("X MSB  = ").append(String.format("%02x", (gdp.readGDP64Reg8() & 0xff))).append("  XPOS = ").append(xpos).append(System.getProperty("line.separator"));
        buffer.append("X LSB  = ").append(String.format("%02x", (gdp.readGDP64Reg9() & 0xff))).append(System.getProperty("line.separator"));
        buffer.append("Y MSB  = ").append(String.format("%02x", (gdp.readGDP64RegA() & 0xff))).append("  YPOS = ").append(ypos).append(System.getProperty("line.separator"));
        buffer.append("Y LSB  = ").append(String.format("%02x", (gdp.readGDP64RegB() & 0xff)));
        gdpDisplay.setText(buffer.toString().toUpperCase());
    }
    
    @Override
    public int getMinWidth() 
    {
        return SINGLE_WIDTH;
    }

    @Override
    public int getMaxWidth() 
    {
        return SINGLE_WIDTH;
    }

    @Override
    public int getAktWidth() 
    {
        return this.getWidth();
    }

    @Override
    public int getMinHeight() 
    {
        return SINGLE_HEIGHT;
    }

    @Override
    public int getMaxHeight() 
    {
        return SINGLE_HEIGHT;
    }

    @Override
    public int getAktHeight() 
    {
        return this.getHeight();
    }
}
