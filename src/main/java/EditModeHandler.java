import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Point;
import java.util.Vector;

// Edit mode: select entities, make the group, move entities and bends, open an entity's attributes
public class EditModeHandler extends LandscapeModeHandler {
  // Where the drag started and where the mouse is now, in diagram coordinates
  protected int startX, startY, lastX, lastY;

  protected boolean moved;

  public void mouseMotion(EntityInstance e, int x, int y) {
    ls.setCursor(Frame.MOVE_CURSOR);
  }

  public boolean mouseDown(Event evt, int x, int y) {
    super.mouseDown(evt, x, y);

    ri = dg.mouseOverBend(x, y);

    if (ri == null) {
      e = dg.mouseOverEx(x, y);

      if (e != null && evt.clickCount == 2) {
        EditAttribute d = new EditAttribute(ls.af, e);

        e = null;
        d.show();

        if (d.okPressed) {
          dg.setChangedFlag();
          ls.redrawDg();
        }

        return true;
      }

      // A Shift-click adds or removes; a plain click outside the group selects alone
      Vector group = dg.getGroup();

      if (e == null || evt.shiftDown() || group == null || !group.contains(e))
        dg.select(e, e != null && evt.shiftDown());

      ls.repaintDg();

      if (e == null)
        return true;
    }

    startX = lastX = x;
    startY = lastY = y;
    moved = false;
    start();

    return true;
  }

  public boolean mouseDrag(Event evt, int x, int y) {
    if (e == null && ri == null)
      return false;

    // XOR: drawing the outline again erases it
    if (moved)
      drawOutline();

    lastX = x;
    lastY = y;
    moved = true;
    drawOutline();

    return true;
  }

  public void mouseUp(Event evt, int x, int y) {
    super.mouseUp(evt, x, y);

    if (e == null && ri == null)
      return;

    if (moved) {
      ls.saveForUndo();

      if (ri != null) {
        ri.bend = new Bend(snap(x), snap(y));
      } else {
        Layout l = e.getLayout();

        move(e, snap(l.x + x - startX) - l.x, snap(l.y + y - startY) - l.y);
      }
    }

    cleanup();

    if (moved) {
      dg.rescale();
      ls.repaintDg();
    }
  }

  protected int snap(double v) {
    int grid = dg.getGrid();

    return (int) Math.round(v / grid) * grid;
  }

  protected void drawOutline() {
    gc.setColor(Color.black);
    gc.setXORMode(Color.white);

    if (ri != null) {
      Point a = ri.src.center(), b = ri.dst.center();
      int x = snap(lastX), y = snap(lastY);

      gc.drawLine(a.x, a.y, x, y);
      gc.drawLine(x, y, b.x, b.y);
    } else {
      Layout l = e.getLayout();

      gc.drawRect(snap(l.x + lastX - startX), snap(l.y + lastY - startY),
          (int) l.width, (int) l.height);
    }
  }

  // Move e with everything it contains
  protected void move(EntityInstance e, double dx, double dy) {
    Layout l = e.getLayout();

    e.setLayout(new Layout(l.x + dx, l.y + dy, l.width, l.height));

    for (int i = 0; i < e.children.size(); i++)
      move((EntityInstance) e.children.elementAt(i), dx, dy);
  }
}
// EOF
