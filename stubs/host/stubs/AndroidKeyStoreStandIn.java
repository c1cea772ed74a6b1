// Stand-in for the Android platform's "AndroidKeyStore" JCA provider, which a device supplies and
// Robolectric lacks. The host's part (tests' set-up, the launcher) calls AndroidKeyStoreStandIn.install()
// so that the app's PreferencesController (MasterKeys.getOrCreate + EncryptedSharedPreferences from
// androidx.security:security-crypto, on Tink) works unchanged. It offers:
// - KeyStore "AndroidKeyStore": keys kept in memory (load(null) only; no store());
// - KeyGenerator "AES": init with an android.security.keystore.KeyGenParameterSpec generates an AES key of
//   the spec's size (256 bits when the spec sets none) and stores it under the spec's alias, as the
//   platform does. The keys are plain "AES" SecretKeySpecs, which the JDK's own "AES/GCM/NoPadding" takes.
package stubs;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreStandIn extends Provider {

    public static final String NAME = "AndroidKeyStore";

    private static final long serialVersionUID = 1L;

    /**
     * Keys live only in these static maps for the life of the JVM, whereas the platform's key
     * store keeps them on the device across app restarts.
     */
    private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();
    private static final Map<String, Date> CREATED = new ConcurrentHashMap<>();

    @SuppressWarnings("deprecation") // Provider(String, double, String) works on every JDK
    public AndroidKeyStoreStandIn() {
        super(NAME, 1.0, "In-memory stand-in for the Android platform's key store");
        putService(new Service(this, "KeyStore", NAME, MemoryKeyStore.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new MemoryKeyStore();
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", AesKeyGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new AesKeyGenerator();
            }
        });
    }

    /**
     * Registers the provider with java.security.Security, once. A provider of that name from another class
     * loader (another Robolectric sandbox) is replaced, since it would not know this loader's
     * KeyGenParameterSpec class.
     */
    public static synchronized void install() {
        Provider present = Security.getProvider(NAME);
        if (present != null && present.getClass() == AndroidKeyStoreStandIn.class) {
            return;
        }
        if (present != null) {
            Security.removeProvider(NAME);
        }
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    /** The key store: a view on the in-memory map shared by every instance. */
    public static final class MemoryKeyStore extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return CREATED.get(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (!(key instanceof SecretKey)) {
                throw new KeyStoreException("This stand-in keeps secret keys only");
            }
            put(alias, (SecretKey) key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded key entries are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("Certificate entries are not supported");
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            SecretKey key = KEYS.get(alias);
            return key == null ? null : new KeyStore.SecretKeyEntry(key);
        }

        @Override
        public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protection)
                throws KeyStoreException {
            if (!(entry instanceof KeyStore.SecretKeyEntry)) {
                throw new KeyStoreException("This stand-in keeps secret keys only");
            }
            put(alias, ((KeyStore.SecretKeyEntry) entry).getSecretKey());
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
            CREATED.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(new ArrayList<>(KEYS.keySet()));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The key store is kept in memory only");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) {
                throw new IllegalArgumentException("The key store loads from no stream: use load(null)");
            }
        }
    }

    /** The AES key generator; with a KeyGenParameterSpec the key lands in the key store under its alias. */
    public static final class AesKeyGenerator extends KeyGeneratorSpi {

        private int keySizeBits = 256;
        private String alias;
        private SecureRandom random;

        @Override
        protected void engineInit(SecureRandom secureRandom) {
            random = secureRandom;
            alias = null;
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom secureRandom)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Expected a KeyGenParameterSpec, got " + params);
            }
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            // Only the spec's key size and alias are read; purposes, block modes and paddings set
            // in the spec are not enforced here. The platform refuses any use of a key that its
            // spec did not allow.
            int size = spec.getKeySize() > 0 ? spec.getKeySize() : 256;
            if (!isAesSize(size)) {
                throw new InvalidAlgorithmParameterException("Unsupported AES key size: " + size);
            }
            keySizeBits = size;
            alias = spec.getKeystoreAlias();
            random = secureRandom;
        }

        @Override
        protected void engineInit(int keySize, SecureRandom secureRandom) {
            if (!isAesSize(keySize)) {
                throw new InvalidParameterException("Unsupported AES key size: " + keySize);
            }
            keySizeBits = keySize;
            alias = null;
            random = secureRandom;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[keySizeBits / 8];
            (random != null ? random : new SecureRandom()).nextBytes(bytes);
            // The key is a plain SecretKeySpec, whose getEncoded returns the raw bytes. Keys
            // generated in the platform's key store cannot be exported, and their getEncoded gives
            // null.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            if (alias != null) {
                put(alias, key);
            }
            return key;
        }

        private static boolean isAesSize(int bits) {
            return bits == 128 || bits == 192 || bits == 256;
        }
    }

    private static void put(String alias, SecretKey key) {
        KEYS.put(alias, key);
        CREATED.put(alias, new Date());
    }
}
