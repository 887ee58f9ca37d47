/*
 * MetadataRetriever answers both of its public queries through retrieve. The two queries differ
 * only in where the global element's XML comes from and which call is made on the connector's
 * ConnectorMetaDataEnabled capability. retrieve builds a class loader for the node and runs a
 * MetadataRunner unless the monitor is cancelled. It then returns the result the runner stored,
 * and disposes of the class loader once it has been created, whatever happens. Missing nodes,
 * class paths, artifacts or capabilities come back as FailureDummyResult values with a message.
 */
package org.mule.tooling.metadata.api.utils;

import java.util.List;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.common.MuleArtifact;
import org.mule.common.MuleArtifactFactoryException;
import org.mule.common.Result;
import org.mule.common.config.XmlConfigurationMuleArtifactFactory;
import org.mule.common.metadata.ConnectorMetaDataEnabled;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataKey;
import org.mule.tooling.core.classloader.MuleClassLoader;
import org.mule.tooling.core.classloader.MuleClassLoaderUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.api.impl.StudioModelAccessCallback;
import org.mule.tooling.metadata.utils.DataSenseMuleRunner;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.w3c.dom.Element;

/**
 * Asks a connector's global element, built as a runtime artifact in the project's class path, for its metadata:
 * the keys of its types, or the structure of one type. The answer is null when the runtime provides no artifact
 * factory; a failure when the class path, the artifact or its metadata capability cannot be had.
 */
public class MetadataRetriever {

	/**
	 * The XML is built straight from the given node through MetadataUtils.createElementFrom, so
	 * the callback passed to the function is ignored. The same node also decides the class path.
	 */
	public Result<List<MetaDataKey>> getMetadataTypesFor(IMuleProject muleProject, MuleConfiguration muleConfiguration,
			IMessageFlowNode globalElement, IProgressMonitor progressMonitor) {
		return retrieve(muleProject, muleConfiguration, globalElement,
				callback -> MetadataUtils.createElementFrom(muleProject, muleConfiguration, globalElement),
				ConnectorMetaDataEnabled::getMetaDataKeys, progressMonitor);
	}

	/**
	 * The name is used twice: findGlobalElement resolves it to a node only for the class path,
	 * while the XML comes from the callback's getGlobalElement. A name that matches no node fails
	 * early with the "could not be found" result.
	 */
	public Result<MetaData> getMetadataTypeStructureFor(IMuleProject muleProject, MuleConfiguration muleConfiguration,
			String configRefName, MetaDataKey metaDataKey, IProgressMonitor progressMonitor) {
		return retrieve(muleProject, muleConfiguration, findGlobalElement(muleConfiguration, configRefName),
				callback -> callback.getGlobalElement(configRefName),
				connector -> connector.getMetaData(metaDataKey), progressMonitor);
	}

	/**
	 * Returns the first global entry that is a node whose name equals the given one exactly. With
	 * duplicate names the earliest wins, and a null name or no match gives null.
	 */
	private static IMessageFlowNode findGlobalElement(MuleConfiguration muleConfiguration, String name) {
		for (IMessageFlowEntity entry : muleConfiguration.getGlobalEntries()) {
			if (entry instanceof IMessageFlowNode && name != null && name.equals(((IMessageFlowNode) entry).getName())) {
				return (IMessageFlowNode) entry;
			}
		}
		return null;
	}

	private <T> Result<T> retrieve(IMuleProject muleProject, MuleConfiguration muleConfiguration, IMessageFlowNode node,
			Function<StudioModelAccessCallback, Element> elementOf, Function<ConnectorMetaDataEnabled, Result<T>> query,
			IProgressMonitor progressMonitor) {
		// Checked before any class loader exists, so this early return has nothing to dispose.
		if (node == null) {
			return new FailureDummyResult<>("The global element could not be found in the configuration");
		}
		MuleClassLoader classLoader = MetadataUtils.createServiceCallClasspath(muleProject, node);
		// The try starts only after this check, so dispose is only ever called on a loader that
		// was really created.
		if (classLoader == null) {
			return new FailureDummyResult<>("There was a problem accessing the project classpath");
		}
		try {
			MetadataRunner<T> runner = new MetadataRunner<>(classLoader, muleProject, muleConfiguration, elementOf, query);
			// A null monitor means no cancellation check. If the monitor is already cancelled, run
			// is skipped and the runner's result stays null, which is returned as it is.
			if (progressMonitor == null || !progressMonitor.isCanceled()) {
				runner.run();
			}
			// This is whatever execute stored, or null if execute was never reached.
			return runner.result;
		} finally {
			// Runs even when run throws, so the project class loader is released on every path
			// after its creation.
			MuleClassLoaderUtils.dispose(classLoader);
		}
	}

	/**
	 * Carries the element-choosing and query functions into execute. It hands the outcome back
	 * through the result field, which retrieve reads after run returns.
	 */
	private static final class MetadataRunner<T> extends DataSenseMuleRunner {

		private final Function<StudioModelAccessCallback, Element> elementOf;
		private final Function<ConnectorMetaDataEnabled, Result<T>> query;
		private Result<T> result;

		MetadataRunner(ClassLoader classLoader, IMuleProject muleProject, MuleConfiguration muleConfiguration,
				Function<StudioModelAccessCallback, Element> elementOf, Function<ConnectorMetaDataEnabled, Result<T>> query) {
			super(classLoader, muleProject, muleConfiguration);
			this.elementOf = elementOf;
			this.query = query;
		}

		@Override
		protected void execute(StudioModelAccessCallback callback, XmlConfigurationMuleArtifactFactory artifactFactory) {
			try {
				MuleArtifact artifact = artifactFactory.getArtifact(elementOf.apply(callback), callback);
				// Artifacts without the capability get a failure message instead of a failing
				// getCapability call.
				if (artifact.hasCapability(ConnectorMetaDataEnabled.class)) {
					result = query.apply(artifact.getCapability(ConnectorMetaDataEnabled.class));
				} else {
					result = new FailureDummyResult<>("The connector does not provide DataSense metadata");
				}
			} catch (MuleArtifactFactoryException | RuntimeException e) {
				result = new FailureDummyResult<>("Could not get the Mule artifact of the global element", e);
			}
		}
	}
}
