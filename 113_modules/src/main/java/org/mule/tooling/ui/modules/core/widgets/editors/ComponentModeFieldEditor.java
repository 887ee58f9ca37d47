/*
 * Lets the user pick which mode (a NodeDefinition) a component uses, shown either as a radio group
 * or as a drop-down combo whose entries are the ModeAttribute's nodes, labelled from its label
 * map. A selection change runs updateUI, which reads the chosen node's AbstractComponentMeta
 * attribute categories and has the property page rebuild from them. In an editable combo, typed
 * text is matched against the labels through a content-proposal popup. Enter, accepting a proposal
 * or closing the popup runs checkOperation, which maps the text to a node and falls back to the
 * first node (defaultNode). loadFrom and saveTo move the mode between the editor and the property
 * map, and validate reports an error while the default node is shown.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IContentProposalListener2;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.nebula.jface.viewer.radiogroup.RadioGroupViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.IPageAwareEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeCategory;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ModeAttribute;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class ComponentModeFieldEditor extends LabelledFieldEditor implements IPageAwareEditor, IComponentModeEditor {

    /**
     * Error text that validate sets while the combo resolves to the first node, which this editor
     * treats as having no real choice.
     */
    public static final String NO_VALID_OPERATION_SELECTED_MESSAGE = "No valid operation selected.";

    /**
     * Holds either a RadioGroupViewer or a ComboViewer, as chosen by createViewer. The paths that
     * cast its control to Combo only apply to the combo form.
     */
    protected StructuredViewer comboViewer;

    private AttributesPropertyPage page;

    /**
     * True only while setCurrentMode runs, so that its selection does not make updateUI clear
     * preserved state or rebuild the page.
     */
    private boolean inInInit;

    /**
     * Assigned only when an editable combo is built.
     */
    private ContentProposalAdapter contentAdapter;

    /**
     * First element of the attribute's nodes, set at the end of internalCreateControl.
     * findNodeToSelect returns it when no label matches, and validate treats it as no valid
     * operation.
     */
    private NodeDefinition defaultNode;

    /**
     * Node recorded by loadFrom. checkOperation compares against it to decide whether the combo
     * text must be resolved again.
     */
    private NodeDefinition currentNode;

    /**
     * Labels of all nodes, built once by createFullProposals and filtered again on every proposal
     * request.
     */
    private String[] fullProposals;

    /**
     * Keeps only the elements whose label matches comboText under compareProposal. With null or
     * empty text every element passes, and viewers other than ComboViewer are never filtered.
     */
    private class TextFilter extends ViewerFilter {

        String comboText;

        public void setComboText(String comboText) {
            this.comboText = comboText;
        }

        public boolean select(Viewer viewer, Object parentElement, Object element) {
            if (viewer instanceof ComboViewer) {
                if (comboText != null && !comboText.equals("")) {
                    String nodeText = getText(element);
                    if (!compareProposal(nodeText, comboText)) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Resolves the typed text once a proposal is accepted, unless the combo's own drop-down list
     * is open.
     */
    private final class CustomContentProposalListener implements IContentProposalListener {

        @Override
        public void proposalAccepted(IContentProposal proposal) {
            Combo combo = (Combo) comboViewer.getControl();
            if (combo != null && !combo.isDisposed()) {
                if (!combo.getListVisible()) {
                    checkOperation();
                }

            }
        }
    }

    private final class CustomContentProposalListener2 implements IContentProposalListener2 {

        @Override
        public void proposalPopupOpened(ContentProposalAdapter adapter) {

        }

        /**
         * Resolves the text when the popup closes while the combo has lost focus and its list is
         * shut, so leaving the field through the popup still commits a node.
         */
        @Override
        public void proposalPopupClosed(ContentProposalAdapter adapter) {
            Combo combo = (Combo) comboViewer.getControl();
            if (combo != null && !combo.isDisposed()) {
                if (!combo.getListVisible()) {
                    if (!combo.isFocusControl()) {
                        checkOperation();
                    }
                }
            }
        }
    }

    private final class CustomKeyListener implements KeyListener {

        @Override
        public void keyReleased(KeyEvent e) {
            // Enter (SWT.CR) commits the typed text through checkOperation.
            if (e.keyCode == SWT.CR) {
                checkOperation();
            }
        }

        @Override
        public void keyPressed(KeyEvent e) {

        }
    }

    private final class ClickListener implements MouseListener {

        /**
         * A click on a combo that shows the default node's label clears the text and focuses the
         * combo, so the user can start typing a search at once.
         */
        @Override
        public void mouseUp(MouseEvent e) {

            if (e.widget instanceof Combo) {
                Combo combo = (Combo) e.widget;
                String defaultName = getText(defaultNode);
                String comboText = combo.getText();
                if (comboText.equals(defaultName)) {
                    combo.setText("");
                    combo.setFocus();
                }
            }
        }

        @Override
        public void mouseDown(MouseEvent e) {

        }

        @Override
        public void mouseDoubleClick(MouseEvent e) {

        }
    }

    public ComponentModeFieldEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
        super(ctx, atr, parent);
    }

    /**
     * Returns null when nothing is selected, for example before loadFrom has chosen a node.
     */
    public NodeDefinition getCurrentNode() {
        return (NodeDefinition) ((IStructuredSelection) comboViewer.getSelection()).getFirstElement();
    }

    /**
     * Selects a mode without rebuilding the page. The flag suppresses updateUI, and the finally
     * block resets it even if the selection throws.
     */
    public void setCurrentMode(NodeDefinition currentMode) {
        inInInit = true;
        try {
            selectOperation(currentMode);
        } finally {
            inInInit = false;
        }
    }

    @Override
    protected Control internalCreateControl(Composite parent) {
        // Each node is labelled from the attribute's label map, falling back to the node name,
        // which matches the private getText used for matching.
        comboViewer = createViewer(parent);
        comboViewer.setContentProvider(new ArrayContentProvider());
        final ModeAttribute eatr = (ModeAttribute) this.attributeHelper;

        final Map<NodeDefinition, String> labelMap = eatr.getNodeLabels();
        comboViewer.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                NodeDefinition node = (NodeDefinition) element;
                String string = labelMap.get(node);
                if (string != null) {
                    return string;
                }
                return node.getName();
            }
        });
        // getOperations casts this input back to ArrayList.
        comboViewer.setInput(eatr.getNodes());

        if (comboViewer instanceof RadioGroupViewer) {
            // Radio groups react to ordinary selection events, while combos listen to
            // post-selection events; both hand the first selected node to updateUI.
            comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {

                public void selectionChanged(SelectionChangedEvent event) {
                    if (!event.getSelection().isEmpty()) {
                        updateUI((NodeDefinition) ((IStructuredSelection) event.getSelection()).getFirstElement());
                    }
                }
            });
        }

        if (comboViewer instanceof ComboViewer) {
            // Read-only combos get no content assist and no key or mouse listeners, since their
            // text cannot be typed.
            if (!eatr.isReadOnly()) {
                internalCreateCombo();
            }
            comboViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {

                @Override
                public void selectionChanged(SelectionChangedEvent event) {
                    if (!event.getSelection().isEmpty()) {
                        updateUI((NodeDefinition) ((IStructuredSelection) event.getSelection()).getFirstElement());
                    }
                }
            });
        }

        // The first node becomes the default. An empty node collection would make next() throw
        // NoSuchElementException.
        defaultNode = eatr.getNodes().iterator().next();

        return comboViewer.getControl();
    }

    private void internalCreateCombo() {
        // The provider is built without proposals because getProposals is overridden to filter
        // fullProposals. It returns none while the combo's own list is open. Example: typing "get
        // us" offers "Get User", since each typed word is a prefix of some label word.
        SimpleContentProposalProvider contentProposal = new SimpleContentProposalProvider(null) {

            @Override
            public IContentProposal[] getProposals(String contents, int position) {

                if (((Combo) comboViewer.getControl()).getListVisible()) {
                    return new IContentProposal[0];
                }

                ArrayList<ContentProposal> list = new ArrayList<ContentProposal>();
                for (int i = 0; i < fullProposals.length; i++) {
                    if (compareProposal(fullProposals[i], contents)) {
                        list.add(new ContentProposal(fullProposals[i]));
                    }
                }
                return list.toArray(new IContentProposal[list.size()]);
            }
        };
        contentProposal.setFiltering(true);

        // fullProposals must exist before the adapter can ask for proposals.
        createFullProposals();
        contentAdapter = WidgetUtils.enableContentProposal(comboViewer.getControl(), contentProposal);
        contentAdapter.addContentProposalListener(new CustomContentProposalListener());
        contentAdapter.addContentProposalListener(new CustomContentProposalListener2());
        contentAdapter.setContentProposalProvider(contentProposal);
        // PROPOSAL_REPLACE puts the whole accepted label into the combo, so findNodeToSelect can
        // match it exactly.
        contentAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);

        addModifierListener();
    }

    private StructuredViewer createViewer(Composite parent) {
        final ModeAttribute eatr = (ModeAttribute) getHelper();
        // Radio groups are laid out horizontally or vertically as the attribute says. A read-only
        // attribute adds SWT.READ_ONLY to the combo.
        return eatr.isRadioGroup() ? (new RadioGroupViewer(parent, eatr.isHorizontal() ? SWT.HORIZONTAL : SWT.VERTICAL))
                : (new ComboViewer(parent, SWT.DROP_DOWN | SWT.V_SCROLL | (eatr.isReadOnly() ? SWT.READ_ONLY : 0)));
    }

    @Override
    protected void adjustLabelLayout(GridData layoutData) {
        // The label aligns to the top beside a radio group and is centred beside the single-line
        // combo.
        ModeAttribute modeAttribute = (ModeAttribute) getHelper();
        if (modeAttribute.isRadioGroup()) {
            layoutData.verticalAlignment = SWT.BEGINNING;
        } else {
            layoutData.verticalAlignment = SWT.CENTER;
        }
    }

    /**
     * Does nothing during setCurrentMode. Otherwise it clears preserved state for the message-flow
     * node stored by loadFrom, then rebuilds the page from the selected node's categories. For a
     * combo, the rebuild is skipped while its list is open. page must already be set through
     * setPropertyPage.
     */
    protected void updateUI(NodeDefinition firstElement) {
        if (!inInInit) {
            AbstractComponentMeta.clearPreserve(node);
            AbstractComponentMeta service = (AbstractComponentMeta) firstElement.getService(AbstractComponentMeta.class);
            Map<String, AttributeCategory> attributeCategoryMap = service.getAttributeCategoryMap();
            if (comboViewer instanceof ComboViewer) {
                Combo combo = ((ComboViewer) comboViewer).getCombo();
                if (!combo.isDisposed()) {
                    if (!combo.getListVisible()) {
                        page.updateFromAttrs(attributeCategoryMap);
                    }
                }
            } else {
                page.updateFromAttrs(attributeCategoryMap);
            }
        }
    }

    public StructuredViewer getComboViewer() {
        return comboViewer;
    }

    /**
     * The mode is stored through saveTo rather than as a string, so this always returns an empty
     * string.
     */
    public String getValue() {
        return "";
    }

    public void saveTo(MessageFlowNode node, PropertyCollectionMap props) {
        ((ModeAttribute) attributeHelper).setMode(props, getCurrentNode());

    }

    /**
     * Records the viewer's current selection as currentNode and returns early if the stored mode
     * is already selected. Otherwise it selects the stored node. With no stored node, a default of
     * "true" selects the first operation, and "false" selects the second only when there are
     * exactly two, for example B from [A, B]. Any other default leaves the selection as it is.
     */
    public void loadFrom(MessageFlowNode node, PropertyCollectionMap props) {
        this.node = node;
        NodeDefinition node2 = ((ModeAttribute) attributeHelper).getNode(props);
        NodeDefinition currentMode = getCurrentNode();
        currentNode = currentMode;
        if (node2 != null && node2.equals(currentMode)) {
            return;
        }
        if (node2 != null) {
            this.selectOperation(node2);
            currentNode = node2;
        } else {
            ModeAttribute modeAttribute = (ModeAttribute) attributeHelper;
            Object defaultValue = modeAttribute.getDefaultValue();
            if (defaultValue != null) {
                String defaultValueStr = defaultValue.toString();
                if (defaultValueStr.equals("true") || defaultValueStr.equals("false")) {
                    ArrayList<NodeDefinition> input = getOperations();
                    boolean parseBoolean = Boolean.valueOf(defaultValueStr);
                    if (parseBoolean) {
                        if (input.size() > 0)
                            this.selectOperation(input.get(0));
                    } else if (input.size() == 2) {
                        this.selectOperation(input.get(1));
                    }
                }

            }
        }
    }

    public void selectOperation(NodeDefinition element) {
        this.getComboViewer().setSelection(new StructuredSelection(element));
    }

    public ArrayList<NodeDefinition> getOperations() {
        return (ArrayList<NodeDefinition>) this.getComboViewer().getInput();
    }

    public void setValue(String value) {
        // Do nothing
    }

    /**
     * Must be called before a user selection reaches updateUI, which calls page.updateFromAttrs.
     */
    public void setPropertyPage(AttributesPropertyPage page) {
        this.page = page;
    }

    @Override
    public void accept(IFieldEditorVisitor visitor) {
        visitor.visitDefault(this);
    }

    /**
     * Only a Combo control gets the click and Enter listeners. They are removed again when the
     * combo is disposed.
     */
    private void addModifierListener() {

        if (comboViewer.getControl() instanceof Combo) {

            final Combo combo = (Combo) comboViewer.getControl();
            final MouseListener mouseListener = new ClickListener();
            final KeyListener keyListener = new CustomKeyListener();
            combo.addKeyListener(keyListener);
            combo.addMouseListener(mouseListener);
            combo.addDisposeListener(new DisposeListener() {

                @Override
                public void widgetDisposed(DisposeEvent e) {
                    if (e.widget instanceof Combo) {
                        Combo combo = (Combo) e.widget;
                        combo.removeMouseListener(mouseListener);
                        combo.removeKeyListener(keyListener);
                    }
                }
            });
        }
    }

    /**
     * Acts only when the combo has no selection and its text differs from both the current and the
     * default labels. It pushes that text into any TextFilter and refreshes the list. The text is
     * then put back, with the caret at its end.
     */
    protected void refreshCombo() {
        if (comboViewer instanceof ComboViewer && comboViewer.getSelection().isEmpty()) {
            Combo combo = ((ComboViewer) comboViewer).getCombo();
            if (!combo.isDisposed()) {
                String text = combo.getText();
                if (!text.equals(getText(currentNode)) && !text.equals(getText(defaultNode))) {
                    for (ViewerFilter filter : comboViewer.getFilters()) {
                        if (filter instanceof TextFilter) {
                            ((TextFilter) filter).setComboText(text);
                        }
                    }
                    comboViewer.refresh();

                    combo = ((ComboViewer) comboViewer).getCombo();
                    if (!combo.isDisposed()) {
                        combo.setText(text);
                        combo.setSelection(new Point(text.length(), text.length()));
                    }
                }
            }
        }
    }

    /**
     * findNodeToSelect maps the text to a node by its label, ignoring case. The combo is updated
     * when that node differs from currentNode, or when the text is not the default label and the
     * combo has focus. In that case, typing "get user" becomes the label "Get User". The
     * setSelection then fires the selection listeners, which reach updateUI.
     */
    protected void checkOperation() {

        Combo combo = (Combo) comboViewer.getControl();
        if (!combo.isDisposed()) {
            NodeDefinition findNodeToSelect = findNodeToSelect(combo.getText());
            if (findNodeToSelect != currentNode || (!combo.getText().equals(getText(defaultNode)) && combo.isFocusControl())) {
                combo.setText(getText(findNodeToSelect));
                selectOperation(findNodeToSelect);
            }
        }
    }

    /**
     * Proposals follow the node collection's iteration order and use the same labels that getText
     * produces.
     */
    private void createFullProposals() {
        ModeAttribute eatr = (ModeAttribute) this.attributeHelper;
        Collection<NodeDefinition> nodes = eatr.getNodes();
        String[] proposals = new String[nodes.size()];

        int i = 0;
        for (NodeDefinition node : nodes) {
            String textNode = getText(node);
            if (textNode != null) {
                proposals[i] = textNode;
                i++;
            }
        }
        fullProposals = proposals;
    }

    /**
     * Word-prefix match that ignores case: every space-separated word of content must start some
     * word of proposal. Example: "us get" against "Get User" matches, since "us" starts "user" and
     * "get" starts "get". Empty content splits to one empty word, which every proposal word starts
     * with.
     */
    private boolean compareProposal(final String proposal, final String content) {

        String[] proposalSplitted = proposal.toLowerCase().split(" ");
        String[] contentsSplitted = content.toLowerCase().split(" ");

        if (content.equals("") && content.equals(getText(defaultNode))) {
            return true;
        }

        for (int n = 0; n < contentsSplitted.length; n++) {

            boolean resultn = false;

            for (int i = 0; i < proposalSplitted.length; i++) {
                if (proposalSplitted[i].startsWith(contentsSplitted[n])) {
                    resultn = true;
                }
            }

            if (!resultn) {
                return resultn;
            }
        }

        return true;
    }

    /**
     * Returns the mapped label, else the node name. A null element gives an empty string, so
     * callers can compare with equals without a null check.
     */
    private String getText(Object element) {

        if (element != null) {
            NodeDefinition node = (NodeDefinition) element;
            final ModeAttribute eatr = (ModeAttribute) this.attributeHelper;
            final Map<NodeDefinition, String> labelMap = eatr.getNodeLabels();
            String string = labelMap.get(node);
            if (string != null) {
                return string;
            }
            return node.getName();
        }
        return "";
    }

    /**
     * Returns the first node, in collection order, whose label equals name ignoring case, or
     * defaultNode when none does. Typing the default's own label also yields defaultNode.
     */
    private NodeDefinition findNodeToSelect(String name) {

        final ModeAttribute eatr = (ModeAttribute) this.attributeHelper;
        for (Iterator iterator = eatr.getNodes().iterator(); iterator.hasNext();) {
            NodeDefinition node = (NodeDefinition) iterator.next();
            if (getText(node).compareToIgnoreCase(name) == 0) {
                return node;
            }
        }

        return defaultNode;
    }

    @Override
    public void validate() {
        if (comboViewer instanceof ComboViewer) {
            Combo combo = ((ComboViewer) comboViewer).getCombo();

            if (currentNode != null && currentNode.equals(defaultNode)
                    || (!combo.isDisposed() && combo.getText().equals(getText(defaultNode)))) {
                setError(NO_VALID_OPERATION_SELECTED_MESSAGE);
                validateParent();
                return;
            }
        }
        super.validate();
    }
}
