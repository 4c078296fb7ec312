/*
 * Main window of the emulation. It loads the stored configuration through Config, which creates
 * the CPU, the memory, the devices and their panels into the public fields below. The window holds
 * the panels and a choice of the configurations in CONFIG; the GDP64K monitor, the trace, the hex
 * editor and the memory map are windows of their own, all sharing the one common menu.
 */
package NKC;

import NKC.hardware.BANKBOOT;
import NKC.hardware.CAS;
import NKC.hardware.CAS_Frame;
import NKC.hardware.CENT;
import NKC.hardware.CENT_Frame;
import NKC.hardware.CPU_Frame;
import NKC.hardware.CPU_Frame_Thread;
import NKC.hardware.FLO2;
import NKC.hardware.FLO2_Frame;
import NKC.hardware.GDP64K;
import NKC.hardware.GDP64K_Frame;
import NKC.hardware.GDP64K_Frame_Thread;
import NKC.hardware.GDP64K_Screen;
import NKC.hardware.KEY;
import NKC.hardware.PROMER;
import NKC.hardware.PROMER_Frame;
import NKC.hardware.SOUND;
import NKC.hardware.UHR;
import NKC.memory.MemorySpace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import m68k.cpu.Cpu;

public class Controller extends JFrame
{
	private static final int PANEL_WIDTH = 256;

	private static Menu menu;
	private static boolean keyDispatcherEnabled = false;
	private static HexEdit hexEdit;
	private static MemMap memMap;

	// Emulation and devices, created by Config.activateConfig
	public Cpu cpu;
	public MemorySpace mem;
	public Emulation emu;
	public BANKBOOT bankboot;
	public KEY key;
	public GDP64K gdp;
	public FLO2 flo;
	public PROMER promer;
	public CAS cas;
	public CENT cent;
	public UHR uhr;
	public SOUND sound;

	// Panels
	public FLO2_Frame FLO2_Frame;
	public PROMER_Frame PROMER_Frame;
	public CAS_Frame CAS_Frame;
	public CENT_Frame CENT_Frame;
	public CPU_Frame CPU_Frame;
	public GDP64K_Frame GDP_Frame;
	public CPU_Frame_Thread cpuFrameThread;
	public GDP64K_Frame_Thread gdpFrameThread;

	private int gdpXres = Constants.GDP64K_SCREEN_XRES;
	private int gdpYres = Constants.GDP64K_SCREEN_YRES;
	private GDP64K_Screen screen;
	private final Box debugColumn = Box.createVerticalBox();
	private final Box deviceColumn = Box.createVerticalBox();
	private final Trace trace;

