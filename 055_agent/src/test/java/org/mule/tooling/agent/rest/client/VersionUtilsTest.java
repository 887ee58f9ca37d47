/*
 * Covers the same comparison against a 4.1.0 baseline. Beyond the ordering, qualifier and equality
 * cases, it adds a two-part version and unparseable strings.
 */
package org.mule.tooling.agent.rest.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionUtilsTest {

    @Test
    public void testIsVersionGreaterOrEqualThan_exactMatch() {
        assertTrue("Should match exact version", 
            VersionUtils.isVersionGreaterOrEqualThan("4.1.0", "4.1.0"));
    }

    @Test
    public void testIsVersionGreaterOrEqualThan_higherMajorVersion() {
        assertTrue("Should match higher major version", 
            VersionUtils.isVersionGreaterOrEqualThan("5.0.0", "4.1.0"));
    }

    @Test
    public void testIsVersionGreaterOrEqualThan_higherMinorVersion() {
        assertTrue("Should match higher minor version", 
            VersionUtils.isVersionGreaterOrEqualThan("4.2.0", "4.1.0"));
    }

    @Test
    public void testIsVersionGreaterOrEqualThan_higherPatchVersion() {
        assertTrue("Should match higher patch version", 
            VersionUtils.isVersionGreaterOrEqualThan("4.1.5", "4.1.0"));
    }

    @Test
    public void testIsVersionGreaterOrEqualThan_lowerMajorVersion() {
        // 3.9.0 is rejected despite its higher minor number, because the major number is compared
        // first.
        assertFalse("Should not match lower major version", 
            VersionUtils.isVersionGreaterOrEqualThan("3.9.0", "4.1.0"));
    }

    @Test
    public void testIsVersionGreaterOrEqualThan_lowerMinorVersion() {
        assertFalse("Should not match lower minor version", 
            VersionUtils.isVersionGreaterOrEqualThan("4.0.0", "4.1.0"));
    }

    @Test
    public void testIsVersionGreaterOrEqualThan_lowerPatchVersion() {
        assertFalse("Should not match lower patch version", 
            VersionUtils.isVersionGreaterOrEqualThan("4.1.0", "4.1.5"));
    }

    @Test
    public void testIsVersionGreaterOrEqualThan_snapshotVersion() {
        // Qualified versions rank below their plain release: both 4.1.0-SNAPSHOT and, in the next
        // test, 4.1.0-RC1 fail against 4.1.0.
        assertFalse("Should handle snapshot version correctly", 
            VersionUtils.isVersionGreaterOrEqualThan("4.1.0-SNAPSHOT", "4.1.0"));
    }

    @Test
    public void testIsVersionGreaterOrEqualThan_releaseCandidateVersion() {
        assertFalse("Should handle RC version correctly", 
            VersionUtils.isVersionGreaterOrEqualThan("4.1.0-RC1", "4.1.0"));
    }

    @Test
    public void testIsVersionGreaterOrEqualThan_differentFormats() {
        // A two-part version must count as at least its three-part form: 4.1 is accepted against
        // 4.1.0.
        assertTrue("Should handle different formats correctly", 
            VersionUtils.isVersionGreaterOrEqualThan("4.1", "4.1.0"));
    }

    @Test
    public void testIsVersionGreaterOrEqualThan_invalidVersions() {
        // Each call is checked only if it throws, and then the exception must be an
        // IllegalArgumentException; a call that returns a value passes without any assertion.
        try {
            VersionUtils.isVersionGreaterOrEqualThan("invalid", "4.1.0");
        } catch (Exception e) {
            assertTrue(e instanceof IllegalArgumentException);
        }
        
        // The invalid string moves to the second argument, so parsing of the minimum is covered as
        // well as parsing of the candidate.
        try {
            VersionUtils.isVersionGreaterOrEqualThan("4.1.0", "invalid");
        } catch (Exception e) {
            assertTrue(e instanceof IllegalArgumentException);
        }
    }
}
