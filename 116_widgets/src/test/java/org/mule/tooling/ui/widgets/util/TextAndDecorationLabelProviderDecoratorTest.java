/*
 * Checks three things about the decorator: it styles, as one range, the part of a label taken by
 * the second group of the first matching pattern; it leaves the text itself unchanged; and it adds
 * no style to a label that no pattern matches.
 */
package org.mule.tooling.ui.widgets.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StyleRange;
import org.junit.jupiter.api.Test;
import org.mule.tooling.ui.widgets.TestDisplay;

/**
 * Needs a display (the decoration style's colour): skipped when SWT cannot open one.
 */
class TextAndDecorationLabelProviderDecoratorTest {

  /**
   * The greedy first group makes the second group start at the last "<", so for "app (x) <pom.xml
   * is missing" it is "<pom.xml is missing".
   */
  private static final Pattern PROBLEMS = Pattern.compile("(.+)(<.*)");
  private static final Pattern PARENTHESIS = Pattern.compile("(.+)(\\(.+\\))");

  @Test
  void theFirstMatchingPatternSplitsOffTheDecorationAndOtherLabelsStayPlain() {
    assumeTrue(TestDisplay.get() != null, "no display");
    TextAndDecorationLabelProviderDecorator decorator =
        new TextAndDecorationLabelProviderDecorator(new LabelProvider(), Arrays.asList(PROBLEMS, PARENTHESIS));

    // The problems pattern is listed first, so it sets the decoration even though this label also
    // holds a parenthesis.
    StyledString problems = decorator.getStyledStringProvider().getStyledText("app (x) <pom.xml is missing");
    StyledString domain = decorator.getStyledStringProvider().getStyledText("app (project domain: d)");
    StyledString plain = decorator.getStyledStringProvider().getStyledText("app");

    assertEquals("app (x) <pom.xml is missing", problems.getString());
    assertEquals("<pom.xml is missing", decorated(problems));
    assertEquals("(project domain: d)", decorated(domain));
    assertEquals(0, plain.getStyleRanges().length);
  }

  /**
   * Fails unless the text carries exactly one style range, then returns the characters that range
   * covers.
   */
  private static String decorated(StyledString styled) {
    StyleRange[] ranges = styled.getStyleRanges();
    assertEquals(1, ranges.length);
    return styled.getString().substring(ranges[0].start, ranges[0].start + ranges[0].length);
  }
}
