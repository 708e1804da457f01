package mellano.awsi.tools.monitor;

import java.net.InetAddress;

/**
 * Address of a local monitor listener, as handed out by AWSIMonitor.getListenerPortFor.
 */
public class InetSocketAddress extends java.net.InetSocketAddress {

    public InetSocketAddress(InetAddress addr, int port) {
        super(addr, port);
    }
}
