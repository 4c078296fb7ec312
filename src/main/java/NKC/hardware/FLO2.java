package NKC.hardware;

import NKC.Controller;
import NKC.Hardware;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import javax.swing.JOptionPane;

/**
 * NKC Controller including 4 Floppy Drives with 5" (LOW) oder 8" (MAXI) Disks
 * SD & DD
 * emulate the floppy peripherial
 */
public class FLO2 implements Hardware
{
	public static final int DEFAULT_ADDR = (byte) 0xC0;

	/* c.f. wd1793 */
	private final int CMD_RESTORE 			= 0x00;
	private final int CMD_SEEK 				= 0x10;
	private final int CMD_STEP_NOUPD		= 0x20;
	private final int CMD_STEP_UPD			= 0x30;
	private final int CMD_STEP_IN_NOUPD		= 0x40;
	private final int CMD_STEP_IN_UPD		= 0x50;
	private final int CMD_STEP_OUT_NOUPD	= 0x60;
	private final int CMD_STEP_OUT_UPD		= 0x70;
	private final int CMD_READ_SECT			= 0x80;
	private final int CMD_READ_SECT_MULT	= 0x90;
	private final int CMD_WRITE_SECT		= 0xa0;
	private final int CMD_WRITE_SECT_MULT	= 0xb0;
	private final int CMD_READ_ADDRESS		= 0xc0;
	private final int CMD_READ_TRACK		= 0xe0;
	private final int CMD_WRITE_TRACK		= 0xf0;
	private final int CMD_FORCE_INT			= 0xD0;

	private final int STATUS_I_NOT_READY 	   = 0x80;
	private final int STATUS_I_READ_ONLY 	   = 0x40;
	private final int STATUS_I_HEAD_LOADED 	   = 0x20;
	private final int STATUS_I_SEEK_ERR  	   = 0x10;
	private final int STATUS_I_CRC_ERR   	   = 0x08;
	private final int STATUS_I_TRACK_0   	   = 0x04;
	private final int STATUS_I_INDEX     	   = 0x02;
	private final int STATUS_I_BUSY      	   = 0x01;

	private final int STATUS_II_NOT_READY      = 0x80;
	private final int STATUS_II_READ_ONLY      = 0x40;
	private final int STATUS_II_HEAD_LOAD      = 0x20;
	private final int STATUS_II_NOT_FOUND      = 0x10;
	private final int STATUS_II_CRC_ERR        = 0x08;
	private final int STATUS_II_DATA_LOSS      = 0x04;
	private final int STATUS_II_DRQ 		   = 0x02;
	private final int STATUS_II_BUSY           = 0x01;

	private final int DRIVE_MINI_SD = 0x30;
	private final int DRIVE_MINI_DD = 0x20;
	private final int DRIVE_MAXI_SD = 0x10;
	private final int DRIVE_MAXI_DD = 0x00;

	private final Controller controller;
	private int baseaddr;

	// allowed disk formats and sizes
	public enum DiskFormat {
		NDR_FORMAT ("NDR 80", 80, 5, 1024, 2, "Standard NDR-NKC 5,25\" format"),
		MAXI_SS ("MAXI SS SD", 77, 26, 128, 1, "8\" single density, single sided"),
		MAXI_DS ("MAXI DS SD", 77, 26, 128, 2, "8\" single density, double sided"),
		AMIGA_880 ("Amiga 3.5\"", 80, 11, 512, 2, "Commodore Amiga 880 kB"),
		AMIGA_440 ("Amiga 5.25\"", 40, 11, 512, 2, "Commodore Amiga 440 kB"),
		IBM_360 ("IBM 360 kB", 40, 9, 512, 2, "IBM PC 5,25\" DD format"),
		IBM_720 ("IBM 720 kB", 80, 9, 512, 2, "IBM PC 3,5\" DD format"),
		IBM_1440 ("IBM 1440 kB", 80, 18, 512, 2, "IBM PC 3,5\" DD format"),
		SHARP_68 ("Sharp X68000", 77, 8, 1024, 2, "Sharp X 68000"),
		AMSTRAD ("Amstrad CPC", 40, 9, 512, 1, "Amstrad/Schneider CPC 6128 3\"");
		
