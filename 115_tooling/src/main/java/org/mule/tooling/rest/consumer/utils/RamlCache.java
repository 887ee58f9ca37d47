/*
 * Caches RAML parse results per location string in one shared map, so repeated lookups skip
 * parsing. On a miss, parsing runs either inside a modal, cancellable progress dialog or against a
 * progress monitor the caller supplies. Both paths feed a shared routine that validates first and
 * builds the model only when validation reports nothing. Every parse, including one that throws,
 * stores its outcome in the map, and each map access locks on the map itself.
 */
package org.mule.tooling.rest.consumer.utils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.model.messageflow.util.ObjectHolder;
import org.tellanor.editor.compatibility.CacheResourceLoader;
import org.tellanor.editor.compatibility.ClassPathResourceLoaderFactory;
import org.tellanor.editor.compatibility.CompositeResourceLoaderFactory;
import org.tellanor.editor.compatibility.RamlCompatibilityService;
import org.tellanor.editor.compatibility.ResourceLoaderFactory;
import org.tellanor.editor.compatibility.SingletonResourceLoaderFactory;
import org.tellanor.editor.compatibility.model.RamlWrapper;
import org.tellanor.editor.compatibility.validation.ValidationResultWrapper;
import org.tellanor.editor.compatibility.validation.ValidatorWrapper;

public class RamlCache {

	/**
	 * Created eagerly as the only instance; the private constructor means callers must go through
	 * getInstance.
	 */
	private static final RamlCache instance = new RamlCache();
	/**
	 * Keyed by the exact location string, so two different spellings of the same file are cached
	 * separately. A stored value can be null when parsing threw.
	 */
	private Map<String, RamlParseResult> parsedRamls;

	private RamlCache() {
		this.parsedRamls = new HashMap<String, RamlCache.RamlParseResult>();
	}

	public static RamlCache getInstance() {
		return instance;
	}

	/**
	 * On a miss this parses inside a progress dialog; a cached null is returned as it is, without
	 * parsing again.
	 */
	public RamlParseResult getRaml(String ramlLocation) {
		if (isInCache(ramlLocation)) {
			return get(ramlLocation);
		}
		return parseRaml(ramlLocation);
	}

	/**
	 * Same lookup, but a miss reports its progress to the given monitor instead of opening a
	 * dialog.
	 */
	public RamlParseResult getRaml(String ramlLocation, IProgressMonitor progressMonitor) {
		if (isInCache(ramlLocation)) {
			return get(ramlLocation);
		}
		return parseRaml(ramlLocation, progressMonitor);
	}

	public void remove(String ramlLocation) {
		if (isInCache(ramlLocation)) {
			synchronized (parsedRamls) {
				parsedRamls.remove(ramlLocation);
			}
		}
	}

	/**
	 * Drops any cached entry and always parses again through the dialog path, which stores the
	 * fresh result.
	 */
	public RamlParseResult forceReload(String ramlLocation) {
		if (isInCache(ramlLocation)) {
			synchronized (parsedRamls) {
				parsedRamls.remove(ramlLocation);
			}
		}
		return parseRaml(ramlLocation);

	}

	public void clear() {
		synchronized (parsedRamls) {
			parsedRamls.clear();
		}
	}

