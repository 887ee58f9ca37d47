/*
 * Pairs a failure message with the collector that raised it, reading the collector's name only
 * when getCollectorName is called.
 */
package org.mule.tooling.troubleshooting.collectors;

public class CollectorError {

  private Collector collector;
  private String message;

  public CollectorError(Collector collector, String message) {
    this.collector = collector;
    this.message = message;
  }

  public String getCollectorName() {
    return collector.getName();
  }

  public String getMessage() {
    return message;
  }

}
