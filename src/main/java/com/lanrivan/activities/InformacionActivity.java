/*
 * Shows the detail card of the restaurant held in the static NeveraRojaApplication.restaurante:
 * its name, food type, price range, stars, logo, delivery and pickup icons, payment methods and a
 * weekday timetable selector. onCreate fills these views straight from that shared object and
 * starts GetOpinionesTask. That task fetches the reviews on a background thread and writes them
 * and the overall score back onto the same restaurant object. Then, on the UI thread, it shows the
 * review count and the review stars. setCurrentDay runs once for today and again from each day's
 * click listener, highlighting that day and rewriting its delivery and pickup hours, while
 * onResume reports a screen view to the analytics tracker.
 */
package com.lanrivan.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datos.Opiniones;
import com.lanrivan.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformacionActivity extends MainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.informacion);
		
		// Every later step reads the shared restaurant, so when none is set the screen shows a
		// message and finishes instead of building its views.
		if (NeveraRojaApplication.restaurante == null) {
			Toast.makeText(this, getString(R.string.no_restaurante), Toast.LENGTH_LONG).show();
			finish();
			
		} else {
		
			// Started before the views are filled; its result only touches the review count text
			// and the review stars, which nothing else in onCreate writes.
			new GetOpinionesTask().execute();
			
			// Listener sobre la calificacion para ver los comentarios
			findViewById(R.id.linearLayoutCalificacion).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(InformacionActivity.this, OpinionesActivity.class);
					startActivity(i);
				}
			});
			
			final TextView tvNombre = (TextView) findViewById(R.id.textViewFichaNombre);
			tvNombre.setText(NeveraRojaApplication.restaurante.getNombre());
			
			TextView tvTipoComida = (TextView) findViewById(R.id.textViewFichaTipoComida);
			tvTipoComida.setText(Html.fromHtml(NeveraRojaApplication.restaurante.getTipoComidaPrincipal()));

			TextView tvRangoPrecios = (TextView) findViewById(R.id.TextViewFichaPrecioPorPersona);
			// Both bounds are cast to int, which drops decimals: a range of 7.5 to 12.9 shows as
			// the per-person label, then "7-12" and the euro symbol string.
			tvRangoPrecios.setText(getString(R.string.precio_persona) + " " + (int) NeveraRojaApplication.restaurante.getRangoMinimo() + "-" +
								(int) NeveraRojaApplication.restaurante.getRangoMaximo() + getString(R.string.simbolo_euro));
			
			setRating();
			
			((ImageView) findViewById(R.id.imageViewImagen)).setImageResource(R.drawable.sinimagen_1);
			// The placeholder is set first, so the view has an image if loading from the image
			// base URL plus the logo name does not replace it.
			Util.cargarImagen((ImageView) findViewById(R.id.imageViewImagen), getString(R.string.url_imagenes) + NeveraRojaApplication.restaurante.getLogo());
			
			// Cambiar a icono de on/off segun horario de reparto y tik tak
			if (NeveraRojaApplication.restaurante.isDomicilio()) {
				// The delivery row appears only for restaurants that deliver; the "on" house icon
				// is used when isDvOpen is true, otherwise the plain one.
				if (NeveraRojaApplication.restaurante.isDvOpen()) {
					((ImageView) findViewById(R.id.imageViewFichaDomicilio)).setImageResource(R.drawable.casa_on);
				} else {
					((ImageView) findViewById(R.id.imageViewFichaDomicilio)).setImageResource(R.drawable.casa);
				}
				
			} else {
				findViewById(R.id.linearLayoutDomicilio).setVisibility(View.GONE);
			}
			
			// Same pattern for pickup: the row is hidden unless isRecoger, and the "on" basket
			// icon depends on isTkOpen.
			if (NeveraRojaApplication.restaurante.isRecoger()) {
				if (NeveraRojaApplication.restaurante.isTkOpen()) {
					((ImageView) findViewById(R.id.imageViewFichaCesta)).setImageResource(R.drawable.cesta_on);
				} else {
					((ImageView) findViewById(R.id.imageViewFichaCesta)).setImageResource(R.drawable.cesta);
				}
			} else {
				findViewById(R.id.linearLayoutRecoger).setVisibility(View.GONE);
			}
			
			setTipoDePago();

			setCalendarListeners();
			
			int currentDay = 0;
			// Calendar counts Sunday as 1 through Saturday as 7; this switch maps it to a
			// Monday-first index 0 to 6, which is the first index into getHorario. For example,
			// Sunday becomes 6 with the Dom views.
			switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				currentDay = 0;
				setCurrentDay(currentDay, R.id.LinearLayoutLun, R.id.TextViewLun);
				break;
			case Calendar.TUESDAY:
				currentDay = 1;
				setCurrentDay(currentDay, R.id.LinearLayoutMar, R.id.TextViewMar);
				break;
			case Calendar.WEDNESDAY:
				currentDay = 2;
				setCurrentDay(currentDay, R.id.LinearLayoutMie, R.id.TextViewMie);
				break;
			case Calendar.THURSDAY:
				currentDay = 3;
				setCurrentDay(currentDay, R.id.LinearLayoutJue, R.id.TextViewJue);
				break;
			case Calendar.FRIDAY:
				currentDay = 4;
				setCurrentDay(currentDay, R.id.LinearLayoutVie, R.id.TextViewVie);
				break;
			case Calendar.SATURDAY:
				currentDay = 5;
				setCurrentDay(currentDay, R.id.LinearLayoutSab, R.id.TextViewSab);
				break;
			case Calendar.SUNDAY:
				currentDay = 6;
				setCurrentDay(currentDay, R.id.LinearLayoutDom, R.id.TextViewDom);
				break;
			}
			
			findViewById(R.id.imageViewShare).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(InformacionActivity.this, ShareActivity.class));
				}
				
			});
			
			setFontStyle();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs on every resume, so each return to the screen sends another app-view hit named
		// with the analytics prefix plus the restaurant name.
		NeveraRojaApplication application = (NeveraRojaApplication) getApplication();
        Tracker tracker = application.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(getString(R.string.analytics_detalle_restaurante) + NeveraRojaApplication.restaurante.getNombre());
        tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * Each day cell passes its own index and its own layout and text IDs in the same Monday-first
	 * order used by the switch in onCreate, so tapping a day redraws the selector and that day's
	 * hours.
	 */
	private void setCalendarListeners() {
		findViewById(R.id.LinearLayoutLun).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setCurrentDay(0, R.id.LinearLayoutLun, R.id.TextViewLun);
			}
			
		});
		
		findViewById(R.id.LinearLayoutMar).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setCurrentDay(1, R.id.LinearLayoutMar, R.id.TextViewMar);
			}
			
		});
		
		findViewById(R.id.LinearLayoutMie).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setCurrentDay(2, R.id.LinearLayoutMie, R.id.TextViewMie);
			}
			
		});
		
		findViewById(R.id.LinearLayoutJue).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setCurrentDay(3, R.id.LinearLayoutJue, R.id.TextViewJue);
			}
			
		});
		
		findViewById(R.id.LinearLayoutVie).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setCurrentDay(4, R.id.LinearLayoutVie, R.id.TextViewVie);
			}
			
		});
		
		findViewById(R.id.LinearLayoutSab).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setCurrentDay(5, R.id.LinearLayoutSab, R.id.TextViewSab);
			}
			
		});
		
		findViewById(R.id.LinearLayoutDom).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setCurrentDay(6, R.id.LinearLayoutDom, R.id.TextViewDom);
			}
			
		});
	}

	/**
	 * Applies the two typefaces kept on the application class: PT Sans Narrow for the price and
	 * the review count, Adelle Basic for every other listed label.
	 */
	private void setFontStyle() {
		((TextView) findViewById(R.id.TextView04)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textViewFichaNombre)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textViewFichaTipoComida)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextViewFichaPrecioPorPersona)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
		((TextView) findViewById(R.id.TextView03)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextViewLun)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextViewMar)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextViewMie)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextViewJue)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextViewVie)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextViewSab)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextViewDom)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textViewHorarioDV)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textViewHorarioTK)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextView02)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textView13)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textViewNumeroComentarios)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
		((TextView) findViewById(R.id.textView1)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textView2)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textView3)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textView4)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textView5)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textView6)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textView7)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textView8)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textView9)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textView10)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextView01)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textView11)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textView12)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
	}

	/**
	 * getFormaDePago is read as a boolean array indexed 1 to 9, so it must have at least ten
	 * entries; index 0 is not used here. Rows are only ever hidden, never shown again, so the
	 * layout must start with all of them visible.
	 */
	private void setTipoDePago() {
		if (!NeveraRojaApplication.restaurante.getFormaDePago()[1]) findViewById(R.id.LinearLayoutEfectivo).setVisibility(View.GONE);
		// The Visa row is hidden only when flags 2, 6 and 7 are all false, so it stays visible for
		// a restaurant that accepts only Mastercard or only American Express.
		if (!NeveraRojaApplication.restaurante.getFormaDePago()[2] && !NeveraRojaApplication.restaurante.getFormaDePago()[6] && !NeveraRojaApplication.restaurante.getFormaDePago()[7]) findViewById(R.id.LinearLayoutVisa).setVisibility(View.GONE);
		if (!NeveraRojaApplication.restaurante.getFormaDePago()[3]) findViewById(R.id.LinearLayoutTicketRest).setVisibility(View.GONE);
		if (!NeveraRojaApplication.restaurante.getFormaDePago()[4]) findViewById(R.id.LinearLayoutSodexo).setVisibility(View.GONE);
		if (!NeveraRojaApplication.restaurante.getFormaDePago()[5]) findViewById(R.id.LinearLayoutChequeGourmet).setVisibility(View.GONE);
		if (!NeveraRojaApplication.restaurante.getFormaDePago()[6]) findViewById(R.id.LinearLayoutMastercard).setVisibility(View.GONE);
		if (!NeveraRojaApplication.restaurante.getFormaDePago()[7]) findViewById(R.id.LinearLayoutAmericanExpress).setVisibility(View.GONE);
		if (!NeveraRojaApplication.restaurante.getFormaDePago()[8]) findViewById(R.id.LinearLayoutPaypal).setVisibility(View.GONE);
		if (!NeveraRojaApplication.restaurante.getFormaDePago()[9]) findViewById(R.id.LinearLayoutNeveuros).setVisibility(View.GONE);
	}

	/**
	 * Stars are only switched on, never off; a rating of 3 lights stars 1 to 3, and the rest keep
	 * the image set in the layout.
	 */
	private void setRating() {
		if (NeveraRojaApplication.restaurante.getRating() >= 1) ((ImageView) findViewById(R.id.imageViewEstrella1)).setImageResource(R.drawable.estrella_on);
		if (NeveraRojaApplication.restaurante.getRating() >= 2) ((ImageView) findViewById(R.id.ImageViewEstrella2)).setImageResource(R.drawable.estrella_on);
		if (NeveraRojaApplication.restaurante.getRating() >= 3) ((ImageView) findViewById(R.id.ImageViewEstrella3)).setImageResource(R.drawable.estrella_on);
		if (NeveraRojaApplication.restaurante.getRating() >= 4) ((ImageView) findViewById(R.id.ImageViewEstrella4)).setImageResource(R.drawable.estrella_on);
		if (NeveraRojaApplication.restaurante.getRating() >= 5) ((ImageView) findViewById(R.id.ImageViewEstrella5)).setImageResource(R.drawable.estrella_on);
	}

	/**
	 * The review score is floored before comparing, so 3.7 lights three stars and anything below 1
	 * lights none.
	 */
	private void setOpinionesRating() {
		if ((int) Math.floor(NeveraRojaApplication.restaurante.getValoracionTotal()) >= 1) ((ImageView) findViewById(R.id.ImageViewCalifEstrella1)).setImageResource(R.drawable.estrella_on);
		if ((int) Math.floor(NeveraRojaApplication.restaurante.getValoracionTotal()) >= 2) ((ImageView) findViewById(R.id.ImageViewCalifEstrella2)).setImageResource(R.drawable.estrella_on);
		if ((int) Math.floor(NeveraRojaApplication.restaurante.getValoracionTotal()) >= 3) ((ImageView) findViewById(R.id.ImageViewCalifEstrella3)).setImageResource(R.drawable.estrella_on);
		if ((int) Math.floor(NeveraRojaApplication.restaurante.getValoracionTotal()) >= 4) ((ImageView) findViewById(R.id.ImageViewCalifEstrella4)).setImageResource(R.drawable.estrella_on);
		if ((int) Math.floor(NeveraRojaApplication.restaurante.getValoracionTotal()) >= 5) ((ImageView) findViewById(R.id.ImageViewCalifEstrella5)).setImageResource(R.drawable.estrella_on);
	}
	
    /**
     * Called from doInBackground, so it runs off the UI thread. A null result leaves the
     * restaurant untouched; otherwise it builds a fresh list and always stores it, even when empty
     * or when the array could not be read.
     */
    private void parseOpiniones(JSONObject jResult) {
    	ArrayList<Opiniones> opiniones = new ArrayList<Opiniones>();
        if (jResult != null) {
	        try {
				// Stored before the array is read, so a missing or malformed "opiniones" key still
				// keeps the overall score while the stored list ends up empty.
				NeveraRojaApplication.restaurante.setValoracionTotal(jResult.getDouble("v"));
				JSONArray jArray = jResult.getJSONArray("opiniones");
				for (int i = 0; i < jArray.length(); i++) {
					try {
						JSONObject jObjOpin = jArray.getJSONObject(i);
						Opiniones opinion = new Opiniones();
						opinion.setValoracion(jObjOpin.getDouble("v"));
						opinion.setFecha(jObjOpin.getString("f"));
						opinion.setOpinion(jObjOpin.getString("o"));
						opinion.setUser(jObjOpin.getString("u"));
						// Speed, quality and price arrive as strings and are parsed to int; a
						// missing key or a non-numeric value throws and lands in the inner catch,
						// which drops just that review.
						opinion.setRapidez(Integer.parseInt(jObjOpin.getString("r")));
						opinion.setCalidad(Integer.parseInt(jObjOpin.getString("c")));
						opinion.setPrecio(Integer.parseInt(jObjOpin.getString("p")));
						opiniones.add(opinion);
					} catch (Exception e) {
						// Se ignora la opinion incorrecta y se continua con la siguiente
					}
				}
	        } catch (JSONException e) {
				e.printStackTrace();
			}
	        // Replaces the restaurant's previous review list, so a response with no usable entries
	        // leaves it empty.
	        NeveraRojaApplication.restaurante.setOpiniones(opiniones);
        }
    }
	
	/**
	 * Actualiza los elementos visuales asociados a un día de la semana.
	 */
	private void setCurrentDay(int dia, int linearLayoutID, int textViewID) {
		
		// Two parallel arrays in Monday-first order. The loop picks the selected cell by comparing
		// textViewID rather than dia, so callers must pass an index and IDs for the same day.
		int IDs[] = {R.id.TextViewLun, R.id.TextViewMar, R.id.TextViewMie, R.id.TextViewJue, R.id.TextViewVie, R.id.TextViewSab, R.id.TextViewDom};
		int layoutIDs[] = {R.id.LinearLayoutLun, R.id.LinearLayoutMar, R.id.LinearLayoutMie, R.id.LinearLayoutJue, R.id.LinearLayoutVie, R.id.LinearLayoutSab, R.id.LinearLayoutDom};
		
		for (int i = 0; i < IDs.length; i++) {
			LinearLayout ll = (LinearLayout) findViewById(layoutIDs[i]);
			TextView tv = (TextView) findViewById(IDs[i]);
			
			if (IDs[i] == textViewID) {
				// Clearing the background first removes whatever the previous selection left. The
				// chosen cell gets the slider background and white text, and every other cell gets
				// a white background with grey text.
				ll.setBackgroundDrawable(null);
				ll.setBackgroundResource(R.drawable.slider_boton);
				tv.setBackgroundDrawable(null);
				tv.setTextColor(Color.WHITE);
				
			} else {
				ll.setBackgroundDrawable(null);
				tv.setBackgroundDrawable(null);
				tv.setBackgroundColor(Color.WHITE);
				tv.setTextColor(getResources().getColor(R.color.gris_tipo_comida));
			}
		}
		
		// Horarios de reparto y tik tak
		String horario;
		
		try {
			horario = "";
			// The second index 1 feeds the delivery hours view. Up to two slots are joined with "
			// / ", so slots A and B show as "A / B", and a missing first slot hides the row.
			if (NeveraRojaApplication.restaurante.getHorario()[dia][1][0] != null) {
				horario += NeveraRojaApplication.restaurante.getHorario()[dia][1][0];
				if (NeveraRojaApplication.restaurante.getHorario()[dia][1][1] != null) {
					horario += " / " + NeveraRojaApplication.restaurante.getHorario()[dia][1][1];
				}
				((TextView) findViewById(R.id.textViewHorarioDV)).setText(horario);
				
				// A slot whose text contains "null", or a blank result, also hides the row rather
				// than showing that text.
				if (horario.contains("null") || horario.trim().length() == 0) {
					findViewById(R.id.linearLayoutDV).setVisibility(View.GONE);
					
				} else {
					findViewById(R.id.linearLayoutDV).setVisibility(View.VISIBLE);
				}
			} else {
				findViewById(R.id.linearLayoutDV).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any exception while reading the timetable, such as a missing array or an index out
			// of range, ends up here. The row then shows "Cerrado" for a restaurant that delivers
			// and is hidden otherwise.
			if (NeveraRojaApplication.restaurante.isDomicilio()) {
				findViewById(R.id.linearLayoutDV).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textViewHorarioDV)).setText("Cerrado");
			} else {
				findViewById(R.id.linearLayoutDV).setVisibility(View.GONE);
			}
		}
		
		try {
			horario = "";
			// Same logic for pickup, reading slot index 0 and the TK views.
			if (NeveraRojaApplication.restaurante.getHorario()[dia][0][0] != null) {
				horario += NeveraRojaApplication.restaurante.getHorario()[dia][0][0];
				if (NeveraRojaApplication.restaurante.getHorario()[dia][0][1] != null) {
					horario += " / " + NeveraRojaApplication.restaurante.getHorario()[dia][0][1];
				}
				((TextView) findViewById(R.id.textViewHorarioTK)).setText(horario);
				
				if (horario.contains("null") || horario.trim().length() == 0) {
					findViewById(R.id.linearLayoutTK).setVisibility(View.GONE);
					
				} else {
					findViewById(R.id.linearLayoutTK).setVisibility(View.VISIBLE);
				}
			} else {
				findViewById(R.id.linearLayoutTK).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// As for delivery: "Cerrado" only when the restaurant offers pickup, otherwise the
			// pickup row is hidden.
			if (NeveraRojaApplication.restaurante.isRecoger()) {
				findViewById(R.id.linearLayoutTK).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textViewHorarioTK)).setText("Cerrado");
			} else {
				findViewById(R.id.linearLayoutTK).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Downloads the current restaurant's reviews. The Integer result is 0 only when the server
	 * status is 0 and at least one review was parsed, and -1 in every other case.
	 */
	private class GetOpinionesTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			int result = -1;
			
			// The URL is the environment base plus the reviews path resource, with the restaurant
			// id as a query parameter; a null reply skips parsing and returns -1.
			JSONObject jObject = Util.getJSONObject(NeveraRojaApplication.URL_ENV + getString(R.string.url_lista_opiniones) +
				"?restaurante_id=" + NeveraRojaApplication.restaurante.getId(), false, null);
			
			if (jObject != null) {
				try {
					int status = jObject.getInt("status");
					// Only status 0 leads to parsing; any other status, or a missing "status" or
					// "result" key, returns -1 and leaves the stored reviews unchanged.
					if (status == 0) {
						JSONObject jResult = jObject.getJSONObject("result");
						parseOpiniones(jResult);
						// A successful call with zero reviews still yields -1, so the count and
						// stars on screen stay as the layout left them.
						if (NeveraRojaApplication.restaurante.getOpiniones().size() > 0) {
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
	    	// quitarDialogoCarga is called on every outcome, before the result is checked.
	    	quitarDialogoCarga();
	    	if (result.intValue() == 0) {
	    		((TextView) findViewById(R.id.textViewNumeroComentarios)).setText(NeveraRojaApplication.restaurante.getOpiniones().size() + " " +
	    			getString(R.string.personas_comentaron));
	    		// Runs after parseOpiniones has stored the overall score, so the stars reflect the
	    		// value just fetched; for example, eight reviews with a score of 4.2 show the
	    		// count 8 and four stars.
	    		setOpinionesRating();
	    	}
	    }
	}
}
