/*
 * Builds the app's three tabs, tagged "Localizador", "Historico" and "Mis Datos", each hosting its
 * own activity. The TabHost is stored in NeveraRojaApplication.tabHost so other screens can switch
 * tabs. onCreate then asks the eMMa library for promotions and ad messages. onStart acts on flags
 * left by other screens: a finished survey page triggers an event, and stored preferences choose
 * which tab to show.
 */
package com.lanrivan.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost.TabSpec;

import com.solvalio.android.eMMa;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datos.Datos;

/**
 * Main activity de la aplicación (esta activity añade los tabs de la aplicación)
 */
public class NeveraRojaTabActivity extends TabActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static tabHost is set here, before the tabs exist, so every later setCurrentTabByTag
        // in onStart goes through it.
        NeveraRojaApplication.tabHost=getTabHost();
        NeveraRojaApplication.tabHost.setBackgroundResource(R.color.negro);

        // Tab del localizador
        TabSpec localizadorTab = NeveraRojaApplication.tabHost.newTabSpec("Localizador");
        localizadorTab.setIndicator(getString(R.string.texto_pestana_localizador), getResources().getDrawable(R.drawable.tab_states_localizador));
        Intent localizador = new Intent(this, ListadoRestaurantesActivity.class);
        localizadorTab.setContent(localizador);

        // Tab del histórico
        TabSpec historicoTab = NeveraRojaApplication.tabHost.newTabSpec("Historico");
        historicoTab.setIndicator(getString(R.string.texto_pestana_historico), getResources().getDrawable(R.drawable.tab_states_historico));
        Intent historico = new Intent(this, HistoricoActivity.class);
        historicoTab.setContent(historico);

        // Tab de mis datos
        TabSpec misDatosTab = NeveraRojaApplication.tabHost.newTabSpec("Mis Datos");   
        misDatosTab.setIndicator(getString(R.string.texto_pestana_mis_datos), getResources().getDrawable(R.drawable.tab_states_cuenta));
        Intent misDatos = new Intent(this, MisDatosActivity.class);
        misDatosTab.setContent(misDatos); 

        // Add active Tabs
        NeveraRojaApplication.tabHost.addTab(localizadorTab);
        NeveraRojaApplication.tabHost.addTab(historicoTab);
        NeveraRojaApplication.tabHost.addTab(misDatosTab);

        //llamar a eMMa para ver si hay alguna promoción activa
        try {
            // Only this call is guarded: a failure is printed and the following eMMa calls still
            // run, while an exception from those would leave onCreate.
            eMMa.checkForPromoOnTabHost(this, NeveraRojaApplication.tabHost);
        }catch(Exception e){
            e.printStackTrace();
        }

        // Check for new Ad Ball Message
        eMMa.checkForAdBall(this);

        // Check for new messages in Ad Strip
        eMMa.checkForStrip(this);

        // Check for new message as a Ad Banner
        eMMa.checkForBanner(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // navegado is cleared before use so the survey check runs once per visit; the event is
        // sent only if the saved HTML contains the opening of the thanks div.
        if(WebEncuestaActivity.navegado){
            WebEncuestaActivity.navegado=false;
            final String TEXTO = "<div id=\"thanks\" style=\"\"";
            int TextoEnc=WebEncuestaActivity.htmlCodigo.indexOf(TEXTO);
            if(TextoEnc!=-1)
                eMMa.trackEvent(NeveraRojaTabActivity.this, "1d3bb9a638f82bb2e98a173ac7fb0cab");
        }
        // Preferences are checked in the order mis_pedidos, mis_datos, ABRIR_RESTAURANTE. The
        // first two are reset to "false" after switching, so each jump happens once.
        // ABRIR_RESTAURANTE is not reset here, so it selects Localizador at every start while it
        // stays "true".
        if(Datos.getPreferencia(this, "mis_pedidos")!=null && Datos.getPreferencia(this, "mis_pedidos").equals("true")){
            NeveraRojaApplication.tabHost.setCurrentTabByTag("Historico");
            eMMa.trackEvent(NeveraRojaTabActivity.this, "a172b01e034cc3e442eb4b5918bee04d");
            Datos.setPreferencia(this, "mis_pedidos", "false");
        }else if(Datos.getPreferencia(this, "mis_datos")!=null && Datos.getPreferencia(this, "mis_datos").equals("true")){
            NeveraRojaApplication.tabHost.setCurrentTabByTag("Mis Datos");
            Datos.setPreferencia(this, "mis_datos", "false");
        }else if(Datos.getPreferencia(this, "ABRIR_RESTAURANTE")!=null && Datos.getPreferencia(this, "ABRIR_RESTAURANTE").equals("true")){
            NeveraRojaApplication.tabHost.setCurrentTabByTag("Localizador");
        }

    }

    class MyJavaScriptInterface {
        @SuppressWarnings("unused")
        public void showHTML(String html) {
        }
    }
}
