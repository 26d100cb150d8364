/*
 * Lists address strings. When one is tapped, the matching entry of NeveraRojaApplication.addresses
 * becomes the current address and is stored in the database through BaseDatos and in preferences
 * through Datos. Then, depending on isChangeDirec, the handler either closes the hosting activity
 * with RESULT_OK or runs CambiarDireccionActivity.ActualizarDireccionTask. The tap handler indexes
 * NeveraRojaApplication.addresses with the row position, so that list must hold the addresses in
 * the same order as direcciones.
 */
package com.lanrivan.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.activities.CambiarDireccionActivity;
import com.lanrivan.basedatos.BaseDatos;
import com.lanrivan.datos.Datos;
import com.lanrivan.datos.Localizacion;
import com.lanrivan.util.Util;

import java.util.ArrayList;

public class MyAddressAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> direcciones;
    /**
     * Database helper created once per adapter and shared by every row's click handler.
     */
    private BaseDatos bd;
    /**
     * Chooses what a tap does after saving: false finishes the activity with RESULT_OK, and true
     * starts the address update task instead.
     */
    private boolean isChangeDirec;

    public MyAddressAdapter(Context context, ArrayList<String> direcciones, boolean isChangeDirec) {
        this.context = context;
        this.direcciones = direcciones;
        this.bd = new BaseDatos(context);
        this.isChangeDirec = isChangeDirec;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View direccion = null;
        // A fresh row is inflated on each call with no parent; convertView is not reused.
        direccion = li.inflate(R.layout.listview_direcciones, null);
        if (direccion != null) {
            TextView texto_direccion = (TextView) direccion.findViewById(R.id.textView4Direccion);
            texto_direccion.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.states_listview_text));
            texto_direccion.setText(direcciones.get(position));
            texto_direccion.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (position >= 0) {
                        NeveraRojaApplication.myAddress = NeveraRojaApplication.addresses.get(position);
                        // The chosen index is saved as a string preference, so the last picked
                        // address can be found again by its position.
                        Datos.setPreferencia(context, "indiceUltimaLocalizacion", "" + position);
                        bd.insertarUltimaLocalizacion(Util.addressToLocation());
                        Localizacion localizacion = new Localizacion();
                        localizacion.setLatitud(NeveraRojaApplication.myAddress.getLatitude());
                        localizacion.setLongitud(NeveraRojaApplication.myAddress.getLongitude());
                        localizacion.setCp(NeveraRojaApplication.myAddress.getPostalCode());
                        // Single quotes are removed from the street and the full address text
                        // before they are stored.
                        localizacion.setCalle(NeveraRojaApplication.myAddress.getAddressLine(0).replace("'", ""));
                        localizacion.setDireccion(Util.getMiUbicacionAsString().replace("'", ""));
                        localizacion.setPoblacion(NeveraRojaApplication.myAddress.getSubAdminArea());
                        localizacion.setProvincia(NeveraRojaApplication.myAddress.getLocality());
                        // The street number is read from the address extras under "street_number".
                        // A missing bundle, a missing key or a failing lookup all end as an empty
                        // string, so setNumero never receives null.
                        Bundle b = NeveraRojaApplication.myAddress.getExtras();
                        if (b != null) {
                            String numero = null;
                            try {
                                numero = b.getString("street_number");
                            } catch (Exception e) {

                            }
                            if (numero == null) {
                                numero = "";
                            }
                            localizacion.setNumero(numero);
                        } else {
                            localizacion.setNumero("");
                        }

                        // A location is inserted only when the database does not already report it
                        // as existing, so tapping the same address again does not add a second row
                        // for it.
                        if (!bd.exiteLocalizacion(localizacion)) {
                            bd.insertarLocalizacion(localizacion);
                        }

                        // The address fields are copied into preferences only while
                        // "hay_direccion" is missing or holds anything other than "true". Once it
                        // is "true", these preferences stay as they were.
                        if (Datos.getPreferencia(context, "hay_direccion") == null
                                || !Datos.getPreferencia(context, "hay_direccion").equals("true")) {
                            Datos.setPreferencia(context, "cp", localizacion.getCp());
                            Datos.setPreferencia(context, "direccion", localizacion.getDireccion());
                            Datos.setPreferencia(context, "latitud", "" + localizacion.getLatitud());
                            Datos.setPreferencia(context, "longitud", "" + localizacion.getLongitud());
                            Datos.setPreferencia(context, "localidad", localizacion.getPoblacion());
                            Datos.setPreferencia(context, "provincia", localizacion.getProvincia());
                            Datos.setPreferencia(context, "numero", localizacion.getNumero());
                        }
                    }

                    // The cast requires the adapter's context to be an Activity whenever
                    // isChangeDirec is false.
                    if (!isChangeDirec) {
                        ((Activity) context).setResult(Activity.RESULT_OK);
                        ((Activity) context).finish();
                    } else {
                        new CambiarDireccionActivity.ActualizarDireccionTask(context).execute();
                    }
                }
            });
        }
        return direccion;
    }

    @Override
    public int getCount() {
        return direcciones.size();
    }

    @Override
    public Object getItem(int posicion) {
        return direcciones.get(posicion);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

}
