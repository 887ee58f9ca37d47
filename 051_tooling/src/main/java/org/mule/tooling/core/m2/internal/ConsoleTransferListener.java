/*
 * Logs transfer events: initiation, success and failure only as debug lines on standard output,
 * while a corrupted transfer goes through MavenCoreLog.error and so is reported whether or not
 * debugging is on.
 */
package org.mule.tooling.core.m2.internal;

import org.eclipse.aether.transfer.AbstractTransferListener;
import org.eclipse.aether.transfer.TransferEvent;

/**
 * Reports downloads and uploads of a session on the console (when Maven debugging is on) and failed transfers in
 * the log.
 */
class ConsoleTransferListener extends AbstractTransferListener {

  @Override
  public void transferInitiated(TransferEvent event) {
    // Only PUT counts as an upload; GET and existence checks are both reported as downloads.
    String verb = event.getRequestType() == TransferEvent.RequestType.PUT ? "Uploading" : "Downloading";
    MavenCoreLog.debug(verb + ": " + event.getResource().getRepositoryUrl() + event.getResource().getResourceName());
  }

  @Override
  public void transferSucceeded(TransferEvent event) {
    MavenCoreLog.debug("Transferred: " + event.getResource().getRepositoryUrl() + event.getResource().getResourceName() + " ("
        + event.getTransferredBytes() + " B)");
  }

  @Override
  public void transferFailed(TransferEvent event) {
    MavenCoreLog.debug("Transfer failed: " + event.getResource().getRepositoryUrl() + event.getResource().getResourceName()
        + ": " + event.getException());
  }

  @Override
  public void transferCorrupted(TransferEvent event) {
    // Unlike the other events, corruption is logged as an error together with its exception.
    MavenCoreLog.error("Corrupted transfer of " + event.getResource().getResourceName(), event.getException());
  }
}
