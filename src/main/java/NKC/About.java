/*
 * Builds and shows an information window holding a fixed HTML text in a borderless scroll pane.
 * When a link in the text is clicked, it is passed to the system browser. The constructor lays out
 * the window and makes it visible, so creating an About is all a caller has to do. Each new
 * instance opens a separate window.
 */
package NKC;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

public class About extends JFrame {
    /**
     * Showing the window is a side effect of construction, because initUI ends with
     * setVisible(true).
     */
    public About() {
        initUI();
    }

    private void initUI() {
        setTitle("NDR Klein Computer Emulation");
        setLayout(new BorderLayout());
        setBackground(Color.GRAY);

        // Set the icon image
        ImageIcon icon = new ImageIcon("images/icon.png");
        // The icon path is relative, so it is resolved against the process working directory
        // rather than the class path.
        setIconImage(icon.getImage());

        // Create a JEditorPane to display the HTML text
        JEditorPane aboutText = new JEditorPane();
        // The content type must be set before setText, so that the string is parsed as HTML and
        // not shown as plain text.
        aboutText.setContentType("text/html");
        aboutText.setText("<html><body>" +
                "<font face='Arial' size='5'>" +
                "<div align=center><h1>40 Jahre NDR-Klein-Computer</h1></div>" +
                "<p>Zum Jubiläum des legendären von Rolf-Dieter Klein entwickelten und im deutschen "
                + "Bildungsfernsehen veröffentlchten Systems stelle ich allen noch aktiven Enthusiasten "
                + "die erste Version einer Software-Emulation des NKC vor.</p>" +
                "<p>Die Emulation darf nach Belieben für private Zwecke verwendet werden. "
                + "Die Benutzung erfolgt auf eigene Gefahr, jedwede Haftung ist ausgeschlossen. "
                + "Der komerzielle Einsatz und Vertrieb ist untersagt.</p><p>Ich bin dankbar für "
                + "jede Art der Unterstützung, die es mir auch in Zukunft ermöglicht, die Software "
                + "weiterzuentwickeln sowie die Homepage zu pflegen und zu betreiben. "
                + "<a href=\"https://www.paypal.me/MaxBeispiel\">Spende über PayPal</a></p>" +
                "<p>© 2024 Max Beispiel. <a href=\"https://www.nkc-emulation.example\">www.nkc-emulation.example</a><br>"
                + "Alle Rechte vorbehalten.</p>" +
                "</font></body></html>");
        // A JEditorPane fires hyperlink events only while it is not editable, so the link listener
        // below depends on this call.
        aboutText.setEditable(false);
        aboutText.setOpaque(true);
        aboutText.addHyperlinkListener(e -> {
            // Hovering produces ENTERED and EXITED events, which are ignored here. Only a click
            // (ACTIVATED) opens a page.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                openWebpage(e.getURL().toString());
            }
        });

        // Add the JEditorPane to a JScrollPane
        JScrollPane scrollPane = new JScrollPane(aboutText);
        scrollPane.setBorder(null);
        add(scrollPane, BorderLayout.CENTER);

        // Set frame size and close operation
        setSize(400, 350);
        // DISPOSE_ON_CLOSE closes only this window and leaves the rest of the emulator running.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setLocationRelativeTo(null); // Center the window

        // Make frame visible
        setVisible(true);
        
    }

    /**
     * If the URI is malformed or the browser cannot be launched, the stack trace is printed and
     * the window stays open.
     */
    private void openWebpage(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (IOException | URISyntaxException e) {
            e.printStackTrace();
        }
    }

}
