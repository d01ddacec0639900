package com.obrano.catalog;

/**
 * 
 * Object file comprising every info of the tree view
 */
public class SpecialObject 
{
	/**
	 * Snapshot of SummaryHandler's nesting state when one entry was added.
	 */
	String libGrp1;
	String libGrp2;
	String libGrp3;
	String libGrp4;
	String libGrp5;
	String page;
	String lib;
	Boolean inGrp1 = false;
	Boolean inGrp2 = false;
	Boolean inGrp3 = false;
	Boolean inGrp4 = false;
	Boolean inGrp5 = false;
	Boolean ingoto = false;
	
}
