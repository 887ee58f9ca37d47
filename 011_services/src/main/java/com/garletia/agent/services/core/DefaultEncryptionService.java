/*
 * Decrypts configuration values on demand, without caching the key or the cipher. The key is read
 * from the system property on each call, so a value changed at runtime takes effect on the next
 * decrypt.
 */
package com.garletia.agent.services.core;

import com.garletia.agent.exception.AgentEncryptionException;
import com.garletia.agent.services.EncryptionService;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Singleton;

/**
 * Values written as ![base64] are AES-encrypted with the key in the system property
 * {@value #KEY_PROPERTY}; other values are plain and returned as they are.
 */
@Singleton
public class DefaultEncryptionService implements EncryptionService {

  public static final String KEY_PROPERTY = "mule.agent.encryption.key";

  @Override
  public String decrypt(String value) throws AgentEncryptionException {
    // Null and unmarked values pass straight through, so callers may send every configuration
    // value here.
    if (value == null || !value.startsWith("![") || !value.endsWith("]")) {
      return value;
    }
    String key = System.getProperty(KEY_PROPERTY);
    if (key == null) {
      throw new AgentEncryptionException("An encrypted value needs the key in " + KEY_PROPERTY);
    }
    try {
      Cipher cipher = Cipher.getInstance("AES");
      // The key's UTF-8 bytes are used directly as the AES key, so only keys of 16, 24 or 32 bytes
      // are accepted. Other lengths fail in init and surface as AgentEncryptionException.
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
      // The substring drops the two-character prefix and the closing bracket: for "![xyz]" it
      // takes indexes 2 to 5, leaving "xyz" for the Base64 decoder.
      byte[] plain = cipher.doFinal(Base64.getDecoder().decode(value.substring(2, value.length() - 1)));
      return new String(plain, StandardCharsets.UTF_8);
    } catch (Exception e) {
      throw new AgentEncryptionException("Could not decrypt a configuration value", e);
    }
  }
}
