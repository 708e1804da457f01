package mellano.awsi.security;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.tools.configuration.AwsiConfiguration;
import mellano.awsi.tools.configuration.AwsiConfigurator;
import mellano.awsi.tools.configuration.ConfigurationTarget;
import mellano.awsi.tools.configuration.addons.wss4j.GlobalSecurityConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.ProcessorConfiguration;

import java.security.Provider;
import java.security.Security;
import java.util.StringTokenizer;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisProperties;
import org.apache.ws.security.WSSConfig;
import org.apache.ws.security.WSSecurityEngine;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Abstract class for handling server/client security system initialisation.
 * AWSI is extended if/when a certain ammount of
 * user interaction is needed.
 */
public abstract class SecuritySystem {
  /**
   * The property used by AWSI to extract class name of SecuritySystem
   * extension. If this property (awsi.securityinit.class) is not set,
   * then default <code>DefSecSystem</code> will be used.
   */
  public static final String SECURITYINIT_CLASS_PN = "awsi.securityinit.class";

  /**
   * This property hold a list of SecurityProvider class names.
   * The names should be seperated by a whitespace.
   * If this propery is not specified - the <code>initProviders()</code>
   * method will
   * try to load a default (bouncy castle - org.bouncycastle.jce.provider.BouncyCastleProvider )
   * from classloader, The default behaviour can be changed by overriding initProviders().
   */
  public static final String CRYPTO_PROVIDER_PN = "awsi.security.providers";

  /**
   * Property indicator reflecting that the server was inited.
   * <code>initServer</code> will verify if this property is true
   * in case the server environment calls it's init method more
   * then once.
   */
  public static final String SERVER_INITED_LABEL = "awsi.server.inited";

  /**
   * This method is used from the client to inited the Security Subsystem.
   * It lookups an instance (getInstance()method) and calls it's _initClient()
   * method.
   * @throws Exception If class of initializer is not found, or not instantiateable.
   *
   */
  public static void initClient() throws Exception {
    // Each call builds a new SecuritySystem instance.
    SecuritySystem system = SecuritySystem.getInstance();
    system._initClient();
  }

  /**
   * This method is used from the server to (guess what..) init the Security Subsystem.
   * It lookups an instance (getInstance()method) and calls it's _initServer()
   * method. It also verifyes that the method is called only once, using
   * the <code>SERVER_INITED_LABEL</code> engine option.
   * @param engine AxisEngine
   * @throws Exception If class of initializer is not found, or not instantiateable.
   */
  public static void initServer(AxisEngine engine) throws Exception {
    // This check is made without the lock, so calls after initialisation skip locking. It is
    // repeated under the engine lock so concurrent callers initialise only once.
    Boolean initedFlag = (Boolean)engine.getOption(SERVER_INITED_LABEL);
    if (Boolean.TRUE.equals(initedFlag)) { return; }

    synchronized(engine) {
      initedFlag = (Boolean)engine.getOption(SERVER_INITED_LABEL);
      if (Boolean.TRUE.equals(initedFlag)) { return; }

      AwsiConfigurator configurator = new AwsiConfigurator();
      AwsiConfiguration configuration = configurator.getConfiguration(engine);
      // The configuration is retargeted to the engine and stored before the security system
      // starts.
      configuration.changeConfigurationTarget(ConfigurationTarget.engine);
      configurator.setConfiguration(engine, configuration, false);

      SecuritySystem system = SecuritySystem.getInstance();
      system._initServer(engine);
      // The flag is set only after _initServer succeeds, so a failed initialisation is retried on
      // the next call.
      engine.setOption(SERVER_INITED_LABEL, Boolean.TRUE);
    }
  }

  /**
   * This method does the actual server init. See description of
   * <code>initServer(...)</code> for definitions.
   * @param engine AxisEngine
   * @throws Exception If the initialisation fails.
   */
  protected abstract void _initServer(AxisEngine engine) throws Exception;

  /**
   * This method does the actual client init. See description of
   * <code>initClient(...)</code> for definitions.
   * @throws Exception If the initialisation fails.
   */
  protected abstract void _initClient() throws Exception;

  /**
   * The configured class must extend SecuritySystem and have an accessible no-argument
   * constructor. Otherwise the exception propagates to the caller.
   */
  protected static SecuritySystem getInstance() throws Exception {
    String secInitClazzName = AWSIProperties.getProperty(SECURITYINIT_CLASS_PN);
    if (secInitClazzName == null) { secInitClazzName = DefSecSystem.class.getName(); }
    Class secInitClazz = Class.forName(secInitClazzName);
    SecuritySystem syst = (SecuritySystem) secInitClazz.newInstance();
    return syst;
  }

  /**
   * Default security system object, used by AWSI.
   * Users will need to extand SecuritySystem and it's constructor or init
   * method if a diffferent behaviour is needed.
   */
  protected static class DefSecSystem extends SecuritySystem {
    protected void _initServer(AxisEngine engine) throws Exception {
      // Providers are registered before the processors are configured.
      initProviders();
      initProcessors(engine);
    }
    protected void _initClient() throws Exception {
      initProviders();
      initClientEngineConfig();
    }
  }

