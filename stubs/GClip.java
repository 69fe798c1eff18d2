/*
 * Stand-in for the G4P library's GClip, which no registry serves: only the copy(String) the
 * sketch calls, putting the text on the system clipboard.
 */
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

public class GClip {
  public static void copy(String text) {
    StringSelection selection = new StringSelection(text);
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
  }
}
