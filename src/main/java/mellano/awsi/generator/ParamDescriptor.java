/*
 * Parses command-line arguments into a map from option name to a list of values, answers queries
 * on that map, and prints usage text to standard error. Subclasses supply checkUsage and may
 * extend the argument list and the sample text. One instance at a time can be kept in a static
 * slot for global access.
 */
package mellano.awsi.generator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ParamDescriptor {

	protected Map bag = new HashMap();
	private ArrayList args;

	/**
	 * Prints a blank line, then the option list, then the samples; a subclass may override either
	 * of the last two.
	 */
	public final void usage(){
		System.err.println();
		usageArgList();
		usageSamples();		
	}
	protected void usageArgList(){
		System.err.println("Here is the help message of the generation process:");
		System.err.println("-" + HELP_MSG + "\t" + HELP_MSG_DESCR + "\n" +
							"-" + VERBOSE + "\t" + VERBOSE_DESCR + "\n");
	}
	protected void usageSamples(){
		System.err.println("\nFor example:");
	} 
	public abstract void checkUsage() throws ParametersValidationException;
	public void wrongUsage(ParametersValidationException ex){
		System.err.println("\nWrong input arguments list.");
		System.err.println(ex.getMessage());
		usage();
	}
	public void printParameters() {
	    for (Iterator it = bag.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			ArrayList value = (ArrayList)bag.get(key);
			System.out.println(key + "=" + value);
	    }
	}
	public ParamDescriptor() {
    }
	public ParamDescriptor(String [] args) {
		this();
		init(args);
    }

	protected final static String HELP_MSG = "h";
	protected final static String HELP_MSG_DESCR = "help message print - optional, no default";

    protected final static String VERBOSE = "v";
    protected final static String VERBOSE_DESCR = "verbose mode - if specified the mode is verbose, default is false";

    private static ParamDescriptor paramDescr = null;
    public static ParamDescriptor getParamDescriptor(){
    	return paramDescr;
	}
    public static void registerParamDescriptor(ParamDescriptor pd){
    	paramDescr = pd;
	}
    public static void unRegisterParamDescriptor(){
    	paramDescr = null;
	}
    
    
	public void init(String[] _args){
		String arg,value;
		clear();
		// clear runs first, so each call replaces the options from any earlier call. Arguments
		// that neither start with a dash nor are taken as a value are skipped.
		for (int i = 0; i < _args.length; i++) {
			if(_args[i].startsWith("-")){
//				 option arg
				arg  = null;
				value  = null;
				// "-Aout" and "-out" both give the key "out"; only the first two characters are
				// dropped for the -A form.
				if(_args[i].startsWith("-A")){
					arg = _args[i].substring(2);
				}else{
					arg = _args[i].substring(1);
				}
				System.out.print("arg = " + arg);
				int nextInd = i + 1;
				// The next argument becomes the value only if it does not start with a dash, and
				// it is then consumed: "-v -o x" gives v with no value and o with [x].
				if (nextInd < _args.length && !_args[nextInd].startsWith("-")) {
					value = _args[nextInd];
					i = nextInd;
					System.out.println(" value = " + value);
				}
				setOption(arg, value);
			}
		}
	}
	public void clear() {
		bag.clear();		
	}
	
	protected void setOption(String arg, String value){
		// Values accumulate per key, so "-o a -o b" gives [a, b]. A flag seen without any value is
		// stored with a null list, which containsKey still reports as present.
		ArrayList list = getOptionBykeyList(arg);
	    if (value != null){
	    	if (list == null)
	    		list = new ArrayList();
	        list.add(value);
	    }
	    bag.put(arg, list);
	}
	
	public Map getAllOptions(){
		return bag;	
	}
	

	protected String getOptionBykey(String key){
		ArrayList value = getOptionBykeyList(key);
		// Returns only the first value, or null for a missing key, a flag with no value, or an
		// empty list.
		return value != null && value.size() > 0 ? (String)value.get(0) : null;
	}

	protected String getOptionBykey(String key, String defaultValue){
		String value = getOptionBykey(key);
		return (value != null ? value : defaultValue);
	}

	protected ArrayList getOptionBykeyList(String key){
		return (ArrayList)bag.get(key);
	}

	protected void removeOption(String arg){
		bag.remove(arg);
	}

	
	public boolean isHelpMsg(){
		return bag.containsKey(HELP_MSG);
	}
	
	public void setHelpMsg(boolean use){
		if (use){
			setOption(HELP_MSG,null);
		}else{
			removeOption(HELP_MSG);
		}
	}
	public boolean isVerbose(){
		return bag.containsKey(VERBOSE);
	}
	
	public void setVerbose(boolean verbose){
		if (verbose){
			setOption(VERBOSE,null);
		}else{
			removeOption(VERBOSE);
		}
	}
}
