package mellano.awsi.tools.console;

import mellano.awsi.tools.LocalDeploy;
import mellano.awsi.tools.configuration.AwsiConfiguration;
import mellano.awsi.tools.configuration.AwsiConfigurator;
import mellano.awsi.tools.configuration.NamedServiceConfiguration;
import mellano.awsi.tools.monitor.TransformationPool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.ConfigurationException;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.server.AxisServer;
import org.apache.commons.fileupload.DefaultFileItemFactory;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;

/**
 * Console servlet that controls the AWSI server and its services
 * (start, stop, suspend, resume, remove) and deploys uploaded jars.
 */
public class ServerControlServlet extends ChangesMakingServlet {

/**
 * The name of main XSL file for current implementation
 */
public static final String SERVERCONTROLE_SERVLET_XSL = "ServerControlServlet.xsl";

// Following are "special" variables of page attrs map:
// it contains a set of arbitrary parameters,
// some known only by current servlet.

/**
 * Server attribute name for the running status of the server
 */
public static final String ISSERVER_RUNNING_ATTR =  "alive";


/**
 * Service attribute name for the running status of a service
 */
public static final String ISENABLED_ATTR =  "enabled";


// Some helpers:
/**
 * Helper for properties parsing and analyzing
 */
protected ConsolePropsHelper cph = null;

/**
 * An auto-cached map of commands
 */
protected Map executors = null;

/**
 * Creates internal objects
 */
public ServerControlServlet() {
   super();
   cph = new ConsolePropsHelper();
   executors = createExecutorsMap();
   }


/**
 * Reads all user properties, analyses them and takes an
 * appropriate steps;
 * reports the list of services.
 */
public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
   PrintWriter wr = response.getWriter();
   if( !checkStage() ) { reportMissingStage(wr); return; }
   AxisServer server = getEngine(); // get access to the core object
   Properties data = retrieveData(request); // get user's  interpretation of page
   ConsolePropsHelper.ControlAction action =  cph.getControlAction(data); // get action

   // Issue corresponding command
   if( action != null ) {
       CommandExecutor executor = (CommandExecutor) executors.get(action);
	 if( executor == null ) { throw new RuntimeException("Strange.. No execution for action "+action+" found"); }
	 try {
	     executor.run(server, data); // execute corresponding command
	     } catch (Exception exception) {
	    throw new ServletException(exception); 
	    }
      }

   // Finally report all the services 
   reportAvailableServices(response, wr, request);
   } 
   
   
 /**
  * Puts the posted jars in the place and deploys them.
  */
public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
   if( !checkStage() ) { reportMissingStage(res.getWriter()); return; }
   try {
      // Deploy the uploaded files
      deployNewJars(req, res);
      // Go on: give chance for the other information to be used in all the rest
      super.doGet(req, res);
	 } catch(Throwable th) {
	    StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("<html><h3>Failed:</h3><pre>");
		th.printStackTrace(pw);
		pw.println("</pre></html>");
		pw.flush();
		String msg = sw.toString();
		res.getWriter().println(msg);
	 }
  }


/**
 * Checks if a string <b>option</b> equals to "axis.disableServiceList"; if so
 * then returns <b>false</b>, otherwise returns  <b>super().getOption()</b>.
 */
protected String getOption(ServletContext context, String option, String dephault) {
   // Straighten the interpretation
   if("axis.disableServiceList".equals(option)) {
      return Boolean.FALSE.toString();
   }
   return super.getOption(context, option, dephault);
}

/**
 * Returns instance of <b>TransformationPool</b> for the main XSL file.
 */
protected TransformationPool createTransformationPool() throws Exception {
  TransformationPool pool = new TransformationPool(SERVERCONTROLE_SERVLET_XSL, this.getClass());
  return pool;
  }


/**
 * Creates the map of server attributes for being 
 * involved in XSL processing.
 */
protected Map serverAttributes(AxisServer engine, String url) throws AxisFault, ConfigurationException {
  Map map = super.serverAttributes(engine, url);
  boolean running = engine.isRunning();
  map.put(ISSERVER_RUNNING_ATTR, String.valueOf(running));
  return map;
  }

/**
 * Creates the map of service attributes for being 
 * involved in XSL processing. Attributes previously 
 * created for <b>AwsiServlet</b> are included.
 */
protected Map serviceAttributes(ServiceDesc sd, String baseURL) throws AxisFault, ConfigurationException { 
  Map map = super.serviceAttributes(sd, baseURL);
  String name = sd.getName();
  AxisServer engine = getEngine();
  SOAPService service = engine.getConfig().getService(new QName("", name));
  map.put(ISENABLED_ATTR, String.valueOf(service.isRunning()));
  return map;
  }


/**
 * Creates and fills the map of command executors
 * for all predefined invokation commands.
 */