		/** name of the disk format */
		private final String name;
		/** number of tracks for the format */
		private final int tracks;
		/** number of sectors for the format */
		private final int sectors;
		/** size of the sectors */
		private final int sectorsize;
		/** number of sides for the format */
		private final int sides;
		/** description for the format */
		private final String description;
		/** file size in bytes */
		private final int filesize;
				
		DiskFormat(String name, int tracks, int sectors, int sectorsize, int sides, String descr) {
			this.name = name;
			this.tracks = tracks;
			this.sectors = sectors;
			this.sectorsize = sectorsize;
			this.sides = sides;
			this.description = descr;
			this.filesize = tracks * sectors * sectorsize * sides;
		}

		/**
		 * @return tracks for the format
		 */
		public int getTracks() {
			return tracks;
		}

		/**
		 * @return sectors for the format
		 */
		public int getSectors() {
			return sectors;
		}

		/**
		 * @return size of the sectors for the format
		 */
		public int getSectorSize() {
			return sectorsize;
		}

		/**
		 * @return number of sides for the format
		 */
		public int getSides() {
			return sides;
		}

		/**
		 * @return the disk format name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @return the description of the disk format
		 */
		public String getDescription() {
			return description;
		}

		/**
		 * @return the filesize of the disk format
		 */
		public int getFileSize() {
			return filesize;
		}
		
		/**
		 * @param size file size to match
		 * @return the fitting format if matching a supported format. Otherwise NDR_FORMAT
		 */
		public DiskFormat getFormat(int size) {
			for (DiskFormat format : FLO2.DiskFormat.values()) {
				if (format.getFileSize() == size) {
					return format;
				}
			}
			return NDR_FORMAT;
		}
		
	}
	
	// Constants
	private final int SEC_SIZE = 1024;
	private final int TRACK_SIZE = 6600;
	private final int NUM_TRACK = 80;
	private final int NUM_SECTOR = 5;  // bei 80 Tracks doch 5 Sektoren?

	/** status code */
	private int status;
	/** last latch value (drive select, drive type and side) */
	private int drive;
	/** active drive */
	private int active_drive;
	/** current track */
	private int akt_track;
	/** active side of the disk */
	private int side;
	/** active track */
	private int track;
	/** active sector */
	private int sector;
	/** word to be processed */
	private int dataword;
	/** sector data buffer */
	private final byte[] data = new byte[SEC_SIZE];
	/** track data buffer */
	private final byte[] trackdata = new byte[TRACK_SIZE];
	/** byte counter */
	private int offset;
	/** data size */
	private int data_size;
	/** is the head down */
	private boolean head_down;
	/** step in direction */
	private boolean step_in;
	/** interrupt pending */
	private boolean intrq;
	/** data ready */
	private boolean drq;
	/** write track flag */
	private boolean writeTrack;

	/** files of all drives */
	private final File[] files = new File[4];

	/** file objects of all drives */
	final private RandomAccessFile[] disk_files = new RandomAccessFile[4];

	/** file formats of all drives */
	final private FLO2.DiskFormat[] formats = new FLO2.DiskFormat[4];

	/**
	 * constructor
	 * @param control back link to the main controller handler
	 */
	public FLO2(final Controller control)
	{
		this.controller = control;
	}

	@Override
	public void setBaseAddr(final int addr)
	{
		this.baseaddr = addr;
	}

	@Override
	public int getBaseAddr()
	{
		return this.baseaddr;
	}

	@Override
	public void reset()
	{
		this.resetController();
	}

	/**
	 * reset the FLO2 controller
	 */
	private void resetController() {
		status = 0;
		active_drive = 0;
		data_size = SEC_SIZE;
		head_down = false;
		step_in = false;
		intrq = false;
		drq = false;
		writeTrack = false;
	}

	/**
	 * @return the floppy controller status byte
	 */
	public int readSTATUS()
	{
		intrq = false;
		return status;
	}

