/*
 * Source viewer for expression text: the constructor applies a MELViewerConfiguration, attaches a
 * partitioned empty Document, and adds undo and redo support. The getText and setText methods read
 * and replace that document's content.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel.view;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.IUpdate;
import org.mule.tooling.core.mel.partitioner.MELDocumentPartitioner;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MELViewerConfiguration;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class MELViewer extends ProjectionViewer
{
	/**
	 * Actions keyed by id; updateActions refreshes those that implement IUpdate and skips the
	 * rest.
	 */
	private Map<String, IAction> actions = new HashMap<String, IAction>();
	private IObjectRef<? extends EvaluatorExtensionConfiguration> dsConfigurationRef;
	private MELViewerConfiguration melConfiguration;

	public MELViewer(Composite parent, IObjectRef<? extends EvaluatorExtensionConfiguration> dsConfigurationRef, int styles)
	{
		// No vertical or overview ruler is created and the overview ruler is not shown; the
		// reference is stored before configure runs because configure reads it.
		super(parent, null, null, false, styles);
		this.dsConfigurationRef = dsConfigurationRef;
		configure();
	}

	public void configure()
	{
		// The configuration reads the evaluator configuration through dsConfigurationRef::get, so
		// it sees whatever the reference holds at the moment of each call rather than a copy taken
		// here.
		MELViewerConfiguration melConfiguration = new MELViewerConfiguration(new ProjectionAnnotationModel(),
				dsConfigurationRef::get);
		this.melConfiguration = melConfiguration;

		configure(melConfiguration);

		Document document = new Document();
		// The partitioner is connected before setDocument, so the viewer receives an already
		// partitioned document.
		new MELDocumentPartitioner().connect(document);

		setDocument(document);

		WidgetUtils.addUndoAndRedoCapability(this);
	}

	/**
	 * Delegates to the configuration built in configure, so it reflects the most recent call.
	 */
	public boolean isActivePopup()
	{
		return melConfiguration.isActivePopup();
	}

	protected void updateActions()
	{
		for (IAction action : actions.values())
		{
			if (action instanceof IUpdate)
			{
				((IUpdate) action).update();
			}
		}
	}

	@Override
	public boolean canDoOperation(int operation)
	{
		return super.canDoOperation(operation);
	}

	public String getText()
	{
		// With no document the viewer reports an empty string instead of failing.
		if (getDocument() != null)
		{
			return getDocument().get();
		}
		else
		{
			return "";
		}
	}

	/**
	 * Relies on the document that configure installs in the constructor.
	 */
	public void setText(String text)
	{
		getDocument().set(text);
	}

}
