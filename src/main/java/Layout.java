// Position and size of an entity, in absolute diagram pixels
public class Layout implements Cloneable {
  public double x, y, width, height;

  public Layout(double x, double y, double width, double height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public Object clone() {
    return new Layout(x, y, width, height);
  }
}
// EOF
