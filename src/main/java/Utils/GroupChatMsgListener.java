package Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import services.XmppService;

public class GroupChatMsgListener implements PacketListener{
    @Override
    public void processPacket(Packet packet) throws SmackException.NotConnectedException {
        System.out.println(" Received group cht messages... ");
        System.out.println("from : " + packet.getFrom());
        // the room subject comes from the bare room JID without a body, and the room's own notices
        // from it have no member's resource: nothing to store
        if (((Message) packet).getBody() == null || !packet.getFrom().contains("/")) {
            return;
        }
        //retrieving resource name
        String fromDetails = packet.getFrom();
        String resource = fromDetails.split("/")[1];

        //retrieving group id
        String groupId = fromDetails.split("@")[0];

        System.out.println(packet.toString());
        Message msg = (Message) packet;
        String msgBody = msg.getBody();

        System.out.println("to : " + packet.getTo());
        XmppService.messageReceived(resource, msgBody, groupId);
    }

    private String getTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        Date date = new Date();
        String formattedDate = dateFormat.format(date);
        System.out.println(formattedDate);
        return formattedDate;
    }
}
