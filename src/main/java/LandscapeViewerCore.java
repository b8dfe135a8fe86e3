/*
 * Builds the viewer's frame with null layouts, places every control itself in layoutGUI, and
 * routes menu items, tool buttons and keys through one integer code to processKey, which asks the
 * mode handler first. Subclasses supply the title, drop-downs, mode handlers and top controls.
 * init calls genModeHandlers before initialLoad, because initialLoad binds modeHandler to the new
 * diagram. The diagram dg is shared with the legend, the contents tree and the mode handler, and
 * mouse events reach the handler converted to diagram coordinates. Undo keeps one snapshot of
 * every entity's layout inside dg.
 */
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.io.File;
import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;

// The window of the viewer: the frame, its controls, menus and events, the contents tree, the
// legend, the description box, the status line and undo. It fills its frame from 0,0.
public abstract class LandscapeViewerCore extends Panel implements FeedbackHandler {
  // Codes and labels of the tool buttons, sent to processKey
  final protected static int[] TOOL_CODES = { LandscapeEditorCore.A_HORIZ_TOP,
      LandscapeEditorCore.A_HORIZ_CENTER, LandscapeEditorCore.A_VERTICAL_LEFT,
      LandscapeEditorCore.A_VERTICAL_RIGHT, LandscapeEditorCore.A_VERTICAL_CENTER,
      LandscapeEditorCore.SZ_WIDTH, LandscapeEditorCore.SZ_HEIGHT,
      LandscapeEditorCore.SZ_WIDTH_HEIGHT, LandscapeEditorCore.SPC_HORIZ,
      LandscapeEditorCore.SPC_VERTICAL };

  /**
   * Paired by index with TOOL_CODES: init labels button i with TOOL_LABELS[i] and action sends
   * TOOL_CODES[i], so both arrays must keep the same length and order.
   */
  final protected static String[] TOOL_LABELS = { "Top", "Middle", "Left",
      "Right", "Centre", "Width", "Height", "Size", "H space", "V space" };

  protected Frame af;

  protected ScrollableDiagram dg;

  protected LandscapeModeHandler modeHandler;

  protected String lsPath;

  protected Scrollbar dgScrollBarRight, dgScrollBarBottom;

  protected LegendBox legendBox;

  protected Button[] toolButtons = new Button[TOOL_CODES.length];

  protected DynamicTree toc; // contents tree of dg

  protected Component leftBox; // what the left box shows

  protected TextBox descBox = new TextBox();

  protected Label status = new Label();

  /**
   * Read by the frame's handleEvent to turn a menu action into a processKey code, and by
   * setMenuCheck to find checkbox items by code.
   */
  protected Hashtable menuCodes = new Hashtable(); // MenuItem -> Integer code

  protected abstract String getTitle();

  protected abstract void genDropDowns();

  protected abstract void genModeHandlers();

  protected abstract void layoutTopControls();

  public abstract boolean isViewer();

