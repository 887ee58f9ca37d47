package org.mule.tooling.core.auth;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A service URL of the platform, laid out as {@code scheme://[prefix.]host/[suffix/][api/version/][segments]}.
 */
public class PlatformUrl {

  private final String url;

  private PlatformUrl(String url) {
    this.url = url;
  }

  public static PlatformUrlBuilder builder(String baseUrl) {
    return new PlatformUrlBuilder(baseUrl, null, null, null, Collections.emptyList());
  }

  public String getUrl() {
    return url;
  }

  @Override
  public String toString() {
    return url;
  }

  /**
   * Immutable: every with/append call returns a new builder, so one base builder can serve all services.
   */
  public static class PlatformUrlBuilder {

    private final String baseUrl;
    private final String prefix;
    private final String suffix;
    private final String apiVersion;
    private final List<String> segments;

    private PlatformUrlBuilder(String baseUrl, String prefix, String suffix, String apiVersion, List<String> segments) {
      this.baseUrl = baseUrl;
      this.prefix = prefix;
      this.suffix = suffix;
      this.apiVersion = apiVersion;
      this.segments = segments;
    }

    /**
     * A host prefix, e.g. "maven" turns https://host/ into https://maven.host/.
     */
    public PlatformUrlBuilder withPrefix(String prefix) {
      return new PlatformUrlBuilder(baseUrl, prefix, suffix, apiVersion, segments);
    }

    /**
     * The path of the service right after the host, e.g. "exchange".
     */
    public PlatformUrlBuilder withSuffix(String suffix) {
      return new PlatformUrlBuilder(baseUrl, prefix, suffix, apiVersion, segments);
    }

    /**
     * The API version, written as "api/&lt;version&gt;" after the suffix.
     */
    public PlatformUrlBuilder withApiVersion(String apiVersion) {
      return new PlatformUrlBuilder(baseUrl, prefix, suffix, apiVersion, segments);
    }

    /**
     * A path segment after the API version.
     */
    public PlatformUrlBuilder append(String segment) {
      List<String> newSegments = new ArrayList<>(segments);
      newSegments.add(segment);
      return new PlatformUrlBuilder(baseUrl, prefix, suffix, apiVersion, newSegments);
    }

    public PlatformUrl build() {
      URI base = URI.create(baseUrl);
      StringBuilder result = new StringBuilder(base.getScheme()).append("://");
      if (prefix != null && !prefix.isEmpty()) {
        result.append(prefix).append('.');
      }
      result.append(base.getRawAuthority());
      String basePath = base.getRawPath() == null ? "" : base.getRawPath();
      result.append(basePath.isEmpty() ? "/" : basePath.endsWith("/") ? basePath : basePath + "/");
      List<String> parts = new ArrayList<>();
      if (suffix != null && !suffix.isEmpty()) {
        parts.add(suffix);
      }
      if (apiVersion != null && !apiVersion.isEmpty()) {
        parts.add("api");
        parts.add(apiVersion);
      }
      parts.addAll(segments);
      result.append(String.join("/", parts));
      return new PlatformUrl(result.toString());
    }

    @Override
    public String toString() {
      return build().getUrl();
    }
  }
}
