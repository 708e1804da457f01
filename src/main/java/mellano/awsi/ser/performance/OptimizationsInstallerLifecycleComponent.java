/*
 * Startup hook that takes the instrumentation handle from InstrumentationAgent and runs an
 * OptimizationsInstaller with it, printing boxed messages to standard output. Without a handle it
 * only logs a warning. Any throwable from install is caught and logged, so the component's init
 * never fails; destroy does nothing.
 */
package mellano.awsi.ser.performance;

import mellano.awsi.lifecycle.ComponentLifecycle;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.instrument.Instrumentation;

public class OptimizationsInstallerLifecycleComponent implements ComponentLifecycle{

	@Override
	public void init() {
		Instrumentation instr = InstrumentationAgent.getInstrumentation();
		if (instr == null) {
			log(	"Warning  :  Instrumentation Agent is not registered");
			return;
		}
		
		OptimizationsInstaller transformer = new OptimizationsInstaller();
		
		try{
			transformer.install(instr);
			// install catches per-class failures itself, so this message is printed even when no
			// patch was applied.
			log("Performance patch successfully installed");
		}catch(Throwable th) {
			log(th);
		}

	}
	
	@Override
	public void destroy() {

	}
	
/********************** ******************** protected ******************* **********************/
	
	protected void log(Throwable th){
		// Renders the stack trace into the message so it appears inside the same box as other log
		// output.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("Failed to install performacne patch:");
		th.printStackTrace(pw);
		pw.flush();
		String msg = sw.toString();
		log(msg);
	}
	
	protected void log(String msg) {
		System.out.println("+-------------------------------------------------------------------+");
		System.out.println("|   "+getClass().getName()+" : ");
		System.out.println("\t"+msg);
		System.out.println("+-------------------------------------------------------------------+");
	}


}
