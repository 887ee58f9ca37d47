/*
 * Chooses the Tooling Runtime Client version for a Mule version in one of two ways. It first tries
 * the configured mappings, whose keys are Maven version constraints, in their iteration order.
 * Otherwise it asks Maven for the versions inside the Mule version's major.minor range and takes
 * the newest one whose suffix tokens are all allowed. Remote answers are cached under a
 * "major.minor" key and refreshed after the interval derived from the update policy, and a refresh
 * that finds a different version records the prior one. The class also acts as its own dynamic
 * configuration, exposing the cached results as range-to-version mappings.
 */
package org.mule.tooling.client.bootstrap.internal;

import static java.lang.String.format;
import static java.util.Objects.requireNonNull;
import static org.mule.tooling.client.bootstrap.internal.MavenToolingRuntimeClientBootstrap.MULE_RUNTIME_TOOLING_CLIENT;
import static org.mule.tooling.client.bootstrap.internal.MavenToolingRuntimeClientBootstrap.ORG_MULE_TOOLING;

import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.vdurmont.semver4j.Semver;
import com.vdurmont.semver4j.Semver.SemverType;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.aether.util.version.GenericVersionScheme;
import org.eclipse.aether.version.InvalidVersionSpecificationException;
import org.eclipse.aether.version.VersionConstraint;
import org.eclipse.aether.version.VersionScheme;
import org.mule.maven.client.api.MavenClient;
import org.mule.maven.client.api.VersionRangeResult;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.api.extension.model.MuleVersion;
import org.mule.tooling.client.bootstrap.api.DynamicToolingVersionResolverConfiguration;
import org.mule.tooling.client.bootstrap.api.ToolingVersionResolver;
import org.mule.tooling.client.bootstrap.api.ToolingVersionResolverConfiguration;
import org.mule.tooling.client.bootstrap.api.UpdatePolicy;

/**
 * This ToolingVersionResolver will search for the latest version available for Tooling Runtime Client compatible with a given Mule
 * version using the same Mule major and minor version.
 *
 * Before making any calls to remote repositories/content it'll try to find any mapping that can match Mule version, that is the
 * entry point to get the actual Tooling Runtime Client
 *
 */
public class MavenToolingVersionResolver implements ToolingVersionResolver, DynamicToolingVersionResolverConfiguration {

  private static final String SNAPSHOT = "SNAPSHOT";
  private static final String SNAPSHOT_SUFFIX_VERSION = "0-SNAPSHOT";
  /**
   * Keyed by "X.Y" strings such as "4.2". Each value holds the current version and the version it
   * replaced, which is null after the first load.
   */
  private LoadingCache<String, ToolingVersion> cachedRemoteVersions;
  private ToolingVersionResolverConfiguration configuration;
  private MavenClient mavenClient;
  /**
   * Parses mapping keys such as "[4.1.0,4.2.0)" as constraints, and Mule versions as plain
   * versions.
   */
  private VersionScheme versionScheme = new GenericVersionScheme();

  public MavenToolingVersionResolver(ToolingVersionResolverConfiguration configuration, MavenClient mavenClient) {
    requireNonNull(configuration, "configuration cannot be null");
    requireNonNull(mavenClient, "mavenClient cannot be null");
    this.configuration = configuration;
    this.mavenClient = mavenClient;

    // Creation of remote cache responsible of finding/ reloading out of date values from remote Maven Repositories
    CacheBuilder<Object, Object> cacheBuilder = CacheBuilder.newBuilder();
    // Policy "daily" means entries are refreshed once they are 1440 minutes old. An unrecognised
    // or null policy gives Integer.MAX_VALUE minutes.
    cacheBuilder.refreshAfterWrite(UpdatePolicyUtils.toMinutes(this.configuration.remoteVersionUpdatePolicy()), TimeUnit.MINUTES);
    this.cachedRemoteVersions = cacheBuilder.build(new CacheLoader<String, ToolingVersion>() {

      @Override
      public ToolingVersion load(String muleVersion) throws Exception {
        // Runs on a cache miss, so there is no prior version yet.
        return new DefaultToolingVersion(fetchLatestToolingRuntimeClient(muleVersion), null);
      }

      @Override
      public ListenableFuture<ToolingVersion> reload(String muleVersion, ToolingVersion oldValue) throws Exception {
        // The refresh runs synchronously. When Maven returns the same version, the old object is
        // kept unchanged, including its recorded prior version.
        ToolingVersion refreshed = oldValue;
        String newValue = fetchLatestToolingRuntimeClient(muleVersion);
        if (!newValue.equals(oldValue.getVersion())) {
          refreshed = new DefaultToolingVersion(newValue, oldValue.getVersion());
        }
        return Futures.immediateFuture(refreshed);
      }
    });
  }

  @Override
  public DynamicToolingVersionResolverConfiguration getToolingVersionResolverConfiguration() {
    return this;
  }

