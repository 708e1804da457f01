package mellano.awsi.security;

import mellano.awsi.common.enhancement.WSStarHeaders;
import mellano.awsi.common.enhancement.wssecurity.WSSecurityHeaders;
import mellano.awsi.tools.configuration.FlowConfiguration;
import mellano.awsi.tools.configuration.HandlerConfiguration;
import mellano.awsi.tools.configuration.ParameterConfiguration;
import mellano.awsi.tools.configuration.ServiceConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.KeyStoreConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.ReceiverConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.SecurityConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.SecurityHandlerConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.SenderConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.WSSConfigurationTransformation;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.axis.AxisFault;
import org.apache.axis.Handler;
import org.apache.axis.MessageContext;
import org.apache.ws.security.components.crypto.Merlin;

/**
 * Copies WS-Security handler options and per-request security settings into Axis message context
 * properties.
 */
public class SecHandlerConfigHelper {
  /**
   * Returns the context properties as they were before the update, in a form
   * setMessageContextProperties can later restore. A handler that is not a MarkedDirection gets a
   * null direction, so only its own options are applied.
   */
  public static Map<String, ?> updateMessageContext(Handler handler, MessageContext msgContext) throws AxisFault {
    HandlerDirection direction = null;
    if (handler instanceof MarkedDirection) {
      direction = ((MarkedDirection)handler).getHandlerDirection();
    }
    // The snapshot must be taken before the update below, or it would hold the new values instead
    // of the originals.
    Map<String, ?> currProps = getMessageContextProperties(msgContext);
    SecHandlerConfigHelper.updateMessageContext(handler, msgContext, direction);
    return currProps;
  }

  /**
   * This method set the properties of a given context.
   * If passed properties map is null nothing is done.
   * If passed map is not null, the current Context property list will be changed as follows:
   * 1. For each property in current property list (except the controller context):
   * 1.A If the property is not listed in passed map, it will be removed.
   * 1.B If the property is listed in the passed map, it's name/value will be replaced as in the passed map.
   *
   * 2. For each property listed in passed properties,
   * if it is not present in current properties list - this property will be added.
   *
   * The method returns the modified entries. The map contains a mapping of names to the _original values_
   * of modified or removed properties. Added properties are not included.
   *
   * @param properties Map
   * @param msgContext MessageContext
   * @throws AxisFault
   * @return Map of names to original values of changed properties.
   */
  public static Map setMessageContextProperties(Map<String, ?> properties, MessageContext msgContext) throws AxisFault {
    Map<String, Object> changed = new HashMap<String, Object>();
    if (properties == null) { return changed; }

    // Names are copied first, so the properties are not removed while the context's own name
    // iterator is still being walked.
    List<String> propNamesList = new ArrayList<String>();
    Iterator currPropsItr = msgContext.getPropertyNames();
    while (currPropsItr.hasNext()) { propNamesList.add((String)currPropsItr.next()); }

    Iterator<String> namesItr = propNamesList.iterator();
    while (namesItr.hasNext()) {
      String name = namesItr.next();
      if ("mellano.awsi.controller.context".equals(name)) { continue; } // the controller context is left untouched
      Object oldval = msgContext.getProperty(name);
      changed.put(name, oldval);
      msgContext.removeProperty(name);
    }

    Iterator newPropsItr = properties.entrySet().iterator();
    while (newPropsItr.hasNext()) {
      Map.Entry<String, ?> entry = (Map.Entry<String, ?>)newPropsItr.next();
      String name = entry.getKey();
      Object newval = entry.getValue();
      Object oldval = changed.get(name);
      // Worked cases: old "a" and new "a" are equal, so the entry is dropped. Old "a" and new "b"
      // keeps "a". Old "a" and new null keeps "a". Both null drops the entry. A name that was
      // never present stays out of the result.
      Object nonnull = (newval != null) ? newval : (oldval != null) ? oldval : null;
      Object counterpart = (nonnull == newval) ? oldval : newval;
      if ( nonnull == null || nonnull.equals(counterpart)) { changed.remove(name); }
      msgContext.setProperty(name, newval);
    }
    return changed;
  }

  public static void updateMessageContext(Handler handler, MessageContext msgContext, HandlerDirection direction) throws AxisFault {
    Hashtable opts = handler.getOptions();

    Properties _opts = new Properties();
    // Handler options go in first, so security settings from the request headers override handler
    // options with the same key.
    if (opts != null && !opts.isEmpty()) { _opts.putAll(opts); }

    if (direction != null) {
       Properties secProps = getSecurityConfigs(msgContext, direction);
       if (secProps != null) { _opts.putAll(secProps); }
    }
    // With nothing to apply, the context is left unchanged, and no default crypto provider is set.
    if (!_opts.isEmpty()) { updateMessageContext(msgContext, _opts); }
  }


  /**
   * get a copy of a map representing the properties.
   *
   * @param ctx MessageContext
   * @return Map
   */
  protected static Map getMessageContextProperties(MessageContext ctx) {
    Map<String, Object> map = new HashMap<String, Object>();
    Iterator itr = ctx.getPropertyNames();
    while (itr.hasNext()) {
      String name = (String)itr.next();
      Object val = ctx.getProperty(name);
      map.put(name, val);
    }
    return map;
  }

