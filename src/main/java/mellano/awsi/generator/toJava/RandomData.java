/*
 * Makes random sample values and fills JavaBeans with them through introspection. For each
 * property with both getter and setter, a value is chosen by type; concrete nested beans are
 * created and filled recursively, and arrays get two filled elements. A per-call set of classes
 * already entered stops cycles: an object whose class is in the set is returned unfilled, and
 * properties of such a type are left unset. All random numbers come from one shared SecureRandom.
 */
package mellano.awsi.generator.toJava;

import mellano.awsi.util.IdHelper;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class RandomData
{
    /**
     * Set by the system property "awsi.randomdata.debug"; it turns on tracing to standard output
     * when nested beans are entered and left and when cached types are skipped.
     */
    static boolean DEBUG = Boolean.getBoolean( "awsi.randomdata.debug" );

    private static Random _random = new SecureRandom();

    private static String _sChars = new String("abcdefghjklmopqrstuvwxyz1234567890");

    /**
     * @return access to internal Random instance
     */
    public static Random getRandom()
    {
        return _random;
    }

    public static String getString()
    {
        return IdHelper.nextString(5);
    }

    public static int getInt()
    {
        return getRandom().nextInt();
    }

    public static BigInteger getBigInteger()
    {
        // Stays within int range, because it is built from the decimal text of a random int.
        return new BigInteger(String.valueOf(getInt()));
    }

    public static short getShort()
    {
        // The cast keeps the low 16 bits, so the full short range can occur.
        return (short) getRandom().nextInt();
    }

    public static double getDouble()
    {
        // nextDouble gives a value in [0, 1); nextFloat below does the same for float.
        return getRandom().nextDouble();
    }

    public static float getFloat()
    {
        return getRandom().nextFloat();
    }

    public static char getChar()
    {
        String s = IdHelper.nextString(1);
        // Takes the first char of a one-char IdHelper string.
        return s.charAt(0);
    }

    public static long getLong()
    {
        return getRandom().nextLong();
    }

    public static boolean getBoolean()
    {
        return getRandom().nextBoolean();
    }

    public static byte getByte()
    {
        byte[] arr = new byte[1];
        getRandom().nextBytes(arr);
        return arr[0];
    }

    @SuppressWarnings("unchecked")
    public static Object fillObject(Object obj)
    {
        // Each top-level call starts with an empty set, so classes entered during earlier calls do
        // not block filling.
        return fillObject(obj, new HashSet());
    }
    
    @SuppressWarnings("unchecked")
    protected static Object fillObject(Object obj, Set cachedTypes)
    {
        // A class stays in the set after a successful fill, so in one call only the first object
        // of each class is filled. For example, in a two-element bean array, element 1 is left
        // unfilled.
        if (obj == null || cachedTypes.contains(obj.getClass()))
        {
            return obj;
        }
        cachedTypes.add(obj.getClass());
        try
        {
            // Using Object.class as the stop class leaves out the getClass property.
            BeanInfo info = Introspector.getBeanInfo(obj.getClass(), Object.class);
            PropertyDescriptor[] propertys = info.getPropertyDescriptors();
            int len = (propertys != null) ? propertys.length : 0;
            for (int i = 0; i < len; ++i)
            {
                Method readMethod = propertys[i].getReadMethod();
                Method writeMethod = propertys[i].getWriteMethod();
                // Read-only and write-only properties are skipped.
                if (readMethod == null || writeMethod == null) continue;
                Class type = readMethod.getReturnType();
                int mod = type.getModifiers();
                if (type.isPrimitive())
                {
                    if (type.equals(byte.class))
                        writeMethod.invoke(obj, new Object[]{new Byte(getByte())});
                    else if (type.equals(char.class))
                        writeMethod.invoke(obj, new Object[]{new Character(getChar())});
                    else if (type.equals(boolean.class))
                        writeMethod.invoke(obj, new Object[]{new Boolean(getBoolean())});
                    else if (type.equals(double.class))
                        writeMethod.invoke(obj, new Object[]{new Double(getDouble())});
                    else if (type.equals(float.class))
                        writeMethod.invoke(obj, new Object[]{new Float(getFloat())});
                    else if (type.equals(long.class))
                        writeMethod.invoke(obj, new Object[]{new Long(getLong())});
                    else if (type.equals(int.class))
                        writeMethod.invoke(obj, new Object[]{new Integer(getInt())});
                    else if (type.equals(short.class))
                        writeMethod.invoke(obj, new Object[]{new Short(getShort())});
                }
                else
                {
                    if (type.equals(java.lang.String.class))
                        writeMethod.invoke(obj, new Object[]{getString()});
                    else if (type.equals(java.lang.Boolean.class))
                        writeMethod.invoke(obj, new Object[]{new Boolean(getBoolean())});
                    else if (type.equals(java.lang.Long.class))
                        writeMethod.invoke(obj, new Object[]{new Long(getLong())});
                    else if (type.equals(java.lang.Integer.class))
                        writeMethod.invoke(obj, new Object[]{new Integer(getInt())});
                    else if (type.equals(java.lang.Double.class))
                        writeMethod.invoke(obj, new Object[]{new Double(getDouble())});
                    else if (type.equals(java.lang.Float.class))
                        writeMethod.invoke(obj, new Object[]{new Float(getFloat())});
                    else if (type.equals(java.lang.Byte.class))
                        writeMethod.invoke(obj, new Object[]{new Byte(getByte())});
                    else if (type.equals(java.lang.Character.class))
                        writeMethod.invoke(obj, new Object[]{new Character(getChar())});
                    else if (type.equals(java.lang.Short.class))
                        writeMethod.invoke(obj, new Object[]{new Short(getShort())});
                    else if (type.equals(java.math.BigInteger.class))
                        writeMethod.invoke(obj, new Object[]{getBigInteger()});
                    else if (type.equals(java.math.BigDecimal.class))
                    {
                        BigDecimal bd = new BigDecimal(getBigInteger());
                        writeMethod.invoke(obj, new Object[]{bd});
                    }
                    else if (!cachedTypes.contains(type))
                    {
                        Object val = null;
                        // Arrays are built by newArray. Abstract classes and interfaces keep val
                        // as null, and null is written to them.
                        if (type.isArray())
                        {
                            val = newArray(type, cachedTypes);
                        }
                        else if (!Modifier.isAbstract(mod))
                        {
                            String location = obj.getClass().getName() +"/" + propertys[i].getName() + "/" + propertys[i].getPropertyType().getName();
                            if( DEBUG ) System.out.println( "Entering[2] " + location );
                            
                            // Needs an accessible no-argument constructor; if it fails, the catch
                            // below ends filling of the remaining properties of obj.
                            val = type.newInstance();
                            fillObject(val, cachedTypes);

                            if( DEBUG ) System.out.println( "Leaving[2] " + location );
                        }
                        writeMethod.invoke(obj, new Object[]{val});
                    } else if( DEBUG ) System.out.println( "Cached : "+ type.getName() );
                }
            } // end for
        }
        catch (Throwable t)
        {
            // Any reflection or construction failure stops this object's loop. It is not rethrown,
            // so a parent object goes on with its next property.
            t.printStackTrace();
            // allow the type to be filled again later
            cachedTypes.remove(obj.getClass());
        }
        // The same instance is returned after being changed in place.
        return obj;
    }

    @SuppressWarnings("unchecked")
    private static Object newArray(Class type, Set cachedTypes) throws InstantiationException,
            IllegalAccessException
    {
        Class ct = type.getComponentType();
        // Arrays always have exactly two elements.
        Object fldArr = Array.newInstance(ct, 2);
        for (int j = 0; j < 2; ++j)
        {
            if (ct.isPrimitive())
            {
                if (ct.equals(byte.class))
                    Array.setByte(fldArr, j, getByte());
                else if (ct.equals(char.class))
                    Array.setChar(fldArr, j, getChar());
                else if (ct.equals(boolean.class))
                    Array.setBoolean(fldArr, j, getBoolean());
                else if (ct.equals(double.class))
                    Array.setDouble(fldArr, j, getDouble());
                else if (ct.equals(float.class))
                    Array.setFloat(fldArr, j, getFloat());
                else if (ct.equals(long.class))
                    Array.setLong(fldArr, j, getLong());
                else if (ct.equals(int.class))
                    Array.setInt(fldArr, j, getInt());
                else if (ct.equals(short.class)) Array.setShort(fldArr, j, getShort());
            }
            else
            {
                if (ct.equals(java.lang.String.class))
                    Array.set(fldArr, j, getString());
                else if (ct.equals(java.math.BigInteger.class))
                    Array.set(fldArr, j, getBigInteger());
                else if (ct.equals(java.lang.Byte.class))
                    Array.set(fldArr, j, new Byte(getByte()));
                else if (ct.equals(java.lang.Character.class))
                    Array.set(fldArr, j, new Character(getChar()));
                else if (ct.equals(java.lang.Short.class))
                    Array.set(fldArr, j, new Short(getShort()));
                else if (ct.equals(java.lang.Long.class))
                    Array.set(fldArr, j, new Long(getLong()));
                else if (ct.equals(java.lang.Integer.class))
                    Array.set(fldArr, j, new Integer(getInt()));
                else if (ct.equals(java.lang.Double.class))
                    Array.set(fldArr, j, new Double(getDouble()));
                else if (ct.equals(java.lang.Float.class))
                    Array.set(fldArr, j, new Float(getFloat()));
                else if (ct.equals(java.lang.Boolean.class))
                    Array.set(fldArr, j, new Boolean(getBoolean()));
                else
                {
                    // A non-wrapper component is created through its no-argument constructor; if
                    // that fails, the exception goes to the calling fillObject's catch.
                    Object co = ct.newInstance();
                    fillObject(co, cachedTypes);
                    Array.set(fldArr, j, co);
                }
            }
        }
        return fldArr;
    }
}
