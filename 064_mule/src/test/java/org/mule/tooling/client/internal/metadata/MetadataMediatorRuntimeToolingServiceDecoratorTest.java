/*
 * Unit tests drive MetadataMediatorRuntimeToolingServiceDecorator against a mocked
 * RuntimeToolingService delegate. Each test stubs the delegate's operation or source metadata
 * lookup, then checks what the decorator returns and which descriptor getters it touches. The
 * fixture is a set of Mockito mocks recreated for every test, plus a decorator built in setUp over
 * the mocked target version and delegate. For a success result the decorator must read the
 * descriptor's model and metadata attributes exactly once each and still report success. A failure
 * result must come back as the very same instance with the descriptor untouched, delegate
 * exceptions must propagate, and the other service methods tested must be forwarded unchanged.
 */
package org.mule.tooling.client.internal.metadata;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.CoreMatchers.sameInstance;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.mule.runtime.api.metadata.resolving.MetadataFailure.Builder.newFailure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataAttributes;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.client.api.exception.ServiceUnavailableException;

/**
 * Unit tests for MetadataMediatorRuntimeToolingServiceDecorator.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class MetadataMediatorRuntimeToolingServiceDecoratorTest {

    /**
     * Default application id for every stub and verify that is not about a specific id. Stubs
     * match arguments by equals, so the decorator must pass this value through unchanged for the
     * stubbed result to be returned.
     */
    private static final String APPLICATION_ID = "test-app-id";
    /**
     * Default component location, used with APPLICATION_ID and READ_TIMEOUT in the default stub. A
     * decorator that rewrote the location would make an unstubbed call, and the mock would answer
     * null instead of the prepared result.
     */
    private static final String COMPONENT_LOCATION = "test-component-location";
    /**
     * Default read timeout passed to both lookups. The tests only check that it reaches the
     * delegate as given, never how it is interpreted.
     */
    private static final long READ_TIMEOUT = 5000L;

    /**
     * Wrapped service that every decorator call under test must reach. Each test stubs only the
     * method and exact arguments it uses, so any other call gets Mockito's default answer: null
     * for objects, false for booleans.
     */
    @Mock
    private RuntimeToolingService delegate;

    /**
     * Target version handed to the decorator's constructor. It is never stubbed, so any method the
     * decorator calls on it returns Mockito's default for that return type.
     */
    @Mock
    private MuleVersion targetMuleVersion;

    /**
     * Returned from operationMetadataDescriptor.getModel() in success tests; none of its own
     * methods are stubbed.
     */
    @Mock
    private OperationModel operationModel;

    /**
     * Source-side counterpart of operationModel, returned from
     * sourceMetadataDescriptor.getModel().
     */
    @Mock
    private SourceModel sourceModel;

    /**
     * Wrapped in MetadataResult.success for operation tests. Its getters' invocation counts are
     * how the tests tell whether the decorator inspected a result, so verify calls on it carry
     * most of the assertions.
     */
    @Mock
    private ComponentMetadataDescriptor<OperationModel> operationMetadataDescriptor;

    /**
     * Plays the same role as operationMetadataDescriptor on the source lookup path.
     */
    @Mock
    private ComponentMetadataDescriptor<SourceModel> sourceMetadataDescriptor;

    /**
     * Returned by both descriptors' getMetadataAttributes() in success tests. The null-safety
     * tests replace it with null.
     */
    @Mock
    private MetadataAttributes metadataAttributes;

    /**
     * Subject under test, rebuilt before every test so no state carries from one test to the next.
     */
    private MetadataMediatorRuntimeToolingServiceDecorator decorator;

    @Before
    public void setUp() {
        // Argument order is version first, delegate second, the same order
        // testConstructorWithValidParameters uses.
        decorator = new MetadataMediatorRuntimeToolingServiceDecorator(targetMuleVersion, delegate);
    }

    /**
     * Uses local mocks rather than the fixture so only the constructor is exercised. It asserts
     * nothing beyond a non-null reference, so it passes whenever construction does not throw.
     */
    @Test
    public void testConstructorWithValidParameters() {
        // Given: valid parameters
        MuleVersion version = mock(MuleVersion.class);
        // Unstubbed local mock; nothing is expected to be called on it here.
        RuntimeToolingService service = mock(RuntimeToolingService.class);

        // When: constructor is called
        MetadataMediatorRuntimeToolingServiceDecorator result =
                new MetadataMediatorRuntimeToolingServiceDecorator(version, service);

        // Then: decorator is created successfully
        assertNotNull("Decorator should be created successfully", result);
    }

    /**
     * Operation success path. The decorator must consult both descriptor getters exactly once and
     * return a result that still reports success. Whether the returned result is the same instance
     * or a rebuilt one is not checked.
     */
    @Test
    public void testGetOperationMetadata_SuccessResultFiltering() throws Exception {
        // Given: delegate returns success result with attributes
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> delegateResult =
                MetadataResult.success(operationMetadataDescriptor);

        // Matches only this exact triple of arguments. Any other values fall to the default
        // answer, and the decorator would then receive null instead of delegateResult.
        when(delegate.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(delegateResult);
        // Stubbed so that the decorator sees a non-null model when it inspects a success result.
        // Without this stub, getModel would return null and the test would exercise a different
        // input.
        when(operationMetadataDescriptor.getModel()).thenReturn(operationModel);
        // No assertion inspects this value; it only gives the decorator non-null attributes to
        // read.
        when(operationMetadataDescriptor.getMetadataAttributes()).thenReturn(metadataAttributes);

        // When: getting operation metadata
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> result =
                decorator.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

        // Then: result should be filtered (success case)
        assertNotNull("Result should not be null", result);
        // isSuccess is the only property of the returned result checked here; its descriptor
        // content is never compared.
        assertThat("Result should be success", result.isSuccess(), is(true));

        // Verify the filtering logic ran
        verify(delegate).getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);
        // verify without a mode means times(1), so reading the model twice or not at all fails the
        // test.
        verify(operationMetadataDescriptor).getModel();
        // Same exactly-once rule for the attributes getter. Together with the previous verify,
        // this is the test's only evidence that the success branch ran.
        verify(operationMetadataDescriptor).getMetadataAttributes();
    }

    /**
     * Failure path with a single failure; the result must come back untouched.
     */
    @Test
    public void testGetOperationMetadata_FailurePassedThrough() throws Exception {
        // Given: delegate returns failure result
        MetadataFailure failure = newFailure(new RuntimeException("Test error")).onComponent();
        // newFailure(...).onComponent() builds a component-level MetadataFailure around the
        // exception, and MetadataResult.failure wraps it in a result whose isSuccess() is false.
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> delegateResult =
                MetadataResult.failure(failure);

        // Only the delegate is stubbed here. The descriptor is not part of a failure result, so
        // its getters stay at zero calls unless the decorator reaches for them.
        when(delegate.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(delegateResult);

        // When: getting operation metadata
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> result =
                decorator.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

        // Then: result should be the same failure (pass through, not filtered)
        assertNotNull("Result should not be null", result);
        // A decorator that turned a failure into a success would break here before the identity
        // check.
        assertThat("Result should be failure", result.isSuccess(), is(false));
        // sameInstance compares references. Copying the failure into a new MetadataResult, even
        // with equal content, would fail this assertion.
        assertThat("Result should be the same instance", result, is(sameInstance(delegateResult)));

        // Exactly one delegate call is allowed; a retry inside the decorator would fail here.
        verify(delegate).getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);
        // never() fails on even a single call, so this proves the decorator checks for success
        // before touching any descriptor.
        verify(operationMetadataDescriptor, never()).getModel();
    }

    /**
     * The expected attribute lets the test pass only if this exception type, or a subclass,
     * escapes getOperationMetadata. Catching it and returning a failure result instead would fail
     * the test.
     */
    @Test(expected = ServiceUnavailableException.class)
    public void testGetOperationMetadata_ServiceUnavailableException() throws Exception {
        // Given: delegate throws ServiceUnavailableException
        ServiceUnavailableException serviceException =
                new ServiceUnavailableException("Service unavailable", new RuntimeException());
        // thenThrow raises this prepared instance on the matching call. The bare RuntimeException
        // cause is never examined.
        when(delegate.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenThrow(serviceException);

        // When & Then: exception should be propagated
        decorator.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);
    }

    /**
     * Source-side counterpart of the operation success test, built on the SourceModel descriptor.
     */
    @Test
    public void testGetSourceMetadata_SuccessResultFiltering() throws Exception {
        // Given: delegate returns success result with attributes
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> delegateResult =
                MetadataResult.success(sourceMetadataDescriptor);

        // Keyed to the default triple, as on the operation side. A mismatched argument would leave
        // the decorator holding null instead of delegateResult.
        when(delegate.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(delegateResult);
        // Gives the decorator a non-null SourceModel to read on the success branch.
        when(sourceMetadataDescriptor.getModel()).thenReturn(sourceModel);
        // The shared attributes mock serves both descriptor types; no assertion looks at it.
        when(sourceMetadataDescriptor.getMetadataAttributes()).thenReturn(metadataAttributes);

        // When: getting source metadata
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> result =
                decorator.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

        // Then: result should be filtered (success case)
        assertNotNull("Result should not be null", result);
        // Only success status is asserted, not descriptor equality.
        assertThat("Result should be success", result.isSuccess(), is(true));

        // Verify the filtering logic ran
        verify(delegate).getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);
        // Exactly one model read is required on the source path, mirroring the operation side.
        verify(sourceMetadataDescriptor).getModel();
        // Exactly one attributes read; skipping or repeating it fails the test.
        verify(sourceMetadataDescriptor).getMetadataAttributes();
    }

    /**
     * Source failure pass-through; same rules as the operation failure test.
     */
    @Test
    public void testGetSourceMetadata_FailurePassedThrough() throws Exception {
        // Given: delegate returns failure result
        MetadataFailure failure = newFailure(new RuntimeException("Source error")).onComponent();
        // Single failure wrapped in a SourceModel-typed result; the generic type differs, but the
        // failure itself is built the same way.
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> delegateResult =
                MetadataResult.failure(failure);

        // The descriptor stays unstubbed because a failure result carries none.
        when(delegate.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(delegateResult);

        // When: getting source metadata
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> result =
                decorator.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

        // Then: result should be the same failure (pass through, not filtered)
        assertNotNull("Result should not be null", result);
        // Success status must remain false after the decorator returns.
        assertThat("Result should be failure", result.isSuccess(), is(false));
        // Identity rather than equality: the decorator must hand back the delegate's object
        // itself.
        assertThat("Result should be the same instance", result, is(sameInstance(delegateResult)));

        // Exactly one call to the delegate's source lookup.
        verify(delegate).getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);
        // Zero reads of the model prove the source path skips inspection on failure.
        verify(sourceMetadataDescriptor, never()).getModel();
    }

    /**
     * Source lookup must let this exception type escape as well; swallowing it would fail the
     * expected clause.
     */
    @Test(expected = ServiceUnavailableException.class)
    public void testGetSourceMetadata_ServiceUnavailableException() throws Exception {
        // Given: delegate throws ServiceUnavailableException
        ServiceUnavailableException serviceException =
                new ServiceUnavailableException("Source service unavailable", new RuntimeException());
        // The delegate throws on the matching source call, so the decorator never gets a result
        // object.
        when(delegate.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenThrow(serviceException);

        // When & Then: exception should be propagated
        decorator.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);
    }

    /**
     * The application id must be forwarded verbatim. Only the different id is stubbed, so
     * substituting any other id would give the decorator null.
     */
    @Test
    public void testGetOperationMetadata_DifferentApplicationIds() throws Exception {
        // Given: different application id
        String differentAppId = "different-app-id";
        // A fresh success wrapper around the shared operation descriptor.
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> delegateResult =
                MetadataResult.success(operationMetadataDescriptor);

        // The stub uses differentAppId instead of APPLICATION_ID, which makes the forwarded id
        // observable.
        when(delegate.getOperationMetadata(differentAppId, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(delegateResult);
        // The model stub is still needed so the success branch has non-null input.
        when(operationMetadataDescriptor.getModel()).thenReturn(operationModel);
        // Attributes stubbed the same way as in the default success test.
        when(operationMetadataDescriptor.getMetadataAttributes()).thenReturn(metadataAttributes);

        // When: getting operation metadata
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> result =
                decorator.getOperationMetadata(differentAppId, COMPONENT_LOCATION, READ_TIMEOUT);

        // Then: should handle different app ID correctly
        assertNotNull("Result should not be null", result);
        // Success here also implies the stub matched, since a null delegate result would not be a
        // success.
        assertThat("Result should be success", result.isSuccess(), is(true));

        // Verifying with differentAppId confirms the argument arrived unchanged and exactly once.
        verify(delegate).getOperationMetadata(differentAppId, COMPONENT_LOCATION, READ_TIMEOUT);
    }

    /**
     * The component location must be forwarded verbatim on the source path.
     */
    @Test
    public void testGetSourceMetadata_DifferentComponentLocations() throws Exception {
        // Given: different component location
        String differentLocation = "different-component-location";
        // Success wrapper reused for the location check.
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> delegateResult =
                MetadataResult.success(sourceMetadataDescriptor);

        // Only the different location is stubbed, so any rewrite of the location would miss this
        // stub.
        when(delegate.getSourceMetadata(APPLICATION_ID, differentLocation, READ_TIMEOUT))
                .thenReturn(delegateResult);
        // Non-null SourceModel for the success branch.
        when(sourceMetadataDescriptor.getModel()).thenReturn(sourceModel);
        // Non-null attributes for the success branch.
        when(sourceMetadataDescriptor.getMetadataAttributes()).thenReturn(metadataAttributes);

        // When: getting source metadata
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> result =
                decorator.getSourceMetadata(APPLICATION_ID, differentLocation, READ_TIMEOUT);

        // Then: should handle different location correctly
        assertNotNull("Result should not be null", result);
        // Passing implies the differentLocation stub was hit.
        assertThat("Result should be success", result.isSuccess(), is(true));

        // Confirms a single delegate call that carried differentLocation.
        verify(delegate).getSourceMetadata(APPLICATION_ID, differentLocation, READ_TIMEOUT);
    }

    /**
     * The timeout must be forwarded unchanged: 10000 here instead of the default 5000.
     */
    @Test
    public void testGetOperationMetadata_DifferentTimeouts() throws Exception {
        // Given: different timeout values
        long differentTimeout = 10000L;
        // Success wrapper for the timeout check.
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> delegateResult =
                MetadataResult.success(operationMetadataDescriptor);

        // The stub is keyed to 10000; a decorator that substituted the default 5000 would get
        // null.
        when(delegate.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, differentTimeout))
                .thenReturn(delegateResult);
        // Model stub keeps the success branch fed.
        when(operationMetadataDescriptor.getModel()).thenReturn(operationModel);
        // Attributes stub keeps the success branch fed.
        when(operationMetadataDescriptor.getMetadataAttributes()).thenReturn(metadataAttributes);

        // When: getting operation metadata with different timeout
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> result =
                decorator.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, differentTimeout);

        // Then: should handle different timeout correctly
        assertNotNull("Result should not be null", result);
        // A success result shows the 10000 stub matched.
        assertThat("Result should be success", result.isSuccess(), is(true));

        // Exact-value verify on the long argument.
        verify(delegate).getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, differentTimeout);
    }

    /**
     * Source timeout forwarding with a third value, 15000, so it cannot collide with either
     * earlier constant.
     */
    @Test
    public void testGetSourceMetadata_DifferentTimeouts() throws Exception {
        // Given: different timeout values
        long differentTimeout = 15000L;
        // Success wrapper for the source timeout check.
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> delegateResult =
                MetadataResult.success(sourceMetadataDescriptor);

        // The stub is keyed to 15000 only.
        when(delegate.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, differentTimeout))
                .thenReturn(delegateResult);
        // SourceModel returned on the success branch.
        when(sourceMetadataDescriptor.getModel()).thenReturn(sourceModel);
        // Attributes returned on the success branch.
        when(sourceMetadataDescriptor.getMetadataAttributes()).thenReturn(metadataAttributes);

        // When: getting source metadata with different timeout
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> result =
                decorator.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, differentTimeout);

        // Then: should handle different timeout correctly
        assertNotNull("Result should not be null", result);
        // Success implies the 15000 stub matched.
        assertThat("Result should be success", result.isSuccess(), is(true));

        // Confirms the delegate received 15000 exactly once.
        verify(delegate).getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, differentTimeout);
    }

    /**
     * A result holding two failures must also be returned as the same instance, with nothing
     * merged or dropped.
     */
    @Test
    public void testGetOperationMetadata_MultipleFailures() throws Exception {
        // Given: delegate returns result with multiple failures
        MetadataFailure failure1 = newFailure(new RuntimeException("Error 1")).onComponent();
        // A second, distinct failure so the count check below can tell one from two.
        MetadataFailure failure2 = newFailure(new RuntimeException("Error 2")).onComponent();
        // MetadataResult.failure accepts several failures and exposes them through getFailures().
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> delegateResult =
                MetadataResult.failure(failure1, failure2);

        // Only the delegate is stubbed; descriptor getters are not verified in this test.
        when(delegate.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(delegateResult);

        // When: getting operation metadata
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> result =
                decorator.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

        // Then: result should be the same multiple failures instance
        assertNotNull("Result should not be null", result);
        // Still a failure after passing through the decorator.
        assertThat("Result should be failure", result.isSuccess(), is(false));
        // Two failures in, two out; a decorator that kept only the first would report 1.
        assertThat("Should have 2 failures", result.getFailures().size(), is(2));
        // Identity check; given the same instance, the count above follows from how the fixture
        // was built.
        assertThat("Result should be the same instance", result, is(sameInstance(delegateResult)));
    }

    /**
     * Source-side counterpart with two failures.
     */
    @Test
    public void testGetSourceMetadata_MultipleFailures() throws Exception {
        // Given: delegate returns result with multiple failures
        MetadataFailure failure1 = newFailure(new RuntimeException("Source Error 1")).onComponent();
        // Distinct second failure for the source path.
        MetadataFailure failure2 = newFailure(new RuntimeException("Source Error 2")).onComponent();
        // Two-failure result typed for SourceModel.
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> delegateResult =
                MetadataResult.failure(failure1, failure2);

        // Delegate stub for the default source triple.
        when(delegate.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(delegateResult);

        // When: getting source metadata
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> result =
                decorator.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

        // Then: result should be the same multiple failures instance
        assertNotNull("Result should not be null", result);
        // Failure status preserved.
        assertThat("Result should be failure", result.isSuccess(), is(false));
        // Both failures must survive.
        assertThat("Should have 2 failures", result.getFailures().size(), is(2));
        // Must be the delegate's own object.
        assertThat("Result should be the same instance", result, is(sameInstance(delegateResult)));
    }

    /**
     * isOperational must be answered by the delegate, not computed by the decorator. Stubbing true
     * distinguishes a forwarded call from Mockito's default false.
     */
    @Test
    public void testInheritedMethodsDelegation_IsOperational() {
        // Given: delegate returns operational status
        when(delegate.isOperational()).thenReturn(true);

        // When: calling inherited method
        boolean result = decorator.isOperational();

        // Then: should delegate to parent
        assertThat("Should delegate isOperational", result, is(true));
        // Exactly one forwarded call.
        verify(delegate).isOperational();
    }

    /**
     * setMuleVersion must forward the same string to the delegate. No stub is set, so only the
     * call and its argument are checked.
     */
    @Test
    public void testInheritedMethodsDelegation_SetMuleVersion() {
        // Given: new mule version
        String muleVersion = "4.5.0";

        // When: calling inherited method
        decorator.setMuleVersion(muleVersion);

        // Then: should delegate to parent
        verify(delegate).setMuleVersion(muleVersion);
    }

    /**
     * disposeApplication must forward the id to the delegate exactly once. Nothing is stubbed, and
     * no return value is inspected.
     */
    @Test
    public void testInheritedMethodsDelegation_DisposeApplication() throws Exception {
        // Given: application id to dispose
        String applicationId = "test-app";

        // When: calling inherited method
        decorator.disposeApplication(applicationId);

        // Then: should delegate to parent
        verify(delegate).disposeApplication(applicationId);
    }

    /**
     * Repeats the operation success check with the notNullValue matcher instead of assertNotNull;
     * the exactly-once getter verifies are the part that constrains the decorator.
     */
    @Test
    public void testGetOperationMetadata_FilteringBehaviorWithSuccessResult() throws Exception {
        // Given: delegate returns success with valid model and attributes
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> delegateResult =
                MetadataResult.success(operationMetadataDescriptor);

        // Default-triple stub.
        when(delegate.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(delegateResult);
        // Model for the success branch.
        when(operationMetadataDescriptor.getModel()).thenReturn(operationModel);
        // Attributes for the success branch.
        when(operationMetadataDescriptor.getMetadataAttributes()).thenReturn(metadataAttributes);

        // When: getting operation metadata
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> result =
                decorator.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

        // Then: should return success (filtering occurred)
        assertThat("Result should not be null", result, is(notNullValue()));
        // Success status after inspection.
        assertThat("Result should be success", result.isSuccess(), is(true));

        // Verify the filtering internal method was called (through the public API)
        verify(operationMetadataDescriptor).getModel();
        // Exactly one attributes read, as in the first success test.
        verify(operationMetadataDescriptor).getMetadataAttributes();
    }

    /**
     * Source repeat of the success-inspection check.
     */
    @Test
    public void testGetSourceMetadata_FilteringBehaviorWithSuccessResult() throws Exception {
        // Given: delegate returns success with valid model and attributes
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> delegateResult =
                MetadataResult.success(sourceMetadataDescriptor);

        // Default-triple source stub.
        when(delegate.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(delegateResult);
        // SourceModel for the success branch.
        when(sourceMetadataDescriptor.getModel()).thenReturn(sourceModel);
        // Attributes for the success branch.
        when(sourceMetadataDescriptor.getMetadataAttributes()).thenReturn(metadataAttributes);

        // When: getting source metadata
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> result =
                decorator.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

        // Then: should return success (filtering occurred)
        assertThat("Result should not be null", result, is(notNullValue()));
        // Success status after inspection.
        assertThat("Result should be success", result.isSuccess(), is(true));

        // Verify the filtering internal method was called
        verify(sourceMetadataDescriptor).getModel();
        // Exactly one attributes read on the source path.
        verify(sourceMetadataDescriptor).getMetadataAttributes();
    }

    /**
     * Restates the operation failure rule by verifying both getters at zero; an inspection that
     * read only the attributes would still be caught here.
     */
    @Test
    public void testGetOperationMetadata_NoFilteringForFailureResult() throws Exception {
        // Given: delegate returns failure result
        MetadataFailure failure = newFailure(new RuntimeException("Test error")).onComponent();
        // Single failure wrapped for the operation path.
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> delegateResult =
                MetadataResult.failure(failure);

        // Default-triple stub returning the failure.
        when(delegate.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(delegateResult);

        // When: getting operation metadata
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> result =
                decorator.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

        // Then: result should be failure (no filtering occurred)
        assertThat("Result should be failure", result.isSuccess(), is(false));

        // Verify filtering method was not called due to failure result
        verify(operationMetadataDescriptor, never()).getModel();
        // Neither getter may run for a failure result.
        verify(operationMetadataDescriptor, never()).getMetadataAttributes();
    }

    /**
     * Source version of the zero-getter failure check.
     */
    @Test
    public void testGetSourceMetadata_NoFilteringForFailureResult() throws Exception {
        // Given: delegate returns failure result
        MetadataFailure failure = newFailure(new RuntimeException("Source error")).onComponent();
        // Single failure wrapped for the source path.
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> delegateResult =
                MetadataResult.failure(failure);

        // Default-triple stub returning the failure.
        when(delegate.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(delegateResult);

        // When: getting source metadata
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> result =
                decorator.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

        // Then: result should be failure (no filtering occurred)
        assertThat("Result should be failure", result.isSuccess(), is(false));

        // Verify filtering method was not called due to failure result
        verify(sourceMetadataDescriptor, never()).getModel();
        // Zero attribute reads on the source failure path.
        verify(sourceMetadataDescriptor, never()).getMetadataAttributes();
    }

    /**
     * A zero timeout must not be rejected or replaced before delegating; the verify below fails if
     * the delegate sees any other value.
     */
    @Test
    public void testGetOperationMetadata_WithZeroTimeout() throws Exception {
        // Given: zero timeout
        long zeroTimeout = 0L;
        // Success wrapper for the zero-timeout case.
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> delegateResult =
                MetadataResult.success(operationMetadataDescriptor);

        // The stub is keyed to 0, so a substituted default would miss it.
        when(delegate.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, zeroTimeout))
                .thenReturn(delegateResult);
        // Model stub so the success branch has input.
        when(operationMetadataDescriptor.getModel()).thenReturn(operationModel);
        // Attributes stub so the success branch has input.
        when(operationMetadataDescriptor.getMetadataAttributes()).thenReturn(metadataAttributes);

        // When: getting operation metadata with zero timeout
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> result =
                decorator.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, zeroTimeout);

        // Then: should handle zero timeout
        assertNotNull("Result should not be null", result);
        // The delegate must receive 0 exactly once. Success status is not asserted here.
        verify(delegate).getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, zeroTimeout);
    }

    /**
     * Source counterpart for a zero timeout.
     */
    @Test
    public void testGetSourceMetadata_WithZeroTimeout() throws Exception {
        // Given: zero timeout
        long zeroTimeout = 0L;
        // Success wrapper for the source zero-timeout case.
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> delegateResult =
                MetadataResult.success(sourceMetadataDescriptor);

        // The stub is keyed to 0.
        when(delegate.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, zeroTimeout))
                .thenReturn(delegateResult);
        // SourceModel for the success branch.
        when(sourceMetadataDescriptor.getModel()).thenReturn(sourceModel);
        // Attributes for the success branch.
        when(sourceMetadataDescriptor.getMetadataAttributes()).thenReturn(metadataAttributes);

        // When: getting source metadata with zero timeout
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> result =
                decorator.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, zeroTimeout);

        // Then: should handle zero timeout
        assertNotNull("Result should not be null", result);
        // Exactly one delegate call carrying 0.
        verify(delegate).getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, zeroTimeout);
    }

    /**
     * An empty application id is passed straight through; the decorator is not expected to
     * validate it.
     */
    @Test
    public void testGetOperationMetadata_WithEmptyApplicationId() throws Exception {
        // Given: empty application ID
        String emptyAppId = "";
        // Success wrapper for the empty-id case.
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> delegateResult =
                MetadataResult.success(operationMetadataDescriptor);

        // The stub matches only the empty string as the id.
        when(delegate.getOperationMetadata(emptyAppId, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(delegateResult);
        // Model stub.
        when(operationMetadataDescriptor.getModel()).thenReturn(operationModel);
        // Attributes stub.
        when(operationMetadataDescriptor.getMetadataAttributes()).thenReturn(metadataAttributes);

        // When: getting operation metadata with empty app ID
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> result =
                decorator.getOperationMetadata(emptyAppId, COMPONENT_LOCATION, READ_TIMEOUT);

        // Then: should handle empty app ID
        assertNotNull("Result should not be null", result);
        // The delegate must be called once with the empty id unchanged.
        verify(delegate).getOperationMetadata(emptyAppId, COMPONENT_LOCATION, READ_TIMEOUT);
    }

    /**
     * An empty component location is passed straight through on the source path.
     */
    @Test
    public void testGetSourceMetadata_WithEmptyComponentLocation() throws Exception {
        // Given: empty component location
        String emptyLocation = "";
        // Success wrapper for the empty-location case.
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> delegateResult =
                MetadataResult.success(sourceMetadataDescriptor);

        // The stub matches only the empty string as the location.
        when(delegate.getSourceMetadata(APPLICATION_ID, emptyLocation, READ_TIMEOUT))
                .thenReturn(delegateResult);
        // SourceModel stub.
        when(sourceMetadataDescriptor.getModel()).thenReturn(sourceModel);
        // Attributes stub.
        when(sourceMetadataDescriptor.getMetadataAttributes()).thenReturn(metadataAttributes);

        // When: getting source metadata with empty location
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> result =
                decorator.getSourceMetadata(APPLICATION_ID, emptyLocation, READ_TIMEOUT);

        // Then: should handle empty location
        assertNotNull("Result should not be null", result);
        // The delegate must be called once with the empty location unchanged.
        verify(delegate).getSourceMetadata(APPLICATION_ID, emptyLocation, READ_TIMEOUT);
    }

    /**
     * Changes all three arguments at once, so a swapped or substituted argument shows up in the
     * eq-based verify at the end.
     */
    @Test
    public void testGetOperationMetadata_ParameterPassing() throws Exception {
        // Given: specific parameters
        String specificAppId = "specific-app-123";
        // Location value distinct from every other constant in this class.
        String specificLocation = "flow/processors/0";
        // Timeout value distinct from every other timeout used here.
        long specificTimeout = 30000L;

        // The returned result is not asserted; only the forwarded arguments matter.
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> delegateResult =
                MetadataResult.success(operationMetadataDescriptor);

        // Stub keyed to all three specific values.
        when(delegate.getOperationMetadata(specificAppId, specificLocation, specificTimeout))
                .thenReturn(delegateResult);
        // Model stub so the success branch runs normally.
        when(operationMetadataDescriptor.getModel()).thenReturn(operationModel);
        // Attributes stub so the success branch runs normally.
        when(operationMetadataDescriptor.getMetadataAttributes()).thenReturn(metadataAttributes);

        // When: getting operation metadata
        decorator.getOperationMetadata(specificAppId, specificLocation, specificTimeout);

        // Then: parameters should be passed correctly
        verify(delegate).getOperationMetadata(eq(specificAppId), eq(specificLocation), eq(specificTimeout));
    }

    /**
     * Source counterpart of the three-argument forwarding check.
     */
    @Test
    public void testGetSourceMetadata_ParameterPassing() throws Exception {
        // Given: specific parameters
        String specificAppId = "specific-app-456";
        // Source location value distinct from the operation one.
        String specificLocation = "flow/source";
        // Timeout distinct from all others.
        long specificTimeout = 45000L;

        // Result content is not asserted.
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> delegateResult =
                MetadataResult.success(sourceMetadataDescriptor);

        // Stub keyed to all three specific values.
        when(delegate.getSourceMetadata(specificAppId, specificLocation, specificTimeout))
                .thenReturn(delegateResult);
        // SourceModel stub.
        when(sourceMetadataDescriptor.getModel()).thenReturn(sourceModel);
        // Attributes stub.
        when(sourceMetadataDescriptor.getMetadataAttributes()).thenReturn(metadataAttributes);

        // When: getting source metadata
        decorator.getSourceMetadata(specificAppId, specificLocation, specificTimeout);

        // Then: parameters should be passed correctly
        verify(delegate).getSourceMetadata(eq(specificAppId), eq(specificLocation), eq(specificTimeout));
    }

    /**
     * Calls both lookups in one test and requires each descriptor to be read exactly once, so
     * neither path may skip inspection or read the other path's descriptor.
     */
    @Test
    public void testBothMethodsCallPrivateHelperMethod() throws Exception {
        // Verifies that both public methods use the same filtering logic

        // Given: both methods return success with valid data
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> operationResult =
                MetadataResult.success(operationMetadataDescriptor);
        // Operation stub for the default triple.
        when(delegate.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(operationResult);
        // Operation model stub.
        when(operationMetadataDescriptor.getModel()).thenReturn(operationModel);
        // Operation attributes stub.
        when(operationMetadataDescriptor.getMetadataAttributes()).thenReturn(metadataAttributes);

        // A separate success wrapper for the source path.
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> sourceResult =
                MetadataResult.success(sourceMetadataDescriptor);
        // Source stub for the default triple; the two stubs do not interfere because they are on
        // different methods.
        when(delegate.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(sourceResult);
        // SourceModel stub.
        when(sourceMetadataDescriptor.getModel()).thenReturn(sourceModel);
        // Attributes stub, sharing the same attributes mock as the operation side.
        when(sourceMetadataDescriptor.getMetadataAttributes()).thenReturn(metadataAttributes);

        // When: calling both methods
        decorator.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);
        // Runs after the operation call; the order matters only in that both calls complete before
        // the verifies.
        decorator.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

        // Then: both should use the filtering logic
        verify(operationMetadataDescriptor).getModel();
        // Exactly one attributes read for the operation descriptor across both calls.
        verify(operationMetadataDescriptor).getMetadataAttributes();
        // Exactly one model read for the source descriptor.
        verify(sourceMetadataDescriptor).getModel();
        // Exactly one attributes read for the source descriptor.
        verify(sourceMetadataDescriptor).getMetadataAttributes();
    }

    /**
     * Null attributes on a success result must not make the decorator throw. Any exception would
     * fail the test, and the attributes getter must still be read exactly once.
     */
    @Test
    public void testGetOperationMetadata_NullSafetyInFiltering() throws Exception {
        // Given: descriptor returns null metadata attributes
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> delegateResult =
                MetadataResult.success(operationMetadataDescriptor);

        // Default-triple operation stub.
        when(delegate.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(delegateResult);
        // The model stays non-null, so only the attributes are missing.
        when(operationMetadataDescriptor.getModel()).thenReturn(operationModel);
        // Overrides the usual attributes mock with null to reach the null case.
        when(operationMetadataDescriptor.getMetadataAttributes()).thenReturn(null);

        // When: getting operation metadata
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> result =
                decorator.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

        // Then: should handle null attributes gracefully
        assertNotNull("Result should not be null", result);
        // One delegate call, as usual.
        verify(delegate).getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);
        // The attributes were read once even though they were null.
        verify(operationMetadataDescriptor).getMetadataAttributes();
    }

    /**
     * Source counterpart of the null-attributes case.
     */
    @Test
    public void testGetSourceMetadata_NullSafetyInFiltering() throws Exception {
        // Given: descriptor returns null metadata attributes
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> delegateResult =
                MetadataResult.success(sourceMetadataDescriptor);

        // Default-triple source stub.
        when(delegate.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(delegateResult);
        // Non-null SourceModel; only the attributes are missing.
        when(sourceMetadataDescriptor.getModel()).thenReturn(sourceModel);
        // Null attributes for the source descriptor.
        when(sourceMetadataDescriptor.getMetadataAttributes()).thenReturn(null);

        // When: getting source metadata
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> result =
                decorator.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

        // Then: should handle null attributes gracefully
        assertNotNull("Result should not be null", result);
        // One delegate call.
        verify(delegate).getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);
        // Exactly one attributes read on the null path.
        verify(sourceMetadataDescriptor).getMetadataAttributes();
    }

    /**
     * Combines the identity and zero-getter checks for an operation failure in one test.
     */
    @Test
    public void testGetOperationMetadata_VerifyOnlySuccessResultsAreFiltered() throws Exception {
        // Given: failure result to verify filtering only applies to success
        MetadataFailure failure = newFailure(new RuntimeException("Operation failed")).onComponent();
        // Failure result built from a single component failure.
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> failureResult =
                MetadataResult.failure(failure);

        // Default-triple stub returning the failure.
        when(delegate.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(failureResult);

        // When: getting operation metadata
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> result =
                decorator.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

        // Then: result should be identical failure result (no filtering applied)
        assertThat("Result should be failure", result.isSuccess(), is(false));
        // The exact delegate object must come back.
        assertThat("Result should be the exact same instance", result, is(sameInstance(failureResult)));

        // Verify that the filtering logic was not invoked for failure
        verify(operationMetadataDescriptor, never()).getModel();
        // No attributes read for a failure.
        verify(operationMetadataDescriptor, never()).getMetadataAttributes();
    }

    /**
     * Combines the identity and zero-getter checks for a source failure.
     */
    @Test
    public void testGetSourceMetadata_VerifyOnlySuccessResultsAreFiltered() throws Exception {
        // Given: failure result to verify filtering only applies to success
        MetadataFailure failure = newFailure(new RuntimeException("Source failed")).onComponent();
        // Failure result typed for SourceModel.
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> failureResult =
                MetadataResult.failure(failure);

        // Default-triple stub returning the failure.
        when(delegate.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(failureResult);

        // When: getting source metadata
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> result =
                decorator.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

        // Then: result should be identical failure result (no filtering applied)
        assertThat("Result should be failure", result.isSuccess(), is(false));
        // The exact delegate object must come back.
        assertThat("Result should be the exact same instance", result, is(sameInstance(failureResult)));

        // Verify that the filtering logic was not invoked for failure
        verify(sourceMetadataDescriptor, never()).getModel();
        // No attributes read for a source failure.
        verify(sourceMetadataDescriptor, never()).getMetadataAttributes();
    }

    /**
     * Checks that each lookup reaches the delegate exactly once when both run in one test.
     * Descriptor getters are stubbed but not verified here.
     */
    @Test
    public void testOverriddenMethodsOnlyCallSuper() throws Exception {
        // Given: both overridden methods return success
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> operationResult =
                MetadataResult.success(operationMetadataDescriptor);
        // Operation stub for the default triple.
        when(delegate.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(operationResult);
        // Operation model stub.
        when(operationMetadataDescriptor.getModel()).thenReturn(operationModel);
        // Operation attributes stub.
        when(operationMetadataDescriptor.getMetadataAttributes()).thenReturn(metadataAttributes);

        // Source success wrapper.
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> sourceResult =
                MetadataResult.success(sourceMetadataDescriptor);
        // Source stub for the default triple.
        when(delegate.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT))
                .thenReturn(sourceResult);
        // SourceModel stub.
        when(sourceMetadataDescriptor.getModel()).thenReturn(sourceModel);
        // Source attributes stub.
        when(sourceMetadataDescriptor.getMetadataAttributes()).thenReturn(metadataAttributes);

        // When: calling overridden methods
        decorator.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);
        // Second lookup in the same test, on the same decorator instance.
        decorator.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

        // Then: both should call super (delegate)
        verify(delegate).getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);
        // One source call; a decorator that called the delegate more than once per lookup would
        // fail here or on the operation verify above.
        verify(delegate).getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);
    }
}