  @Override
  public ToolingVersion resolve(String muleVersion) {
    // This parse sits outside the try, so its exceptions are not wrapped by the handlers below.
    MuleVersion parsedVersion = new MuleVersion(muleVersion);
    try {
      // First it attempts to get defined mapping for the given Mule version
      String mappedMuleVersion;
      VersionConstraint versionConstraint;
      // The mappings are scanned in iteration order and the first matching key wins. For 4.1.3
      // with keys "[4.1.0,4.2.0)" then "[4.0.0,5.0.0)", the first key's value is returned. Mapped
      // results bypass the cache and carry no prior version.
      for (Iterator<String> keysIterator = configuration.mappings().keySet().iterator(); keysIterator.hasNext();) {
        mappedMuleVersion = keysIterator.next();
        versionConstraint = versionScheme.parseVersionConstraint(mappedMuleVersion);
        if (versionConstraint.containsVersion(versionScheme.parseVersion(muleVersion))) {
          return new DefaultToolingVersion(configuration.mappings().get(mappedMuleVersion), null);
        }
      }
      // If no mappings matches then it attempts to fetch latest version using Maven client API to resolve it
      // Key format is X.Y where X = versionMajor and Y = versionMinor
      int major = parsedVersion.getMajor();
      int minor = parsedVersion.getMinor();
      // For example, "4.2.7" becomes key "4.2", and a missing entry triggers the loader.
      return cachedRemoteVersions.get(format("%s.%s", major, minor));
    } catch (InvalidVersionSpecificationException e) {
      // A mapping key that is not a valid version constraint ends up here.
      throw new ToolingException(format("Error while reading mappings: %s", configuration.mappings()), e);
    } catch (ExecutionException | UncheckedExecutionException e) {
      // Unchecked causes, such as the IllegalStateException from fetchLatestToolingRuntimeClient,
      // are rethrown unchanged. Only checked causes are wrapped in a ToolingException.
      Throwables.propagateIfPossible(e.getCause(), IllegalStateException.class);
      throw new ToolingException(format("Error while getting latest version from Maven configuration: %s",
                                        configuration.mavenConfiguration()),
                                 e.getCause());
    }
  }

  /**
   * Receives the "X.Y" cache key and queries Maven for the tooling client versions in the matching
   * range.
   */
  private String fetchLatestToolingRuntimeClient(String muleVersion) {
    String versionRange = toVersionRange(muleVersion);
    VersionRangeResult versionRangeResult = mavenClient.resolveVersionRange(new BundleDescriptor.Builder()
        .setGroupId(ORG_MULE_TOOLING)
        .setArtifactId(MULE_RUNTIME_TOOLING_CLIENT)
        .setVersion(versionRange)
        .build());
    // Fails if no versions are available in the range
    if (versionRangeResult.getVersions().isEmpty()) {
      throw new IllegalStateException(format("There is no version mapped or available of Tooling Runtime Client for: '%s'",
                                             versionRange));
    }
    // tries to get desired value by reverse iterating available versions and using the first one that matches suffix type
    for (ListIterator<String> listIterator =
        versionRangeResult.getVersions().listIterator(versionRangeResult.getVersions().size()); listIterator.hasPrevious();) {
      // The list is walked from its end. A version that fails strict semantic-version parsing
      // throws out of the loop.
      Semver semver = new Semver(listIterator.previous(), SemverType.STRICT);
      // A release without a suffix is taken at once. With versions [4.2.0, 4.2.1-SNAPSHOT] and no
      // allowed suffixes, 4.2.1-SNAPSHOT is skipped because its "SNAPSHOT" token is not allowed,
      // and 4.2.0 is returned.
      if (semver.getSuffixTokens().length == 0) {
        return semver.getOriginalValue();
      } else if (configuration.allowedSuffixes().containsAll(Arrays.asList(semver.getSuffixTokens()))) {
        return semver.getOriginalValue();
      }
    }

    throw new IllegalStateException(format("Resolved versions using Maven: '%s' for: '%s' don't match any allowed suffixes: %s",
                                           versionRangeResult.getVersions(), versionRange, configuration.allowedSuffixes()));
  }

  // Range is [X.Y.0,X.(Y+1).0), or [X.Y.0,X.(Y+1).0-SNAPSHOT) when SNAPSHOT suffix is allowed
  private String toVersionRange(String muleVersion) {
    // Only the major and minor numbers are used, so "4.2" and "4.2.7" both give the range
    // "[4.2.0,4.3.0)".
    MuleVersion parsedVersion = new MuleVersion(muleVersion);
    int major = parsedVersion.getMajor();
    int minor = parsedVersion.getMinor();

    return format("[%s.%s.0,%s.%s.%s)", major, minor, major, (minor + 1),
                  this.configuration.allowedSuffixes().contains(SNAPSHOT) ? SNAPSHOT_SUFFIX_VERSION : "0");
  }

  @Override
  public Map<String, String> dynamicMappings() {
    // Converts each cache entry into a mapping, so that "4.2" becomes "[4.2.0,4.3.0)" mapped to
    // its current version. Only keys that have already been loaded appear, because reading the map
    // view does not trigger loading.
    return cachedRemoteVersions.asMap()
        .entrySet()
        .stream()
        .collect(Collectors.toMap(x -> toVersionRange(x.getKey()), x -> x.getValue().getVersion()));
  }

  /**
   * This getter and the ones below delegate directly to the configuration given to the
   * constructor.
   */
  @Override
  public MavenConfiguration mavenConfiguration() {
    return configuration.mavenConfiguration();
  }

  @Override
  public UpdatePolicy remoteVersionUpdatePolicy() {
    return configuration.remoteVersionUpdatePolicy();
  }

  @Override
  public List<String> allowedSuffixes() {
    return configuration.allowedSuffixes();
  }

  @Override
  public LinkedHashMap<String, String> mappings() {
    return configuration.mappings();
  }

}
