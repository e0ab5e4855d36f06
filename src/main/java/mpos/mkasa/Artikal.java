/*
 * Holds one sale line for an article: its identity, pricing and tax data, the quantity, a
 * percentage discount, and retail (mp) and wholesale (vp) totals derived from them. The second
 * constructor, setKolicina, setMpCijena, setVpcijena and setPopust recompute the derived totals
 * and tax amounts through the private round helper, and only porez1 feeds the tax amounts. Most
 * setters also move three flags, insert, update and delete, to a single state. Changes to discount
 * and expiry date mark the line as updated; changes to quantity and customer stock mark it
 * updated, or deleted when both are zero; most other changes mark it for insert. The copy
 * constructor duplicates a line but resets it to the insert state.
 */
package mpos.mkasa;

import java.util.Date;

/**
 * Mutable and not synchronized; the derived totals are only as current as the last recomputing
 * call, since setting porez1 or the other price fields does not refresh them.
 */
public class Artikal {
    /*Oznaka za brisanje*/
    private boolean obrisan = false;

    /*Težina artikla*/
    private double tezina = 0;

    /*dva poslovna osnovna atributa: količina i cijena*/
    private double kolicina = 0;
    /**
     * Retail unit price; it is unboxed in every total calculation, so it must be non-null before
     * the second constructor or setKolicina runs.
     */
    private Double mpCijena;
    /*dodatni poslovni atributi, računaju se iz količine, cijene, popusta i poreza*/
    private double mpUkupno;
    /**
     * Retail total after discount, rounded to 2 places; it is the base from which mpPorez is
     * taken.
     */
    private double mpUkupnoSaPopustom;

    /**
     * Wholesale total, quantity times vpCijena, rounded to 2 places only after the discounted
     * value has been taken from the unrounded product.
     */
    private double vpUkupno;
    private double vpUkupnoSaPopustom;

    /**
     * Tax contained in the discounted retail total, found as total * p / (p + 100) with p =
     * porez1; e.g. 125.00 at 25 gives 25.00. It is not rounded.
     */
    private double mpPorez;
    /**
     * Tax added on top of the discounted wholesale total, total * p / 100; e.g. 100.00 at 25 gives
     * 25.00. It is not rounded.
     */
    private double vpPorez;

    /**
     * Stock held at the customer; together with kolicina it decides whether setKolicina and
     * setZalihaKodKupca mark the line for delete.
     */
    private double zalihaKodKupca = 0;

    /*Popust u postocima*/
    private double popust = 0;

    private String sifra;
    private String naziv;
    private String kratkiNaziv;
    private String jedinicaMjereSifra;
    private long jedinicaMjereId;
    private String jedinicaMjereTezinski;
    private long id;
    private Double nabavnaCijena;
    private Double rabatDobavljaca;
    private Double trosakFakture;
    private Double vpZavisniTrosak;
    private Double vpMarza;
    private Double vpCijena;
    private Double mpZavisniTrosak;
    private Double mpMarza;
    private Double mpOsnovica;
    private Double porez1;
    private Double porez2;
    private Double porez3;
    private Long stopa;
    private String ambalaza;
    private String odjelVaga;
    private Integer plu;
    private String tipKalkulacije;
    private Long tarifniBrojId;
    private String tarifniBrojBroj;
    private String tarifnaGrupaGrupa;
    private Long tarifnaGrupaId;
    private String barCode;
    private Double akciza;
    private Double prosjecnaNc;
    private Integer sort = null;

    /**
     * No constructor sets it, and the copy constructor does not copy it, so a copied line starts
     * with null here.
     */
    private String boja = null;
    /**
     * Starts at -1 from the first two constructors; the copy constructor keeps the source's value,
     * and only setStavkaId changes it afterwards.
     */
    private long stavkaId;

    /*Oznake stanja zapisa: unos, izmjena, brisanje*/
    private boolean insert;
    /**
     * After any constructor or state-moving setter exactly one of insert, update and delete is
     * true; setInsert, setUpdate and setDelete each change one flag alone, so keeping that rule
     * then falls to the caller.
     */
    private boolean update;
    private boolean delete;

    private Integer brojDanaIstekaOd;
    private Integer brojDanaIstekaDo;

    /**
     * These report strings start empty in the first two constructors, are copied by the copy
     * constructor, and are never parsed or computed here.
     */
    private String tradeCurrent = "";
    private String returnsCurrent = "";
    private String returnsCurrentPercent = "";
    private String plan = "";
    private String planRealisedWithReturns = "";
    private String returnsPrevious= "";
    private String returnsPreviousPercent = "";
    private String discountFrom = "";
    private String discountTill = "";
    private String baseItemAmount= "";


