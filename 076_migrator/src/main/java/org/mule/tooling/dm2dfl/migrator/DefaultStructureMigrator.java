/*
 * Converts a walk over the output mapping tree into calls on an IScriptMigrator that open and
 * close nested scopes such as objects, key/value pairs, arrays, maps and using blocks. Each start
 * callback opens scopes and its matching end callback closes the same number with popScope, so the
 * scope nesting follows the output tree. A stack of InputContext records which input and variable
 * name the current mapping reads from. Field values come from MEL assignments that
 * MElScriptAnalyzer finds and MELScriptGenerator renders against the innermost context.
 */
package org.mule.tooling.dm2dfl.migrator;

import com.tordarel.gui.model.FieldMetadata;
import com.tordarel.gui.model.GraphMetadata;
import com.google.common.base.Optional;
import com.garletia.mule.datamapper.ui.editor.metadata.model.XPath;
import com.garletia.mule.datamapper.ui.graph.IMetadataAssociation;
import com.garletia.mule.datamapper.ui.graph.IScript;
import com.garletia.mule.datamapper.ui.graph.impl.DataStructure;
import com.garletia.mule.datamapper.ui.graph.service.impl.Node;
import com.garletia.mule.datamapper.ui.utils.TreeMetadataUtils;

import java.util.List;
import java.util.Stack;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.dm.migrator.IScriptMigrator;
import org.mule.tooling.dm.migrator.MigrationDataType;
import org.mule.tooling.dm.migrator.MigrationMessageHandler;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IASTNode;

public class DefaultStructureMigrator implements IOutputStructureHandler
{

    /* Fields */

    private final IScriptMigrator migrator;
    private final IXPathHandler inputXPathHandler;
    private final IXPathHandler outputXPathHandler;
    /**
     * The innermost entry is the input that field scripts and array selections resolve against.
     * Object and collection starts with a mapping push an entry, and their ends pop it, so a start
     * without its end leaves later nodes reading the wrong input.
     */
    private Stack<InputContext> inputContext = new Stack<InputContext>();
    private MigrationMessageHandler messageHandler;
    private InputArgumentExpressionProvider inputArgument;

    public DefaultStructureMigrator(InputArgumentExpressionProvider inputArgument, IScriptMigrator migrator, IXPathHandler inputXPathHandler, IXPathHandler outputXPathHandler, MigrationMessageHandler messageHandler)
    {
        this.outputXPathHandler = outputXPathHandler;
        this.setInputArgument(inputArgument);
        this.migrator = migrator;
        this.inputXPathHandler = inputXPathHandler;
        this.setMessageHandler(messageHandler);
    }

    @Override
    public void handleStartField(Node<?> node)
    {
        // The node's value is cast to FieldMetadata, so this callback must only receive field
        // nodes.
        FieldMetadata outputField = (FieldMetadata) node.getValue();
        GraphMetadata outputMetadata = outputField.getParentMetadata();
        XPath nodePath = node.getPath();
        IMetadataAssociation mapping = node.getMapping();
        IScript script = mapping.getScript();
        // The mapping script is parsed again for each field. A field whose script has no
        // assignment of the form output.<field name> = ... emits nothing.
        MElScriptAnalyzer melScriptAnalyzer = new MElScriptAnalyzer(script.getCode());
        Optional<IASTNode> valueAssignment = melScriptAnalyzer.lookupAssignmentFor(outputField);

        if (valueAssignment.isPresent()) {

            QName name = nodePath.getNameWithPrefix();
            String mappingName = mapping.getName();
            if (nodePath.isAttribute()) {
                this.getMigrator().pushAttribute(QNameHelper.unescapeQName(name));
                IASTNode assignmentNode = valueAssignment.get();
                // The generator visits the assignment's right-hand side inside the attribute or
                // key/value scope just opened, and the popScope that follows closes that scope.
                assignmentNode.accept(this.createScriptGenerator(mappingName, melScriptAnalyzer, outputMetadata));
                this.getMigrator().popScope();
            }
            else {
                this.getMigrator().pushKeyValuePair(QNameHelper.unescapeQName(name));
                IASTNode assignmentNode = valueAssignment.get();
                assignmentNode.accept(this.createScriptGenerator(mappingName, melScriptAnalyzer, outputMetadata));
                this.getMigrator().popScope();
            }

        }

    }

