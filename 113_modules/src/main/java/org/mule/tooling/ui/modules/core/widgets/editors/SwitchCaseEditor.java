/*
 * Edits a switch-style attribute whose value is one of several cases, each with its own group of
 * child field editors. createComposite builds a combo of case display names plus an empty entry,
 * and a StackLayout holding one composite per case. Choosing a combo entry maps the display name
 * back to its case id and brings that case's composite to the top. loadFrom selects the case whose
 * property collection is present in the node's properties. saveTo writes only the current case's
 * editors, then marks the loaded collections of every other case as erased.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.event.LayoutPropertiesEditorRequest;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.SwitchCaseHelper;
import org.mule.tooling.utils.UtilsPlugin;

public class SwitchCaseEditor extends AbstractCompositeEditor {


	/**
	 * Maps case id to the display name shown in the combo; selection handling depends on this
	 * mapping in both directions.
	 */
	private Map<String, String> caseNames;
	private Map<String, Composite> stackCases;
	private Map<String, List<IFieldEditor>> caseEditors;
	/**
	 * Property collections found by loadFrom, keyed by case id; saveTo removes each entry once it
	 * has been marked erased, so a collection is erased only once per load.
	 */
	private Map<String, PropertyCollectionMap> collections;
	private String currentCase;
	private StackLayout layout;
	private Composite composite;
	private ComboViewer caseSelector;
	
	public SwitchCaseEditor(AttributeHelper atr, Composite gr, AttributeGroup agroup, SwitchEditor.NewEditorCallback newEditorCallback) {
		super(atr, gr, agroup, newEditorCallback);
	}

	/**
	 * Builds the case selector first, then a stacked container in which every case's editors are
	 * created up front, whether or not that case is shown.
	 */
	@Override
	protected CompositeAndItsParts createComposite(Composite gr, AttributeGroup agroup, SwitchEditor.NewEditorCallback newEditorCallback) {
	
		collections = new HashMap<>();
		
		SwitchCaseHelper scHelper = (SwitchCaseHelper) attributeHelper;
		this.caseNames = scHelper.getCaseNames();
		Map<String,List<AttributeHelper>> cases = scHelper.getCases();
		final ArrayList<IFieldEditor> compositeParts = new ArrayList<IFieldEditor>();

		addCaseSelector(gr, cases);
		
		Composite composite = new Composite(gr, SWT.NONE);
		GridData gridData = GridDataFactory.fillDefaults().grab(true, false).span(3, 1).create();
		composite.setLayoutData(gridData);

		// Sizes the stack from the visible case alone, not the largest child. For example, with
		// cases 40 and 200 px high and the 40 px case on top, the height is 40 + 2·marginHeight,
		// not 200. With no top control it is 0×0, so an empty selection takes no space, and
		// explicit hints override the computed size.
		final StackLayout layout = new StackLayout() {
			@Override
			protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
				if (SwitchCaseEditor.this.layout.topControl == null)
					return new Point(0, 0);

				final Point size = SwitchCaseEditor.this.layout.topControl.computeSize(wHint, hHint, flushCache);
				int width = size.x + 2 * marginWidth;
				int height = size.y + 2 * marginHeight;
				if (wHint != SWT.DEFAULT)
					width = wHint;
				if (hHint != SWT.DEFAULT)
					height = hHint;
				final Point result = new Point(width, height);
				return result;
			}
		};

		composite.setLayout(layout);
		
		
		Map<String, Composite> stackCases = new HashMap<String, Composite>();
		Map<String, List<IFieldEditor>> caseEditors = new HashMap<String, List<IFieldEditor>>();

        // One composite per case, each with a 3-column grid. The editors go into both the per-case
        // map and compositeParts, so the parent editor receives every editor of every case.
        for (String key : cases.keySet()) {
        	Composite oneCaseComposite = new Composite(composite, SWT.NONE);
        	GridLayout oneCaseLayout = GridLayoutFactory.fillDefaults().create();
            GridDataFactory.fillDefaults().grab(true, false).applyTo(oneCaseComposite);
	        oneCaseLayout.numColumns = 3;
	        oneCaseLayout.makeColumnsEqualWidth = false;
	        oneCaseLayout.horizontalSpacing = 9;
	        oneCaseLayout.marginHeight = 0;
	        oneCaseComposite.setLayout(oneCaseLayout);
	        List<IFieldEditor> editors = new ArrayList<IFieldEditor>();
			for (AttributeHelper childAttributeHelper : cases.get(key)) {
				IFieldEditor childEditor = newEditorCallback.create(oneCaseComposite, childAttributeHelper, agroup);
				editors.add(childEditor);
			}
			compositeParts.addAll(editors);
			caseEditors.put(key, editors);
	        stackCases.put(key, oneCaseComposite);
	    }
        
        // The first key comes from HashMap iteration order, which is unspecified, and is passed
        // through caseNames before the stack lookup. The iterator call throws if there are no
        // cases.
        currentCase = caseNames.get(stackCases.keySet().iterator().next());
        layout.topControl = stackCases.get(currentCase);
        
        composite.layout();
        
        this.layout = layout;
        this.composite = composite;
        this.stackCases = stackCases;
        this.caseEditors = caseEditors;        
        return new CompositeAndItsParts(composite, compositeParts);
	}

	/**
	 * The combo lists an empty entry plus every display name, sorted case-insensitively, so the
	 * empty entry comes first.
	 */
	private void addCaseSelector(Composite gr,	Map<String, List<AttributeHelper>> cases) {
		Composite selectorComposite = new Composite(gr, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(selectorComposite);
		
		CLabel label = new CLabel(selectorComposite, SWT.NONE); 
		label.setText(getHelper().getId()+": ");

		caseSelector = new ComboViewer(selectorComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(caseSelector.getControl());
		caseSelector.setContentProvider(new ArrayContentProvider());
		caseSelector.setLabelProvider(new LabelProvider());
		List<String> listCases = new ArrayList<String>();
		listCases.add("");
		listCases.addAll(caseNames.values());
		listCases.sort(String::compareToIgnoreCase);
		caseSelector.setInput(listCases);
		caseSelector.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				if (!selection.isEmpty()) {
					String selectedCase = selection.getFirstElement().toString(); 
					// Reverse-looks up the case id from the selected display name. The empty entry
					// matches no name and falls through to "", which has no composite, so the
					// stack collapses to zero size.
					Optional<String> caseId = caseNames.keySet().stream().filter(k -> caseNames.get(k).equals(selectedCase)).findAny();
					if (caseId.isPresent()) {
						setCurrentComposite(caseId.get());
					} else {
						setCurrentComposite("");
					}
				}
			}
		});
	}

	private static int nRows(Collection<List<AttributeHelper>> collection) {
		int rows = 1;
		for(List<AttributeHelper> editors: collection) {
			if (editors.size() > rows) {
				rows = editors.size();
			}
		}
		return rows;
	}
	
	@Override
	public void setEnabled(boolean b) {
		// Always enabled
	}
	
	private String getDefinitionId(String id) {
		String prefix = getPrefixId(id);
		return prefix + ";0";
	}

	private String getPrefixId(String id) {
		return "@http://www.garletia.org/schema/mule/http/" + id;
	}

	
	/**
	 * First resets the combo to the empty entry, which fires the selection listener. Then any
	 * property collection whose key begins with the prefix for a case is recorded and its name
	 * selected. If several match, the last one visited wins, in HashMap order.
	 */
	@Override
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		super.loadFrom(node, props);
		collections.clear();
		caseSelector.setSelection(new StructuredSelection(""));
		for(String caseId: stackCases.keySet()) {
			Map<String, PropertyCollectionMap> propertyCollections = props.getPropertyCollections();
			for(String prop: propertyCollections.keySet()) {
				if (prop.startsWith(getPrefixId(caseId))) {
					collections.put(caseId, propertyCollections.get(prop));
					caseSelector.setSelection(new StructuredSelection(caseNames.get(caseId)));
				}
			}
		}
	}
	
	/**
	 * Only the current case's editors write their values. Every other case with a non-empty id
	 * that was loaded with a collection gets that collection marked erased and written back under
	 * its own name, so the node drops it.
	 */
	@Override
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props){
		List<IFieldEditor> list = caseEditors.get(currentCase);
		if (list != null) {
			for(IFieldEditor editor: list){
				editor.saveTo(node, props);
			}
		}

		// Erase props not selected
		IStructuredSelection selection = caseSelector.getStructuredSelection();
		boolean empty = selection.isEmpty();
		String selectedType = empty ? "" : selection.getFirstElement().toString(); 
		for(String caseId: caseNames.keySet()) {
			if (!caseNames.get(caseId).equals(selectedType) && (!caseId.equals(""))) {
				PropertyCollectionMap propertyCollectionMap = collections.get(caseId);
				if (propertyCollectionMap != null) {
					propertyCollectionMap.setErased(true);
					String name = propertyCollectionMap.asPropertyCollection().getName();
					props.addPropertyCollection(name, propertyCollectionMap);
					collections.remove(caseId);
				}
			}
		}
	}

	/**
	 * After swapping the top control, the composite is packed and laid out so it resizes to the
	 * new case. An event-bus request then lets the enclosing properties editor lay itself out
	 * again.
	 */
	public void setCurrentComposite(String caseId) {
		this.currentCase = caseId;
		Composite currentComposite = stackCases.get(caseId); 
		this.layout.topControl = currentComposite;
		composite.pack();
		composite.layout();

		UtilsPlugin.getEventBus().fireEvent(new LayoutPropertiesEditorRequest());
	}

	@Override
	public void accept(IFieldEditorVisitor visitor) {
		visitor.visit(this);
	}
}
