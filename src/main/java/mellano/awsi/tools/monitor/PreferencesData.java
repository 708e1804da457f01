/*
 * Holds the application settings in static Properties, backed by a fixed table of defaults. Class
 * initialisation runs init through the initialized field: it fills the defaults, loads the
 * settings file and applies the saved look and feel. The getters return the loaded value, or the
 * default when the key is absent. updateFrom changes values only in memory until save writes them
 * out. validateProperties reports the first key whose value fails its check.
 */
package mellano.awsi.tools.monitor;

import mellano.awsi.tools.edialog.ExceptionDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Keeps application shared definitions and values of all application properties 
 */
public class PreferencesData extends JPanel {

	public static final String LISTEN_PORT = "LISTEN_PORT";
	public static final String TARGET_HOST = "TARGET_HOST";
	public static final String TARGET_PORT = "TARGET_PORT";

	public static final String SHOW_HEADERS = "SHOW_HEADERS";

	public static final String VIEW_TYPE = "VIEW_TYPE";

	public static final String VIEW_TYPE_PSEUDOCODE = "Pseudocode";
	public static final String VIEW_TYPE_PLAIN = "Plain View";
	public static final String VIEW_TYPE_COLORED_XML = "Colored XML";

	public static final String VIEW_FONT = "VIEW_FONT";

	public static final String VIEW_FONT_RESOLUTION_DEPENDANT = "Resolution dependant";
	public static final String VIEW_FONT_LARGE = "Large";
	public static final String VIEW_FONT_SMALL = "Small";

	public static final String SAVE_MESSAGE_DIRECTORY = "SAVE_MESSAGE_DIRECTORY";
	public static final String LOOK_AND_FEEL = "LOOK_AND_FEEL";

	public static final String MSG_TEST_NUM_OF = "MSG_TEST_NUM_OF";
	public static final String MSG_TEST_SEQUENTIAL_MODE = "MSG_TEST_SEQUENTIAL_MODE";
	public static final String MSG_TEST_DELAY = "MSG_TEST_DELAY";
	public static final String MSG_TEST_SHOW_DIALOG = "MSG_TEST_SHOW_DIALOG";

	/**
	 * Read once when the class loads; both load and save build the settings path from it.
	 */
	private static final String USER_HOME = System.getProperty("user.home");
	private static final String PROPS_DIR = ".awsi";
	
	private static final String PROPS_FILE = "awsiMonitorProperties.txt";

	/**
	 * Captured during class loading, before init may switch the look and feel, so it records the
	 * one active at startup.
	 */
	public static final String defaultLAF = UIManager.getLookAndFeel().getClass().getName();

	private static final UIManager.LookAndFeelInfo[] installedLAFs = UIManager.getInstalledLookAndFeels();

	private static Properties properties_ = null;

	private static Properties defaultProperties_ = null;
	
	/**
	 * Declared after properties_ and defaultProperties_ so their null initialisers run before
	 * init; placed earlier, init's values would be reset to null.
	 */
	private static final boolean initialized = PreferencesData.init();
	
	/**
	 * A class name that fails to load is ignored, and the current look and feel stays.
	 */
	public static void switchToCurrentLookAndFeel() {
		String lnfClassName = getStringProperty(LOOK_AND_FEEL);
		try {
			if (lnfClassName != null) {
				UIManager.setLookAndFeel(lnfClassName);
			}
		}
		catch(Exception e) {
		}
	}
	
	/**
	 * A file that omits a key still gets its default here; a key missing from both tables yields
	 * null.
	 */
	public static String getStringProperty(String name) {
		if (PreferencesData.properties_.getProperty(name) == null) {
			return PreferencesData.defaultProperties_.getProperty(name);
		}
		return PreferencesData.properties_.getProperty(name);
	}

	/**
	 * Missing or non-"true" values give false.
	 */
	public static boolean getBooleanProperty(String name) {
		return Boolean.valueOf(getStringProperty(name)).booleanValue();
	}

	/**
	 * Throws NumberFormatException for null or non-numeric values; validateProperty checks the
	 * ports and counts beforehand.
	 */
	public static int getIntProperty(String name) {
		return Integer.parseInt(getStringProperty(name));
	}

	public static long getLongProperty(String name) {
		return Long.parseLong(getStringProperty(name));
	}

