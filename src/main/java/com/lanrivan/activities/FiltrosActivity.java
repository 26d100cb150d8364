/*
 * Shows a filter screen whose choices start from the shared NeveraRojaApplication.filtro, are
 * edited in this activity's fields, and are written back to filtro only when one of the two Hecho
 * controls is tapped, after which the activity finishes. onCreate finds the views and wires the
 * click listeners. It then restores the saved choices by calling the same setDomicilio,
 * setRecoger, setMinEuros and setMinTiempo methods a tap would call, and finally applies fonts.
 * The euro and time groups each behave as a single-choice toggle whose selected option is tracked
 * through view tags, while Domicilio and Recoger are two mutually exclusive booleans. Two rows
 * open other activities, and onResume sends analytics hits.
 */
package com.lanrivan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvalio.android.eMMa;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.util.Util;

public class FiltrosActivity  extends MainActivity {

    /**
     * Option views are kept as fields because setMinEuros and setMinTiempo compare them by
     * reference against the view they look up by id, so each field must hold the same instance
     * findViewById returns for that id.
     */
    private TextView tvDomicilio, tvRecoger, tv10Euros, tv20Euros, tv30Euros, tv50Euros, tv20Min, tv45Min, tv60Min, tv90Min;
    private CheckBox cbLugaresAbiertos, cbSinGastosEnvio;
    /**
     * Local copy of the service-type choice; setDomicilio and setRecoger keep at most one of the
     * two true.
     */
    private boolean isRecoger, isDomicilio;
    /**
     * 1000 is the value held while no euro option is selected; setMinEuros puts it back on
     * deselect, and the Hecho handlers write it to filtro as is.
     */
    private int minEuros = 1000;
    /**
     * 360 plays the same role for the time group: it is held while no time option is selected and
     * is restored by setMinTiempo on deselect.
     */
    private int minTiempo = 360;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Reports an event through eMMa every time onCreate runs, so a recreated activity reports
        // it again.
        eMMa.trackEvent(this, "4ec43e15fd365fd0b34580b0bd2c5017");
        setContentView(R.layout.filtros);

        tvDomicilio = (TextView) findViewById(R.id.textViewDomicilio);
        tvRecoger = (TextView) findViewById(R.id.TextViewRecoger);
        tv10Euros = (TextView) findViewById(R.id.TextView10Euros);
        tv20Euros = (TextView) findViewById(R.id.TextView20Euros);
        tv30Euros = (TextView) findViewById(R.id.TextView30Euros);
        tv50Euros = (TextView) findViewById(R.id.textView40Euros);
        tv20Min = (TextView) findViewById(R.id.TextView20Min);
        tv45Min = (TextView) findViewById(R.id.TextView45Min);
        tv60Min = (TextView) findViewById(R.id.TextView60Min);
        tv90Min = (TextView) findViewById(R.id.TextView90Min);

        cbLugaresAbiertos = (CheckBox) findViewById(R.id.checkBoxLugaresAbiertos);
        cbSinGastosEnvio = (CheckBox) findViewById(R.id.checkBoxSinGastosEnvio);

