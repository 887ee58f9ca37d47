/*
 * The four service methods differ only in the remote method name and the declared class of their
 * single argument, and each goes through invoke. invoke serializes the argument, dispatches the
 * named remote method, casts the reply to String and deserializes it into whatever type the
 * calling method returns.
 */
package org.mule.tooling.client.bootstrap.internal.wrapper;

import java.util.List;
import java.util.Objects;

import org.mule.tooling.client.api.dataweave.DataWeaveModuleOption;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewRequest;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewResponse;
import org.mule.tooling.client.api.dataweave.DataWeaveService;
import org.mule.tooling.client.api.dataweave.validation.DataWeaveValidationRequest;
import org.mule.tooling.client.api.el.ValidationResult;
import org.mule.tooling.client.bootstrap.internal.reflection.Dispatcher;
import org.mule.tooling.client.internal.serialization.Serializer;

import com.google.common.collect.ImmutableList;

/**
 * The DataWeave service of a tooling artifact made in the tooling class loader: each request crosses serialized, the
 * remote service runs or checks the script and its serialized result is deserialized here.
 */
public class DataWeaveServiceWrapper implements DataWeaveService {

  private final Dispatcher dispatcher;
  private final Serializer serializer;

  public DataWeaveServiceWrapper(Dispatcher dispatcher, Serializer serializer) {
    Objects.requireNonNull(dispatcher, "dispatcher cannot be null");
    Objects.requireNonNull(serializer, "serializer cannot be null");
    this.dispatcher = dispatcher;
    this.serializer = serializer;
  }

  @Override
  public DataWeavePreviewResponse execute(DataWeavePreviewRequest request) {
    return invoke("execute", DataWeavePreviewRequest.class, request);
  }

  @Override
  public ValidationResult validate(DataWeaveValidationRequest request) {
    return invoke("validate", DataWeaveValidationRequest.class, request);
  }

  @Override
  public List<DataWeaveModuleOption> getReaderOptions(String contentType) {
    // The content type crosses as a serialized String like any request object; the reply
    // deserializes into the option list.
    return invoke("getReaderOptions", String.class, contentType);
  }

  @Override
  public List<DataWeaveModuleOption> getWriterOptions(String contentType) {
    return invoke("getWriterOptions", String.class, contentType);
  }

  /**
   * The argument class is given explicitly rather than read from the argument, so a null content
   * type still names String as the parameter type. T is inferred from the caller and the cast is
   * unchecked, so a reply of another type fails with ClassCastException where the caller uses it.
   */
  @SuppressWarnings("rawtypes")
  private <T> T invoke(String method, Class argumentClass, Object argument) {
    return serializer.deserialize((String) dispatcher.dispatchRemoteMethod(method, -1, ImmutableList.<Class>of(argumentClass),
                                                                           ImmutableList.of(serializer.serialize(argument))));
  }
}
