/*
 * Lists contacts with a photo, a name, either a status or an invite button, and an optional
 * checkbox, and filters them by name. The full list is kept in contactItems and the list actually
 * shown in filteredContactItems. A parallel checkedItems list holds one flag per index of the full
 * list. ItemFilter replaces filteredContactItems, and getCount, getItem and getView all read that
 * replacement. Each checkbox change is written both to the ContactItem's own checked flag and to
 * checkedItems. Tapping a row's photo opens a detail dialog whose three icons start the image,
 * chat and profile activities.
 */
package adapters;

import Model.ContactItem;

import Utils.AppConstants;
import Utils.Helper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dravirex.freshimpro.ChatActivity;
import com.dravirex.freshimpro.ImageViewActivity;
import com.dravirex.freshimpro.ProfileActivity;
import com.dravirex.freshimpro.R;

import java.util.ArrayList;

public class ContactListadapter extends BaseAdapter implements Filterable {
    Context context;
    ArrayList<ContactItem> contactItems;
    LayoutInflater inflater;
    private AQuery aQuery;
    ArrayList<String> mStringFilterList;
    private ItemFilter mFilter = new ItemFilter();
    /**
     * Starts as a copy of the full list, so every contact shows before any filter runs. Once a
     * filter runs, it holds the list ItemFilter published.
     */
    ArrayList<ContactItem> filteredContactItems = new ArrayList<ContactItem>();
    /**
     * One flag per entry of contactItems, at the same index. It is sized once in the constructor,
     * so its length matches contactItems as that list was at construction.
     */
    ArrayList<Boolean> checkedItems;
    /**
     * Compared with AppConstants.PURPOSE_ADD_CONTACT_TO_GROUP to decide whether row checkboxes are
     * visible.
     */
    String purpose = "";

    public ContactListadapter(Context context,
                              ArrayList<ContactItem> contactItems,
                              ArrayList<String> mStringFilterList, String purpose) {
        filteredContactItems.addAll(contactItems);
        this.contactItems = contactItems;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mStringFilterList = mStringFilterList;
        getFilter();
        this.purpose = purpose;

        this.checkedItems = new ArrayList<Boolean>();
        for (int i = 0; i < contactItems.size(); i++) {
            checkedItems.add(i, false);
        }
    }

    @Override
    public int getCount() {
        return filteredContactItems.size();
    }

