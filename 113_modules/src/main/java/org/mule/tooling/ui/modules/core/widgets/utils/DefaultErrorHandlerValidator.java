/*
 * Checks that a default error handler value names a default error handler defined in a
 * configuration of the current project, or is a property placeholder. calcPossibleValues scans the
 * flow-level containers of each configuration. It collects matching names both as EnumOption
 * entries and into a comma-separated message. validate uses that list for the membership test and
 * for the error text, and rebuilds it on every call from the project's configurations cache.
 */
package org.mule.tooling.ui.modules.core.widgets.utils;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

/**
 * Validates if assigned default error handler exists or not On each call it checks against the current list of error handlers
 */
public class DefaultErrorHandlerValidator implements IValidator {


  /**
   * Prefix of the error message; handler names are appended after it.
   */
  public static final String NAME_NOT_VALID = "Value should be a system property or one of the following: ";

  /**
   * Pairs the handler options with the message built from the same scan; as a non-static inner
   * class it needs a validator instance to exist.
   */
  public class PossibleValues {

    private List<EnumOption> errorHandlers;
    private StringBuilder possibleValuesDescription;

    public PossibleValues(List<EnumOption> errorHandlers, StringBuilder possibleValuesDescription) {
      this.errorHandlers = errorHandlers;
      this.possibleValuesDescription = possibleValuesDescription;
    }

    public List<EnumOption> getErrorHandlers() {
      return errorHandlers;
    }

    public StringBuilder getPossibleValuesDescription() {
      return possibleValuesDescription;
    }

  }

  @Override
  public String validate(Object value, AttributeContext context, AttributeHelper helper) {
    // context must not be null; a context with no project accepts any value.
    final IMuleProject muleProject = context.getProject();
    if (muleProject != null) {
      List<MuleConfiguration> configurations = muleProject.getConfigurationsCache().getConfigurations();
      final PossibleValues values = calcPossibleValues(configurations);
      for (int i = 0; i < values.getErrorHandlers().size(); i++) {
        // Comparison is exact against each handler's name, using the value's string form.
        if (values.getErrorHandlers().get(i).value.equals(value.toString())) {
          return null;
        }
      }
      if (ExpressionUtils.isPropertyPlaceholder(value.toString())) {
        /**
         * Property placeholders are accepted as valid values
         * */
        return null;
      }
      if (!values.getErrorHandlers().isEmpty()) {
        // Strips the trailing comma, so handlers a and b give the prefix followed by a,b and not
        // a,b,.
        return values.getPossibleValuesDescription().substring(0, values.getPossibleValuesDescription().length() - 1);
      } else {
        // With no handlers the message is the bare prefix, ending in a colon and a space.
        return values.getPossibleValuesDescription().toString();
      }
    }
    return null;
  }


  public PossibleValues calcPossibleValues(List<MuleConfiguration> configurations) {
    List<EnumOption> errorHandlers = new ArrayList<>();
    StringBuilder possibleValuesDescription = new StringBuilder(NAME_NOT_VALID);
    for (MuleConfiguration muleConfiguration : configurations) {
      List<Container> flows = muleConfiguration.getFlows();
      for (Container container : flows) {
        // Only top-level containers of each configuration are considered; putting the constant
        // first means a null type does not throw.
        if ("http://www.garletia.org/schema/mule/core/default-error-handler".equals(container.getType())) {
          errorHandlers.add(new EnumOption(container.getName()));
          possibleValuesDescription.append(container.getName()).append(",");
        }
      }
    }
    return new PossibleValues(errorHandlers, possibleValuesDescription);
  }

}
