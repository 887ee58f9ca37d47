/*
 * Three outcomes of comparing a running bundle against a required version.
 */
package org.mule.tooling.ui.widgets.p2;

public enum InstallationStatus {
    INSTALLED, NEEDS_UPDATE, NOT_INSTALLED;
}
