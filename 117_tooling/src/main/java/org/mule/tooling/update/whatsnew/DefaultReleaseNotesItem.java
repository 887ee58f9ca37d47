/*
 * Holds one release note's fields, which only the nested builder can set because the constructor
 * is private. The builder creates its item up front, and each with-method writes one field and
 * returns the builder for chaining. build returns that same item, and fields never set stay null.
 */
package org.mule.tooling.update.whatsnew;

import org.apache.commons.lang.StringUtils;
import org.osgi.framework.Version;

/**
 * A release note entry as read from the bundle's release notes; built with {@link ReleaseNotesItemBuilder}.
 */
public class DefaultReleaseNotesItem implements ReleaseNotesItem {

  private Version version;
  private String content;
  private String releaseName;
  private String url;
  private String imageUrl;
  private String htmlPath;
  private OptInAction optInAction;

  private DefaultReleaseNotesItem() {}

  @Override
  public Version getVersion() {
    return version;
  }

  @Override
  public String getContent() {
    return content;
  }

  @Override
  public String getReleaseName() {
    return releaseName;
  }

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public String getImageUrl() {
    return imageUrl;
  }

  @Override
  public boolean hasImage() {
    // True only for text that is not null, empty or whitespace, so getImageUrl may still return a
    // blank value when this is false.
    return StringUtils.isNotBlank(imageUrl);
  }

  @Override
  public boolean hasHtml() {
    // Same test, applied to the HTML path.
    return StringUtils.isNotBlank(htmlPath);
  }

  @Override
  public String getHtmlPath() {
    return htmlPath;
  }

  @Override
  public OptInAction getOptInAction() {
    return optInAction;
  }

  public static class ReleaseNotesItemBuilder {

    private final DefaultReleaseNotesItem item = new DefaultReleaseNotesItem();

    public ReleaseNotesItemBuilder withVersion(Version version) {
      item.version = version;
      return this;
    }

    public ReleaseNotesItemBuilder withContent(String content) {
      item.content = content;
      return this;
    }

    public ReleaseNotesItemBuilder withReleaseName(String releaseName) {
      item.releaseName = releaseName;
      return this;
    }

    public ReleaseNotesItemBuilder withUrl(String url) {
      item.url = url;
      return this;
    }

    public ReleaseNotesItemBuilder withImageUrl(String imageUrl) {
      item.imageUrl = imageUrl;
      return this;
    }

    public ReleaseNotesItemBuilder withHtmlPath(String htmlPath) {
      item.htmlPath = htmlPath;
      return this;
    }

    public ReleaseNotesItemBuilder withOptInAction(OptInAction optInAction) {
      item.optInAction = optInAction;
      return this;
    }

    /**
     * Each call returns the one item this builder holds, so with-calls made after build still
     * change it.
     */
    public DefaultReleaseNotesItem build() {
      return item;
    }
  }
}
