/*
 * Adds editing to the landscape viewer core. Every loaded diagram sits in the diagrams vector,
 * with its load name at the same index in diagramNames and its display name at the same index in
 * the lsDropDown choice, so a drop-down index or a name lookup maps straight to a diagram.
 * processKey routes control keys and the 1000-range command codes to loading, saving, grid
 * changes, clipboard copy and paste, and the align, same-size and equal-spacing operations on the
 * selected group; each group edit calls saveForUndo before it changes layouts. Key 86 swaps
 * modeHandler between an edit handler and a view handler. Pasting takes two steps: pasteGroup sets
 * clipboardDump, and the next mouseDown picks the parent entity for dumpClipboard. Saving goes
 * through saveLs, which chooses an upload, an external command or a plain file write from the
 * diagram's context and the lsSave fields.
 */
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Insets;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Vector;

public abstract class LandscapeEditorCore extends LandscapeViewerCore {
  /**
   * Command codes from 1000 upward share processKey with key codes; the highest key code handled
   * here is 103, so the two ranges do not collide.
   */
  final protected static int A_HORIZ_TOP = 1000;

  final protected static int A_HORIZ_CENTER = 1001;

  final protected static int A_VERTICAL_LEFT = 1002;

  final protected static int A_VERTICAL_RIGHT = 1003;

  final protected static int A_VERTICAL_CENTER = 1004;

  final protected static int SZ_WIDTH = 1020;

  final protected static int SZ_HEIGHT = 1021;

  final protected static int SZ_WIDTH_HEIGHT = 1022;

  final protected static int SPC_HORIZ = 1030;

  final protected static int SPC_VERTICAL = 1031;

  final protected static int SAVE_AS = 1040;

  final protected static int ABOUT_HELP = 1999;

  /**
   * Upper bound for the 'G' grid key; the 'g' key stops at 1, so changes made through these keys
   * keep the grid within 1 to 10.
   */
  final protected static int GRID_MAX = 10;

  final protected static int NUM_TOOL_BUTTONS = 10;

  final protected static String TITLE = "Landscape Editor";

  protected String getTitle() {
    return TITLE;
  }

  /**
   * Both handlers are built once in genModeHandlers; key 86 switches modeHandler between them, and
   * isViewer compares modeHandler against them by identity.
   */
  protected LandscapeModeHandler editModeHandler;

  protected LandscapeModeHandler viewModeHandler;

  // Vector of Diagrams in this landscape
  protected Vector diagrams = new Vector();

  // Vector of corresponding Diagram names
  protected Vector diagramNames = new Vector();

  /**
   * Only saveByURL reads this; it is the upload destination and is used instead of the location
   * passed in.
   */
  protected String lsSavePath; // Name to use to save landscape file

  /**
   * saveWithCmd appends this to the current file path to name the file it writes before running
   * lsSaveCmd.
   */
  protected String lsSaveSuffix; // Suffix for name of save file

  /**
   * For URL contexts this is fetched after the upload and its first reply line is shown; for file
   * contexts with no explicit location it is run as an external command.
   */
  protected String lsSaveCmd; // Command used to save landscape

  /**
   * Shown in a message box by the ABOUT_HELP command.
   */
  protected static String aboutStr = "Landscape Editor 5.5 (build 56)"
      + "\n\nWritten by Sam Porter";

  /* These are non-menu choices */
  protected void layoutTopControls() {
    // Now let's position the list box
    Insets insets = af.insets();
    // Start 5 pixels inside af's insets at the top-left corner.
    int x = insets.left + 5;
    int y = insets.top + 5;

    Dimension lsSize = lsDropDown.size();
    // The box is forced to 100 pixels wide but keeps its own height; with a left inset of 20, for
    // example, x is 25 here and the tool buttons start at x = 130.
    lsDropDown.reshape(x, y, 100, lsSize.height);

    MsgOut.dprintln("lsDropDown width: " + lsSize.width);
    x += (5 + 100);

    // Lay out the tool buttons to the right of the list box
    layoutToolButtons(x, y);
  }

  protected Choice lsDropDown;

  /**
   * The drop-down starts disabled and is enabled by registerLsName only once a second name is
   * added, so switching is offered only when there is more than one landscape.
   */
  protected void genDropDowns() {
    MyChoice ls = new MyChoice();

    this.add(ls);

    lsDropDown = ls;

    lsDropDown.disable();
  }

