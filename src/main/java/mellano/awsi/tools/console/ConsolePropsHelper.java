package mellano.awsi.tools.console;

import mellano.awsi.tools.monitor.localinvoker.PropsHelper;

import java.util.Hashtable;
import java.util.Properties;

/**
 * This class interprets the request properties of the console
 * and translates the requested command into a <b>ControlAction</b>.
 */
public class ConsolePropsHelper extends PropsHelper {

/**
 * A string "__awsiFormAnchor" 
 */
public static final String ANCHOR = "__awsiFormAnchor";

/**
 * A string "__command"
 */
public static final String COMMAND = "__command";

/**
 * A string "__service" 
 */
public static final String SERVICE = "__service";


/**
 * A "start" command, for whole AWSI server
 */
public static final ControlAction START  = new ControlAction("start");

/**
 * A "stop" command, for whole AWSI server 
 */
public static final ControlAction STOP = new ControlAction("stop");

/**
 * A "suspend" command, for a concrete service.
 */
public static final ControlAction SUSPEND  = new ControlAction("suspend");

/**
 *  A "resume" command, for a concrete service
 */
public static final ControlAction RESUME  = new ControlAction("resume");

/**
 * A "remove" command, for a concrete service
 */
public static final ControlAction REMOVE  = new ControlAction("remove");


/**
 * An internal map of predefined commands.
 */
protected Hashtable actions = null;

/**
 * Creates all internal objects.
 */
public ConsolePropsHelper() {
  super();
  actions = createActionsTable();
  }


/**
 * Analyses the properties:
 * a) It reads the COMMAND: if it is missing, returns null
 * b) It translates the value of the command into a corresponding
 *    constant from internal table if found corresponding, otherwise it returns null
 */
public ControlAction getControlAction(Properties data) {
  String actionName = (String) data.get(COMMAND);
  if( actionName == null ) { return null; }
  ControlAction action = (ControlAction)actions.get(actionName);
  return action;
  }

/**
 * Creates and initializes an internal table of commands
 */
protected Hashtable createActionsTable() {
  Hashtable actions = new Hashtable();
  actions.put(START.getAction(), START); 
  actions.put(STOP.getAction(), STOP); 
  actions.put(SUSPEND.getAction(), SUSPEND); 
  actions.put(RESUME.getAction(), RESUME); 
  actions.put(REMOVE.getAction(), REMOVE); 
  return actions;
  }


/**
 * An auto-class with a minimalistic contract
 */
public static class ControlAction {

   protected String action = null;

   protected ControlAction(String action) { this.action = action; }
   
   public String getAction() { return action; } 

   public String toString() { return "ControlAction["+action+"]"; }

   public boolean equals(Object o) {
     if (this == o) return true;
     if (!(o instanceof ControlAction)) return false;

     final ControlAction controlAction = (ControlAction) o;

     if (!action.equals(controlAction.action)) return false;

     return true;
  }

   public int hashCode() { return action.hashCode(); }

   }

} // end of mellano.awsi.tools.console.ConsolePropsHelper
