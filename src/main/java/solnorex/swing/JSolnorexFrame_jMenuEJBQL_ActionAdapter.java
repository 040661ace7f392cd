/*
 * Forwards each menu action event unchanged to jMenuEjbQL_actionPerformed on the JSolnorexFrame
 * passed to the constructor.
 */
package solnorex.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JSolnorexFrame_jMenuEJBQL_ActionAdapter implements ActionListener {
  JSolnorexFrame adaptee;

  JSolnorexFrame_jMenuEJBQL_ActionAdapter(JSolnorexFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMenuEjbQL_actionPerformed(e);
  }
}
