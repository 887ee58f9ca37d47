package com.garletia.agent.domain.tooling.dataweave.model;

/**
 * A DataWeave script to run for a preview, with its input event and a timeout in milliseconds (0: none).
 */
public class PreviewRequest {

  private String script;
  private long timeout;
  private Event event;

  public PreviewRequest() {}

  public PreviewRequest(String script, long timeout, Event event) {
    this.script = script;
    this.timeout = timeout;
    this.event = event;
  }

  public String getScript() {
    return script;
  }

  public long getTimeout() {
    return timeout;
  }

  public Event getEvent() {
    return event;
  }
}
