/*
 * Wraps an editable JTree in a scrolling panel and keeps its DefaultTreeModel in step with the
 * edits made through these methods. Nodes are added, moved and removed through treeModel, so the
 * JTree gets the change events and repaints. The tree's current selection decides where
 * addObject(Object) inserts and what removeCurrentNode deletes. The root created in the
 * constructor is the parent used whenever none is given or selected, and no method here removes
 * it, because it has no parent.
 */
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import java.awt.GridLayout;
import java.awt.Toolkit;
import java.util.Enumeration;

public class DynamicTree extends JPanel {

    /**
     * Root of treeModel. It has no parent, so every removal method below leaves it in place.
     */
    protected DefaultMutableTreeNode rootNode;
    protected DefaultTreeModel       treeModel;
    protected JTree                  tree;
    protected JTree                  undo_tree;
    /**
     * Receives the message shown when removeCurrentNode has nothing it may delete.
     */
    protected FeedbackHandler        fh;

    private   Toolkit                toolkit = Toolkit.getDefaultToolkit();

    // Expands the path to "start", then scrolls to and selects "aTreeNode".
    protected void makeVisible(DefaultMutableTreeNode start, DefaultMutableTreeNode aTreeNode) {

	// The parent is expanded so that its children, aTreeNode among them, appear as rows before the
	// scroll and selection below.
	TreePath path = new TreePath(start.getPath());
	tree.expandPath(path);
	
	TreePath path1 = new TreePath(aTreeNode.getPath());
	tree.scrollPathToVisible(path1);
	// addSelectionPath adds to the current selection, so in the discontiguous mode set by the
	// constructor, nodes selected earlier stay selected.
	tree.addSelectionPath(path1);
    }

    /**
     * Deletes the selected node with its subtree, or alerts when nothing is selected or the root
     * is selected. With several nodes selected, only the path from getSelectionPath is used.
     */
    public void removeCurrentNode() {
	TreePath currentSelection = tree.getSelectionPath();
	if (currentSelection != null) {


	    DefaultMutableTreeNode currentNode = 
		(DefaultMutableTreeNode)
		(currentSelection.getLastPathComponent());
	    MutableTreeNode parent = (MutableTreeNode)(currentNode.getParent());
	    if (parent != null) {
		// Removing through the model rather than through the node fires the event that makes the
		// JTree drop the row.
		treeModel.removeNodeFromParent(currentNode);
		return;
	    }
	} 

	// Either there was no selection, or the root was selected.
        fh.alert("No selection or root was selected");

    }

    /**
     * Detaches currentNode and its subtree. A node with no parent, such as the root or a node
     * already detached, is left as it is.
     */
    public void removeNode(DefaultMutableTreeNode currentNode) {

	MutableTreeNode parent = (MutableTreeNode)(currentNode.getParent());
	if (parent != null) treeModel.removeNodeFromParent(currentNode);

    }
    
    /**
     * Removes delNode and then walks upward, removing each ancestor left with no children.
     * Example: root > A > B, where B is A's only child and A has a sibling C. B is removed, A now
     * has zero children and is removed, root still holds C, so the loop stops. The root itself has
     * no parent, so reaching it sets currentNode to null and ends the loop.
     */
    public void removeNodeEx(DefaultMutableTreeNode delNode) {

	MutableTreeNode currentNode = delNode;
	MutableTreeNode parent;
	
	do {
	    parent = (MutableTreeNode)currentNode.getParent();
	    if (parent != null) treeModel.removeNodeFromParent(currentNode);
	    currentNode = parent;
	} while (currentNode != null && currentNode.getChildCount() == 0);
    }

    public DefaultMutableTreeNode getSelectedNode() {

	TreePath currentSelection = tree.getSelectionPath();

	if (currentSelection != null) {
	    return (DefaultMutableTreeNode) (currentSelection.getLastPathComponent());
	} else {
	    return null;
	}
    } 

