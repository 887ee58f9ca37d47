package org.mule.extension.salesforce.api.utility;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * Ids of the records updated in a time span and the latest date covered.
 */
public class GetUpdatedResult implements Serializable {

  private static final long serialVersionUID = 1L;

  private String[] ids;
  private LocalDateTime latestDateCovered;

  public String[] getIds() {
    return ids;
  }

  public void setIds(String[] ids) {
    this.ids = ids;
  }

  public LocalDateTime getLatestDateCovered() {
    return latestDateCovered;
  }

  public void setLatestDateCovered(LocalDateTime latestDateCovered) {
    this.latestDateCovered = latestDateCovered;
  }
}
