/*
 * Builds the XML editor's content-assist processors from the contributions to the content-assist
 * extension point, whatever the source viewer or partition type. The class attribute of each
 * contribution is instantiated; a contribution whose creation throws a CoreException is logged and
 * left out, so the result can be empty.
 */
package org.mule.tooling.messageflow.editor.xml;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.wst.xml.ui.StructuredTextViewerConfigurationXML;
import org.mule.tooling.core.MuleCorePlugin;

final class MuleXMLTextViewerConfiguration extends StructuredTextViewerConfigurationXML {
  @Override
  protected IContentAssistProcessor[] getContentAssistProcessors(ISourceViewer sourceViewer, String partitionType) {
    ArrayList<IContentAssistProcessor> processors = new ArrayList<IContentAssistProcessor>();
    IConfigurationElement[] configurationElementsFor =
        Platform.getExtensionRegistry().getConfigurationElementsFor("org.mule.tooling.ui.modules.core.contentAssist");
    for (IConfigurationElement e : configurationElementsFor) {

      try {
        processors.add((IContentAssistProcessor) e.createExecutableExtension("class"));
      } catch (CoreException exception) {
        //Logs the error and skips the processor
        MuleCorePlugin.getLog().log(exception.getStatus());
      }
    }
    // The array is sized to the processors that were created, so failed contributions leave no
    // null slots.
    return processors.toArray(new IContentAssistProcessor[processors.size()]);
  }
}
