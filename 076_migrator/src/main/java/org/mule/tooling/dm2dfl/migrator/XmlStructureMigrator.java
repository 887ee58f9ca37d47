/*
 * Generates the output structure for mappings whose target is XML by refining the collection,
 * field and aggregation hooks of the base structure migrator. Start and end hooks must be called
 * in pairs. handleStartCollection opens migrator scopes and pushes an input context, and
 * handleEndCollection closes the same number for the same case, deciding the case again from the
 * mapping's input structure. Collections over non-object input become a map over a selection of
 * the input, optionally filtered by the mapping's XPath condition, with each item written as an
 * object under the node's name.
 */
package org.mule.tooling.dm2dfl.migrator;

import com.tordarel.gui.model.FieldMetadata;
import com.tordarel.gui.model.GraphMetadata;
import com.google.common.base.Optional;
import com.garletia.mule.datamapper.ui.editor.metadata.model.XPath;
import com.garletia.mule.datamapper.ui.graph.IMetadataAssociation;
import com.garletia.mule.datamapper.ui.graph.IMetadataType;
import com.garletia.mule.datamapper.ui.graph.IScript;
import com.garletia.mule.datamapper.ui.graph.ListMetadataType;
import com.garletia.mule.datamapper.ui.graph.format.MetadataFieldTypeFactory;
import com.garletia.mule.datamapper.ui.graph.impl.DataStructure;
import com.garletia.mule.datamapper.ui.graph.service.impl.Node;
import com.garletia.mule.datamapper.ui.utils.TreeMetadataUtils;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.dm.migrator.IScriptMigrator;
import org.mule.tooling.dm.migrator.MigrationDataType;
import org.mule.tooling.dm.migrator.MigrationMessageHandler;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IASTNode;

public class XmlStructureMigrator extends DefaultStructureMigrator {

    public XmlStructureMigrator( final InputArgumentExpressionProvider inputArgument,
            final IScriptMigrator migrator, final IXPathHandler inputXPathHandler,
            final IXPathHandler outputXPathHandler,final MigrationMessageHandler messageHandler) {
        super( inputArgument, migrator, inputXPathHandler, outputXPathHandler, messageHandler );
    }

    @Override
    public void handleStartCollection(final Node<?> node, final boolean insideAggregation) {
        final XPath nodePath = node.getPath();
        // A node without a mapping only opens an object, which the single popScope in
        // handleEndCollection closes.
        if (node.getMapping() != null) {
            final GraphMetadata input = node.getMapping().getInput();
            final DataStructure structure = TreeMetadataUtils.getDataStructure( input );

            if ( DataStructure.OBJECT != structure ) {
            	// Four scopes stay open here (map, object, key-value pair, object), and
            	// handleEndCollection closes four. While the collection is open, nested selections
            	// use "value" as their context variable.
            	pushMap(node, input);
                getInputContext().push( new InputContext( input, "value" ) );
                getMigrator().pushObject();
                getMigrator().pushKeyValuePair( QNameHelper.unescapeQName( nodePath.getName() ) );
                getMigrator().pushObject();
            } else {
                // Object input is read from "payload". Inside an aggregation an array holding an
                // object is opened as well, leaving four open scopes instead of two, which
                // handleEndCollection mirrors.
                getInputContext().push( new InputContext( input, "payload" ) );
                if (insideAggregation) {
                    getMigrator().pushArray();
                    getMigrator().pushObject();
                }
                getMigrator().pushKeyValuePair( QNameHelper.unescapeQName( nodePath.getName() ) );
                getMigrator().pushObject();
            }
        } else {
            getMigrator().pushObject();
        }
    }

