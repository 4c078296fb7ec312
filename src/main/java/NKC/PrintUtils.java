/*
 * Prints plain text through the Java print service: after the print dialog, the text goes out in
 * a monospaced font, line by line, over as many pages as it needs.
 */
package NKC;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

public class PrintUtils {

    public static void printText(String text) {
        // Breaks at CRLF, CR or LF. The -1 limit keeps trailing empty strings, so a text ending in
        // a line break prints one blank last line.
        String[] lines = text.split("\r\n|\r|\n", -1);
        Font font = new Font(Font.MONOSPACED, Font.PLAIN, 10);

        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable((Graphics g, PageFormat pf, int page) -> {
            FontMetrics fm = g.getFontMetrics(font);
            // Lines that fit the printable height, at least 1 so tiny pages still progress.
            int perPage = Math.max(1, (int) (pf.getImageableHeight() / fm.getHeight()));
            // Pages are asked for by index. With 130 lines and 60 per page, pages 0 to 2 print,
            // and page 3 (180 >= 130) ends the job.
            if (page * perPage >= lines.length) {
                return Printable.NO_SUCH_PAGE;
            }
            g.setFont(font);
            int x = (int) pf.getImageableX();
            // drawString takes the baseline, so the first line is moved down by the ascent.
            int y = (int) pf.getImageableY() + fm.getAscent();
            for (int i = page * perPage; i < Math.min(lines.length, (page + 1) * perPage); i++) {
                g.drawString(lines[i], x, y);
                y += fm.getHeight();
            }
            return Printable.PAGE_EXISTS;
        });

        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException e) {
                // Shows the cause's message when the exception wraps one.
                JOptionPane.showMessageDialog(null, "Drucken fehlgeschlagen: " + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()), "CENT", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