  public void init() {
    af = new Frame(getTitle()) {
      public boolean handleEvent(Event evt) {
        if (evt.id == Event.WINDOW_DESTROY) {
          // The process exits only when testForSave agrees; in this class it always does, and the
          // close event is consumed either way.
          if (testForSave())
            System.exit(0);

          return true;
        }

        // Menu actions are delivered to the frame, not the panel, so the code is looked up here
        // from the event's target.
        Integer code = (Integer) menuCodes.get(evt.target);

        if (evt.id == Event.ACTION_EVENT && code != null)
          return processKey(code.intValue(), 0);

        return super.handleEvent(evt);
      }

      // Resizing the frame lays the viewer out again
      public void layout() {
        // The panel covers the whole frame, insets included; layoutGUI adds the insets itself when
        // it places the controls.
        LandscapeViewerCore.this.reshape(0, 0, size().width, size().height);
      }
    };

    // With null layouts nothing is placed automatically: every child gets its bounds from the
    // reshape calls in layoutGUI and layoutToolButtons.
    af.setLayout(null);
    af.add(this);
    setLayout(null);

    add(dgScrollBarRight = new Scrollbar(Scrollbar.VERTICAL));
    add(dgScrollBarBottom = new Scrollbar(Scrollbar.HORIZONTAL));

    for (int i = 0; i < toolButtons.length; i++)
      add(toolButtons[i] = new Button(TOOL_LABELS[i]));

    add(legendBox = new LegendBox(this));
    add(descBox);
    add(status);

    Menu file = new Menu("File"), edit = new Menu("Edit");
    Menu view = new Menu("View"), help = new Menu("Help");

    // Each code reaches processKey with no modifiers, the same path a key press takes.
    addMenuItem(file, new MenuItem("Open"), 15);
    addMenuItem(file, new MenuItem("Save"), 19);
    addMenuItem(file, new MenuItem("Save As"), LandscapeEditorCore.SAVE_AS);
    addMenuItem(edit, new MenuItem("Undo"), 26);
    addMenuItem(edit, new MenuItem("Copy"), 3);
    addMenuItem(edit, new MenuItem("Paste"), 22);
    // A checkbox item, so setMenuCheck can change its tick by code.
    addMenuItem(view, new CheckboxMenuItem("Viewer mode"), 86);
    addMenuItem(view, new MenuItem("Grid larger"), 71);
    addMenuItem(view, new MenuItem("Grid smaller"), 103);
    addMenuItem(help, new MenuItem("About"), LandscapeEditorCore.ABOUT_HELP);

    MenuBar mb = new MenuBar();

    mb.add(file);
    mb.add(edit);
    mb.add(view);
    mb.add(help);
    af.setMenuBar(mb);

    genDropDowns();
    genModeHandlers();
    // dg stays null until here; layoutGUI, paint, mouseDrag and mouseUp check for that.
    initialLoad();

    // Resizing the frame runs its layout, which reshapes the panel and so lays out every control.
    af.resize(900, 650);
    af.show();
  }

  protected void addMenuItem(Menu menu, MenuItem item, int code) {
    menu.add(item);
    menuCodes.put(item, Integer.valueOf(code));
  }

  /**
   * Every checkbox item whose code matches is set, so no match does nothing and several matches
   * all change.
   */
  public void setMenuCheck(int code, boolean state) {
    for (Enumeration en = menuCodes.keys(); en.hasMoreElements();) {
      Object item = en.nextElement();

      if (item instanceof CheckboxMenuItem
          && ((Integer) menuCodes.get(item)).intValue() == code)
        ((CheckboxMenuItem) item).setState(state);
    }
  }

  protected void initialLoad() {
    // An empty diagram bound to the two scrollbars, which define its viewport.
    dg = new ScrollableDiagram(this, dgScrollBarRight, dgScrollBarBottom);

    if (lsPath != null) {
      // A null base means the path is resolved on its own.
      String ret = dg.loadDiagram(lsPath, null);

      if (ret != null) {
        error("Failed to load (" + ret + ")");
        // The parser adds entities as it reads, so after a failed load the partly filled diagram
        // is replaced by a new empty one.
        dg = new ScrollableDiagram(this, dgScrollBarRight, dgScrollBarBottom);
      }
    }

    // Bend handles are drawn and can be picked only outside viewer mode.
    modeHandler.select(dg);
    dg.setDrawBends(!isViewer());
    fillTOC();
    setLeftBox();
  }

  /*******************************************************************
   * Layout and drawing
   *******************************************************************/

  // The panel's own layout, done whenever it is validated
  public void layout() {
    layoutGUI();
  }

