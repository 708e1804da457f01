/*
 * Wraps the fields a class itself declares in ClassFieldDescriptor objects and caches the
 * resulting array per class in a static Hashtable.
 */
package mellano.awsi.ser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Hashtable;

public class FieldUtil
{
    static Hashtable parsedClasses = new Hashtable();

    public static ClassFieldDescriptor[] parseClass(Class clazz)
    {
        // A cached array is returned as is, so every caller for the same class shares one array
        // instance.
        ClassFieldDescriptor[] descrs = (ClassFieldDescriptor[]) (ClassFieldDescriptor[]) parsedClasses.get(clazz);
        if (descrs != null)
        {
            return descrs;
        }
        // getDeclaredFields covers only this class's own fields, not inherited ones; static and
        // transient fields are then skipped.
        Field[] fields = clazz.getDeclaredFields();
        ArrayList fieldsList = new ArrayList();
        int fieldslen = (fields == null ? 0 : fields.length);
        for (int i = 0; i < fieldslen; i++)
        {
            Field field = fields[i];
            int modif = field.getModifiers();
            if (!Modifier.isStatic(modif) &&
                !Modifier.isTransient(modif))
            {
                ClassFieldDescriptor cfd = new ClassFieldDescriptor(field);
                fieldsList.add(cfd);
            }
        }
        descrs = new ClassFieldDescriptor[fieldsList.size()];
        fieldsList.toArray(descrs);
        parsedClasses.put(clazz, descrs);
        return descrs;
    }
}
