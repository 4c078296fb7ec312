/*
 * Builds the single menu bar that the emulator's windows share, with Edit, Run, View and Help
 * menus whose items forward to the Controller, Trace and the screen class. Each window fetches it
 * on focus, calls update() and attaches getJMenuBar(). update() re-reads the run state and trace
 * visibility so labels, enabled and visible items match the emulator each time. Shortcuts use the
 * platform's menu modifier key.
 */
package NKC;

import NKC.hardware.GDP64K_Screen;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class Menu extends JMenuBar
{

	private final Controller controller;
	/**
	 * The bar actually handed to windows; items are added to this separate bar, not to this
	 * object.
	 */
	private final JMenuBar menubar;

	private final JMenu edit;
	private final JMenuItem trace_select, trace_copy, edit_paste, edit_screenshot;

	private final JMenu exec;
	private final JMenuItem exec_reset, exec_run, exec_step, exec_stepover;

	private final JMenu view;
	private final JMenuItem view_hexedit, view_memmap, view_trace, view_screen;

	private final JMenu help;
	private final JMenuItem help_about;

	/**
	 * Platform shortcut mask, so accelerators follow the system's usual menu key.
	 */
	private final int keyModifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();

	public Menu(Controller control)
	{
		controller = control;

		menubar = new JMenuBar();

		{
			edit = new JMenu("Edit");

			edit_paste = new JMenuItem("Paste to NKC");
			edit_paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, keyModifier));
			edit_paste.addActionListener((ActionEvent ae) ->
			{
				// With no keyboard attached to the controller the paste does nothing.
				if (controller.key == null) return;
				try
				{
					// If the clipboard holds no text or reading fails, the exception is caught
					// before the loop, so no keys are stored.
					String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
					for (char ch : text.toCharArray())
					{
						// Each character becomes one key press in order; a newline is sent as 0x0D
						// so a pasted line break acts as a carriage return.
						controller.key.storeNewKey(ch == '\n' ? 0x0D : ch);
					}
				}
				catch (UnsupportedFlavorException | IOException e)
				{
				}
			});

			edit_screenshot = new JMenuItem("Take screenshot");
			edit_screenshot.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, keyModifier));
			edit_screenshot.addActionListener((ActionEvent ae) ->
			{
				GDP64K_Screen.copyScreenToClipboard();
			});

			// Both trace items act on the Trace list through its static methods and are hidden by
			// update() when the trace window is not visible.
			trace_select = new JMenuItem("Select all");
			trace_select.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, keyModifier));
			trace_select.addActionListener((ActionEvent ae) ->
			{
				Trace.selectAll();
			});

			trace_copy = new JMenuItem("Copy selection");
			trace_copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, keyModifier));
			trace_copy.addActionListener((ActionEvent ae) ->
			{
				Trace.copySelection();
			});

			edit.add(edit_paste);
			edit.addSeparator();
			edit.add(edit_screenshot);
			edit.addSeparator();
			edit.add(trace_select);
			edit.add(trace_copy);
			menubar.add(edit);
		}

		{
			exec = new JMenu("Run");

			exec_run = new JMenuItem("Start emulation");
			exec_run.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, keyModifier));
			exec_run.addActionListener((ActionEvent ae) ->
			{
				// update() right after toggling swaps the label between Start and Stop emulation
				// and sets the step items' enabled state for the new state.
				control.toggleRun();
				update();
			});

			exec_step = new JMenuItem("Single step");
			exec_step.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, keyModifier));
			exec_step.addActionListener((ActionEvent ae) ->
			{
				control.doStep();
			});

			exec_stepover = new JMenuItem("Step over");
			exec_stepover.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, keyModifier));
			exec_stepover.addActionListener((ActionEvent ae) ->
			{
				control.doStepOver();
			});

			exec_reset = new JMenuItem("Reset");
			exec_reset.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, keyModifier));
			exec_reset.addActionListener((ActionEvent ae) ->
			{
				control.doReset();
			});

			exec.add(exec_run);
			exec.addSeparator();
			exec.add(exec_step);
			exec.add(exec_stepover);
			exec.addSeparator();
			exec.add(exec_reset);
			menubar.add(exec);
		}

		{
			view = new JMenu("View");

			view_screen = new JMenuItem("Monitor window");
			view_screen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, keyModifier));
			view_screen.addActionListener((ActionEvent ae) ->
			{
				controller.showMonitorWindow(true);
			});

			view_trace = new JMenuItem("Trace window");
			view_trace.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, keyModifier));
			view_trace.addActionListener((ActionEvent ae) ->
			{
				controller.showTrace(true);
			});

			view_hexedit = new JMenuItem("Hex editor window");
			view_hexedit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, keyModifier));
			view_hexedit.addActionListener((ActionEvent ae) ->
			{
				controller.showHexEdit(true);
			});

			view_memmap = new JMenuItem("Memory map window");
			view_memmap.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, keyModifier));
			view_memmap.addActionListener((ActionEvent ae) ->
			{
				// Unlike the other View items, no visibility flag is passed.
				controller.showMemMap();
			});

			view.add(view_screen);
			view.add(view_trace);
			view.addSeparator();
			view.add(view_hexedit);
			view.add(view_memmap);
			menubar.add(view);
		}

		{
			help = new JMenu("Help");

			help_about = new JMenuItem("About");
			help_about.addActionListener((ActionEvent ae) ->
			{
				controller.showAboutDialog();
			});

			help.add(help_about);
			menubar.add(help);
		}

		// Called last, once every item it touches exists, so the bar starts matching the
		// controller's state.
		update();
	}

	public final JMenuBar getJMenuBar()
	{
		return menubar;
	}

	/**
	 * Called on each focus change by the windows and after Run toggles; it only reads controller
	 * state and changes item text, enabled flags and visibility.
	 */
	public final void update()
	{
		// While running, single step and step over are disabled so they cannot be used until
		// emulation stops.
		if (controller.isRunning())
		{
			exec_run.setText("Stop emulation");
			exec_step.setEnabled(false);
			exec_stepover.setEnabled(false);
		} else
		{
			exec_run.setText("Start emulation");
			exec_step.setEnabled(true);
			exec_stepover.setEnabled(true);
		}

		boolean traceVisible = controller.isTraceVisible();
		trace_select.setVisible(traceVisible);
		trace_copy.setVisible(traceVisible);
	}
}
