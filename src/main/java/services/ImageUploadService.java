/*
 * Uploads one file per intent to AppConstants.upload_media as a multipart POST and broadcasts the
 * server's reply. onHandleIntent reads the path from the "image_path" extra and takes the api and
 * push tokens from default shared preferences as headers. It sends the file as the "media" part
 * and, on status 200, reads the whole body as the reply. Caught failures also end with the
 * "media_upload_receiver" broadcast, carrying the failure JSON instead of a body.
 */
package services;

import Utils.AndroidMultipartEntitity;
import Utils.AppConstants;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageUploadService extends IntentService{
	String api_token;
	String push_token;
	Bitmap saveimage, profilePic;
	byte[] imageBytes;
	File fileToUpload;

	public ImageUploadService(){
		super("image upload");
	}

	
	@Override
	protected void onHandleIntent(Intent intent) {
		final String filePath = intent.getExtras().getString("image_path");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Missing preferences give empty strings, and those empty header values are still sent.
		api_token = preferences.getString("api_id", "");
		push_token = preferences.getString("remgistration_id", "");
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(AppConstants.upload_media);
		// the reply the receivers read when the upload fails
		String res = "{\"success\":false}";

		try {

			AndroidMultipartEntitity entity = new AndroidMultipartEntitity(
					new AndroidMultipartEntitity.ProgressListener() {

						@Override
						public void transferred(long num) {

						}
					});

			File sourceFile =new File(filePath);
			entity.addPart("media", new FileBody(sourceFile));
			httppost.addHeader("api-token", api_token);
			httppost.addHeader("push-token", push_token);
			httppost.setEntity(entity);

			// Making server call
			HttpResponse response = httpclient.execute(httppost);

			int statusCode = response.getStatusLine().getStatusCode();
			StringBuilder sb = null;
			// The body is read only on status 200. Any other status leaves sb null, so the failure
			// reply is broadcast.
			if (statusCode == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

				String sResponse;
				sb = new StringBuilder();

				// readLine drops line breaks, so a multi-line body reaches receivers joined into a
				// single line.
				while ((sResponse = reader.readLine()) != null) {
					sb = sb.append(sResponse);
				}
				reader.close();

				Log.e("","upload Img:"+sb);

			}
			if (sb != null) {
				res = sb.toString();
			}

		} catch (ClientProtocolException e) {
		} catch (IOException e) {

		} catch (NullPointerException e) {
		} finally {
			// A new client is made per intent, and shutdown runs whether execute succeeded or
			// threw, releasing its connections.
			httpclient.getConnectionManager().shutdown();
		}
		// This runs after the try/finally, so receivers get either the server body or the failure
		// JSON set above.
		Intent intent1 = new Intent("media_upload_receiver");
		intent1.putExtra("response", res);
		sendBroadcast(intent1);

	}



}
