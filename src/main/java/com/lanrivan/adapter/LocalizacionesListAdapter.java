/*
 * Builds one list row per saved location. It splits the address on commas and shows the first two
 * parts in bold on the first line, with the remaining parts on a second line.
 */
package com.lanrivan.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datos.Localizacion;

import java.util.ArrayList;

public class LocalizacionesListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Localizacion> localizaciones;

    public LocalizacionesListAdapter(Context c, ArrayList<Localizacion> localizaciones) {
        this.context = c;
        this.localizaciones = localizaciones;
    }

    @Override
    public int getCount() {
        return localizaciones.size();
    }

    @Override
    public Object getItem(int position) {
        return localizaciones.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated for each position, with no parent, and convertView is not
        // reused.
        View localizacion = li.inflate(R.layout.item_lista_localizaciones, null);

        TextView direccion = (TextView) localizacion.findViewById(R.id.direccion_localizacion);
        direccion.setTypeface(NeveraRojaApplication.tfPTSansNarrow);
        // Example: "Calle Mayor, 5, 28013, Madrid" gives four parts, so the bold line is "Calle
        // Mayor,  5". The second line is built as "28013,Madrid," and its trailing comma is then
        // cut, leaving "28013,Madrid".
        String[] split = localizaciones.get(position).getDireccion().split(",");
        if (split.length > 2) {
            // Para hacer que el nombre de la calle salga en negrita
            String aux = "<b>" + split[0] + ", " + split[1] + "</b><br>";
            for (int i = 2; i < split.length; i++) {
                aux += split[i].trim() + ",";
            }
            // Eliminar la última coma
            direccion.setText(Html.fromHtml(aux.substring(0, aux.lastIndexOf(","))));
        } else {
            // With two or fewer parts, the whole address is bolded on a single line.
            direccion.setText(Html.fromHtml("<b>" + localizaciones.get(position).getDireccion() + "</b>"));
        }

        return localizacion;
    }
}
