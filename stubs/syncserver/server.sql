-- Sample server data for the sync-server stand-in, written for this project's tests and tries (not
-- part of the app): the server tables that the app reads and writes, and the data of one till
-- (setup id = 1, lokal_dsn as the stand-in is started with). SyncServer builds its store from this
-- file on first start and sends every table but the sync_ ones to the app, which makes the app's
-- database of exactly these tables and rows. Every table has its primary key columns first.
-- Tables that the app creates itself (the *_TEMP ones) are not here.
-- Tax rates, discounts, exchange rates and prices are REAL: the app's SQL divides them (porez1/100,
-- rabatkupcu1/100, srednji/odnos), and a whole value such as 17 must not divide as an integer.
--
-- What the data gives: operator code 1001 (retail organisation 200, customers of superior KOM1),
-- customers K001, K002, K004, K999 (fictitious, firm 26 delivery place) and K003 (blocked 'B'),
-- articles 1101, 1102, 1201, 3101, 3301, 3302 (by kg, scale code 2101005015001), EAN codes
-- 3871234000015 .. 3871234000053 and the pack of six 3871234001012, order status codes 1-4 and
-- poll status codes 1-3 (id = sifra), GPS event codes DEFAULT/STARA/NOVA/LOKACIJA, polls valid from
-- 2020 to 2099 with items of each type, reports on http://127.0.0.1:8088/reports/.
-- ro_rute holds today's route (weekday and last order date are taken when the store is built), so
-- a store built on an earlier day lists no firm 24 customers before a search.
-- clq$logs_history is empty: no licence is issued here.

-- Setup and licence

