// Stand-in for outside code: JSON form of an expression validation result.
package org.mule.runtime.api.el.persistence;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mule.runtime.api.el.ValidationResult;

public class ValidationResultJsonSerializer {

  private static final Pattern SUCCESS = Pattern.compile("\"success\"\\s*:\\s*(true|false)");
  private static final Pattern MESSAGE = Pattern.compile("\"errorMessage\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

  public String serialize(ValidationResult result) {
    StringBuilder json = new StringBuilder("{\"success\":").append(result.isSuccess());
    result.errorMessage().ifPresent(m -> json.append(",\"errorMessage\":\"")
        .append(m.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")).append('"'));
    return json.append('}').toString();
  }

  public ValidationResult deserialize(String json) {
    Matcher success = SUCCESS.matcher(json);
    if (!success.find()) {
      throw new IllegalArgumentException("Not a validation result: " + json);
    }
    if (Boolean.parseBoolean(success.group(1))) {
      return ValidationResult.success();
    }
    Matcher message = MESSAGE.matcher(json);
    return ValidationResult.failure(message.find() ? message.group(1).replace("\\n", "\n").replace("\\\"", "\"")
        .replace("\\\\", "\\") : null);
  }
}
