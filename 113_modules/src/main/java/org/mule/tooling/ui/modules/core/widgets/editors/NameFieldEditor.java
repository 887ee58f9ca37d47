/*
 * Text editor for a node's name attribute that restricts input and proposes unused default names.
 * Typing is vetoed when it would put a comma, semicolon, ampersand or whitespace into the field.
 * The default name is built from the node definition's name and made unique. The names it must
 * avoid come from global elements in every project configuration, processors in the current
 * configuration's flows, and other open name editors for the same attribute. Each editor is
 * removed from AttributeReader.currentNameEditorsList when its control is disposed, so disposed
 * editors no longer count toward used names.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.NameEditorsStackContainer;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.AttributeReader;

public final class NameFieldEditor extends StringFieldEditor {

	public NameFieldEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
		super(ctx, atr, parent, null);
	}

	/**
	 * Returns the node's "name" property, or "" when the node has no property collection or no
	 * such property.
	 */
	protected String getName(MessageFlowNode value) {
		final IReadOnlyPropertyCollection properties = value.getProperties();
		if (properties != null) {
			final IReadOnlyProperty property = PropertiesUtils.findPropertyReadOnlyByName(properties.getProperties(), "name");
			return property != null? property.getValue() : "";
		}

		return "";
	}

	@Override
	protected TextViewer createDefaultViewer() {
		final TextViewer defaultViewer = new TextViewer(cParent, SWT.SINGLE | SWT.BORDER);
		final Document document = new Document();
		defaultViewer.setDocument(document);
		final Control control = defaultViewer.getControl();
		final Listener verifyListener = new Listener() {
			public void handleEvent(Event event) {
				// Builds the text as it would be after the edit, with the range start..end
				// replaced by the inserted text.
				final String currentText = ((StyledText) event.widget).getText();
				String newText = event.text;
				String newString = currentText.substring(0, event.start)
						+ newText + currentText.substring(event.end,
								currentText.length());
				// Deletions (empty inserted text) and edits that leave the field empty are always
				// allowed. Typing a space into "ab" gives "a b", which fails the pattern, so the
				// keystroke is cancelled.
				if (newString.length() > 0
						&& newText.length() > 0
						&& !newString
								.matches("[^,;&\\s]*")) {
					event.doit = false;
					return;
				}
			}
		};
		control.addListener(SWT.Verify, verifyListener);
		control.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Detaches the verify listener when the control goes away.
				control.removeListener(SWT.Verify, verifyListener);
			}
		});

		return defaultViewer;
	}

	@Override
	protected Control createControl(Composite parent) {
		final NameFieldEditor editor = this;
		Control createControl = super.createControl(parent);
		createControl.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Matches are collected first and removed afterwards, because removing entries
				// while iterating could fail on a fail-fast iterator.
				final List<NameEditorsStackContainer> toRemove = new LinkedList<>();
				for (NameEditorsStackContainer nesc : AttributeReader.currentNameEditorsList) {
					if(editor == nesc.editor){
						toRemove.add(nesc);
					}
				}
				AttributeReader.currentNameEditorsList.removeAll(toRemove);
			}
		});
		return createControl;
	}

	/**
	 * Returns null when the page has no host. Returns "init default" when the host node is
	 * missing, the node has no type, or no free name is found.
	 */
	protected String initPropertyDefault() {
		if(getParentPage().getHost() != null){
			final IMessageFlowNode node = getParentPage().getHost().getNode();
			if (node != null) {
				// The type only decides whether a suggestion is made. The suggestion itself comes
				// from the definition name.
				String nameSuggestion = node.getType();
				if (nameSuggestion != null) {
					final NodeDefinition ds = getNode().getDefinition();
					nameSuggestion = ds.getName();
					StringBuilder bld = new StringBuilder();
					// Characters that are not Java identifier parts become underscores, so "HTTP
					// Listener" becomes "HTTP_Listener".
					for (int i = 0; i < nameSuggestion.length(); i ++ ) {
						char charAt = nameSuggestion.charAt(i);
						if (Character.isJavaIdentifierPart(charAt)) {
							bld.append(charAt);
						}
						else {
							bld.append('_');
						}
					}
					nameSuggestion = bld.toString();
					Set<String> usedNames = getUsedNames();
					if (! usedNames.contains(nameSuggestion))
						return nameSuggestion;
					// Tries numeric suffixes 1 to 999 in order, giving "HTTP_Listener1" if the
					// bare name is taken.
					for (int i = 1; i < 1000; i ++) {
						String newSuggestion = nameSuggestion + i;
						if (! usedNames.contains(newSuggestion))
							return newSuggestion;
					}
				}
				return "init default";
			}
			return "init default";
		}
		return null;
	}

	/**
	 * Collects names already taken. Nodes without a name property add "".
	 */
	private Set<String> getUsedNames() {
		Set<String> usedNames = new HashSet<String>();
		for (MuleConfiguration muleConfiguration : context.getProject().getConfigurationsCache().getConfigurations()) {
			List<IMessageFlowEntity> globalEntries = muleConfiguration.getGlobalEntries();
			for (IMessageFlowEntity entity : globalEntries) {
				if (entity instanceof MessageFlowNode) {
					MessageFlowNode node = (MessageFlowNode) entity;
					String name = getName(node);
					usedNames.add(name);
				}
			}
		}
		// Global elements are read from every configuration, but flow processors are read only
		// from the current configuration.
		MuleConfiguration currentMuleConfiguration = context.getMuleConfiguration();
		List<Container> flows = currentMuleConfiguration.getFlows();
		for (Container flow : flows) {
			List<CompartmentLane> lanes = flow.getLanes();
			for (CompartmentLane lane : lanes) {
				List<IMessageFlowEntity> entries = lane.getCompartmentLaneEntries();
				for (IMessageFlowEntity entry : entries) {
					if (entry instanceof MessageFlowNode) {
						MessageFlowNode node = (MessageFlowNode) entry;
						String name = getName(node);
						usedNames.add(name);
					}
				}
			}
		}
		
		for(NameEditorsStackContainer nesc : AttributeReader.currentNameEditorsList){
			if(nesc.editor != this){
				// The attribute key is saveAs when it is non-empty, otherwise the id. Other
				// editors registered under the same key contribute their current values.
				final String id = getHelper().getSaveAs() != null && getHelper().getSaveAs().length() != 0 ? getHelper().getSaveAs() : getHelper().getId(); 
				if(id.equals(nesc.id)){
					StringFieldEditor nescEditor = (StringFieldEditor) nesc.editor;
					usedNames.add(nescEditor.getPublicValue());
				}
			}
		}
		return usedNames;
	}

}
