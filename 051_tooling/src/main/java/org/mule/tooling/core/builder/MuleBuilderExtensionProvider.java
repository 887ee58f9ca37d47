package org.mule.tooling.core.builder;

import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;

/**
 * A builder extension that can add a resource and a resource delta visitors to the project builder.
 */
public interface MuleBuilderExtensionProvider {

  
  /**
   * A visitor that will be called on full builds to be added to the visitors called when executing full builds.
   */
  public IResourceVisitor getResourceVisitor();


  /**
   * A visitor that will be called on builds to be added to the visitors called when executing incremental builds.
   */
  public IResourceDeltaVisitor getResourceDeltaVisitor();

  /**
   * Returns a cleaner delegate to be invoked when cleaning the project. 
   * 
   * @return the cleaner delegate to be invoked when cleaning the project, may be null
   */
  public ICleanerDelegate getCleanerDelegate();
}
