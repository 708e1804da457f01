/*
 * Maps a service's security configuration to and from the parameters of two message handlers, one
 * for the receiving flow and one for the sending flow, and protects stored passwords when the
 * service is saved. The base class obtains a data copier per flow; each copier's
 * handler2configuration reads handler parameters into a fresh receiver or sender configuration,
 * and configuration2handler writes that configuration back as parameters. On save to a config
 * file, encryptSensitive encrypts key store and local user passwords with a newly generated key
 * that is stored among the service parameters. On conversion to internal form, decryptSensitive
 * removes that key and decrypts with it, after which key store aliases are merged into the
 * receiver's local users.
 */
package mellano.awsi.tools.configuration.addons.wss4j;

import mellano.awsi.security.AwsiWSSReceiverHandler;
import mellano.awsi.security.AwsiWSSSenderHandler;
import mellano.awsi.security.CryptoHelper;
import mellano.awsi.tools.configuration.ConfigurationTarget;
import mellano.awsi.tools.configuration.HandlerConfiguration;
import mellano.awsi.tools.configuration.ParameterConfiguration;
import mellano.awsi.tools.configuration.ServiceConfiguration;
import mellano.awsi.tools.configuration.addons.AbstractConfigurationTransformation;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;

public class WSSConfigurationTransformation extends AbstractConfigurationTransformation {
	/**
	 * Selects the direction used by the apply methods: ENCRYPT on save, DECRYPT on load.
	 */
	protected enum Action {ENCRYPT, DECRYPT} 
	/**
	 * Holds the copy logic shared by both flows; subclasses decide which side of the
	 * SecurityConfiguration (receiver or sender) is read and created.
	 */
	protected abstract class AbstractWSSDataCopier extends AbstractConfigurationTransformation.ConfigurationDataCopier
	{
		protected AbstractWSSDataCopier(){}
		
		/**
		 * Returns the existing side configuration or null; used only when writing parameters, so a
		 * missing side produces no parameters.
		 */
		protected abstract SecurityHandlerConfiguration getHandlerConfiguration(SecurityConfiguration conf);
		
		/**
		 * Creates a new side configuration and attaches it to conf, replacing any existing one;
		 * used when reading parameters.
		 */
		protected abstract SecurityHandlerConfiguration createAndInstall(SecurityConfiguration conf);
		
		

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void handler2configuration(HandlerConfiguration handler, Object configData) {
			// configData must be non-null here, because createAndInstall dereferences it; each
			// read starts from a new side configuration, so earlier values are discarded.
			SecurityConfiguration secConf = (SecurityConfiguration)configData;
			SecurityHandlerConfiguration hndlConfConf = createAndInstall(secConf);
			
			//password callback
			String pwdCB_K = hndlConfConf.field2parameter("passwordCallbackClass");
			String pwdCB = getParameterValue(handler, pwdCB_K);
			hndlConfConf.setPasswordCallbackClass(pwdCB);
			
			//flow action
			String action_K = hndlConfConf.field2parameter("appliedSecurity");
			String action_S = getParameterValue(handler, action_K );
			// The value parsed here is the string that configuration2handler writes from
			// getActions() under the same parameter key.
			hndlConfConf.setAppliedSecurity(AppliedSecurity.valueOf(action_S));
			
			//key store configuration
			Properties props = ParameterConfiguration.retrieveParams(handler.getParameters());
			KeyStoreConfiguration keyStoreConfig = new KeyStoreConfiguration(props);
			Map configs = keyStoreConfig.keyStoreConfigs();
			if(configs==null || configs.isEmpty())
				return;
			hndlConfConf.setKeyStoreConfig(keyStoreConfig);
		}


		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void configuration2handler(Object configData, HandlerConfiguration handler) {
			// A null configuration writes nothing to the handler.
			if(configData==null)
				return;
			
			SecurityConfiguration secConf = (SecurityConfiguration)configData;
			SecurityHandlerConfiguration hndlConfConf = getHandlerConfiguration(secConf);
			if(hndlConfConf==null)
				return;
			
			// A Hashtable rejects null keys and values, which is why each value is checked before
			// put and why the key store map must contain no nulls.
			Hashtable props = new Hashtable();
			
			//password callback
			String pwdCB_K = hndlConfConf.field2parameter("passwordCallbackClass");
			String pwdCB = hndlConfConf.getPasswordCallbackClass();
			if(pwdCB != null)
				props.put(pwdCB_K, pwdCB);
			
			//flow action
			String action_K = hndlConfConf.field2parameter("appliedSecurity");
			AppliedSecurity sa = hndlConfConf.getAppliedSecurity();
			if(sa != null)
				props.put(action_K, sa.getActions());
			
			//key store configuration
			KeyStoreConfiguration keyStoreConf = hndlConfConf.getKeyStoreConfig();
			if(keyStoreConf!=null){
				Map ksProps = keyStoreConf.keyStoreConfigs();
				// Key store entries are merged last, so any that share a name with the entries
				// above replace them.
				props.putAll(ksProps);
			}
			
			//put parameters to data
			addParamsToHandler(handler, props);
		}
		
	}
	
