/*
 * Checks the keys stored in the database and reports which ones are still in force. getKeys reads
 * the rows from SQLClass. decode turns a row's 30-character key into a cash register number, a
 * firm code, a warning value and an expiry date, all held in instance fields. decodeFirmKey then
 * unpacks the row's firm string using the same key. getLogs and rewievLogs each read the current
 * date first, run both decoders per row and compare the shared fields with GlobalVariable,
 * returning a table or setting the log error flag with pop-up messages.
 */
package mpos.mkasa;

import android.database.SQLException;

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Klasa ovde sadrži sve metode i varijable vezane za setovanje logova
 */
public class Logs
{
	private GlobalVariable globalVariable;
	private SQLClass sqlClass;
	
	/**
	 * keyWalidDate is written only by a successful decode. curentDateCalendar is reset from the
	 * database date at the start of getLogs and rewievLogs, so both hold meaningful values only
	 * after those steps.
	 */
	private Calendar keyWalidDate = new GregorianCalendar(), curentDateCalendar = new GregorianCalendar();
	/**
	 * decode fills these as it parses, and they keep what it wrote even when it later returns
	 * false, so they are read only after decode returned true.
	 */
	private int keyCashRegisterNumber = -1, keyFirmCode = -1, keyWarning = -1;
	private String keyOrganization = "";
	
	/**
	 * When true, rewievLogs reports a missing, unreadable or mismatched key by message and return
	 * only, without setting the log error flag.
	 */
	private boolean setup = false;
	
	/**
	 * Lookup table for two-letter codes: valueOfCode returns the row index plus one, so every code
	 * maps to 1–31, and the column only tells codes apart within a row.
	 */
	private String[][] dateCode = {{"se", "fz", "um", "wf", "yi", "bl", "ek", "ol", "qo", "dl"}, //0
			{"jv", "ro", "su", "hg", "oi", "dt", "ko", "mr", "ux", "nb"},	//1
			{"nt", "rn", "wi", "fe", "gp", "si", "ok", "ik", "mv", "xk"},	//2
			{"mt", "bk", "nl", "gd", "dh", "wl", "lt", "px", "iw", "om"},	//3
			{"tu", "eq", "jo", "ug", "hl", "vg", "yj", "st", "wz", "zq"},	//4
			{"mf", "lu", "jq", "ql", "ei", "ud", "tl", "xf", "ig", "nx"},	//5
			{"sm", "xv", "rq", "kl", "hk", "em", "js", "ue", "lk", "tz"},	//6
			{"ym", "lm", "vq", "rl", "so", "io", "fg", "jh", "qr", "yk"},	//7
			{"me", "cv", "op", "fi", "xl", "rk", "ga", "bf", "sg", "tj"},	//8
			{"ge", "oq", "kp", "co", "ph", "bg", "xp", "ni", "vl", "lh"},	//9
			{"hf", "zm", "pt", "dp", "je", "ms", "bh", "vj", "xj", "qp"},	//10
			{"in", "jn", "xr", "ld", "pu", "us", "cl", "zh", "gw", "fq"},	//11
			{"ml", "vh", "ys", "xi", "tk", "yo", "za", "qw", "jy", "bt"},	//12
			{"kd", "lf", "qt", "yh", "bw", "vo", "uk", "zi", "hp", "rf"},	//13
			{"vd", "eh", "tr", "jm", "kv", "mq", "sc", "ly", "uc", "zc"},	//14
			{"zl", "ul", "ew", "sh", "iu", "fk", "vm", "rj", "vn", "dn"},	//15
			{"wy", "xm", "zr", "km", "up", "iq", "mk", "hq", "ra", "gk"},	//16
			{"vr", "rp", "fv", "gm", "wu", "ln", "df", "po", "xd", "zs"},	//17
			{"mj", "oj", "yp", "mo", "qy", "wo", "pc", "ej", "kr", "ju"},	//18
			{"hy", "nr", "jd", "eo", "lw", "on", "qi", "wk", "mh", "kh"},	//19
			{"pq", "gs", "nd", "bi", "ce", "xo", "im", "yg", "ep", "ot"},	//20
			{"il", "yr", "pg", "dm", "tw", "no", "gi", "fl", "zk", "sj"},	//21
			{"ie", "ns", "el", "ps", "xn", "tb", "ox", "yf", "gf", "cy"},	//22
			{"og", "kt", "ov", "ti", "zo", "sk", "nf", "cx", "pk", "mz"},	//23
			{"ri", "cs", "tq", "uo", "qj", "dk", "lp", "ng", "hx", "jb"},	//24
			{"to", "fr", "zp", "li", "hn", "cj", "ef", "dz", "kx", "yb"},	//25
			{"ks", "dr", "sq", "vb", "zj", "qk", "fc", "qz", "lb", "iz"},	//26
			{"go", "cr", "ft", "if", "bm", "pi", "kn", "ta", "rv", "wj"},	//27
			{"nh", "du", "iv", "qb", "cp", "ha", "th", "gu", "fy", "pb"},	//28
			{"zt", "qu", "xw", "gc", "kj", "wg", "cw", "vu", "ty", "oy"},	//29
			{"qn", "pl", "cg", "zg", "yq", "rd", "ws", "kc", "fw", "ow"}	//30
	};																		//1  2  3  4  5  6  7  8  9  10
	
