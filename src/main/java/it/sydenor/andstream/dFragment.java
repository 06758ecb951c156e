/*
 * Shows the download list: each FileDet entry is a row, and the whole list is stored as one
 * serialized object in l.dat under the app's files directory. The host activity adds entries with
 * getUrlToDownload, which returns a time-based id, and later passes that id to the update methods.
 * Those methods find the entry by id, change the model, and redraw the matching row only when it
 * is on screen. onCreate, onResume and DeleteFile reload the file and work out progress again from
 * the size of the partial file on disk. Taps and long presses go to the host through
 * OnHeadlineSelectedListener.
 */
package it.sydenor.andstream;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class dFragment extends ListFragment{

	Button stop, start, btn_clearUrl;
	EditText txt_URL;
	Context c;
	SharedPreferences getPrefs;
	/**
	 * Set in onCreate to the id Fragment.getId() reports; the field is static, so each new
	 * instance overwrites it.
	 */
	public static int myID;
	AdView adView;
	
	private FileDetListAdapter adapter;
	
	/**
	 * Evaluated at construction, before onCreateView has run, so getView() returns null here.
	 */
	View fv = getView();
	
	RelativeLayout rl;
	
	/**
	 * ReadObject replaces this list with a new deserialized object, so any adapter built on the
	 * old list is out of date; that is why every reload below is followed by a new
	 * FileDetListAdapter.
	 */
	private List<FileDet> listFileDet = new ArrayList<FileDet>();
	OnHeadlineSelectedListener mCallback;
	
	/**
	 * Empty-state panel: visible when the list has no entries and hidden once one is added.
	 */
	LinearLayout linearD;	
	
	private ListView listViewDownload;
	
	private int styleTextSmall = android.R.style.TextAppearance_Small;
	
	public interface OnHeadlineSelectedListener {
		/**
		 * fullPath is getPath() joined directly to getFile_name() with no separator added, so
		 * stored paths are expected to end with one.
		 */
		public void onClickDownList(int pos, long id, String fullPath, String filename, 
				String urlStr, int temp_state);
    }
	
	/**
	 * pos indexes the adapter, which matches listFileDet order while the adapter is built on that
	 * list.
	 */
	public void DeleteFile(int pos)
	{
		adapter.remove(adapter.getItem(pos));
		// The list is saved and then read back, so the list, and the adapter built next, come from
		// the file just written.
		SaveObject();
		ReadObject();
		
		for (int i = 0; i < listFileDet.size(); i++) {
			FileDet temp = listFileDet.get(i);
			if(temp.getState()==FileDet.PAUSED)
			{
				File tempFile = new File(temp.getPath() + temp.getFile_name());
				try{
					// The arithmetic is done in long before the cast, e.g. 512000 bytes on disk of
					// 2048000 gives 51200000/2048000 = 25.
					temp.setProgress((int) (tempFile.length()*100/temp.getByteFile()));
				}
				catch(ArithmeticException ae)
				{
					// A total size of 0, not yet reported through updateByte, makes the long
					// division throw, so progress falls back to 0.
					temp.setProgress(0);
				}
			}
		}
		adapter = new FileDetListAdapter(c, listFileDet);
		setListAdapter(adapter);
		if(listFileDet.size()==0)
		{
			linearD.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * When l.dat is missing or cannot be read, listFileDet keeps its previous contents, because
	 * the field is assigned only after readObject succeeds; all errors are ignored.
	 */
	public void ReadObject() {
		FileInputStream fis = null;
		try{
			String MainDirPath = Environment.getExternalStorageDirectory().toString()+"/AndStream/";
			if(new File(c.getFilesDir() +"/l.dat").exists()){
				fis = new FileInputStream(c.getFilesDir() +"/l.dat");
				
		        ObjectInputStream ois = new ObjectInputStream(fis);
		        
		        listFileDet = (List<FileDet>) ois.readObject();
		        ois.close();
		    }
		}catch (Exception e) {
		}finally{
			// When the file did not exist, fis is still null; the resulting exception is caught
			// here.
			try{fis.close();}catch(Exception e){}
		}
	   
	    
	}

	/**
	 * Overwrites l.dat with the whole list on each call; writeObject needs every FileDet to be
	 * Serializable, and failures are ignored.
	 */
	public void SaveObject() {
		FileOutputStream fos = null;
		try{
			String MainDirPath = Environment.getExternalStorageDirectory().toString()+"/AndStream/";
			fos = new FileOutputStream(c.getFilesDir() +"/l.dat");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
        
			oos.writeObject(listFileDet);
			oos.flush();
        
			oos.close();
		}catch (Exception e) {
		}finally{
			try{fos.close();}catch(Exception e){}
		}
	}
	
	/**
	 * Looks for an entry with the same page URL and file name; on a match it stores the new direct
	 * URL, saves, and returns that entry's id, otherwise -1.
	 */
	public long checkIfExist(String URL, String FILENAME, String URLDIRECT){
		boolean find = false; 
		long id=666;
		for (Iterator<FileDet> iterator = listFileDet.iterator(); iterator.hasNext();) {
			FileDet temp = iterator.next();
			if(temp.getUrl().equals(URL) && temp.getFile_name().equals(FILENAME))
			{
				find = true;
				id=temp.getId();
				temp.urlDirect = URLDIRECT;
				break;
			}
		}
		if(find)
		{
			SaveObject();
		}
		else{
			id=-1;
		}
		return id;
	}
	
	/**
	 * s is parsed as a list index; a non-numeric or out-of-range value throws to the caller.
	 */
	public long getId(String s){
		return listFileDet.get(Integer.parseInt(s)).getId();
 	}
	public String getPath(String s){
		return listFileDet.get(Integer.parseInt(s)).getPath();
 	}

	
	/**
	 * Creates and persists a new entry and returns its id, which the caller passes to the update
	 * methods for this download.
	 */
	public long getUrlToDownload(String URL, String FILENAME, String URLDIRECT)
	{
		// The current time in milliseconds is the entry's id.
		long code = System.currentTimeMillis();
		
		String MainDirPath = Environment.getExternalStorageDirectory().toString()+"/AndStream/";
		// The "download_path" preference chooses the folder; without it, AndStream under external
		// storage is used.
		String mDownloadFolder = PreferenceManager.getDefaultSharedPreferences(
			    c).getString("download_path", MainDirPath);
		FileDet temp = new FileDet(FILENAME, URL, code, mDownloadFolder);
		temp.urlDirect = URLDIRECT;
		listFileDet.add(temp);
		adapter.notifyDataSetChanged();
		// A list with a new entry is never empty, so the empty-state panel is hidden.
		linearD.setVisibility(View.GONE);
		SaveObject();
		
		return code;
	}
	
	public void listViewScroll(){
		// Posting runs the selection after the list has laid out the row just added, so count - 1
		// points at the last row.
		getListView().post(new Runnable() {
		    @Override
		    public void run() {
		    	getListView().setSelection(getListView().getCount() - 1);
            }
        });
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				FileDet temp = listFileDet.get(position);
                // Returning true consumes the long press, so no ordinary click follows it.
                mCallback.onClickDownList(position, temp.getId(), temp.getPath() + temp.getFile_name(), temp.getFile_name(), temp.getUrl(), temp.getState());
				return true;
			}
		});
}
	
	@Override
	public void onAttach(Activity activity) {
			super.onAttach(activity);
		 
			try {
				mCallback = (OnHeadlineSelectedListener) activity;
				// The retained instance outlives its activity: the new one becomes the context.
				c = activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ " must implement OnHeadlineSelectedListener");
			}
	}

	@Override
	public void onCreate(Bundle guardaStato) {
		super.onCreate(guardaStato);
		// With the instance retained, onCreate runs once across configuration changes and the list
		// and adapter survive. c is set again by onAttach for each new activity.
		setRetainInstance(true);
		c=getActivity();
		// The no-argument call resolves to Fragment.getId(), not to this class's getId(String).
		myID=this.getId();
		
		// Only PAUSED entries get their progress recomputed from disk here; onResume also covers
		// DOWNLOADING.
		ReadObject();
		for (int i = 0; i < listFileDet.size(); i++) {
			FileDet temp = listFileDet.get(i);
			if(temp.getState()==FileDet.PAUSED)
			{
				File tempFile = new File(temp.getPath() + temp.getFile_name());
				try{
					temp.setProgress((int) (tempFile.length()*100/temp.getByteFile()));
				}
				catch(ArithmeticException ae)
				{
					temp.setProgress(0);
				}
			}
		}
		adapter = new FileDetListAdapter(c, listFileDet);
		setListAdapter(adapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	   
		View v = inflater.inflate(R.layout.d, container, false);
		
		linearD = (LinearLayout) v.findViewById(R.id.linearD_noD);
		// The panel starts visible from the layout and is hidden only when entries exist.
		if(listFileDet.size()>0)
		{
			linearD.setVisibility(View.GONE);
		}
		
		// the ad view of the view before a rotation is done with
		if(adView != null)
			adView.destroy();
		// The banner stays hidden until the listener shows it on a successful load.
		adView = (AdView)v.findViewById(R.id.ad); 

        adView.setAdListener(new AdListener() { 
            @Override
            public void onAdLoaded() { 
            adView.setVisibility(View.VISIBLE); 
            } 
        }); 
		
		AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice("98A775E9325D39F692E0057F2452E25F")
        .addTestDevice("EEBA480A0D01470D0C2F7D623482AA39")
        .build();

		adView.loadAd(adRequest);
		
		
		return v;

	}
	
	@Override
	public void onDestroy() {
	       try{
	            // adView is null if no view was ever created; the catch covers that case as well
	            // as destroy failures.
	            adView.destroy();
	        } catch(Exception e) {}
	       super.onDestroy();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		FileDet temp = listFileDet.get(position);
        // The tap is passed to the host with the same arguments as a long press.
        mCallback.onClickDownList(position, temp.getId(), temp.getPath() + temp.getFile_name(), temp.getFile_name(), temp.getUrl(), temp.getState());
 
		super.onListItemClick(l, v, position, id);
	}
		
	@Override
	public void onPause()
	{
	    try{
	    	adView.pause();
	    } catch(Exception e) {}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try{
			// Reloading here picks up state that other components wrote to l.dat while this
			// fragment was paused.
			ReadObject();
			
			for (int i = 0; i < listFileDet.size(); i++) {
				FileDet temp = listFileDet.get(i);
				// DOWNLOADING entries are included, so a running download shows its current
				// on-disk progress when the screen returns.
				if(temp.getState()==FileDet.PAUSED || temp.getState()==FileDet.DOWNLOADING)
				{
					File tempFile = new File(temp.getPath() + temp.getFile_name());
					try{
						temp.setProgress((int) (tempFile.length()*100/temp.getByteFile()));
					}
					catch(ArithmeticException ae)
					{
						temp.setProgress(0);
					}
				}
			}
			adapter = new FileDetListAdapter(c, listFileDet);
			setListAdapter(adapter);
		}catch(Exception e)
		{
		}
		try{
	    	adView.resume();
	    } catch(Exception e) {}
	        
	}
	
	public void prova(){
		linearD.setVisibility(View.GONE);
	}
	
	/**
	 * Formats a remaining-time estimate, dropping the smallest unit once hours appear, e.g. 3725
	 * gives hr 1, rem 125, min 2, sec 5, so "~ 1h 2m"; 125 gives "~ 2m 5s"; 45 gives "~ 45s".
	 */
	public String secondsToHMS(int seconds){
		int hr = seconds/3600;
		int rem = seconds%3600;
		int min = rem/60;
		int sec = rem%60;
		if(hr>0){
			return "~ " + hr + "h " + min + "m";
		}else if(min>0){
			return "~ " + min + "m " + sec + "s";
		}else{
			return "~ " + sec + "s";
		}
		}
	
	/**
	 * Records the total size for the entry with this id and saves it; this is the divisor in every
	 * progress calculation.
	 */
	public void updateByte(long code, long my_byte){
		try{
			for (int i = 0; i < listFileDet.size(); i++) {
				FileDet temp = listFileDet.get(i);
				if(temp.getId()==code)
				{
					temp.setByteFile(my_byte);
					SaveObject();
					break;
				}
			}
		}
		catch(Exception e){
		}
	}
	
	/**
	 * Shows the connecting text on the entry's row and resets its styling; if the id matches no
	 * entry, get(-1) throws and the catch leaves everything unchanged.
	 */
	public void updateConnecting(long code){
		int position = -1;
		listViewDownload = getListView();
		try{
			for (int i = 0; i < listFileDet.size(); i++) {
				FileDet temp = listFileDet.get(i);
				if(temp.getId()==code)
				{
					position=i;
					break;
				}
			}
			int firstVisiblePosition = listViewDownload.getFirstVisiblePosition();
			int lastVisiblePosition = listViewDownload.getLastVisiblePosition();
			
			// Only rows between the first and last visible positions have views; rows off screen
			// are left alone.
			for(int y= firstVisiblePosition; y<=lastVisiblePosition;y++ )
			{
				// Identity comparison: the row must show this exact FileDet object, not just an
				// equal one.
				if( listFileDet.get(position) == listViewDownload.getItemAtPosition(y))
				{
					// ListView children are numbered from the first visible row, so the adapter
					// position is shifted by firstVisiblePosition.
					View view = listViewDownload.getChildAt(y-firstVisiblePosition);
					
					TextView file_name = (TextView)view.findViewById(R.id.file_name);
					TextView txt_bytes = (TextView)view.findViewById(R.id.txt_bytes);
					TextView txt_kbs = (TextView)view.findViewById(R.id.txt_kbs);
					TextView txt_timeElapsed = (TextView)view.findViewById(R.id.txt_timeElapsed2);
					
					txt_bytes.setTextAppearance(c, styleTextSmall);
					txt_timeElapsed.setTextAppearance(c, styleTextSmall);
					txt_kbs.setTextAppearance(c, styleTextSmall);
					
					// The colour taken from the freshly restyled bytes text is reused for the file
					// name, clearing any completed or paused colour.
					int dflt = txt_bytes.getTextColors().getDefaultColor();
					file_name.setTextColor(dflt);
					txt_timeElapsed.setText(c.getString(R.string.connecting));
					break;
				}
			}
		}
		catch(Exception e){
		}
	}
	
	/**
	 * Renames the entry and saves it even if its row is off screen; the on-screen text changes
	 * only for a visible row.
	 */
	public void updateFileName(long code, String fileName){
		int position = -1;
		try{
			for (int i = 0; i < listFileDet.size(); i++) {
				FileDet temp = listFileDet.get(i);
				if(temp.getId()==code)
				{
					temp.setFileName(fileName);
					SaveObject();
					position=i;
					break;
				}
			}
			listViewDownload = getListView();
			int firstVisiblePosition = listViewDownload.getFirstVisiblePosition();
			int lastVisiblePosition = listViewDownload.getLastVisiblePosition();
			
			for(int y= firstVisiblePosition; y<=lastVisiblePosition;y++ )
			{
				if( listFileDet.get(position) == listViewDownload.getItemAtPosition(y))
				{
					View view = listViewDownload.getChildAt(y-firstVisiblePosition);
					TextView txt = (TextView)view.findViewById(R.id.file_name);
					txt.setText(fileName);
					break;
				}
			}
		}
		catch(Exception e){
		}
	}
	
	/**
	 * Marks the entry as being fixed and, when fileName is not empty, shows it in place of the
	 * byte count.
	 */
	public void updateFixingFile(long code, String fileName){
		listViewDownload = getListView();
		int position = -1;
		try{
			for (int i = 0; i < listFileDet.size(); i++) {
				FileDet temp = listFileDet.get(i);
				if(temp.getId()==code)
				{
					position=i;
					break;
				}
			}
			int firstVisiblePosition = listViewDownload.getFirstVisiblePosition();
			int lastVisiblePosition = listViewDownload.getLastVisiblePosition();
			
			for(int y= firstVisiblePosition; y<=lastVisiblePosition;y++ )
			{
				if( listFileDet.get(position) == listViewDownload.getItemAtPosition(y))
				{
					View view = listViewDownload.getChildAt(y-firstVisiblePosition);
					TextView timeElapsed = (TextView)view.findViewById(R.id.txt_timeElapsed2);
					timeElapsed.setTextAppearance(c, styleTextSmall);
					timeElapsed.setText(c.getString(R.string.fixingfile));
					timeElapsed.setTextColor(Color.parseColor("#cccc00"));
					
					TextView bytes = (TextView)view.findViewById(R.id.txt_bytes);
					bytes.setTextColor(Color.parseColor("#cccc00"));
					if(!fileName.equals(""))
						bytes.setText(fileName);
					// The state changes only inside the visible-row loop, so an entry whose row is
					// off screen keeps its previous state.
					listFileDet.get(position).setState(FileDet.FIXED_FILE);
					break;
				}
			}
		}
		catch(Exception e){
		}
	}
	
	/**
	 * Called repeatedly while data arrives; the progress and DOWNLOADING state are kept only in
	 * memory and are not saved to l.dat.
	 */
	public void updateProgress(long code, int progress, float timeLeft, String downloaded_formated, String averageSpeedFormat){
		listViewDownload = getListView();
		int position = -1;
		try{
			for (int i = 0; i < listFileDet.size(); i++) {
				FileDet temp = listFileDet.get(i);
				if(temp.getId()==code)
				{
					position=i;
					break;
				}
			}
			int firstVisiblePosition = listViewDownload.getFirstVisiblePosition();
			int lastVisiblePosition = listViewDownload.getLastVisiblePosition();
			
			for(int y= firstVisiblePosition; y<=lastVisiblePosition;y++ )
			{
				if( listFileDet.get(position) == listViewDownload.getItemAtPosition(y))
				{
					View view = listViewDownload.getChildAt(y-firstVisiblePosition);
					ProgressBar pb = (ProgressBar)view.findViewById(R.id.progressBar1);
					pb.setProgress(progress);
					
					TextView txt_timeElapsed2 = (TextView)view.findViewById(R.id.txt_timeElapsed2);
					txt_timeElapsed2.setTextAppearance(c, styleTextSmall);
					
					// timeLeft is truncated to whole seconds before formatting.
					txt_timeElapsed2.setText(secondsToHMS((int) timeLeft));
					TextView txt_bytes = (TextView)view.findViewById(R.id.txt_bytes);
					txt_bytes.setTextAppearance(c, styleTextSmall);
				
					txt_bytes.setText(downloaded_formated);
					TextView txt_kbs = (TextView)view.findViewById(R.id.txt_kbs);
					txt_kbs.setText(averageSpeedFormat);															
					FileDet temp = listFileDet.get(position);
					temp.setProgress(progress);
					temp.setState(FileDet.DOWNLOADING);
					break;
				}
			}
		}
		catch(Exception e){
		}
		
	}

	/**
	 * Same as updateProgress, but only the bar and byte count change; the time and speed fields
	 * keep their last text.
	 */
	public void updateProgress_P(long code, int progress, String downloaded_formated){
		listViewDownload = getListView();
		int position = -1;
		try{
			for (int i = 0; i < listFileDet.size(); i++) {
				FileDet temp = listFileDet.get(i);
				if(temp.getId()==code)
				{
					position=i;
					break;
				}
			}
			int firstVisiblePosition = listViewDownload.getFirstVisiblePosition();
			int lastVisiblePosition = listViewDownload.getLastVisiblePosition();
			
			for(int y= firstVisiblePosition; y<=lastVisiblePosition;y++ )
			{
				if( listFileDet.get(position) == listViewDownload.getItemAtPosition(y))
				{
					View view = listViewDownload.getChildAt(y-firstVisiblePosition);
					ProgressBar pb = (ProgressBar)view.findViewById(R.id.progressBar1);
					pb.setProgress(progress);
					
					TextView txt_bytes = (TextView)view.findViewById(R.id.txt_bytes);
					txt_bytes.setTextAppearance(c, styleTextSmall);
					
					txt_bytes.setText(downloaded_formated);
					FileDet temp = listFileDet.get(position);
					temp.setProgress(progress);
					temp.setState(FileDet.DOWNLOADING);
					break;
				}
			}
		}
		catch(Exception e){
		}
		
	}
	
	/**
	 * Reloads from the file, applies the new state and progress from disk to the entry, saves,
	 * rebuilds the adapter, and then recolours the visible row.
	 */
	public void updateState(long code, int state)
	{
		// The reload comes first, so changes made only in memory, such as progress from
		// updateProgress, are replaced by the saved values before the new state is written.
		ReadObject();
		try{
			int position = -1;
			for (int i = 0; i < listFileDet.size(); i++) {
				FileDet temp = listFileDet.get(i);
				if(temp.getId()==code)
				{
					temp.setState(state);
					File tempFile = new File(temp.getPath() + temp.getFile_name());
					try{
						temp.setProgress((int) (tempFile.length()*100/temp.getByteFile()));
					}
					catch(ArithmeticException ae)
					{
						temp.setProgress(0);
					}
					SaveObject();
					position=i;
					break;
				}
			}
			adapter = new FileDetListAdapter(c, listFileDet);
			setListAdapter(adapter);
			
			// listViewDownload is the list view stored by the other update methods.
			int firstVisiblePosition = listViewDownload.getFirstVisiblePosition();
			int lastVisiblePosition = listViewDownload.getLastVisiblePosition();
			
			for(int y= firstVisiblePosition; y<=lastVisiblePosition;y++ )
			{
				if( listFileDet.get(position) == listViewDownload.getItemAtPosition(y))
				{
					View view = listViewDownload.getChildAt(y-firstVisiblePosition);
					
					TextView file_name = (TextView)view.findViewById(R.id.file_name);
					TextView txt_bytes = (TextView)view.findViewById(R.id.txt_bytes);
					TextView txt_timeElapsed = (TextView)view.findViewById(R.id.txt_timeElapsed2);
					TextView txt_kbs = (TextView)view.findViewById(R.id.txt_kbs);
					// The speed text is cleared for every new state.
					txt_kbs.setText("");
					
					// Only COMPLETED and PAUSED change the row's colours and status text; other
					// states keep the current look.
					if(state==FileDet.COMPLETED)
					{
						file_name.setTextColor(Color.parseColor("#008800"));
						txt_bytes.setTextColor(Color.parseColor("#008800"));
						txt_timeElapsed.setTextColor(Color.parseColor("#008800"));
						txt_timeElapsed.setText(c.getString(R.string.completato));
					}
					else if(state==FileDet.PAUSED)
					{
						file_name.setTextColor(Color.parseColor("#cc0000"));
						txt_bytes.setTextColor(Color.parseColor("#cc0000"));
						txt_timeElapsed.setTextColor(Color.parseColor("#cc0000"));
						txt_timeElapsed.setText(c.getString(R.string.fermato));
					}
					break;
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
