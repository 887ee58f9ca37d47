/*
 * Edits a component's nested child XML element, either inline or through a dialog. createControl
 * builds inline attribute pages when exactly one nested definition is allowed, the helper is
 * marked inplace and the same element id is not already being built further up. Otherwise it
 * builds a read-only summary field with add and clear buttons that open ChildElementDialog. A
 * static stack of helper ids, pushed and popped around control creation, detects recursive nesting
 * and supplies getGroupPrefix. initUI pushes the current property collections into the pages or
 * the summary widgets. saveTo rebuilds the single inline collection from the pages; when
 * BACKUP_STATE is present it restores the earlier definitions after saving.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import com.google.common.base.Optional;
import com.onpositive.ide.ui.ControlDecoration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.messageflow.dialog.IHost;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.FixedAttributeCategoryProvider;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedListener;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedObservable;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.IRefresheableEditor;
import org.mule.tooling.ui.modules.core.widgets.IValueConverter;
import org.mule.tooling.ui.modules.core.widgets.RecalcWhenConfigurerUtils;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeCategory;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ChildElementAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.INestedElementChooser;

public class ChildElementFieldEditor extends AbstractChildElementFieldEditor
	implements IFieldEditorLayouter, IRefresheableEditor, IEditorValueModifiedObservable {

    /**
     * processMap creates an element with this name in the configuration document, so its throwaway
     * node has an element to save into.
     */
    private static final QName DUMMY_ELEMENT_FOR_VALIDATION = new QName("dummy-element-for-validation");

    /**
     * Static and shared by all instances. It holds the ids of the helpers whose controls are being
     * created, outermost first.
     */
    private static final Stack<String> stackOfChildren = new Stack<String>();

    /**
     * Filled on the first getParentPage call and reused after that.
     */
    private AttributesPropertyPage parentPage;

    public ChildElementFieldEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
	super(ctx, atr, parent);
    }

    protected Label label;
    protected Button browse;
    private Text text;

    /**
     * Inline pages keyed by attribute category name. The empty key holds uncategorised attributes,
     * which sit directly in the wrapper instead of a tab. The map is null until createControl0
     * runs and stays empty in dialog mode.
     */
    private Map<String, AttributesPropertyPage> attributesPages;

    public Map<String, AttributesPropertyPage> getAttributePages() {
	return attributesPages;
    }

    private boolean enabled = true;
    private ControlDecoration errorDecoration;
    private Button clear;
    private CLabel cLabel;
    private Composite wrapper;

    /**
     * Reports empty only when some inner page holds a ChildElementTableFieldEditor under this
     * helper's id whose defs are null or empty. With no pages, or no matching table editor, it
     * reports not empty.
     */
    @Override
    protected boolean actuallyEmpty(AttributeHelper h) {
	if (attributesPages != null) {
	    for (AttributesPropertyPage p : attributesPages.values()) {
		LinkedHashMap<String, IFieldEditor> editors = p.getEditors();
		IFieldEditor e = editors.get(h.getId());
		if (e instanceof ChildElementTableFieldEditor) {
		    ChildElementTableFieldEditor tf = (ChildElementTableFieldEditor) e;
		    if (tf.defs == null || tf.defs.isEmpty())
			return true;
		}
	    }
	    return false;
	} else {
	    return false;
	}
    }

    /**
     * If the id is already on the stack, an enclosing editor is building the same element, so
     * inline editing would nest without end and the dialog form is used instead. The finally block
     * pops even on failure, which keeps the stack balanced for later editors.
     */
    @Override
    protected Control createControl(Composite parent) {
	String id = getHelper().getId();
	boolean recursiveStructure = stackOfChildren.contains(id);
	stackOfChildren.add(id);
	Control result;
	try {
	    result = createControl0(parent, recursiveStructure);
	} finally {
	    stackOfChildren.pop();
	}
	return result;
    }

    /**
     * Joins the parent's open pages with this editor's inner pages, so recalc-when links can reach
     * across the nesting boundary.
     */
    @Override
    protected void runPostCreateControlActions() {
	List<MessageFlowNodeComposite> contributedPages = getContributedPages();
	RecalcWhenConfigurerUtils.configureRecalcWhenFor(contributedPages);
    }

    /**
     * The map is created lazily, so pages stored by an earlier call are kept.
     */
    private Control createControl0(Composite parent, boolean recursiveStructure) {
	if (attributesPages == null) {
	    attributesPages = new HashMap<String, AttributesPropertyPage>();
	}
	ChildElementAttributeHelper h = getHelper();
	List<NestedDefinition> allowed = h.getAllowedDefinitions();
	if (shouldCreateInplaceEditor(recursiveStructure, h, allowed)) {
	    return createInplaceEditor(parent, allowed);
	}
	return createEditorToConfigureInDialog(parent);
    }

    /**
     * For example, two allowed definitions, a helper that is not inplace, or a recursive id each
     * give false, which selects the dialog form.
     */
    private boolean shouldCreateInplaceEditor(boolean recursiveStructure, ChildElementAttributeHelper h,
	    List<NestedDefinition> allowed) {
	if (allowed == null || allowed.size() != 1 || !h.isInplace() || recursiveStructure) {
	    return false;
	}
	return true;
    }

    /**
     * Builds one AttributesPropertyPage per attribute category of the single allowed definition.
     * The wrapper has no margins and spans three parent columns.
     */
    private Control createInplaceEditor(Composite parent, List<NestedDefinition> allowed) {
	NestedDefinition definition = allowed.get(0);
	AbstractComponentMeta service = definition.getService(AbstractComponentMeta.class);
	Map<String, AttributeCategory> attributesMap = service.getAttributeCategoryMap();
	wrapper = new Composite(parent, SWT.NONE);
	GridLayout wrapperLayout = new GridLayout(1, false);
	wrapperLayout.marginWidth = 0;
	wrapperLayout.marginHeight = 0;
	wrapperLayout.horizontalSpacing = 0;
	wrapper.setLayout(wrapperLayout);
	GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
	layoutData.horizontalSpan = 3;
	wrapper.setLayoutData(layoutData);
	// With no categories, the wrapper gets a zero height hint, so it takes no visible space.
	if (attributesMap.isEmpty()) {
	    GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 0).span(3, 1).applyTo(wrapper);
	    return wrapper;
	}
	CTabFolder tabFolder = new CTabFolder(wrapper, SWT.BORDER);
	tabFolder.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
	Composite composite = tabFolder;
	boolean changed = false;
	// A blank key puts its page straight into the wrapper and sets changed. Any other key puts it
	// into the tab folder.
	for (String key : attributesMap.keySet()) {
	    if (key.length() == 0) {
		composite = wrapper;
		changed = true;
	    } else {
		composite = tabFolder;
	    }
	    AttributeCategory attributes = attributesMap.get(key);
	    FixedAttributeCategoryProvider provider = new FixedAttributeCategoryProvider(attributes);
	    AttributesPropertyPage attributesPage = createInternalPage(parent, composite, provider);
	    // Every page is stored, so saveTo, initUI and the forwarding methods reach it whatever its
	    // container.
	    attributesPages.put(key, attributesPage);
	    if (key.length() != 0) {
		final CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		item.setText(key);
		item.setControl(attributesPage);
	    } else {
		// The uncategorised page has its margins and spacing zeroed, so it lines up flush with the
		// wrapper.
		attributesPage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		Layout layout = attributesPage.getLayout();
		if (layout instanceof GridLayout) {
		    GridLayout pageLayout = (GridLayout) layout;
		    pageLayout.marginWidth = 0;
		    pageLayout.marginHeight = 0;
		    pageLayout.horizontalSpacing = 0;
		    pageLayout.verticalSpacing = 0;
		}
	    }
	}
	tabFolder.setSelection(0);
	// If the blank category is the only one, the empty folder is disposed and the wrapper is
	// returned. In every other case the folder is returned. For example, keys {"", "Advanced"}
	// return the folder, and {""} returns the wrapper.
	if (changed && attributesMap.size() == 1) {
	    tabFolder.dispose();
	} else if (changed) {
	    composite = tabFolder;
	}
	return composite;
    }

    /**
     * The anonymous page takes its host and name from the enclosing parent page, so it acts as
     * part of it. validate runs its own checks, then the parent page's, then
     * validateLastOpenedFromRoot, so errors reach every level.
     */
    private AttributesPropertyPage createInternalPage(Composite parent, Composite composite,
	    FixedAttributeCategoryProvider provider) {
	AttributesPropertyPage attributesPage = new AttributesPropertyPage(null, context.getProject(), composite, provider) {
	    @Override
	    public IHost getHost() {
		AttributesPropertyPage owner = ChildElementFieldEditor.this.getParentPage();
		IHost host = owner.getHost();
		return host;
	    }

	    @Override
	    public String getName() {
		return ChildElementFieldEditor.this.getParentPage().getName();
	    }

	    @Override
	    public void validate() {
		super.validate();
		ChildElementFieldEditor.this.getParentPage().validate();
		AttributesPropertyPage.validateLastOpenedFromRoot();
	    }

	    @Override
	    protected boolean isGeneral() {
		return false;
	    }
	};
	return attributesPage;
    }

    /**
     * Lays out a caption label in the parent, then a four-column wrapper spanning two columns. The
     * wrapper holds an icon label, the read-only text, a browse button and a clear button. Clear
     * starts disabled until initUI finds a definition. An information decoration on clear shows
     * the helper description on hover. The error decoration on the text starts hidden. The text is
     * returned as the editor control.
     */
    private Control createEditorToConfigureInDialog(Composite parent) {
	setLabel(new Label(parent, SWT.NONE));
	getLabel().setText(getHelper().getCaption() + ":");
	wrapper = new Composite(parent, SWT.NONE);
	GridLayout layout = new GridLayout(4, false);
	layout.marginHeight = 0;
	layout.marginWidth = 0;
	wrapper.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
	wrapper.setLayout(layout);
	cLabel = new CLabel(wrapper, SWT.NONE);
	text = new Text(wrapper, SWT.BORDER | SWT.READ_ONLY);
	text.setLayoutData(getLayoutData());
	browse = new Button(wrapper, SWT.NONE);
	browse.setImage(PlatformUI.getWorkbench().getSharedImages()
		.getImage(ISharedImages.IMG_OBJ_ADD));
	browse.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		doConfigure();
	    }
	});
	clear = new Button(wrapper, SWT.NONE);
	clear.setImage(PlatformUI.getWorkbench().getSharedImages()
		.getImage(ISharedImages.IMG_TOOL_DELETE));
	clear.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		doClear();
	    }
	});
	clear.setEnabled(false);
	FieldDecoration dec = new FieldDecoration(FieldDecorationRegistry.getDefault()
		.getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage(), getHelper().getDescription());
	ControlDecoration controlDecoration = new ControlDecoration(clear, SWT.TOP | SWT.RIGHT);
	controlDecoration.setMarginWidth(1);
	controlDecoration.setImage(dec.getImage());
	controlDecoration.setDescriptionText(dec.getDescription());
	controlDecoration.setShowHover(true);
	errorDecoration = new ControlDecoration(text, SWT.BOTTOM | SWT.LEAD);
	errorDecoration.setMarginWidth(1);
	errorDecoration.setImage(FieldDecorationRegistry.getDefault()
		.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
	errorDecoration.hide();
	return text;
    }

    /**
     * Climbs the parent chain until it meets an AttributesPropertyPage and caches it in page, so
     * the caller must sit inside one.
     */
    protected AbstractComponentMeta getMeta(Composite parent) {
	if (page != null) {
	    return page.getAssotiatedMeta();
	}
	while (!(parent instanceof AttributesPropertyPage)) {
	    parent = parent.getParent();
	}
	page = (AttributesPropertyPage) parent;
	return page.getAssotiatedMeta();
    }

    /**
     * Deletes every definition, refreshes the summary widgets to the empty state and revalidates
     * the parent page.
     */
    private void doClear() {
	getDefs().forEach(def -> delete(getDefs(), def));
	initUI(getDefs());
	getParentPage().validate();
    }

    /**
     * The dialog's last argument is true when nothing is configured yet. It edits the first
     * existing definition or, if there is none, a fresh collection named from the node type.
     */
    protected void doConfigure() {
	ChildElementAttributeHelper h = getHelper();
	List<NestedDefinition> allowedDefinitions = h.getAllowedDefinitions();
	ChildElementDialog dlg = new ChildElementDialog(this.context.getProject(), allowedDefinitions, getDefs().isEmpty());
	if (!getDefs().isEmpty()) {
	    dlg.init(getDefs().get(0), getMessageFlowNode());
	} else {
	    PropertyCollection propertyCollection = new PropertyCollection();
	    propertyCollection.setName(getPropertyCollectionName(getMessageFlowNode().getType()));
	    dlg.init(propertyCollection, getMessageFlowNode());
	}
	int open = dlg.open();
	// A new XML element is created at the helper's XML order only when there was no definition
	// before. The UI refresh is skipped if the editor was disposed while the dialog was open.
	if (open == Dialog.OK) {
	    if (getDefs().isEmpty()) {
		PropertyCollection resultCollection = dlg.getResultCollection();
		IElementWrapper newElement = MessageFlowUtils
			.createElement(getMessageFlowNode(), resultCollection, getHelper().getXmlOrder());
		resultCollection.setElement(newElement);
		addToDefs(resultCollection);
	    }
	    if (!isDisposed()) {
		initUI(getDefs());
		getParentPage().validate();
	    }
	}
    }

    /**
     * Fills and grabs both ways, with a minimum size of 1 by 41 pixels.
     */
    private Object getLayoutData() {
	return GridDataFactory.fillDefaults().grab(true, true).minSize(1, 41)
		.create();
    }

    private Label getLabel() {
	return label;
    }

    private void setLabel(Label label) {
	this.label = label;
    }

    /**
     * backupDefs is a snapshot that the end of the method restores when BACKUP_STATE is set. A
     * backup save therefore writes the node without changing the definitions this editor holds.
     */
    @Override
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
	Optional<String> backupState = props.getPropertyOpt("BACKUP_STATE");
	List<PropertyCollection> backupDefs = new ArrayList<>(getDefs());
	ChildElementAttributeHelper h = getHelper();
	List<NestedDefinition> allowed = h.getAllowedDefinitions();
	List<PropertyCollection> oldDefs = new ArrayList<PropertyCollection>(getDefs());
	// In inline mode the definitions are replaced by one new collection, which every page fills
	// through the shared newProperties map.
	if (allowed != null && allowed.size() == 1 && h.isInplace()) {
	    PropertyCollectionMap newProperties = new PropertyCollectionMap();
	    PropertyCollection collection = new PropertyCollection();
	    Property index = null;
	    // The auxiliary index of the first old definition is kept and added back after the
	    // properties are rebuilt.
	    if (getDefs().size() >= 1) {
		index = PropertiesUtils.findPropertyByName(getDefs().get(0).getProperties(), "auxiliary;index");
	    }
	    clearDefs();
	    addToDefs(collection);
	    for (String k : attributesPages.keySet()) {
		AttributesPropertyPage attributesPage = attributesPages.get(k);
		// BACKUP_STATE is added before each page saves and removed after, so each page sees the
		// flag only during its own save.
		if (backupState.isPresent()) {
		    newProperties.addProperty("BACKUP_STATE", Boolean.TRUE.toString());
		}
		attributesPage.saveTo(node, newProperties);
		newProperties.removeProperty("BACKUP_STATE");
	    }
	    collection.getProperties().clear();
	    // Uses the helper's own converter first. If it has none, it uses the INestedElementChooser
	    // service of the nested definition registered under the helper id.
	    IValueConverter persistence = getHelper().getPersistence();
	    if (persistence == null) {
		String id = getHelper().getId();
		NestedDefinition nestedElement = MuleCorePlugin.getModuleManager().getNestedDefinition(id);
		if (nestedElement != null) {
		    persistence = (IValueConverter) nestedElement.getService(INestedElementChooser.class);
		}
	    }
	    if (persistence instanceof INestedElementChooser) {
		INestedElementChooser ch = ((INestedElementChooser) persistence);
		String id = ch.getId(newProperties, props, getHelper().getId());
		// A blank chooser id means no child element should exist. The collection is dropped and
		// the method returns before super.saveTo.
		if (StringUtils.isBlank(id)) {
		    removeFromDefs(collection);
		    return;
		}
		collection.setName(id);
	    } else {
		collection.setName(getPropertyCollectionName(allowed.get(0).getId()));
	    }
	    collection.getPropertyCollections().clear();
	    Map<String, PropertyCollectionMap> propertyCollections = newProperties.getPropertyCollections();
	    Set<String> keySet = propertyCollections.keySet();
	    Set<String> ts = new HashSet<String>();
	    // Nested collections whose key starts with "-" are dropped by removing their keys from the
	    // map's key-set view.
	    for (String s : keySet) {
		if (s.startsWith("-")) {
		    ts.add(s);
		}
	    }
	    for (String s : ts) {
		keySet.remove(s);
	    }
	    List<Property> asPropertyList = newProperties.getPropertiesMap().asPropertyList();
	    for (Property np : asPropertyList) {
		collection.getProperties().add(np);
	    }
	    for (String s : propertyCollections.keySet()) {
		PropertyCollection asPropertyCollection = propertyCollections.get(s).asPropertyCollection();
		asPropertyCollection.setName(s);
		collection.getPropertyCollections().add(asPropertyCollection);
	    }
	    if (index != null) {
		collection.getProperties().add(index);
	    }
	    IElementWrapper element = MessageFlowUtils.createElement(node, collection, getHelper().getXmlOrder());
	    collection.setElement(element);
	    // On a normal save, an old definition whose name, cut at its last ';', is a prefix of the
	    // new name keeps its XML element. For example, old "http:header;2" gives "http:header".
	    // The new collection is then replaced by PropertiesUtils.from bound to that element.
	    if (!backupState.isPresent()) {
		for (PropertyCollection o : oldDefs) {
		    String oName = o.getName();
		    if (oName != null) {
			int t = oName.lastIndexOf(';');
			oName = oName.substring(0, t == -1 ? oName.length() : t);
			if (collection.getName().startsWith(oName)) {
			    if (o.getElement() != null) {
				removeFromDefs(collection);
				addToDefs(PropertiesUtils.from(collection, o.getElement()));
			    }
			}
		    }
		}
	    }
	} else if (backupState.isPresent()) {
	    clearDefs();
	    for (PropertyCollection o : oldDefs) {
		IElementWrapper element = MessageFlowUtils.createElement(node, o, getHelper().getXmlOrder());
		addToDefs(PropertiesUtils.from(o, element));
	    }
	}
	super.saveTo(node, props);
	if (backupState.isPresent()) {
	    clearDefs();
	    setDefs(backupDefs);
	}
    }

    /**
     * Erased collections are filtered out first. In inline mode at least one collection is
     * guaranteed, and the first not-erased collection is looked up again after the possible
     * addition, then loaded into every page.
     */
    @Override
    protected void initUI(List<PropertyCollection> defs) {
	ChildElementAttributeHelper h = getHelper();
	List<NestedDefinition> allowed = h.getAllowedDefinitions();
	List<PropertyCollection> propertyCollections = getNotErased(defs);
	if (allowed != null && allowed.size() == 1 && h.isInplace()) {
	    if (propertyCollections.isEmpty()) {
		PropertyCollection propertyCollection = new PropertyCollection();
		propertyCollection.setName(getPropertyCollectionName(allowed.get(0).getId()));
		addToDefs(propertyCollection);
	    }
	    PropertyCollection propertyCollection = getNotErased(defs).get(0);
	    for (String k : attributesPages.keySet()) {
		AttributesPropertyPage attributesPage = attributesPages.get(k);
		attributesPage.loadFrom(getMessageFlowNode(), new PropertyCollectionMap(propertyCollection));
	    }
	} else {
	    // For an empty state it shows the add icon, collapses the icon label to zero size and
	    // shifts the text 5 pixels left to close the gap.
	    if (propertyCollections.isEmpty()) {
		clear.setEnabled(false);
		browse.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD));
		cLabel.setImage(null);
		cLabel.setLayoutData(new GridData(0, 0));
		text.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(-5, 0).create());
		text.setText("");
		wrapper.layout(true, true);
	    } else {
		// When filled, it shows the view icon, enables clear and displays the first collection's
		// label and its definition's icon.
		browse.setImage(PlatformUI.getWorkbench().getSharedImages()
			.getImage(ISharedImages.IMG_DEF_VIEW));
		clear.setEnabled(true);
		PropertyCollection propertyCollection = propertyCollections.get(0);
		NestedDefinition nodeDef = getNodeDef(propertyCollection);
		text.setText(getNestedElementLabel(nodeDef, propertyCollection));
		cLabel.setLayoutData(new GridData());
		text.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(0, 0).create());
		cLabel.setImage(nodeDef.getIconImage());
		wrapper.layout(true, true);
	    }
	}
    }

    /**
     * Returns the widest label among the inner pages, or 0 when there are none. updateLabelSize
     * then applies one width to all of them so they align.
     */
    public int computeLabelSize() {
	int msize = 0;
	for (AttributesPropertyPage page : attributesPages.values()) {
	    int tmpSize = page.computeLabelSize();
	    msize = Math.max(tmpSize, msize);
	}
	return msize;
    }

    public void updateLabelSize(int size) {
	for (AttributesPropertyPage page : attributesPages.values()) {
	    page.updateLabelSize(size);
	}
    }

    @Override
    public boolean isEnabled() {
	return enabled;
    }

    /**
     * text is null in inline mode, so only the pages are toggled there. The clear button keeps the
     * state initUI gave it.
     */
    @Override
    public void setEnabled(boolean enabled) {
	this.enabled = enabled;
	if (text != null) {
	    text.setEnabled(enabled);
	    browse.setEnabled(enabled);
	}
	for (AttributesPropertyPage p : attributesPages.values()) {
	    p.setEnabled(enabled);
	}
    }

    /**
     * Saves into a throwaway node whose element is the dummy element created in the
     * configuration's own document. Editors named in the comma-separated valuePersistenceRequires,
     * for example "a,b", save into mq first, then this editor does.
     */
    protected void processMap(PropertyCollectionMap mq) {
	IDocumentWrapper document = ((MuleConfiguration) this.context.getDecorator().getEntity()).getDocument();
	IElementWrapper xmlelement = document.createElement(DUMMY_ELEMENT_FOR_VALIDATION);
	MessageFlowNode node = new MessageFlowNode() {
	    @Override
	    public IElementWrapper getElement() {
		return xmlelement;
	    }
	};
	if (this.getHelper() instanceof ChildElementAttributeHelper) {
	    String valuePersistenceRequires = getHelper().getValuePersistenceRequires();
	    if (valuePersistenceRequires != null) {
		String[] requiredEditors = valuePersistenceRequires.split(",");
		for (String requiredEditor : requiredEditors) {
		    IFieldEditor editor = this.getParentPage().getEditors().get(requiredEditor);
		    editor.saveTo(node, mq);
		}
	    }
	}
	saveTo(node, mq);
    }

    public String getText() {
	return text.getText();
    }

    /**
     * Returns the first definition, or null when none exists.
     */
    public PropertyCollection getPropertyCollection() {
	if (getDefs().isEmpty()) {
	    return null;
	}
	return getDefs().get(0);
    }

    @Override
    public void accept(IFieldEditorVisitor visitor) {
	visitor.visit(this);
    }

    /**
     * The listener goes to each observable editor inside every inner page, not to this editor
     * itself.
     */
    @Override
    public void addModificationListener(IEditorValueModifiedListener observer) {
	Collection<AttributesPropertyPage> values = attributesPages.values();
	for (AttributesPropertyPage attributesPropertyPage : values) {
	    Collection<IFieldEditor> innerEditors = attributesPropertyPage.getEditors().values();
	    for (IFieldEditor innerEditor : innerEditors) {
		if (innerEditor instanceof IEditorValueModifiedObservable) {
		    IEditorValueModifiedObservable castedEditor = (IEditorValueModifiedObservable) innerEditor;
		    castedEditor.addModificationListener(observer);
		}
	    }
	}
    }

    /**
     * Does nothing until loaded() is true. After that the refresh is forwarded to every
     * refreshable inner editor.
     */
    @Override
    public void refreshEditor(String reference, boolean forced) {
	if (!loaded())
	    return;
	Collection<AttributesPropertyPage> values = attributesPages.values();
	for (AttributesPropertyPage attributesPropertyPage : values) {
	    Collection<IFieldEditor> innerEditors = attributesPropertyPage.getEditors().values();
	    for (IFieldEditor innerEditor : innerEditors) {
		if (innerEditor instanceof IRefresheableEditor) {
		    IRefresheableEditor castedEditor = (IRefresheableEditor) innerEditor;
		    castedEditor.refreshEditor(reference, forced);
		}
	    }
	}
    }

    /**
     * Needs the control to exist. It climbs from the control's parent to the nearest
     * AttributesPropertyPage and caches it.
     */
    public AttributesPropertyPage getParentPage() {
	if (parentPage != null) {
	    return parentPage;
	}
	Composite parent = control.getParent();
	while (!(parent instanceof AttributesPropertyPage))
	    parent = parent.getParent();
	parentPage = (AttributesPropertyPage) parent;
	return parentPage;
    }

    /**
     * Passes the node on to every inner page, so they load and save against the same node.
     */
    @Override
    public void setMessageFlowNode(IMessageFlowNode node) {
	super.setMessageFlowNode(node);
	for (Map.Entry<String, AttributesPropertyPage> entry : attributesPages.entrySet()) {
	    entry.getValue().setMessageFlowNode(node);
	}
    }

    /**
     * Joins the ids currently on the stack, each followed by a dot. For example, ids a then b give
     * "a.b.". Outside control creation the stack is empty and the result is "".
     */
    public static String getGroupPrefix() {
	StringBuilder prefix = new StringBuilder();
	for (String nestedName : stackOfChildren) {
	    prefix.append(nestedName);
	    prefix.append('.');
	}
	return prefix.toString();
    }

    /**
     * Parent pages come first, then this editor's own pages.
     */
    private List<MessageFlowNodeComposite> getContributedPages() {
	Stream<MessageFlowNodeComposite> parentPages = getParentOpenPagesIfAvailable();
	Stream<MessageFlowNodeComposite> currentChildPages = attributesPages.values().stream()
		.map(MessageFlowNodeComposite.class::cast);
	return Stream.concat(parentPages, currentChildPages).collect(Collectors.toList());
    }

    private Stream<MessageFlowNodeComposite> getParentOpenPagesIfAvailable() {
	final AttributesPropertyPage parentPage = getParentPage();
	Stream<MessageFlowNodeComposite> parentPages;
	if (parentPage != null) {
	    parentPages = parentPage.getAllOpenPages().stream()
		    .map(MessageFlowNodeComposite.class::cast);
	} else {
	    parentPages = Stream.empty();
	}
	return parentPages;
    }

    /**
     * Multiple-valued helpers get a tail collection id; single ones get a new collection id.
     */
    private String getPropertyCollectionName(String type) {
	if (getHelper().isMultiple()) {
	    return PropertiesUtils.createTailCollectionId(type);
	}
	return PropertiesUtils.createNewCollectionId(type);
    }

    /**
     * Narrows the inherited helper. A helper of any other type would throw ClassCastException.
     */
    @Override
    public ChildElementAttributeHelper getHelper() {
	return (ChildElementAttributeHelper) super.getHelper();
    }

}
