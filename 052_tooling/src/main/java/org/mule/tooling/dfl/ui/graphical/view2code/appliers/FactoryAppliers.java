/*
 * Chooses and builds a helper that reads and replaces the expression held by a Content element
 * when an `as` coercion is inserted. getAsApplier returns an object-level applier for object
 * types, a map-level applier for arrays of objects whose root expression is a BinaryFunction, and
 * null otherwise, so callers must handle null. Each applier must be initialized before
 * getExpression or apply is called, because initialize captures the state those two methods read.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.appliers;

import org.mule.tooling.dfl.dFL.As;
import org.mule.tooling.dfl.dFL.BinaryFunction;
import org.mule.tooling.dfl.dFL.ClojureOperator;
import org.mule.tooling.dfl.dFL.ClojureOperatorOrOrExpression;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingUtils;

public class FactoryAppliers {

	public static AsApplier getAsApplier(Content content, Expression rootExpression, IDFLType type) {
		if (MappingUtils.isObject(type)) {
			return new ObjectAsApplier(content);
		} else if (MappingUtils.isArrayOfObject(type) && rootExpression instanceof BinaryFunction) {
			return new MapAsApplier(content);
		}

		return null;
	}

	public static abstract class AsApplier {

		protected Content content;

		public AsApplier(Content content) {
			this.content = content;
		}

		public abstract void initialize();

		public abstract void apply(As expression);

		public abstract Expression getExpression();

	}

	private final static class ObjectAsApplier extends AsApplier {

		private Expression expression;

		public ObjectAsApplier(Content content) {
			super(content);
		}

		@Override
		public void initialize() {
			// Saves the current element and detaches it from the content, so until apply runs the
			// content holds no element and getExpression returns the saved one; before initialize
			// it returns null.
			expression = content.getElement();
			content.setElement(null);
		}

		@Override
		public void apply(As expression) {
			content.setElement(expression);
		}

		@Override
		public Expression getExpression() {
			return expression;
		}
	}

	private final static class MapAsApplier extends AsApplier {

		private ClojureOperatorOrOrExpression function;

		public MapAsApplier(Content content) {
			super(content);
		}

		@Override
		public void initialize() {
			Expression expression = content.getElement();
			// The cast assumes the content element is a BinaryFunction; any other element throws
			// ClassCastException here.
			BinaryFunction map = (BinaryFunction) expression;
			function = map.getFunction();
		}

		@Override
		public void apply(As expression) {
			// The function holds either an or-expression or a clojure operator, and whether the
			// or-expression is non-null decides which slot is replaced; getExpression reads the
			// same slot, so the two methods stay in step.
			Expression orExpression = function.getOrExpression();
			if (orExpression != null) {
				function.setOrExpression(expression);
			} else {
				ClojureOperator clojureOperator = function.getClojureOperator();
				clojureOperator.setExpression(expression);
			}
		}

		@Override
		public Expression getExpression() {
			Expression orExpression = function.getOrExpression();
			if (orExpression != null) {
				return orExpression;
			} else {
				ClojureOperator clojureOperator = function.getClojureOperator();
				return clojureOperator.getExpression();
			}
		}
	}

}
