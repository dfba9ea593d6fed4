/*
 * Binds a list of chat messages to ListView rows, picking one of nine row layouts from each
 * message's type and showing either the sent or the received half of the row, depending on the
 * sender id. getView either inflates a layout and caches its child views in a holder set as the
 * view's tag, or takes that holder back from a recycled view and rebinds it. On both paths the
 * type prefix is stripped from the stored message before the rest is used as text, file path,
 * contact or coordinates. Taps open an image album, a video player, the contact editor or a map,
 * or play voice clips. Voice playback keeps one player per position in audioPlayers and a static
 * audioPlayer for the clip now driving seek-bar updates, which playMedia's repeating Handler task
 * checks on every tick.
 */
package adapters;

import Model.ContactItem;
import Model.Message;

import Utils.Helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dravirex.freshimpro.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MessageAdapter extends BaseAdapter {

    /**
     * Used for inflation, Picasso loads, Helper calls and for starting activities from the click
     * handlers, which is why the intents built below add FLAG_ACTIVITY_NEW_TASK.
     */
    Context context;
    /**
     * The caller's list is kept by reference, so items the caller adds later appear here. getView
     * grows audioPlayers to the list's size on each call to keep indexes in range.
     */
    ArrayList<Message> messages;
    LayoutInflater inflater;
    private MediaPlayer mpintro;
    /**
     * Static, so it is shared by every instance. It holds the player last passed to playMedia from
     * a voice row tap. Click handlers pause it before touching another clip, and the seek-bar task
     * stops once its own player is no longer this one.
     */
    public static MediaPlayer audioPlayer;
    /**
     * Replaced by each playMedia call with a Handler on the calling thread's looper. For the click
     * handlers that is the main thread, so the seek-bar ticks run there too.
     */
    Handler mediaPlayerHandler;
    /**
     * Set by each playMedia call. A running task re-posts whatever runnable this field holds at
     * the moment it ticks, onto whichever handler mediaPlayerHandler then holds.
     */
    private Runnable mediaPlay;
    /**
     * Holds one player per list position. A player is created on the first tap of a voice clip row
     * and kept, so a later tap resumes it instead of loading the file again. Entries are indexed
     * by list position; getView grows the array when items are added to the list.
     */
    private MediaPlayer[] audioPlayers;

    /**
     * items must not be null, because its size sizes audioPlayers right away. context must be able
     * to start activities and supply the layout inflater service.
     */
    public MessageAdapter(Context context, ArrayList<Message> items) {
        this.messages = items;
        this.context = context;
        // The inflater comes from the given context, so rows are inflated with that context's
        // theme.
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sized from the list as it is at construction; getView grows it for items added later.
        audioPlayers = new MediaPlayer[items.size()];
        // Assigning a fresh player keeps the static field non-null. The click handlers rely on
        // that when they call isPlaying() on it before any clip has been tapped. This also
        // replaces whatever player an earlier adapter left in the field, released first so that
        // its clip stops.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        audioPlayer = new MediaPlayer();
    }

    @Override
    public int getCount() {
        // ListView asks for rows only at positions 0 to this count minus one, so every i that
        // getView receives indexes both messages and, after the growth step, audioPlayers.
        return messages.size();
    }

    @Override
    public Message getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id. An item's id therefore changes when items are inserted
        // or removed before it.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay greater than every value getItemViewType returns. Those run from 1 to 9, so
        // the count of 10 covers them. ListView uses the type as an index into its recycle bins.
        return 10;
    }

    // Maps the message type to a view type; unknown types get the text row (1).
    @Override
    public int getItemViewType(int position) {
        int msgtype = 1;
        // Each comparison ignores case, so a type that differs from a constant only in case still
        // picks that constant's view type. The first match wins.
        String type = messages.get(position).getType();
        if (type.equalsIgnoreCase(Message.TEXT)) {
            msgtype = 1;
        } else if (type.equalsIgnoreCase(Message.IMAGE)) {
            msgtype = 2;
        } else if (type.equalsIgnoreCase(Message.VIDEO)) {
            msgtype = 3;
        } else if (type.equalsIgnoreCase(Message.ATTACHED_IMAGE)) {
            msgtype = 4;
        } else if (type.equalsIgnoreCase(Message.ATTACHED_VIDEO)) {
            msgtype = 5;
        } else if (type.equalsIgnoreCase(Message.CONTACT)) {
            msgtype = 6;
        } else if (type.equalsIgnoreCase(Message.LOCATION)) {
            msgtype = 7;
        } else if (type.equalsIgnoreCase(Message.AUDIO)) {
            msgtype = 8;
        } else if (type.equalsIgnoreCase(Message.VOICE_CLIP)) {
            msgtype = 9;
        }
        return msgtype;
    }

    /**
     * Holder for text rows (type 1). It is stored as the row's tag so a rebind reads the two text
     * views from fields instead of searching the view tree again.
     */
    class ViewHolder {
        TextView sent_msg;
        TextView received_msg;
        TextView txt_sent_time;
        TextView txt_receive_time;
    }

    /**
     * Holder for image rows (type 2), with both halves of the row plus the sender name shown on
     * received images.
     */
    class ViewHolderForImage {
        TextView sent_msg;
        LinearLayout received_msg_layout;
        ImageView received_msg_image;
        TextView received_msg_text;
        LinearLayout sent_msg_layout;
        ImageView sent_msg_image;
        TextView sent_msg_text;
        TextView txt_sent_time;
        TextView userName;
        TextView txt_receive_time;
    }

    /**
     * Holder for type 4 rows. These inflate the same image layout as type 2 and are bound the same
     * way.
     */
    class ViewHolderForAddImage {
        TextView sent_msg;
        LinearLayout received_msg_layout;
        ImageView received_msg_image;
        TextView received_msg_text;
        LinearLayout sent_msg_layout;
        ImageView sent_msg_image;
        TextView sent_msg_text;
        TextView txt_sent_time;
        TextView txt_receive_time;
        TextView userName;
        String compressedImagePath;

    }

    /**
     * Holder for video rows (type 3). It adds the two thumbnail images that open the external
     * player when tapped.
     */
    class ViewHolderForVideo {
        TextView sent_msg;
        LinearLayout received_msg_layout;
        VideoView received_msg_videoview;
        TextView received_msg_text;
        LinearLayout sent_msg_layout;
        VideoView sent_msg_videoview;
        TextView sent_msg_text;
        ImageView sent_msg_thumbnail;
        ImageView received_msg_thumbnail;
        TextView txt_sent_time;
        /**
         * The thumbnail of the video the row shows, decoded again whenever the row is rebound.
         */
        Bitmap thumbnail;
        TextView txt_receive_time;
        TextView userName;
    }

    /**
     * Holder for type 5 rows. These use the same video layout as type 3, but without thumbnails,
     * listeners or a sender name.
     */
    class ViewHolderForAddVideo {
        TextView sent_msg;
        LinearLayout received_msg_layout;
        VideoView received_msg_videoview;
        TextView received_msg_text;
        LinearLayout sent_msg_layout;
        VideoView sent_msg_videoview;
        TextView sent_msg_text;
        TextView txt_sent_time;
        TextView txt_receive_time;
    }

    /**
     * Holder for contact rows (type 6). The name views show only the parsed contact name.
     */
    class ViewHolderForContact {
        LinearLayout received_msg_layout;
        ImageView received_msg_image;
        TextView received_msg_contact_name;
        LinearLayout sent_msg_layout;
        ImageView sent_msg_image;
        TextView sent_msg_contact_name;
        TextView txt_sent_time;
        TextView txt_receive_time;
        TextView userName;
    }

    /**
     * Holder for location rows (type 7). Its images carry the tap that opens the map.
     */
    class ViewHolderForLocation {
        LinearLayout received_msg_layout;
        ImageView received_msg_image;
        TextView received_msg_location;
        LinearLayout sent_msg_layout;
        ImageView sent_msg_image;
        TextView sent_msg_location;
        TextView txt_sent_time;
        TextView txt_receive_time;
    }

    /**
     * Holder for type 8 rows. Binding only switches which half is visible; the seek bars are
     * stored but not driven.
     */
    class ViewHolderForAudio {
        LinearLayout received_msg_layout;
        ImageView received_msg_image;
        SeekBar received_msg_seekbar;
        LinearLayout sent_msg_layout;
        ImageView sent_msg_image;
        SeekBar sent_msg_seekbar;
        TextView txt_sent_time;
        TextView txt_receive_time;
    }

    class ViewHolderForVoice {
        LinearLayout received_msg_layout;
        ImageView received_msg_image;
        SeekBar received_msg_seekbar;
        LinearLayout sent_msg_layout;
        ImageView sent_msg_image;
        SeekBar sent_msg_seekbar;
        TextView txt_sent_time;
        TextView txt_receive_time;
        /**
         * Player made on each rebind of a recycled voice row. The next rebind of the same view
         * releases it first. It is null right after inflation.
         */
        MediaPlayer mediaPlayer;
    }

    /**
     * Returns the row for position i. With no recycled view it inflates the layout for the row's
     * type, finds the children, binds them and stores a holder as the tag. With a recycled view it
     * reads that holder back and rebinds it. Click listeners are set again on every bind so they
     * capture the current i.
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final int viewType = getItemViewType(i);
        // Arrays.copyOf pads with nulls. For example, with 3 items at construction and 5 now, the
        // array becomes length 5, and positions 3 and 4 get a player on their first tap. The array
        // never shrinks.
        if (audioPlayers.length < messages.size()) {
            audioPlayers = Arrays.copyOf(audioPlayers, messages.size());
        }

        // ListView recycles a view only into a position with the same getItemViewType, so the
        // holder type cast in the else branch matches the layout made here.
        if (view == null) {
            if (viewType == 1) {
                // attachToRoot is false, so the parent's layout params apply but ListView itself
                // adds the row.
                view = inflater.inflate(R.layout.message_sent_item, viewGroup, false);
                ViewHolder holder = new ViewHolder();
                TextView sentMsg = (TextView) view.findViewById(R.id.msg);

                TextView received_msg = (TextView) view.findViewById(R.id.received_msg);
                TextView txt_sent_time = (TextView) view.findViewById(R.id.senderTime);
                TextView txt_receive_time = (TextView) view.findViewById(R.id.receivedTime);
                holder.sent_msg = sentMsg;
                holder.received_msg = received_msg;
                holder.txt_sent_time = txt_sent_time;
                holder.txt_receive_time = txt_receive_time;
                // Only a sender id equal to "sent", ignoring case, uses the sent half. Any other
                // value is drawn on the received side.
                String type = messages.get(i).getSenderId();
                // replace removes every occurrence of the prefix, not just the leading one. For
                // example, "text_Hi" becomes "Hi".
                String textMessage = messages.get(i).getMessage().replace("text_", "");
                if (type.equalsIgnoreCase("sent")) {
                    // INVISIBLE hides the other half but keeps its space in the row, so both kinds
                    // of row keep the same height.
                    received_msg.setVisibility(View.INVISIBLE);
                    sentMsg.setVisibility(View.VISIBLE);
                    sentMsg.setText(textMessage);
                } else {
                    received_msg.setVisibility(View.VISIBLE);
                    sentMsg.setVisibility(View.INVISIBLE);
                    received_msg.setText(textMessage);
                }
                // The tag is what lets a later getView for a recycled copy of this view skip the
                // lookups.
                view.setTag(holder);
            } else if (viewType == 2) {
                view = inflater.inflate(R.layout.layout_message_image, viewGroup, false);
                ViewHolderForImage holder = new ViewHolderForImage();
                TextView sentMsg = (TextView) view.findViewById(R.id.sent_msg_text);
                LinearLayout received_msg_layout = (LinearLayout) view.findViewById(R.id.received_msg_layout);
                ImageView received_msg_image = (ImageView) view.findViewById(R.id.received_msg_image);
                TextView received_msg_text = (TextView) view.findViewById(R.id.received_msg_text);

                LinearLayout sent_msg_layout = (LinearLayout) view.findViewById(R.id.sent_msg_layout);
                ImageView sent_msg_image = (ImageView) view.findViewById(R.id.sent_msg_image);
                TextView sent_msg_text = (TextView) view.findViewById(R.id.sent_msg_text);
                TextView txt_sent_time = (TextView) view.findViewById(R.id.senderTime);
                TextView txt_receive_time = (TextView) view.findViewById(R.id.receivedTime);
                TextView userName = (TextView) view.findViewById(R.id.userName);

                String type = messages.get(i).getSenderId();
                // A stored "image_/sdcard/a.jpg" becomes the file path "/sdcard/a.jpg", which
                // Picasso loads below.
                String imagePath = messages.get(i).getMessage().replace("image_","");

                if (type.equalsIgnoreCase("sent")) {
                    received_msg_layout.setVisibility(View.INVISIBLE);
                    sent_msg_layout.setVisibility(View.VISIBLE);
                    // fit() waits until the ImageView has been measured and scales the file to
                    // that size. Loading into a view also cancels any earlier request aimed at
                    // that same view.
                    Picasso.with(context).load(new File(imagePath)).fit().into(sent_msg_image);
                } else {
                    received_msg_layout.setVisibility(View.VISIBLE);
                    sent_msg_layout.setVisibility(View.INVISIBLE);
                    // The sender name is set only on received rows; the sent half has no name to
                    // show.
                    userName.setText(messages.get(i).getMessage_user_name());
                    Picasso.with(context).load(new File(imagePath)).fit().into(received_msg_image);
                }

                // The message is read when the tap happens, not at bind time. It is passed to the
                // album helper whole, prefix included.
                sent_msg_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String img_path = messages.get(i).getMessage();
                        Helper.openImageAlbumActivity(context,img_path);
                    }
                });
                received_msg_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String img_path = messages.get(i).getMessage();
                        Helper.openImageAlbumActivity(context,img_path);
                    }
                });

                // Only the fields read back on rebind matter for recycling; the rest are stored
                // alongside them.
                holder.sent_msg = sentMsg;
                holder.received_msg_layout = received_msg_layout;
                holder.received_msg_image = received_msg_image;
                holder.received_msg_text = received_msg_text;
                holder.sent_msg_layout = sent_msg_layout;
                holder.sent_msg_image = sent_msg_image;
                holder.sent_msg_text = sent_msg_text;
                holder.txt_sent_time = txt_sent_time;
                holder.txt_receive_time = txt_receive_time;
                holder.userName = userName;
                view.setTag(holder);
            } else if (viewType == 3) {
                view = inflater.inflate(R.layout.layout_message_video, viewGroup, false);
                ViewHolderForVideo holder = new ViewHolderForVideo();
                TextView sentMsg = (TextView) view.findViewById(R.id.msg);
                LinearLayout received_msg_layout = (LinearLayout) view.findViewById(R.id.received_msg_layout);
                VideoView received_msg_videoview = (VideoView) view.findViewById(R.id.received_msg_video);
                TextView received_msg_text = (TextView) view.findViewById(R.id.received_msg_text);

                LinearLayout sent_msg_layout = (LinearLayout) view.findViewById(R.id.sent_msg_layout);
                VideoView sent_msg_videoview = (VideoView) view.findViewById(R.id.sent_msg_video);
                TextView sent_msg_text = (TextView) view.findViewById(R.id.sent_msg_text);
                ImageView sent_msg_thumbnail = (ImageView) view.findViewById(R.id.sent_msg_thumbnail);
                ImageView received_msg_thumbnail = (ImageView) view.findViewById(R.id.received_msg_thumbnail);
                TextView txt_sent_time = (TextView) view.findViewById(R.id.senderTime);
                TextView txt_receive_time = (TextView) view.findViewById(R.id.receivedTime);
                TextView userName = (TextView) view.findViewById(R.id.userName);

                String type = messages.get(i).getSenderId();
                // The path is final so the thumbnail listeners below can capture it. It is fixed
                // at this bind.
                final String videoPath = messages.get(i).getMessage().replace("video_","");
                // The frame is decoded on the calling thread, which is the UI thread during
                // layout. On failure createVideoThumbnail returns null, and setImageBitmap(null)
                // leaves the thumbnail empty.
                Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
                holder.thumbnail = bmThumbnail;
                // Both thumbnails open the same external player for the captured path, whichever
                // half is visible.
                sent_msg_thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openVideoPlayerForPath(context,videoPath);
                    }
                });
                received_msg_thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openVideoPlayerForPath(context,videoPath);
                    }
                });
                if (type.equalsIgnoreCase("sent")) {
                    received_msg_layout.setVisibility(View.INVISIBLE);
                    sent_msg_layout.setVisibility(View.VISIBLE);
                    // The VideoView gets its path only on the visible side; the thumbnail is what
                    // the user taps.
                    sent_msg_videoview.setVideoPath(videoPath);
                    sent_msg_thumbnail.setImageBitmap(bmThumbnail);
                } else {
                    received_msg_layout.setVisibility(View.VISIBLE);
                    sent_msg_layout.setVisibility(View.INVISIBLE);
                    received_msg_videoview.setVideoPath(videoPath);
                    received_msg_thumbnail.setImageBitmap(bmThumbnail);
                    userName.setText(messages.get(i).getMessage_user_name());
                }
                holder.sent_msg = sentMsg;
                holder.received_msg_layout = received_msg_layout;
                holder.received_msg_videoview = received_msg_videoview;
                holder.received_msg_text = received_msg_text;
                holder.sent_msg_layout = sent_msg_layout;
                holder.sent_msg_videoview = sent_msg_videoview;
                holder.sent_msg_text = sent_msg_text;
                holder.sent_msg_thumbnail = sent_msg_thumbnail;
                holder.received_msg_thumbnail = received_msg_thumbnail;
                holder.txt_sent_time = txt_sent_time;
                holder.txt_receive_time = txt_receive_time;
                holder.userName = userName;
                view.setTag(holder);
            } else if (viewType == 4) {
                // Type 4 shares the type 2 layout and binding, and its tap also passes the raw
                // message to the album helper.
                view = inflater.inflate(R.layout.layout_message_image, viewGroup, false);
                ViewHolderForAddImage holder = new ViewHolderForAddImage();
                TextView sentMsg = (TextView) view.findViewById(R.id.sent_msg_text);
                LinearLayout received_msg_layout = (LinearLayout) view.findViewById(R.id.received_msg_layout);
                ImageView received_msg_image = (ImageView) view.findViewById(R.id.received_msg_image);
                TextView received_msg_text = (TextView) view.findViewById(R.id.received_msg_text);

                LinearLayout sent_msg_layout = (LinearLayout) view.findViewById(R.id.sent_msg_layout);
                ImageView sent_msg_image = (ImageView) view.findViewById(R.id.sent_msg_image);
                TextView sent_msg_text = (TextView) view.findViewById(R.id.sent_msg_text);
                TextView txt_sent_time = (TextView) view.findViewById(R.id.senderTime);
                TextView txt_receive_time = (TextView) view.findViewById(R.id.receivedTime);
                TextView userName = (TextView) view.findViewById(R.id.userName);

                String type = messages.get(i).getSenderId();
                String imagePath = messages.get(i).getMessage().replace("image_","");

                if (type.equalsIgnoreCase("sent")) {
                    received_msg_layout.setVisibility(View.INVISIBLE);
                    sent_msg_layout.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(new File(imagePath)).fit().into(sent_msg_image);
                } else {
                    received_msg_layout.setVisibility(View.VISIBLE);
                    sent_msg_layout.setVisibility(View.INVISIBLE);
                    userName.setText(messages.get(i).getMessage_user_name());
                    Picasso.with(context).load(new File(imagePath)).fit().into(received_msg_image);
                }

                sent_msg_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String img_path = messages.get(i).getMessage();
                        Helper.openImageAlbumActivity(context,img_path);
                    }
                });
                received_msg_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String img_path = messages.get(i).getMessage();
                        Helper.openImageAlbumActivity(context,img_path);
                    }
                });

                holder.sent_msg = sentMsg;
                holder.received_msg_layout = received_msg_layout;
                holder.received_msg_image = received_msg_image;
                holder.received_msg_text = received_msg_text;
                holder.sent_msg_layout = sent_msg_layout;
                holder.sent_msg_image = sent_msg_image;
                holder.sent_msg_text = sent_msg_text;
                holder.txt_sent_time = txt_sent_time;
                holder.txt_receive_time = txt_receive_time;
                holder.userName = userName;
                view.setTag(holder);
            } else if (viewType == 5) {
                // Type 5 uses the whole message as the video path, with no prefix stripped. There
                // are no listeners, so these rows only show the VideoView.
                final ViewHolderForAddVideo holder = new ViewHolderForAddVideo();
                view = inflater.inflate(R.layout.layout_message_video, viewGroup, false);
                TextView sent_msg = (TextView) view.findViewById(R.id.sent_msg_text);
                LinearLayout received_msg_layout = (LinearLayout) view.findViewById(R.id.received_msg_layout);
                VideoView received_msg_videoview = (VideoView) view.findViewById(R.id.received_msg_video);
                TextView received_msg_text = (TextView) view.findViewById(R.id.received_msg_text);

                LinearLayout sent_msg_layout = (LinearLayout) view.findViewById(R.id.sent_msg_layout);
                VideoView sent_msg_videoview = (VideoView) view.findViewById(R.id.sent_msg_video);
                TextView sent_msg_text = (TextView) view.findViewById(R.id.sent_msg_text);
                TextView txt_sent_time = (TextView) view.findViewById(R.id.senderTime);
                TextView txt_receive_time = (TextView) view.findViewById(R.id.receivedTime);

                String type = messages.get(i).getSenderId();
                final String videoPath = messages.get(i).getMessage();

                if (type.equalsIgnoreCase("sent")) {
                    received_msg_layout.setVisibility(View.INVISIBLE);
                    sent_msg_layout.setVisibility(View.VISIBLE);
                    sent_msg_videoview.setVideoPath(videoPath);
                } else {
                    received_msg_layout.setVisibility(View.VISIBLE);
                    sent_msg_layout.setVisibility(View.INVISIBLE);
                    received_msg_videoview.setVideoPath(videoPath);
                }
                holder.sent_msg = sent_msg;
                holder.received_msg_layout = received_msg_layout;
                holder.received_msg_videoview = received_msg_videoview;
                holder.received_msg_text = received_msg_text;
                holder.sent_msg_layout = sent_msg_layout;
                holder.sent_msg_videoview = sent_msg_videoview;
                holder.sent_msg_text = sent_msg_text;
                holder.txt_sent_time = txt_sent_time;
                holder.txt_receive_time = txt_receive_time;
                view.setTag(holder);
            } else if (viewType == 6) {
                ViewHolderForContact holder = new ViewHolderForContact();
                view = inflater.inflate(R.layout.layout_message_contact, viewGroup, false);
                LinearLayout received_msg_layout = (LinearLayout) view.findViewById(R.id.received_msg_layout);
                ImageView received_msg_image = (ImageView) view.findViewById(R.id.received_msg_image);
                TextView received_msg_contact_name = (TextView) view.findViewById(R.id.received_msg_contact_name);

                LinearLayout sent_msg_layout = (LinearLayout) view.findViewById(R.id.sent_msg_layout);
                ImageView sent_msg_image = (ImageView) view.findViewById(R.id.sent_msg_image);
                TextView sent_msg_contact_name = (TextView) view.findViewById(R.id.sent_msg_contact_name);
                TextView txt_sent_time = (TextView) view.findViewById(R.id.senderTime);
                TextView txt_receive_time = (TextView) view.findViewById(R.id.receivedTime);
                TextView userName = (TextView) view.findViewById(R.id.userName);

                // Contact messages have the form "contact_" + name + "<>" + phone. For example,
                // "contact_Ann<>555 01" splits into ["Ann", "555 01"]. A message with no "<>"
                // yields a single element, and so does one with an empty phone such as
                // "contact_Ann<>", because split drops trailing empty strings; its phone is empty.
                String contactMsg = messages.get(i).getMessage().replace("contact_","");
                String[] contactMsgArry = contactMsg.split("<>");
                // Only the parsed name and phone are filled in; every other argument is empty. The
                // item is final so both tap listeners share it.
                final ContactItem contactItem = new ContactItem("", contactMsgArry[0], "",
                        contactMsgArry.length > 1 ? contactMsgArry[1] : "", "", "", "", ""
                        , "", "", "", "", "", "");


                // Both halves get the listener, so tapping the visible bubble opens the contact
                // editor with this contact.
                received_msg_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAddContactPage(context, contactItem);
                    }
                });

                sent_msg_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAddContactPage(context, contactItem);
                    }
                });

                String type = messages.get(i).getSenderId();
                if (type.equalsIgnoreCase("sent")) {
                    received_msg_layout.setVisibility(View.INVISIBLE);
                    sent_msg_layout.setVisibility(View.VISIBLE);
                    // Only the name is shown. The phone reaches the user only through the contact
                    // editor.
                    sent_msg_contact_name.setText(contactMsgArry[0]);
                } else {
                    received_msg_layout.setVisibility(View.VISIBLE);
                    sent_msg_layout.setVisibility(View.INVISIBLE);
                    received_msg_contact_name.setText(contactMsgArry[0]);
                    userName.setText(messages.get(i).getMessage_user_name());
                }

                holder.received_msg_layout = received_msg_layout;
                holder.received_msg_image = received_msg_image;
                holder.received_msg_contact_name = received_msg_contact_name;
                holder.sent_msg_layout = sent_msg_layout;
                holder.sent_msg_image = sent_msg_image;
                holder.sent_msg_contact_name = sent_msg_contact_name;
                holder.txt_sent_time = txt_sent_time;
                holder.txt_receive_time = txt_receive_time;
                holder.userName = userName;
                view.setTag(holder);
            } else if (viewType == 7) {
                ViewHolderForLocation holder = new ViewHolderForLocation();
                view = inflater.inflate(R.layout.layout_message_location, viewGroup, false);
                LinearLayout received_msg_layout = (LinearLayout) view.findViewById(R.id.received_msg_layout);
                ImageView received_msg_image = (ImageView) view.findViewById(R.id.received_msg_image);
                TextView received_msg_location = (TextView) view.findViewById(R.id.received_msg_location);

                LinearLayout sent_msg_layout = (LinearLayout) view.findViewById(R.id.sent_msg_layout);
                ImageView sent_msg_image = (ImageView) view.findViewById(R.id.sent_msg_image);
                TextView sent_msg_location = (TextView) view.findViewById(R.id.sent_msg_location);
                TextView txt_sent_time = (TextView) view.findViewById(R.id.senderTime);
                TextView txt_receive_time = (TextView) view.findViewById(R.id.receivedTime);

                // Stored as "location_" plus lat:long. For example, "location_12.5:-3.25" leaves
                // "12.5:-3.25".
                final String locationMsg = messages.get(i).getMessage().replace("location_","");
                String type = messages.get(i).getSenderId();
                if (type.equalsIgnoreCase("sent")) {
                    received_msg_layout.setVisibility(View.INVISIBLE);
                    sent_msg_layout.setVisibility(View.VISIBLE);
                } else {
                    received_msg_layout.setVisibility(View.VISIBLE);
                    sent_msg_layout.setVisibility(View.INVISIBLE);
                }

                received_msg_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The coordinates are parsed when tapped, not at bind. With the example,
                        // split(":") gives "12.5" and "-3.25", so the map opens at 12.5, -3.25. A
                        // message without ":" fails at the tap, not when the row is drawn.
                        double lat = Double.parseDouble(locationMsg.split(":")[0]);
                        double longi = Double.parseDouble(locationMsg.split(":")[1]);
                        Helper.openMapActivity(context, lat, longi);
                    }
                });

                sent_msg_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        double lat = Double.parseDouble(locationMsg.split(":")[0]);
                        double longi = Double.parseDouble(locationMsg.split(":")[1]);
                        Helper.openMapActivity(context, lat, longi);

                    }
                });

                holder.received_msg_layout = received_msg_layout;
                holder.received_msg_image = received_msg_image;
                holder.received_msg_location = received_msg_location;
                holder.sent_msg_layout = sent_msg_layout;
                holder.sent_msg_image = sent_msg_image;
                holder.sent_msg_location = sent_msg_location;
                holder.txt_sent_time = txt_sent_time;
                holder.txt_receive_time = txt_receive_time;
                view.setTag(holder);
            } else if (viewType == 8) {
                ViewHolderForAudio holder = new ViewHolderForAudio();
                // Type 8 rows set no listeners, so binding is only the choice of visible half.
                view = inflater.inflate(R.layout.layout_message_audio, viewGroup, false);
                LinearLayout received_msg_layout = (LinearLayout) view.findViewById(R.id.received_msg_layout);
                ImageView received_msg_image = (ImageView) view.findViewById(R.id.received_msg_image);
                SeekBar received_msg_seekbar = (SeekBar) view.findViewById(R.id.received_msg_seekbar);

                LinearLayout sent_msg_layout = (LinearLayout) view.findViewById(R.id.sent_msg_layout);
                ImageView sent_msg_image = (ImageView) view.findViewById(R.id.sent_msg_image);
                SeekBar sent_msg_seekbar = (SeekBar) view.findViewById(R.id.sent_msg_seekbar);
                TextView txt_sent_time = (TextView) view.findViewById(R.id.senderTime);
                TextView txt_receive_time = (TextView) view.findViewById(R.id.receivedTime);

                String type = messages.get(i).getSenderId();
                if (type.equalsIgnoreCase("sent")) {
                    received_msg_layout.setVisibility(View.INVISIBLE);
                    sent_msg_layout.setVisibility(View.VISIBLE);
                } else {
                    received_msg_layout.setVisibility(View.VISIBLE);
                    sent_msg_layout.setVisibility(View.INVISIBLE);
                }

                holder.received_msg_layout = received_msg_layout;
                holder.received_msg_image = received_msg_image;
                holder.received_msg_seekbar = received_msg_seekbar;
                holder.sent_msg_layout = sent_msg_layout;
                holder.sent_msg_image = sent_msg_image;
                holder.sent_msg_seekbar = sent_msg_seekbar;
                holder.txt_sent_time = txt_sent_time;
                holder.txt_receive_time = txt_receive_time;
                view.setTag(holder);
            } else if (viewType == 9) {
                // Voice clip rows (type 9). Playback goes through audioPlayers[i], keyed by
                // position, so a clip's player survives the view being recycled to another
                // position.
                ViewHolderForVoice holder = new ViewHolderForVoice();
                view = inflater.inflate(R.layout.layout_message_voice, viewGroup, false);
                LinearLayout received_msg_layout = (LinearLayout) view.findViewById(R.id.received_msg_layout);
                ImageView received_msg_image = (ImageView) view.findViewById(R.id.received_msg_image);
                final SeekBar received_msg_seekbar = (SeekBar) view.findViewById(R.id.received_msg_seekbar);

                LinearLayout sent_msg_layout = (LinearLayout) view.findViewById(R.id.sent_msg_layout);
                ImageView sent_msg_image = (ImageView) view.findViewById(R.id.sent_msg_image);
                final SeekBar sent_msg_seekbar = (SeekBar) view.findViewById(R.id.sent_msg_seekbar);
                TextView txt_sent_time = (TextView) view.findViewById(R.id.senderTime);
                TextView txt_receive_time = (TextView) view.findViewById(R.id.receivedTime);

                // The "audio_" prefix is stripped to get the file path for
                // Helper.playAudioFileFromPath.
                final String audioPath = messages.get(i).getMessage().replace("audio_", "");
                received_msg_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clip currently set as the shared player is paused first, so a clip
                        // started in another row is paused when this one is tapped. This relies on
                        // the constructor having made audioPlayer non-null.
                        if (audioPlayer.isPlaying()) {
                            audioPlayer.pause();
                        }

                        // A stored player is reused. Only on the first tap at this position is one
                        // created, from the path this listener captured at bind.
                        if (audioPlayers[i] != null) {
                            if (audioPlayers[i].isPlaying()) {
                                audioPlayers[i].pause();
                            } else {
                                audioPlayers[i].start();
                                audioPlayers[i].seekTo(audioPlayers[i].getCurrentPosition());
                            }
                        } else {
                            audioPlayers[i] = Helper.playAudioFileFromPath(context, audioPath);
                            audioPlayers[i].start();
                        }
                        // Duration and position are both in milliseconds, so the bar's range
                        // matches. A 42-second clip gives a max of 42000, and 10.5 seconds in the
                        // progress is 10500.
                        received_msg_seekbar.setMax(audioPlayers[i].getDuration());
                        playMedia(audioPlayers[i], received_msg_seekbar);
                        // This must follow playMedia. Its first tick runs 10 ms later on this same
                        // thread, after this handler has returned, and it only continues while its
                        // player equals audioPlayer.
                        audioPlayer = audioPlayers[i];
                    }
                });
                sent_msg_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (audioPlayer.isPlaying()) {
                            audioPlayer.pause();
                        }
                        if (audioPlayers[i] != null) {
                            if (audioPlayers[i].isPlaying()) {
                                audioPlayers[i].pause();
                            } else {
                                audioPlayers[i].start();
                                audioPlayers[i].seekTo(audioPlayers[i].getCurrentPosition());
                            }
                        } else {
                            audioPlayers[i] = Helper.playAudioFileFromPath(context, audioPath);
                            audioPlayers[i].start();
                        }
                        sent_msg_seekbar.setMax(audioPlayers[i].getDuration());
                        playMedia(audioPlayers[i], sent_msg_seekbar);
                        audioPlayer = audioPlayers[i];
                    }
                });

                // Visibility is set after the listeners; the order has no effect because both
                // halves keep their listeners.
                String type = messages.get(i).getSenderId();
                if (type.equalsIgnoreCase("sent")) {
                    received_msg_layout.setVisibility(View.INVISIBLE);
                    sent_msg_layout.setVisibility(View.VISIBLE);
                } else {
                    received_msg_layout.setVisibility(View.VISIBLE);
                    sent_msg_layout.setVisibility(View.INVISIBLE);
                }

                holder.received_msg_layout = received_msg_layout;
                holder.received_msg_image = received_msg_image;
                holder.received_msg_seekbar = received_msg_seekbar;
                holder.sent_msg_layout = sent_msg_layout;
                holder.sent_msg_image = sent_msg_image;
                holder.sent_msg_seekbar = sent_msg_seekbar;
                holder.txt_sent_time = txt_sent_time;
                holder.txt_receive_time = txt_receive_time;
                // Starting as null means the first rebind of this view has no earlier player to
                // release.
                holder.mediaPlayer = null;
                view.setTag(holder);
            }
        } else {
            // Rebind path: the tag holder matches viewType, because ListView recycles views only
            // within one view type.
            if (viewType == 1) {
                ViewHolder holder = (ViewHolder) view.getTag();

                String type = messages.get(i).getSenderId();
                TextView sent_msg = holder.sent_msg;
                TextView received_msg = holder.received_msg;

                // The same prefix strip as on inflation, so a recycled text row shows the same
                // text as a fresh one.
                String textMessage = messages.get(i).getMessage().replace("text_", "");
                if (type.equalsIgnoreCase("sent")) {
                    received_msg.setVisibility(View.INVISIBLE);
                    sent_msg.setVisibility(View.VISIBLE);
                    sent_msg.setText(textMessage);
                } else {
                    received_msg.setVisibility(View.VISIBLE);
                    sent_msg.setVisibility(View.INVISIBLE);
                    received_msg.setText(textMessage);
                }
            } else if (viewType == 2) {
                // Image rebind. Picasso cancels the request this recycled view had for its old
                // position when the new load targets the same ImageView.
                ViewHolderForImage holder = (ViewHolderForImage) view.getTag();
                ImageView sent_msg_image = holder.sent_msg_image;
                ImageView received_msg_image = holder.received_msg_image;

                LinearLayout sent_msg_layout = holder.sent_msg_layout;
                LinearLayout received_msg_layout = holder.received_msg_layout;


                String type = messages.get(i).getSenderId();
                String imagePath = messages.get(i).getMessage().replace("image_","");
                if (type.equalsIgnoreCase("sent")) {
                    received_msg_layout.setVisibility(View.INVISIBLE);
                    sent_msg_layout.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(new File(imagePath)).fit().into(sent_msg_image);
                } else {
                    received_msg_layout.setVisibility(View.VISIBLE);
                    sent_msg_layout.setVisibility(View.INVISIBLE);
                    Picasso.with(context).load(new File(imagePath)).fit().into(received_msg_image);
                    holder.userName.setText(messages.get(i).getMessage_user_name());
                }

                // setOnClickListener replaces the listener that captured the view's previous
                // position, so taps follow the current i.
                sent_msg_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String img_path = messages.get(i).getMessage();
                        Helper.openImageAlbumActivity(context,img_path);
                    }
                });

                received_msg_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String img_path = messages.get(i).getMessage();
                        Helper.openImageAlbumActivity(context,img_path);
                    }
                });

            } else if (viewType == 4) {
                // Type 4 rebind, the same as type 2. The holder's compressedImagePath is not read
                // here.
                ViewHolderForAddImage holder = (ViewHolderForAddImage) view.getTag();
                ImageView sent_msg_image = holder.sent_msg_image;
                ImageView received_msg_image = holder.received_msg_image;

                LinearLayout received_msg_layout = holder.received_msg_layout;
                LinearLayout sent_msg_layout = holder.sent_msg_layout;

                String type = messages.get(i).getSenderId();
                String imagePath = messages.get(i).getMessage().replace("image_","");
                if (type.equalsIgnoreCase("sent")) {
                    received_msg_layout.setVisibility(View.INVISIBLE);
                    sent_msg_layout.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(new File(imagePath)).fit().into(sent_msg_image);
                } else {
                    received_msg_layout.setVisibility(View.VISIBLE);
                    sent_msg_layout.setVisibility(View.INVISIBLE);
                    Picasso.with(context).load(new File(imagePath)).fit().into(received_msg_image);
                    holder.userName.setText(messages.get(i).getMessage_user_name());
                }
                sent_msg_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String img_path = messages.get(i).getMessage();
                        Helper.openImageAlbumActivity(context,img_path);
                    }
                });
                received_msg_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String img_path = messages.get(i).getMessage();
                        Helper.openImageAlbumActivity(context,img_path);
                    }
                });
            } else if (viewType == 3) {
                // Video rebind. The sent VideoView gets the path on every bind, whichever side
                // shows, and the received one only on received rows.
                ViewHolderForVideo holder = (ViewHolderForVideo) view.getTag();
                final String videoPath = messages.get(i).getMessage().replace("video_","");
                VideoView sent_msg_videoview = holder.sent_msg_videoview;
                sent_msg_videoview.setVideoPath(videoPath);

                // The thumbnail is decoded again for every rebind on the UI thread. Both thumbnail
                // views get it, since only one half is visible.
                Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
                holder.thumbnail = bmThumbnail;
                ImageView sent_msg_thumbnail = holder.sent_msg_thumbnail;
                ImageView received_msg_thumbnail = holder.received_msg_thumbnail;

                sent_msg_thumbnail.setImageBitmap(bmThumbnail);
                received_msg_thumbnail.setImageBitmap(bmThumbnail);
                if (messages.get(i).getSenderId().equalsIgnoreCase("sent")) {
                    holder.received_msg_layout.setVisibility(View.INVISIBLE);
                    holder.sent_msg_layout.setVisibility(View.VISIBLE);
                } else {
                    holder.received_msg_layout.setVisibility(View.VISIBLE);
                    holder.sent_msg_layout.setVisibility(View.INVISIBLE);
                    holder.received_msg_videoview.setVideoPath(videoPath);
                    holder.userName.setText(messages.get(i).getMessage_user_name());
                }
                // New listeners capture this bind's videoPath, replacing those that held the
                // recycled view's old path.
                sent_msg_thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openVideoPlayerForPath(context, videoPath);

                    }
                });
                received_msg_thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openVideoPlayerForPath(context, videoPath);

                    }
                });

            } else if (viewType == 5) {
                // Type 5 rebind uses the raw message as the path, as on inflation, and sets it
                // only on the visible side.
                ViewHolderForAddVideo holder = (ViewHolderForAddVideo) view.getTag();
                String videoPath = messages.get(i).getMessage();
                VideoView sent_msg_videoview = holder.sent_msg_videoview;
                if (messages.get(i).getSenderId().equalsIgnoreCase("sent")) {
                    holder.received_msg_layout.setVisibility(View.INVISIBLE);
                    holder.sent_msg_layout.setVisibility(View.VISIBLE);
                    sent_msg_videoview.setVideoPath(videoPath);
                } else {
                    holder.received_msg_layout.setVisibility(View.VISIBLE);
                    holder.sent_msg_layout.setVisibility(View.INVISIBLE);
                    holder.received_msg_videoview.setVideoPath(videoPath);
                }
            } else if (viewType == 6) {
                ViewHolderForContact holder = (ViewHolderForContact) view.getTag();
                String contactMsg = messages.get(i).getMessage().replace("contact_","");
                // This parses the same way as on inflation. A message with no "<>" yields one
                // element, so the phone falls back to "".
                String[] contactMsgArry = contactMsg.split("<>");

                TextView sent_msg_contact_name = holder.sent_msg_contact_name;
                TextView received_msg_contact_name = holder.received_msg_contact_name;
                LinearLayout received_msg_layout = holder.received_msg_layout;
                LinearLayout sent_msg_layout = holder.sent_msg_layout;

                final ContactItem contactItem = new ContactItem("", contactMsgArry[0], "",
                        contactMsgArry.length > 1 ? contactMsgArry[1] : "", "", "", "", ""
                        , "", "", "", "", "", "");

                // The listeners are rebuilt with a fresh ContactItem so the recycled view does not
                // open the old position's contact.
                received_msg_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAddContactPage(context, contactItem);

                    }
                });

                sent_msg_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAddContactPage(context, contactItem);
                    }
                });

                String type = messages.get(i).getSenderId();
                if (type.equalsIgnoreCase("sent")) {
                    received_msg_layout.setVisibility(View.INVISIBLE);
                    sent_msg_layout.setVisibility(View.VISIBLE);

                    sent_msg_contact_name.setText(contactMsgArry[0]);
                } else {
                    received_msg_layout.setVisibility(View.VISIBLE);
                    sent_msg_layout.setVisibility(View.INVISIBLE);
                    received_msg_contact_name.setText(contactMsgArry[0]);
                    holder.userName.setText(messages.get(i).getMessage_user_name());
                }
            } else if (viewType == 8) {
                // Type 8 rebind only switches sides, using the same "sent" rule as every other row
                // type.
                ViewHolderForAudio holder = (ViewHolderForAudio) view.getTag();
                boolean sent = messages.get(i).getSenderId().equalsIgnoreCase("sent");
                holder.received_msg_layout.setVisibility(sent ? View.INVISIBLE : View.VISIBLE);
                holder.sent_msg_layout.setVisibility(sent ? View.VISIBLE : View.INVISIBLE);
            } else if (viewType == 9) {
                ViewHolderForVoice holder = (ViewHolderForVoice) view.getTag();
                final String audioPath = messages.get(i).getMessage().replace("audio_","");

                ImageView received_msg_image = holder.received_msg_image;
                ImageView sent_msg_image = holder.sent_msg_image;
                final SeekBar received_msg_seekbar = holder.received_msg_seekbar;
                final SeekBar sent_msg_seekbar = holder.sent_msg_seekbar;

                LinearLayout received_msg_layout = holder.received_msg_layout;
                LinearLayout sent_msg_layout = holder.sent_msg_layout;

                String type = messages.get(i).getSenderId();

                if (type.equalsIgnoreCase("sent")) {
                    received_msg_layout.setVisibility(View.INVISIBLE);
                    sent_msg_layout.setVisibility(View.VISIBLE);
                } else {
                    received_msg_layout.setVisibility(View.VISIBLE);
                    sent_msg_layout.setVisibility(View.INVISIBLE);
                }

                // The player made by this view's previous bind is released before it is replaced,
                // so each recycled voice view holds at most one such player.
                if (holder.mediaPlayer != null) {
                    holder.mediaPlayer.release();
                }
                // This player is set not to loop. Taps use audioPlayers[i], not this holder
                // player.
                holder.mediaPlayer = Helper.playAudioFileFromPath(context, audioPath);
                holder.mediaPlayer.setLooping(false);

                // Same tap logic as on inflation. Because audioPlayers is indexed by position, a
                // clip started before the view was recycled is found again here.
                received_msg_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (audioPlayer.isPlaying()) {
                            audioPlayer.pause();
                        }
                        if (audioPlayers[i] != null) {
                            if (audioPlayers[i].isPlaying()) {
                                audioPlayers[i].pause();
                            } else {
                                audioPlayers[i].start();
                                audioPlayers[i].seekTo(audioPlayers[i].getCurrentPosition());
                            }
                        } else {
                            audioPlayers[i] = Helper.playAudioFileFromPath(context, audioPath);
                            audioPlayers[i].start();
                        }
                        received_msg_seekbar.setMax(audioPlayers[i].getDuration());
                        playMedia(audioPlayers[i], received_msg_seekbar);
                        audioPlayer = audioPlayers[i];
                    }
                });

                sent_msg_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (audioPlayer.isPlaying()) {
                            audioPlayer.pause();
                        }
                        if (audioPlayers[i] != null) {
                            if (audioPlayers[i].isPlaying()) {
                                audioPlayers[i].pause();
                            } else {
                                audioPlayers[i].start();
                                audioPlayers[i].seekTo(audioPlayers[i].getCurrentPosition());
                            }
                        } else {
                            // Unlike the other branches, this first-tap branch does not call start
                            // itself; playMedia starts the player right after.
                            audioPlayers[i] = Helper.playAudioFileFromPath(context, audioPath);
                        }
                        sent_msg_seekbar.setMax(audioPlayers[i].getDuration());
                        playMedia(audioPlayers[i], sent_msg_seekbar);
                        audioPlayer = audioPlayers[i];
                    }
                });
            } else if (viewType == 7) {
                ViewHolderForLocation holder = (ViewHolderForLocation) view.getTag();
                // The location is parsed again from the current message, so a recycled row opens
                // the coordinates of its new position.
                final String locationMsg = messages.get(i).getMessage().replace("location_","");

                ImageView received_msg_image = holder.received_msg_image;
                ImageView sent_msg_image = holder.sent_msg_image;

                LinearLayout received_msg_layout = holder.received_msg_layout;
                LinearLayout sent_msg_layout = holder.sent_msg_layout;

                String type = messages.get(i).getSenderId();

                if (type.equalsIgnoreCase("sent")) {
                    received_msg_layout.setVisibility(View.INVISIBLE);
                    sent_msg_layout.setVisibility(View.VISIBLE);
                } else {
                    received_msg_layout.setVisibility(View.VISIBLE);
                    sent_msg_layout.setVisibility(View.INVISIBLE);
                }

                // Each listener splits and parses on every tap, with the same "lat:long" rule as
                // on inflation.
                received_msg_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        double lat = Double.parseDouble(locationMsg.split(":")[0]);
                        double longi = Double.parseDouble(locationMsg.split(":")[1]);
                        Helper.openMapActivity(context, lat, longi);
                    }
                });

                sent_msg_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        double lat = Double.parseDouble(locationMsg.split(":")[0]);
                        double longi = Double.parseDouble(locationMsg.split(":")[1]);
                        Helper.openMapActivity(context, lat, longi);
                    }
                });
            }
        }
        // The returned view carries its holder as the tag, which the next rebind of a recycled
        // copy relies on.
        return view;
    }

    /**
     * Opens the system contact editor for a new contact, prefilled with the item's name and phone.
     * NEW_TASK lets this start from a context that is not an Activity.
     */
    private void openAddContactPage(Context context, ContactItem contact) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getName());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getPhone());
        context.startActivity(intent);
    }


    /**
     * Opens the file in whatever app handles its MIME type. Any exception, such as no app being
     * able to handle the intent, is caught and dropped, so the tap then does nothing.
     */
    private void openVideoPlayerForPath(Context context, String newVideoPath) {
        try {
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File file = new File(newVideoPath);
            String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file)
                    .toString());
            String mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(ext);
            myIntent.setDataAndType(Uri.fromFile(file), mimeType);
            context.startActivity(myIntent);
        } catch (Exception e) {
        }
    }

    // Starts the player and refreshes the seek bar position every 10 ms.
    public void playMedia(MediaPlayer mp, final SeekBar seekBar) {
        // On a player already started by the caller, start keeps it playing. On a paused or newly
        // created one, it begins playback.
        mp.start();
        mediaPlayerHandler = new Handler();
        // The player is captured so the task can compare it with the static audioPlayer, which
        // changes as other rows are tapped.
        final MediaPlayer player = mp;
        mediaPlay = new Runnable() {
            @Override
            public void run() {
                // A player no longer the shared one (another row tapped, or released by a newer
                // adapter) stops its updates.
                if (player != audioPlayer) {
                    return;
                }
                // Progress is in milliseconds, matching the max the caller set from getDuration.
                seekBar.setProgress(player.getCurrentPosition());
                // This reschedules through the fields, so after a newer playMedia call the newer
                // runnable and handler are used.
                mediaPlayerHandler.postDelayed(mediaPlay, 10);
            }
        };
        // The first tick is delayed, not run at once, so the caller has set audioPlayer to this
        // player before the identity check runs.
        mediaPlayerHandler.postDelayed(mediaPlay, 10);
    }
}
