// Stand-in for outside code: org.mule.tooling.client.api.extension.model.ErrorModelBuilder, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

/** Builds an {@link ErrorModel} of a type and namespace, handleable unless said, with an optional parent. */
public final class ErrorModelBuilder {

  private final String type;
  private final String namespace;
  private ErrorModel parent;

  private ErrorModelBuilder(String type, String namespace) {
    this.type = type;
    this.namespace = namespace;
  }

  public static ErrorModelBuilder newError(String type, String namespace) {
    return new ErrorModelBuilder(type, namespace);
  }

  public ErrorModelBuilder withParent(ErrorModel parent) {
    this.parent = parent;
    return this;
  }

  public ErrorModel build() {
    return new ErrorModel(namespace, type, true, parent);
  }
}
