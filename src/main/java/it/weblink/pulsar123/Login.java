/*
 * Runs the sign-in screen, with three ways in: email and password, Facebook, or a
 * password-recovery request. Each network call runs on its own background thread through
 * HTTP.sendGetRequest and posts Runnables back with runOnUiThread to show toasts and swap each
 * button with its progress bar. On an "OK" reply the credentials are written to local row
 * id_utente=1, and mBack returns NavigationMore.group to its root. The Facebook path starts at the
 * button, comes back through FBReceiveUserInformations, and falls back to loginFacebook. A local
 * broadcast, registered in onCreate and unregistered in onDestroy, restores the Facebook button on
 * error.
 */
package it.weblink.pulsar123;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.dina.ui.model.BasicItem;
import br.com.dina.ui.widget.UITableView;

import com.facebook.model.GraphUser;

import it.alessio.DB.DB;
import it.alessio.Utility.HTTP;
import it.alessio.Utility.PublicProcedures;
import it.alessio.Utility.PublicValues;
import it.alessio.Utility.TextValidator;
import it.alessio.social.Facebook;
import it.alessio.social.FacebookCallbacks;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Login extends Activity implements FacebookCallbacks{
	
	Context ctx;
	EditText textEmail;
	EditText textPassword;
	Button 	 buttonLogin;
	Button buttonLoginfacebook;
	Button	 buttonRegister;
	Button   recuperaPassword;
	ProgressBar progress;
	ProgressBar progressFacebook;
	/**
	 * Holds this activity as a FacebookCallbacks, because inside the anonymous click listener
	 * "this" would be the listener rather than the activity.
	 */
	FacebookCallbacks fclb;
	
	boolean animazione_avviata=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		// Keeps the soft keyboard hidden when the screen opens, even though the email field can
		// take focus.
		getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ctx=this;
		fclb=this;
		
		textEmail=(EditText)findViewById(R.id.editLoginEmail);
		textPassword=(EditText)findViewById(R.id.editLoginPassword);
		progress=(ProgressBar)findViewById(R.id.progressBarLogin);
		progressFacebook=(ProgressBar)findViewById(R.id.progressBarLoginFacebook);
		recuperaPassword=(Button)findViewById(R.id.buttonLoginRecuperoPassword);
		recuperaPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				show_input_dialog();
			}
		});
		buttonRegister=(Button)findViewById(R.id.buttonLoginRegister);
		buttonRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Register is launched inside NavigationMore.group's local activity manager under
				// the id "show_city", and its decor view replaces the current one, so it stays
				// within the same group.
				Intent i=new Intent(getParent(), Register.class);
				View view = NavigationMore.group.getLocalActivityManager().startActivity("show_city", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				NavigationMore.group.replaceView(view);
			}
		});
		buttonLogin=(Button)findViewById(R.id.buttonLoginLogin);
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the keyboard before validating, so a toast is not covered by it.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(textEmail.getWindowToken(), 0);
				// Only an exactly empty field is rejected, so a field holding only spaces reaches
				// login().
				if(textEmail.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), R.string.insert_email, Toast.LENGTH_SHORT).show();
				}else if(textPassword.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), R.string.insert_password, Toast.LENGTH_SHORT).show();
				}else{
					login();
				}
			}
		});
		buttonLoginfacebook=(Button)findViewById(R.id.buttonLoginFacebook);
		buttonLoginfacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Shows the Facebook spinner before the request; the result arrives later through
				// FBReceiveUserInformations or the "errore-login-facebook" broadcast.
				runOnUiThread(changeProgressStatusFacebookVisible);
				Facebook.getUserInformations(getParent().getParent(), fclb);
			}
		});
		
		UITableView tableView = (UITableView) findViewById(R.id.tableViewLogin);
        // Adds two rows with empty title and subtitle to the table; commit() is called after both
        // additions.
        tableView.addBasicItem(new BasicItem("", "",false));
        tableView.addBasicItem(new BasicItem("", "",false));
        tableView.commit();
        
        // Any local broadcast with the action "errore-login-facebook" triggers
        // erroreLoginFacebook; the matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("errore-login-facebook"));
	}
	
	/**
	 * Handles the broadcast error: it gives the Facebook button back its place over the spinner
	 * and shows the generic "try again later" toast.
	 */
	private void erroreLoginFacebook()
	{
		runOnUiThread(changeProgressStatusFacebookInvisible);
		runOnUiThread(mError);
	}
	
	private void show_input_dialog()
	{
		
		final Dialog dialog = new Dialog(getParent());
		dialog.setContentView(R.layout.dialog_input);
		dialog.setTitle(getString(R.string.insert_email));
		
		final EditText dialText = (EditText) dialog.findViewById(R.id.dialogInputText);
		
		final String[] caratteriValidi = PublicValues.caratteriValidiEmail;
		
		// Each one-character substring is looked up in PublicValues.caratteriValidiEmail; a
		// character not in the list is removed everywhere in the text by replace(), and the field
		// is reset to the shortened text.
		dialText.addTextChangedListener(new TextValidator(dialText) {
            @Override
            public void validate(EditText editText, String text) 
            {
                for(int i=0; i<text.length(); i++)
                {
                	String carattere = text.substring(i, i+1);
                	if(!PublicProcedures.arrayContainsString(caratteriValidi, carattere))
                	{
                		text = text.replace(carattere, "");
                		editText.setText(text);
                	}
                }
            }
        });
		
		Button dialOk = (Button) dialog.findViewById(R.id.dialogInputButtonOk);
        // if button is clicked, close the custom dialog
		dialOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
            	EditText text = (EditText) dialog.findViewById(R.id.dialogInputText);
            	// A blank or whitespace-only entry just closes the dialog; otherwise the trimmed
            	// address is sent.
            	if(!text.getText().toString().trim().equals(""))
            	{
            		recupera_password(text.getText().toString().trim());
            	}
            	
                dialog.dismiss();
            }
        });
		
		Button dialCancel = (Button) dialog.findViewById(R.id.dialogInputButtonCancel);
        // if button is clicked, close the custom dialog
		dialCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
                dialog.dismiss();
            }
        });
		
		 dialog.show();
	}
	
	/**
	 * Sends the recovery request on a new thread. A null reply shows the connection error, "OK"
	 * the sent toast, and "NOT EXIST" the not-found toast; any other reply shows nothing.
	 */
	private void recupera_password(final String email)
	{
		Thread thread = new Thread()
		{
		    public void run()
		    {
		    	String query = "/recoverpassword?idroom=130&email="+encodeParam(email);
		    	String risposta = HTTP.sendGetRequest(query);
		    	
		    	if(risposta==null)
		    	{
		    		runOnUiThread(mConnectionError);
		    	}
		    	else if(risposta.equals("OK"))
		    	{
		    		 runOnUiThread(mEmailMandata);
		    	}
		    	else if(risposta.equals("NOT EXIST"))
		    	{
		    		runOnUiThread(mUsernameNotFound);
		    	}
		    }
		};
		thread.start();
	}
	
	/**
	 * Shared by recovery and login; it also clears the login email field, not the dialog's.
	 */
	Runnable mUsernameNotFound = new Runnable() {
		
		@Override
		public void run() 
		{
			Toast.makeText(getApplicationContext(), R.string.email_not_found, Toast.LENGTH_SHORT).show();
			textEmail.setText("");
		}
	};
	
	Runnable mConnectionError = new Runnable() {
		
		@Override
		public void run() 
		{
			Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
		}
	};
	
	Runnable mPasswordIncorrect = new Runnable() {
		
		@Override
		public void run() 
		{
			Toast.makeText(getApplicationContext(), R.string.password_incorrect, Toast.LENGTH_SHORT).show();
			textPassword.setText("");
		}
	};
	
	Runnable mEmailMandata = new Runnable() {
		
		@Override
		public void run() 
		{
			Toast.makeText(getApplicationContext(), R.string.email_sent, Toast.LENGTH_SHORT).show();
		}
	};
	
	Runnable mError = new Runnable() {
		
		@Override
		public void run() 
		{
			Toast.makeText(getApplicationContext(), R.string.try_again_later, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Posted after a successful login or registration to leave this screen for the group's root
	 * view.
	 */
	Runnable mBack = new Runnable() {
		
		@Override
		public void run() 
		{
			NavigationMore.group.backToRootAnimate();
		}
	};
	
	
	/**
	 * The Visible and Invisible runnables of each pair swap the same progress bar and button, so
	 * exactly one of the two shows after either runs.
	 */
	Runnable changeProgressStatusVisible = new Runnable() {
		@Override
		public void run() 
		{
			progress.setVisibility(View.VISIBLE);
			buttonLogin.setVisibility(View.INVISIBLE);
		}
	};
	
	
	Runnable changeProgressStatusInvisible = new Runnable() {
		@Override
		public void run() 
		{
			progress.setVisibility(View.INVISIBLE);
			buttonLogin.setVisibility(View.VISIBLE);
		}
	};
	
	Runnable changeProgressStatusFacebookVisible = new Runnable() {
		@Override
		public void run() 
		{
			progressFacebook.setVisibility(View.VISIBLE);
			buttonLoginfacebook.setVisibility(View.INVISIBLE);
		}
	};
	
	
	Runnable changeProgressStatusFacebookInvisible = new Runnable() {
		@Override
		public void run() 
		{
			progressFacebook.setVisibility(View.INVISIBLE);
			buttonLoginfacebook.setVisibility(View.VISIBLE);
		}
	};
	
	@Override protected void onDestroy() 
	{
		// Unregister since the activity is about to be closed.
	    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	    super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {

		NavigationMore.group.back();
	}
	
	/**
	 * Overwrites username and password of the row with id_utente=1 using bound arguments; if that
	 * row does not exist, the UPDATE changes nothing. It opens and closes the database on each
	 * call, and it runs on the worker threads.
	 */
	private void salvaAccessoDB(String username, String password)
	{
		DB conn = new DB(this);
		SQLiteDatabase db = conn.getWritableDatabase();
		db.execSQL("UPDATE utente SET username=?, password=? WHERE id_utente=1;", new Object[]{username, password});
		db.close();
	}

	/**
	 * Returns "" for null, else form-URL-encodes in UTF-8, e.g. "a b&c" becomes "a+b%26c".
	 * MappaGoogle uses it too. UTF-8 support is required of every Java platform, so the wrapped
	 * exception is not expected.
	 */
	static String encodeParam(String value)
	{
		if(value==null)
		{
			return "";
		}
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
	}

	private void login()
	{
		// The spinner is shown from inside the thread and hidden at the end after every outcome,
		// including unrecognised replies. Posts from one thread run on the UI thread in order.
		Thread th=new Thread()
		{
			public void run()
			{	
				
				runOnUiThread(changeProgressStatusVisible);
				
				// Email and password are encoded, while PublicValues.tokenID is appended raw, both
				// as token and as usernameToDelete.
				String query="/LogInWithDelete?" +
						"username="+encodeParam(textEmail.getText().toString())+
						"&password="+encodeParam(textPassword.getText().toString())+
						"&idroom=130"+
						"&token="+PublicValues.tokenID+
						"&usernameToDelete="+PublicValues.tokenID;
				
				String risposta =HTTP.sendGetRequest(query);
				if(risposta==null){
					runOnUiThread(mConnectionError);
				}else if(risposta.equals("OK")){
					// The fields are read again here, and the stored values are the raw text, not
					// the encoded form.
					salvaAccessoDB(textEmail.getText().toString(), textPassword.getText().toString());
					runOnUiThread(mBack);
				}else if(risposta.equals("USERNAME NOT EXIST")){
					runOnUiThread(mUsernameNotFound);
				}else if(risposta.equals("PASSWORD INCORRECT")){
					runOnUiThread(mPasswordIncorrect);
				}
				
				runOnUiThread(changeProgressStatusInvisible);
			}
		};
		th.start();
	}

	/**
	 * Receives the Facebook profile and tries a registration first. "USERNAME IN USE" falls
	 * through to loginFacebook, which starts a second thread.
	 */
	@Override
	public void FBReceiveUserInformations(final GraphUser user) 
	{
		final JSONObject json = user.getInnerJSONObject();
		
		Thread thReg = new Thread()
		{
			public void run()
			{
				
				try 
				{
					String gender;
					// Any gender other than "male" becomes "F"; a missing "gender" key throws and
					// lands in the catch below.
					if(json.get("gender").equals("male"))
					{
						gender="M";
					}
					else
					{
						gender="F";
					}
					
					String dataNascita = PublicProcedures.swapDayMonthFromDate(user.getBirthday(), "/");
					
					// The account currently named by tokenID is sent with the Facebook email as
					// newUsername and a fixed password literal, the same one loginFacebook sends
					// and salvaAccessoDB stores.
					String query="/ReplaceExisting" +
							"?username="+PublicValues.tokenID+
							"&password=passworddifacebook"+
							"&token="+PublicValues.tokenID+
							"&gender="+gender+
							"&idroom=130"+
							"&name="+encodeParam(user.getFirstName())+
							"&surname="+encodeParam(user.getLastName())+
							"&newUsername="+encodeParam(json.getString("email"))+
							"&birth="+encodeParam(dataNascita);
					
					String risposta =HTTP.sendGetRequest(query);
					if(risposta==null){
						runOnUiThread(mConnectionError);
						runOnUiThread(changeProgressStatusFacebookInvisible);
					}else if(risposta.equals("OK")){
						// On success mBack is posted instead of hiding the spinner.
						salvaAccessoDB(json.getString("email"), "passworddifacebook");
						runOnUiThread(mBack);
					}else if(risposta.equals("USERNAME IN USE")){
						loginFacebook(json, user);
					}else{
						runOnUiThread(mError);
						runOnUiThread(changeProgressStatusFacebookInvisible);
					}
				} 
				catch (Exception e) 
				{
					runOnUiThread(mError);
					runOnUiThread(changeProgressStatusFacebookInvisible);
				}
			}
		};
		thReg.start();		
		
	}
	
	/**
	 * Logs in through the same endpoint as login() with the Facebook email and the fixed password;
	 * only "OK" counts as success, and every other reply, including null, restores the button.
	 */
	private void loginFacebook(final JSONObject json, GraphUser user)
	{
		Thread thLog=new Thread()
		{
			public void run()
			{	
				try 
				{
					String query="/LogInWithDelete?" +
							"username="+encodeParam(json.getString("email"))+
							"&password=passworddifacebook"+
							"&token="+PublicValues.tokenID+
							"&idroom=130"+
							"&usernameToDelete="+PublicValues.tokenID;
					
					String risposta =HTTP.sendGetRequest(query);
					if(risposta==null){
						runOnUiThread(mConnectionError);
						runOnUiThread(changeProgressStatusFacebookInvisible);
					}else if(risposta.equals("OK")){
						salvaAccessoDB(json.getString("email"), "passworddifacebook");
						runOnUiThread(mBack);
					}
					else{
						runOnUiThread(mError);
						runOnUiThread(changeProgressStatusFacebookInvisible);
					}
				} 
				catch (Exception e) 
				{
					runOnUiThread(mError);
					runOnUiThread(changeProgressStatusFacebookInvisible);
				}
			}
		};
		thLog.start();
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() 
	{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	      erroreLoginFacebook();
	    }
	 };
	
}