	public Logs(GlobalVariable gv, SQLClass sql)
	{
		globalVariable = gv;
		sqlClass = sql;
	}
	
	/**
	 * Ova metoda prikuplja logove iz baze i pravi tabelu od vazecih kljuceva
	 * @param retail uzima u obzir retail ili samo fiskalni
	 * @return tabela sa brojem kase, datumom vazenja (i logom za fiskalni)
	 */
	public String[][] getLogs(boolean retail)
	{
		// Starts as a 0 by 0 table, so an empty table is returned when no key qualifies.
		int[] a = { 0, 0 };
		String[][] logsTemp = (String[][]) Array.newInstance(String.class, a);
		// Day, month and year are cut from fixed positions of the database date string, and the
		// month is reduced by one for Calendar's zero-based months.
		String curentDate = getCurentDate();
		curentDateCalendar.set(	Integer.parseInt(curentDate.substring(8, 12)),
								Integer.parseInt(curentDate.substring(4, 6)) - 1,
								Integer.parseInt(curentDate.substring(0, 2)));
		String[][] logs = getKeys();
		if(!retail)// fiskalni
		{
			for(int i = 0; i < logs.length; i++)
			{
				// The && chain calls decode only when the firm string unpacked, and reads
				// keyWalidDate only after decode has set it.
				keyOrganization = decodeFirmKey(logs[i][1], logs[i][0]);
				if(	!keyOrganization.equals("Error!")
						&& decode(logs[i][0], dateCode) 
						&& curentDateCalendar.before(keyWalidDate))
				{
					String log = logs[i][2];
					// Each accepted key grows the table by one row by copying the old rows into a
					// new array. The three columns are register number, expiry as day. month.
					// year, and the row's third column.
					int[] b = { logsTemp.length + 1, 3 };
					String[][] temp = (String[][]) Array.newInstance(String.class, b);
					for(int j = 0; j < logsTemp.length; j++)
					{
						temp[j][0] = logsTemp[j][0];
						temp[j][1] = logsTemp[j][1];
						temp[j][2] = logsTemp[j][2];
					}
					temp[logsTemp.length][0] = Integer.toString(keyCashRegisterNumber);
					// The month is shown one-based: a day of 5 and month index 2 give "5. 3. "
					// followed by the year.
					temp[logsTemp.length][1] = 	keyWalidDate.get(Calendar.DAY_OF_MONTH) + ". " +
												(keyWalidDate.get(Calendar.MONTH) + 1) + ". " +
												keyWalidDate.get(Calendar.YEAR);
					temp[logsTemp.length][2] = log;
					logsTemp = temp;
				}
			}
		} else {// retail
			for(int i = 0; i < logs.length; i++)
			{
				keyOrganization = decodeFirmKey(logs[i][1], logs[i][0]);
				// Here decode runs first, because the firm comparison below needs keyFirmCode from
				// this same key.
				if(	decode(logs[i][0], dateCode) && !keyOrganization.equals("Error!"))
				{
					// The decoded firm string must equal the firm code followed by the retail
					// organization number; firm code 12 with number "345" requires "12345".
					String test = Integer.toString(keyFirmCode).concat(globalVariable.getOrganizationNumberRetail());
					if(keyOrganization.equals(test) && curentDateCalendar.before(keyWalidDate))
					{
						// Same growth as the fiscal branch, but with two columns and no log
						// column.
						int[] b = { logsTemp.length + 1, 2 };
						String[][] temp = (String[][]) Array.newInstance(String.class, b);
						for(int j = 0; j < logsTemp.length; j++)
						{
							temp[j][0] = logsTemp[j][0];
							temp[j][1] = logsTemp[j][1];
						}
						temp[logsTemp.length][0] = Integer.toString(keyCashRegisterNumber);
						temp[logsTemp.length][1] = 	keyWalidDate.get(Calendar.DAY_OF_MONTH) + ". " +
													(keyWalidDate.get(Calendar.MONTH) + 1) + ". " +
													keyWalidDate.get(Calendar.YEAR);
						logsTemp = temp;
					}
				}
			}
		}
		return logsTemp;
	}
	
