package org.mule.tooling.core.builder;

import org.eclipse.core.resources.IProject;

/**
 * What a builder extension removes from a project when the project is cleaned.
 */
public interface ICleanerDelegate {

  void clean(IProject project) throws Exception;
}
