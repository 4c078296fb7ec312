/*
 * Reads a keyword-based text file from the CONFIG directory into a map from keyword to raw
 * parameter lines. It checks that map into error and warning texts, then builds the emulated
 * machine on the shared Controller: CPU, memory, emulation, peripheral cards at base addresses,
 * debug frames, memory images and patches, typed-ahead keys, disks and breakpoints, followed by a
 * reset and an optional start. The calls depend on each other in order: readConfigFile creates the
 * map that every other method reads, and analyseConfig creates the message buffers used by
 * hasErrors, getErrorText, hasWarnings and getWarnText. Parameters are whitespace-separated
 * tokens, and numbers may be decimal or 0x-prefixed hex, parsed as long and cast to int.
 */
package NKC;

import NKC.hardware.BANKBOOT;
import NKC.hardware.CAS;
import NKC.hardware.CENT;
import NKC.hardware.CPU_Frame_Thread;
import NKC.hardware.FLO2;
import NKC.hardware.GDP64K;
import NKC.hardware.GDP64K_Frame_Thread;
import NKC.hardware.KEY;
import NKC.hardware.PROMER;
import NKC.hardware.SOUND;
import NKC.hardware.UHR;
import NKC.memory.MemorySpace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import javax.swing.JOptionPane;

import m68k.cpu.MC68000;
import m68k.cpu.MC68008;

/**
 * Holds one parsed configuration and the messages from its last check; each instance is bound to
 * one Controller, whose public fields activateConfig fills in.
 */
public class Config {
	/**
	 * Maps each keyword (the first token of a line) to one string per line with that keyword,
	 * holding the rest of the line; a line with only a keyword adds an empty string. Stays null
	 * until readConfigFile runs.
	 */
	private HashMap<String, ArrayList<String>> config;
	/**
	 * Error lines collected by analyseConfig, each beginning with its keyword; replaced at the
	 * start of every check.
	 */
	private StringBuilder err;
	/**
	 * Warning lines for settings that are accepted but unusual, such as a base address other than
	 * the device default.
	 */
	private StringBuilder warn;
	private final Controller controller;
	
	public Config (Controller control)
	{
		controller = control;
	}

