/*
 * Shows the order history as list rows with the restaurant name, amount, date, a status line and a
 * status icon. Rows are recycled through a ViewHolder kept in the row's tag. getView fills every
 * field on each call, so a recycled row shows only the current order. The order's status code
 * picks both the status line text and the icon.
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
import com.lanrivan.datos.Pedido;

import java.util.ArrayList;

public class PedidosListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Pedido> pedidos;

    public PedidosListAdapter(Context c, ArrayList<Pedido> pedidos) {
        this.context = c;
        this.pedidos = pedidos;
    }

    @Override
    public int getCount() {
        return pedidos.size();
    }

    @Override
    public Object getItem(int position) {
        return pedidos.get(position);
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
            // Inflated with no parent, so the layout parameters on the row's root element are not
            // resolved against the list.
            convertView = li.inflate(R.layout.listview_historico, null);

            // Set inflated views to holder object
            holder.nombre = (TextView) convertView.findViewById(R.id.textViewNombre);
            holder.importe = (TextView) convertView.findViewById(R.id.textViewImporte);
            holder.direccion = (TextView) convertView.findViewById(R.id.textViewEntregadoEn);
            holder.fecha = (TextView) convertView.findViewById(R.id.textViewFecha);
            holder.imagen = (ImageView) convertView.findViewById(R.id.imageViewEstadoPedido);

            // Save holder along with convertView view (holder will be retrieved in future calls to getView)
            convertView.setTag(holder);
        } else {
            //get holder back...much faster than inflate
            holder = (ViewHolder) convertView.getTag();
        }

        // Apply fonts
        holder.nombre.setTypeface(NeveraRojaApplication.tfPTSansNarrow);
        holder.importe.setTypeface(NeveraRojaApplication.tfPTSansNarrow);
        holder.direccion.setTypeface(NeveraRojaApplication.tfPTSansNarrow);
        holder.fecha.setTypeface(NeveraRojaApplication.tfPTSansNarrow);

        // Set data
        holder.nombre.setText(pedidos.get(position).getRestaruante());
        holder.importe.setText(pedidos.get(position).getImporte());
        holder.fecha.setText(pedidos.get(position).getFecha());

        // Status 3 shows the delivery address with the check icon. Statuses 2, 4 and 5 show the
        // pending confirmation, pending cancellation and cancelled strings with the info icon; for
        // example, status 4 gives the pending cancellation text. Any other code clears the text
        // and still shows the info icon.
        if (pedidos.get(position).getStatus() == 3) {
            holder.direccion.setText(pedidos.get(position).getDireccionEnvio());
            holder.imagen.setImageResource(R.drawable.ico_check);
        } else if (pedidos.get(position).getStatus() == 2) {
            holder.direccion.setText(context.getString(R.string.pendiente_confirmacion));
            holder.imagen.setImageResource(R.drawable.ico_i);
        } else if (pedidos.get(position).getStatus() == 4) {
            holder.direccion.setText(context.getString(R.string.pendiente_cancelacion));
            holder.imagen.setImageResource(R.drawable.ico_i);
        } else if (pedidos.get(position).getStatus() == 5) {
            holder.direccion.setText(context.getString(R.string.cancelado));
            holder.imagen.setImageResource(R.drawable.ico_i);
        } else {
            // Every branch sets both the text and the icon. This is needed because a recycled row
            // would otherwise keep the previous order's status.
            holder.direccion.setText("");
            holder.imagen.setImageResource(R.drawable.ico_i);
        }

        return convertView;
    }

    // Storing views in holder
    public static class ViewHolder {

        /**
         * The holder fields mirror the row's views. direccion shows either the delivery address or
         * a status message, depending on the order's status.
         */
        public TextView nombre;
        public TextView importe;
        public TextView direccion;
        public TextView fecha;
        public ImageView imagen;
    }
}
