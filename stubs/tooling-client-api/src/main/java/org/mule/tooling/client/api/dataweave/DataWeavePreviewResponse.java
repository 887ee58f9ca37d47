// Stand-in for outside code: org.mule.tooling.client.api.dataweave.DataWeavePreviewResponse, with the members its callers use.
package org.mule.tooling.client.api.dataweave;

import java.io.Serializable;

/** The outcome of a preview: the result as text in its media type, or the error that stopped it. */
public class DataWeavePreviewResponse implements Serializable {

  private String result;
  private String mediaType;
  private boolean valid;
  private String errorMessage;

  public static Builder builder() {
    return new Builder();
  }

  public String getResult() {
    return result;
  }

  public String getMediaType() {
    return mediaType;
  }

  public boolean isValid() {
    return valid;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public static class Builder {

    private final DataWeavePreviewResponse response = new DataWeavePreviewResponse();

    public Builder result(String result) {
      response.result = result;
      return this;
    }

    public Builder mediaType(String mediaType) {
      response.mediaType = mediaType;
      return this;
    }

    public Builder valid(boolean valid) {
      response.valid = valid;
      return this;
    }

    public Builder errorMessage(String errorMessage) {
      response.errorMessage = errorMessage;
      return this;
    }

    public DataWeavePreviewResponse build() {
      return response;
    }
  }
}
