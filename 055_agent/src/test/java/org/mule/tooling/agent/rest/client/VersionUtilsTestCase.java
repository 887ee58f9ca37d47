/*
 * Pins how SNAPSHOT qualifiers order against releases and against each other, using Hamcrest
 * equalTo on the boolean result.
 */
package org.mule.tooling.agent.rest.client;

import static org.hamcrest.core.IsEqual.equalTo;
import static org.junit.Assert.assertThat;

import org.junit.Test;

public class VersionUtilsTestCase {

  @Test
  public void compareSnapshotVsRelease() {
    assertThat(VersionUtils.isVersionGreaterOrEqualThan("4.1.5-SNAPSHOT", "4.1.5"), equalTo(false));
  }

  @Test
  public void compareReleaseVsSnapshot() {
    // Against a SNAPSHOT minimum, the plain release with the same numbers is accepted, the mirror
    // of compareSnapshotVsRelease; 4.1.4 is still too low.
    assertThat(VersionUtils.isVersionGreaterOrEqualThan("4.1.4", "4.1.5-SNAPSHOT"), equalTo(false));
    assertThat(VersionUtils.isVersionGreaterOrEqualThan("4.1.5", "4.1.5-SNAPSHOT"), equalTo(true));
    assertThat(VersionUtils.isVersionGreaterOrEqualThan("4.1.6", "4.1.5-SNAPSHOT"), equalTo(true));
  }

  @Test
  public void compareSnapshotVsSnapshot() {
    assertThat(VersionUtils.isVersionGreaterOrEqualThan("4.1.4-SNAPSHOT", "4.1.5-SNAPSHOT"), equalTo(false));
    // Two identical SNAPSHOT versions compare as equal, so the check passes.
    assertThat(VersionUtils.isVersionGreaterOrEqualThan("4.1.5-SNAPSHOT", "4.1.5-SNAPSHOT"), equalTo(true));
    assertThat(VersionUtils.isVersionGreaterOrEqualThan("4.1.6-SNAPSHOT", "4.1.5-SNAPSHOT"), equalTo(true));
  }

}