     public DefaultMutableTreeNode[] getSelectedNodes() {

	// getSelectionPaths gives null rather than an empty array when nothing is selected, and this
	// method passes that null on.
	TreePath[] currentSelections = tree.getSelectionPaths();

	if (currentSelections != null) {
	    int size = currentSelections.length;
	    DefaultMutableTreeNode array[] = new DefaultMutableTreeNode[size];

	    for (int i=0; i<size; i++) {
		array[i] = 
		    (DefaultMutableTreeNode) (currentSelections[i].getLastPathComponent());
	    }

	    return array;
	} else {
	    return null;
	}
    }


    /**
     * Moves child with its subtree to the end of parent's children. The removal comes first
     * because a node has only one parent in the model.
     */
    public void moveNode(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
	  
	removeNode(child);
	treeModel.insertNodeInto(child, parent, parent.getChildCount());
    }
    
    public void addNode(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
	
	// Inserting at index getChildCount() places the child after all existing siblings.
	treeModel.insertNodeInto(child, parent, parent.getChildCount());
	makeVisible(parent, child);
    }

    /**
     * Adds child under the selected node, or under the root when nothing is selected, and shows
     * and selects the new node.
     */
    public DefaultMutableTreeNode addObject(Object child) {
	DefaultMutableTreeNode parentNode = null;
	TreePath parentPath = tree.getSelectionPath();
	
	if (parentPath == null) {
	    parentNode = rootNode;
	} else {
	    parentNode = (DefaultMutableTreeNode)
		(parentPath.getLastPathComponent());
	}
	
	return addObject(parentNode, child, true);
    }
    
    public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent,
					    Object child) {
	// Unlike the one-argument form, this leaves expansion and selection unchanged.
	return addObject(parent, child, false);
    }
    
    public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent,
					    Object child, 
					    boolean shouldBeVisible) {
	DefaultMutableTreeNode childNode = 
	    new DefaultMutableTreeNode(child);
	
	// A null parent means the root, so callers can add top-level entries without holding rootNode.
	if (parent == null) {
	    parent = rootNode;
	}
	
	treeModel.insertNodeInto(childNode, parent, 
				 parent.getChildCount());
	    // Make sure the user can see the lovely new node.
	    if (shouldBeVisible) {
		makeVisible(parent, childNode);
	}
	return childNode;
    }
    
    public DefaultMutableTreeNode getRootNode() {
	return rootNode;
    }

    public void expandNode(DefaultMutableTreeNode node) {

        tree.expandPath(new TreePath(node.getPath()));
    }

    /**
     * Expands every node. Breadth-first order visits each parent before its children.
     */
    public void setExpanded() {

	for (Enumeration e=rootNode.breadthFirstEnumeration(); e.hasMoreElements();  ) {
        
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
	    expandNode(node);
	}
    }

    public void clearSelection() {
        tree.clearSelection();
    }


    public DynamicTree(FeedbackHandler fh, String root, boolean multiple_selection) {
	super();

	this.fh = fh;

	rootNode = new DefaultMutableTreeNode(root);
	treeModel = new DefaultTreeModel(rootNode);


	tree = new JTree(treeModel);
	// Editable lets the user rename nodes in place, and DefaultTreeModel stores the edited value
	// as the node's user object.
	tree.setEditable(true);

	// Single selection by default. multiple_selection allows any set of unrelated nodes to be
	// selected together.
	int selectionmode = TreeSelectionModel.SINGLE_TREE_SELECTION;
	
	if (multiple_selection) {

	    selectionmode = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION;
	    
	}
	
	tree.getSelectionModel().setSelectionMode(selectionmode);

	tree.setShowsRootHandles(true);

	JScrollPane scrollPane = new JScrollPane(tree);

	// A one-row GridLayout with no fixed column count makes the scroll pane fill the whole panel.
	this.setLayout(new GridLayout(1, 0));
 	this.add(scrollPane);
    }
}
