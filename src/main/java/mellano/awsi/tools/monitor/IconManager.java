/*
 * Loads every icon the monitor's UI uses once, when the class is first initialized, and exposes
 * each one as a shared constant. Images are read as classpath resources from an icons folder next
 * to AWSIMonitor. An icon that cannot be loaded becomes null instead of stopping the class from
 * loading, so callers must allow for a null icon.
 */
package mellano.awsi.tools.monitor;

import javax.swing.ImageIcon;

/** 
 * <p> Globally available icons. </p>
 **/
public class IconManager {
	/**
	 * The fields are initialized in declaration order during class initialization. Each field
	 * calls getIcon once, so an image is loaded only once however often it is used.
	 */
	public static final ImageIcon applicationIcon = getIcon("application.png");
	public static final ImageIcon adminIcon = getIcon("admin.png");
	public static final ImageIcon preferencesIcon = getIcon("preferences.png");
	public static final ImageIcon preferencesRolloverIcon = getIcon("preferences_rollover.png");
	/**
	 * Shares the preferences image rather than loading it a second time, so both names refer to
	 * the same ImageIcon.
	 */
	public static final ImageIcon preferencesTabIcon = preferencesIcon;
	public static final ImageIcon invokerTabIcon = getIcon("invokerTab.png");
	public static final ImageIcon invokerRolloverIcon = getIcon("invoker_rollover.png");
	public static final ImageIcon portIcon = getIcon("port.png");
	public static final ImageIcon portIconRollover = getIcon("port_rollover.png");
	public static final ImageIcon exitIcon = getIcon("exit.gif");
	public static final ImageIcon closeIcon = getIcon("close.png");
	public static final ImageIcon saveIcon = getIcon("save.gif");
    public static final ImageIcon saveIconDisabled = getIcon("save_disabled.gif");
    public static final ImageIcon revertIcon = getIcon("revert.gif");
    public static final ImageIcon revertIconDisabled = getIcon("revert_disabled.gif");
	public static final ImageIcon browseIcon = getIcon("browse.gif");
    public static final ImageIcon browseIconDisabled = getIcon("browse_disabled.gif");
    public static final ImageIcon startIcon = getIcon("start.gif");
    public static final ImageIcon stopIcon = getIcon("stop.gif");
    public static final ImageIcon testIcon = getIcon("test.gif");
    public static final ImageIcon resendIcon = getIcon("resend.png");
    public static final ImageIcon resendIconDisabled = getIcon("resend_disabled.png");
    public static final ImageIcon removeIcon = getIcon("remove.png");
    public static final ImageIcon removeIconDisabled = getIcon("remove_disabled.png");
    public static final ImageIcon removeAllIcon = getIcon("removeAll.png");
    public static final ImageIcon removeAllIconDisabled = getIcon("removeAll_disabled.png");
    public static final ImageIcon splitVerticalIcon = getIcon("splitVertical.png");
    public static final ImageIcon splitHorizontalIcon = getIcon("splitHorizontal.png");
    public static final ImageIcon fullViewIcon = getIcon("fullView.png");
    public static final ImageIcon quitFullViewIcon = getIcon("quitFullView.png");
	public static final ImageIcon msgActiveIcon = getIcon("msgActive.png");
    public static final ImageIcon msgRequestIcon = getIcon("msgRequest.gif");
    public static final ImageIcon msgResponseIcon = getIcon("msgResponse.gif");
    public static final ImageIcon msgDoneIcon = getIcon("msgDone.png");
    public static final ImageIcon msgErrorIcon = getIcon("msgError.png");
    public static final ImageIcon msgLoadedIcon = getIcon("msgLoaded.gif");
    public static final ImageIcon msgTestIcon = getIcon("msgTest.gif");
    // private
	private static ImageIcon getIcon(String iconName) {
		// Class.getResource resolves the relative name against AWSIMonitor's package. Any
		// Throwable from the lookup or from building the icon is caught, and a warning is printed
		// to stderr. The null result then becomes the field's value.
		ImageIcon res = null;
		try { res = new ImageIcon(AWSIMonitor.class.getResource("icons/"+iconName)); }
		catch (Throwable t) { System.err.println("Warning! Cannot load icon "+iconName); }
		return res;
	}
}
