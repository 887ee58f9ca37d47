/*
 * Holds one dependency management problem: its severity, text, character range, line, and an open
 * map of extra attributes that the file-based manager copies onto workspace markers. The two
 * static factories build error messages placed at offset and line zero, for cases that have no
 * location in the file.
 */
package org.mule.tooling.platform.dependencymanagement;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;

public class DependencyManagerMessage {

  /**
   * Key under which dependencyFileDescriptorNotFound stores the missing path among the extra
   * attributes. The reporter copies it onto the marker under this same name.
   */
  public static String PATH_PROPERTY = "PATH";
  private int severity;
  private String message;
  private int startOffset;
  private int endOffset;
  private int lineNumber;
  private Map<String, Object> additionalOptions;

  public DependencyManagerMessage(int severity, String message, int startOffset, int endOffset, int lineNumber) {
    this(severity, message, startOffset, endOffset, lineNumber, new HashMap<>());
  }

  public DependencyManagerMessage(int severity, String message, int startOffset, int endOffset, int lineNumber, Map<String, Object> additionalOptions) {
    this.severity = severity;
    this.message = message;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.lineNumber = lineNumber;
    this.additionalOptions = additionalOptions;
  }

  public Map<String, Object> getAdditionalOptions() {
    return additionalOptions;
  }

  public int getSeverity() {
    return severity;
  }

  public String getMessage() {
    return message;
  }

  public int getStartOffset() {
    return startOffset;
  }

  public int getEndOffset() {
    return endOffset;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public static DependencyManagerMessage dependencyFileDescriptorNotFound(String filePath) {
    HashMap<String, Object> additionalOptions = new HashMap<>();
    additionalOptions.put(PATH_PROPERTY, filePath);
    return new DependencyManagerMessage(IMarker.SEVERITY_ERROR, "File: '" + filePath + "' was not found and is required for the dependency management.", 0, 0, 0, additionalOptions);
  }

  /**
   * Wraps an exception as an error with no location and an empty attribute map. The text is
   * whatever getMessage returns, which can be null for exceptions created without a message.
   */
  public static  DependencyManagerMessage  fromException(Exception e) {
    return new DependencyManagerMessage(IMarker.SEVERITY_ERROR, e.getMessage(), 0, 0, 0, new HashMap<>());
  }
}
