/*
 * Builds GraphQL query strings for the asset graph service. A query is either a paged search by
 * term and asset types, or a lookup of one asset by group and artifact coordinates. Settings are
 * gathered through the nested Builder, which writes into a single instance and hands it back from
 * build(). getQuery then uses the coordinate lookup when both groupId and artifactId are set,
 * otherwise the search when a term is set, and otherwise returns an empty string. Both paths pass
 * lambdas to ExchangeSchema.query that declare each requested field, with the addAttributes and
 * addDependencies flags trimming the selections.
 */
package org.mule.tooling.exchange.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.exchange.client.GraphServiceClient.AssetType;
import org.mule.tooling.exchange.client.internal.ExchangeSchema;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.AttributeSearchField;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.ExchangeGraphQuery;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.Status;

public class GraphServiceQueryBuilder {

	/**
	 * Starting value of resultsLimit; getQuery does not read resultsLimit but takes offset and
	 * limit as its own arguments, so callers are expected to pass this value in themselves.
	 */
	public static final  int DEFAULT_LIMIT = 250;

	/**
	 * Pattern for the Java-support attribute key, filled with the normalized major version, e.g.
	 * "8" gives "is-java-8-supported".
	 */
	private static final String JAVA_SUPPORTED_ATTRIBUTE = "is-java-%s-supported";

	private int resultsLimit = DEFAULT_LIMIT;
	private boolean includeSnapshots = false;
	private boolean latestVersionOnly;
	private boolean addAttributes = true;
	private boolean addDependencies = true;
	private AssetType[] assetTypes;

	private String searchTerm;
	private String groupId;
	private String artifactId;
	private String version;

	/**
	 * Null means no JVM filter; only filterBySupportedJVM sets it, and only for a non-empty
	 * version string.
	 */
	private AttributeSearchField javaSupportedAttribute = null;

	/**
	 * Private so that instances come only from create() and the Builder.
	 */
	private GraphServiceQueryBuilder() {}

	public static Builder create() {
		return new Builder();
	}

	public int getResultsLimit() {
		return resultsLimit;
	}

	/**
	 * Offset and limit only reach the search path; the coordinate lookup ignores them. A null
	 * assetTypes array becomes an empty list so the argument builders can call isEmpty and
	 * contains without null checks.
	 */
	public String getQuery(int offset, int limit) {
		String query = "";
		List<AssetType> list = assetTypes == null ? Collections.emptyList() : Arrays.asList(assetTypes);

		if (hasCoordinates()) {
			query = getAssetCoordinatesQuery(groupId, artifactId, version, latestVersionOnly, includeSnapshots, list,
					describeAssetDetailsQueryFields());
		} else if (searchTerm != null) {
			query = getAssetQuery(searchTerm, list, offset, limit, includeSnapshots);
		}

		return query;
	}



	/**
	 * Version is not required here, so a lookup can run without one; coordinates win over a search
	 * term when both are set.
	 */
	public boolean hasCoordinates() {
		if (groupId != null && artifactId != null) {
			return true;
		}

		return false;
	}

	/**
	 * Search path: the arguments come from describeAssetsQueryArguments and the selected fields
	 * from describeAssetQueryFields, rendered to a string by the schema object.
	 */
	private String getAssetQuery(String searchTerm, List<AssetType> assetTypes, int offset, int limit,
			Boolean includeSnapshots) {
		final String graphqlQueryString = ExchangeSchema
				.query(query -> query.assets(args -> describeAssetsQueryArguments(args, searchTerm, assetTypes, offset,
						limit, includeSnapshots), asset -> describeAssetQueryFields().accept(asset)))
				.toString();

		return graphqlQueryString;
	}

	private String getAssetCoordinatesQuery(String groupId, String artifactId, String version,
	                                        Boolean lastestVersionOnly, Boolean includeSnapshots, List<AssetType> assetTypes,
	                                        Consumer<ExchangeSchema.AssetDetailsQuery> assetQueryConsumer) {

		final String graphqlQueryString = ExchangeSchema
				.query(query -> query.asset(groupId, artifactId,
						argsDef -> describeCoordinatesQueryArguments(argsDef, groupId, artifactId, version,
								lastestVersionOnly, includeSnapshots),
						queryDef -> assetQueryConsumer.accept(queryDef)))
				.toString();

		// Drop every generated '__typename' field and put one back only inside the custom fields.
		return graphqlQueryString.replace("__typename,", "") //
				.replace("CustomField{", "CustomField{__typename,");
	}

