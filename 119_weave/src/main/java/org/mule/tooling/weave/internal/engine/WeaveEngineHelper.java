/*
 * Runs DataWeave scripts for Mule projects through a tooling application, parses key-value
 * DataWeave documents locally, and looks up reader and writer options and mime types. Each
 * project's tooling project and application pair is built on demand and held in a Guava loading
 * cache of at most ten entries, and evicting or invalidating an entry closes both. validate,
 * execute and executePreview all go through doWithRetry, which picks a cache key, gets or builds
 * the pair, runs the action, and rebuilds the pair and retries once on IllegalStateException. A
 * thread-local marks the project whose pair is being built on the current thread. A nested request
 * for that project on the same thread then gets a transitory key, so it does not ask the cache for
 * the key whose load is still under way.
 */
package org.mule.tooling.weave.internal.engine;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalNotification;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.client.ToolingClientFactory;
import org.mule.tooling.client.ToolingDataWeaveExecutionError;
import org.mule.tooling.client.ToolingDataWeaveExecutionRequest;
import org.mule.tooling.client.ToolingDataWeaveExecutionResponse;
import org.mule.tooling.client.api.DataWeaveExecutionError;
import org.mule.tooling.client.api.DataWeaveExecutionRequest;
import org.mule.tooling.client.api.DataWeaveExecutionResponse;
import org.mule.tooling.client.api.KeyValuePairsResult;
import org.mule.tooling.client.api.ToolingApplication;
import org.mule.tooling.client.api.ToolingClient;
import org.mule.tooling.client.startup.ToolingManager;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.event.model.DataTypeModel;
import org.mule.tooling.event.model.EventModel;
import org.mule.tooling.event.model.MessageModel;
import org.mule.tooling.event.model.TypedValueModel;
import org.mule.tooling.runtime.controller.IMuleInstance;
import org.mule.tooling.runtime.tooling.ToolingProject;
import org.mule.tooling.runtime.tooling.ToolingWorkspace;
import org.mule.tooling.utils.Pair;
import org.mule.tooling.weave.engine.DataFormatManagerHelper;
import org.mule.tooling.weave.engine.IWeaveEngineHelper;
import org.mule.tooling.weave.engine.MimeTypeManager;
import org.mule.tooling.weave.engine.ModuleOption;
import org.mule.tooling.weave.engine.WeaveModule;
import org.mule.tooling.weave.engine.output.IDFLEngineCallback;
import org.mule.weave.v2.codegen.CodeGenerator$;
import org.mule.weave.v2.lang.ModuleMimeTypesAPI;
import org.mule.weave.v2.module.DataFormat;
import org.mule.weave.v2.parser.MappingParser;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.structure.DocumentNode;
import org.mule.weave.v2.parser.ast.structure.DynamicKeyNode;
import org.mule.weave.v2.parser.ast.structure.KeyNode;
import org.mule.weave.v2.parser.ast.structure.KeyValuePairNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.location.Position;
import org.mule.weave.v2.parser.location.WeaveLocation;
import org.mule.weave.v2.parser.phase.ParsingContext;
import org.mule.weave.v2.parser.phase.ParsingResult;
import org.mule.weave.v2.parser.phase.PhaseResult;
import org.mule.weave.v2.sdk.ParsingContextFactory;
import org.mule.weave.v2.sdk.WeaveResourceFactory;

import scala.Option;
import scala.Tuple2;
import scala.Tuple3;
import scala.collection.JavaConverters;
import scala.collection.Seq;

/**
 * Class that encapsulates some functionality for interfacing with the weave runtime
 *
 */
public class WeaveEngineHelper implements IWeaveEngineHelper {

