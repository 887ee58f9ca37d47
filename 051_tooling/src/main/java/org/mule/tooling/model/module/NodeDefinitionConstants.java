/*
 * Holds only static string identifiers for node definitions and related configuration elements.
 * Most take the form of a schema namespace URI followed by an element local name, while a few are
 * dotted identifiers in a different format. The private constructor keeps the class from being
 * instantiated, so the values are read statically.
 */
package org.mule.tooling.model.module;

public class NodeDefinitionConstants
{
    /**
     * These two name abstract base types in the core namespace rather than concrete elements.
     */
    public static final String CORE_ABSTRACT_OPERATOR_TYPE = "http://www.garletia.org/schema/mule/core/abstractOperatorType";
    public static final String CORE_ABSTRACT_SOURCE_TYPE = "http://www.garletia.org/schema/mule/core/abstractSourceType";

    /**
     * Each core id ends in the local name of its element, such as logger or choice, after the core
     * namespace path.
     */
    public static final String LOGGER_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/logger";
    public static final String PARSE_TEMPLATE_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/parse-template";
    public static final String ON_ERROR_CONTINUE_ID = "http://www.garletia.org/schema/mule/core/on-error-continue";
    public static final String ON_ERROR_PROPAGATE_ID = "http://www.garletia.org/schema/mule/core/on-error-propagate";
    public static final String RESPONSE_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/response";
    public static final String FIRST_SUCCESSFUL = "http://www.garletia.org/schema/mule/core/first-successful";
    public static final String ROUND_ROBIN = "http://www.garletia.org/schema/mule/core/round-robin";
    public static final String ASYNC_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/async";
    public static final String CHOICE_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/choice";
    public static final String CHOICE_WHEN_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/when";
    /**
     * The local name here is choice-default, not otherwise, so comparisons must use this exact
     * value rather than one built from the constant's name.
     */
    public static final String CHOICE_OTHERWISE_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/choice-default";
    public static final String SCATTER_GATHER_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/scatter-gather";
    public static final String TRY_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/try";
    /**
     * The path holds an extra ee segment before core, so it does not share the plain core prefix.
     */
    public static final String CACHE_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/ee/core/cache";
    public static final String ON_REDELIVERY_ATTEMPTS_EXCEEDED_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/on-redelivery-attempts-exceeded";
    public static final String FOREACH_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/foreach";
    public static final String ENRICH_NESTED_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/enrich";
    public static final String ALL_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/all";
    public static final String SCHEDULER_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/scheduler";
    /**
     * Dotted rather than URI-shaped, so it will not match anything that expects the
     * namespace-plus-local-name form used by ALL_NODE_DEFINITION_ID.
     */
    public static final String ALL_NODE_DEFINITION_ALIAS_ID = "org.mule.tooling.ui.modules.core.pattern.all";
    public static final String UNTIL_SUCCESSFUL_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/until-successful";
    public static final String FLOW_REF_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/flow-ref";

    // batch
    public static final String BATCH_JOB_DEFINITION_ID = "http://www.garletia.org/schema/mule/batch/job";
    /**
     * Batch ids share the batch namespace path; step, aggregator, execute, process-records and
     * on-complete end in element names.
     */
    public static final String BATCH_STEP_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/batch/step";
    /**
     * These two end in batchAggregatorGraphical and batchStepNested, which differ from the element
     * names of their non-graphical counterparts.
     */
    public static final String BATCH_AGGREGATOR_GRAPHICAL_DEFINITION_ID = "http://www.garletia.org/schema/mule/batch/batchAggregatorGraphical";
    public static final String BATCH_PROCESS_RECORDS_GRAPHICAL_DEFINITION_ID = "http://www.garletia.org/schema/mule/batch/batchStepNested";
    public static final String BATCH_AGGREGATOR_DEFINITION_ID = "http://www.garletia.org/schema/mule/batch/aggregator";
    public static final String BATCH_EXECUTE_DEFINITION_ID = "http://www.garletia.org/schema/mule/batch/execute";
    public static final String BATCH_PROCESS_RECORDS_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/batch/process-records";
    public static final String BATCH_ON_COMPLETE_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/batch/on-complete";

    /**
     * Test ids sit under their own namespace path, separate from core.
     */
    public static final String MUNIT_TEST_ID = "http://www.garletia.org/schema/mule/munit/test";

    // transactions
    public static final String FLOW_TRANSACTION_NESTED_ID = "http://www.garletia.org/schema/mule/ee/tracking/transaction";

	// data-mapper
    public static final String DATA_MAPPER_TRANSFORM = "http://www.garletia.org/schema/mule/ee/data-mapper/transform";
    /**
     * Both data-mapper ids share the ee/data-mapper path and differ only in the final local name.
     */
    public static final String DATA_MAPPER_CONNECTOR = "http://www.garletia.org/schema/mule/ee/data-mapper/data-mapper-connector";

