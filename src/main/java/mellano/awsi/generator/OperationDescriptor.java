/*
 * Describes one web service operation: its service-side and Java names, a base class, base
 * interface names, an invocation style, a chunk size and an ordered list of parameters. The style
 * can be set from one of its fixed strings or directly as a number. Interfaces and parameters are
 * appended one at a time, and each list can be read either live or as an array copy.
 */
package mellano.awsi.generator;

import java.util.ArrayList;

public class OperationDescriptor
	implements Cloneable
{
	public static final String SSTYLE_REQUEST_RESPONSE = "request-response";
	public static final String SSTYLE_CALLBACK	   = "callback";
	public static final String SSTYLE_ONE_WAY = "one-way";
	public static final String SSTYLE_POLLING = "polling";
	public static final int STYLE_REQUEST_RESPONSE    = 0;
	public static final int STYLE_CALLBACK	   = 1;
	public static final int STYLE_ONE_WAY = 2;
	public static final int STYLE_POLLING = 3;
	private String wsName;
	private String javaName;
	private String baseClass;
	private ArrayList /* <String> */ baseInterfaces = new ArrayList();
	/**
	 * Starts as request-response, and chunkSize starts at 0.
	 */
	private int invocationStyle = STYLE_REQUEST_RESPONSE;
	private int chunkSize;
	private ArrayList /* <ParameterDescriptor> */ parameters = new ArrayList();
	public String getWSName() {
		return wsName;
	}
	public void setWSName(String wsName) {
		this.wsName = wsName;
	}
	public int getChunkSize() {
		return chunkSize;
	}
	public String getBaseClass() {
		return baseClass;
	}
	public int getInvocationStyle() {
		return invocationStyle;
	}
	public String getJavaName() {
		return javaName;
	}
	public void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
	}
	public void setBaseClass(String baseClass) {
		this.baseClass = baseClass;
	}
	public void setInvocationStyle(String invocationStyleName) {
		// A name that matches none of the four constants leaves the current style unchanged, so
		// null or "oneway" has no effect.
		if (SSTYLE_REQUEST_RESPONSE.equals(invocationStyleName))
			this.invocationStyle = STYLE_REQUEST_RESPONSE;
		else if (SSTYLE_CALLBACK.equals(invocationStyleName))
			this.invocationStyle = STYLE_CALLBACK;
		else if (SSTYLE_ONE_WAY.equals(invocationStyleName))
			this.invocationStyle = STYLE_ONE_WAY;
		else if (SSTYLE_POLLING.equals(invocationStyleName))
			this.invocationStyle = STYLE_POLLING;
	}

	/**
	 * Set the style of function invocation.  The following values are defined: STYLE_REQUEST_RESPONSE = 0, STYLE_CALLBACK = 1, STYLE_ONE_WAY = 2, STYLE_POLLING = 3.
	 * @param invocationStyle the invocationStyle to set
	 */
	public void setInvocationStyle(int invocationStyle) {
		// No range check is made: any int is stored, including values outside 0 to 3.
		this.invocationStyle = invocationStyle;
	}

	public void setJavaName(String javaName) {
		this.javaName = javaName;
	}
	/**
	 * Returns the live list, so additions made through it change this descriptor;
	 * getBaseInterfaces returns a copy instead.
	 */
	public ArrayList getBaseInterfacesA() {
		return baseInterfaces;
	}
	public String[] getBaseInterfaces() {
		String[] res = new String[baseInterfaces.size()];
		baseInterfaces.toArray(res);
		return res;
	}
	public void addBaseInterface(String baseInterface) {
		baseInterfaces.add(baseInterface);
	}
	public ArrayList getParametersA() {
		return parameters;
	}
	public ParameterDescriptor[] getParameters() {
		ParameterDescriptor[] res = new ParameterDescriptor[parameters.size()];
		parameters.toArray(res);
		return res;
	}
	public void addParameter(ParameterDescriptor parameter) {
		parameters.add(parameter);
	}
	/**
	 * Matches on each parameter's sn, not on its position in the list. The first match is
	 * returned, and null when no parameter has that number.
	 */
	public ParameterDescriptor getParameter(int sn) {
		int sz = parameters.size();
		for (int i = 0; i < sz; ++i) {
			ParameterDescriptor p = (ParameterDescriptor)parameters.get(i);
			if (p.getSn() == sn)
				return p;
		}
		return null;
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		// Shallow copy: the clone shares the baseInterfaces and parameters lists with this object,
		// so adding to one shows in the other.
		return super.clone();
	}
}
