/*
 * Runs the org.eclipse.jdt batch compiler, loaded by name through Axis's default class loader, as
 * a DirUtils.Compiler, joining the arguments into one command string for its static compile
 * method.
 */
package mellano.awsi.util;

import java.lang.reflect.Method;

import org.apache.axis.utils.ClassUtils;

public class EclipseCompilerAdapter implements DirUtils.Compiler{

	public boolean compile(String[] args) throws Exception {
		Class eclipseCompiler = ClassUtils.getDefaultClassLoader().loadClass("org.eclipse.jdt.internal.compiler.batch.Main");
		Method compileMethod = eclipseCompiler.getMethod("compile",new Class[]{String.class});
		StringBuffer sb = new StringBuffer();
		int argslen = args == null ? 0 : args.length;
		for(int i = 0 ; i < argslen ; i++){
			String arg = args[i];
			// Each argument is double-quoted and followed by a space.
			sb.append('"').append(arg).append('"').append(" ");
		}
		String command = sb.toString();
		Boolean resB = (Boolean)compileMethod.invoke(null,new Object[]{command});
		boolean res = resB==null ? false : resB.booleanValue();
		return res;
	}

}
