/*
 * Base for the generators that print C++ source which encodes one variable into a BER tree or
 * decodes it back. Subclasses supply the C++ type names and the per-type field code. writeEncode
 * and writeDecode wrap that field code with the null handling that all variables share. A variable
 * built or renamed with a null name gets a fresh generated name, and writeDecode prints its
 * declaration. A variable given a name is not declared here.
 */
package mellano.awsi.ber.gen.cpp;

import mellano.awsi.ber.gen.BERDescriptor;
import mellano.awsi.ber.gen.Var;

import java.io.PrintWriter;
import java.util.Map;

/**
 * Generates C++ variables declaration and BERCodec class code.
 *
 */
public abstract class CPPVar extends Var
{
    /**
     * Shared by all instances, so each nextVar call yields a new name (v0, v1, v2 ...) that does
     * not repeat within one run.
     */
    private static long varCounter = 0;

    protected String name;
    protected boolean isArrayComponent;
    protected BERDescriptor desc;

    /**
     * True only when the name was generated here, which tells writeDecode to print a declaration
     * for it.
     */
    private boolean writeDeclaration;

    public CPPVar(BERDescriptor desc, String name, boolean isArrayComponent)
    {
        if(name == null)
        {
            name = nextVar();
            writeDeclaration = true;
        }
        else
            writeDeclaration = false;

        this.name = name;
        this.isArrayComponent = isArrayComponent;
        this.desc = desc;
    }

    public String getName()
    {
        return name;
    }

    /**
     * This also resets writeDeclaration, so element expressions such as v1.m_Array[v4] passed in
     * by CPPArrayVar are never declared.
     */
    public void setName(String name)
    {
        if(name == null)
        {
            name = nextVar();
            writeDeclaration = true;
        }
        else
            writeDeclaration = false;

        this.name = name;
    }

    public String getDirectType()
    {
        return CPPBERHelper.getDirectType(getTypeName());
    }

    public abstract String getArrayType();

    /**
     * The base count is 0, so only subclasses that override getRefCount, such as non-array complex
     * types, take the NULL paths.
     */
    public boolean isRefType()
    {
        return (getRefCount() > 0);
    }

    public int getRefCount()
    {
        return 0;
    }

    protected static String nextVar()
    {
        return "v" + varCounter++;
    }

    /**
     * For a variable named v3 this yields "v3 = NULL" for pointers and "v3 = 0" otherwise.
     */
    public String getSetNullValueExpression(String varName)
    {
        return varName + " = " + (isRefType() ? "NULL" : "0");
    }


    public void writeEncode(PrintWriter pw, String berContainer, String indent,
            Map includes) throws Exception
    {
        // A NULL pointer is encoded as a BERNull child, so the container still holds one child per
        // variable and the decoder can test the tag.
        boolean ref = isRefType();
        if(ref)
        {
            pw.println(indent + "if(" + name + " == NULL)");
            pw.println(indent + '{');
            pw.println(indent + "    " + berContainer + "->addChild(BERNull::BER_NULL);");
            pw.println(indent + '}');

            pw.println(indent + "else");
            pw.println(indent + '{');

            indent = CPPBERHelper.incIndent(indent);
        }

        writeFieldEncode(pw, berContainer, indent, includes);

        if(ref)
        {
            indent = CPPBERHelper.decIndent(indent);
            pw.println(indent + "}");
        }
    }


    public void writeDecode(PrintWriter pw , String berContainer, String berIndex,
            String indent, Map includes) throws Exception
    {
        String berVar = nextVar();
        pw.println(indent + "BERValue* " + berVar + " = " + berContainer + "->getChild(" + berIndex + ");");

        // The declaration is printed before the if, so the variable stays in scope after the
        // block.
        if(writeDeclaration)
            pw.println(indent + getTypeName() + ' ' + name + ';');

        pw.println(indent + "if(" + berVar + "->getTag() != TT_NULL)");
        pw.println(indent + '{');

        indent = CPPBERHelper.incIndent(indent);
        writeFieldDecode(pw, berVar, indent, includes);
        indent = CPPBERHelper.decIndent(indent);

        pw.println(indent + '}');

        // When the child is null, the variable is reset with the subclass's null expression; the
        // else block is skipped if that expression is null.
        String nullValue = getSetNullValueExpression(name);
        if(nullValue != null)
        {
            pw.println(indent + "else");
            pw.println(indent + '{');
            pw.println(indent + "    " + nullValue + ';');
            pw.println(indent + '}');
        }
    }


    protected abstract void writeFieldEncode(PrintWriter pw, String berContainer, String indent,
            Map includes) throws Exception;

    protected abstract void writeFieldDecode(PrintWriter pw , String berVar, String indent,
            Map includes) throws Exception;
}
