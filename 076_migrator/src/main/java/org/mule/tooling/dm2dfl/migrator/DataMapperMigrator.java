/*
 * Converts a DataMapper graph into a DataWeave script, as the error messages call the target. It
 * parses the graph file into an ETL model and then a flow. It maps the flow's input and output
 * formats to mapping types and stops with an error result when either has no entry. It then builds
 * an association tree for the output, walks it depth first, and fires start and end callbacks on a
 * structure migrator that writes into the shared script migrator. Lookup tables go to a lookup
 * migrator built from the configuration builder. Every message gathered along the way is added to
 * the script header and returned with the built script.
 */
package org.mule.tooling.dm2dfl.migrator;

import com.tordarel.gui.model.DBConnection;
import com.tordarel.gui.model.ETLGraph;
import com.tordarel.gui.model.FieldMetadata;
import com.tordarel.gui.model.GraphMetadata;
import com.tordarel.gui.model.builder.ETLGraphBuilder;
import com.tordarel.gui.model.builder.ETLGraphFormatException;
import com.google.common.base.Optional;
import com.garletia.mule.datamapper.ui.editor.metadata.model.XPath;
import com.garletia.mule.datamapper.ui.graph.ICSVLookupTable;
import com.garletia.mule.datamapper.ui.graph.IDataBaseLookupTable;
import com.garletia.mule.datamapper.ui.graph.IDataMapperFlow;
import com.garletia.mule.datamapper.ui.graph.ILookupTable;
import com.garletia.mule.datamapper.ui.graph.IMappingFormat;
import com.garletia.mule.datamapper.ui.graph.IMappingFormatProperties;
import com.garletia.mule.datamapper.ui.graph.IMetadataAccessor;
import com.garletia.mule.datamapper.ui.graph.IMetadataAssociation;
import com.garletia.mule.datamapper.ui.graph.IUserDefinedLookupTable;
import com.garletia.mule.datamapper.ui.graph.MappingFormat;
import com.garletia.mule.datamapper.ui.graph.impl.BeanFormatProperties;
import com.garletia.mule.datamapper.ui.graph.impl.CloverDataMapperFlowFactory;
import com.garletia.mule.datamapper.ui.graph.impl.DataStructure;
import com.garletia.mule.datamapper.ui.graph.service.impl.MetadataAssociationTree;
import com.garletia.mule.datamapper.ui.graph.service.impl.Node;
import com.garletia.mule.datamapper.ui.utils.TreeMetadataUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.dm.migrator.ILookupMigrator;
import org.mule.tooling.dm.migrator.IMappingMigratorFactory;
import org.mule.tooling.dm.migrator.IScriptMigrator;
import org.mule.tooling.dm.migrator.MappingMigratorFactoryManager;
import org.mule.tooling.dm.migrator.MappingType;
import org.mule.tooling.dm.migrator.MigrationMessage;
import org.mule.tooling.dm.migrator.MigrationMessageHandler;
import org.mule.tooling.ui.modules.core.dsl.MuleConfigurationBuilder;

public class DataMapperMigrator {

    /**
     * Holds the only formats treated as supported, filled once by the constructor. A format with
     * no entry makes the lookups below return an absent Optional. Both MAP and JAVA resolve to
     * APPLICATION_JAVA, so the two are indistinguishable after this lookup.
     */
    final Map<MappingFormat, MappingType> mappingFormatToDataType = new HashMap<MappingFormat, MappingType>();
    static final String MAP_INDEX_VARIABLE_NAME = "index";
    static final String MAP_VALUE_VARIABLE_NAME = "value";

    public DataMapperMigrator() {
        this.mappingFormatToDataType.put(MappingFormat.XML, MappingType.APPLICATION_XML);
        this.mappingFormatToDataType.put(MappingFormat.JSON, MappingType.APPLICATION_JSON);
        this.mappingFormatToDataType.put(MappingFormat.CSV, MappingType.APPLICATION_CSV);
        this.mappingFormatToDataType.put(MappingFormat.MAP, MappingType.APPLICATION_JAVA);
        this.mappingFormatToDataType.put(MappingFormat.JAVA, MappingType.APPLICATION_JAVA);
        this.mappingFormatToDataType.put(MappingFormat.FIXED_WIDTH, MappingType.APPLICATION_FIXED_WIDTH);
    }

    /**
     * Parsing failures, such as an ETLGraphFormatException, propagate to the caller and no result
     * is built.
     */
    public MigrationResult migrate(IFile graphFile, MuleConfigurationBuilder configBuilder, InputArgumentExpressionProvider inputArgument) throws Exception {
        IDataMapperFlow dmFlow = parseDataMapperFlow(graphFile);
        return migrate(dmFlow, configBuilder, inputArgument);
    }

