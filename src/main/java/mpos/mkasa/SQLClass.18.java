package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

/**
 * Data access helpers over the application's SQLite database. Every method dereferences
 * globalApplication and globalVariable, and both start null, so they must be set before any call.
 */
@SuppressWarnings("unused")
@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class SQLClass {

	private GlobalApplication globalApplication = null;
	private GlobalVariable globalVariable = null;

	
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
						art.setFacing(c2.getLong(c2.getColumnIndex("FACING")));
						art.setDubina(c2.getLong(c2.getColumnIndex("DUBINA")));
						art.setCijena(c2.getLong(c2.getColumnIndex("CIJENA")));
						art.setVisina(c2.getLong(c2.getColumnIndex("VISINA")));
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
								con.setFacing(c1.getLong(c1.getColumnIndex("FACING")));
								con.setVisina(c1.getLong(c1.getColumnIndex("VISINA")));
								con.setDubina(c1.getLong(c1.getColumnIndex("DUBINA")));
								con.setCijena(c1.getLong(c1.getColumnIndex("CIJENA")));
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

}
