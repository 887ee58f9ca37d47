// Stand-in for outside code: org.mule.tooling.client.api.dataweave.DataWeavePreviewRequest, with the members its callers use.
package org.mule.tooling.client.api.dataweave;

import java.io.Serializable;

import org.mule.tooling.event.model.EventModel;

/** A script to preview, the event it runs against and how long it may take (milliseconds, -1 for no limit). */
public class DataWeavePreviewRequest implements Serializable {

  private String script;
  private EventModel event;
  private long requestTimeout = -1;

  public static Builder builder() {
    return new Builder();
  }

  public String getScript() {
    return script;
  }

  public EventModel getEvent() {
    return event;
  }

  public long getRequestTimeout() {
    return requestTimeout;
  }

  public static class Builder {

    private final DataWeavePreviewRequest request = new DataWeavePreviewRequest();

    public Builder script(String script) {
      request.script = script;
      return this;
    }

    public Builder event(EventModel event) {
      request.event = event;
      return this;
    }

    public Builder requestTimeout(long requestTimeout) {
      request.requestTimeout = requestTimeout;
      return this;
    }

    public DataWeavePreviewRequest build() {
      return request;
    }
  }
}
