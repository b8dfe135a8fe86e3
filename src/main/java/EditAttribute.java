/*
 * Shows a modal AWT dialog for viewing and editing one EntityInstance: its label, its description,
 * and its entity and label colours, each colour as three text fields for red, green and blue. The
 * constructor that takes an entity first builds the fixed layout through the one-argument
 * constructor, then copies the entity's values into the fields. OK writes the fields back into the
 * entity, sets okPressed and closes the dialog. Cancel, or closing the window, closes it without
 * writing. Events arrive through the older AWT action and handleEvent methods, and action
 * dispatches by comparing the event target with each control.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;

  public class EditAttribute extends Dialog {

      /**
       * Hold the scrollbar position from the previous scroll event and from the current one.
       * handleEvent shifts NextValue into Value on each scroll event.
       */
      private int Value, NextValue;

      Button OK_button = new Button("OK");
      Button Cancel_button = new Button("Cancel");
      Label Label2 = new Label("ID:");
      TextArea description = new TextArea();
      TextField id = new TextField("");
      Label Label5 = new Label("Label:");
      TextField label = new TextField("");
      Label Label7 = new Label("Description:");
      Label Label8 = new Label("Entity Color:");
      TextField e_c_r = new TextField("");
      TextField e_c_g = new TextField("");
      TextField e_c_b = new TextField("");
      Label Label12 = new Label("Label color:");
      TextField l_c_r = new TextField("");
      TextField l_c_g = new TextField("");
      TextField l_c_b = new TextField("");


    /**
     * Adds ctrl at a fixed pixel position and size. These bounds hold only because the constructor
     * sets a null layout.
     */
    void addPosition(Component ctrl, String text, int x, 
		     int y, int w, int h) {
	// For "ctrl" component set its left-top corner in 
	// "x" and "y" coordinates and size with "w" width 
	// and "h" height for a dialog (this); 
	add(ctrl);  ctrl.reshape (x, y, w, h);
    }

   /**
    * An exception from any of these calls, such as a colour value outside 0 to 255, is caught and
    * ignored, and the remaining settings in the block are skipped.
    */
   void setParameters(Component ctrl, int fore_r, int fore_g, 
	int fore_b, int back_r, int back_g, int back_b, 
	String font, int fontstyle, int fontSize) {
	// Set foreground and background colors and font name,
	// its style and size of the given component;
	  try{
	     ctrl.setForeground(new Color(fore_r, fore_g, fore_b));
	     ctrl.setBackground(new Color(back_r, back_g, back_b)); 
	     ctrl.setFont(new Font(font, fontstyle, fontSize));
	  } catch(Exception ex){}
    }

    Image loadImage(String fileName) {
    // Don't use. Needs an error processing.
	return Toolkit.getDefaultToolkit().getImage(fileName);
    }


    /**
     * Throws NumberFormatException for empty or non-numeric text, which readColor turns into an
     * unset colour.
     */
    int StrToInt(String str) {
	return Integer.parseInt(str);
    }

    String IntToStr(int value) {
	return ""+value;
    }

    
      public EditAttribute(Frame parent) {
	  // The true argument makes the dialog modal, so show() does not return until dispose() runs.
	  super(parent, "EditAttribute", true);  
	  // With no layout manager, the bounds given to addPosition are final, and nothing resizes or
	  // moves the controls.
	  setLayout(null);
	   resize(438, 369);
	   setForeground(new Color(0, 0, 0));
	   setBackground(new Color(192, 192, 192));
	   setFont(new Font("Dialog", Font.PLAIN, 12));
  
	   addPosition(OK_button, "", 358, 336, 70, 25);
	   setParameters(OK_button, 0, 0, 0, 192, 192, 192, 
		    "Dialog", Font.PLAIN, 12);
	   addPosition(Cancel_button, "", 277, 336, 72, 25);
	   setParameters(Cancel_button, 0, 0, 0, 192, 192, 192, 
		    "Dialog", Font.PLAIN, 12);
	   addPosition(Label2, "", 15, 39, 40, 20);
	   setParameters(Label2, 0, 0, 0, 192, 192, 192, 
		    "Dialog", Font.PLAIN, 12);
	   addPosition(description, "", 21, 132, 401, 133);
	   setParameters(description, 0, 0, 0, 255, 255, 255, 
		    "Dialog", Font.PLAIN, 12);
	   addPosition(id, "", 75, 33, 343, 25);
	   setParameters(id, 0, 0, 0, 255, 255, 255, 
		    "Dialog", Font.PLAIN, 12);
	   addPosition(Label5, "", 14, 66, 48, 25);
	   setParameters(Label5, 0, 0, 0, 192, 192, 192, 
		    "Dialog", Font.PLAIN, 12);
	   addPosition(label, "", 75, 66, 342, 25);
	   setParameters(label, 0, 0, 0, 255, 255, 255, 
		    "Dialog", Font.PLAIN, 12);
	   addPosition(Label7, "", 15, 100, 70, 25);
	   setParameters(Label7, 0, 0, 0, 192, 192, 192, 
		    "Dialog", Font.PLAIN, 12);
	   addPosition(Label8, "", 18, 274, 79, 25);
	   setParameters(Label8, 0, 0, 0, 192, 192, 192, 
		    "Dialog", Font.PLAIN, 12);
	   addPosition(e_c_r, "", 104, 273, 40, 25);
	   setParameters(e_c_r, 0, 0, 0, 255, 255, 255, 
		    "Dialog", Font.PLAIN, 12);
	   addPosition(e_c_g, "", 149, 273, 40, 25);
	   setParameters(e_c_g, 0, 0, 0, 255, 255, 255, 
		    "Dialog", Font.PLAIN, 12);
	   addPosition(e_c_b, "", 196, 273, 40, 25);
	   setParameters(e_c_b, 0, 0, 0, 255, 255, 255, 
		    "Dialog", Font.PLAIN, 12);
	   addPosition(Label12, "", 18, 303, 79, 25);
	   setParameters(Label12, 0, 0, 0, 192, 192, 192, 
		    "Dialog", Font.PLAIN, 12);
	   addPosition(l_c_r, "", 104, 305, 40, 25);
	   setParameters(l_c_r, 0, 0, 0, 255, 255, 255, 
		    "Dialog", Font.PLAIN, 12);
	   addPosition(l_c_g, "", 150, 305, 39, 25);
	   setParameters(l_c_g, 0, 0, 0, 255, 255, 255, 
		    "Dialog", Font.PLAIN, 12);
	   addPosition(l_c_b, "", 195, 304, 40, 25);
	   setParameters(l_c_b, 0, 0, 0, 255, 255, 255, 
		    "Dialog", Font.PLAIN, 12);
	  repaint();
      }

      /**
       * Returns true when the target is one of this dialog's controls, which marks the event
       * handled. Any other target returns false, so AWT passes the event on.
       */
      public boolean action(Event event, Object arg) {
	   if (event.target == OK_button) { 
		OK_button_action(event, arg);
	   } else if (event.target == Cancel_button) { 
		Cancel_button_action(event, arg);
	   } else if (event.target == id) { 
		id_action(event, arg);
	   } else if (event.target == label) { 
		label_action(event, arg);
	   } else if (event.target == e_c_r) { 
		e_c_r_action(event, arg);
	   } else if (event.target == e_c_g) { 
		e_c_g_action(event, arg);
	   } else if (event.target == e_c_b) { 
		e_c_b_action(event, arg);
	   } else if (event.target == l_c_r) { 
		l_c_r_action(event, arg);
	   } else if (event.target == l_c_g) { 
		l_c_g_action(event, arg);
	   } else if (event.target == l_c_b) { 
		l_c_b_action(event, arg);
	   } else {return false;}
	   return true;
       }

     boolean catchCanvasesAndPanels(Event e) {
	return super.handleEvent(e);
    }

    boolean catchScrollbars(Event e) {
	
	
	return super.handleEvent(e);
    }

 
    /**
     * Closing the window closes this dialog only, not the program with its unsaved work.
     */
    public boolean handleEvent(Event event) {
	// A single mouse click goes to the default handling. A double click breaks out of the switch
	// and reaches the same default call at the end.
	switch (event.id) {

	case Event.WINDOW_DESTROY:
	    dispose();
	    return true;
    
	case Event.MOUSE_DOWN:
	    if ( event.clickCount == 1){ 
		return catchCanvasesAndPanels(event);
	    }
	    break;
    
	case Event.SCROLL_LINE_UP:
	case Event.SCROLL_LINE_DOWN:
	case Event.SCROLL_PAGE_UP:
	case Event.SCROLL_PAGE_DOWN:
	case Event.SCROLL_ABSOLUTE:
	     // Value takes the previous event's position and NextValue the current one. For line and
	     // page scrolls, Value is then replaced by the current position, so the bar stays where it
	     // moved. For an absolute drag, the bar is set back to the previous position. Example:
	     // previous 10, now 15. A line scroll sets 15, while a drag sets 10 and keeps 15 for the
	     // next event.
	     Value = NextValue;
	     NextValue = ((Scrollbar)event.target).getValue();
	     if (event.id!= Event.SCROLL_ABSOLUTE){
		  Value = NextValue;
	     }
	     ((Scrollbar)event.target).setValue(Value);
	     return catchScrollbars(event); 
         }
	 return super.handleEvent(event);
    }

    /**
     * Opens an empty dialog with no owner frame. entity stays null, so OK only closes it.
     */
    public static void main(String args[]) {
 	(new EditAttribute(null)).show();
    }

      EntityInstance entity; // null in the empty dialog of main
      /**
       * Set only when OK wrote the fields into an entity. Once the modal show returns, false means
       * the entity was left unchanged.
       */
      boolean okPressed = false;

      /**
       * The id is shown read-only, so OK never changes it. A null description leaves the text area
       * empty.
       */
      public EditAttribute(Frame parent, EntityInstance e) {
	  this(parent);
	  entity = e;
	  id.setText(e.getId());
	  id.setEditable(false);
	  label.setText(e.getLabel());
	  if (e.getDescription() != null)
	      description.setText(e.getDescription());
	  showColor(e.color, e_c_r, e_c_g, e_c_b);
	  showColor(e.labelColor, l_c_r, l_c_g, l_c_b);
      }

    // A colour is unset while a field is empty or not a number from 0 to 255
    Color readColor(TextField r, TextField g, TextField b) {
	// Both failures are IllegalArgumentException: parseInt throws its subclass
	// NumberFormatException for empty or non-numeric text, and Color rejects components outside 0
	// to 255. Example: both "255", "", "0" and "300", "0", "0" give null.
	try {
	    return new Color(StrToInt(r.getText()), StrToInt(g.getText()),
			     StrToInt(b.getText()));
	} catch (IllegalArgumentException ex) {
	    return null;
	}
    }

    // The fields stay empty when the colour is unset
    void showColor(Color c, TextField r, TextField g, TextField b) {
	// Nothing is cleared for a null colour. The fields start empty from their initializers.
	if (c != null) {
	    r.setText(IntToStr(c.getRed()));
	    g.setText(IntToStr(c.getGreen()));
	    b.setText(IntToStr(c.getBlue()));
	}
    }


    void OK_button_action(Event event, Object arg) {
	// All four attributes are overwritten, so a colour with any bad field becomes null on the
	// entity.
	if (entity != null) {
	    entity.label = label.getText();
	    entity.description = description.getText();
	    entity.color = readColor(e_c_r, e_c_g, e_c_b);
	    entity.labelColor = readColor(l_c_r, l_c_g, l_c_b);
	    okPressed = true;
	}
	// The dialog closes whether or not an entity was attached.
	dispose();
    }

    void Cancel_button_action(Event event, Object arg) {
	dispose();
    }

    void id_action(Event event, Object arg) {
	
    }

    void label_action(Event event, Object arg) {
	
    }

    void e_c_r_action(Event event, Object arg) {
	
    }

    void e_c_g_action(Event event, Object arg) {
	
    }

    void e_c_b_action(Event event, Object arg) {
	
    }

    void l_c_r_action(Event event, Object arg) {
	
    }

    void l_c_g_action(Event event, Object arg) {
	
    }

    void l_c_b_action(Event event, Object arg) {
	
    }

    
 }
