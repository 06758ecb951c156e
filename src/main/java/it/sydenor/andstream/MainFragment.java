/*
 * Shows a URL field whose Start and Stream buttons pass the entered URL to the host activity, and
 * later a list of found links that showLinks receives as a set. For each visible link not yet
 * requested, onScroll queues a GetTitleRequest on a RoboSpice SpiceManager, with at most 2 or 5
 * pending depending on API level. TitleRequestListener writes each result into the Link at the
 * request's position, and LinksAdapter draws the row as pending, resolved with download and stream
 * buttons, or failed. The order checkbox is saved in the "interads" preferences; it reverses the
 * list and is refused while requests are pending. The fragment is retained, so onAttach refreshes
 * the context and callback for each new activity, while the spice manager follows onStart and
 * onStop and the banner ad follows pause, resume and destroy.
 */
package it.sydenor.andstream;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainFragment extends Fragment {

	/**
	 * The host activity, cast in onAttach; every button in the form and in the rows reports
	 * through it.
	 */
	OnHeadlineSelectedListener mCallback;

	RelativeLayout rl;
	EditText txt_URL;
	Button start, stop;
	TextView txt_ex;
	Context c;
	/**
	 * Static, so it holds the id of whichever MainFragment ran onCreate last.
	 */
	public static int myID;
	LinearLayout linear_opt;

	AdView adView;

	FrameLayout frameLayout;
	private LinksAdapter adapter;
	private ArrayList<Link> arrayLink;

	private ListView listViewLinks;
	// showLinks' row tap and scroll handlers, set again on the list view a rotation re-creates
	private AdapterView.OnItemClickListener linksClick;
	private AbsListView.OnScrollListener linksScroll;
	
	Button btn_clearUrl;
	
	SharedPreferences getPrefs;

	/**
	 * The list's bottom margin as the layout declares it, read in onCreateView and doubled when an
	 * ad loads.
	 */
	int bottomMpx = 0;
	CheckBox chk_order;
	
	
	/**
	 * Runs the title requests on GrabService; its pending count limits new requests in onScroll
	 * and blocks the order toggle.
	 */
	private SpiceManager spiceManager2 = new SpiceManager(GrabService.class);
	
	
	View fv = getView();
	int tmp = 0;
	int clearClicks = 1;
	
	Intent intentDown;
	String urlIntent;
	
	boolean attached =false;

	// Container Activity must implement this interface
	public interface OnHeadlineSelectedListener {
		/**
		 * link is the resolved address, url the one the user entered, and stream tells which row
		 * button was pressed.
		 */
		public void onClickAfterGrab(String link, String titolo, String url,boolean stream);

		public void onClickStart(String url, boolean stream);
		
		public void onMsgDown(String tag, String msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance survives configuration changes, so arrayLink keeps its links across a
		// rotation; onCreateView shows them on the new list view.
		setRetainInstance(true);
		c = getActivity();
		myID = this.getId();
		Bundle args = getArguments();
		// Needs arguments set before the fragment is added: with none, getArguments returns null
		// and this line throws.
		urlIntent = args.getString("urlIntent");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.main, container, false);
		start = (Button) view.findViewById(R.id.start);
		stop = (Button) view.findViewById(R.id.stop);
		btn_clearUrl = (Button) view.findViewById(R.id.btn_clearUrl);
		txt_URL = (EditText) view.findViewById(R.id.txt_URL);
		txt_ex = (TextView) view.findViewById(R.id.textView1);
		chk_order = (CheckBox) view.findViewById(R.id.chk_order);
		linear_opt = (LinearLayout) view.findViewById(R.id.linear_opt);
		// Each new view starts from the URL in the arguments; a null value leaves the field empty.
		txt_URL.setText(urlIntent);

		frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);

		listViewLinks = (ListView) view.findViewById(R.id.listViewLinks);
		if (arrayLink != null) {
			// a new adapter, as the retained one was made on the activity before the rotation
			adapter = new LinksAdapter(c, arrayLink);
			listViewLinks.setAdapter(adapter);
			listViewLinks.setOnItemClickListener(linksClick);
			listViewLinks.setOnScrollListener(linksScroll);
		}

		// Read from the fresh layout params before any ad has loaded, so it is the base margin
		// even after a rotation.
		bottomMpx = ((ViewGroup.MarginLayoutParams) listViewLinks.getLayoutParams()).bottomMargin;

		// Restored before the listener is attached, so setChecked here does not reverse the list
		// or rewrite the preference.
		boolean orderbox = c.getSharedPreferences("interads", 0).getBoolean("chk_order", false);
		if(orderbox){
			chk_order.setChecked(true);
		}
		
		chk_order.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// TitleRequestListeners write by position, so reversing the list while requests
				// are pending would put results on the wrong links.
				if (spiceManager2.getPendingRequestCount() != 0) {
					
					// Called from inside the listener, so CompoundButton sets the box back without
					// firing this callback again.
					chk_order.toggle();
					Toast.makeText(c,
							c.getString(R.string.orderToast),
							Toast.LENGTH_SHORT).show();
					
				} else {

					// the list exists only after the first grab
					if (arrayLink != null) {
						// In place, on the list the adapter holds, so notifying is enough; the
						// saved flag then matches the order showLinks would build.
						Collections.reverse(arrayLink);
						adapter.notifyDataSetChanged();
					}
					
					SharedPreferences.Editor edt = c.getSharedPreferences("interads", 0).edit();
					edt.putBoolean("chk_order", isChecked);
					edt.commit();
					
				}
			}
		});
	
	
		// LINSTENER TXTURL
		txt_URL.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

				// For URLs on one particular host, only the plain Start action is offered.
				if (txt_URL.getText().toString().contains("uploadc.com")) {
					stop.setEnabled(false);
				} else {
					stop.setEnabled(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		btn_clearUrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				txt_URL.setText("");
				clearClicks++;
			}
		});

		start.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// With no connection, a dialog is shown and nothing is sent to the activity.
				if (!MainActivity.checkInternetNow(c)) {

					final AlertDialog alertDialog = new AlertDialog.Builder(c)
							.create();
					alertDialog.setTitle(c.getString(R.string.error));
					alertDialog.setMessage(c.getString(R.string.checkNetwork));
					alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									alertDialog.dismiss();
								}
							});
					alertDialog.show();
				} else {
					StartGrab("", false);
				}
			}

		});

		stop.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (!MainActivity.checkInternetNow(c)) {

					final AlertDialog alertDialog = new AlertDialog.Builder(c)
							.create();
					alertDialog.setTitle(c.getString(R.string.error));
					alertDialog.setMessage(c.getString(R.string.checkNetwork));
					alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									alertDialog.dismiss();
								}
							});
					alertDialog.show();
				} else {
					StartGrab("", true);
				}
			}
		});

		// ADD BANNER AD
		// the ad view of the view before a rotation is done with
		if (adView != null) {
			// The previous view's ad is released before the field points at the one in the new
			// view.
			adView.destroy();
		}
		adView = (AdView) view.findViewById(R.id.ad);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The list's bottom margin is always set from bottomMpx, so repeated loads stay at
				// double: 50 gives 100 each time, never 200.
				adView.setVisibility(View.VISIBLE);

				ViewGroup.MarginLayoutParams t = (ViewGroup.MarginLayoutParams) listViewLinks
						.getLayoutParams();
				t.setMargins(t.leftMargin, t.topMargin, t.rightMargin,
						bottomMpx * 2);
				listViewLinks.setLayoutParams(t);
			}
		});

		// The emulator and the listed devices get test ads instead of live ones.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				AdRequest.DEVICE_ID_EMULATOR).addTestDevice(
				"98A775E9325D39F692E0057F2452E25F").addTestDevice(
				"EE6149D590283FC09D8C9BB4D63ADA89").build();
		adView.loadAd(adRequest);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onCreate runs once for this retained fragment, while each new activity attaches here
		c = activity;
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onDestroy() {

		// adView is null if no view was ever created; the catch covers that case, as in onPause
		// and onResume.
		try {
			adView.destroy();

		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		try {
			adView.pause();
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			adView.resume();
		} catch (Exception e) {
		}
	}

	public void onStart() {
		super.onStart();
		// onStart runs after onAttach, so c is the current activity here.
		spiceManager2.start(c);
	}

	/**
	 * stop the service.
	 */
	public void onStop() {

		spiceManager2.shouldStop();
		super.onStop();
	}
	
	/**
	 * Silent when the view does not exist yet, as in changeExample and setLink.
	 */
	public void paste(CharSequence text) {
		try {
			txt_URL.setText(text);
		} catch (Exception e) {
		}
	}

	public void changeExample(CharSequence text) {

		try {
			txt_ex.setText(text);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true only when the field's text actually changed; false when it already held newLink
	 * or the view is missing.
	 */
	public boolean setLink(String newLink) {

		boolean ok = false;

		try {
			if (!txt_URL.getText().toString().equals(newLink)) {
				txt_URL.setText(newLink);
				ok = true;
			}

		} catch (Exception e) {
		}

		return ok;
	}



	/**
	 * Only hands the field's text to the activity, which performs the grab.
	 */
	public void StartGrab(String dir, boolean stream) {

		String link = txt_URL.getText().toString();

		mCallback.onClickStart(link, stream);

	}

	public void showLinks(HashSet<String> linkSet) {

		// A HashSet has no set order, so this list follows its iteration order and is reversed
		// when the order box is unchecked.
		List<String> linkList = new ArrayList<String>(linkSet);
		
		
		boolean orderB = c.getSharedPreferences("interads", 0).getBoolean("chk_order", false);
		if (!orderB) {
			Collections.reverse(linkList);
		}
		
		
		

		// A new list on every call; listeners from an earlier call keep the list they were created
		// with.
		arrayLink = new ArrayList<Link>();

		for (String str : linkList) {
			Link newLink = new Link(str);
			arrayLink.add(newLink);
		}

		txt_ex.setVisibility(View.GONE);

		adapter = new LinksAdapter(c, arrayLink);
		listViewLinks.setAdapter(adapter);

		// Singolo Click
		listViewLinks.setOnItemClickListener(linksClick = new AdapterView.OnItemClickListener() {
			@SuppressWarnings("deprecation")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				int sdk = android.os.Build.VERSION.SDK_INT;
				Link l = (Link) parent.getItemAtPosition(position);

				if(sdk<11){
				ClipboardManager clipboard = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE); 
				clipboard.setText(l.url);
				} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE); 
				ClipData clip = ClipData.newPlainText("url",l.url);
				clipboard.setPrimaryClip(clip);
				}
				Toast.makeText(c, c.getString(R.string.linkcop), Toast.LENGTH_SHORT).show();
			}
		});
		
		// Scroll listner
		listViewLinks.setOnScrollListener(linksScroll = new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Every visible row is checked on each scroll callback, not only rows that just
				// appeared.
				int f = view.getFirstVisiblePosition();
				int l = view.getLastVisiblePosition();

				for (int cont = f; cont <= l; cont++) {

					Link lnk = (Link) view.getItemAtPosition(cont);

					// isReq is set before execute, so later scroll callbacks never queue the same
					// link twice.
					if (!lnk.isReq) {
						
						int maxReq;
						if (Build.VERSION.SDK_INT < 14) {
							maxReq = 2;
						} else {
							maxReq = 5;
						}

						// Links over the limit keep isReq false and are tried on a later callback:
						// on API 14 with 5 pending, none are queued.
						if (spiceManager2.getPendingRequestCount() < maxReq) {
							lnk.isReq = true;
							GetTitleRequest request = new GetTitleRequest(c,lnk);
							// The position is both the cache key and the index the listener writes
							// back to in this list.
							spiceManager2.execute(request, cont+"", -1L,
									new TitleRequestListener(cont));
						}
					}
				}
			}
		});

		// ###################################
		// ANIMAZIONE LISTA LINKS
		// ###################################

		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();

		// The list frame slides from its current top margin up to 0 over 500 ms; older APIs set
		// the margin without animating.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

			ValueAnimator animat = ValueAnimator.ofInt(params.topMargin, 0);

			animat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator arg0) {
					params.topMargin = (Integer) arg0.getAnimatedValue();
			        frameLayout.requestLayout();
				}
			});

			animat.setDuration(500);
			animat.start();
		} else {
			
			params.topMargin = 0;

		}
		

		// The options row fades in only the first time links are shown.
		if (linear_opt.getVisibility() == View.GONE) {
			linear_opt.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(c,
					R.anim.anim_fade_in);
			linear_opt.startAnimation(anim);
		}

	}

	// #############
	// ADAPTER LINK
	// #############

	public class LinksAdapter extends ArrayAdapter<Link> {
		/**
		 * Resource id 0, since getView inflates its own row layout.
		 */
		public LinksAdapter(Context context, ArrayList<Link> users) {
			super(context, 0, users);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			final Link link = getItem(position);

			// Recycled rows are reused; each branch below sets text, colour and visibility again,
			// so no state from an earlier link remains.
			if (convertView == null) {
				convertView =  LayoutInflater.from(getContext()).inflate(
						R.layout.row_list_links, parent, false);
			}

			TextView itemLink = (TextView) convertView
					.findViewById(R.id.txtLink);
			TextView itemSub = (TextView) convertView.findViewById(R.id.tvHome);
			ProgressBar itemProgress = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);
			Button itemDw = (Button) convertView.findViewById(R.id.dButton);
			Button itemSt = (Button) convertView.findViewById(R.id.sButton);



			// Grey with a spinner while pending; once finished, green on success, red or yellow on
			// failure.
			if (!link.isFin) {
				itemLink.setText(link.url);
				itemSub.setText(link.titolo);
				itemLink.setTextColor(Color.parseColor("#777777"));
				itemSub.setTextColor(Color.parseColor("#777777"));

				itemDw.setVisibility(View.GONE);
				itemSt.setVisibility(View.GONE);

				itemProgress.setVisibility(View.VISIBLE);
				itemProgress.setIndeterminate(true);

			} else {
				itemLink.setText(link.titolo);
				itemSub.setText("Host: " + link.host);

				if (link.isSuccess) {

					itemLink.setTextColor(Color.parseColor("#008800"));
					itemSub.setTextColor(Color.parseColor("#008800"));

					itemDw.setVisibility(View.VISIBLE);
					itemSt.setVisibility(View.VISIBLE);

					itemDw.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							mCallback.onClickAfterGrab(link.link_fin,
									link.titolo, link.url, false);
						}
					});

					itemSt.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// With no separate stream address, the download address is streamed.
							if (link.link_finStreamV.equals("")) {
								mCallback.onClickAfterGrab(link.link_fin,
										link.titolo, link.url, true);
							} else {
								mCallback.onClickAfterGrab(link.link_finStreamV,
										link.titolo, link.url, true);
							}

						}
					});

				} else {
					itemLink.setTextColor(Color.parseColor("#cc0000"));
					itemSub.setTextColor(Color.parseColor("#cc0000"));

					itemDw.setVisibility(View.GONE);
					itemSt.setVisibility(View.GONE);

					// errorType is "generic" or the url that LReq returned with an "ERROR" title;
					// other values keep the title and host text in red, with no buttons.
					if (link.errorType.equals("404")) {

						itemLink.setText(link.url);
						itemSub.setText(getString(R.string.error404));

					} else if (link.errorType.equals("CONVERTING")) {

						itemLink.setText(link.url);
						itemSub.setText(getString(R.string.errorConverting));

					} else if (link.errorType.equals("CAPTCHA") || link.errorType.equals("SOCKET_TIMEOUT") || link.errorType.equals("generic")) {

						itemLink.setText(link.url);
						itemSub.setText(getString(R.string.errorImposs));

						// These errors can be retried, so both buttons start a new grab of the
						// original URL instead of using a resolved link.
						itemLink.setTextColor(Color.parseColor("#aaaa00"));
						itemSub.setTextColor(Color.parseColor("#aaaa00"));
						itemDw.setVisibility(View.VISIBLE);
						itemSt.setVisibility(View.VISIBLE);

						itemDw.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								mCallback.onClickStart(link.url, false);
							}
						});

						itemSt.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								mCallback.onClickStart(link.url, true);
							}
						});

					}

				}
				itemProgress.setVisibility(View.GONE);
				itemProgress.setIndeterminate(false);
			}

			// Return the completed view to render on screen
			return convertView;
		}
	}

	/**
	 * The state of one row, filled in by TitleRequestListener and read by LinksAdapter.
	 */
	public class Link {

		public String url;
		public String titolo;
		public boolean isFin = false;
		public boolean isReq = false;
		public boolean isSuccess = false;
		public String link_fin;
		public String link_finStreamV;
		public String host;
		public String errorType;

		/**
		 * Starts as pending, with the "grabbing" text as its title and an empty stream address, so
		 * the stream button's test works when no stream is returned.
		 */
		public Link(String tmpUrl) {
			url = tmpUrl;
			titolo = c.getString(R.string.grabbing);
			isFin = false;
			isReq = false;
			isSuccess = false;
			link_finStreamV = "";

			Pattern pattern = Pattern.compile("https?:\\/\\/([^\\/]+)");
			Matcher matcher = pattern.matcher(url);
			if (matcher.find()) {
				host = matcher.group(1);
			} else {

				if (url.contains("/")) {
					try {
						host = url.split("/")[0];
					} catch (Exception e) {
					}
				} else {
					host = url;
				}
			}

		}
	}

	/**
	 * Writes one request's result into the list of links it was issued for, at its position.
	 */
	public class TitleRequestListener implements PendingRequestListener<LReq>,
			RequestProgressListener {

		/**
		 * The link's position in the list at the moment the request was issued.
		 */
		int cont;
		// the list shown when the request was issued: a later grab's new list is left alone
		ArrayList<Link> arrayLink = MainFragment.this.arrayLink;

		public TitleRequestListener(int cont) {
			this.cont = cont;
		}

		// Fallimento della richiesta
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// update UI

			listViewLinks.scrollBy(0, 1);

			// A failed request is treated like a generic error, which shows the yellow row with
			// retry buttons.
			arrayLink.get(cont).isFin = true;
			arrayLink.get(cont).isSuccess = false;
			arrayLink.get(cont).errorType = "generic";
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
		}

		@Override
		public void onRequestNotFound() {

		}

		@Override
		public void onRequestFixing() {

		}

		@Override
		public void onRequestFixingProgressUpdate(String requestCacheKey) {

		}

		// Successo della richiesta
		@Override
		public void onRequestSuccess(LReq arg0) {
			
			listViewLinks.scrollBy(0, 1);
			
			try {

				// A title of "ERROR" means the result's url holds the error type rather than an
				// address.
				if (!arg0.title.equals("ERROR")) {
					
					arrayLink.get(cont).isFin = true;
					arrayLink.get(cont).isSuccess = true;
					arrayLink.get(cont).titolo = arg0.title;
					arrayLink.get(cont).link_fin = arg0.url;
					arrayLink.get(cont).link_finStreamV = arg0.urlStreamVid;
					
					
					
				} else {
					
					arrayLink.get(cont).isFin = true;
					arrayLink.get(cont).isSuccess = false;
					arrayLink.get(cont).errorType = arg0.url;
				}

				adapter.notifyDataSetChanged();

			} catch (Exception e) {
				
				// A null result or null title ends up here and is shown as a generic error.
				arrayLink.get(cont).isFin = true;
				arrayLink.get(cont).isSuccess = false;
				arrayLink.get(cont).errorType = "generic";
				adapter.notifyDataSetChanged();
			}
		}
	}

}
