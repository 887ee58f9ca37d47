// Stand-in for outside code: the usage-metering SDK (only the members the parts call).
package org.mule.metrics.api.meter;

import java.util.function.BiConsumer;

public interface Meter {

  String getName();

  default void forEachAttribute(BiConsumer<String, String> consumer) {}
}
