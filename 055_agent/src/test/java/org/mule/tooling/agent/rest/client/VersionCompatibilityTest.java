/*
 * Checks VersionUtils.isVersionGreaterOrEqualThan, whose first argument is the candidate and
 * second the minimum, against a fixed baseline of 4.1.5. Each of the major, minor and patch
 * numbers is stepped up and down in turn. A higher number in an earlier position wins regardless
 * of the later ones.
 */
package org.mule.tooling.agent.rest.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionCompatibilityTest {

    @Test
    public void testIsVersionGreaterOrEqualThanExactMatch() {
        assertTrue("Exact version match should return true", 
            VersionUtils.isVersionGreaterOrEqualThan("4.1.5", "4.1.5"));
    }

    @Test
    public void testIsVersionGreaterOrEqualThanHigherMajor() {
        assertTrue("Higher major version should return true", 
            VersionUtils.isVersionGreaterOrEqualThan("5.0.0", "4.1.5"));
    }

    @Test
    public void testIsVersionGreaterOrEqualThanHigherMinor() {
        assertTrue("Higher minor version should return true", 
            VersionUtils.isVersionGreaterOrEqualThan("4.2.0", "4.1.5"));
    }

    @Test
    public void testIsVersionGreaterOrEqualThanHigherPatch() {
        assertTrue("Higher patch version should return true", 
            VersionUtils.isVersionGreaterOrEqualThan("4.1.6", "4.1.5"));
    }

    @Test
    public void testIsVersionGreaterOrEqualThanLowerMajor() {
        assertFalse("Lower major version should return false", 
            VersionUtils.isVersionGreaterOrEqualThan("3.9.9", "4.1.5"));
    }

    @Test
    public void testIsVersionGreaterOrEqualThanLowerMinor() {
        // 4.0.9 fails against 4.1.5 even though its patch 9 exceeds 5, because the lower minor
        // number decides first.
        assertFalse("Lower minor version should return false", 
            VersionUtils.isVersionGreaterOrEqualThan("4.0.9", "4.1.5"));
    }

    @Test
    public void testIsVersionGreaterOrEqualThanLowerPatch() {
        assertFalse("Lower patch version should return false", 
            VersionUtils.isVersionGreaterOrEqualThan("4.1.4", "4.1.5"));
    }

    @Test
    public void testIsVersionGreaterOrEqualThanWithSnapshots() {
        // A SNAPSHOT qualifier ranks below the release with the same numbers, so 4.1.5-SNAPSHOT
        // fails against 4.1.5, while 4.1.6-SNAPSHOT passes because its patch number is higher.
        assertFalse("SNAPSHOT version should be handled correctly", 
            VersionUtils.isVersionGreaterOrEqualThan("4.1.5-SNAPSHOT", "4.1.5"));
        assertTrue("SNAPSHOT version should be handled correctly", 
            VersionUtils.isVersionGreaterOrEqualThan("4.1.6-SNAPSHOT", "4.1.5"));
    }

    @Test
    public void testIsVersionGreaterOrEqualThanWithReleaseCandidate() {
        // RC qualifiers follow the same rule: 4.1.5-RC1 is below 4.1.5, but 4.1.6-RC1 is above it.
        assertFalse("RC version should be handled correctly", 
            VersionUtils.isVersionGreaterOrEqualThan("4.1.5-RC1", "4.1.5"));
        assertTrue("RC version should be handled correctly", 
            VersionUtils.isVersionGreaterOrEqualThan("4.1.6-RC1", "4.1.5"));
    }
}
