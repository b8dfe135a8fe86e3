/*
 * Checks DynamicTree's removal and insertion calls on one tree, with the test itself as the
 * FeedbackHandler, so that any message the tree reports lands in alerted and can be asserted.
 */
import static org.junit.Assert.assertEquals;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class DynamicTreeTest implements FeedbackHandler {
  /**
   * Holds the last message passed to alert, or null if none came.
   */
  String alerted;

  public void alert(String msg) {
    alerted = msg;
  }

  @Test
  public void removalCalls() {
    DynamicTree t = new DynamicTree(this, "root", false);
    DefaultMutableTreeNode root = t.getRootNode();
    DefaultMutableTreeNode a = t.addObject(null, "A");
    DefaultMutableTreeNode leaf = t.addObject(t.addObject(a, "B"), "leaf");
    DefaultMutableTreeNode c = t.addObject(null, "C");

    // The leaf goes with each ancestor it leaves empty, up to the root
    t.removeNodeEx(leaf);
    assertEquals(1, root.getChildCount());
    assertEquals(c, root.getFirstChild());

    // No node is selected yet, so nothing is removed and the tree reports through alert instead.
    t.removeCurrentNode();
    assertEquals("No selection or root was selected", alerted);

    t.tree.setSelectionPath(new TreePath(c.getPath()));
    t.removeCurrentNode();
    assertEquals(0, root.getChildCount());

    // A node added and then removed at once leaves the root childless again.
    t.removeNode(t.addObject(null, "D"));
    assertEquals(0, root.getChildCount());

    // The rows shown follow addNode and moveNode: root, E, G, F
    DefaultMutableTreeNode e = t.addObject(null, "E");
    DefaultMutableTreeNode f = new DefaultMutableTreeNode("F");

    t.addObject(e, "G", true);
    t.addNode(root, f);
    // Row 3 requires G to be shown under E, which is what the third argument true of addObject is
    // expected to give.
    assertEquals(3, t.tree.getRowForPath(new TreePath(f.getPath())));
    t.moveNode(e, f);
    // F keeps row 3 after moveNode.
    assertEquals(3, t.tree.getRowForPath(new TreePath(f.getPath())));
  }
}
