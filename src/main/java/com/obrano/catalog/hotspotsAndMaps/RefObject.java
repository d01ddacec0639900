package com.obrano.catalog.hotspotsAndMaps;

/**
 * A ref of a page XML: what a hotspot or a map zone does when touched. PageHandler reads the
 * page's refs in full; the hotspots and zones first hold only the id, and DwnHotspotsAndMaps
 * copies the rest from the ref with the same id.
 */
public class RefObject {

	private String id;
	private String type;
	private String url;
	private String infos;
	private String video;

	public RefObject() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getInfos() {
		return infos;
	}

	public void setInfos(String infos) {
		this.infos = infos;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

}
