package org.mule.security.encryption;

/**
 * An encrypter could not encrypt or decrypt.
 */
public class MuleEncryptionException extends Exception
{

    public MuleEncryptionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