	/**
	 * Builds the machine in a fixed order: CPU and memory first because Emulation takes both, then
	 * devices attached to the emulation, then frames that need those devices, then memory areas
	 * and patches, the BANKBOOT switch, keys, disks and breakpoints, and finally reset and run. It
	 * expects a config that passed analyseConfig, because integer parameters are unboxed into int
	 * without null checks.
	 */
	public void activateConfig ()
	{
		int fontno;
		
		// CPU
		String cpu = ParamToString("CPU", 0, 0);
		// Only 68000 and 68008 create a CPU, and any unlisted name also gets an MC68008; for Z80
		// and 68010 no CPU is created here and controller.cpu keeps whatever it held before.
		switch (cpu)
		{
			case "68000":
				controller.cpu = new MC68000 ();
				break;
			case "Z80":
				break;
			case "68010":
				break;
			case "68008":
				controller.cpu = new MC68008 ();
				break;
			default:
				controller.cpu = new MC68008 ();
				break;
		}
		
		// Memory
		if (config.containsKey("MEMORY"))
		{
			// MEMORY gives the size in kilobytes; analyseConfig accepts only the exact strings 64,
			// 1024 or 2048.
			int sizeKb = ParamToInteger("MEMORY", 0, 0);
			controller.mem = new MemorySpace (sizeKb);
		}
		else
		{
			// Without MEMORY the size follows the CPU name: 2048 KB for 68000 and 1024 KB for
			// 68008.
			switch (cpu)
			{
				case "68000":
					controller.mem = new MemorySpace (2048);
					break;
				case "Z80":
					break;
				case "68010":
					break;
				case "68008":
					controller.mem = new MemorySpace (1024);
					break;
			}
		}

		// Emulation
		controller.emu = new Emulation (controller.cpu, controller.mem, controller);

		// Bankboot
		if (config.containsKey("BANKBOOT"))
		{
			// Each device keyword uses only its first line and takes at most one token, the base
			// address; an empty value (zero tokens) falls back to the class's DEFAULT_ADDR. KEY,
			// FLO2, PROMER, CAS, CENT, UHR and SOUND below follow the same scheme.
			int paramcount = ParamCount(config.get("BANKBOOT").get(0));
			int addr = (paramcount == 1) ? ParamToInteger("BANKBOOT", 0, 0) : BANKBOOT.DEFAULT_ADDR;
			controller.bankboot = new BANKBOOT(controller, controller.mem);
			controller.emu.attachBANKBOOT(controller.bankboot, addr);
		}
		
		// Key
		if (config.containsKey("KEY"))
		{
			int paramcount = ParamCount(config.get("KEY").get(0));
			int addr = (paramcount == 1) ? ParamToInteger("KEY", 0, 0) : KEY.DEFAULT_ADDR;
			controller.key = new KEY();
			controller.emu.attachKEY(controller.key, addr);
			// Key Switch
			if (config.containsKey("KEYSWITCH"))
			{
				// KEYSWITCH is applied only inside the KEY branch because it is set on
				// controller.key, which exists only here.
				controller.key.setSwitch(ParamToInteger("KEYSWITCH", 0, 0));
			}
		}		

		// GDP64K
		if (config.containsKey("GDP64K"))
		{
			// One token is the address; two are x and y resolution with the default address; three
			// are resolution followed by address. For example, "GDP64K 2 1" sets resolution 2 by 1
			// and keeps DEFAULT_ADDR, while zero tokens change nothing but attach at the default.
			int paramcount = ParamCount(config.get("GDP64K").get(0));
			controller.gdp = new GDP64K ();
			int addr = GDP64K.DEFAULT_ADDR;
			switch (paramcount)
			{
				case 1:
					addr = ParamToInteger("GDP64K", 0, 0);
					break;
				case 2:
					int xres = ParamToInteger("GDP64K", 0, 0);
					int yres = ParamToInteger("GDP64K", 0, 1);
					controller.setGDPRes(xres, yres);
					break;
				case 3:
					xres = ParamToInteger("GDP64K", 0, 0);
					yres = ParamToInteger("GDP64K", 0, 1);
					controller.setGDPRes(xres, yres);
					addr = ParamToInteger("GDP64K", 0, 2);
					break;
			}
			controller.emu.attachGDP(controller.gdp, addr);
		}
		
		// GDP64K Font
		if (config.containsKey("GDP64K") & config.containsKey("GDPFONT"))
		{
			// The font is set only when a GDP64K card was created above, since it goes to
			// controller.gdp.
			fontno = ParamToInteger("GDPFONT", 0, 0);
			controller.gdp.setCharSet(fontno);
		}
		
		// FLO2
		if (config.containsKey("FLO2"))
		{
			int paramcount = ParamCount(config.get("FLO2").get(0));
			int addr = (paramcount == 1) ? ParamToInteger("FLO2", 0, 0) : FLO2.DEFAULT_ADDR;
			controller.flo = new FLO2(controller);
			controller.emu.attachFLO2(controller.flo, addr);
		}
				
		// PROMER
		if (config.containsKey("PROMER"))
		{
			int paramcount = ParamCount(config.get("PROMER").get(0));
			int addr = (paramcount == 1) ? ParamToInteger("PROMER", 0, 0) : PROMER.DEFAULT_ADDR;
			controller.promer = new PROMER(controller);
			controller.emu.attachPROMER(controller.promer, addr);
		}
		
		// CAS
		if (config.containsKey("CAS"))
		{
			int paramcount = ParamCount(config.get("CAS").get(0));
			int addr = (paramcount == 1) ? ParamToInteger("CAS", 0, 0) : CAS.DEFAULT_ADDR;
			controller.cas = new CAS(controller);
			controller.emu.attachCAS(controller.cas, addr);
		}
		
		// CENT
		if (config.containsKey("CENT"))
		{
			int paramcount = ParamCount(config.get("CENT").get(0));
			int addr = (paramcount == 1) ? ParamToInteger("CENT", 0, 0) : CENT.DEFAULT_ADDR;
			controller.cent = new CENT(controller);
			controller.emu.attachCENT(controller.cent, addr);
		}

		// UHR
		if (config.containsKey("UHR"))
		{
			int paramcount = ParamCount(config.get("UHR").get(0));
			int addr = (paramcount == 1) ? ParamToInteger("UHR", 0, 0) : UHR.DEFAULT_ADDR;
			controller.uhr = new UHR(controller);
			controller.emu.attachUHR(controller.uhr, addr);
		}

		// SOUND
		if (config.containsKey("SOUND"))
		{
			int paramcount = ParamCount(config.get("SOUND").get(0));
			// Unlike the other devices, SOUND uses this literal instead of a class constant as its
			// base address when no token is given.
			int addr = (paramcount == 1) ? ParamToInteger("SOUND", 0, 0) : 0xFFFFFF50;
			controller.sound = new SOUND();
			controller.emu.attachSOUND(controller.sound, addr);
		}

		// Frames
		if (config.containsKey("FRAMES"))
		{
			// FRAMES is a single line of frame names. Each name opens a debug frame for a
			// configured device, a name whose device was not created is skipped by the null check,
			// and unknown names are ignored. Each add call gets a title containing the device base
			// address and a fixed number chosen per frame type.
			int paramcount = ParamCount(config.get("FRAMES").get(0));
			String frame;
			for (int i = 0; i < paramcount; i++)
			{
				frame = ParamToString("FRAMES", 0, i);
				switch (frame)
				{
					case "FLO2": 
						if (controller.flo == null) break;
						// The FLO2 title formats the address with %2X, while the other titles use
						// eight zero-padded hex digits.
						controller.addFLO2_Frame(String.format("FLO2 @ %2X", controller.flo.getBaseAddr()), 240);
						controller.FLO2_Frame.setFLO2(controller.flo);
						break;
					case "PROMER": 
						if (controller.promer == null) break;
						controller.addPROMER_Frame(String.format("PROMER @ %08X", controller.promer.getBaseAddr()), 145);
						controller.PROMER_Frame.setPROMER(controller.promer);
						break;
					case "CAS": 
						if (controller.cas == null) break;
						controller.addCAS_Frame(String.format("CAS @ %08X", controller.cas.getBaseAddr()), 150);
						controller.CAS_Frame.setCAS(controller.cas);
						break;
					case "CENT": 
						if (controller.cent == null) break;
						controller.addCENT_Frame(String.format("CENT @ %08X", controller.cent.getBaseAddr()), 110);
						controller.CENT_Frame.setCENT(controller.cent);
						break;
					case "CPU": 
						// The CPU frame has no null check and relies on controller.cpu having been
						// set by the CPU switch at the top of this method.
						controller.addCPU_Frame(controller.cpu.getProcessorNameShort() + " Registers", 330);
						controller.CPU_Frame.attachCPU(controller.cpu);
						// For the CPU and GDP frames, a thread object is created with the frame
						// and the value 25 and stored on the controller before the frame's
						// startThread is called.
						controller.cpuFrameThread = new CPU_Frame_Thread(controller.CPU_Frame, 25);
						controller.CPU_Frame.startThread();
						break;
					case "GDP": 
						if (controller.gdp == null) break;
						controller.addGDP64K_Frame(String.format("GDP64K @ %08X", controller.gdp.getBaseAddr()), 275);
						controller.GDP_Frame.attachGDP(controller.gdp);
						controller.gdpFrameThread = new GDP64K_Frame_Thread(controller.GDP_Frame, 25);
						controller.GDP_Frame.startThread();
						break;
				}
			}
			// Packs the controller window once, after all requested frames have been added.
			controller.pack();
		}

		// Set Boot ROM
		if (config.containsKey("BOOTROM"))
		{
			// BOOTROM may appear on several lines. Each line gives a start address, an end address
			// and a file name, and the lines are installed in file order.
			for (int entry = 0; entry < config.get("BOOTROM").size(); entry++)
			{
				Integer addr1 = ParamToInteger("BOOTROM", entry, 0);
				Integer addr2 = ParamToInteger("BOOTROM", entry, 1);
				String fname = ParamToString("BOOTROM", entry, 2);
				controller.mem.setBootROM(addr1, addr2, fname);
			}
		}
		
		// Set Boot RAM
		if (config.containsKey("BOOTRAM"))
		{
			// BOOTRAM lines carry only a start and end address, with no file.
			for (int entry = 0; entry < config.get("BOOTRAM").size(); entry++)
			{
				Integer addr1 = ParamToInteger("BOOTRAM", entry, 0);
				Integer addr2 = ParamToInteger("BOOTRAM", entry, 1);
				controller.mem.setBootRAM(addr1, addr2);
			}
		}
		// Set ROM
		if (config.containsKey("ROM"))
		{
			for (int entry = 0; entry < config.get("ROM").size(); entry++)
			{
				Integer addr1 = ParamToInteger("ROM", entry, 0);
				Integer addr2 = ParamToInteger("ROM", entry, 1);
				String fname = ParamToString("ROM", entry, 2);
				controller.mem.setROM(addr1, addr2, fname);
			}
		}
		
		// Set RAM
		if (config.containsKey("RAM"))
		{
			for (int entry = 0; entry < config.get("RAM").size(); entry++)
			{
				Integer addr1 = ParamToInteger("RAM", entry, 0);
				Integer addr2 = ParamToInteger("RAM", entry, 1);
				controller.mem.setRAM(addr1, addr2);
			}
		}
		
		// Patch RAM with BYTE
		if (config.containsKey("PATCHBYTE"))
		{
			// The patch steps run after all ROM and RAM areas are set up, so they act on the
			// loaded images. Each PATCH line is an address and a value; because of the long-to-int
			// cast in StringToInteger, a value such as 0xFFFFFFFF arrives as -1.
			for (int entry = 0; entry < config.get("PATCHBYTE").size(); entry++)
			{
				Integer addr = ParamToInteger("PATCHBYTE", entry, 0);
				Integer data = ParamToInteger("PATCHBYTE", entry, 1);
				controller.mem.patchByte(addr, data);
			}
		}
		
		// Patch RAM with WORD
		if (config.containsKey("PATCHWORD"))
		{
			for (int entry = 0; entry < config.get("PATCHWORD").size(); entry++)
			{
				Integer addr = ParamToInteger("PATCHWORD", entry, 0);
				Integer data = ParamToInteger("PATCHWORD", entry, 1);
				controller.mem.patchWord(addr, data);
			}
		}
		
		// Patch RAM with LONG
		if (config.containsKey("PATCHLONG"))
		{
			for (int entry = 0; entry < config.get("PATCHLONG").size(); entry++)
			{
				Integer addr = ParamToInteger("PATCHLONG", entry, 0);
				Integer data = ParamToInteger("PATCHLONG", entry, 1);
				controller.mem.patchLong(addr, data);
			}
		}
		
		// Patch RAM with NOP
		if (config.containsKey("PATCHNOP"))
		{
			// PATCHNOP takes an address and a count instead of a data value.
			for (int entry = 0; entry < config.get("PATCHNOP").size(); entry++)
			{
				Integer addr = ParamToInteger("PATCHNOP", entry, 0);
				Integer count = ParamToInteger("PATCHNOP", entry, 1);
				controller.mem.patchNOP(addr, count);
			}
		}
		
		// Patch Boot ROM with BYTE
		if (config.containsKey("PATCHBOOTBYTE"))
		{
			// The PATCHBOOT variants use the boot-area patch methods of MemorySpace rather than
			// the RAM ones above.
			for (int entry = 0; entry < config.get("PATCHBOOTBYTE").size(); entry++)
			{
				Integer addr = ParamToInteger("PATCHBOOTBYTE", entry, 0);
				Integer data = ParamToInteger("PATCHBOOTBYTE", entry, 1);
				controller.mem.patchByteBoot(addr, data);
			}
		}
		
		// Patch Boot ROM with WORD
		if (config.containsKey("PATCHBOOTWORD"))
		{
			for (int entry = 0; entry < config.get("PATCHBOOTWORD").size(); entry++)
			{
				Integer addr = ParamToInteger("PATCHBOOTWORD", entry, 0);
				Integer data = ParamToInteger("PATCHBOOTWORD", entry, 1);
				controller.mem.patchWordBoot(addr, data);
			}
		}
		
		// Patch Boot ROM with LONG
		if (config.containsKey("PATCHBOOTLONG"))
		{
			for (int entry = 0; entry < config.get("PATCHBOOTLONG").size(); entry++)
			{
				Integer addr = ParamToInteger("PATCHBOOTLONG", entry, 0);
				Integer data = ParamToInteger("PATCHBOOTLONG", entry, 1);
				controller.mem.patchLongBoot(addr, data);
			}
		}
		
		// Patch Boot ROM with NOP
		if (config.containsKey("PATCHBOOTNOP"))
		{
			for (int entry = 0; entry < config.get("PATCHBOOTNOP").size(); entry++)
			{
				Integer addr = ParamToInteger("PATCHBOOTNOP", entry, 0);
				Integer count = ParamToInteger("PATCHBOOTNOP", entry, 1);
				controller.mem.patchNOPBoot(addr, count);
			}
		}
		
		// Activate Bank Boot switch
		if (config.containsKey("BANKBOOT"))
		{
			// The BANKBOOT switch is activated only after every boot image and boot patch is in
			// place.
			controller.mem.activateBANKBOOT();
		}
		
		// Store keys in Keyboard Buffer
		if (config.containsKey("KEYS") && controller.key != null)
		{
			// Only the first KEYS line is used. Its tokens are converted by ParamToCharList and
			// queued in order, so "KEYS A CR" stores 'A' and then 0x0D.
			String keylist = config.get("KEYS").get(0);
			char[] chars = ParamToCharList(keylist);
			for (int pos = 0; pos < chars.length; pos++)
			{
				controller.key.storeNewKey(chars[pos]);
			}
		}
		
		// Load Disks in FLO-2
		if (config.containsKey("DISK") && controller.flo != null)
		{
			for (int entry = 0; entry < config.get("DISK").size(); entry++)
			{
				// Drive numbers 0 to 3 are loaded, and other or unparsable numbers are skipped
				// without a message; file names are taken relative to the DISKS directory.
				Integer disk = ParamToInteger("DISK", entry, 0);
				if (disk != null && (disk >= 0 & disk <= 3))
				{
					String file = ParamToString("DISK", entry, 1);
					file = "DISKS" + File.separator + file;
					controller.flo.loadFile(file, disk);
				}
			}
			// The FLO2 frame exists only if FRAMES requested it, and it is refreshed once after
			// all disks are loaded.
			if (controller.FLO2_Frame != null) controller.FLO2_Frame.updateDisplay();
		}
		
		// Add breakpoints
		if (config.containsKey("BP"))
		{
			for (int entry = 0; entry < config.get("BP").size(); entry++)
			{
				// Each BP line may list several addresses, and every token on every line becomes a
				// breakpoint.
				int paramcount = ParamCount(config.get("BP").get(entry));
				for (int no = 0; no < paramcount; no++)
				{
					Integer addr = ParamToInteger("BP", entry, no);
					controller.emu.addBreakpoint(addr);
				}
			}
		}

		// run
		controller.cpu.reset();
		// The CPU is always reset; NOAUTOSTART only suppresses the start that follows.
		if (!config.containsKey("NOAUTOSTART")) controller.doRun();
		
		// Set clock
		if (config.containsKey("CLOCK"))
		{
			// CLOCK is applied after doRun, so with autostart the frequency is set on an emulation
			// that has already been started.
			Integer freq = ParamToInteger ("CLOCK", 0, 0);
			controller.emu.setFrequency(freq);
		}
		
		Controller.getCommonMenu().update();
	}

