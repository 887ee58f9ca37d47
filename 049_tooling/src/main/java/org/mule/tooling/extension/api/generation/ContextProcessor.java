/*
 * Contract for a step that processes a shared generation Context.
 */
package org.mule.tooling.extension.api.generation;

public interface ContextProcessor {

  void process(Context context);

}
