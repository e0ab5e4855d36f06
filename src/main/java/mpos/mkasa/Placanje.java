/*
 * Holds one record of id, sifra, naziv, iznos, vrsta, pika, kurs and idCeka, with vrsta kept
 * upper-case by both the constructor and setVrsta. The copy constructor and setPlacanje copy every
 * field, and resetPlacanje clears only iznos and idCeka, keeping the rest.
 */
package mpos.mkasa;

public class Placanje
{
	private long id;
	private String sifra;
	private String naziv;
	private double iznos;
	private String vrsta;
	private int pika;
	private double kurs;
	private String idCeka;

	Placanje(long id, String sifra, String naziv, double iznos, String vrsta, int pika, double kurs)
	{
		this.id = id;
		this.sifra = sifra;
		this.naziv = naziv;
		this.iznos = iznos;
		// vrsta must not be null here or in setVrsta, because toUpperCase is called on it; "abc"
		// is stored as "ABC".
		this.vrsta = vrsta.toUpperCase();
		this.pika = pika;
		this.kurs = kurs;
		// idCeka starts as an empty string, the same value resetPlacanje restores.
		idCeka = "";
	}
	
	Placanje(Placanje placanje)
	{
		this.id = placanje.getId();
		this.sifra = placanje.getSifra();
		this.naziv = placanje.getNaziv();
		this.iznos = placanje.getIznos();
		this.vrsta = placanje.getVrsta();
		this.pika = placanje.getPika();
		this.kurs = placanje.getKurs();
		this.idCeka = placanje.getIdCeka();
	}
	
	public void setPlacanje(Placanje placanje)
	{
		this.id = placanje.getId();
		this.sifra = placanje.getSifra();
		this.naziv = placanje.getNaziv();
		this.iznos = placanje.getIznos();
		this.vrsta = placanje.getVrsta();
		this.pika = placanje.getPika();
		this.kurs = placanje.getKurs();
		this.idCeka = placanje.getIdCeka();
	}

	public void resetPlacanje()
	{
		iznos = 0;
		idCeka = "";
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSifra() {
		return sifra;
	}

	public void setSifra(String sifra) {
		this.sifra = sifra;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public double getIznos() {
		return iznos;
	}

	public void setIznos(double iznos) {
		this.iznos = iznos;
	}

	public String getVrsta() {
		return vrsta;
	}

	public void setVrsta(String vrsta) {
		this.vrsta = vrsta.toUpperCase();
	}

	public int getPika() {
		return pika;
	}

	public void setPika(int pika) {
		this.pika = pika;
	}

	/**
	 * kurs has no setter, so only the constructors and setPlacanje change it.
	 */
	public double getKurs() {
		return kurs;
	}
	
	public void setIdCeka(String idCeka)
	{
		this.idCeka=idCeka;
	}
	public String getIdCeka()
	{
		return idCeka;
	}
}
