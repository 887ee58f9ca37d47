/*
 * An IEditorReference whose getters all return null or false and whose listener methods do
 * nothing. Code that walks editor references can be tested with it against a reference whose
 * editor, input, page and names are all absent.
 */
package org.mule.alsp.dummies;


/**
 * An editor reference with no editor behind it.
 */
public class DummyIEditiorPartReference implements org.eclipse.ui.IEditorReference {
  @Override public org.eclipse.ui.IWorkbenchPart getPart(boolean restore) { return null; }
  @Override public String getTitle() { return null; }
  @Override public org.eclipse.swt.graphics.Image getTitleImage() { return null; }
  @Override public String getTitleToolTip() { return null; }
  @Override public String getId() { return null; }
  @Override public void addPropertyListener(org.eclipse.ui.IPropertyListener listener) { }
  @Override public void removePropertyListener(org.eclipse.ui.IPropertyListener listener) { }
  @Override public org.eclipse.ui.IWorkbenchPage getPage() { return null; }
  @Override public String getPartName() { return null; }
  @Override public String getContentDescription() { return null; }
  @Override public boolean isDirty() { return false; }
  @Override public String getPartProperty(String key) { return null; }
  @Override public void addPartPropertyListener(org.eclipse.jface.util.IPropertyChangeListener listener) { }
  @Override public void removePartPropertyListener(org.eclipse.jface.util.IPropertyChangeListener listener) { }
  /**
   * Returns null for both values of restore, so a caller finds no editor behind this reference
   * even when it asks for one to be restored.
   */
  @Override public org.eclipse.ui.IEditorPart getEditor(boolean restore) { return null; }
  @Override public String getFactoryId() { return null; }
  @Override public String getName() { return null; }
  @Override public boolean isPinned() { return false; }
  /**
   * Null input, so code that reads an editor's file must cope with a reference that carries none.
   */
  @Override public org.eclipse.ui.IEditorInput getEditorInput() { return null; }
}
