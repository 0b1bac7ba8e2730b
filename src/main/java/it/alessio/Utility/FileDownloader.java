package it.alessio.Utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import it.weblink.pulsar123.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads to a temp file next to fileName and renames it only when finished. The callback
 * receives the final path, or null on cancel or failure.
 */
public class FileDownloader extends AsyncTask <Void, Integer, String> {
	
	private String fileName;
	private String urlFile;
	private FileDownloaderCallback<String> callback;
	private boolean dialog;
	private Context ctx;
	private ProgressDialog mProgressDialog;
	private String estensione;
	private volatile boolean cancel;
	
	/**
	 * 
	 * @param cb : Callback che chiama la funzione passando il nome del file scaricato
	 * @param urlFile : Url del file da scaricare
	 * @param nameOndevice : Percorso da dare al file sul device
	 * @param dialog : se mettere il dialog o no
	 */
	public FileDownloader(Context ctx, FileDownloaderCallback<String> cb, 
			String urlFile, String nameOndevice, boolean dialog) {
		callback = cb;
		fileName = nameOndevice;
		this.urlFile = urlFile;
		this.dialog = dialog;
		this.ctx = ctx;
		// Takes the last three characters as the extension, e.g. "/sd/a/map.pdf" gives "pdf".
		// fileName must be at least three characters long.
		estensione = fileName.substring(fileName.length() - 3, fileName.length());
	}
	
	@Override
	protected void onPreExecute() {
		cancel = false;
		if (dialog) {
			mProgressDialog = new ProgressDialog(ctx);
			mProgressDialog.setMessage(ctx.getResources().getString(R.string.download_in_corso));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				 public void onCancel(DialogInterface dialog) {
					 cancel = true;
				 }
			});
			mProgressDialog.show();
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		
		// crea la dir se non esiste
		(new File(fileName.subSequence(0, fileName.lastIndexOf("/")) + "")).mkdirs();

		// Drops the dot and three-character extension, then appends "_temp.", e.g. "/sd/a/map.pdf"
		// becomes "/sd/a/map_temp.pdf".
		String nameTemp = fileName.substring(0, fileName.length()-4) + "_temp." + estensione;
		
		// cancella file vecchio se esiste
		File fileVecchio = new File(fileName);
		// The old file is removed first, so after a cancel or failure no copy remains at fileName.
		fileVecchio.delete();
		new File(nameTemp).delete();

		try { 
			
			// open a URL connection
			URL url = new URL(urlFile);
			
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(nameTemp);
			try {
				if(dialog) {
					// A second connection is opened only to read Content-Length for the progress
					// maximum, then closed. It is -1 when the server does not send it.
					HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
					mProgressDialog.setMax(httpConn.getContentLength());
					httpConn.disconnect();
				}
			
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				// cancel is checked after each 1024-byte chunk, so a cancel stops the copy within one
				// chunk.
				while ((count = input.read(data)) != -1 && !cancel) {
					total += count;
					output.write(data, 0, count);
					// Progress is the cumulative byte count, cast to int.
					if(dialog)
						publishProgress((int)total);
				}
			
				output.flush();
			} finally {
				output.close();
				input.close();
			}
			System.gc();
			
			// se è stato cancellato
			if (cancel)
				return null;
			
			// rinomina il temp
			new File(nameTemp).renameTo(new File(fileName));

			return fileName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached only after an exception, which removes anything left at the final path.
		File fileErrore = new File(fileName);
		if (fileErrore.exists())
			fileErrore.delete();
		
		return null;
	}
	
	@Override
    protected void onProgressUpdate(Integer... values) {
        // Runs only when dialog is true, because publishProgress is called only then.
        mProgressDialog.setProgress(values[0]);
    }

	 @Override
	 protected void onPostExecute(String result) {
		 if(dialog)
			 mProgressDialog.dismiss();
		 callback.onTaskComplete(result);
	 }
	 
}
