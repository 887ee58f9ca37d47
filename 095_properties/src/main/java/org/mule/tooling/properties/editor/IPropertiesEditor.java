/*
 * Contract for one properties page that edits an element of type T inside a message flow editor. A
 * host asks handles() first, injects the title handler, element, project and flow editor, then
 * builds the page with createControl. After that it drives the page through onOpen, apply, onSave
 * and onClose. MultiPagePropertiesEditor, for one, creates every control before calling onOpen,
 * and calls apply(false) on the shown page before switching away from it.
 */
package org.mule.tooling.properties.editor;

import java.util.Optional;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.ui.modules.core.properties.IMessageFlowNodePropertyManager;
import org.mule.tooling.ui.modules.core.properties.IPropertyValueChangeListener;

public interface IPropertiesEditor<T> {

	public boolean handles(Object element);

	public void setTitleHandler(IPropertiesTitle control);

	public void setEditElement(T element);
	public void setMuleProject(IMuleProject muleProject);

	public Control createControl(Composite parent);

	public void addActions(IToolBarManager toolbar);

	public void setEditor(MultiPageMessageFlowEditor muleFlowEditor);

	public void apply(boolean immediate);

	public void onClose();

	public void onSave();

	public void onOpen();

	public boolean requiresMultiPageEditorShown();

	public Optional<IMessageFlowNodePropertyManager> getPropertiesManager();

	public void addPropertyValueChangeListener(IPropertyValueChangeListener propertyListener);

	public void removeAllPropertyValueChangeListeners();

	public String getHelpURL();

  /**
   * Fallback descriptor for pages that do not override it. Both element editors in this package
   * override it and return namespace-or-prefix plus "/" plus the local name.
   */
  public default String getContentDescriptor() {
    return "UNDEFINED";
  }

  public boolean showDataSense();

  /**
   * getClass() is the runtime class, so a subclass reports its own fully qualified name, and all
   * instances of one class share one id.
   */
  public default String getEditorId(){
      return this.getClass().getName();
  }
}
