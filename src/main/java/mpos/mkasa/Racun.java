/*
 * Holds one bill's lines, payments, taxes and customers, and keeps four money totals (porez,
 * osnovica, zaPlatiti, ukupno) in step with the displayed lines. addArticle is the single path
 * that inserts or updates a line. For an update it subtracts the old line's amounts from the
 * totals, changes the line, then adds the new amounts back, so the totals track the lines unless a
 * setter overrides them. Both eraseBillItem overloads subtract a line's amounts, drop the line,
 * and hand a negated copy back to addArticle. The list fields start null, so resetRacun or the
 * list setters must run before any line is added, erased or weighed.
 */
package mpos.mkasa;

import java.util.LinkedList;

public class Racun
{
    /**
     * Sale-type codes. MP_RACUN is the only one this class reads: it selects the MP amounts in
     * addArticle and the erase methods, and resetRacun makes it the default.
     */
    public static final int MP_RACUN = 203;
    public static final int KO = 204;
    public static final int RM = 205;
    public static final int IRM = 206;
    public static final int ROK = 207;
    
    /**
     * Further type codes; none of them is referenced in this class.
     */
    public static final int FAKTURA = 200;
    public static final int NARUDZBA = 201;
    public static final int OTPIS = 202;
    
    /**
     * Status codes; nothing in this class reads them, and statusNarudzbe starts and resets to -1,
     * outside this range.
     */
    public static final int NARUDZBA_U_IZRADI = 100;
    public static final int NARUDZBA_URADJENA = 101;
    public static final int NARUDZBA_POTVRDJENA = 102;
    public static final int ROK_POTVRDJEN = 103;
    
    private String broj;
    private long racunId = 0;
    private String operaterIme;
    private String datumPotvrde;
    private String datum;
    private String vrijeme;
    /**
     * Lines shown on the bill, newest at the head because addArticle inserts with addFirst; the
     * totals below are built from this list.
     */
    private LinkedList<Artikal>    listaDisplayArtikala;
    /**
     * Only set, cleared and returned here; no method in this class fills it.
     */
    private LinkedList<Artikal>    listaSumiranihArtikala;
    private LinkedList<Placanje>   listaVrstePlacanja;
    private LinkedList<Porez>      listaPoreza;
    
    private int     statusNarudzbe = -1;
    private double porez=0;
    /**
     * Tax base, accumulated per line as the discounted amount minus its tax, e.g. a line of 12.50
     * with 2.50 tax adds 10.00.
     */
    private double osnovica=0;
    /**
     * Sum of the discounted line amounts (the ...UkupnoSaPopustom getters), while ukupno sums the
     * ...Ukupno getters; both are rounded to 2 places after each change.
     */
    private double zaPlatiti=0;
    private double ukupno=0;
    /**
     * ukupnoPlaceno and ostatak are only changed through their setters and by resetRacun; no line
     * operation touches them.
     */
    private double ukupnoPlaceno=0;
    private double ostatak=0;
    /**
     * Starts at 0, which is not MP_RACUN, so until resetRacun or setSaleType runs, line amounts
     * come from the VP getters.
     */
    private int saleType = 0;
    private Long    vozacId = null;
    /**
     * Both customers are created eagerly so resetRacun can reset them in place; setting either to
     * null makes the next resetRacun throw NullPointerException.
     */
    private Customer customer=new Customer();
    private Customer kupacIsporuke = new Customer();
    private boolean discount = false;
    private boolean duplikat = false;
    private boolean isporuka = true;
    private String  komentar;
    
    private boolean udaljenaLokacija = false;
    private String udaljenaLokacijaKomentar;


    public Racun() {
    }