	/**
	 * Passes the version through as given, which is null when the two-argument withCoordinates was
	 * used. It then limits statuses, e.g. includeSnapshots false gives [PUBLISHED, DEPRECATED] and
	 * true adds DEVELOPMENT.
	 */
	private ExchangeGraphQuery.AssetArguments describeCoordinatesQueryArguments(ExchangeGraphQuery.AssetArguments args, String groupId,
	                                                                            String artifactId, String version, Boolean lastestVersionOnly, boolean includeSnapshots) {
		args.version(version);

		// Copied into an ArrayList because the list from Arrays.asList is fixed-size and remove
		// would throw UnsupportedOperationException.
		List<Status> statusFilter = new ArrayList<>(Arrays.asList(Status.PUBLISHED, Status.DEPRECATED, Status.DEVELOPMENT));

		if (!includeSnapshots) {
			statusFilter.remove(Status.DEVELOPMENT);
		}

		args.status(statusFilter);

		return args;
	}

	/**
	 * Field set for search results; unlike the detail path it always selects attributes, whatever
	 * addAttributes says.
	 */
	private Consumer<ExchangeSchema.AssetQuery> describeAssetQueryFields() {
		return asset -> {
			describeAssetFields().accept(asset);
		};
	}

	private Consumer<ExchangeSchema.AssetQuery> describeAssetFields() {
		return asset -> {
			asset.name();
			asset.type();
			asset.assetId();
			asset.groupId();
			asset.version();
			asset.description();
			asset.organizationId();
			asset.status();
			asset.labels();
			asset.attributes(attribute -> {
				attribute.key();
				attribute.value();
			});
		};
	}

	/**
	 * Detail selection: the base detail fields, dependencies only when addDependencies is set, and
	 * the other versions of the asset every time.
	 */
	private Consumer<ExchangeSchema.AssetDetailsQuery> describeAssetDetailsQueryFields() {
		return asset -> {
			describeAssetDetailsFields().accept(asset);

			if (addDependencies) {
				asset.dependencies(dependencies -> describeDependencyQueryFields().accept(dependencies));
			}

			asset.otherVersions(otherVersions -> describeOtherVersionsQueryFields().accept(otherVersions));
		};
	}

	/**
	 * Besides the basic fields this selects categories and custom fields. Each custom field kind
	 * is requested through its own branch with its key and typed value, and
	 * getAssetCoordinatesQuery adds __typename back inside these so the kind can be told apart.
	 */
	private Consumer<ExchangeSchema.AssetDetailsQuery> describeAssetDetailsFields() {
		return asset -> {
			asset.name();
			asset.type();
			asset.assetId();
			asset.groupId();
			asset.version();
			asset.description();
			asset.organizationId();
			asset.status();
			asset.labels();
			asset.categories(category -> {
				category.key();
				category.value();
			});
			asset.customFields(customField -> {
				customField.onDateCustomField(dateCustomField -> {
					dateCustomField.key();
					dateCustomField.dateValue();
				});
				customField.onEnumCustomField(enumCustomField -> {
					enumCustomField.key();
					enumCustomField.enumValue();
				});
				customField.onNumericCustomField(numericCustomField -> {
					numericCustomField.key();
					numericCustomField.numberValue();
				});
				customField.onTextCustomField(textCustomField -> {
					textCustomField.key();
					textCustomField.textValue();
				});
				customField.onNumericListCustomField(numericListCustomField -> {
					numericListCustomField.key();
					numericListCustomField.numberListValue();
				});
				customField.onTextListCustomField(textListCustomField -> {
					textListCustomField.key();
					textListCustomField.textListValue();
				});
			});

			if (addAttributes) {
				asset.attributes(attribute -> {
					attribute.key();
					attribute.value();
				});
			}
		};
	}

	/**
	 * Dependencies get only the basic identifying fields, with no labels or attributes.
	 */
	private Consumer<ExchangeSchema.dependencyQuery> describeDependencyQueryFields() {
		return asset -> {
			asset.name();
			asset.type();
			asset.assetId();
			asset.groupId();
			asset.version();
			asset.description();
			asset.organizationId();
			asset.status();
		};
	}

	/**
	 * Other versions honour the same attribute and dependency flags as the main asset.
	 */
	private Consumer<ExchangeSchema.extendedAssetSchemaQuery> describeOtherVersionsQueryFields() {
		return asset -> {
			asset.name();
			asset.type();
			asset.assetId();
			asset.groupId();
			asset.version();
			asset.description();
			asset.organizationId();
			asset.status();
			asset.labels();

			if (addAttributes) {
				asset.attributes(attribute -> {
					attribute.key();
					attribute.value();
				});
			}
			if (addDependencies) {
				asset.dependencies(dependencies -> describeDependencyQueryFields().accept(dependencies));
			}
		};
	}