  /**
   * With a 900 by 650 panel and zero insets: left 5, top 40, right 895, bottom 645, boxTop 540, x
   * 190, w 534 and h 479, so the diagram lies between the 180-wide left box and the 150-wide
   * legend at 745.
   */
  protected void layoutGUI() {
    layoutTopControls();

    Insets insets = af.insets();
    Dimension d = size();
    int left = insets.left + 5, top = insets.top + 40;
    int right = d.width - insets.right - 5, bottom = d.height - insets.bottom - 5;
    // The description box takes 75 pixels from boxTop and the status line the last 20, leaving a
    // 10-pixel gap between them.
    int boxTop = bottom - 105; // description box and status line below
    int x = left + 185, w = right - 155 - x - 16, h = boxTop - 5 - top - 16;

    if (leftBox != null) {
      leftBox.reshape(left, top, 180, boxTop - 5 - top);
      leftBox.validate();
    }

    // ScrollableDiagram derives its viewport from these two bars' positions and sizes, so they
    // must be placed before rescale runs below.
    dgScrollBarRight.reshape(x + w, top, 16, h);
    dgScrollBarBottom.reshape(x, top + h, w, 16);
    legendBox.reshape(right - 150, top, 150, boxTop - 5 - top);
    descBox.reshape(left, boxTop, right - left, 75);
    status.reshape(left, bottom - 20, right - left, 20);

    // Refits the scrollbars to the new visible size.
    if (dg != null)
      dg.rescale();
  }

  // Tool buttons in a row from x
  protected void layoutToolButtons(int x, int y) {
    // A 72-pixel pitch with 70-pixel buttons leaves 2 pixels between them; ten buttons span 718
    // pixels.
    for (int i = 0; i < toolButtons.length; i++)
      toolButtons[i].reshape(x + i * 72, y, 70, 25);
  }

  public void paint(Graphics g) {
    if (dg != null) {
      // getContext returns a new Graphics clipped to the viewport and shifted by the scroll
      // position, so it is disposed after drawing.
      Graphics dgc = dg.getContext(g);

      dg.draw(dgc);
      dgc.dispose();
    }

    super.paint(g);
  }

  protected void repaintDg() {
    repaint();
  }

  // Rescale dg and refill the tree and legend as well
  protected void redrawDg() {
    // Unlike repaintDg, this also rebuilds the contents tree and repaints the legend, for edits
    // that change labels, classes or containment.
    dg.rescale();
    fillTOC();
    setLeftBox();
    legendBox.repaint();
    repaintDg();
  }

  // The contents tree: the containment hierarchy by label
  protected void fillTOC() {
    // The tree is rebuilt from scratch each time: roots are the entities without a parent, and
    // addTOC adds their children depth first, in the order of each children vector.
    toc = new DynamicTree(this, dg.getName(), false);

    for (Enumeration en = dg.enumEntities(); en.hasMoreElements();) {
      EntityInstance e = (EntityInstance) en.nextElement();

      if (e.parent == null)
        addTOC(null, e);
    }

    toc.setExpanded();
  }

  private void addTOC(DefaultMutableTreeNode parent, EntityInstance e) {
    DefaultMutableTreeNode node = toc.addObject(parent, e.getLabel());

    for (int i = 0; i < e.children.size(); i++)
      addTOC(node, (EntityInstance) e.children.elementAt(i));
  }

  /**
   * The old left component is removed first, so only one is ever added; validate then lays it out.
   */
  protected void setLeftBox() {
    if (leftBox != null)
      remove(leftBox);

    add(leftBox = toc);
    validate();
  }

  /*******************************************************************
   * Feedback
   *******************************************************************/

  public void doFeedback(String s) {
    status.setForeground(Color.black);
    status.setText(s);
  }

  public void error(String s) {
    // Errors show in red with a beep; doFeedback resets the colour to black.
    status.setForeground(Color.red);
    status.setText("Error: " + s);
    Toolkit.getDefaultToolkit().beep();
  }

  public void alert(String msg) {
    // Alerts from components such as the contents tree appear on the status line as errors.
    error(msg);
  }

  public void showDescription(EntityInstance e, RelationInstance ri,
      boolean flag) {
    // A relation wins over an entity; with neither the box is emptied.
    String s = "";

    if (ri != null) {
      s = ri.relClass + ": " + ri.src.getLabel() + " -> " + ri.dst.getLabel();
    } else if (e != null) {
      s = e.getLabel() + " (" + e.getId() + ", " + e.getEntityClass().getLabel()
          + ")";

      if (e.getDescription() != null)
        s += "\n" + e.getDescription();
    }

    // The box is written only when its text would change.
    if (!s.equals(descBox.getText()))
      descBox.setText(s);
  }