  /**
   * Both handlers receive this editor through init, and the editor starts in edit mode.
   */
  protected void genModeHandlers() {
    editModeHandler = new EditModeHandler();
    editModeHandler.init(this);
    viewModeHandler = new ViewModeHandler();
    viewModeHandler.init(this);

    modeHandler = editModeHandler;
  }

  protected void registerLsName(String name) {
    lsDropDown.addItem(name);

    // The box is enabled when the second name arrives, and nothing here disables it again.
    if (lsDropDown.countItems() > 1)
      lsDropDown.enable();
  }

  /*******************************************************************
   * Set current stored diagram (d may not be current)
   *******************************************************************/

  protected void setDiagram(ScrollableDiagram dgParam) {
    // The mode handler is pointed at the new diagram before bends are set and the GUI is laid out
    // again; bends are drawn only outside view mode.
    dg = dgParam;
    modeHandler.select(dg);
    dg.setDrawBends(!(modeHandler instanceof ViewModeHandler));

    // Selection is by display name, so if two diagrams share a name the drop-down shows the one
    // with the smallest index.
    lsDropDown.select(dg.getName());

    fillTOC();
    layoutGUI();

    this.repaint();

    doFeedback("Set to: " + dg.getName());

    if (legendBox.isVisible())
      legendBox.repaint();
    
    setLeftBox();
  }

  /*******************************************************************
   * Set current to ith stored diagram (d may not be current)
   *******************************************************************/

  protected void setDiagram(int i) {
    // The index must be in range for diagrams, or Vector.elementAt throws
    // ArrayIndexOutOfBoundsException; drop-down indexes stay valid because items were added in the
    // same order as diagrams.
    ScrollableDiagram new_dg = (ScrollableDiagram) diagrams.elementAt(i);

    // Reselecting the current diagram skips the whole refresh.
    if (new_dg == dg)
      return;

    setDiagram(new_dg);
  }

  /***********************************************************
   * Register a new diagram and make it the current one
   ************************************************************/

  protected void addDiagram(ScrollableDiagram new_dg, String name) {
    // Both vectors and the drop-down gain an entry together, which keeps the three indexes
    // aligned.
    diagrams.addElement(new_dg);
    diagramNames.addElement(name);

    registerLsName(new_dg.getName());

    setDiagram(new_dg);

    // Called only once the diagram is current and laid out.
    new_dg.setToViewport();
  }

  // Switch to the named landscape, loading it first if not yet attached
  public void attach(String name) {
    // The lookup uses the name the diagram was loaded under, not its display name; attaching the
    // same name twice loads it the first time and only switches to it the second time.
    int i = diagramNames.indexOf(name);

    if (i < 0) {
      ScrollableDiagram new_dg = new ScrollableDiagram(this, dgScrollBarRight,
          dgScrollBarBottom);

      // loadDiagram returns null on success or an error message on failure, and on failure nothing
      // is registered.
      String ret = new_dg.loadDiagram(name, null);

      if (ret != null) {
        error("Attach failed: " + ret);
        return;
      }

      addDiagram(new_dg, name);

      return;
    }

    setDiagram(i);
  }

  public void followLink(String path, int windowType) {
    // Window type 5 attaches the landscape instead of showing a URL
    if (windowType == 5) {
      attach(path);

      return;
    }

    showURL(path, windowType);
  }

  /*******************************************************************
   * Load in new diagram (file or http:, may not have full path name)
   *******************************************************************/

  protected void loadLs(String path) {
    // An empty or null path, as from a cancelled prompt, only refocuses and repaints.
    if (path == null || path.length() <= 0) {
      this.requestFocus();

      this.repaint();

      return;
    }

    // lsPath takes the new path before the load, so it keeps that path even if the load fails.
    lsPath = path;

    doFeedback("Reading: " + lsPath);

    ScrollableDiagram new_dg = new ScrollableDiagram(this, dgScrollBarRight,
        dgScrollBarBottom);

    String ret = new_dg.loadDiagram(lsPath, null);

    if (ret == null) {
      // Unlike attach, nothing checks diagramNames here, so loading an already loaded path adds a
      // second entry.
      addDiagram(new_dg, lsPath);
    } else {
      error("Failed to load (" + ret + ")");
    }

    this.requestFocus();

    this.repaint();
  }

