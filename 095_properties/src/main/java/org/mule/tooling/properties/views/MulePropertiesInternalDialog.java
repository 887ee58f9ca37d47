/*
 * Frames an IPropertiesViewDialog in a composite: a header row holds a bold title, a toolbar and a
 * Done button, and a filling content area sits below it. The constructor builds every widget. It
 * hands the dialog the content area, the toolbar's manager and a TitleManager wrapping the title
 * label, so the dialog can add tool items and change the title. Done runs onClose, which notifies
 * the callback and then closes the dialog. onOpen is simply forwarded to the dialog.
 */
package org.mule.tooling.properties.views;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.mule.tooling.ui.widgets.SquareButton;
import org.mule.tooling.ui.widgets.script.SharedColors;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class MulePropertiesInternalDialog<T extends IPropertiesViewDialog> extends Composite {



    /**
     * Edits the header label on behalf of the hosted dialog; a leading '*' is the modified marker.
     */
    static class TitleManager implements IPropertiesViewDialog.ITitleManager {

        private Label label;

        public TitleManager(Label label) {
            this.label = label;
        }

        @Override
        public void setTitle(String title) {
            // A null title is ignored; the parent is laid out again so the grid resizes the label
            // to fit the new text.
            if (title != null) {
                this.label.setText(title);
                this.label.getParent().layout();
            }
        }

        @Override
        public void setModified() {
            String text = this.label.getText();
            // Adds the marker only once, so repeated calls keep a single '*': 'Flow' becomes
            // '*Flow' and stays that way.
            if (!text.startsWith("*")) {
                this.label.setText("*" + this.label.getText());
                this.label.getParent().layout();
            }
        }

        @Override
        public void setUnModified() {
            String text = this.label.getText();
            // Strips exactly one leading '*', so '*Flow' returns to 'Flow'; a title that was set
            // with its own leading '*' loses it too.
            if (text.startsWith("*")) {
                this.label.setText(this.label.getText().substring(1));
                this.label.getParent().layout();
            }
        }
    }

    private static final String DONE = "Done";
    private  static final String TITLE_FONT = "org.mule.tooling.properties.views.MulePropertiesInternalDialogTitle";
    private static final SharedColors colors = new SharedColors();
    public static final Color TITLE_COLOR = colors.getColor(new RGB(225, 225, 225));
    public static final Color BACKGROUND_COLOR = colors.getColor(new RGB(248, 248, 248));
    public static final Color ERROR_COLOR = colors.getColor(new RGB(255, 0, 0));
    public static final int TOOLBAR_HEIGHT = 36;

    /**
     * Display.getCurrent() returns null off the UI thread, so this class must first be loaded on
     * the UI thread or its static initialization fails.
     */
    public static final Color WHITE = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
    private T dialog;
    private IPropertiesViewDialog.OnPropertiesFinishedCallback<T> onMinimize;

    public MulePropertiesInternalDialog(Composite parent, int style, T dialog, IPropertiesViewDialog.OnPropertiesFinishedCallback<T> onMinimize) {
        super(parent, style);
        this.dialog = dialog;
        this.onMinimize = onMinimize;
        createControl();
    }


    private void createControl() {
        // Default single column: the header row sits above the content area.
        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).applyTo(this);
        Composite toolbarContainer = new Composite(this, SWT.BORDER);
        toolbarContainer.setBackground(TITLE_COLOR);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(toolbarContainer);
        // The three columns take the title, the toolbar and the Done button in creation order; the
        // extended margins leave 5 pixels on the right and 4 on top.
        GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).extendedMargins(0, 5, 4, 0).applyTo(toolbarContainer);

        // title
        Label title = new Label(toolbarContainer, SWT.NONE);
        title.setFont(getTitleFont());
        IPropertiesViewDialog.ITitleManager titleManager = new TitleManager(title);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(title);


        // create tool bar manager first
        ToolBar toolBar = new ToolBar(toolbarContainer, SWT.NONE);
        ToolBarManager toolBarManager = new ToolBarManager(toolBar);

        GridDataFactory.fillDefaults().grab(true, false).align(SWT.RIGHT, SWT.CENTER).applyTo(toolBar);


        Composite windowContainer = new Composite(this, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(windowContainer);
        // FillLayout makes the control the dialog builds here fill all the space the grid grants.
        windowContainer.setLayout(new FillLayout());
        // The dialog runs before the Done button exists and before the toolbar update, so the
        // update below realizes any items it contributes to the manager.
        this.dialog.create(windowContainer, toolBarManager, titleManager);

        // add done button last
        SquareButton button = WidgetUtils.createSquareButton(toolbarContainer, DONE, this::onClose);
        GridDataFactory.fillDefaults().hint(75, SWT.DEFAULT).applyTo(button);

        // Forces the manager to create tool items for every contribution added so far, including
        // the dialog's own.
        toolBarManager.update(true);

    }

    public Font getTitleFont() {
        // Registers a bold copy of the default font under this key only once; later calls and
        // other instances reuse that registry entry.
        if (!JFaceResources.getFontRegistry().hasValueFor(TITLE_FONT)) {
            FontData[] fontData = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT).getFontData();
            JFaceResources.getFontRegistry().put(TITLE_FONT,
                    fontData);
        }
        Font font = JFaceResources.getFont(TITLE_FONT);
        return font;
    }

    public void onOpen() {
        this.dialog.onOpen();
    }

    public void onClose() {
        // The callback receives the dialog before doClose runs on it.
        this.onMinimize.onFinished(this.dialog);
        this.dialog.doClose();
    }

}