    /**
     * Peeks the input context stack without checking it, so a field needs an enclosing object or
     * collection with a mapping. On an empty stack, Stack.peek throws EmptyStackException.
     */
    protected MELScriptGenerator createScriptGenerator(String mappingName, MElScriptAnalyzer melScriptAnalyzer, GraphMetadata outputMetadata)
    {
        /* Could use a factory for this */
        return new MELScriptGenerator(this.getInputArgument(), this.getMigrator(), this.getInputContext().peek(), this.getInputXPathHandler(), this.getMessageHandler(), mappingName, melScriptAnalyzer, outputMetadata);

    }

    @Override
    public void handleEndField(Node<?> node)
    {
        // Nothing to do
    }

    @Override
    public void handleStartXPath(Node<?> node)
    {
        XPath nodePath = node.getPath();

        // A hidden path emits nothing, and handleEndXPath tests the same conditions so that its
        // pops match these pushes.
        if (!this.getOutputXPathHandler().isHiddenXPath(nodePath)) {

            // A root path is wrapped in an extra outer object, so a root opens three scopes and
            // any other path opens two.
            if (this.getOutputXPathHandler().isRoot(nodePath)) {
                this.getMigrator().pushObject();
            }
            this.getMigrator().pushKeyValuePair(QNameHelper.unescapeQName(nodePath.getNameWithPrefix()));
            this.getMigrator().pushObject();
        }
    }

    @Override
    public void handleEndXPath(Node<?> node)
    {
        XPath nodePath = node.getPath();

        if (!this.getOutputXPathHandler().isHiddenXPath(nodePath)) {

            if (this.getOutputXPathHandler().isRoot(nodePath)) {
                this.getMigrator().popScope();
            }

            this.getMigrator().popScope();
            this.getMigrator().popScope();
        }
    }

    @Override
    public void handleStartObject(Node<?> node)
    {
        // if periodic we must create the envelope to match the payload inside

        XPath nodePath = node.getPath();
        // Only a node with a mapping pushes a new input context; without one, its children keep
        // the enclosing context.
        if (node.getMapping() != null) {
            GraphMetadata input = node.getMapping().getInput();

            // A single-dimensional collection input that feeds one output object is read from
            // index 0. A using block binds "value" to that element of the array selected from
            // payload.
            if (TreeMetadataUtils.getDataStructure(input) == DataStructure.SINGLE_DIMENSIONAL_COLLECTION) {
                this.getMigrator().pushUsing("value");
                this.getMigrator().pushIndexSelector("0", MigrationDataType.ARRAY);
                Selection selection = this.getInputXPathHandler().generateArraySelection(this.getCurrentContext(), TreeMetadataUtils.getMetadataXPath(input));
                // here we must append all the array path to our selection

                List<QName> selectionPath = selection.getSelection();
                if (selection.isMultiValue()) {
                    this.getMigrator().pushMultiValueSelector(MigrationDataType.ARRAY, selectionPath.toArray(new QName[selectionPath.size()]));
                }
                else {
                    this.getMigrator().pushValueSelector(MigrationDataType.ARRAY, selectionPath.toArray(new QName[selectionPath.size()]));
                }
                this.getMigrator().variableReference("payload");
                // These two pops leave the using scope open, and handleEndObject closes it with
                // its extra pop for this input kind.
                this.getMigrator().popScope();
                this.getMigrator().popScope();

                // Fields inside this object then resolve against "value", the bound element,
                // instead of payload.
                this.getInputContext().push(new InputContext(input, "value"));
            }
            else {
                this.getInputContext().push(new InputContext(node.getMapping().getInput(), "payload"));
            }
        }

        // This object is always opened. When the path is hidden, the node gets no name, and its
        // children are written straight into this object.
        this.getMigrator().pushObject();
        if (!this.getOutputXPathHandler().isHiddenXPath(nodePath)) {

            this.getMigrator().pushKeyValuePair(QNameHelper.unescapeQName(nodePath.getNameWithPrefix()));
            this.getMigrator().pushObject();
        }
    }

