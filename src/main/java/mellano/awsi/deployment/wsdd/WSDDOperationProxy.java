/*
 * Wraps an Axis WSDD operation and writes it as a WSDD operation element built from the delegate's
 * OperationDesc. The constructor hands the same OperationDesc to the superclass, and
 * getOperationDesc and the child-element helpers forward to the delegate. writeToContext adds
 * attributes for whichever return, name, action and mep values are set, then nests documentation,
 * parameters and faults.
 */
package mellano.awsi.deployment.wsdd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.wsdl.OperationType;
import javax.xml.namespace.QName;

import org.apache.axis.deployment.wsdd.WSDDDocumentation;
import org.apache.axis.deployment.wsdd.WSDDFault;
import org.apache.axis.deployment.wsdd.WSDDOperation;
import org.apache.axis.deployment.wsdd.WSDDParameter;
import org.apache.axis.description.FaultDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.SerializationContext;
import org.w3c.dom.Element;
import org.xml.sax.helpers.AttributesImpl;

public class WSDDOperationProxy extends WSDDOperation {

	private WSDDOperation delegate;
	
	/**
	 * The delegate must be non-null, since its OperationDesc is fetched before the field is set.
	 */
	public WSDDOperationProxy(WSDDOperation delegate) {
		super(delegate.getOperationDesc());
		this.delegate = delegate;
	}

	protected WSDDOperation getDelegate() {
	    
	    return delegate;
	    
	}
	
	public void writeToContext(SerializationContext context)
        throws IOException
{
        // Attributes are collected first because startElement needs all of them when it opens the
        // element. Each optional value is added only when present.
        AttributesImpl attrs = new AttributesImpl();
        if(getDelegate().getOperationDesc().getReturnQName() != null)
            attrs.addAttribute("", "returnQName", "returnQName", "CDATA", context.qName2String(getDelegate().getOperationDesc().getReturnQName()));
        if(getDelegate().getOperationDesc().getReturnType() != null)
            attrs.addAttribute("", "returnType", "returnType", "CDATA", context.qName2String(getDelegate().getOperationDesc().getReturnType()));
        // returnHeader is written only when true, so false produces no attribute.
        if(getDelegate().getOperationDesc().isReturnHeader())
            attrs.addAttribute("", "returnHeader", "returnHeader", "CDATA", "true");
        if(getDelegate().getOperationDesc().getName() != null)
            attrs.addAttribute("", "name", "name", "CDATA", getDelegate().getOperationDesc().getName());
        if(getDelegate().getOperationDesc().getElementQName() != null)
            attrs.addAttribute("", "qname", "qname", "CDATA", context.qName2String(getDelegate().getOperationDesc().getElementQName()));
        // Unlike the other values, the return parameter descriptor itself is used without a null
        // check; only its item QName is optional.
        QName retItemQName = getDelegate().getOperationDesc().getReturnParamDesc().getItemQName();
        if(retItemQName != null)
            attrs.addAttribute("", "returnItemQName", "returnItemQName", "CDATA", context.qName2String(retItemQName));
        if(getDelegate().getOperationDesc().getSoapAction() != null)
            attrs.addAttribute("", "soapAction", "soapAction", "CDATA", getDelegate().getOperationDesc().getSoapAction());
        // The mep attribute uses the WSDD spelling from MethodExecutionPattern:
        // OperationType.ONE_WAY becomes mep="oneway" and REQUEST_RESPONSE becomes
        // request-response.
        if (getDelegate().getOperationDesc().getMep() != null) {
            OperationType operationType = getDelegate().getOperationDesc().getMep();
            MethodExecutionPattern mep = MethodExecutionPattern.fromOperationType(operationType);
            attrs.addAttribute("", "mep", "mep", "CDATA", mep.getWsddMepString());
        }
        // The element name comes from the delegate's protected getElementName, invoked
        // reflectively, so the tag is the one the wrapped operation reports.
        QName elementName = (QName)ReflectionHelper.invokeByReflection("getElementName", new Class[] {}, getDelegate(), null);
        context.startElement(elementName, attrs);
        // Children are written in this order: documentation, then each parameter in list order,
        // then each fault. A null fault list writes no faults.
        if(getDelegate().getOperationDesc().getDocumentation() != null)
        {
            WSDDDocumentation documentation = new WSDDDocumentation(getDelegate().getOperationDesc().getDocumentation());
            documentation.writeToContext(context);
        }
        ArrayList params = getDelegate().getOperationDesc().getParameters();
        for(Iterator i = params.iterator(); i.hasNext();)
        {
            ParameterDesc parameterDesc = (ParameterDesc)i.next();
            WSDDParameter p = new WSDDParameter(parameterDesc);
            p.writeToContext(context);
        }

        ArrayList faults = getDelegate().getOperationDesc().getFaults();
        if(faults != null)
        {
            for(Iterator i = faults.iterator(); i.hasNext();)
            {
                FaultDesc faultDesc = (FaultDesc)i.next();
                WSDDFault f = new WSDDFault(faultDesc);
                f.writeToContext(context);
            }
        }

        context.endElement();
	    
	}

	protected QName getElementName() {
	    		return (QName)ReflectionHelper.invokeByReflection("getElementName", new Class[] {}, getDelegate(), null);
	}
	
	/**
	 * Returns the delegate's descriptor, which at construction is also the one given to the
	 * superclass.
	 */
	public OperationDesc getOperationDesc() {
		return getDelegate().getOperationDesc();
	}

	public Element getChildElement(Element e, String name) {
		return getDelegate().getChildElement(e, name);
	}

	public Element[] getChildElements(Element e, String name) {
		return getDelegate().getChildElements(e, name);
	}

}
