/*
 * Holds a site index, default -1, and names the site by index plus one.
 */
package com.norvira;

public class Site {
	private int _index = -1;

	public String getSiteName() {
		return "站点" + Integer.toString(_index + 1);
	}

	public int getIndex() {
		return _index;
	}

	public void setIndex(int index) {
		this._index = index;
	}

}
