/*
 * Supplies the choices for an option field by walking every configuration in the project's
 * configuration cache and offering one option per top-level container whose type equals the
 * default error handler type. Each option is named after its container. The project is found
 * through getMuleProject, which steps from the field editor to its parent page and then to that
 * page's context. When no project can be reached, the list of choices is empty.
 */
package org.mule.tooling.ui.modules.core.exceptionstrategy;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.IOptionsCalculator;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

public class DefaultErrorHandlerCalculator implements IOptionsCalculator {

    /**
     * Type identifier compared against each container's type. Only containers with exactly this
     * type become options.
     */
    private static final String DEFAULT_ERROR_HANDLER_TYPE = "http://www.garletia.org/schema/mule/core/default-error-handler"; //$NON-NLS-1$

    public DefaultErrorHandlerCalculator() {
    }

    @Override
    public List<EnumOption> options(AbstractFieldEditor editor, IMessageFlowNode node) {

        // The same list is returned on both branches, so a missing project gives an empty list
        // rather than null.
        List<EnumOption> exceptionStrategies = new ArrayList<>();
        IMuleProject muleProject = getMuleProject(editor);
        if (muleProject != null) {
            List<MuleConfiguration> configurations = muleProject.getConfigurationsCache().getConfigurations();
            for (MuleConfiguration muleConfiguration : configurations) {

                List<Container> flows = muleConfiguration.getFlows();
                for (Container container : flows) {
                    // Exact string match with no de-duplication. Matching containers in different
                    // configurations each add their own option, so the same name can appear more
                    // than once.
                    if (container.getType().equals(DEFAULT_ERROR_HANDLER_TYPE)) {
                        exceptionStrategies.add(new EnumOption(container.getName()));
                    }
                }
            }
            return exceptionStrategies;
        } else {
            return exceptionStrategies;
        }
    }

    /**
     * Returns null as soon as the editor, its parent page or the page's context is missing.
     * Otherwise it returns whatever the context reports as its project.
     */
    protected IMuleProject getMuleProject(final AbstractFieldEditor ed) {
        if (ed != null) {
            final AttributesPropertyPage parentPage = ed.getParentPage();
            if (parentPage != null) {
                final AttributeContext context = parentPage.getContext();
                if (context != null)
                    return context.getProject();
            }
        }
        return null;
    }
}
