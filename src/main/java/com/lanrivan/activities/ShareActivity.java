/*
 * Lets the user share an order message about the current restaurant through Facebook, the Twitter
 * app or e-mail. onCreate builds the message from NeveraRojaApplication.restaurante, hands it to
 * the Facebook login button and wires the Twitter and e-mail buttons, whose click handlers rebuild
 * the text at click time. Facebook results come back through onActivityResult, which forwards them
 * to the same Facebook object the button was given. Two AsyncTasks either post a status with
 * stored OAuth credentials or fetch a request token and open a web view for Twitter sign-in,
 * reporting the outcome with a toast on the UI thread.
 */
package com.lanrivan.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datos.Constantes;
import com.lanrivan.fb.Facebook;
import com.lanrivan.fb.LoginButton;
import com.lanrivan.fb.SessionStore;
import com.lanrivan.util.TwitterUtil;

import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class ShareActivity extends MainActivity  {

	private LoginButton mLoginButton;
    private Facebook mFacebook;
    private Twitter twitter;
    private RequestToken requestToken;
    /**
     * Share text used by the Facebook button and the e-mail intent; it starts as the generic text
     * and becomes pedir_comida + restaurant name + desde when a non-empty name exists.
     */
    private String message;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share);
        
        TextView tvTitulo = (TextView) findViewById(R.id.textView2);
        tvTitulo.setTypeface(NeveraRojaApplication.tfAdelleBasic);
        
        mLoginButton = (LoginButton) findViewById(R.id.buttonFacebook);
        mFacebook = new Facebook(getString(R.string.app_id));
        // Restores a saved Facebook session into mFacebook before the button is initialised with
        // it, so an existing login can be reused.
        SessionStore.restore(mFacebook, this);
        message = getString(R.string.texto_generico);
        
        // The name is used only when restaurante and its name are non-null and the name is not
        // empty; otherwise the generic text stays.
        if (NeveraRojaApplication.restaurante!=null &&
				NeveraRojaApplication.restaurante.getNombre()!=null &&
				!NeveraRojaApplication.restaurante.getNombre().equals("") ) {
        	message = getString(R.string.pedir_comida) + NeveraRojaApplication.restaurante.getNombre() + getString(R.string.desde);
        }
        
        mLoginButton.init(this, mFacebook, new String[] {
				"publish_stream", "read_stream" }, message); 
		
        // The Twitter button is shown only when the Twitter app package is present, because
        // tweetViaNativeApp launches that app directly.
        boolean appInstalled = isAppInstalled("com.twitter.android");
        if (appInstalled){
        	findViewById(R.id.buttonTwitter).setVisibility(View.VISIBLE);
        }
        else{
        	findViewById(R.id.buttonTwitter).setVisibility(View.GONE);	
        }
        findViewById(R.id.buttonTwitter).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tweetViaNativeApp();
			}
		});
        
        
        findViewById(R.id.buttonShareEmail).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.setType("message/rfc822");
					// A single empty address leaves the recipient for the user to fill in.
					i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
					i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.asunto_email));
					// Rebuilt at click time from the current restaurant, so a restaurant set after
					// onCreate is still reflected in the e-mail body.
					if (NeveraRojaApplication.restaurante!=null &&
							NeveraRojaApplication.restaurante.getNombre()!=null &&
							!NeveraRojaApplication.restaurante.getNombre().equals("") ) {
						        	message = getString(R.string.pedir_comida) + NeveraRojaApplication.restaurante.getNombre() + getString(R.string.desde);
					}
					i.putExtra(android.content.Intent.EXTRA_TEXT   , 
							message);
					// The chooser lets the user pick a mail app; if no activity can handle the
					// intent, the catch shows error_correo instead of crashing.
					startActivity(Intent.createChooser(i, getString(R.string.enviar_correo)));
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(ShareActivity.this, getString(R.string.error_correo), 
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
	 * the next line means it exists and the method returns true; the exception gives false.
	 */
	private boolean isAppInstalled(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        
        try {
                pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            }
            catch (PackageManager.NameNotFoundException e) {
               app_installed = false;
            }
        return app_installed;
    }
        
    protected void onResume(){
        super.onResume();
    }
	
    /**
     * Shares the order message through the installed Twitter app using an ACTION_SEND intent.
     */
    public void tweetViaNativeApp() {
    	
    	String msg = getString(R.string.pedir_comida) + 
    			NeveraRojaApplication.restaurante.getNombre() + getString(R.string.desde);
    	
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");

        // Create intent using ACTION_SEND and a normal text message
        share.putExtra(Intent.EXTRA_SUBJECT, msg);
        share.putExtra(Intent.EXTRA_TEXT, msg);
        

        // found both marks the match and ends the loop, so only the first matching activity is
        // launched; if none matches, the method returns without starting anything.
        boolean found = false;

        // Look for Twitter application
        // First get a list of all the apps which filter for "text/plain" data
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(
                share, 0);

        // Next iterate through all these apps looking for Twitter
        for (int i = 0; i < resInfoList.size() && !found; i++) {
            // check for Twitter
            ResolveInfo resInfo = resInfoList.get(i);

            // Matches when either the activity class name or its package contains
            // com.twitter.android, compared in lower case.
            if (resInfo.activityInfo.name.toLowerCase().contains("com.twitter.android") ||
                resInfo.activityInfo.packageName.toLowerCase().contains("com.twitter.android")) 
            
            {
                found = true;
                // An explicit component opens that Twitter activity directly, skipping the system
                // chooser.
                ComponentName name = new ComponentName(resInfo.activityInfo.applicationInfo.packageName, resInfo.activityInfo.name);
                share.addCategory(Intent.CATEGORY_LAUNCHER);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                share.setComponent(name);
                // We found twitter so let's break out of the loop
                startActivity(share);
            }
        }

    }
    
    /**
     * Posts the restaurant message through TwitterUpdateStatusTask when a non-empty restaurant
     * name exists; otherwise it only shows a toast and nothing is sent.
     */
    public void tweet() {
    	if (NeveraRojaApplication.restaurante!=null &&
    				NeveraRojaApplication.restaurante.getNombre()!=null &&
    				!NeveraRojaApplication.restaurante.getNombre().equals("") ) {
			    	String msg = getString(R.string.pedir_comida) + 
			    			NeveraRojaApplication.restaurante.getNombre() + getString(R.string.desde);
					new TwitterUpdateStatusTask().execute(msg);
		}
		else {
			Toast.makeText(getApplicationContext(), "Please enter a status",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Posts a status in the background with the OAuth token pair saved in default
	 * SharedPreferences and shows tweet_enviado or tweet_enviado_error depending on the Boolean
	 * result.
	 */
	public class TwitterUpdateStatusTask extends AsyncTask<String, String, Boolean> {
        
		@Override
		protected void onPostExecute(Boolean result){
			if (result) {
        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.tweet_enviado),
        				Toast.LENGTH_SHORT).show();
        	} else {
        		Toast.makeText(getApplicationContext(),  getResources().getString(R.string.tweet_enviado_error),
        				Toast.LENGTH_SHORT).show();
        	}
		}

		protected Boolean doInBackground(String... arg0) {
			 try {
				 SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		         String access_token = sharedPreferences.getString(Constantes.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
		         String access_token_secret = sharedPreferences.getString( Constantes.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");
				 // Both token and secret must be non-empty; with the empty default from getString
				 // the method falls through to return false without contacting Twitter.
				 if ( access_token != null && access_token.length()>0 && access_token_secret != null && access_token_secret.length()>0){
					 AccessToken accessToken = new AccessToken(access_token, access_token_secret);
		         
		         TwitterFactory factory = TwitterUtil.getInstance().getTwitterFactory();
		         Twitter twitter = factory.getInstance(accessToken);
		         // Only the first vararg is posted; tweet passes exactly one message.
		         twitter.updateStatus(arg0[0]);
				 return true;
				 }
		         
		      } catch (TwitterException e) {
		              // A TwitterException is logged and turned into false, so the user sees the
		              // error toast.
		              e.printStackTrace();
		      }
			 return false;
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded so the Facebook object can complete an authorisation
        // started from the login button.
        mFacebook.authorizeCallback(requestCode, resultCode, data);
    }

	/**
	 * Fetches a Twitter request token off the UI thread, then opens Webview4TwitterActivity with
	 * its authentication URL under the "url" extra; a null token shows the error toast instead.
	 */
	class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken> {

	        @Override
	        protected void onPostExecute(RequestToken requestToken) {
	                if (requestToken != null) {

	                	Intent intent = new Intent(ShareActivity.this, Webview4TwitterActivity.class);
	                	intent.putExtra("url", requestToken.getAuthenticationURL());

						startActivity(intent);
	                }else{
	     				Toast.makeText(getApplicationContext(), 
	     						getResources().getString(R.string.tweet_enviado_error), 
	     						Toast.LENGTH_SHORT).show();
	     			}
	        }

	        @Override
	        protected RequestToken doInBackground(String... arg0) {
	                return TwitterUtil.getInstance().getRequestToken();
	        }

	}

}
