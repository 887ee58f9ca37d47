/*
 * Contract for reading a component's DataSense result, starting a reload, checking whether the
 * pending load has finished, and registering a callback for its result.
 */
package org.mule.tooling.ui.modules.core.metadata;

import java.util.function.Consumer;

import org.mule.tooling.client.api.ComponentDataSenseResult;

public interface IComponentDataSenseInfoProvider {

  ComponentDataSenseResult getComponentDataSenseResult();

  void reloadComponentDataSense();

  void thenAccept(Consumer<ComponentDataSenseResult> result);

  boolean isComponentDataSenseAvailable();

}