    /**
     * Loads an existing bill's header and totals. The four lists stay null and saleType stays 0,
     * so lines cannot be handled until the lists are set; calling resetRacun to create them would
     * also zero the totals given here.
     */
    public Racun (long racunID, String racun, String operater, String datObrade, double p, double o, double u) {
        this.racunId      = racunID;
        this.broj         = racun;
        this.operaterIme  = operater;
        this.datumPotvrde = datObrade;
        this.porez        = p;
        this.osnovica     = o;
        this.zaPlatiti    = u;
    }
    

    /**
     * Set back to false by resetRacun; otherwise only changed through setStorno.
     */
    private boolean storno;

    /**
     * Returns the bill to an empty retail state: header strings become empty, totals and payment
     * index zero, saleType MP_RACUN, isporuka true, and both customer objects are reset in place.
     */
    public void resetRacun() {
        this.racunId     = 0;
        this.vozacId     = null;
        this.statusNarudzbe = -1;
        this.broj        = "";
        this.operaterIme = "";
        this.datumPotvrde = "";
        this.datum       = "";
        this.vrijeme     = "";
        this.komentar    = "";
        this.porez       = 0;
        this.osnovica    = 0;
        this.zaPlatiti   = 0;
        this.ukupno      = 0;
        this.ukupnoPlaceno = 0;
        this.ostatak     = 0;
        this.curentPayment       = 0;
        this.saleType    = MP_RACUN;
        this.duplikat    = false;
        this.discount    = false;
        this.isporuka    = true;

        this.udaljenaLokacija = false;
        this.udaljenaLokacijaKomentar = "";

        customer.resetCustomer();
        kupacIsporuke.resetCustomer();

        // Clearing keeps the same list instances, so references obtained earlier through a getter
        // see the emptied list. The catch only runs while the field is still null, as after either
        // constructor, and creates the list then.
        try {
            listaDisplayArtikala.clear();
        }
        catch (NullPointerException e) {
            listaDisplayArtikala = new LinkedList<>();
        }

        try {
            listaPoreza.clear();
        }
        catch (NullPointerException e) {
            listaPoreza = new LinkedList<>();
        }

        try {
            listaSumiranihArtikala.clear();
        }
        catch (NullPointerException e) {
            listaSumiranihArtikala = new LinkedList<>();
        }

        try {
            listaVrstePlacanja.clear();
        }
        catch (NullPointerException e) {
            listaVrstePlacanja = new LinkedList<>();
        }

        storno = false;

    }

    /**
     * Rounds in two steps: first to six decimals to absorb binary error in sums, then to n
     * decimals with Math.round. Example: round(1.2345678, 2) gives 1.234568, then 123.4568 rounds
     * to 123, so the result is 1.23. Math.round breaks ties toward positive infinity, so -0.125
     * becomes -0.12. The first step scales by a million into a long, so magnitudes above about
     * 9.2e12 saturate. An n of 0 or less leaves factor at 1 and rounds to a whole number.
     */
    public double round(double val, int n) {
        //Round to millionths
        val = (double) Math.round(val * 1000000) / 1000000;

        long factor = 1;

        // Builds 10^n by repeated multiplication; a long holds it exactly up to n = 18.
        for(int i = 0; i < n; i++) {
          factor *= 10;
        }

        // round half up to n decimal places
        val = (double) Math.round(val * (double) factor) / (double) factor;

        return val;
    }

