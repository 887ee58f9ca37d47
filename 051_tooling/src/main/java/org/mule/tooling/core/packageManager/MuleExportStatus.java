/*
 * Holds the outcome of an export as an immutable value made through its Builder. One of the
 * Builder's four setters picks the result kind and, in the same call, sets or clears the file and
 * the message. build() refuses to make a status until one of those setters has run. isOk()
 * compares the result with OK, and getExportedProject() wraps the file in an Optional, so callers
 * need no null check.
 */
package org.mule.tooling.core.packageManager;

import java.io.File;
import java.util.Optional;

/**
 * The outcome of exporting (packaging) a project: the exported file when it succeeded, else the kind of failure
 * and its message.
 */
public class MuleExportStatus {

  public enum MuleExportResult {
    OK, EXPORT_ERROR, IO_ERROR, CORE_ERROR
  }

  private final MuleExportResult result;
  private final File exportedProject;
  private final String errorMessage;

  private MuleExportStatus(MuleExportResult result, File exportedProject, String errorMessage) {
    this.result = result;
    this.exportedProject = exportedProject;
    this.errorMessage = errorMessage;
  }

  public static Builder builder() {
    return new Builder();
  }

  public boolean isOk() {
    return result == MuleExportResult.OK;
  }

  public MuleExportResult getResult() {
    return result;
  }

  public Optional<File> getExportedProject() {
    return Optional.ofNullable(exportedProject);
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public static class Builder {

    private MuleExportResult result;
    private File exportedProject;
    private String errorMessage;

    public Builder withSuccessfulResult(File exportedProject) {
      return with(MuleExportResult.OK, exportedProject, null);
    }

    public Builder withExportError(String message) {
      return with(MuleExportResult.EXPORT_ERROR, null, message);
    }

    public Builder withIOError(String message) {
      return with(MuleExportResult.IO_ERROR, null, message);
    }

    public Builder withCoreError(String message) {
      return with(MuleExportResult.CORE_ERROR, null, message);
    }

    /**
     * Each call overwrites all three fields, so the last setter wins: withIOError after
     * withSuccessfulResult leaves no file, and a failure never keeps a file from an earlier call.
     */
    private Builder with(MuleExportResult result, File exportedProject, String errorMessage) {
      this.result = result;
      this.exportedProject = exportedProject;
      this.errorMessage = errorMessage;
      return this;
    }

    public MuleExportStatus build() {
      // A fresh builder has a null result; failing here keeps every built status to one of the
      // four kinds.
      if (result == null) {
        throw new IllegalStateException("The export result was not set");
      }
      return new MuleExportStatus(result, exportedProject, errorMessage);
    }
  }
}