        // Tapping flips the Domicilio choice; selecting it also clears Recoger inside
        // setDomicilio, so the handler does not touch isRecoger itself.
        tvDomicilio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isDomicilio) {
                    setDomicilio(false);
                } else {
                    setDomicilio(true);
                }
            }
        });

        // Mirror of the Domicilio handler; setRecoger(true) clears Domicilio.
        tvRecoger.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isRecoger) {
                    setRecoger(false);
                } else {
                    setRecoger(true);
                }
            }
        });

        // Each euro option passes its amount and its own view id. Tapping an unselected option
        // selects it and clears the others, while tapping the selected one clears the whole group,
        // for example 20 then 20 leaves minEuros at 1000.
        tv10Euros.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setMinEuros(10, R.id.TextView10Euros);
            }
        });

        tv20Euros.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setMinEuros(20, R.id.TextView20Euros);
            }
        });

        tv30Euros.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setMinEuros(30, R.id.TextView30Euros);
            }
        });

        tv50Euros.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setMinEuros(50, R.id.textView40Euros);
            }
        });

        // The service type is restored only when its filter is on. paraDomicilio true restores
        // Domicilio, and any other case restores Recoger without reading a Recoger flag from
        // filtro.
        if (NeveraRojaApplication.filtro.isFiltroTipoServicioOn()) {
            if (NeveraRojaApplication.filtro.isParaDomicilio()) {
                setDomicilio(true);

            } else {
                setRecoger(true);
            }
        }

        // This relies on every euro option starting with the tag no_clicado, so the call selects
        // rather than clears. Only 10, 20, 30 and 50 match. Any other stored amount, such as 1000
        // or 25, leaves all options unselected and minEuros at 1000, which Hecho then writes back.
        if (NeveraRojaApplication.filtro.getMinEuros() == 10) {
            setMinEuros(10, R.id.TextView10Euros);
        } else if (NeveraRojaApplication.filtro.getMinEuros() == 20) {
            setMinEuros(20, R.id.TextView20Euros);
        } else if (NeveraRojaApplication.filtro.getMinEuros() == 30) {
            setMinEuros(30, R.id.TextView30Euros);
        } else if (NeveraRojaApplication.filtro.getMinEuros() == 50) {
            setMinEuros(50, R.id.textView40Euros);
        }

        // Time options behave like the euro options, with 360 as the cleared value.
        tv20Min.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setMinTiempo(20, R.id.TextView20Min);
            }
        });

        tv45Min.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setMinTiempo(45, R.id.TextView45Min);
            }
        });

        tv60Min.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setMinTiempo(60, R.id.TextView60Min);
            }
        });

        tv90Min.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setMinTiempo(90, R.id.TextView90Min);
            }
        });


        // Restores the time choice the same way as the euro choice. Only 20, 45, 60 and 90 select
        // an option, and any other stored value leaves minTiempo at 360.
        if (NeveraRojaApplication.filtro.getMinTiempo() == 20) {
            setMinTiempo(20, R.id.TextView20Min);
        } else if (NeveraRojaApplication.filtro.getMinTiempo() == 45) {
            setMinTiempo(45, R.id.TextView45Min);
        } else if (NeveraRojaApplication.filtro.getMinTiempo() == 60) {
            setMinTiempo(60, R.id.TextView60Min);
        } else if (NeveraRojaApplication.filtro.getMinTiempo() == 90) {
            setMinTiempo(90, R.id.TextView90Min);
        }

        // The custom button drawable is set before the saved checked state is applied.
        cbLugaresAbiertos.setButtonDrawable(R.drawable.states);
        //Load the saved state.
        cbLugaresAbiertos.setChecked(NeveraRojaApplication.filtro.isLugaresAbiertos());

        cbSinGastosEnvio.setButtonDrawable(R.drawable.states);
        cbSinGastosEnvio.setChecked(NeveraRojaApplication.filtro.isSinGastosEnvio());

        // Copies every local choice into filtro and then finishes. Unlike the text view handler
        // below, this path does not call setResult, so a caller using startActivityForResult
        // receives the default result.
        findViewById(R.id.buttonHecho).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NeveraRojaApplication.filtro.setParaDomicilio(isDomicilio);
                NeveraRojaApplication.filtro.setParaRecoger(isRecoger);
                NeveraRojaApplication.filtro.setLugaresAbiertos(cbLugaresAbiertos.isChecked());
                NeveraRojaApplication.filtro.setSinGastosEnvio(cbSinGastosEnvio.isChecked());
                NeveraRojaApplication.filtro.setMinEuros(minEuros);
                NeveraRojaApplication.filtro.setMinTiempo(minTiempo);
                // The service-type filter is on exactly when one of the two flags is true; with
                // both false, filtro keeps its stored paraDomicilio and paraRecoger but reports
                // the filter off.
                NeveraRojaApplication.filtro.setFiltroTipoServicioOn(isDomicilio || isRecoger);
                // Runs after the checkbox states are written and before finish, so filtro and
                // Util.isAnyFilter agree when the calling screen resumes.
                isAnyFilter();
                finish();
            }
        });

        // Performs the same writes as the button, and also sets RESULT_OK before finishing.
        findViewById(R.id.textViewHecho).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NeveraRojaApplication.filtro.setParaDomicilio(isDomicilio);
                NeveraRojaApplication.filtro.setParaRecoger(isRecoger);
                NeveraRojaApplication.filtro.setLugaresAbiertos(cbLugaresAbiertos.isChecked());
                NeveraRojaApplication.filtro.setSinGastosEnvio(cbSinGastosEnvio.isChecked());
                NeveraRojaApplication.filtro.setMinEuros(minEuros);
                NeveraRojaApplication.filtro.setMinTiempo(minTiempo);
                NeveraRojaApplication.filtro.setFiltroTipoServicioOn(isDomicilio || isRecoger);
                // setResult is called before finish, so the result is delivered with this
                // activity's finish.
                setResult(RESULT_OK);
                isAnyFilter();
                finish();
            }
        });

        // Opens the payment-method screen on top of this one. Nothing in this activity reads back
        // what is chosen there.
        findViewById(R.id.linearLayoutFormaPago).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(FiltrosActivity.this, FormaDePagoActivity.class));
            }
        });

        // Opens the food-type screen on top of this one, in the same way as the payment row.
        findViewById(R.id.linearLayoutTipoComida).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(FiltrosActivity.this, EscogerTipoComidaActivity.class));
            }
        });

        // Runs last. It needs the views inflated by setContentView, and it looks each view up
        // again by id.
        setFontStyles();
    }

    /**
     * Uses typefaces held in static fields of NeveraRojaApplication, so they must be loaded before
     * this screen is created. textViewHecho alone gets tfPTSansNarrow.
     */
    private void setFontStyles() {

        TextView tvTitulo = (TextView) findViewById(R.id.TextView05);
        tvTitulo.setTypeface(NeveraRojaApplication.tfAdelleBasic);

        TextView tvMetodoPagoTitulo = (TextView) findViewById(R.id.textView1);
        tvMetodoPagoTitulo.setTypeface(NeveraRojaApplication.tfAdelleBasic);

        TextView tvMetodoPago01 = (TextView) findViewById(R.id.textViewDomicilio);
        tvMetodoPago01.setTypeface(NeveraRojaApplication.tfAdelleBasic);

        TextView tvMetodoPago02 = (TextView) findViewById(R.id.TextViewRecoger);
        tvMetodoPago02.setTypeface(NeveraRojaApplication.tfAdelleBasic);

        TextView tvPref = (TextView) findViewById(R.id.textView2);
        tvPref.setTypeface(NeveraRojaApplication.tfAdelleBasic);

        TextView tvPref01 = (TextView) findViewById(R.id.TextView02);
        tvPref01.setTypeface(NeveraRojaApplication.tfAdelleBasic);

        TextView tvPref02 = (TextView) findViewById(R.id.TextView03);
        tvPref02.setTypeface(NeveraRojaApplication.tfAdelleBasic);

        TextView tvPref03 = (TextView) findViewById(R.id.TextView04);
        tvPref03.setTypeface(NeveraRojaApplication.tfAdelleBasic);

        TextView tvMinEuros = (TextView) findViewById(R.id.textView2);
        tvMinEuros.setTypeface(NeveraRojaApplication.tfAdelleBasic);

        TextView tvMinEuros01 = (TextView) findViewById(R.id.TextView10Euros);
        tvMinEuros01.setTypeface(NeveraRojaApplication.tfAdelleBasic);

        TextView tvMinEuros02 = (TextView) findViewById(R.id.TextView20Euros);
        tvMinEuros02.setTypeface(NeveraRojaApplication.tfAdelleBasic);

        TextView tvMinEuros03 = (TextView) findViewById(R.id.TextView30Euros);
        tvMinEuros03.setTypeface(NeveraRojaApplication.tfAdelleBasic);

        TextView tvMinEuros04 = (TextView) findViewById(R.id.textView40Euros);
        tvMinEuros04.setTypeface(NeveraRojaApplication.tfAdelleBasic);

        TextView tvTiempoTitulo = (TextView) findViewById(R.id.TextView01);
        tvTiempoTitulo.setTypeface(NeveraRojaApplication.tfAdelleBasic);

        TextView tvMinTiempo01 = (TextView) findViewById(R.id.TextView20Min);
        tvMinTiempo01.setTypeface(NeveraRojaApplication.tfAdelleBasic);

        TextView tvMinTiempo02 = (TextView) findViewById(R.id.TextView45Min);
        tvMinTiempo02.setTypeface(NeveraRojaApplication.tfAdelleBasic);

        TextView tvMinTiempo03 = (TextView) findViewById(R.id.TextView60Min);
        tvMinTiempo03.setTypeface(NeveraRojaApplication.tfAdelleBasic);

        TextView tvMinTiempo04 = (TextView) findViewById(R.id.TextView90Min);
        tvMinTiempo04.setTypeface(NeveraRojaApplication.tfAdelleBasic);

        TextView tvHecho = (TextView) findViewById(R.id.textViewHecho);
        tvHecho.setTypeface(NeveraRojaApplication.tfPTSansNarrow);

    }

    /**
     * Works from the tag of the view with the given id. t_no_clicado means the option is
     * unselected: it is then painted red with white text and tagged t_clicado, the other three are
     * reset to white with gris_pedido text, and minTiempo takes the new value. Any other tag
     * clears the whole group.
     */
    private void setMinTiempo(final int tiempo, int textView) {
        final TextView tv = (TextView) findViewById(textView);

        // getTag must be non-null for every time option, or equals throws. The time group uses its
        // own t_ prefixed tags, separate from the euro group's tags.
        if (tv.getTag().equals("t_no_clicado")) {
            tv.setBackgroundResource(R.drawable.bground_rojo);
            tv.setTextColor(getResources().getColor(R.color.blanco));
            tv.setTag("t_clicado");

            // Reference comparison skips the option just selected, so only the other three are
            // reset.
            if (tv != tv20Min) {
                tv20Min.setBackgroundResource(R.drawable.bground_blanco);
                tv20Min.setTextColor(getResources().getColor(R.color.gris_pedido));
                tv20Min.setTag("t_no_clicado");
            }
            if (tv != tv45Min) {
                tv45Min.setBackgroundResource(R.drawable.bground_blanco);
                tv45Min.setTextColor(getResources().getColor(R.color.gris_pedido));
                tv45Min.setTag("t_no_clicado");
            }
            if (tv != tv60Min) {
                tv60Min.setBackgroundResource(R.drawable.bground_blanco);
                tv60Min.setTextColor(getResources().getColor(R.color.gris_pedido));
                tv60Min.setTag("t_no_clicado");
            }
            if (tv != tv90Min) {
                tv90Min.setBackgroundResource(R.drawable.bground_blanco);
                tv90Min.setTextColor(getResources().getColor(R.color.gris_pedido));
                tv90Min.setTag("t_no_clicado");
            }

            minTiempo = tiempo;
        } else {
            // Deselect path: all four options are reset. Their text turns negro here rather than
            // gris_pedido, so the colours after a deselect differ from those of options cleared by
            // a new selection.
            tv20Min.setBackgroundResource(R.drawable.bground_blanco);
            tv20Min.setTextColor(getResources().getColor(R.color.negro));
            tv20Min.setTag("t_no_clicado");

            tv45Min.setBackgroundResource(R.drawable.bground_blanco);
            tv45Min.setTextColor(getResources().getColor(R.color.negro));
            tv45Min.setTag("t_no_clicado");

            tv60Min.setBackgroundResource(R.drawable.bground_blanco);
            tv60Min.setTextColor(getResources().getColor(R.color.negro));
            tv60Min.setTag("t_no_clicado");

            tv90Min.setBackgroundResource(R.drawable.bground_blanco);
            tv90Min.setTextColor(getResources().getColor(R.color.negro));
            tv90Min.setTag("t_no_clicado");

            // Puts back the no-selection value that the field starts with.
            minTiempo = 360;
        }
    }

    /**
     * Same toggle as setMinTiempo, using the tags no_clicado and clicado. For example, tapping 30
     * while 10 is selected paints 30 red, resets 10, 20 and 50, and sets minEuros to 30.
     */
    private void setMinEuros(final int euros, int textView) {
        final TextView tv = (TextView) findViewById(textView);

        // Every euro option needs a non-null tag, and the layout must give each one no_clicado
        // initially for the restore in onCreate to select it.
        if (tv.getTag().equals("no_clicado")) {
            tv.setBackgroundResource(R.drawable.bground_rojo);
            tv.setTextColor(getResources().getColor(R.color.blanco));
            tv.setTag("clicado");

            if (tv != tv10Euros) {
                tv10Euros.setBackgroundResource(R.drawable.bground_blanco);
                tv10Euros.setTextColor(getResources().getColor(R.color.gris_pedido));
                tv10Euros.setTag("no_clicado");
            }
            if (tv != tv20Euros) {
                tv20Euros.setBackgroundResource(R.drawable.bground_blanco);
                tv20Euros.setTextColor(getResources().getColor(R.color.gris_pedido));
                tv20Euros.setTag("no_clicado");
            }
            if (tv != tv30Euros) {
                tv30Euros.setBackgroundResource(R.drawable.bground_blanco);
                tv30Euros.setTextColor(getResources().getColor(R.color.gris_pedido));
                tv30Euros.setTag("no_clicado");
            }
            if (tv != tv50Euros) {
                tv50Euros.setBackgroundResource(R.drawable.bground_blanco);
                tv50Euros.setTextColor(getResources().getColor(R.color.gris_pedido));
                tv50Euros.setTag("no_clicado");
            }

            // Only the selecting path changes minEuros; the value comes straight from the caller,
            // not from the view.
            minEuros = euros;
        } else {
            tv10Euros.setBackgroundResource(R.drawable.bground_blanco);
            tv10Euros.setTextColor(getResources().getColor(R.color.negro));
            tv10Euros.setTag("no_clicado");

            tv20Euros.setBackgroundResource(R.drawable.bground_blanco);
            tv20Euros.setTextColor(getResources().getColor(R.color.negro));
            tv20Euros.setTag("no_clicado");

            tv30Euros.setBackgroundResource(R.drawable.bground_blanco);
            tv30Euros.setTextColor(getResources().getColor(R.color.negro));
            tv30Euros.setTag("no_clicado");

            tv50Euros.setBackgroundResource(R.drawable.bground_blanco);
            tv50Euros.setTextColor(getResources().getColor(R.color.negro));
            tv50Euros.setTag("no_clicado");

            // Deselect restores the same 1000 the field starts with.
            minEuros = 1000;
        }
    }

    /**
     * Sets the Recoger flag and its look, then always resets the Domicilio look, since at most one
     * of the two may appear selected.
     */
    private void setRecoger(boolean set) {
        isRecoger = set;
        if (isRecoger) {
            // isDomicilio is cleared only when Recoger is turned on. setRecoger(false) is reached
            // only when Recoger was already on, at which point isDomicilio is already false.
            isDomicilio = false;
            findViewById(R.id.linearLayoutRecoger).setBackgroundResource(R.drawable.bground_rojo);
            tvRecoger.setTextColor(getResources().getColor(R.color.blanco));
            tvRecoger.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.cesta_on), null, null, null);

        } else {
            // With Recoger off, the row loses its background and the icon goes back to cesta.
            findViewById(R.id.linearLayoutRecoger).setBackgroundDrawable(null);
            tvRecoger.setTextColor(getResources().getColor(R.color.gris_pedido));
            tvRecoger.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.cesta), null, null, null);

        }
        // This runs even when Recoger is turned off, which matches the state because isDomicilio
        // is false in both cases.
        findViewById(R.id.linearLayoutDomicilio).setBackgroundDrawable(null);
        tvDomicilio.setTextColor(getResources().getColor(R.color.gris_pedido));
        tvDomicilio.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.casa), null, null, null);

    }

    /**
     * Mirror of setRecoger: it sets the Domicilio flag and look, clears isRecoger only when
     * turning Domicilio on, and always resets the Recoger look.
     */
    private void setDomicilio(boolean set) {
        isDomicilio = set;
        if (isDomicilio) {
            isRecoger = false;
            findViewById(R.id.linearLayoutDomicilio).setBackgroundResource(R.drawable.bground_rojo);
            tvDomicilio.setTextColor(getResources().getColor(R.color.blanco));
            tvDomicilio.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.casa_on), null, null, null);

        } else {
            findViewById(R.id.linearLayoutDomicilio).setBackgroundDrawable(null);
            tvDomicilio.setTextColor(getResources().getColor(R.color.gris_pedido));
            tvDomicilio.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.casa), null, null, null);

        }
        // The Recoger look is reset on every call, matching isRecoger being false after any call
        // to this method.
        findViewById(R.id.linearLayoutRecoger).setBackgroundDrawable(null);
        tvRecoger.setTextColor(getResources().getColor(R.color.gris_pedido));
        tvRecoger.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.cesta), null, null, null);

    }

    /**
     * Runs on every resume, including the return from the payment or food-type screens. Each time
     * it sends one screen-view hit and one Búsquedas event hit.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NeveraRojaApplication application = ((NeveraRojaApplication) getApplication());
        Tracker t = application.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
        t.setScreenName(getString(R.string.analytics_filtros));
        t.send(new HitBuilders.AppViewBuilder().build());

        // Looks up the same APP_TRACKER again from the application before sending the event hit.
        t = ((NeveraRojaApplication) getApplication()).getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder().setCategory("Búsquedas").setAction("Filtrar").setLabel("Filtrar").build());
    }

    /**
     * Only the two checkboxes decide the flag. Service type, minimum euros and time have no effect
     * on it. The flag is stored both in filtro and in Util.isAnyFilter, and the two are always set
     * to the same value.
     */
    private void isAnyFilter(){
        if (cbLugaresAbiertos.isChecked() || cbSinGastosEnvio.isChecked()){
            NeveraRojaApplication.filtro.setAnyFilter(true);
            Util.isAnyFilter = true;
        } else {
            NeveraRojaApplication.filtro.setAnyFilter(false);
            Util.isAnyFilter = false;
        }
    }
}
