/*
 * Encrypts and decrypts bytes behind one contract; the array forms return their result, the stream
 * forms write it to the given output, and all four report failure as MuleEncryptionException.
 */
package org.mule.security.encryption.binary;

import java.io.InputStream;
import java.io.OutputStream;

import org.mule.security.encryption.MuleEncryptionException;

/**
 * Encrypts and decrypts bytes, whole or streamed.
 */
public interface Encrypter
{

    byte[] encrypt(byte[] data) throws MuleEncryptionException;

    void encrypt(InputStream in, OutputStream out) throws MuleEncryptionException;

    byte[] decrypt(byte[] data) throws MuleEncryptionException;

    void decrypt(InputStream in, OutputStream out) throws MuleEncryptionException;
}
