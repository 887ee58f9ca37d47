/*
 * Checks expression text entered for a node and returns an Eclipse IStatus. For the two node
 * definitions that allow string interpolation, TemplateParser splits the text into embedded
 * scripts, and the first status that is not OK is returned. For other nodes, only trimmed text
 * that starts with "#[" is checked, after its delimiters are stripped. Each script goes either to
 * the default expression-language validator or to the validator registered for the "mel"
 * evaluator. The choice depends on whether the project declares the compatibility module and
 * whether the script begins with "mel:". The configuration and the compatibility flag are fixed at
 * construction and shared by every validate call.
 */
package org.mule.tooling.core.utils;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtension;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionManager;
import org.mule.tooling.core.mel.partitioner.EvaluatorValidator;
import org.mule.tooling.core.model.IMuleProject;

public class ValidationUtils {

  /**
   * Evaluates to "#["; together with SUFFIX_EXPRESSION it marks an expression in nodes without
   * interpolation.
   */
  public static final String PREFIX_EXPRESSION = Character.toString('#') + Character.toString('[');
  public static final String SUFFIX_EXPRESSION = Character.toString(']');

  public static final String DW_MISSING_SUFFIX_ERROR_MESSAGE = String.format("DataWeave expression must end with '%s'", SUFFIX_EXPRESSION);
  public static final String DW_UNBALANCED_EXPRESSION_ERROR_MESSAGE = String.format("DataWeave expression is unbalanced, check all quotes and braces have been closed properly.");
  /**
   * Node definition ids are matched exactly by supportsStringInterpolation; only these nodes get
   * template parsing, where several expressions can sit inside literal text.
   */
  public static final Set<String> NODES_WITH_STRING_INTERPOLATION_SUPPORT = Stream.of("http://www.garletia.org/schema/mule/core/logger", "http://www.garletia.org/schema/mule/core/parse-template").collect(Collectors.toSet());

  public static final String COMPATIBILITY_MODULE_QUALIFIER = "com.garletia.mule.modules:mule-compatibility-module";
  private static final String PREFIX_MEL_EXPRESSION = "mel";
  private static final String ID = "org.mule.tooling.core.utils.ValidationUtils";

  final EvaluatorExtensionConfiguration configuration;
  final boolean supportsCompatibility;

  public ValidationUtils(IMuleProject muleProject) {
    this(new DefaultEvaluatorConfiguration(muleProject));
  }

  public ValidationUtils(EvaluatorExtensionConfiguration configuration) {
    this.configuration = configuration;
    // True when any declared extension's qualifier begins with the compatibility-module
    // coordinates, so qualifiers with a trailing suffix also match; it is computed once, so an
    // extension added later needs a new instance.
    this.supportsCompatibility = configuration.getProject().getDeclaredExtensions().stream().filter(extension -> extension.getQualifier().startsWith(COMPATIBILITY_MODULE_QUALIFIER)).findFirst().isPresent();
  }

  public IStatus validate(String text, String nodeDefinitionId) {
    IStatus result = Status.OK_STATUS;
    if (supportsStringInterpolation(nodeDefinitionId)) {
      try {
        List<String> templates = TemplateParser.parseMule(text);
        // Templates are checked in order and the stream stops at the first status that is not
        // OK_STATUS; an empty template list yields OK.
        result = templates.stream().map(script -> doValidate(script)).filter(status -> !Status.OK_STATUS.equals(status))
            .findFirst().orElse(Status.OK_STATUS);
      } catch (UnbalancedExpressionException e) {
        // Unbalanced quotes or braces anywhere in the text produce one error, and no script is
        // checked.
        result = new Status(IStatus.ERROR, ID, DW_UNBALANCED_EXPRESSION_ERROR_MESSAGE);
      }
    } else {
      String scriptStr = text.trim();

      // Text that does not start with "#[" is treated as a literal and stays OK.
      if (scriptStr.startsWith(PREFIX_EXPRESSION)) {
        if (scriptStr.endsWith(SUFFIX_EXPRESSION)) {
          // Strips both delimiters but keeps inner spaces, so "#[ payload ]" becomes " payload "
          // before it is checked.
          scriptStr = scriptStr.substring(PREFIX_EXPRESSION.length(), scriptStr.length() - SUFFIX_EXPRESSION.length());

          result = doValidate(scriptStr);
        } else {
          result = new Status(IStatus.ERROR, ID, DW_MISSING_SUFFIX_ERROR_MESSAGE);
        }
      }
    }

    return result;
  }

  private IStatus doValidate(String script) {
    IStatus result = Status.OK_STATUS;
    // "mel:" scripts in a project without the compatibility module still reach the default
    // validator here.
    if (isDwExpression(script)) {
      EvaluatorValidator evaluator = EvaluatorExtensionManager
        .getInstance()
        .getDefaultExpressionLanguageEvaluator()
        .getValidator(configuration);
      result = evaluator.validate(script);
    } else {
      Optional<EvaluatorExtension> extension = EvaluatorExtensionManager.getInstance().getEvaluators()
        .findExtensionForEvaluator(PREFIX_MEL_EXPRESSION);
      // If no evaluator is registered under "mel", the script passes as OK without any check.
      if (extension.isPresent()) {
        EvaluatorValidator validator = extension.get().getValidator(configuration);
        result = validator.validate(script);
      }
    }
    return result;
  }

  private boolean isDwExpression(final String script) {
    // A script is treated as DataWeave unless both conditions hold; for example "mel:payload" goes
    // to the mel validator only when supportsCompatibility is true.
    return !this.supportsCompatibility || !script.startsWith(PREFIX_MEL_EXPRESSION + ":");
  }

  private boolean supportsStringInterpolation(String nodeDefinitionId) {
    return NODES_WITH_STRING_INTERPOLATION_SUPPORT.contains(nodeDefinitionId);
  }
}
