package com.garletia.cloudhub.client;

import com.garletia.ch.rest.model.Application;
import com.garletia.ch.rest.model.ApplicationStatusChange;
import com.garletia.ch.rest.model.ApplicationUpdateInfo;

import java.io.File;

/**
 * The calls on one application of the account.
 */
public interface CloudHubDomainConnectionI {

  Application retrieveApplication();

  /**
   * Uploads the application's archive; waits up to maxWaitTime milliseconds for the service to take it (0: doesn't
   * wait for more than the upload).
   */
  void deployApplication(File zipFile, long maxWaitTime);

  Application updateApplication(ApplicationUpdateInfo updateInfo);

  /** Asks for the state; waits up to maxWaitTime milliseconds for the application to reach it (0: doesn't wait). */
  void updateApplicationStatus(ApplicationStatusChange statusChange, long maxWaitTime);
}
