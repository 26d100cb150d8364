/*
 * Lets the user choose which payment methods the shared filter in NeveraRojaApplication.filtro
 * accepts, using ten checkboxes whose indices match the filter's formaDePago array, with index 0
 * meaning "any". onCreate restores the checkboxes from that array first and only then attaches
 * listeners, so restoring does not trigger the exclusivity rules. The listeners keep box 0 and
 * boxes 1-9 mutually exclusive: checking a specific method clears "any", and checking all nine or
 * clearing all nine falls back to "any". Two controls write the states back into the shared array
 * and finish the screen.
 */
package com.lanrivan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;

public class FormaDePagoActivity extends MainActivity {

	
	
	private CheckBox[] checkboxes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forma_de_pago);
		
		NeveraRojaApplication application = (NeveraRojaApplication) getApplication(); 
		Tracker t = application.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER); 
		t.setScreenName(getString(R.string.analytics_forma_pago));
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// The loops below walk indices 0..9 of this array and of the filter's array together, so
		// each position must mean the same method in both.
		checkboxes = new CheckBox[10];
		// Init de checkboxes ( la posicion 0 es Para Cualquier vale)
		checkboxes[0] =  (CheckBox) findViewById(R.id.checkBoxCualquiera);
		checkboxes[1] = (CheckBox) findViewById(R.id.CheckBoxEfectivo);
		checkboxes[2] = (CheckBox) findViewById(R.id.checkBoxVisa);
		checkboxes[3] = (CheckBox) findViewById(R.id.CheckBoxTicketRest);
		checkboxes[4] = (CheckBox) findViewById(R.id.CheckBoxSodexo);
		checkboxes[5] = (CheckBox) findViewById(R.id.CheckBoxChequeGourmet);
		checkboxes[6] = (CheckBox) findViewById(R.id.CheckBoxMastercard);
		checkboxes[7] = (CheckBox) findViewById(R.id.CheckBoxAmericanExpress);
		checkboxes[8] = (CheckBox) findViewById(R.id.CheckBoxPayPal);
		checkboxes[9]= (CheckBox) findViewById(R.id.CheckBoxNeveuros);
		
		findViewById(R.id.buttonPagoOk).setOnClickListener(
										new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												//Cualquier vale marcado equivale a aceptar todas las formas de pago
												if (checkboxes[0].isChecked()){
													for(int i = 0;i < 10 ;++i)
														NeveraRojaApplication.filtro.getFormaDePago()[i] = true;
												}else
													for(int i = 0;i < 10 ;++i)
														NeveraRojaApplication.filtro.getFormaDePago()[i] = checkboxes[i].isChecked();
												finish();
											}
										});
		findViewById(R.id.textViewHecho).
			setOnClickListener(
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Unlike buttonPagoOk, this copies each box as shown, so "any" is
							// stored as index 0 alone without expanding it into the others.
							for(int i = 0;i < 10;++i)
								NeveraRojaApplication.filtro.getFormaDePago()[i]  = checkboxes[i].isChecked();
							finish();
						}
			});
		setFontStyle();
		for(int i = 0;i < 10 ;++i)
			checkboxes[i].setChecked(NeveraRojaApplication.filtro.getFormaDePago()[i]);
		
		// Undoes the expansion done by buttonPagoOk: a stored all-true array restores with box 0
		// checked and boxes 1-9 cleared.
		if (allChecked()) uncheckAll();
		
		// Al pulsar Cualquier vale se queda marcado y se desmarcan los demas
		
		checkboxes[0].setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Re-checking after the click means the "any" box cannot be turned off by
						// tapping it; clearing the others fires their listeners, which also leave
						// box 0 checked.
						checkboxes[0].setChecked(true);
						uncheckAll();
					}
		});
		// Cuando se pulsa a otra y las otras estaban marcadas
		for(int i = 1;i < 10 ;++i)
			checkboxes[i].setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {		
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Checking one method clears "any"; if that makes all nine checked, they
						// collapse back into box 0 alone.
						if (isChecked){
							checkboxes[0].setChecked(false);
							boolean allChecked =  allChecked();
							if (allChecked){
								uncheckAll();
								checkboxes[0].setChecked(true);
							}
						}else {// allUnChecked
							// Unchecking the last remaining method falls back to "any", so this
							// path never leaves every box cleared.
							if (allUnChecked()) 
								checkboxes[0].setChecked(true); 
						}
					}
				});
	}
	
	/**
	 * Considers only indices 1-9, the specific methods; the non-short-circuit & still reads every
	 * box.
	 */
	private boolean allChecked(){
		boolean allChecked = true;
		for(int i = 1 ;i < 10;++i)
			allChecked = allChecked & checkboxes[i].isChecked();
		return allChecked;
	}
	private  boolean allUnChecked(){
		boolean allNotChecked = true;
		for(int i = 1 ;i < 10;++i)
			allNotChecked = allNotChecked & (! checkboxes[i].isChecked());
		return allNotChecked;
	}
	private void uncheckAll(){
		for(int i = 1 ;i < 10 ;++i)
			checkboxes[i].setChecked(false);
	}
	private void setFontStyle(){
		((TextView) findViewById(R.id.TextView06)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textViewHecho)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
		((TextView) findViewById(R.id.textView0)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textView1)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextViewAmericanExpress)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextViewPayPal)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextViewMastercard)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextView05)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextView04)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextView03)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextView02)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextView01)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
	}
}
