package mellano.awsi.security;

//receiver handler that always disregards the 'action' option
public class AwsiWSSClientSideReceiverHandler extends AwsiWSSReceiverHandler {

    /**
     * "action" always reads as absent here. Other options go to the receiver handler.
     */
    public Object getOption(String name) {
        if ("action".equals(name)){
            return null;
        }        

        return super.getOption(name);
    }
    
}
