/*
 * Swing panel for the CENT printer model. It shows a printer image, a red LED that toggleCtrlP
 * flips, the buffer length, and buttons to save, print and clear the buffer. The buttons call
 * straight into CENT, and CENT calls updateDisplay whenever its buffer changes, which rereads the
 * size into the label. The CENT reference must be set through the second constructor or setCENT
 * before any button is used or updateDisplay runs, because the no-argument constructor leaves it
 * null. The panel uses absolute positions and reports SINGLE_WIDTH and SINGLE_HEIGHT as both its
 * minimum and maximum size.
 */
package NKC.hardware;

import NKC.Controller;
import NKC.Frame;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * GUI class for the CENT printer hardware
 * Shows hardware picture. Shows status LED. Shows actual buffer length.
 * Contains interfaces for the user to save and print buffer data.
 * 
 * @see CENT
 * @see CENT_Driver
 */
public class CENT_Frame extends JPanel implements Frame {

    private CENT cent;
    
    // control buttons
    private final JButton saveButton;
    private final JButton printButton;
    private final JButton clearButton;
    // labels
    private JLabel bufferLabel;
    // pictures
    private JLabel picCENT;
    /**
     * Stays null when its image file cannot be read, and like picCENT it is checked before every
     * use.
     */
    private JLabel picLEDred; 
    
    /**
     * Starts false, matching the LED that initUI hides.
     */
    private boolean stateCtrlP;  
    
    /**
     * Constructs the GUI
     */
    public CENT_Frame() {

        // init elements 
        this.saveButton = new JButton("SAVE Text");
        this.printButton = new JButton("PRINT ...");
        // Has no text; it shows only the close icon, and only when that image loads.
        this.clearButton = new JButton();
        this.bufferLabel = new JLabel("0");

        // Load Pictures
        BufferedImage imgCENT;
        BufferedImage pngRed;
        Image imgScaled;

        // Each image loads in its own try, so a missing printer picture does not stop the LED from
        // loading, and the reverse.
        try {
            imgCENT = ImageIO.read(new File("images/epson.png"));
            imgScaled = imgCENT.getScaledInstance(80, 50, Image.SCALE_SMOOTH);
            picCENT = new JLabel(new ImageIcon(imgScaled));
        } catch (IOException ex) {
            System.err.println("#### CENT_Frame epson.png nicht gefunden!");
        }
        
        try {
            pngRed = ImageIO.read(new File("images/ledred.png"));
            imgScaled = pngRed.getScaledInstance(10, 10, Image.SCALE_SMOOTH);
            picLEDred = new JLabel(new ImageIcon(imgScaled));
        } catch (IOException ex) {
            System.err.println("#### CENT_Frame ledred.png nicht gefunden!");
        }

        // Init GUI
        initUI();
    }
    
    public CENT_Frame(CENT cent) {
        this();
        this.cent = cent;
    }

    public void setCENT(CENT cent) {
        this.cent = cent;
    }

    public JLabel getBufferLabel() {
        return bufferLabel;
    }

    /**
     * Set status of Ctrl-P Status LED 
     */
    public void toggleCtrlP() {
        // Each call inverts the state, so two calls in a row leave the LED as it was; the state
        // still changes when no LED image was loaded.
        stateCtrlP = !stateCtrlP;       
        if (picLEDred != null) {
            picLEDred.setVisible(stateCtrlP);
        }
    }
    
    /**
     * Init GUI
     * Define actions. Set fonts and colors.
     */
    private void initUI() {

        // With no layout manager, every child needs setLocation and setSize, or it keeps a zero
        // size and does not show.
        setLayout(null);
        setBackground(Color.WHITE);

        // Draw pictures
        if (picCENT != null) {
            picCENT.setLocation(5, 5);
            picCENT.setSize(80, 50);
            add(picCENT);
        }
        if (picLEDred != null) {
            picLEDred.setLocation(90, 12);
            picLEDred.setSize(10, 10);
            picLEDred.setVisible(false);
            add(picLEDred);
        }
        
        // Configure UI Elements
        saveButton.setToolTipText("Saves buffer content in a text file");
        saveButton.setLocation(5, 65);
        saveButton.setSize(100, 24);
        saveButton.setFocusable(false);
        saveButton.addActionListener(saveActionListener);
        add(saveButton);

        printButton.setToolTipText("Sends buffer content to physical printer");
        printButton.setLocation(5, 95);
        printButton.setSize(100, 24);
        printButton.setFocusable(false);
        printButton.addActionListener(printActionListener);
        add(printButton);

        bufferLabel.setLocation(5, 125);
        bufferLabel.setSize(100, 20);
        add(bufferLabel);

        // configure the clear button
        BufferedImage imgClose = null;
        try {
            imgClose = ImageIO.read(new File("images/_close.bmp"));
        } catch (IOException ex) {
            System.err.println("#### CENT_Frame _close.bmp nicht gefunden!");
        }
        clearButton.setToolTipText("Clears the buffer");
        clearButton.setLocation(80, 125);
        clearButton.setSize(24, 24);
        clearButton.setFocusable(false);
        if (imgClose != null) {
            clearButton.setIcon(new ImageIcon(imgClose));
        }
        clearButton.addActionListener(clearActionListener);
        add(clearButton);

    }

    // Define ActionListeners for UI elements

    /** Save button */
    ActionListener saveActionListener = (actionEvent) -> {
        // The empty check comes before the key dispatcher is disabled, so returning early leaves
        // the dispatcher untouched.
        if (cent.getBufferSize()==0) {
            JOptionPane.showMessageDialog(null,"Buffer is empty!");
            return;
        }
        // The dispatcher is off only while the file dialog is open; enableKeyDispatcher runs on
        // both the approve and the cancel path.
        Controller.disableKeyDispatcher();
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(new File("CENT"));
        fileChooser.setDialogTitle("Save buffer content to text file");
        int result = fileChooser.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            // append .TXT extension if missing
            String fname = selectedFile.getAbsolutePath();
            // The test ignores case: report becomes report.TXT, while notes.txt is kept as it is.
            if (!fname.toUpperCase().endsWith(".TXT")) {
                selectedFile = new File(fname+".TXT");
            }
            cent.saveText(selectedFile);
        }
        Controller.enableKeyDispatcher();
    };

    /** Clear buffer button */
    ActionListener clearActionListener = (actionEvent) -> {
        // Clearing goes through CENT, which then calls updateDisplay, so the label drops to 0 with
        // no extra step here.
        cent.clearBuffer();
    };
    /** Print buffer button */
    ActionListener printActionListener = (actionEvent) -> {
        cent.printBuffer();
    };

    /**
     * Shows the actual buffer size
     */
    @Override
    public void updateDisplay() {
        // Shows the buffer length in characters, for example 0 right after a clear.
        this.bufferLabel.setText(""+cent.getBufferSize()); 
    }

    @Override
    public void startThread() {
        // Keine Verwendung
    }

    @Override
    public void stopThread() {
        // Keine Verwendung
    }

    @Override
    public void setFrameRate(int rate) {
    }

    @Override
    public int getMinWidth() {
        return SINGLE_WIDTH;
    }

    @Override
    public int getMaxWidth() {
        return SINGLE_WIDTH;
    }

    @Override
    public int getAktWidth() {
        return this.getWidth();
    }

    @Override
    public int getMinHeight() {
        return SINGLE_HEIGHT;
    }

    @Override
    public int getMaxHeight() {
        return SINGLE_HEIGHT;
    }

    @Override
    public int getAktHeight() {
        return this.getHeight();
    }

}
