package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class SQLClass {

	private GlobalVariable globalVariable;
	private GlobalApplication globalApplication;
	
	private int year;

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
	
}
