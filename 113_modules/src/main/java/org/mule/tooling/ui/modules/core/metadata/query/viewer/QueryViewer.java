package org.mule.tooling.ui.modules.core.metadata.query.viewer;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.mel.partitioner.MELDocumentPartitioner;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

/**
 * Source viewer for a DSQL query, configured by QueryViewerConfiguration; its document is partitioned so that
 * MEL values stand apart from the query text.
 */
public class QueryViewer extends SourceViewer {

    public QueryViewer(IObjectRef<AutocompleteConfiguration> configurationParams, Composite parent, int styles) {
        super(parent, null, styles);
        configure(new QueryViewerConfiguration(configurationParams));
        Document document = new Document();
        new MELDocumentPartitioner().connect(document);
        setDocument(document);
        WidgetUtils.addUndoAndRedoCapability(this);
    }

    /**
     * Returns "" rather than null when no document is set.
     */
    public String getText() {
        return getDocument() != null ? getDocument().get() : "";
    }

    public void setText(String text) {
        getDocument().set(text);
    }
}
