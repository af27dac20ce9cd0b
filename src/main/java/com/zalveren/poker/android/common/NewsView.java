/*
 * Builds a news panel that lists chat messages and game requests in a ListView, newest first, and
 * acts on taps. The owning activity constructs it with a container and a shared ImageDownloader,
 * wires the clear and don't-show buttons through setClickListerner, then calls getView with the
 * message list. getView stores the list and calls updateView, which copies the list reversed into
 * the adapter, refreshes the empty indicator and installs the item-tap handler. A tap hides the
 * panel and either opens a chat screen or replays a stored game-request server message, with
 * separate branches for the two kinds of owning activity.
 */
package com.zalveren.poker.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mw.activity.MWBitmap;
import com.mw.commonutils.ImageDownloader;
import com.zalveren.poker.android.AbstractMasterActivity;
import com.zalveren.poker.android.ChatActivity;
import com.zalveren.poker.android.GameApplication;
import com.zalveren.poker.android.R;
import com.zalveren.poker.android.game.MainGameActivity;
import com.zalveren.poker.server.ServerMessage;
import com.zalveren.poker.utils.ErrorHandler;
import com.zalveren.poker.utils.GameMessage;

import java.util.ArrayList;

public class NewsView {
	/**
	 * Per-row cache of child views plus the data the tap handler needs later (name, image URL, rds
	 * id and pending server message); it is stored as the row view's tag so recycled rows skip
	 * findViewById and the click listener can read these values from the tapped view.
	 */
	static class ViewHolder {
		ImageView itemImage;
		ImageView itemImage1;

		TextView txtMessage;
		TextView txtHeading;
		TextView txtTimestamp;
		String name = "";
		String imgUrl = "";
		String rdsId = "";
		/**
		 * Set to null after the game request it carries is replayed on tap, so that holder does
		 * not replay it again unless getView rebinds it from an item.
		 */
		ServerMessage serverMsg = null;
	}

	/**
	 * Non-static inner adapter, so getView can use the enclosing NewsView's imageDownloader and
	 * lastLoginTimeStamp; it keeps its own list, separate from the one passed to NewsView.getView.
	 */
	public class MyCustomBaseAdapter extends BaseAdapter {

		private ArrayList<GameMessage> newsList;
		private LayoutInflater mInflater;

		public MyCustomBaseAdapter(Context context) {
			try {
				newsList = new ArrayList<GameMessage>();
				mInflater = LayoutInflater.from(context);
			} catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
		}

		/**
		 * Replaces the contents with nL in reverse order: for nL = [a, b, c], i = 0 takes c, i = 1
		 * takes b and i = 2 takes a, giving [c, b, a]. A null nL throws after clear and is
		 * swallowed, leaving the list empty.
		 */
		public void addList(ArrayList<GameMessage> nL) {
			try {
				newsList.clear();
				// newest entries first
				for (int i = 0; i < nL.size(); i++) {
					try {
						newsList.add(i, nL.get(nL.size() - i - 1));
					} catch (Throwable e) {
					}
				}
			} catch (Throwable e) {
			}
		}

		public int getCount() {
			int retVal = 0;
			try {
				retVal = newsList.size();
			} catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
			return retVal;
		}

