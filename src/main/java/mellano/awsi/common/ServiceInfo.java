/*
 * Locates generated per-service metadata: for a web service stub class, or the class
 * WSProxy.getInnerProxy reports for a WSProxy, it loads and instantiates a class named after that
 * stub and returns it as a ServiceInfo.
 */
package mellano.awsi.common;

import mellano.awsi.generator.WSDescriptor;

import javax.xml.namespace.QName;

import org.apache.axis.client.Stub;

public abstract class ServiceInfo {
    public abstract QName getServiceQName();
    public abstract WSDescriptor.WSstyle getServiceStyle();
    
    public static String serviceStyleConstantName(){return "WSSTYLE";};
    public static String serviceQNameConstantName(){return "SVC_QNAME";};
    
    public static String serviceInfoClassname(String stubClassName){
        return  stubClassName+"_ServiceInfo";
    }
    
    /**
     * Class a.B resolves to a.B_ServiceInfo, loaded through the service's class loader and built
     * with its no-argument constructor; other classes and any failure give null, and the failure
     * is printed.
     */
    public static ServiceInfo getServiceInfo(Class service){
        Class clazz = null;
        if (Stub.class.isAssignableFrom(service))
            clazz = service;
        else if(WSProxy.class.isAssignableFrom(service))
            clazz = WSProxy.getInnerProxy(service);
        else
            return null;
        try{ 
            String svcInfoClazzname = ServiceInfo.serviceInfoClassname(clazz.getName());
            Class svcInfoClazz = service.getClassLoader().loadClass(svcInfoClazzname);
            ServiceInfo info = (ServiceInfo)svcInfoClazz.newInstance();
            return info;
        } catch (Throwable th){
            th.printStackTrace();
        };
        return null;
    }
}