    /**
     * Adds a line or changes an existing one, keeping the totals in step. checkAlreadyAdded looks
     * up a line with the same sifra, and cumUpdate adds the passed value to the old one instead of
     * replacing it. firstPosition moves an updated line to the head. discUpdate changes only the
     * discount and priceUpdate only zalihaKodKupca; with neither set, quantity and discount are
     * taken. expiryUpdate copies the expiry date on its own and does not select a branch.
     */
    public void addArticle(Artikal artikal, boolean checkAlreadyAdded, boolean cumUpdate, boolean firstPosition, boolean priceUpdate, boolean discUpdate, boolean expiryUpdate) throws Exception
    {
        try {

            // Lines marked obrisan are never added or merged.
            if (artikal.isObrisan()) return;

            if (checkAlreadyAdded) {

                boolean found = false;

                // Matches on sifra with equals, so only the first line with that code is updated
                // before the loop stops; getSifra must not return null for listed lines.
                for (int cntr = 0; cntr < listaDisplayArtikala.size(); cntr++) {

                    Artikal tmp = listaDisplayArtikala.get(cntr);

                    if (tmp.getSifra().equals(artikal.getSifra())) {

                        // The old line's amounts come off the totals before the change, and the
                        // new ones go back on afterwards, so each total moves by the line's
                        // difference; skipping the subtraction would count the line twice.
                        if (saleType == MP_RACUN) {
                            zaPlatiti -= tmp.getMpUkupnoSaPopustom();
                            ukupno -= tmp.getMpUkupno();
                            osnovica -= tmp.getMpUkupnoSaPopustom() - tmp.getMpPorez();
                            porez -= tmp.getMpPorez();

                            if (expiryUpdate) {
                                tmp.setDatumIsteka(artikal.getDatumIsteka());
                            }

                            if (discUpdate) {

                                // With cumUpdate the discounts add, e.g. 5 on the line plus 3
                                // passed gives 8; without it, the passed 3 replaces the 5.
                                if (cumUpdate) {
                                    tmp.setPopust(round(artikal.getPopust()+tmp.getPopust(), 2));
                                }
                                else {
                                    tmp.setPopust(round(artikal.getPopust(), 2));
                                }

                            }
                            else if (priceUpdate) {

                                if (cumUpdate) {
                                    tmp.setZalihaKodKupca(round(artikal.getZalihaKodKupca() + tmp.getZalihaKodKupca(), 3));
                                }
                                else {
                                    tmp.setZalihaKodKupca(round(artikal.getZalihaKodKupca(), 3));
                                }
                            }
                            else {
                                // In this branch the discount is replaced even with cumUpdate;
                                // only the quantity accumulates, e.g. 2 on the line plus 1.5
                                // passed gives 3.5.
                                if (cumUpdate) {
                                    tmp.setPopust(round(artikal.getPopust(), 2));
                                    tmp.setKolicina(round(artikal.getKolicina() + tmp.getKolicina(),3));
                                }
                                else  {
                                    tmp.setPopust(round(artikal.getPopust(), 2));
                                    tmp.setKolicina(round(artikal.getKolicina(),3));
                                }
                            }

                            // Totals are rounded to two places only after the new amounts are
                            // added, so the intermediate subtraction is not rounded separately.
                            zaPlatiti += tmp.getMpUkupnoSaPopustom();
                            ukupno += tmp.getMpUkupno();
                            osnovica += tmp.getMpUkupnoSaPopustom() - tmp.getMpPorez();
                            porez += tmp.getMpPorez();
                            zaPlatiti = round(zaPlatiti, 2);
                            ukupno = round(ukupno, 2);
                            osnovica = round(osnovica, 2);
                            porez = round(porez, 2);
                        }
                        else {
                            // Same steps as the MP branch but with the VP amounts, used for every
                            // saleType other than MP_RACUN.
                            zaPlatiti -= tmp.getVpUkupnoSaPopustom();
                            ukupno -= tmp.getVpUkupno();
                            osnovica -= tmp.getVpUkupnoSaPopustom() - tmp.getVpPorez();
                            porez -= tmp.getVpPorez();

                            if (expiryUpdate) {
                                tmp.setDatumIsteka(artikal.getDatumIsteka());
                            }

                            if (discUpdate) {

                                if (cumUpdate) {
                                    tmp.setPopust(round(artikal.getPopust()+tmp.getPopust(), 2));
                                }
                                else {
                                    tmp.setPopust(round(artikal.getPopust(), 2));
                                }

                            }
                            else if (priceUpdate) {

                                if (cumUpdate) {
                                    tmp.setZalihaKodKupca(round(artikal.getZalihaKodKupca() + tmp.getZalihaKodKupca(), 3));
                                }
                                else {
                                    tmp.setZalihaKodKupca(round(artikal.getZalihaKodKupca(), 3));
                                }
                            }
                            else {
                                if (cumUpdate) {
                                    tmp.setPopust(round(artikal.getPopust(), 2));
                                    tmp.setKolicina(round(artikal.getKolicina() + tmp.getKolicina(),3));
                                }
                                else  {
                                    tmp.setPopust(round(artikal.getPopust(), 2));
                                    tmp.setKolicina(round(artikal.getKolicina(),3));
                                }
                            }

                            zaPlatiti += tmp.getVpUkupnoSaPopustom();
                            ukupno += tmp.getVpUkupno();
                            osnovica += tmp.getVpUkupnoSaPopustom() - tmp.getVpPorez();
                            porez += tmp.getVpPorez();
                            zaPlatiti = round(zaPlatiti, 2);
                            ukupno = round(ukupno, 2);
                            osnovica = round(osnovica, 2);
                            porez = round(porez, 2);
                        }

                        // Removing by index and breaking right away keeps the loop from reading
                        // the shifted list.
                        if (firstPosition) {
                            listaDisplayArtikala.remove(cntr);
                            listaDisplayArtikala.addFirst(tmp);
                        }
                        found = true;
                        break;
                    }
                }

                //stavi na prvo mjesto
                if (!found && (artikal.getKolicina() != 0 && !priceUpdate && !discUpdate && !expiryUpdate || artikal.getZalihaKodKupca() != 0 || artikal.getBaseItemAmount().length() > 0)) {

                    // The guard above groups as (kolicina != 0 and no update flag) or
                    // zalihaKodKupca != 0, or a base line (base amount set, quantity 0). An update
                    // flag for a code that is not on the bill is dropped unless zalihaKodKupca is
                    // nonzero; a price update then inserts the line with quantity 0.
                    if (priceUpdate) {
                        artikal.setKolicina(0);
                    }

                    // The passed object itself is stored and flagged as a fresh insert, so the
                    // caller's later changes to it alter the line without moving the totals.
                    listaDisplayArtikala.addFirst(artikal);
                    artikal.setInsert(true);
                    artikal.setUpdate(false);
                    artikal.setDelete(false);

                            if (saleType == MP_RACUN) {
                                zaPlatiti += artikal.getMpUkupnoSaPopustom();
                                ukupno += artikal.getMpUkupno();
                                osnovica += artikal.getMpUkupnoSaPopustom() - artikal.getMpPorez();
                                porez += artikal.getMpPorez();
                                zaPlatiti = round(zaPlatiti, 2);
                                ukupno = round(ukupno, 2);
                                osnovica = round(osnovica, 2);
                                porez = round(porez, 2);}
                            else {
                                zaPlatiti += artikal.getVpUkupnoSaPopustom();
                                ukupno += artikal.getVpUkupno();
                                osnovica += artikal.getVpUkupnoSaPopustom() - artikal.getVpPorez();
                                porez += artikal.getVpPorez();
                                zaPlatiti = round(zaPlatiti, 2);
                                ukupno = round(ukupno, 2);
                                osnovica = round(osnovica, 2);
                                porez = round(porez, 2);
                        }
                }

            }
            else if (artikal.getKolicina() != 0 || artikal.getZalihaKodKupca() != 0) {
                    // Without checkAlreadyAdded no lookup happens, so a second line with the same
                    // sifra can appear. The line is added when its quantity or zalihaKodKupca is
                    // nonzero, whatever the update flags say.
                    listaDisplayArtikala.addFirst(artikal);
                    artikal.setInsert(true);
                    artikal.setUpdate(false);
                    artikal.setDelete(false);
                    if (saleType == MP_RACUN) {
                        zaPlatiti += artikal.getMpUkupnoSaPopustom();
                        ukupno += artikal.getMpUkupno();
                        osnovica += artikal.getMpUkupnoSaPopustom() - artikal.getMpPorez();
                        porez += artikal.getMpPorez();
                        zaPlatiti = round(zaPlatiti, 2);
                        ukupno = round(ukupno, 2);
                        osnovica = round(osnovica, 2);
                        porez = round(porez, 2);
                    }
                    else {
                        zaPlatiti += artikal.getVpUkupnoSaPopustom();
                        ukupno += artikal.getVpUkupno();
                        osnovica += artikal.getVpUkupnoSaPopustom() - artikal.getVpPorez();
                        porez += artikal.getVpPorez();
                        zaPlatiti = round(zaPlatiti, 2);
                        ukupno = round(ukupno, 2);
                        osnovica = round(osnovica, 2);
                        porez = round(porez, 2);
                    }
            }
        } catch(Exception e){
            // Rethrows the caught exception unchanged, so callers get the original type and stack
            // trace.
            throw e;
        }
    }
    