	/**
	 * Checks the parsed map without touching the machine. It recreates err and warn first, so
	 * messages from an earlier check are dropped. Each message starts with its keyword followed by
	 * German text, and problems inside one keyword are reported per line, so a keyword can produce
	 * several messages.
	 */
	public void analyseConfig ()
	{
		int entry;
		int paramcount;
		Integer addr;
		
		err = new StringBuilder();
		warn = new StringBuilder();
		
		// CPU
		if (!config.containsKey("CPU"))
		{
			err.append("CPU").append(" - Keine Prozessor-Definition vorhanden\n");
		}
		else if (config.get("CPU").size() != 1)
		{
			err.append("CPU").append(" - Nur eine Prozessor-Definition erlaubt\n");
		}
		else if (!config.get("CPU").get(0).matches("68008|68000"))
		{
			err.append("CPU").append(" - Keine gültiger Prozessor angegeben\n");
		}
		
		// Clock
		if (config.containsKey("CLOCK"))
		{
			Integer freq;
			if (config.get("CLOCK").size() != 1)
			{
				err.append("CLOCK").append(" - Nur eine Definition erlaubt\n");
			}
			else
			{
				freq = ParamToInteger("CLOCK", 0, 0);
				if (freq == null)
					err.append("CLOCK").append(" - Ungültige Definition\n");
			}
		}
		
		// Memory
		if (config.containsKey("MEMORY"))
		{
			if (config.get("MEMORY").size() != 1)
			{
				err.append("MEMORY").append(" - Nur eine Definition erlaubt\n");
			}
			else if (!config.get("MEMORY").get(0).matches("64|1024|2048")) 
			{
				err.append("MEMORY").append(" - Ungültige Definition\n");
			}
		}

		// Bankboot
		if (config.containsKey("BANKBOOT"))
		{
			if (config.get("BANKBOOT").size() != 1)
			{
				err.append("BANKBOOT").append(" - Nur eine Baugruppe erlaubt\n");
			}
			else
			{
				// Zero tokens pass silently and later use DEFAULT_ADDR; one token must parse and
				// draws a warning only if it differs from the default; more tokens are an error.
				// KEY, PROMER, CAS, FLO2 and CENT are checked the same way.
				paramcount = ParamCount(config.get("BANKBOOT").get(0));
				if (paramcount == 1)
				{
					addr = ParamToInteger("BANKBOOT", 0, 0);
					if (addr == null)
					{
						err.append("BANKBOOT").append(" - ungültige Basisadresse\n");
					}
					else if (addr != BANKBOOT.DEFAULT_ADDR)
					{
						warn.append("BANKBOOT").append(String.format("- Basisadresse = %08X\n", addr));
					}
				}
				else if (paramcount > 1)
				{
					err.append("BANKBOOT").append(" - maximal 1 Parameter erlaubt\n");
				}
			}
		}
		
		// Bootrom
		if (config.containsKey("BOOTROM") & !config.containsKey("BANKBOOT"))
		{
			warn.append("BOOTROM").append(" - benötigt die Baugruppe BANKBOOT\n");
		}
		else if (config.containsKey("BOOTROM"))
		{
			boolean romAtZero = false;
			for (entry = 0; entry < config.get("BOOTROM").size(); entry++)
			{
				paramcount = ParamCount(config.get("BOOTROM").get(entry));
				if (paramcount != 3)
				{
					err.append("BOOTROM").append(" - genau 3 Parameter erforderlich\n");
				}
				else
				{
					Integer addr1 = ParamToInteger("BOOTROM", entry, 0);
					Integer addr2 = ParamToInteger("BOOTROM", entry, 1);
					if (addr1 == null | addr2 == null)
					{
						err.append("BOOTROM").append(" - ungültiger Adressbereich\n");
					}
					else if (addr1 < BANKBOOT.MIN_ADDR | addr2 > BANKBOOT.MAX_ADDR)
					{
						err.append("BOOTROM").append(" - Adressen müssen zwischen 0x0000 und 0x7FFF liegen\n");
					}
					else if (addr1 == 0)
					{
						romAtZero = true;
					}
				}
			}
			// Warns when no valid line starts at address 0, meaning nothing in the boot area
			// begins there.
			if (!romAtZero)
			{
				warn.append("BOOTROM").append(" - kein ausführbarer Code ab Adresse 0x0000\n");
			}
		}
		
		// Bootram
		if (config.containsKey("BOOTRAM") & !config.containsKey("BANKBOOT"))
		{
			warn.append("BOOTRAM").append(" - benötigt die Baugruppe BANKBOOT\n");
		}
		else if (config.containsKey("BOOTRAM"))
		{
			boolean ramAtZero = false;
			for (entry = 0; entry < config.get("BOOTRAM").size(); entry++)
			{
				paramcount = ParamCount(config.get("BOOTRAM").get(entry));
				if (paramcount != 2)
				{
					err.append("BOOTRAM").append(" - genau 2 Parameter erforderlich\n");
				}
				else
				{
					Integer addr1 = ParamToInteger("BOOTRAM", entry, 0);
					Integer addr2 = ParamToInteger("BOOTRAM", entry, 1);
					if (addr1 == null | addr2 == null)
					{
						err.append("BOOTRAM").append(" - ungültiger Adressbereich\n");
					}
					else if (addr1 < BANKBOOT.MIN_ADDR | addr2 > BANKBOOT.MAX_ADDR)
					{
						err.append("BOOTRAM").append(" - Adressen müssen zwischen 0x0000 und 0x7FFF liegen\n");
					}
					else if (addr1 == 0)
					{
						ramAtZero = true;
					}
				}
			}
			// BOOTRAM uses the opposite test: a range that starts at 0 is what draws the warning.
			if (ramAtZero)
			{
				warn.append("BOOTRAM").append(" - RAM ab Adresse 0x0000 macht keinen Sinn\n");
			}
		}
		
		// ROM
		if (config.containsKey("ROM"))
		{
			boolean romAtZero = false;
			for (entry = 0; entry < config.get("ROM").size(); entry++)
			{
				paramcount = ParamCount(config.get("ROM").get(entry));
				if (paramcount != 3)
				{
					err.append("ROM").append(" - genau 3 Parameter erforderlich\n");
				}
				else
				{
					Integer addr1 = ParamToInteger("ROM", entry, 0);
					Integer addr2 = ParamToInteger("ROM", entry, 1);
					if (addr1 == null | addr2 == null)
					{
						err.append("ROM").append(" - ungültiger Adressbereich\n");
					}
					else
					{
						if (addr1 == 0) romAtZero = true;
					}
				}
			}
			// When BANKBOOT is present, the warning about nothing at address 0 is left to the
			// BOOTROM check.
			if (!config.containsKey("BANKBOOT") & !romAtZero)
			{
				warn.append("ROM").append(" - kein ausführbarer Code ab Adresse 0x0000\n");
			}
		}
		
		// RAM
		if (config.containsKey("RAM"))
		{
			for (entry = 0; entry < config.get("RAM").size(); entry++)
			{
				paramcount = ParamCount(config.get("RAM").get(entry));
				if (paramcount != 2)
				{
					err.append("RAM").append(" - genau 2 Parameter erforderlich\n");
				}
				else
				{
					Integer addr1 = ParamToInteger("RAM", entry, 0);
					Integer addr2 = ParamToInteger("RAM", entry, 1);
					// Unlike ROM, RAM also rejects a start above the end, for example "RAM 0x2000
					// 0x1000".
					if (addr1 == null || addr2 == null || (addr1 > addr2))
					{
						err.append("RAM").append(" - ungültiger Adressbereich\n");
					}
				}
			}
		}
		
		// PATCHBYTE
		if (config.containsKey("PATCHBYTE"))
		{
			for (entry = 0; entry < config.get("PATCHBYTE").size(); entry++)
			{
				paramcount = ParamCount(config.get("PATCHBYTE").get(entry));
				if (paramcount != 2)
				{
					err.append("PATCHBYTE").append(" - genau 2 Parameter erforderlich\n");
				}
				else
				{
					addr = ParamToInteger("PATCHBYTE", entry, 0);
					Integer data = ParamToInteger("PATCHBYTE", entry, 1);
					// Both tokens only have to parse as numbers.
					if (addr == null | data == null)
					{
						err.append("PATCHBYTE").append(" - ungültige Adresse oder Daten\n");
					}
				}
			}
		}
		
		// PATCHWORD
		if (config.containsKey("PATCHWORD"))
		{
			for (entry = 0; entry < config.get("PATCHWORD").size(); entry++)
			{
				paramcount = ParamCount(config.get("PATCHWORD").get(entry));
				if (paramcount != 2)
				{
					err.append("PATCHWORD").append(" - genau 2 Parameter erforderlich\n");
				}
				else
				{
					addr = ParamToInteger("PATCHWORD", entry, 0);
					Integer data = ParamToInteger("PATCHWORD", entry, 1);
					if (addr == null | data == null)
					{
						err.append("PATCHWORD").append(" - ungültige Adresse oder Daten\n");
					}
				}
			}
		}
		
		// PATCHLONG
		if (config.containsKey("PATCHLONG"))
		{
			for (entry = 0; entry < config.get("PATCHLONG").size(); entry++)
			{
				paramcount = ParamCount(config.get("PATCHLONG").get(entry));
				if (paramcount != 2)
				{
					err.append("PATCHLONG").append(" - genau 2 Parameter erforderlich\n");
				}
				else
				{
					addr = ParamToInteger("PATCHLONG", entry, 0);
					Integer data = ParamToInteger("PATCHLONG", entry, 1);
					if (addr == null | data == null)
					{
						err.append("PATCHLONG").append(" - ungültige Adresse oder Daten\n");
					}
				}
			}
		}
		
		// PATCHNOP
		if (config.containsKey("PATCHNOP"))
		{
			for (entry = 0; entry < config.get("PATCHNOP").size(); entry++)
			{
				paramcount = ParamCount(config.get("PATCHNOP").get(entry));
				if (paramcount != 2)
				{
					err.append("PATCHNOP").append(" - genau 2 Parameter erforderlich\n");
				}
				else
				{
					addr = ParamToInteger("PATCHNOP", entry, 0);
					Integer cnt = ParamToInteger("PATCHNOP", entry, 1);
					if (addr == null | cnt == null)
					{
						err.append("PATCHNOP").append(" - ungültige Adresse oder Anzahl\n");
					}
				}
			}
		}		
		
		// KEY
		if (config.containsKey("KEY"))
		{
			if (config.get("KEY").size() != 1)
			{
				err.append("KEY").append(" - Nur eine Definition erlaubt\n");
			}
			else
			{
				paramcount = ParamCount(config.get("KEY").get(0));
				if (paramcount == 1)
				{
					addr = ParamToInteger("KEY", 0, 0);
					if (addr == null)
					{
						err.append("KEY").append(" - ungültige Adresse\n");
					}
					else if (addr != KEY.DEFAULT_ADDR)
					{
						warn.append("KEY").append(String.format(" - Basisadresse = %08X\n", addr));
					}
				}
				else if (paramcount > 1)
				{
					err.append("KEY").append(" - maximal 1 Parameter erlaubt\n");
				}
			}
		}

		// PROMER
		if (config.containsKey("PROMER"))
		{
			if (config.get("PROMER").size() != 1)
			{
				err.append("PROMER").append(" - Nur eine Definition erlaubt\n");
			}
			else
			{
				paramcount = ParamCount(config.get("PROMER").get(0));
				if (paramcount == 1)
				{
					addr = ParamToInteger("PROMER", 0, 0);
					if (addr == null)
					{
						err.append("PROMER").append(" - ungültige Adresse\n");
					}
					else if (addr != PROMER.DEFAULT_ADDR)
					{
						warn.append("PROMER").append(String.format(" - Basisadresse = %08X\n", addr));
					}
				}
				else if (paramcount > 1)
				{
					err.append("PROMER").append(" - maximal 1 Parameter erlaubt\n");
				}
			}
		}

		// CAS
		if (config.containsKey("CAS"))
		{
			if (config.get("CAS").size() != 1)
			{
				err.append("CAS").append(" - Nur eine Definition erlaubt\n");
			}
			else
			{
				paramcount = ParamCount(config.get("CAS").get(0));
				if (paramcount == 1)
				{
					addr = ParamToInteger("CAS", 0, 0);
					if (addr == null)
					{
						err.append("CAS").append(" - ungültige Adresse\n");
					}
					else if (addr != CAS.DEFAULT_ADDR)
					{
						warn.append("CAS").append(String.format(" - Basisadresse = %08X\n", addr));
					}
				}
				else if (paramcount > 1)
				{
					err.append("CAS").append(" - maximal 1 Parameter erlaubt\n");
				}
			}
		}

		// FLO2
		if (config.containsKey("FLO2"))
		{
			if (config.get("FLO2").size() != 1)
			{
				err.append("FLO2").append(" - Nur eine Definition erlaubt\n");
			}
			else
			{
				paramcount = ParamCount(config.get("FLO2").get(0));
				if (paramcount == 1)
				{
					addr = ParamToInteger("FLO2", 0, 0);
					if (addr == null)
					{
						err.append("FLO2").append(" - ungültige Adresse\n");
					}
					else if (addr != FLO2.DEFAULT_ADDR)
					{
						warn.append("FLO2").append(String.format(" - Basisadresse = %08X\n", addr));
					}
				}
				else if (paramcount > 1)
				{
					err.append("FLO2").append(" - maximal 1 Parameter erlaubt\n");
				}
			}
		}
		
		// CENT
		if (config.containsKey("CENT"))
		{
			if (config.get("CENT").size() != 1)
			{
				err.append("CENT").append(" - Nur eine Definition erlaubt\n");
			}
			else
			{
				paramcount = ParamCount(config.get("CENT").get(0));
				if (paramcount == 1)
				{
					addr = ParamToInteger("CENT", 0, 0);
					if (addr == null)
					{
						err.append("CENT").append(" - ungültige Adresse\n");
					}
					else if (addr != CENT.DEFAULT_ADDR)
					{
						warn.append("CENT").append(String.format(" - Basisadresse = %08X\n", addr));
					}
				}
				else if (paramcount > 1)
				{
					err.append("CENT").append(" - maximal 1 Parameter erlaubt\n");
				}
			}
		}

		// GDP64K
		if (config.containsKey("GDP64K"))
		{
			if (config.get("GDP64K").size() != 1)
			{
				err.append("GDP64K").append(" - Nur eine Definition erlaubt\n");
			}
			else
			{
				paramcount = ParamCount(config.get("GDP64K").get(0));
				if (paramcount == 1)
				{
					addr = ParamToInteger("GDP64K", 0, 0);
					if (addr == null)
					{
						err.append("GDP64K").append(" - ungültige Adresse\n");
					}
					else if (addr != GDP64K.DEFAULT_ADDR)
					{
						warn.append("GDP64K").append(String.format(" - Basisadresse = %08X\n", addr));
					}
				}
				else if (paramcount == 2)
				{
					Integer xres = ParamToInteger("GDP64K", 0, 0);
					Integer yres = ParamToInteger("GDP64K", 0, 1);
					// Because | binds tighter than ||, the null tests run before the range
					// comparisons unbox the values; each resolution must be between 1 and 4.
					if (xres == null || yres == null || xres < 1 | xres > 4 | yres < 1 | yres > 4)
					{
						err.append("GDP64K").append(" - ungültige Auflösung\n");
					}
				}
				else if (paramcount == 3)
				{
					Integer xres = ParamToInteger("GDP64K", 0, 0);
					Integer yres = ParamToInteger("GDP64K", 0, 1);
					addr = ParamToInteger("GDP64K", 0, 2);
					// With three tokens, resolution and address are checked separately, so one
					// line can report both problems.
					if (xres == null | yres == null)
					{
						err.append("GDP64K").append(" - ungültige Auflösung\n");
					}
					else if (xres < 1 | xres > 4 | yres < 1 | yres > 4)
					{
						err.append("GDP64K").append(" - Aulösung muss zwischen 1 und 4 liegen\n");
					}
					if (addr == null)
					{
						err.append("GDP64K").append(" - ungültige Adresse\n");
					}
					else if (addr != GDP64K.DEFAULT_ADDR)
					{
						warn.append("GDP64K").append(String.format(" - Basisadresse = %08X\n", addr));
					}				
				}
				else if (paramcount > 3)
				{
					err.append("GDP64K").append(" - maximal 3 Parameter erlaubt\n");
				}
			}
		}

		// GDP64K Font
		if (config.containsKey("GDPFONT") && ParamToInteger("GDPFONT", 0, 0) == null)
		{
			err.append("GDPFONT").append(" - Ungültige Definition\n");
		}

		// Key Switch
		if (config.containsKey("KEYSWITCH") && ParamToInteger("KEYSWITCH", 0, 0) == null)
		{
			err.append("KEYSWITCH").append(" - Ungültige Definition\n");
		}
	}

