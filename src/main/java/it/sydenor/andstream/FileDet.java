/*
 * Serializable record of one download, stored in the l.dat list: id, source URL, folder and name,
 * expected size, progress and state. State holds one of the four constants and starts as
 * DOWNLOADING.
 */
package it.sydenor.andstream;

import java.io.File;
import java.io.Serializable;

public class FileDet implements Serializable {
	
	/**
	 * Fixed version, so lists already saved keep loading as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private long id=0;
	
	private int progress=0;
	
	/**
	 * Expected total size, set from the download's size check; 0 until then.
	 */
	private long byte_file;
	
	private String file_name=null;
	
	private String path=null;
	
	private String url=null;
	
	private int State=DOWNLOADING;

	public static int DOWNLOADING=0;
	public static int PAUSED=1;
	public static int COMPLETED=2;
	public static int FIXED_FILE=3;
	
	public String urlDirect=null;
	
	public FileDet(String file_name,String url,long id,String path){
		this.id=id;
		this.progress=0;
		this.file_name=file_name;
		this.path=path;
		this.url=url;
		this.State=DOWNLOADING;
	}
	
	public long getByteFile(){
		return byte_file;
	}
	
	public String getFile_name(){
		return file_name;
	}
	
	public long getId() {
		return id;
	}
	
	public String getPath(){
		return path;
	}
	
	public int getProgress() {
		return progress;
	}
	/**
	 * Joins path and file_name with no separator, so path needs its own trailing slash; gives 0
	 * when the file is missing.
	 */
	public long getSizeOfFileSave(){
		File f=new File(path+file_name);
		return f.length();
	}
	public int getState() {
		return State;
	}

	public String getUrl() {
		return url;
	}
	
	public void setByteFile(long byteFile){
		this.byte_file=byteFile;
	}
	
	public void setFileName(String fileName){
		this.file_name=fileName;
	}

	public void setPath(String path){
		this.path=path;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setState(int state) {
		State = state;
	}
	

}
