/*
 * The result of a preview, with no setters of its own; only the nested Builder fills its fields,
 * and it writes straight into the one instance it created. build returns that same instance every
 * time. A setter called after build therefore changes a response that has already been handed out.
 */
package com.garletia.agent.domain.tooling.dataweave.model;

/**
 * The outcome of a preview: the rendered result and its media type, or the script's error.
 */
public class PreviewResponse {

  private boolean valid;
  private String result;
  private String mediaType;
  private String errorMessage;

  public boolean isValid() {
    return valid;
  }

  public String getResult() {
    return result;
  }

  public String getMediaType() {
    return mediaType;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  /**
   * Builds a {@link PreviewResponse}.
   */
  public static class Builder {

    private final PreviewResponse response = new PreviewResponse();

    public Builder setValid(boolean valid) {
      response.valid = valid;
      return this;
    }

    public Builder setResult(String result) {
      response.result = result;
      return this;
    }

    public Builder setMediaType(String mediaType) {
      response.mediaType = mediaType;
      return this;
    }

    public Builder setErrorMessage(String errorMessage) {
      response.errorMessage = errorMessage;
      return this;
    }

    public PreviewResponse build() {
      return response;
    }
  }
}
