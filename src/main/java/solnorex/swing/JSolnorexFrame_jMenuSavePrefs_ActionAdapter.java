/*
 * Forwards each menu action event unchanged to jMenuSavePrefs_actionPerformed on the
 * JSolnorexFrame passed to the constructor.
 */
package solnorex.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JSolnorexFrame_jMenuSavePrefs_ActionAdapter implements ActionListener {
  JSolnorexFrame adaptee;

  JSolnorexFrame_jMenuSavePrefs_ActionAdapter(JSolnorexFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMenuSavePrefs_actionPerformed(e);
  }
}
