/*
 * Holds one flow's parameters and its handlers, keeping handlers in ascending numeric priority
 * whenever the whole array is set. setHandlers sorts a copy of the incoming array, the indexed
 * getters and setters read and write single slots of the stored arrays, and clone, equals and
 * hashCode cover both arrays so copies and comparisons include every parameter and handler.
 */
package mellano.awsi.tools.configuration;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The Class FlowConfiguration designates flow configuration.
 */
public class FlowConfiguration implements FlowConfigurationMBean, Cloneable {
	/** Flow parameters. */
	protected ParameterConfiguration[] parameters = null;

	/** Flow handlers, ordered by handler priority. */
	protected HandlerConfiguration[] handlers = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * mellano.awsi.tools.configuration.FlowConfigurationMBean#getParameters()
	 */
	@Override
	public ParameterConfiguration[] getParameters() {
		return parameters;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see mellano.awsi.tools.configuration.FlowConfigurationMBean#getParameters
	 * (int)
	 */
	@Override
	public ParameterConfiguration getParameters(int inx) {
		// Throws NullPointerException if no parameters array is set and
		// ArrayIndexOutOfBoundsException if inx falls outside it.
		return parameters[inx];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * mellano.awsi.tools.configuration.FlowConfigurationMBean#setParameters(mellano
	 * .awsi.tools.configuration.ParameterConfiguration[])
	 */
	@Override
	public void setParameters(ParameterConfiguration[] parameters) {
		this.parameters = parameters;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see mellano.awsi.tools.configuration.FlowConfigurationMBean#setParameters
	 * (int,
	 * mellano.awsi.tools.configuration.ParameterConfiguration)
	 */
	@Override
	public void setParameters(int inx, ParameterConfiguration parameters) {
		// Writes into the existing array, so setParameters with an array large enough must come
		// first; this never grows the array.
		this.parameters[inx] = parameters;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * mellano.awsi.tools.configuration.FlowConfigurationMBean#getHandlers()
	 */
	@Override
	public HandlerConfiguration[] getHandlers() {
		return handlers;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see mellano.awsi.tools.configuration.FlowConfigurationMBean#getHandlers
	 * (int)
	 */
	@Override
	public HandlerConfiguration getHandlers(int inx) {
		return handlers[inx];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * mellano.awsi.tools.configuration.FlowConfigurationMBean#setHandlers(mellano
	 * .awsi.tools.configuration.HandlerConfiguration[])
	 */
	@Override
	public void setHandlers(HandlerConfiguration[] handlers) {
		// A null array is stored as null without sorting.
		if (null != handlers) {
			// Sorting a copy leaves the caller's array in its given order; the handler objects
			// themselves are shared, not copied.
			HandlerConfiguration[] sorted = handlers.clone();
			// Priorities compare as numbers: "2", "10" and null sort as null (read as "0"), "2",
			// "10". Arrays.sort on objects is stable, so equal priorities keep their input order.
			// A null element throws NullPointerException.
			Arrays.sort(sorted, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					String s1 = ((HandlerConfiguration) o1).getHandlerPriority();
					if (s1 == null)
						s1 = "0";
					String s2 = ((HandlerConfiguration) o2).getHandlerPriority();
					if (s2 == null)
						s2 = "0";
					// A priority that is not a plain integer string, such as "high", makes
					// Integer.valueOf throw NumberFormatException, and the stored handlers stay as
					// they were.
					return Integer.valueOf(s1).compareTo(Integer.valueOf(s2));
				}
			});
			handlers = sorted;
		}
		this.handlers = handlers;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see mellano.awsi.tools.configuration.FlowConfigurationMBean#setHandlers
	 * (int,
	 * mellano.awsi.tools.configuration.HandlerConfiguration)
	 */
	@Override
	public void setHandlers(int inx, HandlerConfiguration handler) {
		// The handler lands at exactly inx with no re-sorting, so the caller keeps the priority
		// order; the array must already exist and hold inx.
		this.handlers[inx] = handler;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone gives a shallow copy whose arrays are still shared; the steps below swap in
		// new arrays holding the clone of each non-null element.
		FlowConfiguration that = (FlowConfiguration) super.clone();
		that.parameters = this.parameters == null ? null : (ParameterConfiguration[]) this.parameters.clone();
		int parameters_len = this.parameters == null ? 0 : this.parameters.length;
		for (int i = 0; i < parameters_len; i++) {
			ParameterConfiguration parameter = this.parameters[i];
			that.parameters[i] = parameter == null ? null : (ParameterConfiguration) parameter.clone();
		}
		that.handlers = this.handlers == null ? null : (HandlerConfiguration[]) this.handlers.clone();
		int handlers_len = this.handlers == null ? 0 : this.handlers.length;
		for (int i = 0; i < handlers_len; i++) {
			HandlerConfiguration handler = this.handlers[i];
			that.handlers[i] = handler == null ? null : (HandlerConfiguration) handler.clone();
		}
		return that;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if ((o == null) || (getClass() != o.getClass()))
			return false;
		FlowConfiguration that = (FlowConfiguration) o;
		// Handlers compare in stored order; since setHandlers sorts by priority, flows given the
		// same handlers in a different input order compare equal unless equal priorities left them
		// in different orders.
		if (!Arrays.equals(this.handlers, that.handlers))
			return false;
		if (!Arrays.equals(this.parameters, that.parameters))
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = parameters != null ? Arrays.hashCode(parameters) : 0;
		// Combines the two array hashes with the usual 31 multiplier; with both arrays null the
		// result is 31 * 0 + 0 = 0.
		result = 31 * result + (handlers != null ? Arrays.hashCode(handlers) : 0);
		return result;
	}
}
