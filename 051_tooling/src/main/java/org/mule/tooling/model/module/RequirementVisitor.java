/*
 * Visitor with one callback per requirement kind: required jar, required native library and
 * required alternatives.
 */
package org.mule.tooling.model.module;

public interface RequirementVisitor {
  void visitRequiredJar(RequiredJar requiredJar);

  void visitRequiredNativeLib(RequiredNativeLibrary requiredNativeLibrary);

  void visitRequiredAlternatives(RequiredAlternatives requiredAlternatives);
}
