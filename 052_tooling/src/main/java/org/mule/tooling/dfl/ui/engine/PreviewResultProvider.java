package org.mule.tooling.dfl.ui.engine;

import java.nio.charset.Charset;

/**
 * The outcome of validating, running or previewing a script on an older runtime's engine: success with the result
 * and its charset, or failure with the engine's message and, for an execution error, the span of the script it
 * points at. A new provider is a failure with no message.
 */
public class PreviewResultProvider {

  private boolean success;
  private Object result;
  private Charset charset;
  private String exceptionMessage;
  private boolean executionException;
  private int startIndex = -1;
  private int endIndex = -1;

  public static PreviewResultProvider createSuccess() {
    PreviewResultProvider provider = new PreviewResultProvider();
    provider.success = true;
    return provider;
  }

  public static PreviewResultProvider createFailure() {
    return new PreviewResultProvider();
  }

  public void setResult(Object result) {
    this.result = result;
  }

  public void setCharset(Charset charset) {
    this.charset = charset;
  }

  public void setExceptionMessage(String exceptionMessage) {
    this.exceptionMessage = exceptionMessage;
  }

  public void setExecutionException(boolean executionException) {
    this.executionException = executionException;
  }

  public void setStartIndex(int startIndex) {
    this.startIndex = startIndex;
  }

  public void setEndIndex(int endIndex) {
    this.endIndex = endIndex;
  }
}
