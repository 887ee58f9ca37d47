// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.metadata.descriptor;

public final class ComponentMetadataDescriptor<T> {

  private final T model;

  public ComponentMetadataDescriptor(T model) {
    this.model = model;
  }

  public T getModel() {
    return model;
  }
}
