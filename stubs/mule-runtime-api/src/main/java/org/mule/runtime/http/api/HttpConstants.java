// Stand-in for outside code: org.mule.runtime.http.api.HttpConstants, with the members its callers use.
package org.mule.runtime.http.api;

public final class HttpConstants {

  private HttpConstants() {
  }

  public enum Method {
    GET, POST, PUT, PATCH, DELETE, HEAD, OPTIONS
  }

  /**
   * This stub lists only eleven statuses, while Mule's HttpStatus defines more codes, such as
   * redirects.
   */
  public enum HttpStatus {
    OK(200, "OK"), CREATED(201, "Created"), ACCEPTED(202, "Accepted"), NO_CONTENT(204, "No Content"),
    BAD_REQUEST(400, "Bad Request"), UNAUTHORIZED(401, "Unauthorized"), FORBIDDEN(403, "Forbidden"),
    NOT_FOUND(404, "Not Found"), METHOD_NOT_ALLOWED(405, "Method Not Allowed"),
    INTERNAL_SERVER_ERROR(500, "Internal Server Error"), SERVICE_UNAVAILABLE(503, "Service Unavailable");

    private final int statusCode;
    private final String reasonPhrase;

    HttpStatus(int statusCode, String reasonPhrase) {
      this.statusCode = statusCode;
      this.reasonPhrase = reasonPhrase;
    }

    public int getStatusCode() {
      return statusCode;
    }

    public String getReasonPhrase() {
      return reasonPhrase;
    }

    public static String getReasonPhraseForStatusCode(int code) {
      for (HttpStatus status : values()) {
        if (status.statusCode == code) {
          return status.reasonPhrase;
        }
      }
      return "";
    }
  }
}