  public void showURL(String path, int windowType) {
    try {
      // Opening goes through the platform desktop browser; any failure, including an invalid URI,
      // is reported on the status line.
      Desktop.getDesktop().browse(new URI(path));
    } catch (Exception e) {
      error("Can't show " + path + " (" + e + ")");
    }
  }

  // Mode 0 load, 1 save; the full path, "" when cancelled
  public String filePrompt(String title, String path, int mode) {
    FileDialog fd = new FileDialog(af, title, (mode == 1) ? FileDialog.SAVE
        : FileDialog.LOAD);

    // An empty path leaves the dialog at its defaults; otherwise it opens in the path's directory
    // with its name filled in.
    if (path.length() > 0) {
      fd.setDirectory(new File(path).getParent());
      fd.setFile(new File(path).getName());
    }

    fd.show();

    // getFile is null when the dialog is cancelled, which is reported as an empty string.
    if (fd.getFile() == null)
      return "";

    return new File(fd.getDirectory(), fd.getFile()).getPath();
  }

  public void setCursor(int cursorType) {
    af.setCursor(cursorType);
  }

  /*******************************************************************
   * Undo
   *******************************************************************/

  // Keep every entity's layout, for undo; called before each edit of the layouts
  protected void saveForUndo() {
    // A new table replaces the previous one, so only the last snapshot can be undone.
    dg.undo = new Hashtable();

    for (Enumeration en = dg.enumEntities(); en.hasMoreElements();) {
      EntityInstance e = (EntityInstance) en.nextElement();

      // Clones, so later changes to an entity's layout object cannot alter the saved copy.
      dg.undo.put(e, e.getLayout().clone());
    }

    dg.setChangedFlag();
  }

  protected void undo() {
    if (dg.undo == null) {
      error("Nothing to undo");
      return;
    }

    // Only entities in the snapshot are restored; one added after the snapshot keeps its layout.
    for (Enumeration en = dg.undo.keys(); en.hasMoreElements();) {
      EntityInstance e = (EntityInstance) en.nextElement();

      e.setLayout((Layout) dg.undo.get(e));
    }

    // Dropping the snapshot makes a second undo report that nothing is left.
    dg.undo = null;
    doFeedback("Undone");
    dg.rescale();
    repaintDg();
  }

  /*******************************************************************
   * Events
   *******************************************************************/

  public boolean processKey(int keyPress, int mods) {
    // The mode handler sees every code first; one it consumes never reaches undo here.
    if (modeHandler.processKey(keyPress, mods))
      return true;

    if (keyPress == 26) { // Ctrl-Z: undo
      undo();
      return true;
    }

    return false;
  }

  public boolean keyDown(Event evt, int key) {
    return processKey(key, evt.modifiers);
  }

  public boolean action(Event evt, Object arg) {
    // Each tool button sends its paired code with no modifiers; other actions return false.
    for (int i = 0; i < toolButtons.length; i++) {
      if (evt.target == toolButtons[i])
        return processKey(TOOL_CODES[i], 0);
    }

    return false;
  }

  public boolean handleEvent(Event evt) {
    // Any event from either scrollbar repaints, and paint picks up the new scroll values through
    // getContext.
    if (evt.target == dgScrollBarRight || evt.target == dgScrollBarBottom) {
      repaintDg();
      return true;
    }

    return super.handleEvent(evt);
  }

  // Mouse events reach the mode handler in diagram coordinates
  public boolean mouseDown(Event evt, int x, int y) {
    // Takes the keyboard focus so that later keys reach keyDown.
    requestFocus();

    // adjustX and adjustY turn panel coordinates into diagram coordinates, undoing the viewport
    // offset and adding the scroll position.
    return modeHandler.mouseDown(evt, dg.adjustX(x), dg.adjustY(y));
  }

  public boolean mouseDrag(Event evt, int x, int y) {
    return dg != null
        && modeHandler.mouseDrag(evt, dg.adjustX(x), dg.adjustY(y));
  }

  public boolean mouseUp(Event evt, int x, int y) {
    if (dg != null)
      modeHandler.mouseUp(evt, dg.adjustX(x), dg.adjustY(y));

    return true;
  }

  protected boolean testForSave() {
    return true;
  }
}
// EOF
