import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

// Modal message box on the landscape's frame: the message's lines above a row of buttons
public class OkMsgBox extends Dialog {
  protected String[] buttons;

  // Index of the button pressed; closing the window counts as the last button
  protected int answer;

  protected OkMsgBox(LandscapeViewerCore ls, String title, String msg,
      String[] buttons) {
    super(ls.af, title, true);

    this.buttons = buttons;
    answer = buttons.length - 1;

    String[] lines = msg.split("\n", -1);
    Panel text = new Panel(new GridLayout(lines.length, 1));

    for (int i = 0; i < lines.length; i++)
      text.add(new Label(lines[i]));

    Panel row = new Panel();

    for (int i = 0; i < buttons.length; i++)
      row.add(new Button(buttons[i]));

    add("Center", text);
    add("South", row);
    pack();
    setLocationRelativeTo(ls.af);

    // Modal: returns once a button or the close box has disposed it
    show();
  }

  public boolean action(Event evt, Object arg) {
    for (int i = 0; i < buttons.length; i++) {
      if (buttons[i].equals(arg)) {
        answer = i;
        dispose();
        return true;
      }
    }

    return false;
  }

  public boolean handleEvent(Event evt) {
    if (evt.id == Event.WINDOW_DESTROY) {
      dispose();
      return true;
    }

    return super.handleEvent(evt);
  }

  public static void Create(LandscapeViewerCore ls, String title, String msg) {
    new OkMsgBox(ls, title, msg, new String[] { "OK" });
  }
}
// EOF
