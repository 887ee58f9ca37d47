/*
 * Decorates another packaging strategy so that small text marker files in the repository stand in
 * for jars stored in companion bundles. Listing adds the marker extension, and file naming reports
 * the jar name embedded in the marker's name. Entry resolution swaps each marker URL for the URL
 * of the file found in a companion bundle at the path written inside the marker.
 */
package org.mule.tooling.core.m2.internal.repo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.codehaus.plexus.util.IOUtil;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

/**
 * Expects the maven repository to contain:
 * -Files with provided dependencies .txt files with the following __PROVIDED__JAR_NAME__PROVIDED__.txt
 * -The text content is the entry path of the jar provided file in the Companion bundles.
 * -If a dependency resolves into a provided file, it will have priority over the one provided by the delegate.
 * 
 *
 */
public class CompanionBundlePackagingStrategy implements MavenRepositoryPackagingStrategy {

  public static final String PROVIDED_EXTENSION = ".txt";
  public static final String PROVIDED_PREFIX = "__PROVIDED__";
  public static final String PROVIDED_SUFFIX = "__PROVIDED__";
  /**
   * Example: "__PROVIDED__foo.jar__PROVIDED__.txt" matches with group 1 "foo.jar".
   */
  private static final String PROVIDED_REGEX = PROVIDED_PREFIX + "(.*?)" + PROVIDED_SUFFIX + "\\" + PROVIDED_EXTENSION;
  private static final Pattern PROVIDED_PATTERN = Pattern.compile(PROVIDED_REGEX);

  /**
   * Searched in list order; the first bundle holding the path wins.
   */
  private List<Bundle> bundles;
  private MavenRepositoryPackagingStrategy decorated;

  public CompanionBundlePackagingStrategy(List<Bundle> bundles, MavenRepositoryPackagingStrategy decorated) {
    this.bundles = bundles;
    this.decorated = decorated;
  }


  @Override
  public List<URL> getEntries(MavenRepositoryEntry entry) {
    List<URL> entries = decorated.getEntries(entry);
    // Only marker URLs are replaced; every other URL passes through unchanged and in the same
    // order.
    return entries.stream().map(entryUrl -> {
      // Uses the inner strategy's name, because this class's getFileName would already have
      // stripped the marker pattern and the match would fail.
      String path = this.decorated.getFileName(entryUrl);
      Matcher matcher = PROVIDED_PATTERN.matcher(path);
      if (matcher.matches()) {
        entryUrl = resolve(matcher.group(1), entryUrl);
      }
      return entryUrl;
    }).collect(Collectors.toList());

  }

  private URL resolve(String fileName, URL entryUrl) {
    try (InputStream openStream = entryUrl.openStream()) {
      // The marker's whole text is taken as the path inside a bundle.
      String locationInBundle = IOUtil.toString(openStream);
      for (Bundle bundle : this.bundles) {
        URL[] entries = FileLocator.findEntries(bundle, new Path(locationInBundle));
        if (entries.length > 0) {
          return entries[0];
        }
      }
      // Reaching here means no companion bundle has the path; this exception, like the wrapped
      // IOException below, propagates out of getEntries.
      throw new IllegalStateException("Provided jar: " + locationInBundle + " could not be found in any of the Companion Bundles: "
          + bundles.stream().map(Object::toString).collect(Collectors.joining(", ")));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }


  @Override
  public Enumeration<URL> getEntryUrls(List<String> artifactExtensions) {
    // Copies the list before adding, so the caller's extensions list is not changed.
    final ArrayList<String> newExtensions = new ArrayList<>(artifactExtensions);
    newExtensions.add(PROVIDED_EXTENSION);
    return this.decorated.getEntryUrls(newExtensions);
  }


  @Override
  public MavenRepositoryEntry createEntry(String entryBasePath, Set<String> fileNames) {
    final MavenRepositoryEntry entry = decorated.createEntry(entryBasePath, fileNames);
    // The entry is pointed at this decorator instead of the inner strategy that built it.
    entry.setPackagingStrategy(this);
    return entry;
  }

  @Override
  public String getFileName(URL entryUrl) {
    String fileName = decorated.getFileName(entryUrl);
    Matcher matcher = PROVIDED_PATTERN.matcher(fileName);
    if (matcher.matches()) {
      // A provided marker file stands for the jar named inside the marker
      return matcher.group(1);
    }
    return fileName;
  }

  @Override
  public Long getFileLength(String entryRelativePath) {
    return decorated.getFileLength(entryRelativePath);
  }
}