	/**
	 * Receiver-side copier: adds the list of local users to the common parameters.
	 */
	protected class WSSinputDataCopier extends AbstractWSSDataCopier
	{
		protected WSSinputDataCopier(){}
		
		@Override
		protected SecurityHandlerConfiguration getHandlerConfiguration(SecurityConfiguration conf) {
			return (conf==null) ? null : conf.getReceiverSecurityConfiguration();
		}

		@Override
		protected SecurityHandlerConfiguration createAndInstall(SecurityConfiguration conf) {
			ReceiverConfiguration rc = new ReceiverConfiguration();
			conf.setReceiverSecurityConfiguration(rc);
			return rc;
		}
		
		@SuppressWarnings({ "unchecked" })
		@Override
		public void handler2configuration(HandlerConfiguration handler, Object configData) {
			// The superclass installs a new ReceiverConfiguration, which is read back here to
			// attach the users.
			super.handler2configuration(handler, configData);
			SecurityConfiguration secConf = (SecurityConfiguration)configData;
			ReceiverConfiguration recConf = secConf.getReceiverSecurityConfiguration();
			if(recConf==null)
				return;
			
			//local users
			Properties props = ParameterConfiguration.retrieveParams(handler.getParameters());
			LocalUserConfiguration[] users = LocalUserConfiguration.loadLocalUserConfiguration(props);
			// An empty user array is normalised to null, so "no users" has a single
			// representation; configuration2handler writes nothing in either case.
			if(users != null && users.length == 0)
				users =null;
			recConf.setLocalUsers(users);
		}
		
		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void configuration2handler(Object configData, HandlerConfiguration handler) {
			// Common parameters are written first; users are added in a second addParamsToHandler
			// call.
			super.configuration2handler(configData, handler);
			
			SecurityConfiguration secConf = (SecurityConfiguration)configData;
			ReceiverConfiguration recConf = secConf.getReceiverSecurityConfiguration();
			if(recConf==null)
				return;
						
			LocalUserConfiguration[] users = recConf.getLocalUsers();
			if(users!=null && users.length > 0){
				Map m = LocalUserConfiguration.asMap(users);
				addParamsToHandler(handler, m);
			}
		}
	}
	
	/**
	 * Sender-side copier: adds local user, its password, addressee certificate alias, key
	 * identifiers and partial encryption parts.
	 */
	protected class WSSoutputDataCopier extends AbstractWSSDataCopier
	{
		protected WSSoutputDataCopier(){}
		
		@Override
		protected SecurityHandlerConfiguration getHandlerConfiguration(SecurityConfiguration conf) {
			return (conf == null) ? null : conf.getSenderSecurityConfiguration(); 
		}

		@Override
		protected SecurityHandlerConfiguration createAndInstall(SecurityConfiguration conf) {
			SenderConfiguration sc= new SenderConfiguration();
			conf.setSenderSecurityConfiguration(sc);
			return sc;
		}

