package it.alessio.Utility;

public class PublicValues {

	// token dell'utente collegato (vuoto se non collegato)
	public static String tokenID = "";
	// true mentre la TabBar è in primo piano
	public static boolean seAppAperta = false;
	// se true il prossimo onResume della TabBar non ricarica le schede
	public static boolean bloccaRefreshApp = false;
	// contatore delle notifiche push (id della notifica)
	public static int n_push = 0;
	// altezza del divisore delle liste
	public static int listDividerHeight = 1;

	// caratteri consentiti nei campi di testo
	public static String[] caratteriValidiEmail = {
		"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z",
		"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z",
		"0","1","2","3","4","5","6","7","8","9",
		"@",".","_","-","+"
	};
	public static String[] caratteriValidiLettereSpazio = {
		"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z",
		"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z",
		" "
	};
	public static String[] caratteriValidiLettereNumeriSpazio = {
		"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z",
		"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z",
		"0","1","2","3","4","5","6","7","8","9",
		" "
	};
	public static String[] caratteriValidiNumeri = {
		"0","1","2","3","4","5","6","7","8","9"
	};
	public static String[] caratteriValidiLettereNumeri = {
		"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z",
		"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z",
		"0","1","2","3","4","5","6","7","8","9"
	};
}
