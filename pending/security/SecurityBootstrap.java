package security;

import com.google.crypto.tink.config.TinkFips;
import com.google.crypto.tink.mac.AesCmacKeyManager;
import com.google.crypto.tink.mac.ChunkedMacWrapper;
import com.google.crypto.tink.mac.HmacKeyManager;
import com.google.crypto.tink.mac.MacWrapper;
import com.google.crypto.tink.proto.RegistryConfig;

import java.security.GeneralSecurityException;

/**
 * Registers the key managers of this configuration when the class is loaded.
 */
public final class SecurityBootstrap {

  /**
   * Key type reported by {@link HmacKeyManager}.
   */
  public static final String configName = new HmacKeyManager().getKeyType();

  @Deprecated
  public static final RegistryConfig primaryKeyAlias = RegistryConfig.getDefaultInstance();

  @Deprecated
  public static final RegistryConfig primaryKey = primaryKeyAlias;

  @Deprecated
  public static final RegistryConfig legacyKeyAlias = primaryKey;

  static {
    try {
      // Runs once when the class loads, after the fields above, because static initializers run in
      // textual order.
      SecurityBootstrap.initLegacy();
    } catch (GeneralSecurityException exception) {
      // A failed registration makes class loading fail; later uses of this class then throw
      // NoClassDefFoundError.
      throw new ExceptionInInitializerError(exception);
    }
  }

  /**
   * Registers all key managers of this configuration.
   */
  public static void initialize() throws GeneralSecurityException {
    MacWrapper.register();

    ChunkedMacWrapper.register();
    HmacKeyManager.register(true);

    // The fallback key manager is left out while compliance mode is enabled.
    if (TinkFips.useOnlyFips()) return;
    // Registered last, so compliance mode leaves out only this one.
    AesCmacKeyManager.register(true);
  }

  /**
   * Same as {@link #initialize()}.
   */
  @Deprecated
  public static void initLegacy() throws GeneralSecurityException {
    initialize();
  }
}
