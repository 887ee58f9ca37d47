// Stand-in for outside code: org.mule.tooling.client.api.component.location.SourceCodeLocation, with the members its callers use.
package org.mule.tooling.client.api.component.location;

import java.io.Serializable;

/** Where an element stands in its configuration file; a position not known is null. */
public class SourceCodeLocation implements Serializable {

  private final String fileName;
  private final Integer startLine;
  private final Integer endLine;
  private final Integer startColumn;
  private final Integer endColumn;

  public SourceCodeLocation(String fileName, Integer startLine, Integer endLine, Integer startColumn, Integer endColumn) {
    this.fileName = fileName;
    this.startLine = startLine;
    this.endLine = endLine;
    this.startColumn = startColumn;
    this.endColumn = endColumn;
  }

  public String getFileName() {
    return fileName;
  }

  public Integer getStartLine() {
    return startLine;
  }

  public Integer getEndLine() {
    return endLine;
  }

  public Integer getStartColumn() {
    return startColumn;
  }

  public Integer getEndColumn() {
    return endColumn;
  }
}
