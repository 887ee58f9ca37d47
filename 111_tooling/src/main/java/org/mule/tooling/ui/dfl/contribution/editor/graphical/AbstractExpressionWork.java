/*
 * Base for document edits run as a unit of work on an Xtext resource, supplying import merging to
 * subclasses. mergeImports ensures a header exists and compares the subclass's imports against
 * those already in the document. Module-only imports are added only when no module-only import has
 * the same source. Element imports for an already-imported source are merged into the existing
 * directive. Everything to add is inserted together after a leading version directive, or
 * otherwise at the top.
 */
package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.Directive;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.ImportDirective;
import org.mule.tooling.dfl.dFL.ImportModuleOnly;
import org.mule.tooling.dfl.dFL.ImportWithSubElements;
import org.mule.tooling.dfl.dFL.ImportedElement;
import org.mule.tooling.dfl.dFL.SingleImportedElement;
import org.mule.tooling.dfl.dFL.StarImportedElement;
import org.mule.tooling.dfl.dFL.VersionDirective;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.dfl.util.DFLModelHelper;

public abstract class AbstractExpressionWork extends IUnitOfWork.Void<XtextResource> {

    /**
     * Supplies the imports the edit needs; directives other than module-only or element imports
     * are ignored by the merge.
     */
    public abstract List<ImportDirective> resolveImportDirectives();

    protected void mergeImports(Document document) {

        addHeaderIfNotExists(document);
        Header header = document.getBody().getHeader();

        List<ImportDirective> toAdd = new ArrayList<>();

        List<ImportDirective> oldImportDirectives = DFLModelHelper.getImportDirectives(document);
        List<ImportDirective> newImportDirectives = resolveImportDirectives();

        // New imports are matched only against the document's original imports, so with no
        // original match two new directives for one source are both added.
        for (ImportDirective importDirective : newImportDirectives) {
            if (importDirective instanceof ImportModuleOnly) {


                Optional<ImportDirective> findFirst = oldImportDirectives.stream().filter((id) -> {
                    if (id instanceof ImportModuleOnly) {
                        return id.getSource().equals(importDirective.getSource());
                    }
                    return false;
                }).findFirst();

                if (!findFirst.isPresent()) {
                    toAdd.add(importDirective);
                }
            } else if (importDirective instanceof ImportWithSubElements) {

                Optional<ImportDirective> findFirst = oldImportDirectives.stream().filter((id) -> {
                    if (id instanceof ImportWithSubElements) {
                        return id.getSource().equals(importDirective.getSource());
                    }
                    return false;
                }).findFirst();

                if (findFirst.isPresent()) {
                    manageDuplicated(header, importDirective, (ImportWithSubElements) findFirst.get(), toAdd);
                } else {
                    toAdd.add(importDirective);
                }
            }
        }

        addDirectives(header.getDirectives(), toAdd);

    }

    /**
     * When the existing import already uses a star element, nothing changes since every name is
     * covered. Otherwise missing names are appended: existing a, b plus new b, c from one module
     * gives a, b, c. The directive is then removed from the header and queued first in toAdd, so
     * it is reinserted together with the new imports.
     */
    private void manageDuplicated(Header header, ImportDirective importDirective, ImportWithSubElements matchedImport, List<ImportDirective> toAdd) {
        EList<ImportedElement> matchedElements = matchedImport.getElements();
        boolean matchedImportAll = matchedElements.stream().anyMatch((s) -> s instanceof StarImportedElement);

        if (!matchedImportAll) {
            List<ImportedElement> elementsToAdd = new ArrayList<>();
            ImportWithSubElements toMerge = (ImportWithSubElements) importDirective;
            EList<ImportedElement> elementsToMerge = toMerge.getElements();

            for (ImportedElement elementToMerge : elementsToMerge) {
                // Expects each element of the new import, and of a star-free existing import, to
                // be a single named element.
                SingleImportedElement singleImportedElement = (SingleImportedElement) elementToMerge;
                boolean anyMatch = matchedElements.stream().anyMatch((e) -> ((SingleImportedElement) e).getName().equals(singleImportedElement.getName()));
                if (!anyMatch) {
                    elementsToAdd.add(elementToMerge);
                }
            }

            matchedElements.addAll(elementsToAdd);
            toAdd.add(0, matchedImport);
            header.getDirectives().remove(matchedImport);
        }
    }

    private void addDirectives(EList<Directive> directives, List<ImportDirective> toAdd) {
        // Keeps a leading version directive first; with an empty list or any other first directive
        // the imports go to the front.
        if (directives.size() > 0 && directives.get(0) instanceof VersionDirective) {
            directives.addAll(1, toAdd);
        } else {
            directives.addAll(0, toAdd);
        }
    }

    /**
     * A missing header is created through ScaffoldingHelper together with a version directive
     * before being attached to the body.
     */
    private void addHeaderIfNotExists(Document document) {
        Body body = document.getBody();
        if (body.getHeader() == null) {
            Header header = ScaffoldingHelper.buildHeader(body);
            ScaffoldingHelper.buildVersionDirective(header);
            body.setHeader(header);
        }
    }
}