    @Override
    public void handleEndObject(Node<?> node)
    {
        XPath nodePath = node.getPath();

        // The pops mirror handleStartObject: one for the object that is always opened, one for a
        // single-dimensional collection's using block, and two for a visible name. For example, a
        // visible node with a collection input opened four scopes and closes four.
        this.getMigrator().popScope();

        if (node.getMapping() != null) {

            GraphMetadata input = node.getMapping().getInput();
            if (TreeMetadataUtils.getDataStructure(input) == DataStructure.SINGLE_DIMENSIONAL_COLLECTION) {

                this.getMigrator().popScope();
            }
        }

        if (!this.getOutputXPathHandler().isHiddenXPath(nodePath)) {

            this.getMigrator().popScope();
            this.getMigrator().popScope();
        }

        // The context is popped after the scopes, and only when the node has a mapping, because
        // only then did handleStartObject push one.
        if (node.getMapping() != null) {

            this.getInputContext().pop();
        }

    }

    @Override
    public void handleStartCollection(Node<?> node, boolean insideAggregator)
    {

        XPath nodePath = node.getPath();

        // Inside an aggregation, the name was already opened by handleStartAggregation, so the
        // collection adds no key/value pair of its own.
        if (!this.getOutputXPathHandler().isHiddenXPath(nodePath) && !insideAggregator) {
            if (this.getOutputXPathHandler().isRoot(nodePath)) {
                this.getMigrator().pushObject();
            }

            this.getMigrator().pushKeyValuePair(QNameHelper.unescapeQName(nodePath.getNameWithPrefix()));

        }

        // A collection without a mapping becomes a literal array holding one object, and the input
        // context stays unchanged.
        if (node.getMapping() == null) {
            this.getMigrator().pushArray();
            this.getMigrator().pushObject();
        }
        else {

            GraphMetadata input = node.getMapping().getInput();
            DataStructure structure = TreeMetadataUtils.getDataStructure(input);

            // A non-object input is mapped element by element, with each element bound to the
            // value name and turned into one output object.
            if (DataStructure.OBJECT != structure) {

                // pushMap must run before the new context is pushed, because its selection is
                // built relative to the enclosing context.
                this.pushMap(node, input);

                this.getInputContext().push(new InputContext(input, this.getVariableValueName(node.getMapping().getInput())));
                this.getMigrator().pushObject();
            }
            else {

                this.getInputContext().push(new InputContext(input, "payload"));
                this.getMigrator().pushArray();
                this.getMigrator().pushObject();

            }

        }
    }

    /**
     * Opens a map over the input array with "index" and the value name as its variables,
     * optionally followed by a filter, and then a selector naming the array. The selector is
     * popped after its variable reference, and the filter after its condition is migrated, so only
     * the map scope is left for handleEndCollection.
     */
    private void pushMap(Node<?> node, GraphMetadata input)
    {
        this.getMigrator().pushMap("index", this.getVariableValueName(node.getMapping().getInput()));

        XPath metadataXPath = XPathHelper.getMetadataXPath(input);

        Optional<InputContext> optionalContext = getCurrentContext();

        // With DefaultXPathHandler, the selection's variable is the enclosing context's name, or
        // "payload" when the stack is empty. That variable is the one referenced below.
        Selection selectionPath = this.getInputXPathHandler().generateArraySelection(optionalContext, metadataXPath);
        List<QName> selection = selectionPath.getSelection();

        String filterCondition = node.getMapping().getFilterCondition();
        // A null or blank condition means no filter. The same test below decides whether the
        // filter scope is closed, which keeps the filter's push and pop paired.
        if (StringUtils.isNotBlank(filterCondition))
        {
            this.getMigrator().pushFilter("index", this.getVariableValueName(node.getMapping().getInput()));
        }

        if (selectionPath.isMultiValue())
        {
            this.getMigrator().pushMultiValueSelector(MigrationDataType.ARRAY, selection.toArray(new QName[selection.size()]));
        }
        else
        {
            this.getMigrator().pushValueSelector(MigrationDataType.ARRAY, selection.toArray(new QName[selection.size()]));
        }
        this.getMigrator().variableReference(selectionPath.getVariableName());
        this.getMigrator().popScope();

        if (StringUtils.isNotBlank(filterCondition))
        {

            // The condition is converted as an XPath whose context is the current element, using
            // namespaces from a NameSpaceProvider built on the input's metadata path.
            InputContext filterContext = new InputContext(node.getMapping().getInput(), this.getVariableValueName(node.getMapping().getInput()));
            XPathMigrator xPathMigrator = new XPathMigrator(filterContext, this.getMigrator(), this.messageHandler, new NameSpaceProvider(metadataXPath), MigrationDataType.ARRAY);
            xPathMigrator.migrate(filterCondition);
            this.getMigrator().popScope();
        }

    }

