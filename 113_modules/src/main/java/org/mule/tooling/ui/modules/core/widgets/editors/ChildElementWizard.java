/*
 * Filters the allowed definitions down to those supported by the project's server version, then
 * builds either a selection page followed by the edit page, or the edit page alone. The dialog
 * must call setCallbacks and init before the pages are added, because addPages hands the
 * callbacks, collection and node to the pages. Finish is delegated to the edit page, and getResult
 * returns that page's collection.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.module.IKnowsVersionRange;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;

public class ChildElementWizard extends Wizard {

  private IMuleProject project;
  private List<NestedDefinition> defs;
  private ChildElementWizardPage page;
  private IMessageFlowNode node;
  private PropertyCollection collection;
  private ChildElementListSelectionPage listPage;
  private boolean showSelection;
  private ChildElementDialog.FinishButtonCallbacks callbacks;

  public ChildElementWizard(IMuleProject iMuleProject, List<NestedDefinition> allowedDefinitions, boolean showSelection) {
    project = iMuleProject;
    defs = allowedDefinitions;
    this.showSelection = showSelection;
    callbacks = null;

    ArrayList<NestedDefinition> supported = new ArrayList<NestedDefinition>();
    // A definition without an IKnowsVersionRange service is kept. One is dropped only when the
    // service exists and rejects the server's version string.
    for (NestedDefinition definition : defs) {
      IKnowsVersionRange service = definition.getService(IKnowsVersionRange.class);
      if (service != null && !service.supported(iMuleProject.getServerDefinition().getVersionWithEESign())) {
        continue;
      }
      supported.add(definition);
    }
    defs = supported;
  }

  public void setCallbacks(ChildElementDialog.FinishButtonCallbacks callbacks) {
    this.callbacks = callbacks;
  }

  public ChildElementDialog.FinishButtonCallbacks getCallbacks() {
    return callbacks;
  }

  @Override
  public void addPages() {
    // The list page appears only with more than one supported definition and showSelection true,
    // and the edit page starts on the first definition. For example, with three supported
    // definitions and showSelection false, only the edit page for defs.get(0) is added. With none
    // supported, the edit page gets a null definition.
    if (defs.size() > 1 && showSelection) {
      page = new ChildElementWizardPage(project, defs.get(0), callbacks);
      listPage = new ChildElementListSelectionPage(page, defs);
      NestedDefinition nodeDef = AbstractChildElementFieldEditor.getNodeDef(collection);
      listPage.setSelection(nodeDef);
      addPage(listPage);
    } else {
      page = new ChildElementWizardPage(project, defs.isEmpty() ? null : defs.get(0), callbacks);
    }
    page.init(collection, node);
    addPage(page);
    super.addPages();
  }

  PropertyCollection getResult() {
    return page.collection;
  }

  @Override
  public boolean performFinish() {
    page.performFinish();
    return true;
  }

  @Override
  public boolean canFinish() {
    // The edit page can veto finishing before the superclass checks all pages.
    return page.canFinish() ? super.canFinish() : false;
  }

  /**
   * The pages exist only after addPages, so a call made before that just stores the collection and
   * node for addPages to use. On later calls, the list selection is re-synced, and the edit page
   * is re-initialised only when the definition's component meta has at least one attribute.
   */
  public void init(PropertyCollection propertyCollection, IMessageFlowNode node) {
    this.collection = propertyCollection;
    this.node = node;
    NestedDefinition nodeDef = AbstractChildElementFieldEditor.getNodeDef(propertyCollection);
    if (nodeDef != null) {
      AbstractComponentMeta service = nodeDef.getService(AbstractComponentMeta.class);
      if (listPage != null) {
        listPage.setSelection(nodeDef);
      }
      if (service.getAllAttributes().size() == 0) {
        return;
      }
      if (page != null) {
        page.init(propertyCollection, node);
      }
    }
  }

  @Override
  public boolean needsProgressMonitor()
  {
    return false;
  }

  @Override
  public void setNeedsProgressMonitor(boolean needs) {
    // The requested value is ignored so the wizard never uses a progress monitor.
    super.setNeedsProgressMonitor(false);
  }

}