	/**
	 * Holds the non-transitory key whose load is running on the current thread, and is null
	 * otherwise; load sets and clears it in a try/finally.
	 */
	private static final ThreadLocal<CacheKey> loadingKey = new ThreadLocal<>();
	/**
	 * Keys combine project and id, so transitory keys for a project are separate entries from its
	 * normal key. With more than ten entries Guava evicts one and the listener below closes its
	 * resources.
	 */
	private LoadingCache<CacheKey, Pair<ToolingProject, ToolingApplication>> toolingAppsCache = CacheBuilder.newBuilder()
			.maximumSize(10).removalListener((RemovalNotification<CacheKey, Pair<ToolingProject, ToolingApplication>> removal) -> {
				// Runs on size eviction and on explicit invalidate: it closes the application
				// first, then the project.
				System.out.println("Cleaning tooling app and project for " + removal.getKey().getMuleProject().getName());
				// remove tooling project and app
				final Pair<ToolingProject, ToolingApplication> pair = removal.getValue();
				try {
					pair.getRight().close();
				} catch (IOException e) {
					// A failure to close the application is only logged, so the project below is
					// still closed.
					MuleCorePlugin.logError("Error when closing tooling app for project "
							+ removal.getKey().getMuleProject().getName(), e);
				}
				pair.getLeft().close();
			}).build(new CacheLoader<CacheKey, Pair<ToolingProject, ToolingApplication>>() {

				@Override
				public Pair<ToolingProject, ToolingApplication> load(CacheKey key) throws Exception {
					// Transitory loads leave the thread-local alone, so a nested load's finally
					// cannot clear the marker of the outer load that is still running.
					if (!key.isTransitory()) {
						loadingKey.set(key);
					}
					try {
						final IMuleProject muleProject = key.getMuleProject();
						final ToolingWorkspace toolingWorkspace = ToolingWorkspace.getInstance();
						final ToolingProject toolingProject = toolingWorkspace.install(muleProject);
						IMuleInstance instance = ToolingManager.getInstance().getToolingInstance();
						ToolingClient toolingClient = ToolingClientFactory.buildToolingClient(instance, muleProject);
						// Throwing here fails the load; no entry is cached, and the next get for
						// this key tries again.
						if (toolingClient == null) {
							throw new RuntimeException("Unable to create tooling client.");
						}
						final ToolingApplication toolingApplication = toolingClient.newToolingApplication(toolingProject);
						return new Pair(toolingProject, toolingApplication);
					} finally {
						if (!key.isTransitory()) {
							loadingKey.remove();
						}
					}
				}
			});

	@Override
	public List<ModuleOption> getReaderOptions(String contentType) {
		return getOptions(contentType, WeaveModule::getReaderOptions);
	}

	@Override
	public List<ModuleOption> getWriterOptions(String contentType) {
		return getOptions(contentType, WeaveModule::getWriterOptions);
	}

	/**
	 * Copies the chosen map's values into a new list; an unknown or failing mime type yields an
	 * empty list.
	 */
	private List<ModuleOption> getOptions(String contentType, Function<WeaveModule, Map<String, ModuleOption>> f) {
		return getModule(contentType).<List<ModuleOption>>map(m -> new ArrayList<>(f.apply(m).values())).orElse(Collections.emptyList());
	}

	@Override
	public DataWeaveExecutionResponse validate(DataWeaveExecutionRequest request, IMuleProject muleProject) {
		// Elapsed milliseconds, including any cache load, are printed to standard output.
		long start = System.currentTimeMillis();
		DataWeaveExecutionResponse response;
		try {
			response = doWithRetry(muleProject,
					(toolingApplication) -> toolingApplication.getDataWeaveExecutionService().execute(request));
		} catch (Exception e) {
			MuleCorePlugin.logError("Error while validating DataWeave script", e);
			// Any failure, including a failed cache load, becomes an error response instead of
			// being thrown.
			response = ToolingDataWeaveExecutionResponse.builder().withException(e).build();
		}
		System.out.println("Weave validation: " + (System.currentTimeMillis() - start));
		return response;
	}

