/*
 * Shows the AWSI configuration as an editable HTML form and saves what the user submits. Each
 * request reads the engine's configuration through AwsiConfigurator and sorts its services by
 * name. It takes the argument description of the one-parameter ConfAPI method as the form's
 * layout. On first access, the form values come from the stored configuration through adjust and
 * retrieveConfData. Later submissions are applied to the description and, unless a rebuild was
 * asked for, instantiated, saved, read back and shown again. ConfInstantiator turns the
 * description and values into XML and then HTML through an XSL stylesheet.
 */
package mellano.awsi.tools.console;

import mellano.awsi.tools.configuration.AwsiConfiguration;
import mellano.awsi.tools.configuration.AwsiConfigurator;
import mellano.awsi.tools.configuration.NamedServiceConfiguration;
import mellano.awsi.tools.monitor.TransformationPool;
import mellano.awsi.tools.monitor.localinvoker.Description2XML;
import mellano.awsi.tools.monitor.localinvoker.HTMLstring;
import mellano.awsi.tools.monitor.localinvoker.Invocator;
import mellano.awsi.tools.monitor.localinvoker.PropsHelper;
import mellano.awsi.tools.wsdl.ArgumentDescription;
import mellano.awsi.tools.wsdl.ClassParser;
import mellano.awsi.tools.wsdl.MethodDescription;
import mellano.awsi.tools.wsdl.ProxyClassDescription;
import mellano.awsi.tools.wsdl.arguments.ArrayArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.ComplexArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.DynamicDescription;
import mellano.awsi.tools.wsdl.arguments.EnumerationArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.SimpleArgumentDescription;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.AxisEngine;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.utils.XMLUtils;

/** This is the servlet to handle the configuration
 **/