    /**
     * Starts null in the first two constructors; the copy constructor shares the same Date object
     * with its source.
     */
    private Date datumIsteka;


    /**
     * Builds a line from totals computed elsewhere: mpUkupnoSaPopustom and mpPorez are stored as
     * given, not derived, and popust is stored even outside 0 to 100. Every other number starts at
     * zero, including vpCijena and porez1, so a later setKolicina yields a wholesale total of 0
     * and an mpPorez of 0 until setVpcijena and setPorez1 are called.
     */
    public Artikal(String sifra, String naziv, double kolicina, Double mpCijena,
                   double popust, double mpUkupnoSaPopustom, double mpPorez) {
        this.sifra = sifra;
        this.naziv = naziv;
        this.kolicina = kolicina;
        this.mpCijena = mpCijena;
        this.popust = popust;
        this.mpUkupnoSaPopustom = mpUkupnoSaPopustom;
        this.mpPorez = mpPorez;
        kratkiNaziv = "";
        jedinicaMjereSifra = "";
        jedinicaMjereId = 0;
        jedinicaMjereTezinski = "";
        id = 0;
        nabavnaCijena = new Double(0);
        rabatDobavljaca = new Double(0);
        trosakFakture = new Double(0);
        vpZavisniTrosak = new Double(0);
        vpMarza = new Double(0);
        vpCijena = new Double(0);
        mpZavisniTrosak = new Double(0);
        mpMarza = new Double(0);
        mpOsnovica = new Double(0);
        porez1 = new Double(0);
        porez2 = new Double(0);
        porez3 = new Double(0);
        stopa = new Long(0);
        ambalaza = "";
        odjelVaga = "";
        plu = new Integer(0);
        tipKalkulacije = "";
        tarifniBrojId = new Long(0);
        tarifniBrojBroj = "";
        tarifnaGrupaGrupa = "";
        tarifnaGrupaId = new Long(0);
        barCode = "";
        this.mpUkupno = new Double(0);
        this.vpUkupno = new Double(0);
        this.vpUkupnoSaPopustom = new Double(0);
        this.vpPorez = new Double(0);
        obrisan = false;
        akciza = new Double(0);
        prosjecnaNc = new Double(0);
        sort = null;
        tezina = new Double(0);

        tradeCurrent = "";
        returnsCurrent = "";
        returnsCurrentPercent = "";
        plan = "";
        planRealisedWithReturns = "";
        returnsPrevious= "";
        returnsPreviousPercent = "";
        discountFrom = "";
        discountTill = "";
        baseItemAmount= "";

        insert = true;
        update = false;
        delete = false;
        stavkaId=-1;

        zalihaKodKupca = 0;
        datumIsteka=null;
        brojDanaIstekaOd=0;
        brojDanaIstekaDo=0;

    }


