/*
 * Binds a list of ContactItem conversations to rows that show a name, an avatar, an unread count
 * and a preview of the last message. For each row, getView creates a DatabaseHandler and looks up
 * the last message and the unread count by the item's user id and type. It turns the stored
 * message type into a short label, then formats the preview one way for the "single" user type and
 * another for "group". Avatars load through AQuery from the item's profile picture URL, or use a
 * default drawable when that URL is the string "null". Rows reuse their inflated views through the
 * ViewHolder stored in the view's tag.
 */
package adapters;

import Database.DatabaseHandler;

import Model.ContactItem;
import Model.Message;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dravirex.freshimpro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Chatadapter extends BaseAdapter {
    Context context;
    ArrayList<ContactItem> contactItems;
    LayoutInflater inflater;
    private AQuery aQuery;
    ContactListadapter adapter;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * Keeps a reference to the caller's list, so changes the caller makes to it show up after
     * notifyDataSetChanged.
     */
    public Chatadapter(Context context, ArrayList<ContactItem> contactItems) {
        this.contactItems = contactItems;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return contactItems.size();
    }

    @Override
    public Object getItem(int position) {
        return contactItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when the list has no recycled view to offer. Its child views are
        // cached in a ViewHolder set as the tag, so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chatlistrow, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.chat_user_image);
            holder.name = (TextView) convertView.findViewById(R.id.user_name);
            holder.last_message = (TextView) convertView
                    .findViewById(R.id.last_message);
            holder.unreadCount = (TextView) convertView
                    .findViewById(R.id.unreadCount);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(contactItems.get(position).getName());
        // Every bind opens a new DatabaseHandler and runs two lookups keyed by user id and type.
        // One returns the last message as a map with "lastMsg", "message_type" and
        // "group_user_name" entries; the other returns the unread count.
        DatabaseHandler db = new DatabaseHandler(context);
        String userid = contactItems.get(position).getUserId();
        String usertype = contactItems.get(position).getUserType();
        HashMap<String, String> lastmsg = db.getlastmessage(userid, usertype);
        int unreadMsgCount = db.getUnreadCount(userid, usertype);
        String lastmessage = lastmsg.get("lastMsg");
        String message_type = lastmsg.get("message_type");
        // The message type picks a label. A text message has its "text_" prefix removed. Any
        // code not listed, or a null type, keeps the stored text.
        if (message_type != null) {
            if (message_type.equalsIgnoreCase(Message.TEXT)) {

                lastmessage = lastmessage.replace("text_", "");
            } else if (message_type.equalsIgnoreCase(Message.IMAGE)) {
                lastmessage = "Image";
            } else if (message_type.equalsIgnoreCase(Message.VIDEO)) {
                lastmessage = "Video";
            } else if (message_type.equalsIgnoreCase(Message.ATTACHED_IMAGE)) {
                lastmessage = "Image";
            } else if (message_type.equalsIgnoreCase(Message.ATTACHED_VIDEO)) {
                lastmessage = "Video";
            } else if (message_type.equalsIgnoreCase(Message.LOCATION)) {
                lastmessage = "Location";
            } else if (message_type.equalsIgnoreCase(Message.CONTACT)) {
                lastmessage = "Contact";
            } else if (message_type.equalsIgnoreCase(Message.VOICE_CLIP)) {
                lastmessage = "Audio";
            } else if (message_type.equalsIgnoreCase(Message.AUDIO)) {
                lastmessage = "Audio";
            }
        }
        // A new AQuery is built on each bind and kept in the field; it is used only for this row's
        // image load below.
        aQuery = new AQuery(context);

        // A count of zero or less clears the badge text, so a recycled row does not keep another
        // contact's number.
        if (unreadMsgCount > 0) {
            holder.unreadCount.setText(Integer.toString(unreadMsgCount));
        } else
            holder.unreadCount.setText("");
        // Only the "single" and "group" types, matched without case, set the preview and image. A
        // row of any other type keeps whatever text and image its recycled view last showed.
        if (contactItems.get(position).getUserType().equalsIgnoreCase("single")) {
            holder.last_message.setText(lastmessage);
            if (contactItems.get(position).getProfile_pic_url()
                    .equalsIgnoreCase("null")) {
                holder.image.setImageResource(R.drawable.default_user_image);
            } else {
                aQuery.id(holder.image)
                        .image(contactItems.get(position).getProfile_pic_url());
            }
        } else if (contactItems.get(position).getUserType()
                .equalsIgnoreCase("group")) {
            String group_username = lastmsg.get("group_user_name");
            // Group previews longer than 20 characters are cut to their first 15 characters plus
            // eight dots, so a 25-character message shows 15 characters and then "........".
            // Messages of 16 to 20 characters are shown whole. A null message or the string "null"
            // leaves the preview empty.
            if (lastmessage != null && !lastmessage.equalsIgnoreCase("null")) {
                if (lastmessage.length() > 20) {
                    String upToNCharacters = lastmessage.substring(0,
                            Math.min(lastmessage.length(), 15));
                    lastmessage = upToNCharacters + "........";
                    // An empty sender name shows the message alone. Any other sender value is
                    // prefixed with a colon, as in "sender:Hello".
                    if (group_username != null
                            && group_username.equalsIgnoreCase("")) {
                        holder.last_message.setText("" + lastmessage);
                    } else
                        holder.last_message.setText(group_username + ":"
                                + lastmessage);
                } else {
                    if (group_username != null
                            && group_username.equalsIgnoreCase("")) {
                        holder.last_message.setText("" + lastmessage);
                    } else
                        holder.last_message.setText(group_username + ":"
                                + lastmessage);
                }
            } else {
                holder.last_message.setText("");
            }
            if (contactItems.get(position).getProfile_pic_url()
                    .equalsIgnoreCase("null")) {
                holder.image.setImageResource(R.drawable.default_group);

            } else {
                aQuery.id(holder.image)
                        .image(contactItems.get(position).getProfile_pic_url());
            }
        }

        return convertView;
    }

    /**
     * Holds the views found once per inflated row; getView fills only image, name, last_message
     * and unreadCount.
     */
    class ViewHolder {
        ImageView image;
        TextView userphone;
        TextView name, last_message, unreadCount;
        CheckBox checkBox;
    }
}
