/*
 * Structured XML source viewer for the Mule editor that customizes paste and reconciling. On paste
 * it reads the plain-text clipboard and, after asking the user or following a stored preference,
 * may place a copy with regenerated doc:id values on the clipboard. It pastes that copy and then
 * puts the original text back. It then scans the pasted text for element prefixes. For each prefix
 * that the root does not declare but the active editor knows, it inserts an xmlns declaration into
 * the root start tag and a pair into xsi:schemaLocation, keeping the caret on the same text.
 * Reconciling uses a MuleXMLStructuredRegionProcessor bound to this viewer.
 */
package org.mule.tooling.messageflow.editor.xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Namespace;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.sse.ui.internal.reconcile.StructuredRegionProcessor;
import org.mule.tooling.core.dom.IAttributeListWrapper;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.preferences.MuleStudioPreferencePage.ActionDialogState;

class MuleXMLTextViewer extends ConfigurableReconcilerStructuredTextViewer {

	private static final String SCHEMA_LOCATION_ATT_START = "xsi:schemaLocation=\"";
	/**
	 * Matches the whole text when xsi:schemaLocation=" appears after an even number of double
	 * quotes, that is, outside any other quoted value; group 2 is the attribute value, so in <mule
	 * a="x" xsi:schemaLocation="u l"> it is u l.
	 */
	private static final String SCHEMA_LOCATION_REGEX = "([^\"]*\"[^\"]*\")*[^\"]*xsi:schemaLocation=\"([^\"]*)\"([^\"]*\"[^\"]*\")*[^\"]*";
	private static final Pattern SCHEMA_LOCATION_PATTERN = Pattern.compile(SCHEMA_LOCATION_REGEX);
	/**
	 * Root tag names that are tried for xmlns insertion, covering application and domain
	 * configurations.
	 */
	private static final List<String> DOCUMENT_ROOT_ELEMENTS = Arrays.asList(MuleProjectKind.APPLICATION.getXmlRootNodeName(), MuleProjectKind.DOMAIN.getXmlRootNodeName());

	private MultiPageMessageFlowEditor multiPageMessageFlowEditor;

	MuleXMLTextViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler,
			boolean showAnnotationsOverview, int styles, MultiPageMessageFlowEditor multiPageMessageFlowEditor) {
		super(parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles);
		this.multiPageMessageFlowEditor = multiPageMessageFlowEditor;
	}

	@Override
	protected IReconciler getReconciler(SourceViewerConfiguration configuration) {
		StructuredRegionProcessor newReconciler = new MuleXMLStructuredRegionProcessor(this);
		newReconciler.setDocumentPartitioning("org.eclipse.wst.sse.core.default_structured_text_partitioning");
		return newReconciler;
	}

	private void addNamespaces(String clipboardContent) {
		List<org.dom4j.Namespace> newNamespaces = extractUnusedNamespaces(clipboardContent);
		// Tracks the caret; any insertion before it moves it forward by the inserted length, so
		// the caret stays on the same text.
		int selectionOffset = 0;
		boolean restorePosition = false;
		ISelection selection = getSelection();
		if (selection != null && selection instanceof TextSelection) {
			TextSelection ts = (TextSelection)selection;
			selectionOffset = ts.getOffset();
			restorePosition = true;
		} 
		IDocument doc = getDocument();
		// All edits go into this String copy, which is written back with doc.set once, and only if
		// something changed.
		String text = doc.get();
		boolean changed = false;

		IMuleProject muleProject = multiPageMessageFlowEditor.getFlowEditor().getMuleProject();
		ISchemaLocationLookup schemaLocationlookup = muleProject.getSchemaLocationLookup();
		for (Namespace newNamespace : newNamespaces) {
			String schemaLocation = schemaLocationlookup.getSchemaLocation(newNamespace);
			// A prefix with no known schema location gets neither an xmlns declaration nor a
			// schemaLocation entry.
			if (schemaLocation == null) {
				continue;
			}
			String prefix = newNamespace.getPrefix();
			String uri = newNamespace.getURI();
			// Each root name is tried in turn; if neither tag appears in the text, no xmlns is
			// inserted.
			for (String documentRootElement : DOCUMENT_ROOT_ELEMENTS) {
				String xmlns = "xmlns:" + prefix + "=\"" + uri + "\"";
				String muleTagStart = "<" + documentRootElement;
				int indexOfMuleTag = text.indexOf(muleTagStart);
				int endOfMule = indexOfMuleTag != -1 ? text.indexOf('>', indexOfMuleTag) : -1;
				// Only the root start tag up to its first '>' is searched, so a declaration
				// elsewhere does not count; if no '>' follows, the whole text is searched.
				String searchIn = 
						indexOfMuleTag != -1 && endOfMule != -1 ? 
							text.substring(indexOfMuleTag, endOfMule) : 
							text;
				if (indexOfMuleTag != -1 && !searchIn.contains(xmlns)) {
					// Inserts one character after the tag name, after the space that follows it:
					// with <mule at index 0, insertInto is 6 and the new declaration sits before
					// the existing attributes.
					int insertInto = indexOfMuleTag + muleTagStart.length() + 1;
					String insertion = xmlns + "\n\t"; 
					changed = true;
					text = new StringBuilder(text).insert(insertInto, insertion).toString();
					if (restorePosition && insertInto < selectionOffset) {
						selectionOffset += insertion.length();
					}
				}
			}
			String schemaUriAndLocation = uri + " " + schemaLocation;
			// The pattern runs on the updated text, so group offsets already include any xmlns
			// just inserted.
			Matcher schemaLocationMatcher = SCHEMA_LOCATION_PATTERN.matcher(text);
			// If no xsi:schemaLocation appears outside quoted values, no location is added.
			if (schemaLocationMatcher.matches()) {
				String schemaLocations = schemaLocationMatcher.group(2);
				if (!schemaLocations.contains(schemaUriAndLocation)) {
					// The new pair goes at the start of the existing value, after a newline and
					// followed by a space, so the value a b becomes a newline, then uri loc a b.
					int insertInto = schemaLocationMatcher.start(2);
					String insertion = "\n" + schemaUriAndLocation + " ";
					changed = true;
					text = new StringBuilder(text).insert(insertInto, insertion).toString();
					if (restorePosition && insertInto < selectionOffset) {
						selectionOffset +=insertion.length();
					}
				}
			}
		}
		if (changed) {
			doc.set(text);
			if (restorePosition) {
				setSelectedRange(selectionOffset, 0);
			}
		}
	}

	/**
	 * Returns namespaces for prefixes that are used in the text, undeclared on the root, and
	 * mapped by the active editor; their order follows HashSet iteration.
	 */
	private List<org.dom4j.Namespace> extractUnusedNamespaces(String clipboardContent) {
		Set<String> foundNamespaces = findNamespacesInText(clipboardContent);
		IAttributeListWrapper namespaceAttributes = multiPageMessageFlowEditor.getMuleConfiguration().getElement().getNamespaceAttributes();
		Map<String, org.dom4j.Namespace> rootNamespacesMapping = new HashMap<>();
		for (IAttributeWrapper attribute : namespaceAttributes) {
			String prefix = attribute.getQName().getPrefix();
			// Keyed by prefix only; the check below ignores the stored URI.
			rootNamespacesMapping.put(prefix, org.dom4j.Namespace.get(prefix, attribute.getText()));
		}
		List<org.dom4j.Namespace> newNamespaces = new ArrayList<>();

		for (String foundNamespace : foundNamespaces) {
			boolean alreadyAdded = rootNamespacesMapping.containsKey(foundNamespace);
			boolean supportedByStudio = MultiPageMessageFlowEditor.getActive().getNamespaceByPrefix().containsKey(foundNamespace);
			if (!alreadyAdded && supportedByStudio) {
				newNamespaces.add(MultiPageMessageFlowEditor.getActive().getNamespaceByPrefix().get(foundNamespace));
			}
		}
		return newNamespaces;
	}

	private Set<String> findNamespacesInText(String clipboardContent) {
		Set<String> result = new HashSet<>();
		// Captures the prefix of start tags made of lowercase letters and hyphens, so
		// <http:listener yields http; closing tags and prefixes with digits or capitals are
		// skipped.
		Pattern p = Pattern.compile("<([a-z-]+):([a-z-]+)");
		Matcher m = p.matcher(clipboardContent);
		while (m.find()) {
			String foundNamespace = m.group(1);
			result.add(foundNamespace);
		}
		return result;
	}

	@Override
	public void doOperation(int operation) {
		if (operation == PASTE) {
			String originalClipboardContent = getClipboardContent();
			// If the clipboard holds no plain text, nothing is pasted.
			if (originalClipboardContent != null) {
				String replacedDocIds = DocIdReplacerUtils.replaceDocIds(originalClipboardContent);
				// The rewritten text differs from the original only when a doc:id was present, and
				// only then is the user asked.
				if (!replacedDocIds.equals(originalClipboardContent) && changeClipboardDialog()) {
					// The rewritten text stays on the clipboard just for the paste and is then
					// replaced by the original, so the user's clipboard is unchanged afterwards.
					Clipboard clipboard = new Clipboard(getDisplay());
					TextTransfer textTransfer = TextTransfer.getInstance();
					clipboard.setContents(new String[] { replacedDocIds }, new Transfer[] { textTransfer });
					super.doOperation(operation);
					clipboard.setContents(new String[] { originalClipboardContent }, new Transfer[] { textTransfer });
					clipboard.dispose();
				} else {
					super.doOperation(operation);
				}
				// Uses the original text in both branches; rewriting doc:id values leaves element
				// prefixes unchanged.
				addNamespaces(originalClipboardContent);
			}
		} else {
			super.doOperation(operation);

		}
	}

	/**
	 * PROMPT shows the dialog, ALWAYS returns true, and any other stored value returns false.
	 */
	private boolean changeClipboardDialog() {
		boolean result;
		IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
		String preference = preferenceStore.getString("replace_doc_id_when_paste");
		if (preference.equals(ActionDialogState.PROMPT.name())) {
			MessageDialogWithToggle toggleDialog = MessageDialogWithToggle.openYesNoQuestion(getDisplay().getActiveShell(),"Regenerate 'doc:id' Values",
							"Occurrences of 'doc:id' have been detected in the clipboard contents. Keeping them might have side effects when editing custom metadata in the UI.\nDo you want them to be regenerated with unique values?",
							"Remember my choice", false, preferenceStore,
							"replace_doc_id_when_paste");
			result = toggleDialog.getReturnCode() == IDialogConstants.YES_ID;
			// When the toggle is ticked, the answer is stored as ALWAYS or NEVER, so later pastes
			// skip the dialog.
			if (toggleDialog.getToggleState()) {
				String state = result ? ActionDialogState.ALWAYS.name() : ActionDialogState.NEVER.name();
				preferenceStore.setValue("replace_doc_id_when_paste", state);
			}
		} else {
			result = preference.equals(ActionDialogState.ALWAYS.name());
		}
		return result;
	}

    /**
     * Reads plain text only from the system clipboard, giving null when none is there, and
     * disposes the Clipboard right after reading.
     */
    private String getClipboardContent() {
        Clipboard clipboard = new Clipboard(getDisplay());
        TextTransfer plainTextTransfer = TextTransfer.getInstance();
        String contents = (String) clipboard.getContents(plainTextTransfer, DND.CLIPBOARD);
        clipboard.dispose();
        return contents;
    }
    
	/**
	 * Returns null when the text widget is absent or disposed.
	 */
	private Display getDisplay() {
		StyledText textWidget = getTextWidget();
		
		if (textWidget != null && !textWidget.isDisposed()) {
			Display display = textWidget.getDisplay();
			if (display != null && display.isDisposed()) {
			      return null;
			}
			return display;
		}
		return null;
	}

}
