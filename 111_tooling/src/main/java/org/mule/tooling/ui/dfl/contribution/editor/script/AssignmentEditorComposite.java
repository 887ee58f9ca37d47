/*
 * Builds a form area for editing one field. It has a heading row with the field name, its type and
 * an optional default value, and below it an embedded DataWeave editor created by a factory the
 * caller supplies. setField builds the widgets and stores the editor, and getEditor returns the
 * stored editor afterwards. The two heading fonts are static, so they are created once when the
 * class loads and shared by every instance.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import java.util.function.Function;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditor;
import org.mule.tooling.dfl.ui.graphical.WeaveUIConstants;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.weave.v2.ts.WeaveType;
import org.mule.weave.v2.utils.WeaveTypeEmitterConfigBuilder;

public class AssignmentEditorComposite extends Composite {

    /**
     * These fonts are shared by all instances and set only by the static block below.
     */
    public static Font LABEL_NAME_FONT;
    public static Font LABEL_TYPE_FONT;

    static {
        // Takes the first FontData of the bold default JFace font and sets its height to 16. The
        // italic variant is then used for the type and default-value labels.
        FontData fontData = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT).getFontData()[0];
        fontData.setHeight(16);
        LABEL_NAME_FONT = new Font(WidgetUtils.getDisplay(), fontData);
        fontData = JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT).getFontData()[0];
        fontData.setHeight(16);
        LABEL_TYPE_FONT = new Font(WidgetUtils.getDisplay(), fontData);
    }

    private DFLEmbeddedEditor editor;

    public AssignmentEditorComposite(Composite parent, int swt) {
        super(parent, swt);
        // Grid layout with SWT default margins; each group added by setField is laid out in it.
        GridLayoutFactory.swtDefaults().applyTo(this);
    }


    /**
     * Each call adds a new group and overwrites the editor field, so getEditor returns the editor
     * from the most recent call.
     */
    public void setField(String name, WeaveType wtype, String defaultValue, Function<Composite, DFLEmbeddedEditor> factory) {

        Group fieldEditor = new Group(this, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(fieldEditor);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fieldEditor);
        {
            Composite labelComposite = new Composite(fieldEditor, SWT.NONE);
            // Three columns with no margins or spacing keep the name, type and default labels
            // together on one row.
            GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(3).applyTo(labelComposite);

            final CLabel label = new CLabel(labelComposite, SWT.NONE);
            label.setText(name + ":");
            label.setFont(LABEL_NAME_FONT);
            label.setForeground(WeaveUIConstants.BLACK);

            GridDataFactory.fillDefaults().applyTo(label);

            WeaveTypeEmitterConfigBuilder builder = new WeaveTypeEmitterConfigBuilder();
            // The type is emitted by name only, on one line, and without metadata constraints or
            // type metadata, which keeps the label short.
            String weaveTypeLabel = wtype.toString(builder.withNameOnly(true).withPrettyPrint(false).withSkipMetadataConstraints(true).withSkipWeaveTypeMetadata(true).build());

            CLabel type = new CLabel(labelComposite, SWT.NONE);
            type.setText(weaveTypeLabel);
            type.setFont(LABEL_TYPE_FONT);
            type.setForeground(WeaveUIConstants.TYPE_COLOR);
            GridDataFactory.fillDefaults().applyTo(type);

            CLabel defaultValueLabel = new CLabel(labelComposite, SWT.NONE);
            // The default value is shown as "=value" only when it is not blank. For example, "10"
            // gives "=10", while null, "" and "  " give an empty label.
            String defaultValueText = StringUtils.isNotBlank(defaultValue) ? "=" + defaultValue : "";
            defaultValueLabel.setText(defaultValueText);
            defaultValueLabel.setFont(LABEL_TYPE_FONT);
            defaultValueLabel.setForeground(WeaveUIConstants.STRING_COLOR);
            GridDataFactory.fillDefaults().applyTo(defaultValueLabel);


            // A bordered white container with FillLayout lets the editor control fill the
            // remaining space of the group.
            Composite editorContainer = new Composite(fieldEditor, SWT.BORDER);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(editorContainer);
            editorContainer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
            editorContainer.setLayout(new FillLayout());

            // The factory receives the container as its parent, and whatever it returns is what
            // getEditor later hands out.
            editor = factory.apply(editorContainer);

        }
    }

    /**
     * Returns null until setField has run.
     */
    public DFLEmbeddedEditor getEditor() {
        return editor;
    }
}
