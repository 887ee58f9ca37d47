/*
 * Checks a string attribute that must name a known container, using an inner validator that the
 * constructor installs. Empty values and values holding an expression pass at once. Any other
 * value must equal the name of a flow from the attribute context or the current configuration, and
 * the module manager definition for that flow's type must pass a filter. The filter is built from
 * the accepted-types string, which setAcceptedOptionsType can change after construction.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.util.ModuleManagerNodeDefinitionResolver;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.module.filter.INodeDefinitionFilter;
import org.mule.tooling.model.module.filter.NodeDefinitionFilterFactory;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.expressions.ExpressionUtils;

public class ContainerRefAttributeHelper extends AttributeHelper {

    private static final String CONTAINER_NOT_FOUND = "Reference to an unknown container";
    public static final String EL_ACCEPTED_TYPES = "acceptedOptionsTypes";
    private String acceptedOptionsTypes;

    public ContainerRefAttributeHelper(String baseForParam, boolean req) {
        super(baseForParam, String.class, req);
        this.setValidator(new ContainerRefAttributeValidator());
    }

    public String getAcceptedOptionsType() {
        return acceptedOptionsTypes;
    }

    public void setAcceptedOptionsType(String type) {
        this.acceptedOptionsTypes = type;
    }

    private final class ContainerRefAttributeValidator implements IValidator {
        @Override
        public String validate(Object value, AttributeContext context, AttributeHelper relatedHelper) {
            // A null or empty value gives no error, so whether the attribute is required is left
            // to other checks.
            if (value == null || value.toString().length() == 0) {
                return null;
            }
            // Values with an expression in them are accepted without any lookup.
            if (ExpressionUtils.containsExpression(value.toString())) {
                return null;
            }
            
            // The filter is rebuilt on every call, so it always uses the accepted-types string
            // current at that moment.
            INodeDefinitionFilter elementsFilter = NodeDefinitionFilterFactory.createFilter(getAcceptedOptionsType());

            MuleConfiguration config = context.getMuleConfiguration();
            List<Container> containersFromAllFiles = context.getFlows();
            List<Container> containersFromCurrentFile = config.getFlows();
            ArrayList<Container> allContainers = new ArrayList<Container>();

            // Context flows go first and then the current file's flows; a container found in both
            // lists is only checked twice, which leaves the result the same.
            allContainers.ensureCapacity(containersFromCurrentFile.size() + containersFromAllFiles.size());
            allContainers.addAll(containersFromAllFiles);
            allContainers.addAll(containersFromCurrentFile);

            boolean found = false;
            for (Container flows : allContainers) {
                String containerName = flows.getName();

                // String.equals is called with the Object value, so a match needs value to be a
                // String itself; the name must be non-null and the filter must accept the
                // definition of the container's type.
                if (containerName != null
                    && containerName.equals(value)
                    && elementsFilter.accepts(MuleCorePlugin.getModuleManager().getDefinition(flows.getType()),
                        ModuleManagerNodeDefinitionResolver.get())) {
                    found = true;
                    break;
                }
            }



            // For example, a value of "mainFlow" with no accepted container of that name gives the
            // unknown-container message; any match gives null.
            if (!found) {
                return CONTAINER_NOT_FOUND;
            }
            return null;
        }
    }
}
