/*
 * Adapts a Mule PGP key-based encryption strategy to the byte-array and stream Encrypter methods.
 * The constructor builds a key ring from the public and secret key ring files, the alias and the
 * passphrase. It plugs that ring into a KeyBasedEncryptionStrategy whose credentials are the fixed
 * principal, and initialises both right away, so setup failures surface as RuntimeExceptions. Each
 * encrypt and decrypt call passes its input to the shared strategy with a null event.
 * CryptoFailureException and IOException are both rethrown as MuleEncryptionException.
 */
package org.mule.security.encryption.binary.pgp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.mule.api.EncryptionStrategy;
import org.mule.api.MuleEvent;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.api.security.CredentialsAccessor;
import org.mule.api.security.CryptoFailureException;
import org.mule.module.pgp.KeyBasedEncryptionStrategy;
import org.mule.module.pgp.PGPKeyRing;
import org.mule.module.pgp.PGPKeyRingImpl;
import org.mule.security.encryption.MuleEncryptionException;
import org.mule.security.encryption.binary.Encrypter;

public class PGPEncrypter implements Encrypter
{

    private PGPKeyRing pgpKeyRing;
    private EncryptionStrategy encryptionStrategy;

    public PGPEncrypter(final String publicKeyFile, final String privateKeyFile, final String aliasId, final String passPhrase, final String principal)
    {
        // The principal is checked first, so a missing principal fails before any key ring file is
        // read.
        if (principal == null)
        {
            throw new IllegalArgumentException("A principal must be defined for PGP encryption");
        }

        pgpKeyRing = buildPgpKeyRing(publicKeyFile, privateKeyFile, aliasId, passPhrase);

        KeyBasedEncryptionStrategy encryptionStrategy = new KeyBasedEncryptionStrategy();
        // Key expiry checking is switched on for this strategy.
        encryptionStrategy.setCheckKeyExpirity(true);
        encryptionStrategy.setKeyManager(pgpKeyRing);
        // This accessor ignores the event and always returns the constructor's principal;
        // setCredentials discards what it is given.
        encryptionStrategy.setCredentialsAccessor(new CredentialsAccessor()
        {

            @Override
            public Object getCredentials(final MuleEvent event)
            {
                return principal;
            }

            @Override
            public void setCredentials(final MuleEvent event, final Object credentials)
            {
                //no-op
            }
        });

        try
        {
            // Initialisation runs only after the key manager and credentials accessor have been
            // set on the strategy.
            encryptionStrategy.initialise();
        }
        catch (final InitialisationException e)
        {
            throw new RuntimeException("Could not initialise encryption strategy", e);
        }

        // The field is assigned only once initialisation has succeeded.
        this.encryptionStrategy = encryptionStrategy;
    }

    @Override
    public byte[] encrypt(final byte[] data) throws MuleEncryptionException
    {
        try
        {
            // The whole encrypted result is read into memory by toByteArray before it is returned.
            final InputStream io = encryptionStrategy.encrypt(new ByteArrayInputStream(data), null);
            return IOUtils.toByteArray(io);
        }
        catch (CryptoFailureException e)
        {
            throw new MuleEncryptionException("Could not encrypt the data", e);
        }
        catch (IOException e)
        {
            throw new MuleEncryptionException("Could not encrypt the data", e);
        }
    }

    @Override
    public void encrypt(final InputStream in, final OutputStream out) throws MuleEncryptionException
    {
        // Starts as null so the finally block can still close quietly if encrypt throws before
        // returning a stream.
        InputStream encrypted = null;
        try
        {
            encrypted = encryptionStrategy.encrypt(in, null);
            IOUtils.copyLarge(encrypted, out);
        }
        catch (IOException e)
        {
            throw new MuleEncryptionException("Could not encrypt the data", e);
        }
        catch (CryptoFailureException e)
        {
            throw new MuleEncryptionException("Could not encrypt the data", e);
        }
        finally
        {
            // Both the encrypted stream and the caller's input stream are closed, even on failure;
            // the output stream is left open for the caller.
            IOUtils.closeQuietly(encrypted);
            IOUtils.closeQuietly(in);
        }

    }

    @Override
    public byte[] decrypt(final byte[] data) throws MuleEncryptionException
    {
        try
        {
            // As with encrypt, the full plaintext is buffered in memory before it is returned.
            final InputStream io = encryptionStrategy.decrypt(new ByteArrayInputStream(data), null);
            return IOUtils.toByteArray(io);
        }
        catch (CryptoFailureException e)
        {
            throw new MuleEncryptionException("Could not decrypt the data", e);
        }
        catch (IOException e)
        {
            throw new MuleEncryptionException("Could not decrypt the data", e);
        }
    }


    @Override
    public void decrypt(final InputStream in, final OutputStream out) throws MuleEncryptionException
    {
        try
        {
            // Unlike the streaming encrypt, neither the decrypted stream nor the caller's input
            // stream is closed here.
            IOUtils.copyLarge(encryptionStrategy.decrypt(in, null), out);
        }
        catch (IOException e)
        {
            throw new MuleEncryptionException("Could not decrypt the data", e);
        }
        catch (CryptoFailureException e)
        {
            throw new MuleEncryptionException("Could not decrypt the data", e);
        }
    }

    /**
     * Configures the ring from the two file names, alias and passphrase, then initialises it. An
     * InitialisationException is wrapped in a RuntimeException so the constructor need not declare
     * it.
     */
    private PGPKeyRing buildPgpKeyRing(final String publicKeyFile, final String privateKeyFile, final String aliasId, final String passPhrase)
    {
        try
        {
            final PGPKeyRingImpl pgpKeyRing = new PGPKeyRingImpl();
            pgpKeyRing.setPublicKeyRingFileName(publicKeyFile);
            pgpKeyRing.setSecretKeyRingFileName(privateKeyFile);
            pgpKeyRing.setSecretAliasId(aliasId);
            pgpKeyRing.setSecretPassphrase(passPhrase);

            pgpKeyRing.initialise();
            return pgpKeyRing;
        }
        catch (InitialisationException e)
        {
            throw new RuntimeException("Could not initialise PGP key ring", e);
        }
    }

    /**
     * Replaces the strategy built in the constructor for all later calls; the key ring field is
     * left unchanged.
     */
    public void setEncryptionStrategy(EncryptionStrategy encryptionStrategy)
    {
        this.encryptionStrategy = encryptionStrategy;
    }
}