		@SuppressWarnings({ "unchecked" })
		@Override
		public void handler2configuration(HandlerConfiguration handler, Object configData) {
			super.handler2configuration(handler, configData);
			if(configData==null)
				return;
			SecurityConfiguration secConf = (SecurityConfiguration)configData;
			SenderConfiguration sender = secConf.getSenderSecurityConfiguration(); 

			//local user
			String localUser_K = sender.field2parameter("localUser");
			String localAlias = getParameterValue(handler, localUser_K);
			// A new local user is always created, even when the alias parameter is absent and its
			// name is therefore null.
			sender.setLocalUser(new LocalUserConfiguration());
			sender.getLocalUser().setName(localAlias);
			
			//local user password
			String localUserPwd_K = sender.field2parameter("localUserPassword");
			String localUserPwd = getParameterValue(handler, localUserPwd_K);
			sender.getLocalUser().setPassword(localUserPwd);
			
			//certificate alias
			String certAlias_K = sender.field2parameter("addresseeCertificateAlias");
			String certAlias = getParameterValue(handler, certAlias_K);
			sender.setAddresseeCertificateAlias(certAlias);
			
			//encryption key identifier
			String EncryptionKeyIdentifier_K = sender.field2parameter("encryptionKeyIdentifier");
			String encryptionKeyIdentifier = getParameterValue(handler, EncryptionKeyIdentifier_K);
			KeyIdentifier encrKeyIdentifier = KeyIdentifier.valueOf(encryptionKeyIdentifier) ;
			// When no identifier results from the parameter, the sender's own default is used, so
			// the sender never ends up with a null encryption key identifier.
			if(encrKeyIdentifier == null)
				encrKeyIdentifier =	sender.defaultEncryptionKeyIdentifier();
			sender.setEncryptionKeyIdentifier(encrKeyIdentifier);
			
			//signature key identifier
			String SignatureKeyIdentifier_K = sender.field2parameter("signatureKeyIdentifier");
			String signatureKeyIdentifier = getParameterValue(handler, SignatureKeyIdentifier_K);
			KeyIdentifier signKeyIdentifier = KeyIdentifier.valueOf(signatureKeyIdentifier) ;
			// Same fallback as for the encryption key identifier, using the sender's default
			// signature identifier.
			if(signKeyIdentifier == null)
				signKeyIdentifier =	sender.defaultSignatureKeyIdentifier();
			sender.setSignatureKeyIdentifier(signKeyIdentifier);
			
			//partial encryption
			String encr_K = sender.field2parameter("partialEncryption");
			String encr = getParameterValue(handler, encr_K);
			// Partial encryption is set only for a non-empty parameter; otherwise the sender keeps
			// the value of a new SenderConfiguration.
			if(encr != null && !"".equals(encr)){
				EncryptionPart[] encrypted = EncryptionPart.valueOf(encr);
				sender.setPartialEncryption(encrypted);
			}
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void configuration2handler(Object configData, HandlerConfiguration handler) {
			super.configuration2handler(configData, handler);
			
			if(configData==null)
				return;
			
			SecurityConfiguration secConf = (SecurityConfiguration)configData;
			SenderConfiguration sender = secConf.getSenderSecurityConfiguration();
			
			if(sender==null)
				return;
			
			Map m = new HashMap();
			
			//local user
			LocalUserConfiguration localUser = sender.getLocalUser(); 
			String uname = localUser == null ? null : localUser.getName();
			// An empty local user name is not written, but the password below is written whenever
			// it is non-null, even if empty.
			if (uname != null && !"".equals(uname)){
				String localUser_K = sender.field2parameter("localUser");
				m.put(localUser_K , uname);
			}
			
			//local user password
			String localUserPwd = localUser == null ? null : localUser.getPassword();
			if (localUserPwd != null ){
				String localUserPwd_K = sender.field2parameter("localUserPassword");
				m.put(localUserPwd_K , localUserPwd);
			}
			
			//certificate alias
			String certAlias = sender.getAddresseeCertificateAlias();
			if(certAlias != null && !"".equals(certAlias)){
				String certAlias_K = sender.field2parameter("addresseeCertificateAlias");
				m.put(certAlias_K , certAlias);
			}
			
			//encryption key identifier
			KeyIdentifier encrKeyIdentifier = sender.getEncryptionKeyIdentifier();
			if(encrKeyIdentifier != null){
				String encrK = encrKeyIdentifier.getIdentifier();
				String encrKey_K = sender.field2parameter("encryptionKeyIdentifier");
				m.put(encrKey_K , encrK);
			}
			
			//signature key identifier
			KeyIdentifier signKeyIdentifier = sender.getSignatureKeyIdentifier();
			if(signKeyIdentifier != null){
				String signK = signKeyIdentifier.getIdentifier();
				String signK_K = sender.field2parameter("signatureKeyIdentifier");
				m.put(signK_K , signK);
			}

			//partial encryption
			EncryptionPart[] encrypted = sender.getPartialEncryption();
			if(encrypted != null){
				// The array is turned back into the single string format parsed in
				// handler2configuration; a null result writes no parameter.
				String encr = EncryptionPart.valueOf(encrypted);
				String encr_K = sender.field2parameter("partialEncryption");
				if(encr != null)
					m.put(encr_K , encr);
			}
			
			
			addParamsToHandler(handler, m);
		}
	}
	
	/**
	 * Name of the service parameter that carries the key used to encrypt sensitive values in a
	 * saved configuration.
	 */
	public static final String STORED_KEY_PN = "awsi.encryption.key";

	
	
	@Override
	protected int handlerPriority() {
		return 200;
	}

	@Override
	public boolean isInstalled() {
		boolean res = false;
		try{
			@SuppressWarnings("unused")
			Class clazz = AwsiWSSReceiverHandler.class;
			res = true;
		}catch(Throwable th){
			res = false;
		}
		return res;
	}

