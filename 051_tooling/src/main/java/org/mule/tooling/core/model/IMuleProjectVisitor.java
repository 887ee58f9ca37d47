/*
 * Dispatches on project kind; implementations may skip policy projects, which are ignored by
 * default.
 */
package org.mule.tooling.core.model;

public interface IMuleProjectVisitor {

  void visit(IMuleDomainProject domainProject);

  void visit(IMuleApplicationProject applicationProject);

  default void visit(IMuleCustomPolicyProject policyProject) {
  }

}
