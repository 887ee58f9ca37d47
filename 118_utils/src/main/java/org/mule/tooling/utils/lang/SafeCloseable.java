/*
 * Narrows AutoCloseable so that close throws no checked exception.
 */
package org.mule.tooling.utils.lang;

public interface SafeCloseable extends AutoCloseable {

  @Override
  public void close();
}
