/*
 * Marks field editors in an editor element tree as required for DataSense when they are required,
 * skipping MultiWay editors. A NamespaceWalker subclass visits the elements and changes each
 * matching editor in place.
 */
package org.mule.tooling.internal.extension.api;

import org.mule.tooling.editor.model.AbstractBaseEditorElement;
import org.mule.tooling.editor.model.IEditorElement;
import org.mule.tooling.editor.model.NamespaceWalker;
import org.mule.tooling.editor.model.element.BaseFieldEditorElement;
import org.mule.tooling.editor.model.element.MultiWay;

public class RequieredForDatasenseEnricher {

    private RequieredForDatasenseEnricher() {
    }

    /**
     * Only defaultOnEditorElement is overridden. A null required flag counts as not required, and
     * the flag is only ever set to true, never cleared.
     */
    private static final class RequiredForDataSenseMarker extends NamespaceWalker {

        protected void defaultOnEditorElement(IEditorElement element) {
            if (element instanceof BaseFieldEditorElement) {
                BaseFieldEditorElement editor = (BaseFieldEditorElement) element;
                if (!(editor instanceof MultiWay)) {
                    if (editor.getRequired() != null && editor.getRequired()) {
                        editor.setRequiredForDataSense(true);
                    }
                }
            }
        }

    }


    /**
     * The given tree is changed in place; which elements are reached depends on accept and the
     * walker's traversal.
     */
    public static void markRequiredFields(AbstractBaseEditorElement element) {
        element.accept(new RequiredForDataSenseMarker());
    }
}
