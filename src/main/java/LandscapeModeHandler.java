import java.awt.Event;
import java.awt.Graphics;

public abstract class LandscapeModeHandler {
  // Standard state components
  protected LandscapeViewerCore ls;

  protected ScrollableDiagram dg;

  protected boolean annotActive;

  protected Graphics gc;

  protected EntityInstance e;

  protected RelationInstance ri;

  protected Bend bend;

  protected boolean mouseIsDown = false;

  public void init(LandscapeViewerCore ls) {

    this.ls = ls;
  }

  // Set to a new dg
  public void select(ScrollableDiagram dg) {
    this.dg = dg;
    // This must be called before start, which draws its graphics context from dg.
    annotActive = dg.drawAnnotTabs();
  }

  // Give mode handler a chance to init non-persistent data
  public void start() {
    Graphics ourg = ls.getGraphics();

    // The component graphics are needed only to derive gc and are disposed straight away. gc stays
    // in use until cleanup.
    gc = dg.getContext(ourg);

    ourg.dispose();
  }

  // Release state and the graphics context
  public void cleanup() {
    e = null;
    ri = null;
    bend = null;

    // This assumes start has created gc. Calling it before start fails on the null context.
    gc.dispose();
  }

  // Give mode handler a chance to do something on mouse down
  // return true if event handled
  public boolean mouseDown(Event evt, int x, int y) {
    // Returning false lets the caller go on with its own mouse-down handling.
    mouseIsDown = true;

    return false;
  }

  // Give mode handler a chance to do something on mouse drag
  // return true if event handled
  public boolean mouseDrag(Event evt, int x, int y) {

    return false;
  }

  // Give mode handler a chance to do something on mouse up
  public void mouseUp(Event evt, int x, int y) {
    mouseIsDown = false;
  }

  // Give mode handler a chance to do something on mouse move
  public void mouseMotion(EntityInstance e, int x, int y) {
  }

  // Make something happen on stop
  public void halt() {

  }

  // Give mode handler a chance to do something on key press
  // return true if event handled
  public boolean processKey(int keyPress, int mods) {
    return false;
  }

  // Entity the mode handler is currently acting on
  public EntityInstance getActiveEntity() {
    return e;
  }

  // Hook for supplying help text; does nothing by default
  public void setHelp(TextBox box) {
  }
}
// EOF
