/*
 * Properties page for splitter edit parts, built on EntityEditPartPropertiesEditor. createControl
 * hands the project, flow editor, splitter node and title handler to a SplitterPropertiesUIEditor,
 * so those must be set before the control is built. installObserver extends the parent's observers
 * to the splitter's compartment and each of its lanes, registering a model-change observer and a
 * name-change observer on each one.
 */
package org.mule.tooling.properties.editor;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.messageflow.editpart.SplitterEditPart;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.properties.views.ui.SplitterPropertiesUIEditor;

public class SplitterEditPartPropertiesEditor<T extends SplitterEditPart> extends EntityEditPartPropertiesEditor<T> {

  @Override
  public boolean handles(Object element) {
    // Matches SplitterEditPart and its subclasses; null is rejected.
    return element instanceof SplitterEditPart;
  }

  @Override
  public Control createControl(Composite parent) {
    setNodePropertiesEditorHandler(new SplitterPropertiesUIEditor(getProject(), getEditor(), getMessageFlowNode(), getTitleHandler()));
    return getNodePropertiesEditorHandler().createControl(parent);
  }

  @Override
  public SplitterNode getMessageFlowNode() {
    // The cast assumes every splitter edit part's entity is a SplitterNode.
    SplitterEditPart element = getElement();
    return (SplitterNode) element.getEntity();
  }
  
  @Override
  protected void installObserver() {
    // The parent's observers are installed first, then the compartment-level ones.
    super.installObserver();
    Compartment compartment = getMessageFlowNode().getCompartment();
    // The lane list is read once, when this method runs, so only lanes present at that moment get
    // observers here.
    List<CompartmentLane> lanes = compartment.getLanes();
    for (CompartmentLane compartmentLane : lanes) {
      createRefAndAddToObservers(compartmentLane, new ModelChangedObserver());
      createRefAndAddToObservers(compartmentLane, new NameChangedObserver(), false);
    }
    createRefAndAddToObservers(compartment, new ModelChangedObserver());
    createRefAndAddToObservers(compartment, new NameChangedObserver(), false);
  }

}
