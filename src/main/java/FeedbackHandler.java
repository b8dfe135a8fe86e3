// Receives the alerts of a component, such as DynamicTree, that has no status line of its own
public interface FeedbackHandler {
  public void alert(String msg);
}
// EOF
