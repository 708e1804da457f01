/*
 * Frames Axis messages on a socket as a 4-byte length followed by the target service name, a zero
 * byte and the serialized message; readMessage reverses writeMessage and stores the name as a
 * message property.
 */
package mellano.awsi.transport.tcp;

import mellano.awsi.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringBufferInputStream;
import java.net.Socket;

import javax.xml.soap.SOAPException;

import org.apache.axis.Message;

public class MessageHelper {
    public static final String PROP_TARGET_SERVICE = "targetService";

    private MessageHelper()
    {
    }
    
    public static void writeMessage(Message message, Socket socket) throws IOException, SOAPException 
    {
        // Buffering the whole payload first makes its length known for the prefix.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String targetService = message.getMessageContext().getTargetService();
        if (targetService == null) {
            // Without a target service only the separator is written, so the reader gets a
            // zero-length name.
            baos.write(0);
        } else {
            baos.write(targetService.getBytes());
            baos.write(0);
        }
        message.writeTo(baos);
        OutputStream os = socket.getOutputStream();
        byte[] bytes = baos.toByteArray();
        byte[] blen = new byte[4];
        // Non-inverse order writes the most significant byte first: a 300-byte payload gives
        // prefix bytes 0, 0, 1, 44.
        ByteUtils.longToBytes(bytes.length, blen, 0, false);
        os.write(blen);
        os.write(bytes);
        os.flush();
    }
    
    public static Message readMessage(Socket socket) throws IOException 
    {
        InputStream is = socket.getInputStream();
        byte[] blen = new byte[4];
        for (int i=0; i<blen.length; i++) {
            long len = is.read();
            // End of stream before the frame is complete yields null.
            if (len<0) return null;
            blen[i] = (byte)len;
        }
        long len = ByteUtils.bytesToLong(blen, 0, false);
        StringBuffer sb = new StringBuffer();
        // m keeps the index of the first zero byte, where the name ends and the serialized message
        // begins.
        int m = -1;
        for (int i=0; i<len; i++) {
            int c = is.read();
            if (c<0) return null;
            if (m<0 && c==0) {
                m = i;
            }
            sb.append((char)c);
        }
        String targetService = null;
        if (m>=0) {
            targetService = sb.substring(0, m);
        }
        StringBufferInputStream sbis = new StringBufferInputStream(sb.substring(m+1));
        Message msg = new Message(sbis);
        if (targetService!=null) {
            try {
                msg.setProperty(PROP_TARGET_SERVICE, targetService);
            } catch (SOAPException x) {
                x.printStackTrace();
            }
        }
        return msg;
    }
}