	/**
	 * Counts whitespace-separated tokens. Values are stored trimmed, so no empty leading token
	 * appears; "0x1000 0x1FFF" gives 2, and the empty value of a bare keyword gives 0.
	 */
	private int ParamCount(String params)
    {
		if (params.isEmpty())
		{
            return 0; // Kein Eintrag, daher 0 Parameter
        }
        String[] paramArray = params.split("\\s+"); // Teilt anhand von Leerzeichen und mehreren Leerzeichen
        return paramArray.length; // Anzahl der Parameter
	}
	
	/**
	 * Parses token param of line entry under key and returns null if the token is not a number. An
	 * absent key or too few tokens throw instead of returning null, which is why callers check
	 * ParamCount first.
	 */
	private Integer ParamToInteger (String key, int entry, int param)
	{
		String paramstr = config.get(key).get(entry);
        String[] params = paramstr.split("\\s+");
		return StringToInteger(params[param]);
	}
	
	/**
	 * Returns the raw token with no parsing, with the same index rules as ParamToInteger.
	 */
	private String ParamToString (String key, int entry, int param)
	{
		String paramstr = config.get(key).get(entry);
        String[] params = paramstr.split("\\s+");
		return params[param];
	}

	/**
	 * Turns a KEYS value into characters. CR and LF in any case become 0x0D and 0x0A, a
	 * 0x-prefixed token gives that code, and a single character is taken as it is. Anything else,
	 * including bad hex and longer words, is dropped, so "H i 0x41 cr" yields H, i, A and a
	 * carriage return.
	 */
	public char[] ParamToCharList (String input)
	{
        List<Character> charList = new ArrayList<>();
        String[] parts = input.split("\\s+");

        for (String part : parts)
		{
            if (part.toUpperCase().equals("CR"))
			{
                charList.add((char) 0x0D);
            }
			else if (part.toUpperCase().equals("LF"))
			{
                charList.add((char) 0x0A);
            }
			else if (part.toUpperCase().startsWith("0X"))
			{
                try
				{
                    // The char cast keeps only the low 16 bits, so 0x10041 becomes 'A'.
                    int value = Integer.parseInt(part.substring(2), 16);
                    charList.add((char) value);
                }
				catch (NumberFormatException e)
				{
                }
            }
			else if (part.length() == 1)
			{
				charList.add(part.charAt(0));
            }
        }

        // Copies the boxed Characters into a primitive array of the same length, which is empty
        // when no token was recognised.
        char[] result = new char[charList.size()];
        for (int i = 0; i < charList.size(); i++)
		{
            result[i] = charList.get(i);
        }
        return result;
	}

