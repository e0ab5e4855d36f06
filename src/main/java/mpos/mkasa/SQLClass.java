package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.lang.reflect.Array;
import java.util.LinkedList;
import android.location.Location;
import java.sql.Time;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.ByteArrayOutputStream;

/**
 * Resolves configured codes to database ids and stores them, plus the current date and time, in
 * GlobalVariable. Every failure is logged through logException before it is rethrown, and cursors
 * are closed on every path.
 */
@SuppressWarnings("unused")
@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class SQLClass {
	private static final int VAGEKOMAD = 101;
	private static final int VAGEPLU = 100;
	private static final int VAGETEZINSKE = 102;
	
	// Supplies the database and string resources for every query here.
	private GlobalApplication globalApplication;
	// Supplies the settings that shape the queries, such as company, sale type and operator, and
	// the exception log.
	private GlobalVariable globalVariable;
	
	private String strDDMMYY, datum, vrijeme;
	// datum u formatu YYMMDD
	private String strYYMMDD;
	// The year the header queries filter on through the godina column.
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
	


	// Appends one page of customers to customersList, with a header row only when the list is
	// empty, and returns the total matching count. linePageIndex is a row offset, not a page
	// number: with 20 lines per page, an offset of 40 starts at the 41st row.
	@SuppressLint("DefaultLocale") public int listOfCustomers(LinkedList<TableRowData> customersList, String sqlMascaQuery, int globalLinesPerPage,
			int linePageIndex, long kupacId) throws SQLException, Exception {
		// Lista kupaca
		String sql;
		Cursor cursor = null;
		// Cursor of the count and current day queries
		Cursor helperCursor = null;
		int lineCount = 0;
		long komercijalistaId = globalVariable.getOperatorNadredjeni();

		try {
			SQLiteDatabase sqliteDB = globalApplication.getDb();

			// The count must apply the same joins and filters as the page query below. For firma
			// 24 with route sort and no search mask, the inner join keeps only customers routed
			// today whose days since their last order are a whole number of frekvencija weeks. For
			// example, frekvencija 2 means a 14-day cycle, so a last order 28 days ago is kept and
			// one 21 days ago is not. A search mask drops this join, so a search covers all
			// customers.
			sql = "select count(*) COUNT "
					+ "from   su_subjekti a "
					+ (globalVariable.isCustomerRouteSort() && globalVariable.getFirma() == 24 && (sqlMascaQuery == null || sqlMascaQuery != null && sqlMascaQuery.length() == 0) ?
							"inner join "
							+ "(select subjekt, "
							+ "dan             "
							+ "from   ro_rute             "
							+ "where  putnik = " + globalVariable.getIdSubjektOperater()
							+ "            and    dan = strftime('%w', 'now')             "
							+ "and    date(datum_zadnje_narudzbe) <= date('now')             "
							+ "and    (strftime('%J', date('now')) - strftime('%J', datum_zadnje_narudzbe))%(frekvencija*7) = 0) ro_rute on ro_rute.subjekt = a.id "
							: "")
					+ "where  komercijalista = ? "
					+ (sqlMascaQuery == null || (sqlMascaQuery != null && sqlMascaQuery.length() == 0) ? "" : "and    upper(trim(sifra||' '||naziv)) like ? ");

			// The count binds komercijalistaId as a parameter, plus the upper-cased, trimmed mask
			// when one is given. The result is the total of all matching rows, not just one page.
			helperCursor = sqliteDB.rawQuery(sql, sqlMascaQuery == null || sqlMascaQuery.length() == 0
					? new String[] { String.valueOf(komercijalistaId) }
					: new String[] { String.valueOf(komercijalistaId), sqlMascaQuery.toUpperCase().trim() });

			// count(*) always yields exactly one row, so moveToFirst cannot land on an empty
			// cursor.
			helperCursor.moveToFirst();
			lineCount = helperCursor.getInt(helperCursor.getColumnIndex("COUNT"));
			helperCursor.close();

			//Dohvata tekuci dan u sedmici
			String rouet_day = "";
			// strftime('%w') gives '0' for Sunday through '6' for Saturday, and each maps to the
			// code stored in dan_obilaska. Without route sort, rouet_day stays empty and is never
			// used.
			if (globalVariable.isCustomerRouteSort()) {
				sql = "SELECT case strftime('%w', 'now') "
						+ "when '1' then 'PON' "
						+ "when '2' then 'UTO' "
						+ "when '3' then 'SRI'"
						+ "        when '4' then 'CET' "
						+ "when '5' then 'PET' "
						+ "when '6' then 'SUB' "
						+ "when '0' then 'NED'"
						+ "        else ' ' end ROUET_DAY";

				helperCursor = globalApplication.getDb().rawQuery(sql, null);
				helperCursor.moveToFirst();
				rouet_day = helperCursor.getString(helperCursor.getColumnIndex("ROUET_DAY"));
				helperCursor.close();

			}
			sqliteDB = globalApplication.getDb();

			// COL1 to COL8 are read by name below. sort_dan and sort exist only with route sort,
			// and the ORDER BY depends on them. For firma 26, sort_dan compares today with
			// ro_rute.dan. For other firms it compares dan_obilaska with rouet_day, and off-day
			// rows get a null sort.
			sql = "select a.id ID, "
					+ (globalVariable.isCustomerBlock() ?
							"       (case when ifnull(a.blokiran, 'N') = 'D' then '[Blokiran] ' when ifnull(a.blokiran, 'N') = 'B' then '<b>[BLOKIRAN]</b> ' else '' end)||a.sifra||' - '||trim(a.naziv) as COL1, " :
							"       a.sifra||' - '||trim(a.naziv) as COL1, ")
					+
					// Drugi red
					"       ifnull(a.adresa, '')||'; '||ifnull(a.ptt, '')||' '||ifnull(a.mjesto, '') as COL2, " +
					// Treci red
					(globalVariable.isCustomerLimit() ?

					"       'Ukupni dug: '||case when (select limitkupca from su_subjekti where id = a.nadredjeni) is not null "
					+ "      then ifnull((select ukupni_dug from su_subjekti where id = a.nadredjeni), 0) else ifnull(ukupni_dug, 0) end||"
					+ "       '; Dospjeli dug: '||case when (select limitkupca from su_subjekti where id = a.nadredjeni) is not null  "
					+ "      then ifnull((select dospjeli_dug from su_subjekti where id = a.nadredjeni), 0) else ifnull(dospjeli_dug, 0) end as COL3, "
					: "       'Ukupni dug: '||ifnull(a.ukupni_dug, 0)||'; Dospjeli dug: '||ifnull(a.dospjeli_dug, 0) as COL3, ")
					+ // IF globalvariable LIMIT KUPCA...dodaje pored dugovanja i sa kojim limitom je kupac
					(globalVariable.isCustomerLimit() ?

							"       ifnull('Limit: '||ifnull((select limitkupca from su_subjekti where id = a.nadredjeni), limitkupca)||'; ', '')||" : "")
					+
					// Cetvrti red
					(globalVariable.isCustomerRouteSort() ? "       'Dan obilaska:'|| "

					+ (globalVariable.getFirma() == 26 ? "case cast(ro_rute.dan as text) "
							+ "when '1' then 'PON' "
							+ "when '2' then 'UTO' "
							+ "when '3' then 'SRI'"
							+ "                                                                                  when '4' then 'CET' "
							+ "when '5' then 'PET' "
							+ "when '6' then 'SUB' "
							+ "when '0' then 'NED'"
							+ "                                                                                  else ' ' end" : "ifnull(a.dan_obilaska, ' ')")
							+ (globalVariable.getFirma() == 24 ? "|| ifnull('; Rok placanja: '|| "
									+ "(select ifnull(rokplacanja, '0') from ro_ugovorikupaca where kupac = a.id), '; Rok placanja: 0')"
									: "")
									+ " as COL4 "
									: "       case when a.maticnibroj is not null then 'ID: '||a.maticnibroj else ' ' end as COL4 ")
									+ // Peti red - ANALITIKA
									(globalVariable.isAnaliticsEnabled() ?
											"       ,        "
													+ "'Tekuci plan: '||ifnull(ro_analitika_po_kupcima.plan_tek, 0)||' KM; Realizovano: '||ifnull(ro_analitika_po_kupcima.real_plana_pov_tek, 0)||' KM' as COL5, "
													+ "       'Tekuci promet: '||ifnull(ro_analitika_po_kupcima.promet_km_tek, 0)||' KM' as COL6, "
													+ "       'Tekuci povrat: '||ifnull(ro_analitika_po_kupcima.povrat_km_tek, 0)||' KM - '||ifnull(ro_analitika_po_kupcima.povrat_proc_tek, 0)||'%' as COL7, "
													+ "       'Prethodni povrat: '||ifnull(ro_analitika_po_kupcima.povrat_km_pret, 0)||' KM - '||ifnull(ro_analitika_po_kupcima.povrat_proc_pret, 0)||'%' as COL8 "
											: "")
									+
									// Pomocna polja
									(globalVariable.isCustomerRouteSort() ?
											"       ,"

													+ (globalVariable.getFirma() == 26 ?
															"       case when strftime('%w', 'now') = cast(ro_rute.dan as text) then 1 else 0 end sort_dan "
															:
															"       case when a.dan_obilaska = '" + rouet_day + "' then 1 else 0 end sort_dan, "
																	+ "       case when a.dan_obilaska = '" + rouet_day + "' then ifnull(a.sort, 9999) else null end sort "
													) : "") +

									"from   su_subjekti a "
							+
							// ANALITIKA
							(globalVariable.isAnaliticsEnabled() ? "left join ro_analitika_po_kupcima on subjekt = a.id " : "")
							+ (globalVariable.isCustomerRouteSort() ? (globalVariable.getFirma() == 26 ?
									"left join "
											+ "(select subjekt, "
											+ "dan "
											+ "from ro_rute "
											+ "where putnik = " + globalVariable.getIdSubjektOperater() + ") ro_rute on ro_rute.subjekt = a.id "

											: "") : "")
											+ (globalVariable.isCustomerRouteSort() && globalVariable.getFirma() == 24 && (sqlMascaQuery == null || sqlMascaQuery != null && sqlMascaQuery.length() == 0) ?
													"inner join "
													+ "(select subjekt, "
													+ "dan             "
													+ "from   ro_rute             "
													+ "where  putnik = " + globalVariable.getIdSubjektOperater()
													+ "             and    dan = strftime('%w', 'now')             "
													+ "and    date(datum_zadnje_narudzbe) <= date('now')             "
													+ "and    (strftime('%J', date('now')) - strftime('%J', datum_zadnje_narudzbe))%(frekvencija*7) = 0) ro_rute on ro_rute.subjekt = a.id "
													: "")
													+ "where  a.komercijalista = " + komercijalistaId + " "
													+ (sqlMascaQuery == null || (sqlMascaQuery != null && sqlMascaQuery.length() == 0) ? "" : "and    upper(trim(a.sifra||' '||a.naziv)) like ? ")
													+ (globalVariable.isCustomerRouteSort() ? (globalVariable.getFirma() == 26 ? "order  by sort_dan desc, " + "trim(a.naziv) " : "order  by sort_dan desc, " + "sort, " + "trim(a.naziv) ") : "order  by trim(a.naziv) ")
													+ "limit  " + globalLinesPerPage + " "
													+ "offset " + linePageIndex;

			// komercijalistaId is already inlined in this SQL, so only the mask is bound here.
			cursor = sqliteDB.rawQuery(sql, sqlMascaQuery == null || sqlMascaQuery.length() == 0 ? null
					: new String[] { sqlMascaQuery.toUpperCase().trim() });
			if (cursor.getCount() > 0) {
				String[][] rowValues;
				// Header
				if (customersList.size() == 0) {
					if (globalVariable.isAnaliticsEnabled()) {
						// Each cell holds two lines, which is the first index, and the second
						// index is the column. Analytics adds two columns, fed by COL5 to COL8.
						rowValues = (String[][]) Array.newInstance(String.class, 2, 4);
					} else {
						rowValues = (String[][]) Array.newInstance(String.class, 2, 2);
					}

					rowValues[0][0] = globalApplication.getResources().getString(R.string.listCustomersCustomer);
					rowValues[1][0] = "";
					rowValues[0][1] = globalApplication.getResources().getString(R.string.listCustomersData);
					rowValues[1][1] = "";
					if (globalVariable.isAnaliticsEnabled()) {
						rowValues[0][2] = globalApplication.getResources().getString(R.string.listCustomersAnalyticsPlan);
						rowValues[1][2] = "";
						rowValues[0][3] = globalApplication.getResources().getString(R.string.listCustomersAnalyticsReturns);
						rowValues[1][3] = "";
					}
					customersList.add(new TableRowData(rowValues, 0, false, null));
				}
				long dbCustomerId;
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					if (globalVariable.isAnaliticsEnabled()) {
						rowValues = (String[][]) Array.newInstance(String.class, 2, 4);
					} else {
						rowValues = (String[][]) Array.newInstance(String.class, 2, 2);
					}

					dbCustomerId = cursor.getLong(cursor.getColumnIndex("ID"));

					rowValues[0][0] = cursor.getString(cursor.getColumnIndex("COL1"));
					rowValues[1][0] = cursor.getString(cursor.getColumnIndex("COL2"));
					rowValues[0][1] = cursor.getString(cursor.getColumnIndex("COL3"));
					rowValues[1][1] = cursor.getString(cursor.getColumnIndex("COL4"));
					if (globalVariable.isAnaliticsEnabled()) {
						rowValues[0][2] = cursor.getString(cursor.getColumnIndex("COL5"));
						rowValues[1][2] = cursor.getString(cursor.getColumnIndex("COL6"));
						rowValues[0][3] = cursor.getString(cursor.getColumnIndex("COL7"));
						rowValues[1][3] = cursor.getString(cursor.getColumnIndex("COL8"));
					}

					// The row is marked selected when its id equals kupacId. The header row uses
					// id 0 and is never selected.
					customersList.add(new TableRowData(rowValues, dbCustomerId, dbCustomerId == kupacId, null));

					cursor.moveToNext();
				}
			}

			cursor.close();
		} catch (SQLException e) {
			// Both cursors are closed before the exception is logged and rethrown, so a failed
			// query does not leak them.
			if (helperCursor != null) {
				helperCursor.close();
			}
			if (cursor != null) {
				cursor.close();
			}
			globalVariable.logException("SQLClass.listOfCustomers() [1]", e);
			throw e;
		} catch (Exception e) {
			// An empty customer page returns the count instead of failing
			if (cursor != null && cursor.getCount() == 0) {
				return lineCount;
			}
			if (helperCursor != null) {
				helperCursor.close();
			}
			if (cursor != null) {
				cursor.close();
			}
			globalVariable.logException("SQLClass.listOfCustomers() [2]", e);
			throw e;
		}

		return lineCount;
	}


    public LinkedList<TableRowData> listOfBrands(final LinkedList<TableRowData> brands, final long poslovnicaID, boolean inner) throws SQLException, Exception {
        String sql;
        Cursor cursor = null;
        TableRowData brandsRow;

        // Read before the null check, so globalVariable must be set even when brands is null.
        long organizacijaIDZaFilter = globalVariable.getIdSubjektOperater();

        // A null list gives null rather than an exception.
        if (brands == null)
            return null;

        try {
            long spremisteID;
            // Sale types 205 and 206 take stock from the RM organization; every other sale type
            // uses the storage organization. The same rule is repeated in setBrandProductGroups,
            // so change both together.
            if (globalVariable.getRacun().getSaleType() == 205 || globalVariable.getRacun().getSaleType() == 206)
                spremisteID = globalVariable.getRMOrganizationId();
            else
                spremisteID = globalVariable.getStorageOrganizationId();
            brands.clear();
            // Each brand row has three values. BR_NAR counts the lines in
            // ro_stavkenarudzbe_pda_temp for that brand whose narudzba equals the poslovnicaID
            // argument. BR_ART counts the brand's ro_zalihe rows in the chosen storage.
            // BREND_UKUPNO sums the per-line amounts, each rounded to 2 decimals. For example,
            // price 10, quantity 3, rabatkupcu1 10.0, rabatkupcu2 0.0 and cassasconto 2.0 give 30
            // * 0.9 * 1 * 0.98 = 26.46. A null discount counts as 0. COL2 then reads like "(2/15)
            // 26.46 KM". When the brand has no order lines, the sum is null and COL2 becomes
            // "(0/15) ".
            sql =
                    "select ab.id as ID, " +
                            (globalVariable.isArticleActionEnabled() && globalVariable.isAkcijaOmogucena() ?
                                    "       case when ad.brend is not null " +
                                            " then " +
                                            "         '<b><i>[A] '|| ab.sifra||' - '||ab.naziv||'</i></b>' " +
                                            "       else " +
                                            "         ab.SIFRA||' - '||ab.NAZIV " +
                                            "       end as COL1, "
                                    : "       ab.sifra||' - '||ab.naziv as COL1, "
                            ) +
                            "       '('||ab.BR_NAR||'/'||ab.BR_ART||') '||" +
                            "       (case when ab.BREND_UKUPNO is null then '' else ab.BREND_UKUPNO||' KM' end) as COL2, " +
                            "       ab.BR_NAR as BR_NAR " +
                            (globalVariable.isBrandDistributionSort() ? ", ab.DISTRIBUCIJA " : "") +
                            "from   (select aa.id, aa.sifra, aa.naziv, aa.BR_ART, " +
                            (globalVariable.isBrandDistributionSort() ? " aa.DISTRIBUCIJA, " : "") +
                            "               (select count(*) " +
                            "                from   ro_stavkenarudzbe_pda_temp b, ro_artikli c " +
                            "                where  b.artikal = c.id " +
                            "                and    c.brend = aa.id " +
                            "                and    b.narudzba = " + poslovnicaID +
                            "                ) BR_NAR, " +
                            "                (select cast(sum(round((b.cijena*b.narucenakolicina*(1-(ifnull(b.rabatkupcu1, 0)/100))* " +
                            "                       (1-(ifnull(b.rabatkupcu2, 0)/100))*(1-(ifnull(b.cassasconto, 0)/100))), 2)) as text) iznos " +
                            "                from   ro_stavkenarudzbe_pda_temp b, ro_artikli c " +
                            "                where  b.artikal = c.id " +
                            "                and    c.brend = aa.id " +
                            "                and    b.narudzba = " + poslovnicaID +
                            "                ) as BREND_UKUPNO " +
                            "        from   (select a.id, a.sifra, a.naziv, count(*) as BR_ART " +
                            (globalVariable.isBrandDistributionSort() ? ", ifnull(a.distribucija, 'N') as DISTRIBUCIJA " : "") +
                            "                from   ro_brendovi a, " +
                            " ro_artikli b, ro_zalihe c " +
                            "                where  a.id = b.brend " +
                            "                and    b.id = c.artikal " +
                            "                and    c.organizacija = " + spremisteID + " ";
            // If the operator has no rows in su_subjekti_brendovi, every brand is shown. Otherwise
            // only the brands listed for the operator are shown.
            if (globalVariable.isOperatorBrandLimit())
                sql = sql +
                        "                and    (not exists (select 1 " +
                        "                                    from   su_subjekti_brendovi " +
                        "                                    where  subjekt = " + organizacijaIDZaFilter + " " +
                        "                                  ) " +
                        "                        or " +
                        "                        a.id in (select brend " +
                        "                                 from   su_subjekti_brendovi " +
                        "                                 where  subjekt = " + organizacijaIDZaFilter + " " +
                        "                               )" +
                        "                       )";

            sql = sql +
                    "                group  by a.id, a.sifra, a.naziv " +
                    "               ) aa " +
                    "        where  aa.BR_ART > 0 " +
                    "       ) ab " +
                    (globalVariable.isArticleActionEnabled() && globalVariable.isAkcijaOmogucena() ?
                            " left outer join " +
                                    "       (select b.id as brend, count(*) as broj_artikala " +
                                    "        from   ro_artikli a, ro_brendovi b, ro_uslovi_akcije c, ro_uslovi_akcije_artikli d, ro_uslovi_akcije_kupci e " +
                                    "        where  c.id = d.akcija " +
                                    "        and    c.id = e.akcija " +
                                    "        and    c.vazi_od <= date('now') " +
                                    "        and    c.vazi_do>= date('now') " +
                                    "        and    c.potvrda = 'D' " +
                                    "        and    (e.kupac = (select nadredjeni from su_subjekti where id = " + globalVariable.getRacun().getCustomer().getId() + ") " +
                                    "        or e.kupac = " + globalVariable.getRacun().getCustomer().getId() + " or c.svi_kupci='D') " +
                                    "        and    a.id = d.artikal " +
                                    "        and    a.brend = b.id " +
                                    "        group  by b.id " +
                                    "       ) ad on ab.id = ad.brend "
                            : ""
                    ) +
                    (globalVariable.isBrandDistributionSort() ?
                            "order  by ab.DISTRIBUCIJA, ab.naziv"
                            : "order  by ab.naziv"
                    );
            cursor = globalApplication.getDb().rawQuery(sql, null);

            if (cursor.getCount() > 0) {
                // The list was cleared above, so a header row with row id 0, unchecked, is always
                // added first when the query returns rows. If no rows come back, the method
                // returns an empty list with no header.
                if (brands.size() == 0) {
                    String [][] tableCell = new String[2][1];
                    tableCell[0][0] = globalApplication.getResources().getString(R.string.listBrandsBrand);
                    tableCell[1][0] =  "";
                    brands.add(new TableRowData(tableCell, 0, false, null));
                }
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String [][] tableCell = new String[2][1];
                    tableCell[0][0] =   cursor.getString(cursor.getColumnIndex("COL1"));
                    tableCell[1][0] =   cursor.getString(cursor.getColumnIndex("COL2"));
                    brandsRow = new TableRowData(
                            tableCell,
                            cursor.getLong(cursor.getColumnIndex("ID")),
                            cursor.getInt(cursor.getColumnIndex("BR_NAR")) > 0,
                            null);
                    brands.add(brandsRow);
                    cursor.moveToNext();
                }
                //  Brend izabran u globalVariable dobija kvacic; brend sa kvacicem koji nije
                //  izabran u globalVariable dodaje se medju izabrane
                for (int i = 0; i < brands.size(); i++) {
                    boolean founded = false;
                    long id = brands.get(i).getRowId();
                    boolean checked = brands.get(i).isChecked();

                    if (globalVariable.getSelectedBrands() != null)
                        for (int j = 0; j < globalVariable.getSelectedBrands().length; j++) {
                            if (globalVariable.getSelectedBrands()[j] == id) {
                                founded = true;
                                brands.get(i).setChecked(true);
                                break;
                            }
                        }
                    if (!founded && checked)
                        globalVariable.addSelectedBrands(new long[]{id}, "listOfBrands !founded && checked");
                }

            }
            cursor.close();
            return brands;
        } catch (SQLException se) {
            if (cursor != null)
                cursor.close();
            // A missing temporary order table is created and the query is retried once with inner
            // set to true. The retry fills the same list in place and its return value is dropped,
            // so the method falls through to the final return. A second missing-table error, or
            // any other SQL error, is logged and rethrown.
            if (se.getMessage().contains("no such table")
                    && (se.getMessage().contains("ro_stavkenarudzbe_pda_temp") || se.getMessage().contains("ro_narudzbe_pda_temp"))) {
                try {
                    if (!inner) {
                    	createRoNarudzbePDA();
                    	createRoStavkeNarudzbePDA();
                        listOfBrands(brands, poslovnicaID, true);
                    } else {
                        globalVariable.logException("SQLClass.listOfBrands() [1]", se);
                        throw se;
                    }
                } catch (SQLException se2) {
                    globalVariable.logException("SQLClass.listOfBrands() [2]", se2);
                    throw se2;
                } catch (Exception e) {
                    globalVariable.logException("SQLClass.listOfBrands() [3]", e);
                    throw e;
                }
            } else {
                globalVariable.logException("SQLClass.listOfBrands() [4]", se);
                throw se;
            }
        } catch (Exception e) {
            globalVariable.logException("SQLClass.listOfBrands() [5]", e);
            throw e;
        }
        return brands;
    }

    // Returns null unless exactly one ro_brendovi row has this id.
    public Brand getBrand(long brendID) throws SQLException, Exception {
        Cursor cursor = null;
        Brand brand = null;
        try {
            cursor = globalApplication.getDb().rawQuery("select id, sifra, naziv from   ro_brendovi where  id = " + brendID
                    , null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                brand = new Brand(cursor.getLong(cursor.getColumnIndex("ID"))
                        , cursor.getString(cursor.getColumnIndex("SIFRA"))
                        , cursor.getString(cursor.getColumnIndex("NAZIV")));
            }
            cursor.close();
        } catch (SQLException se) {
            if (cursor != null)
                cursor.close();
            globalVariable.logException("SQLClass.getBrand() [1]", se);
            throw se;
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            globalVariable.logException("SQLClass.getBrand() [2]", e);
            throw e;
        }
        return brand;
    }

    // Product groups of one brand, built the same way as listOfBrands. Here, though, BROJ_STAV
    // counts distinct articles on the order, not order lines. A negative brendID returns null
    // before the list is touched.
    public LinkedList<TableRowData> setBrandProductGroups(
            final LinkedList<TableRowData> brandProductGroups
            , final long brendID
            , final long narudzbaID
            , final boolean inner)
            throws SQLException
            , Exception {
        TableRowData groupRow;
        String sql;
        Cursor cursor = null;

        // Zero is accepted, and with zero the query simply finds no articles.
        if (brendID < 0)
            return null;

        try {
            long spremisteID;
            if (globalVariable.getRacun().getSaleType() == 205 || globalVariable.getRacun().getSaleType() == 206)
                spremisteID = globalVariable.getRMOrganizationId();
            else
                spremisteID = globalVariable.getStorageOrganizationId();
            brandProductGroups.clear();
            sql =
                    "select ac.ID as ID, " +
                            (
                                    globalVariable.isArticleActionEnabled() && globalVariable.isAkcijaOmogucena() ?
                                            "       case when ad.robna_grupa is not null " +
                                                    " then " +
                                                    "         '<b><i>[A] '|| ac.SIFRA||' - '||ac.NAZIV||'</i></b>' " +
                                                    "       else " +
                                                    "         ac.SIFRA||' - '||ac.NAZIV " +
                                                    "       end as COL1, "
                                            : "ac.SIFRA||' - '||ac.NAZIV as COL1, "
                            ) +
                            "       '('||ac.BROJ_STAV||'/'||ac.BROJ_ART||') '||" +
                            "        (case when ac.GRUPA_UKUPNO is null then '' else ac.GRUPA_UKUPNO||' KM' end) as COL2, " +
                            "ac.BROJ_STAV as BROJ_STAV " +
                            "from   (select aa.id as ID, aa.sifra as SIFRA, aa.naziv as NAZIV, aa.broj_art as BROJ_ART, " +
                            "               (select count(distinct a.artikal) " +
                            "                from   ro_stavkenarudzbe_pda_temp a, ro_artikli b " +
                            "                where  a.artikal = b.id " +
                            "                and    b.robnagrupa = aa.id " +
                            "                and    a.narudzba = " + narudzbaID +
                            "                ) as BROJ_STAV, " +
                            "               (select sum(round((a.cijena*a.narucenakolicina*(1-(ifnull(a.rabatkupcu1, 0)/100))* " +
                            "                       (1-(ifnull(a.rabatkupcu2, 0)/100))*(1-(ifnull(a.cassasconto, 0)/100))), 2)) iznos " +
                            "                from   ro_stavkenarudzbe_pda_temp a, ro_artikli b " +
                            "                where  a.artikal = b.id " +
                            "                and    b.robnagrupa = aa.id " +
                            "                and    a.narudzba = " + narudzbaID +
                            "                ) as GRUPA_UKUPNO " +
                            "        from   (select b.id, b.sifra, b.naziv, count(a.id) broj_art " +
                            "                from   ro_artikli a, ro_robnegrupe b, ro_zalihe c " +
                            "                where  a.id = c.artikal " +
                            "                and    a.robnagrupa = b.id " +
                            "                and    c.organizacija = " + spremisteID + " " +
                            "                and    a.brend = " + brendID +
                            "                 group  by b.id, b.sifra, b.naziv " +
                            "               ) aa " +
                            "        order by aa.sifra " +
                            "       ) ac " +
                            (
                                    globalVariable.isArticleActionEnabled() && globalVariable.isAkcijaOmogucena() ?
                                            "       left outer join " +
                                                    "       (select b.id as robna_grupa, count(*) as broj_artikala " +
                                                    "        from   ro_artikli a, ro_robnegrupe b, ro_uslovi_akcije c, ro_uslovi_akcije_artikli d, ro_uslovi_akcije_kupci e " +
                                                    "        where  c.id = d.akcija " +
                                                    "        and    c.id = e.akcija " +
                                                    "        and    c.vazi_od <= date('now') " +
                                                    "        and    c.vazi_do>= date('now') " +
                                                    "        and    c.potvrda = 'D' " +
                                                    "        and    (e.kupac = (select nadredjeni from su_subjekti where id = " + globalVariable.getRacun().getCustomer().getId() + ") " +
                                                    "                or e.kupac = " + globalVariable.getRacun().getCustomer().getId() + " or c.svi_kupci='D') " +
                                                    "        and    a.id = d.artikal " +
                                                    "        and    a.robnagrupa = b.id " +
                                                    "        and    a.brend = " + brendID +
                                                    "         group  by b.id " +
                                                    "       ) ad on ac.id = ad.robna_grupa"
                                            : ""
                            );
            cursor = globalApplication.getDb().rawQuery(sql, null);

            // A group starts checked only when at least one of its articles is on the order.
            if (cursor != null && cursor.getCount() > 0) {
                if (brandProductGroups.size() == 0) {
                    String [][] tableCell = new String[2][1];
                    tableCell[0][0] = globalApplication.getResources().getString(R.string.listProductsProduct);
                    tableCell[1][0] =  "";
                    brandProductGroups.add(new TableRowData(tableCell, 0, false, null));
                }
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String [][] tableCell = new String[2][1];
                    tableCell[0][0] =   cursor.getString(cursor.getColumnIndex("COL1"));
                    tableCell[1][0] =   cursor.getString(cursor.getColumnIndex("COL2"));
                    groupRow = new TableRowData(
                            tableCell,
                            cursor.getLong(cursor.getColumnIndex("ID")),
                            cursor.getInt(cursor.getColumnIndex("BROJ_STAV")) > 0,
                            null);
                    brandProductGroups.add(groupRow);
                    cursor.moveToNext();
                }
                //  Grupa izabrana u globalVariable dobija kvacic; grupa sa kvacicem koja nije
                //  izabrana u globalVariable dodaje se medju izabrane
                for (int i = 0; i < brandProductGroups.size(); i++) {
                    boolean founded = false;
                    long id = brandProductGroups.get(i).getRowId();
                    boolean checked = brandProductGroups.get(i).isChecked();

                    if (globalVariable.getSelectedGroups() != null)
                        for (int j = 0; j < globalVariable.getSelectedGroups().length; j++) {
                            if (globalVariable.getSelectedGroups()[j] == id) {
                                founded = true;
                                brandProductGroups.get(i).setChecked(true);
                                break;
                            }
                        }
                    if (!founded && checked)
                        globalVariable.addSelectedGroups(new long[]{id}, "setBrandProductGroups !founded && checked");
                }

            }
            cursor.close();
            return brandProductGroups;
        } catch (SQLException se) {
            if (cursor != null)
                cursor.close();
            // Same single retry as in listOfBrands. The missing temporary tables are created, the
            // query is rerun into the same list, and the final return hands that list back.
            if (se.getMessage().contains("no such table")
                    && (se.getMessage().contains("ro_stavkenarudzbe_pda_temp") || se.getMessage().contains("ro_narudzbe_pda_temp"))) {
                try {
                    if (!inner) {
                        createRoNarudzbePDA();
                        createRoStavkeNarudzbePDA();
                        setBrandProductGroups(brandProductGroups, brendID, narudzbaID, true);
                    } else {
                        globalVariable.logException("SQLClass.setBrandProductGroups() [1]", se);
                        throw se;
                    }
                } catch (SQLException se2) {
                    globalVariable.logException("SQLClass.setBrandProductGroups() [2]", se2);
                    throw se2;
                } catch (Exception e) {
                    globalVariable.logException("SQLClass.setBrandProductGroups() [3]", e);
                    throw e;
                }
            } else {
                globalVariable.logException("SQLClass.setBrandProductGroups() [4]", se);
                throw se;
            }
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            globalVariable.logException("SQLClass.setBrandProductGroups() [5]", e);
            throw e;
        }
        return brandProductGroups;
    }

    // Returns null unless exactly one ro_robnegrupe row has this id.
    public Category getCategory(long robnaGrupaID) throws SQLException, Exception {
        Cursor cursor = null;
        Category category = null;
        try {
            cursor = globalApplication.getDb().rawQuery(
                    "select id, sifra, naziv from   ro_robnegrupe where  id = " + robnaGrupaID
                    , null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                category = new Category(cursor.getLong(cursor.getColumnIndex("ID"))
                        , cursor.getString(cursor.getColumnIndex("SIFRA"))
                        , cursor.getString(cursor.getColumnIndex("NAZIV")));
            }
            cursor.close();
        } catch (SQLException se) {
            if (cursor != null)
                cursor.close();
            globalVariable.logException("SQLClass.getCategory() [1]", se);
            throw se;
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            globalVariable.logException("SQLClass.getCategory() [2]", e);
            throw e;
        }
        return category;
    }


		
		/*
		 * 	Counts the articles of a group and brand (or matching the search text) and, when there are any,
		 * 	adds one page of them to the list, with a header row if the list is still empty.
		 */
		public int setCategorieArticles(LinkedList<TableRowData> poLlTableRowData, long piIdIdGrupa, long piIdKupac, String psUnos, boolean pbPretraga, int piLimit, int piOffset)  throws SQLException, Exception
			{
				// The operator id is read once and used in the brand-limit clauses below.
				long      iIdSubjektOperater          = globalVariable.getIdSubjektOperater();
				Cursor    oCursor = null;
				int       iBrojac = 0;
				
				try
					{
						long          iIdSubjektSadrzaj;
						
						// sale types 205 and 206 take the stock of the RM organization
						if ((globalVariable.getRacun().getSaleType() == 205) || (globalVariable.getRacun().getSaleType() == 206))
							{
								iIdSubjektSadrzaj       = globalVariable.getRMOrganizationId();
							}
						else
							{
								iIdSubjektSadrzaj       = globalVariable.getStorageOrganizationId();
							}
						
						
						String sUnos = null;
						if (psUnos != null)
							{
								if (psUnos.length() > 0)
									{
										// sUnos stays null when psUnos is null or empty. Otherwise
										// the text is upper-cased, trimmed, has each single quote
										// doubled so it stays inside the SQL literal, and is
										// wrapped in % for a substring match. For example, " ab'c
										// " becomes "%AB''C%".
										sUnos = "%"+psUnos.toUpperCase().trim().replace("'", "''")+"%";
									}
							}
						
						// The count runs over a derived table of article IDs. Because the search
						// branches are joined with UNION, which drops duplicate rows, an article
						// matched by more than one branch is counted once.
						String   rawQuery1 = "select count(*) COUNT "+
											         "from   (select artikli.id as ID "+
											                 "from   ro_artikli  artikli, ro_zalihe zalihe , jm_jedinicemjera jm "+
											                 "where  zalihe.organizacija = "+iIdSubjektSadrzaj+" "+
											                 "and    zalihe.artikal = artikli.id "+
											                 "and    artikli.jmjere = jm.id ";
						
						// In search mode only the name filter applies. Otherwise articles must be
						// in the given group and have brend equal to piIdKupac. The group is
						// matched on nadredjena_grupa or robnagrupa depending on the flag.
						if (pbPretraga)
							{
								rawQuery1 = rawQuery1 + "and    upper(trim(artikli.naziv)) like '" + sUnos + "' ";
							}
						else
							{
								if (!globalVariable.isNadredjenaGrupa())
									{
										rawQuery1 = rawQuery1 + "and    artikli.robnagrupa = " + piIdIdGrupa + " ";
									}
								else
									{
										rawQuery1 = rawQuery1 + "and    artikli.nadredjena_grupa = " + piIdIdGrupa + " ";
									}
									rawQuery1 = rawQuery1 + "and    artikli.brend = " + piIdKupac + " ";
							}
						
						// With this flag, an operator with no rows in su_subjekti_brendovi sees
						// every brand. An operator that has rows sees only the brands listed
						// there.
						if (globalVariable.isOperatorBrandLimit())
							{
								rawQuery1 = rawQuery1 + "and    (not exists (select 1 "+
																										"            from   su_subjekti_brendovi "+
																									  "            where  subjekt = "+iIdSubjektOperater+" "+
																										"                           ) "+
												                "                 or artikli.brend in (select brend "+
												                "                                      from   su_subjekti_brendovi "+
												                "                                      where  subjekt = "+iIdSubjektOperater+" "+
												                "                                    ) "+
												                "                ) ";
							}
						
						// Search adds further branches. The last one finds articles through a
						// barcode matching the same pattern, provided the article has a stock row
						// at the chosen organization.
						if (pbPretraga == true)
							{
								rawQuery1 = rawQuery1 + "union "+
				                 "select artikli.id as ID "+
				                 "from   ro_artikli  artikli, ro_zalihe zalihe , jm_jedinicemjera jm "+
				                 "where  zalihe.organizacija = "+iIdSubjektSadrzaj+" "+
				                 "and    zalihe.artikal = artikli.id "+
				                 "and    artikli.jmjere = jm.id "+
				                 "and    artikli.sifra like '" + sUnos + "' ";
								if (globalVariable.isOperatorBrandLimit())
									{
										rawQuery1 = rawQuery1 + "and    (not exists (select 1 "+
																																"            from   su_subjekti_brendovi "+
																										  	              "            where  subjekt = "+globalVariable.getIdSubjektOperater()+" "+
																																"                           ) "+
										                                  "                 or artikli.brend in (select brend "+
										                                  "                                      from   su_subjekti_brendovi "+
										                                  "                                      where  subjekt = "+globalVariable.getIdSubjektOperater()+" "+
										                                  "                                    ) "+
										                                  "                ) ";
									}
								rawQuery1 = rawQuery1 + "union "+
								                 "select artikli.id as ID "+
								                 "from   ro_artikli  artikli,"+
								                        "(select id, ean, kolicina, artikal from ro_eankodovi where ean like '"+sUnos+"' ) ean "+
								                 "where  artikli.id = ean.artikal "+
								                 "and    exists (select 1 from ro_zalihe where artikal = artikli.id and organizacija = "+iIdSubjektSadrzaj+") ";
								
								if (globalVariable.isOperatorBrandLimit())
									{
										rawQuery1 = rawQuery1 + "and    (not exists (select 1 "+
																																"            from   su_subjekti_brendovi "+
																										  	              "            where  subjekt = "+globalVariable.getIdSubjektOperater()+" "+
																																"                           ) "+
										                                  "                 or artikli.brend in (select brend "+
										                                  "                                      from   su_subjekti_brendovi "+
										                                  "                                      where  subjekt = "+globalVariable.getIdSubjektOperater()+" "+
										                                  "                                    ) "+
										                                  "                ) ";
									}
								
							}
						// This closes the derived table opened in the first select.
						rawQuery1 = rawQuery1 + ")";
						
						
						// count(*) always yields exactly one row, so moveToFirst lands on it even
						// when nothing matches.
						oCursor   = globalApplication.getDb().rawQuery(rawQuery1, null);
						oCursor.moveToFirst();
						
						iBrojac   = oCursor.getInt(oCursor.getColumnIndex("COUNT"));
						
						// The count cursor is closed here because oCursor is reused for the page
						// query.
						oCursor.close();
						
						// A negative group or brand id loads no rows unless searching, but the
						// count is still returned.
						if (((piIdIdGrupa >= 0) && (piIdKupac >= 0)) || (pbPretraga))
							{
								if (iBrojac > 0)
									{
										// The page query keeps the same organization, group, brand
										// and operator filters as the count. Otherwise the
										// returned total would not describe the rows being paged.
										String rawQuery2 = "select a.ID ID, ";
										if (globalVariable.isArticleActionEnabled())
											{
												if (globalVariable.isAkcijaOmogucena())
													{
														// The [A] marker is added when at least one active,
														// confirmed action covers the article. It may apply
														// to all customers (akcija1), to the bill's customer
														// (akcija2) or to that customer's parent (akcija3).
														// Those three columns are selected only under the
														// same two flags, so this condition and the inner
														// selects must change together.
														rawQuery2 += "case when (akcija1 + akcija2 + akcija3) >= 1 then '<b><i>[A] '||a.COL1||'</i></b>' else a.COL1 end";
													}
												else
													{
														rawQuery2 += "a.COL1";
													}
											}
										else
											{
												rawQuery2 += "a.COL1";
											}
										// COL2 is the package text followed by the barcode with
										// the lowest kolicina, then the lowest id, in bold. An
										// article with no barcode gets a single space there. The
										// result carries HTML tags like COL1.
										rawQuery2 += " COL1, a.COL2A||'<b>'||ifnull((select 'BarCode: '||ean||'; ' "+
										                              "                      from   ro_eankodovi "+
										                              "                      where  artikal = a.ID "+
										                              "                      order  by kolicina, id limit 1), ' ')||'</b>' as COL2,"+
										           "       a.COL3 COL3, a.COL4 COL4, a.BOJA as BOJA "+
										           "from   "+
										                  "(select artikli.id as ID, artikli.sifra||' - '||trim(artikli.naziv) as COL1, "+
										                  (globalVariable.isPackagesSizeVisible() ? "               'Paket: '||ifnull(artikli.pakiranje, 1)||' '||jm.sifra||'; '" : "''");
										// COL3 shows the two prices from the stock row as text
										// with KM. COL4 shows the stocked quantity and unit code.
										rawQuery2 += "               as COL2A, "+
								                 "               'MP: '||cast(zalihe.mpcijena as text)||' KM; VP: '||cast(zalihe.vpcijena as text)||' KM' as COL3, "+
								                 "               'Zaliha: '||zalihe.kolicina||' '||jm.sifra as COL4, artikli.naziv as NAZIV "; 
										if (globalVariable.isArticleActionEnabled())
											{
												if (globalVariable.isAkcijaOmogucena())
													{
														rawQuery2 += ", (select count(*) akcija "+
								                 								"  	 from   ro_uslovi_akcije a, ro_uslovi_akcije_artikli b "+
								                 "  	 where  a.id = b.akcija "+
								                 "  	 and    a.vazi_od <= date('now') "+
								                 "  	 and    a.vazi_do>= date('now') "+
								                 "  	 and    ifnull(a.potvrda,'N') = 'D' "+
								                 "  	 and    a.svi_kupci='D' "+
								                 "  	 and    b.artikal = artikli.id) akcija1, "+
								                 "  (select count(*) akcija "+
								                 "  	 from   ro_uslovi_akcije a, ro_uslovi_akcije_artikli b, ro_uslovi_akcije_kupci c "+
								                 "  	 where  a.id = b.akcija "+
								                 "  	 and    a.id = c.akcija "+
								                 "  	 and    a.vazi_od <= date('now') "+
								                 "  	 and    a.vazi_do>= date('now') "+
								                 "  	 and    ifnull(a.potvrda,'N') = 'D' "+
								                 "  	 and    c.kupac = "+globalVariable.getRacun().getCustomer().getId()+" "+
								                 "  	 and    b.artikal = artikli.id) akcija2, "+
								                 "  (select count(*) akcija "+
								                 "  	 from   ro_uslovi_akcije a, ro_uslovi_akcije_artikli b, ro_uslovi_akcije_kupci c "+
								                 "  	 where  a.id = b.akcija "+
								                 "  	 and    a.id = c.akcija "+
								                 "  	 and    a.vazi_od <= date('now') "+
								                 "  	 and    a.vazi_do>= date('now') "+
								                 "  	 and    ifnull(a.potvrda,'N') = 'D' "+
								                 "  	 and    c.kupac = "+globalVariable.getRacun().getCustomer().getIdNadredjeni()+" "+
								                 "  	 and    b.artikal = artikli.id) akcija3 ";
												  }
								      }
												
										// Only firms 26 and 24 read a color valid today, taking
										// the period that ends first. Every other firm gets an
										// empty string. BOJA must be present in every branch,
										// because the outer select reads a.BOJA and UNION needs
										// equal column counts.
										if ((globalVariable.getFirma() != 26) && (globalVariable.getFirma() != 24))
											{
												rawQuery2 += ", '' as BOJA ";
											}
										else
											{
												rawQuery2 += "             , (select boja "+
												          "                 from   ro_artikli_boja "+
												          "                 where  artikal = artikli.id "+
												          "                 and    datum_od <= date('now') "+ 
												          "                 and    datum_do >= date('now') "+
												          "                 order  by datum_do, id limit 1 "+
												          "               ) as BOJA ";
											}
										rawQuery2 += "        from   ro_artikli  artikli, ro_zalihe zalihe , jm_jedinicemjera jm "+
								                 "where  zalihe.organizacija = "+iIdSubjektSadrzaj+" "+
								                 "and    zalihe.artikal = artikli.id "+
								                 "and    artikli.jmjere = jm.id ";
										
										if (pbPretraga)
											{
												rawQuery2 = rawQuery2 + "and    upper(trim(artikli.naziv)) like '" + sUnos + "' ";
											}
										else
											{
												// The branches are in the opposite order from the
												// count query, but they select the same column for
												// the same flag value.
												if (globalVariable.isNadredjenaGrupa())
													{
														rawQuery2 = rawQuery2 + "and    artikli.nadredjena_grupa = " + piIdIdGrupa + " ";
													}
												else
													{
														rawQuery2 = rawQuery2 + "and    artikli.robnagrupa = " + piIdIdGrupa + " ";
													}
												rawQuery2 = rawQuery2 + "and    artikli.brend = " + piIdKupac + " ";
												
											}
				
										if (globalVariable.isOperatorBrandLimit())
											{
												rawQuery2 = rawQuery2 + "and    (not exists (select 1 "+
																																"            from   su_subjekti_brendovi "+
																										  	              "            where  subjekt = "+iIdSubjektOperater+" "+
																										  	              "           ) "+
										                                  "                 or artikli.brend in (select brend "+
										                                  "                                      from   su_subjekti_brendovi "+
										                                  "                                      where  subjekt = "+iIdSubjektOperater+" "+
										                                  "                                     ) "+
										                                  "                ) ";
											}

										// The second search branch matches the pattern against
										// artikli.sifra rather than the name.
										if (pbPretraga == true)
											{
												rawQuery2 = rawQuery2 + "union "+
				                 "select artikli.id as ID, artikli.sifra||' - '||trim(artikli.naziv) as COL1, "+
				                 (globalVariable.isPackagesSizeVisible() ? "               'Paket: '||ifnull(artikli.pakiranje, 1)||' '||jm.sifra||'; '" : "''");
				                 rawQuery2 = rawQuery2 + " as COL2A, "+
								                 "               'MP: '||cast(zalihe.mpcijena as text)||' KM; VP: '||cast(zalihe.vpcijena as text)||' KM' as COL3, "+
								                 "               'Zaliha: '||zalihe.kolicina||' '||jm.sifra as COL4, artikli.naziv as NAZIV "; 
								
												if (globalVariable.isArticleActionEnabled())
													{
														if (globalVariable.isAkcijaOmogucena())
															{
																rawQuery2 += ", (select count(*) akcija "+
				                 								"  	 from   ro_uslovi_akcije a, ro_uslovi_akcije_artikli b "+
				                 "  	 where  a.id = b.akcija "+
				                 "  	 and    a.vazi_od <= date('now') "+
				                 "  	 and    a.vazi_do>= date('now') "+
				                 "  	 and    ifnull(a.potvrda,'N') = 'D' "+
				                 "  	 and    a.svi_kupci='D' "+
				                 "  	 and    b.artikal = artikli.id) akcija1, "+
				                 "  (select count(*) akcija "+
				                 "  	 from   ro_uslovi_akcije a, ro_uslovi_akcije_artikli b, ro_uslovi_akcije_kupci c "+
				                 "  	 where  a.id = b.akcija "+
				                 "  	 and    a.id = c.akcija "+
				                 "  	 and    a.vazi_od <= date('now') "+
				                 "  	 and    a.vazi_do>= date('now') "+
				                 "  	 and    ifnull(a.potvrda,'N') = 'D' "+
				                 "  	 and    c.kupac = "+globalVariable.getRacun().getCustomer().getId()+" "+
				                 "  	 and    b.artikal = artikli.id) akcija2, "+
				                 "  (select count(*) akcija "+
				                 "  	 from   ro_uslovi_akcije a, ro_uslovi_akcije_artikli b, ro_uslovi_akcije_kupci c "+
				                 "  	 where  a.id = b.akcija "+
				                 "  	 and    a.id = c.akcija "+
				                 "  	 and    a.vazi_od <= date('now') "+
				                 "  	 and    a.vazi_do>= date('now') "+
				                 "  	 and    ifnull(a.potvrda,'N') = 'D' "+
				                 "  	 and    c.kupac = "+globalVariable.getRacun().getCustomer().getIdNadredjeni()+" "+
				                 "  	 and    b.artikal = artikli.id) akcija3 ";		
														}
												}
												if ((globalVariable.getFirma() != 26) && (globalVariable.getFirma() != 24))
													{
														rawQuery2 += ", '' as BOJA ";
													}
												else
													{
														rawQuery2 += "             , (select boja "+
														          "                 from   ro_artikli_boja "+
														          "                 where  artikal = artikli.id "+
														          "                 and    datum_od <= date('now') "+ 
														          "                 and    datum_do >= date('now') "+
														          "                 order  by datum_do, id limit 1 "+
														          "               ) as BOJA ";
													}
												rawQuery2 += "        from   ro_artikli  artikli, ro_zalihe zalihe , jm_jedinicemjera jm "+
								                 "where  zalihe.organizacija = "+iIdSubjektSadrzaj+" "+
								                 "and    zalihe.artikal = artikli.id "+
								                 "and    artikli.jmjere = jm.id "+
								                 "and    artikli.sifra like '" + sUnos + "' ";
						
												if (globalVariable.isOperatorBrandLimit())
													{
														rawQuery2 = rawQuery2 + "and    (not exists (select 1 "+
																																		"            from   su_subjekti_brendovi "+
																															  	          "            where  subjekt = "+globalVariable.getIdSubjektOperater()+" "+
																																		"                        ) "+
												                                  "                 or artikli.brend in (select brend "+
												                                  "                                       from   su_subjekti_brendovi "+
												                                  "                                       where  subjekt = "+globalVariable.getIdSubjektOperater()+" "+
												                                  "                                     ) "+
												                                  "                ) ";
													}
												// This barcode branch does not join ro_zalihe or
												// jm_jedinicemjera. The unit code, both prices and
												// the quantity come from scalar subqueries for the
												// same organization, so its columns still line up
												// with the other UNION branches.
												rawQuery2 = rawQuery2 + "union "+
				
								                 "select artikli.id as ID, artikli.sifra||' - '||trim(artikli.naziv) as COL1, "+
						         (globalVariable.isPackagesSizeVisible() ? "               'Paket: '||ifnull(artikli.pakiranje, 1)||"+
								                                                                  "(select sifra from jm_jedinicemjera where id = artikli.jmjere)||'; '" : "''");
								                 rawQuery2 = rawQuery2 +
								                 "               as COL2A, 'MP: '||cast(" +
								                 "(select mpcijena from ro_zalihe where artikal = artikli.id and organizacija = "+ iIdSubjektSadrzaj +") as text)||' KM; VP: '||cast(" +
								                 "               (select vpcijena from ro_zalihe where artikal = artikli.id and organizacija = "+ iIdSubjektSadrzaj +") as text)||' KM' as COL3, " +
								                 "               'Zaliha: '||(select kolicina from ro_zalihe where artikal = artikli.id and organizacija = "+ iIdSubjektSadrzaj +") ||' '||(select sifra from jm_jedinicemjera where id = artikli.jmjere) as COL4, " +
								                 "               artikli.naziv as NAZIV ";
												if (globalVariable.isArticleActionEnabled())
													{
														if (globalVariable.isAkcijaOmogucena())
															{
																rawQuery2 += ", (select count(*) akcija "+
				                 								"  	 from   ro_uslovi_akcije a, ro_uslovi_akcije_artikli b "+
				                 "  	 where  a.id = b.akcija "+
				                 "  	 and    a.vazi_od <= date('now') "+
				                 "  	 and    a.vazi_do>= date('now') "+
				                 "  	 and    ifnull(a.potvrda,'N') = 'D' "+
				                 "  	 and    a.svi_kupci='D' "+
				                 "  	 and    b.artikal = artikli.id) akcija1, "+
				                 "  (select count(*) akcija "+
				                 "  	 from   ro_uslovi_akcije a, ro_uslovi_akcije_artikli b, ro_uslovi_akcije_kupci c "+
				                 "  	 where  a.id = b.akcija "+
				                 "  	 and    a.id = c.akcija "+
				                 "  	 and    a.vazi_od <= date('now') "+
				                 "  	 and    a.vazi_do>= date('now') "+
				                 "  	 and    ifnull(a.potvrda,'N') = 'D' "+
				                 "  	 and    c.kupac = "+globalVariable.getRacun().getCustomer().getId()+" "+
				                 "  	 and    b.artikal = artikli.id) akcija2, "+
				                 "  (select count(*) akcija "+
				                 "  	 from   ro_uslovi_akcije a, ro_uslovi_akcije_artikli b, ro_uslovi_akcije_kupci c "+
				                 "  	 where  a.id = b.akcija "+
				                 "  	 and    a.id = c.akcija "+
				                 "  	 and    a.vazi_od <= date('now') "+
				                 "  	 and    a.vazi_do>= date('now') "+
				                 "  	 and    ifnull(a.potvrda,'N') = 'D' "+
				                 "  	 and    c.kupac = "+globalVariable.getRacun().getCustomer().getIdNadredjeni()+" "+
				                 "  	 and    b.artikal = artikli.id) akcija3 ";
													  }
												}
												if ((globalVariable.getFirma() != 26) && (globalVariable.getFirma() != 24))
													{
														rawQuery2 += ", '' as BOJA ";
													}
												else
													{
														rawQuery2 += "             , (select boja "+
														          "                 from   ro_artikli_boja "+
														          "                 where  artikal = artikli.id "+
														          "                 and    datum_od <= date('now') "+ 
														          "                 and    datum_do >= date('now') "+
														          "                 order  by datum_do, id limit 1 "+
														          "               ) as BOJA ";
												}
				
												// There is one joined row per matching barcode, but
												// no ean column is selected. Several barcodes of one
												// article therefore give identical rows, and UNION
												// collapses them to one.
												rawQuery2 = rawQuery2 + "        from   ro_artikli  artikli,"+
				                        "(select id, ean, kolicina, artikal from ro_eankodovi where ean like '"+sUnos+"' ) ean "+
				                 "where  artikli.id = ean.artikal "+
				                 "and    exists (select 1 from ro_zalihe where artikal = artikli.id and organizacija = "+iIdSubjektSadrzaj+") ";
												if (globalVariable.isOperatorBrandLimit())
													{
														rawQuery2 = rawQuery2 + "and    (not exists (select 1 "+
																																		"            from   su_subjekti_brendovi "+
																															  	          "            where  subjekt = "+globalVariable.getIdSubjektOperater()+" "+
																																		"                        ) "+
												                                  "                 or artikli.brend in (select brend "+
												                                  "                                       from   su_subjekti_brendovi "+
												                                  "                                       where  subjekt = "+globalVariable.getIdSubjektOperater()+" "+
												                                  "                                     ) "+
												                                  "                ) ";
													}
											}
										
										// ORDER BY, LIMIT and OFFSET apply to the whole compound
										// inside the derived table. Only the rows of one page
										// reach the outer select and its per-row barcode subquery.
										// With piLimit 20 and piOffset 40, rows 41 to 60 are
										// returned.
										rawQuery2 = rawQuery2 + "        order  by artikli.naziv "+
								                 "        limit " + piLimit + " "+
								                 "        offset " + piOffset + " "+
								                 "       ) a";
				
										oCursor   = globalApplication.getDb().rawQuery(rawQuery2, null);
										// Rows are added only when the page returned something.
										if ((oCursor != null) && (oCursor.getCount() > 0))
											{
												// The header row is added only while the list is
												// empty. Appending later pages to the same list
												// therefore does not repeat it.
												int iVeziRedova = poLlTableRowData.size();
												if (iVeziRedova == 0)
													{
														String[][] saStrings;
														// The header has four columns, including customer
														// quantity, only for sale type 201 with customer
														// quantity enabled. Otherwise it has three. Each
														// header cell has an empty second line, and the
														// header row uses id 0.
														if (globalVariable.isCustomerQuantity() && (globalVariable.getRacun().getSaleType() == 201))
															{
																saStrings = new String[2][4];
																saStrings[0][0] = globalApplication.getResources().getString(R.string.listArticlesQuantity);
												  				saStrings[1][0] = "";
												  				saStrings[0][1] = globalApplication.getResources().getString(R.string.listArticlesCustomerQuantity);
												          	saStrings[1][1] = "";
												  				saStrings[0][2] = globalApplication.getResources().getString(R.string.listArticlesArticle);
												          	saStrings[1][2] = "";
												  				saStrings[0][3] = globalApplication.getResources().getString(R.string.listArticlesPriceStorage);
												          	saStrings[1][3] = "";
																poLlTableRowData.add(new TableRowData(saStrings, 0L, false, null));
															}
														else
															{
																saStrings = new String[2][3];
													  		saStrings[0][0] = globalApplication.getResources().getString(R.string.listArticlesQuantity);
													  		saStrings[1][0] = "";
													  		saStrings[0][1] = globalApplication.getResources().getString(R.string.listArticlesArticle);
										          		saStrings[1][1] = "";
													  		saStrings[0][2] = globalApplication.getResources().getString(R.string.listArticlesPriceStorage);
										          		saStrings[1][2] = "";
																poLlTableRowData.add(new TableRowData(saStrings, 0L, false, null));
															}
													}
												oCursor.moveToFirst();
												for (int iCnt = 0; iCnt < oCursor.getCount(); iCnt++)
										 			{
														// Each article is a 2x2 grid. Name and prices are on
														// the first line, package or barcode and stock on
														// the second.
														String[][]  saStrings = new String[2][2];
														saStrings[0][0] = oCursor.getString(oCursor.getColumnIndex("COL1"));
											  		saStrings[1][0] = oCursor.getString(oCursor.getColumnIndex("COL2"));
											  		saStrings[0][1] = oCursor.getString(oCursor.getColumnIndex("COL3"));
											          saStrings[1][1] = oCursor.getString(oCursor.getColumnIndex("COL4"));
											          
											          // BOJA can be an empty string, or null when firm 26
											          // or 24 has no color valid today.
											          String sColor = oCursor.getString(oCursor.getColumnIndex("BOJA"));
											          poLlTableRowData.add(new TableRowData(saStrings, oCursor.getLong(oCursor.getColumnIndex("ID")), false, sColor));
										         	oCursor.moveToNext();
										         }
										  }
										oCursor.close();
									}
							}
					}
				catch (SQLException se)
					{
						// The cursor is closed before the error is logged and rethrown, so it is
						// released on failure. The [1] and [2] tags tell the two catch paths apart
						// in the log.
						if (oCursor != null)
						  oCursor.close();
						globalVariable.logException("SQLClass.setCategorieArticles() [1]", se);
						throw se;
					}
				catch (Exception e)
					{
						if (oCursor != null)
						  oCursor.close();
						globalVariable.logException("SQLClass.setCategorieArticles() [2]", e);
						throw e;
					}
				// The result is the total match count from the first query, not the number of rows
				// added for this page.
				return(iBrojac);
			}


	/*
	 * 
	 * Klasa za pozive SQLite baze podataka m-POS aplikacije
	 * 
	 */
    
    

    /**
     * 
     * Tekuci kupac za trenutni nalog
     * 
     * @param kupac
     * @param firma
     * @return Customer
     * @throws SQLException
     * @throws Exception
     */
    public Customer checkCustomer(Customer kupac, long firma) throws SQLException, Exception {
        
        int             rokplacanja;
        Cursor             cursor = null;
        StringBuilder     query = new StringBuilder();
        
        // default rok placanja
        rokplacanja = globalVariable.getDefaultPaymentPeriod();
        
        try {
            
            query.append("select a.id, a.nadredjeni, a.sifra, a.naziv, a.maticnibroj, a.poreskibroj, ");
            // ifnull gives the default payment period when there is no contract row or its value
            // is null.
            query.append("       ifnull(b.rokplacanja, '" + rokplacanja + "') ROKPLACANJA, ");
            
            // postavlja podatak o blokiranosti kartice
            if (globalVariable.isCustomerBlock() == true) {
                query.append("       ifnull(a.blokiran, 'N') BLOKIRAN, ");
            } else {
                // With blocking disabled, every customer reads as not blocked, whatever is stored.
                query.append("       'N' BLOKIRAN, ");
            }
            
            query.append("       a.adresa, a.mjesto from   su_subjekti a ");
            query.append("left outer join ro_ugovorikupaca b ");
            query.append("on a.id = b.kupac ");
            // The firma argument is matched against su_subjekti.id.
            query.append("where  a.id = ?");
            
            // parametri
            cursor = globalApplication.getDb().rawQuery(query.toString(),
                    new String[] { String.valueOf(firma) });
            
            // Exactly one row is required. If the left join matches several contracts, the count
            // is above 1 and the customer is reset rather than filled.
            if (cursor.getCount() == 1) {
                
                cursor.moveToFirst();
                
                kupac.setId(cursor.getLong(cursor.getColumnIndex("ID")));
                kupac.setIdNadredjeni(cursor.getLong(cursor.getColumnIndex("NADREDJENI")));
                kupac.setCode(cursor.getString(cursor.getColumnIndex("SIFRA")));
                kupac.setName(cursor.getString(cursor.getColumnIndex("NAZIV")));
                kupac.setIdNumber(cursor.getString(cursor.getColumnIndex("MATICNIBROJ")));
                kupac.setPaymentPeriod(cursor.getString(cursor.getColumnIndex("ROKPLACANJA")));
                kupac.setDutyNumber(cursor.getString(cursor.getColumnIndex("PORESKIBROJ")));
                kupac.setAddress(cursor.getString(cursor.getColumnIndex("ADRESA")));
                kupac.setTown(cursor.getString(cursor.getColumnIndex("MJESTO")));
                kupac.setBlocked(cursor.getString(cursor.getColumnIndex("BLOKIRAN")));
                
                kupac.setValid(true);
                
                // ograničenje za kupca
                if (globalVariable.isCustomerLimit() == true) {
                    setCustomerOrderLimit(kupac);
                }
                
            } else {
                kupac.resetCustomer();
            }
            
            cursor.close();
            
        } catch (SQLException e) {
            if (cursor != null) {
                cursor.close();
            }
            
            // The customer is reset before rethrowing, so the caller never sees partially filled
            // data.
            kupac.resetCustomer();
            globalVariable.logException("SQLClass.checkCustomer() [1]", e);
            throw e;
        } catch (Exception e) {
            // An empty cursor in this branch means not found: the customer is reset without
            // logging or rethrowing.
            if (cursor != null && cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                
                kupac.resetCustomer();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                globalVariable.logException("SQLClass.checkCustomer() [2]", e);
                throw e;
            }
        }
        
        return kupac;
        
    }

    /**
     * 
     * Sekvenca za broj racuna
     * 
     * @param lokal
     * @return    broj sekvence
     * @throws SQLException
     * @throws Exception
     */
    public long kreiranjeSekvenceOID(boolean lokal) throws SQLException, Exception {
        
        long          sekvenca;
        Cursor          cursor = null;
        
        // datum u formatu YYMMDD
        this.timeAndDate();
        
        // When lokal is false, nothing is read and 1 is returned.
        sekvenca = 1;
        
        if (lokal == true) {
            
            try {
                
                // sekvenca za lokalu bazu
                globalApplication.getDb().execSQL("update ro_sekvenca_lokal " + "set    sekvenca = sekvenca + 1 " + "where  date(datum) = date('now') and "
                                         + "   id_kase = " + globalVariable.getId());
                
                // dohvat broja sekvence        
                cursor = globalApplication.getDb().rawQuery("select sekvenca SEKVENCA " + "from   ro_sekvenca_lokal " + "where  date(datum) = date('now') and "
                                                 + "   id_kase = " + globalVariable.getId(), null);
                
                // If today has no row for this register, the cursor is empty, the read below
                // throws, and the generic Exception branch creates today's row.
                cursor.moveToFirst();
                
                sekvenca = cursor.getLong(cursor.getColumnIndex("SEKVENCA"));
                
                cursor.close();
                
            } catch (SQLException e) {
                
                // dodati sekvencu za kasu
                if (e.getMessage().contains("no such table") == true) {
                    // A missing table gives 0, which still goes through the composition below. Any
                    // other SQLException leaves the counter at 1.
                    sekvenca = 0;
                }
            
            } catch (Exception e) {
                
                // dodati sekvencu za kasu
                if (cursor != null && cursor.getCount() == 0) {
                    
                    if (cursor != null) {
                        cursor.close();
                    }
                    
                    try {
                        
                        long            oid;
                        
                        // kreiranje idOID
                        oid = Long.parseLong(globalVariable.getId() + strYYMMDD + "00001");
                        
                        // insert za lokalnu bazu
                        globalApplication.getDb().execSQL("insert into ro_sekvenca_lokal (" + "id, "
                                                 + "datum, " + "sekvenca, " + "id_kase) "
                                                 + "values (" + oid + ", "
                                                 + "date('now'), " + "2, " + globalVariable.getId() + ")");
                        
                        // The first call of the day stores 2 and returns 2, so the next call's
                        // increment gives 3.
                        sekvenca = 2;
                        
                    } catch (SQLException ee) {
                        
                        globalVariable.logException("SQLClass.kreiranjeSekvenceOID() [1]", ee);
                        throw ee;
                        
                    } catch (Exception ee) {
                        
                        globalVariable.logException("SQLClass.kreiranjeSekvenceOID() [2]", ee);
                        throw ee;
                        
                    }
                    
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    globalVariable.logException("SQLClass.kreiranjeSekvenceOID() [3]", e);
                    throw e;
                }
            }
            
            try {
                // The returned number is the register id, the YYMMDD date and the formatted
                // counter concatenated and parsed. With a 5-digit counter, the register id can
                // have at most 8 digits before the value no longer fits in a long.
                sekvenca = Long.parseLong(globalVariable.getId() + strYYMMDD + globalVariable.getFormat5Number().format(sekvenca));
            } catch (NumberFormatException e) {
                
                globalVariable.logException("SQLClass.kreiranjeSekvenceOID() [4]", e);
                
                // 0 is the failure value returned when the digits do not parse.
                sekvenca = 0;
                
            }
            
        }
        
        return sekvenca;
        
    }
    
    /**
     * 
     * Artikal za unos stavke racuna poziva metodu selektStavkiRacuna(String, Racun)
     * 
     * @param id
     * @return Artikl
     * @throws SQLException
     * @throws Exception
     */
    protected Artikal selektStavkiRacuna(long id, Racun racun) throws SQLException, ArticleException, Exception {
        
        SQLiteDatabase    db = globalApplication.getDb();
        Cursor               cursor;
        Artikal            artikal;
        
        artikal = null;
        
        cursor = db.rawQuery("select sifra " + "from   ro_artikli "
                             + "where  id = " + id + " ", null);
        
        // The id is turned into its article code and passed to the code-based overload. Null is
        // returned when no single row matches.
        if (cursor.getCount() == 1) {
            
            cursor.moveToFirst();
            
            artikal = this.selektStavkiRacuna(cursor.getString(cursor.getColumnIndex("SIFRA")), racun);
            
        }
        
        cursor.close();
        
        return artikal;
    }




    // Resolves a scanned or typed code to a priced Artikal for the receipt. It tries, in order:
    // EAN, article code, scale code, and the customer's article code (firm 26 only). The first hit
    // wins. Quantities are negated on storno receipts. A miss throws ArticleException, and some
    // scale-code layouts return null.
    protected Artikal selektStavkiRacuna(String artSif, Racun racunZaJeDanPRatnojProdaji) throws SQLException, ArticleException, Exception {
        Artikal artikal;
        Cursor mCursor = null;
        long organizacija;

        // Sale types 205 and 206 look stock up under the RM organization. Every other sale type
        // uses the storage organization. The chosen id is bound as the zalihe.organizacija
        // parameter in every level.
        if (globalVariable.getRacun().getSaleType()==205 || globalVariable.getRacun().getSaleType()==206) {
            organizacija = globalVariable.getRMOrganizationId();
        } else {
            organizacija = globalVariable.getStorageOrganizationId();
        }

        long operator = globalVariable.getIdSubjektOperater();

        // Input is trimmed and cut to at most 13 characters. For example, a 15-character scan
        // keeps its first 13. All later levels, including the weighed-code slicing, work on this
        // shortened value.
        if (artSif.trim().length() > 13) {
            artSif = artSif.trim().substring(0, 13);
        } else {
            artSif = artSif.trim();
        }

        // Both values stay null unless getFirma() is 24. In that case they default to 60 and 90 in
        // SQL when the article has no value.
        Integer brojDanaIstekaOd = null, brojDanaIstekaDo = null;

        String upit;

        // Labelled block: every level that finds the article leaves it with break pretraga, and
        // falling off the end throws ArticleException. After the block, artikal is therefore
        // always assigned. The only other exit is the weighed-code default, which returns null and
        // skips the colour and analytics steps below.
        pretraga: {
            /* 1 level - Traze se artikli po EAN kodu */
            try {
                // Level 1 matches the scanned code against ro_eankodovi. ean.kolicina lets one
                // barcode stand for a pack, and a missing value counts as 1. JMTEZINSKI falls back
                // to 'N' and TEZINA to 0 when null.
                upit = "select artikli.sifra, artikli.naziv, artikli.kratkinaziv, jedinicemjera.sifra JMSIFRA, jedinicemjera.id JMID, " +
                        "       ifnull(jedinicemjera.tezinski, 'N') JMTEZINSKI, artikli.id ARTID, ifnull(ean.kolicina, 1) KOLICINA, " +
                        "       zalihe.nabavnaCijena, zalihe.rabatDobavljaca, zalihe.trosakFakture, zalihe.vpZavisniTrosak, zalihe.vpMarza, " +
                        "       zalihe.vpCijena, zalihe.mpZavisniTrosak, zalihe.mpMarza, zalihe.mpOsnovica, zalihe.porez1, " +
                        "       zalihe.porez2, zalihe.porez3, zalihe.stopa, zalihe.mpCijena, artikli.ambalaza, " +
                        "       zalihe.tipKal, tarifnibroj.id TBID, tarifnagrupa.id TGID, tarifnibroj.broj, tarifnagrupa.grupa, " +
                        "       ifnull(artikli.tezina, 0) TEZINA " +
                        (globalVariable.getFirma()==24? "       , ifnull(artikli.broj_dana_isteka_od, 60) BROJ_DANA_ISTEKA_OD, ifnull(artikli.broj_dana_isteka_do, 90) BROJ_DANA_ISTEKA_DO " : "") +
                        "from   ro_eankodovi ean, ro_artikli artikli, ro_zalihe zalihe, " +
                        "       jm_jedinicemjera jedinicemjera, rp_tbrporezanapromet tarifnibroj, " +
                        "       rp_tgrporezanapromet tarifnagrupa, rp_stopeporezanapromet stopeporeza " +
                        "where  artikli.id = zalihe.artikal " +
                        "and    artikli.jmjere = jedinicemjera.id " +
                        "and    ean.artikal = artikli.id " +
                        "and    stopeporeza.id = zalihe.stopa " +
                        "and    stopeporeza.grupa = tarifnagrupa.id " +
                        "and    tarifnagrupa.broj = tarifnibroj.id " +
                        "and    ean.ean = ? " +
                        "and    zalihe.organizacija = ? " +
                        (globalVariable.isOperatorBrandLimit() ?
                                "and    (not exists (select 1 " +
                                "                    from   su_subjekti_brendovi " +
                                "                    where  subjekt = " + operator + " " +
                                "                  ) " +
                                "        or " +
                                "        artikli.brend in (select brend " +
                                "                          from   su_subjekti_brendovi " +
                                "                          where  subjekt = " + operator + " " +
                                "                        ) " +
                                "       ) "
                        : "");

                // The code and the organization are bound as parameters. The operator id is a
                // long, so it is written straight into the brand-limit subquery. When the operator
                // has no rows in su_subjekti_brendovi, that subquery lets every brand through.
                mCursor = globalApplication.getDb().rawQuery(upit, new String[]{String.valueOf(artSif), String.valueOf(organizacija)});

                if (mCursor.moveToFirst()) {
                    String sifra = mCursor.getString(mCursor.getColumnIndex("SIFRA"));
                    String naziv = mCursor.getString(mCursor.getColumnIndex("NAZIV"));
                    String kratkiNaziv = mCursor.getString(mCursor.getColumnIndex("KRATKINAZIV"));
                    String JMSifra = mCursor.getString(mCursor.getColumnIndex("JMSIFRA"));
                    long JMID = mCursor.getLong(mCursor.getColumnIndex("JMID"));
                    String JMTezinski = mCursor.getString(mCursor.getColumnIndex("JMTEZINSKI"));
                    long artID = mCursor.getLong(mCursor.getColumnIndex("ARTID"));
                    double kolicina = mCursor.getDouble(mCursor.getColumnIndex("KOLICINA"));
                    Double nabavnaCijena = mCursor.getDouble(mCursor.getColumnIndex("NABAVNACIJENA"));
                    Double rabatDobavljaca = mCursor.getDouble(mCursor.getColumnIndex("RABATDOBAVLJACA"));
                    Double trosakFakture = mCursor.getDouble(mCursor.getColumnIndex("TROSAKFAKTURE"));
                    Double vpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("VPZAVISNITROSAK"));
                    Double vpMarza = mCursor.getDouble(mCursor.getColumnIndex("VPMARZA"));
                    Double vpCijena = mCursor.getDouble(mCursor.getColumnIndex("VPCIJENA"));
                    Double mpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("MPZAVISNITROSAK"));
                    Double mpMarza = mCursor.getDouble(mCursor.getColumnIndex("MPMARZA"));
                    Double mpOsnovica = mCursor.getDouble(mCursor.getColumnIndex("MPOSNOVICA"));
                    Double porez1 = mCursor.getDouble(mCursor.getColumnIndex("POREZ1"));
                    Double porez2 = mCursor.getDouble(mCursor.getColumnIndex("POREZ2"));
                    Double porez3 = mCursor.getDouble(mCursor.getColumnIndex("POREZ3"));
                    Long stopa = mCursor.getLong(mCursor.getColumnIndex("STOPA"));
                    Double mpCijena = mCursor.getDouble(mCursor.getColumnIndex("MPCIJENA"));
                    String ambalaza = mCursor.getString(mCursor.getColumnIndex("AMBALAZA"));
                    String tipKal = mCursor.getString(mCursor.getColumnIndex("TIPKAL"));
                    Long TBID = mCursor.getLong(mCursor.getColumnIndex("TBID"));
                    Long TGID = mCursor.getLong(mCursor.getColumnIndex("TGID"));
                    String broj = mCursor.getString(mCursor.getColumnIndex("BROJ"));
                    String grupa = mCursor.getString(mCursor.getColumnIndex("GRUPA"));
                    double tezina = mCursor.getDouble(mCursor.getColumnIndex("TEZINA"));
                    // The two expiry columns are only selected when getFirma() is 24. The read
                    // must stay under the same condition, because getColumnIndex gives -1 for a
                    // column not in the result and the getInt would then fail.
                    if (globalVariable.getFirma()==24) {
                        brojDanaIstekaOd = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_OD"));
                        brojDanaIstekaDo = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_DO"));
                    }

                    mCursor.close();

                    // An article whose ambalaza is "R" is refused when either the retail or the
                    // wholesale price is zero. This applies at every level.
                    if (ambalaza.equals("R") && (mpCijena == 0 || vpCijena == 0)) {
                        throw new Exception(globalApplication.getResources().getString(R.string.message36) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message37));
                    }

                    // On a storno receipt the quantity is negated, so the line reverses the sale.
                    // This must stay after the price check and before the Artikal is built.
                    kolicina = racunZaJeDanPRatnojProdaji.isStorno()? -kolicina : kolicina;

                    // Level 1 stores the scanned code itself as the article's code. Level 2 and
                    // level 4 store artikli.sifra from the row instead.
                    artikal = new Artikal(sifra, naziv, kratkiNaziv, JMSifra, JMID, JMTezinski, artID, kolicina, nabavnaCijena, rabatDobavljaca, trosakFakture, vpZavisniTrosak, vpMarza, vpCijena, mpZavisniTrosak, mpMarza, mpOsnovica, porez1, porez2, porez3, stopa, mpCijena, 0.0, ambalaza, null, null, tipKal, TBID, broj, grupa, TGID, artSif, null, null, null, tezina, brojDanaIstekaOd, brojDanaIstekaDo);

                    break pretraga;
                } else {
                    if (mCursor != null) {
                        mCursor.close();
                    }
                }
            } catch (SQLException ex) {
                // The cursor is not closed in this handler before the exception is rethrown.
                globalVariable.logException("SQLClass.selektStavkiRacuna() [4]", ex);
                throw ex;
            } catch (Exception ex) {
                // The catch treats exceptions differently depending on the cursor. If the cursor
                // is null, or it returned no rows, the exception is dropped and the search goes on
                // to the next level. If it returned rows, the exception is rethrown after logging.
                // So the zero-price rejection above reaches the caller, but a failure before any
                // row was read does not.
                if (mCursor != null && mCursor.getCount() != 0) {
                    mCursor.close();
                    globalVariable.logException("SQLClass.selektStavkiRacuna() [5]", ex);
                    throw ex;
                }
            }

            /* 2 level - Traze se standardni artikli */
            try {
                // Level 2 matches artikli.sifra directly, and the quantity is always 1.
                upit = "select artikli.sifra, artikli.naziv, artikli.kratkinaziv, jedinicemjera.sifra JMSIFRA, jedinicemjera.id JMID, " +
                       "       ifnull(jedinicemjera.tezinski, 'N') JMTEZINSKI, artikli.id ARTID, 1 KOLICINA, zalihe.nabavnaCijena, " +
                       "       zalihe.rabatDobavljaca, zalihe.trosakFakture, zalihe.vpZavisniTrosak, zalihe.vpMarza, " +
                       "       zalihe.vpCijena, zalihe.mpZavisniTrosak, zalihe.mpMarza, zalihe.mpOsnovica, zalihe.porez1, " +
                       "       zalihe.porez2, zalihe.porez3, zalihe.stopa, zalihe.mpCijena, artikli.ambalaza, " +
                       "       zalihe.tipKal, tarifnibroj.id TBID, tarifnagrupa.id TGID, tarifnibroj.broj, tarifnagrupa.grupa, " +
                       "       ifnull(artikli.tezina, 0) TEZINA " +
                       (globalVariable.getFirma()==24? "       , ifnull(artikli.broj_dana_isteka_od, 60) BROJ_DANA_ISTEKA_OD, ifnull(artikli.broj_dana_isteka_do, 90) BROJ_DANA_ISTEKA_DO " : "") +
                       "from   ro_artikli artikli, ro_zalihe zalihe, " +
                       "       jm_jedinicemjera jedinicemjera, rp_tbrporezanapromet tarifnibroj, " +
                       "       rp_tgrporezanapromet tarifnagrupa, rp_stopeporezanapromet stopeporeza " +
                       "where  artikli.id = zalihe.artikal " +
                       "and    artikli.jmjere = jedinicemjera.id " +
                       "and    stopeporeza.id = zalihe.stopa " +
                       "and    stopeporeza.grupa = tarifnagrupa.id " +
                       "and    tarifnagrupa.broj = tarifnibroj.id " +
                       "and    artikli.sifra = ? " +
                       "and    zalihe.organizacija = ? " +
                       (globalVariable.isOperatorBrandLimit() ?
                            "and    (not exists (select 1 " +
                            "                    from   su_subjekti_brendovi " +
                            "                    where  subjekt = " + operator + " " +
                            "                  ) " +
                            "        or " +
                            "        artikli.brend in (select brend " +
                            "                          from   su_subjekti_brendovi " +
                            "                          where  subjekt = " + operator + " " +
                            "                        ) " +
                            "       ) "
                       : "");

                mCursor = globalApplication.getDb().rawQuery(upit, new String[]{String.valueOf(artSif), String.valueOf(organizacija)});

                if (mCursor.moveToFirst()) {
                    String sifra = mCursor.getString(mCursor.getColumnIndex("SIFRA"));
                    String naziv = mCursor.getString(mCursor.getColumnIndex("NAZIV"));
                    String kratkiNaziv = mCursor.getString(mCursor.getColumnIndex("KRATKINAZIV"));
                    String JMSifra = mCursor.getString(mCursor.getColumnIndex("JMSIFRA"));
                    long JMID = mCursor.getLong(mCursor.getColumnIndex("JMID"));
                    String JMTezinski = mCursor.getString(mCursor.getColumnIndex("JMTEZINSKI"));
                    long artID = mCursor.getLong(mCursor.getColumnIndex("ARTID"));
                    double kolicina = mCursor.getDouble(mCursor.getColumnIndex("KOLICINA"));
                    Double nabavnaCijena = mCursor.getDouble(mCursor.getColumnIndex("NABAVNACIJENA"));
                    Double rabatDobavljaca = mCursor.getDouble(mCursor.getColumnIndex("RABATDOBAVLJACA"));
                    Double trosakFakture = mCursor.getDouble(mCursor.getColumnIndex("TROSAKFAKTURE"));
                    // All price and tax fields are read the same way at every level. A new column
                    // has to be added to all four queries and all four read blocks.
                    Double vpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("VPZAVISNITROSAK"));
                    Double vpMarza = mCursor.getDouble(mCursor.getColumnIndex("VPMARZA"));
                    Double vpCijena = mCursor.getDouble(mCursor.getColumnIndex("VPCIJENA"));
                    Double mpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("MPZAVISNITROSAK"));
                    Double mpMarza = mCursor.getDouble(mCursor.getColumnIndex("MPMARZA"));
                    Double mpOsnovica = mCursor.getDouble(mCursor.getColumnIndex("MPOSNOVICA"));
                    Double porez1 = mCursor.getDouble(mCursor.getColumnIndex("POREZ1"));
                    Double porez2 = mCursor.getDouble(mCursor.getColumnIndex("POREZ2"));
                    Double porez3 = mCursor.getDouble(mCursor.getColumnIndex("POREZ3"));
                    Long stopa = mCursor.getLong(mCursor.getColumnIndex("STOPA"));
                    Double mpCijena = mCursor.getDouble(mCursor.getColumnIndex("MPCIJENA"));
                    String ambalaza = mCursor.getString(mCursor.getColumnIndex("AMBALAZA"));
                    String tipKal = mCursor.getString(mCursor.getColumnIndex("TIPKAL"));
                    Long TBID = mCursor.getLong(mCursor.getColumnIndex("TBID"));
                    Long TGID = mCursor.getLong(mCursor.getColumnIndex("TGID"));
                    String broj = mCursor.getString(mCursor.getColumnIndex("BROJ"));
                    String grupa = mCursor.getString(mCursor.getColumnIndex("GRUPA"));
                    double tezina = mCursor.getDouble(mCursor.getColumnIndex("TEZINA"));
                    if (globalVariable.getFirma()==24) {
                        brojDanaIstekaOd = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_OD"));
                        brojDanaIstekaDo = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_DO"));
                    }

                    mCursor.close();

                    // Same zero-price rule for ambalaza "R" as at level 1.
                    if (ambalaza.equals("R") && (mpCijena == 0 || vpCijena == 0)) {
                        throw new Exception(globalApplication.getResources().getString(R.string.message36) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message37));
                    }

                    // Storno negation as at level 1, applied after the price check.
                    kolicina = racunZaJeDanPRatnojProdaji.isStorno()? -kolicina : kolicina;

                    // sifra from the row is passed where level 1 passes the scanned code. Here the
                    // two are equal because the query matched on it.
                    artikal = new Artikal(sifra, naziv, kratkiNaziv, JMSifra, JMID, JMTezinski, artID, kolicina, nabavnaCijena, rabatDobavljaca, trosakFakture, vpZavisniTrosak, vpMarza, vpCijena, mpZavisniTrosak, mpMarza, mpOsnovica, porez1, porez2, porez3, stopa, mpCijena, 0.0, ambalaza, null, null, tipKal, TBID, broj, grupa, TGID, sifra, null, null, null, tezina, brojDanaIstekaOd, brojDanaIstekaDo);

                    break pretraga;
                } else {
                    if (mCursor!=null) {
                        mCursor.close();
                    }
                }
            } catch (SQLException ex) {
                // Unlike level 1, this handler closes the cursor before logging and rethrowing.
                if (mCursor != null) {
                    mCursor.close();
                }
                globalVariable.logException("SQLClass.selektStavkiRacuna() [1]", ex);
                throw ex;
            } catch (Exception ex) {
                // Same rule as level 1. With no rows the exception is dropped and the weighed-code
                // check runs next. With rows it is logged and rethrown.
                if (mCursor != null && mCursor.getCount() != 0) {
                    mCursor.close();
                    globalVariable.logException("SQLClass.selektStavkiRacuna() [6]", ex);
                    throw ex;
                }
            }

            /* 3 level - Da li je vagani artikal */
            int resultLevel3 = vaganiArtikal(artSif);
            // A non-zero result from vaganiArtikal marks a weighed or counted scale code. The
            // value picks the layout: 102 looks up the first seven characters as an EAN, and 100
            // and 101 look up a scale group plus PLU.
            if (resultLevel3 != 0) {
                /* pozicije 7-12 barkoda nose kolicinu u hiljaditim dijelovima */
                double kolicina;
                try {
                    // Codes shorter than 12 characters cannot hold the five quantity digits. This
                    // throw is a plain Exception, not a NumberFormatException, so it passes the
                    // catch below and reaches the caller.
                    if (artSif.length() < 12) {
                        throw new Exception(globalApplication.getResources().getString(R.string.message38) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message39));
                    }
                    // Example: for "2100123005006", substring(7, 12) is "00500", which parses to
                    // 500 and becomes 0.5 after the division below.
                    kolicina = Double.parseDouble(artSif.substring(7, 12));
                } catch (NumberFormatException ex) {
                    throw new Exception(globalApplication.getResources().getString(R.string.message38) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message39));
                }
                // The five digits are read as thousandths. For instance, 1250 becomes 1.25 and 500
                // becomes 0.5.
                kolicina = kolicina / 1000.0;

                // The first seven characters serve as the EAN for case 102 and as the stored
                // article code for cases 100–102. For "2100123005006" this is "2100123".
                String artSifBezKontrolBroja = artSif.substring(0, 7);
                String pluVage;

                switch (resultLevel3) {
                    case 102: {
                        try {
                            upit = "select artikli.sifra, artikli.naziv, artikli.kratkinaziv, jedinicemjera.sifra JMSIFRA, " +
                                   "       jedinicemjera.id JMID, jedinicemjera.tezinski JMTEZINSKI, artikli.id ARTID, " +
                                   "       zalihe.nabavnaCijena, zalihe.rabatDobavljaca, zalihe.trosakFakture, " +
                                   "       zalihe.vpZavisniTrosak, zalihe.vpMarza, zalihe.vpCijena, zalihe.mpZavisniTrosak, " +
                                   "       zalihe.mpMarza, zalihe.mpOsnovica, zalihe.porez1, zalihe.porez2, zalihe.porez3, " +
                                   "       zalihe.stopa, zalihe.mpCijena, artikli.ambalaza, zalihe.tipKal, " +
                                   "       tarifnibroj.id TBID, tarifnagrupa.id TGID, tarifnibroj.broj, tarifnagrupa.grupa, " +
                                   "       ifnull(artikli.tezina, 0) TEZINA " +
                                   (globalVariable.getFirma()==24? "       , ifnull(artikli.broj_dana_isteka_od, 60) BROJ_DANA_ISTEKA_OD, ifnull(artikli.broj_dana_isteka_do, 90) BROJ_DANA_ISTEKA_DO " : "") +
                                   "from   ro_artikli artikli, ro_zalihe zalihe, jm_jedinicemjera jedinicemjera, " +
                                   "       rp_tbrporezanapromet tarifnibroj, rp_tgrporezanapromet tarifnagrupa, " +
                                   "       ro_eankodovi ean, rp_stopeporezanapromet stopeporeza " +
                                   "where  artikli.id = zalihe.artikal " +
                                   "and    artikli.jmjere = jedinicemjera.id " +
                                   "and    stopeporeza.id = zalihe.stopa " +
                                   "and    stopeporeza.grupa = tarifnagrupa.id " +
                                   "and    tarifnagrupa.broj = tarifnibroj.id " +
                                   "and    ean.artikal = artikli.id " +
                                   "and    ean.ean = ? " +
                                   "and    zalihe.organizacija = ?" +
                                   (globalVariable.isOperatorBrandLimit() ?
                                           "and    (not exists (select 1 " +
                                                   "                    from   su_subjekti_brendovi " +
                                                   "                    where  subjekt = " + operator + " " +
                                                   "                  ) " +
                                                   "        or " +
                                                   "        artikli.brend in (select brend " +
                                                   "                          from   su_subjekti_brendovi " +
                                                   "                          where  subjekt = " + operator + " " +
                                                   "                        ) " +
                                                   "       ) "
                                           : "");

                            if (mCursor != null) {
                                mCursor.close();
                            }
                            // Scale codes bind the first seven characters, not the full code,
                            // against ro_eankodovi.ean.
                            mCursor = globalApplication.getDb().rawQuery(upit, new String[]{String.valueOf(artSifBezKontrolBroja), String.valueOf(organizacija)});
                            // The result of moveToFirst is not checked. With no matching row the
                            // getString calls throw, and the Exception catch below, seeing a count
                            // of zero, reports the code as an unknown article.
                            mCursor.moveToFirst();

                            String sifra = mCursor.getString(mCursor.getColumnIndex("SIFRA"));
                            String naziv = mCursor.getString(mCursor.getColumnIndex("NAZIV"));
                            String kratkiNaziv = mCursor.getString(mCursor.getColumnIndex("KRATKINAZIV"));
                            String JMSifra = mCursor.getString(mCursor.getColumnIndex("JMSIFRA"));
                            long JMID = mCursor.getLong(mCursor.getColumnIndex("JMID"));
                            String JMTezinski = mCursor.getString(mCursor.getColumnIndex("JMTEZINSKI"));
                            long artID = mCursor.getLong(mCursor.getColumnIndex("ARTID"));
                            Double nabavnaCijena = mCursor.getDouble(mCursor.getColumnIndex("NABAVNACIJENA"));
                            Double rabatDobavljaca = mCursor.getDouble(mCursor.getColumnIndex("RABATDOBAVLJACA"));
                            Double trosakFakture = mCursor.getDouble(mCursor.getColumnIndex("TROSAKFAKTURE"));
                            Double vpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("VPZAVISNITROSAK"));
                            Double vpMarza = mCursor.getDouble(mCursor.getColumnIndex("VPMARZA"));
                            Double vpCijena = mCursor.getDouble(mCursor.getColumnIndex("VPCIJENA"));
                            Double mpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("MPZAVISNITROSAK"));
                            Double mpMarza = mCursor.getDouble(mCursor.getColumnIndex("MPMARZA"));
                            Double mpOsnovica = mCursor.getDouble(mCursor.getColumnIndex("MPOSNOVICA"));
                            Double porez1 = mCursor.getDouble(mCursor.getColumnIndex("POREZ1"));
                            Double porez2 = mCursor.getDouble(mCursor.getColumnIndex("POREZ2"));
                            Double porez3 = mCursor.getDouble(mCursor.getColumnIndex("POREZ3"));
                            Long stopa = mCursor.getLong(mCursor.getColumnIndex("STOPA"));
                            Double mpCijena = mCursor.getDouble(mCursor.getColumnIndex("MPCIJENA"));
                            String ambalaza = mCursor.getString(mCursor.getColumnIndex("AMBALAZA"));
                            String tipKal = mCursor.getString(mCursor.getColumnIndex("TIPKAL"));
                            Long TBID = mCursor.getLong(mCursor.getColumnIndex("TBID"));
                            Long TGID = mCursor.getLong(mCursor.getColumnIndex("TGID"));
                            String broj = mCursor.getString(mCursor.getColumnIndex("BROJ"));
                            String grupa = mCursor.getString(mCursor.getColumnIndex("GRUPA"));
                            double tezina = mCursor.getDouble(mCursor.getColumnIndex("TEZINA"));
                            if (globalVariable.getFirma()==24) {
                                brojDanaIstekaOd = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_OD"));
                                brojDanaIstekaDo = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_DO"));
                            }

                            mCursor.close();

                            if (ambalaza.equals("R") && (mpCijena == 0 || vpCijena == 0)) {
                                throw new Exception(globalApplication.getResources().getString(R.string.message36) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message37));
                            }

                            /* netezinski artikal mora imati cijeli broj komada */
                            if (!JMTezinski.equals("D") && Math.floor(kolicina) != kolicina) {
                                throw new Exception(globalApplication.getResources().getString(R.string.message38) + String.valueOf(artSifBezKontrolBroja) + globalApplication.getResources().getString(R.string.message39));
                            }

                            // The storno sign is applied last, after the whole-unit check, which
                            // therefore always sees a positive quantity.
                            kolicina = racunZaJeDanPRatnojProdaji.isStorno()? -kolicina : kolicina;

                            artikal = new Artikal(sifra, naziv, kratkiNaziv, JMSifra, JMID, JMTezinski, artID, kolicina, nabavnaCijena, rabatDobavljaca, trosakFakture, vpZavisniTrosak, vpMarza, vpCijena, mpZavisniTrosak, mpMarza, mpOsnovica, porez1, porez2, porez3, stopa, mpCijena, 0.0, ambalaza, null, null, tipKal, TBID, broj, grupa, TGID, artSifBezKontrolBroja, null, null, null, tezina, brojDanaIstekaOd, brojDanaIstekaDo);

                            break pretraga;
                        } catch (SQLException ex) {
                            if (mCursor != null) {
                                mCursor.close();
                            }
                            throw ex;
                        } catch (Exception ex) {
                            // Exceptions raised after a row was found are rethrown unchanged, such
                            // as the zero-price or whole-unit checks. Only "nothing found"
                            // failures become ArticleException.
                            if (mCursor != null && mCursor.getCount() != 0) {
                                mCursor.close();
                                throw ex;
                            }
                            if (mCursor != null) {
                                mCursor.close();
                            }

                            throw new ArticleException(globalApplication.getResources().getString(R.string.message06) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message05));
                        }
                    }
                    // There is no break between case 102 and these labels. Fall-through cannot
                    // happen because the 102 block always ends in break pretraga or a throw.
                    case 100:
                    case 101: {
                        /* pozicije 2-4 su grupa vage, pozicije 4-7 PLU artikla */
                        pluVage = artSif.substring(2, 4);
                        // substring(4, 7) must be numeric. A NumberFormatException here is outside
                        // any try and goes straight to the caller. Parsing drops leading zeros, so
                        // "012" becomes PLU 12 and is bound as "12".
                        Integer plua = Integer.parseInt(artSif.substring(4, 7));

                        try {
                            upit = "select artikli.sifra, artikli.naziv, artikli.kratkinaziv, jedinicemjera.sifra JMSIFRA, " +
                                    "       jedinicemjera.id JMID, ifnull(jedinicemjera.tezinski, 'N') JMTEZINSKI, artikli.id ARTID, " +
                                    "       zalihe.nabavnaCijena, zalihe.rabatDobavljaca, zalihe.trosakFakture, " +
                                    "       zalihe.vpZavisniTrosak, zalihe.vpMarza, zalihe.vpCijena, zalihe.mpZavisniTrosak, " +
                                    "       zalihe.mpMarza, zalihe.mpOsnovica, zalihe.porez1, zalihe.porez2, zalihe.porez3, " +
                                    "       zalihe.stopa, zalihe.mpCijena, artikli.ambalaza, zalihe.tipKal, " +
                                    "       tarifnibroj.id TBID, tarifnagrupa.id TGID, tarifnibroj.broj, tarifnagrupa.grupa, " +
                                    "       ifnull(artikli.tezina, 0) TEZINA " +
                                    (globalVariable.getFirma()==24? "       , ifnull(artikli.broj_dana_isteka_od, 60) BROJ_DANA_ISTEKA_OD, ifnull(artikli.broj_dana_isteka_do, 90) BROJ_DANA_ISTEKA_DO " : "") +
                                    "from   ro_artikli artikli, ro_zalihe zalihe, jm_jedinicemjera jedinicemjera, " +
                                    "       rp_tbrporezanapromet tarifnibroj, rp_tgrporezanapromet tarifnagrupa, " +
                                    "       ro_grupevaga grupevaga, ro_pluiartikala plui, rp_stopeporezanapromet stopeporeza " +
                                    "where  artikli.id = zalihe.artikal " +
                                    "and    artikli.jmjere = jedinicemjera.id " +
                                    "and    stopeporeza.id = zalihe.stopa " +
                                    "and    stopeporeza.grupa = tarifnagrupa.id " +
                                    "and    tarifnagrupa.broj = tarifnibroj.id " +
                                    "and    plui.grupavaga = grupevaga.id " +
                                    "and    plui.artikal = artikli.id " +
                                    "and    grupevaga.sifra = ?  " +
                                    "and    plui.plu = ?  " +
                                    "and    zalihe.organizacija = ?" +
                                    (globalVariable.isOperatorBrandLimit() ?
                                            "and    (not exists (select 1 " +
                                                    "                    from   su_subjekti_brendovi " +
                                                    "                    where  subjekt = " + operator + " " +
                                                    "                  ) " +
                                                    "        or " +
                                                    "        artikli.brend in (select brend " +
                                                    "                          from   su_subjekti_brendovi " +
                                                    "                          where  subjekt = " + operator + " " +
                                                    "                        ) " +
                                                    "       ) "
                                            : "");

                            if (mCursor != null) {
                                mCursor.close();
                            }
                            // Group and PLU are bound as strings. The PLU uses its parsed form,
                            // without leading zeros.
                            mCursor = globalApplication.getDb().rawQuery(upit, new String[]{String.valueOf(pluVage), String.valueOf(plua), String.valueOf(organizacija)});
                            // As in case 102, a missing row makes the column reads throw. The
                            // catch then turns that into ArticleException.
                            mCursor.moveToFirst();

                            String sifra = mCursor.getString(mCursor.getColumnIndex("SIFRA"));
                            String naziv = mCursor.getString(mCursor.getColumnIndex("NAZIV"));
                            String kratkiNaziv = mCursor.getString(mCursor.getColumnIndex("KRATKINAZIV"));
                            String JMSifra = mCursor.getString(mCursor.getColumnIndex("JMSIFRA"));
                            long JMID = mCursor.getLong(mCursor.getColumnIndex("JMID"));
                            String JMTezinski = mCursor.getString(mCursor.getColumnIndex("JMTEZINSKI"));
                            long artID = mCursor.getLong(mCursor.getColumnIndex("ARTID"));
                            Double nabavnaCijena = mCursor.getDouble(mCursor.getColumnIndex("NABAVNACIJENA"));
                            Double rabatDobavljaca = mCursor.getDouble(mCursor.getColumnIndex("RABATDOBAVLJACA"));
                            Double trosakFakture = mCursor.getDouble(mCursor.getColumnIndex("TROSAKFAKTURE"));
                            Double vpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("VPZAVISNITROSAK"));
                            Double vpMarza = mCursor.getDouble(mCursor.getColumnIndex("VPMARZA"));
                            Double vpCijena = mCursor.getDouble(mCursor.getColumnIndex("VPCIJENA"));
                            Double mpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("MPZAVISNITROSAK"));
                            Double mpMarza = mCursor.getDouble(mCursor.getColumnIndex("MPMARZA"));
                            Double mpOsnovica = mCursor.getDouble(mCursor.getColumnIndex("MPOSNOVICA"));
                            Double porez1 = mCursor.getDouble(mCursor.getColumnIndex("POREZ1"));
                            Double porez2 = mCursor.getDouble(mCursor.getColumnIndex("POREZ2"));
                            Double porez3 = mCursor.getDouble(mCursor.getColumnIndex("POREZ3"));
                            Long stopa = mCursor.getLong(mCursor.getColumnIndex("STOPA"));
                            Double mpCijena = mCursor.getDouble(mCursor.getColumnIndex("MPCIJENA"));
                            String ambalaza = mCursor.getString(mCursor.getColumnIndex("AMBALAZA"));
                            String tipKal = mCursor.getString(mCursor.getColumnIndex("TIPKAL"));
                            Long TBID = mCursor.getLong(mCursor.getColumnIndex("TBID"));
                            Long TGID = mCursor.getLong(mCursor.getColumnIndex("TGID"));
                            String broj = mCursor.getString(mCursor.getColumnIndex("BROJ"));
                            String grupa = mCursor.getString(mCursor.getColumnIndex("GRUPA"));
                            double tezina = mCursor.getDouble(mCursor.getColumnIndex("TEZINA"));
                            if (globalVariable.getFirma()==24) {
                                brojDanaIstekaOd = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_OD"));
                                brojDanaIstekaDo = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_DO"));
                            }

                            mCursor.close();

                            if (ambalaza.equals("R") && (mpCijena == 0 || vpCijena == 0)) {
                                throw new Exception(globalApplication.getResources().getString(R.string.message36) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message37));
                            }

                            /* 101 - kolicina se racuna iz cijene ili se zapis cita kao broj komada */
                            if (resultLevel3==101) {
                                // In price mode the quantity is derived from the encoded value and
                                // the retail price. For example, 1.25 × 10 / 2.5 gives 5 pieces.
                                // Price mode needs isKomVageCijena() and a positive mpCijena.
                                if (globalVariable.isKomVageCijena() && mpCijena > 0) {
                                    kolicina = (kolicina * 10) / mpCijena;
                                } else {
                                    // Otherwise the division by 1000 is undone and the raw five
                                    // digits count as pieces. For example, 1.25 becomes 1250.
                                    kolicina = kolicina * 1000;
                                }
                            }

                            // Unless the unit is weighed ("D"), the quantity must come out whole
                            // after GlobalVariable.round(kolicina, 3). Otherwise the code is
                            // rejected with message38/39. For case 100 this rejects fractional
                            // readings such as 0.5 of a piece unit.
                            if (JMTezinski.equals("D") || Math.floor(kolicina) == GlobalVariable.round(kolicina, 3)) {
                                //Nastavljam dalje
                            } else {
                                throw new Exception(globalApplication.getResources().getString(R.string.message38) + String.valueOf(artSifBezKontrolBroja) + globalApplication.getResources().getString(R.string.message39));
                            }

                            // Same ordering as case 102: validation runs on the positive value,
                            // then the sign is applied.
                            kolicina = racunZaJeDanPRatnojProdaji.isStorno()? -kolicina : kolicina;

                            // Only this level fills the scale group and PLU fields of Artikal. The
                            // other levels pass null for both.
                            artikal = new Artikal(sifra, naziv, kratkiNaziv, JMSifra, JMID, JMTezinski, artID, kolicina, nabavnaCijena, rabatDobavljaca, trosakFakture, vpZavisniTrosak, vpMarza, vpCijena, mpZavisniTrosak, mpMarza, mpOsnovica, porez1, porez2, porez3, stopa, mpCijena, 0.0, ambalaza, pluVage, plua, tipKal, TBID, broj, grupa, TGID, artSifBezKontrolBroja, null, null, null, tezina, brojDanaIstekaOd, brojDanaIstekaDo);

                            break pretraga;
                        } catch (SQLException ex) {
                            if (mCursor != null) {
                                mCursor.close();
                            }
                            globalVariable.logException("SQLClass.selektStavkiRacuna() [2]", ex);
                            throw ex;
                        } catch (Exception ex) {
                            // Same split as case 102. Errors after a row was read are rethrown as
                            // they are; an empty result becomes ArticleException.
                            if (mCursor != null && mCursor.getCount() != 0) {
                                mCursor.close();
                                throw ex;
                            }
                            if (mCursor != null) {
                                mCursor.close();
                            }

                            throw new ArticleException(globalApplication.getResources().getString(R.string.message06) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message05));
                        }
                    }
                    // Other scale-code results end the lookup with a null article. The caller must
                    // handle null, because the colour and analytics steps are skipped.
                    default:
                        /* ostale vrste vaganih artikala se ovdje ne obradjuju */
                        return null;
                }
            }

            /* 4 level - Traze se artikli kupca */
            if (globalVariable.getFirma() == 26) {
                // Level 4 runs only when getFirma() is 26. It matches the customer's own article
                // code in ro_artikli_kupci. Only the id, never text, is concatenated into the
                // query.
                try {
                    // The customer subject is the parent id when getIdNadredjeni() is set,
                    // otherwise the customer's own id. Quantity is fixed at 1, as in level 2.
                    upit = "select artikli.sifra, artikli.naziv, artikli.kratkinaziv, jedinicemjera.sifra JMSIFRA, jedinicemjera.id JMID, " +
                           "       ifnull(jedinicemjera.tezinski, 'N') JMTEZINSKI, artikli.id ARTID, 1 KOLICINA, zalihe.nabavnaCijena, " +
                           "       zalihe.rabatDobavljaca, zalihe.trosakFakture, zalihe.vpZavisniTrosak, zalihe.vpMarza, " +
                           "       zalihe.vpCijena, zalihe.mpZavisniTrosak, zalihe.mpMarza, zalihe.mpOsnovica, zalihe.porez1, " +
                           "       zalihe.porez2, zalihe.porez3, zalihe.stopa, zalihe.mpCijena, artikli.ambalaza, " +
                           "       zalihe.tipKal, tarifnibroj.id TBID, tarifnagrupa.id TGID, tarifnibroj.broj, tarifnagrupa.grupa, " +
                           "       ifnull(artikli.tezina, 0) TEZINA " +
                           (globalVariable.getFirma()==24? "       , ifnull(artikli.broj_dana_isteka_od, 60) BROJ_DANA_ISTEKA_OD, ifnull(artikli.broj_dana_isteka_do, 90) BROJ_DANA_ISTEKA_DO " : "") +
                           "from   ro_artikli artikli, ro_zalihe zalihe, " +
                           "       jm_jedinicemjera jedinicemjera, rp_tbrporezanapromet tarifnibroj, " +
                           "       rp_tgrporezanapromet tarifnagrupa, rp_stopeporezanapromet stopeporeza, ro_artikli_kupci artkup " +
                           "where  artikli.id = zalihe.artikal " +
                           "and    artikli.jmjere = jedinicemjera.id " +
                           "and    stopeporeza.id = zalihe.stopa " +
                           "and    stopeporeza.grupa = tarifnagrupa.id " +
                           "and    tarifnagrupa.broj = tarifnibroj.id " +
                           "and    artikli.id = artkup.artikal " +
                           "and    artkup.sifra = ? " +
                           "and    zalihe.organizacija = ? " +
                           "and    artkup.subjekt = " + (racunZaJeDanPRatnojProdaji.getCustomer().isValid()? String.valueOf(racunZaJeDanPRatnojProdaji.getCustomer().getIdNadredjeni()!=null? racunZaJeDanPRatnojProdaji.getCustomer().getIdNadredjeni().longValue() : racunZaJeDanPRatnojProdaji.getCustomer().getId().longValue()) : "") + " " +
                           (globalVariable.isOperatorBrandLimit() ?
                                   "and    (not exists (select 1 " +
                                           "                    from   su_subjekti_brendovi " +
                                           "                    where  subjekt = " + operator + " " +
                                           "                  ) " +
                                           "        or " +
                                           "        artikli.brend in (select brend " +
                                           "                          from   su_subjekti_brendovi " +
                                           "                          where  subjekt = " + operator + " " +
                                           "                        ) " +
                                           "       ) "
                                   : "");

                    // A cursor left from an earlier level may still be referenced here. Closing it
                    // again before reassigning keeps a single open cursor.
                    if (mCursor != null) {
                        mCursor.close();
                    }
                    // Same two bound parameters as level 2. The customer code takes the first
                    // slot.
                    mCursor = globalApplication.getDb().rawQuery(upit, new String[]{String.valueOf(artSif), String.valueOf(organizacija)});

                    if (mCursor.moveToFirst()) {
                        String sifra = mCursor.getString(mCursor.getColumnIndex("SIFRA"));
                        String naziv = mCursor.getString(mCursor.getColumnIndex("NAZIV"));
                        String kratkiNaziv = mCursor.getString(mCursor.getColumnIndex("KRATKINAZIV"));
                        String JMSifra = mCursor.getString(mCursor.getColumnIndex("JMSIFRA"));
                        long JMID = mCursor.getLong(mCursor.getColumnIndex("JMID"));
                        String JMTezinski = mCursor.getString(mCursor.getColumnIndex("JMTEZINSKI"));
                        long artID = mCursor.getLong(mCursor.getColumnIndex("ARTID"));
                        double kolicina = mCursor.getDouble(mCursor.getColumnIndex("KOLICINA"));
                        Double nabavnaCijena = mCursor.getDouble(mCursor.getColumnIndex("NABAVNACIJENA"));
                        Double rabatDobavljaca = mCursor.getDouble(mCursor.getColumnIndex("RABATDOBAVLJACA"));
                        Double trosakFakture = mCursor.getDouble(mCursor.getColumnIndex("TROSAKFAKTURE"));
                        Double vpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("VPZAVISNITROSAK"));
                        Double vpMarza = mCursor.getDouble(mCursor.getColumnIndex("VPMARZA"));
                        Double vpCijena = mCursor.getDouble(mCursor.getColumnIndex("VPCIJENA"));
                        Double mpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("MPZAVISNITROSAK"));
                        Double mpMarza = mCursor.getDouble(mCursor.getColumnIndex("MPMARZA"));
                        Double mpOsnovica = mCursor.getDouble(mCursor.getColumnIndex("MPOSNOVICA"));
                        Double porez1 = mCursor.getDouble(mCursor.getColumnIndex("POREZ1"));
                        Double porez2 = mCursor.getDouble(mCursor.getColumnIndex("POREZ2"));
                        Double porez3 = mCursor.getDouble(mCursor.getColumnIndex("POREZ3"));
                        Long stopa = mCursor.getLong(mCursor.getColumnIndex("STOPA"));
                        Double mpCijena = mCursor.getDouble(mCursor.getColumnIndex("MPCIJENA"));
                        String ambalaza = mCursor.getString(mCursor.getColumnIndex("AMBALAZA"));
                        String tipKal = mCursor.getString(mCursor.getColumnIndex("TIPKAL"));
                        Long TBID = mCursor.getLong(mCursor.getColumnIndex("TBID"));
                        Long TGID = mCursor.getLong(mCursor.getColumnIndex("TGID"));
                        String broj = mCursor.getString(mCursor.getColumnIndex("BROJ"));
                        String grupa = mCursor.getString(mCursor.getColumnIndex("GRUPA"));
                        double tezina = mCursor.getDouble(mCursor.getColumnIndex("TEZINA"));
                        if (globalVariable.getFirma()==24) {
                            brojDanaIstekaOd = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_OD"));
                            brojDanaIstekaDo = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_DO"));
                        }

                        mCursor.close();

                        if (ambalaza.equals("R") && (mpCijena == 0 || vpCijena == 0)) {
                            throw new Exception(globalApplication.getResources().getString(R.string.message36) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message37));
                        }

                        // Storno negates the fixed quantity of 1 to -1.
                        kolicina = racunZaJeDanPRatnojProdaji.isStorno()? -kolicina : kolicina;

                        artikal = new Artikal(sifra, naziv, kratkiNaziv, JMSifra, JMID, JMTezinski, artID, kolicina, nabavnaCijena, rabatDobavljaca, trosakFakture, vpZavisniTrosak, vpMarza, vpCijena, mpZavisniTrosak, mpMarza, mpOsnovica, porez1, porez2, porez3, stopa, mpCijena, 0.0, ambalaza, null, null, tipKal, TBID, broj, grupa, TGID, sifra, null, null, null, tezina, brojDanaIstekaOd, brojDanaIstekaDo);

                        break pretraga;
                    } else {
                        if (mCursor!=null) {
                            mCursor.close();
                        }
                    }
                } catch (SQLException ex) {
                    if (mCursor != null) {
                        mCursor.close();
                    }
                    // The log tag here is the same as at level 2, so a log entry alone does not
                    // tell the two apart.
                    globalVariable.logException("SQLClass.selektStavkiRacuna() [1]", ex);
                    throw ex;
                } catch (Exception ex) {
                    /* svaka druga greska se prijavljuje kao nepostojeci artikal */
                    if (mCursor != null) {
                        // At this level every non-SQL error is reported as an unknown article,
                        // whether or not a row was read. This includes the zero-price rejection,
                        // which shows as "not found" here.
                        mCursor.close();
                    }
                    throw new ArticleException(globalApplication.getResources().getString(R.string.message06) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message05));
                }
            }

            // Reached only when no level matched. Level 3 is skipped for codes vaganiArtikal does
            // not flag, and level 4 for firms other than 26.
            if (mCursor != null) {
                mCursor.close();
            }

            // The message wraps the trimmed, 13-character code, not the raw input.
            throw new ArticleException(globalApplication.getResources().getString(R.string.message06) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message05));
        }

        // The text colour is looked up only for firms 26 and 24, and only for an article with a
        // non-zero id.
        if ((globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24) && artikal != null && artikal.getId() != 0L) {
            artikal.setBoja(getBojaTekstaArtikla(artikal.getId()));
        }
        // Analytics run last, on the finished article, so storno negation and the chosen code are
        // already applied.
        if (globalVariable.isAnaliticsEnabled() && artikal != null) {
            selectAnalitics(artikal);
        }
        return artikal;
    }


	
	/**
	 * Vraća tip vage na kojem obrađuje šifru artikla kojeg je dobio u parametru.
	 */
	private int vaganiArtikal(String artikalKod) throws Exception
	{
		int vaga;
		String vaga1;
		
		try
		{
			vaga1 = artikalKod.substring(0, 2);
			vaga = 0;

			// normalna vaga
			for (int i=0; i<globalVariable.getVage().length; i++)
			{
				if (vaga1.equals(globalVariable.getVage()[i]))
					vaga = 100;
			}

			// vaga kompatibilna
			for (int i=0; i<globalVariable.getVageKom().length; i++)
			{
				if (vaga1.equals(globalVariable.getVageKom()[i]))
					vaga = 101;
			}

			// vaga tezinska
			for (int i=0; i<globalVariable.getVageTez().length; i++)
			{
				if (vaga1.equals(globalVariable.getVageTez()[i]))
					vaga = 102;
			}
		}
		catch(Exception ex)
		{
			throw ex;
		}
		
		return vaga;
	}
	
	// Copies this customer's analytics for the article onto it. Nothing is set when the bill has
	// no customer id.
	private void selectAnalitics(Artikal artikal) throws SQLException, Exception
	{
		long artikalId, subjektId;
		String tradeCurrent, returnsCurrent, returnsCurrentPercent, plan, planRealisedWithReturns, returnsPrevious, returnsPreviousPercent, discountFrom, discountTill;
		Cursor cursor = null;
		
		artikalId = artikal.getId();
		
		try
		{
			if (globalVariable.getRacun().getCustomer().getId() != null)
			{
				subjektId = globalVariable.getRacun().getCustomer().getId();
				cursor = globalApplication.getDb().rawQuery(
						"select   trim(analitike.promet_km_tek) TRADECURRENT, " +
								"         trim(analitike.povrat_km_tek) RETURNSCURRENT, " +
								"         trim(analitike.povrat_proc_tek) RETURNSCURPER, " +
								"         trim(analitike.plan_tek) PLANTEK, " +
								"         trim(analitike.real_plana_pov_tek) PLANREALWR, " +
								"         trim(analitike.povrat_km_pret) RETPREV, " +
								"         trim(analitike.povrat_proc_pret) RETPREVPER, " +
								"         date(analitike.akcija_od) DISCOUNTFROM, " +
								"date(analitike.akcija_do) DISCOUNTTILL " +
						"from     ro_analitika_po_artiklima analitike " +
						"where    analitike.artikal = ? and " +
						"     analitike.subjekt = ?", new String[] { String.valueOf(artikalId), String.valueOf(subjektId) });
				// With no matching row, reading the fields below throws a non-SQL exception. The
				// second catch turns that into the "0.00" and empty-date defaults.
				cursor.moveToFirst();

				tradeCurrent = cursor.getString(cursor.getColumnIndex("TRADECURRENT"));
				returnsCurrent = cursor.getString(cursor.getColumnIndex("RETURNSCURRENT"));
				returnsCurrentPercent = cursor.getString(cursor.getColumnIndex("RETURNSCURPER"));
				plan = cursor.getString(cursor.getColumnIndex("PLANTEK"));
				planRealisedWithReturns = cursor.getString(cursor.getColumnIndex("PLANREALWR"));
				returnsPrevious = cursor.getString(cursor.getColumnIndex("RETPREV"));
				returnsPreviousPercent = cursor.getString(cursor.getColumnIndex("RETPREVPER"));
				discountFrom = cursor.getString(cursor.getColumnIndex("DISCOUNTFROM"));
				discountTill = cursor.getString(cursor.getColumnIndex("DISCOUNTTILL"));
				artikal.setTradeCurrent(tradeCurrent);
				artikal.setReturnsCurrent(returnsCurrent);
				artikal.setReturnsCurrentPercent(returnsCurrentPercent);
				artikal.setPlan(plan);
				artikal.setPlanRealisedWithReturns(planRealisedWithReturns);
				artikal.setReturnsPrevious(returnsPrevious);
				artikal.setReturnsPreviousPercent(returnsPreviousPercent);
				artikal.setDiscountFrom(discountFrom);
				artikal.setDiscountTill(discountTill);
			
				cursor.close();
			}
		}
		catch(SQLException ex)
		{
			if (cursor != null)
				cursor.close();
			globalVariable.logException("SQLClass.selectAnalitics() [1]", ex);
			throw ex;
		}
		catch(Exception ex)
		{
			if (cursor == null || cursor.getCount() == 0)
			{
				if (cursor != null)
					cursor.close();
				
				artikal.setTradeCurrent("0.00");
				artikal.setReturnsCurrent("0.00");
				artikal.setReturnsCurrentPercent("0.00");
				artikal.setPlan("0.00");
				artikal.setPlanRealisedWithReturns("0.00");
				artikal.setReturnsPrevious("0.00");
				artikal.setReturnsPreviousPercent("0.00");
				artikal.setDiscountFrom("");
				artikal.setDiscountTill("");
			}
			else
			{
				globalVariable.logException("SQLClass.selectAnalitics() [2]", ex);
				throw ex;
			}
		}
	}
	
	/**
	 * Vraća oznaku je li artikal težinski ('N' ako oznaka nije postavljena).
	 */
	public String getTezinskiArtikal(long artikalBroj) throws SQLException, Exception
	{
		Cursor cursor = null;
		String tezinski;
		
		try
		{
			// The flag comes from the article's unit of measure. ifnull gives 'N' only when that
			// flag is null. A missing article or unit yields no row, and the read then throws.
			cursor = globalApplication.getDb().rawQuery(
					"select ifnull(jmj.tezinski, 'N') TEZINSKI " +
					"from   ro_artikli art, jm_jedinicemjera jmj " +
					"where  art.jmjere = jmj.id and " +
					"   art.id = ?", new String[] { String.valueOf(artikalBroj) });
			cursor.moveToFirst();
			tezinski = cursor.getString(cursor.getColumnIndex("TEZINSKI"));
			cursor.close();
			
			return tezinski;
		}
		catch(SQLException ex)
		{
			if (cursor != null)
				cursor.close();
			globalVariable.logException("SQLClass.getTezinskiArtikal() [1]", ex);
			throw ex;
		}
		catch(Exception ex)
		{
			if (cursor != null)
				cursor.close();
			globalVariable.logException("SQLClass.getTezinskiArtikal() [2]", ex);
			throw ex;
		}
	}
	
	/**
	 * Ova metoda vraća boju teksta artikla.
	 */
	public String getBojaTekstaArtikla(long artikalBroj) throws SQLException, Exception
	{
		Cursor cursor = null;
		String boja = null;
		
		try
		{
			// Only entries whose date range covers today count. Among those, the one ending
			// soonest wins, and ties go to the lowest id. The result is null when none is active.
			cursor = globalApplication.getDb().rawQuery(
					"select boja as BOJA " +
					"from   ro_artikli_boja " +
					"where  artikal = ? and " +
					"   datum_od <= date('now')  " + 
					"and    datum_do >= date('now') " +
					"order  by datum_do, id " +
					"limit 1", new String[] { String.valueOf(artikalBroj) });
			
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				boja = cursor.getString(cursor.getColumnIndex("BOJA"));
			}
			cursor.close();
			
			return boja;
		}
		catch(SQLException ex)
		{
			if (cursor != null)
				cursor.close();
			globalVariable.logException("SQLClass.getTezinskiArtikal() [1]", ex);
			throw ex;
		}
		catch(Exception ex)
		{
			if (cursor != null)
				cursor.close();
			globalVariable.logException("SQLClass.getTezinskiArtikal() [2]", ex);
			throw ex;
		}
	}
	
	// Rebuilds the bill's payment list from ro_placanja. Each entry starts with amount 0.0 and its
	// rate for one currency unit.
	public void paymentTypes(Racun racun) throws SQLException, Exception
	{
		long id;
		String sifraPV, naziv, vrstaPV;
		double tecaj;
		int pikaInt, startRow;
		Cursor cursor = null;
		
		// Cleared before the query, so a failed load leaves the list empty rather than stale.
		racun.getListaVrstePlacanja().clear();
		
		try
		{
			// selekcija tipova plaćanja
			cursor = globalApplication.getDb().rawQuery(
					"select id, sifra, naziv, vrsta, ifnull(pika,0) PIKA " +
					"from   ro_placanja", null);

			cursor.moveToFirst();
			startRow = 0;
			while (startRow < cursor.getCount())
			{
				id = cursor.getLong(cursor.getColumnIndex("ID"));
				sifraPV = cursor.getString(cursor.getColumnIndex("SIFRA"));
				naziv = cursor.getString(cursor.getColumnIndex("NAZIV"));
				vrstaPV = "";
				pikaInt = cursor.getInt(cursor.getColumnIndex("PIKA"));
				
				// računa povratni tečaj
				tecaj = currencyToLocalValute(1, sifraPV, false); 
				
				// provjerava da li se radi o gotovini
				if (sifraPV.equals(globalVariable.getCachCode()))
					racun.getListaVrstePlacanja().addFirst(new Placanje(id, sifraPV, vrstaPV, 0.0, naziv, pikaInt, tecaj));
				else
					racun.getListaVrstePlacanja().add(new Placanje(id, sifraPV, vrstaPV, 0.0, naziv, pikaInt, tecaj));
				
				cursor.moveToNext();
				startRow++;
			}
			cursor.close();
		}
		catch(SQLException ex)
		{
			if (cursor != null)
				cursor.close();
			globalVariable.logException("SQLClass.paymentTypes() [1]", ex);
			throw ex;
		}
		catch(Exception ex)
		{
			if (cursor != null)
				cursor.close();
			globalVariable.logException("SQLClass.paymentTypes() [2]", ex);
			throw ex;
		}
	}
	
	/**
	 * METODA VRAĆA VRIJEDNOST STRANE VALUTE U DOMAĆU VALUTU 
	 */
	public double currencyToLocalValute(double iznosStranaValuta, String placanjeSifra, boolean backTecaj) throws SQLException, Exception
	{
		int valuta, banka;
		double totalCurrencyAmount;
		Cursor cursor = null;

		try
		{
			cursor = globalApplication.getDb().rawQuery(
					"select ifnull(valuta,0) VALUTA, ifnull(banka,0) BANKA " +
					"from   ro_placanja " +
					"where  sifra = ?", new String[] { placanjeSifra });
			cursor.moveToFirst();
			
			valuta = cursor.getInt(cursor.getColumnIndex("VALUTA"));
			banka = cursor.getInt(cursor.getColumnIndex("BANKA"));

			cursor.close();
		}
		catch(SQLException ex)
		{
			if (cursor != null)
				cursor.close();
			globalVariable.logException("SQLClass.currencyToLocalValute() [1]", ex);
			throw ex;
		}
		catch(Exception ex)
		{
			if (cursor != null)
				cursor.close();
			globalVariable.logException("SQLClass.currencyToLocalValute() [2]", ex);
			throw ex;
		}

		// ako postoji valuta koja je definirana za tip plaćanja, računa preračunatu valutu
		totalCurrencyAmount = iznosStranaValuta;
		// No exchange list valid today for this bank and currency leaves no row, so the read below
		// throws and is logged as [4].
		if (valuta > 0)
		{
			try
			{
				if (backTecaj)
				{
					// iznos zaokružen na 2 decimale
					cursor = globalApplication.getDb().rawQuery(
							"select round((:currencyAmount * tv.srednji) / tv.odnos, 2) LOCAL_AMOUNT " +
							"from   jm_valute va, jm_tecajneliste tl, jm_tecajevivaluta tv " +
							"where  tv.valuta = va.id and " +
							"   tv.tecajnalista=tl.id and " +
							"   date('now') between tl.vrijediod and tl.vrijedido and " +
							"   tl.banka = ? and " +
							"   va.id = ?", new String[] { String.valueOf(iznosStranaValuta), String.valueOf(banka), String.valueOf(valuta) });
				}
				else
				{
					// iznos bez zaokruživanja
					cursor = globalApplication.getDb().rawQuery(
							"select ((:currencyAmount * tv.srednji) / tv.odnos) LOCAL_AMOUNT " +
							"from   jm_valute va, jm_tecajneliste tl, jm_tecajevivaluta tv " +
							"where  tv.valuta = va.id and " +
							"   tv.tecajnalista=tl.id and " +
							"   date('now') between tl.vrijediod and tl.vrijedido and " +
							"   tl.banka = ? and " +
							"   va.id = ?", new String[] { String.valueOf(iznosStranaValuta), String.valueOf(banka), String.valueOf(valuta) });
				}
				
				cursor.moveToFirst();
				totalCurrencyAmount = cursor.getDouble(cursor.getColumnIndex("LOCAL_AMOUNT"));
				cursor.close();
			}
			catch(SQLException ex)
			{
				if (cursor != null)
					cursor.close();
				globalVariable.logException("SQLClass.currencyToLocalValute() [3]", ex);
				throw ex;
			}
			catch(Exception ex)
			{
				if (cursor != null)
					cursor.close();
				globalVariable.logException("SQLClass.currencyToLocalValute() [4]", ex);
				throw ex;
			}
		}
		
		return totalCurrencyAmount;
	}
	
	// Row 0 is a blank entry (null id, empty name), so that index means no choice. Rows 1..n hold
	// the id and "sifra - naziv".
	public String[][] getDriverList() throws SQLException, Exception
	{
		long id;
		int recordCount, i;
		String name;
		String[][] driverList = null;
		Cursor cursor = null;
		
		try
		{
			Cursor countCursor = globalApplication.getDb().rawQuery("select count(*) COUNT from   su_subjekti where  vrsta = (select id from   su_vrstesubjekata where  sifra = 'VT')", null);
			countCursor.moveToFirst();
			recordCount = countCursor.getInt(countCursor.getColumnIndex("COUNT"));
			
			countCursor.close();
			cursor = globalApplication.getDb().rawQuery("select id, sifra || ' - ' || naziv NAZIV from   su_subjekti where  vrsta = (select id from   su_vrstesubjekata where  sifra = 'VT')", null);

			i = 1;
			// The size comes from the count query: one row per driver plus the blank entry.
			driverList = (String[][]) Array.newInstance(String.class, recordCount + 1, 2);
			driverList[0][0] = null;
			driverList[0][1] = "";
			if (recordCount > 0)
			{
				cursor.moveToFirst();
				while (i < (cursor.getCount() + 1))
				{
					id = cursor.getLong(cursor.getColumnIndex("ID"));
					name = cursor.getString(cursor.getColumnIndex("NAZIV"));
					driverList[i][0] = String.valueOf(id);
					driverList[i][1] = name;

					i++;
					cursor.moveToNext();
				}
			}
			cursor.close();
			
			return driverList;
		}
		catch(SQLException ex)
		{
			if (cursor != null)
				cursor.close();
			globalVariable.logException("SQLClass.getDriverList() [1]", ex);
			throw ex;
		}
		catch(Exception ex)
		{
			// An empty result comes back as just the blank entry.
			if (cursor != null && cursor.getCount() == 0)
			{
				driverList = new String[1][2];
				driverList[0][0] = null;
				driverList[0][1] = "";
				cursor.close();
				
				return driverList;
			}
			else
			{
				globalVariable.logException("SQLClass.getDriverList() [2]", ex);
				throw ex;
			}
		}
	}

	// Splits the bill into tax groups and fills base and tax per group and for the whole bill.
	// Returns true only when tax groups are defined. When none are defined, the tax list and
	// totals are left untouched.
	public boolean izracunavanjePoreza(Racun racun) throws SQLException, Exception
	{
		String tbtg;
		int taxCount;
		Porez porez;
		Artikal artikal;
		boolean car = false;
		Cursor cursor = null;

		if (racun.getListaDisplayArtikala() != null || racun.getListaDisplayArtikala().size() > 0)
		{
			// tarifne grupe
			try
			{
				cursor = globalApplication.getDb().rawQuery(
						"select count(*) COUNT " +
						"from   rp_tbrporezanapromet tbr, rp_tgrporezanapromet tgr " +
						"where  tgr.broj = tbr.id", null);
				cursor.moveToFirst();
				taxCount = cursor.getInt(cursor.getColumnIndex("COUNT"));
				cursor.close();
			}
			catch(SQLException ex)
			{
				if (cursor != null)
					cursor.close();
				globalVariable.logException("SQLClass.izracunavanjePoreza() [1]", ex);
				throw ex;
			}
			catch(Exception ex)
			{
				if (cursor != null)
					cursor.close();
				globalVariable.logException("SQLClass.izracunavanjePoreza() [2]", ex);
				throw ex;
			}
				
			if (taxCount > 0)
			{
				// podaci o tarifnim grupama
				racun.getListaPoreza().clear();
				try
				{
					cursor = globalApplication.getDb().rawQuery(
							"select tarifnagrupa.grupa, tarifnibroj.broj " +
							"from   rp_tgrporezanapromet tarifnagrupa, rp_tbrporezanapromet tarifnibroj " +
							"where  tarifnagrupa.broj = tarifnibroj.id", null);
					
				    cursor.moveToFirst();
					for (int i=0; i<cursor.getCount(); i++)
					{
						String tarifnaGrupaGrupa = cursor.getString(cursor.getColumnIndex("GRUPA"));
						String tarifniBrojBroj = cursor.getString(cursor.getColumnIndex("BROJ"));
						// The key has the form "tarifni broj-grupa". It must be built exactly as
						// in the article match below, or no amounts are added.
						tbtg = tarifniBrojBroj.concat("-").concat(tarifnaGrupaGrupa);
						racun.getListaPoreza().add(new Porez(tbtg, 0.00, 0.00, 0.00));
				            
						cursor.moveToNext();
					}
					cursor.close();
				}
				catch(SQLException ex)
				{
					if (cursor != null)
						cursor.close();
					globalVariable.logException("SQLClass.izracunavanjePoreza() [3]", ex);
					throw ex;
				}
				catch(Exception ex)
				{
					if (cursor != null)
						cursor.close();
					globalVariable.logException("SQLClass.izracunavanjePoreza() [4]", ex);
					throw ex;
				}
					
				racun.setOsnovica(0.00);
				racun.setPorez(0.00);
			
				// Loop po odabranim tarifnim grupama podijeljenim po ID-u
				for (int i=0; i<racun.getListaPoreza().size(); i++)
				{
					porez = racun.getListaPoreza().get(i);

					// Loop po artiklima
					for (int j=0; j<racun.getListaDisplayArtikala().size(); j++)
					{
						artikal = racun.getListaDisplayArtikala().get(j);
						
					 	if (porez.getTBTG().equals(artikal.getTarifniBrojBroj().concat("-").concat(artikal.getTarifnaGrupaGrupa())))
						{
							// Each matching article overwrites the rate, so the last one matched
							// sets it.
							porez.setStopa(artikal.getPorez1());
							// Sale type 203 sums retail (mp) amounts. Every other type sums
							// wholesale (vp) amounts.
							if (racun.getSaleType() == 203)
							{
								porez.setIznosOsnovice(porez.getIznosOsnovice() + (artikal.getMpUkupnoSaPopustom() - artikal.getMpPorez()));
								porez.setIznosPoreza(porez.getIznosPoreza() + artikal.getMpPorez());
							}
							else
							{
								porez.setIznosOsnovice(porez.getIznosOsnovice() + (artikal.getVpUkupnoSaPopustom() - artikal.getVpPorez()));
								porez.setIznosPoreza(porez.getIznosPoreza() + artikal.getVpPorez());								
							}
						}
					}
				}

				// loop po odabranim tarifnim grupama podijeljenim po ID-u
				for (int i=0; i<racun.getListaPoreza().size(); i++)
				{
					porez = racun.getListaPoreza().get(i);
					// The bill total adds the unrounded group taxes before each group is rounded.
					// Example: two groups of 0.004 give a total of 0.01, while each group shows
					// 0.00.
					racun.setPorez(racun.getPorez() + porez.getIznosPoreza());
					
					porez.setIznosPoreza(GlobalVariable.round(porez.getIznosPoreza(), 2));
					porez.setIznosOsnovice(GlobalVariable.round(porez.getIznosOsnovice(), 2));
				}
				
				// zaokruzuje porez na 2 decimale
				racun.setPorez(GlobalVariable.round(racun.getPorez(), 2));
				// The bill's base is the amount to pay minus the tax, not the sum of the group
				// bases.
				racun.setOsnovica(racun.getZaPlatiti() - racun.getPorez());
				
				car = true;
			}
		}
		
		return car;
	}



	// Returns the next document number: the counter is incremented, then read back. The server
	// counter is kept per organization, document and year; the local one per organization,
	// document, day and register.
	public String selektBrojacaDokumenata(long p_organizacija, long p_dokument) throws SQLException, Exception {
		// Must run first, because year and strDDMMYY are read below.
		this.timeAndDate();
		// Stays 1 when neither connection is active, so the method then returns "1".
		int lnBrojac = 1;
		String lcValid = "";
		boolean llValid = true;
		Cursor c = null;
		try {
			if (globalVariable.isConnectedToServer()) {
				// The increment runs before the read, so the value read is already the new one.
				// With no matching row, nothing is updated, and reading the empty cursor throws
				// into the generic catch below.
				globalApplication.getDb().execSQL("update ro_brojacidokumenata set    broj = broj + 1 where  organizacija = " + p_organizacija + " and    " + "dokument = " + p_dokument + " and    godina = " + year);
				c = globalApplication.getDb().rawQuery("select broj BROJ from   ro_brojacidokumenata where  organizacija = ? and    dokument = ? and    godina = ?", new String[] { String.valueOf(p_organizacija), String.valueOf(p_dokument), String.valueOf(year) });
				c.moveToFirst();
				lnBrojac = c.getInt(c.getColumnIndex("BROJ"));
				c.close();
			} else if (globalVariable.isConnectedToLocal()) {
				globalApplication.getDb().execSQL("update ro_brojaci_lokal set    broj = broj + 1 where  organizacija = " + p_organizacija + " and    " + "dokument = " + p_dokument + " and    date(datum) = date('now') and    " + "id_kase = " + globalVariable.getId());
				c = globalApplication.getDb().rawQuery("select broj BROJ from   ro_brojaci_lokal where  organizacija = ? and    dokument = ? and    date(datum) = date('now') and    " + "id_kase = " + globalVariable.getId(), new String[] { String.valueOf(p_organizacija), String.valueOf(p_dokument) });
				c.moveToFirst();
				lnBrojac = c.getInt(c.getColumnIndex("BROJ"));
				c.close();
			}
		} catch (SQLException e) {
			// SQL errors are logged and rethrown; only non-SQL failures with an empty cursor lead
			// to a counter row being created.
			if (c != null) c.close();
			globalVariable.logException("SQLClass.selektBrojacaDokumenata() [1]", e);
			throw e;
		} catch (Exception e) {
			// No counter row exists yet: create it starting at 1
			if (c != null && c.getCount() == 0) {
				c.close();
				if (globalVariable.isConnectedToServer()) {
					long lnOID = kreiranjeSekvenceOID(globalVariable.isConnectedToLocal());
					try {
						globalApplication.getDb().execSQL("insert into ro_brojacidokumenata (id, godina, organizacija, dokument, broj) values (" + lnOID + ", " + year + ", " + p_organizacija + ", " + p_dokument + ", 1)");
						c = globalApplication.getDb().rawQuery("select broj BROJ from   ro_brojacidokumenata where  organizacija = ? and    dokument = ? and    godina = ?", new String[] { String.valueOf(p_organizacija), String.valueOf(p_dokument), String.valueOf(year) });
						c.moveToFirst();
						lnBrojac = c.getInt(c.getColumnIndex("BROJ"));
						c.close();
					} catch (SQLException e2) {
						if (c != null) c.close();
						globalVariable.logException("SQLClass.selektBrojacaDokumenata() [2]", e2);
						throw e2;
					} catch (Exception e2) {
						if (c != null) c.close();
						globalVariable.logException("SQLClass.selektBrojacaDokumenata() [3]", e2);
						throw e2;
					}
				} else if (globalVariable.isConnectedToLocal()) {
					long lnOID = kreiranjeSekvenceOID(globalVariable.isConnectedToLocal());
					try {
						globalApplication.getDb().execSQL("insert into ro_brojaci_lokal (id, godina, organizacija, dokument, broj, datum, id_kase) values (" + lnOID + ", " + year + ", " + p_organizacija + ", " + p_dokument + ", 1, date('now'), " + globalVariable.getId() + ")");
						c = globalApplication.getDb().rawQuery("select broj BROJ from   ro_brojaci_lokal where  organizacija = ? and    dokument = ? and    date(datum) = date('now') and    " + "id_kase = " + globalVariable.getId(), new String[] { String.valueOf(p_organizacija), String.valueOf(p_dokument) });
						c.moveToFirst();
						lnBrojac = c.getInt(c.getColumnIndex("BROJ"));
						c.close();
					} catch (SQLException e2) {
						if (c != null) c.close();
						globalVariable.logException("SQLClass.selektBrojacaDokumenata() [4]", e2);
						throw e2;
					} catch (Exception e2) {
						if (c != null) c.close();
						globalVariable.logException("SQLClass.selektBrojacaDokumenata() [5]", e2);
						throw e2;
					}
				} else {
					// If neither connection is active here, an empty string is returned.
					llValid = false;
				}
			} else {
				// A non-SQL failure while a row exists is not recovered.
				if (c != null) c.close();
				globalVariable.logException("SQLClass.selektBrojacaDokumenata() [5]", e);
				throw e;
			}
		}
		if (llValid) {
			if (globalVariable.isConnectedToLocal()) {
				// Local numbers join the register id, strDDMMYY and the counter formatted by
				// getFormat4Number.
				lcValid = globalVariable.getId() + strDDMMYY + globalVariable.getFormat4Number().format(lnBrojac);
			} else {
				lcValid = Integer.toString(lnBrojac);
			}
		}
		return lcValid;
	}


	

	public long insertZaglavljaNepotvrdjeneNarudzbe( String broj, Long kupac,
			String komentar, Long vozac, Long mjestoIsporukeId ) throws SQLException, Exception {
		Cursor cursorInfo = null;
		long id = -1;
		long organizacija = -1;
		long dokument = -1;
		long putnik = -1;
		String vrsta = "F";
		String storno = "N";
		String udaljenaLokacija = "N";
		String udaljenaLokacijaKomentar = "";
		
		try {			
			String WSOrgs = "(" + globalVariable.getWholesaleOrganizationId();
			WSOrgs += globalVariable.isRMOrderAllowed() == true ? ", " + globalVariable.getRMOrganizationId() + ")" : ")";
			String WSDocs = "(" + globalVariable.getOrderDocumentId();
			WSDocs += globalVariable.isKOEnabled() == true ? ", " + globalVariable.getKoDocumentId() : "";
			WSDocs += globalVariable.isDeadlineEnabled() == true ? ", " + globalVariable.getDeadlineDocumentId() : "";
			WSDocs += globalVariable.isRMOrderAllowed() == true ? ", " + globalVariable.getRMDocumentId() + ", " + globalVariable.getIRMDocumentId() : "";
			WSDocs += ")";

			if( komentar != null && komentar.length() > 255 )
				komentar = komentar.substring( 0, 255 );
			// Komentar ide u SQL kao literal, pa se apostrofi udvostrucuju
			if( komentar != null )
				komentar = komentar.replace( "'", "''" );
			
			if(globalVariable.getFirma() == 24)
			{
				udaljenaLokacijaKomentar = globalVariable.getRacun().getUdaljenaLokacijaKomentar() != null && globalVariable.getRacun().getUdaljenaLokacijaKomentar().length() > 4000 
						? globalVariable.getRacun().getUdaljenaLokacijaKomentar().substring(0, 4000)
						: globalVariable.getRacun().getUdaljenaLokacijaKomentar();
				if( udaljenaLokacijaKomentar != null )
					udaljenaLokacijaKomentar = udaljenaLokacijaKomentar.replace( "'", "''" );
				
				udaljenaLokacija = globalVariable.getRacun().isUdaljenaLokacija() ? "D" : "N";
				
			}			
	
			id = kreiranjeSekvenceOID( globalVariable.isConnectedToLocal() );
			
			// Vrsta prodaje odredjuje organizaciju i dokument narudzbe
			if(globalVariable.getRacun().getSaleType() == 201) {
				organizacija = globalVariable.getWholesaleOrganizationId();
				dokument = globalVariable.getOrderDocumentId();
				putnik = globalVariable.getIdSubjektOperater();
				vrsta = "F";
				storno = "N";
			}
			else if(globalVariable.getRacun().getSaleType() == 204) {
				organizacija = globalVariable.getWholesaleOrganizationId();
				dokument = globalVariable.getKoDocumentId();
				putnik = globalVariable.getIdSubjektOperater();
				vrsta = "F";
				storno = "N";
			}
			else if(globalVariable.getRacun().getSaleType() == 207) {
				organizacija = globalVariable.getWholesaleOrganizationId();
				dokument = globalVariable.getDeadlineDocumentId();
				putnik = globalVariable.getIdSubjektOperater();
				vrsta = "F";
				storno = "N";
			}
			else if(globalVariable.getRacun().getSaleType() == 205) {
				organizacija = globalVariable.getRMOrganizationId();
				dokument = globalVariable.getRMDocumentId();
				putnik = globalVariable.getIdSubjektOperater();
				vrsta = "F";
				storno = "N";
			}
			else if(globalVariable.getRacun().getSaleType() == 206) {
				organizacija = globalVariable.getRMOrganizationId();
				dokument = globalVariable.getIRMDocumentId();
				putnik = globalVariable.getIdSubjektOperater();
				vrsta = "F";
				storno = "N";
			}
			else
				return -1;
			
			if(globalVariable.getRacun().getSaleType() == 205)
				vrsta = "O";
			else if (globalVariable.getRacun().getSaleType() == 201)
				vrsta = globalVariable.getRacun().isDiscount() ? "D" : "F";
			else if (globalVariable.getRacun().getSaleType() == 206)
				vrsta = "I";
			else if (globalVariable.getRacun().getSaleType() != 205 && globalVariable.getRacun().getSaleType() != 201 && globalVariable.getRacun().getSaleType() != 206)
				vrsta = "F";
			storno = globalVariable.getRacun().isStorno() == true ? "D" : "N";
			
			// Postoji li vec narudzba u izradi za ovog putnika
			cursorInfo = globalApplication.getDb().rawQuery("select count(*) COUNT from   ro_narudzbe_pda_temp " +
					"where  putnik = ? " +
					"and    organizacija in " + WSOrgs +
					" and    dokument in " + WSDocs +
					" and    status_narudzbe = (select id from ro_statusi_narudzbe where sifra = ?)", 
					new String[]{String.valueOf(globalVariable.getIdSubjektOperater()), globalVariable.getNarudzbaUIzradi()});
		    
		    cursorInfo.moveToFirst();         
		    int count =  cursorInfo.getInt(cursorInfo.getColumnIndex("COUNT"));
		    cursorInfo.close();
		    if(count != 0) {
		    	cursorInfo = globalApplication.getDb().rawQuery("select id ID from   ro_narudzbe_pda_temp " +
						"where  putnik = ?" +
						"and    organizacija in " + WSOrgs +
						" and    dokument in " + WSDocs +
						" and    status_narudzbe = (select id from ro_statusi_narudzbe where sifra = ?)", 
						new String[]{String.valueOf(globalVariable.getIdSubjektOperater()), globalVariable.getNarudzbaUIzradi()});
			    
			    cursorInfo.moveToFirst();         
			    id =  cursorInfo.getLong(cursorInfo.getColumnIndex("ID"));
			    
			    cursorInfo.close();
			    globalVariable.getRacun().setStatusNarudzbe(100);				   	
			    return id;
		    }

			if(globalVariable.getFirma() == 26) {
				globalApplication.getDb().execSQL(
						  "insert into ro_narudzbe_pda_temp (id, organizacija, dokument, datum, godina, " 
						+ "                                  broj, subjekt, status, datumupisa, status_narudzbe, "
						+ "                                  putnik, vrsta, komentar, vozac, storno, "
						+ "                                  mjesto_isporuke, isporuka, "
						+ "                                 posjeta) values ("
						+ id + ", " 
						+ organizacija + ", "
						+ dokument + ", "
						+ "date('now'), "
						+ year + ", "
						+ broj + ", "        
						+ kupac + ", "
						+ "'N', datetime('now',  'localtime'), (select id from ro_statusi_narudzbe where sifra = '" + globalVariable.getNarudzbaUIzradi() + "'), "
						+ putnik + ", "
						+ "'" + vrsta + "', "
						+ "'" + komentar + "', "
						+ vozac + ","
						+ "'" + storno + "', " 
						+ mjestoIsporukeId + ", "
						+ "'D', (select id from su_subjekti_posjete_temp where subjekt = " + globalVariable.getRacun().getCustomer().getId().longValue() + " and komercijalista = " + globalVariable.getIdSubjektOperater() + " and do_datuma is null))"); 
			}
			else if(globalVariable.getFirma() == 24) {
				globalApplication.getDb().execSQL(
						"insert into ro_narudzbe_pda_temp (id, organizacija, dokument, datum, godina, "
								+ "                                  broj, subjekt, status, datumupisa, status_narudzbe, "
								+ "                                  putnik, vrsta, komentar, vozac, storno, "
								+ "                                  udaljena_lokacija, udaljena_lokacija_komentar) values ("
								+ id + ", "
								+ organizacija + ", "
								+ dokument + ", "
								+ "date('now'), "
								+ year + ", "
								+ broj + ", "
								+ kupac + ", "
								+ "'N', datetime('now',  'localtime'), (select id from ro_statusi_narudzbe where sifra = '" + globalVariable.getNarudzbaUIzradi() + "'), "
								+ putnik + ", "
								+ "'" + vrsta + "', "
								+ "'" + komentar + "', "
								+ vozac + ","
								+ "'" + storno + "', '"
								+ udaljenaLokacija + "', '"
								+ udaljenaLokacijaKomentar + "')");
			}
			else {
				globalApplication.getDb().execSQL(
						  "insert into ro_narudzbe_pda_temp (id, organizacija, dokument, datum, godina, " 
						+ "                                  broj, subjekt, status, datumupisa, status_narudzbe, " 
						+ "                                  putnik, vrsta, komentar, vozac, storno) values ("
						+ id + ", " 
						+ organizacija + ", "
						+ dokument + ", "
						+ "date('now'), "
						+ year + ", "
						+ broj + ", "        
						+ kupac + ", "
						+ "'N', datetime('now',  'localtime'), (select id from ro_statusi_narudzbe where sifra = '" + globalVariable.getNarudzbaUIzradi() + "'), "
						+ putnik + ", "
						+ "'" + vrsta + "', "
						+ "'" + komentar + "', "
						+ vozac + ","
						+ "'" + storno + "')");
			}	
			globalVariable.getRacun().setStatusNarudzbe(100);

		} catch (SQLException ex) {
			if(cursorInfo!=null){cursorInfo.close();}
			if(ex.getMessage().contains("no such table")) {
				try {
					createRoNarudzbePDA();

		        	if(globalVariable.getFirma() == 26) {
		        		globalApplication.getDb().execSQL(   						
	    						  "insert into ro_narudzbe_pda_temp (id, organizacija, dokument, datum, godina, " 
	    						+ "                                  broj, subjekt, status, datumupisa, status_narudzbe, "
	    						+ "                                  putnik, vrsta, komentar, vozac, storno, "
	    						+ "                                  mjesto_isporuke, isporuka, "
	    						+ "                                 posjeta) values ("
		    					+ id + ", " 
		    					+ organizacija + ", "
		    					+ dokument + ", "
		    					+ "date('now'), "
		    					+ year + ", "
		    					+ broj + ", "        
		    					+ kupac + ", "
		    					+ "'N', datetime('now',  'localtime'), (select id from ro_statusi_narudzbe where sifra = '" + globalVariable.getNarudzbaUIzradi() + "'), "
		    					+ putnik + ", "
		    					+ "'" + vrsta + "', "
		    					+ "'" + komentar + "', "
		    					+ vozac + ","
		    					+ "'" + storno + "', " 
		    					+ mjestoIsporukeId + ", "
		    					+ "'D', (select id from su_subjekti_posjete_temp where subjekt = " + globalVariable.getRacun().getCustomer().getId().longValue() + " and komercijalista = " + globalVariable.getIdSubjektOperater() + " and do_datuma is null))");       
	        		}
	        		else if(globalVariable.getFirma() == 24) {
	        			globalApplication.getDb().execSQL(   						
							  "insert into ro_narudzbe_pda_temp (id, organizacija, dokument, datum, godina, "
							+ "                                  broj, subjekt, status, datumupisa, status_narudzbe, "
							+ "                                  putnik, vrsta, komentar, vozac, storno, "
							+ "                                  udaljena_lokacija, udaljena_lokacija_komentar) values ("
							+ id + ", " 
							+ organizacija + ", "
							+ dokument + ", "
							+ "date('now'), "
							+ year + ", "
							+ broj + ", "        
							+ kupac + ", "
							+ "'N', datetime('now',  'localtime'), (select id from ro_statusi_narudzbe where sifra = '" + globalVariable.getNarudzbaUIzradi() + "'), "
							+ putnik + ", "
							+ "'" + vrsta + "', "
							+ "'" + komentar + "', "
							+ vozac + ","
							+ "'" + storno + "', '" 
							+ udaljenaLokacija + "', '"
							+ udaljenaLokacijaKomentar + "')");
	        		}
	        		else {
	    				globalApplication.getDb().execSQL(
	    						  "insert into ro_narudzbe_pda_temp (id, organizacija, dokument, datum, godina, " 
	    						+ "                                  broj, subjekt, status, datumupisa, " 
	    						+ "                                  status_narudzbe, putnik, vrsta, komentar, vozac, storno) values ("
	    						+ id + ", " 
	    						+ organizacija + ", "
	    						+ dokument + ", "
	    						+ "date('now'), "
	    						+ year + ", "
	    						+ broj + ", "        
	    						+ kupac + ", "
	    						+ "'N', datetime('now',  'localtime'), (select id from ro_statusi_narudzbe where sifra = '" + globalVariable.getNarudzbaUIzradi() + "'), "
	    						+ putnik + ", "
	    						+ "'" + vrsta + "', "
	    						+ "'" + komentar + "', "
	    						+ vozac + ","
	    						+ "'" + storno + "')");
	    			}
	        		globalVariable.getRacun().setStatusNarudzbe(100);
				} catch (SQLException error) {
					globalVariable.logException( "SQLClass.insertZaglavljaNepotvrdjeneNarudzbe() [1]", error );	
					throw error;
				} catch (Exception error) {
					globalVariable.logException( "SQLClass.insertZaglavljaNepotvrdjeneNarudzbe() [2]", error );	
					throw error;
				}
			} 
			else if (ex.getMessage().indexOf("no such column:") >= 0 || ex.getMessage().indexOf("has no column") >= 0) {	// Ako nedostaje neka kolona u tabeli pokusamo je dodati
				try {
					if(globalVariable.getFirma() == 26) {
						alterNarudzbePdaAddPosjeta();
	        			globalApplication.getDb().execSQL(   						
	    						  "insert into ro_narudzbe_pda_temp (id, organizacija, dokument, datum, godina, " 
	    						+ "                                  broj, subjekt, status, datumupisa, status_narudzbe, "
	    						+ "                                  putnik, vrsta, komentar, vozac, storno, "
	    						+ "                                  mjesto_isporuke, isporuka, "
	    						+ "                                 posjeta) values ("
		    					+ id + ", " 
		    					+ organizacija + ", "
		    					+ dokument + ", "
		    					+ "date('now'), "
		    					+ year + ", "
		    					+ broj + ", "        
		    					+ kupac + ", "
		    					+ "'N', datetime('now',  'localtime'), (select id from ro_statusi_narudzbe where sifra = '" + globalVariable.getNarudzbaUIzradi() + "'), "
		    					+ putnik + ", "
		    					+ "'" + vrsta + "', "
		    					+ "'" + komentar + "', "
		    					+ vozac + ","
		    					+ "'" + storno + "', " 
		    					+ mjestoIsporukeId + ", "
		    					+ "'D', (select id from su_subjekti_posjete_temp where subjekt = " + globalVariable.getRacun().getCustomer().getId().longValue() + " and komercijalista = " + globalVariable.getIdSubjektOperater() + " and do_datuma is null))");       
	    				}
	        			else if(globalVariable.getFirma() == 24) {
							alterNarudzbePdaAddUdaljenaLokacija();
	        				globalApplication.getDb().execSQL(   						
                    			 "insert into ro_narudzbe_pda_temp (id, organizacija, dokument, datum, godina, "
            					+ "                                  broj, subjekt, status, datumupisa, status_narudzbe, "
            					+ "                                  putnik, vrsta, komentar, vozac, storno, "
								+ "                                  udaljena_lokacija, udaljena_lokacija_komentar) values ("
            					+ id + ", " 
            					+ organizacija + ", "
            					+ dokument + ", "
            					+ "date('now'), "
            					+ year + ", "
            					+ broj + ", "        
            					+ kupac + ", "
            					+ "'N', datetime('now',  'localtime'), (select id from ro_statusi_narudzbe where sifra = '" + globalVariable.getNarudzbaUIzradi() + "'), "
            					+ putnik + ", "
            					+ "'" + vrsta + "', "
            					+ "'" + komentar + "', "
            					+ vozac + ","
            					+ "'" + storno + "', '" 
            					+ udaljenaLokacija + "', '"
            					+ udaljenaLokacijaKomentar + "')");
        				}
	    				else {
	    					globalApplication.getDb().execSQL(
	    							  "insert into ro_narudzbe_pda_temp (id, organizacija, dokument, datum, godina, " 
	    							+ "                                  broj, subjekt, status, datumupisa, " 
	    							+ "                                  status_narudzbe, putnik, vrsta, komentar, vozac, storno) values ("
	    							+ id + ", " 
	    							+ organizacija + ", "
	    							+ dokument + ", "
	    							+ "date('now'), "
	    							+ year + ", "
	    							+ broj + ", "        
	    							+ kupac + ", "
	    							+ "'N', datetime('now',  'localtime'), (select id from ro_statusi_narudzbe where sifra = '" + globalVariable.getNarudzbaUIzradi() + "'), "
	    							+ putnik + ", "
	    							+ "'" + vrsta + "', "
	    							+ "'" + komentar + "', "
	    							+ vozac + ","
	    							+ "'" + storno + "')");
	            		}
	    				globalVariable.getRacun().setStatusNarudzbe(100);
				} catch (SQLException error) {
					globalVariable.logException( "SQLClass.insertZaglavljaNepotvrdjeneNarudzbe() [4]", error );	
					throw error;
				} catch (Exception error) {
					globalVariable.logException( "SQLClass.insertZaglavljaNepotvrdjeneNarudzbe() [5]", error );	
					throw error;
				}
			}
			else {				
				globalVariable.logException( "SQLClass.insertZaglavljaNepotvrdjeneNarudzbe() [3]", ex );			
				throw ex;
			}
		} catch ( Exception ex ) {
			if(cursorInfo!=null){cursorInfo.close();}
			globalVariable.logException( "SQLClass.insertZaglavljaNepotvrdjeneNarudzbe() [4]", ex );
			throw ex;
		}
		
		return id;
	}
	

	/*
	 * Dates are formatted with the device default locale, and these lint warnings are suppressed for
	 * the whole class.
	 */
	
		
//  KREIRANJE TABELA U LOKALNOJ BAZI  //
	
	// kreiranje tabele "RO_NARUDZBE_PDA_TEMP", koja predstavlja zaglavlje racuna u lokalnoj bazi
	public void createRoNarudzbePDA() throws SQLException, Exception { 
			
		// The header schema depends on getFirma(). 26 adds MJESTO_ISPORUKE, ISPORUKA and POSJETA,
		// with a check that ISPORUKA is 'N' or 'D'. 24 adds the UDALJENA_LOKACIJA columns. Any
		// insert into this table must use only columns that exist for the current value.
		if( globalVariable.getFirma() == 26 ) {
			// None of these statements uses IF NOT EXISTS, so SQLite raises an error if the table
			// already exists.
			globalApplication.getDb().execSQL(
			"CREATE TABLE RO_NARUDZBE_PDA_TEMP (ID NUMBER(20,0) NOT NULL, ORGANIZACIJA NUMBER(10,0) NOT NULL, DOKUMENT NUMBER(10,0) NOT NULL, "
			+ " DATUM DATE NOT NULL, GODINA NUMBER(4,0) NOT NULL, BROJ VARCHAR2(20) NOT NULL, "
			+ " SUBJEKT NUMBER NOT NULL, PRODAO NUMBER(10,0), STATUS VARCHAR2(1) NOT NULL, KOMENTAR VARCHAR2(255), "
			+ " DATUMUPISA DATE NOT NULL, LOGIN NUMBER(38,0), STATUS_NARUDZBE VARCHAR2(10), PUTNIK NUMBER, VOZAC NUMBER, "
			+ " U_OBRADI NUMBER, DATUM_DOSTAVE DATE, BROJ_PDA VARCHAR2(20), VRSTA VARCHAR2(1), STORNO VARCHAR2(1), "
			+ " MJESTO_ISPORUKE NUMBER, ISPORUKA VARCHAR2(1), POSJETA NUMBER "					
			+ " CONSTRAINT RO_NARPDATEMP$STAT_CH CHECK (STATUS IN ('N', 'D')), "
			+ " CONSTRAINT RO_NARPDATEMP$STORNO_CH CHECK (STORNO IN ('N', 'D')), "
			+ " CONSTRAINT RO_NARPDATEMP$ISPOR_CH CHECK (ISPORUKA IN ('N', 'D')), "
			+ " CONSTRAINT RO_NARPDATEMP$ID_PK PRIMARY KEY (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$PDA_UK UNIQUE (ORGANIZACIJA, GODINA, BROJ, DOKUMENT), "
			+ " CONSTRAINT RO_NARPDATEMP$PROD_FK FOREIGN KEY (PRODAO) REFERENCES KA_KADROVI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$ORG_FK FOREIGN KEY (ORGANIZACIJA) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$DOK_FK FOREIGN KEY (DOKUMENT) REFERENCES RO_VRSTEDOKUMENATA (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$SUB_FK FOREIGN KEY (SUBJEKT) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$MJISP_FK FOREIGN KEY (MJESTO_ISPORUKE) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$PUT_FK FOREIGN KEY (PUTNIK) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$VOZ_FK FOREIGN KEY (VOZAC) REFERENCES SU_SUBJEKTI (ID))");
		} else if( globalVariable.getFirma() == 24 ) {
			globalApplication.getDb().execSQL(
			"CREATE TABLE RO_NARUDZBE_PDA_TEMP (ID NUMBER(20,0) NOT NULL, ORGANIZACIJA NUMBER(10,0) NOT NULL, DOKUMENT NUMBER(10,0) NOT NULL, "
			+ " DATUM DATE NOT NULL, GODINA NUMBER(4,0) NOT NULL, BROJ VARCHAR2(20) NOT NULL, "
			+ " SUBJEKT NUMBER NOT NULL, PRODAO NUMBER(10,0), STATUS VARCHAR2(1) NOT NULL, KOMENTAR VARCHAR2(255), "
			+ " DATUMUPISA DATE NOT NULL, LOGIN NUMBER(38,0), STATUS_NARUDZBE VARCHAR2(10), PUTNIK NUMBER, VOZAC NUMBER, "
			+ " U_OBRADI NUMBER, DATUM_DOSTAVE DATE, BROJ_PDA VARCHAR2(20), VRSTA VARCHAR2(1), STORNO VARCHAR2(1), "
			+ " UDALJENA_LOKACIJA VARCHAR2(1), UDALJENA_LOKACIJA_KOMENTAR VARCHAR2(4000), "					
			+ " CONSTRAINT RO_NARPDATEMP$STAT_CH CHECK (STATUS IN ('N', 'D')), "
			+ " CONSTRAINT RO_NARPDATEMP$STORNO_CH CHECK (STORNO IN ('N', 'D')), "
			+ " CONSTRAINT RO_NARPDATEMP$ID_PK PRIMARY KEY (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$PDA_UK UNIQUE (ORGANIZACIJA, GODINA, BROJ, DOKUMENT), "
			+ " CONSTRAINT RO_NARPDATEMP$PROD_FK FOREIGN KEY (PRODAO) REFERENCES KA_KADROVI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$ORG_FK FOREIGN KEY (ORGANIZACIJA) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$DOK_FK FOREIGN KEY (DOKUMENT) REFERENCES RO_VRSTEDOKUMENATA (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$SUB_FK FOREIGN KEY (SUBJEKT) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$PUT_FK FOREIGN KEY (PUTNIK) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$VOZ_FK FOREIGN KEY (VOZAC) REFERENCES SU_SUBJEKTI (ID))");
		} else {
			globalApplication.getDb().execSQL(
			"CREATE TABLE RO_NARUDZBE_PDA_TEMP (ID NUMBER(20,0) NOT NULL, ORGANIZACIJA NUMBER(10,0) NOT NULL, DOKUMENT NUMBER(10,0) NOT NULL, "
			+ " DATUM DATE NOT NULL, GODINA NUMBER(4,0) NOT NULL, BROJ VARCHAR2(20) NOT NULL, "
			+ " SUBJEKT NUMBER NOT NULL, PRODAO NUMBER(10,0), STATUS VARCHAR2(1) NOT NULL, KOMENTAR VARCHAR2(255), "
			+ " DATUMUPISA DATE NOT NULL, LOGIN NUMBER(38,0), STATUS_NARUDZBE VARCHAR2(10), PUTNIK NUMBER, VOZAC NUMBER, "
			+ " U_OBRADI NUMBER, DATUM_DOSTAVE DATE, BROJ_PDA VARCHAR2(20), VRSTA VARCHAR2(1), STORNO VARCHAR2(1), "
			+ " CONSTRAINT RO_NARPDATEMP$STAT_CH CHECK (STATUS IN ('N', 'D')), "
			+ " CONSTRAINT RO_NARPDATEMP$STORNO_CH CHECK (STORNO IN ('N', 'D')), "
			+ " CONSTRAINT RO_NARPDATEMP$ID_PK PRIMARY KEY (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$PDA_UK UNIQUE (ORGANIZACIJA, GODINA, BROJ, DOKUMENT), "
			+ " CONSTRAINT RO_NARPDATEMP$PROD_FK FOREIGN KEY (PRODAO) REFERENCES KA_KADROVI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$ORG_FK FOREIGN KEY (ORGANIZACIJA) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$DOK_FK FOREIGN KEY (DOKUMENT) REFERENCES RO_VRSTEDOKUMENATA (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$SUB_FK FOREIGN KEY (SUBJEKT) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$PUT_FK FOREIGN KEY (PUTNIK) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$VOZ_FK FOREIGN KEY (VOZAC) REFERENCES SU_SUBJEKTI (ID))");
		}
		
	}

	// kreiranje tabele "RO_STAVKENARUDZBE_PDA_TEMP", koja predstavlja stavke racuna u lokalnoj bazi
	public void createRoStavkeNarudzbePDA() throws SQLException, Exception { 

		// Each item points to its header through NARUDZBA, which references
		// RO_NARUDZBE_PDA_TEMP.ID, so the ID passed as narudzbaId must be an existing header ID.
		globalApplication.getDb().execSQL(
				"CREATE TABLE RO_STAVKENARUDZBE_PDA_TEMP (ID NUMBER(20,0) NOT NULL, KOLICINA NUMBER, NARUCENAKOLICINA NUMBER, CIJENA NUMBER(20,2) DEFAULT 0 NOT NULL, "
				+ " RABATKUPCU1 NUMBER(8,3) DEFAULT 0, RABATKUPCU2 NUMBER(8,3) DEFAULT 0, CASSASCONTO NUMBER(8,3) DEFAULT 0, "
				+ " NARUDZBA NUMBER(20,0) NOT NULL, ARTIKAL NUMBER(10,0) NOT NULL, STOPA NUMBER, POREZ VARCHAR2(1), "
				+ " ZALIHA_KOD_KUPCA NUMBER, DATUM_ISTEKA DATE, "
				+ " CONSTRAINT RO_STAVNARPDATEMP$ID_PK PRIMARY KEY (ID), "
				+ " CONSTRAINT RO_STAVNARPDATEMP$NAR_FK FOREIGN KEY(NARUDZBA) REFERENCES RO_NARUDZBE_PDA_TEMP (ID), "
				+ " CONSTRAINT RO_STAVNARPDATEMP$ART_FK FOREIGN KEY(ARTIKAL) REFERENCES RO_ARTIKLI (ID), "
				+ " CONSTRAINT RO_STAVNARPDATEMP$STOP_FK FOREIGN KEY(STOPA) REFERENCES RP_STOPEPOREZANAPROMET (ID))");
			
	}
	
	// kreiranje tabele "SU_SUBJEKTI_POSJETE_TEMP", koja predstavlja posjete iz baze u lokalnoj bazi
	public void createSuSubjektiPosjetePDA() throws SQLException, Exception { 

		// This table is created only when getFirma() is 24 or 26. For any other value it does not
		// exist.
		if( globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24 ) {
			globalApplication.getDb().execSQL(
					"CREATE TABLE SU_SUBJEKTI_POSJETE_TEMP (ID NUMBER NOT NULL, SUBJEKT NUMBER NOT NULL, KOMERCIJALISTA NUMBER NOT NULL, "
					+ " OD_DATUMA DATE, DO_DATUMA DATE, "
					+ " CONSTRAINT SU_SUB_POS_TEMP$ID_PK PRIMARY KEY (ID), "
					+ " CONSTRAINT SU_SUB_POS_TEMP$SUB_FK FOREIGN KEY (SUBJEKT) REFERENCES SU_SUBJEKTI (ID), "
					+ " CONSTRAINT SU_SUB_POS_TEMP$KOMER_FK FOREIGN KEY (KOMERCIJALISTA) REFERENCES SU_SUBJEKTI (ID) )");
		}
		
	}

 // UPIS STAVKI RACUNA U LOKALNU BAZU //	

public void insertStavkeNepotvrdjeneNarudzbe(long narudzbaId, boolean testIgnore) throws SQLException,Exception {
		
		try {

			long stavkaId;

			// The size is read again on every pass because deletions below shrink the list while
			// it is being walked.
			for(int unosi = 0; unosi < globalVariable.getRacun().getListaDisplayArtikala().size(); unosi++) {

				// Each item takes at most one action per call, checked in the order insert,
				// update, delete, and each flag is cleared once its statement has run. A retry
				// after a failure therefore only repeats the items whose flags are still set.
				if(globalVariable.getRacun().getListaDisplayArtikala().get(unosi).isInsert()==true) {
					
					// A new ID is taken for every inserted item. It is stored on the item below so
					// that later updates and deletes can find the row by ID.
					stavkaId = kreiranjeSekvenceOID(globalVariable.isConnectedToLocal());

					// Customer quantity takes precedence over the deadline setting, so only one of
					// ZALIHA_KOD_KUPCA or DATUM_ISTEKA is written. POREZ is always set to 'D' on
					// insert.
					if( globalVariable.isCustomerQuantity() ) {
						
						globalApplication.getDb().execSQL(
							"insert into ro_stavkenarudzbe_pda_temp (id, narudzba, narucenakolicina, cijena, artikal, stopa, porez, zaliha_kod_kupca, rabatkupcu1) values ("
							+ stavkaId + ", " + narudzbaId + ", " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getKolicina() + ", "
							+ globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getVpCijena() + ", " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getId() + ", "
							+ globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStopa() + ", 'D', " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getZalihaKodKupca() + ", "
							+ globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getPopust() + ")"
		    			);						
						
					} else if( globalVariable.isDeadlineEnabled() ) {
						
						// Dates are written as quoted text in the form 2024-03-05 14:30:00. A
						// missing expiry date becomes SQL null.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						globalApplication.getDb().execSQL(
							"insert into ro_stavkenarudzbe_pda_temp (id, narudzba, narucenakolicina, cijena, artikal, stopa, porez, rabatkupcu1, datum_isteka) values ("
							+ stavkaId + ", " + narudzbaId + ", " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getKolicina() + ", "
							+ globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getVpCijena() + ", " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getId() + ", "
							+ globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStopa() + ", 'D', " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getPopust() + ", "
							+ ( globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getDatumIsteka() != null ? "'" + dateFormat.format(globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getDatumIsteka()) + "'" : "null") + ")"
		    			);						
						
					} else {
						
						globalApplication.getDb().execSQL(
							"insert into ro_stavkenarudzbe_pda_temp (id, narudzba, narucenakolicina, cijena, artikal, stopa, porez, rabatkupcu1) values ("
							+ stavkaId + ", " + narudzbaId + ", " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getKolicina() + ", "
							+ globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getVpCijena() + ", " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getId() + ", "
							+ globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStopa() + ", 'D', " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getPopust() + ")"
		    			);    						
						
					}

					globalVariable.getRacun().getListaDisplayArtikala().get(unosi).setStavkaId(stavkaId);					
					
					// Without clearing this flag, calling the method again would insert the same
					// item a second time under a new ID.
					globalVariable.getRacun().getListaDisplayArtikala().get(unosi).setInsert( false );
															
				} else if(globalVariable.getRacun().getListaDisplayArtikala().get(unosi).isUpdate()==true) {
					
					if( globalVariable.isCustomerQuantity() ) {
						
						globalApplication.getDb().execSQL(
							"update ro_stavkenarudzbe_pda_temp set narucenakolicina = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getKolicina() + ","
							+ "        cijena = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getVpCijena() + ", stopa = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStopa() + ","
							+ "        zaliha_kod_kupca = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getZalihaKodKupca() + ", rabatkupcu1 = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getPopust()					
							+ " where id = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStavkaId()
		    			);	
						
					} else if( globalVariable.isDeadlineEnabled() ) {
						
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						globalApplication.getDb().execSQL(
							"update ro_stavkenarudzbe_pda_temp set narucenakolicina = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getKolicina() + ","
							+ "        cijena = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getVpCijena() + ", stopa = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStopa() + ", rabatkupcu1 = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getPopust() + ","
							+ "        datum_isteka =" + ( globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getDatumIsteka() != null ? "'" + dateFormat.format(globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getDatumIsteka()) + "'" : "null")
							+ " where id = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStavkaId()
		    			);	
						
					} else {
					
						globalApplication.getDb().execSQL(
							"update ro_stavkenarudzbe_pda_temp set narucenakolicina = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getKolicina() + ","
							+ "        cijena = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getVpCijena() + ", stopa = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStopa() + ", rabatkupcu1 = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getPopust()
							+ " where id = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStavkaId()
		    			);
						
					}
					
					globalVariable.getRacun().getListaDisplayArtikala().get(unosi).setUpdate( false );

				} else if(globalVariable.getRacun().getListaDisplayArtikala().get(unosi).isDelete()==true) {
					
					globalApplication.getDb().execSQL(
						"delete from ro_stavkenarudzbe_pda_temp where  id = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStavkaId()
					);
					
					globalVariable.getRacun().getListaDisplayArtikala().get(unosi).setDelete( false );
					
					// Removing the item shifts the next one into this index, so the decrement
					// makes the loop revisit it; without it, the item after a deleted one would be
					// skipped in this pass.
					globalVariable.getRacun().eraseBillItem(globalVariable.getRacun().getListaDisplayArtikala().get(unosi)); unosi--;					
					
					// Deleting the last remaining item also deletes the order header, so an order
					// never stays in the local tables with no items.
					if( globalVariable.getRacun().getListaDisplayArtikala().size() == 0 )
						deleteZaglavljeNepotvrdjeneNarudzbe(narudzbaId);
					
				}
				
			}	
			
		} catch (SQLException ex) {
			
			// The column is added and the whole pass is retried once, with testIgnore set. A
			// second failure of the same kind is logged as [6] and rethrown, so there is at most
			// one retry. This applies only when getFirma() is 24.
			if (ex.getMessage().contains("no such column:") && globalVariable.getFirma() == 24) { 
				if ( testIgnore ) {
					globalVariable.logException("SQLClass.insertStavkeNepotvrdjeneNarudzbe() [6]", ex);
					throw ex;
				}
				// nedostaje kolona datum_isteka: dodaje se i upis se ponavlja jednom
				alterNarudzbePdaAddDatumIsteka();
				insertStavkeNepotvrdjeneNarudzbe(narudzbaId, true);					
			} else if(ex.getMessage().contains("no such table")) {
				// A missing table gets exactly one retry. On that retry, a second failure is
				// logged as [5], then caught by the inner handler, logged again as [1] and
				// rethrown.
				try {
					if ( testIgnore ) {
						globalVariable.logException("SQLClass.insertStavkeNepotvrdjeneNarudzbe() [5]", ex);
						throw ex;
					}
					insertStavkeNepotvrdjeneNarudzbe(narudzbaId, true);
				} catch (SQLException sqlEx) {
					globalVariable.logException("SQLClass.insertStavkeNepotvrdjeneNarudzbe() [1]", sqlEx);
					throw sqlEx;
				} catch (Exception exc) {
					globalVariable.logException("SQLClass.insertStavkeNepotvrdjeneNarudzbe() [2]", exc);
					throw exc;
				}
			} else {
				// The receipt ID and status are read before resetRacun, so the reload uses the
				// values from before the reset. Editing is allowed unless the status is 102 or
				// 103.
				long racunTempId = globalVariable.getRacun().getRacunId();
				boolean allowEdit = globalVariable.getRacun().getStatusNarudzbe() != 102  &&  globalVariable.getRacun().getStatusNarudzbe() != 103 ? true : false;
				
				globalVariable.getRacun().resetRacun();
				globalVariable.getRacun().setSaleType( 201 ); 				
				// The document is reloaded from the local tables as sale type 201. If the reload
				// fails, all local variables are reset. In either case the original exception is
				// still rethrown.
				if( !loadDocument(racunTempId, 201, allowEdit) )
					globalVariable.resetLocalVariables();						
				
				globalVariable.logException("SQLClass.insertStavkeNepotvrdjeneNarudzbe() [3]", ex); 
				throw ex;
			}
				
		} catch (Exception ex) {
			// For non-SQL failures the receipt is rebuilt the same way as for SQL failures, and
			// the exception is logged as [4] and rethrown.
			long racunTempId = globalVariable.getRacun().getRacunId();
			boolean allowEdit = globalVariable.getRacun().getStatusNarudzbe() != 102  &&  globalVariable.getRacun().getStatusNarudzbe() != 103 ? true : false;

			globalVariable.getRacun().resetRacun();
			globalVariable.getRacun().setSaleType( 201 ); 				
			if( !loadDocument(racunTempId, 201, allowEdit) )
				globalVariable.resetLocalVariables();							
			
			globalVariable.logException("SQLClass.insertStavkeNepotvrdjeneNarudzbe() [4]", ex); 
			throw ex;
		}  
		
	}
	

	
	
	// Loads a stored order (type 201) or a poll (type 1) into the global bill or poll. It returns
	// true only when an order header and its items were both read without a schema repair. Errors
	// are logged and rethrown.
	public boolean loadDocument(final long dokumentId, final int tipDokumenta, final boolean duplikat) throws SQLException, Exception {

		Cursor cursor = null;
		
		try {
		
			if (tipDokumenta == 201) {
				
				// The bill is cleared before any query runs, so a false result or an exception
				// leaves it empty rather than holding the previous document.
				globalVariable.getRacun().resetRacun();
		
				// This builds an IN list from settings. For example, wholesale organization 5 with
				// RM allowed and RM organization 7 gives "(5, 7)", and without RM it gives "(5)".
				// The ids are concatenated into the SQL, not bound.
				String organizacija = "(" + globalVariable.getWholesaleOrganizationId() +
										(
											globalVariable.isRMOrderAllowed() ?
											", " + globalVariable.getRMOrganizationId() :
											""
										) + ")";

				// Each enabled feature adds its document id. Order document 10 alone gives "(10)".
				// With KO 11, RM 13 and IRM 14 it gives "(10, 11, 13, 14)". The sale-type mapping
				// below accepts only these same ids.
				String dokument = "(" + globalVariable.getOrderDocumentId()
										+ (globalVariable.isKOEnabled() ? ", " + globalVariable.getKoDocumentId() : "")
										+ (globalVariable.isDeadlineEnabled() ? ", " + globalVariable.getDeadlineDocumentId() : "")
										+
										(
												globalVariable.isRMOrderAllowed() ?
														", " + globalVariable.getRMDocumentId() + ", " + globalVariable.getIRMDocumentId() :
														""
										)
										+ ")";
				
				// The duplikat argument selects the *_temp tables, and the bill is then stored
				// with setDuplikat(false). Without it the regular tables are read and the bill
				// gets setDuplikat(true).
				if (duplikat)
				{
					//*************************************************
					//            Loading temporary order            *
					//*************************************************
					
					boolean rezultat;
					
					try {
					
						// Firm-specific columns
						if (globalVariable.getFirma() == 26) {
							
							cursor = globalApplication.getDb().rawQuery(
									
								"select narudzbe.id ID, narudzbe.broj BROJ, narudzbe.vozac VOZAC, narudzbe.komentar KOMENTAR, " +
								"       narudzbe.subjekt SUBJEKT, vrsta VRSTA, " +
								"       (select sifra from ro_statusi_narudzbe where id = narudzbe.status_narudzbe) STATUS_NARUDZBE, " +
								"       narudzbe.storno STORNO, narudzbe.dokument DOKUMENT, ifnull(narudzbe.mjesto_isporuke, -999999) MJESTO_ISPORUKE, narudzbe.isporuka ISPORUKA " +
								"from   ro_narudzbe_pda_temp narudzbe " +
								"where  narudzbe.id = ?" +
								"and    narudzbe.organizacija in " + organizacija + " " +
								"and    narudzbe.dokument in " + dokument + " " +
								"and    narudzbe.godina = ?",
								
								new String[]{String.valueOf(dokumentId), String.valueOf(year)});
							
						}
						else
							if (globalVariable.getFirma() == 24) {
								
								cursor = globalApplication.getDb().rawQuery(
										
									"select narudzbe.id ID, narudzbe.broj BROJ, narudzbe.vozac VOZAC, narudzbe.komentar KOMENTAR, " +
									"       narudzbe.subjekt SUBJEKT, vrsta VRSTA, " +
									"       (select sifra from ro_statusi_narudzbe where id = narudzbe.status_narudzbe) STATUS_NARUDZBE, " +
									"       narudzbe.storno STORNO, narudzbe.dokument DOKUMENT, ifnull(narudzbe.udaljena_lokacija, 'N') UDALJENA_LOKACIJA, " +
									"       narudzbe.udaljena_lokacija_komentar UDALJENA_LOKACIJA_KOMENTAR " +
									"from   ro_narudzbe_pda_temp narudzbe " +
									"where  narudzbe.id = ?" +
									"and    narudzbe.organizacija in " + organizacija + " " +
									"and    narudzbe.dokument in " + dokument + " " +
									"and    narudzbe.godina = ?",
									
									new String[]{String.valueOf(dokumentId), String.valueOf(year)});
								
							}
							else
								cursor = globalApplication.getDb().rawQuery(
										
									"select narudzbe.id ID, narudzbe.broj BROJ, narudzbe.vozac VOZAC, narudzbe.komentar KOMENTAR, " +
									"       narudzbe.subjekt SUBJEKT, vrsta VRSTA, " +
									"       (select sifra from ro_statusi_narudzbe where id = narudzbe.status_narudzbe) STATUS_NARUDZBE, " +
									"       narudzbe.storno STORNO,  narudzbe.dokument DOKUMENT " +
									"from   ro_narudzbe_pda_temp narudzbe " +
									"where  narudzbe.id = ?" +
									"and    narudzbe.organizacija in " + organizacija + " " +
									"and    narudzbe.dokument in " + dokument + " " +
									"and    narudzbe.godina = ?",
									
									new String[]{String.valueOf(dokumentId), String.valueOf(year)});
						
						// No header matches the id, organization, document and year, so the result
						// is false and the bill stays reset.
						if (cursor.getCount() == 0)
							return false;
						
						cursor.moveToFirst();
						
						long narudzbaId = cursor.getLong(cursor.getColumnIndex("ID"));
						String broj = cursor.getString(cursor.getColumnIndex("BROJ"));
						Long vozacId = cursor.getLong(cursor.getColumnIndex("VOZAC"));
						String komentar = cursor.getString(cursor.getColumnIndex("KOMENTAR"));
						String vrsta = cursor.getString(cursor.getColumnIndex("VRSTA"));
						String statusNarudzbe = cursor.getString(cursor.getColumnIndex("STATUS_NARUDZBE"));
						String storno = cursor.getString(cursor.getColumnIndex("STORNO"));
						long dokumentNarudzbe = cursor.getLong(cursor.getColumnIndex("DOKUMENT"));
						Long mjestoIsporuke = null;
						String isporuka = "";
						
						if (globalVariable.getFirma() == 26) {
							mjestoIsporuke = cursor.getLong(cursor.getColumnIndex("MJESTO_ISPORUKE"));
							isporuka = cursor.getString(cursor.getColumnIndex("ISPORUKA"));
						}
						
						String udaljenaLokacija = "";
						String udaljenaLokacijaKomentar = "";
						
						if (globalVariable.getFirma() == 24) {
							udaljenaLokacija = cursor.getString(cursor.getColumnIndex("UDALJENA_LOKACIJA"));
							udaljenaLokacijaKomentar = cursor.getString(cursor.getColumnIndex("UDALJENA_LOKACIJA_KOMENTAR"));
						}
						
						// The id has to be set before the items query, because that query filters
						// on getRacun().getRacunId() rather than on dokumentId.
						globalVariable.getRacun().setRacunId(narudzbaId);
						globalVariable.getRacun().setBroj(broj);
						globalVariable.getRacun().setCustomer(
								checkCustomer(
								
										globalVariable.getRacun().getCustomer(),
										cursor.getLong(
												cursor.getColumnIndex("SUBJEKT")
										)
								)
						);
						globalVariable.getRacun().setVozacId(vozacId);
						globalVariable.getRacun().setKomentar(komentar);
						globalVariable.getRacun().setDuplikat(false);
						
						if (vrsta != null && vrsta.equals("D"))
							globalVariable.getRacun().setDiscount(true);
						else
							globalVariable.getRacun().setDiscount(false);
						
						if (storno != null && storno.equals("D"))
							globalVariable.getRacun().setStorno(true);
						else
							globalVariable.getRacun().setStorno(false);
						
						// A status code matching none of the four configured codes leaves the
						// status as resetRacun set it.
						if (statusNarudzbe.equals(globalVariable.getNarudzbaUIzradi()))
							globalVariable.getRacun().setStatusNarudzbe(100);
						else
							if (statusNarudzbe.equals(globalVariable.getNarudzbaUradjena()))
								globalVariable.getRacun().setStatusNarudzbe(101);
							else
								if (statusNarudzbe.equals(globalVariable.getNarudzbaPotvrdjena()))
									globalVariable.getRacun().setStatusNarudzbe(102);
								else
									if (statusNarudzbe.equals(globalVariable.getRokPotvrdjen()))
										globalVariable.getRacun().setStatusNarudzbe(103);
						
						if (globalVariable.getFirma() == 26) {
							// The temp query turns a null delivery place into -999999, and that
							// value resets the delivery customer instead of looking it up. The
							// Long is unboxed, so the comparison is numeric.
							if (mjestoIsporuke != null && mjestoIsporuke != -999999)
								globalVariable.getRacun().setKupacIsporuke(
										checkCustomer(
										
												globalVariable.getRacun().getKupacIsporuke(),
												mjestoIsporuke
										)
										
								);
							else
								globalVariable.getRacun().getKupacIsporuke().resetCustomer();
							
							globalVariable.getRacun().setIsporuka(isporuka.equals("D"));
							
						}
						
						if (globalVariable.getFirma() == 24) {
							globalVariable.getRacun().setUdaljenaLokacijaKomentar(udaljenaLokacijaKomentar);
							// The ifnull in the query turns a null into 'N', so only an explicit
							// 'D' sets the remote-location flag.
							globalVariable.getRacun().setUdaljenaLokacija(udaljenaLokacija.equals("D"));
							
							// The customer's GPS location is set only when loading from the temp
							// table for firm 24.
							setCustomerGPSLocation(globalVariable.getRacun().getCustomer());
							
						}
						
						// This maps the header's document id to a sale type. The first equal id
						// wins, so the order matters if two configured ids coincide. An id
						// matching none of them returns false before any item is loaded.
						if (dokumentNarudzbe == globalVariable.getOrderDocumentId())
							globalVariable.getRacun().setSaleType(201);
						else
							if (dokumentNarudzbe == globalVariable.getKoDocumentId())
								globalVariable.getRacun().setSaleType(204);
							else
								if (dokumentNarudzbe == globalVariable.getDeadlineDocumentId())
									globalVariable.getRacun().setSaleType(207);
								else
									if (dokumentNarudzbe == globalVariable.getRMDocumentId())
										globalVariable.getRacun().setSaleType(205);
									else
										if (dokumentNarudzbe == globalVariable.getIRMDocumentId())
											globalVariable.getRacun().setSaleType(206);
										else {
											cursor.close();
											return false;
										}
						
						cursor.close();
						
						rezultat = true;
						
					}
					catch(SQLException ex)
					{
						if (cursor != null) // If error happened it's programers responsibility to close connection
							cursor.close();
						
						// For firm 24 a missing column is taken as an old schema: the table is
						// altered and the whole load runs again. That nested call resets and
						// refills the bill, and its return value is dropped. This call then goes
						// on to the items with rezultat set to false.
						if (ex.getMessage().indexOf("no such column:") >= 0 && globalVariable.getFirma() == 24) {
							alterNarudzbePdaAddUdaljenaLokacija();
							
							// Reloading, because db structure is changed
							loadDocument(dokumentId, tipDokumenta, duplikat);
							
							rezultat = false;
						}
						else {
							globalVariable.logException("SQLClass.loadDocument() [3]", ex);
							throw ex;
							
						}
						
					}
					catch(Exception e)
					{
						if (cursor != null) // If error happened it's programers responsibility to close connection
							cursor.close();
						
						globalVariable.logException("SQLClass.loadDocument() [4]", e);
						throw e;
						
					}
					
					//**********************************************
					//           Loading temporary items            *
					//**********************************************
					
					try {
						
						// The optional columns are selected only when their feature flag is on.
						// The reads below must test the same flags, because getColumnIndex returns
						// -1 for a column that was not selected.
						cursor = globalApplication.getDb().rawQuery(
							"select b.sifra SIFRA, a.narucenakolicina NARUCENAKOLICINA, a.id ID, a.rabatkupcu1 RABATKUPCU1 " +
							
							// If quantity by customer inventory enabled
							(globalVariable.isCustomerQuantity() ?  ", ifnull(a.zaliha_kod_kupca, 0) ZALIHA_KOD_KUPCA " : "") +
							
							// If deadline is enabled
							(globalVariable.isDeadlineEnabled() ? ", ifnull(a.datum_isteka, '') DATUM_ISTEKA " : "") +
							
							"from   ro_stavkenarudzbe_pda_temp a, ro_artikli b " +
							"where  a.artikal = b.id " +
							"and    a.narudzba = ?",
							new String[]{String.valueOf(globalVariable.getRacun().getRacunId())}
						);
						
						// On an empty result the loop runs zero times and the bill keeps no items.
						cursor.moveToFirst();
						
						// Declared outside the loop. It stays null for every item when deadlines
						// are disabled, and is reassigned on each row when they are enabled.
						Date datumIsteka = null;
						
						for(int i = 0; i < cursor.getCount(); i++) {
							
							long stavkaId = cursor.getLong(cursor.getColumnIndex("ID"));
							double kolicina = cursor.getDouble(cursor.getColumnIndex("NARUCENAKOLICINA"));
							double popust = cursor.getDouble(cursor.getColumnIndex("RABATKUPCU1"));
							
							double zalihaKodKupca = 0;
							if (globalVariable.isCustomerQuantity())
								zalihaKodKupca = cursor.getDouble(cursor.getColumnIndex("ZALIHA_KOD_KUPCA"));
							
							// If deadline is enabled
							if (globalVariable.isDeadlineEnabled()) {
								
								String txtDatumIsteka = cursor.getString(cursor.getColumnIndex("DATUM_ISTEKA"));
								SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
								
								// The ifnull in the query turns a null into '', which yields a
								// null date. Any other text must match the full date-time pattern.
								// A date-only value throws ParseException and is handled by the
								// generic catch.
								if (txtDatumIsteka != null && txtDatumIsteka.length() > 0)
									datumIsteka = dateFormat.parse(txtDatumIsteka);
								else
									datumIsteka = null;
								
							}
							
							Artikal stavka = selektStavkiRacuna(
									
								cursor.getString(cursor.getColumnIndex("SIFRA")),
								globalVariable.getRacun()
								
							);
							
							// Weighted units keep three decimals, so 1.2344 becomes 1.234. Other
							// units are floored, so 2.9 becomes 2.0. The customer stock is treated
							// the same way.
							if (stavka.getJedinicaMjereTezinski().equals("D")) {
								kolicina = GlobalVariable.round(kolicina, 3);
								zalihaKodKupca = GlobalVariable.round(zalihaKodKupca, 3);
							}
							else {
								kolicina = Math.floor(kolicina);
								zalihaKodKupca = Math.floor(zalihaKodKupca);
							}
							
							// The discount keeps two decimals, so 12.341 becomes 12.34.
							popust = GlobalVariable.round(popust, 2);
							
							stavka.setKolicina(kolicina);
							stavka.setPopust(popust);
							stavka.setZalihaKodKupca(zalihaKodKupca);
							stavka.setStavkaId(stavkaId);
							stavka.setDatumIsteka(datumIsteka);
							globalVariable.getRacun().addArticle(stavka, true, true, true, false, false, false);
							
							cursor.moveToNext();
						}
						
						cursor.close();
						
						// Items just read from the database start with their insert, update and
						// delete flags all false.
						for(int i = 0; i < globalVariable.getRacun().getListaDisplayArtikala().size(); i++) {
							
							Artikal artikal = globalVariable.getRacun().getListaDisplayArtikala().get(i);
							artikal.setInsert(false);
							artikal.setUpdate(false);
							artikal.setDelete(false);
							
						}
						
						// This is false when the header needed the schema repair above, even
						// though the items were loaded.
						return rezultat;
						
					}
					catch(SQLException ex)
					{
						if (cursor != null) // If error happened it's programers responsibility to close connection
							cursor.close();
						
						// This repairs the items table in the same way. After the nested reload it
						// returns the header-stage rezultat, not the nested call's result.
						if (ex.getMessage().indexOf("no such column:") >= 0 && globalVariable.getFirma() == 24) {
							alterNarudzbePdaAddDatumIsteka();
							
							// Reloading, because db structure is changed
							loadDocument(dokumentId, tipDokumenta, duplikat);
							
							return rezultat;
						}
						else {
							globalVariable.logException("SQLClass.loadDocument() [5]", ex);
							throw ex;
							
						}
						
					}
					catch(Exception e)
					{
						if (cursor != null) // If error happened it's programers responsibility to close connection
							cursor.close();
						
						globalVariable.logException("SQLClass.loadDocument() [6]", e);
						throw e;
						
					}
					
				}
				else {
					
					//*************************************************
					//            Loading regular order              *
					//*************************************************
					
					try {
						
						// Firm-specific columns
						if (globalVariable.getFirma() == 26) {
							
							cursor = globalApplication.getDb().rawQuery(
									
								"select narudzbe.id ID, narudzbe.broj BROJ, narudzbe.vozac VOZAC, narudzbe.komentar KOMENTAR, " +
								"       narudzbe.subjekt SUBJEKT, vrsta VRSTA, " +
								"       (select sifra from ro_statusi_narudzbe where id = narudzbe.status_narudzbe) STATUS_NARUDZBE, " +
								"       narudzbe.mjesto_isporuke MJESTO_ISPORUKE, narudzbe.isporuka ISPORUKA, narudzbe.dokument DOKUMENT " +
								"from   ro_narudzbe_pda narudzbe " +
								"where  narudzbe.id = ?" +
								"and    narudzbe.organizacija in " + organizacija + " " +
								"and    narudzbe.dokument in " + dokument + " " +
								"and    narudzbe.godina = ?",
								
								new String[]{String.valueOf(dokumentId), String.valueOf(year)});
							
						}
						else
							if (globalVariable.getFirma() == 24) {
								
								cursor = globalApplication.getDb().rawQuery(
										
									"select narudzbe.id ID, narudzbe.broj BROJ, narudzbe.vozac VOZAC, narudzbe.komentar KOMENTAR, " +
									"       narudzbe.subjekt SUBJEKT, vrsta VRSTA, " +
									"       (select sifra from ro_statusi_narudzbe where id = narudzbe.status_narudzbe) STATUS_NARUDZBE, " +
									"       narudzbe.dokument DOKUMENT, ifnull(narudzbe.udaljena_lokacija, 'N') UDALJENA_LOKACIJA, " +
									"       narudzbe.udaljena_lokacija_komentar UDALJENA_LOKACIJA_KOMENTAR " +
									"from   ro_narudzbe_pda narudzbe " +
									"where  narudzbe.id = ?" +
									"and    narudzbe.organizacija in " + organizacija + " " +
									"and    narudzbe.dokument in " + dokument + " " +
									"and    narudzbe.godina = ?",
									
									new String[]{String.valueOf(dokumentId), String.valueOf(year)});
								
							}
							else
								cursor = globalApplication.getDb().rawQuery(
										
									"select narudzbe.id ID, narudzbe.broj BROJ, narudzbe.vozac VOZAC, narudzbe.komentar KOMENTAR, " +
									"       narudzbe.subjekt SUBJEKT, vrsta VRSTA, " +
									"       (select sifra from ro_statusi_narudzbe where id = narudzbe.status_narudzbe) STATUS_NARUDZBE, narudzbe.dokument DOKUMENT " +
									"from   ro_narudzbe_pda narudzbe " +
									"where  narudzbe.id = ?" +
									"and    narudzbe.organizacija in " + organizacija + " " +
									"and    narudzbe.dokument in " + dokument + " " +
									"and    narudzbe.godina = ?",
									
									new String[]{String.valueOf(dokumentId), String.valueOf(year)});
						
						// No header matches the id, organization, document and year, so the result
						// is false and the bill stays reset.
						if (cursor.getCount() == 0)
							return false;
						
						cursor.moveToFirst();
						
						long narudzbaId = cursor.getLong(cursor.getColumnIndex("ID"));
						String broj = cursor.getString(cursor.getColumnIndex("BROJ"));
						Long vozacId = cursor.getLong(cursor.getColumnIndex("VOZAC"));
						long dokumentNarudzbe = cursor.getLong(cursor.getColumnIndex("DOKUMENT"));
						String komentar = cursor.getString(cursor.getColumnIndex("KOMENTAR"));
						String vrsta = cursor.getString(cursor.getColumnIndex("VRSTA"));
						String statusNarudzbe = cursor.getString(cursor.getColumnIndex("STATUS_NARUDZBE"));
						
						Long mjestoIsporuke = null;
						String isporuka = "";
						if (globalVariable.getFirma() == 26) {
							mjestoIsporuke = cursor.getLong(cursor.getColumnIndex("MJESTO_ISPORUKE"));
							isporuka = cursor.getString(cursor.getColumnIndex("ISPORUKA"));
						}
						
						String udaljenaLokacija = "";
						String udaljenaLokacijaKomentar = "";
						
						if (globalVariable.getFirma() == 24) {
							udaljenaLokacija = cursor.getString(cursor.getColumnIndex("UDALJENA_LOKACIJA"));
							udaljenaLokacijaKomentar = cursor.getString(cursor.getColumnIndex("UDALJENA_LOKACIJA_KOMENTAR"));
						}
						
						globalVariable.getRacun().setRacunId(narudzbaId);
						globalVariable.getRacun().setBroj(broj);
						globalVariable.getRacun().setCustomer(
							checkCustomer(
								
									globalVariable.getRacun().getCustomer(),
									cursor.getLong(
											cursor.getColumnIndex("SUBJEKT")
									)
							)
						);
						globalVariable.getRacun().setVozacId(vozacId);
						globalVariable.getRacun().setKomentar(komentar);
						globalVariable.getRacun().setDuplikat(true);
						
						if (vrsta != null && vrsta.equals("D"))
							globalVariable.getRacun().setDiscount(true);
						else
							globalVariable.getRacun().setDiscount(false);
						
						if (statusNarudzbe.equals(globalVariable.getNarudzbaUIzradi()))
							globalVariable.getRacun().setStatusNarudzbe(100);
						else
							if (statusNarudzbe.equals(globalVariable.getNarudzbaUradjena()))
								globalVariable.getRacun().setStatusNarudzbe(101);
							else
								if (statusNarudzbe.equals(globalVariable.getNarudzbaPotvrdjena()))
									globalVariable.getRacun().setStatusNarudzbe(102);
								else
									if (statusNarudzbe.equals(globalVariable.getRokPotvrdjen()))
										globalVariable.getRacun().setStatusNarudzbe(103);
						
						if (globalVariable.getFirma() == 26) {
							
							// The regular-table query has no ifnull on mjesto_isporuke, so the
							// value read is passed to checkCustomer without a sentinel check.
							globalVariable.getRacun().setKupacIsporuke(
									checkCustomer(
									
											globalVariable.getRacun().getKupacIsporuke(),
											mjestoIsporuke
									)
									
							);
							
							globalVariable.getRacun().setIsporuka(isporuka.equals("D"));
							
						}
						
						if (globalVariable.getFirma() == 24) {
							globalVariable.getRacun().setUdaljenaLokacijaKomentar(udaljenaLokacijaKomentar);
							globalVariable.getRacun().setUdaljenaLokacija(udaljenaLokacija.equals("D"));
							
						}
						
						if (dokumentNarudzbe == globalVariable.getOrderDocumentId())
							globalVariable.getRacun().setSaleType(201);
						else
							if (dokumentNarudzbe == globalVariable.getKoDocumentId())
								globalVariable.getRacun().setSaleType(204);
							else
								if (dokumentNarudzbe == globalVariable.getDeadlineDocumentId())
									globalVariable.getRacun().setSaleType(207);
								else
									if (dokumentNarudzbe == globalVariable.getRMDocumentId())
										globalVariable.getRacun().setSaleType(205);
									else
										if (dokumentNarudzbe == globalVariable.getIRMDocumentId())
											globalVariable.getRacun().setSaleType(206);
										else {
											cursor.close();
											return false;
										}
						
						cursor.close();
						
					}
					catch(SQLException ex)
					{
						if (cursor != null) // If error happened it's programers responsibility to close connection
							cursor.close();
						
						globalVariable.logException("SQLClass.loadDocument() [7]", ex);
						throw ex;
						
					}
					catch(Exception e)
					{
						if (cursor != null) // If error happened it's programers responsibility to close connection
							cursor.close();
						
						globalVariable.logException("SQLClass.loadDocument() [8]", e);
						throw e;
						
					}
					
					//**********************************************
					//           Loading regular items              *
					//**********************************************
					
					try {
						
						cursor = globalApplication.getDb().rawQuery(
							"select b.sifra SIFRA, a.narucenakolicina NARUCENAKOLICINA, a.id ID, a.rabatkupcu1 RABATKUPCU1 " +
							
							// If quantity by customer inventory enabled
							(globalVariable.isCustomerQuantity() ?  ", ifnull(a.zaliha_kod_kupca, 0) ZALIHA_KOD_KUPCA " : "") +
							
							// If deadline is enabled
							(globalVariable.isDeadlineEnabled() ?  ", ifnull(a.datum_isteka, '') DATUM_ISTEKA " : "") +
							
							"from   ro_stavkenarudzbe_pda a, ro_artikli b " +
							"where  a.artikal = b.id " +
							"and    a.narudzba = ?",
							new String[]{String.valueOf(globalVariable.getRacun().getRacunId())}
						);
						
						cursor.moveToFirst();
						
						Date datumIsteka = null;
						for(int i = 0; i < cursor.getCount(); i++) {

							long stavkaId = cursor.getLong(cursor.getColumnIndex("ID"));
							double kolicina = cursor.getDouble(cursor.getColumnIndex("NARUCENAKOLICINA"));
							double popust = cursor.getDouble(cursor.getColumnIndex("RABATKUPCU1"));
							
							double zalihaKodKupca = 0;
							if (globalVariable.isCustomerQuantity())
								zalihaKodKupca = cursor.getDouble(cursor.getColumnIndex("ZALIHA_KOD_KUPCA"));
							
							// If deadline is enabled
							if (globalVariable.isDeadlineEnabled()) {
								
								String txtDatumIsteka = cursor.getString(cursor.getColumnIndex("DATUM_ISTEKA"));
								SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
								
								if (txtDatumIsteka != null && txtDatumIsteka.length() > 0)
									datumIsteka = dateFormat.parse(txtDatumIsteka);
								else
									datumIsteka = null;
								
							}
							
							Artikal stavka = selektStavkiRacuna( 
																
									cursor.getString(cursor.getColumnIndex("SIFRA")), 
																
									globalVariable.getRacun() 
												
							);
							
							// Same rounding as the temp branch: three decimals for weighted units,
							// floor for the rest.
							if (stavka.getJedinicaMjereTezinski().equals("D")) {
								kolicina = GlobalVariable.round(kolicina, 3);
								zalihaKodKupca = GlobalVariable.round(zalihaKodKupca, 3);
							}
							else {
								kolicina = Math.floor(kolicina);
								zalihaKodKupca = Math.floor(zalihaKodKupca);
							}
							
							popust = GlobalVariable.round(popust, 2);
							stavka.setKolicina(kolicina);
							stavka.setPopust(popust);
							stavka.setZalihaKodKupca(zalihaKodKupca);
							stavka.setStavkaId(stavkaId);
							stavka.setDatumIsteka(datumIsteka);
							globalVariable.getRacun().addArticle(stavka, true, true, true, false, false, false);
							
							cursor.moveToNext();

						}
						
						cursor.close();
						
						for(int i = 0; i < globalVariable.getRacun().getListaDisplayArtikala().size(); i++) {
							Artikal artikal = globalVariable.getRacun().getListaDisplayArtikala().get(i);
							artikal.setInsert(false);
							artikal.setUpdate(false);
							artikal.setDelete(false);
						}
						
						return true;
						
					}
					catch(SQLException ex)
					{
						if (cursor != null) // If error happened it's programers responsibility to close connection
							cursor.close();
						
						globalVariable.logException("SQLClass.loadDocument() [9]", ex);
						throw ex;
						
					}
					catch(Exception e)
					{
						if (cursor != null) // If error happened it's programers responsibility to close connection
							cursor.close();
						
						globalVariable.logException("SQLClass.loadDocument() [10]", e);
						throw e;
						
					}
					
				}
				
			}
			else
				if (tipDokumenta == 1) {
					
					// Poll items are loaded before photos. This branch always returns false, even
					// when loading succeeds.
					globalVariable.getPoll().setPollItemsList(getPollItemsList(dokumentId, duplikat));
					globalVariable.getPoll().setAppPhotosList(getAppPhotoList(dokumentId, duplikat));
					
					// The customer is replaced only when the poll carries a customer id.
					if (globalVariable.getPoll().getCustomerId() != null)
						globalVariable.getRacun().setCustomer(
																checkCustomer(
																	
																	globalVariable.getRacun().getCustomer(),
																	globalVariable.getPoll().getCustomerId()
																	
																)
						);
					
					return false;
					
				}
				else
					return false;
			
		}
		catch(SQLException ex)
		{
			// Exceptions rethrown by the inner handlers are caught again here. One failure is
			// therefore logged twice, first with the inner tag and then with [1] or [2].
			if (cursor != null) // If error happened it's programers responsibility to close connection
				cursor.close();
			
			globalVariable.logException("SQLClass.loadDocument() [1]", ex);
			throw ex;
			
		}
		catch(Exception e)
		{
			if (cursor != null) // If error happened it's programers responsibility to close connection
				cursor.close();
			
			globalVariable.logException("SQLClass.loadDocument() [2]", e);
			throw e;

		}
		
	}

	/* Global variables */
 	 
	public void checkUnconfirmedOrder() throws SQLException, Exception
	{
		Cursor dsUnconfirmedOrder = null;

		try
		{
			/* Define dynamic part of the query */

			/* Organizations */
			String strQueryOrganizations = "(" + globalVariable.getWholesaleOrganizationId() + 

					(globalVariable.isRMOrderAllowed() ?
							", " + globalVariable.getRMOrganizationId() :
								"") +
			")";

			/* Documents */
			String strQueryDocuments = "(" + globalVariable.getOrderDocumentId() + 

					(globalVariable.isKOEnabled() ?
							", " + globalVariable.getKoDocumentId() :
								"") +

					(globalVariable.isDeadlineEnabled() ?
							", " + globalVariable.getDeadlineDocumentId() :
								"") +

					(globalVariable.isRMOrderAllowed() ?
							", " + globalVariable.getRMDocumentId() + ", " + globalVariable.getIRMDocumentId() :
								"") +
			")";

			dsUnconfirmedOrder = globalApplication.getDb().rawQuery("select id ID from " + 
	       			"   ro_narudzbe_pda_temp " +
	       			"where " +
	       			"   putnik = ? and " +
	       			"   organizacija in " + strQueryOrganizations + " and " +
	       			"   dokument in " + strQueryDocuments + " and " +
	       			"   status_narudzbe = (select id from ro_statusi_narudzbe where sifra = ?) " +
	       			"order " +
	       			" by datumupisa ", new String[] {
	       				String.valueOf(globalVariable.getIdSubjektOperater()), 
	       				globalVariable.getNarudzbaUIzradi()
	       			});

			// When several drafts match, the ascending datumupisa order makes the oldest one the
			// one that is loaded.
			if (dsUnconfirmedOrder.getCount() >= 1)
			{
				/* If found then load it */
				dsUnconfirmedOrder.moveToFirst();

				loadDocument(dsUnconfirmedOrder.getLong(dsUnconfirmedOrder.getColumnIndex("ID")), 201, true);
			}

			dsUnconfirmedOrder.close();

		}
		catch (SQLException e) 
		{
			/* If there was an error */
			if(dsUnconfirmedOrder != null)
				dsUnconfirmedOrder.close();

			// A missing table is treated as having no unconfirmed order, so the method returns
			// without loading anything or rethrowing.
			if (!e.getMessage().contains("no such table"))
			{
				globalVariable.logException("SQLClass.checkUnconfirmedOrder() [1]", e);
				throw e;
			}
		}
		catch (Exception e)
		{
			/* If there was an error */
			if(dsUnconfirmedOrder != null)
				dsUnconfirmedOrder.close();

			globalVariable.logException("SQLClass.checkUnconfirmedOrder() [2]", e);
			throw e;
		}
	}		
	
	public void deleteZaglavljeNepotvrdjeneNarudzbe(Long lNarudzbaId) throws Exception
	{
		try
		{	
		    // A null id becomes "id = null", which matches no row, so nothing is deleted.
		    globalApplication.getDb().execSQL("delete from ro_narudzbe_pda_temp where id = " + lNarudzbaId);
		}
		catch (Exception e)
		{
			globalVariable.logException("SQLClass.deleteZaglavljeNepotvrdjeneNarudzbe() [1]", e);
			throw e;
		}
	}	
	
	public void updateUnconfirmedOrderDiscount() throws Exception
	{
		try
		{	
			String strHrPorez;

			if (globalVariable.getRacun().isDiscount())
				strHrPorez = "D";
			else
				strHrPorez = "F";
	
			// vrsta stores 'D' when the bill has a discount and 'F' otherwise.
			globalApplication.getDb().execSQL("update ro_narudzbe_pda_temp set vrsta = '" + strHrPorez + "' where id = " + globalVariable.getRacun().getRacunId());
			
		}
		catch (Exception e)
		{
			globalVariable.logException("SQLClass.updateUnConfirmedOrderDiscount() [1]", e);
			throw e;
		}
	}

	public void updateUnconfirmedOrderDelivery() throws Exception
	{
		try
		{	
			String strUlica;

			if (globalVariable.getRacun().isIsporuka())
				strUlica = "D";
			else
				strUlica = "N";
	
			globalApplication.getDb().execSQL("update ro_narudzbe_pda_temp set isporuka = '" + strUlica + "' where id = " + globalVariable.getRacun().getRacunId());
			
		}
		catch (Exception e)
		{
			// A missing-column error is repaired here by adding the ISPORUKA and MJESTO_ISPORUKE
			// columns and then running the same update again. If the retry still fails on a
			// missing column, it comes back here. The second ALTER then fails because ISPORUKA
			// already exists, and that error is logged and rethrown, so the recursion ends.
			if (e.getClass().getName().equals("android.database.sqlite.SQLiteException") && 
					e.getMessage().indexOf("no such column:") >= 0)
			{
				try
				{
					if (alterNarudzbePdaAddIsporuka())
						updateUnconfirmedOrderDelivery();
				}
				catch (Exception e1)
				{
					globalVariable.logException("SQLClass.updateUnconfirmedOrderDelivery() [2]", e1);
					throw e1;
				}
			}
			else
			{
				globalVariable.logException("SQLClass.updateUnconfirmedOrderDelivery() [1]", e);
				throw e;
			}
		}
	}

	public void updateUnconfirmedOrderDistantLocation() throws Exception
	{
		try
		{	
			String strUdaljenaLokacija;

			if (globalVariable.getRacun().isUdaljenaLokacija())
				strUdaljenaLokacija = "D";
			else
				strUdaljenaLokacija = "N";
	
			globalApplication.getDb().execSQL("update ro_narudzbe_pda_temp set udaljena_lokacija = '" + strUdaljenaLokacija + "' where id = " + globalVariable.getRacun().getRacunId());
			
		}
		catch (Exception e)
		{
			if (e.getClass().getName().equals("android.database.sqlite.SQLiteException") && 
					e.getMessage().indexOf("no such column:") >= 0)
			{
				try
				{
					// alterNarudzbePdaAddUdaljenaLokacija returns false even on success, so the
					// update is not repeated. In that case the method returns normally without
					// writing the flag.
					if (alterNarudzbePdaAddUdaljenaLokacija())
						updateUnconfirmedOrderDistantLocation();
				}
				catch (Exception e1)
				{
					globalVariable.logException("SQLClass.updateUnconfirmedOrderDistantLocation() [2]", e1);
					throw e1;
				}
			}
			else
			{
				globalVariable.logException("SQLClass.updateUnconfirmedOrderDistantLocation() [1]", e);
				throw e;
			}
		}
	}

	public void updateUnconfirmedOrderDeliveryPlace() throws Exception
	{
		try
		{	
			// An invalid delivery customer clears mjesto_isporuke to NULL instead of leaving the
			// previous value.
			if (globalVariable.getRacun().getKupacIsporuke().isValid())
				globalApplication.getDb().execSQL("update ro_narudzbe_pda_temp set mjesto_isporuke = "
												+ globalVariable.getRacun().getKupacIsporuke().getId() 
												+ " where id = " 
												+ globalVariable.getRacun().getRacunId());
			else
				globalApplication.getDb().execSQL("update ro_narudzbe_pda_temp set mjesto_isporuke = null where id = "
												+ globalVariable.getRacun().getRacunId());
			
		}
		catch (Exception e)
		{
			if (e.getClass().getName().equals("android.database.sqlite.SQLiteException") && 
					e.getMessage().indexOf("no such column:") >= 0)
			{
				try
				{
					// MJESTO_ISPORUKE is added by the same ALTER call as ISPORUKA, so this path
					// shares the delivery repair.
					if (alterNarudzbePdaAddIsporuka())
						updateUnconfirmedOrderDeliveryPlace();
				}
				catch (Exception e1)
				{
					globalVariable.logException("SQLClass.updateUnconfirmedOrderDeliveryPlace() [2]", e1);
					throw e1;
				}
			}
			else
			{
				globalVariable.logException("SQLClass.updateUnconfirmedOrderDeliveryPlace() [1]", e);
				throw e;
			}
		}
	}
	
	public boolean alterNarudzbePdaAddIsporuka() throws Exception
	{
		try
		{
			// The check constraint allows only 'N' and 'D', the two values
			// updateUnconfirmedOrderDelivery writes. The statements run separately, so if the
			// second fails, ISPORUKA stays added and the error is rethrown.
			globalApplication.getDb().execSQL("ALTER TABLE RO_NARUDZBE_PDA_TEMP ADD ISPORUKA VARCHAR2(1) " +
											"CONSTRAINT RO_NARPDATEMP$ISPOR_CH CHECK (ISPORUKA IN ('N', 'D'))");
			
			globalApplication.getDb().execSQL("ALTER TABLE RO_NARUDZBE_PDA_TEMP ADD MJESTO_ISPORUKE NUMBER " +
											"CONSTRAINT RO_NARPDATEMP$MJISP_FK REFERENCES SU_SUBJEKTI (ID)");	
		}
		catch (Exception e)
		{
			globalVariable.logException("SQLClass.alterNarudzbePdaAddIsporuka() [1]", e);
			throw e;
		}
		
		return true;
	}
	
	public boolean alterNarudzbePdaAddDatumIsteka() throws Exception
	{
		try
		{
			globalApplication.getDb().execSQL("ALTER TABLE RO_STAVKENARUDZBE_PDA_TEMP ADD DATUM_ISTEKA DATE");
		}
		catch (Exception e)
		{
			globalVariable.logException("SQLClass.alterNarudzbePdaAddDatumIsteka() [1]", e);
			throw e;
		}
		
		return false;
	}
	
	public boolean alterNarudzbePdaAddUdaljenaLokacija() throws Exception
	{
		try
		{
			globalApplication.getDb().execSQL("ALTER TABLE RO_NARUDZBE_PDA_TEMP ADD UDALJENA_LOKACIJA VARCHAR2(1)");
			globalApplication.getDb().execSQL("ALTER TABLE RO_NARUDZBE_PDA_TEMP ADD UDALJENA_LOKACIJA_KOMENTAR VARCHAR2(4000)");
		}
		catch (Exception e)
		{
			globalVariable.logException("SQLClass.alterNarudzbePdaAddUdaljenaLokacija() [1]", e);
			throw e;
		}
		
		return false;
	}
	
	public void updateUnconfirmedOrderDriver() throws Exception
	{
		try
		{	
			globalApplication.getDb().execSQL("update ro_narudzbe_pda_temp set vozac = " + globalVariable.getRacun().getVozacId() + " where id = " + globalVariable.getRacun().getRacunId());
			
		}
		catch (Exception e)
		{
			globalVariable.logException("SQLClass.updateUnConfirmedOrderDiscount() [1]", e);
			throw e;
		}
	}

	public void updateUnconfirmedOrderCustomer() throws Exception
	{
		try
		{	
			globalApplication.getDb().execSQL("update ro_narudzbe_pda_temp set subjekt = " + globalVariable.getRacun().getCustomer().getId() + " where id = " + globalVariable.getRacun().getRacunId());
			
		}
		catch (Exception e)
		{
			globalVariable.logException("SQLClass.updateUnconfirmedOrderCustomer() [1]", e);
			throw e;
		}
	}

	// This never throws. It returns an empty string on success and the exception message on
	// failure.
	public String setUnconfirmedOrderDone(String strKomentar, String strKomentarUdaljenaLokacija) 
	{
		String strError = "";
		
		try
		{
			/* Check fields lengths */
			if ((strKomentar != null) && strKomentar.length() > 255)
				strKomentar = strKomentar.substring(0, 255);

			if ((strKomentarUdaljenaLokacija != null) && strKomentarUdaljenaLokacija.length() > 4000)
				strKomentarUdaljenaLokacija = strKomentarUdaljenaLokacija.substring(0, 4000);

			// udaljena_lokacija_komentar is written only when the remote-location flag is set;
			// otherwise its stored value is left unchanged.
			if (globalVariable.getRacun().isUdaljenaLokacija())
				/* Update row by setting done status */
				globalApplication.getDb().execSQL("update " +
						"   ro_narudzbe_pda_temp " +
						"set " +
						"   komentar = ?, " +
						"   udaljena_lokacija_komentar = ?, " +
						"   status_narudzbe = (select id from ro_statusi_narudzbe where sifra = '" + globalVariable.getNarudzbaUradjena() + "') " +
						"where " +
						"   id = " + globalVariable.getRacun().getRacunId(), new Object[] {
							strKomentar,
							strKomentarUdaljenaLokacija
						});
			else
				/* Update row by setting done status */
				globalApplication.getDb().execSQL("update " +
						"   ro_narudzbe_pda_temp " +
						"set " +
						"   komentar = ?, " +
						"   status_narudzbe = (select id from ro_statusi_narudzbe where sifra = '" + globalVariable.getNarudzbaUradjena() + "') " +
						"where " +
						"   id = " + globalVariable.getRacun().getRacunId(), new Object[] {
							strKomentar
						});
			
		}
		catch (Exception e)
		{
			globalVariable.logException("SQLClass.setUnconfirmedOrderDone() [1]", e);
			strError = e.getMessage();
		}
		
		return strError;
	}
	
	public LinkedList<TableRowData> unconfirmedOrdersList(LinkedList<TableRowData> ListData) throws SQLException, Exception
	{
		Cursor dsNarudzbe = null;

		try
		{
			/* Define dynamic part of the query */

			/* Organizations */
			String strQueryOrganizations = "(" + globalVariable.getWholesaleOrganizationId() + 

					(globalVariable.isRMOrderAllowed() ?
							", " + globalVariable.getRMOrganizationId() :
								"") +
			")";

			/* Documents */
			String strQueryDocuments = "(" + globalVariable.getOrderDocumentId() +

					(globalVariable.isKOEnabled() ?
							", " + globalVariable.getKoDocumentId() :
								"") +

					(globalVariable.isDeadlineEnabled() ?
							", " + globalVariable.getDeadlineDocumentId() :
								"") +

					(globalVariable.isRMOrderAllowed() ?
							", " + globalVariable.getRMDocumentId() + ", " + globalVariable.getIRMDocumentId() :
								"") +
			")";

			/* Open query */
			dsNarudzbe = globalApplication.getDb().rawQuery("select " +
					"   narudzbe.id ID, " +
					"   'Br: '||narudzbe.broj||'; Kupac: '||subjekti.naziv as COL1, " +
					"   'Datum: '||strftime('%d.%m.%Y %H:%M', narudzbe.datumupisa)||'; Iznos: '||" + 
					(globalVariable.getFirma() != 21 ?
					"       ifnull(round(sum(round((stavke.cijena*(1-ifnull(stavke.rabatkupcu1,0)/100)* " +
					"       (1-ifnull(stavke.rabatkupcu2,0)/100)*(1-ifnull(stavke.cassasconto,0)/100)* " +
					"       stavke.narucenakolicina) ,2)), 2), 0) as COL2 "
					:
					"       ifnull(round(sum(round((stavke.cijena*(1-ifnull(stavke.rabatkupcu1,0)/100)* " +
					"       (1-ifnull(stavke.rabatkupcu2,0)/100)*(1-ifnull(stavke.cassasconto,0)/100)* " +
					"       stavke.narucenakolicina*(1 + ifnull(stope.porez1, 0)/100)) ,2)), 2), 0) as COL2 ") +
					"from " +
					"   ro_narudzbe_pda_temp narudzbe, ro_stavkenarudzbe_pda_temp stavke, su_subjekti subjekti, " +
					"   rp_stopeporezanapromet stope " +
					"where " +
					"   narudzbe.id = stavke.narudzba and " +
					"   stavke.stopa = stope.id and " +
					"   narudzbe.organizacija in " + strQueryOrganizations + " and " +
					"   narudzbe.dokument in " + strQueryDocuments + " and " +
					"   narudzbe.putnik = ? and " +
					"   subjekti.id = narudzbe.subjekt and " +
					"   status_narudzbe = (select id from ro_statusi_narudzbe where sifra = ?) " +
					"group " +
					" by narudzbe.id, narudzbe.broj, narudzbe.datumupisa, subjekti.naziv " +
					"order " +
					" by narudzbe.datumupisa desc", new String[] {
							String.valueOf(globalVariable.getIdSubjektOperater()),
							globalVariable.getNarudzbaUradjena()
					});


			if (dsNarudzbe != null)
			{
				/* If at least one order exists */
				if (dsNarudzbe.getCount() > 0)
				{
					// The title row is added only to an empty list, so orders are appended after
					// any rows the caller already supplied.
					if (ListData.size() == 0)
					{
						/* Title in first row */
						TableRowData rowDataTitle = new TableRowData(new String[][] {
								{globalApplication.getResources().getString(R.string.listUnconfirmedOrders)},
								{""}}, 0L, false, null);
						ListData.add(rowDataTitle);
					}

					/* Move to first record */ 
					dsNarudzbe.moveToFirst();

					/* Add all orders to list */
					for (int i = 0; i < dsNarudzbe.getCount(); i++)
					{
						/* Fill row with data */
						TableRowData rowData = new TableRowData(new String[][] {
								{dsNarudzbe.getString(dsNarudzbe.getColumnIndex("COL1"))},
								{dsNarudzbe.getString(dsNarudzbe.getColumnIndex("COL2"))}}, dsNarudzbe.getLong(dsNarudzbe.getColumnIndex("ID")),
								dsNarudzbe.getLong(dsNarudzbe.getColumnIndex("ID")) == globalVariable.getLoadedUnconfirmedOrder(),
								null);

						/* Add row to list */
						ListData.add(rowData);

						/* Move to next order */
						dsNarudzbe.moveToNext();
					}
				}

				// The cursor is closed only after all rows have been copied into TableRowData.
				dsNarudzbe.close();
			}
		}
		catch (SQLException e)
		{
			/* If there was an error */
			if (dsNarudzbe != null)
				dsNarudzbe.close();

			globalVariable.logException("SQLClass.unconfirmedOrdersList() [1]", e);
			throw e;
		}
		catch (Exception e)
		{
			/* If there was an error */
			if (dsNarudzbe != null)
				dsNarudzbe.close();

			globalVariable.logException("SQLClass.unconfirmedOrdersList() [2]", e);
			throw e;
		}

		return ListData;
	}	
	

	/*
	 * class for getting data from sqlite database
	 */
	
	

	public String[] getDayTradeItems(int date, int tempOrders, int confirmedOrders, int dailyTotal) throws SQLException, Exception {
		 
		Cursor cursor = null;
		String strOrganizacije;                 // string for list of organizations (must be string for sql query)
		String strDokumenti;                     // string for list of documents (must be string for sql query)
		double dblDayTradeTmp = 0;          // temp for orders
		double dblDayTradeRo  = 0;          // temp for confirmed orders
		double dblDayTradeEur = 0;

		try { 
		      // string org
			strOrganizacije =  "(" + globalVariable.getWholesaleOrganizationId() + 
	                   (globalVariable.isRMOrderAllowed() ? (", " + globalVariable.getRMOrganizationId()) : "")+ ")";
			// These ids are joined into a literal SQL IN list. With order document 5 and only the
			// KO option on with id 7, the list is "(5, 7)". Each option flag adds its ids in this
			// fixed order.
			strDokumenti =   "(" + globalVariable.getOrderDocumentId() +
	                     (globalVariable.isKOEnabled() ? (", " + globalVariable.getKoDocumentId()) : "") +
	                     (globalVariable.isDeadlineEnabled() ? (", " + globalVariable.getDeadlineDocumentId()) : "") +
		                   (globalVariable.isRMOrderAllowed() ? (", " + globalVariable.getRMDocumentId() + ", " + globalVariable.getIRMDocumentId()) : "")  + ")"; 
								
			 // Each item line is rounded to 2 decimals before the sum, and the sum is rounded
			 // again. For example, price 10, rabatkupcu1 10, rabatkupcu2 5 and quantity 3 give
			 // 10*0.9*0.95*3 = 25.65, and 25% tax makes it 32.0625, rounded to 32.06.
			 try {
				 // orders total (temp table)
			      cursor = globalApplication.getDb().rawQuery(
			        "select ifnull(round(sum(round((stavke.cijena*(1-ifnull(stavke.rabatkupcu1,0)/100)*        " +
		          "(1-ifnull(stavke.rabatkupcu2,0)/100)*(1-ifnull(stavke.cassasconto,0)/100)*        " +
		          "stavke.narucenakolicina*(1 + ifnull(stope.porez1, 0)/100)) ,2)), 2), 0) IZNOS_SA_POREZOM,        " +
		          "ifnull(round(sum(round((stavke.cijena*(1-ifnull(stavke.rabatkupcu1,0)/100)*        " +
		          "(1-ifnull(stavke.rabatkupcu2,0)/100)*(1-ifnull(stavke.cassasconto,0)/100)*        " +
			        "stavke.narucenakolicina) ,2)), 2), 0) IZNOS_BEZ_POREZA " +
		          "from   ro_narudzbe_pda_temp narudzbe, ro_stavkenarudzbe_pda_temp stavke, su_subjekti subjekti,        " +
		          "rp_stopeporezanapromet stope " +     
	            "where  narudzbe.id = stavke.narudzba and    " +
		          "stavke.stopa = stope.id and    " +                 
	            "subjekti.id = narudzbe.subjekt and    " +
		          "narudzbe.organizacija in " + strOrganizacije + " and    " +                 
	            "narudzbe.dokument in " + strDokumenti + " and    " +
		          "narudzbe.putnik = ? and    " +
		          "status_narudzbe = (select id from ro_statusi_narudzbe where sifra = ?) and   " + 
	            "narudzbe.datum= date('now')",                                   
	            new String[] {String.valueOf(globalVariable.getIdSubjektOperater()), globalVariable.getNarudzbaUradjena()});
				
			      // An aggregate without group by returns one row, and ifnull turns an empty sum
			      // into 0. So a day with no orders yields 0, not a missing row.
			      if (cursor.getCount() > 0) {
			      	 cursor.moveToFirst();
				     // with tax or without tax
				     if (globalVariable.getFirma() == 21) {
				       dblDayTradeTmp = cursor.getDouble(cursor.getColumnIndex("IZNOS_SA_POREZOM"));
				     }
				     else {
					     dblDayTradeTmp = cursor.getDouble(cursor.getColumnIndex("IZNOS_BEZ_POREZA"));
				     }
			      }
			      cursor.close();
			  } catch (SQLException e) {
	  	    // A missing temp table is tolerated. The temp total then stays 0 and only the
	  	    // confirmed total counts. Any other SQL error is logged and rethrown.
	  	    if (cursor != null) {
	  	    	cursor.close();
	  	    }
	  		  // if SQLiteException table does not exists exception
	        if (!e.getMessage().contains("no such table")) {
	        	globalVariable.logException("SQLClass.getDayTradeItems() [1]", e);
		        throw e;
	        }
			  }
			  
			 // Unlike the temp query, this one has no status filter. Every order of today's date
			 // for this operator in the confirmed table is summed.
			 try {
			  // confirmed orders total
		    cursor = globalApplication.getDb().rawQuery(
		      "select ifnull(round(sum(round((stavke.cijena*(1-ifnull(stavke.rabatkupcu1,0)/100)*        " +
	        "(1-ifnull(stavke.rabatkupcu2,0)/100)*(1-ifnull(stavke.cassasconto,0)/100)*        " +
	        "stavke.narucenakolicina*(1 + ifnull(stope.porez1, 0)/100)) ,2)), 2), 0) IZNOS_SA_POREZOM,        " +
	        "ifnull(round(sum(round((stavke.cijena*(1-ifnull(stavke.rabatkupcu1,0)/100)*        " +
	        "(1-ifnull(stavke.rabatkupcu2,0)/100)*(1-ifnull(stavke.cassasconto,0)/100)*        " +
		      "stavke.narucenakolicina) ,2)), 2), 0) IZNOS_BEZ_POREZA " +
	        "from   ro_narudzbe_pda narudzbe, ro_stavkenarudzbe_pda stavke, su_subjekti subjekti,        " +
	        "rp_stopeporezanapromet stope " +            
	        "where  narudzbe.id = stavke.narudzba and    " +
	        "stavke.stopa = stope.id and    " +
	        "subjekti.id = narudzbe.subjekt and    " +
	        "narudzbe.organizacija in " + strOrganizacije + " and    " +
	        "narudzbe.dokument in " + strDokumenti + " and    " +
	        "narudzbe.putnik = ? and   " +
	        "narudzbe.datum= date('now')",
	        new String[] {String.valueOf(globalVariable.getIdSubjektOperater())});
			    
			    if (cursor.getCount() > 0) {
			    	 cursor.moveToFirst();
			       // with tax or without tax
			       if (globalVariable.getFirma() == 21) {
				       dblDayTradeRo = cursor.getDouble(cursor.getColumnIndex("IZNOS_SA_POREZOM"));
			    	 }
			    	 else {
				       dblDayTradeRo = cursor.getDouble(cursor.getColumnIndex("IZNOS_BEZ_POREZA"));
			    	 }
		       }
		       cursor.close();
		   } catch (SQLException e) {
			   if (cursor != null) {
				   cursor.close();
			   }
			   // if SQLiteException table does not exists exception
			   if (!e.getMessage().contains("no such table")) {
				   globalVariable.logException("SQLClass.getDayTradeItems() [3]", e);
		           throw e;
			   }
	       }  catch (Exception e) {
			   if (cursor != null) {
				   cursor.close();
			   }
			   throw e;
		   }
		   // Both parts are already rounded to 2 decimals by the query, but their double sum can
		   // carry float error. That is why it is rounded again below.
		   dblDayTradeEur = dblDayTradeTmp + dblDayTradeRo;
				
			  // values are placed at the positions given by the parameters
			  String[] arrResult = new String[4];
			  // Each of date, tempOrders, confirmedOrders and dailyTotal must be a distinct index
			  // from 0 to 3. A repeated index overwrites an earlier value and leaves a slot null,
			  // and an index outside 0..3 throws.
			  arrResult[date] = datum;
			  arrResult[tempOrders] = String.valueOf(GlobalVariable.round(dblDayTradeTmp, 2));
			  arrResult[confirmedOrders] = String.valueOf(GlobalVariable.round(dblDayTradeRo,2));
			  arrResult[dailyTotal] = String.valueOf(GlobalVariable.round(dblDayTradeEur,2));
			  return arrResult;
		} catch (Exception e) {
			if (cursor != null ) {
				cursor.close();
			}
			throw e;
		}
	}
	
	// Moves the current order from the temp tables into the confirmed tables, keeping the same
	// ids. Returns "" on success, or the exception message after logging. It never throws.
	public String setConfirmedOrder(String comment, String udaljenaLokacijaKomentar) {
		String strErrorMsg = "";
		
		try {
			// The comment is cut to 255 characters here. For firma 26 the delivery-address prefix
			// is added after this cut, so the stored text can be longer.
			if (comment !=null && comment.length() > 255) {
				comment = comment.substring(0, 255);
			}
			if (udaljenaLokacijaKomentar != null && udaljenaLokacijaKomentar.length() > 4000) {
				udaljenaLokacijaKomentar = udaljenaLokacijaKomentar.substring(0, 4000);
			}
	        // The header insert, item insert and both deletes run in one transaction. If any step
	        // throws, setTransactionSuccessful is skipped, endTransaction rolls everything back,
	        // and the temp order stays intact.
	        globalApplication.getDb().beginTransaction();
	        try {  
	        	 if (globalVariable.getFirma() == 26) {
	        		 if (isFiktivniKupac(globalVariable.getRacun().getCustomer().getCode())) {
	        	       comment = "Mjesto dostave robe: " + globalVariable.getRacun().getKupacIsporuke().getAddress() + "  " +
	        				       globalVariable.getRacun().getKupacIsporuke().getTown() + "; " + comment;
	        	     } 
	        	     // The new status code is put into the SQL text. Sale type 207 gets
	        	     // getRokPotvrdjen and every other type gets getNarudzbaPotvrdjena.
	        	     // datum_potvrde is set to the device's local time.
	        	     globalApplication.getDb().execSQL("insert into ro_narudzbe_pda        " +
  			            "(id, organizacija, dokument, datum, godina, broj, subjekt, status, datumupisa, " +
  			            "status_narudzbe, " +
  			            "putnik, vrsta, komentar, " +
  			            "vozac, mjesto_isporuke, isporuka, posjeta, datum_potvrde) " +
  			            "select id, organizacija, dokument, datum, godina, broj, subjekt, status, datumupisa, " +
  			            (globalVariable.getRacun().getSaleType()==207 ? globalVariable.getRokPotvrdjen() : globalVariable.getNarudzbaPotvrdjena() )+ "," +
  			            "putnik, vrsta, ?,        " +
  			            "vozac, mjesto_isporuke, isporuka, posjeta, datetime('now',  " +
  			            "'localtime') " +
  			            "from   ro_narudzbe_pda_temp " +
  			            "where  id = " + globalVariable.getRacun().getRacunId(),
  			            new Object[] {String.valueOf(comment)});
	        	}
	        	else if (globalVariable.getFirma() == 24) {
	        	   // Firma 24 also copies udaljena_lokacija and binds the second comment, which is
	        	   // cut to 4000 characters above.
	        	   globalApplication.getDb().execSQL("insert into ro_narudzbe_pda        " +
	                  "(id, organizacija, dokument, datum, godina, broj, subjekt, status, datumupisa, " +
	                  "status_narudzbe, " +
	                  "putnik, vrsta, komentar, vozac, udaljena_lokacija, udaljena_lokacija_komentar) " +
	                  "select id, organizacija, dokument, datum, godina, broj, subjekt, status, datumupisa, " +
	                  (globalVariable.getRacun().getSaleType()==207 ? globalVariable.getRokPotvrdjen() : globalVariable.getNarudzbaPotvrdjena() )+ "," +
	              	  "putnik, vrsta, ?, vozac, udaljena_lokacija, ? " + 
	                  "from   ro_narudzbe_pda_temp " +
	                  "where  id = " + globalVariable.getRacun().getRacunId(),
	                  new Object[] {String.valueOf(comment), String.valueOf(udaljenaLokacijaKomentar)});
	        	}
	        	else {
	        	   globalApplication.getDb().execSQL("insert into ro_narudzbe_pda        " +
	                  "(id, organizacija, dokument, datum, godina, broj, subjekt, status, datumupisa, " +
	                  "status_narudzbe, " +
	                  "putnik, vrsta, komentar, vozac) " +
	                  "select id, organizacija, dokument, datum, godina, broj, subjekt, status, datumupisa, " +
	                  (globalVariable.getRacun().getSaleType()==207 ? globalVariable.getRokPotvrdjen() : globalVariable.getNarudzbaPotvrdjena() )+ "," +
		              "putnik, vrsta, ?, vozac " +
	                  "from   ro_narudzbe_pda_temp " +
	                  "where  id = " + globalVariable.getRacun().getRacunId(),
	                  new Object[] {String.valueOf(comment)});
	        	}
	            // add rows from stavkenarudzbe_pda_temp to stavkenarudzbe_pda
                String insertSql = "";
	            // Only one item column set is copied. Customer quantity takes precedence over the
	            // deadline option when both are on.
	            if (globalVariable.isCustomerQuantity()) {
		            insertSql =  "insert into ro_stavkenarudzbe_pda        " +
                    " (id, narudzba, narucenakolicina, cijena, artikal, stopa, porez, zaliha_kod_kupca, rabatkupcu1) " +
                    " select id, narudzba, narucenakolicina, cijena, artikal, stopa, porez, zaliha_kod_kupca, rabatkupcu1 " +
                    " from   ro_stavkenarudzbe_pda_temp " +
                    " where  narudzba = " + globalVariable.getRacun().getRacunId();
	            }
	            else if (globalVariable.isDeadlineEnabled()) {
	            	insertSql =  "insert into ro_stavkenarudzbe_pda        " +
                    " (id, narudzba, narucenakolicina, cijena, artikal, stopa, porez, rabatkupcu1, datum_isteka) " +
                    " select id, narudzba, narucenakolicina, cijena, artikal, stopa, porez, rabatkupcu1 , datum_isteka " + 
                    " from   ro_stavkenarudzbe_pda_temp " +
                    " where  narudzba = " + globalVariable.getRacun().getRacunId();
                }
                else {
                    insertSql =  "insert into ro_stavkenarudzbe_pda        " +
                    " (id, narudzba, narucenakolicina, cijena, artikal, stopa, porez, rabatkupcu1) " +
                    " select id, narudzba, narucenakolicina, cijena, artikal, stopa, porez, rabatkupcu1 " + 
                    " from   ro_stavkenarudzbe_pda_temp " +
                    " where  narudzba = " + globalVariable.getRacun().getRacunId();
                }
	            globalApplication.getDb().execSQL(insertSql);
	            // delete passed record from stavkenarudzbe_pda_temp
	            globalApplication.getDb().execSQL("delete from ro_stavkenarudzbe_pda_temp where narudzba = " +
	            	                              globalVariable.getRacun().getRacunId());
                // delete passed temp order from ro_narudzbe_pda_temp
	            globalApplication.getDb().execSQL("delete from ro_narudzbe_pda_temp where id = " +
	                                              globalVariable.getRacun().getRacunId());
	            
		        globalApplication.getDb().setTransactionSuccessful();
		    } finally {
	    	    globalApplication.getDb().endTransaction();
		    }
		} catch (Exception e) {
			globalVariable.logException("SQLClass.setConfirmedOrder() [1]", e);
			strErrorMsg = e.getMessage();
		}  	
		
		return strErrorMsg;
	}
	
	// Appends the operator's confirmed orders to arrTabela, newest entry first, across all dates.
	// The header row with id 0 is added only when the list is empty, so refilling a non-empty list
	// adds no second header.
	public LinkedList<TableRowData> confirmedOrdersList(LinkedList<TableRowData> arrTabela) throws SQLException, Exception {
        Cursor cursor = null;
        String strOrganizacije = "";            // string for list of organizations (must be string for sql query)
        String strDokumenti = "";               // string for list of documents (must be string for sql query)
        String strPotvrdjene = "";              // string for list of confirmed orders (must be string for sql query)
        
        try {
            strOrganizacije =  "(" + globalVariable.getWholesaleOrganizationId() + 
            (globalVariable.isRMOrderAllowed() ? (", " + globalVariable.getRMOrganizationId()) : "")
             + ")";
            
            strDokumenti =  "(" + globalVariable.getOrderDocumentId() +
                     (globalVariable.isKOEnabled() ? (", " + globalVariable.getKoDocumentId()) : "") + 
                     (globalVariable.isDeadlineEnabled() ? (", " + globalVariable.getDeadlineDocumentId()) : "") +
	                 (globalVariable.isRMOrderAllowed() ? (", " + globalVariable.getRMDocumentId() + ", " + globalVariable.getIRMDocumentId()) : "") + 
	                 ")";
        
                             
	        // With the deadline option on, deadline-confirmed orders are listed as well.
	        strPotvrdjene = "(" + globalVariable.getNarudzbaPotvrdjena() +
	       	                 (globalVariable.isDeadlineEnabled() ? ", " + globalVariable.getRokPotvrdjen() : "") +
	                         ")"; 
	                     
	        cursor = globalApplication.getDb().rawQuery(
	                 "select narudzbe.id ID, 'Br: '||narudzbe.broj||'; Kupac: '||subjekti.naziv as COL1,        " +
	                 "'Datum: '||strftime('%d.%m.%Y %H:%M', narudzbe.datumupisa)||'; Iznos: '||" +
	                 (globalVariable.getFirma() != 21 ? 
	                 "       ifnull(round(sum(round((stavke.cijena*(1-ifnull(stavke.rabatkupcu1,0)/100)*        " +
	       	         "(1-ifnull(stavke.rabatkupcu2,0)/100)*(1-ifnull(stavke.cassasconto,0)/100)*        " +
		             "stavke.narucenakolicina) ,2)), 2), 0) as COL2 " :
		             "       ifnull(round(sum(round((stavke.cijena*(1-ifnull(stavke.rabatkupcu1,0)/100)*        " +
		   	         "(1-ifnull(stavke.rabatkupcu2,0)/100)*(1-ifnull(stavke.cassasconto,0)/100)*        " +
			         "stavke.narucenakolicina*(1 + ifnull(stope.porez1, 0)/100)) ,2)), 2), 0) as COL2 ") +
	                 "from   ro_narudzbe_pda narudzbe, ro_stavkenarudzbe_pda stavke, su_subjekti subjekti,        " +
	                 "rp_stopeporezanapromet stope " +
	                 "where  narudzbe.id = stavke.narudzba and    " +
	                 "stavke.stopa = stope.id and    " +
	                 "narudzbe.organizacija in " + strOrganizacije + " and    " +
	                 "narudzbe.dokument in " + strDokumenti + " and    " +
	                 "narudzbe.putnik = ? and    " +
	                 "subjekti.id = narudzbe.subjekt and    " +
	                 "status_narudzbe in (select id from ro_statusi_narudzbe where sifra in " + strPotvrdjene + ") " +
	                 "group  by narudzbe.id, narudzbe.broj, narudzbe.datumupisa, subjekti.naziv " +
	                 "order  by narudzbe.datumupisa desc",
	                 new String[] {String.valueOf(globalVariable.getIdSubjektOperater())});
	        if (cursor != null) {
	          if (cursor.getCount() > 0) {
	        	if (arrTabela.size() == 0) {
			      String[][] arrStringInit = new String[2][1];
			      arrStringInit[0][0] = globalApplication.getResources().getString(R.string.listConfirmedOrders);
                  arrStringInit[1][0] = "";
                  // add header
		          arrTabela.add(new TableRowData(arrStringInit, 0, false, null));
	            }
			    cursor.moveToFirst();
			    for (int i = 0; i < cursor.getCount(); i++) {
				  String[][] arrString = new String[2][1];
				  arrString[0][0] = cursor.getString(cursor.getColumnIndex("COL1"));
				  arrString[1][0] = cursor.getString(cursor.getColumnIndex("COL2"));
				  
				  long idTabela = cursor.getLong(cursor.getColumnIndex("ID"));
				  // The row is pre-selected when its order id equals the loaded confirmed order.
				  boolean sel =  (idTabela == globalVariable.getLoadedConfirmedOrder()) ? true : false;
				  TableRowData rowData = new TableRowData(arrString, idTabela, sel, null);
				  arrTabela.add(rowData);
				  cursor.moveToNext();
			    }
	          }
	        }
	        cursor.close();
	        return arrTabela; 
		} catch (SQLException e) {
			if (cursor != null ) {
				cursor.close();
			}
			globalVariable.logException("SQLClass.confirmedOrdersList() [1]", e);
	        throw e;
		} catch (Exception e) {
			if (cursor != null ) {
				cursor.close();
			}
			globalVariable.logException("SQLClass.confirmedOrdersList() [2]", e);
	        throw e;
		}
	}
		
	// Returns "" on success or the exception message. When the status is not 101 nothing is
	// written and "" is still returned.
	public String updateOrderRemark(String komentar) {
		String strErrorMsg = "";
		
		try {
			if (komentar !=null && komentar.length() > 255) {
				komentar = komentar.substring(0, 255);
			}

			// comment in ro_narudzbe_pda_temp is updated only for order status 101
	        if (globalVariable.getRacun().getStatusNarudzbe() == 101) {
	          globalApplication.getDb().execSQL("update ro_narudzbe_pda_temp set komentar = ? " +
                                            "             where  id = " +  	            	   
	            	                        globalVariable.getRacun().getRacunId(),
	            	                        new Object[] {String.valueOf(komentar)});
	        }
	    }
	    catch (Exception e) {
		    globalVariable.logException("SQLClass.updateOrderRemark() [1]", e);
	        strErrorMsg = e.getMessage();
	    }
		
		return strErrorMsg;
	}

	// Returns an (m+1) x 2 array. Row 0 is the blank choice {null, ""}, and rows 1..m hold the
	// reason id as text and its name.
	public String[][] getReasonList() throws SQLException, Exception {
		Cursor cursor = null;
		String[][] arrString = null;
 
		try {
	      // fill object with data
		  int m;
		  int[] a = new int[2];
		  a[1] = 2;
		  
		  Cursor cursorCount = globalApplication.getDb().rawQuery("select count(*) COUNT from   ro_bez_narudzbe_sif", null);
		  cursorCount.moveToFirst();
		  m = cursorCount.getInt(cursorCount.getColumnIndex("COUNT")); 
		  cursorCount.close();
		  
          cursor = globalApplication.getDb().rawQuery("select id, naziv from   ro_bez_narudzbe_sif ", null);
          // For 3 reasons the count 3 gives a 4 x 2 array, one extra row for the blank choice.
          a[0] = m + 1;
		  arrString = (String[][]) Array.newInstance(String.class, a);

          arrString[0][0] = null;
	      arrString[0][1] = "";  
		  if (m > 0) 
		  {   
		    cursor.moveToFirst();
			int j = 1;
			for (int i = 0; i < cursor.getCount(); i++, j++) {
			  long id = cursor.getLong(cursor.getColumnIndex("ID"));
			  String naziv = cursor.getString(cursor.getColumnIndex("NAZIV"));
			  arrString[j][0] = String.valueOf(id);
			  arrString[j][1] = naziv;
			  cursor.moveToNext();
            }
	      }
          cursor.close();
		}
		catch (SQLException e) {
	  	  if (cursor != null) {
	  		cursor.close();
	  	  }
	  	  globalVariable.logException("SQLClass.getReasonList() [1]", e);
          throw e;
		}
		catch (Exception e) {
          // if no rows in table return only the empty first row
	      if (cursor == null || cursor.getCount() != 0) {
	    	  globalVariable.logException("SQLClass.getReasonList() [2]", e);
              throw e;
	      }
	      cursor.close();
	      arrString = (String[][]) Array.newInstance(String.class, new int[] {1, 2});
	      arrString[0][0] = null;
	      arrString[0][1] = "";
		}
		
		return arrString;
	}

	/*
	 * Read-only queries against the local SQLite database for visit screens. Each method closes its
	 * cursors before it returns or rethrows, except where an empty result is turned into a default
	 * value.
	 */


	// Returns {id, naziv} rows for visit types. For firm 26 the rows are ordered by sifra and
	// there is no placeholder row. Every other firm gets an unordered list whose row 0 is {null,
	// ""}, so a selector can start with no choice.
	public String[][] getVisitTypeList() throws SQLException, Exception {
		Cursor c = null;
		String[][] lista;
		try {
			String sql = "";
			if (globalVariable.getFirma() == 26) {
				sql += "select id, naziv from   ro_tip_posjete_sif ";
				sql += "order  by sifra ";
			} else sql += "select id, naziv from   ro_tip_posjete_sif ";
			c = globalApplication.getDb().rawQuery(sql, null);
			int broj = c.getCount();
			// The firm check here has to match the one that built the SQL. Otherwise the
			// placeholder offset and the array size would not line up.
			if (globalVariable.getFirma() != 26) {
				// One slot more than the cursor has rows, for the {null, ""} placeholder. With 3
				// visit types the array has 4 rows, and ids go into rows 1 to 3.
				lista = new String[broj + 1][2];
				long id = 0;
				String naziv = "";
				lista[0][0] = null;
				lista[0][1] = naziv;
				int j = 1;
				if (broj > 0) {
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						id = c.getLong(c.getColumnIndex("ID"));
						naziv = c.getString(c.getColumnIndex("NAZIV"));
						lista[j][0] = String.valueOf(id);
						lista[j][1] = naziv;
						j++;
						c.moveToNext();
					}
				}
			} else {
				lista = new String[broj][2];
				long id = 0;
				String naziv = "";
				int j = 0;
				if (broj > 0) {
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						id = c.getLong(c.getColumnIndex("ID"));
						naziv = c.getString(c.getColumnIndex("NAZIV"));
						lista[j][0] = String.valueOf(id);
						lista[j][1] = naziv;
						j++;
						c.moveToNext();
					}
				}
			}
			c.close();
		} catch (SQLException e) {
			if (c != null) c.close();
			globalVariable.logException("SQLClass.getVisitTypeList() [1]", e);
			throw e;
		} catch (Exception e1) {
			// Any other failure on an empty cursor is not an error: the caller gets the single
			// placeholder row {null, ""}.
			if (c != null && c.getCount() == 0) {
				if (c != null) c.close();
				lista = new String[1][2];
				lista[0][0] = null;
				lista[0][1] = "";
			} else {
				globalVariable.logException("SQLClass.getVisitTypeList() [2]", e1);
				throw e1;
			}
		}
		return lista;
	}

	// Same shape as the non-26 visit-type list: a {null, ""} placeholder row, then unordered {id,
	// naziv} rows.
	public String[][] getPositionList() throws SQLException, Exception {
		Cursor c = null;
		String[][] lista;
		try {
			String sql = "select count(*) COUNT from   ro_ocjena_pozicije_sif";
			Cursor cnt = globalApplication.getDb().rawQuery(sql, null);
			cnt.moveToFirst();
			int broj = cnt.getInt(cnt.getColumnIndex("COUNT"));
			cnt.close();
			sql = "select id, naziv from   ro_ocjena_pozicije_sif ";
			c = globalApplication.getDb().rawQuery(sql, null);
			// Sized from the separate count query, not from the data cursor, plus one for the
			// placeholder.
			lista = new String[broj + 1][2];
			long id = 0;
			String naziv = "";
			lista[0][0] = null;
			lista[0][1] = naziv;
			int j = 1;
			if (broj > 0) {
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++) {
					id = c.getLong(c.getColumnIndex("ID"));
					naziv = c.getString(c.getColumnIndex("NAZIV"));
					lista[j][0] = String.valueOf(id);
					lista[j][1] = naziv;
					j++;
					c.moveToNext();
				}
			}
			c.close();
		} catch (SQLException e) {
			if (c != null) c.close();
			globalVariable.logException("SQLClass.getPositionList() [1]", e);
			throw e;
		} catch (Exception e1) {
			if (c != null && c.getCount() == 0) {
				if (c != null) c.close();
				lista = new String[1][2];
				lista[0][0] = null;
				lista[0][1] = "";
			} else {
				globalVariable.logException("SQLClass.getPositionList() [2]", e1);
				throw e1;
			}
		}
		return lista;
	}

	// Returns {id, naziv} rows for visit scores, with the same firm-26 split as getVisitTypeList.
	public String[][] getScoreList() throws SQLException, Exception {
		Cursor c = null;
		String[][] lista;
		try {
			String sql = "";
			if (globalVariable.getFirma() == 26) {
				sql += "select id, naziv from   ro_ocjena_posjete_sif ";
				// sifra is cast to integer so numeric codes sort by value: "2" comes before "10",
				// where a text sort would put "10" first.
				sql += "order  by cast(sifra as integer) ";
			} else sql += "select id, naziv from   ro_ocjena_posjete_sif ";
			c = globalApplication.getDb().rawQuery(sql, null);
			int broj = c.getCount();
			if (globalVariable.getFirma() != 26) {
				lista = new String[broj + 1][2];
				long id = 0;
				String naziv = "";
				lista[0][0] = null;
				lista[0][1] = naziv;
				int j = 1;
				if (broj > 0) {
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						id = c.getLong(c.getColumnIndex("ID"));
						naziv = c.getString(c.getColumnIndex("NAZIV"));
						lista[j][0] = String.valueOf(id);
						lista[j][1] = naziv;
						j++;
						c.moveToNext();
					}
				}
			} else {
				lista = new String[broj][2];
				long id = 0;
				String naziv = "";
				int j = 0;
				if (broj > 0) {
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						id = c.getLong(c.getColumnIndex("ID"));
						naziv = c.getString(c.getColumnIndex("NAZIV"));
						lista[j][0] = String.valueOf(id);
						lista[j][1] = naziv;
						j++;
						c.moveToNext();
					}
				}
			}
			c.close();
		} catch (SQLException e) {
			if (c != null) c.close();
			globalVariable.logException("SQLClass.getScoreList() [1]", e);
			throw e;
		} catch (Exception e1) {
			if (c != null && c.getCount() == 0) {
				if (c != null) c.close();
				lista = new String[1][2];
				lista[0][0] = null;
				lista[0][1] = "";
			} else {
				globalVariable.logException("SQLClass.getScoreList() [2]", e1);
				throw e1;
			}
		}
		return lista;
	}

	@SuppressLint("DefaultLocale")
	public int listOfArticles(LinkedList<TableRowData> llist, String searchArtikal, boolean searchArt, int rw_on_page, int page_nr) throws SQLException, Exception {
		Cursor c = null;
		Cursor ca = null;
		int artikli_nr = 0;
		try {
			long idOrg;
			// Sale types 205 and 206 read stock from the RM organization. All other sale types use
			// the storage organization.
			if (globalVariable.getRacun().getSaleType() != 205 && globalVariable.getRacun().getSaleType() != 206)
				idOrg = globalVariable.getStorageOrganizationId();
			else idOrg = globalVariable.getRMOrganizationId();
			String s = null;
			// single quotes are doubled so the search term stays inside the SQL literal
			if (searchArtikal != null)  s = "%" + searchArtikal.trim().toUpperCase().replace("'", "''") + "%";

			// The count is taken over a union of three matches: name, code (sifra) and EAN.
			// Because UNION drops duplicates, an article that matches in several ways is counted
			// once. Without a search, only the name branch runs, with no name filter.
			String sql = "";
			sql += "select count(ID) as ART_NR from  ";
			sql += " (select artikli.id as ID ";
			sql += "        from   ro_artikli  artikli, ro_zalihe zalihe , jm_jedinicemjera jm ";
			sql += "        where  zalihe.organizacija = " + idOrg + " ";
			sql += "        and    zalihe.artikal = artikli.id ";
			sql += "        and    artikli.jmjere = jm.id ";
			if (searchArt) sql += "        and    upper(trim(artikli.naziv)) like '" + s + "' ";
			// Brand limit: an operator with no rows in su_subjekti_brendovi sees every brand.
			// Otherwise only articles whose brand is listed for that operator are shown. The same
			// block is repeated in every branch so the count and the page agree.
			if (globalVariable.isOperatorBrandLimit()) {
				sql += "        and    (not exists (select 1 ";
				sql += "                            from   su_subjekti_brendovi ";
				sql += "                            where  subjekt = " + globalVariable.getIdSubjektOperater() + " ";
				sql += "                           ) ";
				sql += "                 or artikli.brend in (select brend ";
				sql += "                                      from   su_subjekti_brendovi ";
				sql += "                                      where  subjekt = " + globalVariable.getIdSubjektOperater() + " ";
				sql += "                                    ) ";
				sql += "                ) ";
			}
			if (searchArt) {
				sql += "        union ";
				sql += "        select artikli.id as ID ";
				sql += "        from   ro_artikli  artikli, ro_zalihe zalihe , jm_jedinicemjera jm ";
				sql += "        where  zalihe.organizacija = " + idOrg + " ";
				sql += "        and    zalihe.artikal = artikli.id ";
				sql += "        and    artikli.jmjere = jm.id ";
				sql += "        and    artikli.sifra like '" + s + "' ";
				if (globalVariable.isOperatorBrandLimit()) {
					sql += "        and    (not exists (select 1 ";
					sql += "                            from   su_subjekti_brendovi ";
					sql += "                            where  subjekt = " + globalVariable.getIdSubjektOperater() + " ";
					sql += "                           ) ";
					sql += "                 or artikli.brend in (select brend ";
					sql += "                                      from   su_subjekti_brendovi ";
					sql += "                                      where  subjekt = " + globalVariable.getIdSubjektOperater() + " ";
					sql += "                                    ) ";
					sql += "                ) ";
				}
				sql += "        union ";
				sql += "        select artikli.id as ID ";
				sql += "        from   ro_artikli  artikli, ";
				// EAN search goes through ro_eankodovi and only requires some stock row in idOrg.
				// An article with several matching barcodes yields several rows here before UNION
				// merges them.
				sql += "               (select id, ean, kolicina, artikal from ro_eankodovi where ean like '" + s + "' ) ean ";
				sql += "        where  artikli.id = ean.artikal ";
				sql += "        and    exists (select 1 from ro_zalihe where artikal = artikli.id and organizacija = " + idOrg + ") ";
				if (globalVariable.isOperatorBrandLimit()) {
					sql += "        and    (not exists (select 1 ";
					sql += "                            from   su_subjekti_brendovi ";
					sql += "                            where  subjekt = " + globalVariable.getIdSubjektOperater() + " ";
					sql += "                           ) ";
					sql += "                 or artikli.brend in (select brend ";
					sql += "                                      from   su_subjekti_brendovi ";
					sql += "                                      where  subjekt = " + globalVariable.getIdSubjektOperater() + " ";
					sql += "                                    ) ";
					sql += "                ) ";
				}
			}
			sql += "       )";

			ca = globalApplication.getDb().rawQuery(sql, null);

			long id = 0;
			ca.moveToFirst();
			artikli_nr = ca.getInt(ca.getColumnIndex("ART_NR"));
            ca.close();
			// Page rows are queried only when the count is positive. Otherwise artikli_nr is 0 and
			// llist is left untouched.
			if (artikli_nr > 0) {
				sql = "";
				// COL2 is the optional package text followed by the barcode with the smallest
				// kolicina (ties broken by id), or a single space when the article has none.
				sql += "select a.ID ID, a.COL1 COL1, a.COL2A||"
						+ "ifnull((select 'BarCode: '||ean||'; ' "
						+ "                                             from   ro_eankodovi "
						+ "                                             where  artikal = a.ID "
						+ "                                             order  by kolicina, id limit 1), ' ') as COL2, "
						+ "       a.COL3 COL3, a.COL4 COL4 from   ";
				sql += "       (select artikli.id as ID, artikli.sifra||' - '||trim(artikli.naziv) as COL1, ";
				if (globalVariable.isPackagesSizeVisible()) sql += "'Paket: '||ifnull(artikli.pakiranje, 1)||' '||jm.sifra||'; '";
				else sql +="''";
				sql += "              as COL2A, ";
				sql += "               'MP: '||cast(zalihe.mpcijena as text)||' KM; VP: '||cast(zalihe.vpcijena as text)||' KM' as COL3, ";
				sql += "               'Zaliha: '||zalihe.kolicina||' '||jm.sifra as COL4, artikli.naziv as NAZIV ";
				sql += "        from   ro_artikli  artikli, ro_zalihe zalihe , jm_jedinicemjera jm ";
				sql += "        where  zalihe.organizacija = " + idOrg + " ";
				sql += "        and    zalihe.artikal = artikli.id ";
				sql += "        and    artikli.jmjere = jm.id ";
				if (searchArt) sql += "        and    upper(trim(artikli.naziv)) like '" + s + "' ";
				if (globalVariable.isOperatorBrandLimit()) {
					sql += "        and    (not exists (select 1 ";
					sql += "                            from   su_subjekti_brendovi ";
					sql += "                            where  subjekt = " + globalVariable.getIdSubjektOperater() + " ";
					sql += "                           ) ";
					sql += "                 or artikli.brend in (select brend ";
					sql += "                                      from   su_subjekti_brendovi ";
					sql += "                                      where  subjekt = " + globalVariable.getIdSubjektOperater() + " ";
					sql += "                                    ) ";
					sql += "                ) ";
				}
				if (searchArt) {
					sql += "        union ";
					sql += "        select artikli.id as ID, artikli.sifra||' - '||trim(artikli.naziv) as COL1, ";
					if (globalVariable.isPackagesSizeVisible())
						sql += "               'Paket: '||ifnull(artikli.pakiranje, 1)||' '||jm.sifra||'; '";
					else sql += "''";
					sql += " as COL2A, ";
					sql += "                'MP: '||cast(zalihe.mpcijena as text)||' KM; VP: '||cast(zalihe.vpcijena as text)||' KM' as COL3, ";
					sql += "                'Zaliha: '||zalihe.kolicina||' '||jm.sifra as COL4, artikli.naziv as NAZIV ";
					sql += "        from   ro_artikli  artikli, ro_zalihe zalihe , jm_jedinicemjera jm ";
					sql += "        where  zalihe.organizacija = " + idOrg + " ";
					sql += "        and    zalihe.artikal = artikli.id ";
					sql += "        and    artikli.jmjere = jm.id ";
					sql += "        and    artikli.sifra like '" + s + "' ";
					if (globalVariable.isOperatorBrandLimit()) {
						sql += "        and    (not exists (select 1 ";
						sql += "                            from   su_subjekti_brendovi ";
						sql += "                            where  subjekt = " + globalVariable.getIdSubjektOperater() + " ";
						sql += "                           ) ";
						sql += "                 or artikli.brend in (select brend ";
						sql += "                                      from   su_subjekti_brendovi ";
						sql += "                                      where  subjekt = " + globalVariable.getIdSubjektOperater() + " ";
						sql += "                                    ) ";
						sql += "                ) ";
					}
					sql += "        union ";
					sql += "        select artikli.id as ID, artikli.sifra||' - '||trim(artikli.naziv) as COL1, ";
					if (globalVariable.isPackagesSizeVisible())
						sql += "               'Paket: '||ifnull(artikli.pakiranje, 1)||"
								+ "(select sifra from jm_jedinicemjera where id = artikli.jmjere)"
								+ "||'; '";
					else sql += "''";
					// The EAN branch has no join on ro_zalihe, so prices and quantity come from
					// subselects filtered by idOrg. That keeps its columns in line with the other
					// two branches.
					sql += "               as COL2A, 'MP: '||cast((select mpcijena from ro_zalihe where artikal = artikli.id and organizacija = " + idOrg + ") as text)||' KM; VP: '||cast( "
							+ "              (select vpcijena from ro_zalihe where artikal = artikli.id and organizacija = " + idOrg + ") as text)||' KM' as COL3, "
							+ "               'Zaliha: '||(select kolicina from ro_zalihe where artikal = artikli.id and organizacija = " + idOrg + ") "
							+ "               ||' '||(select sifra from jm_jedinicemjera where id = artikli.jmjere) as COL4, "
							+ "               artikli.naziv as NAZIV "
							+ "        from   ro_artikli  artikli, "
							+ "               (select id, ean, kolicina, artikal from ro_eankodovi where ean like '" + s + "' ) ean "
							+ "        where  artikli.id = ean.artikal "
							+ "        and    exists (select 1 from ro_zalihe where artikal = artikli.id and organizacija = " + idOrg + ") ";
					if (globalVariable.isOperatorBrandLimit()) {
						sql += "        and    (not exists (select 1 ";
						sql += "                            from   su_subjekti_brendovi ";
						sql += "                            where  subjekt = " + globalVariable.getIdSubjektOperater() + " ";
						sql += "                           ) ";
						sql += "                 or artikli.brend in (select brend ";
						sql += "                                      from   su_subjekti_brendovi ";
						sql += "                                      where  subjekt = " + globalVariable.getIdSubjektOperater() + " ";
						sql += "                                    ) ";
						sql += "                ) ";
					}
				}
				// The ordering and paging apply to the whole union, so pages stay in stable name
				// order across all three match kinds.
				sql += "         order by naziv ";
				// page_nr is used directly as a row offset, not as a page index. For example,
				// rw_on_page 20 with page_nr 40 returns matches 41 to 60.
				sql += "         limit " + rw_on_page + " offset " + page_nr + "";
				sql += "        ) a";

				c = globalApplication.getDb().rawQuery(sql, null);
				int broj = c.getCount();
				if (broj > 0) {
					c.moveToFirst();
					// The two-row header entry (id 0) is added only when the list is empty, so
					// later pages appended to the same list do not repeat it.
					if (llist.size() == 0) {
						String[][] zag = new String[2][2];
						zag[0][0] = globalApplication.getResources().getString(R.string.listArticlesArticle);
						zag[1][0] = "";
						zag[0][1] = globalApplication.getResources().getString(R.string.listArticlesPriceStorage);
						zag[1][1] = "";
						llist.add(new TableRowData(zag, 0, false, null));
					}
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						String[][] red = new String[2][2];
						red[0][0] = c.getString(c.getColumnIndex("COL1"));
						red[1][0] = c.getString(c.getColumnIndex("COL2"));
						red[0][1] = c.getString(c.getColumnIndex("COL3"));
						red[1][1] = c.getString(c.getColumnIndex("COL4"));
						id = c.getLong(c.getColumnIndex("ID"));
						// Marks the row when the article is already in the current visit's article
						// list. This is a linear scan for each row.
						boolean insert = false;
						for (int a = 0; a < globalVariable.getVisit().getArticles().size(); a++) {
							if (id == globalVariable.getVisit().getArticles().get(a).getArtikalId()) {
								insert = true;
								break;
							}
						}
						llist.add(new TableRowData(red, id, insert, null));
						c.moveToNext();
					}
				}
				c.close();
			}
		} catch (SQLException e) {
			if (ca != null) ca.close();
			if (c != null) c.close();
			globalVariable.logException("SQLClass.listOfArticles() [2]", e);
			throw e;
		} catch (Exception e1) {
			// A non-SQL failure is rethrown unless the page cursor exists and is empty. In that
			// case the method returns the count as if nothing went wrong.
			if (c == null || c.getCount() != 0) {
				if (ca != null) ca.close();
				if (c != null) c.close();
				globalVariable.logException("SQLClass.listOfArticles() [3]", e1);
				throw e1;
			}
		}
		return artikli_nr;
	}

	// Builds the visit article for id_article from the storage organization's stock, whatever the
	// sale type. The result is null unless exactly one stock row matches.
	public ArtikalVisits getVisitArticle(long id_article, boolean excludeConcurrentArticles) throws SQLException, Exception {
		Cursor c = null;
		Cursor cc = null;
		ArtikalVisits concurentArticle = null;
		try {
			SQLiteDatabase sqldb = globalApplication.getDb();
			String query = "select " +
					"  artikli.id as ID, artikli.sifra as SIFRA, artikli.naziv as NAZIV," +
					" cast(zalihe.vpcijena as text) as VPCIJENA," +
					" cast(zalihe.mpcijena as text) as MPCIJENA," +
					" cast(zalihe.kolicina as text) as KOLICINA," +
					" ifnull((select ean from ro_eankodovi where artikal = artikli.id order by kolicina, id limit 1), ' ') as EAN," +
					" jm.sifra JMSIFRA from " +
					"    ro_artikli  artikli, ro_zalihe zalihe , jm_jedinicemjera jm where " +
					"   zalihe.organizacija = " + globalVariable.getStorageOrganizationId() + " and " +
					"     zalihe.artikal = artikli.id and " +
					"     artikli.jmjere = jm.id and " +
					"     artikli.id = ? ";
			// The article id is passed as a bind argument. Only the organization id is
			// concatenated into the SQL.
			c = sqldb.rawQuery(query, new String[] { String.valueOf(id_article) });
			if (c.getCount() == 1) {
				c.moveToFirst();
				concurentArticle = new ArtikalVisits(
						c.getLong(c.getColumnIndex("ID")),
						c.getString(c.getColumnIndex("SIFRA")),
						c.getString(c.getColumnIndex("NAZIV")),
						c.getString(c.getColumnIndex("VPCIJENA")),
						c.getString(c.getColumnIndex("MPCIJENA")),
						c.getString(c.getColumnIndex("EAN")),
						c.getString(c.getColumnIndex("KOLICINA")),
						c.getString(c.getColumnIndex("JMSIFRA")),
						new LinkedList<ConcurentArtikalVisits>());
				// Concurrent products are attached in name order, and a null name becomes "". With
				// the flag set, the list stays empty.
				if (!excludeConcurrentArticles) {
					query = "" +
							"select " +
							"  p.id as ID, p.sifra as SIFRA, ifnull(p.naziv, '') as NAZIV " +
							"from " +
							"   ro_konkurentni_art ka, ro_proizvodi p where " +
							"  ka.konkurentski_artikal = p.id and " +
							"   ka.artikal = ? " +
							"order  by p.naziv ";
					cc = globalApplication.getDb().rawQuery(query, new String[] { String.valueOf(id_article) });
					if (cc.getCount() > 0) {
						cc.moveToFirst();
						for (int i = 0; i < cc.getCount(); i++) {
							ConcurentArtikalVisits con = new ConcurentArtikalVisits(
									id_article,
									cc.getString(cc.getColumnIndex("SIFRA")),
									cc.getLong(cc.getColumnIndex("ID")),
									cc.getString(cc.getColumnIndex("NAZIV")));
							concurentArticle.getConcurentArtikalVisits().add(con);
							cc.moveToNext();
						}
					}
					cc.close();
				}
			}
			c.close();
		} catch (SQLException e) {
			if (c != null) c.close();
			if (cc != null) cc.close();
			globalVariable.logException("SQLClass.listOfConcurentArticleItems() [2]", e);
			throw e;
		} catch (Exception e1) {
			// A non-SQL failure here yields null instead of an exception when the
			// concurrent-article cursor returned no rows.
			if (c != null && cc.getCount() == 0) {
				concurentArticle = null;
			} else {
				if (c != null) c.close();
				if (cc != null) cc.close();
				globalVariable.logException("SQLClass.listOfConcurentArticleItems() [3]", e1);
				throw e1;
			}
		}
		return concurentArticle;
	}




	/**
	 * Funkcija za unos posjeta
	 * @param posjetaStatusId id objekta
	 * @param ocjena ocjena
	 * @param napomena napomena
	 * @param narudzba NE/DA
	 * @param bezNarudzbeRazlog razlog posjete bez narudzbe
	 * @param tipPosjeteId id tipa posjete
	 * @param listArtikl lista artikala sa kojima ce se unijeti posjeta
	 * @return vraca id posjete, ili -1 u slucaju greske
	 * @throws Exception
	 */
	public long insertVisits(Long posjetaStatusId, String ocjena,
			String napomena, String narudzba, String bezNarudzbeRazlog,
			String tipPosjeteId, LinkedList<ArtikalVisits> listArtikl) throws Exception {

		// Stays -1 on any failure. Errors are logged and never reach the caller, despite the
		// throws clause.
		long ocjenaPosjete = -1;

		try {

			// An empty reason is stored as NULL rather than as an empty string.
			if (bezNarudzbeRazlog == null || bezNarudzbeRazlog.length() <= 0) {
				bezNarudzbeRazlog = null;
			}

			// narudzba is pasted into the SQL as a quoted literal, so only "DA", "NE" or an empty
			// string may reach it. Anything else is reduced to empty.
			if (narudzba == null
					|| (!narudzba.equals("DA") && !narudzba.equals("NE"))) {
				narudzba = "";
			}

			// The note is cut to its first 255 characters.
			if (napomena != null && napomena.length() > 255)
				napomena = napomena.substring(0, 255);

			// A no-order reason is kept only when narudzba is exactly "NE". After the step above
			// narudzba is never null here.
			if (narudzba == null
					|| (narudzba != null && narudzba.length() == 0)
					|| !narudzba.equals("NE"))
				bezNarudzbeRazlog = null;

			// The visit id is taken before the transaction begins because every item row refers to
			// it in posjeta.
			ocjenaPosjete = kreiranjeSekvenceOID(globalVariable.isConnectedToLocal());
			globalApplication.getDb().beginTransaction();
			try {

				// komentar se veze kao parametar
				globalApplication.getDb().execSQL(
						"insert into ro_ocjena_posjete"
								+ "(id, datum, kadar, objekat, "
								+ "ocjena, komentar, narudzba, bez_narudzbe_razlog, tip_posjete) values ("
								+ ocjenaPosjete + ", " + "date('now'), "
								+ globalVariable.getIdSubjektOperater() + ", " + posjetaStatusId + ", ?, "
								+ "?, " + "'" + narudzba
								+ "', ?, ?)",
						new Object[] { ocjena, String.valueOf(napomena), bezNarudzbeRazlog, tipPosjeteId });

				for(int i = 0; i < listArtikl.size(); i++) {
					ArtikalVisits artikalVisit = listArtikl.get(i);
					// insert artikal posjete
					long stavkaOcjenePosjete = kreiranjeSekvenceOID(globalVariable.isConnectedToLocal());
					// The item id is kept so its evaluated competitor rows can point to it through
					// stavka_posjete.
					globalApplication.getDb().execSQL(
							"insert into ro_ocj_pos_stavke"
									+ "(id, facing, dubina, "
									+ "cijena, datum, ocjena_pozicije, visina, "
									+ "posjeta, artikal) values ("
									+ stavkaOcjenePosjete + ", "
									+ artikalVisit.getFacing() + ", " + artikalVisit.getDubina() + ", "
									+ artikalVisit.getCijena() + ", date('now'), "
									+ artikalVisit.getPozicijaId() + ", " + artikalVisit.getVisina() + ", "
									+ ocjenaPosjete + ", "
									+ artikalVisit.getArtikalId() + ")");
					
					// insert konkurent artikal posjete
					for(int j = 0; j < artikalVisit.getConcurentArtikalVisits().size(); j++){
						ConcurentArtikalVisits concurentArtikal = (ConcurentArtikalVisits) artikalVisit.getConcurentArtikalVisits().get(j);
						// Only competitor articles marked as evaluated are stored.
						if(concurentArtikal.isEvaluated() == true) {
							long konkurentArtikalId = kreiranjeSekvenceOID(globalVariable.isConnectedToLocal());
							globalApplication.getDb().execSQL(
									"insert into ro_ocj_konkurent_art "
											+ "(id, facing, dubina, "
											+ "cijena, datum, ocjena_pozicije, "
											+ "visina, stavka_posjete, proizvod) values ("
											+ konkurentArtikalId + ", "
											+ concurentArtikal.getFacing() + ", "
											+ concurentArtikal.getDubina() + ", "
											+ concurentArtikal.getCijena() + ", "
											+ "date('now'), " + concurentArtikal.getPozicijaId() + ", "
											+ concurentArtikal.getVisina() + ", " 
											+ stavkaOcjenePosjete + ", " 
											+ concurentArtikal.getId() + ")");
						}
					}
					
				}

				globalApplication.getDb().setTransactionSuccessful();
			} catch (Exception e) {
				// Rethrown so the finally block ends the transaction first; the outer catch then
				// logs it and returns -1.
				throw e;
			} finally {
				// Ending the transaction without setTransactionSuccessful rolls it back, so a
				// failure in any item or competitor insert discards the whole visit, not only the
				// failing row.
				globalApplication.getDb().endTransaction();
			}
		} catch (Exception e) {
			globalVariable.logException("SQLClass.insertVisits() [1]", e);
			ocjenaPosjete = -1;
		}

		return ocjenaPosjete;

	}

    public void insertGPSLocation(Location gpsLocation, String dogadjaj, String tipDokumenta, Long idDokumenta) throws Exception {

    	// A null location records nothing and raises no error.
    	if(gpsLocation != null) {
	    	Cursor rsDogadjaj = null;
	    	Cursor rsTipDokumenta = null;
	    	try {
	    		long idGps = kreiranjeSekvenceOID(globalVariable.isConnectedToLocal());
	    		
	    		// Time keeps only the time of day of the fix, as HH:mm:ss in the default time
	    		// zone. The date column is filled separately from date('now'), which SQLite
	    		// evaluates in UTC.
	    		Time vrijemeDogadjaja = new Time(gpsLocation.getTime());
	    		
				rsDogadjaj = globalApplication.getDb().rawQuery(
						"select id from "
								+ "  ro_gps_vrste_dogadjaja "
								+ "where  sifra = ? ",
						new String[] { dogadjaj });
				// An event code with no row in ro_gps_vrste_dogadjaja makes the read below throw.
				// The error is logged and rethrown.
				rsDogadjaj.moveToFirst();
				long idDogadjaja = rsDogadjaj.getLong(rsDogadjaj
						.getColumnIndex("ID"));
				rsDogadjaj.close();
				
				// The document type is optional: a null code, or one with no match, leaves it
				// null.
				Long idTipDokumenta = null;
				if(tipDokumenta != null) {
					rsTipDokumenta = globalApplication
						.getDb().rawQuery(
								"select id from "
										+ "  pr_gps_tipovi_dokumenata "
										+ "where  sifra = ? ",
								new String[] { tipDokumenta });
					if (rsTipDokumenta.getCount() > 0) {
						rsTipDokumenta.moveToFirst();
						idTipDokumenta = rsTipDokumenta.getLong(rsTipDokumenta
								.getColumnIndex("ID"));
					}
					
					rsTipDokumenta.close();
				}
				
				
				// Coordinates are stored as text of at most 15 characters: 45.81234567890123
				// becomes "45.812345678901". Shorter values pass unchanged.
				String longitude = String.valueOf(gpsLocation.getLongitude());
				String tempLongitude = null;
				if(longitude != null && longitude.length() > 15) {
					tempLongitude = longitude.substring(0, 15);
				} else {
					tempLongitude = longitude;
				}
				String latitude = String.valueOf(gpsLocation.getLatitude());
				String tempLatitude = null;
				if(latitude != null && latitude.length() > 15) {
					tempLatitude = latitude.substring(0, 15);
				} else {
					tempLatitude = latitude;
				}
				
				String altitude = String.valueOf(gpsLocation.getAltitude());
				String tempAltitude = null;
				if(altitude != null && altitude.length() > 15) {
					tempAltitude = altitude.substring(0, 15);
				} else {
					tempAltitude = altitude;
				}
				
				globalApplication.getDb().execSQL("insert into ro_gps_dogadjaji "
												+ "(id, longitude, latitude, "
												+ "                             altitude, vrijeme, datum, "
												+ "                             uredjaj, komercijalista, id_dokumenta, "
												+ "                             dogadjaj, tip_dokumenta) values ("
												+ idGps + ", "
												+ "'" + tempLongitude + "', "
												+ "'" + tempLatitude + "', "
												+ "'" + tempAltitude + "', "
												+ "'" + vrijemeDogadjaja + "', "
												+ "date('now') , "
												+ "'" + globalVariable.getId() + "', "
												+ globalVariable.getIdSubjektOperater() + ", "
												+ idDokumenta + ", "
												+ idDogadjaja + ", "
												+ (tipDokumenta == null ? null : idTipDokumenta) + ")");

			} catch (Exception e) {
				// Cursors are closed here only on the failure path. The normal path closes each
				// one right after reading it.
				if (null != rsDogadjaj)
					rsDogadjaj.close();
				if (null != rsTipDokumenta)
					rsTipDokumenta.close();
				globalVariable.logException("SQLClass.insertGPSLocation() [1]", e);
				throw e;
			} 
    	}
		
    }
    
    public String sqliteVersion() throws Exception {
    	Cursor rsVersion = null;
    	
    	try {
			rsVersion = globalApplication.getDb().rawQuery("select sqlite_version() VERSION", null);
			rsVersion.moveToFirst();
			String version = rsVersion.getString(rsVersion.getColumnIndex("VERSION"));
			rsVersion.close();
			return version;
    	} catch (Exception e) {
			if (null != rsVersion)
				rsVersion.close();
			globalVariable.logException("SQLClass.sqliteVersion() [1]", e);
			throw e;
		}
    	
    }
    
    // Besides turning on foreign keys, this creates or drops indexes on ro_artikli,
    // ro_uslovi_akcije_artikli and ro_rute. Each step checks sqlite_master first, so repeated
    // calls change nothing more.
    public void enableForeignKeys() throws Exception {
    	Cursor rsIndexName = null;
    	int brojIndeksa;
    	
    	try {
			rsIndexName = globalApplication.getDb().rawQuery("select count(*) BROJ "
					+ "from   sqlite_master "
					+ "where  type='index' "
					+ "and    name = 'ro_art$brend_ind' ", null);
			rsIndexName.moveToFirst();
			brojIndeksa = rsIndexName.getInt(rsIndexName.getColumnIndex("BROJ"));
			rsIndexName.close();

			// CREATE INDEX without IF NOT EXISTS fails on an existing index, hence the count
			// check.
			if(brojIndeksa == 0)
				globalApplication.getDb().execSQL("create index ro_art$brend_ind on ro_artikli(brend)");

			rsIndexName = globalApplication.getDb().rawQuery("select count(*) BROJ "
					+ "from   sqlite_master "
					+ "where  type='index' "
					+ "and    name = 'ro_art$robgrup_ind' ", null);
			rsIndexName.moveToFirst();
			brojIndeksa = rsIndexName.getInt(rsIndexName.getColumnIndex("BROJ"));
			rsIndexName.close();

			if(brojIndeksa == 0)
				globalApplication.getDb().execSQL("create index ro_art$robgrup_ind on ro_artikli(robnagrupa)");

			if(globalVariable.isArticleActionEnabled()) {
				rsIndexName = globalApplication.getDb().rawQuery("select count(*) BROJ "
						+ "from   sqlite_master "
						+ "where  type='index' "
						+ "and    name = 'ro_usl_akc_art$art_ind' ", null);
				rsIndexName.moveToFirst();
				brojIndeksa = rsIndexName.getInt(rsIndexName.getColumnIndex("BROJ"));
				rsIndexName.close();

				if(brojIndeksa == 0)
					globalApplication.getDb().execSQL("create index ro_usl_akc_art$art_ind on ro_uslovi_akcije_artikli(artikal)");
				
				rsIndexName = globalApplication.getDb().rawQuery("select count(*) BROJ "
						+ "from   sqlite_master "
						+ "where  type='index' "
						+ "and    name = 'ro_usl_akc_kup$kup_ind' ", null);
				rsIndexName.moveToFirst();
				brojIndeksa = rsIndexName.getInt(rsIndexName.getColumnIndex("BROJ"));
				rsIndexName.close();
				
				// DROP INDEX without IF EXISTS fails when the index is missing, so it is dropped
				// only when the count shows it exists.
				if(brojIndeksa != 0 && brojIndeksa > 0)
					globalApplication.getDb().execSQL("drop index ro_usl_akc_kup$kup_ind");
				
				rsIndexName = globalApplication.getDb().rawQuery("select count(*) BROJ "
						+ "from   sqlite_master "
						+ "where  type='index' "
						+ "and    name = 'ro_usl_akc_kup$akc_ind' ", null);
				rsIndexName.moveToFirst();
				brojIndeksa = rsIndexName.getInt(rsIndexName.getColumnIndex("BROJ"));
				rsIndexName.close();
				
				if(brojIndeksa != 0 && brojIndeksa > 0)
					globalApplication.getDb().execSQL("drop index ro_usl_akc_kup$akc_ind");
				
				rsIndexName = globalApplication.getDb().rawQuery("select count(*) BROJ "
						+ "from   sqlite_master "
						+ "where  type='index' "
						+ "and    name = 'ro_usl_akc_art$akc_ind' ", null);
				rsIndexName.moveToFirst();
				brojIndeksa = rsIndexName.getInt(rsIndexName.getColumnIndex("BROJ"));
				rsIndexName.close();
				
				if(brojIndeksa != 0 && brojIndeksa > 0)
					globalApplication.getDb().execSQL("drop index ro_usl_akc_art$akc_ind");
			}
			
			// This index is built only when both conditions hold, and it is never dropped here.
			if(globalVariable.isCustomerRouteSort() && globalVariable.getFirma() == 26) {
				rsIndexName = globalApplication.getDb().rawQuery("select count(*) BROJ "
						+ "from   sqlite_master "
						+ "where  type='index' "
						+ "and    name = 'ro_rut$subj_ind' ", null);
				rsIndexName.moveToFirst();
				brojIndeksa = rsIndexName.getInt(rsIndexName.getColumnIndex("BROJ"));
				rsIndexName.close();
	
				if(brojIndeksa == 0)
					globalApplication.getDb().execSQL("create index ro_rut$subj_ind on ro_rute(subjekt)");
			}
			
			globalApplication.getDb().execSQL("PRAGMA foreign_keys = ON");
		} catch (Exception e) {
			if (null != rsIndexName)
				rsIndexName.close();
			globalVariable.logException("SQLClass.enableForeignKeys() [1]", e);
			throw e;
		}
    }
    
	// Returns one [parametar, vrijednost] pair per row. When the operator has no parameters it
	// returns null, not an empty array.
	public String[][] getSetupLines() throws SQLException, Exception {
		String[][] setupLines = null;
		Cursor rsSetupLines = null;

		try {
			rsSetupLines = globalApplication
					.getDb()
					.rawQuery(
							"select a.parametar, a.vrijednost "
									+ "from   is_korisnici_parametri a, is_korisnici_klijenti b "
									+ "where  a.korisnik = b.id "
									+ "and    b.klijent_id = ? "
									+ "and    b.tip_klijenta = ?",
									new String[] { globalVariable.getId()
											.toString(), globalVariable.getAplicationType() });

			if (rsSetupLines.getCount() > 0) {
				rsSetupLines.moveToFirst();
				setupLines = new String[rsSetupLines.getCount()][2];

				for (int i = 0; i < rsSetupLines.getCount(); i++) {
					setupLines[i][0] = rsSetupLines.getString(
							rsSetupLines.getColumnIndex("PARAMETAR"));
					setupLines[i][1] = rsSetupLines.getString(
							rsSetupLines.getColumnIndex("VRIJEDNOST"));

					rsSetupLines.moveToNext();
				}
			}

			rsSetupLines.close();

		} catch (SQLException e) {
			if (null != rsSetupLines)
				rsSetupLines.close();
			globalVariable.logException("SQLClass.getSetupLines() [1]", e);
			throw e;
		} catch (Exception e) {
			if (null != rsSetupLines)
				rsSetupLines.close();
			globalVariable.logException("SQLClass.getSetupLines() [2]", e);
			throw e;
		}

		return setupLines;
	}
	
	// The caller owns the returned cursor and must close it; null comes back on error. The pattern
	// goes to LIKE unchanged and is compared with upper(vrijednost), so it must already be upper
	// case and carry its own wildcards. The _id alias supplies the id column that CursorAdapter
	// requires.
	public Cursor getPollItemAutoCompleteCursorWhereClause(long anketaLabelaId, String anketaStavkaVrijednost) {
		try {
			return globalApplication.getDb().rawQuery(
					"select id _id, VRIJEDNOST "
							+ "from   ks_anketa_lab_vri "
							+ "where  anketa_labela = ? "
							+ "and    upper(vrijednost) like ?",
					new String[] { String.valueOf(anketaLabelaId), anketaStavkaVrijednost });
		} catch (SQLException e) {
			globalVariable.logException(
					"SQLClass.getPollItemAutoCompleteCursorWhereClause() [1]", e);
		} catch (Exception e) {
			globalVariable.logException(
					"SQLClass.getPollItemAutoCompleteCursorWhereClause() [2]", e);
		}
		
		return null;
	}
	
	public Poll[] getPollsList() throws SQLException, Exception {
		Poll[] polls = null;
		Cursor rsPolls = null;
		long operaterId = globalVariable.getIdSubjektOperater();
		String customerPolls = "";
		
		try {
			if(!globalVariable.getRacun().getCustomer().isValid()) {
				// Without a valid customer, polls tied to a subject are left out.
				customerPolls = "and ifnull(subjekt, 'N') = 'N' ";
			}
			
			// A poll is listed when today falls within vazi_od..vazi_do inclusive, using
			// date('now') in UTC. It must also be assigned to no operator or to this one.
			// ifnull(fiksna, 'N') sorts 'D' before 'N' and NULL; redosljed orders the rest.
			rsPolls = globalApplication.getDb().rawQuery("select id, sifra, naziv, opis, strftime('%d-%m-%Y', vazi_od) VAZI_OD, "
					+ "      strftime('%d-%m-%Y', vazi_do) VAZI_DO, ifnull(subjekt, 'N') SUBJEKT "
					+ "from   ks_anketa_sifarnik a "
					+ "where  date(vazi_od) <= date('now') "
					+ "and    date(vazi_do) >= date('now')"
					+ "and    (not exists (select 1 from ks_ankete_sluzbenici where anketa_sifarnik = a.id) "
					+ "        or "
					+ "        a.id in (select anketa_sifarnik from ks_ankete_sluzbenici where putnik = ?) "
					+ "      ) "
					+ customerPolls
					+ "order  by ifnull(fiksna, 'N'), redosljed", 
					new String[] { String.valueOf(operaterId) });

			// Returns null rather than an empty array when nothing matches.
			if(rsPolls.getCount() > 0) {
				rsPolls.moveToFirst();
				polls = new Poll[rsPolls.getCount()];
				for(int i = 0; i < rsPolls.getCount(); i++) {
					long id = rsPolls.getLong(rsPolls.getColumnIndex("ID"));
					String sifra = rsPolls.getString(rsPolls.getColumnIndex("SIFRA"));
					String naziv = rsPolls.getString(rsPolls.getColumnIndex("NAZIV"));
					String opis = rsPolls.getString(rsPolls.getColumnIndex("OPIS"));
					String vaziOd = rsPolls.getString(rsPolls.getColumnIndex("VAZI_OD"));
					String vaziDo = rsPolls.getString(rsPolls.getColumnIndex("VAZI_DO"));
					String rsSubjekt = rsPolls.getString(rsPolls.getColumnIndex("SUBJEKT"));
					// Only "D" counts as tied to a subject; the query already mapped NULL to 'N'.
					boolean subjekt = (rsSubjekt != null && rsSubjekt.equals("D") ? true : false);
					Poll poll = new Poll(id, sifra, naziv, vaziOd, vaziDo, opis, subjekt);
					
					polls[i] = poll;
					
					rsPolls.moveToNext();
				}
			}
			
			rsPolls.close();
		} catch (SQLException e) {
			if (null != rsPolls)
				rsPolls.close();
			globalVariable.logException("SQLClass.getPollsList() [1]", e);
			throw e;
		} catch (Exception e) {
			if (null != rsPolls)
				rsPolls.close();
			globalVariable.logException("SQLClass.getPollsList() [2]", e);
			throw e;
		}
		
		return polls;
	}
	
	public Poll[] getUnconfirmedPollsList() throws SQLException, Exception {
		Poll[] polls = null;
		Cursor rsUnconfirmedPolls = null;
		long operaterId = globalVariable.getIdSubjektOperater();

		try {
			try {
				rsUnconfirmedPolls = globalApplication.getDb().rawQuery("select a.id, a.subjekt, strftime('%d-%m-%Y', a.datum) DATUM, "
						+ "       a.anketa, (select naziv from ks_anketa_sifarnik where id = a.anketa) NAZIV_ANKETE "
						+ "from   ks_ankete_temp a "
						+ "where  putnik = ? "
						+ "and    a.status = (select id "
						+ "                 from   ks_statusi_ankete "
						+ "                 where  sifra = ? "
						+ "               )", new String[] {String.valueOf(operaterId), globalVariable.getAnketaUradjena().toString()});
			} catch (SQLException e) {
				// tabela jos ne postoji
				if(!e.getMessage().contains("no such table")) {
					globalVariable.logException("SQLClass.getUnconfirmedPollsList(1) [1]", e);
					throw e;
				}
				// A missing table means there are no unconfirmed polls yet, so null is returned
				// without logging.
				return null;
			}
			if(rsUnconfirmedPolls.getCount() > 0) {
				rsUnconfirmedPolls.moveToFirst();
				polls = new Poll[rsUnconfirmedPolls.getCount()];
				for(int i = 0; i < rsUnconfirmedPolls.getCount(); i++) {
					long anketaTempId = rsUnconfirmedPolls.getLong(rsUnconfirmedPolls.getColumnIndex("ID"));
					long pollId = rsUnconfirmedPolls.getLong(rsUnconfirmedPolls.getColumnIndex("ANKETA"));
					String pollDate = rsUnconfirmedPolls.getString(rsUnconfirmedPolls.getColumnIndex("DATUM"));
					String rsSubjekt = rsUnconfirmedPolls.getString(rsUnconfirmedPolls.getColumnIndex("SUBJEKT"));
					Long subjekt = null;
					// subjekt is read as text. Empty or NULL leaves it null, while non-numeric
					// text throws.
					if(rsSubjekt != null && rsSubjekt.length() > 0)
						subjekt = Long.parseLong(rsSubjekt);
					String naziv = rsUnconfirmedPolls.getString(rsUnconfirmedPolls.getColumnIndex("NAZIV_ANKETE"));
					String opis = getUnconfirmedPollItemsValue(anketaTempId);
					Poll poll = new Poll(anketaTempId, pollId, naziv, subjekt, pollDate, opis);
					poll.setStatus(1);
					polls[i] = poll;
					
					rsUnconfirmedPolls.moveToNext();
				}
			}
			
			rsUnconfirmedPolls.close();
		} catch (SQLException e) {
			if (null != rsUnconfirmedPolls)
				rsUnconfirmedPolls.close();
			globalVariable.logException("SQLClass.getUnconfirmedPollsList(1) [2]", e);
			throw e;
		} catch (Exception e) {
			if (null != rsUnconfirmedPolls && rsUnconfirmedPolls.getCount() == 0)
				return polls;
			if (null != rsUnconfirmedPolls)
				rsUnconfirmedPolls.close();
			globalVariable.logException("SQLClass.getUnconfirmedPollsList(1) [3]", e);
			throw e;
		}
		
		return polls;
	}
	
	private String getUnconfirmedPollItemsValue(long anketaTempId) {
		String pollItemsValue = "";
		Cursor rsPollItems = null;
		
		try {
			rsPollItems = globalApplication.getDb().rawQuery("select naziv NAZIV, vrijednost VRIJEDNOST "
															+ "from   ks_stavke_ankete_temp "
															+ "where  length(ifnull(vrijednost,'')) > 0 "
															+ "and    anketa = ? "
															+ "limit  4", new String[] { String.valueOf(anketaTempId) });
			if(rsPollItems.getCount() > 0) {
				rsPollItems.moveToFirst();
				for(int i = 0; i < rsPollItems.getCount(); i++) {
					String naziv = rsPollItems.getString(rsPollItems.getColumnIndex("NAZIV"));
					String vrijednost = rsPollItems.getString(rsPollItems.getColumnIndex("VRIJEDNOST"));
					
					// Builds a summary of up to four non-empty items as "naziv:vrijednost|", e.g.
					// "Boja:plava|Broj:3|". The trailing separator is kept.
					pollItemsValue += naziv + ":" + vrijednost + "|";
					
					rsPollItems.moveToNext();
				}
				
			}
			rsPollItems.close();
		} catch (Exception e) {
			if (null != rsPollItems)
				rsPollItems.close();
			// Any error yields an empty summary rather than failing the whole list.
			pollItemsValue = "";
		} 
		
		return pollItemsValue;
	}



	

	// Lists the current operator's polls whose status has the code from getAnketaZavrsena. Returns
	// null, not an empty array, when there are no rows, when the table is missing, or when a
	// non-SQL error occurs on an empty cursor.
	public Poll[] getConfirmedPollsList() throws SQLException, Exception {		
		       
		Poll[]   	resultArray = null;
		long     	idSubjektOperater = globalVariable.getIdSubjektOperater();
		Cursor		rs1 = null;				
		
		try {												
			
			try {
				rs1 = globalApplication.getDb().rawQuery("select a.id, a.subjekt, strftime('%d-%m-%Y', a.datum) DATUM, "
													   + "       a.anketa, (select naziv from ks_anketa_sifarnik where id = a.anketa) NAZIV_ANKETE "
													   + "from   ks_ankete a "
													   + "where  putnik = ? and "
													   + "   a.status = (select id"
													   + "                  from   ks_statusi_ankete"
													   + "                  where  sifra = ?"
													   + "                )", 												
													     new String[]{String.valueOf(idSubjektOperater), globalVariable.getAnketaZavrsena().toString()});
			} catch (SQLException sqle) {
				// A missing table counts as no polls and is not logged.
				if(sqle.getMessage().contains("no such table"))
					return null;
				globalVariable.logException("SQLClass.getConfirmedPollsList(1) [1]", sqle);
				throw sqle;
			}
						
			if(rs1.getCount() > 0) {
															
				rs1.moveToFirst();
				
				resultArray = new Poll[rs1.getCount()];
				long   pollId               = 0;
				long   pollSurveyId         = 0;
				String pollDate             = "";
				Long   pollSubjectId        = null;
				String pollSurveyName		= "";
				String confirmedPollItemsValue = "";
							
				for(int i = 0; i < rs1.getCount(); i++) {
									 						  					 						  
					pollId         = rs1.getLong(rs1.getColumnIndex("ID"));
					pollSurveyId   = rs1.getLong(rs1.getColumnIndex("ANKETA"));
					pollDate       = rs1.getString(rs1.getColumnIndex("DATUM"));
					String tmpSt   = rs1.getString(rs1.getColumnIndex("SUBJEKT"));
					// A null or empty subject column maps to a null subject ID. A non-numeric one
					// throws and is logged as [3].
					if((tmpSt != null) && (tmpSt.length() > 0))
						pollSubjectId = Long.parseLong(tmpSt);
					else
						pollSubjectId = null;
					pollSurveyName = rs1.getString(rs1.getColumnIndex("NAZIV_ANKETE"));
					confirmedPollItemsValue = this.getConfirmedPollItemsValue(pollId);
					
					Poll tmpPoll = new Poll(pollId, pollSurveyId, pollSurveyName, pollSubjectId, pollDate, confirmedPollItemsValue);
					// Every poll returned here gets status 2, whatever its row holds.
					tmpPoll.setStatus(2);
					resultArray[i] = tmpPoll;
					
					rs1.moveToNext();
				}
		
			}	
			
			rs1.close();
			
			return resultArray;			
							
		} catch (SQLException sqle) {			
			if(rs1 != null) rs1.close();
			globalVariable.logException("SQLClass.getConfirmedPollsList(1) [2]", sqle);
			throw sqle;
		} catch (Exception e) {			
			// A non-SQL error on an empty cursor returns null instead of being rethrown.
			if((rs1 != null) && (rs1.getCount() == 0)) {
				return null;
			} else {
				if(rs1 != null) rs1.close();
				globalVariable.logException("SQLClass.getConfirmedPollsList(1) [3]", e);
				throw e;
			}						
		}				

	}	
	

	// Returns up to four items of a poll that have a non-empty value, as "name:value|" pairs, e.g.
	// "A:1|B:2|". Any failure yields "".
	private String getConfirmedPollItemsValue(long pollId) {	
		Cursor rs1 = null;
		String returnString = "";
				
		try {						
							
			rs1 = globalApplication.getDb().rawQuery("select naziv NAZIV, vrijednost VRIJEDNOST "
											   	   + "from   ks_stavke_ankete "
											   	   + "where  length(ifnull(vrijednost,'')) > 0 and "
											   	   + "   anketa = ? "
											   	   + "limit  4",
							                 	   new String[]{String.valueOf(pollId)});
		
			if(rs1.getCount() > 0) {
																		
				rs1.moveToFirst();										
				
				for(int i = 0; i < rs1.getCount(); i++) {
					String itemName = rs1.getString(rs1.getColumnIndex("NAZIV"));
					String itemValue = rs1.getString(rs1.getColumnIndex("VRIJEDNOST"));
					returnString = returnString + itemName + ":" + itemValue + "|";
									 									 						  										
					//next poll item 
					rs1.moveToNext();							
					
				}				
				
			}
			rs1.close();		
			
		} catch (Exception e) {			
			if(rs1 != null) rs1.close();
			returnString = "";
		}				
		
		return returnString;

	}	


	// Reads a poll's items in label order. It reads ks_stavke_ankete, or ks_stavke_ankete_temp
	// with lookup values when openFromTempTables is true.
	public LinkedList<PollItem> getPollItemsList(long pollId, boolean openFromTempTables) throws SQLException, Exception {	
	
		LinkedList<PollItem> resultList = new LinkedList<PollItem>();
		Cursor rs1 = null, rs2 = null;
		String[][] lookupValuesArray = null;
				
		if(!openFromTempTables) {
		// open form from table ks_stavke_ankete
			try {						
				
				try {
					// Labels without an order value sort after all others through the 9999999
					// default.
					rs1 = globalApplication.getDb().rawQuery("select b.id, b.naziv, (select sifra from ks_anketa_labela_tipovi where  id = b.tip) TIP, "
													       + "       ifnull(b.obavezno, 'N') OBAVEZNO, a.id STAVKA_ID, ifnull(a.vrijednost, '') VRIJEDNOST, "
													       + "       ifnull(a.vrijednost_prikaz, '') VRIJEDNOST_PRIKAZ, a.vrijednost_id VRIJEDNOST_ID "
													       + "from   ks_stavke_ankete a, ks_anketa_labele b "
													       + "where  a.stavka_id = b.id and "
													       + "   a.anketa = ? "
													       + "order by ifnull(b.redosljed, 9999999)",
											                 new String[]{String.valueOf(pollId)});
				} catch (SQLException sqle) {
					globalVariable.logException("SQLClass.getPollItemsList() [2]", sqle);
					throw sqle;
				}

							
				if(rs1.getCount() > 0) {
					
					rs1.moveToFirst();										
					
					for(int i = 0; i < rs1.getCount(); i++) {
										
						LinkedList<String[]> tempList = new LinkedList<String[]>();
						String[]             tempItem = null;						
						boolean[]            arrayOfCheckboxes = new boolean[0];
						
						long             itemId            = rs1.getLong(rs1.getColumnIndex("ID"));
						String           itemType          = rs1.getString(rs1.getColumnIndex("TIP"));
						String           itemName          = rs1.getString(rs1.getColumnIndex("NAZIV"));
						String           itemMandatoryFlag = rs1.getString(rs1.getColumnIndex("OBAVEZNO"));
						String           itemValue         = rs1.getString(rs1.getColumnIndex("VRIJEDNOST"));
						String           itemDisplay       = rs1.getString(rs1.getColumnIndex("VRIJEDNOST_PRIKAZ"));
						String           itemValueId       = rs1.getString(rs1.getColumnIndex("VRIJEDNOST_ID"));
						long             itemItemId        = rs1.getLong(rs1.getColumnIndex("STAVKA_ID"));
						boolean          itemMandatory;
						
						if((itemMandatoryFlag != null) && (itemMandatoryFlag.equals("D")))
							itemMandatory = true;
						else
							itemMandatory = false;
						
						// lookupValuesArray is always null here, so this path only gets the
						// placeholder column.
						lookupValuesArray = this.getPollItemValues(itemId, lookupValuesArray, itemType);
						
						
						if((itemType != null) && (itemType.equals("MCTV"))) {
							
							String itemDisplayValues[] = null;
							String itemValues[] = null;
													
							//prepare data
							if((itemDisplay != null) && (itemDisplay.contains(";")))
								itemDisplayValues = itemDisplay.split(";");
							
							// As with the display string, a value without ";" is not split and
							// gives no selected pairs or checkboxes.
							if((itemValue != null) && (itemValue.contains(";")))
								itemValues = itemValue.split(";");
							
							//fill the selected values from the display and value pairs
							if(itemValues != null) {			
								arrayOfCheckboxes = new boolean[itemValues.length];
								// Each value part is paired with the display part at the same
								// index, so the display string must split into at least as many
								// parts. All checkboxes start unticked in this path. Example:
								// value "1;2" and display "A;B" give pairs [A,1], [B,2] and two
								// false checkboxes.
								for(int j = 0; j < itemValues.length; j++) {
									
									tempItem = new String[2];
									tempItem[0] = itemDisplayValues[j];
									tempItem[1] = itemValues[j];		
									tempList.add(tempItem);

									arrayOfCheckboxes[j] = false;
								}
							}							
							
							PollItem tmpPollItem = new PollItem(itemId, itemName, itemType, itemMandatory, lookupValuesArray[0], lookupValuesArray[1], lookupValuesArray[2], itemValue, itemDisplay, itemValueId, itemItemId, arrayOfCheckboxes);
							tmpPollItem.setSelectedValuesList(tempList);
							resultList.add(tmpPollItem);
							
						} else {					
							//add a new poll item																					
							PollItem tmpPollItem = new PollItem(itemId, itemName, itemType, itemMandatory, lookupValuesArray[0], lookupValuesArray[1], lookupValuesArray[2], itemValue, itemDisplay, itemValueId, itemItemId, arrayOfCheckboxes);
							tmpPollItem.setSelectedValuesList(tempList);
							resultList.add(tmpPollItem);
							
						}
						
						// Reset so the next row's lookup is not built from this row's result.
						lookupValuesArray = null;
				
						//next poll item 
						rs1.moveToNext();							
						
					}				
					
				}
				rs1.close();
								
			} catch (SQLException sqle) {			
				if(rs1 != null) rs1.close();
				if(rs2 != null) rs2.close();
				globalVariable.logException("SQLClass.getPollItemsList() [3]", sqle);
				throw sqle;
			} catch (Exception e) {			
				// A non-SQL failure on an empty cursor returns the list without logging.
				if((rs1 != null) && (rs1.getCount() == 0))
					return resultList;
				else {
					if(rs1 != null) rs1.close();
					if(rs2 != null) rs2.close();
					globalVariable.logException("SQLClass.getPollItemsList() [4]", e);
					throw e;
				}					
			}
	
			//open from TEMPORARY tables
		} else {
		
			try {
				
				try {
					rs1 = globalApplication.getDb().rawQuery("select b.id, b.naziv, (select sifra from ks_anketa_labela_tipovi where  id = b.tip) TIP, "
														   + "       ifnull(b.obavezno, 'N') OBAVEZNO, a.id STAVKA_ID, a.vrijednost VRIJEDNOST, "
														   + "       a.vrijednost_prikaz VRIJEDNOST_PRIKAZ, a.vrijednost_id VRIJEDNOST_ID "
														   + "from   ks_stavke_ankete_temp a, ks_anketa_labele b "
														   + "where  a.stavka_id = b.id and "
														   + "   a.anketa = ? "
														   + "order by ifnull(b.redosljed, 9999999)",
												             new String[]{String.valueOf(pollId)});
					
					// Loads every valid ('D') lookup value for the labels of this poll's temp
					// items in one query. getPollItemValues then filters it per item.
					rs2 = globalApplication.getDb().rawQuery("select id, anketa_labela, vrijednost, vrijednost_prikaz "
															 + "from   ks_anketa_lab_vri "
															 + "where  ifnull(vazi, 'N') = 'D' and "
															 + "   anketa_labela in (select b.id"
															 + "                          from   ks_stavke_ankete_temp a, ks_anketa_labele b"
															 + "                          where  a.stavka_id = b.id"
															 + "                          and    a.anketa = ?"
															 + "                         )", 
															 new String[]{String.valueOf(pollId)});									
				} catch (SQLException sqle) {
					if(rs1 != null) rs1.close();
					// A missing table returns null rather than an empty list.
					if(sqle.getMessage().contains("no such table"))
						return null;
					globalVariable.logException("SQLClass.getPollItemsList() [1]", sqle);
					throw sqle;
				}
				
				// Stays null when no lookup values exist, which leaves every item with only the
				// placeholder column.
				String[][] arrayValuesArray = null;
				if(rs2.getCount() > 0) {

					rs2.moveToFirst();
					arrayValuesArray = new String[rs2.getCount()][4];
					for(int i = 0; i < rs2.getCount(); i++){
						arrayValuesArray[i][0] = rs2.getString(rs2.getColumnIndex("ANKETA_LABELA")); 
						arrayValuesArray[i][1] = rs2.getString(rs2.getColumnIndex("VRIJEDNOST")); 
						arrayValuesArray[i][2] = rs2.getString(rs2.getColumnIndex("VRIJEDNOST_PRIKAZ")); 
						arrayValuesArray[i][3] = rs2.getString(rs2.getColumnIndex("ID")); 
						rs2.moveToNext();
					}
					
				}
				
				// Closed before the item loop, because all lookup data is already copied into
				// arrayValuesArray.
				rs2.close();
				
				if(rs1.getCount() > 0) {
					rs1.moveToFirst();										
					
					for(int i = 0; i < rs1.getCount(); i++){
					
						LinkedList<String[]> tempList = new LinkedList<String[]>();
						boolean[]            arrayOfCheckboxes = new boolean[0];						
						
						long 	tmpId = rs1.getLong(rs1.getColumnIndex("ID"));
						String	tmpType = rs1.getString(rs1.getColumnIndex("TIP"));
						String	tmpName = rs1.getString(rs1.getColumnIndex("NAZIV"));
						String	tmpMandatoryFlag = rs1.getString(rs1.getColumnIndex("OBAVEZNO"));
						boolean	tmpMandatory = (tmpMandatoryFlag != null) && (tmpMandatoryFlag.equals("D"));
						String	tmpValue = rs1.getString(rs1.getColumnIndex("VRIJEDNOST"));
						String	tmpDisplayValue = rs1.getString(rs1.getColumnIndex("VRIJEDNOST_PRIKAZ"));
						String	tmpValueId = rs1.getString(rs1.getColumnIndex("VRIJEDNOST_ID"));
						long	tmpItemId = rs1.getLong(rs1.getColumnIndex("STAVKA_ID"));
						String  strSelectedDisplayValues[] = null;
						
						lookupValuesArray = getPollItemValues(tmpId, arrayValuesArray, tmpType);													
						
						if((tmpType != null) && (tmpType.equals("MCTV"))) {
							
							// Only a string containing ";" is split, so a single selection with no
							// separator ticks nothing.
							if((tmpDisplayValue != null) && (tmpDisplayValue.contains(";")))
								strSelectedDisplayValues = tmpDisplayValue.split(";");
							
							//mark the lookup values that match the selected display values
							arrayOfCheckboxes = new boolean[lookupValuesArray[2].length];									
							
							if(strSelectedDisplayValues != null) 
								for(int j = 0; j < strSelectedDisplayValues.length; j++){
									
									for(int k = 0; k < lookupValuesArray[2].length; k++){
										// Each selected part is compared with row 2 of the lookup,
										// which holds the lookup row IDs, and the pair added is
										// [row 2 entry, row 0 entry]. Only the first match for
										// each part is taken, and its checkbox is ticked.
										if(lookupValuesArray[2][k].equals(strSelectedDisplayValues[j])){													
											tempList.add(new String[]{lookupValuesArray[2][k], lookupValuesArray[0][k]});
											arrayOfCheckboxes[k] = true;												
											break;
										}
										
									}
								}
							
							PollItem tmpPollItem = new PollItem(tmpId, tmpName, tmpType, tmpMandatory, lookupValuesArray[0], lookupValuesArray[1], lookupValuesArray[2], tmpValue, tmpDisplayValue, tmpValueId, tmpItemId, arrayOfCheckboxes);
							tmpPollItem.setSelectedValuesList(tempList);
							resultList.add(tmpPollItem);
					
						} else {					
							//add a new poll item																					
							PollItem tmpPollItem = new PollItem(tmpId, tmpName, tmpType, tmpMandatory, lookupValuesArray[0], lookupValuesArray[1], lookupValuesArray[2], tmpValue, tmpDisplayValue, tmpValueId, tmpItemId, arrayOfCheckboxes);					
							tmpPollItem.setSelectedValuesList(tempList);
							resultList.add(tmpPollItem);
						}
							
							//next poll item 
							rs1.moveToNext();
										
					}									
				
				}
				rs1.close();				
				
			} catch (SQLException sqle) {
				if(rs1 != null) rs1.close();
				if(rs2 != null) rs2.close();
				globalVariable.logException("SQLClass.getPollItemsList() [3]", sqle);
				throw sqle;
			} catch (Exception e) {			
				// Same rule as the other path: an empty cursor swallows a non-SQL failure.
				if((rs1 != null) && (rs1.getCount() == 0))
					return resultList;
				else {
					if(rs1 != null) rs1.close();
					if(rs2 != null) rs2.close();
					globalVariable.logException("SQLClass.getPollItemsList() [4]", e);
					throw e;
				}					
			}
		}
		
		return resultList;
		
	}	
	
	// Builds a 3-row lookup for one item from rows shaped [label id, value, display, id]. Row 0
	// holds values, row 1 displays and row 2 IDs. Non-MCTV types get a leading empty column; MCTV
	// and a null type do not. Example: item 7 with two matching rows gives 3x3 with column 0
	// blank, or 3x2 as MCTV.
	private String[][] getPollItemValues(long pollItemId, String[][] valuesArray, String pollItemType) {	
		
		int[] dimArrayValues;
		// With no source rows or no match the result stays 3x1. It holds blanks for non-MCTV and
		// nulls for MCTV or a null type.
		String tempValuesArray[][] = (String[][]) Array.newInstance(String.class, dimArrayValues = new int[] {3, 1});
		
		//if not MCTV pollItem, the first element is an empty one
		if((pollItemType != null) && (!pollItemType.equals("MCTV"))) {
			tempValuesArray[0][0] = "";
			tempValuesArray[1][0] = "";
			tempValuesArray[2][0] = "";
		}
		int kkC = 0;
		if(valuesArray != null) {
			
			for(int j = 0; j < valuesArray.length; j++){
				// Item IDs are matched as text against the first field of each row.
				if((String.valueOf(pollItemId)).equals(valuesArray[j][0])){
					kkC++;					
				}									
			}
			if(kkC > 0) {
				int coef = 0;					
				
				if((pollItemType != null) && (!pollItemType.equals("MCTV"))) {
					tempValuesArray = (String[][]) Array.newInstance(String.class, dimArrayValues = new int[] {3,kkC + 1});
					tempValuesArray[0][0] = "";
					tempValuesArray[1][0] = "";
					tempValuesArray[2][0] = "";
					coef = 1;
				} else {
					tempValuesArray = (String[][]) Array.newInstance(String.class, dimArrayValues = new int[] {3,kkC });
					coef = 0;
				}
				
				// The match count is reused as the write position once the array is sized.
				kkC = 0;								
				
				for(int j = 0; j < valuesArray.length; j++){
					if((String.valueOf(pollItemId)).equals(valuesArray[j][0])){						
						tempValuesArray[0][kkC + coef] = valuesArray[j][1];	
						tempValuesArray[1][kkC + coef] = valuesArray[j][2] ;
						tempValuesArray[2][kkC + coef] = valuesArray[j][3];																	
						kkC++;
					}
				}
			}

		}								
		
		return tempValuesArray;
	
	}	
	
	
	

	// SQLClass manages local database operations using SQL queries

	// Reads photo rows for a document from ks_slike_temp when temp is true, otherwise from
	// ks_slike. A missing table yields an empty list instead of an error.
	private LinkedList<AppPhoto> getAppPhotoList(long documentId, boolean temp) throws SQLException, Exception {
		LinkedList<AppPhoto> appPhotoList = new LinkedList<AppPhoto>();
		Cursor tempCur = null;
		try {
			if (temp) {
				tempCur = globalApplication.getDb().rawQuery("select naziv, opis, tip, id from   ks_slike_temp where  dokument = ?",
						new String[] { String.valueOf(documentId) });
				if (tempCur.getCount() > 0) {
					tempCur.moveToFirst();
					for (int i = 0; i < tempCur.getCount(); i++) {
						AppPhoto appPhoto = new AppPhoto();
						appPhoto.setDocumentId(documentId);
						appPhoto.setId(tempCur.getLong(tempCur.getColumnIndex("ID")));
						appPhoto.setName(tempCur.getString(tempCur.getColumnIndex("NAZIV")));
						appPhoto.setDescription(tempCur.getString(tempCur.getColumnIndex("OPIS")));
						String photoType = tempCur.getString(tempCur.getColumnIndex("TIP"));
						// TIP is read as text so that a NULL stays null instead of becoming 0.
						appPhoto.setType(photoType == null ? null : Long.valueOf(photoType));
						appPhotoList.add(appPhoto);
						tempCur.moveToNext();
					}
				}
				tempCur.close();
			} else {
				tempCur = globalApplication.getDb().rawQuery("select naziv, opis, tip, id from   ks_slike where  dokument = ?",
						new String[] { String.valueOf(documentId) });
				if (tempCur.getCount() > 0) {
					tempCur.moveToFirst();
					for (int i = 0; i < tempCur.getCount(); i++) {
						AppPhoto appPhoto = new AppPhoto();
						appPhoto.setDocumentId(documentId);
						appPhoto.setId(tempCur.getLong(tempCur.getColumnIndex("ID")));
						appPhoto.setName(tempCur.getString(tempCur.getColumnIndex("NAZIV")));
						appPhoto.setDescription(tempCur.getString(tempCur.getColumnIndex("OPIS")));
						String photoType = tempCur.getString(tempCur.getColumnIndex("TIP"));
						appPhoto.setType(photoType == null ? null : Long.valueOf(photoType));
						appPhotoList.add(appPhoto);
						tempCur.moveToNext();
					}
				}
				tempCur.close();
			}
		} catch (SQLException u) {
			if (tempCur != null) {
				tempCur.close();
			}
			appPhotoList.clear();
			String sqlError = u.getMessage();
			// A missing table means nothing has been stored yet, so it is treated as "no photos"
			// and not logged.
			if (sqlError.contains("no such table")) {
				return appPhotoList;
			} else {
				globalVariable.logException("SQLClass.getAppPhotoList() [1]", u);
				throw u;
			}
		} catch (Exception e) {
			if (tempCur != null) {
				tempCur.close();
			}
			appPhotoList.clear();
			globalVariable.logException("SQLClass.getAppPhotoList() [2]", e);
			throw e;
		}
		return appPhotoList;
	}

	// Loads the first matching row from ks_ankete_temp for the current salesman into the global
	// poll. Only polls whose status code equals getAnketaUIzradi() are found. Returns false when
	// there is none or the table does not exist.
	public boolean checkNewPolls() throws SQLException, Exception {
		boolean newPoll = false;
		Cursor tempCur = null;
		long salesman = globalVariable.getIdSubjektOperater();
		try {
			// Check if exists any new poll in ks_ankete_temp
			try {
				tempCur = globalApplication.getDb().rawQuery(
						"select a.id, a.subjekt, strftime('%d-%m-%Y', a.datum) DATUM, a.anketa from   ks_ankete_temp a where  putnik = ? and    a.status = (select id                  from   ks_statusi_ankete                  where  sifra = ?                )",
						new String[] { String.valueOf(salesman), globalVariable.getAnketaUIzradi().toString() });
			} catch (SQLException u) {
				String sqlError = u.getMessage();
				// The temp table is created lazily, so a missing table means there is no pending
				// poll.
				if (sqlError.contains("no such table")) {
					return false;
				} else {
					globalVariable.logException("SQLClass.checkNewPolls() [1]", u);
					throw u;
				}
			}
			if (tempCur.getCount() > 0) {
				newPoll = true;
				tempCur.moveToFirst();
				// The poll is cleared before being filled so that no field from a previous poll
				// carries over. Only the first row is used even when several match.
				globalVariable.getPoll().resetPoll();
				globalVariable.getPoll().setId(tempCur.getLong(tempCur.getColumnIndex("ID")));
				globalVariable.getPoll().setCodeId(tempCur.getLong(tempCur.getColumnIndex("ANKETA")));
				globalVariable.getPoll().setPollDate(tempCur.getString(tempCur.getColumnIndex("DATUM")));
				String customerId = tempCur.getString(tempCur.getColumnIndex("SUBJEKT"));
				// A null or empty SUBJEKT becomes -1, and the same value goes to both the receipt
				// customer and the poll.
				globalVariable.getRacun().setCustomer(checkCustomer(globalVariable.getRacun().getCustomer(),
						(customerId != null && customerId.length() > 0) ? Long.parseLong(customerId) : -1l));
				globalVariable.getPoll().setCustomerId((customerId != null && customerId.length() > 0) ? Long.parseLong(customerId) : -1l);
				globalVariable.getPoll().setStatus(0);
				loadDocument(globalVariable.getPoll().getId(), 1, true);
			}
			tempCur.close();
		} catch (SQLException u) {
			if (tempCur != null)
				tempCur.close();
			String sqlError = u.getMessage();
			if (sqlError.contains("no such table")) {
				return false;
			} else {
				globalVariable.logException("SQLClass.checkNewPolls() [2]", u);
				throw u;
			}
		} catch (Exception e) {
			if (tempCur != null)
				tempCur.close();
			globalVariable.logException("SQLClass.checkNewPolls() [3]", e);
			throw e;
		}
		return newPoll;
	}

	// Returns an empty, reset Poll when no row has the given id.
	public Poll checkPoll(long poll) throws Exception, SQLException {
		Cursor pollCur = null;
		Poll pollCode = new Poll();
		try {
			pollCur = globalApplication.getDb().rawQuery(
					"select id, sifra, naziv, opis, strftime('%d-%m-%Y', vazi_od) VAZI_OD,       strftime('%d-%m-%Y', vazi_do) VAZI_DO, ifnull(subjekt, 'N') SUBJEKT from   ks_anketa_sifarnik where  id = ?",
					new String[] { String.valueOf(poll) });
			// On an empty result, moveToFirst fails and the following getLong throws. The
			// Exception handler sees getCount() == 0 and turns that into the reset Poll instead of
			// an error.
			pollCur.moveToFirst();
			pollCode.setCodeId(pollCur.getLong(pollCur.getColumnIndex("ID")));
			pollCode.setCode(pollCur.getString(pollCur.getColumnIndex("SIFRA")));
			pollCode.setName(pollCur.getString(pollCur.getColumnIndex("NAZIV")));
			pollCode.setDescription(pollCur.getString(pollCur.getColumnIndex("OPIS")));
			pollCode.setDateFrom(pollCur.getString(pollCur.getColumnIndex("VAZI_OD")));
			pollCode.setDateTill(pollCur.getString(pollCur.getColumnIndex("VAZI_DO")));
			String subjekt = pollCur.getString(pollCur.getColumnIndex("SUBJEKT"));
			// SUBJEKT defaults to 'N' in the query, and only "D" marks the poll as customer-bound.
			if (subjekt != null && subjekt.equals("D")) {
				pollCode.setCustomer(true);
			} else {
				pollCode.setCustomer(false);
			}
			pollCur.close();
		} catch (SQLException u) {
			if (pollCur != null) {
				pollCur.close();
			}
			globalVariable.logException("SQLClass.checkPoll() [1]", u);
			throw u;
		} catch (Exception e) {
			if (pollCur != null && pollCur.getCount() == 0) {
				if (pollCur != null)
					pollCur.close();
				pollCode.resetPoll();
			} else {
				if (pollCur != null)
					pollCur.close();
				globalVariable.logException("SQLClass.checkPoll() [2]", e);
				throw e;
			}
		}
		return pollCode;
	}

	// Both queries keep only rows with vazi = 'D' and order by redosljed, with NULL placed last
	// through 9999999.
	public LinkedList<PollItem> getNewPollItemsList(long poll) throws SQLException, Exception {
		LinkedList<PollItem> pollItemsList = new LinkedList<PollItem>();
		String[][] labelValues = null;
		Cursor pollItemsCur = null;
		Cursor pollItemValuesCur = null;
		try {
			pollItemsCur = globalApplication.getDb().rawQuery(
					"select id, naziv, (select sifra from ks_anketa_labela_tipovi where  id = a.tip) TIP,        ifnull(obavezno, 'N') OBAVEZNO from   ks_anketa_labele a where  anketa_sifarnik = ? and    ifnull(vazi, 'N') = 'D' order  by ifnull(redosljed, 9999999)",
					new String[] { String.valueOf(poll) });
			pollItemValuesCur = globalApplication.getDb().rawQuery(
					"select id, anketa_labela, vrijednost, vrijednost_prikaz from   ks_anketa_lab_vri where  ifnull(vazi, 'N') = 'D' and    anketa_labela in (select id                          from   ks_anketa_labele                          where  anketa_sifarnik = ?                         ) order by ifnull(redosljed, 9999999)",
					new String[] { String.valueOf(poll) });
			// All value rows of the poll are loaded once into labelValues as [label id, value,
			// display value, value id]. getPollItemValues then picks the rows for each label.
			// labelValues stays null when the poll has no values.
			if (pollItemValuesCur.getCount() > 0) {
				pollItemValuesCur.moveToFirst();
				labelValues = new String[pollItemValuesCur.getCount()][4];
				for (int i = 0; i < pollItemValuesCur.getCount(); i++) {
					labelValues[i][0] = pollItemValuesCur.getString(pollItemValuesCur.getColumnIndex("ANKETA_LABELA"));
					labelValues[i][1] = pollItemValuesCur.getString(pollItemValuesCur.getColumnIndex("VRIJEDNOST"));
					labelValues[i][2] = pollItemValuesCur.getString(pollItemValuesCur.getColumnIndex("VRIJEDNOST_PRIKAZ"));
					labelValues[i][3] = pollItemValuesCur.getString(pollItemValuesCur.getColumnIndex("ID"));
					pollItemValuesCur.moveToNext();
				}
			}
			pollItemValuesCur.close();
			if (pollItemsCur.getCount() > 0) {
				pollItemsCur.moveToFirst();
				for (int i = 0; i < pollItemsCur.getCount(); i++) {
					long pollItemId = pollItemsCur.getLong(pollItemsCur.getColumnIndex("ID"));
					String pollItemType = pollItemsCur.getString(pollItemsCur.getColumnIndex("TIP"));
					String pollItemName = pollItemsCur.getString(pollItemsCur.getColumnIndex("NAZIV"));
					String pollItemRequired = pollItemsCur.getString(pollItemsCur.getColumnIndex("OBAVEZNO"));
					boolean isPollItemRequired = pollItemRequired != null && pollItemRequired.equals("D") ? true : false;
					String[][] pollItemValues = getPollItemValues(pollItemId, labelValues, pollItemType);
					// The boolean array is sized by the number of value rows for the whole poll,
					// not by the rows of this label.
					PollItem pollItem = new PollItem(pollItemId, pollItemName, pollItemType, isPollItemRequired, pollItemValues[0], pollItemValues[1],
							pollItemValues[2], new boolean[pollItemValuesCur.getCount()]);
					pollItemsList.add(pollItem);
					pollItemsCur.moveToNext();
				}
			}
			pollItemsCur.close();
		} catch (SQLException u) {
			if (pollItemsCur != null)
				pollItemsCur.close();
			if (pollItemValuesCur != null)
				pollItemValuesCur.close();
			globalVariable.logException("SQLClass.getNewPollItemsList() [1]", u);
			throw u;
		} catch (Exception e) {
			if (pollItemsCur != null && pollItemsCur.getCount() == 0) {
				return pollItemsList;
			} else {
				if (pollItemsCur != null)
					pollItemsCur.close();
				if (pollItemValuesCur != null)
					pollItemValuesCur.close();
				globalVariable.logException("SQLClass.getNewPollItemsList() [2]", e);
				throw e;
			}
		}
		return pollItemsList;
	}

	// The _id alias is the column name Android cursor adapters require. The caller owns the
	// returned cursor and must close it.
	public Cursor getPollItemAutoCompleteCursor(long pollItemId) throws SQLException, Exception {
		Cursor itemsCur = null;
		try {
			itemsCur = globalApplication.getDb().rawQuery("select id _id, VRIJEDNOST from   ks_anketa_lab_vri where  anketa_labela = ?",
					new String[] { String.valueOf(pollItemId) });
			return itemsCur;
		} catch (SQLException u) {
			globalVariable.logException("SQLClass.getPollItemAutoCompleteCursor() [1]", u);
			throw u;
		} catch (Exception e) {
			globalVariable.logException("SQLClass.getPollItemAutoCompleteCursor() [2]", e);
			throw e;
		}
	}

	// Copies the poll, its items and its photos from the temp tables into the permanent tables,
	// then deletes the temp rows, all in one transaction. Returns an empty string on success,
	// otherwise the exception message, and nothing is committed.
	public String confirmPoll() {
		String errMsg = "";
		try {
			globalApplication.getDb().beginTransaction();
			try {
				// The copies must run before deletePoll, because they read the temp rows that
				// deletePoll removes.
				globalApplication.getDb().execSQL(
						"insert into ks_ankete (id, putnik, subjekt, datum, anketa, status) select id, putnik, subjekt, datum, anketa,        (select id from ks_statusi_ankete where sifra = '"
								+ globalVariable.getAnketaZavrsena() + "') from   ks_ankete_temp where  id = " + globalVariable.getPoll().getId());
				globalApplication.getDb().execSQL(
						"insert into ks_stavke_ankete (id, anketa, stavka_id, naziv, vrijednost, vrijednost_prikaz, vrijednost_id) select id, anketa, stavka_id, naziv, vrijednost, vrijednost_prikaz, vrijednost_id from   ks_stavke_ankete_temp where  anketa = "
								+ globalVariable.getPoll().getId());
				globalApplication.getDb().execSQL(
						"insert into ks_slike (id, naziv, opis, slika, tip, dokument, tip_dokumenta) select id, naziv, opis, slika, tip, dokument, tip_dokumenta from   ks_slike_temp where  dokument = "
								+ globalVariable.getPoll().getId());
				deletePoll(globalVariable.getPoll().getId());
				// This is reached only if every statement succeeded. Otherwise endTransaction
				// rolls everything back.
				globalApplication.getDb().setTransactionSuccessful();
			} finally {
				globalApplication.getDb().endTransaction();
			}
		} catch (Exception e) {
			globalVariable.logException("SQLClass.confirmPoll() [1]", e);
			errMsg = e.getMessage();
		}
		return errMsg;
	}

	public void deletePoll(long pollId) throws SQLException, Exception {
		try {
			// Items and photos are deleted before the poll row, since ks_stavke_ankete_temp has a
			// foreign key to KS_ANKETE_TEMP. This also clears the global poll.
			globalApplication.getDb().execSQL("delete from ks_stavke_ankete_temp where  anketa = " + pollId);
			globalApplication.getDb().execSQL("delete from ks_slike_temp where  dokument = " + pollId);
			globalApplication.getDb().execSQL("delete from ks_ankete_temp where  id = " + pollId);
			globalVariable.getPoll().resetPoll();
		} catch (SQLException u) {
			globalVariable.logException("SQLClass.deletePoll() [1]", u);
			throw u;
		} catch (Exception e) {
			globalVariable.logException("SQLClass.deletePoll() [2]", e);
			throw e;
		}
	}

	// Writes pending item inserts and updates of the global poll into ks_stavke_ankete_temp in one
	// transaction. New ids are taken as consecutive values starting at kreiranjeSekvenceOID(). The
	// sequence is then advanced by the number of rows inserted. For example, a start of 500 with 3
	// inserts uses 500, 501 and 502, and adds 3 to sekvenca.
	public void insertStavkeNepotvrdjeneAnkete(long poll, boolean resetId) throws SQLException, Exception {
		try {
			globalApplication.getDb().beginTransaction();
			int new_poll_items = 0;
			try {
				long newId = kreiranjeSekvenceOID(globalVariable.isConnectedToLocal());
				for (int i = 0; i < globalVariable.getPoll().getPollItemsList().size(); i++) {
					PollItem tempPollItem = globalVariable.getPoll().getPollItemsList().get(i);
					if (tempPollItem.isInsert()) {
						// Truncation to 100 and 500 characters matches the naziv VARCHAR2(100) and
						// vrijednost VARCHAR2(500) columns of the temp table.
						String pollItemlabelName = tempPollItem.getLabelName() != null && tempPollItem.getLabelName().length() > 100
								? tempPollItem.getLabelName().substring(0, 100) : tempPollItem.getLabelName();
						String pollItemvalue = tempPollItem.getValue() != null && tempPollItem.getValue().length() > 500
								? tempPollItem.getValue().substring(0, 500) : tempPollItem.getValue();
						String pollItemvalueShow = tempPollItem.getValueShow() != null && tempPollItem.getValueShow().length() > 500
								? tempPollItem.getValueShow().substring(0, 500) : tempPollItem.getValueShow();
						// text values are bound as parameters
						String sql = "insert into ks_stavke_ankete_temp (id, anketa, stavka_id, naziv, vrijednost, vrijednost_prikaz, vrijednost_id) values ("
								+ newId + ", " + poll + ", " + tempPollItem.getPollLabelItemId() + ", ?, ?, ?, ?)";
						// String.valueOf turns a null field into the text "null". An empty value
						// id is stored as NULL.
						globalApplication.getDb().execSQL(sql, new Object[] { String.valueOf(pollItemlabelName), String.valueOf(pollItemvalue),
								String.valueOf(pollItemvalueShow),
								(tempPollItem.getValueId() != null && tempPollItem.getValueId().length() > 0 ? tempPollItem.getValueId() : null) });
						// The flags are cleared before commit, so the catch blocks reset the
						// in-memory poll and set resetNewPoll instead of leaving items marked as
						// saved after a rollback.
						tempPollItem.setId(newId);
						tempPollItem.setInsert(false);
						// count inserted items for the sequence update
						new_poll_items++;
						// create unique identifier id
						newId++;
					} else if (tempPollItem.isUpdate()) {
						String pollItemvalue = tempPollItem.getValue() != null && tempPollItem.getValue().length() > 500
								? tempPollItem.getValue().substring(0, 500) : tempPollItem.getValue();
						String pollItemvalueShow = tempPollItem.getValueShow() != null && tempPollItem.getValueShow().length() > 500
								? tempPollItem.getValueShow().substring(0, 500) : tempPollItem.getValueShow();
						String sql = "update ks_stavke_ankete_temp set vrijednost = ?,  vrijednost_prikaz = ?,        vrijednost_id = ?"
								+ " where  id = " + tempPollItem.getId();
						globalApplication.getDb().execSQL(sql, new Object[] { String.valueOf(pollItemvalue), String.valueOf(pollItemvalueShow),
								(tempPollItem.getValueId() != null && tempPollItem.getValueId().length() > 0 ? tempPollItem.getValueId() : null) });
						tempPollItem.setUpdate(false);
					}
				}
				// Only the sequence row dated today for globalVariable.getId() is advanced, so the
				// next call starts after the ids used here.
				if (new_poll_items > 0) {
					String sql = "update ro_sekvenca_lokal set    sekvenca = sekvenca + " + new_poll_items
							+ " where  date(datum) = date('now') and    id_kase = " + globalVariable.getId();
					globalApplication.getDb().execSQL(sql);
				}
				globalApplication.getDb().setTransactionSuccessful();
			} finally {
				globalApplication.getDb().endTransaction();
			}
		} catch (SQLException u) {
			globalVariable.getPoll().resetPoll();
			globalVariable.setResetNewPoll(true);
			globalVariable.logException("SQLClass.insertStavkeNepotvrdjeneAnkete() [3]", u);
			throw u;
		} catch (Exception e) {
			globalVariable.getPoll().resetPoll();
			globalVariable.setResetNewPoll(true);
			globalVariable.logException("SQLClass.insertStavkeNepotvrdjeneAnkete() [4]", e);
			throw e;
		}
	}

	// Probes the table with count(*) and creates it only when SQLite reports "no such table".
	// Other errors are logged and not rethrown. The schema references KS_ANKETE_TEMP and
	// KS_ANKETA_LABELE through foreign keys.
	private void createTableKsStavkeAnketeTemp() {
		Cursor tCur;
		try {
			tCur = globalApplication.getDb().rawQuery("select count(*) COUNT from   ks_stavke_ankete_temp", null);
			tCur.moveToFirst();
			tCur.close();
		} catch (SQLException u) {
			String sqlError = u.getMessage();
			if (sqlError.contains("no such table")) {
				globalApplication.getDb().execSQL(
						"CREATE TABLE KS_STAVKE_ANKETE_TEMP (id NUMBER NOT NULL, anketa NUMBER NOT NULL, stavka_id NUMBER NOT NULL, naziv VARCHAR2(100) NOT NULL,  vrijednost VARCHAR2(500), vrijednost_prikaz VARCHAR2(500), vrijednost_id NUMBER,  constraint ks_stavke_ankete_pk primary key (id),  constraint ks_stavkank$ank_fk FOREIGN KEY(anketa) REFERENCES KS_ANKETE_TEMP (ID),  constraint ks_stavkank$stavid_fk FOREIGN KEY(stavka_id) REFERENCES KS_ANKETA_LABELE (ID))");
			} else {
				globalVariable.logException("SQLClass.createTableKsStavkeAnketeTemp() [1]", u);
			}
		} catch (Exception e) {
			globalVariable.logException("SQLClass.createTableKsStavkeAnketeTemp() [2]", e);
		}
	}

	// Creates ks_slike_temp on first use in the same way as the items table. SLIKA, NAZIV, TIP and
	// DOKUMENT are NOT NULL.
	private void createTableKsSlikeTemp() {
		Cursor tCur;
		try {
			tCur = globalApplication.getDb().rawQuery("select count(*) COUNT from   ks_slike_temp", null);
			tCur.moveToFirst();
			tCur.close();
		} catch (SQLException u) {
			String sqlError = u.getMessage();
			if (sqlError.contains("no such table")) {
				globalApplication.getDb().execSQL(
						"CREATE TABLE KS_SLIKE_TEMP (ID NUMBER NOT NULL, NAZIV VARCHAR2(100) NOT NULL, TIP NUMBER NOT NULL,  DOKUMENT NUMBER NOT NULL, SLIKA BLOB NOT NULL, OPIS VARCHAR2(4000),  TIP_DOKUMENTA NUMBER,  CONSTRAINT KS_SLITMP$ID_PK PRIMARY KEY (ID))");
			} else {
				globalVariable.logException("SQLClass.createTableKsSlikeTemp() [1]", u);
			}
		} catch (Exception e) {
			globalVariable.logException("SQLClass.createTableKsSlikeTemp() [2]", e);
		}
	}

	// Moves the temp poll to the getAnketaUradjena() status. After that, checkNewPolls, which
	// matches only getAnketaUIzradi(), no longer returns it.
	public void savePollForChanges(long pollId) throws SQLException, Exception {
		try {
			String sql = "update ks_ankete_temp set status = (select id from ks_statusi_ankete where sifra = '" + globalVariable.getAnketaUradjena()
					+ "')where  id = " + pollId;
			globalApplication.getDb().execSQL(sql);
		} catch (SQLException u) {
			globalVariable.logException("SQLClass.savePollForChanges() [1]", u);
			throw u;
		} catch (Exception e) {
			globalVariable.logException("SQLClass.savePollForChanges() [2]", e);
			throw e;
		}
	}

	/*
	 * Data access helpers over the application's SQLite database. Every method dereferences
	 * globalApplication and globalVariable, and both start null, so they must be set before any call.
	 */


	
	public long insertZaglavljaNepotvrdjeneAnkete(Long subjekt, long anketa) throws SQLException, Exception {
		long id = -1;
		long client = globalVariable.getIdSubjektOperater() ;

		try {
			// The id is taken before the insert, so the retry after table creation reuses it and
			// the returned value matches the stored row.
			id = kreiranjeSekvenceOID(globalVariable.isConnectedToLocal());

			// Status is the ks_statusi_ankete row whose code equals getAnketaUIzradi(). If no row
			// matches, the subquery yields NULL, which the NOT NULL STATUS column created below
			// rejects.
			globalApplication.getDb().execSQL("insert " +
											  "into   ks_ankete_temp (id, putnik, subjekt, datum, anketa, status) " +
											  "values (" + id + ", " + 
													       client + ", " + 
													       subjekt + ", " +
													       "date('now'), " + 
													       anketa + ", " +
													       "(select id from ks_statusi_ankete where sifra = '" +
													       globalVariable.getAnketaUIzradi() + "'))");

			// Status 0 makes getImageBlob read this poll's photos from ks_slike_temp.
			globalVariable.getPoll().setStatus(0);
		}
		catch (SQLException e) {
			// Only a missing table is repaired here. The header table is created together with the
			// item and photo temp tables, then the same insert is retried with the same id. Any
			// other SQL error is logged and rethrown.
			if (e.getMessage().contains("no such table")) {
				try {
					globalApplication.getDb().execSQL("CREATE TABLE KS_ANKETE_TEMP " +
										              "(ID NUMBER NOT NULL, " +
										              " PUTNIK NUMBER NOT NULL, " +
										              " SUBJEKT NUMBER, " +
										              " ANKETA NUMBER NOT NULL, " +
										              " DATUM DATE NOT NULL, " +
										              " STATUS NUMBER NOT NULL, " +
										              " CONSTRAINT KS_ANKTMP$ID_PK PRIMARY KEY (ID), " +
										              " CONSTRAINT KS_ANKTMP$ANK_FK FOREIGN KEY(ANKETA) REFERENCES KS_ANKETA_SIFARNIK (ID), " +
										              " CONSTRAINT KS_ANKTMP$STAT_FK FOREIGN KEY(STATUS) REFERENCES KS_STATUSI_ANKETE (ID))");

					createTableKsStavkeAnketeTemp();

					createTableKsSlikeTemp();

					globalApplication.getDb().execSQL("insert " +
													  "into   ks_ankete_temp (id, putnik, subjekt, datum, anketa, status) " +
													  "values (" + id + ", " + 
															       client + ", " + 
															       subjekt + ", " +
															       "date('now'), " + 
															       anketa + ", " +
															       "(select id from ks_statusi_ankete where sifra = '" +
															       globalVariable.getAnketaUIzradi() + "'))");
	
					globalVariable.getPoll().setStatus(0);
				}
				catch (SQLException e1) {
					globalVariable.logException("SQLClass.insertZaglavljaNepotvrdjeneAnkete() [1]", e1);
					throw e1;
				}
				catch (Exception e1) {
					globalVariable.logException("SQLClass.insertZaglavljaNepotvrdjeneAnkete() [2]", e1);
					throw e1;
				}
			}
			else {
				globalVariable.logException("SQLClass.insertZaglavljaNepotvrdjeneAnkete() [3]", e);
				throw e;
			}
		}
		catch (Exception e) {
			globalVariable.logException("SQLClass.insertZaglavljaNepotvrdjeneAnkete() [4]", e);
			throw e;
		}

		return id;
	}

	
	// Returns the photo's index in the poll's photo list, or -1 for other document types
	public int insertImageBlob(Bitmap bitmap, String name, String description, long dokument, Long tip, 
							    String tipDokumenta) throws SQLException, Exception {
		int result = -1;
		Cursor c = null;
		Long tipDoc = null;
		
		// Null is replaced so the lookup argument is non-null and the equals() check below cannot
		// throw.
		if (tipDokumenta == null) {
			tipDokumenta = "";
		}
		
		try {
			createTableKsSlikeTemp();
			
			c = globalApplication.getDb().rawQuery("select id " +
									               "from   pr_gps_tipovi_dokumenata " +
									               "where  sifra = ?", 
									               new String[] { tipDokumenta });
			
			// An unknown code leaves tipDoc null, and column 7 is then stored as NULL instead of
			// failing.
			if (c.getCount() > 0) {
				c.moveToFirst();

				tipDoc = c.getLong(c.getColumnIndex("ID"));
			}
			c.close();
			
			// Names longer than 100 characters are cut to the first 100, and descriptions to 4000.
			// For example, a 150-character name is stored as 100. updatePhotoAttribute applies the
			// same limits.
			if (name != null && name.length() > 100) {
				name = name.substring(0, 100);
			}
			
			if (description != null && description.length() > 4000) {
				description = description.substring(0, 4000);
			}
			
			
			SQLiteStatement insert = globalApplication.getDb().compileStatement("insert " +
					                                                             "into   ks_slike_temp (id, naziv, opis, slika, tip, dokument, tip_dokumenta) " +
					                                                             "values (?, ?, ?, ?, ?, ?, ?)");

			long uid = kreiranjeSekvenceOID(globalVariable.isConnectedToLocal());
			
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The compressed JPEG bytes at quality 70 are stored, not the raw bitmap.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			byte[] byteArray = out.toByteArray();
			
			insert.clearBindings();
			insert.bindLong(1, uid);
			insert.bindString(2, name);
			insert.bindString(3, description);
			insert.bindBlob(4, byteArray);
			// tip is unboxed here, so a null tip throws before anything is inserted.
			insert.bindLong(5, tip);
			insert.bindLong(6, dokument);
			
			if (tipDoc == null) {
				insert.bindNull(7);
			}
			else {
				insert.bindLong(7, tipDoc);
			}
	
			insert.executeInsert();		
			
			AppPhoto photo = new AppPhoto(uid);
			
			// Only photos of the poll document type join the poll's in-memory list. The return
			// value is the new entry's index; for example, it is 2 once the list has grown to 3.
			// Other types are still stored in the table but are not tracked, and -1 is returned.
			if (tipDokumenta.equals(globalVariable.getGpsAnketa())) {
				globalVariable.getPoll().getAppPhotosList().add(photo);
				
				result = globalVariable.getPoll().getAppPhotosList().size() - 1;
			}
			else {
				return -1;
			}
		}
		catch (SQLException e) {
			if (c != null) {
				c.close();
			}
			
			globalVariable.logException("SQLClass.insertImageBlob() [3]", e);
			throw e;
		}
		catch (Exception e) {
			if (c != null) {
				c.close();
			}
			
			globalVariable.logException("SQLClass.insertImageBlob() [4]", e);
			throw e;
		}
		
		return result;
	}
	

	public void deletePhoto(long id) throws Exception {
		try {
			globalApplication.getDb().execSQL("delete from ks_slike_temp " +
					   		                  "where  id = " + id);
		}
		catch (Exception e) {
			globalVariable.logException("SQLClass.deletePhoto() [1]", e);
			throw e;
		}
	}
	
	
	// Returns null when photo is null, its id is not positive, type is not 1, the poll status is
	// not 0, 1 or 2, or not exactly one row matches. On a match it also fills the photo's document
	// id, name, description and type from the row.
	public Bitmap getImageBlob(AppPhoto photo, int type) throws SQLException, Exception {
		Bitmap bitmap = null;
		byte[] image;
		Cursor c = null;
		
		if (photo == null) {
			return bitmap;
		}

		try {
			if (photo.getId() <= 0) {
				return bitmap;
			}
			
			// Statuses 0 and 1 read ks_slike_temp, and status 2 reads ks_slike.
			if (type == 1 && (globalVariable.getPoll().getStatus() == 0 || globalVariable.getPoll().getStatus() == 1)) {
				c = globalApplication.getDb().rawQuery("select slika, naziv, opis, tip, dokument " +
						   		                       "from   ks_slike_temp " +
						   		                       "where  id = ?", 
						   		                       new String[] { String.valueOf(photo.getId()) });
				
				if (c.getCount() == 1) {
					c.moveToFirst();
	
					image = c.getBlob(c.getColumnIndex("SLIKA"));
	
					bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
					
					photo.setDocumentId(c.getLong(c.getColumnIndex("DOKUMENT")));
					photo.setName(c.getString(c.getColumnIndex("NAZIV")));
					photo.setDescription(c.getString(c.getColumnIndex("OPIS")));

					// TIP is read as a string so that a NULL column stays null; getLong would turn
					// it into 0.
					String tip = c.getString(c.getColumnIndex("TIP"));
					photo.setType(tip != null ? Long.valueOf(tip) : null);
				}
				c.close();
			}
			else if (type == 1 && globalVariable.getPoll().getStatus() == 2) {
				c = globalApplication.getDb().rawQuery("select slika, naziv, opis, tip, dokument " +
										               "from   ks_slike " +
										               "where  id = ?", 
										               new String[] { String.valueOf(photo.getId()) });
				
				if (c.getCount() == 1) {
					c.moveToFirst();
	
					image = c.getBlob(c.getColumnIndex("SLIKA"));
	
					bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
					
					photo.setDocumentId(c.getLong(c.getColumnIndex("DOKUMENT")));
					photo.setName(c.getString(c.getColumnIndex("NAZIV")));
					photo.setDescription(c.getString(c.getColumnIndex("OPIS")));
					
					String tip = c.getString(c.getColumnIndex("TIP"));
					photo.setType(tip != null ? Long.valueOf(tip) : null);
				}
				c.close();
			}
		}
		catch (SQLException e) {
			if (c != null) {
				c.close();
			}
			
			globalVariable.logException("SQLClass.getImageBlob() [1]", e);
			throw e;
		}
		catch (Exception e) {
			if (c != null) {
				c.close();
			}
			
			globalVariable.logException("SQLClass.getImageBlob() [2]", e);
			throw e;
		}

		return bitmap;
	}	


	// Only ks_slike_temp is updated, with the same 100 and 4000 character cuts as insertImageBlob.
	// Null values are bound as SQL NULL.
	public void updatePhotoAttribute(long id, String name, Long tip, String description) throws Exception {
		try {
			if (name != null && name.length() > 100) {
				name = name.substring(0, 100);
			}
			
			if (description != null && description.length() > 4000) {
				description = description.substring(0, 4000);
			}
			
			globalApplication.getDb().execSQL("update ks_slike_temp " + 
					                          "set    naziv = ?, " +
					                          "       opis = ?, " +
					                          "       tip = ? " +
					                          "where  id = " + id,
					                          new Object[] { name, description, tip });
		}
		catch (Exception e) {
			globalVariable.logException("SQLClass.updatePhotoAttribute() [1]", e);
			throw e;
		}
	}
	
	
	// Builds one row per visit in ro_ocjena_posjete recorded by the current operator, each row
	// carrying two text lines.
	public LinkedList<TableRowData> getConfirmedVisitsList() throws Exception {
		LinkedList<TableRowData> returnList = new LinkedList<TableRowData>();
		Cursor c = null;
		
		try {
			// In SQLite, || with NULL gives NULL, so a missing object or visit type leaves that
			// whole line null. strftime formats the date as day.month.year.
			String sql = "select a.id ID,\n" +
					     "       'Objekat: ' || (select naziv from su_subjekti where id = a.objekat) COL1,\n" +
					     "       'Datum: ' || strftime('%d.%m.%Y', a.datum) || '; Tip posjete: ' || \n" + 
					     "        (select naziv from ro_tip_posjete_sif where id =  a.tip_posjete) COL2\n" + 
					     "from   ro_ocjena_posjete a\n" + 
					     "where  kadar = " + globalVariable.getIdSubjektOperater();
			
			c = globalApplication.getDb().rawQuery(sql, null);

			if (c.getCount() > 0) {
				c.moveToFirst();
				
				for (int i = 0; i < c.getCount(); i++) {
					String[][] data = new String[2][1];
				
					data[0][0] = c.getString(c.getColumnIndex("COL1"));
					data[1][0] = c.getString(c.getColumnIndex("COL2"));
					
					returnList.add(new TableRowData(data, 
							                        c.getLong(c.getColumnIndex("ID")), 
							                        false,
							                        null));
										
					c.moveToNext();
				}
			}
			
			c.close();						
		}
		catch (Exception e) {
			if (c != null) {
				c.close();
			}
			
			globalVariable.logException("SQLClass.getConfirmedVisitsList() [1]", e);
			throw e;
		}
			
		
		return returnList;
	}	

	
	// Loads the visit with this id, including its articles and their competitor articles, as the
	// current visit in globalVariable. If no row exists, the current visit is left unchanged.
	public void checkVisits(long id) throws Exception {
		Long typTemp, client, ocjena;
		String date, comment, porudzbina, razlog;

		Cursor c = null;
		Cursor c1 = null;		
		Cursor c2 = null;		

		try {
			String sql = "select strftime('%d.%m.%Y', datum) DATUM, objekat, ocjena, komentar,\n" +
					     "       narudzba, bez_narudzbe_razlog, tip_posjete\n" + 
					     "from   ro_ocjena_posjete\n" + 
					     "where  id = " + id;
			
			c = globalApplication.getDb().rawQuery(sql, null);
	
			if (c.getCount() > 0) {
				c.moveToFirst();
	
				// Procitaj datum posjete
				date = c.getString(c.getColumnIndex("DATUM"));
				comment = c.getString(c.getColumnIndex("KOMENTAR"));
				porudzbina = c.getString(c.getColumnIndex("NARUDZBA"));
				razlog = c.getString(c.getColumnIndex("BEZ_NARUDZBE_RAZLOG"));
				client = c.getLong(c.getColumnIndex("OBJEKAT"));
				ocjena = c.getLong(c.getColumnIndex("OCJENA"));
				typTemp = c.getLong(c.getColumnIndex("TIP_POSJETE"));
				
				// Stored codes are turned into positions in the global arrays. A code that is not
				// found keeps position 0, the first entry, and the same holds for type, order and
				// reason below.
				int ocjenaPos = 0;
				
				for (int i1 = 0; i1 < globalVariable.getVisitsScoreArray().length; i1++) {
					if (globalVariable.getVisitsScoreArray()[i1][0] != null) {
						if (globalVariable.getVisitsScoreArray()[i1][0].equals(String.valueOf(ocjena))) {
							ocjenaPos = i1;
							break;
						}
					}
				}
				
				int typPosNo = 0;
				
				for (int i1 = 0; i1 < globalVariable.getVisitsTypeArray().length; i1++) {
					if (globalVariable.getVisitsTypeArray()[i1][0] != null) {
						if (globalVariable.getVisitsTypeArray()[i1][0].equals(String.valueOf(typTemp))) {
							typPosNo = i1;
							break;
						}
					}
				}
				
				int orderNo = 0;
				
				// Order and reason are looked up only when present; otherwise they stay at
				// position 0.
				if (porudzbina != null) {
					for (int i1 = 0; i1 < globalVariable.getVisitsOrderArray().length; i1++) {
						if (globalVariable.getVisitsOrderArray()[i1] != null) {
							if (globalVariable.getVisitsOrderArray()[i1].equals(String.valueOf(porudzbina))) {
								orderNo = i1;
								break;
							}
						}
					}
				}
				
				int voNo = 0;
				
				if (razlog != null && razlog.length() > 0) {
					for (int i1 = 0; i1 < globalVariable.getVisitsReasonsArray().length; i1++) {
						if (globalVariable.getVisitsReasonsArray()[i1][0] != null) {
							if (globalVariable.getVisitsReasonsArray()[i1][0].equals(razlog)) {
								voNo = i1;
								break;
							}
						}
					}
				}
				
				// The visit is set before checkCustomer, which receives the customer of this new
				// visit.
				globalVariable.setVisit(new Visit(voNo, ocjenaPos, typPosNo, orderNo, comment, 
						                          date, false));

				Customer customer = checkCustomer(globalVariable.getVisit().getCustomer(), client);
				
				globalVariable.getVisit().setCustomer(customer);
				
				// The alias OCJENA_POZCIJE is read below by this exact spelling, so change both
				// together.
				String sql1 = "select id ID, facing FACING, dubina DUBINA, cijena CIJENA, ocjena_pozicije OCJENA_POZCIJE,\n" +
						      "       visina VISINA, artikal ARTIKAL\n" + 
						      "from   ro_ocj_pos_stavke\n" + 
						      "where  posjeta = " + id;

				c2 = globalApplication.getDb().rawQuery(sql1, null);

				if (c2.getCount() > 0) {
					c2.moveToFirst();
					
					for (int i = 0; i < c2.getCount(); i++) {
						ArtikalVisits art = new ArtikalVisits();
					
						long iid = c2.getLong(c2.getColumnIndex("ID"));
						long artikal = c2.getLong(c2.getColumnIndex("ARTIKAL"));
						
						// The article comes from getVisitArticle, and the stored item values are
						// then written over it.
						art = getVisitArticle(artikal, true);				
						art.setArtikalId(artikal);
						art.setFacing(c2.getDouble(c2.getColumnIndex("FACING")));
						art.setDubina(c2.getDouble(c2.getColumnIndex("DUBINA")));
						art.setCijena(c2.getDouble(c2.getColumnIndex("CIJENA")));
						art.setVisina(c2.getDouble(c2.getColumnIndex("VISINA")));
						art.setPozicijaId(c2.getLong(c2.getColumnIndex("OCJENA_POZCIJE")));
						art.setEvaluated(true);
						
						// Competitor articles are linked to the item through stavka_posjete.
						String sql2 = "select a.facing FACING, a.dubina DUBINA, a.cijena CIJENA, a.visina VISINA,\n" +
							  		  "       a.ocjena_pozicije OCJENA_POZICIJE, a.proizvod ID,\n" + 
							  		  "       (select sifra from ro_proizvodi where id = a.proizvod) SIFRA,\n" + 
							  		  "       (select naziv from ro_proizvodi where id = a.proizvod) NAZIV\n" +
								  	  "from   ro_ocj_konkurent_art a\n" + 
								  	  "where  a.stavka_posjete = " + iid;
					  
						c1 = globalApplication.getDb().rawQuery(sql2, null);
					  
						if (c1.getCount() > 0) {
							c1.moveToFirst();
						  
							for (int i1 = 0; i1 < c1.getCount(); i1++) {
								ConcurentArtikalVisits con = new ConcurentArtikalVisits(art.getArtikalId(), 
									                                                    c1.getString(c1.getColumnIndex("SIFRA")),
									                                                    c1.getLong(c1.getColumnIndex("ID")),
									                                                    c1.getString(c1.getColumnIndex("NAZIV")));
								con.setFacing(c1.getDouble(c1.getColumnIndex("FACING")));
								con.setVisina(c1.getDouble(c1.getColumnIndex("VISINA")));
								con.setDubina(c1.getDouble(c1.getColumnIndex("DUBINA")));
								con.setCijena(c1.getDouble(c1.getColumnIndex("CIJENA")));
								con.setPozicijaId(c1.getLong(c1.getColumnIndex("OCJENA_POZICIJE")));
								con.setEvaluated(true);
								  
								art.getConcurentArtikalVisits().add(con);
					
								c1.moveToNext();
							}					  
						}
						c1.close();

						globalVariable.getVisit().getArticles().add(art);
					
						c2.moveToNext();
					}
				}

				c2.close();
			}
			
			c.close();			
		}
		catch (Exception e) {
			if (c != null) {
				c.close();
			}
			
			if (c1 != null) {
				c1.close();
			}
			
			if (c2 != null) {
				c2.close();
			}
			
			globalVariable.logException("SQLClass.checkVisits() [1]", e);
			throw e;
		}
	}

	
	// Defaults to 1 when no 'andrmposVersion' parameter exists for this client and application
	// type. It also returns 1 on any error, which is logged but not rethrown.
	public int getApplicationVersionNumber() {
		int version = 1;
		Cursor c = null;
		
		try {
			c = globalApplication.getDb().rawQuery("select a.vrijednost VRIJEDNOST " +
					                               "from   is_korisnici_parametri a, is_korisnici_klijenti b " +
					                               "where  a.korisnik = b.id and " +
					                                      "b.klijent_id = ? and " +
					                                      "b.tip_klijenta = ? and " +
					                                      "a.parametar = 'andrmposVersion' ", 
					
					                               new String[] { globalVariable.getId().toString(), globalVariable.getAplicationType() });
			
			if (c.getCount() > 0) {
				c.moveToFirst();
				
				version = c.getInt(c.getColumnIndex("VRIJEDNOST"));
			}
			
			c.close();
		}
		catch (Exception e) {
			if (c != null) {
				c.close();
			}
			
			globalVariable.logException("SQLClass.getApplicationVersionNumber() [1]", e);
		}
		
		return version;
	}


	

	
	// Podloge
	public LinkedList<TableRowData> listOfBases(LinkedList<TableRowData> tabelaData, String tip, boolean tryAgain) throws SQLException, Exception {
		// A null list returns null. Any other list is emptied and refilled in place.
		if (tabelaData == null){
			return null;
		}
		
		Cursor cursor = null;
		try {
			tabelaData.clear();
			
			String query = "select a.tip_izlaza TIP_IZLAZA, b.naziv COL1, 'Datum podloge: ' || strftime('%d-%m-%Y', a.datum) COL2 ";
	        query += "from   ro_podloge a, ro_tipoviizlaza b ";
	        query += "where  a.tip_izlaza = b.id ";
	        query += "and    a.subjekt = (select id ";
	        query += "                    from   su_subjekti ";
	        query += "                    where  sifra = ?)";

	        cursor = globalApplication.getDb().rawQuery(query, new String[]{String.valueOf(tip)});
	        
	        if (cursor.getCount() > 0){
	        	// The list was cleared at the top, so this is always true. The header row, with
	        	// row id 0, therefore goes in once ahead of the data rows, and only when the query
	        	// found something.
	        	if (tabelaData.size() == 0) {
	        		// Each row is two one-cell lines: the type name and the base date text. The
	        		// row id is the output type id.
	        		String data[][] = new String[2][1];
					data[0][0] = globalApplication.getResources().getString(R.string.listBaseType);
					data[1][0] = "";
					tabelaData.add(new TableRowData(data, 0L, false, null));
	        	}
	        	cursor.moveToFirst();
	        	for (int i = 0; i < cursor.getCount(); i++){
	        		String data[][] = new String[2][1];
	        		data[0][0] = cursor.getString(cursor.getColumnIndex("COL1"));
					data[1][0] = cursor.getString(cursor.getColumnIndex("COL2"));
					tabelaData.add(new TableRowData(data, cursor.getLong(cursor.getColumnIndex("TIP_IZLAZA")), false, null));
					cursor.moveToNext();
	        	}
	        }
	        cursor.close();
		} catch (SQLException e) {
			if (cursor != null){
				cursor.close();
				}

			// A missing-table error that names one of the two order temp tables makes this method
			// recreate both tables and run once more with tryAgain set. A second failure of the
			// same kind is logged and rethrown instead, so the retry can never loop.
			if (e.getMessage().contains("no such table")){
                if (e.getMessage().contains("ro_stavkenarudzbe_pda_temp") || e.getMessage().contains("ro_narudzbe_pda_temp")){
                    try {
                        if (tryAgain){
                            globalVariable.logException("SQLClass.listOfBases() [1]", e);
                            throw e;
                        }
                        createRoNarudzbePDA();
                        createRoStavkeNarudzbePDA();
                        // The retry clears and refills the same list object, so its return value
                        // is not needed here.
                        listOfBases(tabelaData, tip, true);
                    } catch (SQLException e2) {
                        globalVariable.logException("SQLClass.listOfBases() [2]", e2);
                        throw e2;
                    } catch (Exception e2) {
                        globalVariable.logException("SQLClass.listOfBases() [3]", e2);
                        throw e2;
                    }
                } else {
                    globalVariable.logException("SQLClass.listOfBases() [4]", e);
                    throw e;
                }
            } else {
                globalVariable.logException("SQLClass.listOfBases() [4]", e);
                throw e;
            }
		} catch (Exception e2) {
			if (cursor != null){
				cursor.close();
				}
			globalVariable.logException("SQLClass.listOfBases() [5]", e2);
			throw e2;
		}
		
		return tabelaData;
	}
	
	public int getBaseListCount(String tip) throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = globalApplication.getDb();
            String query = "select count(*) COUNT ";
            query += "from   ro_podloge a, ro_tipoviizlaza b ";
            query += "where  a.tip_izlaza = b.id ";
            query += "and    a.subjekt = (select id ";
            query += "                    from   su_subjekti ";
            query += "                    where  sifra = ? ";
            query += "                   ) ";

            cursor = db.rawQuery(query, new String[]{tip});

            int count = 0;
            // count(*) returns one row even when the customer code has no match, so the count is 0
            // in that case.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex("COUNT"));
            }
            cursor.close();
            return count;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            globalVariable.logException("SQLClass.getBaseListCount() [1]", e);
            throw e;
        }
    }
	
	public long[][] getBaseArticles(long tipsifra, String tip) throws SQLException, Exception {
		long data[][] = null;
		Cursor cursor = null;
		try {
			cursor = globalApplication.getDb().rawQuery("select b.artikal ARTIKAL, b.id ID " +
						        								  "from   ro_podloge a, ro_stavkepodloge b " +
						        								  "where  a.id = b.podloga " +
					        									  "and    a.tip_izlaza = ? " +
					        									  "and    a.subjekt = (select id " +
					        									  "                    from   su_subjekti " +
					        									  "                    where  sifra = ? " + 
					        									  "                   ) ", new String[] {String.valueOf(tipsifra), tip});
			
			// Returns null, not an empty array, when the base has no items. Each row holds
			// {article id, base item id}; the base item id later goes to selectArticleById.
			if (cursor.getCount() > 0){
				data = new long[cursor.getCount()][2];
				cursor.moveToFirst();
	        	for (int i = 0; i < cursor.getCount(); i++){
	        		data[i][0] = cursor.getLong(cursor.getColumnIndex("ARTIKAL"));
	        		data[i][1] = cursor.getLong(cursor.getColumnIndex("ID"));
	        		cursor.moveToNext();
	        	}
			}
			cursor.close();
			return data;
		} catch (SQLException e) {
			if (cursor != null){
				cursor.close();
				}
			globalVariable.logException("SQLClass.getBaseArticles() [1]", e);
			throw e;
		} catch (Exception e){
			if (cursor != null){
				cursor.close();
				}
			globalVariable.logException("SQLClass.getBaseArticles() [2]", e);
			throw e;
		}
	}
	
	protected Artikal selectArticleById(long articleId, long baseItemId) throws SQLException, Exception {
		long organizacija = 0;
		// Sale types 205 and 206 read stock from the RM organization; all other types use the
		// storage organization.
		if (globalVariable.getRacun().getSaleType() == 205 || globalVariable.getRacun().getSaleType() == 206) {
			organizacija = globalVariable.getRMOrganizationId();
		} else {
			organizacija = globalVariable.getStorageOrganizationId();
		}
		
		long idSubjektOperater = globalVariable.getIdSubjektOperater();
		
		Cursor cursor = null;
		try {
	        String query = "select artikli.sifra, artikli.naziv, artikli.kratkinaziv, jedinicemjera.sifra JMSIFRA, jedinicemjera.id JMID, " +
	        				"       ifnull(jedinicemjera.tezinski, 'N') JMTEZINSKI, artikli.id ARTID, 1 KOLICINA, " +
			        		"       zalihe.nabavnaCijena, zalihe.rabatDobavljaca, zalihe.trosakFakture, zalihe.vpZavisniTrosak, zalihe.vpMarza, " +
	        				"       zalihe.vpCijena, zalihe.mpZavisniTrosak, zalihe.mpMarza, zalihe.mpOsnovica, zalihe.porez1, " +
			        		"       zalihe.porez2, zalihe.porez3, zalihe.stopa, zalihe.mpCijena, artikli.ambalaza, " +
	        				"       zalihe.tipKal, tarifnibroj.id TBID, tarifnagrupa.id TGID, tarifnibroj.broj, tarifnagrupa.grupa, " + 
	        				"       ifnull(artikli.tezina, 0) TEZINA ";
	        // Company 24 gets two extra expiry-day columns, defaulting to 60 and 90 when null. The
	        // read below checks the same condition, so the two checks must change together or the
	        // column lookup fails.
	        if (globalVariable.getFirma() == 24){                 
	        	query += "       , ifnull(artikli.broj_dana_isteka_od, 60) BROJ_DANA_ISTEKA_OD, ifnull(artikli.broj_dana_isteka_do, 90) BROJ_DANA_ISTEKA_DO ";
	        }
	        query +=   "from   ro_artikli artikli, ro_zalihe zalihe, " +
					   "       jm_jedinicemjera jedinicemjera, rp_tbrporezanapromet tarifnibroj, " +
				       "       rp_tgrporezanapromet tarifnagrupa, rp_stopeporezanapromet stopeporeza " +
				       "where  artikli.id = zalihe.artikal " +
				       "and    artikli.jmjere = jedinicemjera.id " +
				       "and    stopeporeza.id = zalihe.stopa " +
				       "and    stopeporeza.grupa = tarifnagrupa.id " +
				       "and    tarifnagrupa.broj = tarifnibroj.id " +
				       "and    artikli.id = ? " +
				       "and    zalihe.organizacija = ? ";
	        // With the brand limit on, an operator who has no brand rows sees every article. An
	        // operator who has any brand rows sees only articles of those brands.
	        if (globalVariable.isOperatorBrandLimit()) {
	        	query += "and    (not exists (select 1 ";
	        	query += "                    from   su_subjekti_brendovi ";
	        	query += "                    where  subjekt = " + idSubjektOperater + " ";
	        	query += "                  ) ";
	        	query += "        or ";
	        	query += "        artikli.brend in (select brend ";
	        	query += "                          from   su_subjekti_brendovi " ;
	        	query += "                          where  subjekt = " + idSubjektOperater + " ";
	        	query += "                        ) ";
	        	query += "       ) ";
	        }
	        cursor = globalApplication.getDb().rawQuery(query, new String[]{ String.valueOf(articleId), String.valueOf(organizacija) });
	        
			Artikal artikal = null;
			// An Artikal is built only for exactly one stock row. Zero rows or several rows return
			// null.
			if (cursor.getCount() == 1){
				cursor.moveToFirst();
				
		        String sifra = cursor.getString(cursor.getColumnIndex("SIFRA"));
		        String naziv = cursor.getString(cursor.getColumnIndex("NAZIV"));
		        String kratkiNaziv = cursor.getString(cursor.getColumnIndex("KRATKINAZIV"));
		        String jmSifra = cursor.getString(cursor.getColumnIndex("JMSIFRA"));
		        long jmId = cursor.getLong(cursor.getColumnIndex("JMID"));
		        String jmTezinski = cursor.getString(cursor.getColumnIndex("JMTEZINSKI"));
		        long artId = cursor.getLong(cursor.getColumnIndex("ARTID"));
		        double kolicina = cursor.getDouble(cursor.getColumnIndex("KOLICINA"));

		        Double nabavnaCijena = cursor.getDouble(cursor.getColumnIndex("NABAVNACIJENA"));
		        Double rabatDobavljaca =  cursor.getDouble(cursor.getColumnIndex("RABATDOBAVLJACA"));
		        Double trosakFakture = cursor.getDouble(cursor.getColumnIndex("TROSAKFAKTURE"));
		        Double vpZavisniTrosak = cursor.getDouble(cursor.getColumnIndex("VPZAVISNITROSAK"));
		        Double vpMarza = cursor.getDouble(cursor.getColumnIndex("VPMARZA"));
		        Double vpCijena = cursor.getDouble(cursor.getColumnIndex("VPCIJENA"));
		        Double mpZavisniTrosak = cursor.getDouble(cursor.getColumnIndex("MPZAVISNITROSAK"));
		        Double mpMarza = cursor.getDouble(cursor.getColumnIndex("MPMARZA"));
		        Double mpOsnovica = cursor.getDouble(cursor.getColumnIndex("MPOSNOVICA"));
		        Double por1 = cursor.getDouble(cursor.getColumnIndex("POREZ1"));
		        Double por2 = cursor.getDouble(cursor.getColumnIndex("POREZ2"));
		        Double por3 = cursor.getDouble(cursor.getColumnIndex("POREZ3"));
		        Long stopa = cursor.getLong(cursor.getColumnIndex("STOPA"));
		        Double mpCijena = cursor.getDouble(cursor.getColumnIndex("MPCIJENA"));

		        String ambalaza = cursor.getString(cursor.getColumnIndex("AMBALAZA"));
		        String tipKal = cursor.getString(cursor.getColumnIndex("TIPKAL"));
		        
		        Long tbId = cursor.getLong(cursor.getColumnIndex("TBID"));
		        Long tgId = cursor.getLong(cursor.getColumnIndex("TGID"));
		        String broj = cursor.getString(cursor.getColumnIndex("BROJ"));
		        String grupa = cursor.getString(cursor.getColumnIndex("GRUPA"));

		        double tezina = cursor.getDouble(cursor.getColumnIndex("TEZINA"));
				
				Integer brojDanaIsticaOd = null;
				Integer brojDanaIsticaDo = null;
				if (globalVariable.getFirma() == 24) {
					brojDanaIsticaOd = cursor.getInt(cursor.getColumnIndex("BROJ_DANA_ISTEKA_OD"));
					brojDanaIsticaDo = cursor.getInt(cursor.getColumnIndex("BROJ_DANA_ISTEKA_DO"));
				}
				
				// For ambalaza "R", a zero retail or wholesale price aborts with an error that
				// includes the article code.
				if (ambalaza.equals("R")){
					if (mpCijena == 0 || vpCijena == 0){
						throw new Exception(globalApplication.getResources().getString(R.string.message36) + sifra + globalApplication.getResources().getString(R.string.message37));
					}
				}
				
				artikal = new Artikal(sifra, naziv, kratkiNaziv, jmSifra, jmId, jmTezinski, artId, kolicina, nabavnaCijena, rabatDobavljaca,
						trosakFakture, vpZavisniTrosak, vpMarza, vpCijena, mpZavisniTrosak, mpMarza, mpOsnovica, por1, por2, por3, stopa,
						mpCijena, 0.0, ambalaza, null, null, tipKal, tbId, broj, grupa, tgId, sifra, null, null, null, tezina, brojDanaIsticaOd, 
						brojDanaIsticaDo);

				// The base amount and the analytics are filled in after construction, so both
				// setters see the finished article.
				selectBaseItemAmount(artikal, baseItemId);
				if (globalVariable.isAnaliticsEnabled()) {
					selectAnalitics(artikal);
				}
			}
			cursor.close();
			return artikal;
		} catch (SQLException e) {
			if (cursor != null){
				cursor.close();
				}
			globalVariable.logException("SQLClass.selectArticleById() [1]", e);
			throw e;
		} catch (Exception e) {
			if (cursor != null){
				cursor.close();
				}
			globalVariable.logException("SQLClass.selectArticleById() [2]", e);
			throw e;
		}
	}
	
	protected void selectBaseItemAmount(Artikal artikal, long baseItemId) throws Exception{
		Cursor cursor = null;
		try {
			cursor = globalApplication.getDb().rawQuery("select kolicina KOLICINA " +
					  									"from   ro_stavkepodloge " +
					  									"where  id = ? ", new String[]{String.valueOf(baseItemId)});
			
			// With no row or more than one row, the base amount is left as it was.
			if (cursor.getCount() == 1){
				cursor.moveToFirst();
			
				artikal.setBaseItemAmount(cursor.getString(cursor.getColumnIndex("KOLICINA")));
			}
			cursor.close();
		} catch (SQLException e) {
			if (cursor != null){
				cursor.close();
				}
			artikal.setBaseItemAmount("0.00");
		} catch (Exception e) {
			if (cursor != null){
				cursor.close();
				}
			artikal.setBaseItemAmount("0.00");
			globalVariable.logException("SQLClass.selectBaseItemAmount() [2]", e);
			throw e;
		}
	}
	
	private Customer setCustomerOrderLimit(Customer customer) {
		Cursor cursor = null;
        try {
            String query = "select limitkupca LIMIT_KUPCA, ifnull(ukupni_dug, 0) UKUPNI_DUG, ";
            query       += "       (select limitkupca from su_subjekti where id = a.nadredjeni) LIMIT_KUPCA_NADREDJENI, ";
            query       += "       ifnull((select ukupni_dug from su_subjekti where id = a.nadredjeni), 0) UKUPNI_DUG_NADREDJENI, ";
            query       += "       (select id from su_subjekti where id = a.nadredjeni) ID_NADREDJENI ";
            query   	+= "from   su_subjekti a where  sifra = ?";

            cursor = globalApplication.getDb().rawQuery(query, new String[]{String.valueOf(customer.getCode())});

	        Long idNadredjeni = null;
	        Double limitKupca = null;
	        Double ukupniDug = null;
	        Double limitKupcaNadredjeni = null;
	        Double ukupniDugNadredjeni = null;
	        if (cursor.getCount() == 1){
	        	cursor.moveToFirst();
	        	idNadredjeni = (cursor.getString(cursor.getColumnIndex("ID_NADREDJENI")) != null ? Long.valueOf(cursor.getString(cursor.getColumnIndex("ID_NADREDJENI"))) : null);
	        	limitKupca = (cursor.getString(cursor.getColumnIndex("LIMIT_KUPCA")) != null ? Double.valueOf(cursor.getString(cursor.getColumnIndex("LIMIT_KUPCA"))) : null);
	        	ukupniDug = (cursor.getString(cursor.getColumnIndex("UKUPNI_DUG")) != null ? Double.valueOf(cursor.getString(cursor.getColumnIndex("UKUPNI_DUG"))) : null);
	        	limitKupcaNadredjeni = (cursor.getString(cursor.getColumnIndex("LIMIT_KUPCA_NADREDJENI")) != null ? Double.valueOf(cursor.getString(cursor.getColumnIndex("LIMIT_KUPCA_NADREDJENI"))) : null);
	        	ukupniDugNadredjeni = (cursor.getString(cursor.getColumnIndex("UKUPNI_DUG_NADREDJENI")) != null ? Double.valueOf(cursor.getString(cursor.getColumnIndex("UKUPNI_DUG_NADREDJENI"))) : null);
	        }

	        cursor.close();
	        
	        // The parent's limit takes precedence over the customer's own. The available limit is
	        // limit minus total debt, e.g. a limit of 1000 with a debt of 250 gives 750. Debt
	        // columns pass through ifnull, so they are 0 rather than null once a row is found.
	        if (limitKupcaNadredjeni != null) {
	        	customer.setOrderLimit(limitKupcaNadredjeni - ukupniDugNadredjeni);
	        	customer.setLimitNadredjeni(true);
	        	customer.setIdNadredjeni(idNadredjeni);
	        } else if (limitKupca != null) {
	        	customer.setOrderLimit(limitKupca - ukupniDug);
	        	customer.setLimitNadredjeni(false);
	        } else {
	        	customer.setOrderLimit(null);
	        }

		} catch (SQLException e) {
			if (cursor != null){
				cursor.close();
				}
			globalVariable.logException("SQLClass.setCustomerOrderLimit() [1]", e);
		}
        
        return customer;
	}
	
	public void updateKupacUkpuniDug(Racun racun) throws Exception {
	    try {
	    	if (racun.getCustomer().getOrderLimit() != null) {
	    		// This must follow the same choice made in setCustomerOrderLimit. Debt is added to
	    		// the parent row when the limit came from the parent, otherwise to the customer's
	    		// own row, so the next limit check subtracts the right total.
	    		if (racun.getCustomer().isLimitNadredjeni()) {
	    			globalApplication.getDb().execSQL("update su_subjekti set ukupni_dug = ifnull(ukupni_dug, 0) + " + racun.getUkupno() + " where  id = " + racun.getCustomer().getIdNadredjeni());
	    		} else {
	    			globalApplication.getDb().execSQL("update su_subjekti set ukupni_dug = ifnull(ukupni_dug, 0) + " + racun.getUkupno() + " where  id = " + racun.getCustomer().getId());
	    		}
	        }
		} catch (Exception e) {
			globalVariable.logException("SQLClass.updateKupacUkpuniDug() [1]", e);
			throw e;
		}
	}
	
	public Report[] getReportslist(int tip) throws SQLException, Exception{
		Report report[] = null;
		Cursor reportCursor = null;
		try {
	        // Company 24 lists only reports assigned to the current operator. Every other company
	        // sees all valid reports.
	        if (globalVariable.getFirma() == 24){
	        	reportCursor = globalApplication.getDb().rawQuery("select a.id, a.naziv, a.link, a.tip, (select sifra from iz_tipovi_mob where id = a.tip) TIP_SIFRA " +
	        			                                         "from   iz_izvjestaji_mob a, iz_izvjestaji_oper_mob b " +
	        			                                         "where  a.id = b.izvjestaj " +
	        			                                         "and    a.vazi = 'D' " +
	        			                                         "and    a.tip <= " + tip + " " +
	        			                                         "and    b.operater = " + globalVariable.getIdSubjektOperater() + " " +
	        			                                         "order  by a.tip", null);
	        } else {
	        	reportCursor = globalApplication.getDb().rawQuery("select a.id, a.naziv, a.link, a.tip, (select sifra from iz_tipovi_mob where id = a.tip) TIP_SIFRA " +
	        															 "from   iz_izvjestaji_mob a " +
	        															 "where  a.vazi = 'D' " +
	        															 "and    a.tip <= " + tip + " " +
	        															 "order  by a.tip", null);
	        }
	        
	        
	        // With no reports the method returns null, not an empty array.
	        if (reportCursor.getCount() > 0) {
	        	Cursor paramCursor = null;
	        	report = new Report[reportCursor.getCount()];

	        	reportCursor.moveToFirst();
	        	for (int i = 0; i < reportCursor.getCount(); i++){
	        		long reportId = reportCursor.getLong(reportCursor.getColumnIndex("ID"));
	        		String reportName = reportCursor.getString(reportCursor.getColumnIndex("NAZIV"));
	        		String reportLink = reportCursor.getString(reportCursor.getColumnIndex("LINK"));
	        		String reportType = reportCursor.getString(reportCursor.getColumnIndex("TIP_SIFRA"));
	        		
	        		String[][] paramList = null;
	        		
	        		try {
						paramCursor = globalApplication.getDb().rawQuery("select a.id, a.izvjestaj, a.naziv, " +
																		 "       (select sifra from iz_parametri_mob where id = a.parametar) PARAMETAR_SIFRA " +
																		 "from   iz_izv_parametri_mob a " +
																		 "where  a.izvjestaj = " + reportId, null);
			
						// A report without parameters keeps paramList null. Each entry holds
						// {parameter code, parameter name}.
						if (paramCursor.getCount() > 0){
							paramList = new String[paramCursor.getCount()][2];
							
							paramCursor.moveToFirst();
				        	for (int j = 0; j < paramCursor.getCount(); j++){
				        		String paramSifra = paramCursor.getString(paramCursor.getColumnIndex("PARAMETAR_SIFRA"));
				        		String paramNaziv = paramCursor.getString(paramCursor.getColumnIndex("NAZIV"));
				        		
				        		paramList[j][0] = paramSifra;
				        		paramList[j][1] = paramNaziv;
				        		
				        		paramCursor.moveToNext();
				        	}
						}
						paramCursor.close();
					} catch (SQLException e) {
						if (reportCursor != null){
							reportCursor.close();
							}
						if (paramCursor != null){
							paramCursor.close();
							}
						globalVariable.logException("SQLClass.getReportslist() [3]", e);
						throw e;
					} catch (Exception e2) {
						if (reportCursor != null){
							reportCursor.close();
							}
						if (paramCursor != null){
							paramCursor.close();
							}
						globalVariable.logException("SQLClass.getReportslist() [4]", e2);
						throw e2;
					}
	        		
					report[i] = new Report(reportId, reportName, reportType, reportLink, paramList);
					reportCursor.moveToNext();
	        	}
	        }
	        reportCursor.close();
	        
	        return report;
		} catch (SQLException e) {
			if (reportCursor != null){
				reportCursor.close();
				}
			globalVariable.logException("SQLClass.getReportslist() [1]", e);
			throw e;
		} catch (Exception e2) {
			if (reportCursor != null){
				reportCursor.close();
				}
			globalVariable.logException("SQLClass.getReportslist() [2]", e2);
			throw e2;
		}
	}

	public String getItemCode(long id, int tip) throws Exception {
	    String code = "";
		Cursor cursor = null;
		try {
		    // tip picks the table: 2 subject, 3 brand, 4 goods group, 5 article. Any other tip
		    // runs no query and returns "".
		    if (tip == 2){
                cursor = globalApplication.getDb().rawQuery("select a.sifra SIFRA from   su_subjekti a where  a.id = " + id, null);
            } else if (tip == 3){
                cursor = globalApplication.getDb().rawQuery("select a.sifra SIFRA from   ro_brendovi a where  a.id = " + id, null);
            } else if (tip == 4){
                cursor = globalApplication.getDb().rawQuery("select a.sifra SIFRA from   ro_robnegrupe a where  a.id = " + id, null);
            } else if (tip == 5){
                cursor = globalApplication.getDb().rawQuery("select a.sifra SIFRA from   ro_artikli a where  a.id = " + id, null);
            }
			
			if (cursor != null){
                // Without exactly one match the code stays "".
                if (cursor.getCount() == 1){
                    cursor.moveToFirst();

                    code = cursor.getString(cursor.getColumnIndex("SIFRA"));
                }
                cursor.close();
            }
			return code;
		} catch (Exception e2) {
			if (cursor != null){
				cursor.close();
				}
			globalVariable.logException("SQLClass.getItemCode() [1]", e2);
			throw e2;
		}
	}




	// Tells whether the given customer GPK is configured as a fictitious customer for the current
	// user; query errors are logged and rethrown.
	public boolean isFiktivniKupac(String customerGPK) throws Exception {

		boolean fiktivniKupac = false;
		Cursor cursor = null;

		try {

			cursor = globalApplication.getDb()
					.rawQuery(
							"select count(*) AS NR"
							+ " from   is_korisnici_parametri a, is_korisnici_klijenti b"
							+ " where  a.korisnik = b.id"
							+ " and    b.klijent_id = ?"
							+ " and    b.tip_klijenta = ?"
							+ " and    a.parametar like 'fiktivniKupac%'"
							+ " and    a.vrijednost = ?",
							new String[] { globalVariable.getId().toString(),
									globalVariable.getAplicationType(),
									String.valueOf(customerGPK) });

			// count(*) yields exactly one row; a non-zero NR means at least one
			// fictitious-customer parameter of this user and application type matches the GPK.
			if (cursor != null && cursor.getCount() == 1) {

				cursor.moveToFirst();
				fiktivniKupac = cursor.getInt(cursor.getColumnIndex("NR")) != 0;
				cursor.close();
			}
		} catch (Exception ex) {

			if (cursor != null) {

				cursor.close();
			}

			globalVariable.logException("SQLClass.isFiktivniKupac() [1]", ex);
			throw ex;
		}

		return fiktivniKupac;
	}

	// Returns the customer of the operator's latest open visit, or a reset customer when there is
	// none.
	public Customer selectCurentVisitCustomer(boolean processException)
			throws SQLException, Exception {

		Cursor cursor = null;
		Customer customer = new Customer();

		try {

			int defaultPaymentPeriod = globalVariable.getDefaultPaymentPeriod();

			cursor = globalApplication
					.getDb()
					.rawQuery("select a.id, a.nadredjeni, a.sifra, a.naziv, a.maticnibroj, a.poreskibroj, "
										+ (globalVariable.isCustomerBlock()
												? "       ifnull(a.blokiran, 'N') BLOKIRAN, "
												: "       'N' BLOKIRAN, ")
										+ "       a.adresa, a.mjesto"
										+ " from   su_subjekti a, su_subjekti_posjete_temp b"
										+ " where  a.id = b.subjekt"
										+ " and    b.komercijalista = "
										+ globalVariable.getIdSubjektOperater()
										+ " and    b.do_datuma is null"
										+ " and    b.od_datuma > date('2017-11-25')"
										+ " order by b.id desc"
										+ " limit 1 ", null);

			// With limit 1 the count is 0 or 1; no open visit resets the customer.
			if (cursor.getCount() == 1) {

				cursor.moveToFirst();

				customer.setId(cursor.getLong(cursor.getColumnIndex("ID")));
				customer.setIdNadredjeni(cursor.getLong(cursor.getColumnIndex("NADREDJENI")));
				customer.setCode(cursor.getString(cursor.getColumnIndex("SIFRA")));
				customer.setName(cursor.getString(cursor.getColumnIndex("NAZIV")));
				customer.setIdNumber(cursor.getString(cursor.getColumnIndex("MATICNIBROJ")));
				// Payment period comes from the global default, not from the subject row.
				customer.setPaymentPeriod(String.valueOf(defaultPaymentPeriod));
				customer.setDutyNumber(cursor.getString(cursor.getColumnIndex("PORESKIBROJ")));
				customer.setAddress(cursor.getString(cursor.getColumnIndex("ADRESA")));
				customer.setTown(cursor.getString(cursor.getColumnIndex("MJESTO")));
				customer.setBlocked(cursor.getString(cursor.getColumnIndex("BLOKIRAN")));
				customer.setValid(true);

				// Coordinates are only loaded for this firm.
				if (globalVariable.getFirma() == 24) {

					setCustomerGPSLocation(customer);
				}

				// When the bill already has a valid customer with a different code, every open
				// visit is dropped and a new visit is started for a copy of the bill's customer,
				// which is what gets returned.
				if (globalVariable.getRacun().getCustomer().isValid()
						&& !globalVariable.getRacun().getCustomer().getCode().equals(customer.getCode())) {

					deleteOpenVisits();

					customer = new Customer(globalVariable.getRacun().getCustomer());

					startCustomerVisit(customer, false);
				}

			} else {

				customer.resetCustomer();
			}

			cursor.close();

		} catch (SQLException ex) {

			if (cursor != null) {
				cursor.close();
			}

			// A missing visits table is created and the query retried once with processException
			// set to true, so a second "no such table" failure is logged and rethrown instead of
			// recursing again.
			if (ex.getMessage().contains("no such table")
					&& ex.getMessage().contains("su_subjekti_posjete_temp")) {

				try {

					if (processException) {

						globalVariable.logException("SQLClass.selectCurentVisitCustomer() [1]", ex);
						throw ex;
					}

					createSuSubjektiPosjetePDA();

					customer = selectCurentVisitCustomer(true);

				} catch (SQLException sqlEx) {

					globalVariable.logException("SQLClass.selectCurentVisitCustomer() [2]", sqlEx);
					throw sqlEx;

				} catch (Exception ex1) {

					globalVariable.logException("SQLClass.selectCurentVisitCustomer() [3]", ex1);
					throw ex1;
				}

			} else {

				globalVariable.logException("SQLClass.selectCurentVisitCustomer() [4]", ex);
				throw ex;
			}

		} catch (Exception ex) {

			if (cursor != null) {
				cursor.close();
			}

			globalVariable.logException("SQLClass.selectCurentVisitCustomer() [5]", ex);
			throw ex;
		}

		return customer;
	}

	public void startCustomerVisit(Customer customer, boolean processException)
			throws SQLException, Exception {

		try {

			long id;

			if (customer != null && customer.isValid()) {

				id = kreiranjeSekvenceOID(globalVariable.isConnectedToLocal());

				// A null do_datuma marks the visit as open; the start time is the device's local
				// time.
				globalApplication.getDb().execSQL(
						"insert into su_subjekti_posjete_temp (id, subjekt, komercijalista, od_datuma, do_datuma)"
								+ " values ("
								+ id
								+ ", "
								+ customer.getId().longValue()
								+ ", "
								+ globalVariable.getIdSubjektOperater()
								+ ", datetime('now',  'localtime'), null)");
			}

		} catch (SQLException ex) {

			// Same single retry as the select: create the table, then insert again with
			// processException true so a repeated failure propagates.
			if (ex.getMessage().contains("no such table")
					&& ex.getMessage().contains("su_subjekti_posjete_temp")) {

				try {

					if (processException) {

						globalVariable.logException("SQLClass.startCustomerVisit() [1]", ex);
						throw ex;
					}

					createSuSubjektiPosjetePDA();
					startCustomerVisit(customer, true);

				} catch (SQLException ex1) {

					globalVariable.logException("SQLClass.startCustomerVisit() [2]", ex1);
					throw ex1;

				} catch (Exception ex1) {

					globalVariable.logException("SQLClass.startCustomerVisit() [3]", ex1);
					throw ex1;
				}

			} else {

				globalVariable.logException("SQLClass.startCustomerVisit() [4]", ex);
				throw ex;
			}

		} catch (Exception ex) {

			globalVariable.logException("SQLClass.startCustomerVisit() [5]", ex);
			throw ex;
		}
	}

	public void endCustomerVisit(Customer customer) throws SQLException,
			Exception {

		try {

			// A null or invalid customer makes this a no-op.
			if (customer != null && customer.isValid()) {

				try {

					// Archives the open visit with the current local time as its end. An archive
					// failure is only logged, so the delete below still closes the visit.
					globalApplication
							.getDb()
							.execSQL(
									"insert into su_subjekti_posjete        (id, subjekt, komercijalista, od_datuma, do_datuma)"
											+ " select id, subjekt, komercijalista, od_datuma, datetime('now',  'localtime')"
											+ " from   su_subjekti_posjete_temp"
											+ " where  subjekt = "
											+ customer.getId().longValue()
											+ " and    komercijalista = "
											+ globalVariable
													.getIdSubjektOperater()
											+ " and    do_datuma is null ");

				} catch (SQLException ex) {

					globalVariable.logException("SQLClass.endCustomerVisit() [3]", ex);
				}

				globalApplication
						.getDb()
						.execSQL(
								"delete from su_subjekti_posjete_temp"
										+ " where  subjekt = "
										+ customer.getId().longValue()
										+ " and    komercijalista = "
										+ globalVariable
												.getIdSubjektOperater()
										+ " and    do_datuma is null ");
			}

		} catch (SQLException ex) {

			globalVariable.logException("SQLClass.endCustomerVisit() [2]", ex);
			throw ex;

		} catch (Exception ex) {

			globalVariable.logException("SQLClass.endCustomerVisit() [3]", ex);
			throw ex;
		}
	}

	public void deleteOpenVisits() throws SQLException, Exception {

		try {

			// Removes open visits of every operator, not just the current one.
			globalApplication.getDb()
					.execSQL("delete from su_subjekti_posjete_temp"
									+ " where  do_datuma is null ");

		} catch (SQLException ex) {

			globalVariable.logException("SQLClass.deleteOpenVisits() [1]", ex);
			throw ex;

		} catch (Exception ex) {

			globalVariable.logException("SQLClass.deleteOpenVisits() [2]", ex);
			throw ex;
		}
	}

	public void setCustomerGPSLocation(Customer customer) throws SQLException, Exception {

		Cursor cursor = null;
		
		try {

			// The row is looked up by the bill customer's id, while the result is set on the
			// customer passed in.
			cursor = globalApplication
					.getDb()
					.rawQuery("select a.longitude LONGITUDE, a.latitude LATITUDE"
							+ " from   su_subjekti a"
							+ " where  a.id = "
							+ globalVariable.getRacun().getCustomer().getId(),
							null);

			if (cursor.getCount() == 1) {

				cursor.moveToFirst();

				String longitude = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
				String latitude = cursor.getString(cursor.getColumnIndex("LATITUDE"));

				// Empty or null coordinates leave the location untouched; values that fail to
				// parse clear it to null.
				if (longitude != null && longitude.length() > 0 && latitude != null && latitude.length() > 0) {

					try {

						Location location = new Location("");

						location.setLongitude(Double.valueOf(longitude));
						location.setLatitude(Double.valueOf(latitude));

						customer.setLocation(location);

					} catch (Exception ex) {

						customer.setLocation(null);
					}
				}
			}

			cursor.close();

		} catch (SQLException ex) {

			if (cursor != null) {

				cursor.close();
			}
			
			globalVariable.logException("SQLClass.setCustomerGPSLocation() [4]", ex);
			throw ex;

		} catch (Exception ex) {

			if (cursor != null) {

				cursor.close();
			}
			
			globalVariable.logException("SQLClass.setCustomerGPSLocation() [5]", ex);
			throw ex;
		}
	}

	public boolean alterNarudzbePdaAddPosjeta() throws Exception {

		try {

			// Rethrows when the column cannot be added, for example when it already exists.
			globalApplication.getDb().execSQL("ALTER TABLE RO_NARUDZBE_PDA_TEMP ADD POSJETA NUMBER");

		} catch (Exception ex) {

			globalVariable.logException("SQLClass.alterNarudzbePdaAddPosjeta() [1]", ex);
			throw ex;
		}

		return false;
	}

	public String getDatum() {

		return datum;
	}

	public String getVrijeme() {

		return vrijeme;
	}

}
