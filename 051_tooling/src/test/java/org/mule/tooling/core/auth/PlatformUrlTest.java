/*
 * Checks how PlatformUrl builders lay out a URL from a base address. A prefix becomes a host
 * label, and the suffix, API version and appended segments become path parts in that order. Each
 * with-call returns a new builder and leaves the shared base untouched. CloudServiceUrlBuilder is
 * checked to derive every service URL from the same base.
 */
package org.mule.tooling.core.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PlatformUrlTest {

  private final PlatformUrl.PlatformUrlBuilder base = PlatformUrl.builder("https://anypoint.example.test/");
  private final CloudServiceUrlBuilder services = new CloudServiceUrlBuilder(base);

  @Test
  void prefixSuffixVersionAndSegmentsAreLaidOutInOrder() {
    // The prefix "maven" goes in front of the base host, then /svc, /api/v2, /a and /b follow in
    // call order.
    assertEquals("https://maven.anypoint.example.test/svc/api/v2/a/b",
                 base.withPrefix("maven").withSuffix("svc").withApiVersion("v2").append("a").append("b").build().getUrl());
    // The chain above did not change base, which still builds the bare address with its trailing
    // slash.
    assertEquals("https://anypoint.example.test/", base.build().getUrl());
  }

  @Test
  void theBuilderIsImmutable() {
    base.withSuffix("exchange").append("x");
    // toString still yields the bare base here, so the discarded withSuffix and append results did
    // not alter it.
    assertEquals("https://anypoint.example.test/", base.toString());
  }

  @Test
  void aBasePathIsKept() {
    // The /platform base path and the port survive, and the suffix is joined after the path with a
    // single slash even though the base has no trailing slash.
    assertEquals("http://127.0.0.1:8080/platform/exchange",
                 PlatformUrl.builder("http://127.0.0.1:8080/platform").withSuffix("exchange").build().getUrl());
  }

  @Test
  void cloudServicesDeriveFromTheActiveRegion() {
    // Maven services get the "maven" host prefix, with API v3 and v1 for the older variant. The
    // graph, exchange, design center and profile URLs stay on the base host, each with its own
    // path.
    assertEquals("https://maven.anypoint.example.test/api/v3/maven", services.mavenServiceBuilder().build().getUrl());
    assertEquals("https://maven.anypoint.example.test/api/v1/maven", services.oldMavenServiceBuilder().build().getUrl());
    assertEquals("https://anypoint.example.test/graph/api/v2/graphql", services.graphServiceBuilder().build().getUrl());
    assertEquals("https://anypoint.example.test/exchange/api/v1", services.exchangeXAPIBuilder().build().getUrl());
    assertEquals("https://anypoint.example.test/designcenter/designer/#", services.designCenterBuilder().build().getUrl());
    assertEquals("https://anypoint.example.test/accounts/api/profile", services.anypointProfileUrlBuilder().build().getUrl());
  }
}