    /**
     * Builds a full line and derives every total from the inputs. kratkiNazivUnos and barCodeUnos
     * must be non-null, and so must mpCijena and vpCijena, since they are unboxed in the products;
     * a null porez1 is turned into 0. The expiry day range comes from the arguments, while
     * datumIsteka starts null.
     */
    public Artikal(String sifra, String naziv, String kratkiNazivUnos, String jedinicaMjereSifra, long jedinicaMjereId, String jedinicaMjereTezinski,
                   long id, double kolicina, Double nabavnaCijena, Double rabatDobavljaca, Double trosakFakture, Double vpZavisniTrosak,
                   Double vpMarza, Double vpCijena, Double mpZavisniTrosak, Double mpMarza, Double mpOsnovica,
                   Double porez1, Double porez2, Double porez3, Long stopa, Double mpCijena, double popust, String ambalaza,
                   String odjelVaga, Integer plu, String tipKalkulacije, Long tarifniBrojId, String tarifniBrojBroj,
                   String tarifnaGrupaGrupa, Long tarifnaGrupaId, String barCodeUnos, Double akciza, Double prosjecnaNc,
                   Integer sort, double tezina, Integer brojDanaIstekaOd, Integer brojDanaIstekaDo) {
        this.sifra = sifra;
        this.naziv = naziv;
        // The short name is trimmed and cut to at most 22 characters; a trimmed 30-character name
        // keeps only its first 22.
        if (kratkiNazivUnos.trim().length()  > 22) {
            this.kratkiNaziv = kratkiNazivUnos.trim().substring(0, 22);
        } else {
            this.kratkiNaziv = kratkiNazivUnos.trim();
        }
        this.jedinicaMjereSifra = jedinicaMjereSifra;
        this.jedinicaMjereId = jedinicaMjereId;
        this.jedinicaMjereTezinski = jedinicaMjereTezinski;
        this.id = id;
        this.kolicina = kolicina;
        this.nabavnaCijena = nabavnaCijena;
        this.rabatDobavljaca = rabatDobavljaca;
        this.trosakFakture = trosakFakture;
        this.vpZavisniTrosak = vpZavisniTrosak;
        this.vpMarza = vpMarza;
        this.vpCijena = vpCijena;
        this.mpZavisniTrosak = mpZavisniTrosak;
        this.mpMarza = mpMarza;
        this.mpOsnovica = mpOsnovica;
        // A null tax rate becomes 0 so the tax formulas below, which unbox porez1, can run; with 0
        // both tax amounts come out 0.
        if (porez1 == null){
            this.porez1 = new Double(0);
        } else {
            this.porez1 = porez1;
        }
        this.porez2 = porez2;
        this.porez3 = porez3;
        this.stopa = stopa;
        this.mpCijena = mpCijena;
        this.ambalaza = ambalaza;
        this.odjelVaga = odjelVaga;
        this.plu = plu;
        this.tipKalkulacije = tipKalkulacije;
        this.tarifniBrojId = tarifniBrojId;
        this.tarifniBrojBroj = tarifniBrojBroj;
        this.tarifnaGrupaGrupa = tarifnaGrupaGrupa;
        this.tarifnaGrupaId = tarifnaGrupaId;
        this.akciza = akciza;
        this.prosjecnaNc = prosjecnaNc;
        this.sort = sort;
        this.brojDanaIstekaOd=brojDanaIstekaOd;
        this.brojDanaIstekaDo=brojDanaIstekaDo;
        // The bar code is trimmed and cut to at most 13 characters; a 14-character input loses its
        // last character.
        if (barCodeUnos.trim().length() > 13) {
            this.barCode = barCodeUnos.trim().substring(0, 13);
        } else {
            this.barCode = barCodeUnos.trim();
        }
        this.tezina = tezina;

        // Raw products come first; they are rounded only after the discounted totals have been
        // taken from them, so the discount works on unrounded values.
        this.mpUkupno = mpCijena * kolicina;
        this.vpUkupno = kolicina * vpCijena;
        // Only a discount in (0, 100] is applied; 0, negatives and values over 100 store popust as
        // 0. Example: mpCijena 10, kolicina 3 and popust 10 give mpUkupno 30 and
        // mpUkupnoSaPopustom 27.00; with vpCijena 8 the wholesale pair is 24 and 21.60.
        if (popust > 0 && popust <= 100) {
            this.popust = popust;
            this.mpUkupnoSaPopustom = round(this.mpUkupno * (1 - popust / 100), 2);
            this.vpUkupnoSaPopustom = round(this.vpUkupno * (1 - popust / 100), 2);
        }else {
            this.popust = 0;
            this.mpUkupnoSaPopustom = round(this.mpUkupno, 2);
            this.vpUkupnoSaPopustom = round(this.vpUkupno, 2);

        }
        // With porez1 25 and the numbers above, mpPorez = 27 * 25 / 125 = 5.4 (tax inside the
        // retail price) and vpPorez = 21.6 * 25 / 100 = 5.4 (tax on top of the wholesale price).
        this.mpPorez = this.mpUkupnoSaPopustom * (this.porez1/ (this.porez1 + 100));
        this.vpPorez = this.vpUkupnoSaPopustom * (this.porez1/ 100);
        this.mpUkupno = round(this.mpUkupno, 2);
        this.vpUkupno = round(this.vpUkupno, 2);
        obrisan = false;

        tradeCurrent = "";
        returnsCurrent = "";
        returnsCurrentPercent = "";
        plan = "";
        planRealisedWithReturns = "";
        returnsPrevious= "";
        returnsPreviousPercent = "";
        discountFrom = "";
        discountTill = "";
        baseItemAmount= "";

        insert = true;
        update = false;
        delete = false;
        stavkaId=-1;
        zalihaKodKupca=0;
        datumIsteka=null;
    }

