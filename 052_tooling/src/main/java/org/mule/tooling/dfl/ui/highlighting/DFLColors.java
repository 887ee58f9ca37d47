/*
 * Highlighting styles, each pairing the attribute id reported by DFLSemanticHighlighter and
 * DFLToAttributeMapper with a color from the current theme.
 */
package org.mule.tooling.dfl.ui.highlighting;

import org.eclipse.swt.graphics.RGB;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public enum DFLColors {

  /**
   * Colors are read from ThemeUtils once, when the enum class is initialized, so a later theme
   * change is not reflected in getColor.
   */
  KEYWORD("keyword", ThemeUtils.getCurrentTheme().getDFLKeywordColor()),
  COMMENT("comment", ThemeUtils.getCurrentTheme().getDFLCommentColor()),
  STRING("string", ThemeUtils.getCurrentTheme().getDFLStringColor()),
  NUMBER("number", ThemeUtils.getCurrentTheme().getDFLNumberColor()),
  TASK("task", ThemeUtils.getCurrentTheme().getDFLTaskColor()),
  VARIABLE("variable", ThemeUtils.getCurrentTheme().getDFLVariableColor()),
  KEY("key", ThemeUtils.getCurrentTheme().getDFLKeyColor()),
  DIRECTIVE("directive", ThemeUtils.getCurrentTheme().getDFLDirectiveColor()),
  NAMESPACE("namespace", ThemeUtils.getCurrentTheme().getDFLNamespaceColor()),
  TYPE("type", ThemeUtils.getCurrentTheme().getDFLTypeColor()),;

  private final RGB color;
  /**
   * Style id passed to the highlighting acceptor or returned from the token mapper to select this
   * style.
   */
  private final String id;

  DFLColors(String id, RGB color) {
    this.id = id;
    this.color = color;
  }

  public String getId() {
    return id;
  }

  public RGB getColor() {
    return color;
  }

}
