/*
 * Turns an extension model into an editor Namespace by running a fixed list of steps against one
 * shared Context. The caller gets an instance from the static factory and calls build. build
 * creates the Context from the module id, model and DSL resolver, refills the step list, and
 * passes the Context to each step in list order. Steps communicate only through that Context, so
 * each step sees whatever earlier steps have added. The Namespace returned is the one the Context
 * created and the steps filled.
 */
package org.mule.tooling.extension.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.editor.model.Namespace;
import org.mule.tooling.extension.api.generation.Context;
import org.mule.tooling.internal.extension.api.AppConfigItemProcessor;
import org.mule.tooling.internal.extension.api.ConfigurationItemProcessor;
import org.mule.tooling.internal.extension.api.ConfigurationsPostProcessor;
import org.mule.tooling.internal.extension.api.ConnectionProviderItemProcessor;
import org.mule.tooling.internal.extension.api.ConstructsItemProcessor;
import org.mule.tooling.internal.extension.api.NamespaceInitializer;
import org.mule.tooling.internal.extension.api.OperationItemProcessor;
import org.mule.tooling.internal.extension.api.SourceItemProcessor;
import org.mule.tooling.internal.extension.api.SubtypesProcessor;
import org.mule.tooling.internal.extension.api.TypesProcessor;

/**
 * Takes a {@link ExtensionModel} and creates a {@link Namespace}
 */
public final class StudioEditorGenerator {

  /**
   * Filled anew by buildExecutionChain on every build call.
   */
  private List<Consumer<Context>> executionChain = new ArrayList<>();

  private StudioEditorGenerator() {}

  /**
   * Clearing first keeps repeated build calls from running the steps twice; the insertion order
   * below is the execution order.
   */
  protected void buildExecutionChain() {
    executionChain.clear();
    executionChain.add(new NamespaceInitializer());
    executionChain.add(new SubtypesProcessor());
    executionChain.add(new TypesProcessor());
    executionChain.add(new ConnectionProviderItemProcessor());
    executionChain.add(new ConfigurationItemProcessor());
    executionChain.add(new ConfigurationsPostProcessor());
    executionChain.add(new OperationItemProcessor());
    executionChain.add(new SourceItemProcessor());
    executionChain.add(new ConstructsItemProcessor());
    executionChain.add(new AppConfigItemProcessor());
  }

  public static StudioEditorGenerator newStudioEditorGenerator() {
    final StudioEditorGenerator generator = new StudioEditorGenerator();
    return generator;
  }

  public Namespace build(String moduleId, final ExtensionModel extensionModel,
                         final DslSyntaxResolver dslResolvingContext) {
    final Context context = new Context(moduleId, extensionModel, dslResolvingContext);
    buildExecutionChain();
    // Steps run one after another on the calling thread; an exception from any step aborts the
    // build and no Namespace is returned.
    executionChain.forEach(consumer -> consumer.accept(context));
    return context.getNamespace();
  }

}
