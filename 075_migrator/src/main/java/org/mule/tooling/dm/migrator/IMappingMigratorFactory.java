/*
 * Supplies the migrator objects: a script migrator per input/output MappingType pair, a lookup
 * migrator bound to a configuration builder, and a message processor migrator per flow node and
 * project.
 */
package org.mule.tooling.dm.migrator;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.dsl.MuleConfigurationBuilder;

public interface IMappingMigratorFactory {

	IScriptMigrator createScriptMigrator(MappingType input,
			MappingType output);

	ILookupMigrator createLookupMigrator(MuleConfigurationBuilder configBuilder);

	IMessageProcessorMigrator createMessageProcessorMigrator(
			IMessageFlowNode node, IMuleProject peoject);

}
