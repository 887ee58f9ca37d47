/*
 * Holds the outcome of resolving one Maven dependency: the dependency, the resolved file if there
 * is one, and the exceptions gathered. Success depends only on a file being present, so exceptions
 * may accompany a successful result. The builder collects the fields and creates the result
 * through the constructor, which copies the exception list.
 */
package org.mule.tooling.core.m2.internal;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.mule.tooling.core.m2.dependency.MavenDependency;

public class DependencyResolutionResult {

	private final MavenDependency dependency;
	private final File result;
	private final List<Exception> exceptions;

	public static Builder builder() {
		return new Builder();
	}

	public DependencyResolutionResult(final MavenDependency dependency, final File result,
			final List<Exception> exceptions) {
		this.dependency = dependency;
		this.result = result;
		// Copying means later changes to the builder's or caller's list do not reach this result,
		// and addException changes only this copy. A null list throws NullPointerException here.
		this.exceptions = new ArrayList<>(exceptions);
	}

	public MavenDependency getDependency() {
		return dependency;
	}

	public File getResultFile() {
		return result;
	}

	public List<Exception> getExceptions() {
		return exceptions;
	}

	/**
	 * Exceptions are ignored; a non-null file alone means success.
	 */
	public boolean isSuccessful() {
		if (result != null) {
			return true;
		}
		return false;
	}

	public void addException(Exception e) {
		exceptions.add(e);
	}

	static public class Builder {

		private MavenDependency dependency;
		private File result;
		private List<Exception> exceptions = new LinkedList<>();

		public Builder withDependency(MavenDependency dependency) {
			this.dependency = dependency;
			return this;
		}

		public Builder withResult(File result) {
			this.result = result;
			return this;
		}

		public Builder withException(Exception exception) {
			this.exceptions.add(exception);
			return this;
		}

		public Builder withExceptions(List<Exception> exceptions) {
			// Replaces the collected list, so exceptions added earlier through withException are
			// dropped, and later withException calls add to the caller's list.
			this.exceptions = exceptions;
			return this;
		}

		public DependencyResolutionResult build() {
			return new DependencyResolutionResult(dependency, result, exceptions);
		}

	}

	@Override
	public String toString() {
		// The exception list is left out of the text.
		return "DependencyResolutionResult [dependency=" + dependency + ", result=" + result + "]";
	}

}
