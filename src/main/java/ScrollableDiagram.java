/*
 * Reads a landscape file with a small tokenizer and a section-driven parser into entities, classes
 * and relations, and writes the same format back, optionally with only the layout attributes.
 * Containment is kept as parent and children links rather than as relations, and the ids table
 * resolves names while reading. Drawing and hit tests work in diagram coordinates: getContext,
 * adjustX and adjustY shift by the scrollbar values, and rescale fits the scrollbars to the
 * entities' extent. The group vector holds the selection, the key entity first.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// One landscape: its entities, classes and relations, read from and written to a landscape file,
// and drawn in the viewer's diagram area, which its two scrollbars scroll.
public class ScrollableDiagram {
  protected Scrollbar right, bottom;

  /**
   * Set only after a successful load or by setContext; getName and getAbsolutePath read it.
   */
  protected Object context; // File, URL or null

  protected Vector entities = new Vector();

  /**
   * Filled by addEntity; the parser resolves every entity name through it. A repeated id replaces
   * the table entry, while both entities stay in entities.
   */
  protected Hashtable ids = new Hashtable(); // id -> EntityInstance

  protected Vector classes = new Vector();

  /**
   * contain facts become parent and children links instead of entries here.
   */
  protected Vector relations = new Vector(); // every relation but contain

  protected Vector group; // selected entities, the key entity first; null when none

  protected Hashtable undo; // EntityInstance -> Layout kept by saveForUndo

  protected boolean changed, drawBends;

  /**
   * A grid of 1 snaps to every pixel.
   */
  protected int grid = 1;

  public ScrollableDiagram(LandscapeViewerCore ls, Scrollbar right,
      Scrollbar bottom) {
    this.right = right;
    this.bottom = bottom;
  }

  /*******************************************************************
   * Landscape file: read
   *******************************************************************/

  private Reader in;

  /**
   * ch is one character of lookahead, negative at the end of input; line counts newlines for error
   * messages.
   */
  private int ch, line;

  /**
   * Lets the parser tell a quoted "(" or keyword from real punctuation or a section header.
   */
  private boolean quoted; // the last token was a quoted string

  // Returns null on success, else the reason
  public String loadDiagram(String path, URL base) {
    Object newContext;
    InputStream is;

    try {
      // These prefixes pick a URL, resolved against base; any other path is opened as a local
      // file.
      if (path.startsWith("http:") || path.startsWith("ftp:")
          || path.startsWith("file:")) {
        URL url = new URL(base, path);

        newContext = url;
        is = url.openStream();
      } else {
        newContext = new File(path);
        is = new FileInputStream(path);
      }
    } catch (IOException e) {
      // An open failure returns before anything in the diagram is touched.
      return "can't read " + path + ": " + e;
    }

    line = 1;

    try {
      in = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
      // Primes the lookahead that token reads from.
      ch = in.read();
      parse();
      in.close();
    } catch (Exception e) {
      // Errors carry the line being read; context and the changed flag stay as they were, while
      // entities read before the error remain.
      return "line " + line + ": " + e.getMessage();
    }

    // The context is taken only after the whole file has parsed.
    context = newContext;
    changed = false;

    return null;
  }

  // Words, quoted strings, ( ) { } and =; null at the end. // starts a comment.
  private String token() throws IOException {
    while (true) {
      // Every character up to the space, control characters included, counts as white space.
      while (ch >= 0 && ch <= ' ') {
        if (ch == '\n')
          line++;
        ch = in.read();
      }

      if (ch < 0)
        return null;

      StringBuffer sb = new StringBuffer();

      quoted = (ch == '"');

      if (quoted) {
        while ((ch = in.read()) != '"') {
          // A backslash takes the next character literally, so \" gives a quote and \\ a
          // backslash; there are no escape letters.
          if (ch == '\\')
            ch = in.read();
          if (ch < 0)
            throw new IOException("unterminated string");
          if (ch == '\n')
            line++;
          sb.append((char) ch);
        }
        // Steps past the closing quote.
        ch = in.read();

        return sb.toString();
      }

      // Each of these characters is a token by itself, even with no spaces around it.
      if ("(){}=".indexOf(ch) >= 0) {
        sb.append((char) ch);
        ch = in.read();

        return sb.toString();
      }

      // A word runs until white space, punctuation or a quote.
      while (ch > ' ' && "(){}=\"".indexOf(ch) < 0) {
        sb.append((char) ch);
        ch = in.read();
      }

      // Only a word that starts with // opens a comment, so a//b is an ordinary word; after
      // skipping the rest of the line the outer loop looks for the next token.
      if (!sb.toString().startsWith("//"))
        return sb.toString();

      while (ch >= 0 && ch != '\n')
        ch = in.read();
    }
  }

  private String next() throws IOException {
    String t = token();

    // Used wherever a token is required, so the file may end only between statements.
    if (t == null)
      throw new IOException("unexpected end of file");

    return t;
  }

  private void expect(String s) throws IOException {
    String t = next();

    if (!t.equals(s))
      throw new IOException("expected " + s + " but found " + t);
  }

  private EntityInstance entity(String id) throws IOException {
    EntityInstance e = (EntityInstance) ids.get(id);

    // Entities must be declared by an $INSTANCE tuple before any contain, relation or attribute
    // names them.
    if (e == null)
      throw new IOException("unknown entity " + id);

    return e;
  }

  private EntityClass findClass(String id) {
    for (int i = 0; i < classes.size(); i++) {
      EntityClass c = (EntityClass) classes.elementAt(i);

      if (c.id.equals(id))
        return c;
    }

    return null;
  }

  // A class not in the scheme gets default attributes
  private EntityClass classFor(String id) {
    EntityClass c = findClass(id);

    // Classes enter the list in order of first use, which is the order the legend shows them in.
    if (c == null)
      classes.addElement(c = new EntityClass(id));

    return c;
  }

  private void parse() throws IOException {
    String section = "";
    String t;

    while ((t = token()) != null) {
      // A header such as "FACT TUPLE :" sets the section to its two words; only unquoted words
      // count as headers.
      if (!quoted && (t.equals("SCHEME") || t.equals("FACT"))) {
        section = t + " " + next();
        expect(":");
      } else if (section.equals("FACT TUPLE")) {
        // Every tuple has three tokens: the verb already read, then a and b.
        String a = next(), b = next();

        if (t.equals("$INSTANCE")) {
          // The entity starts with an empty layout at the origin, which its FACT ATTRIBUTE line
          // fills in place; addEntity sets the changed flag, which loadDiagram clears at the end.
          addEntity(a, null, null, new Layout(0, 0, 0, 0), null, classFor(b),
              new Vector());
        } else if (t.equals("contain")) {
          EntityInstance child = entity(b);

          // contain a b makes b a child of a.
          child.parent = entity(a);
          child.parent.children.addElement(child);
        } else {
          // Any other verb names a relation class from a to b.
          relations.addElement(new RelationInstance(t, entity(a), entity(b)));
        }
      } else if (section.equals("SCHEME ATTRIBUTE")) {
        EntityClass c = classFor(t);
        Hashtable at = attributes();

        // Attributes a line leaves out keep their current values.
        c.label = (String) value(at, "label", c.label);
        c.color = color(at, "color", c.color);
        c.labelColor = color(at, "labelcolor", c.labelColor);
        // Parsed as a number and truncated, so a style of 2.7 becomes 2.
        c.style = (int) number(at, "style", c.style);
      } else if (section.equals("FACT ATTRIBUTE") && !quoted && t.equals("(")) {
        // A relation's attributes are keyed by ( relation source destination ), and the relation
        // must already exist from a tuple.
        String rel = next();
        EntityInstance src = entity(next()), dst = entity(next());

        expect(")");

        RelationInstance ri = null;

        // Takes the first relation matching all three; later duplicates are never reached.
        for (int i = 0; i < relations.size() && ri == null; i++) {
          RelationInstance r = (RelationInstance) relations.elementAt(i);

          if (r.relClass.equals(rel) && r.src == src && r.dst == dst)
            ri = r;
        }

        if (ri == null)
          throw new IOException("unknown relation " + rel);

        // Only the bend attribute is used; its list needs at least two integers.
        Vector v = (Vector) attributes().get("bend");

        if (v != null)
          ri.bend = new Bend(Integer.parseInt((String) v.elementAt(0)), Integer
              .parseInt((String) v.elementAt(1)));
      } else if (section.equals("FACT ATTRIBUTE")) {
        EntityInstance e = entity(t);
        Hashtable at = attributes();
        // The layout is changed in place, so the Layout object created at $INSTANCE is kept.
        Layout l = e.getLayout();

        e.label = (String) value(at, "label", e.label);
        e.description = (String) value(at, "description", e.description);
        l.x = number(at, "xposition", l.x);
        l.y = number(at, "yposition", l.y);
        l.width = number(at, "width", l.width);
        l.height = number(at, "height", l.height);
        e.color = color(at, "color", e.color);
        e.labelColor = color(at, "labelcolor", e.labelColor);
      } else if (!section.equals("SCHEME TUPLE")) {
        throw new IOException("unexpected " + t);
      }
    }
  }

  // { name = value ... }: a value is a word, a string or a ( list ) of words
  private Hashtable attributes() throws IOException {
    Hashtable at = new Hashtable();
    String name;

    expect("{");

    // A closing brace in the name position ends the block, so an empty block gives an empty table.
    while (!(name = next()).equals("}")) {
      expect("=");

      String v = next();

      // Only an unquoted ( opens a list; a quoted "(" is a plain value.
      if (v.equals("(") && !quoted) {
        Vector list = new Vector();

        while (!(v = next()).equals(")"))
          list.addElement(v);

        at.put(name, list);
      } else {
        at.put(name, v);
      }
    }

    return at;
  }

  private static Object value(Hashtable at, String name, Object old) {
    Object v = at.get(name);

    // A missing attribute leaves the old value.
    return (v != null) ? v : old;
  }

  private static double number(Hashtable at, String name, double old) {
    Object v = at.get(name);

    // A present value must parse as a number, or the load fails with the current line.
    return (v != null) ? Double.parseDouble((String) v) : old;
  }

  private static Color color(Hashtable at, String name, Color old) {
    Vector v = (Vector) at.get(name);

    if (v == null)
      return old;

    // Expects three integers from 0 to 255, as in (255 0 0) for red; a value out of range throws,
    // which loadDiagram reports as a failed load.
    return new Color(Integer.parseInt((String) v.elementAt(0)), Integer
        .parseInt((String) v.elementAt(1)), Integer.parseInt((String) v
        .elementAt(2)));
  }

  /*******************************************************************
   * Landscape file: write
   *******************************************************************/

  // layoutOnly writes only the positions, sizes and bends
  public void saveDiagram(OutputStream os, boolean layoutOnly)
      throws IOException {
    PrintWriter w = new PrintWriter(new OutputStreamWriter(os,
        StandardCharsets.UTF_8));

    // The section order matters for reading back: classes, then instances, then the contain and
    // relation tuples that name them, and attributes last.
    if (!layoutOnly) {
      w.println("SCHEME TUPLE :");
      // These $INHERIT lines are skipped by parse; they are written only for the file format.
      for (int i = 0; i < classes.size(); i++)
        w.println("$INHERIT " + word(((EntityClass) classes.elementAt(i)).id)
            + " $ENTITY");

      w.println("SCHEME ATTRIBUTE :");
      for (int i = 0; i < classes.size(); i++) {
        EntityClass c = (EntityClass) classes.elementAt(i);

        w.println(word(c.id) + " {" + attr("label", c.label)
            + attr("color", c.color) + attr("labelcolor", c.labelColor)
            + " style = " + c.style + " }");
      }

      w.println("FACT TUPLE :");
      for (int i = 0; i < entities.size(); i++) {
        EntityInstance e = (EntityInstance) entities.elementAt(i);

        w.println("$INSTANCE " + word(e.id) + " " + word(e.entityClass.id));
      }
      // Written after every $INSTANCE line, so both ends of each contain are known when the file
      // is read.
      for (int i = 0; i < entities.size(); i++) {
        EntityInstance e = (EntityInstance) entities.elementAt(i);

        for (int j = 0; j < e.children.size(); j++)
          w.println("contain " + word(e.id) + " "
              + word(((EntityInstance) e.children.elementAt(j)).id));
      }
      for (int i = 0; i < relations.size(); i++)
        w.println(relationName((RelationInstance) relations.elementAt(i)));
    }

    w.println("FACT ATTRIBUTE :");
    for (int i = 0; i < entities.size(); i++) {
      EntityInstance e = (EntityInstance) entities.elementAt(i);
      Layout l = e.getLayout();
      // With layoutOnly the file holds attributes of entities that only a full file declares, so
      // it reads back only together with one.
      String s = word(e.id) + " {";

      if (!layoutOnly)
        s += attr("label", e.label) + attr("description", e.description);

      s += " xposition = " + num(l.x) + " yposition = " + num(l.y)
          + " width = " + num(l.width) + " height = " + num(l.height);

      if (!layoutOnly)
        s += attr("color", e.color) + attr("labelcolor", e.labelColor);

      w.println(s + " }");
    }
    for (int i = 0; i < relations.size(); i++) {
      RelationInstance ri = (RelationInstance) relations.elementAt(i);

      // Straight relations get no attribute line.
      if (ri.bend != null)
        w.println("(" + relationName(ri) + ") { bend = (" + ri.bend.x + " "
            + ri.bend.y + ") }");
    }

    // Closing flushes the writer; PrintWriter keeps its errors to itself, so checkError is what
    // reports a failed write.
    w.close();

    if (w.checkError())
      throw new IOException("write failed");
  }

  private static String relationName(RelationInstance ri) {
    return word(ri.relClass) + " " + word(ri.src.id) + " " + word(ri.dst.id);
  }

  private static String num(double d) {
    // Whole numbers lose the fraction: 12.0 is written as 12, 12.5 as 12.5.
    return (d == (long) d) ? "" + (long) d : "" + d;
  }

  private static String quote(String s) {
    // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
    // doubled again: a"b becomes "a\"b".
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  // An id that a plain word can't hold is written quoted
  private static String word(String s) {
    // For example an id with a space, or one starting with // that would read back as a comment,
    // is quoted.
    return (s.matches("[^\\s(){}=\"]+") && !s.startsWith("//")) ? s : quote(s);
  }

  // " name = value", or "" when unset
  private static String attr(String name, Object v) {
    if (v == null)
      return "";

    if (v instanceof Color) {
      Color c = (Color) v;

      return " " + name + " = (" + c.getRed() + " " + c.getGreen() + " "
          + c.getBlue() + ")";
    }

    // Strings are always quoted, unlike ids.
    return " " + name + " = " + quote((String) v);
  }

  /*******************************************************************
   * Context, name and flags
   *******************************************************************/

  public Object getContext() {
    return context;
  }

  public void setContext(File f) {
    context = f;
  }

  public String getName() {
    if (context instanceof File)
      return ((File) context).getName();

    if (context instanceof URL) {
      String path = ((URL) context).getPath();

      // Takes the last path segment: /maps/sys.lsf gives sys.lsf, and a path ending in / gives an
      // empty name.
      return path.substring(path.lastIndexOf('/') + 1);
    }

    return "unnamed";
  }

  public String getAbsolutePath() {
    if (context instanceof File)
      return ((File) context).getAbsolutePath();

    return (context != null) ? context.toString() : "";
  }

  public boolean getChangedFlag() {
    return changed;
  }

  public void setChangedFlag() {
    changed = true;
  }

  public void resetChangedFlag() {
    changed = false;
  }

  public void setDrawBends(boolean b) {
    drawBends = b;
  }

  // This diagram always draws a tab on each entity that has a description
  public boolean drawAnnotTabs() {
    return true;
  }

  public int getGrid() {
    return grid;
  }

  public void setGrid(int grid) {
    this.grid = grid;
  }

  /*******************************************************************
   * Viewport and scrolling
   *******************************************************************/

  // The area left of the right scrollbar and above the bottom one
  protected Rectangle viewport() {
    // With the bars placed by layoutGUI's 900 by 650 example, this is 190, 40, 534 by 479.
    return new Rectangle(bottom.location().x, right.location().y, bottom
        .size().width, right.size().height);
  }

  // A new Graphics, clipped to the viewport and translated by the scroll position
  public Graphics getContext(Graphics g) {
    Rectangle v = viewport();
    Graphics gc = g.create(v.x, v.y, v.width, v.height);

    // Scrolled 100 pixels right, diagram x 100 lands on the viewport's left edge.
    gc.translate(-bottom.getValue(), -right.getValue());

    return gc;
  }

  public int adjustX(int x) {
    // The inverse of getContext's shift: panel x 190 with a scroll of 100 gives diagram x 100.
    return x - bottom.location().x + bottom.getValue();
  }

  public int adjustY(int y) {
    return y - right.location().y + right.getValue();
  }

  // Recompute the diagram's extent and fit the scrollbars to it
  public void rescale() {
    double w = 0, h = 0;

    // The extent is measured from the origin to the farthest right and bottom edges, plus a
    // 20-pixel margin.
    for (int i = 0; i < entities.size(); i++) {
      Layout l = ((EntityInstance) entities.elementAt(i)).getLayout();

      w = Math.max(w, l.x + l.width);
      h = Math.max(h, l.y + l.height);
    }

    Rectangle v = viewport();

    fit(bottom, (int) w + 20, v.width);
    fit(right, (int) h + 20, v.height);
  }

  private static void fit(Scrollbar s, int extent, int visible) {
    // The maximum is at least the visible size, and the value is clamped so the thumb stays
    // inside: an extent of 1000 with 534 visible caps the value at 466.
    int max = Math.max(extent, visible);

    s.setValues(Math.min(s.getValue(), max - visible), visible, 0, max);
    s.setUnitIncrement(10);
    // A block step scrolls a view less 10 pixels, and never less than 10.
    s.setBlockIncrement(Math.max(visible - 10, 10));
  }

  public void setToViewport() {
    right.setValue(0);
    bottom.setValue(0);
    rescale();
  }

  /*******************************************************************
   * Entities, group and hit tests
   *******************************************************************/

  public Enumeration enumEntities() {
    return entities.elements();
  }

  // Adds the class too when the diagram has none of its id
  public EntityInstance addEntity(String id, String label, String description,
      Layout layout, EntityInstance parent, EntityClass entityClass, Vector rels) {
    // Classes are matched by id, so when the diagram already has one with that id the given class
    // object is not used.
    EntityClass c = findClass(entityClass.id);

    if (c == null)
      classes.addElement(c = entityClass);

    EntityInstance e = new EntityInstance(id, c, layout);

    e.label = label;
    e.description = description;
    e.parent = parent;

    // Links both ways, as the parser does for contain.
    if (parent != null)
      parent.children.addElement(e);

    entities.addElement(e);
    ids.put(id, e);

    for (int i = 0; i < rels.size(); i++)
      relations.addElement(rels.elementAt(i));

    // Adding entities marks the diagram changed; loadDiagram clears this after parsing.
    changed = true;

    return e;
  }

  public Vector getGroup() {
    return group;
  }

  public EntityInstance getKeyEntity() {
    // The first element stays the key while others are toggled; removing the key makes the next
    // one the key.
    return (group != null) ? (EntityInstance) group.elementAt(0) : null;
  }

  public Layout getGroupBoundingBox() {
    if (group == null)
      return null;

    // The union of the members' boxes: (10, 10, 20, 20) and (50, 5, 10, 10) give (10, 5, 50, 25).
    double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE;
    double x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE;

    for (int i = 0; i < group.size(); i++) {
      Layout l = ((EntityInstance) group.elementAt(i)).getLayout();

      x1 = Math.min(x1, l.x);
      y1 = Math.min(y1, l.y);
      x2 = Math.max(x2, l.x + l.width);
      y2 = Math.max(y2, l.y + l.height);
    }

    return new Layout(x1, y1, x2 - x1, y2 - y1);
  }

  // Select e alone, or with toggle add it to or take it out of the group; null clears it. The
  // group is always a new Vector, so a copied group stays as it was copied.
  public void select(EntityInstance e, boolean toggle) {
    // A toggle with no group starts from an empty vector.
    Vector g = (toggle && group != null) ? (Vector) group.clone() : new Vector();

    // removeElement reports whether e was a member, so a member is taken out and a non-member
    // added.
    if (e != null && !g.removeElement(e))
      g.addElement(e);

    // An emptied group becomes null, which getGroup, getKeyEntity and getGroupBoundingBox rely on.
    group = g.isEmpty() ? null : g;
  }

  // The innermost (smallest) entity containing the point
  public EntityInstance mouseOverEx(int x, int y) {
    EntityInstance found = null;

    for (int i = 0; i < entities.size(); i++) {
      EntityInstance e = (EntityInstance) entities.elementAt(i);
      Layout l = e.getLayout();

      // The smallest area wins; on equal areas the entity earlier in the list is kept, since the
      // test is strict.
      if (e.contains(x, y)
          && (found == null || l.width * l.height < found.layout.width
              * found.layout.height))
        found = e;
    }

    return found;
  }

  // A relation of e (of any entity when e is null) passing within 3 pixels
  public RelationInstance mouseOverEdge(EntityInstance e, int x, int y) {
    for (int i = 0; i < relations.size(); i++) {
      RelationInstance ri = (RelationInstance) relations.elementAt(i);

      // The first relation in list order that matches wins.
      if ((e == null || ri.src == e || ri.dst == e) && ri.near(x, y, 3))
        return ri;
    }

    return null;
  }

  // The relation whose bend handle is at the point, while handles are drawn
  public RelationInstance mouseOverBend(int x, int y) {
    // While bends are hidden no handle can be hit; the 3-pixel tolerance matches the 7 by 7 handle
    // that draw fills.
    for (int i = 0; drawBends && i < relations.size(); i++) {
      RelationInstance ri = (RelationInstance) relations.elementAt(i);
      Point p = ri.handle();

      if (Math.abs(p.x - x) <= 3 && Math.abs(p.y - y) <= 3)
        return ri;
    }

    return null;
  }

  /*******************************************************************
   * Drawing
   *******************************************************************/

  public void draw(Graphics g) {
    // The clip bounds are already in scrolled diagram coordinates because getContext translated
    // the context.
    Rectangle r = g.getClipBounds();

    g.setColor(Color.white);
    g.fillRect(r.x, r.y, r.width, r.height);

    for (int i = 0; i < entities.size(); i++) {
      EntityInstance e = (EntityInstance) entities.elementAt(i);

      // Only roots are drawn here; drawEntity recurses, so children paint over their parents, and
      // relations below paint over all entities.
      if (e.parent == null)
        drawEntity(g, e);
    }

    for (int i = 0; i < relations.size(); i++) {
      RelationInstance ri = (RelationInstance) relations.elementAt(i);
      Point a = ri.src.center(), h = ri.handle(), b = ri.dst.center();

      g.setColor(Color.blue);
      g.drawLine(a.x, a.y, h.x, h.y);
      g.drawLine(h.x, h.y, b.x, b.y);

      if (drawBends)
        g.fillRect(h.x - 3, h.y - 3, 7, 7);
    }
  }

  // Parents before their children
  protected void drawEntity(Graphics g, EntityInstance e) {
    Layout l = e.getLayout();
    EntityClass c = e.getEntityClass();
    int x = (int) l.x, y = (int) l.y, w = (int) l.width, h = (int) l.height;

    // The decoration height returned is used to push the label below the top of a disk or folder.
    int f = drawBox(g, c.style, x, y, w, h, (e.color != null) ? e.color : c.color);

    // The tab sits just above the box's top-right corner, 4 pixels tall.
    if (e.description != null && drawAnnotTabs()) {
      g.setColor(Color.yellow);
      g.fillRect(x + w - 12, y - 4, 10, 4);
      g.setColor(Color.black);
      g.drawRect(x + w - 12, y - 4, 10, 4);
    }

    // The entity's own label colour wins, then the class's, then black.
    g.setColor((e.labelColor != null) ? e.labelColor
        : (c.labelColor != null) ? c.labelColor : Color.black);
    g.drawString(e.getLabel(), x + 4, y + f + 12);

    // Selected entities get an outline 2 pixels outside the box; the key entity also gets a filled
    // square at its top-left corner.
    if (group != null && group.contains(e)) {
      g.setColor(Color.red);
      g.drawRect(x - 2, y - 2, w + 4, h + 4);

      if (e == getKeyEntity())
        g.fillRect(x - 2, y - 2, 7, 7);
    }

    for (int i = 0; i < e.children.size(); i++)
      drawEntity(g, (EntityInstance) e.children.elementAt(i));
  }

  // A box in a class style (0 3D box, 1 2D box, 2 file, 3 disk, 4 folder), filled with fill or
  // light grey. Returns the height of the style's top decoration.
  public static int drawBox(Graphics g, int style, int x, int y, int w, int h,
      Color fill) {
    // The decoration is a third of the smaller side, at most 12: a 60 by 24 box gets 8.
    int f = Math.min(12, Math.min(w, h) / 3);

    g.setColor((fill != null) ? fill : Color.lightGray);

    // Style 1 and any value outside 0 to 4 take the default plain box.
    switch (style) {
    case 0:
      g.fill3DRect(x, y, w, h, true);
      return 0;
    case 2:
      // A box with its top-right corner cut off by f, plus the fold lines.
      int[] xs = { x, x + w - f, x + w, x + w, x };
      int[] ys = { y, y, y + f, y + h, y + h };

      g.fillPolygon(xs, ys, 5);
      g.setColor(Color.black);
      g.drawPolygon(xs, ys, 5);
      g.drawLine(x + w - f, y, x + w - f, y + f);
      g.drawLine(x + w - f, y + f, x + w, y + f);
      return 0;
    case 3:
      // A cylinder: the body between the two ellipses, the top ellipse drawn last so its outline
      // stays visible.
      g.fillRect(x, y + f / 2, w, h - f);
      g.fillOval(x, y + h - f, w, f);
      g.fillOval(x, y, w, f);
      g.setColor(Color.black);
      g.drawOval(x, y, w, f);
      g.drawArc(x, y + h - f, w, f, 180, 180);
      g.drawLine(x, y + f / 2, x, y + h - f / 2);
      g.drawLine(x + w, y + f / 2, x + w, y + h - f / 2);
      return f;
    case 4:
      // A tab a third of the width and f high, above a body that fills the rest.
      g.fillRect(x, y, w / 3, f);
      g.fillRect(x, y + f, w, h - f);
      g.setColor(Color.black);
      g.drawRect(x, y, w / 3, f);
      g.drawRect(x, y + f, w, h - f);
      return f;
    default:
      g.fillRect(x, y, w, h);
      g.setColor(Color.black);
      g.drawRect(x, y, w, h);
      return 0;
    }
  }
}
// EOF
