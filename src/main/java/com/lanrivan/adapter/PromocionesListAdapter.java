/*
 * Shows promotions as rows with a name and an optional image loaded from a path under the
 * url_imagenes base. Tapping a row sends an Adjust event, logs its parameters, then opens
 * DetallePromocionActivity with the row position. The parameters combine device data from
 * DataController's ConstantesAdjust, the current user, the current address and restaurant held
 * statically on NeveraRojaApplication, and the tapped promotion. NeveraRojaApplication.usuario,
 * myAddress and restaurante must be set before any row is tapped.
 */
package com.lanrivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.activities.DetallePromocionActivity;
import com.lanrivan.datacontroller.DataController;
import com.lanrivan.datos.ConstantesAdjust;
import com.lanrivan.datos.Promocion;
import com.lanrivan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PromocionesListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Promocion> promociones;
    /**
     * Refreshed from DataController on every tap and read only inside the click handler.
     */
    private ConstantesAdjust constantesAdjust;

    public PromocionesListAdapter(Context c, ArrayList<Promocion> promociones) {
        this.context = c;
        this.promociones = promociones;
    }

    @Override
    public int getCount() {
        return promociones.size();
    }

    @Override
    public Object getItem(int position) {
        return promociones.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each call inflates a new row and ignores convertView, so a new click listener is
        // attached to a fresh view each time.
        View promo = li.inflate(R.layout.item_lista_promociones, null);

        TextView promocion = (TextView) promo.findViewById(R.id.texto_promo);
        ImageView imagen = (ImageView) promo.findViewById(R.id.imagePromo);
        promocion.setTypeface(NeveraRojaApplication.tfPTSansNarrow);
        promocion.setText(promociones.get(position).getNombre());

        if (promociones.get(position).getImagePromo() != null) {
            // Unlike the detail adapter, the image value is a path appended to the url_imagenes
            // base, not a full URL. Failures leave the image empty.
            Util.cargarImagen(imagen, context.getString(R.string.url_imagenes) + promociones.get(position).getImagePromo());
        }

        promo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The handler uses the position captured when the row was built, so the promotions
                // list must keep that order until the tap for the handler to read the promotion
                // the row shows.
                String descuento = promociones.get(position).getValor();
                constantesAdjust = new ConstantesAdjust();

                constantesAdjust = DataController.getInstance().getConstantesAdjust();

                Map<String, String> parameters = new HashMap<>();

                parameters.put("shop_country", "ES");
                // user_id is added only when the user has one; the other values are put in as
                // returned, null ones included.
                if (NeveraRojaApplication.usuario.getUser_id() != null) {
                    parameters.put("user_id", NeveraRojaApplication.usuario.getUser_id());
                }

                parameters.put("app_version", constantesAdjust.getApp_version());
                parameters.put("display_size", constantesAdjust.getDisplay_size());
                parameters.put("device_manufacturer", constantesAdjust.getDevice_manufacturer());
                parameters.put("device_model", constantesAdjust.getDevice_model());
                parameters.put("device", constantesAdjust.getDevice());
                parameters.put("city", NeveraRojaApplication.myAddress.getLocality());
                parameters.put("zip_code", NeveraRojaApplication.myAddress.getPostalCode());
                // Latitude and longitude are converted to text with String.valueOf before being
                // added.
                if(String.valueOf(NeveraRojaApplication.myAddress.getLatitude()) != null){
                    parameters.put("latitude", String.valueOf(NeveraRojaApplication.myAddress.getLatitude()));
                }
                if(String.valueOf(NeveraRojaApplication.myAddress.getLongitude()) != null){
                    parameters.put("longitude", String.valueOf(NeveraRojaApplication.myAddress.getLongitude()));
                }
                parameters.put("area_name", NeveraRojaApplication.myAddress.getSubAdminArea());
                parameters.put("language", constantesAdjust.getLanguage());

                parameters.put("deal_description", promociones.get(position).getInfo());
                parameters.put("discount_amount", descuento);
                parameters.put("restaurant_id", String.valueOf(NeveraRojaApplication.restaurante.getId()));
                parameters.put("restaurant_name", String.valueOf(NeveraRojaApplication.restaurante.getNombre()));

                // The event is sent under a fixed Adjust event token, carrying every collected
                // parameter.
                Adjust.trackEvent("ukry6w", parameters);

                Log.i("Adjust", "Deal View");
                Log.i("Adjust", parameters.toString());

                Intent intent = new Intent(context, DetallePromocionActivity.class);
                // The "posicion" extra carries the index into this adapter's list, so it is
                // meaningful only against a list in the same order.
                intent.putExtra("posicion", position);
                context.startActivity(intent);
            }
        });

        return promo;
    }
}
