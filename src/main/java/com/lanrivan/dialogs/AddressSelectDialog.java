/*
 * Shows a dialog listing the given address strings through MyAddressAdapter, and closes it when
 * the cancel button is pressed. The list view is looked up only in onCreate, which runs when the
 * dialog is first shown, so updateAdapter has an effect only after that; any exception it meets is
 * swallowed.
 */
package com.lanrivan.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanrivan.R;
import com.lanrivan.adapter.MyAddressAdapter;

import java.util.ArrayList;

public class AddressSelectDialog extends AlertDialog {

	private ListView listview;
	private Context context;
	private ArrayList<String> direcciones;
	private boolean changeDir;

	/**
	 * Only stores its arguments; changeDir is passed on unchanged to MyAddressAdapter in onCreate.
	 */
	public AddressSelectDialog(Context context, ArrayList<String> direcciones,boolean changeDir) {
		super(context);
		this.context = context;
		this.direcciones = direcciones;
		this.changeDir = changeDir;
	

	}
	public void updateAdapter(SimpleAdapter newadapter){
		
		try{
			listview.setAdapter(newadapter);
			// Keeps focus on the list itself rather than on views inside each row.
			listview.setItemsCanFocus(false);
			
		    }catch(Exception ex){}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_address);

		this.listview = (ListView) findViewById(R.id.listViewAddress);
		
		MyAddressAdapter adapter = new MyAddressAdapter(context,
				direcciones ,changeDir);
		
		listview.setAdapter(adapter);
		listview.setItemsCanFocus(false);
		
		
		Button buttonCancelar = (Button) findViewById(R.id.buttonCancelar);
		buttonCancelar.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View arg0) {
		AddressSelectDialog.this.dismiss() ;
			
			
		}
		});
	}

	

}
