package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import java.util.LinkedList;

@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class SQLClass {
    private GlobalApplication globalApplication;
    private GlobalVariable globalVariable;

    public LinkedList<TableRowData> listOfBrands(final LinkedList<TableRowData> brands, final long poslovnicaID, boolean inner) throws SQLException, Exception {
        String sql;
        Cursor cursor = null;
        TableRowData brandsRow;

        // Read before the null check, so globalVariable must be set even when brands is null.
        long organizacijaIDZaFilter = globalVariable.getIdSubjektOperater();

        // A null list gives null rather than an exception.
        if (brands == null)
            return null;

        try {
            long spremisteID;
            // Sale types 205 and 206 take stock from the RM organization; every other sale type
            // uses the storage organization. The same rule is repeated in setBrandProductGroups,
            // so change both together.
            if (globalVariable.getRacun().getSaleType() == 205 || globalVariable.getRacun().getSaleType() == 206)
                spremisteID = globalVariable.getRMOrganizationId();
            else
                spremisteID = globalVariable.getStorageOrganizationId();
            brands.clear();
            // Each brand row has three values. BR_NAR counts the lines in
            // ro_stavkenarudzbe_pda_temp for that brand whose narudzba equals the poslovnicaID
            // argument. BR_ART counts the brand's ro_zalihe rows in the chosen storage.
            // BREND_UKUPNO sums the per-line amounts, each rounded to 2 decimals. For example,
            // price 10, quantity 3, rabatkupcu1 10.0, rabatkupcu2 0.0 and cassasconto 2.0 give 30
            // * 0.9 * 1 * 0.98 = 26.46. A null discount counts as 0. COL2 then reads like "(2/15)
            // 26.46 KM". When the brand has no order lines, the sum is null and COL2 becomes
            // "(0/15) ".
            sql =
                    "select ab.id as ID, " +
                            (globalVariable.isArticleActionEnabled() && globalVariable.isAkcijaOmogucena() ?
                                    "       case when ad.brend is not null " +
                                            " then " +
                                            "         '<b><i>[A] '|| ab.sifra||' - '||ab.naziv||'</i></b>' " +
                                            "       else " +
                                            "         ab.SIFRA||' - '||ab.NAZIV " +
                                            "       end as COL1, "
                                    : "       ab.sifra||' - '||ab.naziv as COL1, "
                            ) +
                            "       '('||ab.BR_NAR||'/'||ab.BR_ART||') '||" +
                            "       (case when ab.BREND_UKUPNO is null then '' else ab.BREND_UKUPNO||' KM' end) as COL2, " +
                            "       ab.BR_NAR as BR_NAR " +
                            (globalVariable.isBrandDistributionSort() ? ", ab.DISTRIBUCIJA " : "") +
                            "from   (select aa.id, aa.sifra, aa.naziv, aa.BR_ART, " +
                            (globalVariable.isBrandDistributionSort() ? " aa.DISTRIBUCIJA, " : "") +
                            "               (select count(*) " +
                            "                from   ro_stavkenarudzbe_pda_temp b, ro_artikli c " +
                            "                where  b.artikal = c.id " +
                            "                and    c.brend = aa.id " +
                            "                and    b.narudzba = " + poslovnicaID +
                            "                ) BR_NAR, " +
                            "                (select cast(sum(round((b.cijena*b.narucenakolicina*(1-(ifnull(b.rabatkupcu1, 0)/100))* " +
                            "                       (1-(ifnull(b.rabatkupcu2, 0)/100))*(1-(ifnull(b.cassasconto, 0)/100))), 2)) as text) iznos " +
                            "                from   ro_stavkenarudzbe_pda_temp b, ro_artikli c " +
                            "                where  b.artikal = c.id " +
                            "                and    c.brend = aa.id " +
                            "                and    b.narudzba = " + poslovnicaID +
                            "                ) as BREND_UKUPNO " +
                            "        from   (select a.id, a.sifra, a.naziv, count(*) as BR_ART " +
                            (globalVariable.isBrandDistributionSort() ? ", ifnull(a.distribucija, 'N') as DISTRIBUCIJA " : "") +
                            "                from   ro_brendovi a, " +
                            " ro_artikli b, ro_zalihe c " +
                            "                where  a.id = b.brend " +
                            "                and    b.id = c.artikal " +
                            "                and    c.organizacija = " + spremisteID + " ";
            // If the operator has no rows in su_subjekti_brendovi, every brand is shown. Otherwise
            // only the brands listed for the operator are shown.
            if (globalVariable.isOperatorBrandLimit())
                sql = sql +
                        "                and    (not exists (select 1 " +
                        "                                    from   su_subjekti_brendovi " +
                        "                                    where  subjekt = " + organizacijaIDZaFilter + " " +
                        "                                  ) " +
                        "                        or " +
                        "                        a.id in (select brend " +
                        "                                 from   su_subjekti_brendovi " +
                        "                                 where  subjekt = " + organizacijaIDZaFilter + " " +
                        "                               )" +
                        "                       )";

            sql = sql +
                    "                group  by a.id, a.sifra, a.naziv " +
                    "               ) aa " +
                    "        where  aa.BR_ART > 0 " +
                    "       ) ab " +
                    (globalVariable.isArticleActionEnabled() && globalVariable.isAkcijaOmogucena() ?
                            " left outer join " +
                                    "       (select b.id as brend, count(*) as broj_artikala " +
                                    "        from   ro_artikli a, ro_brendovi b, ro_uslovi_akcije c, ro_uslovi_akcije_artikli d, ro_uslovi_akcije_kupci e " +
                                    "        where  c.id = d.akcija " +
                                    "        and    c.id = e.akcija " +
                                    "        and    c.vazi_od <= date('now') " +
                                    "        and    c.vazi_do>= date('now') " +
                                    "        and    c.potvrda = 'D' " +
                                    "        and    (e.kupac = (select nadredjeni from su_subjekti where id = " + globalVariable.getRacun().getCustomer().getId() + ") " +
                                    "        or e.kupac = " + globalVariable.getRacun().getCustomer().getId() + " or c.svi_kupci='D') " +
                                    "        and    a.id = d.artikal " +
                                    "        and    a.brend = b.id " +
                                    "        group  by b.id " +
                                    "       ) ad on ab.id = ad.brend "
                            : ""
                    ) +
                    (globalVariable.isBrandDistributionSort() ?
                            "order  by ab.DISTRIBUCIJA, ab.naziv"
                            : "order  by ab.naziv"
                    );
            cursor = globalApplication.getDb().rawQuery(sql, null);

            if (cursor.getCount() > 0) {
                // The list was cleared above, so a header row with row id 0, unchecked, is always
                // added first when the query returns rows. If no rows come back, the method
                // returns an empty list with no header.
                if (brands.size() == 0) {
                    String [][] tableCell = new String[2][1];
                    tableCell[0][0] = globalApplication.getResources().getString(R.string.listBrandsBrand);
                    tableCell[1][0] =  "";
                    brands.add(new TableRowData(tableCell, 0, false, null));
                }
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String [][] tableCell = new String[2][1];
                    tableCell[0][0] =   cursor.getString(cursor.getColumnIndex("COL1"));
                    tableCell[1][0] =   cursor.getString(cursor.getColumnIndex("COL2"));
                    brandsRow = new TableRowData(
                            tableCell,
                            cursor.getLong(cursor.getColumnIndex("ID")),
                            cursor.getInt(cursor.getColumnIndex("BR_NAR")) > 0,
                            null);
                    brands.add(brandsRow);
                    cursor.moveToNext();
                }
                //  Brend izabran u globalVariable dobija kvacic; brend sa kvacicem koji nije
                //  izabran u globalVariable dodaje se medju izabrane
                for (int i = 0; i < brands.size(); i++) {
                    boolean founded = false;
                    long id = brands.get(i).getRowId();
                    boolean checked = brands.get(i).isChecked();

                    if (globalVariable.getSelectedBrands() != null)
                        for (int j = 0; j < globalVariable.getSelectedBrands().length; j++) {
                            if (globalVariable.getSelectedBrands()[j] == id) {
                                founded = true;
                                brands.get(i).setChecked(true);
                                break;
                            }
                        }
                    if (!founded && checked)
                        globalVariable.addSelectedBrands(new long[]{id}, "listOfBrands !founded && checked");
                }

            }
            cursor.close();
            return brands;
        } catch (SQLException se) {
            if (cursor != null)
                cursor.close();
            // A missing temporary order table is created and the query is retried once with inner
            // set to true. The retry fills the same list in place and its return value is dropped,
            // so the method falls through to the final return. A second missing-table error, or
            // any other SQL error, is logged and rethrown.
            if (se.getMessage().contains("no such table")
                    && (se.getMessage().contains("ro_stavkenarudzbe_pda_temp") || se.getMessage().contains("ro_narudzbe_pda_temp"))) {
                try {
                    if (!inner) {
                    	createRoNarudzbePDA();
                    	createRoStavkeNarudzbePDA();
                        listOfBrands(brands, poslovnicaID, true);
                    } else {
                        globalVariable.logException("SQLClass.listOfBrands() [1]", se);
                        throw se;
                    }
                } catch (SQLException se2) {
                    globalVariable.logException("SQLClass.listOfBrands() [2]", se2);
                    throw se2;
                } catch (Exception e) {
                    globalVariable.logException("SQLClass.listOfBrands() [3]", e);
                    throw e;
                }
            } else {
                globalVariable.logException("SQLClass.listOfBrands() [4]", se);
                throw se;
            }
        } catch (Exception e) {
            globalVariable.logException("SQLClass.listOfBrands() [5]", e);
            throw e;
        }
        return brands;
    }

    // Returns null unless exactly one ro_brendovi row has this id.
    public Brand getBrand(long brendID) throws SQLException, Exception {
        Cursor cursor = null;
        Brand brand = null;
        try {
            cursor = globalApplication.getDb().rawQuery("select id, sifra, naziv from   ro_brendovi where  id = " + brendID
                    , null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                brand = new Brand(cursor.getLong(cursor.getColumnIndex("ID"))
                        , cursor.getString(cursor.getColumnIndex("SIFRA"))
                        , cursor.getString(cursor.getColumnIndex("NAZIV")));
            }
            cursor.close();
        } catch (SQLException se) {
            if (cursor != null)
                cursor.close();
            globalVariable.logException("SQLClass.getBrand() [1]", se);
            throw se;
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            globalVariable.logException("SQLClass.getBrand() [2]", e);
            throw e;
        }
        return brand;
    }

    // Product groups of one brand, built the same way as listOfBrands. Here, though, BROJ_STAV
    // counts distinct articles on the order, not order lines. A negative brendID returns null
    // before the list is touched.
    public LinkedList<TableRowData> setBrandProductGroups(
            final LinkedList<TableRowData> brandProductGroups
            , final long brendID
            , final long narudzbaID
            , final boolean inner)
            throws SQLException
            , Exception {
        TableRowData groupRow;
        String sql;
        Cursor cursor = null;

        // Zero is accepted, and with zero the query simply finds no articles.
        if (brendID < 0)
            return null;

        try {
            long spremisteID;
            if (globalVariable.getRacun().getSaleType() == 205 || globalVariable.getRacun().getSaleType() == 206)
                spremisteID = globalVariable.getRMOrganizationId();
            else
                spremisteID = globalVariable.getStorageOrganizationId();
            brandProductGroups.clear();
            sql =
                    "select ac.ID as ID, " +
                            (
                                    globalVariable.isArticleActionEnabled() && globalVariable.isAkcijaOmogucena() ?
                                            "       case when ad.robna_grupa is not null " +
                                                    " then " +
                                                    "         '<b><i>[A] '|| ac.SIFRA||' - '||ac.NAZIV||'</i></b>' " +
                                                    "       else " +
                                                    "         ac.SIFRA||' - '||ac.NAZIV " +
                                                    "       end as COL1, "
                                            : "ac.SIFRA||' - '||ac.NAZIV as COL1, "
                            ) +
                            "       '('||ac.BROJ_STAV||'/'||ac.BROJ_ART||') '||" +
                            "        (case when ac.GRUPA_UKUPNO is null then '' else ac.GRUPA_UKUPNO||' KM' end) as COL2, " +
                            "ac.BROJ_STAV as BROJ_STAV " +
                            "from   (select aa.id as ID, aa.sifra as SIFRA, aa.naziv as NAZIV, aa.broj_art as BROJ_ART, " +
                            "               (select count(distinct a.artikal) " +
                            "                from   ro_stavkenarudzbe_pda_temp a, ro_artikli b " +
                            "                where  a.artikal = b.id " +
                            "                and    b.robnagrupa = aa.id " +
                            "                and    a.narudzba = " + narudzbaID +
                            "                ) as BROJ_STAV, " +
                            "               (select sum(round((a.cijena*a.narucenakolicina*(1-(ifnull(a.rabatkupcu1, 0)/100))* " +
                            "                       (1-(ifnull(a.rabatkupcu2, 0)/100))*(1-(ifnull(a.cassasconto, 0)/100))), 2)) iznos " +
                            "                from   ro_stavkenarudzbe_pda_temp a, ro_artikli b " +
                            "                where  a.artikal = b.id " +
                            "                and    b.robnagrupa = aa.id " +
                            "                and    a.narudzba = " + narudzbaID +
                            "                ) as GRUPA_UKUPNO " +
                            "        from   (select b.id, b.sifra, b.naziv, count(a.id) broj_art " +
                            "                from   ro_artikli a, ro_robnegrupe b, ro_zalihe c " +
                            "                where  a.id = c.artikal " +
                            "                and    a.robnagrupa = b.id " +
                            "                and    c.organizacija = " + spremisteID + " " +
                            "                and    a.brend = " + brendID +
                            "                 group  by b.id, b.sifra, b.naziv " +
                            "               ) aa " +
                            "        order by aa.sifra " +
                            "       ) ac " +
                            (
                                    globalVariable.isArticleActionEnabled() && globalVariable.isAkcijaOmogucena() ?
                                            "       left outer join " +
                                                    "       (select b.id as robna_grupa, count(*) as broj_artikala " +
                                                    "        from   ro_artikli a, ro_robnegrupe b, ro_uslovi_akcije c, ro_uslovi_akcije_artikli d, ro_uslovi_akcije_kupci e " +
                                                    "        where  c.id = d.akcija " +
                                                    "        and    c.id = e.akcija " +
                                                    "        and    c.vazi_od <= date('now') " +
                                                    "        and    c.vazi_do>= date('now') " +
                                                    "        and    c.potvrda = 'D' " +
                                                    "        and    (e.kupac = (select nadredjeni from su_subjekti where id = " + globalVariable.getRacun().getCustomer().getId() + ") " +
                                                    "                or e.kupac = " + globalVariable.getRacun().getCustomer().getId() + " or c.svi_kupci='D') " +
                                                    "        and    a.id = d.artikal " +
                                                    "        and    a.robnagrupa = b.id " +
                                                    "        and    a.brend = " + brendID +
                                                    "         group  by b.id " +
                                                    "       ) ad on ac.id = ad.robna_grupa"
                                            : ""
                            );
            cursor = globalApplication.getDb().rawQuery(sql, null);

            // A group starts checked only when at least one of its articles is on the order.
            if (cursor != null && cursor.getCount() > 0) {
                if (brandProductGroups.size() == 0) {
                    String [][] tableCell = new String[2][1];
                    tableCell[0][0] = globalApplication.getResources().getString(R.string.listProductsProduct);
                    tableCell[1][0] =  "";
                    brandProductGroups.add(new TableRowData(tableCell, 0, false, null));
                }
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String [][] tableCell = new String[2][1];
                    tableCell[0][0] =   cursor.getString(cursor.getColumnIndex("COL1"));
                    tableCell[1][0] =   cursor.getString(cursor.getColumnIndex("COL2"));
                    groupRow = new TableRowData(
                            tableCell,
                            cursor.getLong(cursor.getColumnIndex("ID")),
                            cursor.getInt(cursor.getColumnIndex("BROJ_STAV")) > 0,
                            null);
                    brandProductGroups.add(groupRow);
                    cursor.moveToNext();
                }
                //  Grupa izabrana u globalVariable dobija kvacic; grupa sa kvacicem koja nije
                //  izabrana u globalVariable dodaje se medju izabrane
                for (int i = 0; i < brandProductGroups.size(); i++) {
                    boolean founded = false;
                    long id = brandProductGroups.get(i).getRowId();
                    boolean checked = brandProductGroups.get(i).isChecked();

                    if (globalVariable.getSelectedGroups() != null)
                        for (int j = 0; j < globalVariable.getSelectedGroups().length; j++) {
                            if (globalVariable.getSelectedGroups()[j] == id) {
                                founded = true;
                                brandProductGroups.get(i).setChecked(true);
                                break;
                            }
                        }
                    if (!founded && checked)
                        globalVariable.addSelectedGroups(new long[]{id}, "setBrandProductGroups !founded && checked");
                }

            }
            cursor.close();
            return brandProductGroups;
        } catch (SQLException se) {
            if (cursor != null)
                cursor.close();
            // Same single retry as in listOfBrands. The missing temporary tables are created, the
            // query is rerun into the same list, and the final return hands that list back.
            if (se.getMessage().contains("no such table")
                    && (se.getMessage().contains("ro_stavkenarudzbe_pda_temp") || se.getMessage().contains("ro_narudzbe_pda_temp"))) {
                try {
                    if (!inner) {
                        createRoNarudzbePDA();
                        createRoStavkeNarudzbePDA();
                        setBrandProductGroups(brandProductGroups, brendID, narudzbaID, true);
                    } else {
                        globalVariable.logException("SQLClass.setBrandProductGroups() [1]", se);
                        throw se;
                    }
                } catch (SQLException se2) {
                    globalVariable.logException("SQLClass.setBrandProductGroups() [2]", se2);
                    throw se2;
                } catch (Exception e) {
                    globalVariable.logException("SQLClass.setBrandProductGroups() [3]", e);
                    throw e;
                }
            } else {
                globalVariable.logException("SQLClass.setBrandProductGroups() [4]", se);
                throw se;
            }
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            globalVariable.logException("SQLClass.setBrandProductGroups() [5]", e);
            throw e;
        }
        return brandProductGroups;
    }

    // Returns null unless exactly one ro_robnegrupe row has this id.
    public Category getCategory(long robnaGrupaID) throws SQLException, Exception {
        Cursor cursor = null;
        Category category = null;
        try {
            cursor = globalApplication.getDb().rawQuery(
                    "select id, sifra, naziv from   ro_robnegrupe where  id = " + robnaGrupaID
                    , null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                category = new Category(cursor.getLong(cursor.getColumnIndex("ID"))
                        , cursor.getString(cursor.getColumnIndex("SIFRA"))
                        , cursor.getString(cursor.getColumnIndex("NAZIV")));
            }
            cursor.close();
        } catch (SQLException se) {
            if (cursor != null)
                cursor.close();
            globalVariable.logException("SQLClass.getCategory() [1]", se);
            throw se;
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            globalVariable.logException("SQLClass.getCategory() [2]", e);
            throw e;
        }
        return category;
    }

}
