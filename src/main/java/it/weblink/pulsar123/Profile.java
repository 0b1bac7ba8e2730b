/*
 * Displays the user's profile from a web service and lets each field be edited in a small dialog
 * that sends the change back. refresh_profile loads the JSON on a background thread into string
 * fields and posts mSetFields to fill the views. A refresh-profile local broadcast and every edit
 * sent through inviaModificheAlServer trigger the same reload. Clicks on rows in the three
 * UITableViews choose the field key and the dialog type: filtered text input, gender spinner or
 * date picker. The username for all requests comes from the local utente table.
 */
package it.weblink.pulsar123;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.dina.ui.model.BasicItem;
import br.com.dina.ui.widget.UITableView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import it.alessio.DB.DB;
import it.alessio.JSON.JSON;
import it.alessio.Utility.HTTP;
import it.alessio.Utility.PublicProcedures;
import it.alessio.Utility.PublicValues;
import it.alessio.Utility.TextValidator;

import java.io.File;

import org.json.JSONObject;

public class Profile extends Activity {

	/**
	 * Values from the last profile load. The loader thread writes them and mSetFields reads them
	 * on the UI thread; sesso holds the localized label, not the M/F code.
	 */
	String nome, cognome, sesso, data, numero, email, indirizzo, pathImage;
	boolean seNotifica;
	
	/**
	 * Touches views, so it must run on the UI thread. The image URL is the service host plus the
	 * returned path plus .png, and the placeholder shows until the image loads.
	 */
	Runnable mSetFields = new Runnable() {
	     public void run() {
	         txtNome.setText(nome);
	         txtCognome.setText(cognome);
	         txtSesso.setText(sesso);
	         txtData.setText(data);
	         txtEmail.setText(email);
	         txtNumero.setText(numero);
	         txtIndirizzo.setText(indirizzo);
	         
	         UrlImageViewHelper.setUrlDrawable(imageView, "http://service.example" + pathImage + ".png", R.drawable.placeholder);
	     }
	};
	/**
	 * Lets the edit thread start a reload on the UI thread, because refresh_profile shows a
	 * dialog.
	 */
	Runnable mRefreshProfile = new Runnable() {
	     public void run() {
	         refresh_profile();
	     }
	};
	
	UITableView tableView, tableView2, tableView3;
	ProgressDialog progressDialog;
	