    /**
     * Subtracts the amounts of the line at position idx from the totals and removes that line. It
     * then passes a copy with negated quantity and obrisan set to addArticle, with lookup and
     * cumulative update on. An idx outside the list makes LinkedList.get throw
     * IndexOutOfBoundsException before any total changes.
     */
    public void eraseBillItem(int idx)  throws Exception {
        try {

            Artikal artikal= listaDisplayArtikala.get(idx);

            Artikal art = new Artikal(artikal);

            art.setKolicina(-art.getKolicina());

            if (saleType == MP_RACUN) {
                zaPlatiti -= artikal.getMpUkupnoSaPopustom();
                ukupno -= artikal.getMpUkupno();
                osnovica -= artikal.getMpUkupnoSaPopustom() - artikal.getMpPorez();
                porez -= artikal.getMpPorez();
                zaPlatiti = round(zaPlatiti, 2);
                ukupno = round(ukupno, 2);
                osnovica = round(osnovica, 2);
                porez = round(porez, 2);}
            else {
                zaPlatiti -= artikal.getVpUkupnoSaPopustom();
                ukupno -= artikal.getVpUkupno();
                osnovica -= artikal.getVpUkupnoSaPopustom() - artikal.getVpPorez();
                porez -= artikal.getVpPorez();
                zaPlatiti = round(zaPlatiti, 2);
                ukupno = round(ukupno, 2);
                osnovica = round(osnovica, 2);
                porez = round(porez, 2);
            }

            // Removal is by position, so a second line with the same sifra further down stays in
            // the list.
            listaDisplayArtikala.remove(idx);

            art.setObrisan(true);

            addArticle(art, true, true, false, false, false, false);

        } catch(Exception e){
            throw e;
        }
    }

