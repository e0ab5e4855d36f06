/*
 * Fills the shared GlobalVariable object with settings from two sources. The first is a plain-text
 * key=value file whose path GlobalVariable already holds. The second is the key/value rows that
 * the SQL class returns from getSetupLines. loadSetumXml reads the file line by line, using
 * isSetupLine to pick out four keys and getValue to take the text after the first '='.
 * loadDatabaseSetupData walks the database rows through one long chain of key comparisons: it
 * turns "da"-style flags into booleans, parses numbers into ints with fallback defaults, and hands
 * comma- or semicolon-separated lists to five decoder methods. The two loaders share the loadError
 * flag and message, which only a rejected print port sets and only the file loop checks, so a
 * database load that fails on the port makes a later file load throw.
 */
package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.SQLException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/** Zadatak ove klase je da ucita podatke iz setup zapisa u GlobalVariable
 * instancu. Postoji iz razloga lakseg pristupanja kroz celu aplikaciju. Pored
 * setup zapisa, vrsi se i ocitavanje parametara iz setup tabele baze. */
@SuppressLint("DefaultLocale")
public class LoadSetupXml {

  /**
   * Target of every setter below; it is fetched once in the constructor, so both loaders write
   * into the GlobalVariable the application returned at construction time.
   */
  private GlobalVariable globalVariable;
  private GlobalApplication globalApplication;
  /**
   * Kept as a field so the finally block in loadSetumXml can close it whether the read loop
   * returns normally or throws; closing it also releases the file that bufferedReader reads
   * through.
   */
  private FileReader fileReader;
  private BufferedReader bufferedReader;
  /**
   * Set only by the print branch of loadDatabaseSetupData and never cleared in this class, so once
   * it is true every later loadSetumXml call processes its first line and then throws
   * IllegalArgumentException.
   */
  private boolean loadError = false;
  /**
   * Accumulates one newline-terminated message per rejected print port, so two failed loads give
   * two lines in the thrown exception's text.
   */
  private String loadErrorMessage = "";

  public LoadSetupXml(GlobalApplication globalApp) {
    globalApplication = globalApp;
    globalVariable = globalApplication.getGlobalVariable();
  }
  
  /**
   * Procedura ucitava parametre iz setup zapisa.
   * 
   * @throws FileNotFoundException
   *           Problemi sa citanjem fajla
   * @throws IOException
   *           Javljaju se I/O exceptions
   * @throws Exception
   *           Javljaju se opsti gresaka
   */
  public void loadSetumXml() throws FileNotFoundException, IOException, Exception,
      IllegalArgumentException {
    try {
      // An empty path is rejected before any file is opened, with the text of R.string.error30 as
      // the IOException message.
      if (globalVariable.getSetupFilePath().length() <= 0) {
        throw new IOException(globalApplication.getResources().getString(R.string.error30));
      } else {
        fileReader = new FileReader(globalVariable.getSetupFilePath());
        bufferedReader = new BufferedReader(fileReader);
        // The loop ends only at end of file, through the return, or by an exception; the return
        // still runs the finally block, so the reader is closed in every case.
        for (;;) {
          String line = bufferedReader.readLine();
          if (line == null) {
            return;
          } else {
            // Only id, mobile_ip, lokal_dsn and sync_password are read from the file; other keys,
            // comment lines and lines without a value are skipped.
            if (isSetupLine(line, "id")) {
              // Keys match without regard to case or surrounding spaces, so "ID = 7" stores "7";
              // if the file repeats a key, the later line overwrites the earlier value.
              globalVariable.setId(getValue(true, "id", line));
            } else if (isSetupLine(line, "mobile_ip")) {
              globalVariable.setMobileIp(getValue(true, "mobile_ip", line));
            } else if (isSetupLine(line, "lokal_dsn")) {
              globalVariable.setLocalDNS(getValue(true, "lokal_dsn", line));
            } else if (isSetupLine(line, "sync_password")) {
              globalVariable.setSyncPassword(getValue(true, "sync_password", line));
            }
          }
          // Checked after every line, including lines that set nothing, so a pending print-port
          // error surfaces on the first line read; an empty file returns before this check and
          // does not throw.
          if (loadError) {
            throw new IllegalArgumentException(loadErrorMessage);
          }
        }
      }
    } catch (FileNotFoundException e) {
      throw e;
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw e;
    } finally {
      // Nulling the field after closing keeps a later call that fails on an empty path from
      // closing this same reader a second time.
      if (fileReader != null) {
        fileReader.close();
        fileReader = null;
      }
    }
  }

