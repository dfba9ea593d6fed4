/*
 * Shows help entries using a shared list-row layout. Titles set the row count, and a subtitle
 * appears only where the matching entry exists and isn't null. The layout's footer and check box
 * are always hidden here.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravirex.freshimpro.R;

/**
 * A row per title, with its subtitle under it when the subtitle isn't null.
 */
public class HelpListAdapter extends BaseAdapter {
    Context context;
    String[] titles;
    String[] subTitles;
    LayoutInflater inflater;

    public HelpListAdapter(Context context, String[] titles, String[] subTitles) {
        this.context = context;
        this.titles = titles;
        this.subTitles = subTitles;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Only titles decides how many rows there are; subTitles may be shorter.
        return titles.length;
    }

    @Override
    public String getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled row views are reused, so every child view is set again below for each position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(titles[position]);
        TextView subTitle = (TextView) convertView.findViewById(R.id.sub_title);
        // For example, with 3 titles and 2 subtitles, row 2 gets null and hides its subtitle
        // instead of reading past the array.
        String text = position < subTitles.length ? subTitles[position] : null;
        subTitle.setVisibility(text != null ? View.VISIBLE : View.GONE);
        subTitle.setText(text);
        // The row layout is shared with other lists, so the parts this list doesn't use are hidden
        // on every bind.
        convertView.findViewById(R.id.footer).setVisibility(View.GONE);
        convertView.findViewById(R.id.checkBox).setVisibility(View.GONE);
        return convertView;
    }
}
