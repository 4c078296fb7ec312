/*
 * Keeps a scrolling window of trace lines, counts the non-empty ones and shows the count in the
 * title. log() queues each line for the Swing event thread and auto-scrolls to it; the static list
 * field lets the menu's Select all and Copy selection act without a Trace reference. Like the
 * other tool windows, it refuses to stay minimised, pulls in the shared menu bar on focus, and
 * reports its closing to the controller set through setController.
 */
package NKC;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class Trace extends JFrame
{

	private static final String FONTNAME = "Monospaced";
	private static final int INITIAL_WIDTH = 800;
	private static final int INITIAL_HEIGHT = 400;

	/**
	 * Static, so each new Trace replaces it and the static selectAll and copySelection work on the
	 * latest window's list.
	 */
	private static JList jList;
	private final JScrollPane jScrollPane;
	private final DefaultListModel outModel = new DefaultListModel();
	/**
	 * Counts only non-empty log calls and is never reset.
	 */
	private int instructionCount;

	private Controller controller;

	public Trace()
	{
		super();
		jList = new JList<>();
		jScrollPane = new JScrollPane();
		initUI();
	}

	public void setController(Controller control)
	{
		// Must be called before the window is closed, since windowClosed calls closeTrace on this
		// field.
		controller = control;
	}

	private void initUI()
	{
		addWindowListener(getWindowAdapter());
		addFocusListener(getFocusAdapter());

		BorderLayout thisLayout = new BorderLayout();

		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setType(Window.Type.NORMAL);
		this.setFocusable(true);

		GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		int max_width = gd.getDisplayMode().getWidth();
		int max_height = gd.getDisplayMode().getHeight();

		// Centres the initial 800 x 400 window on the default screen.
		this.setLocation((max_width / 2) - (INITIAL_WIDTH / 2), (max_height / 2) - (INITIAL_HEIGHT / 2));
		this.setSize(INITIAL_WIDTH, INITIAL_HEIGHT);
		// Width is pinned at 800 through both size limits; height may range from 100 up to the
		// screen height.
		this.setMaximumSize(new Dimension(INITIAL_WIDTH, max_height));
		this.setMinimumSize(new Dimension(INITIAL_WIDTH, 100));
		this.setResizable(true);

		{
			getContentPane().setLayout(thisLayout);
			{
				jList.setModel(outModel);
				jList.setFont(new Font(FONTNAME, Font.PLAIN, 12));
				// Row height equals the 12-point font size so lines pack tightly.
				jList.setFixedCellHeight(12);
				jList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

				jScrollPane.setViewportView(jList);

				getContentPane().add(jScrollPane, BorderLayout.CENTER);
			}
		}
		setTitle("Trace");
	}

	public static void selectAll()
	{
		if (jList == null)
		{
			return;
		}

		// Selects from index 0 to the last index of the model.
		jList.setSelectionInterval(0, jList.getModel().getSize() - 1);
	}

	public static void copySelection()
	{
		if (jList == null)
		{
			return;
		}

		if (!jList.isSelectionEmpty())
		{
			// Indices come in ascending order, so copied lines keep the list's order, each
			// followed by a newline.
			int[] selectedIndices = jList.getSelectedIndices();
			StringBuilder selectedText = new StringBuilder();

			for (int index : selectedIndices)
			{
				selectedText.append(jList.getModel().getElementAt(index)).append("\n");
			}

			StringSelection stringSelection = new StringSelection(selectedText.toString());
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

			clipboard.setContents(stringSelection, null);
		}
	}

	public void log(String text)
	{
		// Empty text is still added as a blank row but does not raise the count; advance() depends
		// on this.
		if (text.length() > 0)
		{
			instructionCount++;
		}

		// Model changes and scrolling run later on the event thread, so log may be called from
		// another thread; ensureIndexIsVisible on the last index keeps the newest line in view.
		final Runnable doScroll = () ->
		{
			outModel.addElement(text);
			jList.ensureIndexIsVisible(outModel.size() - 1);
		};

		SwingUtilities.invokeLater(doScroll);

		// The title is set on the calling thread right away, so it can show the new count before
		// the queued line appears.
		setTitle("Trace" + " - " + instructionCount + " instructions");
	}

	public void advance()
	{
		// Adds a blank separator row without counting an instruction.
		log("");
	}

	private WindowAdapter getWindowAdapter()
	{
		return new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent we)
			{
				super.windowClosed(we);
				controller.closeTrace();
			}

			@Override
			public void windowIconified(WindowEvent we)
			{
				// Undoes minimising at once, so the window stays in its normal state.
				setState(Frame.NORMAL);
			}
		};
	}

	private FocusListener getFocusAdapter()
	{
		return new FocusListener()
		{

			@Override
			public void focusGained(FocusEvent fe)
			{
				focusGainedEx();
			}

			@Override
			public void focusLost(FocusEvent fe)
			{
			}
		};
	}

	private void focusGainedEx()
	{
		// Refreshes and attaches the shared menu bar, so Select all and Copy selection are shown
		// while this window is visible.
		Menu menu = Controller.getCommonMenu();
		menu.update();
		this.setJMenuBar(menu.getJMenuBar());
	}

}
