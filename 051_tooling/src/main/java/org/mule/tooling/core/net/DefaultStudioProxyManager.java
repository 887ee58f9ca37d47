/*
 * Adapts the Eclipse proxy service to this plugin's ProxyData model. Reads use the native settings
 * when system proxies are enabled and the manually entered ones otherwise. Each Eclipse entry goes
 * through DefaultProxyData.fromIProxyData, and entries it rejects are dropped. Every proxy change
 * reported by Eclipse is republished on the event bus as a ProxyConfigurationChangedEvent.
 */
package org.mule.tooling.core.net;

import static java.util.Optional.ofNullable;

import jakarta.inject.Inject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.internal.net.ProxyManager;
import org.eclipse.core.net.proxy.IProxyChangeEvent;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.mule.tooling.core.event.ProxyConfigurationChangedEvent;
import org.mule.tooling.utils.eventbus.EventBus;

public class DefaultStudioProxyManager implements StudioProxyManager {

  //Bypass rules for local resources
  public static final String GENERAL_LOCAL_RULE = "[::1]";
  public static final String RULE_127_0_0_1 = "127.*";
  public static final String LOCALHOST_RULE = "localhost";
  /**
   * When this token appears in the native bypass list, it is replaced by the three local rules
   * above.
   */
  public static final String LOCAL_WINDOWS_NATIVE_SETTINGS = "<local>";

  private final EventBus eventBus;

  private final ProxyManager proxyService;

  @Inject
  public DefaultStudioProxyManager(EventBus eventBus, IProxyService proxyService) {
    this.eventBus = eventBus;

    // The field is typed ProxyManager and every service call goes through it, so any other
    // IProxyService implementation is rejected here.
    if (proxyService instanceof ProxyManager) {
      this.proxyService = (ProxyManager) proxyService;
      proxyService.addProxyChangeListener(this::fireProxyChangedEvent);
    } else
      throw new IllegalArgumentException("Was expecting ProxyManager implementation");
  }

  /**
   * The event's details are dropped; subscribers on the bus learn only that the configuration
   * changed.
   */
  private void fireProxyChangedEvent(IProxyChangeEvent event) {
    eventBus.fireEvent(new ProxyConfigurationChangedEvent());
  }

  private List<String> getNativeOrManualNonProxyHosts() {
    // Null arrays from the service become empty ones, and the list returned by Arrays.asList has a
    // fixed size.
    String[] nonProxiedHosts = ofNullable(proxyService.getNonProxiedHosts()).orElse(new String[0]);
    return Arrays.asList(proxyService.isSystemProxiesEnabled() ? getNativeNonProxyHosts() : nonProxiedHosts);
  }

  private String[] getNativeNonProxyHosts() {
    String[] nativeNonProxiedHosts = ofNullable(proxyService.getNativeNonProxiedHosts()).orElse(new String[0]);
    Optional<String> localWindows = Arrays.stream(nativeNonProxiedHosts)
        .filter(nonProxyHost -> LOCAL_WINDOWS_NATIVE_SETTINGS.equals(nonProxyHost))
        .findFirst();
    if (localWindows.isPresent()) {
      nativeNonProxiedHosts = removeWindowsLocalAndAddLocalhostBypass(nativeNonProxiedHosts, localWindows.get());
    }
    return nativeNonProxiedHosts;
  }

  /**
   * Removes the first occurrence of the token and appends the local rules, so [*.corp, <local>]
   * becomes [*.corp, localhost, 127.*, [::1]].
   */
  private String[] removeWindowsLocalAndAddLocalhostBypass(String[] nativeNonProxiedHosts, String nonProxyHost) {
    List<String> nativeProxies = Arrays.stream(nativeNonProxiedHosts).collect(Collectors.toList());
    nativeProxies.remove(nonProxyHost);
    nativeProxies.add(LOCALHOST_RULE);
    nativeProxies.add(RULE_127_0_0_1);
    nativeProxies.add(GENERAL_LOCAL_RULE);
    return nativeProxies.toArray(new String[nativeProxies.size()]);
  }

  private Optional<IProxyData[]> getNativeOrManualProxyData() {
    return proxyService.isSystemProxiesEnabled() ? ofNullable(proxyService.getNativeProxyData()) : ofNullable(proxyService.getProxyData());
  }

  @Override
  public Optional<ProxyData> select(URI uriToConnect) {
    // Eclipse picks candidate proxies for the URI, and a null answer means none. The first
    // candidate that converts to valid ProxyData wins, and the bypass list is rebuilt for each
    // candidate tried.
    IProxyData[] nonNullProxyDatas = ofNullable(proxyService.select(uriToConnect)).orElse(new IProxyData[0]);
    return Arrays.asList(nonNullProxyDatas).stream()
        .map(proxyData -> DefaultProxyData.fromIProxyData(proxyData, getNativeOrManualNonProxyHosts()))
        .filter(Optional::isPresent)
        .map(Optional::get)
        .findFirst();
  }

  /**
   * Returns the first entry of getAllProxyData with the given protocol, so the result is empty
   * whenever proxies are disabled.
   */
  @Override
  public Optional<ProxyData> getProxyDataForProtocol(ProxyData.Protocol protocol) {
    return getAllProxyData().stream().filter(proxyData -> proxyData.getProtocol().equals(protocol))
        .findFirst();
  }

  @Override
  public List<ProxyData> getAllProxyData() {
    List<ProxyData> resultProxies = new ArrayList<>();
    // With proxies disabled, or with no data from the service, an empty list is returned;
    // otherwise entries that fail conversion are left out.
    if (proxyService.isProxiesEnabled()) {
      resultProxies = getNativeOrManualProxyData().map(proxyData -> Arrays.asList(proxyData).stream()
          .map(filteredProxyData -> DefaultProxyData.fromIProxyData(filteredProxyData, getNativeOrManualNonProxyHosts()))
          .filter(Optional::isPresent)
          .map(Optional::get)
          .collect(Collectors.toList()))
          .orElse(new ArrayList<>(0));
    }
    return resultProxies;
  }

}
