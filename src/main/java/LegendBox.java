import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.util.Vector;

// One row per class of the landscape: a swatch in its style and colour, and its label. In edit
// mode a click on a row opens the class's attributes.
public class LegendBox extends Canvas {
  final protected static int ROW = 20;

  protected LandscapeViewerCore ls;

  public LegendBox(LandscapeViewerCore ls) {
    this.ls = ls;
  }

  public void paint(Graphics g) {
    Vector classes = ls.dg.classes;

    for (int i = 0; i < classes.size(); i++) {
      EntityClass c = (EntityClass) classes.elementAt(i);

      ScrollableDiagram.drawBox(g, c.style, 4, i * ROW + 2, 24, ROW - 4, c.color);
      g.setColor(Color.black);
      g.drawString(c.getLabel(), 34, i * ROW + 15);
    }
  }

  public boolean mouseDown(Event evt, int x, int y) {
    Vector classes = ls.dg.classes;

    if (!ls.isViewer() && y / ROW < classes.size()) {
      EditClassAttribute d = new EditClassAttribute(ls.af,
          (EntityClass) classes.elementAt(y / ROW));

      d.show();

      if (d.okPressed) {
        ls.dg.setChangedFlag();
        ls.redrawDg();
      }
    }

    return true;
  }
}
// EOF
