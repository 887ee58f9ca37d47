package org.mule.tooling.metadata.api.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.mule.common.FailureType;
import org.mule.common.Result;

/**
 * A failed result made on the studio's side (no connector answered): its message, and the trace of the cause
 * when there is one.
 */
public class FailureDummyResult<T> implements Result<T> {

	private final String message;
	private final String stacktrace;

	public FailureDummyResult(String message) {
		this(message, null);
	}

	public FailureDummyResult(String message, Throwable cause) {
		this.message = message;
		if (cause != null) {
			StringWriter trace = new StringWriter();
			cause.printStackTrace(new PrintWriter(trace));
			this.stacktrace = trace.toString();
		} else {
			this.stacktrace = null;
		}
	}

	@Override
	public Status getStatus() {
		return Status.FAILURE;
	}

	@Override
	public T get() {
		return null;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public FailureType getFailureType() {
		return FailureType.UNSPECIFIED;
	}

	@Override
	public String getStacktrace() {
		return stacktrace;
	}
}
