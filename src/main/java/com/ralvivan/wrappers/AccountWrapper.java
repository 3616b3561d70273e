/*
 * Holds one row view and hands out its four child views, looking each up by id the first time it
 * is asked for and returning the stored reference after that, so refilling a reused row skips
 * repeated searches.
 */
package com.ralvivan.wrappers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.R;

/**
 * Wrapper of the view that will be used in the list view. {@see RecordWrapper}
 *
 */
public class AccountWrapper {
	TextView row_login = null;
	TextView row_country = null;
	ImageView row_mii = null;
	ImageView row_flag = null;
	/**
	 * Each getter searches only within this view.
	 */
	View base;
	
	public AccountWrapper(View base) {
		this.base = base;
	}
	
	public ImageView getMii() {
		// If the lookup finds nothing, the field stays null and the next call searches again.
		if(row_mii == null) {
			row_mii = base.findViewById(R.id.row_mii);
		}
		
		return row_mii;
	}
	
	public TextView getLogin() {
		if(row_login == null) {
			row_login = base.findViewById(R.id.row_login);
		}
		
		return row_login;
	}
	
	public TextView getCountry() {
		if(row_country == null) {
			row_country = base.findViewById(R.id.row_country);
		}
		
		return row_country;
	}
	
	public ImageView getFlag() {
		if(row_flag == null) {
			row_flag = base.findViewById(R.id.row_flag);
		}
		
		return row_flag;
	}
}