  /*******************************************************************
   * Align subgroup of selected entities
   *******************************************************************/

  protected void align(int alignment) {
    // getGroup returns null when nothing is selected.
    Vector group = dg.getGroup();

    if (group == null) {
      error("Group not selected");

      return;
    }

    // Undo state is taken before any layout is changed.
    saveForUndo();

    // The key entity is the reference: it stays where it is, and every other group member is moved
    // relative to it.
    EntityInstance key_e = dg.getKeyEntity();
    Layout key_group_layout = key_e.getLayout();
    double center_x = key_group_layout.x + key_group_layout.width / 2.0;
    double center_y = key_group_layout.y + key_group_layout.height / 2.0;

    Enumeration enumeration = group.elements();

    while (enumeration.hasMoreElements()) {
      EntityInstance e = (EntityInstance) enumeration.nextElement();

      if (e == key_e)
        continue;

      // Each layout is cloned, edited and passed back through setLayout rather than being changed
      // in place.
      Layout new_layout = (Layout) e.getLayout().clone();

      switch (alignment) {
      case A_HORIZ_TOP:
        new_layout.y = key_group_layout.y;
        break;
      case A_HORIZ_CENTER:
        // For example, a key entity at y = 10 with height 40 gives center_y = 30, so a member of
        // height 20 gets y = 20.
        new_layout.y = center_y - new_layout.height / 2.0;
        break;
      case A_VERTICAL_LEFT:
        new_layout.x = key_group_layout.x;
        break;
      case A_VERTICAL_RIGHT:
        // For example, a key entity at x = 10 with width 40 and a member of width 20 give x = 30,
        // so both right edges line up at 50.
        new_layout.x = key_group_layout.x + key_group_layout.width
            - new_layout.width;
        break;
      case A_VERTICAL_CENTER:
        new_layout.x = center_x - new_layout.width / 2.0;
        break;
      // An unknown code only prints a message; the unchanged clone is still set back.
      default:
        MsgOut.println("Illegal allignment option");
        break;
      }

      e.setLayout(new_layout);
    }

    dg.rescale();

    repaintDg();
  }

  /*******************************************************************
   * Make all selected equal size
   *******************************************************************/

  protected void sameSize(int sizeOp) {
    Vector group = dg.getGroup();

    if (group == null) {
      error("Group not selected");

      return;
    }

    saveForUndo();

    // As in align, the key entity supplies the size and is not itself changed.
    EntityInstance key_e = dg.getKeyEntity();
    Layout key_group_layout = key_e.getLayout();

    Enumeration enumeration = group.elements();

    while (enumeration.hasMoreElements()) {
      EntityInstance e = (EntityInstance) enumeration.nextElement();

      if (e == key_e)
        continue;

      Layout new_layout = (Layout) e.getLayout().clone();

      switch (sizeOp) {
      case SZ_WIDTH:
        new_layout.width = key_group_layout.width;
        break;
      case SZ_HEIGHT:
        new_layout.height = key_group_layout.height;
        break;
      case SZ_WIDTH_HEIGHT:
        new_layout.width = key_group_layout.width;
        new_layout.height = key_group_layout.height;
        break;
      // Unknown codes leave sizes as they were.
      default:
        break;
      }

      e.setLayout(new_layout);
    }

    // Do below in case width has changed
    dg.rescale();

    repaintDg();
  }

  /*******************************************************************
   * Space out group equally
   *******************************************************************/