	private DataWeaveExecutionResponse doWithRetry(IMuleProject muleProject,
			CheckedFunction<ToolingApplication, DataWeaveExecutionResponse> action) throws Exception {
		// Uses a fresh transitory key when this thread is already loading a pair for the same
		// project, and the shared normal key otherwise.
		CacheKey key = isAlreadyBeingLoaded(muleProject) ? CacheKey.createTransitory(muleProject)
				: CacheKey.create(muleProject);
		DataWeaveExecutionResponse response;
		try {
			final Pair<ToolingProject, ToolingApplication> pair = toolingAppsCache.get(key);
			response = action.apply(pair.getRight());
		} catch (IllegalStateException e) {
			System.out.println("App already dipsosed. Invalidating tooling app.");
			toolingAppsCache.invalidate(key);
			final Pair<ToolingProject, ToolingApplication> pair = toolingAppsCache.get(key);
			response = action.apply(pair.getRight());
		} finally {
			// Transitory entries are dropped after each call, which closes their project and
			// application and frees their cache slot.
			if (key.isTransitory()) {
				toolingAppsCache.invalidate(key);
			}
		}
		return response;
	}

	private boolean isAlreadyBeingLoaded(IMuleProject muleProject) {
		// Matches on the underlying project rather than on key equality, so any key for the same
		// project counts.
		if (loadingKey.get() != null && loadingKey.get().isSameProject(muleProject)) {
			return true;
		}
		return false;
	}

	@Override
	public KeyValuePairsResult parseKeyValuePairs(String dflContent) {
		try {
			ParsingContext parsingContext = createParsingContext();
			final PhaseResult<ParsingResult<DocumentNode>> compilationResult = MappingParser.parse(
					MappingParser.canonicalAstPhase(), WeaveResourceFactory.fromContent(dflContent), parsingContext);

			// Parse errors become a result holding one execution error per message.
			if (compilationResult.hasErrors()) {
				Seq<Tuple2<WeaveLocation, org.mule.weave.v2.parser.Message>> errorMessages = compilationResult
						.errorMessages();
				return KeyValuePairsResult.fromErrors(fromErrorMessages(errorMessages));
			}

			ParsingResult<DocumentNode> result = compilationResult.getResult();
			DocumentNode astNode = result.astNode();
			// Only the root's direct children are examined, and every one must be a key-value
			// pair.
			Seq<AstNode> keyValuePairNodesSeq = astNode.root().children();
			List<AstNode> keyValuePairNodes = JavaConverters.seqAsJavaList(keyValuePairNodesSeq);
			LinkedHashMap<String, String> keyValuePairs = new LinkedHashMap<>();

			for (AstNode keyValuePairNode : keyValuePairNodes) {
				if (keyValuePairNode instanceof KeyValuePairNode) {
					KeyValuePairNode kVPN = (KeyValuePairNode) keyValuePairNode;
					AstNode k = kVPN.key();
					AstNode key = null;
					// The key stays null when it is neither a plain nor a dynamic key node.
					if (k instanceof KeyNode) {
						key = ((KeyNode) k).keyName();
					} else if (k instanceof DynamicKeyNode) {
						key = ((DynamicKeyNode) k).keyName();
					}
					String keyCode = emitCode(key);
					AstNode value = kVPN.value();
					String valueCode = emitCode(value);

					// Insertion order follows the source. If the same key text appears twice, for
					// pairs a, b, a, the map keeps a first and b second, with a holding the last
					// value.
					keyValuePairs.put(keyCode, valueCode);
				} else {
					// Any child that is not a key-value pair makes the whole result an error
					// result with an empty error list.
					return KeyValuePairsResult.fromErrors(Collections.emptyList());
				}
			}

			return KeyValuePairsResult.fromKeyValuePairs(keyValuePairs);
		} catch (Exception e) {
			// Unexpected exceptions are logged and the method returns null rather than a result.
			MuleCorePlugin.logError("Error while generating ky value pairs with DataWeave script", e);
		}
		return null;
	}

