/*
 * A background HTTP POST helper. onPreExecute resets the status and shows an optional progress
 * bar. doInBackground posts an empty JSON object to the link given at construction and stores the
 * reply body in stringJsoner, and onPostExecute hides the bar. Subclasses override onPostExecute
 * to read stringJsoner, which stays an empty string if the request failed before a body was read.
 */
package com.sg.r27b.lapeyre.loginPro;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PostJsonClass extends AsyncTask<String, Void, HttpResponse> {
	public Context mContext;
	protected String stringJsoner="";
	String link;
	public static int DOWNLOAD_ERROR=0, DOWNLOAD_SUCCES=1, NOCONNECTION_ERROR=2;
	public Boolean isProduit=false;
	public int downloadStatus;
	/**
	 * May be null, in which case no visibility changes are made; LoginPro passes null.
	 */
	private final ProgressBar progressBar;
	public PostJsonClass(Context context, String l,ProgressBar progressBar){
		this.mContext=context;
		this.link=l;
		this.progressBar=progressBar;
	}
        @Override
        protected void onPreExecute() {
        	// Reset at the start of each run, and set to DOWNLOAD_ERROR by any exception in
        	// doInBackground.
        	downloadStatus=DOWNLOAD_SUCCES;
                if(progressBar!=null){
                	progressBar.setVisibility(View.VISIBLE);
                }
                super.onPreExecute();
        }
        @Override
        protected HttpResponse doInBackground(String... params) {
               
                JSONObject jsonObject = new JSONObject();
                HttpResponse response = null;
                HttpPost httpPost = new HttpPost(link);
                try {
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        // The body is always the empty object "{}"; any request data must already
                        // be in the link, as LoginPro puts it in the query string.
                        StringEntity stringEntity = new StringEntity(jsonObject.toString());
                        stringEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                        httpPost.setEntity(stringEntity);
                        
                        HttpParams httpParams = httpClient.getParams();
            			//Set the timeout in milliseconds until a connection is established
            			//The default value is zero, that means the timeout is not used.
            			int timeoutConnection = 10000;
            			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
            			//Set the default socket timeout (SO_TIMEOUT) 
            			//in milliseconds which is the timeout for waiting for data.
            			int timeoutSocket = 10000;
            			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
            			if (httpClient != null) {
            				response = httpClient.execute(httpPost);
            				HttpEntity enty = response.getEntity();
            				// Reads the whole reply body into a string, using the entity's
            				// declared charset or the HttpClient default when none is given.
            				stringJsoner = EntityUtils.toString(enty);
            			}
                        // The client's stored credentials and cookies are cleared once the reply
                        // has been read.
                        httpClient.getCredentialsProvider().clear();
                        httpClient.getCookieStore().clear();
                       
                }catch (ClientProtocolException e) {
                        downloadStatus=DOWNLOAD_ERROR;
                        e.printStackTrace();
                }catch (IOException e) {
                        downloadStatus=DOWNLOAD_ERROR;
                        e.printStackTrace();
                }catch(Exception e) {
                        downloadStatus=DOWNLOAD_ERROR;
                        e.printStackTrace();
                }
                // Null when execute threw before returning; callers should check stringJsoner or
                // downloadStatus rather than rely on this value.
                return response;
        }
        @Override
        protected void onPostExecute(HttpResponse result) {
            // Subclasses that override this without calling super leave the bar as it is.
            if(progressBar!=null){
            	progressBar.setVisibility(View.GONE);
            }
        }
}
