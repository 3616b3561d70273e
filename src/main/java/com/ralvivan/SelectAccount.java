/*
 * Lists the accounts stored in the local database and lets the user pick one as current, log in a
 * new one, open registration, delete an account, or refresh an account's stats and images. Network
 * and file work runs on short worker threads. These post Runnables through mHandler so that view
 * updates and dialog removals happen on the UI thread. The static fields carry data between the
 * two sides: credentials and progress text during login, and the long-pressed account during
 * context actions. Both must be set before the dialog or thread that reads them is started.
 */
package com.ralvivan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.crashreport.CrashReportHandler;
import com.ralvivan.database.DatabaseAdapter;
import com.ralvivan.manager.ConnectionManager;
import com.ralvivan.manager.PreferencesManager;
import com.ralvivan.user.User;
import com.ralvivan.user.UserFiles;
import com.ralvivan.user.UserRegister;
import com.ralvivan.wrappers.AccountWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class SelectAccount extends ListActivity {

	private static final String TAG = "[WR]";
	private static final String TAG_NAME = "[SelectAccount] ";

	/**
	 * Ids passed to showDialog and removeDialog and matched in onCreateDialog, so each must be
	 * distinct; the activity caches one dialog per id until it is removed.
	 */
	private static final int DIALOG_HELPER = 1;
	private static final int DIALOG_LOGIN = 2;
	private static final int DIALOG_AUTH = 3;
	private static final int DIALOG_ERROR = 4;
	private static final int DIALOG_UPDATE = 5;
	private static final int DIALOG_DELETE = 6;
	private static final int DIALOG_CONNECTION = 7;

	/**
	 * Request code checked in onActivityResult; only the options-menu register item launches with
	 * it, while the register button and the error dialog use startActivity and get no result back.
	 */
	private static final int ACTIVITY_REGISTER = 1;

	public static final String EXTRA_USERID = "user_id";

	/**
	 * Shared between UI-thread handlers and worker threads: the login dialog writes the
	 * credentials and mAuthTask reads them; the worker threads and context handlers write
	 * currentText, which mUpdateAuthText or the creation of DIALOG_UPDATE reads.
	 */
	private static String currentText = "";
	private static String currentUsername = "";
	private static String currentPassword = "";

	/**
	 * Set by onContextItemSelected from the long-pressed row and read by the delete dialog and the
	 * stats, mii and flag tasks; it is reset to null after a delete is confirmed or cancelled.
	 */
	private static User selectedUser = null;

	/**
	 * Each view is assigned when its dialog is built in onCreateDialog, so it points into the
	 * dialog instance currently cached for that id.
	 */
	private ProgressBar progressBar = null;
	private TextView authText = null;
	private TextView updateText = null;
	private EditText usernameText = null;
	private EditText passwordText = null;

	/**
	 * Created with the activity on the UI thread, so everything posted to it runs there; worker
	 * threads touch views only through these posts.
	 */
	final Handler mHandler = new Handler();

	/**
	 * Runs on the thread started when DIALOG_AUTH is created. It always ends by posting
	 * removeDialog(DIALOG_AUTH), which runs on the UI thread after showDialog has stored the dialog,
	 * so the next login builds a new dialog and starts a new thread. A cached dialog would be shown
	 * again without running this task.
	 */
	final Runnable mAuthTask = new Runnable() {
		public void run() {
			Log.v(TAG, TAG_NAME + "mAuthTask - thread start");
			// Login...
			currentText = (String) SelectAccount.this.getText(R.string.auth_login);
			mHandler.post(mUpdateAuthText);
			User currentUser = new User(getBaseContext(), currentUsername, currentPassword);
			// The login dialog is removed only on success; on failure it stays cached, so the
			// error dialog's "try again" shows it again with the previous input.
			if (!currentUser.isValid()) {
				// Invalid login
				mHandler.post(mErrorDialog);
			} else {
				// Download files
				mHandler.post(mRemoveLoginDialog);
				currentText = (String) SelectAccount.this.getText(R.string.updating_stats);
				mHandler.post(mUpdateAuthText);
				// The mii and flag downloads are each in their own try, so a failed file open for
				// one still lets the other run.
				try {
					currentText = (String) SelectAccount.this.getText(R.string.downloading_mii);
					mHandler.post(mUpdateAuthText);
					FileOutputStream f_mii = openFileOutput(currentUser.getUserMii(), Context.MODE_PRIVATE);
					UserFiles.downloadMii(f_mii, currentUser.getUserID());
				} catch (FileNotFoundException e) {
					Log.e(TAG, TAG_NAME + "mAuthTask - exception / filenotfound");
				}
				try {
					currentText = (String) SelectAccount.this.getText(R.string.downloading_flag);
					mHandler.post(mUpdateAuthText);
					FileOutputStream f_flag = openFileOutput(currentUser.getUserFlag(), Context.MODE_PRIVATE);
					UserFiles.downloadFlag(f_flag, currentUser.getUserCountry());
				} catch (FileNotFoundException e) {
					Log.e(TAG, TAG_NAME + "mAuthTask - exception / filenotfound");
				}
			}
			// Posted on both branches; the handler runs posts in order, so on failure the error
			// dialog is shown before the auth dialog is removed.
			mHandler.post(mRemoveAuthDialog);
			Log.v(TAG, TAG_NAME + "mAuthTask - thread end");
		}
	};

	/**
	 * Needs selectedUser to be non-null. It has DIALOG_UPDATE removed on the UI thread when done
	 * because that dialog copies currentText only when it is created, so the next update needs a
	 * fresh one.
	 */
	final Runnable mStatsTask = new Runnable() {
		public void run() {
			Log.v(TAG, TAG_NAME + "mStatsTask - thread start");
			selectedUser.updateStats(getBaseContext(), selectedUser.getUserID());
			mHandler.post(mRemoveUpdateDialog);
			Log.v(TAG, TAG_NAME + "mStatsTask - thread end");
		}
	};

	/**
	 * Downloads the selected account's mii image again into its private file; on a failed open a
	 * toast is posted before the progress dialog is removed.
	 */
	final Runnable mMiiTask = new Runnable() {
		public void run() {
			Log.v(TAG, TAG_NAME + "mMiiTask - thread start");
			try {
				FileOutputStream f_mii = openFileOutput(selectedUser.getUserMii(), Context.MODE_PRIVATE);
				UserFiles.downloadMii(f_mii, selectedUser.getUserID());
			} catch (FileNotFoundException e) {
				Log.e(TAG, TAG_NAME + "mAuthTask - exception / filenotfound");
				mHandler.post(mDownloadFailed);
			}
			mHandler.post(mRemoveUpdateDialog);
			Log.v(TAG, TAG_NAME + "mMiiTask - thread end");
		}
	};

	/**
	 * Same as the mii task, but fetches the flag for the selected account's country.
	 */
	final Runnable mFlagTask = new Runnable() {
		public void run() {
			Log.v(TAG, TAG_NAME + "mFlagTask - thread start");
			try {
				FileOutputStream f_flag = openFileOutput(selectedUser.getUserFlag(), Context.MODE_PRIVATE);
				UserFiles.downloadFlag(f_flag, selectedUser.getUserCountry());
			} catch (FileNotFoundException e) {
				Log.e(TAG, TAG_NAME + "mAuthTask - exception / filenotfound");
				mHandler.post(mDownloadFailed);
			}
			mHandler.post(mRemoveUpdateDialog);
			Log.v(TAG, TAG_NAME + "mFlagTask - thread end");
		}
	};

	/**
	 * Posted by the tasks, so each removal runs after showDialog has stored the dialog, however soon
	 * the site answers.
	 */
	final Runnable mRemoveLoginDialog = new Runnable() {
		public void run() {
			removeDialog(DIALOG_LOGIN);
		}
	};

	final Runnable mRemoveAuthDialog = new Runnable() {
		public void run() {
			removeDialog(DIALOG_AUTH);
		}
	};

	final Runnable mRemoveUpdateDialog = new Runnable() {
		public void run() {
			removeDialog(DIALOG_UPDATE);
		}
	};

	/**
	 * Safe to run only while authText is set; onCreateDialog assigns it before starting the auth
	 * thread.
	 */
	final Runnable mUpdateAuthText = new Runnable() {
		public void run() {
			authText.setText(currentText);
		}
	};

	final Runnable mErrorDialog = new Runnable() {
		public void run() {
			try {
				// showDialog throws BadTokenException when the activity's window is no longer
				// valid, for example if the activity finished while the login thread was still
				// running.
				showDialog(DIALOG_ERROR);
			} catch (WindowManager.BadTokenException e) {
				Log.e(TAG, TAG_NAME + "mErrorDialog - exception / badtoken");
			}
		}
	};

	final Runnable mDownloadFailed = new Runnable() {
		public void run() {
			showToast(R.string.download_failed);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashReportHandler.attach(this);
		Log.v(TAG, TAG_NAME + "onCreate - start");
		setContentView(R.layout.account_list);

		// The count is only logged; onWindowFocusChanged refreshes the list again later.
		long usersCount = showUsersList();
		Log.v(TAG, TAG_NAME + "onCreate - " + usersCount	+ " users listed");

		Button bLogin = (Button) findViewById(R.id.add_account);
		bLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The add-account button checks the connection before offering the login form; the
				// register button below does no check.
				if (!ConnectionManager.isConnected(getBaseContext())) {
					Log.d(TAG, TAG_NAME + "onClick - data connection is down (LOGIN)");
					showDialog(DIALOG_CONNECTION);
				} else {
					Log.v(TAG, TAG_NAME + "onClick - starting LOGIN dialog");
					showDialog(DIALOG_LOGIN);
				}
			}
		});

		Button bRegister = (Button) findViewById(R.id.new_account);
		bRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.v(TAG, TAG_NAME + "onClick - starting REGISTER activity");
				startActivity(new Intent(SelectAccount.this, UserRegister.class));
			}
		});

		// Long-pressing a row then calls onCreateContextMenu and onContextItemSelected.
		this.registerForContextMenu(getListView());

		Log.v(TAG, TAG_NAME + "onCreate - end");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The list is queried again each time the window regains focus, such as after a dialog
		// closes or another activity returns. This refreshes the list after registration even
		// though it is started without a result.
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			showUsersList();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.v(TAG, TAG_NAME + "onCreateDialog(" + id + ") - start");
		Dialog dialog = null;
		switch (id) {
		case DIALOG_HELPER:
			AlertDialog.Builder helperDialog = new AlertDialog.Builder(this);
			helperDialog.setIcon(R.drawable.dialog_alert);
			helperDialog.setTitle(R.string.help);
			helperDialog.setMessage(R.string.help_account);
			helperDialog.setNeutralButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Log.i(TAG, TAG_NAME + "onClick - dismiss help dialog");
				}
			});
			dialog = helperDialog.create();
			break;
		case DIALOG_LOGIN:
			LayoutInflater factoryLogin = LayoutInflater.from(this);
			final View loginView = factoryLogin.inflate(R.layout.account_login, null);
			AlertDialog.Builder loginDialog = new AlertDialog.Builder(this);
			loginDialog.setIcon(R.drawable.dialog_alert);
			loginDialog.setTitle(R.string.login);
			loginDialog.setView(loginView);
			// These fields must be read from the dialog that was just inflated, because a rebuilt
			// login dialog has new EditText instances.
			usernameText = (EditText) loginView.findViewById(R.id.login_username);
			passwordText = (EditText) loginView.findViewById(R.id.login_password);
			loginDialog.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Log.i(TAG, TAG_NAME + "onClick - dismiss login dialog");
				}
			});
			loginDialog.setPositiveButton(getText(R.string.login), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The connection is checked again at submit time, since it may have dropped
					// while the form was open.
					if (!ConnectionManager.isConnected(getBaseContext())) {
						Log.d(TAG, TAG_NAME + "onClick - data connection is down (LOGIN)");
						showDialog(DIALOG_CONNECTION);
					} else {
						Log.i(TAG, TAG_NAME + "onClick - login");
						// Quotes and angle brackets are stripped from both fields, so "o'ne<il>"
						// becomes "oneil". The values are stored before showDialog(DIALOG_AUTH)
						// because building that dialog starts the thread that reads them.
						currentUsername = usernameText.getText().toString().replace("'", "").replace("\"", "").replace("<", "").replace(">", "");
						currentPassword = passwordText.getText().toString().replace("'", "").replace("\"", "").replace("<", "").replace(">", "");
						showDialog(DIALOG_AUTH);
					}
				}
			});
			dialog = loginDialog.create();
			break;
		case DIALOG_AUTH:
			LayoutInflater factoryAuth = LayoutInflater.from(this);
			final View authView = factoryAuth.inflate(R.layout.account_auth, null);
			AlertDialog.Builder authDialog = new AlertDialog.Builder(this);
			authDialog.setIcon(R.drawable.dialog_alert);
			authDialog.setTitle(R.string.auth);
			authDialog.setView(authView);
			authText = (TextView) authView.findViewById(R.id.auth_text);
			// The thread starts inside dialog creation, so it runs only when a fresh auth dialog
			// is built; its first UI update is queued and runs after this method has returned.
			Thread thrAuth = new Thread(null, mAuthTask, "AuthTask");
			thrAuth.start();
			dialog = authDialog.create();
			break;
		case DIALOG_ERROR:
			AlertDialog.Builder errorAuthDialog = new AlertDialog.Builder(this);
			errorAuthDialog.setIcon(R.drawable.dialog_alert);
			errorAuthDialog.setTitle(R.string.error);
			errorAuthDialog.setMessage(R.string.error_login);
			errorAuthDialog.setNeutralButton(getText(R.string.new_account), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Log.i(TAG, TAG_NAME + "onClick - create new account");
					startActivity(new Intent(SelectAccount.this, UserRegister.class));
				}
			});
			errorAuthDialog.setPositiveButton(getText(R.string.try_again), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Log.i(TAG, TAG_NAME + "onClick - try again");
					showDialog(DIALOG_LOGIN);
				}
			});
			dialog = errorAuthDialog.create();
			break;
		case DIALOG_UPDATE:
			LayoutInflater factoryUpdate = LayoutInflater.from(this);
			final View updateView = factoryUpdate.inflate(R.layout.account_update, null);
			AlertDialog.Builder updateDialog = new AlertDialog.Builder(this);
			updateDialog.setIcon(R.drawable.dialog_alert);
			updateDialog.setTitle(R.string.update);
			updateDialog.setView(updateView);
			updateText = (TextView) updateView.findViewById(R.id.update_text);
			// The text is copied only once, so callers set currentText before calling
			// showDialog(DIALOG_UPDATE).
			updateText.setText(currentText);
			progressBar = (ProgressBar) updateView.findViewById(R.id.progress);
			// The progress bar's widget is re-read on every build because the update dialog is
			// removed after each task.
			progressBar.setEnabled(true);
			dialog = updateDialog.create();
			break;
		case DIALOG_DELETE:
			AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
			deleteDialog.setIcon(R.drawable.dialog_alert);
			deleteDialog.setTitle(R.string.delete_account);
			deleteDialog.setMessage(R.string.delete_text);
			deleteDialog.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Log.i(TAG, TAG_NAME + "onClick - dismiss delete dialog");
					selectedUser = null;
				}
			});
			deleteDialog.setPositiveButton(getText(R.string.confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Log.i(TAG, TAG_NAME + "onClick - confirm deletion");
					// Confirming deletes both image files and the account's user and stats rows.
					// If the account was the current one in preferences, the preference becomes
					// "0" and RalviVan.user is rebuilt with id 0. The selection is then cleared
					// and the list reloaded.
					deleteFile(selectedUser.getUserMii());
					deleteFile(selectedUser.getUserFlag());
					DatabaseAdapter.deleteUser(getBaseContext(), Long.valueOf(selectedUser.getUserID()));
					DatabaseAdapter.deleteStats(getBaseContext(), Long.valueOf(selectedUser.getUserID()));
					if (PreferencesManager.getCurrentUser(getBaseContext()) == Long.valueOf(selectedUser.getUserID()).longValue()) {
						PreferencesManager.setCurrentUser(getBaseContext(), "0");
						RalviVan.user = new User(getBaseContext(), 0L);
					}
					selectedUser = null;
					showUsersList();
				}
			});
			dialog = deleteDialog.create();
			break;
		case DIALOG_CONNECTION:
			AlertDialog.Builder connectionDialog = new AlertDialog.Builder(this);
			connectionDialog.setIcon(R.drawable.dialog_alert);
			connectionDialog.setTitle(R.string.data_connection);
			connectionDialog.setMessage(R.string.data_connection_down);
			connectionDialog.setNeutralButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Log.i(TAG, TAG_NAME + "onClick - dismiss connection dialog");
					// Dismissing the connection warning also finishes this activity, so the user
					// returns to the previous screen.
					finish();
				}
			});
			dialog = connectionDialog.create();
			break;
		default:
			break;
		}
		Log.v(TAG, TAG_NAME + "onCreateDialog - end");
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		Log.v(TAG, TAG_NAME + "onActivityResult(" + requestCode + "," + resultCode + ") - start");
		// Only registration results are handled; the list is reloaded whatever the result code.
		switch (requestCode) {
			case ACTIVITY_REGISTER:
				if (resultCode == RESULT_OK) {
					Log.i(TAG, TAG_NAME + "onActivityResult - player created successfully");
				} else {
					Log.e(TAG, TAG_NAME + "onActivityResult - player not created");
				}
				showUsersList();
				break;
		}
		Log.v(TAG, TAG_NAME + "onActivityResult - end");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Log.v(TAG, TAG_NAME + "onListItemClick(" + id	+ ") - start");
		// Here id is the list row id supplied by the cursor adapter. It is stored as text in
		// preferences and used to build the global user, and then the activity closes.
		PreferencesManager.setCurrentUser(SelectAccount.this, String.valueOf(id));
		RalviVan.user = new User(SelectAccount.this, id);
		finish();
		Log.v(TAG, TAG_NAME + "onListItemClick - end");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.accounts_menu, menu);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.accounts_context, menu);
		menu.setHeaderTitle(R.string.manage_account);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case R.id.menu_login:
			Log.i(TAG, TAG_NAME + "onMenuItemSelected - LOGIN");
			if (!ConnectionManager.isConnected(SelectAccount.this)) {
				Log.d(TAG, TAG_NAME + "onMenuItemSelected - data connection is down");
				showDialog(DIALOG_CONNECTION);
			} else {
				Log.v(TAG, TAG_NAME + "onMenuItemSelected - starting LOGIN dialog");
				showDialog(DIALOG_LOGIN);
			}
			return true;
		case R.id.menu_register:
			Log.i(TAG, TAG_NAME + "onMenuItemSelected - REGISTER");
			i = new Intent(SelectAccount.this, UserRegister.class);
			startActivityForResult(i, ACTIVITY_REGISTER);
			return true;
		case R.id.menu_help:
			Log.i(TAG, TAG_NAME + "onMenuItemSelected - HELP");
			showDialog(DIALOG_HELPER);
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The long-pressed row's id becomes selectedUser before the switch, so every context
		// action, and the delete dialog it opens, works on that account.
		selectedUser = new User(this, info.id);
		switch (item.getItemId()) {
		case R.id.menu_delete:
			showDialog(DIALOG_DELETE);
			Log.i(TAG, TAG_NAME + "onContextItemSelected - DELETE(" + selectedUser.getUserID() + ")");
			return true;
		case R.id.menu_stats:
			// The thread starts before the dialog is shown, but its removal of DIALOG_UPDATE is
			// posted through the handler and runs only after this method returns, so the dialog is
			// already stored; currentText is set before showDialog because the dialog copies it at
			// creation.
			Thread thrStats = new Thread(null, mStatsTask, "StatsTask");
			thrStats.start();
			currentText = getText(R.string.updating_stats).toString();
			showDialog(DIALOG_UPDATE);
			Log.i(TAG, TAG_NAME + "onContextItemSelected - update stats");
			return true;
		case R.id.menu_mii:
			Thread thrMii = new Thread(null, mMiiTask, "MiiTask");
			thrMii.start();
			currentText = getText(R.string.downloading_mii).toString();
			showDialog(DIALOG_UPDATE);
			Log.i(TAG, TAG_NAME + "onContextItemSelected - update mii");
			return true;
		case R.id.menu_flag:
			Thread thrFlag = new Thread(null, mFlagTask, "FlagTask");
			thrFlag.start();
			currentText = getText(R.string.downloading_flag).toString();
			showDialog(DIALOG_UPDATE);
			Log.i(TAG, TAG_NAME + "onContextItemSelected - update flag");
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Each call runs a new query for all users, hands the cursor to the activity so it follows the
	 * activity lifecycle, and installs a new IconicAdapter. The returned count comes from a second
	 * plain adapter on the same cursor. With zero rows the prompt text is cleared; otherwise it
	 * shows the select message.
	 */
	private long showUsersList() {
		Log.v(TAG, TAG_NAME + "showUsersList - start");
		Cursor usersCursor = DatabaseAdapter.fetchAllUsers(SelectAccount.this);
		startManagingCursor(usersCursor);
		String[] from = new String[] {"user_login", "user_country"};
		int[] to = new int[] {R.id.row_login, R.id.row_country};
		SimpleCursorAdapter users = new SimpleCursorAdapter(SelectAccount.this, R.layout.account_row, usersCursor, from, to);
		setListAdapter(new IconicAdapter(this, usersCursor, from, to));
		final TextView selectText = (TextView) findViewById(R.id.account_select);
		if (users.getCount() == 0) {
			selectText.setText("");
		} else {
			selectText.setText(R.string.account_select);
		}
		Log.v(TAG, TAG_NAME + "showUsersList(" + users.getCount() + ") - end");
		return users.getCount();
	}

	private void showToast(int text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Fills each row from the cursor by column index rather than through the from and to mapping.
	 * Rows are recycled: a new row gets an AccountWrapper stored as its tag, and a reused row gets
	 * its wrapper back from the tag.
	 */
	class IconicAdapter extends SimpleCursorAdapter {
		Activity context;

		IconicAdapter(Activity context, Cursor c, String[] from, int[] to) {
			super(context, R.layout.account_row, c, from, to);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			AccountWrapper wrapper;
			if (row == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.account_row, null);
				wrapper = new AccountWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (AccountWrapper) row.getTag();
			}
			// Column 0 is placed between the prefix and the extension, so a row whose column 0 is
			// 42 loads the files named FILE_MII_PREFIX + "42" + FILE_MII_EXTENSION and the
			// matching flag file from private storage.
			File file_mii = getFileStreamPath(UserFiles.FILE_MII_PREFIX + getModel(position, 0) + UserFiles.FILE_MII_EXTENSION);
			wrapper.getMii().setImageURI(Uri.parse(file_mii.toString()));
			File file_flag = getFileStreamPath(UserFiles.FILE_FLAG_PREFIX + getModel(position, 0) + UserFiles.FILE_FLAG_EXTENSION);
			wrapper.getFlag().setImageURI(Uri.parse(file_flag.toString()));
			// Columns 1 and 2 supply the login and country text, so this depends on the column
			// order of the users query.
			wrapper.getLogin().setText(getModel(position, 1));
			wrapper.getCountry().setText(getModel(position, 2));
			return row;
		}
	}

	private String getModel(int position, int field) {
		// The adapter's getItem returns the cursor moved to that position; the chosen column is
		// read as a string.
		return(((Cursor) getListAdapter().getItem(position)).getString(field));
	}

}
