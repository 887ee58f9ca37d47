package org.mule.tooling.ui.modules.core.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.utils.ObjectHolder;

public class JDTUtils {

  /**
   * Return the IType for a class name inside a IJavaProject
   * 
   * @param javaProject
   * @param className
   * @return the IType for a class name if found or null if class name is empty or if it wasnt found
   */
  public static IType searchType(IJavaProject javaProject, String className) {
    // A null or empty name returns null without running a search.
    if (StringUtils.isEmpty(className)) {
      return null;
    }
    final ObjectHolder<IType> response = new ObjectHolder<IType>();
    // Matches class and interface declarations only, and only inside the given project scope.
    SearchPattern pattern = SearchPattern.createPattern(className, IJavaSearchConstants.CLASS_AND_INTERFACE, IJavaSearchConstants.DECLARATIONS,
        0);
    IJavaSearchScope scope = SearchEngine.createJavaSearchScope(new IJavaElement[] {javaProject});
    SearchParticipant[] participants = {SearchEngine.getDefaultSearchParticipant()};
    SearchRequestor requestor = new SearchRequestor() {

      @Override
      public void acceptSearchMatch(SearchMatch match) throws CoreException {
        // Each match overwrites the previous one, so if several types match, the last one reported
        // wins. No match leaves null.
        if (match.getElement() instanceof IType) {
          response.set((IType) match.getElement());
        }
      }
    };
    try {
      new SearchEngine().search(pattern, participants, scope, requestor, new NullProgressMonitor());
    } catch (CoreException e) {
      MuleCorePlugin.logWarning("Classpath is incorrect", e);
    }
    return response.get();
  }

  /**
   * Search all implementations of a class name
   * 
   * @param javaProject search scope
   * @param className
   * @return a list of IType which are implementations of the class name or empty list if nothing was found
   */
  public static List<IType> searchImplementationsOf(IJavaProject javaProject, String className) {
    final List<IType> result = new ArrayList<IType>();
    // IMPLEMENTORS finds types that implement or extend the named type, not the type itself.
    SearchPattern pattern = SearchPattern.createPattern(className, IJavaSearchConstants.TYPE, IJavaSearchConstants.IMPLEMENTORS,
        0);
    IJavaSearchScope scope = SearchEngine.createJavaSearchScope(new IJavaElement[] {javaProject});
    SearchRequestor requestor = new SearchRequestor() {

      @Override
      public void acceptSearchMatch(SearchMatch match) throws CoreException {
        if (match.getElement() instanceof IType) {
          // Matches accumulate in report order. If the search fails partway, the list may be
          // partial, and it is empty when nothing matched.
          result.add((IType) match.getElement());
        }
      }
    };
    SearchParticipant[] participants = {SearchEngine.getDefaultSearchParticipant()};
    try {
      new SearchEngine().search(pattern, participants, scope, requestor, new NullProgressMonitor());
    } catch (CoreException e) {
      MuleCorePlugin.logWarning("Classpath is incorrect", e);
    }
    return result;
  }
}
