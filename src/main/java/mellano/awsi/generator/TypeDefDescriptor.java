/*
 * Collects field descriptors for one class, keyed by each descriptor's field name.
 */
package mellano.awsi.generator;

import java.util.Collection;
import java.util.HashMap;

public class TypeDefDescriptor {
  private Class cls;
  private HashMap fieldDescriptors = new HashMap();

  public TypeDefDescriptor(Class cls) {
    this.cls = cls;
  }

  public Class getCls() {
    return cls;
  }

  public BaseFieldDescriptor getFieldDescriptor(String fieldName) {
    return (BaseFieldDescriptor) this.fieldDescriptors.get(fieldName);
  }

  public void addFieldDescriptor(BaseFieldDescriptor fieldDescriptor) {
    // A descriptor whose name is already present replaces the earlier one.
    this.fieldDescriptors.put(fieldDescriptor.getFieldName(), fieldDescriptor);
  }

  public BaseFieldDescriptor[] getFieldDescriptors() {
    // Returns a fresh array in HashMap order, which is unspecified and may differ from insertion
    // order.
    Collection values = this.fieldDescriptors.values();
    int sz = values.size();
    BaseFieldDescriptor[] res = new BaseFieldDescriptor[sz];
    values.toArray(res);
    return res;
  }
}
