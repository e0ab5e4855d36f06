package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import java.lang.reflect.Array;
import java.util.LinkedList;

@SuppressLint({"DefaultLocale", "SimpleDateFormat"}) public class SQLClass {
	private GlobalVariable globalVariable;
	private GlobalApplication globalApplication;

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
}
