// Stand-in for outside code: the API kit's scaffolding outcome (the Mule files written, or the errors).
package org.mule.apikit;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class ScaffoldingResult {

  /** One scaffolding error; its cause is the message. */
  public static class Error {

    private final String cause;

    public Error(String cause) {
      this.cause = cause;
    }

    public String cause() {
      return cause;
    }
  }

  private final Map<String, InputStream> generatedMuleXmls;
  private final List<Error> errors;

  public ScaffoldingResult(Map<String, InputStream> generatedMuleXmls, List<Error> errors) {
    this.generatedMuleXmls = generatedMuleXmls;
    this.errors = errors;
  }

  public boolean success() {
    return errors.isEmpty();
  }

  public List<Error> errors() {
    return errors;
  }

  public Map<String, InputStream> generatedMuleXmls() {
    return generatedMuleXmls;
  }
}
