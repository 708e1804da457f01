/*
 * Pairs a reflected Method with its ArgumentDescriptions, gives the arguments unique names through
 * one shared name table, and copies the argument array on clone.
 */
package mellano.awsi.tools.wsdl;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Method Description
 */
public class MethodDescription implements Cloneable {

	protected Method method = null;

	protected ArgumentDescription[] arguments = null;

	public void normalizeNames() {
		getNormalizedArguments();
	}

	/**
	 * 
	 * @return map
	 */
	public Map getNormalizedArguments() {
		// Fresh tables on each call keep names unique within this method only, and a rerun gives
		// the same names for the same argument order.
		Map names = new HashMap();
		Map argsmap = new HashMap();
		for (int i = 0, len = arguments == null ? 0 : arguments.length; i < len; i++) {
			ArgumentDescription argument = arguments[i];
			// Order matters: the first argument with a given base name keeps it bare, and later
			// ones get _1, _2 and so on.
			argument.normalize(names, argsmap);
		}
		return argsmap;
	}

	public Method getMethod() {
		return method;
	}

	public ArgumentDescription[] getArguments() {
		return arguments;
	}

	public void setArguments(ArgumentDescription[] arguments) {
		this.arguments = arguments;
	}

	public Object clone() throws CloneNotSupportedException {
		MethodDescription that = (MethodDescription) super.clone();

		// Each argument is cloned so that renaming in the copy leaves the original's names alone;
		// the clones are shallow, so Method references are shared.
		that.arguments = arguments == null ? null : new ArgumentDescription[arguments.length];
		for (int i = 0, argumentslen = arguments == null ? 0 : arguments.length; i < argumentslen; i++) {
			ArgumentDescription argument = arguments[i];
			that.arguments[i] = (ArgumentDescription) argument.clone();
		}
		return that;
	}
}
