package mellano.awsi.tools.monitor;

/**
 * Data of one monitored call: its ID, the request and response traffic and the names of the
 * requesting and responding hosts. Either side stays null until it is captured.
 */
public class MonitoredData implements Cloneable {

    protected String id;
    protected String requester;
    protected String responder;
    protected TrafficData request;
    protected TrafficData response;

    public MonitoredData(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setRequester(String requester) {
        this.requester = requester;
    }

    public void setResponder(String responder) {
        this.responder = responder;
    }

    public TrafficData getRequest() {
        return request;
    }

    public void setRequest(TrafficData request) {
        this.request = request;
    }

    public TrafficData getResponse() {
        return response;
    }

    public void setResponse(TrafficData response) {
        this.response = response;
    }

    /**
     * Shallow copy: the copy keeps the request and response held at this moment, so setting a
     * side on the original later does not change the copy.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
