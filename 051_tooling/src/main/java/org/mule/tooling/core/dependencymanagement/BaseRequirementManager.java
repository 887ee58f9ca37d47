/*
 * Shared base for requirement dependency managers. It holds a priority for ordering and a fixed id
 * and label pair for each of the ADD and MODIFY actions, and supplies helpers that subclasses
 * combine. getSuggestedDependency turns a jar requirement's suggested coordinates, either a
 * colon-separated string or an existing file path, into a dependency. It prefers the matching
 * entry already in the project and rebuilds the result with the shared flag set.
 * promptForUserConfirmation shows a confirm dialog describing that dependency, the path helpers
 * turn absolute locations into project-relative labels, and managers sort by descending priority.
 */
package org.mule.tooling.core.dependencymanagement;

import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.m2.MavenResourceUtils;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.Tuple;
import org.mule.tooling.model.module.RequiredAlternatives;
import org.mule.tooling.model.module.RequiredJar;
import org.mule.tooling.model.module.RequiredNativeLibrary;
import org.mule.tooling.model.module.Requirement;
import org.mule.tooling.model.module.RequirementVisitor;
import org.mule.tooling.utils.ObjectHolder;

public abstract class BaseRequirementManager implements RequirementDependencyManager {

  /**
   * This is the ordering weight, 0 until set; higher values sort first in compareTo.
   */
  private int priority;
  private final Map<Action, Tuple<String, String>> actionToIdLabelMap;

  public BaseRequirementManager(String addActionId, String addActionLabel, String modifyActionId, String modifyActionLabel) {
    // Only ADD and MODIFY get entries, each stored as an (id, label) pair.
    this.actionToIdLabelMap = ImmutableMap.<Action, Tuple<String, String>>builder()
        .put(Action.ADD, Tuple.of(addActionId, addActionLabel))
        .put(Action.MODIFY, Tuple.of(modifyActionId, modifyActionLabel))
        .build();
  }

  @Override
  public int getPriority() {
    return priority;
  }

  @Override
  public void setPriority(int priority) {
    this.priority = priority;
  }

  @Override
  public String getLabel(Action action) {
    // The label is the second element of the action's pair; getActionId reads the first.
    return Optional.of(actionToIdLabelMap.get(action)).map(dataTuple -> dataTuple.second())
        .orElseThrow(illegalArgument(action));
  }

  @Override
  public String getActionId(Action action) {
    return Optional.of(actionToIdLabelMap.get(action)).map(dataTuple -> dataTuple.first())
        .orElseThrow(illegalArgument(action));
  }

  private Supplier<? extends IllegalArgumentException> illegalArgument(Action action) {
    return () -> new IllegalArgumentException(action.toString());
  }

  /**
   * Example: with the project at /ws/app, /ws/app/lib/x.jar becomes lib/x.jar in the platform's
   * separators, a location outside the project stays absolute, and null stays null.
   */
  protected static String absoluteLocationToLabel(String absoluteLocation, IMuleProject project) {
    if (absoluteLocation != null) {
      IPath path = new Path(absoluteLocation);
      IPath relativeToProjectOrAbsolute = makeRelativeIfInside(path, project);
      return relativeToProjectOrAbsolute.toOSString();
    } else {
      return null;
    }
  }

  protected static IPath makeRelativeIfInside(IPath path, IMuleProject project) {
    return contains(path, project) ? path.makeRelativeTo(project.getLocation()) : path;
  }

  protected static boolean contains(IPath absolutePath, IMuleProject project) {
    // The prefix test compares whole path segments, so the project location itself also counts as
    // inside.
    return project.getLocation().isPrefixOf(absolutePath);
  }

  protected Optional<MavenDependency> getSuggestedDependency(IMuleProject muleProject, Requirement requirement) {
    // The holder lets the anonymous visitor pass a result out; it stays empty for native libraries
    // and for jars without suggested coordinates.
    ObjectHolder<MavenDependency> initialDependency = new ObjectHolder<>();
    requirement.accept(new RequirementVisitor() {

      @Override
      public void visitRequiredNativeLib(RequiredNativeLibrary requiredNativeLibrary) {
      }

      @Override
      public void visitRequiredJar(RequiredJar requiredJar) {
        // A project entry with the same group and artifact is used in place of the parsed
        // coordinates, so its version is kept; either way the result is rebuilt with the shared
        // flag set.
        requiredJar.getSuggestedCoordinates()
            .map(coordinates -> getDependencyFromData(coordinates))
            .map(dep -> findDependencyInProject(muleProject, dep))
            .map(dep -> asSharedDependency(dep)).ifPresent(dep -> initialDependency.set(dep));
      }

      @Override
      public void visitRequiredAlternatives(RequiredAlternatives requiredAlternatives) {
        requiredAlternatives.accept(this);
      }
    });

    return Optional.ofNullable(initialDependency.or(null));
  }

