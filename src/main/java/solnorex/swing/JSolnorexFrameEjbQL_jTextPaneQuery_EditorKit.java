package solnorex.swing;

import javax.swing.text.Document;
import javax.swing.text.StyledEditorKit;

import solnorex.ejbql.EjbQlSyntaxHighLighter;

// create special document: needed for parsing
class JSolnorexFrameEjbQL_jTextPaneQuery_EditorKit extends StyledEditorKit {
  /**
   * A field to hold the reference of the enclosing instance,
   * created in order to access it in an inner class method.
   */
  private final JSolnorexFrameEjbQL owner;

  JSolnorexFrameEjbQL_jTextPaneQuery_EditorKit(JSolnorexFrameEjbQL owner){
    super();
    this.owner = owner;
  } 
  
  /**
   * Every document this kit creates is an EjbQlSyntaxHighLighter, so the editor's text goes
   * through it.
   */
  public Document createDefaultDocument() {
    return new EjbQlSyntaxHighLighter();
  }
}
