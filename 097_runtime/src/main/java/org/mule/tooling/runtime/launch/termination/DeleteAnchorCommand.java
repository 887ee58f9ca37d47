/*
 * Deletes each anchor file in the list while the runtime is alive. Absent files are skipped and
 * I/O errors are ignored, so the step always reports DONE.
 */
package org.mule.tooling.runtime.launch.termination;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class DeleteAnchorCommand extends BaseTerminationCommand {

  private final List<Path> anchorPaths;

  public DeleteAnchorCommand(List<Path> anchorPaths) {
    this.anchorPaths = anchorPaths;
  }

  @Override
  protected TerminationStatus doExecute() {
    for (Path anchorPath : anchorPaths) {
      try {
        Files.deleteIfExists(anchorPath);
      } catch (IOException e) {
      }
    }
    return TerminationStatus.DONE;
  }

  @Override
  public String toString() {
    return "DeleteAnchorCommand [anchorPaths=" + this.anchorPaths.toString() + "]";
  }
}
