/*
 * Builds the Swing panel for the EPROM programmer: a socket picture, a two-image status LED,
 * ERASE, LOAD and SAVE buttons, and a label naming the buffer's file, all placed at fixed pixel
 * positions on a null layout. The buttons pass their work to the PROMER object, which must be
 * supplied through the one-argument constructor or setPROMER before any button is pressed. Other
 * code drives the LED through ledON and ledOFF. The Frame interface methods report a fixed 512 by
 * 256 size and have no display thread or refresh work.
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
 * Die Klasse PROMER_Frame ist eine vereinfachte Oberfläche für den PROMER.
 * Sie enthält zusätzlich eine (rote) "Prog"-LED, die als Indikator für die
 * Speicheraktivitäten genutzt wird.
 */
public class PROMER_Frame extends JPanel implements Frame {

    /**
     * Target of every button action; stays null after the no-argument constructor until setPROMER
     * is called.
     */
    private PROMER promer;
    private final JButton loadButton;
    private final JButton saveButton;
    private final JButton eraseButton;

    private final JLabel progLabel; // Label für LED

    /**
     * Shows the name of the last loaded or saved file, or "Buffer is empty" at start-up and after
     * an erase; getFileLabel hands it out so other code can change the text.
     */
    private JLabel fileLabel;
    /**
     * These image labels stay null when their file cannot be read, and every later use checks for
     * null, so the panel still works without pictures.
     */
    private JLabel picZIF;
    private JLabel picLEDred;
    private JLabel picLEDgray;

    /**
     * Creates new form PROMERFrame
     */
    public PROMER_Frame() {
        loadButton = new JButton("LOAD");
        saveButton = new JButton("SAVE");
        eraseButton = new JButton("ERASE");
        progLabel = new JLabel("PROG"); // Label für LED

        fileLabel = new JLabel("");

        // Bilder laden
        try {
            // The path is relative to the working directory, so the picture is found only when the
            // program starts in the folder that holds images.
            BufferedImage imgZIF = ImageIO.read(new File("images/zif28.jpg"));
            // auf Größe 70x120 skalieren
            Image imgScaled = imgZIF.getScaledInstance(70, 120, Image.SCALE_SMOOTH);
            picZIF = new JLabel(new ImageIcon(imgScaled));

        } catch (IOException ex) {
            System.err.println("#### PROMERFrame zif28.jpg nicht gefunden!");
        }

        // Bilder laden
        // LED rot: ON; LED grau: OFF
        try {
            // The red and gray LED images are loaded in separate try blocks, so if one is missing
            // the other can still be used.
            BufferedImage pngRed = ImageIO.read(new File("images/ledred.png"));
            // auf Größe 16x16 skalieren
            Image imgScaled = pngRed.getScaledInstance(16, 16, Image.SCALE_SMOOTH);
            picLEDred = new JLabel(new ImageIcon(imgScaled));

        } catch (IOException ex) {
            System.err.println("#### PROMERFrame ledred.png nicht gefunden!");
        }

        try {
            BufferedImage pngGray = ImageIO.read(new File("images/ledgray.png"));
            // auf Größe 16x16 skalieren
            Image imgScaled = pngGray.getScaledInstance(16, 16, Image.SCALE_SMOOTH);
            picLEDgray = new JLabel(new ImageIcon(imgScaled));

        } catch (IOException ex) {
            System.err.println("#### PROMERFrame ledgray.png nicht gefunden!");
        }

        // Runs after all three loads so initUI knows which labels exist; the listener fields are
        // already set, because instance field initializers run before the constructor body.
        initUI();
    }

    /**
     * Builds the whole UI through the no-argument constructor and only then stores the programmer.
     */
    public PROMER_Frame(PROMER promer) {
        this();
        this.promer = promer;
    }

    public void setPROMER(PROMER promer) {
        this.promer = promer;
    }

    private void initUI() {
        // With no layout manager every component needs an explicit location and size; without them
        // it has zero size and is not drawn.
        setLayout(null);
        setBackground(Color.WHITE);

        if (picZIF != null) {
            picZIF.setLocation(0, 0);
            picZIF.setSize(70, 120);
            add(picZIF);
        }

        // "Prog"-Label für LED
        progLabel.setLocation(100, 10);
        progLabel.setSize(80, 20);
        add(progLabel);
        // Both LED images sit at the same spot (80,12) and exactly one is visible; the gray one
        // shows at start, so the LED reads off until ledON swaps them.
        if (picLEDred != null) {
            picLEDred.setLocation(80, 12);
            picLEDred.setSize(16, 16);
            picLEDred.setVisible(false);
            add(picLEDred);
        }
        if (picLEDgray != null) {
            picLEDgray.setLocation(80, 12);
            picLEDgray.setSize(16, 16);
            picLEDgray.setVisible(true);
            add(picLEDgray);
        }

        eraseButton.setToolTipText("Sets all bytes in 8 kB buffer to $FF.");
        eraseButton.setLocation(75, 35);
        eraseButton.setSize(65, 24);
        eraseButton.setFocusable(false);
        eraseButton.addActionListener(eraseActionListener);
        add(eraseButton);

        loadButton.setToolTipText("Load an IMG file up to 8 kB in size.");
        loadButton.setLocation(75, 65);
        loadButton.setSize(65, 24);
        loadButton.setFocusable(false);
        loadButton.addActionListener(loadActionListener);
        add(loadButton);

        saveButton.setToolTipText("Save programmed content as 8 kB IMG file.");
        saveButton.setLocation(75, 95);
        saveButton.setSize(65, 24);
        saveButton.setFocusable(false);
        saveButton.addActionListener(saveActionListener);
        add(saveButton);

        fileLabel.setText("Buffer is empty");
        fileLabel.setLocation(5, 125);
        fileLabel.setSize(200, 20);
        add(fileLabel);
    }

