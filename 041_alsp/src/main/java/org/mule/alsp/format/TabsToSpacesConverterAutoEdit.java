/*
 * An auto-edit strategy that hands each document command to the platform TabsToSpacesConverter, so
 * typed tabs become spaces.
 */
package org.mule.alsp.format;

import org.eclipse.jface.text.DefaultLineTracker;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TabsToSpacesConverter;
import org.mule.alsp.ALSPlugin;

public class TabsToSpacesConverterAutoEdit implements IAutoEditStrategy  {

  @Override
  public void customizeDocumentCommand(IDocument document, DocumentCommand command) {
    // The width is re-read on every command, so a changed ratio applies without a new instance.
    converter.setNumberOfSpacesPerTab(ALSPlugin.getDefault().getTabReplacementRatio());
    converter.customizeDocumentCommand(document, command);
  }

  private final TabsToSpacesConverter converter;

  public TabsToSpacesConverterAutoEdit()
  {
    converter = new TabsToSpacesConverter();
    // The converter relies on a line tracker for the document's lines. Each strategy instance
    // creates its own.
    converter.setLineTracker(new DefaultLineTracker());
  }

}
