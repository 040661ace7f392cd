package solnorex.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class JSolnorexFrameEjbQL_jListPredicats_MouseAdapter extends MouseAdapter {
  /**
   * A field to hold the reference of the enclosing instance,
   * created in order to access it in an inner class method.
   */
  private final JSolnorexFrameEjbQL owner;

  JSolnorexFrameEjbQL_jListPredicats_MouseAdapter(JSolnorexFrameEjbQL owner){
    super();
    this.owner = owner;
  } 
  
  /**
   * Calls the owner's showButtons after every mouse release on the watched component.
   */
  public void mouseReleased(MouseEvent evt) {
    owner.showButtons();
  }
}