    ActionListener eraseActionListener = actionEvent -> {
        int result = JOptionPane.showConfirmDialog(this,
                "When the EPROM is erased, the entire buffer will be filled with the value 0xFF.",
                "Erase EPROM", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        // Choosing No or closing the dialog leaves the buffer untouched.
        if (result == JOptionPane.YES_OPTION) {
            promer.eraseEPROM();
            fileLabel.setText("Buffer is empty");
        }
    };

    // Datei laden ==> statischer Dialog
    ActionListener loadActionListener = actionEvent -> {
        // The keyboard dispatcher is off while the modal chooser is open, so a typed file name is
        // not also fed to the emulated keyboard; it is switched back on after the dialog, whatever
        // the outcome.
        Controller.disableKeyDispatcher(); // Tastaturabfrage des NKC-Keyboard temporär deaktivieren

        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(new File("PROMER"));
        fileChooser.setDialogTitle("Choose an EPROM image file to load");
        fileChooser.setMultiSelectionEnabled(false);

        int result = fileChooser.showOpenDialog(this);

        if (result == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            // The label takes the chosen name before loadEPROM is called.
            fileLabel.setText(selectedFile.getName());

            promer.loadEPROM(selectedFile);
        }

        Controller.enableKeyDispatcher(); // Tastaturabfrage des NKC-Keyboard wieder aktivieren
    };

    // Datei speichern ==> statischer Dialog
    ActionListener saveActionListener = actionEvent -> {

        Controller.disableKeyDispatcher(); // Tastaturabfrage des NKC-Keyboard temporär deaktivieren

        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(new File("PROMER"));
        fileChooser.setDialogTitle("Specify a filename for EPROM image");

        int result = fileChooser.showSaveDialog(this);

        if (result == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            // prüfen ob der Name die Endung .BIN hat (Großbuchstaben !!!)
            String fname = selectedFile.getAbsolutePath();
            // The test ignores case, so "rom.bin" is kept as it is while "rom" becomes "rom.BIN";
            // the new File is built from the absolute path, so the chosen folder is kept.
            if (!fname.toUpperCase().endsWith(".BIN")) {
                selectedFile = new File(fname + ".BIN");
            }

            fileLabel.setText(selectedFile.getName());

            // The possibly extended file is both shown and passed on, so the label and the written
            // file name match.
            promer.saveEPROM(selectedFile);
        }

        Controller.enableKeyDispatcher(); // Tastaturabfrage des NKC-Keyboard wieder aktivieren
    };

    // LED ON (rot)
    public void ledON() {
        // Each image is checked on its own; if one is missing, only the other is toggled.
        if (picLEDred != null) {
            picLEDred.setVisible(true);
        }
        if (picLEDgray != null) {
            picLEDgray.setVisible(false);
        }
    }

    // LED OFF (grau)
    public void ledOFF() {
        if (picLEDred != null) {
            picLEDred.setVisible(false);
        }
        if (picLEDgray != null) {
            picLEDgray.setVisible(true);
        }
    }

    public JLabel getFileLabel() {
        return fileLabel;
    }

    // ---------------------------------------------------------------------
    // Frame interface
    // ---------------------------------------------------------------------
    // the following methods are for the Frame interface

    @Override
    public void updateDisplay() {
    } // nothing to do

    @Override
    public void startThread() {
    } // nothing to do

    @Override
    public void stopThread() {
    } // nothing to do

    @Override
    public void setFrameRate(int fr) {
    } // nothing to do

    @Override
    public int getMinWidth() {
        // Minimum and maximum are the same in both directions, so the reported range allows only
        // 512 by 256.
        return SINGLE_WIDTH; // nicht skalierbar
    }

    @Override
    public int getMaxWidth() {
        return SINGLE_WIDTH;
    }

    @Override
    public int getAktWidth() {
        // Returns the size Swing actually gave the panel, which need not match the fixed range
        // reported above.
        return getWidth();
    }

    @Override
    public int getMinHeight() {
        return SINGLE_HEIGHT; // nicht skalierbar
    }

    @Override
    public int getMaxHeight() {
        return SINGLE_HEIGHT;
    }

    @Override
    public int getAktHeight() {
        return getHeight();
    }

} // end of class PROMER_Frame
