/*
 * SAX handler that flattens a nested grp/goto outline into a static list of SpecialObject rows.
 * Each row records which nesting levels are open, their labels, and any goto label and page.
 * Because the state is static, the last parsed document wins, and startDocument resets the tree
 * and the level-2 list. The static getters then filter rows by ancestor labels to list the
 * children at levels 2–6, so they must run after a parse.
 */
package com.obrano.catalog;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Handler to describe the different actions
 * 
 * 
 */
public class SummaryHandler extends DefaultHandler {

	static List<SpecialObject> tree = new ArrayList<SpecialObject>();  
	SpecialObject obj;
	static ArrayList<String> listGrp2 = new ArrayList<String>();
	static ArrayList<String> listGrp3 = new ArrayList<String>();
	static ArrayList<String> listGrp4 = new ArrayList<String>();
	static ArrayList<String> listGrp5 = new ArrayList<String>();
	static ArrayList<String> listGrp6 = new ArrayList<String>();
	private boolean grp1 = false;
	private boolean grp2 = false;
	private boolean grp3 = false;
	private boolean grp4 = false;
	private boolean grp5 = false;
	private int grpDeeper = 0;
	private boolean linegoto = false;
	private String libgrp2  = "";
	private String libgrp3  = "";
	private String libgrp4  = "";
	private String libgrp5  = "";
	private String libgrp6  = "";
	private String page = "";
	private String img = "";
	private StringBuilder content;

	@Override
	public void startDocument() throws SAXException 
	{
		content = new StringBuilder();
		// Only listGrp2 is cleared here; each of the other lists is cleared by its own getter.
		listGrp2.clear();
		tree = new ArrayList<SpecialObject>();
	}
	

	@Override
	public void endDocument() throws SAXException 
	{
		
	}
	

	//called when the reading meets an opening part of the recognized extensible markup language 	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException 
	{					
		if (("grp").equals(localName)) 
		{
			// The outermost grp is a root with no label and adds no row. Each further nested grp
			// opens the next free level. Example: <grp><grp lib="A"><grp lib="B"><goto lib="x"
			// page="3"/> gives rows (A), (A,B) and (A,B, goto x page 3).
			if (grp1 == false)
				grp1 = true;  
			else if (grp2 == false)
			{
				grp2 = true;
				libgrp2 = atts.getValue("lib"); 
				createTreeObject();
				listGrp2.add(libgrp2);
			} 
			else if (grp3 == false)
			{
				grp3 = true;
				libgrp3 = atts.getValue("lib");
				createTreeObject();
			}
			else if (grp4 == false)
			{
				grp4 = true;
				libgrp4 = atts.getValue("lib");
				createTreeObject();
			}
			else if (grp5 == false)
			{
				grp5 = true;
				libgrp5 = atts.getValue("lib");
			 	createTreeObject();
			}
			else
			{
				// Groups nested past level 5 add no rows; the counter makes their end tags unwind
				// before level 5 closes.
				grpDeeper++;
			}
		} 
				
		else if (("goto").equals(localName)) 
		{
			linegoto = true;
			libgrp6 = atts.getValue("lib");
			page = atts.getValue("page");
			img = atts.getValue("img");
			createTreeObject();
			
			// A goto directly under the root also goes into listGrp2, as "lib//page//img".
			if (grp1 && !grp2)
			{
				String temp = libgrp6 + "//" +  page + "//" + img;
				listGrp2.add(temp);
			}
		}
	}
	