  /**
   * Procedura ucitava parametre dobijene iz Setup tabele
   * 
   * @throws SQLException
   *           Problemi sa pristupom bazi
   * @throws Exception
   *           Javljaju se opsti gresaka
   */
  public void loadDatabaseSetupData () throws SQLException, Exception {
    try {
      // Each row is read as {key, value}; a null result leaves every setting as it was, and an
      // empty array does the same.
      String[][] temp = globalApplication.getSqlClass().getSetupLines();
      if (temp != null) {
        for (int i = 0; i < temp.length; i++) {
          // Null values are replaced with "" so the comparisons and toLowerCase calls below never
          // see null; an empty value therefore turns "da" flags false, leaves ispiszaglavlja true
          // and sends numeric keys to their defaults.
          temp[i][1] = (temp[i][1] == null ? "" : temp[i][1]);
          // Keys here match exactly and case-sensitively, unlike the file keys. An unknown key is
          // ignored, and rows are handled in array order, so for a repeated scalar key the last
          // row wins.
          if (temp[i][0].equals("firma")) {
            globalVariable.setCompanyName(temp[i][1]);
          } else if (temp[i][0].equals("adresa")) {
            globalVariable.setFirmAddress(temp[i][1]);
          } else if (temp[i][0].equals("ducan")) {
            globalVariable.setStore(temp[i][1]);
          } else if (temp[i][0].equals("pdvbroj")) {
            globalVariable.setIdBr(temp[i][1]);
          } else if (temp[i][0].equals("server_ip")) {
            globalVariable.setServerIP(temp[i][1]);
          } else if (temp[i][0].equals("server_username")) {
            globalVariable.setServerUsername(temp[i][1]);
          } else if (temp[i][0].equals("server_password")) {
            globalVariable.setServerPassword(temp[i][1]);
          } else if (temp[i][0].equals("rezimrada")) {
            // Only "lokal", in any letter case, selects local work; any other text, including an
            // empty value, sets server mode.
            if (temp[i][1].toLowerCase().equals("lokal")) {
              globalVariable.setWorkOnServer(false);
            } else {
              globalVariable.setWorkOnServer(true);
            }
          } else if (temp[i][0].equals("orgvel")) {
            globalVariable.setOrganizationNumberWholesale(temp[i][1]);
          } else if (temp[i][0].equals("orgmal")) {
            globalVariable.setOrganizationNumberRetail(temp[i][1]);
          } else if (temp[i][0].equals("orgzal")) {
            globalVariable.setOrganizationNumberStorage(temp[i][1]);
          } else if (temp[i][0].equals("orgrm")) {
            globalVariable.setRMOrganizationCode(temp[i][1]);
          } else if (temp[i][0].equals("dokvel")) {
            globalVariable.setDocumentsWholesale(temp[i][1]);
          } else if (temp[i][0].equals("dokmal")) {
            globalVariable.setDocumentsRetail(temp[i][1]);
          } else if (temp[i][0].equals("doknar")) {
            globalVariable.setDocumentsOrder(temp[i][1]);
          } else if (temp[i][0].equals("dokko")) {
            globalVariable.setDocumentsKO(temp[i][1]);
          } else if (temp[i][0].equals("dokstovel")) {
            globalVariable.setDocumentsWholesaleCorection(temp[i][1]);
          } else if (temp[i][0].equals("dokrm")) {
            globalVariable.setRMDocumentCode(temp[i][1]);
          } else if (temp[i][0].equals("dokirm")) {
            globalVariable.setIRMDocumentCode(temp[i][1]);
          } else if (temp[i][0].equals("dokrok")) {
            globalVariable.setDocumentsDeadline(temp[i][1]);
          } else if (temp[i][0].equals("maloprodaja")) {
            // Every yes/no flag from here on follows the same rule unless noted: "da", compared
            // after lowercasing, gives true and anything else gives false, e.g. "DA" is true and
            // "yes" is false.
            if (temp[i][1].toLowerCase().equals("da")) {
              globalVariable.setRetailAllowed(true);
            } else {
              globalVariable.setRetailAllowed(false);
            }
          } else if (temp[i][0].equals("veleprodaja")) {
            if (temp[i][1].toLowerCase().equals("da")) {
              globalVariable.setWholesaleAllowed(true);
            } else {
              globalVariable.setWholesaleAllowed(false);
            }
          } else if (temp[i][0].equals("narudzba")) {
            if (temp[i][1].toLowerCase().equals("da")) {
              globalVariable.setOrderAllowed(true);
            } else {
              globalVariable.setOrderAllowed(false);
            }
          } else if (temp[i][0].equals("narudzbarm")) {
            if (temp[i][1].toLowerCase().equals("da")) {
              globalVariable.setRMOrderAllowed(true);
            } else {
              globalVariable.setRMOrderAllowed(false);
            }
          } else if (temp[i][0].equals("sifragotovine")) {
            globalVariable.setCachCode(temp[i][1]);
          } else if (temp[i][0].equals("jezik")) {
            globalVariable.setLocaleLanguage(temp[i][1]);
          } else if (temp[i][0].equals("zemlja")) {
            globalVariable.setLocaleCountry(temp[i][1]);
          } else if (temp[i][0].equals("popustnaartikal")) {
            if (temp[i][1].toLowerCase().equals("da")) {
              globalVariable.setPopustNaArtikal(true);
            } else {
              globalVariable.setPopustNaArtikal(false);
            }
          } else if (temp[i][0].equals("popustnaracun")) {
            if (temp[i][1].toLowerCase().equals("da")) {
              globalVariable.setPopustNaRacun(true);
            } else {
              globalVariable.setPopustNaRacun(false);
            }
          } else if (temp[i][0].equals("kontrolaprenosa")) {
            if (temp[i][1].toLowerCase().equals("da")) {
              globalVariable.setCheckSync(true);
            } else {
              globalVariable.setCheckSync(false);
            }
          } else if (temp[i][0].equals("komvagecijena")) {
            if (temp[i][1].toLowerCase().equals("da")) {
              globalVariable.setKomVageCijena(true);
            } else {
              globalVariable.setKomVageCijena(false);
            }
          } else if (temp[i][0].equals("stalnaprijava")) {
            if (temp[i][1].toLowerCase().equals("da")) {
              globalVariable.setStalnaPrijava(true);
            } else {
              globalVariable.setStalnaPrijava(false);
            }
          } else if (temp[i][0].equals("stalnakolicina")) {
            if (temp[i][1].toLowerCase().equals("da")) {
              globalVariable.setStalnaKolicina(true);
            } else {
              globalVariable.setStalnaKolicina(false);
            }
          } else if (temp[i][0].equals("automatskoplacanje")) {
            if (temp[i][1].toLowerCase().equals("da")) {
              globalVariable.setAutomatskoPlacanje(true);
            } else {
              globalVariable.setAutomatskoPlacanje(false);
            }
          } else if (temp[i][0].equals("ispiszaglavlja")) {
            // Here the rule is inverted: only "ne" turns header printing off, so an empty or
            // unknown value keeps it on.
            if (temp[i][1].toLowerCase().equals("ne")) {
              globalVariable.setIspisZaglavlja(false);
            } else {
              globalVariable.setIspisZaglavlja(true);
            }
          } else if (temp[i][0].equals("zaglavljeizbaze")) {
            if (temp[i][1].toLowerCase().equals("da")) {
              globalVariable.setZaglavljeIzBaze(true);
            } else {
              globalVariable.setZaglavljeIzBaze(false);
            }
          } else if (temp[i][0].equals("depozit")) {
            if (temp[i][1].toLowerCase().equals("da")) {
              globalVariable.setDepozit(true);
            } else {
              globalVariable.setDepozit(false);
            }
          } else if (temp[i][0].equals("rezac")) {
            try {
              // Integer.parseInt accepts an optional sign but no spaces, so " 3" or "" both fall
              // back to position 0.
              globalVariable.setCuterPosition(Integer.parseInt(temp[i][1]));
            } catch (NumberFormatException ex) {
              globalVariable.setCuterPosition(0);
            }
          } else if (temp[i][0].equals("plu_vage")) {
            // Each of the five decoder calls below first clears its target list, so the last row
            // with that key fully replaces any earlier one.
            setPluVage(temp[i][1]);
          } else if (temp[i][0].equals("kom_vage")) {
            setKomVage(temp[i][1]);
          } else if (temp[i][0].equals("tez_vage")) {
            setTezVage(temp[i][1]);
          } else if (temp[i][0].equals("rezanjepapira")) {
            printerCutterCode(temp[i][1]);
          } else if (temp[i][0].equals("otvaranjeladice")) {
            printerTrayCode(temp[i][1]);
          } else if (temp[i][0].startsWith("header")) {
            String headerText = temp[i][1];
            // Texts longer than 39 characters are cut to the first 39, e.g. a 45-character line
            // keeps characters 0 through 38 and drops the last six.
            if (headerText.length() > 39) {
              globalVariable.getHeaderList().add(headerText.substring(0, 39));
            } else {
              globalVariable.getHeaderList().add(headerText);  
            }
          } else if (temp[i][0].startsWith("footer")) {
            String footerText = temp[i][1];
            if (footerText.length() > 39) {
              globalVariable.getFooterList().add(footerText.substring(0, 39));
            } else {
              globalVariable.getFooterList().add(footerText);  
            }
          } else if (temp[i][0].equals("tastaturavelicina")) {
            try {
              // One number sets both dimensions, e.g. "250" gives a 250 by 250 keypad; a
              // non-numeric value gives 200 by 200.
              globalVariable.setNumKeyboardHeight(Integer.parseInt(temp[i][1]));
              globalVariable.setNumKeyboardWidth(Integer.parseInt(temp[i][1]));
            } catch (NumberFormatException ex) {
              globalVariable.setNumKeyboardHeight(200);
              globalVariable.setNumKeyboardWidth(200);
            }
          } else if (temp[i][0].equals("komandevelicina")) {
            try {
              // A non-numeric or empty value falls back to 45.
              globalVariable.setCommandsWidth(Integer.parseInt(temp[i][1]));
            } catch (NumberFormatException ex) {
              globalVariable.setCommandsWidth(45);
            }
          } else if (temp[i][0].equals("rokplacanja")) {
            try {
              // A non-numeric or empty value falls back to 10.
              globalVariable.setDefaultPaymentPeriod(Integer.parseInt(temp[i][1]));
            } catch (NumberFormatException ex) {
              globalVariable.setDefaultPaymentPeriod(10);
            }
          } else if (temp[i][0].equals("brojkopija")) {
            try {
              // A non-numeric or empty value falls back to 1.
              globalVariable.setBrojkopija(Integer.parseInt(temp[i][1]));
            } catch (NumberFormatException ex) {
              globalVariable.setBrojkopija(1);
            }
          } else if (temp[i][0].equals("sessionlimit")) {
            try {
              // A non-numeric or empty value falls back to 86400.
              globalVariable.setSessionLimit(Integer.parseInt(temp[i][1]));
            } catch (NumberFormatException ex) {
              globalVariable.setSessionLimit(86400);
            }
          } else if (temp[i][0].equals("print")) {
            try {
              // The port name is uppercased before it is set; if the setter rejects it with
              // IllegalArgumentException, the loop goes on, and the failure is logged and recorded
              // in the shared error fields instead of being thrown from this method.
              globalVariable.setPrinterPort(temp[i][1].toUpperCase());
            } catch (IllegalArgumentException ex) {
              globalVariable.writeError("(LoadSetupXML:001) Message  : " + ex.getMessage());
              loadError = true;
              // concat returns a new string, so the result must be assigned back for the message
              // to accumulate.
              loadErrorMessage = loadErrorMessage.concat(ex.getMessage() + "\n");
            }
          } else if (temp[i][0].equals("meni")) {
            // Only "bijeli", in any letter case, selects the light menu background; any other
            // value, including empty, selects the dark one.
            globalVariable.setMenuDarkBackground((temp[i][1].equalsIgnoreCase("bijeli") ? false : true));
          } else if (temp[i][0].equals("defaultLocation")) {
            // The location settings below are stored uppercased, so "gps" and "GPS" give the same
            // stored value.
            globalVariable.setDefaultLocation(temp[i][1].toUpperCase());
          } else if (temp[i][0].equals("oldLocation")) {
            globalVariable.setOldLocation(temp[i][1].toUpperCase());
          } else if (temp[i][0].equals("newLocation")) {
            globalVariable.setNewLocation(temp[i][1].toUpperCase());
          } else if (temp[i][0].equals("gpsLokacija")) {			
            globalVariable.setGpsLokacija(temp[i][1].toUpperCase());
          } else if (temp[i][0].equals("defaultLongitude")) {
            globalVariable.setDefaultLongitude(temp[i][1].toUpperCase());
          } else if (temp[i][0].equals("defaultLatitude")) {
            globalVariable.setDefaultLatitude(temp[i][1].toUpperCase());
          } else if (temp[i][0].equals("vrijemeOsvjezavanjaLokacije")) {
            try {
              // A non-numeric or empty value falls back to 1.
              globalVariable.setVrijemeOsvjezavanjaLokacije(Integer.parseInt(temp[i][1]));
            } catch (NumberFormatException e) {
              globalVariable.setVrijemeOsvjezavanjaLokacije(1);
            }
          } else if (temp[i][0].equals("nadredjenaGrupa")) {
            if (temp[i][1].toLowerCase().equals("da")) {
              globalVariable.setNadredjenaGrupa(true);
            } else {
              globalVariable.setNadredjenaGrupa(false);
            }
          } else if (temp[i][0].equals("vozacVidljiv")) {
              if (temp[i][1].toLowerCase().equals("da")) {
                globalVariable.setDriverVisible(true);
              } else {
                globalVariable.setDriverVisible(false);
              }
          } else if (temp[i][0].equals("status_narudzba_u_izradi")) {
        	  globalVariable.setNarudzbaUIzradi(temp[i][1]);
          } else if (temp[i][0].equals("status_narudzba_uradjena")) {
        	  globalVariable.setNarudzbaUradjena(temp[i][1]);
          } else if (temp[i][0].equals("status_narudzba_potvrdjena")) {
        	  globalVariable.setNarudzbaPotvrdjena(temp[i][1]);
          } else if (temp[i][0].equals("status_rok_potvrdjen")) {
        	  globalVariable.setRokPotvrdjen(temp[i][1]);
          } else if (temp[i][0].equals("provjeraGPS")) {
              if (temp[i][1].toLowerCase().equals("da")) {
            	  globalVariable.setProvjeraGPS(true);
              } else {
            	  globalVariable.setProvjeraGPS(false);
              }
          } else if (temp[i][0].equals("status_anketa_u_izradi")) {
        	  globalVariable.setAnketaUIzradi(temp[i][1]);
          } else if (temp[i][0].equals("status_anktea_uradjena")) {
        	  globalVariable.setAnketaUradjena(temp[i][1]);
          } else if (temp[i][0].equals("status_anketa_potvrdjena")) {
        	  globalVariable.setAnketaZavrsena(temp[i][1]);
          } else if (temp[i][0].equals("gpsAnketa")) {
        	  globalVariable.setGpsAnketa(temp[i][1].toUpperCase());
          } else if (temp[i][0].equals("gpsNarudzba")) {
        	  globalVariable.setGpsNarudzba(temp[i][1].toUpperCase());
          } else if (temp[i][0].equals("gpsPosjeta")) {
        	  globalVariable.setGpsPosjeta(temp[i][1].toUpperCase());
          } else if (temp[i][0].equals("akcijaOmogucena")) {
        	  if (temp[i][1].toLowerCase().equals("da")) {
                  globalVariable.setAkcijaOmogucena(true);
                } else {
                  globalVariable.setAkcijaOmogucena(false);
                }
          } else if (temp[i][0].equals("udaljenostOdKupca")) {
        	  try {
        		  // Uppercasing has no effect on digits. Any exception, not only a number format
        		  // error, falls back to 0 meters.
        		  globalVariable.setDistantLocationMeters(Integer.parseInt(temp[i][1].toUpperCase()));
        	  } catch (Exception e) {
        		  globalVariable.setDistantLocationMeters(0);
        	  }
          }
        }
      }
    } catch (SQLException e) {
      throw e;
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Returns true only when the line is non-empty, does not start with "--", has text before its
   * first '=' that equals value ignoring case and surrounding spaces, and has something other than
   * spaces after that '='. For example, " Mobile_IP = 10" matches "mobile_ip", but "id=" does not.
   * In a line without '=', indexOf gives -1, so substring throws, the exception is caught, and the
   * result is false.
   */
  @SuppressLint("DefaultLocale")
  private boolean isSetupLine(String line, String value) {
    boolean back = false;
    try {
      String line2 = line; 
      if ((line2.length() > 0) && (line2.startsWith("--") == false)) {
        if ((line2.substring(0, line2.indexOf("=")).trim().toLowerCase().equals(
            value.trim().toLowerCase()))
            && (line2.substring(line2.indexOf("=") + 1).trim().length() > 0))
          back = true;
      }
    } catch (Exception e) {
      back = false;
    }
    return back;
  }

  /**
   * Returns the trimmed text after the first '=', so "key=a=b" gives "a=b"; a null or empty line
   * gives "". Only when obligatory is true does a NullPointerException during extraction become an
   * Exception carrying the key name and R.string.message62; otherwise "" is returned.
   */
  private String getValue(boolean obligatory, String name, String line)
      throws IllegalArgumentException, Exception{
    String back = "";
    if (line != null) {
      try {
        if (line.length() > 0) {
          back = line.substring(line.indexOf("=") + 1).trim();
        }
      } catch (NullPointerException e) {
        if (obligatory) {
          throw new Exception(name + " " + globalApplication.getResources().getString(R.string.message62));
        }
      }
    }
    return back;
  }

  // procedura dekodira vage definisane u parametru
  private void setPluVage(String pluVage) throws IOException, Exception {
    // Clears the PLU scale list, then splits on ',' or ';' and passes each piece unchanged to
    // setVage. "1,,2" gives "1", "" and "2", and "1, 2" gives "1" and " 2" with its space kept. A
    // final piece is added only if non-empty, so "1,2;" gives two entries and "" only clears the
    // list.
    try { // ulaz je string sa vagama razdvojenim sa , ili ;
      globalVariable.resetVage();
      String vaga = "";
      if (pluVage != null) {
        for (int i = 0; i < pluVage.length(); i++) {
          // Takes the single character at index i, so separators are found one character at a
          // time.
          char singelValue = pluVage.substring(i, i + 1).toCharArray()[0];
          if ((singelValue == ',') || (singelValue == ';')) {
            globalVariable.setVage(vaga);
            vaga = "";
          } else {
            vaga = vaga.concat(String.valueOf(singelValue));
          }
        }
        if (vaga.length() > 0) {
          globalVariable.setVage(vaga);
        }
      }
    } catch (Exception e) {
      throw e;
    }
  }
  
  // procedura dekodira vage definisane u parametru
  private void setKomVage(String komVage) throws IOException, Exception {
    // Same splitting rules as the PLU decoder, but clears and fills the count-scale list through
    // resetVageKom and setVageKom; "3;4" gives two entries.
    try { // ulaz je string sa vagama razdvojenim sa , ili ;
      globalVariable.resetVageKom();
      String vaga = "";
      if (komVage != null) {
        for (int i = 0; i < komVage.length(); i++) {
          char singelValue = komVage.substring(i, i + 1).toCharArray()[0];
          if ((singelValue == ',') || (singelValue == ';')) {
            globalVariable.setVageKom(vaga);
            vaga = "";
          } else {
            vaga = vaga.concat(String.valueOf(singelValue));
          }
        }
        if (vaga.length() > 0) {
          globalVariable.setVageKom(vaga);
        }
      }
    } catch (Exception e) {
      throw e;
    }
  }
  
  // procedura dekodira vage definisane u parametru
  private void setTezVage(String tezVage) throws IOException, Exception {
    // Same splitting rules as the PLU decoder, applied to the weight-scale list through
    // resetVageTez and setVageTez.
    try { // ulaz je string sa vagama razdvojenim sa , ili ;
      globalVariable.resetVageTez();
      String vaga = "";
      if (tezVage != null) {
        for (int i = 0; i < tezVage.length(); i++) {
          char singelValue = tezVage.substring(i, i + 1).toCharArray()[0];
          if ((singelValue == ',') || (singelValue == ';')) {
            globalVariable.setVageTez(vaga);
            vaga = "";
          } else {
            vaga = vaga.concat(String.valueOf(singelValue));
          }
        }
        if (vaga.length() > 0) {
          globalVariable.setVageTez(vaga);
        }
      }
    } catch (Exception e) {
      throw e;
    }
  }
  
  // procedura dekodira kodove printera za rezanje papira definisane u parametru
  private void printerCutterCode(String cutterCode) throws IOException, Exception {
    // Same splitting rules, applied to the paper-cutter codes; each piece is passed to
    // setPrinterCutterCode as text without being converted to a number.
    try { // ulaz je string sa kodovima razdvojenim sa , ili ;
      globalVariable.resetPrinterCutterCode();
      String kod = "";
      if (cutterCode != null) {
        for (int i = 0; i < cutterCode.length(); i++) {
          char singelValue = cutterCode.substring(i, i + 1).toCharArray()[0];
          if ((singelValue == ',') || (singelValue == ';')) {
            globalVariable.setPrinterCutterCode(kod);
            kod = "";
          } else {
            kod = kod.concat(String.valueOf(singelValue));
          }
        }
        if (kod.length() > 0) {
          globalVariable.setPrinterCutterCode(kod);
        }
      }
    } catch (Exception e) {
      throw e;
    }
  }

  // procedura dekodira kodove printera za otvaranje ladice definisane u parametru
  private void printerTrayCode(String trayCode) throws IOException, Exception {
    // Same splitting rules, applied to the cash-drawer codes. There is no null check here, so it
    // depends on loadDatabaseSetupData having already replaced a null value with "".
    try { // ulaz je string sa kodovima razdvojenim sa , ili ;
      globalVariable.resetPrinterTrayCode();
      String kod = "";
      for (int i = 0; i < trayCode.length(); i++) {
        char singelValue = trayCode.substring(i, i + 1).toCharArray()[0];
        if ((singelValue == ',') || (singelValue == ';')) {
          globalVariable.setPrinterTrayCode(kod);
          kod = "";
        } else {
          kod = kod.concat(String.valueOf(singelValue));
        }
      }
      if (kod.length() > 0) {
        globalVariable.setPrinterTrayCode(kod);
      }
    } catch (Exception e) {
      throw e;
    }
  }
}
