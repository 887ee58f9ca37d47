/*
 * Supplies release note items whose versions fall between two given versions.
 */
package org.mule.tooling.update.whatsnew;

import java.util.List;

import org.osgi.framework.Version;

public interface ReleaseNotesProvider {
    List<ReleaseNotesItem> getReleaseNotes(Version from, Version to);
}
