// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.contentassist.FQNPrefixMatcher: a qualified name matches when
// the name or its last segment starts with the prefix.
package org.eclipse.xtext.ui.editor.contentassist;

public class FQNPrefixMatcher extends PrefixMatcher.IgnoreCase {

  @Override
  public boolean isCandidateMatchingPrefix(String name, String prefix) {
    if (super.isCandidateMatchingPrefix(name, prefix)) {
      return true;
    }
    int dot = name.lastIndexOf('.');
    return dot >= 0 && super.isCandidateMatchingPrefix(name.substring(dot + 1), prefix);
  }
}
