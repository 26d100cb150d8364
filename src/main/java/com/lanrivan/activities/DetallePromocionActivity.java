package com.lanrivan.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.adapter.DetallesPromoListAdapter;

/**
 * Detail of the restaurant's promotions, the one tapped in the list (extra "posicion") first.
 */
public class DetallePromocionActivity extends MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list is built in code, with no layout file.
		ListView lista = new ListView(this);
		// "posicion" defaults to 0, the first promotion. The restaurant comes from shared
		// application state, so it must be set before this screen opens.
		lista.setAdapter(new DetallesPromoListAdapter(this, NeveraRojaApplication.restaurante, getIntent().getIntExtra("posicion", 0)));
		setContentView(lista);
	}
}