  /**
   * This method, reading the configuration (from the engine),
   * initialising processor mapping.
   * @param engine AxisEngine if null, nothing is done
   * @throws Exception
   */
  protected void initProcessors(AxisEngine engine) throws Exception {
    if (engine == null) {
      return;
    }

    AwsiConfigurator configurator = new AwsiConfigurator();
    AwsiConfiguration conf = configurator.getConfiguration(engine);
    // Missing globals or security configuration means zero processors.
    GlobalSecurityConfiguration globalSecConf = (conf != null && conf.getGlobals() != null) ? conf.getGlobals().getGlobalSecurityConfiguration() : null;
    ProcessorConfiguration processors[] = (globalSecConf != null) ? globalSecConf.getProcessors() : null;
    int processors_len = (processors == null) ? 0 : processors.length;

    // The new config replaces the engine's only if at least one entry has both an element type and
    // a processor class. Incomplete entries are skipped.
    WSSConfig secConfig = org.apache.ws.security.WSSConfig.getNewInstance();
    boolean doUpdate = false;
    for (int i = 0; i < processors_len; i ++) {
      ProcessorConfiguration processor = processors[i];
      if (processor != null && processor.getElementType() != null && processor.getProcessorClass() != null) {
        secConfig.setProcessor(processor.getElementType(), processor.getProcessorClass());
        doUpdate = true;
      }
    }
    if (doUpdate) {
        WSSecurityEngine secEngine = WSSecurityEngine.getInstance();
        secEngine.setWssConfig(secConfig);
    }
  }

  /**
   * Use <code>CRYPTO_PROVIDER_PN</code> property to determine which providers to use.
   * If provider not specified, try to load a default one (bouncy castle).
   * If the default provider cannot be loaded with <code>Class.forName</code>,
   * the thread context class loader is used.
   * @throws Exception InstantiationException ClassNotFoundException ...
   */
  protected void initProviders() throws Exception {
    String secProviderClasses = AWSIProperties.getProperty(CRYPTO_PROVIDER_PN);
    if (secProviderClasses == null) {
        Class bcProvClass = null;
        try {
          String bcProvClassName = BouncyCastleProvider.class.getName();
          // Any failure here, including a failure to instantiate the class, falls back to the
          // thread context class loader.
          bcProvClass = Class.forName(bcProvClassName);
          initProviderClass(bcProvClass);
        } catch (Throwable t) {
          ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
          bcProvClass = contextClassLoader.loadClass(BOUNCY_CASTLE_CLASS_NAME);
          initProviderClass(bcProvClass);
        }
    } else {
      // The list is split on whitespace. A blank value registers no provider, and the Bouncy
      // Castle default is not used either.
      StringTokenizer st = new StringTokenizer(secProviderClasses);
      while (st.hasMoreElements()) {
        String provCName = st.nextToken();
        Class providerClazz = Class.forName(provCName);
        initProviderClass(providerClazz);
      }
    }
  }

  private void initProviderClass(Class provClass) throws InstantiationException, IllegalAccessException {
    Provider prov = (Provider)provClass.newInstance();
    // addProvider appends at the lowest preference and ignores a provider whose name is already
    // installed, so repeated initialisation adds no duplicates.
    Security.addProvider(prov);
  }

  /**
   * Sets axis.ClientConfigFile property to <code>clientConfigFile()</code> path.
   * @see #clientConfigFile
   */
  protected void initClientEngineConfig() {
    // An existing axis.ClientConfigFile setting is kept.
    if (AxisProperties.getProperty("axis.ClientConfigFile") != null) { return; }
    String clientConfig = clientConfigFile();
    AxisProperties.setProperty("axis.ClientConfigFile", clientConfig);
  }

  /**
   * takes current <code>SecuritySystem</code> class, and combines it's
   * package name with <code>clientConfigFileName()</code>.
   * @return Client configuration file path
   */
  protected String clientConfigFile() {
    // Uses SecuritySystem rather than the runtime class, so subclasses in other packages still get
    // "/mellano/awsi/security/wss-awsi-client-config.wsdd" unless they override the file name.
    String name = SecuritySystem.class.getName();
    String pkg = name.substring(0, name.lastIndexOf('.'));
    String path = pkg.replace('.', '/');
    path = "/" + path;
    String res = path + "/" + clientConfigFileName();
    return res;
  }

  /**
   * Returns the name of the client side configuration file
   * @return Client config file name.
   */
  protected String clientConfigFileName() {
    return "wss-awsi-client-config.wsdd";
  }

  /**
   * Used only by the context class loader fallback in initProviders.
   */
  private static final String BOUNCY_CASTLE_CLASS_NAME = "org.bouncycastle.jce.provider.BouncyCastleProvider";

}