	/**
	 * Returns true only if at least one password was encrypted; a new key is generated on every
	 * call, so each save uses a different key.
	 */
	public boolean encryptSensitive(ServiceConfiguration service)  throws Exception
	{
		if(service == null)
			return false;
		SecurityConfiguration secConf = service.getSecurityConfiguration();
		if(secConf == null)
			return false;
		
		String key = CryptoHelper.createCryptoKey();
		
		boolean storeKey = false;
		ReceiverConfiguration recConf = secConf.getReceiverSecurityConfiguration();
		if(recConf!=null){
			storeKey = apply(recConf,key, Action.ENCRYPT);
		}
		SenderConfiguration sndConf = secConf.getSenderSecurityConfiguration();
		if(sndConf!=null)
			storeKey |= apply(sndConf,key, Action.ENCRYPT);
		
		//store key
		if (storeKey)
		{
			@SuppressWarnings("rawtypes")
			Map paramsMap = ParameterConfiguration.retrieveParams(service.getParameters());
			paramsMap.put(STORED_KEY_PN, key);
			ParameterConfiguration[] params = ParameterConfiguration.retrieveParams(paramsMap);
			service.setParameters(params);
		}
			
		return storeKey;
	}
	
	
	/**
	 * Returns false without changing anything when there is no stored key, for example when the
	 * configuration was never encrypted.
	 */
	public boolean decryptSensitive(ServiceConfiguration service)  throws Exception
	{
		if(service == null)
			return false;
		SecurityConfiguration secConf = service.getSecurityConfiguration();
		if(secConf == null)
			return false;
		
		@SuppressWarnings("rawtypes")
		Map paramsMap = ParameterConfiguration.retrieveParams(service.getParameters());
		
		// The key is removed from the parameters before decrypting, so it never stays in the
		// internal form of the service.
		String key = (String)paramsMap.remove(STORED_KEY_PN);
		if(key==null)
			return false;
		service.setParameters(ParameterConfiguration.retrieveParams(paramsMap));
		

		boolean res = false;

		ReceiverConfiguration recConf = secConf.getReceiverSecurityConfiguration();
		if(recConf!=null)
			res = apply(recConf,key, Action.DECRYPT);
		
		SenderConfiguration sndConf = secConf.getSenderSecurityConfiguration();
		if(sndConf!=null)
			res |= apply(sndConf,key, Action.DECRYPT);
			
		return res;
	}
	
	/**
	 * Handles the key store password plus the single local user password; unlike the receiver
	 * side, an empty but non-null password is still transformed.
	 */
	protected boolean apply(SenderConfiguration sender, String key, Action action) throws Exception
	{
		boolean res = _apply(sender, key, action);
		//encrypt or decrypt local user password
		String keyPwd =  sender.getLocalUser()!=null ? sender.getLocalUser().getPassword() : null;
		if(keyPwd != null){
			String newpwd = action == Action.ENCRYPT ? CryptoHelper.encrypt(keyPwd, key) : CryptoHelper.decrypt(keyPwd, key);
			sender.getLocalUser().setPassword(newpwd);
			res = true;
		}
		return res;
	}
	
	protected boolean apply(ReceiverConfiguration receiver, String key, Action action) throws Exception
	{
		boolean res = _apply(receiver, key, action);
		
        //encrypt or decrypt local user passwords
        LocalUserConfiguration[] users = receiver.getLocalUsers();
        int users_len = users == null ? 0 : users.length;
        for(int i=0;i<users_len;i++){
            LocalUserConfiguration user = users[i];
            String pwd = user.getPassword();
            // Receiver passwords are trimmed first, so whitespace-only passwords are skipped and
            // the trimmed value is what gets encrypted or decrypted.
            if(pwd!=null) pwd = pwd.trim();
            if(pwd!=null && !"".equals(pwd)){
                String newpwd = action == Action.ENCRYPT ? CryptoHelper.encrypt(pwd, key) : CryptoHelper.decrypt(pwd, key);
                user.setPassword(newpwd);
                res = true;
            }
        }
        return res;
    }
	
	/**
	 * Shared by both sides: transforms only the key store password and returns true only when that
	 * password was present and changed.
	 */
	protected boolean _apply(SecurityHandlerConfiguration handlerConfiguration, String key, Action action) throws Exception
	{
		boolean res = false;
		if(handlerConfiguration == null)
			return res;
		KeyStoreConfiguration keyStore  = handlerConfiguration.getKeyStoreConfig();
		if(keyStore == null)
			return res;
		
		//encrypt or decrypt store password
		String storePwd = keyStore.getKeyStorePassword();
		if(storePwd != null){
			String newpwd = action == Action.ENCRYPT ? CryptoHelper.encrypt(storePwd, key) : CryptoHelper.decrypt(storePwd, key);
			keyStore.setKeyStorePassword(newpwd);
			res = true;
		}
		return res;
	}
	
	
	