    private Optional<InputContext> getCurrentContext()
    {
        // Returns absent on an empty stack instead of throwing, so top-level selections fall back
        // to the handler's default variable.
        Optional<InputContext> optionalContext = this.getInputContext().isEmpty() ? Optional.<InputContext>absent() : Optional.of(this.getInputContext().peek());
        return optionalContext;
    }

    /**
     * Returns "value" for every input. pushMap and handleStartCollection both call this, so the
     * map's element variable and the collection's input context share one name.
     */
    public String getVariableValueName(GraphMetadata graphMetadata)
    {
        return "value";
    }

    @Override
    public void handleEndCollection(Node<?> node, boolean insideAggregator)
    {

        XPath nodePath = node.getPath();

        if (node.getMapping() == null) {
            this.getMigrator().popScope();

            this.getMigrator().popScope();
        }
        else {
            GraphMetadata input = node.getMapping().getInput();
            DataStructure structure = TreeMetadataUtils.getDataStructure(input);

            this.getInputContext().pop();

            // Both branches pop twice: the object and map for non-object input, and the object and
            // array for OBJECT input.
            if (DataStructure.OBJECT != structure) {
                this.getMigrator().popScope();

                this.getMigrator().popScope();

            }
            else {
                this.getMigrator().popScope();
                this.getMigrator().popScope();

            }

        }
        if (!this.getOutputXPathHandler().isHiddenXPath(nodePath) && !insideAggregator) {
            if (this.getOutputXPathHandler().isRoot(nodePath)) {
                this.getMigrator().popScope();
            }

            this.getMigrator().popScope();

        }

    }

    public IScriptMigrator getMigrator()
    {
        return this.migrator;
    }

    public IXPathHandler getInputXPathHandler()
    {
        return this.inputXPathHandler;
    }

    public IXPathHandler getOutputXPathHandler()
    {
        return this.outputXPathHandler;
    }

    public Stack<InputContext> getInputContext()
    {
        return this.inputContext;
    }

    public void setInputContext(Stack<InputContext> inputContext)
    {
        this.inputContext = inputContext;
    }

    @Override
    public void handleStartAggregation(Node<List<Node<?>>> node)
    {

        XPath nodePath = node.getPath();

        // Only the name, plus an object for a root, is opened here. Inner collections called with
        // insideAggregator true add no name of their own.
        if (!this.getOutputXPathHandler().isHiddenXPath(nodePath))
        {
            if (this.getOutputXPathHandler().isRoot(nodePath))
            {
                this.getMigrator().pushObject();
            }
            this.getMigrator().pushKeyValuePair(QNameHelper.unescapeQName(nodePath.getNameWithPrefix()));

        }

    }

    @Override
    public void handleEndAggregation(Node<List<Node<?>>> node)
    {

        // Closes the merges opened by handleInnerAgrregationStart, which number one fewer than the
        // aggregated nodes. With three nodes, merges were pushed at indexes 0 and 1, so two pops
        // run here; with one node or none, nothing is popped.
        int size = ((List) node.getValue()).size();

        for (int i = 0; i < size - 1; i++)
        {
            // We must pop an extra one.
            this.getMigrator().popScope();
        }

        XPath nodePath = node.getPath();

        if (!this.getOutputXPathHandler().isHiddenXPath(nodePath))
        {

            if (this.getOutputXPathHandler().isRoot(nodePath))
            {
                this.getMigrator().popScope();
            }

            this.getMigrator().popScope();

        }

    }

    @Override
    public void handleInnerAgrregationStart(Node<?> inner, int index, int total)
    {
        // Every inner node except the last opens a merge, so total nodes combine through total - 1
        // merges. For example, a total of 2 pushes one merge, at index 0.
        if (index < total - 1 )
        {
            // There should be total -1 pairs of brackets
            this.getMigrator().pushMerge();
        }
    }

    @Override
    public void handleInnerAgrregationEnd(Node<?> inner, int index, int total) {

    }

    public MigrationMessageHandler getMessageHandler()
    {
        return this.messageHandler;
    }

    public void setMessageHandler(MigrationMessageHandler messageHandler)
    {
        this.messageHandler = messageHandler;
    }

    public InputArgumentExpressionProvider getInputArgument()
    {
        return this.inputArgument;
    }

    public void setInputArgument(InputArgumentExpressionProvider inputArgument)
    {
        this.inputArgument = inputArgument;
    }



}
