/*
 * Groups interceptors by request method name and chains them onto a pending result. When the
 * future completes, each interceptor then runs in the order it was registered.
 */
package org.mule.alsp.protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class TextDocumentServicePostprocessor {

	/**
	 * Maps each method name to its interceptors in the order they were added; adding the same
	 * interceptor twice makes it run twice.
	 */
	private final Map<String, List<TextDocumentServiceInterceptor<?, ?>>> interceptors = new HashMap<>();

	public <K, T> void addInterceptor(TextDocumentServiceInterceptor<K, T> interceptor) {
		if (!interceptors.containsKey(interceptor.getMethodName())) {
			interceptors.put(interceptor.getMethodName(), new ArrayList<>());
		}
		interceptors.get(interceptor.getMethodName()).add(interceptor);
	}

	@SuppressWarnings("unchecked")
	public <K, T> CompletableFuture<T> process(String methodName, K methodArgument, CompletableFuture<T> future) {
		// A null future is passed back as null without looking up any interceptors.
		if (future == null) {
			return null;
		}
		List<TextDocumentServiceInterceptor<?, ?>> processors = interceptors.get(methodName);
		for (TextDocumentServiceInterceptor<?, ?> processor : processors) {
			// Each thenApply wraps the previous stage: with interceptors A then B, B receives
			// whatever A returned. The cast is unchecked, so the registered types must match the
			// future's type.
			future = future
					.thenApply(f -> ((TextDocumentServiceInterceptor<K, T>) processor).intercept(methodArgument, f));
		}
		return future;
	}
}
