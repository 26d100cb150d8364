/*
 * Lets the user pick food categories for a search filter shared across the app and writes the
 * choice back when they confirm. onCreate loads the boolean array from
 * NeveraRojaApplication.filtro into fourteen category boxes plus an "any type" box, then attaches
 * listeners. The category listener treats "any type" as the fallback, checking it when no category
 * or every category is selected. The click listener shared by the OK button and the "Hecho" text
 * copies the boxes back into the same array, indices 0 to 14, and finishes with RESULT_OK. Index 0
 * pairs with the "any type" box, and indices 1 to 14 follow the box order used in onCreate and
 * clickListener.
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

public class EscogerTipoComidaActivity extends MainActivity{
	
	/**
	 * Sets all fourteen category boxes to one state and leaves the "any type" box untouched. Once
	 * onCreate has attached the listeners, each box that actually changes fires
	 * checkChangedListener, so calling setState(false) from inside that listener re-enters it once
	 * per cleared box.
	 */
	public void setState(boolean state){
		((CheckBox)findViewById(R.id.CheckBoxEspanolaMediterranea)).setChecked(state);
		((CheckBox)findViewById(R.id.CheckBoxBocadillosSandwich)).setChecked(state);
		((CheckBox)findViewById(R.id.CheckBoxPizzas)).setChecked(state);
		((CheckBox)findViewById(R.id.CheckBoxComidaChina)).setChecked(state);
		((CheckBox)findViewById(R.id.CheckBoxKebab)).setChecked(state);
		((CheckBox)findViewById(R.id.CheckBoxOtros)).setChecked(state);
		((CheckBox)findViewById(R.id.CheckBoxComidaInternacional)).setChecked(state);
		((CheckBox)findViewById(R.id.CheckBoxComidaItaliana)).setChecked(state);
		((CheckBox)findViewById(R.id.CheckBoxMexicana)).setChecked(state);
		((CheckBox)findViewById(R.id.CheckBoxAmericanaYHamburguesas)).setChecked(state);
		((CheckBox)findViewById(R.id.CheckBoxEnsaladasYVegetariana)).setChecked(state);
		((CheckBox)findViewById(R.id.CheckBoxComidaAsiatica)).setChecked(state);
		((CheckBox)findViewById(R.id.CheckBoxSushiComidaJaponesa)).setChecked(state);
		((CheckBox)findViewById(R.id.CheckBoxBebidasYMas)).setChecked(state);
	}
	
	/**
	 * Shared by all fourteen category boxes. Checking any category clears "any type", and
	 * unchecking the last checked category sets it again.
	 */
	private CompoundButton.OnCheckedChangeListener checkChangedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// CompoundButton applies the new state before calling the listener, so reading it from
			// the view gives the same value as isChecked.
			if(! buttonView.isChecked()){
				// "Any type" takes over only when the box just cleared was the last one still
				// checked.
				if(allUnChecked()){
					((CheckBox)findViewById(R.id.checkBoxCualquierTipo)).setChecked(true);
				}
			}else{
				((CheckBox)findViewById(R.id.checkBoxCualquierTipo)).setChecked(false);
				// Example: with thirteen categories already checked, checking the fourteenth makes
				// allChecked true, and a full selection is folded into "any type".
				boolean allChecked = allChecked();
				if(allChecked){
					// Clearing the boxes re-enters this listener once for each box. When the last
					// one goes, allUnChecked is true and the listener checks "any type", which the
					// next line then sets again.
					setState(false);
					((CheckBox)findViewById(R.id.checkBoxCualquierTipo)).setChecked(true);
				}
			}
		}
	};
	
	/**
	 * True only if every category box is checked. The && chain stops at the first unchecked box.
	 */
	public boolean allChecked(){
		return ((CheckBox)findViewById(R.id.CheckBoxEspanolaMediterranea)).isChecked() && ((CheckBox)findViewById(R.id.CheckBoxBocadillosSandwich)).isChecked() && ((CheckBox)findViewById(R.id.CheckBoxPizzas)).isChecked() && ((CheckBox)findViewById(R.id.CheckBoxComidaChina)).isChecked()
				&& ((CheckBox)findViewById(R.id.CheckBoxKebab)).isChecked() && ((CheckBox)findViewById(R.id.CheckBoxOtros)).isChecked() && ((CheckBox)findViewById(R.id.CheckBoxComidaInternacional)).isChecked() && ((CheckBox)findViewById(R.id.CheckBoxComidaItaliana)).isChecked()
				&& ((CheckBox)findViewById(R.id.CheckBoxMexicana)).isChecked() && ((CheckBox)findViewById(R.id.CheckBoxAmericanaYHamburguesas)).isChecked() && ((CheckBox)findViewById(R.id.CheckBoxEnsaladasYVegetariana)).isChecked()
				&& ((CheckBox)findViewById(R.id.CheckBoxComidaAsiatica)).isChecked() && ((CheckBox)findViewById(R.id.CheckBoxSushiComidaJaponesa)).isChecked() && ((CheckBox)findViewById(R.id.CheckBoxBebidasYMas)).isChecked();
	}
	
	/**
	 * True only if no category box is checked. checkChangedListener uses it to decide when "any
	 * type" must be restored.
	 */
	public boolean allUnChecked(){
		return (! ((CheckBox)findViewById(R.id.CheckBoxEspanolaMediterranea)).isChecked()) && (! ((CheckBox)findViewById(R.id.CheckBoxBocadillosSandwich)).isChecked()) 
				&& (! ((CheckBox)findViewById(R.id.CheckBoxPizzas)).isChecked()) && (! ((CheckBox)findViewById(R.id.CheckBoxComidaChina)).isChecked())
				&& (! ((CheckBox)findViewById(R.id.CheckBoxKebab)).isChecked()) && (! ((CheckBox)findViewById(R.id.CheckBoxOtros)).isChecked()) 
				&& (! ((CheckBox)findViewById(R.id.CheckBoxComidaInternacional)).isChecked()) && (! ((CheckBox)findViewById(R.id.CheckBoxComidaItaliana)).isChecked())
				&& (! ((CheckBox)findViewById(R.id.CheckBoxMexicana)).isChecked()) && (! ((CheckBox)findViewById(R.id.CheckBoxAmericanaYHamburguesas)).isChecked()) 
				&& (! ((CheckBox)findViewById(R.id.CheckBoxEnsaladasYVegetariana)).isChecked()) && (! ((CheckBox)findViewById(R.id.CheckBoxComidaAsiatica)).isChecked()) 
				&& (! ((CheckBox)findViewById(R.id.CheckBoxSushiComidaJaponesa)).isChecked()) && (! ((CheckBox)findViewById(R.id.CheckBoxBebidasYMas)).isChecked());
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be inflated before any findViewById call below, because every lookup
		// in this class searches it.
		setContentView(R.layout.tipo_comida);
						
		// Get tracker.
	    Tracker t = ((NeveraRojaApplication) getApplication()).getTracker(
	        NeveraRojaApplication.TrackerName.APP_TRACKER);

	    // Set screen name.
	    t.setScreenName(getString(R.string.analytics_filtros_tipo_comida));

	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());
	    				
		// A set index 0 means the stored filter is "any type", so the categories are cleared
		// instead of copied. Otherwise each box takes its own array entry. Listeners are attached
		// only after this restore, so loading the state does not trigger the fallback rules.
		if(NeveraRojaApplication.filtro.getTipoComida()[0]){
			setState(false);
		}else{
			((CheckBox)findViewById(R.id.checkBoxCualquierTipo)).setChecked(NeveraRojaApplication.filtro.getTipoComida()[0]);
			((CheckBox)findViewById(R.id.CheckBoxEspanolaMediterranea)).setChecked(NeveraRojaApplication.filtro.getTipoComida()[1]);
			((CheckBox)findViewById(R.id.CheckBoxBocadillosSandwich)).setChecked(NeveraRojaApplication.filtro.getTipoComida()[2]);
			((CheckBox)findViewById(R.id.CheckBoxPizzas)).setChecked(NeveraRojaApplication.filtro.getTipoComida()[3]);
			((CheckBox)findViewById(R.id.CheckBoxComidaChina)).setChecked(NeveraRojaApplication.filtro.getTipoComida()[4]);
			((CheckBox)findViewById(R.id.CheckBoxKebab)).setChecked(NeveraRojaApplication.filtro.getTipoComida()[5]);
			((CheckBox)findViewById(R.id.CheckBoxOtros)).setChecked(NeveraRojaApplication.filtro.getTipoComida()[6]);
			((CheckBox)findViewById(R.id.CheckBoxComidaInternacional)).setChecked(NeveraRojaApplication.filtro.getTipoComida()[7]);
			((CheckBox)findViewById(R.id.CheckBoxComidaItaliana)).setChecked(NeveraRojaApplication.filtro.getTipoComida()[8]);
			((CheckBox)findViewById(R.id.CheckBoxMexicana)).setChecked(NeveraRojaApplication.filtro.getTipoComida()[9]);
			((CheckBox)findViewById(R.id.CheckBoxAmericanaYHamburguesas)).setChecked(NeveraRojaApplication.filtro.getTipoComida()[10]);
			((CheckBox)findViewById(R.id.CheckBoxEnsaladasYVegetariana)).setChecked(NeveraRojaApplication.filtro.getTipoComida()[11]);
			((CheckBox)findViewById(R.id.CheckBoxComidaAsiatica)).setChecked(NeveraRojaApplication.filtro.getTipoComida()[12]);
			((CheckBox)findViewById(R.id.CheckBoxSushiComidaJaponesa)).setChecked(NeveraRojaApplication.filtro.getTipoComida()[13]);
			((CheckBox)findViewById(R.id.CheckBoxBebidasYMas)).setChecked(NeveraRojaApplication.filtro.getTipoComida()[14]);
		}
				
		((CheckBox)findViewById(R.id.checkBoxCualquierTipo)).setOnClickListener(new View.OnClickListener() {
			
			// A click listener is used here rather than a checked-change listener, so the
			// setChecked calls made on this box elsewhere do not land here. A tap toggles the box,
			// then this handler re-checks it, so the user turns "any type" off only by checking a
			// category.
			@Override
			public void onClick(View v) {
				((CheckBox)findViewById(R.id.checkBoxCualquierTipo)).setChecked(true);
				// Clearing the categories fires checkChangedListener for each box that was
				// checked, and the last one re-checks "any type" too.
				setState(false);
			}
		});
		
		((CheckBox)findViewById(R.id.CheckBoxEspanolaMediterranea)).setOnCheckedChangeListener(checkChangedListener);
		((CheckBox)findViewById(R.id.CheckBoxBocadillosSandwich)).setOnCheckedChangeListener(checkChangedListener);
		((CheckBox)findViewById(R.id.CheckBoxPizzas)).setOnCheckedChangeListener(checkChangedListener);
		((CheckBox)findViewById(R.id.CheckBoxComidaChina)).setOnCheckedChangeListener(checkChangedListener);
		((CheckBox)findViewById(R.id.CheckBoxKebab)).setOnCheckedChangeListener(checkChangedListener);
		((CheckBox)findViewById(R.id.CheckBoxOtros)).setOnCheckedChangeListener(checkChangedListener);
		((CheckBox)findViewById(R.id.CheckBoxComidaInternacional)).setOnCheckedChangeListener(checkChangedListener);
		((CheckBox)findViewById(R.id.CheckBoxComidaItaliana)).setOnCheckedChangeListener(checkChangedListener);
		((CheckBox)findViewById(R.id.CheckBoxMexicana)).setOnCheckedChangeListener(checkChangedListener);
		((CheckBox)findViewById(R.id.CheckBoxAmericanaYHamburguesas)).setOnCheckedChangeListener(checkChangedListener);
		((CheckBox)findViewById(R.id.CheckBoxEnsaladasYVegetariana)).setOnCheckedChangeListener(checkChangedListener);
		((CheckBox)findViewById(R.id.CheckBoxComidaAsiatica)).setOnCheckedChangeListener(checkChangedListener);
		((CheckBox)findViewById(R.id.CheckBoxSushiComidaJaponesa)).setOnCheckedChangeListener(checkChangedListener);
		((CheckBox)findViewById(R.id.CheckBoxBebidasYMas)).setOnCheckedChangeListener(checkChangedListener);
		
		// Both views share clickListener, so either one saves the selection and closes the screen.
		findViewById(R.id.buttonOk).setOnClickListener(clickListener);
        findViewById(R.id.textViewHecho).setOnClickListener(clickListener);
        
        // Fonts are applied after the layout is inflated, and setFont expects every view it lists
        // to exist in R.layout.tipo_comida.
        setFont();
	}
	
	/**
	 * Applies two application-wide typefaces: tfPTSansNarrow to the "Hecho" text, and
	 * tfAdelleBasic to textView1 and TextView01 through TextView15.
	 */
	private void setFont(){
		((TextView)findViewById(R.id.textViewHecho)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
		((TextView)findViewById(R.id.textView1)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.TextView01)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.TextView02)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.TextView03)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.TextView04)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.TextView05)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.TextView06)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.TextView07)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.TextView08)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.TextView09)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.TextView10)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.TextView11)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.TextView12)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.TextView13)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.TextView14)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.TextView15)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
	}
	
	/**
	 * Saves the screen's state into the shared filter array, then returns RESULT_OK to the caller.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(((CheckBox)findViewById(R.id.checkBoxCualquierTipo)).isChecked()){
				// With "any type" checked, all 15 entries become true, index 0 included. When
				// onCreate reads this back it looks only at index 0.
				for(int i = 0; i < 15; i++){
					NeveraRojaApplication.filtro.getTipoComida()[i] = true;
				}
			}else{
				// Here "any type" is unchecked, so index 0 becomes false and indices 1 to 14 copy
				// the category boxes. Example: with only Pizzas checked, every index is false
				// except 3.
				NeveraRojaApplication.filtro.getTipoComida()[0] = ((CheckBox)findViewById(R.id.checkBoxCualquierTipo)).isChecked();
				NeveraRojaApplication.filtro.getTipoComida()[1] = ((CheckBox)findViewById(R.id.CheckBoxEspanolaMediterranea)).isChecked();
				NeveraRojaApplication.filtro.getTipoComida()[2] = ((CheckBox)findViewById(R.id.CheckBoxBocadillosSandwich)).isChecked();				
				NeveraRojaApplication.filtro.getTipoComida()[3] = ((CheckBox)findViewById(R.id.CheckBoxPizzas)).isChecked();
				NeveraRojaApplication.filtro.getTipoComida()[4] = ((CheckBox)findViewById(R.id.CheckBoxComidaChina)).isChecked();
				NeveraRojaApplication.filtro.getTipoComida()[5] = ((CheckBox)findViewById(R.id.CheckBoxKebab)).isChecked();
				NeveraRojaApplication.filtro.getTipoComida()[6] = ((CheckBox)findViewById(R.id.CheckBoxOtros)).isChecked();
				NeveraRojaApplication.filtro.getTipoComida()[7] = ((CheckBox)findViewById(R.id.CheckBoxComidaInternacional)).isChecked();
				NeveraRojaApplication.filtro.getTipoComida()[8] = ((CheckBox)findViewById(R.id.CheckBoxComidaItaliana)).isChecked();
				NeveraRojaApplication.filtro.getTipoComida()[9] = ((CheckBox)findViewById(R.id.CheckBoxMexicana)).isChecked();
				NeveraRojaApplication.filtro.getTipoComida()[10] = ((CheckBox)findViewById(R.id.CheckBoxAmericanaYHamburguesas)).isChecked();				
				NeveraRojaApplication.filtro.getTipoComida()[11] = ((CheckBox)findViewById(R.id.CheckBoxEnsaladasYVegetariana)).isChecked();							
				NeveraRojaApplication.filtro.getTipoComida()[12] = ((CheckBox)findViewById(R.id.CheckBoxComidaAsiatica)).isChecked();
				NeveraRojaApplication.filtro.getTipoComida()[13] = ((CheckBox)findViewById(R.id.CheckBoxSushiComidaJaponesa)).isChecked();
				NeveraRojaApplication.filtro.getTipoComida()[14] = ((CheckBox)findViewById(R.id.CheckBoxBebidasYMas)).isChecked();
			}
			// The result code is set before finish so the launching activity receives RESULT_OK.
			// The selection itself travels through the shared filter, not through an Intent.
			setResult(RESULT_OK);
			finish();
		}
	};
	
}
