package NKC.hardware;

import NKC.Constants;
import NKC.Hardware;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Enthält alle Informationen der Ein- und Ausgaberegisterbyte des KEY.
 * <p>
 * Die Tastaturcodes werden zunächst in eine Warteschlange eingereiht.
 * Das Datenregister liefert den Code am Anfang der Warteschlange (Bit 7 = 0)
 * oder 0x80, falls keine Taste anliegt. Beim Lesen der virtuellen Schalter
 * wird das vorderste Element der Warteschlange entfernt.
 */
public class KEY implements Hardware {
    /**
     * Standard Basisadresse des KBD.
     */
    public static final int DEFAULT_ADDR = -0x98; 
    private int baseaddr;  //Aktuelle Basisadresse des Moduls.
    private int switches;  //Aktueller Zustand der virtuellen Schalter.
    private final Queue<Integer> fifo;//FIFO enthält die Tastaturcodes.
    
    public KEY()
    {
        switches = Constants.KEY_DIL_DEFAULT;
        fifo = new LinkedList<>();
    }
    
    /**
     * Speichert den aktuell gedrückten Tastaturcode in der Warteschlange.
     * @param value Tasturcode des gedrückten Zeichens.
     */
    public void storeNewKey(int value)
    {
        fifo.add(value);
    }
    
    /**
     * Liest das vorderste Zeichen der Warteschlange, ohne es zu entfernen.
     * @return Tastaturcode (Bit 7 = 0) oder 0x80, falls die Warteschlange leer ist.
     */
    public int getKey()
    {
        if(fifo.isEmpty())
        {
            return 0x80;
        }
        else
        {
            int key = fifo.element();
            return key & 0x7f;
        }
    }
    
    /**
     * Schreibzugriffe auf das Datenregister werden nicht unterstützt.
     * @param value Wird ignoriert.
     */
    public void setKey(int value)
    {
        System.err.println("Schreibversuch in KEY Daten Register");
    }
    
    /**
     * Liest den Zustand der virtuellen Schalter ein.
     * <p>
     * Dabei wird das vorderste Zeichen aus der Warteschlange entfernt.
     * @return Aktueller Schalterstand der virtuellen Schalter.
     */
    public int getSwitch()
    {
        if(!fifo.isEmpty())
        {
            fifo.remove();
        }
        return switches;
    }
    
    /**
     * Setzt den Zustand der virtuellen Schalter.
     * @param value Byte-Repräsentation der Schalter.
     */
    public void setSwitch(int value)
    {
        switches = value & 0xff;
    }
    
    @Override
    public void setBaseAddr(int addr)
    {
        baseaddr = addr;
    }
    
    @Override
    public int getBaseAddr()
    {
        return baseaddr;
    }
    
    /**
     * Leert die Warteschlange.
     */
    @Override
    public void reset()
    {
        fifo.clear();
    }  
}
