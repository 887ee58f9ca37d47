/*
 * Runs DataWeave scripts for projects whose runtime version compares equal to 3.7.1. `handles`
 * selects this helper. `validate` only builds an engine from the script, `execute` runs it with no
 * bound variables, and `executePreview` turns sample-data maps into readers and passes them to
 * `PreviewRunner`. All three run their work through `MuleClassLoaderUtils.runWithFullClassPath`.
 * Each one turns any exception into a failure `PreviewResultProvider` rather than throwing. Engine
 * results come back as Scala `Tuple2` and are converted to `Pair`. Java maps and lists are copied
 * into immutable Scala collections before they reach the engine.
 */
package org.mule.tooling.dfl.ui.engine;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garletia.weave.engine.exception.ExecutionException;
import com.garletia.weave.engine.exception.LocatableException;
import com.garletia.weave.engine.location.Location;
import com.garletia.weave.engine.location.Position;
import com.garletia.weave.engine.location.WeaveLocation;
import com.garletia.weave.lang.PreviewRunner;
import com.garletia.weave.module.ModuleManager;
import com.garletia.weave.reader.Reader;
import com.garletia.weave.reader.SourceProvider$;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.classloader.MuleClassLoaderUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.ui.output.IDFLEngineCallback;
import org.mule.tooling.utils.Pair;

import scala.Predef;
import scala.Tuple2;
import scala.collection.JavaConverters;

public class WeaveEngineHelper371 implements IWeaveEngineHelper {
	
	@Override	
	public boolean handles(IMuleProject project) {
		String actualRuntimeId = CoreUtils.getActualRuntimeId(project);
        final IServerDefinition server = MuleCorePlugin.getServerManager().getServerDefinition(actualRuntimeId);
        // Only an exact version match returns true; any other version returns false, including
        // other 3.7.x releases.
        if (server.compareVersionTo("3.7.1") == 0) {
        	return true;
        }
		return false;
	}

	@Override	
	public List<ModuleOption> getReaderOptions(String contentType, IMuleProject muleProject) {
		// No reader options are offered for any content type; the writer options below are empty
		// in the same way.
		return Lists.newArrayList();
	}

	@Override	
	public List<ModuleOption> getWriterOptions(String contentType, IMuleProject muleProject) {
		return Lists.newArrayList();
	}

	@Override	
	public PreviewResultProvider validate(final String dfl, IMuleProject muleProject) {
		return (PreviewResultProvider) MuleClassLoaderUtils.runWithFullClassPath(new Callable<PreviewResultProvider>() {
			@Override
			public PreviewResultProvider call() {
				try {
					// The value returned by `Engine.apply` is discarded, so success here means
					// only that `Engine.apply` did not throw.
					com.garletia.weave.engine.Engine.apply(dfl);
					return PreviewResultProvider.createSuccess();
				} catch (Exception e) {
					PreviewResultProvider result = WeaveEngineHelper371.this.createFailure(e);
					return result;
				}
			}
		}, muleProject, ClassLoader.getSystemClassLoader());
	}

	@Override	
	public PreviewResultProvider execute(final String dfl, IMuleProject muleProject) {
		// Unlike `validate` and `executePreview`, this call passes the engine's own class loader
		// to `runWithFullClassPath` instead of the system class loader.
		return (PreviewResultProvider) MuleClassLoaderUtils.runWithFullClassPath(new Callable<PreviewResultProvider>() {
			@Override
			public PreviewResultProvider call() {
				try {
					Pair<Object, Charset> pair = WeaveEngineHelper371.toPair(com.garletia.weave.engine.Engine.apply(dfl)
							.execute(new scala.collection.immutable.HashMap()));
					PreviewResultProvider result = WeaveEngineHelper371.this.createSuccess(pair);
					return result;
				} catch (Exception e) {
					PreviewResultProvider result = WeaveEngineHelper371.this.createFailure(e);
					return result;
				}
			}
		}, muleProject, com.garletia.weave.engine.Engine.class.getClassLoader());
	}
	
	@Override	
	public PreviewResultProvider executePreview(IMuleProject muleProject, final IDFLEngineCallback callback, final Optional<OutputDirective> outputDirective,
			final String dfl, final Map<String, Object> payload,
			final Map<String, Map<String, Object>> flowVars, final Map<String, Map<String, Object>> sessionVars,
			final Map<String, Map<String, Object>> inbound, final Map<String, Map<String, Object>> outbound, final Map<String, Map<String, Object>> recordVars, final List<String> functions) {
		return (PreviewResultProvider) MuleClassLoaderUtils.runWithFullClassPath(new Callable<PreviewResultProvider>() {

			@Override
			public PreviewResultProvider call() {
				try {
					// Each map passed in must carry "content-type" and "sample-data" entries,
					// because `createReader` picks the module and the source from those two keys.
					Reader payloadReader = WeaveEngineHelper371.this.createReader(payload);
					Map<String, Reader> flowVarsReader = createReaders(flowVars);
					Map<String, Reader> sessionVarsReader = createReaders(sessionVars);
					Map<String, Reader> inboundReader = createReaders(inbound);
					Map<String, Reader> outboundReader = createReaders(outbound);
					Pair<Object, Charset> pair = toPair(new PreviewRunner().run(dfl, payloadReader, toScala(flowVarsReader),
							toScala(sessionVarsReader), toScala(inboundReader), toScala(outboundReader), toScala(functions)));
					PreviewResultProvider result = WeaveEngineHelper371.this.createSuccess(pair);
					// The callback runs only after the success result has been built. On failure,
					// the same object that is returned is handed to `onException`.
					callback.onResult(outputDirective, pair.getLeft());
					return result;
				} catch (Exception e) {
					PreviewResultProvider result = WeaveEngineHelper371.this.createFailure(e);
					callback.onException(outputDirective, result);
					return result;
				}
			}

		}, muleProject, ClassLoader.getSystemClassLoader());
	}
	
