/*
 * Reports whether the running installation is a nightly build; the DEFAULT instance always answers
 * false.
 */
package org.mule.tooling.osgi.services.installation;

public interface InstallationInformationProviderService {

  public static final InstallationInformationProviderService DEFAULT = new InstallationInformationProviderService() {

    @Override
    public boolean isNightlyBuild() {
      return false;
    }
  };

  boolean isNightlyBuild();
}
