package org.mule.tooling.dfl.ui.engine;

import java.nio.charset.Charset;

/**
 * The outcome of validating, running or previewing a script with an engine of the older generation: its result and
 * charset, or the failure's message and, for an error the engine places, where it starts and ends in the script. An
 * empty one (made with no factory) is neither.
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