	TextView txtNome, txtCognome, txtSesso, txtData, txtNumero, txtEmail, txtIndirizzo;
	ImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_profile);
		
		// Each table gets its click listener and rows before commit is called on it.
		tableView = (UITableView) findViewById(R.id.tableViewProfileTop);
		
		createList();
        tableView.commit();
        
        tableView2 = (UITableView) findViewById(R.id.tableViewProfileFirst);
		
        createList2();
        tableView2.commit();
        
        tableView3 = (UITableView) findViewById(R.id.tableViewProfileSecond);
		
        createList3();
        tableView3.commit();
        
        // Registered here and unregistered in onDestroy, so the receiver is active only while the
        // activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				      new IntentFilter("refresh-profile"));
        
        // The views must be looked up before the click listener is attached and before a load
        // posts mSetFields.
        ricavaLeView();
        aggiungiListener();
        
        refresh_profile();
    }

	private void ricavaLeView() {
		imageView = (ImageView)findViewById(R.id.imageViewProfile);
		
		txtNome = (TextView) findViewById(R.id.textProfileName);
		txtCognome = (TextView) findViewById(R.id.textProfileSurname);
		txtSesso = (TextView) findViewById(R.id.textProfileSex);
		txtData = (TextView) findViewById(R.id.textProfileDate);
		txtEmail = (TextView) findViewById(R.id.textProfileEmail);
		txtNumero = (TextView) findViewById(R.id.textProfilePhone);
		txtIndirizzo = (TextView) findViewById(R.id.textProfileAddress);
	}
	
	private void aggiungiListener() {
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				show_dialog();
			}
		});
	}

	private void refresh_profile() {
		// The progress dialog is attached to the parent activity and is dismissed when the loader
		// thread ends, whether parsing succeeded or not.
		progressDialog = ProgressDialog.show(Profile.this.getParent(), null, getString(R.string.loading), true, true);
		Thread thread = new Thread()
		{
			@Override
		    public void run() {
		    	//Invio username e idroom
		    	JSONObject obj = JSON.getJSONobject("http://service.example/service.svc/profiledetailforshop?username=" + Login.encodeParam(getUsernameDB()) + "&idroom=130");
		    	
		    	try {
		    		
		    		nome = obj.getString("name");
		    		cognome = obj.getString("surname");
		    		// Any gender other than M is shown with the woman label.
		    		sesso = obj.getString("gender").equals("M") ? getString(R.string.man) : getString(R.string.woman);
		    		// A birth value of 01/01/0001 is shown as an empty field; any other value is
		    		// shown as returned.
		    		data = obj.getString("birth").equals("01/01/0001") ? "" : obj.getString("birth");
		    		email = obj.getString("username");
		    		numero = obj.getString("phone");
		    		indirizzo = obj.getString("address");
		    		pathImage = obj.getString("image");
		    		
		    		// The views are updated only when every key parsed. On an exception the
		    		// previous values stay on screen.
		    		runOnUiThread(mSetFields);
		    	}
		    	catch (Exception e) {
					e.printStackTrace();
				}
		    	progressDialog.dismiss();
		    }
		};
		thread.start();
		return;
	}
	
	/**
	 * Request codes for the camera and gallery results. They are passed to the tab activity two
	 * levels up, which receives the results.
	 */
	private static final int CAMERA_REQUEST = 1888;
	private static final int PICK_IMAGE = 1900;
	
	private void show_dialog() {
		// The grandparent of this activity, cast to TabActivity; image results go to its
		// onActivityResult, not to this class.
		final TabActivity parentActivity = (TabActivity) getParent().getParent();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        builder.setTitle(R.string.take_photo)
               .setItems(R.array.arrTakePhoto, new DialogInterface.OnClickListener() {
           // Index 0 of arrTakePhoto starts the camera; any other index opens the gallery chooser.
           public void onClick(DialogInterface dialog, int which) {
               // The 'which' argument contains the index position
               // of the selected item
        	   if(which==0) {					//camera
   					Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
   					
   					// The camera is asked to write the full image to AppProv.bmp at the root of
   					// external storage.
   					Uri mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "AppProv.bmp"));
   					cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
   					cameraIntent.putExtra("return-data", true);
   					
   					parentActivity.startActivityForResult(cameraIntent, CAMERA_REQUEST);	
	   			}
   				else {								//galleria
   					Intent intent = new Intent();
   					intent.setType("image/*");
   					intent.setAction(Intent.ACTION_GET_CONTENT);

   					parentActivity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
   				}

           }
        });
        builder.show(); 
	}
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	/**
	 * Any refresh-profile broadcast reloads the profile from the server.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	  @Override
	  public void onReceive(Context context, Intent intent) {
	    refresh_profile();
	  }
	};
	
	@Override
	public void onBackPressed() {
		NavigationMore.group.back();
		return;
	}
	
	/**
	 * Two rows: in CustomClickListenerTop, index 0 edits the name and index 1 edits the surname.
	 */
	private void createList() {
		CustomClickListenerTop listener = new CustomClickListenerTop();
        tableView.setClickListener( listener );
        
        tableView.addBasicItem(new BasicItem("", "", true));
        tableView.addBasicItem(new BasicItem("", "", true));
    }
	
	private void createList2() {
		CustomClickListenerFirst listener = new CustomClickListenerFirst();
        tableView2.setClickListener( listener );
        
        tableView2.addBasicItem(new BasicItem("", "", true));
        tableView2.addBasicItem(new BasicItem("", "", true));
    }
	
	/**
	 * Row 0 is added with false as its last argument, and CustomClickListenerSecond ignores clicks
	 * on it; rows 1 and 2 edit the phone and the address.
	 */
	private void createList3() {  
		CustomClickListenerSecond listener = new CustomClickListenerSecond();
		tableView3.setClickListener(listener);
		
        tableView3.addBasicItem(new BasicItem("", "", false));
        tableView3.addBasicItem(new BasicItem("", "", true));
        tableView3.addBasicItem(new BasicItem("", "", true));
    }
	
	/**
	 * Sends one field change as parametro=valore with the value URL-encoded, then reloads the
	 * profile so the screen shows what the server now returns. Example: gender with M builds
	 * /editfromdevice?username= followed by the encoded username, then &idroom=130&gender=M.
	 */
	private void inviaModificheAlServer(final String parametro, final String valore) {
		Thread thread = new Thread()
		{
			@Override
		    public void run() {
		    	String query = "/editfromdevice?username=" + Login.encodeParam(getUsernameDB()) + "&idroom=130&" + parametro + "=" + Login.encodeParam(valore);	    	
		    	
		    	HTTP.sendGetRequest(query);
			    
			    runOnUiThread(mRefreshProfile);
		    }
		};
		thread.start();
	}
	
	private class CustomClickListenerTop implements UITableView.ClickListener {
        public void onClick(int index) {
                // Any index other than 0 is handled as the surname row.
                if(index==0) {
                	show_input_dialog(getString(R.string.insert_name), "name", 1);
                }
                else {
                	show_input_dialog(getString(R.string.insert_surname), "surname", 1);
                }
                
        }
	}
	
	private class CustomClickListenerFirst implements UITableView.ClickListener {
        public void onClick(int index) {
                // Index 0 edits gender with a spinner; any other index edits the birth date with a
                // date picker.
                if(index==0) {
                	show_spinner(getString(R.string.insert_sex), "gender");
                }
                else {
                	show_date_picker(getString(R.string.insert_birth), "birth");
                }
        }
	}
	
	private class CustomClickListenerSecond implements UITableView.ClickListener {
        public void onClick(int index) {
                // Index 0 has no action. The last argument chooses the allowed character set in
                // show_input_dialog.
                if(index==1) {
                	show_input_dialog(getString(R.string.insert_telephone), "phone", 3);
                }
                
                if(index==2) {
                	show_input_dialog(getString(R.string.insert_address), "address", 2);
                }
        }
	}
	
	/**
	 * tipoTastiera chooses the allowed characters: 1 is letters and space, 2 is letters, digits
	 * and space, and 3 is digits. The callers here pass only these three values.
	 */
	private void show_input_dialog(String title, final String parametro, int tipoTastiera) {
		final Dialog dialog = new Dialog(Profile.this.getParent());
		
		dialog.setContentView(R.layout.dialog_input);
		dialog.setTitle(title);
		
		EditText dialText = (EditText) dialog.findViewById(R.id.dialogInputText);
		String tmp[] = null;
		
		//consente l'uso di testo, testo e numeri, numeri
		if(tipoTastiera==1) {				//testo
			tmp = PublicValues.caratteriValidiLettereSpazio;
		}
		if(tipoTastiera==2) {				//testo e numeri
			tmp = PublicValues.caratteriValidiLettereNumeriSpazio;
		}
		if(tipoTastiera==3) {				//numeri
			tmp = PublicValues.caratteriValidiNumeri;
		}
		
		final String[] caratteriValidi = tmp;
		
		//rimuove i caratteri non validi
		dialText.addTextChangedListener(new TextValidator(dialText) {
			 
		    @Override
		    public void validate(EditText editText, String text) {
		    	// Each character not in the allowed set is removed wherever it occurs, and the
		    	// field text is replaced. For example, with the letters set, typing ab1 leaves ab.
		    	for(int i=0; i<text.length(); i++) {
		    		String carattere = text.substring(i, i+1);

			    	if(!PublicProcedures.arrayContainsString(caratteriValidi, carattere)) {
			    		text = text.replace(carattere, "");
			    		editText.setText(text);
			    	}
		    	}
		    }
		});
		
		Button dialOk = (Button) dialog.findViewById(R.id.dialogInputButtonOk);
		dialOk.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				EditText text = (EditText) dialog.findViewById(R.id.dialogInputText);
				// Input that is empty or all spaces sends nothing; otherwise the trimmed text is
				// sent.
				if(!text.getText().toString().trim().equals(""))
					inviaModificheAlServer(parametro, text.getText().toString().trim());		//gestione del trim, attenzione!
				dialog.dismiss();
			}
		});
		
		Button dialCancel = (Button) dialog.findViewById(R.id.dialogInputButtonCancel);
		dialCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();	
	}
	
	private void show_date_picker(String title, final String parametro) {
		final Dialog dialog = new Dialog(Profile.this.getParent());
		
		dialog.setContentView(R.layout.dialog_datepicker);
		dialog.setTitle(title);
		
		Button dialOk = (Button) dialog.findViewById(R.id.dialogDPButtonOk);
		dialOk.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				DatePicker dp = (DatePicker) dialog.findViewById(R.id.dialogDPDatePicker);
				
				// DatePicker months start at 0, hence the +1. Day 5 with month index 2 is sent as
				// 5/3/ followed by the year, without zero padding.
				inviaModificheAlServer(parametro, dp.getDayOfMonth() + "/" + (dp.getMonth() + 1) + "/" + dp.getYear());
				dialog.dismiss();
			}
		});
		
		Button dialCancel = (Button) dialog.findViewById(R.id.dialogDPButtonCancel);
		dialCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();	
	}

	private void show_spinner(String title, final String parametro) {
		final Dialog dialog = new Dialog(Profile.this.getParent());
		
		dialog.setContentView(R.layout.dialog_menu_tendina);
		dialog.setTitle(title);
		
		String[] arrSex = new String[]{getResources().getString(R.string.man), getResources().getString(R.string.woman)};
		
		final Spinner sexSpinner = (Spinner) dialog.findViewById(R.id.dialogTendinaSpinner);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrSex);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexSpinner.setAdapter(adapter);
		
		Button dialOk = (Button) dialog.findViewById(R.id.dialogTendinaOk);
		dialOk.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				String valore;
				
				// The selected label is compared with the localized man string. Only M or F is
				// sent, which are the codes refresh_profile decodes.
				if(sexSpinner.getSelectedItem().toString().equals(getResources().getString(R.string.man))) {		//uomo
					valore = "M";
				}
				else {
					valore = "F";
				}
				
				inviaModificheAlServer(parametro, valore);
				dialog.dismiss();
			}
		});
		
		Button dialCancel = (Button) dialog.findViewById(R.id.dialogTendinaCancel);
		dialCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();	
	}
	
	private String getUsernameDB() {
		DB myDbHelper = new DB(this);
		 
	  	SQLiteDatabase db;
	  	 
	  	db = myDbHelper.getWritableDatabase();
	  	 
		// The username is the first projected column of the row whose id_utente is 1; moveToFirst
		// places the cursor on that row before it is read.
		Cursor cursor = db.query("utente", new String[] { "username", "password" }, "id_utente=1", null, null, null, null);
		cursor.moveToFirst();
		String username = cursor.getString(0);
		cursor.close();
		
		db.close();
		
		return username;
	}
}