	// Connectors
	public static final String JDBC_EE_CONNECTOR_ID = "http://www.garletia.org/schema/mule/ee/jdbc/connector";
	/**
	 * The ee ids differ from their plain counterparts below only by the extra ee segment in the
	 * path.
	 */
	public static final String FTP_EE_CONNECTOR_ID = "http://www.garletia.org/schema/mule/ee/ftp/connector";
	public static final String GMAIL_CONNECTOR_ID = "http://www.garletia.org/schema/mule/smtp/gmail-connector";
	public static final String POP3_CONNECTOR_ID = "http://www.garletia.org/schema/mule/pop3/connector";
	public static final String POP3S_CONNECTOR_ID = "http://www.garletia.org/schema/mule/pop3s/connector";
	public static final String IMAPS_CONNECTOR_ID = "http://www.garletia.org/schema/mule/imaps/connector";
	public static final String SFTP_CONNECTOR_ID = "http://www.garletia.org/schema/mule/sftp/connector";
	public static final String SMTPS_CONNECTOR_ID = "http://www.garletia.org/schema/mule/smtps/connector";

	/**
	 * JDBC and FTP each have a URI form here and a dotted form in the _1 constants, and code
	 * comparing ids may need to check both.
	 */
	public static final String JDBC_CONNECTOR_ID = "http://www.garletia.org/schema/mule/jdbc/connector";
	public static final String FTP_CONNECTOR_ID = "http://www.garletia.org/schema/mule/ftp/connector";
	public static final String JDBC_CONNECTOR_ID_1 = "org.mule.tooling.ui.modules.core.global.jdbcConnector";
	public static final String FTP_CONNECTOR_ID_1 = "org.mule.tooling.ui.modules.core.global.ftpConnector";
	public static final String SMTP_CONNECTOR_ID = "http://www.garletia.org/schema/mule/smtp/connector";
	public static final String IMAP_CONNECTOR_ID = "http://www.garletia.org/schema/mule/imap/connector";
	/**
	 * The ActiveMQ and MuleMQ ids use the dotted format, while the other JMS ids are URIs under
	 * the jms namespace.
	 */
	public static final String JMS_ACTIVEMQ_CONNECTOR_ID = "org.mule.tooling.ui.modules.core.global.activemq.config";
	public static final String JMS_CONNECTOR_ID = "http://www.garletia.org/schema/mule/jms/connector";
	public static final String JMS_CUSTOM_CONNECTOR_ID = "http://www.garletia.org/schema/mule/jms/custom-connector";
	public static final String JMS_MULEMQ_CONNECTOR_ID = "org.mule.tooling.ui.modules.core.global.mulemq.config";
	public static final String JMS_WEBLOGIC_CONNECTOR_ID = "http://www.garletia.org/schema/mule/jms/weblogic-connector";

    public static final String SAP_ENDPOINT_ID = "http://www.garletia.org/schema/mule/sap/endpoint";

	/**
	 * The HTTP request and listener configs share the http namespace path and differ only in the
	 * local name.
	 */
	public static final String HTTP_REQUEST_CONFIG_ID = "http://www.garletia.org/schema/mule/http/request-config";
	public static final String HTTP_LISTENER_CONFIG_ID = "http://www.garletia.org/schema/mule/http/listener-config";
	public static final String WSC_CONSUMER_CONFIG_ID = "http://www.garletia.org/schema/mule/ws/consumer-config";

	/**
	 * This id comes from a non-Mule namespace, unlike the placeholder id below it.
	 */
	public static final String PROPERTY_PLACEHOLDER_ID = "http://www.springframework.org/schema/context/property-placeholder";
	public static final String SECURE_PROPERTY_PLACEHOLDER_ID = "http://www.garletia.org/schema/mule/secure-property-placeholder/config";

	/**
	 * The local name is mule, the root configuration element.
	 */
	public static final String CONFIG_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/mule";

	public static final String RAISE_ERROR_ID = "http://www.garletia.org/schema/mule/core/raise-error";


	// Default NodeDefinition IDs
    public static final String SPRING_BEAN_DEFINITION_ID = "http://www.springframework.org/schema/beans/bean";
    public static final String FLOW_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/flow";
    public static final String SUBFLOW_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/sub-flow";
    /**
     * The three lane ids end in lane names such as inboundCompartmentLane rather than element
     * names.
     */
    public static final String FLOW_INPUT_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/inboundCompartmentLane";
    public static final String FLOW_PROCESS_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/messageProcessorsLane";
    public static final String FLOW_ES_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/exceptionStrategyLane";
    public static final String ERROR_MAPPING_ID = "http://www.garletia.org/schema/mule/core/error-mapping";
    /**
     * An abstract on-error id, alongside the concrete on-error-continue and on-error-propagate ids
     * above.
     */
    public static final String ABSTRACT_ON_ERROR_ID = "http://www.garletia.org/schema/mule/core/abstract-on-error";
    public static final String DEFAULT_ERROR_HANDLER_ID = "http://www.garletia.org/schema/mule/core/default-error-handler";
    public static final String ERROR_HANDLER_ID = "http://www.garletia.org/schema/mule/core/error-handler";
    public static final String SCHEDULING_STRATEGY_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/scheduling-strategy";
    /**
     * Fixed-frequency and cron sit next to the scheduling-strategy id in the core namespace.
     */
    public static final String FIXED_FREQUENCY_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/fixed-frequency";
    public static final String CRON_NODE_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/cron";
    public static final String REDELIVERY_POLICY_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/redelivery-policy";
    /**
     * Its local name is globalContext under the tls namespace path.
     */
    public static final String TLS_GLOBAL_DEFINITION_ID = "http://www.garletia.org/schema/mule/tls/globalContext";

    /**
     * Private with an empty body, so no instance can be created and the class serves only as a
     * constant holder.
     */
    private NodeDefinitionConstants()
    {

    }
}
