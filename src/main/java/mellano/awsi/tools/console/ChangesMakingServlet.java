package mellano.awsi.tools.console;

import mellano.awsi.common.AWSIProperties;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/** 
 * A superclass for those servlets who try to make some 
 * modifications in AWSI run-time environment.
 * It analyzes certain conditions, defining whether
 * configuration changes can be done. 
 */
public abstract class ChangesMakingServlet extends AwsiServlet {

   /**
    * A string "console.stagedisabled.message"
    */
   public static final String STAGEDISABLED_MESSAGE_PN =  "console.stagedisabled.message";

   /**
    * A text explaining in a sensible, however very user-unfriendly way 
    * the disability of staging in current AWSI server. It is a text of an 
    * HTML document
    */
   protected String DEFAULT_STAGEDISABLED_MESSAGE = 
				"<html><br/><br/><br/><p align=center><font color=red><b>"
			+	"Staging mode is disabled, no runtime configuration is possible"
			+   "</b></font></p></html>";
			
   /**
    * Checks if the "external web root" (or, if it is not defined,
    * the real path of the web application) exists and can be written.
    */
   protected boolean checkStage() {
      boolean res = false;
	  try {
	    String root = getExternalRoot();
		if( root == null ) {
		   root = getServletConfig().getServletContext().getRealPath("/");
		   }
		   File rootF = new File(root).getCanonicalFile();
	      res = rootF != null && rootF.exists() && rootF.canWrite();
		} catch(Throwable th) {	
	    }
	  return res;
	  }

   /**
    * Creates a "reply" for request for disability to stage anything.
    * The reply is taken from properties, and is an arbitrary text;
    * if it is missing, the default message is used.
    */
   protected void reportMissingStage(PrintWriter pwriter) throws IOException {
	  String message = AWSIProperties.getProperty(STAGEDISABLED_MESSAGE_PN);
	  if( message == null ) { message = DEFAULT_STAGEDISABLED_MESSAGE; }
	  pwriter.println( message );
	  pwriter.flush();
	  }

}
