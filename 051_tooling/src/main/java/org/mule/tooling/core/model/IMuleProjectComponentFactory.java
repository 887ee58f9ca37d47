/*
 * Creates per-project components and states the type each one is registered under.
 */
package org.mule.tooling.core.model;

public interface IMuleProjectComponentFactory {

  Class<? extends IMuleProjectComponent> type();

  IMuleProjectComponent create(IMuleProject project);
}
