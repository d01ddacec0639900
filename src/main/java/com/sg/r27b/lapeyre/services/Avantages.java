/*
 * Holds everything AvantagesHandler.parse reads from one XML document: header and footer titles,
 * footer text, the entries in document order, a declared entry count and the three ktatoopen
 * attributes that AvantagesPro uses to open a catalogue page. It is a plain container with no
 * logic; the handler fills it field by field as elements are parsed.
 */
package com.sg.r27b.lapeyre.services;

import java.util.List;
import java.util.Vector;

public class Avantages {
	/**
	 * The three kta strings start as null, unlike the other strings, and stay null when the
	 * document has no ktatoopen element.
	 */
	private String ktaDesc;
	private String ktaLib;
	private String ktatoopen_link;
	private String headertitle = "";
	private String footertitle = "";
	/**
	 * Comes from the count attribute and is never derived from or compared with list_avantages, so
	 * the two can differ.
	 */
	private int avantagesCount = 0;
	/**
	 * The handler appends to this list through getList_avantages, so a setter call made before
	 * parsing ends would redirect those appends.
	 */
	private List<Avantage> list_avantages = new Vector<Avantage>();
	private String footer = "";

	public Avantages() {

	}

	public String getHeadertitle() {
		return this.headertitle;
	}

	public void setHeadertitle(String headertitle) {
		this.headertitle = headertitle;
	}

	public String getFootertitle() {
		return this.footertitle;
	}

	public void setFootertitle(String footertitle) {
		this.footertitle = footertitle;
	}

	public int getAvantagesCount() {
		return this.avantagesCount;
	}

	public void setAvantagesCount(int avantagesCount) {
		this.avantagesCount = avantagesCount;
	}

	public List<Avantage> getList_avantages() {
		return this.list_avantages;
	}

	public void setList_avantages(List<Avantage> list_avantages) {
		this.list_avantages = list_avantages;
	}

	public String getFooter() {
		return this.footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public String getKtatoopen_link() {
		return this.ktatoopen_link;
	}

	public void setKtatoopen_link(String ktatoopen_link) {
		this.ktatoopen_link = ktatoopen_link;
	}

	public String getKtaLib() {
		return this.ktaLib;
	}

	public void setKtaLib(String ktaLib) {
		this.ktaLib = ktaLib;
	}

	public String getKtaDesc() {
		return this.ktaDesc;
	}

	public void setKtaDesc(String ktaDesc) {
		this.ktaDesc = ktaDesc;
	}
}
