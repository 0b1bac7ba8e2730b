package it.alessio.Utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;

public class PublicProcedures {

	// chiude l'app: ctx è l'activity principale (la TabBar)
	public static void chiudi_app(Context ctx) {
		((Activity) ctx).finish();
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean arrayContainsString(String[] array, String stringa) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(stringa))
				return true;
		}
		return false;
	}

	// scambia giorno e mese: "mm/gg/aaaa" diventa "gg/mm/aaaa" (null resta null)
	public static String swapDayMonthFromDate(String data, String separatore) {
		if (data == null)
			return null;
		String[] parti = data.split(separatore);
		if (parti.length < 2)
			return data;
		String tmp = parti[0];
		parti[0] = parti[1];
		parti[1] = tmp;
		String risultato = parti[0];
		for (int i = 1; i < parti.length; i++)
			risultato += separatore + parti[i];
		return risultato;
	}

	// toglie i tag HTML (e ne decodifica le entità)
	public static String removeHTMLfromString(String testo) {
		if (testo == null)
			return "";
		return Html.fromHtml(testo).toString();
	}

	// converte una misura in dp nei pixel dello schermo
	public static int PXtoDP(int dp, Context ctx) {
		float density = ctx.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