	/**
	 * write a command byte to the floppy controller
	 * @param data command byte
	 */
	public void writeCOMMAND(final int data) 
	{
		status = 0;

		intrq = false;
		final int cmd = data & 0xf0;
		switch (cmd) {

		case CMD_RESTORE:
			akt_track = 0;
			track = 0;
			status |= STATUS_I_TRACK_0;
			getStatusCommandI(data);
			intrq = true;
			break;

		case CMD_SEEK:
			akt_track = dataword;
			track = dataword;
			if (akt_track == 0)
				status |= STATUS_I_TRACK_0;
			getStatusCommandI(data);
			intrq = true;
			break;

		case CMD_STEP_NOUPD:
			if (step_in) {
				if (akt_track < 79)
					akt_track++;
				else
					status |= STATUS_I_SEEK_ERR;
			} else {
				if (akt_track > 0)
					akt_track--;
				else
					status |= STATUS_I_SEEK_ERR;
			}
			if (akt_track == 0)
				status |= STATUS_I_TRACK_0;
			getStatusCommandI(data);
			intrq = true;
			break;
		case CMD_STEP_UPD:
			if (step_in) {
				if (akt_track < 79) {
					akt_track++;
					track = akt_track;
				}
				else
					status |= STATUS_I_SEEK_ERR;
			} else {
				if (akt_track > 0) {
					akt_track--;    
					track = akt_track;
				}
				else
					status |= STATUS_I_SEEK_ERR;
			}
			if (akt_track == 0)
				status |= STATUS_I_TRACK_0;
			getStatusCommandI(data);
			intrq = true;
			break;
		case CMD_STEP_IN_NOUPD:
			step_in = true;
			if (akt_track < 79) {
				akt_track++;
			}
			else
				status |= STATUS_I_SEEK_ERR;
			getStatusCommandI(data);
			intrq = true;
			break;
		case CMD_STEP_IN_UPD:
			step_in = true;
			if (akt_track < 79) {
				akt_track++;
				track = akt_track;
			}
			else
				status |= STATUS_I_SEEK_ERR;
			getStatusCommandI(data);
			intrq = true;
			break;
		case CMD_STEP_OUT_NOUPD:
			step_in = false;
			if (akt_track > 0)
				akt_track--;
			else
				status |= STATUS_I_SEEK_ERR;
			if (akt_track == 0)
				status |= STATUS_I_TRACK_0;
			getStatusCommandI(data);
			intrq = true;
			break;
		case CMD_STEP_OUT_UPD:
			step_in = false;
			if (akt_track > 0) {
				akt_track--;    
				track = akt_track;
			}
			else
				status |= STATUS_I_SEEK_ERR;
			if (akt_track == 0)
				status |= STATUS_I_TRACK_0;
			getStatusCommandI(data);
			intrq = true;
			break;

		case CMD_READ_SECT:
			this.readSector();
			head_down = true;
			break;
		case CMD_READ_SECT_MULT:
			this.readSector();
			head_down = true;
			break;

		case CMD_WRITE_SECT:
			// write 1 sector
			writeTrack = false;
			drq = true;
			head_down = true;
			break;
		case CMD_WRITE_SECT_MULT:
			head_down = true;
			break;

		case CMD_READ_ADDRESS:
			this.readAddress();
			head_down = true;
			break;
		case CMD_FORCE_INT:
			// status copy is not implemented
			intrq = true;
			break;
		case CMD_READ_TRACK:
			head_down = true;
			break;
		case CMD_WRITE_TRACK:
			writeTrack = true;
			head_down = true;
			drq = true;
			intrq = true;
			break;

		default:
			intrq = false;
		}
	}

	/**
	 * process the status flags of the different controller commands
	 * @param data status flags
	 */
	private void getStatusCommandI(final int data) {
		if ((data & 0x08) == 0x08) {
			head_down = true;
			status |= STATUS_I_HEAD_LOADED;
		} else {
			head_down = false;
		}

		if  ((data & 0x04) == 0x04) {
			this.runVerify();
		}
	}

	/**
	 * verify disk geometry
	 */
	private void runVerify() {
		final int drv = drive & 0x0f;
		final int type = drive & 0x30;

		// check disk geometry
		switch(drv) {
		case 1:
			if (type != this.DRIVE_MINI_DD) {
				status |= STATUS_I_CRC_ERR;
			}
			break;
		case 2:
			if (type != this.DRIVE_MINI_DD) {
				status |= STATUS_I_CRC_ERR;
			}
			break;
		case 4:
			if (type != this.DRIVE_MINI_DD) {
				status |= STATUS_I_CRC_ERR;
			}
			break;
		case 8:
			if (type != this.DRIVE_MINI_DD) {
				status |= STATUS_I_CRC_ERR;
			}
			break;

		}
	}