	private RamlParseResult parseRaml(final String ramlLocation) {
		ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(null);
		progressMonitorDialog.setCancelable(true);
		progressMonitorDialog.setOpenOnRun(true);
		final ObjectHolder<RamlParseResult> definition = new ObjectHolder<RamlParseResult>();
		try {
			// Runs the parse on a separate thread with cancellation enabled. Cancellation and
			// failure exceptions are ignored, so the holder's value is returned even when the run
			// did not complete.
			progressMonitorDialog.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					parseRaml(monitor, definition, ramlLocation);
				}
			});
		} catch (InvocationTargetException e1) {

		} catch (InterruptedException e1) {

		}
		return definition.get();
	}

	private RamlParseResult parseRaml(final String ramlLocation, IProgressMonitor progressMonitor) {
		ObjectHolder<RamlParseResult> definition = new ObjectHolder<RamlParseResult>();
		parseRaml(progressMonitor, definition, ramlLocation);
		return definition.get();
	}

	private void parseRaml(IProgressMonitor monitor, ObjectHolder<RamlParseResult> definition, String ramlLocation) {
		// The task has 1000 units in total: 100 at the start, 800 handed to the sub monitor for
		// the build, and 100 at the end.
		monitor.beginTask("Parsing RAML", 100 * 10);
		try {
			monitor.worked(100);
			RamlParseResult parsedRaml = buildRaml(ramlLocation, new SubProgressMonitor(monitor, 80 * 10));
			definition.set(parsedRaml);
			monitor.worked(100);
		} finally {
			monitor.done();
		}
	}

	private RamlParseResult buildRaml(final String ramlLocation, IProgressMonitor subProgressMonitor) {
		RamlParseResult parsedRaml = null;
		try {
			// The sub monitor has 300 units of its own and is also passed to both URL loaders, so
			// their fetches report against it.
			subProgressMonitor.beginTask("", 30 * 10);
			// One factory serves both the validator and the model. It combines an authenticated
			// URL loader, a loader relative to the root RAML's folder and a class-path loader,
			// wrapped in a caching layer.
			ResourceLoaderFactory factory = new CacheResourceLoader.Factory(new CompositeResourceLoaderFactory(
					new SingletonResourceLoaderFactory(new RamlAuthUrlResourceLoader(subProgressMonitor)),
					new SingletonResourceLoaderFactory(new RootRelativeRamlUrlResourceLoader(subProgressMonitor, ramlLocation)),
					new ClassPathResourceLoaderFactory()));
			ValidatorWrapper validator = RamlCompatibilityService.loadingFrom(factory).createValidator(ramlLocation);
			if (validator == null) { // no validator could be created: treat as a failed parse
				parsedRaml = new FailedRamlParseResult(new ArrayList<ValidationResultWrapper>(0));
			} else {
				List<ValidationResultWrapper> validations = validator.validate();
				// Any validation result at all counts as a failure; the model is built only when
				// the list is empty.
				if (!validations.isEmpty()) {
					parsedRaml = new FailedRamlParseResult(validations);
				} else {
					RamlWrapper raml = RamlCompatibilityService.loadingFrom(factory).createRaml(ramlLocation);
					parsedRaml = new SuccessfulRamlParseResult(raml);
				}
			}
		} catch (NoSuchFieldError | RuntimeException e) {
			MuleCorePlugin.logWarning("Error Parsing Raml", e);
		} finally {
			subProgressMonitor.done();
		}
		put(ramlLocation, parsedRaml);
		return parsedRaml;
	}

	private void put(String ramlLocation, RamlParseResult parsedRaml) {
		synchronized (parsedRamls) {
			parsedRamls.put(ramlLocation, parsedRaml);
		}
	}

	private RamlParseResult get(String ramlLocation) {
		synchronized (parsedRamls) {
			return parsedRamls.get(ramlLocation);
		}
	}

	private boolean isInCache(String ramlLocation) {
		synchronized (parsedRamls) {
			return parsedRamls.containsKey(ramlLocation);
		}
	}

	/**
	 * Callers check isValid before calling getRaml. A successful result holds the model and no
	 * validation entries; a failed one holds the entries and a null model.
	 */
	public interface RamlParseResult {

		boolean isValid();

		List<ValidationResultWrapper> getValidationResults();

		RamlWrapper getRaml();

	}

	private static final class SuccessfulRamlParseResult implements RamlParseResult {
		private final RamlWrapper raml;

		public SuccessfulRamlParseResult(RamlWrapper raml) {
			this.raml = raml;
		}

		@Override
		public boolean isValid() {
			return true;
		}

		@Override
		public List<ValidationResultWrapper> getValidationResults() {
			return Collections.emptyList();
		}

		@Override
		public RamlWrapper getRaml() {
			return raml;
		}
	}

	private static final class FailedRamlParseResult implements RamlParseResult {
		private final List<ValidationResultWrapper> validations;

		public FailedRamlParseResult(List<ValidationResultWrapper> validations) {
			this.validations = validations;
		}

		@Override
		public boolean isValid() {
			return false;
		}

		@Override
		public List<ValidationResultWrapper> getValidationResults() {
			return validations;
		}

		@Override
		public RamlWrapper getRaml() {
			return null;
		}

	}

}
