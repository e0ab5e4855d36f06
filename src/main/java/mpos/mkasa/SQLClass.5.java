package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * 
 * Klasa za pozive SQLite baze podataka m-POS aplikacije
 * 
 */
@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class SQLClass {
    
    private GlobalApplication    globalApplication;
    private GlobalVariable        globalVariable;
    
    // datum u formatu YYMMDD
    private String                strYYMMDD;

    /**
     * 
     * Tekuci kupac za trenutni nalog
     * 
     * @param kupac
     * @param firma
     * @return Customer
     * @throws SQLException
     * @throws Exception
     */
    public Customer checkCustomer(Customer kupac, long firma) throws SQLException, Exception {
        
        int             rokplacanja;
        Cursor             cursor = null;
        StringBuilder     query = new StringBuilder();
        
        // default rok placanja
        rokplacanja = globalVariable.getDefaultPaymentPeriod();
        
        try {
            
            query.append("select a.id, a.nadredjeni, a.sifra, a.naziv, a.maticnibroj, a.poreskibroj, ");
            // ifnull gives the default payment period when there is no contract row or its value
            // is null.
            query.append("       ifnull(b.rokplacanja, '" + rokplacanja + "') ROKPLACANJA, ");
            
            // postavlja podatak o blokiranosti kartice
            if (globalVariable.isCustomerBlock() == true) {
                query.append("       ifnull(a.blokiran, 'N') BLOKIRAN, ");
            } else {
                // With blocking disabled, every customer reads as not blocked, whatever is stored.
                query.append("       'N' BLOKIRAN, ");
            }
            
            query.append("       a.adresa, a.mjesto from   su_subjekti a ");
            query.append("left outer join ro_ugovorikupaca b ");
            query.append("on a.id = b.kupac ");
            // The firma argument is matched against su_subjekti.id.
            query.append("where  a.id = ?");
            
            // parametri
            cursor = globalApplication.getDb().rawQuery(query.toString(),
                    new String[] { String.valueOf(firma) });
            
            // Exactly one row is required. If the left join matches several contracts, the count
            // is above 1 and the customer is reset rather than filled.
            if (cursor.getCount() == 1) {
                
                cursor.moveToFirst();
                
                kupac.setId(cursor.getLong(cursor.getColumnIndex("ID")));
                kupac.setIdNadredjeni(cursor.getLong(cursor.getColumnIndex("NADREDJENI")));
                kupac.setCode(cursor.getString(cursor.getColumnIndex("SIFRA")));
                kupac.setName(cursor.getString(cursor.getColumnIndex("NAZIV")));
                kupac.setIdNumber(cursor.getString(cursor.getColumnIndex("MATICNIBROJ")));
                kupac.setPaymentPeriod(cursor.getString(cursor.getColumnIndex("ROKPLACANJA")));
                kupac.setDutyNumber(cursor.getString(cursor.getColumnIndex("PORESKIBROJ")));
                kupac.setAddress(cursor.getString(cursor.getColumnIndex("ADRESA")));
                kupac.setTown(cursor.getString(cursor.getColumnIndex("MJESTO")));
                kupac.setBlocked(cursor.getString(cursor.getColumnIndex("BLOKIRAN")));
                
                kupac.setValid(true);
                
                // ograničenje za kupca
                if (globalVariable.isCustomerLimit() == true) {
                    setCustomerOrderLimit(kupac);
                }
                
            } else {
                kupac.resetCustomer();
            }
            
            cursor.close();
            
        } catch (SQLException e) {
            if (cursor != null) {
                cursor.close();
            }
            
            // The customer is reset before rethrowing, so the caller never sees partially filled
            // data.
            kupac.resetCustomer();
            globalVariable.logException("SQLClass.checkCustomer() [1]", e);
            throw e;
        } catch (Exception e) {
            // An empty cursor in this branch means not found: the customer is reset without
            // logging or rethrowing.
            if (cursor != null && cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                
                kupac.resetCustomer();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                globalVariable.logException("SQLClass.checkCustomer() [2]", e);
                throw e;
            }
        }
        
        return kupac;
        
    }

    /**
     * 
     * Sekvenca za broj racuna
     * 
     * @param lokal
     * @return    broj sekvence
     * @throws SQLException
     * @throws Exception
     */
    public long kreiranjeSekvenceOID(boolean lokal) throws SQLException, Exception {
        
        long          sekvenca;
        Cursor          cursor = null;
        
        // datum u formatu YYMMDD
        this.timeAndDate();
        
        // When lokal is false, nothing is read and 1 is returned.
        sekvenca = 1;
        
        if (lokal == true) {
            
            try {
                
                // sekvenca za lokalu bazu
                globalApplication.getDb().execSQL("update ro_sekvenca_lokal " + "set    sekvenca = sekvenca + 1 " + "where  date(datum) = date('now') and "
                                         + "   id_kase = " + globalVariable.getId());
                
                // dohvat broja sekvence        
                cursor = globalApplication.getDb().rawQuery("select sekvenca SEKVENCA " + "from   ro_sekvenca_lokal " + "where  date(datum) = date('now') and "
                                                 + "   id_kase = " + globalVariable.getId(), null);
                
                // If today has no row for this register, the cursor is empty, the read below
                // throws, and the generic Exception branch creates today's row.
                cursor.moveToFirst();
                
                sekvenca = cursor.getLong(cursor.getColumnIndex("SEKVENCA"));
                
                cursor.close();
                
            } catch (SQLException e) {
                
                // dodati sekvencu za kasu
                if (e.getMessage().contains("no such table") == true) {
                    // A missing table gives 0, which still goes through the composition below. Any
                    // other SQLException leaves the counter at 1.
                    sekvenca = 0;
                }
            
            } catch (Exception e) {
                
                // dodati sekvencu za kasu
                if (cursor != null && cursor.getCount() == 0) {
                    
                    if (cursor != null) {
                        cursor.close();
                    }
                    
                    try {
                        
                        long            oid;
                        
                        // kreiranje idOID
                        oid = Long.parseLong(globalVariable.getId() + strYYMMDD + "00001");
                        
                        // insert za lokalnu bazu
                        globalApplication.getDb().execSQL("insert into ro_sekvenca_lokal (" + "id, "
                                                 + "datum, " + "sekvenca, " + "id_kase) "
                                                 + "values (" + oid + ", "
                                                 + "date('now'), " + "2, " + globalVariable.getId() + ")");
                        
                        // The first call of the day stores 2 and returns 2, so the next call's
                        // increment gives 3.
                        sekvenca = 2;
                        
                    } catch (SQLException ee) {
                        
                        globalVariable.logException("SQLClass.kreiranjeSekvenceOID() [1]", ee);
                        throw ee;
                        
                    } catch (Exception ee) {
                        
                        globalVariable.logException("SQLClass.kreiranjeSekvenceOID() [2]", ee);
                        throw ee;
                        
                    }
                    
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    globalVariable.logException("SQLClass.kreiranjeSekvenceOID() [3]", e);
                    throw e;
                }
            }
            
            try {
                // The returned number is the register id, the YYMMDD date and the formatted
                // counter concatenated and parsed. With a 5-digit counter, the register id can
                // have at most 8 digits before the value no longer fits in a long.
                sekvenca = Long.parseLong(globalVariable.getId() + strYYMMDD + globalVariable.getFormat5Number().format(sekvenca));
            } catch (NumberFormatException e) {
                
                globalVariable.logException("SQLClass.kreiranjeSekvenceOID() [4]", e);
                
                // 0 is the failure value returned when the digits do not parse.
                sekvenca = 0;
                
            }
            
        }
        
        return sekvenca;
        
    }
    
    /**
     * 
     * Artikal za unos stavke racuna poziva metodu selektStavkiRacuna(String, Racun)
     * 
     * @param id
     * @return Artikl
     * @throws SQLException
     * @throws Exception
     */
    protected Artikal selektStavkiRacuna(long id, Racun racun) throws SQLException, ArticleException, Exception {
        
        SQLiteDatabase    db = globalApplication.getDb();
        Cursor               cursor;
        Artikal            artikal;
        
        artikal = null;
        
        cursor = db.rawQuery("select sifra " + "from   ro_artikli "
                             + "where  id = " + id + " ", null);
        
        // The id is turned into its article code and passed to the code-based overload. Null is
        // returned when no single row matches.
        if (cursor.getCount() == 1) {
            
            cursor.moveToFirst();
            
            artikal = this.selektStavkiRacuna(cursor.getString(cursor.getColumnIndex("SIFRA")), racun);
            
        }
        
        cursor.close();
        
        return artikal;
    }

}
