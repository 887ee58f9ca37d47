/*
 * Pairs each region constant with a display name, e.g. EU gives "Europe".
 */
package org.mule.tooling.core.auth;

public enum RegionConstants {
  USA("USA"), EU("Europe"), OTHER("Other");

  private String region;

  RegionConstants(String region) {
    this.region = region;
  }

  public String getRegion() {
    return region;
  }
}
