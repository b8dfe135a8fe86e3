import java.awt.Choice;

// A Choice that takes its preferred size once it has a peer, so that its size() can be read
public class MyChoice extends Choice {
  public void addNotify() {
    super.addNotify();

    resize(preferredSize());
  }
}
// EOF
