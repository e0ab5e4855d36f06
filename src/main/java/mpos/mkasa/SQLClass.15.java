package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Location;
import java.sql.Time;
import java.util.LinkedList;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class SQLClass {

	private GlobalVariable globalVariable;
	private GlobalApplication globalApplication;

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


}
