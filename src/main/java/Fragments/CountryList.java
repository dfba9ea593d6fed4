package Fragments;

import Model.Countrydata;

import adapters.Countryadapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dravirex.freshimpro.R;

import java.util.ArrayList;

/**
 * The countries (name and dialling code) to pick from, with a search field; a tap saves the code
 * and goes back to the register fragment (see Countryadapter).
 */
public class CountryList extends Fragment implements TextWatcher {
    Countryadapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_countrylist, container, false);

        ArrayList<Countrydata> countries = new ArrayList<Countrydata>();
        for (String country : getResources().getStringArray(R.array.countries)) {
            String[] nameAndCode = country.split(",");
            countries.add(new Countrydata(nameAndCode[0], nameAndCode[1]));
        }
        adapter = new Countryadapter(getActivity(), R.layout.countrylist, countries);
        ((ListView) view.findViewById(R.id.lstcountry)).setAdapter(adapter);
        ((EditText) view.findViewById(R.id.edtsearch)).addTextChangedListener(this);

        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // back to all countries; the filter narrows them again
        adapter.resetData();
        adapter.getFilter().filter(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
