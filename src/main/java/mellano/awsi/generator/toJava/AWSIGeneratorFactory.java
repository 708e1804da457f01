package mellano.awsi.generator.toJava;

import mellano.awsi.generator.ClassMapDescriptor;
import mellano.awsi.generator.WSDescriptor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.xml.namespace.QName;

import org.apache.axis.utils.ClassUtils;
import org.apache.axis.wsdl.gen.Generator;
import org.apache.axis.wsdl.gen.NoopGenerator;
import org.apache.axis.wsdl.symbolTable.BaseTypeMapping;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.MessageEntry;
import org.apache.axis.wsdl.symbolTable.PortTypeEntry;
import org.apache.axis.wsdl.symbolTable.ServiceEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.JavaDefinitionWriter;
import org.apache.axis.wsdl.toJava.JavaGeneratorFactory;

/**
 * Generator factory, which adds the AWSI writers (deploy, undeploy, stub,
 * binding, type and service writers) and the AWSI base type mapping.
 */

public class AWSIGeneratorFactory extends JavaGeneratorFactory {

  private boolean awsiWriter;

  public AWSIGeneratorFactory(AWSIEmitter emitter, boolean awsiWriter) {
    super(emitter);
    this.awsiWriter = awsiWriter;
  }

  protected void addDefinitionGenerators() {
    // Without a call to super, only these three writers are registered for a Definition.
    addGenerator(Definition.class, JavaDefinitionWriter.class);
    addGenerator(Definition.class, AWSIDeployWriter.class);
    addGenerator(Definition.class, AWSIUndeployWriter.class);
  }

  protected void addBindingGenerators() {
    // The base binding generators are kept, and the AWSI generators are added after them.
    super.addBindingGenerators();

    addGenerator(Binding.class, ServiceInfoGenerator.class);
    addGenerator(Binding.class, AWSIStubWriter.class);
    // Simulation is checked once, at registration time; enabling it later does not add the
    // surrogate writer.
    if (SimulatorGenerator.isSimulationEnabled()) {
      addGenerator(Binding.class, AWSISurrogateInterfaceWriter.class);
    }
  } // addBindingGenerators

  public Generator getGenerator(Binding binding, SymbolTable symbolTable) {
    // When the flag is off, binding generation is left entirely to the base factory.
    if (!awsiWriter) {
      return super.getGenerator(binding, symbolTable);
    }
    // Create a new binding writer
    Generator writer = new AWSIBindingWriter(emitter, binding, symbolTable);

    BindingEntry bEntry = symbolTable.getBindingEntry(binding.getQName());
    // The AWSI binding writer takes the place of the base binding writer in the shared
    // bindingWriters holder.
    bindingWriters.addStuff(writer, bEntry, symbolTable);
    return bindingWriters;
  }

  public Generator getGenerator(TypeEntry type, SymbolTable symbolTable) {
    // Every type entry is written by AWSITypeWriter; the base type generator is never used.
    return new AWSITypeWriter(emitter, type, symbolTable);
  }

  /**
   * The only modification to this one is the introduction of the AWSIServiceWriter as
   * an additional generator so we can write the infomration for the information classes.
   */
  public Generator getGenerator(Service service, SymbolTable symbolTable) {
    Generator gen = super.getGenerator(service, symbolTable);

    // don't add this if this service is nonexistent!
    if (!(gen instanceof NoopGenerator)) {
      // The extra service writer is added only for services the base factory actually generates.
      Generator writer = new AWSIServiceWriter(emitter, service, symbolTable);
      ServiceEntry sEntry = symbolTable.getServiceEntry(service.getQName());
      serviceWriters.addStuff(writer, sEntry, symbolTable);
    }
    return gen;
  }

  public BaseTypeMapping getBaseTypeMapping() {
    BaseTypeMapping btm = super.getBaseTypeMapping();
    // The base mapping is wrapped rather than replaced.
    return new AWSIBaseTypeMapping(btm);
  }

