/*
 * Emulates the 68k core's address space with two direct byte buffers: main, sized in KB, and a
 * fixed 32 KB boot area. Each buffer has a table holding one Address handler per byte. The set*
 * methods fill slots with ROM, RAM, unmapped or device handlers. Every read and write masks the
 * address and dispatches to that slot's handler. While bank boot is active, accesses whose low 16
 * bits are 0x0000 to 0x7FFF use the boot table instead. Buffers, masks and the bank-boot flag are
 * static, so a new instance replaces them for every instance and for the static direct accessors.
 */
package NKC.memory;

import NKC.Controller;
import NKC.HexEdit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

import javax.swing.JOptionPane;

import m68k.memory.AddressSpace;

public class MemorySpace implements AddressSpace {
	

	private static ByteBuffer main;// Speicher-Quelle
	private static ByteBuffer boot;// Speicher-Quelle
	public Address[] mainhandlers;// Adressbereich
	public Address[] boothandlers;// Adressbereich
	private final int mainsize; // Anzahl zu verwaltender Adressen
	private final int bootsize; // Anzahl zu verwaltender Adressen
	/**
	 * mainmask is mainsize - 1, which wraps addresses correctly only when sizeKb is a power of
	 * two; e.g. 64 KB gives 0xFFFF.
	 */
	private static int mainmask;
	private static int bootmask;
	/**
	 * Covers only the main area and is read by getType. Only setNONE, setRAM and both setROM
	 * overloads write it, so boot ranges and setIO leave it unchanged.
	 */
	private final byte[] memtype;	//Übersicht über Art des Speicherbereichs (ROM|RAM|IO)
	
	public static final byte MEMTYPE_NONE = 0;
	public static final byte MEMTYPE_ROM = 1;
	public static final byte MEMTYPE_RAM = 2;
	public static final byte MEMTYPE_IO = 3;
	private static boolean bankboot_active = false;	


	/**
	 * Every slot of both tables starts unmapped, so unused addresses read as all ones. memtype
	 * starts at zero, which equals MEMTYPE_NONE, and allocateDirect zero-fills both buffers.
	 */
	public MemorySpace(int sizeKb) {		
			
		mainsize = sizeKb * 1024;
		mainmask = mainsize - 1;
		main = ByteBuffer.allocateDirect(mainsize);
		System.out.println("MainMemorySpace: " + this.mainsize + " bytes");
		
		bootsize = 32768; // 32 KB
		bootmask = bootsize - 1;
		boot = ByteBuffer.allocateDirect(bootsize);
		System.out.println("BootMemorySpace: " + this.bootsize + " bytes");

		mainhandlers = new Address[mainsize];
		boothandlers = new Address[bootsize];
		memtype = new byte[mainsize];

		for (int addr = 0; addr < mainsize; addr++) {
			new TypeNONE(mainhandlers).register(addr);
		}
		
		for (int addr = 0; addr < bootsize; addr++) {
			new TypeNONE(boothandlers).register(addr);
		}
	}
	
	public int getType(int address) {
		return this.memtype[address];
	}
	
	public static int getAddrMask() {
		return mainmask;
	}
	
	/**
	 * Set only by a successful setBootROM with a file loaded at boot address 0.
	 */
	private boolean bankboot_loaded = false;
	
	/**
	 * Re-enables the boot overlay on reset, but only if a boot image was loaded at address 0.
	 */
	public void resetBANKBOOT() {
		if (bankboot_loaded)
			activateBANKBOOT();

	}
	
	public void activateBANKBOOT() {
		bankboot_active = true;
	}	
	
	public void deactivateBANKBOOT() {
		bankboot_active = false;
	}	
	
	/**
	 * Both ends are inclusive, as in every range setter here; e.g. setNONE(0x100, 0x1FF) covers
	 * 256 addresses.
	 */
	public final void setNONE(int startaddr, int endaddr) {
		System.out.println("MainMemorySpace: SetNONE from " + Integer.toHexString(startaddr) + " to " + Integer.toHexString(endaddr));
		
		for (int addr = startaddr; addr <= endaddr; addr++) {
			new TypeNONE(mainhandlers).register(addr);
			this.memtype[addr] =  MEMTYPE_NONE;
		}		
	}
	
