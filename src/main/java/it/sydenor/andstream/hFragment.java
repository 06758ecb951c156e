/*
 * Shows the URL history as a list stored in h.dat under the app's files directory. While order is
 * true, the list in memory runs newest first and the file keeps the oldest entry first; ReadObject
 * and SaveObject reverse the list to convert between the two. add skips a URL that is already
 * listed, and clear and clearItem save right away. Taps and long presses go to the host through
 * OnHeadlineSelectedListener.
 */
package it.sydenor.andstream;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class hFragment extends ListFragment{

	Button stop, start, btn_clearUrl;
	EditText txt_URL;
	Context c;
	SharedPreferences getPrefs;
	public static int myID;
	AdView adView;
	
	private HistoryDetListAdapter adapter;
	
	View fv = getView();
	
	RelativeLayout rl;
	
	private List<HistoryDet> listHistoryDet = new ArrayList<HistoryDet>();
	OnHeadlineSelectedListener mCallback;
	
	LinearLayout linearD;	
	
	private ListView listViewDownload;
	
	private int styleTextSmall = android.R.style.TextAppearance_Small;
	/**
	 * Chooses newest-first ordering in memory; it is never changed in this class.
	 */
	private boolean order = true;
	
	public interface OnHeadlineSelectedListener {
		public void onClickHistoryList(String urlStr);
		/**
		 * pos is the row index, which the host can later pass to clearItem.
		 */
		public void onLongClickHistoryList(String filename, String urlStr, int pos);
    }
	
	/**
	 * If h.dat is missing or unreadable, the list keeps its previous contents and the error is
	 * ignored.
	 */
	public void ReadObject() {
		FileInputStream fis = null;
		try{
			String MainDirPath = Environment.getExternalStorageDirectory().toString()+"/AndStream/";
			if(new File(c.getFilesDir() +"/h.dat").exists()){
				fis = new FileInputStream(c.getFilesDir() +"/h.dat");
				
		        ObjectInputStream ois = new ObjectInputStream(fis);
		        
		        listHistoryDet = (List<HistoryDet>) ois.readObject();
		        if(order)
		        	Collections.reverse(listHistoryDet);
		        ois.close();
		    }
		}catch (Exception e) {
		}finally{
			try{ if(fis!=null) fis.close(); }catch (Exception e) {}
		}
	   
	    
	}

	public void SaveObject() {
		FileOutputStream fos = null;
		try{
			String MainDirPath = Environment.getExternalStorageDirectory().toString()+"/AndStream/";
			fos = new FileOutputStream(c.getFilesDir() +"/h.dat");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// the file keeps the oldest entry first; the list in memory is reversed back afterwards
			if(order)
	        	Collections.reverse(listHistoryDet);
        
			// The finally restores display order even when writeObject throws, so the list on
			// screen is never left reversed.
			try{
				oos.writeObject(listHistoryDet);
			}finally{
				if(order)
		        	Collections.reverse(listHistoryDet);
			}
			oos.flush();
        
			oos.close();
		}catch (Exception e) {
		}finally{
			try{ if(fos!=null) fos.close(); }catch (Exception e) {}
		}
	}
	
	/**
	 * Entries are unique by URL alone; a second add with the same URL and a different name changes
	 * nothing.
	 */
	public void add(String url, String nome){
		boolean contain = false;
		int x=0;
		for (x=0; x < listHistoryDet.size(); x++) {
			HistoryDet temp = listHistoryDet.get(x);
			if(temp.getUrl().equals(url))
			{
				contain = true;
				break;
			}
		}
		if(!contain){
			if(order)
				listHistoryDet.add(0, new HistoryDet(nome, url));
			else
				listHistoryDet.add(new HistoryDet(nome, url));
			adapter.notifyDataSetChanged();
			linearD.setVisibility(View.GONE);
			SaveObject();
		}
	}
	
	/**
	 * A new list and adapter replace the old ones, and the empty list is written to h.dat.
	 */
	public void clear(){
		listHistoryDet = new ArrayList<HistoryDet>();
		adapter = new HistoryDetListAdapter(c, listHistoryDet);
		setListAdapter(adapter);
		SaveObject();
		linearD.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The file is saved after the adapter removes the entry, so h.dat matches what is shown.
	 */
	public void clearItem(int pos)
	{
		adapter.remove(adapter.getItem(pos));
		SaveObject();
		if(listHistoryDet.size()==0)
		{
			linearD.setVisibility(View.VISIBLE);
		}
}
	
	public boolean isEmpty(){
		return listHistoryDet.size()==0;
	}
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				HistoryDet temp = listHistoryDet.get(position);
                // Returning true consumes the long press, so no ordinary click follows it.
                mCallback.onLongClickHistoryList(temp.getName(), temp.getUrl(), position);
				return true;
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
			super.onAttach(activity);
			// onCreate runs once for this retained fragment, while each new activity attaches here
			c = activity;
		 
			try {
				mCallback = (OnHeadlineSelectedListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ " must implement OnHeadlineSelectedListener");
			}
	}

	@Override
	public void onCreate(Bundle guardaStato) {
		super.onCreate(guardaStato);
		setRetainInstance(true);
		c=getActivity();
		myID=this.getId();
		
		// onCreateView reads the file again, so this first load is replaced once the view exists.
		ReadObject();
		adapter = new HistoryDetListAdapter(c, listHistoryDet);
		setListAdapter(adapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	   
		View v = inflater.inflate(R.layout.h, container, false);
		
		// Each new view, for example after a rotation, reloads h.dat and rebinds a new adapter.
		ReadObject();
		adapter = new HistoryDetListAdapter(c, listHistoryDet);
		setListAdapter(adapter);
		
		linearD = (LinearLayout) v.findViewById(R.id.linearH_noH);
		if(listHistoryDet.size()>0)
		{
			linearD.setVisibility(View.GONE);
		}
		
		// the ad view of the view before a rotation is done with
		if(adView != null)
			adView.destroy();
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
	            // adView is null if no view was created; the catch covers that case.
	            adView.destroy();
	        } catch(Exception e) {}
	       super.onDestroy();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		HistoryDet temp = listHistoryDet.get(position);
        mCallback.onClickHistoryList(temp.getUrl());
 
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
	    	// Only the banner is resumed here; the list is reloaded in onCreateView, not on
	    	// resume.
	    	adView.resume();
	    } catch(Exception e) {}
	        
	}
	
	public void prova(){
	}
	
}
