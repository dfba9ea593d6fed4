/*
 * Runs the one-time-code step of registration. onCreate reads the phone number, dialing code,
 * expected code and push registration id from the fragment arguments, and creates one Volley queue
 * for this fragment. When "next" is pressed, verifyOTP posts the typed code. A success reply
 * stores the returned token and id in default shared preferences, and only then does verifyUser
 * fetch the profile with that stored token in a header. A successful profile fetch replaces this
 * screen with SetprofileFragment on the back stack, while "resend" puts the fragment tagged
 * "register" back in the container.
 */
package Fragments;

import Utils.AppConstants;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dravirex.freshimpro.R;
import com.dravirex.freshimpro.RegistrationActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Verify extends Fragment {
    /**
     * The code field; its text is read again on each "next" click, not cached.
     */
    EditText edtotp;

    /**
     * Preference keys shared by both requests. API_TOKEN's key string differs from the "api_token"
     * JSON field whose value it stores.
     */
    public static final String ID = "id";
    public static final String API_TOKEN = "api_id";

    /**
     * All four stay null when the fragment has no arguments. verificationcode is overwritten by
     * the typed text before every request.
     */
    String phone_number, code, verificationcode,regid;

    /** Shared Preferences */
    private SharedPreferences preferences;
    /**
     * Taken once in onCreateView and reused by both response handlers; each write batch ends in a
     * synchronous commit.
     */
    private SharedPreferences.Editor editor;
    /** One queue for this screen's requests, stopped in onDestroy. */
    private RequestQueue queue;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before anything else in onCreate; the resend handler sets it back to false.
        RegistrationActivity.isFromCountrylist=true;

        super.onCreate(savedInstanceState);
        queue = Volley.newRequestQueue(getActivity());

        // Keeps the keyboard hidden by default for the window; onCreateView then explicitly shows
        // it for the code field.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Without arguments the fields stay null, and getParams would send "nullnull" as the
        // username, since Java string concatenation turns null into "null".
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            phone_number = bundle.getString("phone");
            code = bundle.getString("code");
            verificationcode=bundle.getString("verificationcode");
            regid = bundle.getString("regid");

        }
    }

    /**
     * A public no-argument constructor lets the framework re-create the fragment; data travels
     * only through setArguments.
     */
    public Verify() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify, container, false);

        // Preferences are bound here rather than in onCreate; the request handlers use them, and
        // they can only run after a button in this view is clicked.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        Button btnresend = (Button) view.findViewById(R.id.btnresend);
        edtotp = (EditText) view.findViewById(R.id.edtotp);
        Button btnnext = (Button) view.findViewById(R.id.btnnext);

        // Focusing first gives showSoftInput a target that has focus.
        edtotp.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(edtotp, 0);

        btnresend.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // The "register" instance is looked up before popping, and that same instance is
                // placed back in the container under the same tag.
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("register");
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.popBackStack();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.framelyt, fragment, "register");
                fragmentTransaction.commit();
                // Clears the flag that onCreate set.
                RegistrationActivity.isFromCountrylist=false;

            }
        });

        btnnext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The typed code replaces the one from the arguments, so getParams sends what the
                // user entered; an empty field sends an empty string.
                verificationcode = edtotp.getText().toString();
                verifyOTP();
            }
        });

        return view;
    }

    /**
     * Modal and not cancelable, so only "Ok" closes it; it is shown only from the error listener
     * of verifyOTP.
     */
    private void showWrongVerificationcode() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle("Wrong verification code");

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * method is used to verify otp and authenticate mobile number
     */
    private void verifyOTP() {

        // The spinner stays up until a response or error handler dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading data... Please wait ");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        // Volley calls getParams when the request is sent, so it sees the field values at that
        // time.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConstants.hostUrl_Verify_OTP,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject reader = new JSONObject(response);
                            // The server's exact success text is matched, ignoring case. Any other
                            // message stores nothing, skips the profile fetch and only dismisses
                            // the spinner below. A missing key throws JSONException and shows the
                            // failure toast.
                            if (reader.getString("message").equalsIgnoreCase("Successfuly authenticated")) {
                                String api_token = reader.getString("api_token");
                                String id = reader.getString("id");
                                // This commit must finish before verifyUser, because its
                                // getHeaders reads API_TOKEN back from preferences.
                                editor.putString(API_TOKEN, api_token);
                                editor.putString(ID, id);
                                editor.putString("phone_number", phone_number);
                                editor.commit();

                                // This spinner is closed before verifyUser opens its own; the
                                // dismiss after the try block then runs again on the same dialog.
                                progressDialog.dismiss();
                                verifyUser();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Authentication Failed", Toast.LENGTH_LONG).show();
                        }
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports transport failures and non-2xx statuses here, and every one of
                // them is shown as a wrong code.
                showWrongVerificationcode();
                progressDialog.dismiss();
            }
        }){
            /**
             * Pass verification parameters to App Server
             * @return
             */
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // The dialing code and number are joined with no separator, e.g. code "44" and
                // number "7700900123" give "447700900123".
                params.put("username", code + phone_number);
                params.put("verification_code", verificationcode);
                params.put("push_token", regid);

                return params;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * fetch the user profile and open the profile setup screen on success
     */
    private void verifyUser()
    {
        // A separate spinner for the profile request; this handler closes it on every path.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading data... Please wait ");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        // A GET with no body; authentication travels only in the headers built below.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                AppConstants.hostUrl_Verify_Profile, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject reader = new JSONObject(response);
                    // getBoolean throws JSONException when "success" is missing or not a boolean,
                    // and that ends in the failure toast.
                    Boolean checkresult = reader.getBoolean("success");
                    if (checkresult) {

                        // The server's phone is saved under "phone", apart from the "phone_number"
                        // entry written after verification.
                        editor.putString("phone", reader.getString("phone"));
                        editor.commit();

                        Bundle bundle = new Bundle();
                        bundle.putString("regid", regid);
                        // Read back from preferences, so this is the token committed in verifyOTP,
                        // or "" if none is stored.
                        bundle.putString("api_token",preferences.getString(API_TOKEN, ""));

                        Fragment setprofilefrag = new SetprofileFragment();
                        setprofilefrag.setArguments(bundle);

                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        // Added to the back stack, so Back returns to this screen.
                        fragmentTransaction.replace(R.id.framelyt, setprofilefrag);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        progressDialog.dismiss();

                    } else {
                        // The server answered but reported failure.
                        Toast.makeText(getActivity(), "Authentication Failed", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Authentication Failed", Toast.LENGTH_LONG).show();
                }
                // A final dismiss covers the JSONException path, which has no dismiss of its own.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is logged through VolleyLog before the user sees the toast.
                VolleyLog.d("Error: " + error.getMessage());
                Toast.makeText(getActivity(), "Authentication Failed", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The header names use hyphens; the token comes from preferences and the push id
                // comes from the arguments.
                params.put("api-token", preferences.getString(API_TOKEN, ""));
                params.put("push-token", regid);

                return params;
            }

        };
        queue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate, together with this fragment's lifecycle.
        queue.stop();
    }
}
