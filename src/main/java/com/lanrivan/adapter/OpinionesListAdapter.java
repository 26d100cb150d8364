/*
 * Binds a list of opinions to rows that show a header line, built from the author and the date,
 * with the opinion text below it. Rows are recycled through a ViewHolder stored as the row's tag.
 * Each row's two TextViews are looked up once and then reused for whatever position the list hands
 * back.
 */
package com.lanrivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datos.Opiniones;

import java.util.ArrayList;

public class OpinionesListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Opiniones> opiniones;

    public OpinionesListAdapter(Context c, ArrayList<Opiniones> opiniones) {
        this.context = c;
        this.opiniones = opiniones;
    }

    @Override
    public int getCount() {
        return opiniones.size();
    }

    @Override
    public Object getItem(int position) {
        return opiniones.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflate only once
        if (convertView == null) {

            holder = new ViewHolder();

            // Get layout inflater and inflate item layout
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against parent with attachToRoot false lets the row take layout parameters
            // from the list without being added to it here.
            convertView = li.inflate(R.layout.listview_opiniones, parent, false);

            // Set inflated views to holder object
            holder.cabecera = (TextView) convertView.findViewById(R.id.textViewOpinionHeader);
            holder.contenido = (TextView) convertView.findViewById(R.id.textViewOpinionContent);

            // Save holder along with convertView view (holder will be retrieved in future calls to getView)
            convertView.setTag(holder);
        } else {
            //get holder back...much faster than inflate
            holder = (ViewHolder) convertView.getTag();
        }

        // Apply fonts
        holder.cabecera.setTypeface(NeveraRojaApplication.tfAdelleBasic);
        // Fonts and texts are set on every call, for new and reused rows alike, so a recycled row
        // never keeps the previous opinion's values. For user u1 and date d, the header reads u1,
        // the texto_encabezado string, then d, separated by single spaces.
        holder.contenido.setTypeface(NeveraRojaApplication.tfPTSansNarrow);

        // Set data
        holder.cabecera.setText(opiniones.get(position).getUser()
                + " " + context.getString(R.string.texto_encabezado) + " "
                + opiniones.get(position).getFecha());
        holder.contenido.setText(opiniones.get(position).getOpinion());

        return convertView;
    }

    // Storing views in holder
    public static class ViewHolder {

        /**
         * Header view for the author and date line; contenido holds the opinion body.
         */
        public TextView cabecera;
        public TextView contenido;
    }
}
