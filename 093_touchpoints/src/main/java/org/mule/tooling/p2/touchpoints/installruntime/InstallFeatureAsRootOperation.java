/*
 * An install operation that builds its own profile change request. It adds each unit to install
 * and marks it with the root type profile property, then writes the request into the field named
 * request on ProfileChangeOperation by reflection. setField finds that field with
 * searchFieldByName, which walks up the superclass chain, and opens access only for the write. The
 * constructor keeps the profile and agent that computeProfileChangeRequest later uses to reach the
 * planner.
 */
package org.mule.tooling.p2.touchpoints.installruntime;

import java.lang.reflect.Field;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.InstallOperation;
import org.eclipse.equinox.p2.operations.ProfileChangeOperation;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.planner.IPlanner;
import org.eclipse.equinox.p2.planner.IProfileChangeRequest;
import org.mule.tooling.p2.touchpoints.TouchpointsActivator;

@SuppressWarnings("restriction")
public class InstallFeatureAsRootOperation extends InstallOperation {

  private static final String REQUEST_FIELD_NAME = "request";
  private final IProfile profile;
  private final IProvisioningAgent provisioningAgent;

  public InstallFeatureAsRootOperation(IProfile profile, IProvisioningAgent provisioningAgent, Collection<IInstallableUnit> toInstall, ProvisioningSession session) {
    super(session, toInstall);
    this.profile = profile;
    this.provisioningAgent = provisioningAgent;
  }

  @Override
  protected void computeProfileChangeRequest(MultiStatus status, IProgressMonitor monitor) {
    // The planner is fetched from the agent on each computation, and the request it creates starts
    // from the stored profile's current state.
    IPlanner planner = (IPlanner) this.provisioningAgent.getService(IPlanner.SERVICE_NAME);
    IProfileChangeRequest request = planner.createChangeRequest(this.profile);
    // One unit of work per unit to install, so the monitor reaches its total after the loop; for
    // example, three units give three worked(1) calls.
    SubMonitor submonitor = SubMonitor.convert(monitor, "", this.toInstall.size()); // $NON-NLS-1$
    for (IInstallableUnit entryToInstall : this.toInstall) {
      request.add(entryToInstall);
      request.setInstallableUnitProfileProperty(entryToInstall, "org.eclipse.equinox.p2.type.root", Boolean.toString(true));
      submonitor.worked(1);
    }
    setRequest(request);
    submonitor.done();
  }

  private void setRequest(IProfileChangeRequest request) {
    setField(ProfileChangeOperation.class, this, REQUEST_FIELD_NAME, request);
  }

  private static void setField(Class<?> type, Object object, String fieldName, Object value) {
    try {
      Field field = InstallFeatureAsRootOperation.searchFieldByName(type, fieldName);
      if (field == null)
        throw new IllegalArgumentException("Could not find field " + fieldName + " in class " + type.getCanonicalName());

      // Accessibility is reset in the finally block, so the Field is left as it was found even if
      // set throws.
      boolean originallyAccessible = field.isAccessible();
      if (!originallyAccessible) {
        field.setAccessible(true);
      }
      try {
        field.set(object, value);
      } finally {
        if (!originallyAccessible) {
          field.setAccessible(false);
        }
      }
    } catch (IllegalArgumentException | IllegalAccessException e) {
      // A missing field and an access failure are both logged and then rethrown unchecked, so
      // computeProfileChangeRequest ends with a RuntimeException.
      TouchpointsActivator.logError("Error setting field " + fieldName + " in class " + type.getCanonicalName(), e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns null if no class up to Object declares the field. A SecurityException is logged and
   * rethrown, not treated as the field being absent.
   */
  private static Field searchFieldByName(Class<?> className, String fieldName) {
    Field declaredField = null;
    try {
      declaredField = className.getDeclaredField(fieldName);
    } catch (SecurityException e) {
      TouchpointsActivator.logError("Error while using reflection over " + className.getName(), e);
      throw new RuntimeException(e);
    } catch (NoSuchFieldException e) {
      // Ignore exception and search in super class
    }

    if (declaredField == null && className.getSuperclass() != null) {
      return searchFieldByName(className.getSuperclass(), fieldName);
    } else {
      return declaredField;
    }
  }
}