	/**
	 * Metoda za revijuisanje logova
	 */
	protected void rewievLogs()
	{
		// Cleared first, so the flag ends up set only by a failure found in this pass.
		globalVariable.setLogError(false);
		String[][] logs;
		String curentDate = getCurentDate();
		// Reads day, month and year from characters 0–2, 3–5 and 6–10 of the database date.
		curentDateCalendar.set(	Integer.parseInt(curentDate.substring(6, 10)),
								Integer.parseInt(curentDate.substring(3, 5)) - 1,
								Integer.parseInt(curentDate.substring(0, 2)));
		logs = getKeys();
		int kljuc = -1;
		for(int i = 0; i < logs.length; i++)
		{
			// Picks the first row whose third column matches the retail organization number and
			// whose fourth column matches this device's id; only that row is checked.
			if(	logs[i][2].equals(globalVariable.getOrganizationNumberRetail()) &&
				logs[i][3].equals(globalVariable.getId()))
			{
				kljuc = i;
				break;
			}
		}
		if(kljuc > -1)// ima logova
		{
			// Checks run in a fixed order: key format, firm string, firm match, register number,
			// expiry, then host name. Each later step relies on fields set by decode.
			if(	!decode(logs[kljuc][0], dateCode))
			{
				// With setup true, the first four kinds of failure only log, show a message and
				// return, leaving the log error flag false; otherwise logErrorExit sets it.
				if(setup){
					globalVariable.writeError("(Common Error) ISE - 05426");
					globalVariable.getGlobalApplication().showPopUpMessage(globalVariable.getGlobalApplication().getResources().getString(R.string.error), "(Common Error) ISE - 05426", false);
					return;
				} else {
					logErrorExit("00108");
				}
			} else {
				// The firm code is stored as soon as the key decodes, even if a later check fails.
				globalVariable.setFirma(keyFirmCode);
				keyOrganization = decodeFirmKey(logs[kljuc][1], logs[kljuc][0]);
				if(keyOrganization.equals("Error!"))
				{
					if(setup){
						globalVariable.writeError("(Common Error) ISE - 05972");
						globalVariable.getGlobalApplication().showPopUpMessage(globalVariable.getGlobalApplication().getResources().getString(R.string.error), "(Common Error) ISE - 05972", false);
						return;
					} else {
						logErrorExit("00126");
					}
				} else {
					String test = Integer.toString(keyFirmCode).concat(globalVariable.getOrganizationNumberRetail());
					if(!keyOrganization.equals(test))
					{
						if(setup){
							globalVariable.writeError("(Common Error) ISE - 20056");
							globalVariable.getGlobalApplication().showPopUpMessage(globalVariable.getGlobalApplication().getResources().getString(R.string.error), "(Common Error) ISE - 20056", false);
							return;
						} else {
							logErrorExit("10239");
						}
					} else {
						if(!globalVariable.getId().equals(Integer.toString(keyCashRegisterNumber)))
						{
							if(setup){
								globalVariable.writeError("(Common Error) ISE - 01237");
								globalVariable.getGlobalApplication().showPopUpMessage(globalVariable.getGlobalApplication().getResources().getString(R.string.error), "(Common Error) ISE - 01237", false);
								return;
							} else {
								logErrorExit("08201");
							}
						} else {
							// The expiry and host name checks go through logErrorExit whatever
							// setup holds.
							if(curentDateCalendar.after(keyWalidDate))
							{
								logErrorExit("02011");
							} else {
								// The sixth column of the row must equal the host name held by
								// GlobalVariable.
								if(!logs[kljuc][5].equals(globalVariable.getLogHostName()))
								{
									logErrorExit("02076");
								}
							}
						}
					}
				}
			}
		} else {
			if(setup){
				globalVariable.writeError("(Common Error) ISE - 02859");
				globalVariable.getGlobalApplication().showPopUpMessage(globalVariable.getGlobalApplication().getResources().getString(R.string.error), "(Common Error) ISE - 02859", false);
				return;
			} else {
				logErrorExit("07452");
			}
		}
	}
	