protected Map createExecutorsMap() {
  HashMap executors = new HashMap();
  executors.put(ConsolePropsHelper.START, 
    new CommandExecutor() {
       public void run(AxisServer engine, Properties data) throws Exception { engine.start(); }
   } );
  executors.put(ConsolePropsHelper.STOP, 
    new CommandExecutor() {
      public void run(AxisServer engine, Properties data) throws Exception { engine.stop(); }
    } );
  executors.put(ConsolePropsHelper.SUSPEND, 
    new CommandExecutor() { 
      public void run(AxisServer engine, Properties data) throws Exception {
        String serviceName = (String)data.getProperty(ConsolePropsHelper.SERVICE);
        if( serviceName == null ) {
  	       throw new ConfigurationException(">>> "+getClass().getName()+": Can't find service name");
  	       }
        SOAPService service = engine.getConfig().getService(new QName("", serviceName));
        service.stop();
        }
      } );
  executors.put(ConsolePropsHelper.RESUME,
    new CommandExecutor() { 
      public void run(AxisServer engine, Properties data) throws Exception {
         String serviceName = (String)data.getProperty(ConsolePropsHelper.SERVICE);
         if( serviceName == null ) {
  	        throw new ConfigurationException(">>> "+getClass().getName()+": Can't find service name");
  	        }
         SOAPService service = engine.getConfig().getService(new QName("", serviceName));
         service.start();
         }
      } );

  executors.put(ConsolePropsHelper.REMOVE, 
    new CommandExecutor() {  
      public void run(AxisServer engine, Properties data) throws Exception {
  	   String serviceName = (String)data.getProperty(ConsolePropsHelper.SERVICE);
  	   if( serviceName == null ) {
  	       throw new ConfigurationException(">>> "+getClass().getName()+": Can't find service name");
  	       }
  	   AwsiConfigurator configurator = new AwsiConfigurator();
  	   AwsiConfiguration config = configurator.getConfiguration(engine);
  	   // the configuration of the current service must be removed from the list 
  	   NamedServiceConfiguration[] services = (NamedServiceConfiguration[])((NamedServiceConfiguration[]) config.getServices()).clone();
  	   int serviceslen = services == null ? 0 : services.length;
  	   int svcInx = -1;
  	   for(int i = 0; i < serviceslen && svcInx == -1; i++) {
  	     NamedServiceConfiguration service = services[i];
  	     if( serviceName.equals(service.getName()) ) { svcInx = i; }
  	     }
  	   if( svcInx == -1 ) {
  	     throw new ConfigurationException("Service "+serviceName+" not found");
  	     }
  	   // Copy all the services except the removed one
  	   NamedServiceConfiguration[] newServices = new NamedServiceConfiguration[serviceslen - 1];
  	   System.arraycopy(services, 0, newServices, 0, svcInx);
  	   System.arraycopy(services, svcInx+1, newServices, svcInx, serviceslen-svcInx-1);
  	   config.setServices(newServices);
  	   configurator.setConfiguration(engine, config);
        }
      } );

  return executors;
  } 

 

/**
 * Deploys service.
 */
protected void deployNewJars(HttpServletRequest req, HttpServletResponse res) throws Exception  {
   File tmpdir = (File)getServletConfig().getServletContext().getAttribute("javax.servlet.context.tempdir");
   String war = getExternalRoot(); // get external root
   if( war == null ) {
      war = getServletConfig().getServletContext().getRealPath("/");
      } // otherwise it is within internal war directory
   FileUpload upploader = new FileUpload(new DefaultFileItemFactory()); // create posted stuff
   List upploaded =  upploader.parseRequest(req); // get it as list
   String listOfJars[] = new String[upploaded.size()]; // prepare array of jars
   for (int i = 0; i < upploaded.size(); i++) {
      FileItem fi = (FileItem) upploaded.get(i);
      String fName = fi.getName().replace('\\', File.separatorChar);
      File uploadedJar = new File(fName);
      File tmpJar = new File(tmpdir, uploadedJar.getName());
      BufferedOutputStream baos = new BufferedOutputStream(new FileOutputStream(tmpJar));
      try {
         baos.write(fi.get());
         baos.flush();
      } finally {
         baos.close();
      }
      listOfJars[i] = tmpJar.getCanonicalPath();
      }
   try {
      LocalDeploy.RunOptions opts = new LocalDeploy.RunOptions(); // create options
      opts.setWarFile(war); // point on webapp
      opts.setInputJars(listOfJars); // point on jars
      opts.setType("server");
      LocalDeploy ld = new LocalDeploy(opts, getEngine()); // create deployer
      ld.process(); // make deployment
      getEngine().init();  // Need to re-read the configuration here !!!
   } finally {
      int jarslen = listOfJars == null ? 0 : listOfJars.length;
      for(int i = 0; i < jarslen; i++) {
	new File(listOfJars[i]).delete();
      }
   }
 } 




/**
 * Just an abstract task for building a general sequence
 * of related actions for all commands
 */
protected abstract class CommandExecutor {
  public abstract void run(AxisServer engine, Properties data) throws Exception;
  } // end inner of class


} // end of enclosing class
