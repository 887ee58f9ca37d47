/*
 * Builds a composite that hosts one embedded DFL script editor whose height is set for a requested
 * number of text lines. The constructor gives the composite a one-column grid layout that fills
 * horizontally. It then creates an inner bordered composite with a fill layout to hold the editor.
 * The editor is built for the current design context's Mule project, starts with an empty script
 * and is returned by getEditor.
 */
package org.mule.tooling.ui.contribution.debugger.view.impl;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.datasense.UndefinedDataSenseProvider;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditor;
import org.mule.tooling.ui.dfl.contribution.editor.script.DFLEditorHelper;
import org.mule.tooling.ui.dfl.contribution.editor.script.EditorContext;
import org.mule.tooling.ui.widgets.errors.ErrorManager;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.utils.SilentRunner;
import org.mule.tooling.utils.eventbus.EventBus;

public class ScriptEditorComposite extends Composite {

	private DFLEmbeddedEditor editor;
	/**
	 * Both colors are resolved from Display.getCurrent() when the class loads, so the class must
	 * first be used on a thread that has a current display.
	 */
	public static final Color GRAY = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
	public static final Color BLACK = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);

	/**
	 * lines sets only the editor's height hint; the width follows the parent layout.
	 */
	public ScriptEditorComposite(Composite parent, int style, int lines) {
		super(parent, style);
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(1, false);
		setLayout(layout);
		createControl(this, lines);
		ThemeUtils.setCssId(this, "scriptEditorComposite");
	}

	protected void createControl(Composite parent, int lines) {
		final IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
		// Only the project and a fresh EventBus are supplied; every other context argument is
		// null.
		final EditorContext editorContext = new EditorContext(muleProject, null, null, new EventBus(), null, null, null);
		SilentRunner.run(() -> {
			final Composite editorComposite = new Composite(parent, SWT.BORDER);
			editorComposite.setLayout(new FillLayout());
			// The editor starts with empty text, an undefined data-sense provider and its own new
			// ErrorManager.
			this.editor = DFLEditorHelper.createEditor(editorComposite, "", new UndefinedDataSenseProvider(), editorContext, new ErrorManager());
			// The editor area grabs space in both directions, with its preferred height equal to
			// the pixel height of the given number of lines measured on that composite.
			GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, WidgetUtils.getLinesHeightInPixels(editorComposite, lines)).applyTo(editorComposite);
		});
	}

	/**
	 * Returns null if the editor assignment inside createControl never ran to completion.
	 */
	public DFLEmbeddedEditor getEditor() {
		return editor;
	}

}
