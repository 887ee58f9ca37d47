/*
 * Lists the MessageFlowNodeComposite pages held by the host of an attributes property page,
 * reached either directly or through a field editor's parent page, in the host's page order.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.messageflow.dialog.IHost;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

public class EditorHelper {

    /**
     * Static-only utility; the constructor throws so that even reflective instantiation fails.
     */
    private EditorHelper() {
        throw new IllegalAccessError("Not intended to be accessed");
    }

    public static List<MessageFlowNodeComposite> getAllCurrentEditorPages(IFieldEditor editor) {
        return getAllCurrentEditorPages(editor.getParentPage());
    }

    /**
     * A new list is returned on every call; it is empty when the page has no host, and any
     * non-MessageFlowNodeComposite page is skipped.
     */
    public static List<MessageFlowNodeComposite> getAllCurrentEditorPages(AttributesPropertyPage attributesPropertyPage) {
        List<MessageFlowNodeComposite> pages = new ArrayList<MessageFlowNodeComposite>();
        IHost host = attributesPropertyPage.getHost();
        if (host != null) {
            final Composite[] allPages = host.getAllPages();
            for (Composite page : allPages) {
                if (page instanceof MessageFlowNodeComposite) {
                    pages.add((MessageFlowNodeComposite) page);
                }
            }
            return pages;
        }
        return pages;
    }

}
