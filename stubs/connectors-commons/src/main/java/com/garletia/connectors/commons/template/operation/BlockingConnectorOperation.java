// Stand-in for outside code: com.garletia.connectors.commons.template.operation.BlockingConnectorOperation, with the members its callers use.
package com.garletia.connectors.commons.template.operation;

import com.garletia.connectors.commons.template.connection.ConnectorConnection;
import com.garletia.connectors.commons.template.service.ConnectorService;

import java.util.function.BiFunction;

import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;
import org.mule.runtime.extension.api.exception.ModuleException;

/**
 * Base of operations that run one service call per invocation: the service is built from the config and
 * connection, the call's parameters are given one by one, and a connection failure surfaces under the
 * connectivity error type.
 */
public class BlockingConnectorOperation<CONFIG, CONNECTION extends ConnectorConnection, SERVICE extends ConnectorService> {

  private final BiFunction<CONFIG, CONNECTION, SERVICE> serviceFactory;
  private final ErrorTypeDefinition<?> connectivityErrorType;

  protected BlockingConnectorOperation(BiFunction<CONFIG, CONNECTION, SERVICE> serviceFactory,
                                       ErrorTypeDefinition<?> connectivityErrorType) {
    this.serviceFactory = serviceFactory;
    this.connectivityErrorType = connectivityErrorType;
  }

  protected ExecutionBuilder<SERVICE> newExecutionBuilder(CONFIG config, CONNECTION connection) {
    return new ExecutionBuilder<>(serviceFactory.apply(config, connection), connectivityErrorType);
  }

  /** The next parameter of a call under construction. */
  public interface WithParam<P, N> {

    N withParam(P param);
  }

  public interface Call7<S, A, B, C, D, E, F, G, R> {

    R apply(S service, A a, B b, C c, D d, E e, F f, G g) throws Exception;
  }

  public interface Call8<S, A, B, C, D, E, F, G, H, R> {

    R apply(S service, A a, B b, C c, D d, E e, F f, G g, H h) throws Exception;
  }

  public static class ExecutionBuilder<S> {

    private final S service;
    private final ErrorTypeDefinition<?> connectivityErrorType;

    ExecutionBuilder(S service, ErrorTypeDefinition<?> connectivityErrorType) {
      this.service = service;
      this.connectivityErrorType = connectivityErrorType;
    }

    public <A, B, C, D, E, F, G, R> WithParam<A, WithParam<B, WithParam<C, WithParam<D, WithParam<E, WithParam<F, WithParam<G, R>>>>>>> execute(
        Call7<S, A, B, C, D, E, F, G, R> call) {
      return a -> b -> c -> d -> e -> f -> g -> run(() -> call.apply(service, a, b, c, d, e, f, g));
    }

    public <A, B, C, D, E, F, G, H, R> WithParam<A, WithParam<B, WithParam<C, WithParam<D, WithParam<E, WithParam<F, WithParam<G, WithParam<H, R>>>>>>>> execute(
        Call8<S, A, B, C, D, E, F, G, H, R> call) {
      return a -> b -> c -> d -> e -> f -> g -> h -> run(() -> call.apply(service, a, b, c, d, e, f, g, h));
    }

    private interface Body<R> {

      R run() throws Exception;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <R> R run(Body<R> body) {
      try {
        return body.run();
      } catch (ConnectionException e) {
        throw new ModuleException(e.getMessage(), (ErrorTypeDefinition) connectivityErrorType, e);
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw new ModuleException(e.getMessage(), (ErrorTypeDefinition) connectivityErrorType, e);
      }
    }
  }
}
