package it.sydenor.andstream;

import java.io.Serializable;

/**
 * Record for one grabbed link, stored in h.dat by Java serialization.
 */
public class HistoryDet implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name=null;

	private String url=null;

	public HistoryDet(String name,String url){
		this.name=name;
		this.url=url;
	}

	public String getName(){
		return name;
	}

	public String getUrl(){
		return url;
	}
}
