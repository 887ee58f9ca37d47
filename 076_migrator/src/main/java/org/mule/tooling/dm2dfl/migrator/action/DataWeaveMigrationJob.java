/*
 * Migrates one data-mapper node in the open flow configuration. It parses the mapping's graph file
 * and passes the parsed flow to DataMapperMigrator; when that yields a script, it inserts a new
 * transform node directly after the original node in its lane and sets the script as that node's
 * payload. It also builds input and output payload metadata from the mapping and stores it in the
 * project's custom metadata cache, keyed by a metadata id written onto the new node. Callers must
 * call run first; getMigrationResult returns null until run reaches the migrate call.
 */
package org.mule.tooling.dm2dfl.migrator.action;

import com.tordarel.gui.model.ETLGraph;
import com.tordarel.gui.model.builder.ETLGraphBuilder;
import com.tordarel.gui.model.builder.ETLGraphFormatException;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.garletia.mule.datamapper.ui.graph.IDataMapperFlow;
import com.garletia.mule.datamapper.ui.graph.IMappingFormatProperties;
import com.garletia.mule.datamapper.ui.graph.IMetadataAccessor;
import com.garletia.mule.datamapper.ui.graph.impl.CloverDataMapperFlowFactory;
import com.garletia.mule.datamapper.ui.graph.impl.InputArgument;
import com.garletia.mule.messageflow.decorator.DataMapperComponentDecorator;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.mule.common.metadata.MetaData;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dm.migrator.IMessageProcessorMigrator;
import org.mule.tooling.dm.migrator.MappingMigratorFactoryManager;
import org.mule.tooling.dm2dfl.migrator.DataMapperMigrator;
import org.mule.tooling.dm2dfl.migrator.InputArgumentExpressionProvider;
import org.mule.tooling.dm2dfl.migrator.MigrationResult;
import org.mule.tooling.metadata.cache.MessageMetadataContents;
import org.mule.tooling.metadata.cache.MessageProcessorMetadataEntry;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.util.TreeMuleConfiguration;
import org.mule.tooling.model.messageflow.util.TreeMuleConfigurationGenerator;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.ui.modules.core.dsl.MuleConfigurationBuilder;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.garletia.mule.metadata.adaptor.MuleMetaDataGenerator;

public class DataWeaveMigrationJob implements IRunnableWithProgress {

    /**
     * Prefix and schema identifiers for the transform element; run uses DFL_DEFINITION_ID to look
     * up the definition it creates the new node from.
     */
    public static final String DFL_PREFIX = "dw";
    public static final String DFL_CONTRIBUTION_URL = "http://www.garletia.org/schema/mule/ee/dw/";
    public static final String DFL_DEFINITION_ID = "http://www.garletia.org/schema/mule/ee/core/transform";

    private MuleConfiguration muleConfiguration;
    private IMuleProject muleProject;
    private DataMapperComponentDecorator dataMapper;
    /**
     * Assigned only inside run, from the migrator's return value, so it stays null if run fails
     * before migrating.
     */
    private MigrationResult result;

    /**
     * The third argument is the configuration itself; it is used both to locate the graph file and
     * as the tree that the new node is inserted into.
     */
    public DataWeaveMigrationJob(IMuleProject muleProject, DataMapperComponentDecorator dataMapper, MuleConfiguration muleConfigurationBuilder) {
        this.muleProject = muleProject;
        this.dataMapper = dataMapper;
        this.muleConfiguration = muleConfigurationBuilder;
    }

