/*
 * Collects sign-up details in a form hosted inside a parent activity, filters each text field's
 * characters as they are typed, checks the whole form when the register button is pressed, and
 * then submits it to the server on a worker thread. The worker thread reaches the UI only through
 * the Runnable fields it hands to runOnUiThread, which toggle the progress bar, show toasts and
 * navigate. On an "OK" reply the email and password are written to the local utente table and the
 * navigation group returns to its root. The gender field is shared state that validateFields sets
 * and register reads when it builds the query.
 */
package it.weblink.pulsar123;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dina.ui.model.BasicItem;
import br.com.dina.ui.widget.UITableView;

import it.alessio.DB.DB;
import it.alessio.Utility.DatePickerFragment;
import it.alessio.Utility.HTTP;
import it.alessio.Utility.PublicProcedures;
import it.alessio.Utility.PublicValues;
import it.alessio.Utility.TextValidator;

public class Register extends FragmentActivity {
	//INFORMAZIONI UTENTE//
	EditText textEmail;	//NICK UTENTE
	EditText textPassword;
	EditText textRiPassword;
	EditText textName;
	EditText textSurname;
	EditText textTelephone;
	EditText textAddress;
	TextView textAge;
	//GRAFICA//
	UITableView tableView1;
	UITableView tableView2;
	UITableView tableView3;
	ProgressBar progress;
	Button buttonRegister;
	Button selectDate;
	String[] arrSex;
	Spinner sexSpinner;
	/**
	 * Holds "M" or "F". It is set only by validateFields and only when every earlier check passed,
	 * so it stays null until the first fully valid submission.
	 */
	String gender;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates through the parent activity's context, because this activity is shown embedded
		// inside a parent.
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(R.layout.layout_register, null);
		this.setContentView(viewToLoad);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		arrSex =new String[]{getResources().getString(R.string.man),getResources().getString(R.string.woman)};
		sexSpinner=(Spinner) findViewById(R.id.spinnerRegisterSex);
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrSex);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexSpinner.setAdapter(adapter);
		
		textEmail=(EditText)findViewById(R.id.editRegisterEmail);
		textPassword=(EditText)findViewById(R.id.editRegisterPassword);
		textRiPassword=(EditText)findViewById(R.id.editRegisterRiPassword);
		textName=(EditText)findViewById(R.id.editRegisterName);
		textSurname=(EditText)findViewById(R.id.editRegisterSurname);
		textTelephone=(EditText)findViewById(R.id.editRegisterTelephone);
		textAddress=(EditText)findViewById(R.id.editRegisterAddress);
		textAge=(TextView)findViewById(R.id.editRegisterAge);
		buttonRegister=(Button)findViewById(R.id.buttonRegisterRegister);
		selectDate=(Button)findViewById(R.id.buttonSelectDateRegister);
		progress=(ProgressBar)findViewById(R.id.progressBarRegister);
		
		
		// Each watcher walks the text one character at a time. When a character is not in that
		// field's allowed set from PublicValues, replace removes every occurrence of it and the
		// shortened text is written back to the field. For example, if '#' is not in the set,
		// "a#b" becomes "ab". The watchers differ only in which set they check.
		textEmail.addTextChangedListener(new TextValidator(textEmail) {

			public void validate(EditText editText,String text) {

		    for(int x=0;x<text.length();x++){
		    	String carattere=text.substring(x,x+1);
		        if(!(PublicProcedures.arrayContainsString(PublicValues.caratteriValidiEmail, carattere))){
		        	text=text.replace(carattere, "");
		        	editText.setText(text);
		        }
		    }
		    
		   }
		}); 
		textPassword.addTextChangedListener(new TextValidator(textPassword) {

			public void validate(EditText editText,String text) {

		    for(int x=0;x<text.length();x++){
		    	String carattere=text.substring(x,x+1);
		        if(!(PublicProcedures.arrayContainsString(PublicValues.caratteriValidiLettereNumeri, carattere))){
		        	text=text.replace(carattere, "");
		        	editText.setText(text);
		        }
		    }
		  }
		});
		textName.addTextChangedListener(new TextValidator(textName) {

			public void validate(EditText editText,String text) {

		    for(int x=0;x<text.length();x++){
		    	String carattere=text.substring(x,x+1);
		        if(!(PublicProcedures.arrayContainsString(PublicValues.caratteriValidiLettereSpazio, carattere))){
		        	text=text.replace(carattere, "");
		        	editText.setText(text);
		        }
		    }
		  }
		});
		textSurname.addTextChangedListener(new TextValidator(textSurname) {

			public void validate(EditText editText,String text) {

		    for(int x=0;x<text.length();x++){
		    	String carattere=text.substring(x,x+1);
		        if(!(PublicProcedures.arrayContainsString(PublicValues.caratteriValidiLettereSpazio, carattere))){
		        	text=text.replace(carattere, "");
		        	editText.setText(text);
		        }
		    }
		  }
		});
		textTelephone.addTextChangedListener(new TextValidator(textTelephone) {

			public void validate(EditText editText,String text) {

		    for(int x=0;x<text.length();x++){
		    	String carattere=text.substring(x,x+1);
		        if(!(PublicProcedures.arrayContainsString(PublicValues.caratteriValidiNumeri, carattere))){
		        	text=text.replace(carattere, "");
		        	editText.setText(text);
		        }
		    }
		  }
		});
		textAddress.addTextChangedListener(new TextValidator(textAddress) {

			public void validate(EditText editText,String text) {

		    for(int x=0;x<text.length();x++){
		    	String carattere=text.substring(x,x+1);
		        if(!(PublicProcedures.arrayContainsString(PublicValues.caratteriValidiLettereNumeriSpazio, carattere))){
		        	text=text.replace(carattere, "");
		        	editText.setText(text);
		        }
		    }
		  }
		});
		
		// Hides the keyboard, then submits only when validateFields reports no error.
		buttonRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(textEmail.getWindowToken(), 0);
			    
				if(validateFields()){
					register();
				}
			}
			
		});
		
		selectDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			// Show the Date Picker
				showDatePickerDialog();
			}
		});
		
		tableView1 = (UITableView) findViewById(R.id.tableViewRegisterAccesso);
		tableView2 = (UITableView) findViewById(R.id.tableViewRegisterPersonali);
		tableView3 = (UITableView) findViewById(R.id.tableViewRegisterAggiuntivi);
		// All three tables are filled before any commit is called.
		createList1();
		createList2();
		createList3();
		tableView1.commit();
		tableView2.commit();
		tableView3.commit();
	}
	
	/**
	 * Routes back presses to NavigationMore.group, so the containing navigation steps back instead
	 * of this activity handling the key itself.
	 */
	public void onBackPressed() {
		NavigationMore.group.back();
		return;
	}
	
	/**
	 * Each createList method adds placeholder rows with empty texts: three in the first table,
	 * three in the second and two in the third.
	 */
	private void createList1() {
		tableView1.addBasicItem(new BasicItem("", "", false));
        tableView1.addBasicItem(new BasicItem("", "", false));
        tableView1.addBasicItem(new BasicItem("", "", false));
	}
	private void createList2() {
		tableView2.addBasicItem(new BasicItem("", "", false));
        tableView2.addBasicItem(new BasicItem("", "", false));
        tableView2.addBasicItem(new BasicItem("", "", false));
	}
	private void createList3() {
		tableView3.addBasicItem(new BasicItem("", "", false));
        tableView3.addBasicItem(new BasicItem("", "", false));
	}
	
	/**
	 * Trims every field in place, then runs an else-if chain in which only the first failing check
	 * acts. That check shows one toast, clears the offending field or fields and counts one error,
	 * so errori ends at 0 or 1. Returns true only when errori is 0.
	 */
	private boolean validateFields(){
		int errori=0;
		
		textEmail.setText(textEmail.getText().toString().trim());
		textPassword.setText(textPassword.getText().toString().trim());
		textRiPassword.setText(textRiPassword.getText().toString().trim());
		textName.setText(textName.getText().toString().trim());
		textSurname.setText(textSurname.getText().toString().trim());
		textTelephone.setText(textTelephone.getText().toString().trim());
		textAddress.setText(textAddress.getText().toString().trim());
		textAge.setText(textAge.getText().toString().trim());
				
		if(textEmail.getText().toString().equals("")){
			errori++;
			Toast.makeText(getApplicationContext(), R.string.insert_email, Toast.LENGTH_SHORT).show();
			textEmail.setText("");
		}else if(textPassword.getText().toString().equals("")){
			errori++;
			Toast.makeText(getApplicationContext(), R.string.insert_password, Toast.LENGTH_SHORT).show();
			textPassword.setText("");
		}else if(textRiPassword.getText().toString().equals("")){
			errori++;
			Toast.makeText(getApplicationContext(), R.string.reinsert_password, Toast.LENGTH_SHORT).show();
			textRiPassword.setText("");
		}else if(!(textPassword.length()   >=  6)){
			errori++;
			Toast.makeText(getApplicationContext(), R.string.password_lenght, Toast.LENGTH_SHORT).show();
			textPassword.setText("");
			textRiPassword.setText("");
		}else if(!textPassword.getText().toString().equals(textRiPassword.getText().toString())){
			textPassword.setText("");
			textRiPassword.setText("");
			errori++;
			Toast.makeText(getApplicationContext(), R.string.insert_two_correct_password, Toast.LENGTH_SHORT).show();
		} else if(textName.getText().toString().equals("")){
			errori++;
			Toast.makeText(getApplicationContext(), R.string.insert_name, Toast.LENGTH_SHORT).show();
			textName.setText("");
		}else if(textSurname.getText().toString().equals("")){
			errori++;
			Toast.makeText(getApplicationContext(), R.string.insert_surname, Toast.LENGTH_SHORT).show();
			textSurname.setText("");
		}else if(textTelephone.getText().toString().equals("")){
			errori++;
			Toast.makeText(getApplicationContext(), R.string.insert_telephone, Toast.LENGTH_SHORT).show();
			textTelephone.setText("");
		}else if (sexSpinner.getSelectedItem().toString().equals(getResources().getString(R.string.man)))
		{
			gender = "M";
		}
		else
			gender = "F";
		
		if(errori==0){
			return true;
		}else
			return false;

	}
	/**
	 * These Runnables are posted with runOnUiThread from the worker thread in register, because
	 * they touch views and toasts.
	 */
	Runnable mEmailInUse = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(getApplicationContext(), R.string.email_in_use, Toast.LENGTH_SHORT).show();
			textEmail.setText("");
		}
	};
	Runnable mConnectionError = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
		}
	};
	Runnable mCreated = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(getApplicationContext(), R.string.created, Toast.LENGTH_SHORT).show();
		}
	};
	Runnable mBack = new Runnable() {
		@Override
		public void run() {
			NavigationMore.group.backToRootAnimate();
		}
	};
	/**
	 * Hiding the button while the request runs stops it from being pressed again until
	 * changeProgressStatusInvisible restores it.
	 */
	Runnable changeProgressStatusVisible = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.VISIBLE);
			buttonRegister.setVisibility(View.INVISIBLE);
		}
	};
	Runnable changeProgressStatusInvisible = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.INVISIBLE);
			buttonRegister.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * The blocking HTTP call runs on a new Thread, so the UI thread is not held while waiting for
	 * the server.
	 */
	private void register(){
		Thread thread = new Thread() {
		    @Override
		    public void run() {
		    	runOnUiThread(changeProgressStatusVisible);
		    	// Puts PublicValues.tokenID in both the username and token parameters and uses the
		    	// fixed idroom 130. Each form value is passed through Login.encodeParam before it
		    	// is added.
		    	String query="/ReplaceExisting?username="+PublicValues.tokenID+"&password="+Login.encodeParam(textPassword.getText().toString())+
		    			"&token="+PublicValues.tokenID+"&gender="+gender+"&idroom=130&phone="+Login.encodeParam(textTelephone.getText().toString())+
		    			"&name="+Login.encodeParam(textName.getText().toString())+"&surname="+Login.encodeParam(textSurname.getText().toString())+
		    			"&newUsername="+Login.encodeParam(textEmail.getText().toString());
		    	
		    	// Address and birth are optional and are appended only when they are non-empty.
		    	if(!(textAddress.getText().toString().equals("")))
		    		query+="&address="+Login.encodeParam(textAddress.getText().toString());
		    	
		    	if(!(textAge.getText().toString().equals("")))
		    		query+="&birth="+Login.encodeParam(textAge.getText().toString());
		    	
		    	String risposta=HTTP.sendGetRequest(query);
		        
		        // A null reply is treated as a connection failure. Any reply other than "OK" or
		        // "USERNAME IN USE" shows no message.
		        if(risposta==null){ 
		        	runOnUiThread(mConnectionError);
		        }else if(risposta.equals("OK")){
		        	salvaAccessoDB(textEmail.getText().toString(),textPassword.getText().toString());
		        	runOnUiThread(mBack);
		        }else if(risposta.equals("USERNAME IN USE")){
		        	runOnUiThread(mEmailInUse);
		        }
		        // Runs after every branch, so the register button always comes back.
		        runOnUiThread(changeProgressStatusInvisible);
		    }
		}; // end Thread
		
		thread.start();
	}
	/**
	 * Writes the credentials into the row with id_utente 1 using bound parameters. If that row is
	 * absent, the UPDATE changes nothing. Opens and closes its own connection on each call.
	 */
	private void salvaAccessoDB(String username,String password){
		DB dbHelper = new DB(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("UPDATE utente SET username=?, password=? WHERE id_utente=1;", new Object[]{username, password});
		db.close();
	}
	/**
	 * Gives DatePickerFragment the grandparent activity and the age TextView. The text of that
	 * view is what register later sends as birth.
	 */
	public void showDatePickerDialog() {
		Activity act =getParent().getParent();
	    DialogFragment newFragment = new DatePickerFragment(act,(TextView)findViewById(R.id.editRegisterAge));
	    newFragment.show(getSupportFragmentManager(), "datePicker");
	 }
}