  private final static int partition(Vector a, int p, int r, int o) {
    // Hoare-style partition of a[p..r] around the first element's x (for SPC_HORIZ) or y (for any
    // other o). Entries up to the returned index have coordinates no greater than the pivot's, and
    // entries after it have coordinates no less. Each scan stops at the pivot or at an element
    // already swapped, so neither scan runs outside the range.
    EntityInstance pivot_e = (EntityInstance) a.elementAt(p);
    Layout pivot_layout = pivot_e.getLayout();

    boolean greater;
    boolean less;
    int i = p - 1;
    int j = r + 1;

    while (true) {
      // Scan down from the right past items beyond the pivot
      do {
        j = j - 1;
        EntityInstance j_e = (EntityInstance) a.elementAt(j);
        Layout j_layout = j_e.getLayout();

        if (o == SPC_HORIZ) {
          greater = j_layout.x > pivot_layout.x;
        } else {
          greater = j_layout.y > pivot_layout.y;
        }
      } while (greater);

      // Scan up from the left past items that lie before the pivot.
      do {
        i = i + 1;
        EntityInstance i_e = (EntityInstance) a.elementAt(i);
        Layout i_layout = i_e.getLayout();

        if (o == SPC_HORIZ) {
          less = i_layout.x < pivot_layout.x;
        } else {
          less = i_layout.y < pivot_layout.y;
        }
      } while (less);

      // A misplaced pair is swapped and scanning continues; once the scans cross, j splits the
      // range.
      if (i < j) {
        // exchange a[i] with a[j]
        Object o_e = a.elementAt(i);

        a.setElementAt(a.elementAt(j), i);
        a.setElementAt(o_e, j);
      } else {
        return j;
      }
    }

    // Not reached
  }

  /**
   * Quicksort on the same axis; the Hoare split keeps q below r, so both halves are smaller and
   * the recursion ends.
   */
  private final static void sort(Vector a, int p, int r, int o) {
    if (p < r) {
      int q = partition(a, p, r, o);

      sort(a, p, q, o);
      sort(a, q + 1, r, o);
    }
  }

  /**
   * Sorts the given Vector in place by x or y; an empty vector gives r = -1 and nothing happens.
   */
  protected final static void sortVector(Vector a, int o) {
    sort(a, 0, a.size() - 1, o);
  }

  protected void equalSpacing(int o) {
    Vector group = dg.getGroup();

    if (group == null) {
      error("Group not selected");

      return;
    }

    // The first and last entities stay fixed, so at least one inner entity is needed for the
    // spacing to move anything.
    if (group.size() < 3) {
      error("Minimum group of three required");

      return;
    }

    saveForUndo();

    Layout group_layout = dg.getGroupBoundingBox();

    if (group_layout == null) {
      error("Group not selected");

      return;
    }

    // Sorting puts the two outermost entities on the chosen axis at the ends of the group vector.
    sortVector(group, o);

    Enumeration enumeration = group.elements();

    // The sizes of all members, including the two ends, are summed to find the free space.
    double total_width = 0;
    double total_height = 0;

    while (enumeration.hasMoreElements()) {
      EntityInstance e = (EntityInstance) enumeration.nextElement();

      Layout il = e.getLayout();

      total_width += il.width;
      total_height += il.height;
    }

    double spacing = 0;

    if (o == SPC_HORIZ) {
      // The free space is shared across size-1 gaps. For example, a bounding width of 200 and
      // widths of 20, 30 and 50 give (200 - 100) / 2 = 50; the spacing goes negative when the
      // members are larger than the box.
      spacing = (group_layout.width - total_width) / (group.size() - 1);
    } else {
      spacing = (group_layout.height - total_height) / (group.size() - 1);
    }

    EntityInstance i_e = (EntityInstance) group.elementAt(0);
    Layout prev_layout = i_e.getLayout();
    // Index 0 is the fixed start, and the loop stops before the last index, which also stays
    // fixed.
    int i = 1;

    // Place each inner entity one spacing after the previous one
    while (i < group.size() - 1) {
      i_e = (EntityInstance) group.elementAt(i);
      Layout i_layout = i_e.getLayout();

      if (o == SPC_HORIZ) {
        // Continuing the example, with the first entity at x = 0 the middle one goes to 0 + 20 +
        // 50 = 70 and ends at 100.
        i_layout.x = prev_layout.x + prev_layout.width;

        i_layout.x = i_layout.x + spacing;
      } else {
        i_layout.y = prev_layout.y + prev_layout.height;

        i_layout.y = i_layout.y + spacing;
      }

      // prev_layout keeps a copy of the placed layout so the next entity can be positioned after
      // it.
      prev_layout = (Layout) i_layout.clone();

      i_e.setLayout(i_layout);

      i++;
    }

    dg.rescale();

    repaintDg();
  }

  /*******************************************************************
   * Clipboard operations
   *******************************************************************/

  protected Vector clipboard;

  /**
   * Source diagram of the clipboard; dumpClipboard checks it to refuse pasting back into the same
   * landscape.
   */
  protected ScrollableDiagram clipboardDg;

