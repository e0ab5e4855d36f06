package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import java.util.LinkedList;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class SQLClass {
	
	// Supplies the database and string resources for every query here.
	private GlobalApplication globalApplication;
	// Supplies the settings that shape the queries, such as company, sale type and operator, and
	// the exception log.
	private GlobalVariable globalVariable;

	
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

}