  /**
   * Returns the port type name of the descriptor, if set, renaming the
   * binding entries which contain the original port name.
   */
  protected String getPortJavaNameHook(String portName) {
    WSDescriptor wsd = ((AWSIEmitter) emitter).getDescriptor();
    // A port type set in the descriptor overrides the WSDL port name.
    String changedPort = ((wsd != null) && wsd.getPortType() != null) ? wsd
            .getPortType() : portName;
    // PortType name may be changed at the parsing/emitting time;
    // taking this into account;
    if (!portName.equals(changedPort) && changedPort != null) {
      // Binding entries whose names contain the old port name are renamed so that they follow the
      // new port type name.
      Map m = emitter.getCurrentDefinition().getServices();
      Iterator keysItr = m.entrySet().iterator();
      while (keysItr.hasNext()) {
        Map.Entry entry = (Map.Entry) keysItr.next();
        // Map values that are not Service instances are skipped.
        if (!(entry.getValue() instanceof Service))
          continue;
        Service service = (Service) entry.getValue();

        Map portMap = service.getPorts();
        Iterator portIterator = portMap.values().iterator();
        while (portIterator.hasNext()) {
          Object o = portIterator.next();
          if (!(o instanceof Port))
            continue;
          Port p = (Port) o;
          Binding binding = p.getBinding();
          BindingEntry bEntry = symbolTable.getBindingEntry(binding.getQName());
          String s = bEntry.getName();

          // Only the first occurrence is replaced. For example, with port "Acct" changed to
          // "AcctPT", "AcctSoapBinding" becomes "AcctPTSoapBinding".
          int inx = s.indexOf(portName);
          if (inx > -1) {

            String newname = s.substring(0, inx) + changedPort
                    + s.substring(inx + portName.length());
            bEntry.setName(newname);
          }
        }
      }
      return changedPort;
    }
    return portName;
  }

  /**
   * In case the SEI suffix is set, adds "SEI" to the name of the
   * ServiceEndpointInterface to avoid conflicts between service name and
   * provided port name;
   */
  protected String getServiceEndpointInterfaceJavaNameHook(PortTypeEntry ptEntry,
          BindingEntry bEntry) {
    String suffix = null;
    WSDescriptor wsd = ((AWSIEmitter) emitter).getDescriptor();
    if (wsd != null) {
      suffix = wsd.getSeiSuffix();
    }
    String res;
    if (suffix != null) {
      res = ptEntry.getName() + "SEI";
    } else {
      res = super.getServiceEndpointInterfaceJavaNameHook(ptEntry, bEntry);
    }
    return res;
  }

  /**
   * Overrides parent's method to use runtime exception if possible
   */
  protected String getExceptionJavaNameHook(QName qname) {
    // search for runtime exceptoin if possible instead of using defined AWSIException
    if (emitter instanceof AWSIEmitter) {
      AWSIEmitter awsiEmitter = (AWSIEmitter) emitter;
      WSDescriptor descriptor = awsiEmitter.getDescriptor();
      if (descriptor != null) {
        ClassMapDescriptor cmd = descriptor.getException();
        if (cmd != null) {
          Class xcls = cmd.getCls();
          if (xcls != null) {
            // A descriptor exception class names every fault, whatever its QName.
            return xcls.getName();
          }
        }
      }
    }
    MessageEntry me = symbolTable.getMessageEntry(qname);
    if (me != null) {
      String name = me.getName();
      // check whether such class is in the class path (it may be classified as AWSI)
      try {
        // A message name that loads from the class path is used as is. Any failure falls through
        // to the base naming.
        ClassUtils.forName(name);
        return name;
      } catch (Throwable t) {
      }
    }
    return super.getExceptionJavaNameHook(qname);
  }

  /**
   * After the base class javifies the entry name, replaces the inner-class
   * '$' separator with '.' in the entry and its referenced types.
   */
  protected int javifyTypeEntryName(SymbolTable symbolTable, TypeEntry entry, HashMap anonQNames,
          int uniqueNum) {
    // The base naming runs first, so the '$' handling below works on its result.
    int res = super.javifyTypeEntryName(symbolTable, entry, anonQNames, uniqueNum);
    TypeEntry entry2fix = entry;
    int inx = entry2fix.getName().indexOf('$');
    while (entry2fix != null && inx != -1) {
      String fixed = entry2fix.getName().replace('$', '.');
      entry2fix.setName(fixed);
      entry2fix = entry2fix.getRefType();
    }
    return res;
  }
}
