// The point a relation's line passes through
public class Bend {
  public int x, y;

  public Bend(int x, int y) {
    this.x = x;
    this.y = y;
  }
}
// EOF
