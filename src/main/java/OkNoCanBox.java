// Modal Yes/No/Cancel question: returns 0, 1 or 2; closing the window is 2
public class OkNoCanBox {
  public static int Create(LandscapeViewerCore ls, String title, String msg) {
    return new OkMsgBox(ls, title, msg, new String[] { "Yes", "No", "Cancel" }).answer;
  }
}
// EOF
