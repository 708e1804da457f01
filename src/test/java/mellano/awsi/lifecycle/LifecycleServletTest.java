package mellano.awsi.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mellano.awsi.ser.performance.AwsiNsPrefixOptimizedSerializationContext;
import mellano.awsi.ser.performance.CachingBeanUtil;
import mellano.awsi.ser.performance.InstrumentationAgent;
import mellano.awsi.ser.performance.OptimizationsInstallerLifecycleComponent;
import mellano.awsi.war.Launcher;

import org.junit.Test;

public class LifecycleServletTest {

  static String java(String... args) throws Exception {
    List<String> cmd = new ArrayList<String>();
    cmd.add(Launcher.java());
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.addAll(Arrays.asList(args));
    return Launcher.exec(null, cmd);
  }

  static final String COMPONENT = "-D" + LifecycleServlet.PROP_LIFECYCLE_CLASS + "1="
      + OptimizationsInstallerLifecycleComponent.class.getName();

  @Test
  public void optimizationsComponentPatchesAxisAndCallsStillAnswer() throws Exception {
    File agent = new File("target/tmp/awsi-agent.jar").getAbsoluteFile();
    String out = java(InstrumentationAgent.class.getName(), agent.getPath());
    assertTrue(out, out.contains("Instrumentation agent jar has been created"));

    out = java("-javaagent:" + agent.getPath(), COMPONENT, LifecycleRun.class.getName());
    assertTrue(out, out.contains("Performance patch successfully installed"));
    assertTrue(out, out.contains("optimization in use: " + CachingBeanUtil.class.getName()));
    assertTrue(out, out.contains("optimization in use: "
        + AwsiNsPrefixOptimizedSerializationContext.class.getName()));
    assertTrue(out, out.contains("RESULT echo:hi"));
  }

  @Test
  public void withoutTheAgentTheComponentOnlyWarnsAndCallsAnswerAlike() throws Exception {
    String out = java(COMPONENT, LifecycleRun.class.getName());
    assertTrue(out, out.contains("Instrumentation Agent is not registered"));
    assertFalse(out, out.contains("optimization in use"));
    assertTrue(out, out.contains("RESULT echo:hi"));
  }
}
