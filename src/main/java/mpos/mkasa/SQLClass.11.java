package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat"})
public class SQLClass {
	
	private GlobalApplication globalApplication;
	private GlobalVariable globalVariable;
	// The year the header queries filter on through the godina column.
	private int year;
	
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
}
