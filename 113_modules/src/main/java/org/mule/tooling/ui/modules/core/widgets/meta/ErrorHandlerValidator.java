/*
 * Checks that an attribute value names a known error handler and returns an error string, or null
 * when valid. Null or empty values, expressions or properties, and contexts without a project are
 * all accepted. Otherwise the value must equal the name of a container whose type is the
 * default-error-handler schema URI, gathered from every configuration cached for the project.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;

public class ErrorHandlerValidator implements IValidator {

    private static final String MESSAGE = "Reference to unknown";

    public String validate(Object value, AttributeContext object, AttributeHelper attributeHelper) {
        if (value != null && value.toString().length() != 0) {
            // ignore expressions and properties
            if (!ExpressionUtils.isExpressionOrProperty(value.toString())) {
                IMuleProject muleProject = object.getProject();
                if (muleProject != null) {
                    List<MuleConfiguration> configurations = muleProject.getConfigurationsCache().getConfigurations();
                    // Names are collected afresh on each call, so the result reflects the current
                    // configuration cache.
                    List<String> values = possibleValues(configurations);

                    for (int i = 0; i < values.size(); i++) {
                        if (values.get(i).equals(value.toString())) {
                            return null;
                        }
                    }
                    // For a value "orphan" the message reads: Reference to unknown "orphan".
                    return MESSAGE + " \"" + value.toString() + "\"";
                }
            }
        }
        return null;
    }

    private List<String> possibleValues(List<MuleConfiguration> configurations) {
        List<String> errorHandlers = new ArrayList<>();

        for (MuleConfiguration muleConfiguration : configurations) {
            List<Container> flows = muleConfiguration.getFlows();
            for (Container container : flows) {
                // Only an exact type match counts; configurations are scanned in cache order and
                // duplicate names are kept.
                if ("http://www.garletia.org/schema/mule/core/default-error-handler".equals(container.getType())) {
                    errorHandlers.add(container.getName());
                }
            }
        }

        return errorHandlers;
    }

}