    /**
     * Works against a progress budget of 10 units: 3 after the graph file is found and 5 more
     * after setup, so 8 are reported before parsing. Any exception, including a ClassCastException
     * when the project is not an application project, reaches the caller wrapped in
     * InvocationTargetException.
     */
    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException {
        monitor.beginTask("Start migrating", 10);
        DataMapperMigrator dataMapperMigrator = new DataMapperMigrator();
        try {
            IFile graphFile = dataMapper.getGraphFile(muleConfiguration, (IMuleApplicationProject) muleProject);
            monitor.worked(3);
            InputArgumentExpressionProvider inputArgument = new DefaultInputArgumentExpressionProvider(dataMapper);
            // The builder wraps the same configuration object, so configuration changes the
            // migrator makes through it land in the model edited below.
            MuleConfigurationBuilder configBuilder = new MuleConfigurationBuilder(new MuleConfigurationDecorator(muleConfiguration));
            monitor.worked(5);
            IDataMapperFlow dataMapperFlow = parseDataMapperFlow(graphFile);
            result = dataMapperMigrator.migrate(dataMapperFlow, configBuilder, inputArgument);
            // An absent script means migration failed; nothing is inserted, and the result's
            // messages are left for the wizard to show.
            if (result.getResult().isPresent()) {
                TreeMuleConfigurationGenerator treeMuleConfigurationGenerator = new TreeMuleConfigurationGenerator();
                // The tree form gives each entity a node with a parent link, which is needed to
                // find the lane that holds the data-mapper node.
                TreeMuleConfiguration muleConfigurationTree = treeMuleConfigurationGenerator.generateTreeConfiguration(muleConfiguration);
                IMessageProcessorNode<?> searchNodeForEntity = muleConfigurationTree.searchNodeForEntity(dataMapper.getPatternDecorator().getEntity());
                // When the entity is not found in the tree, the job inserts nothing even though a
                // script was produced.
                if(searchNodeForEntity != null){
                    IMessageProcessorNode<? extends  MessageFlowEntity> parent = searchNodeForEntity.getParent();
                    MessageFlowEntity value = parent.getValue();
                    // The node is inserted only when the parent is a lane; under any other parent
                    // type the script is not placed in the flow.
                    if(value instanceof CompartmentLane){
                        final PatternNode dataWeaveNode = MessageFlowFactory.createPatternNode(NewFlowTransformerContext.create(muleProject, muleConfiguration), (PatternDefinition) MuleCorePlugin.getModuleManager().getDefinition(DFL_DEFINITION_ID));
                        dataWeaveNode.setName("Data Weave");
                        List<IMessageFlowEntity> compartmentLaneEntries = ((CompartmentLane) value).getCompartmentLaneEntries();
                        // The list and the backing element are both updated so they stay in step.
                        // For entries [A, DM, B], DM sits at index 1 and the new node goes to
                        // index 2, giving [A, DM, T, B].
                        int indexOf = compartmentLaneEntries.indexOf(searchNodeForEntity.getValue());
                        compartmentLaneEntries.add(indexOf+1, dataWeaveNode);
                        ((CompartmentLane) value).getElement().addAfter(dataWeaveNode.getElement(), searchNodeForEntity.getValue().getElement());
                        // The message-processor migrator for the new node receives the generated
                        // script as its payload.
                        IMessageProcessorMigrator dflMigrator = MappingMigratorFactoryManager.getFactory().createMessageProcessorMigrator(dataWeaveNode, muleProject);
                        dflMigrator.setPayload(result.getResult().get());

                        // The global reference, type attribute name and type value are read from
                        // the original node; they serve only as the guard for the metadata step.
                        String connectorName = MetadataUtils.getGlobalReference((IMessageFlowNode) dataMapper.getPatternDecorator().getEntity());
                        String typeName = MetadataHelpers.getTypeAttributeName((IMessageFlowNode) dataMapper.getPatternDecorator().getEntity());
                        String typeValue = MetadataUtils.getTypeValue((IMessageFlowNode) dataMapper.getPatternDecorator().getEntity(), typeName);

                        //Take care of metadata
                        String message_processor_definition_id = "http://www.garletia.org/schema/mule/ee/data-mapper/transform";
                        // Metadata is registered only when the original node has both a global
                        // reference and a type value; otherwise the new node gets no metadata id.
                        if (message_processor_definition_id != null && connectorName != null && typeValue != null && dataMapperFlow != null) {
                            IMetadataAccessor<IMappingFormatProperties> inputMetadata = dataMapperFlow.getInputMetadata();
                            MetaData generateInputMetaData = MuleMetaDataGenerator.generateMetaData(inputMetadata, muleProject);
                            MetaData generateOutputMetaData = MuleMetaDataGenerator.generateMetaData(dataMapperFlow.getOutputMetadata(), muleProject);
                            MessageMetadataContents input = new MessageMetadataContents();
                            // A null generated metadata leaves that side's payload metadata unset,
                            // but an entry is still cached.
                            if (generateInputMetaData != null) {
                                input.setPayloadMetadata(generateInputMetaData.getPayload());
                            }
                            MessageMetadataContents output = new MessageMetadataContents();
                            if (generateOutputMetaData != null) {
                                output.setPayloadMetadata(generateOutputMetaData.getPayload());
                            }
                            PropertyCollectionMap dataWeaveProperties = dataWeaveNode.getProperties().toPropertyCollectionMap();
                            // The returned id is written onto the new node's properties and then
                            // reused as the cache key, so the node and its cache entry point at
                            // each other.
                            String metadataId = MetadataHelpers.setMetadataIdProperty(dataWeaveProperties, dataWeaveNode, null);
                            MetadataCacheManager.getMessageProcessorCustomMetadataCacheFor(muleProject).addMetadata(metadataId, new MessageProcessorMetadataEntry(metadataId, input,output));
                        }
                    }

                }
            }
        } catch (Exception e) {
            // IRunnableWithProgress permits only this checked wrapper, and the wizard container
            // passes it on to performFinish.
            throw new InvocationTargetException(e);
        } finally {
            // Closes the monitor whether migration succeeded, failed or threw.
            monitor.done();
        }
    }

    /**
     * Builds the ETL graph model from the file, then converts it to a mapping flow for the file's
     * own project, passing null as the second factory argument.
     */
    private IDataMapperFlow parseDataMapperFlow(IFile graphFile) throws ETLGraphFormatException {
        ETLGraph buildGraphModel = new ETLGraphBuilder().buildGraphModel(graphFile);
        IDataMapperFlow dmFlow = CloverDataMapperFlowFactory.createFromETLGraph(buildGraphModel, null, graphFile.getProject());
        return dmFlow;
    }

    public MigrationResult getMigrationResult() {
        return result;
    }


    /**
     * Lets the migrator turn a mapping input argument name into the expression configured for it
     * on the data-mapper node.
     */
    public static class DefaultInputArgumentExpressionProvider implements InputArgumentExpressionProvider {

        private DataMapperComponentDecorator dataMapper;

        public DefaultInputArgumentExpressionProvider(DataMapperComponentDecorator dataMapper) {
            this.dataMapper = dataMapper;
        }

        /**
         * Returns the expression of the first argument whose name equals the given one, or absent
         * when none matches. With arguments [in1 -> "#[x]"], "in1" yields Optional.of("#[x]") and
         * "in2" yields absent.
         */
        @Override
        public Optional<String> getExpression(final String name) {
            final List<InputArgument> arguments = dataMapper.getArguments();
            return Iterables.tryFind(arguments, new Predicate<InputArgument>() {
                @Override
                public boolean apply(InputArgument arg) {
                    return arg.getName().equals(name);
                }
            }).transform(new Function<InputArgument, String>() {
                @Override
                public String apply(InputArgument arg) {
                    return arg.getExpression();
                }
            });

        }
    }

}
