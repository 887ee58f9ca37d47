/*
 * Runs one user's organization lookup on a job thread and keeps the list for callers to read once
 * the job has finished. The field starts as an empty list and is volatile, so a thread that sees
 * the job done reads the fetched list and never null before the first run.
 */
package org.mule.tooling.ui.authentication.widgets;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.Organization;
import org.mule.tooling.ui.authentication.AuthenticationActivator;
import org.mule.tooling.ui.authentication.provider.OrganizationProvider;

/**
 * Fetches the organizations of a user in the background; they are read with {@link #getOrganizations()} once the job
 * is done with an OK result.
 */
public class FetchOrganizationsJob extends Job {

  private final AuthUser user;
  private final OrganizationProvider provider;
  private volatile List<Organization> organizations = Collections.emptyList();

  public FetchOrganizationsJob(String name, AuthUser user, OrganizationProvider provider) {
    super(name);
    this.user = user;
    this.provider = provider;
  }

  @Override
  protected IStatus run(IProgressMonitor monitor) {
    try {
      organizations = provider.getOrganizations(user);
      return Status.OK_STATUS;
    } catch (RuntimeException e) {
      return new Status(IStatus.ERROR, AuthenticationActivator.PLUGIN_ID, "Could not fetch the organizations", e);
    }
  }

  public List<Organization> getOrganizations() {
    return organizations;
  }
}
