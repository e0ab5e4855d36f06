package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import java.lang.reflect.Array;
import java.util.LinkedList;

@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class SQLClass {
	/*
	 * class for getting data from sqlite database
	 */
	
	private GlobalApplication globalApplication;		
	private GlobalVariable globalVariable;
	
	private String datum;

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
}
