/*
 * Holds the device's EC P-256 signing key and its encoded public key. It uses a stored fallback
 * key when one opens, otherwise a key in the Android keystore, and generates a new software
 * fallback key when the keystore fails. sign calls ensureKey, which checks the stored fallback
 * through checkKeyState, then tries createVaultKey, then createBackupKey. The fields are plain
 * Objects: the key methods read them as private key, text and Context, while the other
 * constructors fill them with unrelated values.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.security.KeyPairGeneratorSpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.security.auth.x500.X500Principal;

public final class DeviceKeyStore {
    /**
     * keyHandle holds the current PrivateKey. Null means no key is loaded yet, which is the only
     * case where ensureKey does any work.
     */
    public Object keyHandle;
    public Object publicKeyText;
    /**
     * context must hold an android Context before any key method runs, because checkKeyState,
     * createVaultKey and createBackupKey cast it.
     */
    public Object context;
    /**
     * usingVaultKey is true only while keyHandle came from the Android keystore.
     */
    public boolean usingVaultKey;
    /** When a form check fails (PlaylistParser): the message and the field to highlight. */
    public String error = "";
    public String errorField = "";

    public DeviceKeyStore() {
        publicKeyText = "";
        context = "";
        keyHandle = new ChannelEntry2();
    }

    /**
     * Leaves every field at its default, and buildCache uses this form as a plain four-slot
     * holder.
     */
    public DeviceKeyStore(int i) {
    }

    /**
     * Synchronized, so concurrent sign calls load, retry and replace the key one at a time.
     */
    public synchronized String sign(byte[] data) throws IOException, GeneralSecurityException {
        Exception e = null;
        ensureKey();
        int i = 0;
        while (true) {
            if (i >= 3) {
                break;
            }
            try {
                PrivateKey privateKey = (PrivateKey) this.keyHandle;
                Signature signature = Signature.getInstance("SHA256withECDSA");
                signature.initSign(privateKey);
                signature.update(data);
                return AppUtils.encodeBase64(signature.sign(), AppUtils.BASE64_ALPHABET, true);
            } catch (GeneralSecurityException | RuntimeException failure) {
                e = failure;
                // A failing software key is not retried, and its error goes straight to the
                // caller.
                if (!this.usingVaultKey) {
                    throw failure;
                }
                i++;
                // Waits 300 ms after the first failure and 600 ms after the second, never on the
                // main thread. The third failure exits the loop without waiting.
                if (i < 3 && Looper.myLooper() != Looper.getMainLooper()) {
                    try {
                        Thread.sleep(i * 300);
                    } catch (InterruptedException unused) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
        AppUtil.logInfo("aparelho: a chave do cofre não assinou 3 vezes (" + e.getClass().getSimpleName() + "): passo para a reserva");
        // createBackupKey returns at once if a stored fallback key opens, loading it into the
        // fields. It throws rather than overwrite a stored key that exists but cannot be read now.
        createBackupKey();
        PrivateKey privateKey2 = (PrivateKey) this.keyHandle;
        Signature signature2 = Signature.getInstance("SHA256withECDSA");
        signature2.initSign(privateKey2);
        signature2.update(data);
        return AppUtils.encodeBase64(signature2.sign(), AppUtils.BASE64_ALPHABET, true);
    }

    /**
     * checkKeyState returning 0 means it has just loaded a stored fallback key into the fields, so
     * nothing more is needed.
     */
    public void ensureKey() throws IOException, GeneralSecurityException {
        int keyStoreState;
        if (((PrivateKey) this.keyHandle) == null && (keyStoreState = checkKeyState()) != 0) {
            // State 2 is a stored fallback key that exists but cannot be opened now. Throwing
            // keeps a new key from being written over it.
            if (keyStoreState == 2) {
                throw new GeneralSecurityException("a chave reserva guardada não abriu agora");
            }
            // Makes one attempt on the main thread, where no sleep happens, and three on other
            // threads with 300 ms then 600 ms pauses between them.
            int i = Looper.myLooper() == Looper.getMainLooper() ? 1 : 3;
            Exception exc = null;
            int attempts = 0;
            while (attempts < i) {
                try {
                    createVaultKey();
                    return;
                } catch (Exception e) {
                    exc = e;
                    attempts++;
                    if (attempts < i) {
                        try {
                            Thread.sleep(attempts * 300);
                        } catch (InterruptedException unused) {
                            // An interrupt restores the thread's flag and stops retrying, moving
                            // straight to the fallback key.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
            }
            AppUtil.logInfo("aparelho: o cofre de chaves da TV não deu a chave EC " + i + " vez(es) (" + (exc == null ? "?" : exc.getClass().getSimpleName()) + "): uso a reserva do app");
            createBackupKey();
        }
    }

    public boolean loadBackupKey(String str) {
        // The text must be exactly two lines: a Base64 PKCS#8 private key, then a Base64 X.509
        // public key, as createBackupKey writes them. Trimming first lets a trailing newline pass.
        String[] split = str.trim().split("\n");
        try {
            if (split.length == 2) {
                KeyFactory keyFactory = KeyFactory.getInstance("EC");
                PrivateKey generatePrivate = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(UpdateVerifier.decodeBase64(split[0])));
                PublicKey generatePublic = keyFactory.generatePublic(new X509EncodedKeySpec(UpdateVerifier.decodeBase64(split[1])));
                String encodePublicKey = generatePublic instanceof ECPublicKey ? AppUtils.encodePublicKey((ECPublicKey) generatePublic) : null;
                // Fields change only when both keys decode and the public key is EC. Any other
                // input leaves the current key untouched and returns false.
                if (encodePublicKey != null) {
                    this.keyHandle = generatePrivate;
                    this.publicKeyText = encodePublicKey;
                    this.usingVaultKey = false;
                    return true;
                }
            }
            return false;
        } catch (GeneralSecurityException | RuntimeException e) {
            Strings.logException(e, new StringBuilder("aparelho: a reserva guardada não abriu ("), ")");
            return false;
        }
    }

    public void createVaultKey() throws IOException, GeneralSecurityException {
        KeyPairGenerator keyPairGenerator;
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        boolean containsAlias = keyStore.containsAlias("nortavo-aparelho");
        // An existing alias is reused and never regenerated, so a stored keystore key that fails
        // the checks below makes every call throw.
        if (!containsAlias) {
            if (Build.VERSION.SDK_INT >= 23) {
                KeyPairGenerator keyPairGenerator2 = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
                keyPairGenerator2.initialize(AudioKeyHelper.aparelhoKeySpec().setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1")).setDigests("SHA-256").build());
                keyPairGenerator2.generateKeyPair();
            } else {
                Calendar calendar = Calendar.getInstance();
                Calendar calendar2 = Calendar.getInstance();
                // Field 1 is Calendar.YEAR, so the legacy self-signed certificate is valid for 30
                // years from now.
                calendar2.add(1, 30);
                KeyPairGeneratorSpec build2 = new KeyPairGeneratorSpec.Builder((Context) this.context).setAlias("nortavo-aparelho").setKeyType("EC").setKeySize(256).setSubject(new X500Principal("CN=NortaVo aparelho")).setSerialNumber(BigInteger.ONE).setStartDate(calendar.getTime()).setEndDate(calendar2.getTime()).build();
                try {
                    keyPairGenerator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
                } catch (NoSuchAlgorithmException unused) {
                    // An RSA key from this fallback fails the ECPublicKey check below, so that
                    // path ends in the exception and the caller's software fallback.
                    keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                }
                keyPairGenerator.initialize(build2);
                keyPairGenerator.generateKeyPair();
            }
        }
        Certificate certificate = keyStore.getCertificate("nortavo-aparelho");
        PrivateKey privateKey = (PrivateKey) keyStore.getKey("nortavo-aparelho", null);
        PublicKey publicKey = certificate == null ? null : certificate.getPublicKey();
        String encodePublicKey = publicKey instanceof ECPublicKey ? AppUtils.encodePublicKey((ECPublicKey) publicKey) : null;
        if (privateKey == null || encodePublicKey == null) {
            throw new GeneralSecurityException("a chave do cofre não é EC P-256");
        }
        // Signs a fixed test message with the private key and verifies it with the certificate's
        // public key. A key that cannot produce a valid signature is rejected before it is used.
        byte[] bytes = "nortavo-aparelho-teste".getBytes(StandardCharsets.UTF_8);
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initVerify(publicKey);
        signature.update(bytes);
        Signature signature2 = Signature.getInstance("SHA256withECDSA");
        signature2.initSign(privateKey);
        signature2.update(bytes);
        if (!signature.verify(signature2.sign())) {
            throw new GeneralSecurityException("a chave do cofre assinou errado");
        }
        this.keyHandle = privateKey;
        this.publicKeyText = encodePublicKey;
        this.usingVaultKey = true;
        if (!containsAlias) {
            AppUtil.logInfo("aparelho: chave EC criada no cofre da TV (Android " + Build.VERSION.SDK_INT + ")");
        }
    }

    // 0: a backup key is loaded; 1: no usable backup key; 2: the stored backup key exists but could not be opened now.
    public int checkKeyState() {
        boolean primaryKept;
        boolean primaryRead = false;
        boolean fallbackLoaded = false;
        Context context = (Context) this.context;
        // The encrypted fallback file is tried first. The plain file is read only when the
        // encrypted one is missing or judged unusable.
        primaryKept = new File(context.getFilesDir(), "aparelho_chave.bin").exists();
        if (primaryKept) {
            try {
                String secret = MediaUtils2.readSecretFile(context, "aparelho_chave.bin");
                primaryRead = true;
                // A file that reads but does not parse counts as missing, so the plain file is
                // tried and a later createBackupKey may write a new key over it.
                if (!loadBackupKey(secret)) {
                    primaryKept = false;
                }
            } catch (Exception e) {
                // Only failures that AppUtil.isKeyInvalid reports mark the file as missing. Any
                // other read error keeps it, and the method then returns 2 without touching the
                // plain file.
                if (AppUtil.isKeyInvalid(e)) {
                    primaryKept = false;
                }
                Strings.logAppendedTwo(new StringBuilder("aparelho: a reserva cifrada não abriu (").append(e.getClass().getSimpleName()), primaryKept ? ", passageiro: espero" : ", definitivo: crio outra", ")");
            }
        }
        if (!primaryKept) {
            File file = new File(context.getFilesDir(), "aparelho_chave_aberta.bin");
            if (file.isFile() && file.length() <= 4096) {
                // An IOException while opening or reading the plain file is swallowed, and the
                // result falls through as no usable key.
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        int length = (int) file.length();
                        byte[] data = new byte[length];
                        int i = 0;
                        // Reads in a loop because one read call may return fewer bytes than asked
                        // for. An early end of stream keeps only the bytes that arrived.
                        while (i < length) {
                            int read = fileInputStream.read(data, i, length - i);
                            if (read < 0) {
                                break;
                            }
                            i += read;
                        }
                        boolean loadBackupKey = loadBackupKey(new String(data, 0, i, StandardCharsets.UTF_8));
                        fileInputStream.close();
                        fallbackLoaded = loadBackupKey;
                    } catch (Throwable th) {
                        try {
                            fileInputStream.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                } catch (IOException unused) {
                }
            }
        }
        // If the encrypted file opens and parses, the result is 0; if it exists but a passing
        // error blocks it, 2. With the encrypted file missing and a plain file that parses, the
        // result is 0; otherwise 1.
        if (primaryKept) {
            return primaryRead ? 0 : 2;
        }
        return fallbackLoaded ? 0 : 1;
    }

    public void createBackupKey() throws IOException, GeneralSecurityException {
        Context context = (Context) this.context;
        int checkKeyState = checkKeyState();
        if (checkKeyState == 0) {
            return;
        }
        if (checkKeyState == 2) {
            throw new GeneralSecurityException("a chave reserva guardada não abriu agora (não crio outra por cima)");
        }
        // A software key on secp256r1, serialized in the same two-line Base64 form that
        // loadBackupKey parses.
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC");
        keyPairGenerator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair generateKeyPair = keyPairGenerator.generateKeyPair();
        String str = AppUtils.encodeBase64(generateKeyPair.getPrivate().getEncoded(), AppUtils.BASE64_ALPHABET, true) + "\n" + AppUtils.encodeBase64(generateKeyPair.getPublic().getEncoded(), AppUtils.BASE64_ALPHABET, true);
        try {
            // Saved through MediaUtils2.saveSecret first. If that throws IOException, the text
            // goes to a plain private file instead.
            MediaUtils2.saveSecret(context, "aparelho_chave.bin", str);
        } catch (IOException unused) {
            AppUtil.logInfo("aparelho: o cofre das listas também não guardou: a reserva fica num arquivo privado do app");
            File file = new File(context.getFilesDir(), "aparelho_chave_aberta.bin.tmp");
            File file2 = new File(context.getFilesDir(), "aparelho_chave_aberta.bin");
            // Writes to a temporary file, syncs it to disk and then renames it, so the final name
            // only ever holds a complete file.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                fileOutputStream.write(str.getBytes(StandardCharsets.UTF_8));
                fileOutputStream.getFD().sync();
                fileOutputStream.close();
                if (!file.renameTo(file2)) {
                    // If the rename fails, the key still becomes active below but lives only in
                    // memory for this run.
                    AppUtil.logInfo("aparelho: não guardei a reserva (vale só nesta abertura)");
                }
            } catch (Throwable th) {
                try {
                    fileOutputStream.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        }
        // Fields are set only after storage has succeeded or fallen back. An exception while
        // writing leaves the previous key in place.
        this.keyHandle = generateKeyPair.getPrivate();
        this.publicKeyText = AppUtils.encodePublicKey((ECPublicKey) generateKeyPair.getPublic());
        this.usingVaultKey = false;
    }

    public DeviceKeyStore(String str, String str2, List list, boolean z) {
        this.publicKeyText = str;
        this.context = str2;
        // The list is copied into an unmodifiable list, so later changes to the caller's list do
        // not show here.
        this.keyHandle = Collections.unmodifiableList(new ArrayList(list));
        this.usingVaultKey = z;
    }
}
