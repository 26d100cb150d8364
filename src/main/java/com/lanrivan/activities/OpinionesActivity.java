/*
 * Shows the reviews of the restaurant held in NeveraRojaApplication.restaurante: a header with
 * name, logo and star ratings, and a list shown through OpinionesListAdapter. If reviews are
 * already loaded, they are averaged and drawn at once. Otherwise GetOpinionesTask downloads them,
 * parseOpiniones replaces the restaurant's review list and overall rating, and onPostExecute
 * averages, redraws the stars and refreshes the adapter. calcularPromedio must run before
 * setRating, because setRating reads the calidad, precio and rapidez fields that it fills.
 */
package com.lanrivan.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.adapter.OpinionesListAdapter;
import com.lanrivan.datos.Opiniones;
import com.lanrivan.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpinionesActivity extends MainActivity {

	private OpinionesListAdapter adapter;
	/**
	 * Rounded averages from calcularPromedio; they stay 0 until it runs.
	 */
	private double calidad;
	private double precio;
	private double rapidez;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.opiniones);

		// Without a selected restaurant the screen closes; finish does not stop onCreate, so the
		// rest lives in the else branch.
		if(NeveraRojaApplication.restaurante==null){
			Toast.makeText(this, getString(R.string.no_restaurante), Toast.LENGTH_LONG).show();
			finish();
		}else{
			listView = (ListView) findViewById(R.id.listViewOpiniones);

			adapter=new OpinionesListAdapter(this, NeveraRojaApplication.restaurante.getOpiniones());
			listView.setAdapter(adapter);

			//Se dibuja la cabecera con los datos del restaurante
			TextView tvNombre=(TextView) findViewById(R.id.textViewFichaNombre);
			tvNombre.setText(NeveraRojaApplication.restaurante.getNombre());

			// At this point only the overall rating can light stars, since the three category
			// averages are still 0.
			setRating();

			ImageView ivImagen=(ImageView) findViewById(R.id.imageViewImagen);
			ivImagen.setImageResource(R.drawable.sinimagen_1);

			//Descargar imagen
			// Any failure leaves the placeholder image in place.
			Util.cargarImagen(ivImagen, getString(R.string.url_imagenes)+NeveraRojaApplication.restaurante.getLogo());

			// The count text takes the singular string only for exactly one review: 3 reviews give
			// "3 " plus varias_opiniones.
			if(NeveraRojaApplication.restaurante.getOpiniones().size()>0){
				//Calcular promedio
				calcularPromedio();
				//Rating
				setRating();
				//Opiniones
				adapter.notifyDataSetChanged();
				//Numero de opiniones
				TextView tvNumOpiniones=(TextView) findViewById(R.id.textViewNumeroComentarios);
				tvNumOpiniones.setText(NeveraRojaApplication.restaurante.getOpiniones().size()+" "+
						((NeveraRojaApplication.restaurante.getOpiniones().size()==1)?getString(R.string.una_opinion):getString(R.string.varias_opiniones)));
			}else{
				mostrarDialogoCarga(getString(R.string.buscando_opiniones));
				//Getting opiniones
				new GetOpinionesTask().execute();
			}

			//Fuentes
			((TextView)findViewById(R.id.textView2)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView)findViewById(R.id.textViewFichaNombre)).setTypeface(NeveraRojaApplication.tfAdelleBasic);

			((TextView)findViewById(R.id.textView1)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView)findViewById(R.id.TextView02)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView)findViewById(R.id.TextView01)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView)findViewById(R.id.textViewNumeroComentarios)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		NeveraRojaApplication application = (NeveraRojaApplication)getApplication();
		Tracker t = application.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
		t.setScreenName(getString(R.string.analytics_opiniones_restaurante) + NeveraRojaApplication.restaurante.getNombre());
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Calcula el pomedio de todas las valoraciones (calidad, precio y rapidez)
	 */
	protected void calcularPromedio() {
		// Sums each category over all reviews, divides by the count and rounds with Math.round, so
		// halves go up: calidad values 4, 5 and 5 give 14/3 = 4.67, which rounds to 5. An empty
		// list would give 0/0 = NaN, so both callers check size > 0 first.
		calidad=0;
		precio=0;
		rapidez=0;
		for(int i = 0; i < NeveraRojaApplication.restaurante.getOpiniones().size(); i++){
			calidad=calidad+((Opiniones)NeveraRojaApplication.restaurante.getOpiniones().get(i)).getCalidad();
			precio=precio+((Opiniones)NeveraRojaApplication.restaurante.getOpiniones().get(i)).getPrecio();
			rapidez=rapidez+((Opiniones)NeveraRojaApplication.restaurante.getOpiniones().get(i)).getRapidez();
		}
		calidad=calidad/NeveraRojaApplication.restaurante.getOpiniones().size();
		calidad=Math.round(calidad);
		precio=precio/NeveraRojaApplication.restaurante.getOpiniones().size();
		precio=Math.round(precio);
		rapidez=rapidez/NeveraRojaApplication.restaurante.getOpiniones().size();
		rapidez=Math.round(rapidez);
	}	

	/**
	 * Esta función pinta las estrellas de las diferentes valoraciones
	 */
	private void setRating(){
		// Each row has five star views, and star n is switched on when the value is at least n, so
		// an overall rating of 3.5 lights three stars; this method only ever switches stars on.
		if(NeveraRojaApplication.restaurante.getValoracionTotal()>=1)
			((ImageView)findViewById(R.id.imageViewEstrella1)).setImageResource(R.drawable.estrella_on);
		if(NeveraRojaApplication.restaurante.getValoracionTotal()>=2)
			((ImageView)findViewById(R.id.ImageViewEstrella2)).setImageResource(R.drawable.estrella_on);
		if(NeveraRojaApplication.restaurante.getValoracionTotal()>=3)
			((ImageView)findViewById(R.id.ImageViewEstrella3)).setImageResource(R.drawable.estrella_on);
		if(NeveraRojaApplication.restaurante.getValoracionTotal()>=4)
			((ImageView)findViewById(R.id.ImageViewEstrella4)).setImageResource(R.drawable.estrella_on);
		if(NeveraRojaApplication.restaurante.getValoracionTotal()>=5)
			((ImageView)findViewById(R.id.ImageViewEstrella5)).setImageResource(R.drawable.estrella_on);
		if(calidad>=1)
			((ImageView)findViewById(R.id.ImageViewCalidad1)).setImageResource(R.drawable.estrella_on);
		if(calidad>=2)
			((ImageView)findViewById(R.id.ImageViewCalidad2)).setImageResource(R.drawable.estrella_on);
		if(calidad>=3)
			((ImageView)findViewById(R.id.ImageViewCalidad3)).setImageResource(R.drawable.estrella_on);
		if(calidad>=4)
			((ImageView)findViewById(R.id.ImageViewCalidad4)).setImageResource(R.drawable.estrella_on);
		if(calidad>=5)
			((ImageView)findViewById(R.id.ImageViewCalidad5)).setImageResource(R.drawable.estrella_on);
		if(precio>=1)
			((ImageView)findViewById(R.id.ImageViewPrecio1)).setImageResource(R.drawable.estrella_on);
		if(precio>=2)
			((ImageView)findViewById(R.id.ImageViewPrecio2)).setImageResource(R.drawable.estrella_on);
		if(precio>=3)
			((ImageView)findViewById(R.id.ImageViewPrecio3)).setImageResource(R.drawable.estrella_on);
		if(precio>=4)
			((ImageView)findViewById(R.id.ImageViewPrecio4)).setImageResource(R.drawable.estrella_on);
		if(precio>=5)
			((ImageView)findViewById(R.id.ImageViewPrecio5)).setImageResource(R.drawable.estrella_on);
		if(rapidez>=1)
			((ImageView)findViewById(R.id.ImageViewRapidez1)).setImageResource(R.drawable.estrella_on);
		if(rapidez>=2)
			((ImageView)findViewById(R.id.ImageViewRapidez2)).setImageResource(R.drawable.estrella_on);
		if(rapidez>=3)
			((ImageView)findViewById(R.id.ImageViewRapidez3)).setImageResource(R.drawable.estrella_on);
		if(rapidez>=4)
			((ImageView)findViewById(R.id.ImageViewRapidez4)).setImageResource(R.drawable.estrella_on);
		if(rapidez>=5)
			((ImageView)findViewById(R.id.ImageViewRapidez5)).setImageResource(R.drawable.estrella_on);
	}

	/**
	 * Esta funcion parsea el json de opiniones
	 */
	private void parseOpiniones(JSONObject jResult) {
		// When jResult is not null, the new list replaces the restaurant's reviews even if parsing
		// stopped early; it then holds the reviews read so far, or none.
		ArrayList<Opiniones> opiniones=new ArrayList<Opiniones>();

		if(jResult!=null){
			try {
				// The top-level "v" is the overall rating; a missing "v" or "opiniones" ends
				// parsing through the outer catch.
				NeveraRojaApplication.restaurante.setValoracionTotal(jResult.getDouble("v"));
				JSONArray jArrayOpiniones=jResult.getJSONArray("opiniones");
				for(int i=0; i<jArrayOpiniones.length(); i++){
					// A review with a missing key or a non-numeric r, c or p is skipped without
					// stopping the loop; those three are read as strings and parsed to int.
					try{
						JSONObject jObjOpin =jArrayOpiniones.getJSONObject(i);
						Opiniones opinion=new Opiniones();
						opinion.setValoracion(jObjOpin.getDouble("v"));
						opinion.setFecha(jObjOpin.getString("f"));
						opinion.setOpinion(jObjOpin.getString("o"));
						opinion.setUser(jObjOpin.getString("u"));
						opinion.setRapidez(Integer.parseInt(jObjOpin.getString("r")));
						opinion.setCalidad(Integer.parseInt(jObjOpin.getString("c")));
						opinion.setPrecio(Integer.parseInt(jObjOpin.getString("p")));
						opiniones.add(opinion);
					}catch(Exception e){}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NeveraRojaApplication.restaurante.setOpiniones(opiniones);
		}
	}

	/**
	 * Asynchronous task que descarga las opiniones del restaurante
	 */
	private class GetOpinionesTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Only 0 counts as success, and it needs status 0 plus at least one parsed review. An
			// empty list, another status, no response or a JSON error all give -1, which shows the
			// generic error toast.
			int resultado=-1;

			// The restaurant is chosen by its id in the restaurante_id query parameter.
			JSONObject jObject=Util.getJSONObject(NeveraRojaApplication.URL_ENV+getString(R.string.url_lista_opiniones)+"?restaurante_id="+NeveraRojaApplication.restaurante.getId(),false,null);
			if(jObject!=null){
				try{
					int status=jObject.getInt("status");
					if(status==0){
						JSONObject jResult=jObject.getJSONObject("result");
						// parseOpiniones writes the shared restaurant object on this background
						// thread; the screen reads it again only in onPostExecute.
						parseOpiniones(jResult);
						if(NeveraRojaApplication.restaurante.getOpiniones().size()>0)
							resultado=0;
					}
				}catch(JSONException je){}
			}
			return resultado;
		}			

		@Override
		protected void onPostExecute(Integer result) {
			quitarDialogoCarga();
			switch (result) {
			case -1: Toast.makeText(OpinionesActivity.this, getString(R.string.error_generico), Toast.LENGTH_LONG).show();
			break;
			// Repeats the steps of the preloaded path in onCreate: averages, stars, list refresh
			// and count text.
			case 0: calcularPromedio();
			setRating();
			adapter.notifyDataSetChanged();
			TextView tvNumOpiniones=(TextView) findViewById(R.id.textViewNumeroComentarios);
			tvNumOpiniones.setText(NeveraRojaApplication.restaurante.getOpiniones().size()+" "+
					((NeveraRojaApplication.restaurante.getOpiniones().size()==1)?getString(R.string.una_opinion):getString(R.string.varias_opiniones)));
			break;

			default:
				break;
			}

		}

	}

}