	/**
	 * @return the active track
	 */
	protected int getTrack() 
	{
		return track;
	}

	/**
	 * set the active track
	 * @param data track number
	 */
	protected void setTrack(final int data)
	{
		track = data & 0xff;
	}

	/**
	 * @return the active sector
	 */
	protected int getSector()
	{
		return sector;
	}

	/**
	 * set the active sector
	 * @param data sector number
	 */
	protected void setSector(final int data)
	{
		sector = data & 0xff;
	}

	/**
	 * read data byte by byte
	 * @return the active data word
	 */
	protected int getData()
	{
		int ret = 0;
		if (offset < data_size) {
			ret = data[offset++];
		}
		if (offset == data_size) {
			intrq = true;
			drq = false;
			offset = 0;
		}

		return ret;
	}

	/**
	 * write the byte to the buffer
	 * @param value data word
	 */
	protected void setData(final int value)
	{
		if (!drq) {
			dataword = value;
		} else {
			if (!writeTrack) {
				if (offset < SEC_SIZE) {
					data[offset] = (byte) value;
					offset++;
				}

				if (offset == SEC_SIZE) {
					writeSector();
					intrq = true;
					drq = false;
					offset = 0;
				}
			} else {
				if (offset < 5120) {
					trackdata[offset] = (byte) value;
					offset++;
				}

				if (offset == 5120) {
					writeTrack();
					intrq = true;
					drq = false;
					offset = 0;
				}
			}
		}		
	}

	/**
	 * 
	 * @return the status byte
	 */
	protected int getLatch()
	{
		int ret = 0;

		if (head_down) {
			ret |= 0x20;
		}
		if (intrq) {
			ret |= 0x40;
		}
		if (drq) {
			ret |= 0x80;
		}

		return ret;
	}

	/**
	 * select drive and side
	 * @param data latch value
	 */
	protected void setLatch(int data) 
	{
		// Die Bit 0 bis 3 zeigen an, ob das Laufwerk aktiv ist
		final int drv = data & 0x0f;
		switch(drv) {
		case 1:
			active_drive = 0;
			break;
		case 2:
			active_drive = 1;
			break;
		case 4:
			active_drive = 2;
			break;
		case 8:
			active_drive = 3;
			break;
		default:
			active_drive = 0;
			break;
		}
		// Das 7. Bit zeigt die Diskseite an
		if ((data & 0x80) != 0) {
			side = 1;
		} else {
			side = 0;
		}

		this.drive = data;
	}

	/**
	 * generates the ID field (track, side, sector, size code and checksum)
	 */
	private void readAddress() {
		data[0] = (byte) akt_track;
		data[1] = (byte) side;
		data[2] = 1;
		data[3] = 3;
		int crc = 0;
		for (int i = 0; i < 4; i++) {
			crc = crc + data[i];
		}
		data[4] = (byte) ((crc & 0xff00) >> 8);
		data[5] = (byte) (crc & 0xff);
		System.err.println("FLO2: readAddress() ");
		offset = 0;
		data_size = 6;
		drq = true;
	}

	/**
	 * read sector data to disk data array
	 */
	private void readSector() {
		RandomAccessFile file = disk_files[active_drive];

		if (file == null) {
			// no file found
			status = 0x81;
			intrq = true;
			return;
		}

		// calculate sector number
		int sect = akt_track * NUM_SECTOR * 2 + NUM_SECTOR * side + (sector - 1);
		try {
			file.seek(sect * SEC_SIZE);

			long pos = file.getFilePointer();
			if (pos != (sect * SEC_SIZE)) {
				return;
			}


			int n = file.read(data, 0, SEC_SIZE);
			if (n != SEC_SIZE)
				status = STATUS_II_CRC_ERR;

			offset = 0;
			data_size = SEC_SIZE;
			drq = true;

		} catch (IOException ex) {
			System.err.println("FLO2: readSector() IOException");
			status = STATUS_II_CRC_ERR;
			intrq = true;
		}
	}

