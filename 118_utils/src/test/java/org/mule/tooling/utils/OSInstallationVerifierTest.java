/*
 * Tests OSInstallationVerifier.isValidPath against its path-length limit, both the default limit
 * and one read from a system property.
 */
package org.mule.tooling.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OSInstallationVerifierTest {

    private static final String PROPERTY = "studio.max.recommended.path";

    @AfterEach
    void clearProperty() {
        // Clearing the property after each test keeps a limit set in one test from leaking into
        // the next.
        System.clearProperty(PROPERTY);
    }

    @Test
    void pathAtTheDefaultLimitPassesAndOneMoreFails() {
        // "C:\" is 3 characters, so 53 more make 56, which the default limit accepts; 57
        // characters fail.
        assertTrue(OSInstallationVerifier.isValidPath("C:\\" + "a".repeat(53)));
        assertFalse(OSInstallationVerifier.isValidPath("C:\\" + "a".repeat(54)));
    }

    @Test
    void limitComesFromThePropertyAndFallsBackWhenUnparsable() {
        System.setProperty(PROPERTY, "10");
        // "C:\studio\x" is 11 characters, one over the limit of 10.
        assertFalse(OSInstallationVerifier.isValidPath("C:\\studio\\x"));

        System.setProperty(PROPERTY, "not-a-number");
        // An unparsable value falls back to the default limit, under which the 56-character path
        // passes again.
        assertTrue(OSInstallationVerifier.isValidPath("C:\\" + "a".repeat(53)));
    }
}