    /**
     * Copies every field of the given line except boja and resets the flags to insert, while
     * keeping the source's stavkaId. String and boxed values and the Date are shared references,
     * and the Date is the only mutable one among them. A null argument throws NullPointerException
     * at the first getter call.
     */
    public Artikal(Artikal artikal) {
        this.sifra = artikal.getSifra();
        this.naziv = artikal.getNaziv();
        this.kratkiNaziv = artikal.getKratkiNaziv();
        this.jedinicaMjereSifra = artikal.getJedinicaMjereSifra();
        this.jedinicaMjereId = artikal.getJedinicaMjereId();
        this.jedinicaMjereTezinski = artikal.getJedinicaMjereTezinski();
        this.id = artikal.getId();
        this.kolicina = artikal.getKolicina();
        this.nabavnaCijena = artikal.getNabavnaCijena();
        this.rabatDobavljaca = artikal.getRabatDobavljaca();
        this.trosakFakture = artikal.getTrosakFakture();
        this.vpZavisniTrosak = artikal.getVpZavisniTrosak();
        this.vpMarza = artikal.getVpMarza();
        this.vpCijena = artikal.getVpCijena();
        this.mpZavisniTrosak = artikal.getMpZavisniTrosak();
        this.mpMarza = artikal.getMpMarza();
        this.mpOsnovica = artikal.getMpOsnovica();
        this.porez1 = artikal.getPorez1();
        this.porez2 = artikal.getPorez2();
        this.porez3 = artikal.getPorez3();
        this.stopa = artikal.getStopa();
        this.mpCijena = artikal.getMpCijena();
        this.popust = artikal.getPopust();
        this.ambalaza = artikal.getAmbalaza();
        this.odjelVaga = artikal.getOdjelVaga();
        this.plu = artikal.getPlu();
        this.tipKalkulacije = artikal.getTipKalkulacije();
        this.tarifniBrojId = artikal.getTarifniBrojId();
        this.tarifniBrojBroj = artikal.getTarifniBrojBroj();
        this.tarifnaGrupaGrupa = artikal.getTarifnaGrupaGrupa();
        this.tarifnaGrupaId = artikal.getTarifnaGrupaId();
        this.barCode = artikal.getBarCode();
        this.mpUkupno = artikal.getMpUkupno();
        this.vpUkupno = artikal.getVpUkupno();
        this.mpUkupnoSaPopustom = artikal.getMpUkupnoSaPopustom();
        this.vpUkupnoSaPopustom = artikal.getVpUkupnoSaPopustom();
        this.mpPorez = artikal.getMpPorez();
        this.vpPorez = artikal.getVpPorez();
        this.obrisan = artikal.isObrisan();
        this.akciza = artikal.getAkciza();
        this.prosjecnaNc = artikal.getProsjecnaNc();
        this.sort = artikal.getSort();
        this.tezina = artikal.getTezina();

        tradeCurrent = artikal.getTradeCurrent();
        returnsCurrent = artikal.getReturnsCurrent();
        returnsCurrentPercent = artikal.getReturnsCurrentPercent();
        plan = artikal.getPlan();
        planRealisedWithReturns = artikal.getPlanRealisedWithReturns();
        returnsPrevious = artikal.getReturnsPrevious();
        returnsPreviousPercent = artikal.getReturnsPreviousPercent();
        discountFrom = artikal.getDiscountFrom();
        discountTill = artikal.getDiscountTill();
        baseItemAmount = artikal.getBaseItemAmount();

        // A copied line always starts in the insert state, whatever the source's flags were.
        insert = true;
        update = false;
        delete = false;
        stavkaId = artikal.getStavkaId();
        zalihaKodKupca = artikal.getZalihaKodKupca();
        datumIsteka =artikal.getDatumIsteka();
        brojDanaIstekaOd=artikal.getBrojDanaIstekaOd();
        brojDanaIstekaDo=artikal.getBrojDanaIstekaDo();

    }

    /*Zaokruživanje na zadani broj decimala, uz prethodno zaokruživanje na 6 decimala*/
    private double round(double value, int places) {
        // Rounds to 6 decimals first to drop floating-point noise, then scales by 10^places,
        // rounds with Math.round (ties toward positive infinity) and scales back. Example:
        // round(12.3456, 2) goes 12.3456, then 1234.56, then 1235, then 12.35.
        double valueTst = ((double) Math.round(1000000 * value)) / 1000000;
        // Builds 10^places with an int loop; places of 0 or less leave it at 1 and round to a
        // whole number. Callers in this class pass only 2 or 3.
        int hmPlaces = 1;
        for (int i = 0; i < places; i++) {
            hmPlaces = hmPlaces * 10;
        }
        double v0 = (double) hmPlaces;
        double v1 = valueTst * v0;
        long v2 = Math.round(v1);
        double v3 = ((double) v2) / v0;
        return v3;
    }

