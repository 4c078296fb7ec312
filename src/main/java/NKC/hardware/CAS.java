package NKC.hardware;

import NKC.Controller;
import NKC.Hardware;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Model for the CAS hardware Provides internal buffer.
 * CPU can write (Print) one byte at a time. Buffer can be saved in a file.
 * Buffer can be loaded from a file for CPU read
 * 
 * @see CAS_Frame
 * @see CAS_Driver 
 */
public class CAS implements Hardware {

    // Default Hardware Memory Address Range
    public static final int DEFAULT_ADDR = 0xFFFFFFCA; // 32 Bit signed value

    private int baseaddr;
    private final Controller controller;
    private final ArrayList<Integer> buffer;
    private int pointer;

    /**
     * Constructor
     * 
     * @param control
     */
    public CAS(Controller control) {
        this.controller = control;
        buffer = new ArrayList<>();
        pointer = 0;
    }

    /**
     * Hardware status to be read
     * Bit 0 = Read Ready   => always 1
     * Bit 1 = EOF          => always 1
     * 
     * @return 
     */
    public int readStatus() {
        return 3;
    }

    /**
     * Hardware control port. No functionality assigned so far.
     * 
     * @param value 
     */
    public void writeControl(int value) {
        // wird nicht benutzt
    }

    /**
     * Read hardware data. Returns next value from buffer. If buffer is empty, 0
     * is returned. If buffer is at end, 0 is returned.
     * 
     * @return 
     */
    public int readData() {
        int value;
        if (buffer.isEmpty() | (pointer >= buffer.size())) {
            return 0;
        } else {
            value = buffer.get(pointer);
            pointer++;
            updateUI();
            return value;
        }
    }

    /**
     * Write hardware data. Appends passed value to buffer. Sets file label
     * in GUI to "Buffer not saved". Each write increases pointer by 1
     * 
     * @param data
     */
    public void writeData(int data) {
        buffer.add(data);
        pointer++;
        if (controller.CAS_Frame != null) {
            controller.CAS_Frame.getFileLabel().setText("Buffer not saved");
        }
        updateUI();
    }

    /**
     * Loads an CAS file into buffer. All data is read sequentially from file.
     * Updates GUI elements
     * 
     * @param file
     */
    public void loadCAS(File file) {

        buffer.clear();
        pointer = 0;
        
        try (FileInputStream fis = new FileInputStream(file)) {
            int content;
            while ((content = fis.read()) != -1) {
                buffer.add(content);
            }
            fis.close();
        } catch (IOException e) {
            System.err.println("#### Fehler beim Lesen von " + file.getName());
        }
        updateUI();
    }

    /**
     * Saves buffer content to CAS file. All data is written sequentially.
     * 
     * @param file
     */
    public void saveCAS(File file) {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            for (int address = 0; address < buffer.size(); address++) {
                fos.write(buffer.get(address) & 0xFF);
            }
            fos.close();
        } catch (IOException e) {
            System.err.println("#### Fehler beim Schreiben von " + file.getName());
            JOptionPane.showMessageDialog(null, "Fehler beim Schreiben von " + file.getName());
        }
    }

    /**
     * Gets the actual buffer size
     * 
     * @return 
     */
    public int getBufferSize() {
        return buffer.size();
    }

    /**
     * Synchronizes GUI elements.
     */
    private void updateUI() {
        if (controller.CAS_Frame != null) {
            controller.CAS_Frame.getBufferLabel().setText("" + getBufferSize());
        }
    }

    /**
     * Set read pointer to start of buffer. 
     */
    public void rewindTape() {
        pointer = 0;
        if (controller.CAS_Frame != null) {
            controller.CAS_Frame.getBufferLabel().setText("0");
        }
    }

    /**
     * Delete buffer content and reset pointer.
     */
    public void ejectTape() {
        buffer.clear();
        pointer = 0;
        updateUI();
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
        // nothing to reset
    }
}
