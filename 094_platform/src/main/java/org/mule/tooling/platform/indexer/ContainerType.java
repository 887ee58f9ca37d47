/*
 * Origin of indexed content: handles() filters Project content but accepts Jar content.
 */
package org.mule.tooling.platform.indexer;

public enum ContainerType {
  Project, Jar;
}
