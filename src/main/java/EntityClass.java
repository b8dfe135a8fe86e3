import java.awt.Color;

public class EntityClass {
  // Styles: 0 3D box, 1 2D box, 2 file, 3 disk, 4 folder
  public String id, label;

  public Color color, labelColor; // null when unset

  public int style;

  public EntityClass(String id) {
    this.id = id;
  }

  public String getLabel() {
    return (label != null) ? label : id;
  }
}
// EOF
