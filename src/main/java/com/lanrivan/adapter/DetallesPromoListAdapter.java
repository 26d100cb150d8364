/*
 * Shows a restaurant's promotions as list rows, each with the restaurant's name and address, the
 * promotion's name, a bulleted description and an optional image. The constructor copies the
 * restaurant's promotion list and moves the entry at the given position to the front. getView
 * reads from that reordered copy, while getCount and getItem read the restaurant's list directly.
 * Fonts come from typefaces held as static fields on NeveraRojaApplication.
 */
package com.lanrivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datos.Promocion;
import com.lanrivan.datos.Restaurante;
import com.lanrivan.util.Util;

import java.util.ArrayList;

public class DetallesPromoListAdapter extends BaseAdapter {

    private Context context;
    private Restaurante restaurante;
    /**
     * Copy of the restaurant's promotions with the selected one first; the restaurant's own list
     * keeps its original order.
     */
    private ArrayList<Promocion> promociones;

    public DetallesPromoListAdapter(Context c, Restaurante restaurante, int posicion) {
        this.context = c;
        this.restaurante = restaurante;

        // Coloca la promoción seleccionada en primer lugar
        promociones = new ArrayList<Promocion>();
        for (int i = 0; i < restaurante.getPromociones().size(); i++) {
            promociones.add(restaurante.getPromociones().get(i));
        }
        // posicion must be a valid index into the restaurant's list, or get throws. For example,
        // with promotions A, B, C and posicion 2, the copy becomes C, A, B.
        Promocion p = promociones.get(posicion);
        promociones.remove(p);
        promociones.add(0, p);
    }

    @Override
    public int getCount() {
        return restaurante.getPromociones().size();
    }

    @Override
    public Object getItem(int position) {
        return restaurante.getPromociones().get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is ignored, so no state from a
        // recycled row carries over.
        View promo = li.inflate(R.layout.item_lista_detalle_ofertas, parent, false);

        TextView promocion = (TextView) promo.findViewById(R.id.texto_oferta);
        ImageView imagen = (ImageView) promo.findViewById(R.id.imagePromo);
        
        TextView nombre_restaurante = (TextView) promo.findViewById(R.id.nombre_restaurante);
        TextView direccion_restaurante = (TextView) promo.findViewById(R.id.direccion_restaurante);

        TextView descripcion = (TextView) promo.findViewById(R.id.descripcion_oferta);
        promocion.setTypeface(NeveraRojaApplication.tfAdelleBasic);
        nombre_restaurante.setTypeface(NeveraRojaApplication.tfAdelleBasic);
        direccion_restaurante.setTypeface(NeveraRojaApplication.tfAdelleBasic);
        descripcion.setTypeface(NeveraRojaApplication.tfPTSansNarrow);
        promocion.setText(promociones.get(position).getNombre());
        nombre_restaurante.setText(restaurante.getNombre());
        direccion_restaurante.setText(restaurante.getDireccion());
        
        // The info string is read as a bracketed list of quoted items. For example, ["2x1","Free
        // drink"] loses its brackets, then splits on the quote-comma-quote separator into "2x1 and
        // Free drink", each with one stray quote. Removing the remaining quotes gives "- 2x1\n-
        // Free drink\n".
        String[] split = promociones.get(position).getInfo().replace("[", "").replace("]", "").split("\",\"");
        String desc = "";
        for (int i = 0; i < split.length; i++) {
            split[i] = split[i].replaceAll("\"", "");
            desc += "- " + split[i] + "\n";
        }
        descripcion.setText(desc);

        if (promociones.get(position).getImagePromo() != null) {
            // Any failure simply leaves the image empty.
            Util.cargarImagen(imagen, promociones.get(position).getImagePromo());
        }

        return promo;
    }
}