  /**
   * True from pasteGroup until the next mouseDown that hits an entity; meanwhile mouseMove keeps
   * the default cursor.
   */
  protected boolean clipboardDump = false;

  protected void copyGroup() {
    // The clipboard is overwritten before the null check, so a copy with no selection also empties
    // it.
    clipboard = dg.getGroup();

    if (clipboard == null) {
      error("Group not selected");

      return;
    }

    clipboardDg = dg;

    doFeedback("Group copied to clipboard");
  }

  protected void pasteGroup() {
    // Both null and an empty vector count as an empty clipboard.
    if (clipboard == null || clipboard.size() == 0) {
      error("Clipboard empty");

      return;
    }

    // Set put mode
    clipboardDump = true;

    setCursor(Frame.MOVE_CURSOR);

    doFeedback("Select parent entity for clipboard group");
  }

  // Add copies of the entities in the clipboard to dg under parent_e.
  // Fails if dg already contains any of the clipboard entities.
  protected void dumpClipboard(EntityInstance parent_e, int x, int y) {
    if (dg == clipboardDg) {
      error("Can't dump clipboard to same landscape");

      return;
    }

    // Every entity in dg is compared by id with every clipboard entry, and a single match aborts
    // before anything is added.
    Enumeration dg_enumeration = dg.enumEntities();

    while (dg_enumeration.hasMoreElements()) {
      EntityInstance e = (EntityInstance) dg_enumeration.nextElement();

      Enumeration clipboard_enumeration = clipboard.elements();

      while (clipboard_enumeration.hasMoreElements()) {
        EntityInstance clipboard_e = (EntityInstance) clipboard_enumeration
            .nextElement();

        if (clipboard_e.getId().equals(e.getId())) {
          error("Landscape already contains item in clipboard");

          return;
        }
      }
    }

    // Now try put in
    Enumeration clipboard_enumeration = clipboard.elements();
    Vector rels = new Vector();
    int i = 0;
    int border = 4;
    int entity_size = 8;
    EntityClass ec;
    Layout parent_layout = parent_e.getLayout();

    while (clipboard_enumeration.hasMoreElements()) {
      EntityInstance clipboard_e = (EntityInstance) clipboard_enumeration
          .nextElement();

      // New entities are 8 by 8 and are set in a row from the click point, 4 pixels apart; a click
      // at (100, 50), for example, places the first three at x = 104, 116 and 128, all at y = 58.
      Layout new_layout = new Layout(x + border + i * (entity_size + border), y
          + border * 2, entity_size, entity_size);

      ec = clipboard_e.getEntityClass();

      // Each copy keeps its source's id, label, description and entity class.
      dg.addEntity(clipboard_e.getId(), clipboard_e.getLabel(), clipboard_e
          .getDescription(), new_layout, parent_e, ec, rels);

      i++;
    }

    redrawDg();
  }

  // Mouse down handler deals with clipboard dump actions and passes
  // any others to the super class handler.
  public boolean mouseDown(Event evt, int x, int y) {
    // With no diagram, the event is left unhandled.
    if (dg == null)
      return false;

    if (clipboardDump) {
      // As in mouseMove, the click coordinates are adjusted by dg before hit testing.
      int newX = dg.adjustX(x);
      int newY = dg.adjustY(y);

      EntityInstance parentE = dg.mouseOverEx(newX, newY);

      // A click on empty space leaves clipboardDump set, so the user can click again.
      if (parentE == null) {
        error("Can't put entities there");
        return true;
      }

      dumpClipboard(parentE, newX, newY);

      // Put mode ends after any dump attempt, including one that dumpClipboard rejected.
      clipboardDump = false;

      setCursor(Frame.DEFAULT_CURSOR);

      if (modeHandler != null) {
        // The mode handler is given the parent entity so it can react to the entity now under the
        // mouse.
        modeHandler.mouseMotion(parentE, newX, newY);
      }

      return true;
    } else {
      return super.mouseDown(evt, x, y);
    }
  }

  public boolean mouseMove(Event evt, int x, int y) {
    if (dg == null)
      return false;

    x = dg.adjustX(x);
    y = dg.adjustY(y);

    EntityInstance e = dg.mouseOverEx(x, y);

    // The description is shown for the entity and edge under the mouse, even in put mode.
    showDescription(e, dg.mouseOverEdge(e, x, y), false);

    // During a paste, or over empty space, the default cursor is forced; otherwise the mode
    // handler decides.
    if (e == null || clipboardDump) {
      setCursor(Frame.DEFAULT_CURSOR);
    } else {
      modeHandler.mouseMotion(e, x, y);
    }

    return true;
  }

