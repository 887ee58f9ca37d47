package org.mule.tooling.messageflow.dialog;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The hosts of the property dialogs that are open, the one opened last first: a dialog opened from another one (a
 * global element created from a node's dialog) is on top of it while it is open.
 */
public final class DialogStack {

  private static final Deque<ISimpleHost> HOSTS = new ArrayDeque<>();

  private DialogStack() {}

  public static synchronized void register(ISimpleHost host) {
    HOSTS.push(host);
  }

  public static synchronized void unregister(ISimpleHost host) {
    HOSTS.remove(host);
  }

  /**
   * The open dialogs' hosts, the one opened last at index 0; empty when no dialog is open.
   */
  public static synchronized ISimpleHost[] getAllHosts() {
    return HOSTS.toArray(new ISimpleHost[0]);
  }
}
