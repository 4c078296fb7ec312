package NKC.hardware;

import NKC.Controller;
import NKC.Hardware;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Enthält alle Informationen der Eingabe für die EPROM-Bytes des PROMERS
 * und enthält das EPROM des PROMERS.
 * <p>
 * Damit ein Byte ins PROMER-EPROM geschrieben werden kann, müssen
 * das Datenbyte, das untere Adressbyte (LSB) und das obere Adressbyte (MSB)
 * dem PROMER mitgeteilt werden. Eine Schreiboperation wird erst durch das Setzen
 * von Bit 5 beim Schreiben des MSB angestoßen.
 */
public class PROMER implements Hardware
{
    public static final int DEFAULT_ADDR = -0x80; //Standard Basisadresse des PROMERS.
    private int baseaddr; //Aktuelle Basisadresse des Moduls.
    private final Controller controller;
    private final int[] buffer; //EPROM.
    private int addr_lsb;
    private int addr_msb;
    private int eprom_data;
    private boolean output_enable;
    private boolean isbusy;

    /**
     * Konstruktor.
     * @param control Refernz auf den Computer. Wird für die Anzeige des
     * aktuellen Status im PROMER-Fenster verwendet.
     */
    public PROMER(Controller control)
    {
        controller = control;
        buffer = new int[8192]; //8k Byte EPROM
        eraseEPROM();
    }
    
    /**
     * Weist das 8-Bit Daten Byte zu.
     */
    public void writeDATA(int data)
    {
        eprom_data = data;
    }
    
    /**
     * Weist das LSB Adressbyte zu.
     * @param data LSB(7:0) Adresse, die innerhalb des EPROM's verarbeitet wird
     */
    public void writeLSB(int data)
    {
        addr_lsb = data;
    }
    
    /**
     * Weist das MSB Adressbyte zu und wertet die Steuerbits aus.
     * Durch das Setzen von Bit 5 wird, falls der PROMER nicht beschäftigt ist,
     * das zuvor eingestellte Datenbyte an die aktuelle Adresse geschrieben.
     * @param data (1) Bit 4..0: MSB(12:8) Adresse, die innerhalb des EPROM's verarbeitet wird
     *             (2) Bit 5: Schreibsignal
     *             (3) Bit 6: VCC (gesetzt = LED aus)
     *             (4) Bit 7: Output Enable (gesetzt = Ausgabe gesperrt)
     */
    public void writeMSB(int data)
    {
        addr_msb = data & 0x1f;
        if ((data & 0x20) == 0x20 & !isbusy)
        {
            isbusy = true;
            int addr = (addr_msb << 8) + addr_lsb;
            buffer[addr] = eprom_data;
            if(eprom_data != 0xff & controller.PROMER_Frame != null)controller.PROMER_Frame.getFileLabel().setText("Buffer not saved");
        }
        if ((data & 0x20) == 0x00 & isbusy)
        {
            isbusy = false;
        }
        if ((data & 0x40) == 0x40)
        {
            if(controller.PROMER_Frame != null)controller.PROMER_Frame.ledOFF();
        }
        else
        {
            if(controller.PROMER_Frame != null)controller.PROMER_Frame.ledON();
        }
        output_enable = (data & 0x80) != 0x80;
    }

    /**
     * Liest den aktuellen PROM-Inhalt an der aktuellen Adresse aus.
     * Ist die Ausgabe gesperrt (Bit 7 im MSB gesetzt), wird $ff zurück gegeben.
     * @return Das ausgelesene Byte an der aktuellen Adresse oder $ff, falls
     * die Ausgabe gesperrt ist.
     */
    public int readDATA()
    {
        if(output_enable)
        {
            int addr = (addr_msb << 8) + addr_lsb;
            return buffer[addr];
        }
        return 0xff;
        
    }

    /**
     * Liest das Statusregister.
     * @return 1, solange ein Schreibvorgang aktiv ist, sonst 0.
     */
    public int readSTATUS()
    {
        if(isbusy) return 1; else return 0;
    }
    
    /**
     * Löscht den EPROM-Inhalt
     */
    public final void eraseEPROM()
    {
        for(int i=0; i<buffer.length; i++)
        {
            buffer[i] = -1;
        }
    }

    /**
     * Liest eine Bin-Datei in das EPROM.
     * Falls die Datei größer als 8k Byte ist, wird der Rest ignoriert.
     * @param file Datei, die geladen werden soll.
     */
    public void loadEPROM(File file)
    {
        eraseEPROM();
        try(FileInputStream fis = new FileInputStream(file))
        {
            int content;
            int address = 0;
            while((content = fis.read()) != -1 & address < buffer.length)
            {
                buffer[address] = (byte)content;
                address++;
            }
            fis.close();
        } 
        catch (IOException e)
        {
            System.err.println("#### Fehler beim Lesen von "+file.getName());
        }
    }
    
    /**
     * Schreibt den EPROM-Inhalt in eine Datei.
     * Es wird die komplette Länge des EPROM's gespeichert.
     * @param file Datei, in die geschrieben werden soll.
     */
    public void saveEPROM(File file)
    {
        try (FileOutputStream fos = new FileOutputStream(file))
        {
            for(int address = 0; address < buffer.length; address++)
            {
                fos.write(buffer[address]);
            }
            fos.close();
        }
        catch (IOException e)
        {
            System.err.println("#### Fehler beim Schreiben von "+file.getName());
            JOptionPane.showMessageDialog(null, "Fehler beim Schreiben von "+file.getName());
        }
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
     * Der PROMER hat keine Register, die zurückgesetzt werden müssen.
     */
    @Override
    public void reset(){}    
}
