/*
 * Shows a registration form and, when the register button is pressed, checks every field on the UI
 * thread. If a data connection is up and all checks pass, it runs the registration on a worker
 * thread. Field values and the progress text sit in static fields: the click listener writes them
 * before starting the thread, and the worker and the handler runnables read them afterwards. The
 * worker posts mUpdateProgressText, mRemoveProgressDialog and mErrorDialog to mProgressHandler, so
 * text and dialog changes run on the UI thread. Dialogs are built through showDialog and
 * onCreateDialog, keyed by the four DIALOG_ constants.
 */
package com.ralvivan.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.R;
import com.ralvivan.crashreport.CrashReportHandler;
import com.ralvivan.manager.ConnectionManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class UserRegister extends Activity 
{

	/* logger information */
    private static final String TAG = "[WR]";
    /**
     * Prefixed to every log message of this class, so its lines can be told apart under the shared
     * TAG.
     */
    private static final String TAG_NAME = "[UserRegister] ";
    
	/* dialog identifiers */
	private static final int DIALOG_HELPER = 1;
	/**
	 * Passed to showDialog and removeDialog; onCreateDialog switches on these values to build the
	 * matching dialog.
	 */
	private static final int DIALOG_ERROR = 2;
	private static final int DIALOG_PROGRESS = 3;
	private static final int DIALOG_CONNECTION = 4;
	
	/* current field information */
	private static String currentProgress = "";
	/**
	 * These statics carry the form values from the click listener to mRegisterTask on its own
	 * thread. A register click that finds a connection overwrites them, even when a check then
	 * fails. Being static, they outlive any one activity instance.
	 */
	private static String currentUsername = "";
	private static String currentPassword = "";
	private static String currentConfirmPassword = "";
	private static String currentEmail = "";
	private static String currentFullname = "";
	private static String currentCountry = "";
	private static String currentBirthday = "";
	/**
	 * The month is held 1-based here, converted from the DatePicker's 0-based month in the click
	 * listener.
	 */
	private static int currentBirthdayDay = 0;
	private static int currentBirthdayMonth = 0;
	private static int currentBirthdayYear = 0;
	/**
	 * Error code from User.getLastError after a failed registration; onCreateDialog reads it to
	 * pick the error message.
	 */
	private static int currentLastError = 0;
	
    /* handler */
	final Handler mProgressHandler = new Handler();
	final Handler mErrorHandler = new Handler();

	/* layout objects */
	private TextView progressText = null;
	/**
	 * Labels are turned red when their field fails a check and set back to textColor when it
	 * passes.
	 */
	private TextView usernameText = null;
	private TextView passwordText = null;
	private TextView confirmText = null;
	private TextView emailText = null;
	private TextView fullnameText = null;
	
	private EditText usernameEdit = null;
	private EditText passwordEdit = null;
	private EditText confirmEdit = null;
	private EditText emailEdit = null;
	private EditText fullnameEdit = null;
	
	private Spinner countrySpinner = null;
	private DatePicker birthdayDate = null;

	/* misc */
	private int textColor = 0;
	
	/**
	 * The view lookups below must follow setContentView, because findViewById searches the layout
	 * it inflated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        /* binding process for crash report */
        CrashReportHandler.attach(this);
        
        Log.v(TAG, TAG_NAME + "onCreate - start");
    	
    	/* loading form */
        setContentView(R.layout.register_form);
		
		/* check connection */
        if(!ConnectionManager.isConnected(this))
    	{
    		//log
            Log.d(TAG, TAG_NAME + "onClick - data connection is down (LOGIN)");
        	
			// The form is still built after this call; the dialog's OK button finishes the
			// activity.
			showDialog(DIALOG_CONNECTION);
    	}
		
		usernameText = (TextView) findViewById(R.id.register_username_text);
		passwordText = (TextView) findViewById(R.id.register_password_text);
		confirmText = (TextView) findViewById(R.id.register_confirm_text);
		emailText = (TextView) findViewById(R.id.register_email_text);
		fullnameText = (TextView) findViewById(R.id.register_fullname_text);

		// The label's starting color is kept so a field that passes can be reset after an earlier
		// click turned its label red.
		textColor = usernameText.getCurrentTextColor();
		
		usernameEdit = (EditText) findViewById(R.id.register_username_edit);
		passwordEdit = (EditText) findViewById(R.id.register_password_edit);
		confirmEdit = (EditText) findViewById(R.id.register_confirm_edit);
		emailEdit = (EditText) findViewById(R.id.register_email_edit);
		fullnameEdit = (EditText) findViewById(R.id.register_fullname_edit);

		birthdayDate = (DatePicker) findViewById(R.id.register_birthday);
		
		/* spinner: country selector */
		countrySpinner = (Spinner) findViewById(R.id.register_spinner);
        // Spinner entries come from the countries string array, and the selected entry's text
        // becomes the country value.
        ArrayAdapter<?> adapter = ArrayAdapter.createFromResource(this,R.array.countries,
                																	R.layout.spinner_item);
        countrySpinner.setAdapter(adapter);
        //default country entry
        countrySpinner.setSelection(199);
		
		/* buttons */
		Button bRegister = (Button) findViewById(R.id.register_button);
		bRegister.setOnClickListener(new View.OnClickListener() {
			
			// Runs every check even after one fails, so one click turns all bad labels red and
			// shows a toast for each failure.
			public void onClick(View view) 
			{
				Log.v(TAG, TAG_NAME + "onClick - start");
				
				// Cleared by any failing check; the birthday never clears it, since it is only
				// formatted.
				boolean result = true;
				
				/* check connection */
		        if(!ConnectionManager.isConnected(UserRegister.this.getBaseContext()))
		    	{
		    		//log
		            Log.d(TAG, TAG_NAME + "onClick - data connection is down (REGISTER)");
		        	
					// Without a connection, no field is read or checked.
					showDialog(DIALOG_CONNECTION);
		    	}
		        else
		        {
		        	/* check fields */
		    		//username
		        	currentUsername = usernameEdit.getText().toString();
		        	if(!checkUsername(currentUsername))
		        	{
		        		usernameText.setTextColor(Color.RED);
		        		
		        		result = false;
		        	}
		        	else
		        	{
		        		usernameText.setTextColor(textColor);
		        	}
		    		
		    		//password
		        	currentPassword= passwordEdit.getText().toString();
		        	// Password and confirmation are checked together, and both labels take the
		        	// same outcome.
		        	currentConfirmPassword = confirmEdit.getText().toString();
		        	if(!checkPassword(currentPassword, currentConfirmPassword))
		        	{
		        		passwordText.setTextColor(Color.RED);
		        		confirmText.setTextColor(Color.RED);
		        		
		        		result = false;
		        	}
		        	else
		        	{
		        		passwordText.setTextColor(textColor);
		        		confirmText.setTextColor(textColor);
		        	}
		    		
		    		//email
		        	currentEmail = emailEdit.getText().toString();
		        	if(!checkEmail(currentEmail))
		        	{
		        		emailText.setTextColor(Color.RED);
		        		
		        		result = false;
		        	}
		        	else
		        	{
		        		emailText.setTextColor(textColor);
		        	}
		        	
		    		//fullname
		        	currentFullname = fullnameEdit.getText().toString().replace(" ", "_");
		        	// Spaces have already been turned into underscores, so a name typed as First
		        	// Last is checked and sent as First_Last.
		        	if(!checkFullname(currentFullname))
		        	{
		        		fullnameText.setTextColor(Color.RED);
		        		
		        		result = false;
		        	}
		        	else
		        	{
		        		fullnameText.setTextColor(textColor);
		        	}
		        	
		        	//country
		        	currentCountry = countrySpinner.getSelectedItem().toString().replace(" ", "_");
		        	// The country text also has its spaces replaced. A failing country colors no
		        	// label; it only shows a toast and blocks registration.
		        	if(!checkCountry(currentCountry))
		        	{
		        		result = false;
		        	}
		        	
		        	//birthday
		        	currentBirthdayYear = birthdayDate.getYear();
		        	// DatePicker months count from 0, so January arrives as 0 and is stored as 1.
		        	currentBirthdayMonth = (birthdayDate.getMonth() + 1);
		        	currentBirthdayDay = birthdayDate.getDayOfMonth();
		        	// checkBirthday rejects nothing; it only builds the date string. For example,
		        	// 2001, 3, 7 gives 2001-03-07.
		        	currentBirthday = checkBirthday(currentBirthdayYear, currentBirthdayMonth, currentBirthdayDay);
		        	
			        /* show progress dialog and register an user */
		        	if(result)
		        	{
		        		// showDialog builds the dialog through onCreateDialog, which sets
		        		// progressText before the worker starts posting text updates to it.
		        		showDialog(DIALOG_PROGRESS);
		        		
		        		// started here and not when the dialog is built, so a dialog rebuilt after a
		        		// rotation registers no one twice
		        		Thread thr = new Thread(null, mRegisterTask, "RegisterTask");
		        		thr.start();
		        	}
		        	else
		        	{
		        		//log
		                Log.d(TAG, TAG_NAME + "onClick - field errors");
		        	}
		        }
		        
		        Log.v(TAG, TAG_NAME + "onClick - end");
			}
		});
		
        Log.v(TAG, TAG_NAME + "onCreate - end");
	}
	
	/* dialog creator */
	protected Dialog onCreateDialog(int id) 
	{
        Log.v(TAG, TAG_NAME + "onCreateDialog(" + id + ") - start");
        
		// Stays null for any id not handled by the switch below.
		Dialog dialog = null;

		switch (id) 
		{
			case DIALOG_HELPER:
			{
				// The help dialog only logs on OK, and stays cached for later showDialog calls.
				AlertDialog.Builder helperDialog = new AlertDialog.Builder(this);
				helperDialog.setIcon(R.drawable.dialog_alert);
				helperDialog.setTitle(R.string.help);
				helperDialog.setMessage(R.string.help_register);
				helperDialog.setNeutralButton(getText(R.string.ok),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						Log.i(TAG, TAG_NAME + "onClick - dismiss help dialog");
					}
				});

				dialog = helperDialog.create();
				
				break;
			}
		
			case DIALOG_ERROR:
			{
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
				errorDialog.setIcon(R.drawable.dialog_alert);
				errorDialog.setTitle(R.string.error);

				// mErrorDialog removes the last one first, so each failure builds the dialog with its
				// own message. Codes other than ERROR_ALREADY_EXISTS tell that the registration failed.
				if(currentLastError != User.ERROR_ALREADY_EXISTS)
				{
					errorDialog.setMessage(R.string.error_register);
				}
				else
				{
					errorDialog.setMessage(R.string.error_exists);
				}

				errorDialog.setNeutralButton(getText(R.string.ok),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						Log.i(TAG, TAG_NAME + "onClick - dismiss help dialog");
					}
				});

				dialog = errorDialog.create();
				
				break;
			}
			
			case DIALOG_PROGRESS:
			{
				/* inflating view */
				LayoutInflater factory = LayoutInflater.from(this);
				// Inflated without a parent because the AlertDialog hosts it through setView.
				final View registerView = factory.inflate(R.layout.register_progress,null);
				
				AlertDialog.Builder registerDialog = new AlertDialog.Builder(this);
				registerDialog.setIcon(R.drawable.dialog_alert);
				registerDialog.setTitle(R.string.register);
				registerDialog.setView(registerView);
				
				/* text from xml */
		   	    progressText = (TextView)registerView.findViewById(R.id.register_progress);
		   	    // progressText points into this dialog's view; mUpdateProgressText writes the
		   	    // worker's stage text into it.
		   	    progressText.setText(R.string.register_text);
				
				dialog = registerDialog.create();

				break;
			}
			
			case DIALOG_CONNECTION:
			{
				AlertDialog.Builder connectionDialog = new AlertDialog.Builder(this);
				connectionDialog.setIcon(R.drawable.dialog_alert);
				connectionDialog.setTitle(R.string.data_connection);
				connectionDialog.setMessage(R.string.data_connection_down);
				connectionDialog.setNeutralButton(getText(R.string.ok),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						Log.i(TAG, TAG_NAME + "onClick - dismiss connection dialog");
						
						// Closing the connection dialog ends the activity without setting a
						// result.
						UserRegister.this.finish();
					}
				});
				
				dialog = connectionDialog.create();
				
				break;
			}
		}

		Log.v(TAG, TAG_NAME + "onCreateDialog - end");

		return dialog;
	}
	
	/* options menu creator */
	public boolean onCreateOptionsMenu(Menu menu) 
	{
        MenuInflater inflater = getMenuInflater();
        
        // The help item of this menu is handled in onMenuItemSelected.
        inflater.inflate(R.menu.registration_menu, menu);
        return true;
    }

	/* options menu selector */
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		boolean result = true;

		// Only the help item is handled here; any other item goes to the superclass, and its
		// result is returned.
		switch (item.getItemId()) 
		{
			case R.id.menu_help:
			{
				Log.i(TAG, TAG_NAME + "onMenuItemSelected - HELP");

				showDialog(DIALOG_HELPER);

				break;
			}

			default:
			{
				result = super.onMenuItemSelected(featureId, item);

				break;
			}
		}

		return result;
	}
	
	/* registration task for a new player */
	final Runnable mRegisterTask = new Runnable()
    {
        // Runs off the UI thread. It builds a User from the static field values and checks
        // isValid. When valid, it saves two downloaded files to app-private storage and finishes
        // with RESULT_OK. Otherwise it posts the dialog changes to the UI thread. Each stage's
        // text is stored in currentProgress and then posted through mUpdateProgressText.
        public void run() 
        {
        	Log.v(TAG, TAG_NAME + "mRegisterTask - thread start");
        	
        	/* trying to register a new player */
        	//update progress text
    		currentProgress = getText(R.string.creating_new_player).toString();
            //start handler
    		mProgressHandler.post(mUpdateProgressText);
    		//set variables for register new player
    		User newUser = new User(UserRegister.this.getBaseContext(), currentUsername, 
    												currentPassword, currentEmail, currentFullname, 
    												  currentCountry, currentBirthday);
    		//register
    		if(newUser.isValid())
    		{
    			//trying to download mii
            	try 
            	{
            		//update progress text
            		currentProgress = getText(R.string.downloading_mii).toString();
                    //start handler
            		mProgressHandler.post(mUpdateProgressText);
            		//open file outputstream
            		FileOutputStream f_mii = UserRegister.this.openFileOutput(newUser.getUserMii(), Context.MODE_PRIVATE);
            		//fetch mii...
            		UserFiles.downloadMii(f_mii, newUser.getUserID());
            	
            	} 
            	catch (FileNotFoundException fnfe) 
            	{
            		//log
            		Log.e(TAG,TAG_NAME + "mRegisterTask - exception / filenotfound");
            	}

            	//trying to download country flag
            	try 
            	{
            		//update progress text
            		currentProgress = getText(R.string.downloading_flag).toString();
                    //start handler
            		mProgressHandler.post(mUpdateProgressText);
            		//open file outputstream
            		FileOutputStream f_flag = UserRegister.this.openFileOutput(newUser.getUserFlag(), Context.MODE_PRIVATE);
            		//fetch flag...
            		UserFiles.downloadFlag(f_flag, newUser.getUserCountry());
            	} 
            	catch (FileNotFoundException fnfe) 
            	{
            		//log
            		Log.e(TAG,TAG_NAME + "mRegisterTask - exception / filenotfound");
            	}
            	
            	//remove progress dialog
        		UserRegister.this.removeDialog(DIALOG_PROGRESS);
            	
        		//finish activity
        		UserRegister.this.setResult(RESULT_OK);
        		// Reached even when either file could not be opened, since each
        		// FileNotFoundException is only logged.
        		UserRegister.this.finish();
    		}
    		else
    		{
    			//remove progress dialog on the UI thread, after showDialog has stored it
        		mProgressHandler.post(mRemoveProgressDialog);
        		
        		//Retrieve the most recent error
        		currentLastError = newUser.getLastError();
		   	   	//show error dialog
    			mProgressHandler.post(mErrorDialog);
    			
    			//log 
            	Log.e(TAG,TAG_NAME + "mRegisterTask - registration failed (" + currentLastError + ")");
    		}
            
            Log.v(TAG, TAG_NAME + "mRegisterTask - thread end");
        }
    };

	/* handler for update progress text */
	final Runnable mUpdateProgressText = new Runnable()
    {
        // Runs on the UI thread through mProgressHandler and reads currentProgress only when it
        // runs, so a late post shows whichever stage was stored last.
        public void run() 
        {
        	progressText.setText(currentProgress);
        }
    };
    
    /* handler for remove progress dialog */
	final Runnable mRemoveProgressDialog = new Runnable()
    {
        public void run() 
        {
        	// removeDialog also discards the built dialog, so the next showDialog for this id
        	// calls onCreateDialog again.
        	removeDialog(DIALOG_PROGRESS);
        }
    };
    
    /* handler for show error dialog */
	final Runnable mErrorDialog = new Runnable()
    {
        public void run() 
        {
        	// A BadTokenException, raised when the activity's window can no longer take a dialog,
        	// is logged and the error dialog is skipped.
        	try
            {
        		removeDialog(DIALOG_ERROR);
        		showDialog(DIALOG_ERROR);
            }
            catch(WindowManager.BadTokenException be)
            {
            	//log
            	Log.e(TAG, TAG_NAME + "mErrorDialog - exception / badtoken");
            }
        }
    };
	
    /**
     * Applies every rule without stopping at the first failure, so one name can raise several
     * toasts. Only 4 to 16 ASCII letters and digits pass. For example, an empty name fails both
     * the blank rule and the under-4 rule, giving two toasts.
     */
    private boolean checkUsername(String username)
    {
		Log.v(TAG, TAG_NAME + "checkUsername(" + username + ") - start");
		
		boolean result = true;

		if (username.length() == 0)
		{
			Toast.makeText(this, R.string.register_error_login_blank, Toast.LENGTH_SHORT).show();
			
			result = false;
		}

		if (username.contains("'")) 
		{
			Toast.makeText(UserRegister.this, R.string.register_error_login_invalid, Toast.LENGTH_SHORT).show();
			
			result = false;
		}

		if (username.length() < 4) 
		{
			Toast.makeText(this, R.string.register_error_login_length_short, Toast.LENGTH_SHORT).show();
			
			result = false;
		}

		if (username.length() > 16) 
		{
			Toast.makeText(this, R.string.register_error_login_length_large, Toast.LENGTH_SHORT).show();
			
			result = false;
		}

		// Deleting all runs of letters and digits leaves only other characters; ab_c leaves _ and
		// so fails.
		if (username.replaceAll("[a-zA-Z0-9]*", "").length() != 0) 
		{
			Toast.makeText(this, R.string.register_error_login_chars, Toast.LENGTH_SHORT).show();
			
			result = false;
		}

		Log.v(TAG, TAG_NAME + "checkUsername(" + result + ") - end");
		
		return result;
    }
    
    /**
     * Requires a password of at least 6 characters and a non-empty confirmation. Neither may
     * contain a quote, double quote, angle bracket or space, and both must match exactly. Every
     * rule is tested, so several toasts can appear at once.
     */
    private boolean checkPassword(String password, String confirm)
    {
    	Log.v(TAG, TAG_NAME + "checkPassword - start");

		boolean result = true;

		if (password.length() == 0)
		{
			Toast.makeText(this, R.string.register_error_password_blank, Toast.LENGTH_SHORT).show();
			
			result = false;
		}

		if (confirm.length() == 0)
		{
			Toast.makeText(this, R.string.register_error_confirmation_blank, Toast.LENGTH_SHORT).show();
			
			result = false;
		}

		if (password.contains("'") || password.contains("\"")
				|| password.contains("<") || password.contains(">")
				|| password.contains(" ")) 
		{
			Toast.makeText(this, R.string.register_error_password_blank, Toast.LENGTH_SHORT).show();
			
			result = false;
		}

		if (confirm.contains("'") || confirm.contains("\"")
				|| confirm.contains("<") || confirm.contains(">")
				|| confirm.contains(" ")) 
		{
			Toast.makeText(this, R.string.register_error_confirmation_blank, Toast.LENGTH_SHORT).show();
			
			result = false;
		}

		if (password.length() < 6) 
		{
			Toast.makeText(this, R.string.register_error_password_size, Toast.LENGTH_SHORT).show();
			
			result = false;
		}

		// compareTo returns 0 only for identical strings, so this is a case-sensitive equality
		// test.
		if (password.compareTo(confirm) != 0) 
		{
			Toast.makeText(this, R.string.register_error_password_match, Toast.LENGTH_SHORT).show();
			
			result = false;
		}

		Log.v(TAG, TAG_NAME + "checkPassword(" + result + ") - end");
		
		return result;
    }
    
    /**
     * Needs at least one @ and one dot anywhere in the text. Beyond those, only letters, digits,
     * underscore and hyphen are allowed. Their order is not tested, so a.b@c passes every rule
     * here.
     */
    private boolean checkEmail(String email)
    {
		Log.v(TAG, TAG_NAME + "checkEmail(" + email + ") - start");
		
		boolean result = true;

		if (email.length() == 0) 
		{
			Toast.makeText(this, R.string.register_error_email_blank, Toast.LENGTH_SHORT).show();
			
			result = false;
		}

		if (email.contains("'")) 
		{
			Toast.makeText(this, R.string.register_error_email_invalid, Toast.LENGTH_SHORT).show();
			
			result = false;
		}

		if (!email.contains("@") || !email.contains(".")) 
		{
			Toast.makeText(this, R.string.register_error_email_format, Toast.LENGTH_SHORT).show();
			
			result = false;
		}

		// Removes every allowed character; anything left over, such as a space or a plus sign,
		// fails the check.
		if (email.replaceAll("[a-zA-Z0-9_@\\-\\.]*", "").length() != 0) 
		{
			Toast.makeText(this, R.string.register_error_email_chars, Toast.LENGTH_SHORT).show();
			
			result = false;
		}

		Log.v(TAG, TAG_NAME + "checkEmail(" + result + ") - end");
		
		return result;
    }
    
    /**
     * Gets the name with spaces already replaced by underscores, so only letters, digits and
     * underscores remain valid.
     */
    private boolean checkFullname(String fullname)
    {
		Log.v(TAG, TAG_NAME + "checkFullname(" + fullname + ") - start");
		
		boolean result = true;

		if (fullname.length() == 0) 
		{
			Toast.makeText(this, R.string.register_error_fullname_blank, Toast.LENGTH_SHORT).show();
			
			result = false;
		}

		if (fullname.contains("'")) 
		{
			Toast.makeText(this, R.string.register_error_fullname_invalid, Toast.LENGTH_SHORT).show();
			
			result = false;
		}

		// An apostrophe fails both this rule and the one above, giving two toasts for the same
		// character.
		if (fullname.replaceAll("[a-zA-Z0-9_]*", "").length() != 0) 
		{
			Toast.makeText(this, R.string.register_error_fullname_chars, Toast.LENGTH_SHORT).show();
			
			result = false;
		}

		Log.v(TAG, TAG_NAME + "checkFullname(" + result + ") - end");
		
		return result;
    }
    
    /**
     * Only an empty string fails; the value comes from the spinner's selected entry with spaces
     * replaced.
     */
    private boolean checkCountry(String country)
    {
		Log.v(TAG, TAG_NAME + "checkCountry(" + country + ") - start");
		
		boolean result = true;

		if (country.length() == 0) 
		{
			Toast.makeText(UserRegister.this, R.string.register_error_country_blank, Toast.LENGTH_SHORT).show();
			
			result = false;
		}

		Log.v(TAG, TAG_NAME + "checkCountry(" + result + ") - end");
		
		return result;
    }
    
    /**
     * Zero-pads month and day to two digits and joins them with the year as year-month-day. The
     * year is used as given. For example, 1990, 12, 25 needs no padding and gives 1990-12-25.
     */
    private String checkBirthday(int year, int month, int day)
    {
		Log.v(TAG, TAG_NAME + "checkBirthday(" + year + ", " + month + ", " + day + ") - start");

		String local_month = String.valueOf(month);
		String local_day = String.valueOf(day);
		
		if(month < 10)
		{
			local_month = "0" + month;
		}
		
		if(day < 10)
		{
			local_day = "0" + day;
		}
		
		// The plus operator starts from the int year, so the result is string concatenation with
		// the hyphens, not addition.
		String local_birthday = year + "-" + local_month + "-" + local_day;
		
		Log.v(TAG, TAG_NAME + "checkBirthday(" + local_birthday + ") - end");
		
		return local_birthday;
    }
}
