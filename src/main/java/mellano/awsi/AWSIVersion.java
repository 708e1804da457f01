package mellano.awsi;

public class AWSIVersion {

	protected static String major_version = "8";
	protected static String minor_version = "3.0.0.6";
	protected static String build = "0";
	protected static String buildtime = "August 15 2012 14:13 PM";
	protected static String buildMessage = "AWSI 8.3.0.pb00_hf6";


	/**
	 * Get major version of the product.
	 * @return the current major version of the product, or 0 if it is not a plain integer
	 */
	public static int getMajorVersion() {
		try {
			return Integer.parseInt(major_version);
		}
		catch(NumberFormatException nfex) {
			return 0;
		}
	}

	/**
	 * Get minor version of the product.
	 * @return the current minor version of the product, or -1 if it is not a plain integer
	 */
	public static int getMinorVersion() {
		try {
			return Integer.parseInt(minor_version);
		}
		catch(NumberFormatException nfex) {
			return -1;
		}
	}

	public static String getVersion() {
		return major_version + "." + minor_version;
	}

	/**
	 * Get build number of the product
	 * @return the current build number (e.g. "0")
	 */
	public static String getBuild() {
		return build;
	}

	public static String getVersionString() {
		return   "<< AWSI >> "+getVersion()+" build "+getBuild()+(getBuildMessage().length() > 0 ? " "+getBuildMessage():"");
	}
    public static String getBuildMessage(){
    	String s = buildMessage == null ? "" : buildMessage;
    	return s;
    }


    /**
	 * Get the AWSI deprecation message.
	 * @return the notice that AWSI is deprecated
	 */
	public static String getDeprecationMessage() {
		String message = "****************************************************************************\n"
		               + "**  Information: Note that AWSI is deprecated since version 8.3  \t\t\t\n"
		               + "**  and will be removed in future releases.\t\t\t\t\t\t\t\t\t\t\t\n"
		               + "**  Web services generation is supported using JAXWS artifacts in AIF\t\t \n"
		               + "**  since AIF version 8.3\t\t\t\t\t\t\t\t\t\t\t  \t\t\t\t\t\t\t\t\t\t\t\t \n"
		               + "****************************************************************************";
		return message;
	}

	/**
	 * Used to print version
	 */
	public static void main(String[] args) {
		System.out.println("Product:AWSI Version:"+major_version+'.'+minor_version+" Build-Date:"+buildtime+" Build-Number:"+build);
	}
}