		/**
		 * Falls back to a fresh GameMessage when position is out of range instead of throwing.
		 */
		public GameMessage getItem(int position) {
			GameMessage retVal = new GameMessage();
			try {
				retVal = newsList.get(position);
			} catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
			return retVal;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView's ViewHolder when one is given, otherwise inflates the row and caches
		 * its children in a new holder; on any exception it returns null.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View retVal = null;
			try {
				ViewHolder holder;
				GameMessage item = getItem(position);
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.news_listview,
							null);
					holder = new ViewHolder();
					holder.itemImage = (ImageView) convertView
							.findViewById(R.id.image);
					holder.itemImage1 = (ImageView) convertView
							.findViewById(R.id.notificationimage);
					holder.txtMessage = (TextView) convertView
							.findViewById(R.id.message);
					holder.txtHeading = (TextView) convertView
							.findViewById(R.id.heading);
					holder.txtTimestamp = (TextView) convertView
							.findViewById(R.id.timestamp);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// A cached bitmap is shown at once and the ImageView is registered in its imViews
				// map; otherwise a non-empty URL is queued on the downloader, a fetch is started,
				// and the placeholder drawable is set.
				MWBitmap bitmap = imageDownloader.getBitmap(item.getImageUrl());

				if (bitmap != null && bitmap.bitmap != null) {
					if (!bitmap.imViews.containsKey(holder.itemImage)) {
						bitmap.imViews.put(holder.itemImage, holder.itemImage);
					}
					holder.itemImage.setImageBitmap(bitmap.bitmap);
				} else {
					if (item.getImageUrl() != null
							&& item.getImageUrl().length() > 0) {
						imageDownloader.insertIntoIms(item.getImageUrl());
						imageDownloader.startImageFetch(0);
					}
					holder.itemImage.setImageResource(R.drawable.fbtmp);
				}

				holder.txtMessage.setText(item.getMessage());
				// The numeric timestamp is turned into a string so lastLoginTimeStamp can produce
				// a relative label such as '3 Days Ago'.
				holder.txtTimestamp
						.setText(lastLoginTimeStamp((item.getTimestamp() + "")));

				// Copied into the holder because the tap handler reads these values from the
				// tapped view's tag.
				holder.name = item.getName();
				holder.imgUrl = item.getImageUrl();
				holder.rdsId = item.getRdsId();
				holder.serverMsg = item.serverMsg;

				// Only the titles CHAT and GAME REQUEST set the icon and heading; any other title
				// leaves whatever a recycled row last showed.
				if ("CHAT".equals(item.getTitle())) {
					holder.itemImage1
							.setImageResource(R.drawable.message_notification);
					holder.txtHeading.setText("Message" + " " + "("
							+ item.getName() + ")");
				} else if ("GAME REQUEST".equals(item.getTitle())) {
					holder.itemImage1
							.setImageResource(R.drawable.gmae_request_notificatio);
					holder.txtHeading.setText("Game Request" + " " + "("
							+ item.getName() + ")");
				}

				retVal = convertView;

			} catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
			return retVal;
		}

	}

	/**
	 * Root of the inflated panel, returned by getView and searched for the empty-list indicator.
	 */
	private ViewGroup newsView;
	private Activity context;
	public MyCustomBaseAdapter customBaseAdapter;

	private ListView newsListView;
	private Button newsClear;
	private Button newsDontShow;
	private ImageDownloader imageDownloader;
	/**
	 * List last handed to getView; datasetchanged checks its size for the empty indicator, while
	 * the rows shown come from the adapter's reversed copy.
	 */
	private ArrayList<GameMessage> newsList;

	/**
	 * Constructor for AbstractMasterActivity owners: inflates the panel without attaching it to
	 * newsCont, finds the list and both buttons, and clears the downloader's ImageView
	 * registrations before the adapter is set.
	 */
	public NewsView(final AbstractMasterActivity context, ViewGroup newsCont,
			ImageDownloader id) {
		try {
			this.context = context;
			newsView = (ViewGroup) LayoutInflater.from(this.context).inflate(
					R.layout.news_container_layout, newsCont, false);
			newsListView = (ListView) newsView.findViewById(R.id.newsListView);
			newsClear = (Button) newsView.findViewById(R.id.newsClear);
			newsDontShow = (Button) newsView.findViewById(R.id.newsDontShow);

			imageDownloader = id;
			id.clearImViews();
			customBaseAdapter = new MyCustomBaseAdapter(this.context);
			newsListView.setAdapter(customBaseAdapter);
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Same setup for a MainGameActivity owner, except the downloader's ImageView registrations are
	 * left in place.
	 */
	public NewsView(final MainGameActivity context, ViewGroup newsCont,
			ImageDownloader id) {
		try {
			this.context = context;
			newsView = (ViewGroup) LayoutInflater.from(this.context).inflate(
					R.layout.news_container_layout, newsCont, false);
			newsListView = (ListView) newsView.findViewById(R.id.newsListView);
			newsClear = (Button) newsView.findViewById(R.id.newsClear);
			newsDontShow = (Button) newsView.findViewById(R.id.newsDontShow);
			imageDownloader = id;
			customBaseAdapter = new MyCustomBaseAdapter(this.context);

			newsListView.setAdapter(customBaseAdapter);
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Stores the list, rebuilds the adapter and returns the panel root for the caller to add;
	 * returns null if anything throws.
	 */
	public ViewGroup getView(ArrayList<GameMessage> newsList) {
		ViewGroup retVal = null;
		try {
			this.newsList = newsList;
			updateView();
			retVal = newsView;
		} catch (Throwable e) {
			retVal = null;
		}
		return retVal;
	}

	/**
	 * Both buttons get the same listener, so the caller tells them apart by the clicked view.
	 */
	public void setClickListerner(View.OnClickListener clickLis) {
		try {
			newsDontShow.setOnClickListener(clickLis);
			newsClear.setOnClickListener(clickLis);
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Refreshes the rows, then shows the empty-list text view when newsList is empty and hides it
	 * with INVISIBLE, keeping its space, otherwise.
	 */
	public void datasetchanged() {
		customBaseAdapter.notifyDataSetChanged();
		try {
			if (newsList.size() <= 0 && newsView != null) {
				newsView.findViewById(R.id.emptylist_textview_indicator)
						.setVisibility(View.VISIBLE);
			} else if (newsList.size() > 0 && newsView != null) {
				newsView.findViewById(R.id.emptylist_textview_indicator)
						.setVisibility(View.INVISIBLE);
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Needs newsList set by getView first. The clear button is hidden with GONE when the adapter
	 * holds no entries, and a new item listener replaces the old one on each call.
	 */
	public void updateView() {
		try {
			customBaseAdapter.addList(newsList);
			datasetchanged();
			if ((customBaseAdapter.getCount()) == 0) {
				newsClear.setVisibility(View.GONE);
			} else {
				newsClear.setVisibility(View.VISIBLE);
			}
			newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> av, View arg1,
						int position, long arg3) {
					try {
						// Looks up the tapped entry in the adapter's reversed list, so position
						// matches the displayed row.
						GameMessage GmessageInfo = NewsView.this.customBaseAdapter.newsList
								.get(position);
						if (context instanceof AbstractMasterActivity) {
							AbstractMasterActivity aContext = (AbstractMasterActivity) context;
							try {
								aContext.playButtonClickSound();
							} catch (Throwable e) {
							}

							// When the communication server is not connected, the tapped row's
							// data is stored on the activity and a progress dialog or retry/exit
							// prompt is shown instead of acting now.
							if (!aContext.accquireCommunicatingServer()
									.isConnected()) {

								// remember the tapped entry so it can be opened once connected
								try {
									aContext.frndsRdsId = ((ViewHolder) arg1
											.getTag()).rdsId;
									aContext.frndsName = ((ViewHolder) arg1
											.getTag()).name;
									aContext.frndsPicUrl = ((ViewHolder) arg1
											.getTag()).imgUrl;
									aContext.msgHeading = ((ViewHolder) arg1
											.getTag()).txtHeading.getText()
											.toString();

								} catch (Throwable e) {
								}

								// launchChat marks that the stored chat is to be opened later; a
								// game request sets nothing extra here.
								if (GmessageInfo.getTitle().equals("CHAT")) {
									aContext.launchChat = true;
								}
								if (aContext.isConnectingToCommunicatingServer) {
									aContext.isShowProgressDialog = true;
									aContext.showProgressDialog("Connecting to server...");
								} else {
									aContext.showRetryExitForCommunicationServer(null);
								}
							} else {
								// When connected, the news bubble button and news container are
								// hidden first; lookup failures are swallowed so the tap still
								// proceeds.
								try {
									try {
										aContext.findViewById(
												R.id.btnNewsBubble)
												.setVisibility(View.GONE);
									} catch (Exception e1) {
									}
									aContext.newsContainer
											.setVisibility(View.GONE);
								} catch (Throwable e) {
								}

								if (arg1.getTag() != null
										&& arg1.getTag() instanceof ViewHolder) {
									if (GmessageInfo.getTitle().equals("CHAT")) {
										// Inside ChatActivity, tapping a message from the friend
										// already open returns without starting anything; for
										// another friend the current activity is finished before a
										// new ChatActivity is started.
										if (context instanceof ChatActivity) {
											if (aContext.currentChatFrndsRdsId
													.equals(((ViewHolder) arg1
															.getTag()).rdsId)) {
												return;
											} else {
												AbstractMasterActivity
														.getCurrentKnownActivity()
														.finish();
											}
										}

										Intent frndChat = new Intent(
												NewsView.this.context,
												ChatActivity.class);
										frndChat.putExtra("frndsRdsId",
												((ViewHolder) arg1.getTag()).rdsId);
										frndChat.putExtra("frndsPicUrl",
												((ViewHolder) arg1.getTag()).imgUrl);
										frndChat.putExtra("frndsName",
												((ViewHolder) arg1.getTag()).name);
										NewsView.this.context
												.startActivity(frndChat);
									} else if (GmessageInfo.getTitle().equals(
											"GAME REQUEST")) {
										// force pop-ups on while replaying the request, then restore
										boolean showPopUp = aContext.settingsData
												.isShowPopUpsOn();
										aContext.settingsData
												.setShowPopUps(true);
										// Replays the stored server message through
										// gameStateSynched with its payload while pop-ups are
										// forced on, then clears the holder's reference.
										if (((ViewHolder) arg1.getTag()).serverMsg != null) {
											aContext.gameStateSynched(
													((ViewHolder) arg1.getTag()).serverMsg
															.getPayload(),
													((ViewHolder) arg1.getTag()).serverMsg);
											((ViewHolder) arg1.getTag()).serverMsg = null;
										}
										aContext.settingsData
												.setShowPopUps(showPopUp);
										// Removing by position works because position indexes the
										// adapter's own list; datasetchanged then redraws the
										// rows.
										NewsView.this.customBaseAdapter.newsList
												.remove(position);
										datasetchanged();
									}
								}
							}
						} else if (context instanceof MainGameActivity) {
							// The MainGameActivity path hides the panel before checking the
							// connection and, when offline, only shows a short toast; nothing is
							// stored for later.
							MainGameActivity aContext = (MainGameActivity) context;
							try {
								aContext.playButtonClickSound();
							} catch (Throwable e) {
							}
							try {
								try {
									aContext.findViewById(R.id.btnNewsBubble)
											.setVisibility(View.GONE);
								} catch (Exception e1) {
								}
								aContext.newsContainer.setVisibility(View.GONE);
							} catch (Throwable e) {
							}

							if (!aContext.accquireCommunicatingServer()
									.isConnected()) {
								Toast.makeText(aContext,
										"Sending and receiving messages is not available at the moment.",
										Toast.LENGTH_SHORT).show();
							} else {
								if (arg1.getTag() != null
										&& arg1.getTag() instanceof ViewHolder) {
									if (GmessageInfo.getTitle().equals("CHAT")) {
										Intent frndChat = new Intent(
												NewsView.this.context,
												ChatActivity.class);
										frndChat.putExtra("frndsRdsId",
												((ViewHolder) arg1.getTag()).rdsId);
										frndChat.putExtra("frndsPicUrl",
												((ViewHolder) arg1.getTag()).imgUrl);
										frndChat.putExtra("frndsName",
												((ViewHolder) arg1.getTag()).name);
										// Adds the act extra, which the AbstractMasterActivity
										// path does not send.
										frndChat.putExtra("act", true);
										NewsView.this.context
												.startActivity(frndChat);
									} else if (GmessageInfo.getTitle().equals(
											"GAME REQUEST")) {
										// Same pop-up override as the other branch, but the
										// setting is read and written through GameApplication's
										// shared settings rather than an activity field.
										boolean showPopUp = GameApplication
												.getInstance()
												.getSettingsData()
												.isShowPopUpsOn();
										GameApplication.getInstance()
												.getSettingsData()
												.setShowPopUps(true);
										if (((ViewHolder) arg1.getTag()).serverMsg != null) {
											aContext.gameStateSynched(
													((ViewHolder) arg1.getTag()).serverMsg
															.getPayload(),
													((ViewHolder) arg1.getTag()).serverMsg);
											((ViewHolder) arg1.getTag()).serverMsg = null;
										}
										GameApplication.getInstance()
												.getSettingsData()
												.setShowPopUps(showPopUp);
										NewsView.this.customBaseAdapter.newsList
												.remove(position);
										datasetchanged();
									}
								}
							}
						}
					} catch (Throwable e) {
					}
				}
			});
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Turns epoch milliseconds given as a string into a relative label by whole minutes elapsed.
	 * Examples: 90 minutes gives 90/60 = '1 Hrs Ago'; 1440 to 2879 minutes gives days 1 and
	 * 'Yesterday'; 45 days gives 45/30 = '1 Months Ago'; 400 days gives '1 years Ago'. A future
	 * time gives negative minutes and lands in the first branch. Null, blank or unparseable input
	 * returns an empty string.
	 */
	public String lastLoginTimeStamp(String RecentLogin) {
		String timeAgo = "";
		if (RecentLogin != null) {
			try {
				if (RecentLogin.trim().length() <= 0) {
					return "";
				}
				long millisec = Long.parseLong(RecentLogin);
				// minutes elapsed since the given epoch-millis timestamp
				long curTime = (System.currentTimeMillis() - millisec)
						/ (1000L * 60L);
				if (curTime < 60) {
					timeAgo = curTime + " " + "Mins Ago";
				} else if (curTime >= 60 && curTime < (60 * 24)) {
					timeAgo = (curTime / 60) + " " + "Hrs Ago";
				} else if (curTime >= (60 * 24)) {
					long days = curTime / (60 * 24);
					if (days == 1) {
						timeAgo = "Yesterday";
					} else if (days < 30) {
						timeAgo = days + " " + "Days Ago";
					} else if (days >= 30 && days < 365) {
						timeAgo = (days / 30) + " " + "Months Ago";
					} else {
						timeAgo = (days / 365) + " " + "years Ago";
					}
				}
			} catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
			return timeAgo;
		}
		return "";
	}
}
