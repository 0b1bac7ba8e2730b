/*
 * Shows one level of a tree of nodes held as a flat array of JSON objects, where each node has an
 * ID and a fatherID and the screen lists the children of `father`. At the root, with no extras,
 * the array is fetched on a worker thread, either from the network (and cached in the database)
 * or, offline, from that cache. Deeper levels receive the whole array as strings in the "lista"
 * extra, along with `father` and `type`. mRefreshTree fills parallel row lists and picks an
 * adapter by `type`. Tapping a node that has children opens another Brands, a Gallery, a
 * WebBrowser or a PDF inside NavigationBrands.group, and a "refresh-brands" local broadcast
 * returns to the root and downloads again.
 */
package it.weblink.marchi;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ListView;

import com.artifex.mupdf.MuPDFActivity;

import it.alessio.DB.QueryDB;
import it.alessio.JSON.JSON;
import it.alessio.Utility.FileDownloader;
import it.alessio.Utility.FileDownloaderCallback;
import it.alessio.Utility.PublicProcedures;
import it.alessio.Utility.PublicValues;
import it.alessio.celle.Cella2Images;
import it.alessio.celle.CellaBrands;
import it.alessio.celle.CellaHeaderImmagini;
import it.weblink.pulsar123.NavigationBrands;
import it.weblink.pulsar123.R;
import it.weblink.pulsar123.WebBrowser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Brands extends ListActivity implements FileDownloaderCallback<String> {
	/**
	 * ID of the node whose children are listed; 0 is the root level.
	 */
	int father;
	/**
	 * visualStyle of the parent node, which selects the row layout; it is "" at the root.
	 */
	String type;
	/**
	 * The entire tree, not just this level, so it can be passed on whole to the next screen.
	 */
	JSONObject[] listaOggetti;
	FileDownloaderCallback<String> clb;
	ProgressDialog progressDialog;

	/**
	 * Parallel lists: index i in each one describes the same row, and mRefreshTree refills all of
	 * them together.
	 */
	ArrayList<String> titoli = new ArrayList<String>();
	ArrayList<Integer> id_father = new ArrayList<Integer>();
	ArrayList<String> immagini = new ArrayList<String>();
	ArrayList<Integer> disclosure = new ArrayList<Integer>();
	ArrayList<String> tipo = new ArrayList<String>();
	ArrayList<String> descrizione = new ArrayList<String>(); 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);

		clb = this;

		// Registered here and unregistered in onDestroy, so the receiver lives as long as this
		// activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("refresh-brands"));

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			father = getIntent().getIntExtra("father", 0);
			type = getIntent().getStringExtra("type");
			// Get data via the key
			String[] tmp = getIntent().getStringArrayExtra("lista");

			listaOggetti = new JSONObject[tmp.length];
			for (int i = 0; i < tmp.length; i++) {
				try {
					listaOggetti[i] = new JSONObject(tmp[i]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// onCreate already runs on the UI thread, so this runs the refresh straight away.
			runOnUiThread(mRefreshTree);
		} else {
			// No extras: this is the root level, the tree is downloaded.
			father = 0;
			type = "";
			downloadTree();
		}

	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	private void downloadTree() {
		//scarico l'elenco dei brands
		progressDialog = ProgressDialog.show(getParent(), null, 
				getString(R.string.loading), true, true);

		Thread thread = new Thread() {
			@Override
			public void run() {
				QueryDB db = new QueryDB(getParent());
				JSONArray obj;

				// Online, the fresh list is saved to the database; offline, the last saved copy is
				// used instead.
				if(PublicProcedures.isNetworkAvailable(getParent())) {
					obj = JSON.getJSONarray("http://media.example/service.svc/getproductsfromdevice?idroom=130");
					db.salvaMarchiNelDB(obj.toString());
					db.close();
				} else {
					obj = db.getMarchiDalDB();
					db.close();
				}

				JSONObject[] lista = new JSONObject[obj.length()];
				for (int i = 0; i < obj.length(); i++) {
					try {
						lista[i] = obj.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Assigned on the worker thread before mRefreshTree is posted, so the UI pass
				// reads the new array.
				listaOggetti = lista;

				runOnUiThread(mRefreshTree);

				progressDialog.dismiss();
			}
		};

		thread.start();  
	}

	/*
	 * 
	 * 		Tree's method
	 * 
	 * 
	 * */

	Runnable mRefreshTree = new Runnable() {
		// Setting the adapter needs the UI thread. Clearing the lists first keeps a second run
		// after a refresh from doubling the rows.
		public void run() {
			titoli.clear();
			id_father.clear();
			immagini.clear();
			disclosure.clear();
			tipo.clear();
			descrizione.clear();

			for (int i = 0; i < listaOggetti.length; i++) {
				String fatherId = "";
				try {
					fatherId = listaOggetti[i].getString("fatherID");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// An empty or missing fatherID counts as 0, so such nodes belong to the root level
				// (father 0).
				int fad = 0;
				if(!fatherId.equals(""))
					fad = Integer.parseInt(fatherId);

				// Example: with father 5, a node with fatherID "5" is listed, while a node with an
				// empty fatherID is listed only at the root.
				if(fad == father){
					try {
						immagini.add(listaOggetti[i].getString("image"));
						titoli.add(listaOggetti[i].getString("name"));
						id_father.add(listaOggetti[i].getInt("ID"));
						// 1 if any node names this ID as its father, else 0; it drives the
						// disclosure mark and the tap handling.
						disclosure.add(seHaFigli(listaOggetti[i].getInt("ID")));
						tipo.add(listaOggetti[i].getString("visualStyle"));
						descrizione.add(listaOggetti[i].getString("description"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// The root ("") uses the icon-and-text layout; any type not matched here sets no
			// adapter.
			if(type.equals("icona + testo") || type.equals(""))
				openIconaTesto();

			if(type.equals("2 icone"))
				open2Icone();

			if(type.equals("header + immagini"))
				openHeaderImmagini();
		}
	};

	private void open2Icone(){
		ArrayList<String> immSin = new ArrayList<String>();
		ArrayList<String> immDes = new ArrayList<String>();

		// Even indices go to the left column and odd ones to the right, so 5 images give left
		// 0,2,4 and right 1,3.
		for (int i = 0; i < immagini.size(); i=i+2) {
			immSin.add(immagini.get(i));
		}
		for (int i = 1; i < immagini.size(); i=i+2) {
			immDes.add(immagini.get(i));
		}		

		setListAdapter(new Cella2Images(getApplicationContext(), R.layout.cella_two_images, 
				immSin, immDes));
		getListView().setDividerHeight(0); 
	}

	private void openIconaTesto(){
		setListAdapter(new CellaBrands(getApplicationContext(), 
				titoli, immagini, disclosure, tipo));

		getListView().setDivider(
				getResources().getDrawable(R.drawable.listview_divider));
			getListView().setDividerHeight(PublicValues.listDividerHeight);
		}

		private void openHeaderImmagini(){
			ArrayList<String> tmp = new ArrayList<String>();
			// An empty first entry precedes the images, so the list holds one more item than there
			// are images.
			tmp.add("");
			for (int i = 0; i < immagini.size(); i++) {
				tmp.add(immagini.get(i));
			}
			String descrizione = "";
			try {
				// The header text comes from the parent node itself; getFather returns null when
				// no node has ID equal to father.
				descrizione = getFather().getString("description");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setListAdapter(new CellaHeaderImmagini(getApplicationContext(), R.layout.cella_header_immagini, 
				descrizione, tmp, getCellHeight()));

		getListView().setDividerHeight(0);
	}

	/**
	 * Row height for a 600:400 width-to-height ratio at full screen width. Example: 1080 px at
	 * density 3 is 360 dp, then 240 dp, then 720 px.
	 */
	private float getCellHeight(){
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics(); 
		display.getMetrics(outMetrics);

		float density  = getResources().getDisplayMetrics().density;
		float dpWidth  = outMetrics.widthPixels / density;
		float altezza = 400*dpWidth/600;//altezza in proporzione 600x400

		return altezza*density;
	}

	/**
	 * Linear scan that returns the first node whose ID equals father.
	 */
	private JSONObject getFather(){
		JSONObject object = null;
		int fad = 0;
		for (int i = 0; i < listaOggetti.length; i++) {		

			try {
				fad = listaOggetti[i].getInt("ID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(fad == father){
				object = listaOggetti[i];
				break;
			}
		}
		return object;
	}

	@Override
	public void onBackPressed() {
		// Back navigation is handed to the group so that it restores the previous level.
		NavigationBrands.group.back();
	}

	/**
	 * Stops at the first node whose fatherID equals the given ID. Because it scans the whole
	 * array, mRefreshTree costs n² reads.
	 */
	private int seHaFigli(int father){
		int result = 0;
		for (int j = 0; j < listaOggetti.length; j++) {
			String fatherId = "";
			try {
				fatherId = listaOggetti[j].getString("fatherID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int fad = 0;
			if(!fatherId.equals(""))
				fad = Integer.parseInt(fatherId);
			if(fad==father){
				result = 1;
				break;
			}
		}
		return result;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Only icon-and-text lists navigate; taps in the other layouts are ignored.
		if(!type.equals("icona + testo") && !type.equals("")) //solo sulla cella icona+testo si entra
			return;

		// Web-page and PDF nodes also need a child, since their link is read from their first
		// child.
		if(disclosure.get(position) == 0) //se non ha figli non si fa niente
			return;

		Bundle bundle = new Bundle();
		bundle.putInt("father", id_father.get(position));
		bundle.putString("type", tipo.get(position));
		// The whole tree is serialized again so the next screen can rebuild listaOggetti from the
		// extra.
		String[] jsonString = new String[listaOggetti.length];
		for (int i = 0; i < listaOggetti.length; i++) {
			jsonString[i] = listaOggetti[i].toString();
		}
		bundle.putStringArray("lista", jsonString);
		Intent intent;
		// The tapped node's visualStyle picks the target and also becomes the next screen's type.
		if(tipo.get(position).equals("galleria")){
			intent = new Intent(getApplicationContext(), Gallery.class);
		} else if(tipo.get(position).equals("pagina web")){
			intent = new Intent(getApplicationContext(), WebBrowser.class);
			intent.putExtra("link", getSitoURL(id_father.get(position)));
			intent.putExtra("daDove", "Brands");
		} else if(tipo.get(position).equals("lettore PDF")){
			downloadPDF(id_father.get(position));
			return;
		} else{
			intent = new Intent(getApplicationContext(), Brands.class);
		}
		intent.putExtras(bundle);
		// Each level starts under the same id, "show_city", with CLEAR_TOP, and its window view
		// replaces the group's current one.
		View view = NavigationBrands.group.getLocalActivityManager()
		.startActivity("show_city",
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
		NavigationBrands.group.replaceView(view);
	}

	private void downloadPDF(int idPadre){
		// The link is the first child's "image" path, appended both to the local base folder and
		// to the server host.
		String link = getPDFURL(idPadre);

		File base = new File("/mnt/sdcard/ExampleVendor/Pulsar123");
		File file = new File("/mnt/sdcard/ExampleVendor/Pulsar123"+link);
		// A link that resolves outside the base folder, such as "/../x.pdf", returns without
		// opening or downloading anything.
		if (!isInsideFolder(base, file))
			return;
		if (file.exists()) {
			openPDF("/mnt/sdcard/ExampleVendor/Pulsar123"+link);
		} else {
			// The download runs asynchronously and reports back through clb to onTaskComplete.
			new FileDownloader(getParent().getParent(), 
					clb, 
					"http://media.example"+link, "/mnt/sdcard/ExampleVendor/Pulsar123"+link, true)
			.execute();
		}
	}

	private boolean isInsideFolder(File base, File file){
		try {
			// Appending the separator means a sibling folder such as "Pulsar123Other" fails the
			// prefix test, and so does the base folder itself.
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The local file path is parsed as a Uri and given to MuPDFActivity as the data of a VIEW
	 * intent.
	 */
	private void openPDF(String link){
		Uri uri = Uri.parse(link);
		Intent intent = new Intent(this, MuPDFActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);

		View view = NavigationBrands.group.getLocalActivityManager()
		.startActivity("show_city",
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
		NavigationBrands.group.replaceView(view);
	}

	/**
	 * Returns the "image" of the first child of idPadre, or null if it has none.
	 */
	private String getPDFURL(int idPadre){
		String s = null;
		for (int i = 0; i < listaOggetti.length; i++) {
			String fatherId = "";
			try {
				fatherId = listaOggetti[i].getString("fatherID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int fad = 0;
			if(!fatherId.equals(""))
				fad = Integer.parseInt(fatherId);
			if(fad==idPadre){
				try {
					s = listaOggetti[i].getString("image");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return s;
	}

	/**
	 * Returns the "name" of the first child of idPadre, which serves as the web link; it is null
	 * if there is no child.
	 */
	private String getSitoURL(int idPadre){
		String s = null;
		for (int i = 0; i < listaOggetti.length; i++) {
			String fatherId = "";
			try {
				fatherId = listaOggetti[i].getString("fatherID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int fad = 0;
			if(!fatherId.equals(""))
				fad = Integer.parseInt(fatherId);
			if(fad==idPadre){
				try {
					s = listaOggetti[i].getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return s;
	}
	/*
		Tree's method
	 * 
	 *  end
	 * 
	 * */

	@Override
	public void onTaskComplete(String result) {
		// A null result opens nothing.
		if(result!=null)
			openPDF(result);
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Returns to the root first, then reloads the tree on a worker thread.
			NavigationBrands.group.backToRoot();
			downloadTree();
		}
	};
}
