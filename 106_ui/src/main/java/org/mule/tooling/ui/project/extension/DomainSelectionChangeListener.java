package org.mule.tooling.ui.project.extension;

import java.util.Optional;

import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;

/**
 * Contract for listeners contributed through the org.mule.tooling.ui.domainselection extension
 * point. They are reached through DomainSelectionChangeExtension.getListener. Any of the Optional
 * arguments may be empty.
 */
public interface DomainSelectionChangeListener {

  /**
   * Apply operations after a domain selection has changed for a given application.
   *
   * @param event                          the information about what the user selected.
   * @param applicationProject             the application project which domain changes.
   * @param previousDomain                 The previous domain selected. Might be empty if no domain was selected.
   * @param previouslySelectedDependency   The previously selected domain dependency.
   * @param newlySelectedDependencyFromModel The newly selected domain from the model.
   */
  void domainSelectionChanged(SelectionChangedEvent event, IMuleApplicationProject applicationProject,
                                     Optional<IMuleDomain> previousDomain,
                                     Optional<MavenDependency> previouslySelectedDependency,
                                     Optional<IMuleDomain> newlySelectedDependencyFromModel);
}