CREATE TABLE is_korisnici_klijenti (id NUMBER, klijent_id NUMBER, tip_klijenta VARCHAR2(20), naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO is_korisnici_klijenti VALUES (1, 1, 'ANDRMPOS', 'Kasa 1');

CREATE TABLE is_korisnici_parametri (korisnik NUMBER, parametar VARCHAR2(50), vrijednost VARCHAR2(255), PRIMARY KEY(korisnik, parametar));
INSERT INTO is_korisnici_parametri VALUES
	(1, 'firma', 'Demo trgovina d.o.o.'),
	(1, 'adresa', 'Trg slobode 1, Mostar'),
	(1, 'ducan', 'Terenska prodaja'),
	(1, 'pdvbroj', '4227000000001'),
	(1, 'rezimrada', 'lokal'),
	(1, 'orgvel', '100'),
	(1, 'orgmal', '200'),
	(1, 'orgzal', '300'),
	(1, 'orgrm', '400'),
	(1, 'dokvel', 'VP'),
	(1, 'dokmal', 'MP'),
	(1, 'doknar', 'NAR'),
	(1, 'dokstovel', 'STV'),
	(1, 'dokko', 'KO'),
	(1, 'dokrm', 'NRM'),
	(1, 'dokirm', 'IRM'),
	(1, 'dokrok', 'ROK'),
	(1, 'maloprodaja', 'ne'),
	(1, 'veleprodaja', 'ne'),
	(1, 'narudzba', 'da'),
	(1, 'narudzbarm', 'ne'),
	(1, 'sifragotovine', 'G'),
	(1, 'popustnaartikal', 'da'),
	(1, 'popustnaracun', 'da'),
	(1, 'vozacVidljiv', 'da'),
	(1, 'rokplacanja', '15'),
	(1, 'plu_vage', '21'),
	(1, 'nadredjenaGrupa', 'ne'),
	(1, 'akcijaOmogucena', 'da'),
	(1, 'status_narudzba_u_izradi', '1'),
	(1, 'status_narudzba_uradjena', '2'),
	(1, 'status_narudzba_potvrdjena', '3'),
	(1, 'status_rok_potvrdjen', '4'),
	(1, 'status_anketa_u_izradi', '1'),
	(1, 'status_anktea_uradjena', '2'),
	(1, 'status_anketa_potvrdjena', '3'),
	(1, 'defaultLocation', 'DEFAULT'),
	(1, 'oldLocation', 'STARA'),
	(1, 'newLocation', 'NOVA'),
	(1, 'gpsLokacija', 'LOKACIJA'),
	(1, 'defaultLongitude', '17.8081'),
	(1, 'defaultLatitude', '43.3438'),
	(1, 'vrijemeOsvjezavanjaLokacije', '5'),
	(1, 'provjeraGPS', 'ne'),
	(1, 'gpsAnketa', 'ANKETA'),
	(1, 'gpsNarudzba', 'NARUDZBA'),
	(1, 'gpsPosjeta', 'POSJETA'),
	(1, 'udaljenostOdKupca', '500'),
	(1, 'andrmposVersion', '1'),
	(1, 'fiktivniKupac1', 'K999');

CREATE TABLE clq$logs_history (id NUMBER, logdesc$ VARCHAR2(30), log_env VARCHAR2(100), pid$ VARCHAR2(20), versions$ NUMBER, type NUMBER, log_pid VARCHAR2(100), PRIMARY KEY(id));

-- Subjects: organisations, the operator, drivers, customers

CREATE TABLE su_vrstesubjekata (id NUMBER, sifra VARCHAR2(10), naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO su_vrstesubjekata VALUES
	(1, 'ORG', 'Organizacija'),
	(2, 'KUP', 'Kupac'),
	(3, 'TP', 'Trgovacki putnik'),
	(4, 'VT', 'Vozac');

CREATE TABLE su_subjekti (id NUMBER, sifra VARCHAR2(20), naziv VARCHAR2(100), nadredjeni NUMBER, vrsta NUMBER, komercijalista NUMBER,
	adresa VARCHAR2(100), ptt VARCHAR2(10), mjesto VARCHAR2(50), maticnibroj VARCHAR2(20), poreskibroj VARCHAR2(20), blokiran VARCHAR2(1),
	ukupni_dug NUMBER, dospjeli_dug NUMBER, limitkupca NUMBER, dan_obilaska VARCHAR2(3), sort NUMBER, longitude VARCHAR2(20), latitude VARCHAR2(20),
	PRIMARY KEY(id));
INSERT INTO su_subjekti VALUES
	(10, '100', 'Veleprodaja', NULL, 1, NULL, 'Trg slobode 1', '88000', 'Mostar', '4227000000001', '227000000001', 'N', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
	(11, '200', 'Maloprodaja', NULL, 1, NULL, 'Trg slobode 1', '88000', 'Mostar', '4227000000001', '227000000001', 'N', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
	(12, '300', 'Centralno skladiste', NULL, 1, NULL, 'Industrijska 5', '88000', 'Mostar', NULL, NULL, 'N', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
	(13, '400', 'Skladiste RM', NULL, 1, NULL, 'Industrijska 7', '88000', 'Mostar', NULL, NULL, 'N', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
	(19, 'KOM1', 'Komercijalna sluzba Jug', NULL, 1, NULL, 'Trg slobode 1', '88000', 'Mostar', NULL, NULL, 'N', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
	(20, '1001', 'Marko Markovic', 19, 3, NULL, NULL, NULL, 'Mostar', NULL, NULL, 'N', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
	(40, 'V01', 'Ivo Ivic', NULL, 4, NULL, NULL, NULL, 'Mostar', NULL, NULL, 'N', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
	(41, 'V02', 'Ante Antic', NULL, 4, NULL, NULL, NULL, 'Mostar', NULL, NULL, 'N', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
	(101, 'K001', 'Market Centar d.o.o.', 101, 2, 19, 'Kralja Tomislava 10', '88000', 'Mostar', '4227111000001', '227111000001', 'N', 250, 0, NULL, 'PON', 1, '17.8081', '43.3438'),
	(102, 'K002', 'Trgovina Most', 102, 2, 19, 'Stari most 2', '88000', 'Mostar', '4227111000002', '227111000002', 'N', 1200, 300, 5000, 'UTO', 2, '17.8150', '43.3375'),
	(103, 'K003', 'Kiosk Sjever', 103, 2, 19, 'Sjeverni logor 3', '88000', 'Mostar', '4227111000003', '227111000003', 'B', 900, 900, 1000, 'SRI', 3, '17.8100', '43.3600'),
	(104, 'K004', 'Market Centar - poslovnica 2', 101, 2, 19, 'Splitska 4', '88000', 'Mostar', '4227111000001', '227111000001', 'N', 0, 0, NULL, 'PON', 4, '17.8000', '43.3450'),
	(105, 'K999', 'Kupac za dostavu', 105, 2, 19, 'Mostar', '88000', 'Mostar', NULL, NULL, 'N', 0, 0, NULL, NULL, 9, NULL, NULL);

CREATE TABLE ro_kasaoperateri (id NUMBER, sifra VARCHAR2(20), naziv VARCHAR2(100), organizacija NUMBER, PRIMARY KEY(id));
INSERT INTO ro_kasaoperateri VALUES (1, '1001', 'Marko Markovic', 11);

CREATE TABLE ka_kadrovi (id NUMBER, sifra VARCHAR2(20), naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO ka_kadrovi VALUES (1, '1001', 'Marko Markovic');

CREATE TABLE ro_ugovorikupaca (kupac NUMBER, rokplacanja NUMBER, PRIMARY KEY(kupac));
INSERT INTO ro_ugovorikupaca VALUES (101, 30), (102, 15);

CREATE TABLE ro_rute (subjekt NUMBER, putnik NUMBER, dan NUMBER, datum_zadnje_narudzbe DATE, frekvencija NUMBER, PRIMARY KEY(subjekt, putnik));
INSERT INTO ro_rute SELECT id, 20, CAST(strftime('%w', 'now') AS INTEGER), date('now', '-7 days'), 1 FROM su_subjekti WHERE vrsta = 2;

CREATE TABLE ro_analitika_po_kupcima (subjekt NUMBER, plan_tek NUMBER, real_plana_pov_tek NUMBER, promet_km_tek NUMBER, povrat_km_tek NUMBER,
	povrat_proc_tek NUMBER, povrat_km_pret NUMBER, povrat_proc_pret NUMBER, PRIMARY KEY(subjekt));
INSERT INTO ro_analitika_po_kupcima VALUES (101, 5000, 3200, 3400, 200, 5.9, 150, 4.1), (102, 2000, 900, 950, 50, 5.3, 80, 6.2);

-- Documents, numbering and order statuses

CREATE TABLE ro_vrstedokumenata (id NUMBER, sifra VARCHAR2(10), naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO ro_vrstedokumenata VALUES
	(1, 'MP', 'Maloprodajni racun'),
	(2, 'VP', 'Veleprodajna faktura'),
	(3, 'NAR', 'Narudzba kupca'),
	(4, 'STV', 'Storno veleprodaje'),
	(5, 'KO', 'Knjizno odobrenje'),
	(6, 'NRM', 'Narudzba RM'),
	(7, 'IRM', 'Izlaz RM'),
	(8, 'ROK', 'Narudzba s rokom isteka');

CREATE TABLE ro_sekvenca_lokal (id NUMBER, datum DATE, sekvenca NUMBER, id_kase NUMBER, PRIMARY KEY(id));
CREATE TABLE ro_brojaci_lokal (id NUMBER, godina NUMBER, organizacija NUMBER, dokument NUMBER, broj NUMBER, datum DATE, id_kase NUMBER, PRIMARY KEY(id));
CREATE TABLE ro_brojacidokumenata (id NUMBER, godina NUMBER, organizacija NUMBER, dokument NUMBER, broj NUMBER, PRIMARY KEY(id));

CREATE TABLE ro_statusi_narudzbe (id NUMBER, sifra VARCHAR2(10), naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO ro_statusi_narudzbe VALUES (1, '1', 'U izradi'), (2, '2', 'Uradjena'), (3, '3', 'Potvrdjena'), (4, '4', 'Rok potvrdjen');

-- Confirmed orders (written by the app)

CREATE TABLE ro_narudzbe_pda (id NUMBER, organizacija NUMBER, dokument NUMBER, datum DATE, godina NUMBER, broj VARCHAR2(20), subjekt NUMBER,
	status VARCHAR2(1), datumupisa DATE, status_narudzbe NUMBER, putnik NUMBER, vrsta VARCHAR2(1), komentar VARCHAR2(4000), vozac NUMBER,
	mjesto_isporuke NUMBER, isporuka VARCHAR2(1), posjeta NUMBER, datum_potvrde DATE, udaljena_lokacija VARCHAR2(1),
	udaljena_lokacija_komentar VARCHAR2(4000), PRIMARY KEY(id));
CREATE TABLE ro_stavkenarudzbe_pda (id NUMBER, narudzba NUMBER, narucenakolicina NUMBER, cijena REAL, artikal NUMBER, stopa NUMBER, porez VARCHAR2(1),
	zaliha_kod_kupca NUMBER, rabatkupcu1 REAL, rabatkupcu2 REAL, cassasconto REAL, datum_isteka DATE, PRIMARY KEY(id));

-- Articles, stock, prices and tax

CREATE TABLE jm_jedinicemjera (id NUMBER, sifra VARCHAR2(10), naziv VARCHAR2(50), tezinski VARCHAR2(1), PRIMARY KEY(id));
INSERT INTO jm_jedinicemjera VALUES (1, 'KOM', 'Komad', 'N'), (2, 'KG', 'Kilogram', 'D');

CREATE TABLE ro_brendovi (id NUMBER, sifra VARCHAR2(20), naziv VARCHAR2(100), distribucija VARCHAR2(1), PRIMARY KEY(id));
INSERT INTO ro_brendovi VALUES (1, 'B01', 'Brend Alfa', 'D'), (2, 'B02', 'Brend Beta', 'N');

CREATE TABLE ro_robnegrupe (id NUMBER, sifra VARCHAR2(20), naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO ro_robnegrupe VALUES (1, 'G01', 'Napici'), (2, 'G02', 'Slatkisi'), (3, 'G03', 'Grickalice');

CREATE TABLE ro_artikli (id NUMBER, sifra VARCHAR2(20), naziv VARCHAR2(100), kratkinaziv VARCHAR2(40), brend NUMBER, robnagrupa NUMBER,
	nadredjena_grupa NUMBER, jmjere NUMBER, pakiranje NUMBER, ambalaza VARCHAR2(1), tezina NUMBER, broj_dana_isteka_od NUMBER,
	broj_dana_isteka_do NUMBER, PRIMARY KEY(id));
INSERT INTO ro_artikli VALUES
	(1, '1101', 'Sok od jabuke 1L', 'Sok jabuka 1L', 1, 1, 1, 1, 6, 'N', 1.05, 30, 180),
	(2, '1102', 'Sok od narandze 1L', 'Sok narandza 1L', 1, 1, 1, 1, 6, 'N', 1.05, 30, 180),
	(3, '1201', 'Cokolada mlijecna 100g', 'Cokolada 100g', 1, 2, 2, 1, 20, 'N', 0.1, 60, 365),
	(4, '3101', 'Voda mineralna 0.5L povratna', 'Voda 0.5L', 2, 1, 1, 1, 12, 'R', 0.55, NULL, NULL),
	(5, '3301', 'Cips slani 150g', 'Cips 150g', 2, 3, 3, 1, 15, 'N', 0.15, 60, 120),
	(6, '3302', 'Kikiriki przeni rinfuza', 'Kikiriki kg', 2, 3, 3, 2, 1, 'N', 1, 30, 90);

CREATE TABLE rp_tbrporezanapromet (id NUMBER, broj VARCHAR2(10), naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO rp_tbrporezanapromet VALUES (1, '1', 'PDV');

CREATE TABLE rp_tgrporezanapromet (id NUMBER, grupa VARCHAR2(10), broj NUMBER, naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO rp_tgrporezanapromet VALUES (1, 'E', 1, 'PDV 17%'), (2, 'O', 1, 'Oslobodjeno PDV-a');

CREATE TABLE rp_stopeporezanapromet (id NUMBER, grupa NUMBER, porez1 REAL, PRIMARY KEY(id));
INSERT INTO rp_stopeporezanapromet VALUES (1, 1, 17), (2, 2, 0);

CREATE TABLE ro_zalihe (artikal NUMBER, organizacija NUMBER, kolicina NUMBER, nabavnacijena REAL, rabatdobavljaca REAL, trosakfakture REAL,
	vpzavisnitrosak REAL, vpmarza REAL, vpcijena REAL, mpzavisnitrosak REAL, mpmarza REAL, mposnovica REAL, porez1 REAL,
	porez2 REAL, porez3 REAL, mpcijena REAL, stopa NUMBER, tipkal VARCHAR2(1), PRIMARY KEY(artikal, organizacija));
INSERT INTO ro_zalihe VALUES
	(1, 12, 240, 1.00, 0, 0, 0, 20, 1.20, 0, 25, 1.50, 17, 0, 0, 1.76, 1, 'V'),
	(2, 12, 180, 1.10, 0, 0, 0, 20, 1.32, 0, 25, 1.65, 17, 0, 0, 1.93, 1, 'V'),
	(3, 12, 500, 0.80, 0, 0, 0, 25, 1.05, 0, 30, 1.30, 17, 0, 0, 1.52, 1, 'V'),
	(4, 12, 360, 0.30, 0, 0, 0, 20, 0.36, 0, 25, 0.45, 17, 0, 0, 0.53, 1, 'V'),
	(5, 12, 150, 1.20, 0, 0, 0, 25, 1.50, 0, 30, 1.95, 17, 0, 0, 2.28, 1, 'V'),
	(6, 12, 45.5, 6.00, 0, 0, 0, 25, 7.50, 0, 30, 9.75, 17, 0, 0, 11.41, 1, 'V'),
	(1, 13, 24, 1.00, 0, 0, 0, 20, 1.20, 0, 25, 1.50, 17, 0, 0, 1.76, 1, 'V'),
	(4, 13, 48, 0.30, 0, 0, 0, 20, 0.36, 0, 25, 0.45, 17, 0, 0, 0.53, 1, 'V');

CREATE TABLE ro_eankodovi (id NUMBER, ean VARCHAR2(20), kolicina NUMBER, artikal NUMBER, PRIMARY KEY(id));
INSERT INTO ro_eankodovi VALUES
	(1, '3871234000015', 1, 1),
	(2, '3871234001012', 6, 1),
	(3, '3871234000022', 1, 2),
	(4, '3871234000039', 1, 3),
	(5, '3871234000046', 1, 4),
	(6, '3871234000053', 1, 5);

CREATE TABLE ro_grupevaga (id NUMBER, sifra VARCHAR2(10), naziv VARCHAR2(50), PRIMARY KEY(id));
INSERT INTO ro_grupevaga VALUES (1, '01', 'Vaga rinfuza');

CREATE TABLE ro_pluiartikala (grupavaga NUMBER, plu NUMBER, artikal NUMBER, PRIMARY KEY(grupavaga, plu));
INSERT INTO ro_pluiartikala VALUES (1, 5, 6);

CREATE TABLE ro_artikli_kupci (subjekt NUMBER, sifra VARCHAR2(20), artikal NUMBER, PRIMARY KEY(subjekt, sifra));
INSERT INTO ro_artikli_kupci VALUES (101, 'MC-SOK1', 1), (101, 'MC-COK1', 3);

CREATE TABLE ro_artikli_boja (id NUMBER, artikal NUMBER, boja VARCHAR2(20), datum_od DATE, datum_do DATE, PRIMARY KEY(id));
INSERT INTO ro_artikli_boja VALUES (1, 3, '#C00000', '2020-01-01', '2099-12-31');

CREATE TABLE su_subjekti_brendovi (subjekt NUMBER, brend NUMBER, PRIMARY KEY(subjekt, brend));
INSERT INTO su_subjekti_brendovi VALUES (20, 1), (20, 2);

CREATE TABLE ro_uslovi_akcije (id NUMBER, naziv VARCHAR2(100), vazi_od DATE, vazi_do DATE, potvrda VARCHAR2(1), svi_kupci VARCHAR2(1), PRIMARY KEY(id));
INSERT INTO ro_uslovi_akcije VALUES (1, 'Akcija sokova', '2020-01-01', '2099-12-31', 'D', 'N'), (2, 'Akcija grickalica', '2020-01-01', '2099-12-31', 'D', 'D');

CREATE TABLE ro_uslovi_akcije_artikli (akcija NUMBER, artikal NUMBER, PRIMARY KEY(akcija, artikal));
INSERT INTO ro_uslovi_akcije_artikli VALUES (1, 2), (2, 5);

CREATE TABLE ro_uslovi_akcije_kupci (akcija NUMBER, kupac NUMBER, PRIMARY KEY(akcija, kupac));
INSERT INTO ro_uslovi_akcije_kupci VALUES (1, 101), (2, 102);

CREATE TABLE ro_analitika_po_artiklima (artikal NUMBER, subjekt NUMBER, promet_km_tek NUMBER, povrat_km_tek NUMBER, povrat_proc_tek NUMBER,
	plan_tek NUMBER, real_plana_pov_tek NUMBER, povrat_km_pret NUMBER, povrat_proc_pret NUMBER, akcija_od DATE, akcija_do DATE,
	PRIMARY KEY(artikal, subjekt));
INSERT INTO ro_analitika_po_artiklima VALUES (1, 101, 820.50, 12.30, 1.5, 1000, 808.20, 20.10, 2.2, NULL, NULL), (3, 101, 410.00, 0, 0, 500, 410.00, 5.00, 1.1, '2020-01-01', '2099-12-31');

-- Payment types and exchange rates

CREATE TABLE ro_placanja (id NUMBER, sifra VARCHAR2(10), naziv VARCHAR2(50), vrsta VARCHAR2(10), pika NUMBER, valuta NUMBER, banka NUMBER, PRIMARY KEY(id));
INSERT INTO ro_placanja VALUES (1, 'G', 'Gotovina', 'G', 0, NULL, NULL), (2, 'V', 'Virman', 'V', 0, NULL, NULL), (3, 'EUR', 'Gotovina EUR', 'G', 0, 1, 1);

CREATE TABLE jm_valute (id NUMBER, sifra VARCHAR2(10), naziv VARCHAR2(50), PRIMARY KEY(id));
INSERT INTO jm_valute VALUES (1, 'EUR', 'Euro');

CREATE TABLE jm_tecajneliste (id NUMBER, banka NUMBER, vrijediod DATE, vrijedido DATE, PRIMARY KEY(id));
INSERT INTO jm_tecajneliste VALUES (1, 1, '2020-01-01', '2099-12-31');

CREATE TABLE jm_tecajevivaluta (tecajnalista NUMBER, valuta NUMBER, srednji REAL, odnos REAL, PRIMARY KEY(tecajnalista, valuta));
INSERT INTO jm_tecajevivaluta VALUES (1, 1, 1.95583, 1);

-- Base lists (firm 15)

CREATE TABLE ro_tipoviizlaza (id NUMBER, sifra VARCHAR2(10), naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO ro_tipoviizlaza VALUES (1, 'RED', 'Redovna narudzba'), (2, 'AKC', 'Akcijska narudzba');

CREATE TABLE ro_podloge (id NUMBER, tip_izlaza NUMBER, datum DATE, subjekt NUMBER, PRIMARY KEY(id));
INSERT INTO ro_podloge VALUES (1, 1, '2024-12-02', 101), (2, 2, '2024-12-09', 101), (3, 1, '2024-12-02', 102);

CREATE TABLE ro_stavkepodloge (id NUMBER, podloga NUMBER, artikal NUMBER, kolicina NUMBER, PRIMARY KEY(id));
INSERT INTO ro_stavkepodloge VALUES (1, 1, 1, 12), (2, 1, 3, 20), (3, 2, 5, 15), (4, 2, 4, 24), (5, 3, 2, 6);

-- Visits

CREATE TABLE su_subjekti_posjete (id NUMBER, subjekt NUMBER, komercijalista NUMBER, od_datuma DATE, do_datuma DATE, PRIMARY KEY(id));

CREATE TABLE ro_tip_posjete_sif (id NUMBER, sifra VARCHAR2(10), naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO ro_tip_posjete_sif VALUES (1, '1', 'Redovna posjeta'), (2, '2', 'Vanredna posjeta');

CREATE TABLE ro_ocjena_posjete_sif (id NUMBER, sifra VARCHAR2(10), naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO ro_ocjena_posjete_sif VALUES (1, '1', 'Odlicno'), (2, '2', 'Dobro'), (3, '3', 'Lose');

CREATE TABLE ro_ocjena_pozicije_sif (id NUMBER, sifra VARCHAR2(10), naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO ro_ocjena_pozicije_sif VALUES (1, '1', 'Ulaz u objekat'), (2, '2', 'Polica u visini ociju'), (3, '3', 'Donja polica');

CREATE TABLE ro_bez_narudzbe_sif (id NUMBER, sifra VARCHAR2(10), naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO ro_bez_narudzbe_sif VALUES (1, '1', 'Kupac ima dovoljno robe'), (2, '2', 'Odgovorna osoba odsutna');

CREATE TABLE ro_proizvodi (id NUMBER, sifra VARCHAR2(20), naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO ro_proizvodi VALUES (1, 'P01', 'Konkurentski sok od jabuke 1L'), (2, 'P02', 'Konkurentska cokolada 100g');

CREATE TABLE ro_konkurentni_art (artikal NUMBER, konkurentski_artikal NUMBER, PRIMARY KEY(artikal, konkurentski_artikal));
INSERT INTO ro_konkurentni_art VALUES (1, 1), (3, 2);

CREATE TABLE ro_ocjena_posjete (id NUMBER, datum DATE, kadar NUMBER, objekat NUMBER, ocjena NUMBER, komentar VARCHAR2(255), narudzba VARCHAR2(2),
	bez_narudzbe_razlog NUMBER, tip_posjete NUMBER, PRIMARY KEY(id));
CREATE TABLE ro_ocj_pos_stavke (id NUMBER, facing NUMBER, dubina NUMBER, cijena NUMBER, datum DATE, ocjena_pozicije NUMBER, visina NUMBER,
	posjeta NUMBER, artikal NUMBER, PRIMARY KEY(id));
CREATE TABLE ro_ocj_konkurent_art (id NUMBER, facing NUMBER, dubina NUMBER, cijena NUMBER, datum DATE, ocjena_pozicije NUMBER, visina NUMBER,
	stavka_posjete NUMBER, proizvod NUMBER, PRIMARY KEY(id));
-- two visits saved earlier: one of the operator (kadar 20), one of another
INSERT INTO ro_ocjena_posjete VALUES (900, date('now'), 20, 102, 2, 'Bez primjedbi', 'DA', NULL, 1), (901, date('now'), 99, 103, 1, NULL, 'DA', NULL, 1);
INSERT INTO ro_ocj_pos_stavke VALUES (902, 4, 1, 2.49, date('now'), 3, 1.2, 900, 3);
INSERT INTO ro_ocj_konkurent_art VALUES (903, 2, 1, 1.89, date('now'), 2, 1.3, 902, 2);

-- GPS

CREATE TABLE ro_gps_vrste_dogadjaja (id NUMBER, sifra VARCHAR2(20), naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO ro_gps_vrste_dogadjaja VALUES (1, 'DEFAULT', 'Zadana lokacija'), (2, 'STARA', 'Stara lokacija'), (3, 'NOVA', 'Nova lokacija'), (4, 'LOKACIJA', 'Pracenje lokacije');

CREATE TABLE pr_gps_tipovi_dokumenata (id NUMBER, sifra VARCHAR2(20), naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO pr_gps_tipovi_dokumenata VALUES (1, 'ANKETA', 'Anketa'), (2, 'NARUDZBA', 'Narudzba'), (3, 'POSJETA', 'Posjeta');

CREATE TABLE ro_gps_dogadjaji (id NUMBER, longitude VARCHAR2(15), latitude VARCHAR2(15), altitude VARCHAR2(15), vrijeme VARCHAR2(8), datum DATE,
	uredjaj VARCHAR2(20), komercijalista NUMBER, id_dokumenta NUMBER, dogadjaj NUMBER, tip_dokumenta NUMBER, PRIMARY KEY(id));

-- Polls

CREATE TABLE ks_statusi_ankete (id NUMBER, sifra VARCHAR2(10), naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO ks_statusi_ankete VALUES (1, '1', 'U izradi'), (2, '2', 'Uradjena'), (3, '3', 'Potvrdjena');

CREATE TABLE ks_anketa_labela_tipovi (id NUMBER, sifra VARCHAR2(10), naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO ks_anketa_labela_tipovi VALUES
	(1, 'ET', 'Tekst'),
	(2, 'ETSP', 'Tekst s izborom'),
	(3, 'SP', 'Izbor'),
	(4, 'ACTV', 'Tekst s prijedlozima'),
	(5, 'MCTV', 'Visestruki izbor'),
	(6, 'TVH', 'Naslov');

CREATE TABLE ks_anketa_sifarnik (id NUMBER, sifra VARCHAR2(20), naziv VARCHAR2(100), opis VARCHAR2(4000), vazi_od DATE, vazi_do DATE,
	subjekt VARCHAR2(1), fiksna VARCHAR2(1), redosljed NUMBER, PRIMARY KEY(id));
INSERT INTO ks_anketa_sifarnik VALUES
	(1, 'A01', 'Stanje police', 'Izgled police i konkurencija u objektu', '2020-01-01', '2099-12-31', 'N', 'D', 1),
	(2, 'A02', 'Zadovoljstvo kupca', 'Anketa uz odabranog kupca', '2020-01-01', '2099-12-31', 'D', 'N', 2),
	(3, 'A03', 'Stara anketa', 'Istekla anketa', '2019-01-01', '2019-12-31', 'N', 'N', 3);

CREATE TABLE ks_ankete_sluzbenici (anketa_sifarnik NUMBER, putnik NUMBER, PRIMARY KEY(anketa_sifarnik, putnik));
INSERT INTO ks_ankete_sluzbenici VALUES (1, 20);

CREATE TABLE ks_anketa_labele (id NUMBER, anketa_sifarnik NUMBER, naziv VARCHAR2(100), tip NUMBER, obavezno VARCHAR2(1), redosljed NUMBER, vazi VARCHAR2(1),
	PRIMARY KEY(id));
INSERT INTO ks_anketa_labele VALUES
	(1, 1, 'Polica', 6, 'N', 1, 'D'),
	(2, 1, 'Broj polica', 1, 'D', 2, 'D'),
	(3, 1, 'Pozicija police', 3, 'N', 3, 'D'),
	(4, 1, 'Urednost police', 2, 'N', 4, 'D'),
	(5, 1, 'Glavni konkurent', 4, 'N', 5, 'D'),
	(6, 1, 'Promotivni materijal', 5, 'N', 6, 'D'),
	(7, 1, 'Stara stavka', 1, 'N', 7, 'N'),
	(8, 2, 'Zadovoljan isporukom', 3, 'D', 1, 'D'),
	(9, 2, 'Komentar kupca', 1, 'N', 2, 'D');

CREATE TABLE ks_anketa_lab_vri (id NUMBER, anketa_labela NUMBER, vrijednost VARCHAR2(500), vrijednost_prikaz VARCHAR2(500), vazi VARCHAR2(1),
	redosljed NUMBER, PRIMARY KEY(id));
INSERT INTO ks_anketa_lab_vri VALUES
	(1, 3, 'Ulaz', 'Ulaz', 'D', 1),
	(2, 3, 'Sredina objekta', 'Sredina', 'D', 2),
	(3, 3, 'Kod kase', 'Kasa', 'D', 3),
	(4, 4, 'Uredna', 'Uredna', 'D', 1),
	(5, 4, 'Neuredna', 'Neuredna', 'D', 2),
	(6, 5, 'Konkurent A', 'Konkurent A', 'D', 1),
	(7, 5, 'Konkurent B', 'Konkurent B', 'D', 2),
	(8, 5, 'Konkurent C', 'Konkurent C', 'D', 3),
	(9, 6, 'Letak', 'Letak', 'D', 1),
	(10, 6, 'Plakat', 'Plakat', 'D', 2),
	(11, 6, 'Degustacija', 'Degustacija', 'D', 3),
	(12, 8, 'Da', 'Da', 'D', 1),
	(13, 8, 'Ne', 'Ne', 'D', 2),
	(14, 3, 'Skladiste', 'Skladiste', 'N', 4);

CREATE TABLE ks_ankete (id NUMBER, putnik NUMBER, subjekt NUMBER, datum DATE, anketa NUMBER, status NUMBER, PRIMARY KEY(id));
CREATE TABLE ks_stavke_ankete (id NUMBER, anketa NUMBER, stavka_id NUMBER, naziv VARCHAR2(100), vrijednost VARCHAR2(500), vrijednost_prikaz VARCHAR2(500),
	vrijednost_id NUMBER, PRIMARY KEY(id));
CREATE TABLE ks_slike (id NUMBER, naziv VARCHAR2(100), opis VARCHAR2(4000), slika BLOB, tip NUMBER, dokument NUMBER, tip_dokumenta NUMBER, PRIMARY KEY(id));

-- Reports: the report type id is the list level (1 operator, 2 customer, 3 brand, 4 product group, 5 article)

CREATE TABLE iz_tipovi_mob (id NUMBER, sifra VARCHAR2(10), naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO iz_tipovi_mob VALUES (1, 'OPER', 'Komercijalista'), (2, 'KUPAC', 'Kupac'), (3, 'BREND', 'Brend'), (4, 'GRUPA', 'Robna grupa'), (5, 'ARTIKAL', 'Artikal');

CREATE TABLE iz_parametri_mob (id NUMBER, sifra VARCHAR2(10), naziv VARCHAR2(100), PRIMARY KEY(id));
INSERT INTO iz_parametri_mob VALUES (1, 'KOM', 'Komercijalista'), (2, 'ORG', 'Organizacija'), (3, 'KUP', 'Kupac'), (4, 'BREND', 'Brend'), (5, 'ROBGR', 'Robna grupa'), (6, 'ART', 'Artikal');

CREATE TABLE iz_izvjestaji_mob (id NUMBER, naziv VARCHAR2(100), link VARCHAR2(1000), tip NUMBER, vazi VARCHAR2(1), PRIMARY KEY(id));
INSERT INTO iz_izvjestaji_mob VALUES
	(1, 'Promet komercijaliste', 'http://127.0.0.1:8088/reports/promet', 1, 'D'),
	(2, 'Kartica kupca', 'http://127.0.0.1:8088/reports/kartica', 2, 'D'),
	(3, 'Prodaja brenda kupcu', 'http://127.0.0.1:8088/reports/brend', 3, 'D'),
	(4, 'Prodaja robne grupe kupcu', 'http://127.0.0.1:8088/reports/grupa', 4, 'D'),
	(5, 'Prodaja artikla kupcu', 'http://127.0.0.1:8088/reports/artikal', 5, 'D'),
	(6, 'Stari izvjestaj', 'http://127.0.0.1:8088/reports/stari', 1, 'N');

CREATE TABLE iz_izvjestaji_oper_mob (izvjestaj NUMBER, operater NUMBER, PRIMARY KEY(izvjestaj, operater));
INSERT INTO iz_izvjestaji_oper_mob VALUES (1, 20), (2, 20), (3, 20), (4, 20), (5, 20);

CREATE TABLE iz_izv_parametri_mob (id NUMBER, izvjestaj NUMBER, naziv VARCHAR2(50), parametar NUMBER, PRIMARY KEY(id));
INSERT INTO iz_izv_parametri_mob VALUES
	(1, 1, 'p_operater', 1),
	(2, 1, 'p_organizacija', 2),
	(3, 2, 'p_operater', 1),
	(4, 2, 'p_kupac', 3),
	(5, 3, 'p_kupac', 3),
	(6, 3, 'p_brend', 4),
	(7, 4, 'p_kupac', 3),
	(8, 4, 'p_brend', 4),
	(9, 4, 'p_grupa', 5),
	(10, 5, 'p_kupac', 3),
	(11, 5, 'p_artikal', 6);

-- The tables that the app writes: they go to the app updatable, so its changes come back up

CREATE TABLE sync_updatable(table_name TEXT PRIMARY KEY);
INSERT INTO sync_updatable VALUES
	('ro_narudzbe_pda'),
	('ro_stavkenarudzbe_pda'),
	('su_subjekti_posjete'),
	('ro_ocjena_posjete'),
	('ro_ocj_pos_stavke'),
	('ro_ocj_konkurent_art'),
	('ks_ankete'),
	('ks_stavke_ankete'),
	('ks_slike'),
	('ro_gps_dogadjaji'),
	('ro_sekvenca_lokal'),
	('ro_brojaci_lokal'),
	('ro_brojacidokumenata'),
	('su_subjekti');
