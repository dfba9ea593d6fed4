/*
 * Renders ListViewItem entries as rows with a title, an optional subtitle, an optional footer and
 * an optional checkbox, and shows a divider only on header items. getView reuses rows through a
 * ViewHolder and sets the visibility of every optional view on each bind, reading everything from
 * listViewItems. The nested ValueFilter keeps items whose titles contain the search text and, on
 * publish, replaces listViewItems. getFilter returns null.
 */
package adapters;

import Model.ListViewItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dravirex.freshimpro.R;

import java.util.ArrayList;

public class CustomListViewAdapter extends BaseAdapter implements Filterable {
    Context context;
    ArrayList<ListViewItem> listViewItems;
    LayoutInflater inflater;
    ArrayList<String> mStringFilterList;
    ValueFilter filter;

    /**
     * Keeps a reference to the caller's list; with this constructor mStringFilterList stays null.
     */
    public CustomListViewAdapter(Context context,
                                 ArrayList<ListViewItem> listViewItems) {
        super();
        this.listViewItems = listViewItems;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        getFilter();
    }

    /**
     * Also stores mStringFilterList, whose size bounds the ValueFilter's loop and whose list is
     * returned for an empty search.
     */
    public CustomListViewAdapter(Context context, ArrayList<String> mStringFilterList,
                                 ArrayList<ListViewItem> listViewItems) {

        this.listViewItems = listViewItems;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mStringFilterList = mStringFilterList;
        getFilter();
    }

    @Override
    public int getCount() {
        return listViewItems.size();
    }

    @Override
    public ListViewItem getItem(int position) {
        return listViewItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Both branches inflate the same list_item layout and find the same five views, so a
        // recycled row fits either a header or a plain item. The difference between the two kinds
        // is applied in the binding below.
        if (convertView == null) {
            holder = new ViewHolder();
            if (listViewItems.get(position).isHeader()) {

                convertView = inflater.inflate(R.layout.list_item, parent,
                        false);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.sub_title = (TextView) convertView
                        .findViewById(R.id.sub_title);
                holder.footer = (TextView) convertView.findViewById(R.id.footer);

                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.checkBox);
                holder.divider = (TextView) convertView
                        .findViewById(R.id.textView);
            } else {

                convertView = inflater.inflate(R.layout.list_item, parent,
                        false);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.sub_title = (TextView) convertView
                        .findViewById(R.id.sub_title);
                holder.footer = (TextView) convertView.findViewById(R.id.footer);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.checkBox);
                holder.divider = (TextView) convertView
                        .findViewById(R.id.textView);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Header items show the divider and plain items hide it; the remaining views are bound the
        // same way for both kinds.
        if (listViewItems.get(position).isHeader()) {
            holder.divider.setVisibility(View.VISIBLE);

            holder.title.setText(listViewItems.get(position).getTitle());

            // A null subtitle uses GONE so it takes no space, and a recycled row does not show the
            // previous item's subtitle.
            if (listViewItems.get(position).getSubTitle() != null) {
                holder.sub_title.setVisibility(View.VISIBLE);
                holder.sub_title.setText(listViewItems.get(position)
                        .getSubTitle());
            } else {
                holder.sub_title.setVisibility(View.GONE);
            }

            // The checkbox appears only when the item enables it, and it then shows isChecked. A
            // hidden checkbox keeps whatever checked state it had.
            if (listViewItems.get(position).isCheckBoxEnabled()) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(listViewItems.get(position)
                        .isChecked());
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // A null footer is hidden the same way as a null subtitle.
            if (listViewItems.get(position).getFooter() != null) {
                holder.footer.setVisibility(View.VISIBLE);
                holder.footer.setText(listViewItems.get(position).getFooter());
            } else {
                holder.footer.setVisibility(View.GONE);
            }

        } else {
            holder.divider.setVisibility(View.GONE);
            holder.title.setText(listViewItems.get(position).getTitle());

            if (listViewItems.get(position).getSubTitle() != null) {
                holder.sub_title.setVisibility(View.VISIBLE);
                holder.sub_title.setText(listViewItems.get(position)
                        .getSubTitle());
            } else {
                holder.sub_title.setVisibility(View.GONE);
            }
            if (listViewItems.get(position).isCheckBoxEnabled()) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(listViewItems.get(position)
                        .isChecked());
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            if (listViewItems.get(position).getFooter() != null) {
                holder.footer.setVisibility(View.VISIBLE);
                holder.footer.setText(listViewItems.get(position).getFooter());
            } else {
                holder.footer.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public Filter getFilter() {
        // Returns null, so the constructors' calls here leave the filter field unset, and callers
        // asking for a filter get null.
        return null;

    }

    private class ValueFilter extends Filter {

        // Invoked in a worker thread to filter the data according to the
        // constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A non-empty constraint keeps items whose title contains it, with case counting: "Mo"
            // matches "Monday" but "mo" does not. The loop runs over indexes up to the size of
            // mStringFilterList and reads listViewItems at each index. A null or empty constraint
            // returns mStringFilterList with its size as the count.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<ListViewItem> filterListViewItems = new ArrayList<ListViewItem>();

                for (int i = 0; i < mStringFilterList.size(); i++) {
                    if (listViewItems.get(i).getTitle().contains(constraint)) {
                        filterListViewItems.add(listViewItems.get(i));
                    }
                }

                results.count = filterListViewItems.size();
                results.values = filterListViewItems;

            } else {
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;

            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread and replaces listViewItems with the published list, which
            // getCount and getView read from then on.
            listViewItems = (ArrayList<ListViewItem>) results.values;
            notifyDataSetChanged();

        }

    }

    /**
     * Views found once per inflated row and reused on each later bind of that row.
     */
    class ViewHolder {
        private TextView footer;
        private TextView header;
        private TextView title;
        private TextView sub_title;
        private TextView divider;

        private CheckBox checkBox;
    }

}