    /**
     * Like most plain setters below, this marks the line for insert and clears update and delete,
     * even on a line that already exists.
     */
    public void setSifra(String sifra) {
        this.sifra = sifra;
        insert = true;
        update = false;
        delete = false;
    }

    public String getSifra() {
        return sifra;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
        insert = true;
        update = false;
        delete = false;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setJedinicaMjereSifra(String jedinicaMjereSifra) {
        this.jedinicaMjereSifra = jedinicaMjereSifra;
        insert = true;
        update = false;
        delete = false;
    }

    public String getJedinicaMjereSifra() {
        return jedinicaMjereSifra;
    }

    /**
     * Takes an int, although the field is a long; the value is widened on assignment.
     */
    public void setJedinicaMjereId(int jedinicaMjereId) {
        this.jedinicaMjereId = jedinicaMjereId;
        insert = true;
        update = false;
        delete = false;
    }

    public long getJedinicaMjereId() {
        return jedinicaMjereId;
    }

    public void setJedinicaMjereTezinski(String jedinicaMjereTezinski) {
        this.jedinicaMjereTezinski = jedinicaMjereTezinski;
        insert = true;
        update = false;
        delete = false;
    }

    public String getJedinicaMjereTezinski() {
        return jedinicaMjereTezinski;
    }

    public void setId(long id) {
        this.id = id;
        insert = true;
        update = false;
        delete = false;
    }

    public long getId() {
        return id;
    }

    /**
     * Stores the quantity rounded to 3 places, but computes both totals from the argument as
     * passed, then applies the same discount and tax steps as the constructor. mpCijena, vpCijena
     * and porez1 must be non-null. Example: quantity 2 at mpCijena 4.99 with no discount gives
     * mpUkupno 9.98.
     */
    public void setKolicina(double novaKolicina) {
        this.kolicina = round(novaKolicina, 3);
        this.mpUkupno = this.mpCijena * novaKolicina;
        this.vpUkupno = this.vpCijena * novaKolicina;
        if (popust > 0 && popust <= 100) {
            this.mpUkupnoSaPopustom = round(this.mpUkupno * (1 - popust / 100), 2);
            this.vpUkupnoSaPopustom = round(this.vpUkupno * (1 - popust / 100), 2);
        } else {
            // An out-of-range popust left by the first constructor is reset to 0 here.
            this.popust = 0;
            this.mpUkupnoSaPopustom = round(this.mpUkupno, 2);
            this.vpUkupnoSaPopustom = round(this.vpUkupno, 2);
        }
        this.mpPorez = this.mpUkupnoSaPopustom * (this.porez1 / (this.porez1 + 100));
        this.vpPorez = this.vpUkupnoSaPopustom * (this.porez1/ 100);
        this.mpUkupno = round(this.mpUkupno, 2);
        this.vpUkupno = round(this.vpUkupno, 2);
        // A quantity of 0 with no customer stock marks the line for delete; any other value,
        // including a negative one, marks it for update. The test uses the argument as passed, so
        // 0.0001 counts as nonzero even though the stored quantity rounds to 0.000.
        if (novaKolicina == 0 && this.zalihaKodKupca == 0) {
            insert = false;
            update = false;
            delete = true;
        } else {
            insert = false;
            update = true;
            delete = false;
        }
    }

    public double getKolicina() {
        return kolicina;
    }

    public void setNabavnaCijena(Double nabavnaCijena) {
        this.nabavnaCijena = nabavnaCijena;
        insert = true;
        update = false;
        delete = false;
    }

    public Double getNabavnaCijena() {
        return nabavnaCijena;
    }

    public void setRabatDobavljaca(Double rabatDobavljaca) {
        this.rabatDobavljaca = rabatDobavljaca;
        insert = true;
        update = false;
        delete = false;
    }

    public Double getRabatDobavljaca() {
        return rabatDobavljaca;
    }

    public void setTrosakFakture(Double trosakFakture) {
        this.trosakFakture = trosakFakture;
        insert = true;
        update = false;
        delete = false;
    }

    public Double getTrosakFakture() {
        return trosakFakture;
    }

    public void setVpZavisniTrosak(Double vpZavisniTrosak) {
        this.vpZavisniTrosak = vpZavisniTrosak;
        insert = true;
        update = false;
        delete = false;
    }

    public Double getVpZavisniTrosak() {
        return vpZavisniTrosak;
    }

    public void setVpMarza(Double vpMarza) {
        this.vpMarza = vpMarza;
        insert = true;
        update = false;
        delete = false;
    }

    public Double getVpMarza() {
        return vpMarza;
    }

    /**
     * Recomputes only the wholesale side from the stored quantity and the current popust; retail
     * totals and mpPorez stay as they were. Unlike setKolicina, it marks the line for insert.
     * Example: quantity 3, price 8 and popust 10 give vpUkupnoSaPopustom 21.60 and vpPorez 21.6 *
     * porez1 / 100.
     */
    public void setVpcijena(Double vpcijena) {
        this.vpCijena = vpcijena;
        this.vpUkupno = this.kolicina * vpCijena;
        if (popust > 0 && popust <= 100) {
            this.vpUkupnoSaPopustom = this.vpUkupno * (1 - popust / 100);
        } else {
            this.vpUkupnoSaPopustom = this.vpUkupno;
        }
        this.vpUkupnoSaPopustom = round(this.vpUkupnoSaPopustom, 2);
        this.vpPorez = this.vpUkupnoSaPopustom * (this.porez1/ 100);
        this.vpUkupno = round(this.vpUkupno, 2);
        insert = true;
        update = false;
        delete = false;
    }

    public Double getVpCijena() {
        return vpCijena;
    }

    public void setMpZavisniTrosak(Double mpZavisniTrosak) {
        this.mpZavisniTrosak = mpZavisniTrosak;
        insert = true;
        update = false;
        delete = false;
    }

    public Double getMpZavisniTrosak() {
        return mpZavisniTrosak;
    }

    public void setMpMarza(Double mpMarza) {
        this.mpMarza = mpMarza;
        insert = true;
        update = false;
        delete = false;
    }

    public Double getMpMarza() {
        return mpMarza;
    }

    public void setMpOsnovica(Double mpOsnovica) {
        this.mpOsnovica = mpOsnovica;
        insert = true;
        update = false;
        delete = false;
    }

    public Double getMpOsnovica() {
        return mpOsnovica;
    }

    /**
     * Changes only the rate; stored taxes keep the old rate until setKolicina, setMpCijena,
     * setVpcijena or setPopust runs again. A null value makes those methods throw when they unbox
     * it.
     */
    public void setPorez1(Double porez1) {
        this.porez1 = porez1;
        insert = true;
        update = false;
        delete = false;
    }

    public Double getPorez1() {
        return porez1;
    }

    public void setPorez2(Double porez2) {
        this.porez2 = porez2;
        insert = true;
        update = false;
        delete = false;
    }

    public Double getPorez2() {
        return porez2;
    }

    public void setPorez3(Double porez3) {
        this.porez3 = porez3;
        insert = true;
        update = false;
        delete = false;
    }

    public Double getPorez3() {
        return porez3;
    }

    public void setStopa(Long stopa) {
        this.stopa = stopa;
        insert = true;
        update = false;
        delete = false;
    }

    public Long getStopa() {
        return stopa;
    }

    /**
     * Mirrors setVpcijena for the retail side: it recomputes mpUkupno, mpUkupnoSaPopustom and
     * mpPorez from the stored quantity and popust, leaves the wholesale values alone and marks the
     * line for insert. An out-of-range popust is ignored here but not reset.
     */
    public void setMpCijena(Double mpCijena) {
        this.mpCijena = mpCijena;
        this.mpUkupno = this.kolicina * mpCijena;
        if (popust > 0 && popust <= 100) {
            this.mpUkupnoSaPopustom = round(this.mpUkupno * (1 - popust / 100), 2);
        } else {
            this.mpUkupnoSaPopustom = round(this.mpUkupno, 2);
        }
        this.mpPorez = this.mpUkupnoSaPopustom * (this.porez1/ (this.porez1 + 100));
        this.mpUkupno = round(this.mpUkupno, 2);
        insert = true;
        update = false;
        delete = false;
    }

    public Double getMpCijena() {
        return this.mpCijena;
    }

    /**
     * Applies the discount to the stored undiscounted totals, which are already rounded, so the
     * unit prices are not needed. Example: mpUkupno 30.00 with popust 15 gives 25.50; a popust of
     * 0, a negative one or one above 100 clears the discount and restores the undiscounted totals.
     * The line is marked for update.
     */
    public void setPopust(double popust) {
        if (popust > 0 && popust <= 100) {
            this.popust = popust;
            this.mpUkupnoSaPopustom = round(this.mpUkupno * (1 - popust / 100), 2);
            this.vpUkupnoSaPopustom = round(this.vpUkupno * (1 - popust / 100), 2);
        } else {
            this.popust = 0;
            this.mpUkupnoSaPopustom = round(this.mpUkupno, 2);
            this.vpUkupnoSaPopustom = round(this.vpUkupno, 2);
        }
        this.mpPorez = this.mpUkupnoSaPopustom * (this.porez1 / (this.porez1 + 100));
        this.vpPorez = this.vpUkupnoSaPopustom * (this.porez1/ 100);
        insert = false;
        update = true;
        delete = false;
    }

    public double getPopust() {
        return popust;
    }

    public void setAmbalaza(String ambalaza) {
        this.ambalaza = ambalaza;
        insert = true;
        update = false;
        delete = false;
    }

    public String getAmbalaza() {
        return ambalaza;
    }

    public void setOdjelVaga(String odjelVaga) {
        this.odjelVaga = odjelVaga;
        insert = true;
        update = false;
        delete = false;
    }

    public String getOdjelVaga() {
        return odjelVaga;
    }

    public void setPlu(Integer plu) {
        this.plu = plu;
        insert = true;
        update = false;
        delete = false;
    }

    public Integer getPlu() {
        return plu;
    }

    public void setTipKalkulacije(String tipKalkulacije) {
        this.tipKalkulacije = tipKalkulacije;
        insert = true;
        update = false;
        delete = false;
    }

    public String getTipKalkulacije() {
        return tipKalkulacije;
    }

    public void setTarifniBrojBroj(String tarifniBrojBroj) {
        this.tarifniBrojBroj = tarifniBrojBroj;
        insert = true;
        update = false;
        delete = false;
    }

    public String getTarifniBrojBroj() {
        return tarifniBrojBroj;
    }

    public void setTarifnaGrupaGrupa(String tarifnaGrupaGrupa) {
        this.tarifnaGrupaGrupa = tarifnaGrupaGrupa;
        insert = true;
        update = false;
        delete = false;
    }

    public String getTarifnaGrupaGrupa() {
        return tarifnaGrupaGrupa;
    }

    public void setTarifnaGrupaId(Long tarifnaGrupaId) {
        this.tarifnaGrupaId = tarifnaGrupaId;
        insert = true;
        update = false;
        delete = false;
    }

    public Long getTarifnaGrupaId() {
        return tarifnaGrupaId;
    }

    /**
     * Applies the same trim and 13-character cut as the constructor; a null argument throws
     * NullPointerException.
     */
    public void setBarCode(String barCodeUnos) {
        if (barCodeUnos.trim().length() > 13) {
            this.barCode = barCodeUnos.trim().substring(0, 13);
        } else {
            this.barCode = barCodeUnos.trim();
        }
        insert = true;
        update = false;
        delete = false;
    }

    public String getBarCode() {
        return barCode;
    }

    public double getMpUkupno() {
        return mpUkupno;
    }

    public double getMpUkupnoSaPopustom() {
        return this.mpUkupnoSaPopustom;
    }

    public double getVpUkupno() {
        return vpUkupno;
    }

    public double getVpUkupnoSaPopustom() {
        return this.vpUkupnoSaPopustom;
    }

    /**
     * obrisan is separate from the delete flag: this setter moves the flags to insert, whatever
     * value it stores.
     */
    public void setObrisan(boolean obrisan) {
        this.obrisan = obrisan;
        insert = true;
        update = false;
        delete = false;
    }

    public boolean isObrisan() {
        return obrisan;
    }

    /**
     * Cuts to 22 characters like the constructor, but without trimming first, so leading spaces
     * count toward the limit.
     */
    public void setKratkiNaziv(String kratkiNaziv) {
        if (kratkiNaziv.length()  > 22) {
            this.kratkiNaziv = kratkiNaziv.substring(0, 22);
        } else {
            this.kratkiNaziv = kratkiNaziv;
        }
        insert = true;
        update = false;
        delete = false;
    }

    public String getKratkiNaziv() {
        return this.kratkiNaziv;
    }

    public void setTarifniBrojId(Long value) {
        this.tarifniBrojId = value;
        insert = true;
        update = false;
        delete = false;
    }

    public Long getTarifniBrojId() {
        return tarifniBrojId;
    }

    public double getMpPorez() {return mpPorez;}

    public double getVpPorez() {return vpPorez;}

    public void setAkciza(Double akciza) {
        this.akciza = akciza;
        insert = true;
        update = false;
        delete = false;
    }

    public Double getAkciza() {
        return akciza;
    }

    public void setProsjecnaNc(Double prosjecnaNc) {
        this.prosjecnaNc = prosjecnaNc;
        insert = true;
        update = false;
        delete = false;
    }

    public Double getProsjecnaNc() {
        return prosjecnaNc;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
        insert = true;
        update = false;
        delete = false;
    }

    public Integer getSort() {
        return sort;
    }

    public void setTezina(double tezina) {
        this.tezina = tezina;
        insert = true;
        update = false;
        delete = false;
    }

    public double getTezina() {
        return tezina;
    }

    public void setTradeCurrent(String tradeCurrent) {
        this.tradeCurrent = tradeCurrent;
        insert = true;
        update = false;
        delete = false;
    }

    public String getTradeCurrent() {
        return tradeCurrent;
    }

    public void setReturnsCurrent(String returnsCurrent) {
        this.returnsCurrent = returnsCurrent;
        insert = true;
        update = false;
        delete = false;
    }

    public String getReturnsCurrent() {
        return returnsCurrent;
    }

    public void setReturnsCurrentPercent(String returnsCurrentPercent) {
        this.returnsCurrentPercent = returnsCurrentPercent;
        insert = true;
        update = false;
        delete = false;
    }

    public String getReturnsCurrentPercent() {
        return returnsCurrentPercent;
    }

    public void setPlan(String plan) {
        this.plan = plan;
        insert = true;
        update = false;
        delete = false;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlanRealisedWithReturns(String planRealisedWithReturns) {
        this.planRealisedWithReturns = planRealisedWithReturns;
        insert = true;
        update = false;
        delete = false;
    }

    public String getPlanRealisedWithReturns() {
        return planRealisedWithReturns;
    }

    public void setReturnsPrevious(String returnsPrevious) {
        this.returnsPrevious = returnsPrevious;
        insert = true;
        update = false;
        delete = false;
    }

    public String getReturnsPrevious() {
        return returnsPrevious;
    }

    public void setReturnsPreviousPercent(String returnsPreviousPercent) {
        this.returnsPreviousPercent = returnsPreviousPercent;
        insert = true;
        update = false;
        delete = false;
    }

    public String getReturnsPreviousPercent() {
        return returnsPreviousPercent;
    }

    public void setDiscountFrom(String discountFrom) {
        this.discountFrom = discountFrom;
        insert = true;
        update = false;
        delete = false;
    }

    public String getDiscountFrom() {
        return discountFrom;
    }

    public void setDiscountTill(String discountTill) {
        this.discountTill = discountTill;
        insert = true;
        update = false;
        delete = false;
    }

    public String getDiscountTill() {
        return discountTill;
    }

    public void setBaseItemAmount(String baseItemAmount) {
        this.baseItemAmount = baseItemAmount;
        insert = true;
        update = false;
        delete = false;
    }

    public String getBaseItemAmount() {
        return baseItemAmount;
    }

    public boolean isInsert() {
        return insert;
    }

    /**
     * Changes this flag alone; update and delete keep their values.
     */
    public void setInsert(boolean insert) {
        this.insert = insert;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public long getStavkaId() {
        return stavkaId;
    }

    /**
     * Does not move the state flags.
     */
    public void setStavkaId(long stavkaId) {
        this.stavkaId = stavkaId;
    }

    public double getZalihaKodKupca() {
        return zalihaKodKupca;
    }

    /**
     * Applies the same delete rule as setKolicina, but checks the stored quantity: kolicina 0 with
     * customer stock 0 marks the line for delete, and anything else marks it for update.
     */
    public void setZalihaKodKupca(double zalihaKodKupca) {
        this.zalihaKodKupca = zalihaKodKupca;
        if (this.kolicina == 0 && zalihaKodKupca == 0) {
            insert = false;
            update = false;
            delete = true;
        } else {
            insert = false;
            update = true;
            delete = false;
        }
    }



    public String getBoja() {
        return boja;
    }

    public void setBoja(String boja) {
        this.boja = boja;
    }

    public Date getDatumIsteka() {
        return datumIsteka;
    }

    /**
     * Unlike most setters, a change of expiry date marks the line for update; the Date is stored
     * as given, not copied.
     */
    public void setDatumIsteka(Date value) {
        datumIsteka = value;
        insert = false;
        update = true;
        delete = false;
    }

    public Integer getBrojDanaIstekaOd() {
        return brojDanaIstekaOd;
    }

    /**
     * The day range values are stored with no check on their order or sign, and the line is marked
     * for insert.
     */
    public void setBrojDanaIstekaOd(Integer value) {
        brojDanaIstekaOd = value;
        insert = true;
        update = false;
        delete = false;
    }

    public Integer getBrojDanaIstekaDo() {
        return brojDanaIstekaDo;
    }

    public void setBrojDanaIstekaDo(Integer value) {
        brojDanaIstekaDo = value;
        insert = true;
        update = false;
        delete = false;
    }
}