	public final void setBootNONE(int startaddr, int endaddr) {
		System.out.println("MainMemorySpace: SetNONE from " + Integer.toHexString(startaddr) + " to " + Integer.toHexString(endaddr));
		
		for (int addr = startaddr; addr <= endaddr; addr++) {
			new TypeNONE(this.boothandlers).register(addr);
		}		
	}

	public void setRAM(int startaddr, int endaddr) {
		System.out.println("MainMemorySpace: SetRAM from " + Integer.toHexString(startaddr) + " to " + Integer.toHexString(endaddr));
		
		for (int addr = startaddr; addr <= endaddr; addr++) {		
			new TypeRAM(mainhandlers, main).register(addr);
			this.memtype[addr] =  MEMTYPE_RAM;
		}		
	}
	
	public void setBootRAM(int startaddr, int endaddr) {
		System.out.println("BootMemorySpace: SetRAM from " + Integer.toHexString(startaddr) + " to " + Integer.toHexString(endaddr));		
		for (int addr = startaddr; addr <= endaddr; addr++) {
			new TypeRAM(this.boothandlers, boot).register(addr);
		}		
	}

	public void setROM(int startaddr, int endaddr) {
		System.out.println("MainMemorySpace: SetROM from " + Integer.toHexString(startaddr) + " to " + Integer.toHexString(endaddr));
		
		for (int addr = startaddr; addr <= endaddr; addr++) {
			new TypeROM(mainhandlers, main).register(addr);
			this.memtype[addr] =  MEMTYPE_ROM;			
		}		
	}

	public void setBootROM(int startaddr, int endaddr) {
		System.out.println("BootMemorySpace: SetROM from " + Integer.toHexString(startaddr) + " to " + Integer.toHexString(endaddr));
		for (int addr = startaddr; addr <= endaddr; addr++) {
			new TypeROM(this.boothandlers, boot).register(addr);
		}		
	}
	
	/**
	 * The driver decides which slots it replaces; memtype is left as it was.
	 */
	public void setIO(int startaddr, MemoryHandler driver) {
		
		System.out.println("SetIO at " + Integer.toHexString(startaddr).toUpperCase() + " with Driver "+ driver);
		driver.register(startaddr);
	}
	
	/**
	 * The whole range is made ROM before loading, so it stays ROM with earlier buffer contents if
	 * the file is shorter or missing. Files are resolved under ROMS/ in the working directory.
	 */
	public void setROM(int startaddr, int endaddr, String filename) {

		System.out.println("MainMemorySpace: SetROM from " + Integer.toHexString(startaddr) + " to " + Integer.toHexString(endaddr) + " with " + filename);
	
		// defaultmäßig MEMTYPE_ROM
		for (int addr = startaddr; addr <= endaddr; addr++) {
			new TypeROM(mainhandlers, main).register(addr);
			memtype[addr] =  MEMTYPE_ROM;			

		}	
		
		File file = new File("ROMS/" + filename);

		try (FileInputStream fis = new FileInputStream(file)) {
			int content;
			// Because & evaluates both sides, the file byte is read before the range check. Once
			// address passes endaddr, one extra byte is read and discarded.
			for (int address = startaddr; ((content = fis.read()) != -1) & (address <= endaddr); address++) {
				main.put(address, (byte) content);
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "ROM not found: " + filename);
			System.out.println("MainMemorySpace: Fehler beim Lesen von: " + filename);
		}			
	}
	
	/**
	 * Same as setROM with a file, but the file comes from BOOT/ and the data goes to the boot
	 * buffer.
	 */
	public void setBootROM(int startaddr, int endaddr, String filename) {
		System.out.println("BootMemorySpace: SetROM from " + Integer.toHexString(startaddr) + " to " + Integer.toHexString(endaddr) + " with " + filename);		
		
		for (int addr = startaddr; addr <= endaddr; addr++) {
			new TypeROM(this.boothandlers, boot).register(addr);
		}
	
		File file = new File("BOOT/" + filename);

		try (FileInputStream fis = new FileInputStream(file)) {
			int content;
			for (int address = startaddr; ((content = fis.read()) != -1) & (address <= endaddr); address++) {
				boot.put(address, (byte) content);
			}

		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "ROM not found: " + filename);
			System.out.println("BootMemorySpace: Fehler beim Lesen von: " + filename);
			// Returning here keeps bankboot_loaded false when the image could not be read.
			return;
		}		
		
