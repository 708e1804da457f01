/*
 * Declares the two MonitoredData callbacks, addEntry and updateEntry, that an implementer must
 * provide.
 */
package mellano.awsi.tools.monitor;

public interface MonitoredDataListener {
  void addEntry(MonitoredData data);
  void updateEntry(MonitoredData data);
} // interface MonitoredDataListener
