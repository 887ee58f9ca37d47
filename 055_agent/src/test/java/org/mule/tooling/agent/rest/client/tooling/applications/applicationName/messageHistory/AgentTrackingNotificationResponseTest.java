/*
 * Checks, with JUnit 4 and Hamcrest, that AgentTrackingNotificationResponse behaves as a plain
 * holder: each setter stores what it is given and the matching getter returns it unchanged,
 * including null, empty lists and empty maps. A fresh response and two Mockito mocks are built
 * before every test, so no test sees values written by another. The toString tests confirm that
 * the text names the class and carries the string and timestamp values set on it. A final test
 * sets every property at once to show that no setter disturbs a neighbouring property.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationName.messageHistory;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.mockito.Mockito.mock;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.mule.tooling.event.model.EventModel;
import org.mule.tooling.event.model.component.location.ComponentLocation;

public class AgentTrackingNotificationResponseTest {

    /**
     * Rebuilt in setUp before each test; the two mocks only serve as distinct object instances to
     * store and read back, and no behaviour is stubbed on them.
     */
    private AgentTrackingNotificationResponse response;
    private EventModel mockEventModel;
    private ComponentLocation mockComponentLocation;

    /**
     * Runs before every test method, so each test starts from a response whose properties hold
     * only what the no-argument constructor leaves in them.
     */
    @Before
    public void setUp() {
        response = new AgentTrackingNotificationResponse();
        mockEventModel = mock(EventModel.class);
        mockComponentLocation = mock(ComponentLocation.class);
    }

    /**
     * Round-trip pattern repeated for each string property below: set a known value, then require
     * the getter to return an equal one.
     */
    @Test
    public void testApplicationGetterAndSetter() {
        // Arrange
        String application = "test-application";

        // Act
        response.setApplication(application);

        // Assert
        assertThat(response.getApplication(), is(equalTo(application)));
    }

    /**
     * Null is a legal input here: the setter must accept it without throwing, and the getter must
     * report null rather than a substituted default.
     */
    @Test
    public void testApplicationSetterWithNull() {
        // Act
        response.setApplication(null);

        // Assert
        assertThat(response.getApplication(), is(nullValue()));
    }

    /**
     * The timestamp is a primitive long, so assertThat boxes both sides and equalTo compares the
     * Long values numerically; 1234567890 still fits in an int, and the wider case is exercised in
     * testCompleteObjectCreation.
     */
    @Test
    public void testTimestampGetterAndSetter() {
        // Arrange
        long timestamp = 1234567890L;

        // Act
        response.setTimestamp(timestamp);

        // Assert
        assertThat(response.getTimestamp(), is(equalTo(timestamp)));
    }

    @Test
    public void testNotificationTypeGetterAndSetter() {
        // Arrange
        String notificationType = "PIPELINE_MESSAGE_NOTIFICATION";

        // Act
        response.setNotificationType(notificationType);

        // Assert
        assertThat(response.getNotificationType(), is(equalTo(notificationType)));
    }

    /**
     * Like the other null tests, this runs on a fresh response and checks that an explicit null
     * leaves the getter returning null.
     */
    @Test
    public void testNotificationTypeSetterWithNull() {
        // Act
        response.setNotificationType(null);

        // Assert
        assertThat(response.getNotificationType(), is(nullValue()));
    }

    @Test
    public void testPipelineTypeGetterAndSetter() {
        // Arrange
        String pipelineType = "FLOW";

        // Act
        response.setPipelineType(pipelineType);

        // Assert
        assertThat(response.getPipelineType(), is(equalTo(pipelineType)));
    }

    @Test
    public void testPipelineTypeSetterWithNull() {
        // Act
        response.setPipelineType(null);

        // Assert
        assertThat(response.getPipelineType(), is(nullValue()));
    }

    @Test
    public void testActionGetterAndSetter() {
        // Arrange
        String action = "START";

        // Act
        response.setAction(action);

        // Assert
        assertThat(response.getAction(), is(equalTo(action)));
    }

    @Test
    public void testActionSetterWithNull() {
        // Act
        response.setAction(null);

        // Assert
        assertThat(response.getAction(), is(nullValue()));
    }

    @Test
    public void testResourceIdentifierGetterAndSetter() {
        // Arrange
        String resourceIdentifier = "test-flow";

        // Act
        response.setResourceIdentifier(resourceIdentifier);

        // Assert
        assertThat(response.getResourceIdentifier(), is(equalTo(resourceIdentifier)));
    }

    @Test
    public void testResourceIdentifierSetterWithNull() {
        // Act
        response.setResourceIdentifier(null);

        // Assert
        assertThat(response.getResourceIdentifier(), is(nullValue()));
    }

    @Test
    public void testSourceGetterAndSetter() {
        // Arrange
        String source = "http:listener";

        // Act
        response.setSource(source);

        // Assert
        assertThat(response.getSource(), is(equalTo(source)));
    }

    @Test
    public void testSourceSetterWithNull() {
        // Act
        response.setSource(null);

        // Assert
        assertThat(response.getSource(), is(nullValue()));
    }

    /**
     * Mockito does not stub equals on a mock, so identity equality applies and this passes only
     * when the getter returns the very instance that was set.
     */
    @Test
    public void testComponentLocationGetterAndSetter() {
        // Act
        response.setComponentLocation(mockComponentLocation);

        // Assert
        assertThat(response.getComponentLocation(), is(equalTo(mockComponentLocation)));
    }

    @Test
    public void testComponentLocationSetterWithNull() {
        // Act
        response.setComponentLocation(null);

        // Assert
        assertThat(response.getComponentLocation(), is(nullValue()));
    }

    /**
     * Arrays.asList gives a fixed-size list whose equals compares element by element in order, so
     * the check holds for the stored list or any list with the same three strings in the same
     * order.
     */
    @Test
    public void testAnnotationsGetterAndSetter() {
        // Arrange
        List<String> annotations = Arrays.asList("annotation1", "annotation2", "annotation3");

        // Act
        response.setAnnotations(annotations);

        // Assert
        assertThat(response.getAnnotations(), is(equalTo(annotations)));
        // The size check pins the count to exactly three, so a getter that appended or dropped
        // entries would fail even if the equality matcher were changed.
        assertThat(response.getAnnotations().size(), is(equalTo(3)));
    }

    @Test
    public void testAnnotationsSetterWithNull() {
        // Act
        response.setAnnotations(null);

        // Assert
        assertThat(response.getAnnotations(), is(nullValue()));
    }

    /**
     * An empty list must come back as an empty list and not be turned into null; the notNullValue
     * check runs first so the size call that follows cannot throw.
     */
    @Test
    public void testAnnotationsSetterWithEmptyList() {
        // Arrange
        List<String> emptyAnnotations = Arrays.asList();

        // Act
        response.setAnnotations(emptyAnnotations);

        // Assert
        assertThat(response.getAnnotations(), is(notNullValue()));
        assertThat(response.getAnnotations().size(), is(equalTo(0)));
    }

    @Test
    public void testCorrelationIdGetterAndSetter() {
        // Arrange
        String correlationId = "correlation-123";

        // Act
        response.setCorrelationId(correlationId);

        // Assert
        assertThat(response.getCorrelationId(), is(equalTo(correlationId)));
    }

    @Test
    public void testCorrelationIdSetterWithNull() {
        // Act
        response.setCorrelationId(null);

        // Assert
        assertThat(response.getCorrelationId(), is(nullValue()));
    }

    @Test
    public void testTransactionIdGetterAndSetter() {
        // Arrange
        String transactionId = "transaction-456";

        // Act
        response.setTransactionId(transactionId);

        // Assert
        assertThat(response.getTransactionId(), is(equalTo(transactionId)));
    }

    @Test
    public void testTransactionIdSetterWithNull() {
        // Act
        response.setTransactionId(null);

        // Assert
        assertThat(response.getTransactionId(), is(nullValue()));
    }

    @Test
    public void testParentBranchIdGetterAndSetter() {
        // Arrange
        String parentBranchId = "parent-branch-789";

        // Act
        response.setParentBranchId(parentBranchId);

        // Assert
        assertThat(response.getParentBranchId(), is(equalTo(parentBranchId)));
    }

    @Test
    public void testParentBranchIdSetterWithNull() {
        // Act
        response.setParentBranchId(null);

        // Assert
        assertThat(response.getParentBranchId(), is(nullValue()));
    }

    @Test
    public void testBranchIdGetterAndSetter() {
        // Arrange
        String branchId = "branch-101";

        // Act
        response.setBranchId(branchId);

        // Assert
        assertThat(response.getBranchId(), is(equalTo(branchId)));
    }

    @Test
    public void testBranchIdSetterWithNull() {
        // Act
        response.setBranchId(null);

        // Assert
        assertThat(response.getBranchId(), is(nullValue()));
    }

    /**
     * HashMap equality ignores insertion order, so the whole-map check only needs the same two
     * key/value pairs to be present.
     */
    @Test
    public void testCustomEventPropertiesGetterAndSetter() {
        // Arrange
        Map<String, String> customEventProperties = new HashMap<>();
        customEventProperties.put("key1", "value1");
        customEventProperties.put("key2", "value2");

        // Act
        response.setCustomEventProperties(customEventProperties);

        // Assert
        assertThat(response.getCustomEventProperties(), is(equalTo(customEventProperties)));
        // The per-key lookups check that each value stays bound to its own key, for example that
        // key1 still maps to value1 and not to value2.
        assertThat(response.getCustomEventProperties().size(), is(equalTo(2)));
        assertThat(response.getCustomEventProperties().get("key1"), is(equalTo("value1")));
        assertThat(response.getCustomEventProperties().get("key2"), is(equalTo("value2")));
    }

    @Test
    public void testCustomEventPropertiesSetterWithNull() {
        // Act
        response.setCustomEventProperties(null);

        // Assert
        assertThat(response.getCustomEventProperties(), is(nullValue()));
    }

    /**
     * Same rule as for annotations: an empty map is kept as an empty map, and the non-null check
     * guards the size call that follows.
     */
    @Test
    public void testCustomEventPropertiesSetterWithEmptyMap() {
        // Arrange
        Map<String, String> emptyMap = new HashMap<>();

        // Act
        response.setCustomEventProperties(emptyMap);

        // Assert
        assertThat(response.getCustomEventProperties(), is(notNullValue()));
        assertThat(response.getCustomEventProperties().size(), is(equalTo(0)));
    }

    @Test
    public void testCustomEventNameGetterAndSetter() {
        // Arrange
        String customEventName = "custom-event";

        // Act
        response.setCustomEventName(customEventName);

        // Assert
        assertThat(response.getCustomEventName(), is(equalTo(customEventName)));
    }

    @Test
    public void testCustomEventNameSetterWithNull() {
        // Act
        response.setCustomEventName(null);

        // Assert
        assertThat(response.getCustomEventName(), is(nullValue()));
    }

    /**
     * As with the component location, the mock's identity equality means the getter must hand back
     * the same EventModel instance.
     */
    @Test
    public void testEventGetterAndSetter() {
        // Act
        response.setEvent(mockEventModel);

        // Assert
        assertThat(response.getEvent(), is(equalTo(mockEventModel)));
    }

    @Test
    public void testEventSetterWithNull() {
        // Act
        response.setEvent(null);

        // Assert
        assertThat(response.getEvent(), is(nullValue()));
    }

    /**
     * Fills every property, then checks the toString output by substring only: it must name the
     * class and contain each string value and the timestamp digits. Field labels, order and
     * separators are not fixed by these assertions.
     */
    @Test
    public void testToStringMethod() {
        // Arrange
        response.setApplication("test-app");
        response.setTimestamp(1234567890L);
        response.setNotificationType("PIPELINE_MESSAGE_NOTIFICATION");
        response.setPipelineType("FLOW");
        response.setAction("START");
        response.setResourceIdentifier("test-flow");
        response.setSource("http:listener");
        // The component location, annotations, custom properties and event are set so toString has
        // to handle them, though no assertion below looks for their text.
        response.setComponentLocation(mockComponentLocation);
        response.setAnnotations(Arrays.asList("annotation1", "annotation2"));
        response.setCorrelationId("correlation-123");
        response.setTransactionId("transaction-456");
        response.setParentBranchId("parent-branch-789");
        response.setBranchId("branch-101");
        Map<String, String> customEventProperties = new HashMap<>();
        customEventProperties.put("key1", "value1");
        response.setCustomEventProperties(customEventProperties);
        response.setCustomEventName("custom-event");
        response.setEvent(mockEventModel);

        // Act
        String toStringResult = response.toString();

        // Assert
        assertThat(toStringResult, is(notNullValue()));
        assertThat(toStringResult, containsString("AgentTrackingNotificationResponse"));
        assertThat(toStringResult, containsString("test-app"));
        // The long 1234567890 must appear in the text as its plain decimal digits.
        assertThat(toStringResult, containsString("1234567890"));
        assertThat(toStringResult, containsString("PIPELINE_MESSAGE_NOTIFICATION"));
        // FLOW appears in no other value set here, so this match can only come from the pipeline
        // type; the lower-case test-flow does not satisfy it because containsString is
        // case-sensitive.
        assertThat(toStringResult, containsString("FLOW"));
        assertThat(toStringResult, containsString("START"));
        assertThat(toStringResult, containsString("test-flow"));
        assertThat(toStringResult, containsString("http:listener"));
        assertThat(toStringResult, containsString("correlation-123"));
        assertThat(toStringResult, containsString("transaction-456"));
        assertThat(toStringResult, containsString("parent-branch-789"));
        assertThat(toStringResult, containsString("branch-101"));
        assertThat(toStringResult, containsString("custom-event"));
    }

    /**
     * Calls toString on a response with no setter called, so every property holds whatever the
     * constructor left; the test requires that this neither throws nor loses the class name.
     */
    @Test
    public void testToStringMethodWithNullValues() {
        // Act
        String toStringResult = response.toString();

        // Assert
        assertThat(toStringResult, is(notNullValue()));
        assertThat(toStringResult, containsString("AgentTrackingNotificationResponse"));
    }

    /**
     * Empty strings and empty collections stand in for null here, and the output must still name
     * the class; the timestamp, component location and event keep their initial values.
     */
    @Test
    public void testToStringMethodWithEmptyValues() {
        // Arrange
        response.setApplication("");
        response.setNotificationType("");
        response.setPipelineType("");
        response.setAction("");
        response.setResourceIdentifier("");
        response.setSource("");
        response.setCorrelationId("");
        response.setTransactionId("");
        response.setParentBranchId("");
        response.setBranchId("");
        response.setCustomEventName("");
        response.setAnnotations(Arrays.asList());
        response.setCustomEventProperties(new HashMap<>());

        // Act
        String toStringResult = response.toString();

        // Assert
        assertThat(toStringResult, is(notNullValue()));
        assertThat(toStringResult, containsString("AgentTrackingNotificationResponse"));
    }

    /**
     * Sets all sixteen properties on one instance and reads each back. A setter that also
     * overwrote some other property would go unnoticed by the single-property tests above but
     * shows up as a mismatch here.
     */
    @Test
    public void testCompleteObjectCreation() {
        // Arrange
        String application = "complete-test-app";
        // 9876543210 exceeds Integer.MAX_VALUE (2147483647), so this round-trip holds only if the
        // timestamp keeps its full long range through setter and getter.
        long timestamp = 9876543210L;
        String notificationType = "COMPLETE_NOTIFICATION";
        String pipelineType = "SUB_FLOW";
        String action = "END";
        String resourceIdentifier = "complete-flow";
        String source = "complete:source";
        List<String> annotations = Arrays.asList("complete1", "complete2", "complete3");
        String correlationId = "complete-correlation";
        String transactionId = "complete-transaction";
        String parentBranchId = "complete-parent-branch";
        String branchId = "complete-branch";
        Map<String, String> customEventProperties = new HashMap<>();
        customEventProperties.put("completeKey", "completeValue");
        String customEventName = "complete-custom-event";

        // Act
        response.setApplication(application);
        response.setTimestamp(timestamp);
        response.setNotificationType(notificationType);
        response.setPipelineType(pipelineType);
        response.setAction(action);
        response.setResourceIdentifier(resourceIdentifier);
        response.setSource(source);
        response.setComponentLocation(mockComponentLocation);
        response.setAnnotations(annotations);
        response.setCorrelationId(correlationId);
        response.setTransactionId(transactionId);
        response.setParentBranchId(parentBranchId);
        response.setBranchId(branchId);
        response.setCustomEventProperties(customEventProperties);
        response.setCustomEventName(customEventName);
        response.setEvent(mockEventModel);

        // Assert
        assertThat(response.getApplication(), is(equalTo(application)));
        assertThat(response.getTimestamp(), is(equalTo(timestamp)));
        assertThat(response.getNotificationType(), is(equalTo(notificationType)));
        assertThat(response.getPipelineType(), is(equalTo(pipelineType)));
        assertThat(response.getAction(), is(equalTo(action)));
        assertThat(response.getResourceIdentifier(), is(equalTo(resourceIdentifier)));
        assertThat(response.getSource(), is(equalTo(source)));
        assertThat(response.getComponentLocation(), is(equalTo(mockComponentLocation)));
        assertThat(response.getAnnotations(), is(equalTo(annotations)));
        assertThat(response.getCorrelationId(), is(equalTo(correlationId)));
        assertThat(response.getTransactionId(), is(equalTo(transactionId)));
        assertThat(response.getParentBranchId(), is(equalTo(parentBranchId)));
        assertThat(response.getBranchId(), is(equalTo(branchId)));
        assertThat(response.getCustomEventProperties(), is(equalTo(customEventProperties)));
        assertThat(response.getCustomEventName(), is(equalTo(customEventName)));
        assertThat(response.getEvent(), is(equalTo(mockEventModel)));
    }
}
