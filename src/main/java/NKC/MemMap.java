/*
 * Shows a fixed-size window that draws the 1 MB address space of the given MemorySpace as sixteen
 * vertical bars, one per 64 KB block, each coloured line standing for one 1 KB chunk as ROM, RAM
 * or neither. The constructor builds and shows the window at once. Address labels are placed above
 * and below each bar, and the nested panel paints the bars from the shared mem field. Minimising
 * is undone, and gaining focus pulls the shared menu bar from Controller into this frame.
 */
package NKC;

import NKC.memory.MemorySpace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class MemMap extends JFrame
{

	/**
	 * Created in the constructor before setupGUI, which adds it to the content pane.
	 */
	private final DrawPanel drawpanel;

	/**
	 * Window size in pixels; setupGUI uses it as both minimum and maximum size and to size the
	 * draw panel.
	 */
	private final int width = 580, height = 140;
	private final Color COLOR_ROM = new Color(0, 0, 128);
	private final Color COLOR_RAM = new Color(0, 128, 0);
	private final Color COLOR_UNDEF = Color.LIGHT_GRAY;


	/**
	 * Queried once per 1 KB chunk on every repaint, so the bars always show the types current at
	 * paint time.
	 */
	private final MemorySpace mem;

	public MemMap(MemorySpace mem)
	{
		this.mem = mem;
		drawpanel = new DrawPanel();

		setupGUI();
	}

	private void setupGUI()
	{

		{
			getContentPane().setLayout(new AbsoluteLayout());
			this.addWindowListener(getWindowAdapter());
			this.addFocusListener(getFocusAdapter());

			// Display mode of the default screen, used only to centre the window.
			GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
			int max_width = gd.getDisplayMode().getWidth();
			int max_height = gd.getDisplayMode().getHeight();

			this.setSize(width, height);
			this.setLocation((max_width / 2) - (width / 2), (max_height / 2) - (height / 2));
			this.setMinimumSize(new Dimension(width, height));
			this.setMaximumSize(new Dimension(width, height));
			this.setResizable(true);

			this.setTitle("Memory Map - 1024 kByte");

			this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			this.setType(Window.Type.NORMAL);

			final Font font = new Font("Monospaced", Font.PLAIN, 10);

			// Each pass labels one 64 KB block: block 1 gets 10000 at the bottom (y 90) and 1FFFF
			// at the top (y 5), then addr moves on to 20000. Sixteen blocks end at FFFFF, matching
			// the title.
			int addr = 0;
			for (int i = 0; i < 16; i++)
			{
				{
					JLabel labelB = new JLabel(String.format("%05X", addr));
					labelB.setFont(font);
					// The x step of 36 matches the column step in paintComponent, so each label
					// sits over its bar.
					getContentPane().add(labelB, new AbsoluteConstraints(5 + (i * 36), 90, -1, -1));
					addr += 65535;
					JLabel labelT = new JLabel(String.format("%05X", addr));
					labelT.setFont(font);
					getContentPane().add(labelT, new AbsoluteConstraints(5 + (i * 36), 5, -1, -1));
					addr += 1;
				}
			}

			// Panel height is height - 40 = 100 and it is shifted up 5 pixels, leaving the bottom
			// label row uncovered.
			getContentPane().add(drawpanel, new AbsoluteConstraints(0, -5, width + 10, height - 40));
		}

		this.setVisible(true);
	}

	class DrawPanel extends JPanel
	{

		@Override
		protected void paintComponent(Graphics g)
		{
			int address = 0;
			int xpos = 5;
			int ypos = 90;

			// 16 blocks x 64 rows x 1024 bytes = 1048576 addresses; each row is one 30-pixel line
			// drawn upward from y 90 to y 27.
			for (int blk = 0; blk < 16; blk++)
			{
				for (int row = 0; row < 64; row++)
				{
					// Only the first address of each 1 KB chunk is sampled, so the line's colour
					// reflects that single byte's type.
					int typ = mem.getType(address);
					Color col;
					if (typ == MemorySpace.MEMTYPE_ROM)
					{
						col = COLOR_ROM;
					} else if (typ == MemorySpace.MEMTYPE_RAM)
					{
						col = COLOR_RAM;
					} else
					{
						col = COLOR_UNDEF;
					}

					g.setColor(col);

					g.drawLine(xpos, ypos, xpos + 30, ypos);

					address += 1024;
					ypos--;
				}
				// Each new block restarts at the bottom and moves 36 pixels right.
				ypos = 90;
				xpos += 36;
			}
		}
	}

	private WindowAdapter getWindowAdapter()
	{
		return new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent we)
			{
				super.windowClosed(we);
				Controller.closeMemMap();
			}

			@Override
			public void windowIconified(WindowEvent we)
			{
				// Restoring the state at once keeps the window from staying minimised.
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
		// A Swing component has only one parent, so attaching the shared bar here takes it from
		// whichever window held it, after update() refreshes its items.
		Menu menu = Controller.getCommonMenu();
		menu.update();
		this.setJMenuBar(menu.getJMenuBar());
	}

}
