package solnorex.swing;

import javax.swing.text.Document;
import javax.swing.text.StyledEditorKit;

import solnorex.ejbql.EjbQlSyntaxHighLighter;

// create special document: needed for parsing
class JSolnorexFrameEjbQL$1 extends StyledEditorKit {
  /**
   * A field to hold the reference of the enclosing instance,
   * created in order to access it in an inner class method.
   */
  private final JSolnorexFrameEjbQL owner;

  JSolnorexFrameEjbQL$1(JSolnorexFrameEjbQL owner){
    super();
    this.owner = (JSolnorexFrameEjbQL)owner;
  } 
  
  /**
   * Every document this kit creates is an EjbQlSyntaxHighLighter, so the editor's text goes
   * through it.
   */
  public Document createDefaultDocument() {
    return new EjbQlSyntaxHighLighter();
  }
}
