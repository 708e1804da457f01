/*
 * Generates test clients whose generated code fills call arguments with random values at run time
 * instead of fixed defaults. initDeclarers swaps every SimpleDeclarer in both declarer maps for
 * TestCaseSimpleDeclarer, whose templates call RandomData, and uses RandomValuesCompoundDeclarer
 * for compound arguments, which declares the object without components and then emits a
 * RandomData.fillObject call. Extra imports, empty extender and super-call output, and an added
 * no-argument constructor shape the generated class.
 */
package mellano.awsi.generator.toJava;

import mellano.awsi.tools.wsdl.ArgumentDescription;
import mellano.awsi.tools.wsdl.MethodDescription;
import mellano.awsi.tools.wsdl.ProxyClassDescription;
import mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription;

import java.io.IOException;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

public class TestClientRuntimeGenerator
    extends TestClientGenerator
{
    public TestClientRuntimeGenerator(String wsdl, String target, String userPackage, boolean generatestubs) throws Exception
    {
        super(wsdl, target, userPackage, null, generatestubs);
    }
    protected TestClientRuntimeGenerator(String wsdl, String target, String userPackage, String packagePrefix, boolean generatestubs, boolean isdelegate) throws Exception
    {
        super(wsdl, target, userPackage, packagePrefix, generatestubs, isdelegate);
    }
    protected TestClientRuntimeGenerator(ProxyClassDescription[] proxies, String target, String userPackage, String packagePrefix, boolean isdelegate) throws IOException
    {
        super(proxies, target, userPackage, packagePrefix, isdelegate);
    }
    /**
     * The superclass must fill the maps first; the replacements and the compound declarer are
     * applied on top of its entries.
     */
    protected void initDeclarers()
    {
        super.initDeclarers();
        replaceSimpleDeclarers(declarers);
        replaceSimpleDeclarers(specialDeclarers);
        declarers.put(CompoundArgumentDescription.class, new RandomValuesCompoundDeclarer());
    }
    /**
     * Only values of existing keys are replaced and no key is added or removed during the
     * iteration; since TestCaseSimpleDeclarer is itself a SimpleDeclarer, a second call replaces
     * those entries again.
     */
    protected void replaceSimpleDeclarers(Map map)
    {
        for(Iterator iter = map.keySet().iterator();iter.hasNext();)
        {
            Object key = iter.next();
            Object value = map.get(key);
            if( value instanceof SimpleDeclarer )
            {
                map.put(key, new TestCaseSimpleDeclarer());
            }
        }
    }
    protected void writeImports(ProxyClassDescription descr)
        throws IOException
    {
        super.writeImports(descr);
        // The generated code refers to RandomData and Axis Utils, so both imports are written
        // after the inherited ones.
        clientWriter.println("import org.apache.axis.wsdl.toJava.Utils;");
        clientWriter.println("import mellano.awsi.generator.toJava.RandomData;");
    }
    /**
     * Writes nothing, so this step adds no extends clause to the generated class.
     */
    protected void writeExtenderDeclaration(ProxyClassDescription descr)
    {
    }
    /**
     * Writes nothing, so this step adds no super constructor call.
     */
    protected void writeSuperCtorCall(ProxyClassDescription descr)
    {
    }
	protected void writeConstructor(ProxyClassDescription descr)
		throws IOException
	{
		super.writeConstructor(descr);
		clientWriter.println();
		clientWriter.println();
		writeDefaultConstructor(descr);
	}

	/**
	 * Emits "public <client class>() throws Exception", an empty body and "} // Ctor" with
	 * indentation; the last line uses print, so no line break follows it.
	 */
	protected void writeDefaultConstructor(ProxyClassDescription descr)
		throws IOException
	{
		clientWriter.print(offset);
		clientWriter.print("public ");
		clientWriter.print(clientClassName(descr.getDescribedClass()));
		clientWriter.println("() throws Exception");
		clientWriter.print(offset);
		clientWriter.println("{");
		clientWriter.print(doffset);
		clientWriter.print(offset);
		clientWriter.print("} // Ctor");
	}

	protected void writeSetUp(ProxyClassDescription descr)
		throws IOException
	{
		super.writeSetUp(descr);
	}

	/**
	 * Writes only the indentation, so no assertEquals text is produced at this point.
	 */
	protected void writeAssertEquals()
	{
		clientWriter.print(offset);
	}

    protected void writeCallResultVerification(MethodDescription descr)
    {
        super.writeCallResultVerification(descr);
    }

	/**
	 * The patterns hold no placeholders, so each argument of a given type gets the same RandomData
	 * expression text.
	 */
	protected class TestCaseSimpleDeclarer
		extends SimpleDeclarer
	{
		protected void initDefaults()
		{
			super.initDefaults();
			MessageFormat mf = new MessageFormat("RandomData.getString()");
			defaultDeclarations.put(String.class, mf);
			mf = new MessageFormat("RandomData.getBoolean()");
			defaultDeclarations.put(boolean.class, mf);
			mf = new MessageFormat("new Boolean(RandomData.getBoolean())");
			defaultDeclarations.put(Boolean.class, mf);
			mf = new MessageFormat("RandomData.getChar()");
			defaultDeclarations.put(char.class, mf);
			mf = new MessageFormat("new Character(RandomData.getChar())");
			defaultDeclarations.put(Character.class, mf);
			mf = new MessageFormat("RandomData.getByte()");
			defaultDeclarations.put(byte.class, mf);
			mf = new MessageFormat("new Byte(RandomData.getByte())");
			defaultDeclarations.put(Byte.class, mf);
			mf = new MessageFormat("RandomData.getShort()");
			defaultDeclarations.put(short.class, mf);
			mf = new MessageFormat("new Short(RandomData.getShort())");
			defaultDeclarations.put(Short.class, mf);
			mf = new MessageFormat("RandomData.getInt()");
			defaultDeclarations.put(int.class, mf);
			mf = new MessageFormat("new Integer(RandomData.getInt())");
			defaultDeclarations.put(Integer.class, mf);
			mf = new MessageFormat("RandomData.getLong()");
			defaultDeclarations.put(long.class, mf);
			mf = new MessageFormat("new Long(RandomData.getLong())");
			defaultDeclarations.put(Long.class, mf);
			mf = new MessageFormat("RandomData.getFloat()");
			defaultDeclarations.put(float.class, mf);
			mf = new MessageFormat("new Float(RandomData.getFloat())");
			defaultDeclarations.put(Float.class, mf);
			mf = new MessageFormat("RandomData.getDouble()");
			defaultDeclarations.put(double.class, mf);
			mf = new MessageFormat("new Double(RandomData.getDouble())");
			defaultDeclarations.put(Double.class, mf);
			// The BigInteger is built from the decimal text of a random long, so it stays within
			// the long range.
			mf = new MessageFormat("new java.math.BigInteger(Long.toString(RandomData.getLong()))");
			defaultDeclarations.put(BigInteger.class, mf);
			// Math.abs of the random long modulo 1000000000000 plus 1000000000000 gives
			// milliseconds from 1000000000000 up to 1999999999999; a random 5 gives 1000000000005.
			mf = new MessageFormat("new java.sql.Timestamp(" +
								   "Math.abs(RandomData.getLong())%1000000000000L + 1000000000000L)");
			defaultDeclarations.put(Timestamp.class, mf);
		}
	}
	protected class RandomValuesCompoundDeclarer
		extends CompoundDeclarer
	{
		protected RandomValuesCompoundDeclarer()
		{
		}
		public String declareArgument(ArgumentDescription descr, String argname, int decl_level, int arg_number)
		{
			try
			{
    			// The description is cloned so that clearing components does not change the shared
    			// one; the superclass then declares the object with no nested component
    			// declarations, and the fillObject line, indented one level deeper, fills its
    			// fields at run time.
    			ArgumentDescription copy = (ArgumentDescription)descr.clone();
                ((CompoundArgumentDescription)copy).setComponents(new ArgumentDescription[0]);
    			String name = super.declareArgument(copy, argname, decl_level, arg_number);
                // Adding filling call
    			writeOffset(decl_level+1);
    			clientWriter.print(RandomData.class.getName());
    			clientWriter.println(".fillObject(" +
    								 name + ");");
    			return name;
			}
			catch( CloneNotSupportedException cne )
			{
				// CloneNotSupportedException is wrapped because declareArgument declares no
				// checked exceptions.
				throw new RuntimeException(cne);
			}
		}
	}
}
