/*
 * Creates the DFL migrators for a mapping: the script migrator depends only on the output mapping
 * type, the lookup migrator writes into the given configuration builder, and the message processor
 * migrator works on the given node and project. Each call returns a new instance.
 */
package org.mule.tooling.dfl.contribution.migrator;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dm.migrator.ILookupMigrator;
import org.mule.tooling.dm.migrator.IMappingMigratorFactory;
import org.mule.tooling.dm.migrator.IMessageProcessorMigrator;
import org.mule.tooling.dm.migrator.IScriptMigrator;
import org.mule.tooling.dm.migrator.MappingType;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.dsl.MuleConfigurationBuilder;

public class DFLMappingMigratorFactory implements IMappingMigratorFactory {

	/**
	 * The input type is not used, so calls that differ only in input produce equivalent script
	 * migrators.
	 */
	public IScriptMigrator createScriptMigrator(MappingType input, MappingType output) {
		return new DFLScriptMigrator(output);
	}

	public ILookupMigrator createLookupMigrator(MuleConfigurationBuilder muleConfigurationBuilder) {
		return new DFLLookupMigrator(muleConfigurationBuilder);
	}

	public IMessageProcessorMigrator createMessageProcessorMigrator(IMessageFlowNode messageTransformer, IMuleProject muleProject) {
		return new DFLMessageProcessorMigrator(messageTransformer, muleProject);
	}

}
