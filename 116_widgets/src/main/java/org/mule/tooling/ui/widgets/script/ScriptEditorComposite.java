/*
 * Wraps a projection source viewer in a fill-layout composite for editing scripts with a
 * partitioner and viewer configuration supplied by the caller. The constructor builds everything
 * at once. It creates and configures the viewer, connects the partitioner to a fresh empty
 * document, and registers text actions by id in a map. It then attaches a context menu and a
 * Ctrl+Space key listener. The menu and the listener both fetch actions from that map, so ids used
 * when registering must match ids used when fetching.
 */
package org.mule.tooling.ui.widgets.script;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.console.actions.TextViewerAction;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.IUpdate;

@SuppressWarnings({ "rawtypes", "deprecation" })
public class ScriptEditorComposite extends Composite {

	// Map key for the content assist action; the key listener looks it up under this id to run it
	// on Ctrl+Space.
	private static final String CONTENT_ASSIST_ACTION_ID = "content.assist";
	private IDocumentPartitioner partitioner;
	private ProjectionViewer projectionViewer;
	private SourceViewerConfiguration configuration;
	// Actions keyed by id, filled by createActions and by any later registerAction calls.
	private Map<String, TextViewerAction> actions;

	// The partitioner and configuration are stored before createControl runs, because it uses
	// both. createControl is called from this constructor, so a subclass override runs before the
	// subclass's own fields are initialised.
	public ScriptEditorComposite(IDocumentPartitioner createPartitioner, SourceViewerConfiguration createConfiguration, Composite parent, int none) {
		super(parent, none);
		this.partitioner = createPartitioner;
		this.configuration = createConfiguration;
		actions = new HashMap<String, TextViewerAction>();
		setLayout(new FillLayout());
		createControl(this);
	}

	// The viewer is configured before it gets a document. The partitioner is connected first, so
	// the document already has its partitioner when the viewer takes it.
	protected void createControl(Composite parent) {
		setProjectionViewer(createProjectionViewer(parent));
		getProjectionViewer().configure(configuration);

		Document document = new Document();
		getPartitioner().connect(document);
		getProjectionViewer().setDocument(document);
		createActions();
		createContextMenu();
		getProjectionViewer().getTextWidget().addKeyListener(new KeyListener());
	}

	protected ProjectionViewer createProjectionViewer(Composite parent) {
		// Uses a vertical ruler with a gap of 8, an overview ruler 20 pixels wide and an
		// annotation overview.
		return new ProjectionViewer(parent, new CompositeRuler(8), new OverviewRuler(new DefaultMarkerAnnotationAccess(), 20, new SharedColors()), true, SWT.NONE);
	}

	// Each action runs one text operation code of the viewer. The ids come from
	// ITextEditorActionConstants, which fillContextMenu uses to fetch them, and an ampersand marks
	// a menu mnemonic.
	private void createActions() {
		TextViewerAction action = new TextViewerAction(getProjectionViewer(), ISourceViewer.CONTENTASSIST_PROPOSALS);
		action.setText("Content Assist Proposals");
		registerAction(CONTENT_ASSIST_ACTION_ID, action);

		action = new TextViewerAction(getProjectionViewer(), ITextOperationTarget.UNDO);
		action.setText("&Undo");
		registerAction(ITextEditorActionConstants.UNDO, action);

		action = new TextViewerAction(getProjectionViewer(), ITextOperationTarget.REDO);
		action.setText("&Redo");
		registerAction(ITextEditorActionConstants.REDO, action);

		action = new TextViewerAction(getProjectionViewer(), ITextOperationTarget.COPY);
		action.setText("&Copy");
		registerAction(ITextEditorActionConstants.COPY, action);

		action = new TextViewerAction(getProjectionViewer(), ITextOperationTarget.CUT);
		action.setText("Cu&t");
		registerAction(ITextEditorActionConstants.CUT, action);

		action = new TextViewerAction(getProjectionViewer(), ITextOperationTarget.PASTE);
		action.setText("&Paste");
		registerAction(ITextEditorActionConstants.PASTE, action);

		action = new TextViewerAction(getProjectionViewer(), ITextOperationTarget.SELECT_ALL);
		action.setText("Select &All");
		registerAction(ITextEditorActionConstants.SELECT_ALL, action);
	}

	// Stores the action under the given id, replacing any earlier one. For example, registering
	// another action under the content assist id changes what Ctrl+Space runs.
	public void registerAction(String contentAssistActionId, TextViewerAction action) {
		actions.put(contentAssistActionId, action);
	}

	private void createContextMenu() {
		MenuManager manager = new MenuManager(null, null);
		// The menu is emptied before each showing, so fillContextMenu rebuilds it every time from
		// the current map.
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				fillContextMenu(mgr);
			}
		});

		StyledText text = getProjectionViewer().getTextWidget();
		Menu menu = manager.createContextMenu(text);
		text.setMenu(menu);
	}

	// Refreshes the enabled state of each action that implements IUpdate.
	protected void updateActions() {
		for (IAction action : actions.values()) {
			if (action instanceof IUpdate) {
				((IUpdate) action).update();
			}
		}
	}

	private void fillContextMenu(IMenuManager menu) {
		// Updates come first so that the menu items show the current state of the viewer.
		updateActions();
		menu.add(new GroupMarker("group.undo"));
		menu.appendToGroup("group.undo", actions.get(ITextEditorActionConstants.UNDO));
		menu.appendToGroup("group.undo", actions.get(ITextEditorActionConstants.REDO));

		Separator separator = new Separator("group.edit");
		menu.add(separator);
		menu.appendToGroup("group.edit", actions.get(ITextEditorActionConstants.CUT));
		menu.appendToGroup("group.edit", actions.get(ITextEditorActionConstants.COPY));
		menu.appendToGroup("group.edit", actions.get(ITextEditorActionConstants.PASTE));
		menu.appendToGroup("group.edit", actions.get(ITextEditorActionConstants.SELECT_ALL));
	}

	private class KeyListener extends KeyAdapter {

		public void keyPressed(KeyEvent e) {
			// Key code 32 is the space bar, so this reacts only to Ctrl+Space.
			if (e.keyCode == 32 && (e.stateMask & SWT.CTRL) != 0)
				runAction(CONTENT_ASSIST_ACTION_ID);
		}

		private void runAction(String actionID) {
			IAction action = actions.get(actionID);
			// A disabled action is skipped silently.
			if (action.isEnabled()) {
				action.run();
			}
		}

	}

	public String getText() {
		// Returns an empty string when the viewer has no document. setText has no such check and
		// needs a document to be set.
		if (getProjectionViewer().getDocument() != null) {
			return getProjectionViewer().getDocument().get();
		} else {
			return "";
		}
	}

	public void setText(String input) {
		getProjectionViewer().getDocument().set(input);
	}

	public ProjectionViewer getProjectionViewer() {
		return projectionViewer;
	}

	public void setProjectionViewer(ProjectionViewer projectionViewer) {
		this.projectionViewer = projectionViewer;
	}

	public IDocumentPartitioner getPartitioner() {
		return partitioner;
	}

}