	private static boolean init() {
		defaultProperties_ = new Properties();

		defaultProperties_.setProperty(PreferencesData.LISTEN_PORT, "8001");
		defaultProperties_.setProperty(PreferencesData.TARGET_HOST, "localhost");
		defaultProperties_.setProperty(PreferencesData.TARGET_PORT, "7001");

		defaultProperties_.setProperty(PreferencesData.SHOW_HEADERS, "false");

		defaultProperties_.setProperty(PreferencesData.VIEW_TYPE, PreferencesData.VIEW_TYPE_PSEUDOCODE);

		defaultProperties_.setProperty(PreferencesData.VIEW_FONT, PreferencesData.VIEW_FONT_RESOLUTION_DEPENDANT);

		defaultProperties_.setProperty(PreferencesData.SAVE_MESSAGE_DIRECTORY, ".");

		defaultProperties_.setProperty(PreferencesData.LOOK_AND_FEEL, defaultLAF);
		
		defaultProperties_.setProperty(PreferencesData.MSG_TEST_NUM_OF, "5");
		defaultProperties_.setProperty(PreferencesData.MSG_TEST_SEQUENTIAL_MODE, "true");
		defaultProperties_.setProperty(PreferencesData.MSG_TEST_DELAY, "0");
		defaultProperties_.setProperty(PreferencesData.MSG_TEST_SHOW_DIALOG, "true");

		load();

		switchToCurrentLookAndFeel();

		return true;
	}

	/**
	 * Changes the in-memory value only; save must be called to persist it.
	 */
	public static void updateFrom(String propertyName, String propertyValue) {
		PreferencesData.properties_.setProperty(propertyName, propertyValue);
	}

	/**
	 * Always writes to .awsi under the user home, creating the folder, even if load read a file
	 * from the working directory.
	 */
	public static void save() {
		try {
			File dir = new File(USER_HOME + File.separatorChar + PROPS_DIR); 
			dir.mkdirs();
			File f = new File(dir, PROPS_FILE);
			FileOutputStream out = new FileOutputStream(f);
			try {
				PreferencesData.properties_.store(out, "Properties of AWSI monitor");
			}
			finally {
				out.close();
			}
		}
		catch(Throwable t) {
			t.printStackTrace();
			ExceptionDialog.showDialog(t, null, "Cannot save preferences. " + t.getMessage());
		}
	}

	/**
	 * A file in the working directory wins over the one in the user home. With neither present,
	 * the defaults are cloned, so updateFrom never alters the default table.
	 */
	public static void load() {
		try {
			File file = new File(PROPS_FILE);
			if(!file.exists()) {
				file = new File(USER_HOME + File.separatorChar + PROPS_DIR + File.separatorChar + PROPS_FILE);
			}
			if(!file.exists()) {
				PreferencesData.properties_ = (Properties)PreferencesData.defaultProperties_.clone();
			}
			else {
				PreferencesData.properties_ = new Properties();
				FileInputStream in = new FileInputStream(file);
				try {
					PreferencesData.properties_.load(in);
				}
				finally {
					in.close();
				}
			}
		}
		catch(Throwable t) {
			t.printStackTrace();
			ExceptionDialog.showDialog(t, null, "Cannot load preferences. " + t.getMessage());			
		}
	}
	
	/**
	 * Only keys actually held in properties_ are checked, in hash order, not file order; returns
	 * the first failing name, or null if all pass.
	 */
	public static String validateProperties() {
		Enumeration propertyNames = properties_.propertyNames();
		while(propertyNames.hasMoreElements()) {
			String propertyName = (String)propertyNames.nextElement();
			if(!validateProperty(propertyName)) {
				return propertyName;
			}
		}
		return null;
	}

	/**
	 * A null value or unparsable number fails through the catch. Example: TARGET_PORT "70000"
	 * fails the 1 to 65535 range, and MSG_TEST_DELAY "0" passes.
	 */
	private static boolean validateProperty(String propertyName) {
		try {
			String propertyValue = properties_.getProperty(propertyName);
			// A blank save directory is accepted before the existence check below can reject it.
			if( propertyName.equals(SAVE_MESSAGE_DIRECTORY) && propertyValue.trim().length() == 0 ) {
				return true;
			}
			if (propertyName.equals(LISTEN_PORT) || propertyName.equals(TARGET_PORT)) {
				int portNum = Integer.parseInt(propertyValue);  
				// Ports from 1 to 65535 are accepted.
				return portNum >= 1 && portNum <= 65535; 
			}
			else if (propertyName.equals(TARGET_HOST)) {
				return true;				
			}
			else if (propertyName.equals(SAVE_MESSAGE_DIRECTORY)) {
				File file = new File(propertyValue);
				return file.exists();
			}
			else if (propertyName.equals(MSG_TEST_NUM_OF)) {
				return Integer.parseInt(propertyValue) > 0;
			}
			else if (propertyName.equals(MSG_TEST_DELAY)) {
				return Long.parseLong(propertyValue) >= 0;
			}
			return true;
		} 
		catch(Exception e) {
			return false;
		}
	}
}
