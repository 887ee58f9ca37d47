/*
 * Builds one child node per variable name found in either the actual or the expected ObjectType of
 * a pair. Each child's model pairs that variable's actual and expected types, with
 * MetadataFactory.undefined() filling the missing side, and the child uses a
 * ComparableMetadataTypeGraphicalChildrenProvider for deeper levels.
 */
package org.mule.tooling.messageflow.metadata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.metadata.datasense.MetadataPair;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class MetadataVariablesGraphicalChildrenProvider
		implements IGraphicalChildrenProvider<MetadataPair<ObjectType, ObjectType>> {
	@Override
	public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<MetadataPair<ObjectType, ObjectType>> parent) {
		List<GraphicalTreeNode<?>> children = new ArrayList<>();
		MetadataPair<ObjectType, ObjectType> variablesMetadataPair = parent.getModel();
		ObjectType actualVariables = variablesMetadataPair.getActual();
		ObjectType expectedVariables = variablesMetadataPair.getExpected();

		// Actual fields come first in the concatenation, so order is actual fields then
		// expected-only ones; for example actual {a, b} and expected {b, c} give a, b, c.
		List<ObjectFieldType> variables = Stream
				.concat(actualVariables.getFields().stream(), expectedVariables.getFields().stream())
				.filter(distinctByKey(field -> field.getKey().getName())).collect(Collectors.toList());

		for (ObjectFieldType variable : variables) {
			// The lookups below use only the local part of the key's name.
			String name = variable.getKey().getName().getLocalPart();

			Optional<ObjectFieldType> maybeActualVariable = actualVariables.getFieldByName(name);
			Optional<ObjectFieldType> maybeExpectedVariable = expectedVariables.getFieldByName(name);

			// In the example, a gets undefined on the expected side and c gets undefined on the
			// actual side.
			MetadataType actualVariable = maybeActualVariable.isPresent() ? maybeActualVariable.get().getValue()
					: MetadataFactory.undefined();
			MetadataType expectedVariable = maybeExpectedVariable.isPresent() ? maybeExpectedVariable.get().getValue()
					: MetadataFactory.undefined();

			MetadataPair<MetadataType, MetadataType> variableMetadataPair = new MetadataPair<>(actualVariable,
					expectedVariable);

			children
					.add(new GraphicalTreeNode<>(name, name, variableMetadataPair,
							new ComparableMetadataTypeGraphicalChildrenProvider()));
		}
		return children;
	}

	/**
	 * Each call returns a predicate with its own set, so it must be created once per stream;
	 * set.add returns false for a key already seen, so only the first element with each key
	 * passes.
	 */
	public <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
		Set<Object> seen = new HashSet<>();
		return t -> seen.add(keyExtractor.apply(t));
	}
}
