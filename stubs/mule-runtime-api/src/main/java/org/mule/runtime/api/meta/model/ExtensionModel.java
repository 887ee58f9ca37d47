// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.meta.model;

public interface ExtensionModel {

  String getName();

  String getVersion();

  String getVendor();
}
