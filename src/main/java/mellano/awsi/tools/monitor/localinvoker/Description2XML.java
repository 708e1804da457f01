/*
 * Produces XML text describing web service entries, their methods, their argument trees and
 * failures, reading service and method entries from the DescriptionRepository singleton.
 * makeServiceList lists every service without children; the public two-argument makeService lists
 * a service's methods without arguments; a recursive makeMethod expands every argument. Arguments
 * go through makeArgument, which picks an xmlizer from a table keyed by descriptor class; the
 * compound xmlizer calls makeArgument again for each component, so nesting follows the descriptor
 * tree. Every make method builds its own buffer, returns the text and also appends it to the
 * caller's buffer when one is given.
 */
package mellano.awsi.tools.monitor.localinvoker;

import mellano.awsi.tools.PrettyXML;
import mellano.awsi.tools.wsdl.ArgumentDescription;
import mellano.awsi.tools.wsdl.MethodDescription;
import mellano.awsi.tools.wsdl.arguments.AbstractArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.ArrayArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.BaseArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.ComplexArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.EnumerationArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.HolderArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.ValueTypeArgumentDescription;
import mellano.awsi.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.axis.utils.JavaUtils;

/**
 * Builds XML text for services, methods, arguments and failures by string concatenation. Names,
 * IDs and preset values are appended as they are; only the stack trace in makeFailure has &, < and >
 * replaced.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class Description2XML implements TagConstants {

    // Descriptor class to xmlizer instance, filled once by initXMLizers from the constructor;
    // makeArgument relies on these exact class keys plus its superclass walk.
    protected Map xmlizers = new HashMap();

    // Argument name to preset value, or null when there are no presets; simple arguments cast the
    // value to String, enumerations take any object's toString.
    protected Map values = null;

    public Description2XML() {
        initXMLizers();
    }

    public Description2XML(Map values) {
        // Chains to the no-argument constructor so the xmlizer table is registered before the
        // presets are stored.
        this();
        this.values = values;
    }

    // Because the constructor calls this, a subclass that overrides it decides the whole table
    // unless it also calls the super version.
    protected void initXMLizers() {
        xmlizers.put(ValueTypeArgumentDescription.class, new SimpleDescriptorXMLizer());
        xmlizers.put(BaseArgumentDescription.class, new SimpleDescriptorXMLizer());
        xmlizers.put(CompoundArgumentDescription.class, new ComplexDescriptorXMLizer());
        xmlizers.put(AbstractArgumentDescription.class, new AbstractDescriptorXMLizer());
        xmlizers.put(HolderArgumentDescription.class, new ComplexDescriptorXMLizer());
        xmlizers.put(ArrayArgumentDescription.class, new ArrayDescriptorXMLizer());
        xmlizers.put(EnumerationArgumentDescription.class, new EnumDescriptorXMLizer());
    }

    // Writes one self-closing element and appends to no buffer; for ID p1 the result is <postpone
    // postpone="p1"/>.
    public String makePostponeDescription(String posponeID) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<").append("postpone").append(" ").append("postpone")
                .append("=\"").append(posponeID).append("\"/>");

        return buffer.toString();
    }

    // With no services the result is an empty <allservices></allservices>; otherwise services
    // appear in the repository's map iteration order.
    public String makeServiceList() {
        StringBuffer buffer = new StringBuffer();
        buffer.append('<').append("allservices").append(">");
        DescriptionRepository repository = DescriptionRepository.getInstance();
        DescriptionRepository.StoredServiceEntry[] services = repository.getAllServices();
        int serviceslen = (services == null) ? 0 : services.length;
        for (int i = 0; i < serviceslen; i++) {
            DescriptionRepository.StoredServiceEntry service = services[i];
            // Passing the shared buffer as the target makes makeService append its element, so the
            // returned copy is not needed here.
            makeService(service,buffer,false);
        }

        buffer.append("</").append("allservices").append('>');
        String xml = buffer.toString();
        return xml;
    }

    // The public form is recursive, so the service element contains one method element per stored
    // method.
    public String makeService(DescriptionRepository.StoredServiceEntry serviceEntry, StringBuffer tobuffer) {
        return makeService(serviceEntry, tobuffer, true);
    }

    protected String makeService(DescriptionRepository.StoredServiceEntry serviceEntry, StringBuffer tobuffer, boolean recursive) {
        return makeService(serviceEntry, tobuffer, recursive, null);
    }

    // Text goes into a local buffer before being copied to the target, so the returned string
    // holds only this service's element even when the target already has content.
    protected String makeService(DescriptionRepository.StoredServiceEntry serviceEntry, StringBuffer tobuffer, boolean recursive, String shortmessage) {
        StringBuffer buffer = new StringBuffer();
        buffer.append('<').append("service")
                .append(" ").append("name").append("=\"").append(serviceEntry.getServiceName()).append("\" ")
                .append("wsdl").append("=\"").append(serviceEntry.getWsdlFile()).append("\" ");


        // The service ID is written under the attribute name service, the same name makeMethod and
        // makeFailure use for it.
        if (serviceEntry.getUid() != null) {
            buffer.append("service").append("=\"").append(serviceEntry.getUid()).append("\" ");
        }

        if (shortmessage != null) {
            buffer.append("message").append("=\"").append(shortmessage).append("\" ");
        }

        if (recursive) {
            buffer.append(">");

            DescriptionRepository.StoredMethodEntry[] methods = serviceEntry.getMethods();
            int len = (methods == null) ? 0 : methods.length;
            for (int j = 0; j < len; j++) {
                // Methods are written non-recursively and with no URL, so the service lists method
                // names and IDs but no arguments or url attribute.
                makeMethod(methods[j], null, buffer, false);
            }

            buffer.append("</").append("service").append('>');
        } else {
            buffer.append("/>");
        }
        String s = buffer.toString();
        if (tobuffer != null) {
            tobuffer.append(s);
        }
        return s;
    }

    public String makeMethod(DescriptionRepository.StoredMethodEntry methodEntry,
                             String url,
                             StringBuffer tobuffer) {
        return makeMethod(methodEntry, url, tobuffer, true);
    }

    public String makeMethod(DescriptionRepository.StoredMethodEntry methodEntry, String url, StringBuffer tobuffer, boolean recursive) {
        // The entry must be non-null; its description and ID are passed on, so the method element
        // carries the stored ID.
        return makeMethod(methodEntry.getDescription(), methodEntry.getUid(), url, tobuffer, recursive);
    }

    public String makeMethod(MethodDescription method, String methodID, String url, StringBuffer tobuffer, boolean recursive) {
        return makeMethod(method, methodID, url, tobuffer, recursive, null);
    }

    public String makeMethod(MethodDescription method,
                             String methodID,
                             String url,
                             StringBuffer tobuffer,
                             boolean recursive,
                             String message
            ) {
        StringBuffer buffer = new StringBuffer();

        buffer.append('<').append("method").append(' ')
                .append("name").append("=\"").append(method.getMethod().getName()).append("\" ");
        if (methodID != null) {
            buffer.append("method").append("=\"").append(methodID).append("\" ");
            // The owning service is looked up by method ID so the element carries both IDs; an ID
            // the repository doesn't know simply leaves out the service attribute.
            DescriptionRepository.StoredServiceEntry svcEntry = DescriptionRepository.getInstance().getServiceByMID(methodID);
            if (svcEntry != null && svcEntry.getUid() != null) {
                buffer.append("service").append("=\"").append(svcEntry.getUid()).append("\" ");
            }
        }

        if (url != null) {
            buffer.append("url").append("=\"").append(url).append("\" ");
        }
        if (message != null) {
            buffer.append("message").append("=\"").append(message).append("\" ");
        }

        if (recursive) {
            buffer.append(">");

            try {
                // normalizeNames runs on a clone rather than on the passed description; a clone
                // failure is turned into an unchecked exception carrying the stack text.
                method = (MethodDescription) method.clone();
            } catch (CloneNotSupportedException clnex) {
                throw new RuntimeException(JavaUtils.stackToString(clnex));
            }

            method.normalizeNames();

            ArgumentDescription[] margs = method.getArguments();
            int arglen = (margs == null) ? 0 : margs.length;
            for (int i = 0; i < arglen; i++) {
                ArgumentDescription marg = margs[i];
                makeArgument(marg, buffer);
            }
            buffer.append("</").append("method").append('>');
        } else {
            buffer.append("/>");
        }
        String str = buffer.toString();
        if (tobuffer != null) {
            tobuffer.append(str);
        }

        return str;
    }

    // The error must be non-null since its stack trace is printed; either ID may be null to drop
    // that attribute.
    public String makeFailure(String serviceID, String methodID, Throwable error, StringBuffer tobuffer) {
        StringBuffer buffer = new StringBuffer();
        // The space after the tag name stays even when no attribute follows, giving <error >.
        buffer.append('<').append("error")
                .append(' ');

        if (serviceID != null) {
            buffer.append("service").append("=\"").append(serviceID).append("\" ");
        }
        if (methodID != null) {
            buffer.append("method").append("=\"").append(methodID).append("\" ");
        }
        buffer.append(">");

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        error.printStackTrace(pw);
        pw.flush();
        String errmsg = sw.toString();
        // Ampersands are escaped before angle brackets so the new entities aren't escaped again:
        // a<b&c becomes a<b&amp;c, then a&lt;b&amp;c.
        String msg = StringUtils.replaceAll(StringUtils.replaceAll(errmsg, "&", "&amp;"), "<", "&lt;");
        msg = StringUtils.replaceAll(msg, ">", "&gt;");

        // readLine splits on \n, \r or \r\n, so each trace line becomes its own line element; the
        // IOException path is wrapped unchecked.
        BufferedReader br = new BufferedReader(new StringReader(msg));
        try {
            String s = br.readLine();
            while (s != null) {
                buffer.append("<").append("line").append(">").append(s).append("</").append("line").append(">");
                s = br.readLine();
            }
        } catch (IOException iox) {
            throw new RuntimeException(JavaUtils.stackToString(iox));
        }

        buffer.append("</").append("error").append('>');
        String retstr = buffer.toString();
        if (tobuffer != null) {
            tobuffer.append(retstr);
        }
        return retstr;
    }

    // Looks up the argument's own class, then each superclass up to but not including Object,
    // taking the first registered xmlizer; interfaces are not searched. An unmatched descriptor is
    // reported on standard output and left out of the XML.
    protected void makeArgument(ArgumentDescription arg, StringBuffer buffer) {

        DescriptorXMLizer xmlizer = null;
        Class argType = arg.getClass();
        while (xmlizer == null && argType != Object.class) {
            xmlizer = (DescriptorXMLizer) xmlizers.get(argType);
            argType = argType.getSuperclass();
        }

        if (xmlizer == null) {
            System.out.println("Cant find xmlizer for descriptor class: " + arg.getClass().getName());
        } else {
            xmlizer.makeArg(arg, buffer);
        }
    }

    // makeArg writes the shared arg element with name, title from the maiden name and a text class
    // name, then calls the two hooks for extra attributes and body. Being an inner class, each
    // subclass can read values and call makeArgument.
    public abstract class DescriptorXMLizer {

        public void makeArg(ArgumentDescription arg, StringBuffer buffer) {
            QName argQN = null;

            buffer.append('<').append("arg").append(' ')
                    .append("name").append("=\"").append(arg.getName()).append("\" ")
                    .append("title").append("=\"").append(arg.getMaidenName()).append("\" ")
                    .append("class").append("=\"").append(JavaUtils.getTextClassName(arg.getArgumentClass().getName())).append("\" ");

            // nillable and isnil are written only when true, so a missing attribute means false.
            if (arg.isNillable()) {
                buffer.append("nillable").append("=\"true\" ");
            }
            if (argQN != null) {
                buffer.append("qname").append("=\"").append(argQN.toString()).append("\" ");
            }
            if (arg.isNill()) {
                buffer.append("isnil").append("=\"true\" ");
            }
            makeSpecificAttrs(arg, buffer);
            buffer.append('>');
            makeSpecificData(arg, buffer);
            buffer.append("</").append("arg").append('>');
        }

        protected void makeSpecificAttrs(ArgumentDescription arg, StringBuffer buffer) {
        }

        protected void makeSpecificData(ArgumentDescription arg, StringBuffer buffer) {
        }
    }

    protected class SimpleDescriptorXMLizer extends DescriptorXMLizer {
        protected SimpleDescriptorXMLizer() {
            super();
        }

        /**
         * Primitive and wrapper booleans are not written here: they are rebuilt as a two-entry
         * enumeration and sent back through makeArgument, so they come out with enum="true" and
         * fix options true and false.
         */
        public void makeArg(ArgumentDescription arg, StringBuffer buffer) {

            Class argtype = arg.getArgumentClass();
            if (argtype == Boolean.TYPE || argtype == Boolean.class) {
                // booleans are rendered as a two-value enumeration
                final ArgumentDescription original = arg;
                // The local subclass forwards isNillable to the original, while name, maiden name,
                // nil flag, class and path are copied by setters below.
                class BooleanEnumDesc extends EnumerationArgumentDescription {
                    public boolean isNillable() {
                        return original.isNillable();
                    }
                }
                ;
                BooleanEnumDesc desc = new BooleanEnumDesc();
                desc.setName(arg.getName());
                desc.setMaidenName(arg.getMaidenName());
                desc.setNill(arg.isNill());
                desc.setArgumentClass(arg.getArgumentClass());
                desc.setPath(arg.getPath());
                desc.addFixedEntry("true", Boolean.TRUE);
                desc.addFixedEntry("false", Boolean.FALSE);

                // The lookup walks from the local class to its superclass
                // EnumerationArgumentDescription and so reaches the enumeration xmlizer.
                makeArgument(desc, buffer);
            } else {
                super.makeArg(arg, buffer);
            }
        }


        protected void makeSpecificAttrs(ArgumentDescription arg, StringBuffer buffer) {
            buffer.append("simple").append("=\"true\" ");
            if (arg.getArgumentClass() == Boolean.TYPE || arg.getArgumentClass() == Boolean.class) {
                buffer.append("boolean").append("=\"true\" ");
            }
        }

        /**
         * The preset is appended as raw element text; a missing name or no preset map leaves the
         * element empty.
         */
        protected void makeSpecificData(ArgumentDescription arg, StringBuffer buffer) {
            if (values != null) {
                String val = (String) values.get(arg.getName());
                if (val != null) {
                    buffer.append(val);
                }
            }
        }
    }

    protected class EnumDescriptorXMLizer extends DescriptorXMLizer {
        protected EnumDescriptorXMLizer() {
            super();
        }

        protected void makeSpecificAttrs(ArgumentDescription arg, StringBuffer buffer) {
            buffer.append("enum").append("=\"true\" ");
        }

        /**
         * Option text is each fixed entry value's toString, with repeats dropped in first-seen
         * order; values A, B, A produce fix A then fix B.
         */
        protected void makeSpecificData(ArgumentDescription arg, StringBuffer buffer) {
            EnumerationArgumentDescription endesc = (EnumerationArgumentDescription) arg;
            Map.Entry[] entries = endesc.getFixedEntries();
            int len = (entries == null) ? 0 : entries.length;
            Set seenValues = new HashSet();
            ArrayList uniqueValues = new ArrayList();
            for (int k = 0; k < len; k++) {
                String fixname = (String) entries[k].getKey();
                fixname = fixname.substring(fixname.lastIndexOf('.') + 1);
                Object fixvalue = entries[k].getValue();
                String valueString = fixvalue.toString();
                if (!seenValues.contains(valueString)) {
                    seenValues.add(valueString);
                    uniqueValues.add(valueString);
                }
            }
            // A non-empty preset is written as an extra fix ahead of the options, so preset B with
            // options A and B yields fix B, fix A, fix B.
            if (values != null) {
                Object fixvalue = values.get(endesc.getName());
                if (fixvalue != null && !"".equals(fixvalue.toString())) {
                    seenValues.remove(endesc.getName());
                    buffer.append('<').append("fix").append('>')
                            .append(fixvalue)
                            .append("</").append("fix").append('>');
                }
            }

            for (Iterator iterator = uniqueValues.iterator(); iterator.hasNext();) {
                Object val = (Object) iterator.next();
                buffer.append('<').append("fix").append('>')
                        .append(val)
                        .append("</").append("fix").append('>');
            }
        }
    }

    // Inherits the component listing from the compound xmlizer but replaces its attributes with
    // array="true" and the array size, so no compound attribute is written.
    protected class ArrayDescriptorXMLizer extends ComplexDescriptorXMLizer {
        protected ArrayDescriptorXMLizer() {
            super();
        }

        protected void makeSpecificAttrs(ArgumentDescription arg, StringBuffer buffer) {
            buffer.append("array").append("=\"true\" ");
            buffer.append("size").append("=\"").append(((ArrayArgumentDescription) arg).getArraySize()).append("\" ");
        }
    }

    protected class ComplexDescriptorXMLizer extends DescriptorXMLizer {
        protected ComplexDescriptorXMLizer() {
            super();
        }

        protected void makeSpecificAttrs(ArgumentDescription arg, StringBuffer buffer) {
            buffer.append("compound").append("=\"true\" ");
        }

        /**
         * Each component goes back through makeArgument, nesting arg elements; a null component
         * array leaves the element empty.
         */
        protected void makeSpecificData(ArgumentDescription arg, StringBuffer buffer) {
            ArgumentDescription[] args = null;
            args = ((ComplexArgumentDescription) arg).getComponents();
            int argslen = (args == null) ? 0 : args.length;

            for (int i = 0; i < argslen; i++) {
                ArgumentDescription component = args[i];
                makeArgument(component, buffer);
            }
        }
    }

    protected class AbstractDescriptorXMLizer extends DescriptorXMLizer {
        protected AbstractDescriptorXMLizer() {
            super();
        }

        /**
         * Forces the nil flag on just while the element is written, so isnil="true" always
         * appears, then puts the previous flag back.
         */
        public void makeArg(ArgumentDescription arg, StringBuffer buffer) {
            boolean isNil = arg.isNill();
            arg.setNill(true);
            super.makeArg(arg, buffer);
            arg.setNill(isNil);
        }
    }

    protected class HolderDescriptorXMLizer extends DescriptorXMLizer {
        protected HolderDescriptorXMLizer() {
            super();
        }

        protected void makeSpecificAttrs(ArgumentDescription arg, StringBuffer buffer) {
            buffer.append("compound").append("=\"true\" ");
        }

        /**
         * Writes only the held type through makeArgument, with no arg element of its own for the
         * holder.
         */
        public void makeArg(ArgumentDescription arg, StringBuffer buffer) {
            HolderArgumentDescription holder = (HolderArgumentDescription) arg;
            ArgumentDescription heldType = holder.getHeldType();
            makeArgument(heldType, buffer);
        }
    }

    // Expects a WSDL path or URL as the first argument and at least one service in it, otherwise
    // indexing fails; the first service is whichever the repository's map returns first.
    public static void main(String[] args) throws Exception {
        Description2XML converter = new Description2XML();
        String wsdl = args[0];
        DescriptionRepository repository = DescriptionRepository.getInstance();
        repository.addWsdlFile(wsdl);
        converter = new Description2XML();
        String allsvc = converter.makeServiceList();
        System.out.println("---- ALL -----");
        System.out.println(PrettyXML.prettify(allsvc));
        System.out.println("---- EOF ALL -----");

        DescriptionRepository.StoredServiceEntry svcEntry = repository.getAllServices()[0];
        String svcdesc = converter.makeService(svcEntry, null);
        System.out.println("---- SVC -----");
        System.out.println(PrettyXML.prettify(svcdesc));
        System.out.println("---- EOF SVC -----");
    }
}
