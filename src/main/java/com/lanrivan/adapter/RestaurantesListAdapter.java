/*
 * Feeds a list view with one row per restaurant, taken from the list passed to the constructor.
 * getView inflates listview_restaurantes only when no recycled row is given, finds its child views
 * once and stores them in a ViewHolder kept as the row's tag, so reused rows skip the lookups.
 * Each call then rebinds every part of the row from the restaurant at that position: promo icon,
 * logo, stars, name, food type, delivery icon, minimum, shipping, time and open state. Closed
 * restaurants are dimmed to 20% opacity and show the etiqueta image.
 */
package com.lanrivan.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datos.Restaurante;
import com.lanrivan.util.ImageLoader;

import java.util.ArrayList;
import java.util.Vector;

public class RestaurantesListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Read directly by position and not copied, so changes the caller makes to this list show up
	 * on the next refresh.
	 */
	private ArrayList<Restaurante> restaurantes;
	private ImageLoader loader;

	public RestaurantesListAdapter(ArrayList<Restaurante> restaurantes, Context context) {
		super();
		this.restaurantes = restaurantes;
		this.context = context;
		this.loader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return restaurantes.size();
	}

	@Override
	public Object getItem(int position) {
		return restaurantes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the restaurant's own id, not its position.
		return restaurantes.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are recycled, so every field set below must be set in both branches of each
		// condition, or a reused row keeps the previous restaurant's state.
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_restaurantes, null);

			holder = new ViewHolder();
			
			holder.ivImage = (ImageView) convertView.findViewById(R.id.imageViewImagen);
			holder.tvNombre = (TextView) convertView.findViewById(R.id.textViewNombre);
			holder.tvTipoComida = (TextView) convertView.findViewById(R.id.textViewTipoComida);
			holder.ivDomicilio = (ImageView) convertView.findViewById(R.id.imageViewDomicilio);
			holder.tvMin = (TextView) convertView.findViewById(R.id.textViewMinEuros);
			holder.tvEnvio = (TextView) convertView.findViewById(R.id.textViewEnvio);
			holder.tvTiempo = (TextView) convertView.findViewById(R.id.textViewTiempo);
			holder.imagePromo = (ImageView) convertView.findViewById(R.id.imagePromo);
			holder.imageViewEtiqueta = (ImageView) convertView.findViewById(R.id.imageViewEtiqueta);
			holder.linearLayoutDatos = (LinearLayout) convertView.findViewById(R.id.linearLayoutDatos);
			holder.layoutNTR = (LinearLayout) convertView.findViewById(R.id.linearLayoutNombreTipoRating);
			// Star views are kept in order so a rating can index them: listaEstrellas.get(0) is
			// the first star.
			holder.listaEstrellas = new Vector<ImageView>(5);
			holder.imageViewEstrella1 = (ImageView) convertView.findViewById(R.id.imageViewEstrella1);
			holder.imageViewEstrella2 = (ImageView) convertView.findViewById(R.id.ImageViewEstrella2);
			holder.imageViewEstrella3 = (ImageView) convertView.findViewById(R.id.ImageViewEstrella3);
			holder.imageViewEstrella4 = (ImageView) convertView.findViewById(R.id.ImageViewEstrella4);
			holder.imageViewEstrella5 = (ImageView) convertView.findViewById(R.id.ImageViewEstrella5);
			
			holder.listaEstrellas.add(holder.imageViewEstrella1);
			holder.listaEstrellas.add(holder.imageViewEstrella2);
			holder.listaEstrellas.add(holder.imageViewEstrella3);
			holder.listaEstrellas.add(holder.imageViewEstrella4);
			holder.listaEstrellas.add(holder.imageViewEstrella5);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final float alpha = 1.0f;
		AlphaAnimation aAnim = new AlphaAnimation(alpha, alpha);
		aAnim.setDuration(1);
		aAnim.setFillAfter(true);
		
		
		
		if (restaurantes.get(position).getPromociones().size()>0){
			holder.imagePromo.setImageResource(R.drawable.percent_listado_ofertas);
		}else{
			// Resource 0 clears the promo icon a recycled row may still show.
			holder.imagePromo.setImageResource(0);
		}
		
		
		final String image = restaurantes.get(position).getLogo(); 
		
		// The logo path is appended to the R.string.url_imagenes prefix, and sinimagen_1 is passed
		// as the fallback image.
		loader.displayImage(context.getString(R.string.url_imagenes)+image, context, holder.ivImage, R.drawable.sinimagen_1);

		// Turns on one star per whole rating point. For a rating of 3.5 the loop runs for i = 1,
		// 2, 3 and lights stars 0 to 2. A rating above 5 would ask for a sixth star; the catch
		// logs that and the loop goes on.
		for (int i = 1; i <= restaurantes.get(position).getRating(); i++) {
			try {
				holder.listaEstrellas.get(i - 1).setImageResource(R.drawable.estrella_on);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Starts at the truncated rating and turns off the rest, so for 3.5 stars 3 and 4 are
		// switched off, clearing what a recycled row lit before.
		for (int i = (int) restaurantes.get(position).getRating(); i < 5; i++) {
			holder.listaEstrellas.get(i).setImageResource(R.drawable.estrella_off);
		}
		

		holder.tvNombre.setTypeface(NeveraRojaApplication.tfAdelleBasic);
		// Name and food type are parsed as HTML, so entities and tags in the data show as text
		// formatting.
		holder.tvNombre.setText(Html.fromHtml(restaurantes.get(position).getNombre()));
	    
		final String tipoComida = restaurantes.get(position).getTipoComidaPrincipal();
			
		if(tipoComida!=null){
			holder.tvTipoComida.setText(Html.fromHtml(restaurantes.get(position).getTipoComidaPrincipal()));
		}else{
			holder.tvTipoComida.setText("");
		}
				
		holder.tvTipoComida.setTypeface(NeveraRojaApplication.tfAdelleBasic);

		// The house icon shows only for restaurants that deliver; casa_on marks delivery as open
		// right now, casa marks it as closed.
		if (restaurantes.get(position).isDomicilio()) {
			holder.ivDomicilio.setVisibility(View.VISIBLE);
			if (restaurantes.get(position).isDvOpen()) { // Si esta abierto el
															// servicio de
															// domicilio
				holder.ivDomicilio.setBackgroundResource(R.drawable.casa_on);
			} else {
				holder.ivDomicilio.setBackgroundResource(R.drawable.casa);
			}

		} else {
			holder.ivDomicilio.setVisibility(View.GONE);
		}

		holder.tvMin.setText(context.getString(R.string.min)+" "+restaurantes.get(position).getMinEuros());
		holder.tvMin.setTypeface(NeveraRojaApplication.tfPTSansNarrow);
		holder.tvEnvio.setText(context.getString(R.string.envio)+" "+ restaurantes.get(position).getGastoEnvio());
		holder.tvEnvio.setTypeface(NeveraRojaApplication.tfPTSansNarrow);
		holder.tvTiempo.setText(restaurantes.get(position).getTiempo());
		holder.tvTiempo.setTypeface(NeveraRojaApplication.tfPTSansNarrow);
		// A one millisecond alpha animation with fill-after holds its alpha after it ends, which
		// dims these views without changing the layout. The open branch restarts the same
		// animation at 1.0, so a recycled row that was dimmed goes back to full opacity.
		if (!restaurantes.get(position).isAbierto()) {
			float alpha1 = 0.2f;
			final AlphaAnimation aAnim1 = new AlphaAnimation(alpha1, alpha1);
			aAnim1.setDuration(1);
			aAnim1.setFillAfter(true);

			holder.ivImage.startAnimation(aAnim1);
			holder.layoutNTR.startAnimation(aAnim1);
			holder.imagePromo.startAnimation(aAnim1);
			holder.imageViewEtiqueta.setVisibility(View.VISIBLE);
			holder.linearLayoutDatos.startAnimation(aAnim1);
		} else {
			float alpha2 = 1.0f;
			final AlphaAnimation aAnim2 = new AlphaAnimation(alpha2, alpha2);
			aAnim2.setDuration(1);
			aAnim2.setFillAfter(true);
			holder.ivImage.startAnimation(aAnim2);
			holder.layoutNTR.startAnimation(aAnim2);
			holder.imagePromo.startAnimation(aAnim2);
			holder.imageViewEtiqueta.setVisibility(View.GONE);
			holder.linearLayoutDatos.startAnimation(aAnim2);
		}

		return convertView;
	}

	/**
	 * Holds the child views of one inflated row so getView can reach them through the row's tag.
	 */
	public static class ViewHolder {
		public ImageView ivImage;
		public ImageView ivImageWithTag;
		public TextView tvNombre;
		public TextView tvTipoComida;
		public ImageView ivDomicilio;
		public TextView tvMin;
		public TextView tvEnvio;
		public TextView tvTiempo;
		public ImageView imagePromo;
		public ImageView imageViewEtiqueta;
		public LinearLayout linearLayoutDatos;
		public LinearLayout layoutNTR;
		public Vector<ImageView> listaEstrellas;
		public ImageView imageViewEstrella1;
		public ImageView imageViewEstrella2;
		public ImageView imageViewEstrella3;
		public ImageView imageViewEstrella4;
		public ImageView imageViewEstrella5;
	}
}