	public Controller()
	{
		super("NDR Klein Computer Emulation");
		menu = new Menu(this);
		trace = new Trace();
		trace.setController(this);

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		getContentPane().add(debugColumn, BorderLayout.WEST);
		getContentPane().add(deviceColumn, BorderLayout.CENTER);
		setJMenuBar(menu.getJMenuBar());
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowActivated(WindowEvent we)
			{
				menu.update();
				setJMenuBar(menu.getJMenuBar());
			}
		});

		// Typed characters go to the KEY FIFO while the monitor window has switched this on;
		// menu shortcuts stay with the menu
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher((KeyEvent ke) ->
		{
			if (keyDispatcherEnabled && key != null && ke.getID() == KeyEvent.KEY_TYPED && ke.getKeyChar() != KeyEvent.CHAR_UNDEFINED
				&& (ke.getModifiersEx() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()) == 0)
			{
				key.storeNewKey(ke.getKeyChar() == '\n' ? 0x0D : ke.getKeyChar());
			}
			return false;
		});
	}

	public static void main(String[] args)
	{
		UIManager.put("Button.margin", new Insets(2, 2, 2, 2));
		SwingUtilities.invokeLater(() ->
		{
			Preferences prefs = Preferences.userNodeForPackage(Controller.class);
			new Controller().loadConfig(prefs.get(Constants.PREFS_KEY_LASTCONFIG, "DEFAULT"));
		});
	}

	/**
	 * Reads, checks and activates CONFIG/name.TXT, then shows the window, its configuration choice
	 * and the monitor window.
	 */
	public void loadConfig(String name)
	{
		Config config = new Config(this);

		JComboBox<String> configs = new JComboBox<>();
		configs.addItem("DEFAULT");
		config.getConfigFiles().forEach(configs::addItem);
		configs.setSelectedItem(name);
		configs.setFocusable(false);
		configs.addActionListener(ae ->
		{
			if (!name.equals(configs.getSelectedItem()))
			{
				Preferences.userNodeForPackage(Controller.class).put(Constants.PREFS_KEY_LASTCONFIG, (String) configs.getSelectedItem());
				restartApp();
			}
		});
		getContentPane().add(configs, BorderLayout.NORTH);
		setTitle(getTitle() + " - " + name);
		pack();
		setVisible(true);

		config.readConfigFile(name);
		config.analyseConfig();
		if (config.hasErrors())
		{
			JOptionPane.showMessageDialog(this, config.getErrorText(), "Fehler in der Konfiguration " + name, JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (config.hasWarnings())
		{
			JOptionPane.showMessageDialog(this, config.getWarnText(), "Warnungen zur Konfiguration " + name, JOptionPane.WARNING_MESSAGE);
		}
		config.activateConfig();
		emu.setTraceScreen(trace); // when NOAUTOSTART left doRun out
		pack();

		if (gdp != null)
		{
			screen = new GDP64K_Screen(gdp, gdpXres, gdpYres);
			screen.setForegroundColor(Color.WHITE);
			screen.setBackgroundColor(Color.BLACK);
			screen.setLocation(getWidth() + 10, 0);
			screen.startUpdate();
			showMonitorWindow(true);
		}
	}

	/**
	 * Starts the program again in a new Java VM with the stored configuration.
	 */
	public static void restartApp()
	{
		String java = ProcessHandle.current().info().command().orElse("java");
		try
		{
			new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Controller.class.getName()).inheritIO().start();
		}
		catch (IOException e)
		{
			System.err.println("Neustart fehlgeschlagen: " + e.getMessage());
		}
		System.exit(0);
	}

	public static Menu getCommonMenu()
	{
		return menu;
	}

	// Keyboard
	public static void enableKeyDispatcher()
	{
		keyDispatcherEnabled = true;
	}

	public static void disableKeyDispatcher()
	{
		keyDispatcherEnabled = false;
	}

	// GDP64K monitor window
	public void setGDPRes(int xres, int yres)
	{
		gdpXres = xres;
		gdpYres = yres;
	}

	public void showMonitorWindow(boolean show)
	{
		if (screen == null) return;
		screen.setVisible(show);
		if (show) screen.toFront();
	}

	// Panels: the titled box is at least as high as the panel's own buttons and labels reach
	private void addPanel(Box column, JComponent panel, String title, int height)
	{
		for (Component part : panel.getComponents())
		{
			height = Math.max(height, part.getY() + part.getHeight() + 5);
		}
		panel.setPreferredSize(new Dimension(column == debugColumn ? 2 * PANEL_WIDTH : PANEL_WIDTH, height));
		JPanel box = new JPanel(new BorderLayout());
		box.setBorder(BorderFactory.createTitledBorder(title));
		box.add(panel);
		column.add(box);
	}

	public void addFLO2_Frame(String title, int height)
	{
		FLO2_Frame = new FLO2_Frame();
		addPanel(deviceColumn, FLO2_Frame, title, height);
	}

	public void addPROMER_Frame(String title, int height)
	{
		PROMER_Frame = new PROMER_Frame();
		addPanel(deviceColumn, PROMER_Frame, title, height);
	}

	public void addCAS_Frame(String title, int height)
	{
		CAS_Frame = new CAS_Frame();
		addPanel(deviceColumn, CAS_Frame, title, height);
	}

	public void addCENT_Frame(String title, int height)
	{
		CENT_Frame = new CENT_Frame();
		addPanel(deviceColumn, CENT_Frame, title, height);
	}

	public void addCPU_Frame(String title, int height)
	{
		CPU_Frame = new CPU_Frame();
		addPanel(debugColumn, CPU_Frame, title, height);
	}

	public void addGDP64K_Frame(String title, int height)
	{
		GDP_Frame = new GDP64K_Frame();
		addPanel(debugColumn, GDP_Frame, title, height);
	}

	// Run control
	public boolean isRunning()
	{
		return emu != null && emu.cpu_thread != null && emu.cpu_thread.getState() == Thread.State.RUNNABLE;
	}

	public void toggleRun()
	{
		if (isRunning())
		{
			emu.stopEmulation();
		}
		else
		{
			doRun();
		}
	}

	public void doRun()
	{
		// activateConfig starts at once: a breakpoint at the start must log into this trace
		emu.setTraceScreen(trace);
		emu.startEmulation();
		menu.update();
	}

	public void doStep()
	{
		if (!isTraceVisible()) showTrace(true);
		emu.singleStepIn();
	}

	public void doStepOver()
	{
		if (!isTraceVisible()) showTrace(true);
		emu.singleStepOver();
	}

	public void doReset()
	{
		emu.reset();
		menu.update();
	}

	/**
	 * Called on the CPU thread when it reaches a breakpoint, just before the thread ends.
	 */
	public void doBreakpoint()
	{
		Thread cpuThread = Thread.currentThread();
		String text = String.format("BREAKPOINT %08X", cpu.getPC());
		System.out.println(text);
		trace.log(text);
		SwingUtilities.invokeLater(() ->
		{
			try
			{
				cpuThread.join(1000);
			}
			catch (InterruptedException e)
			{
			}
			menu.update();
		});
	}

	// Trace window
	public void showTrace(boolean show)
	{
		trace.setVisible(show);
		menu.update();
	}

	public boolean isTraceVisible()
	{
		return trace != null && trace.isVisible();
	}

	public void closeTrace()
	{
		menu.update();
	}

	// Hex editor
	public void showHexEdit(boolean show)
	{
		if (show && hexEdit == null)
		{
			HexEdit editor = new HexEdit();
			editor.setController(this);
			editor.transferMemoryData(mem);
			hexEdit = editor;
		}
		else if (show)
		{
			hexEdit.getMainFrame().toFront();
		}
		else if (hexEdit != null)
		{
			hexEdit.getMainFrame().dispose();
		}
	}

	public static boolean HexEditVisible()
	{
		return hexEdit != null;
	}

	public void closeHexEdit()
	{
		hexEdit = null;
	}

	// Memory map and about
	public void showMemMap()
	{
		if (memMap == null)
		{
			memMap = new MemMap(mem);
		}
		else
		{
			memMap.toFront();
		}
	}

	public static void closeMemMap()
	{
		memMap = null;
	}

	public void showAboutDialog()
	{
		new About();
	}
}
