/*
 * Shows the online payment page in a WebView and turns its final URLs into an activity result.
 * onCreate copies the app's stored HTTP cookies into the WebView cookie store for URL_FINAL and
 * the payment host, optionally shows a blocking progress dialog, then loads
 * pagoOnline.getUrlPago(). Every navigation and page finish goes through checkIfShouldFinish: a
 * URL containing getUrlPagoOk() stores the order id and sets RESULT_OK, one containing err_pago=1
 * sets RESULT_CANCELED, and both close the activity. The static oneClick flag and Util.oneClickOK
 * carry the one-click mode and outcome beyond this instance.
 */
package com.lanrivan.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.util.Util;

import org.apache.http.cookie.Cookie;

public class Webview4ConfirmacionActivity extends MainActivity {
    private WebView webview;
    /**
     * Set once the one-click success path has run, because the success URL can reach
     * checkIfShouldFinish twice, from shouldOverrideUrlLoading and again from onPageFinished.
     */
    private boolean mostradoOK = false;
    /**
     * Static, so the value persists across instances; it is only overwritten when the launching
     * intent has extras, so a launch without extras keeps the previous mode.
     */
    public static boolean oneClick = false;
	private ProgressDialog pdLoading;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.web_layout);
	        
	        webview = (WebView) findViewById(R.id.webview);
	        webview.getSettings().setJavaScriptEnabled(true);
	        webview.getSettings().setLoadWithOverviewMode(true);
		    webview.getSettings().setUseWideViewPort(true);
		    webview.getSettings().setBuiltInZoomControls(true);
	        webview.setPersistentDrawingCache( ViewGroup.PERSISTENT_NO_CACHE );
	        webview.requestFocus(View.FOCUS_DOWN);
	        webview.setWebViewClient(new HelloWebViewClient());
	        
	        
	        //extra para saber tipo de pedido
	        if (this.getIntent().getExtras() !=null || Util.ref_transaction){
	        	if (this.getIntent().getExtras() !=null)
	        		oneClick = this.getIntent().getExtras().getBoolean("oneClick");
	        	pdLoading = ProgressDialog.show(this, "Por favor espera.. ", "Procesando el pago", true);
	        	pdLoading.setCancelable(false);
				Util.ref_transaction = false;
	        }
	        
	        
	        CookieSyncManager.createInstance(webview.getContext());
	        CookieManager cookieManager = CookieManager.getInstance();
	        cookieManager.setAcceptCookie(true);
	        
	        
	            
	            if (NeveraRojaApplication.cookies !=null){
	            	for (int i = 0; i < NeveraRojaApplication.cookies.size(); i++) {
	    	        	Cookie cook = NeveraRojaApplication.cookies.get(i);
	    	        	// Each cookie is rebuilt as name=value only and stored for both URL_FINAL
	    	        	// and the payment page host, so requests to either carry it.
	    	        	String cookieS= cook.getName()+"="+cook.getValue();
	    	        	cookieManager.setCookie(NeveraRojaApplication.URL_FINAL, cookieS);
	    	        	cookieManager.setCookie(getURL(), cookieS);
	    	        	
	    	        }
	            }
	       
	        
	        
	        // createInstance above must precede getInstance; startSync begins pushing cookie
	        // changes to storage.
	        CookieSyncManager.getInstance().startSync();
	        
	        webview.loadUrl(NeveraRojaApplication.pagoOnline.getUrlPago());
        	
    	}catch (Exception e){
    		Log.e(""+getClass(),""+e.toString());
    	}

    }    
    

    // Returns the scheme and host part of the payment URL (up to the third "/")
    private String getURL(){
		int posicion=0;
		int contador=0;
		int valorMax = 3;
		
		while (posicion != -1 && contador < valorMax) {
			posicion = NeveraRojaApplication.pagoOnline.getUrlPago().indexOf("/", posicion+1);
			contador++;
		}  
			return NeveraRojaApplication.pagoOnline.getUrlPago().substring(0, posicion);
			
	}
    
    private class HelloWebViewClient extends WebViewClient {
    	
    	@Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Any SSL error cancels the load rather than proceeding.
            handler.cancel();
            }
    	
        @Override
        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
        	CookieSyncManager.getInstance().sync();
        	
            checkIfShouldFinish(view, url);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            // Returning true for a success or error URL stops the WebView from loading it; other
            // URLs load normally.
            return checkIfShouldFinish(view, url);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        // Back walks the WebView history first and closes the activity only when there is none;
        // returning true consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webview != null)) {
            if (webview.canGoBack()) {
                webview.goBack();
            }else{
                finish();
            }
            return true;
        }
        return false;
    }
    
    private boolean checkIfShouldFinish(WebView view, String url) {
        boolean shouldFinish = false;
        Log.d(getClass().toString(), "CISF" + url);
        Intent i = new Intent();
        
        if (url.contains(NeveraRojaApplication.pagoOnline.getUrlPagoOk())) {
            view.stopLoading();
            // The id is everything after the first "=" in the URL, e.g. "...ok?id=42" gives "42".
            String idPedido = url.substring(url.indexOf("=")+1);
            NeveraRojaApplication.pedido.setId(idPedido);
            i.putExtra("resultado", true);
            setResult(RESULT_OK, i);

            // In one-click mode the activity is finished only once, guarded by mostradoOK;
            // otherwise finish is called on each match.
            if (oneClick){
            	if (!mostradoOK){
            		if (pdLoading !=null)
            			pdLoading.dismiss();

            		i.putExtra("resultado", true);
                    setResult(RESULT_OK, i);
                    Util.oneClickOK = true;
            		finish();
            		mostradoOK = true; 
            	}
        	}else
        		finish();


            if (pdLoading !=null)
            	pdLoading.dismiss();

            shouldFinish = true;
        }else if (url.contains("err_pago=1")) {
        	view.stopLoading();
        	i.putExtra("resultado", false);
            setResult(RESULT_CANCELED, i);
            Util.oneClickOK = false;
            if (oneClick){
            	// CLEAR_TOP brings the existing tab activity forward and removes the activities
            	// above it before this one closes.
            	startActivity(new Intent(Webview4ConfirmacionActivity.this, NeveraRojaTabActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            	finish();
        	}

            finish();


        	if (pdLoading !=null)
        		pdLoading.dismiss();
        	shouldFinish = true;
        } else  {
          // Any other URL only dismisses the progress dialog, so the first ordinary page load ends
          // the wait indicator.
          if (pdLoading !=null)
        	  pdLoading.dismiss();
        }
        return shouldFinish;
    }

}
