/*
 * Watches Java model change events and keeps the javaSpecificationVersions field of a Mule
 * project's artifact JSON in line with its JRE. elementChanged walks the delta tree recursively
 * until it reaches a delta flagged with a classpath change. For that project it compares the new
 * raw classpath with a copy cached in projectClasspathMap; if the JRE container entry differs, it
 * writes the project's short Java version into the artifact file. The map lives as long as the
 * listener and holds one entry per project seen.
 */
package org.mule.tooling.maven.ui;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.JavaRuntime;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;

public class MuleArtifactJavaSpecificationsUpdater implements IElementChangedListener {
  /**
   * Last raw classpath seen for each project. A project's first classpath event only fills this
   * cache and never counts as a JRE change.
   */
  private Map<IJavaProject, IClasspathEntry[]> projectClasspathMap = new HashMap<>();
  private static String ARTIFACT_JAVA_PROPERTY_NAME = "javaSpecificationVersions";

  @Override
  public void elementChanged(ElementChangedEvent event) {
    // Model errors are logged along with the delta's text and not rethrown, so one bad event does
    // not break later notifications.
    IJavaElementDelta delta = event.getDelta();
    try {
        processDelta(delta);
    } catch (JavaModelException e) {
        MuleCorePlugin.logError("There was an error while processing a Java event: \n" +
                delta.toString(), e);
    }
  }
  
  private void processDelta(IJavaElementDelta delta) throws JavaModelException {
      // Classpath flags take priority: a delta that has one of them is handled for its project and
      // is not descended into, even if it also has F_CHILDREN. Otherwise the walk goes down
      // through the affected children.
      if (hasFlag(delta, IJavaElementDelta.F_REMOVED_FROM_CLASSPATH |
              IJavaElementDelta.F_ADDED_TO_CLASSPATH |
              IJavaElementDelta.F_CLASSPATH_REORDER |
              IJavaElementDelta.F_CLASSPATH_CHANGED |
              IJavaElementDelta.F_RESOLVED_CLASSPATH_CHANGED)) {
          IJavaElement changedElement = delta.getElement();
          // getJavaProject gives the project that holds the changed element; instanceof also
          // filters out a null result.
          if (changedElement.getJavaProject() instanceof IJavaProject) {
        	  IJavaProject project =
        			  (IJavaProject) changedElement.getJavaProject();
        	  if (jreVersionHasChanged(project)) {
        		  try {
					handleJreChange(project);
				} catch (CoreException | IOException e) {
					MuleCorePlugin.logError("There was a problem updating the java specification versions for project " + project.getProject().getName(), e);
				}
        	  }
          }
      } else if (hasFlag(delta, IJavaElementDelta.F_CHILDREN)) {
    	  processChildren(delta);
      }
  }

  private void processChildren(IJavaElementDelta delta) throws JavaModelException {
	  for (IJavaElementDelta childDelta : delta.getAffectedChildren()) {
		  processDelta(childDelta);
	  }
  }
	
  private void handleJreChange(IJavaProject javaProject) throws IOException, CoreException {
	  IMuleProject muleProject = MuleRuntime.create(javaProject.getProject());
	  // A one-element array, so the field is written with exactly one version.
	  String[] newVersion = { ProjectClasspathUtils.getShortJavaVersion(muleProject.getJavaProject()) };
	  CoreUtils.updateFieldInMuleArtifactJson(
			  muleProject.getMuleArtifactFile()
			  .getLocation().toFile(), ARTIFACT_JAVA_PROPERTY_NAME, newVersion);
  }

  private boolean wasAClasspathChange(IJavaElementDelta delta) {
    int deltaFlags = delta.getFlags();
      
    if ((deltaFlags & IJavaElementDelta.F_RESOLVED_CLASSPATH_CHANGED) != 0 &&
      (deltaFlags &(IJavaElementDelta.F_ADDED_TO_CLASSPATH | IJavaElementDelta.F_REMOVED_FROM_CLASSPATH)) == 0) {

      return true;
    }
    return false;
  }
  
  /**
   * Returns true only when a cached classpath exists, differs from the current one, and its JRE
   * container entry (or lack of one) differs from the current one. For example, swapping a JRE-11
   * container for a JRE-17 container gives true, while adding a library jar gives false.
   */
  private boolean jreVersionHasChanged(IJavaProject javaProject) {
	  try {
		if (javaProject != null) {
			IClasspathEntry[] classpathEntries = javaProject.getRawClasspath();
		    if (classpathEntriesChanged(projectClasspathMap.get(javaProject), classpathEntries)) {
	              Optional<IClasspathEntry> oldJreEntry = findJreEntry(projectClasspathMap.get(javaProject));
	              Optional<IClasspathEntry> newJreEntry = findJreEntry(classpathEntries);
	              
	              if(!Objects.equals(oldJreEntry, newJreEntry)) {
	            	  return true;
	              } 
	        }
		    // The cache is updated here on every path that returns false, including the first time
		    // a project is seen.
		    projectClasspathMap.put(javaProject, classpathEntries);
		}
		return false;
	} catch (JavaModelException e) {
		MuleCorePlugin.logError("There was a problem obtaining the extension in the project from delta", e);
		return false;
	}
  }
  
  /**
   * True if any bit of the mask is set; the caller ORs several flags into one mask.
   */
  private boolean hasFlag(IJavaElementDelta delta, int flag) {
    if ((delta.getFlags() & flag) != 0)
      return true;
 
    return false;
  }
  
  private boolean classpathEntriesChanged(IClasspathEntry[] oldEntries, IClasspathEntry[] newEntries) {
    // A null old array, meaning the project has not been cached yet, is not treated as a change.
    // Arrays.equals compares the entries one by one, in order.
    if (oldEntries != null && !Arrays.equals(oldEntries, newEntries)) {
      return true;
    }
    
    return false;
  }

  /**
   * Returns the first container entry whose path starts with the JRE container id. If there is
   * none, or the array is null, it returns empty, so two classpaths without a JRE container
   * compare as equal.
   */
  private Optional<IClasspathEntry> findJreEntry(IClasspathEntry[] classpathEntries) {
	  if (classpathEntries != null) {
		  for (IClasspathEntry entry : classpathEntries) {
		      if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER && JavaRuntime.JRE_CONTAINER.equals(entry.getPath().segment(0))) {
		        return Optional.of(entry);
		      }
		  	}
	  }
	  return Optional.empty();
  }

	
}
