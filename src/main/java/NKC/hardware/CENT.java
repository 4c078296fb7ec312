package NKC.hardware;

import NKC.Controller;
import NKC.Hardware;
import NKC.PrintUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Model for the CENT hardware Provides internal text buffer. CPU can write (Print)
 * one byte at a time. Buffer can be saved into a text file. Buffer can be
 * printed to a local Java Print service.
 * 
 * @see CENT_Frame
 * @see CENT_Driver 
 */
public class CENT implements Hardware {
 
    // Default Hardware Memory Address Range
    public static final int DEFAULT_ADDR = 0xFFFFFF48; // 32 Bit signed value    
    
    private int baseaddr;
    private final Controller controller;
    private final StringBuffer buffer;
    private int data_byte;

    /**
     * Constructor
     * 
     * @param control
     */
    public CENT(Controller control) {
        this.controller = control;
        this.buffer  = new StringBuffer();
    }

    @Override
    public void setBaseAddr(int addr) {
        baseaddr = addr;
    }    

    @Override
    public int getBaseAddr() {
        return baseaddr;
    }    
    
    @Override
    public void reset() {
        clearBuffer();
    }

    /**
     * Sets up the actual data byte
     * 
     * @param data 
     */
    protected void setData(int data) {
        data_byte = data;
    }

    /**
     * Returns the actual data byte
     * 
     * @return 
     */
    protected int getData() {
        return data_byte;
    }

    /**
     * Returns the text buffer size in chars
     * 
     * @return 
     */
    protected int getBufferSize() {
        return buffer.length();
    }
    
    /**
     * CENT strobe port   
     * if bit0 = 0 
     *    then append actual data byte to text buffer
     * 
     * @param data 
     */
    protected void setStrobe(int data) {
        if ((data & 1) == 0) {  // only bit0
            buffer.append((char)data_byte);
            if (controller.CENT_Frame != null) controller.CENT_Frame.updateDisplay();
        }
    }

    /**
     * CENT status. Replays always with printer not busy
     * Bit 7 = Busy     => always 0 
     * 
     * @return 
     */
    protected int getStatus() {
        return 0;   
    }
  
    
    /**
     * Saves buffer content to a text file.
     * 
     * @param file 
     */
    protected void saveText(File file) {
        try (BufferedWriter bwr = new BufferedWriter(new FileWriter(file))) {
            bwr.write(buffer.toString());   
            bwr.flush();
        } catch(IOException ex) {
            System.err.println("CENT: Save failed");
            JOptionPane.showMessageDialog(null, "Save failed: " + file.getName());
        }
    }

    /**
     * Deletes buffer content
     */
    protected void clearBuffer() {
        buffer.delete(0, buffer.length());
        if (controller.CENT_Frame != null) controller.CENT_Frame.updateDisplay();
    }

    /**
     * Send buffer text to local Java Print service
     */
    protected void printBuffer() {
        if (buffer.length() == 0) {
            JOptionPane.showMessageDialog(null, "Buffer is empty!");
            return;
        }
        PrintUtils.printText(buffer.toString());
    }
}
