/*
 * Shows one row per drive for four drives and a button that creates a new image file, all on a
 * panel with absolute pixel layout. Every button goes to one shared listener that switches on the
 * action command string. The listener calls into the FLO2 object and then refreshes the file-name
 * labels through updateDisplay. The FLO2 reference must be set, through the second constructor or
 * setFLO2, before the first click or updateDisplay call, because both use it directly.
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
import javax.swing.JPanel;

public class FLO2_Frame extends JPanel implements Frame {

	// FLO2 floppy controller
	private FLO2 flo;
    
        // Konstruktor
        public FLO2_Frame() {
		// Field initializers run before any constructor body, so the listener field below is
		// already set when initUI registers it on the buttons.
		initUI();
	}
	public FLO2_Frame(FLO2 flo) {
		// this() builds all components first, so they exist while flo is still null.
		this();
		this.flo = flo;
	}
        
        

	private final JLabel picFLOPPY5 = new JLabel();
	private final JLabel picFLOPPY3 = new JLabel();
	/**
	 * The four arrays are indexed by drive number 0 to 3, the same digit that ends the LOAD and
	 * EJECT action commands.
	 */
	private final JLabel[] DiskNameLabel = new JLabel[4];
	private final JLabel[] DiskFileLabel = new JLabel[4];
	private final JButton[] DiskLoadButton = new JButton[4];
	private final JButton[] DiskEjectButton = new JButton[4];
	private JButton createImageButton;

	private void initUI() {
		// With a null layout every component needs an explicit location and size, or it stays
		// zero-sized and cannot be seen.
		setLayout(null);
		setBackground(Color.WHITE);
                
		// Bilder laden
		Image imgFloppy5Scaled = null;
		// If the file cannot be read, the error is printed and the label keeps no icon; the rest
		// of the panel is still built.
		try {
			BufferedImage imgFLOPPY = ImageIO.read(new File("images/floppy5.png"));
			imgFloppy5Scaled = imgFLOPPY.getScaledInstance(40, 40, Image.SCALE_SMOOTH);
		}
		catch (IOException ex) {
			System.err.println("#### FLO2_Frame floppy5.png nicht gefunden!");
		}
		picFLOPPY5.setLocation(5, 5);
		picFLOPPY5.setSize(40, 40);
		if (imgFloppy5Scaled != null)
			picFLOPPY5.setIcon(new ImageIcon(imgFloppy5Scaled));
		add(picFLOPPY5);
                
		Image imgFloppy3Scaled = null;
		try {
			BufferedImage imgFLOPPY = ImageIO.read(new File("images/floppy3.png"));
			imgFloppy3Scaled = imgFLOPPY.getScaledInstance(40, 40, Image.SCALE_SMOOTH);
		}
		catch (IOException ex) {
			System.err.println("#### FLO2_Frame floppy3.png nicht gefunden!");
		}
		picFLOPPY3.setLocation(50, 5);
		picFLOPPY3.setSize(40, 40);
		if (imgFloppy3Scaled != null)
			picFLOPPY3.setIcon(new ImageIcon(imgFloppy3Scaled));
		add(picFLOPPY3);
                
		//--- Button: create file 
		createImageButton = new JButton("CREATE IMG FILE");
		// x = 100 puts the button to the right of the two 40-pixel icons at x 5 and x 50, the
		// second of which ends at x 90.
		createImageButton.setLocation(120-20, 5);
		createImageButton.setSize(130, 22);
		createImageButton.setFocusable(false);
		createImageButton.setActionCommand("CREATE");
		createImageButton.addActionListener(listener);
		add(createImageButton);
                
                // Icons etc
		BufferedImage imgLoad = null;
                try {
                    imgLoad = ImageIO.read(new File( "images/_open.bmp"));
                } catch (IOException ex) {
                    System.err.println("#### FLO2_Frame _open.bmp nicht gefunden!");
                }
                BufferedImage imgClose = null;
                try {
                    imgClose = ImageIO.read(new File( "images/_close.bmp"));
                } catch (IOException ex) {
                    System.err.println("#### FLO2_Frame _close.bmp nicht gefunden!");
                }
                
		// Row i sits at y = 55 + 22*i, so drive A: is at y 55 and drive D: at y 121, below the
		// 40-pixel icons that start at y 5.
		int yposStart = 55;
		int rowHeight = 20;
		int rowDist   = 22;	// Y-Distanz pro Zeile
		int xposLabel = 5;	// A:, B: etc
		int xposFile  = 25;
		int xposLoad  = 180;
		int xposEject = 205;
                
		// Laufwerke A: bis D:
		for (int i=0; i<4; i++) {
			// Laufwerks-Name: 
			DiskNameLabel[i] = new JLabel();
			// 65 + i is the character code of 'A' to 'D', so the labels read "A:" to "D:".
			DiskNameLabel[i].setText(String.valueOf((char)(65+i))+":");
			DiskNameLabel[i].setLocation(xposLabel, yposStart);
			DiskNameLabel[i].setSize(20, rowHeight);
			add(DiskNameLabel[i]);
                        
			// Filename:
			DiskFileLabel[i] = new JLabel();
			DiskFileLabel[i].setLocation(xposFile, yposStart);
			DiskFileLabel[i].setSize(180,rowHeight);
			add(DiskFileLabel[i]);
                        
			// Button load...
			DiskLoadButton[i] = new JButton();
			DiskLoadButton[i].setLocation(xposLoad, yposStart);
			DiskLoadButton[i].setSize(24, 24);
			DiskLoadButton[i].setFocusable(false);
			// Drives 0 and 1 get the 5.25-inch tooltip and drives 2 and 3 get the 8-inch tooltip;
			// only the tooltip text differs.
			if (i < 2) {
                            DiskLoadButton[i].setToolTipText("Insert 5.25\" disc (800 kB)");
                        } else {
                            DiskLoadButton[i].setToolTipText("Insert 8\" disc (243 kB)");
                        }
			// The drive index is added as a single trailing digit, which the listener reads back;
			// this works because i stays below 10.
			DiskLoadButton[i].setActionCommand("LOAD"+i);
			DiskLoadButton[i].addActionListener(listener);
			if (imgLoad != null)
                            DiskLoadButton[i].setIcon(new ImageIcon(imgLoad));
			add(DiskLoadButton[i]);
			// Button eject...
			DiskEjectButton[i] = new JButton();
			DiskEjectButton[i].setLocation(xposEject, yposStart);
			DiskEjectButton[i].setSize(24, 24);
			DiskEjectButton[i].setFocusable(false);
			DiskEjectButton[i].setToolTipText("Eject disc");
			DiskEjectButton[i].setActionCommand("EJECT"+i);
			DiskEjectButton[i].addActionListener(listener);
			if (imgClose != null)
                            DiskEjectButton[i].setIcon(new ImageIcon(imgClose));
			add(DiskEjectButton[i]);
                        
			// Moves to the next row, 22 pixels lower.
			yposStart += rowDist;
		}
	}
        
	@Override
	public void updateDisplay() {
		// Fills each file-name label with the name the FLO2 object reports for that drive, so the
		// labels only change when this method is called.
		for (int i=0; i<4; i++) {      
			DiskFileLabel[i].setText(flo.getFileName(i));
		}
	}

	//----- Listener fuer Klicks auf Buttons ---------------------------------------------
	ActionListener listener = actionEvent -> {
                // CREATE is matched exactly, and LOAD and EJECT by prefix followed by the drive
                // digit; the display refresh at the end runs for every command.
                String command = actionEvent.getActionCommand();

                if ("CREATE".equals(command)) {
                    // The key dispatcher is turned off while the modal chooser is open, and turned
                    // back on after it closes, whether the user approves or cancels.
                    Controller.disableKeyDispatcher();
                    JFileChooser fileChooser = new JFileChooser();
                    fileChooser.setCurrentDirectory(new File("DISKS"));
                    fileChooser.setDialogTitle("New Image file");
                    int result = fileChooser.showSaveDialog(this); 
                    if (result == JFileChooser.APPROVE_OPTION) {
                        File selectedFile = fileChooser.getSelectedFile();
                        // Endung vorhanden
                        String fname = selectedFile.getAbsolutePath();
                        // The suffix check ignores case: "disk.img" is kept as it is, while "disk"
                        // becomes "disk.IMG".
                        if (!fname.toUpperCase().endsWith(".IMG")) {
                            selectedFile = new File(fname+".IMG");
                        }
                        // This button always creates the image in NDR_FORMAT; no other format can
                        // be chosen here.
                        flo.createImageFile(selectedFile, FLO2.DiskFormat.NDR_FORMAT);
                    }
                    Controller.enableKeyDispatcher();
                    
                } else if (command.startsWith("LOAD")) {
                    Controller.disableKeyDispatcher();
                    JFileChooser fileChooser = new JFileChooser();
                    fileChooser.setCurrentDirectory(new File("DISKS"));
                    fileChooser.setDialogTitle("Load Image file");
                    int result = fileChooser.showOpenDialog(this);
                    if (result == JFileChooser.APPROVE_OPTION) {
                        File selectedFile = fileChooser.getSelectedFile();
                        // Laufwerk
                        int drive=Character.getNumericValue(command.charAt(command.length()-1));
                        flo.loadFile(selectedFile.getAbsolutePath(), drive);
                    }                    
                    Controller.enableKeyDispatcher();
                    
                } else if (command.startsWith("EJECT")) {
                    // Laufwerk
                    int drive=Character.getNumericValue(command.charAt(command.length()-1));
                    // Eject needs no dialog, so the key dispatcher is left untouched here.
                    flo.ejectDisk(drive);
                }
                // Anzeige aktualisieren
                this.updateDisplay();
        };
        
	/**
	 * Replaces the FLO2 object used by the listener and updateDisplay; the components are not
	 * rebuilt.
	 */
	public void setFLO2(FLO2 flo) {
		this.flo = flo;
	}

	// -------------------------------------------------------------------------
	// allgemein
	// -------------------------------------------------------------------------
	@Override
	public void startThread() {
		/* nicht benötigt */
	}

	/**
	 * This method and the two around it are no-ops, because this panel only redraws through
	 * updateDisplay.
	 */
	@Override
	public void stopThread() {
		/* nicht benötigt */
	}

	@Override
	public void setFrameRate(int rate) {
		/* nicht benötigt, bleibt leer */
	}

	/**
	 * The minimum and maximum width are the same constant, so this frame asks for one fixed width.
	 */
	@Override
	public int getMinWidth() {
		return SINGLE_WIDTH;
	}

	@Override
	public int getMaxWidth() {
		return SINGLE_WIDTH;
	}

	/**
	 * Returns the width Swing has actually given the panel, which can differ from the requested
	 * constant.
	 */
	@Override
	public int getAktWidth() {
		return this.getWidth();
	}

	/**
	 * The height is fixed the same way as the width, with equal minimum and maximum.
	 */
	@Override
	public int getMinHeight() {
		return SINGLE_HEIGHT;
	}

	@Override
	public int getMaxHeight() {
		return SINGLE_HEIGHT;
	}

	/**
	 * Returns the panel's actual height as laid out by Swing.
	 */
	@Override
	public int getAktHeight() {
		return this.getHeight();
	}
}
