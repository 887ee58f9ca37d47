/*
 * Builds the property page widget for one attribute category of a component. The definition is
 * constructed with the component metadata and a single category. When the page is requested,
 * create wraps that category in a fixed provider and looks up the current Mule configuration if a
 * provider exists. It then builds a PageWithControlsProvider from these and registers it for
 * recalc-when handling.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.propertypage;

import java.util.Arrays;
import java.util.Optional;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.util.IMuleConfigurationProvider;
import org.mule.tooling.model.module.PropertyPageDefinition;
import org.mule.tooling.ui.modules.core.widgets.FixedAttributeCategoryProvider;
import org.mule.tooling.ui.modules.core.widgets.RecalcWhenConfigurerUtils;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeCategory;

public final class ContributionHandlerPropertyPageDefinition extends PropertyPageDefinition {

  private final AbstractComponentMeta componentMeta;
  private final AttributeCategory      attributes;

  public ContributionHandlerPropertyPageDefinition(AbstractComponentMeta componentMeta, AttributeCategory attributes) {
    this.componentMeta = componentMeta;
    this.attributes = attributes;
  }

  @Override
  public Composite create(EndpointDirection direction, Object project, Composite scrolledComposite) throws Exception {
    // The project argument must be an IMuleProject; any other type makes this cast throw a
    // ClassCastException.
    final IMuleProject muleProject = (IMuleProject) project;
    FixedAttributeCategoryProvider provider = new FixedAttributeCategoryProvider(attributes);
    Optional<IMuleConfigurationProvider> configProvider = Optional.ofNullable(getMuleConfigurationProvider());
    // With no configuration provider, the page is built with a null configuration instead of
    // failing.
    MuleConfiguration config = configProvider.map(x -> x.getMuleConfiguration()).orElse(null);
    final PageWithControlsProvider pageWithControlsProvider = new PageWithControlsProvider(direction, muleProject, scrolledComposite,
                                                                                           config, provider,
                                                                                           componentMeta);
    // Registration happens before the page is returned, so callers always receive a page already
    // set up for recalc-when handling.
    configureRecalcWhen(pageWithControlsProvider);
    return pageWithControlsProvider;
  }

  private void configureRecalcWhen(final PageWithControlsProvider pageWithControlsProvider) {
    RecalcWhenConfigurerUtils.configureRecalcWhenFor(Arrays.<MessageFlowNodeComposite> asList(pageWithControlsProvider));
  }

}