 /**
  * Finds the first line whose sifra equals the passed article's and removes it; nothing changes
  * when no line matches. The totals are reduced by the passed object's amounts, not those of the
  * listed line, so the caller must pass an article whose quantity, price and discount match that
  * line.
  */
 public void eraseBillItem(Artikal artikal)  throws Exception {
        try {

            for (int i =0; i < listaDisplayArtikala.size(); i++) {

                Artikal tmp = listaDisplayArtikala.get(i);

                if (tmp.getSifra().equals(artikal.getSifra())) {

                    Artikal art = new Artikal(artikal);

                    art.setKolicina(-art.getKolicina());

                    if (saleType == MP_RACUN) {
                        zaPlatiti -= artikal.getMpUkupnoSaPopustom();
                        ukupno -= artikal.getMpUkupno();
                        osnovica -= artikal.getMpUkupnoSaPopustom() - artikal.getMpPorez();
                        porez -= artikal.getMpPorez();
                        zaPlatiti = round(zaPlatiti, 2);
                        ukupno = round(ukupno, 2);
                        osnovica = round(osnovica, 2);
                        porez = round(porez, 2);}
                    else {
                        zaPlatiti -= artikal.getVpUkupnoSaPopustom();
                        ukupno -= artikal.getVpUkupno();
                        osnovica -= artikal.getVpUkupnoSaPopustom() - artikal.getVpPorez();
                        porez -= artikal.getVpPorez();
                        zaPlatiti = round(zaPlatiti, 2);
                        ukupno = round(ukupno, 2);
                        osnovica = round(osnovica, 2);
                        porez = round(porez, 2);
                    }

                    listaDisplayArtikala.remove(i);

                    art.setObrisan(true);

                    addArticle(art, true, true, false, false, false, false);

                    // Stops after the first match so the loop does not continue over the shifted
                    // list.
                    break;

                }
            }

        } catch(Exception e){
            throw e;
        }
    }
 
    
    /**
     * Sums tezina times kolicina over the displayed lines and rounds to three decimals, e.g. 0.5 ×
     * 3 plus 0.25 × 2 gives 2.0. An empty list gives 0.0, and a null list throws.
     */
    public double getUkupnaTezina() {
        double tmpTezina = 0D;
        
        for (int i = 0; i< listaDisplayArtikala.size(); i++) {
            
            Artikal tmpArtikal = listaDisplayArtikala.get(i);
            
            tmpTezina += tmpArtikal.getTezina() * tmpArtikal.getKolicina();
        }
        
        return round(tmpTezina, 3);
    }

