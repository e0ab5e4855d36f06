/*
 * Mutable holder for one entry of ArtikalVisits' competitor list. It has the same numeric fields
 * facing, visina, dubina, cijena and pozicijaId, plus pozicijaSpinnera, pozicijaNaziv, sifra,
 * naziv, an id and an evaluated flag. The full constructor sets every field, and the short one
 * sets only artikalId, sifra, id and naziv. The copy constructor duplicates all fields, giving an
 * element not shared with the ArtikalVisits list it came from. Setters store values unchecked.
 */
package mpos.mkasa;

public class ConcurentArtikalVisits {
	/**
	 * pozicijaId starts at this same value; id has no initializer, so it is 0 until set.
	 */
	private long artikalId = -10000001L;
	
	private double facing = 0;
	private double visina = 0;
	private double dubina = 0;
	private double cijena = 0;
	private long pozicijaId = -10000001L;
	private int pozicijaSpinnera = -1;
	private String pozicijaNaziv = "";
	private String sifra = "";
	private String naziv = "";
	private long id;
	//ID je jedinstveni broj za svaki konkurentni artikal, za razliku od pozicijaId koji ima istu vrijednost za sve konkurentne artikle koji se nalaze na istoj lokaciji regala
	private boolean evaluated = false;
	
	/**
	 * pozicijaId arrives as int and widens to the long field, so values outside the int range
	 * cannot be passed here, though setPozicijaId accepts them.
	 */
	public ConcurentArtikalVisits(long artikalId, double facing, double visina, double dubina, double cijena, int pozicijaId, int pozicijaSpinnera, String pozicijaNaziv, String sifra, String naziv, long id, boolean evaluated) {
		super();
		this.artikalId = artikalId;
		this.facing = facing;
		this.visina = visina;
		this.dubina = dubina;
		this.cijena = cijena;
		this.pozicijaId = pozicijaId;
		this.pozicijaSpinnera = pozicijaSpinnera;
		this.pozicijaNaziv = pozicijaNaziv;
		this.sifra = sifra;
		this.naziv = naziv;
		this.id = id;
		this.evaluated = evaluated;
	}
	
	/**
	 * Leaves facing, visina, dubina and cijena at 0, pozicijaId at its initial value,
	 * pozicijaSpinnera at -1, pozicijaNaziv empty and evaluated false.
	 */
	public ConcurentArtikalVisits(long artikalId, String sifra, long id, String naziv) {
		super();
		this.artikalId = artikalId;
		this.id = id;
		this.sifra = sifra;
		this.naziv = naziv;
	}

	/**
	 * Every field is a primitive or a String, so the copy shares no mutable state with the source.
	 */
	public ConcurentArtikalVisits(ConcurentArtikalVisits concurentArtikalVisits){
		super();
		this.artikalId = concurentArtikalVisits.getArtikalId();
		this.id = concurentArtikalVisits.getId();
		this.facing = concurentArtikalVisits.getFacing();
		this.visina = concurentArtikalVisits.getVisina();
		this.dubina = concurentArtikalVisits.getDubina();
		this.cijena = concurentArtikalVisits.getCijena();
		this.pozicijaId = concurentArtikalVisits.getPozicijaId();
		this.pozicijaSpinnera = concurentArtikalVisits.getPozicijaSpinnera();
		this.pozicijaNaziv = concurentArtikalVisits.getPozicijaNaziv();
		this.sifra = concurentArtikalVisits.getSifra();
		this.naziv = concurentArtikalVisits.getNaziv();
		this.evaluated = concurentArtikalVisits.isEvaluated();
	}
	
	public void setFacing(double facing) {
		this.facing = facing;
	}

	public double getFacing() {
		return facing;
	}

	public void setVisina(double visina) {
		this.visina = visina;
	}

	public double getVisina() {
		return visina;
	}

	public void setDubina(double dubina) {
		this.dubina = dubina;
	}

	public double getDubina() {
		return dubina;
	}

	public void setCijena(double cijena) {
		this.cijena = cijena;
	}

	public double getCijena() {
		return cijena;
	}

	public void setEvaluated(boolean evaluated) {
		this.evaluated = evaluated;
	}

	public boolean isEvaluated() {
		return evaluated;
	}

	public void setArtikalId(long artikalId) {
		this.artikalId = artikalId;
	}

	public long getArtikalId() {
		return artikalId;
	}

	public void setPozicijaNaziv(String pozicijaNaziv) {
		this.pozicijaNaziv = pozicijaNaziv;
	}

	public String getPozicijaNaziv() {
		return pozicijaNaziv;
	}

	public void setSifra(String sifra) {
		this.sifra = sifra;
	}

	public String getSifra() {
		return sifra;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setPozicijaId(long pozicijaId) {
		this.pozicijaId = pozicijaId;
	}

	public long getPozicijaId() {
		return pozicijaId;
	}

	public int getPozicijaSpinnera() {
		return pozicijaSpinnera;
	}

	public void setPozicijaSpinnera(int pozicijaSpinnera) {
		this.pozicijaSpinnera = pozicijaSpinnera;
	}
	
}
