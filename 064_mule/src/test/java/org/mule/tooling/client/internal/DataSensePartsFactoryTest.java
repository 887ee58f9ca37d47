/*
 * Exercises the conversion of DataSense API objects (info, component info, element info,
 * notifications and notification types) into the tooling client's DTO types of the same names.
 * Before each test, setUp builds a fresh factory, replaces its extensionModelPartsFactory field
 * with a mock through reflection, and stubs the shared location, message and identifier mocks. A
 * per-scenario helper then stubs the input mocks. The test next either calls the public
 * Optional-taking converters directly or reaches the other conversion methods through the
 * reflection helpers at the end. Stubs must be in place before conversion runs, and a later
 * when(...) on the same call replaces an earlier one.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasenseapi.api.DataSenseComponentInfo;
import org.mule.datasenseapi.api.DataSenseElementInfo;
import org.mule.datasenseapi.api.DataSenseInfo;
import org.mule.datasenseapi.api.notifications.DataSenseNotification;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.TypedComponentIdentifier;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.component.location.LocationPart;
import org.mule.runtime.api.i18n.I18nMessage;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.api.metadata.resolving.MetadataComponent;
import org.mule.tooling.client.api.datasense.DataSenseNotificationType;

/**
 * Unit tests for DataSensePartsFactory class.
 * 
 * This test suite covers the conversion methods including:
 * - DataSenseInfo conversion
 * - DataSenseComponentInfo conversion
 * - DataSenseNotification conversion
 * - DataSenseNotificationType conversion for all enum values
 * - DataSenseElementInfo conversion
 * - Null and empty value handling
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class DataSensePartsFactoryTest {

    /**
     * Swapped into the factory in setUp. Every DataSenseInfo and component-info setup stubs its
     * toOperationModelDTO and toSourceModelDTO to return null, and pairs those returns with empty
     * operation and source model Optionals.
     */
    @Mock
    private ExtensionModelPartsFactory mockExtensionModelPartsFactory;

    /**
     * Input to the public toDataSenseInfoDTO tests. The setup helpers decide which of its Optional
     * getters are present, and its global and function bindings stay null unless a helper re-stubs
     * them.
     */
    @Mock
    private DataSenseInfo mockDataSenseInfo;

    /**
     * Input to the toDataSenseComponentInfoDTO tests. Only its operation model, source model,
     * messages and notifications are stubbed.
     */
    @Mock
    private DataSenseComponentInfo mockDataSenseComponentInfo;

    /**
     * Shared element info. It is converted directly through invokeToDataSenseElementInfoDTO and
     * also appears as the map value in the component-info-by-path setups, so both paths read the
     * same stubs.
     */
    @Mock
    private DataSenseElementInfo mockDataSenseElementInfo;

    /**
     * Shared notification mock stubbed by several helpers. The last when(...) for a getter wins,
     * so setupNotificationWithComponentLocation can start from the minimal stubs and then give it
     * a location.
     */
    @Mock
    private DataSenseNotification mockDataSenseNotification;

    /**
     * Stubbed only in setupNotificationWithComponentLocation, where it supplies a location string,
     * a typed identifier, one part, a file name and a line.
     */
    @Mock
    private ComponentLocation mockComponentLocation;

    @Mock
    private ComponentIdentifier mockComponentIdentifier;

    /**
     * Its path "testPath" and typed identifier are stubbed in setupCommonMocks, so it is ready
     * before any test lists it as a location part.
     */
    @Mock
    private LocationPart mockLocationPart;

    /**
     * Reused as both message and reason of the notifications. Its text "Test message", code 123
     * and two args all come from setupCommonMocks.
     */
    @Mock
    private I18nMessage mockI18nMessage;

    /**
     * Returned as the metadata component of the complete notification only; it carries no stubs of
     * its own.
     */
    @Mock
    private MetadataComponent mockMetadataComponent;

    /**
     * The one metadata type returned for every present type slot and every binding value, so the
     * tests check presence rather than which type lands where.
     */
    @Mock
    private MetadataType mockMetadataType;

    /**
     * Used as the location of both element info and info, and as the key of the one-entry
     * component info maps. Its toString is stubbed to "test/location".
     */
    @Mock
    private Location mockLocation;

    /**
     * Rebuilt for each test in setUp, so the injected mock and its stubs never carry over between
     * tests.
     */
    private DataSensePartsFactory dataSensePartsFactory;

    /**
     * Runs before each test. The field is looked up by its name as a string, so renaming the
     * factory's field makes getDeclaredField throw NoSuchFieldException and fails every test here.
     */
    @Before
    public void setUp() throws Exception {
        dataSensePartsFactory = new DataSensePartsFactory();

        // Inject mock ExtensionModelPartsFactory using reflection
        Field field = DataSensePartsFactory.class.getDeclaredField("extensionModelPartsFactory");
        // Without setAccessible, Field.set throws IllegalAccessException when the field is
        // private.
        field.setAccessible(true);
        // From here on the factory's extensionModelPartsFactory field holds the mock, so stubs
        // placed on that mock apply to this factory instance.
        field.set(dataSensePartsFactory, mockExtensionModelPartsFactory);

        // Setup common mock behaviors
        setupCommonMocks();
    }

    /**
     * Builds a second factory apart from the one in setUp, so this checks the no-argument
     * constructor on its own, with no mock injected.
     */
    @Test
    public void testConstructor() {
        DataSensePartsFactory factory = new DataSensePartsFactory();
        assertNotNull("Factory should be created", factory);
    }

    /**
     * Calls the type converter through reflection. The assertion is a substring match on the DTO's
     * toString, so it relies on that string carrying the source constant's name.
     */
    @Test
    public void testToDataSenseNotificationTypeDTOWithError() throws Exception {
        // Given
        DataSenseNotificationType result = invokeToDataSenseNotificationTypeDTO(org.mule.datasenseapi.api.notifications.DataSenseNotificationType.ERROR);

        // Then
        assertNotNull("Result should not be null", result);
        assertTrue("Should be error type", result.toString().contains("ERROR"));
    }

    /**
     * Same pattern for FATAL_ERROR. The check requires the full "FATAL_ERROR" text in the DTO's
     * string form.
     */
    @Test
    public void testToDataSenseNotificationTypeDTOWithFatalError() throws Exception {
        // Given
        DataSenseNotificationType result = invokeToDataSenseNotificationTypeDTO(org.mule.datasenseapi.api.notifications.DataSenseNotificationType.FATAL_ERROR);

        // Then
        assertNotNull("Result should not be null", result);
        assertTrue("Should be fatal error type", result.toString().contains("FATAL_ERROR"));
    }

    /**
     * Same pattern for INFO, checked by a substring match on "INFO".
     */
    @Test
    public void testToDataSenseNotificationTypeDTOWithInfo() throws Exception {
        // Given
        DataSenseNotificationType result = invokeToDataSenseNotificationTypeDTO(org.mule.datasenseapi.api.notifications.DataSenseNotificationType.INFO);

        // Then
        assertNotNull("Result should not be null", result);
        assertTrue("Should be info type", result.toString().contains("INFO"));
    }

    /**
     * Same pattern for WARNING, checked by a substring match on "WARNING".
     */
    @Test
    public void testToDataSenseNotificationTypeDTOWithWarning() throws Exception {
        // Given
        DataSenseNotificationType result = invokeToDataSenseNotificationTypeDTO(org.mule.datasenseapi.api.notifications.DataSenseNotificationType.WARNING);

        // Then
        assertNotNull("Result should not be null", result);
        assertTrue("Should be warning type", result.toString().contains("WARNING"));
    }

    /**
     * valueOf("INFO") resolves to the INFO constant itself, so this passes the same input as the
     * INFO test and expects the same INFO result.
     */
    @Test
    public void testToDataSenseNotificationTypeDTOWithUnknownType() throws Exception {
        // Given
        org.mule.datasenseapi.api.notifications.DataSenseNotificationType customType = org.mule.datasenseapi.api.notifications.DataSenseNotificationType.valueOf("INFO");

        // When
        DataSenseNotificationType result = invokeToDataSenseNotificationTypeDTO(customType);

        // Then
        assertNotNull("Result should not be null", result);
        assertTrue("Should be info type", result.toString().contains("INFO"));
    }

    /**
     * The complete notification has ERROR type, a metadata component, a reason, the
     * INVALID_CONFIGURATION failure code and a failing element, with only the component location
     * empty. The test asserts that the type and message survive conversion.
     */
    @Test
    public void testToDataSenseNotificationDTOWithCompleteNotification() throws Exception {
        // Given
        setupCompleteNotificationMocks();

        // When
        org.mule.tooling.client.api.datasense.DataSenseNotification result = invokeToDataSenseNotificationDTO(mockDataSenseNotification);

        // Then
        assertNotNull("Result should not be null", result);
        assertNotNull("Should have notification type", result.getNotificationType());
        assertNotNull("Should have message", result.getMessage());
    }

    /**
     * The minimal notification has INFO type, every Optional empty and the message still set. Type
     * and message must still come through.
     */
    @Test
    public void testToDataSenseNotificationDTOWithMinimalNotification() throws Exception {
        // Given
        setupMinimalNotificationMocks();

        // When
        org.mule.tooling.client.api.datasense.DataSenseNotification result = invokeToDataSenseNotificationDTO(mockDataSenseNotification);

        // Then
        assertNotNull("Result should not be null", result);
        assertNotNull("Should have notification type", result.getNotificationType());
        assertNotNull("Should have message", result.getMessage());
    }

    /**
     * Minimal notification plus a component location. The test asserts only that the DTO's
     * component location is non-null.
     */
    @Test
    public void testToDataSenseNotificationDTOWithComponentLocation() throws Exception {
        // Given
        setupNotificationWithComponentLocation();

        // When
        org.mule.tooling.client.api.datasense.DataSenseNotification result = invokeToDataSenseNotificationDTO(mockDataSenseNotification);

        // Then
        assertNotNull("Result should not be null", result);
        assertNotNull("Should have component location", result.getComponentLocation());
    }

    /**
     * Two notifications are converted in one call: the shared mock as INFO and an inline mock as
     * WARNING. One DTO is expected per input, giving a size of 2.
     */
    @Test
    public void testToDataSenseMNotificationsDTOWithMultipleNotifications() throws Exception {
        // Given
        List<DataSenseNotification> notifications = Arrays.asList(mockDataSenseNotification,
                                                                  mock(DataSenseNotification.class));
        setupMinimalNotificationMocks();
        // The second element is a fresh mock outside the @Mock fields, so it gets its stubs only
        // from setupAdditionalNotificationMock.
        setupAdditionalNotificationMock(notifications.get(1));

        // When
        List<org.mule.tooling.client.api.datasense.DataSenseNotification> result = invokeToDataSenseMNotificationsDTO(notifications);

        // Then
        assertNotNull("Result should not be null", result);
        assertEquals("Should have correct size", 2, result.size());
    }

    /**
     * An empty input list must give a non-null empty list, not null.
     */
    @Test
    public void testToDataSenseMNotificationsDTOWithEmptyList() throws Exception {
        // Given
        List<DataSenseNotification> notifications = new ArrayList<>();

        // When
        List<org.mule.tooling.client.api.datasense.DataSenseNotification> result = invokeToDataSenseMNotificationsDTO(notifications);

        // Then
        assertNotNull("Result should not be null", result);
        assertTrue("Should be empty", result.isEmpty());
    }

    /**
     * Complete element info has all nine Optional type getters present and two messages. The test
     * asserts that the location is carried over.
     */
    @Test
    public void testToDataSenseElementInfoDTOWithCompleteInfo() throws Exception {
        // Given
        setupCompleteDataSenseElementInfoMocks();

        // When
        org.mule.tooling.client.api.datasense.DataSenseElementInfo result = invokeToDataSenseElementInfoDTO(mockDataSenseElementInfo);

        // Then
        assertNotNull("Result should not be null", result);
        assertNotNull("Should have location", result.getLocation());
    }

    /**
     * Minimal element info has every Optional empty and an empty message list rather than null.
     * The location must still be carried over.
     */
    @Test
    public void testToDataSenseElementInfoDTOWithMinimalInfo() throws Exception {
        // Given
        setupMinimalDataSenseElementInfoMocks();

        // When
        org.mule.tooling.client.api.datasense.DataSenseElementInfo result = invokeToDataSenseElementInfoDTO(mockDataSenseElementInfo);

        // Then
        assertNotNull("Result should not be null", result);
        assertNotNull("Should have location", result.getLocation());
    }

    /**
     * An empty input Optional must yield an empty result. mockDataSenseInfo gets no info stubs
     * here because it is never passed in.
     */
    @Test
    public void testToDataSenseInfoDTOWithEmptyOptional() {
        // Given
        Optional<DataSenseInfo> emptyOptional = Optional.empty();

        // When
        Optional<org.mule.tooling.client.api.datasense.DataSenseInfo> result = dataSensePartsFactory.toDataSenseInfoDTO(emptyOptional);

        // Then
        assertFalse("Result should be empty", result.isPresent());
    }

    /**
     * Complete info has nine present type getters, empty operation and source models, one minimal
     * INFO notification and null bindings. The test asserts that the location and the notification
     * list are non-null.
     */
    @Test
    public void testToDataSenseInfoDTOWithCompleteInfo() {
        // Given
        Optional<DataSenseInfo> dataSenseInfoOptional = Optional.of(mockDataSenseInfo);
        setupCompleteDataSenseInfoMocks();

        // When
        Optional<org.mule.tooling.client.api.datasense.DataSenseInfo> result = dataSensePartsFactory.toDataSenseInfoDTO(dataSenseInfoOptional);

        // Then
        assertTrue("Result should be present", result.isPresent());
        org.mule.tooling.client.api.datasense.DataSenseInfo dataSenseInfo = result.get();
        assertNotNull("Should have location", dataSenseInfo.getLocation());
        assertNotNull("Should have data sense notifications", dataSenseInfo.getDataSenseNotifications());
    }

    /**
     * Minimal info has every Optional empty and empty lists. Only the location is checked.
     */
    @Test
    public void testToDataSenseInfoDTOWithMinimalInfo() {
        // Given
        Optional<DataSenseInfo> dataSenseInfoOptional = Optional.of(mockDataSenseInfo);
        setupMinimalDataSenseInfoMocks();

        // When
        Optional<org.mule.tooling.client.api.datasense.DataSenseInfo> result = dataSensePartsFactory.toDataSenseInfoDTO(dataSenseInfoOptional);

        // Then
        assertTrue("Result should be present", result.isPresent());
        org.mule.tooling.client.api.datasense.DataSenseInfo dataSenseInfo = result.get();
        assertNotNull("Should have location", dataSenseInfo.getLocation());
    }

    /**
     * Two global bindings over the minimal info. The DTO's global bindings must be non-null and
     * non-empty.
     */
    @Test
    public void testToDataSenseInfoDTOWithGlobalBindings() {
        // Given
        Optional<DataSenseInfo> dataSenseInfoOptional = Optional.of(mockDataSenseInfo);
        setupDataSenseInfoWithGlobalBindings();

        // When
        Optional<org.mule.tooling.client.api.datasense.DataSenseInfo> result = dataSensePartsFactory.toDataSenseInfoDTO(dataSenseInfoOptional);

        // Then
        assertTrue("Result should be present", result.isPresent());
        org.mule.tooling.client.api.datasense.DataSenseInfo dataSenseInfo = result.get();
        assertNotNull("Should have global bindings", dataSenseInfo.getGlobalBindings());
        assertFalse("Global bindings should not be empty", dataSenseInfo.getGlobalBindings().isEmpty());
    }

    /**
     * Two function bindings over the minimal info. The DTO's function bindings must be non-null
     * and non-empty.
     */
    @Test
    public void testToDataSenseInfoDTOWithFunctionBindings() {
        // Given
        Optional<DataSenseInfo> dataSenseInfoOptional = Optional.of(mockDataSenseInfo);
        setupDataSenseInfoWithFunctionBindings();

        // When
        Optional<org.mule.tooling.client.api.datasense.DataSenseInfo> result = dataSensePartsFactory.toDataSenseInfoDTO(dataSenseInfoOptional);

        // Then
        assertTrue("Result should be present", result.isPresent());
        org.mule.tooling.client.api.datasense.DataSenseInfo dataSenseInfo = result.get();
        assertNotNull("Should have function bindings", dataSenseInfo.getFunctionBindings());
        assertFalse("Function bindings should not be empty", dataSenseInfo.getFunctionBindings().isEmpty());
    }

    /**
     * A one-entry component info map keyed by mockLocation over the minimal info. The DTO must
     * expose it as a present Optional.
     */
    @Test
    public void testToDataSenseInfoDTOWithComponentInfoByComponentPath() {
        // Given
        Optional<DataSenseInfo> dataSenseInfoOptional = Optional.of(mockDataSenseInfo);
        setupDataSenseInfoWithComponentInfo();

        // When
        Optional<org.mule.tooling.client.api.datasense.DataSenseInfo> result = dataSensePartsFactory.toDataSenseInfoDTO(dataSenseInfoOptional);

        // Then
        assertTrue("Result should be present", result.isPresent());
        org.mule.tooling.client.api.datasense.DataSenseInfo dataSenseInfo = result.get();
        assertNotNull("Should have component info", dataSenseInfo.getComponentInfoByComponentPath());
        // assertFalse applied to !isPresent() passes only when the DTO's Optional is present.
        assertFalse("Component info should not be empty",
                    !dataSenseInfo.getComponentInfoByComponentPath().isPresent());
    }

    /**
     * Both binding getters return null here. Conversion must still produce a present result that
     * has a location.
     */
    @Test
    public void testToDataSenseInfoDTOWithNullGlobalBindings() {
        // Given
        Optional<DataSenseInfo> dataSenseInfoOptional = Optional.of(mockDataSenseInfo);
        setupDataSenseInfoWithNullBindings();

        // When
        Optional<org.mule.tooling.client.api.datasense.DataSenseInfo> result = dataSensePartsFactory.toDataSenseInfoDTO(dataSenseInfoOptional);

        // Then
        assertTrue("Result should be present", result.isPresent());
        org.mule.tooling.client.api.datasense.DataSenseInfo dataSenseInfo = result.get();
        assertNotNull("Should have location", dataSenseInfo.getLocation());
    }

    /**
     * An empty component info Optional must yield an empty result.
     */
    @Test
    public void testToDataSenseComponentInfoDTOWithEmptyOptional() {
        // Given
        Optional<DataSenseComponentInfo> emptyOptional = Optional.empty();

        // When
        Optional<org.mule.tooling.client.api.datasense.DataSenseComponentInfo> result = dataSensePartsFactory.toDataSenseComponentInfoDTO(emptyOptional);

        // Then
        assertFalse("Result should be empty", result.isPresent());
    }

    /**
     * Component info with two messages and one minimal INFO notification. The DTO's notification
     * list must be non-null.
     */
    @Test
    public void testToDataSenseComponentInfoDTOWithCompleteInfo() {
        // Given
        Optional<DataSenseComponentInfo> componentInfoOptional = Optional.of(mockDataSenseComponentInfo);
        setupCompleteDataSenseComponentInfoMocks();

        // When
        Optional<org.mule.tooling.client.api.datasense.DataSenseComponentInfo> result = dataSensePartsFactory
                .toDataSenseComponentInfoDTO(componentInfoOptional);

        // Then
        assertTrue("Result should be present", result.isPresent());
        org.mule.tooling.client.api.datasense.DataSenseComponentInfo componentInfo = result.get();
        assertNotNull("Should have notifications", componentInfo.getDataSenseNotifications());
    }

    /**
     * Component info with empty message and notification lists. The DTO's notification list must
     * still be non-null rather than missing.
     */
    @Test
    public void testToDataSenseComponentInfoDTOWithMinimalInfo() {
        // Given
        Optional<DataSenseComponentInfo> componentInfoOptional = Optional.of(mockDataSenseComponentInfo);
        setupMinimalDataSenseComponentInfoMocks();

        // When
        Optional<org.mule.tooling.client.api.datasense.DataSenseComponentInfo> result = dataSensePartsFactory
                .toDataSenseComponentInfoDTO(componentInfoOptional);

        // Then
        assertTrue("Result should be present", result.isPresent());
        org.mule.tooling.client.api.datasense.DataSenseComponentInfo componentInfo = result.get();
        assertNotNull("Should have notifications", componentInfo.getDataSenseNotifications());
    }

    /**
     * Combines every populated part: complete type getters, one notification, one global binding,
     * one function binding and one component info entry with complete element stubs. Each
     * collection must come out non-null and non-empty.
     */
    @Test
    public void testCompleteWorkflowWithAllFeatures() {
        // Given
        Optional<DataSenseInfo> dataSenseInfoOptional = Optional.of(mockDataSenseInfo);
        setupCompleteWorkflowMocks();

        // When
        Optional<org.mule.tooling.client.api.datasense.DataSenseInfo> result = dataSensePartsFactory.toDataSenseInfoDTO(dataSenseInfoOptional);

        // Then
        assertTrue("Result should be present", result.isPresent());
        org.mule.tooling.client.api.datasense.DataSenseInfo dataSenseInfo = result.get();

        // Verify all major components are present
        assertNotNull("Should have location", dataSenseInfo.getLocation());
        assertNotNull("Should have data sense notifications", dataSenseInfo.getDataSenseNotifications());
        assertNotNull("Should have global bindings", dataSenseInfo.getGlobalBindings());
        assertNotNull("Should have function bindings", dataSenseInfo.getFunctionBindings());
        assertNotNull("Should have component info", dataSenseInfo.getComponentInfoByComponentPath());

        // Verify collections are not empty
        assertFalse("Notifications should not be empty", dataSenseInfo.getDataSenseNotifications().isEmpty());
        assertFalse("Global bindings should not be empty", dataSenseInfo.getGlobalBindings().isEmpty());
        assertFalse("Function bindings should not be empty", dataSenseInfo.getFunctionBindings().isEmpty());
        // Same double negation as above, so this line passes only when the component info Optional
        // is present.
        assertFalse("Component info should not be empty", !dataSenseInfo.getComponentInfoByComponentPath().isPresent());
    }

    @Test
    public void testMultipleNotificationTypesConversion() throws Exception {
        // Given - Test all notification types
        org.mule.datasenseapi.api.notifications.DataSenseNotificationType[] types = {
            org.mule.datasenseapi.api.notifications.DataSenseNotificationType.ERROR,
            org.mule.datasenseapi.api.notifications.DataSenseNotificationType.FATAL_ERROR,
            org.mule.datasenseapi.api.notifications.DataSenseNotificationType.INFO,
            org.mule.datasenseapi.api.notifications.DataSenseNotificationType.WARNING
        };

        // When & Then
        for (org.mule.datasenseapi.api.notifications.DataSenseNotificationType type : types) {
            // Each of the four constants is converted in turn. The assertion message includes the
            // constant, so a failure names the type that broke.
            DataSenseNotificationType result = invokeToDataSenseNotificationTypeDTO(type);
            assertNotNull("Result should not be null for type: " + type, result);
            assertTrue("Should contain type name for type: " + type, result.toString().contains(type.name()));
        }
    }



    // Helper methods

    private void setupCommonMocks() {
        // Applied in setUp before any scenario helper, so these stubs are shared by every test.
        // The Silent runner keeps Mockito from failing tests that never use some of them.
        when(mockLocation.toString()).thenReturn("test/location");
        when(mockI18nMessage.getMessage()).thenReturn("Test message");
        when(mockI18nMessage.getCode()).thenReturn(123);
        // Code and args are stubbed along with the text, so a message converted from this mock has
        // all three parts set.
        when(mockI18nMessage.getArgs()).thenReturn(new Object[] {"arg1", "arg2"});
        when(mockComponentIdentifier.getName()).thenReturn("testComponent");
        when(mockComponentIdentifier.getNamespace()).thenReturn("testNamespace");
        when(mockLocationPart.getPartPath()).thenReturn("testPath");

        // Mock TypedComponentIdentifier
        TypedComponentIdentifier mockTypedComponentIdentifier = mock(TypedComponentIdentifier.class);
        when(mockTypedComponentIdentifier.getIdentifier()).thenReturn(mockComponentIdentifier);
        when(mockTypedComponentIdentifier.getType()).thenReturn(TypedComponentIdentifier.ComponentType.OPERATION);
        when(mockLocationPart.getPartIdentifier()).thenReturn(Optional.of(mockTypedComponentIdentifier));
    }

    /**
     * Stubs every notification getter with ERROR type. All Optionals are present except the
     * component location, and the message and reason share mockI18nMessage.
     */
    private void setupCompleteNotificationMocks() {
        when(mockDataSenseNotification.getNotificationType()).thenReturn(org.mule.datasenseapi.api.notifications.DataSenseNotificationType.ERROR);
        when(mockDataSenseNotification.getMetadataComponent()).thenReturn(Optional.of(mockMetadataComponent));
        when(mockDataSenseNotification.getReason()).thenReturn(Optional.of(mockI18nMessage));
        when(mockDataSenseNotification.getFailureCode()).thenReturn(Optional.of(FailureCode.INVALID_CONFIGURATION));
        when(mockDataSenseNotification.getFailingElement()).thenReturn(Optional.of("failingElement"));
        when(mockDataSenseNotification.getMessage()).thenReturn(mockI18nMessage);
        when(mockDataSenseNotification.getComponentLocation()).thenReturn(Optional.empty());
    }

    /**
     * Every notification getter is stubbed, so conversion meets explicit empty Optionals rather
     * than unstubbed calls. Only the type (INFO) and the message carry values.
     */
    private void setupMinimalNotificationMocks() {
        when(mockDataSenseNotification.getNotificationType()).thenReturn(org.mule.datasenseapi.api.notifications.DataSenseNotificationType.INFO);
        when(mockDataSenseNotification.getMetadataComponent()).thenReturn(Optional.empty());
        when(mockDataSenseNotification.getReason()).thenReturn(Optional.empty());
        when(mockDataSenseNotification.getFailureCode()).thenReturn(Optional.empty());
        when(mockDataSenseNotification.getFailingElement()).thenReturn(Optional.empty());
        when(mockDataSenseNotification.getMessage()).thenReturn(mockI18nMessage);
        when(mockDataSenseNotification.getComponentLocation()).thenReturn(Optional.empty());
    }

    /**
     * Layers a component location onto the minimal notification. The second getComponentLocation
     * stub replaces the empty one set just before.
     */
    private void setupNotificationWithComponentLocation() {
        setupMinimalNotificationMocks();
        when(mockDataSenseNotification.getComponentLocation()).thenReturn(Optional.of(mockComponentLocation));
        when(mockComponentLocation.getLocation()).thenReturn("test/location");

        // The location gets its own typed identifier, also OPERATION around the same component
        // identifier. Its one part still uses the identifier from setupCommonMocks.
        TypedComponentIdentifier mockTypedComponentIdentifier2 = mock(TypedComponentIdentifier.class);
        when(mockTypedComponentIdentifier2.getIdentifier()).thenReturn(mockComponentIdentifier);
        when(mockTypedComponentIdentifier2.getType()).thenReturn(TypedComponentIdentifier.ComponentType.OPERATION);
        when(mockComponentLocation.getComponentIdentifier()).thenReturn(mockTypedComponentIdentifier2);

        when(mockComponentLocation.getParts()).thenReturn(Arrays.asList(mockLocationPart));
        // File name and line are both present Optionals, giving "test.xml" and 10.
        when(mockComponentLocation.getFileName()).thenReturn(Optional.of("test.xml"));
        when(mockComponentLocation.getLineInFile()).thenReturn(Optional.of(10));
    }

    /**
     * Same shape as the minimal stubs but with WARNING type, applied to whichever mock is passed
     * in; here that is the inline second notification.
     */
    private void setupAdditionalNotificationMock(DataSenseNotification notification) {
        when(notification.getNotificationType()).thenReturn(org.mule.datasenseapi.api.notifications.DataSenseNotificationType.WARNING);
        when(notification.getMetadataComponent()).thenReturn(Optional.empty());
        when(notification.getReason()).thenReturn(Optional.empty());
        when(notification.getFailureCode()).thenReturn(Optional.empty());
        when(notification.getFailingElement()).thenReturn(Optional.empty());
        when(notification.getMessage()).thenReturn(mockI18nMessage);
        when(notification.getComponentLocation()).thenReturn(Optional.empty());
    }

    /**
     * Fills all nine Optional type getters with the same metadata type and gives two messages,
     * with the location set.
     */
    private void setupCompleteDataSenseElementInfoMocks() {
        when(mockDataSenseElementInfo.getLocation()).thenReturn(mockLocation);
        when(mockDataSenseElementInfo.getExpected()).thenReturn(Optional.of(mockMetadataType));
        when(mockDataSenseElementInfo.getExpectedOutput()).thenReturn(Optional.of(mockMetadataType));
        when(mockDataSenseElementInfo.getActualOutput()).thenReturn(Optional.of(mockMetadataType));
        when(mockDataSenseElementInfo.getInput()).thenReturn(Optional.of(mockMetadataType));
        when(mockDataSenseElementInfo.getOutput()).thenReturn(Optional.of(mockMetadataType));
        when(mockDataSenseElementInfo.getIncoming()).thenReturn(Optional.of(mockMetadataType));
        when(mockDataSenseElementInfo.getResult()).thenReturn(Optional.of(mockMetadataType));
        when(mockDataSenseElementInfo.getMessages()).thenReturn(Arrays.asList("message1", "message2"));
        when(mockDataSenseElementInfo.getExpectedInput()).thenReturn(Optional.of(mockMetadataType));
        when(mockDataSenseElementInfo.getActualInput()).thenReturn(Optional.of(mockMetadataType));
    }

    /**
     * Empty Optionals and an empty message list, with only the location set.
     */
    private void setupMinimalDataSenseElementInfoMocks() {
        when(mockDataSenseElementInfo.getLocation()).thenReturn(mockLocation);
        when(mockDataSenseElementInfo.getExpected()).thenReturn(Optional.empty());
        when(mockDataSenseElementInfo.getExpectedOutput()).thenReturn(Optional.empty());
        when(mockDataSenseElementInfo.getActualOutput()).thenReturn(Optional.empty());
        when(mockDataSenseElementInfo.getInput()).thenReturn(Optional.empty());
        when(mockDataSenseElementInfo.getOutput()).thenReturn(Optional.empty());
        when(mockDataSenseElementInfo.getIncoming()).thenReturn(Optional.empty());
        when(mockDataSenseElementInfo.getResult()).thenReturn(Optional.empty());
        when(mockDataSenseElementInfo.getMessages()).thenReturn(new ArrayList<>());
        when(mockDataSenseElementInfo.getExpectedInput()).thenReturn(Optional.empty());
        when(mockDataSenseElementInfo.getActualInput()).thenReturn(Optional.empty());
    }

    /**
     * Nine type getters present, empty operation and source models, and one notification stubbed
     * through setupMinimalNotificationMocks. Bindings are left null, so callers that need them
     * re-stub after this runs.
     */
    private void setupCompleteDataSenseInfoMocks() {
        when(mockDataSenseInfo.getLocation()).thenReturn(mockLocation);
        when(mockDataSenseInfo.getActualInput()).thenReturn(Optional.of(mockMetadataType));
        when(mockDataSenseInfo.getActualOutput()).thenReturn(Optional.of(mockMetadataType));
        when(mockDataSenseInfo.getExpected()).thenReturn(Optional.of(mockMetadataType));
        when(mockDataSenseInfo.getExpectedInput()).thenReturn(Optional.of(mockMetadataType));
        when(mockDataSenseInfo.getExpectedOutput()).thenReturn(Optional.of(mockMetadataType));
        when(mockDataSenseInfo.getIncoming()).thenReturn(Optional.of(mockMetadataType));
        when(mockDataSenseInfo.getInput()).thenReturn(Optional.of(mockMetadataType));
        when(mockDataSenseInfo.getOutput()).thenReturn(Optional.of(mockMetadataType));
        when(mockDataSenseInfo.getResult()).thenReturn(Optional.of(mockMetadataType));
        when(mockDataSenseInfo.getOperationModel()).thenReturn(Optional.empty());
        when(mockDataSenseInfo.getSourceModel()).thenReturn(Optional.empty());
        when(mockDataSenseInfo.getMessages()).thenReturn(Arrays.asList("message1", "message2"));
        when(mockDataSenseInfo.getComponentInfoByComponentPath()).thenReturn(Optional.empty());
        when(mockDataSenseInfo.getDataSenseNotifications()).thenReturn(Arrays.asList(mockDataSenseNotification));
        when(mockDataSenseInfo.getGlobalBindings()).thenReturn(null);
        when(mockDataSenseInfo.getFunctionBindings()).thenReturn(null);
        setupMinimalNotificationMocks();
        // The casts fix which parameter type the any() matcher stands for, so the stubs match
        // calls taking an OperationModel or a SourceModel, and both return null.
        when(mockExtensionModelPartsFactory.toOperationModelDTO((OperationModel) any())).thenReturn(null);
        when(mockExtensionModelPartsFactory.toSourceModelDTO((SourceModel) any())).thenReturn(null);
    }

    /**
     * Every Optional is empty, the lists are empty rather than null, and both binding getters
     * return null. The other info helpers use this as their base.
     */
    private void setupMinimalDataSenseInfoMocks() {
        when(mockDataSenseInfo.getLocation()).thenReturn(mockLocation);
        when(mockDataSenseInfo.getActualInput()).thenReturn(Optional.empty());
        when(mockDataSenseInfo.getActualOutput()).thenReturn(Optional.empty());
        when(mockDataSenseInfo.getExpected()).thenReturn(Optional.empty());
        when(mockDataSenseInfo.getExpectedInput()).thenReturn(Optional.empty());
        when(mockDataSenseInfo.getExpectedOutput()).thenReturn(Optional.empty());
        when(mockDataSenseInfo.getIncoming()).thenReturn(Optional.empty());
        when(mockDataSenseInfo.getInput()).thenReturn(Optional.empty());
        when(mockDataSenseInfo.getOutput()).thenReturn(Optional.empty());
        when(mockDataSenseInfo.getResult()).thenReturn(Optional.empty());
        when(mockDataSenseInfo.getOperationModel()).thenReturn(Optional.empty());
        when(mockDataSenseInfo.getSourceModel()).thenReturn(Optional.empty());
        when(mockDataSenseInfo.getMessages()).thenReturn(new ArrayList<>());
        when(mockDataSenseInfo.getComponentInfoByComponentPath()).thenReturn(Optional.empty());
        when(mockDataSenseInfo.getDataSenseNotifications()).thenReturn(new ArrayList<>());
        when(mockDataSenseInfo.getGlobalBindings()).thenReturn(null);
        when(mockDataSenseInfo.getFunctionBindings()).thenReturn(null);
        when(mockExtensionModelPartsFactory.toOperationModelDTO((OperationModel) any())).thenReturn(null);
        when(mockExtensionModelPartsFactory.toSourceModelDTO((SourceModel) any())).thenReturn(null);
    }

    /**
     * Re-stubbing getGlobalBindings after the minimal setup replaces its null with this two-entry
     * map.
     */
    private void setupDataSenseInfoWithGlobalBindings() {
        setupMinimalDataSenseInfoMocks();
        Map<String, MetadataType> globalBindings = new HashMap<>();
        globalBindings.put("global1", mockMetadataType);
        globalBindings.put("global2", mockMetadataType);
        when(mockDataSenseInfo.getGlobalBindings()).thenReturn(globalBindings);
    }

    /**
     * Re-stubbing getFunctionBindings after the minimal setup replaces its null with this
     * two-entry map.
     */
    private void setupDataSenseInfoWithFunctionBindings() {
        setupMinimalDataSenseInfoMocks();
        Map<String, MetadataType> functionBindings = new HashMap<>();
        functionBindings.put("function1", mockMetadataType);
        functionBindings.put("function2", mockMetadataType);
        when(mockDataSenseInfo.getFunctionBindings()).thenReturn(functionBindings);
    }

    /**
     * Builds a one-entry map keyed by mockLocation. Its element info gets the minimal element
     * stubs, so the nested entry has a location and empty Optionals.
     */
    private void setupDataSenseInfoWithComponentInfo() {
        setupMinimalDataSenseInfoMocks();
        Map<Location, DataSenseElementInfo> componentInfo = new HashMap<>();
        componentInfo.put(mockLocation, mockDataSenseElementInfo);
        // Replaces the Optional.empty set by the minimal setup with the populated map.
        when(mockDataSenseInfo.getComponentInfoByComponentPath()).thenReturn(Optional.of(componentInfo));
        setupMinimalDataSenseElementInfoMocks();
    }

    /**
     * Both binding getters are stubbed to null, the same values the minimal setup gives them.
     */
    private void setupDataSenseInfoWithNullBindings() {
        setupMinimalDataSenseInfoMocks();
        when(mockDataSenseInfo.getGlobalBindings()).thenReturn(null);
        when(mockDataSenseInfo.getFunctionBindings()).thenReturn(null);
    }

    /**
     * One notification, stubbed as minimal INFO, plus two messages. The operation and source
     * models stay empty and their DTO stubs return null.
     */
    private void setupCompleteDataSenseComponentInfoMocks() {
        when(mockDataSenseComponentInfo.getOperationModel()).thenReturn(Optional.empty());
        when(mockDataSenseComponentInfo.getSourceModel()).thenReturn(Optional.empty());
        when(mockDataSenseComponentInfo.getMessages()).thenReturn(Arrays.asList("message1", "message2"));
        when(mockDataSenseComponentInfo.getDataSenseNotifications()).thenReturn(Arrays.asList(mockDataSenseNotification));
        setupMinimalNotificationMocks();
        when(mockExtensionModelPartsFactory.toOperationModelDTO((OperationModel) any())).thenReturn(null);
        when(mockExtensionModelPartsFactory.toSourceModelDTO((SourceModel) any())).thenReturn(null);
    }

    /**
     * Empty messages and notifications lists, with empty operation and source models.
     */
    private void setupMinimalDataSenseComponentInfoMocks() {
        when(mockDataSenseComponentInfo.getOperationModel()).thenReturn(Optional.empty());
        when(mockDataSenseComponentInfo.getSourceModel()).thenReturn(Optional.empty());
        when(mockDataSenseComponentInfo.getMessages()).thenReturn(new ArrayList<>());
        when(mockDataSenseComponentInfo.getDataSenseNotifications()).thenReturn(new ArrayList<>());
        when(mockExtensionModelPartsFactory.toOperationModelDTO((OperationModel) any())).thenReturn(null);
        when(mockExtensionModelPartsFactory.toSourceModelDTO((SourceModel) any())).thenReturn(null);
    }

    /**
     * Starts from complete info and then replaces the null bindings and empty component map with
     * one-entry maps. The order matters, because calling setupCompleteDataSenseInfoMocks last
     * would put the nulls and the empty Optional back.
     */
    private void setupCompleteWorkflowMocks() {
        setupCompleteDataSenseInfoMocks();
        Map<String, MetadataType> globalBindings = new HashMap<>();
        globalBindings.put("global1", mockMetadataType);
        when(mockDataSenseInfo.getGlobalBindings()).thenReturn(globalBindings);

        Map<String, MetadataType> functionBindings = new HashMap<>();
        functionBindings.put("function1", mockMetadataType);
        when(mockDataSenseInfo.getFunctionBindings()).thenReturn(functionBindings);

        Map<Location, DataSenseElementInfo> componentInfo = new HashMap<>();
        componentInfo.put(mockLocation, mockDataSenseElementInfo);
        when(mockDataSenseInfo.getComponentInfoByComponentPath()).thenReturn(Optional.of(componentInfo));

        // The element info in the map gets the complete stubs, so the nested entry has every type
        // getter present.
        setupCompleteDataSenseElementInfoMocks();
    }

    // Reflection helper methods to access the factory's internal conversion methods

    private DataSenseNotificationType invokeToDataSenseNotificationTypeDTO(org.mule.datasenseapi.api.notifications.DataSenseNotificationType type) throws Exception {
        // Looks up the method by name and exact parameter type. An exception thrown inside the
        // method arrives wrapped in InvocationTargetException and fails the test as an error.
        Method method = DataSensePartsFactory.class.getDeclaredMethod("toDataSenseNotificationTypeDTO",
                                                                      org.mule.datasenseapi.api.notifications.DataSenseNotificationType.class);
        method.setAccessible(true);
        // The cast to the tooling DTO enum fails with ClassCastException if the method returns
        // another type.
        return (DataSenseNotificationType) method.invoke(dataSensePartsFactory, type);
    }

    /**
     * Reaches the single-notification converter. The tests then inspect only the returned DTO.
     */
    private org.mule.tooling.client.api.datasense.DataSenseNotification invokeToDataSenseNotificationDTO(DataSenseNotification notification) throws Exception {
        Method method = DataSensePartsFactory.class.getDeclaredMethod("toDataSenseNotificationDTO",
                                                                      DataSenseNotification.class);
        method.setAccessible(true);
        return (org.mule.tooling.client.api.datasense.DataSenseNotification) method.invoke(dataSensePartsFactory, notification);
    }

    /**
     * Suppresses the warning for the unchecked cast from invoke's Object result to a typed list.
     */
    @SuppressWarnings("unchecked")
    private List<org.mule.tooling.client.api.datasense.DataSenseNotification> invokeToDataSenseMNotificationsDTO(List<DataSenseNotification> notifications)
            throws Exception {
        // The lookup uses raw List.class because generic parameter types are erased at runtime.
        Method method = DataSensePartsFactory.class.getDeclaredMethod("toDataSenseMNotificationsDTO",
                                                                      List.class);
        method.setAccessible(true);
        return (List<org.mule.tooling.client.api.datasense.DataSenseNotification>) method.invoke(dataSensePartsFactory, notifications);
    }

    /**
     * Reaches the element info converter. A missing method makes getDeclaredMethod throw
     * NoSuchMethodException, and a wrong return type fails at the cast.
     */
    private org.mule.tooling.client.api.datasense.DataSenseElementInfo invokeToDataSenseElementInfoDTO(DataSenseElementInfo elementInfo) throws Exception {
        Method method = DataSensePartsFactory.class.getDeclaredMethod("toDataSenseElementInfoDTO",
                                                                      DataSenseElementInfo.class);
        method.setAccessible(true);
        return (org.mule.tooling.client.api.datasense.DataSenseElementInfo) method.invoke(dataSensePartsFactory, elementInfo);
    }
}