	private ParsingContext createParsingContext() {
		// Declares payload, attributes, vars and error as implicit inputs with no type, so scripts
		// that use them parse without undeclared-name errors.
		ParsingContext parsingContext = ParsingContextFactory.createParsingContext(NameIdentifier.anonymous());
		parsingContext.addImplicitInput("payload", Option.empty());
		parsingContext.addImplicitInput("attributes", Option.empty());
		parsingContext.addImplicitInput("vars", Option.empty());
		parsingContext.addImplicitInput("error", Option.empty());

		return parsingContext;
	}

	protected String emitCode(AstNode value) {
		return CodeGenerator$.MODULE$.generate(value);
	}

	private List<DataWeaveExecutionError> fromErrorMessages(
			Seq<Tuple2<WeaveLocation, org.mule.weave.v2.parser.Message>> errorMessages) {
		// The list can contain null entries, since fromErrorTuple returns null for a location it
		// cannot unpack.
		return JavaConverters.seqAsJavaList(errorMessages).stream().map(this::fromErrorTuple)
				.collect(Collectors.toList());
	}

	private ToolingDataWeaveExecutionError fromErrorTuple(
			Tuple2<WeaveLocation, org.mule.weave.v2.parser.Message> errorTuple) {
		WeaveLocation weaveLocation = errorTuple._1;
		// unapply splits the location into start position, end position and resource name; an
		// empty Option gives a null error.
		Option<Tuple3<Position, Position, NameIdentifier>> maybeLocation = WeaveLocation.unapply(weaveLocation);
		if (maybeLocation.isEmpty()) {
			return null;
		}

		final Tuple3<Position, Position, NameIdentifier> location = maybeLocation.get();
		Position startPosition = location._1();
		Position endPosition = location._2();
		org.mule.weave.v2.parser.Message message = errorTuple._2;

		// The error carries the start index, start line, end index and message text.
		return ToolingDataWeaveExecutionError.builder().withStartIndex(startPosition.index())
				.withStartLine(startPosition.line()).withEndIndex(endPosition.index()).withMessage(message.message())
				.build();
	}

	@Override
	public DataWeaveExecutionResponse execute(String script, IMuleProject muleProject) {
		// The request carries only the script, with no event model.
		DataWeaveExecutionRequest request = ToolingDataWeaveExecutionRequest.newExecutionRequest().withScript(script)
				.build();
		DataWeaveExecutionResponse response;
		try {
			response = doWithRetry(muleProject,
					(toolingApplication) -> toolingApplication.getDataWeaveExecutionService().execute(request));
		} catch (Exception e) {
			MuleCorePlugin.logError("Error while executing DataWeave script", e);
			response = ToolingDataWeaveExecutionResponse.builder().withException(e).build();
		}
		return response;
	}

	@Override
	public DataWeaveExecutionResponse executePreview(IMuleProject muleProject, IDFLEngineCallback callback,
			Optional<OutputDirective> outputDirective, DataWeaveExecutionRequest request) {
		DataWeaveExecutionResponse response;
		try {
			// Timing covers only doWithRetry, which includes building the pair when the cache has
			// no entry.
			long start = System.currentTimeMillis();

			response = doWithRetry(muleProject,
					(toolingApplication) -> toolingApplication.getDataWeaveExecutionService().execute(request));
			long end = System.currentTimeMillis();
			// Falls back to "none" when any link from event model to media type is null.
			String inputPayloadMime = Optional.ofNullable(request.getEventModel()) //
					.map(EventModel::getMessage) //
					.map(MessageModel::getPayload) //
					.map(TypedValueModel::getDataType) //
					.map(DataTypeModel::getMediaType) //
					.orElse("none");
			String outputMime = outputDirective //
					.map(OutputDirective::getMimeType) //
					.orElse("none");

			AnalyticsRecordsFactory
					.single(Events.DW_PREVIEW_EXECUTION, "time", String.valueOf(end - start), "input mime",
							inputPayloadMime, "output mime", outputMime)
					.track();
			// The callback runs before returning. On success the result Optional is unwrapped
			// directly, and an exception thrown by the callback is caught below and replaces the
			// response.
			if (response.isSuccess()) {
				callback.onResult(outputDirective, response.getResult().get());
			} else {
				callback.onException(outputDirective, response);
			}
		} catch (Exception e) {
			MuleCorePlugin.logError("Error while executing DataWeave script", e);
			response = ToolingDataWeaveExecutionResponse.builder().withException(e).build();
		}
		return response;
	}

