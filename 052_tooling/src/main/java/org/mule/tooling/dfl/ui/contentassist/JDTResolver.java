/*
 * Finds Java types in the current Mule project whose package and simple name start with what the
 * user has typed, for content assist. The text is split at its last dot into a package prefix and
 * a type-name prefix. The JDT search engine then reports each match to a requestor, which appends
 * a JDTType to the list that resolve returns. The search runs to completion before resolve
 * returns, so the list is complete unless the search fails.
 */
package org.mule.tooling.dfl.ui.contentassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.TypeNameRequestor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.dfl.ui.utils.PluginUtils;

public final class JDTResolver {

  public List<JDTType> resolve(EObject model, String currentContent) {
    List<JDTType> jdtTypes = new ArrayList<JDTType>();
    // The search is restricted to the Java project of the Mule project in the current design
    // context.
    IJavaSearchScope searchScope = SearchEngine.createJavaSearchScope(new IJavaElement[] {MuleCorePlugin.getDesignContext().getMuleProject().getJavaProject()});

    char[] typeName = null;
    char[] packageName = null;
    int index = currentContent.lastIndexOf('.');
    // Without a dot, such as "List", the whole text is the type prefix and no package is given.
    if (index == -1) {
      typeName = currentContent.toCharArray();
    } else if (index+1 == currentContent.length()) {
      typeName = "".toCharArray();
      packageName = currentContent.substring(0, index).toCharArray();
    } else {
      // For "java.util.Li", the package is "java.util" and the type prefix is "Li".
      typeName = currentContent.substring(index+1).toCharArray();
      packageName = currentContent.substring(0, index).toCharArray();
    }

    JDTTypeNameRequestor requestor = new JDTTypeNameRequestor(jdtTypes);
    try {
      // prefix match on package and type name, classes and interfaces, wait until the index is ready
      new SearchEngine().searchAllTypeNames(packageName, 1, typeName, 1, 10, searchScope, requestor, 3, null);
    } catch (JavaModelException e) {
      // A failed search is only logged, so callers get whatever types were collected before the
      // failure, possibly none.
      PluginUtils.logError("Error searching Java Model", e);
    }

    return jdtTypes;
  }

  /**
   * Holds one search match; modifiers are the JDT flag bits reported for the type.
   */
  public static class JDTType {
    private String simpleTypeName;
    private String packageName;
    private int modifiers;

    public JDTType(String simpleTypeName, String packageName, int modifiers) {
      this.simpleTypeName = simpleTypeName;
      this.packageName = packageName;
      this.modifiers = modifiers;
    }

    public String getSimpleTypeName() {
      return simpleTypeName;
    }

    public String getPackageName() {
      return packageName;
    }

    public int getModifiers() {
      return modifiers;
    }
  }

  private static class JDTTypeNameRequestor extends TypeNameRequestor {

    private List<JDTType> jdtTypes;

    public JDTTypeNameRequestor(List<JDTType> jdtTypes) {
      this.jdtTypes = jdtTypes;
    }

    @Override
    public void acceptType(int modifiers, char[] packageName, char[] simpleTypeName, char[][] enclosingTypeNames, String path) {
      jdtTypes.add(new JDTType(String.valueOf(simpleTypeName), String.valueOf(packageName), modifiers));
    }
  }
}
