package security;

import compliance.ComplianceMode;
import registry.KeyRegistryConfig;

import java.security.GeneralSecurityException;

/**
 * Registers the key managers of this configuration when the class is loaded.
 */
public final class SecurityBootstrap {

  /**
   * Key type reported by {@link DefaultKeyManager}.
   */
  public static final String configName = new DefaultKeyManager().getKeyType();

  @Deprecated
  public static final KeyRegistryConfig primaryKeyAlias = KeyRegistryConfig.defaultInstance();

  @Deprecated
  public static final KeyRegistryConfig primaryKey = primaryKeyAlias;

  @Deprecated
  public static final KeyRegistryConfig legacyKeyAlias = primaryKey;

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
    BaseKeyConfig.register();

    CombinedKeyManager.register();
    DefaultKeyManager.register(true);

    // The fallback key manager is left out while compliance mode is enabled.
    if (ComplianceMode.isEnabled()) return;
    // Registered last, so compliance mode leaves out only this one.
    FallbackKeyManager.register(true);
  }

  /**
   * Same as {@link #initialize()}.
   */
  @Deprecated
  public static void initLegacy() throws GeneralSecurityException {
    initialize();
  }
}
