// Stand-in for outside code: the runtime's application declaration model.
package org.mule.runtime.app.declaration.api;

/** An element declared at the top of an artifact and referred to by its ref name. */
public interface GlobalElementDeclaration {

  String getRefName();

  void setRefName(String refName);

  String getName();

  String getDeclaringExtension();
}
