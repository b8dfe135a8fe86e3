/*
 * Holds one entity of a landscape: its id, optional label and description, its own colours, its
 * class, its layout box and its place in the containment tree. The diagram's parser and addEntity
 * link parent and children through the fields directly, and center and contains read the layout
 * for drawing relations and for hit tests.
 */
import java.awt.Color;
import java.awt.Point;
import java.util.Vector;

public class EntityInstance {
  protected String id, label, description;

  // Own colours; null shows the class's
  protected Color color, labelColor;

  protected EntityClass entityClass;

  protected Layout layout;

  protected EntityInstance parent;

  protected Vector children = new Vector();

  public EntityInstance(String id, EntityClass entityClass, Layout layout) {
    this.id = id;
    this.entityClass = entityClass;
    this.layout = layout;
  }

  public Layout getLayout() {
    return layout;
  }

  public void setLayout(Layout layout) {
    this.layout = layout;
  }

  public String getId() {
    return id;
  }

  // The id stands in for a missing label
  public String getLabel() {
    return (label != null) ? label : id;
  }

  public String getDescription() {
    return description;
  }

  public EntityClass getEntityClass() {
    return entityClass;
  }

  public Point center() {
    return new Point((int) (layout.x + layout.width / 2),
        (int) (layout.y + layout.height / 2));
  }

  /**
   * Half-open test: the right and bottom edges lie outside, so a box at x 0 with width 10 covers x
   * 0 to 9.
   */
  public boolean contains(int x, int y) {
    return x >= layout.x && y >= layout.y && x < layout.x + layout.width
        && y < layout.y + layout.height;
  }
}
// EOF