    /* ---------------    getters and setters   -------------------*/

    public void setBroj(String broj) {
        this.broj = broj;
    }

    public String getBroj() {
        return broj;
    }

    /**
     * Unlike setZaPlatiti and setUkupno, this setter and setOsnovica store the value unrounded.
     */
    public void setPorez(double porez) {
        this.porez = porez;
    }

    public double getPorez() {
        return porez;
    }

    public void setOsnovica(double osnovica) {
        this.osnovica = osnovica;
    }

    public double getOsnovica() {
        return osnovica;
    }

    /**
     * Rounds to two decimals, e.g. 12.3449 is stored as 12.34.
     */
    public void setZaPlatiti(double zaPlatiti) {
        this.zaPlatiti = round(zaPlatiti,2);
    }

    public double getZaPlatiti() {
        return zaPlatiti;
    }

    public void setRacunId(long racun_id) {
        this.racunId = racun_id;
    }

    public long getRacunId() {
        return racunId;
    }

    public void setOperaterIme(String operaterIme) {
        this.operaterIme = operaterIme;
    }

    public String getOperaterIme() {
        return operaterIme;
    }

    public void setDatumPotvrde(String datumPotvrde) {
        this.datumPotvrde = datumPotvrde;
    }

    public String getDatumPotvrde() {
        return datumPotvrde;
    }

    public void setDatum(String datum) {
        this.datum = datum;
    }

    public String getDatum() {
        return datum;
    }

    public void setVrijeme(String vrijeme) {
        this.vrijeme = vrijeme;
    }

    public String getVrijeme() {
        return vrijeme;
    }

    /**
     * Replaces the list without recomputing the totals, so the caller must keep porez, osnovica,
     * zaPlatiti and ukupno consistent with the new lines.
     */
    public void setListaDisplayArtikala(LinkedList<Artikal> listaDisplayArtikala) {
        this.listaDisplayArtikala = listaDisplayArtikala;
    }

    /**
     * Returns the live list; adding or removing through it bypasses addArticle and leaves the
     * totals unchanged.
     */
    public LinkedList<Artikal> getListaDisplayArtikala() {
        return listaDisplayArtikala;
    }

    public void setListaSumiranihArtikala(LinkedList<Artikal> listaSumiranihArtikala) {
        this.listaSumiranihArtikala = listaSumiranihArtikala;
    }

    public LinkedList<Artikal> getListaSumiranihArtikala() {
        return listaSumiranihArtikala;
    }

    public void setListaVrstePlacanja(LinkedList<Placanje> listaVrstePlacanja) {
        this.listaVrstePlacanja = listaVrstePlacanja;
    }