    /**
     * The output format is checked before the input format, so when both are unsupported only the
     * output error is returned. An error result carries only its error message, so a fixed-width
     * warning already added to the handler is not returned if the input check then fails.
     */
    public MigrationResult migrate(IDataMapperFlow dmFlow, MuleConfigurationBuilder configBuilder, InputArgumentExpressionProvider inputArgument) {
        IMappingMigratorFactory factory = MappingMigratorFactoryManager.getFactory();
        Optional<MappingType> outputFormat = getOutputFormat(dmFlow);
        Optional<MappingType> inputFormat = getInputFormat(dmFlow);
        MigrationMessageHandler messagingHandler = new MigrationMessageHandler();
        if (!outputFormat.isPresent()) return MigrationResult.createErrorResult(MigrationMessage.createErrorMessage("Ouput format " + dmFlow.getOutputMetadata().getFormat().getLabel() + " is not supported in data weave."));
        if (outputFormat.get().equals(MappingType.APPLICATION_FIXED_WIDTH)) {
            messagingHandler.addWarningMessage("Remember to update the schemaPath or define metadata");
        }
        if (!inputFormat.isPresent()) return MigrationResult.createErrorResult(MigrationMessage.createErrorMessage("Input format " + dmFlow.getInputMetadata().getFormat().getLabel() + " is not supported in data weave."));
        // The factory picks a script migrator for the exact input and output type pair, for
        // example APPLICATION_XML in and APPLICATION_JSON out.
        IScriptMigrator scriptMigrator = factory.createScriptMigrator(inputFormat.get(), outputFormat.get());
        // The document is started before any structure callback or header comment writes into the
        // script migrator.
        scriptMigrator.startDocument();
        IMetadataAccessor<IMappingFormatProperties> outputMetadataAccessor = dmFlow.getOutputMetadata();
        List<IMetadataAssociation> mappings = TreeMetadataUtils.sortAssociationsByOutputMetadataLevel(dmFlow.getMappings(), outputMetadataAccessor);
        // The tree is built from the associations in the order the helper returned them. CSV and
        // fixed-width outputs get a flat tree instead of the standard one.
        MetadataAssociationTree tree = createMetadataAssociationTree(outputFormat.get(), mappings, outputMetadataAccessor);
        // The casts assume the flow's formats are MappingFormat enum constants. Any other
        // IMappingFormat implementation throws ClassCastException here.
        IXPathHandler inputXPathHandler = createXPathHandler((MappingFormat) dmFlow.getInputMetadata().getFormat());
        IXPathHandler outputXPathHandler = createXPathHandler((MappingFormat) dmFlow.getOutputMetadata().getFormat());
        // The structure migrator shares the same script migrator and message handler as this
        // method. Its script output and its warnings therefore land in the result built at the
        // end.
        migrateStructure(tree.getRoot(),
                         createStructureMigrator(inputArgument, dmFlow.getOutputMetadata(), scriptMigrator, inputXPathHandler, outputXPathHandler, messagingHandler));
        // Lookup tables are migrated after the structure, into the Mule configuration rather than
        // the script.
        migrateLookupTables(dmFlow.getLookupTables(), factory.createLookupMigrator(configBuilder));
        List<MigrationMessage> messages = messagingHandler.getMessages();
        // The summary line is added only when at least one message exists. It comes before the
        // numbered lines.
        if (!messages.isEmpty()) {
            scriptMigrator.addHeaderComment("Some parts of the data mapper code was not being able to migrate. Please review all the messages.");
        }
        // Messages are numbered from 1 in the order the handler returns them. With two messages
        // the header gets "1 - first" and then "2 - second".
        for (int i = 0; i < messages.size(); i++) {
            MigrationMessage migrationMessage = messages.get(i);
            scriptMigrator.addHeaderComment(String.valueOf(i + 1) + " - " + migrationMessage.getMessage());
        }
        return MigrationResult.createResult(scriptMigrator.build(), messages);
    }

