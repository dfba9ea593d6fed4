/*
 * Shows a searchable list of countries with their names and codes, and records the one the user
 * taps. Rows display the `data` list. The Countryfilter builds prefix matches from `searcheddata`,
 * the list given to the constructor, and publishing a result points `data` at those matches, so
 * filtering and resetData only swap which list is shown. Tapping a row stores the country code in
 * the default SharedPreferences under "selectedcountrycode" and then calls getRegisterFrag if the
 * context is a RegistrationActivity.
 */
package adapters;

import Fragments.CountryList;

import Model.Countrydata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravirex.freshimpro.R;
import com.dravirex.freshimpro.RegistrationActivity;

import java.util.ArrayList;

public class Countryadapter extends ArrayAdapter<Countrydata> implements
        Filterable {

    Context context;
    int layoutResourceId;
    /**
     * The list currently shown; filter results replace it and resetData restores it.
     */
    ArrayList<Countrydata> data;
    private Countryfilter countryFilter;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * The unfiltered list. The filter always searches this one, so a new search starts from every
     * country rather than from the previous result.
     */
    ArrayList<Countrydata> searcheddata;

    public Countryadapter(Context context, int layoutResourceId,
                          ArrayList<Countrydata> data) {
        // getCount, getItem and getView read the `data` field rather than the list handed to
        // ArrayAdapter, so reassigning `data` changes what is shown.
        super(context, R.layout.countrylist, data);
        this.context = context;
        this.data = data;
        this.searcheddata = data;
        this.layoutResourceId = layoutResourceId;

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Countrydata getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so it depends on how Countrydata defines hashCode.
        return data.get(position).hashCode();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        CountryHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.countrylist, parent, false);

            holder = new CountryHolder();

            holder.txtVwCountryName = (TextView) row
                    .findViewById(R.id.txtcountryname);
            holder.txtVwCountryCode = (TextView) row
                    .findViewById(R.id.txtcountrycode);

            holder.countryllyt = (RelativeLayout) row
                    .findViewById(R.id.countryllyt);

            row.setTag(holder);
        } else {
            holder = (CountryHolder) row.getTag();
        }

        // Declared final so the click listener below can capture this row's country.
        final Countrydata country = data.get(position);

        holder.txtVwCountryName.setText(country.getCountryName());
        holder.txtVwCountryCode.setText(country.getCountryCode());

        holder.txtVwCountryName.setTag(position);
        holder.txtVwCountryCode.setTag(position);
        holder.countryllyt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // commit writes synchronously, so the code is saved before switchFragment runs.
                preferences = PreferenceManager
                        .getDefaultSharedPreferences(context);
                editor = preferences.edit();
                editor.putString("selectedcountrycode", country.getCountryCode());
                editor.commit();
                Fragment newFragment = new CountryList();

                if (newFragment != null)
                    switchFragment(newFragment);

            }
        });
        return row;
    }

    public void resetData() {
        // Points `data` back at the full list. The view does not redraw until notifyDataSetChanged
        // is called.
        data = searcheddata;
    }

    public static class CountryHolder {
        TextView txtVwCountryName;
        TextView txtVwCountryCode;

        RelativeLayout countryllyt;
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and reused after that.
        if (countryFilter == null) {
            countryFilter = new Countryfilter();
        }

        return countryFilter;
    }

    private class Countryfilter extends Filter {

        @SuppressLint("DefaultLocale")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // Upper-cased prefix match on the country name, run against the full list.
            // For example, "in" keeps "India" and "Indonesia" but not "Spain". An empty constraint
            // brings back the full list.
            if ((constraint != null) && (constraint.length() != 0)) {
                ArrayList<Countrydata> ndata = new ArrayList<Countrydata>();
                Countrydata d;
                for (int i = 0; i < searcheddata.size(); i++) {
                    d = searcheddata.get(i);
                    if (d.getCountryName().toUpperCase()
                            .startsWith(constraint.toString().toUpperCase())) {
                        ndata.add(d);
                    }
                }
                results.values = ndata;
                results.count = ndata.size();
            } else {
                results.values = searcheddata;
                results.count = searcheddata.size();
            }

            return results;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Both branches show the published list; an empty match also shows a "No Country
            // matched" toast.
            if (results.count == 0) {
                data = (ArrayList<Countrydata>) results.values;
                notifyDataSetChanged();
                Toast.makeText(getContext(), "No Country matched",
                        Toast.LENGTH_LONG).show();
            } else {
                data = (ArrayList<Countrydata>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    private void switchFragment(Fragment newFragment) {
        // With no context, or a context that is not a RegistrationActivity, a tap only saves the
        // code.
        if (this.context == null)
            return;

        if (this.context instanceof RegistrationActivity) {
            RegistrationActivity registrationActivity = (RegistrationActivity) this.context;
            registrationActivity.getRegisterFrag();
        }

    }
}
