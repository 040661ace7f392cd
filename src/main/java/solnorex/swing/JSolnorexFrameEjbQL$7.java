package solnorex.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class JSolnorexFrameEjbQL$7 extends MouseAdapter {
  /**
   * A field to hold the reference of the enclosing instance,
   * created in order to access it in an inner class method.
   */
  private final JSolnorexFrameEjbQL owner;

  JSolnorexFrameEjbQL$7(JSolnorexFrameEjbQL owner){
    super();
    this.owner = (JSolnorexFrameEjbQL)owner;
  } 
  
  /**
   * Calls the owner's showButtons after every mouse release on the watched component.
   */
  public void mouseReleased(MouseEvent evt) {
    owner.showButtons();
  }
}
