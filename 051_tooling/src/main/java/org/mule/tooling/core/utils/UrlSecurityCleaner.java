/*
 * Reduces a URL to its part before a configured end marker, plus only the query parameters the
 * caller names. The constructor is private, so instances come from the nested builder. The builder
 * holds the end marker, the delimiter between parameters and the separator between key and value.
 * Any of these left unset is passed to the cleaner as null.
 */
package org.mule.tooling.core.utils;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class UrlSecurityCleaner {

  private String urlEndExpression;
  private String queryParameterDelimiter;
  private String queryParameterSeparator;

  private UrlSecurityCleaner(String endUrlExpression, String queryParameterDelimiter, String queryParameterSeparator) {
    urlEndExpression = endUrlExpression;
    this.queryParameterDelimiter = queryParameterDelimiter;
    this.queryParameterSeparator = queryParameterSeparator;
  }

  public String cleanUrl(String url, String... params) {
    String domainUrl = StringUtils.substringBefore(url, urlEndExpression);
    List<String> urlTokens = Lists.newArrayList();
    if (!StringUtils.isEmpty(domainUrl)) {
      urlTokens.add(domainUrl);
      String onlyQueryParameters = StringUtils.substringAfter(url, urlEndExpression);
      Map<String, String> map =
          Splitter.on(queryParameterDelimiter).trimResults().withKeyValueSeparator(queryParameterSeparator)
              .split(onlyQueryParameters);
      Arrays.asList(params).stream().forEach(p -> {
        String elemnt = map.getOrDefault(p, "");
        if (!StringUtils.isEmpty(elemnt)) {
          urlTokens.add(p + "=" + elemnt);
        }
      });
    }
    return StringUtils.join(urlTokens.toArray());
  }

  public String cleanUrl(String url) {
    // Passes only the empty name, which matches nothing in practice, so the result is just the
    // part before the end marker.
    return cleanUrl(url, "");
  }

  public static class UrlSecurityCleanerBuilder {

    private String urlEndExpression;
    private String queryParameterDelimiter;
    private String queryParameterSeparator;

    public static UrlSecurityCleanerBuilder getInstance() {
      return new UrlSecurityCleanerBuilder();
    }

    public UrlSecurityCleanerBuilder withEndUrlExpression(String end) {
      urlEndExpression = end;
      return this;
    }

    public UrlSecurityCleanerBuilder withParameterDelimiter(String delimiter) {
      queryParameterDelimiter = delimiter;
      return this;
    }

    public UrlSecurityCleanerBuilder withParameterSeparator(String separator) {
      queryParameterSeparator = separator;
      return this;
    }

    /**
     * Static factory, separate from getInstance, preset with "#!/" as the end marker, "&" between
     * parameters and "=" between key and value.
     */
    public static UrlSecurityCleanerBuilder withDefaultExchangeDelimiters() {
      final UrlSecurityCleanerBuilder urlSecurityCleanerBuilder = new UrlSecurityCleanerBuilder()
          .withEndUrlExpression("#!/")
          .withParameterDelimiter("&")
          .withParameterSeparator("=");
      return urlSecurityCleanerBuilder;
    }

    public UrlSecurityCleaner build() {
      UrlSecurityCleaner cleaner = new UrlSecurityCleaner(urlEndExpression, queryParameterDelimiter, queryParameterSeparator);
      return cleaner;
    }
  }

}
