/*
 * Supplies the properties framework with a field editor built on DataWeaveExpressionEditor. create
 * returns a new DataWeaveFieldEditor. Its createControl picks single- or multi-line mode from the
 * attribute helper, and its other methods delegate to the wrapped editor.
 */
package org.mule.tooling.ui.dfl.contribution.customeditor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.ui.modules.core.widgets.editors.IBasicFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.ExpressionAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.TextAttributeMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.FieldEditorCreator;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.IFieldEditorContextProvider;

public class DataWeaveFieldEditorCreator implements FieldEditorCreator {

    public static class DataWeaveFieldEditor implements IBasicFieldEditor {

        /**
         * Width in pixels reserved beside the control for field decorations.
         */
        private static final int DECORATION_MARGIN_WIDTH = 18;

        /**
         * Assigned in createControl; getValue, setValue and getEventControl need it set first.
         */
        private DataWeaveExpressionEditor editor;

        @Override
        public Control createControl(Composite parent, final IFieldEditorContextProvider provider) {
            // Text areas and expression attributes get the multi-line editor
            boolean oneLiner = !((Object) provider.getAttributeHelper() instanceof TextAttributeMeta) && !((Object) provider.getAttributeHelper() instanceof ExpressionAttributeHelper) && !provider.getAttributeHelper().isTextArea();
            this.editor = new DataWeaveExpressionEditor(oneLiner);
            Control createControl = editor.createControl(parent, provider);
            // Vertical grab only in multi-line mode, so a single-line field keeps its natural
            // height.
            GridDataFactory.swtDefaults().grab(true, !oneLiner).applyTo(createControl);
            return createControl;
        }

        @Override
        public String getValue() {
            return editor.getValue();
        }

        @Override
        public void setValue(String value) {
            this.editor.setValue(value);
        }

        @Override
        public Control getEventControl() {
            return editor.getEventControl();
        }

        @Override
        public int getDecoratorMarginWidth() {
            return DECORATION_MARGIN_WIDTH;
        }
    }

    @Override
    public IBasicFieldEditor create() {
        return new DataWeaveFieldEditor();
    }

}