	/**
	 * Helper metoda za izlazak iz rewievLogs() metode
	 * @param errNumber broj greske
	 */
	private void logErrorExit(String errNumber)
	{
		// Setting the flag is what separates this path from the setup-mode returns in rewievLogs.
		// The shown message is the fixed prefix followed by the given number.
		globalVariable.setLogError(true);
		globalVariable.writeError("(Common Error) ISE - " + errNumber);
		globalVariable.getGlobalApplication().showPopUpMessage(globalVariable.getGlobalApplication().getResources().getString(R.string.error), "(Common Error) ISE - " + errNumber, false);
	}
	
	/**
	 * Ova metoda uzima datum iz baze
	 * @return datum
	 */
	private String getCurentDate()
	{
		// Stays null if the database calls throw; the error is logged and shown, and null is
		// returned.
		String curentDate = null;
		try
		{
			sqlClass.timeAndDate();
			curentDate = sqlClass.getDatum();
		}catch(SQLException e){
			globalVariable.logException("Logs.getCurentDate() [1]", e);
			globalVariable.getGlobalApplication().showPopUpMessage(globalVariable.getGlobalApplication().getResources().getString(R.string.error), globalVariable.getGlobalApplication().getResources().getString(R.string.error05), false);
		}catch(Exception e){
			globalVariable.logException("Logs.getCurentDate() [2]", e);
			globalVariable.getGlobalApplication().showPopUpMessage(globalVariable.getGlobalApplication().getResources().getString(R.string.error), globalVariable.getGlobalApplication().getResources().getString(R.string.error05), false);
		}
		return curentDate;
	}
	
	/**
	 * metod koji setuje sve logove u matricu
	 * @return matrica logova
	 */
	private String[][] getKeys()
	{
		// Any exception leaves this null, after logging it and showing a message with a fixed
		// code.
		String[][] logs = (String[][]) null;
		try
		{
			logs = sqlClass.getLogs();
		}catch(Exception e){
			globalVariable.logException("Logs.getKeys() [1]", e);
			globalVariable.getGlobalApplication().showPopUpMessage(globalVariable.getGlobalApplication().getResources().getString(R.string.error), globalVariable.getGlobalApplication().getResources().getString(R.string.error05) + "\nISE - 21262", false);
		}
		return logs;
	}
	
