/*
 * An immutable DataWeave execution error with an optional start index, start line, end index and
 * message, each held as an Optional. Its private-constructor builder, reached through builder(),
 * leaves unset parts empty.
 */
package org.mule.tooling.client;

import java.util.Optional;

import org.mule.tooling.client.api.DataWeaveExecutionError;

public class ToolingDataWeaveExecutionError implements DataWeaveExecutionError {

  private final Optional<Integer> startIndex;
  private final Optional<Integer> startLine;
  private final Optional<Integer> endIndex;
  private final Optional<String> message;

  public ToolingDataWeaveExecutionError(Optional<Integer> startIndex,
                                        Optional<Integer> startLine,
                                        Optional<Integer> endIndex,
                                        Optional<String> message) {
    this.startIndex = startIndex;
    this.startLine = startLine;
    this.endIndex = endIndex;
    this.message = message;
  }

  @Override
  public Optional<Integer> getStartIndex() {
    return startIndex;
  }

  @Override
  public Optional<Integer> getStartLine() {
    return startLine;
  }

  @Override
  public Optional<Integer> getEndIndex() {
    return endIndex;
  }

  @Override
  public Optional<String> getMessage() {
    return message;
  }


  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {

    /**
     * All parts default to empty, so a builder with only a message, as the response code uses,
     * yields empty positions.
     */
    private Optional<Integer> startIndex = Optional.empty();
    private Optional<Integer> startLine = Optional.empty();
    private Optional<Integer> endIndex = Optional.empty();
    private Optional<String> message = Optional.empty();

    private Builder() {};

    public ToolingDataWeaveExecutionError build() {
      return new ToolingDataWeaveExecutionError(startIndex, startLine, endIndex, message);
    }

    /**
     * The int parameter is autoboxed, so once set a position is always present; there is no way to
     * clear it again.
     */
    public Builder withStartIndex(int startIndex) {
      this.startIndex = Optional.of(startIndex);
      return this;
    }

    public Builder withStartLine(int startLine) {
      this.startLine = Optional.of(startLine);
      return this;
    }

    public Builder withEndIndex(int endIndex) {
      this.endIndex = Optional.of(endIndex);
      return this;
    }

    /**
     * ofNullable turns a null message into an empty Optional instead of throwing, so an exception
     * with no message still yields a valid error.
     */
    public Builder withMessage(String message) {
      this.message = Optional.ofNullable(message);
      return this;
    }

  }

}
