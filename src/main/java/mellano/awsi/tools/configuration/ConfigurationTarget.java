/*
 * Names where a configuration is applied, the engine or the file; engine is the default.
 */
package mellano.awsi.tools.configuration;

public enum ConfigurationTarget
{
    engine,
    configFile;

   public static ConfigurationTarget DEFAULT_TARGET = engine; 

   private ConfigurationTarget()
    {
    }

}
