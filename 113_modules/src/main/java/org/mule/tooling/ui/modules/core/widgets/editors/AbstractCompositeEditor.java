/*
 * Groups several child field editors inside one composite produced by a subclass and forwards
 * loading, saving and page assignment to them in list order. Around each child's load or save, it
 * runs that child's helper persistence transforms. Listener registration and enabling are ignored,
 * and the editor always reports itself enabled.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public abstract class AbstractCompositeEditor extends BaseAbstractFieldEditor implements ICompositeEditor {

  /**
   * Built once in the constructor through createComposite, which runs before subclass field
   * initializers, so overrides must not rely on subclass fields.
   */
  protected final CompositeAndItsParts compositeAndItsParts;
  protected AttributesPropertyPage parentPage;

  protected class CompositeAndItsParts {
    final Composite composite;
    final List<IFieldEditor> compositeParts;

    public CompositeAndItsParts(Composite composite, List<IFieldEditor> compositeParts) {
      this.composite = composite;
      this.compositeParts = compositeParts;
    }
  }

  public AbstractCompositeEditor(AttributeHelper helper, Composite gr, AttributeGroup agroup, SwitchEditor.NewEditorCallback newEditorCallback) {
    super(helper);
    this.compositeAndItsParts = createComposite(gr, agroup, newEditorCallback);
  }

  protected abstract CompositeAndItsParts createComposite(Composite gr, AttributeGroup agroup, SwitchEditor.NewEditorCallback newEditorCallback);

  @Override
  public List<IFieldEditor> getChildren() {
    return compositeAndItsParts.compositeParts;
  }

  @Override
  public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
    for (IFieldEditor editor : getChildren()) {
      if (editor.getHelper().hasPersistenceTransformer()) {
        // The transform runs on the shared props before the child loads, so the child reads the
        // transformed values.
        editor.getHelper().transformBeforeLoad(node, props);
      }
      editor.loadFrom(node, props);
    }
  }

  @Override
  public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
    for (IFieldEditor editor : getChildren()) {
      if (editor.getHelper().hasPersistenceTransformer()) {
        // Each child's save follows a fixed order: transform before saving, save, then apply any
        // after-save correction. These steps run for one child before the next child starts.
        editor.getHelper().transformBeforeSave(node, props);
      }
      editor.saveTo(node, props);
      if (editor.getHelper().hasAfterSaveCorrection()) {
        editor.getHelper().transformAfterSave(node, props);
      }
    }
  }

  @Override
  public Control getControl() {
    return compositeAndItsParts.composite;
  }

  @Override
  public Control getContentControl() {
    return compositeAndItsParts.composite;
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    // do nothing
  }

  @Override
  public void removePropertChangeListener(PropertyChangeListener listener) {
    // do nothing
  }

  @Override
  public void setEnabled(boolean enabled) {
    // do nothing
  }

  @Override
  public boolean isEnabled() {
    // This is always true, because setEnabled ignores its argument.
    return true;
  }

  @Override
  public boolean isDisposed() {
    if (getControl() != null && !getControl().isDisposed()) {
      return false;
    }
    return true;
  }

  @Override
  public void setParentPage(AttributesPropertyPage parentPage) {
    this.parentPage = parentPage;
    // Children get the same page, so their locations and revalidation use this page.
    for (IFieldEditor editor : getChildren()) {
      editor.setParentPage(parentPage);
    }
  }

  @Override
  public AttributesPropertyPage getParentPage() {
    return parentPage;
  }

}
