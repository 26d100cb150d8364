/*
 * Dialog that stores its context, a position and a height and width; it sets no content view or
 * behavior here.
 */
package com.lanrivan.dialogs;

import android.app.AlertDialog;
import android.content.Context;

public class VerCategoriaDialog extends AlertDialog{
	
	int position;
    int height;
    int width;
    
	Context context;
	protected VerCategoriaDialog(Context context,int position,int height, int width) {
		super(context);
		this.position = position;
		this.context = context;
		this.width = width;
		this.height = height;
	}

}