	/**
	 * writing only works if a disk image is loaded.
	 * sets the head down status bit
	 */
	private void writeSector() {
		RandomAccessFile file = disk_files[active_drive];

		if (file == null) {
			// no file found
			status = 0x12;
			intrq = true;
			System.err.println("FLO2: writeSector() no image loaded");
			return;
		}
		// calculate sector number
		int sect = akt_track * NUM_SECTOR * 2 + NUM_SECTOR * side + (sector - 1);
		try {
			file.seek(sect * SEC_SIZE);
			file.write(data, 0, SEC_SIZE);
			offset = 0;
			status = 0;
			head_down = true;

		} catch (IOException ex) {
			System.err.println("FLO2: writeSector() IOException");
			status = STATUS_II_CRC_ERR;
		}
	}

	/**
	 * write 5 sectors for the track
	 */
	private void writeTrack() {

		RandomAccessFile file = disk_files[active_drive];

		if (file == null) {
			// no file found
			status = 0x12;
			intrq = true;
			System.err.println("FLO2: writeTrack() no image loaded");
			return;
		}

		// 5 sectors each 1024 bytes
		int sect = akt_track * NUM_SECTOR * 2 + NUM_SECTOR * side + (sector - 1);
		try {
			file.seek(sect * SEC_SIZE);
			file.write(trackdata, 0, 5120);
		} catch (IOException ex) {
			System.err.println("FLO2: writeTrack() IOException");
			status = STATUS_II_CRC_ERR;
			return;
		}
		offset = 0;
		status = 0;
		head_down = true;
	}

	/**
	 * debugging writeSector
	 */
	private void dumpSector() {
		for (int i = 0; i < 64; i++) {
			for (int j = 0; j < 16; j++) {
				System.err.print(String.format("%02x ", data[i * 16 + j]));
			}
			System.err.println();
		}
	}

	/**
	 * debugging writeSector
	 */
	private void dumpSectorShort()
	{
		for (int j = 0; j < 16; j++) {
			System.err.print(String.format("%02x ", data[j]));
		}
		System.err.println();
	}

	/**
	 * assign a file to the drive
	 * @param file associated file
	 * @param drive drive for the file
	 */
	protected void loadFile(File file, int drive) 
	{
		try {
			RandomAccessFile f = new RandomAccessFile(file, "rw");
			ejectDisk(drive);
			disk_files[drive] = f;
			files[drive] = file;
		} catch (FileNotFoundException ex) {
			System.err.println("FLO2: assignFileToDrive() FileNotFoundException");
		}
	}

	/**
	 * assign a file to the drive
	 * @param filename name of the associated file
	 * @param drive number of the drive
	 */
	public void loadFile(String filename, int drive)
	{
		File file = new File(filename);
		loadFile(file, drive);
	}

	protected String getFileName(final int drive) {
		if (disk_files[drive] != null) {
			return files[drive].getName();
		}
		return "<empty>";
	}
	
	/**
	 * unload the disk by removing the assigned file
	 * @param drive number of the drive
	 */
	public void ejectDisk(int drive) {
		try {
			if (disk_files[drive] != null) disk_files[drive].close();
		} catch (IOException ex) {
			System.err.println("FLO2: ejectDisk() IOException");
		}
		disk_files[drive] = null;
	}
	
   /**
    * Create an image file
    * @param file	file to be created
    * @param format	disk format to be used
    */
   public void createImageFile(File file, FLO2.DiskFormat format) 
   {
      int size = format.getFileSize();
      byte[] byteArray = new byte[size];
      Arrays.fill(byteArray,(byte)0xE5);	// empty disk fill byte
      // Save bytearray as a new image file
      try (FileOutputStream fos = new FileOutputStream(file)) {
          fos.write(byteArray);
          System.out.println("Neues Image " + file.getName() + " wurde gespeichert.");
      } catch (IOException ioe) {
          JOptionPane.showMessageDialog(null, "Fehler beim Schreiben von " + file.getName());
	  }
   }
   
	/**
	* Create an image file
	* @param filename name of the file to be created
	* @param format	disk format to be used
	*/
	protected void createImageFile(final String filename, final FLO2.DiskFormat format) {
		final File file = new File(filename);
		this.createImageFile(file, format);
    }

}
