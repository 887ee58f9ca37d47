/*
 * Emits script scopes on the shared migrator as the structure walk reports start and end events
 * for POJO object and collection nodes. Each start handler opens scopes that its end handler
 * closes in reverse order, so both must get the same node and flags. The root output node is
 * wrapped in an "as" scope that closes with the type of the SchemaObject given at construction.
 * Collections with a mapping also push an InputContext onto the stack shared with the superclass,
 * and the end handler pops it.
 */
package org.mule.tooling.dm2dfl.migrator;

import com.tordarel.gui.model.GraphMetadata;
import com.google.common.base.Optional;
import com.garletia.mule.datamapper.ui.editor.metadata.model.XPath;
import com.garletia.mule.datamapper.ui.graph.impl.DataStructure;
import com.garletia.mule.datamapper.ui.graph.service.impl.Node;
import com.garletia.mule.datamapper.ui.utils.TreeMetadataUtils;
import com.welvatec.tordarel.component.tree.bean.schema.model.SchemaCollection;
import com.welvatec.tordarel.component.tree.bean.schema.model.SchemaMap;
import com.welvatec.tordarel.component.tree.bean.schema.model.SchemaObject;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.dm.migrator.IScriptMigrator;
import org.mule.tooling.dm.migrator.MigrationDataType;
import org.mule.tooling.dm.migrator.MigrationMessageHandler;

public class PojoStructureMigrator extends DefaultStructureMigrator {

    /**
     * Its type is written when the root scope closes; for collections it must be a SchemaMap or a
     * SchemaCollection, since anything else reaches the SchemaCollection cast.
     */
    private SchemaObject object;

    public PojoStructureMigrator(InputArgumentExpressionProvider inputArgument, IScriptMigrator migrator, IXPathHandler inputXPathHandler, IXPathHandler outputXPathHandler, SchemaObject object, MigrationMessageHandler messageHandler) {
        super(inputArgument, migrator, inputXPathHandler, outputXPathHandler, messageHandler);
        this.object = object;
    }

    @Override
    public void handleStartObject(Node<?> node) {
        // The as-scope opens before the superclass handler so all of the root's content sits
        // inside it; handleEndObject closes it.
        if (getOutputXPathHandler().isRoot(node.getPath())) {
            getMigrator().pushAs();
        }
        super.handleStartObject(node);
    }

    @Override
    public void handleEndObject(Node<?> node) {

        // The superclass closes its own scopes first, so the type annotation and the as-scope pop
        // apply to the whole root.
        super.handleEndObject(node);
        if (getOutputXPathHandler().isRoot(node.getPath())) {

            getMigrator().objectType(object.getType());
            getMigrator().popScope();
        }

    }

    @Override
    public void handleStartCollection(Node<?> node, boolean insideAggregator) {

        XPath nodePath = node.getPath();
        // Hidden paths and collections inside an aggregator get no key; the root also opens an
        // object around the pair, and handleEndCollection closes both under the same test.
        if (!getOutputXPathHandler().isHiddenXPath(nodePath) && !insideAggregator) {
            if (getOutputXPathHandler().isRoot(nodePath)) {
                getMigrator().pushObject();
            }
            getMigrator().pushKeyValuePair(QNameHelper.unescapeQName(nodePath.getNameWithPrefix()));
        }
        if (node.getMapping() != null) {
            GraphMetadata input = node.getMapping().getInput();
            DataStructure structure = TreeMetadataUtils.getDataStructure(input);
            // Non-OBJECT input is iterated by a map over a selected array under the input's
            // variable name, while OBJECT input is read from payload and wrapped in an array.
            if (DataStructure.OBJECT != structure) {
                pushMap(node, input);
                getInputContext().push(new InputContext(input, getVariableValueName(node.getMapping().getInput())));
                if (getInputXPathHandler().isRoot(node.getPath())) {
                    getMigrator().pushAs();
                }
                getMigrator().pushObject();
            } else {
                getInputContext().push(new InputContext(input, "payload"));
                getMigrator().pushArray();
                if (getInputXPathHandler().isRoot(node.getPath())) {
                    getMigrator().pushAs();
                }
                getMigrator().pushObject();
            }


        } else {
            getMigrator().pushArray();
            getMigrator().pushObject();
        }
    }

    /**
     * Leaves the map scope open for handleEndCollection to close, and pops the scopes it opens
     * after the map before returning.
     */
    private void pushMap(Node<?> node, GraphMetadata input) {
        getMigrator().pushMap("index", getVariableValueName(node.getMapping().getInput()));

        XPath metadataXPath = XPathHelper.getMetadataXPath(input);
        // Peeks the enclosing context, because handleStartCollection pushes this collection's own
        // context only after pushMap returns; an empty stack gives absent.
        Optional<InputContext> optionalContext = getInputContext().isEmpty() ? Optional.<InputContext>absent() : Optional.of(getInputContext().peek());

        Selection selectionPath = getInputXPathHandler().generateArraySelection(optionalContext, metadataXPath);
        List<QName> selection = selectionPath.getSelection();
        String filterCondition = node.getMapping().getFilterCondition();
        if (StringUtils.isNotBlank(filterCondition)) {
            getMigrator().pushFilter("index", getVariableValueName(node.getMapping().getInput()));
        }

        if (selectionPath.isMultiValue()) {

            getMigrator().pushMultiValueSelector(MigrationDataType.ARRAY, selection.toArray(new QName[selection.size()]));
        } else {

            getMigrator().pushValueSelector(MigrationDataType.ARRAY, selection.toArray(new QName[selection.size()]));
        }
        getMigrator().variableReference(selectionPath.getVariableName());

        getMigrator().popScope();
        // The condition is migrated after the selector closes, with the same variable name used by
        // pushFilter, so XPathMigrator writes into the filter scope.
        if (StringUtils.isNotBlank(filterCondition)) {
            InputContext filterContext = new InputContext(node.getMapping().getInput(), getVariableValueName(node.getMapping().getInput()));
            XPathMigrator xPathMigrator = new XPathMigrator(filterContext, getMigrator(), getMessageHandler(), new NameSpaceProvider(metadataXPath), MigrationDataType.ARRAY);
            xPathMigrator.migrate(filterCondition);
            getMigrator().popScope();
        }


    }

    @Override
    public void handleEndCollection(Node<?> node, boolean insideAggregator) {

        XPath nodePath = node.getPath();

        if (node.getMapping() != null) {

            // Closes in reverse of the start: the context and the object scope go first, then the
            // root's type and as-scope, then the map or array scope.
            getInputContext().pop();


            getMigrator().popScope();
            if (getOutputXPathHandler().isRoot(node.getPath())) {
                // The root collection is typed by the map's value type or by the collection's item
                // type.
                if (object instanceof SchemaMap) {
                    getMigrator().objectType(((SchemaMap) object).getValue().getType());
                } else {
                    getMigrator().objectType(((SchemaCollection) object).getItem().getType());
                }
                getMigrator().popScope();
            }
            getMigrator().popScope();


        } else {
            getMigrator().popScope();
            getMigrator().popScope();
        }
        // This repeats the start handler's test, so the key-value pair and the root object close
        // only when they were opened.
        if (!getOutputXPathHandler().isHiddenXPath(nodePath) && !insideAggregator) {
            if (getOutputXPathHandler().isRoot(nodePath)) {
                getMigrator().popScope();
            }
            getMigrator().popScope();
        }
    }


}