    /**
     * Each cast relies on getType() matching the concrete interface. A type not listed in the
     * switch is skipped without a message.
     */
    private void migrateLookupTables(List<ILookupTable> lookupTables, ILookupMigrator lookupTableMigrator) {
        for (ILookupTable lookupTable : lookupTables) {
            switch (lookupTable.getType()) {
            case CSV:
                ICSVLookupTable csvLookup = (ICSVLookupTable) lookupTable;
                lookupTableMigrator.createCSVLookup(csvLookup.getName(), csvLookup.getKeysIds(), csvLookup.getCSVFilePath());
                break;
            case DataBase:
                IDataBaseLookupTable dbLookup = (IDataBaseLookupTable) lookupTable;
                // Database lookups read their URL, user name and password from the connection's
                // properties under the keys dbURL, name and password. A missing key passes null to
                // the lookup migrator.
                DBConnection dbConnection = (DBConnection) dbLookup.getConnection();
                Properties connectionProperties = dbConnection.getPropertiesAsProperties();
                lookupTableMigrator.createDataBaseLookup(dbLookup.getName(), dbLookup.getSqlQuery(), connectionProperties.getProperty("dbURL"),
                                                         connectionProperties.getProperty("name"), connectionProperties.getProperty("password"));
                break;
            case UserDefined:
                IUserDefinedLookupTable userDefined = (IUserDefinedLookupTable) lookupTable;
                lookupTableMigrator.createUserDefinedLookup(userDefined.getName(), userDefined.getKeysIds(), userDefined.getValue());
            }
        }
    }

    /**
     * Traverses the tree calling the appropriate migrate methods on the passed {@link IOutputStructureHandler}.
     *
     * @param node The tree node. It may be the root or not.
     * @param predicate The implementation of {@link IOutputStructureHandler}
     */
    public void migrateStructure(Node<?> node, IOutputStructureHandler predicate) {
        // Groups the children by XPath. The LinkedHashMap keeps first-seen order: children with
        // paths a, b, a become groups a:[c1, c3] and b:[c2], visited a first and then b.
        List<Node<?>> children = node.getChildren();
        Map<XPath, List<Node<?>>> childrenByPath = new LinkedHashMap<XPath, List<Node<?>>>();
        for (int x = 0; x < children.size(); x++) {
            Node<?> child = children.get(x);
            if (!childrenByPath.containsKey(child.getPath())) {
                childrenByPath.put(child.getPath(), new ArrayList<Node<?>>());
            }
            childrenByPath.get(child.getPath()).add(child);
        }
        Collection<List<Node<?>>> values = childrenByPath.values();
        for (List<Node<?>> value : values) {
            // Groups are always created holding one child, so this check only guards against an
            // empty list.
            if (!value.isEmpty()) {
                // Aggregation applies only when two or more siblings share a path and the first of
                // them holds GraphMetadata. Repeated fields or XPath nodes take the plain branch.
                if (value.size() != 1 && value.get(0).getValue() instanceof GraphMetadata) {
                    Node<?> firstNode = value.get(0);
                    // The synthetic aggregation node wraps the whole group, with a null parent and
                    // level 0. It exists only to be passed to the aggregation start and end
                    // callbacks.
                    Node<List<Node<?>>> aggregationNode = new Node<List<Node<?>>>(value, null, firstNode.getPath(), 0);
                    predicate.handleStartAggregation(aggregationNode);
                    // For a group of three, each member gets handleInnerAgrregationStart with i =
                    // 0, 1, 2 and size 3. Each then gets start, its own subtree, end and
                    // handleInnerAgrregationEnd, all inside a single start and end aggregation
                    // pair.
                    int i = 0;
                    for (Node<?> inner : value) {
                        predicate.handleInnerAgrregationStart(inner, i, value.size());
                        start(inner, predicate, true);
                        migrateStructure(inner, predicate);
                        end(inner, predicate, true);
                        predicate.handleInnerAgrregationEnd(inner, i, value.size());
                        i++;
                    }
                    predicate.handleEndAggregation(aggregationNode);
                } else {
                    for (Node<?> inner : value) {
                        // Outside an aggregation, collection callbacks receive insideAggregator =
                        // false.
                        start(inner, predicate, false);
                        migrateStructure(value.get(0), predicate);
                        end(inner, predicate, false);
                    }
                }
            }
        }
    }

    /**
     * Dispatches on the node's value type. GraphMetadata resolves to an object or a collection
     * callback by its data structure, and both collection kinds share one callback. FieldMetadata
     * and XPath values get their own callbacks. Any other value type, or a data structure not
     * listed, produces no callback.
     */
    public void start(Node<?> node, IOutputStructureHandler predicate, boolean insideAggregator) {
        Object value = node.getValue();
        if (value instanceof GraphMetadata) {
            DataStructure dataStructure = TreeMetadataUtils.getDataStructure((GraphMetadata) value);
            switch (dataStructure) {
            case OBJECT:
                predicate.handleStartObject(node);
                break;
            case SINGLE_DIMENSIONAL_COLLECTION:
            case MULTI_DIMENSIONAL_COLLECTION:
                predicate.handleStartCollection(node, insideAggregator);
                break;
            }
        } else if (value instanceof FieldMetadata) {
            predicate.handleStartField(node);
        } else if (value instanceof XPath) {
            predicate.handleStartXPath(node);
        }
    }


