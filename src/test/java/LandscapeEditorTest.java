/*
 * Drives a LandscapeEditor through synthesized AWT events to check loading, saving, grid, tools,
 * clipboard, dialogs and hover feedback. start sets the landscape path and calls init; events are
 * then built in diagram coordinates by mouse and its helpers and dispatched on the event thread
 * through onEventThread. A modal dialog blocks that dispatch, so a test first creates an Answer,
 * whose thread polls for the showing dialog and answers it from the event thread; each Answer
 * answers one dialog. After each test close disposes the editor's frame, and writable copies of
 * landscapes live in a temporary folder.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

// The editor as LandscapeEditor.main joins it, driven by its keys, menus, buttons and mouse events
public class LandscapeEditorTest {
  static {
    // AWT's own file dialog, whose fields a test can fill
    System.setProperty("sun.awt.disableGtkFileDialogs", "true");
  }

  /**
   * Modifier mask that makes a click add to or take away from the selected group.
   */
  static final int SHIFT = InputEvent.SHIFT_DOWN_MASK;

  // Three boxes: a (0,0 10x10), b (20,30 10x10), c (100,5 20x20)
  static final String ROW = "FACT TUPLE :\n$INSTANCE a cBox\n$INSTANCE b cBox\n"
      + "$INSTANCE c cBox\nFACT ATTRIBUTE :\n"
      + "a { xposition = 0 yposition = 0 width = 10 height = 10 }\n"
      + "b { xposition = 20 yposition = 30 width = 10 height = 10 }\n"
      + "c { xposition = 100 yposition = 5 width = 20 height = 20 }\n";

  /**
   * Each test gets a fresh folder, so saves write .old and new files there and not beside
   * examples/sample.ta.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * A modal dialog that no Answer presses would block the event thread for good, so this bounds
   * each test.
   */
  @Rule
  public Timeout timeout = Timeout.seconds(60);

  /**
   * Set by start, which every test calls; close would throw a NullPointerException otherwise.
   */
  LandscapeEditor ed;

  @After
  public void close() {
    ed.af.dispose();
  }

  /**
   * lsPath has to be set before init, which loads it; a null path starts the editor with no file.
   */
  void start(String path) {
    ed = new LandscapeEditor();
    ed.lsPath = path;
    ed.init();
  }

  String file(String name, String text) throws IOException {
    File f = new File(tmp.getRoot(), name);

    Files.write(f.toPath(), text.getBytes("UTF-8"));

    return f.getPath();
  }

  /**
   * A writable copy of the sample, for tests that save or whose quit prompt saves.
   */
  String sampleCopy() throws IOException {
    return file("sample.ta", read("examples/sample.ta"));
  }

  static String read(String path) throws IOException {
    return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
  }

  EntityInstance entity(String id) {
    // The diagram's ids map goes from id to object, so the cast assumes the id names an entity.
    return (EntityInstance) ed.dg.ids.get(id);
  }

  // Runs r on the event thread, where AWT runs the program's handlers, and waits for it. A modal
  // dialog shown there is up before anything posted later to the event thread runs.
  static void onEventThread(Runnable r) {
    // invokeAndWait throws when called from the event thread itself, which happens when an
    // Answer's answer presses a button, so the Runnable then runs in place. Checked exceptions are
    // rethrown unchecked to fail the test.
    try {
      if (EventQueue.isDispatchThread())
        r.run();
      else
        EventQueue.invokeAndWait(r);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  static void dispatch(final Object target, final AWTEvent e) {
    onEventThread(new Runnable() {
      public void run() {
        // MenuItem is not a Component, so it needs its own dispatchEvent.
        if (target instanceof MenuItem)
          ((MenuItem) target).dispatchEvent(e);
        else
          ((Component) target).dispatchEvent(e);
      }
    });
  }

  void ctrlKey(int keyCode, int key) {
    // The key code and the key char travel together, with CTRL held, as in ctrlKey(KeyEvent.VK_S,
    // 19), which the save tests pair with processKey(19, 0).
    dispatch(ed, new KeyEvent(ed, KeyEvent.KEY_PRESSED, 0,
        InputEvent.CTRL_DOWN_MASK, keyCode, (char) key));
  }

  // A mouse event at diagram coordinates
  void mouse(int id, int x, int y, int modifiers, int clicks) {
    // The bottom scroll bar's x and the right scroll bar's y are added as the diagram's origin
    // within the editor, and moves carry no button while every other event carries button 1.
    dispatch(ed, new MouseEvent(ed, id, 0, modifiers, x
        + ed.dgScrollBarBottom.getX(), y + ed.dgScrollBarRight.getY(), clicks,
        false, (id == MouseEvent.MOUSE_MOVED) ? 0 : MouseEvent.BUTTON1));
  }

  void click(int x, int y, int modifiers) {
    mouse(MouseEvent.MOUSE_PRESSED, x, y, modifiers, 1);
    mouse(MouseEvent.MOUSE_RELEASED, x, y, modifiers, 1);
  }

  /**
   * A click count of 2 on both events is what opens the entity dialog in
   * entityDialogEditsTheEntity.
   */
  void doubleClick(int x, int y) {
    mouse(MouseEvent.MOUSE_PRESSED, x, y, 0, 2);
    mouse(MouseEvent.MOUSE_RELEASED, x, y, 0, 2);
  }

  /**
   * Two drag steps are sent, halfway and at the end; with integer division drag(150, 170, 13, 7)
   * sends drags at (156, 173) and (163, 177).
   */
  void drag(int x, int y, int dx, int dy) {
    mouse(MouseEvent.MOUSE_PRESSED, x, y, 0, 1);
    mouse(MouseEvent.MOUSE_DRAGGED, x + dx / 2, y + dy / 2, 0, 1);
    mouse(MouseEvent.MOUSE_DRAGGED, x + dx, y + dy, 0, 1);
    mouse(MouseEvent.MOUSE_RELEASED, x + dx, y + dy, 0, 1);
  }

  void menu(int menu, int item) {
    // Menus and items are picked by index on the frame's menu bar, and the item's label is the
    // action command.
    MenuItem mi = ed.af.getMenuBar().getMenu(menu).getItem(item);

    dispatch(mi, new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getLabel()));
  }

  static void press(Button b) {
    dispatch(b, new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b
        .getActionCommand()));
  }

  // The button with that label (the first one when null) in c
  static Button button(Container c, String label) {
    // Depth first in component order, so a nested container is searched before its later siblings;
    // null when no button matches.
    Component[] cs = c.getComponents();

    for (int i = 0; i < cs.length; i++) {
      if (cs[i] instanceof Button
          && (label == null || label.equals(((Button) cs[i]).getLabel())))
        return (Button) cs[i];

      if (cs[i] instanceof Container) {
        Button b = button((Container) cs[i], label);

        if (b != null)
          return b;
      }
    }

    return null;
  }

  // Answers the next modal dialog from the event thread, once the dialog is up
  static abstract class Answer extends Thread {
    /**
     * The poll starts at construction, before the test's next call makes the dialog show.
     */
    Answer() {
      start();
    }

    public void run() {
      try {
        while (true) {
          Window[] ws = Window.getWindows();

          for (int i = 0; i < ws.length; i++) {
            // Only a showing Dialog is taken, and the thread ends after the first one, so each
            // Answer answers a single dialog.
            if (ws[i] instanceof Dialog && ws[i].isShowing()) {
              final Dialog d = (Dialog) ws[i];

              // The modal dialog keeps pumping the event queue, so this runs while the test's own
              // dispatch is still blocked in it.
              EventQueue.invokeLater(new Runnable() {
                public void run() {
                  answer(d);
                }
              });
              return;
            }
          }

          // Polls every 50 ms with no limit of its own; the Timeout rule ends a test whose dialog
          // never appears.
          sleep(50);
        }
      } catch (InterruptedException e) {
      }
    }

    abstract void answer(Dialog d);
  }

  static void answerWith(final String label) {
    new Answer() {
      void answer(Dialog d) {
        press(button(d, label));
      }
    };
  }

  // Types path into the file dialog's name field and presses its first button
  static void answerFile(final String path) {
    new Answer() {
      void answer(Dialog d) {
        // Only the dialog's direct children are scanned and the last TextField found wins; with
        // none, setText throws.
        Component[] cs = d.getComponents();
        TextField name = null;

        for (int i = 0; i < cs.length; i++)
          if (cs[i] instanceof TextField)
            name = (TextField) cs[i];

        name.setText(path);
        // A null label takes the first button found.
        press(button(d, null));
      }
    };
  }

  @Test
  public void startShowsTheLandscape() {
    start("examples/sample.ta");

    assertTrue(ed.af.isShowing());
    assertEquals("sample.ta", ed.lsDropDown.getSelectedItem());
    // The sample holds 7 entities of 4 classes, and its table of contents, shown as the left box,
    // has two top-level nodes, Kernel first.
    assertEquals(7, ed.dg.entities.size());
    assertEquals(4, ed.dg.classes.size());
    assertSame(ed.toc, ed.leftBox);
    assertEquals(2, ed.toc.getRootNode().getChildCount());
    assertEquals("Kernel", ed.toc.getRootNode().getFirstChild().toString());
  }

  @Test
  public void openAnotherAndSwitchWithTheDropDown() throws IOException {
    start("examples/sample.ta");
    // Registered before menu(0, 0), so its poll is running when that item opens the file dialog.
    answerFile(file("row.ta", ROW));
    menu(0, 0);

    assertEquals("row.ta", ed.dg.getName());
    assertTrue(ed.lsDropDown.isEnabled());

    // select fires no ItemEvent itself, so the test dispatches the one the editor listens for.
    ed.lsDropDown.select(0);
    ed.lsDropDown.dispatchEvent(new ItemEvent(ed.lsDropDown,
        ItemEvent.ITEM_STATE_CHANGED, "sample.ta", ItemEvent.SELECTED));

    assertEquals("sample.ta", ed.dg.getName());
  }

  @Test
  public void attachAndFollowLink() throws IOException {
    start("examples/sample.ta");
    ed.followLink(file("row.ta", ROW), 5);
    assertEquals("row.ta", ed.dg.getName());

    ed.attach("examples/sample.ta");
    assertEquals("sample.ta", ed.dg.getName());

    // A link that can't be shown adds no third diagram and reports an error in the status line.
    ed.followLink("http://127.0.0.1:9/doc.html", 1);
    assertEquals(2, ed.diagrams.size());
    assertTrue(ed.status.getText().startsWith("Error: Can't show"));
  }

  @Test
  public void saveWritesTheFileAndKeepsTheOldOne() throws IOException {
    String path = sampleCopy();

    start(path);
    // Moves memory 10 right, from x 110 to 120, which marks the landscape changed so that the save
    // writes.
    drag(150, 170, 10, 0); // memory
    ed.processKey(19, 0);

    assertEquals("Save status: Success", ed.status.getText());
    assertFalse(ed.dg.getChangedFlag());
    assertEquals(read("examples/sample.ta"), read(path + ".old"));
    assertEquals(120, ((EntityInstance) LandscapeFileTest.load(path).ids
        .get("memory")).getLayout().x, 0);
  }

  @Test
  public void saveWithCommand() throws IOException {
    String path = sampleCopy();

    start(path);
    // With a save suffix and command, only the layout goes to path plus suffix; the script
    // succeeds only when %f expands to the bare name sample.ta, and the status reads "Save
    // succeeded", not the script's stderr.
    ed.lsSaveSuffix = ".lay";
    ed.lsSaveCmd = "sh " + file("store.sh", "[ \"$1\" = sample.ta ] && echo Done >&2\n")
        + " %f";
    ed.processKey(19, 0);

    assertEquals("Save status: Save succeeded", ed.status.getText());

    String layout = read(path + ".lay");

    assertTrue(layout.startsWith("FACT ATTRIBUTE :\nkernel { xposition = 20"));
    assertTrue(layout.contains("bend = (270 250)"));
    assertFalse(layout.contains("label"));
  }

  @Test
  public void saveOverURL() throws Exception {
    final byte[] sample = Files.readAllBytes(Paths.get("examples/sample.ta"));
    // Port 0 lets the system pick a free port; every path but /store answers with the sample's
    // bytes, /store with "Stored".
    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

    http.createContext("/", new HttpHandler() {
      public void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestURI().getPath().equals("/store") ? "Stored\n"
            .getBytes() : sample;

        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
      }
    });
    http.start();

    FakeFtpServer ftp = new FakeFtpServer();
    UnixFakeFileSystem fs = new UnixFakeFileSystem();

    fs.add(new DirectoryEntry("/"));
    ftp.setFileSystem(fs);
    ftp.addUserAccount(new UserAccount("user", "pw", "/"));
    ftp.setServerControlPort(0);
    ftp.start();

    try {
      String host = "127.0.0.1:" + http.getAddress().getPort();

      // The fake FTP server starts in the background and its port is known only once it is up.
      while (!ftp.isStarted())
        Thread.sleep(10);

      start("http://" + host + "/sample.ta");
      assertEquals("sample.ta", ed.dg.getName());
      // Loaded over HTTP, saved to FTP, then the command URL is fetched and its body shows in the
      // status line.
      ed.lsSavePath = "ftp://user:pw@127.0.0.1:" + ftp.getServerControlPort()
          + "/saved.ta";
      ed.lsSaveCmd = "http://" + host + "/store";
      ed.processKey(19, 0);

      assertEquals("Save status: Stored", ed.status.getText());

      InputStream is = ((FileEntry) fs.getEntry("/saved.ta")).createInputStream();

      assertArrayEquals(LandscapeFileTest.save(ed.dg).getBytes("UTF-8"), is
          .readAllBytes());
    } finally {
      // Stopped in finally so a failed assertion leaves no server running.
      ftp.stop();
      http.stop(0);
    }
  }

  @Test
  public void saveNewLandscapeToThePathGiven() {
    // With no path, ctrl-S asks for a file name through the dialog that answerFile fills.
    start(null);

    String path = new File(tmp.getRoot(), "new.ta").getPath();

    answerFile(path);
    ctrlKey(KeyEvent.VK_S, 19);

    assertEquals("new.ta", ed.dg.getName());
    assertTrue(new File(path).exists());
  }

  @Test
  public void saveAs() throws IOException {
    start(sampleCopy());

    String path = new File(tmp.getRoot(), "copy.ta").getPath();

    answerFile(path);
    menu(0, 2);

    assertEquals("copy.ta", ed.dg.getName());
    assertEquals(LandscapeFileTest.save(ed.dg), read(path));
  }

  @Test
  public void viewerModeChangesNothing() {
    start("examples/sample.ta");
    // The first item of the third menu switches to viewer mode and shows as checked.
    menu(2, 0);

    assertTrue(ed.isViewer());
    assertTrue(((CheckboxMenuItem) ed.af.getMenuBar().getMenu(2).getItem(0))
        .getState());

    drag(150, 170, 30, 30);
    assertEquals(110, entity("memory").getLayout().x, 0);
    assertFalse(ed.dg.getChangedFlag());

    ed.processKey(86, 0);
    assertFalse(ed.isViewer());
  }

  @Test
  public void gridFromOneToTenSnapsMoves() {
    start("examples/sample.ta");
    // Keys 103 and 71 lower and raise the grid, one pixel a step, between 1 and 10.
    ed.processKey(103, 0);
    assertEquals("Error: Grid already set to minimum (1 pixel)", ed.status.getText());

    for (int i = 0; i < 10; i++)
      ed.processKey(71, 0);

    assertEquals(10, ed.dg.getGrid());
    assertEquals("Error: Grid already set to maximum (10 pixels)", ed.status
        .getText());

    // Memory would land at (123, 147); on a grid of 10 both values go to the nearest multiple, 120
    // and 150.
    drag(150, 170, 13, 7); // memory, from 110,140
    assertEquals(120, entity("memory").getLayout().x, 0);
    assertEquals(150, entity("memory").getLayout().y, 0);
  }

  @Test
  public void toolButtonsAlignSizeAndSpaceTheGroup() throws IOException {
    start(file("row.ta", ROW));
    press(ed.toolButtons[0]);
    assertEquals("Error: Group not selected", ed.status.getText());

    click(5, 5, 0);
    // a then b, so the group has two members and a is the key entity whose top and size the tools
    // copy.
    click(25, 35, SHIFT);
    press(ed.toolButtons[8]);
    assertEquals("Error: Minimum group of three required", ed.status.getText());

    click(110, 15, SHIFT);
    press(ed.toolButtons[0]); // top
    press(ed.toolButtons[7]); // width and height
    // After sizing, a spans 0 to 10 and c starts at 100; the 90 pixels between them less b's width
    // 10 leave two gaps of 40, putting b at x 50.
    press(ed.toolButtons[8]); // horizontal spacing

    Layout b = entity("b").getLayout(), c = entity("c").getLayout();

    assertEquals(0, b.y, 0);
    assertEquals(0, c.y, 0);
    assertEquals(10, c.width, 0);
    assertEquals(50, b.x, 0);
  }

  @Test
  public void copyAndPasteIntoAnotherLandscape() throws IOException {
    start("examples/sample.ta");
    click(150, 170, 0); // memory
    menu(1, 1);
    menu(1, 2);
    click(100, 30, 0);
    // After the two menu items the clipboard holds memory, and dropping it on the landscape it
    // came from is refused.
    assertEquals("Error: Can't dump clipboard to same landscape", ed.status.getText());

    ed.attach(file("row.ta", ROW));
    ed.processKey(22, 0);
    // Key 22 arms the drop and the click on c drops memory into it, bringing its class into
    // row.ta.
    click(110, 15, 0); // c

    EntityInstance m = entity("memory");

    assertSame(entity("c"), m.parent);
    assertEquals("Memory", m.getLabel());
    assertTrue(ed.dg.classes.contains(m.getEntityClass()));

    ed.processKey(22, 0);
    click(110, 15, 0);
    // A second drop is refused because memory's id is already there.
    assertEquals("Error: Landscape already contains item in clipboard", ed.status
        .getText());
  }

  @Test
  public void aboutBox() {
    start("examples/sample.ta");

    // A one-element array lets the anonymous Answer hand the dialog back to the test.
    final Dialog[] shown = new Dialog[1];

    new Answer() {
      void answer(Dialog d) {
        shown[0] = d;
        press(button(d, "OK"));
      }
    };
    menu(3, 0);

    assertEquals("About Landscape Editor", shown[0].getTitle());
    assertFalse(shown[0].isShowing());
  }

  @Test
  public void quitAsksToSaveChangedLandscapes() throws IOException {
    String path = sampleCopy();

    start(path);
    drag(150, 170, 10, 0);

    // Cancel keeps the editor open and No lets it close without saving, so no .old file appears.
    answerWith("Cancel");
    assertFalse(testForSave());
    answerWith("No");
    assertTrue(testForSave());
    assertFalse(new File(path + ".old").exists());
    // The save command is the shell's true, so only the file write under the odd suffix can fail.
    ed.lsSaveCmd = "true";
    ed.lsSaveSuffix = "/x"; // no file can be written under sample.ta
    answerWith("Yes");
    assertFalse(testForSave()); // the save failed: the editor stays open
    ed.lsSaveCmd = null;
    answerWith("Yes");
    assertTrue(testForSave());
    assertTrue(new File(path + ".old").exists());
    // No Answer is waiting here, so a question would hang until the timeout.
    assertTrue(testForSave()); // nothing changed: no question
  }

  // What closing the window asks
  boolean testForSave() {
    // Run on the event thread, where the save question is shown, and the answer comes back through
    // the array.
    final boolean[] agreed = new boolean[1];

    onEventThread(new Runnable() {
      public void run() {
        agreed[0] = ed.testForSave();
      }
    });

    return agreed[0];
  }

  @Test
  public void hoverDescribesAndSetsTheCursor() {
    start("examples/sample.ta");
    // Hovering an entity shows label, id, class and description, and the move cursor; over a
    // relation's bend, its name and ends with the default cursor.
    mouse(MouseEvent.MOUSE_MOVED, 50, 100, 0, 0); // main.c
    assertEquals("main.c (main.c, File)\nStart-up", ed.descBox.getText());
    assertEquals(Cursor.MOVE_CURSOR, ed.af.getCursor().getType());

    mouse(MouseEvent.MOUSE_MOVED, 270, 248, 0, 0); // the bend of main.c -> fs.c
    assertEquals("call: main.c -> fs.c", ed.descBox.getText());
    assertEquals(Cursor.DEFAULT_CURSOR, ed.af.getCursor().getType());

    // Key 86 enters viewer mode, where ViewModeHandler sets the hand cursor.
    ed.processKey(86, 0);
    mouse(MouseEvent.MOUSE_MOVED, 50, 100, 0, 0);
    assertEquals(Cursor.HAND_CURSOR, ed.af.getCursor().getType());
  }

  @Test
  public void selectMoveBendAndUndo() {
    start("examples/sample.ta");
    click(30, 30, 0); // kernel
    // A shift click toggles a member, the first clicked stays the key entity, and a plain click on
    // empty space clears the group to null.
    click(50, 100, SHIFT); // main.c
    assertEquals(2, ed.dg.getGroup().size());
    assertSame(entity("kernel"), ed.dg.getKeyEntity());
    click(50, 100, SHIFT);
    assertEquals(1, ed.dg.getGroup().size());
    click(300, 400, 0);
    assertNull(ed.dg.getGroup());

    // Dragging kernel moves main.c too: kernel from 20 to 25, main.c from y 60 to 67; ctrl-Z puts
    // both back.
    drag(30, 30, 5, 7);
    assertEquals(25, entity("kernel").getLayout().x, 0);
    assertEquals(67, entity("main.c").getLayout().y, 0);

    ctrlKey(KeyEvent.VK_Z, 26);
    assertEquals(20, entity("kernel").getLayout().x, 0);
    assertEquals(60, entity("main.c").getLayout().y, 0);

    // Dragging a relation's handle 40 up from y 85 moves its bend to y 45.
    drag(160, 85, 0, -40); // handle of main.c -> sched.c
    assertEquals(45, ((RelationInstance) ed.dg.relations.elementAt(0)).bend.y);
  }

  @Test
  public void entityDialogEditsTheEntity() {
    start("examples/sample.ta");
    new Answer() {
      void answer(Dialog d) {
        EditAttribute ea = (EditAttribute) d;

        ea.label.setText("Main");
        // Red, green and blue are typed separately, giving Color(1, 2, 3), and OK applies them
        // along with the new label, which the table of contents also shows.
        ea.e_c_r.setText("1");
        ea.e_c_g.setText("2");
        ea.e_c_b.setText("3");
        press(ea.OK_button);
      }
    };
    doubleClick(50, 100);

    EntityInstance e = entity("main.c");

    assertEquals("Main", e.getLabel());
    assertEquals(new Color(1, 2, 3), e.color);
    assertTrue(ed.dg.getChangedFlag());
    assertEquals("Main", ed.toc.getRootNode().getFirstChild().getChildAt(0)
        .toString());

    // An emptied field unsets the colour, so that the class's shows
    new Answer() {
      void answer(Dialog d) {
        ((EditAttribute) d).e_c_g.setText("");
        press(((EditAttribute) d).OK_button);
      }
    };
    doubleClick(50, 100);
    assertNull(e.color);

    // Closing the dialog's window closes the dialog only, and changes nothing
    new Answer() {
      void answer(Dialog d) {
        ((EditAttribute) d).label.setText("Lost");
        // A window-closing event closes the dialog without applying the label typed into it.
        d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
      }
    };
    doubleClick(50, 100);
    assertEquals("Main", e.getLabel());
  }

  @Test
  public void legendOpensTheClassDialog() {
    start("examples/sample.ta");
    new Answer() {
      void answer(Dialog d) {
        EditClassAttribute ca = (EditClassAttribute) d;

        ca.label.setText("Part");
        ca.style1.setState(true);
        press(ca.OK_button);
      }
    };
    // A press at (10, 5) in the legend opens the class dialog for the first class, where style1
    // sets style 1.
    dispatch(ed.legendBox, new MouseEvent(ed.legendBox,
        MouseEvent.MOUSE_PRESSED, 0, 0, 10, 5, 1, false));

    EntityClass c = (EntityClass) ed.dg.classes.elementAt(0);

    assertEquals("Part", c.getLabel());
    assertEquals(1, c.style);
    assertTrue(ed.dg.getChangedFlag());
  }
}
