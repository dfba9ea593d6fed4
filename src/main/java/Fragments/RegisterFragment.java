/*
 * Builds the first sign-up step: the user's phone number under a dialling code, which this
 * fragment then registers with the server before moving to verification. The dialling code is read
 * from default shared preferences under "selectedcountrycode" each time the view is built, so it
 * shows whatever value is stored at that moment. Tapping the code swaps in CountryList in the same
 * container. The next button runs register, whose Volley callbacks come back on the main thread to
 * close the progress dialog and then either open Verify or show a failure toast.
 */
package Fragments;

import Utils.AppConstants;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dravirex.freshimpro.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first sign-up screen: dialling code (tap it to pick a country) and phone number; next
 * registers code + phone and opens Verify.
 */
public class RegisterFragment extends Fragment {
    EditText edtphone;

    /**
     * The dialling code goes into both the request body and the Verify arguments, so the two
     * always agree for one request.
     */
    String code;

    private SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to "+91" when no code has been stored yet.
        code = preferences.getString("selectedcountrycode", "+91");

        TextView txtcode = (TextView) view.findViewById(R.id.txtcode);
        edtphone = (EditText) view.findViewById(R.id.edtphone);
        Button btnnext = (Button) view.findViewById(R.id.btnnext);
        txtcode.setText(code);

        txtcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the move to Verify, this replace adds no back-stack entry.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.framelyt, new CountryList()).commit();
            }
        });

        btnnext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is passed exactly as typed; an empty field still sends a request, and
                // the username is then just the dialling code.
                register(edtphone.getText().toString());
            }
        });

        return view;
    }

    /**
     * registers code + phone with the App Server and opens Verify with the code it sends back
     */
    private void register(final String phone) {
        // The dialog opens before the request is queued, and each of the two listeners closes it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading data... Please wait ");
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        // Each call builds a fresh request queue rather than sharing one.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConstants.hostUrl_Register,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject reader = new JSONObject(response);
                            // A reply with "success" false closes the dialog and leaves the user
                            // here with no message; a missing key throws JSONException, which is
                            // only printed.
                            if (reader.getBoolean("success")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("phone", phone);
                                bundle.putString("code", code);
                                bundle.putString("verificationcode", reader.getString("verification_code"));
                                // The key "remgistration_id" is read as it stands, with "" when
                                // nothing is stored under it.
                                bundle.putString("regid", preferences.getString("remgistration_id", ""));

                                Fragment verify = new Verify();
                                verify.setArguments(bundle);

                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.framelyt, verify);
                                // The back-stack entry lets Back return from Verify to this
                                // screen.
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Registration failed", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley sends this as a form field; for example, code "+91" and phone
                // "9876543210" give username "+919876543210".
                params.put("username", code + phone);
                return params;
            }
        };
        queue.add(stringRequest);
    }
}
