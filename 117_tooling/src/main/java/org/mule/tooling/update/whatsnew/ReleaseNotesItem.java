/*
 * Read-only view of one release note entry: its version, text, links, optional image, HTML page
 * and opt-in action.
 */
package org.mule.tooling.update.whatsnew;

import org.osgi.framework.Version;

public interface ReleaseNotesItem {
    Version getVersion();

    String getContent();

    String getReleaseName();

    String getUrl();

    String getImageUrl();

    boolean hasImage();

    boolean hasHtml();

    String getHtmlPath();

    OptInAction getOptInAction();
}
