/*
 * Shows a leaderboard screen. A grid of category buttons chooses which standings to show, and a
 * toggle switches between world-wide and country-wise scope. Each choice fetches standings over
 * HTTP, caches the raw JSON in responses by category and scope, and parses it into list rows.
 * Category 0 instead shows a hall-of-fame gallery fed by the ImageDownloader; there the player's
 * own entry lets them pick a picture, which is cropped to a square, saved as output.jpg and posted
 * on a background thread. On first use a display-name prompt runs a server uniqueness check before
 * scores are uploaded and fetched, and the shared HTTP callbacks tell requests apart by comparing
 * against mh, uniq and putC.
 */
package com.mw.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import com.mw.commonutils.ImageDownloader;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Formatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MWLeaderBoard extends MWActivity implements View.OnClickListener,
		ImageDownloader.ImageDownloadCallback, MWHttpCallback {
	/**
	 * Request code passed to startActivityForResult by the gallery click handler and matched again
	 * in onActivityResult.
	 */
	private static final int SELECT_PICTURE = 1;

	private String selectedImagePath;

	private String filemanagerstring;
	private ScoreDataAdapter m_adapter = null;
	private ArrayList<ScoreData> scoreRows;
	/**
	 * Raw responses indexed by category id, then 0 for world-wide and 1 for country-wise. A
	 * non-null slot makes fireUrl parse the cached text instead of fetching. A failed fetch stores
	 * "{}", so later selections of that slot reuse it without a new request.
	 */
	public String[][] responses = new String[scoreTypes.length][2];
	/**
	 * mh is the standings fetch, uniq the name check and putC the score upload; each is set back
	 * to null when its callback arrives.
	 */
	MWHttpConnection mh = null;
	MWHttpConnection uniq = null;
	MWHttpConnection putC = null;

	/**
	 * Category currently shown; 0 is the hall-of-fame view rather than a score list.
	 */
	public int nowShowing = 0;
	public boolean global = true;
	/**
	 * Text and color for the name prompt; the connection callbacks replace them with an error
	 * message and a different color before reopening the prompt.
	 */
	public String errorText = "We will upload your points as you play. You may not be asked again.";
	public int errorColor = 0xffffffff;
	ProgressDialog pdialog = null;
	ImageDownloader imd = null;
	AppsAdapter hofAdapter = null;
	/**
	 * Square picture the player picked, drawn in their own gallery cell; it is recycled in finish
	 * and before a new one replaces it.
	 */
	Bitmap finalBm = null;

	/**
	 * Shows the progress dialog (id 2) and asks the server whether the name is free; the reply
	 * reaches connectionSuccessful or connectionFailed with connection == uniq.
	 */
	public void fireUniqueCheck(String un) {
		showDialog(2);
		uniq = new MWHttpConnection(DOMAIN + "uniq="
				+ URLEncoder.encode(un) + "&uuid="
				+ URLEncoder.encode(MWDeviceGlobals.UUID) + "&appid="
				+ URLEncoder.encode(MWDeviceGlobals.APPID), this);
		uniq.fetch();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids: 1 is the fetch error, 2 the progress dialog, 5 the upload error, and any
		// other id (showUNDialog uses 0) the name prompt.
		if (id == 1) {
			AlertDialog ad = new AlertDialog.Builder(this).create();
			ad.setTitle("Unable to retrieve scores.");
			ad.setMessage("Please Check your Internet Connection.");
			ad.setButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			ad.setCancelable(false);
			return ad;
		} else if (id == 2) {
			// Kept in a field so connectionSuccessful can cancel it once the name check answers.
			pdialog = new ProgressDialog(this);
			pdialog.setMessage("Please wait while loading...");
			pdialog.setIndeterminate(true);
			pdialog.setCancelable(false);
			pdialog.setCancelable(false);
			return pdialog;
		} else if (id == 5) {
			AlertDialog ad = new AlertDialog.Builder(this).create();
			ad.setTitle("Unable to upload picture.");
			ad
					.setMessage("Unknown Error/Please Check your Internet Connection.");
			ad.setButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(5);
				}
			});
			ad.setCancelable(true);
			return ad;
		} else {

			// The prompt reads errorText, errorColor and the current name only when it is built,
			// which is why showUNDialog removes it before showing it.
			View v = LayoutInflater.from(this).inflate(
					R.layout.username_dialog, null);
			final EditText et = (EditText) v.findViewById(R.id.username_edit);
			et.setText(MWDeviceGlobals.UN);
			TextView myetv = (TextView) v.findViewById(R.id.ldbd_info_view);
			
			myetv.setText(errorText);
			
			myetv.setTextColor(errorColor);
			AlertDialog ad = new AlertDialog.Builder(this)
					.setIcon(0)
					.setTitle("Please Choose a Display Name")
					.setView(v)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										int whichButton) {
									// The typed name becomes global at once, but it is written to
									// config only after the server accepts it.
									MWDeviceGlobals.UN = et.getText().toString();
									fireUniqueCheck(MWDeviceGlobals.UN);

								}

							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cancelling the name prompt closes the whole screen.
									MWLeaderBoard.this.finish();
								}
							})

					.create();
			ad.setCancelable(false);
			return ad;
		}
	}

	public void showUNDialog() {
		// Removing the cached dialog forces onCreateDialog to rebuild it with the current
		// errorText, errorColor and name.
		removeDialog(0);
		if (getWindow() != null)
			try {
				showDialog(0);
			} catch (Exception e) {

			}

	}

	public void fireUrl(int id) {
		fireUrl(id, global);
	}

	public void finish() {
		// Detaches the hall-of-fame view if present; when it was never added, findViewById returns
		// null and the resulting exception is ignored.
		try {
			((ViewGroup) (findViewById(R.id.ldbd_hof).getParent()))
					.removeView((findViewById(R.id.ldbd_hof)));
		} catch (Exception e) {

		}
		if (finalBm != null) {
			finalBm.recycle();
			finalBm = null;
		}
		super.finish();
	}

	/**
	 * Switches to category id and scope, cancels any standings fetch still running, clears the
	 * list and shows the progress layout. It then either parses a cached response or starts a
	 * request whose result is stored under mh.id.
	 */
	public void fireUrl(int id, boolean global) {
		nowShowing = id;
		this.global = global;
		setRank("");
		if (mh != null) {
			mh.cancel(true);
			mh = null;
		}

		scoreRows.clear();
		m_adapter.notifyDataSetChanged();
		this.findViewById(R.id.ldbd_progresslayout).setVisibility(
				View.VISIBLE);

		String url = "";
		Formatter fm = new Formatter();
		// Categories other than 0 fill SCORES_FETCH_PARAMS with the name, the scope flag Y or N,
		// the player's score for that category and the category name.
		if (nowShowing != 0) {
			url = DOMAIN
					+ fm.format(MWDeviceGlobals.SCORES_FETCH_PARAMS,
							URLEncoder.encode(MWDeviceGlobals.UN),
							global ? "Y" : "N", scores[id],
							URLEncoder.encode(scoreTypes[id]),
							MWDeviceGlobals.APPID, MWDeviceGlobals.CLIENT_VERSION,
							URLEncoder.encode(MWDeviceGlobals.UUID),
							MWDeviceGlobals.ISOCC);

			this.findViewById(R.id.scorehd).setVisibility(View.VISIBLE);
			this.findViewById(R.id.ldbd_listview).setVisibility(View.VISIBLE);

		} else {
			// Category 0 requests the toppers list and hides the score header and list, because
			// the gallery takes their place.
			url = DOMAIN + "type=" + "toppers" + "&all="
					+ (global ? "Y" : "N") + "&isocc=" + MWDeviceGlobals.ISOCC;
			StringBuffer sb = new StringBuffer();
			// Builds a fixed 55-character string by picking the character at the constant's length
			// modulo i, for i from 1 to 55; firePutAndGet repeats the same loop for its hash.
			for (int i = 1; i < 56; i++) {
				char c = "oabdxmkhadffrbcurvaftvcbtdqadfwkr4nnnaokadfaulhmigadfadzmj4mjgzy5uzb33oh7ijsy2zywxaglghr6fik7frw8xwrfsdbeeladsccybaadfyiwbiqlkadf"
						.charAt(("oabdxmkhadffrbcurvaftvcbtdqadfwkr4nnnaokadfaulhmigadfadzmj4mjgzy5uzb33oh7ijsy2zywxaglghr6fik7frw8xwrfsdbeeladsccybaadfyiwbiqlkadf"
								.length())
								% i);
				sb.append(c);
			}
			this.findViewById(R.id.scorehd).setVisibility(View.INVISIBLE);
			this.findViewById(R.id.ldbd_listview).setVisibility(View.INVISIBLE);
			// postData sends this value as the MW-hash header and leaves that header out while the
			// value is still null.
			MWDeviceGlobals.HASH = MWDeviceGlobals.MD5(MWDeviceGlobals.UUID + sb);

		}

		// Cache lookup uses slot 0 for world-wide and 1 for country-wise.
		if (responses[nowShowing][global ? 0 : 1] != null) {
			parseAndFill(nowShowing);
			this.findViewById(R.id.ldbd_progresslayout).setVisibility(
					View.INVISIBLE);
			return;
		}
		mh = new MWHttpConnection(url, this);
		// The id travels with the connection so the callback knows which responses slot to fill.
		mh.id = id;
		mh.fetch();

	}

	/**
	 * Sets up the category grid and the score list, then loads the saved display name. An empty
	 * name opens the name prompt; otherwise scores are uploaded and fetched at once.
	 */
	public void create() {
		if (scoreTypes == null || scoreTypeIms == null || DOMAIN == null) {
			finish();
		}
		GridView gridview = (GridView) findViewById(R.id.ldbd_gridview);
		gridview.setAdapter(new ImageAdapter(this));
		gridview.setSelector(android.R.color.transparent);
		LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) gridview
				.getLayoutParams();

		float scale = getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding: at density 1.5, 32 dp gives 48 px and each 94 dp
		// cell gives 141 px, so three categories make the grid 423 px wide.
		rlp.height = (int) (32 * scale + 0.5f);

		// The width fits every category side by side in a single row.
		rlp.width = scoreTypeIms.length * ((int) (94 * scale + 0.5f));
		gridview.setLayoutParams(rlp);

		ListView lv = (ListView) findViewById(R.id.ldbd_listview);
		scoreRows = new ArrayList<ScoreData>();
		this.m_adapter = new ScoreDataAdapter(MWLeaderBoard.this,
				R.layout.ldbd_item, scoreRows);
		lv.setAdapter(this.m_adapter);

		nowShowing = 0;
		m_adapter.notifyDataSetChanged();

		try {
			// getString throws when the key is absent, which leaves UN unchanged.
			MWDeviceGlobals.UN = MWDeviceGlobals.config.getString("##usnm##");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if ("".equals(MWDeviceGlobals.UN)) {
			showUNDialog();
		} else {
			firePutAndGet();

		}
		try {
			this.findViewById(R.id.today_score).setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	public void onCreate(Bundle b) {
		super.onCreate(b);
		float scale = getResources().getDisplayMetrics().density;

		// Reuses the shared ImageDownloader when MWActivity holds one and points its callbacks at
		// this screen; otherwise it creates a new one.
		if (MWActivity.imd != null) {
			imd = MWActivity.imd;
			imd.setImageDownloadCallback(this);
		} else {
			// density class of the screen; not used further
			int size;
			if (scale < 1f) {
				size = -1;
			} else {
				if (scale == 1f) {
					size = 0;
				} else {
					size = 1;
				}
			}

			imd = new ImageDownloader(11, MWLeaderBoard.this,
					this);

		}
		// The layout must be set before create, which looks up views inside it.
		setContentView(R.layout.leaderboard_layout);

		create();
	}

	public void setRank(String rank) {
		((TextView) findViewById(R.id.ldbd_rank_view)).setText(rank);
	}

	/**
	 * Rebuilds the view for category id from its cached response. Category 0 adds the hall-of-fame
	 * gallery and category 1 shows today's earnings. For every category, the "sd" object supplies
	 * the rank line and the list rows; a parse error leaves the list as it is and only hides the
	 * progress layout.
	 */
	public void parseAndFill(int id) {

		String response = responses[id][global ? 0 : 1];

		// Removes any gallery left from an earlier parse, so only one stays attached.
		try {
			ViewGroup vg = ((ViewGroup) (findViewById(R.id.ldbd_hof)
					.getParent()));

			vg.removeView((findViewById(R.id.ldbd_hof)));
		} catch (Exception e) {

		}
		try {

			this.findViewById(R.id.today_score).setVisibility(View.GONE);
		} catch (Exception e) {

		}
		if (id == 0) {
			// The downloader parses the same response into imd.rs, which feeds the gallery through
			// AppsAdapter.
			imd.setResponse(response);

			LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View hof = li.inflate(R.layout.hof, null);
			ViewGroup parent = (ViewGroup) this
					.findViewById(R.id.ldbd_ldbdlayout);
			float scale = getResources().getDisplayMetrics().density;

			RelativeLayout.LayoutParams vgp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			vgp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			// Keeps the gallery 44 dp above the bottom edge of its parent.
			vgp.setMargins(0, 0, 0, (int) (44 * scale));

			parent.addView(hof, vgp);

			// Keeps the progress layout drawn above the newly added gallery.
			this.findViewById(R.id.ldbd_progresslayout).getParent()
					.bringChildToFront(this.findViewById(R.id.ldbd_progresslayout));

			final Gallery g = (Gallery) hof.findViewById(R.id.hof_gallery);
			g.setAdapter(hofAdapter = new AppsAdapter());
			g.setCallbackDuringFling(true);
			g.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView adapterView, View itemView, int position,
						long rowId) {
					
					// only the current player's own entry lets a picture be picked
					if(	imd.rs.get(position).uuid.equals(MWDeviceGlobals.UUID)){
		                Intent intent = new Intent();
		                intent.setType("image/*");
		                intent.setAction(Intent.ACTION_GET_CONTENT);
		                startActivityForResult(Intent.createChooser(intent,
		                    "Select Picture"), SELECT_PICTURE);
					}

				}

			});

			g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> adapterView, View itemView,
						int position, long rowId) {
					try {
						// A position beyond imd.rs or a missing field throws and is ignored,
						// leaving the previous text in place.
						ImageDownloader.Result r = imd.rs.get(position);
						((TextView) findViewById(R.id.hof_infoView))
								.setText(r.st.toUpperCase() + " : "
										+ r.un.toUpperCase() + " leads with "
										+ r.score + ".");

					} catch (Exception e) {

					}

				}

				public void onNothingSelected(AdapterView<?> adapterView) {

				}

			});

			// Fills the message and info text from the first entry when the list has any.
			if (imd.rs.size() > 0) {
				ImageDownloader.Result r = imd.rs.elementAt(0);
				((TextView) hof.findViewById(R.id.msgView)).setText(imd.msg);
				((TextView) hof.findViewById(R.id.hof_infoView))
						.setText(r.st.toUpperCase() + " : "
								+ r.un.toUpperCase() + " leads with " + r.score
								+ "");

			}
		} else if (id == 1) {

			try {

				this.findViewById(R.id.today_score).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.today_score))
						.setText("Today, You Earned $" + scores[1] + ".");
			} catch (Exception e) {

			}
		}
		try {

			// Expected shape is {"sd":{"yr":rank,"tc":total,"data":[...]}}; a missing key throws
			// and skips the remaining steps.
			JSONObject standings = new JSONObject(response).getJSONObject("sd");

			String yourRank = standings.getString("yr");
			System.out.println(yourRank);
			String totalCount = standings.getString("tc");
			System.out.println(totalCount);
			setRank("You Stand - " + yourRank + "/" + totalCount);
			JSONArray userarr = standings.getJSONArray("data");

			// Each data entry is "name<<>>country<<>>score"; the rank comes from the entry's
			// position, counting from 1.
			int scoresCount = 0;
			while (scoresCount < userarr.length()) {
				ScoreData scoreData = new ScoreData();
				scoreData.setRank("" + (scoresCount + 1));
				String userdata = userarr.getString(scoresCount++);
				// Example: "ann<<>>in<<>>42" gives name "ann" (indices 0 to 3), then country "in"
				// from index 7 to 9, then score "42" from index 13 to the end.
				int startIndex = userdata.indexOf("<<>>");
				if (startIndex < 0) {
					startIndex = userdata.length();
				}

				scoreData.setUn(userdata.substring(0, startIndex));

				startIndex += "<<>>".length();

				int endIndex = userdata.indexOf("<<>>", startIndex);
				// When the trailing separator is missing, the field runs to the end of the string.
				if (endIndex < 0) {
					endIndex = userdata.length();
				}

				scoreData.setCountry(userdata.substring(startIndex, endIndex));

				startIndex = endIndex + "<<>>".length();

				endIndex = userdata.indexOf("<<>>", startIndex);
				if (endIndex < 0) {
					endIndex = userdata.length();
				}

				scoreData.setScore(userdata.substring(startIndex, endIndex));

				scoreRows.add(scoreData);
			}

			m_adapter.notifyDataSetChanged();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		this.findViewById(R.id.ldbd_progresslayout).setVisibility(
				View.INVISIBLE);
	}

	/**
	 * Uploads every score except index 0 as "type<<>>score" pairs joined by "***", signed with an
	 * MD5 of that text plus the fixed string. It then refreshes the current category; the fetch
	 * starts without waiting for the upload's result.
	 */
	public void firePutAndGet() {
		Formatter fm = new Formatter();
		String playdata = "";
		// Example: scoreTypes {x, "coins", "stars"} with scores {x, 5, 9} gives
		// "coins<<>>5***stars<<>>9", with no "***" after the last pair.
		for (int i = 1; i < scores.length; i++) {
			playdata += scoreTypes[i] + "<<>>" + scores[i];
			if (i < scores.length - 1)
				playdata += "***";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i < 56; i++) {
			char c = "oabdxmkhadffrbcurvaftvcbtdqadfwkr4nnnaokadfaulhmigadfadzmj4mjgzy5uzb33oh7ijsy2zywxaglghr6fik7frw8xwrfsdbeeladsccybaadfyiwbiqlkadf"
					.charAt(("oabdxmkhadffrbcurvaftvcbtdqadfwkr4nnnaokadfaulhmigadfadzmj4mjgzy5uzb33oh7ijsy2zywxaglghr6fik7frw8xwrfsdbeeladsccybaadfyiwbiqlkadf"
							.length())
							% i);
			sb.append(c);
		}
		String hash = MWDeviceGlobals.MD5(playdata + sb);
		// The fbid parameter is appended only when the config holds one.
		String fbid = null;
		try {
			fbid = MWDeviceGlobals.config.getString("#s_fbid_s#");
		} catch (Exception e) {

		}
		putC = new MWHttpConnection(DOMAIN
				+ fm.format(MWDeviceGlobals.SCORES_PUT_PARAMS,
						URLEncoder.encode(MWDeviceGlobals.UN), "Y", MWDeviceGlobals.APPID,
						MWDeviceGlobals.CLIENT_VERSION,
						URLEncoder.encode(MWDeviceGlobals.UUID),
						MWDeviceGlobals.ISOCC, URLEncoder.encode((playdata)),
						URLEncoder.encode(hash)) + "&playStartDay="
				+ playStartDay + (fbid != null ? "&fbid=" + fbid : ""), this);

		putC.fetch();
		fireUrl(nowShowing);

	}

	/**
	 * Tells requests apart by comparing connection with the uniq and putC fields; any other
	 * connection is a standings fetch.
	 */
	public void connectionSuccessful(MWHttpConnection connection, String response) {
		if (connection == uniq) {
			uniq = null;
			try {
				JSONObject jo = new JSONObject(response);
				String un = jo.getString("NameSuggest");
				// "<<>>NONE<<>>" means the name is free: it is saved to config, reported to the
				// application, and scores are uploaded and fetched. Any other reply is a suggested
				// name that fills the reopened prompt along with an error message.
				if ("<<>>NONE<<>>".equals(un)) {

					pdialog.cancel();
					MWDeviceGlobals.config.put("##usnm##", MWDeviceGlobals.UN);
					((AppInterface) getApplication()).nameUpdateServer();
					firePutAndGet();
				} else {
					MWDeviceGlobals.UN = un;
					errorText = "The name is already used. Please use the suggested or choose a different one.";
					errorColor = 0xffaf0000;

					showUNDialog();

				}

			} catch (JSONException e) {
				e.printStackTrace();
				pdialog.cancel();
				if (getWindow() != null) {
					try {
						showDialog(1);
					} catch (Exception ex) {

					}
				}
			}

		} else if (connection == putC) {
			putC = null;
		} else {
			// Caches the response under the id carried by the connection, then draws it.
			responses[connection.id][global ? 0 : 1] = response;
			parseAndFill(connection.id);
			mh = null;
		}
	}

	/**
	 * A failed name check reopens the prompt with an error, and a failed upload is simply dropped.
	 * A failed fetch caches "{}" and shows dialog 1.
	 */
	public void connectionFailed(MWHttpConnection connection, int errorCode,
			String message) {
		if (connection == uniq) {
			uniq = null;
			errorText = "Please Check your Internet Connection. Server unreachable";
			errorColor = 0xffaf0000;
			showUNDialog();
		} else if (connection == putC) {
			putC = null;
		} else {
			this.findViewById(R.id.ldbd_progresslayout).setVisibility(
					View.INVISIBLE);
			responses[connection.id][global ? 0 : 1] = "{}";
			System.err.println(errorCode + "  " + message);
			mh = null;
			if (getWindow() != null) {
				try {
					showDialog(1);
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * The toggle flips the scope, relabels itself and reloads the current category; the
	 * change-player button reopens the name prompt.
	 */
	public void onClick(View source) {

		if (source == findViewById(R.id.ldbd_world_local_toggle)) {

			global = !global;
			if (global) {
				((Button) source).setText("World-Wide");
			} else {
				((Button) source).setText("Country-Wise");
			}
			fireUrl(nowShowing);
		} else if (source == findViewById(R.id.ldbd_chnge_player)) {

			showUNDialog();
		}

	}

	/**
	 * Makes one button per category image. Clicking a button loads that category, restores every
	 * sibling to full opacity and dims the clicked one.
	 */
	class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;

		private Integer[] mImageIds = scoreTypeIms;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return mImageIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Button i;

			if (convertView != null) {
				i = (Button) convertView;
				// Recycled buttons get their tag and alpha reset, because the tag holds the
				// position that the click listener parses.
				i.setTag("" + (position));
				Drawable d = i.getBackground();
				if (d != null) {
					d.setAlpha(255);
				}

			} else {
				i = new Button(mContext);
				i
						.setTag("" + position);

				i.setOnClickListener(new View.OnClickListener() {

					public void onClick(View clicked) {
						int position = Integer.parseInt((String) clicked.getTag());
						fireUrl(position);
						ViewGroup vg = (ViewGroup) clicked.getParent();
						for (int i = 0; i < vg.getChildCount(); i++) {
							View v = vg.getChildAt(i);
							Drawable d = v.getBackground();
							if (d != null) {
								d.setAlpha(255);
							}
						}
						Drawable d = clicked.getBackground();
						if (d != null) {
							// 128 * 0.625 gives an alpha of 80 out of 255.
							d.setAlpha((int) (128 * 0.625f));
						}

					}

				});
			}
			float scale = getResources().getDisplayMetrics().density;
			i.setBackgroundResource(mImageIds[position]);
			i.setLayoutParams(new AbsListView.LayoutParams((int) (94 * scale
					+ 0.5f), (int) (32 * scale + 0.5f)));

			// Also dims the selected category when it is first drawn.
			if (nowShowing == position) {
				Drawable d = i.getBackground();
				if (d != null) {
					d.setAlpha((int) (128 * 0.625f));
				}
			}
			return i;
		}

		public void getOnItemSelectedListener() {

		}

	}

	/**
	 * Renders each ScoreData row into ldbd_item, showing a flag drawable named after the country
	 * code.
	 */
	private class ScoreDataAdapter extends ArrayAdapter<ScoreData> {

		private ArrayList<ScoreData> items;

		public ScoreDataAdapter(Context context, int textViewResourceId,
				ArrayList<ScoreData> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.ldbd_item, null);
			}
			ScoreData o = items.get(position);
			if (o != null) {
				ImageView cc = (ImageView) v.findViewById(R.id.ldbd_cc);

				String cnt = o.getCountry();
				// A drawable cannot be named "do" because that is a Java keyword, so the code maps
				// it to "dod"; AppsAdapter does the same.
				if ("do".equals(cnt)) {
					cnt = "dod";
				}
				cc.setImageResource(getResourceIdForDrawable(
						MWDeviceGlobals.PACKAGE_NAME, cnt));

				TextView tt = (TextView) v.findViewById(R.id.ldbd_rank);
				TextView bt = (TextView) v.findViewById(R.id.ldbd_un);
				TextView cs = (TextView) v.findViewById(R.id.ldbd_score);
				if (tt != null) {
					tt.setText(o.getRank());
				}
				if (bt != null) {
					bt.setText(o.getUn());
				}
				if (cs != null) {
					cs.setText(o.getScore());
				}
			}
			return v;
		}
	}

	/**
	 * One list row, with every field kept as text exactly as parsed.
	 */
	class ScoreData {
		private String rank;
		private String un;
		private String country;
		private String score;

		public String getRank() {
			return rank;
		}

		public void setRank(String rank) {
			this.rank = rank;
		}

		public String getUn() {
			return un;
		}

		public void setUn(String un) {
			this.un = un;
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public String getScore() {
			return score;
		}

		public void setScore(String score) {
			this.score = score;
		}
	}

	public void connectionSuccessful(MWHttpConnection connection, byte[] b,
			int length) {

	}

	/**
	 * Returns the top-left square whose side is the shorter dimension, used as the source
	 * rectangle when cropping; for 400x300 it gives Rect(0,0,300,300).
	 */
	public Rect aspectFill(int maxdim, int width, int height) {
		int min = width;
		if (width > height) {
			min = height;
		}
		return new Rect(0, 0, min, min);
	}

	/**
	 * Backs the hall-of-fame gallery from imd.rs; each cell is a 150 dp square holding a flag, a
	 * picture and a label.
	 */
	public class AppsAdapter extends BaseAdapter {

		public final int getCount() {
			return imd.rs.size();
		}

		public final Object getItem(int position) {
			return imd.rs.get(position);
		}

		public final long getItemId(int position) {
			return position;
		}

		public View getView(int position, View v, ViewGroup parent) {

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.hof_item, null);
				float scale = getResources().getDisplayMetrics().density;
				int w;
				v.setLayoutParams(new Gallery.LayoutParams(w = (int) (150 * scale),
						w));
			}
			ImageDownloader.Result r = imd.rs.get(position);
			if (r != null) {
				ImageView cc = (ImageView) v.findViewById(R.id.hof_item_cc);
				ImageView im = (ImageView) v.findViewById(R.id.hof_item_im);
				TextView tv = (TextView) v.findViewById(R.id.hof_item_tv);

				String cnt = r.isocc;
				if ("do".equals(cnt)) {
					cnt = "dod";
				}
				cc.setImageResource(getResourceIdForDrawable(
						MWDeviceGlobals.PACKAGE_NAME, cnt));
				
				// Only the player's own entry shows the upload label, matching the check in the
				// gallery click handler.
				if (r.uuid.equals(MWDeviceGlobals.UUID)) {
					tv.setText("Upload Your Pic");
					tv.setVisibility(View.VISIBLE);
				} else {
					tv.setText("");
					tv.setVisibility(View.INVISIBLE);
				}

				// The player's freshly picked picture takes precedence over a downloaded one.
				// Other entries show default_icon until the downloader returns a bitmap.
				if(r.uuid.equals(MWDeviceGlobals.UUID) && finalBm != null){
					im.setImageDrawable(new BitmapDrawable(finalBm));
				}else{
				Bitmap b = imd.getBitmap(r.uuid, true);
				if (b != null) {
					im.setImageDrawable(new BitmapDrawable(b));

				} else {
					im.setImageResource(R.drawable.default_icon);
				}
				}

			}

			return v;
		}
	}

	/**
	 * For a picked image, resolves its file path through MediaStore and crops a square from it
	 * into a 150x150 bitmap. It saves the result as output.jpg in app storage, posts it on a new
	 * thread, and redraws the gallery so the picture shows locally.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    if (resultCode == RESULT_OK)
	    {
	        if (requestCode == SELECT_PICTURE)
	        {
	            Uri selectedImageUri = data.getData();
	            
	            filemanagerstring = selectedImageUri.getPath();

	            selectedImagePath = getPath(selectedImageUri);
	            
	            if(selectedImagePath != null){
	            	System.out.println(selectedImagePath);
	            }else{
	            	System.out.println("selectedImagePath is null");
	            }

	            if(filemanagerstring != null){
	            	System.out.println(filemanagerstring);
	            }else{
	            	System.out.println("filemanagerstring is null");
	            }
	            
	            if (selectedImagePath != null)
	            {
	            	
	            	System.out.println("selectedImagePath is the right one for you!");

		            // A file that cannot be decoded shows the upload-error dialog and changes
		            // nothing else.
		            Bitmap myBitmap = BitmapFactory.decodeFile(selectedImagePath);
		            if (myBitmap == null) {
		            	showDialog(5);
		            	return;
		            }
		            
		            if(finalBm != null){
	            		finalBm.recycle();
	            	}
	            	// The previous picture is recycled before this new bitmap replaces it.
	            	finalBm = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
	            	Canvas canvas = new Canvas(finalBm);
	            	Rect dst = new Rect(0, 0, 150, 150);
		            Paint paint = new Paint();
		            paint.setFilterBitmap(true);
		            // Example: a 400x300 photo uses source Rect(0,0,300,300), scaled with
		            // filtering down to 150x150.
		            canvas.drawBitmap(myBitmap, aspectFill(150, myBitmap.getWidth(), myBitmap.getHeight()), dst, paint);
		            myBitmap.recycle();
		            myBitmap = finalBm;
	            	
		            
	            	try {
	            	    // Saved as JPEG at quality 75; a failure here is only logged, and the
	            	    // upload thread still starts.
	            	    FileOutputStream out = super.openFileOutput("output.jpg", MODE_PRIVATE);
	            	    myBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
	            	    out.flush();
	            	    out.close();
	            	} catch (Exception e) {
	            	    System.out.println("MyLog" + e.toString());
	            	}
	            	
	            	// The network post runs off the UI thread; postData sends its error dialog
	            	// back through runOnUiThread.
	            	new Thread() {
	            		public void run() {
	            			postData("output.jpg");
	            		}
	            	}.start();
	            	hofAdapter.notifyDataSetChanged();
	            }

	            else
	            {
	            	System.out.println("filemanagerstring is the right one for you!");
	            }
	        }
	    }
	}
	
	/**
	 * Reads the stream to its end in 4096-byte chunks and decodes each chunk separately with the
	 * default charset.
	 */
	static public String ReadInputStream(InputStream in) throws IOException {
	    StringBuffer stream = new StringBuffer();
	    byte[] b = new byte[4096];
	    for (int n; (n = in.read(b)) != -1;) {
	        stream.append(new String(b, 0, n));
	    }
	        return stream.toString();
	  }
	
	/**
	 * Sends the saved file as the raw request body, with the device ids as headers, and logs the
	 * reply; any failure shows dialog 5 on the UI thread.
	 */
	public void postData(String img) {
	    // Create a new HttpClient and Post Header
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost("http://upload.leaderboard.example/upload");

	    httppost.addHeader("MW-uuid", MWDeviceGlobals.UUID);
	    httppost.addHeader("MW-platform", "android");
	    httppost.addHeader("MW-appid", MWDeviceGlobals.APPID);
	    httppost.addHeader("MW-version", MWDeviceGlobals.CLIENT_VERSION);


	    if(MWDeviceGlobals.HASH != null)
	    	httppost.addHeader("MW-hash", MWDeviceGlobals.HASH);
	    
	    FileInputStream fis = null;
	    try {
	    	
	    	File file = getFileStreamPath(img);
	        fis = new FileInputStream(file);
	    	InputStreamEntity entity = new InputStreamEntity(fis, file.length());
	    	httppost.setEntity(entity);
	    	entity.setContentType("binary/octet-stream");
	        InputStream is = httpclient.execute(httppost).getEntity().getContent();
	        System.out.println(ReadInputStream(is));
	    }catch (Exception e) {
	        runOnUiThread(new Runnable() {
	            public void run() {
	                try {
	                    showDialog(5);
	                } catch (Exception ex) {
	                }
	            }
	        });
	    }finally{
	    	try{
	    		// fis is still null if the file could not be opened; the exception from closing it
	    		// is swallowed.
	    		fis.close();
	    	}catch (Exception e) {}
	    }
	}
	
	/**
	 * Reads the file path column for a content Uri; returns null when the query gives no cursor.
	 */
	public String getPath(Uri uri) 
	{
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    if(cursor != null)
	    {
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        return cursor.getString(column_index);
	    }
	    else return null;
	} 

	/**
	 * Redraws the gallery, once it has been created, so newly available pictures appear.
	 */
	public void dataChanged() {
		if (hofAdapter != null) {
			hofAdapter.notifyDataSetChanged();
		}
	}
}
