/*
 * Narrows MEL completion in XML text to the expression after the nearest "#[" before the cursor.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MELCompletionProcessor;

final class XmlMELCompletionProcessor extends MELCompletionProcessor {
  XmlMELCompletionProcessor(IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
    super(configurationRef);
  }

  @Override
  protected Region getParseRange(IDocument document, int offset, String lastWord) throws BadLocationException {
    String text = document.get();
    // For "x #[payload.fo" with offset 14 and lastWord "fo", melOffset is 4 and the length is 8,
    // which covers "payload.".
    int melOffset = text.substring(0, offset).lastIndexOf("#[") + "#[".length();
    // The word being typed is left out of the range.
    int lengthToAnalyze = (offset - lastWord.length()) - melOffset;
    return new Region(melOffset, lengthToAnalyze);
  }
}