	/**
	 * Parses decimal or 0x hex as long and then casts to int, so 32-bit hex addresses above
	 * Integer.MAX_VALUE still fit: 0xFFFFFF00 parses to 4294967040 and becomes -256. Malformed
	 * text or values beyond the long range return null, and decimal input may carry a sign.
	 */
	private Integer StringToInteger(String str)
	{
		try
		{
			if (str.toUpperCase().startsWith("0X"))
			{
				// Hexadezimale Zahl erkannt
				return (int) Long.parseLong(str.substring(2), 16);
			}
			else
			{
				return (int) Long.parseLong(str);
			}
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * Works only after analyseConfig has created err.
	 */
	public boolean hasErrors ()
	{
		if (err.isEmpty()) return false;
		else return true;
	}

	public String getErrorText ()
	{
		return err.toString();
	}

	public boolean hasWarnings ()
	{
		if (warn.isEmpty()) return false;
		else return true;
	}

	public String getWarnText ()
	{
		return warn.toString();
	}

	/**
	 * Reads CONFIG/<filename>.TXT, relative to the working directory, into a new map, so any
	 * earlier configuration is discarded. Keys are case-sensitive, and repeated keys append in
	 * file order, which is what lets BOOTROM, ROM, RAM, the patches, DISK and BP span several
	 * lines.
	 */
	public void readConfigFile (String filename)
	{
		config = new HashMap<>();
		String relPath = "CONFIG" + File.separator + filename + ".TXT";
	 
		try (BufferedReader br = new BufferedReader (new FileReader(relPath)))
		{
	       String line;
	       while ((line = br.readLine()) != null)
	       {
	           // Überspringen von Leerzeilen und Zeilen, die mit * oder // beginnen
	           if (line.trim().isEmpty() || line.trim().startsWith("*") || line.trim().startsWith("//")) continue;
	           // The comment is cut before splitting, so "RAM 0 0x7FFF // main" keeps "RAM 0
	           // 0x7FFF".
	           if (line.contains("//"))
	           {
	        	   int commentIndex = line.indexOf("//");
	        	   line = line.substring(0, commentIndex).trim();
	           }
	           // The limit of 2 keeps the value as one string with its inner whitespace; the Param
	           // helpers split it again later.
	           String[] parts = line.trim().split("\\s+", 2);
	           for (int i = 0; i < parts.length; i++)
	           {
	        	   parts[i] = parts[i].trim();
	           }
	           if (parts.length >= 2)
	           {
	               // Überprüfen, ob der Key bereits existiert
	           	   if (config.containsKey(parts[0]))
	               {
	        		   // Wenn der Key existiert, fügen wir den Wert zur Liste hinzu
	               	   config.get(parts[0]).add(parts[1]);
	               }
	               else
	               {
	        		   // Wenn der Key nicht existiert, erstellen wir eine neue Liste
	               	   ArrayList<String> values = new ArrayList<>();
	               	   values.add(parts[1]);
	               	   config.put(parts[0], values);
	               }
	           }
	           else if (parts.length == 1)
	           {
	               // Bei nur einem Parameter
	        	   if (config.containsKey(parts[0]))
	               {
	               	   // The empty value records that the keyword is present, and ParamCount
	               	   // counts it as zero tokens, so a bare "NOAUTOSTART" or a bare "KEY" with
	               	   // the default address works.
	               	   config.get(parts[0]).add("");  // Wenn der Key existiert, fügen wir eine leere Zeichenkette hinzu
	               }
	               else
	               {
	               	   ArrayList<String> values = new ArrayList<>();
	               	   values.add("");  // Wenn kein Wert existiert, wird eine leere Zeichenkette hinzugefügt
	               	   config.put(parts[0], values);
	               }
	           }
	       }
		}
	 	catch (IOException e)
		{
			// A missing file raises FileNotFoundException, which is an IOException and so also
			// ends up here, after whatever lines were read before a failure have been stored.
			String[] options = new String[]{"OK"};
			JOptionPane.showOptionDialog(null,
				"Die gespeicherte letzt Konfigurationsdatei \n\n  " + relPath + "\n\nkonnte nicht geöffnet werden. \n\nDie Emulation mit Standardeinstellungen gestartet.",
				"NKC Emulator Fehler",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.ERROR_MESSAGE,
				null,
				options,
				options[0]);
            // Löschen des gespeicherten Kurznamens
			Preferences prefs = Preferences.userNodeForPackage(Controller.class);
            // Removes the stored name from the Controller's user preference node before
            // restarting, so the next start does not find it.
            prefs.remove("LastConfiguration");
            Controller.restartApp();
		}
	}
	
	/**
	 * Returns the sorted base names of the .TXT files in CONFIG, leaving out DEFAULT.TXT. If the
	 * folder is missing or cannot be listed, it prints a message and ends the JVM with status 0
	 * instead of returning.
	 */
	public List<String> getConfigFiles()
	{
	    String dir = "CONFIG";
	    List<String> configFilesList = new ArrayList<>();

	    File directory = new File(dir);
        if (directory.exists() && directory.isDirectory())
		{
			try (Stream<Path> files = Files.list(FileSystems.getDefault().getPath(dir)))
			{
				files
					.filter(path -> {
						String fileName = path.toString().toUpperCase();
						// The .TXT test runs on the whole path and the DEFAULT test on the file
						// name alone; both ignore case, so "a.txt" is listed as "a".
						return fileName.endsWith(".TXT") && !path.getFileName().toString().toUpperCase().equals("DEFAULT.TXT");
					})
					.forEach(path -> {
						String fileName = path.getFileName().toString();
						// lastIndexOf keeps inner dots, so "MY.SETUP.TXT" gives "MY.SETUP".
						String fileNameWithoutExtension = fileName.substring(0, fileName.lastIndexOf('.'));
						configFilesList.add(fileNameWithoutExtension);
					});

				// Sorting uses natural String order, which places uppercase names before lowercase
				// ones.
				Collections.sort(configFilesList);
				return configFilesList;
        	}
			catch (IOException e)
			{
	            System.err.println("Fehler beim Lesen des Verzeichnisses: " + e.getMessage());
	            System.exit(0);
			}
		}
		else
		{
            System.err.println("Das angegebene Verzeichnis existiert nicht oder ist kein Verzeichnis.");
            System.exit(0); // wenn Ordner nicht vorhanden
        }
		return null;
    }
}
