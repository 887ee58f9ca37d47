// Stand-in for outside code: org.mule.runtime.api.bulk.BulkItem.
package org.mule.runtime.api.bulk;

import java.util.Optional;

/** Outcome of one item of a bulk operation. */
public final class BulkItem<T> {

  private final String id;
  private final boolean successful;
  private final T payload;
  private final String message;
  private final String statusCode;
  private final Exception exception;

  private BulkItem(BulkItemBuilder<T> b) {
    id = b.recordId;
    successful = b.successful;
    payload = b.payload;
    message = b.message;
    statusCode = b.statusCode;
    exception = b.exception;
  }

  public static <T> BulkItemBuilder<T> builder() {
    return new BulkItemBuilder<>();
  }

  public Optional<String> getId() {
    return Optional.ofNullable(id);
  }

  public boolean isSuccessful() {
    return successful;
  }

  public T getPayload() {
    return payload;
  }

  public String getMessage() {
    return message;
  }

  public String getStatusCode() {
    return statusCode;
  }

  public Optional<Exception> getException() {
    return Optional.ofNullable(exception);
  }

  public static final class BulkItemBuilder<T> {

    private String recordId;
    private boolean successful;
    private T payload;
    private String message;
    private String statusCode;
    private Exception exception;

    public BulkItemBuilder<T> setRecordId(String recordId) {
      this.recordId = recordId;
      return this;
    }

    public BulkItemBuilder<T> setSuccessful(boolean successful) {
      this.successful = successful;
      return this;
    }

    public BulkItemBuilder<T> setPayload(T payload) {
      this.payload = payload;
      return this;
    }

    public BulkItemBuilder<T> setMessage(String message) {
      this.message = message;
      return this;
    }

    public BulkItemBuilder<T> setStatusCode(String statusCode) {
      this.statusCode = statusCode;
      return this;
    }

    public BulkItemBuilder<T> setException(Exception exception) {
      this.exception = exception;
      return this;
    }

    public BulkItem<T> build() {
      return new BulkItem<>(this);
    }
  }
}
