package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import java.lang.reflect.Array;
import java.util.LinkedList;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class SQLClass
{
	private GlobalApplication globalApplication;
	private GlobalVariable globalVariable;
	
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
}