	/**
	 * Dekodira jedan log
	 * @param kljuc jedan log
	 * @param tabela matrica u kojoj su datumi, firme, itd.
	 * @return da li je kljuc ispravan
	 */
	private boolean decode(String kljuc, String[][] tabela)
	{
		// Ten two-character groups are codes looked up in tabela, and five are two-digit numbers
		// checked against character sums. Anything not exactly 30 characters long is rejected.
		if(kljuc.length() != 30)
		{
			return false;
		}
		
		int dan 		= valueOfCode(kljuc.substring(0, 2)		,tabela);
		// valueOfCode gives -1 for an unknown code, so each negative check rejects codes absent
		// from the table.
		if(dan < 0)
		{
			return false;
		}
		
		int mesec 		= valueOfCode(kljuc.substring(2, 4)		,tabela);
		if(mesec < 0)
		{
			return false;
		}
		
		int godinaProv1;
		try
		{
			godinaProv1 = Integer.parseInt(kljuc.substring(4, 6));
		}
		catch(NumberFormatException e)
		{
			return false;
		}
		
		// Each two-digit number plus 400 must later equal the sum of four character codes of the
		// key; a parse failure rejects the key.
		godinaProv1			+= 400;
		// The group at 12–14 selects an offset from 0 to 4; a looked-up value above 5 is rejected.
		int godina			= valueOfCode(kljuc.substring(12, 14)	,tabela) - 1;
		if(godina < 0 || godina > 4)
		{
			return false;
		}
		
		// The year is a hundreds part times 100 plus a remainder. Values 20 and 5 with offset 1
		// give 2000 + 5 + 0 = 2005, and offset 2 adds 30 more.
		int holder			= valueOfCode(kljuc.substring(6, 8)		,tabela) * 100;
		if(holder < 0)
		{
			return false;
		}
		
		int dodatak			= valueOfCode(kljuc.substring(8, 10)	,tabela);
		if(dodatak < 0)
		{
			return false;
		}
		
		// Only dodatak 31 together with offset 0 keeps the hundreds part alone. Offset 0 with any
		// other dodatak subtracts 30: values 20 and 5 give 2000 + 5 − 30 = 1975.
		if(!(dodatak == 31 && godina == 0))
		{
			holder			+= dodatak + (godina - 1) * 30;
		}
		int godinaProv2;
		try
		{
			godinaProv2		= Integer.parseInt(kljuc.substring(10, 12));
		}
		catch(NumberFormatException e)
		{
			return false;
		}
		
		godinaProv2			+= 400;
		int brKase			= valueOfCode(kljuc.substring(16, 18)	,tabela) - 1;
		if(brKase < 0)
		{
			return false;
		}
		
		int brKaseOstatak	= valueOfCode(kljuc.substring(14, 16)	,tabela);
		if(brKaseOstatak < 0)
		{
			return false;
		}
		// The register number is written in base 31 with the low digit first. A value of 5 at
		// 14–16 and 2 at 16–18 give 5 + 1 × 31 = 36.
		keyCashRegisterNumber	= brKaseOstatak + brKase * 31;
		
		int firmProv1;
		try
		{
			firmProv1		= Integer.parseInt(kljuc.substring(18, 20));
		}
		catch(NumberFormatException e)
		{
			return false;
		}
		firmProv1			+= 400;
		
		int idFirme			= valueOfCode(kljuc.substring(22, 24)	,tabela) - 1;
		if(idFirme < 0)
		{
			return false;
		}
		int idFirmeOstatak	= valueOfCode(kljuc.substring(20, 22)	,tabela);
		if(idFirmeOstatak < 0)
		{
			return false;
		}
		// The firm code uses the same scheme from characters 20–24.
		keyFirmCode			= idFirmeOstatak + idFirme * 31;
		
		int firmProv2;
		try
		{
			firmProv2		= Integer.parseInt(kljuc.substring(24, 26));
		}
		catch(NumberFormatException e)
		{
			return false;
		}
		firmProv2			+= 400;
		
		keyWarning			= valueOfCode(kljuc.substring(26, 28)	,tabela) - 1;
		if(keyWarning < 0)
		{
			return false;
		}
		int upozorenjeProv;
		try
		{
			upozorenjeProv	= Integer.parseInt(kljuc.substring(28, 30));
		}
		catch(NumberFormatException e)
		{
			return false;
		}
		upozorenjeProv		+= 400;
		
		// Each sum adds the char codes of four fixed positions spread across the key, so changing
		// any covered character changes a sum and fails the match.
		int firstProv		= kljuc.substring(0, 1).charAt(0) + kljuc.substring(2, 3).charAt(0) + kljuc.substring(6, 7).charAt(0) + kljuc.substring(8, 9).charAt(0);
		int secondProv		= kljuc.substring(1, 2).charAt(0) + kljuc.substring(3, 4).charAt(0) + kljuc.substring(7, 8).charAt(0) + kljuc.substring(9, 10).charAt(0);
		int thirdProv		= kljuc.substring(14, 15).charAt(0) + kljuc.substring(27, 28).charAt(0) + kljuc.substring(20, 21).charAt(0) + kljuc.substring(12, 13).charAt(0);
		int forthProv		= kljuc.substring(15, 16).charAt(0) + kljuc.substring(17, 18).charAt(0) + kljuc.substring(21, 22).charAt(0) + kljuc.substring(22, 23).charAt(0);
		int fithProv		= kljuc.substring(26, 27).charAt(0) + kljuc.substring(16, 17).charAt(0) + kljuc.substring(13, 14).charAt(0) + kljuc.substring(23, 24).charAt(0);
		if(godinaProv1 == firstProv && godinaProv2 == secondProv && firmProv1 == thirdProv && firmProv2 == forthProv && upozorenjeProv == fithProv)
		{
			// The expiry date is written only when all five sums match, with the month made
			// zero-based for Calendar.
			keyWalidDate.set(holder, mesec - 1, dan);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * metoda koja vraca red u matrici (pocevsi od 1) u kom se nalazi kod
	 * @param pTK dvoslovni kod
	 * @param tabela matrica u kojoj se trazi kod
	 * @return int
	 */
	private int valueOfCode(String pTK, String[][] tabela)
	{
		// Scans all 31 rows and 10 columns and returns the row of the first match plus one, so
		// results run from 1 to 31; -1 means not found.
		for(int i = 0; i <= 30; i++)
		{
			for(int j = 0; j <= 9; j++)
			{
				if(tabela[i][j].equals(pTK))
				{
					return i + 1;
				}
			}
		}
		return -1;
	}
	
	/**
	 * metoda koja dekodira firme
	 * @param firme firme koje zelimo da dekodiramo
	 * @param kljuc kljuc
	 * @return dekodirane firme ili "Error!"
	 */
	private String decodeFirmKey(String firme, String kljuc)
	{
		String firmeDec = "";
		boolean error = false;
		int kljLen = kljuc.length();
		// An empty key or an empty firm string yields "Error!", the sentinel that callers compare
		// against.
		if(kljLen == 0)
		{
			return "Error!";
		}
		
		if(firme.length() > 0)
		{
			int index = 0;
			for(int i = 0; i < firme.length(); i++)
			{
				// A '~' starts a decimal number closed by the next '~'. The character after it is
				// raised by that number times 94 before the key character is subtracted: "~1~A"
				// with key character '0' gives 65 + 94 − 48 = 111, 'o'.
				if(firme.charAt(i) == '~')
				{
					//dohvati rejndzer
					String temp = "";
					int rez;
					char c;
					while(true)
					{
						i++;
						// Reaching the end before the closing '~' marks the string as broken.
						if(i >= firme.length())
						{
							error = true;
							break;
						}
						c = firme.charAt(i);
						if(c == '~')
						{
							break;
						}
						else
						{
							temp = temp.concat(Character.toString(c));
						}
					}
					
					if(error)// error je
					{
						return "Error!";
					}
					else
					{
						// Steps past the closing '~' so that i points at the character the number
						// applies to.
						i++;
						rez = 0;
						try
						{
							rez = Integer.parseInt(temp);
						}
						catch(NumberFormatException e)
						{
							return "Error!";
						}
						
						// A number must be followed by a character to apply it to.
						if(i >= firme.length())
						{
							return "Error!";
						}
						// Only characters with codes 32–125 are accepted as encoded input.
						if(firme.charAt(i) > 31 && firme.charAt(i) < 126)
						{
							firmeDec = firmeDec.concat(Character.toString((char) (firme.charAt(i) + rez * 94 - kljuc.charAt(index))));
							index++;
						}
						else
						{
							return "Error!";
						}
					}
				}
				else
				{
					if(firme.charAt(i) > 31 && firme.charAt(i) < 126)
					{
						// Plain characters are shifted down by the key character at the same
						// output position. index advances once per output character, so key
						// characters pair with decoded characters rather than with input
						// positions.
						firmeDec = firmeDec.concat(Character.toString((char) (firme.charAt(i) - kljuc.charAt(index))));
						index++;
					}
					else
					{
						return "Error!";
					}
				}
			}
		}
		else
		{
			return "Error!";
		}
		return firmeDec;
	}
	
	/**
	 * setuje promenljivu setup
	 * @param b vrednost
	 */
	protected void setSetup(boolean b)
	{
		// Must be set before rewievLogs runs to change how it reports the early failures.
		setup = b;
	}
}
