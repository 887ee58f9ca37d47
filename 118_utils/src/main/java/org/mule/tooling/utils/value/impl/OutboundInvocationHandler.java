package org.mule.tooling.utils.value.impl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.mule.tooling.utils.value.EvaluationContext;
import org.mule.tooling.utils.value.Value;

/**
 * Reflective {@link InvocationHandler} that delegates all invocations to a given {@link EvaluationContext.OutboundRequests} instance and notifies those
 * invoked methods to a {@link MethodExecutionTracker}
 */
public class OutboundInvocationHandler implements InvocationHandler {

	/**
	 * Raw implementation without invocation interception
	 */
	private final EvaluationContext.OutboundRequests outbound;
	/**
	 * Backlink to method notifier
	 */
	private final MethodExecutionTracker methodExecutionTracker;

	OutboundInvocationHandler(EvaluationContext.OutboundRequests context, MethodExecutionTracker describer) {
		super();
		this.outbound = context;
		this.methodExecutionTracker = describer;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Runs once for the caller's result; the tracker gets a supplier that repeats the same
		// call with the same arguments for later staleness checks.
		Object result = executeMethod(method, args);
		// Reached only if the call succeeded; a throwing call is never tracked.
		methodExecutionTracker.track(method, Value.unchecked(() -> executeMethod(method, args)), result);
		return result;
	}

	/**
	 * Executes the given method on the {@link #outbound} instance 
	 */
	private Object executeMethod(Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(outbound, args);
		} catch (ReflectiveOperationException e) {
			// Unwraps InvocationTargetException. Errors, runtime exceptions and causes whose exact
			// class is declared by the method are rethrown as is; anything else, including
			// failures with no cause, is wrapped.
			Throwable cause = e.getCause();
			if (cause instanceof Error
					|| cause instanceof RuntimeException
					|| (cause != null && Arrays.asList(method.getExceptionTypes()).contains(cause.getClass()))) {
				throw cause;
			} else {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Collects the interfaces each class in the hierarchy declares directly, walking superclasses
	 * until null.
	 */
	private static Stream<Class<?>> getAllInterfaces(Class<?> start) {
		Stream<Class<?>> mine = Arrays.stream(start.getInterfaces());
		Stream<Class<?>> inherited = Optional.ofNullable(start.getSuperclass()).map(OutboundInvocationHandler::getAllInterfaces).orElse(Stream.empty());
		return Stream.concat(mine, inherited);
	}

	/**
	 * Triggers the creation of an {@link EvaluationContext.OutboundRequests} instance that will delegate all method invocations to
	 * given source instance and notify that interaction to the given {@link MethodExecutionTracker} 
	 *  
	 * @param outbound the IO
	 * @param describer registry
	 */
	public static <O extends EvaluationContext.OutboundRequests> O monitor(O outbound, MethodExecutionTracker describer) {
		Class<?>[] interfaces = getAllInterfaces(outbound.getClass()).toArray(Class<?>[]::new);
		ClassLoader classLoader = outbound.getClass().getClassLoader();
		OutboundInvocationHandler newInvoker = new OutboundInvocationHandler(outbound, describer);
		
		// The proxy implements only those interfaces, so O must be an interface type; casting it
		// to the concrete outbound class fails.
		Object proxied = Proxy.newProxyInstance(classLoader, interfaces, newInvoker);

		return (O) proxied;
	}
	
	
	@FunctionalInterface
	public static interface MethodExecutionTracker {
		
		void track(Method method, Supplier<Object> valueComputer, Object valueSnapshot);
	}
}
