package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import java.lang.reflect.Array;
import java.util.LinkedList;

/**
 * Read-only queries against the local SQLite database for visit screens. Each method closes its
 * cursors before it returns or rethrows, except where an empty result is turned into a default
 * value.
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class SQLClass {

    private GlobalApplication globalApplication;
	private GlobalVariable globalVariable;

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

}
