/*
 * Shows a list of frequently asked questions downloaded from the server. onCreate tracks an eMMa
 * event and an analytics screen view, then starts ObtenerFAQTask. That task fetches and parses the
 * JSON on a background thread. Back on the UI thread it either shows a generic error toast or
 * binds the parsed questions and answers to the list with the app's typefaces.
 */
package com.lanrivan.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solvalio.android.eMMa;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FAQActivity extends MainActivity {
	private ListView listview;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        eMMa.trackEvent(this, "YOUR_EMMA_EVENT_TOKEN");
        setContentView(R.layout.faq);

        listview = (ListView) findViewById(R.id.listViewForFAQ);

        // ----------------------------------------------------------------
		// ------------------------- Analytics ----------------------------
		// ----------------------------------------------------------------
		// Get tracker.
	    Tracker t = ((NeveraRojaApplication) getApplication()).getTracker(
	        NeveraRojaApplication.TrackerName.APP_TRACKER);

	    // Set screen name.
	    t.setScreenName(getString(R.string.analytics_preguntas_frecuentes));

	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());
	    // ----------------------------------------------------------------

        new ObtenerFAQTask().execute();

        ((TextView)findViewById(R.id.textView2)).setTypeface(NeveraRojaApplication.tfAdelleBasic);

        
    }

    /**
     * faqList is filled in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute
     * on the UI thread only after doInBackground returns.
     */
    class ObtenerFAQTask extends AsyncTask<Void, String, Integer>{
        ArrayList<HashMap<String, String>> faqList;

        @Override
        protected Integer doInBackground(Void... arg0) {
            // result stays -1 unless the response has status 0 and its result array is parsed
            // completely. A value of 0 tells onPostExecute to build the list.
            int result = -1;
            faqList = new ArrayList<HashMap<String, String>>();
            // The URL is the environment base plus the FAQ path resource. A null return leaves
            // result at -1.
            JSONObject jObject = Util.getJSONObject(NeveraRojaApplication.URL_ENV + getString(R.string.url_faq), false, null);
            if(jObject != null){
                try {
                    int status = jObject.getInt("status");
                    if(status == 0){
                        JSONArray jResult = jObject.getJSONArray("result");
                        if(jResult != null){
                            for(int i=0; i < jResult.length(); i++){
                                HashMap<String, String> map = new HashMap<String, String>();
                                JSONObject jFAQ = jResult.getJSONObject(i);
                                // Example: an entry with id "3" and q "How?" becomes "Pregunta 3:
                                // How?". A missing id, q or a throws JSONException, which leaves
                                // result at -1 even if earlier entries were already added.
                                map.put("q", "Pregunta " + jFAQ.getString("id") + ": " + jFAQ.getString("q"));
                                map.put("a", jFAQ.getString("a"));
                                faqList.add(map);
                            }
                            // An empty result array still counts as success and produces an empty
                            // list.
                            result = 0;
                        }
                    }
                } catch (JSONException e) {
                  
                }
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if(result == -1){
                Toast.makeText(FAQActivity.this, getString(R.string.error_generico), Toast.LENGTH_LONG).show();
            }else{
                // SimpleAdapter binds key "q" to textViewPregunta and key "a" to textViewRespuesta
                // by their positions in the two arrays.
                SimpleAdapter adapter = new SimpleAdapter(FAQActivity.this, faqList, 
                        R.layout.listview_faq, new String[] {"q", "a"}, new int[] {R.id.textViewPregunta, R.id.textViewRespuesta});
                adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                    
                    // Returning true tells SimpleAdapter the view is fully bound. false hands the
                    // view back to the default binding, which happens only for views other than
                    // the two text fields.
                    @Override
                    public boolean setViewValue(View view, Object data,
                            String textRepresentation) {
                        ((TextView)view).setText(textRepresentation);
                        boolean hecho = false;
                        if(view.getId() == R.id.textViewPregunta){
                            ((TextView)view).setTypeface(NeveraRojaApplication.tfAdelleBasic);
                            hecho = true;
                        }else if(view.getId() == R.id.textViewRespuesta){
                            ((TextView)view).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
                            hecho = true;
                        }
                        return hecho;
                    }
                });
                listview.setAdapter(adapter);
            }
        }

    }
}