    public LinkedList<Placanje> getListaVrstePlacanja() {
        return listaVrstePlacanja;
    }

    public void setListaPoreza(LinkedList<Porez> listaPoreza) {
        this.listaPoreza = listaPoreza;
    }

    public LinkedList<Porez> getListaPoreza() {
        return listaPoreza;
    }


    /**
     * Rounds to two decimals, as setZaPlatiti does.
     */
    public void setUkupno(double ukupno) {
        this.ukupno = round(ukupno, 2);
    }

    public double getUkupno() {
        return ukupno;
    }

     public void setUkupnoPlaceno(double ukupnoPlaceno) {
        this.ukupnoPlaceno = ukupnoPlaceno;
    }

    public double getUkupnoPlaceno() {
        return ukupnoPlaceno;
    }

     public void setOstatak(double ostatak) {
        this.ostatak = ostatak;
    }

    public double getOstatak() {
        return ostatak;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Customer getCustomer() {
        return customer;
    }

    
    /**
     * Changing this after lines exist does not recompute the totals; later updates would subtract
     * the other price set's amounts from totals built with the first.
     */
    public void setSaleType(int saleType) {
        this.saleType = saleType;
    }

    public int getSaleType() {
        return saleType;
    }
    /**
     * Stored for callers only; resetRacun sets it back to 0.
     */
    private int curentPayment = 0;

    public void setCurentPayment(int currentPayment) {
        this.curentPayment = currentPayment;
    }

    public int getCurentPayment() {
        return curentPayment;
    }
    
    public void setStorno(boolean storno) {
        this.storno = storno;
    }

    public boolean isStorno() {
        return storno;
    }

    public void setDuplikat(boolean duplikat) {
        this.duplikat = duplikat;
    }

    public boolean isDuplikat() {
        return duplikat;
    }

    public void setDiscount(boolean discount) {
        this.discount = discount;
    }

    public boolean isDiscount() {
        return discount;
    }

    /**
     * Keeps at most the first 220 characters, e.g. a 250-character text is cut to 220; null is
     * stored as null.
     */
    public void setKomentar(String komentar) {
        
        if (komentar != null && komentar.length() > 220) {
            
            this.komentar = komentar.substring(0, 220);
        }
        else {
            this.komentar = komentar;
        }
    }

    public String getKomentar() {
        return komentar;
    }

    /**
     * null is accepted and is the value resetRacun restores.
     */
    public void setVozacId(Long vozacId) {
        this.vozacId = vozacId;
    }

    public Long getVozacId() {
        return vozacId;
    }

    /**
     * -1 after the default construction and after resetRacun; none of the status constants is
     * negative.
     */
    public int getStatusNarudzbe() {
        return statusNarudzbe;
    }

    public void setStatusNarudzbe(int statusNarudzbe) {
        this.statusNarudzbe = statusNarudzbe;
    }

    public boolean isIsporuka() {
        return isporuka;
    }

    public void setIsporuka(boolean isporuka) {
        this.isporuka = isporuka;
    }

    public Customer getKupacIsporuke() {
        return kupacIsporuke;
    }

    public void setKupacIsporuke(Customer customerInfo) {
        this.kupacIsporuke = customerInfo;
    }

    public String getUdaljenaLokacijaKomentar() {
        return udaljenaLokacijaKomentar;
    }

    public void setUdaljenaLokacijaKomentar(String udaljenaLokacijaKomentar) {
        this.udaljenaLokacijaKomentar = udaljenaLokacijaKomentar;
    }

    public boolean isUdaljenaLokacija() {
        return udaljenaLokacija;
    }

    /**
     * resetRacun sets this back to false and the matching comment to an empty string.
     */
    public void setUdaljenaLokacija(boolean udaljenaLokacija) {
        this.udaljenaLokacija = udaljenaLokacija;
    }

    
}
