import java.awt.Frame;

// Viewer mode: the landscape is looked at, and nothing is changed
public class ViewModeHandler extends LandscapeModeHandler {
  public void mouseMotion(EntityInstance e, int x, int y) {
    ls.setCursor(Frame.HAND_CURSOR);
  }
}
// EOF