	@Override
	@SuppressWarnings({ "rawtypes", "unused" })
	protected void convertServiceToInternal(ServiceConfiguration service) throws Exception {
		super.convertServiceToInternal(service);
		// Passwords are decrypted before the user list is rebuilt, so existing users keep their
		// decrypted passwords.
		decryptSensitive(service);
		
		//update allowed local users
		SecurityConfiguration secConf = service.getSecurityConfiguration();
		if(secConf == null)
			return;
		ReceiverConfiguration recConf = secConf.getReceiverSecurityConfiguration();
		if(recConf == null)
			return;
		KeyStoreConfiguration keyStore  = recConf.getKeyStoreConfig();
		if(keyStore == null)
			return;
		
		// Users are indexed by name; users with no name are dropped, and of two users with the
		// same name only the later one is kept.
		Map<String, LocalUserConfiguration> users = new HashMap<String, LocalUserConfiguration>();
		LocalUserConfiguration[] oldLocalUsers = recConf.getLocalUsers();
		int oldLocalUsers_len = oldLocalUsers==null? 0: oldLocalUsers.length;
		for(int i=0; i< oldLocalUsers_len; i++)
		{
			LocalUserConfiguration oldLocalUser = oldLocalUsers[i];
			if (oldLocalUser != null && oldLocalUser.getName() != null)
				users.put(oldLocalUser.getName(), oldLocalUser);
		}
		
		// Each key store alias without a matching user gets a new user holding only its name, e.g.
		// aliases a and b with an existing user a add just b.
		String[] keys = keyStore.retrieveStoredKeysAliases();
		int keys_len = keys==null? 0: keys.length;
		for(int i=0; i< keys_len; i++){
			String alias = keys[i];
			LocalUserConfiguration userConf = users.get(alias);
			if(userConf== null){
				userConf =  new LocalUserConfiguration();
				userConf.setName(alias);
				users.put(alias, userConf);
			}
		}
		
		// The array follows HashMap iteration order, not the original order; an empty map becomes
		// null, matching handler2configuration.
		LocalUserConfiguration[] localUsers = users.size() ==0 ? null: (LocalUserConfiguration[])users.values().toArray(new LocalUserConfiguration[0]);
		recConf.setLocalUsers(localUsers);
	}
	
	@Override
	@SuppressWarnings({ "rawtypes", "unused" })
	protected void convertServiceToSaveable(ServiceConfiguration service) throws Exception {
		super.convertServiceToSaveable(service);
		
		// Passwords are encrypted only when saving to a config file; other targets keep them in
		// plain form.
		if(service.whatisConfigurationTarget() == ConfigurationTarget.configFile)
			encryptSensitive(service);
	}
	
	@Override
	protected String getInputHandlerName() {
		return  "_wss4j_awsi_receiver_handler";
	}

	@Override
	protected QName getInputHandlerType() {
		// The namespace is the Axis WSDD Java provider namespace; the local part is the receiver
		// handler class name.
		QName qn = new QName("http://xml.apache.org/axis/wsdd/providers/java", AwsiWSSReceiverHandler.class.getName());
		return qn;
	}

	@Override
	protected String getOutputHandlerName() {
		return "_wss4j_awsi_sender_handler";
	}

	@Override
	protected QName getOutputHandlerType() {
		QName qn = new QName("http://xml.apache.org/axis/wsdd/providers/java", AwsiWSSSenderHandler.class.getName());
		return qn;
	}

	@Override
	protected ConfigurationDataCopier inputFlowDataCopier() {
		return new WSSinputDataCopier();
	}

	@Override
	protected ConfigurationDataCopier outputFlowDataCopier() {
		return new WSSoutputDataCopier();
	}

	@Override
	protected Object retrieveConfigurationObject(ServiceConfiguration service) {
		// Returns null when the service has no security configuration, whereas
		// createAndSetConfigurationObject creates and attaches one.
		return (service == null) ? null : service.getSecurityConfiguration();
	}

	@Override
	protected Object createAndSetConfigurationObject(ServiceConfiguration service) {
		SecurityConfiguration secConf = service.getSecurityConfiguration();
		if(secConf == null){
			secConf = new SecurityConfiguration();
			service.setSecurityConfiguration(secConf);
		}
		return secConf;
	}
	
	

}