	private void pushMap(final Node<?> node, final GraphMetadata input) {
		// The map scope opened here stays open for the caller. Its source is written next: either
		// the selection itself or, when a filter condition exists, a filter scope wrapping the
		// selection and the migrated condition.
		getMigrator().pushMap( "index", getVariableValueName(node.getMapping().getInput()) );
		final XPath metadataXPath = XPathHelper.getMetadataXPath( input );
		// The enclosing collection's context, if any, lets the handler build the selection
		// relative to it.
		final Optional<InputContext> optionalContext = getInputContext().isEmpty() ? Optional.<InputContext> absent() : Optional.of( getInputContext().peek() );
		final Selection selectionPath = getInputXPathHandler().generateArraySelection( optionalContext, metadataXPath );
		final List<QName> selection = selectionPath.getSelection();
		final String filterCondition = node.getMapping().getFilterCondition();
		if ( StringUtils.isNotBlank( filterCondition ) ) {
			getMigrator().pushFilter( "index", getVariableValueName(node.getMapping().getInput()) );
		} 
		if (selectionPath.isMultiValue()) {
			getMigrator().pushMultiValueSelector( MigrationDataType.ARRAY, selection.toArray( new QName[selection.size()] ) );
		} else {
			getMigrator().pushValueSelector( MigrationDataType.ARRAY, selection.toArray( new QName[selection.size()] ) );
		}
		getMigrator().variableReference( selectionPath.getVariableName() );
		getMigrator().popScope();
		if ( StringUtils.isNotBlank( filterCondition ) ) {
			final InputContext filterContext = new InputContext(node.getMapping().getInput(), getVariableValueName(node.getMapping().getInput()));
			// The condition is migrated against the item variable name, with prefixes resolved
			// from the input's metadata path. The popScope below closes the filter scope opened
			// above.
			final XPathMigrator xPathMigrator = new XPathMigrator(filterContext, getMigrator(), getMessageHandler(), new NameSpaceProvider( metadataXPath ), MigrationDataType.ARRAY);
			xPathMigrator.migrate( filterCondition );
			getMigrator().popScope();
		}
	}

    @Override
    public void handleStartField(final Node<?> node) {
        final FieldMetadata outputField = (FieldMetadata) node.getValue();
        final GraphMetadata outputMetadata = outputField.getParentMetadata();
        final IMetadataType fieldType = MetadataFieldTypeFactory.createMetadataFieldType( outputField );
        // A list-typed field is built from its MEL assignment as a map over the assignment's
        // result, with each item written as an object whose single key, the field's name, holds
        // the item. Three scopes are opened and then closed in reverse order. If no assignment is
        // found, nothing is emitted for the field. Other field types use the base behaviour.
        if(fieldType instanceof ListMetadataType) {
        	final XPath nodePath = node.getPath();
        	final IMetadataAssociation mapping = node.getMapping();
            final IScript script = mapping.getScript();
            final MElScriptAnalyzer melScriptAnalyzer = new MElScriptAnalyzer( script.getCode() );
            final Optional<IASTNode> lookupAssignmentFor = melScriptAnalyzer.lookupAssignmentFor( outputField );
             if( lookupAssignmentFor.isPresent() ) {
                 final QName name = nodePath.getNameWithPrefix();
                 final String variableValueName = getVariableValueName( node.getMapping().getInput() );
                 final String mappingName = mapping.getName(); 
                 final MELScriptGenerator scriptGenerator = createScriptGenerator(mappingName, melScriptAnalyzer, outputMetadata); 
                 getMigrator().pushMap( "index", variableValueName );
                 lookupAssignmentFor.get().accept( scriptGenerator );
                 getMigrator().pushObject();
                 getMigrator().pushKeyValuePair( name );
                 getMigrator().variableReference( variableValueName );
                 getMigrator().popScope();
                 getMigrator().popScope();
                 getMigrator().popScope();
             }
        } else {
        	super.handleStartField( node );
        }
    }

    @Override
    public void handleEndCollection(final Node<?> node, final boolean insideAggregation) {
        if (node.getMapping() != null) {
            final GraphMetadata input = node.getMapping().getInput();
            final DataStructure structure = TreeMetadataUtils.getDataStructure( input );
            
            // The context pushed by handleStartCollection is popped before the scopes, and only
            // when there is a mapping, matching the push.
            getInputContext().pop();
            
            if ( DataStructure.OBJECT != structure ) {
            	getMigrator().popScope();
            	getMigrator().popScope();
            	getMigrator().popScope();
            	getMigrator().popScope();
            } else {
                if (insideAggregation) {
                	getMigrator().popScope();
                	getMigrator().popScope();
                }
                getMigrator().popScope();
                getMigrator().popScope();
            }
        } else {
        	getMigrator().popScope();
        }
    }
    
    @Override
    public void handleStartAggregation(final Node<List<Node<?>>> node) {
    }

	@Override
    public void handleEndAggregation(final Node<List<Node<?>>> node) {
        // handleStartAggregation opens nothing, while an aggregation of n nodes closes n - 1
        // scopes here; three nodes close two.
        final int size = node.getValue().size();
        for ( int i = 0; i < size - 1; i++ ) {
        	getMigrator().popScope();
        }
    }
}