  /*******************************************************************
   * Deal with saving landscapes
   *******************************************************************/

  protected void saveStatus(String status) {
    doFeedback("Save status: " + status);
  }

  // Send diagram to dest URL
  protected String doSaveByURL(String loc) {
    // Returns null on success or a message naming the step that failed; saveByURL shows it as the
    // save status.
    URL url;

    try {
      url = new URL(loc);
    } catch (MalformedURLException e) {
      return "Malformed URL on write";
    }

    URLConnection connection = null;

    // Open up an output stream to write the landscape to
    try {
      connection = url.openConnection();
      // The connection is output only and allows no user interaction.
      connection.setDoInput(false);
      connection.setDoOutput(true);
      connection.setAllowUserInteraction(false);
    } catch (IOException e) {
      return "Couldn't open connection";
    }

    OutputStream os;

    try {
      os = connection.getOutputStream();
    } catch (IOException e) {
      return "Couldn't openStream";
    }

    try {
      dg.saveDiagram(os, false);

      return null;
    } catch (IOException e) {
    }

    return "IOException on write";
  }

  // Save diagram to lsSavePath, then call the lsSaveCmd URL if one is set
  public void saveByURL(String loc) {
    MsgOut.dprintln("Save by URL");

    // The loc argument is not used; the upload always goes to lsSavePath.
    String ret = doSaveByURL(lsSavePath);

    if (ret != null) {
      saveStatus(ret);

      return;
    }

    // With no store command, the upload alone counts as success and the changed flag is cleared.
    if (lsSaveCmd == null) {
      saveStatus("Success");
      dg.resetChangedFlag();

      return;
    }

    // Do STORE
    URL url;

    try {
      // lsSaveCmd is fetched as a URL only after a successful upload.
      url = new URL(lsSaveCmd);
    } catch (MalformedURLException e) {
      saveStatus("Malformed URL on write");

      return;
    }

    InputStream is;

    try {
      is = url.openStream();
    } catch (IOException e) {
      saveStatus("Couldn't openStream for store");

      return;
    }

    try {
      DataInputStream ds = new DataInputStream(is);

      // Block (consuming the line terminator in the process)
      String line = ds.readLine();

      is.close();

      // Whatever line comes back is shown as the status, and the changed flag is cleared; a reply
      // with no data gives a null line, shown as "Save status: null".
      saveStatus(line);
      dg.resetChangedFlag();

      return;
    } catch (IOException e) {
    }

    saveStatus("IOexception on store");

    return;
  }

  // Send diagram to new local path.
  protected String saveByFile(String loc) {
    // When loc is null the context must be a File; saveLs calls this only for contexts that are
    // not URLs.
    try {
      File oldFile = (File) dg.getContext();
      File f;

      if (loc == null) {
        String path = oldFile.getPath();

        // With no new location, the current file is renamed with an .old suffix and the save
        // recreates the original path; for example, map.ls is kept as map.ls.old and written again
        // as map.ls.
        oldFile.renameTo(new File(path + ".old"));

        f = oldFile;
      } else {
        f = new File(loc);

        // remember the new location
        dg.setContext(f);
      }

      FileOutputStream fos = new FileOutputStream(f);

      dg.saveDiagram(fos, false);
      dg.resetChangedFlag();

      // Null means success; saveLs turns it into "Success".
      return null;
    } catch (IOException e) {
    }

    return "IOException on file open";
  }

