/*
 * An immutable Response holding a status code, a content type and a body kept as text. The json
 * factory serializes any object into the body with the shared Gson, and text stores the string as
 * given. getBody reverses this by parsing the body into the requested type.
 */
package com.garletia.agent.handlers;

import com.garletia.agent.transport.Response;
import com.google.gson.Gson;

/**
 * A response read from or written to the agent's wire: a status and a text body (JSON when so typed).
 */
public class ExternalResponse implements Response {

  private static final Gson GSON = new Gson();

  private final int code;
  private final String contentType;
  private final String body;

  public ExternalResponse(int code, String contentType, String body) {
    this.code = code;
    this.contentType = contentType;
    this.body = body;
  }

  public static ExternalResponse json(int code, Object body) {
    return new ExternalResponse(code, "application/json", GSON.toJson(body));
  }

  public static ExternalResponse text(int code, String body) {
    return new ExternalResponse(code, "text/plain", body);
  }

  @Override
  public String getContentType() {
    return contentType;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getBody(Class<T> type) {
    // A null body, or a request for String, skips Gson so that plain-text bodies are never parsed
    // as JSON.
    if (body == null || type == String.class) {
      return (T) body;
    }
    return GSON.fromJson(body, type);
  }

  @Override
  public int getCode() {
    return code;
  }
}
