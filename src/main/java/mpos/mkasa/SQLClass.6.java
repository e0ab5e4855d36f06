package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;

@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class SQLClass {

    private GlobalApplication globalApplication;
    private GlobalVariable globalVariable;

    // Resolves a scanned or typed code to a priced Artikal for the receipt. It tries, in order:
    // EAN, article code, scale code, and the customer's article code (firm 26 only). The first hit
    // wins. Quantities are negated on storno receipts. A miss throws ArticleException, and some
    // scale-code layouts return null.
    protected Artikal selektStavkiRacuna(String artSif, Racun racunZaJeDanPRatnojProdaji) throws SQLException, ArticleException, Exception {
        Artikal artikal;
        Cursor mCursor = null;
        long organizacija;

        // Sale types 205 and 206 look stock up under the RM organization. Every other sale type
        // uses the storage organization. The chosen id is bound as the zalihe.organizacija
        // parameter in every level.
        if (globalVariable.getRacun().getSaleType()==205 || globalVariable.getRacun().getSaleType()==206) {
            organizacija = globalVariable.getRMOrganizationId();
        } else {
            organizacija = globalVariable.getStorageOrganizationId();
        }

        long operator = globalVariable.getIdSubjektOperater();

        // Input is trimmed and cut to at most 13 characters. For example, a 15-character scan
        // keeps its first 13. All later levels, including the weighed-code slicing, work on this
        // shortened value.
        if (artSif.trim().length() > 13) {
            artSif = artSif.trim().substring(0, 13);
        } else {
            artSif = artSif.trim();
        }

        // Both values stay null unless getFirma() is 24. In that case they default to 60 and 90 in
        // SQL when the article has no value.
        Integer brojDanaIstekaOd = null, brojDanaIstekaDo = null;

        String upit;

        // Labelled block: every level that finds the article leaves it with break pretraga, and
        // falling off the end throws ArticleException. After the block, artikal is therefore
        // always assigned. The only other exit is the weighed-code default, which returns null and
        // skips the colour and analytics steps below.
        pretraga: {
            /* 1 level - Traze se artikli po EAN kodu */
            try {
                // Level 1 matches the scanned code against ro_eankodovi. ean.kolicina lets one
                // barcode stand for a pack, and a missing value counts as 1. JMTEZINSKI falls back
                // to 'N' and TEZINA to 0 when null.
                upit = "select artikli.sifra, artikli.naziv, artikli.kratkinaziv, jedinicemjera.sifra JMSIFRA, jedinicemjera.id JMID, " +
                        "       ifnull(jedinicemjera.tezinski, 'N') JMTEZINSKI, artikli.id ARTID, ifnull(ean.kolicina, 1) KOLICINA, " +
                        "       zalihe.nabavnaCijena, zalihe.rabatDobavljaca, zalihe.trosakFakture, zalihe.vpZavisniTrosak, zalihe.vpMarza, " +
                        "       zalihe.vpCijena, zalihe.mpZavisniTrosak, zalihe.mpMarza, zalihe.mpOsnovica, zalihe.porez1, " +
                        "       zalihe.porez2, zalihe.porez3, zalihe.stopa, zalihe.mpCijena, artikli.ambalaza, " +
                        "       zalihe.tipKal, tarifnibroj.id TBID, tarifnagrupa.id TGID, tarifnibroj.broj, tarifnagrupa.grupa, " +
                        "       ifnull(artikli.tezina, 0) TEZINA " +
                        (globalVariable.getFirma()==24? "       , ifnull(artikli.broj_dana_isteka_od, 60) BROJ_DANA_ISTEKA_OD, ifnull(artikli.broj_dana_isteka_do, 90) BROJ_DANA_ISTEKA_DO " : "") +
                        "from   ro_eankodovi ean, ro_artikli artikli, ro_zalihe zalihe, " +
                        "       jm_jedinicemjera jedinicemjera, rp_tbrporezanapromet tarifnibroj, " +
                        "       rp_tgrporezanapromet tarifnagrupa, rp_stopeporezanapromet stopeporeza " +
                        "where  artikli.id = zalihe.artikal " +
                        "and    artikli.jmjere = jedinicemjera.id " +
                        "and    ean.artikal = artikli.id " +
                        "and    stopeporeza.id = zalihe.stopa " +
                        "and    stopeporeza.grupa = tarifnagrupa.id " +
                        "and    tarifnagrupa.broj = tarifnibroj.id " +
                        "and    ean.ean = ? " +
                        "and    zalihe.organizacija = ? " +
                        (globalVariable.isOperatorBrandLimit() ?
                                "and    (not exists (select 1 " +
                                "                    from   su_subjekti_brendovi " +
                                "                    where  subjekt = " + operator + " " +
                                "                  ) " +
                                "        or " +
                                "        artikli.brend in (select brend " +
                                "                          from   su_subjekti_brendovi " +
                                "                          where  subjekt = " + operator + " " +
                                "                        ) " +
                                "       ) "
                        : "");

                // The code and the organization are bound as parameters. The operator id is a
                // long, so it is written straight into the brand-limit subquery. When the operator
                // has no rows in su_subjekti_brendovi, that subquery lets every brand through.
                mCursor = globalApplication.getDb().rawQuery(upit, new String[]{String.valueOf(artSif), String.valueOf(organizacija)});

                if (mCursor.moveToFirst()) {
                    String sifra = mCursor.getString(mCursor.getColumnIndex("SIFRA"));
                    String naziv = mCursor.getString(mCursor.getColumnIndex("NAZIV"));
                    String kratkiNaziv = mCursor.getString(mCursor.getColumnIndex("KRATKINAZIV"));
                    String JMSifra = mCursor.getString(mCursor.getColumnIndex("JMSIFRA"));
                    long JMID = mCursor.getLong(mCursor.getColumnIndex("JMID"));
                    String JMTezinski = mCursor.getString(mCursor.getColumnIndex("JMTEZINSKI"));
                    long artID = mCursor.getLong(mCursor.getColumnIndex("ARTID"));
                    double kolicina = mCursor.getDouble(mCursor.getColumnIndex("KOLICINA"));
                    Double nabavnaCijena = mCursor.getDouble(mCursor.getColumnIndex("NABAVNACIJENA"));
                    Double rabatDobavljaca = mCursor.getDouble(mCursor.getColumnIndex("RABATDOBAVLJACA"));
                    Double trosakFakture = mCursor.getDouble(mCursor.getColumnIndex("TROSAKFAKTURE"));
                    Double vpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("VPZAVISNITROSAK"));
                    Double vpMarza = mCursor.getDouble(mCursor.getColumnIndex("VPMARZA"));
                    Double vpCijena = mCursor.getDouble(mCursor.getColumnIndex("VPCIJENA"));
                    Double mpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("MPZAVISNITROSAK"));
                    Double mpMarza = mCursor.getDouble(mCursor.getColumnIndex("MPMARZA"));
                    Double mpOsnovica = mCursor.getDouble(mCursor.getColumnIndex("MPOSNOVICA"));
                    Double porez1 = mCursor.getDouble(mCursor.getColumnIndex("POREZ1"));
                    Double porez2 = mCursor.getDouble(mCursor.getColumnIndex("POREZ2"));
                    Double porez3 = mCursor.getDouble(mCursor.getColumnIndex("POREZ3"));
                    Long stopa = mCursor.getLong(mCursor.getColumnIndex("STOPA"));
                    Double mpCijena = mCursor.getDouble(mCursor.getColumnIndex("MPCIJENA"));
                    String ambalaza = mCursor.getString(mCursor.getColumnIndex("AMBALAZA"));
                    String tipKal = mCursor.getString(mCursor.getColumnIndex("TIPKAL"));
                    Long TBID = mCursor.getLong(mCursor.getColumnIndex("TBID"));
                    Long TGID = mCursor.getLong(mCursor.getColumnIndex("TGID"));
                    String broj = mCursor.getString(mCursor.getColumnIndex("BROJ"));
                    String grupa = mCursor.getString(mCursor.getColumnIndex("GRUPA"));
                    double tezina = mCursor.getDouble(mCursor.getColumnIndex("TEZINA"));
                    // The two expiry columns are only selected when getFirma() is 24. The read
                    // must stay under the same condition, because getColumnIndex gives -1 for a
                    // column not in the result and the getInt would then fail.
                    if (globalVariable.getFirma()==24) {
                        brojDanaIstekaOd = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_OD"));
                        brojDanaIstekaDo = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_DO"));
                    }

                    mCursor.close();

                    // An article whose ambalaza is "R" is refused when either the retail or the
                    // wholesale price is zero. This applies at every level.
                    if (ambalaza.equals("R") && (mpCijena == 0 || vpCijena == 0)) {
                        throw new Exception(globalApplication.getResources().getString(R.string.message36) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message37));
                    }

                    // On a storno receipt the quantity is negated, so the line reverses the sale.
                    // This must stay after the price check and before the Artikal is built.
                    kolicina = racunZaJeDanPRatnojProdaji.isStorno()? -kolicina : kolicina;

                    // Level 1 stores the scanned code itself as the article's code. Level 2 and
                    // level 4 store artikli.sifra from the row instead.
                    artikal = new Artikal(sifra, naziv, kratkiNaziv, JMSifra, JMID, JMTezinski, artID, kolicina, nabavnaCijena, rabatDobavljaca, trosakFakture, vpZavisniTrosak, vpMarza, vpCijena, mpZavisniTrosak, mpMarza, mpOsnovica, porez1, porez2, porez3, stopa, mpCijena, 0.0, ambalaza, null, null, tipKal, TBID, broj, grupa, TGID, artSif, null, null, null, tezina, brojDanaIstekaOd, brojDanaIstekaDo);

                    break pretraga;
                } else {
                    if (mCursor != null) {
                        mCursor.close();
                    }
                }
            } catch (SQLException ex) {
                // The cursor is not closed in this handler before the exception is rethrown.
                globalVariable.logException("SQLClass.selektStavkiRacuna() [4]", ex);
                throw ex;
            } catch (Exception ex) {
                // The catch treats exceptions differently depending on the cursor. If the cursor
                // is null, or it returned no rows, the exception is dropped and the search goes on
                // to the next level. If it returned rows, the exception is rethrown after logging.
                // So the zero-price rejection above reaches the caller, but a failure before any
                // row was read does not.
                if (mCursor != null && mCursor.getCount() != 0) {
                    mCursor.close();
                    globalVariable.logException("SQLClass.selektStavkiRacuna() [5]", ex);
                    throw ex;
                }
            }

            /* 2 level - Traze se standardni artikli */
            try {
                // Level 2 matches artikli.sifra directly, and the quantity is always 1.
                upit = "select artikli.sifra, artikli.naziv, artikli.kratkinaziv, jedinicemjera.sifra JMSIFRA, jedinicemjera.id JMID, " +
                       "       ifnull(jedinicemjera.tezinski, 'N') JMTEZINSKI, artikli.id ARTID, 1 KOLICINA, zalihe.nabavnaCijena, " +
                       "       zalihe.rabatDobavljaca, zalihe.trosakFakture, zalihe.vpZavisniTrosak, zalihe.vpMarza, " +
                       "       zalihe.vpCijena, zalihe.mpZavisniTrosak, zalihe.mpMarza, zalihe.mpOsnovica, zalihe.porez1, " +
                       "       zalihe.porez2, zalihe.porez3, zalihe.stopa, zalihe.mpCijena, artikli.ambalaza, " +
                       "       zalihe.tipKal, tarifnibroj.id TBID, tarifnagrupa.id TGID, tarifnibroj.broj, tarifnagrupa.grupa, " +
                       "       ifnull(artikli.tezina, 0) TEZINA " +
                       (globalVariable.getFirma()==24? "       , ifnull(artikli.broj_dana_isteka_od, 60) BROJ_DANA_ISTEKA_OD, ifnull(artikli.broj_dana_isteka_do, 90) BROJ_DANA_ISTEKA_DO " : "") +
                       "from   ro_artikli artikli, ro_zalihe zalihe, " +
                       "       jm_jedinicemjera jedinicemjera, rp_tbrporezanapromet tarifnibroj, " +
                       "       rp_tgrporezanapromet tarifnagrupa, rp_stopeporezanapromet stopeporeza " +
                       "where  artikli.id = zalihe.artikal " +
                       "and    artikli.jmjere = jedinicemjera.id " +
                       "and    stopeporeza.id = zalihe.stopa " +
                       "and    stopeporeza.grupa = tarifnagrupa.id " +
                       "and    tarifnagrupa.broj = tarifnibroj.id " +
                       "and    artikli.sifra = ? " +
                       "and    zalihe.organizacija = ? " +
                       (globalVariable.isOperatorBrandLimit() ?
                            "and    (not exists (select 1 " +
                            "                    from   su_subjekti_brendovi " +
                            "                    where  subjekt = " + operator + " " +
                            "                  ) " +
                            "        or " +
                            "        artikli.brend in (select brend " +
                            "                          from   su_subjekti_brendovi " +
                            "                          where  subjekt = " + operator + " " +
                            "                        ) " +
                            "       ) "
                       : "");

                mCursor = globalApplication.getDb().rawQuery(upit, new String[]{String.valueOf(artSif), String.valueOf(organizacija)});

                if (mCursor.moveToFirst()) {
                    String sifra = mCursor.getString(mCursor.getColumnIndex("SIFRA"));
                    String naziv = mCursor.getString(mCursor.getColumnIndex("NAZIV"));
                    String kratkiNaziv = mCursor.getString(mCursor.getColumnIndex("KRATKINAZIV"));
                    String JMSifra = mCursor.getString(mCursor.getColumnIndex("JMSIFRA"));
                    long JMID = mCursor.getLong(mCursor.getColumnIndex("JMID"));
                    String JMTezinski = mCursor.getString(mCursor.getColumnIndex("JMTEZINSKI"));
                    long artID = mCursor.getLong(mCursor.getColumnIndex("ARTID"));
                    double kolicina = mCursor.getDouble(mCursor.getColumnIndex("KOLICINA"));
                    Double nabavnaCijena = mCursor.getDouble(mCursor.getColumnIndex("NABAVNACIJENA"));
                    Double rabatDobavljaca = mCursor.getDouble(mCursor.getColumnIndex("RABATDOBAVLJACA"));
                    Double trosakFakture = mCursor.getDouble(mCursor.getColumnIndex("TROSAKFAKTURE"));
                    // All price and tax fields are read the same way at every level. A new column
                    // has to be added to all four queries and all four read blocks.
                    Double vpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("VPZAVISNITROSAK"));
                    Double vpMarza = mCursor.getDouble(mCursor.getColumnIndex("VPMARZA"));
                    Double vpCijena = mCursor.getDouble(mCursor.getColumnIndex("VPCIJENA"));
                    Double mpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("MPZAVISNITROSAK"));
                    Double mpMarza = mCursor.getDouble(mCursor.getColumnIndex("MPMARZA"));
                    Double mpOsnovica = mCursor.getDouble(mCursor.getColumnIndex("MPOSNOVICA"));
                    Double porez1 = mCursor.getDouble(mCursor.getColumnIndex("POREZ1"));
                    Double porez2 = mCursor.getDouble(mCursor.getColumnIndex("POREZ2"));
                    Double porez3 = mCursor.getDouble(mCursor.getColumnIndex("POREZ3"));
                    Long stopa = mCursor.getLong(mCursor.getColumnIndex("STOPA"));
                    Double mpCijena = mCursor.getDouble(mCursor.getColumnIndex("MPCIJENA"));
                    String ambalaza = mCursor.getString(mCursor.getColumnIndex("AMBALAZA"));
                    String tipKal = mCursor.getString(mCursor.getColumnIndex("TIPKAL"));
                    Long TBID = mCursor.getLong(mCursor.getColumnIndex("TBID"));
                    Long TGID = mCursor.getLong(mCursor.getColumnIndex("TGID"));
                    String broj = mCursor.getString(mCursor.getColumnIndex("BROJ"));
                    String grupa = mCursor.getString(mCursor.getColumnIndex("GRUPA"));
                    double tezina = mCursor.getDouble(mCursor.getColumnIndex("TEZINA"));
                    if (globalVariable.getFirma()==24) {
                        brojDanaIstekaOd = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_OD"));
                        brojDanaIstekaDo = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_DO"));
                    }

                    mCursor.close();

                    // Same zero-price rule for ambalaza "R" as at level 1.
                    if (ambalaza.equals("R") && (mpCijena == 0 || vpCijena == 0)) {
                        throw new Exception(globalApplication.getResources().getString(R.string.message36) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message37));
                    }

                    // Storno negation as at level 1, applied after the price check.
                    kolicina = racunZaJeDanPRatnojProdaji.isStorno()? -kolicina : kolicina;

                    // sifra from the row is passed where level 1 passes the scanned code. Here the
                    // two are equal because the query matched on it.
                    artikal = new Artikal(sifra, naziv, kratkiNaziv, JMSifra, JMID, JMTezinski, artID, kolicina, nabavnaCijena, rabatDobavljaca, trosakFakture, vpZavisniTrosak, vpMarza, vpCijena, mpZavisniTrosak, mpMarza, mpOsnovica, porez1, porez2, porez3, stopa, mpCijena, 0.0, ambalaza, null, null, tipKal, TBID, broj, grupa, TGID, sifra, null, null, null, tezina, brojDanaIstekaOd, brojDanaIstekaDo);

                    break pretraga;
                } else {
                    if (mCursor!=null) {
                        mCursor.close();
                    }
                }
            } catch (SQLException ex) {
                // Unlike level 1, this handler closes the cursor before logging and rethrowing.
                if (mCursor != null) {
                    mCursor.close();
                }
                globalVariable.logException("SQLClass.selektStavkiRacuna() [1]", ex);
                throw ex;
            } catch (Exception ex) {
                // Same rule as level 1. With no rows the exception is dropped and the weighed-code
                // check runs next. With rows it is logged and rethrown.
                if (mCursor != null && mCursor.getCount() != 0) {
                    mCursor.close();
                    globalVariable.logException("SQLClass.selektStavkiRacuna() [6]", ex);
                    throw ex;
                }
            }

            /* 3 level - Da li je vagani artikal */
            int resultLevel3 = vaganiArtikal(artSif);
            // A non-zero result from vaganiArtikal marks a weighed or counted scale code. The
            // value picks the layout: 102 looks up the first seven characters as an EAN, and 100
            // and 101 look up a scale group plus PLU.
            if (resultLevel3 != 0) {
                /* pozicije 7-12 barkoda nose kolicinu u hiljaditim dijelovima */
                double kolicina;
                try {
                    // Codes shorter than 12 characters cannot hold the five quantity digits. This
                    // throw is a plain Exception, not a NumberFormatException, so it passes the
                    // catch below and reaches the caller.
                    if (artSif.length() < 12) {
                        throw new Exception(globalApplication.getResources().getString(R.string.message38) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message39));
                    }
                    // Example: for "2100123005006", substring(7, 12) is "00500", which parses to
                    // 500 and becomes 0.5 after the division below.
                    kolicina = Double.parseDouble(artSif.substring(7, 12));
                } catch (NumberFormatException ex) {
                    throw new Exception(globalApplication.getResources().getString(R.string.message38) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message39));
                }
                // The five digits are read as thousandths. For instance, 1250 becomes 1.25 and 500
                // becomes 0.5.
                kolicina = kolicina / 1000.0;

                // The first seven characters serve as the EAN for case 102 and as the stored
                // article code for cases 100–102. For "2100123005006" this is "2100123".
                String artSifBezKontrolBroja = artSif.substring(0, 7);
                String pluVage;

                switch (resultLevel3) {
                    case 102: {
                        try {
                            upit = "select artikli.sifra, artikli.naziv, artikli.kratkinaziv, jedinicemjera.sifra JMSIFRA, " +
                                   "       jedinicemjera.id JMID, jedinicemjera.tezinski JMTEZINSKI, artikli.id ARTID, " +
                                   "       zalihe.nabavnaCijena, zalihe.rabatDobavljaca, zalihe.trosakFakture, " +
                                   "       zalihe.vpZavisniTrosak, zalihe.vpMarza, zalihe.vpCijena, zalihe.mpZavisniTrosak, " +
                                   "       zalihe.mpMarza, zalihe.mpOsnovica, zalihe.porez1, zalihe.porez2, zalihe.porez3, " +
                                   "       zalihe.stopa, zalihe.mpCijena, artikli.ambalaza, zalihe.tipKal, " +
                                   "       tarifnibroj.id TBID, tarifnagrupa.id TGID, tarifnibroj.broj, tarifnagrupa.grupa, " +
                                   "       ifnull(artikli.tezina, 0) TEZINA " +
                                   (globalVariable.getFirma()==24? "       , ifnull(artikli.broj_dana_isteka_od, 60) BROJ_DANA_ISTEKA_OD, ifnull(artikli.broj_dana_isteka_do, 90) BROJ_DANA_ISTEKA_DO " : "") +
                                   "from   ro_artikli artikli, ro_zalihe zalihe, jm_jedinicemjera jedinicemjera, " +
                                   "       rp_tbrporezanapromet tarifnibroj, rp_tgrporezanapromet tarifnagrupa, " +
                                   "       ro_eankodovi ean, rp_stopeporezanapromet stopeporeza " +
                                   "where  artikli.id = zalihe.artikal " +
                                   "and    artikli.jmjere = jedinicemjera.id " +
                                   "and    stopeporeza.id = zalihe.stopa " +
                                   "and    stopeporeza.grupa = tarifnagrupa.id " +
                                   "and    tarifnagrupa.broj = tarifnibroj.id " +
                                   "and    ean.artikal = artikli.id " +
                                   "and    ean.ean = ? " +
                                   "and    zalihe.organizacija = ?" +
                                   (globalVariable.isOperatorBrandLimit() ?
                                           "and    (not exists (select 1 " +
                                                   "                    from   su_subjekti_brendovi " +
                                                   "                    where  subjekt = " + operator + " " +
                                                   "                  ) " +
                                                   "        or " +
                                                   "        artikli.brend in (select brend " +
                                                   "                          from   su_subjekti_brendovi " +
                                                   "                          where  subjekt = " + operator + " " +
                                                   "                        ) " +
                                                   "       ) "
                                           : "");

                            if (mCursor != null) {
                                mCursor.close();
                            }
                            // Scale codes bind the first seven characters, not the full code,
                            // against ro_eankodovi.ean.
                            mCursor = globalApplication.getDb().rawQuery(upit, new String[]{String.valueOf(artSifBezKontrolBroja), String.valueOf(organizacija)});
                            // The result of moveToFirst is not checked. With no matching row the
                            // getString calls throw, and the Exception catch below, seeing a count
                            // of zero, reports the code as an unknown article.
                            mCursor.moveToFirst();

                            String sifra = mCursor.getString(mCursor.getColumnIndex("SIFRA"));
                            String naziv = mCursor.getString(mCursor.getColumnIndex("NAZIV"));
                            String kratkiNaziv = mCursor.getString(mCursor.getColumnIndex("KRATKINAZIV"));
                            String JMSifra = mCursor.getString(mCursor.getColumnIndex("JMSIFRA"));
                            long JMID = mCursor.getLong(mCursor.getColumnIndex("JMID"));
                            String JMTezinski = mCursor.getString(mCursor.getColumnIndex("JMTEZINSKI"));
                            long artID = mCursor.getLong(mCursor.getColumnIndex("ARTID"));
                            Double nabavnaCijena = mCursor.getDouble(mCursor.getColumnIndex("NABAVNACIJENA"));
                            Double rabatDobavljaca = mCursor.getDouble(mCursor.getColumnIndex("RABATDOBAVLJACA"));
                            Double trosakFakture = mCursor.getDouble(mCursor.getColumnIndex("TROSAKFAKTURE"));
                            Double vpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("VPZAVISNITROSAK"));
                            Double vpMarza = mCursor.getDouble(mCursor.getColumnIndex("VPMARZA"));
                            Double vpCijena = mCursor.getDouble(mCursor.getColumnIndex("VPCIJENA"));
                            Double mpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("MPZAVISNITROSAK"));
                            Double mpMarza = mCursor.getDouble(mCursor.getColumnIndex("MPMARZA"));
                            Double mpOsnovica = mCursor.getDouble(mCursor.getColumnIndex("MPOSNOVICA"));
                            Double porez1 = mCursor.getDouble(mCursor.getColumnIndex("POREZ1"));
                            Double porez2 = mCursor.getDouble(mCursor.getColumnIndex("POREZ2"));
                            Double porez3 = mCursor.getDouble(mCursor.getColumnIndex("POREZ3"));
                            Long stopa = mCursor.getLong(mCursor.getColumnIndex("STOPA"));
                            Double mpCijena = mCursor.getDouble(mCursor.getColumnIndex("MPCIJENA"));
                            String ambalaza = mCursor.getString(mCursor.getColumnIndex("AMBALAZA"));
                            String tipKal = mCursor.getString(mCursor.getColumnIndex("TIPKAL"));
                            Long TBID = mCursor.getLong(mCursor.getColumnIndex("TBID"));
                            Long TGID = mCursor.getLong(mCursor.getColumnIndex("TGID"));
                            String broj = mCursor.getString(mCursor.getColumnIndex("BROJ"));
                            String grupa = mCursor.getString(mCursor.getColumnIndex("GRUPA"));
                            double tezina = mCursor.getDouble(mCursor.getColumnIndex("TEZINA"));
                            if (globalVariable.getFirma()==24) {
                                brojDanaIstekaOd = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_OD"));
                                brojDanaIstekaDo = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_DO"));
                            }

                            mCursor.close();

                            if (ambalaza.equals("R") && (mpCijena == 0 || vpCijena == 0)) {
                                throw new Exception(globalApplication.getResources().getString(R.string.message36) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message37));
                            }

                            /* netezinski artikal mora imati cijeli broj komada */
                            if (!JMTezinski.equals("D") && Math.floor(kolicina) != kolicina) {
                                throw new Exception(globalApplication.getResources().getString(R.string.message38) + String.valueOf(artSifBezKontrolBroja) + globalApplication.getResources().getString(R.string.message39));
                            }

                            // The storno sign is applied last, after the whole-unit check, which
                            // therefore always sees a positive quantity.
                            kolicina = racunZaJeDanPRatnojProdaji.isStorno()? -kolicina : kolicina;

                            artikal = new Artikal(sifra, naziv, kratkiNaziv, JMSifra, JMID, JMTezinski, artID, kolicina, nabavnaCijena, rabatDobavljaca, trosakFakture, vpZavisniTrosak, vpMarza, vpCijena, mpZavisniTrosak, mpMarza, mpOsnovica, porez1, porez2, porez3, stopa, mpCijena, 0.0, ambalaza, null, null, tipKal, TBID, broj, grupa, TGID, artSifBezKontrolBroja, null, null, null, tezina, brojDanaIstekaOd, brojDanaIstekaDo);

                            break pretraga;
                        } catch (SQLException ex) {
                            if (mCursor != null) {
                                mCursor.close();
                            }
                            throw ex;
                        } catch (Exception ex) {
                            // Exceptions raised after a row was found are rethrown unchanged, such
                            // as the zero-price or whole-unit checks. Only "nothing found"
                            // failures become ArticleException.
                            if (mCursor != null && mCursor.getCount() != 0) {
                                mCursor.close();
                                throw ex;
                            }
                            if (mCursor != null) {
                                mCursor.close();
                            }

                            throw new ArticleException(globalApplication.getResources().getString(R.string.message06) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message05));
                        }
                    }
                    // There is no break between case 102 and these labels. Fall-through cannot
                    // happen because the 102 block always ends in break pretraga or a throw.
                    case 100:
                    case 101: {
                        /* pozicije 2-4 su grupa vage, pozicije 4-7 PLU artikla */
                        pluVage = artSif.substring(2, 4);
                        // substring(4, 7) must be numeric. A NumberFormatException here is outside
                        // any try and goes straight to the caller. Parsing drops leading zeros, so
                        // "012" becomes PLU 12 and is bound as "12".
                        Integer plua = Integer.parseInt(artSif.substring(4, 7));

                        try {
                            upit = "select artikli.sifra, artikli.naziv, artikli.kratkinaziv, jedinicemjera.sifra JMSIFRA, " +
                                    "       jedinicemjera.id JMID, ifnull(jedinicemjera.tezinski, 'N') JMTEZINSKI, artikli.id ARTID, " +
                                    "       zalihe.nabavnaCijena, zalihe.rabatDobavljaca, zalihe.trosakFakture, " +
                                    "       zalihe.vpZavisniTrosak, zalihe.vpMarza, zalihe.vpCijena, zalihe.mpZavisniTrosak, " +
                                    "       zalihe.mpMarza, zalihe.mpOsnovica, zalihe.porez1, zalihe.porez2, zalihe.porez3, " +
                                    "       zalihe.stopa, zalihe.mpCijena, artikli.ambalaza, zalihe.tipKal, " +
                                    "       tarifnibroj.id TBID, tarifnagrupa.id TGID, tarifnibroj.broj, tarifnagrupa.grupa, " +
                                    "       ifnull(artikli.tezina, 0) TEZINA " +
                                    (globalVariable.getFirma()==24? "       , ifnull(artikli.broj_dana_isteka_od, 60) BROJ_DANA_ISTEKA_OD, ifnull(artikli.broj_dana_isteka_do, 90) BROJ_DANA_ISTEKA_DO " : "") +
                                    "from   ro_artikli artikli, ro_zalihe zalihe, jm_jedinicemjera jedinicemjera, " +
                                    "       rp_tbrporezanapromet tarifnibroj, rp_tgrporezanapromet tarifnagrupa, " +
                                    "       ro_grupevaga grupevaga, ro_pluiartikala plui, rp_stopeporezanapromet stopeporeza " +
                                    "where  artikli.id = zalihe.artikal " +
                                    "and    artikli.jmjere = jedinicemjera.id " +
                                    "and    stopeporeza.id = zalihe.stopa " +
                                    "and    stopeporeza.grupa = tarifnagrupa.id " +
                                    "and    tarifnagrupa.broj = tarifnibroj.id " +
                                    "and    plui.grupavaga = grupevaga.id " +
                                    "and    plui.artikal = artikli.id " +
                                    "and    grupevaga.sifra = ?  " +
                                    "and    plui.plu = ?  " +
                                    "and    zalihe.organizacija = ?" +
                                    (globalVariable.isOperatorBrandLimit() ?
                                            "and    (not exists (select 1 " +
                                                    "                    from   su_subjekti_brendovi " +
                                                    "                    where  subjekt = " + operator + " " +
                                                    "                  ) " +
                                                    "        or " +
                                                    "        artikli.brend in (select brend " +
                                                    "                          from   su_subjekti_brendovi " +
                                                    "                          where  subjekt = " + operator + " " +
                                                    "                        ) " +
                                                    "       ) "
                                            : "");

                            if (mCursor != null) {
                                mCursor.close();
                            }
                            // Group and PLU are bound as strings. The PLU uses its parsed form,
                            // without leading zeros.
                            mCursor = globalApplication.getDb().rawQuery(upit, new String[]{String.valueOf(pluVage), String.valueOf(plua), String.valueOf(organizacija)});
                            // As in case 102, a missing row makes the column reads throw. The
                            // catch then turns that into ArticleException.
                            mCursor.moveToFirst();

                            String sifra = mCursor.getString(mCursor.getColumnIndex("SIFRA"));
                            String naziv = mCursor.getString(mCursor.getColumnIndex("NAZIV"));
                            String kratkiNaziv = mCursor.getString(mCursor.getColumnIndex("KRATKINAZIV"));
                            String JMSifra = mCursor.getString(mCursor.getColumnIndex("JMSIFRA"));
                            long JMID = mCursor.getLong(mCursor.getColumnIndex("JMID"));
                            String JMTezinski = mCursor.getString(mCursor.getColumnIndex("JMTEZINSKI"));
                            long artID = mCursor.getLong(mCursor.getColumnIndex("ARTID"));
                            Double nabavnaCijena = mCursor.getDouble(mCursor.getColumnIndex("NABAVNACIJENA"));
                            Double rabatDobavljaca = mCursor.getDouble(mCursor.getColumnIndex("RABATDOBAVLJACA"));
                            Double trosakFakture = mCursor.getDouble(mCursor.getColumnIndex("TROSAKFAKTURE"));
                            Double vpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("VPZAVISNITROSAK"));
                            Double vpMarza = mCursor.getDouble(mCursor.getColumnIndex("VPMARZA"));
                            Double vpCijena = mCursor.getDouble(mCursor.getColumnIndex("VPCIJENA"));
                            Double mpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("MPZAVISNITROSAK"));
                            Double mpMarza = mCursor.getDouble(mCursor.getColumnIndex("MPMARZA"));
                            Double mpOsnovica = mCursor.getDouble(mCursor.getColumnIndex("MPOSNOVICA"));
                            Double porez1 = mCursor.getDouble(mCursor.getColumnIndex("POREZ1"));
                            Double porez2 = mCursor.getDouble(mCursor.getColumnIndex("POREZ2"));
                            Double porez3 = mCursor.getDouble(mCursor.getColumnIndex("POREZ3"));
                            Long stopa = mCursor.getLong(mCursor.getColumnIndex("STOPA"));
                            Double mpCijena = mCursor.getDouble(mCursor.getColumnIndex("MPCIJENA"));
                            String ambalaza = mCursor.getString(mCursor.getColumnIndex("AMBALAZA"));
                            String tipKal = mCursor.getString(mCursor.getColumnIndex("TIPKAL"));
                            Long TBID = mCursor.getLong(mCursor.getColumnIndex("TBID"));
                            Long TGID = mCursor.getLong(mCursor.getColumnIndex("TGID"));
                            String broj = mCursor.getString(mCursor.getColumnIndex("BROJ"));
                            String grupa = mCursor.getString(mCursor.getColumnIndex("GRUPA"));
                            double tezina = mCursor.getDouble(mCursor.getColumnIndex("TEZINA"));
                            if (globalVariable.getFirma()==24) {
                                brojDanaIstekaOd = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_OD"));
                                brojDanaIstekaDo = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_DO"));
                            }

                            mCursor.close();

                            if (ambalaza.equals("R") && (mpCijena == 0 || vpCijena == 0)) {
                                throw new Exception(globalApplication.getResources().getString(R.string.message36) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message37));
                            }

                            /* 101 - kolicina se racuna iz cijene ili se zapis cita kao broj komada */
                            if (resultLevel3==101) {
                                // In price mode the quantity is derived from the encoded value and
                                // the retail price. For example, 1.25 × 10 / 2.5 gives 5 pieces.
                                // Price mode needs isKomVageCijena() and a positive mpCijena.
                                if (globalVariable.isKomVageCijena() && mpCijena > 0) {
                                    kolicina = (kolicina * 10) / mpCijena;
                                } else {
                                    // Otherwise the division by 1000 is undone and the raw five
                                    // digits count as pieces. For example, 1.25 becomes 1250.
                                    kolicina = kolicina * 1000;
                                }
                            }

                            // Unless the unit is weighed ("D"), the quantity must come out whole
                            // after GlobalVariable.round(kolicina, 3). Otherwise the code is
                            // rejected with message38/39. For case 100 this rejects fractional
                            // readings such as 0.5 of a piece unit.
                            if (JMTezinski.equals("D") || Math.floor(kolicina) == GlobalVariable.round(kolicina, 3)) {
                                //Nastavljam dalje
                            } else {
                                throw new Exception(globalApplication.getResources().getString(R.string.message38) + String.valueOf(artSifBezKontrolBroja) + globalApplication.getResources().getString(R.string.message39));
                            }

                            // Same ordering as case 102: validation runs on the positive value,
                            // then the sign is applied.
                            kolicina = racunZaJeDanPRatnojProdaji.isStorno()? -kolicina : kolicina;

                            // Only this level fills the scale group and PLU fields of Artikal. The
                            // other levels pass null for both.
                            artikal = new Artikal(sifra, naziv, kratkiNaziv, JMSifra, JMID, JMTezinski, artID, kolicina, nabavnaCijena, rabatDobavljaca, trosakFakture, vpZavisniTrosak, vpMarza, vpCijena, mpZavisniTrosak, mpMarza, mpOsnovica, porez1, porez2, porez3, stopa, mpCijena, 0.0, ambalaza, pluVage, plua, tipKal, TBID, broj, grupa, TGID, artSifBezKontrolBroja, null, null, null, tezina, brojDanaIstekaOd, brojDanaIstekaDo);

                            break pretraga;
                        } catch (SQLException ex) {
                            if (mCursor != null) {
                                mCursor.close();
                            }
                            globalVariable.logException("SQLClass.selektStavkiRacuna() [2]", ex);
                            throw ex;
                        } catch (Exception ex) {
                            // Same split as case 102. Errors after a row was read are rethrown as
                            // they are; an empty result becomes ArticleException.
                            if (mCursor != null && mCursor.getCount() != 0) {
                                mCursor.close();
                                throw ex;
                            }
                            if (mCursor != null) {
                                mCursor.close();
                            }

                            throw new ArticleException(globalApplication.getResources().getString(R.string.message06) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message05));
                        }
                    }
                    // Other scale-code results end the lookup with a null article. The caller must
                    // handle null, because the colour and analytics steps are skipped.
                    default:
                        /* ostale vrste vaganih artikala se ovdje ne obradjuju */
                        return null;
                }
            }

            /* 4 level - Traze se artikli kupca */
            if (globalVariable.getFirma() == 26) {
                // Level 4 runs only when getFirma() is 26. It matches the customer's own article
                // code in ro_artikli_kupci. Only the id, never text, is concatenated into the
                // query.
                try {
                    // The customer subject is the parent id when getIdNadredjeni() is set,
                    // otherwise the customer's own id. Quantity is fixed at 1, as in level 2.
                    upit = "select artikli.sifra, artikli.naziv, artikli.kratkinaziv, jedinicemjera.sifra JMSIFRA, jedinicemjera.id JMID, " +
                           "       ifnull(jedinicemjera.tezinski, 'N') JMTEZINSKI, artikli.id ARTID, 1 KOLICINA, zalihe.nabavnaCijena, " +
                           "       zalihe.rabatDobavljaca, zalihe.trosakFakture, zalihe.vpZavisniTrosak, zalihe.vpMarza, " +
                           "       zalihe.vpCijena, zalihe.mpZavisniTrosak, zalihe.mpMarza, zalihe.mpOsnovica, zalihe.porez1, " +
                           "       zalihe.porez2, zalihe.porez3, zalihe.stopa, zalihe.mpCijena, artikli.ambalaza, " +
                           "       zalihe.tipKal, tarifnibroj.id TBID, tarifnagrupa.id TGID, tarifnibroj.broj, tarifnagrupa.grupa, " +
                           "       ifnull(artikli.tezina, 0) TEZINA " +
                           (globalVariable.getFirma()==24? "       , ifnull(artikli.broj_dana_isteka_od, 60) BROJ_DANA_ISTEKA_OD, ifnull(artikli.broj_dana_isteka_do, 90) BROJ_DANA_ISTEKA_DO " : "") +
                           "from   ro_artikli artikli, ro_zalihe zalihe, " +
                           "       jm_jedinicemjera jedinicemjera, rp_tbrporezanapromet tarifnibroj, " +
                           "       rp_tgrporezanapromet tarifnagrupa, rp_stopeporezanapromet stopeporeza, ro_artikli_kupci artkup " +
                           "where  artikli.id = zalihe.artikal " +
                           "and    artikli.jmjere = jedinicemjera.id " +
                           "and    stopeporeza.id = zalihe.stopa " +
                           "and    stopeporeza.grupa = tarifnagrupa.id " +
                           "and    tarifnagrupa.broj = tarifnibroj.id " +
                           "and    artikli.id = artkup.artikal " +
                           "and    artkup.sifra = ? " +
                           "and    zalihe.organizacija = ? " +
                           "and    artkup.subjekt = " + (racunZaJeDanPRatnojProdaji.getCustomer().isValid()? String.valueOf(racunZaJeDanPRatnojProdaji.getCustomer().getIdNadredjeni()!=null? racunZaJeDanPRatnojProdaji.getCustomer().getIdNadredjeni().longValue() : racunZaJeDanPRatnojProdaji.getCustomer().getId().longValue()) : "") + " " +
                           (globalVariable.isOperatorBrandLimit() ?
                                   "and    (not exists (select 1 " +
                                           "                    from   su_subjekti_brendovi " +
                                           "                    where  subjekt = " + operator + " " +
                                           "                  ) " +
                                           "        or " +
                                           "        artikli.brend in (select brend " +
                                           "                          from   su_subjekti_brendovi " +
                                           "                          where  subjekt = " + operator + " " +
                                           "                        ) " +
                                           "       ) "
                                   : "");

                    // A cursor left from an earlier level may still be referenced here. Closing it
                    // again before reassigning keeps a single open cursor.
                    if (mCursor != null) {
                        mCursor.close();
                    }
                    // Same two bound parameters as level 2. The customer code takes the first
                    // slot.
                    mCursor = globalApplication.getDb().rawQuery(upit, new String[]{String.valueOf(artSif), String.valueOf(organizacija)});

                    if (mCursor.moveToFirst()) {
                        String sifra = mCursor.getString(mCursor.getColumnIndex("SIFRA"));
                        String naziv = mCursor.getString(mCursor.getColumnIndex("NAZIV"));
                        String kratkiNaziv = mCursor.getString(mCursor.getColumnIndex("KRATKINAZIV"));
                        String JMSifra = mCursor.getString(mCursor.getColumnIndex("JMSIFRA"));
                        long JMID = mCursor.getLong(mCursor.getColumnIndex("JMID"));
                        String JMTezinski = mCursor.getString(mCursor.getColumnIndex("JMTEZINSKI"));
                        long artID = mCursor.getLong(mCursor.getColumnIndex("ARTID"));
                        double kolicina = mCursor.getDouble(mCursor.getColumnIndex("KOLICINA"));
                        Double nabavnaCijena = mCursor.getDouble(mCursor.getColumnIndex("NABAVNACIJENA"));
                        Double rabatDobavljaca = mCursor.getDouble(mCursor.getColumnIndex("RABATDOBAVLJACA"));
                        Double trosakFakture = mCursor.getDouble(mCursor.getColumnIndex("TROSAKFAKTURE"));
                        Double vpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("VPZAVISNITROSAK"));
                        Double vpMarza = mCursor.getDouble(mCursor.getColumnIndex("VPMARZA"));
                        Double vpCijena = mCursor.getDouble(mCursor.getColumnIndex("VPCIJENA"));
                        Double mpZavisniTrosak = mCursor.getDouble(mCursor.getColumnIndex("MPZAVISNITROSAK"));
                        Double mpMarza = mCursor.getDouble(mCursor.getColumnIndex("MPMARZA"));
                        Double mpOsnovica = mCursor.getDouble(mCursor.getColumnIndex("MPOSNOVICA"));
                        Double porez1 = mCursor.getDouble(mCursor.getColumnIndex("POREZ1"));
                        Double porez2 = mCursor.getDouble(mCursor.getColumnIndex("POREZ2"));
                        Double porez3 = mCursor.getDouble(mCursor.getColumnIndex("POREZ3"));
                        Long stopa = mCursor.getLong(mCursor.getColumnIndex("STOPA"));
                        Double mpCijena = mCursor.getDouble(mCursor.getColumnIndex("MPCIJENA"));
                        String ambalaza = mCursor.getString(mCursor.getColumnIndex("AMBALAZA"));
                        String tipKal = mCursor.getString(mCursor.getColumnIndex("TIPKAL"));
                        Long TBID = mCursor.getLong(mCursor.getColumnIndex("TBID"));
                        Long TGID = mCursor.getLong(mCursor.getColumnIndex("TGID"));
                        String broj = mCursor.getString(mCursor.getColumnIndex("BROJ"));
                        String grupa = mCursor.getString(mCursor.getColumnIndex("GRUPA"));
                        double tezina = mCursor.getDouble(mCursor.getColumnIndex("TEZINA"));
                        if (globalVariable.getFirma()==24) {
                            brojDanaIstekaOd = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_OD"));
                            brojDanaIstekaDo = mCursor.getInt(mCursor.getColumnIndex("BROJ_DANA_ISTEKA_DO"));
                        }

                        mCursor.close();

                        if (ambalaza.equals("R") && (mpCijena == 0 || vpCijena == 0)) {
                            throw new Exception(globalApplication.getResources().getString(R.string.message36) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message37));
                        }

                        // Storno negates the fixed quantity of 1 to -1.
                        kolicina = racunZaJeDanPRatnojProdaji.isStorno()? -kolicina : kolicina;

                        artikal = new Artikal(sifra, naziv, kratkiNaziv, JMSifra, JMID, JMTezinski, artID, kolicina, nabavnaCijena, rabatDobavljaca, trosakFakture, vpZavisniTrosak, vpMarza, vpCijena, mpZavisniTrosak, mpMarza, mpOsnovica, porez1, porez2, porez3, stopa, mpCijena, 0.0, ambalaza, null, null, tipKal, TBID, broj, grupa, TGID, sifra, null, null, null, tezina, brojDanaIstekaOd, brojDanaIstekaDo);

                        break pretraga;
                    } else {
                        if (mCursor!=null) {
                            mCursor.close();
                        }
                    }
                } catch (SQLException ex) {
                    if (mCursor != null) {
                        mCursor.close();
                    }
                    // The log tag here is the same as at level 2, so a log entry alone does not
                    // tell the two apart.
                    globalVariable.logException("SQLClass.selektStavkiRacuna() [1]", ex);
                    throw ex;
                } catch (Exception ex) {
                    /* svaka druga greska se prijavljuje kao nepostojeci artikal */
                    if (mCursor != null) {
                        // At this level every non-SQL error is reported as an unknown article,
                        // whether or not a row was read. This includes the zero-price rejection,
                        // which shows as "not found" here.
                        mCursor.close();
                    }
                    throw new ArticleException(globalApplication.getResources().getString(R.string.message06) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message05));
                }
            }

            // Reached only when no level matched. Level 3 is skipped for codes vaganiArtikal does
            // not flag, and level 4 for firms other than 26.
            if (mCursor != null) {
                mCursor.close();
            }

            // The message wraps the trimmed, 13-character code, not the raw input.
            throw new ArticleException(globalApplication.getResources().getString(R.string.message06) + String.valueOf(artSif) + globalApplication.getResources().getString(R.string.message05));
        }

        // The text colour is looked up only for firms 26 and 24, and only for an article with a
        // non-zero id.
        if ((globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24) && artikal != null && artikal.getId() != 0L) {
            artikal.setBoja(getBojaTekstaArtikla(artikal.getId()));
        }
        // Analytics run last, on the finished article, so storno negation and the chosen code are
        // already applied.
        if (globalVariable.isAnaliticsEnabled() && artikal != null) {
            selectAnalitics(artikal);
        }
        return artikal;
    }

}