    /**
     * Mirrors start with the same dispatch, so the handler receives an end call for every node it
     * received a start call for.
     */
    public void end(Node<?> node, IOutputStructureHandler predicate, boolean insideAggregator) {
        Object value = node.getValue();
        if (value instanceof GraphMetadata) {
            DataStructure dataStructure = TreeMetadataUtils.getDataStructure((GraphMetadata) value);
            switch (dataStructure) {
            case OBJECT:
                predicate.handleEndObject(node);
                break;
            case SINGLE_DIMENSIONAL_COLLECTION:
            case MULTI_DIMENSIONAL_COLLECTION:
                predicate.handleEndCollection(node, insideAggregator);
                break;
            }
        } else if (value instanceof FieldMetadata) {
            predicate.handleEndField(node);
        } else if (value instanceof XPath) {
            predicate.handleEndXPath(node);
        }
    }

    /**
     * CSV and fixed-width outputs use the flat tree factory. Every other output type uses the
     * standard MetadataAssociationTree.
     */
    private MetadataAssociationTree createMetadataAssociationTree(MappingType outputType, List<IMetadataAssociation> mappings,
                                                                  IMetadataAccessor<IMappingFormatProperties> outputMetadataAccessor) {
        switch (outputType) {
        case APPLICATION_CSV:
        case APPLICATION_FIXED_WIDTH:
            return FlatMetadataAssociationTreeFactory.create(mappings, outputMetadataAccessor);
        default:
            return MetadataAssociationTree.create(mappings, outputMetadataAccessor);
        }
    }

    /**
     * The choice depends on the output format only. XML output gets the XML migrator. JAVA output
     * gets the POJO migrator, which needs the bean output properties cast to supply the schema
     * object. Every other format uses the default migrator.
     */
    private DefaultStructureMigrator createStructureMigrator(InputArgumentExpressionProvider inputArgument, IMetadataAccessor<IMappingFormatProperties> accessor,
                                                             IScriptMigrator migrator,
                                                             IXPathHandler inputXPathHandler, IXPathHandler outputXPathHandler,
                                                             MigrationMessageHandler messagingHandler) {
        IMappingFormat format = accessor.getFormat();
        if (format == MappingFormat.XML) {
            return new XmlStructureMigrator(inputArgument, migrator, inputXPathHandler, outputXPathHandler, messagingHandler);
        } else if (format == MappingFormat.JAVA) {
            return new PojoStructureMigrator(inputArgument, migrator, inputXPathHandler, outputXPathHandler, ((BeanFormatProperties.BeanFormatOutputProperties) accessor.getMappingFormatProperties()).getSchemaObject(), messagingHandler);
        } else {
            return new DefaultStructureMigrator(inputArgument, migrator, inputXPathHandler, outputXPathHandler, messagingHandler);
        }
    }

    /**
     * Five formats share the dummy-root handler and XML gets its own handler. Any other constant
     * falls through the switch to the default handler.
     */
    private IXPathHandler createXPathHandler(MappingFormat mappingType) {
        switch (mappingType) {
        case JAVA:
        case MAP:
        case CSV:
        case FIXED_WIDTH:
        case JSON:
            return new DummyRootXPathHandler();
        case XML:
            return new XmlXPathHandler();
        }
        return new DefaultXPathHandler();
    }

    /**
     * A format missing from the map yields absent through fromNullable, and migrate turns that
     * into an error result.
     */
    private Optional<MappingType> getOutputFormat(IDataMapperFlow dmFlow) {
        IMappingFormat format = dmFlow.getOutputMetadata().getFormat();
        return Optional.fromNullable(mappingFormatToDataType.get(format));
    }

    private Optional<MappingType> getInputFormat(IDataMapperFlow dmFlow) {
        IMappingFormat format = dmFlow.getInputMetadata().getFormat();
        return Optional.fromNullable(mappingFormatToDataType.get(format));
    }

    private IDataMapperFlow parseDataMapperFlow(IFile graphFile) throws ETLGraphFormatException {
        ETLGraph buildGraphModel = new ETLGraphBuilder().buildGraphModel(graphFile);
        // The flow is created from the parsed ETL graph and the file's project, with null passed
        // as the second argument.
        IDataMapperFlow dmFlow = CloverDataMapperFlowFactory.createFromETLGraph(buildGraphModel, null, graphFile.getProject());
        return dmFlow;
    }


}
