/*
 * Contract for code that receives a validation result once it is available.
 */
package org.mule.tooling.core.requirement;

public interface ValidationCallback<T> {
  void run(T result);
}