		// wenn im Bereich von "0x0000" geladen wird:
		if (startaddr == 0)
			bankboot_loaded = true;		
	}
	
	
	/**
	 * Copies raw main buffer bytes and bypasses the handlers, so unmapped or device slots are
	 * saved as buffer contents, not as what reads return.
	 */
	public void saveMEM (int start, int length, String filename) {
		File file = new File(filename);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			for (int addr = start; addr < start + length; addr++) {
				fos.write(main.get(addr) & 0xFF);
			}
		} catch (IOException e) {
			throw new UncheckedIOException("MainMemorySpace: Fehler beim Schreiben von: " + filename, e);
		}	
	}
	
	
	/**
	 * Writes the buffer directly, so it also fills ROM slots. Example: with length 0x100 and a
	 * 0x40-byte file, start to start+0x3F get file data and start+0x40 to start+0xFF are set to
	 * 0xFF.
	 */
	public void loadMEM (int start, int length, String filename) {
		File file = new File(filename);	
		
		try (FileInputStream fis = new FileInputStream(file)) {

			int addr = 0;
			int content;
			
			while ((((content = fis.read()) != -1)) & (addr < length)) {
				main.put(start + addr, (byte)content);
				addr++;
			}		
			
			for (addr = start + addr; addr < start + length; addr++)
				main.put(addr, (byte) 0xFF);	
					
		} catch (IOException e) {
			throw new UncheckedIOException("MainMemorySpace: Fehler beim Lesen von: " + filename, e);
		}
	}
	
	
	/**
	 * Writes the 68000 NOP opcode 0x4E71 times over, covering 2 * times bytes starting at address.
	 */
	public void patchNOP(int address, int times) {
		for (int i = 0; i < times; i++) {
			main.put(address++, (byte) 0x4E);
			main.put(address++, (byte) 0x71);
		}
	}

	
	public void patchByte(int address, int value) {
		main.put(address, (byte) (value & 0xFF));
	}

	
	/**
	 * Big-endian, like the buffer reads; e.g. 0x1234 puts 0x12 at address and 0x34 at address + 1.
	 */
	public void patchWord(int address, int value) {
		main.put(address, (byte) ((value & 0xFF00) >> 8));
		main.put(address + 1, (byte) (value & 0xFF));
	}

	
	public void patchLong(int address, int value) {
		// The >> 24 sign-extends, but the byte cast keeps only the low 8 bits; e.g. 0x80000000
		// still stores 0x80.
		main.put(address, (byte) ((value & 0xFF000000) >> 24));
		main.put(address + 1, (byte) ((value & 0x00FF0000) >> 16));
		main.put(address + 2, (byte) ((value & 0x0000FF00) >> 8));
		main.put(address + 3, (byte) (value & 0x000000FF));
	}
	
	public void patchNOPBoot(int address, int times) {
		for (int i = 0; i < times; i++) {
			boot.put(address++, (byte) 0x4E);
			boot.put(address++, (byte) 0x71);
		}
	}

	
	public void patchByteBoot(int address, int value) {
		boot.put(address, (byte) (value & 0xFF));
	}

	
	public void patchWordBoot(int address, int value) {
		boot.put(address, (byte) ((value & 0xFF00) >> 8));
		boot.put(address + 1, (byte) (value & 0xFF));
	}

	
	public void patchLongBoot(int address, int value) {
		boot.put(address, (byte) ((value & 0xFF000000) >> 24));
		boot.put(address + 1, (byte) ((value & 0x00FF0000) >> 16));
		boot.put(address + 2, (byte) ((value & 0x0000FF00) >> 8));
		boot.put(address + 3, (byte) (value & 0x000000FF));
	}
	
	@Override
	public void reset() {

	}

	@Override
	public int getStartAddress() {
		return 0;
	}

	@Override
	public int getEndAddress() {
		// Returns the size, which is one past the last valid main address.
		return mainsize;
	}
	
	/**
	 * Reads the main buffer directly, without handlers or bank boot, after wrapping the address
	 * with the main mask.
	 */
	public static int getByteDirect(int addr) {
		addr &= mainmask;
		return (main.get(addr) & 0xFF);
	}
	
	public static void setByteDirect(int addr, int value) {
		addr &= mainmask;
		main.put(addr, (byte)(value & 0xFF));
	}
	
	@Override
	public int readByte(int addr) {
		// The test uses only the low 16 bits, so this applies in every 64 KB block. With bank boot
		// active, 0x10123 gives 0x0123 and is served by boot slot 0x0123.
		if (bankboot_active & ((addr & 0xFFFF) <= 0x7FFF)) {	
			addr &= bootmask;

			return boothandlers[addr].getByte(addr) & 0xFF;			
		}

		addr &= mainmask;
		
		return mainhandlers[addr].getByte(addr) & 0xFF;		
	}

	@Override
	public int readWord(int addr) {
		// Stops at 0x7FFE so the whole word lies inside the 32 KB boot area; a word at 0x7FFF goes
		// to main. readLong and the write methods use the same split at 0x7FFC and 0x7FFF.
		if (bankboot_active & ((addr & 0xFFFF) <= 0x7FFE)) {
			addr &= bootmask;
			return boothandlers[addr].getWord(addr) & 0xFFFF;			
		}
		
		addr &= mainmask;
		return mainhandlers[addr].getWord(addr) & 0xFFFF;
	}

	@Override
	public int readLong(int addr) {
		if (bankboot_active & ((addr & 0xFFFF) <= 0x7FFC)) {	
			addr &= bootmask;
			// Long results are not masked because the full 32 bits are the value.
			return boothandlers[addr].getLong(addr);
		} 
		
		addr &= mainmask;
		return mainhandlers[addr].getLong(addr);
	}

	@Override
	public void writeByte(int addr, int value) {
		
		if (bankboot_active & ((addr & 0xFFFF) <= 0x7FFF)) {
			addr &= bootmask;
			boothandlers[addr].setByte(addr, value);
		}	
		else {
			addr &= mainmask;
			mainhandlers[addr].setByte(addr, value);

			// The viewer gets the masked address and value even when the slot's handler discarded
			// the write, as ROM and unmapped slots do. Boot-area writes are not mirrored.
			if (Controller.HexEditVisible())
				HexEdit.writeByte(addr, value);
		}
		
	}

	@Override
	public void writeWord(int addr, int value) {
	
		if (bankboot_active & ((addr & 0xFFFF) <= 0x7FFE)) {			
			addr &= bootmask;
			boothandlers[addr].setWord(addr, value);			
		}
		else {
			addr &= mainmask;
			mainhandlers[addr].setWord(addr, value);

			if (Controller.HexEditVisible())
				HexEdit.writeWord(addr, value);
		}
		
	}

	@Override
	public void writeLong(int addr, int value) {
		
		if (bankboot_active & ((addr & 0xFFFF) <= 0x7FFC)) {	
			addr &= bootmask;
			boothandlers[addr].setLong(addr, value);			
		}
		else {
			addr &= mainmask;
			mainhandlers[addr].setLong(addr, value);

			if (Controller.HexEditVisible())
				HexEdit.writeLong(addr, value);
		}
		
	}

	/**
	 * The internal accessors take the same path as normal accesses, so bank boot and viewer
	 * mirroring apply to them too.
	 */
	@Override
	public int internalReadByte(int addr) {
		return readByte(addr);
	}

	@Override
	public int internalReadWord(int addr) {
		return readWord(addr);
	}

	@Override
	public int internalReadLong(int addr) {
		return readLong(addr);
	}

	@Override
	public void internalWriteByte(int addr, int value) {
		writeByte(addr, value);
		
	}

	@Override
	public void internalWriteWord(int addr, int value) {
		writeWord(addr, value);
		
	}

	@Override
	public void internalWriteLong(int addr, int value) {
		writeLong(addr, value);
	}

	@Override
	public int size() {
		return mainsize;
	}

}
