/*
 * Property page that joins the attribute page behaviour of AttributesPropertyPage with access to
 * wizard page controls. It gives the superclass a fresh errors collector. At construction time it
 * captures whatever controls WizardPageControlsProvider reports as current and returns that same
 * object from getPageControls.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.propertypage;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.module.IWizardPageControls;
import org.mule.tooling.model.module.IWizardPageControlsProvider;
import org.mule.tooling.model.module.WizardPageControlsProvider;
import org.mule.tooling.ui.modules.core.widgets.AttributeCategoryProvider;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.ErrorsCollectorFactory;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;

public class PageWithControlsProvider extends AttributesPropertyPage implements IWizardPageControlsProvider {

  /**
   * Fixed for the page's lifetime; later changes to the current controls are not reflected here.
   */
  private final IWizardPageControls controls;

  public PageWithControlsProvider(EndpointDirection direction, IMuleProject project, Composite parent,
      MuleConfiguration muleConfiguration, AttributeCategoryProvider provider, AbstractComponentMeta componentMeta) {
    super(direction, project, parent, muleConfiguration, provider, ErrorsCollectorFactory.newErrorsCollector(), componentMeta);
    controls = WizardPageControlsProvider.getCurrentControls();
  }

  @Override
  public IWizardPageControls getPageControls() {
    return controls;
  }

  /**
   * Public accessor that forwards to the superclass's getAssotiatedMeta.
   */
  public AbstractComponentMeta getAssociatedMetadata() {
    return getAssotiatedMeta();
  }

}
