package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Resolves configured codes to database ids and stores them, plus the current date and time, in
 * GlobalVariable. Every failure is logged through logException before it is rethrown, and cursors
 * are closed on every path.
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class SQLClass {
	private static final int VAGEKOMAD = 101;
	private static final int VAGEPLU = 100;
	private static final int VAGETEZINSKE = 102;
	
	private GlobalApplication globalApplication;
	private GlobalVariable globalVariable;
	
	private String strDDMMYY, strYYMMDD, datum, vrijeme;
	private int year;
	

	public SQLClass(GlobalApplication globalApplication, GlobalVariable globalVariable) {
		super();
		this.globalApplication = globalApplication;
		this.globalVariable = globalVariable;
	}
	
	
	// Valid only if the code belongs to a subject of type 'TP' and is also a till operator in the
	// current retail organization, so checkRetailOrganization must have set that id first. A null
	// code returns false, and only the first row of each query is used.
	public boolean checkOperatorCode(String OperatorCode) throws SQLException, Exception {
		if (OperatorCode == null) {
			return false;
		}
		
		Cursor cursor1 = null;
		Cursor cursor2 = null;

		try {			
			SQLiteDatabase db = this.globalApplication.getDb();
			
			cursor1 = db.rawQuery("select id, naziv, nadredjeni from   su_subjekti " +
								  "where  sifra = ? " +
								  "and    vrsta = (select id from su_vrstesubjekata where sifra='TP')",
								  new String[] {OperatorCode});
			
			cursor2 = this.globalApplication.getDb().rawQuery("select id, naziv from   ro_kasaoperateri " +
										   		  			  "where  sifra = ? " +
										   		  			  "and    organizacija = ? ",
										   		  			  new String[] {OperatorCode, String.valueOf(this.globalVariable.getRetailOrganizationId())});
																								
			// Both lookups must match; a hit in only one of them still returns false and leaves
			// global state untouched.
			if (cursor1.getCount() > 0 && cursor2.getCount() > 0) {
				cursor1.moveToFirst();
				cursor2.moveToFirst();
				
				long idSubjektOperater = cursor1.getLong(cursor1.getColumnIndex("ID"));
				long idKasaOperater = cursor2.getLong(cursor2.getColumnIndex("ID"));
				long idNadredjeni = cursor1.getLong(cursor1.getColumnIndex("NADREDJENI"));
				String nazivOperatera = cursor2.getString(cursor2.getColumnIndex("NAZIV"));
				
				this.globalVariable.setIdSubjektOperater(idSubjektOperater);
				this.globalVariable.setIdKasaOperater(idKasaOperater);
				this.globalVariable.setOperatorNadredjeni(idNadredjeni);
				// The name is converted with pretvaranjeNasihSlova before storing, while the code
				// is stored as given.
				this.globalVariable.setNazivOperatera(this.globalVariable.pretvaranjeNasihSlova(nazivOperatera));
				this.globalVariable.setOperatorCode(OperatorCode);
				
				cursor1.close();
				cursor2.close();
				
				return true;
			} else {
				cursor1.close();
				cursor2.close();
				
				return false;
			}
			
		} catch (SQLException e) {
			if (cursor1 != null) {
				cursor1.close();
			}
			
			if (cursor2 != null) {
				cursor2.close();
			}
			
			this.globalVariable.logException("SQLClass.checkOperatorCode() [1] >> OperatorCode: " + OperatorCode, e);
			
			throw e;
		} catch (Exception e) {
			this.globalVariable.logException("SQLClass.checkOperatorCode() [2] >> OperatorCode: " + OperatorCode, e);
			
			// An empty result is treated as an unknown operator rather than an error
			if ((cursor1 != null && cursor1.getCount() == 0) || (cursor2 != null && cursor2.getCount() == 0)) {
				if (cursor1 != null) {
					cursor1.close();
				}
				
				if (cursor2 != null) {
					cursor2.close();
				}
				
				return false;
			} else {
				if (cursor1 != null) {
					cursor1.close();
				}
				
				if (cursor2 != null) {
					cursor2.close();
				}
				
				throw e;
			}
		}
	}
	
	
	// Resolves the retail organization by code and stores its id. An empty code returns false, but
	// an unknown code throws from getLong on the empty cursor instead of returning false.
	public boolean checkRetailOrganization(String ValueForOrganization_Retail) throws SQLException, Exception {
		if (ValueForOrganization_Retail.length() == 0) {
			return false;
		}
		
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = this.globalApplication.getDb();
			
			cursor = db.rawQuery("select id, naziv, adresa, maticnibroj from su_subjekti where  sifra = ?",
								 new String[] {ValueForOrganization_Retail});
					  
			cursor.moveToFirst();
			
			long id = cursor.getLong(cursor.getColumnIndex("ID"));
			String naziv = cursor.getString(cursor.getColumnIndex("NAZIV"));
			String adresa = cursor.getString(cursor.getColumnIndex("ADRESA"));
			String maticnibroj = cursor.getString(cursor.getColumnIndex("MATICNIBROJ"));
			
			this.globalVariable.setRetailOrganizationId(id);
			
			// Header fields are replaced only when isZaglavljeIzBaze is on, and a null column
			// keeps the value already held.
			if (this.globalVariable.isZaglavljeIzBaze()) {
				if (naziv != null) {
					this.globalVariable.setCompanyName(naziv);
				}
				
				if (adresa != null) {
					this.globalVariable.setFirmAddress(adresa);
				}
				
				if (maticnibroj != null) {
					this.globalVariable.setIdBr(maticnibroj);
				}
			}
			
			cursor.close();
					
			return true;
		} catch (SQLException e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkRetailOrganization() [1]", e);
			
			throw e;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkRetailOrganization() [2]", e);
			
			throw e;
		}
	}
		
		
	// Stores the retail document type id for this code. An unknown code throws rather than
	// returning false; the wholesale, correction, order, RM and IRM document checks below follow
	// the same rule.
	public boolean checkRetailDocument(String ValueForDocument_Retail) throws SQLException, Exception {
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = this.globalApplication.getDb();
			
			cursor = db.rawQuery("select id from   ro_vrstedokumenata where  sifra = ? ",
								 new String[] {ValueForDocument_Retail});
												
			cursor.moveToFirst();
			
			long id = cursor.getLong(cursor.getColumnIndex("ID"));
			
			this.globalVariable.setRetailDocumentId(id);
			
			cursor.close();
			
			return true;
		} catch (SQLException e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkRetailDocument() [1]", e);
			
			throw e;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkRetailDocument() [2]", e);
			
			throw e;
		}
	}
							
		
	public void timeAndDate() throws SQLException, Exception {	
		Cursor cursor = null;
		
		try {
			// SQLite's 'now' is UTC, and parsing and formatting both use the same default zone, so
			// every derived string carries the UTC clock digits.
			cursor = this.globalApplication.getDb().rawQuery("select strftime('%d-%m-%Y %H:%M:%S','now') as DATE", null);
			
			cursor.moveToFirst();
			
			final String format="dd-MM-yyyy HH:mm:ss"; 
			
			String currentTime = cursor.getString(cursor.getColumnIndex("DATE"));
			
			SimpleDateFormat sdf = new SimpleDateFormat(format); 
			Date currTime = sdf.parse(currentTime);
			
			// Each pattern only reorders fields of the parsed value: "dd-MM-yyyy" becomes "yyMMdd"
			// with the century dropped, "dd.MM.yyyy" with dots, and "ddMMyy" in day-first order.
			this.year = Integer.valueOf(new SimpleDateFormat("yyyy").format(currTime));
			this.strYYMMDD = new SimpleDateFormat("yyMMdd").format(currTime);
			this.datum = new SimpleDateFormat("dd.MM.yyyy").format(currTime);
			this.vrijeme = new SimpleDateFormat("HH:mm:ss").format(currTime);
			this.strDDMMYY = new SimpleDateFormat("ddMMyy").format(currTime);
			
			// Only the year and the time are pushed to global state; the other formats stay in
			// this instance.
			this.globalVariable.setYear(this.year);
			this.globalVariable.setVrijeme(this.vrijeme);

			cursor.close();
		} catch (SQLException e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.timeAndDate() [1]", e);
			
			throw e;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.timeAndDate() [2]", e);
			
			throw e;
		}
	}
		
		
	// An empty code returns false; an unknown code throws from getLong.
	public boolean checkWholesaleOrganization(String ValueForOrganization_Wholesale) throws SQLException, Exception {
		if (ValueForOrganization_Wholesale.length() == 0) {
			return false;
		}
		
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = this.globalApplication.getDb();
			
			cursor = db.rawQuery("select id from   su_subjekti where  sifra = ?",
								 new String[] {ValueForOrganization_Wholesale});
			
			cursor.moveToFirst();

			long id = cursor.getLong(cursor.getColumnIndex("ID"));

			this.globalVariable.setWholesaleOrganizationId(id);
			
			cursor.close();
			
			return true;
		} catch (SQLException e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkWholesaleOrganization() [1]", e);
			
			throw e;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkWholesaleOrganization() [2]", e);
			
			throw e;
		}
	}
	
	
	// Two steps: the code must resolve to a subject, and that subject must own at least one row in
	// ro_zalihe. An empty code returns false.
	public boolean checkStorageOrganization(String ValueForOrganization_Storage) throws SQLException, Exception {
		if (ValueForOrganization_Storage.length() == 0) {
			return false;
		}
		
		Cursor cursor = null;
		// id is definitely assigned past the first try, because every catch branch above ends in a
		// throw; the stock query below relies on that.
		long id;
		
		try {
			SQLiteDatabase db = this.globalApplication.getDb();
			
			cursor = db.rawQuery("select id from   su_subjekti where  sifra = ?",
								 new String[] {ValueForOrganization_Storage});
	
			cursor.moveToFirst();
			
			id = cursor.getLong(cursor.getColumnIndex("ID"));
			
			// The storage id is stored before the stock check, so it stays set even when the
			// second step then fails.
			this.globalVariable.setStorageOrganizationId(id);
			
			cursor.close();
		} catch (SQLException e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkStorageOrganization() [1]", e);
			
			throw e;
		} catch (Exception e) {
			if (cursor != null && cursor.getCount() == 0) {
				if (cursor != null) {
					cursor.close();
				}
				
				this.globalVariable.logException("SQLClass.checkStorageOrganization() [2]", e);
				
				throw new Exception(this.globalApplication.getResources().getString(R.string.message32));
			} else {
				if (cursor != null) {
					cursor.close();
				}
				
				this.globalVariable.logException("SQLClass.checkStorageOrganization() [3]", e);
				
				throw e;
			}
		}
		
		// The storage organization must have at least one stock entry
		try {
			SQLiteDatabase db = this.globalApplication.getDb();
						
			cursor = db.rawQuery("select artikal from   ro_zalihe where  organizacija = ? limit 1",
								 new String[] {String.valueOf(id)});
	
			cursor.moveToFirst();
			
			cursor.getLong(cursor.getColumnIndex("ARTIKAL"));
					
			cursor.close();
		} catch (SQLException e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkStorageOrganization() [4]", e);
			
			throw e;
		} catch (Exception e) {
			// An empty stock result is reported with message34 plus the storage code, e.g. code
			// "S1" yields "<message34>  S1!".
			if (cursor != null && cursor.getCount() == 0) {
				if (cursor != null) {
					cursor.close();
				}
				
				this.globalVariable.logException("SQLClass.checkStorageOrganization() [5]", e);
				
				throw new Exception(this.globalApplication.getResources().getString(R.string.message34) + "  " + ValueForOrganization_Storage + "!");
			} else {
				if (cursor != null) {
					cursor.close();
				}
				
				this.globalVariable.logException("SQLClass.checkStorageOrganization() [6]", e);
				
				throw e;
			}
		}
		
		return true;
	}
	
	
	// An empty code returns false; an unknown code throws with message32.
	public boolean checkRMOrganization(String ValueForOrganization_RM) throws SQLException, Exception {
		if (ValueForOrganization_RM.length() == 0) {
			return false;
		}
		
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = this.globalApplication.getDb();
			
			cursor = db.rawQuery("select id from   su_subjekti where  sifra = ?",
								 new String[] {ValueForOrganization_RM});
	
			cursor.moveToFirst();
			
			long id = cursor.getLong(cursor.getColumnIndex("ID"));
			
			this.globalVariable.setRMOrganizationId(id);
			
			cursor.close();
			
			return true;
		} catch (SQLException e) {
			if (cursor != null) {
				cursor.close();
			}
			
			// Every failure path resets the RM organization id to -1, so a previous valid id never
			// outlives a failed check.
			this.globalVariable.setRMOrganizationId(-1);
			
			this.globalVariable.logException("SQLClass.checkRMOrganization() [1]", e);
			
			throw e;
		} catch (Exception e) {
			if (cursor != null && cursor.getCount() == 0) {
				if (cursor != null) {
					cursor.close();
				}
				
				this.globalVariable.setRMOrganizationId(-1);

				this.globalVariable.logException("SQLClass.checkRMOrganization() [2]", e);
				
				throw new Exception(this.globalApplication.getResources().getString(R.string.message32));
			} else {
				if (cursor != null) {
					cursor.close();
				}
				
				this.globalVariable.setRMOrganizationId(-1);
				
				this.globalVariable.logException("SQLClass.checkRMOrganization() [3]", e);
				
				throw e;
			}
		}
	}
	
	
	public boolean checkWholesaleDocument(String ValueForDocument_Wholesale) throws SQLException, Exception {
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = this.globalApplication.getDb();
			
			cursor = db.rawQuery("select id from   ro_vrstedokumenata where  sifra = ?",
								 new String[] {ValueForDocument_Wholesale});
	
			cursor.moveToFirst();

			long id = cursor.getLong(cursor.getColumnIndex("ID"));
			
			this.globalVariable.setWholesaleDocumentId(id);
			
			cursor.close();
			
			return true;
		} catch (SQLException e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkWholesaleDocument() [1]", e);
			
			throw e;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkWholesaleDocument() [2]", e);
			
			throw e;
		}
	}

	
	public boolean checkWholesaleCorectionDocument(String ValueForDocument_WholesaleCorection) throws SQLException, Exception {		
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = this.globalApplication.getDb();
			
			cursor = db.rawQuery("select id from   ro_vrstedokumenata where  sifra = ?",
								 new String[] {ValueForDocument_WholesaleCorection});
	
			cursor.moveToFirst();

			long id = cursor.getLong(cursor.getColumnIndex("ID"));
			
			this.globalVariable.setWholesaleCorectionDocumentId(id);
			
			cursor.close();
			
			return true;
		} catch (SQLException e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkWholesaleCorectionDocument() [1]", e);
			
			throw e;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkWholesaleCorectionDocument() [2]", e);
			
			throw e;
		}
	}
	
	
	public boolean checkOrderDocument(String ValueForDocument_Order) throws SQLException, Exception {	
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = this.globalApplication.getDb();
			
			cursor = db.rawQuery("select id from   ro_vrstedokumenata where  sifra = ?",
								 new String[] {ValueForDocument_Order});
	
			cursor.moveToFirst();

			long id = cursor.getLong(cursor.getColumnIndex("ID"));
			
			this.globalVariable.setOrderDocumentId(id);
			
			cursor.close();
			
			return true;
		} catch (SQLException e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkOrderDocument() [1]", e);
			
			throw e;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkOrderDocument() [2]", e);
			
			throw e;
		}
	}
	
	
	public boolean checkRMDocument(String ValueForDocument_RM) throws SQLException, Exception {
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = this.globalApplication.getDb();

			cursor = db.rawQuery("select id from   ro_vrstedokumenata where  sifra = ?",
								 new String[] {ValueForDocument_RM});

			cursor.moveToFirst();

			long id = cursor.getLong(cursor.getColumnIndex("ID"));

			this.globalVariable.setRMDocumentId(id);

			cursor.close();

			return true;
		} catch (SQLException e) {
			if (cursor != null) {
				cursor.close();
			}

			this.globalVariable.logException("SQLClass.checkRMDocument() [1]", e);

			throw e;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}

			this.globalVariable.logException("SQLClass.checkRMDocument() [2]", e);

			throw e;
		}
	}
	
	
	public boolean checkIRMDocument(String ValueForDocument_IRM) throws SQLException, Exception {		
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = this.globalApplication.getDb();
			
			cursor = db.rawQuery("select id from   ro_vrstedokumenata where  sifra = ?",
								 new String[] {ValueForDocument_IRM});
	
			cursor.moveToFirst();

			long id = cursor.getLong(cursor.getColumnIndex("ID"));
			
			this.globalVariable.setIRMDocumentId(id);
			
			cursor.close();
			
			return true;
		} catch (SQLException e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkIRMDocument() [1]", e);
			
			throw e;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkIRMDocument() [2]", e);
			
			throw e;
		}
	}
	
	
	// Unlike the other document checks, an unknown code returns false here instead of throwing.
	public boolean checkKODocument(String ValueForDocument_KO) throws SQLException, Exception {
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = this.globalApplication.getDb();
			
			cursor = db.rawQuery("select id from   ro_vrstedokumenata where  sifra = ?",
								 new String[] {ValueForDocument_KO});
	
			
			if (cursor.getCount() == 0) {
				if (cursor != null) {
					cursor.close();
				}
				
				return false;
			}
			
			cursor.moveToFirst();
			
			long id = cursor.getLong(cursor.getColumnIndex("ID"));
			
			this.globalVariable.setKoDocumentId(id);
			
			cursor.close();
			
			return true;
		} catch (SQLException e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkKODocument() [1]", e);
			
			throw e;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkKODocument() [2]", e);
			
			throw e;
		}
	}
	
	
	// An unknown code returns false instead of throwing, as in checkKODocument.
	public boolean checkDeadlineExpireDocument(String ValueForDocument_DeadlineExpire) throws SQLException, Exception {	
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = this.globalApplication.getDb();
			
			cursor = db.rawQuery("select id from   ro_vrstedokumenata where  sifra = ?",
								 new String[] {ValueForDocument_DeadlineExpire});
								 								 
			if (cursor.getCount() == 0) {
				if (cursor != null) {
					cursor.close();
				}
				
				return false;
			}
			
			cursor.moveToFirst();
			
			long id = cursor.getLong(cursor.getColumnIndex("ID"));
			
			this.globalVariable.setDeadlineDocumentId(id);
			
			cursor.close();
			
			return true;
		} catch (SQLException e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkKODocument() [1]", e);
			
			throw e;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.checkKODocument() [2]", e);
			
			throw e;
		}
	}
	
	
	// Returns false when a local sequence row for this till is dated after today's UTC date,
	// meaning the stored records are ahead of the current clock. It returns true when not
	// connected to the local database or when the table does not exist.
	public boolean provjeraLokalnogDatuma() throws SQLException, Exception {
		Cursor cursor = null;
		
		try {
			if (this.globalVariable.isConnectedToLocal()) {
				cursor = this.globalApplication.getDb().rawQuery("select count(id) COUNT from   ro_sekvenca_lokal " +
																 "where  date(datum) > date('now') and    id_kase = " + this.globalVariable.getId(),
																 null);
													
				cursor.moveToFirst();
				
				if (cursor.getInt(cursor.getColumnIndex("COUNT")) != 0) {
					if (cursor != null) {
						cursor.close();
					}
					
					return false;
				}
				
				cursor.close();
			}		
		} catch (SQLException e) {
			if (cursor != null) {
				cursor.close();
			}
			
			if (e.getMessage().contains("no such table")) {
				return true;
			} else {
				this.globalVariable.logException("SQLClass.provjeraLokalnogDatuma() [1]", e);
				
				throw e;
			}
		} catch (Exception e) {
			// An empty count or a missing table counts as passing; anything else is logged and
			// rethrown.
			if ((cursor == null || cursor.getCount() != 0) && !e.getMessage().contains("no such table")) {
				if (cursor != null) {
					cursor.close();
				}
				
				this.globalVariable.logException("SQLClass.provjeraLokalnogDatuma() [2]", e);
				
				throw e;
			} else {
				if (cursor != null) {
					cursor.close();
				}
				
				return true;
			}
		}
		
		return true;
	}
	

	// Returns null when not connected to the local database and an empty array when the table has
	// no rows. Each row holds six strings in the order description, environment, pid, versions,
	// type, log pid.
	public String[][] getLogs() throws Exception {
		String[][] logs = null;
		Cursor cursor = null;
		
		try {
			if (this.globalVariable.isConnectedToLocal()) {
				// ifnull turns a missing type into -1 and a missing log pid into an empty string,
				// so those two columns never come back null.
				cursor = this.globalApplication.getDb().rawQuery("select logdesc$ LOGDESC, log_env LOGENV, pid$ PID, versions$ VERSIONS, " +
						   														 "       ifnull(type, -1) TYPE, ifnull(log_pid, '') LOGPID " +
						   														 "from   clq$logs_history",
													   			 null);
				
				cursor.moveToFirst();
					
				// The array is sized from the row count before the loop, and the loop walks
				// exactly that many rows.
				logs = new String[cursor.getCount()][6];
					
				for (int i = 0; i < cursor.getCount(); i++) {
					logs[i][0] = cursor.getString(cursor.getColumnIndex("LOGDESC"));
					logs[i][1] = cursor.getString(cursor.getColumnIndex("LOGENV"));
					logs[i][2] = cursor.getString(cursor.getColumnIndex("PID"));
					logs[i][3] = Integer.toString(cursor.getInt(cursor.getColumnIndex("VERSIONS")));
					logs[i][4] = Integer.toString(cursor.getInt(cursor.getColumnIndex("TYPE")));
					logs[i][5] = cursor.getString(cursor.getColumnIndex("LOGPID"));
	
					cursor.moveToNext();
				}
				
				cursor.close();
			}		
			
			return logs;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			
			this.globalVariable.logException("SQLClass.getLogs() [1]", e);
			
			throw e;
		}		
	}
	
}
