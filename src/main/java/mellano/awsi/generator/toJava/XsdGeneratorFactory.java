package mellano.awsi.generator.toJava;

import mellano.awsi.util.NullPrintWriter;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Vector;

import org.apache.axis.wsdl.gen.Generator;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaBeanFaultWriter;
import org.apache.axis.wsdl.toJava.JavaBeanHelperWriter;
import org.apache.axis.wsdl.toJava.JavaEnumTypeWriter;
import org.apache.axis.wsdl.toJava.JavaGeneratorFactory;
import org.apache.axis.wsdl.toJava.JavaTypeWriter;
import org.apache.axis.wsdl.toJava.JavaWriter;

/**
 * Used to tune the AWSIEmitter in a way it will generate only the java bean
 * classes of the defined xml schema types. It will NOT generate helper classes, which
 * are needed mainly for xml messages ...
 * 
 */
public class XsdGeneratorFactory extends JavaGeneratorFactory {
	public XsdGeneratorFactory() {
		super();
	}

	public XsdGeneratorFactory(Emitter emitter) {
		super(emitter);
	}
	
	/**
	 * Returns a type writer whose bean helper output is discarded and whose
	 * enumeration classes are written without the serializer methods.
	 */
	public Generator getGenerator(TypeEntry type, SymbolTable symbolTable) {
		// Type writer that changes only helper and enum output. Beans are written as usual.
		return new JavaTypeWriter(emitter, type, symbolTable) {

			protected JavaWriter getBeanHelperWriter(Emitter emitter, TypeEntry type, Vector elements,
				TypeEntry base, Vector attributes, boolean forException) {
				// Fault types keep the fault writer's reserved property names. Other types reserve
				// none.
				return new JavaBeanHelperWriter(emitter, type, elements, base, attributes,
					forException?JavaBeanFaultWriter.RESERVED_PROPERTY_NAMES:Collections.EMPTY_SET) {

					protected PrintWriter getPrintWriter(String filename) throws IOException {
						//return a writer that does nothing ...
						return new NullPrintWriter();
					}
				};
			}

			protected JavaWriter getEnumTypeWriter(Emitter emitter, TypeEntry type, Vector v) {
				return new JavaEnumTypeWriter(emitter, type, v) {
					// Renders the normal enum body into a buffer so it can be cut before writing
					// it out.
					protected void writeFileBody(PrintWriter pw) throws IOException {
						//capture the generated code ...
						StringWriter sw = new StringWriter();
						PrintWriter pww = new PrintWriter(sw, true /*auto flush*/);

						//let's have the super class to write ...
						super.writeFileBody(pww);

						//cut everything from the getSerializer() method on ...
						pww.flush();
						String body = sw.toString();
						// The marker must match the generated signature exactly. If it is not
						// found, the whole body is written unchanged.
						int x = body.indexOf("public static org.apache.axis.encoding.Serializer getSerializer(");
						if (x >= 0) body = body.substring(0, x);
						pw.write(body);
						pw.flush();				
					}
				};
			}
		};
	}

}
