import java.awt.TextArea;

// Read-only text area, used for descriptions
public class TextBox extends TextArea {
  public TextBox() {
    super("", 4, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);

    setEditable(false);
  }
}
// EOF
