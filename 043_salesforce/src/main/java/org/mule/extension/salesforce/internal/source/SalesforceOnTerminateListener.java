package org.mule.extension.salesforce.internal.source;

/**
 * This is called once a source terminates, for work that must happen at that point.
 */
public interface SalesforceOnTerminateListener {

  /**
   * Called when the source terminates.
   */
  void onTerminate();

}