  // Save diagram using cmd
  protected String saveWithCmd(String suffix, String cmd) {
    // Always save by filename since file
    File oldFile = (File) dg.getContext();
    // The file written is the current path plus lsSaveSuffix; with a suffix of .x, for example,
    // map.ls becomes map.ls.x, and this method does not write the original file itself.
    String path = oldFile.getPath();
    File f = new File(path + suffix);

    Process proc;

    try {
      FileOutputStream fos = new FileOutputStream(f);

      dg.saveDiagram(fos, true);
    } catch (IOException e) {
      return "IOException on file save";
    }

    // Util.expand is applied with the original file's name and this editor before the command
    // runs.
    cmd = Util.expand(cmd, oldFile.getName(), this);

    String feedback;

    try {
      proc = Runtime.getRuntime().exec(cmd);

      // Read the command's reply from its error stream
      DataInputStream errorStream = new DataInputStream(proc.getErrorStream());

      // If the command prints nothing, feedback stays null, which saveLs reports as success.
      feedback = errorStream.readLine();

      // A reply of "Done" becomes a readable success message; any other line is returned as it is.
      if ("Done".equals(feedback))
        feedback = "Save succeeded";

      // The process is destroyed once its first line is read, and the changed flag is cleared
      // whatever that line said.
      proc.destroy();
      dg.resetChangedFlag();
    } catch (Exception e) {
      // Any exception from exec or from the read is reported together with the expanded command.
      feedback = "Exec failed for: " + cmd;
    }

    return feedback;
  }

  protected void saveLs(String loc) {
    doFeedback("Saving landscape...");

    // A URL context always uploads, whatever loc is, and saveByURL reports its own status.
    if (dg.getContext() instanceof URL) {
      saveByURL(loc);
    } else {
      String ret;

      // The external command is used only for a plain save with no new location; Save As always
      // writes the file directly.
      if (loc == null && lsSaveCmd != null) {
        MsgOut.dprintln("Save by app");
        ret = saveWithCmd(lsSaveSuffix, lsSaveCmd);
      } else {
        MsgOut.dprintln("Save by file");
        ret = saveByFile(loc);
      }

      if (ret == null)
        ret = "Success";

      saveStatus(ret);
    }
  }

  /*******************************************************************
   * Handle file actions
   *******************************************************************/

  // Save to (action type 1) or load from the given location
  public void fileAction(String loc, int actionType) {
    // Action type 1 saves and every other value loads; an empty location does nothing.
    if (loc == null || loc.length() == 0)
      return;

    if (actionType == 1) {
      saveLs(loc);
    } else {
      if (loc == null || loc.length() == 0)
        return;

      loadLs(loc);
    }
  }

  /**
   * Registers the diagram set up by the superclass at index 0, so index 0 of the drop-down maps to
   * it.
   */
  protected void initialLoad() {
    super.initialLoad();

    if (lsPath != null) {
      diagrams.addElement(dg);

      diagramNames.addElement(lsPath);

      registerLsName(dg.getName());
    } else {
      // Add this diagram as the first diagram
      diagrams.addElement(dg);
      // With no load path, the stored name is the empty string while the drop-down shows
      // "unnamed".
      diagramNames.addElement("");

      registerLsName("unnamed");
    }
  }

  protected boolean testForSave() {
    // Each changed diagram is made current and the user is asked about it; returning true lets the
    // caller go ahead, and false stops it.
    Enumeration ds = diagrams.elements();

    while (ds.hasMoreElements()) {
      ScrollableDiagram d = (ScrollableDiagram) ds.nextElement();

      if (d.getChangedFlag()) {
        setDiagram(d);

        // A box result of 2 means cancel and 0 means yes; any other result moves on to the next
        // diagram.
        switch (OkNoCanBox.Create(this, "Save request",
            "The landscape has changed. Do you wish to save it?")) {
        case 2: // cancel
          return false;
        case 0: // yes
          // Key 19 runs the Ctrl-S save path below. It returns false if the save prompt was left
          // empty, and a failed save leaves the landscape changed.
          if (!processKey(19, 0) || d.getChangedFlag())
            return false;

          // deliberate default
        }
      }
    }

    // Reached only when every changed diagram was either saved or passed over.
    return true;
  }

  /*******************************************************************
   * Handle menu and button operations
   *******************************************************************/

  // Return true if event processed
  public boolean action(Event evt, Object arg) {
    // Superclass handling goes first, so only unhandled events reach the drop-down check.
    if (super.action(evt, arg))
      return true;

    if (evt.target == lsDropDown) {
      // The drop-down index equals the diagrams index because both gained entries in the same
      // order.
      setDiagram(lsDropDown.getSelectedIndex());

      this.requestFocus();
    }

    // Returns false even after switching diagrams.
    return false;
  }

