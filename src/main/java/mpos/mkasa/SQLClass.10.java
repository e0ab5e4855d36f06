package mpos.mkasa;

import android.annotation.SuppressLint;
import android.database.SQLException;
import java.text.SimpleDateFormat;

/**
 * Dates are formatted with the device default locale, and these lint warnings are suppressed for
 * the whole class.
 */
@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class SQLClass {
	
	private GlobalVariable globalVariable;
	private GlobalApplication globalApplication;
		
//  KREIRANJE TABELA U LOKALNOJ BAZI  //
	
	// kreiranje tabele "RO_NARUDZBE_PDA_TEMP", koja predstavlja zaglavlje racuna u lokalnoj bazi
	public void createRoNarudzbePDA() throws SQLException, Exception { 
			
		// The header schema depends on getFirma(). 26 adds MJESTO_ISPORUKE, ISPORUKA and POSJETA,
		// with a check that ISPORUKA is 'N' or 'D'. 24 adds the UDALJENA_LOKACIJA columns. Any
		// insert into this table must use only columns that exist for the current value.
		if( globalVariable.getFirma() == 26 ) {
			// None of these statements uses IF NOT EXISTS, so SQLite raises an error if the table
			// already exists.
			globalApplication.getDb().execSQL(
			"CREATE TABLE RO_NARUDZBE_PDA_TEMP (ID NUMBER(20,0) NOT NULL, ORGANIZACIJA NUMBER(10,0) NOT NULL, DOKUMENT NUMBER(10,0) NOT NULL, "
			+ " DATUM DATE NOT NULL, GODINA NUMBER(4,0) NOT NULL, BROJ VARCHAR2(20) NOT NULL, "
			+ " SUBJEKT NUMBER NOT NULL, PRODAO NUMBER(10,0), STATUS VARCHAR2(1) NOT NULL, KOMENTAR VARCHAR2(255), "
			+ " DATUMUPISA DATE NOT NULL, LOGIN NUMBER(38,0), STATUS_NARUDZBE VARCHAR2(10), PUTNIK NUMBER, VOZAC NUMBER, "
			+ " U_OBRADI NUMBER, DATUM_DOSTAVE DATE, BROJ_PDA VARCHAR2(20), VRSTA VARCHAR2(1), STORNO VARCHAR2(1), "
			+ " MJESTO_ISPORUKE NUMBER, ISPORUKA VARCHAR2(1), POSJETA NUMBER "					
			+ " CONSTRAINT RO_NARPDATEMP$STAT_CH CHECK (STATUS IN ('N', 'D')), "
			+ " CONSTRAINT RO_NARPDATEMP$STORNO_CH CHECK (STORNO IN ('N', 'D')), "
			+ " CONSTRAINT RO_NARPDATEMP$ISPOR_CH CHECK (ISPORUKA IN ('N', 'D')), "
			+ " CONSTRAINT RO_NARPDATEMP$ID_PK PRIMARY KEY (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$PDA_UK UNIQUE (ORGANIZACIJA, GODINA, BROJ, DOKUMENT), "
			+ " CONSTRAINT RO_NARPDATEMP$PROD_FK FOREIGN KEY (PRODAO) REFERENCES KA_KADROVI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$ORG_FK FOREIGN KEY (ORGANIZACIJA) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$DOK_FK FOREIGN KEY (DOKUMENT) REFERENCES RO_VRSTEDOKUMENATA (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$SUB_FK FOREIGN KEY (SUBJEKT) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$MJISP_FK FOREIGN KEY (MJESTO_ISPORUKE) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$PUT_FK FOREIGN KEY (PUTNIK) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$VOZ_FK FOREIGN KEY (VOZAC) REFERENCES SU_SUBJEKTI (ID))");
		} else if( globalVariable.getFirma() == 24 ) {
			globalApplication.getDb().execSQL(
			"CREATE TABLE RO_NARUDZBE_PDA_TEMP (ID NUMBER(20,0) NOT NULL, ORGANIZACIJA NUMBER(10,0) NOT NULL, DOKUMENT NUMBER(10,0) NOT NULL, "
			+ " DATUM DATE NOT NULL, GODINA NUMBER(4,0) NOT NULL, BROJ VARCHAR2(20) NOT NULL, "
			+ " SUBJEKT NUMBER NOT NULL, PRODAO NUMBER(10,0), STATUS VARCHAR2(1) NOT NULL, KOMENTAR VARCHAR2(255), "
			+ " DATUMUPISA DATE NOT NULL, LOGIN NUMBER(38,0), STATUS_NARUDZBE VARCHAR2(10), PUTNIK NUMBER, VOZAC NUMBER, "
			+ " U_OBRADI NUMBER, DATUM_DOSTAVE DATE, BROJ_PDA VARCHAR2(20), VRSTA VARCHAR2(1), STORNO VARCHAR2(1), "
			+ " UDALJENA_LOKACIJA VARCHAR2(1), UDALJENA_LOKACIJA_KOMENTAR VARCHAR2(4000), "					
			+ " CONSTRAINT RO_NARPDATEMP$STAT_CH CHECK (STATUS IN ('N', 'D')), "
			+ " CONSTRAINT RO_NARPDATEMP$STORNO_CH CHECK (STORNO IN ('N', 'D')), "
			+ " CONSTRAINT RO_NARPDATEMP$ID_PK PRIMARY KEY (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$PDA_UK UNIQUE (ORGANIZACIJA, GODINA, BROJ, DOKUMENT), "
			+ " CONSTRAINT RO_NARPDATEMP$PROD_FK FOREIGN KEY (PRODAO) REFERENCES KA_KADROVI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$ORG_FK FOREIGN KEY (ORGANIZACIJA) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$DOK_FK FOREIGN KEY (DOKUMENT) REFERENCES RO_VRSTEDOKUMENATA (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$SUB_FK FOREIGN KEY (SUBJEKT) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$PUT_FK FOREIGN KEY (PUTNIK) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$VOZ_FK FOREIGN KEY (VOZAC) REFERENCES SU_SUBJEKTI (ID))");
		} else {
			globalApplication.getDb().execSQL(
			"CREATE TABLE RO_NARUDZBE_PDA_TEMP (ID NUMBER(20,0) NOT NULL, ORGANIZACIJA NUMBER(10,0) NOT NULL, DOKUMENT NUMBER(10,0) NOT NULL, "
			+ " DATUM DATE NOT NULL, GODINA NUMBER(4,0) NOT NULL, BROJ VARCHAR2(20) NOT NULL, "
			+ " SUBJEKT NUMBER NOT NULL, PRODAO NUMBER(10,0), STATUS VARCHAR2(1) NOT NULL, KOMENTAR VARCHAR2(255), "
			+ " DATUMUPISA DATE NOT NULL, LOGIN NUMBER(38,0), STATUS_NARUDZBE VARCHAR2(10), PUTNIK NUMBER, VOZAC NUMBER, "
			+ " U_OBRADI NUMBER, DATUM_DOSTAVE DATE, BROJ_PDA VARCHAR2(20), VRSTA VARCHAR2(1), STORNO VARCHAR2(1), "
			+ " CONSTRAINT RO_NARPDATEMP$STAT_CH CHECK (STATUS IN ('N', 'D')), "
			+ " CONSTRAINT RO_NARPDATEMP$STORNO_CH CHECK (STORNO IN ('N', 'D')), "
			+ " CONSTRAINT RO_NARPDATEMP$ID_PK PRIMARY KEY (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$PDA_UK UNIQUE (ORGANIZACIJA, GODINA, BROJ, DOKUMENT), "
			+ " CONSTRAINT RO_NARPDATEMP$PROD_FK FOREIGN KEY (PRODAO) REFERENCES KA_KADROVI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$ORG_FK FOREIGN KEY (ORGANIZACIJA) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$DOK_FK FOREIGN KEY (DOKUMENT) REFERENCES RO_VRSTEDOKUMENATA (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$SUB_FK FOREIGN KEY (SUBJEKT) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$PUT_FK FOREIGN KEY (PUTNIK) REFERENCES SU_SUBJEKTI (ID), "
			+ " CONSTRAINT RO_NARPDATEMP$VOZ_FK FOREIGN KEY (VOZAC) REFERENCES SU_SUBJEKTI (ID))");
		}
		
	}

	// kreiranje tabele "RO_STAVKENARUDZBE_PDA_TEMP", koja predstavlja stavke racuna u lokalnoj bazi
	public void createRoStavkeNarudzbePDA() throws SQLException, Exception { 

		// Each item points to its header through NARUDZBA, which references
		// RO_NARUDZBE_PDA_TEMP.ID, so the ID passed as narudzbaId must be an existing header ID.
		globalApplication.getDb().execSQL(
				"CREATE TABLE RO_STAVKENARUDZBE_PDA_TEMP (ID NUMBER(20,0) NOT NULL, KOLICINA NUMBER, NARUCENAKOLICINA NUMBER, CIJENA NUMBER(20,2) DEFAULT 0 NOT NULL, "
				+ " RABATKUPCU1 NUMBER(8,3) DEFAULT 0, RABATKUPCU2 NUMBER(8,3) DEFAULT 0, CASSASCONTO NUMBER(8,3) DEFAULT 0, "
				+ " NARUDZBA NUMBER(20,0) NOT NULL, ARTIKAL NUMBER(10,0) NOT NULL, STOPA NUMBER, POREZ VARCHAR2(1), "
				+ " ZALIHA_KOD_KUPCA NUMBER, DATUM_ISTEKA DATE, "
				+ " CONSTRAINT RO_STAVNARPDATEMP$ID_PK PRIMARY KEY (ID), "
				+ " CONSTRAINT RO_STAVNARPDATEMP$NAR_FK FOREIGN KEY(NARUDZBA) REFERENCES RO_NARUDZBE_PDA_TEMP (ID), "
				+ " CONSTRAINT RO_STAVNARPDATEMP$ART_FK FOREIGN KEY(ARTIKAL) REFERENCES RO_ARTIKLI (ID), "
				+ " CONSTRAINT RO_STAVNARPDATEMP$STOP_FK FOREIGN KEY(STOPA) REFERENCES RP_STOPEPOREZANAPROMET (ID))");
			
	}
	
	// kreiranje tabele "SU_SUBJEKTI_POSJETE_TEMP", koja predstavlja posjete iz baze u lokalnoj bazi
	public void createSuSubjektiPosjetePDA() throws SQLException, Exception { 

		// This table is created only when getFirma() is 24 or 26. For any other value it does not
		// exist.
		if( globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24 ) {
			globalApplication.getDb().execSQL(
					"CREATE TABLE SU_SUBJEKTI_POSJETE_TEMP (ID NUMBER NOT NULL, SUBJEKT NUMBER NOT NULL, KOMERCIJALISTA NUMBER NOT NULL, "
					+ " OD_DATUMA DATE, DO_DATUMA DATE, "
					+ " CONSTRAINT SU_SUB_POS_TEMP$ID_PK PRIMARY KEY (ID), "
					+ " CONSTRAINT SU_SUB_POS_TEMP$SUB_FK FOREIGN KEY (SUBJEKT) REFERENCES SU_SUBJEKTI (ID), "
					+ " CONSTRAINT SU_SUB_POS_TEMP$KOMER_FK FOREIGN KEY (KOMERCIJALISTA) REFERENCES SU_SUBJEKTI (ID) )");
		}
		
	}

 // UPIS STAVKI RACUNA U LOKALNU BAZU //	

public void insertStavkeNepotvrdjeneNarudzbe(long narudzbaId, boolean testIgnore) throws SQLException,Exception {
		
		try {

			long stavkaId;

			// The size is read again on every pass because deletions below shrink the list while
			// it is being walked.
			for(int unosi = 0; unosi < globalVariable.getRacun().getListaDisplayArtikala().size(); unosi++) {

				// Each item takes at most one action per call, checked in the order insert,
				// update, delete, and each flag is cleared once its statement has run. A retry
				// after a failure therefore only repeats the items whose flags are still set.
				if(globalVariable.getRacun().getListaDisplayArtikala().get(unosi).isInsert()==true) {
					
					// A new ID is taken for every inserted item. It is stored on the item below so
					// that later updates and deletes can find the row by ID.
					stavkaId = kreiranjeSekvenceOID(globalVariable.isConnectedToLocal());

					// Customer quantity takes precedence over the deadline setting, so only one of
					// ZALIHA_KOD_KUPCA or DATUM_ISTEKA is written. POREZ is always set to 'D' on
					// insert.
					if( globalVariable.isCustomerQuantity() ) {
						
						globalApplication.getDb().execSQL(
							"insert into ro_stavkenarudzbe_pda_temp (id, narudzba, narucenakolicina, cijena, artikal, stopa, porez, zaliha_kod_kupca, rabatkupcu1) values ("
							+ stavkaId + ", " + narudzbaId + ", " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getKolicina() + ", "
							+ globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getVpCijena() + ", " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getId() + ", "
							+ globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStopa() + ", 'D', " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getZalihaKodKupca() + ", "
							+ globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getPopust() + ")"
		    			);						
						
					} else if( globalVariable.isDeadlineEnabled() ) {
						
						// Dates are written as quoted text in the form 2024-03-05 14:30:00. A
						// missing expiry date becomes SQL null.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						globalApplication.getDb().execSQL(
							"insert into ro_stavkenarudzbe_pda_temp (id, narudzba, narucenakolicina, cijena, artikal, stopa, porez, rabatkupcu1, datum_isteka) values ("
							+ stavkaId + ", " + narudzbaId + ", " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getKolicina() + ", "
							+ globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getVpCijena() + ", " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getId() + ", "
							+ globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStopa() + ", 'D', " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getPopust() + ", "
							+ ( globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getDatumIsteka() != null ? "'" + dateFormat.format(globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getDatumIsteka()) + "'" : "null") + ")"
		    			);						
						
					} else {
						
						globalApplication.getDb().execSQL(
							"insert into ro_stavkenarudzbe_pda_temp (id, narudzba, narucenakolicina, cijena, artikal, stopa, porez, rabatkupcu1) values ("
							+ stavkaId + ", " + narudzbaId + ", " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getKolicina() + ", "
							+ globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getVpCijena() + ", " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getId() + ", "
							+ globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStopa() + ", 'D', " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getPopust() + ")"
		    			);    						
						
					}

					globalVariable.getRacun().getListaDisplayArtikala().get(unosi).setStavkaId(stavkaId);					
					
					// Without clearing this flag, calling the method again would insert the same
					// item a second time under a new ID.
					globalVariable.getRacun().getListaDisplayArtikala().get(unosi).setInsert( false );
															
				} else if(globalVariable.getRacun().getListaDisplayArtikala().get(unosi).isUpdate()==true) {
					
					if( globalVariable.isCustomerQuantity() ) {
						
						globalApplication.getDb().execSQL(
							"update ro_stavkenarudzbe_pda_temp set narucenakolicina = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getKolicina() + ","
							+ "        cijena = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getVpCijena() + ", stopa = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStopa() + ","
							+ "        zaliha_kod_kupca = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getZalihaKodKupca() + ", rabatkupcu1 = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getPopust()					
							+ " where id = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStavkaId()
		    			);	
						
					} else if( globalVariable.isDeadlineEnabled() ) {
						
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						globalApplication.getDb().execSQL(
							"update ro_stavkenarudzbe_pda_temp set narucenakolicina = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getKolicina() + ","
							+ "        cijena = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getVpCijena() + ", stopa = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStopa() + ", rabatkupcu1 = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getPopust() + ","
							+ "        datum_isteka =" + ( globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getDatumIsteka() != null ? "'" + dateFormat.format(globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getDatumIsteka()) + "'" : "null")
							+ " where id = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStavkaId()
		    			);	
						
					} else {
					
						globalApplication.getDb().execSQL(
							"update ro_stavkenarudzbe_pda_temp set narucenakolicina = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getKolicina() + ","
							+ "        cijena = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getVpCijena() + ", stopa = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStopa() + ", rabatkupcu1 = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getPopust()
							+ " where id = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStavkaId()
		    			);
						
					}
					
					globalVariable.getRacun().getListaDisplayArtikala().get(unosi).setUpdate( false );

				} else if(globalVariable.getRacun().getListaDisplayArtikala().get(unosi).isDelete()==true) {
					
					globalApplication.getDb().execSQL(
						"delete from ro_stavkenarudzbe_pda_temp where  id = " + globalVariable.getRacun().getListaDisplayArtikala().get(unosi).getStavkaId()
					);
					
					globalVariable.getRacun().getListaDisplayArtikala().get(unosi).setDelete( false );
					
					// Removing the item shifts the next one into this index, so the decrement
					// makes the loop revisit it; without it, the item after a deleted one would be
					// skipped in this pass.
					globalVariable.getRacun().eraseBillItem(globalVariable.getRacun().getListaDisplayArtikala().get(unosi)); unosi--;					
					
					// Deleting the last remaining item also deletes the order header, so an order
					// never stays in the local tables with no items.
					if( globalVariable.getRacun().getListaDisplayArtikala().size() == 0 )
						deleteZaglavljeNepotvrdjeneNarudzbe(narudzbaId);
					
				}
				
			}	
			
		} catch (SQLException ex) {
			
			// The column is added and the whole pass is retried once, with testIgnore set. A
			// second failure of the same kind is logged as [6] and rethrown, so there is at most
			// one retry. This applies only when getFirma() is 24.
			if (ex.getMessage().contains("no such column:") && globalVariable.getFirma() == 24) { 
				if ( testIgnore ) {
					globalVariable.logException("SQLClass.insertStavkeNepotvrdjeneNarudzbe() [6]", ex);
					throw ex;
				}
				// nedostaje kolona datum_isteka: dodaje se i upis se ponavlja jednom
				alterNarudzbePdaAddDatumIsteka();
				insertStavkeNepotvrdjeneNarudzbe(narudzbaId, true);					
			} else if(ex.getMessage().contains("no such table")) {
				// A missing table gets exactly one retry. On that retry, a second failure is
				// logged as [5], then caught by the inner handler, logged again as [1] and
				// rethrown.
				try {
					if ( testIgnore ) {
						globalVariable.logException("SQLClass.insertStavkeNepotvrdjeneNarudzbe() [5]", ex);
						throw ex;
					}
					insertStavkeNepotvrdjeneNarudzbe(narudzbaId, true);
				} catch (SQLException sqlEx) {
					globalVariable.logException("SQLClass.insertStavkeNepotvrdjeneNarudzbe() [1]", sqlEx);
					throw sqlEx;
				} catch (Exception exc) {
					globalVariable.logException("SQLClass.insertStavkeNepotvrdjeneNarudzbe() [2]", exc);
					throw exc;
				}
			} else {
				// The receipt ID and status are read before resetRacun, so the reload uses the
				// values from before the reset. Editing is allowed unless the status is 102 or
				// 103.
				long racunTempId = globalVariable.getRacun().getRacunId();
				boolean allowEdit = globalVariable.getRacun().getStatusNarudzbe() != 102  &&  globalVariable.getRacun().getStatusNarudzbe() != 103 ? true : false;
				
				globalVariable.getRacun().resetRacun();
				globalVariable.getRacun().setSaleType( 201 ); 				
				// The document is reloaded from the local tables as sale type 201. If the reload
				// fails, all local variables are reset. In either case the original exception is
				// still rethrown.
				if( !loadDocument(racunTempId, 201, allowEdit) )
					globalVariable.resetLocalVariables();						
				
				globalVariable.logException("SQLClass.insertStavkeNepotvrdjeneNarudzbe() [3]", ex); 
				throw ex;
			}
				
		} catch (Exception ex) {
			// For non-SQL failures the receipt is rebuilt the same way as for SQL failures, and
			// the exception is logged as [4] and rethrown.
			long racunTempId = globalVariable.getRacun().getRacunId();
			boolean allowEdit = globalVariable.getRacun().getStatusNarudzbe() != 102  &&  globalVariable.getRacun().getStatusNarudzbe() != 103 ? true : false;

			globalVariable.getRacun().resetRacun();
			globalVariable.getRacun().setSaleType( 201 ); 				
			if( !loadDocument(racunTempId, 201, allowEdit) )
				globalVariable.resetLocalVariables();							
			
			globalVariable.logException("SQLClass.insertStavkeNepotvrdjeneNarudzbe() [4]", ex); 
			throw ex;
		}  
		
	}
	
}
