/*
 * Holder that bundles a parent composite, an embedded DFL editor, a dual code preview container
 * and a two-way handler so they can be passed around as one value. The four references are set
 * once in the constructor and are only read back through getters.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditor;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.dfl.contribution.widget.DualCodePreviewContainer;

public class TransformerEditorModel
{
	private Composite parent;
	private DFLEmbeddedEditor editor;
	private TwoWayHandler twoWayHandler;
	private DualCodePreviewContainer dualContainer;

	/**
	 * No null checks are made, so each getter returns exactly what was passed in, null included.
	 */
	public TransformerEditorModel(final Composite parent, final DFLEmbeddedEditor editor,
			final DualCodePreviewContainer dualContainer, final TwoWayHandler twoWayHandler)
	{
		this.parent = parent;
		this.editor = editor;
		this.dualContainer = dualContainer;
		this.twoWayHandler = twoWayHandler;
	}

	public Composite getParent()
	{
		return parent;
	}

	public DFLEmbeddedEditor getEditor()
	{
		return editor;
	}

	public TwoWayHandler getTwoWayHandler()
	{
		return twoWayHandler;
	}

	public DualCodePreviewContainer getDualContainer()
	{
		return dualContainer;
	}
}
