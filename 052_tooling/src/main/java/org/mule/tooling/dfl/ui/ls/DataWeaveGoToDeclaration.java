/*
 * Gives go-to-declaration hyperlinks in the DataWeave editor. detectHyperlinks asks the project's
 * language service for the declaration link at the region offset and returns one hyperlink, or
 * null if there is none. When the link is opened, a local reference moves the caret within the
 * same viewer. Any other reference is resolved by module name through the project's virtual file
 * system and opened in the DFL editor, with the caret placed at the declaration.
 */
package org.mule.tooling.dfl.ui.ls;

import java.util.Optional;

import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.datasense.DataSenseHolder;
import org.mule.tooling.dfl.ui.utils.XtextDocumentUtils;
import org.mule.tooling.utils.SilentRunner;
import org.mule.weave.v2.editor.Link;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;

public class DataWeaveGoToDeclaration implements IHyperlinkDetector {
    public static class DataWeaveHyperlink implements IHyperlink {

        /**
         * The link found by the language service, the viewer it came from (used for local jumps)
         * and the project used to resolve other modules.
         */
        private Link link;
        private ITextViewer localDeclaration;
        private IMuleProject project;

        public DataWeaveHyperlink(Link link, ITextViewer localDeclaration, IMuleProject project) {
            this.link = link;
            this.localDeclaration = localDeclaration;
            this.project = project;
        }

        @Override
        public IRegion getHyperlinkRegion() {
            // The clickable region runs from the link's start index to its end index; for example,
            // 12 to 18 gives a region at 12 of length 6.
            int startOffset = link.linkLocation().location().startPosition().index();
            int endOffset = link.linkLocation().location().endPosition().index();
            return new Region(startOffset, endOffset - startOffset);
        }

        @Override
        public String getTypeLabel() {
            return getHyperlinkText();
        }

        @Override
        public String getHyperlinkText() {
            return "Got to " + link.linkLocation().name() + " declaration.";
        }

        @Override
        public void open() {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

            boolean localReference = link.reference().isLocalReference();
            NameIdentifier referencedNode = link.reference().referencedNode();
            int startIndex = referencedNode.location().startPosition().index();
            int endIndex = referencedNode.location().endPosition().index();
            // The caret goes to the middle of the referenced identifier, so it lands inside the
            // name; for example, indexes 40 and 46 give 43.
            int offset = (startIndex + endIndex) / 2;
            if (localReference) {
                localDeclaration.setSelectedRange(offset, 0);
                localDeclaration.revealRange(offset, 0);
            } else {
                // Non-local references are looked up by the referenced module's name; if no editor
                // input is found, nothing opens.
                String moduleName = ((NameIdentifier) link.reference().moduleSource().get()).name();
                Optional<IEditorInput> resolve = EclipseVirtualFileSystem.getInstance(project).resolveEditorInput(moduleName);
                resolve.ifPresent(file -> {
                    // IDE.openEditor can throw PartInitException, so the call runs inside
                    // SilentRunner.
                    SilentRunner.run(() -> {
                        IEditorPart openEditor = IDE.openEditor(page, file, "org.mule.tooling.dfl.DFL", true);
                        // The caret is placed only when the opened editor is a text editor.
                        if (openEditor instanceof ITextEditor) {
                            ITextEditor editor = (ITextEditor) openEditor;
                            editor.selectAndReveal(offset, 0);
                        }
                    });
                });
            }
        }
    }

    @Override
    public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
        // Assumes the viewer holds an Xtext document, which is needed to derive the resource URI.
        IXtextDocument document = (IXtextDocument) textViewer.getDocument();
        URI uri = XtextDocumentUtils.getURI(document);
        IMuleProject project = DataSenseHolder.getProject(uri.toString());
        DataWeaveLanguageService langservice = DataWeaveLanguageService.getInstance(project);
        Option<Link> references = langservice.declaration(uri, document, region.getOffset(), DataSenseHolder.getCurrentDataSenseProvider(uri.toString()));
        if (references.isDefined()) {
            return new IHyperlink[]{new DataWeaveHyperlink(references.get(), textViewer, project)};
        } else {
            // Returning null tells the hyperlink framework there is no link at this region.
            return null;
        }
    }

}
