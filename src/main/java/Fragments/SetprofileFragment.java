/*
 * Collects a display name and an optional photo. It sends them to the server with the "api-token"
 * and "push-token" headers, whose values come from the fragment arguments "api_token" and "regid".
 * A picked image is decoded into the static profilePic, which other screens read and which each
 * onCreate resets to null. On next, purpose "toCreateGroup" passes only the name on to
 * AddGroupContactActivity. Otherwise changeName posts the name first, starts ImageUploadTask only
 * from that request's response and only if a photo is set, and opens HomeActivity last. Both
 * forward paths finish the hosting activity after starting the next one.
 */
package Fragments;

import Utils.AppConstants;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dravirex.freshimpro.AddGroupContactActivity;
import com.dravirex.freshimpro.HomeActivity;
import com.dravirex.freshimpro.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The last sign-up screen: name and an optional photo; next saves them on the App Server and
 * opens HomeActivity. With the argument "purpose" = "toCreateGroup" (CreateNewGroupActivity) the
 * name and photo are a new group's, and next goes on to AddGroupContactActivity.
 */
public class SetprofileFragment extends Fragment {
    /**
     * The picked photo; ContactListActivity uploads it as the group photo.
     */
    public static Bitmap profilePic;

    /**
     * This request code ties the picker's result back to the check in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;

    /**
     * Both stay null when the fragment has no arguments.
     */
    String regid, api_token;
    EditText edtname;
    ImageView imgprofile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the static value keeps a photo from an earlier screen from being uploaded or
        // reused here.
        profilePic = null;
        if (getArguments() != null) {
            regid = getArguments().getString("regid");
            api_token = getArguments().getString("api_token");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setprofile, container, false);

        edtname = (EditText) view.findViewById(R.id.edtname);
        imgprofile = (ImageView) view.findViewById(R.id.imgprofile);
        Button btnnext = (Button) view.findViewById(R.id.btnnext);

        imgprofile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        btnnext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Comparing from the literal side sends a missing "purpose" down the profile
                // branch.
                if ("toCreateGroup".equals(getArguments().getString("purpose"))) {
                    Intent intent = new Intent(getActivity(), AddGroupContactActivity.class);
                    intent.putExtra("groupname", edtname.getText().toString());
                    // Only the name travels in the intent; a picked photo stays in the static
                    // profilePic.
                    openAndClose(intent);
                } else {
                    changeName();
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, an empty result or another request code leaves the current photo as it
        // is.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            try {
                // decodeStream returns null for data it can't decode, which clears both profilePic
                // and the image view.
                profilePic = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(data.getData()));
                imgprofile.setImageBitmap(profilePic);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * starts the next screen and closes this one
     */
    private void openAndClose(Intent intent) {
        // Finishing after the start means Back from the next screen doesn't come back here.
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * saves the name, then the photo if one was picked, then opens the home screen
     */
    private void changeName() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading data... Please wait ");
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        RequestQueue queue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConstants.hostUrl_Change_name,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply body is never inspected, so any response counts as saved.
                        progressDialog.dismiss();
                        if (profilePic != null) {
                            // The photo upload starts only once the name request has answered.
                            new ImageUploadTask().execute();
                        } else {
                            openAndClose(new Intent(getActivity(), HomeActivity.class));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the dialog closes and the user stays on this screen; nothing retries.
                VolleyLog.d("Error: " + error.getMessage());
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the body, so the text is read at send
                // time.
                params.put("name", edtname.getText().toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("api-token", api_token);
                params.put("push-token", regid);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Uploads the picked photo as multipart form data off the main thread, then opens the home
     * screen.
     */
    class ImageUploadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The bitmap is re-encoded as JPEG at quality 100 into memory before the upload.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                profilePic.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost postRequest = new HttpPost(AppConstants.hostUrl_Update_profile_photo);
                postRequest.addHeader("api-token", api_token);
                postRequest.addHeader("push-token", regid);

                // BROWSER_COMPATIBLE mode writes the parts the way a browser form upload would.
                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity.addPart("photo", new ByteArrayBody(baos.toByteArray(), "profile.jpg"));
                postRequest.setEntity(reqEntity);

                // The server's reply is ignored. Any exception is only printed, so onPostExecute
                // still opens the home screen after a failed upload.
                httpClient.execute(postRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This runs on the main thread once doInBackground has returned, whether the upload
            // worked or not.
            openAndClose(new Intent(getActivity(), HomeActivity.class));
        }
    }
}