public class AwsiConfiguratorServlet extends ChangesMakingServlet
{
/**
 * Its only role is to be parsed: doGet takes the first method and its first argument, so the form
 * layout is the description of the AwsiConfiguration parameter.
 */
public static class ConfAPI {
  public void configurate (AwsiConfiguration configuration) {
  }
};
/**
 * the constructor
 **/
public AwsiConfiguratorServlet ()
{
  // Sets the default array size to 0 for every request handled by this servlet.
  ph = new PropsHelper () {
        protected int DEFAULT_ARRAYS_SIZE () {
          return 0;
        }
      };
  try {
    configurator = new AwsiConfigurator();
  }
  catch (Exception ex) {
    // The stack trace text becomes the message, so a failing configurator stops the servlet from
    // being constructed.
    throw new RuntimeException (JavaUtils.stackToString(ex));
  }
}
/**
 * Both fields are created once in the constructor and shared by all requests to this instance.
 */
protected PropsHelper ph = null;
protected AwsiConfigurator configurator = null;
public void doPost (HttpServletRequest req, HttpServletResponse res)
throws ServletException, IOException
{
  // A POST is handled exactly like a GET; the form values are read the same way for both.
  doGet (req, res);
}
/** The entry point **/
public void doGet (HttpServletRequest request,
                   HttpServletResponse response)
                   throws ServletException, IOException
{
  PrintWriter wr = response.getWriter();
  // If the stage check fails, only the report is written and no configuration is read.
  if (!checkStage()) { //report missing stage
    reportMissingStage(wr);
    return;
  }
  Properties data = retrieveData (request); //retrieve data
  String resHtml = null;
  try {
    ClassParser parser = new ClassParser();
    ConfInstantiator instantiator = new ConfInstantiator (ph);
    ProxyClassDescription classDesc = parser.parseProxyClass(ConfAPI.class);
    // Index 0 is used for both the method and the argument, which matches ConfAPI's single method
    // with a single parameter.
    MethodDescription confMethod = classDesc.getMethods()[0];
    confMethod.normalizeNames();
    ArgumentDescription confDesc = confMethod.getArguments()[0];
    //obtain configuration
    AxisEngine engine = getEngine();
    AwsiConfiguration confVal = configurator.getConfiguration(engine);
    // Orders services by name with String.compareTo, so the form rows follow name order; a null
    // name throws and is shown by the catch below.
    Comparator svcComparator = new Comparator () {
        public int compare (Object o1, Object o2) {
          NamedServiceConfiguration svc1 = (NamedServiceConfiguration)o1;
          NamedServiceConfiguration svc2 = (NamedServiceConfiguration)o2;
          return svc1.getName().compareTo(svc2.getName());
        }
      };
    Arrays.sort (confVal.getServices(), svcComparator);
    //recover anchor point
    String url = request.getRequestURL().toString();
    // The anchor the form last showed is added as a URL fragment, for example ".../conf" and
    // "svc2" give ".../conf#svc2", so the page returns to that place.
    String viewedPoint = data.getProperty("__awsiFormAnchor");
    if (viewedPoint != null) {
      url = url + "#" + viewedPoint;
    }
    if (isFirstAccess (data)) { //if we simply first accessed the page,
      data = retrieveConfData (confVal, confDesc); //retrieve configured
                                                   //data
    }
    else {//otherwise, instantiate data
      // The copy is taken before the description is reshaped to the posted data; after a save, the
      // page is rebuilt from this clean copy.
      MethodDescription origConfMethod = (MethodDescription)confMethod.clone();
      instantiator.adjustInvokeRequestToData(confMethod, data);
      if (isSaveRequired (data)) { //if the data shall be saved
        AwsiConfiguration newConf = (AwsiConfiguration)
                                    instantiator.instantiateArg(confMethod,
                                                                confDesc,
                                                                data);
        // The saved configuration is read back and sorted, so the page shows what the configurator
        // actually kept, in the same order as on first access.
        configurator.setConfiguration (engine, newConf); //save new
                                                         //configuration
        //now, re-obtain the data and sort the services again
        newConf = configurator.getConfiguration(engine); //obtain
                                                         //the one
                                                         //just saved
        Arrays.sort (newConf.getServices(), svcComparator);
        //now, retrieve data
        data = retrieveConfData (newConf,
                                 origConfMethod.getArguments()[0]);
        // retrieveConfData sized and adjusted the clone's argument, so rendering must use the
        // clone and not the description shaped by the posted data.
        confMethod = origConfMethod;
      }
    }
    resHtml = instantiator.description2HTML (confMethod, data, url);
  }
  catch (Throwable th) {
    // Any failure, including errors, becomes an HTML page with the XML-encoded stack trace instead
    // of a container error.
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter (sw);
    th.printStackTrace (pw);
    pw.flush();
    resHtml = "<html><pre>" + XMLUtils.xmlEncodeString (sw.toString()) + "</pre></html>";
  }//end try - catch
  wr.write (resHtml);
  wr.flush();
}//end doGet
/** trims strings; any other value yields null **/
protected Object trim (Object object)
{
  // For example " a " gives "a", while an Integer or null gives null.
  Object res = null;
  if (object != null && object instanceof String) {
    res = ((String)object).trim();
  }
  return res;
}
protected ConfInstantiator createInstantiator (PropsHelper propsHelper)
                                               throws Exception
{
  return new ConfInstantiator (propsHelper);
}
protected boolean isFirstAccess (Properties data)
//returns true if the data is empty or only a plain rebuild was requested
{
  // Empty data means the page was just opened. A rebuild with no resize and no nil change also
  // reloads the stored values, dropping unsaved edits.
  boolean first = data.isEmpty () || (ph.isRebuildRequested(data) &&
                                      !ph.isResizeRequested(data) &&
                                      !ph.isNilChanged (data));
  return first;
}
protected boolean isSaveRequired (Properties data)
//returns true if the data shall be saved
{
  // Any request without a rebuild flag saves, so a resize or nil toggle that comes with a rebuild
  // is shown again without being stored.
  boolean save = !ph.isRebuildRequested(data);
  return save;
}
protected class ConfInstantiator extends Invocator
{
protected String getHtmlizerXSL ()
{ return "AwsiConfiguratorServlet.xsl"; }
public ConfInstantiator (PropsHelper propsHelper)
                         throws Exception
{
  super (propsHelper);
}
protected TransformationPool loadTransformation ()
                                                 throws Exception
{
  // The stylesheet name is passed together with this instance's runtime class.
  TransformationPool pool = new TransformationPool (getHtmlizerXSL(),
                                                    getClass());
  return pool;
}
protected Object instantiateArg (MethodDescription methodDescr,
                                 ArgumentDescription descr,
                                 Properties data)
                                 throws Exception
{
  return super.instantiateArg (methodDescr, descr, data);
}
protected void adjustInvokeRequestToData (MethodDescription md,
                                          Properties data)
{
  super.adjustInvokeRequestToData(md, data);
};
protected String description2HTML(MethodDescription methodDescr,
                                  Properties data,
                                  String url)
                                  throws Exception
{
  // The posted or retrieved values go to the XML builder; the stylesheet then turns that XML into
  // the page HTML.
  Description2XML xmldesctor = new Description2XML (data);
  String xmldesc = xmldesctor.makeMethod (methodDescr, null, url, null, true);
  HTMLstring html = htmlize (xmldesc);
  return html.getHtml();
}
}//end of inner class ConfInstantiator
/** makes data by a configuration **/
protected Properties retrieveConfData (AwsiConfiguration axConf,
                                       ArgumentDescription argDescr)
                                       throws Exception
{
  Properties values_out = new Properties();
  // Maps each leaf or array description to its value; adjust fills it while walking the
  // configuration object.
  Map entrs = new HashMap();
  adjust (argDescr, axConf, entrs);
  Map names = new HashMap ();
  Map value = new HashMap ();
  // This runs after adjust, so the names read below reflect the array sizes and enumeration swaps
  // that adjust made.
  argDescr.normalize (names, value);
  Iterator iterator = entrs.entrySet().iterator();
  while (iterator.hasNext()) {
    Map.Entry entry = (Map.Entry)iterator.next ();
    ArgumentDescription key = (ArgumentDescription)entry.getKey ();
    Object val = entry.getValue();
    if (key instanceof ArrayArgumentDescription) {
      // Arrays add only their size to the output; their entries appear as separate keys in entrs.
      ph.setArraySize ((ArrayArgumentDescription)key,
                        values_out);
    }
    else if (key instanceof SimpleArgumentDescription) {
      // Simple and enumeration values go under their field names; complex descriptions add no key
      // of their own.
      values_out.put (key.getName(), val);
    }
    else if (key instanceof EnumerationArgumentDescription) {
      values_out.put (key.getName(), val);
    }
  }
  return values_out;
}
protected void store (ArgumentDescription descr,
                      Object value,
                      Map values_out)
{
  // Properties cannot hold null, so a missing value is stored as an empty string.
  Object valueObj = value != null ? value : "";
  values_out.put (descr, valueObj);
}
protected void adjust (ArgumentDescription descr,
                       Object value,
                       Map values_out) throws Exception
{
  // A null value marks the description as nil and stores nothing. Arrays, and the direct array
  // components of a complex, are set to size 0, but deeper levels are left as they are.
  if (value == null) {
    descr.setNill(true);
    if (descr instanceof ArrayArgumentDescription) {
      ((ArrayArgumentDescription)descr).setArraySize(0);
    }
    else if (descr instanceof ComplexArgumentDescription) {
      ArgumentDescription[] args = ((ComplexArgumentDescription)descr).getComponents();
      int argslen = (args == null? 0: args.length);
      for (int i = 0; i < argslen; i++) {
        ArgumentDescription argdesc = args[i];
        if (argdesc instanceof ArrayArgumentDescription) {
          ((ArrayArgumentDescription)argdesc).setArraySize(0);
        }
      }
    }
    return;
  }
  if (descr instanceof SimpleArgumentDescription ||
      descr instanceof EnumerationArgumentDescription) {
    // Strings are trimmed before storing, so " x " is shown as "x".
    if (value instanceof String) value = ((String)value).trim();
    store (descr, value, values_out);
  }
  else if (descr instanceof ArrayArgumentDescription) {
    // The array is sized first so that getEntries() has one entry per element; for example, three
    // services give size 3 and entries 0 to 2.
    int len = ((Object[])value).length;
    ((ArrayArgumentDescription)descr).setArraySize (len);
    for (int j = 0; j < len; j++) {
      adjust (((ArrayArgumentDescription)descr).getEntries()[j],
              ((Object[])value)[j],
              values_out);
    }
  }
  else if (descr instanceof ComplexArgumentDescription) {
    ArgumentDescription[] args = ((ComplexArgumentDescription)descr).getComponents();
    int argslen = (args == null? 0: args.length);
    for (int i = 0; i < argslen; i++) {
      ArgumentDescription argdesc = args[i];
      // Each component's value is read from the bean through its getter and adjusted recursively.
      Object argval = argdesc.getGetter().invoke (value);
      adjust (argdesc, argval, values_out);
      //string components holding a boolean are shown as a true/false choice
      if (descr instanceof ComplexArgumentDescription &&
          argdesc instanceof SimpleArgumentDescription &&
          argval instanceof String) {
        String strval = (String)argval;
        // A string that equals "true" or "false" in any case, such as "TRUE", gets a true/false
        // choice in place of a text field.
        if (Boolean.TRUE.toString().equalsIgnoreCase(strval) ||
            Boolean.FALSE.toString().equalsIgnoreCase(strval)) {
          EnumerationArgumentDescription ead = new EnumerationArgumentDescription (argdesc);
          ead.addFixedEntry ("Boolean.TRUE", Boolean.TRUE.toString());
          ead.addFixedEntry ("Boolean.FALSE", Boolean.FALSE.toString());
          // remove returns the value that adjust just stored for argdesc, so that value moves to
          // the new enumeration description.
          values_out.put (ead, values_out.remove (argdesc)); //the value goes with the new description
          ArgumentDescription[] _args = ((CompoundArgumentDescription)descr).getComponents();
          _args[i] = ead;
          ((ComplexArgumentDescription)descr).setComponents(_args);
        }
      }
    }
  }
  // This is reached only for non-null values and runs after any components or entries have been
  // handled.
  if (descr instanceof DynamicDescription) {
    ((DynamicDescription)descr).updateBy(value);
  }
}
}
