/*
 * Holds the first and optionally last DataSense job of a propagation. getLast falls back to the
 * first job when only one was given, so a holder built with one job returns it for both ends.
 */
package org.mule.tooling.messageflow.dialog;

import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.metadata.datasense.DataSenseJob;

public class PropagationJobsHolder {

  private DataSenseJob first;
  private DataSenseJob last;
  private PropagationInfo cachingFirst;

  public PropagationJobsHolder(DataSenseJob first, DataSenseJob last) {
    this.first = first;
    this.last = last;
  }

  public PropagationJobsHolder(DataSenseJob first) {
    this.first = first;
  }

  public DataSenseJob getFirst() {
    return first;
  }

  public DataSenseJob getLast() {
    return last != null ? last : first;
  }
}