  /**
   * set the given properties in the given context and to a "property-name" =="properties set"
   *
   * @param ctx MessageContext
   * @param props Properties
   */
  protected static void updateMessageContext(MessageContext ctx, Properties props) {
    if (props == null) { return; }

    String providerKEY = "org.apache.ws.security.crypto.provider";
    // Merlin is the crypto provider only when none is configured.
    if (props.getProperty(providerKEY) == null) { props.setProperty(providerKEY, Merlin.class.getName()); }

    // Every value that parses as a URI with a scheme is replaced by its path, e.g. "file:/keys/a.jks"
    // becomes "/keys/a.jks". Values without a scheme, such as plain class names and passwords, values
    // that fail to parse, and opaque ones like "a:b" whose null path cannot be stored, are kept as they are.
    for (Iterator iterator = props.keySet().iterator(); iterator.hasNext(); ) {
      String key = (String) iterator.next();
      String val = props.getProperty(key);
      if (val != null) {
        try {
          URI uri = new URI(val);
          if (uri.getScheme() == null) { continue; }
          val = uri.getPath();
          // Only existing keys are overwritten, which does not disturb the key iteration.
          props.setProperty(key, val);
        } catch (Throwable th) { }
      }
    }

    // Copied after the rewrite, so the context sees the path forms.
    for (Iterator iterator = props.entrySet().iterator(); iterator.hasNext(); ) {
      Map.Entry entry = (Map.Entry) iterator.next();
      ctx.setProperty((String) entry.getKey(), entry.getValue());
    }

    // The whole set is stored under the keystore file name, or under a fixed name if there is
    // none. All three RefId properties point to it, so signing, encryption and decryption share
    // one set.
    String propsK = props.getProperty(new KeyStoreConfiguration().keyStoreFile_PN());
    if (propsK == null) { propsK = "____awsiWSSecProps"; }
    ctx.setProperty(propsK, props);
    ctx.setProperty("SignaturePropRefId", propsK);
    ctx.setProperty("encryptionPropRefId", propsK);
    ctx.setProperty("decryptionPropRefId", propsK);
  }

  /**
   * This method retrieves the propertises set that is appropriate for Handler configuration from
   * a given Context for a given Direction.
   *
   * @param ctx MessageContext
   * @param direction HandlerDirection
   * @throws AxisFault
   * @return Properties
   */
  protected static Properties getSecurityConfigs(MessageContext ctx, HandlerDirection direction) throws AxisFault {
    Properties res = null;
    // Returns null for an unknown direction or when the request has no WS-Security headers.
    if (direction == null || direction == HandlerDirection.unknown) { return res; }

    WSSecurityHeaders wsHeaders = getWSSecurityHeaders(ctx);
    if (wsHeaders == null) { return res; }

    SecurityHandlerConfiguration secHndlConf = (direction == HandlerDirection.output) ?
      wsHeaders.getSenderConfiguration() : wsHeaders.getReceiverConfiguration();

    if (secHndlConf != null) {
      // Clone the configuration so the transformation below works on a copy, not on the instance
      // held by the request headers.
      try { secHndlConf = (SecurityHandlerConfiguration)secHndlConf.clone(); }
      catch (CloneNotSupportedException cnex) { throw new AxisFault(null, cnex); }

      ServiceConfiguration conf = new ServiceConfiguration();
      SecurityConfiguration secConf = new SecurityConfiguration();
      conf.setSecurityConfiguration(secConf);
      if (direction == HandlerDirection.output) {
        secConf.setSenderSecurityConfiguration( (SenderConfiguration)secHndlConf);
      } else {
        secConf.setReceiverSecurityConfiguration( (ReceiverConfiguration)secHndlConf);
      }
      WSSConfigurationTransformation secTrans = new WSSConfigurationTransformation();
      try {
        secTrans.convertToSaveable(conf);
        FlowConfiguration flowConf = (direction == HandlerDirection.output) ?
            conf.getOutputFlow() : conf.getInputFlow();
        HandlerConfiguration handlers[] = flowConf.getHandlers();
        // Only the first handler of the flow supplies parameters. An empty handler array fails
        // here and is wrapped as an AxisFault.
        ParameterConfiguration params[] = handlers[0].getParameters();
        res = ParameterConfiguration.retrieveParams(params);
      } catch (Exception ex) {
        throw new AxisFault(null, ex);
      }
    }
    return res;
  }

  /**
   * This method retrieves WS Security Headers from a message context.
   *
   * @param msgContext Object
   * @return WSSecurityHeaders
   */
  public static WSSecurityHeaders getWSSecurityHeaders(Object msgContext) {
    // Anything other than a MessageContext, including null, yields null.
    if (! (msgContext instanceof MessageContext) ) { return null; }
    MessageContext mc = (MessageContext)msgContext;
    WSStarHeaders reqHeaders = (WSStarHeaders)mc.getProperty("mellano.awsi.common.enhancement.REQUEST.HEADERS");
    WSSecurityHeaders wsHeaders = (reqHeaders == null) ? null : reqHeaders.getWsSecurityHeaders();
    return wsHeaders;
  }

}
