/*
 * Copies each proxy known to the Studio proxy manager into Maven settings as a generated proxy
 * entry. When a proxy has authentication and the Maven security file has a master password, the
 * password is stored encrypted with that master password. The encrypted result is cached in static
 * fields shared by every instance.
 */
package org.mule.tooling.core.m2.internal.settings;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.net.ProxyData;
import org.sonatype.plexus.components.cipher.DefaultPlexusCipher;
import org.sonatype.plexus.components.cipher.PlexusCipherException;
import org.sonatype.plexus.components.sec.dispatcher.SecDispatcherException;
import org.sonatype.plexus.components.sec.dispatcher.SecUtil;

public class ProxySettingsFileTransformer implements SettingsFileTransformer<ProxyConfigData> {

	public final static String PROXY_ID_PREFIX = "studio-generated-proxy-";
	public final static String NON_PROXY_HOSTS_SEPARATOR = "|";
	private final ProxyConfigData configuration;

	public ProxySettingsFileTransformer(ProxyConfigData configuration) {
		this.configuration = configuration;
	}

	public ProxySettingsFileTransformer() {
		this(new ProxyConfigData());
	}

	private List<ProxyData> getAllProxyData() {
		return configuration.getProxyManager().getAllProxyData();
	}

	@Override
	public boolean shouldTransform(MavenSettingsHelper mavenSettingsHelper) {
		// Decided from the proxy manager alone; the helper argument is unused.
		return !getAllProxyData().isEmpty();
	}

	@Override
	public MavenSettingsHelper transform(MavenSettingsHelper settingsHelper) {
		// Ids are numbered from 1 in list order, so two proxies become studio-generated-proxy-1
		// and studio-generated-proxy-2.
		var i = 1;
		for (var proxy : getAllProxyData()) {
			var settingsProxy = createSettingsProxy(proxy, i++);
			settingsHelper.addProxy(settingsProxy);
		}
		return settingsHelper;
	}

	private MavenSettingsProxy createSettingsProxy(ProxyData proxy, int proxyIndex) {
		var proxyBuilder = MavenSettingsProxy.builder();
		proxyBuilder.withProxyId(PROXY_ID_PREFIX + proxyIndex).withProtocol(proxy.getProtocol().toString())
		.withHost(proxy.getHost()).withPort(String.valueOf(proxy.getPort()));
		
		proxy.getAuthentication().ifPresent(authentication -> {
			var securitySettingsFile = MavenCore.getMavenSettingsSecurity();
			var mvnSecuritySettings = securitySettingsFile.isPresent() ? securitySettingsFile.get().getAbsolutePath() : null;
			
			// A null user or password becomes an empty string, so an empty password takes the
			// plain branch below.
			var user = authentication.getUser() != null ? authentication.getUser() : ""; 
			var password = authentication.getPassword() != null ? authentication.getPassword() : "";
			try {
				if (mvnSecuritySettings != null && !password.isEmpty()) {
					var cipher = new DefaultPlexusCipher();
					String masterPassword = null;
					// The master value read here is still in its decorated encrypted form, and it
					// is decrypted only when a new encryption is needed.
					var sec = SecUtil.read(mvnSecuritySettings, true);
					if (sec != null) {
						masterPassword = sec.getMaster();
					}
					if (masterPassword != null) {
						// Encrypt again only when the master or proxy password changed, so the output stays stable
						if (!lastMasterPassword.equals(masterPassword) || !lastPlainProxyPassword.equals(password)) {
							// The cache keys on the master value before decryption and on the
							// plain proxy password; because there is one shared cache, proxies
							// with different passwords re-encrypt each time they alternate.
							lastMasterPassword = masterPassword;
							lastPlainProxyPassword = password;
							masterPassword = cipher.decryptDecorated(masterPassword, "settings.security");
							lastProxyPassword = cipher.encryptAndDecorate(password, masterPassword);
						}
						proxyBuilder.withUsername(user);
						proxyBuilder.withPassword(lastProxyPassword);
					} else {
						// Without a master password no username or password is set, and the cache
						// is reset so the next call re-encrypts.
						lastMasterPassword = "";
						MuleCorePlugin.logError("Master password is not set in the setting security file: " + mvnSecuritySettings);
					}
				} else {
					// Reached when there is no security file or the password is empty; the user
					// and password go into the settings as they are.
					MuleCorePlugin.logWarning("Maven security settings file could not be found, passwords will be used by maven unencrypted.");
					
					proxyBuilder.withUsername(user);
					proxyBuilder.withPassword(password);
				}
			} catch (PlexusCipherException | SecDispatcherException e) {
				// On a cipher or security-file error the entry is built without credentials,
				// because the builder calls for them are skipped.
				MuleCorePlugin.logError("There was an error encrypting proxy authentication settings.", e);
			}
		});
		if (!proxy.getNonProxiedHosts().isEmpty()) {
			// Hosts are joined with the pipe separator, so localhost and *.internal become
			// localhost|*.internal.
			proxyBuilder.withNonProxyHosts(proxy.getNonProxiedHosts().stream().collect(Collectors.joining(NON_PROXY_HOSTS_SEPARATOR)));
		}
		return proxyBuilder.build();
	}

	/**
	 * Static, so the cache persists across instances and transform calls within the JVM.
	 */
	private static String lastMasterPassword = "";
	private static String lastPlainProxyPassword = "";
	private static String lastProxyPassword = "";

	@Override
	public ProxyConfigData getLatestConfigData() {
		return new ProxyConfigData();
	}

	@Override
	public ProxyConfigData getConfigData() {
		return configuration;
	}
}
