package org.mule.tooling.core.m2;

/**
 * Replaces the ${...} property references of a text with the values of a pom's properties.
 */
public interface IMavenPropertyResolver {

  String resolveProperties(String text);
}
