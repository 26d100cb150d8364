/*
 * Image button that, once init has run, posts a message to the user's Facebook feed, authorizing
 * first when no valid session exists. A click starts PostTask directly or opens the authorize
 * dialog; on completion the dialog listener calls SessionEvents.onLoginSuccess and saves the
 * session. SessionListener, registered for auth and logout events, saves the session and starts
 * PostTask in onAuthSucceed and clears the stored session in onLogoutFinish. After each post
 * attempt the hosting activity is finished whatever the result. init must run before any click,
 * since the click listener, activity and Facebook object are set only there.
 */
package com.lanrivan.fb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanrivan.R;
import com.lanrivan.fb.dialog.DialogError;

public class LoginButton extends ImageButton {

	public static final String tag = LoginButton.class.getSimpleName();
	
	private Activity mActivity;
	private Facebook mFb;
	private String[] mPermissions;

	String message;
	
	/**
	 * One instance serves as both the auth and the logout listener.
	 */
	private SessionListener mSessionListener = new SessionListener();
	
	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void init(Activity activity, Facebook fb) {
		// Uses no extra permissions and an empty message.
		init(activity, fb, new String[] {}, "");
	}
	
	public void init(Activity activity, Facebook fb, String[] permissions, String message) {

		mActivity = activity;
		mFb = fb;
		mPermissions = permissions;
		this.message = message;
		
		// The transparent color is replaced by the facebook button drawable set just below.
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setAdjustViewBounds(true);
		
		this.setBackgroundResource(R.drawable.boton_facebook);
		this.drawableStateChanged();
		// listen to session events
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);

		// listen to button clicks
		this.setOnClickListener(new ButtonOnClickListener());
	}

	/**
	 * 
	 * SessionListener
	 * 
	 */
	private class SessionListener implements SessionEvents.AuthListener,
			SessionEvents.LogoutListener {

		public void onAuthSucceed() {
			Log.d(tag, "Autenticado en Facebook.");
			// Stores the current session so later clicks can find it valid.
			SessionStore.save(mFb, LoginButton.this.getContext());
			
			PostTask task = new PostTask();
			// Posts the message given to init.
			task.execute(message);
		}

		public void onAuthFail(String error) {
		}

		public void onLogoutBegin() {
		}

		public void onLogoutFinish() {
			SessionStore.clear(LoginButton.this.getContext());
		}
	}

	/**
	 * The Authorize Dialog Listener.
	 * 
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		/**
		 * The success event reaches onAuthSucceed through the session listeners, which is where
		 * the post is started.
		 */
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		
			SessionStore.save(mFb, LoginButton.this.getContext());
			
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			// A cancelled dialog is reported as a login error with a fixed text.
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	/**
	 * The onClick() event handler.
	 * 
	 */
	private final class ButtonOnClickListener implements View.OnClickListener {
		public void onClick(View arg0) {

			Log.d(tag, "Inside onClick()...");
			// A valid session skips the dialog and posts at once.
			if (mFb.isSessionValid()) {
				Log.d(tag, "La sesion FB es valida aun");
				
				PostTask task = new PostTask();
				task.execute(message);
				
				
			} else {
				mFb.authorize(mActivity, mPermissions, new LoginDialogListener());
				
			}
		}
	}
		
	private class PostTask extends AsyncTask<String, Void, Integer> {
		
		@Override
		protected Integer doInBackground(String... msg) {
			Log.d("Tests", "Testing graph API wall post");
			try {
				// A failure in this first request throws into the catch, so nothing is posted and
				// the task returns -1.
				String response = mFb.request("me");
				Bundle parameters = new Bundle();
				parameters.putString("message", msg[0]);
				parameters.putString("description", "LNR app post");
				response = mFb.request("me/feed", parameters,"POST");
				Log.d("Tests", "got response: " + response);
				// A blank or "false" response is only logged; the task still returns 0.
				if (response == null || response.equals("") ||
						response.equals("false")) {
					Log.d("Error", "Blank response");
				} else {
					Log.d("Tests", response);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// Negative means an exception was thrown; 0 means the request completed, whatever
				// its response.
				return -1;
			}
			return 0;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			
			// Only a result below 0, the exception case, takes this branch.
			if (result < 0) {
				Log.d(tag, "Error enviando POST");
				Toast.makeText(mActivity, "Post actualizado.", Toast.LENGTH_LONG).show();
			} else {
				Log.d(tag, "POST to Facebook wall OK");
			}
			
			// Runs on both outcomes, so the activity closes after every post attempt.
			if (mActivity != null) {
				mActivity.finish();
			}
		}
	}
}
