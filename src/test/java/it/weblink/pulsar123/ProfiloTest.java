/*
 * Tests the profile screen of a logged-in user. profilo opens it and waits for the loaded values,
 * and each editable field is then changed through its dialog. The photo is set from the camera and
 * from the gallery: scegli opens the choice, immagine writes a solid-colour PNG for the app to
 * read, and ritagliaECarica runs the crop screen and waits for ServiziStub to record a square
 * image and a 100×100 thumbnail. The temporary files must be gone by then.
 */
package it.weblink.pulsar123;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import eu.janmuller.android.simplecropimage.CropImage;
import it.weblink.pulsar123.stub.ServiziStub;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfiloTest {
	/**
	 * In order: name, surname, sex, date, e-mail, phone, address; the campi array in
	 * dettagliEModifiche indexes into this order.
	 */
	static final int[] CAMPI = {R.id.textProfileName, R.id.textProfileSurname, R.id.textProfileSex, R.id.textProfileDate,
		R.id.textProfileEmail, R.id.textProfilePhone, R.id.textProfileAddress};

	static Activity profilo(TabBar tabBar) throws Exception {
		TestUtil.menu(tabBar).performItemClick(null, 1, 1);
		Activity profilo = TestUtil.schermo(tabBar);
		// This account starts with no date and no address, so those fields must be empty.
		String[] dati = {"Giulia", "Bianchi", "Donna", "", "giulia.bianchi@example.com", "3479876543", ""};
		for (int i = 0; i < CAMPI.length; i++) {
			TextView campo = profilo.findViewById(CAMPI[i]);
			String atteso = dati[i];
			TestUtil.waitUntil("profile field " + atteso, () -> campo.getText().toString().equals(atteso));
		}
		return profilo;
	}

	@Test
	public void dettagliEModifiche() throws Exception {
		TabBar tabBar = TestUtil.avviaApp("giulia.bianchi@example.com", "giulia88");
		Activity profilo = profilo(tabBar);
		// tabelle, righe, campi and valori line up by index: edit i taps row righe[i] of table
		// tabelle[i] and checks field CAMPI[campi[i]]. Index 4 (e-mail) is never edited.
		int[] tabelle = {R.id.tableViewProfileTop, R.id.tableViewProfileTop, R.id.tableViewProfileFirst, R.id.tableViewProfileFirst,
			R.id.tableViewProfileSecond, R.id.tableViewProfileSecond};
		int[] righe = {0, 1, 0, 1, 1, 2};
		int[] campi = {0, 1, 2, 3, 5, 6};
		String[] valori = {"Anna", "Neri", "Uomo", "20/6/1990", "3391112223", "Via Roma 1"};
		for (int i = 0; i < valori.length; i++) {
			android.view.ViewGroup tabella = profilo.findViewById(tabelle[i]);
			// The test takes row r to be child 2*r of the table.
			tabella.getChildAt(2 * righe[i]).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			if (i == 2)
				((Spinner) d.findViewById(R.id.dialogTendinaSpinner)).setSelection(0);
			else if (i == 3)
				((DatePicker) d.findViewById(R.id.dialogDPDatePicker)).updateDate(1990, 5, 20);
			else
				((EditText) d.findViewById(R.id.dialogInputText)).setText(valori[i]);
			// Each kind of dialog has its own OK button id: spinner, date picker or text input.
			d.findViewById(i == 2 ? R.id.dialogTendinaOk : i == 3 ? R.id.dialogDPButtonOk : R.id.dialogInputButtonOk).performClick();
			TextView campo = profilo.findViewById(CAMPI[campi[i]]);
			String atteso = valori[i];
			TestUtil.waitUntil("edited " + atteso, () -> campo.getText().toString().equals(atteso));
		}
	}

	/** Crops through the CropImage stand-in, waits for the upload and the removal of the temporary files. */
	static void ritagliaECarica(TabBar tabBar, boolean rossa) throws Exception {
		IntentForResult ritaglio = shadowOf((Activity) tabBar).getNextStartedActivityForResult();
		CropImage crop = Robolectric.buildActivity(CropImage.class, ritaglio.intent).create().get();
		// The crop screen is built from the intent the app started for a result, and its result
		// goes back to the tab bar.
		shadowOf((Activity) tabBar).receiveResult(ritaglio.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		File dir = Environment.getExternalStorageDirectory();
		TestUtil.waitUntil("upload", () -> {
			byte[] foto = ServiziStub.caricato("/profili/giulia.png");
			Bitmap b = foto == null ? null : BitmapFactory.decodeByteArray(foto, 0, foto.length);
			// Waits until the uploaded image decodes, is square, has a red top-left pixel only
			// when rossa, and AppProv.bmp and AppProv_thumb.bmp are both gone from external
			// storage.
			return b != null && b.getWidth() == b.getHeight() && (b.getPixel(0, 0) == Color.RED) == rossa
					&& !new File(dir, "AppProv.bmp").exists() && !new File(dir, "AppProv_thumb.bmp").exists();
		});
		byte[] mini = ServiziStub.caricato("/profili/giulia_thumb.png");
		Bitmap b = BitmapFactory.decodeByteArray(mini, 0, mini.length);
		assertEquals(100, b.getWidth());
		assertEquals(100, b.getHeight());
	}

	static File immagine(File file, int larghezza, int altezza, int colore) throws Exception {
		// Creates the parent folders so the output file can be written.
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(larghezza, altezza, Bitmap.Config.ARGB_8888);
		b.eraseColor(colore);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	static IntentForResult scegli(TabBar tabBar, Activity profilo, int voce) {
		// Tapping the photo opens a choice: item 0 is the camera, item 1 the gallery.
		profilo.findViewById(R.id.imageViewProfile).performClick();
		AlertDialog scelta = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(scelta).clickOnItem(voce);
		return shadowOf((Activity) tabBar).getNextStartedActivityForResult();
	}

	@Test
	public void fotoDaFotocameraEGalleria() throws Exception {
		// Registers MediaScanner as the provider for the "media" authority before the app starts.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		TabBar tabBar = TestUtil.avviaApp("giulia.bianchi@example.com", "giulia88");
		Activity profilo = profilo(tabBar);
		IntentForResult foto = scegli(tabBar, profilo, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, foto.intent.getAction());
		Uri uscita = foto.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 300×200 red image where the camera would save it; the upload must still come
		// out square.
		immagine(new File(uscita.getPath()), 300, 200, Color.RED);
		// A camera result carries no data intent, since the image is at the EXTRA_OUTPUT path.
		shadowOf((Activity) tabBar).receiveResult(foto.intent, Activity.RESULT_OK, null);
		ritagliaECarica(tabBar, true);
		ImageView iv = profilo.findViewById(R.id.imageViewProfile);
		TestUtil.waitUntil("uploaded image shown", () -> iv.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);

		IntentForResult galleria = scegli(tabBar, profilo, 1);
		File scelta = immagine(new File(tabBar.getCacheDir(), "scelta.png"), 120, 240, Color.BLUE);
		// The gallery result carries a file Uri to the picked image in the cache folder.
		shadowOf((Activity) tabBar).receiveResult(galleria.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(scelta)));
		// Robolectric's MediaStore shadow reads any picked Uri as a blank bitmap: the upload is not the red one
		ritagliaECarica(tabBar, false);
	}
}