	@Override
	public MimeTypeManager getMimeTypeManager() {
		// The HashSet merges the runtime's module mime types with the defaults and removes
		// duplicates, and the list is then sorted in natural string order.
		Set<String> mimeTypes = new HashSet<>(ModuleMimeTypesAPI.mimeTypes());
		mimeTypes.addAll(MimeTypeManager.DEFAULT_MIME_TYPES);

		return new MimeTypeManager(mimeTypes.stream().sorted().collect(Collectors.toList()));
	}

	@Override
	public String toString() {
		return "WeaveEngineHelper (4.0.0)";
	}

	@Override
	public Optional<WeaveModule> getModule(String mimeType) {
		try {
			// Any RuntimeException from the lookup is treated the same as no module for that mime
			// type.
			Optional<DataFormat<?, ?>> maybeWeaveModule = DataFormatManagerHelper.getDataFormatByMimeType(mimeType);
			return maybeWeaveModule.map(RuntimeWeaveModule::from);
		} catch (RuntimeException e) {
			return Optional.empty();
		}
	}

	@Override
	public void invalidateToolingAppFor(IMuleProject muleProject) {
		// Invalidation runs later on an Eclipse job, so the listener closes the pair on the job's
		// thread. Only the normal key is removed and transitory entries are untouched.
		Job invalidationJob = Job.create("Invalidate tooling app for " + muleProject.getName(),
				(IProgressMonitor monitor) -> toolingAppsCache.invalidate(CacheKey.create(muleProject)));
		invalidationJob.schedule();
	}

	@FunctionalInterface
	public static interface CheckedFunction<T, U> {
		U apply(T input) throws Exception;
	}

	/**
	 * Identifies a cache entry by project and id. Id zero marks the shared normal key and any
	 * other id marks a one-off transitory key.
	 */
	private static class CacheKey {

		private static final int NOT_TRANSITORY_ID = 0;

		/**
		 * A static counter shared by every transitory key.
		 */
		private static long nextId = 0l;

		private final long id;
		private final IMuleProject muleProject;

		private final static CacheKey create(IMuleProject muleProject) {
			return new CacheKey(muleProject, NOT_TRANSITORY_ID);
		}

		private final static CacheKey createTransitory(IMuleProject muleProject) {
			return new CacheKey(muleProject, nextId());
		}

		/**
		 * Skips zero on wraparound so a transitory key never gets the normal id: after counting up
		 * through the negatives to -1, the next increment gives 0 and is bumped to 1.
		 */
		private static long nextId() {
			nextId++;
			if (nextId == 0) {
				nextId++;
			}
			return nextId;
		}

		private CacheKey(IMuleProject muleProject, long id) {
			super();
			this.muleProject = muleProject;
			this.id = id;
		}

		private boolean isSameProject(IMuleProject otherProject) {
			return muleProject.getProject().equals(otherProject.getProject());
		}

		public IMuleProject getMuleProject() {
			return muleProject;
		}

		public boolean isTransitory() {
			if (id != NOT_TRANSITORY_ID) {
				return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (int) (id ^ (id >>> 32));
			result = prime * result + ((muleProject == null) ? 0 : muleProject.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CacheKey other = (CacheKey) obj;
			if (id != other.id)
				return false;
			if (muleProject == null) {
				if (other.muleProject != null)
					return false;
			} else if (!muleProject.equals(other.muleProject))
				return false;
			return true;
		}

	}
}