	@Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException 
    {
		
		if (("grp").equals(localName))
		{
			// End tags close the innermost open level first, mirroring the opening order in
			// startElement.
			if (grpDeeper > 0)
			{
				grpDeeper--;
			}
			else if (grp5 == true)
			{
				grp5 = false;
				libgrp5 = "";
			}
			else if (grp4 == true)
			{
				grp4 = false;
				libgrp4 = "";
			}	
			else if (grp3 == true)
			{
				grp3 = false;
				libgrp3 = "";
			}	
			else if (grp2 == true)
			{
				grp2 = false;
				libgrp2 = "";
			}
			else if (grp1 == true)
			{
				grp1 = false;
			}  
		}
		
		else if (("goto").equals(localName))
		{
			if (linegoto == true)
			{
			linegoto = false;
			// The goto label and page are cleared so that rows created for later groups don't
			// carry them.
			libgrp6 = "";
			page = "";
			}
		}
    }
	
	
	@Override
    public void characters(char[] ch, int start, int length) 
    {
        if (linegoto) {
            content.append(ch, start, length);
        }
    }
	

	
	/**
	 * Returns the live static list, which is replaced on the next startDocument.
	 */
	public static  List<SpecialObject> getListe()
	{
		return tree;
	}
	
	
	//adds an object to the list
	public void createTreeObject()
	{
		obj = new SpecialObject();
		obj.inGrp1 = grp1;
		obj.inGrp2 = grp2;
		obj.inGrp3 = grp3;
		obj.inGrp4 = grp4;
		obj.inGrp5 = grp5;
		obj.libGrp1 = "";
		obj.libGrp2 = libgrp2;
		obj.libGrp3 = libgrp3;
		obj.libGrp4 = libgrp4;
		obj.libGrp5 = libgrp5;
		obj.lib = libgrp6;
		obj.page = page;
		obj.ingoto = linegoto;
		
		tree.add(obj);
	}
	
	
	public static ArrayList<String> getListeGrp2()
	{
		return listGrp2;
	}
	
	
	//select the subgroups
	public static ArrayList<String> getListeGrp3(String categ2)
	{
		// The same static list is cleared and refilled, so a list returned by an earlier call
		// changes too.
		listGrp3.clear();
		// sant holds the last added entry, so only consecutive duplicates are skipped; "a" is just
		// a starting value. For rows (A,B) and (A,B, goto x), B is added once. A row under A with
		// no level-3 label adds its goto as "x//3".
		String sant = "a";
		int length = tree.size();
		for (int i = 0; i < length; i++)
		{
			String s = tree.get(i).libGrp3;
			if (categ2.equals(tree.get(i).libGrp2)) 
			{
				if (!sant.equals(s))
				{
					if (!("").equals(s)) 
					{
						listGrp3.add(s);
						sant = s;
					}
					else
					{
						if (!("").equals(tree.get(i).lib))
						{
							listGrp3.add(tree.get(i).lib +"//"+ tree.get(i).page);
							sant = tree.get(i).lib +"//"+ tree.get(i).page;
						}
					}	
				}	
			}
		}
		return listGrp3;
	}
	
	
	//select the subcategories
	public static ArrayList<String> getListeGrp4(String categ2, String categ3)
	{
		listGrp4.clear();
		
		String sant = "a";
		int length = tree.size();
		for (int i = 0; i < length; i++)
		{
			// Same filtering as getListeGrp3, one level deeper: rows must match both ancestor
			// labels.
			String s = tree.get(i).libGrp4;
			if ((categ2.equals(tree.get(i).libGrp2)) && (categ3.equals(tree.get(i).libGrp3)))
			{
				if (!s.equals(sant))
				{
					if (!("").equals(s)) 
					{
						listGrp4.add(s);
						sant = s;
					}
					else
					{
						if (!("").equals(tree.get(i).lib))
						{
							listGrp4.add(tree.get(i).lib +"//"+ tree.get(i).page);
							sant = tree.get(i).lib +"//"+ tree.get(i).page;
						}
					}	
				}	
			}
		}
		return listGrp4;
	}
	
	
	public static ArrayList<String> getListeGrp5(String categ2, String categ3, String categ4)
	{
		listGrp5.clear();
		
		String sant = "a";
		int length = tree.size();
		for (int i = 0; i < length; i++)
		{
			String s = tree.get(i).libGrp5;
			if ((categ2.equals(tree.get(i).libGrp2)) && (tree.get(i).libGrp3.equals(categ3)) && (tree.get(i).libGrp4.equals(categ4)))
			{
				if (!s.equals(sant))
				{
					if (!("").equals(s)) 
					{
						listGrp5.add(s);
						sant = s;
					}
					else
					{
						if (!("").equals(tree.get(i).lib))
						{
							listGrp5.add(tree.get(i).lib +"//"+ tree.get(i).page);
							sant = tree.get(i).lib +"//"+ tree.get(i).page;
						}
					}	
				}
			}
		}
		return listGrp5;
	}


	/**
	 * Level 6 holds only goto entries. Every goto row on the exact four-label path is listed as
	 * "lib//page", with no duplicate skipping.
	 */
	public static ArrayList<String> getListeGrp6(String categ2, String categ3, String categ4, String categ5)
	{
		listGrp6.clear();
		
		int length = tree.size();
		for (int i = 0; i < length; i++)
		{
		
			String s = tree.get(i).lib;
			
			if ((tree.get(i).libGrp2.equals(categ2)) && (tree.get(i).libGrp3.equals(categ3))
					&& (tree.get(i).libGrp4.equals(categ4)) && (tree.get(i).libGrp5.equals(categ5)))
			{	
				if (!("").equals(s))
				{
					listGrp6.add(s + "//" + tree.get(i).page );
					
				}
			}
		}
		return listGrp6;
	}	
}
