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
import javax.swing.JPanel;

/**
 * GUI class for the CAS hardware Shows hardware picture. Shows actual buffer
 * length. Shows actual buffer file name when loaded from file. Contains
 * interfaces for the user to load, save, eject and rewind buffer data.
 *
 * @see CAS
 * @see CAS_Driver
 */
public class CAS_Frame extends JPanel implements Frame {

    private CAS cas;

    // control buttons
    private final JButton loadButton;
    private final JButton saveButton;
    private final JButton ejectButton;
    private final JButton rewindButton;
    // labels
    private JLabel fileLabel;
    private JLabel bufferLabel;

    // pictures
    private JLabel picCAS;

    /**
     * Constructs the GUI
     */
    public CAS_Frame() {

        // init elements
        loadButton = new JButton("LOAD");
        saveButton = new JButton("SAVE");
        ejectButton = new JButton("EJECT");
        rewindButton = new JButton("REWIND");
        fileLabel = new JLabel("Buffer is empty");
        bufferLabel = new JLabel("0");

        // Load Pictures
        BufferedImage imgCAS;
        Image imgScaled;

        try {
            imgCAS = ImageIO.read(new File("images/cas.jpg"));
            imgScaled = imgCAS.getScaledInstance(80, 50, Image.SCALE_SMOOTH);
            picCAS = new JLabel(new ImageIcon(imgScaled));
        } catch (IOException ex) {
            System.err.println("#### Image cas nicht gefunden!");
        }

        // Init GUI
        initUI();
    }

    /**
     * Constructor with reference for CAS object
     *
     * @param cas CAS
     */
    public CAS_Frame(CAS cas) {
        this();
        this.cas = cas;
    }

    /**
     * Method for later assigning CAS object
     *
     * @param cas
     */
    public void setCAS(CAS cas) {
        this.cas = cas;
    }

    /**
     * Returns reference to the buffer label
     *
     * @return
     */
    public JLabel getBufferLabel() {
        return bufferLabel;
    }

    /**
     * Returns reference to the file label
     *
     * @return
     */
    public JLabel getFileLabel() {
        return fileLabel;
    }

    /**
     * Init GUI. Define actions. Set fonts and colors.
     */
    private void initUI() {

        setLayout(null);
        setBackground(Color.WHITE);

        // Draw pictures        
        if (picCAS != null) {
            picCAS.setLocation(5, 5);
            picCAS.setSize(80, 50);
            add(picCAS);
        }
        
        bufferLabel.setLocation(90, 15);
        bufferLabel.setSize(100, 20);
        add(bufferLabel);

        // Configure UI Elements
        loadButton.setToolTipText("Load CAS file.");
        loadButton.setLocation(5, 65);
        loadButton.setSize(60, 24);
        loadButton.setFocusable(false);
        loadButton.addActionListener(loadActionListener);
        add(loadButton);

        saveButton.setToolTipText("Save CAS file.");
        saveButton.setLocation(5, 95);
        saveButton.setSize(60, 24);
        saveButton.setFocusable(false);
        saveButton.addActionListener(saveActionListener);
        add(saveButton);

        rewindButton.setToolTipText("Rewind Cassette");
        rewindButton.setLocation(70, 65);
        rewindButton.setSize(75, 24);
        rewindButton.setFocusable(false);
        rewindButton.addActionListener(rewindActionListener);
        add(rewindButton);

        ejectButton.setToolTipText("Eject Cassette");
        ejectButton.setLocation(70, 95);
        ejectButton.setSize(75, 24);
        ejectButton.setFocusable(false);
        ejectButton.addActionListener(ejectActionListener);
        add(ejectButton);

        fileLabel.setLocation(5, 125);
        fileLabel.setSize(200, 20);
        add(fileLabel);

    }

    // Define ActionListeners for UI elements
    /** Load button */
    ActionListener loadActionListener = (actionEvent) -> {
        Controller.disableKeyDispatcher();
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(new File("CAS"));
        fileChooser.setDialogTitle("Choose a CAS file to load");
        fileChooser.setMultiSelectionEnabled(false);
        int result = fileChooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            fileLabel.setText(selectedFile.getName());
            cas.loadCAS(selectedFile);
        }
        Controller.enableKeyDispatcher();
    };

    /** Save button */
    ActionListener saveActionListener = (actionEvent) -> {
        Controller.disableKeyDispatcher();
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(new File("CAS"));
        fileChooser.setDialogTitle("Specify a name for CAS file");
        int result = fileChooser.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            // append .CAS extension if missing
            String fname = selectedFile.getAbsolutePath();
            if (!fname.toUpperCase().endsWith(".CAS")) {
                selectedFile = new File(fname + ".CAS");
            }
            fileLabel.setText(selectedFile.getName());
            cas.saveCAS(selectedFile);
        }
        Controller.enableKeyDispatcher();
    };

    /** Rewind button */
    ActionListener rewindActionListener = (actionEvent) -> {
        cas.rewindTape();
    };

    /** Eject button */
    ActionListener ejectActionListener = (actionEvent) -> {
        cas.ejectTape();
        fileLabel.setText("Buffer is empty");
    };

    /** Regular GUI update trigger */
    @Override
    public void updateDisplay() {
        // nothing to do here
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
