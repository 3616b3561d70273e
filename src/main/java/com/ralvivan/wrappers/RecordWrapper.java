package com.ralvivan.wrappers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.R;

/**
 * Wrapper of the view that will be used in the list view. 
 * The first call to getGame(), getCategory(), getSubcategory(), getValue() or getScreenshot() 
 * looks the view up in the base view; later calls just return the view already found.
 * 
 */
public class RecordWrapper {
	TextView row_game = null;
	TextView row_category = null;
	TextView row_subcategory = null;
	TextView row_value = null;
	ImageView row_screenshot = null;
	View base;
	
	/**
	 * base is set once here, so every cached view always belongs to this same row.
	 */
	public RecordWrapper(View base) {
		this.base = base;
	}
	
	public ImageView getScreenshot() {
		// If base has no such id the field stays null, so each call repeats the search and returns
		// null.
		if(row_screenshot == null) {
			row_screenshot = base.findViewById(R.id.row_screenshot);
		}
		
		return row_screenshot;
	}
	
	public TextView getGame() {
		if(row_game == null) {
			row_game = base.findViewById(R.id.row_game);
		}
		
		return row_game;
	}
	
	public TextView getCategory() {
		if(row_category == null) {
			row_category = base.findViewById(R.id.row_category);
		}
		
		return row_category;
	}
	
	public TextView getSubcategory() {
		if(row_subcategory == null) {
			row_subcategory = base.findViewById(R.id.row_subcategory);
		}
		
		return row_subcategory;
	}
	
	public TextView getValue() {
		if(row_value == null) {
			row_value = base.findViewById(R.id.row_value);
		}
		
		return row_value;
	}
}
