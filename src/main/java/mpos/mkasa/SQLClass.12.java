package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import java.util.LinkedList;

@SuppressLint({"DefaultLocale", "SimpleDateFormat"}) 
public class SQLClass 
{       
	/* Global variables */
	private GlobalVariable globalVariable;
	private GlobalApplication globalApplication;
 	 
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
			globalApplication.getDb().execSQL("ALTER TABLE RO_STAVKENARUDZBE_PDA_TEMP ADD UDALJENA_LOKACIJA VARCHAR2(1)");
			globalApplication.getDb().execSQL("ALTER TABLE RO_STAVKENARUDZBE_PDA_TEMP ADD UDALJENA_LOKACIJA_KOMENTAR VARCHAR2(4000)");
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
	
}