	/**
	 * The message is always copied. The execution flag is set only for `ExecutionException`, and
	 * the start and end indexes are set only when that exception's location is a `WeaveLocation`.
	 */
	private PreviewResultProvider createFailure(Exception e) {
		PreviewResultProvider result = PreviewResultProvider.createFailure();
		result.setExceptionMessage(e.getMessage());
		if (e instanceof ExecutionException) {
			result.setExecutionException(true);
			ExecutionException executionException = (ExecutionException) e;
			Location errorLocation = executionException.location();
			if (errorLocation instanceof WeaveLocation) {
				WeaveLocation location = (WeaveLocation) executionException.location();
				Position startPosition = location.startPosition();
				Position endPosition = location.endPosition();
				result.setStartIndex(startPosition.index());
				result.setEndIndex(endPosition.index());
			}
		}
		return result;
	}
	
	public static com.garletia.weave.module.Module getModule(Map<String, Object> propertiesMap) {
		String contentType = getContentType(propertiesMap);
		// Module lookup must run with the engine's class loader as context class loader
		ClassLoader currentContextClassLoader = Thread.currentThread().getContextClassLoader();
		// The `finally` block restores the caller's context class loader even when the lookup
		// throws.
		Thread.currentThread().setContextClassLoader(com.garletia.weave.engine.Engine.class.getClassLoader());
		try {
			// `get()` fails when no module matches the content type. Inside `executePreview`, that
			// failure is caught and becomes a failure result.
			com.garletia.weave.module.Module byContentType = ModuleManager.byContentType(contentType).get();
			return byContentType;
		} finally {
			Thread.currentThread().setContextClassLoader(currentContextClassLoader);
		}
	}
	
	public static String getExceptionMessage(Exception e) {
		StringBuilder builder = new StringBuilder();
		String message = e.getMessage();
		builder.append(message);
		if (e instanceof LocatableException) {
			LocatableException locatableException = (LocatableException) e;
			Location location = locatableException.location();
			if (location instanceof WeaveLocation) {
				Position startPosition = ((WeaveLocation) location).startPosition();
				builder.append(" : (").append(startPosition.line())
					.append(",").append(startPosition.column()).append(")");
			}
			builder.append("\n");
			// The dash rule is exactly as long as the message, so it underlines the message text
			// and not the position suffix.
			builder.append(StringUtils.repeat("-", message.length()));
			builder.append("\n").append(locatableException.formatErrorLine());
		}
		return builder.toString();
	}
	
	private PreviewResultProvider createSuccess(Pair<Object, Charset> pair) {
			PreviewResultProvider result = PreviewResultProvider.createSuccess();
			result.setResult(pair.getLeft());
			result.setCharset(pair.getRight());
			return result;
	}

	private com.garletia.weave.reader.Reader createReader(Map<String, Object> payload) {
		// The module's reader is fed a source built from the same map's sample data.
		return getModule(payload).reader(createSourceProvider(payload));
	}
	
	/**
	 * Builds one reader per entry, keyed by variable name. An empty map yields an empty map.
	 */
	private Map<String, Reader> createReaders(Map<String, Map<String, Object>> flowVars) {
		Map<String, Reader> ret = Maps.newHashMap();
		for (Entry<String, Map<String, Object>> entry : flowVars.entrySet()) {
			String varName = entry.getKey();
			Reader varReader = createReader(entry.getValue());
			ret.put(varName, varReader);
		}
		return ret;
	}
	
	private com.garletia.weave.reader.SourceProvider createSourceProvider(Map<String, Object> payload) {
		return SourceProvider$.MODULE$.apply(getSampleData(payload));
	}
	
	private static String getContentType(Map<String, Object> map) {
		// A missing key yields null; a non-String value throws `ClassCastException` here.
		return (String) map.get("content-type");
	}
	
	private static String getSampleData(Map<String, Object> map) {
		return (String) map.get("sample-data");
	}
	
	private static Pair<Object, Charset> toPair(scala.Tuple2<Object, Charset> result) {
		// Element `_1` is the result value and `_2` its charset; `createSuccess` stores them in
		// that order.
		return new Pair<Object, Charset>(result._1, result._2);
	}
	
	public static <K, V> scala.collection.immutable.Map<K, V> toScala(Map<K, V> m) {
        // Wraps the Java map as a Scala view, then copies it into an immutable map. The `conforms`
        // evidence lets `toMap` treat the entries as key/value tuples.
        return JavaConverters.mapAsScalaMapConverter(m).asScala().toMap(Predef.<Tuple2<K, V>>conforms());
	}
	
	public static <E> scala.collection.immutable.List<E> toScala(List<E> l) {
		// `toList` copies the buffer view, so later changes to the Java list do not reach the
		// Scala list.
		return JavaConverters.asScalaBufferConverter(l).asScala().toList();
	}
	
	@Override
	public MimeTypeManager getMimeTypeManager(IMuleProject muleProject) {
		// The same default manager is built for every project; the project argument is not used.
		return MimeTypeManager.buildDefault();
	}

	
	@Override
	public String toString() {
		return "WeaveEngineHelper (3.7.1)";
	}

}
