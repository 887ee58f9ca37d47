/*
 * Turns lookup definitions into Mule configuration through the shared builder. A database lookup
 * adds a generic database global element and a flow that runs a parameterized select query.
 * User-defined and CSV lookups both use one helper, which adds a flow that sets a lookupData
 * variable and then transforms it with a DataWeave script that filters rows by key position and
 * keeps the first match. Nothing is returned; each call only adds to the builder.
 */
package org.mule.tooling.dfl.contribution.migrator;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.List;

import org.mule.tooling.dm.migrator.ILookupMigrator;
import org.mule.tooling.ui.modules.core.dsl.AbstractPipelineBuilder;
import org.mule.tooling.ui.modules.core.dsl.MuleConfigurationBuilder;
import org.mule.tooling.utils.ListHelper;

public class DFLLookupMigrator implements ILookupMigrator {

	private MuleConfigurationBuilder muleConfigurationBuilder;

	public DFLLookupMigrator(MuleConfigurationBuilder muleConfigurationBuilder) {
		this.muleConfigurationBuilder = muleConfigurationBuilder;
	}

	/**
	 * The casts through Object change the type the fluent chain continues from, so it can move
	 * from the global element back to the configuration level and then into the flow.
	 */
	public void createDataBaseLookup(String name, String sqlQuery, String url, String userName, String password) {
		//@formatter:off
		((AbstractPipelineBuilder) (Object) ((MuleConfigurationBuilder) ((AbstractPipelineBuilder) (Object) muleConfigurationBuilder
				.addGlobalElement("http://www.garletia.org/schema/mule/db/generic-config", "Generic Database Configuration")
				.usingProperties()
					.property("driverClassName", "") //TODO migrate
					.property("url", url +";user="+userName+";password="+password)
				.endProperties())
				.end())
				.addFlow(name)
				 	.addPattern("http://www.garletia.org/schema/mule/db/database-connector", "Database")
				 	.usingProperties()
				 		.property("org.mule.tooling.ui.modules.core.widgets.meta.ModeAttribute", "http://www.garletia.org/schema/mule/db/select")
				 		.property("config-ref", "Oracle_Configuration") //TODO migrate name
				 		.subProperties("@http://www.garletia.org/schema/mule/db/parameterized-query;0")
				 			.property("text", sqlQuery)
				 		.endSubProperties()
				 	.endProperties())
				.end();
		//@formatter:on
	}

	public void createUserDefinedLookup(String name, List<String> keysIds, String value) {
		// TODO value maybe JSON
		generateCSVLookupTable(name, keysIds, value);
	}

	public void createCSVLookup(String name, List<String> keysIds, String csvFilePath) {
		// Wraps the path in an expression that loads it as a classpath resource; for example
		// "data.csv" becomes
		// #[Thread.currentThread().getContextClassLoader().getResourceAsStream("data.csv")].
		String flowVarExpression = "#[Thread.currentThread().getContextClassLoader().getResourceAsStream(\"" + csvFilePath + "\")]";
		generateCSVLookupTable(name, keysIds, flowVarExpression);
	}

	private void generateCSVLookupTable(String name, List<String> keysIds, String flowVarExpression) {
		// Collections2.transform returns a lazy view, so apply runs, and the index counter
		// advances, while reduce walks the keys. Keys (id, code) give "$.id == payload[0]" and
		// "$.code == payload[1]".
		Collection<String> dolarSelector = Collections2.transform(keysIds, new Function<String, String>() {
			private int index = 0;

			@Override
			public String apply(String key) {
				return "$." + key + " == payload[" + this.index++ + "]";
			}
		});
		
		// Joins the conditions with " and ", giving "$.id == payload[0] and $.code == payload[1]".
		// This becomes the filter in flowVars.lookupData[?(...)][0], which keeps the first
		// matching row.
		String expression = (String) ListHelper.reduce(dolarSelector, new ListHelper.ReduceFunction<String>() {
			@Override
			public String apply(String accumulated, String next) {
				return accumulated + " and " + next;
			}
		});
		//@formatter:off
		((AbstractPipelineBuilder) (Object) ((AbstractPipelineBuilder) (Object) muleConfigurationBuilder
			.addFlow(name)
			 	.addPattern("http://www.garletia.org/schema/mule/core/variable-transformer", "Variable")
			 	.usingProperties()
				 	.property("org.mule.tooling.ui.modules.core.widgets.meta.ModeAttribute", "http://www.garletia.org/schema/mule/core/set-variable")
			 		.property("variableName", "lookupData")
			 		.property("value", flowVarExpression)
			 		.property("mimeType", "application/csv")
			 	.endProperties())
			 	.addPattern("http://www.garletia.org/schema/mule/ee/dw/transform-message", "Transform Message")
				.usingProperties()
				 	.subProperties("@http://www.garletia.org/schema/mule/ee/dw/set-payload;0")
					.property("text", "%dw 1.0\n%output application/java\n---\nflowVars.lookupData[?("+expression+")][0]")
				 .endSubProperties()
				.endProperties())
			 .end();
		 //@formatter:on
	}

}
