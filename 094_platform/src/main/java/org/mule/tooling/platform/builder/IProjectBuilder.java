/*
 * Project component that installs a project locally, taking a progress monitor and returning a
 * ProjectBuilderResult.
 */
package org.mule.tooling.platform.builder;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.platform.component.IProjectComponent;

public interface IProjectBuilder extends IProjectComponent {

  ProjectBuilderResult installLocal(IProgressMonitor progressMonitor);

}
