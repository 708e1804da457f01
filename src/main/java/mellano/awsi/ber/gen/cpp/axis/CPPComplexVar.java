/*
 * Generates C++ code for any Java class without a fixed mapping, through a per-type codec class
 * whose name is the type with _Ber appended. Array components are held by value and other
 * variables as pointers. That choice sets the type text, the reference count that drives the
 * inherited NULL handling, and whether the generated call needs '&'. Each encode or decode
 * emission also writes the nested codec and records its file in the includes map.
 */
package mellano.awsi.ber.gen.cpp.axis;

import mellano.awsi.ber.BERException;
import mellano.awsi.ber.gen.BERDescriptor;
import mellano.awsi.ber.gen.cpp.CPPBERCodecEmitter;
import mellano.awsi.ber.gen.cpp.CPPVar;
import mellano.awsi.ber.gen.java.JavaBERHelper;

import java.io.PrintWriter;
import java.util.Map;

/**
 * Generates C++ complextype variables declaration and BERCodec class code.
 *
 */
public class CPPComplexVar extends CPPVar
{
    private String type;
    private int refCount;
    private Class javaType;

    public CPPComplexVar(BERDescriptor desc, String name,
            boolean isArrayComponent, Class javaType)
    {
        super(desc, name,  isArrayComponent);

        // array components are held by value, other variables by pointer
        if(isArrayComponent)
        {
            type = JavaBERHelper.getShortClassName(javaType);
            refCount = 0;
        }
        else
        {
            // For a class whose short name is Foo this gives Foo* with refCount 1, so isRefType is
            // true and the base writeEncode wraps the call in a NULL test.
            type = JavaBERHelper.getShortClassName(javaType) + '*';
            refCount = 1;
        }

        this.javaType = javaType;
        this.desc = desc;
    }

    public String getTypeName()
    {
        return type;
    }

    public String getArrayType()
    {
        return getDirectType() + CPPArrayVar.ARRAY_SUFFIX;
    }

    public int getRefCount()
    {
        return refCount;
    }


    public String getSetNullValueExpression(String varName)
    {
        // Array elements are structs stored inside the array, so they are cleared with memset
        // instead of being set to NULL.
        if(isArrayComponent)
        {
            return "memset(&" + varName + ", 0, sizeof(" + getTypeName() + "))";
        }
        else
            return super.getSetNullValueExpression(varName);
    }


    private void writeCodec(Map includes) throws Exception
    {
        CPPBERCodecEmitter newEmitter = new CPPBERCodecEmitter(desc);
        newEmitter.writeCodec(javaType);

        String newCodecName = newEmitter.getCodecFileName();
        // The file name is both key and value, so a repeated type adds only one include entry.
        includes.put(newCodecName, newCodecName);
    }


	protected void writeFieldEncode(PrintWriter pw, String berContainer, String indent,
            Map includes) throws Exception
	{
        String javaTypeName =
            JavaBERHelper.getTextClassName(javaType.getName());

        // Classes under java. or javax. have no generated codec, so generation stops with a
        // BERException.
        if(javaTypeName.startsWith("java.") || javaTypeName.startsWith("javax."))
            throw new BERException("BEREmitter error - cannot encode javaType: " + javaType);

        writeCodec(includes);

        String varName;
        // The encode call takes a pointer: pointer variables pass through as they are, and value
        // variables pass their address.
        if(isRefType())
            varName = name;
        else
            varName = '&' + name;

        pw.println(indent + berContainer + "->addChild(" + getDirectType() + "_Ber::encode(" +
            varName + "));");
	}


    protected void writeFieldDecode(PrintWriter pw , String berVar, String indent,
            Map includes) throws Exception
    {
        String javaTypeName =
            JavaBERHelper.getTextClassName(javaType.getName());

        if(javaTypeName.startsWith("java.") || javaTypeName.startsWith("javax."))
            throw new BERException("BEREmitter error - cannot encode javaType: " + javaType);

        writeCodec(includes);
        String directType = getDirectType();

        // A pointer variable gets a new object before the decode call fills it, while value
        // elements already have storage in the array.
        if(isRefType())
            pw.println(indent + name + " = new " + directType + "();");

        String varName = name;
        if(isArrayComponent)
            varName = '&' + varName;

        pw.println(indent + directType + "_Ber::decode((BERConstructed*)" + berVar + ", "
            + varName + ");");
    }
}