	/**
	 * Optional arguments are added only when they carry something: types when the list is
	 * non-empty, the term when non-empty, and includeSnapshots only when true. Offset and limit
	 * are always sent, and latestVersionsOnly is always true on this path.
	 */
	private ExchangeGraphQuery.AssetsArguments describeAssetsQueryArguments(
			ExchangeGraphQuery.AssetsArguments args, String searchTerm, List<AssetType> assetTypes, int offset, int limit,
			Boolean includeSnapshots ) {
		if (!assetTypes.isEmpty()) {
			args.types(assetTypes.stream().map(type -> type.getQueryValue())
					.collect(Collectors.toList()));
		}
		if (!searchTerm.isEmpty()) {
			args.searchTerm(searchTerm);
		}

		args.offset(offset);
		args.limit(limit);

		if (includeSnapshots) {
			args.includeSnapshots(includeSnapshots);
		}

		args.latestVersionsOnly(true);

		List<AttributeSearchField> attributes = new ArrayList<>();
		// The Java filter applies only when EXTENSION is among the requested types, so a search
		// without types or without EXTENSION ignores it.
		if (javaSupportedAttribute != null && assetTypes.contains(AssetType.EXTENSION)) {
			attributes.add(javaSupportedAttribute);
		}

		if (!attributes.isEmpty()) {
			args.attributes(attributes);
		}

		return args;
	}

	/**
	 * Each setter writes straight into one shared instance, so calls made after build() still
	 * change the object that build() returned.
	 */
	public static class Builder {

		private GraphServiceQueryBuilder instance = new GraphServiceQueryBuilder();

		private Builder() {
		}

		public Builder resultsLimit(int resultsLimit) {
			this.instance.resultsLimit = resultsLimit;
			return this;
		}

		public Builder includeSnapshots(boolean includeSnapshots) {
			this.instance.includeSnapshots = includeSnapshots;
			return this;
		}

		public Builder latestVersionOnly(boolean latestVersionOnly) {
			this.instance.latestVersionOnly = latestVersionOnly;
			return this;
		}

		public Builder withSearchTerm(String searchTerm) {
			this.instance.searchTerm = searchTerm;
			return this;
		}

		/**
		 * Leaves version untouched, so it stays null unless set earlier through the three-argument
		 * form.
		 */
		public Builder withCoordinates(String groupId, String artifactId) {
			this.instance.groupId = groupId;
			this.instance.artifactId = artifactId;
			return this;
		}

		public Builder withCoordinates(String groupId, String artifactId, String version) {
			this.instance.groupId = groupId;
			this.instance.artifactId = artifactId;
			this.instance.version = version;
			return this;
		}

		/**
		 * The array is stored as given; calling it with no types yields an empty array and so no
		 * type filter.
		 */
		public Builder withAssetTypes(AssetType... assetTypes) {
			this.instance.assetTypes = assetTypes;
			return this;
		}

		public Builder ignoreAttributes() {
			this.instance.addAttributes = false;
			return this;
		}

		public Builder ignoreDependencies() {
			this.instance.addDependencies = false;
			return this;
		}

		/**
		 * Reads the Java version of the current design project. If the lookup throws CoreException
		 * or NullPointerException, the builder returns with no filter set.
		 */
		public Builder filterBySupportedJVM() {
			final IMuleProject currentProject = MuleCorePlugin.getDesignContext().getMuleProject();

			String javaVersion = "";

			try {
				javaVersion = ProjectClasspathUtils.getJavaVersion(currentProject.getJavaProject());
			} catch (CoreException | NullPointerException e) {
				return this;
			}

			if (!javaVersion.isEmpty()) {
				// Normalizes the version to its major number: "1.8.0_292" gives "8" and "11.0.2"
				// gives "11" from its first two characters.
				javaVersion = javaVersion.startsWith("1.8") ? "8" : javaVersion.substring(0, 2);

				this.instance.javaSupportedAttribute = new AttributeSearchField(String.format(JAVA_SUPPORTED_ATTRIBUTE, javaVersion));
				this.instance.javaSupportedAttribute.setValue("true");
			}

			return this;
		}

		/**
		 * Same normalization as the project-based overload but on a caller-supplied string; an
		 * empty string leaves any earlier filter in place.
		 */
		public Builder filterBySupportedJVM(String javaVersion) {
			if (!javaVersion.isEmpty()) {
				javaVersion = javaVersion.startsWith("1.8") ? "8" : javaVersion.substring(0, 2);

				this.instance.javaSupportedAttribute = new AttributeSearchField(String.format(JAVA_SUPPORTED_ATTRIBUTE, javaVersion));
				this.instance.javaSupportedAttribute.setValue("true");
			}

			return this;
		}

		/**
		 * Returns the instance the setters wrote to, not a copy.
		 */
		public GraphServiceQueryBuilder build() {
			return instance;
		}
	}
}
