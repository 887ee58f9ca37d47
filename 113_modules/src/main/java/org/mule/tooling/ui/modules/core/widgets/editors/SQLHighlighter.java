/*
 * Builds SWT style ranges for one line of SQL text, colouring each maximal run of letters that
 * exactly matches an entry of SQLKeywords. Matching is case-sensitive because it is a plain
 * HashSet lookup. When inXMLFile is set, characters for which characterOffest returns a nonzero
 * count are greyed. Each of them also widens its own range and shifts every later range right by
 * that count.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import com.onpositive.ide.ui.sql.SQLKeywords;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;

public final class SQLHighlighter {
  private static final Color keywordColor = new Color ( null, 128, 0, 128 );
  private static final Color invisibleColor = new Color ( null, 192, 192, 192 );
  /**
   * Static, so it is shared by every instance and rebuilt whenever any instance is constructed.
   */
  private static Set<String> keywords;
  private final boolean inXMLFile;

  public SQLHighlighter () {
    keywords = new HashSet<String>(SQLKeywords.keywords.length);
    for (String keyword : SQLKeywords.keywords) {
      keywords.add(keyword);
    }
    this.inXMLFile = false;
  }

  public SQLHighlighter ( boolean inXMLFile ) {
    keywords = new HashSet<String>(SQLKeywords.keywords.length);
    for (String keyword : SQLKeywords.keywords) {
      keywords.add(keyword);
    }
    this.inXMLFile = inXMLFile;
  }

  /**
   * Scans left to right and treats any non-letter as a word break, so in "SELECT1" only "SELECT"
   * is looked up. Positions are lineOffset plus the index plus the shift built up from earlier XML
   * characters.
   */
  public StyleRange[] highlight (String lineText, int lineOffset) {
    List<StyleRange> styles = new ArrayList<StyleRange>();

    int length = lineText.length();
    int start = 0;
    int additionalOffest = 0;

    while (start < length) {
      if (Character.isLetter(lineText.charAt(start))) {
        StringBuffer buf = new StringBuffer();
        int i;

        for (i = start; i < length; i++) {
          if (Character.isLetter(lineText.charAt(i))) {
            buf.append(lineText.charAt(i));
          } else {
            break;
          }
        }

        String word = buf.toString();

        if (keywords.contains(word)) {
          int styleStart = lineOffset + additionalOffest + start;
          int styleLength = i - start;
          StyleRange styleRange = new StyleRange(styleStart, styleLength, keywordColor, null, SWT.NONE);
          styles.add(styleRange);
        }

        start = i;
      } else {
        if (inXMLFile) {
          int charAdditionalOffest = characterOffest( lineText.charAt(start) );
          // Example: '<' at index 2 with lineOffset 10 and no earlier shift gives a grey range at
          // 12 of length 4, and every later range moves 3 further right.
          if (charAdditionalOffest != 0) {
            int styleStart = lineOffset + additionalOffest + start;
            int styleLength = charAdditionalOffest + 1;
            StyleRange styleRange = new StyleRange(styleStart, styleLength, invisibleColor, null, SWT.NONE);
            additionalOffest += charAdditionalOffest;

            styles.add(styleRange);
          }
        }

        start ++;
      }
    }

    StyleRange[] resultArray = styles.toArray ( new StyleRange[0] );

    return resultArray;
  }

  /**
   * Returns zero for characters that get no XML styling. A nonzero count sets both the range width
   * (count + 1) and the shift applied to later ranges.
   */
  private int characterOffest( char c ) {
    switch (c) {
      case '\n':
      case '\r':
      case '&':
        return 4;
      case '"':
        return 5;
      case '<':
      case '>':
        return 3;
      default:
        return 0;
    }
  }
}
