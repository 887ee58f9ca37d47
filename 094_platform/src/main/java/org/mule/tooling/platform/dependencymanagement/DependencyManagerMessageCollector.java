/*
 * Gathers dependency manager messages in insertion order. getMessages returns the live list, so
 * entries added afterwards are still visible to a caller that holds it.
 */
package org.mule.tooling.platform.dependencymanagement;

import java.util.ArrayList;
import java.util.List;

public class DependencyManagerMessageCollector {

  private List<DependencyManagerMessage> messages = new ArrayList<>();

  public DependencyManagerMessageCollector() {
  }

  public void addMessage(DependencyManagerMessage message) {
    this.messages.add(message);
  }

  public List<DependencyManagerMessage> getMessages() {
    return messages;
  }
}
