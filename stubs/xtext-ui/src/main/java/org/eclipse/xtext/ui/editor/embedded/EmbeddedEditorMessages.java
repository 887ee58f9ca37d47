// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.embedded.EmbeddedEditorMessages: labels of the embedded editor's
// actions, by key prefix.
package org.eclipse.xtext.ui.editor.embedded;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public final class EmbeddedEditorMessages {

  /**
   * Real Xtext loads these texts from a properties file. This stub holds a fixed English map, and
   * a key absent from it, such as most tooltips and descriptions, makes the bundle's lookups throw
   * MissingResourceException.
   */
  private static final Map<String, String> LABELS = new HashMap<>();
  static {
    LABELS.put("Editor.FindReplace.label", "&Find/Replace...");
    LABELS.put("Editor.FindReplace.tooltip", "Find/Replace");
    LABELS.put("Editor.FindReplace.description", "Find/Replace");
    LABELS.put("Editor.Undo.label", "&Undo");
    LABELS.put("Editor.Redo.label", "&Redo");
    LABELS.put("Editor.Cut.label", "Cu&t");
    LABELS.put("Editor.Copy.label", "&Copy");
    LABELS.put("Editor.Paste.label", "&Paste");
    LABELS.put("Editor.SelectAll.label", "Select &All");
    LABELS.put("Editor.ContentAssistProposal.label", "Content &Assist");
    LABELS.put("Editor.ShiftRight.label", "Shift &Right");
    LABELS.put("Editor.ShiftLeft.label", "Shift &Left");
  }

  private static final ResourceBundle BUNDLE = new ResourceBundle() {

    @Override
    protected Object handleGetObject(String key) {
      return LABELS.get(key);
    }

    @Override
    public Enumeration<String> getKeys() {
      return Collections.enumeration(LABELS.keySet());
    }
  };

  private EmbeddedEditorMessages() {}

  public static ResourceBundle getBundleForConstructedKeys() {
    return BUNDLE;
  }
}
