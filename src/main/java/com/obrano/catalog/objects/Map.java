package com.obrano.catalog.objects;

import android.content.Context;

/**
 * A map-zone style read from modules/maps/styles: line and background colours, alphas and the
 * line width, as the XML gives them. MapsManager keeps them by name ("default" for the first).
 */
public class Map {

	Context context;

	private String linewidth;
	private String linecolor;
	private String linealpha;
	private String bgcolor;
	private String bgalpha;

	public Map(Context context) {
		this.context = context;
	}

	public void setLinewidth(String linewidth) {
		this.linewidth = linewidth;
	}

	/**
	 * The colour in the "#RRGGBB" form Color.parseColor takes. The XML may give the hex digits
	 * bare (as the skins do), with a "#", or with a Flash-style "0x" prefix.
	 */
	public String getLinecolor() {
		if (linecolor == null || linecolor.startsWith("#")) {
			return linecolor;
		}
		if (linecolor.startsWith("0x") || linecolor.startsWith("0X")) {
			return "#" + linecolor.substring(2);
		}
		return "#" + linecolor;
	}

	public void setLinecolor(String linecolor) {
		this.linecolor = linecolor;
	}

	public void setLinealpha(String linealpha) {
		this.linealpha = linealpha;
	}

	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	public void setBgalpha(String bgalpha) {
		this.bgalpha = bgalpha;
	}

}
