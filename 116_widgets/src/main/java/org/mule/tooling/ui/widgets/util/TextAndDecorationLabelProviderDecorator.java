/*
 * Wraps an existing label provider so its labels render as styled text. The inner
 * SplittingLabelProvider asks the wrapped provider for the text and tries each pattern; on a full
 * match it shows the first group plainly, followed by the second group in the decoration style.
 * Images, listeners, disposal and label-property checks pass straight through, so disposing the
 * splitter disposes the wrapped provider too.
 */
package org.mule.tooling.ui.widgets.util;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Shows the labels of another label provider with their decoration part in the decoration style. The first pattern
 * that matches a label splits it: its first group is the text, its second the decoration.
 */
public class TextAndDecorationLabelProviderDecorator extends DelegatingStyledCellLabelProvider {

  public TextAndDecorationLabelProviderDecorator(ILabelProvider labelProvider, List<Pattern> decorationPatterns) {
    // The splitter is the styled provider that the platform's delegating class queries for each
    // cell's text and image.
    super(new SplittingLabelProvider(labelProvider, decorationPatterns));
  }

  private static final class SplittingLabelProvider implements IStyledLabelProvider {

    private final ILabelProvider labelProvider;
    private final List<Pattern> decorationPatterns;

    private SplittingLabelProvider(ILabelProvider labelProvider, List<Pattern> decorationPatterns) {
      this.labelProvider = labelProvider;
      this.decorationPatterns = decorationPatterns;
    }

    @Override
    public StyledString getStyledText(Object element) {
      String text = labelProvider.getText(element);
      if (text == null) {
        // A null label becomes an empty styled string, so the cell is blank instead of failing.
        return new StyledString();
      }
      // Patterns are tried in list order, and matches() needs the whole label to match. For
      // example, "(.*?)( \[.*\])" against "Flow [main]" shows "Flow" plainly and " [main]"
      // decorated. Each pattern needs at least two groups, or group(2) throws.
      for (Pattern pattern : decorationPatterns) {
        Matcher matcher = pattern.matcher(text);
        if (matcher.matches()) {
          return new StyledString(matcher.group(1)).append(matcher.group(2), StyledString.DECORATIONS_STYLER);
        }
      }
      // When no pattern matches, the whole label is shown unstyled.
      return new StyledString(text);
    }

    @Override
    public Image getImage(Object element) {
      return labelProvider.getImage(element);
    }

    @Override
    public void addListener(ILabelProviderListener listener) {
      labelProvider.addListener(listener);
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
      labelProvider.removeListener(listener);
    }

    @Override
    public void dispose() {
      labelProvider.dispose();
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
      return labelProvider.isLabelProperty(element, property);
    }
  }
}