  // Return true if key event processed
  public boolean processKey(int keyPress, int mods) {
    // The viewer's key bindings take precedence over the editor's.
    if (super.processKey(keyPress, mods))
      return true;

    switch (keyPress) {
    case 15: // Ctrl-O: load
      String path;

      // The prompt starts at the current diagram's path when the diagram has a context.
      if (dg.getContext() != null) {
        path = filePrompt("Load Landscape", dg.getAbsolutePath(), 0);
      } else {
        path = filePrompt("Load Landscape", "", 0);
      }

      loadLs(path);

      return true;
    case 19: // Ctrl-S: save
      if (dg.getContext() == null) {
        // Simply put up file save box
        String tempPath = filePrompt("Save Landscape", dg.getAbsolutePath(), 1);

        // An empty answer returns false, which testForSave treats as a save that did not happen.
        if (tempPath.length() == 0) {
          return false;
        }

        // A File context sends saveLs down the command or file route instead of the upload.
        dg.setContext(new File(tempPath));
      }

      // For a context that is not a URL, saveLs(null) runs lsSaveCmd when it is set and otherwise
      // rewrites the file after the .old backup; a URL context uploads.
      saveLs(null);

      return true;
    case 86: // 'V': toggle viewer mode
      /* NB should allow this to be changed internally */
      if (modeHandler == editModeHandler) {
        doFeedback("Set to viewer mode");

        modeHandler = viewModeHandler; // Set notifications

        dg.setDrawBends(false);

        setMenuCheck(86, true);
      } else {
        doFeedback("Set to editor mode");

        modeHandler = editModeHandler; // Set notifications

        dg.setDrawBends(true);

        setMenuCheck(86, false);
      }

      // The newly active handler is given the diagram so it picks up that diagram's state.
      modeHandler.select(dg);

      repaintDg();

      return true;
    case 3: // Ctrl-C: copy
      copyGroup();

      return true;
    case 22: // Ctrl-V: paste
      pasteGroup();

      return true;
    // Code 5 is consumed without any action.
    case 5:

      return true;
    case 71: // 'G': increase grid
      int grid = dg.getGrid();

      // For example, a grid of 10 is refused at GRID_MAX, while a grid of 4 becomes 5.
      if (grid == GRID_MAX) {
        error("Grid already set to maximum (" + grid + " pixels)");
      } else {
        grid++;

        dg.setGrid(grid);

        doFeedback("Grid set to " + grid + " pixels");
      }

      return true;
    case 103: // 'g': decrease grid
      grid = dg.getGrid();

      // A grid of 1 is refused, while a grid of 5 becomes 4.
      if (grid == 1) {
        error("Grid already set to minimum (1 pixel)");
      } else {
        grid--;

        dg.setGrid(grid);

        doFeedback("Grid set to " + grid + " pixels");
      }

      return true;
    case ABOUT_HELP:
      OkMsgBox.Create(this, "About Landscape Editor", aboutStr);

      return true;
    case A_HORIZ_TOP:
    case A_HORIZ_CENTER:
    case A_VERTICAL_LEFT:
    case A_VERTICAL_RIGHT:
    case A_VERTICAL_CENTER:
      // The command code itself selects the alignment inside align.
      align(keyPress);

      return true;
    case SZ_WIDTH:
    case SZ_HEIGHT:
    case SZ_WIDTH_HEIGHT:
      sameSize(keyPress);

      return true;
    case SPC_HORIZ:
    case SPC_VERTICAL:
      equalSpacing(keyPress);

      return true;
    case SAVE_AS:
      String path_new;

      if (dg.getContext() != null) {
        path_new = filePrompt("Save Landscape As", dg.getAbsolutePath(), 1);
      } else {
        path_new = filePrompt("Save Landscape As", "", 1);
      }

      // A cancelled prompt still counts as handled.
      if (path_new == null || path_new.length() == 0) {
        return true;
      }

      // A non-null location sends file contexts to saveByFile, which switches the diagram's
      // context to the new file.
      saveLs(path_new);

      return true;
    }

    // Unknown codes are left for the caller.
    return false;
  }

  /*******************************************************************
   * Are we a read write browser ?
   *******************************************************************/

  public boolean isreadWrite() {
    // The editor always reports itself as writable.
    return true;
  }

  public boolean isViewer() {
    // True only while the view handler is active.
    if (modeHandler != viewModeHandler)
      return false;

    return true;
  }
}
// EOF