    @Override
    public ContactItem getItem(int position) {
        return filteredContactItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds the user detail dialog through Helper.showUserDetailPopup with a bitmap decoded from
     * a bundled drawable, then loads the contact's profile picture into the dialog's image through
     * AQuery. Each of the three click handlers starts an activity from the adapter's context,
     * passing the contact's details as extras, and then hides the dialog.
     */
    private void showPopup(final ContactItem contactItem) {
        Bitmap bp = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.dog);

        final Dialog popup = Helper.showUserDetailPopup(context, contactItem,
                bp);

        ImageView user_image = (ImageView) popup
                .findViewById(R.id.user_image);

        ImageView chat_user = (ImageView) popup.findViewById(R.id.chat_user);
        ImageView about_user = (ImageView) popup.findViewById(R.id.about_user);
        aQuery = new AQuery(context);
        aQuery.id(user_image).image(contactItem.getProfile_pic_url());

        user_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent in = new Intent(context.getApplicationContext(),
                        ImageViewActivity.class);
                in.putExtra("pic_path", contactItem.getProfile_pic_url());
                context.startActivity(in);
                popup.hide();
            }
        });

        chat_user.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent in = new Intent(context.getApplicationContext(),
                        ChatActivity.class);
                in.putExtra("pic_path", contactItem.getProfile_pic_url());
                in.putExtra("name", contactItem.getName());
                in.putExtra("phone", contactItem.getPhone());
                in.putExtra("userid", contactItem.getUserId());
                // The user type string is passed under the "isGroup" key.
                in.putExtra("isGroup", contactItem.getUserType());
                context.startActivity(in);
                popup.hide();
            }
        });

        about_user.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent in = new Intent(context.getApplicationContext(),
                        ProfileActivity.class);
                in.putExtra("pic_path", contactItem.getProfile_pic_url());
                in.putExtra("name", contactItem.getName());
                in.putExtra("status", contactItem.getStatus());
                context.startActivity(in);
                popup.hide();
            }
        });

        popup.show();

    }

    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // The checkbox listener and the initial check state are set only when a row is first
        // inflated. The listener reads the row index from the checkbox tag when a change happens,
        // so it follows whatever position the recycled row was last bound to.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_listitem, parent,
                    false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.user_image);
            holder.name = (TextView) convertView.findViewById(R.id.user_name);
            holder.user_status = (TextView) convertView
                    .findViewById(R.id.user_status);
            holder.btninvite = (Button) convertView
                    .findViewById(R.id.btninvite);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.checkBox);
            holder.userId = (TextView) convertView.findViewById(R.id.userId);

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton view,
                                             boolean isChecked) {

                    // rowPosition indexes the filtered list, and indexOf maps that item back to
                    // its index in contactItems, which is the index checkedItems uses. indexOf
                    // returns the first equal element, so equal items share one flag.
                    int rowPosition = (Integer) view.getTag();
                    filteredContactItems.get(rowPosition).setChecked(
                            view.isChecked());

                    if (view.getId() == R.id.checkBox) {
                        int sourcePosition = contactItems.indexOf(filteredContactItems.get(rowPosition));
                        if (view.isChecked())
                            checkedItems.set(sourcePosition, true);
                        else
                            checkedItems.set(sourcePosition, false);
                    }

                }
            });

            holder.checkBox.setTag(position);
            // The tag is set just before this call because setChecked fires the listener above,
            // which reads the tag.
            holder.checkBox.setChecked(checkedItems.get(
                    contactItems.indexOf(filteredContactItems.get(position))));

            convertView.setTag(R.id.checkBox, holder.checkBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind sets the text, image and visibility of the shared views, so a recycled row
        // carries nothing over from its previous contact.
        holder.userId.setText(filteredContactItems.get(position).getUserId());
        // A usingapp value of "false", in any case, gets the default image and an invite button in
        // place of the status. Any other value shows the status and loads the photo, unless the
        // URL is the string "null".
        if (filteredContactItems.get(position).getUsingapp()
                .equalsIgnoreCase("false")) {
            holder.name.setText(filteredContactItems.get(position).getName());
            holder.image.setImageResource(R.drawable.default_user_image);
            holder.btninvite.setVisibility(View.VISIBLE);
            holder.user_status.setVisibility(View.GONE);
        } else {
            if (filteredContactItems.get(position).getProfile_pic_url()
                    .equalsIgnoreCase("null")) {
                holder.image.setImageResource(R.drawable.default_user_image);
            } else {
                aQuery = new AQuery(context);
                aQuery.id(holder.image).image(
                        filteredContactItems.get(position).getProfile_pic_url());
            }
            holder.name.setText(filteredContactItems.get(position).getName());
            holder.btninvite.setVisibility(View.GONE);

            holder.user_status.setVisibility(View.VISIBLE);
            holder.user_status.setText(filteredContactItems.get(position)
                    .getStatus());

        }

        // Set again on every bind, before the setChecked at the end, so the listener fired by that
        // call updates the item at this position.
        holder.checkBox.setTag(position);
        // A null purpose leaves the checkbox visibility as the layout or the previous bind left
        // it.
        if (purpose != null) {
            if (purpose.equalsIgnoreCase(AppConstants.PURPOSE_ADD_CONTACT_TO_GROUP)) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
        }
        holder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Captures this bind's position and reads the filtered list only when the click
                // happens.
                showPopup(filteredContactItems.get(position));

            }
        });

        // The visible state comes from the item's own checked flag. Because this call fires the
        // listener, that flag is also written into checkedItems.
        holder.checkBox.setChecked(filteredContactItems.get(position)
                .isChecked());

        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView name, user_status;
        Button btninvite;
        CheckBox checkBox;
        TextView userId;

    }

    /**
     * Keeps contacts from the full list whose name contains the constraint, ignoring case, so "an"
     * keeps both "Anna" and "Dan". An empty constraint keeps every name, since any string contains
     * the empty string.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final ArrayList<ContactItem> list = contactItems;

            int count = list.size();
            final ArrayList<ContactItem> nlist = new ArrayList<ContactItem>(
                    count);

            String filterableString;

            for (int i = 0; i < count; i++) {
                ContactItem filterableContact = list.get(i);
                filterableString = filterableContact.getName();
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(filterableContact);

                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread and swaps in the matched list, which then drives getCount and
            // getView.
            filteredContactItems = (ArrayList<ContactItem>) results.values;
            notifyDataSetChanged();
        }

    }
}
