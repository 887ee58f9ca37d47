package org.mule.tooling.ui.modules.core.contextualhelp;

/**
 * One documentation link: its URL and the title it is shown with (the URL when there is none).
 * Read from JSON under the keys "link" and "title".
 */
public class LinkDescriptor {

    private String link;
    private String title;

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
