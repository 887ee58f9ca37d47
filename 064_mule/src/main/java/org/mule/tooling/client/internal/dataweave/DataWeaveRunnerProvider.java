/*
 * Picks which of two DataWeave runners should execute a preview request. getRunner returns the
 * remote runner when the script itself needs Java, or when the event's payload, attributes or any
 * variable is an application/dw value whose content needs Java. Otherwise it returns the local
 * runner. Both runners are supplied once in the constructor and returned exactly as given.
 */
package org.mule.tooling.client.internal.dataweave;

import java.nio.charset.Charset;
import java.util.Map;

import org.mule.runtime.api.metadata.MediaType;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewRequest;
import org.mule.tooling.event.model.DataTypeModel;
import org.mule.tooling.event.model.EventModel;
import org.mule.tooling.event.model.MessageModel;
import org.mule.tooling.event.model.TypedValueModel;
import org.mule.weave.v2.runtime.utils.WeaveRequirementsChecker;

public class DataWeaveRunnerProvider {

  private static final String DW_MEDIA_TYPE = "application/dw";

  private DataWeaveRunner localRunner;

  private final WeaveRequirementsChecker requirementsChecker = new WeaveRequirementsChecker();
  private DataWeaveRunner remoteRunner;

  public DataWeaveRunnerProvider(DataWeaveRunner localRunner, DataWeaveRunner remoteRunner) {
    this.localRunner = localRunner;
    this.remoteRunner = remoteRunner;
  }

  public DataWeaveRunner getRunner(DataWeavePreviewRequest parameters) {
    return getRunner(parameters.getScript(), parameters.getEvent());
  }

  private DataWeaveRunner getRunner(String script, EventModel event) {
    // The check short-circuits: event inputs are scanned only when the script alone does not need
    // Java. A null event never forces the remote runner.
    if (requirementsChecker.requiresJava(script) || parametersRequiresJava(event)) {
      return getRemoteRunner();
    } else {
      return getLocalRunner();
    }
  }

  private boolean parametersRequiresJava(EventModel model) {
    if (model != null) {
      if (messageRequiresJava(model.getMessage())) {
        return true;
      }
      if (variablesRequiresJava(model)) {
        return true;
      }
    }
    return false;
  }

  private boolean variablesRequiresJava(EventModel model) {
    Map<String, TypedValueModel> variables = model.getVariables();
    // A null or empty variable map counts as not needing Java.
    if (variables != null && !variables.isEmpty()) {
      boolean anyRequiresJava = variables.entrySet().stream()
                                         .anyMatch((entry) -> this.isJavaBased(entry.getValue()));
      if (anyRequiresJava) {
        return true;
      }
    }
    return false;
  }

  private boolean messageRequiresJava(MessageModel message) {
    if (message != null) {
      TypedValueModel payload = message.getPayload();
      // Payload is checked before attributes, and either one alone is enough to choose the remote
      // runner.
      if (payload != null && isJavaBased(payload)) {
        return true;
      }
      TypedValueModel attributes = message.getAttributes();
      if (attributes != null && isJavaBased(attributes)) {
        return true;
      }
    }
    return false;
  }

  // A value is Java based when it is a DW script whose content needs Java to run
  private boolean isJavaBased(TypedValueModel typedValueModel) {
    DataTypeModel dataType = typedValueModel.getDataType();
    String mediaTypeModel = dataType.getMediaType();
    // Only the primary type and subtype are compared, so parameters are ignored. For example,
    // "application/dw; charset=UTF-16" matches and its bytes are decoded as UTF-16, while a value
    // with no charset is decoded with the platform default.
    MediaType mediaType = MediaType.parse(mediaTypeModel);
    Charset charset = mediaType.getCharset().orElseGet(Charset::defaultCharset);
    return DW_MEDIA_TYPE.equals(mediaType.getPrimaryType() + "/" + mediaType.getSubType()) &&
        (new WeaveRequirementsChecker()).requiresJava(new String(typedValueModel.getContent(), charset));
  }

  public DataWeaveRunner getLocalRunner() {
    return localRunner;
  }

  public DataWeaveRunner getRemoteRunner() {
    return remoteRunner;
  }
}
