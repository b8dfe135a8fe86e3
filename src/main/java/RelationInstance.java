import java.awt.Point;
import java.awt.geom.Line2D;

public class RelationInstance {
  protected String relClass;

  protected EntityInstance src, dst;

  protected Bend bend; // null when straight

  public RelationInstance(String relClass, EntityInstance src, EntityInstance dst) {
    this.relClass = relClass;
    this.src = src;
    this.dst = dst;
  }

  // The bend, or the midpoint of a straight line: where its handle is drawn
  public Point handle() {
    if (bend != null)
      return new Point(bend.x, bend.y);

    Point a = src.center(), b = dst.center();

    return new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
  }

  // The line runs from the source's centre through the handle to the destination's
  public boolean near(int x, int y, int distance) {
    Point a = src.center(), h = handle(), b = dst.center();

    return Line2D.ptSegDist(a.x, a.y, h.x, h.y, x, y) <= distance
        || Line2D.ptSegDist(h.x, h.y, b.x, b.y, x, y) <= distance;
  }
}
// EOF
