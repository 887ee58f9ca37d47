/*
 * Turns a tooling preview request into the agent's request model, lets a subclass send it to a
 * runtime, and copies the agent's answer back into a tooling response. The conversion tolerates
 * null at each level: a missing event, variables map, message or value stays null. Content bytes
 * are Base64 encoded, and only the media type of a value's data type is kept.
 */
package org.mule.tooling.client.internal.dataweave;

import static java.util.stream.Collectors.toMap;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.tooling.client.api.dataweave.DataWeavePreviewRequest;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewResponse;
import org.mule.tooling.event.model.EventModel;
import org.mule.tooling.event.model.MessageModel;
import org.mule.tooling.event.model.TypedValueModel;

import com.garletia.agent.domain.tooling.dataweave.model.Event;
import com.garletia.agent.domain.tooling.dataweave.model.Message;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewRequest;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewResponse;
import com.garletia.agent.domain.tooling.dataweave.model.TypedValue;

/**
 * Runs a preview on the runtime that has the artifact deployed, through the agent: the event's values travel as Base64
 * text in their media types, which the agent decodes.
 */
abstract class RemoteRunner implements DataWeaveRunner {

  @Override
  public DataWeavePreviewResponse execute(DataWeavePreviewRequest parameters) {
    // The script and timeout pass through unchanged; only the event is converted before the
    // subclass's run is called.
    PreviewResponse response = run(new PreviewRequest(parameters.getScript(), parameters.getRequestTimeout(),
                                                      toEvent(parameters.getEvent())));
    return DataWeavePreviewResponse.builder().valid(response.isValid()).result(response.getResult())
        .mediaType(response.getMediaType()).errorMessage(response.getErrorMessage()).build();
  }

  protected abstract PreviewResponse run(PreviewRequest request);

  private static Event toEvent(EventModel event) {
    if (event == null) {
      return null;
    }
    // Collected into a LinkedHashMap so the variables keep the source map's iteration order; a
    // null variables map stays null rather than becoming empty.
    Map<String, TypedValue> variables = event.getVariables() == null ? null
        : event.getVariables().entrySet().stream()
            .collect(toMap(Map.Entry::getKey, entry -> toTypedValue(entry.getValue()), (a, b) -> b, LinkedHashMap::new));
    MessageModel message = event.getMessage();
    return new Event(variables, message == null ? null
        : new Message(toTypedValue(message.getPayload()), toTypedValue(message.getAttributes())));
  }

  private static TypedValue toTypedValue(TypedValueModel value) {
    if (value == null) {
      return null;
    }
    // For example, content bytes 0x68 0x69 travel as "aGk=". A value with no content, or no data
    // type, still keeps its other field.
    return new TypedValue(value.getContent() == null ? null : Base64.getEncoder().encodeToString(value.getContent()),
                          value.getDataType() == null ? null : value.getDataType().getMediaType());
  }
}
