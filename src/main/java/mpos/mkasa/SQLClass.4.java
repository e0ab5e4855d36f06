package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import java.util.LinkedList;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class SQLClass
	{
		private GlobalVariable         globalVariable         = null;
		private GlobalApplication      globalApplication      = null;
		
		/*
		 * 	Counts the articles of a group and brand (or matching the search text) and, when there are any,
		 * 	adds one page of them to the list, with a header row if the list is still empty.
		 */
		public int setCategorieArticles(LinkedList<TableRowData> poLlTableRowData, long piIdIdGrupa, long piIdKupac, String psUnos, boolean pbPretraga, int piLimit, int piOffset)  throws SQLException, Exception
			{
				// The operator id is read once and used in the brand-limit clauses below.
				long      iIdSubjektOperater          = globalVariable.getIdSubjektOperater();
				Cursor    oCursor = null;
				int       iBrojac = 0;
				
				try
					{
						long          iIdSubjektSadrzaj;
						
						// sale types 205 and 206 take the stock of the RM organization
						if ((globalVariable.getRacun().getSaleType() == 205) || (globalVariable.getRacun().getSaleType() == 206))
							{
								iIdSubjektSadrzaj       = globalVariable.getRMOrganizationId();
							}
						else
							{
								iIdSubjektSadrzaj       = globalVariable.getStorageOrganizationId();
							}
						
						
						String sUnos = null;
						if (psUnos != null)
							{
								if (psUnos.length() > 0)
									{
										// sUnos stays null when psUnos is null or empty. Otherwise
										// the text is upper-cased, trimmed, has each single quote
										// doubled so it stays inside the SQL literal, and is
										// wrapped in % for a substring match. For example, " ab'c
										// " becomes "%AB''C%".
										sUnos = "%"+psUnos.toUpperCase().trim().replace("'", "''")+"%";
									}
							}
						
						// The count runs over a derived table of article IDs. Because the search
						// branches are joined with UNION, which drops duplicate rows, an article
						// matched by more than one branch is counted once.
						String   rawQuery1 = "select count(*) COUNT "+
											         "from   (select artikli.id as ID "+
											                 "from   ro_artikli  artikli, ro_zalihe zalihe , jm_jedinicemjera jm "+
											                 "where  zalihe.organizacija = "+iIdSubjektSadrzaj+" "+
											                 "and    zalihe.artikal = artikli.id "+
											                 "and    artikli.jmjere = jm.id ";
						
						// In search mode only the name filter applies. Otherwise articles must be
						// in the given group and have brend equal to piIdKupac. The group is
						// matched on nadredjena_grupa or robnagrupa depending on the flag.
						if (pbPretraga)
							{
								rawQuery1 = rawQuery1 + "and    upper(trim(artikli.naziv)) like '" + sUnos + "' ";
							}
						else
							{
								if (!globalVariable.isNadredjenaGrupa())
									{
										rawQuery1 = rawQuery1 + "and    artikli.robnagrupa = " + piIdIdGrupa + " ";
									}
								else
									{
										rawQuery1 = rawQuery1 + "and    artikli.nadredjena_grupa = " + piIdIdGrupa + " ";
									}
									rawQuery1 = rawQuery1 + "and    artikli.brend = " + piIdKupac + " ";
							}
						
						// With this flag, an operator with no rows in su_subjekti_brendovi sees
						// every brand. An operator that has rows sees only the brands listed
						// there.
						if (globalVariable.isOperatorBrandLimit())
							{
								rawQuery1 = rawQuery1 + "and    (not exists (select 1 "+
																										"            from   su_subjekti_brendovi "+
																									  "            where  subjekt = "+iIdSubjektOperater+" "+
																										"                           ) "+
												                "                 or artikli.brend in (select brend "+
												                "                                      from   su_subjekti_brendovi "+
												                "                                      where  subjekt = "+iIdSubjektOperater+" "+
												                "                                    ) "+
												                "                ) ";
							}
						
						// Search adds further branches. The last one finds articles through a
						// barcode matching the same pattern, provided the article has a stock row
						// at the chosen organization.
						if (pbPretraga == true)
							{
								rawQuery1 = rawQuery1 + "union "+
				                 "select artikli.id as ID "+
				                 "from   ro_artikli  artikli, ro_zalihe zalihe , jm_jedinicemjera jm "+
				                 "where  zalihe.organizacija = "+iIdSubjektSadrzaj+" "+
				                 "and    zalihe.artikal = artikli.id "+
				                 "and    artikli.jmjere = jm.id "+
				                 "and    upper(trim(artikli.naziv)) like '" + sUnos + "' ";
								if (globalVariable.isOperatorBrandLimit())
									{
										rawQuery1 = rawQuery1 + "and    (not exists (select 1 "+
																																"            from   su_subjekti_brendovi "+
																										  	              "            where  subjekt = "+globalVariable.getIdSubjektOperater()+" "+
																																"                           ) "+
										                                  "                 or artikli.brend in (select brend "+
										                                  "                                      from   su_subjekti_brendovi "+
										                                  "                                      where  subjekt = "+globalVariable.getIdSubjektOperater()+" "+
										                                  "                                    ) "+
										                                  "                ) ";
									}
								rawQuery1 = rawQuery1 + "union "+
								                 "select artikli.id as ID "+
								                 "from   ro_artikli  artikli,"+
								                        "(select id, ean, kolicina, artikal from ro_eankodovi where ean like '"+sUnos+"' ) ean "+
								                 "where  artikli.id = ean.artikal "+
								                 "and    exists (select 1 from ro_zalihe where artikal = artikli.id and organizacija = "+iIdSubjektSadrzaj+") ";
								
								if (globalVariable.isOperatorBrandLimit())
									{
										rawQuery1 = rawQuery1 + "and    (not exists (select 1 "+
																																"            from   su_subjekti_brendovi "+
																										  	              "            where  subjekt = "+globalVariable.getIdSubjektOperater()+" "+
																																"                           ) "+
										                                  "                 or artikli.brend in (select brend "+
										                                  "                                      from   su_subjekti_brendovi "+
										                                  "                                      where  subjekt = "+globalVariable.getIdSubjektOperater()+" "+
										                                  "                                    ) "+
										                                  "                ) ";
									}
								
							}
						// This closes the derived table opened in the first select.
						rawQuery1 = rawQuery1 + ")";
						
						
						// count(*) always yields exactly one row, so moveToFirst lands on it even
						// when nothing matches.
						oCursor   = globalApplication.getDb().rawQuery(rawQuery1, null);
						oCursor.moveToFirst();
						
						iBrojac   = oCursor.getInt(oCursor.getColumnIndex("COUNT"));
						
						// The count cursor is closed here because oCursor is reused for the page
						// query.
						oCursor.close();
						
						// A negative group or brand id loads no rows unless searching, but the
						// count is still returned.
						if (((piIdIdGrupa >= 0) && (piIdKupac >= 0)) || (pbPretraga))
							{
								if (iBrojac > 0)
									{
										// The page query keeps the same organization, group, brand
										// and operator filters as the count. Otherwise the
										// returned total would not describe the rows being paged.
										String rawQuery2 = "select a.ID ID, ";
										if (globalVariable.isArticleActionEnabled())
											{
												if (globalVariable.isAkcijaOmogucena())
													{
														// The [A] marker is added when at least one active,
														// confirmed action covers the article. It may apply
														// to all customers (akcija1), to the bill's customer
														// (akcija2) or to that customer's parent (akcija3).
														// Those three columns are selected only under the
														// same two flags, so this condition and the inner
														// selects must change together.
														rawQuery2 += "case when (akcija1 + akcija2 + akcija3) >= 1 then '<b><i>[A] '||a.COL1||'</i></b>' else a.COL1 end";
													}
												else
													{
														rawQuery2 += "a.COL1";
													}
											}
										else
											{
												rawQuery2 += "a.COL1";
											}
										// COL2 is the package text followed by the barcode with
										// the lowest kolicina, then the lowest id, in bold. An
										// article with no barcode gets a single space there. The
										// result carries HTML tags like COL1.
										rawQuery2 += " COL1, a.COL2A||'<b>'||ifnull((select 'BarCode: '||ean||'; ' "+
										                              "                      from   ro_eankodovi "+
										                              "                      where  artikal = a.ID "+
										                              "                      order  by kolicina, id limit 1), ' ')||'</b>' as COL2,"+
										           "       a.COL3 COL3, a.COL4 COL4, a.BOJA as BOJA "+
										           "from   "+
										                  "(select artikli.id as ID, artikli.sifra||' - '||trim(artikli.naziv) as COL1, "+
										                  (globalVariable.isPackagesSizeVisible() ? "               'Paket: '||ifnull(artikli.pakiranje, 1)||' '||jm.sifra||'; '" : "''");
										// COL3 shows the two prices from the stock row as text
										// with KM. COL4 shows the stocked quantity and unit code.
										rawQuery2 += "               as COL2A, "+
								                 "               'MP: '||cast(zalihe.mpcijena as text)||' KM; VP: '||cast(zalihe.vpcijena as text)||' KM' as COL3, "+
								                 "               'Zaliha: '||zalihe.kolicina||' '||jm.sifra as COL4, artikli.naziv as NAZIV "; 
										if (globalVariable.isArticleActionEnabled())
											{
												if (globalVariable.isAkcijaOmogucena())
													{
														rawQuery2 += ", (select count(*) akcija "+
								                 								"  	 from   ro_uslovi_akcije a, ro_uslovi_akcije_artikli b "+
								                 "  	 where  a.id = b.akcija "+
								                 "  	 and    a.vazi_od <= date('now') "+
								                 "  	 and    a.vazi_do>= date('now') "+
								                 "  	 and    ifnull(a.potvrda,'N') = 'D' "+
								                 "  	 and    a.svi_kupci='D' "+
								                 "  	 and    b.artikal = artikli.id) akcija1, "+
								                 "  (select count(*) akcija "+
								                 "  	 from   ro_uslovi_akcije a, ro_uslovi_akcije_artikli b, ro_uslovi_akcije_kupci c "+
								                 "  	 where  a.id = b.akcija "+
								                 "  	 and    a.id = c.akcija "+
								                 "  	 and    a.vazi_od <= date('now') "+
								                 "  	 and    a.vazi_do>= date('now') "+
								                 "  	 and    ifnull(a.potvrda,'N') = 'D' "+
								                 "  	 and    c.kupac = "+globalVariable.getRacun().getCustomer().getId()+" "+
								                 "  	 and    b.artikal = artikli.id) akcija2, "+
								                 "  (select count(*) akcija "+
								                 "  	 from   ro_uslovi_akcije a, ro_uslovi_akcije_artikli b, ro_uslovi_akcije_kupci c "+
								                 "  	 where  a.id = b.akcija "+
								                 "  	 and    a.id = c.akcija "+
								                 "  	 and    a.vazi_od <= date('now') "+
								                 "  	 and    a.vazi_do>= date('now') "+
								                 "  	 and    ifnull(a.potvrda,'N') = 'D' "+
								                 "  	 and    c.kupac = "+globalVariable.getRacun().getCustomer().getIdNadredjeni()+" "+
								                 "  	 and    b.artikal = artikli.id) akcija3 ";
												  }
								      }
												
										// Only firms 26 and 24 read a color valid today, taking
										// the period that ends first. Every other firm gets an
										// empty string. BOJA must be present in every branch,
										// because the outer select reads a.BOJA and UNION needs
										// equal column counts.
										if ((globalVariable.getFirma() != 26) && (globalVariable.getFirma() != 24))
											{
												rawQuery2 += ", '' as BOJA ";
											}
										else
											{
												rawQuery2 += "             , (select boja "+
												          "                 from   ro_artikli_boja "+
												          "                 where  artikal = artikli.id "+
												          "                 and    datum_od <= date('now') "+ 
												          "                 and    datum_do >= date('now') "+
												          "                 order  by datum_do, id limit 1 "+
												          "               ) as BOJA ";
											}
										rawQuery2 += "        from   ro_artikli  artikli, ro_zalihe zalihe , jm_jedinicemjera jm "+
								                 "where  zalihe.organizacija = "+iIdSubjektSadrzaj+" "+
								                 "and    zalihe.artikal = artikli.id "+
								                 "and    artikli.jmjere = jm.id ";
										
										if (pbPretraga)
											{
												rawQuery2 = rawQuery2 + "and    upper(trim(artikli.naziv)) like '" + sUnos + "' ";
											}
										else
											{
												// The branches are in the opposite order from the
												// count query, but they select the same column for
												// the same flag value.
												if (globalVariable.isNadredjenaGrupa())
													{
														rawQuery2 = rawQuery2 + "and    artikli.nadredjena_grupa = " + piIdIdGrupa + " ";
													}
												else
													{
														rawQuery2 = rawQuery2 + "and    artikli.robnagrupa = " + piIdIdGrupa + " ";
													}
												rawQuery2 = rawQuery2 + "and    artikli.brend = " + piIdKupac + " ";
												
											}
				
										if (globalVariable.isOperatorBrandLimit())
											{
												rawQuery2 = rawQuery2 + "and    (not exists (select 1 "+
																																"            from   su_subjekti_brendovi "+
																										  	              "            where  subjekt = "+iIdSubjektOperater+" "+
																										  	              "           ) "+
										                                  "                 or artikli.brend in (select brend "+
										                                  "                                      from   su_subjekti_brendovi "+
										                                  "                                      where  subjekt = "+iIdSubjektOperater+" "+
										                                  "                                     ) "+
										                                  "                ) ";
											}

										// The second search branch matches the pattern against
										// artikli.sifra rather than the name.
										if (pbPretraga == true)
											{
												rawQuery2 = rawQuery2 + "union "+
				                 "select artikli.id as ID, artikli.sifra||' - '||trim(artikli.naziv) as COL1, "+
				                 (globalVariable.isPackagesSizeVisible() ? "               'Paket: '||ifnull(artikli.pakiranje, 1)||' '||jm.sifra||'; '" : "''");
				                 rawQuery2 = rawQuery2 + " as COL2A, "+
								                 "               'MP: '||cast(zalihe.mpcijena as text)||' KM; VP: '||cast(zalihe.vpcijena as text)||' KM' as COL3, "+
								                 "               'Zaliha: '||zalihe.kolicina||' '||jm.sifra as COL4, artikli.naziv as NAZIV "; 
								
												if (globalVariable.isArticleActionEnabled())
													{
														if (globalVariable.isAkcijaOmogucena())
															{
																rawQuery2 += ", (select count(*) akcija "+
				                 								"  	 from   ro_uslovi_akcije a, ro_uslovi_akcije_artikli b "+
				                 "  	 where  a.id = b.akcija "+
				                 "  	 and    a.vazi_od <= date('now') "+
				                 "  	 and    a.vazi_do>= date('now') "+
				                 "  	 and    ifnull(a.potvrda,'N') = 'D' "+
				                 "  	 and    a.svi_kupci='D' "+
				                 "  	 and    b.artikal = artikli.id) akcija1, "+
				                 "  (select count(*) akcija "+
				                 "  	 from   ro_uslovi_akcije a, ro_uslovi_akcije_artikli b, ro_uslovi_akcije_kupci c "+
				                 "  	 where  a.id = b.akcija "+
				                 "  	 and    a.id = c.akcija "+
				                 "  	 and    a.vazi_od <= date('now') "+
				                 "  	 and    a.vazi_do>= date('now') "+
				                 "  	 and    ifnull(a.potvrda,'N') = 'D' "+
				                 "  	 and    c.kupac = "+globalVariable.getRacun().getCustomer().getId()+" "+
				                 "  	 and    b.artikal = artikli.id) akcija2, "+
				                 "  (select count(*) akcija "+
				                 "  	 from   ro_uslovi_akcije a, ro_uslovi_akcije_artikli b, ro_uslovi_akcije_kupci c "+
				                 "  	 where  a.id = b.akcija "+
				                 "  	 and    a.id = c.akcija "+
				                 "  	 and    a.vazi_od <= date('now') "+
				                 "  	 and    a.vazi_do>= date('now') "+
				                 "  	 and    ifnull(a.potvrda,'N') = 'D' "+
				                 "  	 and    c.kupac = "+globalVariable.getRacun().getCustomer().getIdNadredjeni()+" "+
				                 "  	 and    b.artikal = artikli.id) akcija3 ";		
														}
												}
												if ((globalVariable.getFirma() != 26) && (globalVariable.getFirma() != 24))
													{
														rawQuery2 += ", '' as BOJA ";
													}
												else
													{
														rawQuery2 += "             , (select boja "+
														          "                 from   ro_artikli_boja "+
														          "                 where  artikal = artikli.id "+
														          "                 and    datum_od <= date('now') "+ 
														          "                 and    datum_do >= date('now') "+
														          "                 order  by datum_do, id limit 1 "+
														          "               ) as BOJA ";
													}
												rawQuery2 += "        from   ro_artikli  artikli, ro_zalihe zalihe , jm_jedinicemjera jm "+
								                 "where  zalihe.organizacija = "+iIdSubjektSadrzaj+" "+
								                 "and    zalihe.artikal = artikli.id "+
								                 "and    artikli.jmjere = jm.id "+
								                 "and    artikli.sifra like '" + sUnos + "' ";
						
												if (globalVariable.isOperatorBrandLimit())
													{
														rawQuery2 = rawQuery2 + "and    (not exists (select 1 "+
																																		"            from   su_subjekti_brendovi "+
																															  	          "            where  subjekt = "+globalVariable.getIdSubjektOperater()+" "+
																																		"                        ) "+
												                                  "                 or artikli.brend in (select brend "+
												                                  "                                       from   su_subjekti_brendovi "+
												                                  "                                       where  subjekt = "+globalVariable.getIdSubjektOperater()+" "+
												                                  "                                     ) "+
												                                  "                ) ";
													}
												// This barcode branch does not join ro_zalihe or
												// jm_jedinicemjera. The unit code, both prices and
												// the quantity come from scalar subqueries for the
												// same organization, so its columns still line up
												// with the other UNION branches.
												rawQuery2 = rawQuery2 + "union "+
				
								                 "select artikli.id as ID, artikli.sifra||' - '||trim(artikli.naziv) as COL1, "+
						         (globalVariable.isPackagesSizeVisible() ? "               'Paket: '||ifnull(artikli.pakiranje, 1)||"+
								                                                                  "(select sifra from jm_jedinicemjera where id = artikli.jmjere)||'; '" : "''");
								                 rawQuery2 = rawQuery2 +
								                 "               as COL2A, 'MP: '||cast(" +
								                 "(select mpcijena from ro_zalihe where artikal = artikli.id and organizacija = "+ iIdSubjektSadrzaj +") as text)||' KM; VP: '||cast(" +
								                 "               (select vpcijena from ro_zalihe where artikal = artikli.id and organizacija = "+ iIdSubjektSadrzaj +") as text)||' KM' as COL3, " +
								                 "               'Zaliha: '||(select kolicina from ro_zalihe where artikal = artikli.id and organizacija = "+ iIdSubjektSadrzaj +") ||' '||(select sifra from jm_jedinicemjera where id = artikli.jmjere) as COL4, " +
								                 "               artikli.naziv as NAZIV ";
												if (globalVariable.isArticleActionEnabled())
													{
														if (globalVariable.isAkcijaOmogucena())
															{
																rawQuery2 += ", (select count(*) akcija "+
				                 								"  	 from   ro_uslovi_akcije a, ro_uslovi_akcije_artikli b "+
				                 "  	 where  a.id = b.akcija "+
				                 "  	 and    a.vazi_od <= date('now') "+
				                 "  	 and    a.vazi_do>= date('now') "+
				                 "  	 and    ifnull(a.potvrda,'N') = 'D' "+
				                 "  	 and    a.svi_kupci='D' "+
				                 "  	 and    b.artikal = artikli.id) akcija1, "+
				                 "  (select count(*) akcija "+
				                 "  	 from   ro_uslovi_akcije a, ro_uslovi_akcije_artikli b, ro_uslovi_akcije_kupci c "+
				                 "  	 where  a.id = b.akcija "+
				                 "  	 and    a.id = c.akcija "+
				                 "  	 and    a.vazi_od <= date('now') "+
				                 "  	 and    a.vazi_do>= date('now') "+
				                 "  	 and    ifnull(a.potvrda,'N') = 'D' "+
				                 "  	 and    c.kupac = "+globalVariable.getRacun().getCustomer().getId()+" "+
				                 "  	 and    b.artikal = artikli.id) akcija2, "+
				                 "  (select count(*) akcija "+
				                 "  	 from   ro_uslovi_akcije a, ro_uslovi_akcije_artikli b, ro_uslovi_akcije_kupci c "+
				                 "  	 where  a.id = b.akcija "+
				                 "  	 and    a.id = c.akcija "+
				                 "  	 and    a.vazi_od <= date('now') "+
				                 "  	 and    a.vazi_do>= date('now') "+
				                 "  	 and    ifnull(a.potvrda,'N') = 'D' "+
				                 "  	 and    c.kupac = "+globalVariable.getRacun().getCustomer().getIdNadredjeni()+" "+
				                 "  	 and    b.artikal = artikli.id) akcija3 ";
													  }
												}
												if ((globalVariable.getFirma() != 26) && (globalVariable.getFirma() != 24))
													{
														rawQuery2 += ", '' as BOJA ";
													}
												else
													{
														rawQuery2 += "             , (select boja "+
														          "                 from   ro_artikli_boja "+
														          "                 where  artikal = artikli.id "+
														          "                 and    datum_od <= date('now') "+ 
														          "                 and    datum_do >= date('now') "+
														          "                 order  by datum_do, id limit 1 "+
														          "               ) as BOJA ";
												}
				
												// There is one joined row per matching barcode, but
												// no ean column is selected. Several barcodes of one
												// article therefore give identical rows, and UNION
												// collapses them to one.
												rawQuery2 = rawQuery2 + "        from   ro_artikli  artikli,"+
				                        "(select id, ean, kolicina, artikal from ro_eankodovi where ean like '"+sUnos+"' ) ean "+
				                 "where  artikli.id = ean.artikal "+
				                 "and    exists (select 1 from ro_zalihe where artikal = artikli.id and organizacija = "+iIdSubjektSadrzaj+") ";
												if (globalVariable.isOperatorBrandLimit())
													{
														rawQuery2 = rawQuery2 + "and    (not exists (select 1 "+
																																		"            from   su_subjekti_brendovi "+
																															  	          "            where  subjekt = "+globalVariable.getIdSubjektOperater()+" "+
																																		"                        ) "+
												                                  "                 or artikli.brend in (select brend "+
												                                  "                                       from   su_subjekti_brendovi "+
												                                  "                                       where  subjekt = "+globalVariable.getIdSubjektOperater()+" "+
												                                  "                                     ) "+
												                                  "                ) ";
													}
											}
										
										// ORDER BY, LIMIT and OFFSET apply to the whole compound
										// inside the derived table. Only the rows of one page
										// reach the outer select and its per-row barcode subquery.
										// With piLimit 20 and piOffset 40, rows 41 to 60 are
										// returned.
										rawQuery2 = rawQuery2 + "        order  by artikli.naziv "+
								                 "        limit " + piLimit + " "+
								                 "        offset " + piOffset + " "+
								                 "       ) a";
				
										oCursor   = globalApplication.getDb().rawQuery(rawQuery2, null);
										// Rows are added only when the page returned something.
										if ((oCursor != null) && (oCursor.getCount() > 0))
											{
												// The header row is added only while the list is
												// empty. Appending later pages to the same list
												// therefore does not repeat it.
												int iVeziRedova = poLlTableRowData.size();
												if (iVeziRedova == 0)
													{
														String[][] saStrings;
														// The header has four columns, including customer
														// quantity, only for sale type 201 with customer
														// quantity enabled. Otherwise it has three. Each
														// header cell has an empty second line, and the
														// header row uses id 0.
														if (globalVariable.isCustomerQuantity() && (globalVariable.getRacun().getSaleType() == 201))
															{
																saStrings = new String[2][4];
																saStrings[0][0] = globalApplication.getResources().getString(R.string.listArticlesQuantity);
												  				saStrings[1][0] = "";
												  				saStrings[0][1] = globalApplication.getResources().getString(R.string.listArticlesCustomerQuantity);
												          	saStrings[1][1] = "";
												  				saStrings[0][2] = globalApplication.getResources().getString(R.string.listArticlesArticle);
												          	saStrings[1][2] = "";
												  				saStrings[0][3] = globalApplication.getResources().getString(R.string.listArticlesPriceStorage);
												          	saStrings[1][3] = "";
																poLlTableRowData.add(new TableRowData(saStrings, 0L, false, null));
															}
														else
															{
																saStrings = new String[2][3];
													  		saStrings[0][0] = globalApplication.getResources().getString(R.string.listArticlesQuantity);
													  		saStrings[1][0] = "";
													  		saStrings[0][1] = globalApplication.getResources().getString(R.string.listArticlesArticle);
										          		saStrings[1][1] = "";
													  		saStrings[0][2] = globalApplication.getResources().getString(R.string.listArticlesPriceStorage);
										          		saStrings[1][2] = "";
																poLlTableRowData.add(new TableRowData(saStrings, 0L, false, null));
															}
													}
												oCursor.moveToFirst();
												for (int iCnt = 0; iCnt < oCursor.getCount(); iCnt++)
										 			{
														// Each article is a 2x2 grid. Name and prices are on
														// the first line, package or barcode and stock on
														// the second.
														String[][]  saStrings = new String[2][2];
														saStrings[0][0] = oCursor.getString(oCursor.getColumnIndex("COL1"));
											  		saStrings[1][0] = oCursor.getString(oCursor.getColumnIndex("COL2"));
											  		saStrings[0][1] = oCursor.getString(oCursor.getColumnIndex("COL3"));
											          saStrings[1][1] = oCursor.getString(oCursor.getColumnIndex("COL4"));
											          
											          // BOJA can be an empty string, or null when firm 26
											          // or 24 has no color valid today.
											          String sColor = oCursor.getString(oCursor.getColumnIndex("BOJA"));
											          poLlTableRowData.add(new TableRowData(saStrings, oCursor.getLong(oCursor.getColumnIndex("ID")), false, sColor));
										         	oCursor.moveToNext();
										         }
										  }
										oCursor.close();
									}
							}
					}
				catch (SQLException se)
					{
						// The cursor is closed before the error is logged and rethrown, so it is
						// released on failure. The [1] and [2] tags tell the two catch paths apart
						// in the log.
						if (oCursor != null)
						  oCursor.close();
						globalVariable.logException("SQLClass.setCategorieArticles() [1]", se);
						throw se;
					}
				catch (Exception e)
					{
						if (oCursor != null)
						  oCursor.close();
						globalVariable.logException("SQLClass.setCategorieArticles() [2]", e);
						throw e;
					}
				// The result is the total match count from the first query, not the number of rows
				// added for this page.
				return(iBrojac);
			}

	}