  private MavenDependency asSharedDependency(final MavenDependency dependency) {
    return PojoMavenDependencyBuilder.copyFrom(dependency).beingShared(true).build();
  }

  protected boolean promptForUserConfirmation(final Action action, final Shell activeShell,
                                              final MavenDependency dependency) {
    String dependencyDescription = getDescription(dependency);
    boolean adding = Action.ADD.equals(action);
    final String actionDescription = adding ? "added to" : "removed from";
    final StringBuilder messageBuilder =
        new StringBuilder("The following library will be ").append(actionDescription).append(" the project:\n\n\t")
            .append(dependencyDescription).append("\n\nDo you wish to proceed?");
    final String string = adding ? "Adding" : "Removing";
    // This returns true only if the user accepts. The message reads "The following library will be
    // added to the project:" followed by the file name from the dependency's repository path and
    // its group id in parentheses.
    return MessageDialog.openConfirm(activeShell, string + " recommended libraries", messageBuilder.toString());
  }

  protected MavenDependency getDependencyFromData(final String data) {
    MavenDependency dependency = null;
    // The pattern matches any whitespace-free string with at least two colons, e.g.
    // org.example:foo:1.0 or org.example:foo:1.0:test. Anything else is treated as a file path
    // that must exist, or an IllegalArgumentException is thrown.
    if (data.matches("[^\\s]+:[^\\s]+:[^\\s]+")) {
      dependency = getDependencyFromGav(data);
    } else {
      final File file = new File(data);
      if (file.exists()) {
        dependency = MavenUtils.getDependencyFromPath(file);
      } else {
        throw new IllegalArgumentException("Non-existing successful requirement data: " + data);
      }
    }
    return dependency;
  }

  protected MavenDependency findDependencyInProject(final IMuleProject muleProject, final MavenDependency dependency) {
    String groupId = dependency.getGroupId();
    String artifactId = dependency.getArtifactId();
    return muleProject.getMuleProjectModel().getDependencies().stream()
        .filter(dep -> groupId.equals(dep.getGroupId()) && artifactId.equals(dep.getArtifactId())).findFirst()
        .orElse(dependency);
  }

  private static MavenDependency getDependencyFromGav(final String data) {
    final String[] split = data.split(":");
    final PojoMavenDependency mavenDependency = PojoMavenDependencyBuilder.newInstance()
        .withGroupId(split[0])
        .withArtifactId(split[1])
        .withVersion(split[2])
        .build();
    // These are the string forms of every Scope, used to sort each extra segment into scope or
    // classifier.
    final Set<String> scopes =
        Stream.of(MavenDependency.Scope.values()).map(scopeType -> scopeType.asString()).collect(Collectors.toSet());
    // Any segments after the version are either a scope or a classifier
    for (int i = 3; i < split.length; i++) {
      final String classifierOrScope = split[i];
      // Example: in g:a:1.0:test:tests, where test is a Scope name, the scope becomes test and the
      // classifier tests; a later segment of the same kind overwrites an earlier one.
      if (scopes.contains(classifierOrScope)) {
        final MavenDependency.Scope scope = MavenDependency.Scope.value(classifierOrScope);
        // The null check covers Scope.value returning null even for a listed name, which leaves
        // the scope unchanged.
        if (scope != null) {
          mavenDependency.setScope(scope);
        }
      } else {
        mavenDependency.setClassifier(classifierOrScope);
      }
    }
    return mavenDependency;
  }

  private String getDescription(final MavenDependency dependency) {
    final StringBuilder dependencyDescriptionBuilder = new StringBuilder(FilenameUtils
        .getName(MavenResourceUtils.getRepositoryPath(dependency, File.separator)));
    dependencyDescriptionBuilder.append(" (").append(dependency.getGroupId()).append(")");
    final String dependencyDescription = dependencyDescriptionBuilder.toString();
    return dependencyDescription;
  }

  @Override
  public int compareTo(RequirementDependencyManager other) {
    // Subtracting this priority from the other gives descending order, so priorities 5 and 2 sort
    // the 5 first.
    return other.getPriority() - this.getPriority();
  }
}
